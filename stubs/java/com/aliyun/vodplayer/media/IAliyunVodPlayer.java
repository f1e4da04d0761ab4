package com.aliyun.vodplayer.media;

/**
 * Stand-in for the Aliyun VOD player SDK, which no registry serves: the player's states, scaling
 * modes and listeners.
 */
public interface IAliyunVodPlayer {

	enum PlayerState {
		Idle, Prepared, Started, Paused, Stopped, Completed, Error
	}

	enum VideoScalingMode {
		VIDEO_SCALING_MODE_SCALE_TO_FIT, VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING
	}

	interface OnPreparedListener {
		void onPrepared();
	}

	interface OnErrorListener {
		void onError(int errorCode, int errorEvent, String errorMsg);
	}

	interface OnLoadingListener {
		void onLoadStart();

		void onLoadEnd();

		void onLoadProgress(int percent);
	}

	interface OnCompletionListener {
		void onCompletion();
	}

	interface OnSeekCompleteListener {
		void onSeekComplete();
	}

	interface OnInfoListener {
		void onInfo(int infoCode, int extraValue);
	}
}
