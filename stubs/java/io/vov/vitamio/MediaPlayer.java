package io.vov.vitamio;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Stand-in for the Vitamio player SDK, which no registry serves. It is a player that decodes
 * nothing: it keeps whether it plays, its video has no length and no frames.
 */
public class MediaPlayer {

	public static final int MEDIA_INFO_BUFFERING_END = 702;
	public static final int MEDIA_INFO_DOWNLOAD_RATE_CHANGED = 901;

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(MediaPlayer mp, int percent);
	}

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	public interface OnErrorListener {
		boolean onError(MediaPlayer mp, int what, int extra);
	}

	public interface OnInfoListener {
		boolean onInfo(MediaPlayer mp, int what, int extra);
	}

	private boolean playing;

	public MediaPlayer(Context context) {
	}

	public void start() {
		playing = true;
	}

	public void pause() {
		playing = false;
	}

	public void release() {
		playing = false;
	}

	public boolean isPlaying() {
		return playing;
	}

	public long getDuration() {
		return 0;
	}

	public void setPlaybackSpeed(float speed) {
	}

	public Bitmap getCurrentFrame() {
		return null;
	}
}
