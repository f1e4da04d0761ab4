/*
 * Draws a square radar-style dial: a shrinking gradient ring, three concentric rings, an optional
 * label bent along the upper arc, and a bitmap hand at the center. onMeasure fixes the side length
 * and mRadius, and onDraw reads them. Each onDraw call also shrinks mRadius, so the ring moves
 * only as often as the view is redrawn. The paints and the hand bitmap are prepared once in
 * initPaint and reused on every draw.
 */
package com.alrovia.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.alrovia.R;

public class RaderView extends View {
	
	private Paint circlePaint;
	private Paint linePaint;
	SweepGradient sweepGradient;
	private Paint sweepPaint;
	private Paint textPaint;
	
	int degree = 0;
	/**
	 * Radius of the gradient ring. onMeasure sets it from the side length, and each onDraw takes 2
	 * off it.
	 */
	int mRadius = 0;
	Bitmap bitmapHand;
	
	private String lable = "";
	
	private int mWidth = 0;
	private int mHeight = 0;
	
	public RaderView(Context context) {
		super(context);
		this.initPaint();
	}
	
	/**
	 * Paints and the hand bitmap are built by each constructor.
	 */
	public RaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initPaint();
	}
	
	/*
	 * 设置显示的标题
	 */
	public void setLabel(String lable) {
		this.lable = lable;
	}
	
	@SuppressWarnings("deprecation")
	private void initPaint() {
		Resources res = this.getResources();
		circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		circlePaint.setARGB(255, 0x32, 0x39, 0x4a);
		circlePaint.setStrokeWidth(3);
		circlePaint.setStyle(Style.STROKE);
		
		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setStrokeCap(Cap.ROUND);
		linePaint.setARGB(150, 0x32, 0x39, 0x4a);
		linePaint.setStrokeWidth(2);
		
		sweepPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		sweepPaint.setStrokeCap(Cap.ROUND);
		sweepPaint.setStrokeWidth(4);
		// The gradient is centered at the origin because onDraw translates the canvas to the view
		// center before drawing with sweepPaint.
		sweepGradient = new SweepGradient(0,0, 
				res.getColor(R.color.start_color),
			            res.getColor(R.color.end_color)
		               );
		sweepPaint.setShader(sweepGradient);
		
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setARGB(255, 0xF5, 0xc9, 0x66);
		textPaint.setStrokeWidth(2);
		textPaint.setTextSize(18);
		
		// The pen resource must be a bitmap drawable; any other drawable type makes this cast
		// throw ClassCastException.
		Drawable drawable = getResources().getDrawable(R.drawable.pen);
		bitmapHand =((BitmapDrawable) drawable).getBitmap(); 
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec) { 
		int widthSize = MeasureSpec.getSize(widthMeasureSpec); 
		int heightSize = MeasureSpec.getSize(heightMeasureSpec); 
		int length = heightSize;//抽取长宽中较小的一个作为View的长宽
		if(widthSize <heightSize) { 
			length = widthSize; 
		}
		mWidth = Math.abs(length);
		mHeight = Math.abs(length);
		// Keeps a 10px margin inside the square: for a 300x400 spec the side is 300 and mRadius
		// starts at 140.
		mRadius = (mWidth / 2) - 10;
		//把长宽都定为length
		setMeasuredDimension(Math.abs(length), Math.abs(length));
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		int width = this.getMeasuredWidth();
		int height = this.getMeasuredHeight();
		
		int px = width/2;
		int py = height/2;
		int radius = (px < py)? px:py;
		radius -= 10;
		
		canvas.save();
		// Before onMeasure runs, mRadius is 0 and this block is skipped. With side 200 the ring
		// goes 88, 86, ... 2, and on the 45th draw it reaches 0 and resets to 90.
		if (mRadius > 0) {
			mRadius -= 2;
			if (mRadius <= 0) {
				mRadius = (mWidth / 2) - 10;
			}
		}
		
		canvas.translate(px, py);
		canvas.drawCircle(0, 0, mRadius, sweepPaint);
		canvas.restore();
		
		// circlePaint is reset here because the last ring below leaves it filled and gold; without
		// this the outer ring would be drawn filled on the next frame.
		circlePaint.setStrokeWidth(3);
		circlePaint.setAlpha(255);
		circlePaint.setARGB(0xFF, 0x32, 0x39, 0x4a);
		circlePaint.setStrokeWidth(3);
		circlePaint.setStyle(Style.STROKE);
		
		//画圆
		canvas.drawCircle(px, py, radius, circlePaint);
		circlePaint.setAlpha(155);
		circlePaint.setStrokeWidth(2);
		canvas.drawCircle(px, py, radius * 2 / 3, circlePaint);
		
		circlePaint.setAlpha(55);
		circlePaint.setStrokeWidth(1);
		// setARGB replaces the alpha set just above, so the inner disc is drawn at alpha 55 in the
		// label color.
		circlePaint.setARGB(55, 0xF5, 0xc9, 0x66);
		circlePaint.setStyle(Style.FILL);
		canvas.drawCircle(px, py, radius / 3, circlePaint);
		
		if (!TextUtils.isEmpty(lable)) {
			canvas.save();
			canvas.translate(px, py);
			Path textPath = new Path();
			// The arc starts at 180 degrees and sweeps 180 more, so the label runs left to right
			// across the top half, on the ring's starting radius.
			textPath.addArc(
					new RectF(
							-mWidth / 2 + 10, 
							-mHeight / 2 + 10, 
							mWidth / 2 - 10, 
							mHeight / 2 -10), 
					180, 180);
			canvas.drawTextOnPath(lable, textPath, 0, 0, textPaint);
			canvas.restore();
		}
		canvas.save();
		canvas.translate(px, py);
		// The bitmap's top-left corner sits at the center, so the hand extends down and to the
		// right from it.
		canvas.drawBitmap(bitmapHand, 0, 0, textPaint); 
		canvas.restore();
	}
	
}
