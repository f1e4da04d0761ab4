/*
 * Stores and loads per-book reader display settings in a SQLite table named rendersetting, with
 * one database file per book id. getInstance keeps a single open engine for the most recently
 * requested book and destroys the previous one when the id changes, so callers should fetch the
 * engine again after switching books instead of keeping an old reference. The fetch methods turn
 * rows into RenderSettings through introspectionReaderSettings. insertReaderSettings writes them
 * back with float values rounded to two decimals, and getInteger and getTransition convert the
 * page transition between its enum and the stored integer.
 */
package com.school.reader.engine;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.school.reader.dbhelper.RendersettingHelper;
import com.school.reader.settings.RenderSettings;
import com.school.reader.settings.RenderSettings.PageTransition;
import com.school.utils.DebugTagUtil;
import com.school.utils.LoggerUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RendersettingEngine extends DatabaseEngine {

	Context context;
	private RendersettingHelper opener;
	private SQLiteDatabase db;
	/**
	 * Book id whose database the current instance has open; getInstance compares it
	 * case-insensitively, so ids that differ only in case share one engine.
	 */
	private static String id = "default";
	private static RendersettingEngine instance;

	/**
	 * destroy() here only clears the static instance before this object exists in it; getInstance
	 * assigns the new engine after the constructor returns, so it is kept. The file path is
	 * getDatabasePath() plus the book id, and the writable database is opened at once.
	 */
	private RendersettingEngine(final Context context, String filename) {
		super(context);
		destroy();
		this.context = context;
		execAddPremission(getDatabasePath() + filename);
		opener = new RendersettingHelper(context, getDatabasePath() + filename,
				filename);
		openDB();
	}

	/**
	 * Synchronized so two threads cannot build two engines at once. Example: calls with "A" and
	 * then "a" reuse one engine, while a later call with "B" destroys it, closing its database,
	 * and opens the file for "B".
	 */
	public synchronized static RendersettingEngine getInstance(
			final Context context, String bookid) {
		if (!id.equalsIgnoreCase(bookid)) {
			if (instance != null) {
				instance.destroy();
			}
			instance = null;
			id = bookid;
		}
		if (instance == null) {

			instance = new RendersettingEngine(context, bookid);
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
	 * Closes the database before its helper, then drops the shared instance so that the next
	 * getInstance builds a fresh engine; id is left as it was.
	 */
	public void destroy() {
		closeDB();
		closeHelper();
		instance = null;
	}

	/**
	 * Returns the first row for the book that introspectionReaderSettings reads fully; a row that
	 * fails is dropped and the next one is tried. Returns null, and logs it, when no row exists or
	 * none can be read.
	 */
	public RenderSettings fetchReaderSettings(String bookid) {
		RenderSettings settings = null;
		String sql = "SELECT * from rendersetting where bookid=?";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(bookid) });
		while (cursor != null && cursor.moveToNext()) {
			settings = new RenderSettings();
			if (introspectionReaderSettings(cursor, settings)) {
				break;
			} else {
				settings = null;
			}
		}

		cursor.close();

		if (settings == null) {
			debug("没有获得编号为: " + bookid + "的渲染记录.");
		}
		return settings;
	}

	/**
	 * Rows that fail to read are skipped without logging; an empty table gives an empty list,
	 * never null.
	 */
	public List<RenderSettings> fetchReaderSettings() {
		RenderSettings settings = null;
		String tsql = "SELECT * from rendersetting";
		String sql = String.format(Locale.US, tsql);
		Cursor cursor = db.rawQuery(sql, null);
		List<RenderSettings> lrs = new ArrayList<RenderSettings>();
		while (cursor != null && cursor.moveToNext()) {
			settings = new RenderSettings();
			if (introspectionReaderSettings(cursor, settings)) {
				lrs.add(settings);
			}
		}

		cursor.close();

		return lrs;
	}

	/**
	 * Returns false on any exception while reading, leaving settings partly filled, which is why
	 * both callers discard it. Booleans are stored as integers, with nonzero meaning true.
	 */
	private boolean introspectionReaderSettings(Cursor cursor,
			RenderSettings settings) {
		try {
			settings.bookid = cursor.getString(cursor.getColumnIndex("bookid"));
			settings.mFontFamily = cursor.getString(cursor
					.getColumnIndex("mFontFamily"));
			settings.mFontUrl = cursor.getString(cursor
					.getColumnIndex("mFontUrl"));
			settings.isThemeNight = cursor.getInt(cursor
					.getColumnIndex("isThemeNight")) != 0;
			settings.mTextZoom = cursor.getInt(cursor
					.getColumnIndex("mTextZoom"));
			settings.mTextSize = cursor.getFloat(cursor
					.getColumnIndex("mTextSize"));
			settings.mLineHeight = cursor.getFloat(cursor
					.getColumnIndex("mLineHeight"));
			settings.mLeftMargin = cursor.getFloat(cursor
					.getColumnIndex("mLeftMargin"));
			settings.mRightMargin = cursor.getFloat(cursor
					.getColumnIndex("mRightMargin"));
			settings.mTopMargin = cursor.getFloat(cursor
					.getColumnIndex("mTopMargin"));
			settings.mBottomMargin = cursor.getFloat(cursor
					.getColumnIndex("mBottomMargin"));
			settings.mTextAlign = cursor.getString(cursor
					.getColumnIndex("mTextAlign"));
			settings.mTheme = cursor.getInt(cursor.getColumnIndex("mTheme"));
			settings.mColumnNums = cursor.getInt(cursor
					.getColumnIndex("mColumnNums"));
			settings.mAutoAdjustBrightness = cursor.getInt(cursor
					.getColumnIndex("mAutoAdjustBrightness")) != 0;
			settings.mVolumeKeysNavigation = cursor.getInt(cursor
					.getColumnIndex("mVolumeKeysNavigation")) != 0;
			settings.mKeekReaderScreenOn = cursor.getInt(cursor
					.getColumnIndex("mKeekReaderScreenOn")) != 0;
			settings.writing_mode = cursor.getString(cursor
					.getColumnIndex("writing_mode"));
			settings.locked = cursor.getInt(cursor.getColumnIndex("locked")) != 0;
			int tt = cursor.getInt(cursor.getColumnIndex("transitionType"));
			settings.transitionType = getTransition(tt);
			settings.language = cursor.getString(cursor
					.getColumnIndex("language"));
			settings.brightness = cursor.getInt(cursor
					.getColumnIndex("brightness"));
			settings.orientation = cursor.getInt(cursor
					.getColumnIndex("orientation"));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Curl maps to 2, Slide to 1 and Scroll to 0; any other value, including null, falls back to
	 * 1.
	 */
	public static int getInteger(PageTransition pt) {
		return pt == PageTransition.Curl ? 2
				: pt == PageTransition.Slide ? 1
						: pt == PageTransition.Scroll ? 0 : 1;
	}

	/**
	 * The inverse of getInteger: an unknown stored number such as 5 reads as Slide, so it is saved
	 * back as 1.
	 */
	public static PageTransition getTransition(int tt) {
		return tt == 2 ? PageTransition.Curl : tt == 1 ? PageTransition.Slide
				: tt == 0 ? PageTransition.Scroll : PageTransition.Slide;
	}

	/**
	 * The bookid argument is written in place of settings.bookid. replace() issues INSERT OR
	 * REPLACE, so a row that clashes on a unique constraint is overwritten rather than duplicated.
	 */
	public void insertReaderSettings(RenderSettings settings, String bookid) {
		ContentValues cv = new ContentValues();
		cv.put("bookid", bookid);
		cv.put("mFontFamily", settings.mFontFamily);
		cv.put("mFontUrl", settings.mFontUrl);
		cv.put("isThemeNight", settings.isThemeNight ? 1 : 0);
		// Each float is rounded by formatting and reparsing: 1.456f becomes "1.46" and then 1.46f.
		// Locale.US keeps the decimal separator a dot, which Float.valueOf needs in order to parse
		// it.
		cv.put(
				"mLineHeight",
				Float.valueOf(String.format(Locale.US, "%.2f",
						Float.valueOf(settings.mLineHeight))));
		cv.put(
				"mTextZoom",
				Integer.valueOf(String.format("%d",
						Integer.valueOf(settings.mTextZoom))));
		cv.put(
				"mTextSize",
				Float.valueOf(String.format(Locale.US, "%.2f",
						Float.valueOf(settings.mTextSize))));
		cv.put("mTextAlign", settings.mTextAlign);
		cv.put(
				"mLeftMargin",
				Float.valueOf(String.format(Locale.US, "%.2f",
						Float.valueOf(settings.mLeftMargin))));
		cv.put(
				"mTopMargin",
				Float.valueOf(String.format(Locale.US, "%.2f",
						Float.valueOf(settings.mTopMargin))));
		cv.put(
				"mRightMargin",
				Float.valueOf(String.format(Locale.US, "%.2f",
						Float.valueOf(settings.mRightMargin))));
		cv.put(
				"mBottomMargin",
				Float.valueOf(String.format(Locale.US, "%.2f",
						Float.valueOf(settings.mBottomMargin))));
		cv.put("mAutoAdjustBrightness", settings.mAutoAdjustBrightness ? 1 : 0);
		cv.put("mVolumeKeysNavigation", settings.mVolumeKeysNavigation ? 1 : 0);
		cv.put("mKeekReaderScreenOn", settings.mKeekReaderScreenOn ? 1 : 0);
		cv.put("mColumnNums", Integer.valueOf(settings.mColumnNums));
		cv.put("mTheme", Integer.valueOf(settings.mTheme));
		cv.put("writing_mode", settings.writing_mode);
		cv.put("locked", settings.locked ? 1 : 0);
		cv.put("transitionType", getInteger(settings.transitionType));
		cv.put("language", settings.language);
		cv.put("brightness", settings.brightness);
		cv.put("orientation", settings.orientation);
		db.replace("rendersetting", null, cv);
	}

	private void debug(String msg) {
		LoggerUtil.i(DebugTagUtil.TAG_DATABASE_RENDERSETTING, msg);
	}
}
