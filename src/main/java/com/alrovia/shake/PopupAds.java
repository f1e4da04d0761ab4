/*
 * Shows an advertisement in a full-screen popup with a transparent background, either as an image
 * or as a web page depending on ai.mMessageType. The constructor inflates the layout and wires
 * every close control and the outer area to dismiss(). It then calls intiView last, which picks
 * the image or web branch and starts loading. For web content, onPageFinished waits 500 ms and
 * then resizes rl_ads_wv from the page's content height, adding extra height when hasPermanentKeys
 * reports navigation keys. Tapping the image hands ai.mEleTransUrl to the owning
 * PushWindowActivity and closes the popup.
 */
package com.alrovia.shake;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.alrovia.R;
import com.alrovia.util.Logger;

import java.lang.reflect.Method;

public class PopupAds extends PopupWindow {

	public PushWindowActivity mActivity;
	public View mMenuView;
	/**
	 * Supplies the message type, image URL, page URL and tap-through URL read by this popup; it is
	 * dereferenced without a null check.
	 */
	public AdsInfo ai;
	public RelativeLayout ads_pushview, rl_ads_wv, rl_ads_img;
	public WebView ads_wv;
	public ImageView ads_img;
	public View ads_location;
	public ImageView ads_close_wv, ads_close_img;
	protected ImageLoader mImageLoader = ImageLoader.getInstance();
	/**
	 * Built in the constructor and used only by the image branch of intiView.
	 */
	private DisplayImageOptions options2;
	
	@SuppressLint("NewApi")
	public PopupAds(PushWindowActivity context, AdsInfo ai) 
	{
		super();
		mActivity = context;
		this.ai = ai;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the popup's size comes from the setWidth/setHeight calls
		// below rather than from the layout's root parameters.
		mMenuView = inflater.inflate(R.layout.ads_pushwindow, null);

		options2 = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ads) //设置图片下载期间显示的图片
		.showImageForEmptyUri(R.drawable.ads) //设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.ads) //设置图片加载/解码过程中错误时候显示的图片
		.cacheInMemory(false) //设置下载的图片是否缓存在内存中
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
		.cacheOnDisc(true) //设置下载的图片是否缓存在SD卡中
		.considerExifParams(true)
		.displayer(new SimpleBitmapDisplayer())
		.build();
		
		//设置弹出窗体的View  
		this.setContentView(mMenuView);  
		//设置弹出窗体的宽  
		this.setWidth(RelativeLayout.LayoutParams.FILL_PARENT); 

		//设置弹出窗体的高  
		this.setHeight(RelativeLayout.LayoutParams.FILL_PARENT);

		//设置弹出窗体动画效果  
		this.setAnimationStyle(R.style.AnimBottom);  

		//实例化一个透明的ColorDrawable  
		ColorDrawable dw = new ColorDrawable(0x00000000);  
		//设置弹出窗体的背景  
		this.setBackgroundDrawable(dw);  

		ads_pushview = ((RelativeLayout) mMenuView.findViewById(R.id.ads_pushview));
		// The outer container dismisses on tap, so a touch it receives closes the ad; the image
		// has its own listener that navigates first.
		ads_pushview.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});

		rl_ads_wv = (RelativeLayout) mMenuView.findViewById(R.id.rl_ads_wv);
		rl_ads_img = (RelativeLayout) mMenuView.findViewById(R.id.rl_ads_img);
		ads_location = mMenuView.findViewById(R.id.ads_location);
		
		ads_close_wv = ((ImageView) mMenuView.findViewById(R.id.ads_close_wv));
		ads_close_wv.setVisibility(View.VISIBLE);
		ads_close_wv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		ads_close_img = ((ImageView) mMenuView.findViewById(R.id.ads_close_img));
		ads_close_img.setVisibility(View.VISIBLE);
		ads_close_img.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		
		ads_wv = (WebView) mMenuView.findViewById(R.id.ads_wv);
		// Returning true after loading the URL in this same WebView keeps followed links inside
		// the popup instead of handing them elsewhere.
		ads_wv.setWebViewClient(new WebViewClient(){

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				
				//延迟500毫秒再读取网页内容高度
				new Handler().postDelayed(new Runnable() {
					public void run() {

						// The content height is scaled by getDen()/160 to get the container
						// height, e.g. a content height of 300 with getDen() 320 gives 600.
						int allHeight = ads_wv.getContentHeight();
						Logger.i("广告接口测试", "webview界面kuan度为:" + ads_wv.getWidth());
						
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl_ads_wv.getLayoutParams();
						params.height = (int) (allHeight * (mActivity.getDen() / 160f));
						Logger.i("广告接口测试", "新的界面高度为:" + params.height + ", " + params.width);

						/* 处理虚拟按键高度 */
						if(hasPermanentKeys(mActivity))
						{
							// Adds a fixed 24 when the device reports on-screen navigation keys.
							params.height += 24;
						}

						rl_ads_wv.setLayoutParams(params);
					}
				}, 500);
			}
		});
		
		ads_wv.setOnKeyListener(new View.OnKeyListener(){//webview按返回键处理
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only ACTION_DOWN of the back key is handled: back first walks the WebView
				// history and dismisses only when there is nothing to go back to, while other keys
				// and ACTION_UP return false and pass on.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
					if(ads_wv.canGoBack() )
					{
						ads_wv.goBack();
						return true;
					}else
					{
						dismiss();
						return true;
					}
				}else
				{
					return false;
				}
			}
		});

		ads_img = (ImageView) mMenuView.findViewById(R.id.ads_img);
		ads_img.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Navigation is requested before dismiss(), so the activity receives the URL while
				// the popup is still showing.
				mActivity.openAdsNavigate(ai.mEleTransUrl);
				dismiss();
			}
		});

		// Must run after all views are looked up, since it toggles their visibility and starts
		// loading content.
		intiView();
	}

	/**
	 * 描述: 初始化数据信息 
	 */
	private void intiView(){

		//首先判断消息类型
		if(ai.mMessageType.equals("0"))
		{
			// Type "0" shows the image container and hides the web one; the ads_location
			// placeholder is shown only when hasPermanentKeys is true.
			rl_ads_img.setVisibility(View.VISIBLE);
			rl_ads_wv.setVisibility(View.GONE);
			
			//根据是否存在虚拟按键显示占位视图
			if(!hasPermanentKeys(mActivity))
			{
				Logger.i("广告接口测试", "不存在虚拟按键");
				ads_location.setVisibility(View.GONE);
			}else
			{
				Logger.i("广告接口测试", "存在虚拟按键");
				ads_location.setVisibility(View.VISIBLE);
			}
			
			//加载图片
			mImageLoader.displayImage(ai.mEleUrl, ads_img, options2);

		}else if(ai.mMessageType.equals("1") || ai.mMessageType.equals("2"))
		{
			// Types "1" and "2" are handled alike and show the page at ai.mMsgUrl.
			rl_ads_img.setVisibility(View.GONE);
			rl_ads_wv.setVisibility(View.VISIBLE);

			//加载网页信息
			ads_wv.loadUrl(ai.mMsgUrl);
			// Focus lets the WebView receive key events, which the back-key listener above depends
			// on.
			ads_wv.requestFocus();

		}else
		{
			// Any other type throws out of the constructor, so no popup is built; a null
			// mMessageType fails earlier with a NullPointerException.
			throw new RuntimeException("错误的消息类型.");
		}
	}
	
	/**
	 * 描述: 检查当前机型是否存在虚拟按键 
	 */	
	public static boolean hasPermanentKeys(Context context){
		boolean hasKeys = false;
		Resources re = context.getResources();
		// getIdentifier returns 0 when the framework has no such resource, leaving the default of
		// false.
		int resId = re.getIdentifier("config_showNavigationBar", "bool", "android");
		if (resId > 0) {
			hasKeys = re.getBoolean(resId);
		}
		// 系统属性qemu.hw.mainkeys可覆盖上面的配置
		try {
			// The system property, read by reflection, overrides the resource: "1" means no
			// navigation keys, "0" means keys are present, and any other value or any reflection
			// failure keeps the resource's answer.
			Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
			Method m = systemPropertiesClass.getMethod("get", String.class);
			String sNavBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
			if ("1".equals(sNavBarOverride)) {
				hasKeys = false;
			} else if ("0".equals(sNavBarOverride)) {
				hasKeys = true;
			}
		}
		catch (Exception e) {
		}
		return hasKeys;
	}

	/**  
	* 判断显示区域高度是否等于屏幕实际高度  
	*/ 
	public static boolean hasPermanentKeys2(Activity activity){   
		Display d = activity.getWindowManager().getDefaultDisplay();    
		DisplayMetrics displayMetrics = new DisplayMetrics();
		d.getMetrics(displayMetrics);  
		// Compared below with the physical height; the method returns true only when the two are
		// equal.
		int displayHeight = displayMetrics.heightPixels;    
		int realHeight = 0;
		
		// From API 14 to 16 the raw height comes from getRawHeight by reflection, and from API 17
		// getRealSize is used. Below API 14, or when reflection fails, realHeight stays 0, so the
		// result is false unless heightPixels is also 0.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1){    
			try{    
				realHeight = (Integer) Display.class.getMethod("getRawHeight").invoke(d);    
			}catch(Exception e){    
				realHeight = 0;    
			}    
		}   
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
			try{    
				Point realSize = new Point();    
				Display.class.getMethod("getRealSize", Point.class).invoke(d, realSize);    
				realHeight = realSize.y;    
			}catch(Exception e){    
			}    
		}    
		return displayHeight == realHeight;    
	}
}
