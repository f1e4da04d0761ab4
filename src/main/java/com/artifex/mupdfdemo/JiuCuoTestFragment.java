/*
 * Shows a product's discussion posts in a pull-to-refresh scroll view that pages through a server
 * feed, and lets the user reply to posts and vote on them. The "my" tab click (or initMyJiuCuo)
 * calls searchList, which posts a Volley request and fills list. A task then fetches titles for
 * linked articles into the shared wenzhanglist map, and posts back to the UI thread to refresh the
 * adapter, resize the nested ListView and update the remaining-count label. A pull-up or a tap on
 * that label calls updateList, which appends the next page under the loadingMore guard.
 * FriendSpeakAdapter binds each post by its talk type, using PicAdapter for image grids and
 * ReplyAdapter for replies. A reply tap stores its target in MenuActivity fields, and replySucess
 * reads them later to append the new reply.
 */
package com.artifex.mupdfdemo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.alrovia.BookInfoActivity;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.SeeImgActivity;
import com.alrovia.bean.FriendSpeakBean;
import com.alrovia.bean.ReplyBean;
import com.alrovia.hudong.PicListActivity;
import com.alrovia.hudong.QuestionDetailActivity;
import com.alrovia.hudong.SingleSpeekActivity;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.tk.TKDetailActivity;
import com.alrovia.tk.bean.TikuBean;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.WebViewGestureListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 讨论fragment
 *
 */
public class JiuCuoTestFragment extends Fragment {
	public static final int REQUEST_CODE_LOCAL_PIC = 17;

	/**
	 * Host activity cached in onCreate; it backs intents, dialogs, resource lookups and
	 * startActivityForResult.
	 */
	private Activity mContext; // 上下文
	/**
	 * Host cast to MenuActivity in onCreateView and again in onViewCreated; the fragment uses its
	 * shared progress dialog pd, image loader, display options, display metrics and reply-state
	 * fields, so a host of any other type throws ClassCastException.
	 */
	private MenuActivity activity;

	// webview的手势监听
	WebViewGestureListener mg;
	private GestureDetector mDetector;
	/**
	 * Container for the "my" list, made visible when that tab is selected.
	 */
	private FrameLayout fl_my_jiucuo;
	private LinearLayout ll_my_jiucuo, ll_all_jiucuo;
	/**
	 * Empty-state layout, shown when the first page of the first list comes back with no rows.
	 */
	private LinearLayout no_jiucuo_layout;
	private TextView tv_my_jiucuo, tv_all_jiucuo, tv_leastnum, tv_leastnum2;

	// 互动的数据交换
	private FriendSpeakAdapter speakAdapter, speakAdapter2;
	/**
	 * lv_friendspeak shows list through speakAdapter and lv_friendspeak2 shows list2 through
	 * speakAdapter2; both sit inside scroll views, so their heights are set by hand rather than by
	 * scrolling.
	 */
	private ListView lv_friendspeak, lv_friendspeak2;

	// 互动listView的数据
	private ArrayList<FriendSpeakBean> list, list2;

	/**
	 * Holds the page most recently fetched by updateList until the UI runnable appends it to list.
	 */
	private ArrayList<FriendSpeakBean> templist, templist2;

	/**
	 * leastnum is the total reported by the first bean minus the number of rows loaded, e.g. total
	 * 25 with 10 loaded gives 15; zero makes updateList return early, and since it starts at 0,
	 * load-more does nothing until a first search has succeeded.
	 */
	private int leastnum, leastnum2;// 下面还有多少条讨论
	/**
	 * Running pixel height assigned to lv_friendspeak; setListHeight adds newly measured rows to
	 * it and replySucess grows it by a reply list's growth, so it must be reset to 0 before
	 * re-measuring from row 0.
	 */
	private int listHeight, listHeight2;// listView的高度

	/**
	 * pageIndex is the next page to request: searchList sends 0 and then moves it to 1, and each
	 * non-empty load-more advances it by one; pageSize is the same for both lists.
	 */
	private int pageIndex = 0, pageSize = 10, pageIndex2 = 0;// 分页参数
	/**
	 * Set before a load-more request and cleared on every outcome; volatile because it is cleared
	 * from the background task's catch as well as from the UI thread.
	 */
	private volatile boolean loadingMore = false;

	// 当前是哪个页面
	private int showView = 0;

	/**
	 * Stored by setCallback.
	 */
	MenuActivity.MenuCallBack mcallBack = null;
	/**
	 * Feed URL built in onCreateView and used by both searchList and updateList.
	 */
	private String baseurl;

	// 装载文章标题
	private Map<String, String> wenzhanglist = new ConcurrentHashMap<String, String>();

	// pulltorefreshscrollview
	private PullToRefreshScrollView sc_view, sc_view2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cached here so it is available before onCreateView runs.
		mContext = getActivity();
	}

	/**
	 * Root view from onCreateView; setVisibility and getVisiblitiy dereference it, so they need
	 * onCreateView to have run first.
	 */
	View view;

	/**
	 * Inflates the layout, builds the feed URL and wires both lists and scroll views the same way;
	 * no request is sent here, loading starts from the "my" tab.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.jiucuo_test, container, false);
		activity = (MenuActivity) getActivity();

		ll_my_jiucuo = (LinearLayout) view.findViewById(R.id.ll_my_jiucuo);
		ll_all_jiucuo = (LinearLayout) view.findViewById(R.id.ll_all_jiucuo);
		no_jiucuo_layout = (LinearLayout) view
				.findViewById(R.id.no_jiucuo_layout);

		fl_my_jiucuo = (FrameLayout) view.findViewById(R.id.fl_my_jiucuo);

		tv_my_jiucuo = (TextView) view.findViewById(R.id.tv_my_jiucuo);
		tv_all_jiucuo = (TextView) view.findViewById(R.id.tv_all_jiucuo);

		// Product ID comes from the host's myBean, read at view creation.
		baseurl = "http://app.example/app/TalkHandler/TalkQuery.ashx?method=GetAllByParam&platID="
				+ "1"
				+ "&productID=" + activity.myBean.getId() + "&type=1";
		// The user ID is appended only when one is stored; otherwise baseurl is set to an empty
		// string.
		String friendId = SharedUtil.getFriendId(mContext);
		if (friendId != null && !friendId.equals("")) {
			baseurl += "&UserID=" + SharedUtil.getFriendId(mContext);
		} else {
			baseurl = "";
		}

		// list2 is assigned before speakAdapter2 is built, so the adapter constructor's identity
		// check sees its argument equal to list2 and binds to the second list.
		lv_friendspeak2 = (ListView) view.findViewById(R.id.lv_friendspeak2);
		list2 = new ArrayList<FriendSpeakBean>();
		speakAdapter2 = new FriendSpeakAdapter(mContext, list2);
		lv_friendspeak2.setAdapter(speakAdapter2);
		// A row tap opens the single-post screen with the tapped bean; the title extra is whatever
		// the map holds, which is null for posts whose cut-out was never registered and "" while a
		// fetch is pending.
		lv_friendspeak2.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent intent = new Intent(mContext, SingleSpeekActivity.class);
				intent.putExtra("speekBean", list2.get(position));
				intent.putExtra("LEFT_TITLE", "纠错");

				String artile = list2.get(position).getCutOut();
				if (artile != null && !artile.equals("")) {
					intent.putExtra("wenzhangTitle", wenzhanglist.get(artile));
				}
				mContext.startActivity(intent);

			}
		});
		// Pauses image loading while the list scrolls and flings.
		lv_friendspeak2.setOnScrollListener(new PauseOnScrollListener(
				activity.mImageLoader, true, true));

		// 下面的最少条数
		tv_leastnum2 = (TextView) view.findViewById(R.id.tv_leastnum2);
		// Tapping the remaining-count text shows the host dialog if one exists and is hidden, then
		// loads the next page; show returns the dialog that replaces activity.pd.
		tv_leastnum2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (activity.pd != null && !activity.pd.isShowing()) {
					activity.pd = activity.pd.show(mContext,
							"正在加载更多内容,请稍后...", true, null);
					activity.pd.setCanceledOnTouchOutside(true);
				}
				updateList();

			}
		});
		// Mode.BOTH enables pulling both ways: down reloads from page 0, up loads the next page;
		// both methods pick the list by showView, not by which scroll view fired.
		sc_view2 = (PullToRefreshScrollView) view.findViewById(R.id.sc_view2);
		sc_view2.setMode(Mode.BOTH);
		sc_view2.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				searchList(0);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				updateList();

			}
		});

		// list is created before speakAdapter, and since it is not list2 the adapter binds to the
		// first list.
		lv_friendspeak = (ListView) view.findViewById(R.id.lv_friendspeak);
		list = new ArrayList<FriendSpeakBean>();
		speakAdapter = new FriendSpeakAdapter(mContext, list);
		lv_friendspeak.setAdapter(speakAdapter);
		// Same tap handling as the second list, reading from list.
		lv_friendspeak.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

				Intent intent = new Intent(mContext, SingleSpeekActivity.class);
				intent.putExtra("speekBean", list.get(position));
				intent.putExtra("LEFT_TITLE", "纠错");

				String artile = list.get(position).getCutOut();
				if (artile != null && !artile.equals("")) {
					intent.putExtra("wenzhangTitle", wenzhanglist.get(artile));
				}
				mContext.startActivity(intent);

			}
		});
		lv_friendspeak.setOnScrollListener(new PauseOnScrollListener(
				activity.mImageLoader, true, true));

		// 下面的最少条数
		tv_leastnum = (TextView) view.findViewById(R.id.tv_leastnum);
		// Same load-more trigger as tv_leastnum2.
		tv_leastnum.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (activity.pd != null && !activity.pd.isShowing()) {
					activity.pd = activity.pd.show(mContext,
							"正在加载更多内容,请稍后...", true, null);
					activity.pd.setCanceledOnTouchOutside(true);
				}
				updateList();

			}
		});
		// Pull handling for the first list, identical to sc_view2.
		sc_view = (PullToRefreshScrollView) view.findViewById(R.id.sc_view);
		sc_view.setMode(Mode.BOTH);
		sc_view.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				searchList(0);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				updateList();

			}
		});

		
		return view;
	}

	/**
	 * 查询讨论列表
	 */
	public void searchList(int i) {
		// For the first list, resets paging and fetches page 0. On a non-empty response the list
		// is replaced, new article keys are queued, and all UI updates wait for the background
		// title pass.
		if (showView == 0) {
			if (activity.pd != null && !activity.pd.isShowing()) {
				activity.pd = activity.pd.show(mContext, "正在加载,请稍后...", true,
						null);
				activity.pd.setCanceledOnTouchOutside(true);
			}
			// Reset so a reload always starts from the first page; on a request error it stays 0.
			pageIndex = 0;
			Map<String, String> params = new HashMap<String, String>();
			// Callers in this class pass 0; only 1 adds the noCache parameter.
			if (i == 1) {
				params.put("noCache", "1");
			}
			params.put("pageIndex", String.valueOf(pageIndex));
			params.put("pageSize", String.valueOf(pageSize));
			SCApplication.mQueue.add(new PostResquest(params, 1, baseurl,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							// The raw response is normalised by NetUtil before ParserJson reads
							// it.
							String newjsonStr = NetUtil.JSONTokener(response);
							// Cleared before parsing, so a reload replaces the rows rather than
							// appending; the adapter is only notified after the title pass.
							list.clear();
							ArrayList<FriendSpeakBean> parsed = ParserJson.getSpeakList(newjsonStr);
							if (parsed != null) {
								list.addAll(parsed);
							}
							// list is never null here, so this tests for a non-empty page.
							if (list != null && list.size() > 0) {

								// Remembered so the "my" tab click can restore the right
								// empty-state visibility.
								my = true;

								no_jiucuo_layout.setVisibility(View.GONE);

								// Page 0 is loaded, so the next load-more asks for page 1.
								pageIndex++;

								// Registers each article key from a matching post with an ""
								// placeholder; keys already present, including fetched titles,
								// keep their value, so each title is fetched at most once per
								// fragment.
								for (int j = 0; j < list.size(); j++) {
									String artile = list.get(j).getCutOut();
									if (artile != null && !artile.equals("")
											&& list.get(j).getTalkType().equals("说说")) {
										String temp = wenzhanglist.get(artile);
										if (temp == null) {
											wenzhanglist.put(artile, "");
										}
									}
								}

								// 后台加载文章标题
								TaskManagerFactory.createDataTaskManager().addTask(
										new ITask() {

											// No action on task-count changes.
											@Override
											public void onTaskNumChanged(
													int taskNum) {
											}

											// Runs through the data task manager; the UI work is
											// posted back onto the list view at the end.
											@Override
											public void execute() {
												try {
													// Walks every entry in the map, not just this
													// page's, so any key left at "" by an earlier pass
													// is fetched too; the concurrent map's iterator
													// tolerates the puts made during the walk.
													Iterator<Entry<String, String>> iterator = wenzhanglist
															.entrySet()
															.iterator();
													while (iterator.hasNext()) {
														Map.Entry<String, String> me = iterator
																.next();
														String value = me.getValue();
														// Values are never null in this map, only a title,
														// "" or two spaces.
														if (value.equals("")) {
															final String artile = me
																	.getKey();
															// Downloads the article HTML and extracts its title
															// from it.
															String result = ToolsUtil
																	.getOneHtml(artile);
															String title = ToolsUtil
																	.getTitle(result);
															if (title != null
																	&& !title
																			.equals("")) {
																wenzhanglist.put(
																		artile,
																		title);
															} else {
																// Two spaces mark "no title" so the entry no longer
																// equals "" and is skipped by later passes.
																wenzhanglist
																		.put(artile,
																				"  ");
															}
														}
													}

													// View and adapter changes must run on the UI
													// thread, so they are posted onto the list view.
													lv_friendspeak
															.post(new Runnable() {
																@Override
																public void run() {

																	speakAdapter
																			.notifyDataSetChanged();
																	// The rows were replaced, so the height is rebuilt
																	// from zero, starting at row 0.
																	listHeight = 0;
																	setListHeight(
																			lv_friendspeak,
																			0);
																	tv_leastnum.setVisibility(View.VISIBLE);
																	// Counts down from the total the server puts on each
																	// bean; list is non-empty in this branch, so get(0)
																	// is present.
																	leastnum = list
																			.get(0)
																			.getTotal()
																			- list.size();
																	tv_leastnum
																			.setText("下面还有"
																					+ leastnum
																					+ "条内容");
																	if (activity.pd != null
																			&& activity.pd
																					.isShowing()) {
																		activity.pd
																				.dismiss();
																	}
																	// Ends the pull indicator whether the reload came
																	// from a pull or from a tab click.
																	sc_view.onRefreshComplete();
																	// 500 ms later every bean is flagged; getView binds
																	// only unflagged beans, so later getView calls for a
																	// flagged bean return the view without rebinding it.
																	lv_friendspeak
																			.postDelayed(
																					new Runnable() {

																						@Override
																						public void run() {
																							for (int j = 0; j < list
																									.size(); j++) {
																								list.get(
																										j)
																										.setIsreflesh(
																												true);
																							}
																						}
																					}, 500);
																}
															});
												} catch (Exception e) {
													// If the title pass throws, the same UI steps still
													// run so the dialog closes and the rows appear, but
													// without flagging the beans.
													e.printStackTrace();
													lv_friendspeak.post(new Runnable() {
														@Override
														public void run() {
															speakAdapter.notifyDataSetChanged();
															listHeight = 0;
															setListHeight(lv_friendspeak, 0);
															tv_leastnum.setVisibility(View.VISIBLE);
															leastnum = list.get(0).getTotal() - list.size();
															tv_leastnum.setText("下面还有" + leastnum + "条内容");
															if (activity.pd != null && activity.pd.isShowing()) {
																activity.pd.dismiss();
															}
															sc_view.onRefreshComplete();
														}
													});
												}
											}
										});
							} else {
								// An empty first page: the dialog closes, the empty-state layout
								// shows, and my records it for later tab clicks.
								if (activity.pd != null
										&& activity.pd.isShowing()) {
									activity.pd.dismiss();
								}
								my = false;
								no_jiucuo_layout.setVisibility(View.VISIBLE);

								sc_view.onRefreshComplete();
							}

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// On a network error the previous rows stay in place, and the dialog
							// and pull indicator are closed.
							PostResquest.showError(mContext);
							if (activity.pd != null && activity.pd.isShowing()) {
								activity.pd.dismiss();
							}
							sc_view.onRefreshComplete();
						}
					}));
		} else {
			if (activity.pd != null && !activity.pd.isShowing()) {
				activity.pd = activity.pd.show(mContext, "正在加载,请稍后...", true,
						null);
				activity.pd.setCanceledOnTouchOutside(true);
			}
			pageIndex2 = 0;
			Map<String, String> params = new HashMap<String, String>();
			if (i == 1) {
				params.put("noCache", "1");
			}
			params.put("pageIndex", String.valueOf(pageIndex2));
			params.put("pageSize", String.valueOf(pageSize));

		}

	}

	/**
	 * 更新列表
	 */
	private void updateList() {
		if (showView == 0) {
			// Nothing left to load, so the dialog and pull indicator are closed at once and no
			// request is sent.
			if (leastnum == 0) {
				if (activity.pd != null && activity.pd.isShowing()) {
					activity.pd.dismiss();
				}
				sc_view.onRefreshComplete();
				return;
			} else {
				// Ignores a second pull or tap while a page is in flight; the flag stays set until
				// the posted runnable has appended templist.
				if (loadingMore) {
					return;
				}
				loadingMore = true;
				Map<String, String> params = new HashMap<String, String>();
				// Sends the current pageIndex, e.g. 1 right after a reload.
				params.put("pageIndex", String.valueOf(pageIndex));
				params.put("pageSize", String.valueOf(pageSize));
				SCApplication.mQueue.add(new PostResquest(params, 1, baseurl,
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								String newjsonStr = NetUtil
										.JSONTokener(response);
								// Kept in a field because the posted runnable reads it after the
								// title pass.
								templist = ParserJson.getSpeakList(newjsonStr);
								if (templist != null && templist.size() > 0) {
									// Advanced only on a non-empty page, so an empty page is asked
									// for again next time.
									pageIndex++;

									// Same placeholder registration as in searchList, for the new
									// page's posts.
									for (int j = 0; j < templist.size(); j++) {
										String artile = templist.get(j)
												.getCutOut();
										if (artile != null
												&& !artile.equals("")
												&& templist.get(j).getTalkType()
														.equals("说说")) {
											String temp = wenzhanglist
													.get(artile);
											if (temp == null) {
												wenzhanglist.put(artile, "");
											}
										}
									}

									// Same title pass as in searchList; the rows are only appended
									// once it finishes, so new rows show titles on their first
									// bind.
									TaskManagerFactory.createDataTaskManager()
											.addTask(new ITask() {

												@Override
												public void onTaskNumChanged(
														int taskNum) {
												}

												@Override
												public void execute() {
													try {
														Iterator<Entry<String, String>> iterator = wenzhanglist
																.entrySet()
																.iterator();
														while (iterator
																.hasNext()) {
															Map.Entry<String, String> me = iterator
																	.next();
															String value = me
																	.getValue();
															if (value
																	.equals("")) {
																String artile = me
																		.getKey();
																String result = ToolsUtil
																		.getOneHtml(artile);
																String title = ToolsUtil
																		.getTitle(result);
																if (title != null
																		&& !title
																				.equals("")) {
																	wenzhanglist
																			.put(artile,
																					title);
																} else {
																	wenzhanglist
																			.put(artile,
																					"  ");
																}
															}
														}

														lv_friendspeak
																.post(new Runnable() {

																	@Override
																	public void run() {
																		// Appends on the UI thread, then releases the guard.
																		list.addAll(templist);
																		loadingMore = false;

																		speakAdapter
																				.notifyDataSetChanged();

																		// Measures only the appended rows: 10 old plus 10
																		// new gives start index 10, so rows 10 to 19 are
																		// measured and added to the stored height.
																		setListHeight(
																				lv_friendspeak,
																				list.size()
																						- templist.size());
																		// Total 25 with 20 loaded gives 5; after a final
																		// page of 5 it reaches 0 and further load-more calls
																		// stop.
																		leastnum = list
																				.get(0)
																				.getTotal()
																				- list.size();
																		tv_leastnum
																				.setText("下面还有"
																						+ leastnum
																						+ "条内容");

																		if (activity.pd != null
																				&& activity.pd
																						.isShowing()) {
																			activity.pd
																					.dismiss();
																		}
																		sc_view.onRefreshComplete();
																		// Flags every bean 500 ms later, as after a reload.
																		lv_friendspeak
																				.postDelayed(
																						new Runnable() {

																							@Override
																							public void run() {
																								for (int j = 0; j < list
																										.size(); j++) {
																									list.get(
																											j)
																											.setIsreflesh(
																													true);
																								}
																							}
																						},
																						500);
																	}
																});
													} catch (Exception e) {
														// The guard is released so a later pull can try
														// again.
														e.printStackTrace();
														loadingMore = false;
													}
												}
											});
								} else {
									// An empty page leaves pageIndex unchanged and releases the
									// guard.
									if (activity.pd != null
											&& activity.pd.isShowing()) {
										activity.pd.dismiss();
									}
									loadingMore = false;
									sc_view.onRefreshComplete();
								}

							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								// The guard is released first so the user can retry after the
								// error toast.
								loadingMore = false;
								PostResquest.showError(mContext);
								if (activity.pd != null
										&& activity.pd.isShowing()) {
									activity.pd.dismiss();
								}
								sc_view.onRefreshComplete();
							}
						}));
			}
		} else {
			if (leastnum2 == 0) {
				if (activity.pd != null && activity.pd.isShowing()) {
					activity.pd.dismiss();
				}
				sc_view2.onRefreshComplete();
				return;
			} else {
				Map<String, String> params = new HashMap<String, String>();
				params.put("pageIndex", String.valueOf(pageIndex2));
				params.put("pageSize", String.valueOf(pageSize));

			}
		}

	}

	/**
	 * 设置listview的高度，ListView中含有listView
	 * 
	 * @param listview
	 * @param startIndex
	 *            从该位置开始测量新增的条目
	 */
	private void setListHeight(ListView listview, int startIndex) {
		// Always measures speakAdapter's rows and adds them to listHeight, then assigns the sum to
		// the given list view. The width is exact to the screen width, and a height spec of 0 is
		// UNSPECIFIED, so each row reports its full natural height.
		if (speakAdapter != null) {
			int totalHeight = 0;
			// getView with a null convertView inflates a fresh row for measuring, which is then
			// discarded.
			for (int i = startIndex; i < speakAdapter.getCount(); i++) {
				View listItem = speakAdapter.getView(i, null, listview);
				if (listItem != null) {
					listItem.measure(
							MeasureSpec.makeMeasureSpec(mContext
									.getResources().getDisplayMetrics().widthPixels,
									MeasureSpec.EXACTLY), 0);
					totalHeight += listItem.getMeasuredHeight();
				}
			}

			ViewGroup.LayoutParams params = listview.getLayoutParams();
			// One divider per measured row, e.g. 10 new rows with 2 px dividers add 20 px.
			int tempheight = listview.getDividerHeight()
					* (listview.getCount() - startIndex);
			params.height = totalHeight + tempheight + listHeight;
			listview.setLayoutParams(params);

			// Becomes the base the next incremental call adds to.
			listHeight = params.height;
		}
	}

	/**
	 * 讨论的内容适配
	 *
	 */
	public class FriendSpeakAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		/**
		 * 1 binds list2, 0 binds list; set by an identity check against the fragment's list2.
		 * getCount, getItem and getView read the fragment's list or list2 fields directly and do
		 * not keep the constructor argument.
		 */
		private int which;

		public FriendSpeakAdapter(Context mContext,
				ArrayList<FriendSpeakBean> list) {
			this.inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			which = (list == list2) ? 1 : 0;
		}

		@Override
		public int getCount() {
			if (which == 0) {
				// Returns 0 if the chosen list field is null.
				return list != null ? list.size() : 0;
			} else {
				return list2 != null ? list2.size() : 0;
			}

		}

		@Override
		public Object getItem(int position) {
			if (which == 0) {
				return list.get(position);
			} else {
				return list2.get(position);
			}
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			// Ignores null observers instead of passing them to BaseAdapter.
			if (observer != null) {
				super.unregisterDataSetObserver(observer);
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Caches a post row's child views as the row's tag; replySucess and ReplyAdapter read it
		 * back to reach the reply list and row root.
		 */
		public class ViewHolder {
			private ImageView user_head;
			private TextView tv_friendname;
			private TextView tv_talkTime, tv_device, tv_book_msg, tv_content,
					tv_wenzhang, tv_replay, tv_ding_num, tv_cai_num,
					tv_cutoff;
			private ImageView iv_wenzhang, iv_pic_single;
			private LinearLayout ll_rootView, rl_ding, rl_cai;
			private FrameLayout hs_pics;
			private LinearLayout linearLayout_gridtableLayout, ll_wenzhang;
			private ListView lv_replay_list;

			private GridView tablegrid;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// All binding runs inside a try; an exception is logged and the row is returned bound
			// as far as it got.
			try {

				final ViewHolder holder;
				// A new row is inflated without a parent on first use, and a recycled row reuses
				// the holder stored in its tag.
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = inflater.inflate(R.layout.friendspeak_info,
							null);
					holder.user_head = (ImageView) convertView
							.findViewById(R.id.user_head);
					holder.tv_friendname = (TextView) convertView
							.findViewById(R.id.tv_friendname);
					holder.tv_talkTime = (TextView) convertView
							.findViewById(R.id.tv_talkTime);
					holder.tv_device = (TextView) convertView
							.findViewById(R.id.tv_device);
					holder.ll_wenzhang = (LinearLayout) convertView
							.findViewById(R.id.ll_wenzhang);
					holder.rl_cai = (LinearLayout) convertView
							.findViewById(R.id.rl_cai);
					holder.rl_ding = (LinearLayout) convertView
							.findViewById(R.id.rl_ding);
					holder.tv_book_msg = (TextView) convertView
							.findViewById(R.id.tv_book_msg);
					holder.tv_content = (TextView) convertView
							.findViewById(R.id.tv_content);
					holder.iv_wenzhang = (ImageView) convertView
							.findViewById(R.id.iv_wenzhang);
					holder.tv_wenzhang = (TextView) convertView
							.findViewById(R.id.tv_wenzhang);
					holder.tv_replay = (TextView) convertView
							.findViewById(R.id.tv_replay);
					holder.tv_ding_num = (TextView) convertView
							.findViewById(R.id.tv_ding_num);
					holder.tv_cai_num = (TextView) convertView
							.findViewById(R.id.tv_cai_num);
					holder.ll_rootView = (LinearLayout) convertView
							.findViewById(R.id.ll_rootView);
					holder.iv_pic_single = (ImageView) convertView
							.findViewById(R.id.iv_pic_single);
					holder.hs_pics = (FrameLayout) convertView
							.findViewById(R.id.hs_pics);
					holder.tv_cutoff = (TextView) convertView
							.findViewById(R.id.tv_cutoff);
					holder.tablegrid = (GridView) convertView
							.findViewById(R.id.tablegrid);
					holder.linearLayout_gridtableLayout = (LinearLayout) convertView
							.findViewById(R.id.linearLayout_gridtableLayout);
					holder.lv_replay_list = (ListView) convertView
							.findViewById(R.id.lv_replay_list);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				final FriendSpeakBean bean;
				// which, not showView, picks the backing list here.
				if (which == 0) {
					bean = list.get(position);
				} else {
					bean = list2.get(position);
				}

				// Beans already flagged by the delayed runnable are skipped, so the row is
				// returned as passed in.
				if (bean != null && !bean.isIsreflesh()) {
					// Branches on the talk type string; each branch sets the article block, image
					// views and cut-out line visibility and builds the coloured header.
					if (bean.getTalkType().equals("纠错")) {

						holder.ll_wenzhang.setVisibility(View.GONE);

						holder.iv_pic_single.setVisibility(View.GONE);
						holder.hs_pics.setVisibility(View.GONE);

						// Plat "1" rows link the product name to BookInfoActivity; plat "3" rows
						// link to TKDetailActivity and QuestionDetailActivity.
						if (bean.getProductPlat().equals("1")) {
							if (bean.getCutOut() != null
									&& !bean.getCutOut().equals("")) {
								holder.tv_cutoff.setVisibility(View.VISIBLE);
								holder.tv_cutoff.setText(bean.getCutOut());
							} else {
								holder.tv_cutoff.setVisibility(View.GONE);
							}
							holder.tv_book_msg
									.setText(Html
											.fromHtml("<font color=#cc0000>["
													+ bean.getTalkType()
													+ "]&nbsp;&nbsp;</font><font color=#000000>“</font><font color=#0066cc>"
													+ bean.getProductName()
													+ "</font><font color=#000000>”&nbsp;&nbsp;的第</font><font color=#cc0000>"
													+ bean.getPage()
													+ "</font><font color=#000000>页有问题：</font>"));
							// The same HTML is rebuilt as a SpannableString so a ClickableSpan can
							// be attached; the text set just above is replaced by it.
							SpannableString sp = new SpannableString(
									Html.fromHtml(
									"<font color=#cc0000>["
											+ bean.getTalkType()
											+ "]&nbsp;&nbsp;</font><font color=#000000>“</font><font color=#0066cc>"
											+ bean.getProductName()
											+ "</font><font color=#000000>”&nbsp;&nbsp;的第</font><font color=#cc0000>"
											+ bean.getPage()
											+ "</font><font color=#000000>页有问题：</font>"));
							// The span starts at 7 because, after fromHtml, "[" plus the
							// two-character type plus "]" plus two non-breaking spaces plus the
							// opening quote is 7 characters; a 4-character name is covered by 7 to
							// 11.
							ClickableSpan clickableSpan = new ClickableSpan() {
								@Override
								public void onClick(View widget) {
									// 点击跳转
									String bookid = bean.getProductID();
									Intent intent = new Intent(
											mContext,
											BookInfoActivity.class);
									intent.putExtra("id", bookid);
									intent.putExtra("name",
											"");
									intent.putExtra(
											"LEFT_TITLE",
											"返回");
									mContext.startActivity(intent);
								}

								// Link drawn in info_blue with no underline and no shadow.
								@Override
								public void updateDrawState(TextPaint ds) {
									super.updateDrawState(ds);
									ds.setColor(getResources().getColor(
											R.color.info_blue));
									ds.setUnderlineText(false); // 去掉下划线
									ds.clearShadowLayer();
								}
							};
							// 书名部分可点击
							sp.setSpan(clickableSpan, 7,
									bean.getProductName().length() + 7,
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							holder.tv_book_msg.setText(sp);
							// LinkMovementMethod is what delivers taps to ClickableSpans in a
							// TextView.
							holder.tv_book_msg
									.setMovementMethod(LinkMovementMethod
											.getInstance());

						} else if (bean.getProductPlat().equals("3")) {
							holder.tv_cutoff.setVisibility(View.GONE);

							holder.tv_book_msg
									.setText(Html
											.fromHtml("<font color=#cc0000>["
													+ bean.getTalkType()
													+ "]&nbsp;&nbsp;</font><font color=#000000>“</font><font color=#0066cc>"
													+ bean.getProductName()
													+ "</font><font color=#000000>”&nbsp;&nbsp;的试题有问题（</font><font color=#0066cc>查看该试题</font><font color=#000000>）：</font>"));
							final String testname = bean.getProductName();
							// Read from the text just set, so its length matches sp; it ends with
							// the 5-character link text followed by a closing parenthesis and
							// colon, so the span covers length-7 to length-2.
							String timu = holder.tv_book_msg.getText().toString();
							SpannableString sp = new SpannableString(
									Html.fromHtml(
											"<font color=#cc0000>["
													+ bean.getTalkType()
													+ "]&nbsp;&nbsp;</font><font color=#000000>“</font><font color=#0066cc>"
													+ bean.getProductName()
													+ "</font><font color=#000000>”&nbsp;&nbsp;的试题有问题（</font><font color=#0066cc>查看该试题</font><font color=#000000>）：</font>"));
							// Opens the question detail with the bean's paper and question IDs.
							ClickableSpan clickableSpan = new ClickableSpan() {
								@Override
								public void onClick(View widget) {
									Intent intent = new Intent(
											mContext,
											QuestionDetailActivity.class);
									intent.putExtra(
											"paperID",
											bean
													.getPaperID());
									intent.putExtra(
											"questionID",
											bean
													.getQuestionID());
									intent.putExtra(
											"LEFT_TITLE",
											"阅读");
									mContext.startActivity(intent);
								}

								@Override
								public void updateDrawState(TextPaint ds) {
									super.updateDrawState(ds);
									ds.setColor(getResources().getColor(
											R.color.info_blue));
									ds.setUnderlineText(false); // 去掉下划线
									ds.clearShadowLayer();
								}
							};
							// Opens the question-bank detail with a TikuBean carrying only the
							// product ID, marked not free.
							ClickableSpan clickableSpan2 = new ClickableSpan() {
								@Override
								public void onClick(View widget) {
									// 点击跳转
									String tikuid = bean.getProductID();
									TikuBean tbean = new TikuBean();
									tbean.setId(tikuid);
									Intent intent = new Intent(
											mContext,
											TKDetailActivity.class);
									Bundle bundle = new Bundle();
									bundle.putSerializable("tbean", tbean);
									intent.putExtras(bundle);
									intent.putExtra("isFree", false);
									intent.putExtra(
											"LEFT_TITLE",
											"返回");
									mContext.startActivity(intent);
								}

								@Override
								public void updateDrawState(TextPaint ds) {
									super.updateDrawState(ds);
									ds.setColor(getResources().getColor(
											R.color.info_blue));
									ds.setUnderlineText(false); // 去掉下划线
									ds.clearShadowLayer();
								}
							};
							// “查看该试题”和题库名部分可点击
							sp.setSpan(clickableSpan, timu.length() - 7,
									timu.length() - 2,
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							// Product name span, with the same offset of 7 as the other headers.
							sp.setSpan(clickableSpan2, 7, testname.length() + 7,
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							holder.tv_book_msg.setText(sp);
							holder.tv_book_msg
									.setMovementMethod(LinkMovementMethod
											.getInstance());
						}

					} else if (bean.getTalkType().equals("评论")) {
						// Comment rows: no cut-out line or images, and the product link opens a
						// book for plat "1" and the question-bank detail for any other plat.
						holder.ll_wenzhang.setVisibility(View.GONE);

						holder.iv_pic_single.setVisibility(View.GONE);
						holder.hs_pics.setVisibility(View.GONE);
						holder.tv_cutoff.setVisibility(View.GONE);

						holder.tv_book_msg
								.setText(Html
										.fromHtml("<font color=#cc0000>["
												+ bean.getTalkType()
												+ "]&nbsp;&nbsp;</font><font color=#000000>“</font><font color=#0066cc>"
												+ bean.getProductName()
												+ "</font><font color=#000000>”&nbsp;&nbsp;评论说：</font>"));

						SpannableString sp = new SpannableString(
								Html.fromHtml(
								"<font color=#cc0000>["
										+ bean.getTalkType()
										+ "]&nbsp;&nbsp;</font><font color=#000000>“</font><font color=#0066cc>"
										+ bean.getProductName()
										+ "</font><font color=#000000>”&nbsp;&nbsp;评论说：</font>"));
						ClickableSpan clickableSpan = new ClickableSpan() {
							@Override
							public void onClick(View widget) {
								if (bean.getProductPlat().equals("1")) {
									// 点击跳转
									String bookid = bean.getProductID();
									Intent intent = new Intent(
											mContext,
											BookInfoActivity.class);
									intent.putExtra("id", bookid);
									intent.putExtra("name",
											"");
									intent.putExtra(
											"LEFT_TITLE",
											"返回");
									mContext.startActivity(intent);
								} else {
									String tikuid = bean.getProductID();
									TikuBean tbean = new TikuBean();
									tbean.setId(tikuid);
									Intent intent = new Intent(
											mContext,
											TKDetailActivity.class);
									Bundle bundle = new Bundle();
									bundle.putSerializable("tbean", tbean);
									intent.putExtras(bundle);
									intent.putExtra("isFree", false);
									intent.putExtra(
											"LEFT_TITLE",
											"返回");
									mContext.startActivity(intent);
								}
							}

							@Override
							public void updateDrawState(TextPaint ds) {
								super.updateDrawState(ds);
								ds.setColor(getResources().getColor(
										R.color.info_blue));
								ds.setUnderlineText(false); // 去掉下划线
								ds.clearShadowLayer();
							}
						};
						// 产品名部分可点击
						sp.setSpan(clickableSpan, 7,
								bean.getProductName().length() + 7,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						holder.tv_book_msg.setText(sp);
						holder.tv_book_msg.setMovementMethod(LinkMovementMethod
								.getInstance());

					} else if (bean.getTalkType().equals("笔记")) {
						// Note rows: like plat "1" error reports, with the page number and a book
						// link.
						holder.ll_wenzhang.setVisibility(View.GONE);

						holder.iv_pic_single.setVisibility(View.GONE);
						holder.hs_pics.setVisibility(View.GONE);
						if (bean.getCutOut() != null
								&& !bean.getCutOut().equals("")) {
							holder.tv_cutoff.setVisibility(View.VISIBLE);
							holder.tv_cutoff.setText(bean.getCutOut());
						} else {
							holder.tv_cutoff.setVisibility(View.GONE);
						}
						holder.tv_book_msg
								.setText(Html
										.fromHtml("<font color=#cc0000>["
												+ bean.getTalkType()
												+ "]&nbsp;&nbsp;</font><font color=#000000>“</font><font color=#0066cc>"
												+ bean.getProductName()
												+ "</font><font color=#000000>”&nbsp;&nbsp;的第</font><font color=#cc0000>"
												+ bean.getPage()
												+ "</font><font color=#000000>页做了笔记：</font>"));
						SpannableString sp = new SpannableString(
								Html.fromHtml(
								"<font color=#cc0000>["
										+ bean.getTalkType()
										+ "]&nbsp;&nbsp;</font><font color=#000000>“</font><font color=#0066cc>"
										+ bean.getProductName()
										+ "</font><font color=#000000>”&nbsp;&nbsp;的第</font><font color=#cc0000>"
										+ bean.getPage()
										+ "</font><font color=#000000>页做了笔记：</font>"));
						ClickableSpan clickableSpan = new ClickableSpan() {
							@Override
							public void onClick(View widget) {
								// 点击跳转
								String bookid = bean.getProductID();
								Intent intent = new Intent(
										mContext,
										BookInfoActivity.class);
								intent.putExtra("id", bookid);
								intent.putExtra("name",
										"");
								intent.putExtra(
										"LEFT_TITLE",
										"返回");
								mContext.startActivity(intent);
							}

							@Override
							public void updateDrawState(TextPaint ds) {
								super.updateDrawState(ds);
								ds.setColor(getResources().getColor(
										R.color.info_blue));
								ds.setUnderlineText(false); // 去掉下划线
								ds.clearShadowLayer();
							}
						};
						// 书名部分可点击
						sp.setSpan(clickableSpan, 7,
								bean.getProductName().length() + 7,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						holder.tv_book_msg.setText(sp);
						holder.tv_book_msg.setMovementMethod(LinkMovementMethod
								.getInstance());

					} else if (bean.getTalkType().equals("求助")) {
						// Help rows show only the type tag in the header and lay out images by
						// count.
						holder.tv_cutoff.setVisibility(View.GONE);

						holder.ll_wenzhang.setVisibility(View.GONE);
						holder.tv_book_msg
								.setText(Html
										.fromHtml("<font color=#cc0000>["
												+ bean.getTalkType()
												+ "]&nbsp;&nbsp;</font>"));

						// Three columns fit the screen less 80 px, e.g. 1080 px gives (1080 - 80)
						// / 3 = 333 px per cell.
						int width = activity.dm.widthPixels;
						int nWidth = (width - 80) / 3;
						// Image count chooses the layout: 0 hides both views, 1 uses the single
						// image, 4 uses a 2 by 2 grid, and any other count uses 3 columns.
						int lised = bean.getImages().size();
						if (lised == 0) {
							holder.iv_pic_single.setVisibility(View.GONE);
							holder.hs_pics.setVisibility(View.GONE);
						} else if (lised == 1) {
							holder.iv_pic_single.setVisibility(View.VISIBLE);
							holder.hs_pics.setVisibility(View.GONE);
							// Each image entry holds comma-separated parts; part 1 is the
							// thumbnail shown here, and part 0 is opened by the single-image
							// click.
							String[] str = bean.getImages().get(0)
									.split(",");
							activity.mImageLoader.displayImage(
									str[1], holder.iv_pic_single,
									activity.options2);
						} else if (lised == 4) {
							holder.iv_pic_single.setVisibility(View.GONE);
							holder.hs_pics.setVisibility(View.VISIBLE);

							// Four images: with 333 px cells the grid box is 2 × 333 + 30 = 696 px
							// square.
							int nColumn = 2;
							FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(nColumn
									* nWidth + 30, nColumn * nWidth
									+ 30);
							holder.linearLayout_gridtableLayout
									.setLayoutParams(params);
							// 设置GridView的列宽、列数等...
							holder.tablegrid.setNumColumns(nColumn);
							holder.tablegrid.setColumnWidth(nWidth);
							PicAdapter adapter = new PicAdapter(mContext,
									bean.getImages(), nWidth);
							holder.tablegrid.setAdapter(adapter);

						} else {
							holder.iv_pic_single.setVisibility(View.GONE);
							holder.hs_pics.setVisibility(View.VISIBLE);

							int nColumn = 3;
							// Rows round up: 5 images gives (5 - 1) / 3 + 1 = 2 rows, box 3 × 333
							// + 40 = 1039 wide and 2 × 333 + 10 × 3 = 696 high.
							int nheight = (lised - 1) / 3 + 1;
							// 设置GridView的宽高
							FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(nColumn
									* nWidth + 40, nheight * nWidth + 10
									* (nheight + 1));
							holder.linearLayout_gridtableLayout
									.setLayoutParams(params);
							// 设置GridView的列宽、列数等...
							holder.tablegrid.setNumColumns(nColumn);
							holder.tablegrid.setColumnWidth(nWidth);
							PicAdapter adapter = new PicAdapter(mContext,
									bean.getImages(), nWidth);
							holder.tablegrid.setAdapter(adapter);

						}

					} else if (bean.getTalkType().equals("说说")) {
						holder.tv_cutoff.setVisibility(View.GONE);
						holder.tv_book_msg
								.setText(Html
										.fromHtml("<font color=#cc0000>["
												+ bean.getTalkType()
												+ "]&nbsp;&nbsp;</font>"));
						// With a cut-out the row shows an article block, headed by image part 0
						// and the cached title; a missing or "" title shows empty text until a
						// later rebind.
						if (bean.getCutOut() != null && !bean.getCutOut().equals("")) {
							holder.ll_wenzhang.setVisibility(View.VISIBLE);

							holder.iv_pic_single.setVisibility(View.GONE);
							holder.hs_pics.setVisibility(View.GONE);
							// 设置文章的头图片
							if (bean.getImages() != null
									&& bean.getImages().size() > 0) {
								String[] str = bean.getImages().get(0)
										.split(",");
								activity.mImageLoader
										.displayImage(str[0],
												holder.iv_wenzhang,
												activity.options2);
							}

							final String artile = bean.getCutOut();
							String title = wenzhanglist.get(artile);
							if (title != null && !title.equals("")) {
								holder.tv_wenzhang.setText(title);
							} else {
								holder.tv_wenzhang.setText("");
							}
						} else {
							// Without a cut-out, images follow the same count-based layout as help
							// rows.
							holder.ll_wenzhang.setVisibility(View.GONE);

							int width = activity.dm.widthPixels;
							int nWidth = (width - 80) / 3;
							int lised = bean.getImages().size();
							if (lised == 0) {
								holder.iv_pic_single.setVisibility(View.GONE);
								holder.hs_pics.setVisibility(View.GONE);
							} else if (lised == 1) {
								holder.iv_pic_single
										.setVisibility(View.VISIBLE);
								holder.hs_pics.setVisibility(View.GONE);
								String[] str = bean.getImages().get(0)
										.split(",");
								activity.mImageLoader
										.displayImage(str[1],
												holder.iv_pic_single,
												activity.options2);
							} else if (lised == 4) {
								holder.iv_pic_single.setVisibility(View.GONE);
								holder.hs_pics.setVisibility(View.VISIBLE);

								int nColumn = 2;
								FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(nColumn
										* nWidth + 30, nColumn
										* nWidth + 30);
								holder.linearLayout_gridtableLayout
										.setLayoutParams(params);
								// 设置GridView的列宽、列数等...
								holder.tablegrid.setNumColumns(nColumn);
								holder.tablegrid.setColumnWidth(nWidth);
								PicAdapter adapter = new PicAdapter(mContext,
										bean.getImages(), nWidth);
								holder.tablegrid.setAdapter(adapter);

							} else {
								holder.iv_pic_single.setVisibility(View.GONE);
								holder.hs_pics.setVisibility(View.VISIBLE);

								int nColumn = 3;
								int nheight = (lised - 1) / 3 + 1;
								// 设置GridView的宽高
								FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(nColumn
										* nWidth + 40, nheight * nWidth + 10
										* (nheight + 1));
								holder.linearLayout_gridtableLayout
										.setLayoutParams(params);
								// 设置GridView的列宽、列数等...
								holder.tablegrid.setNumColumns(nColumn);
								holder.tablegrid.setColumnWidth(nWidth);
								PicAdapter adapter = new PicAdapter(mContext,
										bean.getImages(), nWidth);
								holder.tablegrid.setAdapter(adapter);

							}
						}
					}

					// User ID "0" shows the app icon and a fixed name instead of loading an
					// avatar.
					if (bean.getUserID().equals("0")) {
						holder.user_head
								.setImageResource(R.drawable.ic_launch);
						holder.tv_friendname.setText("示例电子书");
					} else {
						activity.mImageLoader.displayImage(
								bean.getUserHead(), holder.user_head,
								activity.options1);
						holder.tv_friendname.setText(bean.getNickName());
					}

					holder.tv_talkTime.setText(bean.getTalkTime());
					if (bean.getAddress() != null
							&& !bean.getAddress().equals("")) {
						// Shows the address when present, otherwise the device.
						holder.tv_device.setText("来自" + bean.getAddress());
					} else {
						holder.tv_device.setText("来自" + bean.getDevice());
					}
					// Emoji codes in the content are turned into image spans.
					SpannableString span = ToolsUtil.replaceEmoji(mContext,
							bean.getContent());
					holder.tv_content.setText(span);
					holder.tv_ding_num.setText(String.valueOf(bean.getGood()));
					holder.tv_cai_num.setText(String.valueOf(bean.getBad()));

					// Hides the host's bottom bar on any touch and returns false so the click
					// still fires.
					holder.ll_rootView.setOnTouchListener(new OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							activity.hideBottom();
							return false;
						}
					});

					// Opens the single-post screen with request code 36, choosing the list by
					// showView; an article title is passed only for posts of the type whose keys
					// are registered.
					holder.ll_rootView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {

							try {

								if (showView == 0) {
									Intent intent = new Intent(mContext,
											SingleSpeekActivity.class);
									intent.putExtra("speekBean",
											list.get(position));
									intent.putExtra("LEFT_TITLE", "纠错");
									String artile = list.get(position)
											.getCutOut();
									if (artile != null && !artile.equals("")
											&& list.get(position).getTalkType()
													.equals("说说")) {
										intent.putExtra("wenzhangTitle",
												wenzhanglist.get(artile));
									}
									mContext.startActivityForResult(intent, 36);

								} else {
									Intent intent = new Intent(mContext,
											SingleSpeekActivity.class);
									intent.putExtra("speekBean",
											list2.get(position));

									intent.putExtra("LEFT_TITLE", "纠错");
									String artile = list2.get(position)
											.getCutOut();
									if (artile != null && !artile.equals("")
											&& list2.get(position).getTalkType()
													.equals("说说")) {
										intent.putExtra("wenzhangTitle",
												wenzhanglist.get(artile));
									}
									mContext.startActivityForResult(intent, 36);
								}

							} catch (Exception e1) {
								e1.printStackTrace();
							}
						}
					});

					// Replies go into a nested ListView whose height is set from its measured
					// rows, since it cannot scroll inside the row.
					if (bean.getReplies() != null
							&& bean.getReplies().size() > 0) {
						holder.lv_replay_list.setVisibility(View.VISIBLE);
						ReplyAdapter reAdapter = new ReplyAdapter(mContext,
								bean.getReplies(), holder, bean,
								position);
						holder.lv_replay_list.setAdapter(reAdapter);

						setReplyListHeight(holder.lv_replay_list, reAdapter);
					} else {
						holder.lv_replay_list.setVisibility(View.GONE);
					}

					// 头像和用户 统一的监听
					final FriendSpeakBean bean1 = bean;

					// 头像
					holder.user_head.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							activity.OpenUserDetail(bean1.getUserID(), bean1.getUserHead());
						}
					});

					// 用户名
					holder.tv_friendname
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									activity.OpenUserDetail(
											bean1.getUserID(),
											bean1.getUserHead());
								}
							});

					// 表格和图片都统一设置

					holder.tablegrid
							.setOnItemClickListener(new OnItemClickListener() {

								// Opens the picture pager with all image entries of the post and
								// the tapped index.
								@Override
								public void onItemClick(AdapterView<?> arg0,
										View itemView, int pos, long id) {

									ArrayList<String> list = bean1.getImages();

									Intent intent = new Intent();
									intent.putExtra("list", list);
									intent.putExtra("position", pos);
									intent.setClass(mContext, PicListActivity.class);
									intent.putExtra("LEFT_TITLE",
											"返回");
									mContext.startActivity(intent);
									mContext.overridePendingTransition(
											R.anim.slide_in_from_right,
											R.anim.slide_out_to_left);

								}
							});

					// Opens the full image from part 0 of the first entry.
					holder.iv_pic_single.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							String[] str = bean1.getImages().get(0)
									.split(",");
							Intent intent = new Intent();
							intent.putExtra("path", str[0]);
							intent.setClass(mContext, SeeImgActivity.class);
							intent.putExtra("LEFT_TITLE", "返回");
							mContext.startActivity(intent);
							mContext.overridePendingTransition(
									R.anim.slide_in_from_right,
									R.anim.slide_out_to_left);

						}
					});

					// 回复
					final ViewHolder holder1 = holder;
					holder.tv_replay.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							// Starts a reply to the post: the host gets the talk ID, the list flag
							// and an empty target name; the outer scroll view moves to the row
							// (row top in the list plus the list's top in the scroll content). It
							// then records reply type 0, the post, its index and its row view for
							// replySucess.
							if (showView == 0) {
								activity.userTalkReply(bean1.getTalkID(), "1", "");
								int posy = holder1.ll_rootView.getTop() + lv_friendspeak.getTop();
								((ScrollView) sc_view.getRefreshableView()).scrollTo(0, posy);

								activity.replyType = 0;
								activity.replyBean = list.get(position);
								activity.tempPosition = position;
								// The row is looked up by position as a child index of the list
								// view.
								activity.viewMap.put("reply", lv_friendspeak.getChildAt(position));

							} else {
								activity.userTalkReply(bean1.getTalkID(), "2", "");
								int posy = holder1.ll_rootView.getTop() + lv_friendspeak2.getTop();
								((ScrollView) sc_view2.getRefreshableView()).scrollTo(0, posy);

								activity.replyType = 0;
								activity.replyBean = list2.get(position);
								activity.tempPosition = position;
								activity.viewMap.put("reply", lv_friendspeak2.getChildAt(position));
							}

						}

					});

					// 跳转到文章
					holder.ll_wenzhang.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Hands the article cut-out to the host to display.
							activity.displayShareArticle(bean1.getCutOut());
						}
					});

					holder.rl_cai.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Down-vote, done optimistically: a stored "1" for this user and talk
							// means already voted. Otherwise the flag and count are set first and
							// the request is sent; on error both are rolled back, and a success
							// response is ignored.
							String cai = "";
							String UserId = SharedUtil
									.getFriendId(mContext);
							if (UserId == null || UserId.equals("")) {
								// A fixed fallback ID is used when no user ID is stored.
								UserId = "10009";
							}
							cai = SharedUtil
									.getCai(mContext, UserId,
											bean1.getTalkID());
							if (cai.equals("1")) {
								DialogUtil.showToast(mContext, "你已经踩过了");
							} else {
								SharedUtil.setCai(mContext,
										UserId, bean1.getTalkID(), "1");
								// Old count kept so the error handler can restore it exactly.
								final int ding = bean1.getBad();
								bean1.setBad(ding + 1);
								if (showView == 0) {
									list.get(position).setBad(ding + 1);
								} else {
									list2.get(position).setBad(ding + 1);
								}
								holder1.tv_cai_num.setText(String
										.valueOf(bean1.getBad()));

								final Map<String, String> params = new HashMap<String, String>();
								params.put("talkID", bean1.getTalkID());
								if (UserId.equals("")) {
									UserId = "10009";
								}
								params.put("userID", UserId);
								// Token is the 32-character MD5 of the method name, user ID and a
								// fixed suffix joined by underscores.
								params.put("token", MD5Util
										.md5To32("AddBad_" + UserId + "_YOUR_SALT"));

								SCApplication.mQueue
										.add(new PostResquest(
												params,
												1,
												"http://app.example/app/TalkHandler/TalkReply.ashx?method=AddBad",
												new Response.Listener<String>() {
													@Override
													public void onResponse(
															String response1) {
													}
												}, new Response.ErrorListener() {
													@Override
													public void onErrorResponse(
															VolleyError error) {
														// Clears the flag under the same user ID that was
														// sent, so a later tap can retry.
														SharedUtil.setCai(mContext,
																params.get("userID"), bean1.getTalkID(), "");
														bean1.setBad(ding);
														holder1.tv_cai_num.setText(String
																.valueOf(ding));
														PostResquest.showError(mContext);
													}
												}));
							}
						}
					});

					holder.rl_ding.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {

							// Up-vote, mirroring the down-vote flow with the good count and ding
							// flag.
							String san = "";
							String UserId = SharedUtil
									.getFriendId(mContext);
							if (UserId == null || UserId.equals("")) {
								UserId = "10009";
							}
							san = SharedUtil
									.getDing(mContext, UserId,
											bean1.getTalkID());
							if (san.equals("1")) {
								DialogUtil.showToast(mContext, "你已经顶过了");
							} else {
								SharedUtil.setDing(mContext,
										UserId, bean1.getTalkID(), "1");
								final int ding = bean1.getGood();
								bean1.setGood(ding + 1);
								if (showView == 0) {
									list.get(position).setGood(ding + 1);
								} else {
									list2.get(position).setGood(ding + 1);
								}
								holder1.tv_ding_num.setText(String
										.valueOf(bean1.getGood()));

								final Map<String, String> params = new HashMap<String, String>();
								params.put("talkID", bean1.getTalkID());
								if (UserId.equals("")) {
									UserId = "10009";
								}
								params.put("userID", UserId);
								params.put("token", MD5Util
										.md5To32("AddGood_" + UserId + "_YOUR_SALT"));

								SCApplication.mQueue
										.add(new PostResquest(
												params,
												1,
												"http://app.example/app/TalkHandler/TalkReply.ashx?method=AddGood",
												new Response.Listener<String>() {
													@Override
													public void onResponse(
															String response1) {

													}
												}, new Response.ErrorListener() {
													@Override
													public void onErrorResponse(
															VolleyError error) {
														// Rolls back the flag and count on a failed request.
														SharedUtil.setDing(mContext,
																params.get("userID"), bean1.getTalkID(), "");
														bean1.setGood(ding);
														holder1.tv_ding_num.setText(String
																.valueOf(ding));
														PostResquest.showError(mContext);
													}
												}));
							}
						}
					});

				}

			} catch (Exception e1) {
				// Binding errors are logged; the row is still returned below.
				e1.printStackTrace();
			}

			return convertView;
		}

	}

	/**
	 * 图片的适配器
	 *
	 */
	public class PicAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private ArrayList<String> mlist;
		/**
		 * Side length of each square cell, from the caller's column width.
		 */
		private int width;

		public PicAdapter(Context mContext, ArrayList<String> list, int nWidth) {
			this.inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Keeps the caller's list reference.
			mlist = list;
			width = nWidth;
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

		public class ViewHolder {
			ImageView iv_photo_view;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.pic_info, null);
				holder.iv_photo_view = (ImageView) convertView
						.findViewById(R.id.iv_photo_view);
				// Cell size is set only when a cell is inflated; each PicAdapter has a single
				// width, so recycled cells keep the right size.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						width, width);
				holder.iv_photo_view.setLayoutParams(params);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String bean = mlist.get(position);
			// Null or empty entries leave the cell's previous image; otherwise part 1 of the entry
			// is loaded.
			if (bean != null && !bean.equals("")) {

				String[] str = bean.split(",");
				activity.mImageLoader.displayImage(str[1], holder.iv_photo_view,
						activity.options2);
			}
			return convertView;
		}
	}

	/**
	 * 回复回来信息时，是否成功
	 * 
	 * @param json
	 * @param type0
	 *            　回复所在的列表，1为lv_friendspeak，2为lv_friendspeak2
	 */
	public void replySucess(String json, String type0) {

		// Appends a server-confirmed reply to the post chosen by the last reply tap and grows the
		// enclosing list by the reply list's growth. It relies on viewMap "reply", replyBean and
		// tempPosition set by that tap; "1" targets the first list, "2" the second, and any other
		// value does nothing.
		if (type0.equals("1")) {
			FriendSpeakAdapter.ViewHolder holder = (FriendSpeakAdapter.ViewHolder) activity.viewMap.get("reply").getTag();
			holder.lv_replay_list.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams lp = holder.lv_replay_list.getLayoutParams();
			// Layout-constant heights such as WRAP_CONTENT are negative, so they count as 0 and
			// the whole new height is added below.
			if (lp.height < 0) {
				lp.height = 0;
			}
			ArrayList<ReplyBean> rlist = activity.replyBean.getReplies();
			ReplyBean bean = ParserJson.getReplyBean(json);
			// The parsed reply is added to the post's own replies list in place, then set back on
			// the bean.
			rlist.add(bean);
			activity.replyBean.setReplies(rlist);
			ReplyAdapter reAdapter = new ReplyAdapter(mContext, rlist,
					holder, activity.replyBean, activity.tempPosition);
			holder.lv_replay_list.setAdapter(reAdapter);
			int oldHeight = lp.height;
			int posy = setReplyListHeight(holder.lv_replay_list, reAdapter);

			ViewGroup.LayoutParams params = lv_friendspeak.getLayoutParams();
			// An old height of 120 and a new one of 240 grow the outer list by 120 px, and that
			// becomes the stored base.
			params.height = listHeight + (posy - oldHeight);
			lv_friendspeak.setLayoutParams(params);
			listHeight = params.height;

		} else if (type0.equals("2")) {

			FriendSpeakAdapter.ViewHolder holder = (FriendSpeakAdapter.ViewHolder) activity.viewMap.get("reply").getTag();
			holder.lv_replay_list.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams lp = holder.lv_replay_list.getLayoutParams();
			if (lp.height < 0) {
				lp.height = 0;
			}
			ArrayList<ReplyBean> rlist = activity.replyBean.getReplies();
			ReplyBean bean = ParserJson.getReplyBean(json);
			rlist.add(bean);
			activity.replyBean.setReplies(rlist);
			ReplyAdapter reAdapter = new ReplyAdapter(mContext, rlist,
					holder, activity.replyBean, activity.tempPosition);
			holder.lv_replay_list.setAdapter(reAdapter);
			int oldHeight = lp.height;
			int posy = setReplyListHeight(holder.lv_replay_list, reAdapter);

			ViewGroup.LayoutParams params = lv_friendspeak2.getLayoutParams();
			params.height = listHeight2 + (posy - oldHeight);
			lv_friendspeak2.setLayoutParams(params);

			// Kept as the base for later growth of the second list.
			listHeight2 = params.height;
		}

	}

	/**
	 * Measures every reply row at exact screen width and unlimited height, sets the sum as the
	 * list's height and returns it; no divider height is added. An adapter with no rows gives 0.
	 */
	private int setReplyListHeight(ListView listview, ReplyAdapter reAdapter) {
		int totalHeight = 0;
		if (reAdapter != null) {
			for (int i = 0; i < reAdapter.getCount(); i++) {
				View listItem = reAdapter.getView(i, null, listview);
				if (listItem != null) {
					listItem.measure(
							MeasureSpec.makeMeasureSpec(mContext.getResources().getDisplayMetrics().widthPixels,
									MeasureSpec.EXACTLY), 0);
					totalHeight += listItem.getMeasuredHeight();
				}

			}
		}

		ViewGroup.LayoutParams parames = listview.getLayoutParams();
		parames.height = totalHeight;
		listview.setLayoutParams(parames);

		return totalHeight;

	}

	/**
	 * 回复的内容适配
	 *
	 */
	public class ReplyAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private ArrayList<ReplyBean> mlist;
		private int yellow, white;
		/**
		 * Parent post and its index in the outer list, used when replying to a reply.
		 */
		private FriendSpeakBean fBean;
		private int location;
		/**
		 * Holder of the parent post row, used to scroll to that row.
		 */
		private FriendSpeakAdapter.ViewHolder rootHolder;

		public ReplyAdapter(Context mContext, ArrayList<ReplyBean> list,
				FriendSpeakAdapter.ViewHolder holder, FriendSpeakBean bean,
				int l) {
			this.inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.mlist = list;
			// Colours resolved once per adapter: white for ordinary replies, yellow for editor
			// replies.
			this.white = mContext.getResources().getColor(R.color.white);
			this.yellow = mContext.getResources().getColor(
					R.color.yellow_reply);
			this.rootHolder = holder;
			fBean = bean;
			location = l;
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

		public class ViewHolder {
			ImageView user_head, iv_pic_single;
			TextView tv_friendname, tv_talkTime, tv_content, tv_replay,
					tv_sc_msg1, tv_sc_msg2;
			LinearLayout linearLayout_gridtableLayout;
			FrameLayout fl_pic_list;
			GridView tablegrid;
			LinearLayout ll_rootView;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.reply_info, null);
				holder.user_head = (ImageView) convertView
						.findViewById(R.id.user_head);
				holder.tv_friendname = (TextView) convertView
						.findViewById(R.id.tv_friendname);
				holder.tv_talkTime = (TextView) convertView
						.findViewById(R.id.tv_talkTime);
				holder.tv_content = (TextView) convertView
						.findViewById(R.id.tv_content);
				holder.tv_replay = (TextView) convertView
						.findViewById(R.id.tv_replay);
				holder.tv_sc_msg1 = (TextView) convertView
						.findViewById(R.id.tv_sc_msg1);
				holder.tv_sc_msg2 = (TextView) convertView
						.findViewById(R.id.tv_sc_msg2);
				holder.iv_pic_single = (ImageView) convertView
						.findViewById(R.id.iv_pic_single);
				holder.linearLayout_gridtableLayout = (LinearLayout) convertView
						.findViewById(R.id.linearLayout_gridtableLayout);
				holder.tablegrid = (GridView) convertView
						.findViewById(R.id.tablegrid);
				holder.fl_pic_list = (FrameLayout) convertView
						.findViewById(R.id.fl_pic_list);

				holder.ll_rootView = (LinearLayout) convertView
						.findViewById(R.id.ll_rootView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final ReplyBean bean = mlist.get(position);
			if (bean != null && !bean.equals("")) {

				// ReplyType "0" shows "name:" with the avatar; "1" shows "name reply target:" and
				// hides the avatar with INVISIBLE, which keeps its space.
				if (bean.getReplyType().equals("0")) {
					holder.tv_friendname
							.setText(Html
									.fromHtml("<font color=#0066cc>"
											+ bean.getNickName()
											+ "&nbsp;&nbsp;"
											+ "</font><font color=#000000>:</font>"));
					holder.user_head.setVisibility(View.VISIBLE);
				} else if (bean.getReplyType().equals("1")) {
					holder.tv_friendname.setText(Html
							.fromHtml("<font color=#0066cc>"
									+ bean.getNickName()
									+ "&nbsp;&nbsp;"
									+ "</font><font color=#000000>回复"
									+ "&nbsp;&nbsp;</font>"
									+ "<font color=#0066cc>"
									+ bean.getToNickName()
									+ "&nbsp;&nbsp;"
									+ "</font><font color=#000000>:</font>"));
					holder.user_head.setVisibility(View.INVISIBLE);
				}

				// ReplyUserType "0" is an ordinary user with a white background and loaded avatar;
				// "1" gets the yellow background, app icon and fixed editor name, which replaces
				// the header built above, plus the two extra message views.
				if (bean.getReplyUserType().equals("0")) {

					holder.ll_rootView.setBackgroundColor(white);

					activity.mImageLoader.displayImage(
							bean.getUserHead(), holder.user_head,
							activity.options1);
					holder.tv_sc_msg1.setVisibility(View.GONE);
					holder.tv_sc_msg2.setVisibility(View.GONE);

				} else if (bean.getReplyUserType().equals("1")) {

					holder.ll_rootView.setBackgroundColor(yellow);
					holder.user_head
							.setImageResource(R.drawable.ic_launch);
					holder.tv_friendname
							.setText(Html
									.fromHtml("<font color=#cc0000>示例编辑</font>"));
					holder.tv_sc_msg1.setVisibility(View.VISIBLE);
					holder.tv_sc_msg2.setVisibility(View.VISIBLE);
				}

				String add = "";
				// Adds one full-width space per 10 characters of content, e.g. 25 characters give
				// 2.
				int size = bean.getReplyContent().length() / 10;
				Logger.d("", size + "");
				for (int i = 0; i < size; i++) {
					add += "\u3000"; // 全角空格
				}
				SpannableString span = ToolsUtil.replaceEmoji(
						mContext,
						bean.getReplyContent()
								+ add);
				holder.tv_content.setText(span);

				holder.tv_talkTime.setText(bean.getReplyTimeString());

				// 表格和图片都统一设置
				int width = activity.dm.widthPixels;
				// Narrower cells than post rows: 1080 px gives (1080 - 180) / 3 = 300 px.
				int nWidth = (width - 180) / 3;
				// Same count-based layout as post rows: 0 none, 1 single image, 4 a 2 by 2 grid,
				// else 3 columns.
				int lised = bean.getImages().size();
				if (lised == 0) {
					holder.iv_pic_single.setVisibility(View.GONE);
					holder.fl_pic_list.setVisibility(View.GONE);
				} else if (lised == 1) {
					holder.iv_pic_single.setVisibility(View.VISIBLE);
					holder.fl_pic_list.setVisibility(View.GONE);
					String[] str = bean.getImages().get(0).split(",");
					activity.mImageLoader.displayImage(str[1],
							holder.iv_pic_single, activity.options2);
				} else if (lised == 4) {
					holder.iv_pic_single.setVisibility(View.GONE);
					holder.fl_pic_list.setVisibility(View.VISIBLE);

					int nColumn = 2;
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(nColumn * nWidth
							+ 30, nColumn * nWidth + 30);
					holder.linearLayout_gridtableLayout.setLayoutParams(params);
					// 设置GridView的列宽、列数等...
					holder.tablegrid.setNumColumns(nColumn);
					holder.tablegrid.setColumnWidth(nWidth);
					PicAdapter adapter = new PicAdapter(mContext,
							bean.getImages(), nWidth);
					holder.tablegrid.setAdapter(adapter);

				} else {
					holder.iv_pic_single.setVisibility(View.GONE);
					holder.fl_pic_list.setVisibility(View.VISIBLE);

					int nColumn = 3;
					// Rows round up the same way, e.g. 7 images give 3 rows.
					int nheight = (lised - 1) / 3 + 1;
					// 设置GridView的宽高
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(nColumn * nWidth
							+ 40, nheight * nWidth + 10 * (nheight + 1));
					holder.linearLayout_gridtableLayout.setLayoutParams(params);
					// 设置GridView的列宽、列数等...
					holder.tablegrid.setNumColumns(nColumn);
					holder.tablegrid.setColumnWidth(nWidth);
					PicAdapter adapter = new PicAdapter(mContext,
							bean.getImages(), nWidth);
					holder.tablegrid.setAdapter(adapter);

				}

				holder.tablegrid
						.setOnItemClickListener(new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> arg0,
									View itemView, int pos, long id) {

								// Opens the picture pager with this reply's images and the tapped
								// index.
								ArrayList<String> list = bean.getImages();
								Intent intent = new Intent();
								intent.putExtra("list", list);
								intent.putExtra("position", pos);
								intent.setClass(mContext, PicListActivity.class);
								intent.putExtra("LEFT_TITLE", "返回");
								mContext.startActivity(intent);
								mContext.overridePendingTransition(
										R.anim.slide_in_from_right,
										R.anim.slide_out_to_left);

							}
						});

				holder.iv_pic_single.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Opens part 0 of the reply's first image entry.
						String[] str = bean.getImages().get(0)
								.split(",");
						Intent intent = new Intent();
						intent.putExtra("path", str[0]);
						intent.setClass(mContext, SeeImgActivity.class);
						intent.putExtra("LEFT_TITLE", "返回");
						mContext.startActivity(intent);
						mContext.overridePendingTransition(
								R.anim.slide_in_from_right,
								R.anim.slide_out_to_left);

					}
				});

				// 回复别人的评论
				holder.tv_replay.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// Reply to a reply: editor replies get the fixed editor name before it
						// goes to the host as the target. Reply type 1 is recorded, replyBean is
						// the parent post at location, and viewMap stores the parent's row for
						// replySucess.
						if (showView == 0) {
							if (bean.getReplyUserType().equals("1")){
								bean.setNickName("示例编辑");
							}
							activity.userTalkReply(bean.getID(), "1", bean.getNickName());
							int posy = rootHolder.ll_rootView.getTop() + lv_friendspeak.getTop();
							((ScrollView) sc_view.getRefreshableView()).scrollTo(0, posy);

							activity.replyType = 1;
							activity.replyBean = list.get(location);
							activity.tempPosition = location;
							activity.viewMap.put("reply", lv_friendspeak.getChildAt(location));

						} else {
							if (bean.getReplyUserType().equals("1")){
								bean.setNickName("示例编辑");
							}
							activity.userTalkReply(bean.getID(), "2", bean.getNickName());
							int posy = rootHolder.ll_rootView.getTop() + lv_friendspeak2.getTop();
							((ScrollView) sc_view2.getRefreshableView()).scrollTo(0, posy);

							activity.replyType = 1;
							activity.replyBean = list2.get(location);
							activity.tempPosition = location;
							activity.viewMap.put("reply", lv_friendspeak2.getChildAt(location));

						}

					}
				});

				// 头像
				holder.user_head.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Only ordinary users open a user detail; editor replies ignore the tap.
						if (bean.getReplyUserType().equals("0")) {
							activity.OpenUserDetail(bean
									.getUserID(), bean.getUserHead());
						}
					}
				});

				// 用户名
				holder.tv_friendname.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (bean.getReplyUserType().equals("0")) {
							activity.OpenUserDetail(bean
									.getUserID(), bean.getUserHead());
						}
					}
				});

				// Same bottom-bar hiding as post rows; returning false keeps clicks working.
				holder.ll_rootView.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						activity.hideBottom();
						return false;
					}
				});
			}

			return convertView;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return super.onContextItemSelected(item);
	}

	public void setVisibility(int visibility) {
		// Needs onCreateView to have run, as view is null before that.
		view.setVisibility(visibility);
	}

	public int getVisiblitiy() {
		return view.getVisibility();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Tab listeners are attached here, once the views from onCreateView exist.
		activity = (MenuActivity) getActivity();

		ll_my_jiucuo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The "my" tab turns red and the other black, its list shows, and showView
				// switches to the first list.
				tv_all_jiucuo.setTextColor(Color.BLACK);
				tv_my_jiucuo.setTextColor(getResources().getColor(R.color.red));
				fl_my_jiucuo.setVisibility(View.VISIBLE);
				showView = 0;

				// myload makes the first load happen once; later clicks only switch the view.
				if (!myload) {
					myload = true;
					searchList(0);
				}

				// Restores the empty state from the last result of searchList.
				if (my) {
					no_jiucuo_layout.setVisibility(View.GONE);
				} else {
					no_jiucuo_layout.setVisibility(View.VISIBLE);
				}
			}
		});

		ll_all_jiucuo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The other tab opens a separate screen through ToolsUtil, using the host's
				// current book ID, instead of loading a list here.
				final MenuActivity activity = (MenuActivity) getActivity();
				ToolsUtil.enterBenshubijiImpl(activity, "1",
						activity.getBookBean().getId(), "1",
						"纠错", null);
			}
		});

		// webview的手势监听
		mg = new WebViewGestureListener(getActivity(),
        null);
		// Gesture detector built around mg for this fragment's activity.
		mDetector = new GestureDetector(getActivity(), mg);

		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * myload is set by the first "my" tab click; my records whether the latest first-list reload
	 * returned rows.
	 */
	private boolean myload = false, allload = false;
	private boolean my = false, all = false;

	/**
	 * 设置回调方法
	 * 
	 * @param callback
	 */
	public void setCallback(MenuActivity.MenuCallBack callback) {
		// Stores the host callback for this fragment.
		mcallBack = callback;
	}
	
	public void initMyJiuCuo(){
		// Posting the click defers it until the view's queued work runs; the myload check avoids a
		// reload when the list was already loaded.
		if (!myload){
			ll_my_jiucuo.post(new Runnable() {
				
				@Override
				public void run() {
					ll_my_jiucuo.performClick();
				}
			});
		}
		
	}
}
