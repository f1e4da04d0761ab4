/*
 * Shared constants and mutable static settings for the download module: download-state codes, the
 * folder for saved files, broadcast action strings and the Intent extra keys sent with those
 * broadcasts. DownloadReceiver compares incoming actions with these strings and starts
 * DownLoadService on the begin-download action. Most fields are public, static and not final, so
 * any class can read or reassign them.
 */
package com.sc.tk.download.loader;

import android.os.Environment;

public class DownLoadSave {

	// 未下载
	public static final int DOWNLOAD_STATE_UNDOWN = 0;
	// 下载中
	public static final int DOWNLOAD_STATE_DOWNLOADING = 1;
	// 停止下载
	public static final int DOWNLOAD_STATE_STOP = 2;
	// 删除
	public static final int DOWNLOAD_STATE_DELETE = 3;
	// 下载完成
	public static final int DOWNLOAD_STATE_OK = 3;
	// 打开
	public static int DOWNLOAD_STATE_OPEN = 3;

	public static String DOWN_LOAD_1 = "http://down8.apps.example:8020/youxi/%E4%BA%8C%E6%88%98%E9%A3%8E%E4%BA%91v1.0.apk";

	public static String DOWN_LOAD_2 = "http://down7.apps.example:8020/tuisong/%E5%8D%88%E5%A4%9C%E6%A1%8C%E7%90%833.apk";

	/**
	 * Evaluated once, when the class is first loaded, from the external storage root plus
	 * "/nsc/download". The result is an absolute path with no trailing separator.
	 */
	public static String BASE_DOWN_FILE = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/nsc/download";
	/* 改变当前分页在数据库未下载显示页面 */
	public static boolean UPDATE_DATABASE_CHANGE_PAGE = false;
	/* 更新数据库状态标志 */
	public static boolean UPDATE_DATABASE = false;
	/* 多线程时，下载启动多少个客户端 */
	public static int AUTO_CLIEN_TIMES = 10;
	/* 当下载速度快的时候，更新UI定时器 */
	public static int UPDATA_PROGRESSBAR_TIMES = 614;
	/* 更新进度100百分比 */
	public static int PROGRESS_ = 100;

	/**
	 * When DownloadReceiver gets this action it starts DownLoadService, which then creates threads
	 * for the queued tasks.
	 */
	public static String MESSAGE_BEGIN_DOWNLOAD = "com.alrovia.begin";

	/*------------------------------------------------------*/
	/* 广播Action */
	// 数据
	public static String MESSAGE = "message";
	// 实时更新数据的ACTION
	public static String MESSAGE_ACTION_ALROVIA = "com.lm.progress.alrovia";
	// 开始下载某条记录
	public static String MESSAGE_BEGIN_THREAD_ACTION = "com.lm.begin";
	// 实时更新数据的ACTION
	public static String MESSAGE_ACTION = "com.lm.progress";
	// 停止下载某条记录
	public static String MESSAGE_STOP_THREAD_ACTION = "com.lm.stopthread";
	// 一条记录下载完成
	public static String MESSAGE_OK_ACTION = "com.lm.download.ok";
	// 下载异常停止下载
	public static String MESSAGE_DOWNLOAD_EXCEPTION__ACTION = "com.lm.down.exception";
	// 开启Service
	public static String MESSAGE_DOWNLOAD_SERVICE = "com.lm.down.service";
	/*------------------------------------------------------*/
	// 停止下载的下载地址
	public static String MESSAGE_STOP_URL = "stopUrl";
	// 开始之前数据的K
	public static String MESSAGE_ID = "id";
	// 百分比数据
	public static String MESSAGE_PROGRESS = "progress";
	// 某条数据URL
	public static String MESSAGE_URL = "url";
	// 某条数据的总大小
	public static String MESSAGE_MAX = "maxsize";
	// 某条数据的下载状态
	public static String MESSAGE_DOWNSTATE = "downloadstate";
}
