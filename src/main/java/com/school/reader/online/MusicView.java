/*
 * Shows and controls a book's background music through a spinning icon that stays hidden until
 * playback starts. playMusic streams a path or URI through a MediaPlayer. Its prepared callback
 * shows the view and starts a Timer that turns the icon while sound plays. The icon's click
 * handler pauses, resumes or reloads the stored track for this book. The player, timer and task
 * fields are shared by every callback, and recycle and onPause tear them down.
 */
package com.school.reader.online;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.alrovia.R;
import com.alrovia.net.HttpUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.SharedUtil;

import java.util.Timer;
import java.util.TimerTask;

public class MusicView {

	private Activity mContext;
	private View bgMusicView;
	private ImageView book_music_bg;
	private AlphaAnimation AlphaShowBtn;// 渐显动画
	private AlphaAnimation AlphaHideBtn;// 渐隐动画
	/**
	 * Null when nothing is loaded. playMusic creates it, and the setup failure path, the error
	 * listener and onPause release it and set it back to null.
	 */
	private MediaPlayer player;
	/**
	 * Timer and task drive only the icon rotation, and recycle cancels both.
	 */
	private TimerTask task;
	private Timer timer;
	private MusicCallback callback;
	private String bookId;

	public MusicView(Activity mContext, String bookId, MusicCallback callback) {
		this.bookId = bookId;
		this.mContext = mContext;
		this.callback = callback;
		LayoutInflater layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		bgMusicView = layoutInflater.inflate(
				R.layout.layout_bookreader_bgmusic, null);

		bgMusicView.setVisibility(View.GONE); // 一开始隐藏
		book_music_bg = (ImageView) bgMusicView.findViewById(R.id.book_music_bg);
		// A tap pauses if playing and resumes if paused. If no player exists, it starts from the
		// path SharedUtil stored for this bookId, and it does nothing when that path is empty.
		book_music_bg.setOnClickListener(new View.OnClickListener() { // 点击播放或暂停背景音乐
					@Override
					public void onClick(View v) {
						try {
							if (player != null) {
								if (player.isPlaying()) {
									player.pause();
								} else {
									player.start();
									// The callback fires only on resume from this click, not when
									// playMusic starts fresh playback.
									MusicView.this.callback.playMusic();
								}
							} else {
								if (!TextUtils.isEmpty(SharedUtil
										.getBgMusic(MusicView.this.mContext,
												MusicView.this.bookId))) {
									playMusic(SharedUtil.getBgMusic(
											MusicView.this.mContext, bookId));
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

		AlphaShowBtn = new AlphaAnimation(0.0f, 1.0f); // 渐显
		AlphaShowBtn.setDuration(300);// 设置动画时间
		AlphaHideBtn = new AlphaAnimation(1.0f, 0.0f); // 渐隐
		AlphaHideBtn.setDuration(300);
		// An alpha animation leaves visibility unchanged, so this listener sets the icon GONE
		// after the 300 ms fade-out.
		AlphaHideBtn.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			// 渐隐结束后隐藏
			@Override
			public void onAnimationEnd(Animation animation) {
				book_music_bg.setVisibility(View.GONE);

			}
		});
		
		bgMusicView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		
	}

	public interface MusicCallback {
		public void playMusic();
	}

	public View getLayout() {
		return bgMusicView;
	}

	/**
	 * 播放背景音乐
	 */
	public void playMusic(String fileFullPath) {
		// When checkNet is false the whole method does nothing and no player is created.
		if (HttpUtil.checkNet(mContext)) {
			try {
				// stop plus reset returns an existing player to idle so that a new data source can
				// be set on it.
				if (player != null) {
					player.stop();
					player.reset();
				} else {
					player = new MediaPlayer();
				}
				if (TextUtils.isEmpty(fileFullPath))
					return;
				Uri uri = Uri.parse(fileFullPath);
				player.setDataSource(mContext, uri);
				player.prepareAsync();
			} catch (Exception e) {
				e.printStackTrace();
				DialogUtil.showToast(mContext, "播放异常，请稍后重试!");
				if (player != null) {
					player.release();
					player = null;
				}
				return;
			}

			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
					mContext.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							try {
								bgMusicView.setVisibility(View.VISIBLE);
								// Cancels any earlier timer first so that a second prepare doesn't
								// run two rotation timers at once.
								recycle();
								timer = new Timer();
								task = new TimerTask() {
									@Override
									public void run() {
										try {
											// TimerTask runs on the Timer's background thread, so
											// the rotation is posted to the view's thread.
											book_music_bg.post(new Runnable() {

												@SuppressLint("NewApi")
												@Override
												public void run() {
													if (player != null && player.isPlaying()) {
														// Adds 3 degrees per tick and wraps at 360: 358
														// becomes 361, then 1.
														int rotation = (int) book_music_bg.getRotation() + 3;
														rotation = rotation % 360;
														book_music_bg.setRotation(rotation);
													}
												}
											});
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								};
								// One tick every 50 ms at 3 degrees each gives 60 degrees per
								// second, a full turn in 6 s.
								timer.schedule(task, 0, 50);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			});

			player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					try {
						DialogUtil.showToast(mContext, "播放异常，请稍后重试!(" + what
								+ "," + extra + ")");
						if (player != null) {
							player.release();
							player = null;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Returning false makes MediaPlayer also call the completion listener, which
					// finds player null and does nothing.
					return false;
				}
			});

			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer arg0) {
					try {
						if (player != null) {
							// Pausing and rewinding keeps the player alive, so the next tap
							// replays from the start instead of reloading.
							player.pause();
							player.seekTo(0);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Stops only the rotation. The player is not touched.
	 */
	public void recycle() {
		try {
			if (task != null)
				task.cancel();
			task = null;
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (timer != null) {
				timer.purge();
				timer.cancel();
			}
			timer = null;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Resets the icon angle and frees the player, so a later tap takes the stored-path branch. A
	 * running rotation timer keeps ticking but rotates nothing while player is null.
	 */
	public void onPause() {
		try {
			if (book_music_bg.getVisibility() == View.VISIBLE) {
				book_music_bg.setRotation(0);
			}
			// 回收音乐
			if (player != null) {
				player.stop();
				player.release();
				player = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void hide() {
		// Made visible first so the fade-out plays even from a hidden state.
		book_music_bg.setVisibility(View.VISIBLE);
		book_music_bg.startAnimation(AlphaHideBtn); // 渐隐
	}

	public void show() {
		book_music_bg.setVisibility(View.VISIBLE);
		book_music_bg.startAnimation(AlphaShowBtn); // 渐显
	}

	// 停止背景音乐
	public void stopMusic() {
		try {
			if (player != null && player.isPlaying()) {
				player.pause();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setThemeMode(boolean isNight) {
		if (isNight)
			book_music_bg.setImageResource(R.drawable.ic_music_night);
		else
			book_music_bg.setImageResource(R.drawable.ic_music);
	}

	/**
	 * Unlike hide and show, these switch visibility at once with no animation.
	 */
	public void hideMusic() {
		book_music_bg.setVisibility(View.GONE);
	}

	public void showMusic() {
		book_music_bg.setVisibility(View.VISIBLE);
	}

}
