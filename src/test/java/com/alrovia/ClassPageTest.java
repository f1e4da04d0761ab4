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

/**
 * The class page as the discover page (openBookClass) and the question-bank page
 * (openBookClassKaoyan) open it: a top class lists its sub-classes with their book counts.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassPageTest {

	@Test
	public void topClassListsItsSubclasses() throws Exception {
		StubServer.start();
		Activity page = Robolectric.buildActivity(Activity.class).setup().get();
		JavaBridgeCommon bridge = new JavaBridgeCommon(page);
		bridge.openBookClassKaoyan("政治", "1", "考研", "");
		Intent exam = shadowOf(page).getNextStartedActivity();
		assertEquals(MainTypeList1Activity.class.getName(), exam.getComponent().getClassName());
		assertEquals("1", exam.getStringExtra("id"));

		bridge.openBookClass("2", "财经", "");
		Intent finance = shadowOf(page).getNextStartedActivity();
		assertEquals(MainTypeList1Activity.class.getName(), finance.getComponent().getClassName());
		Launcher launcher = new Launcher();
		launcher.open(finance, 2000);
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end && !launcher.texts().contains("经济学 (1)")) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
		assertTrue(launcher.texts().contains("财经"));
		assertTrue(launcher.texts().contains("经济学 (1)"));
		assertTrue(launcher.texts().stream().noneMatch(t -> t.startsWith("考研政治")));
	}
}
