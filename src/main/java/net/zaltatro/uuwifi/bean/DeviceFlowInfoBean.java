/*
 * Holds a parsed reply about a device's data usage and turns the reply's code into the text to
 * show through onReason. The reply carries a result code and a raw reason, usage totals and a
 * device list. It also carries packages grouped under the key D and a list of rent entries. Each
 * nested Parcelable writes its fields in one order in writeToParcel and reads them back in the
 * same order in its Parcel constructor, which its CREATOR calls. PkgInfosBean itself is not
 * Parcelable, so only its DBean items can travel in a Parcel.
 */
package net.zaltatro.uuwifi.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.List;

import net.zaltatro.uuwifi.AppUtils;

/**
 * Response bean for a device's usage, devices and packages. Code stays -1 until the response sets
 * it.
 */
public class DeviceFlowInfoBean {

    private int code = -1;
    /**
     * Empty rather than null by default, so onReason returns "" when no mapped message or reason
     * exists, unless setReason was given null.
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
     * Each part stays null when the reply omits it; the lists are not replaced by empty ones, so
     * readers check every part for null.
     */
    private UsageInfoBean usageInfo;
    private List<DevInfosBean> devInfos;
    private PkgInfosBean pkgInfos;
    private List<RentListBean> rentList;

    public UsageInfoBean getUsageInfo() {
        return usageInfo;
    }

    public void setUsageInfo(UsageInfoBean usageInfo) {
        this.usageInfo = usageInfo;
    }

    public List<DevInfosBean> getDevInfos() {
        return devInfos;
    }

    public void setDevInfos(List<DevInfosBean> devInfos) {
        this.devInfos = devInfos;
    }

    public PkgInfosBean getPkgInfos() {
        return pkgInfos;
    }

    public void setPkgInfos(PkgInfosBean pkgInfos) {
        this.pkgInfos = pkgInfos;
    }

    public List<RentListBean> getRentList() {
        return rentList;
    }

    public void setRentList(List<RentListBean> rentList) {
        this.rentList = rentList;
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
     * Usage totals as display values with their units. Parcelable so it can be passed in Intents.
     */
    public static class UsageInfoBean implements Parcelable {

        /**
         * Totals and units arrive as strings, so any arithmetic on them needs parsing first, and a
         * null stays null.
         */
        private String showDataTT;
        private String unitTT;
        private String showDataMT;
        private String unitMT;

        public String getShowDataTT() {
            return showDataTT;
        }

        public void setShowDataTT(String showDataTT) {
            this.showDataTT = showDataTT;
        }

        public String getUnitTT() {
            return unitTT;
        }

        public void setUnitTT(String unitTT) {
            this.unitTT = unitTT;
        }

        public String getShowDataMT() {
            return showDataMT;
        }

        public void setShowDataMT(String showDataMT) {
            this.showDataMT = showDataMT;
        }

        public String getUnitMT() {
            return unitMT;
        }

        public void setUnitMT(String unitMT) {
            this.unitMT = unitMT;
        }

        @Override
        public int describeContents() {
            // Zero says the Parcel holds no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Parcel layout of four strings. The Parcel constructor must read them in this same
            // sequence, or values and units end up in each other's fields.
            dest.writeString(this.showDataTT);
            dest.writeString(this.unitTT);
            dest.writeString(this.showDataMT);
            dest.writeString(this.unitMT);
        }

        public UsageInfoBean() {
        }

        protected UsageInfoBean(Parcel in) {
            // Same order as writeToParcel; change both together.
            this.showDataTT = in.readString();
            this.unitTT = in.readString();
            this.showDataMT = in.readString();
            this.unitMT = in.readString();
        }

        /**
         * The Parcelable machinery looks this up by the exact name CREATOR, so it must stay
         * public, static and final.
         */
        public static final Parcelable.Creator<UsageInfoBean> CREATOR = new Parcelable.Creator<UsageInfoBean>() {
            @Override
            public UsageInfoBean createFromParcel(Parcel source) {
                return new UsageInfoBean(source);
            }

            @Override
            public UsageInfoBean[] newArray(int size) {
                return new UsageInfoBean[size];
            }
        };
    }

    /**
     * A device of the reply. Parcelable so the list can be passed in Intents.
     */
    public static class DevInfosBean implements Parcelable {

        private String vid;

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
            // The whole parcel for a device is this one string, read back by the Parcel
            // constructor.
            dest.writeString(this.vid);
        }

        public DevInfosBean() {
        }

        protected DevInfosBean(Parcel in) {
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

    /**
     * Holds the data packages under the key D.
     */
    public static class PkgInfosBean {

        /**
         * Null when the reply has no packages.
         */
        private List<DBean> D;

        public List<DBean> getD() {
            return D;
        }

        public void setD(List<DBean> D) {
            this.D = D;
        }

        /**
         * One data package; rest is in KB, price in thousandths of a yuan, dates in milliseconds.
         * Parcelable so the list can be passed in Intents.
         */
        public static class DBean implements Parcelable {

            private String title;
            /**
             * Kilobytes in a long: 1048576 KB is 1024 MB, which is 1 GB.
             */
            private long rest;
            /**
             * Thousandths of a yuan: 30000 is 30 yuan.
             */
            private int price;
            /**
             * Millisecond values need a long: an int stops at 2147483647 ms, which is under 25
             * days.
             */
            private long invalidDate;
            private int expireDays;
            private String area;
            private String vid;
            private long effectDate;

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

            public int getPrice() {
                return price;
            }

            public void setPrice(int price) {
                this.price = price;
            }

            public long getInvalidDate() {
                return invalidDate;
            }

            public void setInvalidDate(long invalidDate) {
                this.invalidDate = invalidDate;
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

            public String getVid() {
                return vid;
            }

            public void setVid(String vid) {
                this.vid = vid;
            }

            public long getEffectDate() {
                return effectDate;
            }

            public void setEffectDate(long effectDate) {
                this.effectDate = effectDate;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // Parcel layout: String, long, int, long, int, String, String, long. The Parcel
                // constructor must read the same types in this order; reading an int where a long
                // was written shifts every later field.
                dest.writeString(this.title);
                dest.writeLong(this.rest);
                dest.writeInt(this.price);
                dest.writeLong(this.invalidDate);
                dest.writeInt(this.expireDays);
                dest.writeString(this.area);
                dest.writeString(this.vid);
                dest.writeLong(this.effectDate);
            }

            public DBean() {
            }

            protected DBean(Parcel in) {
                // Mirrors writeToParcel type for type; a field added there goes here at the same
                // position.
                this.title = in.readString();
                this.rest = in.readLong();
                this.price = in.readInt();
                this.invalidDate = in.readLong();
                this.expireDays = in.readInt();
                this.area = in.readString();
                this.vid = in.readString();
                this.effectDate = in.readLong();
            }

            /**
             * Must keep the exact public static name CREATOR for the Parcelable machinery.
             */
            public static final Parcelable.Creator<DBean> CREATOR = new Parcelable.Creator<DBean>() {
                @Override
                public DBean createFromParcel(Parcel source) {
                    return new DBean(source);
                }

                @Override
                public DBean[] newArray(int size) {
                    return new DBean[size];
                }
            };
        }
    }

    /**
     * One day rent; todayUsage is in KB, price in thousandths of a yuan, dates in milliseconds.
     * Parcelable so the list can be passed in Intents.
     */
    public static class RentListBean implements Parcelable {

        private String remarks;
        /**
         * Thousandths of a yuan: 2000 is 2 yuan.
         */
        private int price;
        private long startDate;
        private long endDate;
        /**
         * Kilobytes in a long: 512000 KB is 500 MB.
         */
        private long todayUsage;
        private String areaCodes;
        private long crtTm;

        public String getRemarks() {
            return remarks;
        }

        public void setRemarks(String remarks) {
            this.remarks = remarks;
        }

        public int getPrice() {
            return price;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        public long getStartDate() {
            return startDate;
        }

        public void setStartDate(long startDate) {
            this.startDate = startDate;
        }

        public long getEndDate() {
            return endDate;
        }

        public void setEndDate(long endDate) {
            this.endDate = endDate;
        }

        public long getTodayUsage() {
            return todayUsage;
        }

        public void setTodayUsage(long todayUsage) {
            this.todayUsage = todayUsage;
        }

        public String getAreaCodes() {
            return areaCodes;
        }

        public void setAreaCodes(String areaCodes) {
            this.areaCodes = areaCodes;
        }

        public long getCrtTm() {
            return crtTm;
        }

        public void setCrtTm(long crtTm) {
            this.crtTm = crtTm;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Parcel layout: String, int, long, long, long, String, long. The Parcel constructor
            // must read these types in this exact order.
            dest.writeString(this.remarks);
            dest.writeInt(this.price);
            dest.writeLong(this.startDate);
            dest.writeLong(this.endDate);
            dest.writeLong(this.todayUsage);
            dest.writeString(this.areaCodes);
            dest.writeLong(this.crtTm);
        }

        public RentListBean() {
        }

        protected RentListBean(Parcel in) {
            // Mirrors writeToParcel; change both together.
            this.remarks = in.readString();
            this.price = in.readInt();
            this.startDate = in.readLong();
            this.endDate = in.readLong();
            this.todayUsage = in.readLong();
            this.areaCodes = in.readString();
            this.crtTm = in.readLong();
        }

        /**
         * The Parcelable machinery finds this object only by the exact name CREATOR.
         */
        public static final Parcelable.Creator<RentListBean> CREATOR = new Parcelable.Creator<RentListBean>() {
            @Override
            public RentListBean createFromParcel(Parcel source) {
                return new RentListBean(source);
            }

            @Override
            public RentListBean[] newArray(int size) {
                // Returns an array of nulls that the caller fills.
                return new RentListBean[size];
            }
        };
    }
}
