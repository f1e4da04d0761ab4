/*
 * A fragment that builds a home page from a page configuration fetched as JSON and cached through
 * SharedUtil. The page has a banner pager with dots and a timer, a web-view pager for promotions,
 * a grid of top icons, and a list of sections that ModeTypeAdapter builds from each section's type
 * id. querryData first draws whatever is cached, then posts a Volley request, caches the reply
 * and, when needed, draws again. Connectivity broadcasts and a content observer on
 * Config.newDownLoad trigger reloads. Views and colours come from a theme plugin through
 * PluginProxyContext when the plugin supplies the page layout, and from the app's own resources
 * otherwise.
 */
package com.alrovia;

import android.animation.ArgbEvaluator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.alrovia.Config.Config;
import com.alrovia.adapter.BookPicAdapter;
import com.alrovia.bean.AdsBean;
import com.alrovia.bean.BookBean;
import com.alrovia.bean.ModeBean;
import com.alrovia.bean.ModeTypeBean;
import com.alrovia.hudong.ZenlaViaDownloadDialog;
import com.alrovia.hudong.ZenlaViaDownloadDialog.InstallCompleteListener;
import com.alrovia.hudong.BottomShareActivity;
import com.alrovia.theme.Constant;
import com.alrovia.theme.PluginProxyContext;
import com.alrovia.theme.view.InnerSwipeRefreshLayout;
import com.alrovia.tk.TKDetailActivity;
import com.alrovia.tk.bean.TikuBean;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.view.MyProgressDialog;
import com.alrovia.view.NoScrollGridView;
import com.alrovia.view.ObservableScrollView;
import com.alrovia.view.ScrollViewListener;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The single onClick below handles clicks for the scan and class buttons, both search boxes, every
 * banner image and every pager dot, because each of them registers this fragment as its listener.
 */
@SuppressLint({ "NewApi", "InlinedApi" })
public class MainTypeFragment extends BaseFragment implements OnClickListener {
	// The host activity, captured in onCreate; it serves as the context for inflaters, intents,
	// receivers and preferences throughout.
	private Activity mContext;
	private View view;
	// Resolves layouts, ids, colours and drawables by name from the theme plugin; it is consulted
	// only while isTheme is true.
	private PluginProxyContext proxyContext;
	// Options for the banner images: no placeholder for loading, empty or failed images, a disk
	// cache but no memory cache.
	private DisplayImageOptions options;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private LinearLayout dotLl;
	// Index of the dot that is currently enabled; setDots keeps this in step with the banner
	// pager.
	private int current;
	private ViewPager viewPager;

	// One dot per banner, created in createView; setDots and setViews use its length as the bound
	// for valid positions.
	private ImageView[] dots;
	// 页面列表
	private ArrayList<View> views;

	private LinearLayout ll_gridtableLayout, ll_maintop;

	private MyProgressDialog pd;
	// dataLoad becomes true after LoadLocalData has drawn the cached page, and it blocks another
	// draw until it is reset. isload becomes true once initdata has started a query.
	private boolean isShow = false, Showing = false, dataLoad = false,
			isload = false;

	private InnerSwipeRefreshLayout sc_view;
	private ListView lv_modelist;
	// The section list is shown in pages of PageSize entries; PageIndex is the last page already
	// appended to loadtypelist.
	private int PageSize = 8, PageIndex = 0;
	private TextView iv_maintype, iv_maintype2, iv_class, iv_class2,tv_msg_number,tv_my_recommend;
	private GridView tablegrid2;
	private EditText edt_search = null;
	private EditText edt_search2 = null;
	private GridView theme_gv_booktype;
	private NoScrollGridView theme_gv_moreclass;
	private HorizontalScrollView hs_view;

	private ObservableScrollView sv_view;

	// Built in onCreate as 500 ms slides of one full view height: HideTop moves up out of place
	// and ShowTop moves back down into place.
	private TranslateAnimation HideTop, ShowTop;
	private NetChangeReceiver mNetChangeReceiver;
	// Scroll offset saved by LogHeight before a refresh; initdata scrolls back to it.
	private int height;
	private boolean RecommenShow = false;
	// Set after a left swipe past the last book page has fired a section's "more" link, so one
	// gesture fires it only once. onResume clears it.
	private boolean isout;
	// Finger x position at the start of a drag on a books pager, compared against later MOVE
	// events to detect a left swipe of more than 100 px.
	private int lastX;
	// Gate for endNet. querryData clears it while a request is in flight, so calls to endNet made
	// during the local redraw leave the progress dialog and spinner alone.
	private boolean noEndNet = false;
	private boolean istouch = false, starttimer = false;
	
	private DisplayMetrics dm;
	// Number of book columns: the screen width divided by 120 dp. For example, 1080 px at density
	// 3 gives 1080 / 360 = 3.
	private int wnum = 3;
	private ModeTypeBean topmode,classmode;
	private ModeTypeAdapter modeadapter;
	private RelativeLayout relateLayout,relateLayout2;
	// Height in dp of the promotion web area. LoadLocalData may replace it with a value from the
	// config; because the field is static, that value carries over to later instances.
	private static int AD_H2=225;
	private LinearLayout theme_ll_maintop;
	private LinearLayout theme_ll_maintop2;
	private ViewPager viewPager2;
	
	ArrayList<ModeTypeBean> modetypelist;
	ArrayList<ModeTypeBean> loadtypelist;
	private ArrayList<ModeBean> moreclasslist;

	// Set once the banner pager (adsload) or the promotion pager (adsload2) has been built, so
	// LoadLocalData does not size or build them again.
	private boolean adsload = false;
	private boolean adsload2 = false;
	// Pixel heights applied to the banner and promotion containers. The scroll listener uses
	// adsheight as a readiness check and adsheight2 as the threshold where the top bar switches
	// copies.
	private int adsheight = 0;
	private int adsheight2 = 0;
	// ListTop is the section list's y position on screen, taken 100 ms after layout; ListHeight is
	// the fixed height given to the list. The scroll listener combines both to decide when to
	// append the next page.
	private int ListTop = 0, ListHeight = 0;
	private ArgbEvaluator ae;
	// Becomes false when the plugin has no page layout. Every view lookup then uses R.id instead
	// of a plugin id resolved by name.
	private boolean isTheme=true;
	// Books shown in tablegrid2, looked up by the tapped position.
	private ArrayList<BookBean> listtab2;
	
   // Loads plugin resources before anything else, because the plugin's page layout is fetched here
   // and later reused by onCreateView. It also computes the screen metrics and column count that
   // every width and height calculation below depends on.
   @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		proxyContext = new PluginProxyContext(mContext);
		// The second argument to loadResources is the result of SharedUtil.expiredTheme for the
		// current theme id; this is the only difference between the two branches.
		if(SharedUtil.expiredTheme(mContext, Constant.THEMEID)){
			proxyContext.loadResources(Constant.PLUGINNAME, true);
		}else{
			proxyContext.loadResources(Constant.PLUGINNAME, false);
		}
		// When the plugin returns a layout, onCreateView uses it as is instead of inflating one. A
		// null layout switches every later lookup to the app's own resources.
		view = proxyContext.getLayout("fragment_layout_maintype");
		if(view==null){
			isTheme=false;
		}
		dm = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		pd = new MyProgressDialog(mContext);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(null)
				.showImageForEmptyUri(null)
				.showImageOnFail(null)
				.cacheInMemory(false).cacheOnDisc(true)
				.considerExifParams(true)
				.displayer(new SimpleBitmapDisplayer()).build();// 构建完成
		// Y runs from 0 to -1.0 of the view's own height, so the view slides fully up out of its
		// place; ShowTop below runs the reverse, from -1.0 to 0.
		HideTop = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, -1.0f);
		HideTop.setDuration(500);
		ShowTop = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		ShowTop.setDuration(500);
		ae=new ArgbEvaluator();
		int[] pixels = ToolsUtil.getScreenPixels(mContext);
		int width = pixels[0];
		// Integer division rounds down, so a 1000 px screen at density 3 (120 dp = 360 px) fits 2
		// columns.
		wnum = width / (DensityUtil.dip2px(mContext, 120));
	}


	// If a load has already started, re-enables endNet so a later call can close the progress
	// dialog. Also clears isout, so the swipe-to-more gesture works again after returning from the
	// page it opened.
	@Override
	public void onResume() {
		super.onResume();
		if(isload)noEndNet=true;
		if (isout)
			isout = false;
	}

	// Registering here, once the activity exists, pairs with the unregistering in onDestroyView.
	// Each new view gets one receiver and one observer.
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		registerNetChangeReceiver();
	}

	// Unregisters both listeners that registerNetChangeReceiver registered. Without this, the
	// activity would keep calling into a dead view hierarchy.
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mContext.unregisterReceiver(mNetChangeReceiver);
		mContext.getContentResolver().unregisterContentObserver(mNewLoginObserver);
	}

	// Cancels the banner timer. Its task would otherwise keep posting page changes to viewPager
	// every 3 s after the fragment is gone.
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
		}
	}

	// Request code 22 is the one the promotion page's registration link passes to
	// startActivityForResult. For any result, the first web view reloads with the friend id
	// appended, or "0" if there is none.
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 22) {
			try {
				WebView web = (WebView) webviews.get(0);
				String loadurl;
						if(SharedUtil.getFriendId(mContext)!=null)loadurl=url+SharedUtil.getFriendId(mContext);
						else loadurl=url+"0";
				web.loadUrl(loadurl);
				web.requestFocus();
			} catch (Exception e) {
				
			}
		}
		// Only on RESULT_OK: the login fields are stored only when userID, nickName, eBookUID,
		// client_ID and tkUID are all present, while headPic may be null. Any exception, such as
		// null data, is swallowed and nothing is stored.
		if (requestCode == 22 && resultCode == Activity.RESULT_OK) {
			String userID="" ;
			String nickName="" ;
	        String eBookUID="" ;
	        String client_ID="";
	        String tkUID="";
	        String headPic="";
	        try {
	        	userID=data.getStringExtra("userID");
	        	nickName=data.getStringExtra("nickName");
                eBookUID=data.getStringExtra("eBookUID");
                client_ID=data.getStringExtra("client_ID");
                tkUID=data.getStringExtra("tkUID");
                headPic=data.getStringExtra("headPic");
				if (userID != null && nickName != null && eBookUID != null
						&& client_ID != null && tkUID != null) {
					
					SharedUtil.setTourist(mContext, false);
					SharedUtil.setFriendId(mContext, userID);
					SharedUtil.setNickName(mContext, nickName);
					SharedUtil.setUserKey(mContext, client_ID);
					SharedUtil.setUserId(mContext, eBookUID);
					SharedUtil.setTkUserId(mContext, tkUID);
					SharedUtil.setHeadPic(mContext, headPic);
					try {
						WebView web = (WebView) webviews.get(0);
						String loadurl;
						// Unlike the reload above, this one also checks the tourist flag, but
						// setTourist(false) has just been called, so the friend id is used.
						if (SharedUtil.getFriendId(mContext) != null
								&& !SharedUtil.getTourist(mContext))
							loadurl = url + SharedUtil.getFriendId(mContext);
						else
							loadurl = url + "0";
						web.loadUrl(loadurl);
						
						web.requestFocus();
					} catch (Exception e) {
					}
					// The tk user id is also written to the "user_info" preferences under
					// "user_id"; commit writes synchronously before the change notification goes
					// out.
					SharedPreferences sharedPreferences = mContext
							.getSharedPreferences("user_info", Context.MODE_PRIVATE);
					Editor editor = sharedPreferences.edit();
					editor.putString("user_id", tkUID);
					
					editor.commit();
					// Notifying Config.newDownLoad wakes this fragment's MyObserver, which reloads
					// the first web view once more.
					mContext.getContentResolver().notifyChange(Config.newDownLoad,
							null);
					NetUtil.loginHuanxin(mContext);
				}
			} catch (Exception e) {
				
			}
        }
	}

	// Creates and registers the connectivity receiver, plus an observer on Config.newDownLoad with
	// notifyForDescendants set to true. The observer's Handler is created on this thread.
	private void registerNetChangeReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mNetChangeReceiver = new NetChangeReceiver();
		mContext.registerReceiver(mNetChangeReceiver, filter);
		mNewLoginObserver=new MyObserver(new Handler());
		mContext.getContentResolver().registerContentObserver(Config.newDownLoad, true, mNewLoginObserver);
	}
	
	private MyObserver mNewLoginObserver;
	// Reloads the first promotion web view whenever Config.newDownLoad changes. The URL ends in
	// the friend id for a logged-in, non-tourist user and in "0" otherwise. The reload is posted
	// to the UI thread, and any error, such as webviews still being null, is swallowed.
	class MyObserver extends ContentObserver {
		public MyObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			try {
				mContext.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							WebView web = (WebView) webviews.get(0);
							String loadurl;
							if(SharedUtil.getFriendId(mContext)!=null&&!SharedUtil.getTourist(mContext))loadurl=url+SharedUtil.getFriendId(mContext);
							else loadurl=url+"0";
							web.loadUrl(loadurl);
							web.requestFocus();
						} catch (Exception e) {
							
						}
					}
				});
			} catch (Exception e) {
				
			}
		}
	}

	// On the first call, marks the load as started and runs querryData. On later calls, it only
	// rebinds a new ModeTypeAdapter to the pages already in loadtypelist. In both cases, 50 ms
	// later it restores the scroll offset saved by LogHeight, which gives the content time to lay
	// out first.
	public void initdata() {
		if (mContext != null) {
			if (!isload) {
				isload = true;
				querryData();
			}else{
				try {
					modeadapter = new ModeTypeAdapter(mContext, loadtypelist);
					lv_modelist.setAdapter(modeadapter);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			sv_view.postDelayed(new Runnable() {

				@Override
				public void run() {
					Logger.e("设置位置", height + "");
					sv_view.scrollTo(0, height);
				}
			}, 50);
		}
	}

	// Closes the progress dialog and stops the refresh spinner, but only after noEndNet shows the
	// request has finished. This keeps the local redraw done during a request from hiding the
	// spinner too early.
	private void endNet() {
		if(noEndNet){
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		sc_view.setRefreshing(false);
		}
	}

	private GuideAdapter adapter;
	// Handles every connectivity change, including loss of connection, without checking the
	// network state. It resets isload so that initdata runs a full query again.
	class NetChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.d("", "有网络，开始加载数据");
			isload=false;
			initdata();
		}
	}

	private ArrayList<View> webviews;
	private String url;
	private String promotionDesc;
	private String promotionTitle;
	private String promotionUrl;
	private String promotionImage;

	// Builds one JavaScript-enabled WebView for each entry named "url_promotion" and ignores the
	// rest. It returns early on empty input or when the pager already has pages. The container
	// stays hidden until a page finishes loading. url keeps the last matching entry's base URL,
	// which other code reloads with a user id appended.
	@SuppressLint("SetJavaScriptEnabled")
	private void createWebView(final ArrayList<ModeBean> adsBean) {
			if(adsBean==null||adsBean.size()==0||(webviews != null && webviews.size() > 0))
				return;
			final int paperSize = adsBean.size();
			relateLayout2.setVisibility(View.GONE);

			webviews = new ArrayList<View>();
			for (int i = 0; i < paperSize; i++) {
				String name = adsBean.get(i).getModeName();
				if (name != null&&name.equals("url_promotion")) {
					WebView web = new WebView(mContext, null);
					WebSettings webSettings = web.getSettings();
					webSettings.setTextSize(WebSettings.TextSize.NORMAL);
					webSettings.setJavaScriptEnabled(true);
					url = adsBean.get(i).getModeUrl();
					String loadurl;
					// Here only the friend id is checked, not the tourist flag, so a stored id is
					// appended even for a tourist.
					if(SharedUtil.getFriendId(mContext)!=null)loadurl=url+SharedUtil.getFriendId(mContext);
					else loadurl=url+"0";
					web.loadUrl(loadurl);
					web.requestFocus();
					web.setWebViewClient(new WebViewClient() {
						// Always returns true, so the WebView never navigates by itself. Only URLs
						// containing one of the listed addresses open BookWebActivity, and the
						// registration link uses request code 22 so onActivityResult can refresh
						// the login. An "app:share" URL opens the share sheet.
						@Override
						public boolean shouldOverrideUrlLoading(WebView view,
								String url) {
							Log.i("dev", url);
							 if
							 (url.contains("http://wx.learnhub.example/Promotion/AppRegist.aspx")) {
								Intent intent = new Intent(mContext,
										BookWebActivity.class);
								intent.putExtra("url",
										url);
								intent.putExtra("title", "报名");
								intent.putExtra("LEFT_TITLE", "首页");
								mContext.startActivityForResult(intent, 22);
							 }
							 if
							 (url.contains("http://www.learnhub.example/view/showitem/20151124/tuiguang.html?extCode="))
							 {
							 Intent intent = new Intent(mContext,
							 BookWebActivity.class);
							 intent.putExtra("url",
							 url);
							 intent.putExtra("title", "推广大使");
							 intent.putExtra("LEFT_TITLE", "首页");
							 mContext.startActivity(intent);
							 }
							 if
							 (url.contains("http://www.ebookstore.example/huan/what"))
							 {
							 Intent intent = new Intent(mContext,
							 BookWebActivity.class);
							 intent.putExtra("url",
							 url);
							 intent.putExtra("title", "学海电子书");
							 intent.putExtra("LEFT_TITLE", "首页");
							 mContext.startActivity(intent);
							 }
							 if
							 (url.contains("http://wx.learnhub.example/Promotion/MyProfit.aspx"))
							 {
								Intent intent = new Intent(mContext,
										BookWebActivity.class);
								intent.putExtra("url", url);
								intent.putExtra("title", "收益");
								intent.putExtra("LEFT_TITLE", "首页");
								mContext.startActivity(intent);
							 }
							 // Parses the share parameters after "app:share?" by splitting on "&"
							 // and URL-decoding each value with UTF-8. For example,
							 // "app:share?title=A%20B&url=x" gives the title "A B" and the url
							 // "x". The substring offsets 6, 5, 6 and 4 are the lengths of
							 // "title=", "desc=", "image=" and "url=".
							 if (url.startsWith("app:share")) {
									promotionDesc = "";
									promotionTitle = "";
									promotionUrl = "";
									promotionImage = "";

									if (url.contains("?")) {
										String temp = url.replace("app:share?", "");
										String[] allArg = temp.split("&");
										for (int i = 0; i < allArg.length; i++) {
											if (allArg[i].startsWith("title=")) {
												try {
													promotionTitle = URLDecoder.decode(
															allArg[i].substring(6), "UTF-8");
												} catch (UnsupportedEncodingException e) {

												}
											} else if (allArg[i].startsWith("desc=")) {
												try {
													promotionDesc = URLDecoder.decode(allArg[i]
															.substring(5), "UTF-8");
												} catch (UnsupportedEncodingException e) {

												}
											} else if (allArg[i].startsWith("image=")) {
												try {
													promotionImage = URLDecoder.decode(
															allArg[i].substring(6), "UTF-8");
												} catch (UnsupportedEncodingException e) {

												}
											} else if (allArg[i].startsWith("url=")) {
												try {
													promotionUrl = URLDecoder.decode(allArg[i]
															.substring(4), "UTF-8");
												} catch (UnsupportedEncodingException e) {

												}
											}
										}
									}
									
									// 创建一个intent开启BottomShareActivity
									Intent intent = new Intent();
									intent.setClass(mContext, BottomShareActivity.class);
									intent.putExtra("LEFT_TITLE", "返回");
									// The parsed fields travel to BottomShareActivity inside a
									// ModeBean extra; any field missing from the URL stays an
									// empty string.
									ModeBean shareBean=new ModeBean();
									shareBean.setModeTitle(promotionTitle);
									shareBean.setModeDesc(promotionDesc);
									shareBean.setModeUrl(promotionUrl);
									shareBean.setModePic(promotionImage);
									intent.putExtra("shareBean", shareBean);
									mContext.startActivity(intent);
									mContext.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
								}
							return true;
						}

						@Override
						public void onPageStarted(WebView view, String url,
								Bitmap favicon) {
							super.onPageStarted(view, url, favicon);
						}

						@Override
						public void onPageFinished(WebView view, String url) {
							super.onPageFinished(view, url);
							// The container stays GONE until a page has rendered, so an empty box
							// never shows.
							if (relateLayout2.getVisibility() == View.GONE) {
								relateLayout2.setVisibility(View.VISIBLE);
							}
						}
					});
					webviews.add(web);
				}
			}
			WebAdapter webadapter = new WebAdapter();
			webadapter.notifyDataSetChanged();
			viewPager2.setAdapter(webadapter);

			adsload2 = true;
		

	}

	// Builds one ImageView per banner, tagged with its AdsBean, and one dot per banner, tagged
	// with its Integer index. onClick tells the two apart by tag type. It returns early on empty
	// input or when banners already exist. A page-change listener keeps the dots in step with
	// swipes, and a Timer starts auto-advancing.
	private void createView(final ArrayList<AdsBean> adsBean) {
			if(adsBean==null||adsBean.size()==0||(views != null && views.size() > 0))
				return;
				final int paperSize = adsBean.size();
				views = new ArrayList<View>();
				dots = new ImageView[paperSize];

			
				LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

				for (int i = 0; i < paperSize; i++) {
					ImageView riv = new ImageView(mContext, null);
					riv.setScaleType(ImageView.ScaleType.FIT_XY);
					mImageLoader.displayImage(adsBean.get(i).getImgUrl(), riv,
							options);
					riv.setTag(adsBean.get(i));
					riv.setOnClickListener(this);
					views.add(riv);

					ImageView dot = new ImageView(mContext);
					dot.setLayoutParams(mParams);
					dot.setScaleType(ImageView.ScaleType.CENTER);
					dot.setPadding(2, 2, 2, 2);
					dot.setImageResource(R.drawable.guide_dot);
					dot.setClickable(true);
					dots[i] = dot;
					// A dot's enabled state marks the selected page; all start disabled, and the
					// first is enabled after the loop.
					dot.setEnabled(false);
					dot.setOnClickListener(this);
					dot.setTag(i);
					dotLl.addView(dot);

				}

				current = 0;
				dots[current].setEnabled(true);


				adapter = new GuideAdapter();
				adapter.notifyDataSetChanged();
				viewPager.setAdapter(adapter);

				viewPager
						.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
							@Override
							public void onPageSelected(int arg0) {
								setDots(arg0);
							};

							@Override
							public void onPageScrolled(int arg0, float arg1,
									int arg2) {
							}

							@Override
							public void onPageScrollStateChanged(int arg0) {

							}
						});

				// Every 3 s the task posts the next page to the UI thread. Its counter is separate
				// from current. With 3 banners the ticks show pages 1 and 2, then position 3 is
				// rejected by both setters and the counter resets to -1, so the next tick shows
				// page 0.
				timer = new Timer();// 启动定时器
				TimerTask task = new TimerTask() {
					int position = 0;
					int count = paperSize;

					@Override
					public void run() {
						viewPager.post(new Runnable() {

							@Override
							public void run() {
								setViews(++position);
								setDots(position);
								if (position >= count) {
									position = -1;
								}
							}
						});
					}
				};
				timer.schedule(task, 3000, 3000);

				adsload = true;
			
	
	}

	private Timer timer;
	private TimerTask task;

	// 定时轮播图片，需要在主线程里面修改 UI
	private void setDots(int position) {
		if (position < 0 || position > dots.length - 1 || current == position) {
			return;
		}
		dots[position].setEnabled(true);
		dots[current].setEnabled(false);
		current = position;
	}

	// Bounded by the dot count, which equals the banner count, so an out-of-range timer position
	// never reaches setCurrentItem.
	private void setViews(int position) {
		if (position < 0 || position >= dots.length) {
			return;
		}
		try {
			viewPager.setCurrentItem(position);
		} catch (Exception e) {
			Logger.e(TAG, e.toString());
		}
	}

	// Uses the plugin layout from onCreate when there is one, and otherwise inflates the app
	// layout. Every lookup chooses between a plugin id resolved by name and the matching R.id
	// according to isTheme. Click targets, refresh handling, scroll-based paging and drag handling
	// are all wired up here.
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null)
			view = inflater
					.inflate(R.layout.fragment_layout_maintype, container, false);
		view.setOnClickListener(this);
		sc_view = (InnerSwipeRefreshLayout) view
				.findViewById(isTheme?proxyContext
						.getId("theme_maintype_swipe_view"):R.id.theme_maintype_swipe_view);
		sc_view.setColorScheme(android.R.color.holo_green_dark,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		// A pull to refresh saves the scroll offset, shows the progress dialog and re-runs the
		// full query; the dialog may be dismissed by tapping outside it.
		sc_view.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				LogHeight();
				if (pd != null && !pd.isShowing()) {
					pd = pd.show(mContext, "正在加载，请稍后...", true, null);
					pd.setCanceledOnTouchOutside(true);
				}
				querryData();
			}
		});

		sv_view = (ObservableScrollView) view.findViewById(isTheme?proxyContext
				.getId("theme_sv_view"):R.id.theme_sv_view);
		// 滚动监听
		sv_view.setScrollViewListener(new ScrollViewListener() {
			public void onScrollChanged(ObservableScrollView scrollView,
					int x, int y, int oldx, int oldy) {
				// Does nothing until the banner has been sized, that is, until adsheight exceeds 1
				// dp.
				try {
					if (adsheight > DensityUtil.dip2px(mContext, 1)){
					int ynow = sv_view.getScrollY();
					// While the scroll offset is still within the promotion area's height, the
					// in-scroll top bar is hidden and theme_ll_maintop2 is shown. Past that height
					// they swap, and setScrollEnable is switched along with them.
					if (ynow - adsheight2 <= 0) {
						ll_maintop.setPadding(0,
								adsheight2 - ynow,
								0, 0);
						ll_maintop.setVisibility(View.GONE);
						theme_ll_maintop2.setVisibility(View.VISIBLE);
						sv_view.setScrollEnable(true);
					} else {
						ll_maintop.setVisibility(View.VISIBLE);
						theme_ll_maintop2.setVisibility(View.INVISIBLE);
						ll_maintop
								.setPadding(
										0,
										0, 0,
										0);
						sv_view.setScrollEnable(false);
					}
					Log.i("dev", ynow + "");
					
					// If the whole list fits on screen, each scroll event appends a page.
					// Otherwise a page is appended once the list's bottom edge comes within 10 px
					// of the screen bottom. For example, with a 1920 px screen and a 3000 px list,
					// this happens when the list's top passes y = -1070.
					if (dm.heightPixels >= ListTop
							+ ListHeight) {
						LoadNextPage();
					} else {
						int[] location2 = new int[2];
						lv_modelist
								.getLocationOnScreen(location2);
						int end = dm.heightPixels
								- ListHeight + 10;
						if (location2[1] < end) {
							LoadNextPage();
						}
					}
					}
				} catch (Exception e) {
					 e.printStackTrace();
				}
			}
		});
		relateLayout=(RelativeLayout) view.findViewById(isTheme?proxyContext
				.getId("theme_rl_view_ad"):R.id.theme_rl_view_ad);
		relateLayout2=(RelativeLayout) view.findViewById(isTheme?proxyContext
				.getId("theme_rl_view_ds"):R.id.theme_rl_view_ds);
		viewPager = (ViewPager) view.findViewById(isTheme?proxyContext
				.getId("theme_vp_ad"):R.id.theme_vp_ad);
		viewPager2 = (ViewPager) view.findViewById(isTheme?proxyContext
				.getId("theme_vp_ds"):R.id.theme_vp_ds);
		// While the pager is being dragged, sets the refresh layout's touch flag, and clears it on
		// ACTION_UP. Returning false leaves paging to the pager itself.
		viewPager.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:

					sc_view.setTouch(false);
					break;
				case MotionEvent.ACTION_MOVE:
					if (!sc_view.getTouch()) {
						sc_view.setTouch(true);
						
					}
					break;
				}

				return false;
			}
		});
		dotLl = (LinearLayout) view
				.findViewById(isTheme?proxyContext
				.getId("theme_ll_guide"):R.id.theme_ll_guide);
		theme_ll_maintop = (LinearLayout) view
				.findViewById(isTheme?proxyContext
						.getId("theme_ll_maintop"):R.id.theme_ll_maintop);
		ll_maintop = (LinearLayout) view.findViewById(isTheme?proxyContext
				.getId("ll_maintop"):R.id.ll_maintop);
		theme_ll_maintop2 = (LinearLayout) view
				.findViewById(isTheme?proxyContext
						.getId("theme_ll_maintop2"):R.id.theme_ll_maintop2);
		
		iv_maintype = (TextView) view.findViewById(isTheme?proxyContext
				.getId("theme_iv_booktype"):R.id.theme_iv_booktype);
		iv_maintype.setOnClickListener(this);
		iv_maintype2 = (TextView) view.findViewById(isTheme?proxyContext
				.getId("theme_iv_booktype2"):R.id.theme_iv_booktype2);
		iv_maintype2.setOnClickListener(this);
		iv_class = (TextView) view.findViewById(isTheme?proxyContext
				.getId("theme_iv_class"):R.id.theme_iv_class);
		iv_class.setOnClickListener(this);
		iv_class2 = (TextView) view.findViewById(isTheme?proxyContext
				.getId("theme_iv_class2"):R.id.theme_iv_class2);
		iv_class2.setOnClickListener(this);
		edt_search = (EditText) view.findViewById(isTheme?proxyContext
				.getId("theme_edt_search"):R.id.theme_edt_search);
		edt_search.setOnClickListener(this);
		edt_search2 = (EditText) view.findViewById(isTheme?proxyContext
				.getId("theme_edt_search2"):R.id.theme_edt_search2);
		edt_search2.setOnClickListener(this);

		// The search hint shows the item count from the cached statistics JSON, and only when that
		// count is positive.
		String json = SharedUtil.getLocalJson(mContext,
				"http://app.100xuexi.com/App/StatisticsHandler/Statistics.ashx?method=GetTotalStatic");
		int[] total = ParserJson.getTotalNum(json);
		if(total[0]>0){
			edt_search.setHint("共有"+total[0]+"种电子书");
			edt_search2.setHint("共有"+total[0]+"种电子书");
		}

		theme_gv_booktype = (GridView) view.findViewById(isTheme?proxyContext
				.getId("theme_gv_booktype"):R.id.theme_gv_booktype);
		theme_gv_booktype.setVisibility(View.GONE);
		// The tapped cell's holder carries its ModeBean on the text view's tag. Link type "0"
		// opens a class through ToolsUtil.openClass, "1" opens the web page, and any other value
		// does nothing.
		theme_gv_booktype.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				BookTypeAdapter.ViewHolder holder = (BookTypeAdapter.ViewHolder) arg1
						.getTag();
				ModeBean bean = (ModeBean) holder.theme_tv_type.getTag();
				if (bean.getLinkType() != null
						&& bean.getLinkType().equals("0")) {
					ToolsUtil.openClass(mContext, "首页",
							bean.getModeLink(), bean.getParams());
				} else if (bean.getLinkType() != null
						&& bean.getLinkType().equals("1")) {
					Intent intent = new Intent(mContext,
							BookWebActivity.class);
					intent.putExtra("title", bean.getModeName());
					intent.putExtra("url", bean.getModeUrl());
					intent.putExtra("LEFT_TITLE", "首页");
					mContext.startActivity(intent);
				}
			}
		});
		theme_gv_moreclass = (NoScrollGridView) view
				.findViewById(isTheme?proxyContext
				.getId("theme_gv_moreclass2"):R.id.theme_gv_moreclass2);
		theme_gv_moreclass.setVisibility(View.GONE);
		hs_view = (HorizontalScrollView) view.findViewById(isTheme?proxyContext.getId("theme_hs_classbooks"):R.id.theme_hs_classbooks);
		tv_my_recommend = (TextView) view.findViewById(isTheme?proxyContext.getId("tv_my_recommend"):R.id.tv_my_recommend);
		hs_view.setVisibility(View.GONE);
		tv_my_recommend.setVisibility(View.GONE);
		// Like the banner pager's listener, but DOWN and MOVE also set istouch and starttimer.
		hs_view.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					istouch = true;
					starttimer = true;
					break;
				case MotionEvent.ACTION_UP:
					sc_view.setTouch(false);
					Log.i(TAG, "松开");
					break;
				case MotionEvent.ACTION_MOVE:
					istouch = true;
					starttimer = true;
					if (!sc_view.getTouch()) {
						sc_view.setTouch(true);
					}
					break;
				}

				return false;
			}
		});
		tablegrid2 = (GridView) view.findViewById(isTheme?proxyContext.getId("theme_gv_classbooks"):R.id.theme_gv_classbooks);
		// Package type 9 opens TKDetailActivity with a TikuBean made by getTkBean. Any other type
		// opens BookInfoActivity by id. Errors, such as a null listtab2, are swallowed.
		tablegrid2.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				try {
					
					BookBean bean = listtab2.get(arg2);
					if(bean.getPackageType()==9){
						Intent intent = new Intent(mContext, TKDetailActivity.class);
						Bundle bundle=new Bundle();
						bundle.putSerializable("tbean", getTkBean(bean));
						intent.putExtras(bundle);
						intent.putExtra("isFree", false);
						intent.putExtra("LEFT_TITLE", "首页");
						startActivity(intent);
					}else{
						Intent intent = new Intent(mContext, BookInfoActivity.class);
						intent.putExtra("id", bean
								.getId());
						intent.putExtra("name", "电子书详情");
						intent.putExtra("LEFT_TITLE", "首页");
						startActivity(intent);
					}
				} catch (Exception e) {
				}
			}
		});

		ll_gridtableLayout = (LinearLayout) view
				.findViewById(isTheme?proxyContext
				.getId("theme_ll_gridtableLayout"):R.id.theme_ll_gridtableLayout);
		lv_modelist = (ListView) view.findViewById(isTheme?proxyContext.getId("lv_modelist"):R.id.lv_modelist);
		
		tv_msg_number = (TextView) view.findViewById(isTheme?proxyContext.getId("tv_msg_number_c"):R.id.tv_msg_number_c);
		return view;
	}

	// Saves the current scroll offset so that initdata can scroll back to it after the page is
	// drawn again.
	public void LogHeight() {
		if (mContext != null) {
			height = sv_view.getScrollY();
			Logger.i(TAG, "当前位置：" + height);
		}
	}
	
	// Copies the display fields into a TikuBean only for package type 9 and returns null for any
	// other type. Price and size are converted to strings.
	public TikuBean getTkBean(BookBean bean){
		TikuBean tk=new TikuBean();
		if(bean.getPackageType()==9){
		tk.setDate(bean.getDate());
		tk.setDownum(bean.getDownum());
		tk.setId(bean.getId());
		tk.setName(bean.getName());
		tk.setPic(bean.getPic());
		tk.setPrice(""+bean.getPrice());
		tk.setSize(bean.getSize()+"");
		tk.setUser(bean.getUser());
		}else{
			tk=null;
		}
		return tk;
	}

	// 查询数据
	private void querryData() {
		// Draws the cached page first; this has an effect only while dataLoad is still false. It
		// then clears noEndNet, so that endNet, which the local draw calls, leaves the spinner
		// running until the network reply arrives.
		LoadLocalData();
		Map<String, String> dataparams = new HashMap<String, String>();
		Log.i("dev","查询开始");
		noEndNet=false;
		PostResquest request = new PostResquest(
				dataparams,
				1,
				"http://app.learnhub.example/App/ServiceConfig/AppPageConfig.ashx?method=GetPageConf&pageid=1",
				new Listener<String>() {
					@Override
					public void onResponse(String arg0) {
						String json = NetUtil.JSONTokener(arg0);
						Log.i("dev","查询结束");
						// Only a non-empty reply replaces the cache, stored under the same key
						// that LoadLocalData reads.
						if (json != null && !json.equals("")) {
						SharedUtil.setLocalJson(mContext,"http://app.100xuexi.com/App/ServiceConfig/AppPageConfig.ashx?method=GetPageConf&pageid=1",json);
						}
						noEndNet=true;
						// If the page is already drawn and no refresh is running, the new JSON
						// only updates the cache and the UI is not redrawn. Otherwise dataLoad is
						// reset so that LoadLocalData draws the page again from the new cache.
						if (!sc_view.isRefreshing()&&dataLoad) {
							endNet();
						}else{
							dataLoad=false;
							LoadLocalData();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						// On failure, the error message is shown and the spinner is stopped; the
						// cached page, if any, stays on screen.
						PostResquest.showError(mContext);
						noEndNet=true;
						endNet();
					}
				});
		SCApplication.mQueue.add(request);
	}

	// Draws the page from the cached config: the promotion web area, the top padding, the icon
	// grid, the banners and the first page of sections. Finally it sets dataLoad and calls endNet.
	// It does nothing while dataLoad is true or when the cache is empty.
	private void LoadLocalData() {
		if(!dataLoad){
		
		String localjson = SharedUtil
				.getLocalJson(
						mContext,
						"http://app.100xuexi.com/App/ServiceConfig/AppPageConfig.ashx?method=GetPageConf&pageid=1");
		if (localjson != null && !localjson.equals("")) {
			ArrayList<ModeTypeBean> datalist = ParserJson.getModeTypeData(mContext, localjson);
			ModeTypeBean dashi=ParserJson.getTuiGuang(datalist);
			if(dashi!=null&&!adsload2){
				ArrayList<ModeBean> modelist=dashi.getListbean();
				if (modelist != null && modelist.size() > 0) {
					LinearLayout.LayoutParams adsParams = (LinearLayout.LayoutParams) relateLayout2
							.getLayoutParams();
					try {
						// The promotion area's height in dp comes from the modeUrl of the second
						// entry. If that entry is missing or not a number, the exception is
						// swallowed and AD_H2 keeps its previous value. For example, "180" at
						// density 3 gives 540 px.
						AD_H2 =Integer.parseInt(modelist.get(1).getModeUrl());
					} catch (Exception e) {
					}
					int height = DensityUtil.dip2px(mContext,
							AD_H2);
					adsParams.height = height;
					adsheight2 = height;
					relateLayout2.setLayoutParams(adsParams);
					try{
						createWebView(modelist);
					}catch(Exception e){
						
					}
				}else{
					// With no promotion entries, the area collapses to 0 height but stays in the
					// layout.
					LinearLayout.LayoutParams adsParams = (LinearLayout.LayoutParams) relateLayout2
							.getLayoutParams();
					adsParams.height = 0;
					relateLayout2.setLayoutParams(adsParams);
				}
			}
			// Pushes the in-scroll top bar below the promotion area; adsheight2 stays 0 when there
			// is no promotion, so no padding is added.
			ll_maintop
			.setPadding(
					0,
					adsheight2,
					0, 0);
			topmode=ParserJson.getTop(datalist);
			if(topmode!=null){
				ArrayList<ModeBean> modelist=topmode.getListbean();
				if (modelist != null && modelist.size() > 0) {
					// One column per icon, each column a fraction of the screen width; for
					// example, 5 icons on a 1080 px screen gives 216 px columns.
					int width=dm.widthPixels;
					int columnWidth=width/modelist.size();
					theme_gv_booktype.setNumColumns(modelist.size());
					theme_gv_booktype.setColumnWidth(columnWidth);
					BookTypeAdapter imgAdapter=new BookTypeAdapter(mContext, modelist);
					theme_gv_booktype.setAdapter(imgAdapter);
				}
				if(!adsload){
					allAdsBean=topmode.getAds();
					if (allAdsBean != null && allAdsBean.size() > 0) {
						int width=dm.widthPixels;
						// The banner's aspect ratio comes from the config only when both
						// dimensions are positive; otherwise the previous AD_W by AD_H values
						// apply.
						if(topmode.getAdsHeight()>0&&topmode.getAdsWidth()>0){
							AD_H=topmode.getAdsHeight();
							AD_W=topmode.getAdsWidth();
						}
						LinearLayout.LayoutParams adsParams = (LinearLayout.LayoutParams) relateLayout
								.getLayoutParams();
						
						// Height scales to the screen width. With the default 320 by 150 on a 1080
						// px screen, 150 * 3.375 = 506.25, which truncates to 506 px.
						int height = (int) (AD_H * ((double) width / AD_W));
						adsParams.height = height;
						adsheight = height;
						relateLayout.setLayoutParams(adsParams);
						try{
						createView(allAdsBean);
						}catch(Exception e){
							
						}
					}else{
						LinearLayout.LayoutParams adsParams = (LinearLayout.LayoutParams) relateLayout
								.getLayoutParams();
						// With no banners, the container still keeps 60 dp of height.
						adsParams.height =DensityUtil.dip2px(mContext, 60);
						relateLayout.setLayoutParams(adsParams);
					}
				}
			}

			modetypelist=ParserJson.getShow(datalist);
			if(modetypelist!=null&&modetypelist.size()>0){
				Log.i("dev","绘制开始");
				// Only the first page of up to PageSize sections is bound; LoadNextPage appends
				// the rest as the user scrolls.
				loadtypelist=getList(0,modetypelist);
				PageIndex=0;
			modeadapter = new ModeTypeAdapter(mContext, loadtypelist);
			lv_modelist.setAdapter(modeadapter);

				// The list sits inside the scroll view, so it is given a fixed height that holds
				// every bound row. The 100 ms delay waits for layout before its screen top is
				// recorded.
				setListHeight(lv_modelist, modeadapter);
				lv_modelist.postDelayed(new Runnable() {

					@Override
					public void run() {
						int[] location = new int[2];
						lv_modelist.getLocationOnScreen(location);
						ListTop = location[1];
					}
				}, 100);
				Log.i("dev","绘制结束");
			}
			dataLoad=true;
			endNet();
		}
		}
	}
	
	// Default banner proportions used when the config gives no size; only the ratio AD_H / AD_W
	// matters.
	private ArrayList<AdsBean> allAdsBean;
	private int AD_W = 320;
	private int AD_H = 150;
	
	// Appends the next slice of modetypelist and recomputes the list height. PageIndex advances
	// only when something was added, so once every section is shown, further scroll events change
	// nothing.
	private void  LoadNextPage(){
		ArrayList<ModeTypeBean> ls=getList(PageIndex+1,modetypelist);
		if(ls!=null&&ls.size()>0){
			loadtypelist.addAll(ls);
			modeadapter.notifyDataSetChanged();
			setListHeight(lv_modelist, modeadapter);
			PageIndex++;
		}
	}
	
	// Returns the slice [index * PageSize, min((index + 1) * PageSize, size)). With 20 items and a
	// PageSize of 8, index 2 gives items 16 to 19, and index 3 gives an empty list. A null list
	// also gives an empty list, because the exception is caught.
	private ArrayList<ModeTypeBean> getList(int index,ArrayList<ModeTypeBean> allList){
		ArrayList<ModeTypeBean> list=new ArrayList<ModeTypeBean>();
		try{
			int start=index*PageSize;
			if(start<allList.size()){
				int end=(index+1)*PageSize;
				if(end>=allList.size()){
					end=allList.size();
				}
				list.addAll(allList.subList(start, end));
			}
		}catch(Exception e){
			
		}
		return list;
	}
	/**
	 * 根据内容设置ListView的高度
	 */
	private void setListHeight(ListView listview, ModeTypeAdapter listadpater) {
		// Measures every row at the exact screen width with unbounded height, sums the heights and
		// adds one divider per row. The result is stored in ListHeight for the scroll paging. Rows
		// of 400, 250 and 600 px with a 2 px divider give 1256. getView is called with no
		// convertView, so each row is built once just for measuring.
		int totalHeight = 0;
		if (listadpater == null)
			return;
		for (int i = 0; i < listadpater.getCount(); i++) {
			View listItem = listadpater.getView(i, null, listview);
			if (listItem == null)
				continue;
			listItem.measure(MeasureSpec.makeMeasureSpec(mContext.getResources()
					.getDisplayMetrics().widthPixels, MeasureSpec.EXACTLY),
					MeasureSpec.UNSPECIFIED);
			totalHeight += listItem.getMeasuredHeight();
			Log.i("dev", i + ":" + listItem.getMeasuredHeight());
		}
		// 获取ListView的布局参数
		ViewGroup.LayoutParams params = listview.getLayoutParams();
		// 根据分隔条能占用的高度 修改 ListView占用的高度
		int dheight = listview.getDividerHeight();
		if (dheight < 0) {
			dheight = 0;
		}
		params.height = totalHeight + (dheight * listview.getCount());
		Log.i("dev", "ListView高度:" + params.height);
		ListHeight = params.height;
		listview.setLayoutParams(params);
	}

	// Pager over the banner images in views. Each page is the view itself, so isViewFromObject
	// compares by identity.
	class GuideAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position), 0);
			return views.get(position);
		}

		@Override
		public int getCount() {
			return (views == null) ? null : views.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}
	
	// The same arrangement as GuideAdapter, but over the promotion web views.
	class WebAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView(webviews.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(webviews.get(position), 0);
			return webviews.get(position);
		}

		@Override
		public int getCount() {
			return (webviews == null) ? null : webviews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}

	// The scan buttons check SharedUtil.getinstall for the scan package. An empty result shows a
	// download dialog whose install-complete button re-clicks iv_maintype, restarting this branch.
	// Otherwise the scan activity is launched by class name with request code 1. The class buttons
	// and the search boxes each open their own screen.
	@Override
	public void onClick(View v) {
		if (v == iv_maintype || v == iv_maintype2) {
			String installapk = "com.alrovia.sweep";
			if (SharedUtil
					.getinstall(mContext, installapk)
					.equals("")) {
				ZenlaViaDownloadDialog alert2 = new ZenlaViaDownloadDialog(
						mContext,
						R.style.DataDialog,
						"学海电子书扫码插件",
						installapk,
						new InstallCompleteListener() {

							@Override
							public void onClick(View view) {
								if (view == ZenlaViaDownloadDialog.tv_install_complete) {
									iv_maintype.performClick();
								}
							}
						});
				alert2.show();
			} else {
				SharedUtil
						.getupdate(
								mContext,installapk)
						.equals("0");

				Intent intent5 = new Intent();
				intent5.setClassName(mContext.getApplicationContext(),
						"com.alrovia.sweep.SweepActivity");
				intent5.putExtra("LEFT_TITLE", "首页");
				startActivityForResult(intent5, 1);
			}
		}else if(v==iv_class2||v==iv_class){
			Intent intent = new Intent(mContext, CiecleActivity.class);
			intent.putExtra("LEFT_TITLE", "首页");
			mContext.startActivity(intent);
		}
		else if (v instanceof ImageView) {
			try {
				if (v.getTag() instanceof Integer) {
					setViews((Integer) v.getTag());
					return;
				}
				AdsBean bean = (AdsBean) v.getTag();
				if (bean != null) {
					if (bean.getLinkType() != null
							&& bean.getLinkType().equals("0")) {
						ToolsUtil.openClass(mContext, "首页",
								bean.getModeLink(), bean.getParams());
					} else if (bean.getLinkType() != null
							&& bean.getLinkType().equals("1")) {
						Intent intent = new Intent(mContext,
								BookWebActivity.class);
						intent.putExtra("title", bean.getTitle());
						intent.putExtra("url", bean.getModeUrl());
						intent.putExtra("LEFT_TITLE", "首页");
						mContext.startActivity(intent);
					}
				}
			} catch (Exception e) {

			}

		} 
		else if(v==edt_search2||v==edt_search){
			Intent intent = new Intent(mContext, SearchActivity.class);
			intent.putExtra("LEFT_TITLE", "首页");
			mContext.startActivity(intent);
		}
	}

	// Shows the unread count, capped as "99+" from 100 up; for example, 150 shows "99+". Zero or a
	// negative count hides the badge but keeps its space, because it becomes INVISIBLE rather than
	// GONE.
	public void setMsg(int msg) {
		if (msg > 0) {
			tv_msg_number.setText(String.valueOf(msg));
			tv_msg_number.setVisibility(View.VISIBLE);
			if (msg >= 100) {
				tv_msg_number.setText("99+");
			}
		} else {
			tv_msg_number.setVisibility(View.INVISIBLE);
		}
	}
	// Icon-and-label cells for the top grid and the type-40 button grids, with ViewHolder reuse.
	// The label's tag holds the cell's ModeBean, which the grids' click listeners read through the
	// holder.
	public class BookTypeAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<ModeBean> mlist;

		public BookTypeAdapter(Activity mContext, ArrayList<ModeBean> modelist) {
			inflater = (LayoutInflater) mContext
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			mlist = modelist;
		}

		@Override
		public int getCount() {
			return mlist == null ? 0 : mlist.size();
		}

		@Override
		public Object getItem(int position) {
			return mlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.item_booktype_info, null);
				holder.theme_iv_type = (ImageView) convertView
						.findViewById(R.id.theme_iv_type);
				holder.theme_tv_type = (TextView) convertView
						.findViewById(R.id.theme_tv_type);
				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}
			
			ModeBean bean = mlist.get(position);
			// The ImageView's tag holds the Bitmap once loaded; while the tag is set, no new
			// request is made for that view. The Volley request uses max sizes of 0 (no
			// downscaling), RGB_565 and no error listener, so a failed image leaves the cell
			// invisible.
			if(holder.theme_iv_type.getTag()==null){
				holder.theme_iv_type.setVisibility(View.INVISIBLE);
				final ViewHolder holder1=holder;
				ImageRequest imgreq = new ImageRequest(bean.getModePic(),
						new Listener<Bitmap>() {
							@Override
							public void onResponse(Bitmap loadedImage) {
								if (loadedImage != null) {
									holder1.theme_iv_type
									.setImageBitmap(loadedImage);
									holder1.theme_iv_type.setVisibility(View.VISIBLE);
									holder1.theme_iv_type.setTag(loadedImage);
								}
							}
						}, 0, 0, Bitmap.Config.RGB_565, null);
				SCApplication.mQueue.add(imgreq);
			}
			holder.theme_tv_type.setText(bean.getModeName());
			holder.theme_tv_type.setTag(bean);
			return convertView;
		}

		public class ViewHolder {
			ImageView theme_iv_type;
			TextView  theme_tv_type;
		}
	}
	// Category cells for type-42 sections. The layout comes from the plugin when it provides one,
	// and the ids are resolved to match. A selected bean shows the "more" icon instead of its
	// name, and a null bean hides both.
	public class ClassTypeAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<ModeBean> mlist;

		public ClassTypeAdapter(Activity mContext, ArrayList<ModeBean> list) {
			inflater = (LayoutInflater) mContext
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			mlist = list;
		}
		
		/**
		 * Replaces the backing list without calling notifyDataSetChanged; the caller must refresh
		 * the grid.
		 */
		public void setList(ArrayList<ModeBean> newlist){
			mlist=newlist;
		
		}
		
		@Override
		public int getCount() {
			return mlist == null ? 0 : mlist.size();
		}

		@Override
		public Object getItem(int position) {
			return mlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = proxyContext.getLayout("item_moreclass_info");
				if(convertView==null){
					convertView = inflater.inflate(
							R.layout.item_moreclass_info, null);
					holder.iv_type_more = (ImageView) convertView
							.findViewById(R.id.iv_type_more);
					holder.tv_type_name = (TextView) convertView
							.findViewById(R.id.tv_type_name);
					
				}else{
				holder.iv_type_more = (ImageView) convertView
						.findViewById(proxyContext
						.getId("iv_type_more"));
				holder.tv_type_name = (TextView) convertView
						.findViewById(proxyContext
						.getId("tv_type_name"));
				}
				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}
			ModeBean bean = mlist.get(position);
			if (bean == null) {
				holder.iv_type_more.setVisibility(View.GONE);
				holder.tv_type_name.setVisibility(View.GONE);
			} else if (bean.isSelect()) {
				holder.iv_type_more.setVisibility(View.VISIBLE);
				holder.tv_type_name.setVisibility(View.GONE);
				holder.iv_type_more
						.setImageResource(isTheme?proxyContext
						.getIdentifier("drawable","iv_more"):R.drawable.iv_more);
			} else {
				holder.iv_type_more.setVisibility(View.GONE);
				holder.tv_type_name.setVisibility(View.VISIBLE);
				holder.tv_type_name.setText(bean.getModeName());
			}

			return convertView;
		}

		public class ViewHolder {
			ImageView iv_type_more;
			TextView tv_type_name;
		}
	}
	// Builds one row per section, chosen by type id: "20" books with tabs, a books pager and a
	// text flipper; "40" a button grid; "42" a category grid; "50" a help grid; "90" an article
	// flipper; any other id an empty layout. convertView is ignored, so every call inflates a
	// fresh layout and holder. That is why the getTag() == null checks below pass the first time
	// each layout is bound.
	public class ModeTypeAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<ModeTypeBean> mlist;
		private Animation inAnimation;
		private Animation outAnimation;

		public ModeTypeAdapter(Activity mContext,
				ArrayList<ModeTypeBean> modetypelist) {
			inflater = (LayoutInflater) mContext
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			mlist = modetypelist;
			// Both animations are loaded once and shared by every flipper this adapter builds.
			inAnimation=AnimationUtils.loadAnimation(mContext, R.anim.push_text_bottom_in);
			outAnimation=AnimationUtils.loadAnimation(mContext, R.anim.push_text_top_out);
		}

		@Override
		public int getCount() {
			return mlist == null ? 0 : mlist.size();
		}

		@Override
		public Object getItem(int position) {
			return mlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ModeTypeBean bean = mlist.get(position);
			View layout;
			ViewHolder holder = new ViewHolder();
			// For each type, the plugin layout is tried first. The holder's views are then found
			// with plugin ids resolved by name, or with R.id when the app layout is used.
			if (bean.getTypeId() != null && bean.getTypeId().equals("20")) {
				layout = proxyContext.getLayout("item_modetype_info");
				if(layout==null){
					layout = inflater.inflate(R.layout.item_modetype_info, null);
				holder.tv_typemode_more = (TextView) layout
						.findViewById(R.id.tv_typemode_more);
				holder.ll_gridtableLayout = (LinearLayout) layout
						.findViewById(R.id.ll_gridtableLayout_main);

				holder.theme_vp_books = (ViewPager) layout
						.findViewById(R.id.theme_vp_books);

				holder.vf_list = (ViewFlipper) layout
						.findViewById(R.id.vf_list_main);
				holder.ll_tab_top = (LinearLayout) layout
						.findViewById(R.id.ll_tab_top);
				holder.tv_typemode_head = (TextView) layout
						.findViewById(R.id.tv_typemode_head);
				holder.tv_typemode_info = (TextView) layout
						.findViewById(R.id.tv_typemode_info);

				}else{
					holder.tv_typemode_more = (TextView) layout
							.findViewById(proxyContext
							.getId("tv_typemode_more"));
					holder.ll_gridtableLayout = (LinearLayout) layout
							.findViewById(proxyContext
							.getId("ll_gridtableLayout_main"));

					holder.theme_vp_books = (ViewPager) layout
							.findViewById(proxyContext
							.getId("theme_vp_books"));

					holder.vf_list = (ViewFlipper) layout
							.findViewById(proxyContext
							.getId("vf_list_main"));
					holder.ll_tab_top = (LinearLayout) layout
							.findViewById(proxyContext
							.getId("ll_tab_top"));
					holder.tv_typemode_head = (TextView) layout
							.findViewById(proxyContext
							.getId("tv_typemode_head"));
					holder.tv_typemode_info = (TextView) layout
							.findViewById(proxyContext
							.getId("tv_typemode_info"));
				}
			} else if (bean.getTypeId() != null
					&& bean.getTypeId().equals("40")) {
				layout = proxyContext.getLayout("item_daohang_info");
				if(layout==null){
					layout = inflater.inflate(R.layout.item_daohang_info, null);
				holder.item_tv_title = (TextView) layout
						.findViewById(R.id.item_tv_title);
				holder.item_gv_buttons = (GridView) layout
						.findViewById(R.id.item_gv_buttons);
				}else{
					holder.item_tv_title = (TextView) layout
							.findViewById(proxyContext
							.getId("item_tv_title"));
					holder.item_gv_buttons = (GridView) layout
							.findViewById(proxyContext
							.getId("item_gv_buttons"));
				}
			} else if (bean.getTypeId() != null
					&& bean.getTypeId().equals("42")) {
				layout = proxyContext.getLayout("item_class_info");
				if(layout==null){
					layout = inflater.inflate(R.layout.item_class_info, null);
					holder.theme_gv_moreclass = (NoScrollGridView) layout
							.findViewById(R.id.theme_gv_moreclass);
				}else{
					holder.theme_gv_moreclass = (NoScrollGridView) layout
							.findViewById(proxyContext
							.getId("theme_gv_moreclass"));
				}
			} else if (bean.getTypeId() != null
					&& bean.getTypeId().equals("50")) {
				layout = proxyContext.getLayout("item_help_info");
				if(layout==null){
					layout = inflater.inflate(R.layout.item_help_info, null);
				holder.item_gv_helps = (GridView) layout
						.findViewById(R.id.item_gv_helps);
				}else{
					holder.item_gv_helps = (GridView) layout
							.findViewById(proxyContext
							.getId("item_gv_helps"));
				}
			} else if (bean.getTypeId() != null
					&& bean.getTypeId().equals("90")) {
				layout = proxyContext.getLayout("item_hot_info");
				if(layout==null){
					layout = inflater.inflate(R.layout.item_hot_info, null);
					holder.lv_article = (ListView) layout.findViewById(R.id.lv_article);
					holder.vf_list = (ViewFlipper) layout.findViewById(R.id.vf_list_hot);
				}else{
					holder.lv_article = (ListView) layout.findViewById(proxyContext.getId("lv_article"));
					holder.vf_list = (ViewFlipper) layout.findViewById(proxyContext.getId("vf_list_hot"));
				}
			} else {
				layout = inflater.inflate(
						R.layout.item_null_info, null);
			}
			layout.setTag(holder);
			if (bean != null) {
				if (bean.getTypeId() != null && bean.getTypeId().equals("20")) {
					try {
						if (bean.getTypeName().equals("我要出书")) {
							holder.tv_typemode_info
									.setText("(游记/生活/小说/笔记/宣传/相册)");
						} else {
							holder.tv_typemode_info.setText("");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The "more" listener reads holder.moreBean when it is clicked, not when it is
					// created, so tab clicks in addTextView change where "more" leads without
					// replacing the listener.
					try {
						holder.tv_typemode_more.setText("");
						holder.tv_typemode_more.setTag(bean.getMoreBean());
						holder.moreBean = bean.getMoreBean();
						holder.tv_typemode_more
								.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										ModeBean bean = holder.moreBean;
										if (bean != null) {
											if (bean.getLinkType() != null
													&& bean.getLinkType()
															.equals("0")) {
												ToolsUtil.openClass(mContext,
														"首页",
														bean.getModeLink(),
														bean.getParams());
											} else if (bean.getLinkType() != null
													&& bean.getLinkType()
															.equals("1")) {
												Intent intent = new Intent(
														mContext,
														BookWebActivity.class);
												intent.putExtra("title",
														bean.getModeName());
												intent.putExtra("url",
														bean.getModeUrl());
												intent.putExtra("LEFT_TITLE",
														"首页");
												mContext.startActivity(intent);
											}
										}
									}
								});
						// The head view's tag must hold the main bean before addTextView runs,
						// because addTextView reads it from there. If the main bean is null,
						// addTextView fails and the surrounding catch skips the rest of this row's
						// binding.
						if (holder.tv_typemode_head.getTag() == null
								&& bean.getMainBean() != null) {
							holder.tv_typemode_head.setVisibility(View.VISIBLE);
							holder.tv_typemode_head
									.setTag(bean.getMainBean());
						}
						if (holder.ll_gridtableLayout.getTag() == null
								&& bean.getListbean() != null) {
							holder.ll_tab_top.setVisibility(View.VISIBLE);
							addTextView(holder.tv_typemode_head,
									holder.ll_gridtableLayout,
									bean.getListbean(), holder,bean.getRownum(),bean.getIsShowName());
							holder.ll_gridtableLayout.setTag(bean
									.getListbean());
						}

						// Shows the books of the selected tab; if several are selected, the last
						// wins. With no tab selected, the main bean's books are shown and the head
						// is coloured red as the active tab.
						if (holder.theme_vp_books.getTag() == null
								&& bean.getListbean() != null
								&& bean.getListbean().size() >= 0) {
							ModeBean temp = null;
							for (int i = 0; i < bean.getListbean().size(); i++) {
								if (bean.getListbean().get(i).isSelect()) {
									temp = bean.getListbean().get(i);
								}
							}

								if (temp == null) {
									temp = bean.getMainBean();
									holder.tv_typemode_head
											.setTextColor(isTheme?proxyContext
													.getColor("red"):getResources().getColor(R.color.red));
								}

								if (temp != null && temp.getBooks() != null
										&& temp.getBooks().size() > 0) {
									holder.theme_vp_books
											.setVisibility(View.VISIBLE);
									int row = bean.getRownum();
									
									final ArrayList<BookBean> books = temp
											.getBooks();
									// Rows needed, rounded up and capped at the section's row
									// count. For example, 7 books with 3 columns give 6 / 3 + 1 =
									// 3 rows, capped to 2 when the row count is 2.
									int maxRow=(books.size()-1)/wnum+1;
									if(maxRow>row)maxRow=row;
									int width = dm.widthPixels;
									// Column width after 32 dp per column is reserved. On a 1080
									// px screen at density 3 with 3 columns, that is (1080 - 288)
									// / 3 = 264 px.
									int columnWidth = (width - DensityUtil
											.dip2px(mContext, wnum * 32))
											/ wnum;
									
								    // Each row is a cover of width by 297/210 plus 50 dp for the
								    // name when isShowName is 1, and there are 15 dp gaps above,
								    // between and below the rows. With 264 px columns, names shown
								    // and 2 rows: (373 + 150) * 2 + 3 * 45 = 1181 px.
								    int height=(columnWidth * 297 / 210+DensityUtil
											.dip2px(mContext, 50)*bean.getIsShowName())*maxRow + (maxRow+1) * DensityUtil
									.dip2px(mContext, 15);
								    LinearLayout.LayoutParams tabparams = new LinearLayout.LayoutParams(
											LayoutParams.MATCH_PARENT, height);
								    tabparams.height=height;
									holder.theme_vp_books
											.setLayoutParams(tabparams);
									holder.theme_vp_books.invalidate();
									final List<View> views = getGridChildView(books,maxRow,bean.getIsShowName());
									VBookAdapter adapter2 = new VBookAdapter(
											views);
									holder.theme_vp_books.setAdapter(adapter2);
									// A left drag of more than 100 px while the last page is
									// already shown clicks the section's "more" link once; isout
									// blocks repeats until onResume. lastX comes from DOWN, or
									// from the first MOVE if DOWN never reached this pager.
									holder.theme_vp_books
											.setOnTouchListener(new OnTouchListener() {

												@Override
												public boolean onTouch(View v,
														MotionEvent event) {

													switch (event.getAction()) {
													case MotionEvent.ACTION_DOWN:
														istouch = true;
														starttimer = true;
														lastX = (int) event.getX();
														break;
													case MotionEvent.ACTION_UP:
														sc_view.setTouch(false);
														lastX = 0;
														Log.i(TAG, "松开");
														break;
													case MotionEvent.ACTION_MOVE:
														istouch = true;
														starttimer = true;
														if (!sc_view.getTouch()) {
															sc_view.setTouch(true);
														}

														if (!isout) {
															if (lastX - event.getX() > 100) {
																if (holder.theme_vp_books
																		.getCurrentItem() >= views
																		.size() - 1) {
																	Logger.d(
																			"",
																			"滑动位置：" + lastX + ",当前位置："
																					+ event.getX() + "当前Item："
																					+ holder.theme_vp_books.getCurrentItem()
																					+ ",总Item：" + views.size());
																	isout = true;
																	holder.tv_typemode_more
																			.performClick();
																}
															}
														}
														if (lastX == 0) {
															lastX = (int) event
																	.getX();
														}

														break;
													}

													return false;
												}
											});
									holder.theme_vp_books.setTag(books);
								} else {
									holder.theme_vp_books.setVisibility(View.GONE);
								}
						}

						// The text flipper shows the selected tab's entries; here it is filled but
						// not set to start flipping on its own, unlike the 3 s flipper that a tab
						// click builds.
						if (holder.vf_list.getTag() == null
								&& bean.getListbean() != null
								&& bean.getListbean().size() > 0) {
							ModeBean temp = null;
							for (int i = 0; i < bean.getListbean().size(); i++) {
								if (bean.getListbean().get(i).isSelect()) {
									temp = bean.getListbean().get(i);
								}
							}

							if (temp != null && temp.getLifes() != null
									&& temp.getLifes().size() > 0) {
								holder.vf_list.setVisibility(View.VISIBLE);
								ArrayList<ModeBean> lifes = temp.getLifes();
								creatFlipperViews(holder.vf_list, lifes,bean.isFlash());
								holder.vf_list.setInAnimation(inAnimation);
								holder.vf_list.setOutAnimation(outAnimation);
								holder.vf_list.setAutoStart(false);
								holder.vf_list.setTag(lifes);
							} else {
								holder.vf_list.setVisibility(View.GONE);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else if (bean.getTypeId() != null
						&& bean.getTypeId().equals("40")) {
					try {
						// ishide hides the section title, but the buttons still show; there is one
						// grid column per button, at an equal share of the screen width.
						if(bean.isIshide()){
							holder.item_tv_title.setVisibility(View.GONE);
						}
						holder.item_tv_title.setText(bean.getTypeName());
						ArrayList<ModeBean> modelist = bean.getListbean();
						if (modelist != null && modelist.size() > 0) {
							holder.item_gv_buttons.setVisibility(View.VISIBLE);
							int width = dm.widthPixels;
							int columnWidth = width / modelist.size();
							holder.item_gv_buttons
									.setNumColumns(modelist.size());
							holder.item_gv_buttons.setColumnWidth(columnWidth);
							BookTypeAdapter imgAdapter = new BookTypeAdapter(
									mContext, modelist);
							holder.item_gv_buttons.setAdapter(imgAdapter);
							holder.item_gv_buttons
									.setOnItemClickListener(new OnItemClickListener() {
										@Override
										public void onItemClick(
												AdapterView<?> arg0, View arg1,
												int arg2, long arg3) {
											try {
												BookTypeAdapter.ViewHolder holder = (BookTypeAdapter.ViewHolder) arg1
														.getTag();
												ModeBean bean = (ModeBean) holder.theme_tv_type
														.getTag();
												if (bean.getLinkType() != null
														&& bean.getLinkType()
																.equals("0")) {
													ToolsUtil.openClass(mContext,
															"首页",
															bean.getModeLink(),
															bean.getParams());
												} else if (bean.getLinkType() != null
														&& bean.getLinkType()
																.equals("1")) {
													Intent intent = new Intent(
															mContext,
															BookWebActivity.class);
													intent.putExtra("title",
															bean.getModeName());
													intent.putExtra("url",
															bean.getModeUrl());
													intent.putExtra(
															"LEFT_TITLE", "首页");
													mContext.startActivity(intent);
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									});
						} else {
							holder.item_gv_buttons.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (bean.getTypeId() != null
						&& bean.getTypeId().equals("42")) {
					if (bean.getListbean() != null
							&& bean.getListbean().size() > 0) {
						ArrayList<ModeBean> moreclassList = bean.getListbean();
						holder.theme_gv_moreclass.setVisibility(View.VISIBLE);
						int size = moreclassList.size();
						ArrayList<ModeBean> newlist = new ArrayList<ModeBean>();
						// Up to 15 categories are shown as they are. With more, only the first 14
						// are kept and a selected placeholder bean is added, which
						// ClassTypeAdapter draws as the "more" icon. For example, 20 categories
						// show 14 plus "more".
						if (size <= 15) {
							newlist = moreclassList;
						} else {
							newlist.addAll(moreclassList.subList(0, 14));
							ModeBean abean = new ModeBean();
							abean.setSelect(true);
							newlist.add(abean);
						}
						final ClassTypeAdapter classAdapter = new ClassTypeAdapter(
								mContext, newlist);
						holder.theme_gv_moreclass.setAdapter(classAdapter);
						holder.theme_gv_moreclass
								.setOnItemClickListener(new OnItemClickListener() {
									@Override
									public void onItemClick(
											AdapterView<?> arg0, View arg1,
											int arg2, long arg3) {
										ModeBean bean = (ModeBean) classAdapter
												.getItem(arg2);

										if (bean != null
												) {
											// A tap on the "more" placeholder switches the host
											// MainActivity to tab 1; any other cell routes by link
											// type. A host that is not a MainActivity makes the
											// cast fail, and the tap is ignored.
											if (bean.isSelect()){
												try {
													((MainActivity) mContext)
															.setCurrentTab(
																	1);
												} catch (Exception e) {

												}
											} else {
												if (bean.getLinkType() != null
														&& bean.getLinkType()
																.equals("0")) {
													ToolsUtil.openClass(mContext,
															"首页",
															bean.getModeLink(),
															bean.getParams());
												} else if (bean.getLinkType() != null
														&& bean.getLinkType()
																.equals("1")) {
													Intent intent = new Intent(
															mContext,
															BookWebActivity.class);
													intent.putExtra("title",
															bean.getModeName());
													intent.putExtra("url",
															bean.getModeUrl());
													intent.putExtra(
															"LEFT_TITLE", "首页");
													mContext.startActivity(intent);
												}
											}
										}
									}
								});

					}
				} else if (bean.getTypeId() != null
						&& bean.getTypeId().equals("50")) {
					try {
						ArrayList<ModeBean> modelist = bean.getListbean();
						if (modelist != null && modelist.size() > 0) {
							holder.item_gv_helps.setVisibility(View.VISIBLE);
							int width = dm.widthPixels;

							// Reserves 2 dp for each gap around and between the columns. For 4
							// buttons on a 1080 px screen at density 3, that is (1080 - 30) / 4 =
							// 262 px.
							int columnWidth = (width - DensityUtil.dip2px(
									mContext, (modelist.size() + 1) * 2))
									/ modelist.size();
							holder.item_gv_helps.setNumColumns(modelist.size());
							holder.item_gv_helps.setColumnWidth(columnWidth);
							HelpAdapter imgAdapter = new HelpAdapter(mContext,
									modelist);
							holder.item_gv_helps.setAdapter(imgAdapter);
							holder.item_gv_helps
									.setOnItemClickListener(new OnItemClickListener() {
										@Override
										public void onItemClick(
												AdapterView<?> arg0, View arg1,
												int arg2, long arg3) {
											HelpAdapter.ViewHolder holder = (HelpAdapter.ViewHolder) arg1
													.getTag();
											ModeBean bean = (ModeBean) holder.theme_tv_type
													.getTag();
											// Link type "2" opens the dialer with the bean's
											// modeUrl parsed as the Uri, and "1" opens the web
											// page.
											if (bean.getLinkType() != null
													&& bean.getLinkType().equals(
															"2")) {
												String tel = bean.getModeUrl();
												Intent intent = new Intent(
														Intent.ACTION_DIAL,
														Uri.parse(tel));
												intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												intent.putExtra("LEFT_TITLE",
														"首页");
												startActivity(intent);
											} else if (bean.getLinkType() != null
													&& bean.getLinkType().equals(
															"1")) {
												Intent intent = new Intent(
														mContext,
														BookWebActivity.class);
												intent.putExtra("title",
														bean.getModeName());
												intent.putExtra("url",
														bean.getModeUrl());
												intent.putExtra("LEFT_TITLE",
														"首页");
												mContext.startActivity(intent);
											}
										}
									});
						} else {
							holder.item_gv_helps.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				else if (bean.getTypeId() != null
						&& bean.getTypeId().equals("90")) {
					// Fills the article flipper once per layout, then flips every 5 s on its own.
					if(holder.vf_list.getTag()==null&& bean.getListbean() != null && bean.getListbean().size() > 0){
						ArrayList<ModeBean> list=bean.getListbean();
						creatFlipperArticle(holder.vf_list,list);
						holder.vf_list.setInAnimation(inAnimation);
						holder.vf_list.setOutAnimation(outAnimation);
						holder.vf_list.setAutoStart(true);
						holder.vf_list.setFlipInterval(5000);
						holder.vf_list.startFlipping();
						holder.vf_list.setTag(list);
					}
				}
			}

			return layout;
		}
		
		

		/**
		 * Puts two articles on each flipper page, so there are (n + 1) / 2 pages; 5 articles give
		 * 3 pages, the last with only its first slot filled. The first slot's click uses the
		 * captured bean and the second reads its bean from its tag. Each page has its own try
		 * block, so a bad entry drops only its page.
		 */
		private void creatFlipperArticle(final ViewFlipper vf_list,final ArrayList<ModeBean> list) {
			for (int i = 0; i < (list.size() + 1) / 2; i++) {
				try {
				final ModeBean bean1 = list.get(i * 2);
				ModeBean bean2 = null;
				if (i * 2 + 1 < list.size())
					bean2 = list.get(i * 2 + 1);

				View convertView = inflater.inflate(
						R.layout.item_article_info2, null);
				LinearLayout ll_item_stiky1 = (LinearLayout) convertView
						.findViewById(R.id.ll_item_stiky1);
				LinearLayout ll_item_stiky2 = (LinearLayout) convertView
						.findViewById(R.id.ll_item_stiky2);
				final ImageView iv1 = (ImageView) convertView.findViewById(R.id.theme_iv_type1);
				final ImageView iv2 = (ImageView) convertView.findViewById(R.id.theme_iv_type2);
				final TextView tv1 = (TextView) convertView.findViewById(R.id.theme_tv_type1);
				final TextView tv2 = (TextView) convertView.findViewById(R.id.theme_tv_type2);
				
				if (iv1.getTag() == null) {
					ImageRequest imgreq = new ImageRequest(bean1.getModePic(),
							new Listener<Bitmap>() {
								@Override
								public void onResponse(Bitmap loadedImage) {
									if (loadedImage != null) {
										iv1.setImageBitmap(loadedImage);
										iv1.setVisibility(View.VISIBLE);
										iv1.setTag(loadedImage);
									}
								}
							}, 0, 0, Bitmap.Config.RGB_565, null);
					SCApplication.mQueue.add(imgreq);
				}
				tv1.setText(bean1.getModeName());
				ll_item_stiky1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								BookWebActivity.class);
						intent.putExtra("title", bean1.getModeName());
						intent.putExtra("url", bean1.getModeUrl());
						intent.putExtra("isShare", true);
						intent.putExtra("LEFT_TITLE", "首页");
						mContext.startActivity(intent);
					}
				});
				if (bean2 != null) {
					
					if (iv2.getTag() == null) {
						ImageRequest imgreq = new ImageRequest(bean2.getModePic(),
								new Listener<Bitmap>() {
									@Override
									public void onResponse(Bitmap loadedImage) {
										if (loadedImage != null) {
											iv2.setImageBitmap(loadedImage);
											iv2.setVisibility(View.VISIBLE);
											iv2.setTag(loadedImage);
										}
									}
								}, 0, 0, Bitmap.Config.RGB_565, null);
						SCApplication.mQueue.add(imgreq);
					}
					tv2.setText(bean2.getModeName());

					ll_item_stiky2.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								ModeBean bean2 = (ModeBean) v.getTag();
								Intent intent = new Intent(mContext,
										BookWebActivity.class);
								intent.putExtra("title", bean2.getModeName());
								intent.putExtra("url", bean2.getModeUrl());
								intent.putExtra("isShare", true);
								intent.putExtra("LEFT_TITLE", "首页");
								mContext.startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					ll_item_stiky2.setTag(bean2);
				}
				vf_list.addView(convertView);
				}catch (Exception e) {
					e.printStackTrace();
					}
			}

		}

		/**
		 * Adds one text line per entry to the flipper. Each line's tag holds its bean, and a tap
		 * is routed by link type: "0" opens a class and "1" a web page.
		 */
		private void creatFlipperViews(ViewFlipper vf_list, ArrayList<ModeBean> list,boolean b) {
			for (int i = 0; i < list.size(); i++) {
				View convertView = proxyContext.getLayout("item_textflipper_info");
				TextView item_tv_flipper;
				if(convertView==null){
					convertView = inflater.inflate(
							R.layout.item_textflipper_info, null);
					item_tv_flipper=(TextView) convertView.findViewById(R.id.item_tv_flipper);
				}else{
					item_tv_flipper=(TextView) convertView.findViewById(proxyContext.getId("item_tv_flipper"));
				}
				item_tv_flipper.setText(list.get(i).getModeName());
				item_tv_flipper.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						ModeBean bean = (ModeBean) v.getTag();
						if (bean != null) {
							if (bean.getLinkType() != null
									&& bean.getLinkType().equals("0")) {
								ToolsUtil.openClass(mContext, "首页",
										bean.getModeLink(), bean.getParams());
							} else if (bean.getLinkType() != null
									&& bean.getLinkType().equals("1")) {
								Intent intent = new Intent(mContext,
										BookWebActivity.class);
								intent.putExtra("title", bean.getModeName());
								intent.putExtra("url", bean.getModeUrl());
								intent.putExtra("LEFT_TITLE", "首页");
								mContext.startActivity(intent);
							}

						}
					}
				});
				item_tv_flipper.setTag(list.get(i));
				vf_list.addView(convertView);
			}
		}

		/**
		 * Splits the books into pages of wnum * row cells. For example, 10 books, 3 columns and 2
		 * rows give 9 / 6 + 1 = 2 pages of 6 and 4. An empty list still gives one empty page,
		 * because -1 / 6 truncates to 0.
		 */
		private List<View> getGridChildView(ArrayList<BookBean> books,int row,int showName) {
			List<View> viewlist = new ArrayList<View>();
			int size = books.size();
			int j = (size - 1) / (wnum*row) + 1;
			for (int i = 0; i < j; i++) {
				final ArrayList<BookBean> pagebooks = getPageBooks(books, i,wnum*row);
				View convertView = inflater.inflate(R.layout.item_bookpage_info,
						null);
				Logger.e("", "创建ViewPage页码" + System.currentTimeMillis());
				GridView gv = (GridView) convertView
						.findViewById(R.id.item_gv_pagebooks);
				int width = dm.widthPixels;
				int columnWidth = (width - DensityUtil
						.dip2px(mContext, wnum * 32))
						/ wnum;
				// Each grid uses the same height formula as the pager that holds it, so a full
				// page fills the pager exactly.
				int height=(columnWidth * 297 / 210+DensityUtil.dip2px(mContext, 50)*showName)*row + (row+1) * DensityUtil.dip2px(mContext, 15);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						width, height);
				gv.setLayoutParams(params);

				gv.setNumColumns(wnum);
				gv.setColumnWidth(columnWidth);
				BookPicAdapter picAdapter = new BookPicAdapter(mContext,
						pagebooks, columnWidth,showName);
				gv.setAdapter(picAdapter);
				gv.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						try {
							BookBean bean = pagebooks.get(arg2);
							if(bean.getPackageType()==9){
								Intent intent = new Intent(mContext, TKDetailActivity.class);
								Bundle bundle=new Bundle();
								bundle.putSerializable("tbean", getTkBean(bean));
								intent.putExtras(bundle);
								intent.putExtra("isFree", false);
								intent.putExtra("LEFT_TITLE", "首页");
								startActivity(intent);
							}else{
								Intent intent = new Intent(mContext, BookInfoActivity.class);
								intent.putExtra("id", bean.getId());
								intent.putExtra("name", "电子书详情");
								intent.putExtra("LEFT_TITLE", "首页");
								startActivity(intent);
							}
						} catch (Exception e) {
						}
					}
				});
				viewlist.add(convertView);
			}
			return viewlist;
		}

		/**
		 * Copies the books in [i * size, min((i + 1) * size, n)). For example, i = 1, size = 6 and
		 * n = 10 give indexes 6 to 9.
		 */
		private ArrayList<BookBean> getPageBooks(ArrayList<BookBean> books,
				int i,int size) {
			ArrayList<BookBean> list = new ArrayList<BookBean>();
			int total = (i + 1) * size;
			if (total > books.size())
				total = books.size();
			for (int j = i * size; j < total; j++) {
				list.add(books.get(j));
			}
			return list;
		}

		/**
		 * 动态添加标签
		 */
		private void addTextView(final TextView main,
				final LinearLayout ll_gridtableLayout,
				final ArrayList<ModeBean> listbean, final ViewHolder holder,final int row,final int showName) {
			// Turns the head view into the first tab, holding the main bean at position 0, and
			// appends one TextView per list entry. Selected tabs are red and others blue, and the
			// selected tab's "more" target is stored in holder.moreBean. A tap on an unselected
			// tab selects it, rebuilds the books pager and flipper for it, and adjusts the list
			// height by the change in rows.
			final ModeBean mainBean = (ModeBean) main.getTag();
			mainBean.setPostion(0);
			main.setText(mainBean.getModeName());
			if (mainBean.isSelect()) {
				main.setTextColor(isTheme?proxyContext
						.getColor("red"):getResources().getColor(R.color.red));
				holder.moreBean = mainBean.getMoreBean();
			} else {
				main.setTextColor(isTheme?proxyContext
						.getColor("blue_more"):getResources().getColor(R.color.blue_more));
			}
			main.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ModeBean bean = (ModeBean) v.getTag();
					if (bean != null && !bean.isSelect()) {
						holder.moreBean = bean.getMoreBean();
						main.setTextColor(isTheme?proxyContext
								.getColor("red"):getResources().getColor(R.color.red));
						bean.setSelect(true);

						// Tapping the head deselects every tab in the strip, leaving the head as
						// the only selected one.
						for (int i = 0; i < ll_gridtableLayout
								.getChildCount(); i++) {
							try {
								TextView tv = (TextView) ll_gridtableLayout
										.getChildAt(i);
								ModeBean mbean = (ModeBean) tv.getTag();

								tv.setTextColor(isTheme?proxyContext
										.getColor("blue_more"):getResources().getColor(R.color.blue_more));
								mbean.setSelect(false);
								tv.setTag(mbean);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						if (bean.getBooks() != null && bean.getBooks().size() > 0) {
							holder.theme_vp_books.setVisibility(View.VISIBLE);
							final ArrayList<BookBean> books = bean.getBooks();
							
							// The rows shown before come from the books list stored in the pager's
							// tag, capped the same way. If the tag is missing, the caught
							// exception leaves the count at 0.
							int beforeRow=0;
							try {
							ArrayList<BookBean> beforBooks = 
									(ArrayList<BookBean>) holder.theme_vp_books
									.getTag();
							beforeRow=(beforBooks.size()-1)/wnum+1;
							if(beforeRow>row)beforeRow=row;
							} catch (Exception e) {
							}
							
							int maxRow=(books.size()-1)/wnum+1;
							if(maxRow>row)maxRow=row;
							int width = dm.widthPixels;
							LinearLayout.LayoutParams tabparams = (LinearLayout.LayoutParams) holder.theme_vp_books
									.getLayoutParams();
							int columnWidth = (width - DensityUtil
									.dip2px(mContext, wnum * 32))
									/ wnum;
							
						    int height=(columnWidth * 297 / 210+DensityUtil
									.dip2px(mContext, 50)*showName)*maxRow + (maxRow+1) * DensityUtil
							.dip2px(mContext, 15);
							tabparams.height=height;
							holder.theme_vp_books.setLayoutParams(tabparams);
							holder.theme_vp_books.invalidate();
							final List<View> views = getGridChildView(books,maxRow,showName);
							final VBookAdapter adapter2 = new VBookAdapter(views);
							holder.theme_vp_books.setAdapter(adapter2);
							//计算高度差
							int heightChange=(maxRow-beforeRow)*(columnWidth * 297 / 210+DensityUtil
									.dip2px(mContext, 50)*showName + DensityUtil
									.dip2px(mContext, 15));
							if(heightChange!=0){
								ListHeight=ListHeight+heightChange;
								ViewGroup.LayoutParams listparams = lv_modelist
										.getLayoutParams();
								listparams.height=ListHeight;
								lv_modelist.setLayoutParams(listparams);
							}
							holder.theme_vp_books
									.setOnTouchListener(new OnTouchListener() {
										@Override
										public boolean onTouch(View v,
												MotionEvent event) {
											switch (event.getAction()) {
											case MotionEvent.ACTION_DOWN:
												istouch = true;
												starttimer = true;
												lastX = (int) event.getX();
												break;
											case MotionEvent.ACTION_UP:
												sc_view.setTouch(false);
												lastX = 0;
												Log.i(TAG, "松开");
												break;
											case MotionEvent.ACTION_MOVE:
												istouch = true;
												starttimer = true;
												if (!sc_view.getTouch()) {
													sc_view.setTouch(true);
												}
												if (!isout) {
													if (lastX
															- event.getX() > 100) {
														if (holder.theme_vp_books
																.getCurrentItem() >= views
																.size() - 1) {
															Logger.d("",
																	"滑动位置："
																			+ lastX
																			+ ",当前位置："
																			+ event.getX()
																			+ "当前Item："
																			+ holder.theme_vp_books.getCurrentItem()
																			+ ",总Item："
																			+ views.size());
															isout = true;
															holder.tv_typemode_more
																	.performClick();
														}
													}
												}
												if (lastX == 0) {
													lastX = (int) event.getX();
												}

												break;
											}

											return false;
										}
									});
							holder.theme_vp_books.setTag(books);
						} else {
							holder.theme_vp_books.setVisibility(View.GONE);
						}

						if (bean.getLifes() != null
								&& bean.getLifes().size() > 0) {
							holder.vf_list.setVisibility(View.VISIBLE);
							// Clears the old lines before refilling, and unlike the first binding,
							// starts auto-flipping every 3 s.
							holder.vf_list.removeAllViews();
							ArrayList<ModeBean> lifes = bean.getLifes();
							creatFlipperViews(holder.vf_list, lifes,false);
							holder.vf_list.setInAnimation(inAnimation);
							holder.vf_list.setOutAnimation(outAnimation);
							holder.vf_list.setAutoStart(true);
							holder.vf_list.setFlipInterval(3000);
							holder.vf_list.startFlipping();
							holder.vf_list.setTag(lifes);
						} else {
							holder.vf_list.setVisibility(View.GONE);
						}
					}
				}
			});
			for (int i = 0; i < listbean.size(); i++) {
				ModeBean bean = listbean.get(i);
				final TextView tv = new TextView(mContext);
				tv.setPadding(12, 6, 12, 6);
				tv.setText(bean.getModeName());
				tv.setGravity(Gravity.CENTER_HORIZONTAL);
				tv.setTextSize(16);
				
				if (bean.isSelect()) {
					tv.setTextColor(isTheme?proxyContext
							.getColor("red"):getResources().getColor(R.color.red));
					holder.moreBean = bean.getMoreBean();
				} else {
					tv.setTextColor(isTheme?proxyContext
							.getColor("blue_more"):getResources().getColor(R.color.blue_more));
				}
				tv.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						ModeBean bean = (ModeBean) v.getTag();
						if (bean != null && !bean.isSelect()) {
							holder.moreBean = bean.getMoreBean();
							// Walks the siblings in the tab strip: the tapped tab turns red and
							// selected, the others turn blue and deselected, and the head tab is
							// deselected too.
							LinearLayout ll = (LinearLayout) v.getParent();
							for (int i = 0; i < ll
									.getChildCount(); i++) {
								try {
									TextView tv = (TextView) ll
											.getChildAt(i);
									ModeBean mbean = (ModeBean) tv.getTag();
									if (tv == v) {
										tv.setTextColor(isTheme?proxyContext
												.getColor("red"):getResources().getColor(R.color.red));
										mbean.setSelect(true);
									} else {
										tv.setTextColor(isTheme?proxyContext
												.getColor("blue_more"):getResources().getColor(R.color.blue_more));
										mbean.setSelect(false);
									}
									tv.setTag(mbean);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							main.setTextColor(isTheme?proxyContext
									.getColor("blue_more"):getResources().getColor(R.color.blue_more));
							ModeBean mainBean = (ModeBean) main.getTag();
							mainBean.setSelect(false);
							main.setTag(mainBean);
							if (bean.getBooks() != null
									&& bean.getBooks().size() > 0) {
								holder.theme_vp_books.setVisibility(View.VISIBLE);
								final ArrayList<BookBean> books = bean.getBooks();
								int beforeRow=0;
								try {
								ArrayList<BookBean> beforBooks = 
										(ArrayList<BookBean>) holder.theme_vp_books
										.getTag();
								beforeRow=(beforBooks.size()-1)/wnum+1;
								if(beforeRow>row)beforeRow=row;
								} catch (Exception e) {
								}
								int maxRow=(books.size()-1)/wnum+1;
								if(maxRow>row)maxRow=row;
								int width = dm.widthPixels;
								int columnWidth = (width - DensityUtil
										.dip2px(mContext, wnum * 32))
										/ wnum;
								
								int height=(columnWidth * 297 / 210+DensityUtil.dip2px(mContext, 50)*showName)*maxRow + (maxRow+1) * DensityUtil
										.dip2px(mContext, 15);
								LinearLayout.LayoutParams tabparams = new LinearLayout.LayoutParams(
										LayoutParams.MATCH_PARENT, height);
								tabparams.height=height;
								holder.theme_vp_books.setLayoutParams(tabparams);
								holder.theme_vp_books.invalidate();
								final List<View> views = getGridChildView(books,maxRow,showName);
								final VBookAdapter adapter2 = new VBookAdapter(views);
								holder.theme_vp_books.setAdapter(adapter2);
								//计算高度差
								int heightChange=(maxRow-beforeRow)*(columnWidth * 297 / 210+DensityUtil
										.dip2px(mContext, 50)*showName + DensityUtil
										.dip2px(mContext, 15));
								if(heightChange!=0){
									ListHeight=ListHeight+heightChange;
									ViewGroup.LayoutParams listparams = lv_modelist
											.getLayoutParams();
									listparams.height=ListHeight;
									lv_modelist.setLayoutParams(listparams);
								}

								holder.theme_vp_books
										.setOnTouchListener(new OnTouchListener() {
											@Override
											public boolean onTouch(View v,
													MotionEvent event) {
												switch (event.getAction()) {
												case MotionEvent.ACTION_DOWN:
													istouch = true;
													starttimer = true;
													lastX = (int) event.getX();
													break;
												case MotionEvent.ACTION_UP:
													sc_view.setTouch(false);
													lastX = 0;
													Log.i(TAG, "松开");
													break;
												case MotionEvent.ACTION_MOVE:
													istouch = true;
													starttimer = true;
													if (!sc_view.getTouch()) {
														sc_view.setTouch(true);
													}
													if (!isout) {
														if (lastX
																- event.getX() > 100) {
															if (holder.theme_vp_books
																	.getCurrentItem() >= views
																	.size() - 1) {
																Logger.d("",
																		"滑动位置："
																				+ lastX
																				+ ",当前位置："
																				+ event.getX()
																				+ "当前Item："
																				+ holder.theme_vp_books.getCurrentItem()
																				+ ",总Item："
																				+ views.size());
																isout = true;
																holder.tv_typemode_more
																		.performClick();
															}
														}
													}
													if (lastX == 0) {
														lastX = (int) event
																.getX();
													}

													break;
												}

												return false;
											}
										});
								holder.theme_vp_books.setTag(books);
							} else {
								holder.theme_vp_books.setVisibility(View.GONE);
							}

							if (bean.getLifes() != null
									&& bean.getLifes().size() > 0) {
								holder.vf_list.setVisibility(View.VISIBLE);
								holder.vf_list.removeAllViews();
								ArrayList<ModeBean> lifes = bean.getLifes();
								creatFlipperViews(holder.vf_list, lifes,false);
								holder.vf_list.setInAnimation(inAnimation);
								holder.vf_list.setOutAnimation(outAnimation);
								holder.vf_list.setAutoStart(true);
								holder.vf_list.setFlipInterval(3000);
								holder.vf_list.startFlipping();
								holder.vf_list.setTag(lifes);
							} else {
								holder.vf_list.setVisibility(View.GONE);
							}
						}
					}
				});
				// The bean's position in the strip is stored on it, and the tag carries the bean
				// to the click listener above.
				bean.setPostion(i);
				tv.setTag(bean);
				ll_gridtableLayout.addView(tv);

			}
		}

		/**
		 * A list adapter for article rows with an image and a title; a tap anywhere on the row
		 * opens the article's web page. Images load the same way as in BookTypeAdapter.
		 */
		public class ArticleAdapter extends BaseAdapter {
			private LayoutInflater inflater;
			private ArrayList<ModeBean> mlist;

			public ArticleAdapter(Activity mContext, ArrayList<ModeBean> modelist) {
				inflater = (LayoutInflater) mContext
						.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				mlist = modelist;
			}

			@Override
			public int getCount() {
				return mlist == null ? 0 : mlist.size();
			}

			@Override
			public Object getItem(int position) {
				return mlist.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = inflater.inflate(R.layout.item_article_info,
							null);
					holder.theme_iv_type = (ImageView) convertView.findViewById(R.id.theme_iv_type);
					holder.theme_tv_type = (TextView) convertView.findViewById(R.id.theme_tv_type);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				final ModeBean bean = mlist.get(position);
				if(holder.theme_iv_type.getTag()==null){
					holder.theme_iv_type.setVisibility(View.INVISIBLE);
					final ViewHolder holder1=holder;
					ImageRequest imgreq = new ImageRequest(bean.getModePic(),
							new Listener<Bitmap>() {
								@Override
								public void onResponse(Bitmap loadedImage) {
									if (loadedImage != null) {
										holder1.theme_iv_type
										.setImageBitmap(loadedImage);
										holder1.theme_iv_type.setVisibility(View.VISIBLE);
										holder1.theme_iv_type.setTag(loadedImage);
									}
								}
							}, 0, 0, Bitmap.Config.RGB_565, null);
					SCApplication.mQueue.add(imgreq);
				}
				holder.theme_tv_type.setText(bean.getModeName());
				holder.theme_tv_type.setTag(bean);
				convertView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								BookWebActivity.class);
						intent.putExtra("title", bean.getModeName());
						intent.putExtra("url", bean.getModeUrl());
						intent.putExtra("LEFT_TITLE", "首页");
						mContext.startActivity(intent);
					}
				});
				return convertView;
			}

			public class ViewHolder {
				ImageView theme_iv_type;
				TextView  theme_tv_type;
			}
		}

		/**
		 * Holds the views one section row needs; only the fields for the row's type id are set.
		 * moreBean is the target the "more" link opens, and tab clicks change it.
		 */
		public class ViewHolder {
			public TextView tv_typemode_info, tv_typemode_head;
			public TextView tv_title;
			/** 更多 */
			TextView tv_typemode_more;
			public ModeBean moreBean;
			ViewPager theme_vp_books;

			LinearLayout ll_tab_top;

			ViewFlipper vf_list;

			LinearLayout ll_gridtableLayout;
			public NoScrollGridView theme_gv_moreclass;
			public ListView lv_article;
			GridView item_gv_helps;
			GridView item_gv_buttons;
			TextView item_tv_title;

		}

	}

	// Help button cells, built with the same holder reuse and Bitmap-tag image loading as
	// BookTypeAdapter. The label's tag holds the bean that the type-50 grid's click listener
	// reads.
	public class HelpAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<ModeBean> mlist;

		public HelpAdapter(Activity mContext, ArrayList<ModeBean> modelist) {
			inflater = (LayoutInflater) mContext
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			mlist = modelist;
		}

		@Override
		public int getCount() {
			return mlist == null ? 0 : mlist.size();
		}

		@Override
		public Object getItem(int position) {
			return mlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.item_helpbutton_info, null);
				holder.theme_iv_type = (ImageView) convertView
						.findViewById(R.id.theme_iv_type);
				holder.theme_tv_type = (TextView) convertView
						.findViewById(R.id.theme_tv_type);
				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			ModeBean bean = mlist.get(position);
			if(holder.theme_iv_type.getTag()==null){
				holder.theme_iv_type.setVisibility(View.INVISIBLE);
				final ViewHolder holder1=holder;
				ImageRequest imgreq = new ImageRequest(bean.getModePic(),
						new Listener<Bitmap>() {
							@Override
							public void onResponse(Bitmap loadedImage) {
								if (loadedImage != null) {
									holder1.theme_iv_type
									.setImageBitmap(loadedImage);
									holder1.theme_iv_type.setVisibility(View.VISIBLE);
									holder1.theme_iv_type.setTag(loadedImage);
								}
							}
						}, 0, 0, Bitmap.Config.RGB_565, null);
				SCApplication.mQueue.add(imgreq);
			}
			holder.theme_tv_type.setText(bean.getModeName());
			holder.theme_tv_type.setTag(bean);
			return convertView;
		}

		public class ViewHolder {
			ImageView theme_iv_type;
			TextView  theme_tv_type;
		}
	}

	// Pager over the book grid pages built by getGridChildView. Each page is the view itself,
	// matched by identity.
	class VBookAdapter extends PagerAdapter {
		List<View> views2;

		public VBookAdapter(List<View> views) {
			views2 = views;
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			((ViewPager) container).removeView(views2.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views2.get(position), 0);
			return views2.get(position);
		}

		@Override
		public int getCount() {
			return (views2 == null) ? null : views2.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}

}
