package com.alrovia.tk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;
import com.alrovia.tk.bean.PaperNodeQuestionBean;
import com.alrovia.tk.frame.CardView;
import com.alrovia.tk.frame.PaperView;
import com.alrovia.tk.view.ExamReportActivity;
import com.alrovia.tk.view.OnLinePaperActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A paper of the free bank done as an exam from the home tab's bank card: two of its three
 * questions right, handed in from the answer card; the report shows the score and each answer,
 * and the exam is kept on the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class ExamTest {

	@Test
	public void answerHandInAndSeeTheReport() throws Exception {
		StubServer.start();
		Banks.device();
		Launcher app = new Launcher();
		Banks.signIn(app, "tkexam21", "tkpaper21");
		Banks.openFromHome(app, "考研政治题库");
		app.click("立即做题", 10000);
		Banks.waitFor(app, () -> Banks.tap(app, "2023年考研政治真题"));
		assertTrue(app.texts().contains("本试卷总共3题，总分6分"));
		Banks.tap(app, "考试模式");
		Banks.waitFor(app, () -> app.current() instanceof OnLinePaperActivity && app.texts().contains("1/3"));
		assertTrue(Banks.page(app).contains("哲学的基本问题是"));
		assertEquals("A", Banks.answer(app, "A"));
		app.click("下一题", 2000);
		Banks.answer(app, "B");
		app.click("下一题", 2000);
		Banks.answer(app, "ABC");

		app.click("答题卡", 5000);
		Banks.focus(app);
		app.click("交卷", 5000);
		assertTrue(app.texts().contains("确认交卷吗？"));
		app.click("交卷", 10000);
		Banks.waitFor(app, () -> app.current() instanceof ExamReportActivity);
		Banks.focus(app);
		Banks.waitFor(app, () -> app.texts().contains("答对：2题"));
		assertTrue(app.texts().contains("总分：6.0分"));
		Banks.waitFor(app, () -> app.texts().contains("全部解析")); // shown once the server kept the exam
	}

	@Test
	public void swipedBackToAQuestionTwoPagesAwayShowsItsCard() throws Exception {
		StubServer.start();
		Banks.device();
		Launcher app = new Launcher();
		Banks.signIn(app, "tkexam21", "tkpaper21");
		Banks.openFromHome(app, "考研政治题库");
		app.click("立即做题", 10000);
		Banks.waitFor(app, () -> Banks.tap(app, "2023年考研政治真题"));
		Banks.tap(app, "考试模式");
		Banks.waitFor(app, () -> app.current() instanceof OnLinePaperActivity && app.texts().contains("1/3"));
		PaperView paper = ((OnLinePaperActivity) app.current()).getPaperView();
		for (int page : new int[] { 1, 2, 1, 0 }) { // swipes: the first question's card goes at the third and comes back
			paper.viewPager.setCurrentItem(page);
			app.follow(2000);
		}
		assertEquals(0, paper.index);
		assertTrue(paper.cardViewList.get(0).getParent() == paper.viewPager);
	}

	@Test
	public void knowledgePointLinkNamesThePointAndTheQuestion() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PaperNodeQuestionBean bean = new PaperNodeQuestionBean();
		bean.setQuestionBaseTypeCode("single");
		bean.setQuestionID("400101");
		bean.setQuestionContent("哲学的基本问题是");
		bean.setSelectAnswer("思维和存在的关系问题|理论和实践的关系问题");
		bean.setStandarAnswer("A");
		bean.setRelativeKnowledge("哲学基本问题");
		CardView card = new CardView(activity);
		card.getQuestionCard(bean, 0, false); // no knowledge URL of its own: the default one
		assertTrue(card.htmlString, card.htmlString.contains("name=哲学基本问题&excludeID=400101"));
	}
}
