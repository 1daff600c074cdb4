/*
 * Runs logcat as a child process that writes the device log to default_log.txt in a chosen
 * directory, and rotates that file into numbered, hour-stamped copies once it passes a size limit.
 * Starting the service reads settings from the intent extras, deletes any old default_log.txt and
 * launches CollectorThread, which clears the logcat buffer, kills earlier logcat children of this
 * process and starts a new one. A Handler-posted RotateTask checks the file size every
 * intervalMillis and, after a rename, starts CollectorThread again so logcat writes to a fresh
 * file. Media mount broadcasts restart collection, and unmount broadcasts stop it.
 */
package net.zaltatro.app.log;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.zaltatro.app.util.Permissions;
import net.zaltatro.app.util.Preferences;
import net.zaltatro.app.util.SystemInfo;

/**
 * 日志收集服务；通过 logcat 将日志写入文件，并按大小轮转。
 * <p>Intent extras:
 * <br>log_dir_path 设置日志目录(绝对路径)，默认 files/app
 * <br>log_file_size 设置单个日志文件大小 MB
 * <br>log_file_number 设置日志个数
 * <br>log_interval_time 设置定时器周期 ms
 * <br>log_grep_tag 设置过滤标签
 * <br>log_tag_level 设置过滤级别
 */


public class LogService extends Service {
    public static final String TAG = LogService.class.getSimpleName();
    /**
     * The logcat child started by the latest startLogcat call; it is destroyed on media unmount
     * and in onDestroy, and replaced on each restart.
     */
    private Process logProcess;
    private Handler mHandler = new Handler();

    private Runnable rotateTask = new RotateTask();
    /**
     * Partial wake lock held only while CollectorThread runs, so the CPU stays awake through the
     * restart steps and the one-second sleep.
     */
    private PowerManager.WakeLock wakeLock;
    private BroadcastReceiver mediaReceiver = new MediaReceiver();

    private File logFile;
    private SimpleDateFormat dateFormat;
    /**
     * Size limit in megabytes; rotateLogFile multiplies it by 1024 * 1024 in int arithmetic, so
     * only values below 2048 give a positive byte count.
     */
    private int fileSizeMb = 10;
    /**
     * Rotation indexes run from 1 up to this value and then wrap back to 1.
     */
    private int fileCount = 5;
    /**
     * Period between size checks; RotateTask reads the field on every repost, so a new
     * log_interval_time applies from the next run.
     */
    private int intervalMillis = 30 * 1000;
    /**
     * Directory for all log files; a value given through log_dir_path must end with a separator,
     * since file names are appended to it directly.
     */
    private String logDirPath;
    private String logName;
    /**
     * grepTag and tagLevel form the logcat filter tag:level; the defaults "*" and "V" pass every
     * tag at every priority.
     */
    private String grepTag = "*";
    private String tagLevel = "V";

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "LogService onBind");
        // A bind only updates settings; it neither creates the file nor starts logcat, which takes
        // onStartCommand.
        readIntentExtras(intent);
        return new LogBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "LogService onCreate");
        PowerManager pm = (PowerManager) getApplicationContext().getSystemService(POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH", Locale.CANADA);
        registerMediaReceiver();
        // The rotation task reposts itself every intervalMillis once started here; its first run
        // waits one interval. A service that is only bound has no file, and the task skips it.
        mHandler.postDelayed(rotateTask, intervalMillis);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "LogService onStartCommand");
        readIntentExtras(intent);
        // Each start deletes the current default_log.txt, so a repeated start discards what logcat
        // had written there.
        prepareLogFile();
        new CollectorThread().start(); // running in its own thread
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Only keys present in the extras override a field; absent keys keep the current value,
     * whether a default or one set by an earlier intent. A null intent or bundle leaves every
     * setting as it is.
     */
    private void readIntentExtras(Intent intent) {
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                if (bundle.containsKey("log_dir_path")) {
                    logDirPath = bundle.getString("log_dir_path");
                }
                if (bundle.containsKey("log_file_size")) {
                    fileSizeMb = bundle.getInt("log_file_size");
                }
                if (bundle.containsKey("log_file_number")) {
                    fileCount = bundle.getInt("log_file_number");
                }
                if (bundle.containsKey("log_interval_time")) {
                    intervalMillis = bundle.getInt("log_interval_time");
                }
                if (bundle.containsKey("log_grep_tag")) {
                    grepTag = bundle.getString("log_grep_tag");
                }
                if (bundle.containsKey("log_tag_level")) {
                    tagLevel = bundle.getString("log_tag_level");
                }
            }
        }
    }

    private void registerMediaReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        registerReceiver(mediaReceiver, filter);
    }

    /**
     * When no directory was given, uses an "app" folder beside the Downloads folder inside the
     * app's external files directory if external storage is emulated, and otherwise, or when that
     * directory is unavailable, an "app" folder in the internal files directory. The directory is
     * created if missing, and logName and logFile point to default_log.txt inside it.
     */
    private void prepareLogFile() {
        if (TextUtils.isEmpty(logDirPath)) {
            if (Environment.isExternalStorageEmulated()) {
                File externalFilesDir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                if (externalFilesDir != null) {
                    logDirPath = externalFilesDir.getParent() + File.separator + "app" + File.separator;
                } else {
                    logDirPath = getFilesDir().getAbsolutePath() + File.separator + "app" + File.separator;
                }

            } else {
                logDirPath = getFilesDir().getAbsolutePath() + File.separator + "app" + File.separator;
            }
        }
        File logDir = new File(logDirPath);
        if (!logDir.exists()) {
            logDir.mkdirs();
        }

        logName = logDirPath + "default_log.txt";
        logFile = new File(logName);
        // Deleting the old file leaves it to startLogcat, through ensureFileExists, to recreate it
        // empty.
        if (logFile.exists()) {
            logFile.delete();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "LogService onDestroy");
        if (logProcess != null) {
            logProcess.destroy();
        }
        // Removing the callbacks ends the self-reposting rotation cycle.
        mHandler.removeCallbacks(rotateTask);
    }

    private class MediaReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                Log.i(TAG, "LogService receiver action -> " + action);
                // Mount runs a full collector restart; unmount only destroys the current logcat
                // process, and nothing restarts it until the next mount, start or rotation.
                switch (action) {
                    case Intent.ACTION_MEDIA_MOUNTED:
                        new CollectorThread().start();
                        break;

                    case Intent.ACTION_MEDIA_UNMOUNTED:
                        if (logProcess != null) {
                            logProcess.destroy();
                        }
                        break;
                }
            }
        }
    }

    private class RotateTask implements Runnable {

        @Override
        public void run() {
            rotateLogFile();
            mHandler.postDelayed(this, intervalMillis);
        }
    }

    public class LogBinder extends Binder {

    }

    /**
     * Restart sequence for logcat. The buffer is cleared so the new process does not copy entries
     * already captured, and old logcat children are killed so only one process writes to the file.
     * Any exception, such as a non-numeric pid in killOldLogcat, skips the remaining steps; the
     * wake lock is released in finally either way.
     */
    private class CollectorThread extends Thread {

        @Override
        public void run() {
            Log.d(TAG, "LogService LogCollectorThread Run");
            try {
                wakeLock.acquire();
                clearLogcat();
                killOldLogcat();
                startLogcat();
                // Holds the wake lock one more second after logcat is launched.
                Thread.sleep(1000);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                wakeLock.release();
            }
        }
    }

    /*
     * Clear the logcat buffer
     */
    private void clearLogcat() {
        List<String> cmdList = new ArrayList<>();
        cmdList.add("logcat");
        cmdList.add("-c");
        try {
            Runtime.getRuntime().exec(cmdList.toArray(new String[cmdList.size()]));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startLogcat() {
        // Without write-storage permission, as reported by Permissions, nothing is started and
        // logProcess keeps its previous value.
        if (!Permissions.hasWriteExternalStorage()) {
            Log.e(TAG, "it has write storage permission ?");
        } else {
            ensureFileExists(logFile);
            List<String> cmdList = new ArrayList<>();
            cmdList.add("logcat");
            cmdList.add("-f");
            cmdList.add(logName); // log path
            cmdList.add("-v");
            cmdList.add("time");
            cmdList.add("process");
            cmdList.add("thread");
            cmdList.add(grepTag + ":" + tagLevel); // tag filter, e.g. MyApp:V
            Log.d(TAG, "commandList -> " + cmdList.toString());
            try {
                // The new process writes straight to logName; its reference replaces the previous
                // one, which killOldLogcat has already ended when called through CollectorThread.
                logProcess = Runtime.getRuntime().exec(cmdList.toArray(new String[cmdList.size()]));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the main thread from RotateTask and returns early until onStartCommand has set
     * logFile. It renames default_log.txt to the index and the hour stamp in the same directory;
     * with fileCount 5, a stored index of 3 gives a name starting 004_, and a stored 5 wraps to
     * 001_.
     */
    private void rotateLogFile() {
        if (logFile == null) {
            return;
        }
        ensureFileExists(logFile);
        Log.d(TAG, "LogService default file size -> " + logFile.length());
        // With the default 10 MB the threshold is 10 * 1024 * 1024 = 10485760 bytes.
        if (logFile.length() >= (fileSizeMb * 1024 * 1024)) {
            // The counter kept under log_file_count defaults to 1, so the first rotation uses
            // index 2.
            int index = Preferences.getInt("log_file_count", 1);
            index = index == fileCount ? 1 : ++index;

            String fileName = logDirPath + new DecimalFormat("000").format(index) + "_"
                    + dateFormat.format(System.currentTimeMillis()) + ".txt";
            File file = new File(fileName);
            // An existing file with the same index and hour stamp is replaced.
            if (file.exists()) {
                file.delete();
            }
            // The stored index advances only after a successful rename; on failure the next run
            // retries the same index.
            if (logFile.renameTo(file)) {
                Preferences.setInt("log_file_count", index);
                logFile = new File(logName);
                // A new CollectorThread restarts logcat so output goes to the new, empty
                // default_log.txt.
                if (ensureFileExists(logFile)) {
                    new CollectorThread().start();
                }
            }
        }
    }

    /**
     * Returns true when the file already exists or was just created, false when creation fails;
     * the parent directory must already exist.
     */
    private boolean ensureFileExists(File file) {
        boolean isExisted = false;
        if (!file.exists()) {
            try {
                isExisted = file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            isExisted = true;
        }

        return isExisted;
    }

    /**
     * Finds logcat processes in the SystemInfo process list (name compared ignoring case) whose
     * parent is this app's process, and kills each. Integer.parseInt throws on a non-numeric pid
     * or ppid, which aborts the collector sequence before startLogcat.
     */
    private void killOldLogcat() {
        List<SystemInfo.ProcessInfo> processList = SystemInfo.getProcessList();
        if (processList != null) {
            // kill logcat processes started by this process
            int myPid = android.os.Process.myPid();
            for (SystemInfo.ProcessInfo processInfo : processList) {
                if (processInfo.getName().equalsIgnoreCase("logcat")) {
                    if (myPid == Integer.parseInt(processInfo.getPpid())) {
                        android.os.Process.killProcess(Integer.parseInt(processInfo.getPid()));
                    }
                }
            }
        }
    }

}
