package com.alrovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;
import com.alrovia.util.SharedUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * A paid live course opened from the search's suggestions, signed in: its page shows the course and 立即购买; the pay
 * page shows the price, and paying with Alipay makes an order that the pay center leaves unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveCourseTest {

	private static void waitFor(BooleanSupplier done) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end && !done.getAsBoolean()) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
	}

	@Test
	public void thePayPageLeavesTheOrderUnpaid() throws Exception {
		StubServer.start();
		new URL("http://127.0.0.1/__stub__/reset").openStream().close();
		Application app = RuntimeEnvironment.getApplication();
		SharedUtil.setFriendId(app, "50001");
		SharedUtil.setTourist(app, false);
		Launcher launcher = new Launcher();
		SearchNewActivity search = (SearchNewActivity) launcher.open(new Intent(app, SearchNewActivity.class)
				.putExtra("LEFT_TITLE", "返回"), 3000);
		((EditText) search.findViewById(R.id.edt_search)).setText("冲刺");
		waitFor(() -> launcher.texts().contains("直播 考研政治冲刺直播课"));
		launcher.click("直播 考研政治冲刺直播课", 3000);
		LivingDetailActivity page = (LivingDetailActivity) launcher.current();
		Button play = (Button) page.findViewById(R.id.btn_play);
		waitFor(() -> "立即购买".equals(play.getText().toString()));
		assertTrue(launcher.texts().contains("考研政治冲刺直播课"));

		launcher.click("立即购买", 3000);
		assertTrue(launcher.current() instanceof LivingPayActivity);
		assertTrue(launcher.texts().contains("应付金额：¥49.0"));

		launcher.click("支付宝支付", 3000);
		waitFor(() -> launcher.current() instanceof PayWebActivity);
		assertTrue(launcher.current() instanceof PayWebActivity);
		JSONObject order = liveOrderOf("50001");
		assertEquals(49.0, order.getDouble("price"), 0.001);
		assertEquals("unpaid", order.getString("state"));
	}

	private static JSONObject liveOrderOf(String user) throws Exception {
		try (InputStream in = new URL("http://127.0.0.1/__stub__/core/orders?userId=" + user).openStream()) {
			JSONArray orders = new JSONArray(new String(in.readAllBytes(), "UTF-8"));
			for (int i = orders.length() - 1; i >= 0; i--) {
				if ("live".equals(orders.getJSONObject(i).optString("payType"))) {
					return orders.getJSONObject(i);
				}
			}
		}
		throw new AssertionError("no live course order of " + user);
	}
}
