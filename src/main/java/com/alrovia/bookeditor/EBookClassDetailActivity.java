/*
 * Shows one category's e-books as a paged grid, first filled from a locally cached list and then
 * replaced by a fresh first page from the server, both on create and on pull-to-refresh. Reaching
 * the bottom of the scroll view posts LOAD_MORE to the static handler, which lets one updateList
 * call through per 300 ms; updateList requests the next page and appends its items. Page state,
 * the adapter, the handler and the activity reference are static, so onCreate and initView must
 * run before any load-more. isLoading keeps requests from overlapping, and searchList resets
 * paging to page 0.
 */
package com.alrovia.bookeditor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.SearchNewActivity;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.URL;
import com.alrovia.view.MyProgressDialog;
import com.alrovia.view.NoScrollGridView;
import com.alrovia.view.ObservableScrollView;
import com.alrovia.view.ScrollViewListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 电子书二级页面
 */
public class EBookClassDetailActivity extends BasePermissionActivity {
	
	private TextView topTitle;
	private static BookEditAdapter adapter;
	protected static EBookClassDetailActivity.LoadMoreHandler loadMoreHandler;
	protected static boolean msgLock;
	private static String id;
	private DisplayMetrics dMetrics;
	private static Activity mContext;
	private NoScrollGridView gv_books;
	private ArrayList<EditBookBean> mlist, localList;
	private static int screenWidth;
	public static final int DELAY_MESSAGE = 1;
	protected static final int LOAD_MORE = 0;
	/**
	 * pageSize's 10 is overwritten in initView with columns × 5; pageIndex counts pages already
	 * loaded and is sent as the next page to request.
	 */
	private static int pageSize = 10, pageIndex; 
	/**
	 * isLoading is true while a request is in flight and makes updateList return early; isend is
	 * set when a load-more answer holds no items.
	 */
	private static boolean isLoading, isend; 
	private SwipeRefreshLayout sc_view;
	private ObservableScrollView sc_class_view;
	private static float W_H = 140f/200f;//宽高比
	private ImageView iv_top_left;
	private String name;
	private MyProgressDialog pd;
	private ImageLoader mImageLoader = ImageLoader.getInstance();// 获取实例
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ebook_class_detail);
		// The static handler and updateList reach the activity only through these static fields,
		// so they hold the most recently created instance's values.
		mContext = EBookClassDetailActivity.this;
		id = getIntent().getStringExtra("id");
		name = getIntent().getStringExtra("name");
		pd = new MyProgressDialog(mContext);
		dMetrics = mContext.getResources().getDisplayMetrics();
		screenWidth = dMetrics.widthPixels;//屏幕宽度
		
		View top_view = findViewById(R.id.top_view);
		topTitle = (TextView) top_view.findViewById(R.id.top_title);
		topTitle.setText(name);
		iv_top_left = (ImageView) top_view.findViewById(R.id.iv_top_left);
		iv_top_left.setVisibility(View.VISIBLE);
		iv_top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ImageView iv_top_right = (ImageView) top_view.findViewById(R.id.iv_top_right);
		iv_top_right.setVisibility(View.VISIBLE);
		iv_top_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SearchNewActivity.class);
				intent.putExtra("LEFT_TITLE", "返回");
				mContext.startActivity(intent);
			}
		});	
		final View bottomView = top_view.findViewById(R.id.bottomView);
		bottomView.setVisibility(View.VISIBLE);
		// 点击标题栏回到顶部
		top_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					ObservableScrollView sac_homeView = (ObservableScrollView) findViewById(R.id.sc_class_view);
					if(sac_homeView != null)
						sac_homeView.smoothScrollTo(0, 0);
				}catch(Exception  e){
					e.printStackTrace();
				}
			}
		});
		
		sc_class_view = (ObservableScrollView) findViewById(R.id.sc_class_view);
		gv_books = (NoScrollGridView) findViewById(R.id.classgrid_view);
		sc_view = (SwipeRefreshLayout) findViewById(R.id.sc_view);
		
		// The scroll listener set up in initView sends LOAD_MORE to this handler and skips the
		// send while it is null.
		EBookClassDetailActivity.loadMoreHandler = new EBookClassDetailActivity.LoadMoreHandler();
		
		// The cached list for this category is what the grid shows until searchList gets a
		// non-empty answer.
		mlist = SharedUtil.getBookClassList(mContext, id);
		initView();
		searchList();
	}
	
	/** 初始化数据 **/
	private void initView() {
		// 按屏幕宽度计算列数
		int columnWidth = screenWidth / DensityUtil.dip2px(mContext, 120);
		
		// Column count is screen width divided by 120 dp. Column width is what remains after
		// taking 40 dp and 16 dp per gap between columns, shared among the columns. Example: 1080
		// px at density 3 gives 1080/360 = 3 columns and (1080 − 120 − 2·48)/3 = 288 px each.
		int width = (screenWidth - DensityUtil.dip2px(mContext, 40) - DensityUtil.dip2px(mContext, 16) * (columnWidth - 1)) / columnWidth;
		gv_books.setColumnWidth(width);
		gv_books.setNumColumns(columnWidth);
		gv_books.setGravity(Gravity.CENTER);
		gv_books.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		
		// Five rows per page, so three columns request 15 items a page.
		pageSize = columnWidth * 5;
		// 显示圆圈
		sc_view.setColorScheme(android.R.color.holo_green_dark, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);
		// 刷新
		sc_view.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				searchList();
			}
		});

		sc_class_view.setScrollViewListener(new ScrollViewListener() {
			
			@Override
			public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
				
				/* view.getHeight()+y = sc_class_view.getChildAt(0).getMeasuredHeight();
				  view.getHeight() = sc_class_view所占的高度
				  y = 滑动的长度
				  sc_class_view.getChildAt(0).getMeasuredHeight()= 滑动view的头view+中间view 的高度*/
				if(scrollView.getHeight()+y == scrollView.getChildAt(0).getMeasuredHeight()){
					
					// The test above holds only when visible height plus scroll offset equals the
					// content height exactly, i.e. at the very bottom. Repeated events there are
					// filtered by the handler's msgLock and by isLoading.
					if(EBookClassDetailActivity.loadMoreHandler != null)
					EBookClassDetailActivity.loadMoreHandler.sendEmptyMessage(LOAD_MORE);
					
				}
				// Pull-to-refresh is enabled only within the top 10 px of scroll, so the swipe
				// gesture does not take over scrolling lower in the grid.
				if (y>=0&&y<=10) {
					sc_view.setEnabled(true);
				}else {
					sc_view.setEnabled(false);
				}
			}
		});
		// The adapter is static because updateList reads and replaces its list; width makes items
		// match the computed column width.
		adapter = new BookEditAdapter(mContext, mlist,mImageLoader,width);
		
		gv_books.setAdapter(adapter);
		
	}
	
	public void searchList() {
		try {
			// A refresh restarts at page 0 and replaces the list rather than appending. A
			// non-empty answer leaves pageIndex at 1.
			pageIndex = 0;
			Map<String, String> params = new HashMap<String, String>();
			params.put("pageIndex", "0");
			params.put("pageSize", String.valueOf(pageSize));
			// Set before sending so that bottom-scroll load-mores are ignored until this request
			// finishes.
			isLoading = true;
			
			// "-1" means no category filter is sent.
			if(!"-1".equals(id))
			params.put("ebookToolCategoryId", id);
			PostResquest.LogURL("接口", URL.GetEBookDetail, params, "按分类查询软件产品");
			SCApplication.mQueue.add(new PostResquest(params, 1, URL.GetEBookDetail, 
				new Response.Listener<String>() {
					
					@Override
					public void onResponse(String str) {
						try {
							str = NetUtil.JSONTokener(str);
							ArrayList<EditBookBean> list = ParserJson.getEditBookList(str);
							// A null or empty answer keeps the current (possibly cached) items.
							// Only a non-empty answer is shown and stored as the cache for this
							// id.
							if( list != null && list.size() > 0 ){
								pageIndex ++;
								adapter.setList(list);
								adapter.notifyDataSetChanged();
								SharedUtil.setBookClassList(mContext, id, str);
							}
							sc_view.setRefreshing(false);
							// isLoading is cleared only 500 ms after the grid is refilled, so
							// load-more scroll events in that window are still ignored.
							sc_view.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									isLoading = false;
								}
							}, 500);
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						try {
							PostResquest.showError(mContext);
							sc_view.setRefreshing(false);
							// The error path uses the same 500 ms delay before allowing new loads.
							sc_view.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									isLoading = false;
								}
							}, 500);
						}catch (Exception e) {
						}
					}
				}));
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/** 延时Handler **/
	public static class LoadMoreHandler extends Handler {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 滑动到底部加载更多
			if (msg.what == LOAD_MORE){
				// While msgLock is set, LOAD_MORE is dropped. Otherwise the lock is taken,
				// updateList runs, and a DELAY_MESSAGE 300 ms later releases the lock, so
				// scrolling starts at most one updateList per 300 ms.
				if (EBookClassDetailActivity.msgLock)
					return;
				if (!EBookClassDetailActivity.msgLock) {
					EBookClassDetailActivity.msgLock = true;
					updateList();
				}
				EBookClassDetailActivity.loadMoreHandler.sendEmptyMessageDelayed(DELAY_MESSAGE, 300);
			}// 延时消息设置为false
			else if (msg.what == DELAY_MESSAGE)
				EBookClassDetailActivity.msgLock = false;
		}
	}
	
	/** 更新或加载 **/
	private static void updateList(){
		try {
			// Returning here drops the load-more entirely rather than queuing it.
			if (isLoading)
				return;
			isLoading = true;
			Map<String, String> params = new HashMap<String, String>();
			// pageIndex equals the number of pages already shown. After the first page it is 1, so
			// this asks for the second page.
			params.put("pageIndex", String.valueOf(pageIndex));
			params.put("pageSize", String.valueOf(pageSize));
			if(!"-1".equals(id))
			params.put("ebookToolCategoryId", id);
			// The logged page number is pageIndex + 1, counting from 1.
			PostResquest.LogURL("", URL.GetEBookDetail, params, "电子书加载第" + (pageIndex+1) + "页");
			SCApplication.mQueue.add(new PostResquest(params, 1, URL.GetEBookDetail, 
					new Response.Listener<String>() {
						
						@Override
						public void onResponse(String str) {
							str = NetUtil.JSONTokener(str);
							ArrayList<EditBookBean> list = ParserJson.getEditBookList( str );
							try {
								// Non-empty pages are merged into the adapter's list by addList;
								// an empty page marks the end via isend.
								if( list != null && list.size() > 0 ){
									pageIndex ++;
									list = addList(adapter.getList(), list);
									adapter.setList(list);
									adapter.notifyDataSetChanged();
								}
								else { isend = true; }
							}catch (Exception e) {
								e.printStackTrace();
							}
							// Unlike searchList, load-more clears isLoading at once when the
							// answer arrives.
							isLoading = false;
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							try {
								PostResquest.showError(mContext);
								isLoading = false;
							}catch (Exception e) {
							}
						}
					}));
			}catch (Exception e) {
				e.printStackTrace();
			}
	}

	/** 去除重复数据 **/
	private static ArrayList<EditBookBean> addList(ArrayList<EditBookBean> plist, ArrayList<EditBookBean> list){
		// With no existing list, the new page is used as is.
		if( plist == null) return list;
		// Only items before the first new id are checked. Once one item is missing from plist, b
		// stays true and every later item is appended unchecked. Example: plist ids [1,2,3] and
		// page [2,3,4,5] give [1,2,3,4,5]. The merge changes plist in place and returns it.
		boolean b = false;
		try {
			for (int i=0;i<list.size();i++) {
				if(b) plist.add(list.get(i));
				else {
					if(!isExsist(plist, list.get(i).id)){
						plist.add(list.get(i));
						b=true;
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return plist;
	}
	
	/** 循环比较 **/
	private static boolean isExsist(ArrayList<EditBookBean> plist, int id){
		try {
			// Linear scan by int id, so each check costs one pass over the current list.
			for (int j = 0; j<plist.size(); j++) {
				if (plist.get(j).id == id) {
					return true;
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
