/*
 * Builds an ad overlay that is inflated once, attached full-size to a parent layout and hidden
 * until shown. The overlay shows either a remote image or a web page, depending on the ad's
 * message type. Callers pass the ad with setAdsInfo before showAds, which calls initView to pick
 * the pane and then makes the overlay visible. Tapping the backdrop, either close button or the
 * image hides the overlay again, as does a back press when the page has no history. An image tap
 * also opens the ad's target URL in BookWebActivity, and a finished page load resizes the web pane
 * to its content height.
 */
package com.alrovia.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.alrovia.BookWebActivity;
import com.alrovia.R;
import com.alrovia.server.AdsService;
import com.alrovia.shake.AdsInfo;

public class AdsShowTools {

	private RelativeLayout parent;
	public View ads_location;
	public RelativeLayout ads_pushview;
	public RelativeLayout rl_ads_wv;
	public RelativeLayout rl_ads_img;
	public WebView ads_wv;
	public ImageView ads_img;
	public ImageView ads_close_wv;
	public ImageView ads_close_img;
	private View mMenuView;
	public AdsInfo ai;
	protected ImageLoader mImageLoader = ImageLoader.getInstance();
	/**
	 * Image options: the ads drawable is shown while loading, for an empty URI and on failure, and
	 * images are cached on disk only, not in memory.
	 */
	private DisplayImageOptions options2;
	private Activity context;
	
	public AdsShowTools(Activity context, RelativeLayout parent) {
		this.context = context;
		this.parent = parent;
		// 图片加载相关
		options2 = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ads)
		.showImageForEmptyUri(R.drawable.ads)
		.showImageOnFail(R.drawable.ads)
		.cacheInMemory(false)
		.cacheOnDisc(true)
		.considerExifParams(true)
		.displayer(new SimpleBitmapDisplayer())
		.build();
		// 广告实例化
		mMenuView = View.inflate(context, R.layout.ads_pushwindow,
									null);
		ads_pushview = (RelativeLayout) mMenuView
							.findViewById(R.id.ads_pushview);
		ads_pushview.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hideAds(true);
			}
		});
		this.rl_ads_wv = (RelativeLayout) mMenuView
								.findViewById(R.id.rl_ads_wv);
		this.rl_ads_img = (RelativeLayout) mMenuView
								.findViewById(R.id.rl_ads_img);
		ads_location = (View) mMenuView.findViewById(R.id.ads_location);
		ads_close_wv = (ImageView) mMenuView.findViewById(R.id.ads_close_wv);
		ads_close_wv.setVisibility(View.VISIBLE);
		ads_close_wv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hideAds(true);
			}
		});
		ads_close_img = (ImageView) mMenuView.findViewById(R.id.ads_close_img);
		ads_close_img.setVisibility(View.VISIBLE);
		ads_close_img.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hideAds(true);
			}
		});
		ads_wv = (WebView) mMenuView.findViewById(R.id.ads_wv);
		// Links open inside this same WebView, and returning true keeps the system from handing
		// them to another app.
		ads_wv.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view,String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// 准备显示web
				new Handler().postDelayed(new Runnable() {

					public void run() {
						int h = ads_wv.getContentHeight();
						ads_wv.getWidth();
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl_ads_wv
								.getLayoutParams();
						// getContentHeight is in CSS pixels, so it is scaled by densityDpi/160; at
						// 480 dpi a 200-unit page gives 3.0 × 200 = 600 px.
						float den = getDen() / 160f;
						params.height = (int) (h * den);
						// When AdsService.hasPermanentKeys returns true, the pane gets 24 extra
						// pixels.
						if (AdsService.hasPermanentKeys(context)) {
							params.height = params.height + 24;
						}
						rl_ads_wv.setLayoutParams(params);
					}
				}, 500);
			}
		});
		ads_wv.setOnKeyListener(new View.OnKeyListener() {

			public boolean onKey(View v, int keyCode, KeyEvent event) {

				boolean isHandled = true;

				// Back presses on key-down are always consumed, and the overlay closes only when
				// the page has no history to go back to; all other keys pass through.
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_BACK)) {
					if (!ads_wv.canGoBack()) {
						hideAds(true);
					}
				} else {
					isHandled = false;
				}
				return isHandled;
			}
		});
		ads_img = (ImageView) mMenuView.findViewById(R.id.ads_img);

		// ai must already be set, because the click reads its mEleTransUrl.
		ads_img.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openAdsNavigate(ai.mEleTransUrl);
				hideAds(true);
			}
		});
		// The overlay fills the parent and starts GONE, so nothing shows until showAds.
		RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		parent.addView(mMenuView,lp);
		mMenuView.setVisibility(View.GONE);
		
	}
	public void setAdsInfo(AdsInfo adsInfo) {
		this.ai = adsInfo;
	}
	private void initView(AdsInfo adsInfo) {
		ads_location.setVisibility(View.GONE);
		// Type "0" shows the image pane with mEleUrl, while types "1" and "2" load mMsgUrl into
		// the web pane; the other pane is hidden in each case.
		if (adsInfo.mMessageType.equals("0")) {
			rl_ads_wv.setVisibility(View.GONE);
			mImageLoader.displayImage(adsInfo.mEleUrl, ads_img, options2);
			rl_ads_img.setVisibility(View.VISIBLE);
		} else if (adsInfo.mMessageType.equals("1")
				|| adsInfo.mMessageType.equals("2")) {
			rl_ads_img.setVisibility(View.GONE);
			ads_wv.loadUrl(adsInfo.mMsgUrl);
			ads_wv.requestFocus();
			rl_ads_wv.setVisibility(View.VISIBLE);
		} else {
			// Any other type throws here, before showAds makes the overlay visible.
			throw new RuntimeException("错误的消息类型.");
		}
	}
	public void openAdsNavigate(String url) {
		// A null or empty URL is ignored, so an ad without a target only closes.
		if (url != null && !url.equals("")) {
			Intent intent = new Intent();
			intent.putExtra("url", url);
			intent.putExtra("title", "资讯");
			intent.putExtra("LEFT_TITLE", "返回");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClass(context, BookWebActivity.class);
			context.startActivity(intent);
		}
	}
	public void hideAds(boolean isAnimation) {
		mMenuView.setVisibility(View.GONE);
	}

	/**
	 * 显示广告
	 */
	public void showAds() {
		// setAdsInfo must have been called first, since initView dereferences ai.
		initView(ai);
		mMenuView.setVisibility(View.VISIBLE);
	}

	/**
	 * Returns densityDpi, for example 160 on a medium-density screen; callers divide it by 160 to
	 * get a scale factor.
	 */
	public int getDen() {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.densityDpi;
	}

}
