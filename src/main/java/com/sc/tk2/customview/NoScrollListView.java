package com.sc.tk2.customview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A list that measures to the height of all its rows, for use inside a scrolling page.
 */
public class NoScrollListView extends android.widget.ListView {

	public NoScrollListView(Context context) {
		super(context);
	}

	public NoScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expand = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expand);
	}
}
