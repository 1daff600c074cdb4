/*
 * Holds the old log-in reply: a status code, a reason text, two SIP account groups with the same
 * five parts, and two web page strings. The accessors copy values in and out as they are, and
 * onReason is the only way the stored reason is read back.
 */
package net.zaltatro.uuwifi.bean;

import android.text.TextUtils;

import net.zaltatro.uuwifi.AppUtils;

/**
 * Response bean for a log-in through the old interface, with two SIP accounts and the web page
 * addresses. Code stays -1 until the response sets it.
 */
public class LoginOldBean {

    private int code = -1;
    /**
     * Starts as an empty string rather than null, so onReason can only return null here after an
     * explicit setReason(null).
     */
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
     * The sip1_ and sip2_ fields form two parallel sets (uid, pwd, domain, ip, port). Only the
     * prefix links each field to its account.
     */
    private String sip1_uid;
    private String sip1_pwd;
    private String sip1_domain;
    private String sip1_ip;
    /**
     * The ports are ints while the other SIP fields are strings, so a reply that leaves a port out
     * reads as 0.
     */
    private int sip1_port;
    private String sip2_uid;
    private String sip2_pwd;
    private String sip2_domain;
    private String sip2_ip;
    private int sip2_port;
    /**
     * The two web page values are stored as given; the class does not check or join them.
     */
    private String h5weburl;
    private String h5domain;

    public String getSip1_uid() {
        return sip1_uid;
    }

    public void setSip1_uid(String sip1_uid) {
        this.sip1_uid = sip1_uid;
    }

    public String getSip1_pwd() {
        return sip1_pwd;
    }

    public void setSip1_pwd(String sip1_pwd) {
        this.sip1_pwd = sip1_pwd;
    }

    public String getSip1_domain() {
        return sip1_domain;
    }

    public void setSip1_domain(String sip1_domain) {
        this.sip1_domain = sip1_domain;
    }

    public String getSip1_ip() {
        return sip1_ip;
    }

    public void setSip1_ip(String sip1_ip) {
        this.sip1_ip = sip1_ip;
    }

    public int getSip1_port() {
        return sip1_port;
    }

    public void setSip1_port(int sip1_port) {
        this.sip1_port = sip1_port;
    }

    public String getSip2_uid() {
        return sip2_uid;
    }

    public void setSip2_uid(String sip2_uid) {
        this.sip2_uid = sip2_uid;
    }

    public String getSip2_pwd() {
        return sip2_pwd;
    }

    public void setSip2_pwd(String sip2_pwd) {
        this.sip2_pwd = sip2_pwd;
    }

    public String getSip2_domain() {
        return sip2_domain;
    }

    public void setSip2_domain(String sip2_domain) {
        this.sip2_domain = sip2_domain;
    }

    public String getSip2_ip() {
        return sip2_ip;
    }

    public void setSip2_ip(String sip2_ip) {
        this.sip2_ip = sip2_ip;
    }

    public int getSip2_port() {
        return sip2_port;
    }

    public void setSip2_port(int sip2_port) {
        this.sip2_port = sip2_port;
    }

    public String getH5weburl() {
        return h5weburl;
    }

    public void setH5weburl(String h5weburl) {
        this.h5weburl = h5weburl;
    }

    public String getH5domain() {
        return h5domain;
    }

    public void setH5domain(String h5domain) {
        this.h5domain = h5domain;
    }

    /**
     * A message mapped from the code takes precedence. The raw reason is returned only when no
     * message is found for that code.
     */
    public String onReason() {
        // getErrorMessage is asked first with the raw code, including the -1 left when no code was
        // ever set.
        String msg = AppUtils.getErrorMessage(code);
        // TextUtils.isEmpty counts both null and "" as empty, so either result falls back to the
        // stored reason.
        if (TextUtils.isEmpty(msg)) {
            return reason;
        } else {
            return msg;
        }
    }
}
