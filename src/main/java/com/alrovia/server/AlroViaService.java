/*
 * Runs as a started service that listens for the system minute tick and, on each tick, walks the
 * shared ToolsUtil.advList to show at most one ad. The receiver is registered in onCreate and
 * removed in onDestroy, so ticks arrive only while the service lives. exec checks the foreground
 * app, drops one expired one-shot ad, then shows a due ad through showAd. The list is changed in
 * place, so counters on its beans carry over from one tick to the next.
 */
package com.alrovia.server;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.IBinder;

import com.alrovia.bean.AdBean;
import com.alrovia.cache.ImageManager;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.MD5Util;
import com.alrovia.util.ToolsUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/*
 * 每分钟检查一次待推送的广告，并在本应用位于前台时弹出。
 * */
public class AlroViaService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private Handler handler = new Handler();

	private DingshiBroadcastReceiver mDingshiBroadcastReceiver;
	String TAG = "AlroviaService";
	/**
	 * Minute divisor for the tick check; at 1 every minute passes, since mm % 1 is always 0.
	 */
	private static final int TIME = 1;

	@Override
	public void onCreate() {
		Logger.i(TAG, "AlroViaService启动");
		IntentFilter timeTickFilter = new IntentFilter();
		timeTickFilter.addAction(Intent.ACTION_TIME_TICK);
		mDingshiBroadcastReceiver = new DingshiBroadcastReceiver();
		// ACTION_TIME_TICK is delivered once a minute, and only to receivers registered in code,
		// so registration happens here.
		registerReceiver(mDingshiBroadcastReceiver, timeTickFilter); // 注册监听时间变化.
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mDingshiBroadcastReceiver); // 停止监听时间变化.
		super.onDestroy();
	}

	// 接收分钟改变的广播.
	public class DingshiBroadcastReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().toString()
					.equals(Intent.ACTION_TIME_TICK)) {
				Date now = new Date();
				int mm = now.getMinutes();
				if (mm % TIME == 0) {
					exec(context,now);
				}
			}
		}

		private void exec(Context context,Date now) {
			// 现获取activity列表
			try {
				// 得到当前系统正在使用的Activity列表
				ActivityManager am = (ActivityManager) getSystemService(android.content.Context.ACTIVITY_SERVICE);
				// 只需要获取最前端运行的task就可以了
				ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
				// The package of the top task's top activity is compared with the app package; on
				// a mismatch this tick pushes nothing.
				String packageName = cn.getPackageName();
				// 本应用不在前台时不推送
				if (!"com.alrovia".equals(packageName)) {
					return;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
            String nowstr=ToolsUtil.format.format(now);
			Logger.i(TAG, "AlroViaService --- now:" + nowstr
					+ ", advList:" + ToolsUtil.advList);
			if (ToolsUtil.advList == null || ToolsUtil.advList.size() <= 0)
				return;
			// Drops a one-shot (push "0") ad whose push_time is already past; the break stops
			// after the first removal, so other expired ads wait for later ticks.
			for (int i = 0; i < ToolsUtil.advList.size(); i++) {
				final AdBean bean = ToolsUtil.advList.get(i);
				if ("0".equals(bean.getPush())) {
					boolean compare = dateCompare(now, bean.getPush_time());
					if (compare) {
						ToolsUtil.advList.remove(i);
						break;
					}
				}
			}
			for (int i = 0; i < ToolsUtil.advList.size(); i++) {
				final AdBean bean = ToolsUtil.advList.get(i);
				if ("0".equals(bean.getPush())) {
					String pushTime = bean.getPush_time();
					// A one-shot ad is due when its push_time string begins with now formatted by
					// ToolsUtil.format; it is shown, removed, and the tick ends.
					if (pushTime.startsWith(nowstr)) {
						showAd(context,bean);
						ToolsUtil.advList.remove(i);
						return;
					}
				} else if ("1".equals(bean.getPush())) {
					// Repeating ad (push "1"): push_jg counts ticks and push_space is the gap.
					// With push_space 2 and push_jg 1, push_jg goes to 2, then 3, and the third
					// tick shows since 2 < 3.
					if (bean.getPush_jg() <= 0) {
						showAd(context,bean);
						// push_count is the number of showings left; the last one removes the ad,
						// otherwise the count drops by one and push_jg restarts at 1.
						if (bean.getPush_count() == 1) {
							ToolsUtil.advList.remove(i);
							return;
						}
					    bean.setPush_count(bean.getPush_count() - 1);
					    bean.setPush_jg(1);
						return;
					} else {
						if (bean.getPush_space() < bean.getPush_jg()) {
							showAd(context,bean);
							if (bean.getPush_count() == 1) {
								ToolsUtil.advList.remove(i);
								return;
							}
							bean.setPush_count(bean.getPush_count() - 1);
							bean.setPush_jg(1);
							return;
						} else {
							bean.setPush_jg(bean.getPush_jg() + 1);
						}
					}
				}
			}
		}

		/**
		 * @param date
		 * @param str
		 * @return date大，true, date小，false
		 */
		private boolean dateCompare(Date date, String str) {
			// True only when date is strictly later than str parsed as yyyy-MM-dd HH:mm:ss; a
			// parse failure yields false, which keeps the ad.
			boolean reult = false;
			try {
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Date sd = sdf.parse(str);
				if (date.getTime() > sd.getTime()) {
					reult = true;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return reult;
		}

		private void showAd(final Context context, final AdBean bean) {
			// Queues a task on the image task manager that fetches the picture by its pic URL and
			// MD5Util.md5To32 of that URL, then opens the dialog.
			TaskManagerFactory.createImageTaskManager().addTask(
					new ITask() {
						@Override
						public void onTaskNumChanged(int num) {

						}

						@Override
						public void execute() {
							Logger.i(TAG,
									"AlroViaService--------ad pic:"
											+ bean.getPic());
							Bitmap bitmap = ImageManager.instantiate()
									.getBitmap(
											bean.getPic(),
											MD5Util.md5To32(bean.getPic()),
											300.0F);
							Logger.i(TAG,
									"AlroViaService--------ad bitmap:"
											+ bitmap + ", type:"
											+ bean.getType() + ", id:"
											+ bean.getId() + ", url:"
											+ bean.getUrl());
							// Type "0" passes the ad id with a null URL; any other type passes the
							// URL with a null id.
							if ("0".equals(bean.getType())) {
								DialogUtil.showAd(context, handler, bitmap,
										null, bean.getId());
							} else
								DialogUtil.showAd(context, handler, bitmap,
										bean.getUrl(), null);
						}
					});
		}
	}
}
