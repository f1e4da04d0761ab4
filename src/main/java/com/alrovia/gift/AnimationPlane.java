/*
 * Inflates a plane layout, spins its two propellers forever, and, when given the screen size,
 * plays a fly-in, hold and fly-out animation across the screen. initView runs in every constructor
 * and must inflate before startWheelRunning looks up the propeller views. Only the constructors
 * taking mScreen call startAnimation; the others just spin the propellers. Start and end are
 * posted to the optional AnimationCallback, and fillAfter leaves the plane at its off-screen end
 * state.
 */
package com.alrovia.gift;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AccelerateInterpolator;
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

public class AnimationPlane extends RelativeLayout {

	/**
	 * Whole plane timeline in ms, including the 100 ms opening delay.
	 */
	private int defaultTimeLen = 5000;
	/**
	 * Pause in ms between the end of fly-in and the start of fly-out.
	 */
	private int holdTime = 2000;
	private AnimationCallback mCallback;

	public AnimationPlane(Context context) {
		super(context);
		initView(context);

	}

	public AnimationPlane(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public AnimationPlane(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * mScreen is read as {width, height}; the animation starts at once, without a callback.
	 */
	public AnimationPlane(Context context, int[] mScreen) {
		super(context);
		initView(context);
		startAnimation(mScreen);
	}

	public AnimationPlane(Context context, int[] mScreen,
			AnimationCallback callback) {
		super(context);
		this.mCallback = callback;
		initView(context);
		startAnimation(mScreen);
	}

	private void initView(Context context) {
		LayoutInflater.from(context)
				.inflate(R.layout.view_gift_plane, this, true);
		startWheelRunning();
	}

	public void startAnimation(final int[] mScreen) {
		// Reserves the 100 ms start offset. The field shrinks on every call. Example: 5000 becomes
		// 4900, so fromtime = (4900 - 2000) / 2 = 1450. That gives fly-in 100–1550 ms, hold until
		// 3550 ms, and fly-out until 5000 ms.
		defaultTimeLen = defaultTimeLen - 100;
		// 飞入与飞出时长相同，中间停留holdTime
		final int fromtime = (defaultTimeLen - holdTime) / 2;
		final int endtime = fromtime;

		// Fly-in starts one full screen width to the left of the resting place.
		int wdths = -mScreen[0] * 1;

		final float fromX = mScreen[0]; // from左到右屏幕宽度
		final float fromX1 = wdths; // 飞机飞入起点x坐标
		final float fromX2 = 0; // 飞机飞入终点坐标，也是飞出起点坐标
		final float toX = fromX; // 飞机飞出终点x坐标
		// The vertical start offset is a quarter of the width, with integer division: 1080 gives
		// 270, so fly-in starts 270 px above.
		final float fromY1 = mScreen[0] / 4;
		final float fromY2 = 0;
		final float toY = mScreen[1];
		final float f1 = 0.7f;
		final float f2 = 1f;
		final float f3 = 1f;
		final float f4 = 1.5f;
		// Moves from (−width, −fromY1) to the layout's own position over fromtime ms, after the
		// 100 ms delay.
		TranslateAnimation translateAnimationIn = new TranslateAnimation(
				Animation.ABSOLUTE, fromX1, Animation.ABSOLUTE, fromX2,
				Animation.ABSOLUTE, -fromY1, Animation.ABSOLUTE, fromY2);
		translateAnimationIn.setDuration(fromtime);
		//开始动画延时长
		translateAnimationIn.setStartOffset(100);
		translateAnimationIn.setInterpolator(new DecelerateInterpolator());	

		// 飞入时从0.7倍放大到原大小
		ScaleAnimation scaleInAnimation = new ScaleAnimation(f1, f2, f1, f2,
				ScaleAnimation.RELATIVE_TO_PARENT, 1f,
				ScaleAnimation.RELATIVE_TO_PARENT, (mScreen[1] / 2 - fromY1)
						/ mScreen[1]);
		// The pivot sits at the parent's right edge and at (height/2 − fromY1)/height down, e.g.
		// (960 − 270)/1920 ≈ 0.36 for 1080×1920.
		scaleInAnimation.setDuration(fromtime);
		scaleInAnimation.setStartOffset(100);
		scaleInAnimation.setInterpolator(new DecelerateInterpolator());		

		// 飞出：加速移向屏幕右下方
		TranslateAnimation coursetranslate = new TranslateAnimation(
				Animation.ABSOLUTE, fromX2, Animation.ABSOLUTE, toX,
				Animation.ABSOLUTE, fromX2, Animation.ABSOLUTE, toY);
		// Translates from (0, 0) to (width, height); the y start reuses fromX2, which is 0.
		coursetranslate.setDuration(endtime);
		// Fly-out begins once fly-in plus holdTime have passed and ends by the 100 ms offset plus defaultTimeLen.
		coursetranslate.setStartOffset(100 + fromtime + holdTime);
		coursetranslate.setInterpolator(new AccelerateInterpolator());	

		// 飞出时放大到1.5倍
		ScaleAnimation scaleOutAnimation = new ScaleAnimation(f3, f4, f3, f4,
				ScaleAnimation.RELATIVE_TO_PARENT, 0.5f,
				ScaleAnimation.RELATIVE_TO_PARENT, 0.5f);
		// Grows from 1 to 1.5 about the parent's center during fly-out.
		scaleOutAnimation.setDuration(endtime);
		scaleOutAnimation.setStartOffset(100 + fromtime + holdTime);
		scaleOutAnimation.setInterpolator(new AccelerateInterpolator());

		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(translateAnimationIn);
		animationSet.addAnimation(scaleInAnimation);
		animationSet.addAnimation(coursetranslate);
		animationSet.addAnimation(scaleOutAnimation);
		// Keeps the plane at its last offset and 1.5 scale after the set ends.
		animationSet.setFillAfter(true);
		startAnimation(animationSet);

		animationSet.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				AnimationPlane.this.post(new Runnable() {
					@Override
					public void run() {
						if (mCallback != null) {
							mCallback.onAnimationStart(AnimationPlane.this);
						}
					}

				});
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Posted so the callback runs as its own UI-thread message after the frame that
				// ended the set.
				AnimationPlane.this.post(new Runnable() {
					@Override
					public void run() {
						if (mCallback != null) {
							mCallback.onAnimationEnd(AnimationPlane.this);
						}
					}
				});
			}
		});

	}

	/**
	 * Both propellers get identical animations: one full 360-to-0 turn each 500 ms, linear,
	 * repeating without end.
	 */
	public void startWheelRunning() {
		// These views exist only after initView's inflate, so this must not run before it.
		ImageView propellerLeft = (ImageView) findViewById(R.id.gift_plane_propeller_left);
		ImageView propellerRight = (ImageView) findViewById(R.id.gift_plane_propeller_right);
		RotateCameraAnimation propellerAnimationLeft = new RotateCameraAnimation(
				360.f, 0f, 1, 0.5f, 1, 0.5f);
		propellerAnimationLeft.setRepeatCount(Animation.INFINITE);

		propellerAnimationLeft.rotateCamera(0, -30f, 0);
		propellerAnimationLeft.setInterpolator(new LinearInterpolator());
		propellerAnimationLeft.setDuration(500);
		propellerLeft.startAnimation(propellerAnimationLeft);

		RotateCameraAnimation propellerAnimationRight = new RotateCameraAnimation(
				360.f, 0f, 1, 0.5f, 1, 0.5f);
		propellerAnimationRight.setRepeatCount(Animation.INFINITE);
		propellerAnimationRight.rotateCamera(0, -30f, 0);
		propellerAnimationRight.setInterpolator(new LinearInterpolator());
		propellerAnimationRight.setDuration(500);
		propellerRight.startAnimation(propellerAnimationRight);
	}

}
