/*
 * Stand-in for the PageFlip engine (an OpenGL page-curl library that no registry serves), moved by
 * the project into this package. It keeps the flip's state the way the renderers read it: a drag
 * to the left starts a forward flip when the listener allows one, a drag to the right a backward
 * flip, and lifting the finger ends the flip forward or backward (or restores the page when it
 * moved less than a fifth of the width). The curl itself is not drawn: there is no OpenGL here, so
 * a flip ends at once.
 */
package com.school.reader.pagecurl;

import android.content.Context;

public class PageFlip {
	private OnPageFlipListener mListener;
	private Page mPage;
	private int mWidth;
	private int mHeight;
	private float mDownX;
	private PageFlipState mState = PageFlipState.END_FLIP;

	public PageFlip(Context context) {
	}

	public PageFlip setSemiPerimeterRatio(float ratio) {
		return this;
	}

	public PageFlip setShadowWidthOfFoldEdges(float min, float max, float ratio) {
		return this;
	}

	public PageFlip setShadowWidthOfFoldBase(float min, float max, float ratio) {
		return this;
	}

	public PageFlip setPixelsOfMesh(int pixels) {
		return this;
	}

	/** Auto paging (flipping on a click) is not offered; returns whether the setting changed. */
	public boolean enableAutoPage(boolean enable) {
		return false;
	}

	public void setListener(OnPageFlipListener listener) {
		mListener = listener;
	}

	public void onSurfaceCreated() throws PageFlipException {
	}

	public void onSurfaceChanged(int width, int height) throws PageFlipException {
		if (width <= 0 || height <= 0) {
			throw new PageFlipException("surface of " + width + "x" + height);
		}
		mWidth = width;
		mHeight = height;
		mPage = new Page(width, height);
	}

	public Page getFirstPage() {
		return mPage;
	}

	public PageFlipState getFlipState() {
		return mState;
	}

	public boolean isAnimating() {
		return false;
	}

	/** Moves the animation on a frame; returns whether it goes on. */
	public boolean animating() {
		return false;
	}

	public void onFingerDown(float x, float y) {
		mDownX = x;
		mState = PageFlipState.BEGIN_FLIP;
	}

	/** Whether a move at (x, y) should finish the flip at once (the finger left the page). */
	public boolean canAnimate(float x, float y) {
		return mState != PageFlipState.END_FLIP && (x <= 0 || x >= mWidth || y <= 0 || y >= mHeight);
	}

	public boolean onFingerMove(float x, float y) {
		if (mState == PageFlipState.BEGIN_FLIP && mListener != null) {
			if (x < mDownX && mListener.canFlipForward()) {
				mState = PageFlipState.FORWARD_FLIP;
			} else if (x > mDownX && mListener.canFlipBackward()) {
				mState = PageFlipState.BACKWARD_FLIP;
			}
		}
		return mState == PageFlipState.FORWARD_FLIP || mState == PageFlipState.BACKWARD_FLIP;
	}

	public void onFingerUp(float x, float y, int duration) {
		boolean far = Math.abs(x - mDownX) >= mWidth / 5f;
		if (mState == PageFlipState.FORWARD_FLIP) {
			mState = far ? PageFlipState.END_WITH_FORWARD : PageFlipState.END_WITH_RESTORE;
		} else if (mState == PageFlipState.BACKWARD_FLIP) {
			mState = far ? PageFlipState.END_WITH_BACKWARD : PageFlipState.END_WITH_RESTORE;
		} else {
			mState = PageFlipState.END_FLIP;
		}
	}

	/** Textures are plain bitmaps here, so there is nothing to free. */
	public void deleteUnusedTextures() {
	}

	public void drawFlipFrame() {
	}

	public void drawPageFrame() {
	}
}
