/*
 * Stores and queries a book's text highlights and notes in a "highlight" table that lives in a
 * separate database file for each book. getInstance keeps one shared engine for the current book
 * id; a request for a different id destroys the old engine and builds a new one, whose constructor
 * opens the file through HighlightHelper. A highlight is identified by book id, chapter index, and
 * start and end word ids. After destroy() the db is closed and null, so callers need a new
 * getInstance before further use.
 */
package com.school.reader.engine;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.school.reader.dbhelper.HighlightHelper;
import com.school.reader.vo.HighlightVO;
import com.school.utils.DebugTagUtil;
import com.school.utils.LoggerUtil;

import java.util.ArrayList;

/**
 * 标注引擎
 * 
 */
public class HighlightEngine extends DatabaseEngine {

	private static HighlightEngine instance;
	/**
	 * Book id of the current instance, compared case-insensitively with each requested id.
	 */
	private static String id = "default";
	private SQLiteDatabase db;
	private HighlightHelper opener;
	Context context;

	/**
	 * 单例
	 * 
	 * @param context
	 * 
	 * @return
	 */
	public static synchronized HighlightEngine getInstance(Context context,
			String bookid) {
		// Ids that differ only in case, such as "Book1" and "book1", reuse the same instance.
		if (!HighlightEngine.id.equalsIgnoreCase(bookid)) {
			if (HighlightEngine.instance != null) {
				HighlightEngine.instance.destroy();
			}
			HighlightEngine.instance = null;
			HighlightEngine.id = bookid;
		}
		if (HighlightEngine.instance == null) {
			HighlightEngine.instance = new HighlightEngine(context, bookid);
		}
		return HighlightEngine.instance;
	}

	/**
	 * 构造方法
	 */
	private HighlightEngine(Context context, String bookId) {
		super(context);
		// While the constructor runs, db and opener are still null, so this call only clears the
		// static instance; getInstance assigns the new engine after the constructor returns.
		HighlightEngine.this.destroy();

		this.context = context;

		// The database file path is getDatabasePath's value with the book id appended, which gives
		// each book its own file.
		super.execAddPremission(String.valueOf(getDatabasePath()) + bookId);
		HighlightEngine.this.opener = new HighlightHelper(context,
				String.valueOf(getDatabasePath()) + bookId, bookId);
		HighlightEngine.this.openDB();
	}

	/**
	 * 打开数据库
	 * */
	private void openDB() {
		HighlightEngine.this.db = HighlightEngine.this.opener
				.getWritableDatabase();
	}

	/**
	 * 关闭数据库
	 * */
	private void closeDB() {
		// closeDB and closeHelper null their fields after closing, so a second destroy() skips
		// both.
		if (HighlightEngine.this.db != null && HighlightEngine.this.db.isOpen()) {
			HighlightEngine.this.db.close();
			HighlightEngine.this.db = null;
		}
	}

	/**
	 * 关闭Helper
	 */
	private void closeHelper() {
		if (HighlightEngine.this.opener != null) {
			HighlightEngine.this.opener.close();
			HighlightEngine.this.opener = null;
		}
	}

	/**
	 * 销毁实例
	 */
	public void destroy() {
		HighlightEngine.this.closeDB();
		HighlightEngine.this.closeHelper();
		// Clearing the static field makes the next getInstance call create a fresh engine, even
		// for the same book id.
		HighlightEngine.instance = null;
	}

	private void debug(String message) {
		LoggerUtil.i(DebugTagUtil.TAG_DATABASE_HIGHLIGHT, message);
	}

	/**
	 * 获取书籍的高亮批注
	 * 
	 * @param bookid
	 * @param chapterIndex
	 * 
	 * @return
	 */
	public ArrayList<HighlightVO> fetchAllHighlight(String bookid, int chapterIndex) {
		ArrayList<HighlightVO> hlvos = new ArrayList<HighlightVO>();
		try {
			// Both filter values are bound as strings; any exception is printed, and the list
			// collected so far is returned.
			String sql = "SELECT * from highlight where _bookId=? and _chapterIndex=? ORDER BY _chapterIndex ASC";
			Cursor cursor = HighlightEngine.this.db.rawQuery(sql,
					new String[] { String.valueOf(bookid), String.valueOf(chapterIndex) });
			HighlightVO hlvo = null;
			while (cursor.moveToNext()) {
				hlvo = new HighlightVO();
				introspectionHighlight(cursor, hlvo);
				hlvos.add(hlvo);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return hlvos;
	}

	private boolean introspectionHighlight(Cursor cursor, HighlightVO hlvo) {
		// Columns are read by name, including "id" without an underscore, and _hasNote counts as
		// true for any nonzero value; any exception while reading makes the result false.
		boolean isIntrospectionSuccess = true;

		try {
			hlvo.setId(cursor.getInt(cursor.getColumnIndex("id")));
			hlvo.setStartWordID(cursor.getInt(cursor
					.getColumnIndex("_startWordID")));
			hlvo.setEndWordID(cursor.getInt(cursor.getColumnIndex("_endWordID")));
			hlvo.setBookId(cursor.getString(cursor.getColumnIndex("_bookId")));
			hlvo.setChapterIndex(cursor.getInt(cursor
					.getColumnIndex("_chapterIndex")));
			hlvo.setNumOfPagesInChapter(cursor.getInt(cursor
					.getColumnIndex("_noOfPagesInChapter")));
			hlvo.setChapterPath(cursor.getString(cursor
					.getColumnIndex("_chapterPath")));
			hlvo.setSelectedText(cursor.getString(cursor
					.getColumnIndex("_selectedText")));
			hlvo.set_noteText(cursor.getString(cursor
					.getColumnIndex("_noteText")));
			hlvo.setHasNote(cursor.getInt(cursor
					.getColumnIndex("_hasNote")) != 0);
			hlvo.set_backgroundColor((cursor.getInt(cursor
					.getColumnIndex("_backgroundColor"))));
		} catch (Exception e) {
			e.printStackTrace();
			isIntrospectionSuccess = false;
		}

		return isIntrospectionSuccess;
	}
	
	/**
	 * 插入记录
	 * 
	 * @param hlvo
	 */
	public void insertHighlight(HighlightVO hlvo) {
		ContentValues values = new ContentValues();
		values.put("_bookId", hlvo.getBookId());
		values.put("_startWordID", hlvo.getStartWordID());
		values.put("_endWordID", hlvo.getEndWordID());
		values.put("_chapterIndex", hlvo.getChapterIndex());
		values.put("_noOfPagesInChapter", hlvo.getNumOfPagesInChapter());
		values.put("_chapterPath", hlvo.getChapterPath());
		values.put("_selectedText", hlvo.getSelectedText());
		// The note flag is stored as "1" or "0" and read back with getInt in
		// introspectionHighlight.
		values.put("_hasNote", hlvo.hasNote() ? "1" : "0");
		values.put("_noteText", hlvo.get_noteText());
		values.put("_backgroundColor", hlvo.get_backgroundColor());

		long result = HighlightEngine.this.db.insert("highlight", null, values);
		// SQLiteDatabase.insert returns -1 on failure and the new row id otherwise; only the log
		// message differs.
		if (result < 0) {
			debug("插入记录失败: " + hlvo.getBookId());
		} else {
			debug("插入记录成功: " + hlvo.getBookId());
		}
	}

	/**
	 * Deletes the book's highlight at the same place (chapter, start and end word).
	 */
	public void deleteHighlight(HighlightVO hlvo) {
		// Removes only the rows for this book whose chapter and word range match exactly; the
		// numbers are bound as strings.
		HighlightEngine.this.db.delete("highlight", "_bookId=? and _chapterIndex=? and _startWordID=? and _endWordID=?",
				new String[] { hlvo.getBookId(), String.valueOf(hlvo.getChapterIndex()),
						String.valueOf(hlvo.getStartWordID()), String.valueOf(hlvo.getEndWordID()) });
	}

	/**
	 * Stores a changed colour and note of the book's highlight at the same place.
	 */
	public void updateHighlight(HighlightVO hlvo) {
		ContentValues values = new ContentValues();
		values.put("_hasNote", hlvo.hasNote() ? "1" : "0");
		values.put("_noteText", hlvo.get_noteText());
		values.put("_backgroundColor", hlvo.get_backgroundColor());
		// Only the note flag, note text and colour change; the book, chapter and word range in
		// hlvo select the row and keep their stored values.
		HighlightEngine.this.db.update("highlight", values, "_bookId=? and _chapterIndex=? and _startWordID=? and _endWordID=?",
				new String[] { hlvo.getBookId(), String.valueOf(hlvo.getChapterIndex()),
						String.valueOf(hlvo.getStartWordID()), String.valueOf(hlvo.getEndWordID()) });
	}
}
