/*
 * Singleton wrapper around one AlertDialog built from the dialog_tip layout. It shows one- or
 * two-button prompts and reports button clicks to a DialogListener, together with the request code
 * given at show time. init must run with an Activity before any show method, because it inflates
 * the views, measures the screen and creates the dialog. The show methods do nothing while the
 * dialog is null, which is also the state after release. Each show dismisses a visible dialog,
 * restores view visibility, sets text, shows the dialog and then sets its width to 80% of the
 * screen width measured in init.
 */
package net.zaltatro.app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import net.zaltatro.nuorui.R;

public class TipDialog implements View.OnClickListener {

    public static final String TAG = TipDialog.class.getSimpleName();
    /**
     * One instance is shared by all callers, so a later init, show or setListener replaces what an
     * earlier caller set.
     */
    private static TipDialog instance = null;
    private AlertDialog dialog;

    private DialogListener listener;

    private DisplayMetrics metrics = null;

    private TextView messageView;
    private Button positiveButton;
    private Button negativeButton;
    private View dividerView;

    /**
     * The value -1 goes back to the listener when the caller supplied no code, as showConfirm
     * always does.
     */
    private int requestCode = -1;


    public static TipDialog getInstance() {
        // Locking on the class means concurrent first calls still create only one instance.
        synchronized (TipDialog.class) {
            if (instance == null)
                instance = new TipDialog();
        }
        return instance;
    }


    private TipDialog() {
    }


    /***
     * 提示框初始化
     */
    public void init(Activity context) {

        // 获取显示metrics
        metrics = new DisplayMetrics();
        // The width is read once here. Every later show sizes itself from this value, so it
        // reflects the screen as it was at init time.
        context.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // 提示框页面布局
        View dialogLayout = View.inflate(context, R.layout.dialog_tip, null);
        messageView = (TextView) dialogLayout.findViewById(R.id.tv_msg);
        positiveButton = (Button) dialogLayout.findViewById(R.id.btn_positive);
        negativeButton = (Button) dialogLayout.findViewById(R.id.btn_negative);
        dividerView = dialogLayout.findViewById(R.id.view_line2);

        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);

        // Because the dialog is cancelable, back or an outside tap closes it without reaching
        // onClick, and the listener is not told.
        dialog = new AlertDialog.Builder(context, 0)
                .setView(dialogLayout)
                .setCancelable(true).create();
    }


    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.btn_positive) {
            // Dismissing before the callback lets the listener open another prompt from inside it
            // without that prompt being closed right afterwards.
            dialog.dismiss();
            if (this.listener != null)
                this.listener.onPositiveClick(requestCode);
        } else if (vId == R.id.btn_negative) {
            dialog.dismiss();
            if (this.listener != null)
                this.listener.onNegativeClick(requestCode);
        }
    }

    public void setMessage(String message) {
        // Before init this call is ignored.
        if (dialog != null)
            messageView.setText(message);
    }

    /**
     * 显示提示框
     */
    public void showConfirm(String message, String positiveTitle) {
        if (dialog != null) {
            if (dialog.isShowing()) dialog.dismiss();
            // 设置基础控件默认状态
            resetViews();

            // 设置主按钮名称
            if (!TextUtils.isEmpty(positiveTitle))
                positiveButton.setText(positiveTitle);

            // A confirm prompt always reports -1, whatever code an earlier show used.
            requestCode = -1;
            messageView.setText(message);
            negativeButton.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
            dialog.show();
            // Example: with a 1080 px init width, the dialog becomes 864 px wide and its height
            // wraps the content.
            setWidthRatio(0.8f);
        }
    }


    /**
     * 显示提示框
     */
    public void showMessage(String message, int requestCode) {
        if (dialog != null) {
            if (dialog.isShowing()) dialog.dismiss();
            // 设置基础控件默认状态
            resetViews();
            this.requestCode = -1;
            this.requestCode = requestCode;
            messageView.setText(message);
            // Both buttons stay visible and keep whatever text an earlier show or the layout gave
            // them.
            dialog.show();
            setWidthRatio(0.8f);
        }
    }


    /**
     * 显示提示框，2个按钮
     */
    public void showTwoButtons(String message, int requestCode, String positiveTitle, String negativeTitle) {
        if (dialog != null) {
            if (dialog.isShowing()) dialog.dismiss();
            // 设置基础控件默认状态
            resetViews();

            this.requestCode = requestCode;

            // 设置主按钮名称
            positiveButton.setText(positiveTitle);
            // 设置次按钮名称
            negativeButton.setText(negativeTitle);

            messageView.setText(message);
            dialog.show();
            setWidthRatio(0.8f);
        }
    }


    /**
     * 显示提示框,一个按钮
     */
    public void showOneButton(String message, int requestCode, String positiveTitle) {


        if (dialog != null) {
            if (dialog.isShowing()) dialog.dismiss();
            // 设置基础控件默认状态
            resetViews();

            // 设置主按钮名称
            if (!TextUtils.isEmpty(positiveTitle))
                positiveButton.setText(positiveTitle);

            this.requestCode = requestCode;
            messageView.setText(message);
            negativeButton.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
            dialog.show();
            setWidthRatio(0.8f);
        }

    }


    /**
     * 基础控件默认状态设置
     */
    private void resetViews() {
        // The views come from init; a null here means init has never run.
        if (messageView == null || positiveButton == null || negativeButton == null || dividerView == null)
            throw new RuntimeException("dialog widgets is null");
        messageView.setVisibility(View.VISIBLE);
        positiveButton.setVisibility(View.VISIBLE);
        negativeButton.setVisibility(View.VISIBLE);
        dividerView.setVisibility(View.VISIBLE);
    }


    public void dismiss() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }


    /***
     * 释放资源
     */
    public void release() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();

        // Once the dialog is null, every show method does nothing until init is called again. The
        // singleton and its views are kept.
        dialog = null;

        if (listener != null)
            listener = null;
    }


    /**
     * 设置宽度比率
     */
    private void setWidthRatio(float ratio) {
        if (dialog != null && dialog.getWindow() != null) {
            // A ratio of 1 or more throws, and this happens after the dialog is already on screen.
            if (ratio >= 1f)
                throw new IllegalArgumentException("weight can not be greater than 1");
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.width = (int) (metrics.widthPixels * ratio);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(lp);
        } else Log.e(TAG, "setWidth getwidow null");

    }


    /**
     * 回调监听器
     */
    public interface DialogListener {
        /**
         * 主按钮点击事件回调
         */
        void onPositiveClick(int requestCode);

        /**
         * 次按钮点击事件回调
         */
        void onNegativeClick(int requestCode);
    }


    public void setListener(DialogListener listener) {
        // Only one listener is held, and each call replaces it. With null, clicks only dismiss the
        // dialog.
        this.listener = listener;
    }

}
