/*
 * Builds a scrolling home screen with five parts: a top bar whose background fades as the page
 * scrolls, an auto-advancing ad pager, a slide-down category grid, a horizontally auto-scrolling
 * row of recommended books, and a list of configurable sections. Content comes from two Volley
 * POST requests that run side by side. querryData fetches a page configuration, which is cached
 * through SharedUtil and drawn by LoadLocalData, and showRecommend fetches books for the user's
 * saved classes. The flags RecommenShow and noEndNet record which request has finished, and endNet
 * closes the progress dialog and the refresh spinner once both have. A connectivity receiver
 * starts the load through initdata, pull-to-refresh reruns both requests, and two Timers drive the
 * ad pager and the recommendation scroll by posting their view work back to the UI thread.
 */
package com.alrovia;

import android.animation.ArgbEvaluator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap.Config;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.alrovia.adapter.BookPicAdapter;
import com.alrovia.bean.AdsBean;
import com.alrovia.bean.BookBean;
import com.alrovia.bean.BookTypeBean;
import com.alrovia.bean.ModeBean;
import com.alrovia.bean.ModeTypeBean;
import com.alrovia.theme.view.InnerSwipeRefreshLayout;
import com.alrovia.tk.TKDetailActivity;
import com.alrovia.tk.bean.TikuBean;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.view.MyProgressDialog;
import com.alrovia.view.ObservableScrollView;
import com.alrovia.view.ScrollViewListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint({ "NewApi", "InlinedApi" })
public class MainTypeFragmentCopy extends BaseFragment implements OnClickListener {
	// Host activity captured in onCreate; initdata and LogHeight check it for null before they
	// touch any views.
	private Activity mContext;
	private GridView theme_gv_booktype;
	private EditText edt_search;
	private LinearLayout dotLl;
	private ViewPager viewPager;
	private ArrayList<View> views;
	// One indicator per ad page, indexed like views; after createView exactly one of them is
	// enabled, the one at current.
	private ImageView[] dots;
	private ImageView iv_maintype;
	private LinearLayout theme_ll_maintop;
	// Screen metrics filled once in onCreate; widthPixels is the base for the column widths and
	// the ad height computed here.
	private DisplayMetrics dm;
	private ImageView iv_class;
	// Progress dialog shown on pull-to-refresh and dismissed by endNet; onRefresh replaces it with
	// the instance that show returns.
	private MyProgressDialog pd;
	private DisplayImageOptions options;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	// Index of the currently enabled dot; setDots moves it.
	private int current;
	// Both animations last 500 ms, the same delay onClick waits before it clears Showing.
	private TranslateAnimation HideTop;
	private TranslateAnimation ShowTop;
	// isShow tells whether the category grid is open; Showing blocks further toggles while an
	// animation runs.
	private boolean isShow = false;
	private boolean Showing = false;
	private GuideAdapter adapter;
	private GridView tablegrid2;
	// Books in the current recommendation row, read by position in tablegrid2's click handler.
	private ArrayList<BookBean> listtab2;
	// Set once LoadLocalData has drawn the cached config; while it is true LoadLocalData does
	// nothing, so querryData clears it to force a redraw.
	private boolean dataLoad = false;
	// Guards initdata so that both requests start once per load; the connectivity receiver clears
	// it to allow a reload.
	private boolean isload = false;
	// Completion flags for the two requests, RecommenShow for showRecommend and noEndNet for
	// querryData; endNet acts only when both are true.
	private boolean RecommenShow = false;
	private boolean noEndNet = false;
	private InnerSwipeRefreshLayout sc_view;
	private LinearLayout ll_gridtableLayout;
	// Scroll offset saved by LogHeight before a refresh and restored by initdata.
	private int height;
	// Timer and task that auto-scroll the recommendation row every 2 s; showRecommend replaces
	// them on each result with books, and onPause cancels the timer.
	private Timer booktimer;
	private TimerTask task;
	private RelativeLayout relateLayout;
	private ObservableScrollView sv_view;
	private HorizontalScrollView hs_view;
	private TextView tv_my_recommend;
	// Touch handshake with the auto-scroll task: a touch sets both flags, a tick that sees
	// starttimer skips scrolling, and starttimer is cleared 2.1 s later if no new touch has set
	// istouch again.
	private boolean istouch = false;
	private boolean starttimer = false;
	// Timer that advances the ad pager every 3 s; createView creates it and onDestroyView cancels
	// it.
	private Timer timer;
	private NetChangeReceiver mNetChangeReceiver;
	// Top section of the parsed config, which supplies the category buttons and the ads.
	private ModeTypeBean topmode;
	// Number of book columns on each page of the section pagers.
	private int wnum = 2;
	private ListView lv_modelist;
	// Set once the ad pager is built, so later config loads leave the ads as they are.
	private boolean adsload = false;
	private ArrayList<AdsBean> allAdsBean;
	ArrayList<ModeTypeBean> modetypelist;
	// Reference ad size; the ad area keeps this aspect ratio at full screen width.
	private static final int AD_W = 720;
	private static final int AD_H = 392;
	// The top bar blends between these two colours as the page scrolls through the ad area; ae
	// interpolates each ARGB channel.
	private int startColor = 14365748;
	private int endColor = 0xffdb3434;
	private ArgbEvaluator ae;
	// Pixel height of the ad area, zero until ads are laid out; the fade in onScrollChanged runs
	// only when this exceeds 60 dp.
	private int adsheight=0;

	// Prepares state that needs no views: screen metrics, the progress dialog, the image options,
	// the grid animations and the colour evaluator.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		dm = new DisplayMetrics();
		// Fills dm with the default display's size in pixels.
		mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
		pd = new MyProgressDialog(mContext);
		// Ad images load with no placeholders and are cached both in memory and on disk.
		options = new DisplayImageOptions.Builder().showImageOnLoading(null)
				.showImageForEmptyUri(null).showImageOnFail(null)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.displayer(new SimpleBitmapDisplayer()).build();
		// Moves the grid from its own position to one full height above it, sliding it up out of
		// view.
		HideTop = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
		HideTop.setDuration(500);
		// The reverse path: it starts one height above and slides down into place.
		ShowTop = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				-1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		ShowTop.setDuration(500);
		ae = new ArgbEvaluator();
	}

	// After the first load, returning to the screen fetches the recommendations again. noEndNet is
	// set first because no config request runs here, so endNet can finish as soon as showRecommend
	// does.
	@Override
	public void onResume() {
		super.onResume();
		if (isload) {
			noEndNet = true;
			showRecommend();
		}
	}

	// Stops the recommendation auto-scroll while paused; a later showRecommend that returns books
	// creates a new timer.
	@Override
	public void onPause() {
		super.onPause();
		if (booktimer != null) {
			booktimer.cancel();
		}
	}

	// Undoes what was started for the view: the connectivity receiver and the ad carousel.
	@Override
	public void onDestroyView() {
		// Unregisters the receiver registered in onActivityCreated; setting it to null keeps a
		// second call from unregistering it twice.
		if (mNetChangeReceiver != null) {
			mContext.unregisterReceiver(mNetChangeReceiver);
			mNetChangeReceiver = null;
		}
		// Stops the ad carousel, whose tasks post to viewPager, a view of the layout being
		// destroyed.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroyView();
	}

	// Registers the receiver here, after onCreateView, because the receiver calls initdata, which
	// uses sv_view.
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		registerNetChangeReceiver();
	}

	// Starts a reload whenever a connectivity broadcast reports that a network is available.
	class NetChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// EXTRA_NO_CONNECTIVITY true means no network is available, so nothing is loaded.
			if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
				return;
			}
			System.out.println("有网络，开始加载数据");
			// Clearing isload lets initdata start both requests again on every broadcast received
			// while connected.
			isload = false;
			initdata();
		}
	}

	// Listens for CONNECTIVITY_ACTION. Because that broadcast is sticky, registering typically
	// delivers the current state at once, which starts the first load.
	private void registerNetChangeReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mNetChangeReceiver = new NetChangeReceiver();
		mContext.registerReceiver(mNetChangeReceiver, filter);
	}

	// Starts both requests unless a load has already started, then restores the saved scroll
	// offset. Posting with a 50 ms delay runs scrollTo after the layout work already queued on the
	// view.
	public void initdata() {
		// Skips everything until onCreate has captured the activity.
		if (mContext != null) {
			if (!isload) {
				isload = true;
				querryData();
				showRecommend();
			}
			sv_view.postDelayed(new Runnable() {
				@Override
				public void run() {
					sv_view.scrollTo(0, height);
				}
			}, 50);
		}
	}

	// Asks the server for up to 10 books that match the user's saved main classes and fills the
	// horizontal row. When no classes are saved it hides the row and reports itself done straight
	// away.
	private void showRecommend() {
		String ids = "";
		String names = "";
		// Falls back to a fixed id when no friend id is stored, so the classes saved under that id
		// are read.
		String userId = SharedUtil.getFriendId(mContext);
		if (userId == null || userId.equals("")) {
			userId = "10000";
		}
		ArrayList<BookTypeBean> list = SharedUtil.getMainClass(mContext, userId);
		if (list != null && list.size() != 0) {
			// Joins ids and names into comma lists and skips nulls; ids 3 and 7 give "3,7,", and
			// the trailing comma is cut below.
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getId() != null) {
					ids += list.get(i).getId() + ",";
				}
				if (list.get(i).getName() != null) {
					names += list.get(i).getName() + ",";
				}
			}
			if (ids.length() > 0) {
				ids = ids.substring(0, ids.length() - 1);
			}
			if (names.length() > 0) {
				names = names.substring(0, names.length() - 1);
			}
			// Marks this request as pending, so endNet waits for it.
			RecommenShow = false;
			Map<String, String> params = new HashMap<String, String>();
			params.put("order", "3");
			params.put("itemstart", "0");
			params.put("PageSize", "10");
			params.put("noCache", "1");
			if (SharedUtil.getUserKey(mContext) != null) {
				params.put("user_key", SharedUtil.getUserKey(mContext));
			}
			if (ids != null) {
				params.put("book_class_id", ids);
			}

			if (names != null) {
				params.put("keyword", names);
			}
			PostResquest.LogURL("接口", "http://app.elearn.example/App/AppEbookQuery.ashx?", params,
					"查询产品列表");
			SCApplication.mQueue.add(new PostResquest(params,
					Method.POST, "http://app.elearn.example/App/AppEbookQuery.ashx?",
					new Response.Listener<String>() {

						@Override
						public void onResponse(String arg0) {
							// NetUtil.JSONTokener and ParserJson turn the body into a BookBean,
							// and a run_number of 1 is taken as success.
							String json = NetUtil.JSONTokener(arg0);
							BookBean bookbean = null;
							bookbean = ParserJson.bookListParserWithBookBean(
									bookbean, json);
							if (bookbean != null
									&& bookbean.getRun_number() == 1) {
								final ArrayList<BookBean> tab2List = bookbean
										.getBooks();
								if (tab2List != null && tab2List.size() > 0) {
									listtab2 = tab2List;
									final int n = tab2List.size();
									hs_view.setVisibility(View.VISIBLE);
									tv_my_recommend.setVisibility(View.VISIBLE);
									int width = dm.widthPixels;
									// Two columns fit the screen after 45 dp of margins; on a 1080
									// px screen at density 3 that is (1080 - 135) / 2 = 472 px.
									final int columnWidth = (width - DensityUtil
											.dip2px(mContext, 45)) / 2;
									// The grid is as wide as all n items plus n + 1 gaps of 15 dp,
									// so it stays one row inside hs_view; with n = 10 and the
									// numbers above, 10 * 472 + 11 * 45 = 5215 px.
									int width2 = n
											* columnWidth
											+ (n + 1)
											* DensityUtil.dip2px(mContext, 15);
									// One row tall: the column width plus a 15 dp gap above and
									// below, 472 + 90 = 562 px in that example.
									int height2 = columnWidth
											+ DensityUtil.dip2px(mContext, 15)
											* 2;
									tablegrid2
											.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
													width2, height2));
									tablegrid2.setNumColumns(n);
									tablegrid2.setColumnWidth(columnWidth);
									BookPicAdapter picAdapter2 = new BookPicAdapter(
											mContext, tab2List, columnWidth);
									tablegrid2.setAdapter(picAdapter2);
									// Stops the previous auto-scroll so that the old and new
									// timers do not both drive the row; errors from a timer that
									// is already cancelled are ignored.
									if (booktimer != null) {
											try {
												task.cancel();
												booktimer.purge();
												booktimer.cancel();
											} catch (Exception e) {
											}
									}
									booktimer = new Timer();
									task = new TimerTask() {

										@Override
										public void run() {
											// Scrolls only when no touch has been seen since the
											// last check.
											if (!starttimer) {
												// The timer thread must not touch views, so the
												// scroll step is posted to the UI thread.
												tablegrid2
														.post(new Runnable() {

															@Override
															public void run() {
																// location[0] is the container's x on screen, which
																// goes negative as hs_view scrolls right; its
																// remainder against one item width shows how far the
																// current item has scrolled past the edge.
																int[] location = new int[2];
																ll_gridtableLayout
																		.getLocationOnScreen(location);
																int itemWidth = columnWidth
																		+ DensityUtil
																				.dip2px(mContext,
																						15);
																// With itemWidth 517 and x = -600, distance is 83
																// and num is 1, so the else branch scrolls 517 - 83
																// = 434 px and the next item lines up at the left
																// edge.
																int distance = Math
																		.abs(location[0]
																				% itemWidth);
																int num = Math
																		.abs(location[0]
																				/ itemWidth);
																// Within 5 px of the next boundary that item is
																// already almost in place, so the step skips two
																// items at once: 2 * itemWidth - distance.
																if (itemWidth
																		- distance < 5) {
																	num += 1;
																	// When num, adjusted as above, equals n - 2 the row
																	// is near its end; scrolling by the negative x moves
																	// it back toward the start.
																	if (num == n - 2) {
																		hs_view.smoothScrollBy(location[0],location[1]);
																	} else {
																		num += 1;
																		hs_view.smoothScrollBy(
																						itemWidth * 2
																								- distance,
																						0);
																	}

																} else {
																	if (num == n - 2) {
																		hs_view.smoothScrollBy(location[0],location[1]);
																	} else {
																		num += 1;
																		hs_view.smoothScrollBy(
																						itemWidth
																								- distance,
																						0);
																	}
																}
															}
														});
											} else {
												// If a touch was seen, this tick skips its step,
												// clears istouch and checks again after 2.1 s; a
												// touch in that window sets istouch again and keeps
												// auto-scroll paused.
												istouch = false;
												hs_view.postDelayed(
																new Runnable() {
																	@Override
																	public void run() {
																		if (!istouch) {
																			starttimer = false;
																		}
																	}
																}, 2100);
											}
										}
									};
									// First step after 2 s, then one every 2 s.
									booktimer.schedule(task, 2000, 2000);
								} else {
									// A successful response with no books leaves the row as it was
									// and shows a toast.
									DialogUtil.showToast(mContext, "暂无推荐产品");
								}
							}
							// Reached whether or not parsing succeeded, so a bad response still
							// lets endNet finish.
							RecommenShow = true;
							endNet();
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError arg0) {
							// A network error also counts as finished for endNet.
							DialogUtil.showToast(mContext, "网络不给力哦，请稍后重试");
							RecommenShow = true;
							endNet();
						}
					}));
		} else {
			// With no saved classes the row stays hidden and no request is made.
			hs_view.setVisibility(View.GONE);
			tv_my_recommend.setVisibility(View.GONE);
			RecommenShow = true;
			endNet();
		}
	}

	// Ends the loading UI by dismissing the dialog and stopping the swipe spinner. Every request
	// callback calls it, and only the last one to finish finds both flags true.
	private void endNet() {
		if (RecommenShow && noEndNet) {
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
			sc_view.setRefreshing(false);

		}

	}

	// Inflates the layout and wires its listeners; LoadLocalData and showRecommend later fill
	// these views with data.
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_layout_maintype,
				container, false);
		// The root view also sends clicks to onClick, which ignores views it does not recognise.
		view.setOnClickListener(this);
		sc_view = (InnerSwipeRefreshLayout) view
				.findViewById(R.id.theme_maintype_swipe_view);
		sc_view.setColorScheme(android.R.color.holo_green_dark,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		sc_view.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Records the scroll offset before reloading both parts of the page.
				LogHeight();
				// Shows the dialog only if it is not already up; touching outside it cancels it.
				if (pd != null && !pd.isShowing()) {
					pd = pd.show(mContext, "正在加载，请稍后...", true, null);
					pd.setCanceledOnTouchOutside(true);
				}
				querryData();
				showRecommend();
			}
		});

		sv_view = (ObservableScrollView) view.findViewById(R.id.theme_sv_view);
		// Fades the top bar as the page scrolls over the ad area and closes the category grid on
		// any scroll.
		sv_view.setScrollViewListener(new ScrollViewListener() {
			
			@Override
			public void onScrollChanged(ObservableScrollView scrollView, int x,int y, int oldx, int oldy) {
				// Runs only when the ad area is taller than the 60 dp bar, which keeps the divisor
				// below positive.
				if(adsheight>DensityUtil.dip2px(mContext, 60)){
					int ynow = sv_view.getScrollY();
					Log.i("mzy", ynow+"");
					// Fraction of the ad area scrolled past: with an ad height of 600 px, a 180 px
					// bar at density 3 and scrollY 210, it is 210 / 420 = 0.5, a colour halfway
					// between startColor and endColor.
					float percent=(float)ynow/(adsheight-DensityUtil.dip2px(mContext, 60));
					// At the top the gradient drawable returns, and past the full distance the
					// solid colour from resources is used.
					if(percent==0){
						theme_ll_maintop.setBackgroundResource(R.drawable.gradient_title_bg1);
					}else if(percent>0&&percent<1){
						int tempColor=(Integer) ae.evaluate(percent, startColor, endColor);
						Log.i("mzy", tempColor+"");
		                theme_ll_maintop.setBackgroundColor(tempColor);
					}else{
						theme_ll_maintop.setBackgroundColor(getResources().getColor(R.color.redbg));
					}
					// Any scroll hides an open category grid without playing its animation.
					if(theme_gv_booktype.getVisibility()==View.VISIBLE){
						theme_gv_booktype.setVisibility(View.GONE);
					}
				}
				
			}
		});
		relateLayout = (RelativeLayout) view
				.findViewById(R.id.theme_rl_view_ad);
		viewPager = (ViewPager) view.findViewById(R.id.theme_vp_ad);
		// While the ad pager is dragged, sc_view is flagged with setTouch(true), and the flag is
		// cleared on release; returning false leaves the event to the pager.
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
		dotLl = (LinearLayout) view.findViewById(R.id.theme_ll_guide);
		theme_ll_maintop = (LinearLayout) view
				.findViewById(R.id.theme_ll_maintop);
		iv_maintype = (ImageView) view.findViewById(R.id.theme_iv_booktype);
		iv_maintype.setOnClickListener(this);
		iv_class = (ImageView) view.findViewById(R.id.theme_iv_class);
		iv_class.setOnClickListener(this);
		edt_search = (EditText) view.findViewById(R.id.theme_edt_search);
		edt_search.setOnClickListener(this);
		theme_gv_booktype = (GridView) view
				.findViewById(R.id.theme_gv_booktype);
		theme_gv_booktype.setVisibility(View.GONE);
		// Category buttons route by the ModeBean that BookTypeAdapter stores as the label's tag.
		// Link type 0 opens an activity by class name with its params as string extras, 1 opens
		// BookWebActivity with a title and url, and other types do nothing.
		theme_gv_booktype.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				BookTypeAdapter.ViewHolder holder = (BookTypeAdapter.ViewHolder) view.getTag();
				ModeBean bean = (ModeBean) holder.theme_tv_type.getTag();
				if (bean.getLinkType() != null
						&& bean.getLinkType().equals("0")) {
					// 内部链接
					Intent intent = new Intent();
					intent.setClassName(mContext, bean.getModeLink());
					Map<String, String> param = bean.getParams();
					if (param != null && param.size() > 0) {
						for (Entry<String, String> me : param.entrySet()) {
							intent.putExtra(me.getKey(), me.getValue());
						}
					}
					mContext.startActivity(intent);
				} else if (bean.getLinkType() != null
						&& bean.getLinkType().equals("1")) {
					// 外部链接
					Intent intent = new Intent(mContext, BookWebActivity.class);
					intent.putExtra("title", bean.getModeName());
					intent.putExtra("url", bean.getModeUrl());
					mContext.startActivity(intent);
				}
			}
		});

		hs_view = (HorizontalScrollView) view
				.findViewById(R.id.theme_hs_classbooks);
		tv_my_recommend = (TextView) view.findViewById(R.id.tv_my_recommend);
		// The recommendation row stays hidden until showRecommend has books to show.
		hs_view.setVisibility(View.GONE);
		tv_my_recommend.setVisibility(View.GONE);
		// Touching the row pauses its auto-scroll through istouch and starttimer, and moves flag
		// sc_view the same way the ad pager does.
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
				case MotionEvent.ACTION_CANCEL:
					break;
				}
				return false;
			}
		});
		tablegrid2 = (GridView) view.findViewById(R.id.theme_gv_classbooks);
		// Package type 9 opens TKDetailActivity with a converted bean, and any other type opens
		// BookInfoActivity by id; exceptions, such as a position the list no longer has, are
		// swallowed.
		tablegrid2.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				try {
					BookBean bean = listtab2.get(position);
					if (bean.getPackageType() == 9) {
						Intent intent = new Intent(mContext,
								TKDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("tbean", getTkBean(bean));
						intent.putExtras(bundle);
						intent.putExtra("isFree", false);
						startActivity(intent);
					} else {
						Intent intent = new Intent(mContext,
								BookInfoActivity.class);
						intent.putExtra("id", bean.getId());
						intent.putExtra("name", "电子书详情");
						startActivity(intent);
					}
				} catch (Exception e) {
				}
			}
		});
		ll_gridtableLayout = (LinearLayout) view
				.findViewById(R.id.theme_ll_gridtableLayout);

		// Section list that LoadLocalData fills with a ModeTypeAdapter.
		lv_modelist = (ListView) view.findViewById(R.id.lv_modelist);
		return view;
	}

	// 记录当前滚动位置
	public void LogHeight() {
		if (mContext != null) {
			height = sv_view.getScrollY();
			Log.i(TAG, "当前位置：" + height);
		}
	}

	// Copies the fields TKDetailActivity needs from a book and turns price and size into strings
	// by concatenation; returns null for any package type other than 9.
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

	// Fetches the page configuration. The cached copy is drawn first through LoadLocalData so the
	// screen fills at once, and the response then replaces that cache, stored under the request
	// URL.
	private void querryData() {
		LoadLocalData();
		Map<String, String> dataparams = new HashMap<String, String>();
		Log.i("mzy", "查询开始");
		// Marks this request as pending for endNet.
		noEndNet = false;
		SCApplication.mQueue.add(new PostResquest(dataparams, Method.POST,
				"http://app.elearn.example/App/ServiceConfig/AppPageConfig.ashx?method=GetPageConf&pageid=1",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String arg0) {
						String json = NetUtil.JSONTokener(arg0);
						Log.i("mzy", "查询结束");
						// Only non-empty bodies overwrite the cache, so a blank response keeps the
						// last good config.
						if (json != null && !json.equals("")) {
							SharedUtil.setLocalJson(mContext,
									"http://app.elearn.example/App/ServiceConfig/AppPageConfig.ashx?method=GetPageConf&pageid=1",
									json);
						}
						noEndNet = true;
						// If the cached config is already on screen and no pull-to-refresh is
						// running, the new JSON is only stored and appears on a later load.
						// Otherwise dataLoad is cleared and LoadLocalData redraws from the fresh
						// cache.
						if (!sc_view.isRefreshing() && dataLoad) {
							endNet();
						} else {
							dataLoad = false;
							LoadLocalData();
						}
						
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						DialogUtil.showToast(mContext, "网络不给力哦，请稍后再试");
						noEndNet = true;
						endNet();
					}
				}));
	}

	// Draws the screen from the cached config JSON: the top section supplies the category buttons
	// and the ads, and the other sections fill the list. It does nothing when dataLoad is set or
	// no cache exists, so a first start without network shows nothing until querryData stores a
	// response.
	private void LoadLocalData() {
		if(!dataLoad){
			String localjson = SharedUtil.getLocalJson(mContext,
					"http://app.elearn.example/App/ServiceConfig/AppPageConfig.ashx?method=GetPageConf&pageid=1");
			if(localjson!=null&&!localjson.equals("")){
				ArrayList<ModeTypeBean> datalist = ParserJson.getModeTypeData(mContext, localjson);
				topmode=ParserJson.getTop(datalist);
				if (topmode != null) {
					ArrayList<ModeBean> modelist = topmode.getListbean();
					if (modelist != null && modelist.size() > 0) {
						int width = dm.widthPixels;
						// The buttons share the screen width equally; 1080 px and 4 buttons give
						// 270 px columns.
						int columnWidth = width / modelist.size();
						theme_gv_booktype.setNumColumns(modelist.size());
						theme_gv_booktype.setColumnWidth(columnWidth);
						BookTypeAdapter typeAdapter = new BookTypeAdapter(
								mContext, modelist);
						theme_gv_booktype.setAdapter(typeAdapter);
					}
					// Ads are laid out once per fragment, and later loads keep the first set.
					if (!adsload) {
						allAdsBean = topmode.getAds();
						if (allAdsBean != null && allAdsBean.size() > 0) {
							int width = dm.widthPixels;
							LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)relateLayout.getLayoutParams(); 
							// The height follows the 720 x 392 ratio at screen width: a 1080 px
							// screen gives 1080 / 720 * 392 = 588 px.
							int height = (int)((width/(double)AD_W)*AD_H);
							params.height = height;
							adsheight=height;
							relateLayout.setLayoutParams(params);
							// The bar starts with the gradient over the ad, and onScrollChanged
							// fades it from there.
							theme_ll_maintop.setBackgroundResource(R.drawable.gradient_title_bg1);
							// Errors from createView are ignored so the rest of the page still
							// draws.
							try {
								createView(allAdsBean);
							} catch (Exception e) {
								
							}
						}else{
							// Without ads the area shrinks to the 60 dp bar with a solid
							// background; adsheight stays 0, so scrolling does not fade the bar.
							LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)relateLayout.getLayoutParams(); 
							params.height = DensityUtil.dip2px(mContext, 60);
							relateLayout.setLayoutParams(params);
							theme_ll_maintop.setBackgroundColor(getResources().getColor(R.color.redbg));
						}
					}
				}
				// getShow yields the sections for the list below the top part.
				modetypelist=ParserJson.getShow(datalist);
				if(modetypelist!=null&&modetypelist.size()>0){
					Log.i("mzy", "绘制开始");
					ModeTypeAdapter modeadapter = new ModeTypeAdapter(mContext, modetypelist);
					lv_modelist.setAdapter(modeadapter);
					// Gives the list its full content height so it can sit inside the scroll view.
					setListHeight(lv_modelist,modeadapter);
					Log.i("mzy", "绘制结束");
				}
				// Marking the load done and calling endNet lets a pending refresh finish once both
				// requests are done.
				dataLoad = true;
				endNet();
			}
		}
		
	}
	// Sizes the ListView to the sum of its rows so that, inside the scroll view, it shows every
	// row instead of scrolling itself. Each row is built through the adapter and measured at full
	// screen width with unspecified height, and each row adds one divider height; rows of 300 and
	// 500 px with a 2 px divider give 804 px.
	private void setListHeight(ListView listview, ModeTypeAdapter modeadapter) {
		int totalHeight=0;
		if(modeadapter!=null){
			for(int i=0;i<modeadapter.getCount();i++){
				View listItem = modeadapter.getView(i, null, listview);
				if (listItem != null) {
					listItem.measure(
							View.MeasureSpec.makeMeasureSpec(
									mContext.getResources()
											.getDisplayMetrics().widthPixels,
									View.MeasureSpec.EXACTLY), 0);
					totalHeight += listItem.getMeasuredHeight();
					Log.i("mzy", i+":"+listItem.getMeasuredHeight());
				}
			}
			ViewGroup.LayoutParams params = listview.getLayoutParams();
				int dheight = listview.getDividerHeight();
				// A negative divider height is treated as no divider.
				if(dheight<0){
					dheight=0;
				}
				params.height = totalHeight
						+ (listview.getCount() * dheight);
				listview.setLayoutParams(params);
		}
	}
	// Dispatches clicks for the category toggle, the class and search entries, and the ad images.
	@Override
	public void onClick(View v) {
		if (v == iv_maintype) {
			// Toggles the category grid only while no animation is running; Showing is cleared
			// after 500 ms, the animation's length, and only then is isShow flipped.
			if (isShow && !Showing) {
				Showing = true;
				theme_gv_booktype.startAnimation(HideTop);
				// Visibility changes at once while the animation plays over it.
				theme_gv_booktype.setVisibility(View.GONE);
				theme_gv_booktype.postDelayed(new Runnable() {
					@Override
					public void run() {
						Showing = false;
						isShow = false;
					}
				}, 500);
			} else if (!isShow && !Showing) {
				Showing = true;
				theme_gv_booktype.startAnimation(ShowTop);
				theme_gv_booktype.setVisibility(View.VISIBLE);
				theme_gv_booktype.postDelayed(new Runnable() {
					@Override
					public void run() {
						Showing = false;
						isShow = true;
					}
				}, 500);
			}
		} else if (v == iv_class) {
			Intent intent = new Intent(mContext, SelectActivity.class);
			mContext.startActivity(intent);
		} else if (v instanceof ImageView && v.getTag() instanceof AdsBean) {
			AdsBean bean = (AdsBean) v.getTag();
			if (bean != null) {
				if (bean.getLinkType() != null
						&& bean.getLinkType().equals("0")) {
					// 内部链接
					Intent intent = new Intent();
					intent.setClassName(mContext, bean.getModeLink());
					Map<String, String> param = bean.getParams();
					if (param != null && param.size() > 0) {
						for (Entry<String, String> me : param.entrySet()) {
							intent.putExtra(me.getKey(), me.getValue());
						}
					}
					mContext.startActivity(intent);
				} else if (bean.getLinkType() != null
						&& bean.getLinkType().equals("1")) {
					// 外部链接
					Intent intent = new Intent(mContext, BookWebActivity.class);
					intent.putExtra("title", bean.getTitle());
					intent.putExtra("url", bean.getModeUrl());
					mContext.startActivity(intent);
				}
			}
		} else if (v == edt_search) {
			Intent intent = new Intent(mContext, SearchActivity.class);
			mContext.startActivity(intent);
		}

	}

	// Builds one image page and one indicator dot per ad, attaches GuideAdapter and starts a 3 s
	// auto-advance. It runs once, because a non-empty views list makes later calls return without
	// any change.
	@SuppressLint("HandlerLeak")
	private void createView(ArrayList<AdsBean> adsBean) {
		if (adsBean != null && adsBean.size() != 0) {
			if (views == null || views.size() <= 0) {
				int confignum = adsBean.size();
				final int paperSize = confignum;
				views = new ArrayList<View>();
				dots = new ImageView[paperSize];
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				for (int i = 0; i < paperSize; i++) {
					// Images load asynchronously through the image loader with the shared options;
					// the AdsBean tag lets onClick route the click.
					ImageView riv = new ImageView(mContext, null);
					riv.setScaleType(ImageView.ScaleType.FIT_XY);
					mImageLoader
							.displayImage(adsBean.get(i).getImgUrl(), riv, options);
					riv.setTag(adsBean.get(i));
					riv.setOnClickListener(this);
					views.add(riv);

					ImageView dotIv = new ImageView(mContext);
					dotIv.setLayoutParams(params);
					dotIv.setScaleType(ScaleType.CENTER);
					dotIv.setPadding(2, 2, 2, 2);
					dotIv.setImageResource(R.drawable.guide_dot);
					dotIv.setClickable(true);
					dots[i] = dotIv;
					// Dots start disabled, and the enabled state marks the current page.
					dotIv.setEnabled(false);
					dotIv.setOnClickListener(this);
					dotIv.setTag(Integer.valueOf(i));
					dotLl.addView(dotIv);
				}

				// The first page starts with its dot lit.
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
							}

							@Override
							public void onPageScrolled(int arg0, float arg1,
									int arg2) {

							}

							@Override
							public void onPageScrollStateChanged(int arg0) {

							}
						});

				// 每隔3s 播放下一个
				timer = new Timer();
				// position steps through 1 to count. At count, setViews and setDots ignore it and
				// it resets to -1, so the next tick shows page 0; with 3 ads the pages shown run
				// 1, 2, no change, 0, 1 and so on.
				TimerTask task = new TimerTask() {
					int count = paperSize;
					int position = 0;

					@Override
					public void run() {
						// The timer thread posts to viewPager so that paging happens on the UI
						// thread.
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
				timer.schedule(task, 3000, 3000); // 每隔3s 播放下一个
				adsload = true;
			}
		}
	}

	// Moves the lit dot to position; a position that is out of range or unchanged is ignored,
	// which keeps current a valid index.
	private void setDots(int position) {
		if (position >= 0 && position <= dots.length - 1
				&& current != position) {
			dots[position].setEnabled(true);
			dots[current].setEnabled(false);
			current = position;
		}
	}

	// Pages the ad pager only for a valid page index; dots.length equals the number of pages.
	private void setViews(int position) {
		if (position >= 0 && position < dots.length) {
			try {
				viewPager.setCurrentItem(position);
			} catch (Exception e) {
				Logger.e(TAG, e.toString());
			}
		}
	}

	// Pages over the ad image views built in createView; each page object is the view itself, so
	// isViewFromObject compares identity.
	class GuideAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position), 0);
			return views.get(position);
		}

		@Override
		public int getCount() {
			return views == null ? 0 : views.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}

	// Shows each ModeBean as an icon and a label; it serves both the category grid and the button
	// sections.
	public class BookTypeAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<ModeBean> mlist;

		public BookTypeAdapter(Activity mContext, ArrayList<ModeBean> modelist) {
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.mlist = modelist;
		}

		@Override
		public int getCount() {
			return (mlist == null ? 0 : mlist.size());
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
				convertView = inflater.inflate(R.layout.item_booktype_info,
						null);
				holder.theme_iv_type = (ImageView) convertView
						.findViewById(R.id.theme_iv_type);
				holder.theme_tv_type = (TextView) convertView
						.findViewById(R.id.theme_tv_type);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final ModeBean bean = mlist.get(position);
			final ViewHolder holder1 = holder;
			// An image view that already shows a loaded bitmap holds it as its tag and is not
			// fetched again; otherwise it stays invisible until Volley returns the icon.
			if (holder.theme_iv_type.getTag() == null) {
				holder.theme_iv_type.setVisibility(View.INVISIBLE);
				// A maximum width and height of 0 leave the bitmap unscaled, and RGB_565 uses 2
				// bytes per pixel.
				SCApplication.mQueue.add(new ImageRequest(bean.getModePic(),
						new Response.Listener<Bitmap>() {
							@Override
							public void onResponse(Bitmap loadedImage) {
								if (loadedImage != null) {
									holder1.theme_iv_type
											.setImageBitmap(loadedImage);
									holder1.theme_iv_type
											.setVisibility(View.VISIBLE);
									holder1.theme_iv_type.setTag(loadedImage);
								}
							}
						}, 0, 0, Config.RGB_565, null));
			}
			holder.theme_tv_type.setText(bean.getModeName());
			// The label's tag is the ModeBean that the item click handlers read back.
			holder.theme_tv_type.setTag(bean);
			return convertView;
		}

		public class ViewHolder {
			ImageView theme_iv_type;
			TextView theme_tv_type;
		}
	}

	// Same icon-and-label binding as BookTypeAdapter, inflated from the help item layout for help
	// sections.
	public class HelpAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<ModeBean> mlist;

		public HelpAdapter(Activity mContext, ArrayList<ModeBean> modelist) {
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.mlist = modelist;
		}

		@Override
		public int getCount() {
			return (mlist == null ? 0 : mlist.size());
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
				convertView = inflater.inflate(R.layout.item_helpbutton_info,
						null);
				holder.theme_iv_type = (ImageView) convertView
						.findViewById(R.id.theme_iv_type);
				holder.theme_tv_type = (TextView) convertView
						.findViewById(R.id.theme_tv_type);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final ModeBean bean = mlist.get(position);
			final ViewHolder holder1 = holder;
			if (holder.theme_iv_type.getTag() == null) {
				holder.theme_iv_type.setVisibility(View.INVISIBLE);
				SCApplication.mQueue.add(new ImageRequest(bean.getModePic(),
						new Response.Listener<Bitmap>() {
							@Override
							public void onResponse(Bitmap loadedImage) {
								if (loadedImage != null) {
									holder1.theme_iv_type
											.setImageBitmap(loadedImage);
									holder1.theme_iv_type
											.setVisibility(View.VISIBLE);
									holder1.theme_iv_type.setTag(loadedImage);
								}
							}
						}, 0, 0, Config.RGB_565, null));
			}
			holder.theme_tv_type.setText(bean.getModeName());
			holder.theme_tv_type.setTag(bean);
			return convertView;
		}

		public class ViewHolder {
			ImageView theme_iv_type;
			TextView theme_tv_type;
		}
	}

	// Renders each configured section by its type id: 20 is a tabbed book area with a paged book
	// grid and a text flipper, 40 a row of buttons, 50 a row of help entries, and any other id an
	// empty layout.
	public class ModeTypeAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<ModeTypeBean> mlist;
		private Animation inAnimation;
		private Animation outAnimation;
		
		public ModeTypeAdapter(Activity mContext, ArrayList<ModeTypeBean> modetypelist) {
			inflater = (LayoutInflater) mContext
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.mlist = modetypelist;
			// In and out animations shared by the text flippers.
			inAnimation= AnimationUtils.loadAnimation(mContext, R.anim.push_text_bottom_in);
			outAnimation= AnimationUtils.loadAnimation(mContext, R.anim.push_text_top_out);
		}

		@Override
		public int getCount() {
			return (mlist == null ? 0 : mlist.size());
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
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				// The row layout is chosen by the bean's type when the view is first created, and
				// the ViewHolder fills only the fields that layout has.
				if (bean.getTypeId() != null && bean.getTypeId().equals("20")) {
					// 教材/专区
					convertView = inflater.inflate(R.layout.item_modetype_info,
							null);
					holder.tv_typemode_more = (TextView) convertView
							.findViewById(R.id.tv_typemode_more);
					holder.ll_gridtableLayout = (LinearLayout) convertView
							.findViewById(R.id.ll_gridtableLayout);
					holder.theme_vp_books = (ViewPager) convertView
							.findViewById(R.id.theme_vp_books);
					holder.vf_list = (ViewFlipper) convertView
							.findViewById(R.id.vf_list);
					holder.ll_tab_top = (LinearLayout) convertView
							.findViewById(R.id.ll_tab_top);
				} else if (bean.getTypeId() != null
						&& bean.getTypeId().equals("40")) {
					// 按钮
					convertView = inflater.inflate(R.layout.item_daohang_info,
							null);
					holder.item_tv_title = (TextView) convertView
							.findViewById(R.id.item_tv_title);
					holder.item_gv_buttons = (GridView) convertView
							.findViewById(R.id.item_gv_buttons);
				} else if (bean.getTypeId() != null
						&& bean.getTypeId().equals("50")) {
					// 帮助
					convertView = inflater.inflate(R.layout.item_help_info,
							null);
					holder.item_gv_helps = (GridView) convertView
							.findViewById(R.id.item_gv_helps);
				} else {
					convertView = inflater.inflate(R.layout.item_null_info,
							null);
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Type 20 binds the more link, the tabs, the book pager and the flipper; each part is
			// filled once per row view, marked by the tag set on it afterwards.
			if (bean.getTypeId() != null && bean.getTypeId().equals("20")) {
				try {
					holder.tv_typemode_more.setText(bean.getMoreBean()
							.getModeName());
					holder.tv_typemode_more.setTag(bean.getMoreBean());
					holder.tv_typemode_more
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// The more link routes by link type like the category buttons:
									// 0 opens an activity by class name with extras, and 1 opens
									// the web page.
									ModeBean bean = (ModeBean) v.getTag();
									if (bean != null) {
										if (bean.getLinkType() != null
												&& bean.getLinkType().equals("0")) {
											// 内部链接
											Intent intent = new Intent();
											intent.setClassName(mContext,
													bean.getModeLink());
											Map<String, String> param = bean
													.getParams();
											if (param != null && param.size() > 0) {
												for (Entry<String, String> me : param
														.entrySet()) {
													intent.putExtra(me.getKey(),
															me.getValue());
												}
											}
											mContext.startActivity(intent);
										} else if (bean.getLinkType() != null
												&& bean.getLinkType().equals("1")) {
											// 外部链接
											Intent intent = new Intent(mContext,
													BookWebActivity.class);
											intent.putExtra("title",
													bean.getModeName());
											intent.putExtra("url",
													bean.getModeUrl());
											mContext.startActivity(intent);
										}
									}
								}
							});

					// Tabs are built once, and the tag keeps the list they came from.
					if (holder.ll_gridtableLayout.getTag() == null && bean.getListbean()!=null) {
						holder.ll_tab_top.setVisibility(View.VISIBLE);
						addTextView(holder.ll_gridtableLayout, bean.getListbean(),holder,bean.getRownum());
						holder.ll_gridtableLayout.setTag(bean.getListbean());
					}
					
					if (holder.theme_vp_books.getTag() == null && bean.getListbean()!=null&&bean.getListbean().size() > 0) {
						ModeBean mode = null;
						// Uses the last tab marked as selected; if none is marked, the pager is
						// hidden.
						for (int i = 0; i < bean.getListbean().size(); i++) {
							if (bean.getListbean().get(i).isSelect()) {
								mode = bean.getListbean().get(i);
							}
						}
						if (mode != null&&mode.getBooks()!=null&&mode.getBooks().size()>0) { 
							holder.theme_vp_books.setVisibility(View.VISIBLE);
							int row = bean.getRownum();
							ArrayList<BookBean> books = mode.getBooks();
							List<View> views = getGridChildView(books,row);
							VBookAdapter adapter2 = new VBookAdapter(views);
							holder.theme_vp_books.setAdapter(adapter2);
							int width = dm.widthPixels;
							LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)holder.theme_vp_books.getLayoutParams(); 
							// Each book page has wnum columns with 15 dp gaps around them. With
							// wnum 2 on a 1080 px screen at density 3, columns are (1080 - 135) /
							// 2 = 472 px, and two rows make the pager 2 * 472 + 3 * 45 = 1079 px
							// tall.
							int columnWidth = (width - DensityUtil
									.dip2px(mContext, (wnum + 1) * 15))
									/ wnum;
							int height2 = row
									* columnWidth
									+ (row + 1)
									* DensityUtil.dip2px(mContext, 15);
							params.height = height2;
							holder.theme_vp_books.setLayoutParams(params); 
							// Touches on the book pager set the same istouch and starttimer pair
							// that pauses the recommendation row, and flag sc_view during moves.
							holder.theme_vp_books.setOnTouchListener(new OnTouchListener() {
								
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
									case MotionEvent.ACTION_CANCEL:
										break;
									}
									return false;
								}
							});
							holder.theme_vp_books.setTag(books);
						}else{
							holder.theme_vp_books.setVisibility(View.GONE);
						}
					}
					if (holder.vf_list.getTag() == null&& bean.getListbean()!=null&&bean.getListbean().size() > 0) {
						ModeBean mode = null;
						for (int i = 0; i < bean.getListbean().size(); i++) {
							if (bean.getListbean().get(i).isSelect()) {
								mode = bean.getListbean().get(i);
							}
						}
						if (mode != null && mode.getLifes() != null
								&& mode.getLifes().size() > 0) {
							holder.vf_list.setVisibility(View.VISIBLE);
							ArrayList<ModeBean> lifes = mode.getLifes();
							// This flipper does not start on its own; the tab click handler
							// rebuilds it with auto-flipping.
							creatFlipperViews(holder.vf_list, lifes,bean.isFlash());
							holder.vf_list.setInAnimation(inAnimation);
							holder.vf_list.setOutAnimation(outAnimation);
							holder.vf_list.setAutoStart(false);
							holder.vf_list.setTag(lifes);
						}else{
							holder.vf_list.setVisibility(View.GONE);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (bean.getTypeId() != null
					&& bean.getTypeId().equals("40")) {
				try {
					holder.item_tv_title.setText(bean.getTypeName());
					ArrayList<ModeBean> modelist = bean.getListbean();
					if (modelist != null && modelist.size() > 0) {
						holder.item_gv_buttons.setVisibility(View.VISIBLE);
						int width = dm.widthPixels;
						// The buttons share the screen width equally, one column each.
						int columnWidth = width / modelist.size();
						holder.item_gv_buttons.setNumColumns(modelist.size());
						holder.item_gv_buttons.setColumnWidth(columnWidth);
						BookTypeAdapter typeAdapter = new BookTypeAdapter(
								mContext, modelist);
						holder.item_gv_buttons.setAdapter(typeAdapter);
						holder.item_gv_buttons
								.setOnItemClickListener(new OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent,
											View view, int position, long id) {
										try {
											BookTypeAdapter.ViewHolder holder = (BookTypeAdapter.ViewHolder) view
													.getTag();
											ModeBean bean = (ModeBean) holder.theme_tv_type
													.getTag();
											// Link type 0 opens an activity by class name, except
											// for the friend circle: with no friend id stored, the
											// user gets a toast and the login screen instead.
											if (bean.getLinkType() != null
													&& bean.getLinkType().equals("0")) {
												// 内部链接
												if (bean.getModeLink().equals(
														"com.alrovia.hudong.FriendCircleActivity")
														&& (SharedUtil
																.getFriendId(mContext) == null || SharedUtil
																.getFriendId(mContext).equals(
																		""))) {
													DialogUtil
															.showToast(
																	mContext,
																	"您还没有登录，无法查看朋友圈,请先登录");
													Intent intent4 = new Intent(
															mContext, LoginActivity.class);
													mContext.startActivity(intent4);
												} else {
													Intent intent = new Intent();
													intent.setClassName(mContext,
															bean.getModeLink());
													Map<String, String> param = bean
															.getParams();
													if (param != null && param.size() > 0) {
														for (Entry<String, String> me : param
																.entrySet()) {
															intent.putExtra(me.getKey(),
																	me.getValue());
														}
													}
													mContext.startActivity(intent);
												}
											} else if (bean.getLinkType() != null
													&& bean.getLinkType().equals("1")) {
												// 外部链接
												Intent intent = new Intent(mContext,
														BookWebActivity.class);
												intent.putExtra("title",
														bean.getModeName());
												intent.putExtra("url",
														bean.getModeUrl());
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
					&& bean.getTypeId().equals("50")) {
				try {
					ArrayList<ModeBean> modelist = bean.getListbean();
					if (modelist != null && modelist.size() > 0) {
						holder.item_gv_helps.setVisibility(View.VISIBLE);
						int width = dm.widthPixels;
						// Help columns share the width after a 2 dp gap at each border; 3 entries
						// on a 1080 px screen at density 3 leave (1080 - 24) / 3 = 352 px each.
						int columnWidth = (width - DensityUtil.dip2px(mContext,
								(modelist.size() + 1) * 2))
								/ modelist.size();
						holder.item_gv_helps.setNumColumns(modelist.size());
						holder.item_gv_helps.setColumnWidth(columnWidth);
						HelpAdapter typeAdapter = new HelpAdapter(mContext,
								modelist);
						holder.item_gv_helps.setAdapter(typeAdapter);
						holder.item_gv_helps
								.setOnItemClickListener(new OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent,
											View view, int position, long id) {
										HelpAdapter.ViewHolder holder = (HelpAdapter.ViewHolder) view
												.getTag();
										ModeBean bean = (ModeBean) holder.theme_tv_type
												.getTag();
										// Link type 2 passes modeUrl to ACTION_DIAL, which opens
										// the dialer without placing the call; link type 1 opens
										// BookWebActivity.
										if (bean.getLinkType() != null
												&& bean.getLinkType().equals("2")) {
											// 电话
											String tel = bean.getModeUrl();
	
											Intent intent = new Intent(
													Intent.ACTION_DIAL, Uri
															.parse(tel));
											intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											startActivity(intent);
										} else if (bean.getLinkType() != null
												&& bean.getLinkType().equals("1")) {
											// 外部链接
											Intent intent = new Intent(mContext,
													BookWebActivity.class);
											intent.putExtra("title",
													bean.getModeName());
											intent.putExtra("url",
													bean.getModeUrl());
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
			return convertView;
		}

		public class ViewHolder {
			TextView tv_typemode_more;// 更多数据
			LinearLayout ll_gridtableLayout; // 导航布局
			LinearLayout ll_tab_top;
			ViewPager theme_vp_books; // 书籍组
			ViewFlipper vf_list;// 生活信息
			TextView item_tv_title;
			GridView item_gv_buttons; // 按钮
			GridView item_gv_helps; // 帮助
		}
		/**
		 * Adds one clickable line per ModeBean to the flipper, each labelled with its name plus a
		 * marker and routed by link type like the other links.
		 */
		private void creatFlipperViews(ViewFlipper vf_list,
				ArrayList<ModeBean> list,boolean b) {
			for(int i=0;i<list.size();i++){
				View convertView = inflater.inflate(R.layout.item_textflipper_info, null);
				TextView tv = (TextView)convertView.findViewById(R.id.item_tv_flipper);
				tv.setText(list.get(i).getModeName()+">>");
				tv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						ModeBean bean=(ModeBean)v.getTag();
						if (bean != null) {
							if (bean.getLinkType() != null
									&& bean.getLinkType().equals("0")) {
								// 内部链接
								Intent intent = new Intent();
								intent.setClassName(mContext, bean.getModeLink());
								Map<String, String> param = bean.getParams();
								if (param != null && param.size() > 0) {
									for (Entry<String, String> me : param
											.entrySet()) {
										intent.putExtra(me.getKey(), me.getValue());
									}
								}
								mContext.startActivity(intent);
							} else if (bean.getLinkType() != null
									&& bean.getLinkType().equals("1")) {
								// 外部链接
								Intent intent = new Intent(mContext,
										BookWebActivity.class);
								intent.putExtra("title", bean.getModeName());
								intent.putExtra("url", bean.getModeUrl());
								mContext.startActivity(intent);
							}
						}
					}
				});
				tv.setTag(list.get(i));
				vf_list.addView(convertView);
			}
		}
		/**
		 * Splits the books into pages of wnum * row and builds one grid view per page for the
		 * pager. The page count rounds up: 9 books with 2 columns and 2 rows give (9 - 1) / 4 + 1
		 * = 3 pages holding 4, 4 and 1 books.
		 */
		private List<View> getGridChildView(ArrayList<BookBean> books,int row) {
			List<View> viewlist = new ArrayList<View>();
			int size = books.size();
			int j = (size - 1) / (wnum*row) + 1;
			for (int i = 0; i < j; i++) {
				final ArrayList<BookBean> pagebooks = getPageBooks(books, i,wnum*row);
				View convertView = inflater.inflate(R.layout.item_bookpage_info,null);
				GridView gv = (GridView) convertView.findViewById(R.id.item_gv_pagebooks);
				int width = dm.widthPixels;
				int columnWidth = (width - DensityUtil
						.dip2px(mContext, (wnum + 1) * 15))
						/ wnum;
				int height2 = row
						* columnWidth
						+ (row + 1)
						* DensityUtil.dip2px(mContext, 15);
				// Each grid spans the screen width, and its height fits row rows with 15 dp gaps,
				// the same as the pager.
				gv.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
						width, height2));
				gv.setNumColumns(wnum);
				gv.setColumnWidth(columnWidth);
				BookPicAdapter picAdapter2 = new BookPicAdapter(
						mContext, pagebooks, columnWidth);
				gv.setAdapter(picAdapter2);
				gv.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						try {
							BookBean bean = pagebooks.get(position);
							if (bean.getPackageType() == 9) {
								Intent intent = new Intent(mContext,
										TKDetailActivity.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("tbean", getTkBean(bean));
								intent.putExtras(bundle);
								intent.putExtra("isFree", false);
								startActivity(intent);
							} else {
								Intent intent = new Intent(mContext,
										BookInfoActivity.class);
								intent.putExtra("id", bean.getId());
								intent.putExtra("name", "电子书详情");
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
		 * Returns page j, where the wnum parameter is the page size: entries from j * wnum up to
		 * (j + 1) * wnum, capped at the end of the list. Page 2 of 9 books in pages of 4 is the
		 * single entry at index 8.
		 */
		private ArrayList<BookBean> getPageBooks(ArrayList<BookBean> books, int j,int wnum) {
			ArrayList<BookBean> list = new ArrayList<BookBean>();
			int total=(j+1)*wnum;
			if(total>books.size()){
				total=books.size();
			}
			for(int i=j*wnum;i<total;i++){
				list.add(books.get(i));
			}
			return list;
		}
		/**
		 * Builds the tab strip: the first entry is styled as a title, and the others as selectable
		 * tabs, white on orange when selected. Each bean gets its index through setPostion so the
		 * click handler can restore the title style at index 0.
		 */
		private void addTextView(LinearLayout ll_gridtableLayout,ArrayList<ModeBean> listbean, final ViewHolder holder, final int row) {
			for (int i = 0; i < listbean.size(); i++) {
				ModeBean bean = listbean.get(i);
				TextView tv = new TextView(mContext);
				tv.setPadding(12, 6, 12, 6); 
				tv.setText(bean.getModeName());
				tv.setGravity(Gravity.CENTER_HORIZONTAL);
				if (i == 0) {
					tv.setTextAppearance(mContext, R.style.TextMainType);
				} else {
					tv.setTextSize(16);
					if (bean.isSelect()) {
						tv.setTextColor(getResources().getColor(R.color.white));
						tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.corners_bg_orange4));
					}else{
						tv.setTextColor(getResources().getColor(R.color.orange));
						tv.setBackgroundColor(getResources().getColor(R.color.white));
					}
				}
				tv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						ModeBean bean = (ModeBean) v.getTag();
						// Clicking an unselected tab restyles every tab, moves the selection flag
						// to it and rebuilds the book pager and the flipper from its data;
						// clicking the selected tab does nothing.
						if (bean != null && !bean.isSelect()) {
							LinearLayout ll = (LinearLayout) v.getParent();
							for (int i = 0; i < ll.getChildCount(); i++) {
								try {
									TextView tv = (TextView) ll.getChildAt(i);
									ModeBean mbean = (ModeBean) tv.getTag();
									if (tv == v) {
										tv.setTextColor(getResources().getColor(R.color.white));
										tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.corners_bg_orange4));
										mbean.setSelect(true);
									} else {
										tv.setTextColor(getResources().getColor(R.color.orange));
										tv.setBackgroundColor(getResources().getColor(R.color.white));
										mbean.setSelect(false);
									}
									// The entry at index 0 keeps its title look whatever the
									// selection.
									if (mbean.getPostion() == 0) {
										tv.setBackgroundColor(getResources().getColor(R.color.white));
										tv.setTextAppearance( mContext,R.style.TextMainType);
									}
									tv.setTag(mbean);
								} catch (Exception e) {

								}
							}
							if (bean.getBooks() != null&&bean.getBooks().size() > 0) {
								holder.theme_vp_books.setVisibility(View.VISIBLE);
								ArrayList<BookBean> books = bean.getBooks();
								List<View> views = getGridChildView(books,row);
								VBookAdapter adapter2 = new VBookAdapter(views);
								holder.theme_vp_books.setAdapter(adapter2);
								int width = dm.widthPixels;
								LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)holder.theme_vp_books.getLayoutParams(); 
								int columnWidth = (width - DensityUtil
										.dip2px(mContext, (wnum + 1) * 15))
										/ wnum;
								int height2 = row
										* columnWidth
										+ (row + 1)
										* DensityUtil.dip2px(mContext, 15);
								params.height = height2;
								holder.theme_vp_books.setLayoutParams(params);
								holder.theme_vp_books.setOnTouchListener(new OnTouchListener() {
									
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
										case MotionEvent.ACTION_CANCEL:
											break;
										}
										return false;
									}
								});
								holder.theme_vp_books.setTag(books);
							}else{
								holder.theme_vp_books.setVisibility(View.GONE);
							}
							if (bean.getLifes() != null && bean.getLifes().size() > 0) {
								holder.vf_list.setVisibility(View.VISIBLE);
								ArrayList<ModeBean> lifes = bean.getLifes();
								// Old lines are removed before the new tab's lines are added, and
								// the flipper then cycles every 3 s.
								holder.vf_list.removeAllViews();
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
				bean.setPostion(i);
				tv.setTag(bean);
				ll_gridtableLayout.addView(tv);
			}
			
		}
	}
	// Pages over a fixed list of prebuilt book page views; as in GuideAdapter, each page object is
	// the view itself.
	class VBookAdapter extends PagerAdapter {
		List<View> views2;
		public VBookAdapter(List<View> views2) {
			this.views2=views2;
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
			return views2 == null ? 0 : views2.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}
}
