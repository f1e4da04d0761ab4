package com.alrovia.bookeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.alrovia.R;
import com.alrovia.testing.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Publishing an uploaded article as the article editor opens the publish page: it is published and
 * handed back to the editor with its new id.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticlePublishTest {

	private static Activity open(String title) {
		ArticleEntity bean = new ArticleEntity();
		bean.bookId = String.valueOf(System.nanoTime());
		bean.articleName = title;
		Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.alrovia.bookeditor.ArticlePublish")
				.putExtra("LEFT_TITLE", "返回").putExtra("bean", bean);
		return Robolectric.buildActivity(ArticlePublish.class, intent).setup().get();
	}

	private static void waitFor(BooleanSupplier done) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end && !done.getAsBoolean()) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
	}

	@Test
	public void titledArticleIsPublishedAndHandedBack() throws Exception {
		StubServer.start();
		Activity titled = open("春天的第一篇");
		titled.findViewById(R.id.btn_publish).performClick();
		waitFor(titled::isFinishing);
		assertTrue(titled.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(titled).getResultCode());
		ArticleEntity published = (ArticleEntity) shadowOf(titled).getResultIntent().getSerializableExtra("BookEntity");
		assertTrue(published.isPublish);
		assertTrue(Integer.parseInt(published.ebookId) > 0);
	}
}
