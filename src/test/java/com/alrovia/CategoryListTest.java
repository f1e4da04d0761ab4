package com.alrovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.alrovia.bean.BookTypeBean;
import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;
import com.alrovia.util.SharedUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/**
 * A category's book list as the category page (圈子 tab) opens it for a category without
 * sub-categories: it lists that category's books only, and a book opens its information page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class CategoryListTest {

	@Test
	public void categoryListsItsBooks() throws Exception {
		StubServer.start();
		Launcher launcher = new Launcher();
		StorePath.mainTab(launcher, "圈子");
		StorePath.tapItem(launcher, "英语");
		MainTypeList11Activity list = (MainTypeList11Activity) launcher.current();
		assertEquals("12", list.getIntent().getStringExtra("id"));

		assertTrue(launcher.texts().stream().anyMatch(t -> t.endsWith("考研英语阅读精讲")));
		assertTrue(launcher.texts().stream().noneMatch(t -> t.endsWith("考研政治核心考点")));

		RecyclerView books = (RecyclerView) list.findViewById(R.id.collectlist_view);
		books.getChildAt(0).performClick();
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(BookInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2002", next.getStringExtra("id"));
	}

	@Test
	public void leavingASavedCategoryKeepsItSaved() throws Exception {
		StubServer.start();
		Launcher launcher = new Launcher();
		MainActivity main = StorePath.mainTab(launcher, "圈子");
		// a class saved as the class chooser saves it for a user not signed in
		ArrayList<BookTypeBean> saved = new ArrayList<BookTypeBean>();
		BookTypeBean english = new BookTypeBean();
		english.setId("12");
		english.setName("英语");
		saved.add(english);
		SharedUtil.saveMainClass(main, "10000", saved);
		StorePath.tapItem(launcher, "英语");
		MainTypeList11Activity list = (MainTypeList11Activity) launcher.current();
		list.onBackPressed();
		launcher.follow(2000);

		assertTrue(SharedUtil.getMainClass(RuntimeEnvironment.getApplication(), "10000").stream()
				.anyMatch(c -> "12".equals(c.getId())));
	}
}
