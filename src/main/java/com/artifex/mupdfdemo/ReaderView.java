package com.artifex.mupdfdemo;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * Shows one page of the adapter at a time. A horizontal fling (or, in slide mode, a vertical one) turns the page; a tap in the
 * outer fifth of either side turns it too, and a tap in the middle calls
 * {@link #onTapMainDocArea()}.
 */
public class ReaderView extends FrameLayout {
	/** Set while the book's opening slide show runs; page overlays then hide their top rule. */
	public static boolean mSlideShow = false;

	private Adapter mAdapter;
	private int mCurrent;
	private View mChild;
	private final boolean mIsSlide;
	private final GestureDetector mGestureDetector;

	public ReaderView(Context context, boolean isSlide, int startPage) {
		super(context);
		mIsSlide = isSlide;
		mCurrent = Math.max(0, startPage);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				float edge = getWidth() / 5f;
				if (e.getX() < edge) {
					moveToPrevious();
				} else if (e.getX() > getWidth() - edge) {
					moveToNext();
				} else {
					onTapMainDocArea();
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				performLongClick();
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				float v = mIsSlide ? vy : vx;
				if (Math.abs(v) < Math.abs(mIsSlide ? vx : vy)) {
					return false;
				}
				if (v < 0) {
					moveToNext();
				} else {
					moveToPrevious();
				}
				return true;
			}
		});
	}

	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
		if (mAdapter != null && mCurrent >= mAdapter.getCount()) {
			mCurrent = Math.max(0, mAdapter.getCount() - 1);
		}
		refresh(false);
	}

	public Adapter getAdapter() {
		return mAdapter;
	}

	public int getDisplayedViewIndex() {
		return mCurrent;
	}

	public View getDisplayedView() {
		return mChild;
	}

	public void setDisplayedViewIndex(int index) {
		if (mAdapter == null || index < 0 || index >= mAdapter.getCount()) {
			return;
		}
		mCurrent = index;
		refresh(false);
	}

	public void moveToNext() {
		if (mAdapter != null && mCurrent + 1 < mAdapter.getCount()) {
			setDisplayedViewIndex(mCurrent + 1);
		}
	}

	public void moveToPrevious() {
		if (mCurrent > 0) {
			setDisplayedViewIndex(mCurrent - 1);
		}
	}

	/** Lays out the page shown again (after notes or settings changed). */
	public void refresh(boolean reflow) {
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return;
		}
		View child = mAdapter.getView(mCurrent, mChild, this);
		if (child != mChild) {
			if (mChild != null) {
				removeView(mChild);
			}
			mChild = child;
			addView(child, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		onMoveToChild(mCurrent);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
	}

	/** Called after page {@code i} has been put on show. */
	protected void onMoveToChild(int i) {
	}

	/** Called on a tap in the middle of the page. */
	protected void onTapMainDocArea() {
	}
}
