package com.sc.tk;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;
import com.alrovia.tk.pay.unionpay.MerchantClientOrderActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** The paid bank's 购买: the pay page names its five ways to pay; 银联在线支付 and 下一步 go on to the UnionPay order. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class PayPageTest {

	@BeforeClass
	public static void server() {
		StubServer.start();
	}

	@Test
	public void waysToPayAreNamed() throws Exception {
		Launcher app = new Launcher();
		app.open(new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.sc.tk.activity.Splash"), 8000);
		app.click("开始使用", 3000);
		app.click("确定", 3000);
		Screens.waitFor(() -> Screens.tap(app.screen(), "下载：36 次"));
		app.follow(3000);
		Screens.waitFor(() -> app.seek(R.id.tiku_fiveth_btn_buy) != null);
		app.tap(app.seek(R.id.tiku_fiveth_btn_buy), 3000);
		assertTrue(app.texts().containsAll(Arrays.asList("支付宝网页支付", "支付宝客户端支付", "银联语音回拨支付", "银联在线支付", "手机话费支付")));
		app.click("银联在线支付", 1000);
		app.click("下一步", 3000);
		assertTrue(app.current() instanceof MerchantClientOrderActivity);
	}
}
