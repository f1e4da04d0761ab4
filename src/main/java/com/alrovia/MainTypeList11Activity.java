/*
 * Shows one book category, chosen by the "id" and "name" intent extras, as a pull-to-refresh list
 * that loads more pages as it scrolls, and tracks whether the user has collected that category.
 * onCreate builds the header, then initViews wraps a BookClassProductAdapter in a LoadMoreAdapter
 * on the RecyclerView, and three requests start: the category's banner and jiaocai list, the
 * collect check, and the first book page. searchList loads the first page and tries a second query
 * mode if the first returns nothing; updateList loads later pages through LoadMoreAdapter using
 * its shared pageIndex, where -1 means no more pages. When the list is complete and the jiaocai
 * array has arrived, setJiaocai appends one trailing row. On back press, close writes isCollect to
 * local storage and, for a signed-in friend id, to the server.
 */
package com.alrovia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.Adapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.alrovia.LoadMoreAdapter.MyLoadMoreListener;
import com.alrovia.adapter.NavigationLvAdapter;
import com.alrovia.bean.BookBean;
import com.alrovia.bean.BookTypeBean;
import com.alrovia.bean.JsonBean;
import com.alrovia.tk.bean.TikuBean;
import com.alrovia.util.ActivityCollector;
import com.alrovia.util.BookUtil;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.OpenActivityUtils;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.HorizontalListView;
import com.alrovia.view.NoScrollListView;
import com.alrovia.view.PullToRefreshView;
import com.alrovia.view.PullToRefreshView.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Relies on NavigationActivity for isHideNavi and for its own setNavigation contract, which this
 * class overrides.
 */
public class MainTypeList11Activity extends NavigationActivity {

	/**
	 * id is sent as the category key in every request and is matched against stored collections;
	 * name becomes the page title and is stored with the collection.
	 */
	private String id, name;

	private String left_title;

	private Activity mContext;
	private RecyclerView listview;
	private PullToRefreshView sc_view;

	private TextView topTitle;
	private ImageView iv_top_left;

	/**
	 * Sent as PageSize by both searchList and updateList, so every page request asks for the same
	 * count.
	 */
	private int pageSize = 20;

	/**
	 * isClassExist records which query mode the last searchList used, so updateList keeps paging
	 * in that mode; isCollect is read by close when the screen is left.
	 */
	private boolean isClassExist = true, isCollect = false;

	/**
	 * Stays false until the first searchList reply, error or parse failure is handled, so a pull
	 * before then starts no second first-page request.
	 */
	private boolean isInit = false;

	private HorizontalListView hlv_navigation;

	private LoadMoreAdapter mAdapter;

	private String TAG = "MainTypeList11Activity";

	private int RESULT_CODE_BACK_HOME = 52;
	/**
	 * The shared ImageLoader instance; the scroll listener pauses and resumes it for the whole
	 * app, not just this list.
	 */
	private ImageLoader mImageLoader = ImageLoader.getInstance();

	/**
	 * Read by both onCreateViewHolder and MyViewHolder, which must see the same value so the
	 * holder looks up ids that exist in the inflated layout.
	 */
	private boolean isShowNameOnly;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_last_select);

		mContext = this;

		id = getIntent().getStringExtra("id");
		name = getIntent().getStringExtra("name");
		left_title = getIntent().getStringExtra("LEFT_TITLE");

		hlv_navigation = (HorizontalListView) findViewById(R.id.gv_navigation);
		setNavigation(hlv_navigation);

		View top_view = findViewById(R.id.top_view);
		topTitle = (TextView) top_view.findViewById(R.id.top_title);
		topTitle.setText(name);

		View bottom = top_view.findViewById(R.id.bottomView);
		bottom.setVisibility(View.VISIBLE);

		iv_top_left = (ImageView) top_view.findViewById(R.id.iv_top_left);
		iv_top_left.setVisibility(View.VISIBLE);
		iv_top_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		ImageView iv_top_right = (ImageView) top_view.findViewById(R.id.iv_top_right);
		iv_top_right.setVisibility(View.VISIBLE);
		iv_top_right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(mContext, SearchNewActivity.class);
				intent.putExtra("LEFT_TITLE", "返回");
				mContext.startActivity(intent);

			}
		});

		bottom.setBackgroundColor(Color.parseColor("#ff3e3e"));

		// initViews must run before the requests below, because their callbacks use sc_view and
		// mAdapter; the three requests are independent and may answer in any order.
		initViews();

		initBaokao_Zhaosheng_Dongtai();

		checkCollect();

		searchList(true);
	}

	@Override
	protected void setNavigation(HorizontalListView hlv) {
		// The names are copied into a new list so the adapter is not handed the ActivityCollector
		// list itself.
		if (isHideNavi)
			this.findViewById(R.id.navigation_view).setVisibility(View.GONE);

		ArrayList<String> lvNavigation = new ArrayList<String>();
		lvNavigation.addAll(ActivityCollector.nameList);

		hlv.setAdapter(new NavigationLvAdapter(R.layout.navigation_lv_item, this,
				lvNavigation));
		hlv.scrollTo(Integer.MAX_VALUE);
	}

	@Override
	public void onBackPressed() {
		// Only the back key runs close; the top-left button calls finish directly and so leaves
		// the collect state unsynced.
		close();
		super.onBackPressed();
	}

	/**
	 * An empty or missing friend id becomes "10000"; the local list is updated under that id in
	 * every case, but the server request is sent only for a different id. The token is md5To32 of
	 * the action, friend id and category id joined by underscores: friend "42", category "7" and
	 * isCollect true hash "Save_42_7_TOKEN_SALT" and post to URL.Save. The reply is ignored.
	 */
	private void close() {
		String friendId = SharedUtil.getFriendId(mContext);
		if (friendId == null || friendId.equals(""))
			friendId = "10000";
		if (isCollect) {
			SharedUtil.addClass(mContext, id, name, friendId);
		} else {
			SharedUtil.deleteClass(mContext, id, name, friendId);
		}
		if (friendId == null || friendId.equals("10000"))
			return;

		Map<String, String> params = new HashMap<String, String>();
		params.put("userID", friendId);
		params.put("EbookCategoryId", id);
		String url = "";
		String token;
		if (isCollect) {
			token = MD5Util.md5To32("Save_" + friendId + "_" + id + "_TOKEN_SALT");
			url = URL.Save;
		} else {
			token = MD5Util.md5To32("Remove_" + friendId + "_" + id + "_TOKEN_SALT");
			url = URL.Remove;
		}
		params.put("token", token);

		PostResquest.LogURL(TAG, url, params, "");

		SCApplication.mQueue.add(new PostResquest(params, Method.POST, url,
				new Listener<String>() {

					@Override
					public void onResponse(String response) {

					}
				}, null));

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * With no friend id, the answer comes only from local storage. Otherwise the server's Exist
	 * answer decides: a first field of "1" means collected. If parsing fails, isCollect keeps its
	 * current value, and on a network error the local list is checked instead.
	 */
	private void checkCollect() {
		String friendId = SharedUtil.getFriendId(mContext);
		if (friendId == null || friendId.equals("")) {
			checkCollectLocal();
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("userID", friendId);
		params.put("EbookCategoryId", id);
		String token = MD5Util
				.md5To32("Exist_" + friendId + "_" + id + "_TOKEN_SALT");
		params.put("token", token);

		PostResquest.LogURL(TAG, URL.Exist, params, "检查收藏");

		SCApplication.mQueue.add(new PostResquest(params, Method.POST, URL.Exist, new Listener<String>() {

			@Override
			public void onResponse(String response) {
				String result = "";
				try {
					String mJsonResult = NetUtil.JSONTokener(response);
					result = ParserJson.getCreateGroupResult(mJsonResult)[0];
					isCollect = result.equals("1");
				} catch (Exception e) {
				}
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				checkCollectLocal();
			}
		}));
	}

	/**
	 * Always reads the list stored under "10000", whatever the current friend id. isCollect
	 * becomes true only if an entry has this id; an empty list or any exception leaves it false.
	 */
	private void checkCollectLocal() {
		try {
			ArrayList<BookTypeBean> list = SharedUtil.getMainClass(mContext, "10000");
			if (list == null || list.size() <= 0) {
				isCollect = false;
				return;
			}
			for (int i = 0; i < list.size(); i++) {
				if (id.equals(list.get(i).getId())) {
					isCollect = true;
					return;
				}
			}
			isCollect = false;
		} catch (Exception e) {
			e.printStackTrace();
			isCollect = false;
		}
	}

	/**
	 * Sets up a vertical list whose data lives in BookClassProductAdapter inside LoadMoreAdapter.
	 * The listener sends whole-list and appended-page updates to the inner adapter. loadMoreData
	 * ignores its argument, because updateList reads mAdapter.pageIndex itself.
	 */
	private void initViews() {

		listview = (RecyclerView) findViewById(R.id.collectlist_view);

		LinearLayoutManager manager = new LinearLayoutManager(mContext);
		manager.setOrientation(LinearLayoutManager.VERTICAL);
		listview.setLayoutManager(manager);

		sc_view = (PullToRefreshView) findViewById(R.id.sc_view);
		sc_view.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Ignores pulls until the first load has finished, so two first-page requests
				// cannot overlap.
				if (isInit)
					searchList(true);
			}
		});

		BookClassProductAdapter bookClassProductAdapter = new BookClassProductAdapter(
				new ArrayList<BookBean>());
		mAdapter = new LoadMoreAdapter(mContext, bookClassProductAdapter);
		mAdapter.setAdapterListener(listview, new MyLoadMoreListener() {

			@Override
			public void setList(Adapter adapter, Object obj) {
				if (adapter instanceof BookClassProductAdapter) {
					((BookClassProductAdapter) adapter)
							.setList((ArrayList<BookBean>) obj);
				}
			}

			@Override
			public void loadMoreData(int pageIndex) {
				updateList();
			}

			@Override
			public void addList(Adapter adapter, Object obj) {
				if (adapter instanceof BookClassProductAdapter) {
					((BookClassProductAdapter) adapter)
							.addList((ArrayList<BookBean>) obj);
				}
			}
		});
		
		// 加载优化
		listview.setOnScrollListener(new RecyclerView.OnScrollListener(){
			// Image loading is paused for every state except idle (dragging or settling) and
			// resumed once scrolling stops, so covers are not decoded mid-fling.
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int scrollState)
			{
				super.onScrollStateChanged(recyclerView, scrollState);
				
				switch (scrollState){
					case RecyclerView.SCROLL_STATE_IDLE:
						Logger.d("","停止滚动，加载图片");
						mImageLoader.resume();
						break;
					default :
						mImageLoader.pause();
						break ;
				}
			}
		});
	}

	/**
	 * Posts main=id and isIos=0 to book_class. A banner object, if present, is shown at once. The
	 * jiaocai array is handed to setJiaocai with a null bean. A missing or empty array is passed
	 * as an empty JSONArray so setJiaocai still holds a non-null array and can add the empty-info
	 * row. If parsing throws, nothing is stored and no trailing row ever appears.
	 */
	private void initBaokao_Zhaosheng_Dongtai() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("main", id);
		params.put("isIos", "0");
		PostResquest.LogURL("接口", URL.book_class, params, "电子书分类-二级");

		SCApplication.mQueue.add(new PostResquest(params, Method.POST,
				URL.book_class, new Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							String result = NetUtil.JSONTokener(response);
							JSONObject bannerObj = ParserJson.getBaokao_Zhaosheng_Dongtai(result);
							if (bannerObj != null)
								ToolsUtil.showBaokao_Zhaosheng_Dongtai(mContext, bannerObj);

							JSONArray jiaocaiList = ParserJson.getJiaocaiList(result);
							if (jiaocaiList != null && jiaocaiList.length() > 0) {
								((BookClassProductAdapter) mAdapter.adapter)
										.setJiaocai(null, jiaocaiList);
							} else {
								((BookClassProductAdapter) mAdapter.adapter)
										.setJiaocai(null, new JSONArray());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, null));
	}

	// 获取分类书籍列表
	private void searchList(final boolean currentClass) {

		// updateList reads this mode when it builds later page requests.
		isClassExist = currentClass;

		// A pull gesture has already started the spinner; this only starts it for the initial load
		// and the fallback retry.
		if (!sc_view.isRefreshing())
			sc_view.setRefreshing(true, true);

		Map<String, String> params = new HashMap<String, String>();
		// Mode true asks with order 0 from page 1; mode false asks with order 2 from page 0.
		// updateList offsets the page number to match.
		if (currentClass) {
			params.put("order", "0");
			params.put("book_class_id", id);
			params.put("pageIndex", "1");
		} else {
			params.put("order", "2");
			params.put("book_class_id", id);
			params.put("pageIndex", "0");
		}

		params.put("PageSize", String.valueOf(pageSize));
		params.put("isTuShuShow", "1");
		if (SharedUtil.getUserKey(mContext) != null) {
			params.put("user_key", SharedUtil.getUserKey(mContext));
		}

		PostResquest.LogURL("接口", URL.AppEbookQuery, params, "底层分类接口");

		SCApplication.mQueue.add(new PostResquest(params, Method.POST,
				URL.AppEbookQuery, new Listener<String>() {

					@Override
					public void onResponse(String arg0) {
						try {
							String mJsonResult = NetUtil.JSONTokener(arg0);
							BookBean bookBean = ParserJson
									.bookListParserWithBookBean(null, mJsonResult);

							// Success needs run_number 1 and at least one book; anything else
							// falls through to the retry or empty-result handling below.
							if (bookBean != null && bookBean.getRun_number() == 1) {
								ArrayList<BookBean> currentList = bookBean
										.getBooks();

								if (currentList != null
										&& currentList.size() > 0) {
									// Only the first mode shows the zhuanti list. The fallback
									// mode puts a -3 header at index 0 with isSelect true, which
									// shows the recommendation block.
									if (currentClass) {
										ArrayList zhuantiList = ParserJson
												.getZhuanTiList(mJsonResult);

										if (zhuantiList != null
												&& zhuantiList.size() > 0) {
											ToolsUtil.showZhuanti(mContext,
													zhuantiList);
										}
									} else {
										BookBean bb = new BookBean();
										bb.setPackageType(-3);
										bb.setSelect(true);
										currentList.add(0, bb);
									}

									mAdapter.setList(currentList);// 设置数据
									// The first page is done, so the next request is page 2. If
									// count is no more than the rows now in the list, pageIndex
									// becomes -1 to stop paging and the -5 jiaocai bean is
									// supplied. With count 15 and 15 books this stops at once;
									// with count 45 paging continues.
									mAdapter.pageIndex = 2;
									if (bookBean.getCount() <= currentList
											.size()) {
										// 加载完毕-显示教材信息
										mAdapter.pageIndex = -1;

										BookBean bbbb = new BookBean();
										bbbb.setPackageType(-5);
										((BookClassProductAdapter) mAdapter.adapter)
												.setJiaocai(bbbb, null);
									}

									// 添加更多
									mAdapter.checkAutoAddMore();

									if (sc_view.isRefreshing())
										sc_view.setRefreshing(false);
									isInit = true;
									return;
								}
							}

							// An empty first-mode result retries once in the fallback mode, which
							// keeps the spinner on. An empty fallback result shows only the -3
							// header with isSelect false, marks the end and supplies the jiaocai
							// bean.
							if (currentClass) {
								searchList(false);
							} else {


								ArrayList<BookBean> currentList = new ArrayList<BookBean>();

								BookBean bb = new BookBean();
								bb.setPackageType(-3);
								bb.setSelect(false);
								currentList.add(0, bb);

								mAdapter.setList(currentList);// 设置数据
								mAdapter.pageIndex = -1;

								// 加载完毕-显示教材信息
								BookBean bbbb = new BookBean();
								bbbb.setPackageType(-5);
								((BookClassProductAdapter) mAdapter.adapter).setJiaocai(
										bbbb, null);

								if (sc_view.isRefreshing())
									sc_view.setRefreshing(false);
								isInit = true;
							}
						} catch (Exception e) {
							// A parse failure still stops the spinner and sets isInit, so the user
							// can pull again.
							e.printStackTrace();
							if (sc_view.isRefreshing())
								sc_view.setRefreshing(false);
							isInit = true;
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						if (sc_view.isRefreshing())
							sc_view.setRefreshing(false);
						PostResquest.showError(mContext);
						isInit = true;
					}
				}));

	}

	// 更新列表
	private void updateList() {
		// Mode 0 sends pageIndex as it is; mode 2 sends pageIndex - 1 because that mode began at
		// page 0. After the first page, pageIndex is 2, so mode 0 asks for page 2 and mode 2 for
		// page 1.
		Map<String, String> params = new HashMap<String, String>();
		if (isClassExist) {
			params.put("order", "0");
			params.put("book_class_id", id);
			params.put("pageIndex", String.valueOf(mAdapter.pageIndex));
		} else {
			params.put("order", "2");
			params.put("book_class_id", id);
			params.put("pageIndex", String.valueOf(mAdapter.pageIndex - 1));
		}
		params.put("PageSize", String.valueOf(pageSize));
		params.put("isTuShuShow", "1");
		if (SharedUtil.getUserKey(mContext) != null) {
			params.put("user_key", SharedUtil.getUserKey(mContext));
		}
		SCApplication.mQueue.add(new PostResquest(params, Method.POST,
				URL.AppEbookQuery, new Listener<String>() {

					@Override
					public void onResponse(String arg0) {
						String mJsonResult = NetUtil.JSONTokener(arg0);
						BookBean bookBean = ParserJson
								.bookListParserWithBookBean(null, mJsonResult);

						// pageIndex advances only on a run_number 1 reply. An empty page ends
						// paging with -1 and supplies the jiaocai bean; any other reply leaves
						// pageIndex as it was, so the same page is asked for again later.
						if (bookBean != null && bookBean.getRun_number() == 1) {
							mAdapter.pageIndex = mAdapter.pageIndex + 1;

							ArrayList<BookBean> currentList = bookBean.getBooks();
							if (currentList != null && currentList.size() > 0) {
								// 判断是否需要加载更多，有的话继续进行加载更多请求
								mAdapter.checkAutoAddMore();
								mAdapter.addList(currentList);

							} else {
								// 加载完毕-显示教材信息
								mAdapter.pageIndex = -1;

								BookBean bb = new BookBean();
								bb.setPackageType(-5);
								((BookClassProductAdapter) mAdapter.adapter).setJiaocai(
										bb, null);
							}
						}

						// Cleared in both listeners so LoadMoreAdapter can issue its next page
						// request.
						mAdapter.isRequestLoading = false;
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						mAdapter.isRequestLoading = false;
						PostResquest.showError(mContext);
					}
				}));
	}

	/**
	 * Appends newList's items in order to mList and returns the same mList object, not a copy.
	 */
	protected ArrayList<BookBean> addList(ArrayList<BookBean> mList,
			ArrayList<BookBean> newList) {
		for (int i = 0; i < newList.size(); i++) {
			mList.add(newList.get(i));
		}
		return mList;
	}

	/**
	 * Only package type 9 gives a TikuBean, with price and size turned into strings by
	 * concatenation; every other type gives null. The click handler calls this only for type 9.
	 */
	public TikuBean getTkBean(BookBean bb) {
		TikuBean tb = new TikuBean();
		if (bb.getPackageType() == 9) {
			tb.setDate(bb.getDate());
			tb.setDownum(bb.getDownum());
			tb.setId(bb.getId());
			tb.setName(bb.getName());
			tb.setPic(bb.getPic());
			tb.setPrice(bb.getPrice() + "");
			tb.setSize(bb.getSize() + "");
			tb.setUser(bb.getUser());
			return tb;
		}

		return null;
	}

	/**
	 * Each row's view type is its BookBean package type. The negative types are rows built by this
	 * class: -3 is the header, -5 is the jiaocai list, -6 is the jiaocai row when the array is
	 * empty, and -4 is returned for a missing or null item.
	 */
	private class BookClassProductAdapter extends RecyclerView.Adapter {

		private ArrayList<BookBean> mList;

		private JSONArray jiaocai;
		private BookBean jiaocaiBean;


		private final int rl_height;
		private final int rl_width;
		private DisplayImageOptions options;
		private DisplayImageOptions options2;
		private DisplayImageOptions options3;
		private Drawable ic_hot;

		public BookClassProductAdapter(final ArrayList<BookBean> mList) {
			this.mList = mList;

			rl_width = DensityUtil.dip2px(mContext, 88);
			rl_height = DensityUtil.dip2px(mContext, 116);

			// options and options2 differ only in placeholder image; options3 has none. All three
			// keep images on disk and out of memory cache.
			options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.book_default)
					.showImageForEmptyUri(R.drawable.book_default)
					.showImageOnFail(R.drawable.book_default).cacheInMemory(false)
					.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).cacheOnDisc(true)
					.considerExifParams(true).displayer(new SimpleBitmapDisplayer()).build();

			options2 = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.examplepackage)
					.showImageForEmptyUri(R.drawable.examplepackage)
					.showImageOnFail(R.drawable.examplepackage).cacheInMemory(false)
					.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).cacheOnDisc(true)
					.considerExifParams(true).displayer(new SimpleBitmapDisplayer()).build();

			options3 = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisc(true)
					.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).considerExifParams(true)
					.displayer(new SimpleBitmapDisplayer()).build();

			// The cover side is the smaller of 200dp and a third of the first value from
			// getScreenPixels: if 200dp is 600px and that value is 1080, the side is 360px. This
			// one LayoutParams object is shared by every cover view, so it must exist before the
			// first holder is built.
			int[] wh = ToolsUtil.getScreenPixels(mContext);
			int size = DensityUtil.dip2px(mContext, 200);
			size = Math.min(size, wh[0] / 3);
			params = new RelativeLayout.LayoutParams(size, size);

			params.rightMargin = DensityUtil.dip2px(mContext, 12);
			ic_hot = getResources().getDrawable(R.drawable.ic_hot_num);
			ic_hot.setBounds(0, 0, DensityUtil.dip2px(mContext, 12),
					DensityUtil.dip2px(mContext, 12));

		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			View view;
			// -4 and -6 share the empty-info layout. Every non-negative or unknown type gets a
			// book row, name-only or full depending on isShowNameOnly.
			switch (viewType){
				case -5:
					view = LayoutInflater.from(mContext).inflate(R.layout.item_jiaocai_layout, viewGroup, false);
					break;
				case -3:
					view = LayoutInflater.from(mContext).inflate(R.layout.main_typelist11_layout, viewGroup, false);
					break;
				case -4:
				case -6:
					view = LayoutInflater.from(mContext).inflate(R.layout.item_null_info, viewGroup, false);
					break;

				default:
					if (isShowNameOnly){
						view = LayoutInflater.from(mContext).inflate(R.layout.item_book_class_name, viewGroup, false);
					}else{
						view = LayoutInflater.from(mContext).inflate(R.layout.item_paper_search_result_v2, viewGroup, false);
					}

					break;
			}
			return new MyViewHolder(view, viewType);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
			try {
				MyViewHolder holder = (MyViewHolder) viewHolder;
				// The type is read the same way as in onCreateViewHolder, so the holder's
				// looked-up fields match the branch taken.
				final BookBean bb = mList.get(position);
				int type = getItemViewType(position);

				switch (type){
					case -3:
						if (bb.isSelect()){
							// 当前有推荐的书
							holder.ll_has_tuijian.setVisibility(View.VISIBLE);
						}else{
							// 当前无推荐的书
							holder.ll_has_tuijian.setVisibility(View.GONE);
						}
						break;
					case -5:
						// A new JiaoCaiAdapter is built from the stored array on every bind.
						holder.lv_list.setAdapter(new JiaoCaiAdapter(jiaocai));
						break;
					case -4:
					case -6:
						break;
					default:
						double price = bb.getPrice();
						ToolsUtil.setTextViewWithPrice(mContext, price, holder.tv_price);

						int readnum = bb.getReadnum();
						ToolsUtil.setTextDrawable(holder.tv_num, ic_hot, ToolsUtil.getReadNum(readnum));

						BookUtil.setBookNameWithType_v2(mContext, holder.tvBookInfo, bb.getName(),
								bb.isReCommend, bb.getPackageType(),bb.typeName);

						// Type 0 with a stored zhenti code, and type 12, show the zhenti picture
						// and clear the price and read count. Other types choose the placeholder
						// set that matches their kind. Clearing the bitmap first keeps a recycled
						// row from showing the previous cover while loading.
						switch (bb.getPackageType()) {
							case 0:// 真题互编
								String code = SharedUtil.isZhenTiHuiBian(mContext, bb.getId());
								if (!TextUtils.isEmpty(code)) {
									holder.ivBookFace.setImageResource(R.drawable.zhentilink);
									mImageLoader.displayImage(URL.zhentiPic, holder.ivBookFace, options3);
									holder.tv_price.setText("");
									holder.tv_num.setText("");
								} else {
									holder.ivBookFace.setImageBitmap(null);
									mImageLoader.displayImage(bb.getPic(), holder.ivBookFace, options);
								}
								break;
							case 1:
							case 4:
							case 9:
								holder.ivBookFace.setImageBitmap(null);
								mImageLoader.displayImage(bb.getPic(), holder.ivBookFace, options);
								break;
							case 2:
							case 3:
							case 5:
							case 6:
								holder.ivBookFace.setImageBitmap(null);
								mImageLoader.displayImage(bb.getPic(), holder.ivBookFace, options2);
								break;
							case 10:
							case 11:
								holder.ivBookFace.setImageBitmap(null);
								mImageLoader.displayImage(bb.getPic(), holder.ivBookFace, options3);
								break;
							case 12:// 真题
								holder.ivBookFace.setImageResource(R.drawable.zhentilink);
								mImageLoader.displayImage(URL.zhentiPic, holder.ivBookFace, options3);
								holder.tv_price.setText("");
								holder.tv_num.setText("");
								break;
							default:
								holder.ivBookFace.setImageResource(R.drawable.book_default);
								break;
						}

						holder.itemView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								try {
									// Types 0 to 6 and 12 open the ebook detail, and 9 opens the
									// tk detail. 10 and 11 open a web page under
									// URL.BaseInterface_Book; for example, type 10 with id "123"
									// opens "/view/book/123.html". Any other type does nothing.
									switch (bb.getPackageType()) {
										case 0:
										case 1:
										case 2:
										case 3:
										case 4:
										case 5:
										case 6:
										case 12:
											OpenActivityUtils
													.openEbookDetail(mContext, bb.getId());
											break;
										case 9: // 题库
											OpenActivityUtils.openTkDetail(mContext, getTkBean(bb));
											break;
										case 10:
											// 电子书详情
											String url = URL.BaseInterface_Book + "/view/book/" + bb.getId() + ".html";
											ToolsUtil.openWeb(mContext, url, bb.getName());
											break;
										case 11:
											// 图书详情
											url = URL.BaseInterface_Book + "/book/detail/SkuDetail.aspx?id=" + bb.getId();
											ToolsUtil.openWeb(mContext, url, bb.getName());
											break;

										default:

											break;
									}
								} catch (Exception e) {

								}
							}
						});
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}


		@Override
		public int getItemCount() {
			return mList == null ? 0 : mList.size();
		}

		@Override
		public int getItemViewType(int position) {
			// Returns -4 when the position is out of range or the bean is null, so such a row gets
			// the empty-info layout.
			try {
				BookBean bb = mList.get(position);
				if (bb != null){
					return bb.getPackageType();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return -4;
		}

		/**
		 * Replaces the list reference without copying; later addList calls then add to the
		 * caller's list object.
		 */
		public void setList(ArrayList<BookBean> mList) {
			this.mList = mList;
		}

		/**
		 * Skips any bean whose id and package type match a row already present, so the same id may
		 * still appear under two package types.
		 */
		public void addList(ArrayList<BookBean> mListSource) {
			try {
				for (BookBean bb : mListSource) {
					if (!checkDuplicates(bb))
						mList.add(bb);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * A linear scan per incoming bean, stopping at the first match.
		 */
		private boolean checkDuplicates(BookBean bean) {
			boolean isDuplicates = false;
			for (BookBean bb : mList) {
				if (bean.getId() == bb.getId() && bean.getPackageType() == bb.getPackageType()) {
					isDuplicates = true;
					break;
				}
			}
			return isDuplicates;
		}

		private RelativeLayout.LayoutParams params;

		/**
		 * The bean and the array come from different requests in either order; each non-null
		 * argument is stored. A row is appended only once both are held. An empty array turns the
		 * bean into -6 so the empty-info layout is used. A repeat call with the same bean still in
		 * the list adds nothing, because the duplicate check matches it.
		 */
		public void setJiaocai(BookBean bean, JSONArray jiaocai) {
			try {


				if (bean != null)
					jiaocaiBean = bean;
				if (jiaocai != null)
					this.jiaocai = jiaocai;

				if (this.jiaocai != null && jiaocaiBean != null) {
					int positionStart = getItemCount();
					ArrayList<BookBean> list = new ArrayList<BookBean>();
					if (this.jiaocai.length() == 0){
						this.jiaocaiBean.setPackageType(-6);
					}

					list.add(this.jiaocaiBean);
					this.addList(list);

					// The outer LoadMoreAdapter is notified because it is the adapter attached to
					// the RecyclerView.
					mAdapter.notifyItemRangeInserted(positionStart, getItemCount() - positionStart);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Looks up only the views that its type's layout holds; every other field stays null, so
		 * binding must touch only the fields of the same type.
		 */
		private class MyViewHolder extends RecyclerView.ViewHolder{
			private ImageView ivBookFace;
			private TextView tvBookInfo, tv_price, tv_num;
			private View rl_pic, v_bookpic_vedio;
			private ImageView iv_bookpic_vedio, iv_print;
			private View ll_has_tuijian;
			private NoScrollListView lv_list;


			public MyViewHolder(View itemView, int mType) {
				super(itemView);
				switch (mType){
					case -5:
						lv_list = (NoScrollListView) itemView.findViewById(R.id.lv_list);
						break;
					case -3:
						ll_has_tuijian = itemView.findViewById(R.id.ll_has_tuijian);
						break;
					case -6:
					case -4:
						break;
					default:
						if (isShowNameOnly){
							tvBookInfo = (TextView) itemView.findViewById(R.id.main_type11_item_text);
						}else{
							ivBookFace = (ImageView) itemView.findViewById(R.id.iv_single_pic);

							tvBookInfo = (TextView) itemView.findViewById(R.id.tv_title);
							tv_price = (TextView) itemView.findViewById(R.id.tv_price);
							tv_num = (TextView) itemView.findViewById(R.id.tv_num);

							ivBookFace.setLayoutParams(params);
						}

					break;
			}
			}
		}
	}
	/**
	 * Each JSON object becomes a JsonBean; an entry that cannot be read is skipped, so positions
	 * may be fewer than the array length.
	 */
	private class JiaoCaiAdapter extends BaseAdapter{

		private ArrayList<JsonBean> mList;

		public JiaoCaiAdapter(JSONArray jsonArray) {
			mList = new ArrayList<JsonBean>();
			for(int i=0; i< jsonArray.length(); i++){
				try {
					mList.add(new JsonBean(jsonArray.getJSONObject(i)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		@Override
		public int getCount() {
			return mList == null? 0 : mList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return mList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View arg1, ViewGroup arg2) {
			// A new view is inflated on every call; the recycled view passed in is not reused.
			View view = LayoutInflater.from(mContext).inflate(R.layout.item_jiaocai_info, null);
			try {
				ImageView iv_tip = (ImageView) view.findViewById(R.id.iv_type);
				TextView tv_key = (TextView) view.findViewById(R.id.tv_name);

				JsonBean JB = (JsonBean) getItem(position);
				tv_key.setText((String) JB.getValue("name", ""));
				final String url = (String) JB.getValue("url", "");
				// An entry without a url is shown grey and gets no click handler. One with a url
				// is shown in blue and opens BookWebActivity with that url and an empty title.
				if(TextUtils.isEmpty(url)){
					iv_tip.setImageResource(R.drawable.color_point_999999);
					tv_key.setTextColor(Color.GRAY);
				}else{
					iv_tip.setImageResource(R.drawable.color_point_336699);
					tv_key.setTextColor(Color.parseColor("#336699"));

					view.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(mContext, BookWebActivity.class);
							intent.putExtra("url", url);
							intent.putExtra("title", "");
							intent.putExtra("LEFT_TITLE", "返回");
							mContext.startActivity(intent);
						}
					});

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}

	}
}
