package com.vsofo.vpaysmszf;

/**
 * Stand-in for the vsofo SMS payment SDK, which no registry serves: the callback of a payment.
 */
public interface IPayResultCallback {

	void onPayResult(int resultCode, String resultString, String receipt);
}
