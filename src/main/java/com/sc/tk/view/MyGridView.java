package com.sc.tk.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The answer card's grid of question numbers: it measures to the height of all its rows, so that it
 * sits in a scrolling page without a scroll of its own.
 */
public class MyGridView extends com.alrovia.view.NoScrollGridView {

	public MyGridView(Context context) {
		super(context);
	}

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expand = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expand);
	}
}
