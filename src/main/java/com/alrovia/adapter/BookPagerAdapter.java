/*
 * Each pager page is a category, and a small set of views is reused for pages by position modulo
 * the view count. The "hot" page shows the bean's hot books in a grid. A category with children
 * shows a list of sub-categories, first from the preferences cache and then from the network. A
 * leaf category shows a paged book grid; scrolling to the bottom sends LOAD_MORE to a
 * LoadMoreHandler, which throttles calls to updateList. Per-page state lives in a ViewHolder built
 * on every instantiateItem. mContext, pageSize and msgLock are static and shared by all pages and
 * instances. Requests on SCApplication.mQueue are tagged with view hash codes, so a new load can
 * cancel older ones.
 */
package com.alrovia.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.bean.BookTypeBean;
import com.alrovia.bookeditor.BookEditAdapter;
import com.alrovia.bookeditor.EBookClassDetailActivity;
import com.alrovia.bookeditor.EditBookBean;
import com.alrovia.bookeditor.SubEBookClassActivity;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.URL;
import com.alrovia.view.NoScrollGridView;
import com.alrovia.view.ObservableScrollView;
import com.alrovia.view.ScrollViewListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookPagerAdapter extends PagerAdapter {
	/**
	 * Static so that the static updateList and LoadMoreHandler can reach it. Each constructor call
	 * overwrites it.
	 */
	private static Activity mContext;
	private ArrayList<BookTypeBean> list;
	private List<View> viewList;
	/**
	 * Recomputed on every page bind as the column count times 5, so the page bound most recently
	 * decides it for all pages.
	 */
	private static int pageSize;
	private int screenWidth;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private float W_H = 5f / 7f;
	private static final int LOAD_MORE = 0;
	private static final int DELAY_MESSAGE = 1;
	/**
	 * Shared across all handlers. After one load-more starts, any further LOAD_MORE is ignored
	 * until DELAY_MESSAGE clears this flag 300 ms later.
	 */
	private static boolean msgLock = false;
	private ClassNodeGvAdapter.OnClassNodeClickListener mListener;
	/**
	 * Set while a finger is down or moving on a right-list item, and cleared when it lifts or the
	 * touch is cancelled. While set, the list scroll callback keeps pull-to-refresh off.
	 */
	private Boolean touchFlag = false;
	public BookPagerAdapter(final Activity mContext,List<View> viewList,ArrayList<BookTypeBean> list) {
		this.viewList = viewList;
		this.list = list;
		BookPagerAdapter.mContext = mContext;
		screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
		mListener = new ClassNodeGvAdapter.OnClassNodeClickListener() {
			@Override
			public void onClassNodeClick(BookTypeBean bean, View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, EBookClassDetailActivity.class);
				intent.putExtra("id", bean.getId());
				intent.putExtra("name", bean.getName());
				BookPagerAdapter.mContext.startActivity(intent);
			}
		};
	}

	public void setList(ArrayList<BookTypeBean> list) {
		this.list = list;
	}
	
	@Override
	public int getCount() {
		// The count follows the category list, not viewList. With 3 views and 7 categories, page 4
		// reuses view 4 % 3 = 1.
		return list == null ? 0 : list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {try {
		// A view may be shared by pages p and p + viewList.size(), so it is detached from its
		// current parent before it is added again.
		if (viewList.get(position % viewList.size()).getParent() != null)
			container.removeView(viewList.get(position % viewList.size()));
		container.addView(viewList.get(position % viewList.size()));
		final View view = viewList.get(position % viewList.size());
		// The bean is taken by the real position while the view is taken by the modulo. A shared
		// view is therefore rebound with the current page's category.
		final BookTypeBean bookTypeBean = list.get(position);

		setItemView(view,bookTypeBean);

		return view;
	} catch (Exception e) {
		e.printStackTrace();
		Logger.d("BookPagerAdapter","instantiateItem exception");
	}
		return null;
	}
	@SuppressLint("InlinedApi")
	private void setItemView(final View view,final BookTypeBean bookTypeBean) {
		try {

			final ViewHolder holder = new ViewHolder();
			holder.loadMoreHandler = new LoadMoreHandler(holder);
			holder.bookTypeBean = bookTypeBean;
			holder.sc_view = (SwipeRefreshLayout) view.findViewById(R.id.sc_view);
			holder.isend = false;
			holder.classgrid_view = (NoScrollGridView) view.findViewById(R.id.classgrid_view);
			holder.right_listview = (ListView) view.findViewById(R.id.right_listview);
			holder.sc_class_view = (ObservableScrollView) view.findViewById(R.id.sc_class_view);
			// Scroll position is reset because the view may still show the offset of another
			// category.
			holder.sc_class_view.scrollTo(0, 0);
			// Example: 1080 px wide at density 3 gives sWidth 1080 - 240 = 840. That gives cc =
			// 840 / 360 = 2, width = (840 - 120 - 48) / 2 = 336, and pageSize = 10.
			int sWidth = screenWidth - DensityUtil.dip2px(mContext, 80);
			int cc = sWidth / DensityUtil.dip2px(mContext, 120);
			int width = (sWidth - DensityUtil.dip2px(mContext, 40) - DensityUtil.dip2px(mContext, 16) * (cc - 1)) / cc;
			holder.classgrid_view.setColumnWidth(width);
			holder.classgrid_view.setNumColumns(cc);
			holder.classgrid_view.setGravity(Gravity.CENTER);
			holder.classgrid_view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			pageSize = cc * 5;
			holder.sc_view.setColorSchemeResources(android.R.color.holo_green_dark, android.R.color.holo_green_light,
					android.R.color.holo_orange_light, android.R.color.holo_red_light);
			// The hot page refreshes through the static SubEBookClassActivity.initData.
			// Pull-to-refresh is enabled only while the scroll offset is between 0 and 10 px.
			if("hot".equals(bookTypeBean.getId())){
				holder.sc_class_view.setVisibility(View.VISIBLE);
				holder.right_listview.setVisibility(View.GONE);
				holder.sc_view.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						SubEBookClassActivity.initData();
					}
				});
				holder.sc_class_view.setScrollViewListener(new ScrollViewListener() {

					@Override
					public void onScrollChanged(ObservableScrollView scrollView,
												int x, int y, int oldx, int oldy) {
						if(y >= 0 && y <= 10){
							holder.sc_view.setEnabled(true);
						}else {
							holder.sc_view.setEnabled(false);
						}

					}
				});
				holder.adapter = new BookEditAdapter(mContext,bookTypeBean.getHotBookList(),mImageLoader,width);
				holder.classgrid_view.setAdapter(holder.adapter);
				view.postInvalidate();
			}else if (bookTypeBean.getHaveChild()) {
				holder.right_listview.setVisibility(View.VISIBLE);
				// The cache key combines the activity class name, the URL constant and the
				// category id. searchChildList writes under the same key.
				holder.localList = SharedUtil.getChildCategoryAndHotBookForLevel2(mContext, mContext.getClass().getName()+ URL.GetChildCategoryAndHotBookForLevel2 + bookTypeBean.getId());
				searchChildList(holder, bookTypeBean);
				holder.sc_view
						.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
							@Override
							public void onRefresh() {
								searchChildList(holder, bookTypeBean);
							}
						});
				holder.right_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
					@SuppressLint("NewApi")
					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
						// Only the first item's top edge is checked, and only while item 0 is
						// visible. While a touch is in progress (touchFlag), refresh stays
						// disabled even at the top.
						if (firstVisibleItem == 0) {
							View firstVisibleItemView = view.getChildAt(0);
							int topY = 0;
							if (firstVisibleItemView != null) {
								topY = firstVisibleItemView.getTop();
							}
							if(touchFlag){
								holder.sc_view.setEnabled(false);
								return;
							}
							if(topY >= 0 && topY <=10){
								holder.sc_view.setEnabled(true);
							}else {
								holder.sc_view.setEnabled(false);
							}
						}
					}
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
					}
				});
				// Down and move turn refresh off, while up and cancel turn it back on. Returning
				// false leaves the event for the item's own handling.
				View.OnTouchListener touchListener = new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()){
							case MotionEvent.ACTION_MOVE :
								touchFlag = true;
								holder.sc_view.setEnabled(false);
								break;
							case MotionEvent.ACTION_DOWN:
								holder.sc_view.setEnabled(false);
								touchFlag = true;
								break;
							case MotionEvent.ACTION_CANCEL:
							case MotionEvent.ACTION_UP:
								holder.sc_view.setEnabled(true);
								touchFlag = false;
								break;
						}
						return false;
					}
				};
				holder.rightListViewAdapter = new RightListViewAdapter(mContext, holder.localList, bookTypeBean.getId(),mListener,touchListener);
				holder.right_listview.setAdapter(holder.rightListViewAdapter);
				view.postInvalidate();
			} else if (!bookTypeBean.getHaveChild()) {
				holder.sc_class_view.setVisibility(View.VISIBLE);
				holder.right_listview.setVisibility(View.GONE);
				ArrayList<EditBookBean> bookClassList = SharedUtil.getBookClassList(mContext, bookTypeBean.getId());
				// A cached list exactly one page long counts as page 0 already loaded. With
				// pageSize 10 and 10 cached books, no request is made and the next load-more asks
				// for pageIndex 1. Any other size triggers a full reload.
				if(bookClassList.size() == pageSize && bookClassList.size() != 0){
					holder.pageIndex = 1;
				}else{
					searchList(view,holder);
				}

				holder.sc_view
						.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
							@Override
							public void onRefresh() {
								searchList(view,holder);
							}
						});
			holder.sc_class_view
					.setScrollViewListener(new ScrollViewListener() {

						@Override
						public void onScrollChanged(
								ObservableScrollView scrollView, int x, int y,
								int oldx, int oldy) {
							// Load-more fires only when the bottom edge exactly equals the content
							// height, that is, when scrolled fully to the end.
							if (scrollView.getHeight() + y == scrollView
									.getChildAt(0).getMeasuredHeight()) {
								if (holder.loadMoreHandler != null)
									holder.loadMoreHandler
											.sendEmptyMessage(BookPagerAdapter.LOAD_MORE);
							}
							if(y >= 0 && y <=10){
								holder.sc_view.setEnabled(true);
							}else {
								holder.sc_view.setEnabled(false);
							}
						}
					});

			// The grid first shows the cached list. If searchList was issued above, its response
			// later replaces this list.
			holder.adapter = new BookEditAdapter(mContext,bookClassList,mImageLoader,width);
			holder.classgrid_view.setAdapter(holder.adapter);
			view.postInvalidate();
		}
	}catch(Exception e){
		e.printStackTrace();
	}
	}

	/**
	 * Loads sub-categories for a category. Id "-1" sends no category id, and loadHot=1 is always
	 * sent.
	 */
	public void searchChildList(final ViewHolder holder,final BookTypeBean bookTypeBean) {
		Map<String, String> map = new HashMap<String, String>();
		if(!bookTypeBean.getId().equals("-1")){
			map.put("ebookToolCategoryId", bookTypeBean.getId());
		}
		map.put("loadHot", "1");
		PostResquest.LogURL("接口", URL.GetChildCategoryAndHotBookForLevel2, map, "获取软件产品制作特殊子分类--三级、四级分类");
		PostResquest postResquest = new PostResquest(map, 1,URL.GetChildCategoryAndHotBookForLevel2, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						response = NetUtil.JSONTokener(response);
						ArrayList<BookTypeBean> childlist = ParserJson.GetChildCategoryAndHotBookForLevel2(response);
						// An empty or failed parse keeps the cached list. Only a non-empty result
						// replaces localList and overwrites the cache with the raw response.
						if(childlist != null && childlist.size() > 0){
							holder.localList = childlist;
							SharedUtil.setChildCategoryAndHotBookForLevel2
							(mContext, mContext.getClass().getName()+ URL.GetChildCategoryAndHotBookForLevel2 + bookTypeBean.getId(),
							response);
						}

						holder.rightListViewAdapter.setList(holder.localList);
						if(holder.right_listview.getVisibility() == View.VISIBLE){
							holder.rightListViewAdapter.notifyDataSetChanged();
						}
						if (holder.sc_view.isRefreshing()) {
							holder.sc_view.setRefreshing(false);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						try{
						PostResquest.showError(mContext);
						if (holder.sc_view.isRefreshing()) {
							holder.sc_view.setRefreshing(false);
						}
						holder.sc_view.postDelayed(new Runnable() {

									@Override
									public void run() {
										holder.isLoading = false;
									}
								}, 500);
					}catch(Exception e){}
					}
				});
		SCApplication.mQueue.add(postResquest);
	}
	/**
	 * Linear scan by id. Any exception counts as not found.
	 */
	private static boolean isExsist(ArrayList<EditBookBean> list, int id) {
		try {
				for(int i = 0;i<list.size();i++){
					if(list.get(i).id == id){
						return true;
					}
				}
		}catch (Exception e){e.printStackTrace();}
		return false;
	}
	/**
	 * Returns list1 itself when list is null. Otherwise, items of list1 are skipped while they
	 * already exist in list; after the first new one, the rest are appended unchecked. Example:
	 * [1,2,3] plus [3,4,3] gives [1,2,3,4,3].
	 */
	private static ArrayList<EditBookBean> addList(ArrayList<EditBookBean> list,ArrayList<EditBookBean> list1){
		if(list==null){
			return list1;
		}
		try {
			boolean alladd = false;
			for(int i=0;i<list1.size();i++){
				if(alladd){
					list.add(list1.get(i));
					continue;
				}
				if (!isExsist(list, list1.get(i).id)) {
					list.add(list1.get(i));
					alladd = true;
				}
			}

		}catch(Exception e){
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * Reloads from page 0 and replaces the grid contents. Pending requests tagged with this view's
	 * or its grid's hash code are cancelled first.
	 */
	public void searchList(final View view,final ViewHolder holder) {
		try {
			// Load-more requests are tagged with the grid's hash (updateList receives
			// classgrid_view), so this refresh also cancels a pending load-more as well as an
			// earlier refresh.
			SCApplication.mQueue.cancelAll(view.hashCode());
			SCApplication.mQueue.cancelAll(holder.classgrid_view.hashCode());
			holder.pageIndex = 0;
			Map<String, String> map = new HashMap<String, String>();
			map.put("pageIndex", "0");
			map.put("pageSize", String.valueOf(pageSize));

			final String id = holder.bookTypeBean.getId();
			holder.isLoading = true;
			if (!id.equals("-1")) {
				map.put("ebookToolCategoryId", id);
			}
			PostResquest.LogURL("接口", URL.GetEBookDetail, map, "按分类查询软件产品");
			PostResquest request = new PostResquest(map, 1, URL.GetEBookDetail, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					try {
						response = NetUtil.JSONTokener(response);
						ArrayList<EditBookBean> editbooklist = ParserJson.getEditBookList(response);
						// On an empty result the grid and the cache stay as they were, and
						// pageIndex stays 0.
						if (editbooklist != null && editbooklist.size() > 0) {
							holder.pageIndex++;
							holder.adapter.setList(editbooklist);
							holder.adapter.notifyDataSetChanged();
							SharedUtil.setBookClassList(mContext, holder.bookTypeBean.getId(), response);
						}
						holder.sc_view.setRefreshing(false);
						// isLoading is cleared 500 ms after the refresh finishes, on success and
						// on error alike.
						holder.sc_view.postDelayed(new Runnable() {
									@Override
									public void run() {
										holder.isLoading = false;
									}
								}, 500);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					try{
					PostResquest.showError(mContext);
					holder.sc_view.setRefreshing(false);
					holder.sc_view.postDelayed(new Runnable() {

						@Override
						public void run() {
							holder.isLoading = false;
						}
					}, 500);
				}catch(Exception e){}
				}
			});
			request.setTag(view.hashCode());
			SCApplication.mQueue.add(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Fetches the next page for a leaf category. Here view is the grid, so a new call cancels the
	 * previous load-more for that grid. Ids "-1" and "-18" send no category id.
	 */
	private static void updateList(final View view, final ViewHolder holder) {
		try {
			SCApplication.mQueue.cancelAll(view.hashCode());
			Logger.e("取消接口", view.hashCode()+ "");
			holder.isLoading = true;
			Map<String, String> map = new HashMap<String, String>();
			map.put("pageIndex", String.valueOf(holder.pageIndex));
			map.put("pageSize", String.valueOf(pageSize));
			String id = holder.bookTypeBean.getId();
			if(!"-1".equals(id) && !"-18".equals(id)){
				map.put("ebookToolCategoryId", id);
			}
			PostResquest.LogURL("", URL.GetEBookDetail, map, "电子书加载第"+(holder.pageIndex+1) +"页");
			PostResquest request = new PostResquest(map, 1, URL.GetEBookDetail, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					response = NetUtil.JSONTokener(response);
					ArrayList<EditBookBean> editbooklist = ParserJson.getEditBookList(response);
					try {
						// A non-empty page advances pageIndex and is merged through addList. An
						// empty page sets isend. isLoading is cleared in both cases.
						if (editbooklist != null && editbooklist.size() > 0) {
							holder.pageIndex++;
							ArrayList<EditBookBean> list = addList(holder.adapter.getList(), editbooklist);
							holder.adapter.setList(list);
							holder.adapter.notifyDataSetChanged();
						} else {
							holder.isend = true;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					holder.isLoading = false;
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					try{
					PostResquest.showError(mContext);
					holder.isLoading = false;
				}catch(Exception e){}
				}
			});
			request.setTag(view.hashCode());
			SCApplication.mQueue.add(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Throttles load-more. The first LOAD_MORE runs updateList and schedules DELAY_MESSAGE after
	 * 300 ms to release msgLock. Calls inside that window are dropped for every page, because the
	 * lock is static.
	 */
	public static class LoadMoreHandler extends Handler {
		private ViewHolder holder;

		public LoadMoreHandler(ViewHolder holder) {
			this.holder = holder;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == LOAD_MORE) {
				if (msgLock) {
					return;
				} else if (!msgLock) {
					msgLock = true;
					updateList(holder.classgrid_view, holder);
				}
				// Reached only on the path that started a load, because the locked path returns
				// above.
				holder.loadMoreHandler.sendEmptyMessageDelayed(DELAY_MESSAGE, 300); // 300毫秒内不加载
			} else if (msg.what == DELAY_MESSAGE) {
				msgLock = false;
			}
		}

	}
	/**
	 * Per-page state shared by the listeners and request callbacks of one bind. It is never stored
	 * on the view, so a rebind creates a fresh one.
	 */
	public class ViewHolder {
		public NoScrollGridView classgrid_view;
		public BookEditAdapter adapter;
		public LoadMoreHandler loadMoreHandler;
		public SwipeRefreshLayout sc_view;
		public int pageIndex;
		public BookTypeBean bookTypeBean;
		public ListView right_listview;
		public RightListViewAdapter rightListViewAdapter;
		public ArrayList<BookTypeBean> localList;
		public boolean isend;
		public boolean isLoading;
		public ObservableScrollView sc_class_view;

	}
	/**
	 * Returns the category name, or an empty string if the lookup fails.
	 */
	@Override
	public CharSequence getPageTitle(int position) {
		try{
				return ""
						+ list.get(position).getName();
		}catch(Exception e){
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Views are left attached. instantiateItem detaches a view from its parent before adding it
	 * again.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}

}
