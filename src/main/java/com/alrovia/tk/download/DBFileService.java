/*
 * Records download progress per download path in the filedownlog table, opening one writable
 * database at construction and keeping it for the object's life. Callers save a row with total and
 * downloaded lengths, update the downloaded length as data arrives, read both back with getLength,
 * delete the row once done, and call closeDB when finished.
 */
package com.alrovia.tk.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

@SuppressLint("NewApi")
public class DBFileService
{
    private DBOpenHelper openHelper;
    private SQLiteDatabase db;

    public DBFileService(Context context)
    {
        openHelper = new DBOpenHelper(context);
        // 获得可写的数据库
        db = openHelper.getWritableDatabase();
        // Write-ahead logging lets reads run alongside a write on this shared connection.
        db.enableWriteAheadLogging();
    }

    public void closeDB()
    {
        // Each close sits in its own try, so a failure closing the database still lets the helper
        // be closed.
        try
        {
            if (db != null)
                db.close();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        try
        {
            if (openHelper != null)
                openHelper.close();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 获取已经下载的文件长度和文件总长度
     *
     * @param path
     * @return
     */
    public int[] getLength(String path)
    {
        // Stays {0, 0} when no row matches the path or the query throws, so an unknown path reads
        // as downloaded 0 of total 0.
        int[] data = new int[2];
        try
        {
            Cursor cursor = db
                    .rawQuery(
                            "select downlength, filelength from filedownlog where downpath=?",
                            new String[]
                                    { path });
            if (cursor.moveToNext())
            {
                data[0] = cursor.getInt(0);
                data[1] = cursor.getInt(1);
            }
            cursor.close();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 保存已经下载的文件长度
     *
     * @param downpath   下载地址
     * @param filelength 文件总长度
     * @param downlength 已下载长度
     */
    public void save(String downpath, int filelength, int downlength)
    {
        // No try here: SQL errors reach the caller, unlike in getLength.
        db.execSQL(
                "insert into filedownlog(downpath, filelength, downlength) values(?,?,?)",
                new Object[]
                        { downpath, filelength, downlength });
    }

    /**
     * 实时更新已经下载的文件长度
     *
     * @param path
     * @param downlength
     */
    public void update(String path, int downlength)
    {
        db.execSQL(
                "update filedownlog set downlength=? where downpath=?",
                new Object[]
                        { downlength, path });
    }

    /**
     * 当文件下载完成后，删除对应的下载记录
     *
     * @param path
     */
    public void delete(String path)
    {
        db.execSQL("delete from filedownlog where downpath=?",
                new Object[]
                        { path });
    }
}
