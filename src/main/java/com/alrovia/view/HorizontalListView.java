package com.alrovia.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A row of an adapter's views that scrolls sideways (the breadcrumb of the category pages). All
 * rows are created at once; the row is rebuilt when the adapter's data changes.
 */
public class HorizontalListView extends HorizontalScrollView {

	private final LinearLayout container;
	private ListAdapter adapter;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}

		@Override
		public void onInvalidated() {
			fill();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.HORIZONTAL);
		addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		fill();
	}

	public ListAdapter getAdapter() {
		return adapter;
	}

	private void fill() {
		container.removeAllViews();
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			View child = adapter.getView(i, null, container);
			container.addView(child);
		}
	}

	/**
	 * Scrolls sideways to x (clamped to the row; Integer.MAX_VALUE shows its end), once laid out.
	 */
	public void scrollTo(final int x) {
		post(new Runnable() {
			@Override
			public void run() {
				int max = Math.max(0, container.getWidth() - getWidth());
				HorizontalListView.super.scrollTo(Math.max(0, Math.min(x, max)), 0);
			}
		});
	}
}
