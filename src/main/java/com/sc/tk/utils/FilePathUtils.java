/*
 * Builds per-package storage paths and measures, formats and deletes files. Each getDefault*
 * method first calls getPath, which overwrites the shared static SDCARD_PATH with the external
 * storage root when it is mounted or with the app's cache directory otherwise, and then appends
 * the package name and a fixed subfolder. getFolderSize walks a tree through getFileSize, and
 * clearCache deletes the tree at getSaveFilePath recursively.
 */
package com.sc.tk.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;

public class FilePathUtils {

	/**
	 * Stays null until getPath runs, and is overwritten by every getPath call, so it reflects the
	 * most recent mount check.
	 */
	public static String SDCARD_PATH;

	public static void getPath(Context context) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			SDCARD_PATH = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
		} else {
			SDCARD_PATH = context.getCacheDir().getPath();
		}
	}

	/**
	 * Example: with root "/storage/emulated/0" and package "a.b", this returns
	 * "/storage/emulated/0/a.b/unZip".
	 */
	public static String getDefaultUnzipPath(Context context) {
		getPath(context);
		if (context != null && SDCARD_PATH != null)
			return SDCARD_PATH + "/" + context.getPackageName() + "/unZip";
		return null;
	}

	public static String getDefaultDataBasePath(Context context) {
		getPath(context);
		if (context != null && SDCARD_PATH != null)
			return SDCARD_PATH + "/" + context.getPackageName() +
		 "/database";
		return null;
	}

	public static String getDefaultImagePath(Context context) {
		getPath(context);
		if (context != null && SDCARD_PATH != null)
			return SDCARD_PATH + "/" + context.getPackageName() + "/image";
		return null;
	}

	public static String getDefaultDataPath(Context context) {
		getPath(context);
		if (context != null && SDCARD_PATH != null)
			return SDCARD_PATH + "/" + context.getPackageName() + "/data";
		return null;
	}

	/**
	 * Uses File.separator where the sibling methods use "/"; on Android both give the same string.
	 */
	public static String getDefaultDownLoadPath(Context context) {
		getPath(context);
		if (context != null && SDCARD_PATH != null)
			return SDCARD_PATH + File.separator + context.getPackageName()
					+ File.separator + "download";
		return null;
	}

	// 取得文件大小
	public static long getFileSize(File f) {
		long size = 0;

		try {
			// The size comes from f.length(). Opening a stream first means an unreadable file
			// throws, and the method then returns 0, as it does for a missing file.
			if (f.exists()) {
				FileInputStream fis = new FileInputStream(f);
				size = f.length();
				fis.close();
			}
		} catch (Exception e) {
		}
		return size;
	}

	// 取得文件夹大小
	public static long getFolderSize(File f) {
		long size = 0;

		try {
			// listFiles returns null for a non-directory, and the resulting exception is
			// swallowed. Because of that, such input yields 0, and a failure partway through keeps
			// the sum gathered so far.
			File flist[] = f.listFiles();
			for (int i = 0; i < flist.length; i++) {
				if (flist[i].isDirectory()) {
					size = size + getFolderSize(flist[i]);
				} else {
					size = size + getFileSize(flist[i]);
				}
			}
		} catch (Exception e) {
		}

		return size;
	}

	// 转换文件大小
	public static String FormetFileSize(long fileS) {
		// "#.00" gives two decimals. Example: 500 returns "500 Byte", and 1536 returns 1536/1024 =
		// 1.5, shown as "1.50 KB".
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "";
		if (fileS < 1024) {
			fileSizeString = fileS + " Byte";
		} else if (fileS < Math.pow(1024, 2)) {
			fileSizeString = df.format((double) fileS / 1024) + " KB";
		} else if (fileS < Math.pow(1024, 3)) {
			fileSizeString = df.format((double) fileS / Math.pow(1024, 2))
					+ " MB";
		} else {
			fileSizeString = df.format((double) fileS / Math.pow(1024, 3))
					+ " GB";
		}
		return fileSizeString;
	}


	// 递归删除文件或文件夹
	private static void deleteFile(File file) {
		// Children are removed before their parent because File.delete only removes empty
		// directories. A null listFiles result skips the loop.
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; files != null && i < files.length; i++) {
					deleteFile(files[i]);
				}
				file.delete();
			}
		}
	}

	public static void clearCache(Context context) {
		deleteFile(new File(getSaveFilePath()));
	}
	/**
	 * 获取文件存储路径
	 *
	 * @return 文件存储路径
	 */
	public static String getSaveFilePath() {
		// This fixed folder under the external storage root does not depend on SDCARD_PATH or the
		// mount check in getPath.
		return Environment.getExternalStorageDirectory() + "/Android/data/"
				+ "com.shorigo.shengcaitiku";
	}
}
