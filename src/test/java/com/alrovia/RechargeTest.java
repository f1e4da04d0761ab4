package com.alrovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Recharging the balance from "我的余额" of the "我的" tab, signed in: the recharge page shows
 * the balance the server holds, the amount goes on to the pay page, and Alipay opens its cashier
 * page for that amount, where nothing is paid.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class RechargeTest {

	@Test
	public void amountReachesTheAlipayCashier() throws Exception {
		StubServer.start();
		StorePath.signIn("50001", "1001", "70001", "c0a8e1f4-0001-4b7e-9d10-5e2a1c3b0001");
		Launcher launcher = new Launcher();
		StorePath.mainTab(launcher, "我的");
		assertTrue(launcher.click("我的余额", 15000));
		ReCharge recharge = (ReCharge) launcher.current();
		assertEquals("25.50", ((TextView) recharge.findViewById(R.id.tv_yue)).getText().toString());

		((EditText) recharge.findViewById(R.id.tv_recharge)).setText("50");
		recharge.findViewById(R.id.btn_pay).performClick();
		launcher.follow(15000);
		PayActivity pay = (PayActivity) launcher.current();
		assertTrue(launcher.texts().stream().anyMatch(t -> t.startsWith("账户充值金额") && t.endsWith("50.0元")));

		assertTrue(launcher.click("支付宝支付", 15000));
		WebView cashier = (WebView) launcher.current().findViewById(R.id.web_view);
		assertTrue(shadowOf(cashier).getLastLoadedUrl().endsWith("/EBook/EBookAliPayHandle.ashx?method=DoRecharge&UserId=50001&money=50.0"));
		assertFalse(pay.isFinishing());
	}
}
