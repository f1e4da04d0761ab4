package com.alipay.sdk.app;

import android.app.Activity;

import com.alipay.sdk.util.H5PayResultModel;

/**
 * Stand-in for the Alipay SDK, which no registry serves. It is a payment: no Alipay app or
 * server can be had here, so no web page turns into an Alipay order, and a payment answers
 * unpaid (result code 6001, cancelled, with no page to return to).
 */
public class PayTask {

	/** The result code of a payment that was not made. */
	public static final String RESULT_UNPAID = "6001";

	public PayTask(Activity activity) {
	}

	public String fetchOrderInfoFromH5PayUrl(String url) {
		return "";
	}

	public H5PayResultModel h5Pay(String orderInfo, boolean showLoading) {
		return new H5PayResultModel(RESULT_UNPAID, "");
	}

	/** Pays an order of the Alipay client; the stand-in answers unpaid. */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		return "resultStatus={" + RESULT_UNPAID + "};memo={};result={}";
	}
}
