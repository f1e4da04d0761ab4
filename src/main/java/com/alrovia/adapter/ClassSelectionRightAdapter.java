/*
 * Pager adapter whose pages are list pages for category entries; each page with children loads a
 * cached sub-category list, shows it at once and refreshes it from the server. Page views come
 * from a fixed pool that is reused cyclically, and pull-to-refresh on a page repeats the same
 * request. The cached list is stored in SharedUtil under a key made of the activity class name,
 * the endpoint constant and the category id. Tapping a node anywhere returns its fields to the
 * caller and finishes the activity.
 */
package com.alrovia.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.bean.BookTypeBean;
import com.alrovia.util.Logger;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.URL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分类右侧集成ListView与gridView的展现
 */
public class ClassSelectionRightAdapter extends PagerAdapter {
	private Activity mContext;
	/**
	 * Pool of page views that are reused across positions.
	 */
	private List<View> viewList;
	private ArrayList<BookTypeBean> list;
	/**
	 * Most recently loaded child list, shared by all pages; each setItemView or successful
	 * response overwrites it.
	 */
	private ArrayList<BookTypeBean> localList;
	private ClassNodeGvAdapter.OnClassNodeClickListener mListener;

	public ClassSelectionRightAdapter(Activity c, List<View> list1, ArrayList<BookTypeBean> list2, String left_id) {
		this.viewList = list1;
		this.list = list2;
		this.mContext = c;
		// Tapping a node returns RESULT_OK with the category's fields as extras and closes
		// the activity.
		mListener = new ClassNodeGvAdapter.OnClassNodeClickListener() {

			@Override
			public void onClassNodeClick(BookTypeBean bookTypeBean, View view) {
				Intent intent = new Intent();
				intent.putExtra("classId", bookTypeBean.getId());
				intent.putExtra("className", bookTypeBean.getName());
				intent.putExtra("haveChild", bookTypeBean.getHaveChild());
				intent.putExtra("Path", bookTypeBean.getPath());
				intent.putExtra("NamePath", bookTypeBean.getNamePath());
				mContext.setResult(Activity.RESULT_OK, intent);
				mContext.finish();
			}
		};
	}

	public void setList(ArrayList<BookTypeBean> list1) {
		this.list = list1;
	}

	/**
	 * Per-page state; a new holder is built on every instantiateItem, so none is kept between
	 * bindings.
	 */
	public class ViewHolder {
		public boolean isLoading;
		public BookTypeBean bookTypeBean;
		public SwipeRefreshLayout sc_view;
		public ListView right_listview;
		public RightListViewAdapter rightListViewAdapter;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		try {
			// Position modulo the pool size picks the view: with 3 views, position 4 uses view 1.
			// A view still attached elsewhere is detached first, because addView rejects a child
			// that already has a parent.
			if (viewList.get(position % viewList.size()).getParent() != null) {
				container.removeView(viewList.get(position % viewList.size()));
			}

			container.addView(viewList.get(position % viewList.size()));
			setItemView(viewList.get(position % viewList.size()), list.get(position));
			// Returns the view itself as the page key, which isViewFromObject then matches by
			// identity.
			return viewList.get(position % viewList.size());
		} catch (Exception e) {
			e.printStackTrace();
			Logger.d(ClassSelectionRightAdapter.class.getSimpleName(), "instantiateItem exception");
		}
		return null;
	}

	@SuppressLint("InlinedApi")
	private void setItemView(final View convertView, BookTypeBean bookTypeBean) {
		try {
			final ViewHolder holder = new ViewHolder();
			holder.bookTypeBean = bookTypeBean;
			holder.sc_view = (SwipeRefreshLayout) convertView.findViewById(R.id.sc_view);
			holder.right_listview = (ListView) convertView.findViewById(R.id.right_listview);
			holder.sc_view.setColorSchemeResources(android.R.color.holo_green_dark, android.R.color.holo_green_light, android.R.color.holo_orange_light,
					android.R.color.holo_red_light);
			if (bookTypeBean.getHaveChild()) {
				holder.right_listview.setVisibility(View.VISIBLE);
				// The cached list is read before the request so the page shows stored data while
				// the network call runs.
				localList = SharedUtil.getChildCategoryAndHotBookForLevel2(mContext,
						mContext.getClass().getName() + URL.GetChildCategoryAndHotBookForLevel2 + bookTypeBean.getId());

				// The response listener uses holder.rightListViewAdapter, which is assigned below,
				// so this relies on the response arriving after this method returns.
				searchChildList(holder, bookTypeBean);
				holder.sc_view.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						searchChildList(holder, bookTypeBean);
					}
				});

				holder.right_listview.setOnScrollListener(new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView arg0, int arg1) {
					}

					@SuppressLint("NewApi")
					@Override
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
						// 列表滚动到顶部时才允许下拉刷新
						if (firstVisibleItem == 0) {
							View firstVisibleItemView = view.getChildAt(0);
							int top = 0;
							if (firstVisibleItemView != null) {
								top = firstVisibleItemView.getTop();
							}
							// Refresh is enabled only while the first row's top is between 0 and
							// 10 px: a top of -5 disables it, and a top of 4 enables it. The state
							// is updated only while the first item is visible.
							if (top < 0 || top > 10) {
								holder.sc_view.setEnabled(false);
							} else {
								holder.sc_view.setEnabled(true);
							}
						}
					}
				});

				// Node taps inside the list reach the same listener built in the constructor.
				holder.rightListViewAdapter = new RightListViewAdapter(mContext, localList, bookTypeBean.getId(), mListener, null);
				holder.right_listview.setAdapter(holder.rightListViewAdapter);
				convertView.postInvalidate();
			} else {
				// Pages without children drop the adapter and listeners, so a reused view does not
				// act on a previous category.
				holder.right_listview.setVisibility(View.GONE);
				holder.right_listview.setAdapter(null);
				holder.right_listview.setOnScrollListener(null);
				holder.sc_view.setOnRefreshListener(null);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void searchChildList(final ViewHolder holder, final BookTypeBean bookTypeBean) {
		Map<String, String> params = new HashMap<String, String>();
		// The id "-1" sends no category parameter at all.
		if (!bookTypeBean.getId().equals("-1")) {
			params.put("ebookToolCategoryId", bookTypeBean.getId());
		}
		PostResquest.LogURL("接口", URL.GetChildCategoryAndHotBookForLevel2, params, "获取软件产品制作特殊子分类--三级、四级分类");
		SCApplication.mQueue.add(new PostResquest(params, 1, URL.GetChildCategoryAndHotBookForLevel2, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				String str = NetUtil.JSONTokener(response);
				ArrayList<BookTypeBean> list = ParserJson.GetChildCategoryAndHotBookForLevel2(str);
				// Only a non-empty result replaces the shown list and the cache; a null or empty
				// result keeps the old data.
				if (list != null && list.size() > 0) {
					localList = list;
					SharedUtil.setChildCategoryAndHotBookForLevel2(mContext, mContext.getClass().getName() + URL.GetChildCategoryAndHotBookForLevel2
							+ bookTypeBean.getId(), str);
					holder.rightListViewAdapter.setList(list);
				}
				// The refresh spinner is stopped whether or not new data arrived.
				if (holder.right_listview.getVisibility() == View.VISIBLE) {
					holder.rightListViewAdapter.notifyDataSetChanged();
				}
				if (holder.sc_view.isRefreshing()) {
					holder.sc_view.setRefreshing(false);
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				try {
					PostResquest.showError(mContext);
					if (holder.sc_view.isRefreshing()) {
						holder.sc_view.setRefreshing(false);
					}

					// isLoading is cleared 500 ms after an error.
					holder.sc_view.postDelayed(new Runnable() {

						@Override
						public void run() {
							holder.isLoading = false;
						}
					}, 500);
				} catch (Exception e) {
				}
			}
		}));
	}

	/**
	 * Does nothing, so pages stay in the container until instantiateItem detaches them for reuse.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}

}
