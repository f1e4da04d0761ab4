package com.alrovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.os.Looper;
import android.widget.EditText;

import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

/**
 * Password reset as the sign-in password page's "忘记密码" opens it: an empty code and a too short password
 * are refused with the page's messages; the SMS code sets the new password.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class PasswordResetTest {

	@Test
	public void resetWithTheSmsCodeAfterTheFieldErrors() throws Exception {
		StubServer.start();
		read("/__stub__/reset");
		Launcher launcher = new Launcher();
		MainActivity main = StorePath.mainTab(launcher, "我的");
		main.findViewById(R.id.rl_user_top).performClick();
		launcher.follow(5000);
		OneKeyRegisterActivity start = (OneKeyRegisterActivity) launcher.current();
		((EditText) start.findViewById(R.id.ed_text)).setText("13800000001");
		((CheckBox) start.findViewById(R.id.cb_select_agree)).setChecked(true);
		assertTrue(launcher.click("下一步", 15000));
		assertTrue(launcher.click("忘记密码", 5000));
		PasswordResetActivity reset = (PasswordResetActivity) launcher.current();

		reset.findViewById(R.id.sure).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());

		reset.findViewById(R.id.tv_get_code).performClick();
		waitFor(() -> "短信验证码已发送到您的手机13800000001".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) reset.findViewById(R.id.ed_new_code)).setText(new JSONObject(read("/__stub__/sms?mobile=13800000001")).getString("code"));

		((EditText) reset.findViewById(R.id.ed_text)).setText("123");
		reset.findViewById(R.id.sure).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("密码不能少于6位", ShadowToast.getTextOfLatestToast());

		((EditText) reset.findViewById(R.id.ed_text)).setText("changed2024");
		reset.findViewById(R.id.sure).performClick();
		// the password page signs in again with the new password at once, so its toast may follow
		waitFor(() -> ShadowToast.showedToast("修改登陆密码成功"));
		assertTrue(reset.isFinishing());
	}

	private static String read(String path) {
		try (InputStream in = new URL("http://127.0.0.1" + path).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		} catch (Exception e) {
			return null;
		}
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
