package com.valteren.reader;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.alrovia.SCApplication;
import com.alrovia.util.AsyncTaskUtils;
import com.alrovia.util.Logger;
import com.alrovia.util.ToolsUtil;

import java.io.FileInputStream;
import java.io.InputStream;

public class ImageViewActivity extends Activity {

	public static final String URL_KEY = "imageview.url";
	public static final String URL_COLOR = "imageview.color";
	protected static final int UPDATE_UI = 1;
	
	private int color;
	private Bitmap myBitmap;

	private ImageView imageView;
	/**
	 * imageView is assigned at the end of onCreate, before this UI-thread handler can process any
	 * queued message.
	 */
	private Handler mHandler = new Handler() {
		@Override
		  public void handleMessage (Message msg) {//此方法在ui线程运行
		     switch(msg.what) {  
		        case UPDATE_UI:  
		            imageView.invalidate();
		            break;  
		     }
		  }
	};

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,  
		                        WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置全屏
		
		ToolsUtil.getScreenPixels(this);//获取分辨率
		
		Intent intent = getIntent();
		// The default 0xCCCCCC has no alpha byte, but onDraw forces the alpha to 0xFF, so it shows
		// as opaque light gray.
		color = intent.getIntExtra(URL_COLOR, 0xCCCCCC);
		final String url = intent.getStringExtra(URL_KEY);
		
		Logger.e("ImageViewActivity::", url);
		if (url != null && url.startsWith("http://")) {
			
			// A max width and height of 0 ask Volley for the full-size image, decoded as RGB_565.
			// With the empty error listener, a failed fetch leaves myBitmap null and only the
			// background is drawn.
			ImageRequest imageRequest = new ImageRequest(url, 
					new Response.Listener<Bitmap>() {
						
				@Override
				public void onResponse(Bitmap bitmap) {
					myBitmap = bitmap;
					mHandler.sendEmptyMessage(UPDATE_UI);
				}
			}, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
				
				@Override
				public void onErrorResponse(VolleyError error) {
							
				}
			});
			SCApplication.mQueue.add(imageRequest);
			
		} else if (url != null && url.startsWith("/")) {
			
			new AsyncTaskUtils() {
				
				@Override
				public void onPreExecute() {
					
				}
				
				@Override
				public void onPostExecute() {
					// A missing or undecodable file leaves myBitmap null, because the exception is
					// caught and decodeStream returns null on bad data. The screen then closes.
					if (myBitmap == null) {
						finish();
					} else {
						mHandler.sendEmptyMessage(UPDATE_UI);
					}
				}
				
				@Override
				public void doInBackground() {
					try {
						InputStream inputStream = new FileInputStream(url);
						myBitmap = BitmapFactory.decodeStream(inputStream);
						inputStream.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
			}.execute();
			
		} else {
			finish();
		}
		// finish() does not return, so the view is still created and set even on the paths that
		// close the screen.
		imageView = new ImageView();
		this.setContentView(imageView);

	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (isPortrait()) {
			Logger.i("ImageViewActivity", "portrait");
		} else {
			Logger.i("ImageViewActivity", "landscape");
		}
		super.onConfigurationChanged(newConfig);
	}
	/**
	 * 是否是竖屏
	 */
	public boolean isPortrait() {
		return getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		myBitmap = null;
	}

	private class ImageView extends View {
		private Paint myPaint = new Paint();
		private Paint mPaint = new Paint();

		/**
		 * Pan offsets in bitmap pixels. They are written on the UI thread and read on draw, and
		 * shift keeps them within half the hidden size.
		 */
		private volatile int myDx = 0;
		private volatile int myDy = 0;
		private volatile float myZoomFactor = 1;

		private int mySavedX;
		private int mySavedY;

		private boolean myMotionControl;

		private final int myTouchSlop = ViewConfiguration.get(ImageViewActivity.this).getScaledTouchSlop();
		private int myDownX;
		private int myDownY;
		private boolean myDragged;

		private float myStartZoomFactor;
		/**
		 * Squared finger distance when the pinch began, or -1 when no pinch baseline is set.
		 */
		private float myStartPinchDistance2 = -1;
		
		ImageView() {
			super(ImageViewActivity.this);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			final int w = getWidth();
			final int h = getHeight();
			
			myPaint.setColor(color);
			myPaint.setAlpha(0xFF);
			myPaint.setStyle(Paint.Style.FILL);
			canvas.drawRect(0, 0, w, h, myPaint);
			
			if (myBitmap == null) {
				Logger.e("ImageViewActivity ::", "myBitmap 图片哪去了？.");
			} else if (myBitmap.isRecycled()) {
				Logger.e("ImageViewActivity ::", "myBitmap 图片被回收.");
			} else {
				int bw = (int) (myBitmap.getWidth() * myZoomFactor);
				int bh = (int) (myBitmap.getHeight() * myZoomFactor);
				// src starts as the part of the bitmap the view covers at this zoom, which is the
				// view size divided by myZoomFactor.
				final Rect src = new Rect(0, 0, (int) (w / myZoomFactor), (int) (h / myZoomFactor));
				final Rect dst = new Rect(0, 0, w, h);
				// If the scaled bitmap fits, all of it is centered at width bw. Otherwise the
				// window is centered, moved by myDx and clamped to 0..bWidth-pWidth. Example:
				// bitmap width 1000, view 500, zoom 1 and myDx 100 give src 150..650; the same
				// rule applies vertically with myDy.
				if (bw <= w) {
					src.left = 0;
					src.right = myBitmap.getWidth();
					dst.left = (w - bw) / 2;
					dst.right = dst.left + bw;
				} else {
					int bWidth = myBitmap.getWidth();
					int pWidth = (int) (w / myZoomFactor);
					src.left = Math.min(bWidth - pWidth, Math.max((bWidth - pWidth) / 2 - myDx, 0));
					src.right += src.left;
				}

				if (bh <= h) {
					src.top = 0;
					src.bottom = myBitmap.getHeight();
					dst.top = (h - bh) / 2;
					dst.bottom = dst.top + bh;
				} else {
					int bHeight = myBitmap.getHeight();
					int pHeight = (int) (h / myZoomFactor);
					src.top = Math.min(bHeight - pHeight, Math.max((bHeight - pHeight) / 2 - myDy, 0));
					src.bottom += src.top;
				}
				canvas.drawBitmap(myBitmap, src, dst, mPaint);
			}
		}

		@SuppressWarnings("deprecation")
		private void shift(int dx, int dy) {
			if (myBitmap != null && !myBitmap.isRecycled()) {
				final int w = (int) (getWidth() / myZoomFactor);
				final int h = (int) (getHeight() / myZoomFactor);
				int bw = myBitmap.getWidth();
				int bh = myBitmap.getHeight();
				int newDx = myDx;
				int newDy = myDy;
				// Each offset is clamped to plus or minus half the hidden part. With bitmap 1000
				// and visible 500, myDx stays within -250..250, matching the src.left range 0..500
				// in onDraw. An axis where the bitmap fits keeps its offset.
				if (w < bw) {
					int delta = (bw - w) / 2;
					newDx = Math.max(-delta, Math.min(delta, myDx + dx));
				}
				if (h < bh) {
					int delta = (bh - h) / 2;
					newDy = Math.max(-delta, Math.min(delta, myDy + dy));
				}
				// Redraws only when an offset actually changed, for example not when dragging
				// further against a limit.
				if (newDx != myDx || newDy != myDy) {
					myDx = newDx;
					myDy = newDy;
					postInvalidate();
				}
			}
		}

		private Handler clickHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Message 0, sent on touch down, starts the hold counter. Message 1, sent on touch
				// up, stops it. The activity finishes if the counter reached at most 1, a hold
				// under about 400ms, and arg1 is 0, no drag; otherwise the counter is reset.
				if(msg.what == 0) {
					keyUpDown = true;
					keyUpDownListener();
				} else if (msg.what == 1) {
					keyUpDown = false;
					if (timer <=1 && msg.arg1 == 0) {
						finish();
					} else {
						timer = 0;
					}
				}
			}
		};
		
		/**
		 * Shared with the pool thread, hence volatile. keyUpDownId grows with each press, so a
		 * loop left from an earlier press sees a newer id and stops.
		 */
		private volatile int timer = 0;
		private volatile boolean keyUpDown = false;
		private volatile int keyUpDownId = 0;
		/**
		 * Counts 200ms ticks on a pool thread while keyUpDown stays true and no later call has
		 * started. The returned value is the count at call time.
		 */
		private int keyUpDownListener() {
			final int id = ++keyUpDownId;
			XhtmlViewActivity.fixedThreadPool.execute(new Runnable() {
				
				@Override
				public void run() {
					while (keyUpDown && id == keyUpDownId) {
						try {
							Thread.sleep(200);
							if (keyUpDown && id == keyUpDownId) {
								timer++;
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			});
			return timer;
		}
		
		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			boolean result = false;
			// Three or more fingers return false, so those events are not consumed.
			switch (ev.getPointerCount()) {
				case 1:
					result = onSingleTouchEvent(ev);
					break;
				case 2:
					result = onDoubleTouchEvent(ev);
					break;
				default:
			}
			return result;
		}

		private boolean onSingleTouchEvent(MotionEvent ev) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();

			switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					myMotionControl = true;
					mySavedX = x;
					mySavedY = y;
					myDownX = x;
					myDownY = y;
					myDragged = false;
					clickHandler.sendEmptyMessage(0);
					break;
				case MotionEvent.ACTION_MOVE: {
					if (myMotionControl) {
						// Deltas are divided by the zoom to turn screen pixels into bitmap pixels.
						// A move to the right raises myDx and lowers src.left, so the image
						// follows the finger.
						shift(
								(int) ((x - mySavedX) / myZoomFactor),
								(int) ((y - mySavedY) / myZoomFactor)
						);
					}
					// After a pinch ends, myMotionControl is false, so the first single-finger
					// move only re-anchors here instead of jumping by the gap.
					myMotionControl = true;
					mySavedX = x;
					mySavedY = y;
					if (Math.abs(x - myDownX) > myTouchSlop || Math.abs(y - myDownY) > myTouchSlop) {
						myDragged = true;
					}
					break;
				}
				case MotionEvent.ACTION_UP:
					myMotionControl = false;
					// arg1 tells the click handler whether the touch dragged past the slop; a drag
					// never closes the screen.
					clickHandler.sendMessage(clickHandler.obtainMessage(1, myDragged ? 1 : 0, 0));
					break;
				default:
			}
			return true;
		}

		private boolean onDoubleTouchEvent(MotionEvent ev) {
			switch (ev.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_POINTER_DOWN: {
					float dx = ev.getX(0) - ev.getX(1);
					float dy = ev.getY(0) - ev.getY(1);
					// Floored at 10 so the ratio computed on later moves never divides by zero.
					myStartPinchDistance2 = Math.max(dx * dx + dy * dy, 10);
					myStartZoomFactor = myZoomFactor;
					break;
				}
				case MotionEvent.ACTION_POINTER_UP: {
					myStartPinchDistance2 = -1;
					myMotionControl = false;
					break;
				}
				case MotionEvent.ACTION_MOVE: {
					float dx = ev.getX(0) - ev.getX(1);
					float dy = ev.getY(0) - ev.getY(1);
					float newDistance2 = Math.max(dx * dx + dy * dy, 10);
					// A move with no baseline, such as after POINTER_UP, takes this distance as
					// the new start instead of zooming.
					if (myStartPinchDistance2 < 0) {
						myStartPinchDistance2 = newDistance2;
						myStartZoomFactor = myZoomFactor;
					} else {
						// Fingers going from 100 to 200 px apart give a squared ratio of 4 and a
						// root of 2, so zoom doubles from its start value.
						myZoomFactor = myStartZoomFactor * FloatMath.sqrt(newDistance2 / myStartPinchDistance2);
						postInvalidate();
					}
					break;
				}
				default: {
					// ignore
					break;
				}
			}
			return true;
		}

	}
}
