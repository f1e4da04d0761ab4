/*
 * Drives paragraph-by-paragraph text-to-speech for a reader screen through a bound speech service,
 * and owns the bottom control panel for volume, voice gender, theme and closing. The host feeds
 * paragraphs in through addNewP or findSpeakingScroll, usually after TtsCallback has asked for
 * them; each paragraph is split into chunks of at most 128 characters and spoken one chunk at a
 * time. The service reports progress by broadcast, and HashMiscReceiver then advances to the next
 * chunk or paragraph, retries, or stops. The reading position lives in speakingList, currentP and
 * currentIndex, which stopSpeaking, closeTts and onDestroy_tts all reset. Nothing is spoken until
 * the service connects, and onDestroy_tts releases the binding and both receivers that the
 * constructor registers.
 */
package com.school.reader.online;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alrovia.R;
import com.alrovia.net.HttpUtil;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import net.alrovia.ttsplus.aidl.ITtsPlusService;

public class TtsReader {
	private TtsCallback callback;
	private Activity mContext;
	
	private TtsConn ttsConn;
	/**
	 * Null until onServiceConnected runs and again after onDestroy_tts, so every call on it first
	 * checks for null.
	 */
	private ITtsPlusService iTtsService;
	/**
	 * Written inside the task that bindTtsService queues and read in onDestroy_tts to decide
	 * whether unbindService is needed.
	 */
	private volatile boolean isBound;
	
	private HashMiscReceiver hashMiscReceiver;
	private NetChangeReceiver mNetChangeReceiver;
	private AlphaAnimation alphaHideTts, alphaShowTts, alphaCloseTts;
	
	private boolean isThemeNight;
	private int night_color_text1 = Color.parseColor("#6e7275");;
	private int colorSelect = Color.parseColor("#ffffff");
	private int unSelectColor =Color.parseColor("#333333");
	private int night_color_bg3 =Color.parseColor("#343434");
	private int night_color_bg4 =Color.parseColor("#101418");
	private int day_color_bg3 =Color.parseColor("#eeeeee");
	
	private TextView tv_speed_fast, tv_speed_slow, tv_tts_cancel;
	private View ttsView;
	private SeekBar sb_volume_adjust;
	private LinearLayout cancel_tts;
	private TextView tv_sex_adjust_male, tv_sex_adjust_female;

	private View v_tts_touchout, v_tts_animal;

	/**
	 * Counts consecutive retry broadcasts; the finished, error and stop broadcasts set it back to
	 * zero.
	 */
	private int tryNum;
	private int currentP;//当前所读段落在列表中的位置
	private int currentIndex;//当前段落中所读分割块的编号
	/**
	 * Set to null by stopSpeaking, closeTts and onDestroy_tts; addNewP and findSpeakingScroll
	 * create it again when content arrives.
	 */
	private ArrayList<ContentEntity> speakingList = new ArrayList<ContentEntity>();//正在阅读中段落列表
	private boolean isEnd;//是否已读到全书末尾
	/**
	 * Only while this is true does a finished broadcast move on to the next chunk, and only then
	 * does addNewP start speech by itself.
	 */
	private boolean speakingBoot;//自动阅读开启状态
	/**
	 * Set when a swipe asks the callback to change paragraph and cleared by findSpeakingScroll or
	 * scrollEnd, so one swipe yields one request until the host answers.
	 */
	private boolean scrollCheck;//换页阅读检查（防抖动）
	private static final int MAX_SPEAKING_CONTENT=128;//每次朗读的最大字数
	private String[] currentContent;//当前所读段落的分割体

	/**
	 * Inflates the panel hidden, wires every control to the speech service, builds the three fade
	 * animations and registers both broadcast receivers; the fontSizeMultiple argument is not read
	 * here.
	 */
	public TtsReader(Activity tempContext, float[] fontSizeMultiple,
			boolean isNight, TtsCallback callback) {
		mContext = tempContext;
		isThemeNight = isNight;
		this.callback = callback;
		ttsConn = new TtsConn();
		
		LayoutInflater mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ttsView = mInflater.inflate(R.layout.epub_bottom_tts, null);
		ttsView.setVisibility(View.GONE);
		// Tells a tap from a swipe: a tap pauses and shows the controls, a swipe pauses and asks
		// the host to change paragraph, and lifting the finger after a swipe restarts reading.
		ttsView.setOnTouchListener(new View.OnTouchListener() {
			boolean mIsWaitUpEvent;
			boolean mIsTtsScroll;
			int mTempX, mTempY, mDownX, mDownY;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mIsWaitUpEvent = true;
					mDownX = (int) event.getX();
					mDownY = (int) event.getY();
					// A press still held after 300 ms clears the wait flag, so a slow press is
					// neither a tap nor, unless it moves, a swipe.
					ttsView.postDelayed(mTimerForUpEvent, 300);
					break;
				case MotionEvent.ACTION_UP:
					if (mIsTtsScroll) {
						mIsTtsScroll = false;
						// Restarts at chunk 0 of the paragraph at currentP, which
						// findSpeakingScroll may already have moved to the paragraph the swipe
						// chose.
						prepareSpeaking();// 表示已经滑动，不能算是单击事件
					} else if (mIsWaitUpEvent) {
						mIsWaitUpEvent = false;// 否则是单击事件，那么下面就可以进行触发单击事件了。
						ttsView.removeCallbacks(mTimerForUpEvent);
						showTts();
						pauseSpeaking();
					}
					break;
				case MotionEvent.ACTION_MOVE:
					mTempX = (int) event.getX();
					mTempY = (int) event.getY();
					// 当滑动的时候，它的点总会变动，所以需要对它作是否在允许的范围内
					if (mIsWaitUpEvent
							&& (Math.abs(mTempX - mDownX) > 100 || Math
									.abs(mTempY - mDownY) > 100)) {
						// 超过指定距离，不能算单击事件
						mIsWaitUpEvent = false;// (这个值作为控制器使用，运用于up事件)
						mIsTtsScroll = true;
						ttsView.removeCallbacks(mTimerForUpEvent);
						Logger.d("", "移动超过指定距离，不算单击事件，触发滑动事件，暂停语音朗读");
						pauseSpeaking();
					}
					// While swiping, each further 80 dp of vertical travel requests another
					// paragraph; the anchor is reset below, but scrollCheck drops requests until
					// the host replies.
					if (mIsTtsScroll
							&& Math.abs(mTempY - mDownY) > DensityUtil.dip2px(mContext,80)) {
						Logger.d("", "上下滑动超过指定距离，切换语音段落");
						// A finger moving down (positive y difference) goes to the previous
						// paragraph and a finger moving up goes to the next.
						if (mTempY - mDownY > 0) {
							scrollLastSpeaking();
						} else {
							scrollNextSpeaking();
						}
						mDownX = mTempX;
						mDownY = mTempY;
					}
					break;
				default:
					break;
				}
				return true;
			}
			Runnable mTimerForUpEvent = new Runnable() {

				@Override
				public void run() {
					if (mIsWaitUpEvent) {
						mIsWaitUpEvent = false;
					}
				}

			};
		});
		
		tv_speed_fast = (TextView) ttsView.findViewById(R.id.tv_speed_fast);
		tv_speed_slow = (TextView) ttsView.findViewById(R.id.tv_speed_slow);
		tv_tts_cancel = (TextView) ttsView.findViewById(R.id.tv_tts_cancel);

		v_tts_touchout = ttsView.findViewById(R.id.v_tts_touchout);
		v_tts_touchout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideTts();
				resumeSpeaking();
			}
		});
		v_tts_animal = ttsView.findViewById(R.id.v_tts_animal);
		// Registering a listener makes this view clickable, so it takes the taps that would
		// otherwise reach the views beneath it.
		v_tts_animal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		sb_volume_adjust = (SeekBar) ttsView
				.findViewById(R.id.sb_volume_adjust);
		// Volume steps run from 0 to 9, and the service receives the raw progress value.
		sb_volume_adjust.setMax(9);
		sb_volume_adjust
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						try {
							if (iTtsService != null) {
								iTtsService.setVolume(seekBar.getProgress());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
					}
				});

		// Stops speech, fades the panel out and clears the reading state, then tells the host to
		// remove its highlight of the spoken paragraph.
		cancel_tts = (LinearLayout) ttsView.findViewById(R.id.cancel_tts);
		cancel_tts.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelSpeaking();
				closeTts();
				TtsReader.this.callback.hideSpeakingContent();
			}
		});

		tv_sex_adjust_female = (TextView) ttsView
				.findViewById(R.id.tv_sex_adjust_female);
		tv_sex_adjust_male = (TextView) ttsView
				.findViewById(R.id.tv_sex_adjust_male);
		tv_sex_adjust_female.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (iTtsService != null) {
						// Gender code "0" selects the female voice and marks the female button as
						// chosen in the current theme's colours.
						iTtsService.setGender("0");
						if (isThemeNight) {
							tv_sex_adjust_female
									.setBackgroundResource(R.drawable.bg_blue_right_corner);
							tv_sex_adjust_male
									.setBackgroundResource(R.drawable.bg_blue_left_stroke);
							tv_sex_adjust_male.setTextColor(night_color_text1);
						} else {
							tv_sex_adjust_female
									.setBackgroundResource(R.drawable.bg_red_right_corner);
							tv_sex_adjust_male
									.setBackgroundResource(R.drawable.bg_grey_left_stroke);
							tv_sex_adjust_male.setTextColor(unSelectColor);
						}
						tv_sex_adjust_female.setTextColor(colorSelect);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		tv_sex_adjust_male.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The male voice is refused without a network connection; the toast says
					// offline mode supports only the female voice.
					if (!HttpUtil.checkNet(mContext)) {
						DialogUtil.showToast(mContext, "离线模式只支持女生");
						return;
					}
					if (iTtsService != null) {
						iTtsService.setGender("1");
						if (isThemeNight) {
							tv_sex_adjust_female
									.setBackgroundResource(R.drawable.bg_blue_right_stroke);
							tv_sex_adjust_female.setTextColor(night_color_text1);
							tv_sex_adjust_male
									.setBackgroundResource(R.drawable.bg_blue_left_corner);
						} else {
							tv_sex_adjust_female
									.setBackgroundResource(R.drawable.bg_grey_right_stroke);
							tv_sex_adjust_female.setTextColor(unSelectColor);
							tv_sex_adjust_male
									.setBackgroundResource(R.drawable.bg_red_left_corner);
						}
						tv_sex_adjust_male.setTextColor(colorSelect);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// Fade used by hideTts: the panel stays unclickable while it runs, and at its end the two
		// overlay views are removed and clicks are allowed again.
		alphaHideTts = new AlphaAnimation(1.0f, 0.0f);
		alphaHideTts.setDuration(300);
		alphaHideTts.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				ttsView.setClickable(true);
				v_tts_touchout.setClickable(true);
				v_tts_touchout.setVisibility(View.GONE);
				v_tts_animal.setVisibility(View.GONE);
			}
		});
		alphaShowTts = new AlphaAnimation(0.0f, 1.0f);
		alphaShowTts.setDuration(300);
		// Fade used by closeTts; at its end the whole panel goes GONE and the cancel button is
		// clickable again.
		alphaCloseTts = new AlphaAnimation(1.0f, 0.0f);
		alphaCloseTts.setDuration(300);
		alphaCloseTts.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				cancel_tts.setClickable(true);
				ttsView.setVisibility(View.GONE);
			}
		});

		// Both receivers stay registered until onDestroy_tts unregisters them.
		hashMiscReceiver = new HashMiscReceiver();
		mContext.registerReceiver(hashMiscReceiver, new IntentFilter(
				"com.alrovia.hashmisc"));

		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		mNetChangeReceiver = new NetChangeReceiver();
		mContext.registerReceiver(mNetChangeReceiver, filter);
	}

	/*
	 * 语音面板回调
	 */
	public interface TtsCallback {
		/**
		 * The two scroll methods get the position of the paragraph being read;
		 * prepareSpeakingContent asks for content from scratch, and prepareSpeakingNext asks for
		 * content after the given chapter and paragraph, which arrives through addNewP.
		 */
		public void scrollNextSpeaking(int chapIndex,int pIndex);
		public void scrollLastSpeaking(int chapIndex,int pIndex);
		public void showSpeakingContent(int chapIndex, int pIndex);
		public void hideSpeakingContent();
		public void prepareSpeakingContent();
		public void prepareSpeakingNext(int chapIndex, int pIndex);
	}
	
	/**
	 * Blocks clicks and shows the overlay views before the fade starts; the animation listener
	 * undoes this when the fade ends.
	 */
	private void hideTts() {
		ttsView.setClickable(false);
		v_tts_touchout.setClickable(false);
		v_tts_touchout.setVisibility(View.VISIBLE);
		v_tts_animal.setVisibility(View.VISIBLE);
		ttsView.setVisibility(View.VISIBLE);
		ttsView.startAnimation(alphaHideTts);
	}

	/**
	 * The reading state is cleared at once, while the panel only disappears when the 300 ms fade
	 * ends.
	 */
	private void closeTts() {
		cancel_tts.setClickable(false);
		v_tts_touchout.setVisibility(View.VISIBLE);
		v_tts_animal.setVisibility(View.VISIBLE);
		ttsView.setVisibility(View.VISIBLE);
		ttsView.startAnimation(alphaCloseTts);
		
		speakingList = null;
		currentContent = null;
		currentP=0;
		currentIndex=0;
		speakingBoot=false;
		isEnd=false;
	}

	public void showTts() {
		v_tts_touchout.setVisibility(View.VISIBLE);
		v_tts_animal.setVisibility(View.VISIBLE);
		ttsView.setVisibility(View.VISIBLE);
		ttsView.startAnimation(alphaShowTts);
	}

	/**
	 * Loads the service's volume and gender into the controls; the volume comes back as a string
	 * and is parsed, and any failure leaves the gender at "0" (female).
	 */
	private void setTtsState() {
		if (iTtsService != null) {
			try {
				int volume = Integer.parseInt(iTtsService.getVolume());
				sb_volume_adjust.setProgress(volume);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		String gender = "0";
		if (iTtsService != null) {
			try {
				gender = iTtsService.getGender();
			} catch (Exception e) {
				gender = "0";
			}
		}
		// Any gender value other than "0" is shown as male.
		if ("0".equalsIgnoreCase(gender)) {
			if (isThemeNight) {
				tv_sex_adjust_female
						.setBackgroundResource(R.drawable.bg_blue_right_corner);
				tv_sex_adjust_male
						.setBackgroundResource(R.drawable.bg_blue_left_stroke);
				tv_sex_adjust_male.setTextColor(night_color_text1);
			} else {
				tv_sex_adjust_female
						.setBackgroundResource(R.drawable.bg_red_right_corner);
				tv_sex_adjust_male
						.setBackgroundResource(R.drawable.bg_grey_left_stroke);
				tv_sex_adjust_male.setTextColor(unSelectColor);
			}
			tv_sex_adjust_female.setTextColor(colorSelect);
		} else {
			if (isThemeNight) {
				tv_sex_adjust_female
						.setBackgroundResource(R.drawable.bg_blue_right_stroke);
				tv_sex_adjust_female.setTextColor(night_color_text1);
				tv_sex_adjust_male
						.setBackgroundResource(R.drawable.bg_blue_left_corner);
			} else {
				tv_sex_adjust_female
						.setBackgroundResource(R.drawable.bg_grey_right_stroke);
				tv_sex_adjust_female.setTextColor(unSelectColor);
				tv_sex_adjust_male
						.setBackgroundResource(R.drawable.bg_red_left_corner);
			}
			tv_sex_adjust_male.setTextColor(colorSelect);
		}
	}

	/**
	 * The bind is run as a task on the manager from TaskManagerFactory, and isBound records
	 * whether the system accepted the request.
	 */
	public void bindTtsService() {
		TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
			@Override
			public void execute() {
				try {
					// The intent is limited to this application's own package, so only a service
					// declared in this app can answer it.
					Intent intent = new Intent("net.alrovia.ttsplus.openTtsPlusService");
					intent.setPackage(mContext.getPackageName());
					boolean result = mContext.bindService(intent, ttsConn,
							Context.BIND_AUTO_CREATE);
					if (result) {
						isBound = true;
					}
					Logger.i("tts", "bindTtsService:" + result);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onTaskNumChanged(int taskNum) {
			}
		});
	}

	/**
	 * Asks the service over IPC; when the service is missing or the call fails, the answer is
	 * false.
	 */
	public boolean isSpeaking() {
		try {
			if (iTtsService != null) {
				return iTtsService.isSpeaking();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private class TtsConn implements ServiceConnection {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			Logger.e("TTS", "语音服务失去连接");
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// With paragraphs already queued, reading resumes from them; otherwise the host is
			// asked for content, which comes back through addNewP.
			iTtsService = ITtsPlusService.Stub.asInterface(service);
			Logger.e("TTS", "语音服务启动成功");
			if(speakingList != null && speakingList.size() > 0){
				prepareSpeaking();
			}else{
				callback.prepareSpeakingContent();
			}
			
			// Posted to the panel's view queue so the controls are updated on the UI thread.
			ttsView.post(new Runnable() {
				@Override
				public void run() {
					setTtsState();
				}
			});
		}
	}

	/**
	 * Starts or restarts reading at currentP: a split paragraph restarts at chunk 0; otherwise the
	 * paragraph at currentP is split, spoken and highlighted; with nothing left it ends the book
	 * or asks the host for more.
	 */
	private void prepareSpeaking() {
		// The hardware volume keys now control the music stream while the reader is open.
		mContext.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		try {
			if (iTtsService != null) {
				if (currentContent != null && currentContent.length != 0) {
					currentIndex=0;	
					startSpeaking(currentContent[0]);
				} else if(speakingList !=null && speakingList.size() >currentP){
					ContentEntity entity=speakingList.get(currentP);
					currentContent=genSpeakingContent(entity.content);
					currentIndex=0;	
					startSpeaking(currentContent[0]);
					callback.showSpeakingContent(entity.chapIndex,entity.pIndex);
				}else{
					if(isEnd){
						//阅读到底了
						DialogUtil.showToast(mContext, "全书朗读完毕");
						stopSpeaking();
					}else if (speakingList == null || speakingList.size() == 0) {
						callback.prepareSpeakingContent();
					} else {
						// There are paragraphs but currentP is past the end, so the host is asked
						// for what follows the last stored one.
						ContentEntity entity=speakingList.get(speakingList.size() -1);
						callback.prepareSpeakingNext(entity.chapIndex, entity.pIndex);//加载内容
					}
				}
			} else {
				// Without a service the bind is started; onServiceConnected calls this method
				// again once paragraphs are queued.
				bindTtsService();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs after a finished broadcast has already added one to currentIndex: speaks the next chunk
	 * when one is left, otherwise moves currentP to the next paragraph.
	 */
	private void SpeakingNext(){
		try {
			if (iTtsService != null) {
				if (currentContent != null && currentContent.length > currentIndex ) {
					startSpeaking(currentContent[currentIndex]);
				} else {	
					currentP ++;
					currentContent = null;
					if(speakingList !=null && speakingList.size() >currentP){
						ContentEntity entity=speakingList.get(currentP);
						currentContent=genSpeakingContent(entity.content);
						currentIndex=0;
						startSpeaking(currentContent[0]);
						callback.showSpeakingContent(entity.chapIndex,entity.pIndex);
						// Loads ahead when fewer than three paragraphs remain from currentP, e.g.
						// size 5 and currentP 3 gives 2, so content after the last entry is
						// requested.
						if(speakingList.size() - currentP <3){
							entity=speakingList.get(speakingList.size() -1);
							callback.prepareSpeakingNext(entity.chapIndex, entity.pIndex);//加载内容
						}
					}else{
						if(isEnd){
							//阅读到底了
							DialogUtil.showToast(mContext, "全书朗读完毕");
							stopSpeaking();
						}else if (speakingList == null || speakingList.size() == 0) {
							callback.prepareSpeakingContent();
						} else {
							ContentEntity entity=speakingList.get(speakingList.size() -1);
							callback.prepareSpeakingNext(entity.chapIndex, entity.pIndex);//加载内容
						}
					}
				}
			} else {
				bindTtsService();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Splits text into chunks of at most MAX_SPEAKING_CONTENT characters by ceiling division: 300
	 * characters give (299/128)+1 = 3 chunks, [0,128), [128,256) and [256,300); 128 characters
	 * give one chunk and 129 give two.
	 */
	private String[] genSpeakingContent(String content){
		try {
			if(TextUtils.isEmpty(content) || content.length()<=0){
				// Empty or null text still yields one empty chunk, so callers may always read
				// element 0.
				return new String[] { "" };
			}
			int size = ((content.length() - 1)/MAX_SPEAKING_CONTENT)+1;
			String[] strings = new String[size];
			for (int j = 0; j < size; j++) {
				int start = Math.min(j*MAX_SPEAKING_CONTENT, content.length());
				int end = Math.min((j+1)*MAX_SPEAKING_CONTENT, content.length());
				strings[j] = content.substring(start, end);
			}
			return strings;
		} catch (Exception e) {
			e.printStackTrace();
			return new String[] { "" };
		}
	}

	public void startSpeaking(String content) {
		try {
			if (iTtsService != null) {
				Logger.i("tts: ", "startSpeaking\n" + content);
				// Line breaks are removed before the text is handed to the service.
				iTtsService.startSpeaking(content.replace("\n", ""));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void cancelSpeaking() {
		Logger.i("tts: ", "cancelSpeaking");
		try {
			if (iTtsService != null)
				iTtsService.cancelSpeaking();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cancels speech, drops the service reference and resets the reading state in addition to
	 * releasing the binding and receivers.
	 */
	public void onDestroy_tts() {
		try {
			cancelSpeaking();
			// Unbinds whenever a bind request was accepted. Receivers are unregistered in every case.
			if (isBound) {
				mContext.unbindService(ttsConn);
				isBound = false;
			}
			iTtsService=null;
			mContext.unregisterReceiver(hashMiscReceiver);
			hashMiscReceiver=null;
			mContext.unregisterReceiver(mNetChangeReceiver);
			mNetChangeReceiver =null;
			speakingList = null;
			currentContent = null;
			currentP=0;
			currentIndex=0;
			speakingBoot=false;
			isEnd=false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public class HashMiscReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The action is carried in the "hashmisc" extra; each branch below handles one action
			// code and resets or updates tryNum.
			String cmd = intent.getStringExtra("hashmisc");
			// A start-up error from the service is logged and ends the reading session.
			if (cmd.equalsIgnoreCase("action_code_tts_boot_error")) {
				try {
					int error = intent.getIntExtra("hashmisc_data2", 0);
					String errormsg = intent.getStringExtra("hashmisc_data");
					Logger.e("tts",error + errormsg);
				} catch (Exception e) {
				}
				stopSpeaking();
				tryNum = 0;
			} else if (cmd.equalsIgnoreCase("action_code_tts_again")) {			
				Logger.e("tts","重新阅读");
				tryNum = tryNum + 1;
				try {
					if (iTtsService != null) {
						if(iTtsService.isSpeaking()){
							iTtsService.cancelSpeaking();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (tryNum > 20) {
					DialogUtil.showToast(mContext, "网络不稳定，退出朗读模式.");
					stopSpeaking();
				}else{
					ttsView.postDelayed(new Runnable(){
						@Override
						public void run() {
							prepareSpeaking();
						}					
					}, 200);
				}
			} else if (cmd.equalsIgnoreCase("action_code_tts_finished")) {
				// 语音服务读完当前部分，继续读下一段
				Logger.i("tts","开始读下一段");
				// Advancing only when auto-reading is on keeps a finished chunk from starting the
				// next one after the session has been stopped or closed.
				if(speakingBoot){
					currentIndex++;
					SpeakingNext();
				}
				tryNum = 0;
			} else if(cmd.equalsIgnoreCase("action_code_tts_stop")){
				stopSpeaking();
				tryNum=0;
			}
		}
	}

	/**
	 * Shows the voice-gender row only while a network is available, which matches the male voice
	 * needing a connection.
	 */
	class NetChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (HttpUtil.checkNet(context)) {
				ttsView.findViewById(R.id.v_tts_sex).setVisibility(View.VISIBLE);
			} else {
				ttsView.findViewById(R.id.v_tts_sex).setVisibility(View.GONE);
			}
		}
	}
	
	public View getLayout(){
		return ttsView;
	}

	/**
	 * Turns auto-reading on, then either asks the host for content or binds first, in which case
	 * onServiceConnected makes the request.
	 */
	public void bootSpeaking() {
		this.speakingBoot = true;
		if (iTtsService != null) {
			callback.prepareSpeakingContent();
		} else {
			bindTtsService();
		}
	}

	/**
	 * Appends a paragraph unless one with the same chapter and paragraph index is already queued,
	 * then starts reading when auto-reading is on and the service reports nothing playing.
	 */
	public void addNewP(int chapIndex, int pIndex, String content) {
		if (speakingList == null) {
			speakingList = new ArrayList<ContentEntity>();
		}
		if(!Exsit(chapIndex, pIndex)){
			ContentEntity entity = new ContentEntity();
			entity.chapIndex=chapIndex;
			entity.pIndex=pIndex;
			entity.content=content;	
			speakingList.add(entity);
		}
		if(!isSpeaking() && speakingBoot){
			prepareSpeaking();
		}
	}
	
	/**
	 * Linear scan comparing both indices; it expects speakingList to be non-null, which both
	 * callers make sure of.
	 */
	private boolean Exsit(int chapIndex, int pIndex){
		for(ContentEntity i:speakingList){
			if( i.chapIndex==chapIndex  && i.pIndex ==pIndex){
				return true;
			}
		}
		return false;
	}

	/**
	 * Repaints the gender buttons, the dividers, the background rows, the cancel button and the
	 * volume bar in the day or night palette.
	 */
	public void setThemeMode(boolean isThemeNight) {
		this.isThemeNight = isThemeNight;
		String gender = "0";
		if (iTtsService != null) {
			try {
				gender = iTtsService.getGender();
			} catch (Exception e) {
				gender = "0";
			}
		}
		if ("0".equalsIgnoreCase(gender)) {
			if (this.isThemeNight) {
				tv_sex_adjust_female
						.setBackgroundResource(R.drawable.bg_blue_right_corner);
				tv_sex_adjust_male
						.setBackgroundResource(R.drawable.bg_blue_left_stroke);
				tv_sex_adjust_male.setTextColor(night_color_text1);
			} else {
				tv_sex_adjust_female
						.setBackgroundResource(R.drawable.bg_red_right_corner);
				tv_sex_adjust_male
						.setBackgroundResource(R.drawable.bg_grey_left_stroke);
				tv_sex_adjust_male.setTextColor(unSelectColor);
			}
			tv_sex_adjust_female.setTextColor(colorSelect);
		} else {
			if (this.isThemeNight) {
				tv_sex_adjust_female
						.setBackgroundResource(R.drawable.bg_blue_right_stroke);
				tv_sex_adjust_female.setTextColor(night_color_text1);
				tv_sex_adjust_male
						.setBackgroundResource(R.drawable.bg_blue_left_corner);
			} else {
				tv_sex_adjust_female
						.setBackgroundResource(R.drawable.bg_grey_right_stroke);
				tv_sex_adjust_female.setTextColor(unSelectColor);
				tv_sex_adjust_male
						.setBackgroundResource(R.drawable.bg_red_left_corner);
			}
			tv_sex_adjust_male.setTextColor(colorSelect);
		}

		if (this.isThemeNight) {
			ttsView.findViewById(R.id.v_tts_line1).setBackgroundColor(
					night_color_bg3);
			ttsView.findViewById(R.id.v_tts_line2).setBackgroundColor(
					night_color_bg3);
			ttsView.findViewById(R.id.v_tts_line3).setBackgroundColor(
					night_color_bg3);
			ttsView.findViewById(R.id.v_tts_speed).setBackgroundColor(
					night_color_bg4);
			ttsView.findViewById(R.id.v_tts_sex).setBackgroundColor(
					night_color_bg4);
			cancel_tts.setBackgroundColor(night_color_bg4);
			tv_speed_fast.setTextColor(night_color_text1);
			tv_speed_slow.setTextColor(night_color_text1);
			tv_tts_cancel.setTextColor(night_color_text1);
			Drawable canceldrawable=mContext.getResources().getDrawable(R.drawable.cancel_tts_night);
			// setCompoundDrawables needs bounds set on the drawable first, here 24 dp square.
			canceldrawable.setBounds(0, 0, DensityUtil.dip2px(mContext, 24), DensityUtil.dip2px(mContext, 24));				
			tv_tts_cancel.setCompoundDrawables(canceldrawable, null, null,null);
			sb_volume_adjust.setThumb(mContext.getResources().getDrawable(
					R.drawable.seeek_bar_thum_b_new_night));
			// The old progress drawable's bounds are copied onto the new one so the bar keeps its
			// place without a new layout pass.
			Rect volume = sb_volume_adjust.getProgressDrawable().getBounds();// 获取设置文件中的进度条长度
			sb_volume_adjust.setProgressDrawable(mContext.getResources()
					.getDrawable(R.drawable.thumbar_new_night));
			sb_volume_adjust.getProgressDrawable().setBounds(volume);
		} else {
			ttsView.findViewById(R.id.v_tts_line1).setBackgroundColor(
					day_color_bg3);
			ttsView.findViewById(R.id.v_tts_line2).setBackgroundColor(
					day_color_bg3);
			ttsView.findViewById(R.id.v_tts_line3).setBackgroundColor(
					day_color_bg3);
			ttsView.findViewById(R.id.v_tts_speed).setBackgroundColor(
					colorSelect);
			ttsView.findViewById(R.id.v_tts_sex).setBackgroundColor(
					colorSelect);
			cancel_tts.setBackgroundColor(colorSelect);
			tv_speed_fast.setTextColor(unSelectColor);
			tv_speed_slow.setTextColor(unSelectColor);
			tv_tts_cancel.setTextColor(unSelectColor);
			Drawable canceldrawable=mContext.getResources().getDrawable(R.drawable.cancel_tts);
			canceldrawable.setBounds(0, 0, DensityUtil.dip2px(mContext, 24), DensityUtil.dip2px(mContext, 24));				
			tv_tts_cancel.setCompoundDrawables(canceldrawable, null, null,null);
			sb_volume_adjust.setThumb(mContext.getResources().getDrawable(
					R.drawable.thumb_red_round));
			Rect volume = sb_volume_adjust.getProgressDrawable().getBounds();// 获取设置文件中的进度条长度
			sb_volume_adjust.setProgressDrawable(mContext.getResources()
					.getDrawable(R.drawable.thumbar_new));
			sb_volume_adjust.getProgressDrawable().setBounds(volume);
		}
	}

	/**
	 * Hiding is posted to the panel's queue while the speech and state reset happen at once; the
	 * host is told to remove its highlight.
	 */
	public void stopSpeaking() {
		try {
			ttsView.post(new Runnable() {
				@Override
				public void run() {
					ttsView.setVisibility(View.GONE);
				}
			});
			cancelSpeaking();
			callback.hideSpeakingContent();
			speakingList = null;
			currentContent = null;
			currentP=0;
			currentIndex=0;
			speakingBoot=false;
			isEnd=false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void pauseSpeaking() {
		try {
			if (iTtsService != null) {
				Logger.e("tts","pauseSpeaking");
				iTtsService.pauseSpeaking();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Resumes only when the service says it is paused, so calling this while speech is playing or
	 * stopped does nothing.
	 */
	public void resumeSpeaking() {
		try {
			if (iTtsService != null) {
				if(iTtsService.isPause()){
					iTtsService.resumeSpeaking();
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Records that the host has no more content; if no unread paragraph is left at currentP,
	 * reading ends now, otherwise SpeakingNext or prepareSpeaking ends it when the list runs out.
	 */
	public void findEnd(boolean b) {
		//已经处于读到底状态
		isEnd=true;
		if(speakingList==null || speakingList.size() <= currentP){
			//阅读到底了
			DialogUtil.showToast(mContext, "全书朗读完毕");
			stopSpeaking();
		}
	}
	
	/**
	 * Uses the same look-ahead rule as SpeakingNext: with fewer than three paragraphs left from
	 * currentP, content after the last entry is requested.
	 */
	public void checkList(){
		if(speakingList!=null && speakingList.size() != 0 && speakingList.size() - currentP <3){
			ContentEntity entity=speakingList.get(speakingList.size() -1);
			callback.prepareSpeakingNext(entity.chapIndex, entity.pIndex);//加载内容
		}
	}
	
	//通知回调切换到下一段
	private void scrollNextSpeaking(){
		// Passes the paragraph now being read; the host works out the next one and answers through
		// findSpeakingScroll.
		if(!scrollCheck && speakingList != null && speakingList.size() > currentP){
			scrollCheck = true;
			ContentEntity entity = speakingList.get(currentP);
			callback.scrollNextSpeaking(entity.chapIndex, entity.pIndex);
		}
	}
	
	//通知回调切换到上一段
	private void scrollLastSpeaking(){
		// Passes the paragraph now being read; the host works out the previous one and answers
		// through findSpeakingScroll.
		if(!scrollCheck && speakingList != null && speakingList.size() > currentP){
			scrollCheck = true;
			ContentEntity entity = speakingList.get(currentP);
			callback.scrollLastSpeaking(entity.chapIndex, entity.pIndex);
		}
	}
	
	/**
	 * Adds the paragraph chosen by a swipe, keeps the list in reading order and points currentP at
	 * it; the next prepareSpeaking will split it afresh.
	 */
	public void findSpeakingScroll(int chapIndex, int pIndex, String content) {
		if (speakingList == null) {
			speakingList = new ArrayList<ContentEntity>();
		}
		if(!Exsit(chapIndex, pIndex)){
			ContentEntity entity = new ContentEntity();
			entity.chapIndex=chapIndex;
			entity.pIndex=pIndex;
			entity.content=content;	
			speakingList.add(entity);
		}
		// Sorts by chapter and then by paragraph, e.g. (2,5), (1,9), (2,1) becomes (1,9), (2,1),
		// (2,5), so paragraphs above the current one are read in order too.
		Collections.sort(speakingList, new Comparator<ContentEntity>() {
			@Override
			public int compare(ContentEntity o1, ContentEntity o2) {
				if (o1.chapIndex == o2.chapIndex) {
					return o1.pIndex - o2.pIndex;
				} else {
					return o1.chapIndex - o2.chapIndex;
				}
			}
		});
		// Entries are unique by chapter and paragraph, so at most one position matches;
		// currentContent is cleared so the new paragraph gets split.
		for (int i=0 ; i <speakingList.size();i++) {				
			if(speakingList.get(i).chapIndex ==chapIndex && speakingList.get(i).pIndex ==pIndex){			
				currentP=i;
				currentIndex=0;
				currentContent=null;
			}
		}
		if(scrollCheck){
			scrollCheck = false;
		}
	}

	/**
	 * Lets the host clear the swipe guard when a swipe produced no new paragraph, so the next
	 * swipe can send a request.
	 */
	public void scrollEnd() {
		if(scrollCheck){
			scrollCheck = false;
		}
	}
	
}
