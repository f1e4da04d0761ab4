/*
 * Keeps a book's last reading position, a chapter index and a page index, in a "readingprogress"
 * table stored in a database file for that book. getInstance, the constructor and destroy keep one
 * engine for each book id, so switching to another id closes the previous file and opens the new
 * one. fetchReadingProgress reads the position, updateReadingProgress writes it with replace, and
 * deleteReadingProgress removes it.
 */
package com.school.reader.engine;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.school.reader.bean.ReadingProgress;
import com.school.reader.dbhelper.ReadingProgressHelper;
import com.school.utils.DebugTagUtil;
import com.school.utils.LoggerUtil;

/**
 * 阅读记录
 * 
 */
public class ReadingProgressEngine extends DatabaseEngine {

	private static ReadingProgressEngine instance;
	private static String id = "default";
	private SQLiteDatabase db;
	private ReadingProgressHelper opener;
	Context context;

	/**
	 * 单例
	 * 
	 * @param context
	 * 
	 * @return
	 */
	public static synchronized ReadingProgressEngine getInstance(Context context, String bookid) {
		if (!ReadingProgressEngine.id.equalsIgnoreCase(bookid)) {
			if (ReadingProgressEngine.instance != null) {
				ReadingProgressEngine.instance.destroy();
			}
			ReadingProgressEngine.instance = null;
			ReadingProgressEngine.id = bookid;
		}
		if (ReadingProgressEngine.instance == null) {
			ReadingProgressEngine.instance = new ReadingProgressEngine(context, bookid);
		}
		return ReadingProgressEngine.instance;
	}

	/**
	 * 构造方法
	 */
	private ReadingProgressEngine(Context context, String id) {
		super(context);
		ReadingProgressEngine.this.destroy();

		this.context = context;

		// The file path is getDatabasePath's value with the book id appended, which gives one
		// database per book.
		super.execAddPremission(String.valueOf(getDatabasePath()) + id);
		ReadingProgressEngine.this.opener = new ReadingProgressHelper(context,
				String.valueOf(getDatabasePath()) + id, id);
		ReadingProgressEngine.this.openDB();
	}

	/**
	 * 打开数据库
	 * */
	public void openDB() {
		ReadingProgressEngine.this.db = ReadingProgressEngine.this.opener
				.getWritableDatabase();
	}

	/**
	 * 关闭数据库
	 * */
	private void closeDB() {
		if (ReadingProgressEngine.this.db != null
				&& ReadingProgressEngine.this.db.isOpen()) {
			ReadingProgressEngine.this.db.close();
			ReadingProgressEngine.this.db = null;
		}
	}

	/**
	 * 关闭Helper
	 */
	private void closeHelper() {
		if (ReadingProgressEngine.this.opener != null) {
			ReadingProgressEngine.this.opener.close();
			ReadingProgressEngine.this.opener = null;
		}
	}

	/**
	 * 销毁实例
	 */
	public void destroy() {
		ReadingProgressEngine.this.closeDB();
		ReadingProgressEngine.this.closeHelper();
		ReadingProgressEngine.instance = null;
	}

	/**
	 * 获得阅读进度
	 * 
	 * @param bookid
	 * 
	 * @return
	 */
	public ReadingProgress fetchReadingProgress(String bookid) {
		String sql = "SELECT * from readingprogress where bookid=?";
		Cursor cursor = ReadingProgressEngine.this.db.rawQuery(sql,
				new String[] { String.valueOf(bookid) });
		ReadingProgress rp = null;
		// Returns the first row that maps without an exception; a failed row sets rp back to null
		// and the loop tries the next one, and if none succeed the method returns null and logs
		// it.
		while (cursor != null && cursor.moveToNext()) {
			rp = new ReadingProgress();
			if (!introspectionReadingProgress(cursor, bookid, rp)) {
				rp = null;
				continue;
			}
			break;
		}
		cursor.close();
		if (rp == null) {
			debug("没有获得编号为: " + bookid + "的阅读记录.");
		}
		return rp;
	}

	private boolean introspectionReadingProgress(Cursor cursor, String bookid,
			ReadingProgress rp) {
		boolean isIntrospectionSuccess = true;
		try {
			// bookid comes from the argument, not from the row; only chapterindex and pageindex
			// are read from the cursor.
			rp.setBookid(bookid);
			rp.setChapterindex(cursor.getInt(cursor.getColumnIndex("chapterindex")));
			rp.setPageindex(cursor.getInt(cursor.getColumnIndex("pageindex")));
		} catch (Exception e) {
			isIntrospectionSuccess = false;
		}
		return isIntrospectionSuccess;
	}
	
	/**
	 * 删除阅读进度
	 * 
	 * @param bookid
	 */
	public void deleteReadingProgress(String bookid) {
		// Removes every row for the book id.
		db.delete("readingprogress", "bookid=?", new String[] { bookid });
	}

	/**
	 * 更新书籍最近阅读记录
	 */
	public void updateReadingProgress(String bookid, int chapterindex, int pageindex) {
		ContentValues values = new ContentValues();
		values.put("bookid", bookid);
		values.put("chapterindex", chapterindex);
		values.put("pageindex", pageindex);
		// replace first deletes any existing row that conflicts on a unique constraint and then
		// inserts, so with a unique bookid column the book keeps a single current position; -1
		// means failure and is not logged.
		long result = db.replace("readingprogress", null, values);
		if (-1 != result) {
			debug("最近阅读记录更新成功.");
		}
	}
	
	private void debug(String message) {
		LoggerUtil.i(DebugTagUtil.TAG_DATABASE_READINGPROGRESS, message);
	}
}
