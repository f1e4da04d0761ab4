/*
 * Custom view for finger drawing over a background bitmap. Touch events build a Path. While the
 * finger moves, draw paints the background colour, then the offscreen cache bitmap, then the live
 * path. When the finger lifts, the path is painted into the cache and reset, so finished strokes
 * exist only in the cache. setBgBitmap creates the cache and its canvas and must be called before
 * a stroke ends, before clear and before saveFile.
 */
package com.valteren.reader.view;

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

	private Paint paint;
	private Path path;
	private String drawType;
	private float startX, startY;
	private float curX, curY;
	private boolean isMoving;

	/**
	 * Same size as the last bitmap passed to setBgBitmap; it holds the background plus every
	 * finished stroke and is what saveFile writes.
	 */
	private Bitmap cachebBitmap;
	private Bitmap bgBitmap;
	private Canvas cacheCanvas;

	private int clrBg;
	private int clrFg;

	public HandDrawView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initCanvas();
	}

	public HandDrawView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initCanvas();
	}

	public HandDrawView(Context context) {
		super(context);
		initCanvas();
	}

	private void initCanvas() {
		clrBg = Color.WHITE;

		paint = new Paint();
		paint.setAntiAlias(true);
		setStrokeWidth(2);
		paint.setStyle(Paint.Style.STROKE);

		setFgColor(Color.CYAN);

		path = new Path();
		drawType = TYPE_LINE;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		canvas.drawColor(clrBg);
		if (null != cachebBitmap && !cachebBitmap.isRecycled()) {
			canvas.drawBitmap(cachebBitmap, 0, 0, null);
		}
		canvas.drawPath(path, paint);
	}

	/**
	 * Drops the unfinished path and rebuilds the cache from the stored background, which erases
	 * all finished strokes.
	 */
	public void clear() {
		path.reset();
		setBgBitmap(bgBitmap);
	}

	public void saveFile(String path) throws FileNotFoundException {		
		FileUtil.writeImage(cachebBitmap, path, 100);		
	}
	
    public void deleteFile(String path){
    	FileUtil.deleteFile(path);        
    }

	// Horizontal stroke: keeps the starting y
	private void lineMove(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		// Example: a stroke started at (10, 50) and moved to (80, 70) extends the path to (80,
		// 50).
		path.lineTo(x, startY);
	}

	private void curlMove(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		path.lineTo(x, y);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		float x = event.getX();
		float y = event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:// 手指按下时的坐标
			startX = x;
			startY = y;

			path.moveTo(startX, startY);//移动到起始点

			isMoving = true;
			break;
		case MotionEvent.ACTION_MOVE:// 手指移动的路径
			// Only the two type constants add a point; any other drawType leaves the path
			// unchanged.
			if (isMoving) {
				if (drawType.equals(TYPE_LINE)) {
					lineMove(event);
				} else if (drawType.equals(TYPE_CURL)) {
					curlMove(event);
				}
			}
			break;
		case MotionEvent.ACTION_UP:// 手指抬起时将路径绘入缓存
			cacheCanvas.drawPath(path, paint);
			path.reset();

			isMoving = false;
			break;
		}
		// Redraws after every event so the live path follows the finger.
		invalidate();
		return true;
	}

	public void setBgColor(int color) {
		clrBg = color;
	}

	public void setFgColor(int color) {
		clrFg = color;
		paint.setColor(clrFg);
	}

	public void setStrokeWidth(int w) {
		paint.setStrokeWidth(w);
		invalidate();
	}

	public void setBgBitmap(Bitmap bgBitmap) {
		this.bgBitmap = bgBitmap;
		int width = this.bgBitmap.getWidth();
		int height = this.bgBitmap.getHeight();

		cachebBitmap = Bitmap
				.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		cacheCanvas = new Canvas(cachebBitmap);
		cacheCanvas.drawBitmap(bgBitmap, 0, 0, paint);
		invalidate();
	}

	public void setType(String typeLine) {
		drawType = typeLine;
	}
}
