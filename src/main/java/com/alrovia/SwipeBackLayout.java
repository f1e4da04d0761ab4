package com.alrovia;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 右滑返回的布局: 挂在Activity的DecorView下, 从左边缘向右拖动内容, 松手时超过三分之一宽度
 * (或向右快速甩动)就把内容滑出并关闭Activity, 否则弹回原位。
 */
public class SwipeBackLayout extends FrameLayout {
    /** 拖动超过内容宽度的这个比例时松手即关闭 */
    private static final float SCROLL_THRESHOLD = 0.3f;

    private Activity mActivity;
    private View mContentView;
    private final ViewDragHelper mDragHelper;
    private boolean mEnable = true;
    private int mContentLeft;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDragHelper = ViewDragHelper.create(this, new DragCallback());
        mDragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
    }

    /**
     * 把Activity的内容移入本布局, 本布局成为DecorView唯一的子视图。
     */
    public void attachToActivity(Activity activity) {
        mActivity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View decorChild = decor.getChildAt(0);
        decor.removeView(decorChild);
        addView(decorChild);
        mContentView = decorChild;
        decor.addView(this);
    }

    public void setEnableGesture(boolean enable) {
        mEnable = enable;
    }

    public boolean isEnableGesture() {
        return mEnable;
    }

    /**
     * 把内容滑出屏幕右侧, 然后关闭Activity
     */
    public void scrollToFinishActivity() {
        if (mContentView == null) {
            finishActivity();
            return;
        }
        mDragHelper.smoothSlideViewTo(mContentView, mContentView.getWidth(), mContentView.getTop());
        invalidate();
        if (!mDragHelper.continueSettling(true)) {
            finishActivity();
        }
    }

    private void finishActivity() {
        if (mActivity != null && !mActivity.isFinishing()) {
            mActivity.finish();
            mActivity.overridePendingTransition(0, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!mEnable) {
            return false;
        }
        try {
            return mDragHelper.shouldInterceptTouchEvent(event);
        } catch (ArrayIndexOutOfBoundsException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mEnable) {
            return false;
        }
        mDragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (mContentView != null) {
            mContentView.layout(mContentLeft, 0, mContentLeft + mContentView.getMeasuredWidth(), mContentView.getMeasuredHeight());
        } else {
            super.onLayout(changed, left, top, right, bottom);
        }
    }

    @Override
    public void computeScroll() {
        if (mDragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return mEnable && child == mContentView && mDragHelper.isEdgeTouched(ViewDragHelper.EDGE_LEFT, pointerId);
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return child.getWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return Math.min(child.getWidth(), Math.max(left, 0));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            mContentLeft = left;
            if (left >= changedView.getWidth() && changedView.getWidth() > 0) {
                finishActivity();
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int width = releasedChild.getWidth();
            boolean out = xvel > 0 || (xvel == 0 && mContentLeft > width * SCROLL_THRESHOLD);
            mDragHelper.settleCapturedViewAt(out ? width : 0, 0);
            invalidate();
        }
    }
}
