/*
 * Builds storage paths under the external storage root. Every path sits in a folder named after
 * the app's package.
 */
package com.sc.tk.download.loader;

import android.content.Context;
import android.os.Environment;

public class StorageUtil {

	
	/**
	 * Evaluated once, when the class loads.
	 */
	public final static String BASE_SDCARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();//存储目录
	
	/**
	 * 下载存储目录
	 * @param mContext
	 * @return
	 */
	public static String getBaseDownLoadPath(Context mContext){
		return BASE_SDCARD_PATH +"/"+mContext.getPackageName()+"/download";
	}
	/*
	 * 解压的路径
	 */
	public static String getBaseUnzipPath(Context mContext){
		return BASE_SDCARD_PATH +"/"+mContext.getPackageName()+"/unZip";
	}
	/*
	 * 图片存储路径
	 */
	public static String getBaseImagePath(Context mContext){
		return BASE_SDCARD_PATH +"/"+mContext.getPackageName()+"/images";
	}
	/*
	 * str目录路径
	 */
	public static String getBaseStrPath(Context mContext){
		return BASE_SDCARD_PATH +"/"+mContext.getPackageName()+"/str";
	}
	/*
	 * 数据文件存放地址
	 */
	public static String getBaseDataBasePath(Context mContext){
		return BASE_SDCARD_PATH +"/"+mContext.getPackageName()+"/database";
	}
	
	/**
	 * 下载存储根地址
	 * @param mContext
	 * @return
	 */
	public static String getDownloadPath(Context mContext){
		// The per-package root. The other paths are its subfolders, and Utils adds user and
		// question folders beneath it.
		return BASE_SDCARD_PATH +"/"+mContext.getPackageName();
	}
	
}
