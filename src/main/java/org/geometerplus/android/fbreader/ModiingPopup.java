/*
 * Floating popup panel that inflates its layout once per activity, reads its width after layout,
 * and in move places itself near the selection end. The move also runs a scale-in animation and
 * picks a background arrow by which third of the screen the selection ends in. createControlPanel
 * must run before move, and popwith stays 0 until the posted width read has run.
 */
package org.geometerplus.android.fbreader;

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

import org.geometerplus.fbreader.fbreader.FBReaderApp;

class ModiingPopup extends ButtonsPopupPanel {
	final static String ID = "ModiingPopup";

	private int popwith;
	LinearLayout mFBReaderPop;
	private FBReader activity = null;

	ModiingPopup(FBReaderApp fbreader) {
		super(fbreader);
	}

	@Override public String getId() {
		return ID;
	}

	@Override public void createControlPanel(FBReader activity, RelativeLayout root) {
		// Rebuilt only when there is no window yet or the activity has changed.
		if(myWindow == null || activity != myWindow.getActivity()) {
			this.activity = activity;
			myWindow = new PopupWindow(activity, root, PopupWindow.Location.Floating);
			mFBReaderPop = (LinearLayout) ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.modiing_popwindow, null).findViewById(R.id.modiing_popwin_root);
			
			// The width is 0 before layout, so the read is posted to run after the view is laid
			// out.
			mFBReaderPop.post(new Runnable() {
				@Override public void run() {
					popwith = mFBReaderPop.getWidth();
				}
			});
			addView2(mFBReaderPop);
		}
	}

	@Override protected void show_() {
		super.show_();
		showModiingPopup();
	}

	public void move(final int selectionEndX, final int selectionEndY) {
		// Bottom clearance is 95 dp, converted to pixels when an activity is known; otherwise the
		// raw 95 is used.
		int distance = 95;
		int i;
		int left = 0;
		if(activity != null) {
			distance = DensityUtil.dip2px(activity, distance);
		}
		if(myWindow != null) {
			int screenHeight = ((View) myWindow.getParent()).getHeight();
			int screenWith = ((View) myWindow.getParent()).getWidth();
			// Scales from 0 to full size around the centre over 300 ms and keeps the final state.
			ScaleAnimation anim = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
			anim.setDuration(300);
			anim.setFillAfter(true);
			mFBReaderPop.setAnimation(anim);
			// Example with width 1080 (thirds at 360 and 720) and popwith 400: X=100 gives the
			// left arrow, X=500 the centre arrow, and X=1000 (80 < 200) the right arrow. An X of
			// exactly 360 matches no branch and keeps the previous background.
			if(selectionEndX < screenWith / 3) {
				Logger.i("SelecttionPopup", "selectionEndX小于屏的1/3");
				if(selectionEndX < popwith / 2)
					mFBReaderPop.setBackgroundResource(R.drawable.reading_popwin_down);
				else
					mFBReaderPop.setBackgroundResource(R.drawable.reading_popwin_down_center);
			} else if(selectionEndX > screenWith / 3 && selectionEndX < (screenWith / 3) * 2) {
				Logger.i("SelecttionPopup", "selectionEndX小于屏的2/3");
				mFBReaderPop.setBackgroundResource(R.drawable.reading_popwin_down_center);
			} else if(selectionEndX >= (screenWith / 3) * 2 && selectionEndX < screenWith) {
				Logger.i("SelecttionPopup", "selectionEndX大于屏的2/3");
				if(screenWith - selectionEndX < popwith / 2)
					mFBReaderPop.setBackgroundResource(R.drawable.reading_popwin_down_right);
				else
					mFBReaderPop.setBackgroundResource(R.drawable.reading_popwin_down_center);
			}
			// Same example: X=500 centres the popup at left 300, X=1000 pins it to the right edge
			// at 680, and X=100 leaves left at 0.
			if(selectionEndX < screenWith - popwith / 2 && selectionEndX >= popwith / 2)
				left = selectionEndX - popwith / 2;
			else if(selectionEndX > popwith / 2)
				left = screenWith - popwith;

			// Example: height 1920 and 95 dp at density 3 gives 285 px; a Y of 1800 is clamped to
			// 1635.
			if(selectionEndY > screenHeight - distance)
				i = screenHeight - distance;
			else
				i = selectionEndY;

			final int topMargin = i;
			final int leftMargin = left;
			// The margins are applied in a posted runnable; the cast expects the window's layout
			// params to be RelativeLayout params.
			myWindow.post(new Runnable() {
				@Override public void run() {
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) myWindow.getLayoutParams();
					layoutParams.leftMargin = leftMargin;
					layoutParams.topMargin = topMargin;
					layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
					layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
					myWindow.setLayoutParams(layoutParams);
				}
			});
		}
	}
}
