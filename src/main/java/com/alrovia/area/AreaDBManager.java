package com.alrovia.area;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 地区库（assets/area.db：province、city、district 三张表，名称为 GBK 字节），
 * 第一次使用时复制到应用的数据库目录后只读打开。
 */
public class AreaDBManager {

	private static final String DB_NAME = "area.db";
	private static SQLiteDatabase database;

	public static synchronized void getinstance(Context context) {
		if (database != null) {
			return;
		}
		try {
			File file = context.getDatabasePath(DB_NAME);
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				InputStream in = context.getAssets().open(DB_NAME);
				OutputStream out = null;
				boolean copied = false;
				try {
					out = new FileOutputStream(file);
					byte[] buffer = new byte[8192];
					int len;
					while ((len = in.read(buffer)) > 0) {
						out.write(buffer, 0, len);
					}
					out.close();
					copied = true;
				} finally {
					try {
						if (out != null) {
							out.close();
						}
					} finally {
						in.close();
						if (!copied) {
							file.delete();
						}
					}
				}
			}
			database = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static SQLiteDatabase getDatabase() {
		return database;
	}
}
