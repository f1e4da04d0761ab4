/*
 * Pull-to-refresh header that answers the RefreshView state callbacks with an arrow image,
 * animations and status text. normal shows the downward arrow; canRefresh rotates it up and sets
 * isRefresh, so the next beginDown rotates it back. beginRefresh replaces the arrow with a frame
 * animation and shows the current time. refreshResult stores a message before refreshComplete
 * runs: with a message the header shrinks to 40dp and shows only that text, and the next normal
 * call restores the 60dp height and the arrow.
 */
package com.alrovia.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrovia.R;
import com.alrovia.util.DensityUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DefaultRefeshView extends RefreshView{
	private Context mContext;
	private ImageView mImageView;
	private TextView mTextView1,mTextView2,mTextView3;
	private View view;
	private RotateAnimation rotateAnimation;
	/**
	 * True after canRefresh turned the arrow up; beginDown uses it so the reverse rotation runs
	 * only once per upward turn.
	 */
	private boolean isRefresh;
	/**
	 * Set by refreshResult; non-empty makes refreshComplete show the message layout and makes
	 * normal undo that layout and then clear it.
	 */
	private String msg;
	
	public DefaultRefeshView(Context context) {
		super(context);
		mContext = context;
		LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the root's layout_ attributes are ignored and addView
		// gives it default params.
		view = mInflater.inflate(R.layout.refreshview_book, null);
		mImageView = (ImageView)view.findViewById(R.id.iv_image);
		mTextView1 = (TextView)view.findViewById(R.id.tv_msg);
		mTextView2 = (TextView)view.findViewById(R.id.tv_msg2);
		mTextView3 = (TextView)view.findViewById(R.id.tv_msg3);
		addView(view);
	}

	@Override
	public void normal() {
		mImageView.setRotation(0);
		mImageView.setImageResource(R.drawable.pulltorefresh_down);
		int padding = DensityUtil.dip2px(mContext, 16);
		mImageView.setPadding(padding,padding,padding,padding);
		mTextView1.setText("下拉可刷新");
		mImageView.clearAnimation();
		isRefresh = false;
		if(!TextUtils.isEmpty(msg)){
			mTextView3.setVisibility(View.GONE);
			mImageView.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mContext, 60));
			setLayoutParams(lp);
			msg = null;
		}
	}

	@Override
	public void beginDown(float scrollY) {
		if(isRefresh){
			isRefresh = false;
			// Pivot is the image centre in pixels; fillAfter keeps the final angle once the 500 ms
			// animation ends.
			rotateAnimation = new RotateAnimation(180,0, mImageView.getWidth()/2, mImageView.getHeight()/2);
			rotateAnimation.setDuration(500);
			rotateAnimation.setFillAfter(true);
			mImageView.startAnimation(rotateAnimation);
		}
		mTextView1.setText("继续下拉可刷新");
	}

	@Override
	public void canRefresh() {
		rotateAnimation = new RotateAnimation(0,180, mImageView.getWidth()/2, mImageView.getHeight()/2);
		rotateAnimation.setDuration(500);
		rotateAnimation.setFillAfter(true);
		mImageView.startAnimation(rotateAnimation);
		isRefresh = true;
		mTextView1.setText("松开手指即可刷新");
	}

	@Override
	public void beginRefresh() {
		mImageView.clearAnimation();
		mImageView.setImageResource(R.drawable.anim_book_loading_bg);
		int padding = DensityUtil.dip2px(mContext, 10);
		mImageView.setPadding(0,0,padding,padding);
		// The cast requires anim_book_loading_bg to be an animation-list drawable, or it throws
		// ClassCastException.
		AnimationDrawable mAnimationDrawable = (AnimationDrawable) mImageView.getDrawable();
		mAnimationDrawable.start();
		mTextView1.setText("正在刷新,请稍后...");
		mTextView2.setVisibility(View.VISIBLE);
		// HH:mm is 24-hour time, for example 14:05; the label always says today.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		String hm = sdf.format(new Date(System.currentTimeMillis()));
		mTextView2.setText("最后更新: 今天 "+hm);
	}

	@Override
	public void refreshComplete() {
		if(TextUtils.isEmpty(msg)){
			// Resource id 0 clears the image.
			mImageView.setImageResource(0);
			mTextView1.setText("刷新完成");
			mTextView2.setVisibility(View.GONE);
		}else{
			mTextView3.setVisibility(View.VISIBLE);
			mTextView3.setText(msg);
			mImageView.setVisibility(View.GONE);
			mTextView1.setText("");
			mTextView2.setVisibility(View.GONE);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mContext, 40));
			setLayoutParams(lp);
		}
	}

	@Override
	public void refreshResult(String data) {
		msg = data;
	}

}
