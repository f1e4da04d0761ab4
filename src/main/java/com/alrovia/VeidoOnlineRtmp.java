/*
 * A full-screen Android activity that plays an RTMP lesson stream with the Vitamio VideoView once
 * a bundled intro clip finishes. initdate reads the intent extras, rewrites the stream address and
 * prepares the player; initstate plays the intro and wires the surface callbacks, touch gestures
 * and a 500 ms timer. Playback starts only when both the intro has ended (isEnded) and the stream
 * is prepared (isPrepared), so doPlay is called from both completion paths. The play position is
 * estimated as seekbase + timeadd, advanced by the timer, so every seek must go through seekTo to
 * reset that clock. Users who have not bought the lesson are stopped at the trial limit, and the
 * position is saved per path when the activity is destroyed.
 */
package com.alrovia;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.alrovia.ChargeDialog.ChargeDialogListener;
import com.alrovia.bean.BookBean;
import com.alrovia.bean.VedioBean;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.SharedUtil;
import com.alrovia.view.MyProgressDialog;
import com.alrovia.view.RoundProgressBar;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.MediaPlayer.OnBufferingUpdateListener;
import io.vov.vitamio.MediaPlayer.OnCompletionListener;
import io.vov.vitamio.MediaPlayer.OnErrorListener;
import io.vov.vitamio.MediaPlayer.OnInfoListener;
import io.vov.vitamio.MediaPlayer.OnPreparedListener;
import io.vov.vitamio.widget.VideoView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements OnClickListener so one onClick handles every control, switching on the view id.
 */
public class VeidoOnlineRtmp extends Activity implements OnClickListener{
	private Activity mContext;
	private VideoView sv_vedio;
	private RelativeLayout sv_image;
	private LinearLayout ll_seek;
	private ImageView iv_lock;
	private ImageView bt_play;
	private AlphaAnimation alpha;
	private ImageView bt_pause;
	private ImageView bt_stop;
	private TextView tv_time;
	private TextView tv_time_temp;
	private TextView tv_vedioname;
	private TextView tv_connnect;
	private SeekBar sb_progress;
	private FrameLayout fl_touchview;
	private LinearLayout ll_back;
	private boolean bttype = true;// true:显示播放按钮    false:显示暂停按钮
	private boolean isSeek = true;// 是否可以通过滑屏滑动
	/**
	 * True while the top and bottom control bars are shown; only ShowView and HidView change it.
	 */
	private boolean isShow = false;
	/**
	 * Set in onPrepared after the duration is read, and cleared on completion, error and reload;
	 * play, pause and the timer check it first.
	 */
	private boolean isPrepared = false;
	/**
	 * Marks playback that was paused for low buffering or a lost surface, so the
	 * buffering-finished paths resume it with play() and then clear it.
	 */
	private boolean loadingshow = false;
	/**
	 * Set when the user leaves through stop or back; from then on the timer no longer advances the
	 * position and surfaceDestroyed no longer records it.
	 */
	private boolean isfinish =  false;
	private android.widget.VideoView videoStart;//开场视频
	/**
	 * Stays true until 200 ms after the first doPlay; buffering UI is suppressed and the resume
	 * prompt is offered only while it is true.
	 */
	private boolean firstload = true;
	/**
	 * Estimated play position in ms, kept in step with seekbase + timeadd rather than read back
	 * from the player.
	 */
	private int currentPosition = 0;
	private int bufferPosition = 0;
	private MyProgressDialog pd;
	private ChargeDialog alert;
	private ImageView iv_last,iv_next;
	private Dialog alert2;
	/**
	 * Time in ms of the last touch-down and last touch-up, truncated to int; the timer compares
	 * them to hide the controls 10 s after the last lift.
	 */
	private int clicktime = 0;
	private int leavetime = 0;
	private Timer timer;
	private TimerTask task;
	private AudioManager audiomanager;
	private int maxVolume, currentVolume;
	private ImageView iv_sound;
	private ImageView iv_light;
	private ImageView iv_seek;
	private ImageView iv_playmessage;
	/**
	 * Stream duration in ms from the player, 0 until prepared; the timer and the trial check do
	 * nothing while it is 0.
	 */
	private int max;
	private MediaPlayer mediaplayer = null;
	private TranslateAnimation mHiddenLeft,mHiddenRight,mShowLeft,mShowRight;
	private TranslateAnimation mHiddenBottom,mHiddenTop,mShowBottom,mShowTop;
	private boolean isEnded;// true:开场视频播放完成
	private String type = "";
	private String path = "";
	/**
	 * seekbase is the last seek target and timeadd the time played since then, so position =
	 * seekbase + timeadd; e.g. after a seek to 60000 at 1.5x, four 500 ms ticks add 3000, giving
	 * 63000.
	 */
	private int seekbase = 0;
	private int timeadd = 0;
	private RelativeLayout rl_vediolist;
	private LinearLayout ll_vediolist;
	private ImageView iv_vediolist;
	private ListView lv_vediolist;
	/**
	 * True while a finger is down or the list or more panel is open; while it is set the timer
	 * does not auto-hide the controls.
	 */
	private boolean touch;
	private ArrayList<VedioBean> vedioList = null;
	private VedioBean vebean;
	private VedioListAdapter vAdapter;
	/**
	 * Index of the playing entry in vedioList (head entries removed), or -1 if getPosition found
	 * no matching URL; size is the list length.
	 */
	private int temp = 0;
	private int size = 0;
	/**
	 * System brightness on the 1..255 scale, changed by vertical swipes on the right half.
	 */
	private int currentLight;
	private RoundProgressBar roundProgressBar;
	private RoundProgressBar roundProgressBar2;
	private RelativeLayout rl_voice;
	private RelativeLayout rl_light;
	private ImageView iv_slow, iv_quick;
	/**
	 * Kept between 0.5 and 2.0 in 0.1 steps by the speed buttons and applied to each newly
	 * prepared player.
	 */
	private float vedio_speed = 1.0f;// 视频播放速度
	/**
	 * First frame grabbed by the timer while playing; painted onto the surface when it is
	 * recreated, and cleared on reload so the next lesson grabs its own.
	 */
	private Bitmap bmp = null;
	/**
	 * Last download speed reported by the info listener, shown in the buffering dialog.
	 */
	private int speed ;
	private TextView tv_play_speed;
	private BookBean bookbean;
	private boolean isbuy;// 是否已购买
	/**
	 * 1000*60*10 = 600000 ms; the timer allows 500 ms past it before pulling the user back and
	 * showing the charge dialog.
	 */
	private int paycount = 1000*60*10;// 试看时间（毫秒*秒*分钟）
	private TextView iv_more;
	private LinearLayout ll_more;
	/**
	 * While true, swipes are ignored and a tap toggles only the lock icon, not the control bars.
	 */
	private boolean islock = false;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		isEnded = false;
		pd = new MyProgressDialog(mContext);
		// The no-title feature must be requested before setContentView, otherwise the platform
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);// 隐藏状态栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 常亮
		setContentView(R.layout.vedioonline);
		// Widgets, intent data and player state are set up only when the Vitamio check returns
		// true. initwidget must come first because both later steps use its views.
		if (LibsChecker.checkVitamioLibs(this)) {
			initwidget();
			initdate();
			initstate();
		}
	}
	
	/**
	 * Reads the global screen brightness (0..255); returns 0 if the setting does not exist.
	 */
	private int getbrightnessValue() {
		int temp = 0;
		ContentResolver contentResolver = getContentResolver();
		// 获得当前屏幕的亮度值
		try {
			temp = android.provider.Settings.System.getInt(contentResolver,
					Settings.System.SCREEN_BRIGHTNESS);
		} catch (SettingNotFoundException e) {

		}
		return temp;
	}
	
	/**
	 * Toggles rather than sets the play/pause state, so it must be called exactly once per real
	 * start or pause. Playing shows a transparent overlay and the pause button; paused shows a
	 * dimmed overlay, the play button and the play message.
	 */
	private void changebtn(){
		if(bttype){
			fl_touchview.setBackgroundResource(R.color.transparent);
			bt_play.setVisibility(View.INVISIBLE);
			bt_pause.setVisibility(View.VISIBLE);
			bttype = false;
			iv_playmessage.setVisibility(View.GONE);
		} else if(!bttype){
			fl_touchview.setBackgroundResource(R.color.bg_pause);
			bt_play.setVisibility(View.VISIBLE);
			bt_pause.setVisibility(View.INVISIBLE);
			bttype = true;
			iv_playmessage.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * A touch at or left of the horizontal middle of sv_image counts as left, which selects volume
	 * rather than brightness.
	 */
	private Boolean isLeft(float mPosX2) {
		if (mPosX2 > sv_image.getWidth() / 2.0f) {
			return false;
		}
		return true;
	}

	/**
	 * f is the vertical finger movement in px, so dragging up (negative f) raises brightness.
	 * Example: height 1000, drag up 100 gives change -0.1, changei -25, brightness +25; the result
	 * is clamped to 1..255 and shown as a percent.
	 */
	private void changeLight(float f, int height) {
		float change = f / (float) height;
		int changei = (int) (change * 255);
		currentLight = currentLight - changei;
		if (currentLight < 1) {
			currentLight = 1;
		}
		if (currentLight > 255) {
			currentLight = 255;
		}
		setbrightnessValue(currentLight);
		int p = currentLight * 100 / 255;
		roundProgressBar2.setProgress(p);
	}

	/**
	 * Volume is kept as a 0..100 percent and converted to a stream step by getVoice. Example:
	 * height 800, drag up 80 gives -0.1, so the percent rises by 10.
	 */
	private void changeVoice(float f, int height) {
		float change = f / (float) height;
		int changei = (int) (change * 100);
		currentVolume = currentVolume - changei;
		if (currentVolume < 0) {
			currentVolume = 0;
		}
		if (currentVolume > 100) {
			currentVolume = 100;
		}
		int Volume = getVoice(currentVolume);
		setNewVoice(Volume);
		roundProgressBar.setProgress(currentVolume);
	}

	/**
	 * The change is relative to currentPosition and the result is clamped to 0..max. A seek bar
	 * max of 100, the SeekBar default, means the real duration has not been set yet, so no seek
	 * happens.
	 */
	private void changeSeekbar(int change) {
		if(mediaplayer != null && sb_progress.getMax() != 100){
			int progress = currentPosition;
			int max = sb_progress.getMax();
			progress += change;
			if(progress < 0){
				progress = 0;
			}
			if(progress > max){
				progress = max;
			}
			try {
				seekTo(progress);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Synchronized with pause and the timer block so the position clock is never read
	 * half-updated. Resetting seekbase and timeadd restarts the estimate at the target.
	 */
	private synchronized void seekTo(int progress) {
		currentPosition = progress;
		sv_vedio.seekTo(currentPosition);
		sb_progress.setProgress(progress);
		set(progress,max);
		seekbase = currentPosition;
		timeadd = 0;
	}
	/**
	 * Converts a percent to a stream volume step with integer truncation; e.g. maxVolume 15 at 50
	 * percent gives 7.
	 */
	private int getVoice(int progress) {
		int a;
		a = (int) (maxVolume * progress / 100);
		return a;
	}

	/**
	 * Writes the global setting and also the window attribute, whose scale is 0..1; e.g. 128 gives
	 * about 0.502. A value of 0 is raised to 1.
	 */
	private void setbrightnessValue(float progress) {
		if (progress == 0) {
			progress = 1;
		}

		android.provider.Settings.System.putInt(getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS, (int) progress);

		Window localWindow = getWindow();
		LayoutParams localLayoutParams = localWindow.getAttributes();
		float f = progress / 255.0F;
		localLayoutParams.screenBrightness = f;
		localWindow.setAttributes(localLayoutParams);
	}

	/**
	 * The 0 flag changes the volume without showing the system volume UI.
	 */
	private void setNewVoice(int progress) {
		audiomanager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
	}

	/**
	 * Clamps the elapsed time to the total so the label never shows more than the duration.
	 */
	public void set(int currentTime,int totalTime){
		if(currentTime > totalTime)
			currentTime = totalTime;
		tv_time.setText(toTime(totalTime));
		tv_time_temp.setText(toTime(currentTime));
	}
	
	/**
	 * Guarded by isShow so repeated calls do not replay the slide-in animations.
	 */
	private void ShowView(){
		if(!isShow){
			isShow = true;
			ll_seek.startAnimation(mShowBottom);
			ll_seek.setVisibility(View.VISIBLE);
			ll_back.startAnimation(mShowTop);
			ll_back.setVisibility(View.VISIBLE);
			if(iv_lock.getVisibility() == View.GONE){
				iv_lock.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Besides sliding the bars out, it closes the list and more panels and clears touch, which
	 * they had set to hold the controls open.
	 */
	private void HidView(){
		if(isShow){
			ll_seek.startAnimation(mHiddenBottom);
			ll_seek.setVisibility(View.INVISIBLE);
			ll_back.startAnimation(mHiddenTop);
			ll_back.setVisibility(View.INVISIBLE);
			isShow = false;
			if(iv_lock.getVisibility() == View.VISIBLE){
				iv_lock.startAnimation(alpha);
				iv_lock.setVisibility(View.GONE);
			}
			if(ll_vediolist.getVisibility() == View.VISIBLE){
				ll_vediolist.setVisibility(View.GONE);
				iv_vediolist.setImageResource(R.drawable.vediolist_down);
				touch = false;
			}
			if(ll_more.getVisibility() == View.VISIBLE){
				ll_more.setVisibility(View.GONE);
				touch = false;
			}
		}
	}
	
	/**
	 * Formats ms as mm:ss; minutes are not wrapped at 60, so 3725000 gives "62:05".
	 */
	public String toTime(int time) {
		StringBuffer sb = new StringBuffer();
		int s = time / 1000 % 60;
		int m = time / 1000 / 60;
		if (m < 10) {
			sb.append("0");
		}
		sb.append(m).append(":");
		if (s < 10) {
			sb.append("0");
		}
		sb.append(s);
		return sb.toString();
	}
	
	/**
	 * Returns true only when there is an active network that reports connected and in the
	 * CONNECTED state; any exception gives false.
	 */
	public static boolean isConnect(Context context) {
		// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		try {
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				// 获取网络连接管理的对象
				NetworkInfo info = connectivity.getActiveNetworkInfo();
				if (info != null && info.isConnected()) {
					// 判断当前网络是否已经连接
					if (info.getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Looks up every view, attaches the click listener and sets the starting visibility: bars
	 * invisible, list, lock, volume and brightness overlays hidden.
	 */
	private void initwidget() {
		bt_play = (ImageView) findViewById(R.id.bt_play);
		bt_pause = (ImageView) findViewById(R.id.bt_pause);
		bt_stop = (ImageView) findViewById(R.id.bt_stop);
		bt_play.setOnClickListener(this);
		bt_pause.setOnClickListener(this);
		bt_stop.setOnClickListener(this);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_time_temp = (TextView) findViewById(R.id.tv_time_temp);
		tv_vedioname = (TextView) findViewById(R.id.tv_vedioname);
		tv_connnect = (TextView) findViewById(R.id.tv_connnect);
		sb_progress = (SeekBar) findViewById(R.id.sb_progress);
		sv_vedio = (VideoView) findViewById(R.id.sv_video);
		sv_image = (RelativeLayout) findViewById(R.id.sv_image);
		videoStart = (android.widget.VideoView) findViewById(R.id.video_epub);
		iv_sound = (ImageView) findViewById(R.id.iv_sound);
		iv_light = (ImageView) findViewById(R.id.iv_lignt);
		iv_seek = (ImageView) findViewById(R.id.iv_seek);
		iv_playmessage = (ImageView) findViewById(R.id.iv_playmessage);
		iv_sound.setVisibility(View.VISIBLE);
		iv_light.setVisibility(View.VISIBLE);
		iv_seek.setVisibility(View.VISIBLE);
		
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		ll_seek = (LinearLayout) findViewById(R.id.ll_seek);
		ll_seek.setOnClickListener(this);
		ll_back.setVisibility(View.INVISIBLE);
		ll_seek.setVisibility(View.INVISIBLE);
		
		iv_last = (ImageView) findViewById(R.id.iv_last);
		iv_last.setOnClickListener(this);
		iv_last.setVisibility(View.GONE);
		iv_next = (ImageView) findViewById(R.id.iv_next);
		iv_next.setOnClickListener(this);
		iv_next.setVisibility(View.GONE);

		fl_touchview = (FrameLayout) findViewById(R.id.fl_touchview);
		rl_vediolist = (RelativeLayout) findViewById(R.id.rl_vediolist);
		rl_vediolist.setOnClickListener(this);
		rl_vediolist.setVisibility(View.GONE);
		ll_vediolist = (LinearLayout) findViewById(R.id.ll_vediolist);
		ll_vediolist.setVisibility(View.GONE);
		iv_vediolist = (ImageView) findViewById(R.id.iv_vediolist);
		lv_vediolist = (ListView) findViewById(R.id.lv_vediolist);
		
		rl_voice = (RelativeLayout) findViewById(R.id.rl_voice);
		rl_voice.setVisibility(View.GONE);
		rl_light = (RelativeLayout) findViewById(R.id.rl_light);
		rl_light.setVisibility(View.GONE);
		roundProgressBar = (RoundProgressBar) findViewById(R.id.roundProgressBar);
		roundProgressBar2 = (RoundProgressBar) findViewById(R.id.roundProgressBar2);
		
		iv_slow = (ImageView) findViewById(R.id.iv_slow);
		iv_slow.setOnClickListener(this);
		iv_quick = (ImageView) findViewById(R.id.iv_quick);
		iv_quick.setOnClickListener(this);
		tv_play_speed = (TextView) findViewById(R.id.tv_play_speed);
		
		iv_lock = (ImageView) findViewById(R.id.iv_lock);
		iv_lock.setVisibility(View.GONE);
		iv_lock.setOnClickListener(this);
		ll_more = (LinearLayout) findViewById(R.id.ll_more);
		ll_more.setVisibility(View.GONE);
		iv_more = (TextView) findViewById(R.id.iv_more);
		iv_more.setOnClickListener(this);

		
		// Each TranslateAnimation moves by fractions of the view's own size; the Hidden ones go
		// from 0 to an offset of one full size, and the Show ones from that offset back to 0, all
		// over 500 ms.
		mHiddenLeft = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		mHiddenLeft.setDuration(500);
		mShowLeft = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		mShowLeft.setDuration(500);
		
		mHiddenRight = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		mHiddenRight.setDuration(500);
		mShowRight = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		mShowRight.setDuration(500);
		
		mHiddenBottom = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
		mHiddenBottom.setDuration(500);
		mShowBottom = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		mShowBottom.setDuration(500);
		
		mHiddenTop = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
		mHiddenTop.setDuration(500);
		mShowTop = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		mShowTop.setDuration(500);
		
		alpha = new AlphaAnimation(1, 0);
		alpha.setDuration(1000);
		
		// The three gesture hint icons slide out 5 s after start.
		iv_seek.postDelayed(new Runnable() {
			@Override
			public void run() {
				iv_sound.startAnimation(mHiddenLeft);
				iv_sound.setVisibility(View.GONE);
				iv_light.startAnimation(mHiddenRight);
				iv_light.setVisibility(View.GONE);
				iv_seek.startAnimation(mHiddenBottom);
				iv_seek.setVisibility(View.GONE);
			}
		}, 5000);
	}
	
	/**
	 * Takes brightness control, reads the starting volume and brightness, and starts the intro. It
	 * also installs the surface, touch, timer and seek bar handlers.
	 */
	@SuppressWarnings("deprecation")
	private void initstate() {
		// 将屏幕亮度设置为手动模式
		Settings.System.putInt(getContentResolver(),
				"screen_brightness_mode", 0);
		currentLight = getbrightnessValue();

		audiomanager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		maxVolume = audiomanager.getStreamMaxVolume(3);
		// The current volume is stored as a percent of the maximum; e.g. 5 of 15 gives 33.
		currentVolume = (audiomanager.getStreamVolume(3) * 100)
				/ maxVolume;

		videoStart.setVideoURI(Uri.parse("android.resource://"
				+ getPackageName() + "/" + R.raw.welcome));
		// The screen turns landscape only once the intro is ready to show.
		videoStart.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(android.media.MediaPlayer mp) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		});
		videoStart.start();
		// When the intro ends, the cover image is hidden and doPlay(false) either starts the
		// stream or, if it is not prepared yet, shows the loading dialog.
		videoStart.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(android.media.MediaPlayer mp) {
				isEnded = true;
				sv_image.setVisibility(View.INVISIBLE);
				doPlay(false);
			}
		});
		// Returning false leaves touches on the intro unconsumed.
		videoStart.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		
		sv_vedio.getHolder().setType(
				SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		sv_vedio.getHolder().addCallback(new SurfaceHolder.Callback() {
			// When the surface goes away during a real session (the duration is set, so max is
			// over 100, and the user is not leaving), the estimated position is saved. If the
			// video was playing it is paused and marked with loadingshow so a later buffering end
			// resumes it.
			@Override
			public void surfaceDestroyed(SurfaceHolder arg0) {
				if(mediaplayer != null && !isfinish && sb_progress.getMax() > 100){
					currentPosition = seekbase + timeadd;
					if (!bttype) {
						try {
							loadingshow = true;
							pause();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				if(mediaplayer != null && isPrepared && isEnded){
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					DialogUtil.showToast(mContext, "亲，欢迎回来继续学习");
					if(bmp != null){
						Canvas canvas = holder.lockCanvas();
						if (canvas != null) {
						int w = bmp.getWidth();
						int h = bmp.getHeight();
						Logger.i("图片尺寸", w+","+h);
						RectF rectF = new RectF(0, 0, w, h);
						canvas.drawBitmap(bmp, null, rectF, null);
						holder.unlockCanvasAndPost(canvas);
						}
					}
					try {
						seekTo(currentPosition);
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			@Override
			public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2,
					int arg3) {
			}
		});
		
		sv_vedio.setOnTouchListener(new OnTouchListener() {
			// Per-gesture state: the start and last points, two-tap timing, the chosen gesture
			// kind (0 undecided, 1 volume, 2 brightness, 3 seek) and the accumulated seek offset
			// in ms.
			float mPosX, mPosY, mCurrentPosX, mCurrentPosY, ePosX, ePosY;
			int count = 0;
			int firsttime = 0;
			int secondtime = 0;
			int[] time = new int[2];
			int changtype;
			int change = 0;
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					changtype = 0;
					touch = true;
					change = 0;
					mPosX = event.getX();
					mPosY = event.getY();
					ePosX = event.getX();
					ePosY = event.getY();
					// Two downs less than 300 ms apart toggle play/pause. Otherwise the second
					// down becomes the first of a new pair.
					clicktime = (int) System.currentTimeMillis();
					count++;
					if(count == 1)
						firsttime = clicktime;
					if(count == 2){
						secondtime = clicktime;
						if (secondtime - firsttime < 300) {
							if (!bttype) {
								pause();
							} else if (bttype) {
								play();
							}
							count = 0;
							firsttime = 0;
							secondtime = 0;
						} else{
							count = 1;
							firsttime = secondtime;
						}
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if(!islock){
						mCurrentPosX = event.getX();
						mCurrentPosY = event.getY();
						// Moves under 10 px on both axes are ignored, and the reference point
						// moves only after a counted step, so each change is measured from the
						// last step.
						if (Math.abs((mCurrentPosX - mPosX)) > 10
								|| Math.abs((mCurrentPosY - mPosY)) > 10) {
							// The first direction chosen locks changtype for the whole gesture, so
							// a volume swipe cannot turn into a seek, and the reverse.
							if (Math.abs(mCurrentPosX - mPosX) < Math
									.abs(mCurrentPosY - mPosY)
									&& changtype != 3) {
								// 纵向滑动：左侧调声音，右侧调亮度
								if (isLeft(mPosX) && isLeft(mCurrentPosX)
										&& changtype != 2) {
									rl_voice.setVisibility(View.VISIBLE);
									changeVoice(mCurrentPosY - mPosY,
											sv_vedio.getHeight());
									if (changtype == 0) {
										changtype = 1;
									}
								} else if (!isLeft(mPosX)
										&& !isLeft(mCurrentPosX)
										&& changtype != 1) {
									rl_light.setVisibility(View.VISIBLE);
									changeLight(mCurrentPosY - mPosY,
											sv_vedio.getHeight());
									if (changtype == 0) {
										changtype = 2;
									}
								}
							} else if (Math.abs(mCurrentPosX - mPosX) > Math
									.abs(mCurrentPosY - mPosY)
									&& changtype != 1 && changtype != 2 && isSeek) {
								// 横向滑动：快进快退
								if (!isShow) {
									ShowView();
								}
								// A full-width swipe is worth 20% of the duration; e.g. duration
								// 600000, width 1000, a 50 px step adds 6000 ms. The offset is
								// only shown here and applied on lift.
								change += (int) (0.2f * sb_progress.getMax()
										* (mCurrentPosX - mPosX)
										/ sv_vedio.getWidth());

								tv_connnect.setVisibility(View.VISIBLE);
								if(change < 0){
									int a = -change;
									tv_connnect.setText("-"+toTime(a));
								} else{
									tv_connnect.setText("+"+toTime(change));
								}
								if (changtype == 0) {
									changtype = 3;
								}
							}
							mPosX = mCurrentPosX;
							mPosY = mCurrentPosY;
						}
					}
					break;
				case MotionEvent.ACTION_UP :
					tv_connnect.setVisibility(View.GONE);
					if(rl_light.getVisibility() == View.VISIBLE){
						rl_light.startAnimation(alpha);
						rl_light.setVisibility(View.GONE);
					}
					if(rl_voice.getVisibility() == View.VISIBLE){
						rl_voice.startAnimation(alpha);
						rl_voice.setVisibility(View.GONE);
					}
					leavetime = (int) System.currentTimeMillis();
					// The seek is applied only when the offset exceeds 5 s and the finger was down
					// longer than 500 ms.
					if ((change > 5000 || change < -5000) && leavetime - clicktime > 500) {
						changeSeekbar(change);
					}
					touch = false;
					// time keeps the last two lift times; the first lift fills both.
					if(time[0] == 0){
						time[0] = leavetime;
						time[1] = leavetime;
					} else{
						time[0] = time[1];
						time[1] = leavetime;
					}
					
					// A lift counts as a tap when the finger moved under 10 px and either it is
					// the first tap or 300 ms have passed since the previous lift. The toggle is
					// delayed 300 ms and dropped if another lift replaced time[1], so a double tap
					// does not also toggle the bars.
					if(Math.abs(ePosX - event.getX()) < 10
							&& Math.abs(ePosY - event.getY()) < 10
							&& (time[1] - time[0] > 300 || time[0] == time[1])){
						final int time_l = time[1];
						sv_vedio.postDelayed(new Runnable() {
							@Override
							public void run() {
								if(time_l == time[1]){
									if(iv_lock.getVisibility() == View.GONE){
										iv_lock.setVisibility(View.VISIBLE);
									} else{
										iv_lock.startAnimation(alpha);
										iv_lock.setVisibility(View.GONE);
									}
									// When locked, a tap only shows or hides the lock icon.
									if(!islock){
										if (!isShow) {
											ShowView();
										} else if (isShow) {
											HidView();
										}
									}
								}
							}
						}, 300);
					}
					break;
				default:
					break;
				}
				return true;
			}
		});
		
		// The task runs on a background timer thread every 500 ms; all view changes are posted to
		// the UI thread.
		timer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				try {
					try {
						// Auto-hides the bars 10 s after the last lift, but only after at least
						// one touch and while nothing holds them open.
						if (isShow
								&& clicktime != 0
								&& ((int) System.currentTimeMillis() - leavetime) > 10000
								&& !touch) {
							sv_vedio.post(new Runnable() {
								@Override
								public void run() {
									HidView();
								}
							});
						}
						// Locked on the activity like seekTo and pause, so seekbase and timeadd
						// change atomically against a seek.
						synchronized (VeidoOnlineRtmp.this) {
						if (!isfinish 
								&& mediaplayer != null
								&& isPrepared
								&& mediaplayer.isPlaying() && max != 0) {
							// Each tick advances the estimate by 500 ms scaled by speed; at 1.5x
							// that is 750.
							timeadd += (int) (500 * vedio_speed);
							int progress = seekbase + timeadd;
							
							try {
								// The frame is grabbed only once per loaded video, since bmp is
								// cleared only by reloadVedio.
								if (bmp == null) {
									bmp = mediaplayer.getCurrentFrame();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							if (Math.abs(progress - currentPosition) > 0) {
								currentPosition = progress;
								sv_vedio.post(new Runnable() {
									@Override
									public void run() {
										// If the button still shows play while the player is
										// running, changebtn brings the UI in line.
										if (bttype) {
											changebtn();
										}
										set(currentPosition,max);
										sb_progress.setProgress(currentPosition);
									}
								});
							}
							}
						}
						
						// Trial check: the seek bar progress is compared with the limit plus 500
						// ms of slack. The user is pulled back to the limit, paused, and shown the
						// charge dialog unless it is already open.
						int progress = sb_progress.getProgress();
						if(progress > paycount + 500 && !isbuy && max != 0){
							sb_progress.post(new Runnable() {
								@Override
								public void run() {
									sb_progress.setProgress(paycount);
									pause();
									seekTo(paycount);
									if(alert == null || !alert.isShowing()){
										alert = new ChargeDialog(mContext,
												R.style.ChargeDialog,
												new ChargeDialogListener() {
													@Override
													public void onClick(View view) {
														switch (view.getId()) {
														case R.id.bt_buynow:
															// When a type extra was given, the buy button just
															// closes the player through the stop button.
															// Otherwise package type 3 opens a web page and
															// every other type opens PayActivity with the book.
															if(!type.equals("")){
																bt_stop.performClick();
															} else{
																if(bookbean != null && !isbuy){
																	if(bookbean.getPackageType() == 3){
																		Uri uri = Uri.parse("http://shop.example/ComGift.aspx?id="+bookbean.getId());
																		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
																		startActivity(intent);
																	}
																	else{
																		Intent intent = new Intent(mContext,PayActivity.class);
																		intent.putExtra("bookid", bookbean.getId());
																		intent.putExtra("bean", bookbean);
																		intent.putExtra("frominfo", false);
																		mContext.startActivity(intent);
																	}
																}
															}
															break;
														default:
															break;
														}
													}
										});
										alert.show();
									}
								}
							});
						}
					} catch (IllegalStateException e) {
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// First run immediately, then every 500 ms until onDestroy cancels it.
		timer.schedule(task, 0, 500);
		
		// The progress at the start of a drag is remembered, and on release only the difference is
		// applied through changeSeekbar, relative to currentPosition. Dragging does not seek live.
		sb_progress.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			int change = 0;
			int cp = 0;
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if(seekBar.getProgress() != cp){
					change = seekBar.getProgress() - cp;
					changeSeekbar(change);
				}
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				change = 0;
				cp = seekBar.getProgress();
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				
			}
		});
		
	}
	@SuppressWarnings("unchecked")
	private void initdate() {
		Intent intent = getIntent();
		type = intent.getStringExtra("type");
		String name = intent.getStringExtra("name");
		path = intent.getStringExtra("path");
		isbuy = (Boolean) intent.getSerializableExtra("isbuy");
		if(type == null){
			type = "";
		}
		vebean = (VedioBean) intent.getSerializableExtra("vebean");
		if(vebean != null){
			path = vebean.getVideoUrl();
			name = vebean.getName();
			ArrayList<VedioBean> vedioList2 = (ArrayList<VedioBean>) getIntent().getSerializableExtra("vedioList");
			if(vedioList2 != null && vedioList2.size()>0){
				vedioList = RemoveHead(vedioList2);
				if(vedioList != null && vedioList.size()>0){
					rl_vediolist.setVisibility(View.VISIBLE);
					size = vedioList.size();
					temp = getPosition(vebean,vedioList);
					showLastAndNext(temp,size);
					vAdapter = new VedioListAdapter(mContext, vedioList);
					lv_vediolist.setAdapter(vAdapter);
				}
			}
		}
		bookbean = (BookBean) intent.getSerializableExtra("bookbean");
		if(name != null)
			tv_vedioname.setText(name);
		if (path != null && !path.equals("")) {
			if(path.startsWith("rtmpt") && path.length() > 5){
				path = "rtmp"+path.substring(5, path.length());// 将rtmpt开头的地址换成rtmp
			}
			
			// Keeps only the text after the "mp4:streams" marker and puts a fixed server prefix
			// before it. If the marker is missing, urls[1] throws and the path is left as it was.
			try {// 将RTMP地址转换为新的地址
				String[] urls = path.split("mp4:streams");
				path = "rtmp://videofms.example/xxv/mp4:streams"+urls[1];
			} catch (Exception e) {
			}
			
			// A buffer of 1024 * 512 = 524288 bytes.
			sv_vedio.setBufferSize(1024 * 512);
			
			// Without a network the player is never given a path, so nothing prepares.
			if(!isConnect(mContext)){
				DialogUtil.showToast(mContext, "本视频需要联网才能观看,请先联网!");
			} else{
				sv_vedio.setVideoPath(path);
				sv_vedio.setOnPreparedListener(new OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mediaPlayer) {
						// Called for each prepared load, including reloads, so the kept player and
						// its speed are refreshed each time.
						mediaplayer = mediaPlayer;
						mediaplayer.setPlaybackSpeed(vedio_speed);
						sv_vedio.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {
							@Override
							public void onBufferingUpdate(MediaPlayer mp,
									int bufferingProgress) {
								// Buffering handling is skipped while the charge or resume dialog
								// is open and during the first load.
								if((alert == null || !alert.isShowing()) && (alert2 == null || !alert2.isShowing())){
									if(!firstload){
										if (bufferingProgress < 99) {
											// Playback pauses only while playing below 30%. The
											// dialog opens below 30%, is updated while open under
											// 99%, and at 99% or more is dismissed, with playback
											// resumed if buffering had paused it.
											if(mediaplayer.isPlaying() && bufferingProgress < 30){// 播放时且缓冲过低才显示缓冲
												pause();
												iv_playmessage.setVisibility(View.GONE);
												loadingshow = true;
											}
											if (pd.isShowing()) {
												pd.setMessage("缓冲中..."
														+ String.valueOf(bufferingProgress)
														+ "%"+"\n"
														+ String.valueOf(speed) + "KB/S");
											} else {
												if (bufferingProgress < 30) {
													pd = pd.show(
															mContext,
															"缓冲中..."
																	+ String.valueOf(bufferingProgress)
																	+ "%"+"\n"
																	+ String.valueOf(speed) + "KB/S", true,
															null);
												}
											}
											
										} else {
											if (pd.isShowing()) {
												pd.dismiss();
											}
											if(loadingshow){
												play();
												loadingshow = false;
											}
										}
									}
								}
							}
						});
						sv_vedio.setOnCompletionListener(new OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer arg0) {
								// After a stop the player must prepare again, so isPrepared is
								// cleared here.
								sv_vedio.stopPlayback();
								isPrepared = false;
								if(!isConnect(mContext)){
									DialogUtil.showToast(mContext, "本视频需要联网才能观看,请先联网!");
								}else{
									// Ending more than 5 s before the duration is treated as a
									// dropped connection. The same path is reloaded, and
									// currentPosition is kept so doPlay seeks back to it.
									if(currentPosition - max < -5000){
										DialogUtil.showToast(mContext, "网络异常！重新连接");
									} else if(vedioList != null && temp < vedioList.size() - 1 && vedioList.size()>0){
										DialogUtil.showToast(mContext, "播放完毕！自动播放下一节");
										temp++;
										vebean = vedioList.get(temp);
										showLastAndNext(temp,size);
										reloadVedio();
										vAdapter.section = temp;
										vAdapter.notifyDataSetChanged();
										return;
									} else{
										DialogUtil.showToast(mContext, "播放完毕！重新播放");
										currentPosition = 0;
										seekbase = 0;
										timeadd = 0;
										sb_progress.setProgress(0);
									}
									// This reload, for a retry or a restart from 0, runs
									// onPrepared again and so doPlay.
									pd = pd.show(mContext, "正在加载，请稍后...",
											true, null);
									sv_vedio.setVideoPath(path);
									bt_play.setVisibility(View.VISIBLE);
									bt_pause.setVisibility(View.INVISIBLE);
									bttype = true;
								}
							}
						});
						// Errors release the player and null it, so every later call that checks
						// mediaplayer != null does nothing until a new prepare.
						sv_vedio.setOnErrorListener(new OnErrorListener() {
							@Override
							public boolean onError(MediaPlayer mp, int what, int extra) {
								DialogUtil.showToast(mContext, "亲，视频出错啦！请重新播放");
								isPrepared = false;
								try {
									sv_vedio.stopPlayback();
									synchronized (VeidoOnlineRtmp.this) {
									if (mediaplayer != null) {
										mediaplayer.release();
										mediaplayer = null;
									}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								return false;
							}
						});
						sv_vedio.setOnInfoListener(new OnInfoListener() {
							@Override
							public boolean onInfo(MediaPlayer arg0, int what,
									int arg2) {
								// 缓冲完成
								switch (what) {
								// The case marked as buffering finished; it does the same
								// dismiss-and-resume as the buffering update at 99% or more.
								case 702:
									try {
										if (pd.isShowing()) {
											pd.dismiss();
										}
										if(loadingshow){
											play();
											loadingshow = false;
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									break;

								case 901:// 下载速度
									speed = arg2;
									break;

								default:
									break;
								}
								return true;
							}
						});
						try {
							// If reading the duration throws, max keeps its previous value.
							max = (int) mediaplayer.getDuration();
						} catch (Exception e) {
							e.printStackTrace();
						}
						isPrepared = true;
						// Replacing the default max of 100 with the real duration is what lets
						// changeSeekbar and surfaceDestroyed start acting.
						sb_progress.setMax(max);
						set(currentPosition,max);
						// true means that if the intro is still running, no loading dialog is
						// shown.
						doPlay(true);
					}
				});
			}
		}
	}
	
	/**
	 * Starts the stream only when the player exists, is prepared and the intro has ended. Both
	 * completion paths call it, so whichever finishes last starts playback. A kept position above
	 * 0 is restored by seeking; otherwise playback starts from the beginning.
	 */
	private void doPlay(boolean isprepared){
		if(mediaplayer != null && isPrepared && isEnded){
			try {
				pd.dismiss();
				videoStart.setVisibility(View.GONE);
				if(currentPosition > 0){
					seekTo(currentPosition);
				} else{
					play();
				}
				
				final int position = SharedUtil.getVedioProgress(mContext, path);
				// The resume prompt appears only on first load, when the saved position is over 60
				// s in and more than 60 s before the end; e.g. saved 125000 with max 1800000 shows
				// "02:05". Playback is paused 200 ms later while the prompt is open.
				if (firstload && position > 60000 && max - position > 60000) {
					lv_vediolist.postDelayed(new Runnable() {// 有播放记录时弹出对话框选择是否继续上次的位置播放
						@Override
						public void run() {
							pause();
						}
					}, 200);
					String save = toTime(position);
					alert2 = DialogUtil.showAlert(mContext, "温馨提示", "上次观看到"
							+save+",是否继续?", "继续观看", "从头观看", new OnClickListener() {
						@Override
						public void onClick(View v) {
							currentPosition = position;
							loadingshow = true;
							seekTo(currentPosition);
							alert2.dismiss();
						}
					}, new OnClickListener() {
						@Override
						public void onClick(View v) {
							play();
							alert2.dismiss();
						}
					});
				}
				// firstload is cleared after the same 200 ms delay, so buffering UI starts working
				// only after the first start.
				lv_vediolist.postDelayed(new Runnable() {// 首次加载结束
					@Override
					public void run() {
						firstload = false;
					}
				}, 200);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if(!isprepared){
				pd = pd.show(mContext, "正在加载，请稍后...",
						true, null);
			}
		}
	}
	
	/**
	 * Returns a new list of the entries whose isHead() is false, in their original order; the
	 * passed list is left unchanged.
	 */
	private ArrayList<VedioBean> RemoveHead(
			ArrayList<VedioBean> vedioList2) {
		ArrayList<VedioBean> list = new ArrayList<VedioBean>();
		for (int i = 0; i < vedioList2.size(); i++) {
			if(!vedioList2.get(i).isHead()){
				list.add(vedioList2.get(i));
			}
		}
		return list;
	}

	/**
	 * Previous is hidden on the first entry, next on the last; e.g. temp 2 with size 3 shows
	 * previous only.
	 */
	private void showLastAndNext(int temp, int size) {
		if(temp == 0){
			iv_last.setVisibility(View.GONE);
		} else{
			iv_last.setVisibility(View.VISIBLE);
		}
		if(size == temp+1){
			iv_next.setVisibility(View.GONE);
		} else if(size > 0){
			iv_next.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns the index of the first entry whose video URL equals the current bean's, compared
	 * with equals on the bean's URL, or -1 if none match.
	 */
	private int getPosition(VedioBean vebean,
			ArrayList<VedioBean> vedioList2) {
		int position = -1;
		for (int i = 0; i < vedioList2.size(); i++) {
			if(vebean.getVideoUrl().equals(vedioList2.get(i).getVideoUrl())){
				position = i;
				break;
			}
		}
		return position;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_last:
			// Previous and next each ask for confirmation, then move temp, reload, and move the
			// list highlight to the new lesson.
			if (temp > 0 && vedioList != null && vedioList.size()>0) {
				alert2 = DialogUtil.showAlert(mContext, "温馨提示", "是否播放上一节?",
						"确定", "取消", new OnClickListener() {
							@Override
							public void onClick(View v) {
								temp--;
								vebean = vedioList.get(temp);
								showLastAndNext(temp, size);
								reloadVedio();
								vAdapter.section = temp;
								vAdapter.notifyDataSetChanged();
								alert2.dismiss();
							}
						}, new OnClickListener() {
							@Override
							public void onClick(View v) {
								alert2.dismiss();
							}
						});
			}
			break;
		case R.id.bt_play:
			play();
			break;

		case R.id.bt_pause:
			pause();
			break;

		case R.id.iv_next:
			if (vedioList != null && temp < vedioList.size() - 1 && vedioList.size()>0) {
				alert2 = DialogUtil.showAlert(mContext, "温馨提示", "是否播放下一节?",
						"确定", "取消", new OnClickListener() {
							@Override
							public void onClick(View v) {
								temp++;
								vebean = vedioList.get(temp);
								showLastAndNext(temp, size);
								reloadVedio();
								vAdapter.section = temp;
								vAdapter.notifyDataSetChanged();
								alert2.dismiss();
							}
						}, new OnClickListener() {
							@Override
							public void onClick(View v) {
								alert2.dismiss();
							}
						});
			}
			break;

		case R.id.bt_stop:
			// isfinish is set before stopping, so the timer and surfaceDestroyed stop updating
			// state before finish().
			isfinish = true;
			try {
				if (mediaplayer != null && mediaplayer.isPlaying()) {
					pause();
					sv_vedio.stopPlayback();
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			finish();
			break;

		case R.id.rl_vediolist:
			// Opening the list closes the more panel and sets touch, which keeps the bars from
			// auto-hiding.
			if(ll_vediolist.getVisibility() == View.VISIBLE){
				ll_vediolist.setVisibility(View.GONE);
				iv_vediolist.setImageResource(R.drawable.vediolist_down);
				touch = false;
			} else{
				ll_vediolist.setVisibility(View.VISIBLE);
				iv_vediolist.setImageResource(R.drawable.vediolist_up);
				ll_more.setVisibility(View.GONE);
				touch = true;
			}
			break;
		case R.id.iv_slow:
			if (mediaplayer != null && isPrepared) {
				// Speed steps by 0.1 within 0.5..2.0. The BigDecimal rounding trims float drift
				// for display; e.g. 0.7000001 shows as "0.7x".
				vedio_speed -= 0.1f;
				if(vedio_speed < 0.5f){
					vedio_speed = 0.5f;
				}
				mediaplayer.setPlaybackSpeed(vedio_speed);
				float f = new BigDecimal(vedio_speed).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
				tv_play_speed.setText(f+"x");
			}
			break;
		case R.id.iv_quick:
			if (mediaplayer != null && isPrepared) {
				vedio_speed += 0.1f;
				if(vedio_speed > 2.0f){
					vedio_speed = 2.0f;
				}
				mediaplayer.setPlaybackSpeed(vedio_speed);
				float f = new BigDecimal(vedio_speed).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
				tv_play_speed.setText(f+"x");
			}
			break;
		case R.id.iv_lock:
			// Unlocking shows the bars again. Locking hides them, and from then on swipes are
			// ignored.
			if(islock){
				islock = false;
				iv_lock.setImageResource(R.drawable.ic_lock);
				ShowView();
			} else{
				islock = true;
				iv_lock.setImageResource(R.drawable.ic_locked);
				DialogUtil.showToast(mContext, "已锁屏");
				HidView();
			}
			break;
		case R.id.iv_more:
			// Opening this panel closes the lesson list, the mirror of the list toggle.
			if(ll_more.getVisibility() == View.VISIBLE){
				ll_more.setVisibility(View.GONE);
				touch = false;
			} else{
				ll_more.setVisibility(View.VISIBLE);
				ll_vediolist.setVisibility(View.GONE);
				iv_vediolist.setImageResource(R.drawable.vediolist_down);
				touch = true;
			}
			break;
		}
	}
	
	/**
	 * Loads the entry in vebean with the same address rewriting as initdate. It resets the
	 * position clock, progress and cached frame, then sets the new path. The prepared listener
	 * from initdate fires again and calls doPlay, which plays at once because the intro has
	 * already ended.
	 */
	private void reloadVedio(){
		if(vebean == null)
			return;
		path = vebean.getVideoUrl();
		String name = vebean.getName();
		if (path != null && !path.equals("")) {
			if(!isConnect(mContext)){
				DialogUtil.showToast(mContext, "本视频需要联网才能观看,请先联网!");
			} else{
				if(name != null)
					tv_vedioname.setText(name);
				
				if(path.startsWith("rtmpt") && path.length() > 5){
					path = "rtmp"+path.substring(5, path.length());// 将rtmpt开头的地址换成rtmp
				}
				
				try {// 将RTMP地址转换为新的地址
					String[] urls = path.split("mp4:streams");
					path = "rtmp://videofms.example/xxv/mp4:streams"+urls[1];
				} catch (Exception e) {
				}
				
				// The player is stopped and marked unprepared before the new path is set, so play,
				// pause and the timer ignore it until it is prepared again.
				sv_vedio.stopPlayback();
				isPrepared = false;
				currentPosition = 0;
				seekbase = 0;
				timeadd = 0;
				sb_progress.setProgress(0);
				bmp = null;
				pd = pd.show(mContext, "正在加载，请稍后...",
						true, null);
				sv_vedio.setVideoPath(path);
				bt_play.setVisibility(View.VISIBLE);
				bt_pause.setVisibility(View.INVISIBLE);
				bttype = true;
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		try {
			// Same shutdown as the stop button before the default back handling finishes the
			// activity.
			isfinish = true;
			if (mediaplayer != null && mediaplayer.isPlaying()) {
				pause();
				sv_vedio.stopPlayback();
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		super.onBackPressed();
	};

	/**
	 * Stores the estimated position before pausing so a later seek or resume starts from it.
	 * changebtn runs only if pause does not throw, and errors are swallowed. It does not check
	 * isPlaying, so callers decide by bttype.
	 */
	private synchronized void pause() {
		if(mediaplayer != null && isPrepared){
			try {
				currentPosition = seekbase + timeadd;
				mediaplayer.pause();
				changebtn();
			} catch (IllegalStateException e) {
			} catch (Exception e) {
			}
		}
	}

	/**
	 * When online it needs a prepared player and a finished intro. When offline, playback is
	 * allowed only if bufferPosition is more than 60 s ahead of the seek bar.
	 */
	private void play() {
		if (isConnect(mContext)) {
			if(mediaplayer != null && isPrepared && isEnded){
				sv_image.setVisibility(View.INVISIBLE);
				mediaplayer.start();
				changebtn();
			} else{
				DialogUtil.showToast(mContext, "视频加载中，请稍等...");
			}
		} else{
			if (bufferPosition - sb_progress.getProgress() > 60000) {
				if (mediaplayer != null && isPrepared) {
					DialogUtil.showToast(mContext, "开始播放视频");
					mediaplayer.start();
					changebtn();
				} else{
					DialogUtil.showToast(mContext, "视频加载中，请稍等...");
				}
			} else{
				DialogUtil.showToast(mContext, "本视频需要联网才能观看,请先联网!");
			}
		}
	}
	
	/**
	 * Stops the timer, then saves the position for this path only when it is more than 1 min in
	 * and more than 1 min from the end. Otherwise it saves 0, which doPlay treats as nothing to
	 * resume.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			task.cancel();
			timer.purge();
			timer.cancel();
			if(path!=null && !path.equals("")){
				if(currentPosition > 60000 && max - currentPosition > 60000){
					SharedUtil.saveVedioProgress(mContext, path, currentPosition);
				} else{
					SharedUtil.saveVedioProgress(mContext, path, 0);
				}
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Inner adapter that reads the activity's temp, vedioList and size. Rows mark the playing
	 * lesson (temp) with an icon and the highlighted row (section) as selected.
	 */
	public class VedioListAdapter extends BaseAdapter {

		private ArrayList<VedioBean> mList;
		private LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		/**
		 * Starts as the playing index. The first tap on another row only moves the highlight here,
		 * and a second tap on the same row plays it.
		 */
		private int section;

		public VedioListAdapter(Activity context, ArrayList<VedioBean> list) {
			mList = list;
			section = temp;
		}

		@Override
		public int getCount() {
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// Rows are recycled through a ViewHolder kept in the view tag, so lookups happen only
			// when a row is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_vediolistadapter,
						null);
				holder.tv_vedioname = (TextView) convertView
						.findViewById(R.id.tv_vedioname);
				holder.iv_isplay = (ImageView) convertView
				.findViewById(R.id.iv_isplay);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			VedioBean bean = mList.get(position);
			if (bean != null) {
				holder.tv_vedioname.setText(bean.getName());
				if(position == temp){
					holder.iv_isplay.setVisibility(View.VISIBLE);
				} else{
					holder.iv_isplay.setVisibility(View.INVISIBLE);
				}
				if(position == section){
					holder.tv_vedioname.setSelected(true);
				} else{
					holder.tv_vedioname.setSelected(false);
				}
				// The listener is set again on each bind, so a recycled row always acts on its
				// current position.
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(position == section){
							if (vedioList != null && vedioList.size()>0) {
								temp = section;
								vebean = vedioList.get(temp);
								showLastAndNext(temp, size);
								reloadVedio();
								notifyDataSetChanged();
								if(ll_vediolist.getVisibility() == View.VISIBLE){
									ll_vediolist.setVisibility(View.GONE);
									iv_vediolist.setImageResource(R.drawable.vediolist_down);
									touch = false;
								}
							}
						} else{
							DialogUtil.showToast(mContext, "再次点击播放该视频");
							section = position;
							notifyDataSetChanged();
						}
					}
				});
			}
			return convertView;
		}

		/**
		 * Holds the two row views looked up when a row is inflated.
		 */
		public class ViewHolder {
			TextView tv_vedioname;
			ImageView iv_isplay;
		}
	}
}
