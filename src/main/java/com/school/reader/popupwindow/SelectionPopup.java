/*
 * Builds a selection popup on top of QuickAction and positions it next to the selected text. The
 * constructor runs setup once, which adds five colour swatch icons, a remove icon when
 * modiSelection is true, and five titled extra items whose ids depend on oType. The two-anchor
 * show calls preShow and then waits for a layout pass on both anchors. The startReady and endReady
 * flags are shared between the two layout listeners so that the second one to fire calls
 * showPopup. The single-anchor show places the popup at once, using a dp top offset from the
 * caller.
 */
package com.school.reader.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.school.reader.event.XEvent;
import com.school.utils.Utility;
import com.alrovia.R;

/**
 *	Popup shown for a text selection, offering highlight colors
 *  and text actions such as search, note and translate.
 */
public class SelectionPopup extends QuickAction {

	/**
	 * Set by the start anchor's layout listener. Together with endReady it decides which listener
	 * is the second to fire and so must show the popup.
	 */
	private boolean startReady;
	private boolean endReady;

	/**
	 * Ids given to ActionItem.setActionId. Each ADD id is 10 below its MODI partner: for example,
	 * ACTION_NOTE_ADD is 31 and ACTION_NOTE_MODI is 41. This lets one selection action be told
	 * apart by operate type.
	 */
	public interface ActionId {
		int ACTION_COLOR_GREEN = 1;
		int ACTION_COLOR_PINK = 2;
		int ACTION_COLOR_PURPLE = 3;
		int ACTION_COLOR_REMOVE = 4;
		int ACTION_COLOR_YELLOW = 5;

		int ACTION_FACEBOOK = 6;
		int ACTION_TWITTER = 7;
		int ACTION_EMAIL = 8;

		int ACTION_COPY = 12;
		int ACTION_SHARE = 11;
		int ACTION_UNDERLINE = 10;

		int ACTION_COLOR_CC0000 = 20;
		int ACTION_COLOR_FF6600 = 21;
		int ACTION_COLOR_308000 = 22;
		int ACTOIN_COLOR_009264 = 23;
		int ACTION_COLOR_0066CC = 24;
		
		int ACTION_SEARCH_ADD = 30;
		int ACTION_NOTE_ADD = 31;
		int ACTION_JIUCUO_ADD = 32;
		int ACTION_DELETE_ADD = 33;
		int ACTION_TRANSLATE_ADD = 34;
		
		int ACTION_SEARCH_MODI = 40;
		int ACTION_NOTE_MODI = 41;
		int ACTION_JIUCUO_MODI = 42;
		int ACTION_DELETE_MODI = 43;
		int ACTION_TRANSLATE_MODI = 44;
	}

	/**
	 * Both flags start false, and the item list is built once here. Changing the offered actions
	 * therefore needs a new popup.
	 */
	public SelectionPopup(Context context,boolean modiSelection,XEvent.OPERATE_TYPE oType) {
		super(context, 0);
		this.startReady = false;
		this.endReady = false;
		
		setup(modiSelection,oType);
	}

	/**
	 * The swatches always come first, in id order 20 to 24, followed by the optional remove icon
	 * and then the extra row. They use addActionItem, while the titled items use
	 * addActionItem_extra.
	 */
	private void setup(boolean modiSelection,XEvent.OPERATE_TYPE oType) {
		ActionItem item = new ActionItem();
		item.setActionId(ActionId.ACTION_COLOR_CC0000);
		item.setIcon(mContext.getResources().getDrawable(
				R.drawable.longpress_color1_cc0000));
		addActionItem(item);

		item = new ActionItem();
		item.setActionId(ActionId.ACTION_COLOR_FF6600);
		item.setIcon(mContext.getResources().getDrawable(
				R.drawable.longpress_color2_ff6600));
		addActionItem(item);

		item = new ActionItem();
		item.setActionId(ActionId.ACTION_COLOR_308000);
		item.setIcon(mContext.getResources().getDrawable(
				R.drawable.longpress_color3_308000));
		addActionItem(item);
		
		item = new ActionItem();
		item.setActionId(ActionId.ACTOIN_COLOR_009264);
		item.setIcon(mContext.getResources().getDrawable(
				R.drawable.longpress_color4_009264));
		addActionItem(item);
		
		item = new ActionItem();
		item.setActionId(ActionId.ACTION_COLOR_0066CC);
		item.setIcon(mContext.getResources().getDrawable(
				R.drawable.longpress_color5_0066cc));
		addActionItem(item);
		
		// Only an existing selection (modiSelection true) gets the ACTION_COLOR_REMOVE trash icon.
		if (modiSelection) {
			item = new ActionItem();
			item.setActionId(ActionId.ACTION_COLOR_REMOVE);
			item.setIcon(mContext.getResources().getDrawable(R.drawable.ic_trash));
			addActionItem(item);
		}
		// The enum is compared with ==, so a null oType, or any value other than OPERATE_ADD or
		// OPERATE_MODI, adds no extra items and causes no exception.
		if (oType == XEvent.OPERATE_TYPE.OPERATE_ADD) {
			ActionItem actionItem = new ActionItem();
			actionItem.setActionId(ActionId.ACTION_SEARCH_ADD);
			actionItem.setTitle("搜索"); 
			addActionItem_extra(actionItem);
			
			actionItem = new ActionItem();
			actionItem.setActionId(ActionId.ACTION_NOTE_ADD);
			actionItem.setTitle("笔记"); 
			addActionItem_extra(actionItem);
			
			actionItem = new ActionItem();
			actionItem.setActionId(ActionId.ACTION_JIUCUO_ADD);
			actionItem.setTitle("纠错"); 
			addActionItem_extra(actionItem);
			
			actionItem = new ActionItem();
			actionItem.setActionId(ActionId.ACTION_DELETE_ADD);
			actionItem.setTitle("删除"); 
			addActionItem_extra(actionItem);
			
			actionItem = new ActionItem();
			actionItem.setActionId(ActionId.ACTION_TRANSLATE_ADD);
			actionItem.setTitle("翻译"); 
			addActionItem_extra(actionItem);
		} else if(oType == XEvent.OPERATE_TYPE.OPERATE_MODI){
			ActionItem actionItem = new ActionItem();
			actionItem.setActionId(ActionId.ACTION_SEARCH_MODI);
			actionItem.setTitle("搜索"); 
			addActionItem_extra(actionItem);
			
			actionItem = new ActionItem();
			actionItem.setActionId(ActionId.ACTION_NOTE_MODI);
			actionItem.setTitle("笔记"); 
			addActionItem_extra(actionItem);
			
			actionItem = new ActionItem();
			actionItem.setActionId(ActionId.ACTION_JIUCUO_MODI);
			actionItem.setTitle("纠错"); 
			addActionItem_extra(actionItem);
			
			actionItem = new ActionItem();
			actionItem.setActionId(ActionId.ACTION_DELETE_MODI);
			actionItem.setTitle("删除"); 
			addActionItem_extra(actionItem);
			
			actionItem = new ActionItem();
			actionItem.setActionId(ActionId.ACTION_TRANSLATE_MODI);
			actionItem.setTitle("翻译"); 
			addActionItem_extra(actionItem);
		}
	}

	/**
	 * preShow runs now, but the popup only appears later, once both anchors have reported a global
	 * layout. If either anchor never lays out, nothing is shown.
	 */
	public void show(View startAnchor, View endAnchor, int fontSize) {
		preShow();
		waitToAnchorsReady(startAnchor, endAnchor,fontSize);
	}
	
	/**
	 * Shows at once without waiting for layout. The anchor must already be measured and attached,
	 * or its location and size read as zero.
	 */
	public void show(final View anchor, final int dxLeft, final int dyTop,  final int dyBottom, final int percent,int fontSize) {
		showPopup(anchor, dxLeft, dyTop, dyBottom, percent,fontSize);
	}
	
	private void waitToAnchorsReady(final View startAnchor,
			final View endAnchor,final int fontSize) {
		// Clearing both flags stops a layout from an earlier show call from counting toward this
		// one.
		this.startReady = false;
		this.endReady = false;

		final ViewTreeObserver startObserver = startAnchor
				.getViewTreeObserver();
		startObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// when the layout finished, decide if we have to show the popup
				// window or not
				try {
					startReady = true;
					// Only the listener that runs second finds the other flag already set, so
					// showPopup runs once per show call.
					if (endReady) {
						showPopup(startAnchor, endAnchor,fontSize);
					}
					// The listener removes itself after its first callback, so later layouts of
					// the anchor do not show the popup again.
					startObserver.removeGlobalOnLayoutListener(this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		final ViewTreeObserver endObserver = endAnchor.getViewTreeObserver();
		endObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// when the layout finished, decide if we have to show the popup
				// window or not
				try {
					endReady = true;
					if (startReady) {
						showPopup(startAnchor, endAnchor,fontSize);
					}
					endObserver.removeGlobalOnLayoutListener(this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * The anchor rectangle is taken from the start anchor's position in the window and its size.
	 */
	private void showPopup(View startAnchor, View endAnchor,int fontSize) {
		mDidAction = false;

		int xPos;

		int[] location_s = new int[2];
		int[] location_e = new int[2];
		startAnchor.getLocationInWindow(location_s);
		endAnchor.getLocationInWindow(location_e);
		Rect anchorRect = new Rect(location_s[0], location_s[1], location_s[0]
				+ startAnchor.getWidth(), location_s[1]
				+ startAnchor.getHeight());

		// Measuring with WRAP_CONTENT gives the content's natural height. rootWidth is taken only
		// while it is still 0, so later shows reuse the first measured width.
		mRootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		int rootHeight = mRootView.getMeasuredHeight();
		if (rootWidth == 0) {
			rootWidth = mRootView.getMeasuredWidth();
		}

		// mContext is cast to Activity, so the popup must be built with an Activity context or
		// this throws ClassCastException.
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		int screenWidth = metrics.widthPixels;
		int screenHeight = metrics.heightPixels;

		// automatically get X coord of popup (top left)
		if ((anchorRect.left + rootWidth) > screenWidth) {
			// Right-aligns the popup with the anchor when it would pass the screen edge. For
			// example, left 900, rootWidth 300, anchor width 50 and screen width 1080 give 900 -
			// 250 = 650.
			xPos = anchorRect.left - (rootWidth - startAnchor.getWidth());
		} else {
			if (startAnchor.getWidth() > rootWidth) {
				// When the anchor is wider than the popup, the popup is centred on it.
				xPos = anchorRect.centerX() - (rootWidth / 2);
			} else {
				xPos = anchorRect.left;
			}
		}

		int dyTop = anchorRect.top;
		int dyBottom = screenHeight - anchorRect.bottom;

		// The popup goes above only when the space above is strictly larger, so a tie puts it
		// below. For example, top 600 and bottom 1500 on a 1920 screen give 600 against 420, so it
		// goes on top.
		boolean onTop = (dyTop > dyBottom) ? true : false;

		if (onTop) {
			// Caps the scroller so the popup fits above the anchor: a top of 600 and an anchor
			// height of 50 give a height of 550.
			if (rootHeight > dyTop) {
				ViewGroup.LayoutParams l = mScroller.getLayoutParams();
				l.height = dyTop - startAnchor.getHeight();
			}
		} else {
			if (rootHeight > dyBottom) {
				ViewGroup.LayoutParams l = mScroller.getLayoutParams();
				// Below the anchor, the scroller is capped to the whole remaining space down to
				// the screen bottom.
				l.height = dyBottom;
			}
		}

		setAnimationStyle(screenWidth, anchorRect.centerX(), onTop);
		
		// On top, the y offset puts the popup rootHeight + fontSize + 5 px above the anchor's top;
		// otherwise the popup starts at the anchor's bottom.
		// For example, a top of 600, rootHeight 120 and fontSize 40 give 600 - 120 - 40 - 5 = 435.
		int yPos = onTop ? location_s[1] - rootHeight - fontSize - 5 : anchorRect.bottom;
		// The horizontal offset passed is 0, so the horizontal placement comes from Gravity.TOP
		// alone and only yPos varies.
		mWindow.showAtLocation(startAnchor, Gravity.TOP, 0, yPos);
	}
	
	
	/**
	 * Measures and chooses above or below in the same way as the two-anchor version. Here the
	 * above-or-below choice only selects the animation style.
	 */
	private void showPopup(View anchor, int dxLeft, int dyTop, int dyBottom,final int percent,int fontSize) {
		mDidAction = false;

		int xPos, yPos;

		int[] location_s = new int[2];
		anchor.getLocationInWindow(location_s);
		Rect anchorRect = new Rect(location_s[0], location_s[1], location_s[0]
				+ anchor.getWidth(), location_s[1]
				+ anchor.getHeight());

		mRootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		int rootHeight = mRootView.getMeasuredHeight();
		if (rootWidth == 0) {
			rootWidth = mRootView.getMeasuredWidth();
		}

		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		int screenWidth = metrics.widthPixels;
		int screenHeight = metrics.heightPixels;

		// automatically get X coord of popup (top left)
		if ((anchorRect.left + rootWidth) > screenWidth) {
			xPos = anchorRect.left - (rootWidth - anchor.getWidth());
		} else {
			if (anchor.getWidth() > rootWidth) {
				xPos = anchorRect.centerX() - (rootWidth / 2);
			} else {
				xPos = anchorRect.left;
			}
		}

		int spaceAbove = anchorRect.top;
		int spaceBelow = screenHeight - anchorRect.bottom;

		boolean onTop = (spaceAbove > spaceBelow) ? true : false;

		if (onTop) {
			if (rootHeight > spaceAbove) {
				mScroller.getLayoutParams();
			}
		} else {
			if (rootHeight > spaceBelow) {
				mScroller.getLayoutParams();
			}
		}

		setAnimationStyle(screenWidth, anchorRect.centerX(), onTop);
		// Resets the window to WRAP_CONTENT on every call, so a size set by another path does not
		// carry over.
		mWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		mWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		
		// vertical position comes from the caller's top offset in dp
		yPos = Utility.dpToPx(dyTop);
		// fontSize is added after the dp conversion, so it acts as a pixel value.
		mWindow.showAtLocation(anchor, Gravity.TOP, 0, yPos + fontSize);
	}
	
}
