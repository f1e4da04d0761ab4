/*
 * Plays a full-screen list of videos on a SurfaceView with one MediaPlayer, with previous/next and
 * play/pause controls. onCreate parses the list from the "vediodata" extra and selects the
 * "position" entry. Playback cannot start until surfaceCreated stores mSurfaceHolder, because
 * loadMediaplayer does nothing without it. Surface destruction and screen-off save currentPosition
 * and set replay. Surface creation and unlock then either resume the existing player at that
 * position or rebuild it through loadMediaplayer. Switching videos disables the controls until
 * onPrepared re-enables them.
 */
package com.alrovia.hudong;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.alrovia.R;
import com.alrovia.huanxin3.VideoEntity;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.ToolsUtil;

import java.net.URLDecoder;
import java.util.ArrayList;

/**
 * 视频预览
 */
public class VedioPreviewActivity extends Activity {
	private SurfaceView sv_vedio;
	private ImageView iv_last, iv_next, bt_play, bt_pause;

	private Activity mContext;
	/**
	 * Screen width in pixels, used only to size the video surface.
	 */
	private int width;
	private int index;
	/**
	 * True means a live player was paused by the system and should resume at currentPosition.
	 * False means the next surface creation or unlock reloads temp from its start.
	 */
	private boolean replay;
	/**
	 * Playback position in milliseconds, captured just before a system-driven pause.
	 */
	private int currentPosition;
	private MediaPlayer mediaplayer = null;
	ArrayList<VideoEntity> mList = new ArrayList<VideoEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);// 全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.vedio_preview);
		mContext = this;
		int pixels[] = ToolsUtil.getScreenPixels(mContext);
		width = pixels[0];
		ScreenListener screenListener = new ScreenListener(this);
		screenListener.begin(new ScreenListener.ScreenStateListener() {
			@Override
			public void onUserPresent() {
				Logger.e("VedioPreviewActivity", "解锁");
				// Unlock does nothing until a valid surface exists. In that case surfaceCreated
				// handles the resume instead.
				try {
					// 解锁
					if (mSurfaceHolder == null || !mSurfaceHolder.getSurface().isValid()) {
						return;
					}
					if (mediaplayer != null && replay) {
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
			public void onScreenOn() {
				Logger.e("VedioPreviewActivity", "开屏");
			}

			@Override
			public void onScreenOff() {
				Logger.e("VedioPreviewActivity", "锁屏");
				try {
					// Same pause bookkeeping as surfaceDestroyed. A player that is not playing
					// leaves replay false, so unlock reloads the current video, unless it is
					// still paused by surfaceDestroyed.
					if (mediaplayer != null && mediaplayer.isPlaying()) {
						currentPosition = mediaplayer.getCurrentPosition();
						mediaplayer.pause();
						replay = true;
						bt_play.setVisibility(View.VISIBLE);
						bt_pause.setVisibility(View.INVISIBLE);
					} else {
						// 播放状态还没加载完
						replay = replay && mediaplayer != null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		View tv_position = findViewById(R.id.tv_position);
		tv_position.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		sv_vedio = (SurfaceView) findViewById(R.id.sv_video);
		ViewGroup.LayoutParams params = sv_vedio.getLayoutParams();
		// Keeps a 16:9 aspect. For example, width 1080 gives 9720 / 16 = 607 after integer
		// truncation.
		params.height = (width * 9) / 16;
		sv_vedio.setLayoutParams(params);

		iv_last = (ImageView) findViewById(R.id.iv_last);
		iv_last.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// 切换前一个视频
					if (index - 1 >= 0 && index - 1 < mList.size()) {
						// The controls stay disabled until onPrepared re-enables all four. If
						// loading fails, only the previous/next buttons come back.
						iv_last.setClickable(false);
						iv_next.setClickable(false);
						bt_play.setClickable(false);
						bt_pause.setClickable(false);
						index--;
						temp = mList.get(index);
						setBottomView(index, mList.size());
						loadMediaplayer(temp);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		iv_next = (ImageView) findViewById(R.id.iv_next);
		iv_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// 切换后一个视频
					if (index + 1 >= 0 && index + 1 < mList.size()) {
						iv_last.setClickable(false);
						iv_next.setClickable(false);
						bt_play.setClickable(false);
						bt_pause.setClickable(false);
						index++;
						temp = mList.get(index);
						setBottomView(index, mList.size());
						loadMediaplayer(temp);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		bt_play = (ImageView) findViewById(R.id.bt_play);
		bt_play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// 播放
					if (mediaplayer != null) {
						// An existing player resumes from where it stopped. When the player is
						// null, for example after the error listener released it, the current
						// entry is rebuilt.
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

		bt_pause = (ImageView) findViewById(R.id.bt_pause);
		bt_pause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// 暂停播放
					if (mediaplayer != null && mediaplayer.isPlaying()) {
						mediaplayer.pause();
						// A user pause clears replay. If the surface is then destroyed and
						// recreated, the video reloads from the start.
						replay = false;
						bt_play.setVisibility(View.VISIBLE);
						bt_pause.setVisibility(View.INVISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		String vediodata = getIntent().getStringExtra("vediodata");
		int position = getIntent().getIntExtra("position", 0);
		mList = ToolsUtil.getVedioList(vediodata);
		// An out-of-range position falls back to the first entry. An empty list leaves temp null
		// and index 0.
		if (mList.size() > position) {
			temp = mList.get(position);
			index = position;
			setBottomView(position, mList.size());
		} else if (mList.size() > 0) {
			temp = mList.get(0);
			index = 0;
			setBottomView(0, mList.size());
		}
		sv_vedio.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		sv_vedio.getHolder().addCallback(new SurfaceHolder.Callback() {
			// 销毁
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				try {
					if (mediaplayer != null && mediaplayer.isPlaying()) {
						// Save the position and set replay so surfaceCreated can reattach and
						// resume. If the player is not playing and not still paused by screen-off,
						// the video is reloaded from the start when the surface returns.
						currentPosition = mediaplayer.getCurrentPosition();
						mediaplayer.pause();
						bt_play.setVisibility(View.VISIBLE);
						bt_pause.setVisibility(View.INVISIBLE);
						replay = true;
					} else {
						// 播放状态还没加载完
						replay = replay && mediaplayer != null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				try {
					// The holder must be stored first, because loadMediaplayer refuses to build a
					// player without it.
					mSurfaceHolder = holder;
					if (mediaplayer != null && replay) {
						// The old display surface was destroyed, so the surviving player is
						// pointed at the new one before it resumes.
						mediaplayer.setDisplay(holder);
						mediaplayer.start();
						mediaplayer.seekTo(currentPosition);
						bt_play.setVisibility(View.INVISIBLE);
						bt_pause.setVisibility(View.VISIBLE);
					} else {
						// 加载视频
						loadMediaplayer(temp);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Stays null until the first surfaceCreated and acts as the gate for loadMediaplayer.
	 */
	private SurfaceHolder mSurfaceHolder = null;
	/**
	 * The entry currently selected, reloaded by play, unlock and surface creation when no
	 * resumable player exists.
	 */
	private VideoEntity temp = null;

	/**
	 * Hides the arrow at each end. With size 3, position 0 hides previous only, position 1 shows
	 * both, and position 2 hides next only.
	 */
	private void setBottomView(int position, int size) {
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
	}

	/**
	 * Without a surface holder this does nothing. With a live player it tears the player down and
	 * recurses once into the first branch, because mediaplayer is then null.
	 */
	private void loadMediaplayer(final VideoEntity videoEntity) {
		if (mediaplayer == null && mSurfaceHolder != null) {
			// Clears replay so the new player is never seeked to a position saved for a previous
			// video.
			replay = false;
			mediaplayer = new MediaPlayer();
			mediaplayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaplayer.setDisplay(mSurfaceHolder);
			try {
				// The stored path is URL-decoded as UTF-8 before it is parsed into a Uri.
				String utf_filePath = URLDecoder.decode(videoEntity.filePath, "utf-8");
				Logger.e("视频", utf_filePath);
				Uri uri = Uri.parse(utf_filePath);
				Logger.e("uri", uri.toString());
				mediaplayer.setDataSource(mContext, uri);
				mediaplayer.prepare();
			} catch (Exception e) {
				e.printStackTrace();
				DialogUtil.showToast(mContext, "无法播放该视频");
				// After a load failure the user can still move to another entry, but play and
				// pause stay disabled.
				iv_last.setClickable(true);
				iv_next.setClickable(true);
				bt_play.setClickable(false);
				bt_pause.setClickable(false);
			}
			mediaplayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					try {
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
			mediaplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					try {
						bt_play.setVisibility(View.VISIBLE);
						bt_pause.setVisibility(View.INVISIBLE);
						// On completion the player rewinds to 0 and clears replay, so the play
						// button restarts from the beginning.
						mediaplayer.seekTo(0);
						replay = false;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			mediaplayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				public boolean onError(MediaPlayer mp, int whatError, int extra) {
					try {
						// On error the player is released and nulled, so the next play, unlock or
						// surface creation builds a fresh one.
						if (mediaplayer != null) {
							mediaplayer.release();
							mediaplayer = null;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return false;
				}
			});
		} else if (mediaplayer != null && mSurfaceHolder != null) {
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
				mediaplayer = null;
				loadMediaplayer(videoEntity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (mediaplayer != null) {
				mediaplayer.stop();;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Release runs even if stop threw, and nulling the field stops any later callback from
		// using the released player.
		if (mediaplayer != null) {
			mediaplayer.release();
			mediaplayer = null;
		}
	}
}
