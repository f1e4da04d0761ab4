package com.alrovia.tk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.alrovia.R;
import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;
import com.alrovia.tk.frame.PaperView;
import com.alrovia.tk.util.Preferences;
import com.alrovia.tk.view.OnLinePaperActivity;
import com.alrovia.tk.view.PaperActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** A paper's ⋯ menu: 反馈 sends a report on the question shown; 设置 keeps the background chosen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class PaperMenuTest {

	private static Launcher openPaperMenu() throws Exception {
		StubServer.start();
		Banks.device();
		Launcher app = new Launcher();
		Banks.signIn(app, "tkexam21", "tkpaper21");
		Banks.openFromHome(app, "考研政治题库");
		app.click("立即做题", 10000);
		Banks.waitFor(app, () -> Banks.tap(app, "2023年考研政治真题"));
		Banks.tap(app, "练习模式");
		Banks.waitFor(app, () -> app.current() instanceof OnLinePaperActivity && app.texts().contains("1/3"));
		app.tap(app.current().findViewById(R.id.iv_top_right), 2000);
		return app;
	}

	@Test
	public void feedbackIsSent() throws Exception {
		Launcher app = openPaperMenu();
		app.click("反馈", 3000);
		final PaperFeedbackActivity feedback = (PaperFeedbackActivity) app.current();
		((EditText) feedback.findViewById(R.id.tiku_feed_back_content)).setText("选项C的说法有误");
		app.click("提交", 3000);
		Banks.waitFor(app, feedback::isFinishing);
		assertEquals("反馈成功！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void chosenBackgroundIsKept() throws Exception {
		Launcher app = openPaperMenu();
		app.click("设置", 3000);
		app.tap(app.seek(R.id.setting_color_bg3), 1000);
		app.tap(app.seek(R.id.tv_top_right), 3000);
		Banks.waitFor(app, () -> app.current() instanceof OnLinePaperActivity);
		assertEquals(3, Preferences.getSetInfo(app.current())[2]);
	}

	@Test
	public void questionUnderItsSectionHeaderIsShown() throws Exception {
		Launcher app = openPaperMenu();
		PaperView paper = ((PaperActivity) app.current()).getPaperView();
		assertTrue(paper.findViewById(R.id.vp_question).getHeight() > 0);
	}
}
