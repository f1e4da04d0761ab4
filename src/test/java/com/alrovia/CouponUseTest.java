package com.alrovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * reader01's coupons: on the pay screen his ¥5 coupon is taken off the book's price (the coupon row
 * shows its cut), and the coupon centre's e-book coupon lists the products it covers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class CouponUseTest {

	@Test
	public void payScreenShowsTheCouponsCut() throws Exception {
		StubServer.start();
		StorePath.read("/__stub__/reset");
		StorePath.signIn("50001", "1001", "70001", "c0a8e1f4-0001-4b7e-9d10-5e2a1c3b0001");
		Launcher launcher = new Launcher();
		launcher.open(new Intent(RuntimeEnvironment.getApplication(), BookInfoActivity.class).putExtra("id", "2001")
				.putExtra("name", "考研政治核心考点"), 15000); // as its category list opens it
		launcher.find(R.id.bookinfo_buy).performClick();
		launcher.follow(15000);
		assertTrue(launcher.current() instanceof PayActivity);
		StorePath.waitFor(() -> launcher.texts().contains("2张可用"));
		launcher.find(R.id.ll_user_coupon).performClick(); // his coupons, the ¥5 one chosen
		launcher.follow(5000);
		assertTrue(launcher.click("¥ 5 [满20元可用]", 5000));
		assertTrue(launcher.click("确定", 5000));
		assertTrue(launcher.current() instanceof PayActivity);
		StorePath.waitFor(() -> launcher.texts().contains("-¥5.00"));
		assertTrue(launcher.texts().contains("¥29.90"));
	}

	@Test
	public void couponCentreListsACouponsProducts() throws Exception {
		StubServer.start();
		StorePath.signIn("50001", "1001", "70001", "c0a8e1f4-0001-4b7e-9d10-5e2a1c3b0001");
		Launcher launcher = new Launcher();
		launcher.open(new Intent(RuntimeEnvironment.getApplication(), CouponCenterActivity.class), 15000);
		assertTrue(launcher.click("可用于：指定产品  查看", 15000));
		assertTrue(launcher.current() instanceof NewBookListActivity);
		assertEquals("可用产品", launcher.current().getIntent().getStringExtra("name"));
		assertTrue(launcher.texts().contains("¥9.90"));
		assertFalse(launcher.texts().contains("¥45.00")); // the paper book is no e-book
	}
}
