/*
 * Lets a caller turn off the final snap adjustment: while mNoNeedToScroll is true the snap
 * distance is zero on both axes, otherwise LinearSnapHelper's own distance is used.
 */
package com.alrovia.view;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class CardLinearSnapHelper extends LinearSnapHelper {

	public boolean mNoNeedToScroll = false;

	@Override
	public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
		if (mNoNeedToScroll) {
			return new int[]{0, 0};
		} else {
			return super.calculateDistanceToFinalSnap(layoutManager, targetView);
		}
	}
}
