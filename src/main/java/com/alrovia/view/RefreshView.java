/*
 * Abstract frame layout declaring six callbacks every subclass must implement, one taking a float
 * scroll value and one a result string.
 */
package com.alrovia.view;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class RefreshView extends FrameLayout {
	private Context mContext;

	public RefreshView(Context context) {
		super(context);
		mContext = context;
	}

	public abstract void beginDown(float scroll);

	public abstract void canRefresh();

	public abstract void beginRefresh();

	public abstract void normal();

	public abstract void refreshResult(String result);

	public abstract void refreshComplete();
}
