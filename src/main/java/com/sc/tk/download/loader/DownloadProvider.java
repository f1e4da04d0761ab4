/*
 * Content provider over the offLine_tiku table of the database from DownloadTikuHelper. It matches
 * a table URI and an item URI ending in a numeric id. Query, update and delete pass the item id
 * through withId to add a rowid condition, while insert ignores the URI. Every write notifies
 * OFFLINE_TIKU, the same URI that query cursors watch, so open cursors learn of changes.
 */
package com.sc.tk.download.loader;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.sc.tk.db.DownloadTikuHelper;
import com.sc.tk.store.Preferences;

public class DownloadProvider extends ContentProvider {

	private static final String AUTHORITY = "com.sc.tk.download.loader.DownloadProvider";
	private static final int ALL = 0;
	private static final int ONE = 1;
	private static final UriMatcher matcher = new UriMatcher(
			UriMatcher.NO_MATCH);
	private static final Uri OFFLINE_TIKU = 
			Uri.parse("content://" + AUTHORITY + "/" + "offLine_tiku");
	public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
			+ "/vnd.alrovia." + "offLine_tiku";
	public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
			+ "/vnd.alrovia." + "offLine_tiku";
	private SQLiteDatabase db;
	private DownloadTikuHelper helper;

	static {
		matcher.addURI(AUTHORITY, "offLine_tiku", ALL);
		// "#" matches only a numeric segment, so a path like offLine_tiku/abc gets NO_MATCH and is
		// handled like the table URI.
		matcher.addURI(AUTHORITY, "offLine_tiku" + "/#", ONE);
	}

	@Override
	public boolean onCreate() {
		Preferences.getUserInfo(getContext());
		helper = DownloadTikuHelper.getInstance(getContext());
		// Insert, update and delete use this handle; query fetches a writable database again on
		// each call.
		db = helper.getWritableDatabase();
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		db = helper.getWritableDatabase();
		switch (matcher.match(uri)) {
		// Item URIs and unmatched URIs run the same table query; an item URI's id is added to the
		// selection.
		case ONE:
		default:
			Cursor cursor = db.query(
					"offLine_tiku", 
					projection, withId(uri, selection), selectionArgs, null, null, sortOrder);
			cursor.setNotificationUri(getContext().getContentResolver(),
					OFFLINE_TIKU);
			return cursor;
		}

	}

	@Override
	public String getType(Uri uri) {
		String type = null;
		// Any URI that matches neither pattern gets a null type.
		switch (matcher.match(uri)) {
		case ALL:
			type = CONTENT_TYPE;
			break;
		case ONE:
			type = CONTENT_ITEM_TYPE;
			break;
		}
		return type;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		switch (matcher.match(uri)) {
		case ONE:
		default:
			long id = db.insert("offLine_tiku",
					null, values);
			notifyDataChanged();
			return id == -1 ? null : ContentUris.withAppendedId(OFFLINE_TIKU, id);
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Here and in update an item URI's id is added to the selection. A null selection on the
		// table URI affects every row.
		int count = db.delete("offLine_tiku", withId(uri, selection), 
				selectionArgs);
		notifyDataChanged();
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int count = db.update("offLine_tiku", values,
				withId(uri, selection), selectionArgs);
		notifyDataChanged();
		return count;
	}

	private String withId(Uri uri, String selection) {
		if (matcher.match(uri) != ONE) {
			return selection;
		}
		// Example: offLine_tiku/5 with selection "state=?" becomes "rowid=5 AND (state=?)". The
		// parentheses stop an OR in the caller's selection from widening past the row.
		String where = "rowid=" + ContentUris.parseId(uri);
		return TextUtils.isEmpty(selection) ? where : where + " AND (" + selection + ")";
	}

	private void notifyDataChanged() {
		getContext().getContentResolver()
				.notifyChange(OFFLINE_TIKU, null);
	}
	
}
