/*
 * Static path and theme constants. PathConfig builds its directories and log-file prefixes from
 * BaseApplication, AppUtils and AppUtil the first time the class is used. Because these fields are
 * static final, they keep those first values even if the root or log directory changes later, so
 * PathConfig must not be touched before those directories are set. ThemeConfig holds three parsed
 * colours and a content authority built from the runtime package name.
 */
package net.zaltatro.uuwifi;

import android.graphics.Color;

import java.io.File;

import net.zaltatro.app.base.BaseApplication;
import net.zaltatro.app.util.AppUtil;
import net.zaltatro.app.util.AppUtils;

public interface AppConstants
{

    class PathConfig
    {

        public static final String rootDir = BaseApplication.getAppRootDir();

        public static final String baseDir = BaseApplication.getLogDir();

        public static final String logDir = BaseApplication.getLogDir();

        public static final String deviceDir = BaseApplication.getLogDir()+"Device"+ File.separator;

        public static final String autoDeviceDir = BaseApplication.getLogDir()+"AutoDevice"+File.separator;

        public static final String imageDir = AppUtils.getMediaDir()+"IMAGE"+File.separator;

        public static final String crashLogPrefix = BaseApplication.getAppRootDir() + AppUtil.getAppSuffix()+"_CrashLog_";

        public static final String deviceLogPrefix = BaseApplication.getAppRootDir() + AppUtil.getAppSuffix()+"_DeviceLog_";

        public static final String feedbackLogPrefix = BaseApplication.getAppRootDir() + AppUtil.getAppSuffix()+"_FeedBackLog_";

    }

    class  ThemeConfig
    {
        public static int[] themeColors = {
                Color.parseColor("#ee5825"),
                Color.parseColor("#30b3e7"),
                Color.parseColor("#78be42")
        };

        public static final String  AUTHORITY = AppUtil.getPackageName() + ".fileProvider";
    }
}
