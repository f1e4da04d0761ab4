package com.alrovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.alrovia.bookeditor.live.LivePlayerActivity;
import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;
import com.alrovia.util.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The live page that openLiving opens in BookWebActivity, and the live shows its entries open
 * (openLiveOrRecord, called on that page's bridge as the page does): a running show opens the live
 * player with its author and the viewer count (which the chat page fills in), an ended one its
 * recording.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveShowTest {

	private final Launcher launcher = new Launcher();

	private void waitFor(BooleanSupplier done) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end && !done.getAsBoolean()) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
	}

	/** The live page, opened as the discover page's entry does; its bridge. */
	private JavaBridgeCommon livePage() throws Exception {
		StubServer.start();
		Activity discover = Robolectric.buildActivity(Activity.class).setup().get();
		new JavaBridgeCommon(discover).openLiving();
		Intent intent = shadowOf(discover).getNextStartedActivity();
		assertEquals(BookWebActivity.class.getName(), intent.getComponent().getClassName());
		Activity web = launcher.open(intent, 2000);
		WebView view = (WebView) web.findViewById(R.id.web_view);
		assertEquals(URL.BaseInterface_ZhiBo, shadowOf(view).getLastLoadedUrl());
		return (JavaBridgeCommon) shadowOf(view).getJavascriptInterface("do_question");
	}

	@Test
	public void runningShowOpensThePlayer() throws Exception {
		JavaBridgeCommon page = livePage();
		Activity web = launcher.current();
		page.openLiveOrRecord("L9401", "9401");
		waitFor(() -> shadowOf(web).peekNextStartedActivity() != null);
		launcher.follow(2000);
		assertTrue(launcher.current() instanceof LivePlayerActivity);
		View viewers = launcher.current().findViewById(R.id.tv_viewer_count);
		waitFor(() -> viewers.getVisibility() == View.VISIBLE && launcher.texts().contains("考研人"));
		assertTrue(launcher.texts().contains("考研人"));
		assertEquals(View.VISIBLE, viewers.getVisibility()); // 直播中
	}

	@Test
	public void endedShowPlaysItsRecording() throws Exception {
		JavaBridgeCommon page = livePage();
		Activity web = launcher.current();
		page.openLiveOrRecord("L9402", "9402");
		waitFor(() -> shadowOf(web).peekNextStartedActivity() != null);
		launcher.follow(2000);
		assertTrue(launcher.current() instanceof LiveVideoPlayActivity);
		// the author's name comes with the shop's answer, after the show's own
		waitFor(() -> launcher.texts().contains("64次播放") && launcher.texts().contains("林晓"));
		assertTrue(launcher.texts().contains("会计恒等式答疑（回放）"));
		assertTrue(launcher.texts().contains("64次播放"));
		assertTrue(launcher.texts().contains("林晓"));
	}
}
