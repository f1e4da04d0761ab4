package com.alrovia.bookeditor;

import static com.alrovia.bookeditor.ChapterEditorTest.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.alrovia.BookWebActivity;
import com.alrovia.JavaBridgeCommon;
import com.alrovia.R;
import com.alrovia.bookeditor.live.LiveEditActivity;
import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;
import com.alrovia.util.SharedUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The making page (wx /lightPages/makeBook.html in BookWebActivity) for a signed-in user, its
 * bridge called as the page does: 开直播 (createNewLive) gets a new live show from the server and
 * opens its editor under the author's name; 拍视频 (createNewVideo) opens the recorder.
 */
@RunWith(RobolectricTestRunner.class)
public class MakingPageTest {

	private final Launcher launcher = new Launcher();

	@Test
	public void newLiveAndNewVideo() throws Exception {
		StubServer.start();
		Application app = RuntimeEnvironment.getApplication();
		SharedUtil.setFriendId(app, "50002");
		SharedUtil.setUserId(app, "1002");
		SharedUtil.setTourist(app, false);
		Activity web = launcher.open(new Intent(app, BookWebActivity.class).putExtra("title", "")
				.putExtra("url", "https://wx.learnsite.example/lightPages/makeBook.html").putExtra("LEFT_TITLE", "返回"), 2000);
		JavaBridgeCommon page = (JavaBridgeCommon) shadowOf((WebView) web.findViewById(R.id.web_view)).getJavascriptInterface("do_question");

		page.createNewLive();
		waitFor(() -> shadowOf(web).peekNextStartedActivity() != null);
		launcher.follow(2000);
		assertTrue(launcher.current() instanceof LiveEditActivity);
		waitFor(() -> launcher.texts().contains("考研人发布的直播"));
		assertTrue(launcher.texts().contains("考研人发布的直播"));
		launcher.current().findViewById(R.id.close).performClick();
		launcher.follow(1000);

		page.createNewVideo();
		launcher.follow(2000);
		assertTrue(launcher.current() instanceof AddVideoActivity);
		assertTrue(launcher.texts().contains("录视频"));
	}
}
