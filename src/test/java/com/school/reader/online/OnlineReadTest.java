package com.school.reader.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alrovia.BookInfoActivity;
import com.alrovia.R;
import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Reading a book online as a guest: the book page's read button opens the book through
 * EpubOpenActivity (its opening animation) in the online reader, which loads the book's contents.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineReadTest {

	@Test
	public void guestReadsABookOnline() throws Exception {
		StubServer.start();
		Launcher.grantPermissions();
		Launcher launcher = new Launcher();
		Intent page = new Intent(RuntimeEnvironment.getApplication(), BookInfoActivity.class).putExtra("id", "2001");
		launcher.open(page, 15000);
		// on Wi-Fi, so the page asks nothing before it opens the book
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
		launcher.current().findViewById(R.id.read_button).performClick();
		Intent open = shadowOf(launcher.current()).getNextStartedActivity();
		assertEquals(EpubOpenActivity.class.getName(), open.getComponent().getClassName());
		Robolectric.buildActivity(EpubOpenActivity.class, open).create();
		// EpubOpenActivity hands its intent on to the reader when its opening animation ends
		Intent reader = new Intent(open).setClass(RuntimeEnvironment.getApplication(), EpubReaderOnlineSubChapterActivity.class);
		EpubReaderOnlineSubChapterActivity shown = (EpubReaderOnlineSubChapterActivity) launcher.open(reader, 15000);
		ListView contents = (ListView) shown.findViewById(R.id.content_frg_list);
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < contents.getAdapter().getCount(); i++) {
			titles.append(texts(contents.getAdapter().getView(i, null, contents)));
		}
		assertTrue(titles.toString(), titles.toString().contains("第三章 中国近现代史纲要"));
	}

	private static String texts(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText() + "|";
		}
		StringBuilder out = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			out.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return out.toString();
	}
}
