package com.alrovia.jzvideo;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * The in-page video player of articles and live replays: a cover picture with a start button; the
 * start button plays the source with the platform's MediaPlayer. States follow the player's
 * numbering (0 normal, 1 preparing, 3 playing, 5 paused, 6 complete, 7 error). One player plays
 * at a time; the static calls act on the one that plays.
 */
public abstract class JZVideoPlayer extends FrameLayout {

	public static final int CURRENT_STATE_NORMAL = 0;
	public static final int CURRENT_STATE_PREPARING = 1;
	public static final int CURRENT_STATE_PLAYING = 3;
	public static final int CURRENT_STATE_PAUSE = 5;
	public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
	public static final int CURRENT_STATE_ERROR = 7;

	public int currentState = CURRENT_STATE_NORMAL;
	public ImageView startButton;
	public ImageView thumbImageView;
	public ViewGroup topContainer;

	protected String url;
	protected int screen;
	protected Object[] objects;
	protected UIChangeListener uiChangeListener;
	protected MediaPlayer mediaPlayer;

	public JZVideoPlayer(Context context) {
		super(context);
		init(context);
	}

	public JZVideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		thumbImageView = new ImageView(context);
		thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(thumbImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		topContainer = new LinearLayout(context);
		addView(topContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
		startButton = new ImageView(context);
		startButton.setImageResource(android.R.drawable.ic_media_play);
		addView(startButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		startButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentState == CURRENT_STATE_PLAYING) {
					onPausePlayingAndPreparing();
				} else {
					startVideo();
				}
			}
		});
	}

	/**
	 * The source: its URL, the screen mode (0 in the list) and extra data (the title first).
	 */
	public void setUp(String url, int screen, Object... objects) {
		if (this.url != null && this.url.equals(url)) {
			return;
		}
		release();
		this.url = url;
		this.screen = screen;
		this.objects = objects;
		currentState = CURRENT_STATE_NORMAL;
	}

	public void setUIChangeListener(UIChangeListener uiChangeListener) {
		this.uiChangeListener = uiChangeListener;
	}

	public void startVideo() {
		if (url == null || url.length() == 0) {
			return;
		}
		if (JZVideoPlayerManager.current != null && JZVideoPlayerManager.current != this) {
			JZVideoPlayerManager.current.release();
		}
		JZVideoPlayerManager.current = this;
		try {
			if (mediaPlayer != null && currentState == CURRENT_STATE_PAUSE) {
				mediaPlayer.start();
				setState(CURRENT_STATE_PLAYING);
				return;
			}
			if (mediaPlayer != null) {
				mediaPlayer.release();
			}
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
					setState(CURRENT_STATE_PLAYING);
				}
			});
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					setState(CURRENT_STATE_AUTO_COMPLETE);
				}
			});
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					setState(CURRENT_STATE_ERROR);
					return true;
				}
			});
			mediaPlayer.setDataSource(url);
			setState(CURRENT_STATE_PREPARING);
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			setState(CURRENT_STATE_ERROR);
		}
	}

	/** Pauses a playing video and drops one still preparing. */
	public void onPausePlayingAndPreparing() {
		if (currentState == CURRENT_STATE_PLAYING && mediaPlayer != null) {
			mediaPlayer.pause();
			setState(CURRENT_STATE_PAUSE);
		} else if (currentState == CURRENT_STATE_PREPARING) {
			release();
		}
	}

	public void release() {
		if (mediaPlayer != null) {
			try {
				mediaPlayer.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mediaPlayer = null;
		}
		if (JZVideoPlayerManager.current == this) {
			JZVideoPlayerManager.current = null;
		}
		setState(CURRENT_STATE_NORMAL);
	}

	protected void setState(int state) {
		currentState = state;
		thumbImageView.setVisibility(state == CURRENT_STATE_PLAYING || state == CURRENT_STATE_PAUSE ? INVISIBLE : VISIBLE);
		startButton.setImageResource(state == CURRENT_STATE_PLAYING ? android.R.drawable.ic_media_pause
				: android.R.drawable.ic_media_play);
		if (uiChangeListener != null) {
			uiChangeListener.changeUIInfo(state == CURRENT_STATE_PLAYING ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * The back key: true when it was taken by the player. Only a full-screen player takes it, and
	 * this player never goes full screen.
	 */
	public static boolean backPress() {
		return false;
	}

	/** Stops the video that plays, if any. */
	public static void releaseAllVideos() {
		if (JZVideoPlayerManager.current != null) {
			JZVideoPlayerManager.current.release();
		}
	}

	public interface UIChangeListener {
		/** The controls' visibility changed (View.VISIBLE or View.GONE). */
		void changeUIInfo(int visibility);

		/** The share buttons of the finished video. */
		void shareVideo(boolean isShareFriend, boolean isShareCircle);
	}
}
