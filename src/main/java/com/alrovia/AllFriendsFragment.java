/*
 * Shows the user's friends in two switchable views: a flat list sorted by distance and an
 * expandable list grouped by friend group, plus an exact-match search panel. onCreateView builds
 * the UI and starts a background thread that fetches groups and friends over the network, saves
 * the raw JSON locally on success and falls back to the saved copy otherwise. Results reach the UI
 * thread through handler. From the second onResume on, both lists are rebuilt from the local copy
 * only. The shared state is list (groups), list2 (friends by distance), list3 (friends per group,
 * parallel to list) and isOpen (expanded flag per group).
 */
package com.alrovia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.alrovia.adapter.BookAdapter;
import com.alrovia.adapter.FriendListAdapter;
import com.alrovia.bean.FriendBean;
import com.alrovia.bean.GroupBean;
import com.alrovia.hudong.AddFriendsActivity;
import com.alrovia.hudong.FriendDetail;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.view.MyProgressDialog;

import java.util.ArrayList;

public class AllFriendsFragment extends BaseFragment implements OnClickListener, OnItemClickListener {

	/**
	 * Groups parsed from the groups JSON; index i here matches index i of list3 and of isOpen.
	 */
	ArrayList<GroupBean> list;
	/**
	 * Raw groups JSON (json) and friends JSON (json2), taken from the network or from the local
	 * copy; they are always saved as a pair.
	 */
	String json2, json;
	/**
	 * All friends, sorted by ShowByMeter in ascending meter order; backs the distance list, item
	 * clicks and search.
	 */
	ArrayList<FriendBean> list2;
	/**
	 * One friend list per group, built by matching each friend's group ID against the group at the
	 * same index in list.
	 */
	ArrayList<ArrayList<FriendBean>> list3;
	/**
	 * Results of the latest search, shown in lv_search.
	 */
	ArrayList<FriendBean> listsearch;
	/**
	 * Set on the loader thread from SharedUtil.getFriendId and passed on to the detail and
	 * group-management screens; null until the loader runs.
	 */
	String userID;
	ListView lv_distance;
	ExpandableListView lv_group;
	/**
	 * One listener instance is shared by every avatar displayImage call in GroupAdapter.
	 */
	private ImageLoadingListener animateFirstListener = new BookAdapter.AnimateFirstDisplayListener();
	/**
	 * getChildView uses options for sex 1, options2 for sex 2 and options3 for sex 0.
	 */
	private DisplayImageOptions options, options2, options3;
	TextView topTitle, top_right, tv_group, tv_distance;
	private LinearLayout ll_friends_show, ll_friends_search, ll_group;
	ImageView topLeft, allfriends_img_search, allfriends_img_search2, allfriends_img_close;
	EditText allfriends_edt_search, allfriends_edt_search2;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	/**
	 * Loading dialog shown while the first load in onCreateView runs.
	 */
	private MyProgressDialog pd;
	Activity mContext;
	FrameLayout fl_distanse, fl_group;
	View view;
	/**
	 * Posts results from the loader threads back to the main thread, where adapters may be set.
	 */
	private Handler handler;
	private FriendListAdapter friendAdapter;
	private GroupAdapter groupAdapter = null;
	ListView lv_search;
	private FriendListAdapter searchAdapter;
	TextView tv_searchresult,tv_group_manage;// 搜索后的结果
	/**
	 * Expanded state per group, indexed by group position; the expand and collapse listeners write
	 * it and getGroupView reads it. It is recreated whenever the group list is replaced, so its
	 * length matches the group count.
	 */
	private boolean[] isOpen;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		pd = new MyProgressDialog(mContext);
		// Bound to the activity's main looper, so the Runnables posted from background threads run
		// on the UI thread.
		handler = new Handler(mContext.getMainLooper());
		// Avatar options for sex 1: head_man covers loading, an empty URI and a failure; memory
		// cache off, disk cache on, and corners rounded with radius 20.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.head_man) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.head_man) // 设置图片Uri为空或是错误的时候显示的图片
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.showImageOnFail(R.drawable.head_man) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(false) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.displayer(new RoundedBitmapDisplayer(20)) // 设置成圆角图片
				.build(); // 构建完成
		// Avatar options for sex 2; the same as options except that head_women is the placeholder.
		options2 = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.head_women) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.head_women) // 设置图片Uri为空或是错误的时候显示的图片
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.showImageOnFail(R.drawable.head_women) // 设置图片加载或解码过程中发生错误显示的图片

				.cacheInMemory(false) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.displayer(new RoundedBitmapDisplayer(20)) // 设置成圆角图片
				.build(); // 构建完成
		// Avatar options for sex 0; built the same way as options2.
		options3 = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.head_women) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.head_women) // 设置图片Uri为空或是错误的时候显示的图片
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.showImageOnFail(R.drawable.head_women) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(false) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.displayer(new RoundedBitmapDisplayer(20)) // 设置成圆角图片
				.build(); // 构建完成

	}

	/**
	 * Returns a new list of the same friends in ascending getMeter order, or null for null input;
	 * the input list itself is not reordered. It uses an O(n²) exchange sort on an array copy.
	 * Example: meters [300, 50, 120] go through i=0 (swap 300 and 50 → [50, 300, 120]) and then
	 * i=1 (swap 300 and 120 → [50, 120, 300]).
	 */
	public static ArrayList<FriendBean> ShowByMeter(
			ArrayList<FriendBean> friendlist2) {
		if (friendlist2 == null) return null;
		FriendBean a[] = new FriendBean[friendlist2.size()];
		for (int index = 0; index < a.length; index++) {
			a[index] = friendlist2.get(index);
		}

		// Temporary swap slot; its initial instance is overwritten before it is ever read.
		FriendBean showmoneybean = new FriendBean();
		// 按距离从近到远排序
		for (int i = 0; i < a.length - 1; i++) {
			for (int j = i + 1; j < a.length; j++) {
				if (a[i].getMeter() > a[j].getMeter()) {
					showmoneybean = a[i];
					a[i] = a[j];
					a[j] = showmoneybean;
				}
			}
		}
		// Copies the sorted array into a fresh list; an empty input gives an empty list.
		ArrayList<FriendBean> friendlist4 = new ArrayList<FriendBean>();
		for (int index2 = 0; index2 < a.length; index2++) {
			friendlist4.add(a[index2]);
		}

		return friendlist4;
	}

	/**
	 * Counts onResume calls; the first is skipped because onCreateView already starts the network
	 * load.
	 */
	int resumeCount = 0;

	@Override
	public void onResume() {
		super.onResume();
		// 再次显示时从本地缓存重新载入分组和好友
		if (resumeCount > 0) {
			// Runs on a new thread because it reads local storage and parses JSON. Nothing changes
			// if the user has no saved entry or either parse returns null.
			Runnable mRunnable = new Runnable() {
				@Override
				public void run() {
					String userID = SharedUtil.getFriendId(mContext);
					// A result of n >= 0 is used as the slot of this user's saved data; elsewhere
					// -1 means no entry exists.
					int n = SharedUtil.checkUsers(mContext, userID);
					if (n >= 0) {
						String json = SharedUtil.getGroups(mContext, userID, n);
						String json2 = SharedUtil.getFriends(mContext, userID, n);
						final ArrayList<GroupBean> glist = ParserJson.getGroupsParser(json);
						final ArrayList<FriendBean> flist = ShowByMeter(ParserJson.getFriendsByIdParser(json2));
						if (glist != null && flist != null) {
							// Buckets friends by group ID and keeps their distance order. Example:
							// groups with IDs [1, 2] and friends A(g1), B(g2), C(g1) give [[A, C],
							// [B]]. A friend whose group ID matches no group lands in no bucket.
							final ArrayList<ArrayList<FriendBean>> gflist = new ArrayList<ArrayList<FriendBean>>();
							for (int i = 0; i < glist.size(); i++) {
								GroupBean gb = glist.get(i);
								ArrayList<FriendBean> al = new ArrayList<FriendBean>();
								int id = gb.getGroupID();
								for (int j = 0; j < flist.size(); j++) {
									FriendBean fb = flist.get(j);
									if (id == fb.getGroupID()) {
										al.add(fb);
									}
								}
								gflist.add(al);
							}
							// Swaps all shared state on the main thread. isOpen is rebuilt at the
							// new group count with every group marked collapsed, so getGroupView
							// never reads past its end.
							handler.post(new Runnable() {

								@Override
								public void run() {
									list = glist;
									list3 = gflist;
									isOpen = new boolean[list.size()];
									groupAdapter = new GroupAdapter(mContext, list, list3);
									lv_group.setAdapter(groupAdapter);
									list2 = flist;
									friendAdapter = new FriendListAdapter(mContext, list2);
									lv_distance.setAdapter(friendAdapter);
								}
							});
						}
					}
				}
			};
			new Thread(mRunnable).start();
		}
		resumeCount++;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.allfriends, container, false);
		view.setOnClickListener(this);

		View topView = view.findViewById(R.id.top_view);
		topTitle = (TextView) topView.findViewById(R.id.top_title);
		topTitle.setText("全部好友");

		topLeft = (ImageView) topView.findViewById(R.id.top_left);
		topLeft.setVisibility(View.VISIBLE);
		// The back arrow first closes an open search panel and hides the keyboard; only when
		// search is closed does it leave through onFragmentBackPressed.
		topLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ll_friends_search.getVisibility() == View.VISIBLE) {
					ll_friends_show.setVisibility(View.VISIBLE);
					ll_friends_search.setVisibility(View.GONE);
					ToolsUtil.hideSoftKeyboard(mContext, view);
				}else {
                     onFragmentBackPressed();
				}

			}
		});

		top_right = (TextView) topView.findViewById(R.id.top_right);
		top_right.setText("+添加");
		top_right.setVisibility(View.VISIBLE);
		// Opens the add-friend screen. When the user returns, this fragment's next onResume
		// reloads the lists from the local copy.
		top_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ToolsUtil.hideSoftKeyboard(mContext, view);
				Intent intent = new Intent(mContext, AddFriendsActivity.class);

				mContext.startActivity(intent);
			}
		});

		ll_friends_show = (LinearLayout) view.findViewById(R.id.ll_friends_show);
		ll_friends_search = (LinearLayout) view.findViewById(R.id.ll_friends_search);
		
		ll_group = (LinearLayout) view.findViewById(R.id.ll_group);
		
		
		tv_group = (TextView) view.findViewById(R.id.tv_group);
		tv_distance = (TextView) view.findViewById(R.id.tv_distanse);
		tv_searchresult = (TextView) view.findViewById(R.id.tv_searchresult);
		
		tv_group_manage=(TextView)view.findViewById(R.id.tv_group_manage);
		tv_group_manage.setOnClickListener(this);
		
		lv_distance = (ListView) view.findViewById(R.id.lv_distance);
		lv_search = (ListView) view.findViewById(R.id.lv_search);// 搜索结果的列表
		lv_group = (ExpandableListView) view.findViewById(R.id.lv_group);
		// The distance view is shown by default; the group panel stays hidden until fl_group is
		// tapped.
		lv_distance.setVisibility(View.VISIBLE);
		ll_group.setVisibility(View.GONE);
		
		
		lv_group.setGroupIndicator(null);//去掉自带的分组指示器
        // The collapse and expand listeners keep isOpen in step with the list, so getGroupView can
        // draw the right open or closed indicator.
        OnGroupCollapseListener group_collapse_listener = new OnGroupCollapseListener() {
			
			@Override
			public void onGroupCollapse(int groupPosition) {
				// 分組收起
				isOpen[groupPosition] = false;
			}
		};
		OnGroupExpandListener group_expand_listener = new OnGroupExpandListener() {
			
			@Override
			public void onGroupExpand(int groupPosition) {
				// 分組展开
				isOpen[groupPosition] = true;
			}
		};
		lv_group.setOnGroupCollapseListener(group_collapse_listener);
		lv_group.setOnGroupExpandListener(group_expand_listener);
		lv_group.setOnChildClickListener(new OnChildClickListener() {//子项点击打开好友详情
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, 
					int childPosition, long id) {
				
				// Positions map straight into list3 because the adapter was built from it.
				// Returning false leaves the list's default click handling in place.
				FriendBean bean = list3.get(groupPosition).get(childPosition);//取数据的方法
				if (bean != null) {
					Intent intent = new Intent(mContext, FriendDetail.class);
					intent.putExtra("friendid", bean.getId());
					intent.putExtra("userID", userID);
					intent.putExtra("headpic", bean.getPhoto());
					intent.putExtra("LEFT_TITLE", "返回");
					mContext.startActivity(intent);
				}
				return false;
			}
		});

		allfriends_edt_search = (EditText) view.findViewById(R.id.allfriends_edt_search);
		allfriends_edt_search.setOnClickListener(this);

		allfriends_edt_search2 = (EditText) view.findViewById(R.id.allfriends_edt_search2);
		// The keyboard's Done or Next action runs the same exact-match search as the
		// allfriends_img_search2 button. A blank or whitespace-only query is ignored, and the box
		// is cleared after each search. Returning false lets the editor carry on with its default
		// action.
		allfriends_edt_search2.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {

					String str = allfriends_edt_search2.getText().toString().trim();
					if (!str.equals("")) {
						listsearch = SearchFriends(str, list2);
						searchAdapter = new FriendListAdapter(mContext, listsearch);
						lv_search.setAdapter(searchAdapter);

						tv_searchresult.setVisibility(View.VISIBLE);
						if (listsearch.size() == 0) {
							tv_searchresult.setText("对不起，无搜索结果");
						} else {
							tv_searchresult.setText("搜索到的好友信息如下：");
						}
						allfriends_edt_search2.setText("");
					}
				}

				return false;
			}
		});
		allfriends_img_search = (ImageView) view.findViewById(R.id.allfriends_img_search);
		allfriends_img_close = (ImageView) view.findViewById(R.id.allfriends_img_close);
		allfriends_img_search2 = (ImageView) view.findViewById(R.id.allfriends_img_search2);
		allfriends_img_search2.setOnClickListener(this);
		allfriends_img_close.setOnClickListener(this);

		fl_distanse = (FrameLayout) view.findViewById(R.id.fl_distanse);
		fl_distanse.setOnClickListener(this);

		fl_group = (FrameLayout) view.findViewById(R.id.fl_group);
		fl_group.setOnClickListener(this);

		// pd.show returns the dialog that is now showing, and it is stored back in pd so it can be
		// dismissed later.
		if (pd != null && !pd.isShowing()) {
			pd = pd.show(mContext, "正在加载好友信息...", true, null);
		}
		// 以下是数据载入
		Runnable mRunnable = new Runnable() {
			@Override
			public void run() {
				// Runs on the loader thread, so all network and storage access here stays off the
				// UI thread.
				userID = SharedUtil.getFriendId(mContext);
				// The groups request carries an MD5 token computed from an action prefix, the user
				// ID and a fixed suffix; the friends request below builds its token the same way.
				String MD5token_GetList = MD5Util.md5To32("GetList_" + userID + "_API_SALT");
				json = NetUtil.getGroups(mContext, userID, MD5token_GetList);
				list = ParserJson.getGroupsParser(json);
				
				// Network data is used only when the groups parse succeeds and a stored longitude
				// and latitude both exist. In every other case, and when the friends reply is
				// unusable, both lists come from the local copy if one exists.
				if (list != null) {
					if (SharedUtil.getLongitude(mContext) != null
							&& SharedUtil.getLatitude(mContext) != null) {
						String longitude = SharedUtil.getLongitude(mContext);
						String latitude = SharedUtil.getLatitude(mContext);
						String MD5token_GetFriends = MD5Util.md5To32("GetFriends_" + userID + "_API_SALT");
						json2 = NetUtil.getFriendsById(mContext, userID, longitude, latitude,MD5token_GetFriends);
						
						list2 = ParserJson.getFriendsByIdParser(json2);
						list2 = ShowByMeter(list2);
						// a is the index of "friends" in the raw reply, or -1 when the reply is
						// null or lacks the word. Example: a reply starting {"friends gives 2,
						// which passes a>0.
						int a=json2 == null ? -1 : json2.indexOf("friends");
						// Saves both JSON strings only when at least one group arrived and the
						// friends reply looks valid. A new entry is created when checkUsers
						// returns -1; otherwise slot n is updated.
						if (list.size() > 0&& a>0 ) {// 取得数据时保存到本地
							int n = SharedUtil.checkUsers(mContext, userID);
							if(n == -1){
								SharedUtil.saveMyGroups(mContext, userID, json, json2);
							}else{
								SharedUtil.updateMyGroups(mContext, userID, json, json2, n);
							}
						} else {
							int n = SharedUtil.checkUsers(mContext, userID);
							if (n >= 0) {
								json = SharedUtil.getGroups(mContext, userID, n);
								json2 = SharedUtil.getFriends(mContext, userID, n);
								list = ParserJson.getGroupsParser(json);
								list2 = ParserJson.getFriendsByIdParser(json2);
								list2 = ShowByMeter(list2);
							}
						}
					} else {
						int n = SharedUtil.checkUsers(mContext, userID);
						if (n >= 0) {
							json = SharedUtil.getGroups(mContext, userID, n);
							json2 = SharedUtil.getFriends(mContext, userID, n);
							list = ParserJson.getGroupsParser(json);
							list2 = ParserJson.getFriendsByIdParser(json2);
							list2 = ShowByMeter(list2);
						}
					}
				}  else {
					int n = SharedUtil.checkUsers(mContext, userID);
					if (n >= 0) {
						json = SharedUtil.getGroups(mContext, userID, n);
						json2 = SharedUtil.getFriends(mContext, userID, n);
						list = ParserJson.getGroupsParser(json);
						list2 = ParserJson.getFriendsByIdParser(json2);
						list2 = ShowByMeter(list2);
					}
				}
				// If either list is still null (no usable network data and no saved copy), no
				// adapter is set, and only the dialog dismissal below takes effect.
				if (list != null && list2 != null) {
					final ArrayList<GroupBean> glist = list;
					final ArrayList<FriendBean> flist = list2;
					final boolean[] open = new boolean[glist.size()];// 各分组默认收起
					final ArrayList<ArrayList<FriendBean>> gflist = new ArrayList<ArrayList<FriendBean>>();
					for (int i = 0; i < glist.size(); i++) {
						GroupBean gb = glist.get(i);
						ArrayList<FriendBean> al = new ArrayList<FriendBean>();
						int id = gb.getGroupID();
						for (int j = 0; j < flist.size(); j++) {
							FriendBean fb = flist.get(j);
							if (id == fb.getGroupID()) {
								al.add(fb);
							}
						}
						gflist.add(al);
					}
					// isOpen is assigned before the adapter is set because getGroupView reads it
					// as soon as the list draws.
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							isOpen = open;
							list3 = gflist;
							groupAdapter = new GroupAdapter(mContext, glist, list3);
							lv_group.setAdapter(groupAdapter);
							
							friendAdapter = new FriendListAdapter(mContext, list2);
							lv_distance.setAdapter(friendAdapter);
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
						}
					});
				}

				// This dismissal is posted whatever the outcome, so the dialog also closes when
				// loading fails. When the earlier post has already dismissed it, the isShowing
				// check makes this a no-op.
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						if (pd != null && pd.isShowing()) {
							pd.dismiss();
						}
					}
				});
			}
		};
		new Thread(mRunnable).start();
		// 以上是数据载入
		lv_distance.setOnItemClickListener(this);

		return view;
	}

	@Override
	public void onClick(View v) {
		// Distance tab: highlights the left segment, makes its text white, shows the flat list and
		// hides the group panel; fl_group does the reverse.
		if (v.getId() == R.id.fl_distanse) {
			fl_distanse.setBackgroundResource(R.drawable.corners_bg_left_choose);
			fl_group.setBackgroundResource(R.drawable.corners_bg_right);
			tv_group.setTextColor(getResources().getColor(R.color.black));
			tv_distance.setTextColor(getResources().getColor(R.color.white));
			lv_distance.setVisibility(View.VISIBLE);
			ll_group.setVisibility(View.GONE);
		} else if (v.getId() == R.id.fl_group) {
			fl_distanse.setBackgroundResource(R.drawable.corners_bg_left);
			fl_group.setBackgroundResource(R.drawable.corners_bg_right_choose);
			tv_group.setTextColor(getResources().getColor(R.color.white));
			tv_distance.setTextColor(getResources().getColor(R.color.black));
			lv_distance.setVisibility(View.GONE);
			ll_group.setVisibility(View.VISIBLE);
		} else if (v.getId() == R.id.allfriends_edt_search) {

			// Opening search swaps the normal panel for the search panel, clears earlier results
			// and hides the result label until a search runs.
			ll_friends_show.setVisibility(View.GONE);
			ll_friends_search.setVisibility(View.VISIBLE);

			listsearch = new ArrayList<FriendBean>();
			searchAdapter = new FriendListAdapter(mContext, listsearch);
			lv_search.setAdapter(searchAdapter);

			tv_searchresult.setVisibility(View.GONE);

			// Focus and the soft keyboard are requested 200 ms after the panel becomes visible,
			// not straight away.
			allfriends_edt_search2.postDelayed(new Runnable() {
				@Override
				public void run() {
					allfriends_edt_search2.setFocusable(true);
					allfriends_edt_search2.setFocusableInTouchMode(true);
					allfriends_edt_search2.requestFocus();
					InputMethodManager inputManager = (InputMethodManager) allfriends_edt_search2
							.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(allfriends_edt_search2, 0);
				}
			}, 200);
		}
		if (v.getId() == R.id.allfriends_img_search2) {

			// Trims the query and ignores it when empty. Results come from list2, so they keep
			// distance order; the label reports whether any friend matched.
			String str = allfriends_edt_search2.getText().toString().trim();
			if (!str.equals("")) {
				listsearch = SearchFriends(str, list2);
				searchAdapter = new FriendListAdapter(mContext, listsearch);
				lv_search.setAdapter(searchAdapter);

				tv_searchresult.setVisibility(View.VISIBLE);
				if (listsearch.size() == 0) {
					tv_searchresult.setText("对不起，无搜索结果");
				} else {
					tv_searchresult.setText("搜索到的好友信息如下：");
				}
				allfriends_edt_search2.setText("");
			}
		}

		if (v.getId() == R.id.allfriends_img_close) {
			ll_friends_show.setVisibility(View.VISIBLE);
			ll_friends_search.setVisibility(View.GONE);
			ToolsUtil.hideSoftKeyboard(mContext, view);
		}
		//管理某种类型的分组
		if (v.getId() == R.id.tv_group_manage) {
			// The group list goes through putExtra's Serializable overload, since ArrayList is
			// Serializable; the screen is started with request code 0.
			Intent intent = new Intent(getActivity(), GroupManage.class);
			intent.putExtra("list", list);
			intent.putExtra("userID", userID);
			startActivityForResult(intent, 0);
		}
	}

	// 按ID、昵称或备注精确匹配好友
	private ArrayList<FriendBean> SearchFriends(String str,
			ArrayList<FriendBean> fList) {
		// Returns a new list, which is empty when fList is null (before loading finishes).
		// Matching is case-sensitive whole-string equality on ID, name or remark: "Tom" matches
		// the name "Tom" but not "tom" or "Tommy". A null field never matches, because str is not
		// null.
		ArrayList<FriendBean> alist = new ArrayList<FriendBean>();
		if (fList == null) return alist;
		for (int i = 0; i < fList.size(); i++) {
			FriendBean fb = fList.get(i);
			if (str.equals(fb.getId()) || str.equals(fb.getName())
					|| str.equals(fb.getRemark())) {
				alist.add(fb);
			}
		}
		return alist;
	}

	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {
		// The position indexes list2 directly because lv_distance's adapter was built from that
		// list.
		FriendBean bean = list2.get(position);// 取数据的方法
		if (bean != null) {
			Intent intent = new Intent(mContext, FriendDetail.class);
			intent.putExtra("friendid", bean.getId());
			intent.putExtra("userID", userID);
			intent.putExtra("headpic", bean.getPhoto());
			intent.putExtra("LEFT_TITLE", "返回");
			mContext.startActivity(intent);
		}
	}

	/**
	 * Adapter over the group list and the parallel per-group friend lists; child must hold one
	 * list per group, or getChildrenCount fails. It reads the outer isOpen for the indicators and
	 * the outer image options for the avatars.
	 */
	public class GroupAdapter extends BaseExpandableListAdapter {// 分组列表的适配器

		private LayoutInflater inflater;
		private ArrayList<GroupBean> group;
		private ArrayList<ArrayList<FriendBean>> child;
		private Context mContext;

		public GroupAdapter(Context context, ArrayList<GroupBean> group,
							ArrayList<ArrayList<FriendBean>> child) {
			this.mContext = context;
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.group = group;
			this.child = child;
		}

		@Override
		public int getGroupCount() {
			return group.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return child.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return group.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return child.get(groupPosition).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Group and child IDs are simply their positions, which hasStableIds reports as
			// stable.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		/**
		 * Reuses convertView when one is given. The count label is the bucket size plus "位", so a
		 * group of 3 friends shows "3位".
		 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
								 View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.group_info, null);
			}

			TextView tv_groupname = (TextView) convertView.findViewById(R.id.tv_groupname);
			TextView tv_groupnum = (TextView) convertView.findViewById(R.id.tv_groupnum);
			ImageView iv_isOpen = (ImageView) convertView.findViewById(R.id.iv_isOpen);

			GroupBean gb = group.get(groupPosition);
			tv_groupname.setText(gb.getGroupName());
			tv_groupnum.setText(child.get(groupPosition).size() + "位");
			// The indicator follows isOpen rather than the isExpanded argument, which is why the
			// listeners must keep isOpen current.
			if(isOpen[groupPosition]){
				iv_isOpen.setImageResource(R.drawable.indicator_open);
			}	else{
				iv_isOpen.setImageResource(R.drawable.indicator_close);
			} 

			return convertView;

		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
								 boolean isLastChild, View convertView, ViewGroup parent) {

			// Child rows are inflated once and then recycled through convertView; each field below
			// is set on every call.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.friend_info, null);
			}

			FriendBean bean = child.get(groupPosition).get(childPosition);
			if (bean != null) {
				TextView tv_friendname = (TextView) convertView.findViewById(R.id.tv_friendname);
				TextView tv_disandtime = (TextView) convertView.findViewById(R.id.tv_disandtime);
				RelativeLayout rl_sexandage = (RelativeLayout) convertView.findViewById(R.id.rl_sexandage);
				ImageView iv_photo = (ImageView) convertView.findViewById(R.id.iv_photo_simple);
				ImageView iv_sex = (ImageView) convertView.findViewById(R.id.iv_sex);
				TextView tv_age = (TextView) convertView.findViewById(R.id.tv_age);
				TextView tv_location=(TextView)convertView.findViewById(R.id.tv_location);
				ImageView iv_location=(ImageView)convertView.findViewById(R.id.iv_location);

				TextView tv_sign = (TextView) convertView.findViewById(R.id.tv_sign);

				// A non-empty remark is shown in place of the friend's name.
				if (bean.getRemark() != null && !bean.getRemark().equals("")) {
					tv_friendname.setText(bean.getRemark());
				} else {
					tv_friendname.setText(bean.getName());
				}
				// Shows the distance and the login time joined by " | ".
				tv_disandtime.setText(bean.getDistance()+ " | " + bean.getLogintime());
				tv_age.setText(String.valueOf(bean.getAge()));

				// The sex code picks the avatar options, badge and background: 0 hides the badge
				// on gray, 1 shows the man mark on blue, and 2 shows the woman mark on red.
				if (bean.getSex() == 0) {
					iv_sex.setVisibility(View.GONE);
					mImageLoader.displayImage(bean.getPhoto(), iv_photo, options3, animateFirstListener);
					rl_sexandage.setBackgroundResource(R.drawable.corners_bg_gray);
				} else if (bean.getSex() == 1) {
					iv_sex.setVisibility(View.VISIBLE);
					iv_sex.setImageResource(R.drawable.manmark);
					rl_sexandage.setBackgroundResource(R.drawable.corners_bg_blue);
					mImageLoader.displayImage(bean.getPhoto(), iv_photo, options, animateFirstListener);
				} else if (bean.getSex() == 2) {
					iv_sex.setVisibility(View.VISIBLE);
					iv_sex.setImageResource(R.drawable.womenmark);
					rl_sexandage.setBackgroundResource(R.drawable.corners_bg_red);
					mImageLoader.displayImage(bean.getPhoto(), iv_photo, options2, animateFirstListener);
				}
				// INVISIBLE rather than GONE keeps the location icon's space, so the row layout
				// does not shift.
				if (!bean.getLocation().equals("")) {
					tv_location.setText(bean.getLocation());
					iv_location.setVisibility(View.VISIBLE);
				} else {
					tv_location.setText("");
					iv_location.setVisibility(View.INVISIBLE);
				}
				// An empty signature is replaced by a gray placeholder text; a real one is shown
				// in black.
				if (bean.getSign().equals("")) {
					tv_sign.setText("这个人很懒，什么也没写。");
					tv_sign.setTextColor(mContext.getResources().getColor(
							R.color.gray));
				} else {
					tv_sign.setText(bean.getSign());
					tv_sign.setTextColor(mContext.getResources().getColor(
							R.color.black));
				}
				// The online or offline tag is put in front of whatever text was just set,
				// including the placeholder; 1 means online and any other value means offline.
				if (bean.getOnline() == 1) {
					tv_sign.setText("[在线]"+ tv_sign.getText().toString());
				} else {
					tv_sign.setText("[离线]"+ tv_sign.getText().toString());
				}
			}
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}
}
