/*
 * Shows a device's Wi-Fi settings screen and sends password, band and hide-SSID changes to the
 * device through ServerApi. initData fills the labels from the DeviceInfoBean extra. When that
 * extra is absent the band label holds "--", and every change action reads that as "device not
 * connected" and refuses with a toast. Each change shows the shared LoadingDialog, runs its
 * blocking request on a worker thread and reports the outcome as a numbered message to
 * WifiHandler, which dismisses the dialog and updates the UI on the activity's thread. Renaming
 * the SSID is handed to DeviceAlertSSIDActivity, and its result is read in onActivityResult.
 */
package net.zaltatro.uuwifi.ui.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.IOException;
import java.lang.ref.WeakReference;

import net.zaltatro.app.base.BaseActivity;
import net.zaltatro.app.log.LogWriter;
import net.zaltatro.app.util.DigitUtil;
import net.zaltatro.app.util.IntentUtils;
import net.zaltatro.app.util.LoadingDialog;
import net.zaltatro.app.util.NetworkUtils;
import net.zaltatro.app.util.StatusBarUtil;
import net.zaltatro.app.util.StringUtil;
import net.zaltatro.app.util.ThreadPoolUtil;
import net.zaltatro.app.util.ToastUtil;
import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.ServerApi;
import net.zaltatro.uuwifi.account.DeviceUsageApi;
import net.zaltatro.uuwifi.bean.DeviceInfoBean;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;
import org.xutils.view.annotation.ViewInject;

public class DeviceWiFiActivity extends BaseActivity implements View.OnClickListener{

    @ViewInject(R.id.iv_left)
    private ImageButton leftButton;
    @ViewInject(R.id.tv_title)
    private TextView titleText;
    //设置wifi频段
    @ViewInject(R.id.rl_wifi_bands)
    private RelativeLayout wifiBandsLayout;
    /**
     * Holds the band index as text, or "--" when no device info was passed; this text is both the
     * connection check and the band dialog's starting selection.
     */
    @ViewInject(R.id.tv_wifi_bands)
    private TextView wifiBandsText;
    //设置wifi密码
    @ViewInject(R.id.rl_wifi_pwd)
    private RelativeLayout wifiPwdLayout;
    @ViewInject(R.id.tv_setting_pwd)
    private TextView settingPwdText;
    @ViewInject(R.id.tv_setting_bands)
    private TextView settingBandsText;
    //hide SSID
    @ViewInject(R.id.tv_hide_ssid)
    private TextView hideSsidText;
    @ViewInject(R.id.ll_ssid_name)
    private LinearLayout ssidNameLayout;
    @ViewInject(R.id.tv_ssid_name)
    private TextView ssidNameText;
    @ViewInject(R.id.tv_setting_ssid_name)
    private TextView settingSsidNameText;
    @ViewInject(R.id.ll_ssid)
    private LinearLayout ssidLayout;

    /**
     * Filled with the device IP from NetworkUtils, which is what setWifiPassword and setWifiBand
     * receive as the device identifier.
     */
    private String deviceId;
    /**
     * Stays null unless the launching intent carries "extra_device_info".
     */
    private DeviceInfoBean.DataBean deviceInfo = null;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, so
     * worker threads post results here and handleMessage runs on that thread.
     */
    private Handler mHandler = new WifiHandler(this);
    /**
     * Holds the activity weakly so queued results do not keep a finished activity alive; messages
     * that arrive after finish or destroy are dropped along with anything still queued.
     */
    private static class WifiHandler extends Handler {
        private final WeakReference<DeviceWiFiActivity> activityRef;
        public WifiHandler(DeviceWiFiActivity activity){
            activityRef = new WeakReference<DeviceWiFiActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            DeviceWiFiActivity activity = activityRef.get();
            if(activity == null || activity.isFinishing() || activity.isDestroyed()){
                removeCallbacksAndMessages(null);
                return;
            }
            // Every message ends one request, so the shared loading dialog is closed before the
            // case is handled, even for a code that no case matches.
            LoadingDialog.getInstance().dismiss();//关闭加载对话框
			// Codes 1 and 2 answer the password request, 4 and 3 the band request, and 5 and 6 the
			// hide-SSID request; 2 and 3 carry the device's code in arg1, while 2016 (no reply or
			// IOException) and 2018 (unparsable reply) come only from the password and band
			// requests.
			switch (msg.what) {
                case 1://修改wifi密码成功1
                    activity.onSetPwdSuccess(msg);
                    break;
                case 2://修改wifi密码失败
                    activity.showSetPwdError(msg.arg1);
                    break;
                case 3://修改wifi频段失败
                    activity.showSetBandsError(msg.arg1);
                    break;
                case 4://修改wifi频段成功
                    ToastUtil.showShortResource(R.string.activity_device_wifi_set_bands_success);
                    break;
                case 5://subdue ssid success
                    activity.onHideSsidSuccess();
                    break;
                case 6://subdue ssid fail
                    activity.onHideSsidFail();
                    break;
				case 2018://数据解析失败
					ToastUtil.showShortResource(R.string.dialog_data_error);
					break;
				case 2016://网络连接失败
					ToastUtil.showShortResource(R.string.dialog_network_error);
					break;
			}
        }

    }
    @Override
    protected void initParams(Bundle bundle) {
        if(Build.VERSION.SDK_INT >= 21) {
            //设置普通状态栏
            int titleColor = getResources().getColor(R.color.colorTitleColor);
            StatusBarUtil.setStatusBarColor(this, titleColor);
        }
        setContentView(R.layout.activity_device_wifi_setting);
        // Injection must follow setContentView so the @ViewInject fields can find their views;
        // until then they are all null.
        x.view().inject(this);
    }

    @Override
    protected void initView() {
        leftButton.setImageResource(R.drawable.icon_common_back);//设置返回箭头
        titleText.setText(R.string.activity_device_wifi_title);
        // The bool resource decides whether the SSID section is shown at all.
        if (getResources().getBoolean(R.bool.showSSID)){
            ssidLayout.setVisibility(View.VISIBLE);
        }else {
            ssidLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData(Bundle bundle) {
        Intent intent = getIntent();
        if (IntentUtils.hasExtra(intent,"extra_device_info")) {
            deviceInfo  = (DeviceInfoBean.DataBean)intent.getSerializableExtra("extra_device_info");
        }
        // The SSID label shows the phone's current Wi-Fi network name, not a value from the device
        // info.
        ssidNameText.setText(NetworkUtils.getWifiSsid());
        if (deviceInfo != null) {
            int band = deviceInfo.getWififreq();
            int ssid = deviceInfo.getSsidhide();
            // Only ssidhide == 1 marks the toggle selected; any other value leaves it unselected,
            // and that selection later decides which request toggleHideSsid sends.
            if (ssid == 1) {
                hideSsidText.setSelected(true);
            }
            // Example: wififreq 1 becomes the label "1", which showBandsDialog parses back into
            // spinner position 1.
            wifiBandsText.setText(String.valueOf(band));
        }else {
            // This marker blocks all setting actions until the screen is opened again with device
            // info.
            wifiBandsText.setText("--");
        }
        deviceId = NetworkUtils.getDeviceIp();//获取设备ID
    }

    @Override
    protected void initListener() {
        leftButton.setOnClickListener(this);
        wifiBandsLayout.setOnClickListener(this);
        wifiPwdLayout.setOnClickListener(this);
        hideSsidText.setOnClickListener(this);
        ssidNameLayout.setOnClickListener(this);
        settingPwdText.setOnClickListener(this);
        settingBandsText.setOnClickListener(this);
        settingSsidNameText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_setting_pwd:
                showPwdDialog();
                break;
            case R.id.tv_setting_bands:
                showBandsDialog();
                break;
            case R.id.tv_hide_ssid:
                toggleHideSsid();
                break;
            case R.id.tv_setting_ssid_name:
                //check connection
                if (wifiBandsText.getText().toString().equals("--")){
                    ToastUtil.showShortResource(R.string.toast_device_connect);
                }else {
                    //to alter ssid
                    Intent intent = new Intent(this,DeviceAlertSSIDActivity.class);
                    // The result is matched by REQUEST_CODE_ALTER_SSID in onActivityResult.
                    startActivityForResult(intent,REQUEST_CODE_ALTER_SSID);
                }
                break;
            case R.id.iv_left:
                finish();
                break;
        }
    }
    //hide ssid
    private void toggleHideSsid(){
        //check connection
        if (wifiBandsText.getText().toString().equals("--")){
            ToastUtil.showShortResource(R.string.toast_device_connect);
        }else {
            LoadingDialog.getInstance().show();
            ThreadPoolUtil.execute(new Runnable() {
                @Override
                public void run() {
                    // Requests the opposite of the current state: selected (hidden) sends 0 to
                    // show the SSID again, and unselected sends 1 to hide it. The toggle itself
                    // changes only when message 5 arrives.
                    final int ssidhide = hideSsidText.isSelected() ? 0 : 1;
                    try {
                        ServerApi api = ServerApi.getInstance();
                        String hideSsidCallback = api.hideSsid(NetworkUtils.getDeviceIp(), ssidhide);
                        LogWriter.getInstance().debug("hide ssid callback -> " + hideSsidCallback);
                        if (hideSsidCallback == null) {
                            mHandler.obtainMessage(6).sendToTarget();
                            return;
                        }
                        JSONObject jsonObject = new JSONObject(hideSsidCallback);
                        int code = jsonObject.getInt("code");
                        // Both 200 and 0 count as success; a null reply, any other code, an
                        // IOException or a JSONException all become message 6, so this request
                        // never produces the 2016 or 2018 toast.
                        if (code != 200 && code != 0) {
                            mHandler.obtainMessage(6).sendToTarget();
                        } else {
                            mHandler.obtainMessage(5).sendToTarget();
                        }
                    } catch (IOException e) {
                        mHandler.obtainMessage(6).sendToTarget();
                        e.printStackTrace();
                    } catch (JSONException e) {
                        mHandler.obtainMessage(6).sendToTarget();
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping queued messages keeps a late worker result from reaching views after
        // destruction; WifiHandler also checks for this case.
        if(mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    //返回
    @Override
    protected void onLeftFling() {
        // A left fling behaves like the back arrow.
        super.onLeftFling();
        finish();
    }
    /**
     * 设置密码
     */
    private void showPwdDialog() {
        //check connection
        if (wifiBandsText.getText().toString().equals("--")){
            ToastUtil.showShortResource(R.string.toast_device_connect);
        }else {
            // Inflated with no parent because the view is handed to the AlertDialog.
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_wifi_pwd,null);
            final EditText pwdEdit = (EditText) view.findViewById(R.id.et_pwd);
            final EditText repeatPwdEdit = (EditText) view.findViewById(R.id.et_repeat_pwd);
            pwdEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // On the Next action, focus moves to the repeat field; returning false leaves
                    // the keyboard's default handling in place.
                    if(actionId == EditorInfo.IME_ACTION_NEXT){
                        pwdEdit.clearFocus();
                        repeatPwdEdit.requestFocus();
                    }
                    return false;
                }
            });
            repeatPwdEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Returns false so the IME action is left to the default handling.
                    return false;
                }
            });
            // The dialog is not cancelable, so it closes only through its two buttons; the
            // positive button trims both fields before changePassword validates them.
            new AlertDialog.Builder(this).setView(view).setCancelable(false)
                    .setNegativeButton(R.string.actvity_register_dialog_msg6, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton(R.string.actvity_register_dialog_msg5, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    String pwd = pwdEdit.getText().toString().trim();
                    String repeatPwd = repeatPwdEdit.getText().toString().trim();
                    changePassword(pwd, repeatPwd);
                }
            }).show();
        }
    }
    /**
     * 设置频段
     */
    private void showBandsDialog() {
        //check connection
        final String checkStr = wifiBandsText.getText().toString();
        if (checkStr.equals("--")){
            ToastUtil.showShortResource(R.string.toast_device_connect);
        }else {
            //show dialog
            final int[] band = {0};
            String bandTemp = wifiBandsText.getText().toString();
            // Example: the label "2" selects position 2, and a non-numeric label falls back to
            // position 0.
            if (!StringUtil.isNumeric(bandTemp)){
                LogWriter.getInstance().info("device wifi fraq is not digit");
                bandTemp = "0";
            }
            band[0] = Integer.parseInt(bandTemp);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_wifi_bands,null);
            Spinner spinner = (Spinner) view.findViewById(R.id.sp_bands);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.spinner_wifi_band));
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
            // The label value is used directly as the index, so it must lie inside the
            // spinner_wifi_band array.
            spinner.setSelection(band[0]);
            // The label follows every selection, including the callback triggered by setSelection
            // above. The confirmed request sends the last position; cancel restores the old label.
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    LogWriter.getInstance().debug("device info item selected: "+position+"; "+id);
                    band[0] = position;
                    wifiBandsText.setText(String.valueOf(band[0]));
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            new AlertDialog.Builder(this).setView(view).setCancelable(false)
                    .setNegativeButton(R.string.actvity_register_dialog_msg6, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            wifiBandsText.setText(checkStr);
                            dialog.dismiss();
                        }
                    }).setPositiveButton(R.string.actvity_register_dialog_msg5, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // WifiHandler dismisses this dialog when message 4, 3, 2016 or 2018 arrives
                    // from changeBands.
                    LoadingDialog.getInstance().show();//显示加载对话框
                    changeBands(band[0]);
                }
            }).create().show();
        }


    }

    /**
     * 修改密码
     */
	private void changePassword(final String pwd, String repeatPwd) {
        // The checks run in order and stop at the first failure, before any loading dialog or
        // thread starts: length 8 to 15, then letters and digits only, then equality. Example:
        // "abc12345" passes, "abc_12345" fails the pattern and "abc1234" fails the length check.
        if (pwd.length() < 8 || pwd.length() > 15) {
            ToastUtil.showShortText(getString(R.string.wifi_pwd_length));
            return;
        }
        if (!DigitUtil.matches("[A-Za-z0-9]*",pwd)){
            ToastUtil.showShortText(getString(R.string.pwd_contain_letter_number));
            return;
        }
		if(!pwd.equals(repeatPwd)){//比较两次输入的密码是否相同
			ToastUtil.showShortResource(R.string.activity_setpassword_tip4);//两次密码输入不一致
			return;
		}
        // Shown only after validation, so a rejected password never leaves the loading dialog
        // open.
        LoadingDialog.getInstance().show();
		new Thread(new Runnable() {
			@Override
			public void run() {//向服务器发送的数据有：设备ID,密码
				try {
					ServerApi serverAPi = ServerApi.getInstance();
					// Sends the device IP held in deviceId together with the new password; the
					// call blocks this worker thread.
					String passwordCallback = serverAPi.setWifiPassword(deviceId, pwd);
                    if(passwordCallback == null){
                        mHandler.obtainMessage(2016).sendToTarget();
                        return;
                    }
					try {
                        JSONObject jsonObject = new JSONObject(passwordCallback);
                        int code = jsonObject.getInt("code");
                        // 200 or 0 means success; the success message is queued before
                        // connectDevice runs on this thread, so the toast does not wait for that
                        // call.
                        if (code == 200 || code == 0) {
                            mHandler.obtainMessage(1).sendToTarget();//修改密码成功1
                            DeviceUsageApi manager = new DeviceUsageApi();
                            manager.connectDevice();
                        } else {
                            // arg1 carries the device's code so that showSetPwdError can append
                            // it.
                            mHandler.obtainMessage(2,code, 0).sendToTarget();//修改wifi密码失败
                        }
					} catch (JSONException e) {
						e.printStackTrace();
                        mHandler.obtainMessage(2018).sendToTarget();
					}
                } catch (IOException e) {
                    e.printStackTrace();
                    mHandler.obtainMessage(2016).sendToTarget();
				}
			}
		}).start();
	}
	
    /**
     * 修改频段
     */
    private void changeBands(final int band) {
        // Unlike changePassword, this method leaves the loading dialog to its caller,
        // showBandsDialog.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ServerApi serverAPi = ServerApi.getInstance();
                    // Sends the spinner position chosen in the dialog as the band value.
                    String bandCallback = serverAPi.setWifiBand(deviceId, band);
                    if(bandCallback == null){
                        mHandler.obtainMessage(2016).sendToTarget();
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(bandCallback);
                        int code = jsonObject.getInt("code");
                        if (code == 200 || code == 0) {//修改wifi频段成功
                            mHandler.obtainMessage(4).sendToTarget();
                            DeviceUsageApi manager = new DeviceUsageApi();
                            manager.connectDevice();
                        } else {
                            mHandler.obtainMessage(3, code, 0).sendToTarget();//修改wifi频段失败
                        }
                    } catch (JSONException e) {
                        mHandler.obtainMessage(2018).sendToTarget();
                        e.printStackTrace();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    mHandler.obtainMessage(2016).sendToTarget();
                }
            }
        }).start();
    }
    /**
     * handle alter ssid result
     */
    private static final int REQUEST_CODE_ALTER_SSID = 107;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case DeviceWiFiActivity.REQUEST_CODE_ALTER_SSID://alter ssid
                // Only RESULT_OK updates the label, and only with a non-empty "extra_device_ssid";
                // a cancelled or empty result keeps the previous name.
                if (resultCode == Activity.RESULT_OK){
                    String newSsid = data.getStringExtra("extra_device_ssid");
                    LogWriter.getInstance().debug("after alter ssid value -> "+newSsid);
                    if(!TextUtils.isEmpty(newSsid)){
                        ssidNameText.setText(newSsid);
                    }
                }
                break;
        }
    }
    /*===================================================================================================
    * 错误消息处理
    * */
    /**
     * 显示wifi密码设置失败的提示
     *
     * @param errorCode 错误代码
     */
    private void showSetPwdError(int errorCode) {
        // Example: device code 500 yields the fail text, then the code label, then "500".
        String msg = getString(R.string.activity_device_wifi_set_pwd_fail) + getResources().getString(R.string.code) + errorCode;
        ToastUtil.showShortText(msg);
    }

    /**
     * 显示wifi频段设置失败的提示
     *
     * @param errorCode 错误代码
     */
    private void showSetBandsError(int errorCode) {
        String msg = getString(R.string.activity_device_wifi_set_bands_fail) + getResources().getString(R.string.code) + errorCode;
        ToastUtil.showShortText(msg);
    }

    /**
     * 隐藏SSID成功处理
     */
    private void onHideSsidSuccess(){
        // Success flips the toggle, and its state before the flip picks the toast: selected means
        // the request was to show the SSID again, unselected means it was to hide it.
        if (hideSsidText.isSelected()){
            hideSsidText.setSelected(false);
            String hideText = getString(R.string.activity_device_cancel_hide_ssid);
            ToastUtil.showShortText(hideText);
        }else {
            hideSsidText.setSelected(true);
            String showText = getString(R.string.activity_device_hide_ssid_success);
            ToastUtil.showShortText(showText);
        }
    }

    /**
     * 隐藏ssid失败
     */
    private void onHideSsidFail(){
        // The toggle is left as it was, and its state tells which request failed: selected means
        // showing the SSID again failed, unselected means hiding it failed.
        if (hideSsidText.isSelected()){
            String text = getString(R.string.activity_device_cancel_hide_ssid_fail);
            ToastUtil.showShortText(text);
        }else {
            String text = getString(R.string.activity_device_hide_ssid_fail);
            ToastUtil.showShortText(text);
        }
    }
    /*错误处理结束
    ===================================================================================================*/
    private void onSetPwdSuccess(Message msg) {
        //提示wifi密码修改成功
        ToastUtil.showShortResource(R.string.activity_device_wifi_set_pwd_success);
    }
}
