/*
 * Draws and reserves space for separators under rows of a RecyclerView of texture tabs, using the
 * adapter's current list of TextureTabEntity. A row's adapter position minus one is its list
 * index, so adapter position 0 gets no separator. A row gets a thin inset line unless it is last
 * or the boundary from downloaded to not-downloaded, which get an 8dp band; getItemOffsets
 * reserves exactly what onDraw paints.
 */
package com.alrovia.bookeditor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alrovia.util.DensityUtil;

import java.util.List;

class TextureItemDivider extends RecyclerView.ItemDecoration {

    /**
     * Read on every layout and draw, so separators follow the list's current isDown flags.
     */
    private TextureDownloadActivity.TextureAdapter adapter;
    private Context mContext;
    /**
     * Shared paint; each branch sets its own colour before drawing.
     */
    private Paint paint;

    TextureItemDivider(Activity activity, TextureDownloadActivity.TextureAdapter adapter) {
        super();
        this.mContext = activity;
        this.adapter = adapter;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        try {
            int childCount = parent.getChildCount();
            // With fewer than two visible children nothing is drawn, though offsets are still
            // reserved.
            if (childCount < 2) {
                return;
            }

            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);

                // Example: tabs [downloaded, downloaded, not downloaded] at adapter positions 1 to
                // 3 give index 0 a line, index 1 a band, index 2 a band as last.
                int curPos = parent.getChildAdapterPosition(child) - 1;

                List<TextureTabEntity> list = adapter.getList();
                if (list == null || list.size() < 1 || curPos < 0) {
                    continue;
                }

                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                if (curPos != list.size() - 1 && (!list.get(curPos).isDown || list.get(curPos + 1).isDown)) {
                    final int start = parent.getPaddingLeft() + DensityUtil.dip2px(mContext, 16);
                    final int end = parent.getMeasuredWidth() - parent.getPaddingRight() - DensityUtil.dip2px(mContext, 16);
                    // Painted just below the child's bottom margin, inside the space
                    // getItemOffsets reserved.
                    final int top = child.getBottom() + params.bottomMargin;
                    final int bottom = top + 1;
                    paint.setColor(0xffe3e3e3);
                    paint.setStrokeWidth(1);
                    c.drawRect(start, top, end, bottom, paint);
                } else if (curPos == list.size() - 1 || (list.get(curPos).isDown && !list.get(curPos + 1).isDown)) {
                    final int paddingHeight = DensityUtil.dip2px(mContext, 8);
                    final int start = parent.getPaddingLeft();
                    final int end = parent.getMeasuredWidth() - parent.getPaddingRight();
                    paint.setColor(0xfff4f4f4);
                    paint.setStrokeWidth(paddingHeight);
                    final int top = child.getBottom() + params.bottomMargin;
                    final int bottom = top + paddingHeight;
                    c.drawRect(start, top, end, bottom, paint);
                }
            }
        } catch (Exception exception) {
            // Any exception, such as an index past the list, is printed and ends drawing for the
            // remaining children.
            exception.printStackTrace();
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        try {
            int curPos = parent.getChildAdapterPosition(view) - 1;
            List<TextureTabEntity> list = adapter.getList();
            if (list == null || list.size() < 1 || curPos < 0) {
                return;
            }

            if (curPos != list.size() - 1 && (!list.get(curPos).isDown || list.get(curPos + 1).isDown)) {
                // One pixel matches the line height onDraw paints.
                outRect.set(0, 0, 0, 1);
            } else if (curPos == list.size() - 1 || (list.get(curPos).isDown && !list.get(curPos + 1).isDown)) {
                int paddingHeight = DensityUtil.dip2px(mContext, 8);
                // Matches the 8dp band onDraw paints for the same rows.
                outRect.set(0, 0, 0, paddingHeight);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
