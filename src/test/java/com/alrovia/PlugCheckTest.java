package com.alrovia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;
import com.alrovia.util.SharedUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * A plug-in the app asks for by name, from the screen that uses it (the search page's voice
 * input): the dialog finds it in the server's list, downloads it, installs it into the plug-in
 * framework and the page goes on to the plug-in's own screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PlugCheckTest {

	private static final String PLUG = "com.baidu.android.voicedemo";

	@Test
	public void voicePlugInIsCheckedDownloadedAndInstalled() throws Exception {
		StubServer.start();
		Launcher.grantPermissions();
		Activity search = new Launcher().open(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class), 5000);
		assertEquals("", SharedUtil.getinstall(search, PLUG));
		search.findViewById(R.id.search_img_voice).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog.findViewById(R.id.ll_cancer_sure).getVisibility() == View.VISIBLE) {
			dialog.findViewById(R.id.tv_sure_data).performClick(); // 加载, off Wi-Fi
		}

		Intent next = null;
		long end = System.currentTimeMillis() + 20000;
		while ((next == null || !next.getComponent().getClassName().startsWith(PLUG)) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
			next = shadowOf(search).getNextStartedActivity();
		}
		assertEquals("1.0.0", SharedUtil.getinstall(search, PLUG));
		assertEquals(PLUG + ".ApiDemoActivity", next.getComponent().getClassName());
	}
}
