package net.zaltatro.app.util;

import java.io.File;

import net.zaltatro.app.base.BaseApplication;

/**
 * App directories that BaseApplication does not lay out itself. The app's other directories come
 * from BaseApplication (getAppRootDir, getLogDir, ...) and AppUtil.
 */
public class AppUtils {

    /**
     * 获取媒体文件目录
     *
     * @return "Media" under the app root with a trailing separator, e.g. ".../files/Media/"; only
     * valid once the application has set its root dir (BaseApplication.setAppRootDir/initDirs).
     * The directory itself is not created.
     */
    public static String getMediaDir() {
        return BaseApplication.getAppRootDir() + "Media" + File.separator;
    }
}
