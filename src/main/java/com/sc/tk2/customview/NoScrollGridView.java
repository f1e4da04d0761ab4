package com.sc.tk2.customview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A grid that measures to the height of all its rows, for use inside a scrolling page.
 */
public class NoScrollGridView extends android.widget.GridView {

	public NoScrollGridView(Context context) {
		super(context);
	}

	public NoScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expand = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expand);
	}
}
