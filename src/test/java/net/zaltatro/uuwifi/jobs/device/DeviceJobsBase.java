package net.zaltatro.uuwifi.jobs.device;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import net.zaltatro.app.util.CryptoUtils;
import net.zaltatro.stub.backend.Backend;
import net.zaltatro.uuwifi.Host;
import net.zaltatro.uuwifi.account.AccountApi;
import net.zaltatro.uuwifi.ui.MainActivity;
import net.zaltatro.uuwifi.ui.fragment.DeviceFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * A user logged in, on the device tab of the main screen, with the phone on the stand-in
 * device's WiFi. Follows the screens the app opens from there.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class DeviceJobsBase {
    protected String account;
    protected MainActivity main;
    protected DeviceFragment tab;
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void logInAndOpenTheDeviceTab() throws Exception {
        // Receivers of screens from earlier tests of this JVM stay on the static manager.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        Host.setUp();
        // The WiFi the phone is on is the device's own.
        android.net.wifi.WifiInfo wifiInfo = org.robolectric.shadows.ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setSSID("\"" + deviceStatus().getString("ssid") + "\"");
        shadowOf((android.net.wifi.WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
                .setConnectionInfo(wifiInfo);
        account = String.format("86137%08d", System.nanoTime() / 1000 % 100000000);
        await(() -> new AccountApi().registerApp(86, account.substring(2), ""), "ACTION_REGISTER_APP_SUCCESS");
        String code = CryptoUtils.encrypt(Backend.smsCode(account));
        await(() -> new AccountApi().verifyAccount(account, code), "ACTION_VERIFY_APP_SUCCESS");
        await(() -> new AccountApi().login(account, code, "86", false), "ACTION_LOGIN_SUCCESS");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        opened.add(controller);
        main = controller.get();
        main.onWindowFocusChanged(true);
        ShadowLooper.idleMainLooper();
        click(main.findViewById(net.zaltatro.nuorui.R.id.ll_third));
        tab = (DeviceFragment) main.getSupportFragmentManager().findFragmentByTag("tag_device");
        waitFor("the device status", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(tab, net.zaltatro.nuorui.R.id.tv_title).startsWith("UUWIFI");
            }
        });
    }

    @After
    public void closeScreens() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            try {
                opened.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the app
            }
        }
    }

    /** The screen goes to the background, as when the user leaves it. */
    protected void pause(Activity activity) {
        for (ActivityController<?> controller : opened) {
            if (controller.get() == activity) {
                controller.pause();
            }
        }
    }

    /** The screen comes back to the foreground. */
    protected void resume(Activity activity) {
        for (ActivityController<?> controller : opened) {
            if (controller.get() == activity) {
                controller.resume();
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until the condition holds (15 s at most). */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            // The app's clock moves with the real one, so its delayed posts and timers run.
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
            if (condition.call()) {
                return;
            }
            assertTrue("no " + what, System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }

    /** Waits for the local broadcast of one of the actions and returns it. */
    protected static Intent await(String... actions) throws Exception {
        return Host.await(actions);
    }

    /** Listens for the actions, makes the request, and returns the first answer. */
    protected static Intent await(Runnable request, String... actions) throws Exception {
        return Host.await(request, actions);
    }

    /** Waits until a toast shows the text. */
    protected static void awaitToast(final String text) throws Exception {
        waitFor("toast " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** The text of the app's tip dialog, once it shows. */
    protected static String tipText() throws Exception {
        waitFor("the tip dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                        && ShadowDialog.getLatestDialog().findViewById(net.zaltatro.nuorui.R.id.tv_msg) != null;
            }
        });
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(net.zaltatro.nuorui.R.id.tv_msg)).getText().toString();
    }

    /** Confirms the app's tip dialog. */
    protected static void tipConfirm() throws Exception {
        tipText();
        click(ShadowDialog.getLatestDialog().findViewById(net.zaltatro.nuorui.R.id.btn_positive));
    }

    /** The dialog the screen shows last (an AlertDialog with the screen's own view). */
    protected static AlertDialog alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no dialog", dialog);
        return dialog;
    }

    protected static void type(View field, String value) {
        ((android.widget.EditText) field).setText(value);
    }

    /** The status the stand-in device reports now. */
    protected static com.alibaba.fastjson.JSONObject deviceStatus() throws Exception {
        return com.alibaba.fastjson.JSON.parseObject(net.zaltatro.uuwifi.ServerApi.getInstance()
                .connectDeviceUdp(net.zaltatro.app.util.NetworkUtils.getDeviceIp())).getJSONObject("data");
    }

    protected static void click(View view) {
        assertNotNull(view);
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    protected static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String string(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    /** Taps an entry of the device tab and returns the screen the app opens. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T openFromTab(int id, Class<T> expected) {
        click(tab.getView().findViewById(id));
        return follow(expected);
    }

    /** Builds the screen the app asked for last, as Android would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T follow(Class<T> expected) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen opened", next);
        assertTrue(next.toString(), next.getComponent() != null && expected.getName().equals(next.getComponent().getClassName()));
        ActivityController<T> controller = Robolectric.buildActivity(expected, next).setup();
        opened.add(controller);
        ShadowLooper.idleMainLooper();
        return controller.get();
    }
}
