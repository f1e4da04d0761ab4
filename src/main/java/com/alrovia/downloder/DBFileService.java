/*
 * Records download progress per path in a filedownlog table, through a DBOpenHelper opened
 * writable once in the constructor and held until closeDB. getLength reads a path's stored
 * lengths, save inserts a row, update rewrites the downloaded length and delete removes the row.
 * Every call first checks that the connection is still open. getLength and delete print and
 * swallow failures, while save and update let them reach the caller.
 */
package com.alrovia.downloder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

@SuppressLint("NewApi")
public class DBFileService {
	private DBOpenHelper openHelper;
	private SQLiteDatabase db;

	public DBFileService(Context context) {
		openHelper = new DBOpenHelper(context);
		db = openHelper.getWritableDatabase();
        // Write-ahead logging lets reads go on while a write is in progress on the same database.
        db.enableWriteAheadLogging();// 设置并发
	}

    /**
     * 关闭数据库
     */
    public void closeDB() {
        // Database and helper are closed in separate try blocks so a failure closing the first
        // still lets the second close.
        try {
            if (db != null) db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (openHelper != null) openHelper.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	public int[] getLength(String downPath) {
		// Index 0 holds the downloaded length and index 1 the file length; both stay 0 when no row
		// matches or any error occurs.
		int[] downLength = new int[2];
		try {
			if (!db.isOpen())
				throw new IllegalStateException("database not open");
			Cursor cursor = db
					.rawQuery(
							"select downlength, filelength from filedownlog where downpath=?",
							new String[] { downPath });
			// Only the first matching row is read, so extra rows for the same path are ignored.
			if (cursor.moveToNext()) {
				downLength[0] = cursor.getInt(0);
				downLength[1] = cursor.getInt(1);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return downLength;
	}

	/**
	 * Inserts without checking for an existing row, so saving the same path twice leaves two rows.
	 */
	public void save(String downPath, int fileLength, int downLength) {
		if (!db.isOpen())
			throw new IllegalStateException("database not open");
		db.execSQL(
				"insert into filedownlog(downpath, filelength, downlength) values(?,?,?)",
				new Object[] { downPath, fileLength, downLength });
	}

	/**
	 * Rewrites downlength on every row with this path and leaves filelength unchanged.
	 */
	public void update(String downPath, int downLength) {
		if (!db.isOpen())
			throw new IllegalStateException("database not open");
		db.execSQL("update filedownlog set downlength=? where downpath=?",
				new Object[] { downLength, downPath });
	}

	public void delete(String downPath) {
		try {
			if (!db.isOpen())
				throw new IllegalStateException("database not open");
			db.execSQL("delete from filedownlog where downpath=?",
					new Object[] { downPath });
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
