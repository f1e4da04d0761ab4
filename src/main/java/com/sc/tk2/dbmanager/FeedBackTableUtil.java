/*
 * Keeps question-feedback records in one SQLite table, where each record is identified by its
 * feedBackId column and accessed through the DBHelper singleton. createFeedbackTable must run
 * first. Both insert methods call isFeedBackHasExit on their own open database, so a feedBackId
 * that is already stored is skipped rather than added twice. Reads select rows by the plan ID
 * column and rebuild beans by column name, and deletes remove rows by feedBackId. Every method is
 * synchronized on the class, and each one except isFeedBackHasExit opens the writable database and
 * closes it before returning.
 */
package com.sc.tk2.dbmanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sc.tk.db.DBHelper;
import com.sc.tk2.bean.FeedBackBean;

import java.util.ArrayList;
import java.util.List;

public class FeedBackTableUtil {

    private static final String TABLENAME = "FeedbackInfo";
    private static final String COLLUNM_ID = "feedBackId";
    private static final String COLLUNM_QUESTIONID = "QuestionID";
    private static final String COLLUNM_PAPERID = "PaperID";
    private static final String COLLUNM_PQUESTIONPLANID = "QuestinPlanID";
    private static final String COLLUNM_TITLE = "Title";
    private static final String COLLUNM_REPLYCONTENT = "ReplyContent";

    /**
     * 创建表
     */
    public synchronized static void createFeedbackTable(Context context) {

        SQLiteDatabase database = DBHelper.getInstance(context).getWritableDatabase();

        // The table holds a rowid id plus six text columns. The reads in this class look columns
        // up by name, so reordering the columns here does not affect them.
        String sql4AttentionInfo = "create table if not exists " + TABLENAME + "("
                + "id INTEGER primary key," + COLLUNM_ID + " TEXT,"
                + COLLUNM_QUESTIONID + " TEXT," + COLLUNM_PAPERID + " TEXT," +
                COLLUNM_PQUESTIONPLANID + " TEXT," + COLLUNM_TITLE + " TEXT,"
                + COLLUNM_REPLYCONTENT + " TEXT)";
        database.execSQL(sql4AttentionInfo);
        database.close();

    }

    /**
     * 插入题目反馈
     */
    public synchronized static boolean insertFeedback(Context context, FeedBackBean bean) {
        SQLiteDatabase database = DBHelper.getInstance(context).getWritableDatabase();

        boolean flag = false;
        long id = -1;

        // If the feedBackId is already stored, nothing is inserted and id stays -1. A false result
        // therefore means either a duplicate or a failed insert.
        if (!isFeedBackHasExit(database, context, bean.getId())) {

            ContentValues values = new ContentValues();
            values.put(COLLUNM_QUESTIONID, bean.getQuestionID());
            values.put(COLLUNM_PAPERID, bean.getPaperID());
            values.put(COLLUNM_PQUESTIONPLANID, bean.getQuestinPlanID());
            values.put(COLLUNM_ID, bean.getId());
            values.put(COLLUNM_TITLE, bean.getTitle());
            values.put(COLLUNM_REPLYCONTENT, bean.getReplyContent());
            // insert returns the new row ID, or -1 if SQLite rejects the row.
            id = database.insert(TABLENAME, null, values);


        }

        database.close();

        if (id > -1) {
            flag = true;
        }

        return flag;
    }

    /**
     * 批量插入题目反馈
     */
    public synchronized static void insertFeedback(Context context, List<FeedBackBean> feedBackBeanList) {


        // One database handle serves the whole list, including the existence checks, and is closed
        // after the last item. A null list still opens and closes the database.
        SQLiteDatabase database = DBHelper.getInstance(context).getWritableDatabase();

        if (feedBackBeanList != null) {
            for (int i = 0; i < feedBackBeanList.size(); i++) {

                FeedBackBean bean = feedBackBeanList.get(i);

                // The check runs for each item against rows inserted earlier in this same loop.
                // Two items with the same feedBackId therefore produce one row.
                if (!isFeedBackHasExit(database, context, bean.getId())) {

                    ContentValues values = new ContentValues();
                    values.put(COLLUNM_QUESTIONID, bean.getQuestionID());
                    values.put(COLLUNM_PAPERID, bean.getPaperID());
                    values.put(COLLUNM_PQUESTIONPLANID, bean.getQuestinPlanID());
                    values.put(COLLUNM_ID, bean.getId());
                    values.put(COLLUNM_TITLE, bean.getTitle());
                    values.put(COLLUNM_REPLYCONTENT, bean.getReplyContent());
                    // The insert's result is not read and the method returns nothing, so the
                    // caller cannot tell how many items were stored.
                    database.insert(TABLENAME, null, values);

                }
            }
        }


        database.close();


    }


    /**
     * 查询指定ID的反馈是否已存在
     */
    public synchronized static boolean isFeedBackHasExit(SQLiteDatabase database, Context context, String id) {

        // The caller owns the database: it is neither opened nor closed here, so it must already
        // be open, and the caller closes it afterwards. The query counts the rows whose feedBackId
        // equals id.
        Cursor cursor = database.query(TABLENAME, null, COLLUNM_ID
                + "=?", new String[]{id}, null, null,
                null);
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        return exists;

    }

    /**
     * @return 获取所有的要回复的任务
     */
    public synchronized static List<FeedBackBean> getAllFeedBack(Context context, String questionID) {

        // data stays null when no row matches, so a caller gets null rather than an empty list.
        List<FeedBackBean> data = null;

        SQLiteDatabase database = DBHelper.getInstance(context).getWritableDatabase();

        // The argument is matched against the COLLUNM_PQUESTIONPLANID column.
        Cursor cursor = database.query(TABLENAME, null, COLLUNM_PQUESTIONPLANID
                + "=?", new String[]{questionID}, null, null,
                null);
        if (cursor.getCount() > 0) {
            data = new ArrayList<FeedBackBean>();
            try {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // Columns are found with getColumnIndex, so the table's column order does not
                    // matter. The constructor takes id, title, reply content, question ID, paper
                    // ID and plan ID, in that order.
                    FeedBackBean bean = new FeedBackBean(cursor.getString(
                            cursor.getColumnIndex(COLLUNM_ID)),
                            cursor.getString(cursor.getColumnIndex(COLLUNM_TITLE)),
                            cursor.getString(cursor.getColumnIndex(COLLUNM_REPLYCONTENT)),
                            cursor.getString(cursor.getColumnIndex(COLLUNM_QUESTIONID)),
                            cursor.getString(cursor.getColumnIndex(COLLUNM_PAPERID)),
                            cursor.getString(cursor.getColumnIndex(COLLUNM_PQUESTIONPLANID)));

                    data.add(bean);
                    cursor.moveToNext();
                }
            } catch (Exception e) {

            } finally {
                // An exception partway through returns the beans read so far. The cursor and the
                // database are closed either way.
                if (cursor != null) {
                    cursor.close();
                }
                if (database != null) {
                    database.close();
                }
            }
        } else {
            // The finally block covers only the non-empty branch, so this branch closes the cursor
            // and the database itself.
            cursor.close();
            database.close();
        }


        return data;
    }

    /**
     * 删除题目反馈
     */
    public synchronized static boolean deleteOneFeedBack(Context context, FeedBackBean bean) {
        boolean flag = false;
        SQLiteDatabase database = DBHelper.getInstance(context).getWritableDatabase();

        // Every row whose feedBackId equals the bean's id is removed.
        int line = database.delete(TABLENAME, COLLUNM_ID + "=?",
                new String[]{bean.getId()});
        database.close();

        // At least one row must have been removed, so an id that is not stored gives false.
        if (line > 0) {
            flag = true;
        }
        return flag;
    }


}
