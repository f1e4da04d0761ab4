package com.alrovia.certification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.alrovia.BookWebActivity;
import com.alrovia.JavaBridgeCommon;
import com.alrovia.R;
import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;
import com.alrovia.util.SharedUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The signature pad as a page starts it (signStart): 下一步 uploads the signature and hands its
 * address back to the page's screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SignatureTest {

	@Test
	public void signatureGoesBackToThePage() throws Exception {
		StubServer.start();
		Application app = RuntimeEnvironment.getApplication();
		SharedUtil.setFriendId(app, "50061");
		SharedUtil.setTourist(app, false);
		Launcher launcher = new Launcher();
		Activity web = launcher.open(new Intent(app, BookWebActivity.class).putExtra("title", "")
				.putExtra("url", "https://wx.learnsite.example/lightPages/makeBook.html").putExtra("LEFT_TITLE", "返回"), 2000);
		((JavaBridgeCommon) shadowOf((WebView) web.findViewById(R.id.web_view)).getJavascriptInterface("do_question")).signStart();
		launcher.follow(2000);
		SignActivity pad = (SignActivity) launcher.current();
		assertTrue(pad.getIntent().getBooleanExtra("isFromWeb", false));

		pad.findViewById(R.id.btn_next).performClick();
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end && !pad.isFinishing()) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
		assertEquals(Activity.RESULT_OK, shadowOf(pad).getResultCode());
		assertTrue(shadowOf(pad).getResultIntent().getStringExtra("sign").startsWith("https://app.learnsite.example/upload/image/"));
	}
}
