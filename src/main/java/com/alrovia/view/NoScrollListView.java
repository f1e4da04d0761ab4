package com.alrovia.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The same view as com.sc.tk2.customview.NoScrollListView (measures to the height of all its rows, for use inside a scrolling page),
 * under the name the main app uses.
 */
public class NoScrollListView extends com.sc.tk2.customview.NoScrollListView {

	public NoScrollListView(Context context) {
		super(context);
	}

	public NoScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
