package com.alrovia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;
import com.alrovia.util.BookUtil;
import com.alrovia.util.SharedUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The download manager ("我的下载" of the "我的" tab) for a signed-in user: it lists the books the
 * user bought, and the download button fetches the book's chapters for reading offline.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class DownloadTest {

	@Test
	public void boughtBookIsListedAndDownloads() throws Exception {
		StubServer.start();
		// signed in as the login screen leaves it (user 50001 of the data file bought book 2005)
		Context app = RuntimeEnvironment.getApplication();
		SharedUtil.setFriendId(app, "50001");
		SharedUtil.setUserId(app, "1001");
		SharedUtil.setUserKey(app, "c0a8e1f4-0001-4b7e-9d10-5e2a1c3b0001");
		SharedUtil.setTourist(app, false);
		Launcher launcher = new Launcher();
		StorePath.mainTab(launcher, "我的");
		assertTrue(launcher.click("我的下载", 15000));
		DownloadActivity_V2 page = (DownloadActivity_V2) launcher.current();
		assertTrue(launcher.texts().toString(), launcher.texts().stream().anyMatch(t -> t.contains("经济学原理笔记")));
		assertTrue(launcher.texts().contains("立即阅读"));

		View row = ((RecyclerView) page.findViewById(R.id.rv_list)).getChildAt(0);
		waitFor(() -> !SharedUtil.getLocalJson(app, "2005netDir").isEmpty());
		row.findViewById(R.id.rl_book_download).performClick();
		waitFor(() -> BookUtil.isBookDownloadComplete(app, "2005"));
		// the row hears of the end from the download thread, a moment after the book is stored
		waitFor(() -> row.findViewById(R.id.rl_book_download).getVisibility() == View.GONE);
	}

	private static void waitFor(java.util.concurrent.Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end && !cond.call()) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
		assertTrue(cond.call());
	}
}
