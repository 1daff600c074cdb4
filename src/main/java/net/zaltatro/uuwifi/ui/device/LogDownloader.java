/*
 * Downloads a device's log files over HTTP from port 8080 of the device IP into the directory
 * given by AppUtils.getAutoDeviceDir, doing every step on this thread with blocking xUtils
 * requests. run fetches the top-level file_list.json, and each "dir" entry in it is listed through
 * file_list.json?dir=name and stored in logGroups. downloadAll then fetches every listed file.
 * Listing problems are reported as ACTION_LOG_SAVE_FAIL broadcasts with a message, and a download
 * pass ends with ACTION_LOG_SAVE_FINISH carrying its error count. fileCount and completedCount
 * decide which of the two call sites starts downloadAll.
 */
package net.zaltatro.uuwifi.ui.device;

import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.zaltatro.app.io.FileUtils;
import net.zaltatro.app.util.AppUtil;
import net.zaltatro.app.util.ExceptionUtil;
import net.zaltatro.app.util.IntentUtils;
import net.zaltatro.app.util.NetworkUtils;
import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.AppUtils;
import net.zaltatro.uuwifi.bean.DeviceLogFileBean;

import org.xutils.http.RequestParams;
import org.xutils.x;

public class LogDownloader extends Thread {
    /**
     * Evaluated once when the class is initialized, so every instance uses the device IP known at
     * that moment.
     */
    private static final String baseUrl = "http://" + NetworkUtils.getDeviceIp() + ":8080";
    private int fileCount;
    /**
     * Counts the groups listed so far; fetchDirFiles compares it with fileCount to decide whether
     * to start the downloads.
     */
    private int completedCount;
    private String logDir = null;
    /**
     * Maps each group name to its listed files; fetchDirFiles fills it and downloadAll reads it.
     */
    private Map<String, List<DeviceLogFileBean.LogFile>> logGroups = new ArrayMap<>();

    public LogDownloader() {
        logDir = AppUtils.getAutoDeviceDir();
    }

    @Override
    public void run() {
        super.run();
        fetchFileList(baseUrl + "/file_list.json");
    }

    private void fetchFileList(String groupPath) {
        String groupCallback = null;
        String msg = null;
        try {
            RequestParams groupParams = new RequestParams(groupPath);
            groupCallback = x.http().getSync(groupParams, String.class);
            Log.d("LOG_DEVICE", "group path:" + groupPath + "\n" + "group callback:" + groupCallback);
            // An empty reply ends the whole run with a fail broadcast, and nothing is downloaded.
            if (TextUtils.isEmpty(groupCallback)) {
                msg = AppUtil.getAppContext().getString(R.string.callback_empty);
                IntentUtils.sendBroadcast("ACTION_LOG_SAVE_FAIL", "KEY_LOG_SAVE", msg);
                return;
            }
            DeviceLogFileBean groupBean = JSON.parseObject(groupCallback, DeviceLogFileBean.class);
            fileCount = groupBean.getFile_num();
            // Reads getFiles()[i] for each i below file_num, so file_num must not exceed the
            // array's length; a larger value throws and lands in the catch below.
            for (int i = 0; i < fileCount; i++) {//遍历所有的dir或log类型文件
                DeviceLogFileBean.LogFile file = groupBean.getFiles()[i];
                String name = file.getName();
                String type = file.getType();
                if (type.equals("dir")) {//目录类型的文件,需要进一步遍历查找里面的子文件
                    String childPath = baseUrl + "/file_list.json?dir=" + name;
                    // Runs synchronously, so the group's files are in logGroups before the next
                    // entry is read.
                    fetchDirFiles(childPath, name);
                } else if (type.equals("log")) {
                    msg = "log group type error, it is dir not log file";
                    IntentUtils.sendBroadcast("ACTION_LOG_SAVE_FAIL", "KEY_LOG_SAVE", msg);
                }
            }
            // If the counter did not reach file_num (non-dir entries, failed listings, or no
            // entries), download whatever groups were listed so the finish broadcast is sent.
            if (completedCount != 0 || logGroups.isEmpty()) {
                completedCount = 0;
                downloadAll();
            }
        } catch (Throwable throwable) {
            msg = ExceptionUtil.getErrorMessage(throwable);
            IntentUtils.sendBroadcast("ACTION_LOG_SAVE_FAIL", "KEY_LOG_SAVE", msg);
            throwable.printStackTrace();
        } finally {
            // Logs whichever fail message was set, on both the early-return path and the exception
            // path.
            if (!TextUtils.isEmpty(msg)) Log.d("LOG_DEVICE", msg);
        }
    }

    private void fetchDirFiles(String childPath, String groupName) {
        String msg = null;
        try {
            RequestParams childParams = new RequestParams(childPath);
            String childCallback = x.http().getSync(childParams, String.class);
            Log.d("LOG_DEVICE", "child path:" + childPath + "\n" + "child callback:" + childCallback);
            // An empty listing broadcasts a failure and leaves this group out without counting it.
            if (TextUtils.isEmpty(childCallback)) {
                msg = AppUtil.getAppContext().getString(R.string.callback_empty);
                IntentUtils.sendBroadcast("ACTION_LOG_SAVE_FAIL", "KEY_LOG_SAVE", msg);
                return;
            }
            DeviceLogFileBean childBean = JSON.parseObject(childCallback, DeviceLogFileBean.class);
            List<DeviceLogFileBean.LogFile> logFiles = Arrays.asList(childBean.getFiles());
            logGroups.put(groupName, logFiles);
            completedCount++;
            // Downloads start here once the number of listed groups reaches file_num, otherwise
            // after the group loop. The counter is reset so a repeated call could count again.
            if (completedCount == fileCount) {
                completedCount = 0;
                downloadAll();
            }
        } catch (Throwable throwable) {
            // A failed listing is reported but does not stop the loop in fetchFileList; that group
            // is simply absent from logGroups.
            msg = ExceptionUtil.getErrorMessage(throwable);
            IntentUtils.sendBroadcast("ACTION_LOG_SAVE_FAIL", "KEY_LOG_SAVE", msg);
            throwable.printStackTrace();
        } finally {
            if (!TextUtils.isEmpty(msg)) Log.d("LOG_DEVICE", msg);
        }
    }

    public void downloadAll() {
        // Files are saved as logDir + group + "/" + fileName, so equal names in different groups
        // both stay. logDir must end with a separator.
        FileUtils.createDir(logDir);
        int error = 0;
        // Files are fetched one at a time with getSync; a failure only increments error, and the
        // loop goes on.
        for (String group : logGroups.keySet()) {
            for (int i = 0; i < logGroups.get(group).size(); i++) {
                String fileName = logGroups.get(group).get(i).getName();
                // A group or file name containing a path separator, or "." or "..", would resolve
                // outside logDir. Such a name is counted as an error and skipped.
                if (!isPlainFileName(group) || !isPlainFileName(fileName)) {
                    Log.d("LOG_DEVICE", "log file name rejected:" + fileName);
                    error++;
                    continue;
                }
                String fullPath = baseUrl + "/" + group + "/" + fileName;
                Log.d("LOG_DEVICE", "log download path:" + fullPath);
                try {
                    RequestParams params = new RequestParams(fullPath);
                    // Example: group "sys" and file "a.log" are fetched from baseUrl +
                    // "/sys/a.log" and saved to logDir + "sys" + separator + "a.log".
                    params.setSaveFilePath(logDir + group + File.separator + fileName);
                    x.http().getSync(params, File.class);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    error++;
                }
            }
        }
        if (error == 0) {
            Log.d("LOG_DEVICE", "log download success");
        } else {
            Log.d("LOG_DEVICE", "log download fail count:" + error);
        }
        // Sent whether or not any file failed; the extra is the error count, which is 0 on full
        // success or when no groups were listed.
        IntentUtils.sendBroadcast("ACTION_LOG_SAVE_FINISH", "KEY_LOG_SAVE", error);
    }

    /**
     * Example: "a.log" passes, but "a/b.log" fails because File.getName returns "b.log". Empty,
     * "." and ".." are rejected explicitly because getName returns them unchanged.
     */
    private static boolean isPlainFileName(String name) {
        if (TextUtils.isEmpty(name) || name.equals(".") || name.equals("..")) {
            return false;
        }
        return new File(name).getName().equals(name);
    }
}
