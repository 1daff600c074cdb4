/*
 * Holds the owned-packages reply: a status code, a reason and a list of package entries. Each
 * entry can be written to and rebuilt from an Android Parcel. writeToParcel and the Parcel
 * constructor handle the eleven fields in the same order, and CREATOR is the hook Android uses to
 * reach that constructor.
 */
package net.zaltatro.uuwifi.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.List;

import net.zaltatro.uuwifi.AppUtils;

/**
 * Response bean for the packages the account owns. Code stays -1 until the response sets it.
 */
public class MyDataPackageBean {

    private int code = -1;
    /**
     * Starts as an empty string rather than null, so onReason returns a non-null string unless
     * setReason(null) was called.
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
     * Null until setPkgInfoList is called, and the getter returns this same list rather than a
     * copy.
     */
    private List<PkgInfoListBean> pkgInfoList;

    public List<PkgInfoListBean> getPkgInfoList() {
        return pkgInfoList;
    }

    public void setPkgInfoList(List<PkgInfoListBean> pkgInfoList) {
        this.pkgInfoList = pkgInfoList;
    }

    /**
     * A message mapped from the code takes precedence. The raw reason is returned only when no
     * message is found for that code.
     */
    public String onReason() {
        String msg = AppUtils.getErrorMessage(code);
        // TextUtils.isEmpty counts both null and "" as empty, so either result falls back to the
        // stored reason.
        if (TextUtils.isEmpty(msg)) {
            return reason;
        } else {
            return msg;
        }
    }

    /**
     * One owned package. Type 1 is a day rent (rest in days), type 2 a data package (rest in MB).
     * Parcelable so packages can be passed in Intents.
     */
    public static class PkgInfoListBean implements Parcelable {

        private String vid;
        private int type;
        private String title;
        /**
         * Read as days or MB depending on type; the class itself converts nothing.
         */
        private long rest;
        private long totalUsage;
        private int price;
        private int expireDays;
        private String area;
        private int suiteState;
        /**
         * Both dates are stored as plain longs; nothing here reads them as timestamps or checks
         * that effectDate comes before invalidDate.
         */
        private long invalidDate;
        private long effectDate;

        public String getVid() {
            return vid;
        }

        public void setVid(String vid) {
            this.vid = vid;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public long getRest() {
            return rest;
        }

        public void setRest(long rest) {
            this.rest = rest;
        }

        public long getTotalUsage() {
            return totalUsage;
        }

        public void setTotalUsage(long totalUsage) {
            this.totalUsage = totalUsage;
        }

        public int getPrice() {
            return price;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        public int getExpireDays() {
            return expireDays;
        }

        public void setExpireDays(int expireDays) {
            this.expireDays = expireDays;
        }

        public String getArea() {
            return area;
        }

        public void setArea(String area) {
            this.area = area;
        }

        public int getSuiteState() {
            return suiteState;
        }

        public void setSuiteState(int suiteState) {
            this.suiteState = suiteState;
        }

        public long getInvalidDate() {
            return invalidDate;
        }

        public void setInvalidDate(long invalidDate) {
            this.invalidDate = invalidDate;
        }

        public long getEffectDate() {
            return effectDate;
        }

        public void setEffectDate(long effectDate) {
            this.effectDate = effectDate;
        }

        @Override
        public int describeContents() {
            // Returning 0 declares that none of the written fields are file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order must match the read order in the Parcel constructor, field for
            // field: String, int, String, two longs, two ints, String, int, two longs. A new field
            // has to go in at the same place in both.
            dest.writeString(this.vid);
            dest.writeInt(this.type);
            dest.writeString(this.title);
            dest.writeLong(this.rest);
            dest.writeLong(this.totalUsage);
            dest.writeInt(this.price);
            dest.writeInt(this.expireDays);
            dest.writeString(this.area);
            dest.writeInt(this.suiteState);
            dest.writeLong(this.invalidDate);
            dest.writeLong(this.effectDate);
        }

        /**
         * Builds an entry outside a Parcel; strings stay null and the numbers stay 0 until their
         * setters are called.
         */
        public PkgInfoListBean() {
        }

        /**
         * Parcel stores no field names, so a read that is out of order or mistyped does not fail.
         * It shifts values into the wrong fields.
         */
        protected PkgInfoListBean(Parcel in) {
            this.vid = in.readString();
            this.type = in.readInt();
            this.title = in.readString();
            this.rest = in.readLong();
            this.totalUsage = in.readLong();
            this.price = in.readInt();
            this.expireDays = in.readInt();
            this.area = in.readString();
            this.suiteState = in.readInt();
            this.invalidDate = in.readLong();
            this.effectDate = in.readLong();
        }

        /**
         * Android looks up this static field by its name, CREATOR, to unparcel entries, including
         * whole lists read from an Intent.
         */
        public static final Parcelable.Creator<PkgInfoListBean> CREATOR = new Parcelable.Creator<PkgInfoListBean>() {
            @Override
            public PkgInfoListBean createFromParcel(Parcel source) {
                return new PkgInfoListBean(source);
            }

            @Override
            public PkgInfoListBean[] newArray(int size) {
                // Returns an array of nulls of the given size, which the framework then fills.
                return new PkgInfoListBean[size];
            }
        };
    }
}
