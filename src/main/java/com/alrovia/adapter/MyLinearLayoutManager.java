/*
 * Vertical layout manager whose smooth scroll to a position runs faster the further the list has
 * already been scrolled. Each smooth scroll derives a divisor from the current vertical offset,
 * and the scroller shortens its computed time by that divisor. The constructor keeps a reference
 * to this manager so the anonymous scroller can ask it for scroll vectors.
 */
package com.alrovia.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;

public class MyLinearLayoutManager extends LinearLayoutManager {
	private MyLinearLayoutManager mLayoutManager;
	private int TO_LARGE_DISTANCE = 3000;
	private Context context;
	/**
	 * Divisor set by smoothScrollToPosition and read by the scroller it creates; it is always at
	 * least 1.
	 */
	private  int distanceY;
	public MyLinearLayoutManager(Activity context) {
		super(context);
		this.context = context;
		this.mLayoutManager = this;
	}
	@Override
	public void smoothScrollToPosition(RecyclerView recyclerView,
			RecyclerView.State state, final int targetPosition) {
		 // An offset of 7500 gives 7500/3000 + 1 = 3, so the scroll is timed as if it covered a
		 // third of the distance; any offset under 3000 gives 1 and leaves the timing unchanged.
		 distanceY = (recyclerView.computeVerticalScrollOffset())
				/ TO_LARGE_DISTANCE + 1;
		LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(
				context) {
			@Override
			public PointF computeScrollVectorForPosition(int targetPosition) {

				return mLayoutManager.computeScrollVectorForPosition(targetPosition);
			}

			@Override
			protected int calculateTimeForScrolling(int dx) {
				if (distanceY > 1)
					dx = dx / distanceY;
				return super.calculateTimeForScrolling(dx);
			}
		};
		linearSmoothScroller.setTargetPosition(targetPosition);
		startSmoothScroll(linearSmoothScroller);
	}

	public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
		try {
			super.onLayoutChildren(recycler, state);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
