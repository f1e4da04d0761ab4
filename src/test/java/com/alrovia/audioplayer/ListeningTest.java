package com.alrovia.audioplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.alrovia.BookWebActivity;
import com.alrovia.R;
import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * A scanned code's listening link, opened as the web page screen opens it: the player plays the
 * chosen track of the group and shows its lines, its list shows the group, a track of the
 * list downloads, and a long press on a row offers its deletion.
 */
@RunWith(RobolectricTestRunner.class)
public class ListeningTest {

	private static void waitFor(BooleanSupplier done) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end && !done.getAsBoolean()) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
	}

	@Test
	public void aTrackPlaysAndAnotherDownloads() throws Exception {
		StubServer.start();
		Launcher launcher = new Launcher();
		launcher.open(new Intent(RuntimeEnvironment.getApplication(), BookWebActivity.class).putExtra("title", "")
				.putExtra("url", "http://www.learnsite.example/AudioPlayer/Listen.html?id=102&groupId=1"), 3000);
		assertTrue(launcher.current() instanceof AudioPlayerActivity);
		waitFor(() -> launcher.texts().contains("M: Have you finished the report for Professor Lee?"));
		assertTrue(launcher.texts().contains("Section A 对话二"));
		assertTrue(launcher.texts().contains("M: Have you finished the report for Professor Lee?"));
		assertEquals(R.drawable.iv_ap_pause, launcher.find(R.id.ap_btn_playOrPause).getTag());

		launcher.tap(launcher.find(R.id.ap_list), 2000);
		assertTrue(launcher.current() instanceof AudioListActivity);
		assertTrue(launcher.texts().contains("Section A 对话一"));
		launcher.tap(launcher.seek(R.id.iv_audio_down), 1000);
		waitFor(() -> launcher.texts().contains("已下载2个听力音频"));
		assertTrue(launcher.texts().contains("已下载2个听力音频"));

		// a long press on a row offers its deletion, and the finger's release does not pick the row
		launcher.press(launcher.shown("Section B 短文一"), 2000);
		assertTrue(launcher.current() instanceof AudioListActivity);
		assertTrue(launcher.texts().contains("是否要删除当前视频缓存？"));
	}
}
