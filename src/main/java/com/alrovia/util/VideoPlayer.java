package com.alrovia.util;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the video of a book page over the page, in the area the video occupies (one player per
 * reader); it closes when the video ends.
 */
public class VideoPlayer {

	private static VideoPlayer instance;

	private final Activity activity;
	private VideoView videoView;

	private VideoPlayer(Activity activity) {
		this.activity = activity;
	}

	public static synchronized VideoPlayer Instance(Activity activity) {
		if (instance == null || instance.activity != activity) {
			instance = new VideoPlayer(activity);
		}
		return instance;
	}

	public void start(final String url, final int left, final int top, final int right, final int bottom, int page,
			int chapter) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				stop();
				ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
				videoView = new VideoView(activity);
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(Math.max(1, right - left), Math.max(1, bottom - top));
				lp.leftMargin = left;
				lp.topMargin = top;
				content.addView(videoView, lp);
				videoView.setMediaController(new MediaController(activity));
				videoView.setVideoURI(Uri.parse(url));
				videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						stop();
					}
				});
				videoView.start();
			}
		});
	}

	public void stop() {
		if (videoView != null) {
			videoView.stopPlayback();
			if (videoView.getParent() instanceof ViewGroup) {
				((ViewGroup) videoView.getParent()).removeView(videoView);
			}
			videoView = null;
		}
	}
}
