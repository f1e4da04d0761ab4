/*
 * A playback widget shows a cached or downloaded poster image over a SurfaceView, with a bottom
 * control strip holding a play/pause button, a seek bar and a full-screen button. On the first
 * play, a bundled VideoView clip runs, and only when it finishes or fails does a MediaPlayer start
 * streaming mVideoPath. startVideo builds the MediaPlayer, prepares it asynchronously and, once
 * prepared, seeks to mCurrentPosition. The play button's view ID holds the state, stopped, playing
 * or paused, and every branch reads it. Timers and Handler messages 1 to 4 move progress and
 * visibility changes onto the UI thread, and surface callbacks and onDestroy release the player
 * while keeping the resume position.
 */
package com.artifex.mupdfdemo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.alrovia.R;
import com.alrovia.VeidoOnlineRtmp;
import com.alrovia.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class ViewPlayer extends RelativeLayout implements SurfaceHolder.Callback {
	String TAG = "ViewPlayer";
	
	/**
	 * Play-button states. They are stored as the button's view ID through setId and read back with
	 * getId, not kept in a separate field.
	 */
	final int VP_PLAYING = 1;
	final int VP_STOPED  = 2;
	final int VP_PAUSEED = 3;

	private boolean     mIsReady = false;	
	private ImageButton playerButton     = null;
	private ImageButton fullScreenButton = null;
	private SeekBar     progressSeekBar  = null;
	private Boolean     mIsShow = true;
	private RelativeLayout buttonLayout  = null;
	private SurfaceView mSufaceView      = null;
	private SurfaceHolder mSurfaceHolder = null;
	private MediaPlayer mMediaPlayer     = null;
	/**
	 * Resume position in milliseconds. onPrepared seeks to it, surfaceDestroyed saves it, and
	 * completion resets it to 0.
	 */
	private int         mCurrentPosition = 0;
	private String      mVideoPath       = null;
	
	private ImageView   mBackgroundImageView = null;
	private Bitmap      mBackgroundBitmap    = null;
	private Timer       mTimerOnClick        = null;
	private TimerTask   mTaskOnClick         = null;
	private Handler     mOnclickHandler      = null;
	private OnClickListener mOnClickListener = null;
	private boolean     isFullScreen    = false;
	private String      mstrBgImagePath = null;
	Drawable drawaThumb, playThumb;
	private ProgressBar  mVideProgressBar = null;
	private Context mContext              = null;
	private MuPDFPageAdapter.MuPDFPageAdapterCallBack mfullScreenLister = null;
	/**
	 * While true, the next play runs the bundled VideoView clip before the main stream. Clip
	 * completion or error clears it.
	 */
	public boolean isFirst                  = true;
	private boolean isEnded               = false;
	private boolean mIsBuy                = false;
	private String mFileName              = "";
	private VideoView videoStart;
	private Timer timer;

	/**
	 * UI-thread message codes: 1 refreshes the seek bar from the player, 2 hides the poster and
	 * spinner, 3 sets the seek bar maximum to the duration, and 4 resets the controls to the
	 * stopped state.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The refresh is skipped when the button is stopped, so a late timer tick after a
				// release cannot query a player that is gone.
				if (mMediaPlayer != null
						&& VP_STOPED != playerButton.getId()) {
					int mMMax = mMediaPlayer.getDuration();
					progressSeekBar.setMax(mMMax);
					int CurrentPosition = mMediaPlayer.getCurrentPosition();
					mCurrentPosition = CurrentPosition;
					progressSeekBar.setProgress(CurrentPosition);
				}
				break;
			case 2:
				mBackgroundImageView.setVisibility(View.GONE);
				mVideProgressBar.setVisibility(View.GONE);
				break;

			case 3:
				if (mMediaPlayer != null
						&& VP_STOPED != playerButton.getId()) {
					int mMax = mMediaPlayer.getDuration();
					progressSeekBar.setMax(mMax);
				}
				break;
			// Message 4 is sent after completion, on a data-source error, and when the view hides
			// mid-play, so every stop ends in the same visual state.
			case 4:
				progressSeekBar.setProgress(0);
				mBackgroundImageView.setVisibility(View.VISIBLE);
				mVideProgressBar.setVisibility(View.GONE);
				playerButton.setImageResource(R.drawable.pdf_player_n);
				playerButton.setId(VP_STOPED);
				break;
			}
			super.handleMessage(msg);
		}
	};

	private ViewPlayer self;
	
	/**
	 * Builds no child views, so playerButton, mBackgroundImageView and the other children stay
	 * null.
	 */
	public ViewPlayer(Context context) {
		super(context);
	}
	
	/**
	 * Adds a VideoView for a raw resource clip on top of the existing children. onLayout sizes it
	 * to the whole view.
	 */
	public void initVideoView() {
		videoStart = new VideoView(mContext);
		videoStart.setVideoURI(Uri.parse("android.resource://"+mContext.getPackageName()+"/"+com.alrovia.R.raw.shengcaishequ));
		addView(videoStart);
		videoStart.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				removeView(videoStart);
				isEnded = true;
				isFirst = false;
				if (mMediaPlayer == null) {
					startVideo(mVideoPath, true);
				} else {
					mBackgroundImageView.setVisibility(View.GONE);
					mVideProgressBar.setVisibility(View.GONE);
					mMediaPlayer.start();
				}
				return true;
			}
		});
		
		videoStart.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				
			}
		});
		
		videoStart.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Removing the clip view and clearing isFirst makes every later play go straight
				// to the MediaPlayer.
				removeView(videoStart);
				isEnded = true;
				isFirst = false;
				if (mMediaPlayer == null) {
					startVideo(mVideoPath, true);
				} else {
					mBackgroundImageView.setVisibility(View.GONE);
					mVideProgressBar.setVisibility(View.GONE);
					mMediaPlayer.start();
				}
			}
		});
		videoStart.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
	}
	
	/**
	 * loadImage runs here and splits strBgImagePath, so that path must not be null. Children are
	 * added in z-order: surface, poster image, control strip, spinner, then the full-size play
	 * overlay on top.
	 */
	public ViewPlayer(Context context, final String strBgImagePath,
			final String videoPath, String fileName, boolean isBuy,
			final MuPDFPageAdapter.MuPDFPageAdapterCallBack fullScreenLister) {
		super(context);
		long st = System.currentTimeMillis();
		mContext = context;
		mfullScreenLister = fullScreenLister;
		mVideoPath = videoPath;
		mFileName = fileName;
		mIsBuy = isBuy;
		mSufaceView = new SurfaceView(context);
		mSufaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mSufaceView.getHolder().addCallback(this);
		mSufaceView.setBackgroundColor(Color.TRANSPARENT);
		mSufaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		addView(mSufaceView);
		mstrBgImagePath = strBgImagePath;
		mBackgroundImageView = new ImageView(context);
		addView(mBackgroundImageView);
		Logger.d("", "加载视频" + videoPath);
		loadImage();
		buttonLayout = new RelativeLayout(context);
		buttonLayout.setBackgroundResource(R.drawable.pdf_player_button_bg);
		buttonLayout.setVisibility(INVISIBLE);
		playerButton = new ImageButton(context);
		playerButton.setId(VP_STOPED);
		playThumb = getResources().getDrawable(R.drawable.pdf_player_n);
		playerButton.setImageDrawable(playThumb);
		playerButton.setBackgroundColor(Color.TRANSPARENT);
		playerButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSufaceView == null) {
					mSufaceView = new SurfaceView(self.getContext());
					mSufaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
					mSufaceView.getHolder().addCallback(self);
					mSufaceView.setBackgroundColor(Color.TRANSPARENT);
					mSufaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
					self.addView(mSufaceView);
				}
				mVideProgressBar.setVisibility(View.GONE);
				// && binds tighter than ||, so this branch runs when the button is stopped, or
				// when it is paused before the player has ever reported prepared.
				if (VP_STOPED == playerButton.getId()
						|| VP_PAUSEED == playerButton.getId()
								&& !mIsReady) {
					// Without a network connection, the callback shows its connect view and the
					// button state is left unchanged.
					if (!VideoActivity.isConnect(mContext)){
						fullScreenLister.setConnectView(View.VISIBLE);
					} else {
						fullScreenLister.setConnectView(View.GONE);
						playerButton.setId(VP_PLAYING);
						mVideProgressBar.setVisibility(View.VISIBLE);
						playerButton.setImageResource(R.drawable.pdf_pause_n);
						if (mMediaPlayer == null) {
							mBackgroundImageView.setVisibility(View.GONE);
							// With a player present, isFirst still forces the intro clip first, so
							// the clip plays once per widget before any main playback.
							if (isFirst) {
								initVideoView();
								videoStart.start();
							} else {
								startVideo(mVideoPath, true);								
							}
						} else {
							mBackgroundImageView.setVisibility(View.GONE);
							mVideProgressBar.setVisibility(View.GONE);
							if (isFirst) {
								initVideoView();
								videoStart.start();
							} else {
								mMediaPlayer.start();								
							}
						}
					}
				} else if (VP_PLAYING == playerButton.getId()) {
					// Pausing shows the poster again over the frozen surface.
					playerButton.setId(VP_PAUSEED);
					playerButton.setImageResource(R.drawable.pdf_player_n);
					if (mMediaPlayer != null) {
						mBackgroundImageView.setVisibility(View.VISIBLE);
						mVideProgressBar.setVisibility(View.GONE);									
						mMediaPlayer.pause();
					}
				} else {
					// Reached when the button is paused and the player was prepared, so it resumes
					// either the clip or the existing player.
					if (!VideoActivity.isConnect(mContext)){
						fullScreenLister.setConnectView(View.VISIBLE);
					} else {
						fullScreenLister.setConnectView(View.GONE);
						playerButton.setId(VP_PLAYING);
						playerButton.setImageResource(R.drawable.pdf_pause_n);
						mBackgroundImageView.setVisibility(View.GONE);	
						mVideProgressBar.setVisibility(View.GONE);
						if (isFirst) {
							videoStart.start();
						} else if (mMediaPlayer != null) {
							mMediaPlayer.start();
						}
					}
				}
			}
		});
		buttonLayout.addView(playerButton, new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		fullScreenButton = new ImageButton(context);
		fullScreenButton.setImageResource(R.drawable.pdf_full_screen_n);
		fullScreenButton.setBackgroundColor(Color.TRANSPARENT);

		fullScreenButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mMediaPlayer != null) {
					int nCurrentPosition = mMediaPlayer.getCurrentPosition();
					Logger.i("view player", "to nCurrentPosition " + nCurrentPosition);
					if (VP_PLAYING == playerButton.getId()) {
						fullScreenLister.VoideCallBack(self, true, nCurrentPosition, mMediaPlayer.getDuration(), strBgImagePath, mVideoPath, isFirst);
					} else {
						fullScreenLister.VoideCallBack(self, false, nCurrentPosition, mMediaPlayer.getDuration(), strBgImagePath, mVideoPath, isFirst);	
					}
				} else {
					fullScreenLister.VoideCallBack(self, false, 0, 0, strBgImagePath, mVideoPath, isFirst);
				}
				// The player is released after the callback receives the position and duration,
				// because those getters cannot be used after release.
				stopMedio();
			}
		});
		buttonLayout.addView(fullScreenButton, new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		progressSeekBar = new SeekBar(context);
		progressSeekBar.setProgress(0);
		progressSeekBar.setMax(100);
		drawaThumb = getResources().getDrawable(R.drawable.seeek_bar_thum_a);
		progressSeekBar.setThumb(drawaThumb);
		progressSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.thumbar));
		progressSeekBar.setPadding(23, 0, 23, 0);
		// Progress is in milliseconds, because messages 1 and 3 set the maximum to the duration. A
		// seek happens only during a user drag, and only while the player is playing.
		progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			boolean isTouch = false;
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				isTouch = false; 				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				isTouch = true; 
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (isTouch) {
					if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
						mMediaPlayer.seekTo(progress);
					}
				}
			}
		});
		buttonLayout.addView(progressSeekBar, new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		mSufaceView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The cast requires mContext to be an Activity. Taps on the surface, the poster
				// and the centred play button all open the same activity with this name, purchase
				// flag and path.
				Intent intent = new Intent((Activity)mContext, VeidoOnlineRtmp.class);
				intent.putExtra("type", "1");
				intent.putExtra("name", mFileName);
				intent.putExtra("isbuy", mIsBuy);
				intent.putExtra("path", mVideoPath);
				mContext.startActivity(intent);
			}
		});
		mBackgroundImageView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent((Activity)mContext, VeidoOnlineRtmp.class);
				intent.putExtra("type", "1");
				intent.putExtra("name", mFileName);
				intent.putExtra("isbuy", mIsBuy);
				intent.putExtra("path", mVideoPath);
				mContext.startActivity(intent);
			}
		});
		// A full-size overlay whose only child is a centred play button drawn with the same play
		// icon.
		RelativeLayout playLayout = new RelativeLayout(context);
		ImageButton pButton = new ImageButton(context);
		pButton.setImageDrawable(playThumb);
		pButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent((Activity)mContext, VeidoOnlineRtmp.class);
				intent.putExtra("type", "1");
				intent.putExtra("name", mFileName);
				intent.putExtra("isbuy", mIsBuy);
				intent.putExtra("path", mVideoPath);
				mContext.startActivity(intent);
			}
		});
		RelativeLayout.LayoutParams pParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		pParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		pButton.setVisibility(View.VISIBLE);
		playLayout.addView(pButton, pParams);
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		addView(buttonLayout, params);
		mVideProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
		mVideProgressBar.setVisibility(View.GONE);
		addView(mVideProgressBar, new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(playLayout, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Assigned last. The listeners read self only when clicked, which happens after
		// construction.
		self = this;
		long et = System.currentTimeMillis();
		Logger.d(TAG, "ViewPlayer init time used is " + (et - st));
	}

	/**
	 * Decodes bounds first to read the height, then subsamples by height divided by size. For
	 * example, height 800 with size 200 gives inSampleSize 4, and height 150 gives 0, which is
	 * clamped to 1.
	 */
	public Bitmap getBitmapFromPath(String imagePath, float size) {
		Bitmap bitmap = null;
		File file = new File(imagePath);
		if (file.exists()) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imagePath, opts);
			int be = (int) (opts.outHeight / size);
			if (be <= 0) {
				be = 1;
			}
			opts.inSampleSize = be;
			opts.inJustDecodeBounds = false;
			opts.inPurgeable = true;
			bitmap = BitmapFactory.decodeFile(imagePath, opts);
		}
		return bitmap;
	}
	
	/**
	 * Caches the image under MuPDFCore.mStrPath, named by the last segment of mstrBgImagePath. A
	 * cached file is decoded at once, and otherwise it is downloaded first.
	 */
	private void loadImage() {
		String[] strImageArray = mstrBgImagePath.split("/");
		final String strLocalPath = MuPDFCore.mStrPath + strImageArray[strImageArray.length - 1];
		File localFile = new File(strLocalPath);
		if (localFile.exists()) {
			mBackgroundBitmap = getBitmapFromPath(strLocalPath, 200);
			if (mBackgroundBitmap != null) {
				mBackgroundImageView.setBackgroundDrawable(new BitmapDrawable(
						mBackgroundBitmap));
			}
		} else {
			// The handler is bound to the thread that calls loadImage, so the decode and the view
			// update run there, not on the download thread.
			final Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					Logger.e(TAG, "handle backgroundbitmap " + getId());
					mBackgroundBitmap = getBitmapFromPath(strLocalPath, 200);
					if (mBackgroundBitmap != null) {
						mBackgroundImageView .setBackgroundDrawable(new BitmapDrawable(mBackgroundBitmap));
					}
				};
			};
			Thread thread = new Thread() {
				public void run() {
					try {
						writeImage((new URL(mstrBgImagePath)).openStream(), strLocalPath);
						// This is sent even after a failed write. writeImage then has deleted the
						// file, getBitmapFromPath returns null, and the background stays unset.
						handler.sendEmptyMessage(0);
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				};
			};
			thread.start();
		}
	}
	
	/** 将输入流写入指定路径的图片文件 */
	private boolean writeImage(InputStream is, String strPath) {
		OutputStream stream = null;
		File f = null;
		try {
			f = new File(strPath);
			if (!f.exists()) {
				f.createNewFile();
			}
			stream = new FileOutputStream(f);
			// Copies in 1 KB chunks until read returns -1. On any exception the partial file is
			// deleted, and both streams are closed either way.
			int bytesRead = 0;
			byte[] buffer = new byte[1024];
			while ((bytesRead = is.read(buffer)) != -1) {
				stream.write(buffer, 0, bytesRead);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (f != null) f.delete();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			return false;
		} finally {
			try {
				if (stream != null) stream.close();
				if (is != null) is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * A path starting with "http" is fetched on the calling thread with a blocking stream, and
	 * anything else is read as a local file. Any failure yields null.
	 */
	private Drawable getBackgroundImage(Context context, String strImage) {
		Drawable drawable = null;
		if (strImage.startsWith("http")) {
			try {
				drawable = Drawable.createFromStream(
						(new URL(strImage)).openStream(), "src");
			} catch (MalformedURLException e) {
				e.printStackTrace();
				drawable = null;
			} catch (IOException e) {
				e.printStackTrace();
				drawable = null;
			}
		} else {
			drawable = Drawable.createFromPath(strImage);
		}
		return drawable;
	}
	
	/**
	 * Matches the pause branch of the play button, but it is callable from outside. Without a
	 * player, only the button changes.
	 */
	public void pause() {
		playerButton.setId(VP_PAUSEED);
		playerButton.setImageResource(R.drawable.pdf_player_n);
		if (mMediaPlayer != null) {
			mBackgroundImageView.setVisibility(View.VISIBLE);
			mVideProgressBar.setVisibility(View.GONE);
			mMediaPlayer.pause();
		}
	}
	
	/**
	 * Any pending hide task is cancelled first, so repeated calls restart the 10-second countdown
	 * instead of stacking.
	 */
	public void show(Boolean isShow) {
		Logger.e("viewplayer", "isshow " + isShow);
		if (mTimerOnClick != null) {
			mTimerOnClick.cancel();
			mTaskOnClick.cancel();
		}
		mIsShow = isShow;
		// Hiding stops only a player that is actually playing. A paused or unprepared player is
		// left alone, although mIsShow=false still stops one that later finishes preparing.
		if (!isShow) {
			if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
				this.onDestroy();
				handler.sendEmptyMessage(4);
			}
		} else {
			// After 10000 ms, the timer thread posts to mOnclickHandler, which hides the control
			// strip on the UI thread.
			mTimerOnClick = new Timer();
			mTaskOnClick = new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = 1;
					mOnclickHandler.sendMessage(message);
				}
			};
			mTimerOnClick.schedule(mTaskOnClick, 10000);

			mOnclickHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					buttonLayout.setVisibility(View.GONE);
					super.handleMessage(msg);
				}
			};
			// A no-op click listener is installed once, which makes the layout itself clickable.
			if (mOnClickListener == null) {
				mOnClickListener = new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				};
				setOnClickListener(mOnClickListener);
			}
		}
	}

	/**
	 * The previous timer is cancelled, so only one refresh loop runs. The first tick comes after
	 * 1000 ms, then one every 1000 ms, each sending message 1.
	 */
	private void setTimer() {
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
		timer.schedule(task, 1000, 1000);
	}

	/**
	 * Stores the resume position for onPrepared to seek to. The poster stays visible until
	 * preparation sends message 2.
	 */
	public void resetupMediaPlayer(boolean isStart ,int nCurrentPosition) {
		mCurrentPosition = nCurrentPosition;
		Logger.i("view player", "from nCurrentPosition " + nCurrentPosition);
		if (isStart) {
			playerButton.setId(VP_PLAYING);
			playerButton.setImageResource(R.drawable.pdf_pause_n);
		} else {
			playerButton.setId(VP_STOPED);
			playerButton.setImageResource(R.drawable.pdf_player_n);
		}
		mBackgroundImageView.setVisibility(View.VISIBLE);
		if (isStart) {
			mVideProgressBar.setVisibility(View.VISIBLE);
		}
		startVideo(mVideoPath, isStart);
	}

	/**
	 * With a player already present, this only resumes it when isStart is set. A new player is
	 * built only when none exists and path is not null.
	 */
	private void startVideo(final String path, final boolean isStart) {
		if (!VideoActivity.isConnect(mContext)){
			mfullScreenLister.setConnectView(View.VISIBLE);
		} else {
			if (mMediaPlayer != null) {
				if (isStart) {
					mBackgroundImageView.setVisibility(View.GONE);
					mVideProgressBar.setVisibility(View.GONE);
					mMediaPlayer.start();
				}
			} else {
				if (path != null) {
					Uri uri = Uri.parse(path);
					Logger.d("", path);
					mMediaPlayer = new MediaPlayer();
					try {
						mMediaPlayer.setDataSource(mContext, uri);
					} catch (Exception e) {
						e.printStackTrace();
						mMediaPlayer.release();
						mMediaPlayer = null;
						handler.sendEmptyMessage(4);
						return;
					}
					// If the surface does not exist yet, surfaceCreated attaches it to the player
					// later.
					if (mSurfaceHolder != null) {
						mMediaPlayer.setDisplay(mSurfaceHolder);
					}
					mMediaPlayer.prepareAsync();
					mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							Logger.e("view player", "onCompletion");
							mCurrentPosition = 0;
							stopMedio();
							handler.sendEmptyMessage(4);
						}
					});
					mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							// The seek runs even when not starting, so a later start resumes at
							// the saved position.
							mIsReady = true;
							mMediaPlayer.seekTo(mCurrentPosition);
							// The player starts only if the widget is still shown. If it was
							// hidden during preparation, the player is released instead. If shown
							// without isStart, it stays prepared and paused.
							if (isStart && mIsShow) {
								mMediaPlayer.start();
								setTimer();
								handler.sendEmptyMessage(2);
								handler.sendEmptyMessage(3);
							} else if (!mIsShow) {
								stopMedio();
								handler.sendEmptyMessage(4);
							}
						}
					});
				}
			}
		}
	}

	/**
	 * Releases the player, stops the progress timer and clears the reference. Every mMediaPlayer null check treats this as stopped, and the
	 * next start builds a fresh player from mVideoPath.
	 */
	public void stopMedio() {
		if (mMediaPlayer != null) {
			// The field is cleared before release, so code checking mMediaPlayer afterwards sees
			// null.
			final MediaPlayer temp = mMediaPlayer;
			mMediaPlayer = null;
			temp.release();
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Measures only the seek bar and the control strip. onLayout places every child itself and
	 * needs the strip's measured height.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Logger.i(TAG, "onMeasuer");

		int width = measureWidth(widthMeasureSpec);
		int height = measureHeight(heightMeasureSpec);
		setMeasuredDimension(width, height);

		if (progressSeekBar != null) {
			measureChild(progressSeekBar, widthMeasureSpec, heightMeasureSpec);
		}
		if (buttonLayout != null) {
			measureChild(buttonLayout, widthMeasureSpec, heightMeasureSpec);
		}
	}

	private int measureWidth(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		// An EXACTLY spec yields its size, so EXACTLY 720 returns 720.
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else if (specMode == MeasureSpec.AT_MOST) {
			result = Math.min(result, specSize);
		}
		return result;
	}

	private int measureHeight(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else if (specMode == MeasureSpec.AT_MOST) {
			result = Math.min(result, specSize);
		}
		return result;
	}

	/**
	 * All children are positioned by hand. The surface, clip view and poster fill the view, and
	 * the control strip is pinned to the bottom at its measured height.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int w = r - l;
		final int h = b - t;
		if (mSufaceView != null) {
			mSufaceView.layout(0, 0, w, h);
		}
		if(videoStart != null){
			videoStart.layout(0, 0, w, h);
		}
		if (mVideProgressBar != null) {
			int nw = 40;
			int nh = 40;
			// Centres a 40x40 spinner. For example, w=400 and h=300 give offsets 180 and 130, so
			// the spinner spans 180–220 by 130–170.
			int offestW = (int)((w - nw)/2.0f);
			int offesth = (int)((h - nh)/2.0f);
			mVideProgressBar.layout(offestW, offesth,w - offestW,h - offesth);
		}
		if (mBackgroundImageView != null) {
			mBackgroundImageView.layout(0, 0, w, h);
		}
		if (buttonLayout != null) {
			final int bh = buttonLayout.getMeasuredHeight();
			final int y = h - bh;
			buttonLayout.layout(0, y, w, h);
		}
		// The play button spans from 2 px to 15% of the width, the full-screen button from 85% to
		// w-2, and the seek bar from 17% to 83%. These use the strip height from the layout call
		// just above.
		if (playerButton != null) {
			playerButton.layout(2, 0, (int) (w * 0.15), buttonLayout.getHeight());
		}
		if (fullScreenButton != null) {
			fullScreenButton.layout((int) (w * 0.85), 0, w - 2, buttonLayout.getHeight());
		}
		if (progressSeekBar != null) {
			int pw = progressSeekBar.getMeasuredWidth();
			int ph = progressSeekBar.getMeasuredHeight();
			int bh = buttonLayout.getMeasuredHeight();
			Logger.i(TAG, "pw:" + pw + "--ph:" + ph);
			// Centres the seek bar vertically in the strip. For example, strip 60 and bar 30 give
			// an offset of 15.
			int offset = (bh - ph) / 2;
			progressSeekBar.layout((int) (w * 0.17), offset, (int) (w * 0.83), offset + ph);
		}
	}

	@SuppressWarnings("unused")
	private int getFontHeight(float fontSize) {
		Paint paint = new Paint();
		paint.setTextSize(fontSize);
		Paint.FontMetrics fm = paint.getFontMetrics();
		// The cast applies to ceil before the doubling. For example, descent minus top of 14.3
		// gives 15, then 30.
		return (int) Math.ceil(fm.descent - fm.top) * 2;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}
	
	/**
	 * surface 创建后绑定到播放器，并在需要时加载背景图。
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (mMediaPlayer != null) {
			mMediaPlayer.setDisplay(holder);
		}
		// Setting mIsShow here lets a later onPrepared start playback.
		mIsShow = true;
		mSurfaceHolder = holder;
		Logger.i("viewplayer", "surfaceCreated");
		if (mBackgroundBitmap == null) {
			loadImage();
		}
	}
	
	/**
	 * surface 销毁时记录播放位置、释放资源并恢复为停止状态。
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The position is read before onDestroy releases the player, so the next startVideo
		// resumes there.
		if (mMediaPlayer != null) {
			mCurrentPosition = mMediaPlayer.getCurrentPosition();
		}
		mSurfaceHolder = null;
		this.onDestroy();
		playerButton.setId(VP_STOPED);
		playerButton.setImageResource(R.drawable.pdf_player_n);
		mBackgroundImageView.setVisibility(View.VISIBLE);
		Logger.i("viewplayer", "surfaceDestroyed");
	}
	
	/**
	 * Clearing mIsShow makes any player still preparing release itself in onPrepared instead of
	 * starting.
	 */
	public void onDestroy() {
		mIsShow = false;
		if (timer != null) {
			timer.cancel();
		}
		stopMedio();
		// The drawable is detached before recycling, so the view never draws a recycled bitmap.
		// Nulling the field makes surfaceCreated reload the poster.
		if (mBackgroundBitmap != null && !mBackgroundBitmap.isRecycled()) {
			mBackgroundImageView.setBackgroundDrawable(null);
			mBackgroundBitmap.recycle();
			System.gc();
			mBackgroundBitmap = null;
		}
	}
}
