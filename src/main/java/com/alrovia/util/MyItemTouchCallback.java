/*
 * Drives RecyclerView drag handling for an ItemTouchHelper, forwarding moves and swipes as adapter
 * positions to an ItemTouchAdapter, which must update its data. While a row is selected it is
 * tinted light gray, and in the swipe state it fades with distance. clearView undoes both and
 * reports the end through OnDragListener.
 */
package com.alrovia.util;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Background state is cached in this callback for the current selection only, and is restored
 * onto that item when it is released.
 */
public class MyItemTouchCallback extends ItemTouchHelper.Callback {
    private ItemTouchAdapter itemTouchAdapter;
    private OnDragListener onDragListener;
    private Drawable background = null;
    private int bkcolor = -1;

    public MyItemTouchCallback(ItemTouchAdapter itemTouchAdapter) {
        this.itemTouchAdapter = itemTouchAdapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Grids allow dragging in all four directions, and lists only up and down. The swipe flags
        // are 0 in both cases.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            return makeMovementFlags(dragFlags, 0);
        } else {
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            return makeMovementFlags(dragFlags, 0);
        }
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // With long-press dragging off, a drag begins only when code calls
        // ItemTouchHelper.startDrag, for instance from a handle.
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        int sourcePosition = source.getAdapterPosition();
        int targetPosition = target.getAdapterPosition();
        itemTouchAdapter.onMove(sourcePosition, targetPosition);
        // Returning true tells the helper the move was applied, so the adapter's onMove must
        // already have moved the item and notified the change.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        int position = viewHolder.getAdapterPosition();
        itemTouchAdapter.onSwiped(position);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if(actionState == ItemTouchHelper.ACTION_STATE_SWIPE){
            // Opacity falls linearly with horizontal offset. On a 600 px wide row, a dX of -150
            // gives 1 - 150/600 = 0.75, and a full-width offset reaches 0.
            float alpha = 1.0f - Math.abs(dX)/ viewHolder.itemView.getWidth();
            viewHolder.itemView.setAlpha(alpha);
            viewHolder.itemView.setTranslationX(dX);
        }else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        //当手指离开View时，该值为ItemTouchHelper.ACTION_STATE_IDLE
        //当长按手指拖拽View时，该值为ItemTouchHelper.ACTION_STATE_DRAG
        //当向左或者向右滑动View时，该值为ItemTouchHelper.ACTION_STATE_SWIPE
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            //拖拽or移动是改变其背景色
            if (background == null && bkcolor == -1) {
                // Runs once per selection. It records either the original drawable or,
                // when there is none, a transparent color (0).
                Drawable back = viewHolder.itemView.getBackground();
                if (back == null) bkcolor = 0;
                else background = back;
            }
            // This tint is applied on every non-idle change, so both drag and swipe show light
            // gray until clearView. On idle the helper passes a null holder, which this branch
            // never touches.
            viewHolder.itemView.setBackgroundColor(Color.LTGRAY);
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Alpha is reset because the swipe drawing in onChildDraw may have faded the row.
        viewHolder.itemView.setAlpha(1.0f);
        if (background != null) {
            viewHolder.itemView.setBackgroundDrawable(background);
        }
        if (bkcolor != -1) {
            viewHolder.itemView.setBackgroundColor(bkcolor);
        }
        // Resetting both markers lets the next selection capture its own row's background instead
        // of reusing this one.
        background = null;
        bkcolor = -1;
        // The listener fires at the end of every interaction that reaches clearView, whether drag
        // or swipe.
        if (onDragListener != null)
            onDragListener.onFinishDrag();
    }

    public MyItemTouchCallback setOnDragListener(OnDragListener onDragListener) {
        this.onDragListener = onDragListener;
        return this;
    }

    public interface ItemTouchAdapter {
        void onMove(int sourcePosition, int targetPosition);

        void onSwiped(int position);
    }

    public interface OnDragListener {
        void onFinishDrag();
    }
}
