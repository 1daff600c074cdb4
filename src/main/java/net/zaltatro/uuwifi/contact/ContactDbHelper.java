/*
 * Opens the SQLite file contact.db at version 1 and creates two tables: t_contact, whose contact
 * rows are keyed by an autoincrement rid and tagged with an account, and t_cver, which maps each
 * account to one cver value. onUpgrade is empty, so a version bump alone changes no tables.
 */
package net.zaltatro.uuwifi.contact;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ContactDbHelper extends SQLiteOpenHelper {

    public ContactDbHelper(Context context) {
        super(context, "contact.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE t_contact(rid INTEGER PRIMARY KEY AUTOINCREMENT,id INTEGER, name TEXT, namepy TEXT, company TEXT, dept TEXT, post TEXT, sex TEXT, mobile TEXT, telphone TEXT, phonenum TEXT, remark TEXT, seq TEXT, deptseq TEXT, account TEXT);");
        db.execSQL("CREATE TABLE t_cver(account TEXT PRIMARY KEY NOT NULL, cver TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
