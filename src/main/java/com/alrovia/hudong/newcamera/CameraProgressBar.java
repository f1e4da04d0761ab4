package com.alrovia.hudong.newcamera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 拍摄按钮: 点按拍照, 长按录像(外圈显示录像进度), 录像时上下滑动变焦, 第二根手指按下时报告其位置
 */
public class CameraProgressBar extends View {
    public interface OnProgressTouchListener {
        void onClick(CameraProgressBar progressBar);

        void onLongClick(CameraProgressBar progressBar);

        void onZoom(boolean zoom);

        void onLongClickUp(CameraProgressBar progressBar);

        void onPointerDown(float x, float y);
    }

    private OnProgressTouchListener mListener;
    private int mMaxProgress = 100;
    private int mProgress;
    private boolean mLongPressed;
    private float mDownY;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();

    private final Runnable mLongPress = new Runnable() {
        @Override
        public void run() {
            mLongPressed = true;
            invalidate();
            if (mListener != null) {
                mListener.onLongClick(CameraProgressBar.this);
            }
        }
    };

    public CameraProgressBar(Context context) {
        this(context, null);
    }

    public CameraProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnProgressTouchListener(OnProgressTouchListener listener) {
        mListener = listener;
    }

    public void setMaxProgress(int maxProgress) {
        mMaxProgress = maxProgress;
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(progress, mMaxProgress));
        invalidate();
    }

    public void reset() {
        mLongPressed = false;
        mProgress = 0;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLongPressed = false;
                mDownY = event.getY();
                postDelayed(mLongPress, ViewConfiguration.getLongPressTimeout());
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (mListener != null) {
                    int i = event.getActionIndex();
                    mListener.onPointerDown(event.getRawX() - event.getX() + event.getX(i),
                            event.getRawY() - event.getY() + event.getY(i));
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mLongPressed && mListener != null) {
                    float step = 30 * getResources().getDisplayMetrics().density;
                    float dy = mDownY - event.getY();
                    if (Math.abs(dy) > step) {
                        mListener.onZoom(dy > 0);
                        mDownY = event.getY();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(mLongPress);
                if (mListener != null) {
                    if (mLongPressed) {
                        mListener.onLongClickUp(this);
                    } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        mListener.onClick(this);
                    }
                }
                mLongPressed = false;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) - 4 * density;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, mLongPressed ? radius * 0.6f : radius * 0.8f, mPaint);
        if (mMaxProgress > 0 && mProgress > 0) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(4 * density);
            mPaint.setColor(Color.GREEN);
            mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
            canvas.drawArc(mOval, -90, 360f * mProgress / mMaxProgress, false, mPaint);
        }
    }
}
