/*
 * Stand-in for the FBReader engine (org.geometerplus.android), which no registry serves: the
 * reader's store of notes, an SQLite table in the app's databases (the engine's library service
 * kept them in its own database), and the six highlight styles of the notes (style_1 ... style_6).
 */
package org.geometerplus.android.fbreader.libraryService;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.android.bean.ReadHistory;
import org.geometerplus.fbreader.book.Booknote;
import org.geometerplus.fbreader.book.HighlightingStyle;
import org.geometerplus.fbreader.book.IBookCollection;
import org.geometerplus.zlibrary.core.util.ZLColor;

public class BookCollectionShadow implements IBookCollection {
	private static final int[] STYLE_COLORS = { 0xcc0000, 0xff6600, 0x308000, 0x009264, 0x0066cc, 0x9000cc };
	private static final String[] COLUMNS = { "noteid", "bookid", "modelid", "text", "spara", "sword", "schar",
			"epara", "eword", "echar", "ppara", "pword", "pchar", "srctext", "createtime", "style", "userid",
			"commitflag", "guid", "version", "urlwap" };
	private SQLiteDatabase myDatabase;

	/** Opens the store and runs the task (at once: the store is in this process). */
	public synchronized void bindToService(Context context, Runnable onBindAction) {
		if (myDatabase == null) {
			myDatabase = context.getApplicationContext().openOrCreateDatabase("fbreader_booknotes.db",
					Context.MODE_PRIVATE, null);
			myDatabase.execSQL("CREATE TABLE IF NOT EXISTS booknotes (noteid INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "bookid INTEGER, modelid TEXT, text TEXT, spara INTEGER, sword INTEGER, schar INTEGER, "
					+ "epara INTEGER, eword INTEGER, echar INTEGER, ppara INTEGER, pword INTEGER, pchar INTEGER, "
					+ "srctext TEXT, createtime TEXT, style TEXT, userid TEXT, commitflag INTEGER, guid TEXT, "
					+ "version TEXT, urlwap TEXT)");
		}
		if (onBindAction != null) {
			onBindAction.run();
		}
	}

	/** The reading position kept for a book (by its md5), or null (table readhistory in the same store). */
	public synchronized ReadHistory getReadHistory(String bookMd5) {
		if (myDatabase == null) {
			return null;
		}
		createReadHistory();
		Cursor c = myDatabase.rawQuery("SELECT history_id, book_md5, page_all, page_reading FROM readhistory WHERE book_md5 = ?",
				new String[] { bookMd5 });
		try {
			return c.moveToFirst() ? new ReadHistory(c.getLong(0), c.getString(1), c.getInt(2), c.getInt(3)) : null;
		} finally {
			c.close();
		}
	}

	/** Forgets the reading position of a book (by its md5). */
	public synchronized void deleteReadHistory(String bookMd5) {
		if (myDatabase == null) {
			return;
		}
		createReadHistory();
		myDatabase.delete("readhistory", "book_md5 = ?", new String[] { bookMd5 });
	}

	private void createReadHistory() {
		myDatabase.execSQL("CREATE TABLE IF NOT EXISTS readhistory (history_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "book_md5 TEXT, page_all INTEGER, page_reading INTEGER)");
	}

	public synchronized void unbind() {
		if (myDatabase != null) {
			myDatabase.close();
			myDatabase = null;
		}
	}

	public HighlightingStyle getHighlightingStyle(int styleId) {
		if (styleId < 1 || styleId > STYLE_COLORS.length) {
			return null;
		}
		return new HighlightingStyle(styleId, "style_" + styleId, new ZLColor(STYLE_COLORS[styleId - 1]),
				new ZLColor(255, 255, 255));
	}

	public HighlightingStyle getHighlightingStyle(String styleName) {
		try {
			return styleName == null ? null : getHighlightingStyle(Integer.parseInt(styleName.replace("style_", "")));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public synchronized List<Booknote> getBooknotes() {
		List<Booknote> notes = new ArrayList<Booknote>();
		if (myDatabase == null) {
			return notes;
		}
		Cursor c = myDatabase.query("booknotes", COLUMNS, null, null, null, null, "noteid");
		try {
			while (c.moveToNext()) {
				notes.add(new Booknote(c.getLong(0), c.getLong(1), c.getString(2), c.getString(3), c.getInt(4),
						c.getInt(5), c.getInt(6), c.getInt(7), c.getInt(8), c.getInt(9), c.getInt(10), c.getInt(11),
						c.getInt(12), c.getString(13), c.getString(14), c.getString(15), c.getString(16), c.getLong(17),
						c.getString(18), c.getString(19), c.getString(20)));
			}
		} finally {
			c.close();
		}
		return notes;
	}

	public synchronized void saveBooknote(Booknote b) {
		if (myDatabase == null) {
			return;
		}
		ContentValues v = new ContentValues();
		v.put("bookid", b.getBookid());
		v.put("modelid", b.getModelId());
		v.put("text", b.getText());
		v.put("spara", b.getStarPra());
		v.put("sword", b.getStarWord());
		v.put("schar", b.getStarChar());
		v.put("epara", b.getEndPra());
		v.put("eword", b.getEndWord());
		v.put("echar", b.getEndChar());
		v.put("ppara", b.getPagePra());
		v.put("pword", b.getPageWord());
		v.put("pchar", b.getPageChar());
		v.put("srctext", b.getSrcText());
		v.put("createtime", b.getCreatetime());
		v.put("style", b.getStyle_name());
		v.put("userid", b.getUserId());
		v.put("commitflag", b.getCommitFlag());
		v.put("guid", b.getEbookGuid());
		v.put("version", b.getVersion());
		v.put("urlwap", b.getNoteUrlWap());
		if (b.getNoteid() > 0) {
			myDatabase.update("booknotes", v, "noteid = ?", new String[] { String.valueOf(b.getNoteid()) });
		} else {
			b.setNoteid(myDatabase.insert("booknotes", null, v));
		}
	}

	public synchronized void deleteBooknote(Booknote booknote) {
		if (myDatabase != null) {
			myDatabase.delete("booknotes", "noteid = ?", new String[] { String.valueOf(booknote.getNoteid()) });
		}
	}
}
