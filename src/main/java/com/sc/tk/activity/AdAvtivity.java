package com.sc.tk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Shows a pushed notice (extra "content") over the app; flag is true while one is showing, so
 * that the notice service opens no second one.
 */
public class AdAvtivity extends Activity {

	public static boolean flag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new AlertDialog.Builder(this).setMessage(getIntent().getStringExtra("content"))
				.setPositiveButton("知道了", null)
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						finish();
					}
				}).show();
	}

	@Override
	protected void onDestroy() {
		flag = false;
		super.onDestroy();
	}
}
