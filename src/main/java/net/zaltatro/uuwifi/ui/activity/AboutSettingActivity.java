package net.zaltatro.uuwifi.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;

import net.zaltatro.app.base.BaseActivity;
import net.zaltatro.app.log.LogWriter;
import net.zaltatro.app.util.AppUtil;
import net.zaltatro.app.util.ExceptionUtil;
import net.zaltatro.app.util.IntentUtils;
import net.zaltatro.app.util.LoadingDialog;
import net.zaltatro.app.util.Preferences;
import net.zaltatro.app.util.StatusBarUtil;
import net.zaltatro.app.util.StringUtil;
import net.zaltatro.app.util.ToastUtil;
import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.AppConstants;
import net.zaltatro.uuwifi.AppUtils;
import net.zaltatro.uuwifi.account.ServerApiTasks;
import net.zaltatro.uuwifi.bean.UrlBean;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class AboutSettingActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.iv_left)
    private ImageView backIcon;
    @ViewInject(R.id.tv_title)
    private TextView titleText;
    @ViewInject(R.id.tv_help)
    private TextView helpText;
    @ViewInject(R.id.tv_version)
    private TextView versionText;
    @ViewInject(R.id.ll_version)
    private LinearLayout versionLayout;
    @ViewInject(R.id.tv_feedback)
    private TextView feedbackText;
    @ViewInject(R.id.tv_copyright)
    private TextView copyrightText;
    @ViewInject(R.id.tv_version_tip)
    private TextView versionTipText;

    /**
     * Starts true, so the screen treats the app as current until a server answer shows a higher
     * last version segment.
     */
    private boolean isLatestVersion = true;
    private String currentVersion = null;
    /**
     * Holds the last dot segment of the server version, set by checkVersion. It also names the APK
     * file, so before any answer the path ends in _0.apk.
     */
    private String serverVersion = "0";

    private BroadcastReceiver receiver = new VersionReceiver();
    /**
     * Receives the numbered messages posted by the download callback in downloadApk.
     */
    private UpdateHandler updateHandler = new UpdateHandler(this);
    private ServerApiTasks updateRequester;

    /**
     * Stays null until a success broadcast carries a UrlBean. checkUpdate treats null as "no
     * answer yet" and sends the request again.
     */
    private UrlBean versionBean;

    @Override
    protected void initParams(Bundle parms) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.colorTitleColor));
        }
        setContentView(R.layout.activity_about_setting);
        // Binds the @ViewInject fields. It must follow setContentView, or the lookups find no
        // views.
        x.view().inject(this);
    }

    @Override
    protected void initView() {
        backIcon.setImageResource(R.drawable.icon_common_back);
        titleText.setText(getString(R.string.actvity_register_tip3));
        // showHelp is a resource flag, so whether the help entry shows depends on the build's
        // resources.
        if (getResources().getBoolean(R.bool.showHelp)) {
            helpText.setVisibility(View.VISIBLE);
        } else {
            helpText.setVisibility(View.GONE);
        }
        copyrightText.setText(getString(R.string.activity_about_setting_version_tip5) +"\n"+ getString(R.string.activity_about_setting_version_tip4));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void initData(Bundle saveInstanceState) {
        updateRequester = new ServerApiTasks();
        currentVersion = AppUtil.getVersionName();
        versionText.setText(currentVersion);
        // The receiver is registered before the version request below is sent, so the reply
        // broadcast has a listener. It is removed again in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, IntentUtils.createIntentFilter("ACTION_APP_VERSION_FAIL", "ACTION_APP_VERSION_APP"));

        // isUseOldInterface picks which server call is used, and checkVersion parses the answer
        // differently under the same flag. With updates disabled, the version row is disabled, so
        // a tap cannot reach checkUpdate.
        if(getResources().getBoolean(R.bool.enableUpdateApk)){
            if (getResources().getBoolean(R.bool.isUseOldInterface)) {
                updateRequester.checkAppVersion();
            } else {
                updateRequester.checkVersionOfType(AppUtils.getAppVersionType());
            }
        }else {
            versionLayout.setEnabled(false);
        }
    }

    @Override
    protected void initListener() {
        backIcon.setOnClickListener(this);
        versionLayout.setOnClickListener(this);
        feedbackText.setOnClickListener(this);
        helpText.setOnClickListener(this);
    }

    @Override
    public void onClick(View withBigContain) {
        switch (withBigContain.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.ll_version:
                checkUpdate();
                break;
            case R.id.tv_feedback:
                startActivity(new Intent(this, ProblemreturnActivity.class));
                break;
            case R.id.tv_help:
                startActivity(new Intent(this, WebActivity.class).putExtra("EXTRA_WEB_URL", Preferences.getString("help_url", "file:///android_asset/help.html")));
                break;
        }
    }

    @Override
    protected void onLeftFling() {
        super.onLeftFling();
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }
        // Drops pending download messages so none are handled after the screen is destroyed.
        if (updateHandler != null) {
            updateHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Acts on the state left by the last version answer. Without an answer it shows the loading
     * dialog and asks again. If the app is current it only shows a toast. Otherwise it removes any
     * file already at the APK path and downloads a fresh copy. If that old file cannot be deleted,
     * no download is started.
     */
    private void checkUpdate() {
        if(getResources().getBoolean(R.bool.enableUpdateApk)){
            if (versionBean == null) {
                LoadingDialog.getInstance().show();
                if (getResources().getBoolean(R.bool.isUseOldInterface)) {
                    updateRequester.checkAppVersion();
                } else {
                    updateRequester.checkVersionOfType(AppUtils.getAppVersionType());
                }
            } else if (isLatestVersion) {
                ToastUtil.showShortResource(R.string.activity_about_setting_version_tip6);
            } else {
                File file = new File(getApkPath());
                if (!file.exists()) {
                    downloadApk();
                } else {
                    if (file.delete()) {
                        downloadApk();
                    } else {
                        ToastUtil.showShortText(getString(R.string.delete_apk_fail));
                    }
                }
            }
        }
    }

    // Only the last segment of the dotted version strings is compared.
    private void checkVersion(UrlBean dataBean) {
        LoadingDialog.getInstance().dismiss();
        // With the old interface, a response code of 11 is treated as "already current", and the
        // version strings are not compared.
        if (getResources().getBoolean(R.bool.isUseOldInterface)) {
            if (dataBean.getCode() == 11) {
                isLatestVersion = true;
            } else {
                if (dataBean != null) {
                    String ver = dataBean.getVer();
                    LogWriter.getInstance().debug("current version：" + currentVersion + "\nserver version: " + ver);
                    if (!TextUtils.isEmpty(currentVersion) && !TextUtils.isEmpty(ver)) {
                        String[] current = currentVersion.split("\\.");
                        String[] server = ver.split("\\.");

                        // Example: current 1.2.3 and server 1.2.5 each split into three parts, and
                        // their last parts are 3 and 5, so isLatestVersion becomes false and both
                        // labels turn red. Server 1.3 against current 1.2.3 has a different part
                        // count and is treated as latest. A non-numeric last part on either side
                        // also counts as latest.
                        if (current.length ==  server.length) {
                            // This local variable shadows the field and holds only the last
                            // segment of the installed version.
                            String currentVersion = current[current.length - 1];
                            serverVersion = server[server.length - 1];

                            if (StringUtil.isNumeric(currentVersion) && StringUtil.isNumeric(serverVersion)
                                    && Integer.parseInt(currentVersion) < Integer.parseInt(serverVersion)) {
                                isLatestVersion = false;
                                versionTipText.setText(R.string.activity_about_setting_version_tip3);
                                versionTipText.setTextColor(getResources().getColor(android.R.color.holo_red_light));
                                versionText.setTextColor(getResources().getColor(android.R.color.holo_red_light));
                            } else {
                                isLatestVersion = true;
                                versionTipText.setText(getResources().getString(R.string.activity_about_setting_version_tip2));
                            }

                        } else {
                            isLatestVersion = true;
                        }
                    }
                }
            }
        } else {
            // Same comparison as the old-interface branch, without the response code check.
            if (dataBean != null) {
                String ver = dataBean.getVer();
                LogWriter.getInstance().debug("current version：" + currentVersion + "\nserver version: " + ver);
                if (!TextUtils.isEmpty(currentVersion) && !TextUtils.isEmpty(ver)) {
                    String[] current = currentVersion.split("\\.");
                    String[] server = ver.split("\\.");

                    if (current.length ==  server.length) {
                        String currentVersion = current[current.length - 1];
                        serverVersion = server[server.length - 1];

                        if (StringUtil.isNumeric(currentVersion) && StringUtil.isNumeric(serverVersion)
                                && Integer.parseInt(currentVersion) < Integer.parseInt(serverVersion)) {
                            isLatestVersion = false;
                            versionTipText.setText(R.string.activity_about_setting_version_tip3);
                            versionTipText.setTextColor(getResources().getColor(android.R.color.holo_red_light));
                            versionText.setTextColor(getResources().getColor(android.R.color.holo_red_light));
                        } else {
                            isLatestVersion = true;
                            versionTipText.setText(getResources().getString(R.string.activity_about_setting_version_tip2));
                        }

                    } else {
                        isLatestVersion = true;
                    }
                }
            }
        }
    }

    /**
     * Example: with serverVersion 5 the path is the archive dir, then the app suffix, then
     * "_5.apk". checkUpdate and downloadApk both call this, so the file that is deleted and the
     * file that is saved are the same one.
     */
    private String getApkPath() {
        return AppUtil.getArchiveDir() + AppUtil.getAppSuffix() + "_" + serverVersion + ".apk";
    }

    public void downloadApk() {
        LogWriter.getInstance().debugWithTag("APK download path : ",versionBean.getDownloadURL());
        RequestParams params = new RequestParams(versionBean.getDownloadURL());
        // Auto rename is off, so the file lands exactly at getApkPath(), where checkUpdate looks
        // for it and deletes it on the next attempt.
        params.setAutoRename(false);
        params.setSaveFilePath(getApkPath());

        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File file) {
                onFileSaved(file);
            }

            // Not a callback override. onSuccess calls it to notify the handler and then open the
            // installer on the saved file.
            public void onFileSaved(File file) {
                updateHandler.obtainMessage(10).sendToTarget();
                installApk(file.getAbsolutePath());
            }

            @Override
            public void onError(Throwable t, boolean b) {
                t.printStackTrace();
                String msg = ExceptionUtil.getErrorMessage(t);
                // The error text travels in msg.obj. If it is empty, showDownloadError falls back
                // to a generic string.
                updateHandler.obtainMessage(11, msg).sendToTarget();
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {
                // Message 12 dismisses the loading dialog once the request has ended.
                updateHandler.obtainMessage(12).sendToTarget();
            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {
                updateHandler.obtainMessage(14).sendToTarget();
            }

            @Override
            public void onLoading(long total, long current, boolean b) {
                // Example: 512 of 2048 bytes gives 25.0, which showDownloadProgress formats as
                // "25.0 %".
                double percent = (current * 100.0 / total);
                updateHandler.obtainMessage(13, percent).sendToTarget();
            }


        });
    }

    protected void installApk(String path) {
        // Passes the authority from AppConstants along with the path so IntentUtils can open the
        // APK.
        IntentUtils.openApk(this, path, AppConstants.ThemeConfig.AUTHORITY);
    }

    private class VersionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Switches on the action string. The filter registered in initData limits delivered
            // actions to these two.
            switch (action) {
                case "ACTION_APP_VERSION_FAIL":
                    handleVersionFail(intent);
                    break;
                case "ACTION_APP_VERSION_APP":
                    handleVersionSuccess(intent);
                    break;
            }
        }
    }

    private void handleVersionSuccess(Intent intent) {
        // A success broadcast without the KEY_APP_VERSION extra is ignored, which leaves
        // versionBean as it was.
        if (IntentUtils.hasExtra(intent, "KEY_APP_VERSION")) {
            versionBean = (UrlBean) intent.getSerializableExtra("KEY_APP_VERSION");
            if (versionBean != null) {
                checkVersion(versionBean);
            } else {
                LogWriter.getInstance().error("app version request success but bean is empty");
            }
        }
    }

    private void handleVersionFail(Intent intent) {
        // Dismisses the loading dialog first, since checkUpdate may have shown it before resending
        // the request. The toast appears only when updates are enabled, and an empty message falls
        // back to a generic text.
        LoadingDialog.getInstance().dismiss();
        if (IntentUtils.hasExtra(intent, "KEY_APP_VERSION")) {
            String msg = intent.getStringExtra("KEY_APP_VERSION");
            LogWriter.getInstance().error("get app version fail -> " + msg);
            if(getResources().getBoolean(R.bool.enableUpdateApk)){
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtil.showShortText(msg);
                } else {
                    ToastUtil.showShortText(getString(R.string.app_server_version_fail));
                }
            }
        }
    }

    /**
     * Static, and holds the activity through a WeakReference, so queued messages do not keep the
     * activity reachable. Messages that arrive after it has been collected are dropped.
     */
    private static class UpdateHandler extends Handler {

        private final WeakReference<AboutSettingActivity> activityRef;

        public UpdateHandler(AboutSettingActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AboutSettingActivity activity = activityRef.get();
            if (activity != null) {
                // The codes come from downloadApk: 10 saved, 11 error, 12 finished, 13 progress,
                // 14 started.
                switch (msg.what) {
                    case 10:
                        activity.onDownloadSuccess();
                        break;
                    case 11:
                        activity.showDownloadError(msg);
                        break;
                    case 12:
                        activity.hideProgress();
                        break;
                    case 13:
                        activity.showDownloadProgress(msg);
                        break;
                    case 14:
                        activity.showDownloadStart();
                        break;
                }
            }
        }
    }

    private void onDownloadSuccess(){

    }

    private void showDownloadError(Message msg) {
        String error = (String) msg.obj;
        ToastUtil.showShortText(TextUtils.isEmpty(error) ? getString(R.string.download_error) : error);
    }

    private void showDownloadProgress(Message msg) {
        // msg.obj is the double that onLoading boxed, and this cast unboxes it.
        double percent = (double) msg.obj;
        String strProgress = getString(R.string.download_progress) + new DecimalFormat("0.0").format(percent) + " %";
        LoadingDialog.getInstance().setMessage(strProgress);
    }

    private void hideProgress(){
        LoadingDialog.getInstance().dismiss();
    }

    private void showDownloadStart() {
        // Shows the loading dialog whose text the progress messages then replace.
        LoadingDialog.getInstance().showWithMessage(getString(R.string.start_download));
    }

}
