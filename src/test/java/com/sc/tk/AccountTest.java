package com.sc.tk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;
import com.sc.tk2.activity.UserFeedBackActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The bank app's 我的账户: 意见反馈 refuses an empty report and sends one; 关于我们 shows the about page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class AccountTest {

	@BeforeClass
	public static void server() {
		StubServer.start();
	}

	private static Launcher account() throws Exception {
		Launcher app = new Launcher();
		app.open(new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.sc.tk.activity.Splash"), 8000);
		app.click("开始使用", 3000);
		app.click("确定", 3000);
		app.click("我的账户", 3000);
		return app;
	}

	/** The text of the last toast (the app's DialogUtil adds its own text view to it). */
	private static boolean toast(String text) {
		return ShadowToast.getLatestToast() != null && Screens.shows(ShadowToast.getLatestToast().getView(), text);
	}

	@Test
	public void feedbackIsSentAndAnEmptyOneRefused() throws Exception {
		Launcher app = account();
		app.click("意见反馈", 3000);
		final UserFeedBackActivity feedback = (UserFeedBackActivity) app.current();
		app.tap(app.seek(R.id.imgOk), 2000);
		Screens.waitFor(() -> toast("请先填写反馈内容"));

		((EditText) feedback.findViewById(R.id.user_feedback_content)).setText("题库分类能否再细一些");
		((EditText) feedback.findViewById(R.id.user_feedback_contact_way)).setText("13600000021");
		app.tap(app.seek(R.id.imgOk), 2000);
		Screens.waitFor(() -> feedback.isFinishing());
		assertTrue(toast("提交成功"));
	}

	@Test
	public void aboutPageIsShown() throws Exception {
		Launcher app = account();
		app.click("关于我们", 3000);
		Screens.waitFor(() -> {
			WebView page = (WebView) app.current().findViewById(R.id.more_web_view);
			return page != null && page.isShown() && shadowOf(page).getLastLoadData() != null
					&& shadowOf(page).getLastLoadData().data.contains("关于我们");
		});
	}
}
