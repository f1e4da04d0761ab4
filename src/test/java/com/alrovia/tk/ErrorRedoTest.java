package com.alrovia.tk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;
import com.alrovia.tk.view.OnErrorsPaperActivity;
import com.alrovia.tk.view.OnLinePaperActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A question answered wrong in practice is listed under 错题重做, and leaves it once redone right. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class ErrorRedoTest {

	@Test
	public void wrongAnswerIsRedoneRight() throws Exception {
		StubServer.start();
		Banks.device();
		Launcher app = new Launcher();
		Banks.signIn(app, "tkredo22", "tkredo22");
		Banks.openFromHome(app, "考研政治题库");
		app.click("立即做题", 10000);
		Banks.waitFor(app, () -> Banks.tap(app, "2023年考研政治真题"));
		Banks.tap(app, "练习模式");
		Banks.waitFor(app, () -> app.current() instanceof OnLinePaperActivity && app.texts().contains("1/3"));
		assertEquals("A", Banks.answer(app, "C"));
		app.current().findViewById(com.alrovia.R.id.iv_top_left).performClick();
		app.click("确定", 5000);

		app.click("错题重做", 5000);
		Banks.waitFor(app, () -> app.texts().contains("做错1题"));
		Banks.tap(app, "2023年考研政治真题");
		Banks.waitFor(app, () -> app.current() instanceof OnErrorsPaperActivity && app.texts().contains("1/1"));
		assertTrue(Banks.page(app).contains("哲学的基本问题是"));
		Banks.answer(app, "A");
		app.current().findViewById(com.alrovia.R.id.iv_top_left).performClick();
		app.click("确定", 5000);
		Banks.waitFor(app, () -> app.texts().contains("暂无错题记录"));
		app.follow(1000);
		assertFalse(app.texts().toString(), app.texts().stream().anyMatch(t -> t.startsWith("2023年考研政治真题"))); // its row goes too
	}
}
