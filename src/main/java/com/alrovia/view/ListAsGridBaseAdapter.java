package com.alrovia.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * Shows the items of a ListView as a grid: each list row holds numColumns items side by side.
 * Subclasses give the number of items and each item's view.
 */
public abstract class ListAsGridBaseAdapter extends BaseAdapter {

	private final Context context;
	private int numColumns = 3;

	public ListAsGridBaseAdapter(Context context) {
		this.context = context;
	}

	public void setNumColumns(int numColumns) {
		this.numColumns = Math.max(1, numColumns);
		notifyDataSetChanged();
	}

	public int getNumColumns() {
		return numColumns;
	}

	/** Number of items (not rows). */
	public abstract int getItemCount();

	/** The view of item position (convertView is a recycled item view or null). */
	protected abstract View getItemView(int position, View convertView, ViewGroup parent);

	@Override
	public int getCount() {
		return (getItemCount() + numColumns - 1) / numColumns;
	}

	@Override
	public View getView(int row, View convertView, ViewGroup parent) {
		LinearLayout rowLayout;
		if (convertView instanceof LinearLayout && ((LinearLayout) convertView).getChildCount() == numColumns) {
			rowLayout = (LinearLayout) convertView;
		} else {
			rowLayout = new LinearLayout(context);
			rowLayout.setOrientation(LinearLayout.HORIZONTAL);
			for (int i = 0; i < numColumns; i++) {
				rowLayout.addView(new View(context), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			}
		}
		for (int i = 0; i < numColumns; i++) {
			int position = row * numColumns + i;
			View old = rowLayout.getChildAt(i);
			View item;
			if (position < getItemCount()) {
				item = getItemView(position, old.getClass() == View.class ? null : old, rowLayout);
				item.setVisibility(View.VISIBLE);
			} else {
				item = old;
				item.setVisibility(View.INVISIBLE);
			}
			if (item != old) {
				rowLayout.removeViewAt(i);
				rowLayout.addView(item, i, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			}
		}
		return rowLayout;
	}
}
