package com.sc.tk2.customview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pager of the bank lists' tabs.
 */
public class BaseViewPager extends android.support.v4.view.ViewPager {

	public BaseViewPager(Context context) {
		super(context);
	}

	public BaseViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
