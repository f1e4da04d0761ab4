/*
 * Shows the signed-in user's friends in two ways: as expandable sections grouped by group id, and
 * as one flat list sorted by distance. It also offers an exact-match search. onCreate wires the
 * views, then a worker thread fetches groups and friends with MD5-signed requests. It falls back
 * to the locally saved copy when the fetch gives no groups, no friends or no stored location, and
 * it hands the results to the main thread through handler. Later onResume calls rebuild the same
 * lists from the saved copy only. list, list2, list3 and isOpen are shared by the loader threads,
 * GroupAdapter and the click handlers, and list3.get(i) always holds the friends of list.get(i).
 */
package com.alrovia.hudong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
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
import com.alrovia.CiecleActivity;
import com.alrovia.GroupManage;
import com.alrovia.R;
import com.alrovia.adapter.FriendListAdapter;
import com.alrovia.bean.FriendBean;
import com.alrovia.bean.GroupBean;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.view.MyProgressDialog;

import java.util.ArrayList;

public class AllFriendsActivity extends Activity implements
		View.OnClickListener ,AdapterView.OnItemClickListener{
	/**
	 * Holds this activity, used as the context for the dialog, intents, adapters and SharedUtil
	 * calls.
	 */
	private Activity mContext;
	private EditText allfriends_edt_search;
	private EditText allfriends_edt_search2;
	private ImageView allfriends_img_search2, allfriends_img_close;
	private LinearLayout ll_friends_show, ll_friends_search;
	private FrameLayout fl_circle, fl_distanse, fl_group;
	private TextView tv_group, tv_distance, tv_searchresult, tv_group_manage;
	private ListView  lv_distance,lv_search;
	private ExpandableListView lv_group;
	private ImageView topLeft;
	private TextView topTitle;
	private TextView top_right;
	private LinearLayout ll_group;
	/**
	 * Groups in the order parsed from the group JSON; GroupAdapter draws one header per entry.
	 */
	private ArrayList<GroupBean> list;
	/**
	 * Every friend, sorted by ascending meter through ShowByMeter; it backs lv_distance and is
	 * what the search scans.
	 */
	private ArrayList<FriendBean> list2;
	/**
	 * Per-group friend lists, parallel to list by index and built by matching group ids.
	 */
	private ArrayList<ArrayList<FriendBean>> list3;
	/**
	 * Result of the last search, shown in lv_search.
	 */
	private ArrayList<FriendBean> listsearch;
	private FriendListAdapter friendAdapter;
	private FriendListAdapter searchAdapter;
	private GroupAdapter groupAdapter = null;
	/**
	 * Raw group and friend responses, kept so they can be written to or read back from the local
	 * record.
	 */
	private String json;
	private String json2;
	private String userID;
	/**
	 * One expanded flag per group, indexed like list; the expand and collapse listeners set it and
	 * getGroupView reads it.
	 */
	private boolean[] isOpen;
	/**
	 * Bound to the main looper so the worker threads can post view updates.
	 */
	private Handler handler;
	private MyProgressDialog pd;
	/**
	 * Counts onResume calls so the first one, which follows onCreate's own load, is skipped.
	 */
	int resumeCount = 0;
	/********* 加载头像图片相关代码 start *********/
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;// 男性

	private DisplayImageOptions options2;// 女性
	
	private DisplayImageOptions options3;// 未知性
	/********* 加载头像图片相关代码 end *********/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.allfriends);
		mContext = this;
		pd = new MyProgressDialog(mContext);
		handler = new Handler(mContext.getMainLooper());
		// The three option sets differ only in the placeholder drawable; each caches on disk but
		// not in memory, and rounds corners with radius 20.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.head_man)
				.showImageForEmptyUri(R.drawable.head_man)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).showImageOnFail(R.drawable.head_man)
				.cacheInMemory(false).cacheOnDisc(true).considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(20)).build();
		options2 = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.head_women)
		.showImageForEmptyUri(R.drawable.head_women)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).showImageOnFail(R.drawable.head_women)
		.cacheInMemory(false).cacheOnDisc(true).considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(20)).build();
		options3 = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.head_women)
		.showImageForEmptyUri(R.drawable.head_women)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).showImageOnFail(R.drawable.head_women)
		.cacheInMemory(false).cacheOnDisc(true).considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(20)).build();
		View topView = findViewById(R.id.top_view);
		topTitle = (TextView) topView.findViewById(R.id.top_title);
		topTitle.setText(ToolsUtil.getResString(this, R.string.goodfriends));
		// The top bar's back action closes the search panel first, and leaves the screen only when
		// the panel is not open.
		ToolsUtil.exDo(this, topView, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ll_friends_search.getVisibility() == View.VISIBLE) {
					ll_friends_show.setVisibility(View.VISIBLE);
					ll_friends_search.setVisibility(View.GONE);
					ToolsUtil.hideSoftKeyboard(mContext,
							allfriends_edt_search);
				} else {
					finish();
				}
			}
		});
		top_right = (TextView) topView.findViewById(R.id.top_right);
		top_right.setText("+");
		top_right.setTextSize(32);
		top_right.setVisibility(View.VISIBLE);
		// The "+" button hides the keyboard and then opens the add-friend screen.
		top_right.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				ToolsUtil.hideSoftKeyboard(mContext, allfriends_edt_search);
				Intent intent = new Intent(mContext, AddFriendsActivity.class);
				intent.putExtra("LEFT_TITLE", "返回");
				mContext.startActivity(intent);
			}
		});
		ll_friends_show = (LinearLayout) findViewById(R.id.ll_friends_show);
		ll_friends_search = (LinearLayout) findViewById(R.id.ll_friends_search);
		ll_group = (LinearLayout) findViewById(R.id.ll_group);
		tv_group = (TextView) findViewById(R.id.tv_group);
		tv_distance = (TextView) findViewById(R.id.tv_distanse);
		tv_searchresult = (TextView) findViewById(R.id.tv_searchresult);
		tv_group_manage = (TextView) findViewById(R.id.tv_group_manage);
		tv_group_manage.setOnClickListener(this);
		lv_distance = (ListView) findViewById(R.id.lv_distance);
		lv_search=(ListView) findViewById(R.id.lv_search);
		lv_group = (ExpandableListView) findViewById(R.id.lv_group);
		// The screen starts on the group tab, so the distance list is hidden and the group panel
		// shown.
		lv_distance.setVisibility(View.GONE);
		ll_group.setVisibility(View.VISIBLE);
		// Removes the built-in arrow because getGroupView draws its own indicator from isOpen.
		lv_group.setGroupIndicator(null);
		// These two listeners keep isOpen in step with each group's expanded state.
		ExpandableListView.OnGroupCollapseListener onGroupCollapseListener=new ExpandableListView.OnGroupCollapseListener() {
			
			@Override
			public void onGroupCollapse(int groupPosition) {
				isOpen[groupPosition]=false;
			}
		};
		ExpandableListView.OnGroupExpandListener onGroupExpandListener=new ExpandableListView.OnGroupExpandListener() {
			
			@Override
			public void onGroupExpand(int groupPosition) {
				isOpen[groupPosition]=true;
			}
		};
		lv_group.setOnGroupCollapseListener(onGroupCollapseListener);
		lv_group.setOnGroupExpandListener(onGroupExpandListener);
		lv_group.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Reads the friend from list3, the same structure GroupAdapter draws, so positions
				// line up; returning false leaves the click to the list's default handling.
				FriendBean bean=list3.get(groupPosition).get(childPosition);
				if (bean!=null) {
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
		allfriends_edt_search = (EditText) findViewById(R.id.allfriends_edt_search);
		allfriends_edt_search.setOnClickListener(this);
		allfriends_edt_search2 = (EditText) findViewById(R.id.allfriends_edt_search2);
		// Pressing Done or Next runs the same search as the search icon; blank input does nothing,
		// and the field is cleared after a search.
		allfriends_edt_search2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
					if (actionId == EditorInfo.IME_ACTION_DONE||actionId == EditorInfo.IME_ACTION_NEXT) {  
						String str = allfriends_edt_search2.getText().toString().trim();
						if (!str.equals("")) {
							listsearch=SearchFriends(str,list2);
							searchAdapter = new FriendListAdapter(mContext,listsearch);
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
		allfriends_img_close = (ImageView) findViewById(R.id.allfriends_img_close);
		allfriends_img_search2 = (ImageView) findViewById(R.id.allfriends_img_search2);
		allfriends_img_search2.setOnClickListener(this);
		allfriends_img_close.setOnClickListener(this);
		fl_distanse = (FrameLayout) findViewById(R.id.fl_distanse);
		fl_distanse.setOnClickListener(this);
		fl_group = (FrameLayout) findViewById(R.id.fl_group);
		fl_group.setOnClickListener(this);
		fl_circle = (FrameLayout) findViewById(R.id.fl_circle);
		fl_circle.setOnClickListener(this);
		// The progress dialog is shown before the load thread starts and is dismissed by a
		// runnable that thread posts.
		if (pd != null && !pd.isShowing()) {
			pd = pd.show(mContext, "正在加载好友信息...", true, null);
		}
		// Runs on a separate thread because it makes network calls; the results only reach the
		// views through handler.post.
		Runnable mRunnable = new Runnable() {
				@Override
				public void run() {
					userID = SharedUtil.getFriendId(mContext);
					// The request token is the 32-character MD5 of "GetList_" plus the user id and
					// a fixed suffix; the friends request below uses the prefix "GetFriends_".
					String token = MD5Util.md5To32("GetList_" + userID + "_YOUR_API_SALT");
					json = NetUtil.getGroups(mContext, userID, token);
					list = ParserJson.getGroupsParser(json);
					if (list != null) {
						// Friends are fetched only when both longitude and latitude are stored;
						// otherwise the saved copy is used if one exists.
						if (SharedUtil.getLongitude(mContext) != null
								&& SharedUtil.getLatitude(mContext) != null) {
							String longitude = SharedUtil
									.getLongitude(mContext);
							String latitude = SharedUtil.getLatitude(mContext);
							String token2 = MD5Util.md5To32("GetFriends_"
									+ userID + "_YOUR_API_SALT");
							json2 = NetUtil.getFriendsById(mContext, userID,
									longitude, latitude, token2);
							list2 = ParserJson.getFriendsByIdParser(json2);
							list2 = ShowByMeter(list2);
							// The reply counts as having friends only when "friends" occurs after
							// index 0; with a null reply friendsIndex is -1.
							int friendsIndex = json2 == null ? -1 : json2.indexOf("friends");
							if (list.size() > 0 && (friendsIndex > 0)) {// 当有分组和好友时才保存
								// checkUsers returns -1 when the user has no saved record, and
								// otherwise the index n that both the update and the reads use.
								int n = SharedUtil.checkUsers(mContext, userID);
								if (n == -1) {
									SharedUtil.saveMyGroups(mContext, userID,
											json, json2);
								} else {
									SharedUtil.updateMyGroups(mContext, userID,
											json, json2, n);
								}
							} else {// 如果最新获取数据中没有分组或者没有好友,那么载入的是本地保存（之前保存的,如果有的话）的分组与好友信息
								int n = SharedUtil.checkUsers(mContext, userID);
								if (n >= 0) {
									json = SharedUtil.getGroups(mContext,
											userID, n);
									json2 = SharedUtil.getFriends(mContext,
											userID, n);
									list = ParserJson.getGroupsParser(json);
									list2 = ParserJson
											.getFriendsByIdParser(json2);
									list2 = ShowByMeter(list2);
								}
							}
						} else {
							// Without a stored location nothing is fetched for friends, and the
							// groups just fetched are replaced by the saved record when one
							// exists.
							int n = SharedUtil.checkUsers(mContext, userID);
							if (n >= 0) {
								json = SharedUtil
										.getGroups(mContext, userID, n);
								json2 = SharedUtil.getFriends(mContext, userID,
										n);
								list = ParserJson.getGroupsParser(json);
								list2 = ParserJson.getFriendsByIdParser(json2);
								list2 = ShowByMeter(list2);
							}
						}
					} else {
						// The group reply did not parse, so the same saved-record fallback
						// applies.
						int n = SharedUtil.checkUsers(mContext, userID);
						if (n >= 0) {
							json = SharedUtil.getGroups(mContext, userID, n);
							json2 = SharedUtil.getFriends(mContext, userID, n);
							list = ParserJson.getGroupsParser(json);
							list2 = ParserJson.getFriendsByIdParser(json2);
							list2 = ShowByMeter(list2);
						}
					}
					// Groups friends by group id, keeping list2's distance order inside each
					// group; a friend whose id matches no group shows in no section. Example:
					// groups A(1), B(2) and sorted friends x(g2,100m), y(g1,300m), z(g2,500m) give
					// list3 [[y],[x,z]].
					if (list != null && list2 != null) {
						// isOpen is sized to the new group count before any adapter can draw, so
						// every flag starts collapsed.
						isOpen=new boolean[list.size()];
						list3 = new ArrayList<ArrayList<FriendBean>>();
						for (int i = 0; i < list.size(); i++) {
							GroupBean gb = list.get(i);
							ArrayList<FriendBean> al=new ArrayList<FriendBean>();
							int id=gb.getGroupID();
							for (int j = 0; j < list2.size(); j++) {
								FriendBean fb=list2.get(j);
								if (id==fb.getGroupID()) {
									al.add(fb);
								}
							}
							list3.add(al);
						}
						
							// Adapters are created and attached on the main thread, since views
							// may only be touched there.
							handler.post(new Runnable() {
								@Override
								public void run() {
									groupAdapter = new GroupAdapter(mContext, list, list3);
									lv_group.setAdapter(groupAdapter);
									friendAdapter = new FriendListAdapter(mContext,list2);
									lv_distance.setAdapter(friendAdapter);
									if (pd != null && pd.isShowing()) {
										pd.dismiss();
									}
								}
							});
					} 
					// Posted whether or not the lists loaded, so the dialog never stays up after a
					// failed load; when both posts run, the isShowing check makes the second one
					// do nothing.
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
		lv_distance.setOnItemClickListener(this);
		
	}
	/**
	 * Returns a new list sorted by ascending getMeter using an exchange sort, which is O(n²); a
	 * null list gives null and an empty list gives an empty one. Example meters [500,100,300]: at
	 * i=0, 500>100 swaps to [100,500,300]; at i=1, 500>300 swaps to [100,300,500].
	 */
	public static ArrayList<FriendBean> ShowByMeter(ArrayList<FriendBean> list2) {
		if (list2 == null) return null;
		 // 参与排序数组
		FriendBean[] arr = new FriendBean[list2.size()];
		for (int ii = 0; ii < arr.length; ii++) {
			arr[ii] = list2.get(ii);
		 }
		 FriendBean temp=new FriendBean();
		 for (int i=0;i<arr.length-1;i++)
		 {
		  for (int j=i+1;j<arr.length;j++)
		  {
		   if (arr[i].getMeter()>arr[j].getMeter())
		   {
		    temp=arr[i];
		    arr[i]=arr[j];
		    arr[j]=temp;
		   }
		  }
		 }
		 ArrayList<FriendBean> list4 = new ArrayList<FriendBean>();
		for (int iii = 0; iii < arr.length; iii++) {
			list4.add(arr[iii]);
		}
		 
		 return list4;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Every resume after the first reloads from the saved record only, with no network call,
		// so changes written to it elsewhere show up here.
		if (resumeCount > 0) {
			Runnable mRunnable = new Runnable() {
				@Override
				public void run() {
					// These locals shadow the fields, so the worker thread never writes shared
					// state; the fields change only inside the posted runnable.
					String userID = SharedUtil.getFriendId(mContext);
					int n = SharedUtil.checkUsers(mContext, userID);
					if (n >= 0) {
						String json = SharedUtil.getGroups(mContext, userID, n);
						String json2 = SharedUtil.getFriends(mContext, userID,
								n);
						final ArrayList<GroupBean> glist = ParserJson
								.getGroupsParser(json);
						final ArrayList<FriendBean> flist = ShowByMeter(ParserJson
								.getFriendsByIdParser(json2));
						// Builds gflist the same way onCreate builds list3, with each group's
						// friends in distance order.
						if (glist != null && flist != null) {
							final ArrayList<ArrayList<FriendBean>> gflist = new ArrayList<ArrayList<FriendBean>>();
							for (int i = 0; i < glist.size(); i++) {
								GroupBean gb = glist.get(i);
								ArrayList<FriendBean> al=new ArrayList<FriendBean>();
								int id=gb.getGroupID();
								for (int j = 0; j < flist.size(); j++) {
									FriendBean fb=flist.get(j);
									if (id==fb.getGroupID()) {
										al.add(fb);
									}
								}
								gflist.add(al);
							}
							// Swaps groups, per-group lists, flags and adapters together on the
							// main thread, so isOpen always matches the group count the new
							// adapter reports.
							handler.post(new Runnable() {
								@Override
								public void run() {
									list=glist;
									list3=gflist;
									isOpen=new boolean[list.size()];
									groupAdapter = new GroupAdapter(mContext, list, list3);
									lv_group.setAdapter(groupAdapter);
									list2=flist;
									friendAdapter = new FriendListAdapter(mContext,list2);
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
	public void onClick(View v) {
		// The distance tab highlights itself, shows the flat list and hides the group panel; the
		// group tab below reverses each of these.
		if (v.getId() == R.id.fl_distanse) {
			fl_distanse.setBackgroundResource(R.drawable.corners_bg_left_choose);
			fl_group.setBackgroundColor(mContext.getResources().getColor(
					R.color.white));
			tv_group.setTextColor(getResources().getColor(R.color.black));
			tv_distance.setTextColor(getResources().getColor(R.color.white));
			lv_distance.setVisibility(View.VISIBLE);
			ll_group.setVisibility(View.GONE);
		} else if (v.getId() == R.id.fl_group) {
			fl_distanse.setBackgroundResource(R.drawable.corners_bg_left);
			fl_group.setBackgroundColor(mContext.getResources().getColor(
					R.color.corners_bg_right_choose));
			tv_group.setTextColor(getResources().getColor(R.color.white));
			tv_distance.setTextColor(getResources().getColor(R.color.black));
			lv_distance.setVisibility(View.GONE);
			ll_group.setVisibility(View.VISIBLE);
		} else if (v.getId() == R.id.fl_circle) {
			// The circle entry opens CiecleActivity with a back title.
			Intent intent = new Intent(mContext, CiecleActivity.class);
			intent.putExtra("LEFT_TITLE", "返回");
			mContext.startActivity(intent);
		} else if (v.getId() == R.id.allfriends_edt_search) {
			ll_friends_show.setVisibility(View.GONE);
			ll_friends_search.setVisibility(View.VISIBLE);
			listsearch=new ArrayList<FriendBean>();
			searchAdapter = new FriendListAdapter(mContext,listsearch);
			lv_search.setAdapter(searchAdapter);
			tv_searchresult.setVisibility(View.GONE);
			// Focus and the keyboard are requested 200 ms later, after the panel has become
			// visible.
			allfriends_edt_search2.postDelayed(new Runnable(){
				
				@Override
				public void run() {
					allfriends_edt_search2.setFocusable(true);
					allfriends_edt_search2.setFocusableInTouchMode(true);
					allfriends_edt_search2.requestFocus();
					InputMethodManager inputManager = (InputMethodManager) allfriends_edt_search2.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);            
					inputManager.showSoftInput(allfriends_edt_search2,0);
				}
	        }, 200);
		} else if (v.getId() == R.id.allfriends_img_search2) {
			// Same steps as the editor action above: blank input is ignored, the label reports
			// zero or some matches, and the field is cleared.
			String str = allfriends_edt_search2.getText().toString().trim();
			if (!str.equals("")) {
				listsearch=SearchFriends(str,list2);
				searchAdapter = new FriendListAdapter(mContext,listsearch);
				lv_search.setAdapter(searchAdapter);
				tv_searchresult.setVisibility(View.VISIBLE);
				if (listsearch.size() == 0) {
					tv_searchresult.setText("对不起，无搜索结果");
				} else {
					tv_searchresult.setText("搜索到的好友信息如下：");
				}
				allfriends_edt_search2.setText("");
			}
		} else if (v.getId() == R.id.allfriends_img_close) {
			// Closing the search returns to the friend lists and hides the keyboard.
			ll_friends_show.setVisibility(View.VISIBLE);
			ll_friends_search.setVisibility(View.GONE);
			ToolsUtil.hideSoftKeyboard(mContext, allfriends_edt_search);
		} else if (v.getId() == R.id.tv_group_manage) {
			Intent intent = new Intent(mContext, GroupManage.class);
			// The group list goes into the intent through the Serializable overload, since
			// ArrayList is Serializable; request code 0.
			intent.putExtra("list", list);
			intent.putExtra("userID", userID);
			intent.putExtra("LEFT_TITLE", "返回");
			startActivityForResult(intent, 0);
		}
	}
	/**
	 * Exact, case-sensitive matching on id, name or remark, so "Li" does not match "Li Ming". A
	 * null friend list gives an empty result, and matches keep list2's distance order.
	 */
	private ArrayList<FriendBean> SearchFriends(String str,ArrayList<FriendBean> friends) {
		ArrayList<FriendBean> list=new ArrayList<FriendBean>();
		if (friends == null) return list;
		for (int i = 0; i < friends.size(); i++) {
			FriendBean fb = friends.get(i);
			if (str.equals(fb.getId()) || str.equals(fb.getName()) || str.equals(fb.getRemark())) {
				list.add(fb);
			}
		}
		return list;
	}
	/**
	 * Shows groups as headers and each list3 entry as that group's children. It holds the lists by
	 * reference, which is why the activity builds a new adapter whenever it replaces them.
	 */
	public class GroupAdapter extends BaseExpandableListAdapter {
		private ArrayList<GroupBean> group;
		private ArrayList<ArrayList<FriendBean>> child;
		private Context mContext;
		private LayoutInflater inflater;

		public GroupAdapter(Context context, ArrayList<GroupBean> list,ArrayList<ArrayList<FriendBean>> list2) {
			mContext = context;
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			group = list;
			child = list2;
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

		/**
		 * Ids are plain positions; hasStableIds returns true even though a reload builds a new
		 * adapter.
		 */
		@Override
		public long getGroupId(int groupPosition) {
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
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// Reuses the recycled row when one is given and inflates group_info only when there is
			// none.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.group_info, null);
			}
			TextView tv_groupname=(TextView) convertView.findViewById(R.id.tv_groupname);
			TextView tv_groupnum=(TextView) convertView.findViewById(R.id.tv_groupnum);
			ImageView iv_isOpen=(ImageView) convertView.findViewById(R.id.iv_isOpen);
			GroupBean gb=group.get(groupPosition);
			tv_groupname.setText(gb.getGroupName());
			// The count comes from the group's child list, so three friends show as "3位".
			tv_groupnum.setText(child.get(groupPosition).size()+"位");
			// Picks the open or closed indicator from isOpen, because the built-in one was
			// removed.
			if (isOpen[groupPosition]) {
				iv_isOpen.setImageResource(R.drawable.indicator_open);
			} else {
				iv_isOpen.setImageResource(R.drawable.indicator_close);
			}
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.friend_info, null);
			}
			FriendBean bean=child.get(groupPosition).get(childPosition);
			if (bean!=null) {
				TextView tv_friendname=(TextView) convertView.findViewById(R.id.tv_friendname);
				TextView tv_disandtime=(TextView) convertView.findViewById(R.id.tv_disandtime);
				RelativeLayout rl_sexandage=(RelativeLayout) convertView.findViewById(R.id.rl_sexandage);
				ImageView iv_photo=(ImageView) convertView.findViewById(R.id.iv_photo_simple);
				ImageView iv_sex=(ImageView) convertView.findViewById(R.id.iv_sex);
				TextView tv_age=(TextView) convertView.findViewById(R.id.tv_age);
				TextView tv_location=(TextView) convertView.findViewById(R.id.tv_location);
				ImageView iv_location=(ImageView) convertView.findViewById(R.id.iv_location);
				TextView tv_sign=(TextView) convertView.findViewById(R.id.tv_sign);
				
				// A non-empty remark is shown in place of the friend's name.
				if (bean.getRemark()!=null && !bean.getRemark().equals("")) {
					tv_friendname.setText(bean.getRemark());
				} else {
					tv_friendname.setText(bean.getName());
				}
				// Distance and login time are shown side by side, separated by " | ".
				tv_disandtime.setText(bean.getDistance()+" | "+bean.getLogintime());
				tv_age.setText(String.valueOf(bean.getAge()));
				// Sex 0, 1 and 2 each pick the badge, the background colour and the avatar options
				// to match.
				if (bean.getSex()==0) {
					iv_sex.setVisibility(View.GONE);
					mImageLoader.displayImage(bean.getPhoto(), iv_photo, options3);
					rl_sexandage.setBackgroundResource(R.drawable.corners_bg_gray);
				} else if (bean.getSex()==1) {
					iv_sex.setVisibility(View.VISIBLE);
					iv_sex.setImageResource(R.drawable.manmark);
					rl_sexandage.setBackgroundResource(R.drawable.corners_bg_blue);
					mImageLoader.displayImage(bean.getPhoto(), iv_photo, options);
				} else if (bean.getSex()==2) {
					iv_sex.setVisibility(View.VISIBLE);
					iv_sex.setImageResource(R.drawable.womenmark);
					rl_sexandage.setBackgroundResource(R.drawable.corners_bg_red);
					mImageLoader.displayImage(bean.getPhoto(), iv_photo, options2);
				}
				// An empty location hides the pin with INVISIBLE, so the row keeps its layout
				// width.
				if (bean.getLocation().equals("")) {
					tv_location.setText("");
					iv_location.setVisibility(View.INVISIBLE);
				} else {
					tv_location.setText(bean.getLocation());
					iv_location.setVisibility(View.VISIBLE);
				}
				// An empty signature is replaced by a gray placeholder text; a real one is shown
				// in black.
				if (bean.getSign().equals("")) {
					tv_sign.setText("这个人很懒，什么也没写。");
					tv_sign.setTextColor(mContext.getResources().getColor(R.color.gray));
				} else {
					tv_sign.setText(bean.getSign());
					tv_sign.setTextColor(mContext.getResources().getColor(R.color.black));
				}
				// The online or offline tag is added after the signature text is set, so it also
				// goes in front of the placeholder.
				if (bean.getOnline()==1) {
					tv_sign.setText("[在线]"+tv_sign.getText().toString());
				} else{
					tv_sign.setText("[离线]"+tv_sign.getText().toString());
				}
			}
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes list2, the list behind lv_distance's adapter; the extras match the
		// group child click.
		FriendBean bean=list2.get(position);
		if (bean!=null) {
			Intent intent = new Intent(mContext, FriendDetail.class);
			intent.putExtra("friendid", bean.getId());
			intent.putExtra("userID", userID);
			intent.putExtra("headpic", bean.getPhoto());
			intent.putExtra("LEFT_TITLE", "返回");
			mContext.startActivity(intent);
		}
	}
	
}
