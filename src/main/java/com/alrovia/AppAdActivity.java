/*
 * Shows one advertisement image, taken from the launching Intent as an AdsBean under "bean", sized
 * to the screen; tapping the image opens the ad's target URL. onCreate wires the close button and
 * the countdown label to onBackPressed, sizes both the static ImageView and the GifMovieView, and
 * hides whichever one does not match the image URL's "gif" suffix. It shows the image from a
 * finished local download when one exists, and otherwise loads it from the URL. When the
 * "isShowCd" extra is true, timeAction counts down once a second and leaves the screen at zero;
 * onDestroy cancels it.
 */
package com.alrovia;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Movie;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.school.utils.StorageUtil;
import com.alrovia.bean.AdsBean;
import com.alrovia.downloder.FileDownloader;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.view.GifMovieView;

import java.io.File;

public class AppAdActivity extends Activity {
	private DisplayImageOptions options;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private Activity	mContext;
	private TextView tv_ads_cd;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ToolsUtil.setColor(getWindow(),Color.WHITE);
		setContentView(R.layout.activity_ad_dialog);
		mContext = this;
		// Decodes as RGB_565 with disk caching but no memory caching; both the local-file and the
		// remote displayImage calls use these options.
		options=new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheInMemory(false)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.displayer(new SimpleBitmapDisplayer())
				.build();
		findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		ImageView ivAdPng = (ImageView) findViewById(R.id.iv_ad_png);
		// Both image views carry the ad's target URL as their tag, set further down; a tap opens
		// it only when the tag is non-empty.
		ivAdPng.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String url = (String) view.getTag();
				if(!TextUtils.isEmpty(url)){
					ToolsUtil.openWeb(mContext,url,"");
				}
			}
		});
		GifMovieView ivAdGif = (GifMovieView) findViewById(R.id.iv_ad_gif);
		ivAdGif.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String url = (String) view.getTag();
				if(!TextUtils.isEmpty(url)){
					ToolsUtil.openWeb(mContext,url,"");
				}
			}
		});
		tv_ads_cd = (TextView) findViewById(R.id.tv_ads_cd);
		tv_ads_cd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		try{
			// The label's tag holds the remaining seconds as an Integer for timeAction to
			// decrement; removeCallbacks before postDelayed leaves one pending tick.
			if(getIntent().getBooleanExtra("isShowCd",false)){
				tv_ads_cd.setVisibility(View.VISIBLE);
				tv_ads_cd.setTag(5);
				tv_ads_cd.setText("跳过5s");
				tv_ads_cd.removeCallbacks(timeAction);
				tv_ads_cd.postDelayed(timeAction,1000l);
			}
			AdsBean bean = (AdsBean) getIntent().getSerializableExtra("bean");

			// Width is 70% of the screen width, capped at 400dp, and height follows the image's
			// width-to-height ratio. For example, a 1080px screen gives 756; at 3x density the cap
			// is 1200, so w stays 756; a ratio of 1.5 gives h = 504.
			int widths = ToolsUtil.getScreenPixels(mContext)[0];
			double width = widths * 0.7;
			int w = (int) Math.min(width,DensityUtil.dip2px(mContext,400));
			float w_h = ToolsUtil.getImgUrlW_H(bean.getImgUrl());
			// A zero ratio would make w/w_h infinite, so it falls back to 1, which gives a square
			// view.
			if(w_h == 0f){
				w_h = 1f;
			}
			int h = (int) (w/w_h);
			ivAdPng.setLayoutParams(new FrameLayout.LayoutParams(w,h));
			ivAdGif.setLayoutParams(new FrameLayout.LayoutParams(w,h));
			ivAdPng.setTag(bean.getModeUrl());
			ivAdGif.setTag(bean.getModeUrl());
			// Only the view matching the URL suffix stays visible; a non-gif URL keeps the
			// ImageView.
			if(bean.getImgUrl().endsWith("gif")){
				ivAdPng.setVisibility(View.GONE);
			}else{
				ivAdGif.setVisibility(View.GONE);
			}
			// 判断是否下载完成
			File file = new File(StorageUtil.getAdsDirectory(mContext),ToolsUtil.getFileName(bean.getImgUrl()));
			// An image that already finished downloading into the ads directory is shown from
			// disk; otherwise it is fetched from the network.
			boolean isComple = FileDownloader.createFileDownloader(mContext).isFileDownloadComple(mContext,bean.getImgUrl(),file.getAbsolutePath());
			if(isComple){
				if(file.getAbsolutePath().endsWith("gif")){
					ivAdGif.setMoviePath(file.getAbsolutePath());
				}else{
					mImageLoader.displayImage( "file://" + file.getAbsolutePath(),ivAdPng,options);
				}
			}else{
				// 开启下载 图片加载
				if(bean.getImgUrl().endsWith("gif")){
					// The loaded Movie is applied to the view only when it is non-null.
					ivAdGif.setMovieUrl(mContext,bean.getImgUrl(), new GifMovieView.GifLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view, Movie movie) {
							if(movie != null){
								((GifMovieView) view).setMovie(movie);
							}
						}
					});
				}else{
					mImageLoader.displayImage(bean.getImgUrl(),ivAdPng,options);
				}
			}
		}catch (Exception e){
			// Any failure here, such as a missing bean, only prints the trace, and the dialog
			// stays open with the views set up so far.
			e.printStackTrace();
		}
	}

	/**
	 * Reads the remaining count from the tag. A tick that would produce 0 leaves the screen, so
	 * starting from 5 the label shows 4, 3, 2 and 1, then the screen closes about five seconds
	 * after opening.
	 */
	private Runnable timeAction = new Runnable() {
		@Override
		public void run() {
			try {
				int index = (int) tv_ads_cd.getTag();
				int newIndex = index - 1;
				if(newIndex <= 0 ){
					onBackPressed();
				}else{
					tv_ads_cd.setText("跳过"+newIndex+"s");
					tv_ads_cd.setTag(newIndex);
					tv_ads_cd.postDelayed(timeAction,1000l);
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Dropping pending ticks keeps timeAction from calling onBackPressed after the activity is
		// destroyed.
		tv_ads_cd.removeCallbacks(timeAction);
		super.onDestroy();
	}

}
