/*
 * Connects a video card layout to an AliyunVodPlayer and drives its controls, cover image and time
 * labels. The constructor finds the child views, attaches listeners and creates the player.
 * preparedUrl starts async preparation, and the prepared callback shows the surface, hides the
 * cover, sizes the seek bar and starts playback. It also starts a 100 ms polling loop, timeClock,
 * that refreshes the time labels, swaps the play/pause icon and caches the player state in
 * currentState, which isPlaying and seekPlayer read. Pauses caused by surface loss, screen off or
 * scrolling out of range set resumePlay so the matching return restarts playback, while errors and
 * completion go through closeVideo, after which preparedUrl must be called again to play.
 */
package com.alrovia.view;

import android.app.Activity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aliyun.vodplayer.media.AliyunLocalSource;
import com.aliyun.vodplayer.media.AliyunVodPlayer;
import com.aliyun.vodplayer.media.IAliyunVodPlayer;
import com.school.utils.StorageUtil;
import com.alrovia.R;
import com.alrovia.hudong.ScreenListener;
import com.alrovia.net.HttpUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.TimeUtil;
import com.alrovia.util.ToolsUtil;

import java.io.File;
import java.lang.ref.WeakReference;

public class VideoHelper {

	public int videoId;
	/**
	 * Player length taken once in onVideoPrepared; it is the seek bar max and the upper clamp for
	 * progress and the time labels.
	 */
	private int duration;
	/**
	 * Last position pushed to the labels; refleshTime compares it by whole thousands so the UI
	 * only updates when that quotient changes.
	 */
	private long currentPosition;
	// 暂缓执行的跳转位置
	private long seekPosition;
	/**
	 * resumePlay marks that this class paused playback and should restart it; inSeek blocks new
	 * seeks and time refresh while dragging or while a seek is in flight; inLoading mirrors the
	 * loading callbacks.
	 */
	private boolean isShow, resumePlay, inSeek, inLoading;
	private AliyunVodPlayer mediaplayer;
	private View iv_book_pic;
	private View ll_seek;
	private View rl_video_view;
	private SurfaceView video_surface;
	private SeekBar sb_progress;
	private TextView tv_time, tv_time_temp;
	private ImageView iv_playmessage, iv_voice;
	private View videoView;
	private Activity mContext;
	private String videoUrl;
	/**
	 * Set by the prepared callback and cleared only in stopVideo, so it stays true while paused.
	 */
	private boolean isPrepared;
	private TranslateAnimation mHiddenBottom, mShowBottom;
	/**
	 * Snapshot refreshed by timeClock, not read live, so it can lag the player by up to one poll
	 * and stays Idle until the first poll.
	 */
	private IAliyunVodPlayer.PlayerState currentState = IAliyunVodPlayer.PlayerState.Idle;

	public VideoHelper(Activity mContext, int videoId, View videoView, String videoUrl) {
		this.mContext = mContext;
		this.videoId = videoId;
		this.videoView = videoView;
		this.videoUrl = videoUrl;
		this.iv_book_pic = this.videoView.findViewById(R.id.iv_book_pic);
		this.rl_video_view = this.videoView.findViewById(R.id.rl_video_view);
		this.rl_video_view.setOnClickListener(clickVideoTools);
		this.sb_progress = (SeekBar) this.videoView.findViewById(R.id.sb_progress);
		this.iv_playmessage = (ImageView) this.videoView.findViewById(R.id.iv_playmessage);
		this.iv_playmessage.setOnClickListener(pauseOrResumeVideo);
		this.ll_seek = this.videoView.findViewById(R.id.ll_seek);
		this.iv_voice = (ImageView) this.videoView.findViewById(R.id.iv_voice);
		this.iv_voice.setOnClickListener(voiceClickVideo);
		this.sb_progress.setOnSeekBarChangeListener(seekChangeVideo);
		this.video_surface = (SurfaceView) this.videoView.findViewById(R.id.video_surface);
		this.video_surface.getHolder().addCallback(surfaceCallback);
		this.tv_time = (TextView) this.videoView.findViewById(R.id.tv_time);
		this.tv_time_temp = (TextView) this.videoView.findViewById(R.id.tv_time_temp);
		// down
		this.mHiddenBottom = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
		this.mHiddenBottom.setDuration(300);
		// up
		this.mShowBottom = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0f);
		this.mShowBottom.setDuration(300);
		// Field initializers such as the listeners run before this constructor body, so every
		// listener handed to the player and screen here is already non-null.
		initAliVcPlayer();
	}

	private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			try {
				mediaplayer.surfaceChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void surfaceCreated(SurfaceHolder holder) {
			try {
				// Restarts only when surfaceDestroyed paused a playing video; the display is then
				// rebound to the new holder.
				if (isPrePared() && resumePlay) {
					mediaplayer.start();
				}
				mediaplayer.setDisplay(holder);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void surfaceDestroyed(SurfaceHolder holder) {
			try {
				// Pauses when the surface goes away and records whether playback has to come back
				// on the next surfaceCreated.
				if (isPlaying()) {
					mediaplayer.pause();
					resumePlay = true;
				} else {
					resumePlay = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Decides by the live player state, not currentState; Prepared is treated like Paused so the
	 * first tap after preparation starts playback, and any other state is ignored.
	 */
	public void pauseOrResumeVideo() {
		try {
			if (mediaplayer.getPlayerState() == IAliyunVodPlayer.PlayerState.Started) {
				mediaplayer.pause();
				iv_playmessage.setImageResource(R.drawable.jz_play_normal);
			} else if (mediaplayer.getPlayerState() == IAliyunVodPlayer.PlayerState.Paused || mediaplayer.getPlayerState() == IAliyunVodPlayer.PlayerState.Prepared) {
				mediaplayer.start();
				iv_playmessage.setImageResource(R.drawable.jz_pause_normal);
				hideToolbar(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Mute toggle where the icon's tag holds the volume to restore and a null tag means unmuted.
	 * Example: volume 4 is stored as 10 and the player is set to 0; the next click restores 10, so
	 * unmuting is never near silent.
	 */
	private View.OnClickListener voiceClickVideo = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int volume = mediaplayer.getVolume();
			if (iv_voice.getTag() == null) {
				iv_voice.setImageResource(R.drawable.voice_x);
				if (volume < 10) {
					volume = 10;
				}
				iv_voice.setTag(volume);
				mediaplayer.setVolume(0);
			} else {
				iv_voice.setImageResource(R.drawable.voice);
				mediaplayer.setVolume((Integer) iv_voice.getTag());
				iv_voice.setTag(null);
			}
		}
	};

	private View.OnClickListener clickVideoTools = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (isShow) {
				hideToolbar(true);
			} else {
				// Passes false, so controls opened by a tap stay until tapped again or a seek or
				// playback start hides them.
				showToolbar(false);
			}
		}
	};

	private View.OnClickListener pauseOrResumeVideo = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Before preparation the tap is forwarded to the cover view's own click handling.
			if (isPrePared()) {
				pauseOrResumeVideo();
			} else {
				iv_book_pic.performClick();
			}
		}
	};

	private final SeekBar.OnSeekBarChangeListener seekChangeVideo = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Cleared before seekPlayer, which refuses to seek while inSeek is true.
			inSeek = false;
			if (isPrePared()) {
				int progress = seekBar.getProgress();
				seekPlayer(progress);
			}
			// Controls hide 6000 after the drag ends; onStartTrackingTouch cancelled the earlier
			// timer.
			ll_seek.postDelayed(hideAction, 6000);
		}

		@Override
		public void onStartTrackingTouch(SeekBar bar) {
			inSeek = true;
			ll_seek.removeCallbacks(hideAction);
		}

		@Override
		public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
			// Clamps to duration so the labels never show a position past the end while dragging.
			if (progress > duration) {
				progress = duration;
			}
			set(progress, duration);
			sb_progress.setProgress(progress);
		}
	};

	private Runnable hideAction = new Runnable() {
		@Override
		public void run() {
			hideToolbar(true);
		}
	};

	// 延迟重试跳转
	private Runnable seekAction = new Runnable() {
		@Override
		public void run() {
			// Runs only while prepared; seekPlayer reposts this every 200 until the seek is
			// accepted, and the chain ends once the player is no longer prepared.
			if (isPrePared()) {
				seekPlayer(seekPosition);
			}
		}
	};

	/**
	 * top and bottom are the on-screen vertical bounds of the visible area. Example: view at y
	 * 1200, height 400, bottom 1000 gives 1200 > 1000, so it pauses; view at y -450 with top 100
	 * gives -450 + 400 = -50 < 100, also out of range.
	 */
	public void checkVideoScroll(int top, int bottom) {
		try {
			if (!isPrePared()) {
				return;
			}
			int location[] = new int[2];
			videoView.getLocationOnScreen(location);
			boolean stop = location[1] > bottom || location[1] + videoView.getHeight() < top;
			if (stop) {
				if (isPlaying()) {
					resumePlay = true;
					mediaplayer.pause();
				}
			} else {
				// resumePlay is cleared here, so a later call in range does not start again.
				if (resumePlay) {
					mediaplayer.start();
					resumePlay = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Drops the prepared callback, so a preparation still under way will neither reveal the
	 * surface nor start playback.
	 */
	public void resetInit() {
		mediaplayer.setOnPreparedListener(null);
	}

	/**
	 * Exceptions are only printed, so mediaplayer can stay null; isPrePared checks for that.
	 */
	private void initAliVcPlayer() {
		try {
			mediaplayer = new AliyunVodPlayer(mContext);
			mediaplayer.disableNativeLog();
			mediaplayer.setMaxBufferDuration(7200 * 1000);
			mediaplayer.setNetworkTimeout(20 * 1000);
			mediaplayer.setPlayingCache(true, StorageUtil.getVideoCacheDir(mContext), 60 * 120, 2 * 1024L);
			mediaplayer.setOnPreparedListener(new VideoPlayerPreparedListener(this));
			mediaplayer.setOnErrorListener(new VideoPlayerErrorListener(this));
			mediaplayer.setOnLoadingListener(new VideoPlayerLoadingStatusListener(this));
			mediaplayer.setOnCompletionListener(new VideoPlayerCompletionListener(this));
			mediaplayer.setOnSeekCompleteListener(new VideoPlayerOnSeekCompleteListener(this));
			ScreenListener mScreenListener = new ScreenListener(mContext);
			mScreenListener.begin(screenListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Static listener holding the helper only weakly, so the player does not keep it alive; once
	 * collected the callback does nothing.
	 */
	private static class VideoPlayerOnSeekCompleteListener implements IAliyunVodPlayer.OnSeekCompleteListener {
		private WeakReference<VideoHelper> weakReference;

		public VideoPlayerOnSeekCompleteListener(VideoHelper homefrag) {
			weakReference = new WeakReference<VideoHelper>(homefrag);
		}

		@Override
		public void onSeekComplete() {
			VideoHelper homefrag = weakReference.get();
			if (homefrag != null) {
				homefrag.onSeekComplete();
			}
		}
	}

	private static class VideoPlayerCompletionListener implements IAliyunVodPlayer.OnCompletionListener {
		private WeakReference<VideoHelper> weakReference;

		public VideoPlayerCompletionListener(VideoHelper homefrag) {
			weakReference = new WeakReference<VideoHelper>(homefrag);
		}

		@Override
		public void onCompletion() {
			VideoHelper homefrag = weakReference.get();
			if (homefrag != null) {
				homefrag.onVideoCompletion();
			}
		}
	}

	/**
	 * Loading start and end flip inLoading, which pauses time refresh in timeClock and defers
	 * seeks in seekPlayer.
	 */
	private static class VideoPlayerLoadingStatusListener implements IAliyunVodPlayer.OnLoadingListener {
		private WeakReference<VideoHelper> weakReference;

		public VideoPlayerLoadingStatusListener(VideoHelper homefrag) {
			weakReference = new WeakReference<VideoHelper>(homefrag);
		}

		@Override
		public void onLoadEnd() {
			VideoHelper homefrag = weakReference.get();
			if (homefrag != null) {
				homefrag.inLoading = false;
			}
		}

		@Override
		public void onLoadProgress(int percent) {
		}

		@Override
		public void onLoadStart() {
			VideoHelper homefrag = weakReference.get();
			if (homefrag != null) {
				homefrag.inLoading = true;
			}
		}
	}

	private static class VideoPlayerErrorListener implements IAliyunVodPlayer.OnErrorListener {
		private WeakReference<VideoHelper> weakReference;

		public VideoPlayerErrorListener(VideoHelper homefrag) {
			weakReference = new WeakReference<VideoHelper>(homefrag);
		}

		@Override
		public void onError(int errorCode, int errorEvent, String errorMsg) {
			VideoHelper homefrag = weakReference.get();
			if (homefrag != null) {
				homefrag.onVideoError(errorCode);
			}
		}
	}

	/**
	 * isPrepared is set before onVideoPrepared runs so that doPlay inside it passes the isPrePared
	 * check.
	 */
	private class VideoPlayerPreparedListener implements IAliyunVodPlayer.OnPreparedListener {
		private WeakReference<VideoHelper> weakReference;

		public VideoPlayerPreparedListener(VideoHelper homefrag) {
			weakReference = new WeakReference<VideoHelper>(homefrag);
		}

		@Override
		public void onPrepared() {
			VideoHelper homefrag = weakReference.get();
			if (homefrag != null) {
				isPrepared = true;
				homefrag.onVideoPrepared();
			}
		}
	}

	private void onVideoPrepared() {
		if (rl_video_view.getVisibility() != View.VISIBLE) {
			rl_video_view.setVisibility(View.VISIBLE);
		}
		if (video_surface.getVisibility() != View.VISIBLE) {
			video_surface.setVisibility(View.VISIBLE);
		}
		iv_book_pic.setVisibility(View.GONE);
		mediaplayer.setVideoScalingMode(IAliyunVodPlayer.VideoScalingMode.VIDEO_SCALING_MODE_SCALE_TO_FIT);
		hideToolbar(true);
		// The player's duration is narrowed to int here because the seek bar takes int values.
		duration = (int) mediaplayer.getDuration();
		sb_progress.setMax(duration);
		this.doPlay();
		// Removing before posting keeps a second preparation from running two polling loops.
		videoView.removeCallbacks(timeClock);
		videoView.postDelayed(timeClock, 100);
	}

	/**
	 * Shows a network or playback message with the code appended, clears the video cache directory
	 * for code 4003 when online, and always closes the video.
	 */
	private void onVideoError(int errorCode) {
		try {
			if (!HttpUtil.checkNet(mContext)) {
				DialogUtil.showToast(mContext, "网络异常！请重新播放\n" + errorCode);
			} else {
				DialogUtil.showToast(mContext, "亲，视频出错啦！请重新播放\n" + errorCode);
				if (errorCode == 4003) {
					File f = new File(StorageUtil.getVideoCacheDir(mContext));
					if (f.exists()) {
						ToolsUtil.deleteFiles(f);
					}
				}
			}
			this.closeVideo();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void onVideoCompletion() {
		try {
			closeVideo();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void onSeekComplete() {
		inSeek = false;
		refleshTime();
	}

	public void preparedUrl() {
		try {
			// The cover stays unclickable until closeVideo so repeated taps cannot start a second
			// preparation; the surface stays hidden until the prepared callback.
			iv_book_pic.setClickable(false);
			video_surface.setVisibility(View.GONE);
			AliyunLocalSource.AliyunLocalSourceBuilder asourceBuilder = new AliyunLocalSource.AliyunLocalSourceBuilder();
			asourceBuilder.setSource(videoUrl);
			mediaplayer.prepareAsync(asourceBuilder.build());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isPrePared() {
		return mediaplayer != null && isPrepared;
	}

	public void doPlay() {
		if (isPrePared()) {
			try {
				mediaplayer.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public boolean isPlaying() {
		// Uses the polled currentState, so it may report the previous state for up to 100 right
		// after start or pause.
		return isPrePared() && currentState == IAliyunVodPlayer.PlayerState.Started;
	}

	private void seekPlayer(long position) {
		try {
			// Seeks only in Started or Paused with no seek or loading in flight; otherwise the
			// target is stored and retried 200 later. Example: dragging to 30000 during loading
			// sets seekPosition 30000 and retries until loading ends.
			if ((currentState == IAliyunVodPlayer.PlayerState.Started || currentState == IAliyunVodPlayer.PlayerState.Paused) && !inSeek && !inLoading) {
				inSeek = true;
				mediaplayer.seekTo((int) position);
				// Zero means no pending seek; timeClock refreshes time only when seekPosition is
				// 0.
				seekPosition = 0;
			} else {
				this.seekPosition = position;
				videoView.removeCallbacks(seekAction);
				videoView.postDelayed(seekAction, 200);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 关闭视频并恢复封面
	 */
	public void closeVideo() {
		try {
			// Posted to the UI thread so the view changes are valid from any calling thread;
			// failures inside are swallowed.
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						stopVideo();
						rl_video_view.setVisibility(View.GONE);
						iv_book_pic.setVisibility(View.VISIBLE);
						iv_book_pic.setClickable(true);
						iv_playmessage.setVisibility(View.VISIBLE);
						iv_playmessage.setImageResource(R.drawable.jz_play_normal);
					} catch (Exception e) {
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stopVideo() {
		try {
			// Player stop and reset happen only when prepared, but the seek bar and labels are
			// zeroed in every case.
			if (isPrePared()) {
				mediaplayer.stop();
				mediaplayer.reset();
				isPrepared = false;
				currentPosition = 0;
			}
			sb_progress.setProgress(0);
			set(0, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showToolbar(boolean autoHide) {
		try {
			isShow = true;
			ll_seek.setVisibility(View.VISIBLE);
			iv_playmessage.setVisibility(View.VISIBLE);
			ll_seek.startAnimation(mShowBottom);
			// With autoHide, any earlier hide timer is replaced so the controls hide 6000 after
			// the latest show.
			if (autoHide) {
				ll_seek.removeCallbacks(hideAction);
				ll_seek.postDelayed(hideAction, 6000);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void hideToolbar(boolean autoShow) {
		try {
			isShow = false;
			ll_seek.removeCallbacks(hideAction);
			// The slide-down animation runs only when the bar was visible, so hiding already
			// hidden controls does not replay it.
			if (ll_seek.getVisibility() == View.VISIBLE) {
				ll_seek.startAnimation(mHiddenBottom);
			}
			ll_seek.setVisibility(View.GONE);
			iv_playmessage.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Runnable timeClock = new Runnable() {
		@Override
		public void run() {
			try {
				// Skips refreshing while seeking, loading or with a pending seek, so the bar does
				// not jump back under the user's target.
				if (mediaplayer != null && mediaplayer.getPlayerState() == IAliyunVodPlayer.PlayerState.Started && !inSeek && !inLoading && seekPosition == 0) {
					refleshTime();
				}
				//处理按钮状态
				if (mediaplayer != null) {
					// Icons change only on a state transition, so a manual icon set elsewhere is
					// not overwritten on every tick.
					if ((mediaplayer.getPlayerState() == IAliyunVodPlayer.PlayerState.Started) && (mediaplayer.getPlayerState() != currentState)) {
						iv_playmessage.setImageResource(R.drawable.jz_pause_normal);
					}
					if ((mediaplayer.getPlayerState() == IAliyunVodPlayer.PlayerState.Paused) && (mediaplayer.getPlayerState() != currentState)) {
						iv_playmessage.setImageResource(R.drawable.jz_play_normal);
					}
					currentState = mediaplayer.getPlayerState();
				}
				// Reposts itself every 100 unconditionally, including after closeVideo, until an
				// exception in this block stops it.
				videoView.postDelayed(this, 100);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private void refleshTime() {
		try {
			long temp = currentPosition;
			// Positions beyond duration are ignored, leaving the last shown value.
			if (mediaplayer.getCurrentPosition() > duration) {
				return;
			}
			currentPosition = mediaplayer.getCurrentPosition();
			long times = currentPosition / 1000;
			long timet = temp / 1000;
			// Example: previous 3999 and new 4500 give 3 and 4, so the UI updates; 4200 then 4500
			// are both 4 and are skipped.
			if (timet != times) {
				set((int) currentPosition, duration);
				sb_progress.setProgress((int) currentPosition);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void set(int position, int duration) {
		// Clamps the shown position so it never exceeds the shown length.
		if (position > duration) {
			position = duration;
		}
		tv_time.setText(TimeUtil.stringForTime(duration));
		tv_time_temp.setText(TimeUtil.stringForTime(position));
	}

	private ScreenListener.ScreenStateListener screenListener = new ScreenListener.ScreenStateListener() {
		@Override
		public void onScreenOn() {
		}

		@Override
		public void onScreenOff() {
			try {
				// If playback is already held for another reason, resumePlay stays true instead of
				// being overwritten by the current paused state.
				if (resumePlay)
					return;
				if (mediaplayer.getPlayerState() == IAliyunVodPlayer.PlayerState.Started) {
					mediaplayer.pause();
					resumePlay = true;
				} else {
					resumePlay = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onUserPresent() {
			try {
				// Resumes on unlock rather than on screen on, and clears resumePlay so the resume
				// happens once.
				if (isPrePared()) {
					if (resumePlay) {
						mediaplayer.start();
						resumePlay = false;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

}
