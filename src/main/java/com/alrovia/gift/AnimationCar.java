/*
 * Inflates a car layout into this RelativeLayout, starts two wheel images spinning indefinitely as
 * soon as it is inflated, and on startAnimation moves the whole view in along a diagonal, holds
 * it, then moves it out while enlarging it. xy is used as a pair of horizontal and vertical pixel
 * distances. The callback's start and end notifications are posted from the listener of the
 * combined animation set.
 */
package com.alrovia.gift;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alrovia.R;
import com.alrovia.animationview.RotateCameraAnimation;

public class AnimationCar extends RelativeLayout {
	/**
	 * Total length in ms; each startAnimation call subtracts 100 from it, so repeated calls
	 * shorten every later timing.
	 */
	private int defaultTimeLen = 5000;
	/**
	 * Pause in ms between drive-in and drive-out.
	 */
	private int holdTime = 2000;
	private AnimationCallback mCallback;

	public AnimationCar(Context context) {
		super(context);
		initView(context);
	}

	public AnimationCar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public AnimationCar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	public AnimationCar(Context context, int[] xy) {
		super(context);
		initView(context);
		this.startAnimation(xy);
	}

	public AnimationCar(Context context, int[] xy, AnimationCallback callback) {
		super(context);
		mCallback = callback;
		initView(context);
		startAnimation(xy);
	}

	private void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.view_gift_car, this, true);
		// Because this runs at inflation, every constructor spins the wheels, whether or not
		// startAnimation is ever called.
		startWheelRunning();
	}

	public void startAnimation(int[] xy) {
		// First call: 4900 ms total, so duration = (4900 - 2000) / 2 = 1450; drive-in runs 100 to
		// 1550, the hold lasts until 3450, and drive-out runs 3450 to 4900.
		defaultTimeLen = defaultTimeLen - 100;
		int duration = (defaultTimeLen - holdTime) / 2;
		// Integer division happens before the float conversion; for xy[0] = 1080 this gives 270.
		float driveInY = xy[0] / 4;
		// Starts xy[0] to the left and a quarter of that above, and ends at the laid-out position.
		TranslateAnimation driveIn = new TranslateAnimation(-xy[0], 0, -driveInY, 0);
		driveIn.setDuration(duration);
		driveIn.setStartOffset(100);
		driveIn.setInterpolator(new DecelerateInterpolator());

		// Grows from 70 % with its pivot on the right edge; for xy = {1080, 1920} the vertical
		// pivot fraction is (960 - 270) / 1920 ≈ 0.36.
		ScaleAnimation smallscale2Big = new ScaleAnimation(0.7f, 1f, 0.7f, 1f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, (xy[1] / 2 - driveInY) / xy[1]);
		smallscale2Big.setDuration(duration);
		smallscale2Big.setStartOffset(100);
		smallscale2Big.setInterpolator(new DecelerateInterpolator());

		// Moves right by 80 % of xy[0] and down by xy[1] while scaling to 150 % about the center.
		TranslateAnimation driveOut = new TranslateAnimation(0, 0.8f * xy[0], 0, xy[1]);
		driveOut.setDuration(duration);
		driveOut.setStartOffset(defaultTimeLen - duration);

		ScaleAnimation scale2Big = new ScaleAnimation(1f, 1.5f, 1f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scale2Big.setDuration(duration);
		scale2Big.setStartOffset(defaultTimeLen - duration);

		AnimationSet set = new AnimationSet(true);
		set.addAnimation(driveIn);
		set.addAnimation(smallscale2Big);
		set.addAnimation(driveOut);
		set.addAnimation(scale2Big);
		// fillAfter keeps the view at the drive-out end position once the set finishes.
		set.setFillAfter(true);

		this.startAnimation(set);
		set.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				post(new Runnable() {
					@Override
					public void run() {
						if (mCallback != null) {
							mCallback.onAnimationStart(AnimationCar.this);
						}
					}
				});
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				post(new Runnable() {
					@Override
					public void run() {
						if (mCallback != null) {
							mCallback.onAnimationEnd(AnimationCar.this);
						}
					}
				});
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
	}

	public void startWheelRunning() {
		ImageView wheelImageView = (ImageView) findViewById(R.id.gift_car_wheel);
		ImageView wheelImageView2 = (ImageView) findViewById(R.id.gift_car_wheel2);
		// Each wheel repeats a 1000 ms linear cycle indefinitely; the two wheels get different
		// rotateCamera arguments.
		RotateCameraAnimation wheelRunning = new RotateCameraAnimation(0, 0, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
		wheelRunning.setRepeatCount(Animation.INFINITE);
		wheelRunning.rotateCamera(0, -55, 0);
		wheelRunning.setInterpolator(new LinearInterpolator());
		wheelRunning.setDuration(1000);
		wheelImageView.startAnimation(wheelRunning);

		RotateCameraAnimation wheelRunning2 = new RotateCameraAnimation(0, 0, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
		wheelRunning2.setRepeatCount(Animation.INFINITE);
		wheelRunning2.rotateCamera(0, -62, 0);
		wheelRunning2.setInterpolator(new LinearInterpolator());
		wheelRunning2.setDuration(1000);
		wheelImageView2.startAnimation(wheelRunning2);
	}
}
