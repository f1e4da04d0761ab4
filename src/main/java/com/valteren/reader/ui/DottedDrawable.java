/*
 * Draws a horizontal row of dots 30 pixels apart, starting 10 pixels in; dots within the first
 * value percent of the width use color, and the rest use inactiveColor.
 */
package com.valteren.reader.ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class DottedDrawable extends Drawable{
	 private Paint mPaint = new Paint();
	 int color;
	 int inactiveColor;
	 int value;
	
	 /**
	  * Single-color form: value 100 makes every dot active, each drawn at radius 4.
	  */
	 public DottedDrawable(int color){
		 mPaint.setStrokeWidth(3);
		 this.color = color;
		 this.inactiveColor = color;
		 value = 100;
	 }
	 public DottedDrawable(int color, int inactiveColor, int value){
		mPaint.setStrokeWidth(3);
		this.color = color;
		this.inactiveColor = inactiveColor;
		this.value = value;
	 }
	 
	 /**
	  * Any level change triggers a redraw.
	  */
	 protected boolean onLevelChange(int level){
		 invalidateSelf();
		 return true;
	 }
    @Override public void setAlpha(int arg0) {
    }
    @Override public void setColorFilter(ColorFilter cf) {
    }
    @Override public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
    @Override
    public void draw(Canvas canvas) {
        int cols = getLevel();
        Rect bounds = getBounds();
        float length = (float) bounds.width() * cols / 10000.0f;
        float start = 10;
        float stop = bounds.width();
        float middle = (bounds.height() - mPaint.getStrokeWidth()) / 2.0f;
        mPaint.setStyle(Paint.Style.FILL);
        for (float x = start; x < stop; x += 30) {
        	// Position as a percent of the span; with width 310, x=160 gives 150/300*100 = 50, so
        	// that dot is active when value is at least 50.
        	float barPer = (x - start) / (stop - start) * 100;
        	if(barPer <= value){
        		mPaint.setColor(color);
        		// Active dots grow to radius 6 only when the two colors differ.
        		if(color != inactiveColor){
        			canvas.drawCircle(x, middle, 6, mPaint);
        		}
        		else{
        			canvas.drawCircle(x, middle, 4, mPaint);
        		}
        	}
        	else{
        		mPaint.setColor(inactiveColor);
                canvas.drawCircle(x, middle, 4, mPaint);
        	}
        }
    }
}
