/*
 * Screen to toggle the device's power mode, restart it and shut it down. Each action shows the
 * shared loading dialog and calls ServerApi on a pool thread with NetworkUtils.getDeviceIp(). It
 * reads "code" from the JSON reply, where 200 or 0 means success, and posts a message code to
 * ControlHandler. The handler closes the dialog and, on the main thread, routes 1/2 to power, 3/4
 * to restart and 5/6 to close. The power button's selected state stands for the device's mode: it
 * starts from the passed bean's powermode and is flipped after each successful toggle. Restart
 * asks for confirmation first; close does not.
 */
package net.zaltatro.uuwifi.ui.device;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.lang.ref.WeakReference;

import net.zaltatro.app.base.BaseActivity;
import net.zaltatro.app.log.LogWriter;
import net.zaltatro.app.util.IntentUtils;
import net.zaltatro.app.util.LoadingDialog;
import net.zaltatro.app.util.NetworkUtils;
import net.zaltatro.app.util.ThreadPoolUtil;
import net.zaltatro.app.util.ToastUtil;
import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.ServerApi;
import net.zaltatro.uuwifi.bean.DeviceInfoBean;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 设备控制页面
 */

public class DeviceControlActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.iv_left) private ImageButton backButton;
    @ViewInject(R.id.tv_title) private TextView titleView;
    /**
     * Its selected flag holds the power state and also decides what togglePower sends, so it must
     * stay in step with the device.
     */
    @ViewInject(R.id.tv_power) private TextView powerButton;
    @ViewInject(R.id.tv_ensure_restart) private TextView restartView;
    @ViewInject(R.id.tv_ensure_close) private TextView closeView;
    @ViewInject(R.id.ll_device_operation) private LinearLayout operationLayout;

    /**
     * Stays null when no "extra_device_info" was passed; restart and close then refuse to run.
     */
    private DeviceInfoBean.DataBean deviceInfo = null;
    /**
     * Created with the activity, so pool threads can post to it from the first click on.
     */
    private ControlHandler handler = new ControlHandler(this);

    @Override protected void initParams(Bundle savedInstanceState) {
        setContentView(R.layout.activity_device_control);
        x.view().inject(this);
    }

    @Override protected void initView() {
        // A boolean resource decides whether the operation layout is shown, so a build can hide it
        // without code changes.
        if (getResources().getBoolean(R.bool.showDeviceOperation)) {
            operationLayout.setVisibility(View.VISIBLE);
        } else {
            operationLayout.setVisibility(View.GONE);
        }
    }

    @Override protected void initData(Bundle savedInstanceState) {
        backButton.setImageResource(R.drawable.icon_common_back);
        titleView.setText(R.string.activity_device_control_title);

        Intent intent = getIntent();
        if (IntentUtils.hasExtra(intent, "extra_device_info")) {
            deviceInfo = (DeviceInfoBean.DataBean) intent.getSerializableExtra
                    ("extra_device_info");
        }

        // Nothing changes when no bean was passed, so the button keeps its state from the layout.
        updatePowerState(deviceInfo);
    }

    @Override protected void onResume() {
        super.onResume();
    }

    @Override protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Replies still queued after destroy are dropped; the handler's weak reference covers
        // later ones.
        if (handler != null) handler.removeCallbacksAndMessages(null);
    }

    private void updatePowerState(DeviceInfoBean.DataBean deviceInfo) {
        if (deviceInfo != null) {
            int powerMode = deviceInfo.getPowermode();
            // Powermode 0 gives an unselected button and any positive value (for example 1800) a
            // selected one; a negative value leaves it unchanged.
            if (powerMode == 0) {
                powerButton.setSelected(false);
            } else if (powerMode > 0) {
                powerButton.setSelected(true);
            }
        }
    }

    @Override protected void initListener() {
        backButton.setOnClickListener(this);
        powerButton.setOnClickListener(this);
        restartView.setOnClickListener(this);
        closeView.setOnClickListener(this);
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_power:
                togglePower();
                break;
            case R.id.tv_ensure_restart:
                // Restart goes through a confirmation dialog; Cancel, the back key or a tap
                // outside (cancelable is true) just closes it.
                new AlertDialog.Builder(this)
                        .setTitle(R.string.activity_device_control_dialog_title)
                        .setMessage(R.string.activity_device_control_dialog_message)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        restartDevice();
                                    }
                                })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setCancelable(true)
                        .create().show();
                break;
            case R.id.tv_ensure_close:
                // Close sends its request at once, with no confirmation step.
                closeDevice();
                break;
            case R.id.iv_left:
                finish();
                break;
        }
    }

    @Override protected void onLeftFling() {
        super.onLeftFling();
        finish();
    }

    /**
     * Flings in either direction close the screen.
     */
    @Override protected void onRightFling() {
        super.onRightFling();
        finish();
    }

    /**
     * 切换开关模式
     */
    private void togglePower() {
        LoadingDialog.getInstance().show();
        ThreadPoolUtil.execute(new Runnable() {
            @Override public void run() {
                // A selected button sends 0 and an unselected one sends 1800. After success,
                // onPowerToggled flips the button, which matches the powermode mapping in
                // updatePowerState (0 means unselected).
                int powerMode = 1800;
                if (powerButton.isSelected()) powerMode = 0;
                try {
                    ServerApi serverApi = ServerApi.getInstance();
                    // Blocking request to the device's current IP, which is why it runs off the
                    // main thread.
                    String resultStr = serverApi.setVpxPowerMode(NetworkUtils.getDeviceIp(), powerMode);
                    LogWriter.getInstance().debug("switch power callback -> " + resultStr);
                    // 1: 切换成功, 2: 切换失败
                    if (resultStr == null) {
                        // A null reply counts as failure, code 2.
                        handler.obtainMessage(2).sendToTarget();
                    } else {
                        JSONObject resultJson = new JSONObject(resultStr);
                        // getInt throws JSONException if "code" is missing or not numeric, and
                        // that is caught as a failure.
                        int code = resultJson.getInt("code");
                        if (code == 200 || code == 0) {
                            // After a successful switch, connectDeviceUdp is called for the same
                            // IP before code 1 is posted, so the handler runs only once that call
                            // has returned.
                            serverApi.connectDeviceUdp(NetworkUtils.getDeviceIp());
                            handler.obtainMessage(1).sendToTarget();
                        } else {
                            handler.obtainMessage(2).sendToTarget();
                        }
                    }
                } catch (IOException e) {
                    // Network and parse errors both end in code 2, so the dialog is still closed.
                    handler.obtainMessage(2).sendToTarget(); e.printStackTrace();
                } catch (JSONException e) {
                    handler.obtainMessage(2).sendToTarget(); e.printStackTrace();
                }
            }
        });
    }

    /**
     * 重新启动设备
     */

    private void restartDevice() {
        // The device field only gates the request; the call itself uses
        // NetworkUtils.getDeviceIp(). Power toggling has no such check.
        if ((deviceInfo == null) || (TextUtils.isEmpty(deviceInfo.getDevice()))) {
            // The user is told to connect first, and no loading dialog is shown.
            ToastUtil.showShortText(getString(R.string.conect_device_first)); return;
        }

        LoadingDialog.getInstance().show();
        ThreadPoolUtil.execute(new Runnable() { @Override public void run() {
            try {
                ServerApi serverApi = ServerApi.getInstance();
                // Restart and close use the same call and differ only in the second argument: 1
                // here, 2 in closeDevice.
                String resultStr = serverApi.setVpxReboot(NetworkUtils.getDeviceIp(), 1);
                LogWriter.getInstance().debug("switch power callback -> " + resultStr);
                // 3: 重启成功, 4: 重启失败
                if (resultStr == null) {
                    // Restart failures use code 4 and successes code 3, so they are kept apart
                    // from the power codes.
                    handler.obtainMessage(4).sendToTarget();
                } else {
                    JSONObject resultJson = new JSONObject(resultStr);
                    int code = resultJson.getInt("code");
                    if (code == 200 || code == 0) {
                        handler.obtainMessage(3).sendToTarget();
                    } else {
                        handler.obtainMessage(4).sendToTarget();
                    }
                }
            } catch (IOException e) {
                handler.obtainMessage(4).sendToTarget();
                e.printStackTrace();
            } catch (JSONException e) {
                handler.obtainMessage(4).sendToTarget();
                e.printStackTrace();
            }
        }});
    }

    /**
     * 关闭设备
     */

    private void closeDevice() {
        // The same check as restart: a bean with a non-empty device value must be present.
        if ((deviceInfo == null) || (TextUtils.isEmpty(deviceInfo.getDevice()))) {
            ToastUtil.showShortText(getString(R.string.conect_device_first)); return;
        }

        LoadingDialog.getInstance().show();
        ThreadPoolUtil.execute(new Runnable() {
            @Override public void run() {
                try {
                    ServerApi serverApi = ServerApi.getInstance();
                    // Argument 2 makes this call shut the device down rather than restart it.
                    String resultStr = serverApi.setVpxReboot(NetworkUtils.getDeviceIp(), 2);
                    LogWriter.getInstance().error("switch close callback -> " + resultStr);
                    // 5: 关闭成功, 6: 关闭失败
                    if (resultStr == null) {
                        // Close failures post 6 and successes post 5, the last pair of codes
                        // routed by ControlHandler.
                        handler.obtainMessage(6).sendToTarget();
                    } else {
                        JSONObject resultJson = new JSONObject(resultStr);
                        int code = resultJson.getInt("code");
                        if (code == 200 || code == 0) {
                            handler.obtainMessage(5).sendToTarget();
                        } else {
                            handler.obtainMessage(6).sendToTarget();
                        }
                    }
                } catch (IOException e) { handler.obtainMessage(6).sendToTarget(); e.printStackTrace();
                } catch (JSONException e) { handler.obtainMessage(6).sendToTarget(); e.printStackTrace();
                }
            }
        });
    }

    private void onPowerToggled() {
        // Flips the button rather than reading the state back from the device, so a success reply
        // is taken to mean the new mode is in effect.
        if (powerButton.isSelected()) powerButton.setSelected(false);
        else powerButton.setSelected(true);
        ToastUtil.showShortText(getString(R.string.activity_device_control_success));
    }

    private void onRebootSuccess() {
        ToastUtil.showShortText(getString(R.string.activity_device_reboot_success));
    }

    private void onCloseSuccess() {
        ToastUtil.showShortText(getString(R.string.activity_device_close_success));
    }

    private void onPowerFailed() {
        ToastUtil.showShortText(getString(R.string.activity_device_control_fail));
    }

    private void onRebootFailed() {
        ToastUtil.showShortText(getString(R.string.activity_device_reboot_fail));
    }

    private void onCloseFailed() {
        ToastUtil.showShortText(getString(R.string.activity_device_close_fail));
    }

    /**
     * A static class with a weak reference, so queued replies do not keep a destroyed activity
     * alive.
     */
    private static class ControlHandler extends Handler {
        private final WeakReference<DeviceControlActivity> activityRef;

        public ControlHandler(DeviceControlActivity activity) {
            this.activityRef = new WeakReference<DeviceControlActivity>(activity);
        }

        @Override public void handleMessage(Message msg) {
            DeviceControlActivity activity = activityRef.get();
            // Closed for every message, including unknown codes, and before the null check, so the
            // dialog never stays open after a reply.
            LoadingDialog.getInstance().dismiss();
            if (activity != null) {
                switch (msg.what) {
                    case 1: activity.onPowerToggled(); break;
                    case 2: activity.onPowerFailed(); break;
                    case 3: activity.onRebootSuccess(); break;
                    case 4: activity.onRebootFailed(); break;
                    case 5: activity.onCloseSuccess(); break;
                    case 6: activity.onCloseFailed(); break;
                    // These two codes show resource toasts directly through ToastUtil, with no
                    // activity method involved.
                    case 2016: ToastUtil.showShortResource(R.string.dialog_network_error); break;
                    case 2018: ToastUtil.showShortResource(R.string.dialog_data_error); break;
                }
            }
        }
    }
}
