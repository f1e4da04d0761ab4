package com.alrovia.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 可下拉刷新的列表
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context);
		listView.setId(android.R.id.list);
		return listView;
	}

	@Override
	protected boolean isReadyForPull() {
		ListView list = getRefreshableView();
		if (list.getCount() == 0) {
			return true;
		}
		return list.getFirstVisiblePosition() == 0 && list.getChildCount() > 0
				&& list.getChildAt(0).getTop() >= list.getPaddingTop();
	}
}
