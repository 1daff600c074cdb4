package net.zaltatro.app.lookup;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Robolectric has no contacts or call-log provider, and its SQLite needs a native library that
 * Arm Linux lacks: this keeps the rows inserted through the resolver per URI and answers the
 * look-ups' queries ("col = ?" and "col like ?" terms joined by "or", a one-column order; a null
 * projection gives every column). A delete removes the matching rows of the URI's table and of
 * the tables under it and of the others keyed the same (as deleting a contact's data removes its
 * raw contact); inserts and deletes notify the provider's root URI, as the contacts provider does.
 */
public class Rows extends ContentProvider {
    private final Map<String, List<ContentValues>> tables = new HashMap<>();

    /**
     * A phone-book entry as the contacts provider keeps it: the raw contact and its number.
     */
    public static void addContact(ContentResolver resolver, long id, String name, String sortKey, String number) {
        ContentValues raw = new ContentValues();
        raw.put(ContactsContract.RawContacts.CONTACT_ID, id);
        raw.put(ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY, name);
        raw.put(ContactsContract.RawContacts.SORT_KEY_PRIMARY, sortKey);
        resolver.insert(ContactsContract.RawContacts.CONTENT_URI, raw);
        ContentValues phone = new ContentValues();
        phone.put(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, id);
        phone.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, name);
        phone.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        resolver.insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phone);
    }

    /** A call in the phone's call log, with the name the log cached for it when name isn't null. */
    public static void addCall(ContentResolver resolver, String name, String number, int type, long duration, long date) {
        ContentValues call = new ContentValues();
        if (name != null) {
            call.put(CallLog.Calls.CACHED_NAME, name);
        }
        call.put(CallLog.Calls.NUMBER, number);
        call.put(CallLog.Calls.TYPE, type);
        call.put(CallLog.Calls.DATE, date);
        call.put(CallLog.Calls.DURATION, duration);
        resolver.insert(CallLog.Calls.CONTENT_URI, call);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    private synchronized List<ContentValues> table(Uri uri) {
        return tables.computeIfAbsent(uri.getPath(), path -> new ArrayList<>());
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        List<ContentValues> table = table(uri);
        synchronized (this) {
            table.add(values);
        }
        notifyRoot(uri);
        return ContentUris.withAppendedId(uri, table.size());
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        List<ContentValues> rows = new ArrayList<>();
        for (ContentValues row : table(uri)) {
            if (matches(row, selection, args)) {
                rows.add(row);
            }
        }
        if (order != null) {
            rows.sort(Comparator.comparing(row -> String.valueOf(row.get(order))));
        }
        if (projection == null) {
            Set<String> columns = new LinkedHashSet<>();
            for (ContentValues row : rows) {
                columns.addAll(row.keySet());
            }
            projection = columns.toArray(new String[0]);
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues row : rows) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < values.length; i++) {
                values[i] = row.get(projection[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    private static boolean matches(ContentValues row, String selection, String[] args) {
        if (selection == null) {
            return true;
        }
        String[] terms = selection.trim().split(" or ");
        for (int i = 0; i < terms.length; i++) {
            String[] term = terms[i].trim().split("\\s+");
            String value = row.getAsString(term[0]);
            String arg = args[i];
            if (value != null && ("=".equals(term[1]) ? value.equals(arg)
                    : value.toLowerCase().contains(arg.replace("%", "").toLowerCase()))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int count = 0;
        synchronized (this) {
            String key = selection == null ? null : selection.trim().split("\\s+")[0];
            for (Map.Entry<String, List<ContentValues>> table : tables.entrySet()) {
                boolean under = table.getKey().startsWith(uri.getPath());
                if (under || (key != null && table.getValue().stream().anyMatch(row -> row.containsKey(key)))) {
                    int before = table.getValue().size();
                    table.getValue().removeIf(row -> matches(row, selection, args));
                    count += under ? before - table.getValue().size() : 0;
                }
            }
        }
        notifyRoot(uri);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    /**
     * Android passes a change of the root URI on to the observers of every URI under it; Robolectric
     * only to those of the URI and above, so the contacts/ observers are told as well.
     */
    private void notifyRoot(Uri uri) {
        Uri root = new Uri.Builder().scheme(uri.getScheme()).authority(uri.getAuthority()).build();
        getContext().getContentResolver().notifyChange(root, null);
        getContext().getContentResolver().notifyChange(Uri.withAppendedPath(root, "contacts"), null);
    }
}
