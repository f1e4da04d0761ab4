/*
 * Converts between dp and pixels, rounding to nearest by adding 0.5 before the int cast. The first
 * two methods use the density cached in Constants.DENSITY; DipToPixels reads the given Context's
 * display metrics.
 */
package com.alrovia.tk.other;

import android.content.Context;

import com.alrovia.tk.util.Constants;

public class SizeUtils {

    public static int dip2px(float dipValue) {
        final float scale = Constants.DENSITY;
        // At density 1.5, 10 dp gives 10 × 1.5 + 0.5 = 15.5, cast to 15.
        return (int) (dipValue * scale + 0.5f);
    }

    public static int px2dip(float pxValue) {
        final float scale = Constants.DENSITY;
        return (int) (pxValue / scale + 0.5f);
    }

    public static int DipToPixels(Context context,int dip) { 
		float SCALE = context.getResources().getDisplayMetrics().density; 
     final int value = (int) (dip*SCALE+0.5f); 
     return value; 
     } 

}
