/*
 * Shows a screen of book categories, with a header that depends on the host activity and an
 * optional seasonal theme. initData first shows locally stored or default category JSON, then
 * POSTs to the category endpoint and draws the result again when the reply holds a book_class
 * array. initView parses the JSON, pads each category's children through addEmptyBean so grid rows
 * come out full, and then builds or refreshes the adapter. A scroll listener flips isHideHelp and
 * posts helpAction, which slides the help panel in or out a few pixels at a time. The fields pd,
 * dMetrics, tv_total_num and the list view are set in onCreateView and must exist before any
 * loading method runs.
 */
package com.alrovia.hudong;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.school.utils.StorageUtil;
import com.alrovia.BaseFragment;
import com.alrovia.CouponCenterActivity;
import com.alrovia.MainActivity;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.SearchNewActivity;
import com.alrovia.adapter.AllKindsAdap;
import com.alrovia.bean.AdsBean;
import com.alrovia.bean.BookTypeBean;
import com.alrovia.bookeditor.BitmapUtil;
import com.alrovia.permisson.GPermisson;
import com.alrovia.permisson.PermissionCallback;
import com.alrovia.util.ClickCallback;
import com.alrovia.util.DefaultJsonUtil;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.JsonUtil;
import com.alrovia.util.NetUtil;
import com.alrovia.util.OpenActivityUtils;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.MyProgressDialog;
import com.alrovia.view.NoScrollListView;
import com.alrovia.view.PullToRefreshView;
import com.alrovia.view.StateScrollView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class MessagesFragment extends BaseFragment {
	/**
	 * Guards initdata so that it loads only once per fragment instance; it is set to true before
	 * the first call and never reset here.
	 */
	private boolean isload;
	private PullToRefreshView mRefreshView;
	private Activity mactivity;
	/**
	 * The same list object is handed to the adapter; after the first parse initView refills it in
	 * place, so notifyDataSetChanged sees the new rows.
	 */
	private ArrayList<BookTypeBean> mList;
	private AllKindsAdap mAllKindsAdapter;
	private DisplayMetrics dMetrics;
	private MyProgressDialog pd;
	private NoScrollListView mListViewAllKindsView;
	private StateScrollView ll_selectkinds;
	private TextView tv_total_num;
	private View view,ll_animal_info;
	private ImageView iv_sweep,iv_my_buy,iv_coupon;
	private boolean hideBack = true;
	private LinearLayout floating_btn;
	private TextView tv_go_mybooks;
	/**
	 * Direction read by helpAction: true slides the help panel out to the right, false slides it
	 * back toward translation zero.
	 */
	private boolean isHideHelp;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_messages, container, false);
		
		// A root view with a click listener consumes taps on blank areas, so they do not reach
		// views beneath the fragment.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});

		mactivity = getActivity();
		pd = new MyProgressDialog(mactivity);
		dMetrics = mactivity.getResources().getDisplayMetrics();
		// Inside MainActivity the themed header gets scan, coupon and search controls; in any
		// other host a plain top bar is used instead, whose back icon finishes the activity.
		if (mactivity instanceof MainActivity) {
			View ll_mianTop = view.findViewById(R.id.theme_ll_maintop);
			ll_mianTop.setVisibility(View.VISIBLE);
			ToolsUtil.setStatusBarHeight(mactivity, ll_mianTop, true);
			ToolsUtil.setStatusBarHeight(mactivity, view.findViewById(R.id.iv_bg_top), false);
			
			iv_sweep = (ImageView)view.findViewById(R.id.theme_iv_booktype);
			iv_sweep.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The camera permission is checked first; the scanner or the download dialog
					// is reached only from onPermissionGranted.
					GPermisson.with(mactivity).permisson(GPermisson.GROP_CAMERA.permissions).callback(new PermissionCallback(){
						@Override
						public void onPermissionGranted() {
							// A tag of 1 means the scanner plugin is recorded as installed; it is
							// started by class name, so this code has no compile-time reference to
							// it.
							if (SharedUtil.getinstallTag(mactivity,"com.alrovia.sweep")==1) {
								Intent intent = new Intent();
								intent.setClassName(mactivity.getApplicationContext(), "com.alrovia.sweep.SweepActivity");
								intent.putExtra("LEFT_TITLE","首页");
								startActivityForResult(intent, 1);
							}else {
								new ZenlaViaDownloadDialog(mactivity,R.style.DataDialog,"示例扫码插件","com.alrovia.sweep", new ZenlaViaDownloadDialog.InstallCompleteListener() {
									
									@Override
									public void onClick(View btn) {
										// Only the install-complete button re-clicks the scan
										// icon, which repeats the permission check and then
										// launches the plugin once the tag reads 1.
										if (btn == ZenlaViaDownloadDialog.tv_install_complete) {
											iv_sweep.performClick();
										}
									}
								}).show();
							}
						}
						@Override
						public void onPermissionReject(ArrayList<String> rejectPermisson, ArrayList<String> neverAskPermisson) {
							// If any permission was plainly rejected, the user is offered the app
							// settings screen; otherwise only a toast is shown.
							if (rejectPermisson.size()>0) {
								DialogUtil.showAlertWithCallback(mactivity, "权限获取失败", "没有"+GPermisson.GROP_CAMERA.name+"该功能不能使用，是否进入应用设置中进行权限设置?", "好的", "取消", new ClickCallback() {
									@Override
									public void rightClick() {
										GPermisson.startSettingsActivity(mactivity);
									}
									@Override
									public void leftClick() {
									}
								});
							}else{
								DialogUtil.showToast(mactivity, "该功能需要申请"+GPermisson.GROP_CAMERA.name+"！");
							}
						}
					}).request();
				}
			});
			
			iv_coupon = (ImageView)view.findViewById(R.id.theme_iv_coupon);
			iv_coupon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					OpenActivityUtils.openActivity(mContext, CouponCenterActivity.class, -1);
				}
			});

			EditText mEdtSearch = (EditText)view.findViewById(R.id.search_edt_search);
			mEdtSearch.setHint("输入书名、作者、考试");
			mEdtSearch.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mactivity, SearchNewActivity.class);
					intent.putExtra("LEFT_TITLE","返回");
					mactivity.startActivity(intent);
				}
			});
		} else {
			View topView  = view.findViewById(R.id.top_view);
			topView.setVisibility(View.VISIBLE);

			TextView mTopTitle = (TextView)topView.findViewById(R.id.top_title);
			mTopTitle.setText("电子书分类");

			ImageView iv_left = (ImageView) topView.findViewById(R.id.iv_top_left);
			iv_left.setVisibility(View.VISIBLE);
			iv_left.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mactivity.finish();
				}
			});
			
			ImageView iv_right = (ImageView) topView.findViewById(R.id.iv_top_right);
			iv_right.setVisibility(View.VISIBLE);
			iv_right.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mactivity, SearchNewActivity.class);
					intent.putExtra("LEFT_TITLE","返回");
					mactivity.startActivity(intent);
				}
			});
		}

		mRefreshView = (PullToRefreshView)view.findViewById(R.id.pull_to_refresh);
		mRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A manual refresh passes true so that initView rebuilds the adapter instead of
				// only notifying it.
				initData(true);
			}
		});
		
		mListViewAllKindsView = (NoScrollListView)view.findViewById(R.id.lv_class);
		
		ll_selectkinds = (StateScrollView)view.findViewById(R.id.ll_selectkinds);
		ll_selectkinds.setScrollStateListener(new StateScrollView.ScrollStateListener() {
			@Override
			public void onScrollStateChanged(StateScrollView scrollview, int state) {
				try {
					// State 0 is treated as idle and states 1 and 2 as scrolling. The flag makes
					// helpAction restart only on a change of direction, and removeCallbacks stops
					// any running slide first so two loops never move the panel together.
					switch (state) {
					case 0:
						// idle: slide the help view back in
						if(isHideHelp){
							isHideHelp = false;
							ll_animal_info.removeCallbacks(helpAction);
							ll_animal_info.post(helpAction);
						}
						break;
					case 1:
					case 2:
						// scrolling: slide the help view out
						if(!isHideHelp){
							isHideHelp = true;
							ll_animal_info.removeCallbacks(helpAction);
							ll_animal_info.post(helpAction);
						}
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		tv_total_num = (TextView)view.findViewById(R.id.tv_total_num);
		
		ll_animal_info = view.findViewById(R.id.ll_animal_info);
		iv_my_buy = (ImageView)view.findViewById(R.id.iv_my_buy);
		// Posting waits until the view is attached before starting the frame animation; if the
		// drawable is not an AnimationDrawable, the cast throws and is caught.
		iv_my_buy.post(new Runnable() {
			@Override
			public void run() {
				try {
					AnimationDrawable myAnimationDrawable = (AnimationDrawable) iv_my_buy.getDrawable();
					myAnimationDrawable.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
        iv_my_buy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				OpenActivityUtils.openKefu(mContext);
			}
		});

		// This runs after every findViewById above because setTotalNum needs tv_total_num and
		// initView needs the list view.
		initData(false);

		String bookTopAd = StorageUtil.getDiskJson(mactivity, URL.CategoryPageTop);
		// A stored top ad is placed at index 0 of view_container, above the other content; without
		// stored JSON nothing is added.
		if (!TextUtils.isEmpty(bookTopAd)) {
			ArrayList<AdsBean> list = ParserJson.getAdsBean(bookTopAd);
			if (list != null && list.size() > 0) {
				View adsView = ToolsUtil.showAdsView(mactivity, list, 0);
				LinearLayout view_container = (LinearLayout)view.findViewById(R.id.view_container);
				view_container.addView(adsView, 0);
			}
		}
		if(mactivity instanceof MainActivity){
			// The theme is applied only when all of these hold: a stored theme with a URL, a
			// readable config file with a config5 section, an existing bg_pic file, and a current
			// time strictly between startTime and endTime. Any exception, such as a missing or
			// malformed time, skips the theme.
			try {
				String checkTheme = SharedUtil.getLocalJson(mactivity, URL.checkTheme);
				if (!TextUtils.isEmpty(checkTheme)) {
					String url = ParserJson.getTheme(checkTheme).getUrl();
					if (!TextUtils.isEmpty(url)) {
						String themePath = StorageUtil.getDiskFileDir("theme");
						String configJson = ToolsUtil.readingStringFromFile(mactivity, themePath, "theme_config.txt");
						if (!TextUtils.isEmpty(configJson)) {
							HashMap<String, String> config = ParserJson.getThemeConfig(configJson,"config5");
							if (ToolsUtil.getConfigFile(config, "bg_pic", themePath) != null) {
								SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								Date parse1 = simpleDateFormat.parse(config.get("startTime"));
								Date parse2 = simpleDateFormat.parse(config.get("endTime"));
								if(parse1.getTime()<System.currentTimeMillis()&&parse2.getTime()>System.currentTimeMillis()){
									setThemeView(config,themePath);
								}
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return view;
	}
	/**
	 * Each image swap has its own try, so a missing file, where getConfigFile returns null and
	 * getAbsolutePath throws, skips only that image. The sizes are 360dp for the background, 48dp
	 * for the scan and coupon icons and 32dp for the search and voice icons.
	 */
	private void setThemeView(HashMap<String, String> config, String themePath) {
		try {
			ImageView iv_bg = (ImageView)view.findViewById(R.id.iv_bg_top);
			int dip2px = DensityUtil.dip2px(mactivity, 360);
			BitmapUtil.displayImage(iv_bg, ToolsUtil.getConfigFile(config, "bg_pic", themePath).getAbsolutePath(), dip2px);
		} catch (Exception e) {
		}
		try {
			int dip2px = DensityUtil.dip2px(mactivity, 48);
			BitmapUtil.displayImage(iv_sweep, ToolsUtil.getConfigFile(config, "pic_sweep", themePath).getAbsolutePath(), dip2px);
		} catch (Exception e) {
		}
		try {
			int dip2px = DensityUtil.dip2px(mContext, 48);
			BitmapUtil.displayImage(iv_coupon, ToolsUtil.getConfigFile(config, "pic_coupon", themePath).getAbsolutePath(), dip2px);
		} catch (Exception e) {
		}
		try {
			int dip2px = DensityUtil.dip2px(mactivity, 32);
			ImageView iv_search = (ImageView)view.findViewById(R.id.search_img_search);
			BitmapUtil.displayImage(iv_search, ToolsUtil.getConfigFile(config, "pic_search", themePath).getAbsolutePath(), dip2px);
		} catch (Exception e) {
		}
		try {
			int dip2px = DensityUtil.dip2px(mactivity, 32);
			ImageView img_voice = (ImageView)view.findViewById(R.id.img_voice);
			BitmapUtil.displayImage(img_voice, ToolsUtil.getConfigFile(config, "pic_voice", themePath).getAbsolutePath(), dip2px);
		} catch (Exception e) {
		}
		EditText mEdtSearch = (EditText)view.findViewById(R.id.search_edt_search);
		// These two colors are parsed outside any try, so a bad or missing value throws to the
		// caller's catch and the help animation below is never set.
		mEdtSearch.setHintTextColor(Color.parseColor(config.get("hint_color")));
		int parseColor = Color.parseColor(config.get("search_background_color"));
		try {
			// The cast assumes the search field's background is a GradientDrawable; a 99dp radius
			// rounds both ends fully at normal field heights.
			GradientDrawable drawable = (GradientDrawable) mEdtSearch.getBackground();
			drawable.setCornerRadius(DensityUtil.dip2px(mactivity, 99));
			drawable.setColor(parseColor);
			mEdtSearch.setBackground(drawable);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// pic_helps holds file names separated by semicolons, relative to themePath. The width
			// adds 16dp to help_width, so a help_width of 60 gives 76dp.
			String picjson = config.get("pic_helps");
			if(!TextUtils.isEmpty("pic_helps")&&picjson.length()>0){
				int dip2px = DensityUtil.dip2px(mContext, 16+Integer.parseInt(config.get("help_width")));
				int dip2px2 = DensityUtil.dip2px(mContext, Integer.parseInt(config.get("help_height")));
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dip2px, dip2px2);
				iv_my_buy.setLayoutParams(layoutParams);
				String[] picarray = picjson.split(";");
				if(picarray.length>0){
					AnimationDrawable drawable = new AnimationDrawable();
					drawable.setBounds(0, 0, dip2px, dip2px2);
					for(int i=0;i<picarray.length;i++){
						// Names with no matching file are skipped; each existing image becomes a
						// 500ms frame, and the frames loop because one-shot is off.
						File mhelp = new File(themePath, picarray[i]);
						if(mhelp.exists()){
							Bitmap image = BitmapUtil.getImage(mhelp.getAbsolutePath());
							drawable.addFrame(new BitmapDrawable(image), 500);
						}
					}
					drawable.setOneShot(false);
					iv_my_buy.setImageDrawable(drawable);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initData(final boolean isForce) {
		// The dialog is reused if it is already showing, so repeated loads do not stack dialogs.
		if(!pd.isShowing()){
			String loadtext = "正在载入分类，请稍后...";
			pd=pd.show(mactivity, loadtext, true, null);
		}
		// The stored or bundled JSON is drawn before the request so the list appears at once, even
		// offline.
		String defaultJson = DefaultJsonUtil.getJson(mContext, URL.book_class+"&main=05.7.0","default/message.json");
		initView(NetUtil.JSONTokener(defaultJson), isForce);

		String url = URL.book_class;
		HashMap<String, String> params = new HashMap<>();
		params.put("main", "0");
		params.put("isIos", "0");
		params.put("reconfig", "2");
		PostResquest.LogURL("接口", url, params, "电子书分类");
		// Volley delivers the reply later on the main thread, so setTotalNum at the end of this
		// method runs before the reply arrives.
		SCApplication.mQueue.add(new PostResquest(params, Request.Method.POST, url,
		new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			// A reply is stored, and then drawn, only if it contains a book_class array and
			// setJson reports success; otherwise the earlier data stays on screen.
			if (JsonUtil.getJsonArray(response, "book_class") != null) {
				if (DefaultJsonUtil.setJson(mContext, URL.book_class+"&main=05.7.0", response)) {
					initView(NetUtil.JSONTokener(response), isForce);
				}
			}
			if(mRefreshView.isRefreshing()){
				mRefreshView.setRefreshing(false);
			}
		}
	}, new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// On a network error the dialog and the refresh spinner are cleared, and the stored
			// data already drawn stays visible.
			pd.dismiss();
			if(mRefreshView.isRefreshing()){
				mRefreshView.setRefreshing(false);
			}
		}
	}));
		setTotalNum();
	}
	
	private void initView(final String json, boolean isforice) {
		try {
			setTotalNum();
			BookTypeBean bt = ParserJson.bookClassParser(json);
			if (bt != null) {
				// Only a run_number of 1 updates the list; any other value leaves the list as it
				// was, but the dialog is still dismissed.
				if (bt.getRun_number() == 1) {
					ArrayList<BookTypeBean> types = bt.getBookTypes();
					if (mList == null) {
						mList = types;
					} else {
						mList.clear();
						mList.addAll(types);
					}
					
					for (int i = 0; i < mList.size(); i++) {
						// Passing false applies only the row padding, with no full-row handling.
						addEmptyBean(mList.get(i).getChilds(), false);
					}
					if(mAllKindsAdapter==null||isforice){
						mAllKindsAdapter = new AllKindsAdap(mactivity,mList,"0");
						mListViewAllKindsView.setAdapter(mAllKindsAdapter);
					}else {
						mAllKindsAdapter.notifyDataSetChanged();
					}
					
				}
			}
			pd.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setTotalNum() {
		String json = StorageUtil.getDiskJson(mactivity, URL.TotalNum);
		int[] totalnums = ParserJson.getTotalNum(json);
		// The parsed array needs at least three entries. Index 1 affects only whether the label is
		// hidden; for example, [12, 0, 5] shows 12 software products and 5 question banks.
		if(totalnums[0] == 0 && totalnums[1] == 0 && totalnums[2] == 0){
			tv_total_num.setVisibility(View.GONE);
		}else{
			tv_total_num.setText(String.valueOf(totalnums[0])+"种软件产品 · "+String.valueOf(totalnums[2])+"种题库");
			tv_total_num.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A public entry point that loads at most once; exceptions from initData are swallowed.
	 */
	public void initdata() {
		if (!isload) {
			isload = true;
			try {
				initData(false);
			} catch (Exception e) {

			}
		}
	}


	/**
	 * 增加空白模块
	 * @param childList
	 */
	public void addEmptyBean(ArrayList<BookTypeBean> childList,boolean flort){
		try {
			int count = 0;
			//每行可放的个数
			int xnum = (dMetrics.widthPixels - DensityUtil.dip2px(mactivity, 16))/ DensityUtil.dip2px(mactivity, 101);
			if (flort && childList.size() > 0){
				int position1 = 0;
				BookTypeBean bean1 = null;
				for (int i = 0;i<childList.size();i++){
					if ("247".equals(childList.get(i).getPath())) {
						position1 = i;
						bean1 = childList.get(i);
						break;
					}
				}
				// The second search runs after setBeanFull has inserted copies, so position2 is
				// the index in the already enlarged list.
				if (bean1 != null) {
					setBeanFull(bean1,position1,childList,xnum);
				}
				//判断是否含有此数组
				int position2 = 0;
				BookTypeBean bean2 = null;
				for (int i = 0;i<childList.size();i++){
					if ("4603485".equals(childList.get(i).getPath())) {
						position2 = i;
						bean2 = childList.get(i);
						break;
					}
				}
				if (bean2 != null) {
					setBeanFull(bean2,position2,childList,xnum);
				}
			}
			int i = childList.size();
			// The list is padded to a multiple of xnum with placeholders whose num is -1. With 7
			// children and 3 columns, 7 % 3 = 1, so 2 are added, giving 9.
			count = i % xnum;
			if (count != 0) {
				int j = xnum - count;
				for (int a = 0; a < j; a++) {
					BookTypeBean bean2 = new BookTypeBean();
					bean2.setNum(-1);
					childList.add(bean2);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setBeanFull(BookTypeBean bean, int position1, ArrayList<BookTypeBean> childList, int xnum) {
		// c is the number of cells left in the bean's row after it. With xnum 3 and position 4, c
		// = 3 − 1 − 1 = 1, so the bean's stored width covers 2 of the 3 column shares.
		int c = xnum - (position1 % xnum) - 1;
		int imgHeightWidth =  (c+1) * (ToolsUtil.getScreenPixels(mactivity)[0]-DensityUtil.dip2px(mactivity, 16))/xnum;
		bean.setIscheck(imgHeightWidth);
		for (int j = 0;j<c;j++){
			BookTypeBean bean2 = new BookTypeBean();
			bean2.setId(bean.getId());
			bean2.setName(bean.getName());
			bean2.setSon(bean.getSon());
			bean2.setShortName(bean.getShortName());
			bean2.setNum(bean.getNum());
			bean2.setIsJump(bean.getIsJump());
			bean2.setForceUnFolder(bean.getForceUnFolder());
			bean2.setIsShowProductCount(bean.getIsShowProductCount());
			bean2.setPath(bean.getPath());
			// Copies are inserted right after the bean with ischeck set to -1, so they fill the
			// rest of its row and keep the bean's data.
			bean2.setIscheck(-1);
			childList.add(position1+1, bean2);
		}
	}

	private Runnable helpAction = new Runnable() {
		@Override
		public void run() {
			try {
				float translationX = ll_animal_info.getTranslationX();
				// Each run moves the panel 3dp and reposts itself every 10ms. At density 3 that is
				// 9px per step, so a 180px panel takes about 20 steps. A step that would pass the
				// width, or reach zero or below, is not applied and the loop stops there, so the
				// panel can rest up to one step short of fully hidden or fully shown.
				if(isHideHelp){
					translationX = translationX+ DensityUtil.dip2px(mContext, 3);
					if(translationX<=ll_animal_info.getWidth()){
						ll_animal_info.setTranslationX(translationX);
						//延时是为了动画执行一段时间
						ll_animal_info.postDelayed(helpAction, 10);
					}
				}else{
					translationX = translationX- DensityUtil.dip2px(mContext, 3);
					if(translationX>0){
						ll_animal_info.setTranslationX(translationX);
						//延时是为了动画执行一段时间
						ll_animal_info.postDelayed(helpAction, 10);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
