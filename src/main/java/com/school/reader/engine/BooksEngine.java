/*
 * Maps the books table to EpubBook objects and builds the queries the library views use. Insert,
 * replace and delete pass straight to EpubEngine with this table name, and update targets the row
 * whose _id is in the values. The query methods split books into local ones, which have a
 * non-empty path, and genre matches, which have no path. Each result is sorted case-insensitively,
 * by title then author or by author then title.
 */
package com.school.reader.engine;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.school.reader.model.EpubBook;

import java.util.ArrayList;

public class BooksEngine extends EpubEngine {
	/** table name */
	private static final String TABLE_NAME = "books";
	
	/** table column ids */
	public static final String[] COLUMN_IDS = new String[] {
		"_id", //DB id 0
		"name", //Book title 1
		"author", //Book author 2
		"cover_image", //Book cover 3
		"path", //File path 4
		"genres", //Book genre(s) 5
		"file_url", //Download link 6
	};
	
	public BooksEngine(Context context) {
		super(context, TABLE_NAME);
	}
	
	/* 
     * Should convert the current record into an object.
     * 
     * @param cursor
     * @return
     */
	@Override
	public EpubBook cursorToObj(Cursor cursor) {
		// Reads only the current row; the caller positions the cursor.
		EpubBook obj = new EpubBook();
		obj.setId(cursor.getLong(cursor.getColumnIndex(COLUMN_IDS[0])));
		obj.setName(cursor.getString(cursor.getColumnIndex(COLUMN_IDS[1])));
		obj.setAuthor(cursor.getString(cursor.getColumnIndex(COLUMN_IDS[2])));
		obj.setCoverImage(cursor.getString(cursor.getColumnIndex(COLUMN_IDS[3])));
		obj.setPath(cursor.getString(cursor.getColumnIndex(COLUMN_IDS[4])));
		obj.setGenres(cursor.getString(cursor.getColumnIndex(COLUMN_IDS[5])));
		obj.setDownloadLink(cursor.getString(cursor.getColumnIndex(COLUMN_IDS[6])));
		return obj;
	}

	public ArrayList<EpubBook> cursorToList(Cursor cursor) {
		ArrayList<EpubBook> list = new ArrayList<EpubBook>();
		// Starts from the cursor's current position, so a fresh cursor at -1 yields every row. The
		// cursor is left open for the caller to close.
		while (cursor.moveToNext()) {
			list.add(cursorToObj(cursor));
        }
		return list;
	}

	@Override
	public long insert(ContentValues values) {
		return super.insert(values);
	}

	@Override
	public long insertOrReplace(ContentValues values) {
		return super.insertOrReplace(values);
	}

	@Override
	public long delete(ContentValues values) {
		return super.delete(values);
	}

	public long update(ContentValues values) {
		String whereClause = COLUMN_IDS[0] + "=?";
		// The row to change is picked by the _id carried in the values themselves.
		String[] whereArgs = {values.getAsString("_id")};
		return super.update(values, whereClause, whereArgs);
	}
	
	/**
	 * returns all the data in the table
	 * @return
	 */
	public Cursor getAllBooks() {
		return super.getAllData(COLUMN_IDS);
	}
	
	/**
	 * returns the local books (those with a file path), ordered by title
	 * @return
	 */
	public Cursor getLocalBooksByTitle() {
		// In SQL, NULL != '' gives NULL rather than true, so rows with a null path are excluded as
		// well as rows with an empty one.
		String where = COLUMN_IDS[4] + "!=''";
		return super.getSearchData(COLUMN_IDS, where, null, "lower(" + COLUMN_IDS[1] + "), lower(" + COLUMN_IDS[2] + ")");
	}
	
	public Cursor getLocalBooksByAuthor() {
		String where = COLUMN_IDS[4] + "!=''";
		return super.getSearchData(COLUMN_IDS, where, null, "lower(" + COLUMN_IDS[2] + "), lower(" + COLUMN_IDS[1] + ")");
	}
	
	public Cursor getGenreBooks(String genre) {
		// LIKE with % on both sides matches the genre anywhere in the genres text, and SQLite's
		// LIKE ignores ASCII case, so "sci" matches "Drama,Sci-Fi". A % or _ inside the genre
		// still acts as a wildcard, because escapeLiteral only doubles quotes.
		String where = COLUMN_IDS[5] + " LIKE '%" + escapeLiteral(genre) + "%' AND (" + COLUMN_IDS[4] + "='' OR " + COLUMN_IDS[4] + " is null)";
		return super.getSearchData(COLUMN_IDS, where, null, "lower(" + COLUMN_IDS[1] + "), lower(" + COLUMN_IDS[2] + ")");
	}
	
	public Cursor getGenreBooksByTitle(String genre) {
		String where = COLUMN_IDS[5] + " LIKE '%" + escapeLiteral(genre) + "%' AND (" + COLUMN_IDS[4] + "='' OR " + COLUMN_IDS[4] + " is null)";
		return super.getSearchData(COLUMN_IDS, where, null, "lower(" + COLUMN_IDS[1] + "), lower(" + COLUMN_IDS[2] + ")");
	}
	
	public Cursor getGenreBooksByAuthor(String genre) {
		String where = COLUMN_IDS[5] + " LIKE '%" + escapeLiteral(genre) + "%' AND (" + COLUMN_IDS[4] + "='' OR " + COLUMN_IDS[4] + " is null)";
		return super.getSearchData(COLUMN_IDS, where, null, "lower(" + COLUMN_IDS[2] + "), lower(" + COLUMN_IDS[1] + ")");
	}
	
	/** doubles single quotes so the value stays inside its SQL string literal */
	private static String escapeLiteral(String value) {
		// For example, O'Neil becomes O''Neil, and String.valueOf turns a null value into the text
		// "null".
		return String.valueOf(value).replace("'", "''");
	}
	
}
