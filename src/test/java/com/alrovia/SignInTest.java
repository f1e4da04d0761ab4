package com.alrovia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;
import com.alrovia.util.SharedUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Sign-in as the "我的" tab's header opens it for a new user: the mobile number of an account with
 * a password leads to the password page; a wrong password is refused with the server's message,
 * the right one signs the user in and goes on to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class SignInTest {

	@Test
	public void mobileAndPasswordSignIn() throws Exception {
		StubServer.start();
		Launcher launcher = new Launcher();
		MainActivity main = StorePath.mainTab(launcher, "我的");
		main.findViewById(R.id.rl_user_top).performClick();
		launcher.follow(5000);
		OneKeyRegisterActivity start = (OneKeyRegisterActivity) launcher.current();
		((EditText) start.findViewById(R.id.ed_text)).setText("13900000002");
		((CheckBox) start.findViewById(R.id.cb_select_agree)).setChecked(true);
		assertTrue(launcher.click("下一步", 15000));
		UserSecurityActivity password = (UserSecurityActivity) launcher.current();
		assertTrue(launcher.texts().contains("13900000002"));

		((EditText) password.findViewById(R.id.ed_text)).setText("wrong2024");
		password.findViewById(R.id.userlogin_config).performClick();
		waitFor(() -> "密码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertTrue(android.text.TextUtils.isEmpty(SharedUtil.getFriendId(password)));

		((EditText) password.findViewById(R.id.ed_text)).setText("study2024");
		password.findViewById(R.id.userlogin_config).performClick();
		waitFor(() -> "50002".equals(SharedUtil.getFriendId(password)));
		assertTrue(password.isFinishing());
	}

	private static void waitFor(java.util.concurrent.Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end && !cond.call()) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
		assertTrue(cond.call());
	}
}
