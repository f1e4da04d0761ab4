/*
 * Pages through a list of image URLs, binding each to one of a fixed pool of RelativeLayout views
 * reused by position modulo the pool size. instantiateItem picks the image and view for a
 * position, moves the view into the pager and calls setItemView. setItemView resets the image
 * view, shows a loading animation, starts the load and wires a click that opens
 * ImagePreviewActivity. setList swaps both lists, and because getItemPosition returns
 * POSITION_NONE, every page is rebuilt on the following notifyDataSetChanged.
 */
package com.alrovia.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.alrovia.R;
import com.alrovia.hudong.ImagePreviewActivity;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.Logger;

import java.util.ArrayList;

/**
 * 图片显示
 */
public class ImageAdapter extends PagerAdapter {
	private Activity mContext;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private ArrayList<String> imageList;
	private ArrayList<RelativeLayout> viewList;
	private final DisplayImageOptions options2;
	/**
	 * When false, the first image (index 0) is resized to cover dimensions with a shadow once it
	 * loads. setNoCover sets this flag.
	 */
	private boolean cover;// 为false时第一张图片按封面尺寸加阴影展示
	public ImageAdapter(Activity mContext,
			ArrayList<RelativeLayout> viewList,
			ArrayList<String> list) {
		super();
		this.viewList = viewList;
		this.mContext = mContext;
		// Copied, so later changes to the caller's list do not affect paging.
		this.imageList = new ArrayList<String>(list);
		options2 = new DisplayImageOptions.Builder()
		.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
				.cacheInMemory(false) // 设置下载的图片是否缓存在内存中
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)// 设置图片以如何的编码方式显示
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.displayer(new SimpleBitmapDisplayer())
				.build();
	}

	@Override
	public int getCount() {
		if (imageList == null) {
			return 0;
		} else {
			if(imageList.size()>1){
				//有多张图才可循环滚动
				return Integer.MAX_VALUE;
		    }else{
		    	//一张或零张不可循环滚动
		    	return imageList.size();
		    }
		}
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		try {
			// Image and view indexes wrap independently: with 3 images and 4 views, position 5
			// binds image 2 into view 1.
			int imageindex = position % imageList.size();
			int viewindex = position % viewList.size();
			View view = (View) viewList.get(viewindex);

			ViewParent parent = view.getParent();
			if (parent != null) {
				((ViewGroup) parent).removeView(view);
				Logger.d("viewpager", "替换第"+imageindex+"张图片,位置"+viewindex);
			}
			container.addView(view);
			
			setItemView(view, imageList.get(imageindex), imageindex);
		} catch (Exception e) {
			// Any exception during binding is printed, and null is returned in place of the page.
			e.printStackTrace();
			return null;
		}
		return viewList.get(position % viewList.size());
	}

	/**
	 * 显示图片
	 * 
	 * @param view
	 * @param obj
	 * @param position
	 */
	private void setItemView(final View view, final String obj,final int position) {
		ImageView iv_pic = (ImageView) view.findViewById(R.id.iv_book_pic);
		//先恢复尺寸
		ViewGroup.LayoutParams layoutParams = iv_pic.getLayoutParams();
		layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		iv_pic.setLayoutParams(layoutParams);
		iv_pic.setBackgroundResource(0);
		iv_pic.setPadding(0, 0, 0, 0);
		iv_pic.setImageResource(R.drawable.anim_view_loading);
		// The cast requires anim_view_loading to be an animation drawable. The animation runs
		// until the loaded bitmap replaces it.
		AnimationDrawable anim = (AnimationDrawable) iv_pic.getDrawable();
		anim.start();
		iv_pic.invalidate();
		mImageLoader.displayImage(obj, iv_pic,options2,new SimpleImageLoadingListener(){

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				if(loadedImage!=null){
					ImageView imgView = (ImageView)view;
					imgView.setImageBitmap(loadedImage);
					if(position==0 && !cover){
						//第一张重新调整大小
						ViewGroup.LayoutParams  pa = imgView.getLayoutParams();
						// The cover size is 187 × 259 dp, with padding of 1 dp on the left and top
						// and 8 dp on the right and bottom around the shadow45 background.
						pa.height = DensityUtil.dip2px(mContext, 259);
						pa.width = DensityUtil.dip2px(mContext, 187);
						imgView.setLayoutParams(pa);	
						imgView.setBackgroundResource(R.drawable.shadow45);
						imgView.setPadding(DensityUtil.dip2px(mContext,1),DensityUtil.dip2px(mContext,1), DensityUtil.dip2px(mContext,8), DensityUtil.dip2px(mContext,8));
					}
				}
			}
		});
		iv_pic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, ImagePreviewActivity.class);
				// The preview receives a copy of all image URLs and the tapped image's index, not
				// the pager position, and reports back under request code 84.
				intent.putExtra("list", new ArrayList<String>(imageList));
				intent.putExtra("position", position);
				mContext.startActivityForResult(intent,84);
				mContext.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}
		});
	}
	
	public void setList(ArrayList<RelativeLayout> viewList,ArrayList<String> list){
		this.viewList = viewList;
		this.imageList = new ArrayList<String>(list);
		notifyDataSetChanged();
	}
	/**
	 * 获取图片数量
	 * @return
	 */
	public int getImageSize(){
		if(imageList == null){
			return 0;
		}
		return imageList.size();
	}
	/**
	 * 设置第一张图片是否不按封面（带阴影）展示
	 */
	public void setNoCover(boolean cover){
		this.cover=cover;
	}
}
