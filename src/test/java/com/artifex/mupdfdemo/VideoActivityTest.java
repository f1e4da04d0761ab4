package com.artifex.mupdfdemo;

import static org.junit.Assert.assertNull;

import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * A PDF's video full screen (VideoActivity), as the PDF reader opens it with the video's address and
 * its cover picture, playing.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void aVideoThatDoesNotLoadLeavesTheAppRunning() throws Exception {
		Throwable[] died = new Throwable[1];
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> died[0] = e);
		try {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class)
					.putExtra("isStarting", true)
					.putExtra("strPath", "https://videofms.learnsite.example/live/none.mp4")
					.putExtra("strIconPath", new File(tmp.getRoot(), "cover.png").getPath());
			Robolectric.buildActivity(VideoActivity.class, intent).setup();
			Thread.sleep(3000); // the player is made on a worker thread
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		assertNull(died[0]);
	}
}
