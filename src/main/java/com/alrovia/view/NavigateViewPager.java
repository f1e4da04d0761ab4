package com.alrovia.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The guide pager of the online reader: the same view as the other reader's
 * com.valteren.reader.ui.NavigateViewPager, under the name the main app uses.
 */
public class NavigateViewPager extends com.valteren.reader.ui.NavigateViewPager {

	public NavigateViewPager(Context context) {
		super(context);
	}

	public NavigateViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
