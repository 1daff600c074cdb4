/*
 * Builds and sends intents for the app: extra checks, action filters, in-app broadcasts, media
 * pick and capture requests, APK install and the network settings screen. Every broadcast ends in
 * the LocalBroadcastManager of the application context, so only receivers registered there see it.
 * Capture and install intents share getFileUri, which turns a path into a content uri through
 * FileProvider on Android 7 and later and a file uri before; the caller passes the provider
 * authority. Picked results come back in onActivityResult and go through getImagePath or
 * getVideoPath, which return "-1" when no path is found.
 */
package net.zaltatro.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.Serializable;
import java.util.Map;

/**
 * Intent helpers: local broadcasts, filters, extras checks and the media pick/capture intents.
 * Every receiver in the app is registered with LocalBroadcastManager, so broadcasts go there.
 */
public class IntentUtils {

    public static boolean hasExtra(Intent intent, String key) {
        return intent != null && intent.hasExtra(key);
    }

    /**
     * True only when every key is present.
     */
    public static boolean hasExtras(Intent intent, String... keys) {
        // A null intent fails; a non-null one with no keys passes, since the loop never runs.
        if (intent == null) {
            return false;
        }
        for (String key : keys) {
            if (!intent.hasExtra(key)) {
                return false;
            }
        }
        return true;
    }

    public static IntentFilter createIntentFilter(String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        return filter;
    }

    public static void sendBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(AppUtil.getAppContext()).sendBroadcast(intent);
    }

    public static void sendBroadcast(String action) {
        sendBroadcast(new Intent(action));
    }

    /**
     * The value may be a String, a Parcelable or any other Serializable (a bean, a list).
     */
    public static void sendBroadcast(String action, String key, Object value) {
        Intent intent = new Intent(action);
        // Parcelable is checked first, so a class that is both goes in as Parcelable; anything
        // else is cast to Serializable, so a value that is neither throws ClassCastException, and
        // null is stored as a null extra.
        if (value instanceof Parcelable) {
            intent.putExtra(key, (Parcelable) value);
        } else {
            intent.putExtra(key, (Serializable) value);
        }
        sendBroadcast(intent);
    }

    /**
     * Each map entry becomes an extra, with the same value rules as above.
     */
    public static void sendBroadcast(String action, Map<String, Object> extras) {
        Intent intent = new Intent(action);
        for (Map.Entry<String, Object> entry : extras.entrySet()) {
            if (entry.getValue() instanceof Parcelable) {
                intent.putExtra(entry.getKey(), (Parcelable) entry.getValue());
            } else {
                intent.putExtra(entry.getKey(), (Serializable) entry.getValue());
            }
        }
        sendBroadcast(intent);
    }

    public static void pickImage(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void pickVideo(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void takePicture(Activity activity, String outputPath, String authority, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getFileUri(activity, outputPath, authority));
        // The camera app writes the picture straight to the output uri, which it may do only with
        // this grant when the uri is a content uri.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * @param quality 0 low, 1 high (MediaStore.EXTRA_VIDEO_QUALITY)
     * @param sizeLimitMb size limit in MB
     * @param durationLimit duration limit in seconds
     */
    public static void recordVideo(Activity activity, String outputPath, String authority,
                                   int quality, int sizeLimitMb, int durationLimit, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getFileUri(activity, outputPath, authority));
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, quality);
        // EXTRA_SIZE_LIMIT is in bytes and computed as a long so large limits don't overflow int,
        // e.g. 10 MB gives 10 * 1024 * 1024 = 10485760.
        intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, sizeLimitMb * 1024L * 1024L);
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, durationLimit);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    public static String getImagePath(Context context, Intent data) {
        return getMediaPath(context, data, MediaStore.Images.Media.DATA);
    }

    public static String getVideoPath(Context context, Intent data) {
        return getMediaPath(context, data, MediaStore.Video.Media.DATA);
    }

    /**
     * Resolves the file path of a picked media item; a file:// uri gives its path directly, and
     * "-1" stands for a path that could not be resolved.
     */
    private static String getMediaPath(Context context, Intent data, String column) {
        if (data == null || data.getData() == null) {
            return "-1";
        }
        Uri uri = data.getData();
        // A file uri already carries the path, so the content resolver is not asked.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = "-1";
        Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null);
        if (cursor != null) {
            // Only the first row is read; a row whose column is null keeps the "-1" result.
            if (cursor.moveToFirst() && cursor.getString(0) != null) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }

    public static void openApk(Context context, String apkPath, String authority) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(getFileUri(context, apkPath, authority), "application/vnd.android.package-archive");
        // NEW_TASK lets a non-activity context start the installer, and the read grant lets it
        // open the content uri.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    public static void openNetworkSettings(Context context) {
        context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    }

    private static Uri getFileUri(Context context, String path, String authority) {
        File file = new File(path);
        // From Android 7 a file uri handed to another app throws FileUriExposedException, so a
        // FileProvider content uri is used; the authority must match a provider declared in the
        // manifest and the path must lie under one of its roots, or getUriForFile throws
        // IllegalArgumentException.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, authority, file);
        }
        return Uri.fromFile(file);
    }
}
