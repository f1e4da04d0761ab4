package com.alrovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;
import com.alrovia.util.SharedUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Settings as the "我的" tab's "设置" opens them for a signed-in user: a switch is kept, 插件管理
 * opens the plug-ins, and signing out leaves the device on a tourist account of its own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class SettingsTest {

	@Test
	public void switchIsKeptAndSignOutMakesATourist() throws Exception {
		StubServer.start();
		Context app = RuntimeEnvironment.getApplication();
		SharedUtil.setFriendId(app, "50002");
		SharedUtil.setUserKey(app, "c0a8e1f4-0002-4b7e-9d10-5e2a1c3b0002");
		SharedUtil.setTourist(app, false);
		Launcher launcher = new Launcher();
		StorePath.mainTab(launcher, "我的");
		assertTrue(launcher.click("设置", 15000));
		SettingActivity page = (SettingActivity) launcher.current();
		assertTrue(launcher.texts().contains("更换账号"));

		page.findViewById(R.id.switch_background_toast).performClick();
		assertEquals("1", SharedUtil.getLocalJson(app, "background_toast"));

		assertTrue(launcher.click("插件管理", 5000)); // the row's word is the screen it opens
		assertTrue(launcher.current() instanceof com.alrovia.hudong.BundleList);
		launcher.current().finish();
		launcher.follow(2000);

		assertTrue(launcher.click("退出登录", 5000));
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end && !page.isFinishing()) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
		assertEquals("账号已退出", ShadowToast.getTextOfLatestToast());
		assertTrue(SharedUtil.getTourist(app));
		assertNotEquals("50002", SharedUtil.getFriendId(app));
	}
}
