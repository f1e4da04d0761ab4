package com.alrovia.tk.pay.unionpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.alrovia.R;
import com.alrovia.testing.StubServer;
import com.alrovia.tk.pay.unionpay.objects.UpPay;
import com.payeco.android.plugin.PayecoPluginLoadingActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The question bank's bank-card payment, opened as the pay screen opens it (its own extras):
 * the order goes to the merchant back end and, once accepted, on to the PayEco plug-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MerchantClientOrderActivityTest {

	@BeforeClass
	public static void server() {
		StubServer.start();
	}

	private MerchantClientOrderActivity open(String price) {
		Intent intent = new Intent().putExtra("questionID", "7").putExtra("price", price)
				.putExtra("questionName", "高数题库");
		return Robolectric.buildActivity(MerchantClientOrderActivity.class, intent).setup().get();
	}

	private static Intent waitForStart(MerchantClientOrderActivity activity) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null || ShadowToast.getLatestToast() != null) {
				return next;
			}
			Thread.sleep(50);
		}
		return null;
	}

	@Test
	public void acceptedOrderGoesToThePaymentPlugin() throws Exception {
		MerchantClientOrderActivity activity = open("12.5");
		assertEquals("12.5", ((TextView) activity.findViewById(R.id.yinlian_jiner)).getText().toString());
		activity.findViewById(R.id.pay_btn).performClick();
		Intent next = waitForStart(activity);
		assertNotNull("no payment plug-in started", next);
		assertEquals(PayecoPluginLoadingActivity.class.getName(), next.getComponent().getClassName());
		UpPay upPay = (UpPay) XmlTool.xmlToObject(next.getStringExtra("upPay.Req"), UpPay.class, 1);
		assertEquals("12.50", upPay.getMerchantOrderAmt());
		assertEquals("高数题库", upPay.getMerchantOrderDesc());
		assertEquals("com.payeco.plugin.payend.broadcast", upPay.getBackAction());
	}

	@Test
	public void refusedOrderShowsTheError() throws Exception {
		MerchantClientOrderActivity activity = open("0");
		activity.findViewById(R.id.pay_btn).performClick();
		assertNull(waitForStart(activity));
		assertEquals("订单提交失败，请重新提交订单", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pluginAnswerShowsThePayResult() {
		MerchantClientOrderActivity activity = open("12.5");
		UpPay rsp = new UpPay();
		rsp.setRespCode("W101");
		rsp.setRespDesc("未支付");
		activity.sendBroadcast(new Intent("com.payeco.plugin.payend.broadcast")
				.putExtra("upPay.Rsp", XmlTool.objectToXml(rsp)));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		Intent result = shadowOf(activity).getNextStartedActivity();
		assertEquals(MerchantClientPayResultActivity.class.getName(), result.getComponent().getClassName());
		MerchantClientPayResultActivity shown = Robolectric.buildActivity(MerchantClientPayResultActivity.class,
				new Intent().putExtra("upPay", result.getSerializableExtra("upPay.Req"))).setup().get();
		assertTrue(activity.isFinishing());
		assertEquals("未支付", ((TextView) shown.findViewById(R.id.payResult_payState_edit)).getText().toString());
	}
}
