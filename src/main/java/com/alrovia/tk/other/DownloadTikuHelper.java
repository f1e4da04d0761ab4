package com.alrovia.tk.other;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.alrovia.tk.bean.OffLineTikuBean;
import com.alrovia.util.Logger;

import java.util.ArrayList;

public class DownloadTikuHelper extends SQLiteOpenHelper {
	private static String DATABASE_NAME = "downloadtiku.db";
	private static final int DATABASE_VERSION = 2;
	private static final String OFFLINE_TIKU = "offLine_tiku";

	/**
	 * Authority of the content provider that every resolver call here targets; it has to match the
	 * provider's declared authority, or the resolver cannot find the provider for these URIs.
	 */
	private static final String AUTHORITY = "com.alrovia.tk.download.DownloadProvider";
	private static final String SCHEME = "content";
	private Context mContext;

	public static Uri getUri(String path) {
		Uri url = new Uri.Builder().authority(AUTHORITY).path(path)
				.scheme(SCHEME).build();
		return url;
	}

	private static final String tag = "DownloadTikuHelper";

	private static DownloadTikuHelper mInstance;

	/**
	 * Returns one shared instance, and the first Context passed becomes mContext for all resolver
	 * calls. getDownloadCount reads through mInstance whichever instance it is called on, so this
	 * method has to have run before it.
	 */
	public static DownloadTikuHelper getInstance(Context context) {
		// The constructor reads DATABASE_NAME, so it is set before the first construction; the
		// value equals its initializer.
		DownloadTikuHelper.DATABASE_NAME = "downloadtiku" + ".db";
		if (null == mInstance) {
			mInstance = new DownloadTikuHelper(context);
		}
		return mInstance;
	}

	public DownloadTikuHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}

	/**
	 * This constructor leaves mContext unset, so an instance made with it can create and open its
	 * database but cannot use the methods that go through the ContentResolver.
	 */
	public DownloadTikuHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * Runs once when downloadtiku.db is first created; the 15 columns after the autoincrement _id
	 * are joined with commas, with none after the last. No constraint makes questionID and userID
	 * unique, so two rows can share that pair, and querryBean then reads only the first one
	 * returned.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		// 单个下载表
		StringBuffer setArgStr = new StringBuffer();
		setArgStr.append("questionName TEXT,"); // 题库名
		setArgStr.append("questionID TEXT, ");// 题库ID
		setArgStr.append("questionCount TEXT, "); // 题目数量
		setArgStr.append("isBuy TEXT,");// 是否购买
		setArgStr.append("price TEXT,"); // 价格
		setArgStr.append("downloadState TEXT,");// 下载状态
		setArgStr.append("questionSize TEXT,"); // 大小
		setArgStr.append("saveName TEXT, ");// 本地保存路径名
		setArgStr.append("userID TEXT,"); // 用户ID
		setArgStr.append("allProgress TEXT,");// 总下载量
		setArgStr.append("progress TEXT,"); // 现下载量
		setArgStr.append("downloadSize TEXT,"); // 已经下载量
		setArgStr.append("zipSize TEXT,"); // 压缩包体积
		setArgStr.append("isUpdate TEXT,"); // 是否更新
		setArgStr.append("questionImage TEXT"); // 题库图片
		db.execSQL("CREATE TABLE IF NOT EXISTS " + OFFLINE_TIKU
				+ "(_id integer primary key autoincrement,"
				+ setArgStr.toString() + ")");
	}



	/**
	 * Version 2 is recorded with no migration step, so an existing table keeps whatever columns it
	 * already has.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Returns true when at least one row matches the bean's questionID and the userID argument,
	 * not the bean's own userID. Any exception, including one from a null cursor returned by the
	 * resolver, is printed and gives false; the cursor is closed in every case.
	 */
	public boolean isOfflineTikuExit(OffLineTikuBean offLineTikuBean,
			String userID) {
		Cursor c = null;
		ContentResolver resolver = mContext.getContentResolver();
		try {
			String[] projection = { "questionName", "questionID",
					"questionCount", "isBuy", "price", "downloadState",
					"questionSize", "saveName", "userID", "allProgress",
					"progress", "downloadSize", "zipSize", "isUpdate",
					"questionImage" };
			Uri uriTableBuy = getUri(OFFLINE_TIKU);
			c = resolver.query(uriTableBuy, projection,
					"questionID=? and userID=?", new String[] {
							offLineTikuBean.getQuestionID(), userID }, null);
			if (c.getCount() > 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return false;
	}

	/**
	 * 查询数据库中有没有该id 的题目
	 * 
	 * @param bean
	 *            题库ID
	 * @param userId
	 *            '0'为未注册用户
	 * @return 找到的题库，没有则为null
	 */
	public OffLineTikuBean checkTikuDown(String bean, String userId) {
		// Looks up the given user's row first, then the unregistered user's row under "0".
		// querryBean returns an empty bean rather than null when nothing matches, so a result
		// counts as found only when its questionID is non-empty. Example: userId "25" with only a
		// row under "0" gives a blank bean on the first lookup, and the second returns the "0"
		// row. A null or empty userId goes straight to the "0" lookup.
		OffLineTikuBean offLineTikuBean = null;
		if (userId != null && !userId.equals("")) {
			offLineTikuBean = querryBean(bean, userId);
			if (offLineTikuBean != null && offLineTikuBean.getQuestionID() != null && !"".equals(offLineTikuBean.getQuestionID())) {
				return offLineTikuBean;
			}
		}
		offLineTikuBean = querryBean(bean, "0");
		if (offLineTikuBean != null && offLineTikuBean.getQuestionID() != null && !"".equals(offLineTikuBean.getQuestionID())) {
			return offLineTikuBean;
		}

		return null;
	}

	/**
	 * 查询bean
	 */
	public OffLineTikuBean querryBean(String bean, String userId) {
		Cursor c = null;
		OffLineTikuBean offLineTikuBean = new OffLineTikuBean();
		ContentResolver resolver = mContext.getContentResolver();
		try {
			String[] projection = { "questionName", "questionID",
					"questionCount", "isBuy", "price", "downloadState",
					"questionSize", "saveName", "userID", "allProgress",
					"progress", "downloadSize", "zipSize", "isUpdate",
					"questionImage" };

			Uri uriTableBuy = getUri(OFFLINE_TIKU);
			c = resolver.query(uriTableBuy, projection,
					"questionID=? and userID=?", new String[] { bean, userId },
					null);
			if (c.getCount() > 0) {
				if (c.moveToNext()) {
					c.getString(c.getColumnIndex("questionName")); // 题库名
					offLineTikuBean.setQuestionName(c.getString(c
							.getColumnIndex("questionName")));
					offLineTikuBean.setQuestionID(c.getString(c
							.getColumnIndex("questionID")));
					offLineTikuBean.setQuestionCount(c.getString(c
							.getColumnIndex("questionCount")));
					offLineTikuBean.setIsBuy(c.getString(c
							.getColumnIndex("isBuy")));
					offLineTikuBean.setPrice(c.getString(c
							.getColumnIndex("price")));
					offLineTikuBean.setDownloadState(c.getString(c
							.getColumnIndex("downloadState")));
					offLineTikuBean.setQuestionSize(c.getString(c
							.getColumnIndex("questionSize")));
					offLineTikuBean.setSaveName(c.getString(c
							.getColumnIndex("saveName")));
					offLineTikuBean.setUserID(c.getString(c
							.getColumnIndex("userID")));
					offLineTikuBean.setAllProgress(c.getString(c
							.getColumnIndex("allProgress")));
					offLineTikuBean.setProgress(c.getString(c
							.getColumnIndex("progress")));
					offLineTikuBean.setDownloadSize(c.getString(c
							.getColumnIndex("downloadSize")));
					offLineTikuBean.setZipSize(c.getString(c
							.getColumnIndex("zipSize")));

					offLineTikuBean.setIsUpdate(c.getString(c
							.getColumnIndex("isUpdate")));
					offLineTikuBean.setQuestionImage(c.getString(c
							.getColumnIndex("questionImage")));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return offLineTikuBean;
	}

	/**
	 * 插入
	 * 
	 * @param offLineTikuBean
	 */
	public void insertTiku(OffLineTikuBean offLineTikuBean) {

		// Every column is copied from the bean and the "" defaults are overwritten, so a null
		// getter stores SQL NULL. The method does not check for an existing row with the same
		// questionID and userID; isOfflineTikuExit or checkTikuDown answer that question.
		String questionName = "", questionID = "", questionCount = "", isBuy = "", price = "", downloadState = "", questionSize = "", saveName = "", allProgress = "";
		String progress = "", downloadSize = "", zipSize = "", userID = "",isUpdate="",questionImage=""; // 用户ID
		questionName = offLineTikuBean.getQuestionName();
		questionID = offLineTikuBean.getQuestionID();
		questionCount = offLineTikuBean.getQuestionCount();
		isBuy = offLineTikuBean.getIsBuy();
		price = offLineTikuBean.getPrice();
		downloadState = offLineTikuBean.getDownloadState();
		questionSize = offLineTikuBean.getQuestionSize();
		saveName = offLineTikuBean.getSaveName();
		allProgress = offLineTikuBean.getAllProgress();
		progress = offLineTikuBean.getProgress();
		downloadSize = offLineTikuBean.getDownloadSize();
		zipSize = offLineTikuBean.getZipSize();
		userID = offLineTikuBean.getUserID();
		isUpdate =offLineTikuBean.getIsUpdate();
		questionImage = offLineTikuBean.getQuestionImage();
		ContentValues values = new ContentValues();
		values.put("questionName", questionName);
		values.put("questionID", questionID);
		values.put("questionCount", questionCount);
		values.put("isBuy", isBuy);
		values.put("price", price);
		values.put("downloadState", downloadState);
		values.put("questionSize", questionSize);
		values.put("saveName", saveName);
		values.put("userID", userID);
		values.put("allProgress", allProgress);
		values.put("progress", progress);
		values.put("downloadSize", downloadSize);
		values.put("zipSize", zipSize);
		values.put("isUpdate", isUpdate);
		values.put("questionImage", questionImage);
		mContext.getContentResolver().insert(getUri(OFFLINE_TIKU), values);

	}

	/**
	 * 用户登录后，更新未注册用户购买的此题
	 * 
	 * @param offLineTikuBean
	 */
	public synchronized void updatebuyTiku(OffLineTikuBean offLineTikuBean) {

		// Moves a row owned by the unregistered user onto the bean's userID and sets its isBuy,
		// matching on questionID and userID "0". Example: a bean with userID "25" and questionID
		// "7" turns row (7, "0") into (7, "25"); if user 25 already had a row for 7, both rows
		// then carry that pair.
		String userID = "", questionID = "", isBuy = "";
		userID = offLineTikuBean.getUserID();
		questionID = offLineTikuBean.getQuestionID();
		isBuy = offLineTikuBean.getIsBuy();

		ContentValues values = new ContentValues();
		values.put("isBuy", isBuy);
		values.put("userID", userID);
		mContext.getContentResolver().update(
				getUri(OFFLINE_TIKU),
				values,
				"" + "questionID" + "=?" + " and " + "userID" + "=?",
				new String[] { questionID, "0" });
	}

	/**
	 * 更新
	 * 
	 * @param offLineTikuBean
	 */
	public synchronized void updateTiku(OffLineTikuBean offLineTikuBean) {

		// Writes the descriptive columns but not questionID, userID or price: the first two serve
		// only as the WHERE keys, and price keeps its inserted value. Null bean fields overwrite
		// the stored values with NULL.
		String questionName = "", questionID = "", questionCount = "", isBuy = "", downloadState = "", questionSize = "", saveName = "", allProgress = "", progress = "", userID = "", downloadSize = "", zipSize = "";
		String isUpdate = "";
		String questionImage = "";
		questionName = offLineTikuBean.getQuestionName();
		userID = offLineTikuBean.getUserID();
		questionID = offLineTikuBean.getQuestionID();
		questionCount = offLineTikuBean.getQuestionCount();
		isBuy = offLineTikuBean.getIsBuy();
		downloadState = offLineTikuBean.getDownloadState();
		questionSize = offLineTikuBean.getQuestionSize();
		saveName = offLineTikuBean.getSaveName();
		allProgress = offLineTikuBean.getAllProgress();
		progress = offLineTikuBean.getProgress();
		isUpdate = offLineTikuBean.getIsUpdate();
		questionImage = offLineTikuBean.getQuestionImage();
		 downloadSize = offLineTikuBean.getDownloadSize();
		 zipSize = offLineTikuBean.getZipSize();
		ContentValues values = new ContentValues();
		values.put("questionName", questionName);
		values.put("questionCount", questionCount);
		values.put("isBuy", isBuy);
		values.put("downloadState", downloadState);
		values.put("questionSize", questionSize);
		values.put("saveName", saveName);
		values.put("allProgress", allProgress);
		values.put("progress", progress);
		values.put("downloadSize", downloadSize);
		values.put("zipSize", zipSize);
		values.put("isUpdate", isUpdate);
		values.put("questionImage", questionImage);
		mContext.getContentResolver().update(
				getUri(OFFLINE_TIKU),
				values,
				"" + "questionID" + "=?" + " and " + "userID" + "=?",
				new String[] { questionID, userID });
	}

	/**
	 * 更新下载状态
	 * 
	 * @param offLineTikuBean
	 */
	public void updateTikuDownloadState(OffLineTikuBean offLineTikuBean) {
		// Locks the same monitor that the synchronized methods use, so these writes cannot
		// interleave with theirs on the same instance.
		synchronized (this) {
			String questionID = offLineTikuBean.getQuestionID();
			String userID = offLineTikuBean.getUserID();
			String[] newValue = new String[] { offLineTikuBean
					.getDownloadState() };
			String[] projectionQBuyInfo = { "downloadState" };
			final ContentValues values = new ContentValues();
			// Keys and values pair by index; a null download state puts nothing into values.
			for (int i = 0; i < newValue.length; i++) {
				final String key = projectionQBuyInfo[i];
				final String value = newValue[i];
				if ((key != null) && (value != null)) {
					values.put(key, value);
				}
			}
			mContext.getContentResolver().update(
					getUri(OFFLINE_TIKU), values,
					"" + "questionID" + "=?" + " and " + "userID" + "=?",
					new String[] { questionID, userID });
		}
	}

	/**
	 * 更新题目数量
	 * 
	 * @param offLineTikuBean
	 */
	public void updateTikuCount(OffLineTikuBean offLineTikuBean) {
		// Integer.parseInt throws on a null or non-numeric questionID, and the catch swallows it,
		// so such beans are skipped; only IDs above zero reach the update.
		try {
			String questionID = offLineTikuBean.getQuestionID();

			if (Integer.parseInt(questionID) > 0) {
				String questionCount = offLineTikuBean.getQuestionCount();
				final ContentValues values = new ContentValues();
				values.put("questionCount", questionCount);

				// An empty image or name leaves the stored value as it is, while questionCount is
				// always written, even when null.
				if (!TextUtils.isEmpty(offLineTikuBean.getQuestionImage())) {
					values.put("questionImage",
							offLineTikuBean.getQuestionImage());
				}

				if (!TextUtils.isEmpty(offLineTikuBean.getQuestionName())) {
					values.put("questionName",
							offLineTikuBean.getQuestionName());
				}

				// Matches on questionID alone, so the count, name and image change on that bank's
				// rows for every user.
				mContext.getContentResolver().update(
						getUri(OFFLINE_TIKU), values,
						"questionID" + "=?",
						new String[] { questionID });
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Only the non-null values among saveName, progress, downloadSize and zipSize are written.
	 * Example: a bean with progress "40" and the other three null changes only progress.
	 */
	public void updateTikuProgress(OffLineTikuBean offLineTikuBean) {
		synchronized (this) {
			String questionID = offLineTikuBean.getQuestionID();
			String saveName = offLineTikuBean.getSaveName();
			String progress = offLineTikuBean.getProgress();
			String downloadSize = offLineTikuBean.getDownloadSize();
			String zipSize = offLineTikuBean.getZipSize();
			String userID = offLineTikuBean.getUserID();
			String[] projectionQBuyInfo = { "saveName", "progress",
					"downloadSize", "zipSize" };
			String[] newValue = new String[] { saveName, progress,
					downloadSize, zipSize };
			final ContentValues values = new ContentValues();
			for (int i = 0; i < newValue.length; i++) {
				final String key = projectionQBuyInfo[i];
				final String value = newValue[i];
				if ((key != null) && (value != null)) {
					values.put(key, value);
				}
			}
			mContext.getContentResolver().update(
					getUri(OFFLINE_TIKU), values,
					"" + "questionID" + "=?" + " and " + "userID" + "=?",
					new String[] { questionID, userID });
		}
	}

	/**
	 * 改变下载状态时，改变保存路径 下载进度
	 * 
	 * @param bean
	 */
	public synchronized void updateTikuStateAndProgress(OffLineTikuBean bean) {
		// Unlike updateTikuProgress, this puts every field even when it is null, so null bean
		// fields clear the stored columns. It also covers downloadState, allProgress, isUpdate and
		// questionImage in one update.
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
		ContentValues values = new ContentValues();
		values.put("downloadState", downloadState);
		values.put("saveName", saveName);
		values.put("allProgress", allProgress);
		values.put("progress", progress);
		values.put("downloadSize", downloadSize);
		values.put("zipSize", zipSize);
		values.put("isUpdate", isUpdate);
		values.put("questionImage", questionImage);
		mContext.getContentResolver().update(
				getUri(OFFLINE_TIKU),
				values,
				"" + "questionID" + "=?" + " and " + "userID" + " = ?",
				new String[] { questionID, userID });
	}

	/**
	 * 更新购买状态
	 * 
	 * @return 是否有记录被更新
	 */
	public synchronized boolean updateBuyState(String questionID,
			String userID, String isBuy) {
		String[] projectionQBuyInfo = { "isBuy" };
		String[] newValue = new String[] { isBuy };
		final ContentValues values = new ContentValues();
		boolean updatetableqBuyInfo = false;
		values.put("isBuy", isBuy);
		// The provider's count of changed rows decides the result: zero, meaning no row for that
		// questionID and userID, gives false.
		int result = mContext.getContentResolver().update(
				getUri(OFFLINE_TIKU),
				values,
				"" + "questionID" + "=?" + " and " + "userID" + " = ?",
				new String[] { questionID, userID });
		updatetableqBuyInfo = result != 0;
		return updatetableqBuyInfo;
	}

	/**
	 * 统计下载状态为1的题库数量
	 * 
	 * @return
	 */
	public int getDownloadCount() {
		// Counts rows in downloadState "1" across all users. It reads mInstance's database
		// directly instead of the provider and fetches whole rows only to call getCount. An
		// exception before the count is taken gives 0.
		Cursor cursor = null;
		int count = 0;
		try {
			String sql = "select * from " + OFFLINE_TIKU
					+ " where downloadState=?";
			String selectionArgs[] = new String[] { "1" };
			cursor = mInstance.getWritableDatabase().rawQuery(sql,
					selectionArgs);
			if (null != cursor) {
				count = cursor.getCount();
				// The cursor is set to null after closing so the finally block does not close it a
				// second time.
				cursor.close();
				cursor = null;
			}
		} catch (Exception e) {
			Logger.e(tag, "getDownloadCount方法异常");
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return count;
	}

	/**
	 * Deletes the rows for this questionID for every user, unlike remove, which also matches
	 * userID.
	 */
	public void deleteOffLine_tiku(String questionID) {
		mContext.getContentResolver().delete(
				getUri(OFFLINE_TIKU),
				"" + "questionID" + "=?" + "",
				new String[] { questionID });
	}

	/**
	 * Deletes only the rows matching both the bean's questionID and its userID.
	 */
	public synchronized void remove(OffLineTikuBean offLineTikuBean) {
		String questionID = offLineTikuBean.getQuestionID();
		String userID = offLineTikuBean.getUserID();
		mContext.getContentResolver().delete(
				getUri(OFFLINE_TIKU),
				"" + "questionID" + "=?" + " and " + "userID" + "=?",
				new String[] { questionID, userID });
	}

	/**
	 * 根据用户id 查询该用户已购买的题库
	 * 
	 * @param userID
	 * @return
	 */
	public ArrayList<OffLineTikuBean> querryAllBuy(String userID) {
		// A null userID returns null rather than an empty list, and so does a query that throws,
		// because offLineTikuBeans is then never assigned. A query with no matches returns an
		// empty list. Only that user's rows with isBuy "1" are returned, so the unregistered
		// user's purchases are not included.
		Cursor cursor = null;
		if (userID == null) {
			return null;
		}
		ArrayList<OffLineTikuBean> offLineTikuBeans = null;
		ContentResolver resolver = mContext.getContentResolver();
		try {
			Uri uri = getUri(OFFLINE_TIKU);
			String selection = "userID" + "=?" + " and " + "isBuy" + "=?";
			String[] selectionArgs = { userID, "1" };
			cursor = resolver.query(uri, null, selection, selectionArgs, null);
			offLineTikuBeans = getAllTiku(cursor);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// getAllTiku normally closes the cursor itself, so the isClosed check keeps this block
			// from closing it again.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
				cursor = null;
			}

		}
		return offLineTikuBeans;
	}

	/**
	 * 查询未注册用户及该用户的所有下载列表
	 * 
	 * @param userID
	 *            用户ID
	 * @return
	 */
	public ArrayList<OffLineTikuBean> querryAllBeanByUser(String userID) {
		Cursor cursor = null;
		ContentResolver resolver = mContext.getContentResolver();
		ArrayList<OffLineTikuBean> offLineTikuBeans = null;
		try {

			String selection = null;
			String[] selectionArgs = null;
			// A null userID selects only the unregistered rows; otherwise userID '0' or the given
			// one. Example: "25" yields the rows of users 0 and 25 together.
			if (userID == null) {
				selection = "userID" + "=?";
				selectionArgs = new String[] { "0" };
			} else {

				selection = "userID" + "=?" + " or " + "userID" + "=?";
				selectionArgs = new String[] { "0", userID };
			}

			Uri uri = getUri(OFFLINE_TIKU);
			cursor = resolver.query(uri, null, selection, selectionArgs, null);
			offLineTikuBeans = getAllTiku(cursor);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
				cursor = null;
			}

		}
		return offLineTikuBeans;
	}

	/**
	 * 根据cursor 获取题库的集合
	 * 
	 * @param cursor
	 * @return
	 */
	public ArrayList<OffLineTikuBean> getAllTiku(Cursor cursor) {
		// Reads every row from the cursor's current position, then closes it; a null cursor gives
		// an empty list. If an exception happens partway, reading stops, the beans built so far
		// are returned and the cursor stays open for the caller's finally block. getColumnIndex
		// needs each named column in the cursor, which holds because both callers query with a
		// null projection.
		ArrayList<OffLineTikuBean> offLineTikuBeans = new ArrayList<OffLineTikuBean>();
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					OffLineTikuBean offLineTikuBean = new OffLineTikuBean();
					offLineTikuBean.setQuestionName(cursor.getString(cursor
							.getColumnIndex("questionName")));
					offLineTikuBean.setQuestionID(cursor.getString(cursor
							.getColumnIndex("questionID")));
					offLineTikuBean.setQuestionCount(cursor.getString(cursor
							.getColumnIndex("questionCount")));
					offLineTikuBean.setIsBuy(cursor.getString(cursor
							.getColumnIndex("isBuy")));
					offLineTikuBean.setPrice(cursor.getString(cursor
							.getColumnIndex("price")));
					offLineTikuBean.setDownloadState(cursor.getString(cursor
							.getColumnIndex("downloadState")));
					offLineTikuBean.setQuestionSize(cursor.getString(cursor
							.getColumnIndex("questionSize")));
					// Prefixing "" turns a NULL saveName into the string "null" instead of a null
					// field.
					offLineTikuBean.setSaveName(""
							+ cursor.getString(cursor.getColumnIndex("saveName")));
					offLineTikuBean.setUserID(cursor.getString(cursor
							.getColumnIndex("userID")));
					offLineTikuBean.setAllProgress(cursor.getString(cursor
							.getColumnIndex("allProgress")));
					offLineTikuBean.setProgress(cursor.getString(cursor
							.getColumnIndex("progress")));
					offLineTikuBean.setDownloadSize(cursor.getString(cursor
							.getColumnIndex("downloadSize")));
					offLineTikuBean.setZipSize(cursor.getString(cursor
							.getColumnIndex("zipSize")));
					offLineTikuBean.setIsUpdate(cursor.getString(cursor
							.getColumnIndex("isUpdate")));
					offLineTikuBean.setQuestionImage(cursor.getString(cursor
							.getColumnIndex("questionImage")));

					offLineTikuBeans.add(offLineTikuBean);
				}
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		return offLineTikuBeans;
	}
}
