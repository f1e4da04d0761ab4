/*
 * Exposes one SQLite table, offLine_tiku, through a ContentProvider. A UriMatcher tells the
 * whole-table URI apart from a URI that ends in a numeric row id, and withId turns that id into a
 * rowid condition joined to any selection the caller passes. onCreate gets the database once from
 * the helper singleton. query fetches it again, while insert, delete and update reuse the field.
 * Every write notifies observers of the table URI, and query registers its cursors on that same
 * URI so they learn when to reload.
 */
package com.alrovia.tk.download;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.alrovia.tk.other.DownloadTikuHelper;

/**
 * - 比如说：
 * - content://xx：代表匹配所有以 xx 为开头的地址。
 * - content://xx/yy:代表匹配所有以 xx/yy 为开头的地址。
 * - content://xx/yy/#:代表匹配所有以 xx/yy/aa、xx/yy/bb 为开头的地址，#代表一个数字。
 * - content://xx/yy/*:代表匹配所有以 xx/yy/aa、xx/yy/bb 为开头的地址， * 代表任意字符。
 */
public class DownloadProvider extends ContentProvider {

    /**
     * 通过 ContentProvider 来访问其数据源时，需要使用 Uri 来表示要操作的数据。
     * Uri 一共分四个部分：
     * 1）第一部分是方案 scheme，常为 content，是由 ContentProvider 规定好的
     * 2）第二部分是授权信息authorities，表示的是要操作的数据属于哪个应用，通过这个我们才能找到该应用对应的 ContentProvider
     * 3）第三部分是路径path，通过路径，决定我们要访问的是该应用里面的哪一张表
     * 4）第四部分是 ID，标识数据记录号。如果要对所有数据进行操作则ID可以省略。
     */
    // 此授权信息用于匹配不同包下的content provider
    private static final String AUTHORITY = "com.alrovia.tk.download.DownloadProvider";

    /**
     * Serves both as the URI that observers are notified on and as the base for the row URIs that
     * insert returns.
     */
    private static final Uri OFFLINE_TIKU = Uri.parse("content://" + AUTHORITY + "/offLine_tiku");

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.alrovia.offLine_tiku";

    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.alrovia.offLine_tiku";

    private static final int ALL = 0;
    private static final int ONE = 1;
    // UriMatcher 类来帮助我们解析 Uri，Uri 是否匹配成功
    private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // 在静态代码块中调用addURI()方法，传入的授权信息和路径，传入的路径就是表名字
        matcher.addURI(AUTHORITY, "offLine_tiku", ALL);
        // "#" matches only a numeric last segment, so offLine_tiku/7 maps to ONE, while
        // offLine_tiku/abc matches nothing and withId leaves its selection as given.
        matcher.addURI(AUTHORITY, "offLine_tiku/#", ONE);
    }

    private DownloadTikuHelper helper;
    private SQLiteDatabase db;

    public DownloadProvider() {
    }

    @Override
    public boolean onCreate() {
        helper = DownloadTikuHelper.getInstance(getContext());
        // The database is opened here so that insert, delete and update can use the field without
        // opening it themselves.
        db = helper.getWritableDatabase();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        db = helper.getWritableDatabase();
        // Neither branch does anything; the single-row restriction comes entirely from withId
        // below.
        switch (matcher.match(uri)) {
            case ALL:
                break;
            case ONE:
                break;
        }
        Cursor cursor = db.query("offLine_tiku", projection, withId(uri, selection), selectionArgs, null, null, sortOrder);
        // Cursors watch the table URI rather than the requested URI, so a change to any row
        // notifies every open cursor.
        cursor.setNotificationUri(getContext().getContentResolver(), OFFLINE_TIKU);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        switch (matcher.match(uri)) {
            case ALL: return CONTENT_TYPE;
            case ONE: return CONTENT_ITEM_TYPE;
            // Null for any URI that matches neither pattern.
            default: return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The match result does not decide the target; rows always go into offLine_tiku whatever
        // the URI.
        matcher.match(uri);
        long id = db.insert("offLine_tiku", null, values);
        notifyDataChanged();
        // SQLiteDatabase.insert returns -1 on failure, which becomes null; a new row id of 12
        // becomes .../offLine_tiku/12.
        return id == -1 ? null : ContentUris.withAppendedId(OFFLINE_TIKU, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        count = db.delete("offLine_tiku", withId(uri, selection), selectionArgs);
        // Observers are notified even when no row was deleted.
        notifyDataChanged();
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = 0;
        count = db.update("offLine_tiku", values, withId(uri, selection), selectionArgs);
        notifyDataChanged();
        return count;
    }

    private String withId(Uri uri, String selection) {
        if (matcher.match(uri) != ONE) {
            return selection;
        }
        // For .../offLine_tiku/7 with selection "name=?", the result is "rowid=7 AND (name=?)";
        // the parentheses keep an OR in the caller's selection from escaping the id restriction.
        String where = "rowid=" + ContentUris.parseId(uri);
        return TextUtils.isEmpty(selection) ? where : where + " AND (" + selection + ")";
    }

    private void notifyDataChanged() {
        getContext().getContentResolver().notifyChange(OFFLINE_TIKU, null);
    }
}
