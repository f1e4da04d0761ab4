package com.alrovia.hudong.newcamera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 盖在相机预览上的触摸层: 单指点按对焦(画出对焦框), 双指张合变焦
 */
public class CameraView extends View {
    public interface OnViewTouchListener {
        void handleFocus(float x, float y);

        void handleZoom(boolean zoom);
    }

    private static final int FOCUS_SIZE_DP = 60;
    private static final long FOCUS_SHOW_MS = 1000;

    private OnViewTouchListener mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PointF mFocusPoint;
    private float mLastDistance;
    private boolean mZooming;

    private final Runnable mHideFocus = new Runnable() {
        @Override
        public void run() {
            mFocusPoint = null;
            invalidate();
        }
    };

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.GREEN);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setOnViewTouchListener(OnViewTouchListener listener) {
        mListener = listener;
    }

    public void removeOnZoomListener() {
        mListener = null;
    }

    /**
     * 在point处显示对焦框, 一秒后消失
     */
    public void setFoucsPoint(PointF point) {
        mFocusPoint = point;
        removeCallbacks(mHideFocus);
        postDelayed(mHideFocus, FOCUS_SHOW_MS);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mZooming = false;
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    mZooming = true;
                    mLastDistance = distance(event);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mZooming && event.getPointerCount() >= 2) {
                    float d = distance(event);
                    float step = 20 * getResources().getDisplayMetrics().density;
                    if (Math.abs(d - mLastDistance) > step) {
                        if (mListener != null) {
                            mListener.handleZoom(d > mLastDistance);
                        }
                        mLastDistance = d;
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!mZooming) {
                    setFoucsPoint(new PointF(event.getX(), event.getY()));
                    if (mListener != null) {
                        mListener.handleFocus(event.getX(), event.getY());
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private static float distance(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mFocusPoint != null) {
            float half = FOCUS_SIZE_DP * getResources().getDisplayMetrics().density / 2;
            canvas.drawRect(mFocusPoint.x - half, mFocusPoint.y - half, mFocusPoint.x + half, mFocusPoint.y + half, mPaint);
        }
    }
}
