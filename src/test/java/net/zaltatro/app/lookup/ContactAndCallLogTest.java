/*
 * Drives the contact and call-log look-ups from AppServices against the in-memory Rows provider.
 * setUp registers Rows for both the contacts and the call-log authorities and grants both read
 * permissions. The addContact and addCall helpers insert rows through the application's resolver.
 * Each test then checks loading, ordering, the several search entry points, and which rows are
 * left out.
 */
package net.zaltatro.app.lookup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.provider.CallLog;
import android.provider.ContactsContract;

import net.zaltatro.app.AppServices;
import net.zaltatro.app.bean.CallLog2;
import net.zaltatro.app.bean.ContactBean;
import net.zaltatro.app.util.StringUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactAndCallLogTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The second test shows why these grants matter: once READ_CONTACTS is denied, loading
        // gives nothing.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG);
        Robolectric.setupContentProvider(Rows.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(Rows.class, CallLog.AUTHORITY);
    }

    @Test
    public void contactsAreLoadedAndFoundByNamePinyinKeypadAndNumber() {
        addContact(7, "张三", "zhangsan", "138-0013 8000");
        addContact(8, "Alice", "alice", "+1 555 0100");
        ContactProvider contacts = AppServices.getContactProvider();

        List<ContactBean> all = contacts.loadContacts();
        // Alice loads first and 张三 second with the initial Z, in line with their sort keys alice
        // and zhangsan.
        assertEquals(2, all.size());
        assertEquals("Alice", all.get(0).getName());
        assertEquals('Z', all.get(1).getInitial());
        // As the contact list calls them: Chinese text, letters (name, pinyin initials or full pinyin), digits.
        assertEquals("13800138000", only(contacts.searchContacts("张")).getPhones().get(0));
        assertEquals("张三", only(contacts.searchContactsByNameOrPinyin("zs")).getName());
        assertEquals("张三", only(contacts.searchContactsByNameOrPinyin("zhangsan")).getName());
        assertEquals("Alice", only(contacts.searchContactsByNumberOrName("555")).getName());
        // The dialer: keys 9 and 7 ([WXYZ][PQRS]) match the initials ZS.
        assertEquals("张三", only(contacts.searchContactsByDigit(StringUtil.getKeypadPattern("97"))).getName());
        // getContact finds the contact by the id passed to addContact and gives the same cleaned
        // number.
        ContactBean zhang = contacts.getContact(7);
        assertEquals("张三", zhang.getName());
        assertEquals(Collections.singletonList("13800138000"), zhang.getPhones());
    }

    @Test
    public void contactsWithoutNameOrUsableNumberOrPermissionAreLeftOut() {
        // Contact 9 has no name, and contact 10's number is only a space, a dash and a space;
        // loadContacts still lists 李四, yet getContact(10) and a search for 李 find nothing.
        addContact(9, null, null, "10086");
        addContact(10, "李四", "lisi", " - ");
        ContactProvider contacts = AppServices.getContactProvider();
        assertEquals("李四", only(contacts.loadContacts()).getName());
        assertNull(contacts.getContact(10));
        assertTrue(contacts.searchContacts("李").isEmpty());
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS);
        assertTrue(contacts.loadContacts().isEmpty());
    }

    @Test
    public void callLogsAreLoadedAndSearchedByNameOrNumberOncePerCaller() {
        // Two calls with 张三 (incoming, 65 s, then outgoing, 0 s), and a missed call from 10086
        // with no cached name.
        addCall("张三", "13800138000", CallLog.Calls.INCOMING_TYPE, 65);
        addCall("张三", "13800138000", CallLog.Calls.OUTGOING_TYPE, 0);
        addCall(null, "10086", CallLog.Calls.MISSED_TYPE, 0);
        CallLogProvider logs = AppServices.getCallLogProvider();

        List<CallLog2> all = logs.loadCallLogs();
        // loadCallLogs keeps every call, three rows in all, and the incoming 65 s call comes
        // first.
        assertEquals(3, all.size());
        assertEquals("张三", all.get(0).getName());
        assertEquals(CallLog.Calls.INCOMING_TYPE, all.get(0).getType());
        assertEquals(65, all.get(0).getDuration());
        // Both calls with 张三 give one entry.
        assertEquals("13800138000", only(logs.searchCallLogs("张")).getNumber());
    }

    /**
     * Fails unless the list holds exactly one element, printing the list in the message, and
     * returns that element.
     */
    private static <T> T only(List<T> list) {
        assertEquals(list.toString(), 1, list.size());
        return list.get(0);
    }

    private void addContact(long id, String name, String sortKey, String number) {
        Rows.addContact(app.getContentResolver(), id, name, sortKey, number);
    }

    private void addCall(String name, String number, int type, long duration) {
        Rows.addCall(app.getContentResolver(), name, number, type, duration, System.currentTimeMillis());
    }
}
