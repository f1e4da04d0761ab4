/*
 * Draws a background image with clickable polygon regions over it and opens a region's URL when it
 * is tapped. The constructor that takes an XRegionAction decodes the bitmap from its source path.
 * onDraw stretches that bitmap over the view and fills each region translucently, darker while the
 * region is pressed. onTouchEvent hit-tests the touch against each region using isInPoints. Region
 * coordinates are doubled in both drawing and hit testing, so the two stay aligned.
 */
package org.geometerplus.android.xspace;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import org.geometerplus.android.fbreader.FBReader;

public class ImageDissectionView extends XSpaceView{
	private Activity activity;
	private String ImgSrc;
	/**
	 * Holds the region list that both onDraw and onTouchEvent iterate; the other constructors
	 * leave it null.
	 */
	private XRegionAction XAction;
	private Bitmap bgBmp;
	private boolean down = false;
	/**
	 * Touch position stored on ACTION_DOWN and reused on ACTION_UP, so a region opens only if the
	 * press started inside it.
	 */
	private int xPos = 0, yPos = 0;
	
	public ImageDissectionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public ImageDissectionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ImageDissectionView(Context context) {
		super(context,"",-1);
	}
	
	public ImageDissectionView(Context context, String uuid, int color,
			XRegionAction xAction) {
		super(context, uuid, color);
		ImgSrc = xAction.bmpSrcPath;
		this.XAction = xAction;
		// The context must be an FBReader activity, because onTouchEvent casts it to that type to
		// open URLs.
		activity = (Activity)context;
		setBackgroundColor(0x00000000);
		// Ensures onDraw is called for this view.
		setWillNotDraw(false);
		initView();
	}
	
	private void initView(){
		if (ImgSrc != null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false;
			
			// decodeFile returns null for an unreadable file, and onDraw then skips the
			// background.
			bgBmp = BitmapFactory.decodeFile(ImgSrc, options);
		}
	}
	
	@Override 
	 protected void onDraw(Canvas canvas) { 
	        super.onDraw(canvas);  
	        Paint paint = new Paint(); 
	        Rect rect = new Rect(0,0,this.getWidth(),this.getHeight());
	        paint.setStyle(Paint.Style.FILL);
	        // The paint's alpha, taken from Background, also applies to the bitmap drawn with it.
	        paint.setColor(Background);
	        if (bgBmp != null) {
	        	// Scales the whole bitmap to fill the view, ignoring its aspect ratio.
	        	canvas.drawBitmap(bgBmp, new Rect(0,0,bgBmp.getWidth(),bgBmp.getHeight()), rect, paint);
	        }
	        
	        for (XRegion xr : XAction.xRegionList) {
		        Point[] points = new Point[xr.points.size()];
		        int i=0;
		        for (Point point : xr.points) {
					points[i++] = point;
				}
		        paint.setColor(Color.BLUE); 
		        if(xr.downStatus){
		        	  // Pressed regions use alpha 255/3 = 85 and others 34, so a press visibly
		        	  // darkens the region.
		        	  paint.setAlpha(255/3); 
		        }else if(!xr.downStatus){
		        	  paint.setAlpha(34); 
		        }
		        Path path = genPath(points);
				canvas.drawPath(path, paint); 
			} 
	       
	    } 
	/**
	 * Builds a closed polygon from the points, with each coordinate doubled to match onTouchEvent.
	 * For example, (10,5) becomes (20,10). It needs at least one point, otherwise points[0]
	 * throws.
	 */
	public Path genPath(Point [] points)
	{
		Path path = new Path();
		path.moveTo(points[0].x*2, points[0].y*2);
		for (int i = 1; i < points.length; i++) {
			path.lineTo(points[i].x*2, points[i].y*2);
		}
		path.close();
		return path;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN and ACTION_UP change state; other actions still trigger a redraw.
		int action = event.getAction();
		
		for (XRegion xr : XAction.xRegionList) {
			Point[] points = new Point[xr.points.size()];
			int i=0;
			for (Point xp : xr.points) {
				points[i] = new Point();
				points[i].x = xp.x*2;
				points[i].y = xp.y*2;
				i++;
			}
			
			if (action == MotionEvent.ACTION_DOWN) {
				// The position is rewritten once for each region in the loop, with the same value
				// each time.
				xPos = (int) event.getX();
				yPos = (int) event.getY();
				
				Point touch = new Point(xPos, yPos);
				if (isInPoints(points, touch)) {
					xr.downStatus = true;
				}
			} else if (action == MotionEvent.ACTION_UP) {
				// The ACTION_DOWN position is used, not the lift position, so any region marked
				// pressed on down is unmarked and opened on up.
				Point touch = new Point(xPos, yPos);
				if (isInPoints(points, touch)) {
					xr.downStatus = false;
					((FBReader) activity).openInBrowser(xr.url);
				}
			}
	        // Requests a redraw once per region so that the new downStatus alpha shows.
	        postInvalidate();
		}
		
		
		
		// Always consumes the event so that the matching ACTION_UP reaches this view.
		return true;
	}

	// Ray casting point-in-polygon test
	public boolean isInPoints(Point[] points, Point p) { 
		boolean result = false;

		// Counts edge crossings of a horizontal ray from p toward larger x and returns true for an
		// odd count. Arithmetic is integer, so intersection x values are truncated.
		int polySides = points.length;
		for (int i = 0, j = polySides - 1; i < polySides; j = i++) { 
			if ((points[i].y > p.y) != (points[j].y > p.y)) { 
				// For the square (0,0),(10,0),(10,10),(0,10) and p=(5,5), the right edge crosses
				// at x=10 and 5<10 toggles result to true, while the left edge at x=0 does not
				// toggle it, so the point is inside.
				if (p.x < (points[j].x - points[i].x) * (p.y - points[i].y) / (points[j].y - points[i].y) + points[i].x ) { 
					if (result) { 
						result = false;
					} else { 
						result = true;
					} 
				}				
			} 
		} 

		return result;
	}

}
