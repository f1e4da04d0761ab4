/*
 * Keeps a process-wide SQLite table, DownloadInfo, with a row per download URL holding total size,
 * progress, state, saved file name and item fields, and maps rows to and from DownloadBean. A
 * single helper is reached through getInstance, and every query goes through that instance's
 * writable database. Writers insert a row when a download is registered, track it with
 * updataDownloadInfo or updataDownloadStateByUrl, and remove it with deleteDownByUrl; readers look
 * rows up by URL. Most methods print and swallow database errors and fall back to 0, null, an
 * empty list or false, so callers see missing data rather than exceptions.
 */
package com.alrovia.tk.download;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alrovia.tk.bean.DownloadBean;
import com.alrovia.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载更新数据库
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * 下载的数据库
     */
    private static DatabaseHelper mInstance;
    /**
     * File name given to SQLiteOpenHelper, so the database lives in the app's private databases
     * folder.
     */
    private static String DB_NAME = "download.db";
    private static String DB_FILE;
    private final String tag = "DatabaseHelper";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, which leaves the schema untouched.
     */
    private static final int DATABASE_VERSION = 1;

    private DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DATABASE_VERSION);
    }

    /**
     * Lazily creates one helper on the first call; later calls return it and ignore their context
     * argument.
     */
    public static DatabaseHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DatabaseHelper(context);
        }
        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs when the database file is first created; m_url is not unique, so several rows can
        // share a URL and the readers below decide which one wins.
        String createPhrases = "create table if not exists DownloadInfo(_id integer primary key autoincrement,m_url varchar(200),m_allsize INTEGER,m_progress INTEGER,d_state INTEGER,m_savename varchar(100),m_id INTEGER,m_count INTEGER,b_state INTEGER,m_name varhar(100))";
        db.execSQL(createPhrases);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * 插入下载信息
     */
    public void insertDownLoadInfo(DownloadBean downloadBean) {
        // A null bean is ignored; an insert failure is printed and dropped, leaving no row.
        if (downloadBean != null) {
            String url = downloadBean.getmUrl();
            long size = downloadBean.getSize();
            int downloadNum = downloadBean.getDownloadNum();
            int downState = downloadBean.getDownState();
            String savanme = downloadBean.getM_savename();
            int tid = downloadBean.getId();
            int tquantity = downloadBean.getQuantity();
            int tisBuy = downloadBean.getIsBuy();
            String tTitle = downloadBean.getTitle();
            try {
                // The order must match the column list in the statement: size goes to m_allsize,
                // downloadNum to m_progress, downState to d_state, and so on through title into
                // m_name.
                Object mArgs[] = {url, size,
                        downloadNum, downState, savanme, tid, tquantity, tisBuy, tTitle};
                mInstance.getWritableDatabase().execSQL(
                        "insert into DownloadInfo(m_url, m_allsize, m_progress,d_state,m_savename,m_id,m_count,b_state,m_name)"
                                + " values (?,?,?,?,?,?,?,?,?)", mArgs);
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
        }

    }


    /**
     * Always returns a bean: with no matching row it is a fresh empty DownloadBean, and with
     * several rows the last row's values win; query errors are not caught here.
     */
    public DownloadBean getUrlDownloadBean(String url) {
        Logger.d("", "---------getUrlDownloadBean---------" + url);
        Cursor c = null;
        DownloadBean downloadBean = new DownloadBean();
        String mArgs[] = {url};
        c = mInstance.getWritableDatabase().rawQuery(
                "SELECT * FROM DownloadInfo where m_url = ?", mArgs);
        if (c != null) {
            downloadBean = cursor4List(c, downloadBean);
            c.close();
        }
        return downloadBean;

    }

    /**
     * Writes every row onto the same bean, so each row overwrites the one before and the final row
     * decides the result; the bean passed in is the one returned.
     */
    private DownloadBean cursor4List(Cursor c, DownloadBean downloadBean) {
        while (c.moveToNext()) {
            String mname = c.getString(c.getColumnIndex("m_name"));
            String msavename = c.getString(c.getColumnIndex("m_savename"));
            int mid = c.getInt(c.getColumnIndex("m_id"));
            int mquantity = c.getInt(c.getColumnIndex("m_count"));
            int misBuy = c.getInt(c.getColumnIndex("b_state"));
            int downState = c.getInt(c.getColumnIndex("d_state"));
            long allSize = c.getLong(c.getColumnIndex("m_allsize"));
            int downloadNum = c.getInt(c.getColumnIndex("m_progress"));

            downloadBean.setId(mid);
            downloadBean.setTitle(mname);
            downloadBean.setmUrl(c.getString(c.getColumnIndex("m_url")));
            downloadBean.setM_savename(msavename);
            downloadBean.setSize(allSize);
            downloadBean.setIsBuy(misBuy);
            downloadBean.setQuantity(mquantity);
            downloadBean.setDownState(downState);
            downloadBean.setDownloadNum(downloadNum);
        }

        return downloadBean;
    }

    /**
     * 从数据库中获取所有下载数据
     */
    public List<DownloadBean> getAllDownLoadBean() {
        Cursor c = null;
        DownloadBean downloadBean;
        List<DownloadBean> downBeans = new ArrayList<DownloadBean>();
        // An error part way through leaves the rows read so far; the returned list is never null.
        try {
            c = mInstance.getWritableDatabase().rawQuery(
                    "SELECT * FROM DownloadInfo", null);
            if (c != null) {
                while (c.moveToNext()) {
                    // Only URL, size, progress, state and save name are filled; id, title,
                    // quantity and isBuy keep their DownloadBean defaults.
                    downloadBean = new DownloadBean();
                    downloadBean.setmUrl(c.getString(c.getColumnIndex("m_url")));
                    downloadBean.setSize(c.getLong(c.getColumnIndex("m_allsize")));
                    downloadBean.setDownloadNum(c.getInt(c.getColumnIndex("m_progress")));
                    downloadBean.setDownState(c.getInt(c.getColumnIndex("d_state")));
                    downloadBean.setM_savename(c.getString(c.getColumnIndex("m_savename")));
                    downBeans.add(downloadBean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return downBeans;
    }

    /**
     * 根据url返回文件的总大小
     *
     * @return
     */
    public long getAllSizeByUrl(String url) {
        // Stays 0 when no row matches or the query fails; with several rows, the last one's size
        // is returned.
        long allSize = 0;
        Cursor c = null;
        String mArgs[] = {url};
        try {
            c = mInstance.getWritableDatabase().rawQuery(
                    "SELECT m_allsize FROM DownloadInfo WHERE m_url = ?", mArgs);
            if (c != null) {
                while (c.moveToNext()) {
                    allSize = c.getLong(c.getColumnIndex("m_allsize"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return allSize;
    }

    /**
     * 根据url返回文件的保存文件名
     *
     * @param url
     * @return
     */
    public String getSaveNameByUrl(String url) {
        // Null when no row matches or the query fails.
        String filename = null;
        Cursor c = null;
        String mArgs[] = {url};
        try {
            c = mInstance.getWritableDatabase().rawQuery(
                    "SELECT m_savename FROM DownloadInfo WHERE m_url = ?", mArgs);
            if (c != null) {
                while (c.moveToNext()) {
                    filename = c.getString(c.getColumnIndex("m_savename"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return filename;
    }

    /**
     * Writes size, progress and state to every row with the bean's URL; returns true whenever
     * execSQL does not throw, even if no row matched.
     */
    public boolean updataDownloadInfo(DownloadBean downloadBean) {
        String url = downloadBean.getmUrl();
        long size = downloadBean.getSize();
        int downloadNum = downloadBean.getDownloadNum();
        int downState = downloadBean.getDownState();

        try {
            Logger.d("", "------progress-----" + downloadNum);
            // Argument order follows the placeholders: the three new values first, then the URL
            // for the where clause.
            Object mArgs[] = {size, downloadNum,
                    downState, url};
            mInstance.getWritableDatabase().execSQL(
                    "update DownloadInfo set m_allsize = ?,m_progress = ?,d_state = ? where m_url = ?", mArgs);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 根据URL修改下载状态
     */
    public void updataDownloadStateByUrl(int downState, String url) {
        // Failures are printed and swallowed, so the caller cannot tell whether the state changed.
        try {
            Object mArgs[] = {downState, url};
            mInstance.getWritableDatabase().execSQL(
                    "update DownloadInfo set d_state = ? where m_url = ?", mArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据url删除数据库中的下载记录
     *
     * @param url
     */

    public void deleteDownByUrl(String url, DatabaseCallBackInterface callbakc) {

        // The callback runs only after the delete statement returns; if the delete throws, the
        // callback is skipped and the error is only printed.
        try {
            String mArgs[] = {url};
            mInstance.getWritableDatabase().execSQL(
                    "delete from DownloadInfo where m_url = ?", mArgs);
            if (callbakc != null) {
                callbakc.deleteBack();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets a caller react once deleteDownByUrl has removed the rows for a URL.
     */
    public interface DatabaseCallBackInterface {
        // 这里是回调的方法，大家可以自己定义参数
        public void deleteBack();
    }

    /**
     * 根据下载地址查看数据库中相应的下载任务状态，如果存在并且下载长度大于零的话则返回该url对应的DownloadBean
     */

    public DownloadBean getFileStateAndAllLengthByUrl(String url) {
        // Returns null for a null URL, for no matching row, or when the last matching row has a
        // size of 0 or less; for example, a row with m_allsize 0 and progress 40 gives null, while
        // one with m_allsize 2048 gives the bean.
        long allSize = 0;
        Cursor c = null;
        DownloadBean downloadBean = null;
        if (url != null) {
            String mArgs[] = {url};
            try {
                c = mInstance.getWritableDatabase()
                        .rawQuery("SELECT * FROM DownloadInfo WHERE m_url = ?",
                                mArgs);
                if (c != null) {
                    downloadBean = new DownloadBean();
                    while (c.moveToNext()) {
                        downloadBean.setSize(c.getInt(c
                                .getColumnIndex("m_allsize")));
                        downloadBean.setmUrl(url);
                        downloadBean.setDownState(c.getInt(c
                                .getColumnIndex("d_state")));
                        downloadBean.setDownloadNum(c.getInt(c
                                .getColumnIndex("m_progress")));
                    }
                    allSize = downloadBean.getSize();
                    if (allSize > 0) {
                        return downloadBean;
                    }
                }
            } catch (Exception e) {
                // On error the partly filled bean is returned, or null if the failure came before
                // it was created; the finally block still closes the cursor.
                e.printStackTrace();
                return downloadBean;
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return null;
    }

    /**
     * 根据URL获取数据库中文件的信息
     *
     * @param url
     * @return
     */
    public DownloadBean getDownLoadBeanByUrl(String url) {
        // Unlike getUrlDownloadBean, this returns null when no row matches; each row gets a new
        // bean and the last one is kept.
        DownloadBean softwareBean = null;
        String mArgs[] = {url};

        try {
            Cursor cursor = mInstance.getWritableDatabase().rawQuery(
                    "select m_url, m_allsize,m_progress,d_state,m_savename from DownloadInfo where m_url=?",
                    mArgs);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    softwareBean = new DownloadBean();
                    softwareBean.setmUrl(cursor.getString(cursor.getColumnIndex("m_url")));
                    softwareBean.setSize(cursor.getInt(cursor
                            .getColumnIndex("m_allsize")));
                    softwareBean.setDownloadNum(cursor.getInt(cursor.getColumnIndex("m_progress")));
                    softwareBean.setDownState(cursor
                            .getInt(cursor.getColumnIndex("d_state")));
                    softwareBean.setM_savename(cursor.getString(cursor.getColumnIndex("m_savename")));
                }
                // Logging happens only when a row was found.
                if (softwareBean != null) {

                    Logger.e(tag, "---getDownLoadInfoByUrl softId: "
                            + softwareBean.getmUrl());
                    Logger.e(tag, "---getDownLoadInfoByUrl state: "
                            + softwareBean.getDownState() + "savename: " + softwareBean.getM_savename());
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return softwareBean;

    }


}
