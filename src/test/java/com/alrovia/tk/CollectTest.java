package com.alrovia.tk;

import static org.junit.Assert.assertTrue;

import com.alrovia.R;
import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;
import com.alrovia.tk.view.OnCollectionsPaperActivity;
import com.alrovia.tk.view.OnLinePaperActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The second question of a paper collected in practice is the one question under 我的收藏. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class CollectTest {

	@Test
	public void collectedQuestionIsUnderMyCollection() throws Exception {
		StubServer.start();
		Banks.device();
		Launcher app = new Launcher();
		Banks.signIn(app, "tkcollect23", "tkcollect23");
		Banks.openFromHome(app, "考研政治题库");
		app.click("立即做题", 10000);
		Banks.waitFor(app, () -> Banks.tap(app, "2023年考研政治真题"));
		Banks.tap(app, "练习模式");
		Banks.waitFor(app, () -> app.current() instanceof OnLinePaperActivity && app.texts().contains("1/3"));
		app.click("下一题", 2000);
		Banks.waitFor(app, () -> Banks.page(app).contains("毛泽东思想活的灵魂之一是"));
		app.current().findViewById(R.id.do_collect_cb).performClick();
		app.follow(2000);
		app.current().findViewById(R.id.iv_top_left).performClick();
		app.click("确定", 5000);

		app.click("我的收藏", 5000);
		Banks.waitFor(app, () -> app.texts().contains("收藏1题"));
		Banks.tap(app, "2023年考研政治真题");
		Banks.waitFor(app, () -> app.current() instanceof OnCollectionsPaperActivity && app.texts().contains("1/1"));
		assertTrue(Banks.page(app).contains("毛泽东思想活的灵魂之一是"));
	}
}
