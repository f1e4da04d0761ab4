/*
 * Persists text selections, each with range, color, text and note, in a SQLite table named
 * selection, with one database file per book id, behind the same per-book singleton as getInstance
 * and destroy. Every lookup builds Selection objects from rows through introspectionSelection, and
 * lookups print errors instead of throwing. insertSelection is the write entry point. It looks up
 * an exact-range match with findSelectionFromSelection and then deletes, updates or inserts,
 * depending on whether that row exists and whether the requested color is SelectionColor.INITIAL.
 */
package com.school.reader.engine;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.school.reader.bean.Selection;
import com.school.reader.bean.SelectionColor;
import com.school.reader.dbhelper.SelectionHelper;
import com.school.utils.DebugTagUtil;
import com.school.utils.LoggerUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class SelectionEngine extends DatabaseEngine {
	Context context;
	private SelectionHelper opener;
	private SQLiteDatabase db;
	private static String id = "default";
	private static SelectionEngine instance;

	/**
	 * Opens the book's database file at once; the static instance cleared by destroy() here is set
	 * again by getInstance after the constructor returns.
	 */
	private SelectionEngine(final Context context, String filename) {
		super(context);
		destroy();
		this.context = context;
		execAddPremission(getDatabasePath() + filename);
		opener = new SelectionHelper(context, getDatabasePath() + filename,
				filename);
		openDB();
	}

	/**
	 * Reuses the engine while the book id matches case-insensitively; a different id closes the
	 * old engine's database before a new one is built.
	 */
	public synchronized static SelectionEngine getInstance(
			final Context context, String bookid) {
		if (!id.equalsIgnoreCase(bookid)) {
			if (instance != null) {
				instance.destroy();
			}
			instance = null;
			id = bookid;
		}
		if (instance == null) {

			instance = new SelectionEngine(context, bookid);
		}

		return instance;
	}

	private void openDB() {
		db = opener.getWritableDatabase();
	}

	private void closeDB() {
		if (db != null && db.isOpen()) {
			db.close();
			db = null;
		}
	}

	private void closeHelper() {
		if (opener != null) {
			opener.close();
			opener = null;
		}
	}

	/**
	 * Closes the database and then the helper and forgets the singleton; a reference held to this
	 * engine can no longer query afterwards.
	 */
	public void destroy() {
		closeDB();
		closeHelper();
		instance = null;
	}

	private void debug(String msg) {
		LoggerUtil.i(DebugTagUtil.TAG_DATABASE_SECTION, msg);
	}

	/*
	 * 获得一章内的所有的选择区域
	 */
	public List<Selection> fetchAllSelections(String bookid, int chapterIndex) {
		// The chapter number is formatted into the SQL with %d while bookid is bound as a
		// parameter. On any exception the rows gathered so far are returned, so the list is never
		// null but may be partial.
		List<Selection> sels = new ArrayList<Selection>();

		try {
			String tsql = "SELECT * from selection where bookid=? and chapterIndex=%d ORDER BY chapterIndex ASC";
			String sql = String.format(Locale.US, tsql, chapterIndex);
			Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(bookid) });
			while (cursor.moveToNext()) {
				Selection sel = new Selection();
				introspectionSelection(cursor, sel);
				sels.add(sel);
			}

			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sels;
	}

	/**
	 * Unlike the chapter variant, this returns null when an exception occurs, so callers such as
	 * findSelectionFromPosition must check for null.
	 */
	public List<Selection> fetchAllSelections(String bookid) {

		List<Selection> ss = new ArrayList<Selection>();
		try {
			String sql = "SELECT * from selection where bookid=? ";
			Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(bookid) });

			while (cursor.moveToNext()) {
				Selection sel = new Selection();
				introspectionSelection(cursor, sel);
				ss.add(sel);
			}

			cursor.close();
			return ss;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Logs every selection of the book, then returns the first row in chapter ci whose stored
	 * range covers start to end. Example: a stored range 10 to 40 matches start 15 and end 20, but
	 * not start 5 and end 20, because start_number 10 is above 5. Gives null on no match or on an
	 * error.
	 */
	public Selection findSelectionFromPosition(String bookid, int ci, int start,
			int end) {
		List<Selection> ss = fetchAllSelections(bookid);
		DebugTagUtil.debug_selection("本书所有的Selection : " + bookid);
		if (ss != null) {
			for (Selection selection : ss) {
				DebugTagUtil.debug_selection(selection.toString());
			}
		}
		DebugTagUtil.debug_selection("本书所有的Selection end.");

		Selection selection = null;
		try {
			String tsql = "SELECT * from selection where bookid=? and chapterIndex =%d and start_number<=%d and end_number>=%d ";
			String sql = String.format(Locale.US, tsql, ci, start, end);
			DebugTagUtil.debug_selection("当前selection 查询条件 : " + sql);
			Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(bookid) });

			if (cursor.moveToFirst()) {
				selection = new Selection();
				introspectionSelection(cursor, selection);
				DebugTagUtil.debug_selection("查询结果：" + selection.toString());
				cursor.close();
			} else {
				DebugTagUtil.debug_selection("查询结果：null");
				cursor.close();
			}
		} catch (Exception e) {
			DebugTagUtil.debug_selection("查询结果：异常");
			e.printStackTrace();
		}
		return selection;

	}

	/**
	 * The throws clause changes nothing here: every exception is caught and printed, so an unknown
	 * id and a failure both yield null.
	 */
	public Selection getSelectionById(int id) throws RuntimeException {
		Selection selection = null;

		try {
			String tsql = "SELECT * from selection where id=%d ";
			String sql = String.format(Locale.US, tsql, id);

			Cursor cursor = db.rawQuery(sql, null);

			if (cursor.moveToFirst()) {
				selection = new Selection();
				introspectionSelection(cursor, selection);
				cursor.close();
			} else {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return selection;
	}

	/**
	 * Copies each column into sel by name; if any read throws, it prints the trace and returns
	 * false. Callers in this class ignore the result and keep whatever fields were set.
	 */
	private boolean introspectionSelection(Cursor cursor, Selection sel) {
		try {
			sel.setId(cursor.getInt(cursor.getColumnIndex("id")));
			sel.setBookid(cursor.getString(cursor.getColumnIndex("bookid")));
			sel.setPageNumber(cursor.getInt(cursor.getColumnIndex("pageNumber")));
			sel.setFileName(cursor.getString(cursor.getColumnIndex("fileName")));
			sel.setChapterIndex(cursor.getInt(cursor
					.getColumnIndex("chapterIndex")));
			sel.setStart_number(cursor.getInt(cursor
					.getColumnIndex("start_number")));
			sel.setEnd_number(cursor.getInt(cursor.getColumnIndex("end_number")));
			sel.setNote(cursor.getString(cursor.getColumnIndex("note")));
			sel.setText(cursor.getString(cursor.getColumnIndex("text")));
			sel.setColor(cursor.getString(cursor.getColumnIndex("color")));
			sel.setDatetime(cursor.getString(cursor.getColumnIndex("datetime")));
			sel.setRatio(cursor.getFloat(cursor.getColumnIndex("ratio")));
			sel.setStart_verse_number(cursor.getInt(cursor
					.getColumnIndex("start_verse_number")));
			sel.setEnd_verse_number(cursor.getInt(cursor
					.getColumnIndex("end_verse_number")));

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Only the id is used; an id with no matching row deletes nothing.
	 */
	public void delete(Selection selection) {
		String whereClause = "id=?";
		// Specify arguments in placeholder order.
		String[] whereArgs = { String.valueOf(selection.getId()) };
		// Issue SQL statement.
		db.delete("selection", whereClause, whereArgs);
	}

	/**
	 * Rewrites every column of the row with this id and stamps datetime with the current time, so
	 * each update also moves the timestamp.
	 */
	private void update(Selection selection) {
		ContentValues values = new ContentValues();

		values.put("bookid", selection.getBookid());
		values.put("pageNumber", selection.getPageNumber());
		values.put("fileName", selection.getFileName());
		values.put("chapterIndex", selection.getChapterIndex());
		values.put("start_number", selection.getStart_number());
		values.put("end_number", selection.getEnd_number());
		values.put("note", selection.getNote());
		values.put("text", selection.getText());
		values.put("start_verse_number", selection.getStart_verse_number());
		values.put("end_verse_number", selection.getEnd_verse_number());
		values.put("color", selection.getColor());
		values.put("ratio", selection.getRatio());
		SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.CHINA);
		Calendar nowc = Calendar.getInstance();
		String cdate = time.format(nowc.getTime());
		values.put("datetime", cdate);

		String whereClause = "id=?";
		// Specify arguments in placeholder order.
		String[] whereArgs = { String.valueOf(selection.getId()) };
		// Issue SQL statement.
		db.update("selection", values, whereClause, whereArgs);
	}

	/**
	 * Writes the same columns as update plus a fresh timestamp but leaves out id. db.insert
	 * returns -1 on failure, which becomes false.
	 */
	private boolean insert(Selection selection) {

		ContentValues cv = new ContentValues();

		cv.put("bookid", selection.getBookid());
		cv.put("pageNumber", selection.getPageNumber());
		cv.put("fileName", selection.getFileName());
		cv.put("chapterIndex", selection.getChapterIndex());
		cv.put("start_number", selection.getStart_number());
		cv.put("end_number", selection.getEnd_number());
		cv.put("note", selection.getNote());
		cv.put("text", selection.getText());
		cv.put("start_verse_number", selection.getStart_verse_number());
		cv.put("end_verse_number", selection.getEnd_verse_number());
		cv.put("color", selection.getColor());

		cv.put("ratio", selection.getRatio());
		SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.CHINA);
		Calendar nowc = Calendar.getInstance();
		String cdate = time.format(nowc.getTime());
		cv.put("datetime", cdate);

		long rowId = db.insert("selection", null, cv);

		if (rowId < 0) {

			return false;
		}
		return true;
	}

	/**
	 * 判断该范围的选择区域是否存在，若存在则返回之，否则返回null
	 */
	public Selection findSelectionFromSelection(Selection sel) {
		// The match is exact on bookid, fileName and all four range numbers, so an overlapping but
		// different range counts as new. The numbers are formatted into the SQL and the two
		// strings are bound.
		Selection selection = null;

		try {
			String tsql = "SELECT * from selection where bookid=? and fileName=? and start_number=%d and end_number=%d  and start_verse_number=%d and end_verse_number=%d ";
			String sql = String.format(Locale.US, tsql,
					sel.getStart_number(), sel.getEnd_number(),
					sel.getStart_verse_number(), sel.getEnd_verse_number());

			Cursor cursor = db.rawQuery(sql, new String[] {
					String.valueOf(sel.getBookid()),
					String.valueOf(sel.getFileName()) });

			if (cursor.moveToFirst()) {
				selection = new Selection();
				introspectionSelection(cursor, selection);
				cursor.close();
			} else {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return selection;

	}

	/**
	 * Returns the id of the row that was found or inserted, even when that row was just deleted. A
	 * new range with the INITIAL color stores nothing and returns 0, and so does a failed insert.
	 */
	public int insertSelection(Selection selection) {
		int ret = 0;
		Selection sel = findSelectionFromSelection(selection);
		if (sel != null) {
			// 如果需要的颜色是初识颜色
			// 则把对应的选择区域删除
			// 否则更新对应的选择区域
			if (selection.getColor().equals(SelectionColor.INITIAL)) {
				delete(sel);
			} else {
				sel.setColor(selection.getColor());
				sel.setText(selection.getText());
				sel.setNote(selection.getNote());
				update(sel);
			}
			ret = sel.getId();
		} else {// 若不存在

			if (!selection.getColor().equals(SelectionColor.INITIAL)
					&& insert(selection)) {
				// last_insert_rowid() ignores the table and yields one row per table row, each
				// holding the id of this connection's last insert; the table holds at least the
				// new row, so reading the first row is enough.
				String tsql = "select last_insert_rowid() from selection";

				Cursor cursor = db.rawQuery(tsql, null);
				if (cursor.moveToFirst()) {
					int rid = cursor.getInt(0);
					selection.setId(rid);
					cursor.close();
				}
				ret = selection.getId();
			}
		}
		return ret;
	}
}
