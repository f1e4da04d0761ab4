package com.alrovia.certification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.alrovia.AccountServerActivity;
import com.alrovia.R;
import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;
import com.alrovia.util.MD5Util;
import com.alrovia.util.SharedUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Author certification as 设置 → 账号服务 opens it for a signed-in user: the start page, the phone
 * step (the code sent by SMS; a wrong one is refused) and on to the agreement the user signs.
 */
@RunWith(RobolectricTestRunner.class)
public class CertificationTest {

	private static final String USER = "50001", MOBILE = "13800000001";

	@Test
	public void phoneCodeLeadsToTheAgreement() throws Exception {
		StubServer.start();
		post("method=reCertify&UserId=" + USER + "&token=" + MD5Util.md5To32("reCertify_" + USER + "_scxuexi"));
		Context app = RuntimeEnvironment.getApplication();
		SharedUtil.setFriendId(app, USER);
		SharedUtil.setUserKey(app, "c0a8e1f4-0001-4b7e-9d10-5e2a1c3b0001");
		SharedUtil.setTourist(app, false);
		Launcher launcher = new Launcher();
		launcher.open(new Intent(app, AccountServerActivity.class), 5000);
		launcher.find(R.id.rl_certification).performClick();
		launcher.follow(5000);
		assertTrue(launcher.current() instanceof CertificationActivity);

		assertTrue(launcher.click("开始认证", 10000));
		assertTrue(launcher.click("个人", 2000));
		assertTrue(launcher.click("获取验证码", 10000));
		assertEquals("验证码已发送至138****0001", ShadowToast.getTextOfLatestToast());
		String code = new JSONObject(get("http://app.learnsite.example/__stub__/sms?mobile=" + MOBILE)).getString("code");

		((EditText) launcher.find(R.id.ed_new_code)).setText(code.equals("000000") ? "111111" : "000000");
		assertTrue(launcher.click("下一步", 10000));
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());

		((EditText) launcher.find(R.id.ed_new_code)).setText(code);
		assertTrue(launcher.click("下一步", 10000));
		assertTrue(launcher.texts().contains("同意并签署"));
		assertTrue(launcher.texts().stream().anyMatch(t -> t.startsWith("作者授权及打赏提现协议")));
	}

	static void post(String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("https://app.learnsite.example/app/Certification/AuthorCertification.ashx").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes("UTF-8"));
		c.getInputStream().close();
	}

	static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return s.useDelimiter("\\A").next();
		}
	}
}
