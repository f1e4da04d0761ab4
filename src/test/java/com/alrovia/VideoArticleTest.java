package com.alrovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.alrovia.jzvideo.JZVideoPlayer;
import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * A video article opened as a web page opens it: its title, author and comments show, and its
 * video plays.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoArticleTest {

	private static void waitFor(BooleanSupplier done) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end && !done.getAsBoolean()) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
	}

	@Test
	public void theVideoPlays() throws Exception {
		StubServer.start();
		Launcher launcher = new Launcher();
		VideoArticlePlayActivity page = (VideoArticlePlayActivity) launcher.open(new Intent(RuntimeEnvironment.getApplication(),
				VideoArticlePlayActivity.class).putExtra("ebookId", "9001"), 3000);
		waitFor(() -> launcher.texts().contains("评论（1）"));
		assertTrue(launcher.texts().contains("三分钟讲清矛盾的同一性"));
		launcher.click("评论", 1000);
		waitFor(() -> launcher.texts().contains("讲得很清楚，例子好懂。"));
		assertTrue(launcher.texts().contains("讲得很清楚，例子好懂。"));

		if (page.jzvd_player.currentState != JZVideoPlayer.CURRENT_STATE_PLAYING) {
			page.jzvd_player.startButton.performClick();
		}
		waitFor(() -> page.jzvd_player.currentState == JZVideoPlayer.CURRENT_STATE_PLAYING);
		assertEquals(JZVideoPlayer.CURRENT_STATE_PLAYING, page.jzvd_player.currentState);
	}
}
