package com.alrovia.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The carousel of the home page: the bank module's com.sc.tk2.titlegallery.AutoScrollViewPager
 * (pages turn by themselves every interval), plus a row of dots that follows the current page.
 */
public class AutoScrollViewPager extends com.sc.tk2.titlegallery.AutoScrollViewPager {

	private LinearLayout indicator;

	public AutoScrollViewPager(Context context) {
		super(context);
		init();
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateIndicator(position);
			}
		});
	}

	/**
	 * The dots: child i of indicator is selected while page i (modulo the number of dots) shows.
	 */
	public void setIndicator(LinearLayout indicator) {
		this.indicator = indicator;
		updateIndicator(getCurrentItem());
	}

	private void updateIndicator(int position) {
		if (indicator == null || indicator.getChildCount() == 0) {
			return;
		}
		int selected = position % indicator.getChildCount();
		for (int i = 0; i < indicator.getChildCount(); i++) {
			View dot = indicator.getChildAt(i);
			dot.setSelected(i == selected);
			dot.setAlpha(i == selected ? 1f : 0.4f);
		}
	}
}
