package com.alrovia.myview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * A root layout that reports its size changes and the soft keyboard's height, and can keep part
 * of a form above the keyboard: while an input field has the focus, the area is moved up just far
 * enough that the view named for that field (the next field or the button) is not covered.
 */
public class CustomRelativeLayout extends RelativeLayout {

	private OnSizeChangedListener onSizeChangedListener;
	private OnSoftInputChangeListener onSoftInputChangeListener;
	private View adjustArea;
	private Map<EditText, View> adjustMap;
	private View adjustBottom;
	private int lastSoftInputHeight = -1;

	public CustomRelativeLayout(Context context) {
		super(context);
		init();
	}

	public CustomRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CustomRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				checkSoftInput();
			}
		});
	}

	public void setOnSizeChangedListener(OnSizeChangedListener listener) {
		this.onSizeChangedListener = listener;
	}

	public void setOnSoftInputChangeListener(OnSoftInputChangeListener listener) {
		this.onSoftInputChangeListener = listener;
	}

	/**
	 * Keeps, for the focused field among the map's keys, the view it maps to above the keyboard by
	 * moving area up.
	 */
	public void setAutoAdjustSoftInputChange(View area, Map<EditText, View> linesMap) {
		this.adjustArea = area;
		this.adjustMap = linesMap;
		this.adjustBottom = null;
	}

	/**
	 * Keeps bottom above the keyboard by moving area up.
	 */
	public void setAutoAdjustSoftInputChange(View area, View bottom) {
		this.adjustArea = area;
		this.adjustMap = new HashMap<EditText, View>();
		this.adjustBottom = bottom;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (onSizeChangedListener != null) {
			onSizeChangedListener.onSizeChanged(w, h, oldw, oldh);
		}
	}

	private void checkSoftInput() {
		Rect r = new Rect();
		getWindowVisibleDisplayFrame(r);
		int screenHeight = getRootView().getHeight();
		int softInputHeight = screenHeight - r.bottom;
		// Below a sixth of the screen the difference is the navigation or status bar, no keyboard.
		if (softInputHeight < screenHeight / 6) {
			softInputHeight = 0;
		}
		if (softInputHeight != lastSoftInputHeight) {
			lastSoftInputHeight = softInputHeight;
			if (onSoftInputChangeListener != null) {
				onSoftInputChangeListener.onSoftInputChange(softInputHeight, r);
			}
		}
		adjust(softInputHeight, r);
	}

	private void adjust(int softInputHeight, Rect r) {
		if (adjustArea == null) {
			return;
		}
		if (softInputHeight <= 0) {
			adjustArea.setTranslationY(0);
			return;
		}
		View target = adjustBottom;
		View focus = findFocus();
		if (focus instanceof EditText && adjustMap != null && adjustMap.containsKey(focus)) {
			target = adjustMap.get(focus);
		}
		if (target == null) {
			return;
		}
		int[] location = new int[2];
		target.getLocationInWindow(location);
		int bottom = location[1] - (int) adjustArea.getTranslationY() + target.getHeight();
		int over = bottom - r.bottom;
		adjustArea.setTranslationY(over > 0 ? -over : 0);
	}

	public interface OnSizeChangedListener {
		void onSizeChanged(int w, int h, int oldw, int oldh);
	}

	public interface OnSoftInputChangeListener {
		/**
		 * softInputHeight is 0 when the keyboard is closed; r is the window's visible frame.
		 */
		void onSoftInputChange(int softInputHeight, Rect r);
	}
}
