package net.zaltatro.uuwifi.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class SelfStartUtils {
    /**
     * Opens the system's details screen of this app, where the user can allow it to start by
     * itself.
     */
    public static void openSelfStartSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }
}
