/*
 * Fetches up to 200 nearby users around the stored latitude and longitude in one POST request,
 * then shows them in a list that grows by 20 rows each time the footer scrolls into view. Three
 * lists are kept: list holds the whole server result, chooselist the part that passes the sex
 * filter picked from the "more" popup menu, and templist the rows the adapter currently shows.
 * isLoading gates paging so a scroll cannot start a new page while a search or page step is still
 * running. The menu can also launch a separate map app, if installed, with the full list, or ask
 * the server to stop sharing the user's position and close the screen.
 */
package com.alrovia.hudong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.alrovia.FriendListFragment;
import com.alrovia.LoginActivity;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.adapter.PopupWindownListAdapter;
import com.alrovia.bean.FriendBean;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.view.MyProgressDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NearbyFriendsActivity extends Activity {
	private ListView listview;
	private LinearLayout ll_loading;
	private TextView tv_loading;
	private ImageView iv_reflsh;
	private SwipeRefreshLayout sc_view;

	private View mListViewFooter;
	/**
	 * Index of the last page appended to templist; page p (1-based in refleshList) covers
	 * chooselist positions pageSize*(p-1) up to pageSize*p.
	 */
	private int pageIndex = 0;
	private int pageSize = 20;
	/**
	 * Sent as the request's pageSize with pageIndex 0, so one search asks the server for at most
	 * this many users and all later paging is done locally.
	 */
	private int totalsize = 200;
	/**
	 * Size of chooselist; updateList treats templist reaching this size as the end of the list.
	 */
	private int count = 0;
	/**
	 * Sent unchanged as the search radius parameter.
	 */
	private int radius = 20;

	/**
	 * Full parsed server result; chooselist is either this same list (after a search) or a
	 * filtered copy, and templist is the prefix currently shown.
	 */
	private ArrayList<FriendBean> list;
	private ArrayList<FriendBean> chooselist;
	private ArrayList<FriendBean> templist;

	private Activity mContext;
	private RelativeLayout rl_topView;

	private String latitude;
	private String longitude;

	private FriendListNewAdapter friendListAdapter = null;

	private String token;
	private String userID;

	private MyProgressDialog pd;
	private ImageView leftImage;
	private TextView topTitle;
	private TextView topLeft;
	private TextView top_right;

	private List<String> popMenu;
	private ListView popListView;
	private PopupWindownListAdapter popAdapter;
	
	private PopupWindow morePopupwindow;
	private List<Integer> popMenuImg;
	/**
	 * Menu labels in display order; popItemClickListener compares the tapped label against these
	 * exact texts, so changing a label here also needs the matching branch changed. MENU_RES gives
	 * the icon for the same index.
	 */
	private static final String[] MENU_STRINGS = new String[] { "地图模式查看",
		"只看女", "只看男", "查看全部", "清除位置并退出", "取消" };

	private static final Integer[] MENU_RES = new Integer[] {
		R.drawable.icon_menu_watch_ditu, R.drawable.icon_menu_watch_woman,
		R.drawable.icon_menu_watch_man, R.drawable.icon_menu_watch_all,
		R.drawable.icon_menu_position_clear, R.drawable.icon_menu_cancel};

	private View morePopView;
	private DisplayImageOptions options1;
	private DisplayImageOptions options2;

	/**
	 * 0 shows everyone, 1 keeps only sex 1, 2 keeps everyone whose sex is not 1.
	 */
	private int sexstate = 0;
	/**
	 * 0 disables the time filter; 1, 2 and 3 keep users whose time lies within 15 minutes, 1 hour
	 * or 24 hours of now.
	 */
	private int timestate = 0;
	/**
	 * Set after the map app is launched so repeated menu taps do not start it again; onResume
	 * clears it when the user comes back.
	 */
	private boolean ismapon = false;
	public ImageLoader mImageLoader = ImageLoader.getInstance();
	private static final String CLEAR_URL = "http://app.studyapp.example/app/UserHandler/UserEdit.ashx?method=UpdatePrivacy";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nearbyfriends);
		mContext = this;
		// The stored friend id is used as this user's id in requests; a missing id becomes an
		// empty string.
		userID = SharedUtil.getFriendId(mContext);
		if (userID == null) {
			userID = "";
		}
		pd = new MyProgressDialog(mContext);
		// Used for rows with sex 0 or 2, with the female head image as placeholder; options2 below
		// is used for sex 1.
		options1 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.head_women) // 设置图片加载过程中显示的图片
				.showImageForEmptyUri(R.drawable.head_women)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.showImageOnFail(R.drawable.head_women)// 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(false)// 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(10))// 是否设置为圆角，弧度为多少
				.build();

		options2 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.head_man) // 设置图片加载过程中显示的图片
				.showImageForEmptyUri(R.drawable.head_man)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.showImageOnFail(R.drawable.head_man)// 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(false)// 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(10))// 是否设置为圆角，弧度为多少
				.build();
		popMenu = Arrays.asList(MENU_STRINGS);
		popMenuImg = Arrays.asList(MENU_RES);
		//==================底部加载条===========
		mListViewFooter = LayoutInflater.from(mContext).inflate(
				R.layout.listview_footer, null, false);
		// The footer's rotating icon uses a linear interpolator so it spins at an even speed.
		final Animation rotateAnimation = AnimationUtils.loadAnimation(mContext, R.anim.update_loading_progressbar_anim);
		LinearInterpolator lin = new LinearInterpolator();
		rotateAnimation.setInterpolator(lin);
		ll_loading = (LinearLayout)mListViewFooter.findViewById(R.id.ll_loading);
		tv_loading = (TextView)mListViewFooter.findViewById(R.id.tv_loading);
		iv_reflsh = (ImageView)mListViewFooter.findViewById(R.id.iv_reflsh);
		iv_reflsh.setAnimation(rotateAnimation);
		
		
		rl_topView = (RelativeLayout) findViewById(R.id.rl_topView);
		rl_topView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the title bar jumps the list back to the first row.
				listview.setSelection(0);
			}
		});
		
		topTitle = (TextView) findViewById(R.id.top_title);
		topTitle.setText("附近学友");
		leftImage = (ImageView) findViewById(R.id.top_left_image);
		leftImage.setVisibility(View.VISIBLE);
		leftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		topLeft = (TextView) findViewById(R.id.top_left);
		topLeft.setText(ToolsUtil.getResString(this, R.string.discovery));
		topLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		top_right = (TextView) findViewById(R.id.top_right);
		top_right.setText("···");
		top_right.setVisibility(View.VISIBLE);
		top_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMorePopupwindow(top_right, rl_topView);
			}
		});
		listview = (ListView) findViewById(R.id.lv_friendlist_view);
		listview.addFooterView(mListViewFooter);
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Value of lastItem from the previous onScroll call, used to tell whether the visible
			// range moved toward the end.
			int tempItem = 0;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (friendListAdapter == null) {
					return;
				}
				// While a fling or drag is in progress the adapter sets placeholder heads only;
				// when scrolling stops, the refresh below makes visible rows load their real
				// photos.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {// 停止滚动
					Logger.d("","停止滚动，加载图片");
					friendListAdapter.setScrollState(false);
					friendListAdapter.notifyDataSetChanged();
				} else {
					friendListAdapter.setScrollState(true);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Loads the next page only when nothing is loading, the last visible position grew
				// since the last call, and it equals the adapter count. Because of the footer,
				// getAdapter returns a wrapper whose count is the rows plus one, so with 20 rows,
				// first visible 12 and 9 visible give 21, which triggers updateList.
				int lastItem = firstVisibleItem + visibleItemCount;
				if (!isLoading && lastItem > 0 && lastItem-tempItem > 0) {
					if (lastItem == listview.getAdapter().getCount()) {
						updateList();
					}
				}
				tempItem = lastItem;
			}
		});
		listview.setOnItemClickListener(friendItemClickListener);

		sc_view = (SwipeRefreshLayout) findViewById(R.id.sc_view);
		sc_view.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			public void onRefresh() {
				// A pull-to-refresh reruns the whole search, replacing the lists and resetting
				// paging.
				searchList();
			}
		});
		sc_view.setColorScheme(android.R.color.holo_green_dark,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);
		initdata();
	}
	@Override
	public void onResume() {
		super.onResume();
		// Lets openMap launch the map again after the user returns to this screen.
		ismapon = false;
	}
	
	/**
	 * 清除服务器上保存的位置信息
	 */
	public void clearPosition(){
		// IsAllowMe 0 asks the server to stop sharing this user's position; the token is an MD5
		// digest of the method name, the user id and a fixed suffix.
		Map<String, String> params = new HashMap<String, String>();
		params.put("UserId", userID);
		params.put("IsAllowMe", "0");
		params.put("token", MD5Util.md5To32("UpdatePrivacy_" + userID + "_SALT_PLACEHOLDER"));
		PostResquest.LogURL("接口", CLEAR_URL, params, "清除位置");
		SCApplication.mQueue.add(new PostResquest(params, 1, CLEAR_URL, 
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						DialogUtil.showToast(mContext, "清除位置失败，请检查网络后重试");
					}
				}));
	}
	
	/*
	 * 显示"更多"弹出框
	 */
	public void showMorePopupwindow(View parent, View pparent) {
		// The popup, its view and its list adapter are built once on first use and reused on later
		// taps.
		if (morePopupwindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			morePopView = layoutInflater.inflate(
					R.layout.popupwindow_do_more1, null);
			morePopupwindow = new PopupWindow(morePopView,
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			morePopupwindow.setFocusable(true);
			popListView = (ListView) morePopView
					.findViewById(R.id.popListView);
			popListView.setCacheColorHint(0);

			Logger.e("menusize", popMenu.size() + "");
			if (popAdapter==null) {
				popAdapter = new PopupWindownListAdapter(this,
						popMenu, popMenuImg);
				popListView.setAdapter(popAdapter);
			}
			popListView.setOnItemClickListener(popItemClickListener);
		}
		// 设置背景后点击外部才能关闭弹出框
		morePopupwindow.setBackgroundDrawable(new BitmapDrawable());
		morePopupwindow.setOutsideTouchable(true);
		// The drop-down is shifted 20 pixels right and down by the vertical distance between the
		// anchor and the top bar on screen; with the bar at y 50 and the button at y 62, the
		// offset is 12.
		int[] pparentLocation = new int[2];
		pparent.getLocationOnScreen(pparentLocation);
		int[] parentLocation = new int[2];
		parent.getLocationOnScreen(parentLocation);
		morePopupwindow.showAsDropDown(parent, 20,
				parentLocation[1] - pparentLocation[1]);
	}
	
	public AdapterView.OnItemClickListener popItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			String menuName = popMenu.get(position);
			// The map item works even with no results; every other item except clear-and-exit does
			// nothing while list is still null, and the popup is dismissed in every case.
			if (menuName.equals("地图模式查看")) {
				openMap();
			} else if (list == null && !menuName.equals("清除位置并退出")) {
				
			} else if (menuName.equals("只看女")) {
				// Each filter item clears the isload flag on every bean, reapplies ListChoose to
				// the full list, restarts paging at page 0 and installs a new adapter over the new
				// first page.
				for (int i = 0; i < list.size(); i++) {
					list.get(i).setIsload(false);
				}
				if (sexstate != 2) {
					sexstate = 2;
				}
				chooselist = ListChoose(list, sexstate, timestate);
				count = chooselist.size();
				pageIndex = 0;
				templist = FriendListFragment.getList(chooselist,
						pageSize);
				friendListAdapter = new FriendListNewAdapter(
						mContext, templist);
				listview.setAdapter(friendListAdapter);
			} else if (menuName.equals("只看男")) {
				for (int i = 0; i < list.size(); i++) {
					list.get(i).setIsload(false);
				}
				if (sexstate != 1) {
					sexstate = 1;
				}
				chooselist = ListChoose(list, sexstate, timestate);
				count = chooselist.size();
				pageIndex = 0;
				templist = FriendListFragment.getList(chooselist,
						pageSize);
				friendListAdapter = new FriendListNewAdapter(
						mContext, templist);
				listview.setAdapter(friendListAdapter);
			} else if (menuName.equals("查看全部")) {
				for (int i = 0; i < list.size(); i++) {
					list.get(i).setIsload(false);
				}
				if (sexstate != 0) {
					sexstate = 0;
				}
				chooselist = ListChoose(list, sexstate, timestate);
				count = chooselist.size();
				pageIndex = 0;
				templist = FriendListFragment.getList(chooselist,
						pageSize);
				friendListAdapter = new FriendListNewAdapter(
						mContext, templist);
				listview.setAdapter(friendListAdapter);
			} else if (menuName.equals("清除位置并退出")) {
				// The clear request is queued before finish, so its reply is handled after the
				// screen has started closing.
				clearPosition();
				morePopupwindow.dismiss();
				finish();
			} else if (menuName.equals("取消")) {
				
			}
			morePopupwindow.dismiss();
		}
		
	};

	/**
	 * Builds a new list of the beans that pass both filters, leaving the input unchanged. With
	 * sexes 0, 1 and 2, sexstate 2 keeps the sex 0 and sex 2 beans, sexstate 1 keeps only the sex
	 * 1 bean, and sexstate 0 keeps all three.
	 */
	private ArrayList<FriendBean> ListChoose(ArrayList<FriendBean> list,
			int sexstate, int timestate) {
		ArrayList<FriendBean> chooseed = new ArrayList<FriendBean>();
		for (int i = 0; i < list.size(); i++) {
			try {
				boolean isadd = true;
				int sex = list.get(i).getSex();
				if (sexstate == 1) {// 男
					if (sex == 1) {
						isadd = true;
					} else {
						isadd = false;
					}
				} else if (sexstate == 2) {// 女
					if (sex == 1) {
						isadd = false;
					} else {
						isadd = true;
					}
				}
				// The time test parses the bean's time as year-month-day hour:minute:second in the
				// device's default time zone and measures its age from now; a time 10 minutes ago
				// passes state 1, and one 2 hours ago fails state 2 but passes state 3.
				if (isadd && timestate != 0) {
					String timestr = list.get(i).getTime();
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					Date date = sdf.parse(timestr);
					long time = date.getTime();
					long timein = System.currentTimeMillis() - time;
					if (timestate == 1) {// 15分钟内
						if (timein <= (long) 15 * 60 * 1000) {
							isadd = isadd && true;
						} else {
							isadd = false;
						}
					} else if (timestate == 2) {// 1小时内
						if (timein <= (long) 60 * 60 * 1000) {
							isadd = isadd && true;
						} else {
							isadd = false;
						}
					} else if (timestate == 3) {// 24小时内
						if (timein <= (long) 24 * 60 * 60 * 1000) {
							isadd = isadd && true;
						} else {
							isadd = false;
						}
					}
				}
				if (isadd) {
					chooseed.add(list.get(i));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return chooseed;
	}

	public void initdata() {
		// isload makes this first search run once per activity instance; later searches come from
		// pull-to-refresh.
		if (!isload) {
			isload = true;
			String isopen = SharedUtil.isLocationOpen(mContext);
			if (isopen == null || !isopen.equals("1")) {
				DialogUtil.showToast(mContext, "定位服务未开启，您的位置信息可能显示不正确");
			}
			searchList();
		}
	}
	private boolean isload = false;
	/**
	 * Starts true so scrolling cannot trigger paging before the first search finishes.
	 */
	private boolean isLoading = true;
	public AdapterView.OnItemClickListener friendItemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			try {

				// Positions map directly onto templist; tapping the footer gives a position one
				// past the end, and the resulting exception is caught below with no effect.
				FriendBean bean = templist.get(position);
				if (bean != null) {
					// A non-empty stored friend id counts as being logged in; otherwise the user
					// is sent to the login screen.
					if (SharedUtil.getFriendId(mContext) != null
							&& !SharedUtil.getFriendId(mContext).equals("")) {
						Intent intent = new Intent(mContext,
								FriendDetail.class);
						intent.putExtra("friendid", bean.getId());
						intent.putExtra("userID", userID);
						intent.putExtra("headpic", bean.getPhoto());
						intent.putExtra("LEFT_TITLE", "返回");
						mContext.startActivity(intent);
					} else {
						DialogUtil.showToast(mContext, "您还没有登录，无法查看对方资料，请先登录");
						Intent intent = new Intent(mContext,
								LoginActivity.class);
						mContext.startActivity(intent);
					}
				}
			} catch (Exception e) {

			}
		}
	};



	/**
	 * Called when no stored coordinates exist: it ends the progress dialog and refresh spinner and
	 * frees isLoading without sending any request.
	 */
	private void stopLoading() {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		DialogUtil.showToast(mContext, "未检测到您的位置，请在设置中检查您的网络位置服务。");
		sc_view.setRefreshing(false);
		isLoading = false;
	}

	private void searchList() {
		if (pd != null && !pd.isShowing()) {
			// The progress dialog is shown only if it is not already up, so a refresh while
			// loading does not stack dialogs.
			pd = pd.show(mContext, "正在加载附近学友,请稍后...", true, null);
		}
		isLoading = true;
		latitude = SharedUtil.getLatitude(mContext);
		if (latitude == null) {
			latitude = "";
			stopLoading();
		} else {
			longitude = SharedUtil.getLongitude(mContext);
			if (longitude == null) {
				longitude = "";
				stopLoading();
			} else {
				userID = SharedUtil.getFriendId(mContext);
				if (userID == null) {
					userID = "";
				}
				String url = "http://app.studyapp.example/app/FriendHandler/FindFriend.ashx?method=ByPosition";
				// The token is an MD5 digest of the method name, longitude, latitude and a fixed
				// suffix, so it must be rebuilt whenever the coordinates change.
				token = MD5Util.md5To32("ByPosition_" + longitude + "_"
						+ latitude + "_SALT_PLACEHOLDER");
				Map<String, String> params = new HashMap<String, String>();
				params.put("longitude", longitude);
				params.put("latitude", latitude);
				params.put("myLog", longitude);
				params.put("myLat", latitude);
				params.put("radius", String.valueOf(radius));
				// The request's pageIndex is the constant 0 and its pageSize is totalsize; the
				// local pageIndex field is not sent.
				params.put("pageIndex", "0");
				params.put("pageSize", String.valueOf(totalsize));
				params.put("token", token);
				params.put("userID", userID);
				PostResquest.LogURL("接口", url, params, "附近学友");
				SCApplication.mQueue.add(new PostResquest(params, 1, url,
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								String json = NetUtil.JSONTokener(response);
								list = ParserJson.getFriendsParser(json);
								if (list != null && list.size() > 0) {
									// After ToolsUtil.ShowByMeter the filter is reset: chooselist
									// becomes the whole result even if a sex filter was chosen
									// before, and the first page built by
									// FriendListFragment.getList goes to a new adapter.
									list = ToolsUtil.ShowByMeter(list);
									count = list.size();
									chooselist = list;
									templist = FriendListFragment.getList(list,
											pageSize);
									friendListAdapter = new FriendListNewAdapter(
											mContext, templist);
									listview.setAdapter(friendListAdapter);
									pageIndex = 0;
								} else {
									// An empty or unparsed result leaves the old adapter and
									// templist on screen, though list itself is replaced.
									DialogUtil.showToast(mContext, "未搜索到附近学友");
								}
								if (pd != null && pd.isShowing()) {
									pd.dismiss();
								}
								sc_view.setRefreshing(false);
								// isLoading stays true for one more second after the reply, during
								// which onScroll cannot start paging.
								sc_view.postDelayed(new Runnable() {
									public void run() {
										isLoading = false;
									}
								}, 1000);
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								if (pd != null && pd.isShowing()) {
									pd.dismiss();
								}
								PostResquest.showError(mContext);
								sc_view.setRefreshing(false);
								sc_view.postDelayed(new Runnable() {
									public void run() {
										isLoading = false;
									}
								}, 1000);
							}
						}));
			}
		}
	}

	/**
	 * Appends the next page of chooselist to templist, or, once templist holds all count beans,
	 * only shows an end toast. With count 45, pageSize 20 and 20 rows shown, the first call
	 * appends positions 20 to 39, the second appends 40 to 44, and the third sees 45 equal to
	 * count and reports the end.
	 */
	private void updateList() {
		isLoading = true;
		ll_loading.setVisibility(View.VISIBLE);
		iv_reflsh.setVisibility(View.VISIBLE);
		tv_loading.setVisibility(View.VISIBLE);
		if (count == (templist.size())) {
			DialogUtil.showToast(mContext, "已经到底了");
			sc_view.postDelayed(new Runnable() {
				public void run() {
					isLoading = false;
					ll_loading.setVisibility(View.GONE);
					iv_reflsh.setVisibility(View.VISIBLE);
					tv_loading.setVisibility(View.VISIBLE);
					View lastChild = mListViewFooter;
					// After 200 ms the footer is hidden and the list scrolls over 500 ms by the
					// footer's bottom minus the refresh layout's bottom minus 12 dp and one pixel.
					int goback = lastChild.getBottom() - sc_view.getBottom()
							- DensityUtil.dip2px(mContext, 12) - 1;
					listview.smoothScrollBy(goback, 500);
				}
			}, 200);

		} else {
			pageIndex += 1;
			// pageIndex was just incremented, so pageIndex + 1 is the 1-based page to append;
			// templist is changed in place and the same object goes back to the adapter.
			templist = refleshList(templist, chooselist, (pageIndex + 1));
			friendListAdapter.setList(templist);
			friendListAdapter.notifyDataSetChanged();
			sc_view.postDelayed(new Runnable() {
				public void run() {
					isLoading = false;
					ll_loading.setVisibility(View.GONE);
					iv_reflsh.setVisibility(View.VISIBLE);
					tv_loading.setVisibility(View.VISIBLE);
					View lastChild = mListViewFooter;
					int goback = lastChild.getBottom() - sc_view.getBottom()
							- DensityUtil.dip2px(mContext, 12) - 1;
					listview.smoothScrollBy(goback, 500);
				}
			}, 200);
		}
	}

	private void openMap() {
		if (!ismapon) {
			String installapk = "com.alrovia.map";
			// An empty install record means the map app is treated as missing, so a download
			// dialog is shown; tapping its install-complete view calls openMap again to launch it.
			if (SharedUtil.getinstall(mContext, installapk).equals("")) {
				ZenlaViaDownloadDialog alert = new ZenlaViaDownloadDialog(
						mContext, R.style.DataDialog, "学友电子书地图插件",
						installapk,
						new ZenlaViaDownloadDialog.InstallCompleteListener() {

							@Override
							public void onClick(View v) {
								if (v == ZenlaViaDownloadDialog.tv_install_complete) {
									openMap();
								}
							}
						});
				alert.show();
			} else {
				SharedUtil.getupdate(mContext, installapk).equals("0");
				if (!SharedUtil.isLocationOpen(mContext).equals("1")) {
					DialogUtil.showToast(mContext,
							"未检测到您的位置，请在设置中检查您的网络位置服务。");
				}
				Intent intent = new Intent();
				// The map app's activity is started by explicit class name in a new task, carrying
				// the unfiltered list and the stored coordinates rather than the filtered rows.
				intent.setClassName(mContext,
						"com.alrovia.map.MainActivity");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("friendlist", list);
				intent.putExtra("latitude", SharedUtil.getLatitude(mContext));
				intent.putExtra("longitude", SharedUtil.getLongitude(mContext));
				userID = SharedUtil.getFriendId(mContext);
				if (userID == null) {
					userID = "";
				}
				intent.putExtra("userID", userID);
				mContext.startActivity(intent);
				ismapon = true;
			}
		}
	}

	/**
	 * Appends source items for the 1-based page to target and returns target itself. n caps the
	 * range at count, so with count 45, pageSize 20 and page 3 it copies positions 40 to 44.
	 * Target must already hold exactly the earlier pages, or rows are skipped or repeated.
	 */
	private ArrayList<FriendBean> refleshList(ArrayList<FriendBean> target,
			ArrayList<FriendBean> source, int page) {
		int n = 0;
		if (count < pageSize * page) {
			n = count;
		} else {
			n = page * pageSize;
		}
		for (int j = pageSize * (page - 1); j < n; j++) {
			target.add(source.get(j));
		}
		return target;
	}

	/**
	 * Adapter over a list it does not copy; setList swaps the reference, and callers call
	 * notifyDataSetChanged afterwards.
	 */
	public class FriendListNewAdapter extends BaseAdapter {

		private ArrayList<FriendBean> mlist;
		private LayoutInflater inflater;
		/**
		 * True while the list is scrolling; getView then sets a placeholder head instead of
		 * starting an image load.
		 */
		private boolean state = false;

		public FriendListNewAdapter(Context mContext,
				ArrayList<FriendBean> list) {
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.mlist = list;
		}

		public void setList(ArrayList<FriendBean> templist) {
			this.mlist = templist;
		}
		public void setScrollState(boolean b){
			this.state = b;
		}

		public int getCount() {
			return mlist == null ? 0 : mlist.size();
		}

		public Object getItem(int position) {
			return mlist.get(position);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			if (observer != null) {
				super.unregisterDataSetObserver(observer);
			}
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled through ViewHolder tags, so findViewById runs only when a new row
			// is inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.friend_info_new, null);
				holder.tv_friendname = (TextView) convertView
						.findViewById(R.id.tv_friendname);
				holder.tv_disandtime = (TextView) convertView
						.findViewById(R.id.tv_disandtime);
				holder.iv_photo_simple = (ImageView) convertView
						.findViewById(R.id.iv_photo_simple);
				holder.iv_sex = (ImageView) convertView
						.findViewById(R.id.iv_sex);
				holder.tv_sign = (TextView) convertView
						.findViewById(R.id.tv_sign);
				holder.ll_sign = (RelativeLayout) convertView
						.findViewById(R.id.ll_sign);
				convertView.setTag(holder); // 为view设置标签
			} else {
				holder = (ViewHolder) convertView.getTag(); // 取出holder
			}
			FriendBean bean = mlist.get(position);
			if (bean != null) {
				// A non-empty remark is shown in place of the user's name.
				if (bean.getRemark() != null && !bean.getRemark().equals("")) {
					holder.tv_friendname.setText(bean.getRemark());
				} else {
					holder.tv_friendname.setText(bean.getName());
				}
				holder.tv_disandtime.setText(bean.getDistance());
				// Cancels any load still pending for a recycled image view so an older row's photo
				// cannot land in this one.
				mImageLoader.cancelDisplayTask(holder.iv_photo_simple);
				// Sex 0 shows no sex icon and the female placeholder; 1 shows the male icon and
				// placeholder; 2 shows the female icon and placeholder.
				if (bean.getSex() == 0) {
					holder.iv_sex.setVisibility(View.GONE);
					if (state) {
						holder.iv_photo_simple.setImageResource(R.drawable.head_women);
					} else {
						mImageLoader.displayImage(bean.getPhoto(),
								holder.iv_photo_simple, options1);
					}
				} else if (bean.getSex() == 1) {
					if (state) {
						holder.iv_photo_simple.setImageResource(R.drawable.head_man);
					} else {
						mImageLoader.displayImage(bean.getPhoto(),
								holder.iv_photo_simple, options2);
					}
					holder.iv_sex.setVisibility(View.VISIBLE);
					holder.iv_sex.setImageResource(R.drawable.iv_male);
				} else if (bean.getSex() == 2) {
					if (state) {
						holder.iv_photo_simple.setImageResource(R.drawable.head_women);
					}else {
						mImageLoader.displayImage(bean.getPhoto(),
								holder.iv_photo_simple, options1);
					}
					holder.iv_sex.setVisibility(View.VISIBLE);
					holder.iv_sex.setImageResource(R.drawable.iv_female);
				}
				// INVISIBLE rather than GONE keeps the sign area's space in the row layout when
				// there is no sign.
				if (bean.getSign().equals("")) {
					holder.ll_sign.setVisibility(View.INVISIBLE);
				} else {
					holder.ll_sign.setVisibility(View.VISIBLE);
					holder.tv_sign.setText(bean.getSign());
				}
			}
			return convertView;
		}

		public class ViewHolder {
			public TextView tv_friendname, tv_disandtime, tv_sign;
			public RelativeLayout ll_sign;
			public ImageView iv_photo_simple, iv_sex;
		}
	}
}
