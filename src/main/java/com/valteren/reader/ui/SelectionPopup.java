/*
 * Positions a floating popup next to a text selection. createControlPanel builds a Floating
 * PopupWindow at most once per activity, adds the reading_popwin_root layout to it, and reads that
 * layout's width after layout. move() places the window with margins below or above the selection
 * end and picks a background by the horizontal third that contains the end X. move2() replaces
 * those params with rules that pin it to the top, bottom or centre.
 */
package com.valteren.reader.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alrovia.R;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.Logger;
import com.valteren.reader.XhtmlViewActivity;

public class SelectionPopup extends ButtonsPopupPanel {
	
	public static final String ID = "SelectionPopup";
	
	@Override
	public String getId() {
		return ID;
	}
	
	public SelectionPopup(SCReaderApp xhtmlReader) {
		super(xhtmlReader);
	}
	
	LinearLayout mFBReaderPop;

	@Override
	public void createControlPanel(final XhtmlViewActivity activity, final RelativeLayout root) {
		// Reusing the window for the same activity keeps a second PopupWindow from being added to
		// the root.
		if (myWindow != null && activity == myWindow.getActivity()) {
			return;
		}

		this.activity = activity;
		myWindow = new PopupWindow(activity, root, PopupWindow.Location.Floating);
		LayoutInflater flater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = flater.inflate(R.layout.reading_popwindow_epub, null);
		mFBReaderPop = (LinearLayout) v.findViewById(R.id.reading_popwin_root);
		// Width is 0 until the view is laid out, so it is read in a posted runnable; move() before
		// that sees popwith 0.
		mFBReaderPop.post(new Runnable() {
			
			@Override
			public void run() {
				popwith = mFBReaderPop.getWidth();
			}
		});
		this.addView(mFBReaderPop);
	}

	private int popwith;
	
	public void move(int startX, int line1, int endX, int endY) {
		// 95 and 40 are dp values converted to pixels; without an activity they stay raw pixels.
		int distance = 95, const_distance = 40;
		if(activity != null) {
			distance = DensityUtil.dip2px(activity, distance);
			const_distance = DensityUtil.dip2px(activity, const_distance);
		}
		final int topMargin, leftMargin;
		if (myWindow != null) {
			final int parentHeight = ((View)myWindow.getParent()).getHeight();
			final int parentWidth = ((View)myWindow.getParent()).getWidth();
			
			ScaleAnimation animation =new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,Animation.RELATIVE_TO_SELF, 0.5f ,Animation.RELATIVE_TO_SELF, 0.5f);  
	        animation.setDuration(300);//设置动画持续时间  
	        animation.setFillAfter(true);//动画执行完后是否停留在执行完的状态  
                                            
	        mFBReaderPop.setAnimation(animation);

			// Example with parentWidth 1080: thirds end at 360 and 720, so endX 100 with popwith
			// 400 is under 200 and gets reading_popwin_down. An endX of exactly 360, or one of
			// 1080 or more, matches no branch and keeps the previous background.
			if (endX < parentWidth / 3) {
				Logger.i("SelecttionPopup", "selectionEndX小于屏幕1/3");
				if (endX < popwith / 2) {
					mFBReaderPop
							.setBackgroundResource(R.drawable.reading_popwin_down);
				} else {
					mFBReaderPop
							.setBackgroundResource(R.drawable.reading_popwin_down_center);
				}

			} else if (endX > parentWidth / 3 && endX < parentWidth / 3 * 2) {
				Logger.i("SelecttionPopup", "selectionEndX小于屏幕2/3");
				mFBReaderPop
						.setBackgroundResource(R.drawable.reading_popwin_down_center);
			} else if (endX >= parentWidth / 3 * 2 && endX < parentWidth) {
				Logger.i("SelecttionPopup", "selectionEndX大于屏幕2/3");
				if (parentWidth - endX < popwith / 2) {
					mFBReaderPop
							.setBackgroundResource(R.drawable.reading_popwin_down_right);
				} else {
					mFBReaderPop
							.setBackgroundResource(R.drawable.reading_popwin_down_center);
				}

			}

			// Centres the popup on endX, clamped to the parent. With parentWidth 1080 and popwith
			// 400, endX 500 gives 300, endX 1000 gives 680, and endX 100 gives 0.
			if ((endX >= (popwith / 2))
					&& (endX < parentWidth - (popwith / 2))) {
				leftMargin = endX - (popwith / 2);
			} else if (endX > (popwith / 2)) {
				leftMargin = parentWidth - popwith;
			} else {
				leftMargin = 0;
			}
			// The popup goes below the selection end when distance fits underneath. Otherwise it
			// sits distance above line1, never higher than const_distance from the top, and
			// switches to the upward background.
			if ((endY)<= parentHeight - distance) {
				topMargin = endY + const_distance;
			} else {
				int temp = line1 - distance;
				if (temp < 0) {
					topMargin = const_distance;
				} else {
					topMargin = temp;
				}
				
				mFBReaderPop
				.setBackgroundResource(R.drawable.reading_popwin_up_center);		
			}

			// Posted so the new margins are applied on the window's UI queue after the current
			// pass.
			myWindow.post(new Runnable() {
				public void run() {
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) myWindow
							.getLayoutParams();
					params.leftMargin = leftMargin;
					params.topMargin = topMargin;
					params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
					params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					myWindow.setLayoutParams(params);
				}
			});
		}
	}

	public void move2(int selectionStartY, int selectionEndY) {
		if (myWindow != null) {
			// Fresh params discard any margins set by move(), so only the rule chosen below
			// positions the window.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			final int windowHeight = ((View) myWindow.getParent()).getHeight();
			int positionRule;
			final int spaceBelow = windowHeight - selectionEndY;
			final int spaceAbove = selectionStartY;
			// The side with more room wins, but only if it exceeds the window height plus 20
			// pixels. Example: parent 1000, selection 300 to 400, window 200: 600 below exceeds
			// 220, giving ALIGN_PARENT_BOTTOM.
			if (spaceBelow > spaceAbove) {
				if (spaceBelow > myWindow.getHeight() + 20) {
					positionRule = RelativeLayout.ALIGN_PARENT_BOTTOM;
				} else {
					positionRule = RelativeLayout.CENTER_VERTICAL;
				}
			} else {
				if (spaceAbove > myWindow.getHeight() + 20) {
					positionRule = RelativeLayout.ALIGN_PARENT_TOP;
				} else {
					positionRule = RelativeLayout.CENTER_VERTICAL;
				}
			}
			layoutParams.addRule(positionRule);
			myWindow.setLayoutParams(layoutParams);
		}
	}
}
