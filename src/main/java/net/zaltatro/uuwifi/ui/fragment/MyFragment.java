/*
 * Shows the account page: a logged-in panel with the stored phone number, the current network and
 * one row per SIP address, or a login entry when logged out. initView picks the panel from
 * AppUtils.isLoggedIn(). initData registers a local receiver for login, logout and SIP-register
 * actions and a system receiver for connectivity changes, and onDestroyView unregisters both, so
 * those two methods must stay paired. Broadcasts, pull-to-refresh and becoming visible again all
 * lead to updateNetworkState and updateSipStates, which rewrite the views in place. Logout shows a
 * shared loading dialog that onLogoutEvent dismisses when the success or fail broadcast arrives.
 */
package net.zaltatro.uuwifi.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.Map;
import java.util.Set;

import net.zaltatro.app.base.BaseFragment;
import net.zaltatro.app.util.AppUtil;
import net.zaltatro.app.util.DigitUtil;
import net.zaltatro.app.util.IntentUtils;
import net.zaltatro.app.util.LoadingDialog;
import net.zaltatro.app.util.NetworkUtils;
import net.zaltatro.app.util.Preferences;
import net.zaltatro.app.util.StatusBarUtil;
import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.SipHelper;
import net.zaltatro.uuwifi.AppUtils;
import net.zaltatro.uuwifi.account.AccountApi;
import net.zaltatro.uuwifi.ui.activity.AboutSettingActivity;
import net.zaltatro.uuwifi.ui.activity.AlterPasswordActivity;
import net.zaltatro.uuwifi.ui.activity.SettingCommonActivity;
import net.zaltatro.uuwifi.ui.setup.LoginActivity;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MyFragment extends BaseFragment implements View.OnClickListener, OnRefreshListener {

    @ViewInject(R.id.ll_account_login)
    private LinearLayout accountLoginLayout; // 登录布局
    @ViewInject(R.id.ll_account_logout)
    private LinearLayout accountLogoutLayout; // 未登录布局
    @ViewInject(R.id.tv_account)
    private TextView accountView; // 用户名称
    @ViewInject(R.id.tv_net_info)
    private TextView netInfoView; // 网络信息
    @ViewInject(R.id.tv_account_info)
    private TextView accountInfoView; // sip账号信息
    @ViewInject(R.id.ll_rechange)
    private LinearLayout rechargeLayout; // 充值
    @ViewInject(R.id.ll_pwd_change)
    private LinearLayout pwdChangeLayout; // 修改密码
    @ViewInject(R.id.tv_logout)
    private TextView logoutView; // 退出登录
    @ViewInject(R.id.ll_sip_account)
    private LinearLayout sipAccountLayout; // sip账号
    @ViewInject(R.id.view_status)
    private View statusBarView; // 状态栏
    @ViewInject(R.id.iv_right)
    private ImageButton rightButton; // setting
    @ViewInject(R.id.rl_help1)
    private RelativeLayout help1Layout; // 关于1
    @ViewInject(R.id.rl_help2)
    private RelativeLayout help2Layout; // 关于2
    @ViewInject(R.id.refresh_layout)
    private SmartRefreshLayout refreshLayout;

    /**
     * Both receivers are built with the fragment, so initData registers and onDestroyView
     * unregisters the same instances.
     */
    private BroadcastReceiver accountReceiver = new AccountStateReceiver(); // 登录退出广播接收器
    private ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver(); // 网络变化广播接收器

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my, container, false);
        // Fills every @ViewInject field from this root view; any of those fields read before this
        // call is still null.
        x.view().inject(this, rootView);
        return rootView;
    }

    @Override
    protected void initView() {
        // 设置顶部状态栏高度
        if (!AppUtil.getAppContext().getResources().getBoolean(R.bool.showStatusBar)) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams. MATCH_PARENT,
                    StatusBarUtil.getStatusBarHeight(getActivity()));
            statusBarView.setLayoutParams(params);
        }
        // Besides choosing the panel, the logged-in branch also fills the network and SIP text.
        updateLoginState(AppUtils.isLoggedIn());
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // 注册广播接收器
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(accountReceiver, IntentUtils.createIntentFilter("ACTION_LOGIN_SUCCESS",
                        "ACTION_LOGOUT_SUCCESS",
                        "ACTION_LOGOUT_FAIL", "ACTION_SIP_REGISTER_STATE"));
        // CONNECTIVITY_ACTION is a system broadcast, so it is registered on the activity and not
        // on LocalBroadcastManager; onDestroyView must unregister it through the same activity.
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION); // 网络变化广播
        getActivity().registerReceiver(connectivityReceiver, intentFilter);
    }

    @Override
    public void initListener() {
        this.rightButton.setOnClickListener(this);
        this.help1Layout.setOnClickListener(this);
        this.rechargeLayout.setOnClickListener(this);
        this.pwdChangeLayout.setOnClickListener(this);
        this.logoutView.setOnClickListener(this);
        this.accountLogoutLayout.setOnClickListener(this);
        this.help2Layout.setOnClickListener(this);
        this.refreshLayout.setOnRefreshListener(this); // 刷新
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only becoming visible triggers a refresh; hiding leaves the views as they are.
        if (!hidden) {
            updateNetworkState();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each receiver is unregistered from the manager it was registered with, and getActivity()
        // is dereferenced, so the fragment must still have its activity here.
        if (accountReceiver != null) { // 解注册
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(accountReceiver);
        }
        if (connectivityReceiver != null) {
            getActivity().unregisterReceiver(connectivityReceiver);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_right: // 设置
                Intent intent = new Intent(getActivity(), SettingCommonActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_help1:
            case R.id.rl_help2:
                startActivity(new Intent(getActivity(), AboutSettingActivity.class));
                break;
            case R.id.ll_account_logout://点击登录键
                startActivity(new Intent(getActivity(), LoginActivity.class));
                break;
            case R.id.ll_rechange://充值
                // Opens the web page stored under "account_url", passing an empty string when none
                // is saved, with the title from account_name.
                AppUtils.openWebActivity(getActivity(), Preferences.getString("account_url", ""),
                        true, getString(R.string.account_name), true);
                break;
            case R.id.ll_pwd_change://修改密码
                startActivity(new Intent(getActivity(), AlterPasswordActivity.class)); //修改密码
                break;
            case R.id.tv_logout: //退出登录
                // The dialog stays up until ACTION_LOGOUT_SUCCESS or ACTION_LOGOUT_FAIL reaches
                // onLogoutEvent, which dismisses it.
                LoadingDialog.getInstance().show();
                AccountApi api = new AccountApi();
                api.logout();
                break;
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // finishRefresh(2000) ends the pull animation after a 2000 ms delay; the view updates
        // below run at once, not after the delay.
        refreshlayout.finishRefresh(2000);
        updateNetworkState();
        updateSipStates();
        // Only when SIP is not registered is SipHelper asked to recheck network and SIP state.
        if (!AppUtils.isSipRegistered()) {
            SipHelper.get().updateNetAndSipState();
        }
    }

    private void updateLoginState(boolean isLogin) {
        if (isLogin) {
            this.accountLoginLayout.setVisibility(View.VISIBLE);
            this.accountLogoutLayout.setVisibility(View.GONE);
            // The label becomes the account_colon text followed by two spaces and the stored
            // number, or just the spaces when no number is stored.
            String account = Preferences.getString("phonenum", ""); // 显示号码
            this.accountView.setText(R.string.account_colon);
            accountView.append("  " + account);
            updateNetworkState();
            updateSipStates();
        } else { //显示登录按键
            // Only visibility changes on logout, so the hidden network and SIP views keep their
            // old text.
            this.accountLoginLayout.setVisibility(View.GONE);
            this.accountLogoutLayout.setVisibility(View.VISIBLE);
        }
    }

    private void updateNetworkState() {
        // Matching is by substring in the order WiFi, 2G, 3G, 4G, and the first match wins; a type
        // containing none of these shows no_network.
        String networkType = NetworkUtils.getNetworkType(); // 获取网络类型
        if (networkType.contains("WiFi")) {
            String ssid = NetworkUtils.getWifiSsid(); // 获取WiFi ssid
            this.netInfoView.setText(ssid);
        } else if (networkType.contains("2G")) {
            this.netInfoView.setText(getString(R.string.popwindow_uuwifi_network_2g));
        } else if (networkType.contains("3G")) {
            this.netInfoView.setText(getString(R.string.popwindow_uuwifi_network_3g));
        } else if (networkType.contains("4G")) {
            this.netInfoView.setText(getString(R.string.popwindow_uuwifi_network_4g));
        } else {
            this.netInfoView.setText(R.string.no_network);
        }
    }

    private void updateSipStates() {
        // getString needs an attached fragment, and this method is also reached from broadcasts
        // that can arrive after detaching.
        if (!isAdded()) {
            return;
        }
        // -1 shows offline, 0 in progress and 1 online; any other value also shows offline.
        int state = SipHelper.get().getSipState();
        switch (state) {
            case -1:
                this.accountInfoView.setText(getString(R.string.offline));
                break;
            case 0:
                this.accountInfoView.setText(getString(R.string.sip_progress));
                break;
            case 1:
                this.accountInfoView.setText(getString(R.string.online));
                break;
            default:
                accountInfoView.setText(getString(R.string.offline));
        }

        // Rows are rebuilt from scratch on each call, so repeated refreshes never stack duplicate
        // rows.
        sipAccountLayout.removeAllViews();
        Map<String, Integer> sipAccountsInfo = SipHelper.get().getSipStateByUri();
        Set<String> uris = sipAccountsInfo.keySet();
        for (String uri : uris) {
            if (!TextUtils.isEmpty(uri)) { // 地址不为空
                final int sipState = sipAccountsInfo.get(uri);
                String ip = SipHelper.get().getIpByAddressUri(uri);
                String appId = SipHelper.get().getNameByAddressUri(uri);
                // Addresses whose resolved IP fails isValidIp get no row at all.
                if (!DigitUtil.isValidIp(ip)) {
                    continue;
                }

                // Not attached here, so the addView calls below choose the row's position.
                View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_sip_account, sipAccountLayout,
                        false);
                final ImageView stateIcon = (ImageView) itemView.findViewById(R.id.iv_state);
                final TextView sipAccountView = (TextView) itemView.findViewById(R.id.tv_name);
                sipAccountView.setText(appId);

                boolean isInternal = DigitUtil.isIntranetIp(ip);
                String ipAlias;
                if (isInternal) {
                    ipAlias = getString(R.string.ip_intranet);
                } else {
                    ipAlias = getString(R.string.extranet);
                }
                // The row text is appId followed by the intranet or extranet alias and the state
                // in parentheses; a state other than -1, 0 or 1 leaves only appId and the icon
                // from the layout.
                switch (sipState) {
                    case -1:
                        sipAccountView.append(ipAlias + "  (" + getString(R.string.offline) + ")");
                        stateIcon.setImageResource(R.drawable.icon_sip_state_offline);
                        break;
                    case 0:
                        sipAccountView.append(ipAlias + "  (" + getString(R.string.sip_progress) + ")");
                        stateIcon.setImageResource(R.drawable.icon_sip_state_progress);
                        break;
                    case 1:
                        sipAccountView.append(ipAlias + "  (" + getString(R.string.online) + ") ");
                        stateIcon.setImageResource(R.drawable.icon_sip_state_online);
                        break;
                }

                // Intranet rows go to index 0 and others are appended, so among several intranet
                // rows the one processed last ends up first: intranet A, then intranet B, gives B,
                // A, then the extranet rows in map order.
                if (isInternal) { // 局域网放在第一
                    sipAccountLayout.addView(itemView, 0);
                } else {
                    sipAccountLayout.addView(itemView);
                }
            }

        }
    }

    /**
     * Switches to the logged-in panel and refreshes network and SIP text, but only while attached.
     */
    private void onLoginSuccess(Intent intent) {
        if (!isAdded()) {
            return;
        }
        updateLoginState(true);
    }

    /**
     * Logout success and failure both end here: the dialog is dismissed, the login screen opens
     * and the host activity finishes, which also destroys this fragment's views.
     */
    private void onLogoutEvent(Intent intent) {
        if (!isAdded()) {
            return;
        }
        LoadingDialog.getInstance().dismiss();
        startActivity(new Intent(getActivity(), LoginActivity.class)); // 启动登录界面
        getActivity().finish();
    }

    /**
     * Maps each of the four registered action strings to its handler; each handler checks isAdded
     * itself, except the SIP-register path, which relies on the check inside updateSipStates.
     */
    private class AccountStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "ACTION_SIP_REGISTER_STATE":
                    updateSipStates();
                    break;
                case "ACTION_LOGOUT_SUCCESS":
                case "ACTION_LOGOUT_FAIL":
                    onLogoutEvent(intent);
                    break;
                case "ACTION_LOGIN_SUCCESS":
                    onLoginSuccess(intent);
                    break;
            }
        }
    }

    private class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the network line is updated; SIP rows wait for their own broadcast or a
            // refresh.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) { // 网络变化
                updateNetworkState();
            }
        }
    }

}
