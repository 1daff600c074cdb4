/*
 * Stand-in for the phone's call-log provider (CallLog.Calls, authority "call_log"), which
 * Robolectric doesn't have: an in-memory SQLite table with the CallLog.Calls columns the app reads
 * and the SIP stand-in writes, newest first by default, notifying CallLog.Calls.CONTENT_URI on
 * every change. A test or the start command registers it:
 * Robolectric.setupContentProvider(DeviceCallLog.class, CallLog.AUTHORITY).
 */
package net.zaltatro.stub.sip;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;

public class DeviceCallLog extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE calls (" + CallLog.Calls._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + CallLog.Calls.NUMBER + " TEXT, " + CallLog.Calls.CACHED_NAME + " TEXT, "
                + CallLog.Calls.CACHED_FORMATTED_NUMBER + " TEXT, " + CallLog.Calls.TYPE + " INTEGER, "
                + CallLog.Calls.DATE + " INTEGER, " + CallLog.Calls.DURATION + " INTEGER, "
                + CallLog.Calls.CACHED_PHOTO_ID + " INTEGER, " + CallLog.Calls.CACHED_PHOTO_URI + " TEXT, "
                + CallLog.Calls.GEOCODED_LOCATION + " TEXT, " + CallLog.Calls.NEW + " INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The uri argument is ignored here and in update and delete, so a single-call URI
        // (CONTENT_URI with an id appended) reaches every row the selection matches, unlike the
        // platform provider, which limits it to that _ID.
        Cursor cursor = db.query("calls", projection, selection, selectionArgs, null, null,
                sortOrder == null ? CallLog.Calls.DEFAULT_SORT_ORDER : sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), CallLog.Calls.CONTENT_URI);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert("calls", null, values);
        getContext().getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
        return ContentUris.withAppendedId(CallLog.Calls.CONTENT_URI, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = db.delete("calls", selection, selectionArgs);
        getContext().getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = db.update("calls", values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Every URI gets the directory type here, while the platform provider answers
        // CONTENT_ITEM_TYPE for a single-call URI.
        return CallLog.Calls.CONTENT_TYPE;
    }
}
