/*
 * Inflates a gift layout into this RelativeLayout and plays a timed sequence on its children: a
 * frame-animated flash shown at 500 ms and faded out at 950 ms, four burst images that scale and
 * fade in 100 ms apart, a looping frame-animated rabbit that slides up while fading in, four
 * character images that pop in 250 ms apart, and a fade of the whole view starting at 4500 ms.
 * Only the constructor taking a callback starts the sequence itself; the other constructors only
 * inflate, so callers must then call startAnimation. The callback gets onAnimationStart
 * synchronously inside startAnimation, and onAnimationEnd after the last burst image's set
 * finishes.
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
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alrovia.R;

import java.util.ArrayList;
import java.util.List;

public class AnimationAutumnRabbit extends RelativeLayout {
	/**
	 * Time budget in ms from which the burst length is derived: (5000 - 950) / 2 - 300 - 200 =
	 * 1525 ms.
	 */
	private int defaultTimeLen = 5000;
	private AnimationCallback mCallback;

	public AnimationAutumnRabbit(Context context) {
		super(context);
		initView(context);
	}

	public AnimationAutumnRabbit(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public AnimationAutumnRabbit(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	/**
	 * The callback is stored before startAnimation runs, because onAnimationStart is delivered
	 * during that call.
	 */
	public AnimationAutumnRabbit(Context context, int[] xy, AnimationCallback callback) {
		super(context);
		mCallback = callback;
		initView(context);
		startAnimation(context, xy);
	}

	private void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// attachToRoot is true, so the inflated children become children of this view and
		// startAnimation can find them with findViewById.
		inflater.inflate(R.layout.view_gift_autumn_rabbit, this, true);

	}

	public void startAnimation(Context context, int xy[]) {
		ImageView fire = (ImageView) findViewById(R.id.gift_fireworks_fire);
		List<ImageView> chars = new ArrayList<ImageView>();

		chars.add((ImageView) findViewById(R.id.gift_fireworks_flower1));
		chars.add((ImageView) findViewById(R.id.gift_fireworks_flower2));
		chars.add((ImageView) findViewById(R.id.gift_fireworks_flower3));
		chars.add((ImageView) findViewById(R.id.gift_fireworks_flower4));

		// The fire image's drawable must be an AnimationDrawable or this cast throws; one-shot
		// plays its frames once.
		final AnimationDrawable spinner = (AnimationDrawable) fire.getDrawable();
		spinner.setOneShot(true);
		postDelayed(new Runnable() {
			@Override
			public void run() {
				fire.setVisibility(VISIBLE);
				spinner.start();
			}
		}, 500);
		if (mCallback != null) {
			mCallback.onAnimationStart(this);
		}
		// At 950 ms the frames stop and the fire fades over 50 ms; it is then set INVISIBLE,
		// because without fillAfter it would snap back to full alpha.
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
		}, 950);

		long startOffset = 0;
		for (int i = 0; i < 4; i++) {
			ImageView iv = (ImageView) chars.get(i);

			// With the default budget this is 1525 ms, split into a 1220 ms fade-in and a 305 ms
			// fade-out.
			int duration = (defaultTimeLen - 950) / 2 - 300 - 200;
			AlphaAnimation alphaIn = new AlphaAnimation(0, 1);
			alphaIn.setDuration(duration * 4 / 5);
			// Staggers the four images by 100 ms: 950, 1050, 1150 and 1250 ms.
			startOffset = i * 100 + 950;

			alphaIn.setStartOffset(startOffset);
			alphaIn.setRepeatCount(1);
			alphaIn.setInterpolator(new DecelerateInterpolator());
			AlphaAnimation alphaOut = new AlphaAnimation(1, 0);
			alphaOut.setDuration(duration / 5);
			// The fade-out starts exactly where the fade-in ends; for i = 0 that is 0 + 1220 + 950
			// = 2170 ms.
			alphaOut.setStartOffset(i * 100 + duration * 4 / 5 + 950);

			alphaOut.setRepeatCount(1);
			alphaOut.setInterpolator(new DecelerateInterpolator());
			ScaleAnimation scale = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			scale.setDuration(duration);
			scale.setStartOffset(startOffset);
			scale.setRepeatCount(1);
			scale.setInterpolator(new DecelerateInterpolator());
			// Passing true makes the children share the set's interpolator.
			AnimationSet set = new AnimationSet(true);
			set.addAnimation(scale);
			set.addAnimation(alphaIn);
			set.addAnimation(alphaOut);

			set.setInterpolator(new DecelerateInterpolator());
			// fillAfter keeps the final state, which after the fade-out leaves each burst image
			// hidden.
			set.setFillAfter(true);
			iv.startAnimation(set);
			// Only the last image, which starts latest, reports the end; the callback is posted so
			// it runs after the animation pass returns.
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
									mCallback.onAnimationEnd(AnimationAutumnRabbit.this);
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

		ImageView rabbit = (ImageView) findViewById(R.id.iv_gift_rabbit);
		AnimationDrawable spinner2 = (AnimationDrawable) rabbit.getDrawable();
		// The rabbit's frames loop indefinitely.
		spinner2.setOneShot(false);
		spinner2.start();

		// Starts one own height below its place and slides up over 500 ms while fading in.
		TranslateAnimation trans = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 1, TranslateAnimation.RELATIVE_TO_SELF, 0);
		trans.setDuration(500);
		trans.setStartOffset(0);
		trans.setInterpolator(new DecelerateInterpolator());

		AlphaAnimation alphaIn = new AlphaAnimation(0, 1);
		alphaIn.setStartOffset(0);
		alphaIn.setDuration(500);

		alphaIn.setInterpolator(new DecelerateInterpolator());
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(trans);
		set.addAnimation(alphaIn);

		set.setFillAfter(true);
		rabbit.startAnimation(set);

		ImageView iv_char_1 = (ImageView) findViewById(R.id.iv_char_1);
		ImageView iv_char_2 = (ImageView) findViewById(R.id.iv_char_2);
		ImageView iv_char_3 = (ImageView) findViewById(R.id.iv_char_3);
		ImageView iv_char_4 = (ImageView) findViewById(R.id.iv_char_4);
		List<ImageView> charViews = new ArrayList<>();
		charViews.add(iv_char_1);
		charViews.add(iv_char_2);
		charViews.add(iv_char_3);
		charViews.add(iv_char_4);


		for (int i = 0; i < charViews.size(); i ++) {
			ImageView iv = charViews.get(i);

			AlphaAnimation alphaInChar = new AlphaAnimation(0, 1);
			int duration = 500;
			alphaInChar.setDuration(duration);
			// Characters appear at 250, 500, 750 and 1000 ms, each taking 500 ms.
			startOffset = (i + 1) * 250;

			alphaInChar.setStartOffset(startOffset);
			alphaInChar.setInterpolator(new DecelerateInterpolator());

			ScaleAnimation scale = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			scale.setDuration(duration);
			scale.setStartOffset(startOffset);
			scale.setInterpolator(new DecelerateInterpolator());

			AnimationSet setCharA = new AnimationSet(true);
			setCharA.addAnimation(alphaInChar);
			setCharA.addAnimation(scale);
			setCharA.setFillAfter(true);
			iv.startAnimation(setCharA);
		}

		AlphaAnimation animation = new AlphaAnimation(1f, 0f);
		animation.setStartOffset(4500);
		animation.setDuration(600);
		animation.setInterpolator(new DecelerateInterpolator());
		animation.setFillAfter(true);
		// This is View.startAnimation(Animation), not this method: the whole view fades from 4500
		// to 5100 ms and stays transparent through fillAfter.
		startAnimation(animation);
	}

	public AnimationCallback getCallback() {
		return mCallback;
	}

	/**
	 * A callback set after the sequence has started misses onAnimationStart.
	 */
	public void setCallback(AnimationCallback callback) {
		mCallback = callback;
	}
}
