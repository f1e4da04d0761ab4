package com.alrovia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alrovia.testing.Launcher;
import com.alrovia.util.SharedUtil;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;

/** The steps the store tests share: the start as a user meets it, signing in, waiting. */
final class StorePath {

	private StorePath() {
	}

	/** Signed in as the login screen leaves a user of the server's data file. */
	static void signIn(String friendId, String userId, String tkUid, String userKey) {
		Context app = RuntimeEnvironment.getApplication();
		SharedUtil.setFriendId(app, friendId);
		SharedUtil.setUserId(app, userId);
		SharedUtil.setTkUserId(app, tkUid);
		SharedUtil.setUserKey(app, userKey);
		SharedUtil.setTourist(app, false);
	}

	/** From the launcher through the agreement and the class chooser to MainActivity, then a tab. */
	static MainActivity mainTab(Launcher launcher, String tab) throws Exception {
		Launcher.grantPermissions();
		launcher.open(Launcher.launcherIntent(), 20000);
		assertTrue(launcher.click("同意", 20000));
		// the follow-class prompt and the start pop-up ad open in either order
		for (String close : new String[] { "跳过", "×", "跳过" }) {
			launcher.click(close, 5000);
		}
		MainActivity main = (MainActivity) launcher.current();
		assertTrue(launcher.click(tab, 10000));
		return main;
	}

	/** Taps the item of a list or grid that shows the text. */
	static void tapItem(Launcher launcher, String text) throws Exception {
		View v = find(launcher.screen(), text);
		while (!(v.getParent() instanceof AdapterView)) {
			v = (View) v.getParent();
		}
		AdapterView<?> list = (AdapterView<?>) v.getParent();
		int position = list.getPositionForView(v);
		list.performItemClick(v, position, list.getItemIdAtPosition(position));
		launcher.follow(15000);
	}

	static View find(View v, String text) {
		if (v.getVisibility() == View.VISIBLE && v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) {
			return v;
		}
		if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	static void waitFor(Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end && !cond.call()) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
		assertTrue(cond.call());
	}

	static String read(String path) throws Exception {
		try (InputStream in = new URL("http://127.0.0.1" + path).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}
}
