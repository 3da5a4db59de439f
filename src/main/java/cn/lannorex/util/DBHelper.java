/*
 * Wraps the shared SQLite handle in MyApplication.db. init opens or creates local.db under the
 * app's databases folder, along with its session and contact tables. The other static methods
 * query or change those tables through that handle, so init must run first, since every other
 * method dereferences MyApplication.db.
 */
package cn.lannorex.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

public class DBHelper {

	public static void init(Context context) {
		String dir = context.getFilesDir().getParentFile().getPath()
				+ "/databases";
		File db = new File(dir + "/local.db");
		// The parent folder is created only when the file is missing, so that openOrCreateDatabase
		// can create local.db inside it.
		if (!db.exists()) {
			new File(dir).mkdirs();
		}
		MyApplication.db = SQLiteDatabase.openOrCreateDatabase(dir
				+ "/local.db", null);
		String sql = "CREATE TABLE if not exists [session](session_id text)";
		MyApplication.db.execSQL(sql);
		sql = "create table if not exists [contact](contact_id integer,job_title text,name text,phone text,seq integer,src text)";
		MyApplication.db.execSQL(sql);
	}

	public static boolean tableExist(String tableName) {
		boolean result = false;
		Cursor cursor = null;
		String sql = "SELECT count(*) FROM sqlite_master WHERE type='table' AND name=?";
		cursor = MyApplication.db.rawQuery(sql, new String[] { tableName });
		// count(*) always yields one row; the table exists when that count is above zero.
		if (cursor.moveToNext()) {
			int count = cursor.getInt(0);
			if (count > 0) {
				result = true;
			}
		}
		cursor.close();
		return result;
	}

	public static void tableCreate(String tableName) {
		String sql = "create table contact(contact_id integer,job_title text,name text,phone text,seq integer)";
		MyApplication.db.execSQL(sql);
	}

	public static void clearContact() {
		MyApplication.db.execSQL("delete from contact");
	}

	public static void insert(ContentValues cValue) {
		MyApplication.db.insert("contact", null, cValue);
	}

	public static String getNick(String phone) {
		Cursor csr = MyApplication.db.rawQuery(
				"select * from contact where phone=?",
				new String[] { phone });
		String nick;
		// Takes the first row with a matching phone; when none matches, the phone number itself is
		// returned as the nickname.
		if (csr.moveToFirst()) {
			nick = csr.getString(csr.getColumnIndex("name"));
		} else {
			nick = phone;
		}
		csr.close();
		return nick;
	}

	public static String getSession() {
		Cursor csr = MyApplication.db.rawQuery("select * from session", null);
		String session = "";
		if (csr.moveToFirst()) {
			session = csr.getString(csr.getColumnIndex("session_id"));
		}
		csr.close();
		return session;
	}

	/**
	 * Adds a row without removing earlier ones, while getSession reads only the first row, so call
	 * clearSession before storing a new session.
	 */
	public static void setSession(String session) {
		ContentValues cValue = new ContentValues();
		cValue.put("session_id", session);
		MyApplication.db.insert("session", null, cValue);
	}

	public static void clearSession() {
		MyApplication.db.execSQL("delete from session");
	}

}
