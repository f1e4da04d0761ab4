/*
 * Keeps download records in the DownloadInfo table of download.db, keyed in every query by the
 * m_url column, and offers insert, lookup, update and delete helpers over it. A single shared
 * instance is created lazily by getInstance, and every method goes through that instance's
 * writable database. Each single-URL reader walks all matching rows and keeps values from the last
 * one, so duplicate URLs resolve to the last row returned. Most methods print errors rather than
 * throw them, so callers see defaults such as null, 0, false or an empty list.
 */
package com.sc.tk.download.loader;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.sc.tk.bean.DownloadBean;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {
	private final String tag = "DatabaseHelper";

	private static DatabaseHelper mInstance = null;
	/**
	 * Database file name; the table is created on first open at version 1.
	 */
	private static String DB_NAME = "download.db";
	private static String DB_FILE = null;

	private final static int DATABASE_VERSION = 1;

	public interface DatabaseCallBackInterface {
		void deleteBack();
	}

	/**
	 * The context is used only on the first call; later calls return the same instance whatever
	 * context they pass.
	 */
	public static DatabaseHelper getInstance(Context mCX) {
		if (mInstance == null) {
			mInstance = new DatabaseHelper(mCX);
		}
		return mInstance;
	}

	private DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 创建数据库

		// 下载信息表
		String sql4DownloadInfo = "create table if not exists DownloadInfo("
				+ "_id integer primary key autoincrement,"
				+ "m_url varchar(200),m_allsize INTEGER,m_progress INTEGER,"
				+ "d_state INTEGER,m_savename varchar(100),m_id INTEGER,"
				+ "m_count INTEGER,b_state INTEGER,m_name varhar(100))";
		// The URL column has no unique constraint, so nothing here prevents two rows for the same
		// download.
		db.execSQL(sql4DownloadInfo);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public void insertDownLoadInfo(DownloadBean dBean) {
		// A null bean is ignored; all nine columns are bound as parameters, and a failing insert
		// is only printed.
		if (dBean != null) {
			String url = dBean.getmUrl();
			long allSize = dBean.getSize();
			int progress = dBean.getDownloadNum();
			int state = dBean.getDownState();
			String saveName = dBean.getM_savename();
			int m_id = dBean.getId();
			int m_count = dBean.getQuantity();
			int b_state = dBean.getIsBuy();
			String name = dBean.getTitle();
			try {
				String sql = "insert into DownloadInfo(m_url, m_allsize, m_progress,d_state,m_savename,"
						+ "m_id,m_count,b_state,m_name) values (?,?,?,?,?,?,?,?,?)";
				Object[] bindArgs = { url, allSize, progress, state, saveName,
						m_id, m_count, b_state, name };
				mInstance.getWritableDatabase().execSQL(sql, bindArgs);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Always returns a bean: with no matching row it is the freshly constructed default, and with
	 * several rows it carries the last row's values. Unlike most methods here it has no try block,
	 * so a database error reaches the caller.
	 */
	public DownloadBean getUrlDownloadBean(String url) {
		System.out.println("---------getUrlDownloadBean---------" + url);
		DownloadBean downloadBean = new DownloadBean();
		String sql = "SELECT * FROM DownloadInfo where m_url = ?";
		String[] selectionArgs = { url };
		Cursor cursor = mInstance.getWritableDatabase().rawQuery(sql,
				selectionArgs);
		cursor4List(cursor, downloadBean);
		cursor.close();

		return downloadBean;
	}

	/**
	 * Copies every matching row into the same bean, so each row overwrites the previous one and
	 * the last row wins.
	 */
	private DownloadBean cursor4List(Cursor cursor, DownloadBean downloadBean) {
		while (cursor.moveToNext()) {
			String m_name = cursor.getString(cursor.getColumnIndex("m_name"));
			String m_savename = cursor.getString(cursor
					.getColumnIndex("m_savename"));
			int m_id = cursor.getInt(cursor.getColumnIndex("m_id"));
			int m_count = cursor.getInt(cursor.getColumnIndex("m_count"));
			int b_state = cursor.getInt(cursor.getColumnIndex("b_state"));
			int d_state = cursor.getInt(cursor.getColumnIndex("d_state"));
			long size = cursor.getLong(cursor.getColumnIndex("m_allsize"));
			int downloadNum = cursor.getInt(cursor.getColumnIndex("m_progress"));
			downloadBean.setId(m_id);
			downloadBean.setTitle(m_name);
			downloadBean.setmUrl(cursor.getString(cursor.getColumnIndex("m_url")));
			downloadBean.setM_savename(m_savename);
			downloadBean.setSize(size);
			downloadBean.setIsBuy(b_state);
			downloadBean.setQuantity(m_count);
			downloadBean.setDownState(d_state);
			downloadBean.setDownloadNum(downloadNum);
		}
		return downloadBean;
	}

	/**
	 * 得到所有的下载
	 */
	public List<DownloadBean> getAllDownLoadBean() {
		// Each bean gets only the URL, size, progress, state and save name columns; id, title,
		// quantity and purchase state keep their defaults. A query failure returns the rows read
		// so far.
		List<DownloadBean> listTemp = new ArrayList<DownloadBean>();
		Cursor cursor = null;
		String sql = "SELECT * FROM DownloadInfo";
		try {
			cursor = mInstance.getWritableDatabase().rawQuery(sql, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					DownloadBean dbean = new DownloadBean();
					dbean.setmUrl((cursor.getString(cursor
							.getColumnIndex("m_url"))));
					dbean.setSize((cursor.getLong(cursor
							.getColumnIndex("m_allsize"))));
					dbean.setDownloadNum((cursor.getInt(cursor
							.getColumnIndex("m_progress"))));
					dbean.setDownState((cursor.getInt(cursor
							.getColumnIndex("d_state"))));
					dbean.setM_savename(cursor.getString(cursor
							.getColumnIndex("m_savename")));
					listTemp.add(dbean);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return listTemp;
	}

	/**
	 * 获得所有的size
	 */
	public long getAllSizeByUrl(String softId) {
		// Returns 0 when no row matches or the query fails; with several rows it returns the last
		// row's size.
		long allSize = 0;
		String sql = "SELECT m_allsize FROM DownloadInfo WHERE m_url = ?";
		String[] params = { softId };
		Cursor cursor = null;
		try {
			cursor = mInstance.getWritableDatabase().rawQuery(sql, params);
			if (cursor == null) {
				return 0;
			}
			while (cursor.moveToNext()) {
				allSize = (cursor.getLong(cursor.getColumnIndex("m_allsize")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return allSize;
	}

	/**
	 * 得到存储文件名称
	 */
	public String getSaveNameByUrl(String softId) {
		// A null result means no record; BeanUtil.deleteDownLoadInfoByUrl relies on this to skip
		// deleting a file.
		String fName = null;
		String sql = "SELECT m_savename FROM DownloadInfo WHERE m_url = ?";
		String[] params = { softId };
		Cursor cursor = null;
		try {
			cursor = mInstance.getWritableDatabase().rawQuery(sql, params);
			if (cursor == null) {
				return null;
			}
			while (cursor.moveToNext()) {
				fName = cursor.getString(cursor.getColumnIndex("m_savename"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return fName;

	}

	/**
	 * 更新下载信息
	 */
	public boolean updataDownloadInfo(DownloadBean dBean) {
		// Returns false only when execSQL throws, so an update that matches no row still returns
		// true. Every row with this URL receives the new size, progress and state.
		boolean updateSuccess = true;
		String url = dBean.getmUrl();
		long allSize = dBean.getSize();
		int progress = dBean.getDownloadNum();
		int state = dBean.getDownState();
		try {
			String sql = "update DownloadInfo set " + "m_allsize = ?,"
					+ "m_progress = ?," + "d_state = ? where m_url = ?";
			System.out.println("------progress-----" + progress);
			Object[] bindArgs = { allSize, progress, state, url };
			mInstance.getWritableDatabase().execSQL(sql, bindArgs);
		} catch (Exception e) {
			e.printStackTrace();
			updateSuccess = false;
		}
		return updateSuccess;
	}

	public void updataDownloadStateByUrl(int state, String mUrl) {

		try {
			String sql = "update DownloadInfo set d_state = ? where m_url = ?";
			Object[] bindArgs = { state, mUrl };
			mInstance.getWritableDatabase().execSQL(sql, bindArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The callback runs only after the delete statement succeeds; if an exception is thrown it is
	 * not called.
	 */
	public void deleteDownByUrl(String softId,
			DatabaseCallBackInterface mBackInterface) {
		try {
			String sql = "delete from DownloadInfo" + " where m_url = ?";
			String[] params = { softId };
			mInstance.getWritableDatabase().execSQL(sql, params);
			if (mBackInterface != null) {
				mBackInterface.deleteBack();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null for a null URL or when the stored size is zero or negative, so a row with
	 * m_allsize 0 gives null. A non-null result therefore carries a positive length.
	 */
	public DownloadBean getFileStateAndAllLengthByUrl(String softId) {
		if (softId != null) {
			String sql = "SELECT * FROM DownloadInfo WHERE m_url = ?";
			String[] params = { softId };
			Cursor cursor = null;
			DownloadBean dbean = null;
			try {
				cursor = mInstance.getWritableDatabase().rawQuery(sql, params);
				if (cursor == null) {
					return null;
				}
				dbean = new DownloadBean();
				while (cursor.moveToNext()) {
					dbean.setSize(cursor.getInt(cursor
							.getColumnIndex("m_allsize")));
					dbean.setmUrl(softId);
					dbean.setDownState(cursor.getInt(cursor
							.getColumnIndex("d_state")));
					dbean.setDownloadNum(cursor.getInt(cursor
							.getColumnIndex("m_progress")));
				}
				if (dbean.getSize() <= 0) {
					return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return dbean;
		} else {
			return null;
		}

	}

	/**
	 * 获得下载数据bean
	 */
	public DownloadBean getDownLoadBeanByUrl(String softId) {
		// A new bean is made per row, so the last row wins; info stays null when nothing matches
		// or the query fails, and the two log lines run only for a found record.
		DownloadBean info = null;
		String sql = "select m_url, m_allsize,"
				+ "m_progress,d_state,m_savename" + " from DownloadInfo"
				+ " where m_url=?";
		String[] conditions = { softId };
		try {
			Cursor cursor = mInstance.getWritableDatabase().rawQuery(sql,
					conditions);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					info = new DownloadBean();
					info.setmUrl(cursor.getString(cursor
							.getColumnIndex("m_url")));

					info.setSize(cursor.getInt(cursor
							.getColumnIndex("m_allsize")));
					info.setDownloadNum(cursor.getInt(cursor
							.getColumnIndex("m_progress")));
					info.setDownState((cursor.getInt(cursor
							.getColumnIndex("d_state"))));
					info.setM_savename(cursor.getString(cursor
							.getColumnIndex("m_savename")));
				}
				if (info != null) {
					Log.e(tag, "---getDownLoadInfoByUrl softId: "
							+ info.getmUrl());
					Log.e(tag, "---getDownLoadInfoByUrl state: "
							+ info.getDownState() + "savename: "
							+ info.getM_savename());
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return info;
	}
}
