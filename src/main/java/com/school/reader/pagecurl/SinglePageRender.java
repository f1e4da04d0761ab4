/*
 * Draws a single curling page from cached page bitmaps. onSurfaceChanged sizes an RGB_565 bitmap
 * to the first page and binds it to mCanvas, so it must run before any drawing. drawPage paints a
 * queued bitmap into that canvas, and the frame methods upload it as a page texture. mPageNo,
 * mDrawCommand and currentState are shared across frames. onEndedDrawing picks the next draw
 * command and posts handler messages: 3 starts a flip, 1 ends a frame, 2 fetches another page, 4
 * ends drawing.
 */
package com.school.reader.pagecurl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;

import com.alrovia.util.Logger;

public class SinglePageRender extends PageRender {

	public SinglePageRender(Context context, PageFlip pf, Handler handler,
			int pageWidth, PageFlipView.ActivityCallBack callBack) {
		super(context, pf, handler, pageWidth,callBack);
	}

	@Override
	public void onUpdateFrame() {
		Logger.e("onUpdateFrame", "mDrawCommand:"+mDrawCommand);
		mPageFlip.deleteUnusedTextures();

		Page page = mPageFlip.getFirstPage();
		
		drawPage(mPageNo,1);		
		page.setFirstTexture(mBitmap);	
		mPageFlip.drawPageFrame();
	}

	@Override
	public void onDrawFrame() {
		mPageFlip.deleteUnusedTextures();

		Page page = mPageFlip.getFirstPage();
		
		PageFlipState flipState = mPageFlip.getFlipState();
		
		// Message 3 goes out only on entering a flip; currentState holds the flip state until
		// onEndedDrawing sets END_FLIP, so later frames of the same flip don't resend it.
		if (flipState==PageFlipState.FORWARD_FLIP||flipState==PageFlipState.BACKWARD_FLIP) {
			if (currentState!=PageFlipState.FORWARD_FLIP&&currentState!=PageFlipState.BACKWARD_FLIP){
		currentState = flipState;
		Message msg = Message.obtain();
		// start drawing
		msg.what = 3;
		msg.obj = currentState;
		mHandler.sendMessage(msg);
		Logger.e("", "开始动画");
			}
		}
		
		// moving or animating frame
		if (mDrawCommand == 0
				|| mDrawCommand == 1) {
			// A forward flip draws the next page from queue slot 2 into the second texture; any
			// other state draws slot 0 into the first. Each is drawn only while that texture is
			// unset.
			if (mPageFlip.getFlipState() == PageFlipState.FORWARD_FLIP) {
				if (!page.isSecondTextureSet()) {
					Logger.e("", "绘制下一页");
						drawPage(  mPageNo + 1, 2);
						page.setSecondTexture(mBitmap);
				}
			} else {
				if (!page.isFirstTextureSet()) {
					Logger.e("", "绘制上一页");
					drawPage(   mPageNo - 1,0);
					page.setFirstTexture(mBitmap);
				}
			}

				mPageFlip.drawFlipFrame();
		} else if (mDrawCommand == 2) {
			// full page
			if (!page.isFirstTextureSet()) {
				Logger.e("", "绘制当前页");
				drawPage(  mPageNo,1);	
				page.setFirstTexture(mBitmap);
			}

			mPageFlip.drawPageFrame();
		}
		
		// Sent after every frame; arg1 carries the command so onEndedDrawing can choose the next
		// one.
		Message msg = Message.obtain();
		// ended drawing frame
		msg.what = 1;
		msg.arg1 = mDrawCommand;
		mHandler.sendMessage(msg);
		
		
		
	}

	@Override
	public void onSurfaceChanged(float w, float h) {
		if (mBackgroundBitmap != null) {
			mBackgroundBitmap.recycle();
		}
		if (mBitmap != null) {
			mBitmap.recycle();
		}

		Page page = mPageFlip.getFirstPage();

		mBitmap = Bitmap.createBitmap((int) page.width(), (int) page.height(),
				Bitmap.Config.RGB_565);
		mCanvas.setBitmap(mBitmap);

	}

	@Override
	public boolean onEndedDrawing(int drawCommand) {
		// ended drawing frame
		if (drawCommand == 1) {
			if (mPageFlip.animating()) {
				// animating frame
				mDrawCommand = 1;
				return true;
			}

			PageFlipState curState = mPageFlip.getFlipState();

			if (curState == PageFlipState.END_WITH_BACKWARD) {

			} else if (curState == PageFlipState.END_WITH_FORWARD) {
				mPageFlip.getFirstPage().setFirstTextureWithSecond();
			}
			// full page
			mDrawCommand = 2;
			return true;
		} else {

			PageFlipState curState = mPageFlip.getFlipState();
			if (curState == PageFlipState.END_WITH_BACKWARD
					|| curState == PageFlipState.END_WITH_FORWARD
					|| curState == PageFlipState.END_WITH_RESTORE) {

				// mPageNo moves only when the end matches the flip that started; e.g. from page 3,
				// a backward flip ending backward gives 2 and message 2. Other endings send
				// message 4.
				if (curState == PageFlipState.END_WITH_BACKWARD&&currentState!=PageFlipState.FORWARD_FLIP) {
					mPageNo--;
					Logger.e("仿真翻页",  "上一页完成"+mPageNo);
					Message msg = Message.obtain();
					// get other page
					msg.what = 2;
					msg.obj = curState;
					mHandler.sendMessage(msg);
				} else if(curState == PageFlipState.END_WITH_FORWARD&&currentState!=PageFlipState.BACKWARD_FLIP){
					mPageNo++;
					Logger.e("仿真翻页", "下一页完成"+mPageNo);

					Message msg = Message.obtain();
					// get other page
					msg.what = 2;
					msg.obj = curState;
					mHandler.sendMessage(msg);
				}else {
					Logger.e("仿真翻页", "当前页完成"+mPageNo);

					Message msg = Message.obtain();
					// end drawing
					msg.what = 4;
					msg.obj = curState;
					mHandler.sendMessage(msg);
				}
				currentState  = PageFlipState.END_FLIP;
			}
		}
		
		return false;
		
	}


	/**
	 * index is unused; the bitmap at position is scaled over the whole canvas. If it is null or
	 * recycled, the canvas keeps its previous contents.
	 */
	public void drawPage( int index, int position) {
		int pageWidth = (int) mCanvas.getWidth();
		int pageHeight = (int) mCanvas.getHeight();
		Paint paint = new Paint();
		paint.setFilterBitmap(true);
		Bitmap pageBmp = mQueue.get(position);
		Rect rect ;
		if(pageBmp!=null&&!pageBmp.isRecycled()){
			rect = new Rect(0, 0, pageWidth, pageHeight);
			mCanvas.drawBitmap(pageBmp, null, rect, paint);
		}
		
	}
	


	@Override
	public boolean canFlipForward() {

		// With mPageNo 5 and maxPages 5 this returns false.
		return mPageNo < maxPages;
	}

	@Override
	public boolean canFlipBackward() {
		if(mPageNo>1){
			// The current page is copied to the second texture before a backward flip starts.
			mPageFlip.getFirstPage().setSecondTextureWithFirst();
			return true;
		}
		return false;
	}
}
