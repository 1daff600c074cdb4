/*
 * Orders log files by the first character of their name, with unnamed files placed after named
 * ones. Only that first character is compared, so two names that share it count as equal whatever
 * follows.
 */
package net.zaltatro.uuwifi.adapter;

import android.text.TextUtils;

import java.util.Comparator;

import net.zaltatro.uuwifi.bean.DeviceLogFileBean;

public class LogFileComparator implements Comparator<DeviceLogFileBean.LogFile> {

    @Override
    public int compare(DeviceLogFileBean.LogFile o1, DeviceLogFileBean.LogFile o2) {
        return compareByName(o1, o2);
    }

    /**
     * 按名称首字符降序，名称为空的排在后面
     *
     * @return 大于、小于 0
     */
    public int compareByName(DeviceLogFileBean.LogFile foo, DeviceLogFileBean.LogFile bar) {
        if (TextUtils.isEmpty(foo.getName())) {
            return TextUtils.isEmpty(bar.getName()) ? 0 : 1;
        } else if (TextUtils.isEmpty(bar.getName())) {
            return -1;
        } else {
            // Example: "b.log" against "a.log" gives -1, so "b.log" comes first; "a1" against "a2"
            // gives 0.
            if (foo.getName().charAt(0) >= bar.getName().charAt(0)) { // 前面字符大于或等于后面
                if (foo.getName().charAt(0) > bar.getName().charAt(0)) { // 前面字符大于后面
                    return -1;
                }
                return 0;
            }
            return 1;
        }
    }
}
