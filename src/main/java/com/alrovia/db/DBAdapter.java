/*
 * Stores and reads per-user book records in a SQLite "down" table, keyed by book id (down_id) and
 * user (down_key), plus id/name pairs in a "selected_class" table. createDBAdapter hands out one
 * shared adapter and opens a writable database into the db field on every call, and every query
 * and update then runs on that field, so openDB must have run before any other method. A missing
 * or empty user is stored under the key "default". Many lookups and updates try the given user's
 * row and also fall back to, or also touch, the "default" row for the same id. Three readers
 * repeat the same row-to-BookBean mapping.
 */
package com.alrovia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alrovia.bean.BookBean;
import com.alrovia.bean.BookTypeBean;

import java.util.ArrayList;
import java.util.List;

public class DBAdapter {
	/**
	 * Table used only by the selected-class methods at the end of the class.
	 */
	private static final String TABLE_SELECTED_CLASS = "selected_class";
	/**
	 * Shared instance created by createDBAdapter and dropped by close(), after which the next
	 * createDBAdapter call builds a fresh adapter.
	 */
	private static DBAdapter dbAdapter;
	private Context mContext;
	private AlroviaDBHelper fashionDBHelper;
	/**
	 * Writable handle set by openDB; it must be set before any query or update below runs.
	 */
	private SQLiteDatabase db;

	public DBAdapter(Context context) {
		this.mContext = context;
		fashionDBHelper = new AlroviaDBHelper(mContext);
	}

	/**
	 * Creates the shared adapter under the class lock. The context passed on the first call is the
	 * one kept until close(). Later calls ignore their context and only re-request the writable
	 * database.
	 */
	public static DBAdapter createDBAdapter(Context c) {
		synchronized (DBAdapter.class) {
			if (dbAdapter == null) {
				dbAdapter = new DBAdapter(c);
				// getWritableDatabase()
				dbAdapter.openDB();
			} else {
				dbAdapter.openDB();
			}
			return dbAdapter;
		}
	}

	/**
	 * Closes the helper's connection and clears the shared instance, so a later createDBAdapter
	 * opens a new helper.
	 */
	public static void close() {
		if (dbAdapter != null) {
			dbAdapter.closeDB();
			dbAdapter = null;
		}
	}

	public void openDB() {
		db = fashionDBHelper.getWritableDatabase();
	}

	private void closeDB() {
		fashionDBHelper.close();
	}

	/**
	 * Upsert: the user is normalized first, so insertDown("42", ..., null, ...) stores or updates
	 * down_key "default". If queryDown finds a row for the id under the user or "default", only
	 * progress, buy and download are rewritten through updateDownAll. Otherwise a full row is
	 * inserted with down_r 0 and needUpdate stored as 1 or 0. A packageType of 0 always stores
	 * packCount "0".
	 */
	public void insertDown(String id, String name, String url, String user,
			int pro, int buy, int download, String pic, int version,
			boolean needUpdate, int packageType, String packageCount,
			String bookFileBack, int count, int freePages) {
		if(user == null || "".equals(user)){
			user = "default";
		}
		if(packageType == 0){
			packageCount = "0";
		}

			if (queryDown(id, user)) {
				// insert book info exists,update it;
				updateDownAll(id, user, pro, buy, download);
			} else {
				db.execSQL(
						"insert into down(down_id, down_name, down_file, down_key, down_p, down_r, down_b"
								+ ", down_d, down_pic, version,need_update,is_package,packCount,down_file_back,total_pages,free_pages) values"
								+ "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
						new Object[] { id, name, url, user, pro, 0, buy,
								download, pic, version,
								needUpdate == true ? 1 : 0, packageType,
								packageCount, bookFileBack, count, freePages });
			}
	}

	/**
	 * Follows the same normalize-then-update-or-insert steps as the overload above.
	 */
	public void insertDown(boolean isBook, String id, String name, String url,
			String user, int pro, int buy, int download, String pic,
			int version, boolean needUpdate, int packageType,
			String packageCount, String bookFileBack, int count, int freePages) {
		if(user == null || "".equals(user)){
			user = "default";
		}
		if(packageType == 0){
			packageCount = "0";
		}

			if (queryDown(id, user)) {
				// insert book info exists,update it;
				updateDownAll(id, user, pro, buy, download);
			} else {
				db.execSQL(
						"insert into down(down_id, down_name, down_file, down_key, down_p, down_r, down_b"
								+ ", down_d, down_pic, version,need_update,is_package,packCount,down_file_back,total_pages,free_pages) values"
								+ "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
						new Object[] { id, name, url, user, pro, 0, buy,
								download, pic, version,
								needUpdate == true ? 1 : 0, packageType,
								packageCount, bookFileBack, count, freePages });
			}
	}

	/**
	 * Writes progress to both the user's row and the "default" row for this id, so whichever of
	 * the two exists gets the value. A null or empty user touches only the "default" row.
	 */
	public void updateDownP(String id, String user, int pro) {
		if (user != null && !"".equals(user)) {
			db.execSQL(
					"update down set down_p=? where down_id=? and down_key=?",
					new Object[] { pro, id, user });
			db.execSQL(
					"update down set down_p=? where down_id=? and down_key=?",
					new Object[] { pro, id, "default" });
		} else {
			db.execSQL(
					"update down set down_p=? where down_id=? and down_key=?",
					new Object[] { pro, id, "default" });
		}
	}

	/**
	 * Same two-row pattern as updateDownP, applied to the read value in down_r.
	 */
	public void updateDownR(String id, String user, int read) {
		if (user != null && !"".equals(user)) {
			db.execSQL(
					"update down set down_r=? where down_id=? and down_key=?",
					new Object[] { read, id, user });
			db.execSQL(
					"update down set down_r=? where down_id=? and down_key=?",
					new Object[] { read, id, "default" });
		} else {
			db.execSQL(
					"update down set down_r=? where down_id=? and down_key=?",
					new Object[] { read, id, "default" });
		}
	}

	/**
	 * Updates only the user's own row. With a null or empty user it does nothing, and no "default"
	 * row is touched.
	 */
	public void updateDownB(String id, String user, int buy) {
		if (user != null && !"".equals(user)) {
			db.execSQL(
					"update down set down_b=? where down_id=? and down_key=?",
					new Object[] { buy, id, user });
		}
	}

	/**
	 * Re-keys any "default" row for this id to the given user, so later user-keyed lookups find
	 * it. It is a no-op for a null or empty user.
	 */
	public void updateDownK(String id, String user) {
		if (user != null && !"".equals(user)) {
			db.execSQL("update down set down_key=? where down_id=? and down_key=?",
					new Object[] { user, id, "default" });
		}
	}

	/**
	 * No-op for a null or empty user; otherwise matches only the user's own row.
	 */
	public void updateDownB(String id, String user, int buy, int packageType) {
		if (user != null && !"".equals(user)) {
			db.execSQL(
					"update down set down_b=? and is_package=? where down_id=? and down_key=?",
					new Object[] { buy, packageType, id, user });
		}
	}

	public void updateDownPic(String id, String user, String pic) {
		if (user != null && !"".equals(user)) {
			db.execSQL("update down set down_pic=? where down_id=? and down_key=?",
					new Object[] { pic, id, user });
		}
	}

	public void updateDownFile(String id, String user, String file) {
		if (user != null && !"".equals(user)) {
			db.execSQL(
					"update down set down_file=? where down_id=? and down_key=?",
					new Object[] { file, id, user });
		}
	}

	/**
	 * True only when the user's own row has down_b equal to 1. There is no "default" fallback, and
	 * a null or empty user returns false without querying.
	 */
	public boolean queryDownB(String id, String user) {
		boolean flag = false;
		if (user != null && !"".equals(user)) {
			Cursor c = db.rawQuery(
					"select down_b from down where down_id=? and down_key=?",
					new String[] { id, user });
			if (c.moveToNext()) {
				int buy = c.getInt(c.getColumnIndex("down_b"));
				if (buy == 1) {
					flag = true;
				}
			}
			c.close();
		}
		return flag;
	}

	/**
	 * Same two-row pattern as updateDownP, applied to the download flag in down_d.
	 */
	public void updateDownD(String id, String user, int download) {
		if (user != null && !"".equals(user)) {
			db.execSQL(
					"update down set down_d=? where down_id=? and down_key=?",
					new Object[] { download, id, user });
			db.execSQL(
					"update down set down_d=? where down_id=? and down_key=?",
					new Object[] { download, id, "default" });
		} else {
			db.execSQL(
					"update down set down_d=? where down_id=? and down_key=?",
					new Object[] { download, id, "default" });
		}
	}

	/**
	 * The WHERE clause matches on down_id alone, so every row with this id, under any key, is
	 * rewritten and re-keyed. Example: rows ("42","default") and ("42","u1") both become down_key
	 * "u2" after updateDownAll("42","u2",...).
	 */
	public void updateDownAll(String id, String user, int pro, int buy,
			int download) {
		if (user != null && !"".equals(user)) {
			db.execSQL(
					"update down set down_key=?, down_p=?, down_b=?, down_d=? where down_id=?",
					new Object[] { user, pro, buy, download, id });
		}
	}

	public void deleteDown(String id, String user) {
		if (user != null && !"".equals(user)) {
			db.execSQL("delete from down where down_id=? and down_key=?",
					new Object[] { id, user });
			db.execSQL("delete from down where down_id=? and down_key=?",
					new Object[] { id, "default" });
		} else {
			db.execSQL("delete from down where down_id=? and down_key=?",
					new Object[] { id, "default" });
		}
	}

	/**
	 * True if a row exists under the user's key or, failing that, under "default".
	 */
	public boolean queryDown(String id, String user) {
		boolean flag;
		flag = queryDownload(id, user);
		if (!flag) {
			flag = queryDownload(id, "default");
		}
		return flag;
	}

	/**
	 * by downuser get bean
	 */
	public BookBean queryBean(String id, String user) {
		// Prefers the user's row and falls back to the "default" row; returns null when neither
		// exists.
		BookBean bean = queryDownBean(id, user);
		if (bean == null) {
			bean = queryDownBean(id, "default");
		}
		return bean;
	}

	private boolean queryDownload(String id, String user) {
		boolean flag = false;
		// Maps a null or empty user to "default" before querying, so queryDown's fallback can
		// repeat the same lookup.
		if(user == null || "".equals(user)){
			user = "default";
		}
			Cursor c = db
					.rawQuery(
							"select down_id from down where down_id=? and down_key=?",
							new String[] { id, user });
			if (c.moveToNext()) {
				flag = true;
			}
			c.close();
		return flag;
	}

	/**
	 * Maps only the first matching row. If reading a column throws, the exception is printed and
	 * the bean built so far is returned, possibly only partly filled. The cursor is still closed
	 * after a caught exception.
	 */
	private BookBean queryDownBean(String id, String user) {
		BookBean bean = null;
		Cursor c = db
				.rawQuery(
						"select down_id, down_key,down_name, down_file, down_p, down_r, "
								+ "down_b, down_d,down_pic ,version,need_update,is_package,packCount,down_file_back ,total_pages,free_pages"
								+ " from down "
								+ "where down_key=?"
								+ " and down_id=?",
						new String[] { user, id });
		try {
			if (c.moveToNext()) {
				bean = new BookBean();
				bean.setId(c.getString(c.getColumnIndex("down_id")));
				bean.setDownUser(c.getString(c.getColumnIndex("down_key")));
				bean.setName(c.getString(c.getColumnIndex("down_name")));
				bean.setBook_file(c.getString(c.getColumnIndex("down_file")));
				bean.setProgress(c.getInt(c.getColumnIndex("down_p")));
				bean.setRead(c.getInt(c.getColumnIndex("down_r")));
				bean.setPic(c.getString(c.getColumnIndex("down_pic")));
				bean.setVersion(c.getInt(c.getColumnIndex("version")));
				bean.setNewVersion(c.getInt(c.getColumnIndex("need_update")) == 1);
				bean.setPackageType(c.getInt(c.getColumnIndex("is_package")));
				bean.setPackageCount(c.getString(c
						.getColumnIndex("packCount")));
				String backFile = c
						.getString(c.getColumnIndex("down_file_back"));
				// Stored NULL becomes an empty string, so callers of getBook_file_back never see
				// null from this reader.
				if (backFile == null) {
					backFile = "";
				}
				bean.setBook_file_back(backFile);
				bean.setTotal_pages(c.getInt(c.getColumnIndex("total_pages")));
				bean.setFree_pages(c.getInt(c.getColumnIndex("free_pages")));
				// Flags are stored as integers; only 1 maps to true, and any other value,
				// including 0, maps to false.
				if (c.getInt(c.getColumnIndex("down_b")) == 1) {
					bean.setBuy(true);
				} else {
					bean.setBuy(false);
				}
				if (c.getInt(c.getColumnIndex("down_d")) == 1) {
					bean.setDownload(true);
				} else {
					bean.setDownload(false);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		c.close();
		return bean;
	}

	/**
	 * Matches on down_id alone, so every row for this id is re-keyed to uid, or to "default" when
	 * uid is null or empty, while the version is set.
	 */
	public void updateBookVersion(String uid, String id, int version) {
		if(uid == null || "".equals(uid)){
			uid ="default";
		}
		db.execSQL("update down set down_key=?, version=? where down_id=?",
				new Object[] { uid, version, id });
	}

	/**
	 * Like updateBookVersion, re-keys every row for this id and stores fresh as 1 or 0 along with
	 * the name.
	 */
	public void updateNeedUpdate(String uid, String id, boolean fresh,
			String bookName) {
		if(uid == null || "".equals(uid)){
			uid ="default";
		}
		db.execSQL(
				"update down set down_key=?, need_update=?, down_name=? where down_id=?",
				new Object[] { uid, fresh ? 1 : 0, bookName, id });
	}

	/**
	 * Checks only the user's own row, with no "default" fallback; returns false for a null or
	 * empty uid.
	 */
	public boolean hasNewVersion(String uid, String id) {
		boolean flag = false;
		if (uid != null && !"".equals(uid)) {
			Cursor c = db
					.rawQuery(
							"select need_update from down where down_id=? and down_key=?",
							new String[] { id, uid });
			if (c.moveToNext()) {
				int fresh = c.getInt(c.getColumnIndex("need_update"));
				if (fresh == 1) {
					flag = true;
				}
			}
			c.close();
		}
		return flag;
	}

	/**
	 * Returns the user's rows first, then the "default" rows. A book stored under both keys
	 * appears twice. A null or empty user yields only the "default" rows.
	 */
	public ArrayList<BookBean> queryAllDown(String user) {
		ArrayList<BookBean> list = new ArrayList<BookBean>();
		if (user != null && !"".equals(user)) {
			ArrayList<BookBean> custom = queryAll(user);
			for (int i = 0; i < custom.size(); i++) {
				list.add(custom.get(i));
			}
		}
		ArrayList<BookBean> defaults = queryAll("default");
		for (int i = 0; i < defaults.size(); i++) {
			list.add(defaults.get(i));
		}
		return list;
	}

	/**
	 * Returns rows with down_b = 1 for the exact key given; "default" rows are not added.
	 */
	public ArrayList<BookBean> queryAllBuy(String user) {
		ArrayList<BookBean> list = new ArrayList<BookBean>();

		Cursor c = db
				.rawQuery(
						"select down_id, down_key,down_name, down_file, down_p, down_r, "
								+ "down_b, down_d,down_pic ,version,need_update,is_package,packCount,down_file_back ,total_pages,free_pages"
								+ " from down where down_key=?"
								+ " and down_b=1",
						new String[] { user });
		while (c.moveToNext()) {
			BookBean bean = new BookBean();
			bean.setId(c.getString(c.getColumnIndex("down_id")));
			bean.setDownUser(c.getString(c.getColumnIndex("down_key")));
			bean.setName(c.getString(c.getColumnIndex("down_name")));
			bean.setBook_file(c.getString(c.getColumnIndex("down_file")));
			bean.setProgress(c.getInt(c.getColumnIndex("down_p")));
			bean.setRead(c.getInt(c.getColumnIndex("down_r")));
			bean.setPic(c.getString(c.getColumnIndex("down_pic")));
			bean.setVersion(c.getInt(c.getColumnIndex("version")));
			bean.setNewVersion(c.getInt(c.getColumnIndex("need_update")) == 1);
			bean.setPackageType(c.getInt(c.getColumnIndex("is_package")));
			bean.setPackageCount(c.getString(c.getColumnIndex("packCount")));
			String backFile = c.getString(c.getColumnIndex("down_file_back"));
			if (backFile == null) {
				backFile = "";
			}
			bean.setBook_file_back(backFile);
			bean.setTotal_pages(c.getInt(c.getColumnIndex("total_pages")));
			bean.setFree_pages(c.getInt(c.getColumnIndex("free_pages")));
			if (c.getInt(c.getColumnIndex("down_b")) == 1) {
				bean.setBuy(true);
			} else {
				bean.setBuy(false);
			}
			if (c.getInt(c.getColumnIndex("down_d")) == 1) {
				bean.setDownload(true);
			} else {
				bean.setDownload(false);
			}
			list.add(bean);
		}
		c.close();
		return list;
	}

	private ArrayList<BookBean> queryAll(String user) {
		ArrayList<BookBean> list = new ArrayList<BookBean>();

		// DISTINCT applies to all selected columns together, so only rows identical in every
		// column collapse into one bean.
		Cursor c = db
				.rawQuery(
						"select distinct down_id, down_key,down_name, down_file, down_p, down_r, "
								+ "down_b, down_d,down_pic ,version,need_update,is_package,packCount,down_file_back ,total_pages,free_pages"
								+ " from down where down_key=?",
						new String[] { user });
		while (c.moveToNext()) {
			BookBean bean = new BookBean();
			bean.setId(c.getString(c.getColumnIndex("down_id")));
			bean.setDownUser(c.getString(c.getColumnIndex("down_key")));
			bean.setName(c.getString(c.getColumnIndex("down_name")));
			bean.setBook_file(c.getString(c.getColumnIndex("down_file")));
			bean.setProgress(c.getInt(c.getColumnIndex("down_p")));
			bean.setRead(c.getInt(c.getColumnIndex("down_r")));
			bean.setPic(c.getString(c.getColumnIndex("down_pic")));
			bean.setVersion(c.getInt(c.getColumnIndex("version")));
			bean.setNewVersion(c.getInt(c.getColumnIndex("need_update")) == 1);
			bean.setPackageType(c.getInt(c.getColumnIndex("is_package")));
			bean.setPackageCount(c.getString(c.getColumnIndex("packCount")));
			String backFile = c.getString(c.getColumnIndex("down_file_back"));
			if (backFile == null) {
				backFile = "";
			}
			bean.setBook_file_back(backFile);
			bean.setTotal_pages(c.getInt(c.getColumnIndex("total_pages")));
			bean.setFree_pages(c.getInt(c.getColumnIndex("free_pages")));
			if (c.getInt(c.getColumnIndex("down_b")) == 1) {
				bean.setBuy(true);
			} else {
				bean.setBuy(false);
			}
			if (c.getInt(c.getColumnIndex("down_d")) == 1) {
				bean.setDownload(true);
			} else {
				bean.setDownload(false);
			}
			list.add(bean);
		}
		c.close();
		return list;
	}

	/**
	 * 查询选中的班级（班级类型列表）
	 */
	public List<BookTypeBean> querySelectedClass() {
		List<BookTypeBean> selectedClasses = new ArrayList<BookTypeBean>();
		// Reads every row and column of the table, but only id and name are copied into each bean;
		// an empty table yields an empty list.
		Cursor c = db.query(TABLE_SELECTED_CLASS, null, null, null, null, null,
				null);
		if (c != null && c.getCount() > 0) {
			while (c.moveToNext()) {
				BookTypeBean type = new BookTypeBean();
				type.setId(c.getString(c.getColumnIndex("id")));
				type.setName(c.getString(c.getColumnIndex("name")));
				selectedClasses.add(type);
			}
		}
		if (c != null) {
			c.close();
		}
		return selectedClasses;
	}

	/**
	 * 添加到选中班级
	 */
	public long addSelectedClass(String id, String name) {
		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("name", name);
		// Inserts without checking for an existing id, so callers that need uniqueness can call
		// checkSelectedClassExists first. The result is the new row id, or -1 if the insert
		// failed.
		return db.insert(TABLE_SELECTED_CLASS, null, values);
	}

	/**
	 * 判断班级是否存在
	 */
	public boolean checkSelectedClassExists(String id) {
		// True when at least one row has this id. The cursor is closed on both branches before
		// returning.
		Cursor c = db.query(TABLE_SELECTED_CLASS, null, "id=?",
				new String[] { id }, null, null, null);
		if (c != null && c.moveToFirst()) {
			c.close();
			return true;
		} else {
			if (c != null) {
				c.close();
			}
			return false;
		}
	}
}
