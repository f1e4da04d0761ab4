package com.alrovia.tk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alrovia.R;
import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;
import com.alrovia.tk.view.OnAnswerPaperActivity;
import com.alrovia.tk.view.OnLinePaperActivity;
import com.alrovia.tk.view.PaperActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * 答题记录 (the bank's statistics): a paper answered in part in practice is listed under 练习 with
 * how many of its questions are done; its report's 查看答卷 shows the paper with the user's answer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class StatisticsTest {

	@Test
	public void practiceIsCountedInTheRecords() throws Exception {
		StubServer.start();
		Banks.device();
		Launcher app = new Launcher();
		Banks.signIn(app, "tkstats25", "tkstats25");
		Banks.openFromHome(app, "考研政治题库");
		app.click("立即做题", 10000);
		Banks.waitFor(app, () -> Banks.tap(app, "2023年考研政治真题"));
		Banks.tap(app, "练习模式");
		Banks.waitFor(app, () -> app.current() instanceof OnLinePaperActivity && app.texts().contains("1/3"));
		Banks.answer(app, "A");
		app.current().findViewById(R.id.iv_top_left).performClick();
		app.click("确定", 5000);

		app.click("答题记录", 10000);
		app.click("练习", 3000);
		Banks.waitFor(app, () -> app.texts().contains("2023年考研政治真题（选择题）"));
		assertTrue(app.texts().contains("1/3"));

		app.click("查看报告", 5000);
		app.tap(app.seek(R.id.tv_bottom_right), 5000);
		Banks.waitFor(app, () -> app.current() instanceof OnAnswerPaperActivity
				&& !((PaperActivity) app.current()).getPaperView().questionList.isEmpty());
		assertEquals("A", ((PaperActivity) app.current()).getPaperView().questionList.get(0).getUserAnswer());
	}
}
