package com.school.reader.activity;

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
import com.school.utils.AsyncTaskUtils;
import com.school.utils.ToolsUtil;
import com.alrovia.SCApplication;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageViewActivity extends Activity {

	public static final String URL_KEY = "imageview.url";
	public static final String URL_COLOR = "imageview.color";
	/**
	 * Static pool of three threads, shared by all instances, that runs the press-duration
	 * counters.
	 */
	public static ExecutorService fixedThreadPool = Executors
			.newFixedThreadPool(3);

	/**
	 * Background colour taken from the URL_COLOR extra; onDraw fills with it at full alpha.
	 */
	private int color;
	private ImageView imageView;
	private Bitmap myBitmap;

	/**
	 * Loads finish off the UI thread or in callbacks, so redraws go through this handler.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			imageView.invalidate();
		}
	};
	protected static final int UPDATE_UI = 1;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		ToolsUtil.getScreenPixels(ImageViewActivity.this);

		Intent intent = getIntent();
		color = intent.getIntExtra(URL_COLOR, 0x00CCCCCC);

		String key = intent.getStringExtra(URL_KEY);
		
		if (key != null && key.startsWith("http://")) {
			// Width and height limits of 0 leave Volley's decoded bitmap unscaled. Errors are
			// ignored, leaving only the background colour visible.
			final ImageRequest imageRequest = new ImageRequest(
					key, new Response.Listener<Bitmap>() {
						@Override
						public void onResponse(Bitmap bitmap) {
							myBitmap = bitmap;
							mHandler.sendEmptyMessage(UPDATE_UI);
						}
					}, 0, 0, Bitmap.Config.RGB_565,
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
						}
					});
			SCApplication.mQueue.add(imageRequest);
		} else if (key != null && key.startsWith("file://")) {
			final String filePath = key.substring("file://".length());
			new AsyncTaskUtils(this) {
				@Override
				public void onPreExecute() {
				}

				@Override
				public void onPostExecute() {
					// A decode that threw an exception or returned null closes the viewer.
					if (myBitmap == null) {
						finish();
					} else {
						mHandler.sendEmptyMessage(UPDATE_UI);
					}
				}

				@Override
				public void doInBackground() {
					try {
						InputStream inputStream;
						inputStream = new FileInputStream(filePath);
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

		// Created after the loads start; load results reach it only through handler messages,
		// which run after onCreate returns.
		imageView = new ImageView();
		setContentView(imageView);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		isPortrait();
		super.onConfigurationChanged(newConfig);
	}

	public boolean isPortrait() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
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
		 * Pan offsets in bitmap pixels from the centred position, kept within range by shift.
		 */
		private volatile int myDx = 0;
		private volatile int myDy = 0;
		private volatile float myZoomFactor = 1.0f;

		ImageView() {
			super(ImageViewActivity.this);
		}

		private volatile int timer = 0;

		@Override
		protected void onDraw(Canvas canvas) {
			int w = getWidth();
			int h = getHeight();
			myPaint.setColor(color);
			myPaint.setAlpha(255);
			myPaint.setStyle(Paint.Style.FILL);
			canvas.drawRect(0, 0, w, h, myPaint);
			if (myBitmap == null || myBitmap.isRecycled())
				return;

			// draw Image
			final int bw = (int) (myBitmap.getWidth() * myZoomFactor);
			final int bh = (int) (myBitmap.getHeight() * myZoomFactor);
			// Starts as the screen area in bitmap pixels; each axis is then either fitted or
			// cropped. Example: w=1000, zoom 2 and bitmap width 1500 give bw=3000 > w and
			// pWidth=500. With myDx=0, src.left=min(1000, max(500,0))=500 and src.right=1000, so
			// the middle 500 bitmap pixels fill the screen.
			final Rect src = new Rect(0, 0, (int) (w / myZoomFactor),
					(int) (h / myZoomFactor));
			final Rect dst = new Rect(0, 0, w, h);
			// When the scaled image fits, the whole bitmap width is drawn centred at its scaled
			// size.
			if (bw <= w) {
				src.left = 0;
				src.right = myBitmap.getWidth();
				dst.left = (w - bw) / 2;
				dst.right = dst.left + bw;
			} else {
				int bWidth = myBitmap.getWidth();
				int pWidth = (int) (w / myZoomFactor);
				src.left = Math.min(bWidth - pWidth,
						Math.max((bWidth - pWidth) / 2 - myDx, 0));
				// src.right already holds the window width, so adding left keeps the window at
				// exactly pWidth.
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
				src.top = Math.min(bHeight - pHeight, Math.max(
						(bHeight - pHeight) / 2 - myDy, 0));
				src.bottom += src.top;
			}

			canvas.drawBitmap(myBitmap, src, dst, mPaint);
		}

		/**
		 * Clamps each offset to plus or minus half the hidden overhang; an axis that fits never
		 * moves. Example: bw=1500 and visible w=500 give r=500, and onDraw's src.left then ranges
		 * from 0 to 1000.
		 */
		private void shift(int dx, int dy) {
			if (myBitmap == null || myBitmap.isRecycled())
				return;
			int w = (int) (getWidth() / myZoomFactor);
			int h = (int) (getHeight() / myZoomFactor);
			int bw = myBitmap.getWidth();
			int bh = myBitmap.getHeight();
			int newDx = myDx;
			int newDy = myDy;
			if (w < bw) {
				int r = (bw - w) / 2;
				newDx = Math.max(-r, Math.min(r, myDx + dx));
			}
			if (h < bh) {
				int r1 = (bh - h) / 2;
				newDy = Math.max(-r1, Math.min(r1, myDy + dy));
			}
			if (newDx != myDx || newDy != myDy) {
				myDx = newDx;
				myDy = newDy;
				postInvalidate();
			}
		}

		private volatile boolean keyUpDown = false;
		private volatile int keyUpDownId = 0;

		/**
		 * While the finger is down and no later press has started, a pool thread adds 1 to timer
		 * every 200 ms; the returned value is read at once, before any tick.
		 */
		private int keyUpDownListener() {
			// A fresh id makes any counter thread from an earlier press stop at its next check.
			final int id = ++keyUpDownId;
			fixedThreadPool.execute(new Runnable() {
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

		/**
		 * what 0 marks a press and starts the counter; what 1 marks a release, with arg1 set to 1
		 * if the finger dragged.
		 */
		private Handler clickHandler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				if (msg.what == 0) {
					keyUpDown = true;
					keyUpDownListener();
				} else if (msg.what == 1) {
					keyUpDown = false;
					// A release before the second tick, roughly under 400 ms, without a drag (arg1
					// 0) counts as a tap and closes the screen; otherwise the counter is reset.
					if (timer <= 1 && msg.arg1 == 0) {
						ImageViewActivity.this.finish();
					} else {
						timer = 0;
					}
				}
			}
		};

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			boolean result = false;
			// Three or more pointers are not handled and return false.
			switch (event.getPointerCount()) {
			case 1:
				result = onSingleTouchEvent(event);
				break;
			case 2:
				result = onDoubleTouchEvent(event);
				break;
			}
			return result;
		}

		private int mySavedX;
		private int mySavedY;
		private boolean myMotionControl;

		private final int myTouchSlop = ViewConfiguration.get(ImageViewActivity.this).getScaledTouchSlop();
		private int myDownX;
		private int myDownY;
		private boolean myDragged;

		private boolean onSingleTouchEvent(MotionEvent event) {
			final int x = (int) event.getX();
			final int y = (int) event.getY();

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				myMotionControl = true;
				mySavedX = x;
				mySavedY = y;
				myDownX = x;
				myDownY = y;
				myDragged = false;
				clickHandler.sendEmptyMessage(0);
				break;
			case MotionEvent.ACTION_UP:
				myMotionControl = false;
				// arg1 is 1 once the finger has moved beyond the touch slop from where it went
				// down.
				clickHandler.sendMessage(clickHandler.obtainMessage(1, myDragged ? 1 : 0, 0));
				break;
			case MotionEvent.ACTION_MOVE:
				// myMotionControl is cleared when a pinch ends, so the first move afterwards only
				// re-bases the saved point and does not jump.
				if (myMotionControl) {
					// Screen movement is divided by the zoom factor to turn it into bitmap pixels.
					shift((int) ((x - mySavedX) / myZoomFactor),
							(int) ((y - mySavedY) / myZoomFactor));
				}
				myMotionControl = true;
				mySavedX = x;
				mySavedY = y;
				if (Math.abs(x - myDownX) > myTouchSlop || Math.abs(y - myDownY) > myTouchSlop) {
					myDragged = true;
				}
				break;
			}
			return true;
		}

		/**
		 * Squared distance at the start of the pinch; -1 means no baseline has been taken yet.
		 */
		private float myStartPinchDistance2 = -1;
		private float myStartZoomFactor;

		private boolean onDoubleTouchEvent(MotionEvent event) {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_MOVE: {
				final float dx =
						event.getX(0) - event.getX(1);
				final float dy =
						event.getY(0) - event.getY(1);
				final float distance2 =
						Math.max(dx * dx + dy * dy, 10f);
				if (myStartPinchDistance2 < 0) {
					myStartPinchDistance2 = distance2;
					myStartZoomFactor = myZoomFactor;
				} else {
					// Zoom scales with the distance ratio: from 10000 (100 px) to 40000 (200 px),
					// sqrt(4)=2, so the zoom doubles.
					myZoomFactor = myStartZoomFactor *
							FloatMath.sqrt(distance2 / myStartPinchDistance2);
					postInvalidate();
				}
				break;
			}
			case MotionEvent.ACTION_POINTER_DOWN: {
				final float dx = event.getX(0) - event.getX(1);
				final float dy = event.getY(0) - event.getY(1);
				myStartPinchDistance2 = Math.max(dx * dx + dy * dy, 10f);
				myStartZoomFactor = myZoomFactor;
				break;
			}
			case MotionEvent.ACTION_POINTER_UP:
				// Drops the baseline so the next two-finger move takes a fresh one.
				myStartPinchDistance2 = -1;
				myMotionControl = false;
				break;
			}
			return true;
		}
	}
}
