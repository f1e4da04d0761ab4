package com.alrovia.bookeditor;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class DepthPageTransformer implements ViewPager.PageTransformer {
	 private static final float MIN_SCALE = 0.8f;
	    private static final float MIN_ALPHA = 0.4f;

	    @Override
		@SuppressLint("NewApi")
		public void transformPage(View view, float position) {
	        if (position < -1) { // [-Infinity,-1)
	            // This page is way off-screen to the left.
	            view.setScaleY(MIN_SCALE);
	            view.setAlpha(MIN_ALPHA);
	        } else if (position == 0) { // [0]
	            view.setScaleY(1);
	            view.setAlpha(1);

	        } else if (position <= 1) { // [-1,0) (0,1]
	            // Fade the page out.

	            // Scale the page down (between MIN_SCALE and 1)
	            float scaleFactor = MIN_SCALE
	                    + (1 - MIN_SCALE) * (1 - Math.abs(position));

	            // Fade the page relative to its position.
	            float alphaFactor = MIN_ALPHA + (1 - MIN_ALPHA)
	                    * (1 - Math.abs(position));

	            view.setScaleY(scaleFactor);
	            view.setAlpha(alphaFactor);

	        } else { // (1,+Infinity]
	            // This page is way off-screen to the right.
	            view.setScaleY(MIN_SCALE);
	            view.setAlpha(MIN_ALPHA);
	        }
	    }
}
