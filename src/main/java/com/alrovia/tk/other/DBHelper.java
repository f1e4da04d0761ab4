/*
 * Opens the alrovia.db SQLite database at schema version 9 through one lazily created
 * SQLiteOpenHelper, whose onCreate builds the ADInfo table.
 */
package com.alrovia.tk.other;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	private final static String TAG = "DBHelper";
	private final static String DB_NAME = "alrovia.db";

	private final static int DB_VERSIION = 9;

	private static DBHelper helper;

	/**
	 * @return 获取SQLiteOpenhelper的实例
	 */
	public static DBHelper getInstance(final Context context) {
		// The first caller's Context goes to the helper, and later calls return that same instance
		// whatever Context they pass.
		if (helper == null) {
			helper = new DBHelper(context);
		}
		return helper;
	}

	private DBHelper(final Context context) {
		super(context, DB_NAME, null, DB_VERSIION);
	}

	@Override
	public void onCreate(final SQLiteDatabase db) {
		// Runs only when alrovia.db does not exist yet; the helper records version 9 once this
		// succeeds.
		db.execSQL("create table if not exists ADInfo(id INTEGER primary key,title INTEGER,content TEXT,pushDate TEXT,sum INTEGER,dateInterval INTEGER,addtime TEXT)");
	}

	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion,
			final int newVersion) {

	}

}
