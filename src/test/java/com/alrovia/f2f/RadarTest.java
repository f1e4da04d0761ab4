package com.alrovia.f2f;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;
import com.alrovia.util.MD5Util;
import com.alrovia.util.SharedUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Signed in as 50001 in central Shanghai, the face-to-face screen sends its position and shows the
 * user whose radar is open a few hundred metres away (50002), marked as one who asked to be friends.
 * Leaving the screen with back takes 50001 off the radar again.
 */
@RunWith(RobolectricTestRunner.class)
public class RadarTest {

	/** The face-to-face screen, signed in as 50001 in central Shanghai, on a reset server. */
	private static Launcher openRadarAs50001() throws Exception {
		StubServer.start();
		new URL("http://127.0.0.1/__stub__/reset").openStream().close();
		Application app = RuntimeEnvironment.getApplication();
		SharedUtil.setFriendId(app, "50001");
		Launcher.locate();
		Launcher launcher = new Launcher();
		launcher.open(new Intent(app, RadarActivity.class).putExtra("LEFT_TITLE", "返回").putExtra("title", "面对面添加好友"), 1000);
		return launcher;
	}

	@Test
	public void nearUserShows() throws Exception {
		Launcher launcher = openRadarAs50001();
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end && !launcher.texts().contains("考研人")) {
			launcher.follow(500);
		}
		assertTrue(launcher.texts().toString(), launcher.texts().contains("考研人") && launcher.texts().contains("HI"));
	}

	/** What 50002's radar (ByRada from its own place) answers. */
	private static String radarOf50002() throws Exception {
		String lat = "31.2335", lon = "121.4760";
		String body = "UserID=50002&Latitude=" + lat + "&longitude=" + lon + "&token="
				+ MD5Util.md5To32("ByRada_50002_" + lon + "_" + lat + "_scxuexi");
		HttpURLConnection c = (HttpURLConnection) new URL(com.alrovia.util.URL.ByRada).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void backTakesTheUserOffTheRadar() throws Exception {
		Launcher launcher = openRadarAs50001();
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end && !radarOf50002().contains("50001")) {
			launcher.follow(500);
		}
		assertTrue(radarOf50002().contains("50001"));
		launcher.current().onBackPressed();
		end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end && radarOf50002().contains("50001")) {
			launcher.follow(500);
		}
		assertFalse(radarOf50002().contains("50001"));
	}
}
