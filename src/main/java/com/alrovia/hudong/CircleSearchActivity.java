/*
 * Searches circles by keyword and shows the results in a paged list with a "load more" footer. A
 * keyword entered through the keyboard action or the search icon goes to searchList, which
 * restarts at page 1, posts to the search endpoint and replaces the list. Scrolling to the footer
 * then calls updateList, which posts the next page and appends it. The two paths share pageIndex
 * and isLoading: each non-empty page advances pageIndex, and isLoading blocks further page loads
 * until a delayed reset after each response.
 */
package com.alrovia.hudong;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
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
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.bean.CircleBean;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CircleSearchActivity extends BasePermissionActivity implements View.OnClickListener{
	private Activity mContext;
	private TextView topTitle;
	
	private ImageView topLeft,allfriends_img_search;
	private EditText circles_edt_search;
	
	private ListView lv_circle_list;
	
	/**
	 * Footer row placed under the results; it holds the ll_loading container with the spinner
	 * iv_reflsh and the tv_loading label, which are shown while a further page loads.
	 */
	private View mListViewFooter;
	private LinearLayout ll_loading;
	private TextView tv_loading;
	private ImageView iv_reflsh;
	
	//每页数量
	int pageSize = 10;
	//当前页码
	int pageIndex = 1;	
	//是否处于加载中状态
	private boolean isLoading = true;	
	
	//搜索关键字
	private String searchKeyword;
	
	//定义圈子搜索集合
	private ArrayList<CircleBean> list,templist;
	//搜索适配器
	private CircleAdapter circleAdapter;

	/**
	 * Progress dialog used by searchList; each show call replaces this field with the dialog it
	 * returns.
	 */
	private MyProgressDialog pd;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.circle_search);
		mContext = this;
		View topView = findViewById(R.id.top_view);
		// Tapping the top bar jumps the result list back to its first row.
		topView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				lv_circle_list.setSelection(0);
				
			}
		});
		topTitle = (TextView) topView.findViewById(R.id.top_title);
		topTitle.setText("搜索");	
		ToolsUtil.exDo(this, topView, new View.OnClickListener() {						
			@Override
			public void onClick(View arg0) {
				 finish();	
			}
		});
	//初始化数据	
		pd = new MyProgressDialog(mContext);
		initViews();		
	}

	//初始化组件
	private void initViews() {	
		
		circles_edt_search = (EditText) findViewById(R.id.circles_edt_search);
		// Focus and the soft keyboard are requested from a task posted 200 ms later, so the screen
		// opens with the search box ready for typing.
		circles_edt_search.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				circles_edt_search.setFocusable(true);
				circles_edt_search.setFocusableInTouchMode(true);
				circles_edt_search.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) circles_edt_search
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(circles_edt_search, 0);
			}
		}, 200);
		circles_edt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Done, Next and the unspecified action all start a search; the last equals
				// IME_NULL, which a hardware Enter key also reports. Input that is empty after
				// trimming is ignored. Returning false still lets the default editor handling run.
				if (actionId == EditorInfo.IME_ACTION_DONE
						|| actionId == EditorInfo.IME_ACTION_NEXT
						|| actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
					searchKeyword = circles_edt_search.getText().toString().trim();
					if (!searchKeyword.equals("")) {
						// 请求搜索
						searchList(searchKeyword);
					}
				}
				return false;
			}
		});
		allfriends_img_search = (ImageView) findViewById(R.id.allfriends_img_search);
		allfriends_img_search.setOnClickListener(this);
		//获取lv
		lv_circle_list = (ListView) findViewById(R.id.lv_circle_list);
		mListViewFooter = LayoutInflater.from(mContext).inflate(R.layout.listview_footer, null, false);
		// The rotation animation gets a linear interpolator so the spinner turns at a constant
		// speed.
		Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.update_loading_progressbar_anim);/*获取实现旋转动画的xml */
		anim.setInterpolator(new LinearInterpolator());/*设置动画插入器为线性旋转*/
		ll_loading = (LinearLayout)mListViewFooter.findViewById(R.id.ll_loading);
		tv_loading = (TextView)mListViewFooter.findViewById(R.id.tv_loading);
		iv_reflsh =(ImageView)mListViewFooter.findViewById(R.id.iv_reflsh);
		iv_reflsh.setAnimation(anim);
		// Once the footer is added, the list's adapter count includes the footer row, which the
		// onScroll end check relies on.
		lv_circle_list.addFooterView(mListViewFooter);
		lv_circle_list.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Last-visible position from the previous callback; a page load fires only when that
			// position has grown.
			int tempItem =0;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				//计算最后可见条目的索引  
				int lastVisibleItem = firstVisibleItem + visibleItemCount;
                	// Example: with 10 results plus the footer, getCount() is 11; showing rows 3
                	// through the footer gives firstVisibleItem 3 and visibleItemCount 8, so
                	// lastVisibleItem is 11 and, if it grew from 10, the next page is requested.
                	// isLoading starts true, so the check short-circuits before getAdapter() is
                	// called until the first search response has reset it.
                	if (!isLoading && lastVisibleItem > 0 && lastVisibleItem-tempItem>0&&lastVisibleItem == lv_circle_list.getAdapter().getCount() 
                			&&!searchKeyword.equals("")) {
                		// 到达底部时,加载更多数据 
                		updateList(searchKeyword);
                }
                tempItem = lastVisibleItem;	
			}
		});
		lv_circle_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
				try {
					// position indexes templist directly; the footer's position is one past its
					// end, so get throws and the empty catch ignores the tap.
					CircleBean bean = templist.get(position);
					if (bean != null) {
						if (ToolsUtil.isLogin(mContext,"您还没有登录，无法加入聊天，请先登录！", 0)) {				
							openSingleChat(bean);	
						}
					}
				} catch (Exception e) {
					
				}
				
			}
		});
		
		//实例化搜索到的圈子集合
		templist = new ArrayList<CircleBean>();
	}

	//执行圈子搜索
	private void searchList(String keyword){
		
		// 显示进度条
		if (pd != null && !pd.isShowing()) {
			pd = pd.show(mContext, "正在搜索学友圈...", true, null);
			pd.setCanceledOnTouchOutside(true);
		}
		// Marks a load in progress so scrolling starts no page load during the new search, and
		// restarts paging at the first page.
		isLoading = true;
		pageIndex = 1;
		// The token is the 32-character MD5 of the keyword between a fixed prefix and suffix, so
		// it differs per keyword; updateList builds it the same way.
		String token = MD5Util.md5To32("SearchCircle_" + keyword + "_scxuexi");
		// 准备post数据
		Map<String, String> map = new HashMap<String, String>();
		map.put("pageSize", String.valueOf(pageSize));
		map.put("pageIndex", String.valueOf(pageIndex));
		map.put("token", token);
		map.put("keyword", keyword);
		
		PostResquest.LogURL("接口", URL.SearchCircle, map, "搜索群");
		
		//实例化post请求对象
		PostResquest mPostResquest = new PostResquest(map, Request.Method.POST, URL.SearchCircle, new Response.Listener<String>() {
			
			@Override
			public void onResponse(String response) {
				String jsonString = NetUtil.JSONTokener(response);
				//解析圈子列表
				list = ParserJson.getCirclesParser(jsonString);
				if (list != null && list.size() > 0) {
					templist.clear();
					templist = list;
					// The adapter is created on the first non-empty search and reused afterward
					// with setList and notifyDataSetChanged.
					if (circleAdapter == null) {
						circleAdapter = new CircleAdapter(mContext, templist);
						lv_circle_list.setAdapter(circleAdapter);
					} else {
						circleAdapter.setList(templist);
						circleAdapter.notifyDataSetChanged();
					}
					//页码自增
					pageIndex++;
					
				} else {
					// On no results the old rows stay and pageIndex is not advanced.
					DialogUtil.showToast(mContext, "未搜索到结果");
				}
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				// 取消加载中状态
				lv_circle_list.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						// Cleared one second after the response, so scroll callbacks in that
						// second still see a load running and request no page.
						isLoading = false;
					}
				}, 1000);
								
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				
				// 隐藏进度条
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				// On failure the dialog is dismissed, an error shown, and isLoading is reset with
				// the same one-second delay.
				PostResquest.showError(mContext);
				// 取消加载中状态
				lv_circle_list.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						isLoading = false;
						
					}
				}, 1000);
			}
		});
		// Volley's shared queue runs the request and delivers the listener callbacks on the main
		// thread.
		SCApplication.mQueue.add(mPostResquest);
	}

	//加载更多
	private void updateList(String keyword){
		// 进入加载中状态
			isLoading = true;
			// Show the footer spinner and label while the page request runs.
			ll_loading.setVisibility(View.VISIBLE);
			iv_reflsh.setVisibility(View.VISIBLE);
			tv_loading.setVisibility(View.VISIBLE);
		
			String token = MD5Util.md5To32("SearchCircle_" + keyword + "_scxuexi");
			// 准备post数据
			Map<String, String> map = new HashMap<String, String>();
			map.put("pageSize", String.valueOf(pageSize));
			// pageIndex here is the page after the last one received: after the first search
			// succeeds it is 2, after one more full page 3.
			map.put("pageIndex", String.valueOf(pageIndex));
			map.put("token", token);
			map.put("keyword", keyword);
			
			SCApplication.mQueue.add(new PostResquest(map, Request.Method.POST, URL.SearchCircle, new Response.Listener<String>() {
				
				@Override
				public void onResponse(String response) {
					String jsonString = NetUtil.JSONTokener(response);
					//解析圈子列表
					list = ParserJson.getCirclesParser(jsonString);
					if (list != null && list.size() > 0) {
						// The new page is appended in place to templist, and the adapter is
						// pointed at the grown list.
						templist = addList(templist, list);
						circleAdapter.setList(templist);
						circleAdapter.notifyDataSetChanged();
						//页码自增
						pageIndex++;
					} else {
						// An empty page leaves pageIndex unchanged, so a later scroll to the
						// bottom asks for the same page again.
						DialogUtil.showToast(mContext, "已经到底了");
					}
					//防止没有加载完毕，isLoading设置为false
					lv_circle_list.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							isLoading = false;
							ll_loading.setVisibility(View.GONE);
							iv_reflsh.setVisibility(View.VISIBLE);
							tv_loading.setVisibility(View.VISIBLE);
							// When no rows came back, the list scrolls by footer bottom minus list
							// bottom plus 38 dp minus one pixel over 500 ms; e.g. footer bottom
							// 1200, list bottom 1150 and 38 dp = 76 px give 1200 - 1150 + 76 - 1 =
							// 125 px.
							if(list==null||list.size()==0){
								int mListViewHight = (mListViewFooter.getBottom() - lv_circle_list.getBottom()+ DensityUtil.dip2px(mContext, 38))-1;
								Logger.d("", ""+mListViewHight);
								lv_circle_list.smoothScrollBy(mListViewHight, 500);	
							}
						}
					}, 200);
				}
			}, new Response.ErrorListener() {


				@Override
				public void onErrorResponse(VolleyError arg0) {
					// On failure the message is shown and, after 200 ms, the loading state is
					// cleared and the same scroll is applied as for an empty page.
					PostResquest.showError(mContext);
					// 还原加载框状态
					lv_circle_list.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						isLoading = false;
						ll_loading.setVisibility(View.GONE);
						iv_reflsh.setVisibility(View.VISIBLE);
						tv_loading.setVisibility(View.VISIBLE);
						int mListViewHight = (mListViewFooter.getBottom() - lv_circle_list.getBottom()+ DensityUtil.dip2px(mContext, 38))-1;
						lv_circle_list.smoothScrollBy(mListViewHight, 500);	
					}
				}, 200);
				}
			}));
	
		
	}
	
	//合并集合
	private ArrayList<CircleBean> addList(ArrayList<CircleBean> array1, ArrayList<CircleBean> array2) {
		// Appends every element of array2 to array1 in order, duplicates included, and returns
		// array1 itself, so the caller's list is changed in place.
		for(int i=0;i<array2.size();i++){
			array1.add(array2.get(i));
		}
		return array1;
	}

	@Override
	public void onClick(View view) {
	if (view == topLeft) {
		finish();
	} else if (view == allfriends_img_search) {
		// Same path as the keyboard action: trim the box text and search only when something
		// remains.
		searchKeyword = circles_edt_search.getText().toString().trim();
		if (!searchKeyword.equals("")) {
			// 请求搜索
			searchList(searchKeyword);
		}

	}
		
	}
	
	private void openSingleChat(CircleBean circle) {
		
	}
	
	
}
