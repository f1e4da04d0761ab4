/*
 * No-op AnimationCallback, so subclasses override only the events they need.
 */
package com.alrovia.gift;

import android.view.View;

public class SimpleAnimationCallback implements AnimationCallback {
	@Override
	public void onAnimationStart(View node) {

	}

	@Override
	public void onAnimationEnd(View node) {

	}
}
