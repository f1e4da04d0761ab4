/*
 * Shows one paged list of books whose title, server endpoint and request fields depend on the
 * "type" intent extra. searchList fetches the first page on creation and on every pull-to-refresh,
 * and replaces the rows. updateList fetches the next page when scrolling reaches the footer, and
 * appends rows. The two share pageIndex, templist, tempbean and the isLoading flag, which stops a
 * second request from starting until a short delay after the previous one finishes. Tapping a row
 * opens a question-bank detail screen for package type 9 and a book detail screen otherwise.
 */
package com.alrovia.hudong;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrovia.BookInfoActivity;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.adapter.BookAdapter;
import com.alrovia.bean.BookBean;
import com.alrovia.tk.TKDetailActivity;
import com.alrovia.tk.bean.TikuBean;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TheNewBooksActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{

	private ImageView topLeft;
	private TextView topTitle;
	private Activity mContext;
	/**
	 * After a first load that returns rows this is 1, and each non-empty next page adds one, so
	 * after two appended pages the next request sends 3. Type 4 sends it as PageIndex; other types
	 * send the same counter as itemstart.
	 */
	private int pageIndex=0;//当前页
	private int pageSize=20;//每页数量;
	private BookAdapter adapter;
	private ArrayList<BookBean> list;
	private MyProgressDialog pd;//加载时弹出进度条
	/**
	 * The list the adapter shows and onItemClick indexes by position. A refresh swaps in the
	 * parsed list object, while load-more appends to it in place.
	 */
	private ArrayList<BookBean> templist;//临时存放list
	private SwipeRefreshLayout sc_view;
	private ListView lv_thenew;
	private View mListViewFooter;
	private ImageView iv_reflsh;
	private TextView tv_loading;
	private LinearLayout ll_loading;
	/**
	 * True from the moment a request is queued until a posted runnable clears it after the
	 * response. While it is true, onScroll does not call updateList again.
	 */
	private boolean isLoading = false;
	private String type;
	/**
	 * Holds the last first-page result for types other than 4. Its count is compared with the rows
	 * shown to decide whether another page exists.
	 */
	private BookBean tempbean;
	private String ids,names;//分类id和分类名称
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_collect_layout);
		mContext=this;
		// Every branch below compares or parses this value, so the extra has to be present and,
		// because of Integer.parseInt in initViews, numeric.
		type=getIntent().getStringExtra("type");
		
		View topView=findViewById(R.id.top_view);
		topView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				lv_thenew.setSelection(0);
			}
		});
		ToolsUtil.exDo(this, topView, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TheNewBooksActivity.this.finish();
			}
		});
		topTitle=((TextView) topView.findViewById(R.id.top_title));
		
		// Types 3 and 4 get the same title. Any other value keeps whatever title the layout
		// already has.
		if(type.equals("1")){
			topTitle.setText("下载排行");
		}
		if(type.equals("2")){
			topTitle.setText("最新上线");
		}
		if(type.equals("3")){
			topTitle.setText("重磅推荐");
		}
		if(type.equals("4")){
			topTitle.setText("重磅推荐");
		}
		pd=new MyProgressDialog(mContext);
		// Read once here and sent only with type 3 requests, as book_class_id and keyword.
		ids = SharedUtil.getCategoryId(mContext);
		names = SharedUtil.getCategoryName(mContext);
		initViews();
		searchList();

	}
	
	private void initViews(){
		mListViewFooter = LayoutInflater.from(mContext).inflate(R.layout.listview_footer, null, false);
		Animation 	mRotateUpAnim = AnimationUtils.loadAnimation(mContext, R.anim.update_loading_progressbar_anim);
		LinearInterpolator lin = new LinearInterpolator();
		mRotateUpAnim.setInterpolator(lin);
		ll_loading = (LinearLayout)mListViewFooter.findViewById(R.id.ll_loading);
		tv_loading = (TextView)mListViewFooter.findViewById(R.id.tv_loading);
		iv_reflsh = (ImageView)mListViewFooter.findViewById(R.id.iv_reflsh);
		iv_reflsh.setAnimation(mRotateUpAnim);
		lv_thenew=(ListView) findViewById(R.id.collectlist_view);
		lv_thenew.addFooterView(mListViewFooter);
		lv_thenew.setOnItemClickListener(this);
		sc_view = (SwipeRefreshLayout)findViewById(R.id.sc_view);

		//设置刷新时动画的颜色，可以设置四个
		sc_view.setColorScheme(android.R.color.holo_green_dark, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);
		sc_view.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				searchList();
			}
		});

		// tempItem remembers the last-visible position from the previous callback. A load
		// therefore starts only when that position grew, which means scrolling toward the end, and
		// not on repeated callbacks at the same spot.
		lv_thenew.setOnScrollListener(new AbsListView.OnScrollListener() {
			int tempItem = 0;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Tells the adapter whether the list is moving. When scrolling stops, the full
				// redraw lets rows refresh in the idle state.
				if (scrollState == SCROLL_STATE_IDLE) {//停止fling滚动时 
					Logger.d("","停止滚动，加载图片");
					adapter.setScrollState(false);
					adapter.notifyDataSetChanged();
				} else {
					adapter.setScrollState(true);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, final int visibleItemCount, int totalItemCount) {
				// lv_thenew.getAdapter() includes the footer row, so with 20 books the count is
				// 21. Showing items 14 through 20 gives 14 + 7 = 21, which matches the count and
				// triggers updateList.
				int lastItem = firstVisibleItem + visibleItemCount;
				if(!isLoading && lastItem > 0 && (lastItem - tempItem) > 0 && lastItem == lv_thenew.getAdapter().getCount()) {
					updateList();
				}
				tempItem = lastItem;
			}
		});
		templist = new ArrayList<BookBean>();
		// Type 2 puts the adapter in mode 2, and every other type uses mode 3.
		adapter=new BookAdapter(mContext,templist,Integer.parseInt(type)==2?2:3);
		lv_thenew.setAdapter(adapter);	
	}
	
	/**
	 * Always requests page 0. It shows the progress dialog only if it is not already visible, and
	 * sets isLoading before queuing so that scrolling cannot start a parallel load.
	 */
	private void searchList(){
		if (pd != null&&!pd.isShowing()) {
			pd=pd.show(mContext, "正在加载请稍后...", true, null);
			pd.setCanceledOnTouchOutside(true);
		}
		isLoading = true;

		// A pull-to-refresh or first load always asks for page 0. pageIndex is set past it only
		// when that page actually returns rows.
		final int firstPage=0;
		
		// Type 4 uses a separate recommendation endpoint that pages by PageIndex and returns a
		// plain list, with no total count.
		if(type.equals("4")){
			Map<String, String> params = new HashMap<String, String>();
			params.put("PageIndex", String.valueOf(firstPage));
			params.put("PageSize", String.valueOf(pageSize));
			SCApplication.mQueue.add(new PostResquest(params,Method.POST, "http://app.example/weixin/A_EbookCategory_Recommand.ashx?method=GetFirstPageReCommandBook&ver=2",
	                new Response.Listener<String>() {
						@Override
						public void onResponse(String result) {
							String json =NetUtil.JSONTokener(result);
							list=ParserJson.GetFirstPageReCommandBook(json);
							// A non-empty page replaces what is shown. An empty page only shows
							// the no-products toast and leaves the earlier rows and pageIndex
							// unchanged.
							if(list!=null&&list.size()>0){
								templist.clear();
								templist=list;
								adapter.setList(templist);
								adapter.notifyDataSetChanged();
								pageIndex=firstPage+1;//允许加载下一页;
							}
							else{
									DialogUtil.showToast(mContext, "暂无相关产品");								
							}
							if (pd != null&&pd.isShowing()) {			
								pd.dismiss();
							}
							sc_view.setRefreshing(false);
							// isLoading stays true for one more second after the refresh ends, so
							// scroll callbacks fired while the new rows lay out do not immediately
							// request page 1.
							sc_view.postDelayed(new Runnable() {

								@Override
								public void run() {
									isLoading = false;
								}
							}, 1000);
						}
					}, new  Response.ErrorListener(){
						@Override
						public void onErrorResponse(VolleyError arg0) {
							if (pd != null&&pd.isShowing()) {
								pd.dismiss();
							}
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
		
		}else{
		Map<String, String> params = new HashMap<String, String>();
		// The list order is the type string itself. The user key is added only when one is stored.
		params.put("order", type);
		params.put("itemstart", String.valueOf(firstPage));
		params.put("PageSize", String.valueOf(pageSize));
		if(SharedUtil.getUserKey(mContext)!=null)
		{
			params.put("user_key", SharedUtil.getUserKey(mContext));
		}
		if(type.equals("3"))
		{
			if(ids!=null) {
				params.put("book_class_id", ids);
			}
			if(names!=null) {
				params.put("keyword", names);
			}
		}
		
		SCApplication.mQueue.add(new PostResquest(params,Method.POST, "http://app.example/App/AppEbookQuery.ashx?",
                new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						String json =NetUtil.JSONTokener(result);
						BookBean bookbean=null;
						bookbean=ParserJson.bookListParserWithBookBean(bookbean, json);
						// Rows are used only when parsing succeeded and run_number is 1. Otherwise
						// the dialog and refresh spinner are still cleared below, but the rows are
						// left untouched.
						if(bookbean!=null&&bookbean.getRun_number()==1){
							list=bookbean.getBooks();
							//封装总数量;
							tempbean=bookbean;//之所以这么做是根据bean里的count值去判断加载下一页时是否已经到页尾
							if(list!=null&&list.size()>0){
								templist.clear();
								templist=list;
								adapter.setList(templist);
								adapter.notifyDataSetChanged();
								pageIndex=firstPage+1;//允许加载下一页;
							}
							else{
								DialogUtil.showToast(mContext, "暂无相关产品");		
							}
						}
						if (pd != null&&pd.isShowing()) {			
							pd.dismiss();
						}
						sc_view.setRefreshing(false);
						sc_view.postDelayed(new Runnable() {

							@Override
							public void run() {
								isLoading = false;
							}
						}, 1000);
					}
				}, new  Response.ErrorListener(){
					@Override
					public void onErrorResponse(VolleyError arg0) {
						if (pd != null&&pd.isShowing()) {
							pd.dismiss();
						}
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
	}
	
	/**
	 * Shows the footer spinner and requests the page in pageIndex. Rows are only ever appended
	 * here; the list is cleared only by searchList.
	 */
	private void updateList() {
		isLoading = true;
		ll_loading.setVisibility(View.VISIBLE);
		iv_reflsh.setVisibility(View.VISIBLE);
		tv_loading.setVisibility(View.VISIBLE);
		if(type.equals("4")){
			Map<String, String> params = new HashMap<String, String>();
			params.put("PageIndex", String.valueOf(pageIndex));
			params.put("PageSize", String.valueOf(pageSize));	
			SCApplication.mQueue.add(new PostResquest(params,Method.POST, "http://app.example/weixin/A_EbookCategory_Recommand.ashx?method=GetFirstPageReCommandBook&ver=2",
	                new Response.Listener<String>() {
						@Override
						public void onResponse(String result) {
							String json =NetUtil.JSONTokener(result);
							list=ParserJson.GetFirstPageReCommandBook(json);
								if(list!=null&&list.size()>0){
									// Appends in order to the displayed list, and pageIndex
									// advances only when rows actually arrived. An empty page
									// leaves the counter where it was, so the next attempt asks
									// for the same page.
									templist=addList(templist,list);
									adapter.setList(templist);
									adapter.notifyDataSetChanged();
									pageIndex++;//允许加载下一页;
								}
								else{
										DialogUtil.showToast(mContext, "已经到底了");								
								}
								if (pd != null&&pd.isShowing()) {			
									pd.dismiss();
								}
								// The 200 ms delay keeps isLoading true while the appended rows
								// lay out. The footer is hidden afterwards.
								sc_view.postDelayed(new Runnable() {

									@Override
									public void run() {
										isLoading = false;
										ll_loading.setVisibility(View.GONE);
										iv_reflsh.setVisibility(View.VISIBLE);
										tv_loading.setVisibility(View.VISIBLE);
										if(null==list||list.size()==0){
											//滑动一定的距离，指定列表的Item
											View lastChild = mListViewFooter;
											// The distance is the footer's bottom minus the
											// refresh layout's bottom, minus 12 dp, minus 1 px.
											// For example, 1900 − 1800 − 24 (12 dp at density 2) −
											// 1 = 75 pixels, scrolled over 500 ms when the page
											// came back empty.
											int goback = lastChild.getBottom() - sc_view.getBottom() - DensityUtil.dip2px(mContext, 12) - 1;
											lv_thenew.smoothScrollBy(goback, 500);
										}
									}
								},200);
						}
					}, new  Response.ErrorListener(){
						@Override
						public void onErrorResponse(VolleyError arg0) {
							if (pd != null&&pd.isShowing()) {
								pd.dismiss();
							}
							PostResquest.showError(mContext);
							sc_view.postDelayed(new Runnable() {

								@Override
								public void run() {
									isLoading = false;
									ll_loading.setVisibility(View.GONE);
									iv_reflsh.setVisibility(View.VISIBLE);
									tv_loading.setVisibility(View.VISIBLE);
									//滑动一定的距离，指定列表的Item
									View lastChild = mListViewFooter;
									int goback = lastChild.getBottom() - sc_view.getBottom() - DensityUtil.dip2px(mContext, 12) - 1;
									lv_thenew.smoothScrollBy(goback, 500);
								}
							},200);
						}
					}));
		}else{
			// Stops without a request once the rows shown equal the total count from the first
			// page, for example 40 of 40. This relies on searchList having filled tempbean with a
			// successful first page.
			if(tempbean.getCount()==templist.size()){
				DialogUtil.showToast(mContext, "已经到底了");
				sc_view.postDelayed(new Runnable() {

					@Override
					public void run() {
						isLoading = false;
						ll_loading.setVisibility(View.GONE);
						iv_reflsh.setVisibility(View.VISIBLE);
						tv_loading.setVisibility(View.VISIBLE);
						//滑动一定的距离，指定列表的Item
						View lastChild = mListViewFooter;
						int goback = lastChild.getBottom() - sc_view.getBottom() - DensityUtil.dip2px(mContext, 12) - 1;
						lv_thenew.smoothScrollBy(goback, 500);
					}
				},200);
			}
			else{
			Map<String, String> params = new HashMap<String, String>();
			params.put("order", type);
			// itemstart carries the page counter rather than a row offset, the same value that
			// type 4 sends as PageIndex.
			params.put("itemstart", String.valueOf(pageIndex));
			params.put("PageSize", String.valueOf(pageSize));	
			if(SharedUtil.getUserKey(mContext)!=null)
			{
				params.put("user_key", SharedUtil.getUserKey(mContext));
			}
			if(type.equals("3"))
			{
				if(ids!=null) {
					params.put("book_class_id", ids);
				}
				if(names!=null) {
					params.put("keyword", names);
				}
			}
			SCApplication.mQueue.add(new PostResquest(params,Method.POST,"http://app.example/App/AppEbookQuery.ashx?",
	                new Response.Listener<String>() {
						@Override
						public void onResponse(String result) {
							String json =NetUtil.JSONTokener(result);
							BookBean bookbean=null;
							bookbean=ParserJson.bookListParserWithBookBean(bookbean, json);
							if(bookbean!=null&&bookbean.getRun_number()==1){
								list=bookbean.getBooks();
								if(list!=null&&list.size()>0){
									// The same list object is handed back to the adapter, so
									// notifyDataSetChanged redraws with the appended rows.
									templist=addList(templist,list);
									adapter.setList(templist);
									adapter.notifyDataSetChanged();
									pageIndex++;//允许加载下一页;
								}
								else{
									DialogUtil.showToast(mContext, "已经到底了");								
								}
							}
							if (pd != null&&pd.isShowing()) {			
								pd.dismiss();
							}
							sc_view.postDelayed(new Runnable() {

								@Override
								public void run() {
									isLoading = false;
									ll_loading.setVisibility(View.GONE);
									iv_reflsh.setVisibility(View.VISIBLE);
									tv_loading.setVisibility(View.VISIBLE);
									// The list is scrolled back from the footer only when nothing
									// was appended. Failed requests below always scroll back.
									if(null==list||list.size()==0){
										//滑动一定的距离，指定列表的Item
										View lastChild = mListViewFooter;
										int goback = lastChild.getBottom() - sc_view.getBottom() - DensityUtil.dip2px(mContext, 12) - 1;
										lv_thenew.smoothScrollBy(goback, 500);
									}
								}
							},200);
						}
					}, new  Response.ErrorListener(){
						@Override
						public void onErrorResponse(VolleyError arg0) {
							if (pd != null&&pd.isShowing()) {
								pd.dismiss();
							}
							PostResquest.showError(mContext);
							sc_view.postDelayed(new Runnable() {

								@Override
								public void run() {
									isLoading = false;
									ll_loading.setVisibility(View.GONE);
									iv_reflsh.setVisibility(View.VISIBLE);
									tv_loading.setVisibility(View.VISIBLE);
									//滑动一定的距离，指定列表的Item
									View lastChild = mListViewFooter;
									int goback = lastChild.getBottom() - sc_view.getBottom() - DensityUtil.dip2px(mContext, 12) - 1;
									lv_thenew.smoothScrollBy(goback, 500);
								}
							},200);
						}
					}));
			}
		}
	}
	//把templist的元素追加到list末尾并返回list;
	protected ArrayList<BookBean> addList(ArrayList<BookBean> list,ArrayList<BookBean> templist){
		for(int i=0;i<templist.size();i++){
			list.add(templist.get(i));
		}
		return list;
	}
	/**
	 * Copies display fields into a TikuBean only for package type 9, turning price and size into
	 * strings, and returns null for every other type.
	 */
	public TikuBean getTkBean(BookBean bean) {
		TikuBean tk = new TikuBean();
		if (bean.getPackageType() == 9) {
			tk.setDate(bean.getDate());
			tk.setDownum(bean.getDownum());
			tk.setId(bean.getId());
			tk.setName(bean.getName());
			tk.setPic(bean.getPic());
			tk.setPrice(bean.getPrice()+"");
			tk.setSize(bean.getSize()+"");
			tk.setUser(bean.getUser());
		} else {
			tk = null;
		}
		return tk;
	}

	@Override
	public void onItemClick(AdapterView<?> parent,View v, int position, long id) {
		try{
			// A tap on the footer row passes position equal to templist.size(). The get call then
			// throws, and the empty catch ignores it, so the tap does nothing.
			BookBean b = templist.get(position);
			if (b.getPackageType() == 9) {
				// Package type 9 goes to the question-bank detail screen with the converted bean
				// and isFree false. Other rows open the book detail screen by id.
				Intent intent = new Intent(mContext, TKDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("tbean", getTkBean(b));
				intent.putExtra("LEFT_TITLE", "返回");
				intent.putExtras(bundle);
				intent.putExtra("isFree", false);
				startActivity(intent);
			} else{
			Intent intent=new Intent(mContext,BookInfoActivity.class); 
			intent.putExtra("id",b.getId());
			intent.putExtra("name","电子书详情");
			startActivity(intent);
			}
		}catch(Exception e){
			
		}
	}

	@Override
	public void onClick(View v) {
		if(v==topLeft)
			finish();
	}
}
