/*
 * Creates and migrates the SQLite schema for the app's local store: a down table of downloaded
 * items, a Booknotes table and a selected_class table. A fresh install at version 13 builds the
 * newest down layout plus the other two tables directly. An upgrade runs a chain of if-blocks in
 * which each block moves oldVersion up by one, so an old database passes through every later step
 * in order. Steps that add columns to down rename it to _temp_down, create the wider table, copy
 * the rows across with "select *" plus default values for the new columns, and then drop the
 * temporary table.
 */
package com.alrovia.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alrovia.util.Logger;

public class AlroviaDBHelper extends SQLiteOpenHelper {

	/** 数据库名称 */
	private static final String DB_FILENAME = "shengcaibook.db";

	/** 数据库版本号 */
	private static final int DB_VERSION = 13;

	/**
	 * Successive layouts of down; each layout repeats the earlier columns in the same order and
	 * appends new ones at the end, which the "select *" copies depend on.
	 */
	private static final String CREATE_BOOK3 = "create table if not exists down (_id INTEGER PRIMARY KEY AUTOINCREMENT, down_id varchar not null, down_name varchar, down_file varchar, down_key varchar, down_p integer, down_r integer, down_b integer, down_d integer,down_pic varchar)";
	private static final String CREATE_BOOK4 = "create table if not exists down (_id INTEGER PRIMARY KEY AUTOINCREMENT, down_id varchar not null, down_name varchar, down_file varchar, down_key varchar, down_p integer, down_r integer, down_b integer, down_d integer,down_pic varchar,version integer ,need_update integer)";
	private static final String CREATE_BOOK5 = "create table if not exists down (_id INTEGER PRIMARY KEY AUTOINCREMENT, down_id varchar not null, down_name varchar, down_file varchar, down_key varchar, down_p integer, down_r integer, down_b integer, down_d integer,down_pic varchar,version integer ,need_update integer,is_package integer)";
	private static final String CREATE_SELECTED_CLASS = "create table selected_class(id varchar,name varchar)";
	private static final String CREATE_BOOK6 = "create table if not exists down (_id INTEGER PRIMARY KEY AUTOINCREMENT, down_id varchar not null, down_name varchar, down_file varchar, down_key varchar, down_p integer, down_r integer, down_b integer, down_d integer,down_pic varchar,version integer ,need_update integer,is_package integer,packCount varchar)";
	private static final String CREATE_BOOK_NOTE = "CREATE TABLE IF NOT EXISTS Booknotes(booknote_id INTEGER PRIMARY KEY AUTOINCREMENT,"
												   + "book_id INTEGER NOT NULL REFERENCES Books(book_id),"
												   + "model_id varchar NOT NULL," + "note varchar NOT NULL,"
												   + "paragraphStar INTEGER NOT NULL," + "wordStar INTEGER NOT NULL," + "charStar INTEGER NOT NULL,"
												   + "paragraphEnd INTEGER NOT NULL," + "wordEnd INTEGER NOT NULL,"
												   + "charEnd INTEGER NOT NULL," + "paragraphPage INTEGER NOT NULL," + "wordPage INTEGER NOT NULL," + "charPage INTEGER NOT NULL,"
												   +		"srcText varchar," + "resvTwo varchar," + "resvThree varchar"
												   +		")";

	private static final String CREATE_BOOK7 = "create table if not exists down (_id INTEGER PRIMARY KEY AUTOINCREMENT, down_id varchar not null, down_name varchar, down_file varchar, down_key varchar, down_p integer, down_r integer, down_b integer, down_d integer,down_pic varchar,version integer ,need_update integer,is_package integer,packCount varchar,down_file_back varchar)";

	private static final String CREATE_BOOK8 = "create table if not exists down (_id INTEGER PRIMARY KEY AUTOINCREMENT, down_id varchar not null, down_name varchar, down_file varchar, down_key varchar, down_p integer, down_r integer, down_b integer, down_d integer,down_pic varchar,version integer ,need_update integer,is_package integer,packCount varchar,down_file_back varchar, total_pages integer,free_pages integer)";

	/**
	 * Renaming frees the name down so the wider table can be created under it while the old rows
	 * stay readable.
	 */
	private static final String CREATE_TEMP_BOOK = "alter table down rename to _temp_down";
	/**
	 * Appends '' as down_pic, the one column CREATE_BOOK3 adds.
	 */
	private static final String INSERT_DATA3 = "insert into down select *,'' from _temp_down";
	/**
	 * Fills the two columns CREATE_BOOK4 adds, version with 1 and need_update with 0.
	 */
	private static final String INSERT_DATA4 = "insert into down select *,1,0 from _temp_down";
	private static final String DROP_BOOK = "drop table _temp_down";

	/**
	 * Fills down_file_back, the single column CREATE_BOOK7 adds, with ''.
	 */
	private static final String INSERT_DATA7 = "insert into down select *,'' from _temp_down";

	/**
	 * Fills total_pages and free_pages, the two columns CREATE_BOOK8 adds, with 0.
	 */
	private static final String INSERT_DATA8 = "insert into down select *,0,0 from _temp_down";

	/**
	 * SQLiteOpenHelper compares DB_VERSION with the version stored in the file when the database
	 * is first opened, and calls onCreate or onUpgrade from that.
	 */
	public AlroviaDBHelper(Context context) {
		super(context, DB_FILENAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Uses the newest down layout directly, so a new install never runs the migration steps.
		db.execSQL(CREATE_BOOK8);
		db.execSQL(CREATE_BOOK_NOTE);
		db.execSQL(CREATE_SELECTED_CLASS);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int up) {
		Logger.e("tag", "old:" + oldVersion + "up:" + up);
		// Blocks cascade: from version 9, for example, the Booknotes table is created, 10 passes
		// straight to 11, down gains down_file_back at 11, and it gains total_pages and free_pages
		// at 12.
		if (2 == oldVersion) {
			db.execSQL(CREATE_TEMP_BOOK);
			db.execSQL(CREATE_BOOK3);
			db.execSQL(INSERT_DATA3);
			db.execSQL(DROP_BOOK);
			oldVersion = 3;
		}
		if (3 == oldVersion) {
			db.execSQL(CREATE_TEMP_BOOK);
			db.execSQL(CREATE_BOOK4);
			db.execSQL(INSERT_DATA4);
			db.execSQL(DROP_BOOK);
			oldVersion = 4;
		}
		if (4 == oldVersion) {
			db.execSQL(CREATE_TEMP_BOOK);
			db.execSQL(CREATE_BOOK5);
			// The single NULL fills is_package, the one column CREATE_BOOK5 adds.
			db.execSQL("insert into down select *,NULL from _temp_down");
			db.execSQL(DROP_BOOK);
			oldVersion = 5;
		}
		if (5 == oldVersion) {
			db.execSQL(CREATE_SELECTED_CLASS);
			oldVersion = 6;
		}
		// Versions 6, 7 and 10 change no schema and only advance the counter.
		if (6 == oldVersion) {
			oldVersion = 7;
		}
		if (7 == oldVersion) {
			oldVersion = 8;
		}
		if (8 == oldVersion) {
			Logger.e("tag", "添加字段成功");
			/** 加入packCount字段，标识函授包中的课程数 **/
			db.execSQL(CREATE_TEMP_BOOK);
			db.execSQL(CREATE_BOOK6);
			// Fills packCount, the one column CREATE_BOOK6 adds, with ''.
			db.execSQL("insert into down select *,'' from _temp_down");
			db.execSQL(DROP_BOOK);
			oldVersion = 9;
		}
		if (9 == oldVersion) {
			Logger.e("tag", "添加字段成功");
			/** 创建笔记表 **/
			db.execSQL(CREATE_BOOK_NOTE);
			oldVersion = 10;
		}
		if (10 == oldVersion) {
			oldVersion = 11;
		}
		if (11 == oldVersion) {
			db.execSQL(CREATE_TEMP_BOOK);
			db.execSQL(CREATE_BOOK7);
			db.execSQL(INSERT_DATA7);
			db.execSQL(DROP_BOOK);
			oldVersion = 12;
		}
		// Last step; oldVersion is not advanced because no later block follows.
		if (12 == oldVersion) {
			db.execSQL(CREATE_TEMP_BOOK);
			db.execSQL(CREATE_BOOK8);
			db.execSQL(INSERT_DATA8);
			db.execSQL(DROP_BOOK);
		}
	}
}
