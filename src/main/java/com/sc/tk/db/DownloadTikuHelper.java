/*
 * Tracks downloaded question banks in one SQLite table, offLine_tiku, with one row per bank and
 * user, keyed in practice by the pair questionID and userID. Every column is TEXT, so counts,
 * sizes, progress and flags are stored and compared as strings. Most reads and writes go through
 * the ContentResolver against the OFFLINE_TIKU content URI. getDownloadCount and getTargetTiku
 * instead query the database of the singleton directly, so getInstance must have run first. The
 * update methods differ only in which columns they write and in whether null bean fields overwrite
 * stored values or are skipped.
 */
package com.sc.tk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

import com.sc.tk.bean.LoginBean;
import com.sc.tk.bean.OffLineTikuBean;
import com.sc.tk.store.Preferences;

/**
 * 题库下载数据库类
 */
public class DownloadTikuHelper extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 2;
	/**
	 * Not final, because getInstance writes it back before the first construction reads it in the
	 * constructor.
	 */
	private static String DATABASE_NAME = "downloadtiku.db";
	/**
	 * Shared singleton; the first Context passed to getInstance is the one kept, and later
	 * contexts are ignored.
	 */
	private static DownloadTikuHelper mInstance;
	private static final String tag = "DownloadTikuHelper";

	private static final String AUTHORITY = "com.sc.tk.download.loader.DownloadProvider";

	/**
	 * Authority plus the table path; every ContentResolver call in this class targets this URI.
	 */
	private static final Uri OFFLINE_TIKU = Uri.parse("content://" + AUTHORITY
			+ "/offLine_tiku");

	private Context mContext;

	public static DownloadTikuHelper getInstance(Context context) {
		// Restores the default name on every call, but only the first call actually builds a
		// helper with it.
		DATABASE_NAME = "downloadtiku.db";
		// The check is not synchronized, so two threads calling at once can each construct a
		// helper.
		if (mInstance == null) {
			mInstance = new DownloadTikuHelper(context);
		}
		return mInstance;
	}

	public DownloadTikuHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.mContext = context;
	}

	/**
	 * This constructor does not set mContext, and every method except getDownloadCount reads
	 * mContext.
	 */
	public DownloadTikuHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Fifteen data columns plus an autoincrement _id, all TEXT and with no unique constraint,
		// so several rows can share a questionID and userID.
		String tiku = "CREATE TABLE IF NOT EXISTS offLine_tiku"
				+ "("
				+ "_id integer primary key autoincrement,"
				+"questionName TEXT,"
				+ "questionID TEXT, questionCount TEXT, isBuy TEXT,price TEXT,downloadState TEXT,questionSize TEXT,saveName TEXT, userID TEXT,"
				+ "allProgress TEXT,progress TEXT,downloadSize TEXT,zipSize TEXT,isUpdate TEXT,questionImage TEXT)";
		db.execSQL(tiku);
	}

	/**
	 * Left empty, so a database created at an older version is not altered. onCreate runs only
	 * when the database file is new.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * 判断离线题库是否存在
	 */
	public boolean isOfflineTikuExit(OffLineTikuBean bean, String userid) {
		// Only the row count decides the result; the projected columns are never read.
		Cursor query = null;
		try {
			String[] returnColumns = new String[] { "questionName",
					"questionID", "questionCount", "isBuy", "price",
					"downloadState", "questionSize", "saveName", "userID",
					"allProgress", "progress", "downloadSize", "zipSize",
					"isUpdate", "questionImage" };
			// Matches on the userid argument rather than on the bean's own userID.
			query = mContext.getContentResolver().query(OFFLINE_TIKU,
					returnColumns,
					"questionID=? and userID=?",
					new String[] { bean.getQuestionID(), userid }, null);
			// Any failure, including a null cursor from the provider, is printed and the method
			// falls through to false.
			if (query.getCount() > 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (query != null) {
				query.close();
				query = null;
			}
		}
		return false;
	}

	/**
	 * 将题库的下载信息保存到数据库
	 */
	public void insertTiku(OffLineTikuBean bean) {
		String questionName = bean.getQuestionName();
		String questionID = bean.getQuestionID();
		String questionCount = bean.getQuestionCount();
		String isBuy = bean.getIsBuy();
		String price = bean.getPrice();
		String downloadState = bean.getDownloadState();
		String questionSize = bean.getQuestionSize();
		String saveName = bean.getSaveName();
		String allProgress = bean.getAllProgress();
		String progress = bean.getProgress();
		String downloadSize = bean.getDownloadSize();
		String zipSize = bean.getZipSize();
		String userID = bean.getUserID();
		String isUpdate = bean.getIsUpdate();
		String questionImage = bean.getQuestionImage();

		// Adds a new row on every call without checking for an existing one. A second insert for
		// the same questionID and userID leaves two rows, and later updates and deletes act on
		// both.
		ContentValues contentvalues = new ContentValues();
		contentvalues.put("questionName", questionName);
		contentvalues.put("questionID", questionID);
		contentvalues.put("questionCount", questionCount);
		contentvalues.put("isBuy", isBuy);
		contentvalues.put("price", price);
		contentvalues.put("downloadState", downloadState);
		contentvalues.put("questionSize", questionSize);
		contentvalues.put("saveName", saveName);
		contentvalues.put("userID", userID);
		contentvalues.put("allProgress", allProgress);
		contentvalues.put("progress", progress);
		contentvalues.put("downloadSize", downloadSize);
		contentvalues.put("zipSize", zipSize);
		contentvalues.put("isUpdate", isUpdate);
		contentvalues.put("questionImage", questionImage);

		mContext.getContentResolver().insert(OFFLINE_TIKU, contentvalues);
	}

	public synchronized void updateTiku(OffLineTikuBean bean) {
		String questionName = bean.getQuestionName();
		String userID = bean.getUserID();
		String questionID = bean.getQuestionID();
		String questionCount = bean.getQuestionCount();

		String isBuy = bean.getIsBuy();
		String downloadState = bean.getDownloadState();
		String questionSize = bean.getQuestionSize();
		String saveName = bean.getSaveName();
		String allProgress = bean.getAllProgress();
		String progress = bean.getProgress();
		String isUpdate = bean.getIsUpdate();
		String questionImage = bean.getQuestionImage();
		String downloadSize = bean.getDownloadSize();
		String zipSize = bean.getZipSize();

		// Writes every column except questionID, userID and price. Null bean fields are stored as
		// SQL NULL rather than skipped.
		ContentValues contentvalues = new ContentValues();
		contentvalues.put("questionName", questionName);
		contentvalues.put("questionCount", questionCount);
		contentvalues.put("isBuy", isBuy);
		contentvalues.put("downloadState", downloadState);
		contentvalues.put("questionSize", questionSize);
		contentvalues.put("saveName", saveName);
		contentvalues.put("allProgress", allProgress);
		contentvalues.put("progress", progress);
		contentvalues.put("downloadSize", downloadSize);
		contentvalues.put("zipSize", zipSize);
		contentvalues.put("isUpdate", isUpdate);
		contentvalues.put("questionImage", questionImage);
		// If no row matches the pair, nothing changes and no row is created.
		mContext.getContentResolver().update(OFFLINE_TIKU, contentvalues,
				"questionID=? and userID=?",
				new String[] { questionID, userID });
	}

	/**
	 * 更新 题库 下载状态
	 */
	public synchronized void updateTikuDownloadState(OffLineTikuBean bean) {
		String questionID = bean.getQuestionID();
		String userID = bean.getUserID();
		String downloadState = bean.getDownloadState();
		String[] values = { downloadState };
		String[] names = { "downloadState" };
		ContentValues contentvalues = new ContentValues();
		// Skips a null value. With a null downloadState the ContentValues stays empty and the
		// update carries no columns.
		for (int i = 0; i < values.length; i++) {
			String name = names[i];
			String value = values[i];
			if (name != null && value != null) {
				contentvalues.put(name, value);
			}
		}
		mContext.getContentResolver().update(OFFLINE_TIKU, contentvalues,
				"questionID=? and userID=?",
				new String[] { questionID, userID });
	}

	/**
	 * 更新 题库 下载进度
	 */
	public synchronized void updateTikuProgress(OffLineTikuBean bean) {
		String questionID = bean.getQuestionID();
		String saveName = bean.getSaveName();
		String progress = bean.getProgress();
		String downloadSize = bean.getDownloadSize();
		String zipSize = bean.getZipSize();
		String userID = bean.getUserID();
		String[] names = { "saveName", "progress", "downloadSize", "zipSize" };
		String[] values = { saveName, progress, downloadSize, zipSize };
		ContentValues contentvalues = new ContentValues();
		// Only non-null fields are written. Example: a bean with progress "40", downloadSize
		// "2048" and a null saveName and zipSize updates just progress and downloadSize and keeps
		// the stored saveName and zipSize.
		for (int i = 0; i < values.length; i++) {
			String name = names[i];
			String value = values[i];
			if (name != null && value != null) {
				contentvalues.put(name, value);
			}
		}
		mContext.getContentResolver().update(OFFLINE_TIKU, contentvalues,
				"questionID=? and userID=?",
				new String[] { questionID, userID });
	}

	/**
	 * 更新下载状态和进度
	 */
	public synchronized void updateTikuStateAndProgress(OffLineTikuBean bean) {
		String questionID = bean.getQuestionID();
		String saveName = bean.getSaveName();
		String userID = bean.getUserID();
		String progress = bean.getProgress();
		String allProgress = bean.getAllProgress();
		String downloadSize = bean.getDownloadSize();
		String zipSize = bean.getZipSize();
		String downloadState = bean.getDownloadState();
		String isUpdate = bean.getIsUpdate();
		String questionImage = bean.getQuestionImage();

		// Unlike updateTikuProgress, this puts all eight fields even when null, so a null field
		// clears the stored value.
		ContentValues contentvalues = new ContentValues();
		contentvalues.put("downloadState", downloadState);
		contentvalues.put("saveName", saveName);
		contentvalues.put("allProgress", allProgress);
		contentvalues.put("progress", progress);
		contentvalues.put("downloadSize", downloadSize);
		contentvalues.put("zipSize", zipSize);
		contentvalues.put("isUpdate", isUpdate);
		contentvalues.put("questionImage", questionImage);
		mContext.getContentResolver().update(OFFLINE_TIKU, contentvalues,
				"questionID=? and userID = ?",
				new String[] { questionID, userID });
	}

	/**
	 * 更新数据库中对应题库的购买状态
	 * 
	 * @param userID
	 *            用户id
	 * @return 是否有记录被更新
	 */
	public synchronized boolean updateBuyState(String questionID, String userID,
			String isBuy) {
		ContentValues contentvalues = null;
		// Example: with no row for the given questionID and userID, the provider reports 0 updated
		// rows and the method returns false. Any positive count gives true.
		String[] values = { isBuy };
		String[] names = { "isBuy" };
		contentvalues = new ContentValues();
		contentvalues.put("isBuy", isBuy);
		int update = mContext.getContentResolver().update(OFFLINE_TIKU,
				contentvalues, "questionID=? and userID = ?",
				new String[] { questionID, userID });
		return (update == 0) ? false : true;
	}

	/**
	 * 获取downloadState为1的题库数量
	 */
	public int getDownloadCount() {
		int count = 0;
		// Counts rows of all users whose downloadState is exactly the string "1". A state stored
		// as "01" or " 1" would not be counted.
		String sql = "select * from offLine_tiku where downloadState=?";
		String[] selectionArgs = new String[] { "1" };
		try {
			// Reads the database of the singleton rather than the provider. An exception,
			// including one from an unset mInstance, is logged and the count stays 0.
			Cursor cursor = mInstance.getWritableDatabase().rawQuery(sql,
					selectionArgs);
			if (cursor != null) {
				count = cursor.getCount();
				cursor.close();
			}
		} catch (Exception e) {
			Log.e(tag, "getDownloadCount方法异常");
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * 获取目标题库的记录数
	 */
	public int getTargetTiku(String questionID) {
		int count = 0;
		String sql;
		String[] selectionArgs;
		if (Preferences.getLoadStatus(mContext) == null) {
			// 用户没有登录
			sql = "select * from offLine_tiku where questionID=? and userID=?";
			// Rows stored with userID "0" are counted whether or not someone is logged in.
			selectionArgs = new String[] { questionID, "0" };
			Log.i(tag, "用户未登录");
		} else {
			// 用户已经登录
			LoginBean bean = Preferences.getUserInfo(mContext);
			sql = "select * from offLine_tiku where questionID=? and (userID =? or userID =?)";
			Log.i(tag, "用户已经登录");
			// Example: questionID "12" with one row for userID "0" and one for the logged-in user
			// gives 2. Rows of other users are not counted.
			selectionArgs = new String[] { questionID, "0", bean.getUserID() };
		}
		// Unlike getDownloadCount, there is no try/catch here, so a database error reaches the
		// caller.
		Cursor cursor = mInstance.getWritableDatabase().rawQuery(sql,
				selectionArgs);
		if (cursor != null) {
			count = cursor.getCount();
			cursor.close();
		}
		return count;
	}

	/**
	 * 按题库ID删除离线题库
	 */
	public void deleteOffLine_tiku(String questionID) {
		// Removes the bank's rows for every user, whereas remove deletes only the row for the
		// bean's user.
		mContext.getContentResolver().delete(OFFLINE_TIKU,
				"questionID=?",
				new String[] { questionID });
	}

	/**
	 * 删除指定用户的离线题库记录
	 */
	public synchronized void remove(OffLineTikuBean bean) {
		String questionID = bean.getQuestionID();
		String userID = bean.getUserID();
		String sql = "questionID=? and userID=?";
		String[] selectionArgs = new String[] { questionID, userID };
		mContext.getContentResolver().delete(OFFLINE_TIKU, sql, selectionArgs);
	}
}
