package com.school.reader.pagecurl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;

/**
 * Single-page renderer for {@link PageFlipViewNew}. The page bitmaps come from the three slots of
 * the queue (0 previous, 1 current, 2 next); a finished flip moves the page number and asks the
 * view for the pages around it (message 2), a flip that starts or is given up shows or hides the
 * flip view (messages 3 and 4), and every frame ends with message 1.
 */
public class SinglePageRenderNew extends PageRenderNew {

	public SinglePageRenderNew(Context context, PageFlip pf, Handler handler,
			PageFlipViewNew.ActivityCallBack callBack) {
		super(context, pf, handler, callBack);
	}

	@Override
	void onUpdateFrame() {
		mPageFlip.deleteUnusedTextures();
		drawPage(1);
		mPageFlip.getFirstPage().setFirstTexture(mBitmap);
		mPageFlip.drawPageFrame();
	}

	@Override
	void onDrawFrame() {
		mPageFlip.deleteUnusedTextures();
		Page page = mPageFlip.getFirstPage();
		PageFlipState flipState = mPageFlip.getFlipState();
		if ((flipState == PageFlipState.FORWARD_FLIP || flipState == PageFlipState.BACKWARD_FLIP)
				&& currentState != PageFlipState.FORWARD_FLIP && currentState != PageFlipState.BACKWARD_FLIP) {
			currentState = flipState;
			send(MSG_START_DRAWING, 0, currentState);
		}
		if (mDrawCommand == DRAW_MOVING_FRAME || mDrawCommand == DRAW_ANIMATING_FRAME) {
			if (flipState == PageFlipState.FORWARD_FLIP) {
				if (!page.isSecondTextureSet()) {
					drawPage(2);
					page.setSecondTexture(mBitmap);
				}
			} else if (!page.isFirstTextureSet()) {
				drawPage(0);
				page.setFirstTexture(mBitmap);
			}
			mPageFlip.drawFlipFrame();
		} else if (mDrawCommand == DRAW_FULL_PAGE) {
			if (!page.isFirstTextureSet()) {
				drawPage(1);
				page.setFirstTexture(mBitmap);
			}
			mPageFlip.drawPageFrame();
		}
		send(MSG_ENDED_DRAWING_FRAME, mDrawCommand, null);
	}

	@Override
	void onSurfaceChanged(float w, float h) {
		if (mBitmap != null) {
			mBitmap.recycle();
		}
		Page page = mPageFlip.getFirstPage();
		mBitmap = Bitmap.createBitmap((int) page.width(), (int) page.height(), Bitmap.Config.RGB_565);
		mCanvas.setBitmap(mBitmap);
	}

	@Override
	boolean onEndedDrawing(int drawCommand) {
		PageFlipState curState = mPageFlip.getFlipState();
		if (drawCommand == DRAW_ANIMATING_FRAME) {
			if (mPageFlip.animating()) {
				mDrawCommand = DRAW_ANIMATING_FRAME;
				return true;
			}
			if (curState == PageFlipState.END_WITH_FORWARD) {
				mPageFlip.getFirstPage().setFirstTextureWithSecond();
			}
			mDrawCommand = DRAW_FULL_PAGE;
			return true;
		}
		if (curState == PageFlipState.END_WITH_BACKWARD || curState == PageFlipState.END_WITH_FORWARD
				|| curState == PageFlipState.END_WITH_RESTORE) {
			if (curState == PageFlipState.END_WITH_BACKWARD && currentState != PageFlipState.FORWARD_FLIP) {
				mPageNo--;
				send(MSG_GET_OTHER_PAGE, 0, curState);
			} else if (curState == PageFlipState.END_WITH_FORWARD && currentState != PageFlipState.BACKWARD_FLIP) {
				mPageNo++;
				send(MSG_GET_OTHER_PAGE, 0, curState);
			} else {
				send(MSG_END_DRAWING, 0, curState);
			}
			currentState = PageFlipState.END_FLIP;
		}
		return false;
	}

	private void send(int what, int arg1, Object obj) {
		Message msg = Message.obtain();
		msg.what = what;
		msg.arg1 = arg1;
		msg.obj = obj;
		mHandler.sendMessage(msg);
	}

	/** Draws the bitmap of queue slot {@code position} over the whole page; an empty slot draws nothing. */
	private void drawPage(int position) {
		Bitmap pageBmp = mQueue.get(position);
		if (pageBmp != null && !pageBmp.isRecycled()) {
			Paint paint = new Paint();
			paint.setFilterBitmap(true);
			mCanvas.drawBitmap(pageBmp, null, new Rect(0, 0, mCanvas.getWidth(), mCanvas.getHeight()), paint);
		}
	}

	@Override
	public boolean canFlipForward() {
		return !callBack.isLastPage(chapIndex, mPageNo, maxPages);
	}

	@Override
	public boolean canFlipBackward() {
		if (!callBack.isFirstPage(chapIndex, mPageNo)) {
			mPageFlip.getFirstPage().setSecondTextureWithFirst();
			return true;
		}
		return false;
	}
}
