package com.alrovia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A book tapped in a category list (圈子 tab) opens its information page, which asks the server for the
 * book's detail (an RSA-encrypted request); a free web-made book goes on to be read in
 * BookWebActivity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class BookReadTest {

	@Test
	public void freeBookFromTheListIsReadOnTheWeb() throws Exception {
		StubServer.start();
		Launcher launcher = new Launcher();
		StorePath.mainTab(launcher, "圈子");
		StorePath.tapItem(launcher, "英语");
		MainTypeList11Activity list = (MainTypeList11Activity) launcher.current();

		((RecyclerView) list.findViewById(R.id.collectlist_view)).getChildAt(0).performClick();
		launcher.follow(20000);

		BookWebActivity reader = (BookWebActivity) launcher.current();
		WebView web = (WebView) reader.findViewById(R.id.web_view);
		assertEquals("http://read.learnsite.example/shidu/2002", shadowOf(web).getLastLoadedUrl());
	}
}
