/*
 * Stores attention (followed question-type) records in one SQLite table, reached through the
 * DBHelper singleton. createAttentionTable has to run before the other methods. Each of those
 * methods opens the writable database, runs one statement or query, and closes it again. The reads
 * return beans or type IDs in the table's column order, and hasExit builds on the full read to
 * test a single type ID. Most methods are synchronized on the class, so calls from different
 * threads run one at a time.
 */
package com.sc.tk2.dbmanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sc.tk.db.DBHelper;
import com.sc.tk2.bean.AttentionTypeBean;

import java.util.ArrayList;

public class AttentionTableUtil {
    private static final String TABLENAME = "ATTENTIONInfo";
    private static final String COLLUNM_TYPEID = "typeID";
    private static final String COLLUNM_SHOWNAME = "showName";
    private static final String COLLUNM_TYPENAME = "typeName";
    private static final String COLLUNM_ISCUN = "isCun";
    private static final String COLLUNM_TIKUNUM = "tikuNum";

    /**
     * 创建表
     */
    public synchronized static void createAttentionTable(Context context) {

        SQLiteDatabase database = DBHelper.getInstance(context).getWritableDatabase();

        // The id column sits at cursor index 0, so typeID, showName, typeName, isCun and tikuNum
        // land at indexes 1 to 5. readttentionType and getAllAttenID read by those positions, so
        // any added or reordered column here must be matched there. Because of "if not exists", a
        // repeated call leaves an existing table and its rows unchanged, even if its columns
        // differ.
        String sql4AttentionInfo = "create table if not exists " + TABLENAME + "("
                + "id INTEGER primary key," + COLLUNM_TYPEID + " TEXT,"
                + COLLUNM_SHOWNAME + " TEXT," + COLLUNM_TYPENAME + " TEXT," + COLLUNM_ISCUN + " TEXT," + COLLUNM_TIKUNUM + " TEXT)";
        database.execSQL(sql4AttentionInfo);
        database.close();

    }

    /**
     * 插入数据
     */
    public static synchronized boolean insertAttention(Context context, AttentionTypeBean bean) {

        SQLiteDatabase database = DBHelper.getInstance(context).getWritableDatabase();
        boolean flag = false;

        // The id column is not set, so SQLite assigns the next rowid as its primary key. Nothing
        // in the table makes typeID unique, so several rows may share one typeID.
        ContentValues values = new ContentValues();
        values.put(COLLUNM_TYPEID, bean.getTypeID());
        values.put(COLLUNM_SHOWNAME, bean.getShowName());
        values.put(COLLUNM_TYPENAME, bean.getTypeName());
        values.put(COLLUNM_ISCUN, bean.getIsCun());
        values.put(COLLUNM_TIKUNUM, bean.getTikuNum());

        long id = database.insert(TABLENAME, null, values);

        database.close();

        // insert returns the new row ID, or -1 when SQLite rejects the row. A returned 7 gives
        // true; -1 gives false.
        if (id > -1) {
            flag = true;
        }

        return flag;
    }

    /**
     * 得到所有的关注的题目类型
     */

    public static synchronized ArrayList<AttentionTypeBean> readttentionType(Context context) {
        SQLiteDatabase database = DBHelper.getInstance(context).getWritableDatabase();

        ArrayList<AttentionTypeBean> data = new ArrayList<AttentionTypeBean>();
        // All columns are selected with no filter and no ordering, so rows come back in whatever
        // order SQLite returns them.
        Cursor cursor = database
                .query(TABLENAME, null, null, null, null, null, null);
        try {
            // On an empty table, moveToFirst fails and the cursor is already after the last row,
            // so the loop never runs and an empty list is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                AttentionTypeBean bean = new AttentionTypeBean();
                // These indexes follow the column order of the create statement, with index 0
                // being the id column, which is skipped.
                bean.setTypeID(cursor.getString(1));
                bean.setShowName(cursor.getString(2));
                bean.setTypeName(cursor.getString(3));
                bean.setIsCun(cursor.getString(4));
                bean.setTikuNum(cursor.getString(5));
                data.add(bean);
                cursor.moveToNext();
            }
        } catch (Exception e) {
        } finally {
            // An exception while reading ends the loop, and the list returned holds the beans
            // built before it. The cursor and the database are closed in either case.
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        return data;

    }

    /**
     * 查询是否存在指定题目类别
     */

    public static boolean hasExit(Context context, AttentionTypeBean bean) {

        boolean flag = false;

        // Every row is read and compared in memory, so each call costs one full-table query. The
        // loop returns at the first match.
        ArrayList<AttentionTypeBean> data = readttentionType(context);

        for (int i = 0; i < data.size(); i++) {

            // Only the type IDs are compared; showName, typeName and the other fields play no
            // part.
            if (data.get(i).getTypeID().equals(bean.getTypeID())) {
                flag = true;
                return flag;
            }
        }
        return flag;
    }

    /**
     * 删除指定的题目类别
     */
    public static synchronized boolean deleteOneAttentionType(Context context, String TypeID) {
        boolean flag = false;
        SQLiteDatabase database = DBHelper.getInstance(context).getWritableDatabase();
        // Every row whose typeID equals the argument is removed, so duplicates go together. The ID
        // is bound to the ? placeholder as a value rather than spliced into the SQL.
        int line = database.delete(TABLENAME, COLLUNM_TYPEID
                + "=?", new String[]{TypeID});
        database.close();

        // delete returns the count of removed rows, which is zero or more. So a call that matched
        // no row, with a count of 0, also passes this check and returns true.
        if (line > -1) {
            flag = true;
        }
        return flag;
    }

    /**
     * 删除所有的题目类别
     */
    public static synchronized boolean deleteAllAttentionType(Context context) {
        boolean flag = false;
        SQLiteDatabase database = DBHelper.getInstance(context).getWritableDatabase();
        // A null where clause removes every row; the count returned is the number of rows deleted.
        int line = database.delete(TABLENAME, null, null);
        database.close();

        // As in deleteOneAttentionType, a count of 0, for example on an empty table, still gives
        // true.
        if (line > -1) {
            flag = true;
        }
        return flag;
    }

    /**
     * 获取所有关注题库的ID
     */

    public synchronized static ArrayList<String> getAllAttenID(Context context) {

        ArrayList<String> data = new ArrayList<>();

        SQLiteDatabase database = DBHelper.getInstance(context).getWritableDatabase();

        Cursor cursor = database
                .query(TABLENAME, null, null, null, null, null, null);
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // Index 1 is the typeID column, per the create statement. The list keeps table
                // order and any duplicate IDs.
                data.add(cursor.getString(1));
                cursor.moveToNext();
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }


        return data;

    }


}
