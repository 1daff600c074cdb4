/*
 * Tests the dial tab of the main screen; each test starts from openDialer, which puts one contact
 * and a set of logged calls in place before log-in and opens the tab. Digits go into the dial
 * pad's field through type(), which waits until either the match list or the empty label shows.
 * The call button then starts the call screen, whose intent call() takes and checks. Row lookups
 * work on the laid-out children of a RecyclerView, so only visible rows are found. Private fields
 * of SoundPlayer and MainActivity are read by reflection to check the key sound and the SIP state
 * popup.
 */
package net.zaltatro.uuwifi.jobs.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.SoundPool;
import android.provider.CallLog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import net.zaltatro.app.util.Preferences;
import net.zaltatro.app.util.SoundPlayer;
import net.zaltatro.app.view.DialPad.DialpadView;
import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.SipHelper;
import net.zaltatro.uuwifi.bean.CorporateContactBean;
import net.zaltatro.uuwifi.contact.CorporateContactDao;
import net.zaltatro.uuwifi.ui.MainActivity;
import net.zaltatro.uuwifi.ui.fragment.DialerFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

/** The dial tab: the call log, T9 search, dialling, redial, delete, the contact behind a row. */
public class DialerTest extends AppJobs {

    private MainActivity main;
    private View dialer;

    /**
     * Two calls are always added, an incoming one from the contact and a missed one. moreCalls
     * outgoing calls to 2000, 2001 and so on follow, so openDialer(55) logs 57 calls. The third
     * argument is the duration shown, 65 giving 1m5s.
     */
    private void openDialer(int moreCalls) {
        addContact(7, "张三", "zhangsan", "13800138000");
        addCall("13800138000", CallLog.Calls.INCOMING_TYPE, 65, 5);
        addCall("10086", CallLog.Calls.MISSED_TYPE, 0, 60);
        for (int i = 0; i < moreCalls; i++) {
            addCall("200" + i, CallLog.Calls.OUTGOING_TYPE, i, 120 + i);
        }
        logIn();
        main = openMain();
        // ll_first is the dial tab; the idle lets the fragment load before it is looked up.
        main.findViewById(R.id.ll_first).performClick();
        idle(300);
        dialer = tab(main, DialerFragment.class);
    }

    private RecyclerView list(int id) {
        return dialer.findViewById(id);
    }

    private EditText digits() {
        return ((DialpadView) dialer.findViewById(R.id.dialpad)).getDigits();
    }

    /** Types the number (after clearing the pad) and waits for the matches. */
    private void type(String number) {
        digits().setText("");
        digits().setText(number);
        // Either outcome ends the wait: matches shown, or the empty label for no match; the extra
        // idle lets the rows be laid out.
        waitUntil("matches of " + number, () -> list(R.id.rcy_match_view).isShown() || dialer.findViewById(R.id.tv_lst_empty).isShown());
        idle(100);
    }

    private View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text + " not in " + texts(list));
    }

    /**
     * Takes the next started intent and checks that its target's class name, with everything up to
     * the last dot dropped, is CallActivity.
     */
    private Intent call() {
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals("CallActivity", call.getComponent().getShortClassName().replaceAll(".*\\.", ""));
        return call;
    }

    @Test
    public void callLogShowsNewestFirstAndPagesAtItsEnd() {
        openDialer(55);
        // The first row sits under the Today header, with the contact's 65 s call shown as 1m5s.
        assertEquals(Arrays.asList("Today", "张", "张三", "13800138000", "1m5s"), texts(list(R.id.recycler_view)).subList(0, 5));
        RecyclerView log = list(R.id.recycler_view);
        // Only 50 of the 57 calls are loaded at first; scrolling to the end loads the rest.
        assertEquals(50, log.getAdapter().getItemCount());
        // At most 20 scrolls, stopping as soon as the count changes, so a page that never loads
        // fails the next assertion instead of looping.
        for (int i = 0; i < 20 && log.getAdapter().getItemCount() == 50; i++) {
            log.scrollBy(0, 2000);
            idle(50);
        }
        assertEquals(57, log.getAdapter().getItemCount());
    }

    @Test
    public void t9AndDigitsFindContactsAndLoggedNumbers() throws Exception {
        openDialer(0);
        DialpadView pad = dialer.findViewById(R.id.dialpad);
        digits().setText("");
        for (char key : "97".toCharArray()) {
            // The pad's keys sit in rows of three from child 1, so for 9 the index is 8, giving
            // row 1+8/3=3 and column 8%3=2; for 7 the index is 6, giving row 3 and column 0.
            int i = "123456789*0#".indexOf(key);
            ((ViewGroup) pad.getChildAt(1 + i / 3)).getChildAt(i % 3).performClick();
        }
        waitUntil("matches of 97", () -> list(R.id.rcy_match_view).isShown());
        idle(100);
        // 97 is z and s on the T9 keys, the initials of the pinyin zhang san.
        assertEquals(Arrays.asList("张", "张三", "13800138000"), texts(list(R.id.rcy_match_view)));
        // Each key pressed clicks (needClickSound is on).
        Field pool = SoundPlayer.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        // Two key presses give exactly two playbacks of the click sound.
        assertEquals(2, shadowOf((SoundPool) pool.get(SoundPlayer.getInstance())).getResourcePlaybacks(R.raw.click_sound).size());
        type("1008");
        // A digit prefix matches logged numbers too; the row for 10086 shows 1 as its letter.
        assertEquals(Arrays.asList("1", "10086"), texts(list(R.id.rcy_match_view)));
        type("555");
        assertEquals(str(R.string.contact_no_match), texts(dialer.findViewById(R.id.tv_lst_empty)).get(0));
    }

    @Test
    public void companyContactWithoutANumberIsMatchedByItsInitials() {
        openDialer(0);
        // The company contact has every number field empty, yet typing 99 finds it through the
        // initials z and y of zhaoyun.
        new CorporateContactDao().insertContact(new CorporateContactBean(9, "赵云", "zhaoyun", "Demo Company", "Sales", "Clerk",
                "M", "", "", "", "", 1, 9, Preferences.getString("phonenum", "")));
        type("99");
        assertTrue(texts(list(R.id.rcy_match_view)).contains("赵云"));
    }

    @Test
    public void typedOrMatchedNumberIsDialledWithItsName() {
        openDialer(0);
        dialer.findViewById(R.id.iv_action).performClick();
        type("97");
        row(list(R.id.rcy_match_view), "张三").performClick();
        // Tapping a match fills the pad with its number instead of dialling.
        assertEquals("13800138000", digits().getText().toString());
        dialer.findViewById(R.id.fl_center).performClick();
        Intent call = call();
        // The dialled number gets the 99080 prefix, and the display name comes from the tapped
        // match.
        assertEquals("9908013800138000", call.getStringExtra("extra_call_phone"));
        assertEquals("张三", call.getStringExtra("extra_call_display_name"));
        // Another number typed afterwards is not called by the tapped contact's name.
        type("10086");
        dialer.findViewById(R.id.fl_center).performClick();
        assertNull(call().getStringExtra("extra_call_display_name"));
        // A typed number of a phone-book contact takes the contact's name.
        type("13800138000");
        dialer.findViewById(R.id.fl_center).performClick();
        assertEquals("张三", call().getStringExtra("extra_call_display_name"));
        // With nothing typed the call button puts in the last number called, a second tap dials it.
        digits().setText("");
        dialer.findViewById(R.id.fl_center).performClick();
        assertEquals("13800138000", digits().getText().toString());
    }

    @Test
    public void endedCallsAreAtTheTopOfTheLogNewestFirst() {
        openDialer(0);
        for (String number : new String[]{"13800138000", "10010"}) {
            type(number);
            dialer.findViewById(R.id.fl_center).performClick();
            Activity call = next();
            // The idle lets the stub call connect before it is ended.
            idle(5000);
            call.findViewById(R.id.iv_call_reject).performClick();
            // Back on the dial tab the pad is cleared (onResume), so the log shows.
            digits().setText("");
            waitUntil(number + " logged", () -> texts(list(R.id.recycler_view).getChildAt(0)).contains(number));
        }
        List<String> log = texts(list(R.id.recycler_view));
        // The later call to 10010 heads the log, before the contact's call, each with its letter,
        // name or unknown label, and duration.
        assertEquals(Arrays.asList("Today", "1", "10010", str(R.string.unknown_contact), "2s"), log.subList(0, 5));
        assertEquals(Arrays.asList("张", "张三", "13800138000", "2s"), log.subList(6, 10));
    }

    @Test
    public void dialIsRefusedUntilThePhoneServiceIsOnline() {
        openDialer(0);
        // The call icon starts selected; updateNetAndSipState clears it, and 600 ms later it is
        // selected again.
        assertTrue(dialer.findViewById(R.id.iv_center).isSelected());
        SipHelper.get().updateNetAndSipState();
        idle(10);
        assertFalse(dialer.findViewById(R.id.iv_center).isSelected());
        type("10086");
        dialer.findViewById(R.id.fl_center).performClick();
        // While the icon is cleared, the call button only shows a toast and starts no activity.
        assertEquals(str(R.string.sip_register_fail_please_wait), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        idle(600);
        assertTrue(dialer.findViewById(R.id.iv_center).isSelected());
    }

    @Test
    public void loggedCallIsRedialledOpenedAndDeleted() {
        openDialer(0);
        // The row's dial button calls the logged number at once, with the prefix.
        row(list(R.id.recycler_view), "10086").findViewById(R.id.iv_dialer).performClick();
        assertEquals("9908010086", call().getStringExtra("extra_call_phone"));
        // Tapping the row body opens the contact's detail screen instead.
        row(list(R.id.recycler_view), "张三").findViewById(R.id.rl_item).performClick();
        assertEquals(Arrays.asList("张三", "张", "Info", "Calls", "Mobile", "13800138000"),
                texts(next().getWindow().getDecorView()).subList(0, 6));
        row(list(R.id.recycler_view), "10086").findViewById(R.id.ll_delete).performClick();
        waitUntil("deleted", () -> !texts(list(R.id.recycler_view)).contains("10086"));
        // After a reload the total counts only the contact's call.
        SipHelper.get().getCallLogSync();
        assertEquals(1, SipHelper.get().getTotalSize());
    }

    @Test
    public void theSipIconOpensThePhoneServiceState() throws Exception {
        openDialer(0);
        // The title's icon, not the one of the same id in the dial bar.
        ((View) dialer.findViewById(R.id.tv_title).getParent()).findViewById(R.id.iv_right).performClick();
        // The popup is a private field of MainActivity, so reflection is needed to see that it
        // shows.
        Field popup = MainActivity.class.getDeclaredField("sipStatePopup");
        popup.setAccessible(true);
        assertTrue(((PopupWindow) popup.get(main)).isShowing());
    }

    @Test
    public void dialpadOpensAndClosesWithTheTabBar() {
        openDialer(0);
        View pad = dialer.findViewById(R.id.ll_status);
        View tabs = main.findViewById(R.id.negative_bar);
        // The tab opens with the pad shown over the tab bar.
        assertTrue(pad.isShown());
        assertFalse(tabs.isShown());
        dialer.findViewById(R.id.ll_right).performClick();
        assertFalse(pad.isShown());
        assertTrue(tabs.isShown());
        dialer.findViewById(R.id.iv_action).performClick();
        assertTrue(pad.isShown());
        // The dial tab tapped again toggles it; the contacts button of the pad goes to that tab.
        main.findViewById(R.id.ll_first).performClick();
        assertFalse(pad.isShown());
        main.findViewById(R.id.ll_first).performClick();
        assertTrue(pad.isShown());
        // ll_left is the pad's contacts button; the idle lets the tab switch before ll_second is
        // checked.
        dialer.findViewById(R.id.ll_left).performClick();
        idle(100);
        assertTrue(main.findViewById(R.id.ll_second).isSelected());
    }
}
