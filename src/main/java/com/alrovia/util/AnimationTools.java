/*
 * Starts one-shot property animations on a view, either a scale pulse or a horizontal shake. Each
 * animation starts at once and returns no handle or listener.
 */
package com.alrovia.util;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.CycleInterpolator;

public class AnimationTools {
	

	
	/**
	 * 
	 * @param v	动画view
	 * @param mutiple 倍数
	 * @param repeattime 重複
	 * @param duration 動畫時長
	 */
	public static void startAnima_Zoom(View v,float mutiple,float mutiple1,int repeattime,long duration){
		AnimatorSet as = new AnimatorSet();
		// Each cycle runs 1 → mutiple1 → 1 → mutiple → 1, so the view swings twice per cycle, for
		// example up to 1.2 and then down to 0.8.
		ObjectAnimator oa = ObjectAnimator.ofFloat(v, "scaleX", 1.0F,mutiple1,1.0F,mutiple, 1.0F);
		ObjectAnimator oa1 = ObjectAnimator.ofFloat(v, "scaleY", 1.0F,mutiple1,1.0F,mutiple, 1.0F);
		// The repeat count is set on each animator; repeattime 1 plays the cycle twice.
		oa.setRepeatCount(repeattime);
		oa1.setRepeatCount(repeattime);
		as.setInterpolator(new AccelerateInterpolator());
		as.setDuration(duration);
		as.play(oa).with(oa1);
		as.start();
	}
	/**
	 * 
	 * @param v	动画view
	 * @param mutiple 倍数
	 * @param repeattime 重複
	 * @param duration 動畫時長
	 */
	public static void startAnima_Shake(View v,float mutiple,int repeattime,long duration){
		try{
		ObjectAnimator oa_sx1 = ObjectAnimator.ofFloat(v, "translationX", 0,mutiple);
		oa_sx1.setRepeatCount(1);
		// The CycleInterpolator makes translationX swing around 0 between -mutiple and +mutiple,
		// repeattime times per run. A repeat count of 1 plays that whole run twice.
		oa_sx1.setInterpolator(new CycleInterpolator(repeattime));
		oa_sx1.setDuration(duration);
		oa_sx1.start();
		}catch(Exception e){e.printStackTrace();}
	}
}
