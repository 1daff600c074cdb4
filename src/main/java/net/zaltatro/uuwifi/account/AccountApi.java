/*
 * Wraps the account server calls so that each one runs on a ThreadPoolUtil worker and reports its
 * outcome only through broadcasts. Each method follows the same path: it calls ServerApi on the
 * worker and treats an empty reply as failure. Otherwise it parses the JSON with fastjson into a
 * bean and branches on the bean's code to send a SUCCESS or FAIL action, with a payload under a
 * KEY_ extra. State is shared through Preferences: the login paths write is_login, phonenum, pwd
 * and ccode, alterPassword and logout read them back, and clearLoginState wipes them. The
 * synchronized modifier holds only while the task is queued, so it does not order the server
 * requests themselves.
 */
package net.zaltatro.uuwifi.account;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import net.zaltatro.app.log.LogWriter;
import net.zaltatro.app.util.AppUtil;
import net.zaltatro.app.util.ExceptionUtil;
import net.zaltatro.app.util.IntentUtils;
import net.zaltatro.app.util.Preferences;
import net.zaltatro.app.util.ThreadPoolUtil;
import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.SipHelper;
import net.zaltatro.uuwifi.ServerApi;
import net.zaltatro.uuwifi.bean.CommonBean;
import net.zaltatro.uuwifi.bean.LoginBean;
import net.zaltatro.uuwifi.bean.LoginOldBean;
import net.zaltatro.uuwifi.bean.RedirectBean;
import net.zaltatro.uuwifi.contact.CorporateContactDao;

/**
 * Has no fields, so every instance behaves the same and all shared state lives in Preferences.
 */
public class AccountApi {

    /**
     * 登录请求
     */
    public synchronized void login(final String account, final String pwd, final String ccode, final boolean setup_sip) {
        // The caller returns at once and learns the result only from ACTION_LOGIN_SUCCESS or
        // ACTION_LOGIN_FAIL, with the login bean or a message under KEY_ACTION_LOGIN.
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = ServerApi.getInstance().loginSession(account, pwd);
                    LogWriter.getInstance().debug("--> login app callback:" + result);
                    // A null or empty reply is not parsed and is reported with the localized
                    // empty-request text.
                    if (TextUtils.isEmpty(result)) {
                        IntentUtils.sendBroadcast("ACTION_LOGIN_FAIL", "KEY_ACTION_LOGIN",
                                AppUtil.getAppContext().getString(R.string.error_request_empty));
                    } else {
                        LoginBean loginBean = JSON.parseObject(result, LoginBean.class);
                        // Only code 0 counts as success here, while loginOld also accepts 120.
                        if (loginBean.getCode() == 0) {
                            // A SIP account is created only when both the containPhone resource
                            // flag and the caller's setup_sip are true, and it uses the login
                            // account and password as its SIP credentials with the server's
                            // domain, ip, port and expiry.
                            if (AppUtil.getAppContext().getResources().getBoolean(R.bool.containPhone)) {
                                if (setup_sip) {
                                    SipHelper.get().createSipAccount(account, pwd, loginBean.getSipInfo().getSipdomain(),
                                            loginBean.getSipInfo().getSipip(), loginBean.getSipInfo().getSipport(),
                                            loginBean.getSipInfo().getSipexpire(), true);
                                }
                            }
                            // The submitted phone number and password are stamped onto the bean
                            // before it is saved, so the stored login info and the success
                            // broadcast both carry them.
                            loginBean.setPhonenumber(account);
                            loginBean.setPassword(pwd);
                            // is_login, phonenum and pwd written here are what alterPassword,
                            // logout and DeviceUsageApi.queryDayUsage read back later.
                            Preferences.setInt("is_login", 1);
                            Preferences.saveObjectTo("title_login_info", "key_login_info", loginBean);
                            Preferences.setString("phonenum", account);
                            Preferences.setString("pwd", pwd);
                            Preferences.setString("ccode", ccode);
                            // The success broadcast is sent only after the preference writes have
                            // been issued.
                            IntentUtils.sendBroadcast("ACTION_LOGIN_SUCCESS", "KEY_ACTION_LOGIN",
                                    loginBean);
                            // Call log loading is started after login succeeds, and again after
                            // logout.
                            SipHelper.get().getCallLogAsync();
                        } else {
                            // Every non-zero code is reported with the bean's onReason() text.
                            IntentUtils.sendBroadcast("ACTION_LOGIN_FAIL", "KEY_ACTION_LOGIN",
                                    loginBean.onReason());
                            // Code 122 also wipes the stored session, and other failure codes
                            // leave any earlier stored credentials alone. This inline wipe leaves
                            // title_account_day_pack_info, TITLE_WX_INFO and the two EXTRA_ACCESS_
                            // keys, which clearLoginState would also reset.
                            if (loginBean.getCode() == 122) {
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
                    // Catching Throwable turns parse errors, null dereferences and Errors into a
                    // FAIL broadcast with ExceptionUtil's message instead of ending the worker. An
                    // exception thrown after the success broadcast would still send a FAIL as
                    // well.
                    IntentUtils.sendBroadcast("ACTION_LOGIN_FAIL", "KEY_ACTION_LOGIN",
                            ExceptionUtil.getErrorMessage(e));
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 登录请求
     */
    public synchronized void loginOld(final String account, final String pwd, final String ccode, final boolean setup_sip) {
        // The older login endpoint also takes ccode, and its reply supplies two SIP accounts and a
        // web domain instead of a single SIP section.
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = ServerApi.getInstance().loginSessionOld(account, pwd, ccode);
                    // The response carries SIP passwords, so only its arrival is logged
                    LogWriter.getInstance().debug("--> login app old callback");
                    if (TextUtils.isEmpty(result)) {
                        IntentUtils.sendBroadcast("ACTION_LOGIN_FAIL", "KEY_ACTION_LOGIN",
                                AppUtil.getAppContext().getString(R.string.error_request_empty));
                    } else {
                        LoginOldBean loginBean = JSON.parseObject(result, LoginOldBean.class);
                        // Codes 0 and 120 are both handled as a successful login.
                        if (loginBean.getCode() == 0 || loginBean.getCode() == 120) {
                            if (AppUtil.getAppContext().getResources().getBoolean(R.bool.containPhone)) {
                                if (setup_sip) {
                                    // Each account gets its own uid, password, domain, ip and port
                                    // from the reply, with the port turned into a String and the
                                    // expiry fixed at "60". The last argument is true only for
                                    // this first account.
                                    SipHelper.get().createSipAccount(loginBean.getSip1_uid(), loginBean.getSip1_pwd(),
                                            loginBean.getSip1_domain(), loginBean.getSip1_ip(),
                                            String.valueOf(loginBean.getSip1_port()), "60", true);
                                    SipHelper.get().createSipAccount(loginBean.getSip2_uid(), loginBean.getSip2_pwd(),
                                            loginBean.getSip2_domain(), loginBean.getSip2_ip(),
                                            String.valueOf(loginBean.getSip2_port()), "60", false);
                                }
                            }
                            Preferences.setInt("is_login", 1);
                            // These values feed the page URLs: home_url is taken as given, and the
                            // others append a fixed path to h5domain, so a domain D gives
                            // D/help.html, D/balance.html and so on. A null domain gives the text
                            // "null/help.html".
                            Preferences.setString("home_url", loginBean.getH5weburl());
                            Preferences.setString("help_url", loginBean.getH5domain() + "/help.html");
                            Preferences.setString("account_url", loginBean.getH5domain() + "/balance.html");
                            Preferences.setString("announce_url", loginBean.getH5domain() + "/announce.html");
                            Preferences.setString("service_url", loginBean.getH5domain() + "/service.html");
                            // Unlike login, this path does not save a login bean under
                            // title_login_info, and only the raw credentials and ccode are stored.
                            Preferences.setString("phonenum", account);
                            Preferences.setString("pwd", pwd);
                            Preferences.setString("ccode", ccode);
                            // This success broadcast has no payload, so receivers cannot expect a
                            // bean under KEY_ACTION_LOGIN.
                            IntentUtils.sendBroadcast("ACTION_LOGIN_SUCCESS");
                            // The corporate contact sync shares the setup_sip switch, so a login
                            // that skips SIP setup also skips the sync.
                            if (setup_sip) {
                                new ServerApiTasks().syncCorporateContacts();
                            }
                        } else {
                            IntentUtils.sendBroadcast("ACTION_LOGIN_FAIL", "KEY_ACTION_LOGIN",
                                    loginBean.onReason());
                            // The same wipe as in login is done for code 122 here.
                            if (loginBean.getCode() == 122) {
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
                    IntentUtils.sendBroadcast("ACTION_LOGIN_FAIL", "KEY_ACTION_LOGIN",
                            ExceptionUtil.getErrorMessage(e));
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 用户注册
     */
    public synchronized void registerApp(final int type, final String account, final String secret) {
        // The registration result is reported as ACTION_REGISTER_APP_SUCCESS, or as
        // ACTION_REGISTER_APP_FAIL with a message under KEY_REGISTER_APP.
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = ServerApi.getInstance().registerUser(type, account, secret);
                    LogWriter.getInstance().debug("user register callback :" + result);
                    if (TextUtils.isEmpty(result)) {
                        LogWriter.getInstance().error("user register callback is empty");
                        IntentUtils.sendBroadcast("ACTION_REGISTER_APP_FAIL", "KEY_REGISTER_APP",
                                AppUtil.getAppContext().getString(R.string.error_request_empty));
                    } else {
                        CommonBean commonBean = JSON.parseObject(result, CommonBean.class);
                        // Codes 130020 and 130014 are reported the same way as 0, so receivers
                        // cannot tell them apart.
                        if (commonBean.getCode() == 0 || commonBean.getCode() == 130020
                                || commonBean.getCode() == 130014) {
                            IntentUtils.sendBroadcast("ACTION_REGISTER_APP_SUCCESS");
                        } else {
                            // The reason is both broadcast and written to the error log.
                            String reason = commonBean.onReason();
                            IntentUtils.sendBroadcast("ACTION_REGISTER_APP_FAIL", "KEY_REGISTER_APP", reason);
                            LogWriter.getInstance().error("user register error reason:" + reason);
                        }
                    }
                } catch (Throwable e) {
                    IntentUtils.sendBroadcast("ACTION_REGISTER_APP_FAIL", "KEY_REGISTER_APP",
                            ExceptionUtil.getErrorMessage(e));
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 用户验证
     */
    public synchronized void verifyAccount(final String account, final String verifyCode) {
        // Sends the account and the code it was given to verifyUser. Only code 0 is a success, and
        // no preferences are touched.
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = ServerApi.getInstance().verifyUser(account, verifyCode);
                    LogWriter.getInstance().debug("user verify callback :" + result);
                    if (TextUtils.isEmpty(result)) {
                        LogWriter.getInstance().error("user verify callback is empty");
                        IntentUtils.sendBroadcast("ACTION_VERIFY_APP_FAIL", "KEY_VERIFY_APP",
                                AppUtil.getAppContext().getString(R.string.error_request_empty));
                    } else {
                        CommonBean commonBean = JSON.parseObject(result, CommonBean.class);
                        if (commonBean.getCode() == 0) {
                            IntentUtils.sendBroadcast("ACTION_VERIFY_APP_SUCCESS");
                        } else {
                            String reason = commonBean.onReason();
                            IntentUtils.sendBroadcast("ACTION_VERIFY_APP_FAIL", "KEY_VERIFY_APP", reason);
                            LogWriter.getInstance().error("user verify reason:" + reason);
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
     * 重置用户
     */
    public synchronized void resetUser(final String account) {
        // Results use the ACTION_VERIFY_AGAIN actions and the KEY_VERIFY_AGAIN extra, not a
        // reset-specific pair, so listeners for that flow receive them.
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = ServerApi.getInstance().resetUserPassword(account);
                    LogWriter.getInstance().debug("user reset callback :" + result);
                    if (TextUtils.isEmpty(result)) {
                        LogWriter.getInstance().error("user verify callback is empty");
                        IntentUtils.sendBroadcast("ACTION_VERIFY_AGAIN_FAIL", "KEY_VERIFY_AGAIN",
                                AppUtil.getAppContext().getString(R.string.error_request_empty));
                    } else {
                        CommonBean commonBean = JSON.parseObject(result, CommonBean.class);
                        if (commonBean.getCode() == 0) {
                            IntentUtils.sendBroadcast("ACTION_VERIFY_AGAIN_SUCCESS");
                        } else {
                            String reason = commonBean.onReason();
                            IntentUtils.sendBroadcast("ACTION_VERIFY_AGAIN_FAIL", "KEY_VERIFY_AGAIN", reason);
                            LogWriter.getInstance().error("user verify again reason:" + reason);
                        }
                    }
                } catch (Throwable e) {
                    IntentUtils.sendBroadcast("ACTION_VERIFY_AGAIN_FAIL", "KEY_VERIFY_AGAIN",
                            ExceptionUtil.getErrorMessage(e));
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 请求APP的初始化
     */
    public synchronized void createApp() {
        // The reply is parsed as a LoginBean, but only its code and reason are used.
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = ServerApi.getInstance().requestAppInit();
                    LogWriter.getInstance().debug("create app callback :" + result);
                    if (TextUtils.isEmpty(result)) {
                        LogWriter.getInstance().error("create app callback is empty");
                        IntentUtils.sendBroadcast("ACTION_CREATE_APP_FAIL", "KEY_CREATE_APP",
                                AppUtil.getAppContext().getString(R.string.error_request_empty));
                    } else {
                        LoginBean loginBean = JSON.parseObject(result, LoginBean.class);
                        // Either code 0 or code 130010 marks the app as created. is_first_create
                        // is set to 1 before the success broadcast, and a failure leaves it
                        // unchanged.
                        if (loginBean.getCode() == 0 || loginBean.getCode() == 130010) {
                            Preferences.setInt("is_first_create", 1);
                            IntentUtils.sendBroadcast("ACTION_CREATE_APP_SUCCESS");
                        } else {
                            String reason = loginBean.onReason();
                            IntentUtils.sendBroadcast("ACTION_CREATE_APP_FAIL", "KEY_CREATE_APP", reason);
                            LogWriter.getInstance().error("create app error reason:" + reason);
                        }
                    }
                } catch (Throwable e) {
                    IntentUtils.sendBroadcast("ACTION_CREATE_APP_FAIL", "KEY_CREATE_APP",
                            ExceptionUtil.getErrorMessage(e));
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 修改用户密码
     */
    public synchronized void alterPassword(final String originalPwd, final String newPwd) {
        // The password change is reported as ACTION_ALTER_PWD_SUCCESS, or as ACTION_ALTER_PWD_FAIL
        // with a message under KEY_ALTER_PWD.
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                // The stored credentials are read on the worker and fall back to empty strings
                // when no login has stored them.
                String account = Preferences.getString("phonenum", "");
                String pwd = Preferences.getString("pwd", "");
                try {
                    String result;
                    // The isUseOldInterface resource chooses the endpoint. The old one is not
                    // given originalPwd and relies on the stored pwd, while the new one receives
                    // both the stored pwd and originalPwd.
                    if (AppUtil.getAppContext().getResources().getBoolean(R.bool.isUseOldInterface)) {
                        result = ServerApi.getInstance().alterSessionPassword(account, pwd, newPwd);
                    } else {
                        result = ServerApi.getInstance().alterAccountPassword(account, pwd, originalPwd, newPwd);
                    }
                    LogWriter.getInstance().debug("alter account pwd callback :" + result);
                    if (TextUtils.isEmpty(result)) {
                        LogWriter.getInstance().error("alter account pwd callback is empty");
                        IntentUtils.sendBroadcast("ACTION_ALTER_PWD_FAIL", "KEY_ALTER_PWD",
                                AppUtil.getAppContext().getString(R.string.error_request_empty));
                    } else {
                        CommonBean commonBean = JSON.parseObject(result, CommonBean.class);
                        if (commonBean.getCode() == 0) {
                            IntentUtils.sendBroadcast("ACTION_ALTER_PWD_SUCCESS");
                        } else {
                            String reason = commonBean.onReason();
                            IntentUtils.sendBroadcast("ACTION_ALTER_PWD_FAIL", "KEY_ALTER_PWD", reason);
                            LogWriter.getInstance().error("alter account pwd error reason:" + reason);
                        }
                    }
                } catch (Throwable e) {
                    // Unlike most methods here, any exception is reported with the generic
                    // network-error string, not the exception's message.
                    IntentUtils.sendBroadcast("ACTION_ALTER_PWD_FAIL", "KEY_ALTER_PWD",
                            AppUtil.getAppContext().getString(R.string.error_request_network));
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 登出指令
     */
    public synchronized void logout() {
        // The stored phonenum and pwd identify the session being closed, with empty strings when
        // none are stored.
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                String account = Preferences.getString("phonenum", "");
                String pwd = Preferences.getString("pwd", "");
                try {
                    String result;
                    if (AppUtil.getAppContext().getResources().getBoolean(R.bool.isUseOldInterface)) {
                        // The old interface is always sent a fixed third argument of 1.
                        result = ServerApi.getInstance().logoutSessionOld(account, pwd, 1);
                    } else {
                        result = ServerApi.getInstance().logoutSession(account, pwd);
                    }
                    LogWriter.getInstance().debug("logout app callback :" + result);
                    if (TextUtils.isEmpty(result)) {
                        IntentUtils.sendBroadcast("ACTION_LOGOUT_FAIL", "KEY_ACTION_LOGOUT",
                                AppUtil.getAppContext().getString(R.string.error_request_empty));
                    } else {
                        LoginBean loginBean = JSON.parseObject(result, LoginBean.class);
                        // On success, SIP info and corporate contacts are cleared only when their
                        // resource flags are on. Login state is then reset before the bean is
                        // broadcast and the call log is reloaded.
                        if (loginBean.getCode() == 0) {
                            if (AppUtil.getAppContext().getResources().getBoolean(R.bool.containPhone)) {
                                SipHelper.get().clearSipInfo();
                            }
                            if (AppUtil.getAppContext().getResources().getBoolean(R.bool.hasCorporateContact)) {
                                new CorporateContactDao().clearContacts();
                            }
                            clearLoginState();
                            IntentUtils.sendBroadcast("ACTION_LOGOUT_SUCCESS", "KEY_ACTION_LOGOUT",
                                    loginBean);
                            SipHelper.get().getCallLogAsync();
                        } else {
                            // A rejected logout still clears the local login state, so the app
                            // counts as logged out, but SIP info and corporate contacts are kept.
                            clearLoginState();
                            IntentUtils.sendBroadcast("ACTION_LOGOUT_FAIL", "KEY_ACTION_LOGOUT",
                                    loginBean.onReason());
                        }
                    }
                } catch (Throwable e) {
                    // An exception also clears the login state, so an empty reply is the only
                    // outcome that leaves the user logged in locally.
                    clearLoginState();
                    IntentUtils.sendBroadcast("ACTION_LOGOUT_FAIL", "KEY_ACTION_LOGOUT",
                            AppUtil.getAppContext().getString(R.string.error_request_network));
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 重定向APPNAME接口
     */
    public synchronized void redirectAccount(final String appName) {
        // The redirect lookup is reported as ACTION_REDIRECT_SUCCESS with the bean, or as
        // ACTION_REDIRECT_FAIL with a message, both under KEY_ACTION_REDIRECT.
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = ServerApi.getInstance().redirectApp(appName);
                    LogWriter.getInstance().debug("redirect callback :" + result);
                    if (TextUtils.isEmpty(result)) {
                        IntentUtils.sendBroadcast("ACTION_REDIRECT_FAIL", "KEY_ACTION_REDIRECT",
                                AppUtil.getAppContext().getString(R.string.error_request_empty));
                    } else {
                        RedirectBean redirectBean = JSON.parseObject(result, RedirectBean.class);
                        if (redirectBean.getCode() == 0) {
                            // On success, redirect_url and company_name are saved before the bean
                            // is broadcast, so listeners can read either source.
                            Preferences.setString("redirect_url", redirectBean.getUrl());
                            Preferences.setString("company_name", redirectBean.getCompany());
                            IntentUtils.sendBroadcast("ACTION_REDIRECT_SUCCESS", "KEY_ACTION_REDIRECT", redirectBean);
                        } else {
                            String temp = redirectBean.onReason();
                            // Code 404 is swapped for a localized message asking the user to check
                            // the number, and every other code passes onReason() through.
                            IntentUtils.sendBroadcast("ACTION_REDIRECT_FAIL", "KEY_ACTION_REDIRECT",
                                    redirectBean.getCode() == 404 ? AppUtil.getAppContext().getString(R.string.request_redirect_fail_check_number) : temp);
                        }
                    }
                } catch (Throwable e) {
                    IntentUtils.sendBroadcast("ACTION_REDIRECT_FAIL", "KEY_ACTION_REDIRECT",
                            ExceptionUtil.getErrorMessage(e));
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 授权登录模式
     */
    public synchronized void authenticate(final String phone, final String appName, final String type, final String identifier, final String token) {
        // All five arguments are passed straight to authApp. The outcome is reported as
        // ACTION_AUTH_SUCCESS or ACTION_AUTH_FAIL under KEY_ACTION_AUTH.
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = ServerApi.getInstance().authApp(phone, appName, type, identifier, token);
                    LogWriter.getInstance().debug("authentication callback :" + result);
                    if (TextUtils.isEmpty(result)) {
                        IntentUtils.sendBroadcast("ACTION_AUTH_FAIL", "KEY_ACTION_AUTH",
                                AppUtil.getAppContext().getString(R.string.error_request_empty));
                    } else {
                        CommonBean commonBean = JSON.parseObject(result, CommonBean.class);
                        if (commonBean.getCode() == 0) {
                            IntentUtils.sendBroadcast("ACTION_AUTH_SUCCESS", "KEY_ACTION_AUTH", commonBean);
                        } else {
                            // A rejected authorization drops the stored session, and its failure
                            // payload is the bean's toString() instead of onReason(). An exception
                            // or an empty reply leaves the session as it was.
                            clearLoginState();
                            IntentUtils.sendBroadcast("ACTION_AUTH_FAIL", "KEY_ACTION_AUTH", commonBean.toString());
                        }
                    }
                } catch (Throwable e) {
                    IntentUtils.sendBroadcast("ACTION_AUTH_FAIL", "KEY_ACTION_AUTH",
                            ExceptionUtil.getErrorMessage(e));
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 清空登录状态
     */
    private void clearLoginState() {
        // Called from logout and authenticate on worker threads, it resets every stored login key:
        // is_login becomes 0, the saved objects and phonenum and pwd become null, ccode becomes
        // "-1", and the two EXTRA_ACCESS_ strings become empty.
        Preferences.setInt("is_login", 0);
        Preferences.saveObjectTo("title_login_info", "key_login_info", null);
        Preferences.saveObjectTo("title_account_info", "key_account_info", null);
        Preferences.saveObjectTo("title_account_pack_info", "key_account_pack_info", null);
        Preferences.saveObjectTo("title_account_day_pack_info", "key_account_day_pack_info", null);
        Preferences.setString("phonenum", null);
        Preferences.setString("pwd", null);
        Preferences.setString("ccode", "-1");
        Preferences.saveObjectTo("TITLE_WX_INFO", "EXTRA_WX_INFO", null);
        Preferences.setString("EXTRA_ACCESS_OPENID", "");
        Preferences.setString("EXTRA_ACCESS_TOKEN", "");
    }
}
