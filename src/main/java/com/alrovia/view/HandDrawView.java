/*
 * Implements a touch drawing surface. Each finger stroke is built into a Path and shown live, and
 * when the finger lifts the stroke is drawn into a cached bitmap that begins as a copy of the
 * background bitmap. draw paints the background color, then that cache, then the live path.
 * setBgBitmap must run before the first lift, because it creates the cache canvas that ACTION_UP
 * draws into.
 */
package com.alrovia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.alrovia.crop.FileUtil;

import java.io.FileNotFoundException;

public class HandDrawView extends View {

	public static final String TYPE_LINE = "line";
	public static final String TYPE_CURL = "curl";

	private Bitmap bgBitmap;
	// 定义Path对象，该对象封装了一条路经
	private Path path;
	// 定义画笔
	private Paint paint;
	private boolean isMoving;

	private Bitmap cachebBitmap;
	private Canvas cacheCanvas;

	private float curX;
	private float curY;
	private float startX;
	private float startY;

	private int clrBg;
	private int clrFg;

	private String drawType;

	public HandDrawView(Context context) {
		super(context);
		initCanvas();
	}

	public HandDrawView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initCanvas();
	}

	public HandDrawView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initCanvas();
	}

	private void initCanvas() {
		clrBg = Color.WHITE;
		paint = new Paint();
		paint.setAntiAlias(true);
		setStrokeWidth(2);
		// 设置paint的style为STROKE：空心的
		paint.setStyle(Paint.Style.STROKE);
		// 设置paint的颜色
		setFgColor(Color.RED);
		// 创建Path
		path = new Path();
		// 设置为 画直线
		drawType = TYPE_LINE;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		// Filling with clrBg here covers whatever super.draw painted; the cache and the unfinished
		// stroke are drawn over it in that order.
		canvas.drawColor(clrBg);
		if (cachebBitmap != null && !cachebBitmap.isRecycled()) {
			canvas.drawBitmap(cachebBitmap, 0, 0, null);
		}
		canvas.drawPath(path, paint);

	}

	public void clear() {
		// Drops the live stroke and rebuilds the cache from the stored background, which erases
		// every finished stroke; a prior setBgBitmap is required.
		path.reset();
		setBgBitmap(bgBitmap);
	}

	public void saveFile(String path) throws FileNotFoundException {
		// Only the cache is written, so neither clrBg nor a stroke still in progress is in the
		// file.
		FileUtil.writeImage(cachebBitmap, path, 100);
	}

	public void deleteFile(String path) {
		FileUtil.deleteFile(path);
	}

	// 直线模式：只沿水平方向延伸
	private void lineMove(MotionEvent e) {
		// Example: a touch-down at (10, 50) followed by a move to (80, 90) adds a segment to (80,
		// 50).
		float x = e.getX();
		e.getY();
		path.lineTo(x, startY);
	}

	private void curlMove(MotionEvent e) {
		float x = e.getX();
		float y = e.getY();
		path.lineTo(x, y);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startX = x;
			startY = y;
			path.moveTo(startX, startY);
			isMoving = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (isMoving) {
				// A drawType other than TYPE_LINE or TYPE_CURL leaves moves unhandled, so nothing
				// is drawn past the touch-down point.
				if (drawType.equals(TYPE_LINE)) {
					lineMove(event);
				} else if (drawType.equals(TYPE_CURL)) {
					curlMove(event);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// The path is committed to the cache and then reset, so the stroke stays visible
			// through the bitmap and the next stroke starts from an empty path.
			cacheCanvas.drawPath(path, paint);
			path.reset();
			isMoving = false;
			break;

		default:
			break;
		}
		this.invalidate();
		// Returning true for every action, ACTION_DOWN included, keeps this gesture's move and up
		// events coming to this view.
		return true;
	}

	public void setBgColor(int newColor) {
		// No invalidate here, so the new color shows at the next redraw.
		clrBg = newColor;
	}

	public void setFgColor(int newColor) {
		clrFg = newColor;
		paint.setColor(clrFg);
	}

	/**
	 * 设置线条粗细
	 * 
	 * @param newWidth
	 */
	public void setStrokeWidth(int newWidth) {
		paint.setStrokeWidth(newWidth);
		invalidate();
	}

	public void setBgBitmap(Bitmap newBgBitmap) {
		bgBitmap = newBgBitmap;
		// The new cache is sized to the new bitmap, and dropping the old cache discards all
		// earlier strokes.
		cachebBitmap = Bitmap.createBitmap(bgBitmap.getWidth(),
				bgBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		cacheCanvas = new Canvas(cachebBitmap);
		cacheCanvas.drawBitmap(newBgBitmap, 0, 0, paint);
		this.invalidate();
	}

	public void setType(String newType) {
		drawType = newType;
	}

}
