package com.alrovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

/**
 * Feedback as the "我的" page opens it: the empty fields are refused with the page's messages,
 * and a filled form reaches the server and closes the page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class FeedbackTest {

	@Test
	public void feedbackNeedsContentAndContactThenReachesTheServer() throws Exception {
		StubServer.start();
		Launcher launcher = new Launcher();
		StorePath.mainTab(launcher, "我的");
		assertTrue(launcher.click("意见反馈", 15000));
		UserFeedbackActivity page = (UserFeedbackActivity) launcher.current();

		page.findViewById(R.id.btn_submit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请先填写反馈内容", ShadowToast.getTextOfLatestToast());

		String text = "第三章的图片看不清 " + System.currentTimeMillis();
		((EditText) page.findViewById(R.id.user_feedback_content)).setText(text);
		page.findViewById(R.id.btn_submit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请填写您的联系方式", ShadowToast.getTextOfLatestToast());

		((EditText) page.findViewById(R.id.user_feedback_contact_way)).setText("13900000002");
		page.findViewById(R.id.btn_submit).performClick();
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end && !page.isFinishing()) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
		assertTrue(page.isFinishing());
		try (InputStream in = new URL("http://127.0.0.1/__stub__/core/feedback").openStream()) {
			assertTrue(new String(in.readAllBytes(), "UTF-8").contains(text));
		}
	}
}
