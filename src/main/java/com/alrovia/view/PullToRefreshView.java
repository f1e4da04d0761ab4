package com.alrovia.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Pull-down refresh around a list or page: pulling down shows the spinner and calls
 * OnRefreshListener.onRefresh(); the page calls setRefreshing(false) when its data has arrived.
 */
public class PullToRefreshView extends SwipeRefreshLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private OnRefreshListener listener;

	public PullToRefreshView(Context context) {
		this(context, null);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setColorSchemeColors(0xFFFF3E3E);
		super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (listener != null) {
					listener.onRefresh();
				}
			}
		});
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	/**
	 * Shows or hides the spinner; with notify true a shown spinner also starts the refresh.
	 */
	public void setRefreshing(boolean refreshing, boolean notify) {
		setRefreshing(refreshing);
		if (refreshing && notify && listener != null) {
			listener.onRefresh();
		}
	}

	/**
	 * Ends the refresh and shows its result for a moment (e.g. how many new items came).
	 */
	public void setRefreshResult(String result, int duration) {
		setRefreshing(false);
		Toast toast = Toast.makeText(getContext(), result, duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, getTop() + getHeight() / 10);
		toast.show();
	}

	/**
	 * Whether pulling may start a refresh now.
	 */
	public void setcanDrag(boolean canDrag) {
		setEnabled(canDrag);
	}
}
