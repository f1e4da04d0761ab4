/*
 * Pairs a feedback Bitmap with its local path; the bitmap stays usable until clean() recycles it.
 */
package com.alrovia.bean;

import android.graphics.Bitmap;

/**
 * 记录反馈信息
 */
public class FeedbackBean {
	
	/**反馈信息图标*/
	private Bitmap mBitmap;
	/**本地路径*/
	private String mBmpPath;
	
	public FeedbackBean(Bitmap bitmap, String bmpPath){
		this.mBitmap = bitmap;
		this.mBmpPath = bmpPath;
	}
	
	public Bitmap getBitmap(){
		return mBitmap;
	}
	
	public void setBitmap(Bitmap bitmap){
		this.mBitmap = bitmap;
	}
	
	public String getBmpPath(){
		return mBmpPath;
	}
	
	public void setBmpPath(String bmpPath){
		this.mBmpPath = bmpPath;
	}
	
	/**
	 * Recycles the bitmap and then nulls it, so a second call does nothing; the path is kept.
	 */
	public void clean(){
		if(mBitmap != null){
			mBitmap.recycle();
			mBitmap = null;
		}
	}
}
