/*
 * Shows a full-screen preview, with the screen kept on, of a list of media entries passed in the
 * launching intent under "mediaList", starting at the "position" extra, with previous and next
 * buttons moving an index through the list. Entries of type 2 play through one MediaPlayer drawn
 * on a SurfaceView. Any other type is loaded from a local file by the image loader into an
 * ImageView, where a two-finger pinch rescales it and a quick tap closes the activity. The player
 * is only created once the surface exists. The shared fields currentPosition and replay carry
 * playback across screen-off, unlock and surface recreation.
 */
package com.alrovia.hudong;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.alrovia.R;
import com.alrovia.bean.MediaEntity;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.ToolsUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MediaPreviewActivity extends BasePermissionActivity {
	private ImageView iv_preview;
	private View iv_last, iv_next;
	private View bt_play, bt_pause;
	private SurfaceView sv_vedio;
	private Activity mContext;
	/**
	 * Replaced in onCreate by the list carried in the intent extra.
	 */
	ArrayList<MediaEntity> mList = new ArrayList<MediaEntity>();
	/**
	 * Entry currently shown, kept in step with index by the navigation handlers and passed to
	 * every reload.
	 */
	MediaEntity temp;
	private int index;//当前展示的条目下标
	private MediaPlayer mediaplayer = null;
	private SurfaceHolder mSurfaceHolder = null;
	/**
	 * Decoded bitmaps keyed by file path. Filled when an image finishes loading and read by
	 * drawBm, so each pinch step rescales the original rather than an already-scaled copy.
	 */
	private Map<String, Bitmap> imagemap = new HashMap<String, Bitmap>();
	private ImageLoader mImageLoader;
	/**
	 * Playback position in milliseconds, saved when playback is paused by screen-off or surface
	 * destruction and sought back to on resume.
	 */
	private int currentPosition;
	/**
	 * Kept within 1.0 to 4.0 by the pinch handlers and reset to 2.0 after each image load. The
	 * freshly loaded image is shown unscaled, so the first pinch step draws at 2.12 or 1.88.
	 */
	private float scale = 2.0f;//图片缩放比例
	private int width;//屏幕宽度
	/**
	 * True when an automatic pause interrupted playback, so unlock or surface recreation resumes
	 * instead of reloading. A manual pause and completion clear it.
	 */
	private boolean replay;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before super.onCreate and setContentView, because window features have to be
		// requested before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_media_preview);
		mContext = this;
		mImageLoader = ImageLoader.getInstance();
		// Screen width in pixels, later used to size the video surface.
		width = ToolsUtil.getScreenPixels(mContext)[0];
		ScreenListener l = new ScreenListener(this);
		l.begin(new ScreenListener.ScreenStateListener() {
			public void onUserPresent() {
				//用户解锁
				Logger.e("VedioPreviewActivity", "解锁");
				try {
					// Without a valid surface the player cannot render, so unlock does nothing and
					// surfaceCreated takes over once the surface appears.
					if (mSurfaceHolder == null || !mSurfaceHolder.getSurface().isValid()) {
						return;
					}
					if (mediaplayer != null && replay) {
						mediaplayer.start();
						mediaplayer.seekTo(currentPosition);
						bt_play.setVisibility(View.INVISIBLE);
						bt_pause.setVisibility(View.VISIBLE);
					} else {
						// With no player, this creates one for a video entry. With a paused
						// player, it releases it and restarts the entry from the beginning.
						loadMediaplayer(temp);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			public void onScreenOn() {
				//开屏
				Logger.e("VedioPreviewActivity", "开屏");
			}
			public void onScreenOff() {
				//锁屏
				Logger.e("VedioPreviewActivity", "锁屏");
				try {
					if (mediaplayer != null && mediaplayer.isPlaying()) {
						currentPosition = mediaplayer.getCurrentPosition();
						mediaplayer.pause();
						// Playback resumes on unlock or surface recreation only if it was playing
						// when paused here or in surfaceDestroyed. Otherwise the item is loaded again.
						replay = true;
						bt_play.setVisibility(View.VISIBLE);
						bt_pause.setVisibility(View.INVISIBLE);
					} else {
						// Keeps a replay flag that is already set, for example when
						// surfaceDestroyed paused first and the player is no longer playing.
						// Clears it if the player was released.
						replay = replay && mediaplayer != null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		sv_vedio = (SurfaceView) this.findViewById(R.id.sv_video);
		sv_vedio.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		sv_vedio.getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceDestroyed(SurfaceHolder arg0) {
				try {
					if (mediaplayer != null && mediaplayer.isPlaying()) {
						currentPosition = mediaplayer.getCurrentPosition();
						mediaplayer.pause();
						bt_play.setVisibility(View.VISIBLE);
						bt_pause.setVisibility(View.INVISIBLE);
						replay = true;
					} else {
						replay = replay && mediaplayer != null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				try {
					// Storing the holder is what lets loadMediaplayer create a player. The video
					// call at the end of onCreate runs before this and does nothing.
					mSurfaceHolder = holder;
					if (mediaplayer != null && replay) {
						// The previous surface was destroyed, so the player must be pointed at the
						// new holder before it starts.
						mediaplayer.setDisplay(holder);
						mediaplayer.start();
						mediaplayer.seekTo(currentPosition);
						bt_play.setVisibility(View.INVISIBLE);
						bt_pause.setVisibility(View.VISIBLE);
					} else {
						loadMediaplayer(temp);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2,
					int arg3) {
			}
		});
		iv_preview = (ImageView) findViewById(R.id.iv_preview);
		iv_preview.setOnTouchListener(new View.OnTouchListener() {
			// 0 means one finger down, 1 means a pinch in progress, 2 means no gesture.
			int mode = 2;
			private float startDis;
			private PointF midPoint;
			private int clicktime;
			private int uptime;
			// Reads pointers 0 and 1, which is only called after ACTION_POINTER_DOWN or while mode
			// is 1, when a second pointer exists.
			private float distance(MotionEvent event) {
				float dx = event.getX(1) - event.getX(0);
				float dy = event.getY(1) - event.getY(0);
				return (float) Math.sqrt(dx * dx + dy * dy);
			}
			//放大比例
			private void ScaleBig() {
				// Each step multiplies by 1.06, so 2.0 becomes 2.12. The result is capped at 4.0.
				scale *= 1.06f;
				if (scale > 4.0f) {
					scale = 4.0f;
				}
			}
			//缩小比例
			private void ScaleSmall() {
				// Each step multiplies by 0.94, so 2.0 becomes 1.88. The result is floored at 1.0.
				scale *= 0.94f;
				if (scale < 1.0f) {
					scale = 1.0f;
				}
			}
			// 取手势中心点
			private PointF mid(MotionEvent event) {
				float x = event.getX(1) + event.getX(0);
				float y = event.getY(1) + event.getY(0);
				return new PointF(x / 2, y / 2);
			}

			private void drawBm() {
				Bitmap bm = imagemap.get(temp.filePath);
				// Returns when nothing is cached for the current entry, such as a video or an
				// image still loading.
				if (bm == null) return;
				Matrix matrix = new Matrix();
				matrix.postScale(scale, scale);
				Bitmap bm2 = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
				iv_preview.setImageBitmap(bm2);
			}

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// ACTION_MASK strips the pointer-index bits, so a second finger touching or
				// lifting matches the POINTER cases.
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					mode = 0;
					// Truncating to int still gives the right difference for short intervals,
					// because the subtraction wraps the same way.
					clicktime = (int) System.currentTimeMillis();
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					mode = 1;
					startDis = distance(event);
					midPoint = mid(event);
					break;
				case MotionEvent.ACTION_POINTER_UP:
					mode = 2;
					break;
				case MotionEvent.ACTION_UP:
					mode = 2;
					uptime = (int) System.currentTimeMillis();
					// A touch lasting less than 300 ms from down to up counts as a tap and closes
					// the preview.
					if (uptime - clicktime < 300) {
						finish();
						mContext.overridePendingTransition(
								R.anim.slide_in_from_left,
								R.anim.slide_out_to_right);
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if (mode == 1) {
						float endDis = distance(event);
						// A 5-pixel dead zone. With startDis 100 and endDis 106, the image grows
						// one step and 106 becomes the new baseline.
						if (endDis - startDis > 5f) {
							ScaleBig();
							startDis = endDis;
						} else if (endDis - startDis < -5f) {
							ScaleSmall();
							startDis = endDis;
						}
						Logger.d("", "缩放比例:" + scale);
						drawBm();
					}
					break;
				}
				return true;
			}
		});
		iv_last = findViewById(R.id.iv_last);
		iv_last.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// All controls are disabled until the new entry's load callback enables them
					// again, so loads cannot overlap.
					if (index - 1 >= 0 && index - 1 < mList.size()) {
						iv_last.setClickable(false);
						iv_next.setClickable(false);
						bt_play.setClickable(false);
						bt_pause.setClickable(false);
						index--;
						temp = mList.get(index);
						setBottomView(index, mList.size(), temp);
						loadMediaplayer(temp);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		iv_next = findViewById(R.id.iv_next);
		iv_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (index + 1 >= 0 && index + 1 < mList.size()) {
						iv_last.setClickable(false);
						iv_next.setClickable(false);
						bt_play.setClickable(false);
						bt_pause.setClickable(false);
						index++;
						temp = mList.get(index);
						setBottomView(index, mList.size(), temp);
						loadMediaplayer(temp);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		bt_play = findViewById(R.id.bt_play);
		bt_play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (mediaplayer != null) {
						// Resumes the existing player. When the player was never created or was
						// released after an error, the entry is loaded again.
						mediaplayer.start();
						bt_play.setVisibility(View.INVISIBLE);
						bt_pause.setVisibility(View.VISIBLE);
					} else {
						loadMediaplayer(temp);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		bt_pause = findViewById(R.id.bt_pause);
		bt_pause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (mediaplayer != null && mediaplayer.isPlaying()) {
						mediaplayer.pause();
						// Clearing replay makes a later unlock or surface recreation reload the
						// entry instead of resuming.
						replay = false;
						bt_play.setVisibility(View.VISIBLE);
						bt_pause.setVisibility(View.INVISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		try {
			// Unchecked cast of the serialized list, hence the SuppressWarnings on onCreate.
			mList = (ArrayList<MediaEntity>) getIntent().getSerializableExtra(
					"mediaList");
		} catch (Exception e) {
			e.printStackTrace();
		}
		int position = getIntent().getIntExtra(
				"position", 0);
		// Falls back to the first entry when position is past the end of the list.
		if (mList.size() > position) {
			temp = mList.get(position);
			index = position;
			setBottomView(position, mList.size(), temp);
		} else if (mList.size() > 0) {
			temp = mList.get(0);
			index = 0;
			setBottomView(0, mList.size(), temp);
		}
		loadMediaplayer(temp);
	}

	/**
	 * Creates a player only when none exists and a surface is ready. Otherwise it releases the
	 * current player and calls itself once with the field set to null. Non-video entries release
	 * any player and load the image.
	 */
	private void loadMediaplayer(final MediaEntity bean) {
		if (bean.type == 2) {//视频
			iv_preview.setImageResource(R.color.transparent);
			if (mediaplayer == null && mSurfaceHolder != null) {// 首次调用
				mediaplayer = new MediaPlayer();
				mediaplayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaplayer.setDisplay(mSurfaceHolder);
				try {
					// The stored path is URL-decoded as UTF-8 before being parsed into a Uri.
					String temp = URLDecoder.decode(bean.filePath,"utf-8");
					Logger.e("视频", temp);
					Uri uri = Uri.parse(temp);
					Logger.e("uri", uri.toString());
					mediaplayer.setDataSource(mContext, uri);
					mediaplayer.prepare();
				} catch (Exception e) {
					e.printStackTrace();
					DialogUtil.showToast(mContext, "无法播放该视频");
					iv_last.setClickable(true);
					iv_next.setClickable(true);
					// After a failed setup, navigation works again while play and pause stay
					// unclickable.
					bt_play.setClickable(false);
					bt_pause.setClickable(false);
				}
				mediaplayer
				.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					public void onPrepared(MediaPlayer mp) {
						try {
							int height = mediaplayer.getVideoHeight();
							int width = mediaplayer.getVideoWidth();
							Logger.e("视频宽高", width+","+height);
							// Fits the surface to the screen width and keeps the aspect ratio. For
							// a 1080-pixel screen and 1920x1080 video, the height is
							// 1080*1080/1920 = 607, with the multiplication done before the
							// integer division.
							mSurfaceHolder.setFixedSize(
									MediaPreviewActivity.this.width, MediaPreviewActivity.this.width
									* height/width);
							mediaplayer.setDisplay(mSurfaceHolder);
							iv_last.setClickable(true);
							iv_next.setClickable(true);
							bt_play.setClickable(true);
							bt_pause.setClickable(true);
							mediaplayer.start();
							bt_play.setVisibility(View.INVISIBLE);
							bt_pause.setVisibility(View.VISIBLE);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
				mediaplayer
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer arg0) {
						try {
							bt_play.setVisibility(View.VISIBLE);
							bt_pause.setVisibility(View.INVISIBLE);
							// Rewinding to 0 lets the play button start the video again from the
							// beginning.
							mediaplayer.seekTo(0);
							replay = false;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				mediaplayer
				.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					public boolean onError(MediaPlayer mp, int whatError,
							int extra) {
						try {
							if (mediaplayer != null) {
								// Releasing and nulling the player makes the next play or unlock
								// build a new one. Returning false tells MediaPlayer the error was
								// not handled.
								mediaplayer.release();
								mediaplayer = null;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						return false;
					}
				});
			} else {//播放第二个以上
				// After release, the recursive call sees a null player and a ready holder, so it
				// takes the creation branch and recurses only once.
				if (mediaplayer != null && mSurfaceHolder != null) {
					try {
						if (mediaplayer.isPlaying()) {
							mediaplayer.pause();
						}
						mediaplayer.stop();
					} catch (Exception e) {
						e.printStackTrace();
					}
					mediaplayer.release();
					try{
						mediaplayer=null;
						loadMediaplayer(bean);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			// Switching to an image releases any player so video playback stops.
			if (mediaplayer != null && mSurfaceHolder != null) {
				try {
					if (mediaplayer.isPlaying()) {
						mediaplayer.pause();
					}
					mediaplayer.stop();
				} catch (Exception e) {
					e.printStackTrace();
				}
				mediaplayer.release();
				try {
					mediaplayer=null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			mImageLoader.loadImage("file://"+bean.filePath, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String arg0, View arg1) {}
				@Override
				public void onLoadingFailed(String arg0, View arg1,
						FailReason arg2) {
					// A failed image load enables only navigation.
					iv_last.setClickable(true);
					iv_next.setClickable(true);
				}
				@Override
				public void onLoadingComplete(String arg0, View arg1,
						Bitmap bitmap) {
					if (bitmap == null) {
						return;
					}
					try {
						imagemap.put(bean.filePath, bitmap);
						iv_preview.setImageBitmap(bitmap);
						scale = 2.0f;
						iv_last.setClickable(true);
						iv_next.setClickable(true);
						bt_play.setClickable(true);
						bt_pause.setClickable(true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onLoadingCancelled(String arg0, View arg1) {}
			});
		}
	}

	/**
	 * Hides previous at index 0 and next at the last index. With size 3, index 2 hides next. Type
	 * 1 hides the play controls and removes the surface from layout. Any other type shows both
	 * buttons until a load callback picks one.
	 */
	private void setBottomView(int position, int size, MediaEntity bean) {
		if (position == 0) {
			iv_last.setVisibility(View.INVISIBLE);
		} else {
			iv_last.setVisibility(View.VISIBLE);
		}
		if (position < size - 1) {
			iv_next.setVisibility(View.VISIBLE);
		} else {
			iv_next.setVisibility(View.INVISIBLE);
		}
		if (bean.type == 1) {
			bt_play.setVisibility(View.INVISIBLE);
			bt_pause.setVisibility(View.INVISIBLE);
			sv_vedio.setVisibility(View.GONE);
		} else {
			bt_play.setVisibility(View.VISIBLE);
			bt_pause.setVisibility(View.VISIBLE);
			sv_vedio.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		try {
			// Releases the player's native resources when the activity is destroyed.
			if (mediaplayer != null) {
				mediaplayer.release();
				mediaplayer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
	
}
