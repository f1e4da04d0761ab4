package com.unicom.wounipaysms.duandai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.alrovia.testing.StubServer;
import com.unicom.wounipaysms.bean.GetMessageRsp;
import com.unicom.wounipaysms.bean.QuitOrderInfoBean;
import com.unicom.wounipaysms.bean.UpLinkSMSMBean;
import com.unicom.wounipaysms.bean.WoUniPayInfoBean;
import com.unicom.wounipaysms.delegate.RequestDelegate;
import com.unicom.wounipaysms.dualsimutils.SecondarySimInfoProvider;
import com.unicom.wounipaysms.xml.BeanXmlParser;

/**
 * A monthly package ordered by Unicom SMS, as the package screen orders it, answers unpaid; and
 * cancelling an order, as the package screen cancels one, finds none to cancel.
 */
@RunWith(RobolectricTestRunner.class)
public class WoUniPayTest {

	private volatile String failedCode;
	private volatile String failedMsg;
	private volatile boolean succeeded;

	@Before
	public void startServer() {
		StubServer.start();
	}

	@Test
	public void smsOrderAnswersUnpaid() throws Exception {
		WoUniPayInfoBean bean = new WoUniPayInfoBean();
		bean.setFeetype(WoUniPay.baoyueFeeType);
		bean.setServiceId("9001");
		bean.setFullServiceId("90012001");
		bean.setTradeName("Monthly package");
		bean.setPrice("6元");
		bean.setPhonenum("13000000001");
		bean.setCporderId(String.valueOf(System.currentTimeMillis()));
		WoUniPay.getInstance(RuntimeEnvironment.getApplication()).payAsDuanDai(bean, delegate());
		awaitAnswer();
		assertEquals("1001", failedCode);
		assertTrue(failedMsg, failedMsg.contains("未支付"));
		assertTrue(!succeeded);
	}

	@Test
	public void cancellingAnUnpaidOrderFindsNoOrder() throws Exception {
		QuitOrderInfoBean bean = new QuitOrderInfoBean();
		bean.setUsercode("13000000001");
		bean.setOrderid("1");
		bean.setPaycode("90012001");
		bean.setOrdertype(WoUniPay.tuidingFeeType);
		WoUniPay.getInstance(RuntimeEnvironment.getApplication()).quitOrder(bean, delegate());
		awaitAnswer();
		assertEquals("2001", failedCode);
		assertTrue(!succeeded);
	}

	@Test
	public void verifySmsSentAfterTheOrderSmsReportsItsResult() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		UpLinkSMSMBean bean = new UpLinkSMSMBean();
		bean.setCommand("2");
		bean.setVerifyType("2");
		SendSMS sms = new SendSMS(activity, bean, delegate());
		sms.sendOrderSMSToServer();
		shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent().send(activity, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		succeeded = false;
		sms.confirm("5678"); // the second-step code, as WoUniPay.sendConfirmSMS hands it on
		shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent().send(activity, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		assertTrue(succeeded);
	}

	@Test
	public void verifyTypeAnswerIsRead() throws Exception {
		GetMessageRsp rsp = (GetMessageRsp) BeanXmlParser.parse(GetMessageRsp.class, new ByteArrayInputStream(
				"<GetMessageRsp><HRet>0</HRet><status>00000</status><verifyType>1</verifyType></GetMessageRsp>".getBytes("UTF-8")));
		assertEquals("00000", rsp.getstatus());
		assertEquals("1", rsp.getVerifyType());
	}

	@Test
	public void cardReadWhereThePerSlotReadFails() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
				.setSubscriberId("460011234567890");
		// what SimManagerFectory picks on a phone without TelephonyManager.getSubscriberId(int)
		String[] imsis = new SecondarySimInfoProvider().queryImsiList(RuntimeEnvironment.getApplication());
		assertTrue(Arrays.asList(imsis).contains("460011234567890"));
	}

	private RequestDelegate delegate() {
		return new RequestDelegate() {
			@Override
			public void requestSuccessed(String msg) {
				succeeded = true;
			}

			@Override
			public void requestFailed(String code, String msg) {
				failedMsg = msg;
				failedCode = code;
			}

			@Override
			public void requestOrderSuccessed() {
				succeeded = true;
			}
		};
	}

	private void awaitAnswer() throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (failedCode == null && !succeeded && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}
}
