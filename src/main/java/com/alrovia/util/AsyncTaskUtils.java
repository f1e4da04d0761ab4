/*
 * Runs onPreExecute on the calling thread and doInBackground on a new thread, then sends an empty
 * message so onPostExecute runs on the looper thread that created the instance.
 */
package com.alrovia.util;

import android.os.Handler;
import android.os.Message;

public abstract class AsyncTaskUtils {

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			onPostExecute();
		}
	};
	/** 进行一些初始化操作，在主线程中运行 */
	public abstract void onPreExecute();

	/** 后台执行 */
	public abstract void doInBackground();

	/** 后台执行完成后执行的操作，在主线程中运行 */
	public abstract void onPostExecute();

	public void execute() {
		onPreExecute();
		new Thread(){
			public void run() {
				doInBackground();
				handler.sendEmptyMessage(0);
			};
			}.start();
	}
}
