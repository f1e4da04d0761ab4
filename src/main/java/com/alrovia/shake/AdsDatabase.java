/*
 * Keeps ad definitions (table ADS) and per-hour pop records (table ADSPOP) in a local SQLite file,
 * ads.db. One instance is created lazily under a class lock; its constructor opens a single
 * writable connection and keeps it in a field. openDB and closeDB have empty bodies, so every read
 * and write below runs on that one connection. Ad rows are written by trying an insert first and,
 * if it fails, updating by MsgId. Pop records are read either by ad and hour, or by ad, date and
 * hour, and are updated by matching all of their key columns.
 */
package com.alrovia.shake;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alrovia.util.Logger;
import com.alrovia.util.SqlUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * 存取摇一摇广告的使用情况
 * 
 */
@SuppressLint("NewApi")
public class AdsDatabase {

	private final static String TAG = "广告接口测试";

	/**
	 * Set once in the constructor. Every method below uses it directly, because openDB and closeDB
	 * do nothing.
	 */
	private SQLiteDatabase db;
	private DBHelper opener;

	Context context;
	/**
	 * Process-wide singleton. getInstance assigns it once and nothing in this class resets it.
	 */
	private static AdsDatabase instatnce;

	private AdsDatabase(Context context, String light) {
		super();
		this.context = context;
		opener = new DBHelper(context, light);
		db = opener.getWritableDatabase();
	}

	/**
	 * The null check and the construction both happen while holding the class lock, so two threads
	 * cannot create two instances. Only the first caller's Context is used; later calls return the
	 * existing instance whatever Context they pass.
	 */
	public static AdsDatabase getInstance(Context context) {
		synchronized (AdsDatabase.class) {
			if (instatnce == null) {
				instatnce = new AdsDatabase(context, "");
			}
		}
		return instatnce;
	}

	public void onDestroy() {
		this.closeDB();
	}

	/**
	 * Opens ads.db at schema version 1. When the file is first created, onCreate runs the ads.ddl
	 * script and then the adspop.ddl script, both loaded through SqlUtils.
	 */
	class DBHelper extends SQLiteOpenHelper {

		public static final int version = 1;

		public DBHelper(Context context, String light) {
			super(context, "ads.db", null, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(SqlUtils.stringFromClassNative("/sql/ads.ddl"));
			db.execSQL(SqlUtils.stringFromClassNative("/sql/adspop.ddl"));
		}

		/**
		 * Does nothing, so raising the version number leaves the existing tables as they are.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}

	}

	/**
	 * 获取当前日期字符串， 格式如： 2014-04-14
	 * 
	 * @return
	 */
	public static String getDateString() {
		// Creates a new SimpleDateFormat on every call, so this non-thread-safe class is never
		// shared between threads. Locale.US keeps the digits ASCII whatever the device locale is.
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		return dateFormat.format(calendar.getTime());
	}

	/**
	 * 插入广告弹出的记录
	 * 
	 * @param record
	 */
	public void insertAdsRecord(AdsRecord record) {
		// mAdsCode is not written, so that column gets whatever value the ADSPOP schema provides.
		// Nothing here checks for an existing row with the same key values before inserting.
		openDB();
		ContentValues values = new ContentValues();
		values.put("BookId", record.mBookId);
		values.put("MsgId", record.mMsgId);
		values.put("TimeType", record.mTimeType);
		values.put("PopCount", record.mPopCount);
		values.put("PopDate", record.mPopDate);
		values.put("RecentPopTime", record.mRecentPopTime);
		values.put("Hour", record.mHour);

		// SQLiteDatabase.insert returns the new row id, or -1 on failure. A failure is only
		// logged; nothing is thrown to the caller.
		if (db.insert("ADSPOP", null, values) < 0) {
			Logger.i(TAG, "插入记录失败:" + record.toString());
		} else {
			Logger.i(TAG, "插入记录成功:" + record.toString());
		}
		closeDB();

	}

	/**
	 * 更新广告刷新后记录信息
	 * 
	 * @param record
	 *            旧的广告弹出记录
	 * @param popCount
	 *            更新的参数
	 * @param recentPopTime
	 *            更新的参数
	 */
	public void updateAdsRecord(AdsRecord record, int popCount,
			String recentPopTime) {
		// Finds the row using five key columns of the record passed in, so that record must carry
		// exactly the stored BookId, MsgId, Hour, TimeType and PopDate. Only PopCount and
		// RecentPopTime change. If no row matches, zero rows are updated and nothing is reported.
		openDB();
		ContentValues cn = new ContentValues();
		cn.put("PopCount", popCount);
		cn.put("RecentPopTime", recentPopTime);

		String where = "BookId=? AND MsgId=? AND Hour=? AND TimeType=? AND PopDate=?";
		// String.valueOf on a null field gives the text "null". For example, a record with a null
		// mPopDate matches only a stored PopDate equal to the string null.
		String[] whereArgs = new String[] { String.valueOf(record.mBookId),
				String.valueOf(record.mMsgId), String.valueOf(record.mHour),
				String.valueOf(record.mTimeType), String.valueOf(record.mPopDate) };
		db.update("ADSPOP", cn, where, whereArgs);
		closeDB();

	}

	/**
	 * 广告弹出记录，全部按小时刷新 增加修改、查询接口 TimeType：全天ALLDAY/每日DAILY/日期刷新RANGE
	 * 1、首先在逻辑层判断timetype ，如果是日期刷新则尝试调用下面第二个查询函数进行查询，查询不到结果则调用插入记录的接口进行插入；
	 * 如果查询到了，则尝试更新记录即可 2、如果是全天、每日刷新，用下面的查询接口查出来， 如果查不到结果则尝试插入记录；如果查到了就更新记录
	 * 关于记录数量的问题： timeType为全天、每日时，对于每一个小时都有一条独立的记录 popCount为当前小时总共弹出次数，为0则还未弹出
	 * 
	 * 此函数用于全天、每日
	 * 
	 * @param ads
	 * @param hour
	 * @return
	 */
	public AdsRecord fetchAdsRecord(AdsInfo ads, String hour) {
		// Filters on BookId, MsgId, TimeType and Hour but not PopDate. If several rows match, only
		// the first row the cursor returns is used. Returns null when no row matches.
		openDB();
		AdsRecord record = null;
		String sql = "SELECT * from ADSPOP where BookId=? AND MsgId=? AND TimeType=? AND Hour=?";
		String[] args = new String[] { String.valueOf(ads.mBookId),
				String.valueOf(ads.mMsgId), String.valueOf(ads.mTimeType),
				String.valueOf(hour) };
		Cursor cursor = db.rawQuery(sql, args);
		if (cursor != null && cursor.moveToNext()) {
			record = new AdsRecord();
			record.mAdsCode = cursor.getInt(cursor.getColumnIndex("AdsCode"));
			record.mBookId = cursor.getString(cursor.getColumnIndex("BookId"));
			record.mMsgId = cursor.getString(cursor.getColumnIndex("MsgId"));
			record.mTimeType = cursor.getString(cursor
					.getColumnIndex("TimeType"));
			record.mPopCount = cursor
					.getInt(cursor.getColumnIndex("PopCount"));
			record.mPopDate = cursor.getString(cursor.getColumnIndex("PopDate"));
			record.mRecentPopTime = cursor.getString(cursor
					.getColumnIndex("RecentPopTime"));
			record.mHour = cursor.getString(cursor.getColumnIndex("Hour"));
		}
		cursor.close();
		closeDB();
		return record;
	}

	/**
	 * 广告弹出记录，全部按小时刷新 增加修改、查询接口 TimeType：全天ALLDAY/每日DAILY/日期刷新RANGE
	 * 1、首先在逻辑层判断timetype ，如果是日期刷新则尝试调用下面第二个查询函数进行查询，查询不到结果则调用插入记录的接口进行插入；
	 * 如果查询到了，则尝试更新记录即可 2、如果是全天、每日刷新，用下面的查询接口查出来， 如果查不到结果则尝试插入记录；如果查到了就更新记录
	 * 关于记录数量的问题： timeType为全天、每日时，对于每一个小时都有一条独立的记录 popCount为当前小时总共弹出次数，为0则还未弹出
	 * 
	 * 此函数用于按日期刷新
	 * 
	 * @param ads
	 * @param popDate
	 * @param hour
	 * @return
	 */
	public AdsRecord fetchAdsRecord(AdsInfo ads, String popDate, String hour) {
		// Same as the overload above, but PopDate is also part of the filter, so each
		// date-and-hour pair of an ad maps to its own row.
		openDB();
		AdsRecord record = null;
		String sql = "SELECT * from ADSPOP where BookId=? AND MsgId=? AND TimeType=? AND PopDate=? AND Hour=?";
		String[] args = new String[] { String.valueOf(ads.mBookId),
				String.valueOf(ads.mMsgId), String.valueOf(ads.mTimeType),
				String.valueOf(popDate), String.valueOf(hour) };
		Cursor cursor = db.rawQuery(sql, args);
		if (cursor != null && cursor.moveToNext()) {
			record = new AdsRecord();
			record.mAdsCode = cursor.getInt(cursor.getColumnIndex("AdsCode"));
			record.mBookId = cursor.getString(cursor.getColumnIndex("BookId"));
			record.mMsgId = cursor.getString(cursor.getColumnIndex("MsgId"));
			record.mTimeType = cursor.getString(cursor
					.getColumnIndex("TimeType"));
			record.mPopCount = cursor
					.getInt(cursor.getColumnIndex("PopCount"));
			record.mPopDate = cursor.getString(cursor.getColumnIndex("PopDate"));
			record.mRecentPopTime = cursor.getString(cursor
					.getColumnIndex("RecentPopTime"));
			record.mHour = cursor.getString(cursor.getColumnIndex("Hour"));
		}
		cursor.close();
		closeDB();
		return record;
	}

	/**
	 * 插入单条ads数据
	 * 
	 * @param info
	 */
	public void insertAds(AdsInfo info) {
		// Tries an insert first. If insert returns -1, the same values are written with an update
		// that matches on MsgId alone. That update overwrites every ADS row with that MsgId,
		// including its BookId.
		openDB();
		try {
			// ads表只存广告本身，如果相同id的广告被更新，则使用update
			ContentValues values = new ContentValues();
			values.put("BookId", info.mBookId);
			values.put("MsgId", info.mMsgId);
			values.put("StarDelayNum", info.mStarDelayNum);
			values.put("PushNum", info.mPushNum);
			values.put("PushInterval", info.mPushInterval);
			values.put("MessageType", info.mMessageType);
			values.put("MsgUrl", info.mMsgUrl);
			values.put("MsgCreateDate", info.mMsgCreateDate);
			values.put("MsgEndDate", info.mMsgEndDate);
			values.put("TimeType", info.mTimeType);
			values.put("TimeValue", info.mTimeValue);
			values.put("EleUrl", info.mEleUrl);
			values.put("EleTransUrl", info.mEleTransUrl);

			if (-1 == db.insert("ADS", null, values)) {
				Logger.i(TAG, "插入数据时出现异常 :" + info.mMsgId);
				String where = "MsgId=?";
				if (db.update("ADS", values, where,
						new String[] { String.valueOf(info.mMsgId) }) > 0) {
					Logger.i(TAG, "更新数据成功.");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		closeDB();
	}

	/**
	 * 根据bookid 删除表中的记录
	 * 
	 * @param bookId
	 */
	public void deleteAdsByBookId(String bookId) {
		// Deletes from ADS only; ADSPOP rows for that book stay. A null bookId is bound as the
		// text "null".
		openDB();

		String delete = "DELETE FROM ADS where BookId = ?";
		db.execSQL(delete, new Object[] { String.valueOf(bookId) });

		closeDB();
	}

	public void deleteAdsByMsgId(String msgId) {
		Logger.i(TAG, "删除指定id的任务记录:" + msgId);
	}

	/**
	 * 唯一确定一条广告记录，根据 bookid与广告id，找到广告信息
	 * 
	 * @param bookId
	 * @param msgId
	 * @return
	 */
	public AdsInfo fetchAdsInfo(String bookId, String msgId) {
		// Returns the first row matching both ids, or null if there is none. Columns are read by
		// name, so the ADS schema must contain each of them.
		openDB();
		AdsInfo info = null;
		String sql = "SELECT * from ADS where BookId=? AND MsgId=?";

		Cursor cursor = db.rawQuery(sql, new String[] {
				String.valueOf(bookId), String.valueOf(msgId) });
		if (cursor.moveToNext()) {
			info = new AdsInfo();
			info.mAdsCode = cursor.getInt(cursor.getColumnIndex("AdsCode"));
			info.mBookId = cursor.getString(cursor.getColumnIndex("BookId"));
			info.mMsgId = cursor.getString(cursor.getColumnIndex("MsgId"));
			info.mStarDelayNum = cursor.getInt(cursor
					.getColumnIndex("StarDelayNum"));
			info.mPushNum = cursor.getInt(cursor.getColumnIndex("PushNum"));
			info.mPushInterval = cursor.getInt(cursor
					.getColumnIndex("PushInterval"));
			info.mMessageType = cursor.getString(cursor
					.getColumnIndex("MessageType"));
			info.mMsgUrl = cursor.getString(cursor.getColumnIndex("MsgUrl"));
			info.mMsgCreateDate = cursor.getString(cursor
					.getColumnIndex("MsgCreateDate"));
			info.mMsgEndDate = cursor.getString(cursor
					.getColumnIndex("MsgEndDate"));
			info.mTimeType = cursor.getString(cursor.getColumnIndex("TimeType"));
			info.mTimeValue = cursor
					.getString(cursor.getColumnIndex("TimeValue"));
			info.mEleUrl = cursor.getString(cursor.getColumnIndex("EleUrl"));
			info.mEleTransUrl = cursor.getString(cursor
					.getColumnIndex("EleTransUrl"));
		}

		cursor.close();
		closeDB();
		return info;
	}

	/**
	 * 根据bookid获得广告
	 * 
	 * @param bookId
	 * @return
	 */
	public ArrayList<AdsInfo> fetchAdsInfo(String bookId) {
		// Always returns a list, which is empty when the book has no ads. Rows are ordered by
		// MsgId, descending.
		openDB();
		ArrayList<AdsInfo> advs = new ArrayList<AdsInfo>();
		String sql = "SELECT * from ADS where BookId=? ORDER BY MsgId DESC";

		Cursor crs = db.rawQuery(sql, new String[] { String.valueOf(bookId) });
		while (crs.moveToNext()) {

			AdsInfo info = new AdsInfo();
			info.mAdsCode = crs.getInt(crs.getColumnIndex("AdsCode"));
			info.mBookId = crs.getString(crs.getColumnIndex("BookId"));
			info.mMsgId = crs.getString(crs.getColumnIndex("MsgId"));
			info.mStarDelayNum = crs.getInt(crs.getColumnIndex("StarDelayNum"));
			info.mPushNum = crs.getInt(crs.getColumnIndex("PushNum"));
			info.mPushInterval = crs.getInt(crs.getColumnIndex("PushInterval"));
			info.mMessageType = crs
					.getString(crs.getColumnIndex("MessageType"));
			info.mMsgUrl = crs.getString(crs.getColumnIndex("MsgUrl"));
			info.mMsgCreateDate = crs.getString(crs
					.getColumnIndex("MsgCreateDate"));
			info.mMsgEndDate = crs.getString(crs.getColumnIndex("MsgEndDate"));
			info.mTimeType = crs.getString(crs.getColumnIndex("TimeType"));
			info.mTimeValue = crs.getString(crs.getColumnIndex("TimeValue"));
			info.mEleUrl = crs.getString(crs.getColumnIndex("EleUrl"));
			info.mEleTransUrl = crs.getString(crs.getColumnIndex("EleTransUrl"));
			advs.add(info);
		}
		crs.close();
		closeDB();
		return advs;
	}

	/**
	 * 一次性插入多条记录
	 * 
	 * @param advs
	 */
	public void insertAds(ArrayList<AdsInfo> advs) {

		// A null or empty list returns at once. Otherwise each ad goes through the single-ad
		// insertAds separately, with no enclosing transaction, so if a later ad fails, the earlier
		// ones stay written.
		if (advs == null || advs.size() == 0) {
			return;
		}
		int size = advs.size();
		for (int i = 0; i < size; i++) {
			AdsInfo info = advs.get(i);
			insertAds(info);
		}
	}

	public void openDB() {
	}

	public void closeDB() {
	}
}
