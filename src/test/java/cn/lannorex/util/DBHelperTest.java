/*
 * Robolectric tests of DBHelper, run against the store that MyApplication opens at start-up. They
 * check that databases/local.db exists with session and contact tables, and that tableCreate
 * restores a dropped table. They also check that a stored session reads back and clears to an
 * empty string. The last test checks that getNick maps a phone number to its contact's name and
 * falls back to the number itself.
 */
package cn.lannorex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

	@Test
	public void appStartOpensTheStoreWithItsTables() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof MyApplication);
		assertTrue(new File(app.getFilesDir().getParentFile(), "databases/local.db").isFile());
		assertTrue(DBHelper.tableExist("session"));
		assertTrue(DBHelper.tableExist("contact"));
		assertFalse(DBHelper.tableExist("missing"));

		// The table is dropped through the shared handle, so that tableExist and tableCreate are
		// tested on a table that is really missing.
		MyApplication.db.execSQL("drop table contact");
		assertFalse(DBHelper.tableExist("contact"));
		DBHelper.tableCreate("contact");
		assertTrue(DBHelper.tableExist("contact"));
	}

	@Test
	public void sessionIsStoredAndCleared() {
		// Before any session is set, the expected value is an empty string, not null.
		assertEquals("", DBHelper.getSession());
		DBHelper.setSession("s-42");
		assertEquals("s-42", DBHelper.getSession());
		DBHelper.clearSession();
		assertEquals("", DBHelper.getSession());
	}

	@Test
	public void nickIsTheContactsNameOrThePhone() {
		DBHelper.insert(contact("张三", "13800000001"));
		DBHelper.insert(contact("李四", "13800000002"));
		assertEquals("张三", DBHelper.getNick("13800000001"));
		assertEquals("李四", DBHelper.getNick("13800000002"));
		// A phone number with no contact row comes back unchanged.
		assertEquals("13900000000", DBHelper.getNick("13900000000"));

		DBHelper.clearContact();
		// After clearContact, a number that had a name falls back to the number too.
		assertEquals("13800000001", DBHelper.getNick("13800000001"));
	}

	private static ContentValues contact(String name, String phone) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("phone", phone);
		return values;
	}
}
