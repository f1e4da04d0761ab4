package com.alrovia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A book tapped in a category list opens its information page, which asks the server for the
 * book's detail (an RSA-encrypted request); a free web-made book goes on to be read in
 * BookWebActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class BookReadTest {

	@Test
	public void freeBookFromTheListIsReadOnTheWeb() throws Exception {
		StubServer.start();
		Launcher launcher = new Launcher();
		Intent open = new Intent(RuntimeEnvironment.getApplication(), MainTypeList11Activity.class);
		open.putExtra("id", "12");
		open.putExtra("name", "考研英语");
		open.putExtra("LEFT_TITLE", "电子书");
		open.putExtra("navigation_name", "考研-考研英语");
		MainTypeList11Activity list = (MainTypeList11Activity) launcher.open(open, 15000);

		((RecyclerView) list.findViewById(R.id.collectlist_view)).getChildAt(0).performClick();
		launcher.follow(20000);

		BookWebActivity reader = (BookWebActivity) launcher.current();
		WebView web = (WebView) reader.findViewById(R.id.web_view);
		assertEquals("http://read.learnsite.example/shidu/2002", shadowOf(web).getLastLoadedUrl());
	}
}
