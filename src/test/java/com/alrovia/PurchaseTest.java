package com.alrovia;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;
import com.alrovia.util.SharedUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

/**
 * Buying a paid book from its information page, signed in: the pay page makes the order and
 * shows what is to be paid; WeChat Pay gets the order's prepay id, but the WeChat stand-in sends
 * no payment, so the order stays unpaid and the book is not bought.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

	@Test
	public void weChatPaymentLeavesTheOrderUnpaid() throws Exception {
		StubServer.start();
		// signed in as the login screen leaves it (user 50003 of the data file, no balance)
		Context app = RuntimeEnvironment.getApplication();
		SharedUtil.setFriendId(app, "50003");
		SharedUtil.setUserId(app, "1003");
		SharedUtil.setTkUserId(app, "70003");
		SharedUtil.setUserKey(app, "c0a8e1f4-0003-4b7e-9d10-5e2a1c3b0003");
		SharedUtil.setTourist(app, false);
		Launcher launcher = new Launcher();
		Intent open = new Intent(app, BookInfoActivity.class).putExtra("id", "2001").putExtra("name", "考研政治核心考点");
		BookInfoActivity info = (BookInfoActivity) launcher.open(open, 15000);

		info.findViewById(R.id.bookinfo_buy).performClick();
		launcher.follow(15000);
		PayActivity pay = (PayActivity) launcher.current();
		assertTrue(launcher.texts().contains("实付款：¥29.90"));

		launcher.click("微信支付", 15000);
		JSONObject order = waitForPrepaidOrder("50003", 2001);
		assertTrue(order.getString("prepayId").startsWith("wx"));
		assertTrue("unpaid".equals(order.getString("state")));
		assertFalse(ShadowToast.showedToast("购买成功"));
		assertFalse(pay.isFinishing());
	}

	private static JSONObject waitForPrepaidOrder(String user, int book) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			try (InputStream in = new URL("http://127.0.0.1/__stub__/core/orders?userId=" + user).openStream()) {
				JSONArray orders = new JSONArray(new String(in.readAllBytes(), "UTF-8"));
				for (int i = 0; i < orders.length(); i++) {
					JSONObject o = orders.getJSONObject(i);
					if (o.getInt("productId") == book && o.has("prepayId")) {
						return o;
					}
				}
			}
			assertTrue("no WeChat prepay for the order", System.currentTimeMillis() < end);
			Thread.sleep(200);
		}
	}
}
