/*
 * Runs DBHelper.init at process start and holds the shared static database handle and session ID.
 */
package cn.lannorex.util;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

public class MyApplication extends Application {

	public static SQLiteDatabase db;
	public static String sessionID;

	@Override
	public void onCreate() {
		super.onCreate();
		DBHelper.init(this);
	}
}
