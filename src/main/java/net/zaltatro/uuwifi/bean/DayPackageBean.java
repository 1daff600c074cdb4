/*
 * Holds a package response that carries a result code, a server reason and a list of rentable
 * packages, each described by a RentInfosBean. onReason prefers a locally mapped error message for
 * the code over the server text. Each package builds its display strings from its fields: a place
 * name and flag resource from the dotted areaid, and a per-day price label from the integer price.
 */
package net.zaltatro.uuwifi.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

import net.zaltatro.app.bean.CountryBean;
import net.zaltatro.app.lookup.CountryManager;
import net.zaltatro.app.lookup.DatabaseLookup;
import net.zaltatro.app.util.AppUtil;
import net.zaltatro.app.util.StringUtil;
import net.zaltatro.app.util.SystemInfo;
import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.AppUtils;

public class DayPackageBean {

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

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    private List<RentInfosBean> rentInfos;

    public List<RentInfosBean> getRentInfos() {
        return rentInfos;
    }

    public void setRentInfos(List<RentInfosBean> rentInfos) {
        this.rentInfos = rentInfos;
    }

    /**
     * Returns AppUtils.getErrorMessage(code) when it is non-empty, otherwise the raw reason, which
     * defaults to the empty string.
     */
    public String onReason() {
        String msg = AppUtils.getErrorMessage(code);
        if (TextUtils.isEmpty(msg)) {
            return reason;
        } else {
            return msg;
        }
    }

    public static class RentInfosBean implements Serializable {

        private String pkgDesc;

        private int rentid;
        private String areaid;
        private String country;
        private String countryCode;
        private int limit;
        private int price;
        private String rateMode;
        private String remark;

        /**
         * areaid must be non-null; it is lower-cased and split on dots. With more than three
         * segments, the last segment is treated as a city. That city is shown as-is when the
         * system locale string equals English, otherwise it is replaced by its Chinese name from
         * DatabaseLookup. With three or fewer segments, the last one is looked up as a country
         * abbreviation, so for a.b.c the name comes from c.
         */
        public String getShowLocation() {
            String location;
            String[] array = areaid.toLowerCase().split("\\.");
            if (array.length > 3) {
                if (SystemInfo.getLocaleInfo().equals(Locale.ENGLISH.toString())) {
                    location = array[array.length - 1];
                } else {
                    location = DatabaseLookup.getInstance().getCityChineseName(array[array.length - 1]);
                }
            } else {
                location = CountryManager.getInstance().getCountryNameByAbbreviation(array[array.length - 1]);
            }
            return location;
        }

        /**
         * Looks up the last areaid segment as a country abbreviation to find its resource id. A
         * result of -1 means no country matched, so callers must check it before using it as a
         * resource.
         */
        public int getShowDrawableId() {
            String[] array = areaid.toLowerCase().split("\\.");
            CountryBean countryBean = CountryManager.getInstance().findCountryByAbbreviation(array[array.length - 1]);
            if (null != countryBean) {
                return countryBean.getResId();
            }
            return -1;
        }

        /**
         * price is an integer divided by 1000 for display. At 1000 or more the division is integer
         * and drops any remainder, so 2500 shows 2. Below 1000 the value keeps two decimals, so
         * 500 shows 0.50. Both branches append the per-day yuan unit.
         */
        public String getShowPrice() {
            String price;
            if (this.price >= 1000) {
                price = "￥" + (this.price / 1000) + AppUtil.getAppContext().getString(R.string.unit_yuan_one_day);
            } else {
                price = "￥" + StringUtil.formatDecimal("0.00", (this.price / 1000.0)) + AppUtil.getAppContext().getString(R.string.unit_yuan_one_day);
            }
            return price;
        }

        public String getPkgDesc() {
            return pkgDesc;
        }

        public void setPkgDesc(String pkgDesc) {
            this.pkgDesc = pkgDesc;
        }

        public int getRentid() {
            return rentid;
        }

        public void setRentid(int rentid) {
            this.rentid = rentid;
        }

        public String getAreaid() {
            return areaid;
        }

        public void setAreaid(String areaid) {
            this.areaid = areaid;
        }

        public String getCountry() {
            return country;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public String getCountryCode() {
            return countryCode;
        }

        public void setCountryCode(String countryCode) {
            this.countryCode = countryCode;
        }

        public int getLimit() {
            return limit;
        }

        public void setLimit(int limit) {
            this.limit = limit;
        }

        public int getPrice() {
            return price;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        public String getRateMode() {
            return rateMode;
        }

        public void setRateMode(String rateMode) {
            this.rateMode = rateMode;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }
    }
}
