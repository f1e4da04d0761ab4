package com.alrovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.alrovia.bean.BookBean;
import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Payments a page starts through the page interface, signed in: a VIP card (VIPpay_v2) opens the
 * VIP pay page with the cards, and its WeChat payment leaves the card's order unpaid; a paper
 * book's order page pays by WeChat (Wxpay: a prepay id, never paid) or Alipay (Alipay: the
 * cashier page of the order).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class PagePaymentTest {

	@Test
	public void vipCardStaysUnpaid() throws Exception {
		StubServer.start();
		StorePath.read("/__stub__/reset");
		StorePath.signIn("50001", "1001", "70001", "c0a8e1f4-0001-4b7e-9d10-5e2a1c3b0001");
		Activity page = Robolectric.buildActivity(Activity.class).setup().get();
		new JavaBridgeCommon(page).VIPpay_v2("month");
		Intent pay = shadowOf(page).getNextStartedActivity();
		assertEquals("1000328", ((BookBean) pay.getSerializableExtra("bean")).getId());

		Launcher launcher = new Launcher();
		launcher.open(pay, 3000);
		StorePath.waitFor(() -> launcher.texts().contains("VIP年卡"));
		assertTrue(launcher.texts().contains("VIP月卡"));
		assertTrue(launcher.texts().contains("日均1.00元"));
		launcher.click("微信支付", 15000);
		JSONObject order = waitForPrepay("50001", "1000328");
		assertEquals("unpaid", order.getString("state"));
		assertEquals(30.0, order.getDouble("price"), 0.001);
	}

	@Test
	public void paperBookStaysUnpaid() throws Exception {
		StubServer.start();
		StorePath.read("/__stub__/reset");
		StorePath.signIn("50001", "1001", "70001", "c0a8e1f4-0001-4b7e-9d10-5e2a1c3b0001");
		String orderNo = orderAsThePage("50001", 2003);
		Activity page = Robolectric.buildActivity(Activity.class).setup().get();
		Launcher launcher = new Launcher();

		new JavaBridgeCommon(page).Wxpay(orderNo, "45.00", "会计基础一本通");
		launcher.open(shadowOf(page).getNextStartedActivity(), 3000);
		assertTrue(launcher.current() instanceof PaperBookPayActivity);
		JSONObject order = waitForPrepay("50001", "2003");
		assertEquals("unpaid", order.getString("state"));

		String cashier = "https://app.learnsite.example/EBook/EBookAliPayHandle.ashx?method=DoPayment&order_no=" + orderNo;
		new JavaBridgeCommon(page).Alipay(cashier);
		PaperBookPayActivity alipay = (PaperBookPayActivity) launcher.open(shadowOf(page).getNextStartedActivity(), 1000);
		assertEquals(cashier, shadowOf((WebView) alipay.findViewById(R.id.web_view)).getLastLoadedUrl());
	}

	/** The paper book's order page's own request (its form, sent with the app's user agent): the order number it shows. */
	private static String orderAsThePage(String user, int book) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1/page/detail/PaperOrder.html").openConnection();
		c.setRequestProperty("User-Agent", "Mozilla/5.0;shengcaidianzishu_android_(userID:" + user + ";)");
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("bookId=" + book).getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			Matcher m = Pattern.compile("订单号：(ON\\d+)").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			assertTrue(m.find());
			return m.group(1);
		}
	}

	private static JSONObject waitForPrepay(String user, String product) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			JSONArray orders = new JSONArray(StorePath.read("/__stub__/core/orders?userId=" + user));
			for (int i = 0; i < orders.length(); i++) {
				JSONObject o = orders.getJSONObject(i);
				if (product.equals(o.getString("productId")) && o.has("prepayId")) {
					return o;
				}
			}
			assertTrue("no WeChat prepay for the order", System.currentTimeMillis() < end);
			Thread.sleep(200);
		}
	}
}
