/*
 * Builds a home screen of an e-book store from plugin-provided layouts: two auto-rotating ad
 * carousels, a cloud of category tags, a two-column grid of recommended books and a horizontally
 * auto-scrolling strip of books for the user's saved category. Each section is filled by a Volley
 * POST whose JSON is also cached through SharedUtil under a full-query key. When HttpUtil.checkNet
 * reports no network, onCreateView rebuilds the sections from that cache instead. Pull-to-refresh,
 * a connectivity broadcast and onResume re-run the requests. Three completion flags feed endNet,
 * so the progress dialog and refresh spinner close only after the category, recommendation and
 * category-book requests have all answered.
 */
package com.alrovia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.alrovia.adapter.BookPicAdapter;
import com.alrovia.bean.AdsBean;
import com.alrovia.bean.BookBean;
import com.alrovia.bean.BookTypeBean;
import com.alrovia.hudong.FreeBooksActivity;
import com.alrovia.hudong.OneYuanBooksActivity;
import com.alrovia.hudong.TheNewBooksActivity;
import com.alrovia.theme.Constant;
import com.alrovia.theme.PluginProxyContext;
import com.alrovia.theme.view.InnerSwipeRefreshLayout;
import com.alrovia.theme.view.TagCloudLayout;
import com.alrovia.tk.TKDetailActivity;
import com.alrovia.tk.bean.TikuBean;
import com.alrovia.tk.util.HttpUtil;
import com.alrovia.util.CountDown;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.view.MyProgressDialog;
import com.alrovia.view.RemoteImageView;
import com.alrovia.view.TagBaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Fragment for the first home tab. It is its own click listener, and onClick tells views apart by
 * identity or by their class.
 */
@SuppressLint("InlinedApi")
public class MainType1Fragment extends BaseFragment implements View.OnClickListener {
	private Activity mContext=null;
	private PluginProxyContext proxyContext;
	private View view;
	private View sv_view;
	/**
	 * Pull-to-refresh container. The ad pagers and the book strip set its touch flag on
	 * ACTION_MOVE and clear it on ACTION_UP.
	 */
	private InnerSwipeRefreshLayout sc_view;
	private DisplayMetrics dm;
	
	private RelativeLayout relateLayout2;
	private ViewPager viewPager2;
	private LinearLayout dotLl2;
	/**
	 * One dot per page of the second carousel; the enabled dot marks the page at index current2.
	 */
	private ImageView[] dots2;
	private ArrayList<View> views2;
	private GuideAdapter2 adapter2;
	private int current2;
	/**
	 * Rotates the second carousel every 3000 ms; cancelled in onDestroy.
	 */
	private Timer timer2;
	
	private ImageView iv_class;
	private ImageView iv_maintype;
	private EditText edt_search;
	private LinearLayout ll_moretype;
	private RelativeLayout btnFree;
	private RelativeLayout btnOne;
	private RelativeLayout btnRank;
	private RelativeLayout btnNew;

	/**
	 * Set by createView and createView2 once a carousel is built, so refresh and the connectivity
	 * receiver stop requesting that ad list again.
	 */
	private boolean adsload=false;
	private boolean adsload2=false;
	private ArrayList<AdsBean> allAdsBean;//首页顶端广告
	private ArrayList<AdsBean> allAdsBean2;//banner下的广告
	
	/**
	 * Ad banner aspect ratio: the banner height is the screen width scaled by AD_H/AD_W. For
	 * example, a 1080 px wide screen gives 1080 / 720 * 288 = 432 px.
	 */
	private final static int AD_W=720;
	private final static int AD_H=288;
	private ViewPager viewPager;
	private LinearLayout dotLl;
	private ImageView[] dots;
	private ArrayList<View> views;
	private GuideAdapter adapter;
	private int current;
	private Timer timer;
	/**
	 * Saved vertical scroll offset of the page. LogHeight captures it before a refresh, and it is
	 * restored 50 ms after data is laid out.
	 */
	private int height = 0;

	
	/**
	 * Guards initdata so the three data requests run once per load. The connectivity receiver
	 * clears it to force a reload, and onResume uses it to refetch only the category strip once a
	 * load has happened.
	 */
	private boolean isload = false;
    private NetChangeReceiver mNetChangeReceiver; 
	private ImageLoader mImageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
	private MyProgressDialog pd;
	
	/**
	 * Category tags; after a successful load its last element is the appended ··· entry, which is
	 * why click positions map straight onto it.
	 */
	private ArrayList<BookTypeBean> mList;
	private TagCloudLayout tagLayout;
	private TagBaseAdapter mAdapter;
	private CountDown mCountDown;
	/**
	 * ClassShow, RecommenEnd and RecommenShow each turn true when their request finishes, on
	 * success or error; endNet acts only when all three are true.
	 */
	private boolean ClassShow = false;
	
	private TextView maintype1_tv_recommend;
	private boolean RecommenEnd = false;
	private boolean RecommenShow = false;
	
	/**
	 * Books behind the two-column grid; grid click positions index into this list.
	 */
	private ArrayList<BookBean> listtab;
	private GridView tablegrid;
	private HorizontalScrollView hs_view;
	/**
	 * Books behind the horizontal strip, replaced by each non-empty showRecommend response.
	 */
	private ArrayList<BookBean> listtab2;
	private GridView tablegrid2;
	private LinearLayout ll_gridtableLayout;
    /**
     * When true, the next endNet call only clears this flag and does nothing else. onResume sets
     * it before its lone showRecommend call, so that call leaves the dialog and spinner untouched.
     */
    private boolean noEndNet = false;
	
	/**
	 * istouch and starttimer coordinate the strip's auto-scroll with the user's finger. A touch
	 * sets both, a timer tick clears istouch, and starttimer is cleared 2100 ms later only if no
	 * new touch arrived.
	 */
	private boolean istouch = false;
	private Timer booktimer;
	private TimerTask task;
	private boolean starttimer = false;
	/**
	 * Loads the plugin's resources through PluginProxyContext before any view exists, because
	 * onCreateView and initView fetch layouts, ids and drawables by name from it. Also reads the
	 * screen metrics that size the banners and grids.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext=getActivity();
		proxyContext = new PluginProxyContext(mContext);
		proxyContext.loadResources(Constant.PLUGINNAME2, true);
		dm = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
		pd = new MyProgressDialog(mContext);
		
		// Images are cached in memory and on disc, and nothing is shown while loading, for an
		// empty URL or on failure.
		options= new DisplayImageOptions.Builder()
        .showImageOnLoading(null)
        .showImageForEmptyUri(null)
        .showImageOnFail(null)        
        .cacheInMemory(true)
        .cacheOnDisc(true)
        .considerExifParams(true)
        .displayer(new SimpleBitmapDisplayer())
        .build();
	}
	
	/**
	 * Registers the connectivity receiver only once the activity exists, since registration goes
	 * through mContext; onDestroy unregisters it.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		registerNetChangeReceiver();
	}
	
	private void registerNetChangeReceiver(){
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mNetChangeReceiver = new NetChangeReceiver();
		mContext.registerReceiver(mNetChangeReceiver, filter);
	}
	
	/**
	 * Inflates the page from the plugin layout, wires the views in initView and sets up
	 * pull-to-refresh. With no network it fills every section from cached JSON. With a network the
	 * sections stay empty here and are filled by the requests initdata starts.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = proxyContext.getLayout("layout_scebook");
		view.setOnClickListener(this);
		sv_view = view.findViewById(proxyContext.getId("theme_sv_view"));
		initView(view);
		// Looked up after initView; the touch listeners set up there read sc_view only when a
		// touch arrives, not at setup.
		sc_view = (InnerSwipeRefreshLayout) view.findViewById(proxyContext.getId("theme_maintype_swipe_view"));
		sc_view.setColorScheme(android.R.color.holo_green_dark, android.R.color.holo_green_light, 
				android.R.color.holo_orange_light, android.R.color.holo_red_light);
		sc_view.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
            	// The scroll offset is saved first so endNet can restore it after the rebuilt
            	// sections change the page height.
            	LogHeight();
                // Ads are refetched only while their carousel is unbuilt; createView would ignore
                // a new list once views already holds pages.
                if(!adsload){
                	initAds();
                }
                if(!adsload2){
                	initAds2();
                }
                // The show call returns the dialog that is kept in pd; endNet dismisses it once
                // all three requests have answered.
                if((pd!= null) && (!pd.isShowing())){
					pd = pd.show(mContext,"正在加载，请稍后...",true,null);
					pd.setCanceledOnTouchOutside(true);
				}
                initClass();//分类标签更新
                initRecommend();//推荐列表更新
                showRecommend();//分类推荐更新
            }
        });	
		//初始化数据
			if(!HttpUtil.checkNet(mContext)){//无网络
					try{//读取首页顶端广告
						String adsUrl = "http://www.books.example/Topper/ajax/AppSpecial.ashx?SpecialType=1Terrace=2";
						allAdsBean = ParserJson.adsParser(SharedUtil.getLocalJson(mContext,adsUrl));
					}catch(Exception e){
						e.printStackTrace();
					}
					try{
						createView(allAdsBean);
					}catch(Exception e){
					}
					try{//读取banner下广告
						String adsUrl2 = "http://www.books.example/Topper/ajax/AppSpecial.ashx?SpecialType=2Terrace=2";
						allAdsBean2 = ParserJson.adsParser(SharedUtil.getLocalJson(mContext,adsUrl2));
					}catch(Exception e){
						e.printStackTrace();
					}
					try{
						// An empty or missing second ad list hides its banner rather than showing
						// an empty frame.
						if((allAdsBean2!=null)&&(allAdsBean2.size() != 0)){
							relateLayout2.setVisibility(View.VISIBLE);
							createView2(allAdsBean2);
						}else{
							relateLayout2.setVisibility(View.GONE);
						}
					}catch(Exception e){
					}
			try{//读取分类标签
				String url = "http://app.books.example/weixin/A_EbookCategory_Recommand.ashx?method=GetFirstPageReCommand&ver=2&PageSize=10&PageIndex=0&noCache=1";
				mList = ParserJson.GetFirstPageReCommand(SharedUtil.getLocalJson(mContext,url));
				if ((mList != null) && (mList.size() > 0)) {
					// A tag named ··· with a null id is appended after the server categories; the
					// tag click handler opens the full category picker for it.
					mList.add(newBean("···", null));
					mAdapter = new TagBaseAdapter(mContext, mList);
					tagLayout.setAdapter(mAdapter);
				}
			}catch(Exception e){
			}
			try{//读取推荐列表
				String url = "http://app.books.example/weixin/A_EbookCategory_Recommand.ashx?method=GetFirstPageReCommandBook&ver=2&PageSize=6&PageIndex=0&noCache=1";
				ArrayList<BookBean> tab2List =  ParserJson.GetFirstPageReCommandBook(SharedUtil.getLocalJson(mContext,url));
				if ((tab2List != null) && (tab2List.size() > 0)) {
					listtab = tab2List;//数据填充
					int n = tab2List.size();
					tablegrid.setVisibility(View.VISIBLE);
					int width=dm.widthPixels;
					// Two columns share the width left after 45 dp of spacing. With a 1080 px
					// screen where 45 dp is 135 px, columnWidth = (1080 - 135) / 2 = 472.
					int columnWidth = ((width-DensityUtil.dip2px(mContext, 45))/2);
					int numColumns = 2;
					// Rows are n/2 rounded up, and the height adds one 15 dp gap per row plus one.
					// With 6 books, rows = 5 / 2 + 1 = 3; if 15 dp is 45 px, the height is 3 * 472
					// + 4 * 45 = 1596 px, so the grid gets an explicit height covering every row.
					int numheight = (n-1)/2+1;
					int height = (numheight) * columnWidth
							+ (numheight + 1) * DensityUtil.dip2px(mContext,15);
					tablegrid.setLayoutParams(
							new LinearLayout.LayoutParams(width, height));
					tablegrid.setNumColumns(numColumns);
					tablegrid.setColumnWidth(columnWidth);
					BookPicAdapter picAdapter = new BookPicAdapter(mContext,tab2List,columnWidth);
					tablegrid.setAdapter(picAdapter);
				}
			}catch(Exception e){}
			
			// Restores the saved scroll offset 50 ms later on the UI thread, after the layout
			// changes made above.
			sv_view.postDelayed(new Runnable() { 
		        public void run() { 
		            ((ScrollView) sv_view).scrollTo(0, height);//设置位置
				}
			}, 50);
		}
		return view;
	}
	
	/**
	 * Finds every view by its plugin id, attaches click and touch listeners and sizes both ad
	 * banners. It must run before any data callback, because those callbacks write into the views
	 * it stores.
	 */
	private void initView(View headerView){
		RelativeLayout relateLayout = (RelativeLayout) headerView.findViewById(proxyContext.getId("theme_rl_view_ad"));// 获得layout Bannar大小
		dotLl = (LinearLayout) headerView.findViewById(proxyContext.getId("theme_ll_guide"));
		iv_maintype = (ImageView) headerView.findViewById(proxyContext.getId("theme_iv_booktype"));
		iv_maintype.setOnClickListener(this);
		
		iv_class = (ImageView) headerView.findViewById(proxyContext.getId("theme_iv_class"));
		iv_class.setOnClickListener(this);
		edt_search = (EditText) headerView.findViewById(proxyContext.getId("theme_edt_search"));
		edt_search.setOnClickListener(this);

		ll_moretype = (LinearLayout) headerView.findViewById(proxyContext.getId("theme_ll_booktype"));
		ll_moretype.setVisibility(View.VISIBLE);
		
		btnFree = (RelativeLayout) headerView.findViewById(proxyContext.getId("theme_rl_free"));
		btnOne = (RelativeLayout) headerView.findViewById(proxyContext.getId("theme_rl_one"));
		btnNew = (RelativeLayout) headerView.findViewById(proxyContext.getId("theme_rl_new"));
		btnRank = (RelativeLayout) headerView.findViewById(proxyContext.getId("theme_rl_hot"));

		btnFree.setOnClickListener(this);
		btnOne.setOnClickListener(this);
		btnNew.setOnClickListener(this);
		btnRank.setOnClickListener(this);
		
		viewPager = (ViewPager) headerView.findViewById(proxyContext.getId("theme_vp_ad"));
		// While the ad pager is dragged sideways the swipe layout's touch flag is set, and release
		// clears it. Returning false leaves the event to the pager, so paging still works.
		viewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					if(!sc_view.getTouch()){
						sc_view.setTouch(true);
					}
					break;
				case MotionEvent.ACTION_UP:
					sc_view.setTouch(false);
					break;
				}
				return false;
			}
			});
		
		int width=dm.widthPixels;
		android.widget.LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) relateLayout.getLayoutParams();
		// Banner height keeps the 720:288 ratio of the ad images; the second banner reuses the
		// same height.
		int height = (int) (((double) width / (double) AD_W) * AD_H);
		params.height = height;
		relateLayout.setLayoutParams(params);
		
		relateLayout2 = (RelativeLayout) headerView.findViewById(proxyContext.getId("theme_rl_view_ad2"));
		dotLl2 = (LinearLayout) headerView.findViewById(proxyContext.getId("theme_ll_guide2"));
		viewPager2 = (ViewPager) headerView.findViewById(proxyContext.getId("theme_vp_ad2"));
		viewPager2.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					if(!sc_view.getTouch()){
						sc_view.setTouch(true);
					}
					break;
				case MotionEvent.ACTION_UP:
					sc_view.setTouch(false);
					break;
				}
				return false;
			}
			});
		android.widget.LinearLayout.LayoutParams params2 = (android.widget.LinearLayout.LayoutParams) relateLayout2.getLayoutParams();
		params2.height = height;
		relateLayout2.setLayoutParams(params2);
		
		tagLayout = (TagCloudLayout) headerView.findViewById(proxyContext.getId("theme_tl_classes"));
		tagLayout.setLineSpacing(DensityUtil.dip2px(mContext,10));
		tagLayout.setTagSpacing(DensityUtil.dip2px(mContext,15));
		tagLayout.setItemClickListener(new TagCloudLayout.TagItemClickListener(){
			@Override
			public void itemClick(int position) {
				try{
					BookTypeBean bean = mList.get(position);
					// A null id marks the appended ··· tag. Otherwise, son equal to "1" picks one
					// list screen and any other value picks the other; both receive the category
					// id and name. A failure here, such as a null son, is caught and the click
					// does nothing.
					if(bean.getId() == null){
						Intent intent = new Intent(mContext,
								SelectActivity.class);
						mContext.startActivity(intent);
					}else if (bean.getSon().equals("1")) {
						Intent intent = new Intent(mContext,
								MainTypeList1Activity.class);
						intent.putExtra("id", bean.getId());
						intent.putExtra("name", bean.getName());
						mContext.startActivity(intent);
					} else {
						Intent intent = new Intent(mContext,
								MainTypeList11Activity.class);
						intent.putExtra("id", bean.getId());
						intent.putExtra("name", bean.getName());
						mContext.startActivity(intent);
					}
				}catch(Exception e){}
			}
		});
		
		maintype1_tv_recommend = (TextView) headerView.findViewById(proxyContext.getId("theme_tv_recommend"));
		maintype1_tv_recommend.setOnClickListener(this);
		tablegrid = (GridView) headerView.findViewById(proxyContext.getId("theme_gv_recommend"));
		tablegrid.setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						try{
							BookBean bean = listtab.get(position);
							// Package type 9 opens the question-bank detail screen with a TikuBean
							// built by getTkBean; every other type opens the e-book detail screen
							// by id.
							if (bean.getPackageType() == 9) {
								Intent intent = new Intent(mContext,
										TKDetailActivity.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("tbean", getTkBean(bean));
								intent.putExtras(bundle);
								intent.putExtra("isFree", false);
								startActivity(intent);
							} else {
								Intent intent = new Intent(
										mContext,
										BookInfoActivity.class);
								intent.putExtra("id", bean.getId());
								intent.putExtra("name", "电子书详情");
								startActivity(intent);
							}
						}catch(Exception e){}
					}
				});
		hs_view = (HorizontalScrollView) headerView.findViewById(proxyContext.getId("theme_hs_classbooks"));
		// Hidden until showRecommend receives a non-empty list for the saved category.
		hs_view.setVisibility(View.GONE);
		tablegrid2 = (GridView) headerView.findViewById(proxyContext.getId("theme_gv_classbooks"));
		tablegrid2.setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						try{
							BookBean bean = listtab2.get(position);
							if (bean.getPackageType() == 9) {
								Intent intent = new Intent(mContext,
										TKDetailActivity.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("tbean",	getTkBean(bean));
								intent.putExtras(bundle);
								intent.putExtra("isFree", false);
								startActivity(intent);
							} else {
								Intent intent = new Intent(
										mContext,BookInfoActivity.class);
								intent.putExtra("id", bean.getId());
								intent.putExtra("name", "电子书详情");
								startActivity(intent);
							}
						}catch(Exception e){}
					}
				});
		ll_gridtableLayout = (LinearLayout) headerView.findViewById(proxyContext.getId("theme_ll_gridtableLayout"));
		
		// Any down or move on the strip pauses its auto-scroll by setting istouch and starttimer.
		// ACTION_UP does not resume it; the timer task does, 2100 ms after a tick finds no new
		// touch.
		hs_view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					istouch = true;
					starttimer = true;
					if(!sc_view.getTouch()){
						sc_view.setTouch(true);
					}
					break;
				case MotionEvent.ACTION_UP:
					sc_view.setTouch(false);
					Log.i(TAG, "松开");
					break;
				case MotionEvent.ACTION_DOWN:
					istouch = true;
					starttimer = true;
					break;
				}
				return false;
			}
			});
	}

	// 按所选分类查询推荐产品
	private void showRecommend() {
		// Reads the saved category ids and names. With no ids, the strip is hidden and the request
		// is marked done at once, so endNet is not held back.
		String ids = SharedUtil.getCategoryId(mContext);
		String names = SharedUtil.getCategoryName(mContext);
		if((ids == null) || (ids.equals(""))){
			hs_view.setVisibility(View.GONE);
			RecommenShow = true;
			endNet();
			return;
		}
		// Posts the category query with ids as book_class_id, names as keyword and the user key
		// when one is stored. The response fills the horizontal strip and restarts its auto-scroll
		// timer.
		RecommenShow = false;
		Map<String, String> params = new HashMap<String, String>();
		params.put("order", "3");
		params.put("itemstart", "0");
		params.put("PageSize", "10");
		params.put("noCache", "1");
		if(SharedUtil.getUserKey(mContext) != null){
			params.put("user_key", SharedUtil.getUserKey(mContext));
		}
		if(ids != null){
			params.put("book_class_id", ids);
		}
		if(names != null){
			params.put("keyword", names);
		}

		PostResquest.LogURL("接口", "http://app.books.example/App/AppEbookQuery.ashx?", params,
				"查询产品列表");
		SCApplication.mQueue
				.add(new PostResquest(
						params,
						Request.Method.POST,
						"http://app.books.example/App/AppEbookQuery.ashx?",
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								String json = NetUtil.JSONTokener(response);
								BookBean bookbean = null;
								bookbean = ParserJson
										.bookListParserWithBookBean(bookbean, json);
								if (bookbean != null) {
									// The list is used only when run_number is 1; any other value,
									// or a response that parses to null, skips to the completion
									// step below.
									if (bookbean.getRun_number() == 1) {
										ArrayList<BookBean> tab2List = bookbean.getBooks();
										if ((tab2List != null)&&(tab2List.size() > 0)) {
											listtab2 = tab2List;
											final int n = tab2List.size();
											hs_view.setVisibility(View.VISIBLE);
											int width=dm.widthPixels;
											// Each card is as wide as a grid column, and all n
											// cards sit in one row: width2 = n * columnWidth + (n
											// + 1) * 15 dp. With 10 books, columnWidth 472 and 15
											// dp = 45 px, width2 = 4720 + 495 = 5215 px, which the
											// surrounding HorizontalScrollView scrolls through.
											final int columnWidth = (width-DensityUtil.dip2px(mContext, 45))/2;
											int width2 = (n) * columnWidth
													+ (n + 1) * DensityUtil.dip2px(mContext,15);
											int height2 = columnWidth + DensityUtil.dip2px(mContext,15)*2;
											tablegrid2.setLayoutParams(
													new LinearLayout.LayoutParams(width2, height2));
											tablegrid2.setNumColumns(n);
											tablegrid2.setColumnWidth(columnWidth);
											BookPicAdapter picAdapter2 
											= new BookPicAdapter(mContext, tab2List, columnWidth);
											tablegrid2.setAdapter(picAdapter2);
											
											// A timer from an earlier response is cancelled first,
											// so only one task scrolls the strip.
											if(booktimer != null){
												try{
												task.cancel();
												booktimer.purge();
												booktimer.cancel();
												}catch(Exception e){}
											}
											booktimer = new Timer();
											task = new TimerTask() {
									            @Override  
									            public void run() {
									            	// Runs every 2000 ms on the timer thread; the scroll
									            	// itself is posted to tablegrid2 so that view calls
									            	// happen on the UI thread.
									            	if(!starttimer){
									            		tablegrid2.post(new Runnable() {
									                        public void run() {
									                        	// Works out how far the strip has moved from the
									                        	// row's on-screen x. itemWidth is one card plus its
									                        	// gap, distance is how far past a card edge the row
									                        	// sits, and num is how many whole cards have gone
									                        	// by. For example, itemWidth 517 and x = -1034 give
									                        	// distance 0 and num 2.
									                        	int[] location = new int[2];
									            				ll_gridtableLayout.getLocationOnScreen(location);
									            				int itemWidth = (columnWidth+DensityUtil.dip2px(mContext,15));
									            				final int distance = 
									            						Math.abs(location[0]%(itemWidth));
									            				final int num = Math.abs(location[0]/(itemWidth));
									            				// Within 5 px of the next edge the task skips ahead
									            				// to the edge after it; otherwise it scrolls to the
									            				// next card edge (517 - 0 = 517 px in the example).
									            				// Once num, or num + 1 in the near-edge case,
									            				// reaches n - 2, it scrolls by x itself, which is
									            				// negative after scrolling left, so the strip moves
									            				// back toward the first card.
									            				if((itemWidth-distance) < 5){
									            					if(num+1 == (n-2))
									            						hs_view.smoothScrollBy(location[0], location[1]);
									            					else
									            						hs_view.smoothScrollBy(itemWidth*2-distance, 0);
									            				}else{
									            					if(num == (n-2))
									            						hs_view.smoothScrollBy(location[0], location[1]);
									            					else
									            						hs_view.smoothScrollBy(itemWidth-distance, 0);
									            				}
									                        }
									            		});
									            	}else{
									            		// When a touch has been seen, this tick clears
									            		// istouch and schedules a check 2100 ms later. Only
									            		// if no touch has set istouch again by then is
									            		// starttimer cleared, so a later tick scrolls again.
									            		istouch = false;
									            		hs_view.postDelayed(new Runnable() {
															@Override
															public void run() {
																if(!istouch)
																	starttimer = false;
															}
									            		}, 2100);
									            	}
								                }
								            };
								            booktimer.schedule(task,
								    		2000, 2000);
										} else {DialogUtil.showToast(mContext, "暂无推荐产品");}
									}
								}
								// Reached on every server answer, used or not, so the completion
								// flag is always set once a response arrives.
								RecommenShow = true;
								endNet();
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								DialogUtil.showToast(mContext, "网络不给力哦，请稍后重试");
								RecommenShow = true;
								endNet();
							}
						}));
	}

	/**
	 * Fetches the six recommended books for the two-column grid and lays the grid out with the
	 * same sizing arithmetic as the offline path. Success and error both set RecommenEnd and call
	 * endNet.
	 */
	private void initRecommend() {// 推荐列表接口
		RecommenEnd = false;
		Map<String, String> params = new HashMap<String, String>();
		params.put("PageIndex", "0");
		params.put("noCache", "1");
		params.put("PageSize", "6");
		SCApplication.mQueue
				.add(new PostResquest(
						params,
						Request.Method.POST,
						"http://app.books.example/weixin/A_EbookCategory_Recommand.ashx?method=GetFirstPageReCommandBook&ver=2",
						new Response.Listener<String>() {
							public void onResponse(String response) {
								String json = NetUtil.JSONTokener(response);
								ArrayList<BookBean> tab2List =  ParserJson.GetFirstPageReCommandBook(json);
								if ((tab2List != null) && (tab2List.size() > 0)) {
									// The response is cached only when it parses to a non-empty
									// list, so an empty answer keeps the previous cache for
									// offline use.
									SharedUtil.setLocalJson(mContext,
											"http://app.books.example/weixin/A_EbookCategory_Recommand.ashx?method=GetFirstPageReCommandBook&ver=2&PageSize=6&PageIndex=0&noCache=1",
											json);
									listtab = tab2List;//数据填充
									int n = tab2List.size();
									tablegrid.setVisibility(View.VISIBLE);
									int width=dm.widthPixels;
									int columnWidth = ((width-DensityUtil.dip2px(mContext, 45))/2);
									int numColumns = 2;
									int numheight = (n-1)/2+1;
									int height = (numheight) * columnWidth
											+ (numheight + 1) * DensityUtil.dip2px(mContext,15);
									tablegrid.setLayoutParams(
											new LinearLayout.LayoutParams(width, height));
									tablegrid.setNumColumns(numColumns);
									tablegrid.setColumnWidth(columnWidth);
									BookPicAdapter picAdapter = new BookPicAdapter(mContext,tab2List,columnWidth);
									tablegrid.setAdapter(picAdapter);
								} else {
									DialogUtil.showToast(mContext, "暂无推荐产品");
								}
								RecommenEnd = true;
								endNet();
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								DialogUtil.showToast(mContext, "网络不给力哦，请稍后重试");
								RecommenEnd = true;
								endNet();
							}
						}));
	}
    
    /**
     * Called by each of the three requests as it finishes. Only the call that finds all three
     * flags set closes the dialog and refresh spinner and restores the scroll offset. For example,
     * if the category request ends first, its call sees RecommenEnd still false and does nothing.
     */
    private void endNet(){
		if(noEndNet){
			noEndNet = false;
		}else if(RecommenEnd && ClassShow && RecommenShow){
			if((pd != null) && (pd.isShowing())){
				pd.dismiss();
			}
			sc_view.setRefreshing(false);
			sv_view.postDelayed(new Runnable() { 
		        public void run() { 
		            ((ScrollView) sv_view).scrollTo(0, height);//设置位置
				}
			}, 50);
		}
    }

    /**
     * Clears ClassShow before requesting the category tags, so endNet waits for this answer. A
     * non-empty list is cached, gets the ··· tag appended and replaces the tag adapter; an empty
     * list leaves the old tags on screen.
     */
    private void initClass(){ ClassShow = false;
    Map<String, String> params = new HashMap<String, String>();
		params.put("PageSize", "10");
		params.put("PageIndex", "0");
		params.put("noCache", "1");
		
		SCApplication.mQueue
				.add(new PostResquest(
						params,
						Request.Method.POST,
						"http://app.books.example/weixin/A_EbookCategory_Recommand.ashx?method=GetFirstPageReCommand&ver=2",
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								String json = NetUtil.JSONTokener(response);
								mList = ParserJson.GetFirstPageReCommand(json);
								if ((mList != null) && (mList.size() > 0)) {
									SharedUtil.setLocalJson(mContext,
											"http://app.books.example/weixin/A_EbookCategory_Recommand.ashx?method=GetFirstPageReCommand&ver=2&PageSize=10&PageIndex=0&noCache=1",
											json);
									mList.add(newBean("···", null));
									mAdapter = new TagBaseAdapter(mContext, mList);
									tagLayout.setAdapter(mAdapter);
								} 
								ClassShow = true;
								endNet();
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								DialogUtil.showToast(mContext, "网络不给力哦，请稍后重试");
								ClassShow = true;
								endNet();
							}
						}));
	}
    
    /**
     * Builds a tag bean with only name and id set; a null id is how the ··· entry is recognised on
     * click.
     */
    private BookTypeBean newBean(String name, String id){
		BookTypeBean bean = new BookTypeBean();
		bean.setName(name);
		bean.setId(id);
		return bean;
	}
    
    /**
     * Requests the top carousel's ads and caches the raw JSON before parsing, so the offline path
     * sees the last response even when it holds no ads. No error listener is passed, so a failed
     * request leaves adsload false and the next refresh or connectivity change asks again.
     */
    private void initAds(){
    	Map<String, String> params2 = new HashMap<String, String>();
		params2.put("SpecialType", "1");
		params2.put("Terrace", "2");
    	SCApplication.mQueue.add(new PostResquest(params2, Request.Method.POST,
    			"http://www.books.example/Topper/ajax/AppSpecial.ashx?",new Response.Listener<String>() {
    				@Override
    				public void onResponse(String response) {
    					String json = NetUtil.JSONTokener(response);
    					SharedUtil.setLocalJson(mContext,
    							"http://www.books.example/Topper/ajax/AppSpecial.ashx?SpecialType=1Terrace=2",json);
    					allAdsBean = ParserJson.adsParser(json);
    					try{
    						createView(allAdsBean);
    					}catch(Exception e){
    					}
    				}
    			}, null));	
    }
    /**
     * Same flow as initAds for the second carousel, which is shown only when the parsed list is
     * non-empty.
     */
    private void initAds2(){
    	Map<String, String> params2 = new HashMap<String, String>();
		params2.put("SpecialType", "2");
		params2.put("Terrace", "2");
    	SCApplication.mQueue.add(new PostResquest(params2, Request.Method.POST,
    			"http://www.books.example/Topper/ajax/AppSpecial.ashx?",new Response.Listener<String>() {
    				@Override
    				public void onResponse(String response) {
    					String json = NetUtil.JSONTokener(response);
    					Log.i("广告接口", json);
    					SharedUtil.setLocalJson(mContext,
    							"http://www.books.example/Topper/ajax/AppSpecial.ashx?SpecialType=2Terrace=2",json);
    					allAdsBean2 = ParserJson.adsParser(json);
    					try{
    						if((allAdsBean2!=null)&&(allAdsBean2.size() != 0)){
    							relateLayout2.setVisibility(View.VISIBLE);
    							createView2(allAdsBean2);
    						}else{
    							relateLayout2.setVisibility(View.GONE);
    						}
    					}catch(Exception e){
    					}
    				}
    			}, null));	
    }
    
    /**
     * After a first load, each resume refetches only the category strip for the currently saved
     * category. noEndNet turns that request's endNet call into a no-op.
     */
    @Override
	public void onResume() {
		super.onResume();
		if(isload){
			noEndNet = true;
			showRecommend();
		}
	}
	
	/**
	 * Dismisses the dialog, unregisters the receiver and cancels every timer. All of this sits in
	 * one try, so an exception at any step skips the remaining cleanup, but super.onDestroy still
	 * runs.
	 */
	@Override
	public void onDestroy() {
		try {
            pd.dismiss();
			if (mContext != null && mNetChangeReceiver != null) {
	    		mContext.unregisterReceiver(mNetChangeReceiver);
				mNetChangeReceiver = null;
			}
            if (views != null) {
                views.clear();
                views = null;
            }
            if ( timer != null ) {
                timer.cancel();
                timer = null;
            }
            if ( timer2 != null ) {
                timer2.cancel();
                timer2 = null;
            }
            if ( booktimer != null ) {
                booktimer.cancel();
                booktimer = null;
            }
            if ( mCountDown != null ) {
            	mCountDown.cancel();
                mCountDown = null;
            }
        } catch ( Exception e ) {
        
        }
		super.onDestroy();
	}
	
	/**
	 * Ad pages are RemoteImageViews carrying their AdsBean as tag, and they open a web page only
	 * when the ad has content. Carousel dots also use this listener but match no branch, so
	 * clicking them does nothing.
	 */
	@Override
	public void onClick(View v) {
		if(v instanceof RemoteImageView){
			AdsBean bean = (AdsBean) v.getTag();
			if((bean.getContent() != null) && !(bean.getContent().equals(""))){
				Intent intent = new Intent(mContext, AdWebActivity.class);
				intent.putExtra("title", bean.getTitle());
				intent.putExtra("url", bean.getImgUrl());
				intent.putExtra("mWebData", bean.getContent());
				mContext.startActivity(intent);
			}
		}else if (v == btnFree) {
			Intent intent = new Intent(mContext, FreeBooksActivity.class);
			// The first two buttons start their screens for a result with request code 1 on the
			// host activity, so any result is delivered to the activity, not this fragment.
			mContext.startActivityForResult(intent,1);
		} else if (v == btnOne) {
			Intent intent = new Intent(mContext, OneYuanBooksActivity.class);
			mContext.startActivityForResult(intent,1);
		} else if (v == btnRank) {// 热销排行
			Intent intent = new Intent(mContext, TheNewBooksActivity.class);
			// One list screen serves several lists, chosen by the type extra: "1" here, "2" for
			// the new-books button and "4" for the recommend-more link.
			intent.putExtra("type", "1");
			mContext.startActivity(intent);
		} else if (v == btnNew) {// 新书速递
			Intent intent = new Intent(mContext, TheNewBooksActivity.class);
			intent.putExtra("type", "2");
			mContext.startActivity(intent);
		} else if (v == edt_search) {
			Intent intent = new Intent(mContext, SearchActivity.class);
			mContext.startActivity(intent);
		} else if (v == iv_class) {//分类
			Intent intent = new Intent(mContext, SelectActivity.class);
			mContext.startActivity(intent);
		} else {
			// Toggles the row of extra type buttons between visible and gone.
			if (v == iv_maintype) {
				if(ll_moretype.getVisibility() == View.VISIBLE){
					ll_moretype.setVisibility(View.GONE);
				}else{
					ll_moretype.setVisibility(View.VISIBLE);
				}
			}
			if (v == maintype1_tv_recommend) {// 推荐更多
				Intent intent = new Intent(mContext, TheNewBooksActivity.class);
				intent.putExtra("type", "4");
				mContext.startActivity(intent);
			}
		}
	}

	/**
	 * Reacts to every connectivity broadcast without checking whether a network is up. It retries
	 * the carousels that are not yet built, then clears isload so initdata reloads the tags, grid
	 * and strip.
	 */
	class NetChangeReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			System.out.println("有网络，开始加载数据");
			if(!adsload)
				initAds();
			if(!adsload2)
				initAds2();
			
			isload = false;
			initdata();
		}
	}
	
	/**
	 * Serves the top carousel's pages straight from views. Each page object is its own view, so
	 * isViewFromObject compares identity.
	 */
	class GuideAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return null == views ? 0 : views.size();
		}
		/**
		 * 将position位置的视图添加到viewGroup中
		 */
		@Override
		public Object instantiateItem(View viewGroup, int position) {
			((ViewPager) viewGroup).addView(views.get(position), 0);
			return views.get(position);
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}
		@Override
		public boolean isViewFromObject(View itemView, Object object) {
			return itemView == object;
		}
	}
	
	/**
	 * 设置ViewPager要显示View的位置
	 * 
	 * @param position
	 */
	private void setViews(int position) {
		// Positions outside the dot range are ignored; the rotation task relies on this when it
		// steps one past the last page.
		if (position < 0 || position >= dots.length)
			return;
		try {
			viewPager.setCurrentItem(position);
		} catch (Exception e) {
			Logger.e(TAG, e.toString());
		}
	}

	/**
	 * 设置小圆点被选中的状态
	 * 
	 * @param position
	 */
	private void setDots(int position) {
		// Skipping position == current keeps the selected dot lit, because enabling and then
		// disabling the same dot would leave none lit.
		if (position < 0 || position > dots.length - 1 || current == position) 
			return;
		dots[position].setEnabled(true);
		dots[current].setEnabled(false);
		current = position;
	}
	
	/**
	 * Same adapter as GuideAdapter, backed by views2 for the second carousel.
	 */
	class GuideAdapter2 extends PagerAdapter {
		@Override
		public int getCount() {
			return null == views2 ? 0 : views2.size();
		}
		/**
		 * 将position位置的视图添加到viewGroup中
		 */
		@Override
		public Object instantiateItem(View viewGroup, int position) {
			((ViewPager) viewGroup).addView(views2.get(position), 0);
			return views2.get(position);
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView(views2.get(position));
		}
		@Override
		public boolean isViewFromObject(View itemView, Object object) {
			return itemView == object;
		}
	}
	
	/**
	 * 设置ViewPager要显示View的位置
	 * 
	 * @param position
	 */
	private void setViews2(int position) {
		// Same range rule as setViews, applied to the second carousel.
		if (position < 0 || position >= dots2.length)
			return;
		try {
			viewPager2.setCurrentItem(position);
		} catch (Exception e) {
			Logger.e(TAG, e.toString());
		}
	}

	/**
	 * 设置小圆点被选中的状态
	 * 
	 * @param position
	 */
	private void setDots2(int position) {
		if (position < 0 || position > dots2.length - 1 || current2 == position) 
			return;
		dots2[position].setEnabled(true);
		dots2[current2].setEnabled(false);
		current2 = position;
	}
	
	/**
	 * Builds one RemoteImageView page and one dot per ad, then starts rotation. It returns early
	 * on an empty list, or when pages already exist, so repeated loads never add a second set of
	 * dots.
	 */
	private void createView2(ArrayList<AdsBean> allAdsBean) {
		if ((allAdsBean == null) || (allAdsBean.size() == 0))
			return;
		if(views2 != null && views2.size() > 0)return;
		final int paperSize = allAdsBean.size();
		views2 = new ArrayList<View>();
		dots2 = new ImageView[paperSize];
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		for (int i = 0; i < paperSize; i++) {
			RemoteImageView riv = new RemoteImageView(mContext, null);
			riv.setBg(true);
			riv.setImageUrl(allAdsBean.get(i).getImgUrl());
			mImageLoader.displayImage(
					allAdsBean.get(i).getImgUrl(), riv, options);
			riv.setTag(allAdsBean.get(i));
			riv.setOnClickListener(this);
			views2.add(riv);

			ImageView dotIv = new ImageView(mContext);
			dotIv.setLayoutParams(params);
			dotIv.setScaleType(ImageView.ScaleType.CENTER);
			dotIv.setPadding(2, 2, 2, 2);
			// The dot drawable is looked up through the plugin context, by type and name.
			dotIv.setImageResource(proxyContext.getIdentifier("drawable","guide_dot"));
			dotIv.setClickable(true);
			dots2[i] = dotIv;
			dotIv.setEnabled(false);
			dotIv.setOnClickListener(this);
			dotIv.setTag(i);
			dotLl2.addView(dotIv);
		}

		// Page 0 starts with its dot lit; every other dot was created disabled.
		current2 = 0;
		dots2[current2].setEnabled(true);
		adapter2 = new GuideAdapter2();
		adapter2.notifyDataSetChanged();
		viewPager2.setAdapter(adapter2);
		viewPager2.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setDots2(position);
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
		// 设置ViewPager自动跳转下一页
		timer2 = new Timer();
		// Each tick advances one page on the UI thread. With 3 ads, ticks go to pages 1 and 2;
		// position 3 is then ignored by setViews2 and setDots2 and resets to -1, so the next tick
		// shows page 0 again. One tick in each cycle therefore moves nothing.
		TimerTask task = new TimerTask() {
			int position = 0, count = paperSize;
			@Override
			public void run() {
				viewPager2.post(new Runnable() {
					public void run() {
						setViews2(++position);
						setDots2(position);
						if (position >= count) {// 跳转到第一页
							position = -1;
						}
					}
				});
			}
		};
		timer2.schedule(task, 3000, 3000);
		// Marks the second carousel as built, so refresh and the receiver stop refetching its ads.
		adsload2 = true;
	}
	
	/**
	 * Same construction as createView2 for the top carousel. It takes the dot drawable from the
	 * app's own resources and sets adsload when done.
	 */
	private void createView(ArrayList<AdsBean> allAdsBean) {
		if ((allAdsBean == null) || (allAdsBean.size() == 0))
			return;
		if(views != null && views.size() > 0)return;
		final int paperSize = allAdsBean.size();
		views = new ArrayList<View>();
		dots = new ImageView[paperSize];
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		for (int i = 0; i < paperSize; i++) {
			RemoteImageView riv = new RemoteImageView(mContext, null);
			riv.setBg(true);
			riv.setImageUrl(allAdsBean.get(i).getImgUrl());
			mImageLoader.displayImage(
					allAdsBean.get(i).getImgUrl(), riv, options);
			riv.setTag(allAdsBean.get(i));
			riv.setOnClickListener(this);
			views.add(riv);

			ImageView dotIv = new ImageView(mContext);
			dotIv.setLayoutParams(params);
			dotIv.setScaleType(ImageView.ScaleType.CENTER);
			dotIv.setPadding(2, 2, 2, 2);
			dotIv.setImageResource(R.drawable.guide_dot);
			dotIv.setClickable(true);
			dots[i] = dotIv;
			dotIv.setEnabled(false);
			dotIv.setOnClickListener(this);
			dotIv.setTag(i);
			dotLl.addView(dotIv);
		}

		current = 0;
		dots[current].setEnabled(true);
		adapter = new GuideAdapter();
		adapter.notifyDataSetChanged();
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setDots(position);
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
		// 设置ViewPager自动跳转下一页
		timer = new Timer();
		// Same rotation rule as the second carousel, with a 3000 ms first delay and period and one
		// idle tick per cycle.
		TimerTask task = new TimerTask() {
			int position = 0, count = paperSize;

			@Override
			public void run() {
				viewPager.post(new Runnable() {
					public void run() {
						setViews(++position);
						setDots(position);
						if (position >= count) {// 跳转到第一页
							position = -1;
						}
					}
				});
			}
		};
		timer.schedule(task, 3000, 3000);
		adsload = true;
	}
	
	/**
	 * Starts the three section requests once per load, guarded by isload, and does nothing before
	 * the fragment has an activity.
	 */
	public void initdata() {
		if(mContext != null){
		if(!isload){
			isload = true;
			initClass();//分类标签更新
			initRecommend();//推荐列表更新
			showRecommend();//分类推荐更新
		}
		// The scroll restore is scheduled even when isload has blocked a reload.
		sv_view.postDelayed(new Runnable() { 
	        public void run() { 
	            ((ScrollView) sv_view).scrollTo(0, height);//设置位置
			}
		}, 50);
		}
	}
	
	/**
	 * Records the page's current vertical scroll, so later restores return to it.
	 */
	public void LogHeight() {
		if (mContext != null) {
			height = sv_view.getScrollY();
			Log.i(TAG, "当前位置：" + height);
		}
	}
	
	/**
	 * Copies the fields a question-bank item shares with a book, turning price and size into
	 * strings. Returns null for any package type other than 9.
	 */
	public TikuBean getTkBean(BookBean bean) {
		TikuBean tk = new TikuBean();
		if (bean.getPackageType() == 9) {
			tk.setDate(bean.getDate());
			tk.setDownum(bean.getDownum());
			tk.setId(bean.getId());
			tk.setName(bean.getName());
			tk.setPic(bean.getPic());
			tk.setPrice(bean.getPrice() + "");
			tk.setSize(bean.getSize() + "");
			tk.setUser(bean.getUser());
		} else {
			tk = null;
		}
		return tk;
	}
	
}
