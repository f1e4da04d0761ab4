/*
 * Saves string content as UTF-8 files in one directory on external storage and reads it back,
 * through one shared instance created on first use. putData and getData build the same directory
 * plus file name, so a name written by one is the name the other reads. cleanCache deletes the
 * plain files in that directory. Each method catches its own exceptions: a failed write only
 * prints a stack trace, a read returns whatever text it gathered, and cleaning reports failure
 * through its boolean.
 */
package com.alrovia.cache;

import android.os.Environment;

import com.alrovia.util.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * 存放json数据
 * 数据持久化
 */
public class DataManager {

    private static DataManager mDataManager;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static DataManager instantiate() {
        if (mDataManager == null){
            mDataManager = new DataManager();
        }
        return mDataManager;
    }

    /**
     * Built once when the class loads and ends in a slash; reads, writes and cleaning all use it.
     */
    public static final String mLocalDataPath = Environment.getExternalStorageDirectory() + "/.alrovia/";


    /**
     * Overwrites any existing content, since the FileOutputStream is opened without append; the
     * directory and file are created first if they are absent.
     */
    public void putData(String saveFileName, String content) {

        BufferedWriter bufWriter = null;
        OutputStreamWriter writer = null;
        FileOutputStream out = null;
        try {
            File dirFile = new File(mLocalDataPath);
            if (!dirFile.exists())
                dirFile.mkdirs();
            File f = new File(dirFile, saveFileName);
            if (!f.exists())
                f.createNewFile();

            out = new FileOutputStream(f);
            writer = new OutputStreamWriter(out, "UTF-8");
            bufWriter = new BufferedWriter(writer);
            bufWriter.write(content);
            bufWriter.flush();


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing the outermost wrapper first also closes the streams beneath it, so the
                // later closes act on already-closed streams.
                if (bufWriter != null)
                    bufWriter.close();
                if (writer != null)
                    writer.close();
                if (out != null)
                    out.close();
            } catch (Exception ef) {
                ef.printStackTrace();
            }
        }
    }

    /**
     * Returns an empty string when the file does not exist; otherwise returns the file's lines
     * joined with no separator, so line breaks saved by putData are lost.
     */
    public String getData(String saveFileName) {

        StringBuffer str = new StringBuffer();
        BufferedReader bufReader = null;
        InputStreamReader reader = null;
        FileInputStream in = null;
        try {
            File dirFile = new File(mLocalDataPath);
            // Creates the directory even on a read, so a missing directory ends up as a missing
            // file and an empty result.
            if (!dirFile.exists())
                dirFile.mkdirs();
            File f = new File(dirFile, saveFileName);
            if (!f.exists())
                return "";

            in = new FileInputStream(f);
            reader = new InputStreamReader(in, "UTF-8");
            bufReader = new BufferedReader(reader);
            String s = "";
            while ((s = bufReader.readLine()) != null)
                str.append(s);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (bufReader != null)
                    bufReader.close();
                if (reader != null)
                    reader.close();
                if (in != null)
                    in.close();
            } catch (Exception ef) {
                ef.printStackTrace();
            }
        }
        // If reading fails partway, this returns the lines appended before the failure.
        return str.toString();
    }

    /**
     * 清除缓存文件夹
     */
    public boolean cleanCache() {
        try {
            File dir = new File(mLocalDataPath);
            // A missing directory counts as already clean.
            if (!dir.exists()) {
                return true;
            }
            File[] files = dir.listFiles();
            // Removes only top-level regular files and leaves subdirectories untouched; delete
            // results are not checked, so true means no exception was thrown, not that every file
            // is gone.
            for (File f : files) {
                if (!f.isDirectory()) {
                    // Logs each file's size in bytes before deleting it.
                    Logger.e("dataManager", f.length() + "f.length()");
                    f.delete();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }
}
