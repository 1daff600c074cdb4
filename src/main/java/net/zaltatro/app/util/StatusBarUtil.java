package net.zaltatro.app.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar and window look of an activity. The status bar colour can only be set from API 21;
 * below that the colour setters fall back to the system's translucent status bar (API 19-20) and do
 * nothing further. Every method ignores a null activity, so a fragment may pass getActivity()
 * while detached.
 */
public class StatusBarUtil {

    /**
     * Alpha of the black status bar that setTranslucent lays over the content.
     */
    private static final int TRANSLUCENT_ALPHA = 112;

    /**
     * 设置状态栏颜色
     *
     * @param color an ARGB colour, e.g. getResources().getColor(R.color.colorTitleColor)
     */
    public static void setStatusBarColor(Activity activity, int color) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The colour is drawn only while the window draws the system bar backgrounds itself and
            // the status bar is not translucent.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    /**
     * 设置状态栏全透明，内容延伸到状态栏下方
     */
    public static void setTransparent(Activity activity) {
        layOutUnderStatusBar(activity, Color.TRANSPARENT);
    }

    /**
     * 设置状态栏半透明，内容延伸到状态栏下方
     */
    public static void setTranslucent(Activity activity) {
        layOutUnderStatusBar(activity, Color.argb(TRANSLUCENT_ALPHA, 0, 0, 0));
    }

    /**
     * Lets the content reach the top of the screen under a status bar of the given colour. API
     * 19-20 can't colour the bar and get the system's translucent one instead.
     */
    private static void layOutUnderStatusBar(Activity activity, int color) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(color);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 隐藏状态栏（全屏）
     * Call it before setContentView so the first layout already has the full height.
     */
    public static void hideStatusBar(Activity activity) {
        if (activity == null) {
            return;
        }
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * 获取状态栏高度
     *
     * @return the platform's status_bar_height in pixels, or 0 where it is not defined
     */
    public static int getStatusBarHeight(Context context) {
        if (context == null) {
            return 0;
        }
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * 设置窗口透明度
     *
     * @param alpha 0 (invisible) to 1 (opaque); pass 1 to restore the window
     */
    public static void setWindowAlpha(Activity activity, float alpha) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = alpha;
        window.setAttributes(params);
    }

    /**
     * 设置窗口背后的变暗程度
     * The amount only shows on windows that have FLAG_DIM_BEHIND (dialogs do); on a plain activity
     * window it is stored and has no visible effect.
     *
     * @param dimAmount 0 (no dim) to 1 (black)
     */
    public static void setDimAmount(Activity activity, float dimAmount) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = dimAmount;
        window.setAttributes(params);
    }
}
