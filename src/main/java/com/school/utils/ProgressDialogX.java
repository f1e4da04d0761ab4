package com.school.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The search progress dialog: remembers whether it was cancelled, so a search that has not shown
 * it yet does not show it afterwards.
 */
public class ProgressDialogX extends ProgressDialog {

	private boolean cancelled;

	public ProgressDialogX(Context context) {
		super(context);
	}

	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public void cancel() {
		cancelled = true;
		super.cancel();
	}
}
