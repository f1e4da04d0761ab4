package com.alrovia;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alrovia.testing.Launcher;
import com.alrovia.testing.ShadowPageWebView;
import com.alrovia.testing.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The promotion page after its decoration: a theme chosen on the decoration page (装修推广页) shows
 * on the promotion page once the decoration page closes (BookWebActivity reloads it, request 124).
 * The pages run their script here, as the decoration page's own form and exit are what is tried.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class PromotionThemeTest {

	@After
	public void pagesOff() {
		ShadowPageWebView.on = false;
	}

	@Test
	public void chosenThemeShowsWhenTheDecorationCloses() throws Exception {
		StubServer.start();
		StorePath.read("/__stub__/reset");
		StorePath.signIn("50031", "1031", "70031", "c0a8e1f4-0031-4b7e-9d10-5e2a1c3b0031");
		ShadowPageWebView.on = true;
		Launcher launcher = new Launcher();
		launcher.open(new Intent(RuntimeEnvironment.getApplication(), BookWebActivity.class) // as openPromotion opens it
				.putExtra("url", "https://wx.learnsite.example/tuiguang/index.html?userId=50031")
				.putExtra("title", "推广大使").putExtra("LEFT_TITLE", "返回"), 15000);
		assertTrue(launcher.texts().contains("主题：清新绿"));
		assertTrue(launcher.click("装修推广页", 15000));
		assertTrue(launcher.current() instanceof DecorWebActivity);
		assertTrue(launcher.click("活力橙", 15000));
		assertTrue(launcher.click("完成", 15000));
		assertTrue(launcher.current() instanceof BookWebActivity);
		StorePath.waitFor(() -> launcher.texts().contains("主题：活力橙"));
	}
}
