/*
 * Shows a device's status and radio settings, lets the user edit the APN fields and the enabled
 * 2G/3G/4G modes, and sends the changes to the device. showDeviceInfo draws a
 * DeviceInfoBean.DataBean from the launching intent or from a connect-success broadcast, and
 * stores each editable value twice: as a baseline and as a current value. Text watchers and icon
 * clicks change only the current values, and hasChanges compares the two sets to show or hide the
 * finish and reset buttons. Submitting runs on a worker thread and, on success, makes the current
 * values the new baseline. Pull-to-refresh asks for fresh data, and a local broadcast receiver
 * ends the refresh.
 */
package net.zaltatro.uuwifi.ui.device;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Arrays;

import net.zaltatro.app.base.BaseActivity;
import net.zaltatro.app.log.LogWriter;
import net.zaltatro.app.util.IntentUtils;
import net.zaltatro.app.util.NetworkUtils;
import net.zaltatro.app.util.Preferences;
import net.zaltatro.app.util.StatusBarUtil;
import net.zaltatro.app.util.StringUtil;
import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.ServerApi;
import net.zaltatro.uuwifi.account.DeviceUsageApi;
import net.zaltatro.uuwifi.bean.DeviceInfoBean;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The activity is its own click listener for the back, finish, reset and mode icons, and its own
 * refresh listener for the pull-down layout, so onClick and onRefresh handle those events.
 */
public class DeviceDebugActivity extends BaseActivity implements View.OnClickListener,
        OnRefreshListener {
    @ViewInject(R.id.iv_left)
    private ImageView backButton;
    @ViewInject(R.id.tv_title)
    private TextView titleText;
    @ViewInject(R.id.tv_finish)
    private TextView finishText;
    @ViewInject(R.id.refresh_view)
    private SmartRefreshLayout refreshLayout;
    @ViewInject(R.id.rl_flow_speed)
    private RelativeLayout flowSpeedLayout;
    @ViewInject(R.id.tv_flow_speed)
    private TextView flowSpeedText;
    @ViewInject(R.id.rl_flow_up_speed)
    private RelativeLayout flowUpSpeedLayout;
    @ViewInject(R.id.tv_flow_up_speed)
    private TextView flowUpSpeedText;
    @ViewInject(R.id.rl_flow_down_speed)
    private RelativeLayout flowDownSpeedLayout;
    @ViewInject(R.id.tv_flow_down_speed)
    private TextView flowDownSpeedText;
    @ViewInject(R.id.tv_flow_mode)
    private TextView flowModeText;
    @ViewInject(R.id.tv_imei)
    private TextView imeiText;
    @ViewInject(R.id.iv_flow_2G)
    private ImageView flowMode2GIcon;
    @ViewInject(R.id.iv_flow_3G)
    private ImageView flowMode3GIcon;
    @ViewInject(R.id.iv_flow_4G)
    private ImageView flowMode4GIcon;
    @ViewInject(R.id.tv_wifi_signal)
    private TextView wifiSignalText;
    @ViewInject(R.id.tv_wifi_count)
    private TextView wifiCountText;
    @ViewInject(R.id.tv_wifi_bands)
    private TextView wifiBandsText;
    @ViewInject(R.id.tv_device_power)
    private TextView devicePowerText;
    @ViewInject(R.id.tv_device_time)
    private TextView deviceTimeText;
    @ViewInject(R.id.tv_device_cpu)
    private TextView deviceCpuText;
    @ViewInject(R.id.tv_charging)
    private TextView chargingText;
    @ViewInject(R.id.tv_discharging)
    private TextView dischargingText;
    @ViewInject(R.id.tv_voltage)
    private TextView voltageText;
    @ViewInject(R.id.tv_ecin)
    private TextView ecinText;
    @ViewInject(R.id.tv_ecout)
    private TextView ecoutText;
    @ViewInject(R.id.tv_hardware)
    private TextView hardwareText;
    @ViewInject(R.id.tv_fota_version)
    private TextView fotaVersionText;
    @ViewInject(R.id.tv_apk_version)
    private TextView apkVersionText;
    @ViewInject(R.id.et_point)
    private EditText pointEdit;
    @ViewInject(R.id.tv_delete)
    private TextView deleteText;
    @ViewInject(R.id.tv_start_signal)
    private TextView startSignalText;
    @ViewInject(R.id.tv_start_id)
    private TextView startIdText;
    @ViewInject(R.id.tv_start_up_flow)
    private TextView startUpFlowText;
    @ViewInject(R.id.tv_start_down_flow)
    private TextView startDownFlowText;
    @ViewInject(R.id.tv_start_mode)
    private TextView startModeText;
    @ViewInject(R.id.iv_start_2G)
    private ImageView startMode2GIcon;
    @ViewInject(R.id.iv_start_3G)
    private ImageView startMode3GIcon;
    @ViewInject(R.id.tv_flow_signal)
    private TextView flowSignalText;
    @ViewInject(R.id.tv_flow_id)
    private TextView flowIdText;
    @ViewInject(R.id.tv_flow_up_flow)
    private TextView flowUpFlowText;
    @ViewInject(R.id.tv_flow_down_flow)
    private TextView flowDownFlowText;
    @ViewInject(R.id.et_phone)
    private EditText phoneEdit;
    @ViewInject(R.id.et_account)
    private EditText accountEdit;
    @ViewInject(R.id.et_pwd)
    private EditText pwdEdit;

    /**
     * Each mode has a pair of flags: initialX holds the value last loaded or last saved, and
     * XSelected holds what the icon shows now. hasChanges reports a difference whenever any pair
     * disagrees, so both flags must be written together whenever a new baseline is set.
     */
    private boolean initialStart2G;
    private boolean start2GSelected;
    private boolean initialStart3G;
    private boolean start3GSelected;
    private boolean initialFlow2G;
    private boolean flow2GSelected;
    private boolean initialFlow3G;
    private boolean flow3GSelected;
    private boolean initialFlow4G;
    private boolean flow4GSelected;

    /**
     * Read from Preferences only inside showDeviceInfo, and only when a bean is present, then
     * passed to setDeviceConfig; they stay null if no bean was ever shown.
     */
    private String uid;
    private String devicePwd;
    /**
     * Each APN field pairs an original value with the current value. The watchers write the
     * current value as trimmed text, and the original is replaced only by showDeviceInfo or by a
     * successful submit. The empty-string defaults keep the equals calls in hasChanges working
     * before any bean is loaded.
     */
    private String originalApn = "";
    private String apn = "";
    private String originalApnNum = "";
    private String apnNum = "";
    private String originalApnUser = "";
    private String apnUser = "";
    private String originalApnPwd = "";
    private String apnPwd = "";

    /**
     * Used only by onRefresh to request fresh device data; the submit path creates its own
     * instance.
     */
    private DeviceUsageApi deviceHelper;
    /**
     * Holds the bean last shown. The reset button redraws from it, so it is the state that edits
     * are discarded back to.
     */
    private DeviceInfoBean.DataBean deviceBean = null;

    /**
     * Created with the field so it exists before initData registers it and before onDestroy
     * unregisters it.
     */
    private BroadcastReceiver receiver = new ConnectReceiver();

    @Override
    protected void initParams(Bundle params) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //设置状态栏颜色
            StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.colorTitleColor));
        }
        setContentView(R.layout.activity_device_debug);
        // Fills every @ViewInject field from the layout that was just set, so it must run after
        // setContentView and before any code touches those views.
        x.view().inject(this);
    }

    @Override
    protected void initView() {
        backButton.setImageResource(R.drawable.icon_common_back);
        titleText.setText(getResources().getString(R.string.activity_device_debug_title));
        finishText.setText(getResources().getString(R.string.actionbar_finish));
        deleteText.setText(getResources().getString(R.string.actvity_register_dialog_msg6));

        // Both action buttons start hidden, because there is nothing to save or reset until
        // hasChanges first returns true.
        finishText.setVisibility(View.INVISIBLE);
        deleteText.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        deviceHelper = new DeviceUsageApi();
        Intent intent = getIntent();
        // The bean is optional. Without it deviceBean stays null, showDeviceInfo does nothing, and
        // the screen keeps its layout defaults until a refresh succeeds.
        if (IntentUtils.hasExtra(intent, "extra_device_info")) {
            deviceBean = (DeviceInfoBean.DataBean) intent.getSerializableExtra("extra_device_info");
        }

        // Listens on the local broadcast manager for the success and failure actions that end a
        // pull-to-refresh; onDestroy removes this registration.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(receiver, IntentUtils.createIntentFilter("ACTION_CONNECT_DEVICE_SUCCESS",
                        "ACTION_CONNECT_DEVICE_FAIL"));
        showDeviceInfo(deviceBean);
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(this);
        finishText.setOnClickListener(this);
        deleteText.setOnClickListener(this);
        flowMode2GIcon.setOnClickListener(this);
        flowMode3GIcon.setOnClickListener(this);
        flowMode4GIcon.setOnClickListener(this);
        startMode2GIcon.setOnClickListener(this);
        startMode3GIcon.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);

        // Each of the four watchers mirrors one field into its current value and then re-evaluates
        // the buttons. They also fire when showDeviceInfo calls setText, which is why that method
        // sets the originals before it fills the fields.
        pointEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Trimming means edits that only add or remove surrounding spaces leave apn
                // unchanged. A loaded value that has its own surrounding spaces will differ from
                // its untrimmed original once the watcher runs.
                apn = editable.toString().trim();
                updateButtonVisibility(hasChanges());
            }
        });
        accountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                apnUser = editable.toString().trim();
                updateButtonVisibility(hasChanges());
            }
        });

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                apnNum = editable.toString().trim();
                updateButtonVisibility(hasChanges());
            }
        });
        pwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                apnPwd = editable.toString().trim();
                updateButtonVisibility(hasChanges());
            }
        });

        // On the Next action, the point, phone and account fields each clear their own focus and
        // make the following field focusable, giving the order point, phone, account, password.
        pointEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent event) {
                if (i == EditorInfo.IME_ACTION_NEXT) {
                    pointEdit.clearFocus();
                    phoneEdit.setFocusable(true);
                }
                // Returning false leaves the event unconsumed, so the keyboard's own Next handling
                // still runs after the focus changes.
                return false;
            }
        });

        phoneEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent event) {
                if (i == EditorInfo.IME_ACTION_NEXT) {
                    phoneEdit.clearFocus();
                    accountEdit.setFocusable(true);
                }
                return false;
            }
        });

        accountEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent event) {
                if (i == EditorInfo.IME_ACTION_NEXT) {
                    accountEdit.clearFocus();
                    pwdEdit.setFocusable(true);
                }
                return false;
            }
        });

        // The last field in the chain has no special Next handling and also returns false, so the
        // default editor action runs.
        pwdEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent event) {
                return false;
            }
        });
    }

    @Override
    protected void onLeftFling() {
        super.onLeftFling();
        finish();
    }

    /**
     * super.onDestroy runs before the receiver is removed, so the activity's teardown happens
     * first.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.tv_finish:
                submitDeviceSettings();
                break;
            // The reset button redraws from the stored bean. Because showDeviceInfo resets both
            // the current values and the baselines, hasChanges becomes false and the watchers hide
            // the buttons again.
            case R.id.tv_delete:
                showDeviceInfo(deviceBean);
                break;

            // Each mode icon flips its current flag, mirrors it into the icon's selected state,
            // and re-checks for changes. The selected state matters because getStartModeValue and
            // getFlowModeValue read the icons, not the flags.
            case R.id.iv_start_3G:
                start3GSelected = !start3GSelected;
                startMode3GIcon.setSelected(start3GSelected);
                updateButtonVisibility(hasChanges());
                break;
            case R.id.iv_start_2G:
                start2GSelected = !start2GSelected;
                startMode2GIcon.setSelected(start2GSelected);

                updateButtonVisibility(hasChanges());
                break;
            case R.id.iv_flow_2G:
                flow2GSelected = !flow2GSelected;
                flowMode2GIcon.setSelected(flow2GSelected);
                updateButtonVisibility(hasChanges());
                break;
            case R.id.iv_flow_3G:
                flow3GSelected = !flow3GSelected;
                flowMode3GIcon.setSelected(flow3GSelected);
                updateButtonVisibility(hasChanges());
                break;
            case R.id.iv_flow_4G:
                flow4GSelected = !flow4GSelected;
                flowMode4GIcon.setSelected(flow4GSelected);
                updateButtonVisibility(hasChanges());
                break;
        }
    }

    /**
     * Returns at once for a null bean, leaving the screen and all state unchanged.
     */
    private void showDeviceInfo(DeviceInfoBean.DataBean bean) {
        if (bean != null) {
            // Devices whose type matches "U3", ignoring case, show separate upload and download
            // rates. Every other type shows only the single combined rate row.
            if (bean.getDevtype().equalsIgnoreCase("U3")) {
                flowSpeedLayout.setVisibility(View.GONE);
                flowUpSpeedLayout.setVisibility(View.VISIBLE);
                flowDownSpeedLayout.setVisibility(View.VISIBLE);
            } else {
                flowSpeedLayout.setVisibility(View.VISIBLE);
                flowUpSpeedLayout.setVisibility(View.GONE);
                flowDownSpeedLayout.setVisibility(View.GONE);
            }

            // The "null" string is only the Preferences default when a key is missing. It is
            // passed to the server like any other value.
            uid = Preferences.getString("phonenum", "null");
            devicePwd = Preferences.getString("pwd", "null");
            bean.getDevice();
            bean.getVersion();
            bean.getRev();
            int power = bean.getBattery();
            int cpu = bean.getCpuusage();
            int uptime = bean.getUptime();
            bean.getDatatype();
            bean.getDatatval();
            bean.getIspid();
            bean.getIspname();
            bean.getSigint();
            bean.getSigtype();
            bean.getSimst();
            int dataDown = bean.getDatadown();
            int dataUp = bean.getDataup();
            String cellId = bean.getCellid();
            int rate = bean.getRate();
            int upRate = bean.getRateup();
            int downRate = bean.getRatedown();
            bean.getNettype();
            String netEnb = bean.getNetenb();
            String imei = bean.getRimei();
            String gCellId = bean.getGcellid();
            int gSigInt = bean.getGsigint();
            int gDataup = bean.getGdataup();
            int gDataDown = bean.getGdatadown();
            int gNetType = bean.getGnettype();
            String gNetEnb = bean.getGnetenb();

            bean.getWificonnt();
            bean.getWifisig();
            bean.getWififreq();
            String apnVal = bean.getApn();
            String apnNum = bean.getApnnum();
            String apnUsr = bean.getApnusr();
            String apnPwd = bean.getApnpwd();
            // All mode flags and icons are cleared first, together with their baselines, so a flag
            // left by an earlier load or by user toggling cannot survive. The parsing loops below
            // then turn on only the modes the bean lists.
            start2GSelected = false;
            startMode2GIcon.setSelected(false);
            initialStart2G = start2GSelected;

            start3GSelected = false;
            startMode3GIcon.setSelected(false);
            initialStart3G = start3GSelected;

            flow2GSelected = false;
            flowMode2GIcon.setSelected(false);
            initialFlow2G = flow2GSelected;

            flow3GSelected = false;
            flowMode3GIcon.setSelected(false);
            initialFlow3G = flow3GSelected;

            flow4GSelected = false;
            flowMode4GIcon.setSelected(false);
            initialFlow4G = flow4GSelected;

            // The originals are set here, before the setText calls at the end. Each watcher that
            // fires then compares against the new baseline, and an untouched reload leaves
            // hasChanges false.
            apn = apnVal;
            originalApn = apnVal;

            this.apnNum = apnNum;
            originalApnNum = apnNum;

            apnUser = apnUsr;
            originalApnUser = apnUsr;

            this.apnPwd = apnPwd;
            originalApnPwd = apnPwd;

            // The label shows the raw signal value with its range (0~31), for example "18 (0~31)".
            // The mode line below simply appends " G" to the number, so 4 becomes "4 G".
            startSignalText.setText(gSigInt + " (0~31)");
            // Cell id, IMEI, charging, discharging and hardware are written only when non-empty,
            // so an empty value keeps whatever text the view already had.
            if (!TextUtils.isEmpty(gCellId)) {
                startIdText.setText(gCellId);
            }
            startUpFlowText.setText(StringUtil.formatSpeed(gDataup));
            startDownFlowText.setText(StringUtil.formatSpeed(gDataDown));
            startModeText.setText(gNetType + " G");
            if (!TextUtils.isEmpty(imei)) {
                imeiText.setText(imei);
            }

            // The start-mode list is split on semicolons. For "2;3" both start icons become
            // selected. Entries other than "2" and "3" are skipped, because the start section has
            // no 4G icon.
            String[] netEnbArray = gNetEnb.split(";");
            LogWriter.getInstance().info("startMode: " + Arrays.toString(netEnbArray));
            for (String str : netEnbArray) {
                if (str.equalsIgnoreCase("2")) {
                    startMode2GIcon.setSelected(true);
                    start2GSelected = true;
                    initialStart2G = true;
                } else if (str.equalsIgnoreCase("3")) {
                    startMode3GIcon.setSelected(true);
                    start3GSelected = true;
                    initialStart3G = true;
                }
            }

            flowSignalText.setText(bean.getShowSigint());
            if (!TextUtils.isEmpty(cellId)) {
                flowIdText.setText(cellId);
            }
            flowUpFlowText.setText(StringUtil.formatSpeed(dataUp));
            flowDownFlowText.setText(StringUtil.formatSpeed(dataDown));
            flowSpeedText.setText(StringUtil.formatSpeed(rate));
            flowUpSpeedText.setText(String.format("%s/S", StringUtil.formatSpeed(upRate)));
            flowDownSpeedText.setText(String.format("%s/S", StringUtil.formatSpeed(downRate)));
            flowModeText.setText(bean.getSigtype());

            // The flow-mode list uses the same format but also accepts "4". For "2;4" the 2G and
            // 4G icons and their flags and baselines are set, and 3G stays off.
            String[] netEnbArray2 = netEnb.split(";");
            LogWriter.getInstance().debug("flowMode: " + Arrays.toString(netEnbArray2));
            for (String str : netEnbArray2) {
                if (str.equalsIgnoreCase("2")) {
                    flowMode2GIcon.setSelected(true);
                    flow2GSelected = true;
                    initialFlow2G = true;
                } else if (str.equalsIgnoreCase("3")) {
                    flowMode3GIcon.setSelected(true);
                    flow3GSelected = true;
                    initialFlow3G = true;
                } else if (str.equalsIgnoreCase("4")) {
                    flowMode4GIcon.setSelected(true);
                    flow4GSelected = true;
                    initialFlow4G = true;
                }
            }

            wifiSignalText.setText(bean.getShowWifisig());
            wifiCountText.setText(bean.getShowWifiCount());
            wifiBandsText.setText(bean.getShowWifiChannel());

            // Battery and CPU are shown as integer percentages, for example 87 becomes "87 %".
            // Uptime goes through StringUtil.formatDuration.
            devicePowerText.setText(power + " %");
            deviceTimeText.setText(StringUtil.formatDuration(uptime));
            deviceCpuText.setText(cpu + " %");

            String chargingTimes = bean.getShowCharging();
            if (!TextUtils.isEmpty(chargingTimes)) {
                chargingText.setText(chargingTimes);
            }

            String dischargingTimes = bean.getShowDischarging();
            if (!TextUtils.isEmpty(dischargingTimes)) {
                dischargingText.setText(dischargingTimes);
            }
            voltageText.setText(bean.getShowVoltage());
            ecinText.setText(bean.getShowEcin());
            ecoutText.setText(bean.getShowEcount());
            String hardware = bean.getHardware();
            if (!TextUtils.isEmpty(hardware)) {
                hardwareText.setText(hardware);
            }

            fotaVersionText.setText(bean.getVerfw());
            apkVersionText.setText(bean.getVersion());

            // Filling the fields last fires the watchers, which copy the trimmed text back into
            // the current APN values.
            pointEdit.setText(apnVal);
            phoneEdit.setText(apnNum);
            accountEdit.setText(apnUsr);
            pwdEdit.setText(apnPwd);
        }
    }

    /**
     * Save and reset always appear and disappear together, driven only by the boolean that
     * hasChanges returns.
     */
    private void updateButtonVisibility(boolean visible) {
        deleteText.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        finishText.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * True when any of the five mode pairs or the four APN pairs differ. Toggling an icon twice
     * restores equality, so the buttons hide again.
     */
    private boolean hasChanges() {
        return (initialStart2G != start2GSelected) || (initialStart3G != start3GSelected)
                || (initialFlow2G != flow2GSelected) || (initialFlow3G != flow3GSelected)
                || (initialFlow4G != flow4GSelected) || !originalApn.equals(apn)
                || !originalApnNum.equals(apnNum) || !originalApnUser.equals(apnUser)
                || !originalApnPwd.equals(apnPwd);
    }

    /**
     * The server call runs on a new thread so the UI thread is not blocked, and dialogs are posted
     * back with runOnUiThread. An IOException or a JSON error is printed and the failure dialog is
     * shown.
     */
    private void submitDeviceSettings() {
        // Mode values are built from the icons' selected state here, inside run on the worker
        // thread, and the shared APN fields are read at the same time.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The device IP is passed as the session argument of setDeviceConfig.
                String session = NetworkUtils.getDeviceIp();
                String startMode = getStartModeValue();
                String flowMode = getFlowModeValue();
                try {
                    String resultStr = ServerApi.getInstance().setDeviceConfig(session, uid, devicePwd, "R",
                            apn, apnNum, apnUser, apnPwd, startMode, flowMode);
                    try {
                        JSONObject object = new JSONObject(resultStr);
                        int code = object.getInt("code");
                        // Both 200 and 0 count as success; any other code shows the failure dialog
                        // and leaves the baselines unchanged.
                        if (code == 200 || code == 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Copying the current values into the baselines makes
                                    // hasChanges false, so the buttons hide. This runs on the UI
                                    // thread, the same thread where the watchers and click
                                    // handlers change these fields.
                                    originalApn = apn;
                                    originalApnNum = apnNum;
                                    originalApnUser = apnUser;
                                    originalApnPwd = apnPwd;
                                    initialStart2G = start2GSelected;
                                    initialStart3G = start3GSelected;
                                    initialFlow2G = flow2GSelected;
                                    initialFlow3G = flow3GSelected;
                                    initialFlow4G = flow4GSelected;
                                    updateButtonVisibility(hasChanges());
                                    showDialog(getResources().getString(R.string.str_activity_devicesetting_tip_success),
                                            R.layout.dialog_register, true);
                                }
                            });
                            // A fresh connect is started on the worker thread right after the
                            // success dialog is queued. The refresh branch of onConnectSucceeded
                            // applies its result only if the refresh layout is refreshing.
                            DeviceUsageApi api = new DeviceUsageApi();
                            api.connectDevice();
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showDialog(getResources().getString(R.string.str_activity_devicesetting_tip_fail),
                                            R.layout.dialog_register, true);
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showFailDialogOnUiThread();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    showFailDialogOnUiThread();
                }

            }
        }).start();
    }

    /**
     * Wraps the failure dialog in runOnUiThread so both catch blocks of the worker thread can call
     * it.
     */
    private void showFailDialogOnUiThread() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showDialog(getResources().getString(R.string.str_activity_devicesetting_tip_fail),
                        R.layout.dialog_register, true);
            }
        });
    }

    /**
     * Inflates the given layout, which must contain a TextView with id tv_message, and shows a
     * non-cancelable dialog with a single dismiss button. When showTimer is true, a countdown is
     * prefixed to the message.
     */
    private void showDialog(final String message, int layoutId, boolean showTimer) {
        View view = LayoutInflater.from(this).inflate(layoutId, null);
        final TextView textView = (TextView) view.findViewById(R.id.tv_message);
        textView.setText(message);
        //设置不可取消
        final AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setView(view)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.activity_country_btn),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int arg1) {
                                dialog.dismiss();
                            }
                        });
        builder.show();

        if (showTimer) {
            // Runs for 3200 ms with 1000 ms ticks. With integer division, ticks near 3200, 2200
            // and 1200 ms left show "3 S", "2 S" and "1 S" before the message, and onFinish
            // follows at about 3.2 s.
            CountDownTimer countDownTimer = new CountDownTimer(3200, 1000) {
                @Override
                public void onTick(long millis) {
                    textView.setText(millis / 1000 + " S" + message);
                }

                @Override
                public void onFinish() {
                    // Called after the countdown ends. The dismiss button still closes the dialog.
                    keepDialogShowing(builder);
                }
            };

            countDownTimer.start();
        }

    }

    // Sets the "mShowing" field through reflection; failures are only logged.
    private void keepDialogShowing(AlertDialog.Builder builder) {
        try {
            Field field = builder.getClass()
                    .getSuperclass()
                    .getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(builder, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins the selected flow-mode icons in 2, 3, 4 order with semicolons, the same format that
     * showDeviceInfo parses. For example, 2G and 4G give "2;4", and no selection gives "".
     */
    private String getFlowModeValue() {
        String result = "";
        if (flowMode2GIcon.isSelected()) {
            result = "2";
        }
        if (flowMode3GIcon.isSelected()) {
            // The empty check avoids a leading separator when 2G is off, so 3G alone gives "3",
            // not ";3".
            result = TextUtils.isEmpty(result) ? "3" : result + ";" + "3";
        }
        if (flowMode4GIcon.isSelected()) {
            result = TextUtils.isEmpty(result) ? "4" : result + ";" + "4";
        }
        return result;
    }

    /**
     * Same joining as getFlowModeValue, but only for the two start-mode icons. Possible results
     * are "", "2", "3" and "2;3".
     */
    private String getStartModeValue() {
        String result = "";
        if (startMode2GIcon.isSelected()) {
            result = "2";
        }
        if (startMode3GIcon.isSelected()) {
            result = TextUtils.isEmpty(result) ? "3" : result + ";" + "3";
        }
        return result;
    }

    /**
     * Only starts a connect. The refresh spinner is stopped later by onConnectSucceeded or
     * onConnectFailed when the matching broadcast arrives.
     */
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        deviceHelper.connectDevice();
    }

    /**
     * The intent is unused. A failure only ends an active refresh and leaves the shown data
     * unchanged.
     */
    private void onConnectFailed(Intent intent) {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        }
    }

    /**
     * Broadcasts that arrive while isRefreshing() returns false are ignored, including the bean they carry.
     * A success without a bean keeps the values already shown, and finishRefresh() is still called.
     */
    private void onConnectSucceeded(Intent intent) {
        if (refreshLayout.isRefreshing()) {

            if (IntentUtils.hasExtra(intent, "KEY_ACTION_CONNECT_DEVICE")) {
                deviceBean = (DeviceInfoBean.DataBean) intent.getExtras().getSerializable("KEY_ACTION_CONNECT_DEVICE");
                if (deviceBean != null) {
                    showDeviceInfo(deviceBean);
                } else {
                    LogWriter.getInstance().error("connect success but bean is empty");
                }
            }
            // Stops the spinner after any success broadcast that arrives during a refresh, with or
            // without a usable bean.
            refreshLayout.finishRefresh();
        }
    }

    /**
     * Routes the two actions registered in initData to their handlers. Any other action is
     * ignored.
     */
    private class ConnectReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "ACTION_CONNECT_DEVICE_SUCCESS":
                    onConnectSucceeded(intent);
                    break;
                case "ACTION_CONNECT_DEVICE_FAIL":
                    onConnectFailed(intent);
                    break;
                default:
                    break;
            }
        }
    }
}
