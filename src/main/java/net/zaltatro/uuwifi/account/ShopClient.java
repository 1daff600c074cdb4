/*
 * Sends the shop account and top-up requests through ThreadPoolUtil tasks and reports each outcome
 * as a broadcast rather than a return value. Every public method submits a Runnable that calls one
 * ServerApi method, logs the raw reply and, when the reply is not empty, parses it with fastjson
 * into a bean whose code picks a success or fail action. A fail action carries a reason string,
 * and some success actions carry the bean. A successful login writes the phone, password and
 * country code to Preferences, and alterPassword later reads the stored phone back, so a
 * successful login has to come first. getOrderNumber also caches its bean in Preferences. payOrder
 * builds its own Intent so that the caller's pay-type tag rides on every result.
 */
package net.zaltatro.uuwifi.account;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import net.zaltatro.app.log.LogWriter;
import net.zaltatro.app.util.AppUtil;
import net.zaltatro.app.util.ExceptionUtil;
import net.zaltatro.app.util.IntentUtils;
import net.zaltatro.app.util.Preferences;
import net.zaltatro.app.util.ThreadPoolUtil;
import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.EnumTypes;
import net.zaltatro.uuwifi.ServerApi;
import net.zaltatro.uuwifi.bean.CommonBean;
import net.zaltatro.uuwifi.bean.LoginBean;
import net.zaltatro.uuwifi.bean.OrderNumberBean;
import net.zaltatro.uuwifi.bean.PayOrderBean;

/**
 * <p>商城的客户端
 */
public class ShopClient {

    /**
     * <p>用户登录
     * @param phone 用户名，或手机号码
     * @param password 密码
     * @param countryCode 国家编码
     */
    public synchronized void login(final String phone, final String password, final String countryCode) {
        // The synchronized modifier holds this client's lock only until the task has been handed
        // to execute. The result never comes back to the caller and arrives only as one of the
        // ACTION_LOGIN_* broadcasts.
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                try {

                    // Only phone and password go to the server. countryCode is not sent and is
                    // used only for the stored copy below.
                    String json = ServerApi.getInstance().shopLogin(phone, password);

                    LogWriter.getInstance().debug("-->shop login app callback:" + json);

                    // A null or empty reply counts as failure and carries the generic
                    // empty-request message, because TextUtils.isEmpty covers both cases.
                    if (TextUtils.isEmpty(json)) {
                        IntentUtils.sendBroadcast("ACTION_LOGIN_FAIL", "KEY_ACTION_LOGIN",
                                AppUtil.getAppContext().getString(R.string.error_request_empty));
                    } else {
                        // If parsing throws, or the reply parses to null so that getCode throws,
                        // control drops into the Throwable handler, and the fail broadcast carries
                        // the exception message.
                        LoginBean loginBean = JSON.parseObject(json, LoginBean.class);
                        if (loginBean.getCode() == 0) {//登录成功
                            // The bean is stamped with the phone and password that were entered
                            // before it is broadcast, so receivers get the credentials together
                            // with the server data.
                            loginBean.setPhonenumber(phone);
                            loginBean.setPassword(password);
                            // is_login is a shared flag: it is set to 1 here and to 0 after code
                            // 122 below, and WxAuthClient sets it to 2 after a WeChat profile
                            // load. The stored phonenum is what alterPassword sends later.
                            Preferences.setInt("is_login", 1);
                            Preferences.setString("phonenum", phone);
                            Preferences.setString("pwd", password);
                            Preferences.setString("ccode", countryCode);
                            IntentUtils.sendBroadcast("ACTION_LOGIN_SUCCESS", "KEY_ACTION_LOGIN", loginBean);
                        } else {
                            IntentUtils.sendBroadcast("ACTION_LOGIN_FAIL", "KEY_ACTION_LOGIN",
                                    loginBean.onReason());
                            // Code 122 does more than fail. After the fail broadcast has gone out,
                            // it logs the user out locally by zeroing is_login, nulling the three
                            // cached info objects and both credentials, and setting ccode to -1.
                            // Any other nonzero code leaves the stored data untouched.
                            if (loginBean.getCode() == 122) {//清除已保存的登录信息
                                Preferences.setInt("is_login", 0);
                                Preferences.saveObjectTo("title_login_info", "key_login_info", null);
                                Preferences.saveObjectTo("title_account_info", "key_account_info", null);
                                Preferences.saveObjectTo("title_account_pack_info", "key_account_pack_info", null);
                                Preferences.setString("phonenum", null);
                                Preferences.setString("pwd", null);
                                Preferences.setString("ccode", "-1");
                            }
                        }
                    }
                } catch (Throwable e) {
                    // The preference writes come before the success broadcast, so a throw during
                    // them is reported only as a failure, with that exception's message.
                    IntentUtils.sendBroadcast("ACTION_LOGIN_FAIL", "KEY_ACTION_LOGIN", ExceptionUtil.getErrorMessage(e));
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * <p> 向商城服务器请求短信验证码
     * @param phone 用户注册的手机号码.登录名即为手机号码
     */
    public synchronized void requestSms(final String phone) {

        // Both success and failure use the ACTION_REGISTER_APP_* actions, and the success
        // broadcast carries no extra.
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {

                try {
                    String callback = ServerApi.getInstance().requestShopSms(phone);

                    LogWriter.getInstance().debug("shop request sms callback :" + callback);

                    if (TextUtils.isEmpty(callback)) {
                        LogWriter.getInstance().error("shop request sms callback is empty");

                        IntentUtils.sendBroadcast("ACTION_REGISTER_APP_FAIL", "KEY_REGISTER_APP",
                                AppUtil.getAppContext().getString(R.string.error_request_empty));//空

                    } else {
                        CommonBean commonBean = JSON.parseObject(callback, CommonBean.class);

                        // Three codes count as success: 0, 130020 and 130014. For example, a reply
                        // with code 130014 takes the same branch as code 0. Any other code sends a
                        // fail broadcast with the bean's reason and logs it as an error.
                        if (commonBean.getCode() == 0
                                || commonBean.getCode() == 130020
                                || commonBean.getCode() == 130014
                                ) {
                            IntentUtils.sendBroadcast("ACTION_REGISTER_APP_SUCCESS");

                        } else {
                            String reason = commonBean.onReason();
                            IntentUtils.sendBroadcast("ACTION_REGISTER_APP_FAIL", "KEY_REGISTER_APP", reason);

                            LogWriter.getInstance().error("shop request sms error reason:" + reason);
                        }

                    }
                } catch (Throwable e) {
                    // Unlike the empty-reply case, this failure carries the exception's message
                    // rather than a localized string.
                    IntentUtils.sendBroadcast("ACTION_REGISTER_APP_FAIL", "KEY_REGISTER_APP",
                            ExceptionUtil.getErrorMessage(e));
                    e.printStackTrace();

                }
            }
        });
    }

    /**
     * <p> 用户注册
     * @param phone 用户注册的手机号码.登录名即为手机号码
     * @param password 用户注册的密码
     * @param verifyCode 短信验证码
     */
    public synchronized void register(final String phone, final String password, final String verifyCode) {

        // Results come as ACTION_VERIFY_APP_* broadcasts. Only code 0 is success here, so the
        // extra codes that requestSms accepts would be reported as failures.
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {

                try {

                    String callback = ServerApi.getInstance().shopRegister(phone, password, verifyCode);

                    LogWriter.getInstance().debug("shop register callback :" + callback);

                    if (TextUtils.isEmpty(callback)) {
                        LogWriter.getInstance().error("shop register callback is empty");

                        IntentUtils.sendBroadcast("ACTION_VERIFY_APP_FAIL", "KEY_VERIFY_APP",
                                AppUtil.getAppContext().getString(R.string.error_request_empty));

                    } else {
                        CommonBean commonBean = JSON.parseObject(callback, CommonBean.class);

                        if (commonBean.getCode() == 0) {
                            IntentUtils.sendBroadcast("ACTION_VERIFY_APP_SUCCESS");

                        } else {
                            String reason = commonBean.onReason();
                            IntentUtils.sendBroadcast("ACTION_VERIFY_APP_FAIL", "KEY_VERIFY_APP", reason);

                            LogWriter.getInstance().error("shop register reason:" + reason);
                        }

                    }
                } catch (Throwable e) {
                    IntentUtils.sendBroadcast("ACTION_VERIFY_APP_FAIL", "KEY_VERIFY_APP",
                            ExceptionUtil.getErrorMessage(e));
                    e.printStackTrace();

                }
            }
        });
    }

    /**
     * <p>修改密码
     * @param oldPassword 老的密码
     * @param newPassword 新的密码
     */
    public synchronized void alterPassword(final String oldPassword, final String newPassword) {
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {

                // The phone comes from the value stored by a successful login, not from the
                // caller. When nothing is stored, the default empty string is sent to the server.
                // It is read inside the task, so it reflects Preferences when the task runs, not
                // when alterPassword was called.
                String phoneNum = Preferences.getString("phonenum", "");

                try {
                    String callback = ServerApi.getInstance().shopAlterPassword(phoneNum, oldPassword, newPassword);

                    LogWriter.getInstance().debug("shop alter pwd callback :" + callback);

                    if (TextUtils.isEmpty(callback)) {
                        LogWriter.getInstance().error("shop alter pwdd callback is empty");

                        IntentUtils.sendBroadcast("ACTION_ALTER_PWD_FAIL", "KEY_ALTER_PWD",
                                AppUtil.getAppContext().getString(R.string.error_request_empty));

                    } else {
                        CommonBean commonBean = JSON.parseObject(callback, CommonBean.class);

                        if (commonBean.getCode() == 0) {
                            IntentUtils.sendBroadcast("ACTION_ALTER_PWD_SUCCESS");

                        } else {
                            String reason = commonBean.onReason();
                            IntentUtils.sendBroadcast("ACTION_ALTER_PWD_FAIL", "KEY_ALTER_PWD", reason);

                            LogWriter.getInstance().error("shop alter pwd error reason:" + reason);
                        }

                    }
                } catch (Throwable e) {
                    // Any throw, including a parse failure, is reported with the generic
                    // network-error string instead of the exception text that the other methods
                    // use.
                    IntentUtils.sendBroadcast("ACTION_ALTER_PWD_FAIL", "KEY_ALTER_PWD",
                            AppUtil.getAppContext().getString(R.string.error_request_network));
                    e.printStackTrace();

                }
            }

        });
    }


    /*************************************************充值***********************************************************/

    /**
     * <p>用户充值订单号请求
     */
    public synchronized void getOrderNumber() {

        // On success the bean is both cached in Preferences and broadcast. The cached copy is
        // written first, so it is already stored when the success broadcast is sent.
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String json = ServerApi.getInstance().requestShopOrderNumber();

                    LogWriter.getInstance().info("getOrderNumber callback -> " + json);

                    if (TextUtils.isEmpty(json)) {
                        IntentUtils.sendBroadcast("ACTION_ORDER_NUMBER_FAIL", "KEY_ORDER_NUMBER",
                                AppUtil.getAppContext().getString(R.string.error_request_empty));
                    } else {
                        OrderNumberBean bean = JSON.parseObject(json, OrderNumberBean.class);

                        if (bean.getCode() == 0) {
                            Preferences.saveObjectTo("TITLE_ORDER_INFO", "EXTRA_ORDER_INFO", bean);
                            IntentUtils.sendBroadcast("ACTION_ORDER_NUMBER_SUCCESS", "KEY_ORDER_NUMBER", bean);
                        } else {
                            IntentUtils.sendBroadcast("ACTION_ORDER_NUMBER_FAIL", "KEY_ORDER_NUMBER",
                                    bean.onReason());
                        }
                    }

                } catch (Throwable e) {
                    IntentUtils.sendBroadcast("ACTION_ORDER_NUMBER_FAIL", "KEY_ORDER_NUMBER",
                            ExceptionUtil.getErrorMessage(e));
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * <p>充值订单请求
     * @param payType 支付类型
     */
    public synchronized void payOrder(final String shopPayType, final String payType,
                                      final String orderNumber,
                                      final String payData) {

        // shopPayType is never sent to the server and is only echoed back in
        // KEY_SHOP_ORDER_PAY_TYPE. payType goes to the server and also picks the result action.
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {

                // One Intent is built before the try and reused by every branch, including the
                // catch, so each result carries KEY_SHOP_ORDER_PAY_TYPE. It is sent directly
                // through LocalBroadcastManager rather than IntentUtils.
                Intent intent = new Intent();
                intent.putExtra("KEY_SHOP_ORDER_PAY_TYPE", shopPayType);

                try {
                    String json = ServerApi.getInstance().payShopOrder(payType, orderNumber, payData);

                    LogWriter.getInstance().debug("shopPayOrder callback -> " + json);

                    if (TextUtils.isEmpty(json)) {
                        String reason = AppUtil.getAppContext().getString(R.string.error_request_empty);
                        intent.setAction("ACTION_ORDER_PAY_FAIL");
                        intent.putExtra("KEY_ORDER_PAY", reason);

                        LocalBroadcastManager
                                .getInstance(AppUtil.getAppContext())
                                .sendBroadcast(intent);

                    } else {
                        PayOrderBean bean = JSON.parseObject(json, PayOrderBean.class);

                        if (bean.getCode() == 0) {
                            // The action is chosen by comparing payType with the PayType names:
                            // PAY_ALI gives ACTION_ORDER_PAY_AL and PAY_WX gives
                            // ACTION_ORDER_PAY_WX, and both carry the bean's order info. A null
                            // payType throws here, ends in the catch and is reported as a fail.
                            if (payType.equals(EnumTypes.PayType.PAY_ALI.toString())) {
                                intent.setAction("ACTION_ORDER_PAY_AL");
                                intent.putExtra("KEY_ORDER_PAY", bean.getOrderInfo());

                                LocalBroadcastManager
                                        .getInstance(AppUtil.getAppContext())
                                        .sendBroadcast(intent);
                            } else if (payType.equals(EnumTypes.PayType.PAY_WX.toString())) {
                                intent.setAction("ACTION_ORDER_PAY_WX");
                                intent.putExtra("KEY_ORDER_PAY", bean.getOrderInfo());

                                LocalBroadcastManager
                                        .getInstance(AppUtil.getAppContext())
                                        .sendBroadcast(intent);
                            } else {
                                // Code 0 with an unrecognized payType is still reported as a
                                // failure, even though the server call has already run.
                                String reason = AppUtil.getAppContext().getString(R.string.unknown_type);
                                intent.setAction("ACTION_ORDER_PAY_FAIL");
                                intent.putExtra("KEY_ORDER_PAY", reason);

                                LocalBroadcastManager
                                        .getInstance(AppUtil.getAppContext())
                                        .sendBroadcast(intent);
                            }

                        } else {
                            String reason = bean.onReason();
                            intent.setAction("ACTION_ORDER_PAY_FAIL");
                            intent.putExtra("KEY_ORDER_PAY", reason);

                            LocalBroadcastManager
                                    .getInstance(AppUtil.getAppContext())
                                    .sendBroadcast(intent);
                        }
                    }

                } catch (Throwable e) {
                    String reason = ExceptionUtil.getErrorMessage(e);
                    intent.setAction("ACTION_ORDER_PAY_FAIL");
                    intent.putExtra("KEY_ORDER_PAY", reason);

                    LocalBroadcastManager
                            .getInstance(AppUtil.getAppContext())
                            .sendBroadcast(intent);

                    e.printStackTrace();
                }
            }
        });

    }
}
