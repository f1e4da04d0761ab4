/*
 * Routes gesture callbacks from a GestureDetector to a WebCallback, passing each one whichever
 * WebView was last given to setCurrentWebView, and reloads that view on a downward fling. Callers
 * register a URL per WebView through putObject, and onFling looks up the entry for currentWebView
 * and loads its URL. currentWebView must be set before gestures arrive, or the callbacks receive
 * null.
 */
package com.alrovia.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class WebViewGestureListener extends GestureDetector.SimpleOnGestureListener {

	private WebCallback callback;
	private Context mContext;

	/**
	 * Insertion-ordered map from each WebView to the URL it reloads on a downward fling; the field
	 * is declared as HashMap but holds a LinkedHashMap.
	 */
	private HashMap<WebView, String> maps = new LinkedHashMap<WebView, String>();

	WebView currentWebView;

	public WebViewGestureListener(Context context, WebCallback callback) {
		mContext = context;
		this.callback = callback;
	}

	public void setCurrentWebView(WebView webView) {
		currentWebView = webView;
	}

	/**
	 * Removing an existing key before putting it moves that WebView to the end of the insertion
	 * order rather than updating it in place; the stored URL is replaced either way.
	 */
	public void putObject(WebView webView, String url) {
		if (maps.get(webView) != null)
			maps.remove(webView);
		maps.put(webView, url);
	}

	/**
	 * In each boolean override, a non-null callback's result is returned in place of the default
	 * and super is not consulted; the void overrides call super after the callback.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (callback != null) {
			return callback.onSingleTapUp(currentWebView,e);
		}
		return super.onSingleTapUp(e);
	}

	@Override
	public void onLongPress(MotionEvent e) {
		if (callback != null) {
			callback.onLongPress(currentWebView,e);
		}
		super.onLongPress(e);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		if (callback != null) {
			return callback.onScroll(currentWebView,e1, e2, distanceX, distanceY);
		}
		return super.onScroll(e1, e2, distanceX, distanceY);
	}

	@Override
	public void onShowPress(MotionEvent e) {
		if (callback != null) {
			callback.onShowPress(currentWebView,e);
		}
		super.onShowPress(e);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		if (callback != null) {
			return callback.onDown(currentWebView,e);
		}
		return super.onDown(e);
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		if (callback != null) {
			return callback.onDoubleTap(currentWebView,e);
		}
		return super.onDoubleTap(e);
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		if (callback != null) {
			return callback.onDoubleTapEvent(currentWebView,e);
		}
		return super.onDoubleTapEvent(e);
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		if (callback != null) {
			return callback.onSingleTapConfirmed(currentWebView,e);
		}
		return super.onSingleTapConfirmed(e);
	}

	/**
	 * Deltas are start minus end, so a downward swipe gives a negative yDistance: from (200,100)
	 * to (230,300), xDistance is -30 and yDistance is -200, which passes the check. The fling is
	 * never passed to callback, and the default result is returned whether or not a reload
	 * happened.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// 获得x轴上的移动距离
		float xDistance = e1.getX() - e2.getX();
		// 获得y轴上的移动距离
		float yDistance = e1.getY() - e2.getY();
		// 限定滑动的距离
		if (-100 < xDistance && 100 > xDistance
				&& yDistance < -150) {
			// Scans every entry and compares by reference, so only the URL stored for
			// currentWebView is loaded, and that view takes focus.
			for (Iterator<Map.Entry<WebView, String>> it = maps.entrySet()
					.iterator(); it.hasNext();) {
				Map.Entry<WebView, String> entry = it.next();
				WebView cWebView = entry.getKey();
				if (currentWebView == cWebView) {
					cWebView.loadUrl(entry.getValue());
					cWebView.requestFocus();
				}
			}
		}
		return super.onFling(e1, e2, velocityX, velocityY);
	}

	/**
	 * Each method receives the current WebView; onSingleTapUp alone is typed as View.
	 */
	public static interface WebCallback {
		public boolean onSingleTapUp(View v,MotionEvent e);

		public void onLongPress(WebView v, MotionEvent e);

		public boolean onScroll(WebView v, MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY);

		public void onShowPress(WebView v, MotionEvent e);

		public boolean onDown(WebView v, MotionEvent e);

		public boolean onDoubleTap(WebView v, MotionEvent e);

		public boolean onDoubleTapEvent(WebView v, MotionEvent e);

		public boolean onSingleTapConfirmed(WebView v, MotionEvent e);
	}
}
