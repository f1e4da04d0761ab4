/*
 * Stores feedback replies in a local SQLite table and reads them back by plan ID, with each method
 * opening the writable database from the DBHelper singleton. Every public method holds the class
 * lock, either as a static synchronized method or through the synchronized block in the batch
 * insert, so they exclude one another. insertFeedback re-enters that lock when it calls
 * isFeedBackHasExit. A row is not inserted when one with the same feedBackId already exists. The
 * create, insert and delete methods close the database, while getAllFeedBack closes only its
 * cursor.
 */
package com.alrovia.tk.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alrovia.tk.bean.FeedBackBean;
import com.alrovia.tk.other.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class FeedBackTableUtil
{
	private static final String TABLENAME = "FeedbackInfo";
	private static final String COLLUNM_ID = "feedBackId";
	private static final String COLLUNM_TITLE = "Title";
	private static final String COLLUNM_REPLYCONTENT = "ReplyContent";
	private static final String COLLUNM_QUESTIONID = "QuestionID";
	private static final String COLLUNM_PAPERID = "PaperID";
	private static final String COLLUNM_PQUESTIONPLANID = "QuestinPlanID";

	/**
	 * 创建表
	 * 
	 * @param context
	 */
	public static synchronized void createFeedbackTable(Context context)
	{
		SQLiteDatabase database = DBHelper.getInstance(context).getWritableDatabase();
		// id is an INTEGER primary key that SQLite fills in itself, because the inserts never put
		// it. All other columns are stored as text.
		database.execSQL("create table if not exists " + TABLENAME + "(id INTEGER primary key," + COLLUNM_ID + " TEXT," + COLLUNM_QUESTIONID + " TEXT," + COLLUNM_PAPERID + " TEXT," + COLLUNM_PQUESTIONPLANID + " TEXT," + COLLUNM_TITLE + " TEXT," + COLLUNM_REPLYCONTENT + " TEXT)");
		database.close();
	}

	/**
	 * 插入一条数据
	 * 
	 * @param context
	 * @param feedBack
	 * @return
	 */
	public static synchronized boolean insertFeedback(Context context, FeedBackBean feedBack)
	{
		SQLiteDatabase database = DBHelper.getInstance(context).getWritableDatabase();
		long result = -1;
		// Returns false both for a duplicate id and when the insert fails, because insert reports
		// failure as -1 and returns the new row ID otherwise.
		if (!isFeedBackHasExit(database, context, feedBack.getId()))
		{
			ContentValues cValues = new ContentValues();
			cValues.put(COLLUNM_QUESTIONID, feedBack.getQuestionID());
			cValues.put(COLLUNM_PAPERID, feedBack.getPaperID());
			cValues.put(COLLUNM_PQUESTIONPLANID, feedBack.getQuestinPlanID());
			cValues.put(COLLUNM_ID, feedBack.getId());
			cValues.put(COLLUNM_TITLE, feedBack.getTitle());
			cValues.put(COLLUNM_REPLYCONTENT, feedBack.getReplyContent());
			result = database.insert(TABLENAME, null, cValues);
		}
		database.close();
		return result > -1;
	}

	/**
	 * 成批插入
	 * 
	 * @param context
	 * @param list
	 */
	public static void insertFeedback(Context context, List<FeedBackBean> list)
	{
		synchronized (FeedBackTableUtil.class)
		{
			SQLiteDatabase rDatabase = DBHelper.getInstance(context).getWritableDatabase();
			// A null list still opens and closes the database. The return values of insert are
			// ignored, so the caller cannot tell which rows were written.
			if (list != null)
			{
				for (int i = 0; i < list.size(); i++)
				{
					FeedBackBean feedBack = list.get(i);
					if (!isFeedBackHasExit(rDatabase, context, feedBack.getId()))
					{
						ContentValues cValues = new ContentValues();
						cValues.put(COLLUNM_QUESTIONID, feedBack.getQuestionID());
						cValues.put(COLLUNM_PAPERID, feedBack.getPaperID());
						cValues.put(COLLUNM_PQUESTIONPLANID, feedBack.getQuestinPlanID());
						cValues.put(COLLUNM_ID, feedBack.getId());
						cValues.put(COLLUNM_TITLE, feedBack.getTitle());
						cValues.put(COLLUNM_REPLYCONTENT, feedBack.getReplyContent());
						rDatabase.insert(TABLENAME, null, cValues);
					}
				}
			}
			rDatabase.close();
		}
	}

	/**
	 * 是否已经保存答疑
	 * 
	 * @param id
	 *            答疑Id
	 * @return
	 */
	public static synchronized boolean isFeedBackHasExit(SQLiteDatabase database, Context context, String id)
	{
		// Runs on the caller's already open database and leaves it open; only the cursor is closed
		// here.
		Cursor cursor = database.query(TABLENAME, null, COLLUNM_ID + "=?", new String[]
		{ id }, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count > 0;
	}

	/**
	 * 获取答疑
	 * 
	 * @param paperPlanId
	 *            QuestinPlanID
	 * @return
	 */
	public static synchronized List<FeedBackBean> getAllFeedBack(Context context, String paperPlanId)
	{
		SQLiteDatabase database = null;
		List<FeedBackBean> list = null;
		Cursor cursor = null;
		try
		{
			database = DBHelper.getInstance(context).getWritableDatabase();
			cursor = database.query(TABLENAME, null, COLLUNM_PQUESTIONPLANID + "=?", new String[]
			{ paperPlanId }, null, null, null);
			// Returns null, not an empty list, when no row matches or when any exception is
			// thrown.
			if (cursor != null && cursor.getCount() > 0)
			{
				list = new ArrayList<FeedBackBean>();
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
				{
					// Columns are looked up by name. The FeedBackBean constructor takes them in
					// the order id, title, reply, question, paper, plan.
					list.add(new FeedBackBean(cursor.getString(cursor.getColumnIndex(COLLUNM_ID)), cursor.getString(cursor.getColumnIndex(COLLUNM_TITLE)), cursor.getString(cursor.getColumnIndex(COLLUNM_REPLYCONTENT)), cursor.getString(cursor.getColumnIndex(COLLUNM_QUESTIONID)), cursor.getString(cursor.getColumnIndex(COLLUNM_PAPERID)), cursor.getString(cursor.getColumnIndex(COLLUNM_PQUESTIONPLANID))));
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * 删除一条答疑
	 * 
	 * @param context
	 * @param feedBack
	 */
	public static synchronized boolean deleteOneFeedBack(Context context, FeedBackBean feedBack)
	{
		SQLiteDatabase database = DBHelper.getInstance(context).getWritableDatabase();
		// Deletes every row that carries this feedBackId and reports true if at least one row was
		// removed.
		int result = database.delete(TABLENAME, COLLUNM_ID + "=?", new String[]
		{ feedBack.getId() });
		database.close();
		return result > 0;
	}
}
