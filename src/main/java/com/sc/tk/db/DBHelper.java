/*
 * Keeps ad records in a single SQLite table, ADInfo, which is created when the database is first
 * opened. Callers get the shared helper through getInstance, then insert rows, change a row's sum,
 * delete by id, or read every row back as ADBean objects. Each data method is synchronized and
 * opens the writable database through the static instance, so getInstance must have run first.
 */
package com.sc.tk.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.sc.tk.bean.ADBean;

import java.util.ArrayList;
import java.util.List;

public class DBHelper extends SQLiteOpenHelper {
	private static final String TAG = "DBHelper";
	private static DBHelper helper;
	private static final String DB_NAME = "alrovia.db";
	/**
	 * Passed to SQLiteOpenHelper; a value higher than the one stored on the device makes it call
	 * onUpgrade.
	 */
	private static final int DB_VERSIION = 9;

	/**
	 * Creates the helper on the first call only; later calls return that same object and ignore
	 * their context argument.
	 */
	public static DBHelper getInstance(Context context) {
		if (helper == null) {
			helper = new DBHelper(context);
		}
		return helper;
	}

	private DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSIION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Because id is the primary key, inserting an id that already exists fails; insertADInfo
		// relies on this.
		String sql_ADInfo = "create table if not exists ADInfo(id INTEGER primary key,title INTEGER,content TEXT,pushDate TEXT,sum INTEGER,"
				+ "dateInterval INTEGER,addtime TEXT)";
 		db.execSQL(sql_ADInfo);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public synchronized void insertADInfo(ADBean bean) {
		SQLiteDatabase database = helper.getWritableDatabase();
		String sql = "insert into ADInfo(id, title, content,pushDate,sum,dateInterval,addtime) values (?,?,?,?,?,?,?)";
		Log.i(TAG, "" + bean.getId());
		Object[] args = { bean.getId(), bean.getTitle(), bean.getContent(), bean.getPushDate(), bean.getSum(),
				bean.getDateInterval(), bean.getAddData() };
		// A failed insert, such as a duplicate id, is only logged, so the caller gets no error and
		// the existing row is left unchanged.
		try {
			database.execSQL(sql, args);
		} catch (Exception e) {
			Log.e(TAG, "id重复");
		}

	}

	public synchronized void updateADInfo(ADBean bean) {
		Log.i(TAG, "更新数据库");
		SQLiteDatabase database = helper.getWritableDatabase();
		// Only sum is written; the bean's other fields are ignored, and an id with no row matches
		// nothing.
		String sql = "update ADInfo set sum =? where id = ?";
		Object[] args = { bean.getSum(), bean.getId() };
		database.execSQL(sql, args);

	}

	public synchronized void deleteADInfo(ADBean bean) {
		Log.i(TAG, "删除数据库");
		String sql = "delete from ADInfo where id = ?";
		String[] args = { String.valueOf(bean.getId()) };
		SQLiteDatabase database = helper.getWritableDatabase();
		database.execSQL(sql, args);
	}

	public synchronized List<ADBean> queryAllADInfo() {
		Log.i(TAG, "数据库查询");
		List<ADBean> adlist = null;
		Cursor cursor = null;
		try {
			SQLiteDatabase database = helper.getWritableDatabase();
			String sql = "SELECT * FROM ADInfo";
			cursor = database.rawQuery(sql, null);
			// The list is created before the loop, so an empty table gives an empty list, not
			// null.
			if (cursor != null) {
				adlist = new ArrayList<ADBean>();
				while (cursor.moveToNext()) {
					ADBean adBean = new ADBean();
					// Columns are looked up by name, so the order of columns in the table does not
					// matter.
					int id = cursor.getInt(cursor.getColumnIndex("id"));
					String title = cursor.getString(cursor.getColumnIndex("title"));
					String content = cursor.getString(cursor.getColumnIndex("content"));
					String pushDate = cursor.getString(cursor.getColumnIndex("pushDate"));
					int sum = cursor.getInt(cursor.getColumnIndex("sum"));
					int dateInterval = cursor.getInt(cursor.getColumnIndex("dateInterval"));
					String addDate = cursor.getString(cursor.getColumnIndex("addtime"));
					adBean.setId(id);
					adBean.setTitle(title);
					adBean.setContent(content);
					adBean.setPushDate(pushDate);
					adBean.setSum(sum);
					adBean.setDateInterval(dateInterval);
					adBean.setAddData(addDate);
					adlist.add(adBean);
				}
			}
		} catch (Exception e) {
			// on failure, return whatever was read so far (null if the query failed)
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return adlist;
	}

}
