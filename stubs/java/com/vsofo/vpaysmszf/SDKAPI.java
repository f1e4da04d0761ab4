package com.vsofo.vpaysmszf;

import android.app.Activity;

/**
 * Stand-in for the vsofo SMS payment SDK, which no registry serves. It is a payment: no SMS can
 * be sent and no payment server reached here, so every payment answers unpaid (code 101).
 */
public class SDKAPI {

	/** The result code of a payment that was not made. */
	public static final int RESULT_UNPAID = 101;

	public static void startPay(Activity activity, String url, String goodsName, IPayResultCallback callback) {
		if (callback != null) {
			callback.onPayResult(RESULT_UNPAID, "unpaid", null);
		}
	}
}
