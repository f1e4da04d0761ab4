package com.umeng.umverify.view;

import android.view.View;

/**
 * Stand-in for the Umeng verify SDK, which no registry serves: the delegate that sets up an
 * app's own layout on the login page. The stand-in shows no login page, so no view is found.
 */
public abstract class UMAbstractPnsViewDelegate {

	public abstract void onViewCreated(View view);

	public View findViewById(int id) {
		return null;
	}
}
