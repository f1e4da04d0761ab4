/*
 * Shows a floating popup panel, built on ButtonsPopupPanel, that inflates the modiing_popwindow
 * layout into a PopupWindow inside the reader's RelativeLayout and places it near the end point of
 * a selection. createControlPanel builds the window once per activity and records the popup's
 * width after its first layout. move then chooses a background image by which third of the screen
 * width the x position falls in, and sets margins that keep the popup inside its parent. show_
 * runs the base class show and then showModiingPopup.
 */
package com.valteren.reader.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alrovia.R;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.Logger;
import com.valteren.reader.XhtmlViewActivity;

public class ModiingPopup extends ButtonsPopupPanel {
	/**
	 * Measured width of the popup root. It stays 0 until the posted measurement runs, and until
	 * then move centres the popup with a half-width of 0.
	 */
	private int popwith;
	public static final String ID = "ModiingPopup";

	public ModiingPopup(SCReaderApp xhtmlReader) {
		super(xhtmlReader);
	}

	@Override
	public String getId() {
		return ID;
	}

	LinearLayout mFBReaderPop;

	@Override
	public void createControlPanel(XhtmlViewActivity activity,
			RelativeLayout real) {
		// A window already built for this same activity is reused; a different activity gets a new
		// window.
		if (myWindow != null && activity == myWindow.getActivity()) {
			return;
		}
		this.activity = activity;

		myWindow = new PopupWindow(activity, real, PopupWindow.Location.Floating);
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mFBReaderPop = (LinearLayout) inflater.inflate(R.layout.modiing_popwindow, null)
				.findViewById(R.id.modiing_popwin_root);
		// The width is read in a posted runnable because the view has no size until it has been
		// laid out.
		mFBReaderPop.post(new Runnable() {
			@Override
			public void run() {
				popwith = mFBReaderPop.getWidth();
			}
		});
		addView2(mFBReaderPop);
	}

	@Override
	protected void show_() {
		super.show_();
		showModiingPopup();
	}

	public void move(int selectionEndX, int selectionEndY) {
		// Keeps the popup at least 95 dp above the parent's bottom edge; without an activity the
		// value stays at 95 raw pixels.
		final int h = 95;
		int distance = h;
		if (activity != null) {
			distance = DensityUtil.dip2px(activity, distance);
		}
		final int i;
		final int t;
		if (myWindow != null) {
			final int screenHeight = ((View) myWindow.getParent()).getHeight();
			final int screenWith = ((View) myWindow.getParent()).getWidth();
			ScaleAnimation anim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
					0.5f);
			anim.setDuration(300);
			anim.setFillAfter(true);
			mFBReaderPop.setAnimation(anim);
			// The background image is chosen per third of the parent width; the edge images are
			// used only when the popup's half-width would cross that side.
			if (selectionEndX < screenWith / 3) {
				Logger.i("SelecttionPopup", "selectionEndX小于屏的1/3");
				if (selectionEndX < popwith / 2) {
					mFBReaderPop.setBackgroundResource(R.drawable.reading_popwin_down);
				} else {
					mFBReaderPop
							.setBackgroundResource(R.drawable.reading_popwin_down_center);
				}
			} else if (selectionEndX > screenWith / 3
					&& selectionEndX < screenWith / 3 * 2) {
				Logger.i("SelecttionPopup", "selectionEndX小于屏的2/3");
				mFBReaderPop
						.setBackgroundResource(R.drawable.reading_popwin_down_center);
			} else if (selectionEndX >= screenWith / 3 * 2
					&& selectionEndX < screenWith) {
				Logger.i("SelecttionPopup", "selectionEndX大于屏的2/3");
				if (screenWith - selectionEndX < popwith / 2) {
					mFBReaderPop.setBackgroundResource(R.drawable.reading_popwin_down_right);
				} else {
					mFBReaderPop
							.setBackgroundResource(R.drawable.reading_popwin_down_center);
				}
			}
			// Clamps the left margin. With width 1080 and popwith 400: x=500 gives 300, x=1000
			// gives 680, and x=100 gives 0.
			if (selectionEndX < screenWith - popwith / 2
					&& selectionEndX >= popwith / 2) {
				i = selectionEndX - popwith / 2;
			} else if (selectionEndX > popwith / 2) {
				i = screenWith - popwith;
			} else {
				i = 0;
			}

			// Clamps the top margin. With height 1920 and distance 285 px, y=1800 gives 1635,
			// while y=900 stays 900.
			if (selectionEndY <= screenHeight - distance) {
				t = selectionEndY;
			} else {
				t = screenHeight - distance;
			}
			// The margins are applied in a posted runnable after the current layout pass. The cast
			// assumes the window sits in a RelativeLayout, so the margins are relative to that
			// parent.
			myWindow.post(new Runnable() {
				@Override
				public void run() {
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) myWindow.getLayoutParams();
					layoutParams.leftMargin = i;
					layoutParams.topMargin = t;
					layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
					layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
					myWindow.setLayoutParams(layoutParams);
				}
			});
		}
	}
}
