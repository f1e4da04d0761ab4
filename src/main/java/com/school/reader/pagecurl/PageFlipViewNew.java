/*
 * A chapter-aware page-curl view. PageFlip computes the fold from touch events, a
 * SinglePageRenderNew draws, and a Handler turns render messages into callback calls. The
 * renderer's queues hold the previous, current and next page bitmaps in slots 0 to 2, with chapter
 * info beside them. Whether a neighbour page is needed is asked of the callback through
 * isFirstPage and isLastPage. getOtherPage requests one missing slot at a time, and setPageBitmap
 * calls it again after storing, so loading runs as a chain. Touches are ignored until
 * isBitmapReady holds, and renderer work on both threads is serialized by mDrawLock.
 */
package com.school.reader.pagecurl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.alrovia.util.Logger;
import com.alrovia.util.ToolsUtil;

import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class PageFlipViewNew extends GLSurfaceView implements
		GLSurfaceView.Renderer {

	private static final String TAG = "PageFlipView";
	PageFlip mPageFlip;
	PageRenderNew mPageRender;
	Handler mHandler;
	ReentrantLock mDrawLock;
	Rect mNextPageArea;
	int[] screen;
	private ActivityCallBack callback;
	/**
	 * Set by updateAllPage. getOtherPage clears it and reapplies the surface size once all needed
	 * slots are present.
	 */
	public boolean isReflesh;
	public boolean pageChange;

	/**
	 * The slot taken from the view tag maps to page mPageNo + pos - 1, so on page 3 slot 0 asks
	 * for page 2. The current page count and chapter are passed along as well.
	 */
	private Runnable getPageAction = new Runnable() {
		@Override
		public void run() {
			int pos = (Integer) getTag();
			callback.getBitmap(pos, mPageRender.mPageNo + pos - 1,
					mPageRender.maxPages, mPageRender.chapIndex);
		}
	};

	public interface ActivityCallBack {
		boolean isFreePage(int currentChapter, int currentPage, int currentSum);

		boolean isFirstPage(int chapIndex,
				int pageno);

		boolean isLastPage(int chapIndex, int currentPage,
						   int currentSum);

		void gotoPage(int chapIndex, int currentPage, int currentSum);

		int getTextColor();

		void getBitmap(int index, int pageno, int currentSum, int chapIndex);

		void hideFlip();

		void showFlip();
	}

	public PageFlipViewNew(Context context) {
		this(context, null);
	}

	public PageFlipViewNew(Context context, AttributeSet attr) {
		super(context, attr);
	}

	/**
	 * Only this constructor builds the callback, handler, PageFlip and renderer. No page info is
	 * set here; setPageInfo supplies it.
	 */
	public PageFlipViewNew(Activity context, ActivityCallBack call) {
		super(context);
		callback = call;
		screen = ToolsUtil.getScreenPixels(context);
		newHandler();

		mPageFlip = new PageFlip(context);
		mPageFlip.setSemiPerimeterRatio(0.8f)
				.setShadowWidthOfFoldEdges(5f, 60f, 0.3f)
				.setShadowWidthOfFoldBase(5f, 80f, 0.4f).setPixelsOfMesh(10)
				.enableAutoPage(false);
		setEGLContextClientVersion(2);
		mDrawLock = new ReentrantLock();
		mPageRender = new SinglePageRenderNew(context, mPageFlip, mHandler, callback);
		setRenderer(this);
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		mNextPageArea = new Rect((int) (screen[0] * 0.7f), 0, screen[0],
				screen[1]);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	public void onFingerDown(float x, float y) {
		// Touches are dropped until the current page and any needed neighbour pages are loaded.
		if (!isBitmapReady())
			return;
		if (!mPageFlip.isAnimating() && mPageFlip.getFirstPage() != null) {
			mPageFlip.onFingerDown(x, y);
		}
	}

	public void onFingerMove(float x, float y) {
		if (!isBitmapReady())
			return;
		if (!mPageFlip.isAnimating()) {
			// A move that already allows animation is treated as a finger-up, so the flip
			// completes from here.
			if (mPageFlip.canAnimate(x, y)) {
				onFingerUp(x, y);
			} else if (mPageFlip.onFingerMove(x, y)) {
				try {
					mDrawLock.lock(); // lock it
					if (mPageRender != null && mPageRender.onFingerMove(x, y)) {
						requestRender();
					}
				} finally {
					mDrawLock.unlock(); // unlock it
				}
			}
		}
	}

	public void onFingerUp(float x, float y) {
		if (!isBitmapReady())
			return;
		if (!mPageFlip.isAnimating()) {
			mPageFlip.onFingerUp(x, y, 1500);
			try {
				mDrawLock.lock(); // lock it
				if (mPageRender != null && mPageRender.onFingerUp(x, y)) {
					requestRender();
				}
			} finally {
				mDrawLock.unlock(); // unlock it
			}
		}
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		try {
			mDrawLock.lock(); // lock it
			if (mPageRender != null) {
				mPageRender.onDrawFrame();
			}
		} finally {
			mDrawLock.unlock(); // unlock it
		}
	}

	/**
	 * Re-reads the screen size on each call and applies it to PageFlip and the renderer under the
	 * lock. Errors are printed, not thrown.
	 */
	public void surfaceChanged() {
		Logger.e("", "视图改变,刷新界面" + mPageRender.chapIndex + "章"
				+ mPageRender.mPageNo + "页");
		mDrawLock.lock(); // lock it
		screen = ToolsUtil.getScreenPixels(getContext());
		try {
			if (mPageRender != null) {
				mPageFlip.onSurfaceChanged(screen[0], screen[1]);
				mPageRender.onSurfaceChanged(screen[0], screen[1]);
				requestRender();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mDrawLock.unlock(); // unlock it
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		mDrawLock.lock(); // lock it
		try {
			Logger.e("", "仿真视图重构：onSurfaceChanged");
			mPageFlip.onSurfaceChanged(width, height);
			// The renderer is rebuilt on every surface change, so chapter, page and page count are
			// copied across to keep the reading position.
			int chapIndex = mPageRender.chapIndex;
			int pos = mPageRender.mPageNo;
			int page = mPageRender.maxPages;

			mPageRender.release();
			mPageRender = new SinglePageRenderNew(getContext(), mPageFlip,
					mHandler, callback);

			mPageRender.chapIndex = chapIndex;
			mPageRender.mPageNo = pos;
			mPageRender.maxPages = page;

			mPageRender.onSurfaceChanged(width, height);
		} catch (PageFlipException e) {
			Logger.e(TAG, "Failed to run PageFlipFlipRender:onSurfaceChanged");
		} finally {
			mDrawLock.unlock(); // unlock it
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		Logger.e("", "onSurfaceCreated");
		try {
			mPageFlip.onSurfaceCreated();
		} catch (PageFlipException e) {
			Logger.e(TAG, "Failed to run PageFlipFlipRender:onSurfaceCreated");
		}
	}

	private void newHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case PageRenderNew.MSG_ENDED_DRAWING_FRAME:
					try {
						mDrawLock.lock(); // lock it
						if (mPageRender != null
								&& mPageRender.onEndedDrawing(msg.arg1)) {
							requestRender();
						}
					} finally {
						mDrawLock.unlock(); // unlock it
					}

					break;
				case PageRenderNew.MSG_GET_OTHER_PAGE: // flip finished
					// Slot 0 is recycled after a forward flip and slot 2 after a backward one. The
					// new chapter, page and total are then reported to the host.
					if (msg.obj == PageFlipState.END_WITH_FORWARD) {
						mPageRender.recycleBitmap(0);
					}
					if (msg.obj == PageFlipState.END_WITH_BACKWARD) {
						mPageRender.recycleBitmap(2);
					}
					callback.gotoPage(mPageRender.chapIndex, mPageRender.mPageNo,
							mPageRender.maxPages);
					break;
				case PageRenderNew.MSG_START_DRAWING:
					callback.showFlip();
					break;
				case PageRenderNew.MSG_END_DRAWING:
					callback.hideFlip();
					break;
				default:
					break;
				}

			}
		};
	}

	/**
	 * Replaces the stored size and recomputes the next-page area as the right 30%: a 1920-wide
	 * screen starts it at x 1344.
	 */
	public void resetOrientation(Context context, int screen[]) {
		this.screen = screen;
		mNextPageArea = new Rect((int) (this.screen[0] * 0.7f), 0,
				this.screen[0], this.screen[1]);
	}

	public void show() {
		setVisibility(VISIBLE);
	}

	public void dismiss() {
		setVisibility(GONE);
		mPageRender.release();

	}

	/**
	 * chapIndex accepts -1 and above, while page and currentSum must be positive; any other value
	 * leaves its field as it was.
	 */
	public void setPageInfo(int chapIndex, int page, int currentSum) {
		Logger.e("PageFlipView", "页码变化" + chapIndex + "章" + page + "页");
		if (chapIndex >= -1) {
			mPageRender.chapIndex = chapIndex;
		}
		if (page > 0) {
			mPageRender.mPageNo = page;
		}
		if (currentSum > 0) {
			mPageRender.maxPages = currentSum;
		}
	}

	/**
	 * Uses the same filters as setPageInfo, but returns true when any field actually changes. For
	 * example, the same chapter and page with a new count of 30 returns true.
	 */
	public boolean isPageChange(int chapIndex, int page, int currentSum) {
		boolean pageChange = false;
		if (mPageRender.chapIndex != chapIndex && chapIndex >= -1) {
			mPageRender.chapIndex = chapIndex;
			pageChange = true;
		}
		if (mPageRender.mPageNo != page && page > 0) {
			mPageRender.mPageNo = page;
			pageChange = true;
		}
		if (mPageRender.maxPages != currentSum && currentSum > 0) {
			mPageRender.maxPages = currentSum;
			pageChange = true;
		}
		return pageChange;
	}

	public void getOtherPage() {
		// Order of requests is the current page (slot 1) first, then the previous page unless the
		// callback reports the first page, then the next page unless it reports the last. A
		// recycled bitmap counts as missing. When nothing is missing, a pending refresh is
		// applied.
		if (!(mPageRender.mQueue.get(1) == null || mPageRender.mQueue.get(1)
				.isRecycled())) {// 当前页是有
			if ((mPageRender.mQueue.get(0) == null
					|| mPageRender.mQueue.get(0).isRecycled())
					&& !callback.isFirstPage(mPageRender.chapIndex,
							mPageRender.mPageNo)) {
				// Dropping any pending action first means only the newest request runs, because
				// the action reads the tag when it executes.
				removeCallbacks(getPageAction);
				setTag(0);
				post(getPageAction);
			} else if (!(mPageRender.mQueue.get(2) == null || mPageRender.mQueue
					.get(2).isRecycled())
					|| callback.isLastPage(mPageRender.chapIndex,
							mPageRender.mPageNo, mPageRender.maxPages)) {
				// 都不为空，判断有无刷新
				if (isReflesh == true) {
					isReflesh = false;
					surfaceChanged();
				}
			} else {
				removeCallbacks(getPageAction);
				setTag(2);
				post(getPageAction);
			}
		} else {
			removeCallbacks(getPageAction);
			setTag(1);
			post(getPageAction);
		}
	}

	public void updateAllPage(boolean pageChange) {
		Logger.e("", "仿真视图重构：updateAllPage");
		mPageRender.clearBitmap();
		isReflesh = true;
		this.pageChange = pageChange;
		getOtherPage();
	}

	public void setPageBitmap(int position, Bitmap bmp, String[] chapinfo) {
		// Both puts happen under the lock, so a frame drawn under the same lock sees a slot's
		// bitmap and its chapter info together.
		mDrawLock.lock(); // lock it
		try {
			mPageRender.mQueue.put(position, bmp);
			mPageRender.mTextQueue.put(position, chapinfo);
		} finally {
			mDrawLock.unlock(); // unlock it
		}
		getOtherPage();
	}

	public boolean isBitmapReady() {

		// Ready needs slot 1, plus slot 0 unless the callback reports the first page, plus slot 2
		// unless it reports the last. A null or recycled bitmap counts as missing.
		boolean isReady = true;

		if (!callback.isFirstPage(mPageRender.chapIndex,
				mPageRender.mPageNo)) {
			if (mPageRender.mQueue.get(0) == null
					|| mPageRender.mQueue.get(0).isRecycled()) {
				isReady = false;
			}
		}
		if (!callback.isLastPage(mPageRender.chapIndex,
				mPageRender.mPageNo, mPageRender.maxPages)) {
			if (mPageRender.mQueue.get(2) == null
					|| mPageRender.mQueue.get(2).isRecycled()) {
				isReady = false;
			}
		}
		if (mPageRender.mQueue.get(1) == null
				|| mPageRender.mQueue.get(1).isRecycled()) {
			isReady = false;
		}
		return isReady;
	}

	public void resume() {
		// Reloads every slot only when something needed is missing, then resumes the GL thread.
		if (!isBitmapReady()) {
			updateAllPage(false);
		}
		super.onResume();
	}

	public Bitmap getCurrentBitmap() {
		// Crops slot 1 to the view's measured size. createBitmap throws if that region is larger
		// than the bitmap.
		return Bitmap.createBitmap(mPageRender.mQueue.get(1), 0, 0,
				getMeasuredWidth(), getMeasuredHeight());
	}

}
