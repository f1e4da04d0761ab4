package com.unicom.wounipaysms.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Keeps the payment dialogs open on the back key, so that an order under way is not left
 * without its answer.
 */
public class OnBackKeyListener implements DialogInterface.OnKeyListener {

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return keyCode == KeyEvent.KEYCODE_BACK;
	}
}
