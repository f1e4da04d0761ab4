package com.sc.tk2.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

/**
 * Plays the video of a question's analysis (extra "url"; "title" is its question), full screen
 * with the system's controls; the page closes when the video ends.
 */
public class Fragment1ContentPlayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String url = getIntent().getStringExtra("url");
		setTitle(getIntent().getStringExtra("title"));
		if (url == null || url.length() == 0) {
			Toast.makeText(this, "播放地址错误", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		VideoView video = new VideoView(this);
		setContentView(video);
		video.setMediaController(new MediaController(this));
		video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				finish();
			}
		});
		video.setVideoURI(Uri.parse(url));
		video.start();
	}
}
