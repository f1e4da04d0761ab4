package com.school.reader.pagecurl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.SparseArray;

import com.alrovia.util.Logger;

/**
 * An abstract page renderer.
 */
public abstract class PageRenderNew implements OnPageFlipListener {

	private static final String TAG = "PageRender";

	abstract void onDrawFrame();

	abstract void onUpdateFrame();

	abstract void onSurfaceChanged(float w, float h);

	public static final int MSG_ENDED_DRAWING_FRAME = 1;
	public static final int MSG_GET_OTHER_PAGE = 2;
	public static final int MSG_START_DRAWING = 3;
	public static final int MSG_END_DRAWING = 4;
	int mPageNo = 1;

	abstract boolean onEndedDrawing(int drawCommand);
	int maxPages = 1;

	Context mContext;

	/**
	 * The current draw command.
	 */
	int mDrawCommand;

	 PageFlip mPageFlip;

	/**
	 * The temp canvas for drawing page.
	 */
	Canvas mCanvas;

	/**
	 * The temp bitmap for drawing page to texture.
	 */
	Bitmap mBitmap;
	/**
	 * The background bitmap.
	 */
	Bitmap mBackgroundBitmap;
	PageFlipState currentState;
	int chapIndex = -1;
	Handler mHandler;

	/**
	 * Draw commands: 0 while the finger moves, 1 while the flip animates after release, 2 for a
	 * still full page.
	 */
	static final int DRAW_MOVING_FRAME = 0;
	// Animating
	static final int DRAW_ANIMATING_FRAME = 1;
	// Full page.
	static final int DRAW_FULL_PAGE = 2;

	// Page bitmaps by position: 0 previous, 1 current, 2 next.
	SparseArray<Bitmap> mQueue;
	SparseArray<String[]> mTextQueue;

	public PageRenderNew(Context context, PageFlip pf, Handler handler, PageFlipViewNew.ActivityCallBack callBack) {
		mContext = context;
		mPageFlip = pf;
		mDrawCommand = DRAW_FULL_PAGE;
		mCanvas = new Canvas();
		mPageFlip.setListener(this);
		mHandler = handler;
		mQueue = new SparseArray<>();
		mTextQueue = new SparseArray<String[]>();
		this.callBack = callBack;
	}

	

	/**
	 * Recycles every cached page bitmap and resets each text slot to three empty strings, so all
	 * three positions end up empty.
	 */
	public void clearBitmap(){
		for (int i = 0; i < 3; i++) {
			if(mQueue.get(i)!=null&&!mQueue.get(i).isRecycled())
			mQueue.get(i).recycle();
			mQueue.put(i, null);
		}
		for (int i = 0; i < 3; i++) {
			mTextQueue.put(i, new String[]{"","",""});
		}	
	}
	
	
	/**
	 * Slides the three-slot window: 0 drops slot 0 and moves slots 1 and 2 down, leaving slot 2
	 * empty; 2 drops slot 2 and moves slots 0 and 1 up, leaving slot 0 empty; 1 only clears the
	 * current slot. Other values change nothing.
	 */
	public void recycleBitmap(int flipDirection){
		Logger.e("回收bitmap", flipDirection+"");
		if (flipDirection==0) {
			
			// Ascending order reads each slot before it is overwritten, and the dropped bitmap is
			// recycled before its slot is reused.
			for (int i=0;i<3;i++) {
				if (flipDirection==i) {
					if (mQueue.get(i)!=null)
					mQueue.get(i).recycle();
					mQueue.put(0, null);
                    mTextQueue.put(0,new String[]{"","",""} );
				}else {
					mQueue.put(i-1, mQueue.get(i));
					mTextQueue.put(i-1, mTextQueue.get(i));
				}
			}
			mQueue.put(2, null);
			mTextQueue.put(2,new String[]{"","",""} );
		}else if (flipDirection==2) {
			// Descending order, so slot 2 is freed and refilled from slot 1 before slot 1 is
			// overwritten from slot 0.
			for (int i=2;i>=0;i--) {
				if (flipDirection==i) {
					if (mQueue.get(i)!=null)
					mQueue.get(i).recycle();
					mQueue.put(2, null);
					mTextQueue.put(2,new String[]{"","",""} );
				}else {
					mQueue.put(i+1, mQueue.get(i));
					mTextQueue.put(i+1, mTextQueue.get(i));
				}
			}
			mQueue.put(0, null);
			mTextQueue.put(0,new String[]{"","",""} );
			
		}else if (flipDirection==1) {
			if (mQueue.get(1)!=null)
			mQueue.get(1).recycle();
			mQueue.put(1, null);

			mTextQueue.put(1,new String[]{"","",""} );
		}
	}
	/**
	 * Should be called on the end of Activity#onPause() or when the page render
	 * is not need.
	 *
	 * Release the program resources
	 */
	public void release() {
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
		// Detach the listener so the flip engine stops calling back into this released renderer.
		mPageFlip.setListener(null);
		mCanvas = null;
		mBackgroundBitmap = null;
		clearBitmap();
	}

	/**
	 * The callback called at the finger moving.
	 *
	 * @param fx
	 * @param fy
	 * @return true if the event is consumed.
	 */
	public boolean onFingerMove(float fx, float fy) {
		mDrawCommand = DRAW_MOVING_FRAME;
		return true;
	}

	/**
	 * Callback called at the finger is up.
	 *
	 * @param endFx
	 * @param endFy
	 * @return true if the event is consumed.
	 */
	public boolean onFingerUp(float endFx, float endFy) {
		// Only a running animation needs further frames; otherwise the draw command stays as it
		// was.
		if (mPageFlip.animating()) {
			mDrawCommand = DRAW_ANIMATING_FRAME;
			return true;
		}
		return false;
	}

	/**
	 * Scales by the user font scale and truncates: 12 at scaledDensity 2.0 gives 24, at 1.75 gives
	 * 21.
	 */
	protected int calcFontSize(int pixelPerInch) {
		int fontSize = (int) (pixelPerInch * mContext.getResources()
				.getDisplayMetrics().scaledDensity);
		return fontSize;
	}

    PageFlipViewNew.ActivityCallBack callBack;
}
