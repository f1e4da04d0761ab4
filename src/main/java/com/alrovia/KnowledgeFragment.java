/*
 * Hosts a store home page: a WebView showing the makeBook page beneath a native top bar with scan,
 * search, coupon, category and consultation buttons. onCreate registers a content observer.
 * onCreateView builds the bar, configures the WebView and its user agent, loads the page once
 * through initdata, and may apply a dated theme read from local files. Links containing
 * knowledgeShop stay in this WebView and all others open in BookWebActivity. When observed content
 * changes, MyObserver rebuilds the user agent suffix and reloads the page. onDestroy tears down
 * the WebView and unregisters the observer.
 */
package com.alrovia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.school.utils.StorageUtil;
import com.alrovia.bookeditor.BitmapUtil;
import com.alrovia.hudong.ZenlaViaDownloadDialog;
import com.alrovia.observer.MyContentProvider;
import com.alrovia.permisson.GPermisson;
import com.alrovia.permisson.PermissionCallback;
import com.alrovia.util.ClickCallback;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.OpenActivityUtils;
import com.alrovia.util.ParserJson;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class KnowledgeFragment extends BaseFragment
{
	private View view;
	private Activity mContext;
	private WebView webView;
	/**
	 * Page loaded once by initdata and reloaded by MyObserver on each content change.
	 */
	private String url=URL.BaseInterface_WX+"/lightPages/makeBook.html";
	/**
	 * Guards initdata so the first load happens only once, even if initdata is called again.
	 */
	private boolean initEnd;
	/**
	 * Read in shouldOverrideUrlLoading, and reset to false by onFragmentBackPressed and by
	 * MyObserver's reload.
	 */
	private boolean backPress;//判断是否点击返回按钮
	private ImageView iv_sweep,iv_coupon;
	private EditText search_edt_search;
	private TextView theme_tv_class;
	/**
	 * Registered in onCreate and unregistered in onDestroy; held so the same instance can be
	 * removed.
	 */
	private MyObserver mNewDownloadObserver;
	private ImageView free_consulation;
	@Override	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);	
		this.mContext = getActivity();
		try
		{
			// The Handler is created on the calling thread, here the main thread, so onChange is
			// delivered there.
			mNewDownloadObserver = new MyObserver(new Handler());
			// Passing true also reports changes to URIs below this one; any failure is swallowed,
			// leaving the page without refreshes.
			mContext.getContentResolver().registerContentObserver(MyContentProvider.getUri("sc_new_download"), true, mNewDownloadObserver); 
		}catch (Exception e) {}
	}
															
	@SuppressLint("SetJavaScriptEnabled")
	@Override												  
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		view = inflater.inflate(R.layout.knowledge_store, container,false);
		ToolsUtil.setStatusBarHeight(mContext,view.findViewById(R.id.theme_ll_maintop),true);
		ToolsUtil.setStatusBarHeight(mContext,view.findViewById(R.id.iv_bg_top),false);//居顶浮层的状态栏高度
		
		// Setting a listener makes the root clickable, so taps on blank areas are consumed here
		// instead of reaching views behind the fragment.
		view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {}
        });
  
        //扫码按钮
        iv_sweep=(ImageView) view.findViewById(R.id.theme_iv_booktype);
        iv_sweep.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The camera permission group must be granted before the scan plugin is checked or
                // launched.
                GPermisson.with(mContext).permisson(GPermisson.GROP_CAMERA.permissions).callback(new PermissionCallback()
                {
                    @Override
                    public void onPermissionReject(ArrayList<String> arr, ArrayList<String> always)
                    {
                        // A non-empty first list leads to a dialog whose right button opens the
                        // app settings; otherwise only a toast is shown.
                        if(arr.size()>0)
                        {
                            DialogUtil.showAlertWithCallback(mContext,"权限获取失败", "没有" + GPermisson.GROP_CAMERA.name + "该功能不能使用，是否进入应用设置中进行权限设置?", "好的", "取消", new ClickCallback()
                            {
                                @Override
                                public void rightClick()
                                {
                                    GPermisson.startSettingsActivity(mContext);
                                }
                                @Override
                                public void leftClick(){}
                            });
                        }
                        else
                            DialogUtil.showToast(mContext,"该功能需要申请" + GPermisson.GROP_CAMERA.name + "！");
                    }
                    @Override
                    public void onPermissionGranted()
                    {
                        // Any install tag other than 1 counts as not installed, so the download
                        // dialog is shown instead of launching.
                        if(SharedUtil.getinstallTag(mContext,"com.alrovia.sweep")!=1)
                        {
                            new ZenlaViaDownloadDialog(mContext,R.style.DataDialog,"示例扫码插件","com.alrovia.sweep",new ZenlaViaDownloadDialog.InstallCompleteListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    // Only the install-complete button re-triggers the scan
                                    // button; performClick reruns this whole listener, rechecking
                                    // the permission and the install tag before launching.
                                    if(v == ZenlaViaDownloadDialog.tv_install_complete)
                                    {
                                        iv_sweep.performClick();
                                    }
                                }
                            }).show();
                        }
                        else
                        {
                            Intent intent = new Intent();
                            // The activity is addressed by class name, so it resolves only once
                            // the plugin is present in the application package.
                            intent.setClassName(mContext.getApplicationContext(), "com.alrovia.sweep.SweepActivity");
                            intent.putExtra("LEFT_TITLE", "首页");
                            // Request code 1 is used, but onActivityResult only forwards results
                            // to super.
                            startActivityForResult(intent, 1);
                        }
                    }
                }).request();
            }
        });
        //搜索框
        search_edt_search=(EditText)view.findViewById(R.id.search_edt_search);
        search_edt_search.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent i=new Intent(mContext,SearchNewActivity.class);
                i.putExtra("LEFT_TITLE", "首页");
                mContext.startActivity(i);
            }
        });
        //优惠券列表
        iv_coupon=(ImageView) view.findViewById(R.id.theme_iv_coupon);
        iv_coupon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                OpenActivityUtils.openActivity(mContext,CouponCenterActivity.class,-1);
            }
        });
        //资料分类
        theme_tv_class=(TextView)view.findViewById(R.id.theme_tv_class);
        theme_tv_class.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent(mContext, BookClassActivity.class);
                i.putExtra("LEFT_TITLE", "首页");
                mContext.startActivity(i);
            }
        });
        
        //在线咨询按钮
        free_consulation=(ImageView)view.findViewById(R.id.free_consulation);
        // The animation starts 200 ms later rather than at once; if the drawable is not an
        // AnimationDrawable, the cast fails and the error is only logged.
        free_consulation.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    AnimationDrawable animationDrawable = (AnimationDrawable) free_consulation.getDrawable();
                    animationDrawable.start();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }, 200);
        free_consulation.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                OpenActivityUtils.openKefu(mContext);
            }
        });

		// 书城页面
		webView = (WebView) view.findViewById(R.id.web_view);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);// 是否支持javascript
		// LOAD_DEFAULT uses cached pages while they are valid and goes to the network otherwise.
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setDomStorageEnabled(true); // 开启 DOM storage API 功能 
	    webSettings.setDatabaseEnabled(true);   //开启 database storage API 功能
	    // Cache directory inside the app's private files directory, applied as the app cache path
	    // below.
	    String cacheDirPath = mContext.getFilesDir().getAbsolutePath()+"/webcache";
	    webSettings.setAppCacheEnabled(true);//开启应用程序缓存 API 功能
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
		{
			// Lets an HTTPS page load some HTTP content; the setting exists only from Lollipop on.
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
	    webSettings.setAppCachePath(cacheDirPath);
	    // Exposes JavaBridgeCommon to the page's scripts under JavaBridgeCommon.INTERFACE_NAME.
	    ToolsUtil.addJavascriptInterface(webView,new JavaBridgeCommon(mContext),JavaBridgeCommon.INTERFACE_NAME);
	    String c = webSettings.getUserAgentString();
		// Builds the identity part of the user agent: with friend id u1 and UUID t1 it becomes
		// "(userID:u1;appToken:t1;)", with only the UUID "(appToken:t1;)", and with neither "()".
		String userId = "(";
		String user = SharedUtil.getFriendId(mContext);
		if (user != null && !user.equals("")) {
			userId = "(userID:" + user + ";";
		}
		String UUID = ToolsUtil.getUUID(mContext);
		if (UUID != null && !UUID.equals("")) {
			userId += "appToken:" + UUID + ";";
		}
		userId = userId + ")";
	    // MyObserver finds this suffix by its ";shengcaidianzishu_android_" marker and strips it,
	    // so both places must use the same marker text.
	    webSettings.setUserAgentString(c + ";shengcaidianzishu_android_" + ToolsUtil.getVersionName(mContext) + "_" + userId);
		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				Logger.e("拦截网址", url);
				// Both spellings are matched because contains is case-sensitive.
				if(url.contains("knowledgeShop")||url.contains("knowledgeshop"))
				{
					view.loadUrl(url);
					webView.requestFocus();
					if(backPress)//如果这次是回退到首页，那么就退出程序
					{
						showExit();
						backPress=false;
					}
				}
				else {
					Intent intent = new Intent(mContext, BookWebActivity.class);
					intent.putExtra("url", url);
					intent.putExtra("title", "");
					intent.putExtra("LEFT_TITLE", "返回");
					mContext.startActivity(intent);
				}
				// Returning true stops the WebView from loading the URL itself; in-page URLs are
				// loaded explicitly above, and the rest go to BookWebActivity.
				return true;
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				super.onPageStarted(view, url, favicon);
			}
			
			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
				// A finished callback page with result=success is announced to the app by a
				// com.alrovia.article broadcast.
				if (url.contains("article_call_back_url.aspx") && url.contains("result=success"))
				{
					Intent intent=new Intent();
					intent.setAction("com.alrovia.article");
					mContext.sendBroadcast(intent);
				}
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
		});

		initdata();

		//日期范围在主题期间部分替换主题内容
		try {
			// The cached checkTheme response must name a theme URL before any local theme files
			// are read.
			String str = SharedUtil.getLocalJson(mContext, URL.checkTheme);//检测主题
			if(!TextUtils.isEmpty(str))
			{
				if(!TextUtils.isEmpty(ParserJson.getTheme(str).getUrl()))//有主题
				{
					String tempDir = StorageUtil.getDiskFileDir("theme");
					String localData = ToolsUtil.readingStringFromFile(mContext, tempDir, "theme_config.txt");
					// Selects this page's entry, config5, within the theme configuration file.
					String config = "config5";
					if(!TextUtils.isEmpty(localData))
					{
						HashMap<String, String> hashMap = ParserJson.getThemeConfig(localData, config);
						File file = ToolsUtil.getConfigFile(hashMap, "bg_pic", tempDir);
						// No theme is applied unless the bg_pic file exists, even if the other
						// images are present.
						if(file!=null)
						{
							SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							Date start = simpleDateFormat.parse(hashMap.get("startTime"));
							Date end = simpleDateFormat.parse(hashMap.get("endTime"));
							long startTime = start.getTime();
							long endTime = end.getTime();
							long now = System.currentTimeMillis();
							// The window is exclusive at both ends: with start 10:00 and end
							// 12:00, a time of 11:00 applies the theme, while exactly 10:00 does
							// not; a missing or unparsable time throws and is caught below.
							if (startTime < now && endTime > now) {
								setThemeView(hashMap, tempDir);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	/**
	 * Skins the top bar from theme files. Each image sits in its own try, so one missing file
	 * leaves that view at its default and does not stop the rest.
	 */
	private void setThemeView(HashMap<String, String> hashMap, String tempDir){
		ImageView iv;
		try {
			// Images are decoded to the target width in pixels: 360dp for the background, 48dp for
			// the scan and coupon icons, and 32dp for the search and voice icons.
			int px = DensityUtil.dip2px(mContext, 360);
			iv = (ImageView) view.findViewById(R.id.iv_bg_top);
			BitmapUtil.displayImage(iv, ToolsUtil.getConfigFile(hashMap, "bg_pic", tempDir).getAbsolutePath(), px);
		} catch (Exception e) { }

		try {
			iv = iv_sweep;
			int px = DensityUtil.dip2px(mContext, 48);
			BitmapUtil.displayImage(iv, ToolsUtil.getConfigFile(hashMap, "pic_sweep", tempDir).getAbsolutePath(), px);
		} catch (Exception e) {	}

		try {
			iv = iv_coupon;
			int px = DensityUtil.dip2px(mContext, 48);
			BitmapUtil.displayImage(iv, ToolsUtil.getConfigFile(hashMap, "pic_coupon", tempDir).getAbsolutePath(), px);
		} catch (Exception e) { }

		try {
			iv = (ImageView) view.findViewById(R.id.search_img_search);
			int px = DensityUtil.dip2px(mContext, 32);
			BitmapUtil.displayImage(iv, ToolsUtil.getConfigFile(hashMap, "pic_search", tempDir).getAbsolutePath(), px);
		} catch (Exception e) { }

		try {
			iv = (ImageView) view.findViewById(R.id.img_voice);
			int px = DensityUtil.dip2px(mContext, 32);
			BitmapUtil.displayImage(iv, ToolsUtil.getConfigFile(hashMap, "pic_voice", tempDir).getAbsolutePath(), px);
		} catch (Exception e) {}

		// A missing or malformed color makes parseColor throw, which ends this method; the catch
		// in onCreateView absorbs it.
		int color = Color.parseColor(hashMap.get("txt_color"));
		theme_tv_class.setTextColor(color);

		color = Color.parseColor(hashMap.get("hint_color"));
		search_edt_search.setHintTextColor(color);

		color = Color.parseColor(hashMap.get("search_background_color"));
		try {
			GradientDrawable gd = (GradientDrawable) search_edt_search.getBackground();
			// A 99dp radius fully rounds the ends of any field up to 198dp tall; the cast fails
			// unless the background is a GradientDrawable.
			gd.setCornerRadius(DensityUtil.dip2px(mContext, 99));
			gd.setColor(color);
			search_edt_search.setBackground(gd);
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	
	/**
	 * Steps back through the WebView history when there is any; at the first page it calls
	 * showExit instead.
	 */
	@Override
	public void onFragmentBackPressed() {
		try {
			// Set before going back and cleared once the back press is handled, since goBack
			// does not pass through shouldOverrideUrlLoading.
			backPress=true;//标志触发了回退
			if (webView!=null&&webView.canGoBack()) {
				webView.goBack();
			}
			else
			{
				showExit();
			}
			backPress=false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		try
		{
			if(webView!=null)
			{
				// The WebView is detached and stripped of clients and children before destroy, and
				// the field is nulled so later calls skip it.
				ViewGroup parent = (ViewGroup) webView.getParent();
				parent.removeView(webView);
			    webView.loadUrl("");
			    webView.stopLoading();
			    webView.setWebChromeClient(null);
			    webView.setWebViewClient(null);
			    webView.removeAllViews();
			    webView.destroy();
			    webView=null;
			}
			// Matches the registration in onCreate so the observer stops receiving changes once
			// the fragment is gone.
			if (mNewDownloadObserver != null)
			{
				mContext.getContentResolver().unregisterContentObserver(mNewDownloadObserver);
				mNewDownloadObserver = null;
			}
		}
		catch (Exception e){}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 首次加载书城网址（只加载一次）
	 */
	public void initdata()
	{
		// Needs the WebView from onCreateView; a call made before it exists loads nothing and
		// leaves initEnd false so a later call can load.
		if (webView != null && !initEnd) {
			initEnd = true;
			webView.loadUrl(url);
			webView.requestFocus();
		}
	}
	
	//内容变化时刷新webView
	class MyObserver extends ContentObserver
	{
		public MyObserver(Handler handler)
		{
			super(handler);	
		}
		/**
		 * Rebuilds the user agent so a changed friend id or UUID reaches the server, then reloads
		 * the page.
		 */
		@Override
		public void onChange(boolean selfChange)
		{
			super.onChange(selfChange);
			try {
				// Runs on the WebView's thread; if onDestroy has already nulled webView, the
				// exception is swallowed.
				webView.post(new Runnable() {
					@Override
					public void run() {
						try {
							WebSettings webSettings = webView.getSettings();
							// The suffix added earlier is cut from the current user agent
							// before the new suffix is appended.
							String c = webSettings.getUserAgentString();
							// Only the tail starting at the marker is removed:
							// "UA;shengcaidianzishu_android_2.1_(userID:u1;)" becomes "UA" before
							// the new suffix is added, so suffixes never stack.
							int suffixAt = c.indexOf(";shengcaidianzishu_android_");
							if (suffixAt >= 0) {
								c = c.substring(0, suffixAt);
							}
							String userId = "(";
							String user = SharedUtil.getFriendId(mContext);
							if (user != null && !user.equals("")) {
								userId = "(userID:" + user + ";";
							}
							String UUID = ToolsUtil.getUUID(mContext);
							if (UUID != null && !UUID.equals("")) {
								userId += "appToken:" + UUID + ";";
							}
							userId = userId + ")";
							webSettings.setUserAgentString(c + ";shengcaidianzishu_android_" + ToolsUtil.getVersionName(mContext) + "_" + userId);

							backPress=false;//首页刷新不触发退出程序
							// Loads the same page again, which picks up the new user agent.
							webView.loadUrl(url);
							webView.requestFocus();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			} catch (Exception e) {}
		}
	}
}
