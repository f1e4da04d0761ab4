package com.alrovia.unicom;

import android.content.Context;

import com.alrovia.util.Logger;
import com.unicom.wounipaysms.bean.QuitOrderInfoBean;
import com.unicom.wounipaysms.bean.WoUniPayInfoBean;
import com.unicom.wounipaysms.delegate.RequestDelegate;
import com.unicom.wounipaysms.duandai.WoUniPay;

/**
 * Monthly packages paid by China Unicom SMS: subscribing to a package and cancelling it, through
 * the Unicom SMS payment. The outcome only goes to the log: the screens check afterwards with the
 * app's own server whether the order stands.
 */
public class UnicomUtil {

	private static final String TAG = "UnicomPay";

	/**
	 * Subscribes the phone number to the package (serviceId within fullServiceId) named name at
	 * price, by SMS.
	 */
	public static void smsOrder(Context context, String phone, String serviceId, String fullServiceId, String name,
			String price) {
		try {
			WoUniPayInfoBean bean = new WoUniPayInfoBean();
			bean.setFeetype(WoUniPay.baoyueFeeType);
			bean.setServiceId(serviceId);
			bean.setFullServiceId(fullServiceId);
			bean.setTradeName(name);
			bean.setPrice(price);
			bean.setPhonenum(phone);
			bean.setCporderId(String.valueOf(System.currentTimeMillis()));
			WoUniPay.getInstance(context).payAsDuanDai(bean, new LogDelegate("订购"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cancels the phone number's subscription orderId of the package fullServiceId.
	 */
	public static void quitOrder(Context context, String phone, String orderId, String fullServiceId) {
		try {
			QuitOrderInfoBean bean = new QuitOrderInfoBean();
			bean.setUsercode(phone);
			bean.setOrderid(orderId);
			bean.setPaycode(fullServiceId);
			bean.setOrdertype(WoUniPay.tuidingFeeType);
			WoUniPay.getInstance(context).quitOrder(bean, new LogDelegate("退订"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static class LogDelegate implements RequestDelegate {
		private final String what;

		LogDelegate(String what) {
			this.what = what;
		}

		@Override
		public void requestSuccessed(String msg) {
			Logger.i(TAG, what + ": " + msg);
		}

		@Override
		public void requestFailed(String code, String msg) {
			Logger.i(TAG, what + " failed " + code + ": " + msg);
		}

		@Override
		public void requestOrderSuccessed() {
			Logger.i(TAG, what + " ordered");
		}
	}
}
