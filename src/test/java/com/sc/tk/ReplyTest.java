package com.sc.tk;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;
import com.sc.tk.tiku.activity.DoActivity;
import com.sc.tk.tiku.activity.FeedBackDetailActivity;
import com.sc.tk2.activity.UserFeedBackActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A teacher's reply (the stand-in's /__stub__/tk/reply): to a question's 反馈, shown when the
 * signed-in user's bank opens again, whose 去看看 opens the question; to 意见反馈, shown by 意见反馈.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class ReplyTest {

	@Before
	public void server() throws Exception {
		StubServer.start();
		new URL("http://127.0.0.1/__stub__/reset").openStream().close(); // no replies of earlier runs
	}

	private static Launcher start() throws Exception {
		Launcher app = new Launcher();
		app.open(new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.sc.tk.activity.Splash"), 8000);
		app.click("开始使用", 3000);
		app.click("确定", 3000);
		return app;
	}

	@Test
	public void questionReportReplyOpensTheQuestion() throws Exception {
		Launcher app = start();
		app.click("我的账户", 3000);
		app.tap(app.seek(R.id.textViewAccount), 2000);
		((EditText) app.current().findViewById(R.id.editTextName)).setText("tkexam21");
		((EditText) app.current().findViewById(R.id.editTextPass)).setText("tkpaper21");
		app.tap(app.seek(R.id.btnLogin), 2000);
		Screens.waitFor(() -> app.texts().contains("我的账户:tkexam21"));
		app.click("全部题库", 3000);
		openBank(app);
		Screens.waitFor(() -> Screens.tap(app.screen(), "2023年考研政治真题", 0));
		app.follow(3000);
		final DoActivity paper = (DoActivity) app.current();
		Screens.waitFor(() -> Screens.page(paper, 0) != null);
		paper.myAnswer("C");
		paper.findViewById(R.id.header_set).performClick();
		Screens.waitFor(() -> Screens.tap(Screens.popup(), "反馈"));
		app.follow(3000);
		((EditText) app.current().findViewById(R.id.tiku_feed_back_content)).setText("第一题的解析有误");
		app.tap(app.seek(R.id.tiku_feed_back_submit), 3000);
		Screens.waitFor(() -> app.current() == paper);
		reply("questionID=400101&reply=解析已更正，请再看一遍");

		paper.findViewById(R.id.header_back).performClick();
		app.click("确认", 1000);
		app.current().findViewById(R.id.header_back).performClick(); // the bank's menu
		app.tap(app.seek(R.id.imgBack), 2000); // the bank's page
		app.click("我的题库", 3000); // asks for the replies
		Screens.waitFor(() -> com.sc.tk2.dbmanager.FeedBackTableUtil.getAllFeedBack(app.current(), "901") != null);
		app.click("全部题库", 3000);
		openBank(app);
		Screens.waitFor(() -> app.texts().contains("解析已更正，请再看一遍"));
		app.click("去看看", 3000);
		final FeedBackDetailActivity detail = (FeedBackDetailActivity) app.current();
		Screens.waitFor(() -> Screens.page(detail, 0) != null);
		assertTrue(Screens.page(detail, 0).contains("哲学的基本问题是"));
	}

	@Test
	public void feedbackReplyIsShown() throws Exception {
		Launcher app = start();
		app.click("我的账户", 3000);
		app.click("意见反馈", 3000);
		final UserFeedBackActivity feedback = (UserFeedBackActivity) app.current();
		((EditText) feedback.findViewById(R.id.user_feedback_content)).setText("能否增加经济学题库");
		((EditText) feedback.findViewById(R.id.user_feedback_contact_way)).setText("13600000099");
		app.tap(app.seek(R.id.imgOk), 2000);
		Screens.waitFor(() -> feedback.isFinishing());
		reply("contact=13600000099&reply=经济学原理题库已上线");
		app.click("全部题库", 3000);
		app.click("我的账户", 3000); // asks for the replies
		Screens.waitFor(() -> app.current().findViewById(R.id.imgHasReply).getVisibility() == View.VISIBLE);
		app.click("意见反馈", 3000);
		assertTrue(app.texts().contains("经济学原理题库已上线"));
	}

	/** Taps the free bank in the bank list, then 做题 on its page. */
	private static void openBank(Launcher app) throws Exception {
		Screens.waitFor(() -> Screens.tap(app.screen(), "下载：128 次"));
		app.follow(3000);
		Screens.waitFor(() -> app.click("做题", 3000));
	}

	/** A teacher's reply, given through the stand-in server (stubs/server/tk.py). */
	private static void reply(String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1/__stub__/tk/reply").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes("UTF-8"));
		assertTrue(new String(c.getInputStream().readAllBytes(), "UTF-8").contains("\"result\": 1"));
	}
}
