/*
 * Holds a parsed data-package catalogue reply: a result code, a raw reason and a list of DpBean
 * packages, with onReason choosing the text to show. DpBean moves through a Parcel field by field.
 * Its Parcel constructor reads back in the order that writeToParcel wrote.
 */
package net.zaltatro.uuwifi.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.List;

import net.zaltatro.uuwifi.AppUtils;

/**
 * Response bean for the data package catalogue. Code stays -1 until the response sets it.
 */
public class DataPackageBean {

    private int code = -1;
    /**
     * Empty rather than null by default, so onReason returns "" when nothing better is available,
     * unless setReason was given null.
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
     * Null when the reply omits the list; it is not replaced by an empty one.
     */
    private List<DpBean> dpList;

    public List<DpBean> getDpList() {
        return dpList;
    }

    public void setDpList(List<DpBean> dpList) {
        this.dpList = dpList;
    }

    /**
     * A message mapped from the code takes precedence. The raw reason is returned only when no
     * message is found for that code.
     */
    public String onReason() {
        String msg = AppUtils.getErrorMessage(code);
        // A null or empty mapped message both fall back to the raw reason.
        if (TextUtils.isEmpty(msg)) {
            return reason;
        } else {
            return msg;
        }
    }

    /**
     * One data package; price is in thousandths of a yuan. Parcelable so packages can be passed in
     * Intents.
     */
    public static class DpBean implements Parcelable {

        private String dataPkgId;
        private String dataPkgType;
        private String name;
        private String desc;
        /**
         * Thousandths of a yuan: 5000 is 5 yuan. Integer division by 1000 drops the fraction, so
         * 1500 / 1000 gives 1, not 1.5.
         */
        private int price;

        public String getDataPkgId() {
            return dataPkgId;
        }

        public void setDataPkgId(String dataPkgId) {
            this.dataPkgId = dataPkgId;
        }

        public String getDataPkgType() {
            return dataPkgType;
        }

        public void setDataPkgType(String dataPkgType) {
            this.dataPkgType = dataPkgType;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public int getPrice() {
            return price;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        @Override
        public int describeContents() {
            // Zero says the Parcel holds no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Parcel layout: four strings then an int. The Parcel constructor must read the same
            // types in the same order, or fields arrive shifted.
            dest.writeString(this.dataPkgId);
            dest.writeString(this.dataPkgType);
            dest.writeString(this.name);
            dest.writeString(this.desc);
            dest.writeInt(this.price);
        }

        public DpBean() {
        }

        protected DpBean(Parcel in) {
            // Mirrors writeToParcel exactly; change both together.
            this.dataPkgId = in.readString();
            this.dataPkgType = in.readString();
            this.name = in.readString();
            this.desc = in.readString();
            this.price = in.readInt();
        }

        /**
         * Must keep the exact public static name CREATOR for the Parcelable machinery to find it.
         */
        public static final Parcelable.Creator<DpBean> CREATOR = new Parcelable.Creator<DpBean>() {
            @Override
            public DpBean createFromParcel(Parcel source) {
                return new DpBean(source);
            }

            @Override
            public DpBean[] newArray(int size) {
                return new DpBean[size];
            }
        };
    }
}
