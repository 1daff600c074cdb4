/*
 * Static helpers shared by the app's screens. They cover account checks read from Preferences,
 * builders for request URLs and query strings, Intent launchers for the web, login, call and home
 * screens, text span and view factories, and lookups from codes such as error codes, network
 * types, phone models and SIM prefixes to display text. The class keeps no state of its own;
 * shared state lives in Preferences keys such as "is_login", "phonenum", "pwd" and "mac", and in
 * the saved login and WeChat profile objects, which other code must write before these readers
 * return anything but their defaults. Several helpers also branch on resource values (R.bool
 * flags, R.string.oemname), so the same call can behave differently from one build to another.
 */
package net.zaltatro.uuwifi;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import net.zaltatro.app.AppServices;
import net.zaltatro.app.log.LogWriter;
import net.zaltatro.app.util.AppUtil;
import net.zaltatro.app.util.DateUtil;
import net.zaltatro.app.util.DisplayUtil;
import net.zaltatro.app.util.MacGenerator;
import net.zaltatro.app.util.NetworkUtils;
import net.zaltatro.app.util.Preferences;
import net.zaltatro.app.util.ToastUtil;
import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.ApiConstants.WeChatConfig;
import net.zaltatro.uuwifi.EnumTypes.LogType;
import net.zaltatro.uuwifi.EnumTypes.VersionType;
import net.zaltatro.uuwifi.bean.LoginBean;
import net.zaltatro.uuwifi.bean.WXInfoBean;
import net.zaltatro.uuwifi.ui.MainActivity;
import net.zaltatro.uuwifi.ui.activity.WebActivity;
import net.zaltatro.uuwifi.ui.call.CallActivity;
import net.zaltatro.uuwifi.ui.setup.LoginActivity;

/**
 * Holds only static methods and no fields.
 */
public final class AppUtils {

    /**
     * The user counts as logged in only when the stored int "is_login" is positive; a missing key
     * reads as 0, so a fresh install reports false.
     */
    public static boolean isLoggedIn() {
        return Preferences.getInt("is_login", 0) > 0;
    }

    /**
     * Compares the SIP helper's current state with 1; every other state value counts as not
     * registered.
     */
    public static boolean isSipRegistered() {
        return SipHelper.get().getSipState() == 1;
    }

    /**
     * Reads the LoginBean saved under the login-info section. With no saved login the result is
     * false, and only user types "1" or "2" count; calling equals on the literals means a null
     * type also gives false.
     */
    public static boolean isAgentAccount() {
        LoginBean userInfo = (LoginBean) Preferences.getObjectFrom("title_login_info", "key_login_info");
        if (userInfo == null) {
            return false;
        }
        return ("1".equals(userInfo.getUserType()) || "2".equals(userInfo.getUserType()));
    }

    /**
     * The && short-circuits, so null or empty input is rejected before the application-level
     * running check and that check never receives null.
     */
    public static boolean isValidInput(String input) {
        return !TextUtils.isEmpty(input) && UUWiFiDataApplication.isActivityRunning(input);
    }

    /**
     * Each name must match in full, not as a prefix, so "UUWIFI-1234" gives false. A matching name
     * still gives true only for agent accounts, and a null name throws NullPointerException.
     */
    public static boolean isKnownDeviceName(String name) {
        if (name.equalsIgnoreCase("UUWIFI") || name.equals("*") || name.equalsIgnoreCase("MiFi") || name.equalsIgnoreCase("KB100_") || name.equalsIgnoreCase("ES-M8-")) {
            return isAgentAccount();
        } else {
            return false;
        }
    }

    /**
     * Formats today with the caller's format and compares the strings exactly, so existingDate
     * must use that same format. An empty formatted date gives false rather than matching an empty
     * existingDate.
     */
    public static boolean isSameDay(String existingDate, String format) {
        String today = DateUtil.getDateAfterDays(0, format);
        return !TextUtils.isEmpty(today) && today.equals(existingDate);
    }

    /**
     * Same comparison as isSameDay, using the date at offset -1.
     */
    public static boolean isSameDayYesterday(String existingDate, String format) {
        String yesterday = DateUtil.getDateAfterDays(-1, format);
        return !TextUtils.isEmpty(yesterday) && yesterday.equals(existingDate);
    }

    /**
     * Starts from the current instant and shifts it by whole calendar days, keeping the time of
     * day: -1 gives this moment yesterday, 0 gives now.
     */
    public static long getMillisAfterDays(int days) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, days);
        return cal.getTimeInMillis();
    }

    /**
     * Fixed API root ending in "/", so callers append an endpoint path rather than query pairs.
     */
    public static String getApiBaseUrl() {
        return "https://portal.example:18443/UUWiFiWSv2/v2/";
    }

    public static String getAppServerUrl() {
        return "http://apprs.vendor.example:18010/vrsws/vappws.json?";
    }

    /**
     * Chooses the request base. When the isRedirectUrl resource flag is set and a "redirect_url"
     * has been stored, that address plus "?" is used. In every other case the fixed root from
     * getApiBaseUrl is used, which ends in "/" instead of "?".
     */
    public static String getBaseUrl() {
        String apiUrl;
        boolean isRedirectUrl = AppUtil.getAppContext().getResources().getBoolean(R.bool.isRedirectUrl);
        if (isRedirectUrl) {
            String address = Preferences.getString("redirect_url", "");
            if (TextUtils.isEmpty(address)) {
                apiUrl = getApiBaseUrl();
            } else {
                apiUrl = address + "?";
            }
        } else {
            apiUrl = getApiBaseUrl();
        }
        return apiUrl;
    }

    /**
     * Builds credential pairs from stored values, each pair starting with "&". With phone "123"
     * and no stored password the result is "&uid=123&pwd=", and a missing phone number falls back
     * to "0".
     */
    public static String getAuthParams() {
        StringBuilder builder = new StringBuilder();
        builder.append("&uid=").append(Preferences.getString("phonenum", "0"))
                .append("&pwd=").append(Preferences.getString("pwd", ""));
        return builder.toString();
    }

    /**
     * Turns the saved WeChat profile into query pairs. With no saved profile, an empty bean stands
     * in, so every pair is still emitted using that bean's default values.
     */
    public static String getWxInfoParams() {
        WXInfoBean wxInfo = (WXInfoBean) Preferences.getObjectFrom("TITLE_WX_INFO", "EXTRA_WX_INFO");
        if (wxInfo == null) {
            wxInfo = new WXInfoBean();
        }
        StringBuilder builder = new StringBuilder();
        // Each profile value goes through Uri.encode. Region joins province and city before
        // encoding, and the four token fields are always sent empty.
        builder.append("&eoufrom=apph5").append("&os=android")
                .append("&userType=app")
                .append("&userImg=" + Uri.encode(wxInfo.getHeadimgurl()))
                .append("&userName=" + Uri.encode(wxInfo.getNickname()))
                .append("&nickName=" + Uri.encode(wxInfo.getNickname()))
                .append("&sex=" + Uri.encode(String.valueOf(wxInfo.getSex())))
                .append("&region=" + Uri.encode(wxInfo.getProvince() + wxInfo.getCity()))
                .append("&wechatId=" + Uri.encode(wxInfo.getOpenid()))
                .append("&accessToken=&refreshToken=&expiresIn=&scope=")
                .append("&unionId=" + Uri.encode(wxInfo.getUnionid()));
        // The debug log receives the full parameter string, profile fields included.
        LogWriter.getInstance().debugWithTag("WX", "wx info -> " + builder.toString());
        return builder.toString();
    }

    public static String getWebDeviceUrl() {
        StringBuilder sb = new StringBuilder();
        sb.append("https://portal.example/wifiadmin/login/index#/vsw/viFiDeviceNew");
        return sb.toString();
    }
    public static String getWebIndexUrl() {
        StringBuilder sb = new StringBuilder();
        sb.append("https://portal.example/wifiadmin/index");
        return sb.toString();
    }

    /**
     * Ends in "?" so query pairs can be appended directly.
     */
    public static String getWebLoginUrl() {
        StringBuilder sb = new StringBuilder();
        sb.append("https://portal.example/wifiadmin/login?");
        return sb.toString();
    }

    public static String getFeedbackUrl() {
        return "http://logger.vendor.example:8033/loggerServer/feedback";
    }

    /**
     * Sends the login request through the WeChat SDK only after two checks, each of which shows a
     * short toast when it fails: the app must be installed, and its supported API level must reach
     * the SDK's MIN_SDK_INT. The request asks for the user-info scope with a fixed state string.
     * sendReq only hands the request off, so nothing comes back from this method.
     */
    public static void sendWxAuth(Activity activity) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, WeChatConfig.wechatAppId, true);
        if (!api.isWXAppInstalled()) {
            ToastUtil.showShortText("请先安装微信");
        } else if (api.getWXAppSupportAPI() < com.tencent.mm.opensdk.constants.Build.MIN_SDK_INT) {
            ToastUtil.showShortText("微信版本不支持");
        } else {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "shop app";
            api.sendReq(req);
            LogWriter.getInstance().infoWithTag("WX", "Req-> req: " + req.state + ", scope:" + req.scope + ", openId:" + req.openId + ", transaction:" + req.transaction);
        }
    }

    /**
     * The extra keys must match what WebActivity reads. The title is passed even when needTitle is
     * false.
     */
    public static void openWebActivity(Activity activity, String url, boolean needTitle, String title, boolean needGoBack) {
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra("EXTRA_WEB_URL", url);
        intent.putExtra("EXTRA_WEB_NEED_TITLE", needTitle);
        intent.putExtra("EXTRA_WEB_NEED_GOBACK", needGoBack);
        intent.putExtra("EXTRA_WEB_TITLE", title);
        activity.startActivity(intent);
    }

    public static void openLoginActivity(Activity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Passes the call type, number and display name as extras; the calling activity is not
     * finished, so it stays on the back stack.
     */
    public static void openCallActivity(Activity activity, String type, String phone, String displayName) {
        Intent intent = new Intent(activity, CallActivity.class);
        intent.putExtra("extra_call_type", type);
        intent.putExtra("extra_call_phone", phone);
        intent.putExtra("extra_call_display_name", displayName);
        activity.startActivity(intent);
    }

    /**
     * Picks the first screen. When the needMustLogin resource is true, a user without a positive
     * "is_login" goes to LoginActivity and everyone else to MainActivity; when the flag is false,
     * MainActivity is always chosen. The calling activity is not finished here.
     */
    public static void openHomeActivity(Activity activity) {
        Intent homeIntent = new Intent();
        boolean isMustLogin = AppUtil.getAppContext().getResources().getBoolean(R.bool.needMustLogin);
        if (isMustLogin) {
            if (!isLoggedIn()) {
                homeIntent.setClass(activity, LoginActivity.class);
            } else {
                homeIntent.setClass(activity, MainActivity.class);
            }
        } else {
            homeIntent.setClass(activity, MainActivity.class);
        }
        activity.startActivity(homeIntent);
    }

    /**
     * Applies a single absolute-size span over the whole text. Size is taken in sp and converted
     * by DisplayUtil.spToPx before the span is built.
     */
    public static SpannableString makeSizedText(String text, int size) {
        SpannableString spString = new SpannableString(text);
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(DisplayUtil.spToPx(size));
        spString.setSpan(ass, 0, spString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spString;
    }

    /**
     * Same as makeSizedText, plus a colour span over the same range. color is a packed ARGB int,
     * not a resource ID.
     */
    public static SpannableString makeColoredSizedText(String text, int color, int size) {
        SpannableString spString = new SpannableString(text);
        ForegroundColorSpan ccs = new ForegroundColorSpan(color);
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(DisplayUtil.spToPx(size));
        spString.setSpan(ccs, 0, spString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spString.setSpan(ass, 0, spString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spString;
    }

    /**
     * Builds a full-width bar whose height is given in dp and converted to pixels, filled with the
     * app background colour resource. Its LinearLayout.LayoutParams fit a LinearLayout parent.
     */
    public static View createDividerView(Context context, float heightDp) {
        LinearLayout dividerView = new LinearLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(heightDp));
        dividerView.setLayoutParams(params);
        dividerView.setBackgroundResource(R.color.colorBackApp);
        return dividerView;
    }

    /**
     * Cuts the text to at most maxLength characters, marking a cut with "...".
     */
    public static String truncate(String text, int maxLength) {
        // Null passes through as null, and text already within the limit is returned unchanged.
        if (text == null || text.length() <= maxLength) {
            return text;
        }
        // The three dots count toward the limit: "abcdefg" with maxLength 5 gives "ab...". With
        // maxLength 2 the result is "ab" with no dots, because there is no room for them.
        return maxLength < 3 ? text.substring(0, maxLength) : text.substring(0, maxLength - 3) + "...";
    }

    /**
     * Maps the SIM subscriber ID prefix to a carrier label. Without READ_PHONE_STATE the ID is
     * never read and stays empty, so the result is "".
     */
    public static String getCarrierName(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iMSI = "";
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            iMSI = telephonyManager.getSubscriberId();
        }
        // no SIM card inserted
        if (iMSI == null) {
            iMSI = "";
        }
        // Matching is by prefix on the subscriber ID, and 46000 and 46002 share one label. Any ID
        // that matches no prefix, including the empty one, falls through to "".
        if (iMSI.startsWith("46000") || iMSI.startsWith("46002")) {
            return "中国移动";
        } else if (iMSI.startsWith("46001")) {
            return "中国联通";
        } else if (iMSI.startsWith("46003")) {
            return "中国电信";
        }
        return "";
    }

    /**
     * Returns seven "MM-dd" labels, oldest first. count runs from 6 down to 0 while index runs
     * from 0 up to 6, so labels[0] is six days ago and labels[6] is today.
     */
    public static String[] getLast7DayLabels() {
        String[] dayLabels = new String[7];
        int index = 0;
        for (int count = dayLabels.length - 1; count > -1; count--) {
            String dateString = DateUtil.getDateAfterDays(-count, "MM-dd");
            dayLabels[index] = dateString;
            index++;
        }
        return dayLabels;
    }

    /**
     * Fills an oval shape with one colour int; its size comes from the bounds it is drawn into.
     */
    public static Drawable createOvalDrawable(int color) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        shape.setShape(GradientDrawable.OVAL);
        return shape;
    }

    /**
     * Looks up the stored push token for the brand. Any brand other than the two matched falls
     * back to the same "mi_reg_id" key as the first case, and a missing token reads as "". The
     * brand must not be null, since a switch on a null String throws NullPointerException.
     */
    public static String getPushToken(String phoneBrand) {
        String token;
        switch (phoneBrand) {
            case "Xiaomi":
                token = Preferences.getString("mi_reg_id", "");
                break;
            case "HUAWEI":
                token = Preferences.getString("hw_push_token", "");
                break;
            default:
                token = Preferences.getString("mi_reg_id", "");
                break;
        }
        return token;
    }

    /**
     * Puts a two-letter brand tag in front of the token, with "XX" for any other brand; an empty
     * token still gives the bare prefix, such as "XX-Android". A null brand throws, as in
     * getPushToken.
     */
    public static String buildClientId(String brand, String token) {
        String clientId;
        switch (brand) {
            case "Xiaomi":
                clientId = "MI-Android" + token;
                break;
            case "HUAWEI":
                clientId = "HW-Android" + token;
                break;
            default:
                clientId = "XX-Android" + token;
                break;
        }
        return clientId;
    }

    /**
     * Adds every map entry as "&key=value" in the map's iteration order. Path "api/x" with {a=1}
     * gives "api/x?&a=1", while a path that already holds "?" keeps its query and just gets "&a=1"
     * appended. An empty or null path throws RuntimeException before params is read.
     */
    public static String buildUrlWithParams(String path, Map<String, Object> params) {
        String url;
        if (TextUtils.isEmpty(path)) {
            throw new RuntimeException(" path is empty");
        }
        if (path.contains("?")) {
            url = path;
        } else {
            url = path + "?";
        }
        Iterator<String> iterator = params.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            url = url + "&" + key + "=" + params.get(key);
        }
        LogWriter.getInstance().debug("url -> " + url);
        return url;
    }

    /**
     * Derives the version type from the oemname string resource: "*" and "UUWIFI" map to two
     * VersionType constants through toString, and any other value maps to "".
     */
    public static String getAppVersionType() {
        String type;
        String oemName = AppUtil.getAppContext().getResources().getString(R.string.oemname);
        switch (oemName) {
            case "*":
                type = VersionType.VERSION_UUWIFIPHONE.toString();
                break;
            case "UUWIFI":
                type = VersionType.VERSION_UUWIFIDATA.toString();
                break;
            default:
                type = "";
                break;
        }
        return type;
    }

    /**
     * Uses the part after the last dot as the area code: "x.y.z" gives "z", and a value with no
     * dot is used whole. The name comes from the country store. Under a Chinese locale a miss
     * falls back to a city-name lookup on the full area string, and if both miss, the code itself
     * is returned. Empty input returns "" without any lookup.
     */
    public static String getAreaName(String area) {
        if (TextUtils.isEmpty(area)) {
            return "";
        }
        String areaName = "";
        String[] areaParts = area.split("\\.");
        String areaNum = areaParts[areaParts.length - 1];
        areaName = AppServices.getCountryStore().getCountryNameByAbbreviation(areaNum);
        if (AppUtils.isChineseLocale() && TextUtils.isEmpty(areaName)) {
            areaName = AppServices.getNameLookup().getCityChineseName(area);
        }
        if (TextUtils.isEmpty(areaName)) {
            areaName = areaNum;
        }
        LogWriter.getInstance().debug("get area name -> area: " + area + ", name -> " + areaName);
        return areaName;
    }

    /**
     * Returns the MAC cached under "mac". When none is cached it reads the device's own address,
     * and only when that also fails does it generate one and store it. A MAC that was read rather
     * than generated is not cached, so it is read again on the next call.
     */
    public static String getMacAddress() {
        String mac = Preferences.getString("mac", "");
        if (TextUtils.isEmpty(mac)) {
            mac = NetworkUtils.readMacAddress();
            if (TextUtils.isEmpty(mac)) {
                mac = new MacGenerator().generateMac();
                if (!TextUtils.isEmpty(mac)) {
                    Preferences.setString("mac", mac);
                }
            }
        }
        return mac;
    }

    /**
     * Maps the stored language setting to a locale code; "default" and any unrecognised value both
     * give "zh_CN".
     */
    public static String getLanguageCode() {
        String code;
        String lang = Preferences.getString("setting_language", "default");
        switch (lang) {
            case "zh":
                code = "zh_CN";
                break;
            case "tw":
                code = "zh_TW";
                break;
            case "en":
                code = "en_US";
                break;
            default:
                //跟随系统
                code = "zh_CN";
                break;
        }
        return code;
    }

    /**
     * True for any default locale whose string contains "zh", so "zh_CN" and "zh_TW" both count.
     * Every call also logs the default locale and the two reference locales.
     */
    public static boolean isChineseLocale() {
        LogWriter.getInstance().debug("default locale -> " + Locale.getDefault().toString() + ",\n china locale -> " +
                Locale.CHINA.toString() + ",\n chinese local -> " + Locale.CHINESE.toString());
        return Locale.getDefault().toString().contains("zh");
    }

    /**
     * A subfolder of the log directory, ending with the platform separator so file names can be
     * appended directly.
     */
    public static String getDeviceDir() {
        return AppUtil.getLogDir() + "Device" + File.separator;
    }

    public static String getAutoDeviceDir() {
        return AppUtil.getLogDir() + "AutoDevice" + File.separator;
    }

    /**
     * Builds an archive path from the archive directory, the app suffix, a per-type tag and the
     * current time to the minute, for example suffix + "_CrashLog_" + date + ".zip". Two calls
     * within the same minute give the same path, and every type other than crash and device uses
     * the app-log tag.
     */
    public static String getLogFilePath(LogType logType) {
        String logName = "_AppLog_";
        String date = DateUtil.formatMillis(System.currentTimeMillis(), "yyyy-MM-dd_HH:mm");
        switch (logType) {
            case LoG_APP:
                logName = AppUtil.getArchiveDir() + AppUtil.getAppSuffix() + "_AppLog_" + date + ".zip";
                break;
            case LOG_CRASH:
                logName = AppUtil.getArchiveDir() + AppUtil.getAppSuffix() + "_CrashLog_" + date + ".zip";
                break;
            case LOG_DEVICE:
                logName = AppUtil.getArchiveDir() + AppUtil.getAppSuffix() + "_DeviceLog_" + date + ".zip";
                break;
            default:
                logName = AppUtil.getArchiveDir() + AppUtil.getAppSuffix() + "_AppLog_" + date + ".zip";
                break;
        }
        return logName;
    }

    /**
     * Maps result codes to localized messages. Any code not listed gives "", so callers must
     * handle an empty result. Codes 131 and 132 share their messages with 130031 and 130032.
     */
    public static String getErrorMessage(int errorCode) {
        String errorStr = "";
        switch (errorCode) {
            case 11:
                errorStr = AppUtil.getAppContext().getString(R.string.connect_timeout);
                break;
            case 12:
                errorStr = AppUtil.getAppContext().getString(R.string.server_wrong);
                break;
            case 121:
                errorStr = AppUtil.getAppContext().getString(R.string.number_not_exist);
                break;
            case 122:
                errorStr = AppUtil.getAppContext().getString(R.string.pwd_wrong);
                break;
            case 123:
                errorStr = AppUtil.getAppContext().getString(R.string.account_invalid);
                break;
            case 130016:
                errorStr = AppUtil.getAppContext().getString(R.string.code_message_agent_forbidden_login);
                break;
            case 130015:
                errorStr = AppUtil.getAppContext().getString(R.string.code_message_agent_not_found);
                break;
            case 130014:
                errorStr = AppUtil.getAppContext().getString(R.string.code_message_register_frequently);
                break;
            case 130013:
                errorStr = AppUtil.getAppContext().getString(R.string.code_message_app_module_not_exist);
                break;
            case 130012:
                errorStr = AppUtil.getAppContext().getString(R.string.code_message_app_create_fail);
                break;
            case 130011:
                errorStr = AppUtil.getAppContext().getString(R.string.code_message_app_not_exist);
                break;
            case 130010:
                errorStr = AppUtil.getAppContext().getString(R.string.code_message_app_exist);
                break;
            case 130020:
                errorStr = AppUtil.getAppContext().getString(R.string.code_message_app_msg_send);
                break;
            case 130021:
                errorStr = AppUtil.getAppContext().getString(R.string.code_message_user_not_exist);
                break;
            case 130022:
                errorStr = AppUtil.getAppContext().getString(R.string.code_message_country_not_support);
                break;
            case 130024:
                errorStr = AppUtil.getAppContext().getString(R.string.code_message_msg_send_error);
                break;
            case 130025:
                errorStr = AppUtil.getAppContext().getString(R.string.code_message_verify_code_error);
                break;
            case 130026:
                errorStr = AppUtil.getAppContext().getString(R.string.code_message_object_error);
                break;
            case 130027:
                errorStr = AppUtil.getAppContext().getString(R.string.code_message_query_fail);
                break;
            case 130028:
                errorStr = AppUtil.getAppContext().getString(R.string.code_message_auth_fail);
                break;
            case 130029:
                errorStr = AppUtil.getAppContext().getString(R.string.code_message_user_status_abnormal);
                break;
            case 130031:
                errorStr = AppUtil.getAppContext().getString(R.string.code_message_pwd_error);
                break;
            case 130032:
                errorStr = AppUtil.getAppContext().getString(R.string.code_message_new_pwd_simple);
                break;
            case 130033:
                errorStr = AppUtil.getAppContext().getString(R.string.code_message_rent_limit_fail);
                break;
            case 130034:
                errorStr = AppUtil.getAppContext().getString(R.string.code_message_month_limit_fail);
                break;
            case 130051:
                errorStr = AppUtil.getAppContext().getString(R.string.code_message_device_not_exist);
                break;
            case 130052:
                errorStr = AppUtil.getAppContext().getString(R.string.code_message_device_status_abnormal);
                break;
            case 130053:
                errorStr = AppUtil.getAppContext().getString(R.string.code_message_device_auth_fail);
                break;
            case 130054:
                errorStr = AppUtil.getAppContext().getString(R.string.code_message_device_bind_fail);
                break;
            case 130055:
                errorStr = AppUtil.getAppContext().getString(R.string.code_message_unbind_fail);
                break;
            case 130057:
                errorStr = AppUtil.getAppContext().getString(R.string.device_bind_limit);
                break;
            case 130059:
                errorStr = AppUtil.getAppContext().getString(R.string.code_message_agent_not_same);
                break;
            case 130062:
                errorStr = AppUtil.getAppContext().getString(R.string.code_message_order_not_support);
                break;
            case 130063:
                errorStr = AppUtil.getAppContext().getString(R.string.code_message_order_id_not_found);
                break;
            case 130064:
                errorStr = AppUtil.getAppContext().getString(R.string.code_message_order_price_error);
                break;
            case 130065:
                errorStr = AppUtil.getAppContext().getString(R.string.code_message_order_alpay_fail);
                break;
            case 130066:
                errorStr = AppUtil.getAppContext().getString(R.string.code_message_order_wxpay_fail);
                break;
            case 130067:
                errorStr = AppUtil.getAppContext().getString(R.string.code_message_order_actpay_fail);
                break;
            case 130068:
                errorStr = AppUtil.getAppContext().getString(R.string.code_message_order_not_found);
                break;
            case 130069:
                errorStr = AppUtil.getAppContext().getString(R.string.code_message_share_fail);
                break;
            case 131:
                errorStr = AppUtil.getAppContext().getString(R.string.code_message_pwd_error);
                break;
            case 132:
                errorStr = AppUtil.getAppContext().getString(R.string.code_message_new_pwd_simple);
                break;
        }
        return errorStr;
    }

    /**
     * Scans the model string for brand markers in a fixed order using case-sensitive contains, so
     * the first match wins. With no match it returns the fragment_vifi_gridview_device string, and
     * a null model throws NullPointerException.
     */
    public static String getPhoneBrand(String phoneModel) {
        String phoneBrand;
        if (phoneModel.contains("Apple")) {
            phoneBrand = "Apple";
        } else if (phoneModel.contains("SAMSUNG")) {
            phoneBrand = "Samsung";
        } else if (phoneModel.contains("HUAWEI")) {
            phoneBrand = "Huawei";
        } else if (phoneModel.contains("Xiaomi")) {
            phoneBrand = "Xiaomi";
        } else if (phoneModel.contains("OPPO")) {
            phoneBrand = "Oppo";
        } else if (phoneModel.contains("vivo")) {
            phoneBrand = "Vivo";
        } else if (phoneModel.contains("MEIZU")) {
            phoneBrand = "Meizu";
        } else if (phoneModel.contains("Gionee")) {
            phoneBrand = "Gionee";
        } else if (phoneModel.contains("OnePlus")) {
            phoneBrand = "OnePlus";
        } else if (phoneModel.contains("Smartisan")) {
            phoneBrand = "Smartisan";
        } else {
            phoneBrand = AppUtil.getAppContext().getString(R.string.fragment_vifi_gridview_device);
        }
        return phoneBrand;
    }

    /**
     * Names the TelephonyManager network type. Value 19 is matched as a bare number and gets its
     * own label, and both the UNKNOWN constant and any unlisted ID give "UNKNOWN".
     */
    public static String getNetworkTypeName(int netTypeId) {
        String netTypeName = "";
        switch (netTypeId) {
            case TelephonyManager.NETWORK_TYPE_CDMA:
                netTypeName = "CDMA";
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                netTypeName = "EDGE";
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                netTypeName = "EHRPD";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                netTypeName = "EVDO_0";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                netTypeName = "EVDO_A";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                netTypeName = "EVDO_B";
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                netTypeName = "GPRS";
                break;
            case TelephonyManager.NETWORK_TYPE_GSM:
                netTypeName = "GSM";
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                netTypeName = "HSDPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                netTypeName = "HSPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                netTypeName = "HSPAP";
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                netTypeName = "HSUPA";
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                netTypeName = "IDEN";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                netTypeName = "LTE";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                netTypeName = "UMTS";
                break;
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                netTypeName = "1xRTT";
                break;
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                netTypeName = "TD_SCDMA";
                break;
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                netTypeName = "IWLAN";
                break;
            // LTE carrier aggregation
            case 19:
                netTypeName = "LTE_CA";
                break;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                netTypeName = "UNKNOWN";
                break;
            default:
                netTypeName = "UNKNOWN";
                break;
        }
        return netTypeName;
    }

}
