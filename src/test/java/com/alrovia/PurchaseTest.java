package com.alrovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

/**
 * Buying a paid book from its information page (opened from its category list), signed in: the
 * pay page makes the order and shows what is to be paid; WeChat Pay gets the order's prepay id,
 * but the WeChat stand-in sends no payment, so the order stays unpaid, the book is not bought,
 * and 我的订单 lists the order as waiting for payment.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class PurchaseTest {

	@Test
	public void weChatPaymentLeavesTheOrderUnpaid() throws Exception {
		StubServer.start();
		StorePath.signIn("50003", "1003", "70003", "c0a8e1f4-0003-4b7e-9d10-5e2a1c3b0003");
		StorePath.read("/__stub__/reset");
		Launcher launcher = new Launcher();
		MainActivity main = StorePath.mainTab(launcher, "圈子");
		StorePath.tapItem(launcher, "政治");
		assertTrue(launcher.click("1520", 15000));
		BookInfoActivity info = (BookInfoActivity) launcher.current();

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

		// back to the main screen: the order waits in 我的订单
		while (launcher.current() != main) {
			launcher.current().onBackPressed();
			launcher.follow(1000);
		}
		assertTrue(launcher.click("我的", 5000));
		assertTrue(launcher.click("我的订单", 15000));
		assertTrue(launcher.texts().contains("订单号: ON" + String.format("%08d", order.getInt("id"))));
		assertTrue(launcher.texts().contains("等待支付"));
	}

	@Test
	public void weChatPaymentWithoutTheBalanceAsksForTheWholePrice() throws Exception {
		StubServer.start();
		StorePath.signIn("50001", "1001", "70001", "c0a8e1f4-0001-4b7e-9d10-5e2a1c3b0001"); // a balance of 25.50
		StorePath.read("/__stub__/reset");
		Launcher launcher = new Launcher();
		StorePath.mainTab(launcher, "圈子");
		StorePath.tapItem(launcher, "政治");
		assertTrue(launcher.click("1520", 15000));
		launcher.current().findViewById(R.id.bookinfo_buy).performClick();
		launcher.follow(15000);
		PayActivity pay = (PayActivity) launcher.current();
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end && !launcher.texts().contains("实付款：¥4.40")) {
			launcher.follow(200);
		}
		assertTrue(launcher.texts().contains("实付款：¥4.40"));

		CheckBox useBalance = (CheckBox) pay.findViewById(R.id.cb_usecharge);
		useBalance.performClick();
		assertFalse(useBalance.isChecked());
		launcher.click("微信支付", 15000);
		assertEquals(2990, waitForPrepaidOrder("50001", 2001).getInt("payFee"));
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
