package org.geometerplus.android.fbreader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alrovia.R;
import com.alrovia.util.DensityUtil;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

/**
 * The floating panel of a fresh text selection (note, search, feedback, dictionary, translation,
 * delete), placed under the end of the selection.
 */
class SelectionPopup extends ButtonsPopupPanel {
	final static String ID = "SelectionPopup";

	private LinearLayout mFBReaderPop;
	private FBReader activity = null;

	SelectionPopup(FBReaderApp fbreader) {
		super(fbreader);
	}

	@Override
	public String getId() {
		return ID;
	}

	@Override
	public void createControlPanel(FBReader activity, RelativeLayout root) {
		// The window is rebuilt only when none exists or the hosting activity has changed.
		if (myWindow == null || activity != myWindow.getActivity()) {
			this.activity = activity;
			myWindow = new PopupWindow(activity, root, PopupWindow.Location.Floating);
			mFBReaderPop = (LinearLayout) ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.reading_popwindow_epub, null).findViewById(R.id.reading_popwin_root);
			addView(mFBReaderPop);
		}
	}

	/** Places the panel under the selection end, or above it when there is no room below. */
	public void move(int selectionEndX, final int selectionEndY) {
		if (myWindow == null) {
			return;
		}
		int distance = activity != null ? DensityUtil.dip2px(activity, 95) : 95;
		int screenHeight = ((View) myWindow.getParent()).getHeight();
		final int topMargin = selectionEndY > screenHeight - distance ? Math.max(0, selectionEndY - distance) : selectionEndY + distance / 3;
		myWindow.post(new Runnable() {
			@Override
			public void run() {
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) myWindow.getLayoutParams();
				layoutParams.topMargin = topMargin;
				myWindow.setLayoutParams(layoutParams);
			}
		});
	}
}
