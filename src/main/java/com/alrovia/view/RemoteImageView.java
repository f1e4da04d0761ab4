package com.alrovia.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * An ImageView that loads its picture from a URL: the same view as com.sc.tk.view.RemoteImageView
 * of the bank module, with a placeholder background while the picture loads.
 */
public class RemoteImageView extends com.sc.tk.view.RemoteImageView {

	public RemoteImageView(Context context) {
		super(context);
	}

	public RemoteImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * With true a light grey background stands behind the picture (seen while it loads).
	 */
	public void setBg(boolean show) {
		setBackgroundColor(show ? Color.parseColor("#F2F2F2") : Color.TRANSPARENT);
	}
}
