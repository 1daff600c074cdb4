/*
 * Lists the log files kept on a device reached at port 8080 of the device IP, downloads them into
 * a local folder, and uploads the local device logs with a note the user types. initData builds
 * the adapter over the shared logGroupList and logListMap, then reloadFileList starts loadFileList
 * on a worker thread. That thread fetches the top-level JSON, posts the group names to the main
 * thread and starts one loadGroupDetail thread per dir entry. Each of those threads stores its
 * sorted file list and counts its completion. Worker threads report to mHandler by message code,
 * which updates the UI on the main thread. Uploads go through ServerApiTasks, and their progress
 * and result come back as local broadcasts to UploadLogReceiver.
 */
package net.zaltatro.uuwifi.ui.device;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.zaltatro.app.base.BaseActivity;
import net.zaltatro.app.io.FileUtils;
import net.zaltatro.app.log.LogWriter;
import net.zaltatro.app.util.AppUtil;
import net.zaltatro.app.util.InputUtils;
import net.zaltatro.app.util.IntentUtils;
import net.zaltatro.app.util.LoadingDialog;
import net.zaltatro.app.util.NetworkUtils;
import net.zaltatro.app.util.Preferences;
import net.zaltatro.app.util.StatusBarUtil;
import net.zaltatro.app.util.TipDialog;
import net.zaltatro.app.util.ToastUtil;
import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.AppUtils;
import net.zaltatro.uuwifi.EnumTypes;
import net.zaltatro.uuwifi.account.ServerApiTasks;
import net.zaltatro.uuwifi.adapter.DeviceLogAdapter;
import net.zaltatro.uuwifi.adapter.LogFileComparator;
import net.zaltatro.uuwifi.bean.DeviceLogFileBean;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Handles clicks on its own views and also receives the adapter's row callbacks for a single file
 * or a whole group.
 */
public class DeviceLogActivity extends BaseActivity implements View.OnClickListener, DeviceLogAdapter.OnLogClickListener {
    /**
     * UploadLogReceiver matches broadcasts against these exact strings, so only local broadcasts
     * that use them reach the upload handlers.
     */
    private static final String ACTION_UPLOAD_LOG_FAIL = "ACTION_UPLOAD_LOG_FAIL";
    private static final String ACTION_UPLOAD_LOG_PROGRESS = "ACTION_UPLOAD_LOG_PROGRESS";
    private static final String ACTION_UPLOAD_LOG_SUCCESS = "ACTION_UPLOAD_LOG_SUCCESS";

    /**
     * These fields are filled by xUtils injection in initParams and stay null until then, so
     * initView, initData and initListener must run after it.
     */
    @ViewInject(R.id.iv_left)
    private ImageView ivBack;
    @ViewInject(R.id.tv_title)
    private TextView tvTitle;
    @ViewInject(R.id.tv_finish)
    private TextView tvFinish;
    @ViewInject(R.id.ll_log_view)
    private LinearLayout llLogView;
    @ViewInject(R.id.iv_go)
    private ImageView ivGo;
    @ViewInject(R.id.list_view_expand)
    private ExpandableListView listViewExpand;
    @ViewInject(R.id.ll_log_download)
    private LinearLayout llLogDownload;
    @ViewInject(R.id.btn_log_commit)
    private Button btnCommitLog;

    /**
     * Sorts each group's files on the worker thread before the list is stored in logListMap.
     */
    private LogFileComparator logFileComparator;

    /**
     * The note from the commit dialog, trimmed, and appended to the upload name in
     * uploadDeviceLog. A blank note gives an empty string.
     */
    private String content;

    /**
     * A right swipe closes the screen, the same as the back icon.
     */
    @Override
    protected void onRightFling() {
        super.onRightFling();
        finish();
    }

    // 子项的列表数据 （key=gruop name）

    private Map<String, List<DeviceLogFileBean.LogFile>> logListMap;

    // 父项的列表数据

    private List<String> logGroupList;
    /**
     * completeCount is the number of finished group-detail loads. It is only changed inside a
     * block synchronized on the activity, because several loadGroupDetail threads finish
     * independently.
     */
    private int completeCount;
    /**
     * The number of dir entries in the last top-level list. It is the target that completeCount
     * must reach before message 2 is sent.
     */
    private int getCount;
    /**
     * True from reloadFileList until the Handler receives message 1, 2 or 3. onResume reads it to
     * decide whether to show the loading dialog again.
     */
    private boolean listLoading;

    /**
     * Built over the same list and map objects that the worker threads fill by posting to the main
     * thread.
     */
    private DeviceLogAdapter adapter;

    @Override
    protected void initParams(Bundle bundle) {
        // The status bar colour is only set on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.colorTitleColor));

        }
        setContentView(R.layout.activity_deivce_log);

        // Injection must follow setContentView, because the annotated views are looked up in that
        // layout.
        x.view().inject(this);

    }

    @Override
    protected void initView() {
        ivBack.setImageResource(R.drawable.icon_common_back);
        tvTitle.setText(R.string.str_activity_devicelog_title);
        tvFinish.setText(R.string.activity_device_log_upload);
        // The title-bar upload text is hidden. Uploads start from btn_log_commit instead.
        tvFinish.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While the file list is loading, a resume shows a non-cancelable loading dialog. It is
        // dismissed by the Handler messages 1, 2, 3, 5 and 6, or by a tap on the log row.
        if (listLoading) {
            LoadingDialog.getInstance().show();
            LoadingDialog.getInstance().setCancelable(false);
        }

    }

    @Override
    protected void initData(Bundle bundle) {
        logFileComparator = new LogFileComparator();
        completeCount = 0;
        getCount = 0;
        logGroupList = new ArrayList<>();
        logListMap = new HashMap<>();
        adapter = new DeviceLogAdapter(logGroupList, logListMap);
        listViewExpand.setAdapter(adapter);

        // 默认设置数据
        expandAllGroups(logGroupList);

        // expandAllGroups above runs over a still-empty list, so the groups are actually expanded
        // later, when message 2 arrives.
        reloadFileList();

        // The fail, progress and success actions are registered. The receiver is unregistered in
        // onDestroy.
        IntentFilter intentFilter = IntentUtils.createIntentFilter(
                ACTION_UPLOAD_LOG_FAIL, ACTION_UPLOAD_LOG_PROGRESS, ACTION_UPLOAD_LOG_SUCCESS
        );
        LocalBroadcastManager.getInstance(this).registerReceiver(uploadLogReceiver, intentFilter);
    }


    /**
     * The list and map are cleared in place, not replaced, so the references held by the adapter
     * and passed to updateData stay the same objects.
     */
    private void reloadFileList() {
        logListMap.clear();
        logGroupList.clear();
        listLoading = true;
        loadFileList(getBaseUrl() + "/file_list.json");
    }

    @Override
    protected void initListener() {
        llLogView.setOnClickListener(this);
        llLogDownload.setOnClickListener(this);
        btnCommitLog.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        tvFinish.setOnClickListener(this);
        adapter.setOnLogClickListener(this);
        // 分组被折叠时重新展开
        listViewExpand.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int i) {
                if (!listViewExpand.isGroupExpanded(i)) {
                    listViewExpand.expandGroup(i);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_log_view:
                // The log row toggles the whole list and swaps the arrow icon to match.
                if (listViewExpand.getVisibility() == View.VISIBLE) {
                    listViewExpand.setVisibility(View.GONE);
                    ivGo.setImageResource(R.drawable.icon_common_go_more);
                } else {
                    listViewExpand.setVisibility(View.VISIBLE);
                    ivGo.setImageResource(R.drawable.icon_common_go_down);
                }
                // An empty group list, after a failed or empty load, makes every tap on the row
                // start a fresh load, whether the tap opened or closed the list.
                if (logGroupList.size() == 0) {
                    LoadingDialog.getInstance().dismiss();
                    reloadFileList();
                }
                break;
            case R.id.ll_log_download:
                // Checks only the group names. A list made only of non-dir entries passes this
                // check, but downloadAllLogs then finds nothing to fetch.
                if (logGroupList.size() == 0) {
                    ToastUtil.showShortTextWithContext(this, this.getString(R.string.activity_device_log_no_log));
                } else {
                    downloadAllLogs();
                }
                break;
            case R.id.btn_log_commit:
                showCommitDialog();
                break;
            case R.id.iv_left:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * The dialog has only a positive button. Leaving it with back uploads nothing and leaves
     * content unchanged.
     */
    private void showCommitDialog() {
        View dialogView = View.inflate(this, R.layout.dialog_device_commit_log, null);
        final EditText contentInput = (EditText) dialogView.findViewById(R.id.et_content);
        contentInput.requestFocus();
        new AlertDialog.Builder(this)
                .setView(dialogView)
                .setPositiveButton(R.string.activity_country_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        contentInput.clearFocus();
                        InputUtils.hideSoftInput();
                        // The note is read when the button is tapped and stored in the field,
                        // where uploadDeviceLog picks it up.
                        content = contentInput.getText().toString().trim();
                        uploadDeviceLog();
                    }
                }).create().show();
    }

    @Override
    protected void onLeftFling() {
        super.onLeftFling();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //销毁广播接收者
        if (uploadLogReceiver != null) {
            // The receiver was registered in initData. Removing it here stops upload broadcasts
            // from reaching a destroyed screen.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(uploadLogReceiver);
        }
    }

    public void loadFileList(final String path) {
        // The HTTP call is synchronous (getSync), so it runs on its own thread, and results go
        // back to the main thread through mHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    RequestParams params = new RequestParams(path);
                    String result = x.http().getSync(params, String.class);
                    LogWriter.getInstance().debug("getLogListType -> path:" + path + "\n comeback:" + result);
                    // An empty response body is treated as a failed group load, the same as a
                    // parse or network error.
                    if (TextUtils.isEmpty(result)) {
                        mHandler.obtainMessage(1).sendToTarget();
                        return;
                    }
                    DeviceLogFileBean logFileBean = JSON.parseObject(result, DeviceLogFileBean.class);
                    LogWriter.getInstance().debug("device log group bean: " + logFileBean.toString());

                    // The loops are bounded by file_num, not by the length of the files array. Any
                    // exception from a shorter array is caught below and reported as message 1.
                    int fileNum = logFileBean.getFile_num();
                    int dirCount = 0;
                    for (int i = 0; i < fileNum; i++) {
                        final String groupName = logFileBean.getFiles()[i].getName();
                        // Names are added through mHandler.post, so logGroupList is only changed
                        // on the main thread. These posts are queued before any message 2, so
                        // updateData sees every name.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                logGroupList.add(groupName);
                            }
                        });
                        // Only entries whose type is "dir" get their own file list from
                        // loadGroupDetail.
                        if (logFileBean.getFiles()[i].getType().equals("dir")) {
                            dirCount++;
                        }
                    }
                    // getCount is set before the second loop starts any loadGroupDetail thread, so
                    // no completion is compared against an old value. Example: 3 entries with 2
                    // dirs gives getCount=2, and the second detail thread to finish sends message
                    // 2.
                    getCount = dirCount;
                    if (dirCount == 0) {
                        // With no dirs, no detail thread will send message 2, so it is sent here.
                        // The groups are then shown without files.
                        mHandler.obtainMessage(2).sendToTarget();
                    }
                    for (int i = 0; i < fileNum; i++) {
                        DeviceLogFileBean.LogFile logFile = logFileBean.getFiles()[i];
                        String fileName = logFile.getName();
                        String type = logFile.getType();
                        if (type.equals("dir")) {
                            // For example, a dir named "sys" is listed from
                            // ".../file_list.json?dir=sys".
                            String path = getBaseUrl() + "/file_list.json?dir=" + fileName;
                            loadGroupDetail(path, fileName);
                        } else if (type.equals("log")) {
                        }
                    }

                } catch (Exception e) {
                    mHandler.obtainMessage(1).sendToTarget();
                    e.printStackTrace();
                } catch (Throwable throwable) {
                    mHandler.obtainMessage(1).sendToTarget();
                    throwable.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * One thread runs per dir group. It reads the same JSON shape as the top-level list, copies
     * the files array into a list, sorts it, and stores it under the group name. A failed group
     * does not increment completeCount, so message 3, not message 2, ends the loading for that
     * round.
     */
    private void loadGroupDetail(final String path, final String fileName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    RequestParams params = new RequestParams(path);

                    String result = x.http().getSync(params, String.class);
                    LogWriter.getInstance().debug("device log getLogListType detail -> path:" + path + "\n comeback:" + result);
                    if (TextUtils.isEmpty(result)) {
                        mHandler.obtainMessage(3).sendToTarget();
                        return;
                    }
                    DeviceLogFileBean logFileBean = JSON.parseObject(result, DeviceLogFileBean.class);

                    LogWriter.getInstance().debug("device log file bean: " + logFileBean.toString());

                    final List<DeviceLogFileBean.LogFile> fileList = new ArrayList<>();
                    Collections.addAll(fileList, logFileBean.getFiles());
                    Collections.sort(fileList, logFileComparator);
                    // The map update is posted before this thread can send message 2, so the main
                    // thread stores this group's list before the adapter is refreshed.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            logListMap.put(fileName, fileList);
                        }
                    });
                    // Message 4 is only logged. It does not change the loading state.
                    mHandler.obtainMessage(4).sendToTarget();

                    // Message 2, which fills the adapter and expands the groups, is sent only when
                    // the number of finished group loads equals getCount, the number of dir
                    // entries in the top-level list. The counter is reset to 0 so a later reload
                    // starts counting again.
                    synchronized (DeviceLogActivity.this) {
                        completeCount++;
                        if (completeCount == getCount) {
                            completeCount = 0;
                            mHandler.obtainMessage(2).sendToTarget();
                        }
                    }


                } catch (Exception e) {
                    mHandler.obtainMessage(3).sendToTarget();
                    e.printStackTrace();
                } catch (Throwable throwable) {
                    mHandler.obtainMessage(3).sendToTarget();
                    throwable.printStackTrace();
                }
            }
        }).start();

    }


    // 1:分组失败 2:分组成功 3:文件列表失败 4:文件列表成功 5:下载失败 6:下载成功
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 4:
                    LogWriter.getInstance().debug("FILES_SUCCESS");
                    break;
                // Message 3 (one group's file list failed) and message 1 (top-level list failed)
                // both end loading and show the same failure dialog.
                case 3:
                    listLoading = false;
                    LoadingDialog.getInstance().dismiss();
                    TipDialog.getInstance().showConfirm(DeviceLogActivity.this.getString(R.string.dialog_device_log_fail), DeviceLogActivity.this.getString(R.string.activity_country_btn));
                    LogWriter.getInstance().error("FILES_FAIL");
                    break;
                case 2:
                    listLoading = false;
                    LoadingDialog.getInstance().dismiss();
                    // The adapter receives the list and map that the posts above have already
                    // filled, and then every group is opened.
                    adapter.updateData(logGroupList, logListMap);
                    expandAllGroups(logGroupList);
                    LogWriter.getInstance().debug("GROUP_SUCCESS");
                    break;
                case 1:
                    listLoading = false;
                    LoadingDialog.getInstance().dismiss();
                    LogWriter.getInstance().error("GROUP_FAIL");
                    TipDialog.getInstance().showConfirm(DeviceLogActivity.this.getString(R.string.dialog_device_log_fail), DeviceLogActivity.this.getString(R.string.activity_country_btn));
                    break;
                case 5:
                    LoadingDialog.getInstance().dismiss();
                    String tip;
                    // arg1 is the number of failed files. downloadChildLog sends 0, which gives
                    // the general failure text. Example: arg1=2 gives "2" followed by the
                    // fail-count text.
                    if (msg.arg1 == 0) {
                        tip = DeviceLogActivity.this.getString(R.string.dialog_device_download_fail);
                    } else {
                        tip = msg.arg1 + DeviceLogActivity.this.getString(R.string.dialog_device_log_download_fail_count);
                    }
                    TipDialog.getInstance().showConfirm(tip, DeviceLogActivity.this.getString(R.string.activity_country_btn));
                    LogWriter.getInstance().error("CONTENT_FAIL");
                    break;
                case 6:
                    LoadingDialog.getInstance().dismiss();
                    TipDialog.getInstance().showConfirm(DeviceLogActivity.this.getString(R.string.dialog_device_download_success), DeviceLogActivity.this.getString(R.string.activity_country_btn));
                    LogWriter.getInstance().debug("CONTENT_SUCCESS");
                    break;
            }

        }
    };

    private String getBaseUrl() {
        return "http://" + NetworkUtils.getDeviceIp() + ":8080";
    }


    /**
     * Group positions are taken as indexes into the given list. Groups that are already open are
     * skipped.
     */
    public void expandAllGroups(List<String> groupList) {
        for (int i = 0; i < groupList.size(); i++) {
            if (!listViewExpand.isGroupExpanded(i)) {
                listViewExpand.expandGroup(i);
            }
        }
    }

    public void uploadDeviceLog() {
        // The dialog stays up until the success or fail broadcast dismisses it, because uploadLog
        // reports back asynchronously.
        LoadingDialog.getInstance().showWithMessage(getString(R.string.upload_device_log));

        // Falls back to "" when no phone number is stored.
        String phoneNum = Preferences.getString("phonenum", "");
        // For example, the note "wifi drops" becomes "<app suffix>_device_log_wifi drops".
        String content = AppUtil.getAppSuffix() + "_device_log_" + this.content;
        String path = AppUtils.getLogFilePath(EnumTypes.LogType.LOG_DEVICE);
        ServerApiTasks apiTasks = new ServerApiTasks();
        apiTasks.uploadLog(phoneNum, "AU", content, AppUtils.getDeviceDir(), path, "icon_device_log");
    }

    public void downloadChildLog(final String tag, final String name) {
        LoadingDialog.getInstance().show();

        final String downloadPath = getBaseUrl() + "/" + tag + "/" + name;
        LogWriter.getInstance().debug("device log downLoadLog path:" + downloadPath);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The base log folder is created if it is absent, before the save path is
                // resolved.
                File dir = new File(getLogDir());
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                try {
                    RequestParams params = new RequestParams(downloadPath);
                    // getLocalLogPath is called inside the try, so a rejected file name falls
                    // through to message 5 like a failed download.
                    params.setSaveFilePath(getLocalLogPath(tag, name));
                    File file = x.http().getSync(params, File.class);
                    if (file != null) {
                        mHandler.obtainMessage(6).sendToTarget();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                // Reached on a null result or any throwable, and reported with arg1 0.
                mHandler.obtainMessage(5, 0, 0).sendToTarget();

            }
        }).start();
    }

    /**
     * 下载父项的所有子item
     */
    public void downloadGroupLogs(final String tag) {
        // The dialog opened here is dismissed by message 5 or 6 from the worker thread.
        LoadingDialog.getInstance().show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                File dir = new File(getLogDir());
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // Only a download that throws adds to failCount. Example: 5 files with 2 throwing
                // gives message 5 with arg1=2. An empty group sends message 6 without fetching
                // anything.
                int failCount = 0;
                for (int i = 0; i < logListMap.get(tag).size(); i++) {
                    String downloadPath = getBaseUrl() + "/" + tag + "/" + logListMap.get(tag).get(i).getName();
                    LogWriter.getInstance().debug("device log downLoadLog all path:" + downloadPath);
                    try {
                        RequestParams params = new RequestParams(downloadPath);
                        params.setSaveFilePath(getLocalLogPath(tag, logListMap.get(tag).get(i).getName()));
                        File file = x.http().getSync(params, File.class);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        failCount++;
                    }
                }
                if (failCount == 0) {
                    mHandler.obtainMessage(6).sendToTarget();
                } else {
                    mHandler.obtainMessage(5, failCount, 0).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * 下载所有
     */
    public void downloadAllLogs() {
        // The dialog opened here is dismissed by message 5 or 6 once every group has been tried.
        LoadingDialog.getInstance().showWithMessage(getString(R.string.download_device_log));

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Downloading everything empties the log directory first. Single-file and group
                // downloads keep existing files. getLocalLogPath puts each file in its group's folder.
                FileUtils.clearDir(getLogDir());

                File dir = new File(getLogDir());
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                int failCount = 0;
                // Only dir groups that loaded are keys here. failCount sums failures across all
                // groups, so one message reports the whole run.
                Set<String> set = logListMap.keySet();
                for (String tag : set) {
                    for (int i = 0; i < logListMap.get(tag).size(); i++) {
                        String downloadPath = getBaseUrl() + "/" + tag + "/" + logListMap.get(tag).get(i).getName();
                        LogWriter.getInstance().debug("device log downLoadLog all path:" + downloadPath);
                        try {
                            RequestParams params = new RequestParams(downloadPath);
                            params.setSaveFilePath(getLocalLogPath(tag, logListMap.get(tag).get(i).getName()));
                            File file = x.http().getSync(params, File.class);
                        } catch (Throwable e) {
                            e.printStackTrace();
                            failCount++;
                        }
                    }
                }

                if (failCount == 0) {
                    mHandler.obtainMessage(6).sendToTarget();
                } else {
                    mHandler.obtainMessage(5, failCount, 0).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Every local save path is built by appending to this folder.
     */
    public String getLogDir() {
        return AppUtils.getDeviceDir();
    }

    /**
     * Canonicalising both paths resolves any ".." in a server-supplied name. A name such as
     * "../../x.log" ends up outside the log directory and is rejected with an IOException. The
     * download loops then count that as one failed file.
     */
    private String getLocalLogPath(String tag, String name) throws IOException {
        // Each file is saved in its group's folder, so same-named files of two groups both stay.
        String relative = tag + File.separator + name;
        File base = new File(getLogDir()).getCanonicalFile();
        File target = new File(getLogDir() + relative).getCanonicalFile();
        // The separator added to base stops a sibling folder whose name only starts with the base
        // name from passing, e.g. a folder "logs2" next to "logs". A target equal to base also
        // fails.
        if (!target.getPath().startsWith(base.getPath() + File.separator)) {
            throw new IOException("Invalid log file name: " + relative);
        }
        // The check only validates the path. The path returned is the plain concatenation, not the
        // canonical form.
        return getLogDir() + relative;
    }


    @Override
    public void onLogFileDownload(String groupName, String logName) {
        LogWriter.getInstance().debug("downChildLog groupName:" + groupName + ", childName:" + logName);
        downloadChildLog(groupName, logName);
    }

    @Override
    public void onGroupDownload(String name) {
        LogWriter.getInstance().debug("downParentLog name:" + name);
        // A top-level entry that is not a dir is listed as a group without files.
        if (logListMap.get(name) == null) {
            ToastUtil.showShortTextWithContext(this, this.getString(R.string.activity_device_log_no_log));
            return;
        }
        // A group that is present is downloaded even when its list is empty, which reports success
        // with nothing fetched.
        downloadGroupLogs(name);
    }


    /**
     * Routes each upload broadcast by its action to the fail, progress or success handler. Other
     * actions are ignored.
     */
    private class UploadLogReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case ACTION_UPLOAD_LOG_FAIL:
                    onUploadFail(intent);
                    break;
                case ACTION_UPLOAD_LOG_PROGRESS:
                    onUploadProgress(intent);
                    break;
                case ACTION_UPLOAD_LOG_SUCCESS:
                    onUploadSuccess(intent);
                    break;
                default:

                    break;
            }
        }
    }

    @Override
    public void onPositiveClick(int requestCode) {
        if (requestCode == 1000) {
            finish();
        }
    }

    private void onUploadSuccess(Intent intent) {
        LoadingDialog.getInstance().dismiss();
        // Request code 1000 ties this dialog to onPositiveClick.
        TipDialog.getInstance().showOneButton(getString(R.string.str_activity_getdevicelog_upload_success), 1000, "");
    }

    /**
     * Created with the activity, so it exists when initData registers it and when onDestroy
     * unregisters it.
     */
    private UploadLogReceiver uploadLogReceiver = new UploadLogReceiver();

    private void onUploadProgress(Intent intent) {
        if (IntentUtils.hasExtra(intent, "KEY_UPLOAD_LOG")) {
            // A missing value reads as -1. Only values above 0 update the dialog, so 0 and a
            // missing value leave the previous text. Example: 45 shows "上传进度：45 %".
            int progress = intent.getIntExtra("KEY_UPLOAD_LOG", -1);
            if (progress > 0) {
                LoadingDialog.getInstance().showWithMessage("上传进度：" + progress + " %");
            }
        }
    }

    private void onUploadFail(Intent intent) {
        // The loading dialog always closes on failure, but the tip is only shown when the intent
        // carries the error text. That text is followed by a newline and the localized failure
        // message.
        LoadingDialog.getInstance().dismiss();
        if (IntentUtils.hasExtra(intent, "KEY_UPLOAD_LOG")) {
            String errorMsg = intent.getStringExtra("KEY_UPLOAD_LOG");
            errorMsg += "\n" + getString(R.string.str_activity_getdevicelog_upload_fail);
            TipDialog.getInstance().showConfirm(errorMsg, "");
        }
    }

}
