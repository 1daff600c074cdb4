/*
 * Runs the screen that upgrades a connected device's software. It shows the device's current
 * version and picks one target package. The target comes from server version data (an intent
 * extra, a cached preference, or a broadcast reply), and failing that from the highest-numbered
 * package file in the local module folder. Packages are downloaded on a pool thread into
 * per-module folders and checked against their MD5. The selected package is then sent to the
 * device with an HTTP PUT, and the device's status is polled once a second. Worker threads touch
 * the UI only by posting MainHandler messages. Polling starts when UPLOAD_START is handled, and it
 * stops on upload error, upgrade success, query failure or countdown timeout.
 */
package net.zaltatro.uuwifi.ui.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.zaltatro.app.base.BaseActivity;
import net.zaltatro.app.io.FileUtils;
import net.zaltatro.app.log.LogWriter;
import net.zaltatro.app.util.AppUtil;
import net.zaltatro.app.util.DigitUtil;
import net.zaltatro.app.util.StringUtil;
import net.zaltatro.app.util.CryptoUtils;
import net.zaltatro.app.util.DisplayUtil;
import net.zaltatro.app.util.ExceptionUtil;
import net.zaltatro.app.util.IntentUtils;
import net.zaltatro.app.util.LoadingDialog;
import net.zaltatro.app.util.NetworkUtils;
import net.zaltatro.app.util.Preferences;
import net.zaltatro.app.util.StatusBarUtil;
import net.zaltatro.app.util.ThreadPoolUtil;
import net.zaltatro.app.util.TipDialog;
import net.zaltatro.app.util.ToastUtil;
import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.AppUtils;
import net.zaltatro.uuwifi.ServerApi;
import net.zaltatro.uuwifi.account.DeviceUsageApi;
import net.zaltatro.uuwifi.account.ServerApiTasks;
import net.zaltatro.uuwifi.bean.CommonBean;
import net.zaltatro.uuwifi.bean.DeviceInfoBean;
import net.zaltatro.uuwifi.bean.UrlBean;
import net.zaltatro.uuwifi.bean.UrlVersionBean;

import org.json.JSONObject;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 设备-软件版本
 *
 * 流程：
 *      1，显示设备当前版本和服务器版本信息，若服务器没有该设备模块的版本信息，则查找本地最新的升级包
 *      2，下载升级包到本地对应模块的文件夹
 *      3，上传升级包到设备，并轮询设备升级状态
 */
public class DeviceVersionActivity extends BaseActivity implements
        View.OnClickListener, PopupWindow.OnDismissListener {

    /**
     * Holds the activity through a weak reference, so queued messages and the self-reposting poll
     * task do not keep a finished activity alive. It turns each message code into the matching
     * activity callback on the handler's thread.
     */
    private static class MainHandler extends Handler {
        private final WeakReference<DeviceVersionActivity> activityRef;

        public MainHandler(DeviceVersionActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            DeviceVersionActivity activity = activityRef.get();
            // Once the activity is gone or closing, every pending message and runnable is dropped,
            // including the pollTask repost, so polling stops here as well.
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                this.removeCallbacksAndMessages(null);
                return ;
            }
            switch (msg.what) {
                case UPLOAD_START:
                    activity.onUploadStart();
                    break;
                case UPLOAD_ERROR:
                    activity.onUploadError(msg);
                    break;
                case UPLOAD_SUCCESS:
                    activity.onUploadSuccess();
                    break;
                case QUERY_INFO_SUCCESS:
                    // arg1 carries the device state (3 or 4) and arg2 the percentage, packed that
                    // way by pollUpgradeState.
                    activity.showUploadProgress(msg.arg1, msg.arg2);
                    break;
                case QUERY_INFO_FAIL:
                    activity.onQueryFail(msg);
                    break;
                case UPGRADING:
                    activity.onUpgradeStart();
                    break;
                case UPGRADE_INFO_SUCCESS:
                    activity.onUpgradeSuccess();
                    break;
                case DOWNLOAD_START:
                    activity.showDownloadStart();
                    break;
                case DOWNLOAD_PROGRESS:
                    activity.onDownloadProgress(msg);
                    break;
                case DOWNLOAD_SUCCESS:
                    activity.onDownloadSuccess();
                    break;
                case DOWNLOAD_ERROR:
                    activity.onDownloadError(msg);
                    break;
            }
        }
    }

    /**
     * Message codes for MainHandler. Their values only need to be distinct from each other.
     */
    private static final int QUERY_INFO_SUCCESS = 10;           // 查询升级进度成功
    private static final int QUERY_INFO_FAIL = 18;              // 查询升级状态失败
    private static final int UPGRADING = 11;                    // 升级中
    private static final int UPGRADE_INFO_SUCCESS = 14;         // 升级完成
    private static final int UPLOAD_START = 16;             // 发送开始
    private static final int UPLOAD_ERROR = 17;             // 发送失败
    private static final int UPLOAD_SUCCESS = 9;             // 发送成功
    private static final int DOWNLOAD_START = 3;             // 服务器下载开始
    private static final int DOWNLOAD_PROGRESS = 4;             // 服务器下载中
    private static final int DOWNLOAD_SUCCESS = 5;             // 服务器下载成功
    private static final int DOWNLOAD_ERROR = 6;             // 服务器下载失败

    /**
     * The total is 60,300 ms. Because onTick divides by 1000, the first tick shows 60, and each
     * later tick keeps a 300 ms margin above the whole second it displays.
     */
    private final long UPGRADE_TIME = 60*1000 + 300;  // 升级总时长，倒计时开始
    /**
     * One second serves both as the countdown tick and as the delay between PollTask repeats.
     */
    private final long UPGRADE_TICK_TIME = 1000;        // 心跳

    @ViewInject(R.id.tv_current_version)
    private TextView currentVersionText;

    @ViewInject(R.id.tv_server_version)
    private TextView serverVersionText;

    @ViewInject(R.id.tv_update_file)
    private TextView updateFileText;

    /** 服务器版本说明 */
    @ViewInject(R.id.tv_version_desc)
    private TextView versionDescText;

    @ViewInject(R.id.btn_download_package)
    private Button downloadPackageButton;

    @ViewInject(R.id.btn_version_upgrade)
    private Button versionUpgradeButton;

    /**
     * Stays hidden unless initView finds an agent account or a test build, which keeps the
     * forced-upgrade button out of reach for everyone else.
     */
    @ViewInject(R.id.ll_force)
    private LinearLayout forceLayout;

    @ViewInject(R.id.btn_forced_upgrade)
    private Button forcedUpgradeButton;

    /** 返回按键 */
    @ViewInject(R.id.iv_left)
    private ImageButton backButton;

    /** title标题 */
    @ViewInject(R.id.tv_title)
    private TextView titleText;

    /** title背景 */
    @ViewInject(R.id.ll_title)
    private RelativeLayout titleLayout;

    /**
     * Built while the activity is constructed on the main thread, so every handled message runs on
     * the main looper.
     */
    private Handler mHandler = new MainHandler(this);

    private ServerApiTasks deviceRequester;                 // 设备请求对象，获取服务端版本
    private DeviceUsageApi deviceManager;                     // 设备管理器，进行连接

    private BroadcastReceiver versionReceiver = new VersionReceiver();
    private BroadcastReceiver connectivityReceiver = new ConnectivityReceiver();

    /**
     * Shared by the handler callbacks and UpgradeTimer. It is assigned in createLoadingPopup, so
     * that must run before any upload message arrives.
     */
    private TextView progressText;                      // popup当前状态/进度显示

    private PopupWindow loadingPopup;                       // 加载窗口
    /**
     * Created once and reused for every upgrade attempt. onUpgradeStart uses the upgrading flag so
     * it is started only once per attempt.
     */
    private CountDownTimer upgradeTimer = new UpgradeTimer(UPGRADE_TIME, UPGRADE_TICK_TIME);    // 升级计时器

    /**
     * Set when the countdown starts. It is cleared on success, on query failure and when the timer
     * runs out.
     */
    private boolean upgrading;                              // 是否已开始升级倒计时
    /**
     * Set by downloadPackage when no version is selected yet. onVersionBroadcast consumes it and
     * starts the download; onVersionFail clears it.
     */
    private boolean pendingDownload;                        // 待下载

    private boolean popupShowing = false;
    /**
     * Volatile because the download worker clears it while the main thread reads it in the click
     * and broadcast handlers.
     */
    private volatile boolean downloading = false;

    /**
     * A value of -1 means unknown. uploadPackage refuses a non-forced upgrade below 20 unless
     * charging is 1, so an unknown level is refused too.
     */
    private int battery = -1;                                       // 电池电量
    /**
     * Counts consecutive empty or failing status replies, and the third one reports failure. It is
     * reset by any progress or success state, by onUploadStart and by UpgradeResetTask.
     */
    private int failCount = 0;                                      // 升级检测次数，当为3次以上，仍旧失败时，认为升级失败

    /**
     * Shown as the device's current version once the upgrade succeeds. It stays unset when the
     * selection came from a local file, because such a bean carries no version.
     */
    private String serverVersion = null;                            // 服务器软件版本
    private String version = null;                                  // 当前软件版本号
    private String device = null;                                   // 当前设备唯一标识符
    private String oemName = "";                                    // OEM名称
    private int charging = -1;                                      // 充电状态
    /**
     * Null, empty or "*" means no specific module. In that case selection and local scanning fall
     * back to "U2", while downloadFiles fetches every module in versionUrl.
     */
    private String deviceType = null;

    private DeviceInfoBean.DataBean deviceInfo = null;

    /**
     * Either an entry from the server list or a bean built by scanLocalPackage that holds only a
     * file name and module type, with no URL, version or MD5.
     */
    private UrlVersionBean selectedVersionInfo = null;              // 选中的版本信息
    private UrlBean versionUrl = null;                  // 版本信息列表

    private Runnable pollTask = new PollTask();                     // 心跳，查询设备升级信息

    @Override
    protected void initParams(Bundle bundle) {
        // The status bar color API exists only from Lollipop on, so older devices keep the
        // default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lollipop and newer
            StatusBarUtil.setStatusBarColor(this,getResources().getColor(R.color.colorTitleColor));
        }
        // The layout must be set before injection, or the @ViewInject fields would find no views.
        this.setContentView(R.layout.activity_device_version_upgrade);
        // 绑定View
        x.view().inject(this);
    }

    @Override
    protected void initView() {
        backButton.setImageResource(R.drawable.icon_common_back);
        titleText.setText(R.string.activity_device_version_title);
        // 代理商账号或测试包才显示强制升级按钮
        if (AppUtils.isAgentAccount() || getResources().getBoolean(R.bool.isTest)) {
            forceLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The loading dialog is a shared singleton, so it is made non-cancelable again each time
        // this screen resumes, before a query or download can be interrupted.
        LoadingDialog.getInstance().setCancelable(false);
    }

    @Override
    protected void initData(Bundle bundle) {
        this.deviceRequester = new ServerApiTasks();
        this.deviceManager = new DeviceUsageApi();

        // 版本信息广播应答
        LocalBroadcastManager.getInstance(this).registerReceiver(versionReceiver,
                IntentUtils.createIntentFilter("ACTION_APP_VERSION_DEVICE",
                        "ACTION_APP_VERSION_FAIL",
                        "ACTION_APP_VERSION_DEVICE",
                        "ACTION_CONNECT_DEVICE_SUCCESS",
                        "ACTION_CONNECT_DEVICE_FAIL"));

        // 注册连接监听变更
        this.registerReceiver(connectivityReceiver, IntentUtils.createIntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // The device info extra is optional. Without it, showDeviceInfo(null) fills in the
        // "unknown device" defaults.
        Intent recvIntent = this.getIntent();
        if (IntentUtils.hasExtra(recvIntent, "extra_device_info")) {
            deviceInfo = (DeviceInfoBean.DataBean) recvIntent.getSerializableExtra("extra_device_info");
        }
        // This must run before selectVersionInfo and scanLocalPackage, because it sets deviceType,
        // which both use to choose the module.
        this.showDeviceInfo(deviceInfo);

        if (IntentUtils.hasExtra(recvIntent, "extra_device_version")) {
            versionUrl = (UrlBean) recvIntent.getSerializableExtra("extra_device_version");
        }
        // 读取缓存的设备版本数据
        if (versionUrl == null)
            versionUrl = (UrlBean) Preferences.getObjectFrom(
                    "title_device_version_info", "key_device_version_info");
        // 获取单独设备版本数据
        this.selectVersionInfo(versionUrl);
        // 查询本地有无需要升级的软件包
        if (selectedVersionInfo == null) {
            // The local folder is scanned only when the server data held no entry for this module.
            this.scanLocalPackage(deviceType);
        }
        this.showVersionInfo(selectedVersionInfo);

        this.updateButtons(selectedVersionInfo);

        // 创建提示popwindow
        this.createLoadingPopup();
    }

    /**
     * 版本信息广播应答
     */
    private class VersionReceiver extends BroadcastReceiver {
        /**
         * Routes local broadcasts to handlers. The version and connection replies come from
         * deviceRequester and deviceManager, which were created in initData.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "ACTION_APP_VERSION_DEVICE":
                    LogWriter.getInstance().info("ACTION_APP_VERSION_DEVICE");
                    onVersionBroadcast(intent);
                    break;
                case "ACTION_APP_VERSION_FAIL":
                    LogWriter.getInstance().info("ACTION_APP_VERSION_FAIL");
                    onVersionFail(intent);
                    break;
                case "ACTION_CONNECT_DEVICE_SUCCESS":
                    LogWriter.getInstance().info("ACTION_CONNECT_DEVICE_SUCCESS");
                    onConnectSuccess(intent);
                    break;
                case "ACTION_CONNECT_DEVICE_FAIL":
                    LogWriter.getInstance().info("ACTION_CONNECT_DEVICE_FAIL");
                    onConnectFail(intent);
                    break;
            }
        }
    }

    /**
     * 网络变更广播接收器
     */
    private class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the connectivity action is registered, so the default branch is a guard.
            switch (intent.getAction()){
                case ConnectivityManager.CONNECTIVITY_ACTION:
                    LogWriter.getInstance().info("ConnectivityManager.CONNECTIVITY_ACTION");
                    onNetworkChange(intent);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 选中版本升级信息，用于展示和升级的目标版本
     *
     * @param info 版本信息，内含每个模块的版本信息
     */
    private void selectVersionInfo(UrlBean info) {
        // A null input, or a list with no matching module, leaves any earlier selection in place.
        // For example, with deviceType "*", the target is "U2", and an entry whose moduleType is
        // "u2" matches because the comparison ignores case. The first match wins.
        if (info == null)
            return;
        // 过滤出该设备模块需要的版本
        String targetModuleType = "U2";
        if (!TextUtils.isEmpty(deviceType) &&
                !deviceType.equalsIgnoreCase("*")) {
            targetModuleType = deviceType;
        }
        List<UrlVersionBean> infoList = info.getVersionInfos();
        if (infoList != null) {
            for (UrlVersionBean bean : infoList) {
                String type = bean.getModuleType();
                if (!TextUtils.isEmpty(type) && type.equalsIgnoreCase(targetModuleType)) {
                    selectedVersionInfo = bean;
                    break;
                }
            }
        }
    }

    /**
     * 扫描本地模块文件夹下的固件升级包，并默认选中版本号较高者
     *
     * @param devType   设备类型名称
     */

    private void scanLocalPackage(String devType) {
        // Uses the same "U2" fallback as selectVersionInfo, so both look in the same module
        // folder.
        if (TextUtils.isEmpty(devType) || devType.equalsIgnoreCase("*")) {
            devType = "U2";
        }

        String dirPath = getModuleDir(devType);
        File fileDir = new File(dirPath);

        // File.list returns null when the folder is missing or is not a directory, and the scan
        // then selects nothing.
        String[] fileList = fileDir.list();
        if (fileList == null || fileList.length == 0)
            return ;

        // Starting at 0 means only a positive version number can select a file. On a tie, the file
        // listed first is kept.
        int intVersion = 0;
        String defUpgradeName = "";

        for (String fileName : fileList) {
            if (fileName.endsWith("tgz")) {
                // Version numbers come from the piece before the extension. For example,
                // "fw.1203.tgz" splits into [fw, 1203, tgz], which gives 1203. A name whose
                // second-to-last piece is not numeric is logged and skipped.
                String[] strArray = fileName.split("\\.");
                int length = strArray.length;
                if (StringUtil.isNumeric(strArray[length-2])) {
                    int v = Integer.parseInt(strArray[length-2]);
                    if (v > intVersion) {
                        intVersion = v;
                        defUpgradeName = fileName;
                    }
                } else {
                    LogWriter.getInstance().error("error version name format: " + fileName);
                }
            }
            if (fileName.endsWith("apk")) {
                // APK names also split on underscores. For example, "app_v_305.apk" becomes [app,
                // v, 305, apk], which gives 305. The tgz and apk numbers compete in the same
                // maximum.
                String[] strArray = fileName.split("\\.|_");
                int length = strArray.length;
                if (StringUtil.isNumeric(strArray[length-2])) {
                    int v = Integer.parseInt(strArray[length-2]);
                    if (v > intVersion) {
                        intVersion = v;
                        defUpgradeName = fileName;
                    }
                } else {
                    LogWriter.getInstance().error("error version name format: " + fileName);
                }
            }
        }

        // 匹配到最新版本
        if (!TextUtils.isEmpty(defUpgradeName)) {
            // The bean built here has no download URL, so updateButtons leaves the download button
            // unselected. The file exists, though, so the upgrade buttons become selected.
            selectedVersionInfo = new UrlVersionBean();
            selectedVersionInfo.setFileName(defUpgradeName);
            selectedVersionInfo.setModuleType(devType);
        }
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(this);

        serverVersionText.setOnClickListener(this);
        downloadPackageButton.setOnClickListener(this);
        versionUpgradeButton.setOnClickListener(this);
        forcedUpgradeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The back button closes the loading popup first and only finishes the screen when no
        // popup is showing. The other actions are blocked while a popup or download is active.
        switch (v.getId()) {
            case R.id.iv_left:
                if (loadingPopup != null && loadingPopup.isShowing()) {
                    this.hidePopup();
                } else {
                    finish();
                }
                break;
            case R.id.tv_server_version:
                // 传输中，不允许操作
                if (this.popupShowing || this.downloading) {
                    ToastUtil.showShortText(this.getString(R.string.transport_data_ing));
                    break;
                }
                // This only asks the server when nothing is selected yet. Once a version is
                // chosen, a tap does nothing.
                this.queryVersion();
                break;
            case R.id.btn_download_package:
                // 传输中，不允许操作
                if (this.popupShowing || this.downloading) {
                    ToastUtil.showShortText(this.getString(R.string.transport_data_ing));
                    break;
                }
                this.downloadPackage();
                break;
            case R.id.btn_version_upgrade:
                // 传输中，不允许操作
                if (this.popupShowing || this.downloading) {
                    ToastUtil.showShortText(this.getString(R.string.transport_data_ing));
                    break;
                }
                this.upgrade(false);
                break;
            case R.id.btn_forced_upgrade:
                // 传输中，不允许操作
                if (this.popupShowing || this.downloading) {
                    ToastUtil.showShortText(this.getString(R.string.transport_data_ing));
                    break;
                }
                this.upgrade(true);
                break;
        }

    }

    @Override
    protected void onLeftFling() {
        super.onLeftFling();
        this.finish();
    }

    /**
     * 升级
     */
    private void upgrade(boolean forced) {
        // 判断当前需要升级版本的文件是否存在
        if (selectedVersionInfo == null
                || TextUtils.isEmpty(selectedVersionInfo.getFileName())
                || !FileUtils.fileExists(getModuleDir(selectedVersionInfo.getModuleType()), selectedVersionInfo.getFileName())) {
            // 不存在则显示是否重新下载
            TipDialog.getInstance().showTwoButtons(this.getString(R.string.activity_device_file_no_exist),
                    12, this.getString(R.string.download), this.getString(R.string.title_top_finish));

            // Dialog code 12 routes its positive button to onPositiveClick. That re-downloads with
            // isDelete true, which wipes the whole upgrade folder before fetching again.
            return;
        }
        // uploadPackage still runs its own checks for device, file name and battery.
        this.uploadPackage(forced);
    }

    /**
     * 下载升级包
     */
    private void downloadPackage() {
        // 默认版本，说明没有下载到版本信息，先查询版本升级信息，再下载升级包
        if (selectedVersionInfo == null) {
            // With no version info yet, the server is queried and pendingDownload is set, so
            // onVersionBroadcast starts the download once the reply arrives.
            LoadingDialog.getInstance().show();
            // An empty serial is passed as null rather than as an empty string.
            String deviceSerial = null;
            if (!TextUtils.isEmpty(device)) {
                deviceSerial = device;
            }
            this.pendingDownload = true;
            this.deviceRequester.checkLatestVersion(deviceSerial, deviceType);

        } else if (TextUtils.isEmpty(selectedVersionInfo.getFileName())) { // 检测不到文件名
            ToastUtil.showShortText(this.getString(R.string.activity_device_version_file_url_null));

        } else if (FileUtils.fileExists(getModuleDir(selectedVersionInfo.getModuleType()), selectedVersionInfo.getFileName())) { // 文件存在
            // The package is already on disk. Confirming with code 12 deletes every downloaded
            // package and fetches again.
            TipDialog.getInstance().showTwoButtons(this.getString(R.string.activity_device_version_file_exist),
                    12, this.getString(R.string.activity_device_version_file_re_download),
                    this.getString(R.string.title_top_finish));

        } else if (!downloading) {
            // 下载
            if (!TextUtils.isEmpty(selectedVersionInfo.getDownloadURL())) {
                // isDelete is false here, so packages already downloaded for other modules are
                // kept.
                this.downloadFiles(false);
            } else {
                ToastUtil.showShortText(this.getString(R.string.activity_device_version_file_url_null));
            }
        } else {
            ToastUtil.showShortResource(R.string.popwindow_device_update_down);
        }
    }

    /**
     * 查询服务器软件版本
     */
    private void queryVersion() {
        if (selectedVersionInfo == null) {
            LoadingDialog.getInstance().show();
            // 查询服务器版本
            String deviceSerial = null;
            if (!TextUtils.isEmpty(device)) {
                deviceSerial = device;
            }
            this.deviceRequester.checkLatestVersion(deviceSerial, deviceType);
        }

    }

    @Override
    public void onPositiveClick(int code) {
        switch (code) {
            case 12:
                this.downloadFiles(true);
                break;
        }
    }

    @Override
    public void onNegativeClick(int code) {

    }

    /**
     * 创建提示popwindow
     */
    private void createLoadingPopup() {
        //加载动画
        Animation loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.progress_loading);
        // The popup's content view is inflated once. progressText is kept as a field so later
        // messages can rewrite its text.
        View view = View.inflate(this, R.layout.dialog_update_loading, null);
        ImageView loadingImg = (ImageView) view.findViewById(R.id.iv_loading);
        progressText = (TextView) view.findViewById(R.id.tv_progress);
        loadingImg.startAnimation(loadingAnimation);
        loadingPopup = new PopupWindow(this);
        loadingPopup.setContentView(view);
        loadingPopup.setInputMethodMode(16);
        loadingPopup.setOutsideTouchable(false);
        loadingPopup.setFocusable(false);
        // The popup takes no touches or focus, so the back key still reaches onKeyDown, which
        // closes the popup.
        loadingPopup.setTouchable(false);
        loadingPopup.setWidth(DisplayUtil.dpToPx(250.0F));
        loadingPopup.setHeight(DisplayUtil.dpToPx(100.0F));
        loadingPopup.setBackgroundDrawable(new BitmapDrawable());
        // onDismiss restores the window alpha and dim that showPopup changed.
        loadingPopup.setOnDismissListener(DeviceVersionActivity.this);
    }

    /**
     * 展示升级信息，包括服务器升级版本号和版本说明
     *
     * @param info 服务器升级信息
     */
    private void showVersionInfo(UrlVersionBean info) {
        // A null selection resets both texts. Otherwise only non-empty values overwrite, so a
        // local-file bean leaves the previous server text as it was.
        if (info == null) {
            serverVersionText.setText("--");
            versionDescText.setText("");
            return;
        }

        // serverVersion is assigned even when empty. onUpgradeSuccess later shows whatever value
        // it holds.
        serverVersion = info.getVer();
        if (!TextUtils.isEmpty(serverVersion)) {
            serverVersionText.setText(serverVersion);
        }
        String desc = info.getVerDesc();
        if (!TextUtils.isEmpty(desc)) {
            versionDescText.setText(desc);
        }
    }

    /**
     * 显示设备信息
     *
     * @param info 设备信息
     */
    private void showDeviceInfo(DeviceInfoBean.DataBean info) {
        // A null input resets every device field to "unknown": battery and charging become -1, and
        // deviceType becomes "*", meaning all modules.
        if (info != null) {
            version = info.getVersion();
            device = info.getDevice();
            battery = info.getBattery();
            oemName = info.getOemname();
            charging = info.getCharging();
            deviceType = info.getDevtype();
            if (!TextUtils.isEmpty(version)) {
                currentVersionText.setText(version);
            } else {
                currentVersionText.setText("--");
            }
        } else {
            version = "";
            device = "";
            currentVersionText.setText("--");

            battery = -1;
            oemName = "";
            charging = -1;
            deviceType = "*";
        }
    }

    /**
     * 更新按钮状态
     */
    private void updateButtons(UrlVersionBean info) {
        // The selected state is only a visual marker. onClick still handles taps on unselected
        // buttons and relies on its own checks.
        if (info == null) {
            downloadPackageButton.setSelected(false);
            versionUpgradeButton.setSelected(false);
            forcedUpgradeButton.setSelected(false);
        } else {
            // The download button is marked only when the selection has a URL to fetch.
            if (!TextUtils.isEmpty(info.getDownloadURL())) {
                downloadPackageButton.setSelected(true);
            } else {
                downloadPackageButton.setSelected(false);
            }

            // The upgrade buttons are marked only when the package file is actually on disk. The
            // file name and size are also shown.
            if (!TextUtils.isEmpty(info.getFileName())
                    && FileUtils.fileExists(getModuleDir(info.getModuleType()), info.getFileName())) {
                String updateFile = info.getFileName() + " (";
                // getModuleDir ends with a separator, so appending the name gives a full path such
                // as <upgradeDir>/U2/fw.1203.tgz.
                updateFile += FileUtils.getFileSizeText(getModuleDir(info.getModuleType())+info.getFileName());
                updateFile += ")";
                updateFileText.setText(updateFile);

                versionUpgradeButton.setSelected(true);
                forcedUpgradeButton.setSelected(true);
            } else {
                versionUpgradeButton.setSelected(false);
                forcedUpgradeButton.setSelected(false);
            }
        }
    }

    @Override
    public void onDismiss() {
        // Undoes the 0.7 alpha and 0.3 dim that showPopup applies.
        StatusBarUtil.setWindowAlpha(this,1f);
        StatusBarUtil.setDimAmount(this,1f);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Removing callbacks also stops the self-reposting pollTask. Each receiver is unregistered
        // through the same manager it was registered with.
        if (mHandler != null)
            mHandler.removeCallbacksAndMessages(null);
        if (versionReceiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(versionReceiver);
        if (connectivityReceiver != null)
            this.unregisterReceiver(connectivityReceiver);

        if (upgradeTimer != null)
            upgradeTimer.cancel();

        super.onDestroy();
    }

    /**
     * 获取指定的模块名的文件夹路径
     *
     * @param moduleType    模块名称
     * @return 模块文件夹路径，以分隔符结尾
     */
    private String getModuleDir(String moduleType) {
        // Every package path is built from this. For example, module "U2" gives <upgradeDir>/U2/,
        // with a trailing separator so a file name can be appended directly.
        return (AppUtil.getUpgradeDir() + File.separator + moduleType + File.separator);
    }

    /**
     * 下载升级包
     * 1，下载成功，更新按钮状态
     * 2，失败，显示失败文件
     *
     * @param isDelete  下载前，删除升级包根目录内的内容
     */
    private void downloadFiles(final boolean isDelete) {
        List<UrlVersionBean> urlVersionBeans = new ArrayList<>();
        // 若是多模块，将全部模块信息加入列表；若是单模块，只加入用户选中的模块信息
        if (TextUtils.isEmpty(deviceType) || deviceType.equals("*")) {
            if (versionUrl != null) {
                urlVersionBeans = versionUrl.getVersionInfos();
            }
        } else {
            if (selectedVersionInfo != null && !TextUtils.isEmpty(selectedVersionInfo.getFileName())) {
                urlVersionBeans.add(selectedVersionInfo);
            }
        }
        // getVersionInfos may return null. An empty list is not caught here, though: the worker
        // then loops over nothing and posts DOWNLOAD_SUCCESS.
        if (urlVersionBeans == null) {
            LogWriter.getInstance().error("download pkg url is empty");
            return;
        }

        final List<UrlVersionBean> versionBeans = urlVersionBeans;

        // The flag is set before the worker starts, so the onClick guards block a second tap at
        // once.
        downloading = true;
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                // The worker never touches views directly. Each stage is posted to the handler,
                // which drives the loading dialog on the main thread.
                mHandler.obtainMessage(DOWNLOAD_START).sendToTarget();

                // 删除本地
                if (isDelete)
                    FileUtils.deleteFile(AppUtil.getUpgradeDir());

                // 下载包
                List<String> downloadErrors = new ArrayList<>();
                // One progress message is sent for the whole batch, with no per-file or per-byte
                // updates.
                mHandler.obtainMessage(DOWNLOAD_PROGRESS).sendToTarget();
                for (UrlVersionBean bean : versionBeans) {
                    RequestParams params = new RequestParams(bean.getDownloadURL());
                    params.setSaveFilePath(getModuleDir(bean.getModuleType()) + bean.getFileName());
                    params.setConnectTimeout(60000);
                    try {
                        File file = x.http().getSync(params, File.class);
                        // A file that fails the MD5 check is deleted, so updateButtons and upgrade
                        // will not treat it as present. The loop moves on to the remaining files.
                        if (!checkMd5(file, bean.getMd5())) {
                            file.delete();
                            downloadErrors.add(bean.getFileName() + " device pkg check md5 fail");
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        downloadErrors.add(bean.getFileName() + " device pkg download error");
                    }
                }
                // 若下载失败文件个数大于0，显示失败
                if (downloadErrors.size() > 0) {
                    // The error list travels as msg.obj, and onDownloadError joins it into one
                    // dialog text.
                    mHandler.obtainMessage(DOWNLOAD_ERROR, downloadErrors).sendToTarget();
                } else {
                    mHandler.obtainMessage(DOWNLOAD_SUCCESS).sendToTarget();
                }

                // Cleared only after the result message is posted, so a tap during the wrap-up is
                // still blocked.
                downloading = false;
            }
        });
    }

    /**
     * 检测Md5值是否相等，未给出md5时视为通过
     */
    private boolean checkMd5(File file, String md5) {
        // An empty expected value always passes, so entries without an MD5 are accepted as
        // downloaded. The comparison is case-sensitive: "ABC" against "abc" fails.
        String checkString = CryptoUtils.getFileMd5(file);
        return TextUtils.isEmpty(md5)
                || (!TextUtils.isEmpty(checkString) && checkString.equals(md5));
    }

    /**
     * 发送升级包给待升级设备
     *
     * @param isForce   无视电量，强制升级
     */
    private void uploadPackage(final boolean isForce) {
        // Checks run in order: a device must be known, a file must be selected, and then the
        // battery must be sufficient. Each failure shows a toast and sends nothing.
        if (deviceInfo == null || TextUtils.isEmpty(deviceInfo.getDevice())) {
            ToastUtil.showShortResource(R.string.activity_device_info_no_device);
            return;
        } else if (selectedVersionInfo == null || TextUtils.isEmpty(selectedVersionInfo.getFileName())) {
            ToastUtil.showShortText(this.getString(R.string.activity_device_version_file_url_null));
            return;
        } else if (!isForce && (charging != 1) && battery < 20) {
            ToastUtil.showShortText(this.getString(R.string.device_battery));
            return;
        }

        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                // 待升级文件
                File updateFile = new File(getModuleDir(selectedVersionInfo.getModuleType()), selectedVersionInfo.getFileName());

                // The device is reached at its own IP address on port 8080, path /vad, with a
                // plain HTTP PUT.
                String url = "http://" + NetworkUtils.getDeviceIp() + ":8080" + "/vad";

                // Posted before the request, so the popup and status polling start while the PUT
                // is still in progress. The progress the popup shows comes from the device's
                // status replies.
                mHandler.obtainMessage(UPLOAD_START).sendToTarget();
                RequestParams params = new RequestParams(url);
                params.setConnectTimeout(2*60*1000);
                // The file goes as a body part named after the file itself.
                params.addBodyParameter(updateFile.getName(), updateFile);
                try {
                    String result = x.http().requestSync(HttpMethod.PUT, params, String.class);
                    LogWriter.getInstance().info("device info upload result: " + result + ";\n url:" + url);
                    if (TextUtils.isEmpty(result)) {
                        String errorMsg = DeviceVersionActivity.this.getString(R.string.error_request_empty);
                        mHandler.obtainMessage(UPLOAD_ERROR, errorMsg).sendToTarget();
                    } else {
                        CommonBean commonBean = JSON.parseObject(result, CommonBean.class);
                        // Either field counts as success: code 200 or getCode() 0. Any other code
                        // is reported together with the reason from the reply.
                        if (commonBean.code == 200 || commonBean.getCode() == 0) {
                            mHandler.obtainMessage(UPLOAD_SUCCESS, commonBean).sendToTarget();
                        } else {
                            String errorMsg = "code:" + commonBean.code + ",reason:" + commonBean.reason;
                            LogWriter.getInstance().error("pkg upload error -> " + errorMsg);
                            mHandler.obtainMessage(UPLOAD_ERROR, errorMsg).sendToTarget();
                        }
                    }
                } catch (Exception e) {
                    String errorMsg = ExceptionUtil.getErrorMessage(e);
                    mHandler.obtainMessage(UPLOAD_ERROR, errorMsg).sendToTarget();
                    e.printStackTrace();
                } catch (Throwable e) {
                    mHandler.obtainMessage(UPLOAD_ERROR).sendToTarget();
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 查询升级状态
     */
    private void pollUpgradeState() {
        // A new thread is started on every tick. PollTask reposts without waiting for the previous
        // poll to finish, so slow replies can overlap.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 获取设备升级状态
                    ServerApi serverApi = ServerApi.getInstance();
                    String result = "";
                    try {
                        // A thrown request error is swallowed and leaves result empty, so it
                        // counts as an ordinary failed poll.
                        result = serverApi.getDeviceUpgradeStatus(NetworkUtils.getDeviceIp());
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    // Empty replies fail only on the third count. After that, each further empty
                    // reply posts another failure until onQueryFail removes pollTask.
                    if (TextUtils.isEmpty(result)) {
                        failCount++;
                        if (failCount >= 3) {
                            String message = DeviceVersionActivity.this.getString(R.string.error_request_empty);
                            mHandler.obtainMessage(QUERY_INFO_FAIL, message).sendToTarget();
                        }
                        return;
                    }

                    JSONObject jsonObject = new JSONObject(result);
                    int state = jsonObject.getInt("state");     // 1:OK; 2:FAIL; 3:Uploading; 4:Saving

                    // A missing "state" or "progress" field throws JSONException. The outer catch
                    // then reports failure at once, without counting.
                    int progress = jsonObject.getInt("progress");

                    // A reported failure needs three counts before the user sees it. Any progress
                    // or success state in between resets the count.
                    if (state == 2) {
                        // 多检查几次，确实升级失败后才显示失败状态
                        failCount++;
                        if (failCount >= 3) {
                            // The value is not used, but a missing "code" field throws and goes to
                            // the immediate-failure catch.
                            jsonObject.getInt("code");
                            String reason = jsonObject.getString("reason");
                            reason = getString(R.string.upgrade_fail) + ",reason:" + reason;
                            // 升级失败
                            mHandler.obtainMessage(QUERY_INFO_FAIL, reason).sendToTarget();
                        }
                    } else if (state == 1 || state == 5) {
                        failCount = 0;
                        // 升级成功
                        mHandler.obtainMessage(UPGRADE_INFO_SUCCESS).sendToTarget();
                    } else if (state == 4 && progress == 100) {
                        failCount = 0;
                        // 保存完成，开始升级倒计时
                        mHandler.obtainMessage(UPGRADING).sendToTarget();
                    } else if (state == 3 || state == 4) {
                        failCount = 0;
                        // 文件发送中、保存中
                        mHandler.obtainMessage(QUERY_INFO_SUCCESS, state, progress).sendToTarget();
                    } else {
                        // 升级失败
                        failCount++;
                        if (failCount >= 3) {
                            String reason = getString(R.string.upgrade_fail) + ",state:" + state;
                            mHandler.obtainMessage(QUERY_INFO_FAIL, reason).sendToTarget();
                        }
                    }

                } catch (Exception e) {
                    String errorMessage = ExceptionUtil.getErrorMessage(e);
                    mHandler.obtainMessage(QUERY_INFO_FAIL, errorMessage).sendToTarget();
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 1：成功
     * 2：失败
     * 3：正在发送文件
     * 4：保存中
     * 其他：空字符串
     *
     * @param state 指定状态
     * @return 文字描述
     */
    private String stateText(int state) {
        // Used for the popup progress line. For example, state 4 with progress 57 shows "Saving
        // 57%". Unknown states show no label.
        String text = "";
        switch (state) {
            case 3:
                text = "Uploading";
                break;
            case 4:
                text = "Saving";
                break;
            case 1:
                text = "OK";
                break;
            case 2:
                text = "FAIL";
                break;
        }
        return text;
    }

    /**
     * 显示加载对话框
     */
    private void showPopup() {
        if (null != loadingPopup && !loadingPopup.isShowing()) {
            // Offsets are relative to the title bar. For example, on a 1080 px wide screen with a
            // 750 px wide popup, x = (1080-750)/2 = 165, which centers it horizontally. y is a
            // quarter of the leftover height.
            loadingPopup.showAsDropDown(titleLayout, (DisplayUtil.getScreenWidth() - loadingPopup.getWidth()) / 2, (DisplayUtil.getScreenHeight() - loadingPopup.getHeight()) / 4);
            StatusBarUtil.setWindowAlpha(DeviceVersionActivity.this, 0.7f);
            StatusBarUtil.setDimAmount(DeviceVersionActivity.this, 0.3f);
        }
        // The flag is set even when the popup was already showing. onClick reads it to block other
        // actions during an upload.
        popupShowing = true;
    }


    /**
     * 隐藏加载对话框
     */
    private void hidePopup() {
        // Dismissing triggers onDismiss, which restores the window brightness. The flag is cleared
        // even when nothing was showing.
        if (null != loadingPopup && loadingPopup.isShowing()) {
            loadingPopup.dismiss();
        }
        popupShowing = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // With the popup open, back only closes it and consumes the event. Otherwise the
            // screen finishes, and the key still passes to super.
            case KeyEvent.KEYCODE_BACK:
                if (loadingPopup != null && loadingPopup.isShowing()) {
                    this.hidePopup();
                    return true;
                } else {
                    finish();
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    // ......................................Upload成功回调

    private void onUploadSuccess() {
        // Only the text changes here. Polling keeps running and drives the later saving, countdown
        // and result states.
        this.progressText.setText(R.string.activity_device_version_upload_success);
    }

    // ......................................Download版本升级包回调

    /**
     * 显示开始下载提示
     */
    private void showDownloadStart() {
        LoadingDialog.getInstance().showWithMessage(this.getString(R.string.start_download));
    }

    private void onDownloadProgress(Message msg) {
        LoadingDialog.getInstance().setMessage(this.getString(R.string.progress_download));
    }

    private void onDownloadSuccess() {
        LoadingDialog.getInstance().dismiss();
        ToastUtil.showShortResource(R.string.activity_device_update_download_success);
        // The buttons are refreshed so the upgrade buttons become selected now that the package
        // file is on disk.
        this.updateButtons(selectedVersionInfo);
    }

    private void onDownloadError(Message msg) {
        LoadingDialog.getInstance().dismiss();
        String errorStr = "";
        // msg.obj is the error list built in downloadFiles, with one entry per failed file. Each
        // entry ends in a newline in the dialog.
        List<String> errorList = (List<String>) msg.obj;
        for (String error : errorList) {
            errorStr += (error + "\n");
        }
        TipDialog.getInstance().showConfirm(errorStr, this.getString(R.string.base_sure));
    }

    // ......................................Upload升级包、升级回调

    private void onUploadStart() {
        // The count is reset so failures from an earlier attempt do not count toward this one. The
        // first status poll runs 200 ms later.
        failCount = 0;
        this.showPopup();

        // 查询升级状态，判断升级状态
        mHandler.postDelayed(pollTask, 200);

        this.progressText.setText(this.getResources().getString(R.string.popwindow_device_update_down));
        this.progressText.append(" 0.0%");
    }

    private void onUploadError(Message msg) {
        // The popup is hidden and polling is stopped. The text falls back to a default when the
        // worker posted none.
        this.hidePopup();

        // 显示提示
        String errorMessage = (String) msg.obj;
        if (TextUtils.isEmpty(errorMessage)) {
            errorMessage = this.getString(R.string.dialog_device_upload_fail);
        }
        TipDialog.getInstance().showConfirm(errorMessage, this.getString(R.string.base_sure));
        mHandler.removeCallbacks(pollTask);

    }

    private void showUploadProgress(int state, int progress) {
        // 更新popup界面进度
        String updateProgress = stateText(state) + "   " + progress + "%";
        // For example, state 3 with progress 42 shows "Uploading   42%".
        progressText.setText(updateProgress);
    }

    /**
     * 开始升级倒计时
     */
    private void onUpgradeStart() {
        // Polling keeps returning state 4 at 100% every second, so this guard starts the countdown
        // only on the first such message.
        if (upgrading)
            return;

        upgrading = true;

        upgradeTimer.start();
    }

    /**
     * 升级成功，更新软件版本
     */
    private void onUpgradeSuccess() {
        // Shows serverVersion as the new current version. The device is not queried again.
        currentVersionText.setText(serverVersion);
        this.hidePopup();

        // Dialog code 15 has no handler in onPositiveClick, so the button only closes the dialog.
        TipDialog.getInstance().showOneButton(this.getString(R.string.device_reboot),
                15, getResources().getString(R.string.activity_country_btn));

        // Polling and the countdown are both stopped, and the upgrading flag is cleared, so a
        // later upgrade can start its timer again.
        mHandler.removeCallbacks(pollTask);

        // 停止倒计时
        if (upgradeTimer != null) {
            upgradeTimer.cancel();
        }

        upgrading = false;
    }

    /**
     * 升级失败
     */
    private void onQueryFail(Message msg) {
        this.hidePopup();

        String errorMsg = null;
        // msg.obj may be null, for example from a failure without a reason. The default
        // query-failure text is used then.
        if (msg != null) {
            errorMsg = (String) msg.obj;
        }
        if (TextUtils.isEmpty(errorMsg)) {
            errorMsg = this.getString(R.string.query_state_fail);
        }
        TipDialog.getInstance().showConfirm(errorMsg, this.getString(R.string.base_sure));
        mHandler.removeCallbacks(pollTask);

        if (upgradeTimer != null) {
            upgradeTimer.cancel();
        }

        upgrading = false;
        // failCount is reset on a separate thread so the next upgrade attempt starts counting from
        // zero.
        new UpgradeResetTask().start();
    }

    // ......................................服务通知变更回调

    /**
     * 版本信息返回
     * @param intent    意图
     */
    private void onVersionBroadcast(Intent intent) {
        // The loading dialog stays up if a download is already running, since that download owns
        // the dialog.
        if (!downloading)
            LoadingDialog.getInstance().dismiss();

        // A new reply replaces versionUrl and re-runs selection. If the new list has no entry for
        // this module, the old selection is kept.
        if (IntentUtils.hasExtra(intent, "KEY_APP_VERSION")) {
            versionUrl = (UrlBean) intent.getSerializableExtra("KEY_APP_VERSION");
            this.selectVersionInfo(versionUrl);
            this.showVersionInfo(selectedVersionInfo);
            this.updateButtons(selectedVersionInfo);
        }
        // A download that was waiting on this reply starts only if a version was selected. The
        // pending flag is cleared either way.
        if (pendingDownload && selectedVersionInfo != null)
            this.downloadFiles(false);
        pendingDownload = false;
    }


    private void onVersionFail(Intent intent) {
        pendingDownload = false;

        if (!downloading)
            LoadingDialog.getInstance().dismiss();

        if (IntentUtils.hasExtra(intent, "KEY_APP_VERSION")) {
            // On failure, the same extra key carries the error text instead of version data.
            String errorMsg = intent.getStringExtra("KEY_APP_VERSION");
            LogWriter.getInstance().error("get version fail reason:" + errorMsg);
            if (!TextUtils.isEmpty(errorMsg)) {
                ToastUtil.showShortText(errorMsg);
            }
        }

    }

    /**
     * 连接信息返回
     * @param intent    意图
     */
    private void onConnectFail(Intent intent) {
        // Resets the displayed device fields to "unknown", so deviceType becomes "*" and later
        // downloads cover all modules.
        this.showDeviceInfo(null);
    }


    private void onConnectSuccess(Intent intent) {
        // Refreshes the device fields, including deviceType. It does not re-run version selection.
        if (IntentUtils.hasExtra(intent, "KEY_ACTION_CONNECT_DEVICE")) {
            deviceInfo = (DeviceInfoBean.DataBean) intent.getSerializableExtra("KEY_ACTION_CONNECT_DEVICE");
            this.showDeviceInfo(deviceInfo);
        }
    }

    /**
     * Each connectivity broadcast triggers a reconnect attempt, including the one delivered on
     * registration.
     */
    private void onNetworkChange(Intent intent) {
        // 查询设备是否连接
        this.deviceManager.connectDevice();
    }

    /**
     * Repeats once a second until a stop path removes it. It runs on the main thread, like every
     * removeCallbacks call, so removal between runs always ends the loop.
     */
    private class PollTask implements Runnable {
        @Override
        public void run() {
            pollUpgradeState();
            if (mHandler != null) {
                mHandler.postDelayed(this, UPGRADE_TICK_TIME);
            }
        }
    }

    /**
     * 升级计时器
     */
    private class UpgradeTimer extends CountDownTimer {

        /**
         * @param millisInFuture    需要倒计时的总时间
         * @param countDownInterval   每隔多少毫秒提示一次，即倒计时秒数的尺度
         */
        public UpgradeTimer(long millisInFuture, long countDownInterval) {
            // Built once with UPGRADE_TIME and UPGRADE_TICK_TIME. The same instance is cancelled
            // and restarted for each attempt.
            super(millisInFuture, countDownInterval);
        }

        //每经过一个单位的时间调用这个函数
        @Override
        public void onTick(long millisUntilFinished) {
            // For example, 45,300 ms remaining shows as "(45S)" after integer division.
            String progress = getString(R.string.device_upgrading)
                + " (" + (millisUntilFinished/1000) + "S)";
            progressText.setText(progress);
        }

        //在时间用完的时候调用
        @Override
        public void onFinish() {
            // If the device never reports success within the countdown, the upgrade is treated as
            // failed: the popup closes, an error is shown and polling stops.
            hidePopup();

            String errorMsg = getString(R.string.query_state_fail);
            TipDialog.getInstance().showConfirm(errorMsg, getString(R.string.base_sure));
            mHandler.removeCallbacks(pollTask);

            upgrading = false;
        }
    }

    /**
     * Run after a failed upgrade: the failure count starts again from 0 for the next upgrade.
     */
    private class UpgradeResetTask extends Thread {
        /**
         * Runs on its own thread and only clears failCount. onQueryFail starts it after stopping
         * polling.
         */
        @Override
        public void run() {
            failCount = 0;
        }
    }

}
