/*
 * Shows users near the stored location in a pull-to-refresh list, with local filtering by sex and
 * last-login age, local paging, and a hand-off to a separate map activity. searchList posts one
 * request for up to totalsize records within radius, sorts the reply and keeps it in list.
 * ListChoose narrows list into chooselist, and refleshList copies chooselist into templist one
 * pageSize slice at a time as scrolling reaches the footer. The adapter renders whatever templist
 * it holds and defers avatar downloads while the list scrolls. isLoading is shared by searchList,
 * updateList and the scroll listener so loads do not overlap, and initdata has to run after
 * onCreateView because the load path touches views created there.
 */
package com.alrovia.hudong;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.alrovia.BaseFragment;
import com.alrovia.ChooseDialog;
import com.alrovia.FriendListFragment;
import com.alrovia.LoginActivity;
import com.alrovia.R;
import com.alrovia.SCApplication;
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
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 周边半径内学友
 */
@SuppressLint({ "SimpleDateFormat", "InlinedApi" })
public class NearbyFriendsFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	private Activity mContext;
	private ListView listview;
	private View mListViewFooter;
	// Whole server result, sorted by distance in onResponse; the filter dialog and the map launch
	// both read it.
	private ArrayList<FriendBean> list;
	// Subset of list that passes the current filters; refleshList takes its pages from here.
	private ArrayList<FriendBean> chooselist;
	// Rows currently shown: a prefix of chooselist that grows by pageSize per scroll-load.
	private ArrayList<FriendBean> templist;
	// Zero-based index of the last page appended; refleshList receives pageIndex + 1 as a
	// one-based page number.
	private int pageIndex = 0;
	private int pageSize = 20;
	// Sent as the request's pageSize, so one request fetches up to 200 records, which are then
	// paged locally in slices of pageSize.
	private int totalsize = 200;
	// Holds the size of chooselist; updateList compares it with templist.size() to detect that
	// every row is shown.
	private int count = 0;// 主表记录总数
	private int radius = 20;// 半径
	private TextView tv_loading;
	private ImageView iv_reflsh;
	private LinearLayout ll_loading;
	private FriendListNewAdapter friendListAdapter = null;
	private String token;
	// Filter choices kept across dialog openings: sexstate 0 keeps all, 1 keeps sex 1, 2 drops sex
	// 1; timestate 0 keeps all, 1, 2 and 3 limit last-login age to 15 minutes, 1 hour and 24
	// hours.
	private int sexstate = 0;
	private int timestate = 0;
	// 是否打开地图插件了
	private boolean ismapon = false;

	// 加载图片的对象
	public ImageLoader mImageLoader = ImageLoader.getInstance();
	// Avatar options for sex 0 and 2, using the women placeholder while loading, for an empty URI
	// and on failure; cached on disk only, corners rounded by 20.
	private DisplayImageOptions options1;
	// Same as options1 but with the man placeholder, used for sex 1.
	private DisplayImageOptions options2;
	private MyProgressDialog pd;
	// Set by the first initdata call so later calls do nothing; after that only the swipe gesture
	// reloads.
	private boolean isload = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		// Normalised to an empty string when no friend id is stored.
		userID = SharedUtil.getFriendId(mContext);
		if (userID == null) {
			userID = "";
		}
		pd = new MyProgressDialog(mContext);
		options1 = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.head_women)
				.showImageForEmptyUri(R.drawable.head_women)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).showImageOnFail(R.drawable.head_women)
				.cacheInMemory(false).cacheOnDisc(true)
				.considerExifParams(true).displayer(new RoundedBitmapDisplayer(20)).build();
		options2 = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.head_man)
				.showImageForEmptyUri(R.drawable.head_man)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.showImageOnFail(R.drawable.head_man).cacheInMemory(false)
				.cacheOnDisc(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(20)).build();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-enables the map button on return, since ismapon blocks a second launch after one has
		// started.
		ismapon = false;
	}

	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.nearbyfriends, container, false);
		view.setOnClickListener(this);
		// Footer inflated once; updateList shows its loading row while a page is appended.
		mListViewFooter = LayoutInflater.from(mContext).inflate(R.layout.listview_footer, null, false);
		Animation rotateAnimation = AnimationUtils.loadAnimation(mContext, R.anim.update_loading_progressbar_anim);
		LinearInterpolator lin = new LinearInterpolator();
		rotateAnimation.setInterpolator(lin);
		ll_loading = (LinearLayout) mListViewFooter.findViewById(R.id.ll_loading);
		tv_loading = (TextView) mListViewFooter.findViewById(R.id.tv_loading);
		iv_reflsh = (ImageView) mListViewFooter.findViewById(R.id.iv_reflsh);
		iv_reflsh.setAnimation(rotateAnimation);

		RelativeLayout rl_topView = (RelativeLayout) view.findViewById(R.id.rl_topView);

		rl_topView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the title bar jumps back to the first row.
				listview.setSelection(0);

			}
		});
		topTitle = (TextView) view.findViewById(R.id.top_title);
		topTitle.setText("全部附近学友");
		topLeft = (TextView) view.findViewById(R.id.top_left);
		topLeft.setText("筛选");
		topLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog opens with the current sexstate and timestate, and this listener
				// writes the new choices straight into those fields.
				alert = new ChooseDialog(mContext, R.style.DataDialog, sexstate, timestate, new ChooseDialog.ChooseDialogListener() {

					public void onClick(View view) {
						switch (view.getId()) {
						case R.id.tv_sure:
							// 确定
							if (list == null) {
								alert.dismiss();
								break;
							}
							for (int i = 0; i < list.size(); i++) {
								list.get(i).setIsload(false);
							}
							// Filtering restarts paging: count becomes the filtered size and
							// pageIndex 0, so the next scroll-load appends page 2 of chooselist.
							chooselist = ListChoose(list, sexstate, timestate);
							count = chooselist.size();
							pageIndex = 0;
							templist = FriendListFragment.getList(chooselist, pageSize);
							friendListAdapter = new FriendListNewAdapter(mContext, templist);
							listview.setAdapter(friendListAdapter);
							alert.dismiss();
							break;
						case R.id.rl_sex_all:
							if (sexstate != 0) {
								sexstate = 0;
								// The static call refreshes the dialog's highlighted row; tapping
								// the row already selected changes nothing.
								ChooseDialog.setSexViews(sexstate);
							}
							break;
						case R.id.rl_sex_man:
							if (sexstate != 1) {
								sexstate = 1;
								ChooseDialog.setSexViews(sexstate);
							}
							break;
						case R.id.rl_sex_women:
							if (sexstate != 2) {
								sexstate = 2;
								ChooseDialog.setSexViews(sexstate);
							}

							break;
						case R.id.rl_timestate1:
							if (timestate != 1) {
								timestate = 1;
								ChooseDialog.setTimeViews(timestate);
							}

							break;
						case R.id.rl_timestate2:
							if (timestate != 2) {
								timestate = 2;
								ChooseDialog.setTimeViews(timestate);
							}

							break;
						case R.id.rl_timestate3:
							if (timestate != 3) {
								timestate = 3;
								ChooseDialog.setTimeViews(timestate);
							}

							break;
						case R.id.rl_timestate0:
							if (timestate != 0) {
								timestate = 0;
								ChooseDialog.setTimeViews(timestate);
							}

							break;
						case R.id.tv_canser:
							// 取消
							alert.dismiss();

							break;
						}

					}
				});
				alert.show();

			}
		});
		top_right = (TextView) view.findViewById(R.id.top_right);
		top_right.setText("地图");
		top_right.setVisibility(View.VISIBLE);

		top_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 启地图
				if (!ismapon) {
					String installapk = "com.alrovia.map";
					// An empty install record opens the download dialog; its install-complete
					// callback clicks this button again so the launch branch runs with the plugin
					// present.
					if (SharedUtil.getinstall(mContext, installapk).equals("")) {
						ZenlaViaDownloadDialog alert = new ZenlaViaDownloadDialog(mContext, R.style.DataDialog,
								"示例电子书地图插件", installapk, new ZenlaViaDownloadDialog.InstallCompleteListener() {
									@Override
									public void onClick(View view) {
										if (view == ZenlaViaDownloadDialog.tv_install_complete) {
											top_right.performClick();
										}

									}
								});
						alert.show();
					} else {
						String sversion = SharedUtil.getupdate(mContext, installapk);
						if (sversion.equals("0")) {

						}
						// 检测定位服务
						String flag = SharedUtil.isLocationOpen(mContext);
						// A location flag other than "1" only warns; the map still launches with
						// the stored coordinates.
						if (!flag.equals("1")) {
							DialogUtil.showToast(mContext, "未检测到您的位置，请在设置中检查您的网络位置服务。");
						}
						Intent intent = new Intent();
						intent.setClassName(mContext, "com.alrovia.map.MainActivity");
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// The map receives the whole unfiltered result, not chooselist or
						// templist.
						intent.putExtra("friendlist", list);
						intent.putExtra("latitude", SharedUtil.getLatitude(mContext));
						intent.putExtra("longitude", SharedUtil.getLongitude(mContext));
						// Read again because the stored friend id may have changed since onCreate.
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
		});

		listview = (ListView) view.findViewById(R.id.lv_friendlist_view);
		// listView脚部添加一个行，做动画效果
		listview.addFooterView(mListViewFooter);
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			// lastItem from the previous callback, so a load starts only when the view has moved
			// further down.
			int tempItem = 0;

			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				if (friendListAdapter == null) {
					return;
				}
				// While scrolling the adapter draws placeholders; on idle the redraw lets it start
				// the avatar downloads.
				if (scrollState == SCROLL_STATE_IDLE) {
					// 如果停止滚动，则加载图片
					Logger.d("", "停止滚动，加载图片");
					friendListAdapter.setScrollState(false);
					friendListAdapter.notifyDataSetChanged();
				} else {
					friendListAdapter.setScrollState(true);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				int lastItem = firstVisibleItem + visibleItemCount - 0;
				// Example: 20 rows plus the footer give a count of 21; first 14 and visible 7 make
				// lastItem 21, which starts updateList when not loading and lastItem grew.
				if (!isLoading && lastItem > 0 && lastItem - tempItem > 0
						&& lastItem == listview.getAdapter().getCount()) {
					updateList();
				}
				tempItem = lastItem;
			}
		});
		listview.setOnItemClickListener(this);

		sc_view = (SwipeRefreshLayout) view.findViewById(R.id.sc_view);
		sc_view.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Swiping re-runs the full search, which replaces list and resets paging.
				searchList();
			}
		});
		sc_view.setColorScheme(android.R.color.holo_green_dark, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);

		return view;
	}

	// Returns a new list holding the beans that pass both filters, in their original order; list
	// itself is not changed.
	private ArrayList<FriendBean> ListChoose(ArrayList<FriendBean> list, int sexstate, int timestate) {
		ArrayList<FriendBean> chooseed = new ArrayList<FriendBean>();
		try {

			for (int i = 0; i < list.size(); i++) {
				boolean isadd = true;
				int sex = list.get(i).getSex();
				// sexstate 1 keeps only sex 1, while sexstate 2 drops only sex 1, so beans with
				// sex 0 or 2 pass it.
				if (sexstate == 1) {// 男
					if (sex == 1) {

					} else {
						continue;
					}
				} else if (sexstate == 2) {// 女
					if (sex == 1) {
						continue;
					} else {

					}
				}
				// 最后登录时间
				String timestr = list.get(i).getTime();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// An unparsable login time leaves timein at 0: the bean is skipped under any time
				// filter and kept when timestate is 0.
				long timein = 0;
				try {
					Date date = sdf.parse(timestr);
					long time = date.getTime();
					// A login time in the future makes timein negative, so the bean passes every
					// time window.
					timein = System.currentTimeMillis() - time;
				} catch (Exception e) {
					if (timestate != 0) {
						continue;
					}
				}
				if (timestate == 1) {// 15分钟
					// Example: a login 10 minutes ago gives 600000 ms, which is within 900000 and
					// kept; 20 minutes gives 1200000 and is skipped.
					if (timein <= 15 * 60 * 1000) {

					} else {
						continue;
					}
				} else if (timestate == 2) {// 1小时
					if (timein <= 60 * 60 * 1000) {

					} else {
						continue;
					}
				} else if (timestate == 3) {// 24小时
					if (timein <= 24 * 60 * 60 * 1000) {

					} else {
						continue;
					}
				}
				if (isadd) {
					chooseed.add(list.get(i));
				}
			}

		} catch (Exception e) {
			// Any other failure returns the matches collected so far.
			e.printStackTrace();
		}
		return chooseed;
	}

	/**
	 * 填充数据
	 */
	public void initdata() {
		if (!isload) {
			isload = true;

			try {
				// 检测是否为默认位置
				String slatitude = SharedUtil.getLatitude(mContext);
				String slongtitude = SharedUtil.getLongitude(mContext);
				if (slatitude != null && slongtitude != null) {
					// Compares with a fixed coordinate pair this code treats as the default
					// location; it only warns, and the search still runs.
					if (slatitude.equals("30.505481") && slongtitude.equals("114.407563")) {
						DialogUtil.showToast(mContext, "定位服务未开启，您的位置信息可能显示不正确");
					}
				}
				searchList();
			} catch (Exception e) {
			}
		}
	}

	private String latitude;
	private String longitude;
	private String userID;

	private void stopLoading() {
		// Ends a load without waiting, used when no coordinates are stored; unlike the response
		// paths it clears isLoading at once.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		sc_view.setRefreshing(false);
		isLoading = false;
	}

	private void searchList() {
		if (pd != null && !pd.isShowing()) {
			// The dialog is shown only when not already visible, so a swipe during a load does not
			// stack dialogs.
			pd = pd.show(mContext, "正在加载附近学友,请稍后...", true, null);
		}
		isLoading = true;
		latitude = SharedUtil.getLatitude(mContext);
		// Missing coordinates end the load before any request is sent.
		if (latitude == null) {
			latitude = "";
			stopLoading();
			return;
		}
		longitude = SharedUtil.getLongitude(mContext);
		if (longitude == null) {
			longitude = "";
			stopLoading();
			return;
		}
		userID = SharedUtil.getFriendId(mContext);
		if (userID == null) {
			userID = "";
		}
		// The token is the MD5 of the method name, longitude, latitude and a fixed suffix joined
		// by underscores, so it changes whenever the coordinates do.
		token = MD5Util.md5To32("ByPosition_" + longitude + "_" + latitude + "_" + "TOKEN_SALT");
		Map<String, String> params = new HashMap<String, String>();
		params.put("longitude", longitude);
		params.put("latitude", latitude);
		// The same coordinates go out under both pairs of names.
		params.put("myLog", longitude);
		params.put("myLat", latitude);
		params.put("radius", String.valueOf(radius));
		// Always asks for the first server page; later pages are cut locally from this single
		// result.
		params.put("pageIndex", "0");
		params.put("pageSize", String.valueOf(totalsize));
		params.put("token", token);
		params.put("userID", userID);
		String url = "http://app.friends.example/app/FriendHandler/FindFriend.ashx?method=ByPosition";
		PostResquest.LogURL("接口", url, params, "附近学友");
		SCApplication.mQueue.add(new PostResquest(params, Request.Method.POST, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				String json = NetUtil.JSONTokener(response);
				// An empty or unparsable reply keeps the previous adapter and only shows a toast.
				list = ParserJson.getFriendsParser(json);
				if (list != null && list.size() > 0) {
					// 按照距离排序
					list = ToolsUtil.ShowByMeter(list);
					count = list.size();
					chooselist = list;
					templist = FriendListFragment.getList(list, pageSize);
					friendListAdapter = new FriendListNewAdapter(mContext, templist);
					listview.setAdapter(friendListAdapter);
					pageIndex = 0;
				} else {
					DialogUtil.showToast(mContext, "未搜索到附近学友");
				}
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				sc_view.setRefreshing(false);
				// isLoading is cleared one second later, so scroll callbacks fired right after the
				// new adapter is attached cannot start updateList.
				sc_view.postDelayed(new Runnable() {
					@Override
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
				// A failed request keeps whatever list is already shown.
				PostResquest.showError(mContext);
				sc_view.setRefreshing(false);
				sc_view.postDelayed(new Runnable() {
					@Override
					public void run() {
						isLoading = false;
					}
				}, 1000);
			}
		}));

	}

	private SwipeRefreshLayout sc_view;
	// Starts true so scrolling cannot page before the first search finishes.
	private boolean isLoading = true;

	/**
	 * 加载更多
	 */
	private void updateList() {
		isLoading = true;
		ll_loading.setVisibility(View.VISIBLE);
		iv_reflsh.setVisibility(View.VISIBLE);
		tv_loading.setVisibility(View.VISIBLE);
		// 判断是否到底了
		if (count == templist.size()) {
			DialogUtil.showToast(mContext, "已经到底了");
			sc_view.postDelayed(new Runnable() {
				@Override
				public void run() {
					isLoading = false;
					ll_loading.setVisibility(View.GONE);
					iv_reflsh.setVisibility(View.VISIBLE);
					tv_loading.setVisibility(View.VISIBLE);
					View lastChild = mListViewFooter;
					// Scrolls by the footer's bottom minus the refresh layout's bottom minus 12dp
					// and one pixel; if dip2px gives 24, a footer bottom of 1300 and layout bottom
					// of 1200 yield 75 px over 500 ms.
					int goback = lastChild.getBottom() - sc_view.getBottom()
							- DensityUtil.dip2px(mContext, 12.0F) - 1;
					listview.smoothScrollBy(goback, 500);
				}
			}, 200);
		} else {
			pageIndex++;
			// templist is extended in place with the next slice of chooselist, so the adapter's
			// list grows as well.
			templist = refleshList(templist, chooselist, pageIndex + 1);
			friendListAdapter.setList(templist);
			friendListAdapter.notifyDataSetChanged();
			sc_view.postDelayed(new Runnable() {
				@Override
				public void run() {
					isLoading = false;
					ll_loading.setVisibility(View.GONE);
					iv_reflsh.setVisibility(View.VISIBLE);
					tv_loading.setVisibility(View.VISIBLE);
					View lastChild = mListViewFooter;
					int goback = lastChild.getBottom() - sc_view.getBottom()
							- DensityUtil.dip2px(mContext, 12.0F) - 1;
					listview.smoothScrollBy(goback, 500);
				}
			}, 200);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// Positions map straight onto templist since the list has no header; the footer's
			// position is past its end, and that exception is absorbed by the catch.
			FriendBean bean = templist.get(position);
			if (bean != null) {
				// Only a logged-in user, meaning a non-empty stored friend id, may open a profile;
				// otherwise the login screen opens.
				if (SharedUtil.getFriendId(mContext) != null && !SharedUtil.getFriendId(mContext).equals("")) {
					Intent intent = new Intent(mContext, FriendDetail.class);
					intent.putExtra("friendid", bean.getId());
					// userID holds whatever searchList or the map button last read.
					intent.putExtra("userID", userID);
					intent.putExtra("headpic", bean.getPhoto());
					intent.putExtra("LEFT_TITLE", "返回");
					mContext.startActivity(intent);

				} else {
					DialogUtil.showToast(mContext, "您还没有登录，无法查看对方资料，请先登录");
					Intent intent = new Intent(mContext, LoginActivity.class);
					mContext.startActivity(intent);
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {

	}

	// Renders rows for the list it is given and keeps a reference to it rather than a copy, so
	// changes made to templist show after notifyDataSetChanged.
	public class FriendListNewAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<FriendBean> mlist;

		public FriendListNewAdapter(Context mContext, ArrayList<FriendBean> list) {
			inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mlist = list;
		}

		public void setList(ArrayList<FriendBean> templist) {
			this.mlist = templist;
		}

		// 是否正在滑动
		private boolean state = false;

		/**
		 * 设置是否滑动 true是滑动
		 * 
		 * @param b
		 */
		public void setScrollState(boolean b) {
			state = b;
		}

		public int getCount() {
			// A null list shows as no rows.
			return mlist == null ? 0 : mlist.size();
		}

		public Object getItem(int position) {
			return mlist.get(position);
		}

		public void unregisterDataSetObserver(DataSetObserver observer) {
			// A null observer is ignored rather than passed to the base class.
			if (observer != null) {
				super.unregisterDataSetObserver(observer);
			}
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// Rows are inflated once and their views cached in a ViewHolder tag for reuse while
			// scrolling.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.friend_info, null);
				holder.tv_friendname = (TextView) convertView.findViewById(R.id.tv_friendname);
				holder.tv_disandtime = (TextView) convertView.findViewById(R.id.tv_disandtime);
				holder.rl_sexandage = (RelativeLayout) convertView.findViewById(R.id.rl_sexandage);
				holder.iv_photo_simple = (ImageView) convertView.findViewById(R.id.iv_photo_simple);
				holder.iv_sex = (ImageView) convertView.findViewById(R.id.iv_sex);
				holder.tv_age = (TextView) convertView.findViewById(R.id.tv_age);
				holder.tv_location = (TextView) convertView.findViewById(R.id.tv_location);
				holder.iv_location = (ImageView) convertView.findViewById(R.id.iv_location);

				holder.tv_sign = (TextView) convertView.findViewById(R.id.tv_sign);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			FriendBean bean = mlist.get(position);
			if (bean != null) {
				// A non-empty remark replaces the friend's name.
				if (bean.getRemark() != null && !bean.getRemark().equals("")) {
					holder.tv_friendname.setText(bean.getRemark());
				} else {
					holder.tv_friendname.setText(bean.getName());
				}
				holder.tv_disandtime.setText(bean.getDistance() + " | " + bean.getLogintime());
				holder.tv_age.setText(String.valueOf(bean.getAge()));
				// Cancels any download still bound to a recycled image view so a late image cannot
				// land on the wrong row.
				mImageLoader.cancelDisplayTask(holder.iv_photo_simple);
				// Sex 0 hides the sex mark and uses the women placeholder on gray, 1 shows the man
				// mark on blue, and 2 shows the women mark on red.
				if (bean.getSex() == 0) {
					holder.iv_sex.setVisibility(View.GONE);
					if (state) {
						// 正在滑动，不加载图片
						holder.iv_photo_simple.setImageResource(R.drawable.head_women);
					} else {
						mImageLoader.displayImage(bean.getPhoto(), holder.iv_photo_simple, options1);
					}
					holder.rl_sexandage.setBackgroundResource(R.drawable.corners_bg_gray);
				} else if (bean.getSex() == 1) {
					if (state) {
						// 正在滑动，不加载图片
						holder.iv_photo_simple.setImageResource(R.drawable.head_man);
					} else {
						mImageLoader.displayImage(bean.getPhoto(), holder.iv_photo_simple, options2);
					}
					holder.iv_sex.setVisibility(View.VISIBLE);
					holder.iv_sex.setImageResource(R.drawable.manmark);
					holder.rl_sexandage.setBackgroundResource(R.drawable.corners_bg_blue);
				} else if (bean.getSex() == 2) {
					if (state) {
						// 正在滑动，不加载图片
						holder.iv_photo_simple.setImageResource(R.drawable.head_women);
					} else {
						mImageLoader.displayImage(bean.getPhoto(), holder.iv_photo_simple, options1);
					}
					holder.iv_sex.setVisibility(View.VISIBLE);
					holder.iv_sex.setImageResource(R.drawable.womenmark);
					holder.rl_sexandage.setBackgroundResource(R.drawable.corners_bg_red);
				}
				if (!bean.getLocation().equals("")) {
					holder.tv_location.setText(bean.getLocation());
					holder.iv_location.setVisibility(View.VISIBLE);
					// Because the rows are sorted by distance, the first row is labelled nearest
					// and the last loaded row farthest; with a single row the farthest label wins.
					if (position == 0) {
						holder.tv_location.setText("离你最近  " + bean.getLocation());
					}
					if (position == mlist.size() - 1) {
						holder.tv_location.setText("离你最远  " + bean.getLocation());
					}
				} else {
					holder.tv_location.setText("");
					holder.iv_location.setVisibility(View.INVISIBLE);
				}
				if (bean.getSign().equals("")) {
					holder.tv_sign.setText("这个人很懒，什么也没写。");
				} else {
					holder.tv_sign.setText(bean.getSign());
				}
				// The online state is prefixed to the signature text already set above.
				if (bean.getOnline() == 1) {
					holder.tv_sign.setText("[在线]" + holder.tv_sign.getText().toString());
				} else {
					holder.tv_sign.setText("[离线]" + holder.tv_sign.getText().toString());
				}
			}
			return convertView;
		}

		public class ViewHolder {
			public TextView tv_friendname;
			public TextView tv_disandtime;// 距离和时间
			public TextView tv_sign;
			public TextView tv_age;
			public TextView tv_location;
			public ImageView iv_sex;
			public ImageView iv_photo_simple;
			public ImageView iv_location;
			public RelativeLayout rl_sexandage;

		}

	}

	// Appends rows of one one-based page of source to target and returns target, assuming target
	// already holds the earlier pages. Example: count 45, pageSize 20, page 2 copies indices 20 to
	// 39; page 3 stops at count and copies 40 to 44.
	private ArrayList<FriendBean> refleshList(ArrayList<FriendBean> target, ArrayList<FriendBean> source, int page) {
		int n;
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

	private ChooseDialog alert;
	private TextView topLeft;
	private TextView topTitle;
	private TextView top_right;
}
