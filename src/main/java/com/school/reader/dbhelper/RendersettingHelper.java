/*
 * Opens rendersetting.db through a context built from the given path. When the file is first
 * created, it builds the render-setting table by running the DDL loaded from rendersetting.ddl.
 */
package com.school.reader.dbhelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.school.utils.SqlUtils;

public class RendersettingHelper extends SQLiteOpenHelper {
	
	private static final String DATABASE_FILE   = "rendersetting.db";
	private static final int    DATABASE_VERSION = 1;
	
	// 数据库表
	public  static final String TABLE_RENDERSETTING = "rendersetting";

	/**
	 * 构造函数
	 * @param context
	 */
	public RendersettingHelper(Context context, String path, String bookid) {
		super(new DatabaseContext(context, path), DATABASE_FILE, null, DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		String textSQL = SqlUtils.stringFromClassNative("/assets/sql/rendersetting.ddl");
		// execSQL runs a single statement, so the resource must hold exactly one.
		db.execSQL(textSQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
