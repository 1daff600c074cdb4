/*
 * Base class for the Robolectric job tests; it keeps its own back stack of activity controllers,
 * newest first, and moves them through the lifecycle the way the system would. start pushes an
 * activity and pauses the one below, and settle destroys finished ones and passes each one's
 * result to the activity beneath if that activity asked for one. next waits for the app's own
 * startActivity before pushing the new activity. The stack and the result map are static, cleared
 * before and emptied after each test, while idle and waitUntil advance the main looper's time.
 */
package net.zaltatro.uuwifi.jobs.setup;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import net.zaltatro.app.util.AppUtil;
import net.zaltatro.app.util.CryptoUtils;
import net.zaltatro.app.util.Preferences;
import net.zaltatro.nuorui.R;
import net.zaltatro.stub.backend.Backend;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Shared driving of the app for the set-up and account job tests: start, type, tap, wait, read. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobsBase.ResultAtFinish.class)
public abstract class JobsBase {
    /** As on Android, an activity's result is the one set when finish() runs; a later setResult reaches no one. */
    @Implements(Activity.class)
    public static class ResultAtFinish extends ShadowActivity {
        /**
         * The activity this shadow belongs to, injected by Robolectric.
         */
        @RealObject
        private Activity real;

        @Override
        @Implementation
        protected void setResult(int resultCode, Intent data) {
            // Once finishing, a setResult call is dropped, so the result settle hands down is the
            // one set before finish.
            if (!real.isFinishing()) super.setResult(resultCode, data);
        }
    }

    /** Activities started for a result: the request intent, by the started activity's controller. */
    private static final Map<ActivityController<?>, Intent> forResult = new HashMap<>();

    /** A fresh phone number (11 digits) per test, so the stand-in backend's state never collides. */
    protected String phone;
    /**
     * Controllers of activities still alive, with the top of the stack at index 0.
     */
    private static final List<ActivityController<?>> live = new ArrayList<>();

    @Before
    public void host() throws Exception {
        live.clear();
        forResult.clear();
        Host.setUp();
        // Eight digits from the clock in microseconds modulo 10^8, zero-padded: nanoTime
        // 123456789012345 gives 123456789012, then 56789012, so 13956789012.
        phone = String.format("139%08d", (System.nanoTime() / 1000) % 100000000);
    }

    /** Closes what is still open, so no receiver of this test hears the next one. */
    @After
    public void closeAll() {
        for (ActivityController<?> c : live) {
            // Only the top activity is resumed, so only it needs pausing before stop and destroy.
            if (c == live.get(0)) c.pause();
            c.stop().destroy();
        }
        live.clear();
        // Running queued looper work lets callbacks posted while closing finish inside this test.
        idle(0);
    }

    protected static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // The current top is paused and stopped first, as when another activity covers it.
        if (!live.isEmpty()) live.get(0).pause().stop();
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        if (!live.isEmpty()) {
            // If the top asked for a result (request code 0 or more), its request is tied to the
            // new controller so settle can deliver the result when that activity finishes.
            ShadowActivity.IntentForResult r = shadowOf(live.get(0).get()).getNextStartedActivityForResult();
            if (r != null && r.requestCode >= 0) forResult.put(controller, r.intent);
        }
        live.add(0, controller);
        // setup runs create, start, post-create, resume and visible, and window focus is then
        // given as well.
        controller.setup().windowFocusChanged(true);
        settle();
        return controller.get();
    }

    /** As Android does: finished activities are destroyed, the one below a finished top resumes. */
    protected static void settle() {
        idle(0);
        // Walks from top to bottom; i is stepped back after each removal so the next entry is not
        // skipped.
        for (int i = 0; i < live.size(); i++) {
            ActivityController<?> c = live.get(i);
            if (c.get().isFinishing()) {
                if (i == 0) c.pause().stop();
                c.destroy();
                live.remove(i--);
                Intent request = forResult.remove(c);
                // After the removal, the activity that was just below sits at i + 1; removing the
                // top leaves i at -1, so the new top at index 0 gets the result.
                if (request != null && live.size() > i + 1) {
                    shadowOf(live.get(i + 1).get()).receiveResult(request, shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
                }
                // i is -1 only when the removed activity was the top, and the newly exposed top is
                // restarted and resumed after it got any result.
                if (i == -1 && !live.isEmpty()) live.get(0).restart().resume();
            }
        }
    }

    /** Waits for the app to start its next activity and builds it. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Class<T> expected) {
        // Any start of a different class is popped and skipped, so the wait passes over unrelated
        // starts until the expected one is at the head.
        waitUntil("start of " + expected.getSimpleName(), () -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            if (next != null && (next.getComponent() == null || !next.getComponent().getClassName().equals(expected.getName()))) {
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return false;
            }
            return next != null;
        });
        // The matching intent is then taken off the queue and its activity pushed onto the stack.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return start(expected, intent);
    }

    protected static void idle(long ms) {
        // Advances the main looper's clock by ms and runs whatever falls due; with 0 only tasks
        // already due run.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** Runs the main looper (and clock) until the condition holds; 15 s of real time at most. */
    protected static void waitUntil(String what, Callable<Boolean> condition) {
        // The deadline is in real time while each round also moves looper time on by 10 ms, so
        // background threads get to progress and delayed looper tasks fire.
        long deadline = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > deadline) fail("timed out waiting for " + what);
                Thread.sleep(10);
                idle(10);
            }
        } catch (Exception e) {
            // The AssertionError from fail is an Error and passes through; only exceptions thrown
            // by the condition or by sleep are wrapped here.
            throw new AssertionError(e);
        }
    }

    protected static void type(Activity a, int id, String text) {
        View v = a.findViewById(id);
        assertNotNull("no view " + a.getResources().getResourceEntryName(id), v);
        // Focus comes first, as it would for a user, so focus listeners run before the text
        // changes.
        v.requestFocus();
        ((TextView) v).setText(text);
        idle(0);
    }

    protected static void tap(Activity a, int id) {
        tap(a.findViewById(id));
    }

    protected static void tap(View v) {
        assertNotNull(v);
        v.performClick();
        // settle after the click pops any activity the click finished and resumes the one below
        // it.
        settle();
    }

    /** A finger pull on a view: down, then moves by dy (positive pulls down), then up. */
    protected static void pull(View v, float dy) {
        // Five samples: the start, a third, two thirds, the full distance, then the release at the
        // end; dy 300 gives 100, 200, 300, 400, 400.
        float[] ys = {100, 100 + dy / 3, 100 + dy * 2 / 3, 100 + dy, 100 + dy};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            // Event times are 20 ms apart and x stays at 50.
            MotionEvent e = MotionEvent.obtain(0, i * 20, actions[i], 50, ys[i], 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
        idle(0);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String str(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    /** The message of the app's tip dialog once it shows. */
    protected static String awaitTip() {
        waitUntil("a tip dialog", () -> tipShowing() != null);
        return tipShowing();
    }

    protected static String tipShowing() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only a showing dialog that has a tv_msg view counts as the tip; anything else gives
        // null.
        if (d == null || !d.isShowing() || d.findViewById(R.id.tv_msg) == null) return null;
        return ((TextView) d.findViewById(R.id.tv_msg)).getText().toString();
    }

    protected static void tapTip(int buttonId) {
        tap(ShadowDialog.getLatestDialog().findViewById(buttonId));
    }

    protected static String awaitToast(String expected) {
        // Only the newest toast's text is compared.
        waitUntil("toast " + expected, () -> expected.equals(ShadowToast.getTextOfLatestToast()));
        return expected;
    }

    @SuppressWarnings("unchecked")
    protected static <F extends Fragment> F fragment(FragmentActivity a, Class<F> cls) {
        // Looks one level into each fragment's child manager as well, and returns null when
        // nothing matches.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return (F) f;
            for (Fragment c : f.getChildFragmentManager().getFragments()) {
                if (cls.isInstance(c)) return (F) c;
            }
        }
        return null;
    }

    /** Main screen on its "Me" tab once the account info arrived. */
    protected MainActivity meTab() {
        // Storing the current version name as is_first_launcher lets the splash go straight on to
        // the main screen.
        Preferences.setString("is_first_launcher", AppUtil.getVersionName());
        start(SplashActivity.class);
        MainActivity main = next(MainActivity.class);
        tap(main, R.id.ll_fourth);
        // The balance text ends with the currency unit only once the account info has arrived.
        waitUntil("balance", () -> text(main, R.id.tv_balance).endsWith(str(R.string.unit_yuan)));
        return main;
    }

    /** Runs the call and the looper until one of the actions is broadcast; returns that intent. */
    protected static Intent call(Runnable call, String... actions) {
        try {
            // An interrupt while waiting is turned into a test failure.
            return Host.await(call, actions);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** A registered, logged-in account with this password (register, verify, set it through AccountApi). */
    protected String signedUp(String password) {
        String account = "86" + phone;
        AccountApi api = new AccountApi();
        call(() -> api.registerApp(86, phone, ""), "ACTION_REGISTER_APP_SUCCESS");
        // The code the Backend recorded for the account is encrypted the way the app sends it, and
        // it serves both to verify the account and as the first log-in password.
        String code = CryptoUtils.encrypt(Backend.smsCode(account));
        call(() -> api.verifyAccount(account, code), "ACTION_VERIFY_APP_SUCCESS");
        call(() -> api.login(account, code, "86", false), "ACTION_LOGIN_SUCCESS");
        // The password is changed with the code as the old one, and a log-in with the new password
        // then confirms the change.
        call(() -> api.alterPassword(code, CryptoUtils.encrypt(password)), "ACTION_ALTER_PWD_SUCCESS");
        call(() -> api.login(account, CryptoUtils.encrypt(password), "86", false), "ACTION_LOGIN_SUCCESS");
        Preferences.setInt("is_first_create", 1);
        return account;
    }
}
