/*
 * Stores and queries corporate contacts in a local SQLite database, tagging each row with the
 * phone number of the signed-in account so that several accounts can share the t_contact and
 * t_cver tables. Every method except getContactCount limits its work to accountPhone. That value
 * is read from the "phonenum" preference in the constructor and read again lazily while it is
 * still empty. Writes build ContentValues from a CorporateContactBean and add the compact pinyin
 * of the name; reads turn cursor rows back into beans, and getAllContacts, getContactsByDept and
 * getDeptList sort them with ContactComparator. Failures are printed and swallowed, so callers get
 * an empty list, zero, false or an empty string instead of an exception.
 */
package net.zaltatro.uuwifi.contact;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

import net.zaltatro.app.io.PinyinUtils;
import net.zaltatro.app.log.LogWriter;
import net.zaltatro.app.util.AppUtil;
import net.zaltatro.app.util.Preferences;
import net.zaltatro.uuwifi.bean.CorporateContactBean;
import net.zaltatro.uuwifi.util.FormatUtils;

/**
 * Only insertContact, updateContact, remove and getContactCountForAccount are synchronized, and
 * they lock this instance only, so separate instances of the class never block one another; the
 * readers, setCver and clearContacts take no lock at all.
 */
public class CorporateContactDao {

	/**
	 * Source of the readable and writable databases; each method fetches a database from it per
	 * call instead of keeping one open across calls.
	 */
	private ContactDbHelper dbHelper;
	/**
	 * Phone number that scopes every account-bound query. Within this class it is written only
	 * while it is empty, so once it holds a number a later change to the preference is not picked
	 * up by this instance.
	 */
	private String accountPhone = null;

	/**
	 * Reads the account here, but it may still be "" if no phone number is stored yet; every
	 * method retries the read before it uses the value.
	 */
	public CorporateContactDao() {
		dbHelper = new ContactDbHelper(AppUtil.getAppContext());
		accountPhone = Preferences.getString("phonenum", "");
	}

	/**
	 * Adds one row per call and never checks for an existing id, so calling it twice for the same
	 * contact stores whatever the table's constraints allow; use hasContact or updateContact to
	 * avoid that.
	 */
	public synchronized void insertContact(CorporateContactBean contactBean) {
		if (contactBean == null) {
			LogWriter.getInstance().errorWithTag("DB", "insert contact empty");
			return;
		}
		// Lazy re-read of the account; without it a DAO built before login would tag rows with an
		// empty account that no account-bound query could find again.
		if (TextUtils.isEmpty(accountPhone)) {
			accountPhone = Preferences.getString("phonenum", "");
		}

		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("id", contactBean.getId());
			// Unlike updateContact, this tests only for null, so an empty name is still stored,
			// along with the pinyin produced for it.
			if (contactBean.getName() != null) {
				values.put("name", contactBean.getName());
				values.put("namepy", PinyinUtils.getInstance()
						.toCompactPinyin(contactBean.getName()));
			}
			// Empty or null optional fields are left out of the values, so those columns take
			// their table default rather than an empty string.
			if (!FormatUtils.isEmptyOrNull(contactBean.getCompany()))
				values.put("company", contactBean.getCompany());
			if (!FormatUtils.isEmptyOrNull(contactBean.getDept()))
				values.put("dept", contactBean.getDept());
			if (!FormatUtils.isEmptyOrNull(contactBean.getPost()))
				values.put("post", contactBean.getPost());
			if (!FormatUtils.isEmptyOrNull(contactBean.getSex()))
				values.put("sex", contactBean.getSex());
			if (!FormatUtils.isEmptyOrNull(contactBean.getMobile()))
				values.put("mobile", contactBean.getMobile());
			if (!FormatUtils.isEmptyOrNull(contactBean.getTelephone()))
				values.put("telphone", contactBean.getTelephone());
			if (!FormatUtils.isEmptyOrNull(contactBean.getPhonenum()))
				values.put("phonenum", contactBean.getPhonenum());
			if (!FormatUtils.isEmptyOrNull(contactBean.getRemark()))
				values.put("remark", contactBean.getRemark());
			// The account column is set only on insert; updateContact never writes it, so a row
			// keeps the account it was created under.
			values.put("account", accountPhone);
			values.put("seq", contactBean.getSeq());
			values.put("deptseq", contactBean.getDeptseq());

			// insert() returns the new row id, or -1 when SQLite reports an error, and that value
			// is only logged here, not returned to the caller.
			long row = db.insert("t_contact", null, values);
			LogWriter.getInstance().debugWithTag("DB", "insert id -> " + row);
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Changes only the columns whose bean values are non-empty, so a field cannot be cleared
	 * through this method, while seq and deptseq are always overwritten. If no row has this id
	 * under the current account, nothing is written and no row is inserted.
	 */
	public synchronized void updateContact(CorporateContactBean contactBean) {
		if (contactBean == null) {
			LogWriter.getInstance().errorWithTag("DB", "update contact empty");
			return;
		}
		if (TextUtils.isEmpty(accountPhone)) {
			accountPhone = Preferences.getString("phonenum", "");
		}

		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("id", contactBean.getId());
			// An empty name leaves both name and namepy untouched, which keeps the stored pinyin
			// in step with the stored name.
			if (!FormatUtils.isEmptyOrNull(contactBean.getName())) {
				values.put("name", contactBean.getName());
				values.put("namepy", PinyinUtils.getInstance()
						.toCompactPinyin(contactBean.getName()));
			}
			if (!FormatUtils.isEmptyOrNull(contactBean.getCompany()))
				values.put("company", contactBean.getCompany());
			if (!FormatUtils.isEmptyOrNull(contactBean.getDept()))
				values.put("dept", contactBean.getDept());
			if (!FormatUtils.isEmptyOrNull(contactBean.getPost()))
				values.put("post", contactBean.getPost());
			if (!FormatUtils.isEmptyOrNull(contactBean.getSex()))
				values.put("sex", contactBean.getSex());
			if (!FormatUtils.isEmptyOrNull(contactBean.getMobile()))
				values.put("mobile", contactBean.getMobile());
			if (!FormatUtils.isEmptyOrNull(contactBean.getTelephone()))
				values.put("telphone", contactBean.getTelephone());
			if (!FormatUtils.isEmptyOrNull(contactBean.getPhonenum()))
				values.put("phonenum", contactBean.getPhonenum());
			if (!FormatUtils.isEmptyOrNull(contactBean.getRemark()))
				values.put("remark", contactBean.getRemark());
			values.put("seq", contactBean.getSeq());
			values.put("deptseq", contactBean.getDeptseq());

			// The row is matched on both the id and the current account.
			db.update("t_contact", values, "id=? and account=?",
					new String[] { "" + contactBean.getId(), accountPhone });
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * remove contact.
	 */
	public synchronized void remove(int id) {
		// Deleting with the account in the where clause means an id that belongs to another
		// account is left alone, and the logged count is then 0.
		if (TextUtils.isEmpty(accountPhone)) {
			accountPhone = Preferences.getString("phonenum", "");
		}
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			int row = db.delete("t_contact", "id=? and account=?", new String[] { "" + id, accountPhone });
			LogWriter.getInstance().debugWithTag("DB", "remove id -> " + row);
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * contact's count.
	 */
	public int getContactCount() {
		// Counts every row in t_contact across all accounts, not just the current one;
		// getContactCountForAccount gives the per-account figure.
		int count = 0;
		try {
			String sqlString = "select count(1) from t_contact";
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cursor = db.rawQuery(sqlString, null);
			// A count query always yields exactly one row, so the cursor is read without checking
			// moveToNext's result.
			cursor.moveToNext();
			count = cursor.getInt(0);
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * find contact for id.
	 */
	public boolean hasContact(int id) {
		// Re-reads the account so the lookup does not run against an empty account value.
		if (TextUtils.isEmpty(accountPhone)) {
			accountPhone = Preferences.getString("phonenum", "");
		}
		boolean has = false;
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cursor = db.rawQuery("select 1 from t_contact where id=? and account=?",
					new String[] { "" + id, accountPhone });
			// Any returned row sets the flag; the loop does not stop early, but the result is the
			// same as checking for a first row.
			while (cursor.moveToNext()) {
				has = true;
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return has;
	}

	/**
	 * get contacts by dept.
	 */
	public List<CorporateContactBean> getContactsByDept(String dept) {
		// Start time for the elapsed-milliseconds figure logged before returning.
		long startTimeMillis = System.currentTimeMillis();
		if (TextUtils.isEmpty(accountPhone)) {
			accountPhone = Preferences.getString("phonenum", "");
		}
		List<CorporateContactBean> contactBeans = new ArrayList<CorporateContactBean>();
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			// A null dept puts a null into the selection arguments, which Android rejects with an
			// exception; the catch then returns an empty list.
			Cursor cursor = db.query("t_contact", null, "dept=? and account=?", new String[] { dept, accountPhone },
					null, null, null);
			while (cursor.moveToNext()) {
				int id = cursor.getInt(cursor.getColumnIndex("id"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String namepy = cursor.getString(cursor.getColumnIndex("namepy"));
				String company = cursor.getString(cursor.getColumnIndex("company"));
				String dept1 = cursor.getString(cursor.getColumnIndex("dept"));
				String post = cursor.getString(cursor.getColumnIndex("post"));
				String sex = cursor.getString(cursor.getColumnIndex("sex"));
				String mobile = cursor.getString(cursor.getColumnIndex("mobile"));
				String telphone = cursor.getString(cursor.getColumnIndex("telphone"));
				String phonenum = cursor.getString(cursor.getColumnIndex("phonenum"));
				String remark = cursor.getString(cursor.getColumnIndex("remark"));
				int seq = cursor.getInt(cursor.getColumnIndex("seq"));
				int deptseq = cursor.getInt(cursor.getColumnIndex("deptseq"));
				String account = cursor.getString(cursor.getColumnIndex("account"));

				// The constructor receives deptseq before seq, the reverse of the order they are
				// read above; keep this argument order when editing.
				CorporateContactBean contactBean = new CorporateContactBean(id, name, namepy, company, dept1, post,
						sex, mobile, telphone, phonenum, remark, deptseq, seq, account);
				contactBeans.add(contactBean);
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Sorting happens after the cursor is drained, so the caller sees ContactComparator order
		// rather than the table's row order.
		Collections.sort(contactBeans, new ContactComparator());
		if (AppUtil.isDebug()) {
			LogWriter.getInstance().debugWithTag("DB", dept + " dept contact -> " + contactBeans);
		}
		long endTimeMillis = System.currentTimeMillis();
		LogWriter.getInstance().debugWithTag(
				"DB",
				dept + " dept contact size -> " + contactBeans.size() + ", time: "
						+ (endTimeMillis - startTimeMillis));
		return contactBeans;
	}

	/**
	 * get dept names.
	 */
	public List<CorporateContactBean> getDeptList() {
		// Start time for the duration written to the log at the end.
		long startTimeMillis = System.currentTimeMillis();
		if (TextUtils.isEmpty(accountPhone)) {
			accountPhone = Preferences.getString("phonenum", "");
		}
		List<CorporateContactBean> contactBeans = new ArrayList<CorporateContactBean>();
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			// Grouping by dept yields one row per distinct department, with rows whose dept is
			// NULL grouped together. deptseq is not aggregated, so for each group SQLite takes it
			// from one of that group's rows; if rows of a department disagree on deptseq, which
			// value appears is not fixed.
			Cursor cursor = db.query("t_contact", new String[] { "dept", "deptseq" }, "account=?",
					new String[] { accountPhone }, "dept", null, null);
			while (cursor.moveToNext()) {
				String dept1 = cursor.getString(cursor.getColumnIndex("dept"));
				int deptseq = cursor.getInt(cursor.getColumnIndex("deptseq"));
				// Each bean here carries only a department and its seq, so the list holds
				// departments, not people.
				CorporateContactBean contactBean = new CorporateContactBean(dept1, deptseq);
				contactBeans.add(contactBean);
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Beans with equal deptseq and seq fall through to the name test in ContactComparator;
		// when either name is empty the department pinyin decides the order.
		Collections.sort(contactBeans, new ContactComparator());
		if (AppUtil.isDebug()) {
			LogWriter.getInstance().debugWithTag("DB", "dept name -> " + contactBeans);
		}
		long endTimeMillis = System.currentTimeMillis();
		LogWriter.getInstance().debug(
				"get dept size -> " + contactBeans.size() + ", time: " + (endTimeMillis - startTimeMillis));
		return contactBeans;
	}

	/**
	 * list contact.
	 */
	public List<CorporateContactBean> getAllContacts() {
		long startTimeMillis = System.currentTimeMillis();
		if (TextUtils.isEmpty(accountPhone)) {
			accountPhone = Preferences.getString("phonenum", "");
		}
		List<CorporateContactBean> contactBeans = new ArrayList<CorporateContactBean>();

		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			// No columns are named, so every column is returned; getColumnIndex then finds each
			// one by name, and the order of columns in the table does not matter.
			Cursor cursor = db.query("t_contact", null, "account=?", new String[] { accountPhone }, null, null, null);
			// The null guard returns the still-empty list before the loop; the database handle is
			// not closed on this path.
			if (cursor == null) {
				LogWriter.getInstance().errorWithTag("DB", "db query cursor empty");
				return contactBeans;
			}
			while (cursor.moveToNext()) {
				int id = cursor.getInt(cursor.getColumnIndex("id"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String namepy = cursor.getString(cursor.getColumnIndex("namepy"));
				String company = cursor.getString(cursor.getColumnIndex("company"));
				String dept = cursor.getString(cursor.getColumnIndex("dept"));
				String post = cursor.getString(cursor.getColumnIndex("post"));
				String sex = cursor.getString(cursor.getColumnIndex("sex"));
				String mobile = cursor.getString(cursor.getColumnIndex("mobile"));
				String telphone = cursor.getString(cursor.getColumnIndex("telphone"));
				String phonenum = cursor.getString(cursor.getColumnIndex("phonenum"));
				String remark = cursor.getString(cursor.getColumnIndex("remark"));
				int seq = cursor.getInt(cursor.getColumnIndex("seq"));
				int deptseq = cursor.getInt(cursor.getColumnIndex("deptseq"));
				String account = cursor.getString(cursor.getColumnIndex("account"));

				CorporateContactBean contactBean = new CorporateContactBean(id, name, namepy, company, dept, post, sex,
						mobile, telphone, phonenum, remark, deptseq, seq, account);
				contactBeans.add(contactBean);
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Sorting on a list built from no rows, or from a failed query, is harmless and returns at
		// once.
		Collections.sort(contactBeans, new ContactComparator());
		if (AppUtil.isDebug()) {
			LogWriter.getInstance().debugWithTag("DB", "CorporateContactBean -> " + contactBeans.toString());
		}
		long endTimeMillis = System.currentTimeMillis();
		// Logs the account alongside the size, which helps when rows were written under a
		// different account value.
		LogWriter.getInstance().debugWithTag(
				"DB",
				"all corporate contact -> account:" + accountPhone + ", query size -> " + contactBeans.size()
						+ ",\n time: " + (endTimeMillis - startTimeMillis));
		return contactBeans;
	}

	/**
	 * query contact for phone.
	 */
	public List<CorporateContactBean> findContactsByPhone(String phone) {
		// Re-reads the account so filtering runs against the signed-in phone number.
		if (TextUtils.isEmpty(accountPhone)) {
			accountPhone = Preferences.getString("phonenum", "");
		}
		List<CorporateContactBean> contactBeans = new ArrayList<CorporateContactBean>();

		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			// The phone filter runs in Java rather than in SQL, so every row of the account is
			// read even when only one matches.
			Cursor cursor = db.query("t_contact", null, "account=?", new String[] { accountPhone }, null, null, null);
			if (cursor == null) {
				LogWriter.getInstance().errorWithTag("DB", "db query cursor empty");
				return contactBeans;
			}
			while (cursor.moveToNext()) {
				int id = cursor.getInt(cursor.getColumnIndex("id"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String namepy = cursor.getString(cursor.getColumnIndex("namepy"));
				String company = cursor.getString(cursor.getColumnIndex("company"));
				String dept = cursor.getString(cursor.getColumnIndex("dept"));
				String post = cursor.getString(cursor.getColumnIndex("post"));
				String sex = cursor.getString(cursor.getColumnIndex("sex"));
				String mobile = cursor.getString(cursor.getColumnIndex("mobile"));
				String telphone = cursor.getString(cursor.getColumnIndex("telphone"));
				String phonenum = cursor.getString(cursor.getColumnIndex("phonenum"));
				String remark = cursor.getString(cursor.getColumnIndex("remark"));
				int seq = cursor.getInt(cursor.getColumnIndex("seq"));
				int deptseq = cursor.getInt(cursor.getColumnIndex("deptseq"));
				String account = cursor.getString(cursor.getColumnIndex("account"));

				// Each field must equal phone exactly, with no trimming or normalising; for
				// example a stored mobile "13800000000" matches only that exact string. A null
				// phone never equals anything, so it yields an empty list.
				if ((!TextUtils.isEmpty(mobile) && mobile.equals(phone))
						|| (!TextUtils.isEmpty(telphone) && telphone.equals(phone))
						|| (!TextUtils.isEmpty(phonenum) && phonenum.equals(phone))) {
					CorporateContactBean contactBean = new CorporateContactBean(id, name, namepy, company, dept, post,
							sex, mobile, telphone, phonenum, remark, deptseq, seq, account);
					contactBeans.add(contactBean);
				}
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (AppUtil.isDebug()) {
			LogWriter.getInstance().debugWithTag("DB", "CorporateContactBean -> " + contactBeans.toString());
		}
		LogWriter.getInstance().debugWithTag(
				"DB",
				"find corporate contact -> phone:" + phone + ", account:" + accountPhone + ", query size -> "
						+ contactBeans.size());
		// The matches are returned in query order; this method does not sort them.
		return contactBeans;
	}

	/**
	 * search contact for character.
	 */
	public List<CorporateContactBean> searchContactsByName(String character) {
		// Re-reads the account before the table scan.
		if (TextUtils.isEmpty(accountPhone)) {
			accountPhone = Preferences.getString("phonenum", "");
		}
		List<CorporateContactBean> contactBeans = new ArrayList<CorporateContactBean>();
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			// Reads the current account's rows of t_contact. Rows with an empty name are
			// skipped.
			Cursor cursor = db.rawQuery(" select * from t_contact where account=?", new String[] { accountPhone });
			if (cursor == null) {
				LogWriter.getInstance().errorWithTag("DB", "db query cursor empty");
				return contactBeans;
			}
			while (cursor.moveToNext()) {
				String name = cursor.getString(cursor.getColumnIndex("name"));
				if (TextUtils.isEmpty(name)) {
					continue;
				}
				// Both pinyin forms are computed for every non-empty name on each call, so the
				// cost grows with the number of contacts in the account.
				String pinyin = PinyinUtils.getInstance().toCompactPinyin(name);
				String fullPinyin = PinyinUtils.getInstance().toPinyinString(name);
				// Substring match against the raw name, its compact pinyin and its full pinyin.
				// The test ignores case.
				if (name.toUpperCase().contains(character.toUpperCase()) || (!TextUtils.isEmpty(pinyin) && pinyin.contains(character.toUpperCase()))
						|| (!TextUtils.isEmpty(fullPinyin) && fullPinyin.contains(character.toUpperCase()))) {
					int id = cursor.getInt(cursor.getColumnIndex("id"));
					String namepy = cursor.getString(cursor.getColumnIndex("namepy"));
					String company = cursor.getString(cursor.getColumnIndex("company"));
					String dept = cursor.getString(cursor.getColumnIndex("dept"));
					String post = cursor.getString(cursor.getColumnIndex("post"));
					String sex = cursor.getString(cursor.getColumnIndex("sex"));
					String mobile = cursor.getString(cursor.getColumnIndex("mobile"));
					String telphone = cursor.getString(cursor.getColumnIndex("telphone"));
					String phonenum = cursor.getString(cursor.getColumnIndex("phonenum"));
					String remark = cursor.getString(cursor.getColumnIndex("remark"));
					int seq = cursor.getInt(cursor.getColumnIndex("seq"));
					int deptseq = cursor.getInt(cursor.getColumnIndex("deptseq"));
					String account = cursor.getString(cursor.getColumnIndex("account"));

					CorporateContactBean contactBean = new CorporateContactBean(id, name, namepy, company, dept, post,
							sex, mobile, telphone, phonenum, remark, deptseq, seq, account);
					contactBeans.add(contactBean);
				}
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (AppUtil.isDebug()) {
			LogWriter.getInstance().debugWithTag("DB", "CorporateContactBean -> " + contactBeans.toString());
		}
		LogWriter.getInstance().debugWithTag("DB", "rawquery -> character: " + character);
		// Results keep query order and are not passed through ContactComparator.
		return contactBeans;
	}

	/**
	 * search contact for regex.
	 */
	public List<CorporateContactBean> searchContactsByRegex(String regex) {
		// Re-reads the account before the table scan.
		if (TextUtils.isEmpty(accountPhone)) {
			accountPhone = Preferences.getString("phonenum", "");
		}
		List<CorporateContactBean> contactBeans = new ArrayList<CorporateContactBean>();
		try {
			// Compiling up front makes a bad or null pattern fail before any database work; the
			// compiled Pattern is not kept, and matches() below compiles the regex again for each
			// test.
			Pattern.compile(regex);
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			// Reads the current account's rows of t_contact.
			Cursor cursor = db.rawQuery(" select * from t_contact where account=?", new String[] { accountPhone });
			if (cursor == null) {
				LogWriter.getInstance().errorWithTag("DB", "db query cursor empty");
				return contactBeans;
			}
			while (cursor.moveToNext()) {
				String name = cursor.getString(cursor.getColumnIndex("name"));
				if (TextUtils.isEmpty(name)) {
					continue;
				}
				String pinyin = PinyinUtils.getInstance().toCompactPinyin(name);
				String fullPinyin = PinyinUtils.getInstance().toPinyinString(name);
				// Only the name is upper-cased before matching; the two pinyin forms are matched
				// as returned. matches() needs the whole string to match, so "ZH" matches only a
				// value that is exactly ZH, while ".*ZH.*" finds it anywhere. A malformed pattern
				// throws before the query, and the caller gets an empty list.
				if (name.toUpperCase().matches(regex) || (!TextUtils.isEmpty(fullPinyin) && fullPinyin.matches(regex))
						|| (!TextUtils.isEmpty(pinyin) && pinyin.matches(regex))) {
					int id = cursor.getInt(cursor.getColumnIndex("id"));
					String namepy = cursor.getString(cursor.getColumnIndex("namepy"));
					String company = cursor.getString(cursor.getColumnIndex("company"));
					String dept = cursor.getString(cursor.getColumnIndex("dept"));
					String post = cursor.getString(cursor.getColumnIndex("post"));
					String sex = cursor.getString(cursor.getColumnIndex("sex"));
					String mobile = cursor.getString(cursor.getColumnIndex("mobile"));
					String telphone = cursor.getString(cursor.getColumnIndex("telphone"));
					String phonenum = cursor.getString(cursor.getColumnIndex("phonenum"));
					String remark = cursor.getString(cursor.getColumnIndex("remark"));
					int seq = cursor.getInt(cursor.getColumnIndex("seq"));
					int deptseq = cursor.getInt(cursor.getColumnIndex("deptseq"));
					String account = cursor.getString(cursor.getColumnIndex("account"));

					CorporateContactBean contactBean = new CorporateContactBean(id, name, namepy, company, dept, post,
							sex, mobile, telphone, phonenum, remark, deptseq, seq, account);
					contactBeans.add(contactBean);
				}
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (AppUtil.isDebug()) {
			LogWriter.getInstance().debugWithTag("DB", "CorporateContactBean -> " + contactBeans.toString());
		}
		LogWriter.getInstance().debugWithTag("DB", "rawquery -> regex: " + regex);
		// Results keep query order and are not sorted.
		return contactBeans;
	}

	/**
	 * search contact for digit.
	 */
	public List<CorporateContactBean> searchContactsByDigits(String digits) {
		// Re-reads the account before the query.
		if (TextUtils.isEmpty(accountPhone)) {
			accountPhone = Preferences.getString("phonenum", "");
		}
		List<CorporateContactBean> contactBeans = new ArrayList<CorporateContactBean>();
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			// Reads the current account's rows. Each argument is wrapped as %digits%, so any % or _
			// inside digits also acts as a LIKE wildcard. A null digits becomes the text "null"
			// through string concatenation.
			Cursor cursor = db.rawQuery(
					" select * from t_contact where account=? and (name like ? or mobile like ? or telphone like ? or phonenum like ?) ",
					new String[] { accountPhone, "%" + digits + "%", "%" + digits + "%", "%" + digits + "%",
							"%" + digits + "%" });
			if (cursor == null) {
				LogWriter.getInstance().errorWithTag("DB", "db query cursor empty");
				return contactBeans;
			}
			while (cursor.moveToNext()) {
				int id = cursor.getInt(cursor.getColumnIndex("id"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String namepy = cursor.getString(cursor.getColumnIndex("namepy"));
				String company = cursor.getString(cursor.getColumnIndex("company"));
				String dept = cursor.getString(cursor.getColumnIndex("dept"));
				String post = cursor.getString(cursor.getColumnIndex("post"));
				String sex = cursor.getString(cursor.getColumnIndex("sex"));
				String mobile = cursor.getString(cursor.getColumnIndex("mobile"));
				String telphone = cursor.getString(cursor.getColumnIndex("telphone"));
				String phonenum = cursor.getString(cursor.getColumnIndex("phonenum"));
				String remark = cursor.getString(cursor.getColumnIndex("remark"));
				int seq = cursor.getInt(cursor.getColumnIndex("seq"));
				int deptseq = cursor.getInt(cursor.getColumnIndex("deptseq"));
				String account = cursor.getString(cursor.getColumnIndex("account"));

				CorporateContactBean contactBean = new CorporateContactBean(id, name, namepy, company, dept, post, sex,
						mobile, telphone, phonenum, remark, deptseq, seq, account);
				contactBeans.add(contactBean);
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (AppUtil.isDebug()) {
			LogWriter.getInstance().debugWithTag("DB", "CorporateContactBean -> " + contactBeans.toString());
		}
		LogWriter.getInstance().debugWithTag("DB", "rawquery -> digit: " + digits);
		// Results keep query order and are not sorted.
		return contactBeans;
	}

	/**
	 * Returns the cver stored for the current account, or "" when there is no row or the read
	 * fails. Only the first matching row is used.
	 */
	public String getCver() {
		if (TextUtils.isEmpty(accountPhone)) {
			accountPhone = Preferences.getString("phonenum", "");
		}
		String cver = "";
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cursor = db.rawQuery("select cver from t_cver where account=?", new String[] { accountPhone });
			if (cursor.moveToNext()) {
				cver = cursor.getString(cursor.getColumnIndex("cver"));
				LogWriter.getInstance().debugWithTag("DB", accountPhone + " cver -> " + cver);
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cver;
	}

	/**
	 * Stores cver under the current account; setCver and getCver must see the same account value
	 * for the round trip to work.
	 */
	public void setCver(String cver) {
		if (TextUtils.isEmpty(accountPhone)) {
			accountPhone = Preferences.getString("phonenum", "");
		}
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("account", accountPhone);
			values.put("cver", cver);
			// replace() inserts the row, and when it clashes with an existing row on a unique key
			// it deletes that row first, so repeated calls overwrite instead of failing.
			db.replace("t_cver", null, values);
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Counts only the current account's rows, unlike getContactCount, which counts the whole
	 * table.
	 */
	public synchronized int getContactCountForAccount() {
		int size = 0;
		if (TextUtils.isEmpty(accountPhone)) {
			accountPhone = Preferences.getString("phonenum", "");
		}
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cursor = db.rawQuery("select COUNT(*) from t_contact where account=?", new String[] { accountPhone });
			if (cursor.moveToNext()) {
				// An unaliased aggregate's result column is named by its expression text, so the
				// lookup uses "COUNT(*)" exactly; changing the spelling in the SQL means changing
				// it here too.
				size = cursor.getInt(cursor.getColumnIndex("COUNT(*)"));
				LogWriter.getInstance().debugWithTag("DB", "contact size -> " + size);
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}

	/**
	 * Removes the current account's contacts and its cver together, so a later getCver returns ""
	 * and any caller that compares cver values sees no stored version.
	 */
	public void clearContacts() {
		// Like the other methods, this reloads the account when it is empty. If no phone is
		// known, nothing is cleared.
		if (TextUtils.isEmpty(accountPhone)) {
			accountPhone = Preferences.getString("phonenum", "");
		}
		if (TextUtils.isEmpty(accountPhone)) {
			LogWriter.getInstance().errorWithTag("DB", "clear table curr account empty");
			return;
		}
		// getContactCount counts every account, so these two counts are table-wide and their
		// difference is the number of rows this call removed; for example 120 before and 80 after
		// means 40 rows deleted.
		int preTotalRows = getContactCount();
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// Deleting by account only leaves other accounts' rows in place.
			db.delete("t_contact", "account=?",
					new String[] { accountPhone });
			db.delete("t_cver", "account=?", new String[] { accountPhone });
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		int afterTotalRows = getContactCount();
		LogWriter.getInstance().debug(
				"clear table ->  preTotalRows : " + preTotalRows + ", afterTotalRows : " + afterTotalRows);
	}

	/**
	 * Orders by descending dept seq, then descending seq, then by the pinyin of the name or dept.
	 */
	private class ContactComparator implements Comparator {
		/**
		 * The raw Comparator casts both arguments, so passing anything other than
		 * CorporateContactBean throws ClassCastException during the sort.
		 */
		@Override
		public int compare(Object object1, Object object2) {
			return compareContacts((CorporateContactBean) object1, (CorporateContactBean) object2);
		}

		/**
		 * Returns a negative value when bean1 should come first. For example, deptseq 5 against 3
		 * gives -1, so higher deptseq sorts first; with equal deptseq, seq 4 beats seq 1 the same
		 * way. The starting value of sort is overwritten in every branch.
		 */
		public int compareContacts(CorporateContactBean bean1, CorporateContactBean bean2) {
			int sort = -1;
			if (bean2.getDeptseq() < bean1.getDeptseq()) {
				sort = -1;
			} else if (bean2.getDeptseq() > bean1.getDeptseq()) {
				sort = 1;
			} else {
				if (bean2.getSeq() < bean1.getSeq()) {
					sort = -1;
				} else if (bean2.getSeq() > bean1.getSeq()) {
					sort = 1;
				} else {
					// A missing name on either side moves the test to the department; if either
					// department is empty too, the pair counts as equal. Collections.sort is
					// stable, so such pairs keep their query order.
					if (TextUtils.isEmpty(bean2.getName()) || TextUtils.isEmpty(bean1.getName())) {
						if (TextUtils.isEmpty(bean2.getDept()) || TextUtils.isEmpty(bean1.getDept())) {
							sort = 0;
						} else {
							String pinyin1 = PinyinUtils.getInstance().toCompactPinyin(bean1.getDept());
							String pinyin2 = PinyinUtils.getInstance().toCompactPinyin(bean2.getDept());
							// Plain String.compareTo on the pinyin is case-sensitive and compares
							// by character code, giving ascending order by the pinyin text.
							sort = pinyin1.compareTo(pinyin2);
						}
					} else {
						String pinyin1 = PinyinUtils.getInstance().toCompactPinyin(bean1.getName());
						String pinyin2 = PinyinUtils.getInstance().toCompactPinyin(bean2.getName());
						sort = pinyin1.compareTo(pinyin2);
					}
				}
			}
			return sort;

		}
	}

}
