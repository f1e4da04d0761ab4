/*
 * Shows a paged list of books for one category, taken from the "id" and "name" intent extras, and
 * tracks whether the user follows that category. onCreate wires the title bar, then checkCollect
 * sets the follow state (from the server for a stored user id, otherwise from local storage),
 * initViews builds the list, and searchList fetches page one. Scrolling to the last row calls
 * updateList to append the next page, and the shared isLoading flag keeps requests from
 * overlapping. If the category's first page is empty, isClassExist flips to false and all later
 * queries list books by order 3 without the category. onDestroy writes the follow state locally
 * and, for a logged-in user, posts Save or Remove.
 */
package com.alrovia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrovia.adapter.BookAdapter;
import com.alrovia.bean.BookBean;
import com.alrovia.tk.TKDetailActivity;
import com.alrovia.tk.bean.TikuBean;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MainTypeList11ActivityCopy extends Activity {
	private Activity mContext;
	private String id;
	private String name;
	private ListView listview;
	private TextView topTitle;
	private ImageView topLeft;
	private LinearLayout ll_loading;
	private TextView tv_loading;
	private ImageView iv_reflsh;
	private ArrayList<BookBean> list;
	private Handler handler = new Handler();
	private BookBean tabListBookbean = null;
	private View mListViewHeader;
	private View mListViewFooter;
	private BookAdapter bookListAdapter = null;
	private static final int MAX_ONCE_LOAD_COUNT = 10;
	/**
	 * Set true when a page request starts and cleared only after a delay following the response;
	 * onScroll never calls updateList while it is true.
	 */
	private boolean isLoading = false;
	private BookBean tempbean;
	/**
	 * Sent as itemstart. searchList resets it to 1 and each non-empty page raises it, so the first
	 * updateList after page one sends itemstart=2.
	 */
	private int pageIndex = 1;
	private int pageSize = 20;
	private BookBean tempList;
	/**
	 * Rows behind bookListAdapter; searchList replaces it and updateList appends to it.
	 */
	private ArrayList<BookBean> templist;
	private SwipeRefreshLayout sc_view;
	/**
	 * True while queries send order 0 with book_class_id. Once it is false nothing here sets it
	 * back, so every later refresh also uses the order 3 query.
	 */
	private boolean isClassExist = true;
	private TextView tv_null_book;
	private ImageView iv_collect;
	/**
	 * Follow state; class_uncollect is the icon shown while it is true.
	 */
	private boolean isCollect = false;
	private MyProgressDialog pd;
	private ArrayList<BookBean> mList;
	private String TAG = "MainTypeList11Activity";

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maintypelist11);
		mContext = this;
		id = getIntent().getStringExtra("id");
		name = getIntent().getStringExtra("name");
		View topView = findViewById(R.id.top_view);
		// Tapping the title bar jumps the list back to its first row.
		topView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listview.setSelection(0);
			}
		});
		topTitle = (TextView) topView.findViewById(R.id.top_title);
		topTitle.setText(name);
		topLeft = (ImageView) topView.findViewById(R.id.top_left);
		topLeft.setVisibility(View.VISIBLE);
		topLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		iv_collect = (ImageView) topView.findViewById(R.id.imgHome);
		iv_collect.setVisibility(View.VISIBLE);
		iv_collect.setImageResource(R.drawable.class_collect);
		// Toggling changes only the field and the icon; nothing is stored until onDestroy.
		iv_collect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isCollect) {
					isCollect = false;
					iv_collect.setImageResource(R.drawable.class_collect);
				} else {
					isCollect = true;
					iv_collect.setImageResource(R.drawable.class_uncollect);
					DialogUtil.showToast(mContext, "已关注该分类");
				}
			}
		});
		EditText edt_search = (EditText) findViewById(R.id.edt_search);
		edt_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SearchActivity.class);
				mContext.startActivity(intent);
			}
		});
		pd = new MyProgressDialog(mContext);
		// pd must exist before searchList, which only shows the dialog when pd is non-null, and
		// initViews must run first because searchList's callbacks use templist, bookListAdapter
		// and sc_view.
		checkCollect();
		initViews();
		searchList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The local copy is written whether or not a user id exists, so checkCollectLocal can
		// restore it next time.
		if (isCollect) {
			SharedUtil.saveCollect(mContext, id, name);
		} else {
			SharedUtil.removeCollect(mContext, id, name);
		}
		String userID = SharedUtil.getFriendId(mContext);
		// Remote sync runs only for a non-empty user id and fires without waiting: the response is
		// ignored and no error listener is given.
		if (userID != null && !userID.equals("")) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("userID", userID);
			params.put("EbookCategoryId", id);
			String token;
			String url;
			if (isCollect) {
				// 用户关注收藏分类
				token = MD5Util.md5To32("Save_" + userID + "_" + id + "_TOKEN_SALT");
				url = "http://app.learning.example/app/UserCategoryFavor.ashx?method=Save";
			} else {
				// 用户取消关注收藏分类
				token = MD5Util.md5To32("Remove_" + userID + "_" + id + "_TOKEN_SALT");
				url = "http://app.learning.example/app/UserCategoryFavor.ashx?method=Remove";
			}
			params.put("token", token);
			PostResquest.LogURL(TAG, url, params, "");
			SCApplication.mQueue.add(new PostResquest(params, Request.Method.POST, url, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
				}
			}, null));
		}
	}

	private void checkCollect() {
		String userID = SharedUtil.getFriendId(mContext);
		// Without a stored user id the state comes only from local storage.
		if (userID == null || userID.equals("")) {
			checkCollectLocal();
			return;
		}
		Map<String, String> params = new HashMap<>();
		params.put("userID", userID);
		params.put("EbookCategoryId", id);
		String token = MD5Util.md5To32("Exist_" + userID + "_" + id + "_TOKEN_SALT");
		params.put("token", token);
		PostResquest.LogURL(TAG, "http://app.learning.example/app/UserCategoryFavor.ashx?method=Exist",
				params, "检查收藏");
		SCApplication.mQueue.add(new PostResquest(params, Request.Method.POST,
				"http://app.learning.example/app/UserCategoryFavor.ashx?method=Exist",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							String json = NetUtil.JSONTokener(response);
							// A first parsed result equal to "1" means followed and any other
							// value means not followed; a parse exception or a network error falls
							// back to checkCollectLocal.
							if (ParserJson.getCreateGroupResult(json)[0].equals("" + 1)) {
								isCollect = true;
								iv_collect.setImageResource(R.drawable.class_uncollect);
							} else {
								isCollect = false;
								iv_collect.setImageResource(R.drawable.class_collect);
							}
						} catch (Exception e) {
							checkCollectLocal();
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				checkCollectLocal();
			}
		}));
	}

	private void checkCollectLocal() {
		if (SharedUtil.isCollect(mContext, id)) {
			isCollect = true;
			iv_collect.setImageResource(R.drawable.class_uncollect);
		} else {
			isCollect = false;
			iv_collect.setImageResource(R.drawable.class_collect);
		}
	}

	private void initViews() {
		// The header starts hidden and becomes visible, with its tv_null_book notice, only when
		// the category's first page comes back empty.
		mListViewHeader = LayoutInflater.from(mContext).inflate(
				R.layout.main_typelist11_layout, null, false);
		tv_null_book = (TextView) mListViewHeader.findViewById(R.id.tv_null_book);
		tv_null_book.setVisibility(View.GONE);
		mListViewHeader.setVisibility(View.GONE);
		mListViewFooter = LayoutInflater.from(mContext).inflate(R.layout.listview_footer, null, false);
		Animation rotateAnimation = AnimationUtils.loadAnimation(mContext, R.anim.update_loading_progressbar_anim);
		LinearInterpolator lin = new LinearInterpolator();
		rotateAnimation.setInterpolator(lin);
		ll_loading = (LinearLayout) mListViewFooter.findViewById(R.id.ll_loading);
		tv_loading = (TextView) mListViewFooter.findViewById(R.id.tv_loading);
		iv_reflsh = (ImageView) mListViewFooter.findViewById(R.id.iv_reflsh);
		iv_reflsh.setAnimation(rotateAnimation);
		listview = (ListView) findViewById(R.id.collectlist_view);
		// Footer and header are added before setAdapter at the end of this method, the order older
		// ListView versions require for header views.
		listview.addFooterView(mListViewFooter);
		listview.addHeaderView(mListViewHeader);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		sc_view = (SwipeRefreshLayout) findViewById(R.id.sc_view);
		sc_view.setColorScheme(android.R.color.holo_green_dark,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		// Pull-to-refresh reruns searchList, which starts again from page one.
		sc_view.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				searchList();
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// Position 0 is the header, so a row's index is position - 1; a tap on the
					// footer gives an index one past the last row, which throws and is swallowed
					// by the catch.
					BookBean bean = templist.get(position - 1);
					// Package type 9 opens TKDetailActivity with a TikuBean; any other type opens
					// BookInfoActivity with the book id and the category name.
					if (bean.getPackageType() == 9) {// 题库
						Intent intent = new Intent(mContext, TKDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("tbean", getTkBean(bean));
						intent.putExtras(bundle);
						intent.putExtra("isFree", false);
						startActivity(intent);
					} else {
						Intent intent = new Intent(mContext, BookInfoActivity.class);
						intent.putExtra("id", bean.getId());
						intent.putExtra("name", name);
						startActivity(intent);
					}
				} catch (Exception e) {
				}
			}
		});
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			int tempItem = 0;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// While scrolling, the adapter is flagged as scrolling; on idle the flag clears
				// and a refresh lets it draw the rows again.
				if (scrollState == SCROLL_STATE_IDLE) {
					System.out.println("停止滚动，加载图片");
					bookListAdapter.setScrollState(false);
					bookListAdapter.notifyDataSetChanged();
				} else {
					bookListAdapter.setScrollState(true);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The adapter count includes header and footer, so with 20 rows it is 22;
				// updateList fires when firstVisibleItem + visibleItemCount reaches 22, but only
				// if that sum grew since the last callback.
				int lastItem = firstVisibleItem + visibleItemCount;
				if (!isLoading && lastItem > 0 && lastItem - tempItem > 0
						&& lastItem == listview.getAdapter().getCount()) {
					updateList();
				}
				tempItem = lastItem;
			}
		});
		templist = new ArrayList<BookBean>();
		bookListAdapter = new BookAdapter(mContext, templist, 3);
		listview.setAdapter(bookListAdapter);
	}

	/**
	 * 根据id获取图书列表
	 */
	private void searchList() {
		if (pd != null && !pd.isShowing()) {
			// show returns the dialog instance that is kept in pd.
			pd = pd.show(mContext, "正在加载请稍后...", true, null);
			pd.setCanceledOnTouchOutside(true);
		}
		isLoading = true;
		pageIndex = 1;
		Map<String, String> params = new HashMap<String, String>();
		if (isClassExist) {// 按类别搜
			params.put("order", "0");
			params.put("book_class_id", id);
		} else {//没有该类别的书，按时间搜
			params.put("order", "3");
		}
		params.put("itemstart", String.valueOf(pageIndex));// 从第几条开始查询，第一页用1
		params.put("PageSize", String.valueOf(pageSize));// 每页显示条数
		// user_key is added only when one is stored.
		if (SharedUtil.getUserKey(mContext) != null) {
			params.put("user_key", SharedUtil.getUserKey(mContext));
		}
		// 根据条件获取图书列表,APP图书查询
		SCApplication.mQueue.add(new PostResquest(params, Request.Method.POST,
				"http://app.learning.example/App/AppEbookQuery.ashx?",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						String json = NetUtil.JSONTokener(response);
						BookBean bookbean = null;
						bookbean = ParserJson.bookListParserWithBookBean(bookbean,
								json);
						if (bookbean != null) {// 取得了图书实体对象
							// Run_number 1 is treated as success; any other value skips to the
							// cleanup below.
							if (bookbean.getRun_number() == 1) {
								list = bookbean.getBooks();
								if (list != null && list.size() > 0) {
									tempbean = bookbean;
									// Page one replaces the rows instead of appending, and the
									// adapter is handed the new list.
									templist.clear();
									templist = list;
									bookListAdapter.setList(templist);
									bookListAdapter.notifyDataSetChanged();
									pageIndex++;// 当前页数加1
								} else if (isClassExist) {//请求书籍为空---》加载全部
									mListViewHeader.setVisibility(View.VISIBLE);
									tv_null_book.setVisibility(View.VISIBLE);
									isClassExist = false;
									searchList();
									return;
								}
							}
						}
						if (pd != null && pd.isShowing()) {
							pd.dismiss();
						}
						sc_view.setRefreshing(false);
						// isLoading stays true for 1000 ms after the response, so onScroll cannot
						// start updateList during that time.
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
						DialogUtil.showToast(mContext, "网络不给力哦，请稍后重试");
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

	/**
	 * 首页列表滑动至底部，加载列表更多内容
	 */
	private void updateList() {
		// 正在加载的同时，正在请求网络
		isLoading = true;
		// The footer's loading row stays visible until the delayed runnable below hides it.
		ll_loading.setVisibility(View.VISIBLE);				// 显示加载进度条
		iv_reflsh.setVisibility(View.VISIBLE);				// 显示加载图标
		tv_loading.setVisibility(View.VISIBLE);				// 显示加载文字
		// 当加载至数据总数跟上次加载至相等时，结束加载
		if (tempbean == null || tempbean.getCount() == templist.size()) {
			DialogUtil.showToast(mContext, "已经到底了");
			sc_view.postDelayed(new Runnable() {
				@Override
				public void run() {
					// 加载完毕，加载是否在加载的变量改为否
					isLoading = false;
					ll_loading.setVisibility(View.GONE);			// 隐藏加载进度条
					iv_reflsh.setVisibility(View.VISIBLE);			// 显示加载图标
					tv_loading.setVisibility(View.VISIBLE);			// 显示加载文字
					// 当手指松开时，请求所有数据完成，自动跳转至列表最后一个元素
					View lastChild = mListViewFooter;
					// The scroll distance is the footer's bottom minus the refresh layout's
					// bottom, plus 44 dp, minus 1 pixel. With bottoms of 1900 and 1800 and 44 dp
					// as 132 px, the list scrolls 231 px over 500 ms.
					int goback = lastChild.getBottom()						// 滑动的像素
							- sc_view.getBottom()						// 在当前视图的矩形内
							+ DensityUtil.dip2px(mContext, 44) - 1;			// 自动滑动至此
					listview.smoothScrollBy(goback, 500);
				}
			}, 200);
		} else {//数据为完全加载
			Map<String, String> params = new HashMap<>();
			if (isClassExist) {
				params.put("order", "0");
				params.put("book_class_id", id);
			} else {
				params.put("order", "3");
			}
			// pageIndex was raised after the previous successful page, so this asks for the
			// following page.
			params.put("itemstart", String.valueOf(pageIndex));// 从第几条开始查询，第一页用1
			params.put("PageSize", String.valueOf(pageSize));// 每页显示条数
			if (SharedUtil.getUserKey(mContext) != null) {
				params.put("user_key", SharedUtil.getUserKey(mContext));
			}
			// 根据条件获取图书列表,APP图书查询
			SCApplication.mQueue.add(new PostResquest(params, Request.Method.POST,
					"http://app.learning.example/App/AppEbookQuery.ashx?",
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							String json = NetUtil.JSONTokener(response);
							BookBean bookbean = null;
							bookbean = ParserJson.bookListParserWithBookBean(bookbean,
									json);
							if (bookbean != null) {
								if (bookbean.getRun_number() == 1) {
									list = bookbean.getBooks();
									if (list != null && list.size() > 0) {
										// The new page is appended in place; addList returns the
										// same list it was given.
										templist = addList(templist, list);
										bookListAdapter.setList(templist);
										bookListAdapter.notifyDataSetChanged();
										// 某页的所有内容都加载完成的情况下改变当前页数
										pageIndex++;
									} else {
										DialogUtil.showToast(mContext, "已经到底了");
									}
								}
							}
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							sc_view.postDelayed(new Runnable() {
								@Override
								public void run() {
									// 加载完毕，加载是否在加载的变量改为否
									isLoading = false;
									ll_loading.setVisibility(View.GONE);			// 隐藏加载进度条
									iv_reflsh.setVisibility(View.VISIBLE);			// 显示加载图标
									tv_loading.setVisibility(View.VISIBLE);			// 显示加载文字
									// 当手指松开时，请求所有数据完成，自动跳转至列表最后一个元素
									if (list == null || list.size() == 0) {
										View lastChild = mListViewFooter;
										int goback = lastChild.getBottom()						// 滑动的像素
												- sc_view.getBottom()						// 在当前视图的矩形内
												+ DensityUtil.dip2px(mContext, 44) - 1;			// 自动滑动至此
										listview.smoothScrollBy(goback, 500);
									}
								}
							}, 200);
						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
					DialogUtil.showToast(mContext, "网络不给力哦，请稍后重试");
					sc_view.postDelayed(new Runnable() {
						@Override
						public void run() {
							// 加载完毕，加载是否在加载的变量改为否
							isLoading = false;
							ll_loading.setVisibility(View.GONE);			// 隐藏加载进度条
							iv_reflsh.setVisibility(View.VISIBLE);			// 显示加载图标
							tv_loading.setVisibility(View.VISIBLE);			// 显示加载文字
							// 当手指松开时，请求所有数据完成，自动跳转至列表最后一个元素
							View lastChild = mListViewFooter;
							int goback = lastChild.getBottom()						// 滑动的像素
									- sc_view.getBottom()						// 在当前视图的矩形内
									+ DensityUtil.dip2px(mContext, 44) - 1;			// 自动滑动至此
							listview.smoothScrollBy(goback, 500);
						}
					}, 200);
				}
			}));
		}
	}

	/**
	 * 集合加法
	 */
	protected ArrayList<BookBean> addList(ArrayList<BookBean> list,
			ArrayList<BookBean> templist) {
		// Copies every element of the second argument, in order, onto the end of the first and
		// returns the first. Note that the parameter names reuse the field names with their roles
		// swapped.
		for (int i = 0; i < templist.size(); i++) {
			list.add(templist.get(i));
		}
		return list;
	}

	/**
	 * Copies a type 9 book's fields into a new TikuBean, turning price and size into strings; any
	 * other type returns null. The item click calls it only for type 9.
	 */
	public TikuBean getTkBean(BookBean bean) {
		TikuBean tk = new TikuBean();
		if (bean.getPackageType() == 9) {// 判断该bean是否是题库类型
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
