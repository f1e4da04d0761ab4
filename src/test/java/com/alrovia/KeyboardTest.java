package com.alrovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.alrovia.bookeditor.live.LivePlayerActivity;
import com.alrovia.hudong.CircleSearchActivity;
import com.alrovia.testing.Launcher;
import com.alrovia.testing.ShadowKeyboard;
import com.alrovia.testing.ShadowPageWebView;
import com.alrovia.testing.StubServer;
import com.alrovia.util.SharedUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The phone's soft keyboard: a live show's comment row comes up over it and the comment sent comes
 * back into the room; its action key starts the circles search, which waits for it.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {

	private final Launcher launcher = new Launcher();

	private void waitFor(BooleanSupplier done) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end && !done.getAsBoolean()) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
	}

	@Test
	public void commentRowShowsOverTheKeyboard() throws Exception {
		ShadowPageWebView.on = true; // the show's chat room is its page's script
		try {
			commentRow();
		} finally {
			ShadowPageWebView.on = false;
		}
	}

	private void commentRow() throws Exception {
		StubServer.start();
		Application app = RuntimeEnvironment.getApplication();
		SharedUtil.setFriendId(app, "50001");
		SharedUtil.setTourist(app, false);
		Activity web = launcher.open(new Intent(app, BookWebActivity.class).putExtra("title", "直播")
				.putExtra("url", "https://zhibo.learnsite.example/").putExtra("LEFT_TITLE", "返回"), 2000);
		((JavaBridgeCommon) shadowOf((WebView) web.findViewById(R.id.web_view)).getJavascriptInterface("do_question"))
				.openLiveOrRecord("L9401", "9401");
		waitFor(() -> shadowOf(web).peekNextStartedActivity() != null);
		launcher.follow(2000);
		assertTrue(launcher.current() instanceof LivePlayerActivity);
		waitFor(() -> launcher.shown("写评论...") != null);

		launcher.tap(launcher.shown("写评论..."), 2000);
		waitFor(() -> launcher.reach(R.id.btn_send) != null);
		View send = launcher.reach(R.id.btn_send); // the row stands above the keyboard
		((EditText) launcher.find(R.id.edit_chat)).setText("加油");
		launcher.tap(send, 3000);
		waitFor(() -> launcher.texts().stream().anyMatch(t -> t.endsWith(": 加油")));
		assertTrue(launcher.texts().stream().anyMatch(t -> t.endsWith(": 加油")));
		assertEquals(View.GONE, launcher.find(R.id.ll_input).getVisibility()); // the keyboard went down with it
	}

	@Test
	public void actionKeySearchesTheCircles() throws Exception {
		StubServer.start();
		Application app = RuntimeEnvironment.getApplication();
		launcher.open(new Intent(app, CircleSearchActivity.class).putExtra("index", 0).putExtra("LEFT_TITLE", "学友圈"), 2000);
		EditText field = (EditText) launcher.find(R.id.circles_edt_search);
		field.setText("政治");
		ShadowKeyboard.action(field);
		waitFor(() -> launcher.texts().contains("考研政治互助圈"));
		assertTrue(launcher.texts().contains("考研政治互助圈"));
	}
}
