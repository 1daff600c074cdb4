/*
 * Runs the app's server requests for orders, device binding, version checks, account data,
 * announcements, corporate contacts, log upload, feedback and verification upload. Most public
 * methods hand a Runnable to ThreadPoolUtil that reads the stored phone number and password from
 * Preferences, makes a blocking ServerApi call, logs the raw response and parses it with fastjson
 * into a bean. The outcome goes out through IntentUtils as an ACTION_*_SUCCESS broadcast with a
 * payload, or an ACTION_*_FAIL broadcast carrying the error_request_empty text, the bean's reason
 * or the exception message. getAccountInfo writes the bound device id in UUWiFiDataApplication and
 * getMyDataPackages filters by it, so the account request must finish before package results are
 * meaningful. uploadVerifyInfo instead relies on an xUtils callback, and reportUsage broadcasts
 * nothing.
 */
package net.zaltatro.uuwifi.account;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.zaltatro.app.log.LogWriter;
import net.zaltatro.app.io.FileUtils;
import net.zaltatro.app.util.AppUtil;
import net.zaltatro.app.util.ExceptionUtil;
import net.zaltatro.app.util.IntentUtils;
import net.zaltatro.app.util.Preferences;
import net.zaltatro.app.util.ThreadPoolUtil;
import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.EnumTypes;
import net.zaltatro.uuwifi.ServerApi;
import net.zaltatro.uuwifi.SipHelper;
import net.zaltatro.uuwifi.UUWiFiDataApplication;
import net.zaltatro.uuwifi.bean.AnnouncementBean;
import net.zaltatro.uuwifi.bean.BindDeviceBean;
import net.zaltatro.uuwifi.bean.CommonBean;
import net.zaltatro.uuwifi.bean.CorporateContactBean;
import net.zaltatro.uuwifi.bean.DataPackageBean;
import net.zaltatro.uuwifi.bean.MyDataPackageBean;
import net.zaltatro.uuwifi.bean.PayOrderBean;
import net.zaltatro.uuwifi.bean.SynccontactsBean;
import net.zaltatro.uuwifi.bean.UrlBean;
import net.zaltatro.uuwifi.bean.UserAccountInfoBean;
import net.zaltatro.uuwifi.contact.CorporateContactDao;
import net.zaltatro.uuwifi.util.FormatUtils;

import org.xutils.common.Callback;

/**
 * The class has no fields. Any state it uses lives in Preferences, UUWiFiDataApplication, the
 * contact DAO and files, and callers learn results only from broadcasts, never from return values.
 */
public class ServerApiTasks {

    /**
     * 套餐下单操作
     */
    public synchronized void submitPackageOrder(final String vid, final String payType, final String pid, final String type,
                                                final String autoTog, final String adsn, final String adcc, final String adName) {
        // synchronized guards only this hand-off to ThreadPoolUtil.execute. run() is a separate
        // method of the anonymous Runnable and does not hold the lock, so two orders can be in
        // flight at once.
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                // Credentials are read on the worker when the task starts, not when
                // submitPackageOrder is called. An account that never stored them sends empty
                // strings.
                String phonenum = Preferences.getString("phonenum", "");
                String pwd = Preferences.getString("pwd", "");
                try {
                    // Any Throwable from this request or from the parsing below lands in the catch
                    // and becomes ACTION_PACK_ORDER_FAIL, so every failure reaches the same
                    // receiver.
                    String response = ServerApi.getInstance().orderPackage(vid, "", phonenum, pwd, payType, pid, type, autoTog, adsn, adcc, adName);
                    LogWriter.getInstance().debug("package order callback :" + response);
                    // An empty or null response is reported with the localized error_request_empty
                    // text and is never handed to the JSON parser.
                    if (TextUtils.isEmpty(response)) {
                        IntentUtils.sendBroadcast("ACTION_PACK_ORDER_FAIL", "ACTION_PACK_ORDER_KEY",
                                AppUtil.getAppContext().getString(R.string.error_request_empty));
                    } else {
                        PayOrderBean bean = com.alibaba.fastjson.JSON.parseObject(response, PayOrderBean.class);
                        // Code 0 means the order was accepted, and payType then picks the action.
                        // These are three independent ifs, so a payType matching none of the
                        // PayType strings sends no broadcast at all.
                        if (bean.getCode() == 0) {
                            if (payType.equals(EnumTypes.PayType.PAY_ALI.toString())) {
                                // The Alipay and WeChat actions carry the server's orderInfo under
                                // ACTION_PACK_ORDER_KEY. The account-balance action below carries
                                // no extra.
                                IntentUtils.sendBroadcast("ACTION_PACK_ORDER_ALI", "ACTION_PACK_ORDER_KEY", bean.getOrderInfo());
                            }

                            if (payType.equals(EnumTypes.PayType.PAY_WX.toString())) {
                                IntentUtils.sendBroadcast("ACTION_PACK_ORDER_WX", "ACTION_PACK_ORDER_KEY", bean.getOrderInfo());
                            }

                            if (payType.equals(EnumTypes.PayType.PAY_ACCOUNT.toString())) {
                                IntentUtils.sendBroadcast("ACTION_PACK_ORDER_ACCOUNT");
                            }
                        } else {
                            // A non-zero code sends the reason text produced by onReason on the
                            // parsed bean.
                            IntentUtils.sendBroadcast("ACTION_PACK_ORDER_FAIL", "ACTION_PACK_ORDER_KEY", bean.onReason());
                        }
                    }

                } catch (Throwable e) {
                    // The exception message, not the stack trace, goes to receivers. The trace is
                    // only printed.
                    IntentUtils.sendBroadcast("ACTION_PACK_ORDER_FAIL", "ACTION_PACK_ORDER_KEY", ExceptionUtil.getErrorMessage(e));
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 下单：data package, day rent or balance recharge, paid by Alipay, WeChat or the account
     * balance. The outcome goes out as ACTION_PACK_ORDER_ALI/WX/ACCOUNT/FAIL like
     * submitPackageOrder.
     */
    public synchronized void createOrder(final String vid, final String payType, final String pkgId, final String amount,
                                         final String ordertype, final String dataDay, final String dsDate, final String deDate) {
        // Same hand-off, credential reading and failure paths as submitPackageOrder. Here the code
        // check comes first and the pay types form one else-if chain, so an unrecognized payType
        // with code 0 again sends nothing.
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                String phonenum = Preferences.getString("phonenum", "");
                String pwd = Preferences.getString("pwd", "");
                try {
                    // Credentials come first in this ServerApi method, unlike orderPackage, so
                    // arguments must be kept in this order when editing.
                    String response = ServerApi.getInstance().createOrder(phonenum, pwd, vid, payType, pkgId, amount, ordertype, dataDay, dsDate, deDate);
                    LogWriter.getInstance().debug("create order callback :" + response);
                    if (TextUtils.isEmpty(response)) {
                        IntentUtils.sendBroadcast("ACTION_PACK_ORDER_FAIL", "ACTION_PACK_ORDER_KEY",
                                AppUtil.getAppContext().getString(R.string.error_request_empty));
                    } else {
                        PayOrderBean bean = com.alibaba.fastjson.JSON.parseObject(response, PayOrderBean.class);
                        if (bean.getCode() != 0) {
                            IntentUtils.sendBroadcast("ACTION_PACK_ORDER_FAIL", "ACTION_PACK_ORDER_KEY", bean.onReason());
                        } else if (payType.equals(EnumTypes.PayType.PAY_ALI.toString())) {
                            IntentUtils.sendBroadcast("ACTION_PACK_ORDER_ALI", "ACTION_PACK_ORDER_KEY", bean.getOrderInfo());
                        } else if (payType.equals(EnumTypes.PayType.PAY_WX.toString())) {
                            IntentUtils.sendBroadcast("ACTION_PACK_ORDER_WX", "ACTION_PACK_ORDER_KEY", bean.getOrderInfo());
                        } else if (payType.equals(EnumTypes.PayType.PAY_ACCOUNT.toString())) {
                            IntentUtils.sendBroadcast("ACTION_PACK_ORDER_ACCOUNT");
                        }
                    }
                } catch (Throwable e) {
                    IntentUtils.sendBroadcast("ACTION_PACK_ORDER_FAIL", "ACTION_PACK_ORDER_KEY", ExceptionUtil.getErrorMessage(e));
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 上报云使用信息: the connected device and its type. Nothing listens for the outcome.
     */
    public synchronized void reportUsage(final String device, final String devtype) {
        // The response is only logged and exceptions are only printed, so no receiver can tell
        // whether the report reached the server.
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String response = ServerApi.getInstance().reportUsage(Preferences.getString("phonenum", ""),
                            Preferences.getString("pwd", ""), device, devtype);
                    LogWriter.getInstance().debug("report usage callback :" + response);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Only the stored phone number is sent here, no password. The result goes out as
     * ACTION_DATA_PACKAGE_SUCCESS with the package list, or ACTION_DATA_PACKAGE_FAIL with a
     * message under KEY_DATA_PACKAGE.
     */
    public synchronized void getDataPackages(final String vid, final String type) {
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                String phonenum = Preferences.getString("phonenum", "");
                try {
                    String response = ServerApi.getInstance().getDataPackage(vid, phonenum, type);
                    LogWriter.getInstance().debug("datapackage callback :" + response);
                    if (TextUtils.isEmpty(response)) {
                        IntentUtils.sendBroadcast("ACTION_DATA_PACKAGE_FAIL", "KEY_DATA_PACKAGE",
                                AppUtil.getAppContext().getString(R.string.error_request_empty));
                    } else {
                        // The raw text is saved before the code is checked, so a response carrying
                        // a non-zero code is written to the file as well.
                        FormatUtils.saveStringToFile("data_package_temp_file.txt", response);
                        DataPackageBean bean = com.alibaba.fastjson.JSON.parseObject(response, DataPackageBean.class);
                        if (bean.getCode() == 0) {
                            // The payload is the dpList of the parsed bean.
                            IntentUtils.sendBroadcast("ACTION_DATA_PACKAGE_SUCCESS", "KEY_DATA_PACKAGE", bean.getDpList());
                        } else {
                            IntentUtils.sendBroadcast("ACTION_DATA_PACKAGE_FAIL", "KEY_DATA_PACKAGE", bean.onReason());
                        }
                    }
                } catch (Throwable e) {
                    IntentUtils.sendBroadcast("ACTION_DATA_PACKAGE_FAIL", "KEY_DATA_PACKAGE", ExceptionUtil.getErrorMessage(e));
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Binds a device to an account and reports ACTION_BIND_DEVICE_SUCCESS or
     * ACTION_BIND_DEVICE_FAIL under KEY_BIND_DEVICE.
     */
    public synchronized void bindDevice(final String vid, final String phoneNumber) {
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                String phonenum = Preferences.getString("phonenum", "");
                String pwd = Preferences.getString("pwd", "");
                try {
                    String response = ServerApi.getInstance().bindDevice(phonenum, pwd, vid, phoneNumber);
                    LogWriter.getInstance().debug("bind device callback :" + response);
                    if (TextUtils.isEmpty(response)) {
                        IntentUtils.sendBroadcast("ACTION_BIND_DEVICE_FAIL", "KEY_BIND_DEVICE",
                                AppUtil.getAppContext().getString(R.string.error_request_empty));
                    } else {
                        BindDeviceBean bean = com.alibaba.fastjson.JSON.parseObject(response, BindDeviceBean.class);
                        if (bean.getCode() == 0) {
                            // The success payload is the vid argument echoed back, not a value
                            // read from the response.
                            IntentUtils.sendBroadcast("ACTION_BIND_DEVICE_SUCCESS", "KEY_BIND_DEVICE", vid);
                        } else {
                            IntentUtils.sendBroadcast("ACTION_BIND_DEVICE_FAIL", "KEY_BIND_DEVICE", bean.onReason());
                        }
                    }
                } catch (Throwable e) {
                    IntentUtils.sendBroadcast("ACTION_BIND_DEVICE_FAIL", "KEY_BIND_DEVICE", ExceptionUtil.getErrorMessage(e));
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Mirror of bindDevice using BindDeviceBean for parsing. Success carries no extra, and
     * failures carry their message under KEY_UNBIND_DEVICE.
     */
    public synchronized void unbindDevice(final String vid, final String phoneNumber) {
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                String phonenum = Preferences.getString("phonenum", "");
                String pwd = Preferences.getString("pwd", "");
                try {
                    String response = ServerApi.getInstance().unbindDevice(phonenum, pwd, vid, phoneNumber);
                    LogWriter.getInstance().debug("unbind device callback :" + response);
                    if (TextUtils.isEmpty(response)) {
                        IntentUtils.sendBroadcast("ACTION_UNBIND_DEVICE_FAIL", "KEY_UNBIND_DEVICE",
                                AppUtil.getAppContext().getString(R.string.error_request_empty));
                    } else {
                        BindDeviceBean bean = com.alibaba.fastjson.JSON.parseObject(response, BindDeviceBean.class);
                        if (bean.getCode() == 0) {
                            IntentUtils.sendBroadcast("ACTION_UNBIND_DEVICE_SUCCESS");
                        } else {
                            IntentUtils.sendBroadcast("ACTION_UNBIND_DEVICE_FAIL", "KEY_UNBIND_DEVICE", bean.onReason());
                        }
                    }
                } catch (Throwable e) {
                    IntentUtils.sendBroadcast("ACTION_UNBIND_DEVICE_FAIL", "KEY_UNBIND_DEVICE", ExceptionUtil.getErrorMessage(e));
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Delegates with the fixed type string "D", so the action chosen in requestAppVersion for that
     * type decides which receiver hears the result.
     */
    public void checkLatestVersion(String productId, String version) {
        requestAppVersion("D", productId, version);
    }

    /**
     * Empty product id and version are passed, so only the type reaches getVersion.
     */
    public void checkVersionOfType(String type) {
        requestAppVersion(type, "", "");
    }

    /**
     * One request path for all version types. The type string decides the success action, and
     * every failure shares ACTION_APP_VERSION_FAIL under KEY_APP_VERSION.
     */
    public synchronized void requestAppVersion(final String type, final String productId, final String version) {
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String response = ServerApi.getInstance().getVersion(type, productId, version);
                    LogWriter.getInstance().debug("app version callback :" + response);
                    if (TextUtils.isEmpty(response)) {
                        IntentUtils.sendBroadcast("ACTION_APP_VERSION_FAIL", "KEY_APP_VERSION",
                                AppUtil.getAppContext().getString(R.string.error_request_empty));
                    } else {
                        UrlBean bean = com.alibaba.fastjson.JSON.parseObject(response, UrlBean.class);
                        if (bean.getCode() == 0) {
                            // Device versions are persisted with Preferences.saveObjectTo before
                            // the broadcast, so a receiver that reads the stored object sees the
                            // new bean. The two app types share ACTION_APP_VERSION_APP.
                            if (type.equals(EnumTypes.VersionType.VERSION_DEVICE.toString())) {
                                Preferences.saveObjectTo("title_device_version_info", "key_device_version_info", bean);
                                IntentUtils.sendBroadcast("ACTION_APP_VERSION_DEVICE", "KEY_APP_VERSION", bean);
                            } else if (type.equals(EnumTypes.VersionType.VERSION_UUWIFIDATA.toString()) ||
                                    type.equals(EnumTypes.VersionType.VERSION_UUWIFIPHONE.toString())) {
                                IntentUtils.sendBroadcast("ACTION_APP_VERSION_APP", "KEY_APP_VERSION", bean);
                            } else if (type.equals(EnumTypes.VersionType.VERSION_ANDFIX.toString())) {
                                IntentUtils.sendBroadcast("ACTION_APP_VERSION_ANDFIX", "KEY_APP_VERSION", bean);
                            } else {
                                // A type matching none of the four VersionType strings with code 0
                                // is only logged as an error. No broadcast is sent, so waiting
                                // receivers get nothing.
                                LogWriter.getInstance().error("app version error type");
                            }
                        } else {
                            IntentUtils.sendBroadcast("ACTION_APP_VERSION_FAIL", "KEY_APP_VERSION", bean.onReason());
                        }
                    }
                } catch (Throwable e) {
                    IntentUtils.sendBroadcast("ACTION_APP_VERSION_FAIL", "KEY_APP_VERSION", ExceptionUtil.getErrorMessage(e));
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Unlike requestAppVersion, this sends the credentials, the installed version name and a fixed
     * type string, and every outcome goes to the APP or FAIL action.
     */
    public synchronized void checkAppVersion() {
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String phonenum = Preferences.getString("phonenum", "");
                    String pwd = Preferences.getString("pwd", "");
                    String version = AppUtil.getVersionName();
                    String response = ServerApi.getInstance().checkAppVersion(phonenum, pwd, version, "APPADR");
                    LogWriter.getInstance().debug("app version callback :" + response);
                    if (TextUtils.isEmpty(response)) {
                        IntentUtils.sendBroadcast("ACTION_APP_VERSION_FAIL", "KEY_APP_VERSION",
                                AppUtil.getAppContext().getString(R.string.error_request_empty));
                    } else {
                        UrlBean bean = com.alibaba.fastjson.JSON.parseObject(response, UrlBean.class);

                        // Code 11 is accepted alongside 0, and both send the bean as
                        // ACTION_APP_VERSION_APP. Receivers must inspect the bean to tell the two
                        // apart. Any other code fails with its reason.
                        if (bean.getCode() == 0 || bean.getCode() == 11) {
                            IntentUtils.sendBroadcast("ACTION_APP_VERSION_APP", "KEY_APP_VERSION", bean);
                        } else {
                            IntentUtils.sendBroadcast("ACTION_APP_VERSION_FAIL", "KEY_APP_VERSION", bean.onReason());
                        }
                    }
                } catch (Throwable e) {
                    IntentUtils.sendBroadcast("ACTION_APP_VERSION_FAIL", "KEY_APP_VERSION", ExceptionUtil.getErrorMessage(e));
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches account details for the requested types, updates the bound device id, and broadcasts
     * the parts present as a map. Failures carry their message under ACTION_ACCOUNT_INFO_KEY_FAIL.
     */
    public synchronized void getAccountInfo(final String types) {
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                String phonenum = Preferences.getString("phonenum", "");
                String pwd = Preferences.getString("pwd", "");
                try {
                    String response = ServerApi.getInstance().getAccountInfo(phonenum, pwd, types);
                    LogWriter.getInstance().debug("get account info callback -> " + response);
                    if (TextUtils.isEmpty(response)) {
                        IntentUtils.sendBroadcast("ACTION_ACCOUNT_INFO_FAIL", "ACTION_ACCOUNT_INFO_KEY_FAIL",
                                AppUtil.getAppContext().getString(R.string.error_request_empty));
                    } else {
                        UserAccountInfoBean bean = com.alibaba.fastjson.JSON.parseObject(response, UserAccountInfoBean.class);
                        if (bean.getCode() == 0) {
                            // The bound device id is set before the success broadcast, so
                            // receivers and later getMyDataPackages calls see the vid matching
                            // this account.
                            saveDeviceVid(phonenum, bean);

                            // Each key is added only when its data is present. Example: pkgInfos.d
                            // present but rentList null puts neither the month nor the day key,
                            // while the act and dev keys are still added if non-null. A response
                            // with all of them null broadcasts an empty map.
                            final Map<String, Object> intent = new HashMap<>();
                            if (bean.getPkgInfos() != null && bean.getPkgInfos().getD() != null && bean.getRentList() != null) {
                                intent.put("ACTION_ACCOUNT_INFO_KEY_MONTH_PKG", bean.getPkgInfos().getD());
                                intent.put("ACTION_ACCOUNT_INFO_KEY_DAY_PKG", bean.getRentList());
                            }
                            if (bean.getActInfo() != null) {
                                intent.put("ACTION_ACCOUNT_INFO_KEY_ACT", bean.getActInfo());
                            }
                            if (bean.getDevInfos() != null) {
                                intent.put("ACTION_ACCOUNT_INFO_KEY_DEV", bean.getDevInfos());
                            }
                            IntentUtils.sendBroadcast("ACTION_ACCOUNT_INFO_SUCCESS", intent);
                        } else {
                            // Both this path and the catch build the Intent themselves and post it
                            // through LocalBroadcastManager, using the same action and key as the
                            // empty-response path above.
                            String bean_reason = bean.onReason();
                            final Intent intent = new Intent("ACTION_ACCOUNT_INFO_FAIL");
                            intent.putExtra("ACTION_ACCOUNT_INFO_KEY_FAIL", bean_reason);
                            LocalBroadcastManager.getInstance(AppUtil.getAppContext()).sendBroadcast(intent);
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    String errMsg = ExceptionUtil.getErrorMessage(e);
                    final Intent intent = new Intent("ACTION_ACCOUNT_INFO_FAIL");
                    intent.putExtra("ACTION_ACCOUNT_INFO_KEY_FAIL", errMsg);
                    LocalBroadcastManager.getInstance(AppUtil.getAppContext()).sendBroadcast(intent);
                }
            }
        });
    }

    /**
     * With an empty phone number the bound device id is left untouched. Otherwise the vid of the
     * first device whose uid equals the phone number becomes the bound device id, null entries are
     * skipped, and no match clears it to "".
     */
    private void saveDeviceVid(String phonenum, UserAccountInfoBean bean) {
        if (!TextUtils.isEmpty(phonenum)) {
            if (bean.getDevInfos() != null) {
                // Example: phonenum "u2" and devInfos [(vid A, uid "u1"), (vid B, uid "u2"), (vid
                // C, uid "u2")] makes B the bound id. The early return keeps the later C from
                // replacing it.
                for (UserAccountInfoBean.DevInfosBean devInfo : bean.getDevInfos()) {
                    if (devInfo != null) {
                        String uid = devInfo.getUid();
                        if (!TextUtils.isEmpty(uid) && phonenum.equals(uid)) {
                            UUWiFiDataApplication.setBoundDeviceId(devInfo.getVid());
                            return;
                        }
                    }
                }
            }
            // Reached when devInfos is null or no entry matches. The resulting "" makes the filter
            // in getMyDataPackages drop every package.
            UUWiFiDataApplication.setBoundDeviceId("");
        }
    }

    /**
     * uid is sent to the server. The returned list is then filtered against the bound device id,
     * not against the vid argument.
     */
    public synchronized void getMyDataPackages(final String vid, final String uid) {
        // Fetches the account's packages and broadcasts only those belonging to the bound device.
        // That filter depends on getAccountInfo having run first.
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                String username = Preferences.getString("phonenum", "");
                String pwd = Preferences.getString("pwd", "");
                try {
                    String response = ServerApi.getInstance().getMyDataPackage(username, pwd, vid, uid);
                    LogWriter.getInstance().debug("get my data package callback :" + response);
                    if (TextUtils.isEmpty(response)) {
                        IntentUtils.sendBroadcast("ACTION_MY_DATA_PACKAGE_FAIL", "KEY_MY_DATA_PACKAGE",
                                AppUtil.getAppContext().getString(R.string.error_request_empty));
                    } else {
                        MyDataPackageBean bean = com.alibaba.fastjson.JSON.parseObject(response, MyDataPackageBean.class);
                        if (bean.getCode() == 0) {
                            // 过滤掉VID不匹配的数据
                            List<MyDataPackageBean.PkgInfoListBean> pkgInfoList = bean.getPkgInfoList();
                            // The list is filtered in place through its iterator, so the broadcast
                            // list is the same object the bean holds. A null list throws here and
                            // ends in the failure broadcast.
                            Iterator<MyDataPackageBean.PkgInfoListBean> iterator = pkgInfoList.iterator();
                            while (iterator.hasNext()) {
                                MyDataPackageBean.PkgInfoListBean bean1 = iterator.next();
                                // Only entries with a non-empty vid equal to the bound device id
                                // survive. With an empty or null id every entry is removed and
                                // an empty list is broadcast.
                                if (!TextUtils.isEmpty(bean1.getVid()) && bean1.getVid().equals(UUWiFiDataApplication.getBoundDeviceId())) {
                                    continue;
                                }

                                // Example: bound id V1 and entries with vid V1, V2 and empty. The
                                // V2 and empty entries are removed here, and a one-entry list is
                                // broadcast.
                                iterator.remove();
                            }

                            IntentUtils.sendBroadcast("ACTION_MY_DATA_PACKAGE_SUCCESS", "KEY_MY_DATA_PACKAGE", pkgInfoList);
                        } else {
                            IntentUtils.sendBroadcast("ACTION_MY_DATA_PACKAGE_FAIL", "KEY_MY_DATA_PACKAGE", bean.onReason());
                        }
                    }
                } catch (Throwable e) {
                    IntentUtils.sendBroadcast("ACTION_MY_DATA_PACKAGE_FAIL", "KEY_MY_DATA_PACKAGE", ExceptionUtil.getErrorMessage(e));
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches announcements with the stored credentials and broadcasts the message list under
     * KEY_GET_ANNOUNCEMENT.
     */
    public synchronized void getAnnouncements() {
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                String phonenum = Preferences.getString("phonenum", "");
                String pwd = Preferences.getString("pwd", "");
                try {
                    String response = ServerApi.getInstance().getAnnouncement(phonenum, pwd, "", "", 0);
                    LogWriter.getInstance().debug("get announcement callback :" + response);
                    if (TextUtils.isEmpty(response)) {
                        IntentUtils.sendBroadcast("ACTION_GET_ANNOUNCEMENT_FAIL", "KEY_GET_ANNOUNCEMENT",
                                AppUtil.getAppContext().getString(R.string.error_request_empty));
                    } else {
                        AnnouncementBean bean = com.alibaba.fastjson.JSON.parseObject(response, AnnouncementBean.class);
                        if (bean.getCode() == 0) {
                            // The list is broadcast before any cache write. The raw response goes
                            // to announcement_temp_file only when the first message has an id
                            // above 0, so an empty list, or a first id of 0 or less, skips the
                            // write.
                            IntentUtils.sendBroadcast("ACTION_GET_ANNOUNCEMENT_SUCCESS", "KEY_GET_ANNOUNCEMENT", bean.getMsgList());
                            if (bean.getMsgList() != null && bean.getMsgList().size() > 0 && bean.getMsgList().get(0).getMsgId() > 0) {
                                FormatUtils.saveStringToFile("announcement_temp_file", response);
                            }
                        } else {
                            IntentUtils.sendBroadcast("ACTION_GET_ANNOUNCEMENT_FAIL", "KEY_GET_ANNOUNCEMENT", bean.onReason());
                        }
                    }
                } catch (Throwable e) {
                    IntentUtils.sendBroadcast("ACTION_GET_ANNOUNCEMENT_FAIL", "KEY_GET_ANNOUNCEMENT", ExceptionUtil.getErrorMessage(e));
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Applies server-side contact changes to the local CorporateContactDao, broadcasts the
     * received list, then starts the call-log fetch.
     */
    public synchronized void syncCorporateContacts() {
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                String phonenum = Preferences.getString("phonenum", "");
                String pwd = Preferences.getString("pwd", "");
                // These DAO steps run before the try. clearContacts runs first, the result of
                // getCver is discarded, and the contact count becomes fromNodeID as a decimal
                // string (42 rows give "42"). An exception here leaves run() without any
                // broadcast.
                CorporateContactDao dao = new CorporateContactDao();
                dao.clearContacts();
                dao.getCver();
                String fromNodeID = "" + dao.getContactCountForAccount();

                try {
                    String response = ServerApi.getInstance().syncContacts(phonenum, pwd, "0", fromNodeID);
                    LogWriter.getInstance().debug("get corporate contacts callback :" + response);
                    if (TextUtils.isEmpty(response)) {
                        IntentUtils.sendBroadcast("ACTION_CORPORATE_CONTACT_FAIL", "KEY_CORPORATE_CONTACT",
                                AppUtil.getAppContext().getString(R.string.error_request_empty));
                    } else {
                        SynccontactsBean bean = com.alibaba.fastjson.JSON.parseObject(response, SynccontactsBean.class);
                        if (bean.getCode() == 0) {
                            // The new cver is stored before any contact row is applied.
                            dao.setCver(bean.getCver());
                            // Each contact is tagged with the current account. Then act "U" in any
                            // case updates an existing id or inserts a new one, "R" removes by id,
                            // and any other act is skipped. An exception partway through leaves
                            // earlier rows applied and broadcasts failure from the catch.
                            for (CorporateContactBean contactBean : bean.getContacts()) {
                                contactBean.setAccount(phonenum);
                                if (contactBean.getAct().equalsIgnoreCase("U")) {
                                    if (dao.hasContact(contactBean.getId())) {
                                        dao.updateContact(contactBean);
                                    } else {
                                        dao.insertContact(contactBean);
                                    }
                                } else if (contactBean.getAct().equalsIgnoreCase("R")) {
                                    dao.remove(contactBean.getId());
                                }
                            }

                            // The success payload is the full server list, including removed
                            // entries. The call-log request is not started on either failure path.
                            IntentUtils.sendBroadcast("ACTION_CORPORATE_CONTACT_SUCCESS", "KEY_CORPORATE_CONTACT", bean.getContacts());
                            // 获取企业通讯录之后，获取通话记录
                            SipHelper.get().getCallLogAsync();
                        } else {
                            // This failure path uses getReason rather than the onReason used by
                            // most other methods.
                            IntentUtils.sendBroadcast("ACTION_CORPORATE_CONTACT_FAIL", "KEY_CORPORATE_CONTACT", bean.getReason());
                        }
                    }
                } catch (Throwable e) {
                    IntentUtils.sendBroadcast("ACTION_CORPORATE_CONTACT_FAIL", "KEY_CORPORATE_CONTACT", ExceptionUtil.getErrorMessage(e));
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Zips a log directory, uploads the archive, and clears the directory only after the server
     * confirms.
     */
    public synchronized void uploadLog(final String account, final String type, final String content, final String srcDirPath, final String zipFileName, final String zipComment) {
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                // zipFile and errorMsg are declared outside the try so that finally can delete the
                // archive and log the last message on every path.
                File zipFile = null;
                String errorMsg = null;
                try {
                    zipFile = FileUtils.zipFile(srcDirPath, zipFileName, zipComment);
                    // A null archive stops the task before any request. The finally block still
                    // runs and logs the zip_fail text.
                    if (zipFile == null) {
                        errorMsg = AppUtil.getAppContext().getString(R.string.zip_fail);
                        IntentUtils.sendBroadcast("ACTION_UPLOAD_LOG_FAIL", "KEY_UPLOAD_LOG", errorMsg);
                        return;
                    }
                    String response = ServerApi.getInstance().uploadLog(account, type, content, zipFile);
                    LogWriter.getInstance().debug("upload log callback -> " + response);
                    if (TextUtils.isEmpty(response)) {
                        String toastMsg = AppUtil.getAppContext().getString(R.string.error_request_empty);
                        errorMsg = toastMsg;
                        IntentUtils.sendBroadcast("ACTION_UPLOAD_LOG_FAIL", "KEY_UPLOAD_LOG", toastMsg);
                    } else {
                        CommonBean bean = com.alibaba.fastjson.JSON.parseObject(response, CommonBean.class);
                        if (bean.getCode() == 0) {
                            // errorMsg is also set on success, so finally writes "upload log
                            // success" through LogWriter.error as well.
                            errorMsg = "upload log success";
                            IntentUtils.sendBroadcast("ACTION_UPLOAD_LOG_SUCCESS");
                            // 清空日志
                            FileUtils.clearDir(srcDirPath);
                        } else {
                            errorMsg = bean.getReason();
                            IntentUtils.sendBroadcast("ACTION_UPLOAD_LOG_FAIL", "KEY_UPLOAD_LOG", errorMsg);
                        }
                    }
                } catch (Throwable e) {
                    errorMsg = ExceptionUtil.getErrorMessage(e);
                    IntentUtils.sendBroadcast("ACTION_UPLOAD_LOG_FAIL", "KEY_UPLOAD_LOG", errorMsg);
                    e.printStackTrace();
                } finally {
                    // The temporary archive is deleted on success, failure or exception, while the
                    // source logs are cleared only on code 0.
                    if (zipFile != null) {
                        zipFile.delete();
                    }
                    if (!TextUtils.isEmpty(errorMsg)) {
                        LogWriter.getInstance().error(errorMsg);
                    }
                }
            }
        });
    }

    /**
     * Sends feedback text with no attachment and reports ACTION_FEEDBACK_SUCCESS or
     * ACTION_FEEDBACK_FAIL under KEY_FEEDBACK.
     */
    public synchronized void submitFeedback(final String account, final String type, final String content) {
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                String errorMsg = null;
                try {
                    String response;
                    // The resource flag selects the endpoint at runtime. true sends the stored
                    // password through feedbackWithPassword, and false calls feedback without it.
                    // The (File) cast fixes the type of the null argument for overload resolution.
                    if (AppUtil.getAppContext().getResources().getBoolean(R.bool.isUseOldInterface)) {
                        String pwd = Preferences.getString("pwd", "");
                        response = ServerApi.getInstance().feedbackWithPassword(account, pwd, type, content, null);
                    } else {
                        response = ServerApi.getInstance().feedback(account, type, content, (File) null);
                    }
                    LogWriter.getInstance().debug("feedback callback -> " + response);
                    if (TextUtils.isEmpty(response)) {
                        errorMsg = AppUtil.getAppContext().getString(R.string.error_request_empty);
                        IntentUtils.sendBroadcast("ACTION_FEEDBACK_FAIL", "KEY_FEEDBACK", errorMsg);
                    } else {
                        CommonBean bean = com.alibaba.fastjson.JSON.parseObject(response, CommonBean.class);
                        if (bean.getCode() == 0) {
                            // As in uploadLog, errorMsg is set on success too, so finally logs
                            // this text at error level.
                            errorMsg = "feedback success";
                            IntentUtils.sendBroadcast("ACTION_FEEDBACK_SUCCESS");
                        } else {
                            errorMsg = bean.getReason();
                            IntentUtils.sendBroadcast("ACTION_FEEDBACK_FAIL", "KEY_FEEDBACK", errorMsg);
                        }
                    }
                } catch (Throwable e) {
                    errorMsg = ExceptionUtil.getErrorMessage(e);
                    IntentUtils.sendBroadcast("ACTION_FEEDBACK_FAIL", "KEY_FEEDBACK", errorMsg);
                    e.printStackTrace();
                } finally {
                    if (!TextUtils.isEmpty(errorMsg)) {
                        LogWriter.getInstance().error(errorMsg);
                    }
                }
            }
        });
    }

    /**
     * Does not use ThreadPoolUtil. It hands the fields and photo files to
     * ServerApi.uploadVerifyInfo with an xUtils ProgressCallback and returns at once, and every
     * outcome arrives through the callback methods. synchronized covers only starting the request.
     */
    public synchronized void uploadVerifyInfo(String accountId, String vid, String lan,
                                              String eth, String wlan, String deviceName, String sn,
                                              String chassisNum, List<File> photoFiles) {
        ServerApi.getInstance().uploadVerifyInfo(accountId, vid, lan, eth, wlan, deviceName,
                sn, chassisNum, photoFiles, new Callback.ProgressCallback<String>() {
                    @Override
                    public void onStarted() {

                    }

                    @Override
                    public void onLoading(long total, long current, boolean isDownloading) {
                        // Progress is sent as a whole percent: total 2000 and current 500 give
                        // (int) 25.0 = 25. With total 0 the double division yields NaN or
                        // Infinity, which the int cast turns into 0 or Integer.MAX_VALUE.
                        LogWriter.getInstance().debug("upload verify info onLoading: total -> " + total + ", current -> " + current);
                        IntentUtils.sendBroadcast("ACTION_VERIFY_INFO_PROCESS",
                                "KEY_VERIFY_INFO",
                                (int) (current * 100.0 / total));
                    }

                    @Override
                    public void onSuccess(String result) {
                        onVerifySuccess(result);
                    }

                    // Codes 200 and 0 both count as success. Only then are the photo files
                    // deleted, so a failed, rejected or cancelled upload leaves them on disk.
                    public void onVerifySuccess(String result) {
                        LogWriter.getInstance().debug("upload verify info onSuccess: result -> " + result);
                        CommonBean bean = com.alibaba.fastjson.JSON.parseObject(result, CommonBean.class);
                        if (bean.getCode() == 200 || bean.getCode() == 0) {
                            IntentUtils.sendBroadcast("ACTION_VERIFY_INFO_SUCCESS");
                            // 删除已上传的文件
                            for (File file : photoFiles) {
                                file.delete();
                            }
                        } else {
                            IntentUtils.sendBroadcast("ACTION_VERIFY_INFO_FAIL", "KEY_VERIFY_INFO", bean.getReason());
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        LogWriter.getInstance().debug("upload verify info onError");
                        // Transport errors share ACTION_VERIFY_INFO_FAIL with server rejections,
                        // so receivers see only the message text.
                        IntentUtils.sendBroadcast("ACTION_VERIFY_INFO_FAIL", "KEY_VERIFY_INFO", ExceptionUtil.getErrorMessage(ex));
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        LogWriter.getInstance().debug("upload verify info onCancelled");
                        // Cancellation is reported as a failure carrying the user_cancel string,
                        // not through a separate action.
                        IntentUtils.sendBroadcast("ACTION_VERIFY_INFO_FAIL", "KEY_VERIFY_INFO", AppUtil.getAppContext().getString(R.string.user_cancel));
                    }

                    @Override
                    public void onFinished() {
                        LogWriter.getInstance().debug("upload verify info onFinished");
                    }

                    @Override
                    public void onWaiting() {

                    }
                });
    }
}
