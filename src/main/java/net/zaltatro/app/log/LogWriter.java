/*
 * Process-wide logger that sends each message to logcat and, depending on two level thresholds,
 * appends it to a log file and/or sends it by UDP. Builder sets levels and retention on the single
 * shared instance and then calls init, which enables CrashHandler, builds the header line,
 * registers a media receiver, opens the file "log" in the common directory and starts deletion of
 * old rotated files on the thread pool. Each logging call builds a prefix of time, sequence
 * number, thread and caller location; file writes go through the synchronized writeToFile, which
 * adds the header to new files and renames the file to a minute-stamped name once FileUtils
 * reports it large.
 */
package net.zaltatro.app.log;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.zaltatro.app.io.CrashHandler;
import net.zaltatro.app.io.FileUtils;
import net.zaltatro.app.util.AppUtil;
import net.zaltatro.app.util.DateUtil;
import net.zaltatro.app.util.IoUtils;
import net.zaltatro.app.util.NetworkUtils;
import net.zaltatro.app.util.Permissions;
import net.zaltatro.app.util.ThreadPoolUtil;
import net.zaltatro.app.util.UdpClient;

/**
 * Log工具类,用于记录运行日志。
 *
 * <pre>
 * 日志按级别写入文件和/或通过UDP发送；
 * 日志文件按大小轮转，并按保留天数清理旧日志文件。
 * </pre>
 */
public class LogWriter {
    private static volatile LogWriter instance = null;
    private File logFile;
    private OutputStream outputStream;
    private String header;
    /**
     * Passed to CrashHandler as its include-system-info setting in init, so Builder must set it
     * before build.
     */
    private boolean debugEnabled;

    /**
     * Retention in days; cleanOldLogs deletes rotated files whose names sort before now minus this
     * many days.
     */
    public int keepDays = 5;
    /**
     * A message goes to a destination when that threshold's value is at least the message level's
     * value: DEBUG passes everything, ERROR only errors, NONE nothing. remoteLevel defaults to
     * NONE, so nothing is sent by UDP unless Builder changes it.
     */
    private LogLevel fileLevel = LogLevel.DEBUG;
    private LogLevel remoteLevel = LogLevel.NONE;

    private String remoteHost = "127.0.0.1";
    private int remotePort = 8033;
    /**
     * Running line number, kept in 1..999999 by buildLinePrefix.
     */
    private int sequence = 0;
    /**
     * Cleared by an unmount broadcast; while false no logging method writes to the file, though
     * logcat and UDP output continue.
     */
    private boolean storageMounted = true;

    public enum LogLevel {
        /**
         * The values order the levels for the threshold comparisons.
         */
        NONE(1), ERROR(2), INFO(3), DEBUG(4);
        private int value;

        LogLevel(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    private LogWriter() {
    }

    /**
     * Double-checked locking; volatile on instance makes the fully constructed object visible to
     * other threads.
     */
    public static LogWriter getInstance() {
        if (instance == null) {
            synchronized (LogWriter.class) {
                if (instance == null) {
                    instance = new LogWriter();
                }
            }
        }
        return instance;
    }

    public void init() {
        CrashHandler.getInstance().enable();
        CrashHandler.getInstance().setIncludeSystemInfo(debugEnabled);
        String address = "unknown mac";
        if (Permissions.hasWifiState()) {
            address = NetworkUtils.getMacAddress();
        }
        // The header reads like "**************** APPADR|<package>|{<mac>} ******************"
        // plus a newline and starts every new or freshly rotated log file.
        header = String.format(Locale.CHINA, "**************** %s|%s|{%s} ******************\n", "APPADR",
                AppUtil.getPackageName
                        (),
                address);
        registerMediaReceiver();
        // With fileLevel NONE no file is set up; every file write is gated by the same level, so
        // none is attempted.
        if (fileLevel != LogLevel.NONE) {

            // The common log directory must end with a separator; for
            // example, "<dir>/" gives "<dir>/log".
            String logName = AppUtil.getCommonDir() + "log";
            logFile = new File(logName);
            // The stream is opened only when FileUtils.createFile succeeds; otherwise writeToFile
            // opens it on first use.
            if (FileUtils.createFile(logName)) {
                openStream(null);
            }
        }
        // Cleanup of old files runs once per init, off the calling thread.
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                cleanOldLogs();
            }
        });
    }

    private void registerMediaReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        // Media broadcasts carry the volume as a file URI, so the filter needs the file scheme to
        // match them.
        filter.addDataScheme("file");
        AppUtil.getAppContext().registerReceiver(mediaReceiver, filter);
    }

    private BroadcastReceiver mediaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case Intent.ACTION_MEDIA_MOUNTED:
                    storageMounted = true;
                    break;
                case Intent.ACTION_MEDIA_UNMOUNTED:
                    storageMounted = false;
                    break;
            }
        }
    };

    /**
     * When sequence reaches 999999 it is reset to 0 and then incremented, so numbers run 1 to
     * 999999 and repeat; for example 41 becomes "000042".
     */
    private String buildLinePrefix() {
        String threadName = Thread.currentThread().getName();
        if (sequence == 999999) {
            sequence = 0;
        }
        String dateFormat = "MM-dd HH:mm:ss.SSS";
        return String.format(Locale.CHINA, "%s|%s|%s|%s", DateUtil.formatDate(new Date(), dateFormat),
                new DecimalFormat("000000").format(++sequence), threadName, AppUtil.getAppSuffix());
    }

    /**
     * Locates the code that called the logger: frame 0 is this method and frame 1 the logging
     * method, so frame 2 is their caller. Frames whose class name contains "Base" or "Log" are
     * skipped, which passes over this class and wrappers with such names. The result has the form
     * method(File.java:line).
     */
    private String prefix() {
        StackTraceElement[] stackTrace = new Throwable().getStackTrace();
        if (stackTrace != null) {
            int index = stackTrace.length >= 3 ? 2 : stackTrace.length - 1;
            StackTraceElement element = stackTrace[index];
            String name = element.getClassName();
            while (name.contains("Base") || (name.contains("Log") && stackTrace.length > index)) {
                index++;
                element = stackTrace[index];
                name = element.getClassName();
            }

            String className = name.substring(name.lastIndexOf(".") + 1);

            return String.format(Locale.CHINA, "%s(%s:%d)", element.getMethodName(), element.getFileName(),
                    element.getLineNumber());
        }

        return "Log";
    }

    /**
     * Runs on the thread pool because UdpClient.sendUdpMessage waits up to two seconds for a
     * reply; the reply is discarded and an IOException is only printed.
     */
    private void sendRemote(final String message) {
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    UdpClient.sendUdpMessage(remoteHost, remotePort, message);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Synchronized so header, rotation and message writes of concurrent callers do not interleave.
     * Order: open a stream if none is open, write the header to an empty file, rotate if the file
     * is large, and after a rotation reopen, which creates a new empty file, and write the header
     * there before the message.
     */
    private synchronized void writeToFile(String message) {
        openStream(outputStream);
        boolean isEmpty = FileUtils.isEmptyFile(logFile);
        if (isEmpty) {
            Log.i("Log", "newFile tip -> " + header);
            FileUtils.writeToStream(outputStream, header);
        }
        boolean isRotateFile = rotateFile();
        if (isRotateFile) {
            openStream(outputStream);
            FileUtils.writeToStream(outputStream, header);
        }
        FileUtils.writeToStream(outputStream, message);
    }

    /**
     * The deadline uses the same yyyy-MM-dd_HH:mm pattern as rotated names, so plain string
     * comparison orders them by time. With keepDays 5, a file rotated six days ago sorts before
     * the deadline and is deleted, while one from four days ago is kept.
     */
    private void cleanOldLogs() {
        Calendar cd = Calendar.getInstance(Locale.CHINA);
        cd.add(Calendar.DATE, keepDays * (-1));
        String deadLineDate = DateUtil.formatDate(cd.getTime(), "yyyy-MM-dd_HH:mm");
        Log.d("Log", "deadline date -> " + deadLineDate);
        deleteOldFiles(deadLineDate);
    }

    private void deleteOldFiles(String alive) {
        if (TextUtils.isEmpty(AppUtil.getCommonDir())) {
            Log.e("Log", "commonLogPath is null");
            return;
        }

        String selectDate;
        File dirFile = new File(AppUtil.getCommonDir());
        File file;
        // list() returns null when the path is not a readable directory.
        if (dirFile.list() == null) {
            return;
        }

        for (String fileName : dirFile.list()) {
            // Only names with "-" or "_" count as rotated files; the live file "log" has neither
            // and is never deleted here. A collision suffix such as _1 sorts just after its bare
            // stamp, so it is judged by the same minute.
            boolean isCommonFile = fileName.contains("-") || fileName.contains("_");
            if (isCommonFile) {
                selectDate = fileName;
                int compareResult = selectDate.compareTo(alive);
                Log.d("Log", "common dir list file name:" + fileName + ", compare result: " + compareResult);
                // compareResult大于0则是新日志
                if (compareResult < 0) {
                    // The path is built by concatenation, which again needs the directory to end
                    // with a separator.
                    file = new File(AppUtil.getCommonDir() + fileName);
                    if (file != null && file.isFile()) {
                        file.delete();
                    }
                }
            }
        }

    }

    /**
     * Returns true only when the file was renamed; the stream is then closed and cleared so
     * writeToFile opens a new one on the recreated file. If the rename fails, the same file stays
     * in use and rotation is tried again on the next write.
     */
    private boolean rotateFile() {
        boolean isSuccess = false;
        if (FileUtils.isLargeFile(logFile)) {
            // Names have minute resolution, so two rotations in the same minute produce the same
            // target name; a numeric suffix keeps them apart.
            String fileName = DateUtil.formatDate(new Date(), "yyyy-MM-dd_HH:mm");
            File file = new File(AppUtil.getCommonDir() + fileName);
            for (int i = 1; file.exists(); i++) {
                file = new File(AppUtil.getCommonDir() + fileName + "_" + i);
            }
            isSuccess = logFile.renameTo(file);
            Log.d("Log", "fileName:" + file.getName() + "; isSuccess:" + isSuccess);
            if (isSuccess) {
                IoUtils.closeQuietly(outputStream);
                outputStream = null;
            }
        }
        return isSuccess;
    }

    /**
     * Opens an append stream and stores it in outputStream only when the argument is null; a
     * non-null argument is left as it is. Returns false when the file cannot be opened, leaving
     * outputStream unchanged.
     */
    private boolean openStream(OutputStream stream) {
        boolean isReady = true;
        if (stream == null) {
            ensureFileExists(logFile);
            try {
                stream = new FileOutputStream(logFile, true);
                outputStream = stream;
            } catch (FileNotFoundException e) {
                isReady = false;
                e.printStackTrace();
            }

        }

        return isReady;
    }

    /**
     * Unlike the helper in LogService, this one also creates missing parent directories.
     */
    private boolean ensureFileExists(File file) {
        boolean isExisted = false;
        if (!file.exists()) {
            File parentFile = file.getParentFile();
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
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
     * Logs to logcat with the line prefix as tag, then to file and remote under the DEBUG
     * threshold.
     */
    public void debug(String message) {
        String prefix = buildLinePrefix();
        Log.d(prefix, (prefix() + "\n" + message));
        String logToWrite = prefix + "|" + prefix() + "\n" + message;
        if (storageMounted && fileLevel.getValue() >= LogLevel.DEBUG.getValue()) {
            writeToFile(logToWrite);
        }

        if (remoteLevel.getValue() >= LogLevel.DEBUG.getValue()) {
            sendRemote(logToWrite);
        }
    }

    /**
     * The tag appears only in the logcat text; the file and remote text match what debug(message)
     * would produce.
     */
    public void debugWithTag(String tag, String message) {
        String prefix = buildLinePrefix();
        Log.d(prefix, (prefix() + "\n" + tag + ": " + message));
        String logToWrite = prefix + "|" + prefix() + "\n" + message;
        if (storageMounted && fileLevel.getValue() >= LogLevel.DEBUG.getValue()) {
            writeToFile(logToWrite);
        }

        if (remoteLevel.getValue() >= LogLevel.DEBUG.getValue()) {
            sendRemote(logToWrite);
        }
    }

    public void info(String message) {
        String prefix = buildLinePrefix();
        Log.i(prefix, (prefix() + "\n" + message));
        String logToWrite = prefix + "|" + prefix() + "\n" + message;
        if (storageMounted && fileLevel.getValue() >= LogLevel.INFO.getValue()) {
            writeToFile(logToWrite);
        }

        if (remoteLevel.getValue() >= LogLevel.INFO.getValue()) {
            sendRemote(logToWrite);
        }
    }

    public void infoWithTag(String tag, String message) {
        String prefix = buildLinePrefix();
        Log.i(prefix, (prefix() + "\n" + tag + ": " + message));
        String logToWrite = prefix + "|" + prefix() + "\n" + message;
        if (storageMounted && fileLevel.getValue() >= LogLevel.INFO.getValue()) {
            writeToFile(logToWrite);
        }
        if (remoteLevel.getValue() >= LogLevel.INFO.getValue()) {
            sendRemote(logToWrite);
        }
    }

    /**
     * The >>>>> markers appear only in logcat; the file and remote text hold the plain message.
     */
    public void infoBanner(String message) {
        String prefix = buildLinePrefix();
        Log.i(prefix, (prefix() + "\n" + ">>>>>  " + message + "  <<<<<"));
        String logToWrite = prefix + "|" + prefix() + "\n" + message;
        if (storageMounted && fileLevel.getValue() >= LogLevel.INFO.getValue()) {
            writeToFile(logToWrite);
        }

        if (remoteLevel.getValue() >= LogLevel.INFO.getValue()) {
            sendRemote(logToWrite);
        }
    }

    /**
     * Errors pass every threshold except NONE.
     */
    public void error(String message) {
        String prefix = buildLinePrefix();
        Log.e(prefix, (prefix() + "\n" + message));
        String logToWrite = prefix + "|" + prefix() + "\n" + message;
        if (storageMounted && fileLevel.getValue() >= LogLevel.ERROR.getValue()) {
            writeToFile(logToWrite);
        }

        if (remoteLevel.getValue() >= LogLevel.ERROR.getValue()) {
            sendRemote(logToWrite);
        }
    }

    public void errorWithTag(String tag, String message) {
        String prefix = buildLinePrefix();
        Log.e(prefix, (prefix() + "\n" + tag + ": " + message));
        String logToWrite = prefix + "|" + prefix() + "\n" + message;
        if (storageMounted && fileLevel.getValue() >= LogLevel.ERROR.getValue()) {
            writeToFile(logToWrite);
        }

        if (remoteLevel.getValue() >= LogLevel.ERROR.getValue()) {
            sendRemote(logToWrite);
        }
    }

    /**
     * Each Builder holds the shared instance, so settings from any Builder apply to the same
     * logger; setters belong before build, because init reads debugEnabled and fileLevel.
     */
    public static class Builder {
        private final LogWriter writer = LogWriter.getInstance();

        public Builder setKeepDays(int keepDays) {
            writer.keepDays = keepDays;
            return this;
        }

        public Builder setFileLevel(LogLevel level) {
            writer.fileLevel = level;
            return this;
        }

        public Builder setRemoteLevel(LogLevel level) {
            writer.remoteLevel = level;
            return this;
        }

        public Builder setDebugEnabled(boolean isEnabled) {
            writer.debugEnabled = isEnabled;
            return this;
        }

        public LogWriter build() {
            writer.init();
            return this.writer;
        }
    }
}
