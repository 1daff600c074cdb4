/*
 * Static helpers that read app-wide facts through the application context held by BaseApplication:
 * package name and its upper-cased last segment, version name and code, debug flags, target SDK,
 * and cache and database paths. The same context drives lookups of installed packages and running
 * services. Every context-based method goes through getAppContext, so all of them throw if
 * BaseApplication has no context yet. The directory getters simply pass through to
 * BaseApplication.
 */
package net.zaltatro.app.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import net.zaltatro.app.base.BaseApplication;

/**
 * Deprecation warnings are silenced for the whole class, which covers reading
 * PackageInfo.versionCode in getVersionCode.
 */
@SuppressWarnings("deprecation")
public class AppUtil {

    public static final String TAG = AppUtil.class.getSimpleName();

    /***
     * 获取全局context
     */
    public static Context getAppContext() {
        // Failing here with a message makes a missing application setup show up at the first call,
        // instead of as a null pointer deep inside a caller.
        if(BaseApplication.getContext() == null)
            throw new RuntimeException("application extend BaseApplication ?");
        return BaseApplication.getContext();
    }

    /***
     * 根据应用包名，截取最后一段作为后缀（大写），为空时返回 "app"
     */
    public static String getAppSuffix() {
        // The regex escapes the dot because a bare "." would match every character. Example:
        // "net.zaltatro.app" splits into three parts and the last, "app", becomes "APP".
        List<String> packageNameSplit = Arrays.asList(getPackageName().split("\\."));
        String appSuffix = packageNameSplit.get(packageNameSplit.size() - 1).toUpperCase();
        // The "app" fallback applies when the last segment is empty, for example when the package
        // name itself is empty and split returns a single empty string.
        return TextUtils.isEmpty(appSuffix) ? "app" : appSuffix;
    }

    /***
     * 检测是否为Debug版本
     */
    public static boolean isDebug() {
        // This reports BaseApplication's own flag, while isDebuggable below reads the debuggable
        // bit from the installed ApplicationInfo; the two come from different sources.
        return BaseApplication.isDebug();
    }

    /***
     * 检测应用是否带有可调试标志
     */
    public static boolean isDebuggable() {
        return (getAppContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static String getAppRootDir() {
        return BaseApplication.getAppRootDir();
    }

    public static String getLogDir() {
        return BaseApplication.getLogDir();
    }

    public static String getCommonDir() {
        return BaseApplication.getCommonDir();
    }

    public static String getCrashDir() {
        return BaseApplication.getCrashDir();
    }

    public static String getArchiveDir() {
        return BaseApplication.getArchiveDir();
    }

    public static String getUpgradeDir() {
        return BaseApplication.getUpgradeDir();
    }

    /***
     * 获取当前应用版本名称
     */
    public static String getVersionName() {
        PackageManager packageManager = getAppContext().getPackageManager();
        String version = null;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(getAppContext().getPackageName(), 1);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A lookup failure is only printed, so the caller gets null.
            e.printStackTrace();
        }
        return version;
    }

    /***
     * 获取当前应用版本号
     */
    public static int getVersionCode() {
        PackageManager packageManager = getAppContext().getPackageManager();
        // The value -1 is what callers receive when the package lookup fails.
        int versionCode = -1;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(getAppContext().getPackageName(), 1);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 获取包名
     */
    public static String getPackageName() {
        return getAppContext().getPackageName();
    }

    /***
     * 获取app 目标 SDK 版本
     */
    public static int getTargetSdkVersion() {
        return getAppContext().getApplicationInfo().targetSdkVersion;
    }

    /***
     * 获取 APP缓存绝对路径
     */
    public static String getCacheDirPath() {
        return getAppContext().getCacheDir().getAbsolutePath();
    }

    /**
     * 获取数据库存放的路径(/data/data/pkg name/databases)
     */
    public static String getDatabasePath() {
        // The path is built from the parent of the files directory rather than asked for directly.
        // Example: files dir "/data/data/pkg/files" gives "/data/data/pkg/databases".
        return getAppContext().getFilesDir().getParent() + File.separator + "databases";
    }

    /***
     * 检测应用是否安装
     */
    public static boolean isAppInstalled(String packageName) {
        // Both null and "" are rejected by TextUtils.isEmpty before the package list is fetched.
        if (TextUtils.isEmpty(packageName))
            throw new IllegalArgumentException("AppUtil isAppInstalled packageName is null");
        // Every installed application is fetched and compared by exact package name, stopping at
        // the first match. An empty list is logged as an error and yields false.
        List<ApplicationInfo> appList = getAppContext().getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        if (appList.size() != 0) {
            for (ApplicationInfo app : appList) {
                // Each entry is logged only when the app carries the debuggable flag, and that
                // flag is re-read on every pass of the loop.
                if (isDebuggable())
                    Log.d(TAG, "app util isAppInstalled app info -> " + app.packageName + app.processName);
                if (app.packageName.equals(packageName))
                    return true;
            }
        } else {
            Log.e(TAG, "this get package info fail.");
        }
        return false;
    }


    /**
     * 检测服务是否运行
     */
    public static boolean isServiceRunning(String className) {
        ActivityManager am = (ActivityManager) getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Only up to 100 running services are examined, each matched on its full class name. A
        // null or empty result is logged and yields false.
        List<ActivityManager.RunningServiceInfo> serviceList = am.getRunningServices(100);
        if (serviceList != null && serviceList.size() != 0) {
            for (ActivityManager.RunningServiceInfo info : serviceList) {
                if (info.service.getClassName().equals(className)) {
                    return true;
                }
            }
        } else {
            Log.e(TAG, "this get running service info fail.");
        }
        return false;
    }
}
