/*
 * Scales a view's content between two factors per axis and shifts it by a growing or shrinking
 * share of a pivot offset. With reverse false, the scale runs from the from-values to the
 * to-values and the shift grows from zero to the pivot. With reverse true, both run backwards.
 * Each frame rebuilds the matrix from scratch in applyTransformation.
 */
package com.alrovia.animationview;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ContentScaleAnimation extends Animation {

    //Animation参数
    private final float mFromX;
    private final float mToX;
    private final float mFromY;
    private final float mToY;

    //缩放中心的x、y坐标
    private float mPivotXValue;
    private float mPivotYValue;

    //消失还是出现，true代表消失，false代表出现
    private boolean mReverse;

    /**
     * 构造函数
     */
    public ContentScaleAnimation(float fromXScale, float toXScale, float fromYScale, float toYScale, float pivotX, float pivotY, boolean reverse){
        this.mFromX = fromXScale;
        this.mToX = toXScale;
        this.mFromY = fromYScale;
        this.mToY = toYScale;

        this.mPivotXValue = pivotX;
        this.mPivotYValue = pivotY;

        this.mReverse = reverse;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {

        float sx = 1.0f;
        float sy = 1.0f;

        // An axis whose from and to factors are both 1 keeps scale 1. Example, from 0.5 to 1 at t
        // 0.5: forward gives 0.5 + 0.5 × 0.5 = 0.75, and reverse gives 1 + (0.5 − 1) × 0.5 = 0.75.
        if ((mFromX != 1.0f) || (mToX != 1.0f)) {
            //消失
            if(mReverse){
                sx = mToX + (mFromX - mToX) * interpolatedTime;
            }else{//出现
                sx = mFromX + (mToX - mFromX) * interpolatedTime;
            }
        }

        if ((mFromY != 1.0f) || (mToY != 1.0f)) {
            //消失
            if(mReverse){
                sy = mToY + (mFromY - mToY) * interpolatedTime;
            }else{//出现
                sy = mFromY + (mToY - mFromY) * interpolatedTime;
            }
        }

        // setScale replaces whatever the matrix held, so the scaling is about the origin; the
        // translate below is applied after it.
        t.getMatrix().setScale(sx, sy);

        //缩放坐标系的圆心偏移
        float pivotX = 0;
        float pivotY = 0;

        // With pivot 100 at t 0.25, forward shifts the content by −25 and reverse shifts it by
        // −75.
        if(mReverse){//消失

            pivotX = (1 - interpolatedTime) * mPivotXValue;
            pivotY = (1 - interpolatedTime) * mPivotYValue;

        }else{//出现

            pivotX = mPivotXValue * interpolatedTime;
            pivotY = mPivotYValue * interpolatedTime;
        }

        t.getMatrix().postTranslate(-pivotX, -pivotY);
    }

}
