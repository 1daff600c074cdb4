package net.zaltatro.uuwifi.jobs.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import net.zaltatro.app.lookup.Rows;
import net.zaltatro.app.util.AppUtil;
import net.zaltatro.app.util.CryptoUtils;
import net.zaltatro.app.util.Preferences;
import net.zaltatro.app.util.TipDialog;
import net.zaltatro.nuorui.R;
import net.zaltatro.stub.backend.Backend;
import net.zaltatro.stub.sip.SipEngine;
import net.zaltatro.uuwifi.Host;
import net.zaltatro.uuwifi.account.AccountApi;
import net.zaltatro.uuwifi.ui.MainActivity;
import net.zaltatro.uuwifi.ui.setup.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * What the phone, contacts and settings job tests share: the host's part (Host), the phone's
 * contacts in the test's own provider, a signed-up and logged-in user, the app started from its
 * launcher to the main screen, and bounded waits that let the main looper and the stand-ins answer.
 * Every activity started here is destroyed after the test, so no receiver outlives it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppJobs {
    protected final Application app = RuntimeEnvironment.getApplication();
    protected String account;
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();
    private final List<ServiceController<? extends Service>> services = new ArrayList<>();

    @Before
    public void hostAndPhoneBook() throws Exception {
        Host.setUp();
        Robolectric.setupContentProvider(Rows.class, ContactsContract.AUTHORITY);
        account = String.format("86137%08d", System.nanoTime() / 1000 % 100000000);
    }

    @After
    public void closeScreens() {
        if (SipEngine.get().isInCall()) {
            SipEngine.get().terminate();
        }
        // The engine outlives the test as it outlives an activity: the next test's user is another.
        SipEngine.get().clearAccounts();
        for (int i = started.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = started.get(i);
            try {
                if (!controller.get().isDestroyed()) {
                    controller.pause().stop().destroy();
                }
            } catch (RuntimeException ignored) {
                // already torn down by the app itself
            }
        }
        for (ServiceController<? extends Service> service : services) {
            service.destroy();
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        TipDialog.getInstance().release();
    }

    /** Takes a finished (or left) activity through pause, stop and destroy, as Android does. */
    protected void leave(Activity activity) {
        for (ActivityController<? extends Activity> controller : started) {
            if (controller.get() == activity) {
                controller.pause().stop().destroy();
            }
        }
    }

    /** A phone-book entry as the contacts provider keeps it: the raw contact and its number. */
    protected void addContact(long id, String name, String sortKey, String number) {
        Rows.addContact(app.getContentResolver(), id, name, sortKey, number);
    }

    /** A call in the phone's call log, minutesAgo minutes ago. */
    protected void addCall(String number, int type, long duration, long minutesAgo) {
        Rows.addCall(app.getContentResolver(), null, number, type, duration, System.currentTimeMillis() - minutesAgo * 60000);
    }

    protected void logIn() {
        logIn("");
    }

    /**
     * Sign up (with the referrer's id, which makes an agent account) with the SMS code and log in
     * (with the SIP account, as the login screen does), through AccountApi.
     */
    protected void logIn(String referrer) {
        await(() -> new AccountApi().registerApp(86, account.substring(2), referrer), "ACTION_REGISTER_APP_SUCCESS");
        String codeHash = CryptoUtils.encrypt(Backend.smsCode(account));
        await(() -> new AccountApi().verifyAccount(account, codeHash), "ACTION_VERIFY_APP_SUCCESS");
        await(() -> new AccountApi().login(account, codeHash, "86", true), "ACTION_LOGIN_SUCCESS");
        idle(1000);
    }

    /** The launcher activity, after the first-run guide was seen: splash, then the main screen. */
    protected MainActivity openMain() {
        Preferences.setString("is_first_launcher", AppUtil.getVersionName());
        start(new Intent(app, SplashActivity.class));
        startServices();
        idle(2000);
        MainActivity main = (MainActivity) next();
        // The system screens it asks for (battery optimisation) are left at once.
        while (shadowOf(app).getNextStartedActivity() != null) {
            continue;
        }
        // The remaining tabs are added once the window has focus.
        main.onWindowFocusChanged(true);
        // The SIP account registers again as the main screen opens.
        idle(1000);
        return main;
    }

    @SuppressWarnings("unchecked")
    protected <T extends Activity> T start(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            started.add(controller);
            controller.setup();
            return (T) controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Creates and starts the services the app asked for, as Android would. */
    @SuppressWarnings("unchecked")
    protected void startServices() {
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            try {
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                services.add(Robolectric.buildService(cls, intent).create().startCommand(0, services.size() + 1));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Builds and shows the activity the app asked for last (as Host.startNext, but closed after the test). */
    protected <T extends Activity> T next() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        return start(intent);
    }

    /** The class name of the activity the app asked for last, leaving it unstarted; null for none. */
    protected String nextName() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null || intent.getComponent() == null ? null : intent.getComponent().getShortClassName();
    }

    /**
     * Shows a tab of the four-tab layout (showTapHome 3, not the shipped one) in the main screen,
     * in place of the shown tabs.
     */
    protected static <F extends Fragment> F host(FragmentActivity main, F fragment) {
        FragmentTransaction transaction = main.getSupportFragmentManager().beginTransaction();
        for (Fragment shown : main.getSupportFragmentManager().getFragments()) {
            transaction.hide(shown);
        }
        transaction.add(R.id.fly, fragment).commitNow();
        idle(500);
        return fragment;
    }

    /** The view of the main screen's fragment of that class. */
    protected static View tab(FragmentActivity activity, Class<? extends Fragment> cls) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError(cls.getSimpleName() + " not shown");
    }

    protected static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** Runs the main looper (and lets pool threads work) until the condition holds; 10 s at most. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Makes the request and waits for its local broadcast (the action, or its _FAIL twin, which
     * fails the test); the receiver is in place before the request, as a screen's is.
     */
    protected static Intent await(Runnable request, String action) {
        Intent got;
        try {
            got = Host.await(request, action, action.replace("_SUCCESS", "_FAIL"));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        assertEquals(String.valueOf(got.getExtras()), action, got.getAction());
        return got;
    }

    /** The visible texts under a view, in layout order. */
    protected static List<String> texts(View view) {
        return Host.texts(view);
    }

    protected String str(int id, Object... args) {
        return app.getString(id, args);
    }
}
