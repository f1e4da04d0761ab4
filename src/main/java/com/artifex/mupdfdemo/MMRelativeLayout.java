/*
 * Places child views at positions given as fractions of a content size. addViewGroup records each
 * child's fractional left, top, right and bottom in mViewList and adds it to the group;
 * updateLayout multiplies those fractions by a caller-supplied width and height to position every
 * listed child. A thin dark separator is shown at the top unless ReaderView.mSlideShow is set or
 * showLine(false) was called. onLayout computes the rectangles but does not apply them, so
 * updateLayout must run once the size is known. removeViewGroup drops every child whose runtime
 * class name matches exactly.
 */
package com.artifex.mupdfdemo;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.alrovia.util.Logger;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

public class MMRelativeLayout extends ViewGroup
{
	/**
	 * Created in the constructor as the first child; it is not kept in mViewList, so it is never
	 * placed by fractions.
	 */
	private View mTopLineView = null;
	/**
	 * Reapplied on every onLayout and updateLayout, so the last showLine call holds, except that a
	 * slide show hides the line regardless.
	 */
	private boolean mShowLine = true;
	private ArrayList<MMViewObj> mViewList = new ArrayList<MMViewObj>();
	public MMRelativeLayout(Context context)
	{
		super(context);
		
		mTopLineView = new View(context);
		mTopLineView.setBackgroundColor(Color.DKGRAY);
		addView(mTopLineView);
	}
	
	public void showLine(boolean bShow)
	{
		mShowLine = bShow;
		if(bShow)mTopLineView.setVisibility(View.VISIBLE);
		else mTopLineView.setVisibility(View.GONE);
	}
	
	/**
	 * Fractions are relative to the content size; flLeft 0.25 on an 800-pixel-wide page gives left
	 * 200.
	 */
	public class MMViewObj
	{
		View viewGroup;
		boolean isGif;
		float flLeft;
		float flTop;
		float flRight;
		float flBottom;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec)
	{
		Logger.i("MMRelativeLayout", "onMeasuer");
		// Children are measured here, but their positions come only from updateLayout.
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		super.onMeasure(widthMeasureSpec,heightMeasureSpec);
	}
	
	@Override
	protected void onLayout(boolean changed,int l,int t,int r,int b)  
    {  
        int vWidth=r-l;
        int vHeight=b-t;
        
		if(mTopLineView != null){
			// 若没有"开机动画" 画线 以分割堂信显示
			if (!ReaderView.mSlideShow) {
				mTopLineView.layout(0, 0, vWidth, 1);
				mTopLineView.setVisibility(mShowLine ? View.VISIBLE : View.GONE);
			} else {
				mTopLineView.setVisibility(View.GONE);
			}
		}
        
        // 子视图的定位由 updateLayout 完成
        for(int n=0;n<mViewList.size();n++)
        {
        	MMViewObj viewObj = mViewList.get(n);
        		// These rectangles use the group's own size but are never applied, so children
        		// keep the bounds set by updateLayout.
        		int left = (int)(vWidth*viewObj.flLeft);
    			int top = (int)(vHeight*viewObj.flTop);
    			int right = (int)(vWidth*viewObj.flRight);
    			int bottom = (int)(vHeight*viewObj.flBottom);
    			
    			GifImageView gifView = null;
    			
    			if(viewObj.isGif)
    				gifView = (GifImageView) viewObj.viewGroup;
        }
    }
	
	/**
	 * Uses the given content size rather than the view's bounds; contentWidth 1000 with flLeft 0.1
	 * and flRight 0.6 gives left 100 and right 600.
	 */
	public void updateLayout(int contentWidth,int contentHeight) 
	{
		for(int n=0;n<mViewList.size();n++)
        {
        	MMViewObj viewObj = mViewList.get(n);
        	if(viewObj!=null)
        	{
        		int width = contentWidth;
        		int height = contentHeight;
        		
        		int left = (int)(width*viewObj.flLeft);
    			int top = (int)(height*viewObj.flTop);
    			int right = (int)(width*viewObj.flRight);
    			int bottom = (int)(height*viewObj.flBottom);
    			
    			if(viewObj.viewGroup!=null)
    				viewObj.viewGroup.layout(left, top, right, bottom);
    			GifImageView gifview = null;
    			if(viewObj.isGif)
    			{
    				gifview =(GifImageView)viewObj.viewGroup;
    			}
        	}
        }
		
		if(mTopLineView != null){
			// 若没有"开机动画" 画线 以分割堂信显示
			if (!ReaderView.mSlideShow) {
				mTopLineView.layout(0, 0, contentWidth, 2);
				mTopLineView.setVisibility(mShowLine ? View.VISIBLE : View.GONE);
			} else {
				mTopLineView.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * A null view is ignored. Adding a view that already has a parent makes addView throw
	 * IllegalStateException after the entry is already in mViewList.
	 */
	public void addViewGroup(boolean isGif,View viewGroup,float left,float top,float right,float bottom)
	{
		if(viewGroup!=null){
			MMViewObj viewObj = new MMViewObj();
			viewObj.flLeft = left;
			viewObj.flRight = right;
			viewObj.flTop = top;
			viewObj.flBottom = bottom;
			viewObj.viewGroup = viewGroup;		
			viewObj.isGif = isGif;
			
			mViewList.add(viewObj);
			
			this.addView(viewGroup);
		}
	}
	
	public void removeViewGroup(String strRemoveClassName)
	{
		if(strRemoveClassName!=null)
		{
			for(int n=0;n<mViewList.size();n++)
			{
				MMViewObj viewObj = mViewList.get(n);
				if(viewObj!=null && viewObj.viewGroup!=null)
				{
					String strClassName = viewObj.viewGroup.getClass().getName();
					// getClass().getName() is the exact runtime class, so a subclass of the named
					// class does not match.
					if(strClassName.compareTo(strRemoveClassName)==0)
					{
						Logger.e("MMRelativelayout", "remove "+getId());
						mViewList.remove(viewObj);
						this.removeView(viewObj.viewGroup);
						// Removal shifts later entries down; n-- rechecks slot n so that adjacent
						// matches are not skipped.
						n--;
					}
				}
			}
		}
	}
}
