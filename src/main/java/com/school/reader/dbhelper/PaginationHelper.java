/*
 * Opens pagination.db through a context built from the given path. On first creation it builds
 * three tables, one each for accurate pagination, cursory pagination and content, from three DDL
 * resources.
 */
package com.school.reader.dbhelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.school.utils.SqlUtils;

public class PaginationHelper extends SQLiteOpenHelper {
	
	private static final String DATABASE_FILE   = "pagination.db";
	private static final int    DATABASE_VERSION = 1;
	// 数据库表
	public  static final String TABLE_PAGINATIONACCURATE = "paginationaccurate";
	public  static final String TABLE_PAGINATIONCURSORY = "paginationcursory";
	public  static final String TABLE_PAGINATIONCONTENT = "paginationacontent";

	/**
	 * 构造函数
	 * @param context
	 */
	public PaginationHelper(Context context, String path, String bookid) {
		super(new DatabaseContext(context, path), DATABASE_FILE, null, DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// The three statements run in this order inside the creation transaction that
		// SQLiteOpenHelper opens, so if one fails the open fails. Each resource must hold a single
		// statement, because execSQL runs one at a time.
		String textSQL = SqlUtils.stringFromClassNative("/assets/sql/paginationaccurate.ddl");
		db.execSQL(textSQL);
		
		String cursorySQL = SqlUtils.stringFromClassNative("/assets/sql/paginationcursory.ddl");
		db.execSQL(cursorySQL);
		
		String contentSQL = SqlUtils.stringFromClassNative("/assets/sql/paginationcontent.ddl");
		db.execSQL(contentSQL);
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
