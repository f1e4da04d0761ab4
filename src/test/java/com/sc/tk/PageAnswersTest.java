package com.sc.tk;

import static org.junit.Assert.assertEquals;

import android.widget.LinearLayout;
import android.widget.ListView;

import com.alrovia.testing.Launcher;
import com.alrovia.testing.ShadowPageWebView;
import com.alrovia.testing.StubServer;
import com.sc.tk.bean.CardBean;
import com.sc.tk.tiku.activity.DoActivity;
import com.sc.tk2.activity.AnwserCardeActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * An answer tapped on the question page (its script runs and hands the choice to the app) is
 * kept: the answer card marks the question answered, and once the paper is handed in the wrong
 * answer is under 错题重做, the question collected after it under 我的收藏 and the paper under
 * 成绩统计.
 */
@RunWith(RobolectricTestRunner.class)
public class PageAnswersTest {

	@BeforeClass
	public static void server() {
		StubServer.start();
	}

	@Test
	public void answerTappedOnThePageIsKept() throws Exception {
		boolean pages = ShadowPageWebView.on;
		ShadowPageWebView.on = true;
		try {
			Launcher app = new Launcher();
			Screens.openBankMenu(app, "901", "考研政治题库");
			Screens.waitFor(() -> Screens.tap(app.screen(), "2023年考研政治真题", 0)); // under 章节练习
			app.follow(3000);
			final DoActivity practice = (DoActivity) app.current();
			Screens.waitFor(() -> app.click("C.主观和客观的关系问题", 1000));
			app.click("答案", 1000);
			Screens.waitFor(() -> practice.findViewById(R.id.do_collect_cb).isShown());
			app.click("收藏", 1000);

			practice.findViewById(R.id.header_set).performClick();
			Screens.waitFor(() -> Screens.tap(Screens.popup(), "答题卡"));
			app.follow(2000);
			@SuppressWarnings("unchecked")
			ArrayList<ArrayList<CardBean>> card = (ArrayList<ArrayList<CardBean>>) ((AnwserCardeActivity) app.current())
					.getIntent().getSerializableExtra("allUnits");
			assertEquals("1", card.get(0).get(0).getState()); // answered, not marked
			app.current().finish();
			app.follow(1000);
			practice.findViewById(R.id.header_back).performClick();
			app.click("确认", 1000);

			for (String list : new String[] { "错题重做", "我的收藏", "成绩统计" }) {
				app.current().findViewById(R.id.header_set).performClick();
				Screens.waitFor(() -> Screens.tap(Screens.popup(), list));
				app.follow(3000);
				int id = "成绩统计".equals(list) ? R.id.statistics_list : R.id.error_list;
				Screens.waitFor(() -> ((ListView) app.current().findViewById(id)).getCount() == 1);
				app.current().findViewById(R.id.header_back).performClick();
				app.follow(1000);
			}
		} finally {
			ShadowPageWebView.on = pages;
		}
	}

	@Test
	public void answerCardIsBuiltOnceWhenTheFocusComesBack() throws Exception {
		Launcher app = new Launcher();
		Screens.openBankMenu(app, "901", "考研政治题库");
		Screens.waitFor(() -> Screens.tap(app.screen(), "2023年考研政治真题", 0));
		app.follow(3000);
		final DoActivity practice = (DoActivity) app.current();
		practice.findViewById(R.id.header_set).performClick();
		Screens.waitFor(() -> Screens.tap(Screens.popup(), "答题卡"));
		app.follow(2000);
		final AnwserCardeActivity card = (AnwserCardeActivity) app.current();
		final LinearLayout holder = (LinearLayout) card.findViewById(R.id.card_holder_linear);
		Screens.waitFor(() -> holder.getChildCount() > 0);
		int built = holder.getChildCount();
		card.onWindowFocusChanged(false); // the notification shade pulled down
		card.onWindowFocusChanged(true); // and pushed up again
		app.follow(2000);
		assertEquals(built, holder.getChildCount());
	}
}
