package com.alrovia.bookeditor;

import static com.alrovia.bookeditor.ChapterEditorTest.waitFor;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * 出书工具's category 考试辅导 (SubEBookClassActivity, opened as the book maker's category panel opens
 * a category with sub-categories): its hot books and sub-categories; 职业资格's 会计 lists its books.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class BookCategoryTest {

	@Test
	public void subCategoryListsItsBooks() throws Exception {
		StubServer.start();
		Launcher launcher = new Launcher();
		launcher.open(new Intent(RuntimeEnvironment.getApplication(), SubEBookClassActivity.class)
				.putExtra("id", "1").putExtra("name", "考试辅导"), 3000);
		waitFor(() -> launcher.texts().contains("热门推荐") && launcher.texts().contains("会计基础一百问"));
		assertTrue(launcher.texts().contains("考研") && launcher.texts().contains("公务员"));
		assertTrue(launcher.click("职业资格", 3000));
		waitFor(() -> launcher.texts().contains("会计"));
		assertTrue(launcher.click("会计", 5000));
		waitFor(() -> launcher.current() instanceof EBookClassDetailActivity && launcher.texts().contains("会计基础一百问"));
		assertTrue(!launcher.texts().contains("考研政治冲刺笔记"));
	}
}
