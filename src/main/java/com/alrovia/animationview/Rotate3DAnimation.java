/*
 * Turns content about the Y axis with a Camera while squeezing it, either to show it (reverse
 * false) or to hide it (reverse true). The angle and the vertical scale run forward or backwards
 * according to reverse. The horizontal scale dips to mToX at the midpoint and returns to 1 in both
 * modes. initialize must run before applyTransformation because it creates the Camera. Each frame
 * rebuilds the matrix and then shifts it by a share of the pivot.
 */
package com.alrovia.animationview;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.alrovia.util.Logger;

public class Rotate3DAnimation extends Animation {

    //动画效果参数
    private final float mFromDegrees;
    private final float mToDegrees;

    //系统的旋转中心坐标
    private final float mPivotXValue;
    private final float mPivotYValue;

    //给内容设置的Scale参数
    private final float mToX;
    private final float mToY;

    //消失还是出现，true代表消失，false代表出现
    private boolean mReverse;

    /**
     * Created in initialize and null until then; it is reused for every frame.
     */
    private Camera mCamera;

    /**
     * 构造函数
     */
    public Rotate3DAnimation(float fromDegrees, float toDegrees, float pivotX, float pivotY, float toX, float toY, boolean reverse) {

        this.mFromDegrees = fromDegrees;
        this.mToDegrees = toDegrees;

        this.mPivotXValue = pivotX ;
        this.mPivotYValue = pivotY ;

        this.mToX = toX;
        this.mToY = toY;

        this.mReverse = reverse;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        mCamera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {

        //旋转角度
        float degrees;
        float scaleX = 0;
        float scaleY = 0;

        //消失
        if(mReverse){
            degrees = mToDegrees + (mFromDegrees - mToDegrees) * interpolatedTime;

            scaleY = mToY + (1 - mToY) * interpolatedTime;
        }else{//出现
            degrees = mFromDegrees + (mToDegrees - mFromDegrees) * interpolatedTime;

            scaleY = 1 + (mToY - 1) * interpolatedTime;
        }

        //X方向先从1缩放到mToX，过半后再恢复到1
        if (interpolatedTime > 0.5f) {
            scaleX = mToX + (1 - mToX) * 2 * (interpolatedTime - 0.5f);
        } else {
            scaleX = (mToX - 1) * 2 * interpolatedTime + 1;
        }

        Matrix matrix = t.getMatrix();

        Camera camera = mCamera;
        // save and restore keep the camera's own rotation from building up across frames, since
        // getMatrix below overwrites the frame's matrix with this rotation.
        camera.save();
        //使用Camera设置旋转的角度,绕Y轴旋转
        camera.rotateY(degrees);

        //将旋转变换作用到Matrix
        camera.getMatrix(matrix);
        camera.restore();

        // preScale applies the squeeze to the content before the rotation acts on it.
        matrix.preScale(scaleX, scaleY);

        //缩放坐标系的圆心偏移
        float pivotX = 0;
        float pivotY = 0;

        if(mReverse){//消失

            pivotX = (1 - interpolatedTime) * mPivotXValue;
            pivotY = (1 - interpolatedTime) * mPivotYValue;

        }else{//出现

            pivotX = mPivotXValue * interpolatedTime;
            pivotY = mPivotYValue * interpolatedTime;
        }

        // The Camera rotates about the origin; this shift moves the content by up to the pivot
        // offset, growing while showing and shrinking while hiding.
        matrix.postTranslate(-pivotX, -pivotY);

        Logger.e("applyTransformation", interpolatedTime + "  " + degrees + "°  " + scaleX + "/" + scaleY + "  " + (-pivotX) + "/" + (-pivotY));
    }


}
