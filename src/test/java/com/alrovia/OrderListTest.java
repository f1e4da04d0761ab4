package com.alrovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;
import com.alrovia.util.SharedUtil;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

/**
 * The user's orders ("我的订单" of the "我的" tab): a paid and an unpaid order with their states;
 * deleting the unpaid one takes it off the list and off the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class OrderListTest {

	@Test
	public void ordersShowTheirStateAndAnUnpaidOneIsDeleted() throws Exception {
		StubServer.start();
		read("/__stub__/reset");
		Context app = RuntimeEnvironment.getApplication();
		SharedUtil.setFriendId(app, "50001");
		SharedUtil.setUserKey(app, "c0a8e1f4-0001-4b7e-9d10-5e2a1c3b0001");
		SharedUtil.setTourist(app, false);
		Launcher launcher = new Launcher();
		StorePath.mainTab(launcher, "我的");
		assertTrue(launcher.click("我的订单", 15000));
		OrderActivity page = (OrderActivity) launcher.current();
		assertTrue(launcher.texts().contains("订单号: ON00000002"));
		assertTrue(launcher.texts().contains("等待支付"));
		assertTrue(launcher.texts().contains("已支付"));

		RecyclerView list = (RecyclerView) page.findViewById(R.id.rv_list);
		list.getChildAt(0).findViewById(R.id.ll_order_del).performClick();
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end && !read("/__stub__/core/orders?userId=50001").contains("deleted")) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
		JSONArray stored = new JSONArray(read("/__stub__/core/orders?userId=50001"));
		assertEquals("deleted", stored.getJSONObject(1).getString("state"));
		launcher.follow(1000);
		assertTrue(!launcher.texts().contains("订单号: ON00000002"));
	}

	private static String read(String path) throws Exception {
		try (InputStream in = new URL("http://127.0.0.1" + path).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}
}
