/*
 * Fetches push ads for the current product, stores them in AdsDatabase and schedules each one on a
 * shared java.util.Timer that decides when to pop it up, as a base activity for subclasses.
 * startAdsTask posts the request; its response writes the ads to the database and sends
 * MSG_GET_ADS to _handler, which cancels every timer task and calls taskImpl for each stored ad of
 * productID. taskImpl routes by mTimeType to a date check and then to a runnable that reads and
 * updates pop-count records and sends MSG_SHOW_ADS back to _handler to show the popup. The timer
 * is created in onCreate and cancelled in onDestroy. The class also runs a two-step chat-group
 * lookup and starts chat after a completed shake when the user is logged in.
 */
package com.alrovia.shake;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow.OnDismissListener;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.bean.BookBean;
import com.alrovia.bean.CircleBean;
import com.alrovia.bean.FriendBean;
import com.alrovia.listener.IShakeListener;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.tk.bean.TikuBean;
import com.alrovia.util.Logger;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SensorAcceUtils;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.MyProgressDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Timer;
import java.util.TimerTask;

public abstract class PushWindowActivity extends BasePermissionActivity {
	protected PopupAdv menuWindow;
	protected PopupAds adsWindow;
	public BookBean productBean;
	public TikuBean tikuBean;
	/**
	 * Sent as platNum in the ad request and in the group lookup, and part of the group lookup's
	 * token.
	 */
	public String plat = "1";
	/**
	 * Default product; setProductBean or setTikuBean replace it. Ads are fetched, filtered and
	 * rebuilt against whatever value this holds at that moment.
	 */
	public String productID = "50197";
	public PushWindowActivity activityInstance = null;
	public Activity mContext;
	public MyProgressDialog pd;
	public String nickName;
	public CircleBean circleBean;
	public String groupId;
	public String chatFrom;
	public SensorAcceUtils sensorAcceUtils;
	/**
	 * Created at construction so it already exists when onCreate passes it to SensorAcceUtils.
	 */
	public ShakeListener shakeListener = new ShakeListener();

	protected static final int MSG_SHOW_ADS = 300;
	protected static final int MSG_GET_ADS = 301;
	public String toChatUsername;
	/**
	 * Anchor for ad popups; stays null until startAdsTask runs, and _handler skips MSG_SHOW_ADS
	 * while it is null.
	 */
	public View parentView;
	public String playMsgId;
	/**
	 * Built in onCreate and used only by taskImpl to prefetch ad images, so it must be set before
	 * any ad is processed.
	 */
	private DisplayImageOptions options2;
	public String friendID;
	public String userID;
	public ImageView iv_emoticons_normal;
	public ImageView iv_emoticons_checked;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityInstance = this;
		mContext = this;
		// The sensor is only created here; onResume enables it and onPause disables it.
		sensorAcceUtils = new SensorAcceUtils(getApplicationContext(), shakeListener, 900, 3);

		// Images are cached on disk but not in memory, so prefetching in taskImpl fills the disk
		// cache without holding bitmaps.
		options2 = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ads)
				.showImageForEmptyUri(R.drawable.ads)
				.showImageOnFail(R.drawable.ads)
				.cacheInMemory(false)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.displayer(new SimpleBitmapDisplayer()) .build();
		// Every later addTimerTask call schedules immediately, because the timer exists from here
		// until onDestroy.
		startTimer();
	}

	/**
	 * Remembers the popup anchor, then requests this product's ads. Success stores them and hands
	 * control to _handler on MSG_GET_ADS. Failure only logs, so already stored ads are not
	 * rescheduled.
	 */
	public void startAdsTask(View parent) {
		parentView = parent;
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("terminalNo", "2");
		map.put("platNum", plat);
		map.put("productId", productID);
		
		PostResquest req = new PostResquest(map, Method.POST, URL.PushMessage,
				new Listener<String>() {
					@Override
					public void onResponse(String arg0) {
						String json = NetUtil.JSONTokener(arg0);
						Logger.i("广告接口测试", json);

						ArrayList<AdsInfo> adsinfo = ParserJson.getAdsinfo(json,productID);
						// Ads are written to the database before the rebuild message, because
						// _handler reads the list back from the database and not from this
						// response.
						AdsDatabase db = AdsDatabase.getInstance(getApplicationContext());
						db.insertAds(adsinfo);
						
						//将任务加到定时器中
						Message msg = _handler.obtainMessage();
						msg.what = MSG_GET_ADS;
						_handler.sendMessage(msg);
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						Logger.i("广告接口测试", "调用广告接口时出现异常.");
					}
				});
		SCApplication.mQueue.add(req);
	}
	/**
	 * Processes one stored ad. It prefetches the image, drops ads of other products, then
	 * dispatches on mTimeType: "0" uses one count over all days, "1" and "2" use a count for today
	 * only, and "3" uses a count per listed hour. Any other value is only logged. Exceptions are
	 * caught here, so one bad ad does not stop the loop in _handler.
	 */
	private void taskImpl(AdsInfo adsInfo){
		//1、下载图片
		if(adsInfo.mMessageType.equals("0") && !TextUtils.isEmpty(adsInfo.mEleUrl)){
			// A null listener means the image only lands in the disk cache; nothing is displayed
			// here.
			ImageLoader.getInstance().loadImage(adsInfo.mEleUrl, options2, null);	
		}
		//2、判断job是否是当前的job
		if(!adsInfo.mBookId.equalsIgnoreCase(productID)){
			return;
		}
		//3、开始处理任务
		try {
			if (adsInfo.mTimeType.equals("0")) {
				taskImplTimeTypeEq0(adsInfo);
			} else if (adsInfo.mTimeType.equals("1") || adsInfo.mTimeType.equals("2")) {
				taskImplTimeTypeEq12(adsInfo);
			} else if (adsInfo.mTimeType.equals("3")) {
				taskImplTimeTypeEq3(adsInfo);
			} else {//时间类型错误
				Logger.i("广告接口测试", "错误类型广告:" + adsInfo.mMsgId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * An expired ad is skipped but not deleted here. Its runnable deletes it later, once its last
	 * hour is used up.
	 */
	private void taskImplTimeTypeEq3(AdsInfo adsInfo){
		if (dateValid(adsInfo) < 0) {// 已经过期了
			return;
		}
		taskImpl3(adsInfo);
	}
	
	/**
	 * dateValid2 returns 0 only when the ad was created today and has not expired. Every other
	 * case deletes the ad, so a type 1 or 2 ad lives for its creation day only.
	 */
	private void taskImplTimeTypeEq12(AdsInfo adsInfo){
		if (dateValid2(adsInfo) != 0) {
			Logger.i("广告接口测试","任务被废弃，当前任务类型为1、2，但是任务日期和当前日期不一样了");
			AdsDatabase db = AdsDatabase.getInstance(getApplicationContext());
			db.deleteAdsByMsgId(adsInfo.mMsgId);
			return;
		}

		String date = getCurrentDate(); // 当前日期
		//在当天的弹广告记录中查找，弹窗次数超过要求时删除这个任务
		AdsDatabase db = AdsDatabase.getInstance(getApplicationContext());
		// The record is keyed by today's date and hour slot "0", so counts from earlier days are
		// not seen.
		AdsRecord rd = db.fetchAdsRecord(adsInfo, date, "0");
		// This check before scheduling deletes only when the stored count is strictly greater than
		// mPushNum. Reaching mPushNum exactly is left to the runnable's own >= check.
		if (rd != null && rd.mPopCount > adsInfo.mPushNum) {
			Logger.i("广告接口测试", "广告弹窗任务已经完成.");
			db = AdsDatabase.getInstance(getApplicationContext());
			db.deleteAdsByMsgId(adsInfo.mMsgId);
			return;
		}
		//正常的处理流程
		taskImpl12(adsInfo);		
	}
	
	/**
	 * Unlike type 3, a type 0 ad is checked against a record with no date key, so its pop count
	 * adds up across days until it reaches mPushNum.
	 */
	private void taskImplTimeTypeEq0(AdsInfo adsInfo){
		if (dateValid(adsInfo) < 0) {// 已经过期了
			Logger.i("广告接口测试","任务被废弃，当前任务类型为0，当时任务已经过期");
			return;
		}
		String date = getCurrentDate(); // 当前日期
		//在弹广告记录中查找，弹窗次数超过要求时删除这个任务
		AdsDatabase db = AdsDatabase.getInstance(getApplicationContext());
		AdsRecord rd = db.fetchAdsRecord(adsInfo, "0");
		if (rd != null && rd.mPopCount > adsInfo.mPushNum) {
			db = AdsDatabase.getInstance(getApplicationContext());
			db.deleteAdsByMsgId(adsInfo.mMsgId);
			Logger.i("广告接口测试", "广告任务已经完成.");
			return;
		}
		//正常的处理流程
		taskImpl0(adsInfo);	
	}
	
	/**
	 * Schedules a runnable that shows the ad only in the hours listed in mTimeValue. Each hour
	 * keeps its own record for the day, with at most mPushNum pops that are at least mPushInterval
	 * seconds apart.
	 */
	private void taskImpl3(final AdsInfo adsInfo) {
		Logger.i("广告接口测试", "开始处理类型为3的任务,MSGID : " + adsInfo.mMsgId);

		// 3、启动一个timer任务
		Runnable timerJob = new Runnable() {
			@Override
			public void run() {
				// 判断当前时间是否在时间戳范围内
				String date = getCurrentDate(); // 当前日期
				// getCurrentHour gives 0 to 23, so entries in mTimeValue must use the same 24-hour
				// scale to ever match.
				int hour = getCurrentHour(); // 当前小时
				ArrayList<Integer> timeValueArr = genTimeValueArr(adsInfo);
				if (!timeValueArr.contains(hour)) {
					Logger.i("广告接口测试", "当前时间点没有弹出广告需求,时间点:" + hour);
					return;
				}
				// 查询数据库中，当前日期时间点是否存在广告记录
				AdsDatabase db = AdsDatabase.getInstance(getApplicationContext());
				// Keyed by date and hour, so every listed hour of every day starts a new count at
				// 1.
				AdsRecord rd = db.fetchAdsRecord(adsInfo, date, "" + hour);
				if (rd == null) {
					Logger.i("广告接口测试", "首次弹出这条广告.msgid : " + adsInfo.mMsgId);
					// 如果广告记录不存在，则判断后插入广告记录
					AdsRecord ar = new AdsRecord();
					ar.mRecentPopTime = getCurrentDateTime();
					ar.mPopCount = 1;
					ar.mBookId = adsInfo.mBookId;
					ar.mMsgId = adsInfo.mMsgId;
					ar.mHour = "" + hour;
					ar.mPopDate = getCurrentDate();
					ar.mTimeType = adsInfo.mTimeType;
					db = AdsDatabase.getInstance(getApplicationContext());
					db.insertAdsRecord(ar);
					Message msg = _handler.obtainMessage();
					msg.obj = adsInfo;
					msg.what = MSG_SHOW_ADS;
					_handler.sendMessage(msg);
				} else if (rd != null && rd.mPopCount >= adsInfo.mPushNum) {
					Logger.i("广告接口测试", "广告任务已经完成.msgid : " + adsInfo.mMsgId + "时间点：" + rd.mHour + " 需弹窗次数:"
							+ adsInfo.mPushNum + " 已弹窗次数:" + rd.mPopCount);
					//如果到期当天最后一个时间点的广告已经弹完，取消掉本广告
					boolean laterHour = false;
					for (int h : timeValueArr) {
						if (h > hour) {
							laterHour = true;
						}
					}
					if (!laterHour && dateValid(adsInfo) <= 0) {
						db = AdsDatabase.getInstance(getApplicationContext());
						db.deleteAdsByMsgId(adsInfo.mMsgId);
						// Here "this" is the runnable itself, the key under which addTimerTask
						// stored it, so this cancels its own future runs.
						removeTimerTask(this);
					}
				} else {
					// getDateTimeValue returns 0 for an unparsable stored time, so diff becomes
					// the whole current epoch time and the ad is shown.
					long diff = getDateTimeValue(getCurrentDateTime()) - getDateTimeValue(rd.mRecentPopTime);
					// mPushInterval is in seconds. Example: interval 60, last pop 10:00:00; a tick
					// at 10:00:45 gives 45000, which is not above 60000, so nothing happens; a
					// tick at 10:01:15 gives 75000, so the count goes up by one and the ad shows.
					if (diff > adsInfo.mPushInterval * 1000) {
						Logger.i("广告接口测试", "刷新这条广告的状态.msgid : " + adsInfo.mMsgId + " 需弹窗次数:" + adsInfo.mPushNum
								+ " 已弹窗次数:" + rd.mPopCount);
						String currentDateTime = getCurrentDateTime();
						db = AdsDatabase.getInstance(getApplicationContext());
						db.updateAdsRecord(rd, rd.mPopCount + 1, currentDateTime);

						Message msg = _handler.obtainMessage();
						msg.obj = adsInfo;
						msg.what = MSG_SHOW_ADS;
						_handler.sendMessage(msg);
					} else {
						Logger.i("广告接口测试", "定时任务条件不满足.");
					}
				}
			}
		};
		
		//注册定时器
		int timerPeriod = adsInfo.mPushInterval / 2;
		if (timerPeriod < 2){
			timerPeriod = 2;
		}
		addTimerTask(timerJob, adsInfo.mStarDelayNum * 1000, timerPeriod * 1000);
	}
	
	/**
	 * Parses mTimeValue as comma-separated hours, for example "9,12,20" gives [9,12,20].
	 * Integer.parseInt does not trim, so " 12" is skipped, and an empty string gives an empty
	 * list, so the ad never shows.
	 */
	private ArrayList<Integer> genTimeValueArr(AdsInfo adsInfo) {
		ArrayList<Integer> result = new ArrayList<Integer>();
		String[] timeArr = adsInfo.mTimeValue.split(",");
		for (String v : timeArr) {
			try {
				result.add(Integer.parseInt(v));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Same flow as taskImpl0, except records are keyed by today's date. The count of mPushNum pops
	 * resets each day, though taskImplTimeTypeEq12 keeps the ad only on its creation day.
	 */
	private void taskImpl12(final AdsInfo adsInfo) {
		Logger.i("广告接口测试", "开始处理类型为0/1/2的任务,MSGID : " + adsInfo.mMsgId);

		// 3、启动一个timer任务
		Runnable timerJob = new Runnable() {
			@Override
			public void run() {
				String date = getCurrentDate(); // 当前日期
				Logger.i("广告接口测试", "taskImplTimeTypeEq012 任务被调用,msgid :" + adsInfo.mMsgId);

				String ts = "0";
				AdsDatabase db = AdsDatabase.getInstance(getApplicationContext());
				AdsRecord rd = db.fetchAdsRecord(adsInfo, date, ts);
				if (rd == null) {
					Logger.i("广告接口测试", "首次弹出这条广告.msgid : " + adsInfo.mMsgId);
					// 如果广告记录不存在，则判断后插入广告记录
					AdsRecord ar = new AdsRecord();
					ar.mRecentPopTime = getCurrentDateTime();
					ar.mPopCount = 1;
					ar.mBookId = adsInfo.mBookId;
					ar.mMsgId = adsInfo.mMsgId;
					ar.mHour = ts;
					ar.mPopDate = getCurrentDate();
					ar.mTimeType = adsInfo.mTimeType;
					db = AdsDatabase.getInstance(getApplicationContext());
					db.insertAdsRecord(ar);
					Message msg = _handler.obtainMessage();
					msg.obj = adsInfo;
					msg.what = MSG_SHOW_ADS;
					_handler.sendMessage(msg);
				} else if (rd != null && rd.mPopCount >= adsInfo.mPushNum) {
					Logger.i("广告接口测试", "广告任务已经完成.msgid : " + adsInfo.mMsgId);
					//如果广告已经弹完，取消掉本广告
					db = AdsDatabase.getInstance(getApplicationContext());
					db.deleteAdsByMsgId(adsInfo.mMsgId);
					removeTimerTask(this);
				} else {
					Logger.i("广告接口测试", "定时任务.");
					long diff = getDateTimeValue(getCurrentDateTime()) - getDateTimeValue(rd.mRecentPopTime);
					if (diff > adsInfo.mPushInterval * 1000) {
						Logger.i("广告接口测试", "刷新这条广告的状态.msgid : " + adsInfo.mMsgId + " 需弹窗次数:" + adsInfo.mPushNum
								+ " 已弹窗次数:" + rd.mPopCount);
						String currentDateTime = getCurrentDateTime();
						db = AdsDatabase.getInstance(getApplicationContext());
						db.updateAdsRecord(rd, rd.mPopCount + 1, currentDateTime);

						Message msg = _handler.obtainMessage();
						msg.obj = adsInfo;
						msg.what = MSG_SHOW_ADS;
						_handler.sendMessage(msg);
					} else {
						Logger.i("广告接口测试", "当前定时任务中，没有可以指定的广告.");
					}
				}
			}
		};
		
		//注册定时器
		int timerPeriod = adsInfo.mPushInterval / 2;
		if (timerPeriod < 2){
			timerPeriod = 2;
		}
		addTimerTask(timerJob, adsInfo.mStarDelayNum * 1000, timerPeriod * 1000);
	}

	/**
	 * Record is looked up with hour slot "0" and no date. Once mPushNum pops are counted in total,
	 * the ad is deleted and its runnable cancelled.
	 */
	private void taskImpl0(final AdsInfo adsInfo) {
		Logger.i("广告接口测试", "开始处理类型为0/1/2的任务,MSGID : " + adsInfo.mMsgId);

		// 3、启动一个timer任务
		Runnable timerJob = new Runnable() {
			@Override
			public void run() {
				String date = getCurrentDate(); // 当前日期
				Logger.i("广告接口测试", "taskImplTimeTypeEq012 任务被调用,msgid :" + adsInfo.mMsgId);

				String ts = "0";
				AdsDatabase db = AdsDatabase.getInstance(getApplicationContext());
				// No date argument, so a record from an earlier day still counts toward mPushNum.
				AdsRecord rd = db.fetchAdsRecord(adsInfo, ts);
				if (rd == null) {
					Logger.i("广告接口测试", "首次弹出这条广告.msgid : " + adsInfo.mMsgId);
					// 如果广告记录不存在，则判断后插入广告记录
					AdsRecord ar = new AdsRecord();
					ar.mRecentPopTime = getCurrentDateTime();
					ar.mPopCount = 1;
					ar.mBookId = adsInfo.mBookId;
					ar.mMsgId = adsInfo.mMsgId;
					ar.mHour = ts;
					ar.mPopDate = getCurrentDate();
					ar.mTimeType = adsInfo.mTimeType;
					db = AdsDatabase.getInstance(getApplicationContext());
					db.insertAdsRecord(ar);
					Message msg = _handler.obtainMessage();
					msg.obj = adsInfo;
					msg.what = MSG_SHOW_ADS;
					_handler.sendMessage(msg);
				} else if (rd != null && rd.mPopCount >= adsInfo.mPushNum) {
					Logger.i("广告接口测试", "广告任务已经完成.msgid : " + adsInfo.mMsgId);
					//如果广告已经弹完，取消掉本广告
					db = AdsDatabase.getInstance(getApplicationContext());
					db.deleteAdsByMsgId(adsInfo.mMsgId);
					removeTimerTask(this);
				} else {
					Logger.i("广告接口测试", "定时任务.");
					long diff = getDateTimeValue(getCurrentDateTime()) - getDateTimeValue(rd.mRecentPopTime);
					if (diff > adsInfo.mPushInterval * 1000) {
						Logger.i("广告接口测试", "刷新这条广告的状态.msgid : " + adsInfo.mMsgId + " 需弹窗次数:" + adsInfo.mPushNum
								+ " 已弹窗次数:" + rd.mPopCount);
						String currentDateTime = getCurrentDateTime();
						db = AdsDatabase.getInstance(getApplicationContext());
						db.updateAdsRecord(rd, rd.mPopCount + 1, currentDateTime);

						Message msg = _handler.obtainMessage();
						msg.obj = adsInfo;
						msg.what = MSG_SHOW_ADS;
						_handler.sendMessage(msg);
					} else {
						Logger.i("广告接口测试", "当前定时任务中，没有可以指定的广告.");
					}
				}
			}
		};
		
		//注册定时器
		int timerPeriod = adsInfo.mPushInterval / 2;
		if (timerPeriod < 2){
			timerPeriod = 2;
		}
		addTimerTask(timerJob, adsInfo.mStarDelayNum * 1000, timerPeriod * 1000);
	}
	
	/**
	 * Timer runnables run on the Timer's own thread and send MSG_SHOW_ADS here. Popup work then
	 * runs on the Looper of the thread that created the activity.
	 */
	public Handler _handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_SHOW_ADS) {
				AdsInfo adsInfo = (AdsInfo) msg.obj;
				if (adsInfo == null){
					return;
				}
				if(parentView == null){
					return;
				}
				// Each ad popup closes itself after 5000 ms unless a newer one has replaced it
				// first.
				showAds(parentView, adsInfo, 5000);
			}else if (msg.what == MSG_GET_ADS) {
				//获取网络获取到的数据后，要重优化定时器
				removeTimerAllTask();
				//重建定时器任务
				AdsDatabase adsDB = AdsDatabase.getInstance(getApplicationContext());
				ArrayList<AdsInfo> adsArr = adsDB.fetchAdsInfo(productID);
				for (int i = 0; i < adsArr.size(); i++) {
					AdsInfo adsInfo = adsArr.get(i);
					taskImpl(adsInfo);
				}		
			}			
		}
	};

	/**
	 * Reads the hour of day, 0 to 23, in the default time zone; taskImpl3 matches it against
	 * mTimeValue.
	 */
	public int getCurrentHour() {
		long ds = System.currentTimeMillis();
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(ds);
		return cal.get(Calendar.HOUR_OF_DAY);
	}
	
	/**
	 * Compares dates truncated to midnight. It returns -1 for an expired ad, 0 when the creation
	 * date is today, and -1 in every other case, including a parse error.
	 */
	public int dateValid2(AdsInfo adsInfo) {
		try {
			SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
			long createDate = fmt.parse(adsInfo.mMsgCreateDate).getTime();
			long expireDate = fmt.parse(adsInfo.mMsgEndDate).getTime();
			Calendar cal = Calendar.getInstance();

			// Formatting and parsing today back through the same pattern drops the time of day, so
			// it compares equal to the parsed dates.
			long toDate = fmt.parse(fmt.format(cal.getTime())).getTime();

			if (expireDate < toDate) {
				Logger.i("广告接口测试:", "任务已过期，编号为:" + adsInfo.mMsgId);
				return -1;
			}else if(createDate == toDate){
				Logger.i("广告接口测试:", "任务日期和当前日期相同 ：" + adsInfo.mMsgId);
				return 0;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	/**
	 * Compares the end date with today at day precision. It returns -1 if the end date has passed,
	 * 0 if today is the end date, and 1 if it is later. A parse error also returns -1, so the ad
	 * is treated as expired.
	 */
	private int dateValid(AdsInfo adsInfo) {
		try {
			SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
			long expireDate = fmt.parse(adsInfo.mMsgEndDate).getTime();

			Calendar cal = Calendar.getInstance();
			long toDate = fmt.parse(fmt.format(cal.getTime())).getTime();

			if (expireDate < toDate) {
				Logger.i("广告接口测试:", "任务已过期，编号为:" + adsInfo.mMsgId);
				return -1;
			} else if (expireDate == toDate) {
				Logger.i("广告接口测试:", "任务日期和当前日期相同 ：" + adsInfo.mMsgId);
				return 0;
			} else {
				return 1;
			}
		} catch (ParseException e) {
			e.printStackTrace();
			Logger.i("广告接口测试:", "解析日期时出现错误,任务将被废弃.");
			return -1;
		}
	}
	
	/**
	 * Replaces any ad popup that is showing, locks portrait orientation and anchors the new popup
	 * to the bottom centre of parent. When dismissDelay is positive it schedules an automatic
	 * close.
	 */
	@SuppressLint("NewApi")
	protected void showAds(View parent, final AdsInfo adsInfo, int dismissDelay) {
		if (adsWindow != null && adsWindow.isShowing()) {
			hideAds();
		}
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		adsWindow = new PopupAds(this, adsInfo);
		// Setting a background drawable makes the popup close on outside touches and back presses;
		// closing then runs hideAds through the dismiss listener.
		adsWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		adsWindow.setClippingEnabled(false);

		adsWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		adsWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		adsWindow.setFocusable(true);
		adsWindow.update();
		adsWindow.setOutsideTouchable(true);
		adsWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				hideAds();
			}
		});

		if (dismissDelay > 0) {
			// The delayed close compares against this exact window, so a later ad that has
			// replaced it is not closed early.
			final PopupAds shownWindow = adsWindow;
			parent.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (adsWindow == shownWindow) {
						hideAds();
					}
				}
			}, dismissDelay);
		}
		
		//设置全屏
		ToolsUtil.makeFullscreen(this);
	}
	
	/**
	 * Unlike showAds, this keeps a popup that is already showing and ignores the new request. The
	 * delayed close runs hideAdv unconditionally, so it closes whatever popup is current at that
	 * moment.
	 */
	public void showAdv(View parent, int imgRes, long dismissDelay) {
		if (menuWindow != null && menuWindow.isShowing()) {
			return;
		}
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		menuWindow = new PopupAdv(this, imgRes);
		menuWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		menuWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		menuWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		menuWindow.setFocusable(true);
		menuWindow.update();
		menuWindow.setOutsideTouchable(true);
		menuWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				hideAdv();
			}
		});
		parent.postDelayed(new Runnable() {

			@Override
			public void run() {
				hideAdv();
			}
		}, dismissDelay);
	}

	/**
	 * Clears the field even if the popup was not showing, so the next showAds starts fresh.
	 * Exceptions from dismiss are caught and printed.
	 */
	public void hideAds() {
		try {
			if (adsWindow != null && adsWindow.isShowing()) {
				adsWindow.dismiss();
			}
			adsWindow = null;
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void hideAdv() {
		try {
			if (menuWindow != null && menuWindow.isShowing()) {
				menuWindow.dismiss();
			}
			menuWindow = null;
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		// The sensor is turned off while the activity is not in the foreground; onResume turns it
		// on again.
		try {
			if (sensorAcceUtils != null) {
				sensorAcceUtils.disableSensor();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPause();
	}

	/**
	 * The "yyyy-MM-dd HH:mm:ss" format must match getDateTimeValue, because stored mRecentPopTime
	 * values are parsed back with it.
	 */
	public String getCurrentDateTime() {
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar cal = Calendar.getInstance();
		String str = fmt.format(cal.getTime());
		return str;
	}

	public String getCurrentDate() {
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
		Calendar cal = Calendar.getInstance();
		String str = fmt.format(cal.getTime());
		return str;
	}

	// 返回时间(毫秒)，用于指定两个时间之差
	public long getDateTimeValue(String dateTimeStr) {
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long r = 0;
		try {
			r = fmt.parse(dateTimeStr).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return r;
	}

	// 获取手机的屏幕密度
	public int getDen() {
		int den = getResources().getDisplayMetrics().densityDpi;
		return den;
	}

	/**
	 * A null bean is ignored. Otherwise productID follows the bean, so later ad requests and
	 * rebuilds use that product.
	 */
	public void setProductBean(BookBean productBean) {
		if (productBean != null) {
			this.productBean = productBean;
			productID = productBean.getId();
		}
	}

	public BookBean getProductBean() {
		return this.productBean;
	}

	public void setTikuBean(TikuBean tikuBean) {
		if (tikuBean != null) {
			this.tikuBean = tikuBean;
			productID = tikuBean.getId();
		}
	}

	public TikuBean getTikuBean() {
		return this.tikuBean;
	}

	public Activity getmContext() {
		return mContext;
	}

	/**
	 * First step of the chat lookup. It posts productID, plat and an MD5 token of both plus a
	 * fixed suffix. A non-empty group ID is stored in groupId and toChatUsername and triggers
	 * callGetDetailsByHX. An empty result or a network error ends the chain.
	 */
	public void callGetHxGroupId(final boolean isStartChat) {
		try {
			Logger.i("环信ID获取", "callGetHxGroupId.");
			String token = MD5Util.md5To32("GetHxGroupID_" + productID + "_" + plat + "_SALT_PLACEHOLDER");
			Map<String, String> map = new HashMap<String, String>();
			map.put("productID", productID);
			map.put("platNum", plat);
			map.put("token", token);
			Logger.i("环信ID获取", "productID : " + productID + " platNum:" + plat + " token:" + token);
			Listener<String> res = new Listener<String>() {
				@Override
				public void onResponse(String arg0) {
					String json = NetUtil.JSONTokener(arg0);
					Logger.i("环信ID获取", "环信群json:" + json);
					groupId = ParserJson.getHxGroupId(json);
					toChatUsername = groupId;
					Logger.i("环信ID获取", "环信群ID:" + groupId);
					if(!TextUtils.isEmpty(groupId)){
						callGetDetailsByHX(isStartChat);
					}
				}
			};

			ErrorListener err = new ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError arg0) {
					Logger.i("环信ID获取", "网络错误:" + arg0.getMessage());
				}
			};
			PostResquest req = new PostResquest(map, Method.POST, URL.GetHxGroupID, res, err);
			SCApplication.mQueue.add(req);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Second step. It needs groupId from callGetHxGroupId and signs it the same way. The response
	 * may fill circleBean, may start chat when isStartChat is set, and then always calls
	 * startOtherTask. An error response does nothing.
	 */
	public void callGetDetailsByHX(final boolean isStartChat) {
		try {
			Map<String, String> map = new HashMap<String, String>();
			Logger.i("环信ID获取", "callGetDetailsByHX");
			String token = MD5Util.md5To32("GetDetailsByHX_" + groupId + "_SALT_PLACEHOLDER");
			map.put("hxGroupID", groupId);
			map.put("token", token);
			Logger.i("环信ID获取", "hxGroupID : " + groupId + " token:" + token);
			Listener<String> res = new Listener<String>() {
				@Override
				public void onResponse(String arg0) {
					try {
						String json = NetUtil.JSONTokener(arg0);
						Logger.i("环信ID获取", "圈子相关信息：" + json);
						// indexOf > 0 means a "circle" at the very start of the string is not
						// counted; null or absent leaves circleBean unchanged.
						if (json != null && json.indexOf("circle") > 0) {
							circleBean = ParserJson.getCircleDetail(json);
						}
						if (isStartChat) {
							startChat(false);
						}
						startOtherTask();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};

			ErrorListener err = new ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError arg0) {
				}
			};
			PostResquest req = new PostResquest(map, Method.POST, URL.GetDetailsByHX, res, err);
			SCApplication.mQueue.add(req);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public abstract void startOtherTask();

	public void startChat(boolean isOnclick) {
	};

	public abstract void hideWindow();

	public abstract void popupWindow();

	public abstract void openAdsNavigate(String url);

	public abstract void startBackgroundTask(boolean startGesture);

	@Override
	protected void onResume() {
		try {
			// Any exception is dropped silently, so a missing sensor does not stop the resume.
			sensorAcceUtils.enableSensor();
		} catch (Exception e) {
		}
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the timer thread and forgets the live TimerTasks, but keeps their parameters, so
		// a later startTimer would schedule them again.
		stopTimer();
	}

	public void jumpToChat() {
		if(ToolsUtil.isLogin(mContext, null, 0)){
			startChat(true);
		}
	}
	
	public class ShakeListener implements IShakeListener {
		public ShakeListener() {
		}

		@Override
		public void onShakePrepare() {

		}

		@Override
		public void onShakeFailed() {

		}

		@Override
		public void onShakeComplete() {
			// A completed shake opens chat only when ToolsUtil.isLogin passes; the other callbacks
			// do nothing.
			if(ToolsUtil.isLogin(mContext, null, 0)){
				startChat(true);
			}
		}

		public void onGen(ArrayList<FriendBean> friends, boolean reset) {

		}
	}

	public void back() {
	}
	
	public void onClick(View v) {
	}

	
	/**
	 * Holds what is needed to schedule a runnable again. A cancelled TimerTask cannot be
	 * rescheduled, so startTimer builds new tasks from these values.
	 */
	private class TaskParameter{
		public Runnable runnable;
		public long delayMilliseconds;
		public long periodMilliseconds;
		public TaskParameter(Runnable runnable, long delayMilliseconds, long periodMilliseconds){
			this.runnable = runnable;
			this.delayMilliseconds = delayMilliseconds;
			this.periodMilliseconds = periodMilliseconds;
		}
	}
	private volatile Timer myTimer;
	/**
	 * Every registered runnable with its timing, kept across stopTimer. addTimerTask removes the
	 * old entry before adding, so there is at most one entry per runnable.
	 */
	private final ArrayList<TaskParameter> myTimerTaskPeriods = new ArrayList<TaskParameter>();
	/**
	 * Maps each runnable to its live TimerTask on the current timer, so removeTimerTask can cancel
	 * it; stopTimer clears it.
	 */
	private final HashMap<Runnable, TimerTask> myTimerTasks = new HashMap<Runnable, TimerTask>();
	private final Object myTimerLock = new Object();

	/**
	 * Wraps the runnable in a fresh TimerTask each time it is scheduled, because a TimerTask can
	 * be scheduled only once.
	 */
	private class MyTimerTask extends TimerTask {
		private final Runnable myRunnable;
		MyTimerTask(Runnable r){
			myRunnable = r;
		}
		@Override
		public void run() {
			myRunnable.run();
		}
	}

	/**
	 * Callers hold myTimerLock and have checked that myTimer is not null.
	 */
	private void addTimerTaskInternal(Runnable runnable, long delayMilliseconds, long periodMilliseconds){
		TimerTask task = new MyTimerTask(runnable);
		myTimer.schedule(task , delayMilliseconds, periodMilliseconds);
		myTimerTasks.put(runnable, task);
	}
	
	/**
	 * Does nothing if a timer already exists. Otherwise it creates one and schedules every stored
	 * parameter on it.
	 */
	public final void startTimer() {
		synchronized (myTimerLock) {
			if (myTimer == null) {
				myTimer = new Timer();
				for (TaskParameter item : myTimerTaskPeriods) {
					addTimerTaskInternal(item.runnable, item.delayMilliseconds, item.periodMilliseconds);
				}
			}
		}
	}

	public final void stopTimer() {
		synchronized (myTimerLock) {
			if (myTimer != null) {
				myTimer.cancel();
				myTimer = null;
				myTimerTasks.clear();
			}
		}
	}

	/**
	 * Adding the same runnable again first cancels and drops its old schedule, so it never runs on
	 * two schedules. If no timer exists, the parameters are kept for startTimer.
	 */
	public final void addTimerTask(Runnable runnable, long delayMilliseconds, long periodMilliseconds) {
		synchronized (myTimerLock) {
			removeTimerTask(runnable);

			myTimerTaskPeriods.add(new TaskParameter(runnable, delayMilliseconds, periodMilliseconds));
			if (myTimer != null) {
				addTimerTaskInternal(runnable, delayMilliseconds, periodMilliseconds);
			}
		}
	}

	/**
	 * Safe to call from inside the runnable's own run; cancel stops only future runs. The loop
	 * breaks after the first match because addTimerTask keeps one entry per runnable.
	 */
	public final void removeTimerTask(Runnable runnable) {
		synchronized (myTimerLock) {
			TimerTask task = myTimerTasks.get(runnable);
			if (task != null) {
				task.cancel();
				myTimerTasks.remove(runnable);
			}
			for (TaskParameter param : myTimerTaskPeriods) {
				if (param.runnable == runnable) {
					myTimerTaskPeriods.remove(param);
					break;
				}
			}
		}
	}
	/**
	 * Unlike stopTimer, this also clears the stored parameters, so a later startTimer has nothing
	 * to reschedule. The timer thread itself keeps running.
	 */
	public final void removeTimerAllTask() {
		synchronized (myTimerLock) {
			for (Entry<Runnable, TimerTask> item : myTimerTasks.entrySet()) {
				TimerTask task = item.getValue();
				if (task != null) {
					task.cancel();
				}
			}
			myTimerTasks.clear();
			myTimerTaskPeriods.clear();
		}
	}
}
