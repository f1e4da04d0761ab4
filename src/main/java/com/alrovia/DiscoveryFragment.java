/*
 * Builds a page of clickable rows, icon grids and auto-rotating picture carousels from a JSON
 * configuration, and sends taps on its entries to web pages, plugin activities, dialogs and
 * settings actions. initData renders the cached configuration at once, then requests a fresh copy
 * and renders again only when the reply has a "pageconf" array and is saved. getDiscoveryBean,
 * parseDModel, parseModelTab and parseModelPic turn that JSON into beans, and parseDiscoverJson
 * turns the beans into views. All tap handling is static and shares the static mContext, pd, alert
 * and isCleaning fields, so onCreate must run before routeClickAction or any handler. A content
 * observer registered in onCreate and removed in onDestroy keeps the chat row's red point in step
 * with the unread count.
 */
package com.alrovia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.alrovia.adapter.DiscoveryGridViewAdapter;
import com.alrovia.bean.DModelBean;
import com.alrovia.bean.DiscoveryBean;
import com.alrovia.bean.ModelPicBean;
import com.alrovia.bean.ModelTabsBean;
import com.alrovia.bean.SettingBean;
import com.alrovia.cache.DataManager;
import com.alrovia.hudong.ZenlaViaDownloadDialog;
import com.alrovia.hudong.ZenlaViaDownloadDialog.InstallCompleteListener;
import com.alrovia.hudong.UserSpeekListActivity;
import com.alrovia.hudong.newcamera.FileUtils;
import com.alrovia.observer.MyContentProvider;
import com.alrovia.util.DefaultJsonUtil;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.JsonUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.NetUtil;
import com.alrovia.util.OpenActivityUtils;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.MyProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiscoveryFragment extends BaseFragment implements OnClickListener
{
	/**
	 * Log tag used by setViews and onActivityResult.
	 */
	protected static final String TAG = "UserFragment";
	/**
	 * Dialog shown by cleanCacheClick or updateClick. It is static so the static button listeners
	 * inside those methods can dismiss it.
	 */
	private static Dialog alert;
	/**
	 * True while the background cleaning thread in cleanCacheClick is running; a tap during that
	 * time only shows a toast.
	 */
	private static boolean isCleaning;

	/**
	 * Shared progress dialog created in onCreate. The static request handlers show it before a
	 * request and dismiss it in both the success and the error callback.
	 */
	private static MyProgressDialog pd;
	/**
	 * Host activity stored statically in onCreate. Every static click handler starts activities
	 * and shows dialogs through it, so none of them may run before onCreate.
	 */
	private static Activity mContext;
	/**
	 * Receives the results forwarded by onActivityResult. feedbackClick cleans and replaces it on
	 * each tap.
	 */
	private static UserFeedbackActivity mUserFeedbackFragment;

	/**
	 * Made visible by onClick.
	 */
	private FrameLayout fLayout;

	private static final int COUNT_PER_ROW = 1;
	private static final int COUNT_PER_BLOCK = 3;
	private static final int BLOCK_TOP_MARGIN = 30;
	private static final int BLOCK_BOTTOM_MARGIN = 5;
	/**
	 * Screen metrics; their width sets the grid column count in parseDiscoverJson.
	 */
	private DisplayMetrics dm;
	/**
	 * Main-looper handler. Views added through it are appended on the UI thread in the order they
	 * were posted, so blocks keep the order of the models.
	 */
	private Handler handler;
	/**
	 * Last parsed configuration. Each non-empty getDiscoveryBean call replaces it, and MyObserver
	 * reads it to find chat rows.
	 */
	private DiscoveryBean discoveryBean;
	private LayoutInflater disInflater;
	/**
	 * Vertical container that gets one view per rendered block; parseDiscoverJson clears it before
	 * each rebuild.
	 */
	private LinearLayout view_container;

	private TextView topTitle;
	private MyObserver mNewFriendMessageObserver;
	/**
	 * The row built for the discover_chat mark, kept by initRedpointAndText so MyObserver and
	 * processString can reach it later.
	 */
	private LinearLayout chatLinearLayout;
	/**
	 * Unread total: the count from ToolsUtil plus the number stored by SharedUtil, parsed as an
	 * int.
	 */
	private int msgCount = 0;
	/**
	 * Folder on external storage whose top-level files getCatch measures.
	 */
	private String mLocalDataPath = Environment.getExternalStorageDirectory() + "/.alrovia/";
	/**
	 * options shows the default discovery drawable while loading, for an empty URI and on failure;
	 * options2 shows nothing in those cases. Both cache on disk, not in memory, and sample down by
	 * powers of two.
	 */
	private DisplayImageOptions options, options2;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	/**
	 * One Timer per picture carousel. cancelAdsTimers stops and clears them before each rebuild
	 * and in onDestroyView.
	 */
	private final List<Timer> mAdsTimers = new ArrayList<Timer>();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Sets up the static context, the progress dialog, the image options and the observer
		// before onCreateView calls initData, which needs all of them.
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		mUserFeedbackFragment = new UserFeedbackActivity();
		disInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		pd = new MyProgressDialog(mContext);
		dm = getResources().getDisplayMetrics();
		// Bound to the main looper so posts from Volley callbacks and from the observer touch
		// views on the UI thread.
		handler = new Handler(Looper.getMainLooper());
		// Row icons use these options, so a missing or failed icon still shows the default
		// drawable.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_default_fragment_discovery)
				.showImageForEmptyUri(R.drawable.icon_default_fragment_discovery)
				.showImageOnFail(R.drawable.icon_default_fragment_discovery).cacheInMemory(false)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).cacheOnDisc(true).considerExifParams(true)
				.displayer(new SimpleBitmapDisplayer()).build();
		// Carousel pictures use these options and stay blank until loaded.
		options2 = new DisplayImageOptions.Builder()
				.showImageOnLoading(null)
				.showImageForEmptyUri(null)
				.showImageOnFail(null).cacheInMemory(false)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).cacheOnDisc(true).considerExifParams(true)
				.displayer(new SimpleBitmapDisplayer()).build();
		// The Handler is created on the thread running onCreate, so onChange is delivered on that
		// thread.
		mNewFriendMessageObserver = new MyObserver(new Handler());
		// The same observer is registered for two URIs. The true flag also reports changes to URIs
		// below each one.
		mContext.getContentResolver().registerContentObserver(MyContentProvider.getUri("sc_new_friendmessage"),
				true, mNewFriendMessageObserver);// 注册观察者，主要是得到新的聊天消息
		mContext.getContentResolver().registerContentObserver(MyContentProvider.getUri("sc_new_message"), true,
				mNewFriendMessageObserver);// 注册观察者，主要是得到新的聊天消息
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View root;
		// Inflated without attaching; the fragment manager adds the root to the container.
		root = inflater.inflate(R.layout.discovery_layout, container, false);
		// Setting a listener makes the root clickable, so taps on its empty areas end here and do
		// not reach views underneath.
		root.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v)
			{

			}});
		// The title TextView sits inside the included top bar, so it is looked up through
		// R.id.top_view.
		topTitle = (TextView) root.findViewById(R.id.top_view).findViewById(R.id.top_title);
		topTitle.setText("发现");
		
		fLayout = (FrameLayout) root.findViewById(R.id.discoverytabcontent);
		view_container = (LinearLayout) root.findViewById(R.id.view_container);
		// Runs after view_container is found, because parseDiscoverJson adds its blocks to it.
		initData();
		return root;
	}

	/**
	 * Renders in two passes: first the cached or default JSON, so the page shows without waiting
	 * for the network, then the server reply once it arrives and is saved.
	 */
	public void initData()
	{
		// The key is CONFIG_URL plus "&pageid=2", the same key setJson writes below, so the last
		// saved reply is what renders first.
		String defaultJson = DefaultJsonUtil.getJson(mContext, URL.CONFIG_URL+"&pageid=2", "default/discover.json");// 从缓存中读取发现的json数据
		String json = NetUtil.JSONTokener(defaultJson);
		parseDiscoverJson(json);
		Map<String, String> map = new HashMap<String, String>();
		map.put("pageid", "2");
		// POST with pageid 2 through the shared Volley queue. The error listener is null, so a
		// failed request leaves the cached render in place.
		SCApplication.mQueue.add(new PostResquest(map, 1, URL.CONFIG_URL, new Listener<String>()
		{

			@Override
			public void onResponse(String result)
			{
				// A reply without a "pageconf" array, or one that setJson fails to store, is
				// ignored, so the cache and the page never take an unusable reply.
				if (JsonUtil.getJsonArray(result, "pageconf") != null)
					if (DefaultJsonUtil.setJson(mContext, URL.CONFIG_URL+"&pageid=2", result))
					{
						String json = NetUtil.JSONTokener(result);
						parseDiscoverJson(json);
					}
			}
		}, null));
	}

	/**
	 * Rebuilds view_container from the JSON. Type "40" models become rows or a grid, type "11"
	 * models become a carousel, and type "60" models add nothing. An empty or unparsable payload
	 * returns early and leaves the current views and timers running.
	 */
	private void parseDiscoverJson(String json)
	{
		if (json == null || "".equals(json))
		{
			return;
		}
		// Replaces discoveryBean. If parsing fails, the bean is left with null models and the
		// check below returns.
		getDiscoveryBean(json);
		if (discoveryBean == null || discoveryBean.models == null || discoveryBean.models.size() <= 0)
		{
			return;
		}
		// Old timers are stopped before their pagers are removed, so no task keeps paging a
		// ViewPager that is no longer shown.
		cancelAdsTimers();
		view_container.removeAllViews();
		for (int i = 0; i < discoveryBean.models.size(); i++)
		{
			final DModelBean tempModelBean = discoveryBean.models.get(i);
			// Type "60" models are parsed by parseDModel but produce no view here.
			if (tempModelBean != null && "60".equals(tempModelBean.model_type))
			{// 我的学习区域
				
			}else if (tempModelBean != null && "40".equals(tempModelBean.model_type))
			{// 导航区域
				// Holds either a grid or a list of rows for this model. It is posted even when
				// list_type matches neither branch, and then it stays empty.
				final LinearLayout tableLayout = new LinearLayout(mContext);
				if (tempModelBean.tabs != null && tempModelBean.tabs.size() > 0)
				{
					// Only the tabs that hideWhich keeps. It is final because the grid adapter and
					// the layout listener below read it later.
					final ArrayList<ModelTabsBean> mList = new ArrayList<ModelTabsBean>();
					boolean isBuildTable = false;
					for (int j = 0; j < tempModelBean.tabs.size(); j++)
					{
						ModelTabsBean tempTabsBean = tempModelBean.tabs.get(j);
						if (tempTabsBean != null)
						{
							if(!hideWhich(tempTabsBean))
							{
								mList.add(tempTabsBean);
								isBuildTable = true;
							}
						}
					}
					// If every tab was hidden or null, the model adds nothing to the page.
					if (mList.size() != 0 && isBuildTable)
					{
						// Grid mode: the tabs are shown through DiscoveryGridViewAdapter, with
						// 16dp side margins and 8dp gaps.
						if ("2".equals(tempModelBean.list_type))// grid布局
						{
							LinearLayout.LayoutParams glp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
							glp.leftMargin = DensityUtil.dip2px(mContext, 16);
							glp.rightMargin = DensityUtil.dip2px(mContext, 16);
							final GridView gridView = new GridView(mContext);
							gridView.setLayoutParams(glp);
							int screenWidth = dm.widthPixels;
							// Columns are whole 150dp slots across the screen. Example: a 1080 px
							// wide screen where dip2px(150) is 450 gives 1080 / 450 = 2 columns.
							final int column = screenWidth / DensityUtil.dip2px(mContext, 150);
							// Screen width minus the two 16dp side margins and the gaps between
							// columns. With 2 columns at density 3: 1080 - 96 - 1 * 24 = 960.
							// STRETCH_COLUMN_WIDTH then spreads the columns over the space the
							// grid gets.
							int itemWidth = screenWidth - DensityUtil.dip2px(mContext, 32) - (column - 1) * DensityUtil.dip2px(mContext, 8);
							gridView.setNumColumns(column);
							gridView.setColumnWidth(itemWidth);
							gridView.setBackgroundResource(R.drawable.transparent);
							gridView.setHorizontalSpacing(DensityUtil.dip2px(mContext, 8));
							gridView.setSelector(R.drawable.transparent);
							gridView.setGravity(Gravity.CENTER);
							gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
							gridView.setVerticalSpacing(DensityUtil.dip2px(mContext, 8));
							gridView.setAdapter(new DiscoveryGridViewAdapter(mContext, mList));
							tableLayout.setOrientation(LinearLayout.VERTICAL);
							LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							tableLayout.setLayoutParams(tlp);
							tableLayout.addView(gridView);
							// Waits for the first layout so getNumColumns returns the count the
							// grid actually uses before the container height is set.
							tableLayout.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener(){

								@SuppressLint("NewApi")
								@Override
								public void onGlobalLayout()
								{
									// Removed at once so the height is set one time and not again
									// on each later layout pass.
									tableLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
									int columnCount = gridView.getNumColumns();// grid一行几列
									int tabCount = mList.size();// 总共多少个Tab
									int rowCount = 0;
									// Rounds up. Example: 5 tabs in 2 columns gives 5 % 2 = 1, so
									// rowCount = 5 / 2 + 1 = 3.
									if(tabCount % columnCount == 0)
									{
										rowCount = tabCount / columnCount;
									} else
									{
										rowCount = tabCount / columnCount + 1;
									}
									
									// Each row is 80dp, with 8dp between rows. At density 3 with 3
									// rows: 3 * 240 + 2 * 24 = 768 px. The container gets this
									// fixed height with a 16dp top margin.
									int h = DensityUtil.dip2px(mContext, 80) * rowCount + (rowCount - 1) * DensityUtil.dip2px(mContext, 8);
									LinearLayout.LayoutParams gridLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, h);
									gridLayoutParams.topMargin = DensityUtil.dip2px(mContext, 16);
									tableLayout.setLayoutParams(gridLayoutParams);
								}});
							
						}
						// List mode is used for "1", for an empty list_type and for a missing one.
						// Each tab becomes an inflated row, with hairline dividers between rows.
						if ("1".equals(tempModelBean.list_type) || "".equals(tempModelBean.list_type) || tempModelBean.list_type == null)
						{// 普通列表布局
							tableLayout.setOrientation(LinearLayout.VERTICAL);
							LinearLayout.LayoutParams glp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							glp.topMargin = DensityUtil.dip2px(mContext, 16);
							tableLayout.setLayoutParams(glp);
							tableLayout.setBackgroundResource(R.drawable.top_bottom_stroke);
							for (int j = 0; j < mList.size(); j++)
							{
								final ModelTabsBean modelTabsBean = mList.get(j);
								final LinearLayout linearLayout = (LinearLayout) disInflater.inflate(R.layout.discovery_func_item_new, null);
								LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
								// Equal weight among the rows of the vertical container.
								params.weight = 1;
								// The 1dp margins at the first row's top and the last row's bottom
								// leave that much of the container's stroked background visible at
								// each edge.
								if(j == 0)
								{
									params.topMargin = DensityUtil.dip2px(mContext, 1);
								}
								if(j == mList.size() - 1)
								{
									params.bottomMargin = DensityUtil.dip2px(mContext, 1);
								}
								linearLayout.setLayoutParams(params);
								// The row passes itself to routeClickAction, so handlers such as
								// scanClick can click it again and cleanCacheClick can change its
								// extra text.
								linearLayout.setOnClickListener(new OnClickListener(){

									@Override
									public void onClick(View v)
									{
										routeClickAction(mContext, modelTabsBean, linearLayout);
									}});
								ImageView tab_icon = (ImageView) linearLayout.findViewById(R.id.tab_icon);
								TextView tab_name = (TextView) linearLayout.findViewById(R.id.tab_name);
								TextView tab_desc = (TextView) linearLayout.findViewById(R.id.tab_extra);
								// A tab without a name gets no row and no divider, though its
								// listener and texts were set up above.
								if(modelTabsBean.tab_name != null && !"".equals(modelTabsBean.tab_name))
								{
									tab_name.setText(modelTabsBean.tab_name);
									if(modelTabsBean.tab_desc != null && !"".equals(modelTabsBean.tab_desc))
									{
										tab_desc.setText(modelTabsBean.tab_desc);
									}
									mImageLoader.displayImage(modelTabsBean.tab_icon, tab_icon, options);
									// Sets the extra text and the red point for the marks that
									// need them. For discover_chat it also stores this row in
									// chatLinearLayout.
									initRedpointAndText(modelTabsBean, linearLayout);
									tableLayout.addView(linearLayout);
									// A 0.5dp #eeeeee divider goes after each row except the one
									// at the last index.
									if(j < mList.size() - 1)
									{
										View v = new View(mContext);
										LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
										lp.height = DensityUtil.dip2px(mContext, 0.5f);
										v.setBackgroundColor(Color.parseColor("#eeeeee"));
										v.setLayoutParams(lp);
										tableLayout.addView(v);
									}
								}
							}
						}
						// The add is posted rather than done here, so it runs after this pass.
						// Since the same handler carries every post, blocks still appear in model
						// order.
						handler.post(new Runnable(){

							@Override
							public void run()
							{
								view_container.addView(tableLayout);
							}});
					}
				}
			}
			// Checked separately from the branches above; model_type can match only one of the
			// three values.
			if (tempModelBean != null && "11".equals(tempModelBean.model_type))
			{// 广告区域
				final ArrayList<ModelPicBean> rolling_pics = tempModelBean.rolling_pics;
				if (rolling_pics != null && rolling_pics.size() > 0)
				{
					// Pictures without a pic_url are dropped before pages are built.
					final ArrayList<ModelPicBean> modelPicList = new ArrayList<ModelPicBean>();
					for (ModelPicBean modelPicBean : rolling_pics)
					{
						if (modelPicBean.pic_url != null && !"".equals(modelPicBean.pic_url))
						{
							modelPicList.add(modelPicBean);
						}
					}
					final LinearLayout adsLayoutContent = new LinearLayout(mContext);
					LinearLayout.LayoutParams glp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					// These margins are raw pixels, not dp, so their on-screen size changes with
					// density.
					glp.topMargin = BLOCK_TOP_MARGIN;
					glp.bottomMargin = BLOCK_BOTTOM_MARGIN;
					adsLayoutContent.setLayoutParams(glp);
					final ViewPager mViewPage = new ViewPager(mContext);
					ViewGroup.LayoutParams adsParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					try
					{
						// The model's height string is taken as pixels. A missing or non-numeric
						// value throws here, is swallowed, and leaves WRAP_CONTENT.
						adsParams.height = Integer.parseInt(tempModelBean.height);
					} catch (Exception e)
					{
					}finally
					{
						// Runs whether or not the height parsed, so the pager is always built from
						// the filtered list.
						mViewPage.setLayoutParams(adsParams);
						createAdsView(mViewPage, modelPicList);
						adsLayoutContent.addView(mViewPage);
						// With no usable pictures, createAdsView made no pages or timer, and the
						// block is not added.
						if (modelPicList.size() > 0)
						{
							handler.post(new Runnable(){
							
								@Override
								public void run()
								{
									view_container.addView(adsLayoutContent);
								}});
						}
					}
				}
			}
		}
	}

	/**
	 * Chooses an action from href_link_type and href_link_mark. Type "0" runs the built-in handler
	 * for a known mark, type "1" opens href_link through openOutLink, and any other type or
	 * unknown mark does nothing.
	 */
	public static void routeClickAction(Context context, final ModelTabsBean modelTabsBean, LinearLayout linearLayout)
	{
		// The string comparison is done on the constant, so a null type or mark just matches
		// nothing.
		if("0".equals(modelTabsBean.href_link_type))
		{
			if ("discover_friendcircle".equals(modelTabsBean.href_link_mark))
			{// 点击发现页面的朋友圈
			} else if("discover_living".equals(modelTabsBean.href_link_mark))
			{// 直播
				livingClick();
			}else if("discover_friendspeek".equals(modelTabsBean.href_link_mark))
			{// 笔记评论纠错
				friendSpeekClick();
			}else if("discover_scan".equals(modelTabsBean.href_link_mark))
			{// 点击发现页面的扫一扫
				scanClick(linearLayout);
			}else if("discover_photo".equals(modelTabsBean.href_link_mark))
			{// 点击发现页面的照一照
				photoClick(linearLayout);
			}else if("discover_group".equals(modelTabsBean.href_link_mark))
			{// 点击发现页面的群
				groupClick();
			}else if ("discover_chat".equals(modelTabsBean.href_link_mark))
			{// 点击发现页面的消息
				chatClick();
			} else if ("discover_mybooks".equals(modelTabsBean.href_link_mark))
			{// 点击发现页面的我的学习
				myBooksClick();
			} else if ("discover_promotion".equals(modelTabsBean.href_link_mark))
			{// 点击发现页面的推广大使
				promotionClick();
			} else if ("discover_about".equals(modelTabsBean.href_link_mark))
			{// 点击发现页面的关于
				aboutClick();
			} else if ("discover_help".equals(modelTabsBean.href_link_mark))
			{// 点击发现页面的帮助中心
				helperClick();
			} else if ("discover_customerservice".equals(modelTabsBean.href_link_mark))
			{// 点击发现页面的客服服务
				customServiceClick();
			} else if ("discover_cleancache".equals(modelTabsBean.href_link_mark))
			{// 点击发现页面的缓存清理
				cleanCacheClick(linearLayout);
			} else if ("discover_feedback".equals(modelTabsBean.href_link_mark))
			{// 点击发现页面的意见反馈
				feedbackClick(linearLayout);
			} else if ("discover_update".equals(modelTabsBean.href_link_mark))
			{// 点击发现页面应用更新
				updateClick(linearLayout);
			} else if ("discover_share".equals(modelTabsBean.href_link_mark))
			{// 点击发现页面分享应用
				shareSomething();
			}else if ("my_book".equals(modelTabsBean.href_link_mark))
			{// 点击我的页面我的学习
				showMeTheBooks();
			}else if ("my_earnmoney".equals(modelTabsBean.href_link_mark))
			{// 点击发现页面的赚钱
				earnMoney();
			}else if ("my_shopping".equals(modelTabsBean.href_link_mark))
			{// 点击我的页面的购物
				shopping();
			}else if ("my_friend".equals(modelTabsBean.href_link_mark))
			{// 点击我的页面的我的好友
				showMyFriends();
			}else if ("my_message".equals(modelTabsBean.href_link_mark))
			{// 点击我的页面的我的消息
				showMyMessage();
			}else if ("my_friendcircle".equals(modelTabsBean.href_link_mark))
			{// 点击我的页面的朋友圈
				firendcircle();
			}else if ("my_voice".equals(modelTabsBean.href_link_mark))
			{// 点击我的页面的有声美文
				voiceArticle();
			}else if ("my_game".equals(modelTabsBean.href_link_mark))
			{// 点击我的页面的游戏
				showMeTheGame();
			}else if ("my_funny".equals(modelTabsBean.href_link_mark))
			{// 点击我的页面的爆笑
				showMeTheFunny();
			}
			else if ("my_set".equals(modelTabsBean.href_link_mark))
			{// 点击我的页面的设置
				doSettings();
			}
		}else if("1".equals(modelTabsBean.href_link_type))
		{// 外链
			openOutLink(modelTabsBean);
		}
	}
	
	/**
	 * Returns true for six marks: about, help, customer service, clean cache, feedback and update.
	 * parseDiscoverJson leaves tabs with these marks off the page.
	 */
	public boolean hideWhich(ModelTabsBean bean)
	{
		boolean flag = false;
		if("discover_about".equals(bean.href_link_mark))
		{
			flag = true;
		}else if ("discover_help".equals(bean.href_link_mark))
		{
			flag = true;
		}
		else if ("discover_customerservice".equals(bean.href_link_mark))
			{
				flag = true;
			} else if ("discover_cleancache".equals(bean.href_link_mark))
			{
				flag = true;
			} else if ("discover_feedback".equals(bean.href_link_mark))
			{
				flag = true;
			} else if ("discover_update".equals(bean.href_link_mark))
			{
				flag = true;
			}
		return flag;
	}

	/**
	 * Fills the extra text and sets the red point for a row based on its mark. Rows with other
	 * marks are left as inflated.
	 */
	public void initRedpointAndText(ModelTabsBean bean, LinearLayout linearLayout)
	{
		if ("discover_cleancache".equals(bean.href_link_mark))
		{// 点击发现页面的缓存清理
			TextView cache = (TextView) linearLayout.findViewById(R.id.tab_extra);
			// Shows the total size of files in mLocalDataPath, or an empty string if it cannot be
			// read.
			cache.setText(getCatch());
		} else if ("discover_feedback".equals(bean.href_link_mark))
		{// 点击发现页面的意见反馈
			isFeedBack(linearLayout);
		} else if ("discover_update".equals(bean.href_link_mark))
		{// 点击发现页面应用更新
			TextView tv_yyb = (TextView) linearLayout.findViewById(R.id.tab_extra);
			// The installed version name is shown, and isUpdate then sets the red point from the
			// stored newer version.
			tv_yyb.setText("当前版本:" + ToolsUtil.getVersionName(mContext));
			isUpdate(linearLayout);
		}
		else if ("discover_chat".equals(bean.href_link_mark))
		{// 点击发现页面的消息
			// If the number stored by SharedUtil is not an integer, parseInt throws here, and
			// nothing in this method catches it.
			msgCount = ToolsUtil.getUnreadMsgCountTotal(mContext) + Integer.parseInt(SharedUtil.getNum(mContext));
			// Kept so MyObserver can later change this row's red point without rebuilding the
			// page.
			chatLinearLayout = linearLayout;
			ImageView tab_redpoint = (ImageView) linearLayout.findViewById(R.id.tab_redpoint);
			if (msgCount > 0)
			{
				tab_redpoint.setVisibility(View.VISIBLE);
			} else
			{
				tab_redpoint.setVisibility(View.GONE);
			}
		} else if ("my_set".equals(bean.href_link_mark))
		{// 点击我的页面的设置
			try
			{
				ImageView tab_redpoint = (ImageView) linearLayout.findViewById(R.id.tab_redpoint);
				// Version strings are compared part by part, so "2.10.0" is above "2.3.1". A version
				// that does not parse is caught and leaves the red point as it was.
				int oldversioncode = Integer.parseInt(ToolsUtil.getVersionName(mContext).replace(".", ""));
				int newversioncode = Integer.parseInt(SharedUtil.getNewVersionCode(mContext).replace(".", ""));
				// The red point shows only when the version saved by updateClick compares above
				// the installed one.
				if (ToolsUtil.compareVersion(SharedUtil.getNewVersionCode(mContext), ToolsUtil.getVersionName(mContext)) > 0)
				{
					tab_redpoint.setVisibility(View.VISIBLE);
				} else
				{
					tab_redpoint.setVisibility(View.GONE);
				}
			} catch (Exception e)
			{
			}
		}
	}
	
	/**
	 * Makes one ImageView page per picture, attaches GuideAdapter and starts a Timer that moves to
	 * the next page every 3 seconds. An empty or null list returns before any Timer is created.
	 */
	private void createAdsView(final ViewPager viewPager, ArrayList<ModelPicBean> modelPicList)
	{
		final ArrayList<View> views = new ArrayList<View>();
		if(modelPicList == null || modelPicList.size() == 0)
		{
			return;
		}
		Timer timer = new Timer();
		// Kept in mAdsTimers so cancelAdsTimers can stop it later; otherwise it would keep firing
		// after the pager is gone.
		mAdsTimers.add(timer);
		final int paperSize = modelPicList.size();
		for(int i = 0; i < paperSize; i++)
		{
			final ModelPicBean modelPic = modelPicList.get(i);
			ImageView imageView = new ImageView(mContext, null);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			mImageLoader.displayImage(modelPicList.get(i).pic_url, imageView, options2);
			// Each page opens its own picture's link through adsClick.
			imageView.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v)
				{
					adsClick(modelPic);
				}});
			views.add(imageView);
		}
		// Pages are built once and reused by the adapter, not inflated again on each swipe.
		GuideAdapter mAdapter = new GuideAdapter(views);
		mAdapter.notifyDataSetChanged();
		// 设置适配器
		viewPager.setAdapter(mAdapter);
		// Trace for 3 pictures: page 0 shows first, then ticks every 3000 ms show 1 and 2. The
		// next tick asks for 3, which setViews ignores, and resets position to -1, so the tick
		// after that shows 0 and the cycle repeats.
		timer.schedule(new TimerTask()
		{
			int position = 0;
			int count = paperSize;
			@Override
			public void run()
			{
				// The Timer runs on its own thread, so the page change is posted to the pager's UI
				// thread.
				viewPager.post(new Runnable()
				{
					@Override
					public void run()
					{
						setViews(viewPager, paperSize, ++position);
						if(position >= count)
						{
							position = -1;
						}
					}
				});
			}
		}, 3000, 3000);
	}
	
	/**
	 * Positions outside 0 to size - 1 are ignored, which is how the carousel's reset tick passes
	 * without moving.
	 */
	private void setViews(ViewPager viewPager, int size, int position) {
		if (position < 0 || position >= size) {
			return;
		}
		try {
			// setCurrentItem()进行手动滑动
			viewPager.setCurrentItem(position);
		} catch (Exception e) {
			// Any error from setCurrentItem is logged, so the timer task keeps running.
			Logger.e(TAG, e.toString());
		}
	}

	/**
	 * Replaces the chat row's click listener, including the routing one, with one that appends
	 * tString to lists. It needs initRedpointAndText to have set chatLinearLayout, or it throws on
	 * null.
	 */
	private void processString(final String tString, final List<String> lists)
	{
		chatLinearLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				lists.add(tString);
			}
		});
	}
	
	/**
	 * Pager adapter over a fixed list of prebuilt views. Each page's key object is its view.
	 */
	class GuideAdapter extends PagerAdapter 
	{

		private ArrayList<View> views;

		public GuideAdapter(ArrayList<View> mViews) 
		{
			this.views = mViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			// Removes the same view instance that instantiateItem added for this position.
			container.removeView(views.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) 
		{
			((ViewPager)container).addView(views.get(position), 0);
			// The view is both the added child and the returned key, so isViewFromObject can
			// compare by identity.
			return views.get(position);
		}

		@Override
		public int getCount() 
		{
			return views == null ? null : views.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) 
		{
			// Identity match between a page view and the key returned by instantiateItem.
			return arg0 == arg1;
		}
	}
	/**
	 * Adds up the lengths of regular files directly inside mLocalDataPath; subfolders are skipped,
	 * not walked. Example: files of 1000 and 24 bytes give 1024, which FileUtils.formetFileSize
	 * formats. A missing folder returns "".
	 */
	public String getCatch()
	{
		String catchValue = "";
		try
		{
			File file = new File(mLocalDataPath);
			if(!file.exists())
			{
				return catchValue;
			}
			long allsize = 0;
			// listFiles returns null when the path cannot be listed; the loop then throws, the
			// catch logs it, and "" is returned.
			File[] files = file.listFiles();
			for(File f: files)
			{
				if(!f.isDirectory())//得到文件大小
				{
					allsize += f.length();
				}
			}
			catchValue = FileUtils.formetFileSize(allsize);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return catchValue;
	}

	/**
	 * Updates the chat row's red point whenever either registered URI reports a change, without
	 * rebuilding the page.
	 */
	class MyObserver extends ContentObserver
	{
		public MyObserver(Handler handler)
		{
			super(handler);
		}
	
		@Override
		public void onChange(boolean selfChange)
		{
			super.onChange(selfChange);
			try
			{
				// The update is posted to the main-looper handler because it touches views.
				handler.post(new Runnable(){
				
					@Override
					public void run()
					{
						// 我的消息和消息合并成一个了
						msgCount = ToolsUtil.getUnreadMsgCountTotal(mContext) + Integer.parseInt(SharedUtil.getNum(mContext));
						// 消息发生变化的时候，应该更新发现页面的消息部分
						if (discoveryBean != null && discoveryBean.models != null && discoveryBean.models.size() > 0)
						{
							for (int i = 0; i < discoveryBean.models.size(); i++)
							{
								final DModelBean tempModelBean = discoveryBean.models.get(i);// 模块
								// Only type "40" models are searched, and a matching discover_chat
								// or my_message tab updates the single stored chatLinearLayout, so
								// several matching tabs all set the same row.
								if (tempModelBean != null && "40".equals(tempModelBean.model_type))
								{// 导航区域
									if (tempModelBean.tabs != null && tempModelBean.tabs.size() > 0)
									{
										for (int j = 0; j < tempModelBean.tabs.size(); j++)
										{
											ModelTabsBean tempTabsBean = tempModelBean.tabs.get(j);
											// 我的消息和消息是一样的
											if (("discover_chat".equals(tempTabsBean.href_link_mark) || "my_message".equals(tempTabsBean.href_link_mark)) && chatLinearLayout != null)
											{
												// The point shows when the total computed above is
												// positive and is hidden otherwise.
												ImageView tab_redpoint = (ImageView) chatLinearLayout.findViewById(R.id.tab_redpoint);
												if (msgCount > 0)
												{
													tab_redpoint.setVisibility(View.VISIBLE);
												} else
												{
													tab_redpoint.setVisibility(View.GONE);
												}
											}
										}
									}
								}
							}
						}
					}});
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Shows the row's red point while the feedback flag stored by SharedUtil is true.
	 */
	public void isFeedBack(LinearLayout linearLayout)
	{
		ImageView tab_redpoint = (ImageView) linearLayout.findViewById(R.id.tab_redpoint);
		boolean isFeedBack = SharedUtil.getIsFeedback(mContext);
		if (isFeedBack)
		{
			tab_redpoint.setVisibility(View.VISIBLE);
		} else
		{
			tab_redpoint.setVisibility(View.GONE);
		}
	}

	/**
	 * Same check as the my_set branch of initRedpointAndText. It compares the version saved by
	 * updateClick with the installed version, and any exception leaves the point unchanged.
	 */
	public void isUpdate(LinearLayout linearLayout)
	{
		ImageView tab_redpoint = (ImageView) linearLayout.findViewById(R.id.tab_redpoint);
		try
		{
			int oldversioncode = Integer.parseInt(ToolsUtil.getVersionName(mContext).replace(".", ""));
			int newversioncode = Integer.parseInt(SharedUtil.getNewVersionCode(mContext).replace(".", ""));
			if (ToolsUtil.compareVersion(SharedUtil.getNewVersionCode(mContext), ToolsUtil.getVersionName(mContext)) > 0)
			{
				tab_redpoint.setVisibility(View.VISIBLE);
			} else
			{
				tab_redpoint.setVisibility(View.GONE);
			}
		} catch (Exception e)
		{
		}
	}

	/**
	 * The fragment's own listener just shows the tab content frame.
	 */
	@Override
	public void onClick(View v)
	{
		fLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Opens href_link in BookWebActivity, titled with the tab name. For the discover_promotion
	 * mark the user must be logged in, and the URL gets "?AllUserID=" followed by the stored
	 * friend id; if not logged in, nothing opens.
	 */
	public static void openOutLink(ModelTabsBean modelTabsBean)
	{
		if(modelTabsBean != null)
		{
				Intent intent = new Intent(mContext, BookWebActivity.class);
				intent.putExtra("title", modelTabsBean.tab_name);
				String url = null;
				if("discover_promotion".equals(modelTabsBean.href_link_mark))
				{
					// ToolsUtil.isLogin gets the message to show when the user is not logged in.
					boolean is_login = ToolsUtil.isLogin(mContext, "您还没有登录，无法查看推广信息,请先登录", 0);
					if(is_login)
					{
						String userId = SharedUtil.getFriendId(mContext);
						url = modelTabsBean.href_link + "?AllUserID=" + userId;
					} else
					{
						return;
					}
				} else
				{
					url = modelTabsBean.href_link;
				}
				intent.putExtra("url", url);
				intent.putExtra("LEFT_TITLE", "发现");
				mContext.startActivity(intent);
		} 
	}

	/**
	 * Opens the picture's link in BookWebActivity. Unlike the static handlers, it starts the
	 * activity through the fragment.
	 */
	public void adsClick(ModelPicBean modelPicBean)
	{
		if(modelPicBean != null)
		{
			Intent intent = new Intent(mContext, BookWebActivity.class);
			intent.putExtra("title", modelPicBean.title);
			intent.putExtra("url", modelPicBean.href_link);
			intent.putExtra("LEFT_TITLE", "发现");
			startActivity(intent);
		}
	}

	/**
	 * Opens the fixed URL.BaseInterface_ZhiBo page with an empty title.
	 */
	public static void livingClick()
	{
		Intent intent = new Intent(mContext, BookWebActivity.class);
		intent.putExtra("url", URL.BaseInterface_ZhiBo);
		intent.putExtra("title", "");
		mContext.startActivity(intent);
	}
	
	/**
	 * Opens NoteCommentErrorActivity with a fixed title and back label.
	 */
	public static void friendSpeekClick()
	{
		Intent intent = new Intent(mContext, NoteCommentErrorActivity.class);
		intent.putExtra("title", "笔记评论纠错");
		intent.putExtra("LEFT_TITLE", "我");
		mContext.startActivity(intent);
	}

	/**
	 * If the scan plugin's install tag is not 1, offers the download dialog; otherwise launches
	 * the plugin's activity by class name.
	 */
	public static void scanClick(final LinearLayout linearLayout)
	{
		int installTag = SharedUtil.getinstallTag(mContext, "com.alrovia.sweep");
		if (installTag != 1)
		{
			// The listener reacts only to the dialog's install-complete view.
			ZenlaViaDownloadDialog downloadDialog = new ZenlaViaDownloadDialog(mContext, R.style.DataDialog, "星阅扫码插件", "com.alrovia.sweep", new InstallCompleteListener(){
				
				@Override
				public void onClick(android.view.View view)
				{
					if(view == ZenlaViaDownloadDialog.tv_install_complete)
					{
						// Clicking the row again sends it back through routeClickAction, so once
						// the tag reads 1 the plugin opens without a second tap.
						linearLayout.performClick();
					}
				}
			});
			downloadDialog.show();
		} else
		{
			Intent main = new Intent();
			main.setClassName(mContext, "com.alrovia.sweep.SweepActivity");
			main.putExtra("LEFT_TITLE", "发现");
			// Started from the host activity with request code 1, so the result arrives at the
			// activity.
			mContext.startActivityForResult(main, 1);
		}
	}
	/**
	 * Same flow as scanClick for the camera plugin: download dialog first, then a re-click that
	 * opens CameraActivity by class name.
	 */
	public static void photoClick(final LinearLayout linearLayout)
	{
		int installTag = SharedUtil.getinstallTag(mContext, "com.alrovia.photonew");
		if (installTag != 1)
		{
			ZenlaViaDownloadDialog downloadDialog = new ZenlaViaDownloadDialog(mContext, R.style.DataDialog, "星阅拍照插件", "com.alrovia.photonew", new InstallCompleteListener(){
				
				@Override
				public void onClick(android.view.View view)
				{
					if(view == ZenlaViaDownloadDialog.tv_install_complete)
					{
						linearLayout.performClick();
					}
				}
			});
			downloadDialog.show();
		} else
		{
			Intent main = new Intent();
			// The class is set against the application context, and the launch still goes through
			// the activity with request code 1.
			main.setClassName(mContext.getApplicationContext(), "com.alrovia.photonew.CameraActivity");
			main.putExtra("LEFT_TITLE", "发现");
			mContext.startActivityForResult(main, 1);
		}
	}

	/**
	 * Opens the group screen only for a logged-in user; otherwise isLogin shows the message.
	 */
	public static void groupClick()
	{
		boolean is_login = ToolsUtil.isLogin(mContext, "您还没有登录，无法查看群信息,请先登录", 0);
		if (is_login)
		{
			Intent intent = new Intent(mContext, CiecleActivity.class);
			intent.putExtra("LEFT_TITLE", "发现");
			mContext.startActivity(intent);
		}
	}
	
	public static void chatClick()
	{
	}
	
	/**
	 * Switches the host's tab to index 4. This needs the host activity to be a MainActivity, or
	 * the cast throws.
	 */
	public static void myBooksClick()
	{
		boolean is_login = ToolsUtil.isLogin(mContext, "您还没有登录，请登录后查看", 0);
		if (is_login)
		{
			((MainActivity) mContext).setCurrentTab(4);
		}
	}
	
	/**
	 * For a logged-in user, fetches the page configuration and opens the URL under the "mypage"
	 * key with the friend id appended.
	 */
	public static void promotionClick()
	{
		boolean is_login = ToolsUtil.isLogin(mContext, "您还没有登录，无法查看推广信息，请先登录", 0);
		if (is_login)
		{
			// pd is replaced by the dialog show returns, so later checks and dismisses act on the
			// one shown.
			if (!pd.isShowing())
				pd = pd.show(mContext, "正在加载，请稍后...", true, null);
			Map<String, String> map = new HashMap<String, String>();
			SCApplication.mQueue.add(new PostResquest(map, 1, URL.GetPageConf, new Listener<String>()
			{
				@Override
				public void onResponse(String result)
				{
					try
					{
						// ParserJson pulls the URL stored under "mypage". A null result shows the
						// failure toast instead.
						String NoteCommentErrorUrl = ParserJson.getTuiGuangOrMingXi(NetUtil.JSONTokener(result), "mypage");
						if (NoteCommentErrorUrl != null)
						{
					    	Intent intent = new Intent(mContext, BookWebActivity.class);
							intent.putExtra("url", NoteCommentErrorUrl + SharedUtil.getFriendId(mContext));
							intent.putExtra("title", "推广大使");
							intent.putExtra("LEFT_TITLE", "发现");
							mContext.startActivity(intent);
						} else
						{
							DialogUtil.showToast(mContext, "页面打开失败，请稍后重试");
						}
					} catch (Exception e)
					{
					}
					// Runs after both branches and after a swallowed exception, so the progress
					// dialog is always closed on a reply.
					if (pd != null && pd.isShowing())
					{
						pd.dismiss();
					}
				}
			}, new ErrorListener()
			{

				@Override
				public void onErrorResponse(VolleyError arg0)
				{
					DialogUtil.showToast(mContext, "页面打开失败，请稍后重试");
					if (pd != null && pd.isShowing())
					{
						pd.dismiss();
					}
				}
			}));
		} else
		{
			// When login fails, no request is made; any progress dialog still open is closed.
			if (pd != null && pd.isShowing())
			{
				pd.dismiss();
			}
		}
	}
	
	/**
	 * Fetches URL.about and opens its info URL in BookWebActivity only if getRun_number() is 1.
	 * Any other reply just closes the progress dialog.
	 */
	public static void aboutClick()
	{
		if (pd != null && !pd.isShowing())
		{
			pd = pd.show(mContext, "正在加载请稍后...", true, null);
		}
		Map<String, String> map = new HashMap<String, String>();
		SCApplication.mQueue.add(new PostResquest(map, 1, URL.about, new Listener<String>()
		{

			@Override
			public void onResponse(String result)
			{
				String json = NetUtil.JSONTokener(result);
				if (pd != null && pd.isShowing())
				{
					pd.dismiss();
				}
				SettingBean settingBean = ParserJson.settingParser(json);
				// A null bean or a run number other than 1 opens nothing and shows nothing.
				if (settingBean != null && settingBean.getRun_number() == 1)
				{
					Intent intent = new Intent(mContext, BookWebActivity.class);
					intent.putExtra("url", settingBean.getInfo());
					intent.putExtra("title", "关于星阅");
					intent.putExtra("LEFT_TITLE", "发现");
					mContext.startActivity(intent);
				}
			}
		}, new ErrorListener()
		{

			@Override
			public void onErrorResponse(VolleyError arg0)
			{
				if (pd != null && pd.isShowing())
				{
					pd.dismiss();
				}
				PostResquest.showError(mContext);
			}
		}));
	}
	
	/**
	 * Same flow as aboutClick, using URL.help and a help-center title.
	 */
	public static void helperClick()
	{
		if (pd != null && !pd.isShowing())
		{
			pd = pd.show(mContext, "正在加载请稍后...", true, null);
		}
		Map<String, String> map = new HashMap<String, String>();
		SCApplication.mQueue.add(new PostResquest(map, 1, URL.help, new Listener<String>()
		{

			@Override
			public void onResponse(String result)
			{
				String json = NetUtil.JSONTokener(result);
				if (pd != null && pd.isShowing())
				{
					pd.dismiss();
				}
				SettingBean settingBean = ParserJson.settingParser(json);
				if (settingBean != null && settingBean.getRun_number() == 1)
				{
					Intent intent = new Intent(mContext, BookWebActivity.class);
					intent.putExtra("url", settingBean.getInfo());
					intent.putExtra("title", "帮助中心");
					intent.putExtra("LEFT_TITLE", "发现");
					mContext.startActivity(intent);
				}
			}
		}, new ErrorListener()
		{

			@Override
			public void onErrorResponse(VolleyError arg0)
			{
				if (pd != null && pd.isShowing())
				{
					pd.dismiss();
				}
				PostResquest.showError(mContext);
			}
		}));
	}
	
	/**
	 * Hands off to OpenActivityUtils with the host activity.
	 */
	public static void customServiceClick()
	{
		OpenActivityUtils.openKefu(mContext);
	}
	
	/**
	 * Asks for confirmation, then clears the cache on a background thread and at once sets the
	 * row's size text to "0.00B".
	 */
	public static void cleanCacheClick(LinearLayout linearLayout)
	{
		final TextView tv_qinghuancun = (TextView) linearLayout.findViewById(R.id.tab_extra);
		// Prevents a second clean while the earlier thread has not yet reset the flag.
		if (isCleaning)
		{
			DialogUtil.showToast(mContext, "正在清理缓存");
			return;
		}
		
		alert = DialogUtil.showAlert(mContext, "缓存清理", "清除缓存可以节省SD卡空间，但是在使用过程中会消耗更多的流量。如果SD卡空间充足，不建议清理。", "清除", "取消", new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// DataManager's cleanCache runs off the UI thread, with isCleaning true for its
				// whole run.
				new Thread(new Runnable()
				{

					@Override
					public void run()
					{
						isCleaning = true;
						DataManager.instantiate().cleanCache();
						isCleaning = false;
						DialogUtil.showToast(mContext, "缓存已清理");
					}
				}).start();
				alert.dismiss();
				// Set right after the thread starts, not when the clean finishes.
				tv_qinghuancun.setText("0.00B");
			}
		}, new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				alert.dismiss();
			}
		});
	}
	
	/**
	 * Hides the row's red point and opens one of two feedback screens depending on the stored
	 * feedback flag.
	 */
	public static void feedbackClick(LinearLayout linearLayout)
	{
		ImageView tab_redpoint = (ImageView) linearLayout.findViewById(R.id.tab_redpoint);
		if(tab_redpoint.getVisibility() == View.VISIBLE)
		{
			tab_redpoint.setVisibility(View.GONE);
		}
		// The kept instance is cleaned and replaced, so onActivityResult always forwards to a new
		// one.
		if (mUserFeedbackFragment != null)
		{
			mUserFeedbackFragment.clean();
			mUserFeedbackFragment = null;
		}
		mUserFeedbackFragment = new UserFeedbackActivity();
		boolean isFeedBack = SharedUtil.getIsFeedback(mContext);
	// With the flag set, opens ProblemFeedBackActivity, clears the stored push type for this
	// user's "_type_0" key and notifies the sc_new_push URI so its observers refresh. Otherwise it
	// opens UserFeedbackActivity.
	if (isFeedBack)
		{
			mContext.startActivity(new Intent(mContext, ProblemFeedBackActivity.class).putExtra("LEFT_TITLE", "发现"));
			SharedUtil.setJPushType(mContext, SharedUtil.getFriendId(mContext) + "_type_0", "");// 统一修改保存的动态的状态
			mContext.getContentResolver().notifyChange(MyContentProvider.getUri("sc_new_push"), null);
		} else
		{
			mContext.startActivity(new Intent(mContext, UserFeedbackActivity.class).putExtra("LEFT_TITLE", "发现"));
		}
	}
	
	/**
	 * Asks the server for the latest version. If it is above the installed one, stores its details
	 * and offers an upgrade; otherwise shows an up-to-date notice. The row's red point is hidden
	 * as soon as the request is queued.
	 */
	public static void updateClick(LinearLayout linearLayout)
	{
		final ImageView tab_redpoint = (ImageView) linearLayout.findViewById(R.id.tab_redpoint);
		
		if (pd != null && !pd.isShowing())
		{
			pd = pd.show(mContext, "正在检查版本...", true, null);
		}
		
		Map<String, String> map = new HashMap<String, String>();
		SCApplication.mQueue.add(new PostResquest(map, 1, URL.checkNewVersion, new Listener<String>()
		{
			
			@Override
			public void onResponse(String result)
			{
				try
				{
					if (pd != null && pd.isShowing())
					{
						pd.dismiss();
					}
					String json = NetUtil.JSONTokener(result);
					JSONObject obj = new JSONObject(json);
					// Only Status "1" is handled; any other status closes the progress dialog and
					// shows nothing.
					String status = obj.getString("Status");
					if (status != null && "1".equals(status))
					{
						JSONObject dataObj = obj.getJSONObject("Data");
						String Version = dataObj.getString("Version");
						// Version with its dots removed must parse as an int, or the catch below
						// ends the reply with no dialog.
						int newvcode = Integer.parseInt((Version).replace(".", ""));
						String LowestVersion = dataObj.getString("LowestVersion");
						// "path" is read from the top-level object, not from "Data". getString
						// throws if it is missing, which also ends the reply through the catch.
						String path = obj.getString("path");
						if(path == null)
						{
							path = "";
						}
						String ApkUrl = dataObj.getString("ApkUrl");
						// Each "|" in the memo becomes a line break in the dialog text.
						String Memo = dataObj.getString("Memo").replace("|", "\n");
						int oldvcode = Integer.parseInt(ToolsUtil.getVersionName(mContext).replace(".", ""));
						// An upgrade is offered only when the installed name compares below the
						// server's Version.
						if(ToolsUtil.compareVersion(ToolsUtil.getVersionName(mContext), Version) < 0){
							// These stored values are what isUpdate, the my_set branch and
							// AppUpdateActivity's flow read later.
							SharedUtil.setNewVersionCode(mContext,Version);
							SharedUtil.setNewVersionUrl(mContext,ApkUrl);
							SharedUtil.setNewVersionInfo(mContext,Memo);
							SharedUtil.setAllowVersionCode(mContext, LowestVersion);
							SharedUtil.setFileMd5(mContext, path);
							alert = DialogUtil.showAlert(mContext, mContext.getString(R.string.software_update_title), Memo, "开始升级", "暂不升级", new OnClickListener()
							{
								
								@Override
								public void onClick(View v)
								{
									Intent intent = new Intent();
									intent.setClass(mContext, AppUpdateActivity.class);
	        						intent.putExtra("canGoBack", true);
	        						intent.putExtra("LEFT_TITLE", "发现");
	        						mContext.startActivity(intent);
									alert.dismiss();
								}
							}, new OnClickListener()
							{
								
								@Override
								public void onClick(View v)
								{
									alert.dismiss();
								}
							});
						}else
						{
							// The null positive text and listener leave one button, which only
							// closes the dialog.
							alert = DialogUtil.showAlert(mContext, "已经是最新版本了", "您升级的很给力，当前版本已是最新的！", null, "我知道了", null, new OnClickListener()
							{
								
								@Override
								public void onClick(View v)
								{
									alert.dismiss();
								}
							});
						}
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}, new ErrorListener()
		{
			
			@Override
			public void onErrorResponse(VolleyError arg0)
			{
				if (pd != null && pd.isShowing())
				{
					pd.dismiss();
				}
				PostResquest.showError(mContext);
			}
		}));
		// Runs right after the request is queued, before any reply arrives.
		if(tab_redpoint.getVisibility() == View.VISIBLE)
		{
			tab_redpoint.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Hands off to ToolsUtil with the back label for this page.
	 */
	private static void shareSomething()
	{
		ToolsUtil.shareApp(mContext, "发现");
	}
	
	/**
	 * Opens DownloadActivity_V2.
	 */
	private static void showMeTheBooks()
	{
		Intent intent2 = new Intent(mContext, DownloadActivity_V2.class);
		intent2.putExtra("LEFT_TITLE", "发现");
		mContext.startActivity(intent2);
	}
	
	/**
	 * Same fetch as promotionClick. A tourist account gets the "mypage" URL without the friend id
	 * appended.
	 */
	private static void earnMoney()
	{
		boolean is_login = ToolsUtil.isLogin(mContext, "您还没有登录，无法查看推广信息，请先登录", 0);
		if (is_login)
		{
			if (!pd.isShowing())
				pd = pd.show(mContext, "正在加载，请稍后...", true, null);
			Map<String, String> map = new HashMap<String, String>();
			SCApplication.mQueue.add(new PostResquest(map, 1, URL.GetPageConf, new Listener<String>()
			{
				@Override
				public void onResponse(String result)
				{
					try
					{
						String NoteCommentErrorUrl = ParserJson.getTuiGuangOrMingXi(NetUtil.JSONTokener(result), "mypage");
						if (NoteCommentErrorUrl != null)
						{
					    	Intent intent = new Intent(mContext, BookWebActivity.class);
							String url = NoteCommentErrorUrl;
							// Only a non-tourist account gets its friend id added to the URL.
							if(!SharedUtil.getTourist(mContext))
							{
								url += SharedUtil.getFriendId(mContext);
							}
							intent.putExtra("url", url);
							intent.putExtra("title", "推广大使");
							intent.putExtra("LEFT_TITLE", "发现");
							mContext.startActivity(intent);
						} else
						{
							DialogUtil.showToast(mContext, "页面打开失败，请稍后重试");
						}
					} catch (Exception e)
					{
					}
					// pd is dismissed without a null or isShowing check. The isShowing call above
					// already needs pd to be non-null.
					pd.dismiss();
				}
			}, new ErrorListener()
			{
				
				@Override
				public void onErrorResponse(VolleyError arg0)
				{
					DialogUtil.showToast(mContext, "页面打开失败，请稍后重试");
					pd.dismiss();
				}
			}));
		}
	}
	
	/**
	 * Opens the fixed URL.SHOPPING page.
	 */
	private static void shopping()
	{
    	Intent intent = new Intent(mContext, BookWebActivity.class);
    	intent.putExtra("url", URL.SHOPPING);
    	intent.putExtra("title", "购物");
    	intent.putExtra("LEFT_TITLE", "发现");
    	mContext.startActivity(intent);
	}

	/**
	 * The contacts plugin needs both plugins. The contacts one is checked first and the scan one
	 * second, and each finished install calls this method again so the next check runs.
	 */
	private static void showMyFriends()
	{// 通讯录插件和扫一扫插件都装好后才打开通讯录
		int pingyinTag = SharedUtil.getinstallTag(mContext, "com.alrovia.pingyin");
		int sweepTag = SharedUtil.getinstallTag(mContext, "com.alrovia.sweep");
		if (pingyinTag != 1)
		{
			ZenlaViaDownloadDialog downloadDialog = new ZenlaViaDownloadDialog(mContext, R.style.DataDialog, "星阅通讯录插件", "com.alrovia.pingyin", new InstallCompleteListener(){

				@Override
				public void onClick(android.view.View view)
				{
					if(view == ZenlaViaDownloadDialog.tv_install_complete)
					{
						// Calling again after install checks the scan plugin next, or opens the
						// contacts screen if both tags are 1.
						showMyFriends();
					}
				}});
			downloadDialog.show();
		} else if (sweepTag != 1)
		{
			ZenlaViaDownloadDialog downloadDialog = new ZenlaViaDownloadDialog(mContext, R.style.DataDialog, "星阅扫一扫插件", "com.alrovia.sweep", new InstallCompleteListener(){
				
				@Override
				public void onClick(android.view.View view)
				{
					if(view == ZenlaViaDownloadDialog.tv_install_complete)
					{
						showMyFriends();
					}
				}});
			downloadDialog.show();
		} else
		{
			Intent main = new Intent();
			main.setClassName(mContext.getApplicationContext(), "com.alrovia.pingyin.MainActivity");
			main.putExtra("LEFT_TITLE", "我");
			mContext.startActivityForResult(main, 1);
		}
	}

	/**
	 * Passing null means isLogin gets no message text. A logged-in user opens their own post list
	 * with the stored id, nickname and head picture.
	 */
	private static void firendcircle()
	{
		boolean is_login = ToolsUtil.isLogin(mContext, null, 0);
		if (is_login)
		{
			Intent intent = new Intent(mContext, UserSpeekListActivity.class);
			intent.putExtra("userID", SharedUtil.getFriendId(mContext));
			intent.putExtra("name", SharedUtil.getNickName(mContext));
			intent.putExtra("headpic", SharedUtil.getHeadPic(mContext));
			intent.putExtra("LEFT_TITLE", "发现");
			mContext.startActivity(intent);
		}
	}
	
	/**
	 * Opens the fixed URL.MEIWEN page.
	 */
	private static void voiceArticle()
	{
		Intent intent = new Intent(mContext, BookWebActivity.class);
		intent.putExtra("url", URL.MEIWEN);
		intent.putExtra("title", "每日有声美文");
		intent.putExtra("LEFT_TITLE", "发现");
		mContext.startActivity(intent);
	}
	
	/**
	 * Opens the fixed URL.GAME page.
	 */
	private static void showMeTheGame()
	{
		Intent intent = new Intent(mContext, BookWebActivity.class);
		intent.putExtra("url", URL.GAME);
		intent.putExtra("title", "游戏");
		intent.putExtra("LEFT_TITLE", "发现");
		mContext.startActivity(intent);
	}
	
	/**
	 * Opens the fixed URL.LAUGH page.
	 */
	private static void showMeTheFunny()
	{
		Intent intent = new Intent(mContext, BookWebActivity.class);
		intent.putExtra("url", URL.LAUGH);
		intent.putExtra("title", "爆笑");
		intent.putExtra("LEFT_TITLE", "发现");
		mContext.startActivity(intent);
	}
	
	private static void showMyMessage()
	{
	}
	
	/**
	 * Opens SettingActivity with no back label extra, unlike the other handlers.
	 */
	private static void doSettings()
	{
		Intent intent = new Intent(mContext, SettingActivity.class);
		mContext.startActivity(intent);
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onDestroyView()
	{
		// Stops the carousel timers with the view, since their tasks post to pagers in the view
		// being destroyed.
		cancelAdsTimers();
		super.onDestroyView();
	}

	@Override
	public void onDestroy()
	{
		// One unregister call removes the observer from both URIs it was registered for in
		// onCreate.
		mContext.getContentResolver().unregisterContentObserver(mNewFriendMessageObserver);
		super.onDestroy();
	}

	/**
	 * Cancels every carousel Timer and empties the list, so each rebuild starts with no timers.
	 */
	private void cancelAdsTimers()
	{
		for (Timer t : mAdsTimers)
		{
			t.cancel();
		}
		mAdsTimers.clear();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * Logs the codes and forwards the result to mUserFeedbackFragment. Any exception from that
	 * forward is swallowed so the super call still runs.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		try
		{
			Logger.i(TAG, requestCode + "---" + resultCode + "---" + data);
			if (mUserFeedbackFragment != null)
				mUserFeedbackFragment.onActivityResult(requestCode, resultCode, data);
		} catch (Exception e)
		{
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Parses the configuration into a new discoveryBean. Result codes 0 and 1 are accepted; pageid
	 * and modelcount are optional; "pageconf" is required. Models that fail to parse are skipped.
	 */
	public void getDiscoveryBean(String json)
	{
		if (json == null || "".equals(json))
		{
			return;
		}
		// The bean is replaced before parsing, so a failed parse leaves a bean with null models,
		// not the previous one.
		discoveryBean = new DiscoveryBean();
		try
		{
			JSONObject discoverBeanObject = new JSONObject(json);
			int responseCode = discoverBeanObject.getInt("result");
			// Any other result code leaves the new bean empty.
			if (responseCode == 1 || responseCode == 0)
			{
				try
				{
					discoveryBean.pageid = discoverBeanObject.getInt("pageid");
				} catch (Exception e)
				{
				}
				try
				{
					discoveryBean.modelcount = discoverBeanObject.getInt("modelcount");
				} catch (Exception e)
				{
				}
				// A missing "pageconf" throws here, and the outer catch leaves models null.
				JSONArray modelArray = discoverBeanObject.getJSONArray("pageconf");
				if (modelArray.length() > 0)
				{
					ArrayList<DModelBean> models = new ArrayList<DModelBean>();
					DModelBean model = null;
					for (int i = 0; i < modelArray.length(); i++)
					{
						// parseDModel returns null for a model with a wrongly typed field; that
						// model is dropped and the rest are kept.
						model = parseDModel(modelArray.getJSONObject(i));
						if (model != null)
						{
							models.add(model);
						}
					}
					if (models.size() > 0)
					{
						// models stays null when no model parsed, which parseDiscoverJson treats
						// as nothing to show.
						discoveryBean.models = models;
					}
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Copies the model fields that are present; absent keys stay at their defaults. Only type "11"
	 * reads rolling_pics, and only types "40" and "60" read tabs. Any JSON type error makes the
	 * whole model null.
	 */
	public DModelBean parseDModel(JSONObject json)
	{
		if (json == null)
		{
			return null;
		}
		DModelBean model = new DModelBean();
		try
		{
			if (json.has("list_type"))
			{
				model.list_type = json.getString("list_type");
			}
			if (json.has("model_id"))
			{
				model.model_id = json.getString("model_id");
			}
			if (json.has("model_name"))
			{
				model.model_name = json.getString("model_name");
			}
			if (json.has("model_order"))
			{
				model.model_order = json.getInt("model_order");
			}
			if (json.has("model_type"))
			{
				model.model_type = json.getString("model_type");
			}
			if (json.has("title"))
			{
				model.title = json.getString("title");
			}
			if (json.has("position"))
			{
				model.position = json.getInt("position");
			}
			if (json.has("terminals"))
			{
				model.terminals = json.getString("terminals");
			}
			if (json.has("ishow_title"))
			{
				model.ishow_title = json.getString("ishow_title");
			}
			if (json.has("ishow_name"))
			{
				model.ishow_name = json.getString("ishow_name");
			}
			if (json.has("height"))
			{
				model.height = json.getString("height");
			}
			if (json.has("rolling_type"))
			{
				model.rolling_type = json.getString("rolling_type");
			}
			if (json.has("rolling_count"))
			{
				model.rolling_count = json.getString("rolling_count");
			}
			if (json.has("timespan"))
			{
				model.timespan = json.getString("timespan");
			}
			// Pictures that fail parseModelPic are dropped, and rolling_pics is set only if at
			// least one remains.
			if ("11".equals(model.model_type) && json.has("rolling_pics"))
			{
				JSONArray picsArray = json.getJSONArray("rolling_pics");
				if (picsArray.length() > 0)
				{
					ArrayList<ModelPicBean> pics = new ArrayList<ModelPicBean>();
					for (int i = 0; i < picsArray.length(); i++)
					{
						ModelPicBean modelPic = parseModelPic(picsArray.getJSONObject(i));
						if (modelPic != null)
						{
							pics.add(modelPic);
						}
					}
					if (pics.size() > 0)
					{
						model.rolling_pics = pics;
					}
				}
			} else if ("40".equals(model.model_type) && json.has("tabs"))
			{
				// Tabs that fail parseModelTab are dropped, so type "40" tab lists hold no nulls.
				JSONArray tabsArray = json.getJSONArray("tabs");
				if (tabsArray.length() > 0)
				{
					ArrayList<ModelTabsBean> tabs = new ArrayList<ModelTabsBean>();
					ModelTabsBean modelTabs = null;
					for (int i = 0; i < tabsArray.length(); i++)
					{
						modelTabs = parseModelTab(tabsArray.getJSONObject(i));
						if (modelTabs != null)
						{
							tabs.add(modelTabs);
						}
					}
					if (tabs.size() > 0)
					{
						model.tabs = tabs;
					}
				}
			} else if ("60".equals(model.model_type) && json.has("tabs"))
			{
				JSONArray tabsArray2 = json.getJSONArray("tabs");
				if (tabsArray2.length() > 0)
				{
					ArrayList<ModelTabsBean> tabs2 = new ArrayList<ModelTabsBean>();
					for (int i = 0; i < tabsArray2.length(); i++)
					{
						// Here the result is added as returned, so a type "60" list can hold nulls
						// for tabs that failed to parse.
						tabs2.add(parseModelTab(tabsArray2.getJSONObject(i)));
					}
					if (tabs2.size() > 0)
					{
						model.tabs = tabs2;
					}
				}
			}
		} catch (Exception e)
		{
			// One bad field discards the whole model, not just that field.
			return null;
		}
		return model;
	}

	/**
	 * Reads a tab, where href_link is either an object or a string. For an object, href_link comes
	 * from its "android" key and the mark from a "paras" entry whose key is "href_link_mark". For
	 * a string, the string is href_link. A top-level href_link_mark is used only when no mark came
	 * from paras.
	 */
	public ModelTabsBean parseModelTab(JSONObject json)
	{
		if (json == null)
		{
			return null;
		}
		ModelTabsBean tab = new ModelTabsBean();
		try
		{
			if (json.has("tab_name"))
			{
				tab.tab_name = json.getString("tab_name");
			}
			if (json.has("href_link"))
			{
				JSONObject hrefLinkObject = null;
				// If href_link is not an object, getJSONObject throws, hrefLinkObject stays null,
				// and the string form is read below.
				try
				{
					hrefLinkObject = json.getJSONObject("href_link");
				} catch (Exception e)
				{
				}
				if (hrefLinkObject != null)
				{
					if (hrefLinkObject.has("android"))
					{
						tab.href_link = hrefLinkObject.getString("android");
					}
					if (hrefLinkObject.has("paras"))
					{
						JSONArray paraArray = hrefLinkObject.getJSONArray("paras");
						if (paraArray.length() > 0)
						{
							for(int i = 0; i < paraArray.length(); i++)
							{
								JSONObject object = paraArray.getJSONObject(i);
								String key_name = object.getString("key");
								// Only the "href_link_mark" entry is used; if it appears more than
								// once, the last value wins.
								if("href_link_mark".equals(key_name))
								{
									tab.href_link_mark = object.getString("value");
								}
							}
						}
					}
				} else
				{
					tab.href_link = json.getString("href_link");
				}
			}
			if (json.has("tab_desc"))
			{
				tab.tab_desc = json.getString("tab_desc");
			}
			if (json.has("href_link_type"))
			{
				tab.href_link_type = json.getString("href_link_type");
			}
			if((tab.href_link_mark == null || "".equals(tab.href_link_mark)) && json.has("href_link_mark"))// href_link中如果没有标记点，单独看看是否有
			{
				tab.href_link_mark = json.getString("href_link_mark");
			}
			if (json.has("tab_icon"))
			{
				tab.tab_icon = json.getString("tab_icon");
			}
			if (json.has("tab_icon_type"))
			{
				tab.tab_icon_type = json.getString("tab_icon_type");
			}
			if (json.has("ishow_reddot"))
			{
				tab.ishow_reddot = json.getString("ishow_reddot");
			}
			if (json.has("tab_icon_list"))
			{
				JSONArray tabIconArray = json.getJSONArray("tab_icon_list");
				// Keeps the list order; a repeated key keeps its first position but takes the
				// later value. The map is set only for a non-empty array.
				LinkedHashMap<String, String> tabIconMap = new LinkedHashMap<String, String>();
				if (tabIconArray.length() > 0)
				{
					for (int i = 0; i < tabIconArray.length(); i++)
					{
						JSONObject tabIconObject = tabIconArray.getJSONObject(i);
						tabIconMap.put(tabIconObject.getString("key"), tabIconObject.getString("value"));
					}
					tab.tab_icon_list = tabIconMap;
				}
			}
		} catch (Exception e)
		{
			// Any type error drops the whole tab; parseDModel then skips it or stores null,
			// depending on model type.
			return null;
		}
		return tab;
	}

	/**
	 * Reads a carousel picture's text fields and its optional key/value list of URLs. Any JSON
	 * type error makes the whole picture null.
	 */
	public ModelPicBean parseModelPic(JSONObject json)
	{
		if (json == null)
		{
			return null;
		}
		ModelPicBean pic = new ModelPicBean();
		try
		{
			if (json.has("title"))
			{
				pic.title = json.getString("title");
			}
			if (json.has("pic_name"))
			{
				pic.pic_name = json.getString("pic_name");
			}
			if (json.has("href_link"))
			{
				pic.href_link = json.getString("href_link");
			}
			if (json.has("href_link_type"))
			{
				pic.href_link_type = json.getString("href_link_type");
			}
			if (json.has("pic_url"))
			{
				pic.pic_url = json.getString("pic_url");
			}
			if (json.has("pic_url_type"))
			{
				pic.pic_url_type = json.getString("pic_url_type");
			}
			if (json.has("pic_url_list"))
			{
				JSONArray picList = json.getJSONArray("pic_url_list");
				LinkedHashMap<String, String> pLinkedHashMap = new LinkedHashMap<String, String>();
				if (picList.length() > 0)
				{
					for (int i = 0; i < picList.length(); i++)
					{
						JSONObject tempObject = picList.getJSONObject(i);
						pLinkedHashMap.put(tempObject.getString("key"), tempObject.getString("value"));
					}
				}
				// Unlike tab_icon_list in parseModelTab, this map is set even when the array is
				// empty, so pic_url_list can be an empty map.
				pic.pic_url_list = pLinkedHashMap;
			}
		} catch (Exception e)
		{
			return null;
		}
		return pic;
	}
}
