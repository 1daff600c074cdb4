package net.zaltatro.uuwifi.bean;

import java.util.List;

/**
 * Response bean for a corporate contact sync: the contacts version and the changed contacts.
 * Code stays -1 until the response sets it.
 */
public class SynccontactsBean {

    private int code = -1;
    private String reason = "";

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    private String cver;
    private List<CorporateContactBean> contacts;

    public String getCver() {
        return cver;
    }

    public void setCver(String cver) {
        this.cver = cver;
    }

    public List<CorporateContactBean> getContacts() {
        return contacts;
    }

    public void setContacts(List<CorporateContactBean> contacts) {
        this.contacts = contacts;
    }
}
