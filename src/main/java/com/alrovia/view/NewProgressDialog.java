package com.alrovia.view;

import android.content.Context;

/**
 * The loading dialog of the newer pages: the same dialog as MyProgressDialog.
 */
public class NewProgressDialog extends MyProgressDialog {

	public NewProgressDialog(Context context) {
		super(context);
	}
}
