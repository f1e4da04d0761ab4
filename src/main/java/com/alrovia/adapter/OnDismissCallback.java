package com.alrovia.adapter;

import android.widget.AbsListView;

/**
 * An interface used to handle callbacks to dismiss from list views.
 */
public interface OnDismissCallback {
	/**
	 * Called when the user wants to dismiss list items at the given
	 * positions.
	 */
	void onDismiss(AbsListView listView, int[] reverseSortedPositions);
}
