package com.sc.tk2.customview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A one-line text that runs across (marquee) when it is longer than the view.
 */
public class ScrollTextView extends android.widget.TextView {

	public ScrollTextView(Context context) {
		super(context);
	}

	public ScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
		setEllipsize(android.text.TextUtils.TruncateAt.MARQUEE);
		setMarqueeRepeatLimit(-1);
	}

	/** Always focused, so that the marquee runs without the user touching it. */
	@Override
	public boolean isFocused() {
		return true;
	}
}
