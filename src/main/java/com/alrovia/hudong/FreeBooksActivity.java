/*
 * Shows a paged list of free e-books and question banks, fetched by signed POST requests through
 * the shared Volley queue. onCreate builds the title bar, calls initViews and then searchList for
 * the first page. Pull-to-refresh runs searchList again, and scrolling to the footer calls
 * updateList to append the next page. Both loaders share templist, pageIndex and the isLoading
 * flag, which stops the scroll listener from starting another load until shortly after each reply.
 * Tapping a row opens a book screen or a question-bank screen, chosen by the item's platform code.
 */
package com.alrovia.hudong;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.alrovia.BookInfoActivity;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.bean.BookBean;
import com.alrovia.bean.ProductBean;
import com.alrovia.tk.TKDetailActivity;
import com.alrovia.tk.bean.TikuBean;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.ToolsUtil;
import com.alrovia.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Each instance of this activity holds its own progress dialog.
 */
@SuppressLint("NewApi")
public class FreeBooksActivity extends Activity implements OnClickListener,
		OnItemClickListener {

	private ImageView topLeft;
	private ListView lv_free_list;
	private TextView topTitle;
	private MyProgressDialog pd;
	private SwipeRefreshLayout sc_view;

	private ProductAdapter prodectAdapter;
	/**
	 * Index of the next page to fetch: searchList sets it to 1 after a non-empty first page, and
	 * updateList increments it after each appended page.
	 */
	private int pageIndex = 0;
	private int pageSize = 20;
	private boolean isShow = false;
	private boolean isDialog = true;
	private Activity mContext;
	/**
	 * Last page parsed from a reply; the delayed footer runnable in updateList reads it to decide
	 * whether to scroll the list.
	 */
	private ArrayList<ProductBean> list;
	/**
	 * Rows the adapter currently shows, and the list that onItemClick indexes by position.
	 */
	private ArrayList<ProductBean> templist;
	private View mListViewFooter;// 底部指示器
	private ImageView iv_reflsh;
	private TextView tv_loading;
	private LinearLayout ll_loading;
	private int num = 0;
	/**
	 * Set before each request and cleared only by delayed runnables after the reply, so the scroll
	 * listener cannot start a second load while one is pending.
	 */
	private boolean isLoading = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_collect_layout);
		mContext = this;
		View topView = findViewById(R.id.top_view);
		topView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the title bar jumps the list back to its first row.
				lv_free_list.setSelection(0);
			}
		});
		topTitle = (TextView) topView.findViewById(R.id.top_title);
		topTitle.setText("免费电子书（题库）");
		ToolsUtil.exDo(this, topView, new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The dialog must exist before searchList runs, because searchList only shows it when pd
		// is not null.
		pd = new MyProgressDialog(mContext);
		initViews();
		searchList();
	}

	/**
	 * 初始化
	 */
	private void initViews() {
		mListViewFooter = LayoutInflater.from(mContext).inflate(
				R.layout.listview_footer, null, false);
		Animation rotateAnimation = AnimationUtils.loadAnimation(mContext,
				R.anim.update_loading_progressbar_anim);
		LinearInterpolator lin = new LinearInterpolator();
		rotateAnimation.setInterpolator(lin);
		ll_loading = (LinearLayout) mListViewFooter.findViewById(R.id.ll_loading);
		tv_loading = (TextView) mListViewFooter.findViewById(R.id.tv_loading);
		iv_reflsh = (ImageView) mListViewFooter.findViewById(R.id.iv_reflsh);
		iv_reflsh.setAnimation(rotateAnimation);
		lv_free_list = (ListView) findViewById(R.id.collectlist_view);
		// The footer is added before setAdapter at the end of this method, which older platform
		// versions require.
		lv_free_list.addFooterView(mListViewFooter);// 把底部指示器加到listview底部
		lv_free_list.setOnItemClickListener(this);
		sc_view = (SwipeRefreshLayout) findViewById(R.id.sc_view);
		sc_view.setColorScheme(android.R.color.holo_green_dark,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		sc_view.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				searchList();
			}
		});

		// 添加滚动监听，滚动时停止加载图片
		lv_free_list.setOnScrollListener(new OnScrollListener() {
			// Last-visible position from the previous onScroll call, used to tell that the list
			// has moved further down.
			int tempItem = 0;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					Logger.d("", "停止滚动，加载图片");
					// Idle state lets the adapter load images again, and the redraw fills in rows
					// skipped while scrolling.
					prodectAdapter.setScrollState(false);
					prodectAdapter.notifyDataSetChanged();
				} else {
					prodectAdapter.setScrollState(true);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// 最后一个可见item之后的位置
				int lastVisibleItem = firstVisibleItem + visibleItemCount;
				// The adapter count includes the footer. Example: with 20 rows it is 21; if the
				// first visible position is 12 and 9 views are visible, lastVisibleItem is 21 and
				// equals the count. If it also grew since the last call and no load is running,
				// the next page is requested.
				if (!isLoading && lastVisibleItem > 0
						&& (lastVisibleItem - tempItem) > 0
						&& lastVisibleItem == lv_free_list.getAdapter()
								.getCount()) {
					// 滚动到底部时加载下一页
					updateList();
				}
				tempItem = lastVisibleItem;
			}
		});
		templist = new ArrayList<ProductBean>();
		prodectAdapter = new ProductAdapter(mContext, templist);
		lv_free_list.setAdapter(prodectAdapter);
	}

	/**
	 * 加载免费电子书列表
	 */
	private void searchList() {
		if (pd != null && !pd.isShowing()) {
			pd = pd.show(mContext, "正在加载免费电子书（题库）信息...", true, null);
			pd.setCanceledOnTouchOutside(true);
		}
		isLoading = true;
		// A refresh always asks for page 0, whatever pageIndex holds.
		final int firstPage = 0;
		// The token signs the page index and pageSize, so it must be rebuilt whenever either changes.
		// For example, the first request signs "GetFree_0_20_" followed by the salt.
		String token = MD5Util.md5To32("GetFree_" + firstPage + "_"
				+ pageSize + "_" + "SIGN_SALT_PLACEHOLDER");
		Map<String, String> params = new HashMap<String, String>();
		params.put("pageSize", String.valueOf(pageSize));
		params.put("pageIndex", String.valueOf(firstPage));
		params.put("token", token);

		SCApplication.mQueue.add(new PostResquest(params, 1,
				"http://api.example/app/ProductHandler/ProductQuery.ashx?method=GetFree",
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						response = NetUtil.JSONTokener(response);
						list = ParserJson.getFreeParser(response);
						if (null != list && list.size() > 0) {
							// The old rows are replaced by the fresh page, so a refresh discards
							// any pages appended earlier.
							templist.clear();
							templist = list;
							prodectAdapter.setList(templist);
							prodectAdapter.notifyDataSetChanged();
							// The next load-more request therefore asks for page 1.
							pageIndex = firstPage + 1;
						} else {
							// On an empty or null result the rows already shown stay on screen.
							DialogUtil.showToast(mContext, "暂无免费产品");
						}
						if (pd != null && pd.isShowing())
							pd.dismiss();
						sc_view.setRefreshing(false);
						// isLoading is released one second later, giving the list time to settle
						// before a scroll can trigger another load.
						sc_view.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								isLoading = false;
							}
						}, 1000);

					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (pd != null && pd.isShowing())
							pd.dismiss();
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
	/**
	 * 加载更多
	 */
	private void updateList(){
		isLoading = true;
		ll_loading.setVisibility(View.VISIBLE);
		iv_reflsh.setVisibility(View.VISIBLE);
		tv_loading.setVisibility(View.VISIBLE);
		// The first item's getNum is compared with the number of rows. When they match, no request
		// is sent and only the footer animation is shown and then hidden.
		if (templist.get(0).getNum()==templist.size()) {
			DialogUtil.showToast(mContext, "已经到底了");
			sc_view.postDelayed(new Runnable() {

				@Override
				public void run() {
					isLoading = false;
					ll_loading.setVisibility(View.GONE);
					iv_reflsh.setVisibility(View.VISIBLE);
					tv_loading.setVisibility(View.VISIBLE);
					View lastChild = mListViewFooter;
					// Distance from the footer's bottom to the refresh layout's bottom, less 12 dp
					// and one pixel; the list scrolls by it over 500 ms.
					final int goback = lastChild.getBottom() - sc_view.getBottom()
							- DensityUtil.dip2px(mContext, 12.0F) - 1;
					lv_free_list.smoothScrollBy(goback, 500);
				}
			}, 200);
		}else{
			// Captures the page this request asks for, so the reply can tell whether a refresh
			// changed pageIndex in the meantime.
			final int page = pageIndex;
			String token = MD5Util.md5To32("GetFree_" + pageIndex + "_"
					+ pageSize + "_" + "SIGN_SALT_PLACEHOLDER");
			Map<String, String> params = new HashMap<String, String>();
			params.put("pageSize", String.valueOf(pageSize));
			params.put("pageIndex", String.valueOf(pageIndex));
			params.put("token", token);
			SCApplication.mQueue.add(new PostResquest(params, 1,
				"http://api.example/app/ProductHandler/ProductQuery.ashx?method=GetFree",
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						response = NetUtil.JSONTokener(response);
						list = ParserJson.getFreeParser(response);
						if (page != pageIndex) {
							// A page asked for before a refresh reset pageIndex is dropped.
						} else if (null != list && list.size() > 0) {
							// Appends into the existing templist in place, then hands that same
							// list back to the adapter.
							templist = addList(templist, list);
							prodectAdapter.setList(templist);
							prodectAdapter.notifyDataSetChanged();
							// Advances only after a non-empty page, so an empty reply leaves the
							// next request asking for the same page.
							pageIndex++;
						} else {
							DialogUtil.showToast(mContext, "已经到底了");
						}
						if (pd != null && pd.isShowing())
							pd.dismiss();
						sc_view.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								isLoading = false;
								ll_loading.setVisibility(View.GONE);
								iv_reflsh.setVisibility(View.VISIBLE);
								tv_loading.setVisibility(View.VISIBLE);
								// The list is scrolled back from the footer only when the reply
								// held no rows.
								if (null == list || list.size() == 0) {
									View lastChild = mListViewFooter;
									final int goback = lastChild.getBottom() - sc_view.getBottom()
											- DensityUtil.dip2px(mContext, 12.0F) - 1;
									lv_free_list.smoothScrollBy(goback, 500);
								}
							}
						}, 200);
					
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (pd != null && pd.isShowing())
							pd.dismiss();
						PostResquest.showError(mContext);
						// pageIndex is left unchanged on failure, so the next scroll to the bottom
						// retries the same page.
						sc_view.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								isLoading = false;
								ll_loading.setVisibility(View.GONE);
								iv_reflsh.setVisibility(View.VISIBLE);
								tv_loading.setVisibility(View.VISIBLE);
								View lastChild = mListViewFooter;
								final int goback = lastChild.getBottom() - sc_view.getBottom()
										- DensityUtil.dip2px(mContext, 12.0F) - 1;
								lv_free_list.smoothScrollBy(goback, 500);
							}
						}, 200);
					}
				}));	
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// Positions map straight into templist. A tap on the footer gives a position past the
			// end, and the exception it raises is swallowed by the catch below.
			ProductBean bean = templist.get(position);
			if (bean != null) {				
				// Platform 1 opens the book screen with id and name extras, and platform 3 opens
				// the question-bank screen with a serialized bean; any other value does nothing.
				if (bean.getPlat() == 1) {// 电子书
					BookBean bbean = new BookBean();
					bbean.setId(String.valueOf(bean.getBookid()));
					bbean.setName(bean.getName());
					Intent intent = new Intent(mContext, BookInfoActivity.class);
					intent.putExtra("id", bbean.getId());
					intent.putExtra("name", bbean.getName());
					startActivity(intent);
				} else if (bean.getPlat() == 3) {
					TikuBean tbean = new TikuBean();
					tbean.setId(String.valueOf(bean.getBookid()));
					tbean.setName(bean.getName());
					Intent intent = new Intent(mContext, TKDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("tbean", tbean);
					intent.putExtras(bundle);
					intent.putExtra("LEFT_TITLE", "返回");
					startActivity(intent);
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		if (v == topLeft)
			finish();

	}

	/**
	 * Copies every element of the second argument onto the end of the first and returns the first
	 * list itself. The parameter names are swapped relative to the fields of the same names.
	 */
	private ArrayList<ProductBean> addList(ArrayList<ProductBean> list,
			ArrayList<ProductBean> templist) {
		for (int i = 0; i < templist.size(); i++) {
			list.add(templist.get(i));
		}
		return list;
	}
}
