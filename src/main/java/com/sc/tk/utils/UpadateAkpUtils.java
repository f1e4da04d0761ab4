/*
 * Downloads an update package into the external storage root while showing a horizontal progress
 * dialog, then opens the system installer when progress reaches 100. downFile shows the dialog and
 * starts a worker thread that runs downWebResources. That thread writes the file and posts
 * updateUIRun to a Handler, which updates the dialog and, at 100, dismisses it and calls update.
 * Dismissing the dialog clears stopFlag, which ends the copy loop. All this state lives in the
 * lazily created singleton, so concurrent downloads would share its fields.
 */
package com.sc.tk.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpadateAkpUtils {
	public static final int REFRESH_PROGRESS = 6;

	private ProgressDialog progressDialog;
	/**
	 * The Handler binds to the looper of the thread that constructs the singleton, so the first
	 * getInstance call must come from a thread with a Looper.
	 */
	private Handler mHandler = new Handler();
	private Thread thread;
	private Context mContext;
	/**
	 * Stays true while the copy should continue. downFile sets it, and dismissing the dialog
	 * clears it.
	 */
	private boolean stopFlag;// 判断当前线程是否停止的标志

	private static UpadateAkpUtils instance;

	/**
	 * Creates the instance lazily without synchronization.
	 */
	public static UpadateAkpUtils getInstance() {
		if (instance == null) {
			instance = new UpadateAkpUtils();
		}
		return instance;
	}

	
	public void downFile(final Context context, final String url) {
		stopFlag = true;
		mContext = context;
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle("正在下载");
		progressDialog.setMessage("请稍候...");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				stopFlag = false;
			}
		});
		new Thread() {
			// 启动线程执行下载任务

			public void run() {
				// The flag is checked once more here, so a dialog dismissed before the thread runs
				// skips the download.
				if (stopFlag) {
					downWebResources(url, "shengcaitiku.apk", context);
				}
			}

		}.start();
	}

	private void update() {
		// 下载成功后自动安装
		// 定义一个Intent意图
		Intent intent = new Intent("android.intent.action.VIEW");
		// Opens the file written by downWebResources under the same fixed name. It uses mContext,
		// which downFile sets.
		File file = new File(Environment.getExternalStorageDirectory(),
				"shengcaitiku.apk");

		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");// 编写一个Intent来启动安装的意图
		mContext.startActivity(intent);
	}

	/**
	 * Holds the percentage (0 to 100). The download thread writes it, and the Handler's thread
	 * reads it in updateUIRun.
	 */
	int progress;
	Runnable updateUIRun = new Runnable() {
		public void run() {
			Log.e("progress", progress + "");
			progressDialog.setProgress(progress);
			// Only exactly 100 triggers the install. removeCallbacks drops already queued runs of
			// this Runnable, so the dialog is dismissed and update runs once.
			if(progress == 100){
				mHandler.removeCallbacks(this);
				progressDialog.dismiss();
				update();
			}
		};
	};

	/**
	 * 下载文件
	 */
	public void downWebResources(String urlPath,String fileName ,Context context) {
		HttpURLConnection con = null;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			// Counts bytes received and shadows the percentage field, which is written through
			// this.progress.
			int progress = 0;
			URL url = new URL(urlPath);
			con = (HttpURLConnection) url.openConnection();
			con.setDoInput(true);
			con.setRequestMethod("GET");
			// Asking for the identity encoding keeps the body uncompressed, so the bytes read
			// match the Content-Length used for the percentage.
			con.setRequestProperty("Accept-Encoding", "identity");
			con.connect();
			int responseCode = con.getResponseCode();
			if (responseCode == 200) { // 连接成功规则是状态码为200时，是下载网络中资源的正确方式

				// Returns -1 when the server sends no length.
				int size = con.getContentLength();
				is = con.getInputStream();

				File file = new File(Environment.getExternalStorageDirectory(),
						fileName);
				fos = new FileOutputStream(file);

				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = is.read(buffer)) != -1 && stopFlag) {
					fos.write(buffer, 0, len);
					progress += len;
					if (size > 0) {
						// The long cast keeps progress * 100 from overflowing int on large files.
						// Example: 512 of 2048 bytes gives 25.
						this.progress = (int) ((long) progress * 100 / size);
					}
					mHandler.post(updateUIRun);
				}

				fos.flush(); // 缓冲区的数据及时刷新写入到文件中
				is.close();
				fos.close();
				// With an unknown length, no percentage is computed in the loop, so 100 is posted
				// here only when the stream was read to the end. A loop stopped by dismissal posts
				// nothing, so no install follows.
				if (len == -1 && size <= 0) {
					this.progress = 100;
					mHandler.post(updateUIRun);
				}
			} else {
				// A non-200 status goes through the same catch as other failures, which dismisses
				// the dialog and shows a failure toast.
				throw new IOException("HTTP " + responseCode);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.post(new Runnable() {
				public void run() {
					progressDialog.dismiss();
					Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
				}
			});
		} finally {
			// Closes the streams again on every path; closeQuietly ignores nulls and IOExceptions,
			// so closing twice after a normal finish is harmless.
			closeQuietly(is);
			closeQuietly(fos);
			if (con != null) {
				con.disconnect();
			}
		}
	}

	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
	}

	/** 获取版本号 */
	public static String getVersionName(Context context) {
		// On NameNotFoundException this returns Integer.MAX_VALUE as text, "2147483647", so the
		// result is never null.
		String versionName = null;
		try {
			// 获取packagemanager的实例
			PackageManager packageManager = context.getPackageManager();
			// getPackageName()是你当前类的包名，0代表是获取版本信息
			PackageInfo packInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			versionName = String.valueOf(Integer.MAX_VALUE);
		}
		return versionName;
	}

}
