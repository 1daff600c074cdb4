package net.zaltatro.app.util;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

/**
 * Toast工具类
 *
 */
public class ToastUtil {

    private static Toast toast;
    /**
     * The no-argument Handler binds to the looper of the thread that initialises this class.
     */
    private static Handler handler = new Handler();

    private static Runnable hideRunnable = new Runnable() {
        public void run() {
            toast.cancel();
        }
    };

    /**
     * One Toast is reused, so later calls only replace its text. The application context and duration
     * of the first call stay in effect. Each call cancels the pending hide and schedules a new one, so a
     * burst of calls keeps the toast visible until 5 s after the last call.
     */
    public static void showToast(Context context, String text, int duration) {
        handler.removeCallbacks(hideRunnable);
        if (toast != null) {
            toast.setText(text);
        } else {
            toast = Toast.makeText(context.getApplicationContext(), text, duration);
        }
        handler.postDelayed(hideRunnable, 5000);
        toast.show();
    }

    public static void showShortResource(final int textId) {
        showToast(AppUtil.getAppContext(), AppUtil.getAppContext().getString(textId), Toast.LENGTH_SHORT);
    }

    public static void showShortText(final String text) {
        showToast(AppUtil.getAppContext(), text, Toast.LENGTH_SHORT);
    }

    public static void showShortTextWithContext(final Context context, final String text) {
        showToast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showResourceToast(final Context context, final int textId, final int duration) {
        // The text resource is resolved through the application context, not the one passed in.
        showToast(context, AppUtil.getAppContext().getString(textId), duration);
    }

    public static void showTextToast(String text, int duration) {
        showToast(AppUtil.getAppContext(), text, duration);
    }

}
