/*
 * Runs an OpenGL page-curl reader. Touch events feed a PageFlip, which computes the fold, and a
 * PageRender, which draws it. A Handler turns render and flip messages into ActivityCallBack
 * calls. Page bitmaps sit in the renderer's queue at slots 0, 1 and 2 (previous, current and next
 * page). getOtherPage asks the host for the first missing slot, and setPageBitmap stores the
 * result and calls getOtherPage again, so loading runs as a chain. Renderer swaps, drawing and
 * touch-driven updates hold mDrawLock, so the GL thread and the UI thread don't interleave on the
 * renderer. Pages past mFreePage are redirected to gotoBuy.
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

public class PageFlipView extends GLSurfaceView implements GLSurfaceView.Renderer {

	private static final String TAG = "PageFlipView";
	PageFlip mPageFlip;
	PageRender mPageRender;
	Handler mHandler;
	ReentrantLock mDrawLock;
	Rect mNextPageArea;
	int[] screen;
	private ActivityCallBack callback;
	private boolean isStop;

	/**
	 * Reads the slot that getOtherPage stored with setTag and maps it to a page: slot 0 is mPageNo
	 * - 1, slot 1 is mPageNo and slot 2 is mPageNo + 1. For example, on page 5 slot 2 requests
	 * page 6.
	 */
	private Runnable getPageAction = new Runnable() {
		@Override
		public void run() {
			int pos = (Integer) getTag();
			callback.getBitmap(pos, mPageRender.mPageNo + pos - 1);
		}
	};

	/**
	 * getBitmap receives a queue slot and a page number. The slot matches the position argument
	 * that setPageBitmap takes.
	 */
	public interface ActivityCallBack {
		void gotoPage(int pageno);

		void getBitmap(int index, int pageno);

		void hideFlip();

		void showFlip();

		void gotoBuy(int pageno);

		void LoadingEnd();

		void invalidate();

	}

	public PageFlipView(Context context) {
		this(context, null);
	}

	public PageFlipView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	/**
	 * Only this constructor wires the callback, handler, PageFlip and renderer; the other two
	 * leave them null, so the touch and page methods depend on it. The view starts with a
	 * single-page renderer on page 1 and redraws only when requestRender is called. The next-page
	 * area is the right 30% of the screen: on a 1080-wide screen it starts at x 756.
	 */
	public PageFlipView(Activity context, ActivityCallBack call) {
		super(context);
		callback = call;
		screen = ToolsUtil.getScreenPixels(context);
		// The handler has to exist before the renderer is built, because the renderer receives it.
		newHandler();
		mPageFlip = new PageFlip(context);
		mPageFlip.setSemiPerimeterRatio(0.8f)
				.setShadowWidthOfFoldEdges(5f, 60f, 0.3f)
				.setShadowWidthOfFoldBase(5f, 80f, 0.4f).setPixelsOfMesh(10)
				.enableAutoPage(false);
		setEGLContextClientVersion(2);
		mDrawLock = new ReentrantLock();
		mPageRender = new SinglePageRender(context, mPageFlip, mHandler, 1,
				callback);
		setRenderer(this);
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

		mNextPageArea = new Rect((int) (screen[0] * 0.7f), 0, screen[0],
				screen[1]);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	public boolean isAutoPageEnabled() {
		return mPageFlip.isAutoPageEnabled();
	}

	/**
	 * 开启自动翻页.
	 */
	public void enableAutoPage(boolean enabled) {
		// Acts only when PageFlip's enableAutoPage returns true. Whether a second page exists
		// decides between the double and single layout. The swap happens under the lock, so
		// onDrawFrame can't draw a released renderer. The replacement keeps the current page and
		// is sized to the current surface before the next frame.
		if (mPageFlip.enableAutoPage(enabled)) {
			try {
				mDrawLock.lock(); // lock it
				int pos = mPageRender.mPageNo;
				if (mPageFlip.getSecondPage() != null
						&& mPageRender instanceof SinglePageRender) {
					mPageRender.release();
					mPageRender = new DoublePagesRender(getContext(),
							mPageFlip, mHandler, pos, callback);
					mPageRender.onSurfaceChanged(mPageFlip.getSurfaceWidth(),
							mPageFlip.getSurfaceHeight());
				} else if (mPageFlip.getSecondPage() == null
						&& mPageRender instanceof DoublePagesRender) {
					mPageRender.release();
					mPageRender = new SinglePageRender(getContext(), mPageFlip,
							mHandler, pos, callback);
					mPageRender.onSurfaceChanged(mPageFlip.getSurfaceWidth(),
							mPageFlip.getSurfaceHeight());
				}
				requestRender();
			} finally {
				mDrawLock.unlock(); // unlock it
			}
		}
	}

	/**
	 * 获取翻页形变时每一面的小网格的边长的像素数.
	 */
	public int getPixelsOfMesh() {
		return mPageFlip.getPixelsOfMesh();
	}

	public void onFingerDown(float x, float y) {
		// Ignored while paused by stopPropagation, while bitmaps are missing, during an animation,
		// or before a first page exists.
		if (!isStop && mPageRender.isBitmapReady()
				&& !mPageFlip.isAnimating()
				&& mPageFlip.getFirstPage() != null) {
			mPageFlip.onFingerDown(x, y);
		}
	}

	public void onFingerMove(float x, float y) {
		if (!isStop && mPageRender.isBitmapReady()
				&& !mPageFlip.isAnimating()) {
			// A move that already allows animation is finished as a finger-up, so the flip
			// completes from this point.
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
		if (!isStop && mPageRender.isBitmapReady()
				&& !mPageFlip.isAnimating()) {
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

	public boolean isShowEnd(int x, int y) {
		// True only on the last page when the touch falls in mNextPageArea, for example x 900 on a
		// 1080-wide screen.
		if (mPageRender.maxPages == mPageRender.mPageNo
				&& mNextPageArea.contains(x, y)) {
			return true;
		} else {
			return false;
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
	 * Called from getOtherPage once all needed slots are filled after a refresh. It applies the
	 * stored screen size, not the GL surface size, to PageFlip and the renderer. Errors are only
	 * printed.
	 */
	private void SurfaceChanged() {
		Logger.e("", "updateSurface");
		mDrawLock.lock(); // lock it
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
			Logger.e("", "onSurfaceChanged");
			mPageFlip.onSurfaceChanged(width, height);
			// The page number is read before any swap, so the new renderer opens on the same page.
			int pos = mPageRender.getPageNo();

			// Landscape with a second page gets the double-page renderer, and every other case
			// gets the single-page one. A renderer that already has the right type is kept and
			// only resized.
			if (mPageFlip.getSecondPage() != null && width > height) {
				if (!(mPageRender instanceof DoublePagesRender)) {
					mPageRender.release();
					mPageRender = new DoublePagesRender(getContext(),
							mPageFlip, mHandler, pos, callback);
				}
			} else if (!(mPageRender instanceof SinglePageRender)) {
				mPageRender.release();
				mPageRender = new SinglePageRender(getContext(), mPageFlip,
						mHandler, pos, callback);
			}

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

				case 1: // drawing ended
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
				case 2: // flip finished
					// A forward flip that reaches or passes the free limit sets the page back to
					// mFreePage and opens purchase instead. For example, with mFreePage 10,
					// landing on page 10 calls gotoBuy(10). A mFreePage of 0 turns the check off.
					if (msg.obj == PageFlipState.END_WITH_FORWARD
							&& mPageRender.mPageNo >= mPageRender.mFreePage
							&& mPageRender.mFreePage > 0) {
						mPageRender.mPageNo = mPageRender.mFreePage;
						callback.gotoBuy(mPageRender.mFreePage);
					} else {
						if (msg.obj == PageFlipState.END_WITH_FORWARD) {
							// Slot 0 is recycled after a forward flip and slot 2 after a backward
							// one. getOtherPage then requests whichever slot is empty.
							mPageRender.recycleBitmap(0);
						}
						if (msg.obj == PageFlipState.END_WITH_BACKWARD) {
							mPageRender.recycleBitmap(2);
						}
						callback.gotoPage(mPageRender.mPageNo);
						getOtherPage();

					}
					break;
				case 3: // flip started
					// The same free-page limit is checked when a forward flip starts, so purchase
					// opens before showFlip is called.
					if (msg.obj == PageFlipState.FORWARD_FLIP
							&& mPageRender.mPageNo >= mPageRender.mFreePage
							&& mPageRender.mFreePage > 0) {
						mPageRender.mPageNo = mPageRender.mFreePage;
						callback.gotoBuy(mPageRender.mFreePage);
					} else {
						callback.showFlip();
					}
					break;
				case 4:
					callback.hideFlip();
					break;
				default:
					break;
				}

			}
		};
	}

	/**
	 * A non-positive argument leaves its field unchanged, so passing 0 updates only the other
	 * values.
	 */
	public void setPageInfo(int mPageNo, int page, int free) {
		if (mPageNo > 0) {
			mPageRender.mPageNo = mPageNo;
		}
		if (page > 0) {
			mPageRender.maxPages = page;
		}
		if (free > 0) {
			mPageRender.mFreePage = free;
		}
	}

	public void updateAllPage(boolean pageChange) {
		// Empties the queue and marks a refresh. Once getOtherPage has refilled every slot, it
		// reapplies the surface size and, if pageChange is set, reports the page.
		mPageRender.clearBitmap();
		mPageRender.isReflesh = true;
		mPageRender.pageChange = pageChange;
		getOtherPage();
	}

	public void updateCurrentPage() {
		mPageRender.recycleBitmap(1);
		mPageRender.isReflesh = true;
		getOtherPage();
	}

	public void setPageBitmap(int position, Bitmap bmp) {
		mPageRender.mQueue.put(position, bmp);
		getOtherPage();
	}

	private void getOtherPage() {
		// Walks slots 0 to 2 and requests only the first empty slot that applies. Slot 0 is
		// skipped on page 1 and slot 2 on the last page, so page 1 of 1 needs only slot 1.
		boolean isLast = true;
		for (int i = 0; i < 3; i++) {
			if (mPageRender.mQueue.get(i) == null) {
				if ((i != 0 || mPageRender.mPageNo > 1)
						&& (i != 2 || mPageRender.mPageNo < mPageRender.maxPages)) {
					// Dropping any pending action first means only the newest request runs, since
					// the action reads the tag when it executes.
					removeCallbacks(getPageAction);
					setTag(i);
					post(getPageAction);

					isLast = false;
					break;
				}
			}
		}
		if (isLast) {
			if (mPageRender.isReflesh == true) {
				mPageRender.isReflesh = false;
				SurfaceChanged();
				callback.invalidate();
			}
			if (mPageRender.pageChange == true) {
				mPageRender.pageChange = false;
				// Uses >, not >=, so with mFreePage 10, page 10 is reported through gotoPage and
				// page 11 goes to gotoBuy.
				if (mPageRender.mPageNo > mPageRender.mFreePage
						&& mPageRender.mFreePage > 0) {
					mPageRender.mPageNo = mPageRender.mFreePage;
					callback.gotoBuy(mPageRender.mFreePage);
				} else {
					callback.gotoPage(mPageRender.mPageNo);
				}
			}
			callback.LoadingEnd();
		}
	}

	/**
	 * With mFreePage 10, gotoPage(12) sets page 10 and calls gotoBuy(10), while gotoPage(10) is
	 * allowed. All slots are then reloaded without a second page report.
	 */
	public void gotoPage(int page) {
		mPageRender.mPageNo = page;
		if (mPageRender.mPageNo > mPageRender.mFreePage
				&& mPageRender.mFreePage > 0) {
			mPageRender.mPageNo = mPageRender.mFreePage;
			callback.gotoBuy(mPageRender.mFreePage);
		} else {
			callback.gotoPage(mPageRender.mPageNo);
		}
		updateAllPage(false);
	}

	public void stopPropagation() {
		isStop = true;
	}

	public void startPropagation() {
		isStop = false;
	}

	public void show() {
		setVisibility(VISIBLE);
	}

	public void dismiss() {
		setVisibility(GONE);
		mPageRender.clearBitmap();
	}

	public boolean isStop() {
		return isStop;
	}

	public void resume() {
		// Reloads only when the renderer reports bitmaps missing, for example after dismiss has
		// cleared the queue.
		if (!mPageRender.isBitmapReady()) {
			updateAllPage(false);
		}
		super.onResume();
	}

}
