/*
 * Reports whether the device declares the camera system feature, asked through the shared app
 * context.
 */
package net.zaltatro.app.util;

import android.content.pm.PackageManager;

public class CameraUtil {
    /**
     * 检测设备是否存在摄像头
     */
    public static boolean hasCamera(){
        return AppUtil.getAppContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }
}
