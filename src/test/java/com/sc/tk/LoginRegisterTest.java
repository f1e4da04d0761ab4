package com.sc.tk;

import android.content.Intent;
import android.widget.EditText;

import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The bank app's 我的账户: a wrong password is refused, 注册 makes a user, who signs in again and is named there. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class LoginRegisterTest {

	@BeforeClass
	public static void server() {
		StubServer.start();
	}

	@Test
	public void registeredUserSignsInAndAWrongPasswordIsRefused() throws Exception {
		Launcher app = new Launcher();
		app.open(new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.sc.tk.activity.Splash"), 8000);
		app.click("开始使用", 3000);
		app.click("确定", 3000);
		app.click("我的账户", 3000);
		app.tap(app.seek(R.id.textViewAccount), 2000);
		signIn(app, "tkexam21", "wrongpass");
		Screens.waitFor(() -> ShadowToast.getLatestToast() != null && Screens.shows(ShadowToast.getLatestToast().getView(), "用户名或密码错误"));

		String mobile = String.format("135%08d", System.currentTimeMillis() % 100000000L); // a number no one has yet
		((EditText) app.current().findViewById(R.id.editTextPhone)).setText(mobile);
		app.tap(app.seek(R.id.btnRegist), 2000);
		Screens.waitFor(() -> app.texts().contains("我的账户:" + mobile));
		app.click("退出登录", 2000);
		app.click("退出", 2000);
		Screens.waitFor(() -> app.texts().contains("我的账户:未登录,立即登录"));
		app.tap(app.seek(R.id.textViewAccount), 2000);
		signIn(app, mobile, mobile);
		Screens.waitFor(() -> app.texts().contains("我的账户:" + mobile));
	}

	/** Types the name and password on the sign-in screen and taps 登录. */
	private static void signIn(Launcher app, String name, String password) throws Exception {
		((EditText) app.current().findViewById(R.id.editTextName)).setText(name);
		((EditText) app.current().findViewById(R.id.editTextPass)).setText(password);
		app.tap(app.seek(R.id.btnLogin), 2000);
	}
}
