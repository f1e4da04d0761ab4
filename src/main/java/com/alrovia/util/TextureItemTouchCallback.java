/*
 * Lets rows of the TextureDownloadActivity list be reordered vertically. Because long-press drag
 * and swipe are both off, a drag can only begin through ItemTouchHelper.startDrag. onMove moves a
 * row through the adapter only when the target position is greater than 1 and the row just above
 * the target is marked downloaded, so positions 0 and 1 stay fixed. The dragged row is drawn at
 * 75% alpha, and clearView restores full opacity when the gesture ends.
 */
package com.alrovia.util;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.alrovia.bookeditor.TextureDownloadActivity;
import com.alrovia.bookeditor.TextureTabEntity;

import java.util.List;

public class TextureItemTouchCallback extends ItemTouchHelper.Callback {
    //这个用于判断手指按住view能不能被拖动
    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    //这个用于判断滑动效果是否可以被触发
    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    /**
     * 当手指按住view拖动的时候可以通过这个方法返回拖动的标志，LEFT，RIGHT，START,END,UP,DOWN之类的都是利用这个实现的
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // UP|DOWN are the drag flags and 0 the swipe flags, so rows move only vertically and never
        // swipe.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN,0);
    }

    //当手指按住view拖动的时候会调用和这个实现移动
    @Override
    public boolean onMove(RecyclerView recyclerView,
                          RecyclerView.ViewHolder srcViewHolder, RecyclerView.ViewHolder targetViewHolder) {
        TextureDownloadActivity.TextureAdapter adapter =(TextureDownloadActivity.TextureAdapter) recyclerView.getAdapter();
        int fromPosition = srcViewHolder.getAdapterPosition();
        int toPosition =targetViewHolder.getAdapterPosition();
        List<TextureTabEntity> list = adapter.getList();
        // A null or empty list refuses every move.
        if(list==null||list.size()<1){
            return false;
        }
        // Example: dragging to position 2 checks list.get(1).isDown and refuses the move if that
        // row is not downloaded; targets 0 and 1 are always refused.
        if (toPosition > 1){//固定不可拖拽
            if (!list.get(toPosition-1).isDown){
                return false;//未下载
            }
            // Returning true only after adapter.onMove lets ItemTouchHelper carry on the drag from
            // the new position.
            adapter.onMove(fromPosition,toPosition);
            return true;
        }
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && isCurrentlyActive) {
            viewHolder.itemView.setAlpha(0.75f);//设置透明度
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);

        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // clearView runs when a drag ends or is cancelled, so this undoes the alpha set in
        // onChildDraw.
        viewHolder.itemView.setAlpha(1f);//设置透明度

    }

}
