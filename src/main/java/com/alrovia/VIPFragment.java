/*
 * Builds the membership-zone screen: a header showing the user's avatar, name and membership
 * expiry, an embedded web page, three five-item lists, and shortcuts to scanning, search,
 * categories, payment and sharing. onCreate prepares image options and registers a content
 * observer; onCreateView wires the views, shows the stored HTML and may apply a time-limited
 * theme. onResume and the observer call initdata(true), while pull-to-refresh clears the lists and
 * calls initdata(false). The three list adapters and the web view's tag act as shared "already
 * loaded" flags: initdata only requests sections whose adapter or tag is null. hideReflesh ends
 * the refresh once every list has an adapter.
 */
package com.alrovia;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.school.utils.StorageUtil;
import com.alrovia.bean.DataBean;
import com.alrovia.bean.ModeBean;
import com.alrovia.bean.ProductBean;
import com.alrovia.bookeditor.BitmapUtil;
import com.alrovia.hudong.ZenlaViaDownloadDialog;
import com.alrovia.observer.MyContentProvider;
import com.alrovia.permisson.GPermisson;
import com.alrovia.permisson.PermissionCallback;
import com.alrovia.util.ClickCallback;
import com.alrovia.util.DefaultJsonUtil;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.JsonUtil;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.TextSpanUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.util.WebHeightCheckAction;
import com.alrovia.view.CircleImageView;
import com.alrovia.view.NoScrollListView;
import com.alrovia.view.PullToRefreshView;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The list adapters and the web view tag are the state that decides what initdata fetches, so any
 * code that clears them also forces a reload of that section.
 */
public class VIPFragment extends BaseFragment{
	private Activity mContext;
	private View view;
	private MyObserver mNewDownloadObserver;
	private NoScrollListView lv_book_list,lv_qt_list,lv_ziliao_list,lv_zhenti_list;
	private WebView vip_web_view;
	private ImageView iv_sweep;
	private EditText search_edt_search;
	private View rl_vip_open,rl_vip_un_open,rl_recommen;
	private PullToRefreshView mRefreshViewVip;
	private CircleImageView top_head;
	private TextView top_name,tv_end_info,tv_info_vip,theme_tv_class;
	protected ImageLoader mImageLoader = ImageLoader.getInstance();
	/**
	 * Of these option sets, options3 is the one this class passes to the image loader, for the
	 * avatar in initdata.
	 */
	private DisplayImageOptions options1,options2,options3;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext=getActivity();
		// Each set shows one placeholder while loading, for an empty URI and on failure. Each
		// skips the memory cache and downsamples by powers of two. They differ in placeholder and
		// in disk caching, which is off only in options2.
		options1 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.examplepackage) 
				.showImageForEmptyUri(R.drawable.examplepackage) 
				.showImageOnFail(R.drawable.examplepackage)
				.cacheInMemory(false)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2) 
				.cacheOnDisc(true)
				.considerExifParams(true)
				.displayer(new SimpleBitmapDisplayer())
				.build();
		options2 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.book_default)
				.showImageForEmptyUri(R.drawable.book_default) 
				.showImageOnFail(R.drawable.book_default)
				.cacheInMemory(false)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.cacheOnDisc(false)
				.considerExifParams(true)
				.displayer(new SimpleBitmapDisplayer())
				.build();
		options3 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.iv_unlogin)
				.showImageForEmptyUri(R.drawable.iv_unlogin) 
				.showImageOnFail(R.drawable.iv_unlogin)
				.cacheInMemory(false)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.displayer(new SimpleBitmapDisplayer())
				.build();
		// Any failure to register is swallowed, so the screen still works; it then just misses the
		// reloads that MyObserver would trigger.
		try {
			// The Handler is created here on the main thread, so onChange is delivered there and
			// may touch views directly.
			mNewDownloadObserver = new MyObserver(new Handler());
			mContext.getContentResolver().registerContentObserver(MyContentProvider.getUri("sc_new_download"), true,
					mNewDownloadObserver);
		} catch (Exception e) {
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the header is rebuilt from SharedUtil each time the user comes
		// back from another screen, for example after paying.
		initdata(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_vip, container, false);
		ToolsUtil.setYearVipName(mContext, view);
		ToolsUtil.setStatusBarHeight(mContext, view.findViewById(R.id.theme_ll_maintop), true);
		ToolsUtil.setStatusBarHeight(mContext, view.findViewById(R.id.iv_bg_top), false);
		// An empty click listener makes the root clickable, so taps on blank areas are consumed
		// here and do not fall through to views beneath the fragment.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		iv_sweep=(ImageView) view.findViewById(R.id.theme_iv_booktype);
		iv_sweep.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The camera permission is requested first; only when it is granted is the scanner
				// plugin checked and launched.
				GPermisson.with(mContext)
				.permisson(GPermisson.GROP_CAMERA.permissions)
				.callback(new PermissionCallback() {
					@Override
					public void onPermissionGranted() {
						// Any install tag other than 1 leads to the download dialog. Pressing its
						// install-complete button re-clicks the scan icon, which repeats the
						// permission check and then reaches the launch branch.
						if (SharedUtil.getinstallTag(mContext,"com.alrovia.sweep") != 1) {
							new ZenlaViaDownloadDialog(mContext, R.style.DataDialog, "示例扫码插件", "com.alrovia.sweep",new ZenlaViaDownloadDialog.InstallCompleteListener() {
								@Override
								public void onClick(View v) {
									if (v == ZenlaViaDownloadDialog.tv_install_complete) {
										iv_sweep.performClick();
									}
								}
							}).show();
						} else {
							// The scanner activity is started by its class name string rather than
							// a class literal; request code 1 is passed.
							Intent intent = new Intent();
						    intent.setClassName(mContext.getApplicationContext(), "com.alrovia.sweep.SweepActivity");
    						intent.putExtra("LEFT_TITLE","首页");
							startActivityForResult(intent,1);
						}
					}

					@Override
					public void onPermissionReject(ArrayList<String> rejectList,ArrayList<String> rejectListAgain) {
						// When the first rejection list has entries, a dialog offers to open the
						// app settings through its right button. Otherwise only a toast names the
						// missing permission.
						if (rejectList.size() > 0) {
							DialogUtil.showAlertWithCallback(mContext, "权限获取失败", 
									"没有"+GPermisson.GROP_CAMERA.name+"该功能不能使用，是否进入应用设置中进行权限设置?", 
									"好的", "取消", new ClickCallback() {
								@Override
								public void rightClick() {
									GPermisson.startSettingsActivity(mContext);
								}
								@Override
								public void leftClick() {
								}
							});
						} else {
							DialogUtil.showToast(mContext, "该功能需要申请"+GPermisson.GROP_CAMERA.name + "！");
						}
					}
					
				}).request();
			}
		});
		search_edt_search=(EditText) view.findViewById(R.id.search_edt_search);
		search_edt_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SearchNewActivity.class);
				intent.putExtra("LEFT_TITLE","首页");
    			mContext.startActivity(intent);
			}
		});
		theme_tv_class=(TextView) view.findViewById(R.id.theme_tv_class);
		theme_tv_class.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, BookClassActivity.class);
				intent.putExtra("LEFT_TITLE","首页");
    			mContext.startActivity(intent);
			}
		});
		mRefreshViewVip = (PullToRefreshView) view.findViewById(R.id.pull_to_refresh);
		// Nulling the three adapters makes initdata request every list again. Removing and
		// clearing the Runnable held in the web view's tag makes it refetch the HTML. Passing
		// false leaves the header as it is.
		mRefreshViewVip.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				try {
					lv_book_list.setAdapter(null);
					lv_qt_list.setAdapter(null);
					lv_zhenti_list.setAdapter(null);
					Object obj = vip_web_view.getTag();
					if (obj != null && obj instanceof Runnable) {
						vip_web_view.removeCallbacks((Runnable) obj);
					}
					vip_web_view.setTag(null);
					initdata(false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		rl_vip_open = (View)view.findViewById(R.id.rl_vip_open);
		top_head=(CircleImageView)view.findViewById(R.id.top_head);
		top_name=(TextView)view.findViewById(R.id.top_name);
		tv_end_info=(TextView)view.findViewById(R.id.tv_end_info);
		tv_info_vip=(TextView)view.findViewById(R.id.tv_info_vip);
		view.findViewById(R.id.tv_vip_fee).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Renew here and open below go to the same payment activity by class name and
				// differ only in the label passed.
				ToolsUtil.openClass(mContext, "会员专区-续费", "com.alrovia.VIPPayActivity", null);
			}
		});
		rl_vip_un_open = (View)view.findViewById(R.id.rl_vip_un_open);
		view.findViewById(R.id.ll_vip_price).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ToolsUtil.openClass(mContext, "会员专区-开通", "com.alrovia.VIPPayActivity", null);
			}
		});
		view.findViewById(R.id.tv_vip_help).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This shortcut and the three ll_vip_* views all open the same about page. Its
				// title is built from the configurable yearly-membership name.
				ToolsUtil.openWeb(mContext, URL.About_VIP,"什么是"+ToolsUtil.getYearVipName(mContext)+"？");
			}
		});
		view.findViewById(R.id.ll_vip_1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ToolsUtil.openWeb(mContext, URL.About_VIP,"什么是"+ToolsUtil.getYearVipName(mContext)+"？");
			}
		});
		view.findViewById(R.id.ll_vip_2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ToolsUtil.openWeb(mContext, URL.About_VIP,"什么是"+ToolsUtil.getYearVipName(mContext)+"？");
			}
		});
		view.findViewById(R.id.ll_vip_3).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ToolsUtil.openWeb(mContext, URL.About_VIP,"什么是"+ToolsUtil.getYearVipName(mContext)+"？");
			}
		});
		// Both share entries lead to shareVip.
		view.findViewById(R.id.ll_fenxiao_info2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareVip();
			}
		});
		view.findViewById(R.id.iv_fenxiao_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareVip();
			}
		});
		// The distribution view is set up only when the "isOpenFenXiao" config equals "1"; the
		// value 79.2 is passed through to ToolsUtil unchanged.
		if (ParserJson.isConfigOpen(mContext, "isOpenFenXiao", "1")) {
			ToolsUtil.setFenXiaoView(mContext, view.findViewById(R.id.rl_fenxiao), 79.2);
		}
		rl_recommen = (View)view.findViewById(R.id.rl_recommen);
		vip_web_view=(WebView) view.findViewById(R.id.vip_web_view);
		// Returning true for every URL means the embedded page never navigates itself. Links that
		// ToolsUtil accepts as URLs open in BookWebActivity with an empty title, and all other
		// links are ignored.
		vip_web_view.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(ToolsUtil.isURL(url)){
					Intent it = new Intent(mContext, BookWebActivity.class);
					it.putExtra("title", "");
					it.putExtra("url", url);
					mContext.startActivity(it);
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// A null tag marks a page not yet measured, so the height check starts only on the
				// first finish after a load or reset.
				if (vip_web_view.getTag() == null) {
					WebHeightCheckAction action = new WebHeightCheckAction(mContext, vip_web_view);
					action.setLoadJs(false);
					action.start();
				}
				// When the user has membership info stored, the page's own hideOpenVipBtn function
				// is called to hide its join button.
				if (!TextUtils.isEmpty(SharedUtil.getVipInfo(mContext))) {
					vip_web_view.loadUrl("javascript:hideOpenVipBtn();");
				}
			}
		});
		// The HTML is read through DefaultJsonUtil under the URL.CommHtml key, with
		// "default/vip.json" as the other argument, so the page has content before the network
		// reply arrives. initdata writes a fetched reply back under the same key, so later
		// launches start from the last saved HTML.
		String jsonData=DefaultJsonUtil.getJson(mContext, URL.CommHtml,"default/vip.json");
		String htmlVip = JsonUtil.getJsonValue(jsonData, "html", "");
		vip_web_view.loadDataWithBaseURL(null, htmlVip, "text/html", "utf-8", null);
		lv_qt_list = (NoScrollListView) view.findViewById(R.id.lv_qt_list);
		view.findViewById(R.id.ll_qt_top).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The type extra 0, 1 or 2 matches the section whose header was tapped: the
				// package list, the book list or the zhenti list.
				Intent it = new Intent(mContext, NewProductListActivity.class);
				it.putExtra("type", 0);
				mContext.startActivity(it);
			}
		});
		lv_book_list = (NoScrollListView) view.findViewById(R.id.lv_book_list);
		view.findViewById(R.id.ll_book_top).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, NewProductListActivity.class);
				it.putExtra("type", 1);
				mContext.startActivity(it);
			}
		});
		lv_zhenti_list = (NoScrollListView) view.findViewById(R.id.lv_zhenti_list);
		view.findViewById(R.id.ll_zhenti_top).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent it = new Intent(mContext, NewProductListActivity.class);
				it.putExtra("type", 2);
				mContext.startActivity(it);
			}
		});
		// The theme is applied only if all of these hold: a cached theme check has a URL, the
		// theme folder names an unzip path, its config5 section has a bg_pic file, and the current
		// time lies strictly between startTime and endTime. Any exception on the way, including
		// parsing a missing time, skips the theme entirely.
		try {
			String localJson = SharedUtil.getLocalJson(mContext, URL.checkTheme);
			if (!TextUtils.isEmpty(localJson) && !TextUtils.isEmpty(ParserJson.getTheme(localJson).getUrl())) {
				String saveDir = StorageUtil.getDiskFileDir("theme");
				String unZipPath = ToolsUtil.readingStringFromFile(mContext, saveDir, "theme_config.txt");
				if (!TextUtils.isEmpty(unZipPath)) {
					HashMap<String, String> config = ParserJson.getThemeConfig(unZipPath, "config5");
					if (ToolsUtil.getConfigFile(config, "bg_pic",saveDir) != null ) {
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						Date start = sdf.parse(config.get("startTime"));
						Date end = sdf.parse(config.get("endTime"));
						if (start.getTime() < System.currentTimeMillis() && end.getTime() > System.currentTimeMillis()) {
							setThemeView(config,saveDir);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering stops change callbacks from reaching this fragment after it is destroyed.
		if (mNewDownloadObserver != null) {
			mContext.getContentResolver().unregisterContentObserver(mNewDownloadObserver);
			mNewDownloadObserver = null;
		}
		// The web view is emptied, stopped, detached from its clients and destroyed. Setting the
		// field to null makes the web-view checks in initdata skip that section from then on.
		try {
			vip_web_view.loadUrl("");
			vip_web_view.stopLoading();
			vip_web_view.setWebChromeClient(null);
			vip_web_view.setWebViewClient(null);
			vip_web_view.destroy();
			vip_web_view = null; 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the membership share bean and opens the poster share screen with no transition
	 * animation. Any exception only prints a stack trace.
	 */
	private void shareVip(){
		try {
			Intent intent = new Intent();
			intent.setClass(mContext, FenxiaoShareWebActivity.class);
			intent.putExtra("bill", URL.BaseInterface_WX + "/images/topic/vipPoster.png");
			intent.putExtra("LEFT_TITLE", "返回");
			ModeBean shareVIP = ToolsUtil.getShareVIP(mContext);
			// The stored friend suffix begins with "&fenxiaoId=". Turning that into "?fenxiaoId="
			// lets it start the query string: a mode URL M and the suffix "&fenxiaoId=42" give
			// "M?fenxiaoId=42".
			String fenxiaoId = SharedUtil.getFriendIdWithFenxiao(mContext).replace("&fenxiaoId=", "?fenxiaoId=");
			String modeUrl = shareVIP.getModeUrl() + fenxiaoId;
			// The complete share URL is UTF-8 encoded before it is appended to the QR endpoint, so
			// its own "?" and "=" stay inside one parameter value.
			String encode = URLEncoder.encode(modeUrl, "UTF-8");
			shareVIP.setQRCodeUrl(URL.Get2DUrl+encode);
			shareVIP.setModeUrl(modeUrl);
			intent.putExtra("shareBean", shareVIP);
			intent .putExtra("shareQRCode",true);
			intent .putExtra("autoReturn",true);
			mContext.startActivity(intent);
			mContext.overridePendingTransition(0, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Each image step sits in its own try because getConfigFile may return null for a missing key.
	 * That makes getAbsolutePath throw, and only that one image is skipped. Sizes are given in dp
	 * and converted to pixels: 360 for the background, 48 for the scan icon and 32 for the search
	 * and voice icons.
	 */
	private void setThemeView(HashMap<String, String> config ,String saveDir){
		try {
			BitmapUtil.displayImage((ImageView) view.findViewById(R.id.iv_bg_top),ToolsUtil.getConfigFile(config, "bg_pic", saveDir).getAbsolutePath(), DensityUtil.dip2px(mContext, 360));
		} catch (Exception e) {}
		try {
			BitmapUtil.displayImage(iv_sweep,ToolsUtil.getConfigFile(config, "pic_sweep", saveDir).getAbsolutePath(), DensityUtil.dip2px(mContext, 48));
		} catch (Exception e) {}
		try {
			BitmapUtil.displayImage((ImageView) view.findViewById(R.id.search_img_search),ToolsUtil.getConfigFile(config, "pic_search", saveDir).getAbsolutePath(), DensityUtil.dip2px(mContext, 32));
		} catch (Exception e) {}
		try {
			BitmapUtil.displayImage((ImageView) view.findViewById(R.id.img_voice), ToolsUtil.getConfigFile(config, "pic_voice", saveDir).getAbsolutePath(),DensityUtil.dip2px(mContext, 32));
		} catch (Exception e) {}
		// The colour parsing is outside any try here, so a missing or malformed colour throws to
		// the caller's catch in onCreateView and skips the remaining colour steps.
		int txt_color = Color.parseColor(config.get("txt_color"));
		theme_tv_class.setTextColor(txt_color);
		int hint_color = Color.parseColor(config.get("hint_color"));
		search_edt_search.setHintTextColor(hint_color);
		int serach_color = Color.parseColor(config.get("search_background_color"));
		try {
			// The cast assumes the search box background is a GradientDrawable. A 99dp radius is
			// larger than the box height and gives fully rounded ends.
			GradientDrawable drawable = (GradientDrawable) search_edt_search.getBackground();
			drawable.setCornerRadius(DensityUtil.dip2px(mContext, 99));
			drawable.setColor(serach_color);
			search_edt_search.setBackground(drawable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Does nothing until onCreateView has set view, or while no friend ID is stored. When flag is
	 * true it rebuilds the header; it then requests each content section that is still empty. Any
	 * exception is caught and printed.
	 */
	public void initdata(boolean flag) {
		try{
			if (view != null) {
				if (TextUtils.isEmpty(SharedUtil.getFriendId(mContext))) {
					return;
				}
				if(flag){
					String head_file = SharedUtil.getHeadPic(mContext);
					mImageLoader.displayImage(head_file, top_head,options3);
					String vip = SharedUtil.getVipInfo(mContext);
					// The join panel shows only when there is no membership string and the account
					// is not expired. In every other case the member panel shows, either as
					// expired or with the stored string followed by the expiry suffix.
					if (TextUtils.isEmpty(vip)&&!SharedUtil.isVipOut(mContext)) {
						rl_vip_un_open.setVisibility(View.VISIBLE);
						rl_vip_open.setVisibility(View.GONE);
					}else {
						rl_vip_un_open.setVisibility(View.GONE);
						rl_vip_open.setVisibility(View.VISIBLE);
						// Tourist accounts show the fixed prefix before the nickname. Other
						// accounts show the nickname when it is non-empty and otherwise the
						// username.
						if (SharedUtil.getTourist(mContext)) {
							top_name.setText("游客 "+SharedUtil.getNickName(mContext));
						}else {
							String username = SharedUtil.getUserName(mContext);
							String nickName=SharedUtil.getNickName(mContext);
							if (nickName!=null && !nickName.equals("")) {
								top_name.setText(nickName);
							}else {
								top_name.setText(username);
							}
						}
						if (SharedUtil.isVipOut(mContext)) {
							tv_end_info.setText("已过期");
							tv_info_vip.setBackgroundResource(R.drawable.vip_bg_info_out);
							tv_info_vip.setTextColor(Color.GRAY);
						}else {
							tv_end_info.setText(vip+"到期");
							tv_info_vip.setBackgroundResource(R.drawable.vip_bg_info2);
							tv_info_vip.setTextColor(Color.WHITE);
						}
					}
					// The header's visibility and text changed, so its container is asked to
					// measure again.
					view.findViewById(R.id.rl_vip_info).requestLayout();
				}
				// A non-null tag means the page is already loaded and measured, so it is only
				// redrawn instead of being fetched again.
				if (vip_web_view != null && vip_web_view.getTag() != null) {
					vip_web_view.invalidate();
				}
				if (vip_web_view != null && vip_web_view.getTag() == null) {
					Map<String, String> map = new HashMap<String, String>();
					// The reply is loaded into the web view only if DefaultJsonUtil.setJson
					// reports that it saved it. The error listener is null, so a failed request
					// changes nothing and the stored HTML stays.
					PostResquest request = new PostResquest(map,1, URL.CommHtml, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try{
								response = NetUtil.JSONTokener(response);
								JSONObject json = new JSONObject(response);
								if(json.has("html")){
									String html = json.getString("html");
									if (DefaultJsonUtil.setJson(mContext, URL.CommHtml, response)) {
										vip_web_view.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
									}
								}
							}catch(Exception e){
								e.printStackTrace();
							}
						}
					}, null);
					SCApplication.mQueue.add(request);
				}
				
				// Each list asks for page 1 with 5 items. An adapter is set only for a non-empty
				// result, so an empty or failed reply leaves it null and the next initdata asks
				// again.
				if (lv_qt_list != null && lv_qt_list.getAdapter() == null) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("order", "ZuiXinPackage");
					map.put("pageSize", "5");
					map.put("pageIndex", "1");
					PostResquest request = new PostResquest(map,1, URL.AppEbookQuery, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							response = NetUtil.JSONTokener(response);
							ArrayList<ProductBean> mAppPackageList = ParserJson.getNewList(response);
							if (mAppPackageList != null && mAppPackageList.size()>0) {
								lv_qt_list.setAdapter(new NewProductAdapter(mAppPackageList));
								hideReflesh();
							}
						}
					}, null);
					SCApplication.mQueue.add(request);
				}
				
				if (lv_book_list != null && lv_book_list.getAdapter() == null) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("order", "ZuiXinNotPackage");
					map.put("pageSize", "5");
					map.put("pageIndex", "1");
					PostResquest request = new PostResquest(map,1, URL.AppEbookQuery, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							response = NetUtil.JSONTokener(response);
							ArrayList<ProductBean> myAppNoPackageList = ParserJson.getNewList(response);
							if (myAppNoPackageList != null && myAppNoPackageList.size()>0) {
								lv_book_list.setAdapter(new NewProductAdapter(myAppNoPackageList));
								hideReflesh();
							}
						}
					}, null);
					SCApplication.mQueue.add(request);
				}
				if (lv_zhenti_list != null && lv_zhenti_list.getAdapter() == null) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("method", "List");
					map.put("type", "zhenti");
					map.put("pageSize", "5");
					map.put("pageIndex", "1");
					PostResquest request = new PostResquest(map,1, URL.Zhenti, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							response = NetUtil.JSONTokener(response);
							ArrayList<DataBean> dataList = ParserJson.getZhentiList(response);
							if (dataList != null && dataList.size()>0) {
								lv_zhenti_list.setAdapter(new DataAdapter(dataList));
								hideReflesh();
							}
						}
					}, null);
					SCApplication.mQueue.add(request);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Each list response calls this after setting its adapter. It acts only once all three
	 * adapters exist, so whichever reply arrives last stops the refresh spinner and scrolls back
	 * to the top.
	 */
	private void hideReflesh() {
		if (lv_book_list.getAdapter()!=null && lv_qt_list.getAdapter()!=null&&lv_zhenti_list.getAdapter()!=null) {
			if (mRefreshViewVip.isRefreshing()) {
				mRefreshViewVip.setRefreshing(false);
			}
			view.findViewById(R.id.scroll_view).scrollTo(0, 0);
		}
	}
	
	/**
	 * Builds rows for product lists. Every row is inflated fresh, without reusing convertView, and
	 * the last row gets a different background.
	 */
	private class NewProductAdapter extends BaseAdapter {
		private ArrayList<ProductBean> mlist;
		private LayoutInflater inflater;

		public NewProductAdapter(ArrayList<ProductBean> mlist) {
			this.mlist = mlist;
			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			// getCount handles a null list, but getItem does not check for one.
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
			try {
				convertView=inflater.inflate(R.layout.item_data_info, null);
				// With 5 items, only position 4 matches, because the test is position ==
				// getCount() - 1.
				if (isLastIndex(position)) {
					convertView.setBackgroundResource(R.drawable.list_friend_selector);
				}
				TextView tv_name=(TextView) convertView.findViewById(R.id.tv_name);
				final ProductBean bean = mlist.get(position);
				// Rows with a null bean or an empty name keep the plain inflated layout and get no
				// click handler.
				if (bean!=null && !TextUtils.isEmpty(bean.getName())) {
					// The bracketed time is styled from the end of the name to the end of the
					// text. For the name "Abc" and time "T1" the text is "Abc (T1)", and the span
					// is 3 to 8, which covers " (T1)".
					String totalTxt = bean.getName() + " (" + bean.getTime() + ")";
					int start = bean.getName().length();
					int end = totalTxt.length();
					Map setSpans = new HashMap();
					setSpans.put(TextSpanUtil.initSpan(mContext, AbsoluteSizeSpan.class,12), new int[]{start,end});
					setSpans.put(TextSpanUtil.initSpan(mContext, ForegroundColorSpan.class,0xff999999),new int[]{start,end});
					TextSpanUtil.setTextSpans(tv_name, totalTxt, setSpans, false);
					convertView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The book ID is turned into a string by concatenating it with "".
							ToolsUtil.openProduct(mContext, bean.getPlat(), "" + bean.getBookid(), bean.getName(), false, false,"返回");
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		private boolean isLastIndex(int position) {
			return position == getCount() - 1;
		}
	}
	
	/**
	 * Builds zhenti rows with the same layout and styling as NewProductAdapter, but sets the spans
	 * directly. Tapping a row opens DataDetailActivity with the item's ID and title.
	 */
	private class DataAdapter extends BaseAdapter {
		private ArrayList<DataBean> mlist;
		private LayoutInflater inflater;

		public DataAdapter(ArrayList<DataBean> mlist) {
			this.mlist = mlist;
			inflater = LayoutInflater.from(mContext);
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
			try {
				convertView = inflater.inflate(R.layout.item_data_info, null);
				if (isLastIndex(position)) {
					convertView.setBackgroundResource(R.drawable.list_friend_selector);
				}
				TextView textView = (TextView) convertView.findViewById(R.id.tv_name);
				final DataBean bean = mlist.get(position);
				if (bean != null && !TextUtils.isEmpty(bean.title)) {
					String totalTxt = bean.title + " (" + bean.time + ")";
					SpannableString spannableString = new SpannableString(totalTxt);
					int start = bean.title.length();
					int end = totalTxt.length();
					// AbsoluteSizeSpan(int) takes pixels, so the 12dp size is converted first. In
					// NewProductAdapter, TextSpanUtil receives the raw 12 instead.
					spannableString.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(mContext, 12)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					spannableString.setSpan(new ForegroundColorSpan(0xff999999), start, end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					textView.setText(spannableString);
					convertView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext,DataDetailActivity.class);
							intent.putExtra("id", bean.dataUID);
							intent.putExtra("name", bean.title);
							mContext.startActivity(intent);
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		private boolean isLastIndex(int position) {
			return position == getCount() - 1;
		}
	}
	
	
	/**
	 * Fires when anything under the "sc_new_download" URI changes. It clears the web view's tag
	 * and any Runnable held in it, then calls initdata(true). That reloads the header and HTML,
	 * while lists that already have adapters are kept.
	 */
	class MyObserver extends ContentObserver {
		public MyObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			try{
				Object obj = vip_web_view.getTag();
				if (obj != null && obj instanceof Runnable) {
					vip_web_view.removeCallbacks((Runnable) obj);
				}
				vip_web_view.setTag(null);
				initdata(true);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
}
