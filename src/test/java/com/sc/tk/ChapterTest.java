package com.sc.tk;

import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;
import com.sc.tk.tiku.activity.DoActivity;
import com.sc.tk.tiku.activity.ExerciseActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A bank whose menu holds a chapter: its sections (ExerciseActivity), a section's papers, a paper. */
@RunWith(RobolectricTestRunner.class)
public class ChapterTest {

	@BeforeClass
	public static void server() {
		StubServer.start();
	}

	@Test
	public void chapterOpensItsSectionsAndTheirPapers() throws Exception {
		Launcher app = new Launcher();
		Screens.openBankMenu(app, "903", "经济学原理题库");
		Screens.waitFor(() -> Screens.tap(app.screen(), "第一章 需求与供给"));
		app.follow(3000);
		final ExerciseActivity chapter = (ExerciseActivity) app.current();
		Screens.waitFor(() -> app.texts().contains("第二节 供给"));
		Screens.tap(app.screen(), "第一节 需求");
		Screens.waitFor(() -> app.texts().contains("需求定理练习") && chapter.titleTv.getText().toString().equals("第一节 需求"));
		Screens.tap(app.screen(), "需求定理练习");
		app.follow(3000);
		final DoActivity paper = (DoActivity) app.current();
		Screens.waitFor(() -> Screens.page(paper, 0) != null);
		assertTrue(Screens.page(paper, 0).contains("其需求量"));
		ViewPager pager = (ViewPager) paper.findViewById(R.id.viewpager);
		pager.setCurrentItem(1); // the judge question, answer 正确 (A)
		Screens.waitFor(() -> Screens.page(paper, 1) != null);
		assertTrue(Screens.page(paper, 1).contains("答案：A"));
		pager.setCurrentItem(0);
		pager.setCurrentItem(1); // shown again from what was loaded
		assertTrue(Screens.page(paper, 1).contains("答案：A"));
	}
}
