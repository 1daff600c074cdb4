/*
 * Drives two account panels after a log-in: the main screen's drawer, and the "my" page hosted
 * inside the main activity. Each test checks the texts the panel shows against the account,
 * balance and online state, then taps log-out. It then waits for the login screen to start and
 * reads is_login back as 0; the default of 1 given to getInt makes a missing key fail the check.
 */
package net.zaltatro.uuwifi.jobs.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

import net.zaltatro.app.util.Preferences;
import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.account.ServerApiTasks;
import net.zaltatro.uuwifi.jobs.contacts.AppJobs;
import net.zaltatro.uuwifi.ui.MainActivity;
import net.zaltatro.uuwifi.ui.fragment.DrawerFragment;
import net.zaltatro.uuwifi.ui.fragment.MyFragment;

import org.junit.Test;

import java.util.Arrays;

/** The drawer of the main screen and the "my" page (a tab of the four-tab layout, hosted here). */
public class AccountPanelsTest extends AppJobs {

    @Test
    public void drawerShowsTheAccountItsBalanceAndSipStateAndLogsOut() {
        logIn();
        MainActivity main = openMain();
        DrawerLayout layout = main.findViewById(R.id.drawer_layout);
        // Opening without animation, then idling 500 ms, lets the drawer's fragment lay out before
        // its texts are read.
        layout.openDrawer(Gravity.START, false);
        idle(500);
        View drawer = tab(main, DrawerFragment.class);
        // The account info the account tab asks for brings the balance.
        await(() -> new ServerApiTasks().getAccountInfo("A,U,D,R"), "ACTION_ACCOUNT_INFO_SUCCESS");
        // Positions 2, 4, 5 and 6 of the drawer's texts hold the account, the balance with its
        // unit, the account again and the online state; the expected balance is 0.00.
        assertEquals(Arrays.asList(account, "0.00" + str(R.string.unit_yuan), account, str(R.string.online)),
                Arrays.asList(texts(drawer).get(2), texts(drawer).get(4), texts(drawer).get(5), texts(drawer).get(6)));
        drawer.findViewById(R.id.tv_logout).performClick();
        // A one-slot array carries the name read inside the lambda out of it, since a lambda can
        // only capture effectively final locals.
        String[] next = new String[1];
        waitUntil("the login screen", () -> (next[0] = nextName()) != null);
        assertEquals("net.zaltatro.uuwifi.ui.setup.LoginActivity", next[0]);
        assertEquals(0, Preferences.getInt("is_login", 1));
        // After log-out the drawer is locked closed, so it cannot be swiped open on the login
        // flow.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, layout.getDrawerLockMode(Gravity.START));
    }

    @Test
    public void myPageShowsTheAccountAndSipAndLogsOut() {
        logIn();
        MainActivity main = openMain();
        MyFragment my = host(main, new MyFragment());
        assertEquals(Arrays.asList(str(R.string.account_colon) + "  " + account, str(R.string.online),
                account + str(R.string.extranet) + "  (" + str(R.string.online) + ") "), texts(my.getView()).subList(0, 3));
        // Each tap is checked by the name of the activity it starts, in tap order.
        my.getView().findViewById(R.id.iv_right).performClick();
        assertEquals("net.zaltatro.uuwifi.ui.activity.SettingCommonActivity", nextName());
        my.getView().findViewById(R.id.ll_pwd_change).performClick();
        assertEquals("net.zaltatro.uuwifi.ui.activity.AlterPasswordActivity", nextName());
        my.getView().findViewById(R.id.tv_logout).performClick();
        String[] next = new String[1];
        waitUntil("the login screen", () -> (next[0] = nextName()) != null);
        assertEquals("net.zaltatro.uuwifi.ui.setup.LoginActivity", next[0]);
        assertEquals(0, Preferences.getInt("is_login", 1));
        // Logging out from the my page also finishes the main activity itself.
        assertTrue(main.isFinishing());
    }
}
