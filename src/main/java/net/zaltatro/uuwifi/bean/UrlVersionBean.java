/*
 * Holds the six strings that describe one downloadable module version, through plain getters and
 * setters with no checks, so each field stays null until its setter runs.
 */
package net.zaltatro.uuwifi.bean;

import java.io.Serializable;

/**
 * One firmware version of a device module. Serializable because it travels inside UrlBean.
 */
public class UrlVersionBean implements Serializable {

    private String ver;
    private String verDesc;
    private String downloadURL;
    private String fileName;
    private String moduleType;
    /**
     * Stored exactly as received; nothing in this class checks its format or compares it with a
     * file.
     */
    private String md5;

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public String getVerDesc() {
        return verDesc;
    }

    public void setVerDesc(String verDesc) {
        this.verDesc = verDesc;
    }

    public String getDownloadURL() {
        return downloadURL;
    }

    public void setDownloadURL(String downloadURL) {
        this.downloadURL = downloadURL;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getModuleType() {
        return moduleType;
    }

    public void setModuleType(String moduleType) {
        this.moduleType = moduleType;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    /**
     * Kept explicit so an empty instance can still be built and then filled field by field through
     * the setters.
     */
    public UrlVersionBean() {
    }
}
