package io.vov.vitamio.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceView;

import io.vov.vitamio.MediaPlayer;

/**
 * Stand-in for the Vitamio player SDK's video view, which no registry serves. It decodes nothing:
 * a video path set on it is reported prepared (on the main thread) with a {@link MediaPlayer}
 * stand-in, and the view stays blank.
 */
public class VideoView extends SurfaceView {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private MediaPlayer player;
	private MediaPlayer.OnPreparedListener preparedListener;

	public VideoView(Context context) {
		super(context);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBufferSize(int size) {
	}

	public void setVideoPath(String path) {
		player = new MediaPlayer(getContext());
		final MediaPlayer p = player;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (p == player && preparedListener != null) {
					preparedListener.onPrepared(p);
				}
			}
		});
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		preparedListener = listener;
	}

	public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
	}

	public void seekTo(long position) {
	}

	public void stopPlayback() {
		if (player != null) {
			player.release();
			player = null;
		}
	}
}
