/*
 * Keeps an in-memory list of device contacts and answers lookups against the Android contacts
 * provider. The single instance, made by getInstance, registers a content observer, so any change
 * under the contacts URI runs refreshContacts. That reloads the list through loadContacts on a
 * pool thread, and getContacts hands back whichever list was last published. The other methods
 * query the provider directly on the calling thread. Each first checks the matching permission and
 * returns an empty list, null, -1 or false when it is missing. Phone numbers pass through
 * stripPhoneNumber before they are stored in a ContactBean.
 */
package net.zaltatro.app.lookup;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import net.zaltatro.app.AppEnums;
import net.zaltatro.app.bean.ContactBean;
import net.zaltatro.app.io.PinyinUtils;
import net.zaltatro.app.util.AppUtil;
import net.zaltatro.app.util.IntentUtils;
import net.zaltatro.app.util.Permissions;
import net.zaltatro.app.util.ThreadPoolUtil;

/**
 * 数据提供者
 */

public class CallLogStoreProvider implements ContactProvider {

    /**
     * Created lazily by getInstance. Building it registers the observer, so registration happens
     * once for as long as this field holds the instance.
     */
    private static CallLogStoreProvider instance = null;

    /**
     * When set, it is told through onItemAdded, with DataType.CONTACT and the start time, when a
     * permitted load begins. It gets onItemRemoved with the end time only when the load finishes
     * with a cursor; a null cursor return skips that second call.
     */
    private DataChangeListener listener;
    /**
     * Taken from the app context when the instance is built; each method fetches it again if it is
     * null before use.
     */
    private ContentResolver mContentResolver = AppUtil.getAppContext().getContentResolver();
    /**
     * List returned by both loadContacts and getContacts; each reload fills a new list and puts
     * it in place of this one only when done, so a returned list never changes.
     */
    private volatile List<ContactBean> contacts = new ArrayList<>();
    private int[] sortOrder = new int[]{2, 1, 3, 4, 5, 6, 7, 0, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20};

    private CallLogStoreProvider() {
        // Watches the contacts URI and its descendants. The handler is on the main looper, so
        // onChange runs on the main thread; the full reload it triggers runs on a pool thread.
        mContentResolver.registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true,
                new ContactObserver(new Handler(Looper.getMainLooper())));
    }

    /**
     * The class-level lock makes racing first calls from several threads build at most one
     * instance.
     */
    public static CallLogStoreProvider getInstance() {
        synchronized (CallLogStoreProvider.class) {
            if (instance == null) {
                instance = new CallLogStoreProvider();
            }
        }
        return instance;
    }

    /**
     * Returns at once and discards the loaded list. Callers read the result through getContacts,
     * or wait for the finish broadcast that loadContacts sends.
     */
    @Override
    public void refreshContacts() {
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                loadContacts();
            }
        });
    }

    /**
     * Synchronized, so overlapping refreshes, such as several observer events in a row, load one
     * after another instead of interleaving.
     */
    @Override
    public synchronized List<ContactBean> loadContacts() {
        // Without read permission, or with a null cursor, the new list stays empty and callers
        // get an empty list.
        List<ContactBean> contacts = new ArrayList<>();
        if (!Permissions.hasReadContacts()) {
            Log.e("Contact", "it has read contacts permission ?");
            this.contacts = contacts;
            return contacts;
        }
        // Start time, passed to the listener and used for the elapsed time in the final log line.
        long time1 = System.currentTimeMillis();
        if (null == mContentResolver) {
            mContentResolver = AppUtil.getAppContext().getContentResolver();
        }
        if (listener != null) {
            listener.onItemAdded(DataType.CONTACT, time1);
        }
        String[] PHONES_PROJECTION = new String[]{RawContacts.CONTACT_ID, RawContacts.DISPLAY_NAME_PRIMARY};
        // One row per raw contact, ordered by the provider's sort_key column. A contact joined
        // from several raw contacts gives one row, and so one bean, for each raw contact.
        Cursor cursor = mContentResolver.query(RawContacts.CONTENT_URI, PHONES_PROJECTION, null, null, "sort_key");
        if (null == cursor) {
            Log.e("Contact", "queryContacts cursor null");
            this.contacts = contacts;
            return contacts;
        }
        Log.d("Contact", "queryContacts cursor size -> " + cursor.getCount());
        while (cursor.moveToNext()) {
            int colId = cursor.getColumnIndex(RawContacts.CONTACT_ID);
            int colName = cursor.getColumnIndex(RawContacts.DISPLAY_NAME_PRIMARY);
            long contactId = cursor.getLong(colId);
            String name = cursor.getString(colName);
            // Rows without a display name are dropped, so this list can be shorter than the count
            // from getContactCount.
            if (TextUtils.isEmpty(name)) {
                continue;
            }
            // Index letter: the first character of the pinyin string that PinyinUtils makes from
            // the name.
            char pinyin = PinyinUtils.getInstance().toPinyinString(name).charAt(0);
            ContactBean contact = new ContactBean(contactId, name, pinyin);
            if (AppUtil.isDebug()) {
                Log.d("Contact", "queryContacts -> " + contact.toString());
            }
            contacts.add(contact);
        }
        cursor.close();
        // Published before the broadcast, so any receiver that calls getContacts sees the new
        // list.
        this.contacts = contacts;
        IntentUtils.sendBroadcast("BASE_ACTION_CONTACT_FINISH");
        long time2 = System.currentTimeMillis();
        if (listener != null) {
            listener.onItemRemoved(DataType.CONTACT, time2);
        }
        Log.i("Contact", "queryContacts size -> " + contacts.size() + ", time -> " + (time2 - time1));
        return contacts;
    }

    /**
     * Counts raw contact rows with no filter, so unnamed rows that loadContacts drops are
     * included. A result of -1 means there is no read permission or the cursor was null.
     */
    @Override
    public int getContactCount() {
        int size = -1;
        if (!Permissions.hasReadContacts()) {
            Log.e("Contact", "it has read contacts permission ?");
            return size;
        }
        if (null == mContentResolver) {
            mContentResolver = AppUtil.getAppContext().getContentResolver();
        }
        Cursor cursor = mContentResolver.query(RawContacts.CONTENT_URI, null, null, null, null);
        if (null == cursor) {
            Log.e("Contact", "getContactsSize cursor null");
            return size;
        }
        size = cursor.getCount();
        Log.d("Contact", "getContactsSize -> " + size);
        cursor.close();
        return size;
    }

    @Override
    public List<ContactBean> getContacts() {
        // Runs no query. It returns the list from the last loadContacts, which is empty until the
        // first load finishes.
        return contacts;
    }

    /**
     * Deletes every data row and then every raw contact row whose contact id matches. Returns
     * false without write permission; otherwise true unless either delete call returns -1.
     * Deleting zero rows, as for an unknown id, still gives true.
     */
    @Override
    public synchronized boolean deleteContact(long contactId) {
        boolean ret = true;
        long time1 = System.currentTimeMillis();
        if (!Permissions.hasWriteContacts()) {
            Log.e("Contact", "it has write contacts permission ?");
            ret = false;
        } else {
            if (null == mContentResolver) {
                mContentResolver = AppUtil.getAppContext().getContentResolver();
            }
            int ret1 = mContentResolver.delete(ContactsContract.Data.CONTENT_URI, ContactsContract.Data.CONTACT_ID + " = ?", new String[]{"" + contactId});
            int ret2 = mContentResolver.delete(RawContacts.CONTENT_URI, RawContacts.CONTACT_ID + " = ?", new String[]{"" + contactId});
            long time2 = System.currentTimeMillis();
            if (AppUtil.isDebug()) {
                Log.d("Contact", "deleteContact time take:" + (time2 - time1));
            }
            if (ret1 == -1) {
                ret = false;
            }
            if (ret2 == -1) {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Builds a full bean from the contact's phone rows. Each row adds its stripped number if that
     * is non-empty, while the name and photo id are overwritten on every row, so the last row's
     * values win. Returns null without read permission, with a null cursor, or when no row gave a
     * name or a non-empty number.
     */
    @Override
    public ContactBean getContact(long contactId) {
        if (!Permissions.hasReadContacts()) {
            Log.e("Contact", "it has read contacts permission ?");
            return null;
        }
        if (null == mContentResolver) {
            mContentResolver = AppUtil.getAppContext().getContentResolver();
        }
        String[] projection = {
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Photo.PHOTO_ID};
        String selection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ? ";
        String[] selectionArgs = new String[]{String.valueOf(contactId)};
        Cursor cursor = mContentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, selection, selectionArgs, null);
        String name = "";
        String number;
        List<String> numbers = new ArrayList<String>();
        long photoId = -1;
        if (null == cursor) {
            Log.e("Contact", contactId + "queryContactById cursor null");
            return null;
        }
        Log.d("Contact", contactId + " queryContactById query size -> " + cursor.getCount());
        while (cursor.moveToNext()) {
            name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            number = stripPhoneNumber(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
            photoId = cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO_ID));
            if (!TextUtils.isEmpty(number)) {
                numbers.add(number);
            }
            if (AppUtil.isDebug()) {
                Log.d("Contact", contactId + " queryContactById -> name:" + name + ", number:" + number);
            }
        }
        cursor.close();
        if (TextUtils.isEmpty(name) || numbers.size() == 0) {
            return null;
        }
        // Same index letter rule as in loadContacts.
        char pinyin = PinyinUtils.getInstance().toPinyinString(name).charAt(0);
        ContactBean contact = new ContactBean(contactId, name, numbers, photoId, pinyin, AppEnums.ContactSource.CONTACT_LOCAL);
        if (AppUtil.isDebug()) {
            Log.d("Contact", contactId + " queryContactById -> " + contact.toString());
        }
        return contact;
    }

    /**
     * Matches phone rows whose display name contains word through SQL LIKE, sorted by display
     * name. Every matching phone row becomes its own bean with one number, so a contact with two
     * numbers appears twice. An empty word or a missing permission gives an empty list.
     */
    @Override
    public List<ContactBean> searchContacts(String word) {
        long time1 = System.currentTimeMillis();
        List<ContactBean> contacts = new ArrayList<ContactBean>();
        if (!Permissions.hasReadContacts()) {
            Log.e("Contact", "it has read contacts permission ?");
            return contacts;
        }
        if (null == mContentResolver) {
            mContentResolver = AppUtil.getAppContext().getContentResolver();
        }
        if (TextUtils.isEmpty(word)) {
            return contacts;
        }
        final String[] PHONES_PROJECTION = new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};
        String selection = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " like ? ";
        // The word is wrapped as %word%, and any % or _ inside word also acts as a LIKE wildcard.
        String[] selectionArgs = new String[]{"%" + word + "%"};
        String sortOrder = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME;
        Cursor cursor = mContentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONES_PROJECTION, selection, selectionArgs, sortOrder);
        if (null == cursor) {
            Log.e("Contact", "queryContactByChinese cursor null");
            return contacts;
        }
        Log.d("Contact", word + " queryContactByChinese query size -> " + cursor.getCount());
        while (cursor.moveToNext()) {
            long contactId = cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
            String number = stripPhoneNumber(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
            // Rows whose number strips to empty are skipped before the name is even read.
            if (TextUtils.isEmpty(number)) {
                continue;
            }
            String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            if (TextUtils.isEmpty(name)) {
                continue;
            }
            List<String> numbers = new ArrayList<String>();
            numbers.add(number);
            ContactBean contact = new ContactBean(contactId, name, numbers);
            contacts.add(contact);
            if (AppUtil.isDebug()) {
                Log.d("Contact", word + " queryContactByChinese -> " + contact.toString());
            }
        }
        cursor.close();
        long time2 = System.currentTimeMillis();
        Log.d("Contact", word + " queryContactByChinese -> time:" + (time2 - time1));
        return contacts;
    }

    /**
     * Like searchContacts, but a row matches when either its number or its display name contains
     * word. The number is matched as stored, before stripping. So with a stored number "12-34",
     * the word "1234" does not match, while "12-3" does.
     */
    @Override
    public List<ContactBean> searchContactsByNumberOrName(String word) {
        long time1 = System.currentTimeMillis();
        List<ContactBean> contacts = new ArrayList<ContactBean>();
        if (!Permissions.hasReadContacts()) {
            Log.e("Contact", "it has read contacts permission ?");
            return contacts;
        }
        if (null == mContentResolver) {
            mContentResolver = AppUtil.getAppContext().getContentResolver();
        }
        if (TextUtils.isEmpty(word)) {
            return contacts;
        }
        final String[] PHONES_PROJECTION = new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER};
        String selection = ContactsContract.CommonDataKinds.Phone.NUMBER + " like ? or " + ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " like ? ";
        String[] selectionArgs = new String[]{"%" + word + "%", "%" + word + "%"};
        String sortOrder = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME;
        Cursor cursor = mContentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONES_PROJECTION, selection, selectionArgs, sortOrder);
        if (null == cursor) {
            Log.e("Contact", "queryContactByDigit cursor null");
            return contacts;
        }
        Log.d("Contact", word + " queryContactByDigit query size -> " + cursor.getCount());
        while (cursor.moveToNext()) {
            long contactId = cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
            String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            if (TextUtils.isEmpty(name)) {
                continue;
            }
            String number = stripPhoneNumber(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
            if (TextUtils.isEmpty(number)) {
                continue;
            }
            List<String> numbers = new ArrayList<String>();
            numbers.add(number);
            ContactBean contact = new ContactBean(contactId, name, numbers);
            contacts.add(contact);
            if (AppUtil.isDebug()) {
                Log.d("Contact", word + " queryContactByDigit -> " + contact.toString());
            }
        }
        cursor.close();
        long time2 = System.currentTimeMillis();
        Log.d("Contact", word + " queryContactByDigit -> time:" + (time2 - time1));
        return contacts;
    }

    /**
     * Reads every phone row and filters in Java, so the work grows with the whole phone table
     * rather than with the number of matches. A row matches when its uppercased name, its pinyin
     * string or its compact pinyin contains the uppercased word. For example, "zh" becomes "ZH"
     * and matches the name "Zhang" through "ZHANG". The pinyin strings are not uppercased, so they
     * match only where their own case agrees with the uppercased word.
     */
    @Override
    public List<ContactBean> searchContactsByNameOrPinyin(String word) {
        long time1 = System.currentTimeMillis();
        List<ContactBean> contacts = new ArrayList<ContactBean>();
        if (!Permissions.hasReadContacts()) {
            Log.e("Contact", "it has read contacts permission ?");
            return contacts;
        }
        if (null == mContentResolver) {
            mContentResolver = AppUtil.getAppContext().getContentResolver();
        }
        if (TextUtils.isEmpty(word)) {
            return contacts;
        }
        final String[] PHONES_PROJECTION = new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER};
        // No selection is sent, because the filtering happens per row below.
        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME;
        Cursor cursor = mContentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONES_PROJECTION, selection, selectionArgs, sortOrder);
        if (null == cursor) {
            Log.e("Contact", "queryContactByCharacter cursor null");
            return contacts;
        }
        Log.d("Contact", word + " queryContactByCharacter query size -> " + cursor.getCount());
        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            if (TextUtils.isEmpty(name)) {
                continue;
            }
            String pinyin2 = PinyinUtils.getInstance().toCompactPinyin(name);
            String pinyin3 = PinyinUtils.getInstance().toPinyinString(name);
            String name2 = name.toUpperCase();
            String word2 = word.toUpperCase();
            if (AppUtil.isDebug()) {
                Log.d("Contact", word + " queryContactByCharacter -> " + name2 + ", " + word2 + ", " + pinyin3 + ", " + pinyin2);
            }
            if (!name2.contains(word2) && (TextUtils.isEmpty(pinyin3) || !pinyin3.contains(word2)) && (TextUtils.isEmpty(pinyin2) || !pinyin2.contains(word2))) {
                continue;
            }
            // The contact id and number are read only after the name test passes.
            long contactId = cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
            String number = stripPhoneNumber(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
            if (TextUtils.isEmpty(number)) {
                continue;
            }
            List<String> numbers = new ArrayList<String>();
            numbers.add(number);
            ContactBean contact = new ContactBean(contactId, name, numbers);
            if (AppUtil.isDebug()) {
                Log.d("Contact", word + " queryContactByCharacter -> " + contact.toString());
            }
            contacts.add(contact);
        }
        cursor.close();
        long time2 = System.currentTimeMillis();
        Log.d("Contact", word + " queryContactByCharacter -> time:" + (time2 - time1));
        return contacts;
    }

    /**
     * Uses the same full scan as searchContactsByNameOrPinyin. Here word must match the whole
     * uppercased name, the whole pinyin string or the whole compact pinyin, because String.matches
     * anchors both ends. Word itself is not uppercased. For example, "ZH.*" matches the name
     * "Zhang" through "ZHANG", while "ZH" alone does not. An invalid pattern throws
     * PatternSyntaxException at the first named row.
     */
    @Override
    public List<ContactBean> searchContactsByDigit(String word) {
        long time1 = System.currentTimeMillis();
        List<ContactBean> contacts = new ArrayList<ContactBean>();
        if (!Permissions.hasReadContacts()) {
            Log.e("Contact", "it has read contacts permission ?");
            return contacts;
        }
        if (null == mContentResolver) {
            mContentResolver = AppUtil.getAppContext().getContentResolver();
        }
        if (TextUtils.isEmpty(word)) {
            return contacts;
        }
        final String[] PHONES_PROJECTION = new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER};
        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME;
        Cursor cursor = mContentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONES_PROJECTION, selection, selectionArgs, sortOrder);
        if (null == cursor) {
            Log.e("Contact", "queryContactByRegex cursor null");
            return contacts;
        }
        Log.d("Contact", word + " queryContactByRegex query size -> " + cursor.getCount());
        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            if (TextUtils.isEmpty(name)) {
                continue;
            }
            String pinyin2 = PinyinUtils.getInstance().toCompactPinyin(name);
            String pinyin3 = PinyinUtils.getInstance().toPinyinString(name);
            String name2 = name.toUpperCase();
            if (AppUtil.isDebug()) {
                Log.d("Contact", word + " queryContactByCharacter -> " + name2 + ", " + word + ", " + pinyin3 + ", " + pinyin2);
            }
            // word is treated as a regular expression
            if (!name2.matches(word) && (TextUtils.isEmpty(pinyin3) || !pinyin3.matches(word)) && (TextUtils.isEmpty(pinyin2) || !pinyin2.matches(word))) {
                continue;
            }
            long contactId = cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
            String number = stripPhoneNumber(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
            if (TextUtils.isEmpty(number)) {
                continue;
            }
            List<String> numbers = new ArrayList<String>();
            numbers.add(number);
            ContactBean contact = new ContactBean(contactId, name, numbers);
            if (AppUtil.isDebug()) {
                Log.d("Contact", word + " queryContactByCharacter -> " + contact.toString());
            }
            contacts.add(contact);
        }
        cursor.close();
        long time2 = System.currentTimeMillis();
        Log.d("Contact", word + " queryContactByCharacter -> time:" + (time2 - time1));
        return contacts;
    }

    /**
     * Turns null or empty into "" and removes every space and hyphen, so "12-34 56" becomes
     * "123456". Other characters, such as parentheses or a leading +, stay as they are.
     */
    private String stripPhoneNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            number = "";
        } else {
            // When there is no space or hyphen, the number is returned unchanged without building
            // new strings.
            if (number.contains(" ") || number.contains("-")) {
                number = number.replace(" ", "").replace("-", "");
            }
        }
        return number;
    }

    /**
     * Registered by the constructor with a main-looper handler. Every notification starts a full
     * reload, whatever value selfChange has.
     */
    private class ContactObserver extends ContentObserver {

        public ContactObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            Log.d("Contact", "ContactObserver onChange -> " + selfChange + ", Uri -> " + uri.toString());
            // The reload is queued on the pool, so the provider query does not run on the main
            // thread.
            refreshContacts();
        }
    }

}
