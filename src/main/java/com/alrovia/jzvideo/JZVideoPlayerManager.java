package com.alrovia.jzvideo;

/**
 * Keeps the one player that plays.
 */
public class JZVideoPlayerManager {

	static JZVideoPlayer current;

	public static JZVideoPlayer getCurrentJzvd() {
		return current;
	}

	/** Pauses the video that plays, when leaving its screen. */
	public static void pauseAll() {
		if (current != null) {
			current.onPausePlayingAndPreparing();
		}
	}
}
