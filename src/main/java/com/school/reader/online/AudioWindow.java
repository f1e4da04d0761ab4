/*
 * Shows a floating, draggable panel that streams one audio URL at a time through a single reusable
 * MediaPlayer. audioClick positions the panel, stores the path as the panel's tag and calls
 * playAudio, which closes any video through the callback and prepares the player asynchronously on
 * the UI thread. When preparation finishes, playback starts, the seek bar is set up, and a shared
 * 500 ms timer advances the bar while audio plays. Completion either replays the stored path or
 * resets the buttons. Errors and the close button hide the panel and pass the chapter index stored
 * in the root view's tag back through showWebAudio; recycleAudio releases the player and the
 * timer.
 */
package com.school.reader.online;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alrovia.R;
import com.alrovia.net.HttpUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.TimeUtil;

import java.util.Timer;
import java.util.TimerTask;

public class AudioWindow {

	private View audioParent;

	private View audioView;

	private Activity mContext;

	private MediaPlayer player;

	private View ll_loading;

	private View bt_play;

	private View bt_pause;

	private TextView tv_time;

	private SeekBar sb_progress;

	private boolean isPrepared;

	private Timer timer;

	private TimerTask task;

	/**
	 * Track duration in milliseconds, taken from the player once it is prepared; it is both the
	 * seek bar maximum and the upper bound used when advancing or labelling progress.
	 */
	private int max;

	/**
	 * True while the user drags the seek bar, so the timer does not overwrite the thumb position
	 * mid-drag.
	 */
	private boolean startTouch;

	private boolean repeat = false;

	/**
	 * A non-zero value makes onPrepared seek instead of starting; stopAudio and a non-repeating
	 * completion reset it to 0.
	 */
	private int currentPosition;

	private float[] screen;

	private AudioCallback callback;

	private View.OnTouchListener audioPositionTouch = new View.OnTouchListener() {

		int lastX;

		int lastY;

		float mPosX;

		float mPosY;

		float mCurrentPosX;

		float mCurrentPosY;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastX = (int) event.getRawX();
				lastY = (int) event.getRawY();

				mPosX = event.getX();
				mPosY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE: {
				mCurrentPosX = event.getX();
				mCurrentPosY = event.getY();
				// ignore small movements
				if (Math.abs(mCurrentPosX - mPosX) <= 10
						&& Math.abs(mCurrentPosY - mPosY) <= 10)
					return true;

				mPosX = mCurrentPosX;
				mPosY = mCurrentPosY;

				int dx = (int) event.getRawX() - lastX;
				int dy = (int) event.getRawY() - lastY;

				int left = audioView.getLeft() + dx;
				int top = audioView.getTop() + dy;
				int right = audioView.getRight() + dx;
				int bottom = audioView.getBottom() + dy;

				// keep the view inside its parent
				if (left < 0) {
					left = 0;
					right = left + audioView.getWidth();
				}

				if (right > audioParent.getWidth()) {
					right = audioParent.getWidth();
					left = right - audioView.getWidth();
				}

				if (top < 0) {
					top = 0;
					bottom = top + audioView.getHeight();
				}

				if (bottom > audioParent.getHeight()) {
					bottom = audioParent.getHeight();
					top = bottom - audioView.getHeight();
				}

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						right - left, bottom - top);
				params.leftMargin = left;
				params.topMargin = top;
				audioView.setLayoutParams(params);

				// The reference point moves only after an accepted move, so ignored small moves
				// still add up to the next delta.
				lastX = (int) event.getRawX();
				lastY = (int) event.getRawY();

				break;
			}
			case MotionEvent.ACTION_UP:
				int right = audioView.getRight();
				int bottom = audioView.getBottom();
				int left = audioView.getLeft();
				int top = audioView.getTop();
				// Re-applies the final bounds as margins in a posted layout pass, so the position
				// persists after the drag ends.
				audioLayout(left, top, right, bottom);
				break;
			}
			return true;
		}
	};

	private MediaPlayer.OnPreparedListener audioPreparedListener = new MediaPlayer.OnPreparedListener() {

		@Override
		public void onPrepared(MediaPlayer mp) {
			isPrepared = true;
			try {
				// With a saved position the player only seeks and is not started here; otherwise
				// playback starts immediately.
				if (currentPosition > 0) {
					player.seekTo(currentPosition);
				} else {
					player.start();
				}
				ll_loading.setVisibility(View.GONE);
				bt_play.setVisibility(View.INVISIBLE);
				bt_pause.setVisibility(View.VISIBLE);
				sb_progress.setProgress(0);

				max = player.getDuration();
				sb_progress.setMax(max);
				tv_time.setText(TimeUtil.stringForTime(0) + "/"
						+ TimeUtil.stringForTime(max));

				// The timer is created once and reused for later tracks, and it is recreated only
				// after recycleAudio has nulled it.
				if (timer == null) {
					timer = new Timer();
					task = new TimerTask() {
						public void run() {
							try {
								audioParent.post(new Runnable() {
									public void run() {
										try {
											if (player != null
													&& isPrepared
													&& !startTouch
													&& player.isPlaying()) {
												// Progress is estimated by adding the tick length to
												// the bar's value rather than read from the player,
												// clamped to max; e.g. with max 1200 a bar at 1000
												// moves to 1200, not 1500.
												int currentPosition = sb_progress
														.getProgress();
												currentPosition += 500;
												if (currentPosition > max) {
													currentPosition = max;
												}
												sb_progress
														.setProgress(currentPosition);
											}
										} catch (Exception e) {
										}
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					};
					timer.schedule(task, 0, 500);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private MediaPlayer.OnCompletionListener audioCompletionListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			try {
				// Repeat mode tears the player down and replays the path kept in the panel's tag;
				// otherwise the player stays allocated but marked unprepared, which lets the play
				// button restart it.
				if (repeat) {
					stopAudio();
					DialogUtil.showToast(mContext, "播放完毕！重新播放");
					String url = (String) audioView.getTag();
					playAudio(url);
				} else {
					currentPosition = 0;
					if (player != null && isPrepared) {
						isPrepared = false;
						bt_pause.setVisibility(View.INVISIBLE);
						bt_play.setVisibility(View.VISIBLE);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private MediaPlayer.OnErrorListener audioErrorListener = new MediaPlayer.OnErrorListener() {

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			try {
				if (isPrepared) {
					DialogUtil.showToast(mContext, "亲，音频出错啦！请重新播放");
				} else {
					DialogUtil.showToast(mContext, "音频连接超时!");
				}
				closeAudio();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Returning false tells MediaPlayer the error was not handled, so it also calls the
			// completion listener.
			return false;
		}
	};

	private MediaPlayer.OnInfoListener audioInfoListener = new MediaPlayer.OnInfoListener() {

		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			Logger.e(what + "", extra + "");
			if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
				try {
					// Hides the spinner and restarts playback once buffering ends, but only for a
					// prepared player that the user has not paused.
					if (player != null && isPrepared
							&& bt_pause.getVisibility() == View.VISIBLE) {
						ll_loading.setVisibility(View.GONE);
						player.start();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Returning true marks every info event as handled; the codes are only logged except
			// for buffering end.
			return true;
		}
	};

	private MediaPlayer.OnBufferingUpdateListener audioBufferListener = new MediaPlayer.OnBufferingUpdateListener() {

		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
		}
	};

	public AudioWindow(Activity context, float[] screen, AudioCallback cb) {
		this.mContext = context;
		this.screen = screen;
		LayoutInflater factory = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		callback = cb;

		// The inflated root is handed out by getLayout for the caller to attach, and its tag holds
		// the current chapter index.
		audioParent = factory.inflate(R.layout.layout_audio_play, null);

		audioView = audioParent.findViewById(R.id.rl_audio_view);
		audioView.setVisibility(View.GONE);
		audioView.setOnTouchListener(audioPositionTouch);
		// 关闭音频
		audioView.findViewById(R.id.audio_close).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						closeAudio();
					}
				});
		// 缓冲loading动画
		ll_loading = audioView.findViewById(R.id.ll_loading);
		Animation operatingAnim = AnimationUtils.loadAnimation(mContext,
				R.anim.font_loading_progressbar_anim);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		ImageView iv_reflsh = (ImageView) audioView.findViewById(R.id.iv_reflsh);
		iv_reflsh.startAnimation(operatingAnim);

		bt_play = audioView.findViewById(R.id.bt_play);
		bt_play.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					if (player != null && isPrepared) {
						player.start();
						bt_pause.setVisibility(View.VISIBLE);
						bt_play.setVisibility(View.INVISIBLE);
					} else if (player != null
							&& ll_loading.getVisibility() != View.VISIBLE) {
						audioPreparedListener.onPrepared(player);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		bt_pause = audioView.findViewById(R.id.bt_pause);
		bt_pause.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					if (player != null && isPrepared) {
						player.pause();
						bt_pause.setVisibility(View.INVISIBLE);
						bt_play.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		tv_time = (TextView) audioView.findViewById(R.id.tv_time);

		sb_progress = (SeekBar) audioView.findViewById(R.id.sb_progress);
		sb_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				startTouch = false;
				if (player == null || !isPrepared)
					return;

				// Progress values are milliseconds, because the bar's maximum is the player's
				// duration, so they can be passed to seekTo directly.
				int currentPosition = sb_progress.getProgress();
				player.seekTo(currentPosition);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				startTouch = true;
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// The label is clamped because the timer or a drag can briefly push progress past
				// the duration.
				int currentPosition = progress;
				if (currentPosition > max) {
					currentPosition = max;
				}
				tv_time.setText(TimeUtil.stringForTime(currentPosition) + "/"
						+ TimeUtil.stringForTime(max));
			}
		});
	}

	/**
	 * The panel is placed by margins inside a RelativeLayout parent; the update is posted so
	 * callers off the UI thread can use it.
	 */
	private void audioLayout(final int left, final int top, final int right,
			final int bottom) {
		if (audioView != null) {
			audioParent.post(new Runnable() {
				public void run() {
					int width = right - left;
					int height = bottom - top;
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							width, height);
					params.leftMargin = left;
					params.topMargin = top;
					audioView.setLayoutParams(params);
				}
			});
		}
	}

	private void playAudio(final String path) {
		// Video is closed synchronously, before the posted work runs, so both never play together.
		callback.closeVideo();
		audioParent.post(new Runnable() {

			@SuppressWarnings("deprecation")
			public void run() {

				try {
					if (TextUtils.isEmpty(path)) {
						DialogUtil.showToast(mContext, "音频地址不存在!");
						return;
					}
					if (!HttpUtil.checkNet(mContext)) {
						DialogUtil.showToast(mContext, "该音频需要联网才能播放,请先联网!");
						return;
					}
					Logger.e("audio", "加载音频" + path);
					if (player == null) {
						player = new MediaPlayer();
					} else {
						player.stop();
						player.reset();
					}
					Uri uri = Uri.parse(path);
					player.setDataSource(mContext, uri);
					player.setOnPreparedListener(audioPreparedListener);
					player.setOnCompletionListener(audioCompletionListener);
					player.setOnErrorListener(audioErrorListener);
					player.setOnInfoListener(audioInfoListener);
					player.setOnBufferingUpdateListener(audioBufferListener);
					// Preparation is asynchronous; the UI shows the loading state until
					// audioPreparedListener runs.
					player.prepareAsync();
					ll_loading.setVisibility(View.VISIBLE);
					bt_pause.setVisibility(View.INVISIBLE);
					bt_play.setVisibility(View.VISIBLE);
					sb_progress.setProgress(0);
					tv_time.setText("0:00/0:00");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void closeAudio() {
		stopAudio();

		audioParent.post(new Runnable() {
			public void run() {
				audioView.setVisibility(View.GONE);
				audioView.setTag(null);
				try {
					// Unboxing a missing tag throws, so when no chapter index is stored the
					// callback is skipped silently.
					int chapIndex = (Integer) audioParent.getTag();
					callback.showWebAudio(chapIndex);
					audioParent.setTag(null);
				} catch (Exception e) {
				}
			}
		});
	}

	public void stopAudio() {
		try {
			player.setOnPreparedListener(null);
			if (player != null) {
				try {
					// stop can throw IllegalStateException in player states where it is not
					// allowed; it is ignored so release always runs.
					player.stop();
				} catch (IllegalStateException e) {
				}
				player.release();
				player = null;
				isPrepared = false;
				currentPosition = 0;
			}
		} catch (Exception e) {
		}
	}

	public void pauseAudio() {
		try {
			if (player != null && isPrepared && player.isPlaying()) {
				player.pause();
				bt_pause.setVisibility(View.INVISIBLE);
				bt_play.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void resumeAudio() {
		try {
			if (player != null && isPrepared) {
				player.start();
				bt_pause.setVisibility(View.VISIBLE);
				bt_play.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public View getLayout() {
		return audioParent;
	}

	/**
	 * A visible panel with the same path only moves; a different path stops the old audio first,
	 * and a hidden panel is shown once playback has been queued.
	 */
	public void audioClick(final String path, int left, int top, int right,
			int bottom) {
		audioLayout(left, top, right, bottom);
		if (audioView.getVisibility() == View.VISIBLE) {
			if (audioView.getTag() == null
					|| !audioView.getTag().equals(path)) {
				stopAudio();
				audioView.setTag(path);
				playAudio(path);
			}
		} else {
			audioView.setTag(path);
			playAudio(path);
			audioParent.post(new Runnable() {
				public void run() {
					audioView.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	public void recycleAudio() {
		try {
			stopAudio();
			// Cancelling the task and timer lets the next onPrepared create a fresh timer, since
			// it checks for null.
			if (task != null)
				task.cancel();
			task = null;
			if (timer != null) {
				timer.purge();
				timer.cancel();
			}
			timer = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isRepeat() {
		return repeat;
	}

	/**
	 * Checks only that the panel is visible for this path, not that audio is currently playing.
	 */
	public boolean isAudioPlay(String path) {
		return audioView.getVisibility() == View.VISIBLE
				&& audioView.getTag() != null
				&& audioView.getTag().equals(path);
	}

	public void setRepeat(boolean repeat) {
		this.repeat = repeat;
	}

	public void setChapIndex(final int currentIndex) {
		try {
			// Before storing the new index, the previously stored one is handed back through
			// showWebAudio on the UI thread; if none was stored, the unboxing throws and only the
			// store happens.
			final int index = (Integer) audioParent.getTag();
			mContext.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					callback.showWebAudio(index);
				}
			});
		} catch (Exception e) {
		}
		audioParent.setTag(currentIndex);
	}

	/**
	 * Implemented by the host: showWebAudio receives a chapter index released by this panel, and
	 * closeVideo is called before every new audio load.
	 */
	public interface AudioCallback {
		public void showWebAudio(int chapIndex);

		public void closeVideo();
	}
}
