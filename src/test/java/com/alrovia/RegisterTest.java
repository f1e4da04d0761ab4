package com.alrovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;
import com.alrovia.util.SharedUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

/**
 * One-key registration of a new mobile number: the number leads to the code page, the server
 * sends the SMS code, and the SMS code with a password registers and signs in the new user.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class RegisterTest {

	@Test
	public void newNumberRegistersWithTheSmsCode() throws Exception {
		StubServer.start();
		String mobile = "1360" + (System.currentTimeMillis() % 9000000 + 1000000);
		Launcher launcher = new Launcher();
		MainActivity main = StorePath.mainTab(launcher, "我的");
		main.findViewById(R.id.rl_user_top).performClick();
		launcher.follow(5000);
		OneKeyRegisterActivity start = (OneKeyRegisterActivity) launcher.current();
		((EditText) start.findViewById(R.id.ed_text)).setText(mobile);
		((CheckBox) start.findViewById(R.id.cb_select_agree)).setChecked(true);
		assertTrue(launcher.click("下一步", 15000));
		UserCheckCodeActivity code = (UserCheckCodeActivity) launcher.current();

		// the number goes to the server in an RSA-encrypted request, which sends the SMS code
		code.findViewById(R.id.tv_get_code).performClick();
		waitFor(() -> read("/__stub__/sms?mobile=" + mobile) != null);

		String sms = read("/__stub__/sms?mobile=" + mobile);
		((EditText) code.findViewById(R.id.ed_new_code)).setText(new JSONObject(sms).getString("code"));
		((EditText) code.findViewById(R.id.ed_text)).setText("newpass2024");
		code.findViewById(R.id.sure).performClick();
		waitFor(() -> !android.text.TextUtils.isEmpty(SharedUtil.getFriendId(code)));
		assertEquals(mobile, SharedUtil.getUserName(code));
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
