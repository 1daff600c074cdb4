/*
 * Checks and renews a WeChat access token and loads the user's profile, reporting each step as a
 * broadcast. Each method runs its ServerApi call inside a ThreadPoolUtil task and judges the
 * parsed bean by its errcode. checkAccessToken goes on to getWxInfo when the token is valid, or to
 * refreshAccessToken when a refresh token is stored in Preferences. refreshAccessToken goes on to
 * getWxInfo with the renewed token. getWxInfo caches the profile and sets the shared is_login flag
 * to 2, the same key that ShopClient sets to 1 after a shop login.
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
import net.zaltatro.uuwifi.ApiConstants;
import net.zaltatro.uuwifi.ServerApi;
import net.zaltatro.uuwifi.bean.WXCheckTokenBean;
import net.zaltatro.uuwifi.bean.WXInfoBean;
import net.zaltatro.uuwifi.bean.WXRefreshTokenBean;

public class WxAuthClient {


    /**
     * <p>用refresh_token + app appId刷新access_token
     * @param refreshToken 获取token时的刷新
     */
    public synchronized void refreshAccessToken(final String refreshToken) {

        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                try {

                    // The app id is read from ApiConstants when the task runs and is sent together
                    // with the refresh token.
                    String appId = ApiConstants.WeChatConfig.wechatAppId;
                    String json = ServerApi.getInstance().refreshWxAccessToken(appId, refreshToken);

                    // Only the reply length is logged here, not its body, and a null reply logs 0.
                    LogWriter.getInstance().debug("refreshAccessToken callback -> length "
                            + (json == null ? 0 : json.length()));

                    if (TextUtils.isEmpty(json)) {
                        IntentUtils.sendBroadcast("ACTION_REFRESH_ACCESS_TOKEN_FAIL", "KEY_REFRESH_ACCESS_TOKEN",
                                AppUtil.getAppContext().getString(R.string.error_request_empty));
                    } else {
                        WXRefreshTokenBean bean = JSON.parseObject(json, WXRefreshTokenBean.class);

                        if (bean.getErrcode() == 0) {//token刷新成功
                            // getWxInfo only submits another task, so this success broadcast can
                            // go out before the profile request has finished. The profile result
                            // arrives separately as an ACTION_WX_INFO_* broadcast.
                            getWxInfo(bean.getAccess_token(), bean.getOpenid());

                            IntentUtils.sendBroadcast("ACTION_REFRESH_ACCESS_TOKEN_SUCCESS", "KEY_REFRESH_ACCESS_TOKEN",
                                    bean);
                        } else {
                            IntentUtils.sendBroadcast("ACTION_REFRESH_ACCESS_TOKEN_FAIL", "KEY_REFRESH_ACCESS_TOKEN",
                                    bean.onReason());
                        }
                    }

                } catch (Throwable e) {
                    IntentUtils.sendBroadcast("ACTION_REFRESH_ACCESS_TOKEN_FAIL", "KEY_REFRESH_ACCESS_TOKEN",
                            ExceptionUtil.getErrorMessage(e));
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * <p>
     * 检查access_token是否有效
     * @param accessToken 微信用户的accessToken
     * @param openId      微信用户OpenId
     */

    public synchronized void checkAccessToken(final String accessToken, final String openId) {

        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String json = ServerApi.getInstance().checkWxAccessToken(accessToken, openId);

                    LogWriter.getInstance().debug("checkAccessToken callback -> " + json);

                    if (TextUtils.isEmpty(json)) {
                        IntentUtils.sendBroadcast("ACTION_CHECK_ACCESS_TOKEN_FAIL", "KEY_CHECK_ACCESS_TOKEN",
                                AppUtil.getAppContext().getString(R.string.error_request_empty));
                    } else {
                        WXCheckTokenBean bean = JSON.parseObject(json, WXCheckTokenBean.class);

                        if (bean.getErrcode() == 0) {//token是有效的
                            // When the token is valid, the profile load is started and the check
                            // success is broadcast without waiting for it.
                            getWxInfo(accessToken, openId);

                            IntentUtils.sendBroadcast("ACTION_CHECK_ACCESS_TOKEN_SUCCESS", "KEY_CHECK_ACCESS_TOKEN",
                                    bean);
                        } else {
                            //先查看token是否可以刷新
                            String refreshToken = Preferences.getString("EXTRA_REFRESH_ACCESS_TOKEN", "");
                            // When the token is invalid but a refresh token is stored, no CHECK
                            // fail broadcast is sent. The outcome arrives instead through the
                            // REFRESH actions and, if renewal works, the WX_INFO ones. The caller
                            // sees ACTION_CHECK_ACCESS_TOKEN_FAIL only when the stored refresh
                            // token is missing or empty.
                            if (!TextUtils.isEmpty(refreshToken)) {
                                // Calling this synchronized method from the pool thread takes this
                                // client's lock while the next task is submitted.
                                refreshAccessToken(refreshToken);
                            } else {
                                IntentUtils.sendBroadcast("ACTION_CHECK_ACCESS_TOKEN_FAIL", "KEY_CHECK_ACCESS_TOKEN",
                                        bean.onReason());
                            }

                        }
                    }

                } catch (Throwable e) {
                    IntentUtils.sendBroadcast("ACTION_CHECK_ACCESS_TOKEN_FAIL", "KEY_CHECK_ACCESS_TOKEN",
                            ExceptionUtil.getErrorMessage(e));
                    e.printStackTrace();
                }

            }
        });

    }


    /**
     * <p>获取微信用户信息(头像...)
     * @param accessToken 微信用户的accessToken
     * @param openId      微信用户OpenId
     */
    public synchronized void getWxInfo(final String accessToken, final String openId) {

        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String json = ServerApi.getInstance().getWxUserInfo(accessToken, openId);

                    LogWriter.getInstance().debug("getWxInfo callback -> " + json);

                    if (TextUtils.isEmpty(json)) {
                        IntentUtils.sendBroadcast("ACTION_WX_INFO_FAIL", "KEY_WX_INFO",
                                AppUtil.getAppContext().getString(R.string.error_request_empty));
                    } else {
                        WXInfoBean bean = JSON.parseObject(json, WXInfoBean.class);

                        // The profile bean is cached and is_login is set before the success
                        // broadcast is sent, so both are already written when the broadcast goes
                        // out.
                        if (bean.getErrcode() == 0) {
                            Preferences.saveObjectTo("TITLE_WX_INFO", "EXTRA_WX_INFO", bean);
                            net.zaltatro.app.util.Preferences.setInt("is_login", 2);
                            IntentUtils.sendBroadcast("ACTION_WX_INFO_SUCCESS", "KEY_WX_INFO", bean);
                        } else {
                            String reason = bean.onReason();
                            IntentUtils.sendBroadcast("ACTION_WX_INFO_FAIL", "KEY_WX_INFO",
                                    reason);
                        }
                    }

                } catch (Throwable e) {
                    IntentUtils.sendBroadcast("ACTION_WX_INFO_FAIL", "KEY_WX_INFO",
                            ExceptionUtil.getErrorMessage(e));
                    e.printStackTrace();
                }

            }
        });

    }

}
