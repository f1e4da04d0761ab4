/*
 * Opens the bookmark.db SQLite database through a context built from the given path. When the file
 * is first created, it builds the schema by running the DDL text read from the bookmark.ddl
 * resource.
 */
package com.school.reader.dbhelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.school.utils.SqlUtils;

public class BookmarkHelper extends SQLiteOpenHelper {
	
	private static final String DATABASE_FILE   = "bookmark.db";
	private static final int    DATABASE_VERSION = 1;
	// 数据库表
	public  static final String TABLE_BOOKMARK      = "bookmark";

	/**
	 * 构造函数
	 * @param context
	 */
	public BookmarkHelper(Context context, String path, String bookid) {
		super(new DatabaseContext(context, path), DATABASE_FILE, null, DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		String textSQL = SqlUtils.stringFromClassNative("/assets/sql/bookmark.ddl");
		// execSQL runs a single statement, so the DDL resource must hold exactly one.
		db.execSQL(textSQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
