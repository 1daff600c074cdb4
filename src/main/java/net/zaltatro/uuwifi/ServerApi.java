/*
 * Turns each backend or device operation into one blocking request and hands back the raw reply
 * text for the caller to parse. The public methods mostly only choose the command name, the keys
 * and the target, and they funnel into four paths. api() and redirectApp() reach post(); the
 * device methods reach device() and its UDP client; log and feedback files go through upload() and
 * HttpUploader; uploadVerifyInfo alone hands an asynchronous multipart request to xUtils. The
 * single shared instance keeps no state between calls, so each request builds its own connection,
 * datagram or form.
 */
package net.zaltatro.uuwifi;

import com.alibaba.fastjson.JSONObject;

import net.zaltatro.app.log.LogWriter;
import net.zaltatro.app.util.Preferences;
import net.zaltatro.uuwifi.util.HttpUploader;
import net.zaltatro.uuwifi.util.UdpClient;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's backend client. Every backend call is one form POST to AppUtils.getBaseUrl() (the
 * company redirect goes to getAppServerUrl(), log and feedback files to getFeedbackUrl()) with
 * cmd=<method name> and the arguments as named, URL-encoded parameters; the reply body is the JSON
 * the caller parses. Device calls send one JSON datagram {"cmd":<method name>, ...} to the device
 * address on DEVICE_PORT and return its one JSON reply.
 */
public class ServerApi {
    /**
     * Destination port of every device() datagram; the address comes from each call.
     */
    public static final int DEVICE_PORT = 8090;

    private static ServerApi instance;

    private ServerApi() {
    }

    /**
     * Lazily creates the one instance; synchronized so that two threads calling first at the same
     * moment cannot each build one.
     */
    public static synchronized ServerApi getInstance() {
        if (instance == null) {
            instance = new ServerApi();
        }
        return instance;
    }

    /**
     * Posts cmd and the key/value pairs as application/x-www-form-urlencoded and returns the body.
     */
    private String post(String url, String cmd, Object... keyValues) throws IOException {
        // For loginSession("a b", "x&y") the form becomes cmd=loginSession&account=a+b&pwd=x%26y:
        // URLEncoder turns a space into + and & into %26, so a value cannot split the form.
        StringBuilder form = new StringBuilder("cmd=").append(URLEncoder.encode(cmd, "UTF-8"));
        // Arguments are read as key, value pairs; an unpaired last key is dropped, a null value is
        // sent as an empty string, and other values go through String.valueOf. Keys go in
        // unencoded, and every key passed in this class is plain letters.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            form.append('&').append(keyValues[i]).append('=')
                    .append(URLEncoder.encode(keyValues[i + 1] == null ? "" : String.valueOf(keyValues[i + 1]), "UTF-8"));
        }
        LogWriter.getInstance().debug("server api -> " + cmd);
        // The connection blocks the calling thread until the reply is read, so callers run these
        // methods off the Android main thread, where network use throws.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // 10 s to connect and 15 s per read; expiry throws SocketTimeoutException, an IOException
        // that reaches the caller.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(15000);
        // Must precede getOutputStream, which fails on a connection not set up for output.
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        // The whole form is written as UTF-8 bytes and the stream closed before the response code
        // is read, which is what sends the request.
        OutputStream os = conn.getOutputStream();
        os.write(form.toString().getBytes("UTF-8"));
        os.close();
        // For status 400 and up the body comes from the error stream, since getInputStream would
        // throw there. An HTTP error therefore returns the server's body like a success, and no
        // exception is raised for it. getErrorStream can give null when there is no body, which
        // the null checks below turn into an empty result.
        InputStream is = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        // Copies the body in 4 KB chunks until end of stream.
        while (is != null && (len = is.read(buffer)) != -1) {
            body.write(buffer, 0, len);
        }
        if (is != null) {
            is.close();
        }
        conn.disconnect();
        // Decodes as UTF-8 regardless of any charset the server names in its headers.
        return body.toString("UTF-8");
    }

    private String api(String cmd, Object... keyValues) throws IOException {
        // Every form-post command except redirectApp goes to this base URL.
        return post(AppUtils.getBaseUrl(), cmd, keyValues);
    }

    /**
     * Sends {"cmd":cmd, key:value...} to the device and returns its reply.
     */
    private String device(String deviceIp, String cmd, Object... keyValues) throws IOException {
        JSONObject json = new JSONObject();
        json.put("cmd", cmd);
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            // Keys become strings, but values keep their Java type. So setVpxPowerMode(ip, 1)
            // sends {"cmd":"setVpxPowerMode","powermode":1} with a JSON number, not "1". An
            // unpaired last key is dropped as in post().
            json.put(String.valueOf(keyValues[i]), keyValues[i + 1]);
        }
        // A new UdpClient is made for each call; the reply text from sendAndReceive is returned as
        // it stands, and its IOException passes to the caller.
        return new UdpClient(deviceIp, DEVICE_PORT).sendAndReceive(json.toJSONString());
    }

    /**
     * Multipart upload of the text fields and an optional file to the log/feedback server.
     */
    private String upload(String cmd, Map<String, String> params, File file) {
        // Writes cmd into the caller's map, so that map must accept puts; the callers here pass a
        // new LinkedHashMap each time, where cmd lands after their fields.
        params.put("cmd", cmd);
        Map<String, File> files = new LinkedHashMap<>();
        if (file != null) {
            // The file is keyed by its own name; with a null file the map stays empty and only the
            // text fields are sent.
            files.put(file.getName(), file);
        }
        // Returns whatever HttpUploader.post returns; this path declares no IOException, unlike
        // api() and device().
        return HttpUploader.getInstance().post(AppUtils.getFeedbackUrl(), params, files);
    }

    // ---------------------------------------------------------------- account and session

    public String requestAppInit() throws IOException {
        // Sent with cmd alone and no other fields.
        return api("requestAppInit");
    }

    public String redirectApp(String appName) throws IOException {
        // The only command sent to getAppServerUrl() instead of the base URL.
        return post(AppUtils.getAppServerUrl(), "redirectApp", "appName", appName);
    }

    public String registerUser(int type, String account, String secret) throws IOException {
        // The int type travels as decimal text, e.g. 2 becomes type=2.
        return api("registerUser", "type", type, "account", account, "secret", secret);
    }

    public String verifyUser(String account, String verifyCode) throws IOException {
        return api("verifyUser", "account", account, "verifyCode", verifyCode);
    }

    public String resetUserPassword(String account) throws IOException {
        return api("resetUserPassword", "account", account);
    }

    public String loginSession(String account, String pwd) throws IOException {
        return api("loginSession", "account", account, "pwd", pwd);
    }

    public String loginSessionOld(String account, String pwd, String ccode) throws IOException {
        return api("loginSessionOld", "account", account, "pwd", pwd, "ccode", ccode);
    }

    public String authApp(String phone, String appName, String type, String identifier, String token) throws IOException {
        return api("authApp", "phone", phone, "appName", appName, "type", type, "identifier", identifier, "token", token);
    }

    public String alterSessionPassword(String account, String pwd, String newPwd) throws IOException {
        return api("alterSessionPassword", "account", account, "pwd", pwd, "newPwd", newPwd);
    }

    public String alterAccountPassword(String account, String pwd, String originalPwd, String newPwd) throws IOException {
        return api("alterAccountPassword", "account", account, "pwd", pwd, "originalPwd", originalPwd, "newPwd", newPwd);
    }

    public String logoutSession(String account, String pwd) throws IOException {
        return api("logoutSession", "account", account, "pwd", pwd);
    }

    public String logoutSessionOld(String account, String pwd, int type) throws IOException {
        return api("logoutSessionOld", "account", account, "pwd", pwd, "type", type);
    }

    public String getAccountInfo(String phone, String pwd, String types) throws IOException {
        return api("getAccountInfo", "phone", phone, "pwd", pwd, "types", types);
    }

    public String bindDevice(String phone, String pwd, String vid, String devicePwd) throws IOException {
        return api("bindDevice", "phone", phone, "pwd", pwd, "vid", vid, "devicePwd", devicePwd);
    }

    public String unbindDevice(String phone, String pwd, String vid, String devicePwd) throws IOException {
        return api("unbindDevice", "phone", phone, "pwd", pwd, "vid", vid, "devicePwd", devicePwd);
    }

    // ---------------------------------------------------------------- packages and orders

    public String getDataPackage(String vid, String phone, String type) throws IOException {
        return api("getDataPackage", "vid", vid, "phone", phone, "type", type);
    }

    public String getMyDataPackage(String user, String pwd, String vid, String uid) throws IOException {
        // The user parameter is sent under the key phone.
        return api("getMyDataPackage", "phone", user, "pwd", pwd, "vid", vid, "uid", uid);
    }

    public String createOrder(String phone, String pwd, String vid, String payType, String pkgId, String amount,
                              String ordertype, String dataDay, String dsDate, String deDate) throws IOException {
        // All ten values are strings sent as given; amounts and dates are not formatted here.
        return api("createOrder", "phone", phone, "pwd", pwd, "vid", vid, "payType", payType, "pkgId", pkgId,
                "amount", amount, "ordertype", ordertype, "dataDay", dataDay, "dsDate", dsDate, "deDate", deDate);
    }

    public String orderPackage(String vid, String vpwd, String phone, String pwd, String payType, String pid, String type,
                               String autoTog, String adsn, String adcc, String adName) throws IOException {
        return api("orderPackage", "vid", vid, "vpwd", vpwd, "phone", phone, "pwd", pwd, "payType", payType, "pid", pid,
                "type", type, "autoTog", autoTog, "adsn", adsn, "adcc", adcc, "adName", adName);
    }

    public String queryDeviceInfo(String account, String pwd, String types) throws IOException {
        return api("queryDeviceInfo", "account", account, "pwd", pwd, "types", types);
    }

    public String queryDayUsage(String phone, String pwd, String vid, String vpwd, long startDate, int pageSize) throws IOException {
        // The long startDate and int pageSize are sent as their decimal text.
        return api("queryDayUsage", "phone", phone, "pwd", pwd, "vid", vid, "vpwd", vpwd, "startDate", startDate, "pageSize", pageSize);
    }

    public String reportUsage(String phone, String pwd, String device, String devtype) throws IOException {
        return api("reportUsage", "phone", phone, "pwd", pwd, "device", device, "devtype", devtype);
    }

    // ---------------------------------------------------------------- announcements, versions, contacts

    public String getAnnouncement(String phone, String pwd, String baseType, String contentType, int fromMsgId) throws IOException {
        // fromMsgId goes as decimal text alongside the string filters.
        return api("getAnnouncement", "phone", phone, "pwd", pwd, "baseType", baseType, "contentType", contentType, "fromMsgId", fromMsgId);
    }

    public String getVersion(String type, String productId, String version) throws IOException {
        return api("getVersion", "type", type, "productId", productId, "version", version);
    }

    public String checkAppVersion(String phone, String pwd, String versionName, String type) throws IOException {
        return api("checkAppVersion", "phone", phone, "pwd", pwd, "versionName", versionName, "type", type);
    }

    public String syncContacts(String phone, String pwd, String cver, String fromNodeID) throws IOException {
        return api("syncContacts", "phone", phone, "pwd", pwd, "cver", cver, "fromNodeID", fromNodeID);
    }

    // ---------------------------------------------------------------- uploads

    public String uploadLog(String account, String type, String content, File zipFile) {
        // A new map is made for each call, because upload() adds cmd to it.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("account", account);
        params.put("type", type);
        params.put("content", content);
        return upload("uploadLog", params, zipFile);
    }

    public String feedback(String account, String type, String content, File file) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("account", account);
        params.put("type", type);
        params.put("content", content);
        return upload("feedback", params, file);
    }

    public String feedbackWithPassword(String account, String pwd, String type, String content, File file) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("account", account);
        params.put("pwd", pwd);
        params.put("type", type);
        params.put("content", content);
        return upload("feedbackWithPassword", params, file);
    }

    /**
     * Multipart upload through xUtils; progress and the reply body reach the callback.
     */
    public void uploadVerifyInfo(String uid, String pwd, String name, String gender, String age, String country,
                                 String credentialType, String credentialNumber, List<File> files,
                                 Callback.ProgressCallback<String> callback) {
        // Posted to the base URL like api(), but as multipart so the files can travel with the
        // fields.
        RequestParams params = new RequestParams(AppUtils.getBaseUrl());
        params.setMultipart(true);
        params.addBodyParameter("cmd", "uploadVerifyInfo");
        params.addBodyParameter("uid", uid);
        params.addBodyParameter("pwd", pwd);
        params.addBodyParameter("name", name);
        params.addBodyParameter("gender", gender);
        params.addBodyParameter("age", age);
        params.addBodyParameter("country", country);
        params.addBodyParameter("credentialType", credentialType);
        params.addBodyParameter("credentialNumber", credentialNumber);
        // Files are named file0, file1 and so on in list order; files must be non-null, and an
        // empty list sends the text fields alone.
        for (int i = 0; i < files.size(); i++) {
            params.addBodyParameter("file" + i, files.get(i));
        }
        // Returns at once; xUtils runs the request and reports progress, the reply body or the
        // failure to the callback, so nothing is thrown here for network errors.
        x.http().post(params, callback);
    }

    // ---------------------------------------------------------------- shop

    public String shopLogin(String phone, String pwd) throws IOException {
        return api("shopLogin", "phone", phone, "pwd", pwd);
    }

    public String requestShopSms(String phone) throws IOException {
        return api("requestShopSms", "phone", phone);
    }

    public String shopRegister(String phone, String password, String verifyCode) throws IOException {
        return api("shopRegister", "phone", phone, "password", password, "verifyCode", verifyCode);
    }

    public String shopAlterPassword(String phone, String oldPwd, String newPwd) throws IOException {
        return api("shopAlterPassword", "phone", phone, "oldPwd", oldPwd, "newPwd", newPwd);
    }

    public String requestShopOrderNumber() throws IOException {
        // Credentials come from the stored preferences phonenum and pwd; a missing entry sends an
        // empty value rather than failing.
        return api("requestShopOrderNumber", "phone", Preferences.getString("phonenum", ""), "pwd", Preferences.getString("pwd", ""));
    }

    public String payShopOrder(String payType, String orderId, String payPrice) throws IOException {
        // Only the stored phone number is added, with no password.
        return api("payShopOrder", "phone", Preferences.getString("phonenum", ""), "payType", payType, "orderId", orderId, "payPrice", payPrice);
    }

    // ---------------------------------------------------------------- WeChat sign-in, through the backend

    public String refreshWxAccessToken(String appId, String refreshToken) throws IOException {
        // The token refresh, token check and user-info calls go through the backend's own commands
        // rather than to any outside service directly.
        return api("refreshWxAccessToken", "appId", appId, "refreshToken", refreshToken);
    }

    public String checkWxAccessToken(String accessToken, String openId) throws IOException {
        return api("checkWxAccessToken", "accessToken", accessToken, "openId", openId);
    }

    public String getWxUserInfo(String accessToken, String openId) throws IOException {
        return api("getWxUserInfo", "accessToken", accessToken, "openId", openId);
    }

    // ---------------------------------------------------------------- device (UDP)

    public String connectDeviceUdp(String deviceIp) throws IOException {
        // With no pairs the datagram is just {"cmd":"connectDeviceUdp"}.
        return device(deviceIp, "connectDeviceUdp");
    }

    public String setVpxSsidName(String deviceIp, String ssid) throws IOException {
        return device(deviceIp, "setVpxSsidName", "ssid", ssid);
    }

    public String setVpxPowerMode(String deviceIp, int powermode) throws IOException {
        return device(deviceIp, "setVpxPowerMode", "powermode", powermode);
    }

    public String setVpxReboot(String deviceIp, int action) throws IOException {
        return device(deviceIp, "setVpxReboot", "action", action);
    }

    public String hideSsid(String deviceIp, int ssidhide) throws IOException {
        return device(deviceIp, "hideSsid", "ssidhide", ssidhide);
    }

    public String setWifiPassword(String deviceIp, String pwd) throws IOException {
        return device(deviceIp, "setWifiPassword", "pwd", pwd);
    }

    public String setWifiBand(String deviceIp, int wififreq) throws IOException {
        return device(deviceIp, "setWifiBand", "wififreq", wififreq);
    }

    public String setVpxInternetMode(String deviceIp, String datatype) throws IOException {
        return device(deviceIp, "setVpxInternetMode", "datatype", datatype);
    }

    public String setVpxApn(String deviceIp, String uid, String userPwd, String type, String apn, String apnnum,
                            String apnusr, String apnpwd) throws IOException {
        // userPwd is sent under the key pwd, and the APN settings under lower-case keys.
        return device(deviceIp, "setVpxApn", "uid", uid, "pwd", userPwd, "type", type, "apn", apn, "apnnum", apnnum,
                "apnusr", apnusr, "apnpwd", apnpwd);
    }

    public String setVpxNetSelected(String deviceIp, int firstmnc) throws IOException {
        return device(deviceIp, "setVpxNetSelected", "firstmnc", firstmnc);
    }

    public String setDeviceConfig(String deviceIp, String uid, String pwd, String type, String apn, String apnNum,
                                  String apnUser, String apnPwd, String startMode, String flowMode) throws IOException {
        // startMode is sent as gnetenb and flowMode as netenb; apnNum, apnUser and apnPwd go as
        // apnnum, apnusr and apnpwd.
        return device(deviceIp, "setDeviceConfig", "uid", uid, "pwd", pwd, "type", type, "apn", apn, "apnnum", apnNum,
                "apnusr", apnUser, "apnpwd", apnPwd, "gnetenb", startMode, "netenb", flowMode);
    }

    public String getVpxInfo(String deviceIp, String command) throws IOException {
        return device(deviceIp, "getVpxInfo", "command", command);
    }

    public String getDeviceUpgradeStatus(String deviceIp) throws IOException {
        return device(deviceIp, "getDeviceUpgradeStatus");
    }
}
