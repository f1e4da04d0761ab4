package com.sc.tk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The drawer of the question pages; the pages keep a field of this type but open no drawer.
 */
public class MultiDirectionSlidingDrawer extends FrameLayout {

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
