/*
 * Carries one account response: a result code with its reason, and four parts set independently
 * through setters, two of them typed with DeviceFlowInfoBean's nested classes. The outer class
 * implements neither Parcelable nor Serializable; only the two nested types can go into a Parcel,
 * each writing and reading its own fields in one fixed order. The reason has no getter and is read
 * only through onReason, which prefers the message AppUtils maps from the code.
 */
package net.zaltatro.uuwifi.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.List;

import net.zaltatro.uuwifi.AppUtils;

/**
 * Response bean for the account: balance and verification state, bound devices and packages.
 * Code stays -1 until the response sets it.
 */
public class UserAccountInfoBean {

    /**
     * Before setCode runs, onReason looks up the message for -1 and falls back to the empty reason
     * when none is mapped.
     */
    private int code = -1;
    private String reason = "";

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * Stored as given, so a null here makes onReason return null whenever the code has no mapped
     * message.
     */
    public void setReason(String reason) {
        this.reason = reason;
    }

    private ActInfoBean actInfo;
    private List<DevInfosBean> devInfos;
    /**
     * A single object, whereas rentList beside it is a list; each stays null until its setter
     * runs.
     */
    private DeviceFlowInfoBean.PkgInfosBean pkgInfos;
    private List<DeviceFlowInfoBean.RentListBean> rentList;

    public ActInfoBean getActInfo() {
        return actInfo;
    }

    public void setActInfo(ActInfoBean actInfo) {
        this.actInfo = actInfo;
    }

    public List<DevInfosBean> getDevInfos() {
        return devInfos;
    }

    public void setDevInfos(List<DevInfosBean> devInfos) {
        this.devInfos = devInfos;
    }

    public DeviceFlowInfoBean.PkgInfosBean getPkgInfos() {
        return pkgInfos;
    }

    public void setPkgInfos(DeviceFlowInfoBean.PkgInfosBean pkgInfos) {
        this.pkgInfos = pkgInfos;
    }

    public List<DeviceFlowInfoBean.RentListBean> getRentList() {
        return rentList;
    }

    public void setRentList(List<DeviceFlowInfoBean.RentListBean> rentList) {
        this.rentList = rentList;
    }

    /**
     * A message mapped from the code takes precedence. The raw reason is returned only when no
     * message is found for that code.
     */
    public String onReason() {
        String msg = AppUtils.getErrorMessage(code);
        // TextUtils.isEmpty treats null and an empty string alike, so either lookup result falls
        // through to the raw reason.
        if (TextUtils.isEmpty(msg)) {
            return reason;
        } else {
            return msg;
        }
    }

    /**
     * Balance text and real-name verification state of the account. Parcelable so it can be passed
     * in Intents.
     */
    public static class ActInfoBean implements Parcelable {

        private String showBalance;
        /**
         * An int, so unlike the two strings beside it, it reads 0 rather than null until set.
         */
        private int realauthState;
        private String realauthResult;

        public String getShowBalance() {
            return showBalance;
        }

        public void setShowBalance(String showBalance) {
            this.showBalance = showBalance;
        }

        public int getRealauthState() {
            return realauthState;
        }

        public void setRealauthState(int realauthState) {
            this.realauthState = realauthState;
        }

        public String getRealauthResult() {
            return realauthResult;
        }

        public void setRealauthResult(String realauthResult) {
            this.realauthResult = realauthResult;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order here (string, int, string) must match the Parcel constructor; changing one
            // side alone shifts every later field.
            dest.writeString(this.showBalance);
            dest.writeInt(this.realauthState);
            dest.writeString(this.realauthResult);
        }

        public ActInfoBean() {
        }

        protected ActInfoBean(Parcel in) {
            this.showBalance = in.readString();
            this.realauthState = in.readInt();
            this.realauthResult = in.readString();
        }

        /**
         * Android unmarshals a Parcelable through a public static field named CREATOR; both
         * methods here only build instances or arrays.
         */
        public static final Parcelable.Creator<ActInfoBean> CREATOR = new Parcelable.Creator<ActInfoBean>() {
            @Override
            public ActInfoBean createFromParcel(Parcel source) {
                return new ActInfoBean(source);
            }

            @Override
            public ActInfoBean[] newArray(int size) {
                return new ActInfoBean[size];
            }
        };
    }

    /**
     * A device bound to an account. Parcelable so the list can be passed in Intents.
     */
    public static class DevInfosBean implements Parcelable {

        private String uid;
        private String vid;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getVid() {
            return vid;
        }

        public void setVid(String vid) {
            this.vid = vid;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Both fields are strings, so swapping this order without the constructor's would
            // silently exchange uid and vid instead of failing.
            dest.writeString(this.uid);
            dest.writeString(this.vid);
        }

        public DevInfosBean() {
        }

        protected DevInfosBean(Parcel in) {
            this.uid = in.readString();
            this.vid = in.readString();
        }

        public static final Parcelable.Creator<DevInfosBean> CREATOR = new Parcelable.Creator<DevInfosBean>() {
            @Override
            public DevInfosBean createFromParcel(Parcel source) {
                return new DevInfosBean(source);
            }

            @Override
            public DevInfosBean[] newArray(int size) {
                return new DevInfosBean[size];
            }
        };
    }
}
