package com.alrovia.tk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.alrovia.PayActivity;
import com.alrovia.R;
import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;

/**
 * The two banks of the home tab: the free one is free to take and lists its papers; the paid
 * one is bought on the pay page, where WeChat Pay leaves its order unpaid.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class BankPageTest {

	@Test
	public void freeBankOpensAndPaidBankStaysUnpaid() throws Exception {
		StubServer.start();
		Banks.device();
		Launcher app = new Launcher();
		Banks.signIn(app, "tkexam21", "tkpaper21");
		TKDetailActivity free = Banks.openFromHome(app, "考研政治题库");
		assertEquals("免费", ((TextView) free.findViewById(R.id.bookinfo_price)).getText().toString());
		assertEquals("免费领取", ((TextView) free.findViewById(R.id.bookinfo_buy)).getText().toString());
		app.click("立即做题", 10000);
		Banks.waitFor(app, () -> app.current() instanceof DoTiKu1Activity && app.texts().contains("模拟考试"));
		assertTrue(app.texts().contains("2023年考研政治真题（选择题）"));
		app.current().finish(); // back to the bank's page, and back to the home tab
		app.follow(2000);
		app.current().finish();
		Banks.waitFor(app, () -> app.click("[题库]会计从业题库", 5000) || Banks.scroll(app.screen()));
		Banks.waitFor(app, () -> app.texts().contains("立即做题"));
		assertEquals("5.00", ((TextView) app.current().findViewById(R.id.bookinfo_price)).getText().toString());
		assertEquals("购买", ((TextView) app.current().findViewById(R.id.bookinfo_buy)).getText().toString());
		app.current().findViewById(R.id.bookinfo_buy).performClick();
		app.follow(10000);
		Banks.waitFor(app, () -> app.current() instanceof PayActivity && app.texts().contains("实付款：¥5.00"));
		app.click("微信支付", 10000);
		Banks.waitFor(app, () -> order("50021", 902).contains("\"prepayId\""));
		assertTrue(order("50021", 902).contains("\"state\":\"unpaid\""));
	}

	private static String order(String user, int bank) throws Exception {
		try (InputStream in = new URL("http://127.0.0.1/__stub__/core/orders?userId=" + user).openStream()) {
			JSONArray orders = new JSONArray(new String(in.readAllBytes(), "UTF-8"));
			for (int i = 0; i < orders.length(); i++) {
				if (orders.getJSONObject(i).getInt("productId") == bank) {
					return orders.getJSONObject(i).toString();
				}
			}
		}
		return "";
	}
}
