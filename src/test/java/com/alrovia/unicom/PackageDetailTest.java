package com.alrovia.unicom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.alrovia.R;
import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.URL;
import com.unicom.wounipay_second_sms_confirm.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Scanner;

/**
 * A Unicom SMS monthly package: its page lists the package's products; ordering it sends the SMS
 * order, which stays unpaid, so syncing the order finds none. The second-confirm SMS screen opens
 * with its fields under the numbers its own R class gives them.
 */
@RunWith(RobolectricTestRunner.class)
public class PackageDetailTest {

	@Test
	public void packagePageOrdersBySmsAndStaysUnpaid() throws Exception {
		StubServer.start();
		Launcher.grantPermissions();
		Context app = RuntimeEnvironment.getApplication();
		SharedUtil.setUserId(app, "1001");
		SharedUtil.setUserName(app, "13800000001");
		PackageEntity bean = ParserJson.GetPackageList(NetUtil.JSONTokener(post(URL.GetPackageList))).get(0);

		Launcher launcher = new Launcher();
		launcher.open(new Intent(app, PackageDetailActivity.class).putExtra("bean", bean), 10000);
		assertTrue(launcher.texts().containsAll(java.util.List.of("考研资料包月", "考研政治核心考点", "考研英语阅读精讲")));

		assertTrue(launcher.click("立即开通（¥10/月）", 5000));
		assertTrue(launcher.texts().contains("订购须知"));
		assertTrue(launcher.click("同步订购记录", 10000));
		assertEquals("订购信息未同步，请确认手机13800000001已收到订购成功短信，然后重试", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, launcher.current().findViewById(R.id.iv_buy).getVisibility());
	}

	@Test
	public void secondConfirmScreenOpensWithItsFields() throws Exception {
		MainActivity screen = (MainActivity) new Launcher().open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class), 2000);
		assertNotNull(screen.findViewById(com.example.wounipay_second_sms_confirm.R.id.et_quit_key));
		assertNotNull(screen.findViewById(com.example.wounipay_second_sms_confirm.R.id.et_quit_paycode));
	}

	private static String post(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new java.net.URL(url).openConnection();
		c.setRequestMethod("POST");
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return s.useDelimiter("\\A").next();
		}
	}
}
