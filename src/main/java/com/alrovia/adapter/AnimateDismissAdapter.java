package com.alrovia.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Wraps an adapter so that rows can be removed with an animation: the visible rows at the given
 * positions shrink away, then the OnDismissCallback is told the positions (highest first) and
 * removes the items from the wrapped adapter's data.
 */
public class AnimateDismissAdapter<T> extends BaseAdapter {

	private final BaseAdapter decoratedAdapter;
	private final OnDismissCallback callback;
	private AbsListView listView;

	public AnimateDismissAdapter(BaseAdapter baseAdapter, OnDismissCallback callback) {
		this.decoratedAdapter = baseAdapter;
		this.callback = callback;
	}

	public void setListView(AbsListView listView) {
		this.listView = listView;
	}

	/**
	 * Animates the rows at positions away and then reports them to the callback.
	 */
	public void animateDismiss(Collection<Integer> positions) {
		final List<Integer> sorted = new ArrayList<Integer>(positions);
		Collections.sort(sorted, Collections.reverseOrder());
		final List<View> views = new ArrayList<View>();
		if (listView != null) {
			for (int pos : sorted) {
				View v = listView.getChildAt(pos - listView.getFirstVisiblePosition());
				if (v != null) {
					views.add(v);
				}
			}
		}
		if (views.isEmpty()) {
			dismissed(sorted);
			return;
		}
		final int[] remaining = { views.size() };
		for (final View v : views) {
			final int height = v.getHeight();
			ValueAnimator anim = ValueAnimator.ofInt(height, 1).setDuration(300);
			anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					ViewGroup.LayoutParams lp = v.getLayoutParams();
					if (lp != null) {
						lp.height = (Integer) animation.getAnimatedValue();
						v.setLayoutParams(lp);
					}
				}
			});
			anim.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					ViewGroup.LayoutParams lp = v.getLayoutParams();
					if (lp != null) {
						lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
						v.setLayoutParams(lp);
					}
					if (--remaining[0] == 0) {
						dismissed(sorted);
					}
				}
			});
			anim.start();
		}
	}

	private void dismissed(List<Integer> sorted) {
		int[] positions = new int[sorted.size()];
		for (int i = 0; i < positions.length; i++) {
			positions[i] = sorted.get(i);
		}
		if (callback != null) {
			callback.onDismiss(listView, positions);
		}
		notifyDataSetChanged();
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
	public int getItemViewType(int position) {
		return decoratedAdapter.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return decoratedAdapter.getViewTypeCount();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return decoratedAdapter.getView(position, convertView, parent);
	}

	@Override
	public void notifyDataSetChanged() {
		decoratedAdapter.notifyDataSetChanged();
		super.notifyDataSetChanged();
	}
}
