package com.sc.tk2.slidingbacklayout;

import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;

/**
 * Base of the bank's pages: a swipe that starts at the left edge and runs right over a third of
 * the screen closes the page, as the back key does.
 */
public class SwipeBackActivity extends FragmentActivity {

	private float downX;
	private float downY;
	private boolean fromEdge;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int width = getWindow().getDecorView().getWidth();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			fromEdge = width > 0 && downX < width / 20f;
			break;
		case MotionEvent.ACTION_UP:
			float dx = ev.getX() - downX;
			if (fromEdge && dx > width / 3f && dx > 2 * Math.abs(ev.getY() - downY)) {
				fromEdge = false;
				onBackPressed();
				return true;
			}
			fromEdge = false;
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
