package com.alrovia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.alrovia.testing.Launcher;
import com.alrovia.testing.ShadowPageWebView;
import com.alrovia.testing.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The contents (目录) of a book outside the 考研 categories, as its information page loads them
 * from the book's contents page: its chapters, the free one marked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class BookCatalogTest {

	private static void waitFor(BooleanSupplier done) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end && !done.getAsBoolean()) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
	}

	@Test
	public void theContentsListTheChapters() throws Exception {
		StubServer.start();
		boolean pages = ShadowPageWebView.on;
		ShadowPageWebView.on = true;
		try {
			Launcher launcher = new Launcher();
			BookInfoActivity info = (BookInfoActivity) launcher.open(new Intent(RuntimeEnvironment.getApplication(),
					BookInfoActivity.class).putExtra("id", "2005"), 3000);
			waitFor(() -> launcher.texts().contains("3. 第三章 市场结构"));
			assertTrue(info.findViewById(R.id.content_tab).getVisibility() == View.VISIBLE);
			assertTrue(launcher.texts().contains("1. 第一章 供给与需求 试读"));
			assertTrue(launcher.texts().contains("3. 第三章 市场结构"));
		} finally {
			ShadowPageWebView.on = pages;
		}
	}
}
