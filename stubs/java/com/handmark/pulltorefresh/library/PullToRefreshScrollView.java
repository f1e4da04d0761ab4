package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * Stand-in for the pull-to-refresh library (see {@link PullToRefreshBase}): a pull-to-refresh
 * ScrollView.
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public PullToRefreshScrollView(Context context) {
		super(context);
	}

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		ScrollView scroll = new ScrollView(context, attrs);
		scroll.setId(View.NO_ID);
		return scroll;
	}

	@Override
	protected boolean isReadyForPullStart() {
		return getRefreshableView().getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ScrollView scroll = getRefreshableView();
		View child = scroll.getChildAt(0);
		return child == null || scroll.getScrollY() >= child.getHeight() - scroll.getHeight();
	}
}
