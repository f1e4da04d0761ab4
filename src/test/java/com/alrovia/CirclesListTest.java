package com.alrovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;
import com.alrovia.util.SharedUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The discover page's circles entry (openGroup): a visitor is sent to sign in; a signed-in user
 * gets the circles screen, whose category panel closes on back onto the first category's circles.
 */
@RunWith(RobolectricTestRunner.class)
public class CirclesListTest {

	@Test
	public void signedInUserSeesTheCircles() throws Exception {
		StubServer.start();
		Activity page = Robolectric.buildActivity(Activity.class).setup().get();
		new JavaBridgeCommon(page).openGroup();
		assertEquals("您还没有登录，无法查看群信息,请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals("com.alrovia.LoginActivity", shadowOf(page).getNextStartedActivity().getComponent().getClassName());

		SharedUtil.setFriendId(page, "50001");
		new JavaBridgeCommon(page).openGroup();
		Intent circles = shadowOf(page).getNextStartedActivity();
		assertEquals(CiecleActivity.class.getName(), circles.getComponent().getClassName());
		Launcher launcher = new Launcher();
		launcher.open(circles, 3000);
		launcher.find(R.id.iv_top_left).performClick();
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end && !launcher.texts().contains("考研政治互助圈")) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
		assertTrue(launcher.texts().contains("考研学友圈"));
		assertTrue(launcher.texts().contains("考研政治互助圈"));
	}
}
