/*
 * execute runs onPreExecute on the calling thread and doInBackground on a new thread. It then
 * sends an empty message to a Handler bound to the activity's main looper, so onPostExecute runs
 * on the UI thread.
 */
package com.school.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

public abstract class AsyncTaskUtils {
	
	private Handler handler;
	private Activity activity;

	public abstract void doInBackground();
	public abstract void onPostExecute();
	public abstract void onPreExecute();
	
	public AsyncTaskUtils(Activity activity){
		this.activity = activity;
		this.handler = new Handler(activity.getMainLooper()){
			@Override
			public void handleMessage(Message msg) {
				onPostExecute();
			}
		};
	}

	public void execute() {
		onPreExecute();
		new Thread(){
			@Override
			public void run() {
				doInBackground();
				// This message is sent only after doInBackground returns; if that call throws, the
				// thread ends and onPostExecute is never called.
				handler.sendEmptyMessage(0);
			}
			
		}.start();
	}

}
