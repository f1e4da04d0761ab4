package com.sc.tk2.customview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * An expandable list that measures to the height of all its rows, for use inside a scrolling page.
 */
public class NoScrollExListView extends android.widget.ExpandableListView {

	public NoScrollExListView(Context context) {
		super(context);
	}

	public NoScrollExListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expand = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expand);
	}
}
