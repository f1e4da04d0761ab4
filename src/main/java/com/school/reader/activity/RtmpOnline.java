/*
 * Plays a network video stream full-screen after a bundled intro clip finishes, with play, pause
 * and stop buttons, a progress bar, tap and swipe gestures, and a preview limit for content that
 * has not been bought. onCreate sets up the views, reads the stream path and purchase flag from
 * the launching Intent, and starts the intro while the stream prepares alongside it. doPlay starts
 * the stream only when the intro has ended (isEnded) and the player is prepared (isPrepared).
 * Playback position is not read from the player: it is kept as seekbase plus timeadd, and a
 * half-second timer advances it. The same timer hides idle controls and enforces the preview
 * limit. pause, seekTo and the timer's position update all lock on the activity, so these position
 * fields change together.
 */
package com.school.reader.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.alrovia.ChargeDialog;
import com.alrovia.PayActivity;
import com.alrovia.R;
import com.alrovia.bean.BookBean;
import com.alrovia.bean.VedioBean;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.view.MyProgressDialog;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.MediaPlayer.OnBufferingUpdateListener;
import io.vov.vitamio.MediaPlayer.OnCompletionListener;
import io.vov.vitamio.MediaPlayer.OnErrorListener;
import io.vov.vitamio.MediaPlayer.OnInfoListener;
import io.vov.vitamio.MediaPlayer.OnPreparedListener;
import io.vov.vitamio.widget.VideoView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 视频在线播放界面
 */
@SuppressLint("ClickableViewAccessibility") 
public class RtmpOnline extends Activity {
	private MyOnClick myOnClick; // 按钮监听
	private ImageView bt_play; // 播放按钮
	private ImageView bt_pause; // 暂停按钮
	private ImageView bt_stop; // 停止播放
	private SeekBar sb_progress; // 播放进度条
	private VideoView sv_vedio; // 视频播放
	private RelativeLayout sv_image;
	private android.widget.VideoView videoStart;// 片头
	private Activity mmContext; // 上下文
	/**
	 * True while the play button is shown, meaning the stream is paused or not yet started;
	 * changebtn flips it after each play and pause.
	 */
	private boolean bttype = true; // 按钮类型
	/**
	 * Horizontal swipes change the position only while this is true.
	 */
	private boolean isSeek = true; // 是否允许seek
	private boolean isShow = false; // 控制界面是否显示
	/**
	 * Set between touch down and up on the video; the timer does not hide the controls while it is
	 * true.
	 */
	private boolean touch;// 是否在拖动

	private LinearLayout ll_back; // 返回布局
	private LinearLayout ll_seek; // 滑动条布局

	private ImageView iv_seek; // 快进快退
	private ImageView iv_playmessage; // 左上角播放图标
	private FrameLayout fl_touchview; // 点击视图

	private TranslateAnimation mShowTop, mShowBottom, mHiddenBottom,
			mHiddenTop; // 进出动画
	private AlphaAnimation alpha; // 透明渐变

	private boolean isbuy;
	/**
	 * Preview limit in milliseconds: 60 * 10 * 1000 = 600000, which is ten minutes. When isbuy is
	 * false, the timer stops playback here.
	 */
	private int paycount = 60 * 10 * 1000; // 最大可播放时间
	private BookBean bookbean;
	private VedioBean vebean;

	/**
	 * Millisecond timestamps, cast to int, of the last touch down and touch up. The timer measures
	 * idle time from leavetime.
	 */
	private int clicktime = 0;
	private int leavetime = 0;

	/**
	 * Assigned only in onPrepared. It is null before that and after the error listener releases
	 * it.
	 */
	private MediaPlayer mediaplayer = null;
	private TimerTask task;
	private Timer timer;

	private MyProgressDialog pdd;
	private String type = "";
	private String path = "";
	private boolean isPrepared = false;
	/**
	 * Marks playback that was paused for buffering or because the surface was lost, so that the
	 * end of buffering restarts it through play().
	 */
	private boolean loadingshow = false;
	/**
	 * Set when the user leaves. It stops the timer's position updates and the position save in
	 * surfaceDestroyed.
	 */
	private boolean isfinish = false;
	/**
	 * Buffering updates are ignored until doPlay first starts the stream.
	 */
	private boolean firstload = true;

	/**
	 * Positions in milliseconds. After seekTo(30000) and four timer ticks while playing, seekbase
	 * is 30000, timeadd is 2000 and the shown progress is 32000.
	 */
	private int currentPosition = 0;
	private int bufferPosition = 0;
	private int seekbase = 0;
	private int timeadd = 0;
	/**
	 * Stream duration in milliseconds, also used as the SeekBar maximum. While it is 0, the timer
	 * skips progress updates and the preview check.
	 */
	private int max;
	private int speed;
	/**
	 * A frame taken once by the timer, drawn onto the surface again when the surface is recreated.
	 */
	private Bitmap bmp = null;

	private ChargeDialog alert;
	private boolean isEnded;

	/**
	 * Window features must be requested before setContentView. initwidget must run before
	 * initdate, which configures sv_vedio, and before initstate, which attaches listeners to the
	 * views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mmContext = RtmpOnline.this;
		isEnded = false;
		pdd = new MyProgressDialog(mmContext);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 不显示标题栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN); // 显示全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 保持屏幕常亮！！
		setContentView(R.layout.rtmponline);
		if (!LibsChecker.checkVitamioLibs(this))
			return; // 检测硬件
		initwidget(); // 方法就是所有对象在此初始化!
		initdate();
		initstate();
	}

	/**
	 * Switches between two states. Showing play becomes showing pause, with a transparent overlay
	 * and the corner icon hidden; the reverse dims the overlay and shows the icon again.
	 */
	private void changebtn() {
		if (bttype) { // 按钮状态切换
			fl_touchview.setBackgroundResource(R.color.transparent);
			bt_play.setVisibility(View.INVISIBLE);
			bt_pause.setVisibility(View.VISIBLE);
			bttype = false;
			iv_playmessage.setVisibility(View.GONE);
		} else if (!bttype) {
			fl_touchview.setBackgroundResource(R.color.bg_pause);
			bt_play.setVisibility(View.VISIBLE);
			bt_pause.setVisibility(View.INVISIBLE);
			bttype = true;
			iv_playmessage.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Seeks relative to currentPosition and clamps the target to 0..max; for example, 5000 plus
	 * -8000 becomes 0. A SeekBar maximum of 100, the widget's default, means the duration is not
	 * set yet, so no seek is made.
	 */
	private void changeSeekbar(int change) {
		if (mediaplayer != null && sb_progress.getMax() != 100) {
			int cp = currentPosition;
			int max = sb_progress.getMax();
			int seek = cp + change;
			if (seek < 0)
				seek = 0;
			if (seek > max)
				seek = max;
			try {
				seekTo(seek);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Resets seekbase to the target and timeadd to 0, so the timer counts forward from the new
	 * point.
	 */
	private synchronized void seekTo(int seek) {
		currentPosition = seek;
		sv_vedio.seekTo(currentPosition);
		sb_progress.setProgress(seek);
		// 定位
		seekbase = currentPosition;
		timeadd = 0;

	}

	/**
	 * The isShow guard keeps the animation from replaying while the bars are already visible.
	 */
	private void ShowView() {// 显示界面
		if (!isShow) {
			isShow = true;
			ll_seek.startAnimation(mShowBottom);
			ll_seek.setVisibility(View.VISIBLE);
			ll_back.startAnimation(mShowTop);
			ll_back.setVisibility(View.VISIBLE);
		}
	}

	private void HidView() {// 隐藏界面
		if (isShow) {
			ll_seek.startAnimation(mHiddenBottom);
			ll_seek.setVisibility(View.INVISIBLE);
			ll_back.startAnimation(mHiddenTop);
			ll_back.setVisibility(View.INVISIBLE);
			isShow = false;
		}
	}

	/**
	 * Returns true only when an active network exists, reports it is connected, and its state is
	 * CONNECTED. Any exception returns false.
	 */
	public static boolean isConnect(Context context) {
		try {
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				NetworkInfo info = connectivity.getActiveNetworkInfo();
				if (info != null && info.isConnected())
					if (info.getState() == NetworkInfo.State.CONNECTED)
						return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Finds the views, attaches the shared click listener and builds the slide animations. It also
	 * hides the seek hint icon after 5 seconds.
	 */
	private void initwidget() {
		// 实例化自定义监听类
		myOnClick = new MyOnClick();

		bt_play = (ImageView) this.findViewById(R.id.bt_play);
		bt_pause = (ImageView) this.findViewById(R.id.bt_pause);
		bt_stop = (ImageView) this.findViewById(R.id.bt_stop);

		bt_play.setOnClickListener(myOnClick);
		bt_pause.setOnClickListener(myOnClick);
		bt_stop.setOnClickListener(myOnClick);

		sb_progress = (SeekBar) this.findViewById(R.id.sb_progress);
		sv_vedio = (VideoView) this.findViewById(R.id.sv_video);
		sv_image = (RelativeLayout) this.findViewById(R.id.sv_image);
		videoStart = (android.widget.VideoView) this.findViewById(R.id.video_epub);
		iv_seek = (ImageView) this.findViewById(R.id.iv_seek);
		iv_playmessage = (ImageView) this.findViewById(R.id.iv_playmessage);
		iv_seek.setVisibility(View.VISIBLE);

		ll_back = (LinearLayout) this.findViewById(R.id.ll_back);
		ll_back.setOnClickListener(myOnClick);
		ll_seek = (LinearLayout) this.findViewById(R.id.ll_seek);
		ll_seek.setOnClickListener(myOnClick);
		ll_back.setVisibility(View.INVISIBLE);
		ll_seek.setVisibility(View.INVISIBLE);

		fl_touchview = (FrameLayout) findViewById(R.id.fl_touchview);
		// 底部动画
		mHiddenBottom = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, // fromX
				Animation.RELATIVE_TO_SELF, 0.0f, // toX
				Animation.RELATIVE_TO_SELF, 0.0f, // fromY
				Animation.RELATIVE_TO_SELF, 1.0f); // toY
		mHiddenBottom.setDuration(500);
		// 底部出现
		mShowBottom = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		mShowBottom.setDuration(500);
		// 顶部动画
		mHiddenTop = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF,
				-1.0f); // 顶部消失
		mHiddenTop.setDuration(500);
		// 顶部出现
		mShowTop = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF,
				-1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		mShowTop.setDuration(500);

		alpha = new AlphaAnimation(1.0f, 0.0f);
		alpha.setDuration(1000);

		iv_seek.postDelayed(new Runnable() {
			public void run() {
				iv_seek.startAnimation(mHiddenBottom);
				iv_seek.setVisibility(View.GONE);
			}
		}, 5000);

	}

	/**
	 * Starts the intro clip from the app's raw resources. When the clip completes, doPlay(false)
	 * either starts the stream or shows a loading dialog; onPrepared later calls doPlay(true).
	 */
	private void initstate() {
		videoStart.setVideoURI(Uri.parse("android.resource://"
				+ getPackageName() + "/" + R.raw.videostart));
		videoStart.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(android.media.MediaPlayer mp) {

			}
		});
		videoStart.start();
		videoStart.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(android.media.MediaPlayer mp) {
				isEnded = true;
				sv_image.setVisibility(View.INVISIBLE);
				doPlay(false);
			}
		});
		videoStart.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return false;
			}
		});

		sv_vedio.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS); // 设置画布更新模式
		sv_vedio.getHolder().addCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder arg0) {
				// A duration above 100 means real playback was set up. The position is saved, and
				// if the stream was playing it is paused with loadingshow set, so the end of
				// buffering resumes it.
				if (mediaplayer != null && !isfinish
						&& sb_progress.getMax() > 100) {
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
				// When the view returns after the intro, the cached frame is drawn at its own
				// pixel size from the top-left corner, then the player seeks back to the saved
				// position.
				if (mediaplayer != null && isPrepared && isEnded) {
					DialogUtil.showToast(mmContext, "亲，欢迎回来继续学习");
					if (bmp != null) {
						Canvas canvas = holder.lockCanvas();
						if (canvas != null) {
							int w = bmp.getWidth();
							int h = bmp.getHeight();
							Logger.i("图片尺寸", w + "," + h);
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
		});

		// The listener's fields keep state across touch events: the start point, the last point,
		// the swipe total and the double-tap timing.
		sv_vedio.setOnTouchListener(new OnTouchListener() {
			float mPosX, mCurrentPosX, mPosY, mCurrentPosY, ePosX, ePosY;
			int change = 0, changtype;
			int count = 0, firsttime = 0, secondtime = 0;
			int[] time = new int[2];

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
					clicktime = (int) System.currentTimeMillis();
					count++;
					if (count == 1) {
						firsttime = clicktime;
					}
					// Two touch-downs less than 300 ms apart toggle play and pause. A slower
					// second tap becomes the first tap of a new pair.
					if (count == 2) {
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
						} else {
							count = 1;
							firsttime = secondtime;
						}
					}
					break;
				case MotionEvent.ACTION_MOVE:
					mCurrentPosX = event.getX();
					mCurrentPosY = event.getY();
					// Moves of 10 px or less on both axes are ignored. Only moves where horizontal
					// distance wins add to the seek.
					if (Math.abs(mCurrentPosX - mPosX) > 10
							|| Math.abs(mCurrentPosY - mPosY) > 10) {
						if (Math.abs(mCurrentPosX - mPosX) < Math
								.abs((mCurrentPosY - mPosY))
								&& changtype != 3) {
							// 纵向滑动不做处理
						} else if (Math.abs(mCurrentPosX - mPosX) > Math
								.abs(mCurrentPosY - mPosY)
								&& changtype != 1 && changtype != 2) {
							if (isSeek) {
								if (!isShow) {
									ShowView();
								}
								// Crossing the full view width moves one fifth of the duration.
								// With max 600000 and width 1000, a 100 px swipe adds 12000 ms.
								int mChange = (int) (0.2f
										* sb_progress.getMax()
										* (mCurrentPosX - mPosX) / sv_vedio
										.getWidth());// 变化曲线
								change = change + mChange;
								if (changtype == 0)
									changtype = 3;
							}
						}
						mPosX = mCurrentPosX;
						mPosY = mCurrentPosY;
					}
					break;
				case MotionEvent.ACTION_UP:
					leavetime = (int) System.currentTimeMillis();
					// The seek is applied only when the swipe total is beyond 5 seconds either way
					// and the touch lasted more than 500 ms.
					if (change > 5000 || change < -5000)// 调整进度
					{
						if (leavetime - clicktime > 500)
							changeSeekbar(change);
					}

					touch = false;
					if (time[0] == 0) {
						time[0] = leavetime;
						time[1] = leavetime;
					} else {
						time[0] = time[1];
						time[1] = leavetime;
					}
					// A tap (under 10 px of movement) toggles the controls after 300 ms. This
					// happens only if no other touch-up replaced time[1] in that time, so a double
					// tap does not also toggle them.
					if (Math.abs(ePosX - event.getX()) < 10
							&& Math.abs(ePosY - event.getY()) < 10) {
						if (time[1] - time[0] > 300 || time[0] == time[1]) {
							final int time_l = time[1];
							sv_vedio.postDelayed(new Runnable() {
								public void run() {
									if (time_l == time[1]) {
										if (!isShow)
											ShowView();
										else if (isShow)
											HidView();
									}
								}
							}, 300);
						}
					}
					break;
				}
				return true;
			}
		});

		// Runs every 500 ms on a timer thread. Changes to views are posted to the views so they
		// run on the UI thread.
		timer = new java.util.Timer();
		task = new java.util.TimerTask() {
			public void run() {
				try {
					try {
						// clicktime != 0 means there has been at least one touch. The controls
						// hide 10 seconds after the last touch-up.
						if (isShow && clicktime != 0
								&& (int) System.currentTimeMillis() - leavetime > 10000
								&& !touch) {
							sv_vedio.post(new Runnable() {
								public void run() {
									HidView();
								}
							});
						}
						synchronized (RtmpOnline.this) {
						if (!isfinish && mediaplayer != null && isPrepared
								&& mediaplayer.isPlaying() && max != 0) {
							// 播放中
							timeadd = timeadd + 500;
							int progress = seekbase + timeadd;
							try {
								if (bmp == null) {
									bmp = mediaplayer.getCurrentFrame();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (Math.abs(progress - currentPosition) > 0) {
								currentPosition = progress;
								sv_vedio.post(new Runnable() {
									public void run() {
										// Corrects the buttons if the player is playing while the
										// play button still shows.
										if (bttype) {
											changebtn();
										}
										sb_progress.setProgress(currentPosition);
									}
								});
							}
						}
						}
						// Preview limit: progress 600600 is above 600500, so when the item is not
						// bought, the position is clamped to 600000, playback pauses and one
						// charge dialog is shown.
						int seek = sb_progress.getProgress();
						if (seek > paycount + 500 && !isbuy && max != 0) {
							sb_progress.post(new Runnable() {
								@Override
								public void run() {
									sb_progress.setProgress(paycount);
									pause();
									seekTo(paycount);
									if (alert == null || !alert.isShowing()) {
										alert = new ChargeDialog(
												mmContext,
												R.style.ChargeDialog,
												new ChargeDialog.ChargeDialogListener() {
													@Override
													public void onClick(
															View view) {
														switch (view.getId()) {
														case R.id.bt_buynow:
															// A non-empty type makes the buy button act as stop.
															// Otherwise, a book of package type 3 opens a web
															// page in the browser, and any other book opens
															// PayActivity with its id and bean.
															if (!type
																	.equals("")) {
																bt_stop.performClick();
															} else {
																if (bookbean != null
																		&& !isbuy) {
																	if (bookbean
																			.getPackageType() == 3) {
																		Uri uri = Uri
																				.parse("http://www.bookshop.example/ComGift.aspx?id="
																						+ bookbean
																								.getId());
																		Intent browser = new Intent(
																				Intent.ACTION_VIEW,
																				uri);
																		startActivity(browser);
																	} else {
																		Intent intent = new Intent(
																				mmContext,
																				PayActivity.class);
																		intent.putExtra(
																				"bookid",
																				bookbean
																						.getId());
																		intent.putExtra(
																				"bean",
																				bookbean);
																		intent.putExtra(
																				"frominfo",
																				false);
																		mmContext
																				.startActivity(intent);
																	}
																}
															}
															break;
														}
													}
												});
										alert.show();
									}
								}
							});
						}

					} catch (IllegalStateException ex) {
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		timer.schedule(task, 0, 500); // 每半秒更新一次当前进度。

		// Records the progress when a drag starts. On release, the difference is passed to
		// changeSeekbar, which applies it from currentPosition: a drag from 10000 to 40000 adds
		// 30000.
		sb_progress.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			int change = 0, cp = 0;

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (seekBar.getProgress() != cp) {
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

	/**
	 * A video bean's URL overrides the path extra. A null type becomes empty so that the buy
	 * handler can call equals on it.
	 */
	private void initdate() {
		Intent intent = this.getIntent();
		type = intent.getStringExtra("type");
		path = intent.getStringExtra("path");
		isbuy = (Boolean) intent.getSerializableExtra("isbuy");

		if (type == null) {
			type = "";
		}

		vebean = (VedioBean) intent.getSerializableExtra("vebean");
		if (vebean != null) {
			path = vebean.getVideoUrl();
		}

		bookbean = (BookBean) intent.getSerializableExtra("bookbean");
		if (path != null && !path.equals("")) {
			if (path.startsWith("rtmpt") && path.length() > 5) {
				path = "rtmp" + path.substring(5, path.length());
			}
			try {
				// Keeps the text after the mp4:streams marker and puts a fixed server prefix
				// before it. Without the marker, strArray[1] throws and the path stays as it was.
				String[] strArray = path.split("mp4:streams");
				path = "rtmp://media.learning.example/xxv/mp4:streams"
						+ strArray[1];
			} catch (Exception e1) {
			}
			sv_vedio.setBufferSize(512 * 1024);

			// When offline, only a toast is shown and no stream is prepared.
			if (!isConnect(mmContext)) {
				DialogUtil.showToast(mmContext, "本视频需要联网才能观看,请先联网!");
			} else {
				sv_vedio.setVideoPath(path);
				// 播放监听
				sv_vedio.setOnPreparedListener(new OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						// The other listeners are attached here, once the player exists. The
						// duration is then stored, the SeekBar maximum set, and doPlay(true)
						// called.
						mediaplayer = mp;
						mediaplayer.setPlaybackSpeed(1.0f);
						sv_vedio
								.setOnBufferingUpdateListener(new OnBufferingUpdateListener() { // 缓冲监听
											@Override
											public void onBufferingUpdate(
													MediaPlayer mp, int per) {
												// Ignored while the charge dialog is showing or
												// before the first playback. Below 99%, playback
												// pauses only when under 30%. At 99% or more, the
												// dialog closes and any paused playback resumes.
												if ((alert == null || !alert
														.isShowing())
														&& !firstload) {
													if (per < 99) // 正在缓冲
													{
														if (mediaplayer
																.isPlaying()) {
															if (per < 30) {
																pause();
																iv_playmessage
																		.setVisibility(View.GONE);
																loadingshow = true;
															}
														}

														if (pdd.isShowing()) {
															pdd.setMessage("缓冲中..."
																	+ String.valueOf(per)
																	+ "%\n"
																	+ String.valueOf(speed)
																	+ "KB/S");
														} else {
															if (per < 30) {
																pdd = pdd
																		.show(mmContext,
																				"缓冲中..."
																						+ String.valueOf(per)
																						+ "%\n"
																						+ String.valueOf(speed)
																						+ "KB/S",
																				true,
																				null);
															}
														}
													}// 缓冲完毕
													else {
														if (pdd.isShowing()) {
															pdd.dismiss();
														}
														if (loadingshow) {
															play();
															loadingshow = false;
														}
													}
												}
											}
										});

								// 播放监听
								sv_vedio.setOnCompletionListener(new OnCompletionListener() {
									@Override
									public void onCompletion(
											MediaPlayer mediaPlayer) {
										sv_vedio.stopPlayback();
										isPrepared = false;
										if (!isConnect(mmContext)) {
											DialogUtil.showToast(mmContext,
													"本视频需要联网才能观看,请先联网!");
										} else {
											// An end more than 5 seconds before the duration
											// counts as a dropped connection and keeps the
											// position: 590000 minus 600000 is -10000. Otherwise
											// the position resets to 0. Both paths then reload the
											// same path, so onPrepared runs again.
											if (currentPosition - max < -5000) {
												DialogUtil.showToast(mmContext,
														"网络异常！重新连接");
											} else {
												DialogUtil.showToast(mmContext,
														"播放完毕！重新播放");
												currentPosition = 0;
												seekbase = 0;
												timeadd = 0;
												sb_progress.setProgress(0);
											}
											pdd = pdd.show(mmContext, "正在加载，请稍后...",
													true, null);

											sv_vedio.setVideoPath(path);
											bt_play.setVisibility(View.VISIBLE);
											bt_pause.setVisibility(View.INVISIBLE);
											bttype = true;
										}
									}
								});
								// 错误监听
								sv_vedio.setOnErrorListener(new OnErrorListener() {
									@Override
									public boolean onError(MediaPlayer mediaPlayer,
											int arg1, int arg2) {

										// The player is released under the activity lock, so the
										// timer's update block cannot use it during release.
										DialogUtil.showToast(mmContext,
												"亲，视频出错啦！请重新播放");
										isPrepared = false;
										try {
											sv_vedio.stopPlayback();
											synchronized (RtmpOnline.this) {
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
								// 信息监听
								sv_vedio.setOnInfoListener(new OnInfoListener() {
									@Override
									public boolean onInfo(MediaPlayer mp,
											int arg1, int arg2) {
										// BUFFERING_END resumes playback paused for buffering.
										// Download rate changes update the speed shown in the
										// buffering message.
										switch (arg1) {
										// 缓冲结束
										case MediaPlayer.MEDIA_INFO_BUFFERING_END:
											try {
												if (pdd.isShowing()) {
													pdd.dismiss();
												}
												if (loadingshow) {
													play();
													loadingshow = false;
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
											break;
										case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:
											speed = arg2;
											break;
										default:
											break;
										}
										return true;
									}
								});

								try {
									max = (int) mediaplayer.getDuration();
								} catch (Exception e) {
									e.printStackTrace();
								}
								isPrepared = true;
								sb_progress.setMax(max);
								doPlay(true);
							}
						});
			}
		}
	}

	/**
	 * disMiss is true when called from onPrepared, so the loading dialog is not reopened while the
	 * intro is still playing. A saved position over 0 seeks there; otherwise play() starts from
	 * the beginning.
	 */
	private void doPlay(boolean disMiss) {
		if (mediaplayer != null && isPrepared && isEnded) {
			try {
				pdd.dismiss();
				videoStart.setVisibility(View.GONE);
				firstload = false;
				if (currentPosition > 0) {
					seekTo(currentPosition);
				} else {
					play();
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if(!disMiss)
			pdd = pdd.show(mmContext, "正在加载，请稍后...", true, null);
		}
	}

	@Override
	public void onBackPressed() {
		try {
			// Set before pausing so the timer and surfaceDestroyed stop updating the position.
			isfinish = true;
			if (mediaplayer != null && mediaplayer.isPlaying()) {
				pause();
				sv_vedio.stopPlayback();
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		super.onBackPressed();
	}

	/**
	 * Saves the counted position before pausing, so a later seek or resume continues from there.
	 */
	private synchronized void pause() {
		if (mediaplayer != null && isPrepared) {
			try {
				currentPosition = seekbase + timeadd;
				mediaplayer.pause();
				changebtn();
			} catch (IllegalStateException ex) {
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Online, the stream starts only when it is prepared and the intro has ended. Offline, it
	 * starts only when bufferPosition is more than 60000 ms ahead of the progress bar.
	 */
	private void play() {
		if (isConnect(mmContext)) {
			if (mediaplayer != null && isPrepared && isEnded) {
				sv_image.setVisibility(View.INVISIBLE);
				mediaplayer.start();
				changebtn();
			} else {
				DialogUtil.showToast(mmContext, "视频加载中，请稍等...");
			}
		} else {
			if (bufferPosition - sb_progress.getProgress() > 60 * 1000) {
				if (mediaplayer != null && isPrepared) {
					DialogUtil.showToast(mmContext, "开始播放视频");
					mediaplayer.start();
					changebtn();
				} else {
					DialogUtil.showToast(mmContext, "视频加载中，请稍等...");
				}
			} else {
				DialogUtil.showToast(mmContext, "本视频需要联网才能观看,请先联网!");
			}
		}
	}

	/**
	 * Cancels the timer so no ticks run against the destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			task.cancel();
			timer.purge();
			timer.cancel();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 用户界面监听
	 */
	public class MyOnClick implements OnClickListener {
		/**
		 * Stop works like back: it sets isfinish, pauses and stops the stream if it is playing,
		 * then finishes the activity.
		 */
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_play:
				play();
				break;
			case R.id.bt_pause:
				pause();
				break;
			case R.id.bt_stop:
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
			}
		}
	}
}
