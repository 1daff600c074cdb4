/*
 * Holds a redirect reply's status code, the server's reason text, the address and the company.
 * onReason turns the code into a message. The Parcel constructor reads the fields in the order
 * writeToParcel writes them, and CREATOR rebuilds beans through it.
 */
package net.zaltatro.uuwifi.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import net.zaltatro.uuwifi.AppUtils;

/**
 * Response bean for a company redirect, with the server address and the company name. Parcelable
 * so it can be passed in Intents. Code stays -1 until the response sets it.
 */
public class RedirectBean implements Parcelable {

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

    private String url;
    private String company;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    /**
     * The message AppUtils maps to code wins; only when it is null or empty is the server's reason
     * returned, which is "" if setReason never ran.
     */
    public String onReason() {
        String msg = AppUtils.getErrorMessage(code);
        if (TextUtils.isEmpty(msg)) {
            return reason;
        } else {
            return msg;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the protected constructor's reads (int code, then reason, url,
        // company); reordering one side shifts every value read back.
        dest.writeInt(this.code);
        dest.writeString(this.reason);
        dest.writeString(this.url);
        dest.writeString(this.company);
    }

    /**
     * Declaring the Parcel constructor removes the implicit no-argument one, so it is written out
     * for plain construction with setters.
     */
    public RedirectBean() {
    }

    protected RedirectBean(Parcel in) {
        this.code = in.readInt();
        this.reason = in.readString();
        this.url = in.readString();
        this.company = in.readString();
    }

    /**
     * Android looks up this static field by name to rebuild beans from a Parcel.
     */
    public static final Parcelable.Creator<RedirectBean> CREATOR = new Parcelable.Creator<RedirectBean>() {
        @Override
        public RedirectBean createFromParcel(Parcel source) {
            return new RedirectBean(source);
        }

        @Override
        public RedirectBean[] newArray(int size) {
            return new RedirectBean[size];
        }
    };
}
