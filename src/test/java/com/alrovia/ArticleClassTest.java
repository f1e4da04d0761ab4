package com.alrovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.alrovia.bookeditor.ArticleEntity;
import com.alrovia.bookeditor.ArticlePublish;
import com.alrovia.bookeditor.ChooseClassActivity;
import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * An article's publish page (as the article editor opens it once the article is saved): 分类 opens
 * the classes to choose from (ChooseClassActivity, the editor's categories), and the one tapped is
 * the article's class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class ArticleClassTest {

	@Test
	public void chosenClassIsTheArticles() throws Exception {
		StubServer.start();
		StorePath.signIn("50002", "1002", "70002", "c0a8e1f4-0002-4b7e-9d10-5e2a1c3b0002");
		ArticleEntity article = new ArticleEntity();
		article.bookId = "8801";
		article.articleName = "政治复习计划";
		Launcher launcher = new Launcher();
		ArticlePublish publish = (ArticlePublish) launcher.open(new Intent(RuntimeEnvironment.getApplication(),
				ArticlePublish.class).putExtra("LEFT_TITLE", "返回").putExtra("bean", article), 15000);
		assertTrue(launcher.click("请选择分类", 15000));
		assertTrue(launcher.current() instanceof ChooseClassActivity);
		assertTrue(launcher.click("公务员", 15000));
		assertTrue(launcher.current() == publish);
		assertEquals("公务员", ((TextView) publish.findViewById(R.id.tv_set_category)).getText().toString());
	}
}
