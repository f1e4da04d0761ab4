/*
 * Seek bar that draws a small dot over the track at each progress value given to setPoints, and
 * maps a progress value to an x position.
 */
package com.alrovia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.alrovia.util.DensityUtil;

public class AnchorSeekBar extends SeekBar{
	private int[] points;
	private int anchorColor = Color.WHITE;
	
	public AnchorSeekBar(Context context) {
		super(context);
	}
	public AnchorSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AnchorSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setPoints(int[] points) {
		this.points = points;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		try{
			if(points == null){
				return;
			}
			Paint localPaint = new Paint();
			localPaint.setAntiAlias(true);
			localPaint.setColor(anchorColor);
			
			int avaWidth = getWidth() - getPaddingLeft() - getPaddingRight();
			int avaHeight = getHeight() - getPaddingTop()-getPaddingBottom();
			int maxProgress = getMax();
			int length = points.length;

			// A point of 50 with max 100 on a 360-pixel track with 20-pixel left padding lands at
			// 50*360/100+20 = 200. The first point above max ends drawing, so any later points are
			// skipped; a max of 0 throws in the division, which the catch absorbs.
			for(int i = 0; i< length; i++){
				int px = points[i];
				int p = points[i];
				if(px>maxProgress){
					return;
				}
				p = p * avaWidth / maxProgress;
				p = getPaddingLeft() +p;
				int cy = getPaddingTop()+avaHeight/2;
				int w = DensityUtil.dip2px(getContext(), 1);
				int h = DensityUtil.dip2px(getContext(), 1);
				int d = DensityUtil.dip2px(getContext(), 1);
				// Points within one dip of the track's right end are not drawn.
				if(p+d<getPaddingLeft()+avaWidth){
					canvas.drawCircle(p, cy, DensityUtil.dip2px(getContext(), 3), localPaint);
				}else{
					continue;
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Adds getLeft(), so the result is in the parent's coordinates, and the double arithmetic
	 * keeps avaWidth*progress from overflowing int. Returns 0 for progress above max.
	 */
	public int getLocationWithProgress(int progress){
		try {
			final int max = getMax();
			if(progress>max){
				return 0;
			}
			int avaWidth = getWidth() - getPaddingLeft() - getPaddingRight();
			int left = getLeft()+getPaddingLeft();
			int loc = left  + (int) (1.0D * avaWidth * progress / max);
			return loc;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
}
