/*
 * Builds a bottom-animated popup with a fixed group-chat title over a transparent background, full
 * width and as tall as the caller asks. Tapping the fl_shake_mask frame calls jumpToChat on the
 * owning PushWindowActivity; the popup sets no listener of its own that dismisses it.
 */
package com.alrovia.shake;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrovia.R;

public class PopupAdv extends PopupWindow {

	public PushWindowActivity mActivity;
	public View mMenuView;
	public FrameLayout frame;
	public View topView;
	public TextView topTitle;
	public ImageView chatClose;

	/**
	 * height goes straight to setHeight, so it is in pixels.
	 */
	public PopupAdv(PushWindowActivity context, int height) 
	{
		super();
		mActivity = context;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.adv_pushwindow, null);

		topView = mMenuView.findViewById(R.id.top_layout);
		topTitle = (TextView) topView.findViewById(R.id.top_title);
		topTitle.setText("群聊");


		frame = (FrameLayout) mMenuView.findViewById(R.id.fl_shake_mask);
		frame.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mActivity.jumpToChat();
			}
		});

		//设置弹出窗体的View  
		this.setContentView(mMenuView);  
		//设置弹出窗体的宽  
		this.setWidth(RelativeLayout.LayoutParams.FILL_PARENT);  
		//设置弹出窗体的高  
		this.setHeight(height);
		//设置弹出窗体动画效果  
		this.setAnimationStyle(R.style.AnimBottom);  

		//实例化一个透明的ColorDrawable  
		ColorDrawable dw = new ColorDrawable(0x00000000);  
		//设置弹出窗体的背景  
		this.setBackgroundDrawable(dw);  
	}
}
