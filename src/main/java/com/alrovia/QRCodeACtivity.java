/*
 * Shows a QR code image, loaded from the "url" intent extra, over a dimmed full-screen layer, and
 * closes when that layer is tapped or Back is pressed. onCreate fades the root to a
 * half-transparent colour after 200 ms and shows a looping loading animation. It then asks the
 * shared ImageLoader for the image, which replaces the animation when it arrives. Exist() is the
 * only close path: it clears the dim first and then finishes on the next frame with no transition
 * animation.
 */
package com.alrovia;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.util.DialogUtil;

public class QRCodeACtivity extends BasePermissionActivity{

	private Activity mContext;
	private ImageView iv_qrcode;
	private RelativeLayout root_View;
	protected ImageLoader mImageLoader;
	private String url = "";
	StringBuffer sb = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode);
		mContext = this;
		if (sb == null) {
			sb = new StringBuffer();
		}
		mImageLoader = ImageLoader.getInstance();
		root_View = (RelativeLayout) findViewById(R.id.root_View);
		// The dim colour is applied after a 200 ms delay rather than straight away, so the layer
		// darkens just after the window appears.
		root_View.postDelayed(new Runnable(){
			@Override
			public void run(){
				root_View.setBackgroundColor(mContext.getResources().getColor(R.color.half_transparent));
			}
		}, 200);
		root_View.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				Exist();
			}
		});
		iv_qrcode = (ImageView) findViewById(R.id.iv_qrcode);
		url = getIntent().getStringExtra("url");
		// An empty extra shows a toast and returns before any loading starts, which leaves the
		// image view as defined in the layout.
		if ("".equals(url)){
			DialogUtil.showToast(mContext,"分享失败");
			return;
		}
		try{
			iv_qrcode.setScaleType(ImageView.ScaleType.CENTER);
			// CENTER keeps the animation frames at their own size; the scale type changes to
			// FIT_XY only once the bitmap is loaded.
			iv_qrcode.setImageResource(R.drawable.anim_view_loading);
			AnimationDrawable animationDrawable = (AnimationDrawable) iv_qrcode.getDrawable();
			animationDrawable.start();
			ImageSize imagesize = new ImageSize(200, 200);
			// Only onLoadingComplete is overridden, so on a failed load the loading animation
			// keeps running.
			mImageLoader.loadImage(url,imagesize, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					iv_qrcode.setScaleType(ImageView.ScaleType.FIT_XY);
					iv_qrcode.setImageBitmap(loadedImage);
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override  
    public void onBackPressed() {  
		Exist();
    }
	
	/**
	 * Exist() clears the background to transparent first. finish() is posted to run afterwards,
	 * and overridePendingTransition(0, 0) turns off the default close animation.
	 */
	private void Exist(){
		root_View.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
		root_View.post(new Runnable(){
			@Override
			public void run(){
				finish();
				mContext.overridePendingTransition(0, 0);
			}
		});
	}
	
}
