/*
 * Shows a compact status panel with the login account, the overall SIP state, the current network
 * and a rough speed rating. refreshStatus rewrites all four views and runs on every onResume and
 * on ACTION_SIP_STATE_SHOW, while the other local broadcasts change only the account or SIP text.
 * Tapping the panel opens network settings when there is no network and the login screen when
 * logged out; otherwise it does nothing. The receiver registered in initData is unregistered in
 * onDestroyView.
 */
package net.zaltatro.uuwifi.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.zaltatro.app.base.BaseFragment;
import net.zaltatro.app.util.IntentUtils;
import net.zaltatro.app.util.NetworkUtils;
import net.zaltatro.app.util.Preferences;
import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.SipHelper;
import net.zaltatro.uuwifi.AppUtils;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SipStateFragment extends BaseFragment implements View.OnClickListener {

    @ViewInject(R.id.tv_account)
    private TextView accountView; //登录账号信息
    @ViewInject(R.id.tv_sip)
    private TextView sipView; //sip系统状态
    @ViewInject(R.id.tv_network)
    private TextView networkView; // 当前连接网络
    @ViewInject(R.id.rl_sip_state)
    private RelativeLayout sipStateLayout; // 点击区域
    @ViewInject(R.id.tv_speed)
    private TextView speedView; // 网络速度

    /**
     * Built with the fragment so the same instance is registered and later unregistered.
     */
    private BroadcastReceiver accountReceiver = new SipStateReceiver(); // 登录退出广播接收器

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sip_state, container, false);
        x.view().inject(this, rootView);
        return rootView;
    }

    @Override
    protected void initView() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume rereads network, login and SIP state, covering changes made while the
        // fragment was paused.
        refreshStatus();
    }

    /**
     * There is no connectivity receiver here, so network and speed text change only when
     * refreshStatus runs.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        // 注册广播接收器
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(accountReceiver, IntentUtils.createIntentFilter("ACTION_LOGOUT_SUCCESS",
                        "ACTION_LOGIN_SUCCESS", "ACTION_SIP_REGISTER_STATE",
                        "ACTION_SIP_STATE_SHOW"));
    }

    @Override
    public void initListener() {
        sipStateLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_sip_state:
                onSipStateClick();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters through the same LocalBroadcastManager used in initData; getActivity() must
        // still be available here.
        if (accountReceiver != null) { // 解注册
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(accountReceiver);
        }
    }

    private void onSipStateClick() {
        if (!NetworkUtils.isAvailable()) { // 无网络
            // Any Throwable raised while opening the settings screen is printed and swallowed, so
            // the tap never crashes the fragment.
            try {
                IntentUtils.openNetworkSettings(getActivity()); // 启动网络设置界面
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        } else { // 有网络
            // With a network and a logged-in account, the tap has no effect.
            if (!AppUtils.isLoggedIn()) { // 未登录
                AppUtils.openLoginActivity(getActivity()); // 启动登录界面
            }

        }
    }

    /**
     * Public and without an isAdded check, so callers must make sure the fragment is attached,
     * since getString needs it. Speed is rated WiFi and 4G good, 3G normal, 2G bad, and no_network
     * when nothing matches.
     */
    public void refreshStatus() {
        String networkType = NetworkUtils.getNetworkType(); // 获取网络类型
        if (networkType.contains("WiFi")) {
            String ssid = NetworkUtils.getWifiSsid(); // 获取WiFi ssid
            this.networkView.setText(ssid);
            this.speedView.setText(R.string.good); // 网络良好
        } else if (networkType.contains("2G")) {
            this.networkView.setText(getString(R.string.popwindow_uuwifi_network_2g));
            this.speedView.setText(R.string.bad);
        } else if (networkType.contains("3G")) {
            this.networkView.setText(getString(R.string.popwindow_uuwifi_network_3g));
            this.speedView.setText(R.string.normal);
        } else if (networkType.contains("4G")) {
            this.networkView.setText(getString(R.string.popwindow_uuwifi_network_4g));
            this.speedView.setText(R.string.good);
        } else {
            this.networkView.setText(R.string.no_network);
            this.speedView.setText(R.string.no_network);
        }
        if (AppUtils.isLoggedIn()) {
            // Shows the stored phone number, or the already_login text when none is stored.
            this.accountView.setText(Preferences.getString("phonenum"
                    , getString(R.string.already_login)));
        } else {
            this.accountView.setText(R.string.unlogin);
        }

        // sip 系统状态
        updateSipStateText();
    }

    /**
     * Logout also forces the SIP text to offline without asking SipHelper; login leaves the SIP
     * text for the next register broadcast or refresh.
     */
    private void updateLoginState(boolean isLogin) {
        if (isLogin) {
            this.accountView.setText(Preferences.getString("phonenum"
                    , getString(R.string.already_login)));
        } else {
            this.accountView.setText(R.string.unlogin);
            this.sipView.setText(R.string.offline);
        }
    }

    private void updateSipStateText() {
        // Same mapping as in the account page: -1 offline, 0 in progress, 1 online, anything else
        // offline.
        switch (SipHelper.get().getSipState()) {
            case -1:
                this.sipView.setText(getString(R.string.offline));
                break;
            case 0:
                this.sipView.setText(getString(R.string.sip_progress));
                break;
            case 1:
                this.sipView.setText(getString(R.string.online));
                break;
            default:
                this.sipView.setText(getString(R.string.offline));
        }
    }

    private void onSipStateShow() {
        if (!isAdded()) {
            return;
        }
        // An unregistered SIP state prompts SipHelper to recheck before the full refresh below.
        if (!AppUtils.isSipRegistered()) { // sip 未注册，尝试发起注册
            SipHelper.get().updateNetAndSipState();
        }
        refreshStatus();
    }

    private void onSipRegisterState() {
        if (!isAdded()) {
            return;
        }
        // Only the SIP line changes; account and network text are left as they were.
        updateSipStateText();
    }

    private void onLoginSuccess() {
        if (!isAdded()) {
            return;
        }
        updateLoginState(true);
    }

    private void onLogoutSuccess() {
        if (!isAdded()) {
            return;
        }
        updateLoginState(false);
    }

    private class SipStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "ACTION_LOGOUT_SUCCESS":
                    onLogoutSuccess();
                    break;
                case "ACTION_LOGIN_SUCCESS":
                    onLoginSuccess();
                    break;
                case "ACTION_SIP_REGISTER_STATE":
                    onSipRegisterState();
                    break;
                case "ACTION_SIP_STATE_SHOW":
                    onSipStateShow();
            }
        }
    }

}
