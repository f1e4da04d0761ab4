/*
 * Renders PDF pages into bitmaps for the page-curl view and keeps them in a memory-bounded LRU
 * cache keyed by each page's data object. fetchData draws a page through the core and stores it,
 * getItem serves cached bitmaps and otherwise defers to the base handler, and onLoading/onError
 * supply small text placeholder bitmaps. Page size comes from the constructor or
 * setWidthAndHeight, and destroy should be the last call because it nulls the cache and core.
 */
package com.artifex.mupdfdemo.impl;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.util.LruCache;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.artifex.mupdfdemo.MuPDFCore;
import com.artifex.mupdfdemo.MuPDFCore.Cookie;
import com.artifex.mupdfdemo.curl.handler.BasePageProviderHandler;
import com.artifex.mupdfdemo.curl.handler.DataEntity;
import com.artifex.mupdfdemo.curl.view.CurlView;

@TargetApi(12)
public class PageProviderHandlerImpl extends BasePageProviderHandler{
	
	private Context context;
	private int mWidth,mHeight;
	
	private MuPDFCore mCore;
	private LruCache<Object, DataEntity> cache;

	private Bitmap loadBitmap, errorBitmap;
	
	public PageProviderHandlerImpl(Context context, CurlView mCurlView, MuPDFCore mCore, int mWidth, int mHeight) {
		super(mCurlView);
		
		this.context = context;
		this.mCore = mCore;
		this.mWidth = mWidth;
		this.mHeight = mHeight;
		
		// 缓存大小设为最大内存的1/6，按bitmap字节数计算
		int maxMemory = (int) Runtime.getRuntime().maxMemory();
		int cacheSize = maxMemory / 6;
		cache = new LruCache<Object, DataEntity>(cacheSize) {
			@Override
			protected int sizeOf(Object key, DataEntity value) {
				// Every cached value must be a Bitmap or this cast fails.
				return ((Bitmap) value.getValue()).getByteCount();
			}
		};
	}
	
	/**
	 * Keeps width as the shorter side whatever the rotation, e.g. (1920, 1080) stores width 1080,
	 * height 1920.
	 */
	public void setWidthAndHeight(int width, int height) {
		//对于页面来说，宽度和高度是确定的
		if (width < height) {//竖屏，可以是正屏，也可以是反屏
			this.mWidth = width;
			this.mHeight = height;
		} else {//横屏，可以是左横屏，也可以是右横屏
			this.mWidth = height;
			this.mHeight = width;
		}
	}
	
	private Bitmap canvasBitmap(String text) {
		// Placeholder is half the page width and 50 px tall; text that wraps past that height is
		// not drawn.
		Bitmap bitmap = Bitmap.createBitmap(mWidth / 2, 50, Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		TextPaint textPaint = new TextPaint();
		textPaint.setTextSize(22);
		textPaint.setColor(Color.BLACK);
		textPaint.setAntiAlias(true);
		canvas.translate(0, 0);
		StaticLayout myStaticLayout = new StaticLayout(text, textPaint, mWidth / 2,
				Layout.Alignment.ALIGN_CENTER, 0.8f, 0, false);
		myStaticLayout.draw(canvas);
		return bitmap;
	}
	
	@Override
	public Object onLoading(int index, boolean toRefresh) {
		// Page numbers shown to the user are one-based, so index 0 reads as page 1.
		return canvasBitmap("加载 " + (index + 1) + " 页...");
	}
	
	@Override
	public Object onError(int index, boolean toRefresh) {
		return canvasBitmap("加载 " + (index + 1) + " 页错误");
	}
	
	@Override
	public Object fetchData(int index, boolean toRefresh, Object data) throws Exception {
		Cookie cookie = mCore.new Cookie();
		Bitmap bitmap = null;
		try {
			bitmap = mCore.drawPage(index, mWidth, mHeight, 0, 0, mWidth, mHeight, cookie);
			DataEntity dataEntity = new DataEntity(index, toRefresh, bitmap, false);
			// Keyed by the caller's data object, not the index, so getItem must be passed the same
			// key.
			cache.put(data, dataEntity);
		} finally {
			// Runs even when drawPage throws, so the cookie is released and nothing is cached
			// before the exception propagates.
			if(cookie != null) {
				cookie.abort();
				cookie.destroy();
			}	
		}
		return bitmap;
	}
	
	@Override
	public Object getItem(int index, boolean toRefresh, Object data) {
		DataEntity entity = cache.get(data);
		return entity != null ? entity.getValue() : super.getItem(index, toRefresh, data);
	}
	
	
	public void destroy() {
		if(cache != null) {
			cache = null;
		}
		if(mCore != null) {
			mCore.onDestroy();
			mCore = null;
		}
	}
	
}
