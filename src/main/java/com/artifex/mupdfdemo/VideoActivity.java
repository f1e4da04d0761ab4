/*
 * Plays a video, whose path comes in the launching Intent's extras, on a SurfaceView with a
 * background image, play/pause, seek, volume and mute controls, and hands the playback position
 * and play state back as the activity result when closed. Playback can first run an intro clip
 * from the app's raw resources in a VideoView, and that clip's completion starts or resumes the
 * main player. startVideo creates the main MediaPlayer on a worker thread and publishes it through
 * mMediaPlayer and mIsReady, which the buttons, seek bars, timer handler and surface callbacks
 * check before use. The play button's view id holds its state (VP_PLAYING, VP_STOPED, VP_PAUSEED)
 * and the volume button's id holds V_NOR or V_SILENCE. A one-second Timer posts to a main-thread
 * Handler that refreshes the seek bar and time label.
 */
package com.artifex.mupdfdemo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.VideoView;

import com.alrovia.R;
import com.alrovia.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registered as its own surface holder's callback in onCreate, so surfaceCreated and
 * surfaceDestroyed attach and pause the player as the surface appears and goes away.
 */
public class VideoActivity extends Activity implements SurfaceHolder.Callback {
	String TAG = "VideoActivity";
	private VideoView videoStart;// 视频开头文件
	//video player string
	final int VP_PLAYING = 1;
	final int VP_STOPED = 2;
	final int VP_PAUSEED = 3;
	//volume type
	final int V_NOR = 1;//no silence
	final int V_SILENCE = 2;//silence
	// surface
	private SurfaceView surfaceView = null;
	// mediaPlayer
	private MediaPlayer mMediaPlayer = null;
	// vertical seek bar
	private VerticalSeekBar vseekBar = null;
	// button
	private ImageButton volumeButton = null;
	// textview
	private TextView sizeTextView = null;
	// is ready
	private boolean mIsReady = false;
	// progress bar
	private ProgressBar mVideProgressBar = null;
	// current play position
	private int mnCurrentPosition = 0;
	// video path
	private String mstrPath = null;
	// image path
	private String mstrImagePath = null;
	// is playing
	private boolean mIsStarting = false;
	// play button
	private ImageButton playerButton = null;
	// background image view
	private ImageView mBackgroundImageView = null;
	private Bitmap mBackgroundBitmap = null;
	private Handler handler = null;
	private SeekBar mSeekBar = null;
	private TextView mTimeTextView = null;
	private Context mContext = null;
	private VideoActivity thisActivity = null;
	private RelativeLayout relativelayout_main = null;
	private LinearLayout linearlayout_volume = null;// 音量调节
	private LinearLayout buttonRelat = null;
	private TextView cennect_ind_textview = null;// 检验网络
	private SurfaceHolder mSurfaceHolder = null;
	private int maxVolume = 0;
	private int currentVolume = 0;
	/**
	 * While true, play taps run the intro clip before the main video, and the intro's completion
	 * sets it false.
	 */
	private boolean isFirst = true;
	private boolean isEnded = false; // 开头视频播放完毕
	private Timer mTimer = null;
	private Timer mTimerOnClick = null;
	private TimerTask mTaskOnClick = null;
	private View.OnClickListener mOnClickListener = null;
	private Handler mOnclickHandler = null;

	private boolean mIsPlaying = false;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video);
		mContext = this;

		thisActivity = this;
		//get data
		Bundle bundle = getIntent().getExtras();
		//current position
		mnCurrentPosition = bundle.getInt("getCurrentPosition");
		mIsStarting = bundle.getBoolean("isStarting");
		mstrPath = bundle.getString("strPath");
		mstrImagePath = bundle.getString("strIconPath");

		isFirst = bundle.getBoolean("isFirst");
		// 图片背景
		mBackgroundImageView = (ImageView) findViewById(R.id.iv_car);
		// Needs mstrImagePath, read just above, and the image view found on the previous line.
		loadImage();

		cennect_ind_textview = (TextView) findViewById(R.id.cennect_ind_textview);
		cennect_ind_textview.setVisibility(View.GONE);
		//progress bar
		mVideProgressBar = (ProgressBar) findViewById(R.id.videoProgressBar);
		mVideProgressBar.setVisibility(View.GONE);
		// 主页面layout
		relativelayout_main = (RelativeLayout) findViewById(R.id.relativelayout_main);
		// 音量layout
		linearlayout_volume = (LinearLayout) findViewById(R.id.linearlayout_volume);
		buttonRelat = (LinearLayout) findViewById(R.id.buttonRelat);

		// surface
		surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		// Frames are pushed into this holder by the MediaPlayer once setDisplay attaches it.
		surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceView.getHolder().addCallback(this);
		surfaceView.setBackgroundColor(Color.TRANSPARENT);
		// video player
		videoStart = (VideoView) findViewById(R.id.video_pdf);
		videoStart.setMediaController(new MediaController(mContext));
		// When the extras say playback was running, resume at once from mnCurrentPosition without
		// the intro clip.
		if (mIsStarting) {
			startVideo(mstrPath, mIsStarting);
		}
		// 单击view，设置layout消失和出现
		surfaceView.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (buttonRelat.getVisibility() == View.VISIBLE) {
					buttonRelat.setVisibility(View.GONE);
					linearlayout_volume.setVisibility(View.GONE);
				} else {
					buttonRelat.setVisibility(View.VISIBLE);
					linearlayout_volume.setVisibility(View.VISIBLE);
				}
			}
		});
		// 单击view，设置layout消失和出现
		mBackgroundImageView.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (buttonRelat.getVisibility() == View.VISIBLE) {
					buttonRelat.setVisibility(View.GONE);
					linearlayout_volume.setVisibility(View.GONE);
				} else {
					buttonRelat.setVisibility(View.VISIBLE);
					linearlayout_volume.setVisibility(View.VISIBLE);
				}
			}
		});

		playerButton = (ImageButton) findViewById(R.id.playerButton);
		//如果开始播放，设置按钮图片为暂停
		if (mIsStarting) {
			//set start
			playerButton.setId(VP_PLAYING);
			playerButton.setImageResource(R.drawable.pdf_pause_n);
		} else {
			//stop start
			playerButton.setId(VP_STOPED);
			playerButton.setImageResource(R.drawable.pdf_player_n);
		}
		playerButton.setBackgroundColor(Color.TRANSPARENT);
		playerButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				cennect_ind_textview.setVisibility(View.GONE);
				mVideProgressBar.setVisibility(View.GONE);
				// 停止状态
				if (playerButton.getId() == VP_STOPED
						|| (playerButton.getId() == VP_PAUSEED && mIsReady == false)) {
					//play video
					boolean isConn = isConnect(mContext);

					if (isConn) {
						playerButton.setId(VP_PLAYING);
						playerButton.setImageResource(R.drawable.pdf_pause_n);
						mVideProgressBar.setVisibility(View.VISIBLE);
						// 是否播放开头
						if (isFirst) {
							// 播放开头视频
							mBackgroundImageView.setVisibility(View.GONE);
							mVideProgressBar.setVisibility(View.GONE);
							 initVideoView();
							 videoStart.start();

						} else {
							startVideo(mstrPath, true);
						}

					} else {
						cennect_ind_textview.setVisibility(View.VISIBLE);
					}

				} else {
					// Anything else is either playing, which pauses, or paused with a ready
					// player, which resumes.
					if (playerButton.getId() == VP_PLAYING) {
						//pause
						playerButton.setId(VP_PAUSEED);
						playerButton.setImageResource(R.drawable.pdf_player_n);
						if (mMediaPlayer != null) {
							mMediaPlayer.pause();
						}


					} else {
						// 检查网络
						boolean isConn = isConnect(mContext);
						if (isConn) {
							playerButton.setId(VP_PLAYING);
							playerButton.setImageResource(R.drawable.pdf_pause_n);

							if (mMediaPlayer != null) {
								// 是否播放开头
								if (isFirst) {
									// 播放开头视频
									mBackgroundImageView.setVisibility(View.GONE);
									mVideProgressBar.setVisibility(View.GONE);
									 initVideoView();
									 videoStart.start();
								} else {
									mMediaPlayer.start();
								}
							}
						} else {
							cennect_ind_textview.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		});

		// TimerTask runs on the timer's own thread, so it only posts message 1 and the handler
		// does the view updates on the main thread; the first tick comes after one second, when
		// the handler below has been assigned.
		mTimer = new Timer();
		TimerTask task = new TimerTask() {

			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
		mTimer.schedule(task, 1000, 1000);
		handler = new Handler() {

			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
						mnCurrentPosition = mMediaPlayer.getCurrentPosition();

						int mMax = mMediaPlayer.getDuration();
						mSeekBar.setMax(mMax);
						// Shows 0 once the position reaches the duration; e.g. with a 90000 ms
						// duration and position 90000 the bar resets while the label reads
						// "00:01:30/00:01:30".
						mSeekBar.setProgress(mnCurrentPosition >= mMax ? 0: mnCurrentPosition);
						String strCurrent = toTime(mnCurrentPosition);
						String strTot = toTime(mMax);
						mTimeTextView.setText(strCurrent + "/" + strTot);

					}
					break;
				// Sent by startVideo's worker thread after starting, since it cannot touch views
				// itself.
				case 2:
					mBackgroundImageView.setVisibility(View.GONE);
					mVideProgressBar.setVisibility(View.GONE);
					break;
				}
				super.handleMessage(msg);
			}
		};
		mTimeTextView = (TextView) findViewById(R.id.timeTextView);
		mTimeTextView.setText("00:00:00/00:00:00");
		mSeekBar = (SeekBar) findViewById(R.id.seekBar1);
		mSeekBar.setThumb(getResources().getDrawable(R.drawable.seekbar_thum));
		// Placeholder range until the first timer tick sets the real duration in milliseconds.
		mSeekBar.setMax(10);
		mSeekBar.setProgress(0);

		mSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			// Separates user drags from the timer's setProgress calls, which would otherwise seek
			// the player to its own position every second.
			private boolean isTouch = false;
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (isTouch && mMediaPlayer != null
						&& mMediaPlayer.isPlaying()) {
					mMediaPlayer.seekTo(progress);
				} else if (isTouch) {
					// Not playing: the dragged position is kept and applied when startVideo next
					// creates a player.
					mnCurrentPosition = progress;
				}
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
				isTouch = true;
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
				isTouch = false;
			}
		});

		ImageButton norScreenButton = (ImageButton) findViewById(R.id.norScreenButton);
		norScreenButton.setBackgroundColor(Color.TRANSPARENT);
		norScreenButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				returnUpActivity();
			}
		});

		// The volume bar spans 0 to the music stream's maximum, and its progress divided by that
		// maximum is the 0 to 1 factor passed to MediaPlayer.setVolume.
		AudioManager mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		currentVolume = mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);

		vseekBar = (VerticalSeekBar) findViewById(R.id.verticalSeekBar);
		vseekBar.setMax(maxVolume);
		vseekBar.setProgress(currentVolume);
		vseekBar.setThumb(getResources().getDrawable(R.drawable.seekbar_thum));
		vseekBar.setThumbOffset(0);

		vseekBar.setOnVerticalSeekBarChangeListener(new VerticalSeekBar.OnVerticalSeekBarChangeListener() {
					private boolean isTouch = false;

					public void onProgressChanged(VerticalSeekBar seekBar,
							int progress, boolean fromUser) {

						// E.g. maximum 15 and progress 6 give 0.4, so the player volume is 0.4 and
						// the label reads "40%".
						float flV = ((float) progress) / seekBar.getMax();
						if (mMediaPlayer != null) {
							mMediaPlayer.setVolume(flV, flV);
						}
						int nV = (int) (flV * 100.0f);
						sizeTextView.setText(((int) (flV * 100.0f)) + "%");
						// 判断是否静音
						if (nV == 0) {
							volumeButton.setId(V_SILENCE);
							volumeButton.setImageResource(R.drawable.pdf_video_volume_b_s);
						} else {
							// 有声音
							if (volumeButton.getId() == V_SILENCE) {
								volumeButton.setId(V_NOR);
								volumeButton.setImageResource(R.drawable.pdf_video_volume_b);
							}
						}
						volumeButton.setBackgroundColor(Color.TRANSPARENT);
						//counded rect view
						linearlayout_volume.setBackgroundResource(R.drawable.pdf_video_volume_bg);
					}

					public void onStartTrackingTouch(VerticalSeekBar seekBar) {
						
					}

					public void onStopTrackingTouch(VerticalSeekBar seekBar) {
						
					}

				});

		sizeTextView = (TextView) findViewById(R.id.sizeTextView);
		// Same percentage as the listener, from the stream's current volume; e.g. 7 of 15 gives
		// 700/15 = 46.67, truncated to 46%.
		int flV = (int) (currentVolume * 100.0f / maxVolume);
		sizeTextView.setText(flV + "%");

		volumeButton = (ImageButton) findViewById(R.id.volumeButton);
		volumeButton.setBackgroundColor(Color.TRANSPARENT);
		// 初始化静音按钮设置Visi
		volumeButton.setId(1);
		volumeButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				volumeButton.setBackgroundColor(Color.TRANSPARENT);
				// 默认 有声音
				if (volumeButton.getId() == V_NOR) {
					volumeButton.setId(V_SILENCE);
					volumeButton.setImageResource(R.drawable.pdf_video_volume_b_s);
					if (mMediaPlayer != null) {
						mMediaPlayer.setVolume(0, 0);
					}
				} else {
					volumeButton.setId(V_NOR);
					volumeButton.setImageResource(R.drawable.pdf_video_volume_b);
					int nmax = vseekBar.getMax();
					int ncurrent = vseekBar.getProgress();
					float flV = (float) ncurrent / nmax;
					if (mMediaPlayer != null) {
						mMediaPlayer.setVolume(flV, flV);
					}
				}
			}
		});

		// 设置layout 出现并记录出现时间，设置10s 后消失
		show(true);

	}

	// 初始化VideoView内容
	public void initVideoView() {

		// Called before each start of the intro clip, so the URI and all listeners are set again
		// every time.
		videoStart.setVideoURI(Uri.parse("android.resource://"
				+ mContext.getPackageName() + "/" + R.raw.pdf_start_video));

		// 设置播放错误监听
		videoStart.setOnErrorListener(new OnErrorListener() {

			// Reloads the same clip; returning true marks the error handled, so VideoView shows no
			// error dialog of its own.
			public boolean onError(MediaPlayer mp, int what, int extra) {

				videoStart.setVideoURI(Uri.parse("android.resource://"
						+ mContext.getPackageName() + "/"
						+ R.raw.pdf_start_video));
				return true;
			}
		});
		// 设置视频绑定监听器
		videoStart.setOnPreparedListener(new OnPreparedListener() {

			public void onPrepared(MediaPlayer mp) {
			}

		});

		videoStart.setOnCompletionListener(new OnCompletionListener() {
			// Intro finished: hides the VideoView and clears isFirst so later taps go straight to
			// the main video, then creates the main player or resumes the ready one.
			public void onCompletion(MediaPlayer mp) {
				videoStart.setVisibility(View.INVISIBLE);
				isEnded = true;
				isFirst = false;
				if (mIsReady == false) {

					startVideo(mstrPath, true);
				} else {

					mMediaPlayer.start();
				}
			}
		});

		// 设置触摸监听器
		videoStart.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				return false;
			}
		});
	}

	/**
	 * A path starting with "http" is read from the network on the calling thread, any other is
	 * read as a file; the result stays null when the URL cannot be opened.
	 */
	private Drawable getBackgroundImage(Context context, String strImage) {
		Drawable ret = null;
		if (strImage.startsWith("http")) {
			try {
				URL url = new URL(strImage);
				InputStream is = url.openStream();
				ret = Drawable.createFromStream(is, "src");
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			ret = Drawable.createFromPath(strImage);
		}
		return ret;
	}

	//return back the activity
	private void returnUpActivity() {
		Intent intent = new Intent();
		if (mMediaPlayer != null) {
			intent.putExtra("getCurrentPosition",
					mMediaPlayer.getCurrentPosition());
		} else {
			intent.putExtra("getCurrentPosition", 0);
		}
		//playing
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			intent.putExtra("isStarting", true);
		} else {
			//stop
			intent.putExtra("isStarting", false);
		}
		stopMedio();
		thisActivity.setResult(0, intent);
		thisActivity.finish();
	}
	//stop the media function
	public void stopMedio() {
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			// Clearing the fields makes a second call do nothing, and the null checks elsewhere (and
			// the intro's end, through mIsReady) see that no player exists.
			mMediaPlayer = null;
			mIsReady = false;
		}
	}
	//set background volume
	public void setBackgroundVolume(float volume) {
		if (mMediaPlayer != null) {
			mMediaPlayer.setVolume(volume, volume);
		}
	}

	public static String toTime(int time) {

		// Milliseconds to HH:MM:SS; e.g. 3725000 ms gives 3725 s, 62 min and 1 h, then 62 % 60 = 2
		// and 3725 % 60 = 5, so "01:02:05". Sub-second parts are dropped and hours do not wrap.
		int second = time / 1000;
		int minute = second / 60;
		int houre = minute / 60;
		minute %= 60;
		second %= 60;
		return String.format("%02d:%02d:%02d", houre, minute, second);
	}

	private void startVideo(final String path, final boolean isStart) {
		Logger.e(TAG, "path---" + path);
		// An existing player is only started if asked; otherwise a new one is built on a worker
		// thread because MediaPlayer.create prepares the source synchronously, which can take long
		// for a network address.
		if (mMediaPlayer != null) {
			//isStart?
			if (isStart) {
				mBackgroundImageView.setVisibility(View.GONE);
				mVideProgressBar.setVisibility(View.GONE);
				mMediaPlayer.start();
			}
		} else {
			//show loading
			mBackgroundImageView.setVisibility(View.VISIBLE);
			mVideProgressBar.setVisibility(View.VISIBLE);
			Thread myThread = new Thread() {
				public void run() {
					super.run();
					Uri uri = null;
					try {
						// The path arrives URL-encoded and is decoded before parsing; if decoding
						// throws, uri stays null.
						uri = Uri.parse(URLDecoder
								.decode(path, "utf-8"));
						Logger.e(TAG, "uri---" + uri);
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					Logger.e(TAG, "uri---" + uri);
					MediaPlayer myPlayer = MediaPlayer.create(mContext,
							uri);
					// null when the video cannot be prepared (an address that does not load); the
					// button's next taps try again
					if (myPlayer == null) {
						return;
					}
					myPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

					myPlayer.setOnCompletionListener(new OnCompletionListener() {
								// End of the main video: releases the player, rewinds the stored
								// position, shows the background image, sets the button to
								// stopped, and moves the volume bar to 0, which through its
								// listener shows the mute icon.
								public void onCompletion(MediaPlayer mp) {
									Logger.e("view player", "onCompletion");
									mnCurrentPosition = 0;
									stopMedio();
									mBackgroundImageView.setVisibility(View.VISIBLE);
									mVideProgressBar.setVisibility(View.GONE);
									playerButton.setImageResource(R.drawable.pdf_player_n);
									playerButton.setId(VP_STOPED);
									vseekBar.setProgress(0);
								}
							});

					// The surface may not exist yet; surfaceCreated attaches the display when it
					// does.
					if (mSurfaceHolder != null) {
						myPlayer.setDisplay(mSurfaceHolder);
					}
					// Published only after the listener and display are set, and mIsReady lets the
					// intro's completion resume this player instead of creating another.
					mMediaPlayer = myPlayer;
					mIsReady = true;
					// Continues from the stored position, e.g. the position handed in through the
					// extras.
					myPlayer.seekTo(mnCurrentPosition);
					if (isStart) {
						myPlayer.start();
						handler.sendEmptyMessage(2);
					}
				}
			};
			myThread.start();
		}

	}

	/**
	 * Cancels the pending hide timer; when isShow is true, schedules the
	 * control bars to be hidden after 10 seconds.
	 */
	public void show(Boolean isShow) {
		// show
		if (mTimerOnClick != null) {
			// Cancelling the previous timer makes each call restart the 10-second countdown, so an
			// earlier countdown cannot hide the bars early.
			mTimerOnClick.cancel();
			mTaskOnClick.cancel();
		}
		if (isShow) {
			mTimerOnClick = new Timer();
			mTaskOnClick = new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = 1;
					// mOnclickHandler is assigned right after scheduling; the task fires only
					// after 10 seconds.
					mOnclickHandler.sendMessage(message);
				}
			};
			//set the delay time is 10 second
			mTimerOnClick.schedule(mTaskOnClick, 10000);
			mOnclickHandler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					buttonRelat.setVisibility(View.GONE);
					linearlayout_volume.setVisibility(View.GONE);
					super.handleMessage(msg);
				}

			};
			// Installed once; each tap on the main layout restarts the countdown and shows both
			// bars.
			if (mOnClickListener == null) {
				mOnClickListener = new OnClickListener() {

					public void onClick(View v) {
						show(true);
						buttonRelat.setVisibility(View.VISIBLE);
						linearlayout_volume.setVisibility(View.VISIBLE);
					}
				};
				relativelayout_main.setOnClickListener(mOnClickListener);
			}
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// Kept so a player created later by startVideo can attach to it.
		mSurfaceHolder = holder;
		if (mMediaPlayer != null) {
			mMediaPlayer.setDisplay(holder);
		}
		int nId = playerButton.getId();
		// surfaceDestroyed paused the player, so a button still in the playing state restarts it
		// here.
		if (nId == VP_PLAYING) {
			if (mMediaPlayer != null) {
				mMediaPlayer.start();
			}
			// The background image covers the area whenever nothing is actually playing.
			if (mMediaPlayer == null || !mMediaPlayer.isPlaying()) {
				mBackgroundImageView.setVisibility(View.VISIBLE);
			} else {
				mBackgroundImageView.setVisibility(View.GONE);
			}
		}
		Logger.e(TAG, "surfaceCreated");
		// The bitmap is null until the download finishes or after onDestroy recycles it, so it is
		// loaded again.
		if (mBackgroundBitmap == null) {
			loadImage();
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// The holder must not be used after this returns, so startVideo and onResume stop
		// attaching to it and the player is paused.
		mSurfaceHolder = null;
		if (mMediaPlayer != null) {
			mMediaPlayer.pause();
		}
		Logger.e(TAG, "surfaceDestroyed");
	}

	protected void onResume() {
		super.onResume();
		Logger.e(TAG, "onResume");
		// Coming back shows both control bars again.
		if (buttonRelat != null) {
			buttonRelat.setVisibility(View.VISIBLE);
		}
		if (linearlayout_volume != null) {
			linearlayout_volume.setVisibility(View.VISIBLE);
		}
		if (mMediaPlayer != null && mSurfaceHolder != null) {
			mMediaPlayer.setDisplay(mSurfaceHolder);
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		stopMedio();
		// Stops the one-second ticks so nothing keeps posting to the handler after the activity
		// ends.
		mTimer.cancel();
		if (mBackgroundBitmap != null && !mBackgroundBitmap.isRecycled()) {
			mBackgroundBitmap.recycle();
			mBackgroundBitmap = null;
		}
		Logger.i("onDestroy", "onDestroy");
	}

	/**
	 * Decodes in two passes: bounds only, then with inSampleSize = height / size; e.g. 1000 px
	 * tall with size 200 gives 5, which the decoder rounds down to 4, and images under 200 px get
	 * 1. Returns null when the file does not exist.
	 */
	public Bitmap getBitmapFromPath(String imagePath, float size) {
		File file = new File(imagePath);
		if (!file.exists()) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		Bitmap bmp = BitmapFactory.decodeFile(imagePath, opts);
		int be = (int) (opts.outHeight / size);
		if (be <= 0) {
			be = 1;
		}
		opts.inSampleSize = be;
		opts.inJustDecodeBounds = false;
		opts.inPurgeable = true;
		bmp = BitmapFactory.decodeFile(imagePath, opts);
		return bmp;
	}
	private void loadImage() {
		// The cache file is named after the last "/" segment of the image path and lives under
		// MuPDFCore.mStrPath; with no "/" the whole string is used.
		String[] strImageArray = mstrImagePath.split("/");
		final String strLocalPath = MuPDFCore.mStrPath + strImageArray[strImageArray.length - 1];
		File locaFile = new File(strLocalPath);
		//读取本地图片
		if (locaFile.exists()) {
			mBackgroundBitmap = getBitmapFromPath(strLocalPath, 200.0f);
			//显示本地图片
			if(mBackgroundBitmap != null){
				mBackgroundImageView.setBackgroundDrawable(new BitmapDrawable(mBackgroundBitmap));
				return;
			} else {
				// A cached file that does not decode is deleted and downloaded again below.
				locaFile.delete();//删除已存在的错误图片
			}
		}
		//从网络加载图片
		final Handler handler = new Handler() {

			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				mBackgroundBitmap = getBitmapFromPath(strLocalPath, 200.0f);
				if(mBackgroundBitmap != null){
					mBackgroundImageView.setBackgroundDrawable(new BitmapDrawable(mBackgroundBitmap));
				}					
			}

		};
		Thread thread = new Thread() {

			public void run() {
				URL url;
				try {
					url = new URL(mstrImagePath);
					InputStream is = url.openStream();
					writeImage(is, strLocalPath);
					// Sent even when writeImage fails, since it catches its own errors and deletes
					// the partial file; the decode then finds no file and the view keeps its old
					// background.
					handler.sendEmptyMessage(0);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}
	
	/**
	 * Copies the stream into the file in 1024-byte chunks and returns true only after a full copy;
	 * on any error the partial file is deleted. Both streams are closed, including the caller's.
	 */
	private boolean writeImage(InputStream is, String strPath) {
		boolean ret = false;
		File image = null;
		FileOutputStream fos = null;
		try {
			image = new File(strPath);
			if (!image.exists()) {
				image.createNewFile();
			}
			fos = new FileOutputStream(image);
			byte[] buffer = new byte[1024];
			int size = -1;
			while ((size = is.read(buffer)) != -1) {
				fos.write(buffer, 0, size);
			}
			ret = true;
		} catch (Exception e) {
			e.printStackTrace();
			if (image != null) {
				try {
					image.delete();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
	    // Back returns the position and play state the same way as the normal-screen button, then
	    // the default handling runs.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	returnUpActivity();
	    	Logger.i("video activity", "keyCode "+keyCode);
	    }
	    return super.onKeyDown(keyCode, event);  
	}  
	
	/**
	 * True only when an active network exists, reports connected and its state is CONNECTED; any
	 * exception yields false.
	 */
	public static boolean isConnect(Context context) {
		boolean bisConnFlag = false;
		try {
			ConnectivityManager conManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (conManager != null) {
				NetworkInfo network = conManager.getActiveNetworkInfo();
				if (network != null && network.isConnected()) {
					if (network.getState() == NetworkInfo.State.CONNECTED) {
						bisConnFlag = true;
					}
				}
			}
		} catch (Exception e) {
			Logger.v("error", e.toString());
		}
		return bisConnFlag;
	}
	
}
