/*
 * Answers whether the app holds single runtime permissions, and starts a permission request. Every
 * has* check except hasWifiState first asks checkOp, which reads the system app-ops setting and
 * can return false even when the package manager still reports the permission as granted. Only if
 * that passes does it ask the permission system. That second step picks one of three paths by
 * device API level and by the app's target SDK, both read through AppUtil, so the results depend
 * on AppUtil already holding an application context.
 */
package net.zaltatro.app.util;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;

import net.zaltatro.app.io.AppConfig;
import net.zaltatro.app.log.LogWriter;

import java.util.Arrays;

public class Permissions {

    /**
     * Asks the system to show the grant dialog with request code 10, so the activity's
     * onRequestPermissionsResult must check that code to see the answer. Any exception is only
     * printed and shown as a toast, never rethrown.
     */
    public static void requestPermissions(Activity activity, String[] permissions) {

        try {
            android.support.v4.app.ActivityCompat.requestPermissions(activity, permissions, 10);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showShortText("permission denied");
        }
    }

    public static boolean hasWriteExternalStorage() {
        if (! checkOp("android:write_external_storage")) {
            return false;
        }
        // Three paths. On API 23 or later with a target of 23 or later,
        // Context.checkSelfPermission reports the runtime grant. With an older target, the support
        // PermissionChecker is used instead, because it also counts a revoked app-op, which such
        // apps still see as a granted permission. Below API 23, the package manager's install-time
        // answer is used.
        if (Build.VERSION.SDK_INT >= 23) {
            if (AppUtil.getTargetSdkVersion() >= 23) {
                return AppUtil.getAppContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            }
            else {
                return android.support.v4.content.PermissionChecker.checkSelfPermission(AppUtil.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            }
        }
        else {
            return AppUtil.getAppContext().getPackageManager().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    AppUtil.getAppContext().getPackageName()) == PackageManager.PERMISSION_GRANTED;
        }
    }

    public static boolean hasReadExternalStorage() {
        if (! checkOp("android:read_external_storage")) {
            return false;
        }
        // Same three-path scheme as hasWriteExternalStorage, applied to the read permission after
        // its own app-op check.
        if (Build.VERSION.SDK_INT >= 23) {
            if (AppUtil.getTargetSdkVersion() >= 23) {
                return AppUtil.getAppContext().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            } else {
                return android.support.v4.content.PermissionChecker.checkSelfPermission(AppUtil.getAppContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            }
        }
        else {
            return AppUtil.getAppContext().getPackageManager().checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE,
                    AppUtil.getAppContext().getPackageName()) == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * return sms permission status
     */
    public static boolean hasReadSms() {
        // The op name must appear in the platform's app-ops table; if it does not, checkOp lets
        // the grant check below decide alone.
        if (! checkOp("android:read_sms")) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= 23) {
            if (AppUtil.getTargetSdkVersion() >= 23) {
                return AppUtil.getAppContext().checkSelfPermission(Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED;
            }
            else {
                return android.support.v4.content.PermissionChecker.checkSelfPermission(AppUtil.getAppContext(), Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED;
            }
        }
        else {
            return AppUtil.getAppContext().getPackageManager().checkPermission(Manifest.permission.READ_SMS, AppUtil.getAppContext().getPackageName())
                    == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * return contact permission status
     */
    public static boolean hasReadContacts() {
        if (! checkOp("android:read_contacts")) {
            return false;
        }
        // Same decision order as the other checks: the app-op veto above first, then the grant by
        // API level and target SDK.
        if (Build.VERSION.SDK_INT >= 23) {
            if (AppUtil.getTargetSdkVersion() >= 23) {
                return AppUtil.getAppContext().checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
            } else {
                return android.support.v4.content.PermissionChecker.checkSelfPermission(AppUtil.getAppContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
            }
        } else {
            return AppUtil.getAppContext().getPackageManager().checkPermission(Manifest.permission.READ_CONTACTS, AppUtil.getAppContext().getPackageName())
                    == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * return contact write permission status
     */
    public static boolean hasWriteContacts() {
        if (! checkOp("android:write_contacts")) {
            return false;
        }
        // Write access is checked apart from read access, so hasReadContacts returning true says
        // nothing about this result.
        if (Build.VERSION.SDK_INT >= 23) {
            if (AppUtil.getTargetSdkVersion() >= 23) {
                return AppUtil.getAppContext().checkSelfPermission(Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED;
            } else {
                return android.support.v4.content.PermissionChecker.checkSelfPermission(AppUtil.getAppContext(), Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED;
            }
        } else {
            return AppUtil.getAppContext().getPackageManager().checkPermission(Manifest.permission.WRITE_CONTACTS, AppUtil.getAppContext().getPackageName())
                    == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * return call log permission status
     */
    public static boolean hasReadCallLog() {
        if (! checkOp("android:read_call_log")) {
            return false;
        }
        // Returns false as soon as the call-log op is ignored, before any grant lookup.
        if (Build.VERSION.SDK_INT >= 23) {
            if (AppUtil.getTargetSdkVersion() >= 23) {
                return AppUtil.getAppContext().checkSelfPermission(Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED;
            } else {
                return android.support.v4.content.PermissionChecker.checkSelfPermission(AppUtil.getAppContext(), Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED;
            }
        } else {
            return AppUtil.getAppContext().getPackageManager().checkPermission(Manifest.permission.READ_CALL_LOG, AppUtil.getAppContext().getPackageName())
                    == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * return location permission status
     *
     * @return true if the permission is granted, false otherwise
     */
    public static boolean hasFineLocation() {
        // True needs both a location op that is not ignored and a granted ACCESS_FINE_LOCATION; a
        // grant of coarse location alone gives false.
        if (! checkOp("android:fine_location")) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= 23) {
            if (AppUtil.getTargetSdkVersion() >= 23) {
                return AppUtil.getAppContext().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            } else {
                return android.support.v4.content.PermissionChecker.checkSelfPermission(AppUtil.getAppContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            }
        } else {
            return AppUtil.getAppContext().getPackageManager().checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, AppUtil.getAppContext().getPackageName())
                    == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * return camera permission status
     */
    public static boolean hasCamera() {
        if (! checkOp("android:camera")) {
            return false;
        }
        // With a target below 23 on a newer device, PermissionChecker is what catches a camera
        // access the user turned off in settings.
        if (Build.VERSION.SDK_INT >= 23) {
            if (AppUtil.getTargetSdkVersion() >= 23) {
                return AppUtil.getAppContext().checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
            } else {
                return android.support.v4.content.PermissionChecker.checkSelfPermission(AppUtil.getAppContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
            }
        } else {
            return AppUtil.getAppContext().getPackageManager().checkPermission(Manifest.permission.CAMERA, AppUtil.getAppContext().getPackageName())
                    == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * return calendar permission status
     */
    public static boolean hasReadCalendar() {
        if (! checkOp("android:read_calendar")) {
            return false;
        }
        // Only the read calendar permission is checked; write access is not covered by this
        // method.
        if (Build.VERSION.SDK_INT >= 23) {
            if (AppUtil.getTargetSdkVersion() >= 23) {
                return AppUtil.getAppContext().checkSelfPermission(Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED;
            } else {
                return android.support.v4.content.PermissionChecker.checkSelfPermission(AppUtil.getAppContext(), Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED;
            }
        } else {
            return AppUtil.getAppContext().getPackageManager().checkPermission(Manifest.permission.READ_CALENDAR, AppUtil.getAppContext().getPackageName())
                    == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * return body sensor status
     */
    public static boolean hasBodySensors() {
        if (! checkOp("android:body_sensors")) {
            return false;
        }
        // Same flow as the other checks: the body-sensors op veto first, then the grant by API
        // level.
        if (Build.VERSION.SDK_INT >= 23) {
            if (AppUtil.getTargetSdkVersion() >= 23) {
                return AppUtil.getAppContext().checkSelfPermission(Manifest.permission.BODY_SENSORS) == PackageManager.PERMISSION_GRANTED;
            } else {
                return android.support.v4.content.PermissionChecker.checkSelfPermission(AppUtil.getAppContext(), Manifest.permission.BODY_SENSORS) == PackageManager.PERMISSION_GRANTED;
            }
        } else {
            return AppUtil.getAppContext().getPackageManager().checkPermission(Manifest.permission.BODY_SENSORS, AppUtil.getAppContext().getPackageName())
                    == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * return audio record permission status
     */
    public static boolean hasRecordAudio() {
        if (! checkOp("android:record_audio")) {
            return false;
        }
        // Returns false as soon as the record-audio op is ignored; otherwise the grant decides.
        if (Build.VERSION.SDK_INT >= 23) {
            if (AppUtil.getTargetSdkVersion() >= 23) {
                return AppUtil.getAppContext().checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
            } else {
                return android.support.v4.content.PermissionChecker.checkSelfPermission(AppUtil.getAppContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
            }
        } else {
            return AppUtil.getAppContext().getPackageManager().checkPermission(Manifest.permission.RECORD_AUDIO, AppUtil.getAppContext().getPackageName())
                    == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * return wifi state permission status
     */
    public static boolean hasWifiState() {
        // Unlike the other has* checks, no app-op is consulted, so only the grant decides;
        // ACCESS_WIFI_STATE is a normal permission and is granted at install.
        if (Build.VERSION.SDK_INT >= 23) {
            if (AppUtil.getTargetSdkVersion() >= 23) {
                return AppUtil.getAppContext().checkSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED;
            } else {
                return android.support.v4.content.PermissionChecker.checkSelfPermission(AppUtil.getAppContext(), Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED;
            }
        } else {
            return AppUtil.getAppContext().getPackageManager().checkPermission(Manifest.permission.ACCESS_WIFI_STATE, AppUtil.getAppContext().getPackageName())
                    == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * return special ops status
     */
    public static boolean checkOp(String operation) {
        // When AppConfig turns op checking off, every has* check falls back to the plain grant
        // check.
        if (!AppConfig.isOpCheckEnabled()) {
            return true;
        }
        // Membership is a substring test on the joined table, so "android:camera" passes this test
        // when it is one of the entries. If reflection failed and the table is null,
        // Arrays.toString gives "null", so the op counts as unknown and passes.
        if (!Arrays.toString(SystemInfo.getAppOpsOpStrings()).contains(operation)) {
            return true;
        }
        // Stays true below API 19, where no lookup is made.
        boolean result = true;
        if (AppUtil.isDebug()) LogWriter.getInstance().debug("checkOps One of the OPSTR_* constants -> " + operation);
        try {
            if (Build.VERSION.SDK_INT >= 19) {
                // Only MODE_IGNORED counts as denied; any other mode, such as MODE_ALLOWED or
                // MODE_DEFAULT, gives true. Outside an incoming binder call, Binder.getCallingUid
                // returns the app's own uid.
                if (((AppOpsManager) AppUtil.getAppContext().getSystemService(Context.APP_OPS_SERVICE))
                        .checkOpNoThrow(operation, Binder.getCallingUid(), AppUtil.getAppContext().getPackageName())
                        == AppOpsManager.MODE_IGNORED) {
                    result = false;
                } else {
                    result = true;
                }
            }
        }
        catch (Exception e) {
            // A lookup that throws counts as denied, the opposite of the unknown-op case above.
            result = false;
            e.printStackTrace();
        }
        return result;
    }

}
