/*
 * Converts between dp, sp and pixels using the display metrics of the app resources, and reports
 * the screen size. getDisplayMetrics and the width and height getters cache their first reading in
 * static fields. The conversion methods read fresh metrics on every call.
 */
package net.zaltatro.app.util;

import android.util.DisplayMetrics;

public class DisplayUtil
{
    private static DisplayMetrics displayMetrics = null;
    private static float density = -1;
    private static int widthPixels = -1;
    private static int heightPixels = -1;

    /**
     * 获取手机分辨率
     */
    public static DisplayMetrics getDisplayMetrics()
    {
        // After the first call, the same metrics object is returned without asking the resources
        // again.
        if (displayMetrics == null)
            displayMetrics = AppUtil.getAppContext().getResources().getDisplayMetrics();
        return displayMetrics;
    }

    /**
     * 根据手机的像素密度 dp单位 转成px(像素)
     */
    public static int dpToPx(float dp) {
        float scale = AppUtil.getAppContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel. Example: 10
        // dp at density 2.75 is 27.5, plus 0.5 is 28.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * 将sp转换为px
     */
    public static int spToPx(float spValue) {
        float fontScale = AppUtil.getAppContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * 将px转换为sp
     */
    public static int pxToSp(float pxValue) {
        float fontScale = AppUtil.getAppContext().getResources().getDisplayMetrics().scaledDensity;
        // This is the inverse of spToPx with the same rounding. Example: 42 px at scaledDensity 3
        // gives 14.
        return (int) (pxValue / fontScale + 0.5f);
    }

    public static int getScreenWidth()
    {
        // Once a positive width is stored, it is returned unchanged even if the display metrics
        // later change; getScreenHeight behaves the same way.
        if(widthPixels <= 0)
            widthPixels = AppUtil.getAppContext().getResources().getDisplayMetrics().widthPixels;
        return widthPixels;
    }
    public static int getScreenHeight()
    {
        if(heightPixels <= 0)
            heightPixels = AppUtil.getAppContext().getResources().getDisplayMetrics().heightPixels;
        return heightPixels;
    }
}
