package com.sc.tk.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.sc.tk.activity.AdAvtivity;
import com.sc.tk.bean.ADBean;
import com.sc.tk.db.DBHelper;
import com.sc.tk.store.DataCache;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AdService extends Service {
	private static final String TAG = "AdService";
	Timer timer;

	public static Map<Integer, Timer> map;

	@Override
	public IBinder onBind(Intent intent) {
		Log.i(TAG, "onBind");
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "onCreate");
		map = new HashMap<Integer, Timer>();
		timer = new Timer();
		Log.i(TAG, "准备添加计时器");
		if (DataCache.adBeanList == null || DataCache.adBeanList.isEmpty()) {
			return;
		}
		for (int i = 0; i < DataCache.adBeanList.size(); i++) {
			ADBean bean = DataCache.adBeanList.get(i);

			Log.i(TAG, "添加计时器");
			// pushDate is "true|yyyy-MM-dd HH:mm:ss" (start at a date) or "<flag>|<delay in minutes>"
			String[] flag = bean.getPushDate().split("\\|");
			if (flag[0].equals("true")) {
				long nowTime = System.currentTimeMillis();
				if (getLongTime(flag[1]) > nowTime) {
					Log.i(TAG, "执行计时器：" + flag[0]);
					Date date = getTime(flag[1]);

					timer.scheduleAtFixedRate(
							new MyTask(AdService.this, bean), date, bean.getDateInterval() * 1000 * 60);
				}
			} else {
				Log.i(TAG, "执行计时器：" + flag[0]);
				int delayTime = Integer.parseInt(flag[1]);
				timer.scheduleAtFixedRate(new MyTask(AdService.this, bean),
						delayTime * 1000 * 60, bean.getDateInterval() * 1000
								* 60);
			}
			map.put(DataCache.adBeanList.indexOf(bean), timer);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "onStartCommand");
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		super.onDestroy();
		map.clear();
	}

	private class MyTask extends TimerTask {
		Context context;
		private int times = 0;
		ADBean bean;

		public MyTask(Context context, ADBean bean) {
			this.context = context;
			this.bean = bean;
		}

		@Override
		public void run() {
			if (!AdAvtivity.flag) {

				Log.i(TAG, "执行计时器： 开启广告界面");

				DBHelper helper = DBHelper.getInstance(AdService.this);

				if (bean.getSum() >= 0) {
					int x = bean.getSum();
					bean.setSum(--x);

					Intent intent = new Intent(context, AdAvtivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("content", bean.getContent());
					context.startActivity(intent);

					AdAvtivity.flag = true;

					if (bean.getSum() <= 0) {
						
						if (bean != null  && map.get(DataCache.adBeanList.indexOf(bean)) != null) {
							
							map.get(DataCache.adBeanList.indexOf(bean)).cancel();
							map.remove(DataCache.adBeanList
									.indexOf(bean));
							
							helper.deleteADInfo(bean);
						}
						
					} else {
						helper.updateADInfo(bean);
					}

				}
			}
		}
	}

	private Date getTime(String date) {
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date m_Date = null;
		try {
			m_Date = dateFormat.parse(date);

		} catch (ParseException e) {
			Log.i(TAG, "输入的日期格式有误！");
		}
		return m_Date;
	}

	public long getLongTime(String in) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		long longTime = 0;
		try {
			Date date = simpleDateFormat.parse(in);
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			longTime = cal.getTimeInMillis();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return longTime;
	}

}
