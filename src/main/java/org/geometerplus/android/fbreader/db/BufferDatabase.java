/*
 * Keeps a SQLite table named Buffer. Each row records a page's start and end paragraph, element
 * and char indices for one Url2Md5 key under a given font size, margins, line spacing and
 * orientation. The constructor opens the database at once through the inner helper, which on first
 * creation runs the schema read from the asset sql/buffering.ddl. Inserts, lookups, deletes and
 * updates then share that one connection until onDestroy closes it.
 */
package org.geometerplus.android.fbreader.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

@SuppressLint("NewApi")
public class BufferDatabase {
	class DBHelper extends SQLiteOpenHelper {
		/**
		 * Schema version given to SQLiteOpenHelper; onUpgrade has no body, so raising it runs no
		 * migration.
		 */
		public static final int version = 1;	
		/**
		 * Reads the asset line by line and joins the lines with no separator between them. On any
		 * exception it returns what was read so far, possibly an empty string.
		 */
		public String stringFromAssets(String fileName) {
			StringBuilder result = new StringBuilder();
			InputStream is = null;
			InputStreamReader di = null;
			BufferedReader br = null;
			try {
				is = context.getResources().getAssets().open(fileName, AssetManager.ACCESS_RANDOM);
				di = new InputStreamReader(is);
				br = new BufferedReader(di);
				String line = null;
				while ((line = br.readLine()) != null) {
					result.append(line);
				}
			} catch (Exception e) {
				e.getMessage();
			} finally{
				try {
					if(di!=null){	di.close();	}
					if(is!=null){	is.close();	}					
					if(br!=null){	br.close();	}
				} catch (Exception e) {
					  e.getMessage();
				}
			}
			return result.toString();
		}

		public DBHelper(Context context, String name) {
			super(context, name, null, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// onCreate runs only when the database file does not yet exist.
			String sql = this.stringFromAssets("sql/buffering.ddl");
	    	// execSQL runs a single statement, so the asset is expected to hold one statement.
	    	db.execSQL(sql);
		}


		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
	
	private DBHelper opener ;
	/**
	 * Read by the inner helper when loading the schema asset, so it must be set before the helper
	 * is built.
	 */
	Context context;
	private SQLiteDatabase db;

	public BufferDatabase(Context context, String dbPath) {
		super();
		this.context = context;
		opener = new DBHelper(this.context, dbPath);
		// Opening here triggers onCreate on a fresh file, which reads the asset through context,
		// so the assignment above must come first; open errors surface from the constructor.
		db = opener.getWritableDatabase();
	}
	
	public void onDestroy() {
		// The isOpen check makes repeated calls harmless; db is never reopened, so later queries
		// would use a closed database.
		if (db.isOpen()) {
			db.close();
		}
	}

	/**
	 * Formats the current time in the device's time zone with a 24-hour year-month-day
	 * hour:minute:second pattern.
	 */
	public String getDateString(){
		Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String formattedDate = df.format(c.getTime());
		return formattedDate;
	}
	
	/**
	 * Adds one row without checking for an existing row with the same Url2Md5 and PageId, and
	 * without putting BookCode, which is left to the schema.
	 */
	public void insertBuffer(BufferInfo bi){
		ContentValues values = new ContentValues();
		values.put("Url2Md5", bi.url2Md5);
		values.put("PageId", bi.pageId);
		values.put("FontSize", bi.fontSize);
		values.put("TopMargin", bi.topMargin);
		values.put("LeftMargin", bi.leftMargin);
		values.put("LineSpace", bi.lineSpace);
		values.put("Orientation", bi.orientation);
		values.put("StartParagraphIndex", bi.startParagraphIndex);
		values.put("StartElementIndex", bi.startElementIndex);
		values.put("StartCharIndex", bi.startCharIndex);
		values.put("EndParagraphIndex", bi.endParagraphIndex);
		values.put("EndElementIndex", bi.endElementIndex);
		values.put("EndCharIndex", bi.endCharIndex);
		db.insert("Buffer", null, values);
	}
	
	public void deleteBookmarkByCode(String url2md5){
		// Removes every row for the key, across all layouts and pages.
		String sql = "DELETE FROM Buffer where Url2Md5 = ?";
		db.execSQL(sql, new Object[] { String.valueOf(url2md5) });
	}
	
	public ArrayList<BufferInfo> fetchBufferInfo(String url2md5, int fontSize, int topMargin, int leftMargin, int LineSpace, int orientation){
		ArrayList<BufferInfo> bis = new ArrayList<BufferInfo>();
		// Layout numbers are formatted into the SQL with Locale.US so the digits stay ASCII, and
		// only the key is bound. A row matches only if all five values are equal, e.g. fontSize 18
		// skips rows saved at 20. Results come back highest PageId first.
		String sql = String.format(Locale.US,
				"SELECT * from Buffer where Url2Md5=?  AND FontSize=%d AND TopMargin=%d AND LeftMargin=%d AND LineSpace=%d AND Orientation=%d ORDER BY PageId DESC",
				fontSize, topMargin, leftMargin, LineSpace, orientation);
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(url2md5) });
		BufferInfo bi = null;
		// No matches give an empty list, not null.
		while (cursor.moveToNext()) {
			bi = new BufferInfo();
			bi.bookCode = cursor.getInt(cursor.getColumnIndex("BookCode"));
			bi.url2Md5 = cursor.getString(cursor.getColumnIndex("Url2Md5"));
			bi.pageId = cursor.getInt(cursor.getColumnIndex("PageId"));
			bi.fontSize = cursor.getInt(cursor.getColumnIndex("FontSize"));
			bi.topMargin = cursor.getInt(cursor.getColumnIndex("TopMargin"));
			bi.leftMargin = cursor.getInt(cursor.getColumnIndex("LeftMargin"));
			bi.lineSpace = cursor.getInt(cursor.getColumnIndex("LineSpace"));
			bi.orientation = cursor.getInt(cursor.getColumnIndex("Orientation"));
			bi.startParagraphIndex = cursor.getInt(cursor.getColumnIndex("StartParagraphIndex"));
			bi.startElementIndex = cursor.getInt(cursor.getColumnIndex("StartElementIndex"));
			bi.startCharIndex = cursor.getInt(cursor.getColumnIndex("StartCharIndex"));
			bi.endParagraphIndex = cursor.getInt(cursor.getColumnIndex("EndParagraphIndex"));
			bi.endElementIndex = cursor.getInt(cursor.getColumnIndex("EndElementIndex"));
			bi.endCharIndex = cursor.getInt(cursor.getColumnIndex("EndCharIndex"));
			bis.add(bi);
		}
		cursor.close();
		return bis;
	}

	/**
	 * Rewrites BookCode, layout and positions on rows matching both page id and key; Url2Md5 and
	 * PageId are left unchanged, and nothing is inserted when no row matches.
	 */
	public void updateBook(BufferInfo bi) {
		ContentValues values = new ContentValues();
		values.put("BookCode", bi.bookCode);
		values.put("FontSize", bi.fontSize);
		values.put("TopMargin", bi.topMargin);
		values.put("LeftMargin", bi.leftMargin);
		values.put("LineSpace", bi.lineSpace);
		values.put("Orientation", bi.orientation);
		values.put("StartParagraphIndex", bi.startParagraphIndex);
		values.put("StartElementIndex", bi.startElementIndex);
		values.put("StartCharIndex", bi.startCharIndex);
		values.put("EndParagraphIndex", bi.endParagraphIndex);
		values.put("EndElementIndex", bi.endElementIndex);
		values.put("EndCharIndex", bi.endCharIndex);
		String whereClause=String.format(Locale.US, "PageId=%d AND Url2Md5=?", bi.pageId);
		db.update("Buffer", values, whereClause, new String[] { String.valueOf(bi.url2Md5) });
	}

}
