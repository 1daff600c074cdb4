/*
 * Queries the device and its usage with the same pattern as AccountApi: each call runs on a
 * ThreadPoolUtil worker, asks ServerApi, parses the JSON reply with fastjson and broadcasts a
 * SUCCESS or FAIL action. connectDevice uses the IP from NetworkUtils, queryDeviceInfo uses the
 * caller's credentials, and queryDayUsage uses the phonenum and pwd that the login paths saved in
 * Preferences. The two info queries put several parts of one reply into a map and broadcast it as
 * a single message.
 */
package net.zaltatro.uuwifi.account;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

import net.zaltatro.app.log.LogWriter;
import net.zaltatro.app.util.AppUtil;
import net.zaltatro.app.util.ExceptionUtil;
import net.zaltatro.app.util.IntentUtils;
import net.zaltatro.app.util.NetworkUtils;
import net.zaltatro.app.util.Preferences;
import net.zaltatro.app.util.ThreadPoolUtil;
import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.ServerApi;
import net.zaltatro.uuwifi.bean.DayUsageBean;
import net.zaltatro.uuwifi.bean.DeviceFlowInfoBean;
import net.zaltatro.uuwifi.bean.DeviceInfoBean;

public class DeviceUsageApi {


    /**
     * 连接查询网络
     */
    public synchronized void connectDevice() {
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                // The IP is read on the worker thread and passed as is to connectDeviceUdp.
                String deviceIp = NetworkUtils.getDeviceIp();
                try {
                    String result = ServerApi.getInstance().connectDeviceUdp(deviceIp);
                    LogWriter.getInstance().debug("connect device callback: " + result);
                    if (TextUtils.isEmpty(result)) {
                        IntentUtils.sendBroadcast("ACTION_CONNECT_DEVICE_FAIL", "KEY_ACTION_CONNECT_DEVICE",
                                AppUtil.getAppContext().getString(R.string.error_request_empty));
                    } else {
                        DeviceInfoBean deviceInfoBean = JSON.parseObject(result, DeviceInfoBean.class);
                        // Both 200 and 0 count as success, and only the bean's data part is
                        // broadcast.
                        if (deviceInfoBean.getCode() == 200 || deviceInfoBean.getCode() == 0) {
                            IntentUtils.sendBroadcast("ACTION_CONNECT_DEVICE_SUCCESS", "KEY_ACTION_CONNECT_DEVICE",
                                    deviceInfoBean.getData());
                        } else {
                            IntentUtils.sendBroadcast("ACTION_CONNECT_DEVICE_FAIL", "KEY_ACTION_CONNECT_DEVICE",
                                    deviceInfoBean.onReason());
                        }
                    }
                } catch (Exception e) {
                    IntentUtils.sendBroadcast("ACTION_CONNECT_DEVICE_FAIL", "KEY_ACTION_CONNECT_DEVICE",
                            AppUtil.getAppContext().getString(R.string.error_request_network));
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 查询设备信息与当前包月使用
     */
    public synchronized void queryDeviceInfo(final String account, final String pwd, final String types) {
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = ServerApi.getInstance().queryDeviceInfo(account, pwd, types);
                    LogWriter.getInstance().debug("device info callback: " + result);
                    if (TextUtils.isEmpty(result)) {
                        IntentUtils.sendBroadcast("ACTION_DEVICE_INFO_FAIL", "KEY_ACTION_DEVICE_INFO",
                                AppUtil.getAppContext().getString(R.string.error_request_empty));
                    } else {
                        // Codes 0 and 200 are both accepted, as in connectDevice.
                        DeviceFlowInfoBean deviceFlowInfoBean = JSON.parseObject(result, DeviceFlowInfoBean.class);
                        if (deviceFlowInfoBean.getCode() == 0 || deviceFlowInfoBean.getCode() == 200) {
                            // The four parts of the reply go out in one map broadcast under fixed
                            // keys, so receivers must look up each KEY_ACTION_DEVICE_INFO_ entry.
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("KEY_ACTION_DEVICE_INFO_USEAGE", deviceFlowInfoBean.getUsageInfo());
                            map.put("KEY_ACTION_DEVICE_INFO_DEV", deviceFlowInfoBean.getDevInfos());
                            // If getPkgInfos() returns null, this call throws a
                            // NullPointerException, which the catch below reports as a failure.
                            map.put("KEY_ACTION_DEVICE_INFO_PKG", deviceFlowInfoBean.getPkgInfos().getD());
                            map.put("KEY_ACTION_DEVICE_INFO_RENT", deviceFlowInfoBean.getRentList());
                            IntentUtils.sendBroadcast("ACTION_DEVICE_INFO_SUCCESS", map);
                        } else {
                            IntentUtils.sendBroadcast("ACTION_DEVICE_INFO_FAIL", "KEY_ACTION_DEVICE_INFO",
                                    deviceFlowInfoBean.onReason());
                        }
                    }
                } catch (Throwable e) {
                    IntentUtils.sendBroadcast("ACTION_DEVICE_INFO_FAIL", "KEY_ACTION_DEVICE_INFO",
                            ExceptionUtil.getErrorMessage(e));
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 查询每日使用量
     */
    public void queryDayUsage(final String vid, final String vpwd, final long startDate, final int downloadGears) {
        // Unlike the other two methods it is not synchronized, but that lock only ever covered
        // queuing the task.
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                // The account credentials come from Preferences, with empty-string defaults when
                // no login stored them, while vid and vpwd come from the caller.
                String phonenum = Preferences.getString("phonenum", "");
                String pwd = Preferences.getString("pwd", "");
                try {
                    String result = ServerApi.getInstance().queryDayUsage(phonenum, pwd, vid, vpwd, startDate, downloadGears);
                    LogWriter.getInstance().debug("day usage: " + result);
                    if (TextUtils.isEmpty(result)) {
                        IntentUtils.sendBroadcast("ACTION_DAY_USAGE_FAIL", "KEY_DAY_USAGE",
                                AppUtil.getAppContext().getString(R.string.error_request_empty));
                    } else {
                        DayUsageBean dayUsageBean = JSON.parseObject(result, DayUsageBean.class);
                        // Only code 0 succeeds here. The list and the total travel together in one
                        // map under KEY_DAY_USAGE and KEY_DAY_USAGE_SUM.
                        if (dayUsageBean.getCode() == 0) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("KEY_DAY_USAGE", dayUsageBean.getUsageList());
                            map.put("KEY_DAY_USAGE_SUM", dayUsageBean.getTotalNumber());
                            IntentUtils.sendBroadcast("ACTION_DAY_USAGE_SUCCESS", map);
                        } else {
                            IntentUtils.sendBroadcast("ACTION_DAY_USAGE_FAIL", "KEY_DAY_USAGE",
                                    dayUsageBean.onReason());
                        }
                    }
                } catch (Throwable e) {
                    IntentUtils.sendBroadcast("ACTION_DAY_USAGE_FAIL", "KEY_DAY_USAGE",
                            ExceptionUtil.getErrorMessage(e));
                    e.printStackTrace();
                }
            }
        });
    }

}
