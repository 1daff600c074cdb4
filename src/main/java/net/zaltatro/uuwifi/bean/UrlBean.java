/*
 * Carries a version-check reply: status code, the server's reason, a version string, a download
 * address and a list of UrlVersionBean entries. onReason turns the code into a message for
 * display. Serializing a bean also serializes that list and its elements.
 */
package net.zaltatro.uuwifi.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

import net.zaltatro.uuwifi.AppUtils;

/**
 * Response bean for a version check. Serializable so it can be stored in the preferences and
 * passed in Intents. Code stays -1 until the response sets it.
 */
public class UrlBean implements Serializable {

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

    private String ver;
    private String downloadURL;
    private List<UrlVersionBean> versionInfos;

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public String getDownloadURL() {
        return downloadURL;
    }

    public void setDownloadURL(String downloadURL) {
        this.downloadURL = downloadURL;
    }

    public List<UrlVersionBean> getVersionInfos() {
        return versionInfos;
    }

    public void setVersionInfos(List<UrlVersionBean> versionInfos) {
        this.versionInfos = versionInfos;
    }

    /**
     * The message AppUtils maps to code wins; a null or empty one falls back to the server's
     * reason, "" until setReason runs.
     */
    public String onReason() {
        String msg = AppUtils.getErrorMessage(code);
        if (TextUtils.isEmpty(msg)) {
            return reason;
        } else {
            return msg;
        }
    }
}
