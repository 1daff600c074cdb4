/*
 * Holds process-wide static state: a list of live activities with the newest at index 0, a debug
 * flag, the application context, and storage paths under one root directory. onCreate stores the
 * context, starts an empty activity list and builds default paths under external storage, using a
 * directory named after the package. A subclass may call setAppRootDir afterwards to replace the
 * root, which rebuilds all five derived directories. BaseActivity adds and removes entries through
 * pushActivity and popActivity; exitApp and finishAllActivities call finish on every listed
 * activity.
 */
package net.zaltatro.app.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

public abstract class BaseApplication extends Application {
    /**
     * Newest entry first. onCreate replaces it with an empty list, and pushActivity or popActivity
     * create it when it is still null.
     */
    private static List<Activity> activityStack;
    /**
     * Starts as true and gates most of the logging here; only setDebug changes it.
     */
    private static boolean debugEnabled = true;
    private static String appRootDir;
    private static String logDir;
    private static String commonDir;
    private static String crashDir;
    private static String archiveDir;
    private static String upgradeDir;
    private static Context mContext;

    //region Activity栈管理方法
    protected static void pushActivity(Activity activity) {
        if (activity != null) {
            if (debugEnabled) {
                Log.d("Application", "add acititvy : " + activity.getClass().getSimpleName());
            }
            if (activityStack == null) {
                activityStack = new ArrayList<Activity>();
            }
            // Inserting at index 0 keeps the newest activity at get(0). Pushing the same activity
            // twice stores it twice.
            activityStack.add(0, activity);
        }
    }

    protected static void popActivity(Activity activity) {
        if (activity != null) {
            if (debugEnabled) {
                Log.d("Application", "remove acititvy : " + activity.getClass().getSimpleName());
            }
            // If the list was never created there is nothing to remove, so an empty Stack (which
            // is also a List) is created. Otherwise the iterator removes only the first entry
            // equal to the activity.
            if (activityStack == null) {
                activityStack = new Stack<Activity>();
            } else if (activityStack.contains(activity)) {
                Iterator<Activity> iternator = activityStack.iterator();
                while (iternator.hasNext()) {
                    Activity act = iternator.next();
                    if (activity.equals(act)) {
                        iternator.remove();
                        break;
                    }
                }
            }
        }
    }

    /**
     * The newest activity on the stack: the last BaseActivity created and not yet destroyed, which
     * is normally the one in the foreground. Null before the first one is created.
     */
    public static Activity getTopActivity() {
        return activityStack == null || activityStack.isEmpty() ? null : activityStack.get(0);
    }

    public static void exitApp() {
        if (activityStack != null) {
            // finish does not remove entries from the list; that happens later in onDestroy
            // through popActivity. killProcess and System.exit then end the process, which can
            // happen before those activities reach onDestroy.
            for (Activity activity : activityStack) {
                if (activity != null) {
                    activity.finish();
                }
            }
        }
        Process.killProcess(Process.myPid());
        System.exit(0);
    }

    public static void finishAllActivities() {
        if (activityStack != null) {
            for (Activity activity : activityStack) {
                if (activity != null) {
                    activity.finish();
                }
            }
        }
    }

    /**
     * Compares against the simple class name, such as "MainActivity", not the fully qualified one.
     * An empty or null name returns false right away.
     */
    public static boolean isActivityRunning(String activityClassName) {
        if (!TextUtils.isEmpty(activityClassName)) {
            Log.d("Application", "check contain Activity -> " + activityClassName);
            for (Activity activity : activityStack) {
                String className = activity.getClass().getSimpleName();
                if (debugEnabled) {
                    Log.d("Application", "activity class name -> " + className);
                }
                if (!TextUtils.isEmpty(className) && activityClassName.equals(className)) {
                    return true;
                }
            }
        }
        return false;
    }
    //endregion

    public static Context getContext() {
        return mContext;
    }

    public static boolean isDebug() {
        return debugEnabled;
    }

    /**
     * Protected, so only subclasses can change the flag, for example before onCreate logs the
     * directory name.
     */
    protected static void setDebug(boolean debug) {
        debugEnabled = debug;
    }

    public static String getAppRootDir() {
        return appRootDir;
    }

    /**
     * 设置自定义存储路径,用于配置Log、Archive、Upgrade目录
     *
     * @param rootPath 含路径分隔符时作为完整路径使用,否则作为外部存储根目录下的目录名;
     *                 为空时使用应用外部文件目录,不可用时使用应用内部文件目录
     */
    protected void setAppRootDir(String rootPath) {
        // Examples: "/data/x" becomes "/data/x/"; "/data/x/" is kept as is; "Foo" becomes
        // <external storage>/Foo/. An empty or null path uses the parent of the app's external
        // Downloads files directory when external storage is emulated and that directory exists;
        // otherwise it uses the internal files directory.
        if (!TextUtils.isEmpty(rootPath)) {
            if (rootPath.contains(File.separator)) {
                if (rootPath.endsWith(File.separator)) {
                    appRootDir = rootPath;
                } else {
                    appRootDir = rootPath + File.separator;
                }
            } else {
                appRootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + rootPath + File.separator;
            }
        } else {
            if (Environment.isExternalStorageEmulated()) {
                File externalFileDir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                if (externalFileDir != null) {
                    // The parent of the Downloads subdirectory is the app's own external files
                    // directory.
                    appRootDir = externalFileDir.getParent() + File.separator;
                } else {
                    appRootDir = getFilesDir().getAbsolutePath() + File.separator;
                }
            } else {
                appRootDir = getFilesDir().getAbsolutePath() + File.separator;
            }
        }
        // Every derived path ends with a separator: Log/, Log/Crash/, Log/Common/, Archive/ and
        // Upgrade/. This is the same layout that initDirs builds.
        logDir = appRootDir + "Log" + File.separator;
        crashDir = logDir + "Crash" + File.separator;
        commonDir = logDir + "Common" + File.separator;
        archiveDir = appRootDir + "Archive" + File.separator;
        upgradeDir = appRootDir + "Upgrade" + File.separator;
    }

    public static String getLogDir() {
        return logDir;
    }

    public static String getCommonDir() {
        return commonDir;
    }

    public static String getCrashDir() {
        return crashDir;
    }

    public static String getArchiveDir() {
        return archiveDir;
    }

    public static String getUpgradeDir() {
        return upgradeDir;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored so static callers can get a context through getContext; it stays null until
        // onCreate runs.
        mContext = this;
        // Any activities registered before this point are discarded.
        activityStack = new ArrayList<>();
        initDirs();
    }

    private void initDirs() {
        // The last package segment, upper-cased, names the root directory, e.g. net.zaltatro.app ->
        // APP -> <external storage>/APP/.
        List<String> packageList = Arrays.asList(getPackageName().split("\\."));
        // A package name with no dots gives the whole name, upper-cased.
        final String appDirName = packageList.get(packageList.size() - 1).toUpperCase();
        if (debugEnabled) {
            Log.d("Application", "app dir name:" + appDirName);
        }
        //初始化Log、Crash、Archive、Upgrade目录／sdcard/appDirName/目录
        appRootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + appDirName
                + File.separator;
        // These paths are overwritten if a subclass later calls setAppRootDir.
        logDir = appRootDir + "Log" + File.separator;
        crashDir = logDir + "Crash" + File.separator;
        commonDir = logDir + "Common" + File.separator;
        archiveDir = appRootDir + "Archive" + File.separator;
        upgradeDir = appRootDir + "Upgrade" + File.separator;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }
}
