package com.sc.tk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alrovia.testing.Launcher;
import com.alrovia.testing.ShadowPageWebView;
import com.alrovia.testing.StubServer;
import com.alrovia.tk.Fragment1ContentPlayActivity;
import com.sc.tk.tiku.activity.SeeImgActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A question's picture and video on the question page (its script runs): a tap on the paid bank's
 * first question's picture shows it large, the free bank's first question's 视频讲解 plays its video.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionMediaTest {

	private boolean pages;

	@BeforeClass
	public static void server() {
		StubServer.start();
	}

	@Before
	public void pagesRun() {
		pages = ShadowPageWebView.on;
		ShadowPageWebView.on = true;
	}

	@After
	public void pagesAsBefore() {
		ShadowPageWebView.on = pages;
	}

	@Test
	public void pictureShowsLarge() throws Exception {
		Launcher app = new Launcher();
		Screens.openBankMenu(app, "902", "会计从业题库");
		Screens.waitFor(() -> Screens.tap(app.screen(), "会计基础模拟卷一", 0));
		app.follow(3000);
		Screens.waitFor(() -> app.click("示意图", 3000));
		assertTrue(app.current() instanceof SeeImgActivity);
		assertEquals("http://mobile.quizbank.example/Uploads/question/400201.png", app.current().getIntent().getStringExtra("path"));
	}

	@Test
	public void videoPlays() throws Exception {
		Launcher app = new Launcher();
		Screens.openBankMenu(app, "901", "考研政治题库");
		Screens.waitFor(() -> Screens.tap(app.screen(), "2023年考研政治真题", 0));
		app.follow(3000);
		Screens.waitFor(() -> app.click("视频讲解", 3000));
		assertTrue(app.current() instanceof Fragment1ContentPlayActivity);
		assertEquals("http://video.quizbank.example/400101.mp4", app.current().getIntent().getStringExtra("url"));
	}
}
