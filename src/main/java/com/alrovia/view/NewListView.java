package com.alrovia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A list laid out as a plain vertical LinearLayout (inside a scrolling page): every row is
 * created from the adapter; notifyChange() builds the rows again.
 */
public class NewListView extends LinearLayout {

	public interface MyOnItemClickListener {
		void onItemClick(ViewGroup viewGroup, View v, int index, Object obj);
	}

	private ListAdapter adapter;
	private MyOnItemClickListener onItemClickListener;

	public NewListView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public NewListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setAdapter(ListAdapter adapter) {
		this.adapter = adapter;
		notifyChange();
	}

	public ListAdapter getAdapter() {
		return adapter;
	}

	public void setOnItemClickListener(MyOnItemClickListener listener) {
		this.onItemClickListener = listener;
	}

	public void notifyChange() {
		removeAllViews();
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			final int index = i;
			final View row = adapter.getView(i, null, this);
			row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onItemClickListener != null) {
						onItemClickListener.onItemClick(NewListView.this, row, index, adapter.getItem(index));
					}
				}
			});
			addView(row);
		}
	}
}
