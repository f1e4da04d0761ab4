/*
 * Supplies page bitmaps to the curl view from a list of data keys, delegating each lookup to a
 * handler. setImages and setHandler must both be called before getItem.
 */
package com.artifex.mupdfdemo.impl;

import android.graphics.Bitmap;

import com.artifex.mupdfdemo.curl.handler.BasePageProviderHandler;
import com.artifex.mupdfdemo.curl.provider.ImagePageProvider;

import java.util.List;

public class PageProviderImpl extends ImagePageProvider {

	private List<String> datas;
	private BasePageProviderHandler handler;

	public void setImages(List<String> datas) {
		this.datas = datas;
	}
	
	public void setHandler(BasePageProviderHandler handler) {
		this.handler = handler;
	}

	@Override
	public int getPageCount() {
		return (datas != null) ? datas.size() : 0;
	}
	
	@Override
	public Bitmap getItem(int index, boolean toRefresh) {
		Bitmap bitmap = null;
		if(toRefresh) {//反面
			bitmap = (Bitmap) handler.getItem(index, toRefresh, datas.get(index));
		} else {//正面
			// On a front side, the next page is requested first and its result discarded, so the
			// handler can prepare it ahead of the turn.
			if(index + 1 < getPageCount()) {
				handler.getItem(index + 1, toRefresh, datas.get(index + 1));
			}
			bitmap = (Bitmap) handler.getItem(index, toRefresh, datas.get(index));
		}
		return bitmap;
	}

	public void destroy() {
		if (datas != null) {
			datas.clear();
			datas = null;
		}
		if (handler != null) {
			handler = null;
		}
	}
}
