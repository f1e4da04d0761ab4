package com.payeco.android.plugin;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the PayEco payment plug-in's screen, which no registry serves. It is a payment: no
 * PayEco server can be had here, so it answers unpaid: it closes with RESULT_CANCELED and sends
 * no pay-end broadcast.
 */
public class PayecoPluginLoadingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
