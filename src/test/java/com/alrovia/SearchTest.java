package com.alrovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Search as the home tab's search box opens it: the words find the matching products, and a
 * result opens the product's information page.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@Test
	public void wordsFindTheBooksAndAResultOpensItsPage() throws Exception {
		StubServer.start();
		Launcher launcher = new Launcher();
		Intent open = new Intent(RuntimeEnvironment.getApplication(), SearchNewActivity.class);
		open.putExtra("LEFT_TITLE", "首页");
		SearchNewActivity search = (SearchNewActivity) launcher.open(open, 5000);

		// the user reads the history, types, and pauses before tapping search
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		((EditText) search.findViewById(R.id.edt_search)).setText("考研");
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		launcher.follow(1000);
		search.findViewById(R.id.img_search).performClick();
		RecyclerView results = (RecyclerView) search.findViewById(R.id.lv_result);
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end && results.getAdapter().getItemCount() < 2) {
			launcher.follow(500);
		}
		assertTrue(launcher.texts().contains("全套资料 考研政治核心考点"));
		assertTrue(launcher.texts().contains("全套资料 考研英语阅读精讲"));
		assertTrue(launcher.texts().stream().noneMatch(t -> t.contains("会计基础一本通")));

		results.getChildAt(0).performClick();
		Intent next = shadowOf(search).getNextStartedActivity();
		assertEquals(BookInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2001", next.getStringExtra("id"));
	}
}
