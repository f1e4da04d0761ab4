/*
 * Opens highlight.db through a context built from the given path. When the file is first created,
 * it builds the schema by executing the DDL text loaded from highlight.ddl.
 */
package com.school.reader.dbhelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.school.utils.SqlUtils;

public class HighlightHelper extends SQLiteOpenHelper {
	
	private static final String DATABASE_FILE   = "highlight.db";
	private static final int    DATABASE_VERSION = 1;
	// 数据库表
	public  static final String TABLE_HIGHLIGHT      = "highlight";

	/**
	 * 构造函数
	 * @param context
	 */
	public HighlightHelper(Context context, String path, String bookid) {
		super(new DatabaseContext(context, path), DATABASE_FILE, null, DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		String textSQL = SqlUtils.stringFromClassNative("/assets/sql/highlight.ddl");
		// execSQL runs one statement, so highlight.ddl must hold a single statement.
		db.execSQL(textSQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
