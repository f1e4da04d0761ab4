/*
 * A LinearLayout panel that adds itself, hidden, to a given RelativeLayout and inflates one of
 * three layouts chosen by Location. Only BottomFlat fades; the other locations toggle visibility
 * directly. show() and hide() post to the UI thread. Before starting a new alpha animation, the
 * animated path ends any running fade. The fade's end listeners clear myShowHideAnimator, and a
 * finished hide also sets GONE. The panel consumes all touches, and single-view addView calls land
 * in the inflated tools_plate container.
 */
package com.valteren.reader.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alrovia.R;

public class PopupWindow extends LinearLayout {
	
	private Animator.AnimatorListener myEndShowListener;
	private Animator.AnimatorListener myEndHideListener;

	/**
	 * True only for BottomFlat; decides whether show/hide fade or switch visibility at once.
	 */
	private final boolean myAnimated;
	/**
	 * The fade currently running, or null; set when a fade starts and cleared by both end
	 * listeners.
	 */
	private Animator myShowHideAnimator;
	
	private final Activity activity;
	
	Activity getActivity() {
		return activity;
	}

	public static enum Location {
		BottomFlat, Bottom, Floating
	}

	public PopupWindow(Activity activity, RelativeLayout parent, Location location) {
		super(activity);
		this.activity = activity;
		this.setFocusable(false);
		final LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		RelativeLayout.LayoutParams params;

		// Floating gets no vertical rule, so its position comes from whatever margins a caller
		// sets later.
		switch (location) {
		case Floating:
			params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT
			);
			inflater.inflate(R.layout.control_panel_floating, this, true);
			myAnimated = false;
			break;
		case Bottom:
			params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT
			);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			inflater.inflate(R.layout.control_panel_bottom, this, true);
			myAnimated = false;
			break;
		case BottomFlat:
		default:
			params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT
			);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			inflater.inflate(R.layout.control_panel_bottom_flat, this, true);
			myAnimated = true;
			break;
		}
		
		setBackgroundColor(Color.TRANSPARENT);

		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		parent.addView(this, params);
		// The panel starts GONE and appears only after show().
		setVisibility(GONE);
		// Animator classes need Honeycomb, so on older versions the listeners stay null and the
		// non-animated paths are always taken.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			initAnimator();
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consuming every touch keeps taps on the panel from reaching views beneath it.
		return true;
	}
	
	@Override
	public void addView(View view) {
		// Redirects single-view additions into the tools_plate container of the inflated layout,
		// so callers' buttons go inside the plate.
		LinearLayout linearLayout = (LinearLayout)findViewById(R.id.tools_plate); 
		linearLayout.addView(view);

	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initAnimator() {
		myEndShowListener = new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animator) {
				myShowHideAnimator = null;
				// Relayout after the fade-in so the panel's final size is applied.
				PopupWindow.this.requestLayout();
			}
		};
		myEndHideListener = new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animator) {
				myShowHideAnimator = null;
				// Hiding only becomes GONE when the fade ends; until then the panel stays VISIBLE
				// at falling alpha.
				PopupWindow.this.setVisibility(GONE);
			}
		};
	}

	public void show() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				showInternal();
			}
		});
	}

	private void showInternal() {
		if (!myAnimated || Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			setVisibility(VISIBLE);
		} else {
			showAnimatedInternal();
		}
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void showAnimatedInternal() {
		if (myShowHideAnimator != null) {
			// end() runs the old fade's end listener immediately. Example: show during a hide fade
			// first makes the panel GONE, so the check below passes and a fresh fade-in starts.
			myShowHideAnimator.end();
		}

		// Repeated show calls on a visible panel do nothing.
		if (this.getVisibility() == VISIBLE)
			return;
		this.setVisibility(VISIBLE);
		this.setAlpha(0f);

		final AnimatorSet set = new AnimatorSet();
		set.play(ObjectAnimator.ofFloat(PopupWindow.this, "alpha", 1f));
		set.addListener(myEndShowListener);
		myShowHideAnimator = set;
		set.start();
	}

	public void hide() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				hideInternal();
			}
		});
	}

	private void hideInternal() {
		if (!myAnimated || Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			setVisibility(GONE);
		} else {
			hideAnimatedInternal();
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void hideAnimatedInternal() {
		if (myShowHideAnimator != null) {
			myShowHideAnimator.end();
		}

		// A panel already GONE needs no fade-out.
		if (this.getVisibility() == GONE)
			return;
		this.setAlpha(1f);

		final AnimatorSet set = new AnimatorSet();
		set.play(ObjectAnimator.ofFloat(PopupWindow.this,  "alpha", 0f));
		set.addListener(myEndHideListener);
		myShowHideAnimator = set;
		set.start();
	}
}
