package com.alrovia.adapter;

import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

/**
 * Wraps an adapter so that each row slides in from the right the first time it is shown; rows
 * shown together start one after another, delayMillis apart.
 */
public class SwingRightInAnimationAdapter extends BaseAdapter {

	private final BaseAdapter decoratedAdapter;
	private final long delayMillis;
	private final long durationMillis;
	private final SparseBooleanArray animated = new SparseBooleanArray();
	private AbsListView listView;
	private long lastStart;

	public SwingRightInAnimationAdapter(BaseAdapter baseAdapter, long delayMillis, long durationMillis) {
		this.decoratedAdapter = baseAdapter;
		this.delayMillis = delayMillis;
		this.durationMillis = durationMillis;
	}

	public void setListView(AbsListView listView) {
		this.listView = listView;
	}

	@Override
	public int getCount() {
		return decoratedAdapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return decoratedAdapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return decoratedAdapter.getItemId(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = decoratedAdapter.getView(position, convertView, parent);
		if (!animated.get(position)) {
			animated.put(position, true);
			long now = System.currentTimeMillis();
			long start = Math.max(0, lastStart + delayMillis - now);
			lastStart = now + start;
			float width = parent.getWidth() > 0 ? parent.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
			view.setTranslationX(width);
			view.animate().translationX(0).setStartDelay(start).setDuration(durationMillis).start();
		}
		return view;
	}

	@Override
	public void notifyDataSetChanged() {
		decoratedAdapter.notifyDataSetChanged();
		super.notifyDataSetChanged();
	}
}
