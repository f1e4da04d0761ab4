package com.aliyun.vodplayer.media;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

/**
 * Stand-in for the Aliyun VOD player SDK, which no registry serves. It is a player that decodes
 * nothing: it goes through the player's states (a prepared source reports onPrepared on the main
 * thread), its video has no frames, no size and no length, and the position stays at 0.
 */
public class AliyunVodPlayer implements IAliyunVodPlayer {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private PlayerState state = PlayerState.Idle;
	private int volume = 50;
	private OnPreparedListener preparedListener;
	private OnSeekCompleteListener seekCompleteListener;
	/** counts stops and resets: a source stopped or reset before it is prepared reports no onPrepared */
	private int sourceCount;

	public AliyunVodPlayer(Context context) {
	}

	public void disableNativeLog() {
	}

	public void setReferer(String referer) {
	}

	public void setMaxBufferDuration(int duration) {
	}

	public void setNetworkTimeout(int timeout) {
	}

	public void setPlayingCache(boolean enable, String saveDir, int maxDuration, long maxSize) {
	}

	public void setOnPreparedListener(OnPreparedListener listener) {
		preparedListener = listener;
	}

	public void setOnErrorListener(OnErrorListener listener) {
	}

	public void setOnLoadingListener(OnLoadingListener listener) {
	}

	public void setOnCompletionListener(OnCompletionListener listener) {
	}

	public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
		seekCompleteListener = listener;
	}

	public void setOnInfoListener(OnInfoListener listener) {
	}

	public void setDisplay(SurfaceHolder holder) {
	}

	public void surfaceChanged() {
	}

	public void setVideoScalingMode(VideoScalingMode mode) {
	}

	public void prepareAsync(AliyunLocalSource source) {
		final int count = sourceCount;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (count != sourceCount) {
					return;
				}
				state = PlayerState.Prepared;
				if (preparedListener != null) {
					preparedListener.onPrepared();
				}
			}
		});
	}

	public void start() {
		if (state != PlayerState.Idle && state != PlayerState.Stopped) {
			state = PlayerState.Started;
		}
	}

	public void pause() {
		if (state == PlayerState.Started) {
			state = PlayerState.Paused;
		}
	}

	public void stop() {
		sourceCount++;
		state = PlayerState.Stopped;
	}

	public void reset() {
		sourceCount++;
		state = PlayerState.Idle;
	}

	/** a released player reports nothing more for the source it had */
	public void release() {
		reset();
	}

	public void seekTo(int position) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (seekCompleteListener != null) {
					seekCompleteListener.onSeekComplete();
				}
			}
		});
	}

	public PlayerState getPlayerState() {
		return state;
	}

	public long getDuration() {
		return 0;
	}

	public long getCurrentPosition() {
		return 0;
	}

	public int getVideoWidth() {
		return 0;
	}

	public int getVideoHeight() {
		return 0;
	}

	public int getVolume() {
		return volume;
	}

	public void setVolume(int volume) {
		this.volume = volume;
	}

	public void setPlaySpeed(float speed) {
	}
}
