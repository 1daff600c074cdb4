/*
 * Holds one log-in reply: the result code and reason, the account's SIP server settings and user
 * type, plus a phone number and password. onReason picks the text to show for the code.
 */
package net.zaltatro.uuwifi.bean;

import android.text.TextUtils;

import java.io.Serializable;

import net.zaltatro.uuwifi.AppUtils;

/**
 * Response bean for a log-in with the SIP account and the user type. Serializable so it can be
 * stored in the preferences. Code stays -1 until the response sets it.
 */
public class LoginBean implements Serializable {

    private int code = -1;
    private String reason = "";

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    /**
     * null until setSipInfo is called.
     */
    private SipInfoBean sipInfo;
    private String userType;
    private String phonenumber;
    private String password;

    public SipInfoBean getSipInfo() {
        return sipInfo;
    }

    public void setSipInfo(SipInfoBean sipInfo) {
        this.sipInfo = sipInfo;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void setPhonenumber(String phonenumber) {
        this.phonenumber = phonenumber;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Uses AppUtils.getErrorMessage(code) when it gives text. TextUtils.isEmpty treats null and ""
     * alike, and in either case the server's reason is returned, which is its initial "" if never
     * set.
     */
    public String onReason() {
        String msg = AppUtils.getErrorMessage(code);
        if (TextUtils.isEmpty(msg)) {
            return reason;
        } else {
            return msg;
        }
    }

    /**
     * SIP server settings of the account.
     */
    public static class SipInfoBean implements Serializable {

        /**
         * Port and expiry are kept as Strings, as received. The class is Serializable because
         * serializing LoginBean also writes this object through sipInfo.
         */
        private String sipdomain;
        private String sipip;
        private String sipport;
        private String sipexpire;

        public String getSipdomain() {
            return sipdomain;
        }

        public void setSipdomain(String sipdomain) {
            this.sipdomain = sipdomain;
        }

        public String getSipip() {
            return sipip;
        }

        public void setSipip(String sipip) {
            this.sipip = sipip;
        }

        public String getSipport() {
            return sipport;
        }

        public void setSipport(String sipport) {
            this.sipport = sipport;
        }

        public String getSipexpire() {
            return sipexpire;
        }

        public void setSipexpire(String sipexpire) {
            this.sipexpire = sipexpire;
        }
    }
}
