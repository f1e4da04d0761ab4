package com.alrovia.tk;

import static org.junit.Assert.assertTrue;

import com.alrovia.R;
import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;
import com.alrovia.tk.view.OnIntensivePaperActivity;
import com.alrovia.tk.view.OnLinePaperActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** 章节管理 (强化训练): a question answered wrong in practice makes up the training paper. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class IntensiveTest {

	@Test
	public void wrongQuestionIsTrained() throws Exception {
		StubServer.start();
		Banks.device();
		Launcher app = new Launcher();
		Banks.signIn(app, "tkredo22", "tkredo22");
		Banks.openFromHome(app, "考研政治题库");
		app.click("立即做题", 10000);
		Banks.waitFor(app, () -> Banks.tap(app, "2023年考研政治真题"));
		Banks.tap(app, "练习模式");
		Banks.waitFor(app, () -> app.current() instanceof OnLinePaperActivity && app.texts().contains("1/3"));
		Banks.answer(app, "B");
		app.current().findViewById(R.id.iv_top_left).performClick();
		app.click("确定", 5000);

		app.click("章节管理", 5000);
		Banks.waitFor(app, () -> app.texts().contains("共有错题1道，收藏0道，合计1道"));
		app.click("开始训练", 5000);
		Banks.waitFor(app, () -> app.current() instanceof OnIntensivePaperActivity && app.texts().contains("1/1"));
		assertTrue(Banks.page(app).contains("哲学的基本问题是"));
	}
}
