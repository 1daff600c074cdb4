/*
 * Hosts the account tab. It picks child fragments for the info, entrance and signed-out slots from
 * build-time boolean resources, switches those slots between the signed-in and signed-out states,
 * and marks the help row when the server reports a different app version. Work is started through
 * three helper objects. One receiver routes local broadcasts to the handler methods below. The
 * receiver is registered in initData and removed in onDestroy, and every handler first checks
 * isAdded.
 */
package net.zaltatro.uuwifi.ui.fragment;

import android.databinding.DataBindingUtil;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

import net.zaltatro.app.base.BaseFragment;
import net.zaltatro.app.log.LogWriter;
import net.zaltatro.app.util.AppUtil;
import net.zaltatro.app.util.IntentUtils;
import net.zaltatro.app.util.LoadingDialog;
import net.zaltatro.app.util.StatusBarUtil;
import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.AppUtils;
import net.zaltatro.uuwifi.account.AccountApi;
import net.zaltatro.uuwifi.account.ServerApiTasks;
import net.zaltatro.uuwifi.account.ShopClient;
import net.zaltatro.uuwifi.binding.FragmentAccountModuleBinding;
import net.zaltatro.uuwifi.bean.UrlBean;
import net.zaltatro.uuwifi.ui.activity.AboutSettingActivity;
import net.zaltatro.uuwifi.ui.setup.LoginActivity;
import net.zaltatro.uuwifi.util.FormatUtils;

public class AccountMoudleFragment extends BaseFragment implements View.OnClickListener,
        com.scwang.smartrefresh.layout.listener.OnRefreshListener {

    private FragmentManager fragmentManager;
    /**
     * These stay null after a restore, because the children then come back from the child manager
     * by tag and are not created again.
     */
    private Fragment infoFragment, entranceFragment, unloginFragment;
    private FragmentAccountModuleBinding binding = null;

    private ShopClient shopHelper;
    private AccountApi logoutHelper;
    private ServerApiTasks updateHelper;
    /**
     * Set in initData and compared with the server version; while it is empty, onAppVersionSuccess
     * hides the red point.
     */
    private String currentVersion = "";

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account_moudle, container, false);
        // The binding is kept for every later view access, so initView, initListener, initData and
        // the handlers all need createView to have run first.
        binding = DataBindingUtil.bind(view);
        return view;
    }

    @Override
    protected void initView() {
        // The spacer is sized to the status bar height only when the build neither shows the
        // status bar nor wants immersion; otherwise the layout's own size is kept.
        if (!getResources().getBoolean(R.bool.showStatusBar) && !getResources().getBoolean(R.bool.needImmersion)){
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, StatusBarUtil.getStatusBarHeight(getActivity()));
            binding.viewStatus.setLayoutParams(params);
        }
        if (getResources().getBoolean(R.bool.needTitle)) {
            binding.viewTitle.getRoot().setVisibility(View.VISIBLE);
            binding.viewTitle.tvTitle.setText(getString(R.string.account_name));
        }else {
            binding.viewTitle.getRoot().setVisibility(View.GONE);
        }
        // The starting state is read from AppUtils here; after that only the login and logout
        // broadcasts change it.
        setLoggedIn(AppUtils.isLoggedIn());
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        logoutHelper = new AccountApi();
        updateHelper = new ServerApiTasks();
        shopHelper = new ShopClient();
        // Removing first keeps a single registration if initData runs again on this instance;
        // LocalBroadcastManager would otherwise deliver each broadcast twice, and removing a
        // receiver that is not registered does nothing.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(actionReceiver);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(actionReceiver, IntentUtils.createIntentFilter(
                "ACTION_LOGIN_SUCCESS",
                "ACTION_LOGOUT_SUCCESS", "ACTION_LOGOUT_FAIL",
                "ACTION_UPDATE_PACKAGE", "ACTION_UPDATE_ACCOUNT",
                "ACTION_APP_VERSION_FAIL", "ACTION_APP_VERSION_APP"));
        fragmentManager = getChildFragmentManager();
        // A child found under this tag means the children were restored with saved state, and
        // adding them again would stack duplicate panels in the same containers.
        if (fragmentManager.findFragmentByTag("TAG_INFO") != null) {
            // The child fragments came back with this fragment's saved state; none is added again.
        } else if (getResources().getBoolean(R.bool.showShop)){
            if (infoFragment == null) {
                infoFragment = new AccountWxInfoFragment();
            }
            if (entranceFragment == null) {
                entranceFragment = new AccountOrderFragment();
            }
            // commitAllowingStateLoss does not throw if state was already saved, at the cost that
            // this transaction may be lost on a restore.
            fragmentManager.beginTransaction().add(R.id.frl_info, infoFragment, "TAG_INFO")
                    .add(R.id.frl_entrance, entranceFragment, "TAG_ENTRANCE").commitAllowingStateLoss();
        }else if(getResources().getBoolean(R.bool.containPhone)){
            if (infoFragment == null) {
                infoFragment = new AccountSipInfoFragment();
            }
            if (entranceFragment == null) {
                entranceFragment = new AccountEntranceFragment();
            }
            if (unloginFragment == null) {
                unloginFragment = new AccountUnloginFragment();
            }
            fragmentManager.beginTransaction().add(R.id.frl_info, infoFragment, "TAG_INFO")
                    .add(R.id.frl_entrance, entranceFragment, "TAG_ENTRANCE")
                    .add(R.id.frl_unlogin, unloginFragment, "TAG_UNLOGIN").commitAllowingStateLoss();
        }else {
            if (infoFragment == null) {
                infoFragment = new AccountDataInfoFragment();
            }
            if (entranceFragment == null) {
                entranceFragment = new AccountEntranceFragment();
            }
            if (unloginFragment == null) {
                unloginFragment = new AccountUnloginFragment();
            }
            fragmentManager.beginTransaction().add(R.id.frl_info, infoFragment, "TAG_INFO")
                    .add(R.id.frl_entrance, entranceFragment, "TAG_ENTRANCE")
                    .add(R.id.frl_unlogin, unloginFragment, "TAG_UNLOGIN").commitAllowingStateLoss();
        }

        // Only builds with enableUpdateApk start a version check; the red point reacts to the
        // version broadcasts in onAppVersionSuccess and onAppVersionFail.
        if (getResources().getBoolean(R.bool.enableUpdateApk)){
            updateHelper.checkVersionOfType(AppUtils.getAppVersionType());
        }

        if (getResources().getBoolean(R.bool.showShop)){
            shopHelper.getOrderNumber();//更新相关订单状态
        }
        // The version name is shown in the help row and also kept for the comparison in
        // onAppVersionSuccess.
        currentVersion = AppUtil.getVersionName();
        binding.tvHelpContent.setText(currentVersion);
    }

    @Override
    public void initListener() {
        binding.llHelp.setOnClickListener(this);
        binding.tvLogout.setOnClickListener(this);
        binding.refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_logout:
                logout();
                break;
            case R.id.ll_help:
                openAboutSetting();
                break;
            default:break;
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        if (getResources().getBoolean(R.bool.showShop)){
            shopHelper.getOrderNumber();//更新相关订单状态
        }
        // The spinner closes after a fixed 2000 ms delay whether or not the order request has
        // finished; builds without showShop refresh nothing.
        refreshlayout.finishRefresh(2000);
    }

    private void logout() {
        // The dialog stays up until onLogoutEvent dismisses it on a logout success or failure
        // broadcast.
        LoadingDialog.getInstance().show();
        logoutHelper.logout();
    }

    private void openAboutSetting() {
        startActivity(new Intent(getActivity(), AboutSettingActivity.class));
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in initData so the receiver does not outlive the fragment.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(actionReceiver);
        super.onDestroy();
    }


    /*********************************************************************************
     * 设置帐户信息界面图标的隐藏与显示，包括退出按钮
     ********************************************************************************/
    private void setLoggedIn(boolean isLoggedIn) {
        // The info and logout rows are shown together and the signed-out panel is their opposite,
        // so exactly one of the two panels is visible.
        if (isLoggedIn) {
            binding.flInfo.setVisibility(View.VISIBLE);
            binding.flUnlogin.setVisibility(View.GONE);
            binding.llLogout.setVisibility(View.VISIBLE);
        } else {
            binding.flInfo.setVisibility(View.GONE);
            binding.flUnlogin.setVisibility(View.VISIBLE);
            binding.llLogout.setVisibility(View.GONE);
        }
    }

    //广播
    private class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter also lets ACTION_UPDATE_PACKAGE and ACTION_UPDATE_ACCOUNT through; they
            // match no case and are ignored.
            switch (intent.getAction()) {
                case "ACTION_APP_VERSION_APP": onAppVersionSuccess(intent); break;
                case "ACTION_APP_VERSION_FAIL": onAppVersionFail(intent); break;
                // Logout success and logout failure share one handler, so both close the dialog
                // and leave the signed-in view.
                case "ACTION_LOGOUT_SUCCESS":
                case "ACTION_LOGOUT_FAIL": onLogoutEvent(intent); break;
                case "ACTION_LOGIN_SUCCESS": onLoginSuccess(intent); break;
            }
        }
    }

    private BroadcastReceiver actionReceiver = new ActionReceiver();

    //版本更新请求成功
    private void onAppVersionSuccess(Intent intent) {
        // Broadcasts can arrive while the fragment is detached, when getResources and
        // startActivity would throw; such broadcasts are dropped.
        if (!isAdded()) {
            return;
        }

        // Without this extra the red point keeps its current visibility.
        if (IntentUtils.hasExtra(intent, "KEY_APP_VERSION")) {
            UrlBean bean = (UrlBean) intent.getSerializableExtra("KEY_APP_VERSION");
            if (bean != null) {
                String serverVersion = bean.getVer();
                // Worked cases: current 1.2.0 and server 1.2.0 hide the point, and so does an
                // empty string on either side. For 1.2.0 against 1.3.0 the point is shown only if
                // FormatUtils.isVersionOlder returns true for that pair; any other result hides
                // it.
                if (TextUtils.isEmpty(currentVersion) || TextUtils.isEmpty(serverVersion) || currentVersion.equalsIgnoreCase(serverVersion)) {
                    binding.ivHelpRedPoint.setVisibility(View.GONE);
                }else if (FormatUtils.isVersionOlder(currentVersion, serverVersion)) {
                    binding.ivHelpRedPoint.setVisibility(View.VISIBLE);
                }else {
                    binding.ivHelpRedPoint.setVisibility(View.GONE);
                }
            } else {
                binding.ivHelpRedPoint.setVisibility(View.GONE);
                LogWriter.getInstance().error("app version request success but bean is empty");
            }
        }
    }

    // 版本更新请求失败
    private void onAppVersionFail(Intent intent) {
        if (!isAdded()) {
            return;
        }

        // A failed check always hides the red point; the same key is read here as error text, not
        // as a UrlBean.
        binding.ivHelpRedPoint.setVisibility(View.GONE);
        if (IntentUtils.hasExtra(intent, "KEY_APP_VERSION")) {
            String error = intent.getStringExtra("KEY_APP_VERSION");
            LogWriter.getInstance().error(error);
        }
    }

    //登录成功
    private void onLoginSuccess(Intent intent) {
        if (!isAdded()) {
            return;
        }
        setLoggedIn(true);
        // Shop builds skip the account info request after login; other builds ask for it again.
        if (!getResources().getBoolean(R.bool.showShop)){
            updateHelper.getAccountInfo("A,U,D,R");
        }
    }

    //退出登录
    private void onLogoutEvent(Intent intent) {
        if (!isAdded()) {
            return;
        }
        LoadingDialog.getInstance().dismiss();
        // With needMustLogin the user is sent to LoginActivity, and the panels are not switched to
        // the signed-out state.
        if (getResources().getBoolean(R.bool.needMustLogin)) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
        }else {
            setLoggedIn(false);
        }
    }

}
