package com.sc.tk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;
import com.sc.tk.tiku.activity.DoActivity;
import com.sc.tk.tiku.activity.ErrorDoActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A question answered wrong in chapter practice comes back under 错题重做, and leaves it once redone right. */
@RunWith(RobolectricTestRunner.class)
public class ErrorRedoTest {

	@BeforeClass
	public static void server() {
		StubServer.start();
	}

	@Test
	public void wrongAnswerIsRedoneRight() throws Exception {
		Launcher app = new Launcher();
		Screens.openBankMenu(app, "901", "考研政治题库");
		Screens.waitFor(() -> Screens.tap(app.screen(), "2023年考研政治真题", 0)); // under 章节练习
		app.follow(3000);
		final DoActivity practice = (DoActivity) app.current();
		Screens.waitFor(() -> Screens.page(practice, 0) != null);
		assertEquals("A", practice.myAnswer("C")); // the page is told the right answer
		practice.findViewById(R.id.header_back).performClick();
		app.click("确认", 1000);

		openErrors(app);
		Screens.waitFor(() -> Screens.tap(app.screen(), "2023年考研政治真题（选择题）( 1 )"));
		app.follow(3000);
		final ErrorDoActivity redo = (ErrorDoActivity) app.current();
		Screens.waitFor(() -> Screens.page(redo, 0) != null);
		assertEquals(1, redo.cardViewList.size());
		assertTrue(Screens.page(redo, 0).contains("哲学的基本问题是"));
		redo.myAnswer("A");
		redo.findViewById(R.id.header_back).performClick();
		app.click("确认", 1000);

		app.current().findViewById(R.id.header_back).performClick(); // back to the bank menu
		openErrors(app);
		Screens.waitFor(() -> app.texts().contains("错题重做"));
		assertEquals(0, ((ListView) app.current().findViewById(R.id.error_list)).getCount());
	}

	private static void openErrors(Launcher app) throws Exception {
		app.current().findViewById(R.id.header_set).performClick();
		Screens.waitFor(() -> Screens.tap(Screens.popup(), "错题重做"));
		app.follow(3000);
	}
}
