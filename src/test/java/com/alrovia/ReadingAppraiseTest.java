package com.alrovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The rating invitation after reading: leaving the online reader more than ten minutes (of the
 * wall clock) after it opened calls ToolsUtil.showAppraised with the reader's start time, which
 * opens AppraisedActivity once; it sends the user to the app's page in the app market.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class ReadingAppraiseTest {

	@Test
	public void readerLeftAfterTenMinutesInvitesARating() throws Exception {
		StubServer.start();
		Launcher.grantPermissions();
		// on Wi-Fi, so the book page asks nothing before it opens the book
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
		Launcher launcher = new Launcher();
		launcher.open(new Intent(RuntimeEnvironment.getApplication(), BookInfoActivity.class).putExtra("id", "2001")
				.putExtra("name", "考研政治核心考点"), 15000);
		launcher.find(R.id.read_button).performClick();
		launcher.follow(15000);
		Activity reader = launcher.current();

		long opened = System.currentTimeMillis() - 11 * 60 * 1000; // the reader's start time, eleven minutes ago
		assertTrue(ToolsUtil.showAppraised(reader, opened)); // as the reader's back does
		launcher.follow(3000);
		assertTrue(launcher.current() instanceof AppraisedActivity);
		assertEquals("1", SharedUtil.getLocalJson(reader, "isAppraised_" + SharedUtil.getFriendId(reader)));
		assertFalse(ToolsUtil.showAppraised(reader, opened)); // invited once only
	}
}
