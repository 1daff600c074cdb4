/*
 * Shows a device's current internet mode and lets the user change it, enter local APN settings, or
 * switch the network to a given type. Device data comes first from the launching intent and later
 * from "ACTION_CONNECT_DEVICE_SUCCESS" local broadcasts; both paths go through showDeviceInfo.
 * Clicking a mode row stores a pending modeType and opens a TipDialog with request code 300.
 * Confirming it sends the mode on a worker thread, and every network result returns to the main
 * thread as a numbered message on WeakActivityHandler. After a network switch is accepted, a
 * countdown in the loading dialog and a repeating refresh task run until a broadcast reports a new
 * ISP id or the countdown ends.
 */
package net.zaltatro.uuwifi.ui.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.lang.ref.WeakReference;

import net.zaltatro.app.base.BaseActivity;
import net.zaltatro.app.log.LogWriter;
import net.zaltatro.app.util.ExceptionUtil;
import net.zaltatro.app.util.IntentUtils;
import net.zaltatro.app.util.LoadingDialog;
import net.zaltatro.app.util.NetworkUtils;
import net.zaltatro.app.util.Preferences;
import net.zaltatro.app.util.StatusBarUtil;
import net.zaltatro.app.util.ThreadPoolUtil;
import net.zaltatro.app.util.ToastUtil;
import net.zaltatro.app.util.TipDialog;
import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.ServerApi;
import net.zaltatro.uuwifi.account.DeviceUsageApi;
import net.zaltatro.uuwifi.bean.DeviceInfoBean;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 *上网设置
 */
public class DeviceInternetActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Every ViewInject field is filled by x.view().inject in initParams, so none of them may be
     * touched before that call.
     */
    @ViewInject(R.id.iv_left)
    private ImageButton backButton;
    @ViewInject(R.id.tv_title)
    private TextView titleText;

    //设备上网方式
    @ViewInject(R.id.et_point)
    private EditText pointEdit;
    @ViewInject(R.id.tv_mode_val)
    private TextView modeValueText;

    @ViewInject(R.id.rl_mode_auto)
    private RelativeLayout autoModeLayout;
    @ViewInject(R.id.cb_select_auto)
    private CheckBox autoModeCheck;

    @ViewInject(R.id.rl_mode_remote)
    private RelativeLayout remoteModeLayout;
    @ViewInject(R.id.cb_select_remote)
    private CheckBox remoteModeCheck;


    @ViewInject(R.id.rl_mode_local)
    private RelativeLayout localModeLayout;
    @ViewInject(R.id.cb_select_local)
    private CheckBox localModeCheck;


    @ViewInject(R.id.rl_mode_start)
    private RelativeLayout startModeLayout;
    @ViewInject(R.id.cb_select_start)
    private CheckBox startModeCheck;

    @ViewInject(R.id.btn_apn_sure)
    private Button apnSureButton;
    @ViewInject(R.id.et_phone)
    private EditText phoneEdit;
    @ViewInject(R.id.et_account)
    private EditText accountEdit;
    @ViewInject(R.id.ll_apn_set)
    private LinearLayout apnSetLayout;
    @ViewInject(R.id.et_pwd)
    private EditText pwdEdit;


    /**
     * 模式：A-自动,R-远程,L-本地,G-开机拨号
     */
    private String modeType = "";

    /**
     * Mode last shown as checked; modeType goes back to it when a change is cancelled or rejected.
     */
    private String confirmedModeType = "";

    //运营商id

    private int ispId=-1;
    /**
     * Read once in initData and used only by sendModeToDevice; the APN and network-switch requests
     * read the device address again on their worker thread.
     */
    private String deviceToken;

    /**
     * Worker threads never touch views directly; they post a message code here, and
     * WeakActivityHandler runs the matching UI step on the main thread.
     */
    private Handler mHandler = new WeakActivityHandler(this);

    /**
     * 设备上网方式当前数据
     */
    private DeviceInfoBean.DataBean deviceInfo = null;

    //上网方式切换描述文字

    private String netSwitchingText=null;

    @Override
    protected void initParams(Bundle bundle) {
        // Setting the status bar colour is limited to API 21 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil.setStatusBarColor(this,getResources().getColor(R.color.colorTitleColor));
        }
        setContentView(R.layout.activity_device_internet);
        // Injection must follow setContentView, because the annotated ids are looked up in the
        // layout that was just set.
        x.view().inject(this);
    }

    @Override
    protected void initView() {
        backButton.setImageResource(R.drawable.icon_common_back);
        titleText.setText(R.string.activity_device_internet_mode_title);
        // A boolean resource decides whether the start-mode row is offered at all; showDeviceInfo
        // can still hide it when there is no device data.
        if (getResources().getBoolean(R.bool.showIntenetStart)){
            startModeLayout.setVisibility(View.VISIBLE);
        }else {
            startModeLayout.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The loading dialog is made non-cancelable on every resume, so it stays up until a result
        // message or stopNetSwitchTimer dismisses it.
        LoadingDialog.getInstance().setCancelable(false);
    }

    @Override
    protected void initData(Bundle bundle) {
        // The receiver is registered here and unregistered in onDestroy; each matching broadcast
        // replaces deviceInfo and redraws the screen.
        LocalBroadcastManager.getInstance(this).registerReceiver(connectReceiver, IntentUtils.createIntentFilter("ACTION_CONNECT_DEVICE_SUCCESS"));
        Intent intent = getIntent();
        if (IntentUtils.hasExtra(intent, "extra_device_info")) {
            deviceInfo = (DeviceInfoBean.DataBean) intent.getSerializableExtra("extra_device_info");
        }
        // ispId stays -1 when no device data arrived; onConnectSuccess compares later ids against
        // this starting value.
        if (deviceInfo!=null){
            ispId=deviceInfo.getIspid();
        }
        showDeviceInfo(deviceInfo);
        deviceToken = NetworkUtils.getDeviceIp();

        // 50300 ms total with 1000 ms ticks; the timer is built once here and is started only by
        // showNetSwitching.
        refreshTimer=new RefreshCountDownTimer(50300,1000);
    }

    private void showDeviceInfo(DeviceInfoBean.DataBean bean) {
        if (bean != null) {
            //当前上网方式文本
            modeValueText.setText(bean.getDataValTip());
            //当前模式
            modeType = bean.getDatatype();
            // Mode L shows the APN panel and R makes it INVISIBLE, which keeps its space; any
            // other mode leaves its visibility unchanged.
            if ("L".equals(modeType)){
                apnSetLayout.setVisibility(View.VISIBLE);
            }else if ("R".equals(modeType)){
                apnSetLayout.setVisibility(View.INVISIBLE);
            }



            //如果为本地模式，解析apn配置参数
            String type = bean.getType();
            // The APN fields are chosen by getType, not by getDatatype. Number, user and password
            // are written only when apn is non-empty, so otherwise their old text stays.
            if (!TextUtils.isEmpty(type)&&type.equalsIgnoreCase("L")){
                String apn = bean.getApn();
                String apnnum = bean.getApnnum();
                String apnpwd = bean.getApnpwd();
                String apnusr = bean.getApnusr();

                pointEdit.setText(apn);
                if (apn!=null&&apn.length()>0){

                    phoneEdit.setText(apnnum);
                    pwdEdit.setText(apnpwd);
                    accountEdit.setText(apnusr);
                }
            }

            // An empty mode is treated as A before the checkboxes are drawn and the value is
            // confirmed.
            if (TextUtils.isEmpty(modeType)){
                modeType = "A";
            }
            refreshModeChecks(modeType);
            // After every refresh the pending and confirmed modes are equal, so any unanswered
            // choice is discarded.
            confirmedModeType = modeType;
        }else {
            //无设备数据时，不显示本地设置 开机策略
            apnSetLayout.setVisibility(View.GONE);
            // Without device data the local and start rows are hidden, and refreshModeChecks(null)
            // clears all four boxes without showing the error toast.
            localModeLayout.setVisibility(View.GONE);
            startModeLayout.setVisibility(View.GONE);
            refreshModeChecks(null);
        }

    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(this);
        autoModeLayout.setOnClickListener(this);
        remoteModeLayout.setOnClickListener(this);
        localModeLayout.setOnClickListener(this);
        startModeLayout.setOnClickListener(this);
        apnSureButton.setOnClickListener(this);
    }

    @Override
    protected void onLeftFling() {
        super.onLeftFling();
        finish();
    }

    @Override
    protected void onRightFling() {
        super.onRightFling();
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.btn_apn_sure://本地设置完成按钮
                applyApnSettings();
                break;
            case R.id.rl_mode_auto://自动选择
                // A click on a row other than the checked mode records it and asks for confirmation
                // with request code 300. The checkbox moves only in onModeSetSuccess, after the
                // server accepts.
                if (!confirmedModeType.equals("A")) {
                    modeType = "A";
                    String msg = getString(R.string.activity_device_internet_mode_A);
                    TipDialog.getInstance().showMessage(msg,300);
                }
                break;
            case R.id.rl_mode_remote://远程
                if (!confirmedModeType.equals("R")) {
                    modeType = "R";
                    String msg = getString(R.string.activity_device_internet_mode_R);
                    TipDialog.getInstance().showMessage(msg,300);
                }
                break;
            case R.id.rl_mode_local:
                if (!confirmedModeType.equals("L")) {
                    modeType = "L";
                    String msg = getString(R.string.activity_device_internet_mode_L);
                    TipDialog.getInstance().showMessage(msg,300);
                }

                break;
            case R.id.rl_mode_start:
                if (!confirmedModeType.equals("G")) {
                    modeType = "G";
                    String msg = getString(R.string.activity_device_internet_mode_G);
                    TipDialog.getInstance().showMessage(msg,300);
                }
                break;
        }
    }

    /**
     * 本地apn设置,完成
     */
    private void applyApnSettings() {
        // The dialog is shown on the main thread and is dismissed by showApnSetFail,
        // showApnSetSuccess, or the 2016 and 2018 cases.
        LoadingDialog.getInstance().show();

        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                String deviceToken = NetworkUtils.getDeviceIp();
                // Both values fall back to an empty string when nothing is stored under these
                // keys.
                String userId= Preferences.getString("phonenum","");
                String userToken= Preferences.getString("pwd","");

                //APN 设置参数：类型、apn、apnnum、apnusr、apnpwd
                String type = "L";
                String apn = pointEdit.getText().toString().trim();
                String apnnum = phoneEdit.getText().toString().trim();
                String apnusr = accountEdit.getText().toString().trim();
                String apnpwd = pwdEdit.getText().toString().trim();

                try {
                    // Only codes 200 and 0 count as success. In that case connectDeviceUdp runs on
                    // this worker thread before message 4 is posted.
                    String responseStr = ServerApi.getInstance().setVpxApn(deviceToken, userId, userToken, type , apn ,apnnum ,apnusr, apnpwd);

                    LogWriter.getInstance().debugWithTag("ClientUtil", "apn set callback -> " + responseStr);
                    // An empty or null reply gives 2016, the same as an IOException. An unparsable
                    // reply gives 2018, and any other code gives message 3 with the code in arg1.
                    if (TextUtils.isEmpty(responseStr)) {
                        mHandler.obtainMessage(2016).sendToTarget();
                    } else {
                        JSONObject obj = new JSONObject(responseStr);
                        int code = obj.getInt("code");
                        if (code == 200||code==0) {
                            //成功 connect 刷新数据

                            ServerApi.getInstance().connectDeviceUdp(NetworkUtils.getDeviceIp());

                            mHandler.obtainMessage(4).sendToTarget();
                        } else {
                            //失败
                            mHandler.obtainMessage(3, code, 0).sendToTarget();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    mHandler.obtainMessage(2016).sendToTarget();
                } catch (JSONException e) {
                    mHandler.obtainMessage(2018).sendToTarget();
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 300：确认切换上网方式；其他非 -1 值：切换的运营商网络
     */
    @Override
    public void onPositiveClick(int requestCode) {
        // Code 300 sends the pending modeType, and -1 is ignored. Any other code is passed to
        // switchNetMode as the network type.
        if (requestCode==300){
            sendModeToDevice(modeType);
        }else if (requestCode!=-1){
            switchNetMode(requestCode);
        }
    }

    @Override
    public void onNegativeClick(int requestCode) {
        if (requestCode==300){
            // Cancelling the confirmation drops the pending choice, so the next click is compared
            // with the confirmed mode again.
            modeType = confirmedModeType;
        }
    }

    /**
     * Every failure reaches showError as message 9 with text. For example, code 500 with desc
     * "busy" becomes "code：500,reason:busy". Success posts message 10 carrying netType boxed in
     * obj.
     */
    private void switchNetMode(final int netType) {
        LoadingDialog.getInstance().show();
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                String error;
                try {
                    String deviceToken = NetworkUtils.getDeviceIp();
                    String responseStr = ServerApi.getInstance().setVpxNetSelected(deviceToken, netType);
                    if (TextUtils.isEmpty(responseStr)) {
                        error=getString(R.string.callback_empty);
                        mHandler.obtainMessage(9,error).sendToTarget();
                    } else {
                        JSONObject obj = new JSONObject(responseStr);
                        int code = obj.getInt("code");
                        if (code == 200||code==0) {
                            mHandler.obtainMessage(10,netType).sendToTarget();


                        } else {
                            error="code："+code+",reason:"+obj.getString("desc");
                            mHandler.obtainMessage(9,error).sendToTarget();
                        }
                    }
                } catch (IOException e) {
                    error = ExceptionUtil.getErrorMessage(e);
                    mHandler.obtainMessage(9,error).sendToTarget();
                    e.printStackTrace();
                } catch (JSONException e) {
                    error = ExceptionUtil.getErrorMessage(e);
                    mHandler.obtainMessage(9,error).sendToTarget();
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is cancelled and cleared so onTick and onFinish cannot update the dialog after
        // the screen is gone.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        if (mHandler != null) {
            // A null token removes every queued message and the repeating refreshTask, so no
            // result or refresh reaches a destroyed activity.
            mHandler.removeCallbacksAndMessages(null);
        }
        if (connectReceiver!=null){
            LocalBroadcastManager.getInstance(this).unregisterReceiver(connectReceiver);

        }
    }

    /**
     * The weak reference keeps queued messages from holding the activity in memory after it
     * closes.
     */
    private static class WeakActivityHandler extends Handler {
        private final WeakReference<DeviceInternetActivity> activityRef;

        private WeakActivityHandler(DeviceInternetActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            DeviceInternetActivity activity = activityRef.get();
            // Once the activity is finishing, destroyed or collected, this message is ignored and
            // the rest of the queue is dropped.
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                switch (msg.what) {
                    // 2018 marks a reply that could not be parsed and 2016 marks an empty reply or
                    // an IOException.
                    case 2018:
                        LoadingDialog.getInstance().dismiss();
                        ToastUtil.showShortText(activity.getString(R.string.dialog_data_error));
                        break;
                    case 2016:
                        LoadingDialog.getInstance().dismiss();
                        ToastUtil.showShortText(activity.getString(R.string.dialog_network_error));
                        break;
                    case 1://设置上网方式成功
                        activity.onModeSetSuccess();
                        LoadingDialog.getInstance().dismiss();
                        break;

                    case 2://设置上网方式失败
                        activity.showModeSetFail(msg.arg1);
                        LoadingDialog.getInstance().dismiss();
                        break;
                    // Cases 3, 4 and 9 dismiss the loading dialog inside the activity method they
                    // call.
                    case 3:
                        activity.showApnSetFail(msg.arg1);
                        break;
                    case 4:
                        activity.showApnSetSuccess();
                        break;
                    case 9:
                        activity.showError(msg);
                        break;
                    case 10:
                        activity.showNetSwitching(msg);
                        break;
                }
            } else {
                removeCallbacksAndMessages(null);
            }
        }
    }

    /**
     * 状态选中
     */
    private void refreshModeChecks(String mode) {
        localModeCheck.setChecked(false);
        remoteModeCheck.setChecked(false);
        startModeCheck.setChecked(false);
        autoModeCheck.setChecked(false);

        // The mode letter is first mapped to an index, then the index picks a box. For example,
        // "L" becomes 2, which checks localModeCheck.
        if (mode!=null){
            int selectType=-1;
            switch (mode){
                case "A":
                    selectType = 0;
                    break;
                case "G":
                    selectType = 1;
                    break;
                case "L":
                    selectType = 2;
                    break;
                case "R":
                    selectType = 3;
                    break;
            }

            switch (selectType) {
                case 0:
                    autoModeCheck.setChecked(true);
                    break;
                case 1:
                    startModeCheck.setChecked(true);
                    break;
                case 2:
                    localModeCheck.setChecked(true);
                    break;
                case 3:
                    remoteModeCheck.setChecked(true);
                    break;
                // An unknown letter such as "X" keeps the index at -1, so all boxes stay cleared
                // and an error toast is shown.
                default:
                    ToastUtil.showShortText(getString(R.string.toast_device_internet_mode_error));
                    break;
            }
        }

    }

    /**
     * 发送上网方式到设备
     *
     * @param modeType 设备支持的模式：A-自动,R-远程,L-本地,G-开机拨号
     */
    private void sendModeToDevice(final String modeType) {
        // A plain Thread is used here instead of ThreadPoolUtil. The parameter shadows the field,
        // so the request uses the mode captured when the user confirmed.
        LoadingDialog.getInstance().show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String responseStr = ServerApi.getInstance().setVpxInternetMode(deviceToken, modeType);
                    // Only null is treated as a network error here; an empty string reaches
                    // JSONObject and ends as 2018.
                    if (responseStr == null) {
                        mHandler.obtainMessage(2016).sendToTarget();
                    } else {
                        try {
                            JSONObject obj = new JSONObject(responseStr);
                            int code = obj.getInt("code");
                            if (code == 200||code==0) {
                                // Message 1 is posted before connectDevice runs, so the success
                                // toast and checkbox update do not wait for the refresh.
                                mHandler.obtainMessage(1).sendToTarget();
                                //刷新设备
                                new DeviceUsageApi().connectDevice();
                            } else {
                                mHandler.obtainMessage(2, code, 0).sendToTarget();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            mHandler.obtainMessage(2018).sendToTarget();
                        }
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    mHandler.obtainMessage(2016).sendToTarget();
                }

            }
        }).start();

    }

    /**
     * 上网方式：设置成功
     */
    private void onModeSetSuccess() {
        ToastUtil.showShortText(getString(R.string.activity_device_internet_mode_set_success));
        // The pending mode becomes the confirmed one only after the server accepts it, and the APN
        // panel is shown only for L.
        refreshModeChecks(modeType);
        confirmedModeType = modeType;
        if (modeType.equals("L")){
            apnSetLayout.setVisibility(View.VISIBLE);
        }else {
            apnSetLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 上网方式：设置失败
     */
    private void showModeSetFail(int code) {
        // A rejected change rolls the pending mode back, so the checkboxes still match the
        // confirmed mode.
        modeType = confirmedModeType;
        ToastUtil.showShortText(getString(R.string.activity_device_internet_mode_set_fail)+getString(R.string.code)+code);

    }

    /**
     * apn：设置失败
     */
    private void showApnSetFail(int code) {
        LoadingDialog.getInstance().dismiss();
        ToastUtil.showShortText(getString(R.string.activity_device_internet_apn_set_fail)+",code="+code);

    }

    /**
     * apn 设置成功
     */

    private void showApnSetSuccess(){
        LoadingDialog.getInstance().dismiss();
        ToastUtil.showShortText(getString(R.string.local_apn_set_success));
    }

    /**
     * 切换网络已下发
     */
    private void showNetSwitching(Message msg){
        // obj holds the Integer boxed by switchNetMode for message 10.
        int netType = (int) msg.obj;
        ToastUtil.showShortResource(R.string.str_activity_devicesetting_tip_success);

        // A netType of 0 only shows the toast. Three values each choose a label; any other value
        // leaves netSwitchingText as it was, which is null on the first switch.
        if (netType!=0){
            switch (netType){
                case 46003:
                    netSwitchingText=getString(R.string.select_ing) + "\n" + getString(R.string.net_teltecom);
                    break;
                case 46000:
                    netSwitchingText=getString(R.string.select_ing) + "\n" + getString(R.string.net_mobile);
                    break;
                case 46001:
                    netSwitchingText=getString(R.string.select_ing) + "\n" + getString(R.string.net_unicom);
                    break;
                default:
                    break;

            }

            LoadingDialog.getInstance().setMessage(netSwitchingText);
            LogWriter.getInstance().error(netSwitchingText);

            // The refresh starts 30 s later and then repeats every 5 s. It is posted even when no
            // label was chosen, but the countdown starts only when one was.
            mHandler.postDelayed(refreshTask, 30000);
            if (!TextUtils.isEmpty(netSwitchingText)){
                if (refreshTimer!=null){
                    refreshTimer.start();
                }
            }

        }
    }

    /**
     * 切换网络定时刷新器
     */
    private CountDownTimer refreshTimer;

    private Runnable refreshTask = new PeriodicRefreshTask();

    /**
     * Each run requests a device refresh and reposts itself, so it keeps going until
     * stopNetSwitchTimer or onDestroy removes it.
     */
    private class PeriodicRefreshTask implements Runnable {

        @Override
        public void run() {
            new DeviceUsageApi().connectDevice();
            mHandler.postDelayed(this, 5000);
        }

    }

    /**
     * 停止加载框计时，刷新器,关闭加载框
     */
    private void stopNetSwitchTimer(){
        // This is called when the countdown ends or when a broadcast shows a new ISP id. The timer
        // is cancelled but kept, so a later switch can start it again.
        LoadingDialog.getInstance().dismiss();
        mHandler.removeCallbacks(refreshTask);
        if (refreshTimer!=null){
            refreshTimer.cancel();
        }


    }

    private void showError(Message message){
        LoadingDialog.getInstance().dismiss();
        String obj = (String) message.obj;
        if (TextUtils.isEmpty(obj)){
            obj=getString(R.string.str_activity_devicesetting_tip_fail);
        }
        ToastUtil.showShortText(obj);
    }


    /**
     * Each tick rewrites the loading dialog with the remaining seconds, and onFinish ends the
     * switch wait.
     */
    private class RefreshCountDownTimer extends CountDownTimer{

        /**
         * @param millisInFuture    总的时间
         * @param countDownInterval 自定义时间间隔
         */
        public RefreshCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The seconds are whole and rounded down. For example, 49300 ms left shows the label
            // followed by "  (49S)".
            String finalTimerText=netSwitchingText+"  (" + millisUntilFinished / 1000+"S)";
            LoadingDialog.getInstance().setMessage(finalTimerText);
        }

        @Override
        public void onFinish() {

            stopNetSwitchTimer();
        }
    }

    /**
     * 接受广播
     */
    private BroadcastReceiver connectReceiver = new ConnectSuccessReceiver();

    private class ConnectSuccessReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "ACTION_CONNECT_DEVICE_SUCCESS":
                    onConnectSuccess(intent);
                    break;
            }
        }
    }

    private void onConnectSuccess(Intent intent) {
        // A broadcast without the extra is ignored. Otherwise showDeviceInfo resets both mode
        // fields from the new data.
        if (IntentUtils.hasExtra(intent, "KEY_ACTION_CONNECT_DEVICE")) {
            deviceInfo = (DeviceInfoBean.DataBean) intent.getSerializableExtra("KEY_ACTION_CONNECT_DEVICE");
            showDeviceInfo(deviceInfo);
            if (deviceInfo!=null){
                int tempId = deviceInfo.getIspid();
                LogWriter.getInstance().debug("switch net ,get refresh id:"+tempId+", ispid:"+ispId);
                // A zero or unchanged id leaves the countdown running until onFinish. For example,
                // if ispId was 5 and the broadcast reports 7, ispId becomes 7 and the wait stops
                // at once.
                if (tempId!=0&&tempId!=ispId){
                    ispId=tempId;
                    //成功
                    stopNetSwitchTimer();
                }
            }
        }

    }
}
