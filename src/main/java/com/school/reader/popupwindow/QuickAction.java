package com.school.reader.popupwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup window holding a row of action items (icons) and a second row of extra items (titles).
 * Subclasses position it themselves through {@link #mWindow}, {@link #mRootView} and
 * {@link #mScroller}; a click hands the item's action id to the listener and dismisses the popup.
 */
public class QuickAction implements PopupWindow.OnDismissListener {

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, View v, int pos, int actionId);
	}

	protected final Context mContext;
	protected final PopupWindow mWindow;
	protected final LinearLayout mRootView;
	protected final HorizontalScrollView mScroller;
	protected boolean mDidAction;
	protected int rootWidth = 0;

	private final LinearLayout mTrack;
	private final LinearLayout mTrackExtra;
	private final List<ActionItem> mItems = new ArrayList<ActionItem>();
	private OnActionItemClickListener mItemClickListener;
	private PopupWindow.OnDismissListener mDismissListener;
	private final int mOrientation;

	/**
	 * @param orientation 0 lays the items out in a row, any other value in a column
	 */
	public QuickAction(Context context, int orientation) {
		mContext = context;
		mOrientation = orientation;
		mWindow = new PopupWindow(context);
		mWindow.setBackgroundDrawable(new ColorDrawable(0xee333333));
		mWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		mWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		mWindow.setTouchable(true);
		mWindow.setFocusable(true);
		mWindow.setOutsideTouchable(true);
		mWindow.setOnDismissListener(this);

		mRootView = new LinearLayout(context);
		mRootView.setOrientation(LinearLayout.VERTICAL);
		mScroller = new HorizontalScrollView(context);
		mTrack = new LinearLayout(context);
		mTrack.setOrientation(orientation == 0 ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
		mScroller.addView(mTrack);
		mRootView.addView(mScroller, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mTrackExtra = new LinearLayout(context);
		mTrackExtra.setOrientation(LinearLayout.HORIZONTAL);
		mRootView.addView(mTrackExtra);
		mWindow.setContentView(mRootView);
	}

	public void addActionItem(ActionItem action) {
		addItem(mTrack, action);
	}

	/** Adds an item to the second (text) row. */
	public void addActionItem_extra(ActionItem action) {
		addItem(mTrackExtra, action);
	}

	private void addItem(LinearLayout track, final ActionItem action) {
		mItems.add(action);
		final int pos = mItems.size() - 1;
		View view;
		if (action.getIcon() != null) {
			ImageView iv = new ImageView(mContext);
			iv.setImageDrawable(action.getIcon());
			view = iv;
		} else {
			TextView tv = new TextView(mContext);
			tv.setText(action.getTitle());
			tv.setTextColor(0xffffffff);
			tv.setPadding(16, 8, 16, 8);
			view = tv;
		}
		view.setFocusable(true);
		view.setClickable(true);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mItemClickListener != null) {
					mItemClickListener.onItemClick(QuickAction.this, v, pos, action.getActionId());
				}
				mDidAction = true;
				dismiss();
			}
		});
		track.addView(view);
	}

	public ActionItem getActionItem(int index) {
		return mItems.get(index);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mItemClickListener = listener;
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		mDismissListener = listener;
	}

	/** Called before the window is shown. */
	protected void preShow() {
		mWindow.setContentView(mRootView);
	}

	/** Picks the window animation for a popup above or below its anchor. */
	protected void setAnimationStyle(int screenWidth, int requestedX, boolean onTop) {
		mWindow.setAnimationStyle(onTop ? android.R.style.Animation_Dialog : android.R.style.Animation_Toast);
	}

	public void show(View anchor) {
		preShow();
		mDidAction = false;
		mWindow.showAtLocation(anchor, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	public void dismiss() {
		mWindow.dismiss();
	}

	public boolean isShowing() {
		return mWindow.isShowing();
	}

	@Override
	public void onDismiss() {
		if (mDismissListener != null) {
			mDismissListener.onDismiss();
		}
	}
}
