/*
 * Stores and reads a book's bookmarks in the bookmark table of a per-book database. getInstance
 * keeps one engine for the most recent book id and closes and replaces it when a different id
 * arrives. The constructor opens the helper and a writable connection, and both stay open until
 * destroy. Both fetch methods map rows to BookmarkVO objects through introspectionBookmark, and
 * each insert is stamped with the current local time.
 */
package com.school.reader.engine;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.school.reader.dbhelper.BookmarkHelper;
import com.school.reader.vo.BookmarkVO;
import com.school.utils.DebugTagUtil;
import com.school.utils.LoggerUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class BookmarkEngine extends DatabaseEngine {
	private static BookmarkEngine instance = null;
	/**
	 * Starts as "default", so the first getInstance call with any other id takes the reset branch,
	 * which has nothing to close yet.
	 */
	private static String id = "default";

	Context context;
	private BookmarkHelper opener;
	private SQLiteDatabase db;
	
	private BookmarkEngine(Context context, String bookid) {
		super(context);
		// At this point db and opener are still null, so this only clears the static instance;
		// getInstance assigns it after the constructor returns.
		destroy();
		this.context = context;
		// The book id is appended to the database directory without adding a separator here, so
		// each book gets its own path.
		execAddPremission(getDatabasePath() + bookid);
		opener = new BookmarkHelper(context, getDatabasePath() + bookid, bookid);
		openDB();
	}
	
	public synchronized static BookmarkEngine getInstance(Context context, String bookid) {
		// Ids are compared ignoring case. After an engine is built for "BookA", a call with
		// "booka" returns that same engine, which still uses the "BookA" path.
		if(!id.equalsIgnoreCase(bookid)){
			if (instance != null) {
				instance.destroy();
			}
			instance = null;
			id = bookid;
		}
		if (instance == null){
			instance = new BookmarkEngine(context, bookid);
		}
		return instance;
	}
	
	public void openDB() {    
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
     * destroy the engine
     */
    public void destroy() {
    	closeDB();
    	closeHelper();
    	// Clears the static slot even when called on an older engine, so the next getInstance call
    	// builds a new one.
    	instance = null;
    }
    
    /**
     * gets all bookmarks of the book
     * @return
     */
	public ArrayList<BookmarkVO> fetchAllBookmarks(String bookid)
	{
		ArrayList<BookmarkVO> bkvos = new ArrayList<BookmarkVO>();
		String selectSql = "SELECT * from bookmark where bookid=? ORDER BY indexofchapter ASC";
        // String.valueOf turns a null id into the text "null", which matches only rows stored with
        // that text.
        Cursor cursor = db.rawQuery(selectSql, new String[] {String.valueOf(bookid)});
        while (cursor.moveToNext()) {
        	BookmarkVO bkvo = new BookmarkVO();
        	introspectionBookmark(cursor, bkvo);
        	bkvos.add(bkvo);
        } 
        cursor.close();
		return bkvos;
	}
    
	public List<BookmarkVO> fetchAllBookmarks(String bookid, int chapterid) {
		List<BookmarkVO> bkvos = new ArrayList<BookmarkVO>();
		// chapterid is formatted into the SQL as a number, and Locale.US keeps its digits ASCII
		// whatever the device locale.
		String selectSql = String.format(Locale.US,"SELECT * from bookmark where bookid=? and indexofchapter=%d ORDER BY indexofchapter ASC", chapterid);
        Cursor cursor = db.rawQuery(selectSql, new String[] {String.valueOf(bookid)});
        while (cursor.moveToNext()) {
        	BookmarkVO bkvo = new BookmarkVO();
        	introspectionBookmark(cursor, bkvo);
        	bkvos.add(bkvo);
        } 
        cursor.close();
		return bkvos;
	}
    
    /**
     * Returns false when reading any column throws. Fields read before the failure stay set, and
     * the fetch methods add the VO whatever this returns.
     */
    private boolean introspectionBookmark(Cursor cursor, BookmarkVO bkvo) {
    	boolean success = true;
    	try{
    		bkvo.setId(cursor.getInt(cursor.getColumnIndex("id")));//此id是bookmark表的id，不是chapter list中的id
            bkvo.setText(cursor.getString(cursor.getColumnIndex("text")));
            bkvo.setWordID(cursor.getInt(cursor.getColumnIndex("wordid")));
            bkvo.setBookid(cursor.getString(cursor.getColumnIndex("bookid")));
            bkvo.setIndexOfChapter(cursor.getInt(cursor.getColumnIndex("indexofchapter")));
            bkvo.setDatetime(cursor.getString(cursor.getColumnIndex("datetime")));
            bkvo.setChaptertitle(cursor.getString(cursor.getColumnIndex("chaptertitle")));
            bkvo.setRatio(cursor.getFloat(cursor.getColumnIndex("ratio")));
        }catch (Exception e) {
        	e.printStackTrace();
        	success = false;
        }
    	return success;
    }
    
	public void insertBookmark(BookmarkVO bkvo) {
		ContentValues values = new ContentValues();
		values.put("text", bkvo.getText());
		values.put("bookid", bkvo.getBookid());
		values.put("wordid", bkvo.getWordID());
		values.put("indexofchapter", bkvo.getIndexOfChapter());
		values.put("ratio", bkvo.getRatio());
		// The timestamp uses the device's default time zone; Locale.CHINA only fixes how the
		// digits are formatted.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		Calendar calendar   =   Calendar.getInstance(); 
		String datetime = sdf.format(calendar.getTime());
		values.put("datetime", datetime);
		values.put("chaptertitle", bkvo.getChaptertitle());
		db.insert("bookmark", null, values);
		// last_insert_rowid() is per connection, so it reports the row just inserted through db,
		// and the id is only logged. With FROM bookmark the query returns one row per table row,
		// all with the same value, and only the first is read.
		String querysql = "select last_insert_rowid() from bookmark";
		Cursor cursor = db.rawQuery(querysql, null);
		if(cursor.moveToFirst()){
			int strid = cursor.getInt(0);
			debug("插入记录ID: " + strid);
			cursor.close();
		}
	}

	public void deleteBookmark(BookmarkVO bookmark) {
		String whereClause = "id=?";
        String[] whereArgs = {String.valueOf(bookmark.getId())};
		// Deletes by the table's id alone, so the bookid on the VO plays no part.
		db.delete("bookmark", whereClause, whereArgs);
	}
    
    private void debug(final String strText)
	{
		LoggerUtil.i(DebugTagUtil.TAG_DATABASE_BOOKMARK , strText);
	}
    
}
