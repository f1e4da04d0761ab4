package com.sc.tk2.titlegallery;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The banner pager of the recommended banks: once started it turns to the next page every
 * interval milliseconds, from the last page back to the first (with the page animation when
 * border animation is on).
 */
public class AutoScrollViewPager extends ViewPager {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private long interval = 3000;
	private boolean borderAnimation = true;
	private boolean running;

	private final Runnable next = new Runnable() {
		@Override
		public void run() {
			PagerAdapter adapter = getAdapter();
			int count = adapter == null ? 0 : adapter.getCount();
			if (count > 1) {
				int item = getCurrentItem() + 1;
				if (item >= count) {
					setCurrentItem(0, borderAnimation);
				} else {
					setCurrentItem(item, true);
				}
			}
			if (running) {
				handler.postDelayed(this, interval);
			}
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public void setBorderAnimation(boolean borderAnimation) {
		this.borderAnimation = borderAnimation;
	}

	public void startAutoScroll() {
		handler.removeCallbacks(next);
		running = true;
		handler.postDelayed(next, interval);
	}

	/** Stops turning the pages until startAutoScroll is called again. */
	public void stopAutoScroll() {
		running = false;
		handler.removeCallbacks(next);
	}

	@Override
	protected void onDetachedFromWindow() {
		running = false;
		handler.removeCallbacks(next);
		super.onDetachedFromWindow();
	}
}
