/*
 * Shows one live-broadcast screen chosen from the LivingResult passed in the launching Intent
 * under "living_status". onCreate maps its Status to a LivingMode, picks an address and a start
 * time, and makes exactly one of four frame layouts visible. In LIVING mode the WebView loads the
 * live address, and a tap shows the top bar, which a one-shot Timer hides three seconds later. In
 * WAIT mode a repeating Timer drives a countdown drawn as digit images. Timer threads never touch
 * views: they send message codes to mHandler, which runs on the main thread and does the view
 * work.
 */
package org.geometerplus.android.fbreader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrovia.R;
import com.alrovia.util.LivingResult;
import com.alrovia.util.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.geometerplus.android.util.WebViewGestureListener;
import org.geometerplus.android.view.ReflectionImage;

/**
 * 直播.
 */
public class LivingActivity extends Activity {
	
	 /**
	  * Built in initLivingWebview; touch events on wv_living are fed to it so that
	  * gestureListener's callbacks fire.
	  */
	 private GestureDetector mDetector;
	 WebViewGestureListener gestureListener;

	private ImageView top_left;
	private TextView top_title;
	private RelativeLayout top_view;
	/**
	 * Read for Status, livingUrl and livingStartTime, and for the texts on the waiting page.
	 */
	private LivingResult living_status;//跳转至直播界面传递来的直播状态
	private FrameLayout now_living_framelayout;//正在直播页面
	private WebView wv_living; //正在直播页面的webview
	private View wv_loading;
	private FrameLayout none_living_framelayout;//无直播
	
	private FrameLayout wait_living_framelayout;//未开播
	//等待直播页面各控件
	private ReflectionImage reflectionImage_day,reflectionImage_hour_ten,reflectionImage_hour_ge,reflectionImage_minute_ten,reflectionImage_minute_ge,reflectionImage_second_ten,reflectionImage_second_ge;
	private TextView tv_tel_phone,tv_age,tv_living_content;
	private ImageView iv_sex;
	/**
	 * Loaded into wv_living only in LIVING mode; the other modes assign it but never load it.
	 */
	private String living_address;//直播地址
	/**
	 * Epoch milliseconds, read only by updateVerse. WAIT uses the parsed start time; every other
	 * matched mode uses the moment onCreate ran.
	 */
	private long living_starttime;//直播开始时间
//	获取当前时间
	long currenttimes ;
	/**
	 * Pattern used to parse livingStartTime: 24-hour clock with seconds. A string in any other
	 * shape makes the parse fail.
	 */
	public static final String TIME_FORMAT_FOUR = "yyyy-MM-dd HH:mm:ss";//时间格式
	/**
	 * Millisecond units that updateVerse uses to split the remaining time into days, hours,
	 * minutes and seconds.
	 */
	private static final long SECOND = 1000L;
	private static final long MINUTE = 60 * SECOND;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;
	
	private FrameLayout finished_living_framelayout;//直播已结束页面
	
	 //倒计时数字图片数组
    final int[] icon_number = new int[] { R.drawable.icon_zero,
									R.drawable.icon_one, R.drawable.icon_two, R.drawable.icon_three,
									R.drawable.icon_four, R.drawable.icon_five, R.drawable.icon_six,
									R.drawable.icon_seven, R.drawable.icon_eight, R.drawable.icon_nine };
	
	// 多任务控制器
	private Timer timer,timer_verse; // 计时器
	/**
	 * The three codes must differ; each one selects a job that handleMessage runs on the main
	 * thread.
	 */
	protected static final int INVISIBLE_TOPVIEW = 0x0065; //隐藏msg标识
	protected static final int UPDATE_VERSE = 0x0066;//更新倒计时标识
	protected static final int LOADING_FINISHED = 0x0067;//loading结束
	

	//直播状态模式
	private LivingMode livingMode = LivingMode.NONE;
	/**
	 * Mode derived in onCreate from living_status.Status: 0 NONE, 1 WAIT, 2 LIVING, 3 FINISHED.
	 * Any other status leaves NONE and sets no address or start time.
	 */
	enum LivingMode{
		NONE,//无直播
		WAIT,//直播等待
		FINISHED,//直播已经结束
		LIVING//直播进行中
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the activity, which is
	 * the main thread. Messages sent from Timer threads are therefore handled where views may be
	 * changed.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INVISIBLE_TOPVIEW:
				top_view.setVisibility(View.GONE);
				
				break;
			case UPDATE_VERSE:
				updateVerse();
				break;
			case LOADING_FINISHED:
				startTimerVerse();//启动自动更新倒计时
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature has to run before setContentView; Android throws if it is called
		// after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Remove notification bar
		 this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		 WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_living);
		// A Status other than 0 to 3 matches no branch below, so the mode stays NONE with no
		// address or start time set.
		living_status = (LivingResult) getIntent().getSerializableExtra("living_status");
		
		//根据不同的直播状态，直播地址赋值不同
		if(living_status.Status == 2){//正在直播
			livingMode = LivingMode.LIVING;
			living_starttime = System.currentTimeMillis();
			living_address = living_status.livingUrl;
		}else if(living_status.Status == 0){//无课程直播
			livingMode = LivingMode.NONE;
			living_starttime = System.currentTimeMillis();
			living_address =  "http://www.baidu.com";
		}else if(living_status.Status == 1){//即将直播
			livingMode = LivingMode.WAIT;
			String format = TIME_FORMAT_FOUR;
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			Date d = null;
			try {
				// On a ParseException, d stays null and the line after it falls back to the
				// current time, so the countdown starts near zero.
				d = sdf.parse(living_status.livingStartTime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			living_starttime = d != null ? d.getTime() : System.currentTimeMillis();
			living_address =  "http://www.baidu.com";
		}else if(living_status.Status == 3){//已结束直播
			livingMode = LivingMode.FINISHED;
			living_starttime = System.currentTimeMillis();
			living_address =  "http://www.baidu.com";
		}
		
		//顶部布局
		top_view = (RelativeLayout) findViewById(R.id.top_view);
		top_view.setVisibility(View.VISIBLE);
		top_left = (ImageView) findViewById(R.id.top_left);
		top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		top_title= (TextView) findViewById(R.id.top_title);

		now_living_framelayout = (FrameLayout) findViewById(R.id.now_living_framelayout);
		// Every page starts hidden; the mode branch below makes one of them visible.
		now_living_framelayout.setVisibility(View.GONE);
		wv_living = (WebView) findViewById(R.id.wv_living);
		
		wv_loading = findViewById(R.id.wv_loading);
		none_living_framelayout = (FrameLayout) findViewById(R.id.none_living_framelayout);
		none_living_framelayout.setVisibility(View.GONE);
		
		wait_living_framelayout = (FrameLayout) findViewById(R.id.wait_living_framelayout);
		wait_living_framelayout.setVisibility(View.GONE);
		reflectionImage_day = (ReflectionImage) findViewById(R.id.reflectionImage_day);
		reflectionImage_hour_ten = (ReflectionImage) findViewById(R.id.reflectionImage_hour_ten);
		reflectionImage_hour_ge = (ReflectionImage) findViewById(R.id.reflectionImage_hour_ge);
		reflectionImage_minute_ten = (ReflectionImage) findViewById(R.id.reflectionImage_minute_ten);
		reflectionImage_minute_ge = (ReflectionImage) findViewById(R.id.reflectionImage_minute_ge);
		reflectionImage_second_ten = (ReflectionImage) findViewById(R.id.reflectionImage_second_ten);
		reflectionImage_second_ge = (ReflectionImage) findViewById(R.id.reflectionImage_second_ge);
		tv_tel_phone= (TextView) findViewById(R.id.tv_tel_phone);
		tv_age= (TextView) findViewById(R.id.tv_age);
		iv_sex = (ImageView) findViewById(R.id.iv_sex);
		tv_living_content= (TextView) findViewById(R.id.tv_living_content);
		
		// finished_living_framelayout gets no default here; every mode branch sets its visibility
		// explicitly.
		finished_living_framelayout = (FrameLayout) findViewById(R.id.finished_living_framelayout);
		
		
		//根据不同的直播模式构造页面
		if(livingMode == LivingMode.LIVING){//直播中
			top_title.setText("直播中");
			now_living_framelayout.setVisibility(View.VISIBLE);
			none_living_framelayout.setVisibility(View.GONE);
			wait_living_framelayout.setVisibility(View.GONE);
			finished_living_framelayout.setVisibility(View.GONE);
			//加载webview，并自动隐藏toolsbar
			initLivingWebview();
			// The bar is hidden straight after the WebView is set up; it reappears only when the
			// user taps the video.
			top_view.setVisibility(View.GONE);
		}else if(livingMode == LivingMode.NONE){//没有直播
			top_title.setText("直播详情");
			now_living_framelayout.setVisibility(View.GONE);
			none_living_framelayout.setVisibility(View.VISIBLE);
			wait_living_framelayout.setVisibility(View.GONE);
			finished_living_framelayout.setVisibility(View.GONE);
		}else if(livingMode == LivingMode.WAIT){//等待直播开始
			top_title.setText("直播详情");
			now_living_framelayout.setVisibility(View.GONE);
			none_living_framelayout.setVisibility(View.GONE);
			wait_living_framelayout.setVisibility(View.VISIBLE);
			finished_living_framelayout.setVisibility(View.GONE);
			// initWaiting fills the host details and queues the message that starts the countdown
			// timer.
			initWaiting();
		}else if(livingMode == LivingMode.FINISHED){//直播已经结束
			top_title.setText("直播详情");
			now_living_framelayout.setVisibility(View.GONE);
			none_living_framelayout.setVisibility(View.GONE);
			wait_living_framelayout.setVisibility(View.GONE);
			finished_living_framelayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 更新直播倒计时
	 */
	private void updateVerse() {
		//获取当前时间
		currenttimes = System.currentTimeMillis();
		// Taking the absolute value means that once the start time has passed, the same digits
		// show the time elapsed since the start.
		long remaintime = living_starttime - currenttimes;// 相差的毫秒数
		if(remaintime < 0){
			remaintime = -remaintime;
		}
		long temp = 0;
		
		temp = remaintime / (DAY);
		// Days get a single digit image, so any count above 9 is shown as 9.
		reflectionImage_day.setImageResource(icon_number[(int) Math.min(temp, icon_number.length - 1)]);

		// Example: 93,784,000 ms left gives 1 day; the rest, 7,384,000, gives 2 h (0,2); then
		// 184,000 gives 3 min (0,3); then 4,000 gives 4 s (0,4).
		remaintime = remaintime - (temp) * (DAY);
		temp = remaintime / (HOUR);
		// After days are removed the hours are 0–23, so the tens index is 0–2. The cast binds
		// before the division, which is harmless here.
		reflectionImage_hour_ten.setImageResource(icon_number[(int) temp / 10]);// 几小时
		// temp - temp / 10 * 10 is the ones digit, i.e. temp % 10; minutes and seconds (0–59) use
		// the same split below.
		reflectionImage_hour_ge.setImageResource(icon_number[(int) (temp - temp / 10 * 10)]);

		remaintime = remaintime - (temp) * (HOUR);
		temp = remaintime / (MINUTE);
		reflectionImage_minute_ten.setImageResource(icon_number[(int) temp / 10]);// 几分钟
		reflectionImage_minute_ge.setImageResource(icon_number[(int) (temp - temp / 10 * 10)]);

		remaintime = remaintime - (temp) * (MINUTE);
		temp = remaintime / (SECOND);
		reflectionImage_second_ten.setImageResource(icon_number[(int) temp / 10]);// 几秒
		reflectionImage_second_ge.setImageResource(icon_number[(int) (temp - temp / 10 * 10)]);
	}
	
	/**
	 * 初始化即将开始默认加载
	 */
	private void initWaiting(){
		tv_tel_phone.setText(living_status.telPhone);
		tv_age.setText(living_status.age+"");
		tv_living_content.setText(living_status.livingName);
		// A case-insensitive match on the tested string picks womenmark; any other value picks
		// manmark.
		if(living_status.genderSex.equalsIgnoreCase("未知")){
			iv_sex.setImageResource(R.drawable.womenmark);
		}else{
			iv_sex.setImageResource(R.drawable.manmark);
		}
		// The message is queued rather than startTimerVerse being called directly, so the
		// countdown begins only once the main loop processes it after onCreate returns.
		Message msg = mHandler.obtainMessage();
		msg.what = LOADING_FINISHED;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * 初始化直播地址
	 * 
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initLivingWebview(){
		// Of all these callbacks, only onSingleTapUp does any work; every other one just returns
		// false or does nothing.
		gestureListener = new WebViewGestureListener(this, new WebViewGestureListener.WebCallback() {

			@Override
			public boolean onSingleTapUp(View view, MotionEvent e) {
				// The view check keeps taps on other views from bringing back the top bar.
				if(view == wv_living){
					Logger.i("initLivingWebview : ", "点击事情处理.");
					top_view.setVisibility(View.VISIBLE);
        			startTimerHidetoolsbar(); //隐藏工具栏
				}
				return false;
			}

			@Override
			public boolean onSingleTapConfirmed(WebView currentWebView,
					MotionEvent e) {
				return false;
			}

			@Override
			public boolean onDoubleTapEvent(WebView currentWebView, MotionEvent e) {
				return false;
			}

			@Override
			public boolean onDoubleTap(WebView currentWebView, MotionEvent e) {
				return false;
			}

			@Override
			public boolean onDown(WebView currentWebView, MotionEvent e) {
				return false;
			}

			@Override
			public void onShowPress(WebView currentWebView, MotionEvent e) {
				
			}

			@Override
			public boolean onScroll(WebView currentWebView, MotionEvent e1,
					MotionEvent e2, float distanceX, float distanceY) {
				return false;
			}

			@Override
			public void onLongPress(WebView currentWebView, MotionEvent e) {
				
			}
		});

		mDetector = new GestureDetector(this, gestureListener);

		wv_living.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The current WebView is set before the event is forwarded, so the gesture
				// callbacks receive wv_living.
				gestureListener.setCurrentWebView(wv_living);
				return mDetector.onTouchEvent(event);
			}
			
		});
		gestureListener.putObject(wv_living, living_address);
		
		wv_living.loadUrl(living_address);
		Logger.i("LivingActivity  :: ", "直播地址："+living_address);
		
		
		wv_living.getSettings().setJavaScriptEnabled(true);
		wv_living.setWebViewClient(new WebViewClient() {
	
			// Each link is loaded in the same view and true is returned, so navigation stays
			// inside wv_living instead of being handed to another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);  
                view.requestFocus();  
                return true;
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The wv_loading overlay is shown from page start until the page finishes or an
				// error arrives; both of those hide it.
				wv_loading.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				wv_loading.setVisibility(View.GONE);
			}
			
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				wv_loading.setVisibility(View.GONE);
			}
		});
		
		wv_living.setWebChromeClient(new WebChromeClient(){
			
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
		});
		

	}
	
	
	/**
	 * 启动计时器3秒后隐藏toolsbar自动任务
	 * 
	 */
	protected void startTimerHidetoolsbar() {
		// Cancelling the previous timer makes each tap restart the three-second wait, so an
		// earlier timer cannot hide the bar too soon.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		timer = new Timer();

		TimerTask tast = new TimerTask() {

			@Override
			public void run() {
				// This runs on the Timer's thread, so it only posts the code; the view is hidden
				// by mHandler.
				Message msg = mHandler.obtainMessage();
				msg.what = INVISIBLE_TOPVIEW;
				mHandler.sendMessage(msg);
			}
		};
		// 3秒后自动隐藏顶部栏，只执行一次
		timer.schedule(tast, 3000);

	}

	/**
	 * 启动计时器自动更新直播倒计时
	 * 
	 */
	protected void startTimerVerse() {
		// Only one countdown timer runs at a time; a second call replaces the first.
		if (timer_verse != null) {
			timer_verse.cancel();
			timer_verse = null;
		}

		timer_verse = new java.util.Timer();

		java.util.TimerTask tast = new java.util.TimerTask() {

			@Override
			public void run() {
				Message msg = mHandler.obtainMessage();
				msg.what = UPDATE_VERSE;
				mHandler.sendMessage(msg);
			}
		};
		// 立即执行，每隔1秒执行一次
		timer_verse.schedule(tast, 0, 1000);

	}

	@Override
	protected void onDestroy() {
		// Stopping the countdown and removing queued messages keeps UPDATE_VERSE from redrawing
		// views after the activity is gone.
		if (timer_verse != null) {
			timer_verse.cancel();
			timer_verse = null;
		}
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}
