/*
 * Restarts the UI after a language switch: the application finishes its activities, then
 * SplashActivity is launched afresh so screens are rebuilt.
 */
package net.zaltatro.uuwifi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import net.zaltatro.uuwifi.UUWiFiDataApplication;
import net.zaltatro.uuwifi.ui.setup.SplashActivity;

public class SwitchLanguageReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("Receiver", "switch language");

        UUWiFiDataApplication.finishAllActivities();

        Intent mainIntent = new Intent(context, SplashActivity.class);
        // Needed because a receiver's context is not an activity, and starting an activity from it
        // without a new task fails.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(mainIntent);
    }
}
