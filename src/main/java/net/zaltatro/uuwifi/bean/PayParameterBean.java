/*
 * Carries one order's parameters to the payment screen: seven strings for the item, type and
 * dates, an amount, and three flags for the pay methods offered. writeToParcel and the Parcel
 * constructor move the same eleven values in the same order, and CREATOR lets Android rebuild the
 * bean on the receiving side.
 */
package net.zaltatro.uuwifi.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The order handed to the payment screen: what is bought, the amount in yuan and the pay methods
 * offered. Parcelable so it can be passed in Intents.
 */
public class PayParameterBean implements Parcelable {

    private String vid;
    private String pkgId;
    private String ordertype;
    private String payType;
    private String dataDay;
    private String dsDate;
    private String deDate;
    /**
     * Held as a float, so a decimal amount such as 9.9 is stored as the nearest float value, not
     * exactly.
     */
    private float amount;
    /**
     * The three flags are independent; more than one method, or none, can be offered at once.
     */
    private boolean blSupportAct;
    private boolean blSupportAl;
    private boolean blSupportWx;

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getPkgId() {
        return pkgId;
    }

    public void setPkgId(String pkgId) {
        this.pkgId = pkgId;
    }

    public String getOrdertype() {
        return ordertype;
    }

    public void setOrdertype(String ordertype) {
        this.ordertype = ordertype;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getDataDay() {
        return dataDay;
    }

    public void setDataDay(String dataDay) {
        this.dataDay = dataDay;
    }

    public String getDsDate() {
        return dsDate;
    }

    public void setDsDate(String dsDate) {
        this.dsDate = dsDate;
    }

    public String getDeDate() {
        return deDate;
    }

    public void setDeDate(String deDate) {
        this.deDate = deDate;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public boolean isBlSupportAct() {
        return blSupportAct;
    }

    public void setBlSupportAct(boolean blSupportAct) {
        this.blSupportAct = blSupportAct;
    }

    public boolean isBlSupportAl() {
        return blSupportAl;
    }

    public void setBlSupportAl(boolean blSupportAl) {
        this.blSupportAl = blSupportAl;
    }

    public boolean isBlSupportWx() {
        return blSupportWx;
    }

    public void setBlSupportWx(boolean blSupportWx) {
        this.blSupportWx = blSupportWx;
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that none of the written fields are file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the constructor's read order exactly: seven strings, one
        // float, then three bytes. A new field has to go in at the same place in both.
        dest.writeString(this.vid);
        dest.writeString(this.pkgId);
        dest.writeString(this.ordertype);
        dest.writeString(this.payType);
        dest.writeString(this.dataDay);
        dest.writeString(this.dsDate);
        dest.writeString(this.deDate);
        dest.writeFloat(this.amount);
        // Each boolean is written as one byte, 1 for true and 0 for false.
        dest.writeByte(this.blSupportAct ? (byte) 1 : (byte) 0);
        dest.writeByte(this.blSupportAl ? (byte) 1 : (byte) 0);
        dest.writeByte(this.blSupportWx ? (byte) 1 : (byte) 0);
    }

    /**
     * Builds the bean directly; strings stay null, amount 0 and every flag false until their
     * setters are called.
     */
    public PayParameterBean() {
    }

    protected PayParameterBean(Parcel in) {
        this.vid = in.readString();
        this.pkgId = in.readString();
        this.ordertype = in.readString();
        this.payType = in.readString();
        this.dataDay = in.readString();
        this.dsDate = in.readString();
        this.deDate = in.readString();
        this.amount = in.readFloat();
        // Any nonzero byte reads back as true, so the 1 and 0 written by writeToParcel come back
        // as the same booleans.
        this.blSupportAct = in.readByte() != 0;
        this.blSupportAl = in.readByte() != 0;
        this.blSupportWx = in.readByte() != 0;
    }

    /**
     * Android looks up this static field by its name, CREATOR, to rebuild the bean from a Parcel,
     * for example one carried in an Intent.
     */
    public static final Parcelable.Creator<PayParameterBean> CREATOR = new Parcelable.Creator<PayParameterBean>() {
        @Override
        public PayParameterBean createFromParcel(Parcel source) {
            return new PayParameterBean(source);
        }

        @Override
        public PayParameterBean[] newArray(int size) {
            // Returns an array of nulls of the given size, which the framework then fills.
            return new PayParameterBean[size];
        }
    };
}
