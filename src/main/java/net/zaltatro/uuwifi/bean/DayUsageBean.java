/*
 * Holds a usage response: a result code, a server reason, a total count and a list of per-day
 * UsageBean records. onReason shows the locally mapped error message for the code when one exists
 * and the server text otherwise. UsageBean implements Parcelable so single records can be passed
 * between Android components. It writes and reads its six fields in one fixed order.
 */
package net.zaltatro.uuwifi.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.List;

import net.zaltatro.uuwifi.AppUtils;

public class DayUsageBean {


    /**
     * Stays at -1 when no code is set, and that value is what onReason passes to the error lookup.
     */
    private int code = -1;
    private String reason = "";

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getTotalNumber() {
        return totalNumber;
    }

    public void setTotalNumber(int totalNumber) {
        this.totalNumber = totalNumber;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    private int totalNumber;

    private List<UsageBean> usageList;

    public List<UsageBean> getUsageList() {
        return usageList;
    }

    public void setUsageList(List<UsageBean> usageList) {
        this.usageList = usageList;
    }

    /**
     * Prefers the mapped message for the code; an empty mapping falls back to reason.
     */
    public String onReason() {
        String msg = AppUtils.getErrorMessage(code);
        if (TextUtils.isEmpty(msg)) {
            return reason;
        } else {
            return msg;
        }
    }

    public static class UsageBean implements Parcelable {
        private long date;
        private String uuwifiId;
        private int dataTT;
        private int dataTc;

        private int callTT;
        private int callTC;

        public long getDate() {
            return date;
        }

        public void setDate(long date) {
            this.date = date;
        }

        public String getUuwifiId() {
            return uuwifiId;
        }

        public void setUuwifiId(String uuwifiId) {
            this.uuwifiId = uuwifiId;
        }

        public int getDataTT() {
            return dataTT;
        }

        public void setDataTT(int dataTT) {
            this.dataTT = dataTT;
        }

        public int getDataTc() {
            return dataTc;
        }

        public void setDataTc(int dataTc) {
            this.dataTc = dataTc;
        }

        public int getCallTT() {
            return callTT;
        }

        public void setCallTT(int callTT) {
            this.callTT = callTT;
        }

        public int getCallTC() {
            return callTC;
        }

        public void setCallTC(int callTC) {
            this.callTC = callTC;
        }

        @Override
        public int describeContents() {
            // 0 declares no special contents such as file descriptors in the parcel.
            return 0;
        }

        /**
         * The field order here must match the Parcel constructor exactly, because a Parcel stores
         * values by position. A new field must be added at the same position in both places.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(this.date);
            dest.writeString(this.uuwifiId);
            dest.writeInt(this.dataTT);
            dest.writeInt(this.dataTc);
            dest.writeInt(this.callTT);
            dest.writeInt(this.callTC);
        }

        public UsageBean() {
        }

        /**
         * Reads the fields back in write order: date, id, then the four counters.
         */
        protected UsageBean(Parcel in) {
            this.date = in.readLong();
            this.uuwifiId = in.readString();
            this.dataTT = in.readInt();
            this.dataTc = in.readInt();
            this.callTT = in.readInt();
            this.callTC = in.readInt();
        }

        /**
         * Lets the platform rebuild UsageBean instances and typed arrays from a Parcel.
         */
        public static final Parcelable.Creator<UsageBean> CREATOR = new Parcelable.Creator<UsageBean>() {
            @Override
            public UsageBean createFromParcel(Parcel source) {
                return new UsageBean(source);
            }

            @Override
            public UsageBean[] newArray(int size) {
                return new UsageBean[size];
            }
        };
    }
}
