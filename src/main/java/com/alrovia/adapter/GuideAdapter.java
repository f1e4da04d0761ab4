/*
 * Pages through a fixed list of views in a ViewPager, wrapping around by reporting a very large
 * count when there are two or more views.
 */
package com.alrovia.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.ArrayList;

/**
 * 导航
 */
public class GuideAdapter extends PagerAdapter {
	private ArrayList<View> views;

	public GuideAdapter(ArrayList<View> views) {
		super();
		this.views = views;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Maps the virtual position onto the list: position 7 with 3 views gives index 1. The view
		// is detached from its old parent first, because the same instance serves many positions.
		int index = position % views.size();
		if (index < 0) {
			index = index + views.size();
		}
		View view = views.get(index);
		ViewParent parent = view.getParent();
		if (parent != null) {
			((ViewGroup) parent).removeView(view);
		}
		container.addView(view);

		return views.get(index);
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public int getCount() {
		if (views == null) {
			return 0;
		}
		if (views.size() < 2) {
			return views.size();
		}

		return Integer.MAX_VALUE;
	}
}
