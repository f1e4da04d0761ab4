package com.alipay.android.app;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the Alipay client-payment screen, which no registry serves. It is a payment: no
 * Alipay app or server can be had here, so it answers unpaid (RESULT_CANCELED) and closes.
 */
public class AlixDemo extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
