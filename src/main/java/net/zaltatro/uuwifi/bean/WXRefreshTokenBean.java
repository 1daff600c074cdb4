package net.zaltatro.uuwifi.bean;

import java.io.Serializable;

/**
 * WeChat reply to an access-token refresh. Serializable so it can be sent in a broadcast. A
 * WeChat reply carries errcode only on failure, so errcode stays 0 on success.
 */
public class WXRefreshTokenBean implements Serializable {

    private int errcode;
    private String errmsg;
    private String access_token;
    private String openid;

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    /**
     * The error message WeChat sent with errcode.
     */
    public String onReason() {
        return errmsg;
    }
}
