package com.alrovia.hudong;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even gaps between the cells of a grid with spanCount columns: space between the columns and
 * below each row, none on the outer left and right edges.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

	private int space;
	private int spanCount;

	public SpaceItemDecoration(int space, int spanCount) {
		this.space = space;
		this.spanCount = spanCount;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		int position = parent.getChildAdapterPosition(view);
		if (position < 0 || spanCount <= 0) {
			return;
		}
		int column = position % spanCount;
		outRect.left = column * space / spanCount;
		outRect.right = space - (column + 1) * space / spanCount;
		outRect.bottom = space;
	}
}
