/*
 * Package-private static wrapper that reads a Scroller's current velocity, annotated for API level
 * 14.
 */
package com.valteren.reader.library.views;

import android.annotation.TargetApi;
import android.widget.Scroller;

class ScrollerCompatIcs {
	@TargetApi(14)
	static public float getCurrVelocity(Scroller scroller) {
		return scroller.getCurrVelocity();
	}
}
