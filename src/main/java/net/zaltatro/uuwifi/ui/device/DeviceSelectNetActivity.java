/*
 * Shows four check boxes for the device's first carrier, preselected from a device info extra, and
 * changes that setting only after the user confirms. A click restores the boxes to the stored
 * firstMnc and, if a different value was picked, opens a tip dialog whose request code is that
 * value. onPositiveClick then sends the value to the device server on a pool thread. Back on the
 * UI thread, a success stores the value, rechecks the boxes and reconnects through DeviceUsageApi,
 * while any failure only shows a toast.
 */
package net.zaltatro.uuwifi.ui.device;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import java.io.IOException;

import net.zaltatro.app.base.BaseActivity;
import net.zaltatro.app.util.IntentUtils;
import net.zaltatro.app.util.LoadingDialog;
import net.zaltatro.app.util.NetworkUtils;
import net.zaltatro.app.util.StatusBarUtil;
import net.zaltatro.app.util.ThreadPoolUtil;
import net.zaltatro.app.util.TipDialog;
import net.zaltatro.app.util.ToastUtil;
import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.ServerApi;
import net.zaltatro.uuwifi.account.DeviceUsageApi;
import net.zaltatro.uuwifi.bean.DeviceInfoBean;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The network selection row of DeviceFragment: the carrier the device dials first (firstmnc 0 auto, 46000, 46001, 46003).
 */
public class DeviceSelectNetActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.iv_left) private ImageView backButton;
    @ViewInject(R.id.cb_net_auto) private CheckBox autoCheck;
    @ViewInject(R.id.cb_net_mobile) private CheckBox mobileCheck;
    @ViewInject(R.id.cb_net_unicom) private CheckBox unicomCheck;
    @ViewInject(R.id.cb_net_telecom) private CheckBox telecomCheck;

    /**
     * -1 until the device info tells the current carrier.
     */
    private int firstMnc = -1;

    @Override protected void initParams(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.colorTitleColor));
        }
        setContentView(R.layout.activity_device_select_net);
        // inject fills the @ViewInject fields by id from the inflated layout, so it must follow
        // setContentView; every method that touches a box relies on it.
        x.view().inject(this);
    }

    @Override protected void initView() {
        backButton.setImageResource(R.drawable.icon_common_back);
        autoCheck.setText(R.string.firstmnc_auto_select);
        mobileCheck.setText(R.string.firstmnc_mobile);
        unicomCheck.setText(R.string.firstmnc_unicom);
        telecomCheck.setText(R.string.firstmnc_telecom);
    }

    @Override protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (IntentUtils.hasExtra(intent, "extra_device_info")) {
            // With no extra or a null bean, firstMnc stays -1, so no box is checked and any tap
            // differs from it and asks for confirmation.
            DeviceInfoBean.DataBean deviceInfo = (DeviceInfoBean.DataBean) intent.getSerializableExtra("extra_device_info");
            if (deviceInfo != null) {
                firstMnc = deviceInfo.getFirstmnc();
            }
        }
        refreshChecks();
    }

    @Override protected void initListener() {
        backButton.setOnClickListener(this);
        autoCheck.setOnClickListener(this);
        mobileCheck.setOnClickListener(this);
        unicomCheck.setOnClickListener(this);
        telecomCheck.setOnClickListener(this);
    }

    private void refreshChecks() {
        // At most one box is checked: firstMnc 46001 checks only unicomCheck, while -1 or any
        // other value leaves all four clear.
        autoCheck.setChecked(firstMnc == 0);
        mobileCheck.setChecked(firstMnc == 46000);
        unicomCheck.setChecked(firstMnc == 46001);
        telecomCheck.setChecked(firstMnc == 46003);
    }

    @Override public void onClick(View v) {
        // A click only asks for confirmation, with the carrier as request code; the boxes follow
        // the device once it accepts.
        switch (v.getId()) {
            case R.id.iv_left: finish(); break;
            case R.id.cb_net_auto: confirm(0, autoCheck); break;
            case R.id.cb_net_mobile: confirm(46000, mobileCheck); break;
            case R.id.cb_net_unicom: confirm(46001, unicomCheck); break;
            case R.id.cb_net_telecom: confirm(46003, telecomCheck); break;
        }
    }

    private void confirm(int netType, CheckBox check) {
        // A CheckBox toggles itself before onClick, so this undoes that toggle and the boxes keep
        // showing the stored carrier. For example, with 46001 stored, tapping mobile unchecks it
        // again and opens the dialog with 46000, while tapping unicom just rechecks it with no
        // dialog.
        refreshChecks();
        if (netType != firstMnc) {
            TipDialog.getInstance().showMessage(check.getText().toString(), netType);
        }
    }

    @Override public void onPositiveClick(int requestCode) {
        // -1 is skipped; any other code is taken as a carrier to send.
        if (requestCode != -1) {
            selectNet(requestCode);
        }
    }

    private void selectNet(final int netType) {
        LoadingDialog.getInstance().show();
        ThreadPoolUtil.execute(new Runnable() {
            @Override public void run() {
                boolean success = false;
                try {
                    String responseStr = ServerApi.getInstance().setVpxNetSelected(NetworkUtils.getDeviceIp(), netType);
                    if (!TextUtils.isEmpty(responseStr)) {
                        // A missing or non-integer code throws JSONException, and an empty reply
                        // skips parsing; both leave success false.
                        int code = new JSONObject(responseStr).getInt("code");
                        success = code == 200 || code == 0;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Copied into a final local because the inner Runnable cannot capture success,
                // which is reassigned above.
                final boolean selected = success;
                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        // firstMnc changes here on the UI thread, the same thread where
                        // refreshChecks and confirm read it.
                        LoadingDialog.getInstance().dismiss();
                        if (selected) {
                            firstMnc = netType;
                            refreshChecks();
                            ToastUtil.showShortResource(R.string.str_activity_devicesetting_tip_success);
                            new DeviceUsageApi().connectDevice();
                        } else {
                            ToastUtil.showShortResource(R.string.str_activity_devicesetting_tip_fail);
                        }
                    }
                });
            }
        });
    }

    @Override protected void onLeftFling() {
        // A left fling closes the screen like the back button, after the base class's own
        // handling.
        super.onLeftFling();
        finish();
    }
}
