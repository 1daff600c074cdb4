package net.zaltatro.uuwifi;

import android.app.Activity;

import net.zaltatro.uuwifi.ui.setup.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command (see README): runs the launcher activity with the stand-ins, lets the app go
 * on from screen to screen by itself for a while, and prints each screen it reaches. Left out of
 * the test run; run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Host.setUp();
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        String shown = print(screen, "");
        long seconds = Long.getLong("start.seconds", 20);
        for (int tick = 0; tick < seconds * 10; tick++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(20);
            Activity next = Host.startNext();
            if (next != null) {
                screen = next;
            }
            shown = print(screen, shown);
        }
    }

    private static String print(Activity screen, String shown) {
        String now = Host.describe(screen);
        if (!now.equals(shown)) {
            System.out.println("SCREEN " + now);
        }
        return now;
    }
}
