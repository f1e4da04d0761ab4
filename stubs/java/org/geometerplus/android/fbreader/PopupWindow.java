/*
 * Stand-in for the FBReader engine (org.geometerplus.android), which no registry serves: the panel's window,
 * added to the screen's root layout and hidden until shown.
 */
package org.geometerplus.android.fbreader;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class PopupWindow extends LinearLayout {
	public static enum Location {
		BottomFlat, Bottom, Floating
	}

	private final Activity myActivity;

	public PopupWindow(Activity activity, RelativeLayout root, Location location) {
		super(activity);
		myActivity = activity;
		setOrientation(VERTICAL);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				location == Location.BottomFlat ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		if (location != Location.Floating) {
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		}
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		root.addView(this, params);
		setVisibility(GONE);
	}

	public Activity getActivity() {
		return myActivity;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	public void show() {
		myActivity.runOnUiThread(new Runnable() {
			public void run() {
				setVisibility(VISIBLE);
			}
		});
	}

	public void hide() {
		myActivity.runOnUiThread(new Runnable() {
			public void run() {
				setVisibility(GONE);
			}
		});
	}
}
