package com.alrovia.util;

import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Taps and long presses on the rows of a RecyclerView, reported with the row's ViewHolder.
 */
public abstract class OnRecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

	private final GestureDetectorCompat gestureDetector;
	private final RecyclerView recyclerView;

	public OnRecyclerItemClickListener(RecyclerView recyclerView) {
		this.recyclerView = recyclerView;
		gestureDetector = new GestureDetectorCompat(recyclerView.getContext(),
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onSingleTapUp(MotionEvent e) {
						View child = OnRecyclerItemClickListener.this.recyclerView.findChildViewUnder(e.getX(), e.getY());
						if (child != null) {
							onItemClick(OnRecyclerItemClickListener.this.recyclerView.getChildViewHolder(child));
						}
						return true;
					}

					@Override
					public void onLongPress(MotionEvent e) {
						View child = OnRecyclerItemClickListener.this.recyclerView.findChildViewUnder(e.getX(), e.getY());
						if (child != null) {
							onLongClick(OnRecyclerItemClickListener.this.recyclerView.getChildViewHolder(child));
						}
					}
				});
	}

	public abstract void onItemClick(RecyclerView.ViewHolder vh);

	public abstract void onLongClick(RecyclerView.ViewHolder vh);

	@Override
	public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
		gestureDetector.onTouchEvent(e);
		return false;
	}

	@Override
	public void onTouchEvent(RecyclerView rv, MotionEvent e) {
		gestureDetector.onTouchEvent(e);
	}

	@Override
	public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
	}
}
