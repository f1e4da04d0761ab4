package com.sc.tk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;
import com.sc.tk.tiku.activity.DoActivity;
import com.sc.tk.tiku.activity.ReportActivity;
import com.sc.tk.tiku.activity.ResultDoActivity;
import com.sc.tk.tiku.activity.StatisticsDetailActivity;
import com.sc.tk2.activity.TiKuDetailActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A mock exam of the free bank, chosen on its page and in its paper menu: answer two of its three
 * questions (one right), hand it in, and read its statistics (成绩统计: score and time), its report
 * (right and wrong by type) and the paper with its answers.
 */
@RunWith(RobolectricTestRunner.class)
public class PaperTest {

	@BeforeClass
	public static void server() {
		StubServer.start();
	}

	@Test
	public void answerHandInSeeResultAndReport() throws Exception {
		Launcher app = new Launcher();
		TiKuDetailActivity bank = Screens.openBankMenu(app, "901", "考研政治题库");
		assertEquals("免费", ((TextView) bank.findViewById(R.id.tiku_fiveth_price)).getText().toString());
		Screens.waitFor(() -> Screens.tap(app.screen(), "2023年考研政治真题", 1)); // the one under 模拟考试
		app.follow(3000);
		final DoActivity paper = (DoActivity) app.current();
		Screens.waitFor(() -> Screens.page(paper, 0) != null);
		assertEquals(3, paper.cardViewList.size());
		assertTrue(Screens.page(paper, 0).contains(">B.理论和实践的关系问题</li>"));
		paper.myAnswer("A"); // the page's choice A (limoban.txt) calls back through do_question
		paper.viewPager.setCurrentItem(1);
		Screens.waitFor(() -> Screens.page(paper, 1) != null);
		paper.myAnswer("B");
		paper.findViewById(R.id.header_back).performClick();
		assertTrue(app.texts().contains("确定要提交答卷吗？"));
		app.click("确认", 1000);
		assertTrue(paper.isFinishing());

		app.current().findViewById(R.id.header_set).performClick(); // the bank menu's "more"
		Screens.waitFor(() -> Screens.tap(Screens.popup(), "成绩统计"));
		app.follow(3000);
		Screens.waitFor(() -> Screens.tap(app.screen(), "2023年考研政治真题"));
		app.follow(3000);
		StatisticsDetailActivity detail = (StatisticsDetailActivity) app.current();
		assertEquals("分数：2 分", ((TextView) detail.findViewById(R.id.sta_score)).getText().toString());
		assertTrue(((TextView) detail.findViewById(R.id.sta_usetime)).getText().toString().startsWith("答题用时：0时0分"));

		app.click("答题报告", 3000);
		final ReportActivity report = (ReportActivity) app.current();
		Screens.waitFor(() -> ((ViewGroup) report.findViewById(R.id.report_table)).getChildCount() == 2);
		assertEquals("[单选题, 2, 1, 1, 50%, 多选题, 1, 0, 0, 0%]", app.texts().toString());
		report.findViewById(R.id.report_close).performClick();

		app.click("查看答卷", 3000);
		final ResultDoActivity result = (ResultDoActivity) app.current();
		Screens.waitFor(() -> Screens.page(result, 0) != null);
		assertTrue(Screens.page(result, 0).contains("答案：A"));
	}

	@Test
	public void bankPageTurnedShowsOnePage() throws Exception {
		Launcher app = new Launcher();
		app.open(new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.sc.tk.activity.Splash"), 8000);
		app.click("开始使用", 3000);
		app.click("确定", 3000);
		Screens.waitFor(() -> app.click("下载：128 次", 3000));
		// the phone turned: the page is made anew from its saved state
		Bundle state = new Bundle();
		app.top().saveInstanceState(state);
		TiKuDetailActivity turned = Robolectric.buildActivity(TiKuDetailActivity.class, app.current().getIntent()).setup(state).get();
		assertEquals(1, ((ViewGroup) turned.findViewById(R.id.main)).getChildCount());
	}
}
