package com.sc.tk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;
import com.sc.tk.tiku.activity.CollectDoActivity;
import com.sc.tk.tiku.activity.DoActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** In practice the user looks at the second question's answer and collects it; 我的收藏 then holds just that one. */
@RunWith(RobolectricTestRunner.class)
public class CollectTest {

	@BeforeClass
	public static void server() {
		StubServer.start();
	}

	@Test
	public void collectedQuestionIsInMyCollection() throws Exception {
		Launcher app = new Launcher();
		Screens.openBankMenu(app, "901", "考研政治题库");
		Screens.waitFor(() -> Screens.tap(app.screen(), "2023年考研政治真题", 0));
		app.follow(3000);
		final DoActivity practice = (DoActivity) app.current();
		Screens.waitFor(() -> Screens.page(practice, 0) != null);
		app.click("下一题", 0);
		Screens.waitFor(() -> Screens.page(practice, 1) != null);
		app.click("答案", 0);
		Screens.waitFor(() -> practice.findViewById(R.id.do_collect_cb).isShown());
		app.click("收藏", 0);
		assertEquals("取消收藏", ((CheckBox) practice.findViewById(R.id.do_collect_cb)).getText().toString());
		practice.findViewById(R.id.header_back).performClick();
		app.click("确认", 1000);

		app.current().findViewById(R.id.header_set).performClick();
		Screens.waitFor(() -> Screens.tap(Screens.popup(), "我的收藏"));
		app.follow(3000);
		Screens.waitFor(() -> Screens.tap(app.screen(), "2023年考研政治真题（选择题）( 1 )"));
		app.follow(3000);
		final CollectDoActivity collected = (CollectDoActivity) app.current();
		Screens.waitFor(() -> Screens.page(collected, 0) != null);
		assertEquals(1, collected.cardViewList.size());
		assertTrue(Screens.page(collected, 0).contains("毛泽东思想活的灵魂之一是"));
	}
}
