package net.zaltatro.uuwifi;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.CallLog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.zaltatro.app.util.IntentUtils;
import net.zaltatro.app.util.Preferences;
import net.zaltatro.stub.backend.Backend;
import net.zaltatro.stub.device.StandInDevice;
import net.zaltatro.stub.sip.DeviceCallLog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The host's part of a run under Robolectric: the app's permissions granted at install, the
 * stand-in backend, device and call log, the phone on the device's WiFi (gateway 127.0.0.1) and the redirect_url setting pointing at the
 * stand-in backend. Also follows the activities the app starts, as Android would.
 */
public final class Host {

    private Host() {
    }

    public static void setUp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Granted at install, as an install with all runtime permissions does.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Preferences.setString("redirect_url", Backend.start());
        StandInDevice.start();
        Robolectric.setupContentProvider(DeviceCallLog.class, CallLog.AUTHORITY);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007F;
        shadowOf(wifi).setDhcpInfo(dhcp);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Creates and shows the activity the app last asked for, or null when it asked for none.
     */
    public static Activity startNext() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null || next.getComponent() == null) {
            return null;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, next);
            return controller.setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * What a screen shows: the activity, its visible fragments and its visible texts.
     */
    public static String describe(Activity activity) {
        StringBuilder sb = new StringBuilder(activity.getClass().getSimpleName());
        if (activity instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (fragment.isVisible()) {
                    sb.append(" [").append(fragment.getClass().getSimpleName()).append(']');
                }
            }
        }
        return sb.append(": ").append(texts(activity.getWindow().getDecorView())).toString();
    }

    /**
     * The visible texts under a view, in layout order.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    /**
     * Runs the main looper until one of the actions is broadcast locally (15 s at most) and
     * returns that intent.
     */
    public static Intent await(String... actions) throws InterruptedException {
        return await(null, actions);
    }

    /**
     * Listens first, then makes the request, so a quick answer is not missed; otherwise as above.
     */
    public static Intent await(Runnable request, String... actions) throws InterruptedException {
        final AtomicReference<Intent> got = new AtomicReference<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.compareAndSet(null, intent);
            }
        };
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        manager.registerReceiver(receiver, IntentUtils.createIntentFilter(actions));
        if (request != null) {
            request.run();
        }
        for (int i = 0; i < 750 && got.get() == null; i++) {
            Thread.sleep(20);
            // The app's clock moves with the real one, so its delayed posts and timers run.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        manager.unregisterReceiver(receiver);
        assertNotNull("none of " + String.join(",", actions), got.get());
        return got.get();
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
