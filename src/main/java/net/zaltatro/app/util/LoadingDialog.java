/*
 * Keeps one process-wide spinner dialog behind a lazily created singleton, so every caller shares
 * the same ProgressDialog. init must run before the other methods have any effect, because each of
 * them silently does nothing while the dialog field is null. release clears the dialog again, so
 * init with a fresh Context is needed before the next show. show uses the wait text read from
 * resources at init, while showWithMessage sets the caller's text whether or not the dialog is
 * already up.
 */
package net.zaltatro.app.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import net.zaltatro.nuorui.R;

public class LoadingDialog {

    private static final String TAG = LoadingDialog.class.getSimpleName();

    /**
     * Created on the first getInstance call and never reset in this class, so whatever init stored
     * outlives a single screen.
     */
    private static LoadingDialog instance = null;

    private ProgressDialog dialog;

    private String waitMessage = null;

    private LoadingDialog() {
    }

    public static LoadingDialog getInstance() {
        synchronized (LoadingDialog.class) {
            if (instance == null) {
                instance = new LoadingDialog();
            }
        }
        return instance;
    }

    public void init(Context context) {
        dialog = new ProgressDialog(context);
        dialog.setIndeterminate(true);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // Cached once here so show can reuse it; if it is empty, show keeps whatever message was
        // set before.
        waitMessage = context.getResources().getString(R.string.base_wait);
        if (Build.VERSION.SDK_INT >= 21) {
            dialog.create();
        }
    }

    /**
     * Only touch-outside cancelling changes; back-key cancelling stays as init set it.
     */
    public void setCancelable(boolean cancelable) {
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(cancelable);
        }
    }

    public void setMessage(String message) {
        if (dialog != null) dialog.setMessage(message);
    }

    public void show() {
        if (dialog != null && ! dialog.isShowing()) {
            if (! TextUtils.isEmpty(waitMessage)) {
                dialog.setMessage(waitMessage);
            }
            dialog.show();
        }
    }

    public void showWithMessage(String msg) {
        if (dialog != null) {
            if (! dialog.isShowing()) {
                dialog.setMessage(msg);
                dialog.show();
            }
            else {
                dialog.setMessage(msg);
            }
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void release() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
