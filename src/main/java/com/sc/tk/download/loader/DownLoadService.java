/*
 * Runs queued downloads in a background service. Tasks go into the static mDownload map. Each
 * start command makes sure a ListenerThread is alive, and that thread creates and starts one
 * DownloadVideoThread for each task that has no registered thread. The service stops itself once
 * the task map is empty. A connectivity receiver pauses every registered thread when no network is
 * connected.
 */
package com.sc.tk.download.loader;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.sc.tk.bean.OffLineTikuBean;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DownLoadService extends Service {

	private static final String TAG = "DownLoadService";
	/**
	 * Cleared only when the task map is found empty, which ends the listener loop.
	 */
	private boolean flag = true;
	/**
	 * Running threads, keyed like mDownload. The methods and blocks here that change or walk this
	 * map lock DownLoadService.class.
	 */
	public static Map<String, BaseThread> mDownLoadThreads = new HashMap<String, BaseThread>();
	/**
	 * Pending tasks; ListenerThread treats each key as the download URL.
	 */
	public static Map<String, OffLineTikuBean> mDownload = new HashMap<String, OffLineTikuBean>();
	private ListenerThread listenerThread;
	private SReceiver sReceiver;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "onCreate");
		sReceiver = new SReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		intentFilter.addAction("android.intent.action.ACTION_SHUTDOWN");
		registerReceiver(sReceiver, intentFilter);
	}
	
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Locking the service keeps two overlapping start commands from both seeing no live
		// listener and starting two.
		synchronized (this) {
			if (listenerThread == null || !listenerThread.isAlive()) {
				listenerThread = new ListenerThread();
				listenerThread.start();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.i(TAG, "onBind");
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(sReceiver);
		Log.i(TAG, "onDestroy");
	}

	private class ListenerThread extends Thread {

		@Override
		public void run() {

			// 没有下载任务时停止服务；为还没有线程的任务创建并启动下载线程，
			// 线程数不少于任务数时退出
			while (flag) {
				if (mDownload.isEmpty()) {
					stopSelf();
					flag = false;
				} else if (mDownload.size() > mDownLoadThreads.size()) {
					// Example: with 3 tasks and 1 thread, this pass creates 2 threads; the next
					// pass sees 3 against 3 and breaks.
					synchronized (DownLoadService.class) {
					Iterator<Map.Entry<String, OffLineTikuBean>> iterator_down = mDownload
							.entrySet().iterator();
					while (iterator_down.hasNext()) {
						Map.Entry<String, OffLineTikuBean> me = iterator_down
								.next();
						final String url = me.getKey();
						OffLineTikuBean tBean = me.getValue();
						// A key that already has a thread is skipped, so a task never gets a
						// second one while its first is registered.
						if (!mDownLoadThreads.containsKey(url)) {
							DownloadVideoThread videoThread = new DownloadVideoThread(
									DownLoadService.this, tBean);
							setmDownLoadThreads(url, videoThread);
						}
					}
					}
				} else {
					break;
				}
			}
		}
	}

	// 添加下载任务
	public static synchronized void setmDownload(String number, OffLineTikuBean tBean) {
		// A duplicate key keeps the first bean; the new one is dropped.
		if (!mDownload.containsKey(number))
			mDownload.put(number, tBean);
	}

	public static synchronized boolean compareThread(String number,
			BaseThread thread) {
		// Compares references, so this is true only if this exact object is still registered under
		// the key.
		BaseThread bThread = mDownLoadThreads.get(number);
		return bThread == thread;
	}

	// 登记并启动下载线程
	public static synchronized void setmDownLoadThreads(String id,
			BaseThread thread) {
		mDownLoadThreads.put(id, thread);
		// The thread is put in the map before it starts, so the map already holds it when it
		// begins running.
		thread.start();
	}

	// 网络状态变化监听
	private class SReceiver extends BroadcastReceiver {
		// 当网络变化，判断当前网络是否上网
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// The shutdown broadcast also comes here and goes through the same check. It returns
			// early if any network is CONNECTED, and pauses downloads if the manager is null.
			if (manager != null) {
				NetworkInfo[] arrayOfNetworkInfo = manager
						.getAllNetworkInfo();
				for (int i = 0; i < arrayOfNetworkInfo.length; i++) {
					NetworkInfo.State state = arrayOfNetworkInfo[i].getState();
					if (NetworkInfo.State.CONNECTED == state) {
						return;
					}
				}
			}
			Toast.makeText(context, "网络连接断开,下载暂停", Toast.LENGTH_LONG)
					.show();
			// Holding the class lock keeps setmDownLoadThreads from adding entries while the map
			// is being walked.
			synchronized (DownLoadService.class) {
				for (Map.Entry<String, BaseThread> me : mDownLoadThreads
						.entrySet()) {
					BaseThread thread = me.getValue();
					thread.stopDownLoad();
				}
			}
		}
	}
}
