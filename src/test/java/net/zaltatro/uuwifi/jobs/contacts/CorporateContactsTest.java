/*
 * Exercises the company directory, hosted as a ContactToggleFragment inside the main screen. It
 * covers the department list, a department's people, a person's detail and call, search by name
 * and number, a nameless entry, and the pull-to-refresh sync. showDirectory must run after the
 * main screen is open, because search and the list lookups go through the toggle view it stores.
 * tapRow finds a row by its text and clicks it through the ListView, and next() then yields the
 * activity that click started.
 */
package net.zaltatro.uuwifi.jobs.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import net.zaltatro.app.util.Preferences;
import net.zaltatro.app.view.SearchView;
import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.bean.CorporateContactBean;
import net.zaltatro.uuwifi.ui.MainActivity;
import net.zaltatro.uuwifi.ui.contact.CorporateContactDetailActivity;
import net.zaltatro.uuwifi.ui.fragment.ContactToggleFragment;
import net.zaltatro.uuwifi.ui.setup.SplashActivity;

import org.junit.Test;

import java.util.Arrays;

/**
 * The corporate directory: the contacts tab of the four-tab layout (showTapHome 3, which the
 * shipped configuration does not pick), hosted in the main screen in place of its tabs.
 */
public class CorporateContactsTest extends AppJobs {

    private MainActivity main;
    /**
     * Root view of the hosted fragment; null until showDirectory runs.
     */
    private View toggle;

    private void showDirectory() {
        // The fragment's view is kept so that search and the list lookups find their views inside
        // it.
        toggle = host(main, new ContactToggleFragment()).getView();
    }

    private void search(String text) {
        ((SearchView) toggle.findViewById(R.id.view_search)).getEtSearch().setText(text);
        // The short idle lets the filtered list be rebuilt before it is read.
        idle(100);
    }

    /**
     * Only rows laid out as children are searched, so the text must be on screen; the child index
     * is passed as both position and id.
     */
    private static void tapRow(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                list.performItemClick(list.getChildAt(i), i, i);
                return;
            }
        }
        // The failure message lists every text of the list, to show what was there instead.
        throw new AssertionError(text + " not in " + texts(list));
    }

    @Test
    public void departmentsLeadToTheirPeopleAndAPersonIsCalled() {
        logIn();
        main = openMain();
        showDirectory();
        assertEquals(Arrays.asList("Company contacts", "Phone contacts"), texts(toggle).subList(0, 2));
        assertEquals(Arrays.asList("Support", "Sales"), texts(toggle.findViewById(R.id.lv_corporate)));
        tapRow(toggle.findViewById(R.id.lv_corporate), "Sales");
        Activity dept = next();
        // A department screen groups its people under their sorted initial letters, H before L.
        assertEquals(Arrays.asList("Sales", "H", "Han Meimei", "L", "Li Lei"), texts(dept.getWindow().getDecorView()));
        tapRow(dept.findViewById(R.id.lv_dept_contact), "Li Lei");
        Activity person = next();
        assertEquals(Arrays.asList("Li Lei", "L", "Demo Company", "Sales", "Manager", "Male"),
                texts(person.getWindow().getDecorView()).subList(0, 6));
        ListView numbers = person.findViewById(R.id.lv_activity_corporatedetail);
        numbers.getChildAt(0).findViewById(R.id.dial_outcall).performClick();
        Intent call = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity();
        // The number handed to the call screen has the 99080 dial prefix in front of the mobile
        // number.
        assertEquals("9908013800000001", call.getStringExtra("extra_call_phone"));
        // The right half of the toggle shows the phone book.
        toggle.findViewById(R.id.tv_toggle_right).performClick();
        idle(100);
        assertTrue(texts(toggle.findViewById(R.id.fl)).contains(str(R.string.contact_query_empry)));
    }

    @Test
    public void peopleAreFoundByNameAndNumber() {
        logIn();
        main = openMain();
        showDirectory();
        search("li");
        // A text search matches names and a digit search matches numbers; each result comes with
        // its letter header.
        assertEquals(Arrays.asList("L", "Li Lei"), texts(toggle.findViewById(R.id.lst_match)));
        search("13800000003");
        assertEquals(Arrays.asList("W", "Wang Fang"), texts(toggle.findViewById(R.id.lst_match)));
        tapRow(toggle.findViewById(R.id.lst_match), "Wang Fang");
        assertEquals("Wang Fang", texts(next().getWindow().getDecorView()).get(0));
        search("nobody");
        // With no match the empty label replaces the list.
        assertEquals(Arrays.asList(str(R.string.contact_no_match)), texts(toggle.findViewById(R.id.tv_lst_empty)));
    }

    @Test
    public void anEntryWithoutANameOpensWithItsNumber() {
        CorporateContactBean contact = new CorporateContactBean();
        // An empty name, not null: the detail screen still has to show the mobile number.
        contact.setName("");
        contact.setMobile("13800000009");
        Activity person = start(new Intent(app, CorporateContactDetailActivity.class).putExtra("EXTRA_CORPORATE_DETAIL", contact));
        assertTrue(texts(person.getWindow().getDecorView()).contains("13800000009"));
    }

    @Test
    public void aPullSyncsTheDirectoryLeftEmptyAtStart() {
        // First start: the service's sync at start fails, nobody being logged in yet.
        Preferences.setString("is_first_launcher", net.zaltatro.app.util.AppUtil.getVersionName());
        start(new Intent(app, SplashActivity.class));
        startServices();
        idle(2000);
        // With nobody logged in, the splash leads to the login screen.
        assertEquals("net.zaltatro.uuwifi.ui.setup.LoginActivity", nextName());
        logIn();
        // The main screen is started directly and given window focus by hand before the directory
        // is hosted.
        main = start(new Intent(app, MainActivity.class));
        main.onWindowFocusChanged(true);
        showDirectory();
        // The directory is empty because the sync at start failed.
        assertEquals(Arrays.asList(str(R.string.corporate_contact_is_empty)), texts(toggle.findViewById(R.id.tv_lst_empty)));
        View refresh = toggle.findViewById(R.id.srl_contact);
        long t = SystemClock.uptimeMillis();
        // A downward drag of 200 px over 100 ms, from near the top of the refresh layout, triggers
        // the pull that runs the sync again.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 250, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 250, 0));
        // The list replaces the empty label once the sync has filled the directory.
        waitUntil("the synced directory", () -> toggle.findViewById(R.id.lv_corporate).isShown());
        idle(100);
        assertEquals(Arrays.asList("Support", "Sales"), texts(toggle.findViewById(R.id.lv_corporate)));
    }
}
