/*
 * Callback contract through which an XhtmlLayout reports taps, long and short presses with their
 * MotionEvent, and left or right swipes.
 */
package com.valteren.reader;

import android.view.MotionEvent;

import com.valteren.reader.ui.XhtmlLayout;

public interface XhtmlLayoutListener {
	void onSingleTapUp(XhtmlLayout layout, MotionEvent e);

	void onLongPress(XhtmlLayout layout, MotionEvent e);
	
	void onSwipeToRight(XhtmlLayout layout);
	
	void onSwipeToLeft(XhtmlLayout layout);
	
	void onShortPress(XhtmlLayout layout, MotionEvent e);
}
