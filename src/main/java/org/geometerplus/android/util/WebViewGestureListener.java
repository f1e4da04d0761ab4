/*
 * Forwards gesture events from a GestureDetector to a WebCallback, passing along the web view last
 * given to setCurrentWebView. When no callback was supplied, it falls back to the
 * SimpleOnGestureListener defaults. Separately, putObject registers a URL for each web view, and a
 * downward fling on the current view reloads that view's URL. setCurrentWebView has to be called
 * before gestures arrive, or the callbacks receive null.
 */
package org.geometerplus.android.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class WebViewGestureListener extends GestureDetector.SimpleOnGestureListener {
	private Context mContext;
	private WebCallback callback;
	
	WebView currentWebView;
	
	/**
	 * Keyed by WebView object identity; the LinkedHashMap keeps registration order for the loop in
	 * onFling.
	 */
	private HashMap<WebView, String> maps = new LinkedHashMap<WebView, String>();
	
	public WebViewGestureListener(Context context, WebCallback callback){
		mContext = context;
		this.callback = callback;
	}
	
	public void setCurrentWebView(WebView wv) {
		currentWebView = wv;
	}
	
	/**
	 * Removing before putting moves a re-registered view to the end of the iteration order,
	 * whereas a plain put would only replace its URL in place.
	 */
	public void putObject(WebView wv, String url){
		if(maps.get(wv) != null){
			maps.remove(wv);
		}
		maps.put(wv, url);
	}
	
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// With no callback the superclass result is returned, which SimpleOnGestureListener gives
		// as false.
		return callback!=null?callback.onSingleTapUp(currentWebView, e):super.onSingleTapUp(e);
	}
	
	@Override
	public void onLongPress(MotionEvent e) {
		if(callback != null) {
			callback.onLongPress(currentWebView, e);
		}
		super.onLongPress(e);
	}
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return callback!=null?callback.onScroll(currentWebView, e1, e2, distanceX, distanceY):super.onScroll(e1, e2, distanceX, distanceY);
	}
	
	@Override
	public void onShowPress(MotionEvent e) {
		if(callback!=null)
			callback.onShowPress(currentWebView, e);
		super.onShowPress(e);
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		return callback!=null?callback.onDown(currentWebView, e):super.onDown(e);
	}
	
	@Override
	public boolean onDoubleTap(MotionEvent e) {
		return callback!=null?callback.onDoubleTap(currentWebView, e):super.onDoubleTap(e);
	}
	
	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return callback!=null?callback.onDoubleTapEvent(currentWebView, e):super.onDoubleTapEvent(e);
	}
	
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return callback!=null?callback.onSingleTapConfirmed(currentWebView, e):super.onSingleTapConfirmed(e);
	}
	
	@Override
	public boolean onFling(MotionEvent start, MotionEvent end,
			float velocityX, float velocityY) {
		// Differences are start minus end, so a finger moving down gives a negative y. For
		// example, going from (200,100) to (230,300) gives x=-30 and y=-200, which passes the test
		// and reloads.
		float x = start.getX() - end.getX();
		float y = start.getY() - end.getY();
		// A mostly vertical downward swipe reloads the URL registered for the current web view
		if(x > -100 && x < 100 && y< -150){
			for(Map.Entry<WebView, String> obj : maps.entrySet()){
				WebView wv = obj.getKey();
				if(currentWebView == wv){
					String url = obj.getValue();
					wv.loadUrl(url);
					wv.requestFocus();
				}
			}
		}
		// The superclass result is returned even after a reload, so the fling is reported as not
		// consumed.
		return super.onFling(start, end, velocityX, velocityY);
	}
	
	public interface WebCallback{
		public boolean onSingleTapUp(View obj, MotionEvent e);
		public void onLongPress(WebView obj, MotionEvent e);
		public boolean onScroll(WebView obj, MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY);
		public void onShowPress(WebView obj, MotionEvent e);
		public boolean onDown(WebView obj, MotionEvent e);
		public boolean onDoubleTap(WebView obj, MotionEvent e);
		public boolean onDoubleTapEvent(WebView obj, MotionEvent e);
		public boolean onSingleTapConfirmed(WebView obj, MotionEvent e);
	}
}
