/*
 * Inflates a fireworks layout into this RelativeLayout and plays it immediately at inflation: a
 * one-shot frame-animated flash that is stopped and faded out at 450 ms, then four burst images
 * that scale and fade in 100 ms apart. Every constructor therefore starts the animation.
 * onAnimationStart is delivered synchronously only if a callback is already stored when initView
 * runs. onAnimationEnd is posted once the last image's set finishes.
 */
package com.alrovia.gift;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alrovia.R;

import java.util.ArrayList;
import java.util.List;

public class AnimationFireworks extends RelativeLayout {
	private int defaultTimeLen = 5000;
	private AnimationCallback mCallback;

	public AnimationFireworks(Context context) {
		super(context);
		initView(context);
	}

	public AnimationFireworks(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public AnimationFireworks(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	/**
	 * The callback is stored before initView, which starts the animation and delivers
	 * onAnimationStart.
	 */
	public AnimationFireworks(Context context, AnimationCallback callback) {
		super(context);
		mCallback = callback;
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.view_gift_fireworks, this, true);
		// Starting here means inflation from XML also plays the animation.
		startAnimation();
	}

	public void startAnimation() {
		ImageView fire = (ImageView) findViewById(R.id.gift_fireworks_fire);
		List<ImageView> chars = new ArrayList<ImageView>();
		chars.add((ImageView) findViewById(R.id.gift_fireworks_flower1));
		chars.add((ImageView) findViewById(R.id.gift_fireworks_flower2));
		chars.add((ImageView) findViewById(R.id.gift_fireworks_flower3));
		chars.add((ImageView) findViewById(R.id.gift_fireworks_flower4));

		// The fire image's drawable must be an AnimationDrawable or this cast throws; its frames
		// play once, starting now.
		final AnimationDrawable spinner = (AnimationDrawable) fire.getDrawable();
		spinner.setOneShot(true);
		spinner.start();
		if (mCallback != null) {
			mCallback.onAnimationStart(this);
		}

		// At 450 ms the frames stop and the fire fades over 50 ms, then it is set INVISIBLE so it
		// does not return at full alpha.
		postDelayed(new Runnable() {

			@Override
			public void run() {
				spinner.stop();
				AlphaAnimation animation = new AlphaAnimation(1f, 0f);
				animation.setDuration(50);
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						fire.setVisibility(INVISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}
				});
				fire.startAnimation(animation);

			}
		}, 450);

		for (int i = 0; i < 4; i++) {
			ImageView iv = (ImageView) chars.get(i);

			// With the default budget: (5000 - 450) / 2 - 500 = 1775 ms, split into a 1420 ms
			// fade-in and a 355 ms fade-out.
			int duration = (defaultTimeLen - 450) / 2 - 300 - 200;
			AlphaAnimation alphaIn = new AlphaAnimation(0, 1);
			alphaIn.setDuration(duration * 4 / 5);
			// Offsets are 450, 550, 650 and 750 ms.
			long startOffset = i * 100 + 450;
			alphaIn.setStartOffset(startOffset);
			alphaIn.setRepeatCount(1);
			alphaIn.setInterpolator(new DecelerateInterpolator());
			AlphaAnimation alphaOut = new AlphaAnimation(1, 0);
			alphaOut.setDuration(duration / 5);
			// The fade-out begins as the fade-in ends; for i = 3 that is 300 + 1420 + 450 = 2170
			// ms.
			alphaOut.setStartOffset(i * 100 + duration * 4 / 5 + 450);
			alphaOut.setRepeatCount(1);
			alphaOut.setInterpolator(new DecelerateInterpolator());
			ScaleAnimation scale = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			scale.setDuration(duration);
			scale.setStartOffset(startOffset);
			scale.setRepeatCount(1);
			scale.setInterpolator(new DecelerateInterpolator());
			AnimationSet set = new AnimationSet(true);
			set.addAnimation(scale);
			set.addAnimation(alphaIn);
			set.addAnimation(alphaOut);

			set.setInterpolator(new DecelerateInterpolator());
			// fillAfter leaves each image in its faded-out end state.
			set.setFillAfter(true);
			iv.startAnimation(set);
			// Only the last, latest-starting image reports the end, posted to run after the
			// animation pass.
			if (i == 3) {
				set.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						post(new Runnable() {
							@Override
							public void run() {
								if (mCallback != null) {
									mCallback.onAnimationEnd(AnimationFireworks.this);
								}
							}
						});
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}
				});
			}
		}
	}

	public AnimationCallback getCallback() {
		return mCallback;
	}

	/**
	 * A callback set after construction has missed onAnimationStart, but still receives
	 * onAnimationEnd if it is set before the last set finishes.
	 */
	public void setCallback(AnimationCallback callback) {
		mCallback = callback;
	}
}
