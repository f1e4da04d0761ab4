package com.alrovia.hudong;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.alrovia.JavaBridgeCommon;
import com.alrovia.R;
import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;
import com.alrovia.util.SharedUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The profile editor as a page opens it (openEditDataActivity) for a signed-in user, with the position
 * the face-to-face screen stores (its details request sends it): it shows the user's name, sex and
 * mobile.
 */
@RunWith(RobolectricTestRunner.class)
public class EditDataTest {

	@Test
	public void showsTheUsersDetails() throws Exception {
		StubServer.start();
		Application app = RuntimeEnvironment.getApplication();
		SharedUtil.setFriendId(app, "50001");
		SharedUtil.setUserKey(app, "c0a8e1f4-0001-4b7e-9d10-5e2a1c3b0001");
		SharedUtil.setTourist(app, false);
		SharedUtil.setLatitude(app, "31.2304");
		SharedUtil.setLongitude(app, "121.4737");
		Activity page = Robolectric.buildActivity(Activity.class).setup().get();
		new JavaBridgeCommon(page).openEditDataActivity();
		Intent editor = shadowOf(page).getNextStartedActivity();
		assertEquals(EditDataActivity.class.getName(), editor.getComponent().getClassName());
		Launcher launcher = new Launcher();
		Activity screen = launcher.open(editor, 3000);
		TextView name = (TextView) screen.findViewById(R.id.tv_nickname);
		TextView mobile = (TextView) screen.findViewById(R.id.tv_tel);
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end && (name.getText().length() == 0 || mobile.getText().length() == 0)) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
		assertEquals("林晓", name.getText().toString());
		assertEquals("女", ((TextView) screen.findViewById(R.id.tv_sex)).getText().toString());
		assertEquals("13800000001", mobile.getText().toString());
	}
}
