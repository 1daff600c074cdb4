/*
 * Picks the newest record from lists inside DeviceFlowInfoBean by a linear scan over a numeric
 * field. Both methods return null for a null or empty list.
 */
package net.zaltatro.uuwifi.util;

import java.util.List;

import net.zaltatro.uuwifi.bean.DeviceFlowInfoBean;

//CHECKSTYLE:OFF
public class FlowInfoUtils {
    /**
     * Returns the element with the largest getEffectDate; ties keep the earliest, because only a
     * strictly greater value replaces the current pick. For dates [5, 9, 9] the result is the
     * element at index 1.
     */
    public static DeviceFlowInfoBean.PkgInfosBean.DBean findLatestPackage(List<DeviceFlowInfoBean.PkgInfosBean.DBean> dBeans) {
        DeviceFlowInfoBean.PkgInfosBean.DBean latest = null;
        if (dBeans != null && dBeans.size() >= 1) {
            latest = dBeans.get(0);
            for (int i = 0; i < dBeans.size(); i++) {
                if (dBeans.get(i).getEffectDate() > latest.getEffectDate()) {
                    latest = dBeans.get(i);
                }
            }
        }
        return latest;
    }

    /**
     * Same scan keyed on getCrtTm; a null element in the list throws NullPointerException when its
     * field is read.
     */
    public static DeviceFlowInfoBean.RentListBean findLatestRental(List<DeviceFlowInfoBean.RentListBean> dBeans) {
        DeviceFlowInfoBean.RentListBean latest = null;
        if (dBeans != null && dBeans.size() >= 1) {
            latest = dBeans.get(0);
            for (int i = 0; i < dBeans.size(); i++) {
                if (dBeans.get(i).getCrtTm() > latest.getCrtTm()) {
                    latest = dBeans.get(i);
                }
            }
        }
        return latest;
    }
}
