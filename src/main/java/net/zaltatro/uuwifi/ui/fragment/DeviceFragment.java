/*
 * Shows the state of the connected Wi-Fi device and opens the device sub-screens from its rows.
 * The state shown covers title, version, battery, signal, operator, network type, clients, uptime,
 * packages and traffic. initView and updateDeviceInfoVisibility show or hide rows from resource
 * flags plus the agent-account flag, and initData creates the two API helpers and registers
 * ActionReceiver for local broadcasts. While the fragment is shown, handler and refreshRunnable
 * call connectDevice every count seconds, and pull-to-refresh calls it at once. ActionReceiver
 * routes each broadcast to an on… handler, which stores deviceInfo, pkgInfoList and rentList and
 * redraws through updateDeviceInfo, updatePackageInfo and updateFlowUsage. shouldRefresh and
 * connectFailCount decide when follow-up queries fire and when a lost device blanks the screen.
 */
package net.zaltatro.uuwifi.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import net.zaltatro.app.base.BaseFragment;
import net.zaltatro.app.util.DateUtil;
import net.zaltatro.app.util.DisplayUtil;
import net.zaltatro.app.util.IntentUtils;
import net.zaltatro.app.util.NetworkUtils;
import net.zaltatro.app.util.Preferences;
import net.zaltatro.app.util.ToastUtil;
import net.zaltatro.app.util.StatusBarUtil;
import net.zaltatro.app.util.AppUtil;
import net.zaltatro.app.io.FileUtils;
import net.zaltatro.app.log.LogWriter;
import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.AppConstants;
import net.zaltatro.uuwifi.EnumTypes;
import net.zaltatro.uuwifi.UUWiFiDataApplication;
import net.zaltatro.uuwifi.AppUtils;
import net.zaltatro.uuwifi.account.ServerApiTasks;
import net.zaltatro.uuwifi.bean.DeviceFlowInfoBean;
import net.zaltatro.uuwifi.bean.DeviceInfoBean;
import net.zaltatro.uuwifi.bean.FragmentsAvailable;
import net.zaltatro.uuwifi.bean.UrlBean;
import net.zaltatro.uuwifi.util.FormatUtils;
import net.zaltatro.uuwifi.util.FlowInfoUtils;
import net.zaltatro.uuwifi.ui.MainActivity;
import net.zaltatro.uuwifi.ui.account.PackageListActivity;
import net.zaltatro.uuwifi.ui.account.PackageOwnActivity;
import net.zaltatro.uuwifi.ui.device.DeviceClientsActivity;
import net.zaltatro.uuwifi.ui.device.DeviceControlActivity;
import net.zaltatro.uuwifi.ui.device.DeviceDebugActivity;
import net.zaltatro.uuwifi.ui.device.DeviceFactoryActivity;
import net.zaltatro.uuwifi.ui.device.DeviceInternetActivity;
import net.zaltatro.uuwifi.ui.device.DeviceLogActivity;
import net.zaltatro.uuwifi.ui.device.LogDownloader;
import net.zaltatro.uuwifi.ui.device.DeviceSelectNetActivity;
import net.zaltatro.uuwifi.ui.device.DeviceVersionActivity;
import net.zaltatro.uuwifi.ui.device.DeviceWiFiActivity;
import net.zaltatro.uuwifi.account.DeviceUsageApi;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Also implements the refresh listener, so a pull-down on refreshLayout lands in onRefresh. Every
 * clickable row shares the single onClick switch, keyed on view id.
 */
public class DeviceFragment extends BaseFragment implements View.OnClickListener,OnRefreshListener {
    @ViewInject(R.id.view_status)
    private View viewStatus;
    @ViewInject(R.id.iv_signal)
    private ImageView signalIcon;
    @ViewInject(R.id.iv_package_info)
    private ImageView packageInfoIcon;
    @ViewInject(R.id.tv_buy_package)
    private TextView buyPackageText;

    @ViewInject(R.id.tv_title)
    private TextView titleText;
    @ViewInject(R.id.iv_left)
    private ImageView leftIcon;
    @ViewInject(R.id.tv_version)
    private TextView versionText;
    @ViewInject(R.id.tv_power)
    private TextView powerText;

    @ViewInject(R.id.refresh_view)
    private SmartRefreshLayout refreshLayout;
    @ViewInject(R.id.view_title)
    private RelativeLayout titleView;
    @ViewInject(R.id.layout_device_message)
    private FrameLayout deviceMessageLayout;
    @ViewInject(R.id.tv_bands)
    private TextView bandsText;
    @ViewInject(R.id.tv_operator)
    private TextView operatorText;
    @ViewInject(R.id.tv_signal_strength)
    private TextView signalStrengthText;
    @ViewInject(R.id.tv_tele_info)
    private TextView teleInfoText;

    @ViewInject(R.id.rl_device_wifi)
    private RelativeLayout deviceWifiRelative;
    @ViewInject(R.id.tv_wifi)
    private TextView wifiText;

    @ViewInject(R.id.tv_flow_data)
    private TextView flowDataText;
    @ViewInject(R.id.tv_flow_data_unit)
    private TextView flowDataUnitText;
    @ViewInject(R.id.tv_flow_month)
    private TextView flowMonthText;
    @ViewInject(R.id.tv_flow_month_unit)
    private TextView flowMonthUnitText;

    @ViewInject(R.id.tv_boot_time)
    private TextView bootTimeText;
    @ViewInject(R.id.tv_cpu_info)
    private TextView cpuInfoText;

    @ViewInject(R.id.tv_device_info_empty)
    private TextView deviceInfoEmptyText;
    @ViewInject(R.id.ll_device_info)
    private LinearLayout deviceInfoLayout;
    @ViewInject(R.id.ll_device_msg)
    private LinearLayout deviceMsgLayout;
    @ViewInject(R.id.ll_flow_info)
    private LinearLayout flowInfoLayout;

    @ViewInject(R.id.ll_select_net)
    private LinearLayout selectNetLayout;
    @ViewInject(R.id.tv_select_net)
    private TextView selectNetText;
    @ViewInject(R.id.ll_device_wifi)
    private LinearLayout deviceWifiLayout;
    @ViewInject(R.id.tv_device_wifi)
    private TextView deviceWifiText;
    @ViewInject(R.id.ll_internet_mode)
    private LinearLayout internetModeLayout;
    @ViewInject(R.id.tv_internet_mode)
    private TextView internetModeText;
    @ViewInject(R.id.rl_version)
    private RelativeLayout versionLayout;
    @ViewInject(R.id.iv_version_red_point)
    private ImageView versionRedPoint;
    @ViewInject(R.id.ll_device_log)
    private LinearLayout deviceLogLayout;
    @ViewInject(R.id.ll_device_debug)
    private LinearLayout deviceDebugLayout;
    @ViewInject(R.id.ll_device_factory)
    private LinearLayout deviceFactoryLayout;
    @ViewInject(R.id.ll_device_control)
    private LinearLayout deviceControlLayout;
    @ViewInject(R.id.tv_device_control)
    private TextView deviceControlText;
    @ViewInject(R.id.ll_device_pack)
    private LinearLayout devicePackLayout;
    @ViewInject(R.id.tv_pack_info)
    private TextView packInfoText;

    /**
     * Created in initData. updateDeviceInfo uses it to report usage: with the device id and type
     * when connected, or with an empty id and "*" when no device is present.
     */
    private ServerApiTasks flowPresenter;
    /**
     * Created in initData and used for connectDevice (poll tick, refresh, becoming visible) and
     * for queryDeviceInfo with the field list "D,U,E,R". onHiddenChanged, onRefresh and
     * updateDeviceInfo call it without a null check.
     */
    private DeviceUsageApi deviceInfoPresenter;

    /**
     * Last monthly package list and rental list taken from onDeviceInfoSuccess. Each is kept until
     * a later broadcast carrying that extra replaces it, and openOwnPackages forwards both to the
     * package screen.
     */
    private List<DeviceFlowInfoBean.PkgInfosBean.DBean> pkgInfoList;
    private List<DeviceFlowInfoBean.RentListBean> rentList;

    /**
     * Starts at -1 in initData, meaning no package data yet; updatePackageInfo sets the real sum.
     * openOwnPackages opens only when it is above zero, so taps before data arrives, or with no
     * packages, do nothing.
     */
    private int packageCount;
    /**
     * Device id from the last snapshot drawn by updateDeviceInfo. The disconnected branch does not
     * reset it, so onUpdatePackage and the package extras keep using the last id seen.
     */
    private String device;
    /**
     * Firmware version from the last drawn snapshot. checkAppVersion returns early while it is
     * null or empty, so a version broadcast that arrives before any device snapshot leaves the red
     * dot untouched.
     */
    private String version = null;
    /**
     * Last accepted device snapshot, or null after a failure or a rejected message.
     * checkDeviceBound, createDeviceIntent and the control-row check all read it.
     */
    private DeviceInfoBean.DataBean deviceInfo;
    /**
     * Kept from the last ACTION_APP_VERSION_DEVICE broadcast, even when the device version is
     * unknown. createDeviceIntent forwards it only to DeviceVersionActivity.
     */
    private UrlBean appVersionBean = null;
    /**
     * Read from the oemname string resource in initView. onConnectDeviceSuccess drops every device
     * message while it is empty, and otherwise compares the device oemname with it, ignoring case.
     */
    private String localOemname = null;

    /**
     * Created with the field so it is never null. It is registered in initData for ten actions and
     * unregistered in onDestroyView.
     */
    private BroadcastReceiver actionReceiver = new ActionReceiver();

    /**
     * Poll interval in seconds. The handler delays take count * 1000, so the value 5 gives a tick
     * every 5000 ms.
     */
    private int count = 5;
    /**
     * Gates follow-up work. While it is true, updateDeviceInfo reports usage and queries package
     * data, and onConnectDeviceFail counts failures. An accepted snapshot clears it, so later
     * polls only redraw; becoming visible and pull-to-refresh set it again.
     */
    private boolean shouldRefresh = true;
    /**
     * Counts failed or empty connect results so that a single missed poll does not blank the
     * screen. The two handlers that use it switch to the disconnected view at different counts and
     * then reset it to 0.
     */
    private int connectFailCount = 0;
    /**
     * Reposts itself before sending message 1, so once posted it keeps firing every count seconds
     * until removeCallbacks or removeCallbacksAndMessages takes it off the handler.
     */
    final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(this, count * 1000);
            Message msg = handler.obtainMessage();
            msg.what = 1;
            handler.sendMessage(msg);
        }
    };

    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment, so
     * connectDevice runs there. onDestroyView clears all of its pending callbacks and messages.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Only what == 1 is handled; it triggers one device connect per polling tick.
                // Nothing happens if initData has not yet created the presenter.
                case 1:
                    if (deviceInfoPresenter != null) {
                        deviceInfoPresenter.connectDevice();
                    }
            }
        }
    };


    /**
     * Android fragments need a public no-argument constructor so the framework can recreate them.
     */
    public DeviceFragment() {
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device, container, false);
        x.view().inject(this, view);
        return view;
    }

    /**
     * Sets the title and the static row visibility from resources. For most optional rows, the
     * isTest flag forces them visible whatever their own flag says.
     */
    @Override
    protected void initView() {
        titleText.setText(getResources().getString(R.string.activity_device_title));

        if (getResources().getInteger(R.integer.showTapHome) == 1) {
            //有首页显示返回图标
            leftIcon.setImageResource(R.drawable.icon_common_back);
        }

        localOemname = getResources().getString(R.string.oemname);
        // Only the not-connected case is set here. Until a device message arrives, the layout
        // defaults stand; after that, updateDeviceInfo flips both views either way.
        if(!NetworkUtils.isWifiConnected()){
            deviceInfoEmptyText.setVisibility(View.VISIBLE);
            deviceInfoLayout.setVisibility(View.GONE);
        }

        //判断是否隐藏套餐项
        if (getResources().getBoolean(R.bool.showPack)) {//是否显示套餐项
            devicePackLayout.setVisibility(View.VISIBLE);
        } else {
            devicePackLayout.setVisibility(View.GONE);
        }
        //判断频段项是否显示
        if (getResources().getBoolean(R.bool.showSelect)|| getResources().getBoolean(R.bool.isTest)) {//是否展示频段项
            selectNetLayout.setVisibility(View.VISIBLE);
        } else {
            selectNetLayout.setVisibility(View.GONE);
        }

        //判断是否显示wifi设置项
        if (getResources().getBoolean(R.bool.showWiFi) || getResources().getBoolean(R.bool.isTest)) {//是否展示WIFI选项
            deviceWifiLayout.setVisibility(View.VISIBLE);
        } else {
            deviceWifiLayout.setVisibility(View.GONE);
        }

        //判断是否显示切换运营商项
        if (getResources().getBoolean(R.bool.showInternet) || getResources().getBoolean(R.bool.isTest)) {//是否展示网络运营商切换选项
            internetModeLayout.setVisibility(View.VISIBLE);
        } else {
            internetModeLayout.setVisibility(View.GONE);
        }

        //判断是否显示版本获取项
        if (getResources().getBoolean(R.bool.showVersion)|| getResources().getBoolean(R.bool.isTest)) {//是否展示版本更新选项
            versionLayout.setVisibility(View.VISIBLE);
        } else {
            versionLayout.setVisibility(View.GONE);
        }

        //判断是否显示日志选项
        if (getResources().getBoolean(R.bool.showLog)|| getResources().getBoolean(R.bool.isTest)) {//是否展示日志选项
            deviceLogLayout.setVisibility(View.VISIBLE);
        } else {
            deviceLogLayout.setVisibility(View.GONE);
        }

        //判断是否显示控制项
        if (getResources().getBoolean(R.bool.showControl)|| getResources().getBoolean(R.bool.isTest)) {//是否展示控制选项
            deviceControlLayout.setVisibility(View.VISIBLE);
        } else {
            deviceControlLayout.setVisibility(View.GONE);
        }

        // Agent accounts get the extra diagnostic text and the debug and factory rows. The same
        // method runs again on the login and logout broadcasts.
        boolean ifAgentAccount = AppUtils.isAgentAccount();//是否代理商账户
        updateDeviceInfoVisibility(ifAgentAccount);
    }

    /**
     * 更新设备信息相关的视图
     */
    private void updateDeviceInfoVisibility(boolean ifAgentAccount) {
        if (isAdded()) {
            //判断是否隐藏设备信息相关的View
            if (getResources().getBoolean(R.bool.showDeviceInfo)) {
                deviceMessageLayout.setVisibility(View.VISIBLE);
                // The raw signal, power and CPU diagnostic texts are shown only to agent accounts
                // or test builds.
                if(ifAgentAccount || getResources().getBoolean(R.bool.isTest)){
                    signalStrengthText.setVisibility(View.VISIBLE);//前面节点的信号强度
                    teleInfoText.setVisibility(View.VISIBLE);//前面节点的(充电,放电，电压)
                    cpuInfoText.setVisibility(View.VISIBLE);//cpu使用率
                }else{
                    signalStrengthText.setVisibility(View.GONE);//前面节点的信号强度
                    teleInfoText.setVisibility(View.GONE);//前面节点的(充电,放电，电压)
                    cpuInfoText.setVisibility(View.GONE);//cpu使用率
                }
                //判断是否显示用量区域布局
                if (getResources().getBoolean(R.bool.showDeviceUsage)) {//是否显示设备用量以及已用流量
                    flowInfoLayout.setVisibility(View.VISIBLE);
                } else {
                    flowInfoLayout.setVisibility(View.GONE);
                }
            } else {
                deviceMessageLayout.setVisibility(View.GONE);
            }

            // The debug and factory rows sit outside the showDeviceInfo branch, so their own
            // flags, the agent flag or isTest decide them even when the device block is hidden.
            if (getResources().getBoolean(R.bool.showDebug) || ifAgentAccount || getResources().getBoolean(R.bool.isTest)) {//是否显示[设备调试]
                deviceDebugLayout.setVisibility(View.VISIBLE);
            } else {
                deviceDebugLayout.setVisibility(View.GONE);
            }

            if (getResources().getBoolean(R.bool.showFactory) || ifAgentAccount || getResources().getBoolean(R.bool.isTest)) {//是否显示[设备恢复出厂]
                deviceFactoryLayout.setVisibility(View.VISIBLE);
            } else {
                deviceFactoryLayout.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Polling runs only while the fragment is visible. Showing it connects at once and starts
        // the periodic poll; hiding it stops the poll. deviceInfoPresenter must already exist,
        // because it is created in initData.
        super.onHiddenChanged(hidden);
        if (!hidden) {
            shouldRefresh = true;
            deviceInfoPresenter.connectDevice();
            if (handler != null && refreshRunnable != null)
                handler.postDelayed(refreshRunnable, count * 1000);
        } else {
            if (handler != null && refreshRunnable != null)
                handler.removeCallbacks(refreshRunnable);
        }
    }

    /**
     * Must run before any poll, refresh or broadcast handling, since those paths use the two
     * helpers created here.
     */
    @Override
    public void initData(Bundle savedInstanceState) {

        //更新设备信息
        deviceInfoPresenter = new DeviceUsageApi();

        //上报用量信息
        flowPresenter = new ServerApiTasks();

        // With showStatusBar false and needImmersion false, the spacer view gets the status bar
        // height. With showStatusBar false and needImmersion true, the device header instead gets
        // the status bar height plus 100 dp. With showStatusBar true, neither layout is changed.
        if (!getResources().getBoolean(R.bool.showStatusBar) && !getResources().getBoolean(R.bool.needImmersion)) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, StatusBarUtil.getStatusBarHeight(getActivity()));
            viewStatus.setLayoutParams(layoutParams);
        } else if (!getResources().getBoolean(R.bool.showStatusBar) && getResources().getBoolean(R.bool.needImmersion)) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, StatusBarUtil.getStatusBarHeight(getActivity()) + DisplayUtil.dpToPx(100.0F));
            deviceMsgLayout.setLayoutParams(layoutParams);
        }

        if (getResources().getBoolean(R.bool.needTitle)) {
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }

        //注册广播接收者
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(actionReceiver, IntentUtils.createIntentFilter("ACTION_CONNECT_DEVICE_SUCCESS",
                "ACTION_CONNECT_DEVICE_FAIL",
                "ACTION_DEVICE_INFO_FAIL",
                "ACTION_DEVICE_INFO_SUCCESS",
                "ACTION_TIMER",
                "ACTION_UPDATE_PACKAGE",
                "ACTION_APP_VERSION_DEVICE",
                "ACTION_LOGIN_SUCCESS",
                "ACTION_LOGOUT_SUCCESS",
                "ACTION_LOGOUT_FAIL"));
        // Reset to the no-data marker; at this point no package broadcast has yet been handled.
        packageCount = -1;
    }

    /**
     * Every row, the buy text, the empty-state text and the back icon route to onClick, and the
     * pull-down routes to onRefresh.
     */
    @Override
    public void initListener() {
        leftIcon.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        deviceLogLayout.setOnClickListener(this);
        deviceDebugLayout.setOnClickListener(this);
        versionLayout.setOnClickListener(this);
        deviceWifiLayout.setOnClickListener(this);
        internetModeLayout.setOnClickListener(this);
        deviceControlLayout.setOnClickListener(this);
        devicePackLayout.setOnClickListener(this);
        selectNetLayout.setOnClickListener(this);
        buyPackageText.setOnClickListener(this);
        deviceInfoEmptyText.setOnClickListener(this);
        deviceFactoryLayout.setOnClickListener(this);
        deviceWifiRelative.setOnClickListener(this);
    }

    /**
     * Clearing everything on handler stops the poll chain and any queued message 1, so
     * connectDevice is not called after the view is gone. The receiver is unregistered with the
     * same LocalBroadcastManager that initData used to register it.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacksAndMessages(null);
        if (actionReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(actionReceiver);
        }
    }

    /**
     * Attaches the current snapshot when there is one. Only for DeviceVersionActivity, matched by
     * simple class name, it also attaches the stored app version bean. Rows that skip
     * checkDeviceBound, such as version and factory, can therefore open with no device extras.
     */
    private Intent createDeviceIntent(Class clazz) {
        Intent intent = new Intent(getActivity(), clazz);
        if (deviceInfo != null) {
            intent.putExtra("extra_device_info", deviceInfo);
        }

        if (clazz.getSimpleName().equals(DeviceVersionActivity.class.getSimpleName()) && appVersionBean != null) {
            intent.putExtra("extra_device_version", appVersionBean);
        }

        return intent;
    }

    /**
     * Most rows first call checkDeviceBound, which shows a toast and blocks when no snapshot has
     * been accepted. The version row, the factory row and the empty-state text open regardless.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Passes the stored device id with PACK_DEVICE as the pack type, the same pair
            // openOwnPackages sends.
            case R.id.tv_buy_package://买套餐
                if (checkDeviceBound()) {
                    Intent intent = new Intent(getActivity(), PackageListActivity.class);
                    intent.putExtra("EXTRA_PACK_DEVICE_OR_ACCOUNT", device);
                    intent.putExtra("EXTRA_PACK_TYPE", EnumTypes.PackType.PACK_DEVICE);
                    startActivity(intent);
                }
                break;

            case R.id.ll_device_pack: //我的套餐
                if (checkDeviceBound()) {
                    openOwnPackages();
                }
                break;
            case R.id.ll_select_net: //频段选择
                if (checkDeviceBound()) {
                    startActivity(createDeviceIntent(DeviceSelectNetActivity.class));
                }
                break;
            case R.id.ll_device_wifi: //wifi设置
                if (checkDeviceBound()) {
                    startActivity(createDeviceIntent(DeviceWiFiActivity.class));
                }
                break;
            case R.id.ll_internet_mode: //网络模式
                if (checkDeviceBound()) {
                    startActivity(createDeviceIntent(DeviceInternetActivity.class));
                }
                break;
            // No device check, so the version screen can open before any device is connected.
            case R.id.rl_version:
                startActivity(createDeviceIntent(DeviceVersionActivity.class));
                break;

            case R.id.ll_device_log: //设备日志
                if (checkDeviceBound()) {
                    startActivity(createDeviceIntent(DeviceLogActivity.class));
                }
                break;

            case R.id.ll_device_control:
                if (checkDeviceBound()) {
                    if (getResources().getBoolean(R.bool.isTest)) {
                        startActivity(createDeviceIntent(DeviceControlActivity.class));
                        return;
                    }
                    // checkDeviceBound has already guaranteed a non-null deviceInfo with a
                    // non-empty device. Test builds and known device names open control directly.
                    // Otherwise the bound device id must equal the device id, ignoring case.
                    if(AppUtils.isKnownDeviceName(deviceInfo.getOemname())){
                        //已知设备名称直接进入设备控制页面
                        startActivity(createDeviceIntent(DeviceControlActivity.class));
                        return;
                    }
                    //如果登录环信账号为设备SN号，直接跳到设备控制页面，其他弹出激活提示单
                    String boundDeviceId = UUWiFiDataApplication.getBoundDeviceId();
                    if (!TextUtils.isEmpty(boundDeviceId) && deviceInfo.getDevice().equalsIgnoreCase(boundDeviceId)) {
                        startActivity(createDeviceIntent(DeviceControlActivity.class));
                    } else {
                        ToastUtil.showShortText(getString(R.string.bind_device_first));
                    }
                }
                break;
            case R.id.ll_device_debug:
                if (checkDeviceBound()) {
                    startActivity(createDeviceIntent(DeviceDebugActivity.class));
                }
                break;
            // No device check here, unlike the debug row.
            case R.id.ll_device_factory:
                startActivity(createDeviceIntent(DeviceFactoryActivity.class));
                break;
            case R.id.rl_device_wifi:
                if (checkDeviceBound()) {
                    startActivity(createDeviceIntent(DeviceClientsActivity.class));
                }
                break;
            // Opens the system Wi-Fi settings through the standard settings action, so the user
            // can join the device network.
            case R.id.tv_device_info_empty://如果连接不上wifi，点击进入
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                break;

            // Casts the host to MainActivity, so when showTapHome is 1 this fragment must be
            // hosted there. The isVisible check keeps a hidden fragment from switching tabs.
            case R.id.iv_left:
                //判断是否显示主页图标
                if (getResources().getInteger(R.integer.showTapHome) == 1) {//是否有首页选项
                    //如果有首页，就跳转到首页
                    if (isVisible()) {
                        ((MainActivity)getActivity()).selectTab(FragmentsAvailable.WEBVIEW);
                    }
                }

                break;
        }
    }

    /**
     * Does nothing unless packageCount is positive. Each non-null list goes out as a parcelable
     * array list under its own extra key, and a null list is left out.
     */
    private void openOwnPackages() {
        if (packageCount > 0) {
            Intent intent = new Intent(getActivity(), PackageOwnActivity.class);

            if (pkgInfoList != null) {
                // Both lists come from getParcelableArrayListExtra, which returns ArrayList
                // instances, so these casts match what is stored.
                ArrayList<DeviceFlowInfoBean.PkgInfosBean.DBean> list = (ArrayList<DeviceFlowInfoBean.PkgInfosBean.DBean>) pkgInfoList;
                intent.putParcelableArrayListExtra("extra_device_month_pack_lst", list);
            }
            if (rentList != null) {
                ArrayList<DeviceFlowInfoBean.RentListBean> list = (ArrayList<DeviceFlowInfoBean.RentListBean>) rentList;
                intent.putParcelableArrayListExtra("extra_device_day_pack_lst", list);
            }
            intent.putExtra("EXTRA_PACK_DEVICE_OR_ACCOUNT", device);
            intent.putExtra("EXTRA_PACK_TYPE", EnumTypes.PackType.PACK_DEVICE);
            startActivity(intent);
        }
    }

    /**
     * A device counts as bound when a snapshot exists and its device id is non-empty. Otherwise
     * the connect-device toast is shown and false is returned.
     */
    private boolean checkDeviceBound() {
        boolean ret = deviceInfo != null && !TextUtils.isEmpty(deviceInfo.getDevice());
        if (!ret) {
            ToastUtil.showShortText(getString(R.string.conect_device_first));
        }
        return ret;
    }

    /**
     * 更新设备信息
     */
    private void updateDeviceInfo(DeviceInfoBean.DataBean deviceInfo) {
        if (deviceInfo == null) {
            if (shouldRefresh) {//当开启下拉刷新时，会获取一次流量数据，不需要在此重复获取
                flowPresenter.reportUsage("", "*");
            }
            //窗口初始状态(设备断开连接)，字符串直接设为"--"
            deviceWifiText.setText("--");
            deviceInfoLayout.setVisibility(View.GONE);
            deviceInfoEmptyText.setVisibility(View.VISIBLE);
            versionText.setText("--");
            packInfoText.setText("");
            packageInfoIcon.setVisibility(View.GONE);
            selectNetText.setText("--");
            deviceControlText.setText("");
            internetModeText.setText("--");//默认为--
            titleText.setText(getResources().getString(R.string.activity_device_title));
            // Clears the application-level device id that the connected branch sets. Only
            // pkgInfoList is emptied below; rentList and packageCount keep their values.
            UUWiFiDataApplication.setDeviceId("");
            if (pkgInfoList != null) {
                pkgInfoList.clear();
            }
        } else {
            deviceInfoEmptyText.setVisibility(View.GONE);
            deviceInfoLayout.setVisibility(View.VISIBLE);

            //更新wifi名称
            deviceWifiText.setText(String.format("%s%s", getString(R.string.ssid), NetworkUtils.getWifiSsid()));
            device = deviceInfo.getDevice();
            //更新设备名
            final String oemname = deviceInfo.getOemname();
            // The application-level id is set even when empty. The title is rebuilt from oemname
            // and device only when the id is non-empty; otherwise the previous title stays.
            UUWiFiDataApplication.setDeviceId(device);
            if (!TextUtils.isEmpty(device)) {
                titleText.setText(FormatUtils.buildTailedName(oemname, device));
            }

            // Requests package and usage data for this device and reports usage with the device
            // type; both are skipped once an accepted snapshot has cleared shouldRefresh.
            if (!TextUtils.isEmpty(device)) {
                //当开启下拉刷新时，会获取一次流量数据，不需要在此重复获取
                if (shouldRefresh) {
                    deviceInfoPresenter.queryDeviceInfo(device, "", "D,U,E,R");
                    flowPresenter.reportUsage(device, deviceInfo.getDevtype());//上报云使用信息
                }
            }

            //更新设备版本
            version = deviceInfo.getVersion();
            // An empty version leaves the previous text on screen, and the value also feeds
            // checkAppVersion.
            if (!TextUtils.isEmpty(version)) {
                versionText.setText(version);
            }

            //更新电池信息
            final int battery = deviceInfo.getBattery();

            powerText.setText(String.valueOf(battery));
            //更新前置还是电信息
            String ecinStr = deviceInfo.getCharging() + ":" + deviceInfo.getEcin() + "/" + deviceInfo.getDischarging() + ":" + deviceInfo.getEcout() + "/" + deviceInfo.getVoltage();
            teleInfoText.setText("(" + ecinStr + ")");

            //更新信号强度
            final int gstatus = deviceInfo.getIspid();
            final int sigint = deviceInfo.getSigint();
            final int rsrp = deviceInfo.getRsigdbm();
            final int nettype = deviceInfo.getNettype();
            String operator = deviceInfo.getIspname();
            // A negative rsrp is taken as a dBm reading and chooses the icon. Zero or above falls
            // back to the sigint scale.
            if (rsrp < 0) {
                setSignalIconByRsrp(rsrp);
            } else {
                setSignalIconBySigint(sigint);
            }
            //设置当前网络模式
            setNetworkType(nettype);
            // The operator name reported by the device wins. Otherwise a non-zero ispid is mapped
            // through getIspName, which yields an empty label rather than "--" for unlisted codes.
            if (!TextUtils.isEmpty(operator)) {
                operatorText.setText(operator);
            } else {
                if (gstatus != 0) {
                    operatorText.setText(getIspName(gstatus));
                } else {
                    operatorText.setText("--");
                }
            }
            // Diagnostic string gstatus:gsigint/getsimst/rstatus:sigint, shown only for agent or
            // test builds.
            String signalStrengthInfo = deviceInfo.getGstatus() + ":" + deviceInfo.getGsigint() + "/" + deviceInfo.getGetsimst() + "/" + deviceInfo.getRstatus() + ":" + deviceInfo.getSigint();
            signalStrengthText.setText("(" + signalStrengthInfo + ")");

            // Only the selected state of the info layout is toggled; an rstatus of 3 sets it and
            // every other value clears it.
            if (deviceInfo.getRstatus() == 3) {
                deviceInfoLayout.setSelected(true);
            } else {
                deviceInfoLayout.setSelected(false);
            }

            //更新WIFI连接的数量
            final int wifiClients = deviceInfo.getWificonnt();
            wifiText.setText(String.valueOf(wifiClients));

            // A new LogDownloader is started for every drawn snapshot whose autolog is 1,
            // including repeated polls.
            if (deviceInfo.getAutolog() == 1) {
                new LogDownloader().start();
            }

            // Only a positive powermode sets the tip. Zero does not clear an earlier tip; only the
            // disconnected branch empties that text.
            if (deviceInfo.getPowermode() > 0) {
                deviceControlText.setText(R.string.power_mode_tip);
            }
            // An unlisted code is logged by getFirstMncName and shows as an empty label.
            String firstMncInfo = getFirstMncName(deviceInfo.getFirstmnc());
            selectNetText.setText(firstMncInfo);

            String dataValTip = deviceInfo.getDataValTip();
            internetModeText.setText(dataValTip);
            //更新设备开机时间
            if (deviceInfo.getUptime() >= 0) {
                bootTimeText.setText(FormatUtils.formatDurationSpan(deviceInfo.getUptime()));
            }
            //更新CPU占用率
            String cpuUsage = "(" + deviceInfo.getCpuusage() + "%)";
            cpuInfoText.setText(cpuUsage);

        }
    }

    /**
     * Maps the preferred-network code to a label string. 0 gives the automatic-selection label,
     * and any unlisted code is logged and gives an empty string.
     */
    private String getFirstMncName(int firstmnc) {
        String firstmncStr = "";
        switch (firstmnc) {
            case 46000:
                firstmncStr = getString(R.string.firstmnc_mobile);
                break;
            case 46003:
                firstmncStr = getString(R.string.firstmnc_telecom);
                break;
            case 46001:
                firstmncStr = getString(R.string.firstmnc_unicom);
                break;
            case 0:
                firstmncStr = getString(R.string.firstmnc_auto_select);
                break;
            default:
                LogWriter.getInstance().debug("internet selected error network: " + firstmnc);
                break;
        }
        return firstmncStr;
    }

    /**
     * 更新用量信息
     */
    private void updateFlowUsage(DeviceFlowInfoBean.UsageInfoBean bean) {
        if (bean != null) {
            flowDataText.setText(bean.getShowDataTT());
            flowDataUnitText.setText(bean.getUnitTT());

            flowMonthText.setText(bean.getShowDataMT());
            flowMonthUnitText.setText(bean.getUnitMT());
        }
    }


    /**
     * 设置信号强度显示
     */
    private void setSignalIconByRsrp(int rsrp) {
        if (rsrp > -97) {
            signalIcon.setImageResource(R.drawable.icon_call_signal3);
        } else if (rsrp > -105) {
            signalIcon.setImageResource(R.drawable.icon_call_signal2);
        } else if (rsrp > -110) {
            signalIcon.setImageResource(R.drawable.icon_call_signal1);
        } else {
            signalIcon.setImageResource(R.drawable.icon_call_signal0);
        }
    }

    /**
     * Maps sigint onto icons: 15 or less gives signal1, 16 to 21 gives signal2, and 22 or more
     * gives signal3.
     */
    private void setSignalIconBySigint(int sigint){
        if(sigint <= 15 ){
            signalIcon.setImageResource(R.drawable.icon_call_signal1);
        }else if (sigint > 15 && sigint <= 21){
            signalIcon.setImageResource(R.drawable.icon_call_signal2);
        }else if (sigint > 21 ){
            signalIcon.setImageResource(R.drawable.icon_call_signal3);
        }else{
            signalIcon.setImageResource(R.drawable.icon_call_signal0);
        }
    }

    /**
     * Types 2, 3, 4 and 5 show their generation label together with the signal icon. Type 0 and
     * every other value hide both.
     */
    private void setNetworkType(int nettype) {
        switch (nettype) {
            case 0:
                bandsText.setVisibility(View.GONE);
                signalIcon.setVisibility(View.GONE);
                break;
            case 2:
                bandsText.setVisibility(View.VISIBLE);
                bandsText.setText(R.string.popwindow_uuwifi_network_2g);
                signalIcon.setVisibility(View.VISIBLE);
                break;
            case 3:
                bandsText.setVisibility(View.VISIBLE);
                bandsText.setText(R.string.popwindow_uuwifi_network_3g);
                signalIcon.setVisibility(View.VISIBLE);
                break;
            case 4:
                bandsText.setVisibility(View.VISIBLE);
                bandsText.setText(R.string.popwindow_uuwifi_network_4g);
                signalIcon.setVisibility(View.VISIBLE);
                break;
            case 5:
                bandsText.setVisibility(View.VISIBLE);
                bandsText.setText(R.string.popwindow_uuwifi_network_5g);
                signalIcon.setVisibility(View.VISIBLE);
                break;
            default:
                bandsText.setVisibility(View.GONE);
                signalIcon.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Maps the numeric operator code to one of three string resources. Unlisted codes, and calls
     * made while detached, return an empty string.
     */
    private String getIspName(int gstatus) {
        if (!isAdded()) return "";
        String ispName;
        if (gstatus == 46000 || gstatus == 46002 || gstatus == 46007) {
            ispName = getResources().getString(R.string.activity_device_info_string2);//中国移动
        } else if (gstatus == 46001 || gstatus == 46006) {
            ispName = getResources().getString(R.string.activity_device_info_string1);//中国联通
        } else if (gstatus == 46003 || gstatus == 46005 || gstatus == 46011) {
            ispName = getResources().getString(R.string.activity_device_info_string11);//中国电信
        } else {
            ispName = "";
        }
        return ispName;
    }


    /**
     * Acts only when the auto device log directory has files. It uploads that directory with the
     * app log path, the saved phone number (empty by default), a name built from the app suffix,
     * and type "AU", using a fresh ServerApiTasks for each upload.
     */
    private void uploadDeviceLog() {
        if (!FileUtils.isEmptyDir(AppUtils.getAutoDeviceDir())) {
            String phoneNumber = Preferences.getString("phonenum", "");
            String logDirName = AppUtil.getAppSuffix() + "_device_log";
            String appLogPath = AppUtils.getLogFilePath(EnumTypes.LogType.LoG_APP);
            //上传文件到服务器
            String uploadType = "AU";//AU表示自动发送到java服务器
            ServerApiTasks serverApiTasks = new ServerApiTasks();
            serverApiTasks.uploadLog(phoneNumber, uploadType, logDirName, AppUtils.getAutoDeviceDir(), appLogPath, "device log");
        }
    }

    /**
     * 处理连接设备成功
     */
    private void onConnectDeviceSuccess(Intent intent) {
        if (!isAdded()) return;

        //如果请求到成功的数据就更新界面
        if (IntentUtils.hasExtra(intent, "KEY_ACTION_CONNECT_DEVICE")) {

            deviceInfo = (DeviceInfoBean.DataBean) intent.getExtras().getSerializable("KEY_ACTION_CONNECT_DEVICE");

            if (deviceInfo != null) {
                String oemname = deviceInfo.getOemname();
                // An empty local or device oemname means the message is dropped and the view shows
                // the disconnected state. The deviceInfo field is cleared as well.
                if (TextUtils.isEmpty(localOemname)) {
                    LogWriter.getInstance().debug("local oemname is emtpy, drop the device message");
                    deviceInfo = null;
                    updateDeviceInfo(null);
                    return;
                }
                if (TextUtils.isEmpty(oemname)) {
                    LogWriter.getInstance().debug("device oemname is emtpy, drop the device message");
                    deviceInfo = null;
                    updateDeviceInfo(null);
                    return;
                }
                if (getResources().getBoolean(R.bool.isTest)) {
                    updateDeviceInfo(deviceInfo);
                    shouldRefresh = false;
                    connectFailCount = 0;
                } else {
                    if (AppUtils.isKnownDeviceName(oemname)) {
                        //已知设备名称绕过本地Oemname检测
                        updateDeviceInfo(deviceInfo);
                        shouldRefresh = false;
                        connectFailCount = 0;
                    } else {
                        if (!localOemname.equalsIgnoreCase(oemname)) {
                            LogWriter.getInstance().debug("device oemname is not equal local oemname, drop the device message");
                            deviceInfo = null;
                            updateDeviceInfo(null);
                        } else {
                            updateDeviceInfo(deviceInfo);
                            shouldRefresh = false;
                            connectFailCount = 0;
                        }
                    }
                }
            } else {
                // The count is checked before it is incremented. Starting from 0, empty results
                // take it to 1 and then 2; the third empty result finds 2, shows the disconnected
                // view and resets the count to 0. Failures from onConnectDeviceFail add to the
                // same counter.
                if (connectFailCount >= 2) {
                    updateDeviceInfo(null);
                    connectFailCount = 0;
                } else {
                    connectFailCount++;
                }
                LogWriter.getInstance().error("connect success but bean is empty");
            }
            LogWriter.getInstance().debug("success  failTime  " + connectFailCount);
        }
    }

    /**
     * 处理连接设备失败
     */
    private void onConnectDeviceFail(Intent intent) {
        if (!isAdded()) return;
        if (shouldRefresh) {
            connectFailCount++;
            if (IntentUtils.hasExtra(intent, "KEY_ACTION_CONNECT_DEVICE")) {
                String reason = intent.getStringExtra("KEY_ACTION_CONNECT_DEVICE");
                LogWriter.getInstance().error("connect device fail reason:" + reason);
            }
            deviceInfo = null;
            if (connectFailCount >= 2) {
                updateDeviceInfo(null);
                connectFailCount = 0;
            }

        }
    }

    /**
     * Reacts to the timer broadcast by uploading automatic device logs, but only when the
     * directory holds files.
     */
    private void onTimer(Intent intent) {
        if (!isAdded()) return;

        if (!FileUtils.isEmptyDir(AppConstants.PathConfig.autoDeviceDir)) {
            LogWriter.getInstance().debug("check auto device log has files");
            uploadDeviceLog();
        } else {
            LogWriter.getInstance().debug("check auto device log is empty");
        }

    }

    /**
     * 处理app版本
     */
    private void onAppVersion(Intent intent) {
        if (!isAdded()) return;

        //如果请求到成功的数据就更新界面
        if (IntentUtils.hasExtra(intent, "KEY_APP_VERSION")) {

            appVersionBean = (UrlBean) intent.getSerializableExtra("KEY_APP_VERSION");

            if (appVersionBean != null) {
                checkAppVersion(appVersionBean);
            } else {
                LogWriter.getInstance().error("app version request success but bean is empty");
            }
        }
    }

    /**
     * Shows the red dot when FormatUtils.isVersionOlder says the device version is older than the
     * server version, and hides it otherwise. An empty server version leaves the dot as it was.
     */
    private void checkAppVersion(UrlBean bean) {
        if (bean == null) return;

        if (TextUtils.isEmpty(version)) return;

        String appVersion = bean.getVer();
        if (!TextUtils.isEmpty(appVersion)) {
            if (FormatUtils.isVersionOlder(version, appVersion)) { //比较两个版本号大小
                versionText.setText(version);
                versionRedPoint.setVisibility(View.VISIBLE);
            } else {
                versionRedPoint.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 处理获取设备用量信息成功
     */
    private void onDeviceInfoSuccess(Intent intent) {
        if (!isAdded()) return;

        //如果请求到成功的数据就更新界面
        if (IntentUtils.hasExtra(intent, "KEY_ACTION_DEVICE_INFO_RENT")) {
            rentList = intent.getParcelableArrayListExtra("KEY_ACTION_DEVICE_INFO_RENT");
        }
        if (IntentUtils.hasExtra(intent, "KEY_ACTION_DEVICE_INFO_PKG")) {
            pkgInfoList = intent.getParcelableArrayListExtra("KEY_ACTION_DEVICE_INFO_PKG");
        }
        updatePackageInfo(pkgInfoList, rentList);
        if (IntentUtils.hasExtra(intent, "KEY_ACTION_DEVICE_INFO_USEAGE")) {
            DeviceFlowInfoBean.UsageInfoBean usageBean = intent.getParcelableExtra("KEY_ACTION_DEVICE_INFO_USEAGE");
            if (usageBean != null) {
                updateFlowUsage(usageBean);
            } else {
                updateFlowUsage((DeviceFlowInfoBean.UsageInfoBean) null);
                LogWriter.getInstance().error("device flow info request success but bean is empty");
            }
        }
        if (IntentUtils.hasExtra(intent, "KEY_ACTION_DEVICE_INFO_DEV")) {

            List<DeviceFlowInfoBean.DevInfosBean> list = intent.getParcelableArrayListExtra("KEY_ACTION_DEVICE_INFO_DEV");//获取设备信息 包含有激活时间 此处为防止服务器没有返回用量信息 但是有有效套餐
            if (list != null) {
                findDeviceInList(list);
            } else {
                findDeviceInList(null);
                LogWriter.getInstance().error("device flow info request success but list is empty");
            }
        }
    }

    /**
     * The count is the sum of both list sizes, with null counting as zero. With no packages, the
     * text is cleared, the icon hidden and, under showGreenBuyButton, the buy button shown.
     * Otherwise the latest package and rental are picked through FlowInfoUtils.
     */
    private void updatePackageInfo(List<DeviceFlowInfoBean.PkgInfosBean.DBean> list, List<DeviceFlowInfoBean.RentListBean> rentList) {
        packageCount = 0;
        if (list != null) {
            packageCount += list.size();
        }
        if (rentList != null) {
            packageCount += rentList.size();
        }
        if (packageCount <= 0) {//没有套餐
            packInfoText.setText("");
            packageInfoIcon.setVisibility(View.GONE);
            if(getResources().getBoolean(R.bool.showGreenBuyButton)){//如果显示绿色按钮，就把购买按钮toggle
                buyPackageText.setVisibility(View.VISIBLE);
            }
            return;
        }
        //有套餐的情况
        DeviceFlowInfoBean.PkgInfosBean.DBean latestBean = FlowInfoUtils.findLatestPackage(list);
        DeviceFlowInfoBean.RentListBean rentListBean = FlowInfoUtils.findLatestRental(rentList);
        String packInfo = "";
        long invalidDate = 0;

        if (latestBean != null){
            // The rental wins when its creation time is later than the package effect date. For
            // example, an effectDate of 1000 and a crtTm of 2000 show today's rental usage with
            // the rental end date. Equal or earlier creation times show the package's remaining
            // traffic with its invalid date.
            if (rentListBean != null && latestBean.getEffectDate() < rentListBean.getCrtTm()) {//套餐有效期在按时间租借之前
                packInfo = getString(R.string.today_used) + FormatUtils.formatTrafficKb(rentListBean.getTodayUsage());
                invalidDate = rentListBean.getEndDate();
            }else {
                packInfo = getString(R.string.rest_flow) + FormatUtils.formatTrafficKb(latestBean.getRest());
                invalidDate = latestBean.getInvalidDate();
            }
        }else if (rentListBean != null){
            packInfo = getString(R.string.today_used) + FormatUtils.formatTrafficKb(rentListBean.getTodayUsage());
            invalidDate = rentListBean.getEndDate();
        }

        // With showRest, the usage text comes before the expiry date; without it, only the expiry
        // date is shown. Both use the yyyy-MM-dd pattern.
        if(getResources().getBoolean(R.bool.showRest)){
            packInfoText.setText(packInfo + "  " + getResources().getString(R.string.item_invalite_date) + DateUtil.formatMillis(invalidDate, "yyyy-MM-dd"));
        }else{
            packInfoText.setText(String.format("%s%s", getResources().getString(R.string.item_invalite_date), DateUtil.formatMillis(invalidDate, "yyyy-MM-dd")));
        }
        packageInfoIcon.setVisibility(View.VISIBLE);
        if(getResources().getBoolean(R.bool.showGreenBuyButton)){//如果显示绿色按钮，就把购买按钮toggle
            buyPackageText.setVisibility(View.GONE);
        }
    }

    /**
     * @param list 服务器翻回的用量信息
     */
    private void findDeviceInList(List<DeviceFlowInfoBean.DevInfosBean> list) {
        if (list == null || TextUtils.isEmpty(device)) return;

        for (DeviceFlowInfoBean.DevInfosBean bean : list) {
            String vid = bean.getVid();
            if (!TextUtils.isEmpty(vid) && device.equals(vid)) {
                break;
            }
        }
    }

    /**
     * 处理获取设备用量信息失败
     */
    private void onDeviceInfoFail(Intent intent) {
        if (!isAdded()) return;
        if (IntentUtils.hasExtra(intent, "KEY_ACTION_DEVICE_INFO")) {
            String reason = intent.getStringExtra("KEY_ACTION_DEVICE_INFO");
            LogWriter.getInstance().error("device flow inf error reason:" + reason);
        }
        updateFlowUsage((DeviceFlowInfoBean.UsageInfoBean) null);
        findDeviceInList(null);
    }

    /**
     * Queries package and usage data again for the last device id with the same field list. It
     * does nothing while no device id has been seen.
     */
    private void onUpdatePackage(Intent intent) {
        if (!isAdded()) return;
        if (!TextUtils.isEmpty(device)) {
            deviceInfoPresenter.queryDeviceInfo(device, "", "D,U,E,R");
        }
    }

    /**
     * Sets shouldRefresh so the next accepted snapshot fires follow-up queries, lets the indicator
     * close after 2000 ms and connects at once. It then clears the handler and posts
     * refreshRunnable again, so only one poll chain remains, with its first tick count seconds
     * later.
     */
    @Override
    public void onRefresh(RefreshLayout refreshlayout) { //下拉刷新 - 获取信息
        shouldRefresh = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                shouldRefresh = false;
            }
        }, 2000);
        refreshLayout.finishRefresh(2000);
        deviceInfoPresenter.connectDevice();

        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(refreshRunnable, count * 1000);
    }

    /**
     * Receives only the ten actions registered in initData and dispatches on the action string.
     * Login recomputes the agent flag, while logout success and logout failure both hide the
     * agent-only views.
     */
    private class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "ACTION_CONNECT_DEVICE_SUCCESS":
                    onConnectDeviceSuccess(intent);
                    break;
                case "ACTION_CONNECT_DEVICE_FAIL":
                    onConnectDeviceFail(intent);
                    break;
                case "ACTION_DEVICE_INFO_FAIL":
                    onDeviceInfoFail(intent);
                    break;
                case "ACTION_DEVICE_INFO_SUCCESS":
                    onDeviceInfoSuccess(intent);
                    break;
                case "ACTION_APP_VERSION_DEVICE":
                    onAppVersion(intent);
                    break;
                case "ACTION_TIMER":
                    onTimer(intent);
                    break;
                case "ACTION_UPDATE_PACKAGE":
                    onUpdatePackage(intent);
                    break;
                case "ACTION_LOGIN_SUCCESS":
                    boolean ifAgentAccount = AppUtils.isAgentAccount();
                    updateDeviceInfoVisibility(ifAgentAccount);
                    break;
                case "ACTION_LOGOUT_SUCCESS":
                    updateDeviceInfoVisibility(false);
                    break;
                case "ACTION_LOGOUT_FAIL":
                    updateDeviceInfoVisibility(false);
                    break;
            }
        }
    }
}
