/*
 * Spins a view one full turn about its center while a Camera applies a fixed 3D tilt set through
 * rotateCamera. The angle comes from interpolatedTime alone, so the spin is −360 × t degrees.
 * initialize stores the size and creates the Camera, so it must run before any frame.
 */
package com.alrovia.animationview;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;

public class RotateCameraAnimation extends RotateAnimation {
	private Camera mCamera;
	private float mCameraRotateX = 0f;
	private float mCameraRotateY = 0f;
	private float mCameraRotateZ = 0f;

	private int mWidth = 0;
	private int mHeight = 0;

    public RotateCameraAnimation(float fromDegrees, float toDegrees) {
        super(fromDegrees, toDegrees);
    }

    public RotateCameraAnimation(float fromDegrees, float toDegrees, float pivotX, float pivotY) {
        super(fromDegrees, toDegrees, pivotX, pivotY);
    }

    public RotateCameraAnimation(float fromDegrees, float toDegrees, int pivotXType, float pivotXValue, int pivotYType, float pivotYValue) {
        super(fromDegrees, toDegrees, pivotXType, pivotXValue, pivotYType, pivotYValue);
    }

    public RotateCameraAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		mCamera = new Camera();
		mWidth = width;
		mHeight = height;
	}

	/**
	 * Tilt angles in degrees, read on every frame, so a change takes effect on the next one.
	 */
	public void rotateCamera(float rotateX, float rotateY, float rotateZ) {
    	this.mCameraRotateX = rotateX;
    	this.mCameraRotateY = rotateY;
    	this.mCameraRotateZ = rotateZ;
    }

    @Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		Matrix matrix = t.getMatrix();
		Camera camera = mCamera;
		camera.save();

		camera.rotateX(mCameraRotateX);
		camera.rotateY(mCameraRotateY);
		camera.rotateZ(mCameraRotateZ);

		// The matrix is overwritten with the tilt about the origin; save and restore keep the
		// camera itself unchanged between frames.
		camera.getMatrix(matrix);
		camera.restore();

		// The rotation is pre-applied, so content spins in its plane before the tilt. For example,
		// t 0.25 on a 200×100 view turns −90° about (100, 50).
		matrix.preRotate(- 360 * interpolatedTime, mWidth * 0.5f, mHeight * 0.5f);
	}
}
