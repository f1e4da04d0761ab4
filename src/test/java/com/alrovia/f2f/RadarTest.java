package com.alrovia.f2f;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;
import com.alrovia.util.SharedUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;

/**
 * Signed in as 50001 in central Shanghai, the face-to-face screen sends its position and shows the
 * user whose radar is open a few hundred metres away (50002), marked as one who asked to be friends.
 */
@RunWith(RobolectricTestRunner.class)
public class RadarTest {

	@Test
	public void nearUserShows() throws Exception {
		StubServer.start();
		new URL("http://127.0.0.1/__stub__/reset").openStream().close();
		Application app = RuntimeEnvironment.getApplication();
		SharedUtil.setFriendId(app, "50001");
		Launcher.locate();
		Launcher launcher = new Launcher();
		launcher.open(new Intent(app, RadarActivity.class).putExtra("LEFT_TITLE", "返回").putExtra("title", "面对面添加好友"), 1000);
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end && !launcher.texts().contains("考研人")) {
			launcher.follow(500);
		}
		assertTrue(launcher.texts().toString(), launcher.texts().contains("考研人") && launcher.texts().contains("HI"));
	}
}
