/*
 * Caches per-book pagination results in a SQLite database, one file per book, across three tables:
 * accurate chapter page counts, cursory chapter lengths and page-count estimates, and per-page
 * content. Each row is keyed by book, chapter (and page, for content) plus a layout signature of
 * ten render-setting values stored as formatted strings. getInstance keeps one engine for the
 * current book id and opens its writable database, and every fetch, insert and delete runs on that
 * shared handle. Inserts are upserts built on the fetch methods. Readers parse the stored strings
 * back into numbers, so writers and lookups must format settings identically.
 */
package com.school.reader.engine;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.school.reader.bean.PaginationAccurate;
import com.school.reader.bean.PaginationContent;
import com.school.reader.bean.PaginationCursory;
import com.school.reader.dbhelper.PaginationHelper;
import com.school.reader.settings.RenderSettings;
import com.school.utils.DebugTagUtil;
import com.school.utils.LoggerUtil;

import java.util.ArrayList;

public class PaginationEngine extends DatabaseEngine {

	/**
	 * Engine for the book held in id. Cleared by destroy and by getInstance when the book changes,
	 * so at most one engine is cached at a time.
	 */
	private static PaginationEngine instatnce;
	/**
	 * Helper bound to this book's database file. Set in the constructor and released by
	 * closeHelper.
	 */
	private PaginationHelper opener;
	/**
	 * Writable handle used by every query and write. It is null after destroy, so the object must
	 * not be used after that.
	 */
	private SQLiteDatabase db;
	Context context;
	/**
	 * Book id of the cached instance. It starts as "default", so the first call with any id that
	 * differs ignoring case builds a new engine.
	 */
	private static String id = "default";

	/**
	 * Private, so instances only come from getInstance. That method assigns the result to
	 * instatnce right after construction.
	 */
	private PaginationEngine(Context context, String bookId) {
		super(context);
		// On a fresh object, db and opener are still null, so this call only clears the static
		// instatnce reference.
		destroy();
		this.context = context;
		// The database file name is the path from DatabaseEngine with the book id appended
		// directly. No separator is added here, so each book gets its own file.
		execAddPremission(getDatabasePath() + bookId);
		opener = new PaginationHelper(context, getDatabasePath() + bookId, bookId);
		// The database is opened eagerly, so db is ready for the fetch and insert methods as soon
		// as getInstance returns.
		openDB();
	}

	public synchronized static PaginationEngine getInstance(Context context, String bookid) {
		// Book ids are compared ignoring case, so "Book1" and "book1" share one instance. Any
		// other id closes the cached engine and builds an instance bound to that book's file.
		if(!id.equalsIgnoreCase(bookid)){
			// The previous book's engine is closed before it is replaced. Otherwise its database
			// and helper would stay open with no reference left to close them.
			if (instatnce != null) {
				instatnce.destroy();
			}
			instatnce = null;
			id = bookid;
		}
		
		if (instatnce == null) {
			instatnce = new PaginationEngine(context, bookid);
		}
		return instatnce;
	}

	/**
	 * Needs opener to be non-null, which holds from construction until destroy runs.
	 */
	public void openDB() {
		db = opener.getWritableDatabase();
	}

	/**
	 * The null and isOpen checks let closeDB run more than once, as it does when destroy is called
	 * repeatedly.
	 */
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
	 * Closes the database first and then the helper that produced it. Clearing instatnce means the
	 * next getInstance call, even for the same book id, constructs a fresh engine.
	 */
	public void destroy() {
		closeDB();
		closeHelper();
		instatnce = null;
	}

	private void debug(String message) {
		LoggerUtil.i(DebugTagUtil.TAG_DATABASE_PAGINATION, message);
	}
	
	
	/**
	 * Returns the first accurate-pagination row for this href that parses, or null. With null
	 * settings, any layout matches. Otherwise, all ten stored settings strings must equal the
	 * current ones.
	 */
	public PaginationAccurate fetchPaginationAccurate(String href,RenderSettings mRendersettings) {
		String selectSql = "";
		String[] selectionArgs = null;
		// A null settings object drops the layout filter, so a row saved under any text zoom,
		// margins or font can be returned.
		if(mRendersettings==null){
			selectSql = "SELECT * from paginationaccurate where href=?";
			selectionArgs = new String[]{String.valueOf(href)};
		}else{
			selectSql = "SELECT * from paginationaccurate where href=? and textzoom =? and orientation =? and marginleft=? and margintop =? " + "and marginright =? and marginbottom =? and fontfamily =?  and lineheight =? and transitionType =? ";
			// Arguments are built the same way the insert methods store them, because the columns
			// are compared as text. For example, textzoom 100 becomes "100" and a left margin of
			// 12.5 becomes "12.50". String.format uses the default locale, so such a value may be
			// written as "12,50"; it still matches because writer and query format alike.
			selectionArgs = new String[]{String.valueOf(href),String.valueOf(String.format("%d", mRendersettings.mTextZoom)),String.valueOf(String.format("%d", mRendersettings.orientation)),String.valueOf(String.format("%.2f", mRendersettings.mLeftMargin)),String.valueOf(String.format("%.2f", mRendersettings.mTopMargin)),String.valueOf(String.format("%.2f", mRendersettings.mRightMargin)),String.valueOf(String.format("%.2f", mRendersettings.mBottomMargin)),String.valueOf(mRendersettings.mFontFamily),String.valueOf(String.format("%.2f", mRendersettings.mLineHeight)),String.valueOf(String.format("%d",  RendersettingEngine.getInteger(mRendersettings.transitionType)))};
		}
		Cursor cursor = db.rawQuery(selectSql, selectionArgs);
		PaginationAccurate temp = null;
		// Stops at the first row that introspectionPaginationAccurate fills without an exception.
		// Rows that fail to parse are skipped.
		while (cursor != null && cursor.moveToNext()) {
			temp = new PaginationAccurate();
			if (introspectionPaginationAccurate(cursor, temp,mRendersettings)) {
				break;
			}
			// Resets temp so a half-filled object from a failed row is never returned when no
			// later row parses.
			temp = null;

		}
		// The cursor is closed before returning. temp is null when the query matched nothing or no
		// matching row parsed.
		cursor.close();
		return temp;
	}
	
	/**
	 * Writes one accurate-pagination row for the chapter under the given layout, updating an
	 * existing row if one exists. mRendersettings must be non-null, since every settings field is
	 * read unguarded.
	 */
	public void insertPaginationAccurate(PaginationAccurate pa,RenderSettings mRendersettings) {
		ContentValues values = new ContentValues();
		DebugTagUtil.debug_pagi(pa.toString());
		values.put("href", pa.getHref());
		values.put("bookid", pa.getBookid());
		values.put("chapterid", pa.getChapterid());
		values.put("chapterindex", pa.getChapterindex());
		values.put("prechapterpagescount", pa.getPrechapterpagescount());
		values.put("chapterpagescount", pa.getChapterpagescount());
		values.put("fontsize", pa.getFontsize());
		// These settings strings must use exactly the formats in the fetch queries. Any change on
		// one side alone means later lookups stop finding the row.
		values.put("textzoom", String.valueOf(String.format("%d", mRendersettings.mTextZoom)));
		values.put("orientation", String.valueOf(String.format("%d", mRendersettings.orientation)));
		values.put("marginleft", String.valueOf(String.format("%.2f", mRendersettings.mLeftMargin)));
		values.put("margintop", String.valueOf(String.format("%.2f", mRendersettings.mTopMargin)));
		values.put("marginright", String.valueOf(String.format("%.2f", mRendersettings.mRightMargin)));
		values.put("marginbottom", String.valueOf(String.format("%.2f", mRendersettings.mBottomMargin)));
		values.put("fontfamily", mRendersettings.mFontFamily);
		values.put("lineheight", String.valueOf(String.format("%.2f", mRendersettings.mLineHeight)));
		values.put("transitionType", String.valueOf(String.format("%d",  RendersettingEngine.getInteger(mRendersettings.transitionType))));

		values.put("resv1", pa.getResv1());
		values.put("resv2", pa.getResv2());
		values.put("resv3", pa.getResv3());
		values.put("resv4", pa.getResv4());
		values.put("resv5", pa.getResv5());
		
		// Looks for a row with the same book, layout and chapter index. This loads every row of
		// the book for that layout and filters by chapter in memory.
		ArrayList<PaginationAccurate> infos =fetchPaginationInfoAccurate(pa.getBookid(), pa.getChapterindex(),mRendersettings);
		if (infos != null && infos.size() > 0 ){
			// Only the first matching row is updated. Any other rows with the same key are left
			// untouched, and the update's row count is not checked.
			db.update("paginationaccurate", values, "id=?", new String[]{String.valueOf(infos.get(0).getId())});
		}
		else if (db.insert("paginationaccurate", null, values) < 0) {
			debug("插入记录失败PaginationAccurate: " + pa.getBookid());
		} else {
			debug("插入记录成功PaginationAccurate: " + pa.getBookid());
		}

	}
	
	/**
	 * Narrows fetchAllPaginationInfoAccurate to one chapter and never returns null. Example:
	 * stored chapters 0, 1, 1, 2 with chapterindex 1 give a list of two rows; a null result from
	 * the full fetch gives an empty list.
	 */
	public ArrayList<PaginationAccurate> fetchPaginationInfoAccurate(String bookid,int chapterindex,RenderSettings mRendersettings){
		ArrayList<PaginationAccurate> infos = fetchAllPaginationInfoAccurate(bookid,mRendersettings);
		ArrayList<PaginationAccurate> pats =new ArrayList<PaginationAccurate>();
		if(infos != null&&infos.size()>0){
			for(PaginationAccurate pis: infos){
				if(pis.getChapterindex() == chapterindex){
					pats.add(pis);
				}
			}
		}
		return pats;
	}
	
	/**
	 * Returns every accurate row for the book in ascending chapter order, optionally limited to
	 * one layout. Any exception is printed and turns into a null return, which callers must allow
	 * for.
	 */
	public ArrayList<PaginationAccurate> fetchAllPaginationInfoAccurate(String bookid,RenderSettings mRendersettings) {
		ArrayList<PaginationAccurate> apnts = new ArrayList<PaginationAccurate>();
		try {
			String selectSql ="";
			String[] selectionArgs = null;
			if(mRendersettings == null){
				// With null settings, rows of all layouts for the book are returned together, so
				// the same chapter can appear more than once.
				selectSql = "SELECT * from paginationaccurate where bookid=?   "
						+ " ORDER BY chapterindex ASC";
				selectionArgs = new String[]{String.valueOf(bookid)};
			}else{
				selectSql = "SELECT * from paginationaccurate where bookid=? and textzoom= ? and orientation= ? and marginleft= ? and margintop = ? and marginright =? and marginbottom = ? and fontfamily = ?  and lineheight = ? and transitionType =?  ORDER BY chapterindex ASC";
				selectionArgs = new String[]{String.valueOf(bookid),String.valueOf(String.format("%d", mRendersettings.mTextZoom)),String.valueOf(String.format("%d", mRendersettings.orientation)),String.valueOf(String.format("%.2f", mRendersettings.mLeftMargin)),String.valueOf(String.format("%.2f", mRendersettings.mTopMargin)),String.valueOf(String.format("%.2f", mRendersettings.mRightMargin)),String.valueOf(String.format("%.2f", mRendersettings.mBottomMargin)),String.valueOf(mRendersettings.mFontFamily),String.valueOf(String.format("%.2f", mRendersettings.mLineHeight)),String.valueOf(String.format("%d",  RendersettingEngine.getInteger(mRendersettings.transitionType)))};
			}
			Cursor cursor = db.rawQuery(selectSql, selectionArgs);
			PaginationAccurate temp = null;
			while (cursor.moveToNext()) {
				temp = new PaginationAccurate();
				introspectionPaginationAccurate(cursor, temp,mRendersettings);
				apnts.add(temp);
			}
			cursor.close();
			return apnts;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Copies one cursor row into pa and reports whether it got through every column. Numeric
	 * settings are stored as text and parsed back here. On any exception it returns false, leaving
	 * pa holding only the fields set before the failure.
	 */
	private boolean introspectionPaginationAccurate(Cursor cursor,PaginationAccurate pa,RenderSettings mRendersettings){
		try {
			int idIndex = cursor.getColumnIndex("id");
			int hrefIndex = cursor.getColumnIndex("href");
			int bookidIndex = cursor.getColumnIndex("bookid");
			int chapteridIndex = cursor.getColumnIndex("chapterid");
			int pagechapteridIndex = cursor.getColumnIndex("chapterindex");
			int prechapterpagescountIndex = cursor.getColumnIndex("prechapterpagescount");
			int chapterpagescountIndex = cursor.getColumnIndex("chapterpagescount");
			int fontsizeIndex = cursor.getColumnIndex("fontsize");
			int textzoomIndex = cursor.getColumnIndex("textzoom");
			int orientationIndex = cursor.getColumnIndex("orientation");
			int marginleftIndex = cursor.getColumnIndex("marginleft");
			int margintopIndex = cursor.getColumnIndex("margintop");
			int marginrightIndex = cursor.getColumnIndex("marginright");
			int marginbottomIndex = cursor.getColumnIndex("marginbottom");
			int fontfamilyIndex = cursor.getColumnIndex("fontfamily");
			int lineheightIndex = cursor.getColumnIndex("lineheight");
			int transitionTypeIndex = cursor.getColumnIndex("transitionType");
			int resv1Index = cursor.getColumnIndex("resv1");
			int resv2Index = cursor.getColumnIndex("resv2");
			int resv3Index = cursor.getColumnIndex("resv3");
			int resv4Index = cursor.getColumnIndex("resv4");
			int resv5Index = cursor.getColumnIndex("resv5");

			
			pa.setId(cursor.getInt(idIndex));
			pa.setHref(cursor.getString(hrefIndex));
			pa.setBookid(cursor.getString(bookidIndex));
			pa.setChapterid(cursor.getString(chapteridIndex));
			pa.setChapterindex(cursor.getInt(pagechapteridIndex));
			// This column has its own try, so a failure here leaves prechapterpagescount unset
			// while the remaining columns are still read.
			try {
				pa.setPrechapterpagescount(cursor.getInt(prechapterpagescountIndex));
			} catch (Exception e) {
				e.printStackTrace();
			}
			pa.setChapterpagescount(cursor.getInt(chapterpagescountIndex));
			pa.setFontsize(cursor.getInt(fontsizeIndex));
			// Settings columns hold text, so they are parsed with Integer.valueOf. Text that is
			// not a plain integer throws NumberFormatException, which the outer catch turns into a
			// false result.
			pa.setTextzoom(Integer.valueOf(cursor.getString(textzoomIndex)));
			pa.setOrientation(Integer.valueOf(cursor.getString(orientationIndex)));
			// Replacing commas undoes locale formatting from the writers. Example: "12,50" becomes
			// "12.50", which parses to 12.5f; Float.valueOf would reject the comma form.
			pa.setMarginleft(Float.valueOf(cursor.getString(marginleftIndex).replace(',', '.')));
			pa.setMargintop(Float.valueOf(cursor.getString(margintopIndex).replace(',', '.')));
			pa.setMarginright(Float.valueOf(cursor.getString(marginrightIndex).replace(',', '.')));
			pa.setMarginbottom(Float.valueOf(cursor.getString(marginbottomIndex).replace(',', '.')));
			pa.setFontfamily(cursor.getString(fontfamilyIndex));
			pa.setLineheight(Float.valueOf(cursor.getString(lineheightIndex).replace(',', '.')));
			pa.setTransitionType(Integer.valueOf(cursor.getString(transitionTypeIndex)));
			// reserved columns are read but not kept
			cursor.getString(resv1Index);
			cursor.getString(resv2Index);
			cursor.getString(resv3Index);
			cursor.getString(resv4Index);
			cursor.getString(resv5Index);
			// Reached only when every column parsed, which callers such as fetchPaginationAccurate
			// use to accept the row.
			return true;
		
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Same lookup as fetchPaginationAccurate, but against the paginationcursory table, returning
	 * the first row that introspectionPaginationCursory parses, or null.
	 */
	public PaginationCursory fetchPaginationCursory(String href,RenderSettings mRendersettings) {
		String selectSql = "";
		String[] selectionArgs = null;
		if(mRendersettings==null){
			selectSql = "SELECT * from paginationcursory where href=?";
			selectionArgs = new String[]{String.valueOf(href)};
		}else{
			selectSql = "SELECT * from paginationcursory where href=? and textzoom =? and orientation =? and marginleft=? and margintop =?" + " and marginright =? and marginbottom =? and fontfamily =?  and lineheight =? and transitionType =? ";
			selectionArgs = new String[]{String.valueOf(href),String.valueOf(String.format("%d", mRendersettings.mTextZoom)),String.valueOf(String.format("%d", mRendersettings.orientation)),String.valueOf(String.format("%.2f", mRendersettings.mLeftMargin)),String.valueOf(String.format("%.2f", mRendersettings.mTopMargin)),String.valueOf(String.format("%.2f", mRendersettings.mRightMargin)),String.valueOf(String.format("%.2f", mRendersettings.mBottomMargin)),String.valueOf(mRendersettings.mFontFamily),String.valueOf(String.format("%.2f", mRendersettings.mLineHeight)),String.valueOf(String.format("%d",  RendersettingEngine.getInteger(mRendersettings.transitionType)))};
		}
		Cursor cursor = db.rawQuery(selectSql, selectionArgs);
		PaginationCursory temp = null;
		// Rows that fail to parse are skipped and temp is reset, so only a fully read row is
		// returned.
		while (cursor != null && cursor.moveToNext()) {
			temp = new PaginationCursory();
			if (introspectionPaginationCursory(cursor, temp,mRendersettings)) {
				break;
			}
			temp = null;

		}
		cursor.close();
		return temp;
	}
	
	
	/**
	 * Upserts one cursory row per book, layout and chapter. The whole body sits in a try, so any
	 * failure, including null settings, is only printed and nothing is written.
	 */
	public void insertPaginationCursory(PaginationCursory pc,RenderSettings mRendersettings) {
		try {
			
		ContentValues values = new ContentValues();
		values.put("href", pc.getHref());
		values.put("bookid", pc.getBookid());
		values.put("chapterid", pc.getChapterid());
		values.put("chapterindex", pc.getChapterindex());
		// Chapter lengths are stored as two-decimal text. For example, 1234.567 is saved as
		// "1234.57", so reads return values rounded to hundredths.
		values.put("prechapterLength", String.valueOf(String.format("%.2f", pc.getPrechapterLength())));
		values.put("chapterLength", String.valueOf(String.format("%.2f", pc.getChapterLength())));
		// The column name must match the one read in introspectionPaginationCursory, or the count
		// is written and read from different columns.
		values.put("precghapterPageCounts", pc.getPrechapterPageCounts());
		values.put("chapterPageCounts", pc.getChapterPageCounts());
		values.put("fontsize", pc.getFontsize());
		values.put("chapterindex",pc.getChapterindex());
		values.put("textzoom", String.valueOf(String.format("%d", mRendersettings.mTextZoom)));
		values.put("orientation", String.valueOf(String.format("%d", mRendersettings.orientation)));
		values.put("marginleft", String.valueOf(String.format("%.2f", mRendersettings.mLeftMargin)));
		values.put("margintop", String.valueOf(String.format("%.2f", mRendersettings.mTopMargin)));
		values.put("marginright", String.valueOf(String.format("%.2f", mRendersettings.mRightMargin)));
		values.put("marginbottom", String.valueOf(String.format("%.2f", mRendersettings.mBottomMargin)));
		values.put("fontfamily", mRendersettings.mFontFamily);
		values.put("lineheight", String.valueOf(String.format("%.2f", mRendersettings.mLineHeight)));
		values.put("transitionType", String.valueOf(String.format("%d",  RendersettingEngine.getInteger(mRendersettings.transitionType))));
		values.put("resv1", pc.getResv1());
		values.put("resv2", pc.getResv2());
		values.put("resv3", pc.getResv3());
		
		// Finds an existing row for the same book, layout and chapter. The first one found is
		// updated; otherwise a new row is inserted.
		ArrayList<PaginationCursory> infos =fetchPaginationInfoCursory(pc.getBookid(), pc.getChapterindex(),mRendersettings);
		if (infos != null && infos.size() > 0 ){
			db.update("paginationcursory", values, "id=?", new String[]{String.valueOf(infos.get(0).getId())});
		}
		else if (db.insert("paginationcursory", null, values) < 0) {
			debug("插入记录失败PaginationCursory: " + pc.getBookid());
		} else {
			debug("插入记录成功PaginationCursory: " + pc.getBookid());
		}
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Keeps only the rows of fetchAllPaginationInfoCursory whose chapter index equals
	 * chapterindex. The list is built fresh on each call.
	 */
	public ArrayList<PaginationCursory> fetchPaginationInfoCursory(String bookid,int chapterindex,RenderSettings mRendersettings){
		ArrayList<PaginationCursory> pcs = new ArrayList<PaginationCursory>();
		ArrayList<PaginationCursory> infos = fetchAllPaginationInfoCursory(bookid,mRendersettings);
		if(infos == null||infos.size()>0){
			for(PaginationCursory pis: infos){
				if(pis.getChapterindex() == chapterindex){
					pcs.add(pis);
				}
			}
		}
		return pcs;
	}
	
	/**
	 * Returns all cursory rows for the book in ascending chapter order, optionally limited to one
	 * layout. Unlike the accurate version, it has no try, so a query failure propagates to the
	 * caller.
	 */
	public ArrayList<PaginationCursory> fetchAllPaginationInfoCursory(String bookid,RenderSettings mRendersettings) {
		ArrayList<PaginationCursory> apnts = new ArrayList<PaginationCursory>();
		String selectSql = "";
		String[] selectionArgs = null;
		// Null settings return every layout's rows, so one chapter may appear several times with
		// different settings.
		if(mRendersettings==null){
			selectSql = "SELECT * from paginationcursory where bookid=?   "
					+ " ORDER BY chapterindex ASC";
			selectionArgs = new String[]{String.valueOf(bookid)};
		}else{
			selectSql = "SELECT * from paginationcursory where bookid=? and textzoom=? and orientation=? and marginleft=? and margintop =? and " + "marginright =? and marginbottom =? and fontfamily =?  and lineheight =? and transitionType =?  ORDER BY chapterindex ASC";
			selectionArgs = new String[]{String.valueOf(bookid),String.valueOf(String.format("%d", mRendersettings.mTextZoom)),String.valueOf(String.format("%d", mRendersettings.orientation)),String.valueOf(String.format("%.2f", mRendersettings.mLeftMargin)),String.valueOf(String.format("%.2f", mRendersettings.mTopMargin)),String.valueOf(String.format("%.2f", mRendersettings.mRightMargin)),String.valueOf(String.format("%.2f", mRendersettings.mBottomMargin)),String.valueOf(mRendersettings.mFontFamily),String.valueOf(String.format("%.2f", mRendersettings.mLineHeight)),String.valueOf(String.format("%d",  RendersettingEngine.getInteger(mRendersettings.transitionType)))};
		}
		Cursor cursor = db.rawQuery(selectSql, selectionArgs);
		PaginationCursory temp = null;
		while (cursor.moveToNext()) {
			temp = new PaginationCursory();
			introspectionPaginationCursory(cursor, temp,mRendersettings);
			apnts.add(temp);
		}
		cursor.close();
		return apnts;
	}
	
	/**
	 * Maps one paginationcursory row into pc, parsing the text-stored lengths and settings. Any
	 * exception is printed and returns false with pc partly filled.
	 */
	private boolean introspectionPaginationCursory(Cursor cursor,PaginationCursory pc,RenderSettings mRendersettings){
		try {
			
			int idIndex = cursor.getColumnIndex("id");
			int hrefIndex = cursor.getColumnIndex("href");
			int bookidIndex = cursor.getColumnIndex("bookid");
			int chapterIdIndex = cursor.getColumnIndex("chapterid");
			int chapteridIndex = cursor.getColumnIndex("chapterindex");
			int prechapterLengthIndex = cursor.getColumnIndex("prechapterLength");
			int chapterLengthIndex = cursor.getColumnIndex("chapterLength");
			int precghapterPageCountsIndex = cursor.getColumnIndex("precghapterPageCounts");
			int chapterPageCountsIndex = cursor.getColumnIndex("chapterPageCounts");
			int fontsizeIndex = cursor.getColumnIndex("fontsize");
			int textzoomIndex = cursor.getColumnIndex("textzoom");
			int orientationIndex = cursor.getColumnIndex("orientation");
			int marginleftIndex = cursor.getColumnIndex("marginleft");
			int margintopIndex = cursor.getColumnIndex("margintop");
			int marginrightIndex = cursor.getColumnIndex("marginright");
			int marginbottomIndex = cursor.getColumnIndex("marginbottom");
			int fontfamilyIndex = cursor.getColumnIndex("fontfamily");
			int lineheightIndex = cursor.getColumnIndex("lineheight");
			int transitionTypeIndex = cursor.getColumnIndex("transitionType");
			int resv1Index = cursor.getColumnIndex("resv1");
			int resv2Index = cursor.getColumnIndex("resv2");
			int resv3Index = cursor.getColumnIndex("resv3");
			pc.setId(cursor.getInt(idIndex));
			pc.setHref(cursor.getString(hrefIndex));
			pc.setBookid(cursor.getString(bookidIndex));
			pc.setChapterid(cursor.getString(chapterIdIndex));
			pc.setChapterindex(cursor.getInt(chapteridIndex));
			// Lengths were written with "%.2f" in the default locale, so commas are turned into
			// dots before parsing. Example: "1234,57" becomes 1234.57f.
			pc.setPrechapterLength(Float.valueOf(cursor.getString(prechapterLengthIndex).replace(',', '.')));
			pc.setChapterLength(Float.valueOf(cursor.getString(chapterLengthIndex).replace(',', '.')));
			pc.setPrechapterPageCounts(cursor.getInt(precghapterPageCountsIndex));
			pc.setChapterPageCounts(cursor.getInt(chapterPageCountsIndex));
			pc.setFontsize(cursor.getInt(fontsizeIndex));
			pc.setTextzoom(Integer.valueOf(cursor.getString(textzoomIndex)));
			pc.setOrientation(Integer.valueOf(cursor.getString(orientationIndex)));
			pc.setMarginleft(Float.valueOf(cursor.getString(marginleftIndex).replace(',', '.')));
			pc.setMargintop(Float.valueOf(cursor.getString(margintopIndex).replace(',', '.')));
			pc.setMarginright(Float.valueOf(cursor.getString(marginrightIndex).replace(',', '.')));
			pc.setMarginbottom(Float.valueOf(cursor.getString(marginbottomIndex).replace(',', '.')));
			pc.setFontfamily(cursor.getString(fontfamilyIndex));
			pc.setLineheight(Float.valueOf(cursor.getString(lineheightIndex).replace(',', '.')));
			// transitionType was stored as the integer from RendersettingEngine.getInteger, so it
			// is read back as that integer, not as the original settings value.
			pc.setTransitionType(Integer.valueOf(cursor.getString(transitionTypeIndex)));
			// reserved columns are read but not kept
			cursor.getString(resv1Index);
			cursor.getString(resv2Index);
			cursor.getString(resv3Index);
			return true;
		
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Returns the first parsable row of the paginationacontent table for this href, filtered by
	 * the full layout unless mRendersettings is null. Returns null when nothing matches.
	 */
	public PaginationContent fetchPaginationContent(String href,RenderSettings mRendersettings) {
		String selectSql = "";
		String[] selectionArgs = null;
		if(mRendersettings==null){
			selectSql = "SELECT * from paginationacontent where href=?";
			selectionArgs = new String[]{String.valueOf(href)};
		}else{
			selectSql = "SELECT * from paginationacontent where href=? and textzoom =? and orientation =? and marginleft=? and margintop =?" + " and marginright =? and marginbottom =? and fontfamily = ?  and lineheight =? and transitionType =? ";
			selectionArgs = new String[]{String.valueOf(href),String.valueOf(String.format("%d", mRendersettings.mTextZoom)),String.valueOf(String.format("%d", mRendersettings.orientation)),String.valueOf(String.format("%.2f", mRendersettings.mLeftMargin)),String.valueOf(String.format("%.2f", mRendersettings.mTopMargin)),String.valueOf(String.format("%.2f", mRendersettings.mRightMargin)),String.valueOf(String.format("%.2f", mRendersettings.mBottomMargin)),String.valueOf(mRendersettings.mFontFamily),String.valueOf(String.format("%.2f", mRendersettings.mLineHeight)),String.valueOf(String.format("%d",  RendersettingEngine.getInteger(mRendersettings.transitionType)))};
		}
		Cursor cursor = db.rawQuery(selectSql, selectionArgs);
		PaginationContent temp = null;
		// As in the other single-row fetches, a row that fails introspectionPaginationContent is
		// skipped and temp reset to null.
		while (cursor != null && cursor.moveToNext()) {
			temp = new PaginationContent();
			if (introspectionPaginationContent(cursor, temp,mRendersettings)) {
				break;
			}
			temp = null;

		}
		cursor.close();
		return temp;
	}
	
	
	/**
	 * Upserts one page's content. The key is book, layout, chapter index and page index, so each
	 * page of a chapter has its own row. mRendersettings must be non-null.
	 */
	public void insertPaginationContent(PaginationContent pc,RenderSettings mRendersettings) {
		ContentValues values = new ContentValues();
		values.put("href", pc.getHref());
		values.put("bookid", pc.getBookid());
		values.put("chapterindex", pc.getChapterindex());
		// pageindex is part of the upsert key, so saving a different page of the same chapter adds
		// a row instead of replacing the previous page.
		values.put("pageindex", pc.getPageindex());
		values.put("pagecount", pc.getPagecount());
		values.put("content", pc.getContent());
		values.put("fontsize", pc.getFontsize());
		values.put("chapterindex",pc.getChapterindex());
		values.put("textzoom", String.valueOf(String.format("%d", mRendersettings.mTextZoom)));
		values.put("orientation", String.valueOf(String.format("%d", mRendersettings.orientation)));
		values.put("marginleft", String.valueOf(String.format("%.2f", mRendersettings.mLeftMargin)));
		values.put("margintop", String.valueOf(String.format("%.2f", mRendersettings.mTopMargin)));
		values.put("marginright", String.valueOf(String.format("%.2f", mRendersettings.mRightMargin)));
		values.put("marginbottom", String.valueOf(String.format("%.2f", mRendersettings.mBottomMargin)));
		values.put("fontfamily", mRendersettings.mFontFamily);
		values.put("lineheight", String.valueOf(String.format("%.2f", mRendersettings.mLineHeight)));
		values.put("transitionType", String.valueOf(String.format("%d",  RendersettingEngine.getInteger(mRendersettings.transitionType))));
		values.put("resv1", pc.getResv1());
		values.put("resv2", pc.getResv2());
		values.put("resv3", pc.getResv3());
		// Match on book, layout, chapter and page. The first match is updated; otherwise a new row
		// is inserted.
		ArrayList<PaginationContent> infos = fetchPaginationInfoContent(pc.getBookid(), pc.getChapterindex(),pc.getPageindex(),mRendersettings);
		if (infos != null && infos.size() > 0 ){
			db.update("paginationacontent", values, "id=?", new String[]{String.valueOf(infos.get(0).getId())});
		}
		else if (db.insert("paginationacontent", null, values) < 0) {
			debug("插入记录失败PaginationContent: " + pc.getBookid());
		} else {
			debug("插入记录成功PaginationContent: " + pc.getBookid());
		}

	}
	
	
	/**
	 * Filters the book's content rows to one page. Example: chaperindex 2 and pageindex 0 keep
	 * only rows whose stored chapterindex is 2 and pageindex is 0.
	 */
	public ArrayList<PaginationContent> fetchPaginationInfoContent(String bookid,int chaperindex,int pageindex,RenderSettings mRendersettings){
		ArrayList<PaginationContent> pcs = new ArrayList<PaginationContent>();
		ArrayList<PaginationContent> infos = fetchAllPaginationInfoContent(bookid,mRendersettings);
		if(infos == null||infos.size()>0){
			for(PaginationContent pis: infos){
				if(pis.getChapterindex() == chaperindex && pis.getPageindex() == pageindex){
					pcs.add(pis);
				}
			}
		}
		return pcs;
	}
	
	/**
	 * Loads every content row of the book for the layout, sorted by chapter only. Pages within a
	 * chapter come back in whatever order SQLite returns them.
	 */
	public ArrayList<PaginationContent> fetchAllPaginationInfoContent(String bookid,RenderSettings mRendersettings) {
		ArrayList<PaginationContent> apnts = new ArrayList<PaginationContent>();
		String selectSql = "";
		String[] selectionArgs = null;
		if(mRendersettings==null){
			selectSql = "SELECT * from paginationacontent where bookid=?   "
					+ " ORDER BY chapterindex ASC";
			selectionArgs = new String[]{String.valueOf(bookid)};
		}else{
			selectSql = "SELECT * from paginationacontent where bookid=? and textzoom=? and" + " orientation=? and marginleft=? and margintop =? and marginright =? and marginbottom =?" +" and fontfamily =?  and lineheight =? and transitionType =?  ORDER BY chapterindex ASC";
			selectionArgs = new String[]{String.valueOf(bookid),String.valueOf(String.format("%d", mRendersettings.mTextZoom)),String.valueOf(String.format("%d", mRendersettings.orientation)),String.valueOf(String.format("%.2f", mRendersettings.mLeftMargin)),String.valueOf(String.format("%.2f", mRendersettings.mTopMargin)),String.valueOf(String.format("%.2f", mRendersettings.mRightMargin)),String.valueOf(String.format("%.2f", mRendersettings.mBottomMargin)),String.valueOf(mRendersettings.mFontFamily),String.valueOf(String.format("%.2f", mRendersettings.mLineHeight)),String.valueOf(String.format("%d",  RendersettingEngine.getInteger(mRendersettings.transitionType)))};
		}
		Cursor cursor = db.rawQuery(selectSql, selectionArgs);
		PaginationContent temp = null;
		while (cursor.moveToNext()) {
			temp = new PaginationContent();
			introspectionPaginationContent(cursor, temp,mRendersettings);
			apnts.add(temp);
		}
		cursor.close();
		return apnts;
	}
	
	
	
	/**
	 * Copies one paginationacontent row into pc, including the page text. It returns false on any
	 * exception, leaving pc partly filled.
	 */
	private boolean introspectionPaginationContent(Cursor cursor,PaginationContent pc,RenderSettings mRendersettings){
		try {
			int idIndex = cursor.getColumnIndex("id");
			int hrefIndex = cursor.getColumnIndex("href");
			int bookidIndex = cursor.getColumnIndex("bookid");
			int chapteridIndex = cursor.getColumnIndex("chapterindex");
			int pageindexIndex = cursor.getColumnIndex("pageindex");
			int pagecountIndex = cursor.getColumnIndex("pagecount");
			int contentIndex = cursor.getColumnIndex("content");
			int fontsizeIndex = cursor.getColumnIndex("fontsize");
			int textzoomIndex = cursor.getColumnIndex("textzoom");
			int orientationIndex = cursor.getColumnIndex("orientation");
			int marginleftIndex = cursor.getColumnIndex("marginleft");
			int margintopIndex = cursor.getColumnIndex("margintop");
			int marginrightIndex = cursor.getColumnIndex("marginright");
			int marginbottomIndex = cursor.getColumnIndex("marginbottom");
			int fontfamilyIndex = cursor.getColumnIndex("fontfamily");
			int lineheightIndex = cursor.getColumnIndex("lineheight");
			int transitionTypeIndex = cursor.getColumnIndex("transitionType");
			int resv1Index = cursor.getColumnIndex("resv1");
			int resv2Index = cursor.getColumnIndex("resv2");
			int resv3Index = cursor.getColumnIndex("resv3");
			
			pc.setId(cursor.getInt(idIndex));
			pc.setHref(cursor.getString(hrefIndex));
			pc.setBookid(cursor.getString(bookidIndex));
			pc.setChapterindex(cursor.getInt(chapteridIndex));
			pc.setPageindex(cursor.getInt(pageindexIndex));
			pc.setPagecount(cursor.getInt(pagecountIndex));
			pc.setContent(cursor.getString(contentIndex));
			pc.setFontsize(cursor.getInt(fontsizeIndex));
			pc.setTextzoom(Integer.valueOf(cursor.getString(textzoomIndex)));
			pc.setOrientation(Integer.valueOf(cursor.getString(orientationIndex)));
			// Commas from locale-formatted margins are converted to dots so Float.valueOf accepts
			// them. Example: "8,00" becomes "8.00", which parses to 8.0f.
			pc.setMarginleft(Float.valueOf(cursor.getString(marginleftIndex).replace(',', '.')));
			pc.setMargintop(Float.valueOf(cursor.getString(margintopIndex).replace(',', '.')));
			pc.setMarginright(Float.valueOf(cursor.getString(marginrightIndex).replace(',', '.')));
			pc.setMarginbottom(Float.valueOf(cursor.getString(marginbottomIndex).replace(',', '.')));
			pc.setFontfamily(cursor.getString(fontfamilyIndex));
			pc.setLineheight(Float.valueOf(cursor.getString(lineheightIndex).replace(',', '.')));
			pc.setTransitionType(Integer.valueOf(cursor.getString(transitionTypeIndex)));
			// reserved columns are read but not kept
			cursor.getString(resv1Index);
			cursor.getString(resv2Index);
			cursor.getString(resv3Index);
			return true;
		
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * Removes every cursory row for the book under exactly this layout. Accurate and content rows
	 * are left alone, as are cursory rows of other layouts. Failures, including a null
	 * mRendersettings, are printed and nothing is deleted.
	 */
	public void deletePaginationInfoCursory(String bookid,RenderSettings mRendersettings){
		try {

			String whereClause = "bookid=? and textzoom=? and orientation=? and marginleft=? and margintop=? and marginright=? and marginbottom=? and fontfamily=? and lineheight=? and transitionType=?";
			// These arguments follow the same formats as the insert methods, since the where
			// clause compares the stored text exactly.
			String[] whereArgs = { bookid,String.valueOf(String.format("%d", mRendersettings.mTextZoom)),String.valueOf(String.format("%d", mRendersettings.orientation)),String.valueOf(String.format("%.2f", mRendersettings.mLeftMargin)),String.valueOf(String.format("%.2f", mRendersettings.mTopMargin)),String.valueOf(String.format("%.2f", mRendersettings.mRightMargin)),String.valueOf(String.format("%.2f", mRendersettings.mBottomMargin)),mRendersettings.mFontFamily,String.valueOf(String.format("%.2f", mRendersettings.mLineHeight)),String.valueOf(String.format("%d",  RendersettingEngine.getInteger(mRendersettings.transitionType)))};
			db.delete("paginationcursory", whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
