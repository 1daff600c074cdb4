/*
 * Lets the user type a new wireless network name, checks its length and characters, and sends it
 * to the device on a pool thread. The worker answers through SsidHandler with code 1 (saved, with
 * the new name in obj) or code 2 (failed, with optional text in obj). SsidHandler closes the
 * shared loading dialog and calls onSsidSaved or showSetSsidFailure on the main thread. A saved
 * name is kept in deviceSsid. It goes back to the caller as the "extra_device_ssid" result only
 * when the back button closes the screen.
 */
package net.zaltatro.uuwifi.ui.device;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.IOException;
import java.lang.ref.WeakReference;

import net.zaltatro.app.base.BaseActivity;
import net.zaltatro.app.util.AppUtil;
import net.zaltatro.app.util.DigitUtil;
import net.zaltatro.app.util.ExceptionUtil;
import net.zaltatro.app.util.LoadingDialog;
import net.zaltatro.app.util.NetworkUtils;
import net.zaltatro.app.util.StatusBarUtil;
import net.zaltatro.app.util.ThreadPoolUtil;
import net.zaltatro.app.util.ToastUtil;
import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.ServerApi;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 修改SSID名称页面
 */

public class DeviceAlertSSIDActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These views are null until x.view().inject runs in initParams, so initData and initListener
     * depend on it having run first.
     */
    @ViewInject(R.id.iv_left) private ImageButton backButton;
    @ViewInject(R.id.tv_title) private TextView titleView;
    @ViewInject(R.id.ev_ssid_name) private EditText ssidNameEdit;
    @ViewInject(R.id.btn_ensure) private Button ensureButton;

    /**
     * Built with the activity at construction time, so worker threads can post to it before the
     * first click.
     */
    private SsidHandler handler = new SsidHandler(this);
    /**
     * Holds the last name the device accepted on this screen. It is null until a save succeeds and
     * is reset at each submit, so a later failed attempt leaves nothing to return.
     */
    private String deviceSsid = null;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override protected void initParams(Bundle savedInstanceState) {
        // The status bar colour is set only on API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.colorTitleColor));
        }
        setContentView(R.layout.activity_alert_ssidname);
        // Injection looks up view IDs in the layout set just before, so it must follow
        // setContentView.
        x.view().inject(this);
    }

    @Override protected void initView() {
    }

    @Override protected void initData(Bundle savedInstanceState) {
        backButton.setImageResource(R.drawable.icon_common_back);
        titleView.setText(R.string.activity_device_ssid_title);
    }

    @Override protected void initListener() {
        backButton.setOnClickListener(this);
        ensureButton.setOnClickListener(this);
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                // Only the back button passes a result; a left fling finishes without one, leaving
                // the caller with the default cancelled result.
                if (!TextUtils.isEmpty(deviceSsid)) {
                    Intent intent = new Intent();
                    intent.putExtra("extra_device_ssid", deviceSsid);
                    setResult(RESULT_OK, intent);
                }
                finish();
                break;
            case R.id.btn_ensure: validateAndSubmit(); break;
        }
    }

    @Override protected void onLeftFling() {
        super.onLeftFling();
        finish();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Drops replies still queued after destroy; the handler's weak reference covers messages
        // that arrive later.
        if (handler != null) handler.removeCallbacksAndMessages(null);
    }

    private void showSetSsidFailure(Message msg) {
        String message = (String) msg.obj;
        // A non-success code posts no text, so the generic failure string is shown instead.
        if (TextUtils.isEmpty(message)) message = getString(R.string.setting_ssid_name_fail);
        ToastUtil.showShortText(message);
    }

    private void validateAndSubmit() {
        final String ssid = ssidNameEdit.getText().toString().trim();
        // The length is measured after trimming, so "  abcde  " counts as 5.
        int ssidLength = ssid.length();

        // 判断字符串长度
        if (ssidLength < 5 || ssidLength > 15) {
            // Accepts 5 to 15 characters inclusive: "wifi" (4) is rejected and "my_wifi_01" (10)
            // passes.
            ToastUtil.showShortText(getString(R.string.ssid_name_length)); return;
        }

        // 验证字符串合法性
        if (!DigitUtil.matches("[A-Za-z0-9_-]*", ssid)) {
            // Only ASCII letters, digits, underscore and hyphen pass, so "my wifi" fails on the
            // space.
            ToastUtil.showShortText(getString(R.string.ssid_name_illegitimate)); return;
        }

        submitSsid(ssid);
    }

    private void submitSsid(final String ssid) {
        // The dialog is closed by SsidHandler when the worker posts its reply.
        LoadingDialog.getInstance().show();

        if (TextUtils.isEmpty(ssid)) ToastUtil.showShortTextWithContext(this, getString(R.string.ssid_not_empty));
        else {
            // Cleared before the request so that only a success from this attempt is returned on
            // back.
            deviceSsid = null;
            ThreadPoolUtil.execute(new Runnable() {
                @Override public void run() {
                    try {
                        ServerApi api = ServerApi.getInstance();

                        // This is a blocking network call, which is why it runs on the pool thread
                        // rather than the main thread.
                        String result = api.setVpxSsidName(NetworkUtils.getDeviceIp(), ssid);

                        // 1: 修改成功, 2: 修改失败
                        if (result == null) {
                            String tips = AppUtil.getAppContext().getString(R.string.callback_empty);
                            // A null reply becomes a failure that carries the "callback empty"
                            // text.
                            handler.obtainMessage(2, tips).sendToTarget();
                        } else {
                            // getInt throws JSONException when "code" is missing or not a number,
                            // and the catch below turns that into a failure.
                            int code = new JSONObject(result).getInt("code");
                            // Both 200 and 0 count as success. The name travels in obj so
                            // onSsidSaved can store it.
                            if (code == 200 || code == 0) handler.obtainMessage(1, ssid).sendToTarget();
                            else handler.obtainMessage(2).sendToTarget();
                        }
                    } catch (IOException e) { e.printStackTrace();
                        // The exception's text is sent as obj; if it is empty, showSetSsidFailure
                        // falls back to the generic message.
                        String message = ExceptionUtil.getErrorMessage(e);
                        handler.obtainMessage(2, message).sendToTarget();
                    } catch (JSONException e) { e.printStackTrace();
                        String message = ExceptionUtil.getErrorMessage(e);
                        handler.obtainMessage(2, message).sendToTarget();
                    }
                }
            });
        }
    }

    private void onSsidSaved(Message msg) {
        String newSsid = (String) msg.obj;
        // An empty name in the message keeps the previous deviceSsid.
        if (!TextUtils.isEmpty(newSsid)) deviceSsid = newSsid;
        ToastUtil.showShortText(getString(R.string.alert_ssid_name_success));
    }

    /**
     * A static class holding only a weak reference, so queued messages do not keep a finished
     * activity alive.
     */
    private static class SsidHandler extends Handler {
        private final WeakReference<DeviceAlertSSIDActivity> activityRef;

        public SsidHandler(DeviceAlertSSIDActivity activity) {
            this.activityRef = new WeakReference<DeviceAlertSSIDActivity>(activity);
        }

        @Override public void handleMessage(Message msg) {
            DeviceAlertSSIDActivity activity = activityRef.get();
            // The dialog is closed before the null check, so it goes away even when the activity
            // has already been collected.
            LoadingDialog.getInstance().dismiss();

            if (activity != null) {
                switch (msg.what) {
                    case 1: activity.onSsidSaved(msg); break;
                    case 2: activity.showSetSsidFailure(msg); break;
                }
            }
        }
    }
}
