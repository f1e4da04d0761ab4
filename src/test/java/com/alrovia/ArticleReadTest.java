package com.alrovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Articles as the discover page opens them: an image article (openImgArticle) with its author and
 * comments, an imported one (openImportArticle) with where it comes from.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleReadTest {

	private final Launcher launcher = new Launcher();

	private void waitFor(BooleanSupplier done) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end && !done.getAsBoolean()) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
	}

	@Test
	public void articlesShowTheirText() throws Exception {
		StubServer.start();
		Activity page = Robolectric.buildActivity(Activity.class).setup().get();
		JavaBridgeCommon bridge = new JavaBridgeCommon(page);
		bridge.openImgArticle("9301");
		Intent image = shadowOf(page).getNextStartedActivity();
		assertEquals(ImgArticleReadActivity.class.getName(), image.getComponent().getClassName());
		launcher.open(image, 2000);
		waitFor(() -> launcher.texts().contains("第三个陷阱我常中招，收藏了。"));
		assertTrue(launcher.texts().contains("政治选择题的四个常见陷阱"));
		assertTrue(launcher.texts().contains("考研人"));
		assertTrue(launcher.texts().contains("第三个陷阱我常中招，收藏了。"));

		bridge.openImportArticle("9302");
		Intent imported = shadowOf(page).getNextStartedActivity();
		assertEquals(ImportArticleReadActivity.class.getName(), imported.getComponent().getClassName());
		launcher.open(imported, 2000);
		waitFor(() -> launcher.texts().contains("学苑出版社"));
		assertTrue(launcher.texts().contains("考研英语阅读：先读题干再读文章"));
		assertTrue(launcher.texts().contains("学苑出版社"));
		assertTrue(launcher.texts().contains("阅读原文"));
	}
}
