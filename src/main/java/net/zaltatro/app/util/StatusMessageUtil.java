/*
 * Maps status codes to readable text. ActivityInfo screen-orientation constants map to their own
 * constant names. Alipay result strings and WeChat pay error codes map to string resources read
 * through the app context. Each method is a single switch with a fallback for codes it does not
 * know.
 */
package net.zaltatro.app.util;

import android.content.pm.ActivityInfo;

import net.zaltatro.nuorui.R;

/**
 * 此类存放一系列的状态代码对应的状态信息提示
 */

@SuppressWarnings("WeakerAccess")
public class StatusMessageUtil {

    /**
     * 切屏切回调status字段对应的含义
     */
    public static String getOrientationName(int status) {
        String statusName;
        switch (status) {
            default:
                // Placing default first does not change matching; it runs only when no case fits.
                // The raw value is appended, so a value matching no constant, say 99, gives
                // "UNKNOWN RIL REG STATE: 99".
                statusName = "UNKNOWN RIL REG STATE: " + status;
                break;
            // Each case returns the exact name of the ActivityInfo field it matches, so the output
            // can be searched against those constants.
            case ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED:
                statusName = "SCREEN_ORIENTATION_UNSPECIFIED";
                break;
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                statusName = "SCREEN_ORIENTATION_LANDSCAPE";
                break;
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                statusName = "SCREEN_ORIENTATION_PORTRAIT";
                break;
            case ActivityInfo.SCREEN_ORIENTATION_USER:
                statusName = "SCREEN_ORIENTATION_USER";
                break;
            case ActivityInfo.SCREEN_ORIENTATION_BEHIND:
                statusName = "SCREEN_ORIENTATION_BEHIND";
                break;
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR:
                statusName = "SCREEN_ORIENTATION_SENSOR";
                break;
            case ActivityInfo.SCREEN_ORIENTATION_NOSENSOR:
                statusName = "SCREEN_ORIENTATION_NOSENSOR";
                break;
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
                statusName = "SCREEN_ORIENTATION_SENSOR_LANDSCAPE";
                break;
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
                statusName = "SCREEN_ORIENTATION_SENSOR_PORTRAIT";
                break;
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                statusName = "SCREEN_ORIENTATION_REVERSE_LANDSCAPE";
                break;
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                statusName = "SCREEN_ORIENTATION_REVERSE_PORTRAIT";
                break;
            case ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR:
                statusName = "SCREEN_ORIENTATION_FULL_SENSOR";
                break;
            case ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE:
                statusName = "SCREEN_ORIENTATION_USER_LANDSCAPE";
                break;
            case ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT:
                statusName = "SCREEN_ORIENTATION_USER_PORTRAIT";
                break;
            case ActivityInfo.SCREEN_ORIENTATION_FULL_USER:
                statusName = "SCREEN_ORIENTATION_FULL_USER";
                break;
            case ActivityInfo.SCREEN_ORIENTATION_LOCKED:
                statusName = "SCREEN_ORIENTATION_LOCKED";
                break;
        }
        return statusName;
    }


    /**
     * 获取AliPay的返回码对应的信息.
     */
    public static String getAlipayResultMessage(String resultStatus) {
        String resultString;
        // Switching on a String throws NullPointerException for null. Codes must match exactly, so
        // " 9000" with a space falls to default.
        switch (resultStatus) {
            case "9000":
                resultString = AppUtil.getAppContext().getString(R.string.base_pay_ali_success);
                break;
            case "8000":
                resultString = AppUtil.getAppContext().getString(R.string.base_pay_ali_handling);
                break;
            case "4000":
                resultString = AppUtil.getAppContext().getString(R.string.base_pay_ali_fail);
                break;
            case "5000":
                resultString = AppUtil.getAppContext().getString(R.string.base_pay_ali_request_repeat);
                break;
            case "6001":
                resultString = AppUtil.getAppContext().getString(R.string.base_pay_ali_user_cancel);
                break;
            case "6002":
                resultString = AppUtil.getAppContext().getString(R.string.base_pay_ali_network_error);
                break;
            case "6004":
                resultString = AppUtil.getAppContext().getString(R.string.base_pay_ali_network_unknow);
                break;
            default:
                // Every unlisted code, including "", gets the same other-reason message that
                // getWxPayResultMessage uses for its unknown codes.
                resultString = AppUtil.getAppContext().getString(R.string.base_pay_fail_other_reason);
                break;
        }
        return resultString;
    }

    /**
     * 获取微信支付错误码对应的信息
     */
    public static String getWxPayResultMessage(int errcode){
        String result;
        // Only 0, -1 and -2 have their own messages; any other code gets the shared other-reason
        // text.
        switch (errcode){
            case 0:
                result = AppUtil.getAppContext().getString(R.string.base_pay_wx_success);
                break;
            case -2:
                result = AppUtil.getAppContext().getString(R.string.base_pay_wx_user_cancel);
                break;
            case -1:
                result = AppUtil.getAppContext().getString(R.string.base_pay_wx_fail);
                break;
            default:
                result = AppUtil.getAppContext().getString(R.string.base_pay_fail_other_reason);
                break;
        }
        return result;
    }
}
