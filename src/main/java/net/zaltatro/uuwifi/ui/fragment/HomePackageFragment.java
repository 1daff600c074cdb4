/*
 * Home screen fragment that shows the network state, the live transfer speed, the account's
 * current data package for its bound device, a seven-day usage chart and a grid of packages on
 * sale. Work is started through two presenter objects, and their results come back as local
 * broadcasts that ActionReceiver passes to the matching on… handler, which updates the binding.
 * The handlers share state in fields: the bound device vid, the connected device, the owned
 * package list and its count, and the catalogue list behind the grid adapter. initData must run
 * before onResume, because it registers the receiver and creates the presenters that the lifecycle
 * callbacks use.
 */
package net.zaltatro.uuwifi.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import net.zaltatro.app.base.BaseFragment;
import net.zaltatro.app.io.TrafficMonitor;
import net.zaltatro.app.log.LogWriter;
import net.zaltatro.app.util.DateUtil;
import net.zaltatro.app.util.IntentUtils;
import net.zaltatro.app.util.NetworkUtils;
import net.zaltatro.app.util.Preferences;
import net.zaltatro.app.util.StringUtil;
import net.zaltatro.app.util.ToastUtil;
import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.AppUtils;
import net.zaltatro.uuwifi.EnumTypes;
import net.zaltatro.uuwifi.UUWiFiDataApplication;
import net.zaltatro.uuwifi.adapter.DataPackageAdapter;
import net.zaltatro.uuwifi.account.DeviceUsageApi;
import net.zaltatro.uuwifi.account.ServerApiTasks;
import net.zaltatro.uuwifi.bean.DataPackageBean;
import net.zaltatro.uuwifi.bean.DayUsageBean;
import net.zaltatro.uuwifi.bean.DeviceInfoBean;
import net.zaltatro.uuwifi.bean.MyDataPackageBean;
import net.zaltatro.uuwifi.bean.UserAccountInfoBean;
import net.zaltatro.uuwifi.binding.FragmentHomePackageBinding;
import net.zaltatro.uuwifi.ui.account.AccountPackageActivity;
import net.zaltatro.uuwifi.ui.account.PackageListActivity;
import net.zaltatro.uuwifi.util.FormatUtils;

public class HomePackageFragment extends BaseFragment implements View.OnClickListener,
        OnRefreshListener, DataPackageAdapter.OnSelectListener {

    /**
     * Set in createView; every handler writes to the screen through this binding.
     */
    private FragmentHomePackageBinding binding = null;
    /**
     * Sends device requests (connect, day usage, device info), whose results arrive as broadcasts
     * rather than return values.
     */
    private DeviceUsageApi presenter;

    /**
     * Backing list of the catalogue grid adapter. It is always an ArrayList and is only cleared
     * and refilled in place, so the adapter keeps the same list instance and the ArrayList casts
     * in the open methods hold.
     */
    private List<DataPackageBean.DpBean> dpList = new ArrayList<>();
    private DataPackageAdapter dataPackageAdapter;
    /**
     * Seven daily usage totals for the chart, from index 0 (six days ago) to index 6 (today).
     */
    private int[] dayUsage = new int[7];
    /**
     * Fetches announcements and the package catalogue.
     */
    private ServerApiTasks announcePresenter;
    private BroadcastReceiver actionReceiver = new ActionReceiver();
    /**
     * Vid of the first device in the account info, or "" when there is none or after logout. It
     * gates and filters the owned package list and is the preferred device id passed to the
     * package list screen.
     */
    private String matchDeviceVid;
    /**
     * Owned packages, filtered down to the bound device; it is handed as-is to
     * AccountPackageActivity.
     */
    private List<MyDataPackageBean.PkgInfoListBean> pkgInfoList;
    /**
     * Number of owned packages after filtering; zero blocks opening the account package screen.
     */
    private int packageCount;
    /**
     * Device id from the last successful connect broadcast, used as the fallback device id when
     * matchDeviceVid is empty.
     */
    private String connectedDevice;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container,
                                  Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_package, container, false);
        // Binds the inflated layout, so the binding's view ids are ready before initData and
        // initListener touch them.
        binding = DataBindingUtil.bind(view);
        return view;
    }

    @Override
    protected void initView() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks the device to connect again on every resume; the result updates the net-state row
        // through the receiver.
        presenter.connectDevice();
        TrafficMonitor.getInstance().startMeasure();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Speed measuring runs only while the fragment is visible, so it is paused here and in
        // onHiddenChanged.
        TrafficMonitor.getInstance().stopMeasure();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is shown again after being hidden, it reconnects and resumes speed
        // measuring in the same way as onResume.
        if (!hidden) {
            presenter.connectDevice();
            TrafficMonitor.getInstance().startMeasure();
        } else {
            TrafficMonitor.getInstance().stopMeasure();
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Registers for every action handled in ActionReceiver.onReceive, including
        // ACTION_TRAFFIC_TIMER, which drives the speed readout. An action left out here would
        // never reach its handler.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(actionReceiver,
                IntentUtils.createIntentFilter("ACTION_CONNECT_DEVICE_SUCCESS",
                        "ACTION_CONNECT_DEVICE_FAIL",
                        "ACTION_ACCOUNT_INFO_SUCCESS", "ACTION_ACCOUNT_INFO_FAIL",
                        "ACTION_DAY_USAGE_SUCCESS", "ACTION_DAY_USAGE_FAIL",
                        "ACTION_LOGOUT_SUCCESS", "ACTION_LOGOUT_FAIL", "ACTION_LOGIN_SUCCESS",
                        "ACTION_GET_ANNOUNCEMENT_FAIL", "ACTION_GET_ANNOUNCEMENT_SUCCESS",
                        "ACTION_DATA_PACKAGE_SUCCESS",
                        "ACTION_DATA_PACKAGE_FAIL",
                        "ACTION_MY_DATA_PACKAGE_SUCCESS", "ACTION_MY_DATA_PACKAGE_FAIL",
                        "ACTION_UPDATE_PACKAGE",
                        "ACTION_TRAFFIC_TIMER"));
        presenter = new DeviceUsageApi();
        announcePresenter = new ServerApiTasks();
        // The adapter is built over dpList itself, so later dpList refills only need
        // notifyDataSetChanged.
        dataPackageAdapter = new DataPackageAdapter(getContext(),
                R.layout.item_data_package, dpList);
        dataPackageAdapter.setOnSelectListener(this);
        // Highlighting is turned off because a tap opens the package list right away, and the grid
        // does not keep a visible selection.
        dataPackageAdapter.setHighlightSelected(false);
        binding.gvDataPackage.setAdapter(dataPackageAdapter);
        // With the middle package area enabled, the catalogue is requested now. Otherwise the
        // connected panel is forced on and the buy button is hidden for good, since no catalogue
        // is loaded.
        if (getResources().getBoolean(R.bool.showMiddlePackage)) {
            announcePresenter.getDataPackages("", "");
        } else {
            binding.llUnconnected.setVisibility(View.GONE);
            binding.llConnected.setVisibility(View.VISIBLE);
            binding.btBuyFlow.setVisibility(View.GONE);
        }
        // Sets the net-state row at once. When on Wi-Fi it also starts a device connect, so
        // connectDevice may be called twice at start-up, once here and once in onResume.
        refreshNetState();
    }

    @Override
    public void initListener() {
        binding.refreshLayout.setOnRefreshListener(this);
        binding.tvMorePackage.setOnClickListener(this);
        binding.btBuyFlow.setOnClickListener(this);
        binding.tvBottomMorePackage.setOnClickListener(this);
        binding.ivNetStatePic.setOnClickListener(this);
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // Closes the pull-to-refresh indicator after a fixed 2000 ms delay, whether or not the
        // requests below have returned.
        binding.refreshLayout.finishRefresh(2000);
        if (getResources().getBoolean(R.bool.showHomeAnnounce)) {
            announcePresenter.getAnnouncements();
        }
        if (getResources().getBoolean(R.bool.showMiddlePackage)) {
            announcePresenter.getDataPackages("", "");
        }
        refreshNetState();
        // refreshNetState has already called connectDevice on Wi-Fi, so this second call repeats
        // the same request.
        if (NetworkUtils.isWifiConnected()) {
            presenter.connectDevice();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_net_state_pic:
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                break;
            case R.id.tv_more_package:
                openMyPackages();
                break;
            case R.id.bt_buy_flow:
                openAllPackages();
                break;
            case R.id.tv_bottom_more_package:
                // The bottom link opens the full list only when the catalogue has loaded at least
                // one package. Otherwise it shows a toast.
                if (dpList.size() > 0) {
                    openAllPackages();
                } else {
                    ToastUtil.showShortText(getString(R.string.no_more_package));
                }
                break;
        }
    }

    @Override
    public void onSelect(DataPackageBean.DpBean item) {
        // The adapter tracks which cell was tapped, so its index and the item are passed on
        // together to open the list at that package.
        openPackageListAt(dataPackageAdapter.getSelectedIndex(), item);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in initData. Once the receiver is gone, broadcasts no longer
        // reach a view that has been torn down.
        if (actionReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(actionReceiver);
        }
    }
    /*
     * 打开account 显示packages
     */

    private void openMyPackages() {
        // packageCount is zero before any owned packages arrive and after logout or a missing
        // device, and the toast covers that case.
        if (packageCount <= 0) {
            ToastUtil.showShortResource(R.string.package_count_zero);
        } else {
            Intent mIntent = new Intent(getActivity(), AccountPackageActivity.class);
            // The cast holds because pkgInfoList only ever comes from getParcelableArrayListExtra.
            if (pkgInfoList != null) {
                mIntent.putParcelableArrayListExtra("extra_my_data_package",
                        (ArrayList<MyDataPackageBean.PkgInfoListBean>) pkgInfoList);
            }
            startActivity(mIntent);
        }
    }

    private void refreshNetState() {
        // Three states: offline (invalid speed icon, unavailable text), Wi-Fi (a device connect
        // fills in the description later), or mobile data (carrier name).
        boolean isAvailable = NetworkUtils.isAvailable();
        if (isAvailable) {
            binding.ivDownloadSpeedPic.setImageResource(R.drawable.icon_home_upload_download);
            if (NetworkUtils.isWifiConnected()) {
                binding.tvNetState.setText(R.string.net_state);
                presenter.connectDevice();
            } else {
                String wifiName = NetworkUtils.getNetworkType();
                binding.ivNetStatePic.setImageResource(R.drawable.icon_home_netstate_nowifi);
                binding.tvNetState.setText(R.string.data_net);
                // When the network type string is "0", only the carrier name is shown. Otherwise
                // the type is appended, as in "Carrier 4G".
                if (wifiName.equals("0")) {
                    binding.tvNetStateDecripet.setText(AppUtils.getCarrierName(getContext()));
                } else {
                    binding.tvNetStateDecripet.setText(AppUtils.getCarrierName(getContext()) + " "
                            + NetworkUtils.getNetworkType());
                }
            }
        } else {
            binding.ivNetStatePic.setImageResource(R.drawable.icon_home_netstate_nowifi);
            binding.tvNetState.setText(R.string.net_state);
            binding.tvNetStateDecripet.setText(R.string.network_unavailable);
            binding.ivDownloadSpeedPic.setImageResource(R.drawable
                    .icon_home_upload_download_invalid);
        }
    }

    private void showPackageInfo(List<MyDataPackageBean.PkgInfoListBean> pkgInfos) {
        // Only the first package in the list is shown. A null or empty list clears the card to
        // placeholder values.
        if (pkgInfos != null && pkgInfos.size() > 0) {
            MyDataPackageBean.PkgInfoListBean pkgInfoBean = pkgInfos.get(0);
            String packageName = pkgInfoBean.getTitle();
            long invalidDate = pkgInfoBean.getInvalidDate();
            long packageFlow;
            String packageFor = pkgInfoBean.getVid();
            String flowTitle;
            // Used flow (totalUsage) is shown unless the package type is 2 or the unlimited flag
            // is set, in which case the remaining flow is shown.
            if (pkgInfoBean.getType() != 2
                    && !getResources().getBoolean(R.bool.package_no_limit)) {
                flowTitle = getString(R.string.title_used_flow);
                packageFlow = pkgInfoBean.getTotalUsage();
            } else {
                flowTitle = getString(R.string.title_rest_flow);
                packageFlow = pkgInfoBean.getRest();
            }
            binding.tvPackageName.setText(packageName);
            String res = getResources().getString(R.string.item_invalite_date);
            binding.tvInvalidDate.setText(String.format("%s%s", res,
                    DateUtil.formatMillis(invalidDate, "yyyy-MM-dd")));
            binding.tvUsedOrLeftFlow.setText(flowTitle);
            // The unlimited flag overrides any numeric value, so the card always reads "unlimited"
            // when it is set.
            if (getResources().getBoolean(R.bool.package_no_limit)) {
                binding.tvFlowCount.setText(R.string.unlimit_package);
                binding.tvFlowCountUnit.setText("");
            } else if (packageFlow < 1000) {
                binding.tvFlowCount.setText("" + (packageFlow));
                binding.tvFlowCountUnit.setText("M");
            } else if (packageFlow < 1000 * 1000) {
                // Integer division by 10, then division by 100 as a double, keeps two decimals and
                // truncates. For example, 2345 becomes 234, then 2.34 G, and 999999 becomes 999.99
                // G. Values of 1000000 or more fall through to "unlimited".
                binding.tvFlowCount.setText("" + (double) (packageFlow / 10) / 100);
                binding.tvFlowCountUnit.setText("G");
            } else {
                binding.tvFlowCount.setText(R.string.unlimit_package);
                binding.tvFlowCountUnit.setText("");
            }
            // An empty vid or "*" marks a package valid for any device. Otherwise the device name
            // is built from the vid.
            if (TextUtils.isEmpty(packageFor) || "*".equalsIgnoreCase(packageFor)) {
                binding.tvPackageForDevice.setText(R.string.match_all_device);
            } else {
                binding.tvPackageForDevice.setText(String.format("%s%s",
                        getString(R.string.item_package_match_device),
                        FormatUtils.buildOemName(packageFor)));
            }
            binding.tvAccountName.setText(Preferences.getString("phonenum", ""));
        } else {
            binding.tvPackageName.setText("");
            binding.tvInvalidDate.setText("");
            binding.tvFlowCount.setText("0");
            binding.tvFlowCountUnit.setText("MB");
            binding.tvPackageForDevice.setText(R.string.package_show_tip);
            binding.tvAccountName.setText("");
        }
    }

    private void refreshNetSpeed() {
        // Timer broadcasts can arrive while the fragment is not attached, and isAdded() keeps them
        // from touching the view or resources then.
        if (isAdded()) {
            int netSpeed = TrafficMonitor.getInstance().getSpeed();
            LogWriter.getInstance().debugWithTag("Home", "current net speed -> " + netSpeed
                    + " k/s");
            binding.tvDownloadSpeed.setText(String.format(Locale.getDefault(),
                    "%s/s", StringUtil.formatSpeed(netSpeed)));
        }
    }

    /**
     * Opens the catalogue list scrolled to the tapped package. It carries the same list and device
     * extras as openAllPackages, plus the index and the chosen item.
     */
    private void openPackageListAt(int index, DataPackageBean.DpBean selectedItem) {
        Intent intent = new Intent(getActivity(), PackageListActivity.class);
        intent.putExtra("data_package_index", index);
        intent.putExtra("select_data_package", selectedItem);
        intent.putParcelableArrayListExtra("extra_data_package",
                (ArrayList<DataPackageBean.DpBean>) (dpList));
        // Prefers the account's bound device vid and falls back to the currently connected device.
        // That fallback can still be null if no connect has succeeded yet.
        if (!TextUtils.isEmpty(matchDeviceVid)) {
            intent.putExtra("EXTRA_PACK_DEVICE_OR_ACCOUNT", matchDeviceVid);
        } else {
            intent.putExtra("EXTRA_PACK_DEVICE_OR_ACCOUNT", connectedDevice);
        }
        intent.putExtra("EXTRA_PACK_TYPE", EnumTypes.PackType.PACK_DEVICE);
        startActivity(intent);
    }

    private void openAllPackages() {
        Intent intent = new Intent(getActivity(), PackageListActivity.class);
        intent.putParcelableArrayListExtra("extra_data_package",
                (ArrayList<DataPackageBean.DpBean>) (dpList));
        if (!TextUtils.isEmpty(matchDeviceVid)) {
            intent.putExtra("EXTRA_PACK_DEVICE_OR_ACCOUNT", matchDeviceVid);
        } else {
            intent.putExtra("EXTRA_PACK_DEVICE_OR_ACCOUNT", connectedDevice);
        }
        intent.putExtra("EXTRA_PACK_TYPE", EnumTypes.PackType.PACK_DEVICE);
        startActivity(intent);
    }

    /**
     * After login the catalogue is fetched again, because it may differ per account. Account info
     * and owned packages arrive through their own broadcasts.
     */
    private void onLoginSuccess(Intent actionIntent) {
        if (getResources().getBoolean(R.bool.showMiddlePackage)) {
            announcePresenter.getDataPackages("", "");
        }
    }

    private void onConnectDeviceSuccess(Intent actionIntent) {
        // Both the success object and the failure reason use the same extra key, so success reads
        // it as a Serializable and the failure handler reads it as a String.
        if (isAdded() && IntentUtils.hasExtra(actionIntent, "KEY_ACTION_CONNECT_DEVICE")) {
            DeviceInfoBean.DataBean bean = (DeviceInfoBean.DataBean) actionIntent.getExtras()
                    .getSerializable("KEY_ACTION_CONNECT_DEVICE");
            if (bean != null) {
                connectedDevice = bean.getDevice();
                if (!TextUtils.isEmpty(connectedDevice)) {
                    // An empty OEM name, or one equal to this app's own OEM name string, means the
                    // connected device is one of the app's devices: the device name and device
                    // icon are shown. Any other OEM name is treated as plain Wi-Fi, with its SSID.
                    if (TextUtils.isEmpty(bean.getOemname())
                            || bean.getOemname().equalsIgnoreCase(getString(R.string.oemname))) {
                        binding.tvNetStateDecripet.setText(FormatUtils
                                .buildOemName(connectedDevice));
                        binding.ivNetStatePic.setImageResource(R.drawable
                                .icon_home_netstate_device);
                    } else {
                        binding.tvNetStateDecripet.setText(NetworkUtils.getWifiSsid());
                        binding.ivNetStatePic.setImageResource(R.drawable
                                .icon_home_netstate_wifi);
                    }
                }
            } else {
                // A success broadcast without a bean still updates the row to plain Wi-Fi when
                // connected, so the description is not left stale.
                if (NetworkUtils.isWifiConnected()) {
                    binding.tvNetStateDecripet.setText(NetworkUtils.getWifiSsid());
                    binding.ivNetStatePic.setImageResource(R.drawable.icon_home_netstate_wifi);
                    binding.tvNetState.setText(R.string.data_net);
                }
                LogWriter.getInstance().error("connect success but bean is empty");
            }
        }
    }

    private void onConnectDeviceFail(Intent actionIntent) {
        if (isAdded()) {
            // On failure, the row falls back to the Wi-Fi SSID so it no longer shows an earlier
            // device name.
            if (NetworkUtils.isWifiConnected()) {
                binding.tvNetStateDecripet.setText(NetworkUtils.getWifiSsid());
                binding.ivNetStatePic.setImageResource(R.drawable.icon_home_netstate_wifi);
            }
            if (IntentUtils.hasExtra(actionIntent, "KEY_ACTION_CONNECT_DEVICE")) {
                String errReason = actionIntent.getStringExtra("KEY_ACTION_CONNECT_DEVICE");
                LogWriter.getInstance().error("connect device fail reason:" + errReason);
            }
        }
    }

    private void onDayUsageSuccess(Intent actionIntent) {
        if (isAdded() && IntentUtils.hasExtra(actionIntent, "KEY_DAY_USAGE")) {
            List<DayUsageBean.UsageBean> bean = actionIntent.getParcelableArrayListExtra
                    ("KEY_DAY_USAGE");
            if (bean != null && bean.size() != 0) {
                // Starts from a fresh array, so days missing from the response show as zero
                // instead of keeping old values.
                dayUsage = new int[7];
                for (DayUsageBean.UsageBean usage : bean) {
                    // Both timestamps are shifted by 8 hours before they are divided into whole
                    // days, so day boundaries fall at midnight UTC+8. The difference is how many
                    // days ago the usage happened: 0 for today maps to dayUsage[6], 1 for
                    // yesterday maps to dayUsage[5], and 6 maps to dayUsage[0].
                    int dayIndex = (int) (((System.currentTimeMillis() + 8 * 60 * 60 * 1000)
                            / (24 * 60 * 60 * 1000)) - ((usage.getDate() + 8 * 60 * 60 * 1000L) /
                            (24 * 60 * 60 * 1000)));
                    // Entries more than six days old, or stamped in the future (a negative index),
                    // are dropped rather than overflowing the array.
                    if (dayIndex >= 0 && dayIndex <= 6) {
                        dayUsage[6 - dayIndex] = usage.getDataTT();
                    }
                }
                binding.cvWeekFlow.setData(dayUsage);
                binding.cvWeekFlow.refreshChart();
            }
        }
    }

    private void onDayUsageFail(Intent actionIntent) {
        if (isAdded() && IntentUtils.hasExtra(actionIntent, "KEY_DAY_USAGE")) {
            String errReason = actionIntent.getStringExtra("KEY_DAY_USAGE");
            LogWriter.getInstance().error("day usage error reason:" + errReason);
        }
    }

    /**
     * 服务端api调用成功
     */
    private void onAccountInfoSuccess(Intent actionIntent) {
        // Only the first device in the account is used. A non-empty vid starts a day-usage query
        // from seven days back and returns at once, leaving the package card as it is; any other
        // case falls through to the reset below.
        if (isAdded() && IntentUtils.hasExtra(actionIntent,
                "ACTION_ACCOUNT_INFO_KEY_DEV")) {
            List<UserAccountInfoBean.DevInfosBean> deviceInfos = actionIntent
                    .getParcelableArrayListExtra("ACTION_ACCOUNT_INFO_KEY_DEV");
            if (deviceInfos != null && deviceInfos.size() > 0) {
                matchDeviceVid = deviceInfos.get(0).getVid();
                if (!TextUtils.isEmpty(matchDeviceVid)) {
                    presenter.queryDayUsage(matchDeviceVid, "",
                            AppUtils.getMillisAfterDays(-7), 10);
                    return;
                }
            }
            // no bound device: reset the package view
            matchDeviceVid = "";
            if (getResources().getBoolean(R.bool.showMiddlePackage)) {
                binding.llUnconnected.setVisibility(View.VISIBLE);
                binding.llConnected.setVisibility(View.GONE);
            }
            if (pkgInfoList != null) {
                pkgInfoList.clear();
            }
            packageCount = 0;
            showPackageInfo(null);
            binding.cvWeekFlow.setData(null);
            binding.cvWeekFlow.refreshChart();
        }
    }

    private void onAccountInfoFail(Intent actionIntent) {
    }

    private void onMyDataPackageSuccess(Intent actionIntent) {
        // Owned packages are handled only once matchDeviceVid is set, so account info must arrive
        // before this broadcast for it to take effect.
        if (isAdded() && !TextUtils.isEmpty(matchDeviceVid) && IntentUtils.hasExtra(actionIntent,
                "KEY_MY_DATA_PACKAGE")) {
            pkgInfoList = actionIntent.getParcelableArrayListExtra("KEY_MY_DATA_PACKAGE");
            // Removes every package whose vid is empty or belongs to another device, so both the
            // count and the card cover only the bound device.
            Iterator<MyDataPackageBean.PkgInfoListBean> iterator = pkgInfoList.iterator();
            while (iterator.hasNext()) {
                MyDataPackageBean.PkgInfoListBean info = iterator.next();
                if (TextUtils.isEmpty(info.getVid()) ||
                        !info.getVid().equals(matchDeviceVid)) {
                    iterator.remove();
                }
            }
            // An empty result after filtering shows the unconnected panel, but leaves packageCount
            // and the card at their previous values.
            if (pkgInfoList != null && pkgInfoList.size() > 0) {
                showPackageInfo(pkgInfoList);
                packageCount = pkgInfoList.size();
                binding.llUnconnected.setVisibility(View.GONE);
                binding.llConnected.setVisibility(View.VISIBLE);
                // The week chart and its header are shown together, and only when the history flag
                // is on.
                if (getResources().getBoolean(R.bool.showHistoryFlow)) {
                    binding.cvWeekFlow.setVisibility(View.VISIBLE);
                    binding.llWeekFlow.setVisibility(View.VISIBLE);
                } else {
                    binding.cvWeekFlow.setVisibility(View.GONE);
                    binding.llWeekFlow.setVisibility(View.GONE);
                }
            } else {
                if (getResources().getBoolean(R.bool.showMiddlePackage)) {
                    binding.llUnconnected.setVisibility(View.VISIBLE);
                    binding.llConnected.setVisibility(View.GONE);
                }
            }
        }
    }

    private void onMyDataPackageFail(Intent actionIntent) {

    }

    private void onDataPackageSuccess(Intent actionIntent) {
        if (isAdded()) {
            List<DataPackageBean.DpBean> packageList = actionIntent.getParcelableArrayListExtra
                    ("KEY_DATA_PACKAGE");
            // An empty or missing list keeps the previous catalogue instead of clearing the grid.
            if (packageList != null && packageList.size() > 0) {
                dpList.clear();
                dpList.addAll(packageList);
                binding.llUnconnectedPackage.setVisibility(View.GONE);
                dataPackageAdapter.notifyDataSetChanged();
            }
        }
    }

    private void onDataPackageFail(Intent actionIntent) {
        if (isAdded()) {
            // On failure, the catalogue is rebuilt from a cached JSON copy in a file. A missing or
            // unusable cache leaves the grid unchanged.
            String strBean = FormatUtils.readStringFromFile("data_package_temp_file.txt");
            DataPackageBean dataPackageBean = JSON.parseObject(strBean, DataPackageBean.class);
            if (dataPackageBean != null && dataPackageBean.getDpList() != null
                    && dataPackageBean.getDpList().size() > 0) {
                List<DataPackageBean.DpBean> packageList = dataPackageBean.getDpList();
                dpList.clear();
                dpList.addAll(packageList);
                binding.llUnconnectedPackage.setVisibility(View.GONE);
                dataPackageAdapter.notifyDataSetChanged();
            }
        }
    }

    private void onUpdatePackage(Intent actionIntent) {
        if (isAdded()) {
            // Runs only when a device id has been stored. The device info query is resent so that
            // package data can come back through later broadcasts.
            String deviceId = UUWiFiDataApplication.getStoredDeviceId();
            if (!TextUtils.isEmpty(deviceId)) {
                presenter.queryDeviceInfo(deviceId, "", "D,U,E,R");
            }
        }
    }

    /**
     * Logout success and logout failure both end here. This clears the bound vid, the owned
     * packages, the count, the card and the chart, then reloads the catalogue when the middle area
     * is shown.
     */
    private void onLogout(Intent actionIntent) {
        if (isAdded()) {
            if (getResources().getBoolean(R.bool.showMiddlePackage)) {
                binding.llUnconnected.setVisibility(View.VISIBLE);
                binding.llConnected.setVisibility(View.GONE);
                announcePresenter.getDataPackages("", "");
            }
            matchDeviceVid = "";
            if (pkgInfoList != null) {
                pkgInfoList.clear();
            }
            packageCount = 0;
            showPackageInfo(null);
            binding.cvWeekFlow.setData(null);
            binding.cvWeekFlow.refreshChart();
        }
    }

    /**
     * Inner class, so every handler runs on the fragment's current fields and binding. Actions not
     * listed in the switch are ignored.
     */
    private class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "ACTION_LOGIN_SUCCESS":
                    onLoginSuccess(intent);
                    break;
                case "ACTION_CONNECT_DEVICE_SUCCESS":
                    onConnectDeviceSuccess(intent);
                    break;
                case "ACTION_CONNECT_DEVICE_FAIL":
                    onConnectDeviceFail(intent);
                    break;
                case "ACTION_DAY_USAGE_FAIL":
                    onDayUsageFail(intent);
                    break;
                case "ACTION_DAY_USAGE_SUCCESS":
                    onDayUsageSuccess(intent);
                    break;
                case "ACTION_ACCOUNT_INFO_SUCCESS":
                    onAccountInfoSuccess(intent);
                    break;
                case "ACTION_ACCOUNT_INFO_FAIL":
                    onAccountInfoFail(intent);
                    break;
                case "ACTION_DATA_PACKAGE_SUCCESS":
                    onDataPackageSuccess(intent);
                    break;
                case "ACTION_DATA_PACKAGE_FAIL":
                    onDataPackageFail(intent);
                    break;
                case "ACTION_UPDATE_PACKAGE":
                    onUpdatePackage(intent);
                    break;
                case "ACTION_MY_DATA_PACKAGE_SUCCESS":
                    onMyDataPackageSuccess(intent);
                    break;
                case "ACTION_MY_DATA_PACKAGE_FAIL":
                    onMyDataPackageFail(intent);
                    break;
                case "ACTION_LOGOUT_SUCCESS":
                case "ACTION_LOGOUT_FAIL":
                    onLogout(intent);
                    break;
                // Sent periodically while speed measuring runs, this refreshes the speed text.
                case "ACTION_TRAFFIC_TIMER":
                    refreshNetSpeed();
                    break;
            }
        }
    }
}
