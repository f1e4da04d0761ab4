/*
 * Pairs a Bitmap with its file path and lets the owner free the bitmap through clean.
 */
package com.sc.tk2.bean;

import android.graphics.Bitmap;

public class FeedbackBitmapBean {
	private Bitmap mBitmap;
	private String mBmpPath;// 图片路径
	
	public FeedbackBitmapBean(Bitmap mBitmap, String mBmpPath) {
		super();
		this.mBitmap = mBitmap;
		this.mBmpPath = mBmpPath;
	}
	public Bitmap getBitmap() {
		return mBitmap;
	}
	public void setBitmap(Bitmap mBitmap) {
		this.mBitmap = mBitmap;
	}
	public String getBmpPath() {
		return mBmpPath;
	}
	public void setBmpPath(String mBmpPath) {
		this.mBmpPath = mBmpPath;
	}
	
	/**
	 * Recycles at most once; later calls see null and do nothing, while the path stays set.
	 */
	public void clean(){
		if (this.mBitmap!=null) {
			this.mBitmap.recycle();
			this.mBitmap =null;
		}
		
		
	}

}
