package com.alrovia.theme.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The theme pages' name for the app's inner pull-to-refresh layout.
 */
public class InnerSwipeRefreshLayout extends com.alrovia.view.InnerSwipeRefreshLayout {

	public InnerSwipeRefreshLayout(Context context) {
		super(context);
	}

	public InnerSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
