package com.alrovia.util;

import android.app.Activity;
import android.media.MediaPlayer;

/**
 * Plays the audio of a book page (one player per reader): tapping the same audio again pauses or
 * resumes it, another audio replaces it. The area and page say where the audio sits in the book.
 */
public class AudioPlayer {

	private static AudioPlayer instance;

	private final Activity activity;
	private MediaPlayer player;
	private String current;
	private boolean prepared;

	private AudioPlayer(Activity activity) {
		this.activity = activity;
	}

	public static synchronized AudioPlayer Instance(Activity activity) {
		if (instance == null || instance.activity != activity) {
			if (instance != null) {
				instance.release();
			}
			instance = new AudioPlayer(activity);
		}
		return instance;
	}

	public synchronized void start(String src, int left, int top, int right, int bottom, int page, int chapter) {
		try {
			if (player != null && src != null && src.equals(current)) {
				if (!prepared) {
					return;
				}
				if (player.isPlaying()) {
					player.pause();
				} else {
					player.start();
				}
				return;
			}
			release();
			current = src;
			player = new MediaPlayer();
			player.setDataSource(src);
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					synchronized (AudioPlayer.this) {
						if (mp == player) {
							prepared = true;
						}
					}
					mp.start();
				}
			});
			player.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			release();
		}
	}

	/** The same for an audio with no place on a page (the FBReader reader's audio regions). */
	public synchronized void start(String src) {
		start(src, 0, 0, 0, 0, 0, 0);
	}

	public synchronized void release() {
		if (player != null) {
			try {
				player.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
			player = null;
		}
		prepared = false;
		current = null;
	}
}
