/*
 * Tests the contacts tab of the main screen; each test starts from openContacts, which adds three
 * contacts and any extras before log-in and opens the tab. list() and searchBox() look their views
 * up afresh on each call through the tab's fragment. search() waits until the list's texts change
 * or two seconds pass, since a search whose result equals what was shown changes nothing. Rows are
 * found among the laid-out children of the RecyclerView only.
 */
package net.zaltatro.uuwifi.jobs.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.CallLog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import net.zaltatro.app.view.SearchView;
import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.ui.MainActivity;
import net.zaltatro.uuwifi.ui.fragment.ContactFragment;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** The phone book tab: the A-Z list with its letter index, search, detail, call and delete. */
public class PhoneContactsTest extends AppJobs {

    private MainActivity main;

    private void openContacts(int more) {
        addContact(7, "张三", "zhangsan", "13800138000");
        addContact(8, "Alice", "alice", "15550100");
        addContact(9, "Bob", "bob", "15550199");
        for (int i = 0; i < more; i++) {
            // The extras are named Carl a, Carl b and so on, all with the pinyin carl, and
            // numbered 1666000 followed by their index.
            addContact(100 + i, "Carl " + (char) ('a' + i), "carl", "1666000" + i);
        }
        logIn();
        main = openMain();
        main.findViewById(R.id.ll_second).performClick();
        idle(300);
    }

    private View contacts() {
        return tab(main, ContactFragment.class);
    }

    private RecyclerView list() {
        return contacts().findViewById(R.id.recycler_view);
    }

    private EditText searchBox() {
        return ((SearchView) contacts().findViewById(R.id.view_search)).getEtSearch();
    }

    private void search(String text) {
        List<String> before = texts(list());
        searchBox().setText(text);
        long end = System.currentTimeMillis() + 2000;
        // The two-second cap lets a search whose result equals the old list pass instead of
        // failing the wait.
        waitUntil("matches of " + text, () -> !texts(list()).equals(before) || System.currentTimeMillis() > end);
        idle(100);
    }

    private View row(String name) {
        for (int i = 0; i < list().getChildCount(); i++) {
            if (texts(list().getChildAt(i)).contains(name)) {
                return list().getChildAt(i);
            }
        }
        throw new AssertionError(name + " not in " + texts(list()));
    }

    @Test
    public void contactsAreListedAToZAndTheLetterIndexScrolls() {
        openContacts(20);
        // Each letter shows twice, as the section header and as the first row's avatar letter;
        // with 20 extras, 张三 under Z is not laid out at first.
        assertEquals(Arrays.asList("A", "A", "Alice", "B", "B", "Bob", "C", "C", "Carl a"), texts(list()).subList(0, 9));
        // The hint counts all 23 contacts: the 3 fixed ones plus 20 extras.
        assertEquals(str(R.string.base_search_tv_hint) + 23 + str(R.string.activity_contact_detail_title), searchBox().getHint());
        assertFalse(texts(list()).contains("张三"));
        View sideBar = contacts().findViewById(R.id.side_bar);
        long now = SystemClock.uptimeMillis();
        // A touch at the bottom of the side bar picks the last index entry and scrolls the list
        // down to 张三.
        sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, sideBar.getHeight() - 1, 0));
        idle(100);
        assertTrue(texts(list()).toString(), texts(list()).contains("张三"));
    }

    @Test
    public void contactsAreFoundByNamePinyinAndDigits() {
        openContacts(0);
        search("张");
        // Text 0 is the letter header above the match, so the row's texts start at index 1.
        assertEquals(Arrays.asList("张", "张三", "13800138000"), texts(list()).subList(1, 4));
        // zs matches the initials of the pinyin zhangsan.
        search("zs");
        assertEquals(Arrays.asList("张", "张三", "13800138000"), texts(list()).subList(1, 4));
        // 5550 occurs in both 15550100 and 15550199 but not in 13800138000.
        search("5550");
        assertTrue(texts(list()).containsAll(Arrays.asList("Alice", "Bob")));
        assertFalse(texts(list()).contains("张三"));
        search("xyz");
        assertEquals(Arrays.asList(str(R.string.contact_no_match)), texts(contacts().findViewById(R.id.tv_lst_empty)));
        search("");
        // Clearing the search restores the full list: three contacts with three texts each.
        assertEquals(9, texts(list()).size());
    }

    @Test
    public void detailShowsTheNumbersAndTheCallLogAndCalls() {
        addCall("13800138000", CallLog.Calls.INCOMING_TYPE, 65, 5);
        addCall("13800138000", CallLog.Calls.OUTGOING_TYPE, 0, 10);
        addCall("10086", CallLog.Calls.INCOMING_TYPE, 10, 15);
        openContacts(0);
        row("张三").findViewById(R.id.ll_item).performClick();
        Activity detail = next();
        idle(300);
        List<String> shown = texts(detail.getWindow().getDecorView());
        assertEquals(Arrays.asList("张三", "张", "Info", "Calls", "Mobile", "13800138000"), shown.subList(0, 6));
        // Texts 7 and 9 are the durations of the contact's two logged calls, 65 s shown as 1min5s;
        // the call with 10086 is left out, so there are ten texts in all.
        assertEquals(Arrays.asList("1min5s", "0s"), Arrays.asList(shown.get(7), shown.get(9)));
        assertEquals(10, shown.size());
        detail.findViewById(R.id.tv_calllog).performClick();
        detail.findViewById(R.id.iv_dialer).performClick();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals("9908013800138000", call.getStringExtra("extra_call_phone"));
        assertEquals("张三", call.getStringExtra("extra_call_display_name"));
    }

    @Test
    public void aContactIsCalledFromTheList() {
        openContacts(0);
        row("Alice").findViewById(R.id.iv_dialer).performClick();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals("call_out", call.getStringExtra("extra_call_type"));
        // The call is typed as outgoing and its number gets the 99080 prefix.
        assertEquals("9908015550100", call.getStringExtra("extra_call_phone"));
        assertEquals("Alice", call.getStringExtra("extra_call_display_name"));
    }

    @Test
    public void aDeletedContactLeavesTheListAndThePhoneBook() {
        openContacts(0);
        row("Bob").findViewById(R.id.ll_delete).performClick();
        waitUntil("Bob deleted", () -> !texts(list()).contains("Bob"));
        assertEquals(Arrays.asList("A", "A", "Alice", "Z", "张", "张三"), texts(list()));
        // The delete reaches the system contacts too, leaving two raw contacts.
        assertEquals(2, app.getContentResolver().query(android.provider.ContactsContract.RawContacts.CONTENT_URI, null, null, null, null).getCount());
    }

    @Test
    public void anEmptyPhoneBookSaysSo() {
        logIn();
        main = openMain();
        main.findViewById(R.id.ll_second).performClick();
        idle(300);
        // With no contacts at all, only the empty label shows.
        assertEquals(Arrays.asList(str(R.string.contact_query_empry)), texts(contacts().findViewById(R.id.tv_lst_empty)));
    }
}
