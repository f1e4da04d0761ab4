package com.alrovia.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The same view as com.sc.tk2.customview.NoScrollGridView (measures to the height of all its rows, for use inside a scrolling page),
 * under the name the main app uses.
 */
public class NoScrollGridView extends com.sc.tk2.customview.NoScrollGridView {

	public NoScrollGridView(Context context) {
		super(context);
	}

	public NoScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
