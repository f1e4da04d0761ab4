package com.school.reader.pagecurl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import de.greenrobot.event.EventBus;

/**
 * Page-turn view of the reader: shows the page at the current index as the {@link PageProvider}
 * draws it, turns to the next or previous page on a horizontal fling, and posts a
 * {@link ClickPressed}, {@link DoubleClickEvent} or {@link LongPressedEvent} on the event bus for
 * other touches.
 */
public class FlipAnimationView extends View {

	/** Hands the view the pictures of the pages. */
	public interface PageProvider {
		/** The number of pages the view can turn through (the pages of the current chapter). */
		int getChapterPageCount();

		void updatePage(FlipAnimationPage page, int width, int height, int index);

		/** Draws the page that lies under the one being turned forward. */
		void updatePageRN(FlipAnimationPage page, int width, int height, int index);

		/** Called when a page has been turned forward past the current one. */
		void prepareNextPage();

		/** Called when a page has been turned back. */
		void preparePreviousPage();
	}

	public static final int SHOW_ONE_PAGE = 1;
	public static final int SHOW_TWO_PAGES = 2;

	public static class ClickPressed {
		public final float x, y;

		public ClickPressed(float x, float y) {
			this.x = x;
			this.y = y;
		}
	}

	public static class DoubleClickEvent {
		public final float x, y;

		public DoubleClickEvent(float x, float y) {
			this.x = x;
			this.y = y;
		}
	}

	public static class LongPressedEvent {
		public final float x, y;

		public LongPressedEvent(float x, float y) {
			this.x = x;
			this.y = y;
		}
	}

	private PageProvider mPageProvider;
	private int mCurrentIndex = 0;
	private int mViewMode = SHOW_ONE_PAGE;
	private boolean mAllowLastPageCurl = true;
	private final FlipAnimationPage mPage = new FlipAnimationPage();
	private final GestureDetector mGestureDetector;

	public FlipAnimationView(Context context) {
		this(context, null);
	}

	public FlipAnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				EventBus.getDefault().post(new ClickPressed(e.getX(), e.getY()));
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				EventBus.getDefault().post(new DoubleClickEvent(e.getX(), e.getY()));
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				EventBus.getDefault().post(new LongPressedEvent(e.getX(), e.getY()));
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (Math.abs(velocityX) < Math.abs(velocityY)) {
					return false;
				}
				if (velocityX < 0) {
					turnForward();
				} else {
					turnBack();
				}
				return true;
			}
		});
	}

	public void setPageProvider(PageProvider pageProvider) {
		mPageProvider = pageProvider;
		updateUI();
	}

	public void setViewMode(int viewMode) {
		mViewMode = viewMode;
	}

	public void setAllowLastPageCurl(boolean allowLastPageCurl) {
		mAllowLastPageCurl = allowLastPageCurl;
	}

	public void setCurrentIndex(int index) {
		mCurrentIndex = Math.max(0, index);
		updateUI();
	}

	public int getCurrentIndex() {
		return mCurrentIndex;
	}

	/** Asks the provider for the current page again and redraws. */
	public void updateUI() {
		if (mPageProvider != null && getWidth() > 0 && getHeight() > 0) {
			mPageProvider.updatePage(mPage, getWidth(), getHeight(), mCurrentIndex);
		}
		invalidate();
	}

	private void turnForward() {
		if (mPageProvider == null) {
			return;
		}
		int last = mPageProvider.getChapterPageCount() - 1;
		if (mCurrentIndex < last || (mAllowLastPageCurl && mCurrentIndex == last)) {
			mPageProvider.updatePageRN(mPage, getWidth(), getHeight(), mCurrentIndex + 1);
			mCurrentIndex = Math.min(mCurrentIndex + 1, last);
			invalidate();
			mPageProvider.prepareNextPage();
		}
	}

	private void turnBack() {
		if (mPageProvider != null && mCurrentIndex > 0) {
			mCurrentIndex--;
			updateUI();
			mPageProvider.preparePreviousPage();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateUI();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Bitmap front = mPage.getTexture(FlipAnimationPage.SIDE_FRONT);
		if (front != null && !front.isRecycled()) {
			Rect dst = new Rect(0, 0, mViewMode == SHOW_TWO_PAGES ? getWidth() / 2 : getWidth(), getHeight());
			canvas.drawBitmap(front, null, dst, null);
		}
		if (mPage.getColor(FlipAnimationPage.SIDE_FRONT) != 0) {
			canvas.drawColor(mPage.getColor(FlipAnimationPage.SIDE_FRONT));
		}
	}
}
