/*
 * Manages the epubmarathi.db database, whose books and genres tables are created the first time it
 * is opened. getInstance hands out one shared helper, and getDatabaseInstance opens a writable
 * database from that helper and caches it. getInstance must therefore run first, because
 * getDatabaseInstance dereferences the static helper. Upgrades are chosen by the old version
 * number.
 */
package com.school.reader.dbhelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 这个帮助类被单例使用
 */
public class DbHelper extends SQLiteOpenHelper {
	private static final String DB_NAME                = "epubmarathi.db";
	private static final int    DB_VERSION             = 1;
	private static final String BOOKS_TABLE            = "books";
	
	private static final String BOOKS_COLUMN_1          = "_id";
	private static final String BOOKS_COLUMN_2          = "name";
	private static final String BOOKS_COLUMN_3          = "author";
	private static final String BOOKS_COLUMN_4          = "cover_image";
	private static final String BOOKS_COLUMN_5          = "path"; 
	private static final String BOOKS_COLUMN_6          = "genres";
	private static final String BOOKS_COLUMN_7          = "file_url";
	
	private static final String GENRE_TABLE             = "genres";
	private static final String GENRE_COLUMN_1          = "_id";
	private static final String GENRE_COLUMN_2          = "genre";
	private static final String GENRE_COLUMN_3          = "type";	
	private static final String GENRE_COLUMN_4          = "parent";
	private static final String GENRE_COLUMN_5          = "genre_order";
	
	/**
	 * Both statics live as long as the process, and the helper keeps the context that was passed
	 * to the first getInstance call.
	 */
	private static DbHelper          dbHelper;
	private static SQLiteDatabase database;
	Context                context;
	/**
	 * 构造函数
	 * @param context
	 */
	public DbHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		this.context = context;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		createDatabase(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// At most one upgrade step runs. From version 1, oldVersion + 1 is 2, so upgradeDatabase2
		// runs; any other starting version reaches default and does nothing.
		switch ( oldVersion + 1 ) {
		case 2:	upgradeDatabase2(db);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

	/**
	 * Synchronized so that two threads cannot both see null and open the database twice. After the
	 * first open, every caller gets the same database object.
	 */
	public static synchronized SQLiteDatabase getDatabaseInstance(Context context) {
		if ( database == null ) {
			database = dbHelper.getWritableDatabase();
		}
			
		return database;
	}
	
	/**
	 * 获取到唯一的对象
	 * @param context 上下文
	 * @return 数据库帮助类的单例
	 */
	public synchronized static DbHelper getInstance(Context context) {
		// Later calls ignore their context argument and return the helper built with the first
		// one.
		if(dbHelper == null) dbHelper = new DbHelper(context, DB_NAME, null, DB_VERSION);
		return dbHelper;
	}
	
	/**
	 * 创建数据库
	 * @param db
	 */
	private void createDatabase(SQLiteDatabase db) {
		// IF NOT EXISTS lets this run over an existing file without error. In SQLite, an INTEGER
		// PRIMARY KEY column is an alias for the rowid.
		String booksQuery = "CREATE TABLE IF NOT EXISTS " + BOOKS_TABLE + " (" 
				+ BOOKS_COLUMN_1 + " INTEGER PRIMARY KEY, " 
				+ BOOKS_COLUMN_2 + " TEXT, " 
				+ BOOKS_COLUMN_3 + " TEXT, " 
				+ BOOKS_COLUMN_4 + " TEXT, " 
				+ BOOKS_COLUMN_5 + " TEXT, " 
				+ BOOKS_COLUMN_6 + " TEXT, " 
				+ BOOKS_COLUMN_7 + " TEXT)" ;
		db.execSQL(booksQuery);
		
		//  GENRE_TABLE
		String genreQuery = "CREATE TABLE IF NOT EXISTS " + GENRE_TABLE + " (" 
				+ GENRE_COLUMN_1 + " INTEGER PRIMARY KEY, " 
				+ GENRE_COLUMN_2 + " TEXT, " 
				+ GENRE_COLUMN_3 + " TEXT, " 
				+ GENRE_COLUMN_4 + " INTEGER, " 
				+ GENRE_COLUMN_5 + " INTEGER)" ;
		db.execSQL(genreQuery);
		
	}

	
	private void upgradeDatabase2(SQLiteDatabase db) {
	}

	
}
