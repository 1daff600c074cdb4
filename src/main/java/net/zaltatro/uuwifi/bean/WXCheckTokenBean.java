package net.zaltatro.uuwifi.bean;

import java.io.Serializable;

/**
 * WeChat reply to an access-token check; errcode 0 means the token is valid. Serializable so it
 * can be sent in a broadcast.
 */
public class WXCheckTokenBean implements Serializable {

    private int errcode;
    private String errmsg;

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    /**
     * The error message WeChat sent with errcode.
     */
    public String onReason() {
        return errmsg;
    }
}
