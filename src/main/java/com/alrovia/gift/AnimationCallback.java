/*
 * Receives the gift view when its animation starts and when it ends.
 */
package com.alrovia.gift;

import android.view.View;

public interface AnimationCallback {
	public void onAnimationStart(View view);

	public void onAnimationEnd(View view);

}
