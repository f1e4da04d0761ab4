/*
 * Shows a paged list of one-yuan products fetched by POST, where pull-to-refresh reloads the first
 * page and scrolling to the end appends the next page. onCreate builds the views in initViews and
 * then calls searchList for page 0. The scroll listener calls updateList once the footer row comes
 * into view. Both requests share pageIndex, templist and isLoading; isLoading is set before each
 * request and cleared 1000 ms (refresh) or 200 ms (next page) after the reply, and while it is set
 * scrolling starts no new request. Tapping a row opens a book or question-bank detail screen
 * chosen by the product's getPlat() value.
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

import com.android.volley.Request;
import com.android.volley.Response;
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

public class OneYuanBooksActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{

	private TextView topTitle;
	private ImageView topLeft;
	
	private SwipeRefreshLayout sc_view;
	private ListView lv_oneyuan_list;//一元书列表
	private MyProgressDialog pd;//加载进度条
	/**
	 * Holds the page most recently parsed by either request; the delayed runnable in updateList
	 * reads it after the reply to decide whether to scroll the footer away.
	 */
	private ArrayList<ProductBean> list;
	/**
	 * List the adapter displays; onItemClick indexes it directly by row position.
	 */
	private ArrayList<ProductBean> templist;
	private ProductAdapter prodectAdapter;
	private Activity mContext;
	/**
	 * Index of the next page updateList will request: 1 after a successful refresh, then
	 * incremented after each non-empty appended page.
	 */
	private int pageIndex=0;
	private int pageSize=20;//默认分页为20条
	

	private LinearLayout ll_loading;
	private View mListViewFooter;
	private TextView tv_loading;
	private ImageView iv_reflsh;
	
	private boolean isShow=false;
	private boolean isDialog=true;
	private int num=0;//当前次的总数
	
	/**
	 * True from the start of a request until shortly after its reply; onScroll starts no load
	 * while it is set.
	 */
	private boolean isLoading = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_collect_layout);
		mContext=this;
		View topView = findViewById(R.id.top_view);
		topView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the title bar jumps the list back to its first row.
				lv_oneyuan_list.setSelection(0);
			}
		});
		ToolsUtil.exDo(this, topView, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		topTitle = ((TextView) topView.findViewById(R.id.top_title));

		topTitle.setText("1元电子书（题库）");
		pd=new MyProgressDialog(mContext);
		initViews();
		searchList();
	}
	
	/**
	 * 获取列表
	 */
	private void searchList(){
		// The dialog is only shown when it is not already up; show returns the dialog instance,
		// which replaces pd.
		if(pd!=null&&(!pd.isShowing())){
			pd=pd.show(mContext, "正在加载1元电子书(题库)信息...", true, null);
			pd.setCanceledOnTouchOutside(true);
		}
		isLoading = true;
		// A refresh always asks for page 0, whatever pageIndex currently holds.
		final int firstPage=0;
		// The token is the 32-char MD5 of the page parameters plus a fixed suffix. For this call
		// it hashes "Get1Yuan_0_20_" followed by that suffix, so it must be rebuilt whenever
		// the page index or pageSize changes.
		String token = MD5Util.md5To32("Get1Yuan_" + firstPage + "_"+ pageSize + "_SALT_PLACEHOLDER");
		Map<String,String> params=new HashMap<String, String>();
		params.put("pageSize", String.valueOf(pageSize));
		params.put("pageIndex", String.valueOf(firstPage));
		params.put("token", token);
		SCApplication.mQueue.add(new PostResquest(params, Request.Method.POST, "http://app.study.example/app/ProductHandler/ProductQuery.ashx?method=Get1Yuan", new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				String json=NetUtil.JSONTokener(response);
				list=ParserJson.getFreeParser(json);
				if(list!=null){
					int count=list.size();
					if(count==0){
						DialogUtil.showToast(mContext, "暂无1元产品");
					}else{
						// Replaces the displayed rows with the new page and sets pageIndex to 1.
						// An empty or unparsable reply keeps the old rows and pageIndex.
						templist.clear();
						templist=list;
						prodectAdapter.setList(templist);
						prodectAdapter.notifyDataSetChanged();
						pageIndex=firstPage+1;
					}
				}else{
					DialogUtil.showToast(mContext, "暂无1元产品");
				}
				if(pd!=null&&pd.isShowing()){
					pd.dismiss();
				}
				
				sc_view.setRefreshing(false);
				// isLoading stays set for one more second, so scroll events fired while the list
				// relays out the new rows start no next-page load.
				sc_view.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						isLoading = false;
					}
				}, 1000);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				if(pd!=null&&pd.isShowing()){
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
	/**
	 * 初始化控件
	 */
	private void initViews(){
		
		// Inflated without a parent; it becomes the ListView footer that shows the spinner during
		// next-page loads.
		mListViewFooter = LayoutInflater.from(mContext).inflate(R.layout.listview_footer, null, false);
		
		Animation rotateAnimation = AnimationUtils.loadAnimation(mContext, R.anim.update_loading_progressbar_anim);
		LinearInterpolator lin = new LinearInterpolator();
        rotateAnimation.setInterpolator(lin); //设置旋转动画效果
        
		ll_loading=(LinearLayout) mListViewFooter.findViewById(R.id.ll_loading);
		tv_loading=(TextView) mListViewFooter.findViewById(R.id.tv_loading);
		iv_reflsh=(ImageView) mListViewFooter.findViewById(R.id.iv_reflsh);
		iv_reflsh.setAnimation(rotateAnimation);
		
		lv_oneyuan_list=(ListView)findViewById(R.id.collectlist_view);
		// The footer is added here, before setAdapter at the end of this method, which older
		// platform versions require. Because of it the list's adapter count is the product count
		// plus one.
		lv_oneyuan_list.addFooterView(mListViewFooter);
		lv_oneyuan_list.setOnItemClickListener(this);      
		sc_view=(SwipeRefreshLayout)findViewById(R.id.sc_view);
		sc_view.setColorScheme(android.R.color.holo_green_dark,      
	                android.R.color.holo_green_light,      
	                android.R.color.holo_orange_light,      
	                android.R.color.holo_red_light);  
		sc_view.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				searchList();
			}
		});
		lv_oneyuan_list.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Value of lastItem from the previous onScroll call; a load is only considered when
			// lastItem has grown, that is, the list moved toward its end.
			int tempItem=0;
			@Override
			public void onScrollStateChanged(AbsListView aview, int scrollState) {
				switch(scrollState){    
		        //当不滚动时   
		        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:    
		        	Logger.d("", "停止滚动，加载图片");
		        	prodectAdapter.setScrollState(false);
		  			prodectAdapter.notifyDataSetChanged();
		            break;    
		        default:
		        	prodectAdapter.setScrollState(true);
		            break;    
		        } 
			}
			@Override
			public void onScroll(AbsListView aview, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				int lastItem = firstVisibleItem + visibleItemCount ;
				if(!isLoading && lastItem>0 && lastItem - tempItem >0){
					// getAdapter() returns the wrapped adapter that includes the footer. With 20
					// products the count is 21, and firstVisibleItem 13 plus 8 visible rows
					// reaches 21, so updateList runs.
					if(lastItem == lv_oneyuan_list.getAdapter().getCount()){
	                	updateList();
					}
				}
				tempItem=lastItem;
			}
	    }); 
		templist=new ArrayList<ProductBean>();
		prodectAdapter=new ProductAdapter(mContext, templist);
		lv_oneyuan_list.setAdapter(prodectAdapter);
		
		
	}
	
	/**
	 * 获取下一页，刷新ListView
	 */
	private void updateList(){
		isLoading = true;
        
		ll_loading.setVisibility(View.VISIBLE);
		iv_reflsh.setVisibility(View.VISIBLE);
		tv_loading.setVisibility(View.VISIBLE);
        
		// Treats the list as finished when nothing is loaded or when the first product's getNum()
		// equals the number of rows loaded. For example, getNum() 45 with 40 rows fetches more,
		// and 45 rows stops here.
		if(templist.isEmpty() || templist.get(0).getNum()==templist.size()){
			DialogUtil.showToast(mContext, "已经到底了");
			sc_view.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					isLoading = false;
					ll_loading.setVisibility(View.GONE);
					iv_reflsh.setVisibility(View.VISIBLE);
					tv_loading.setVisibility(View.VISIBLE);
					//包含底部高度  
					View lastChild = mListViewFooter;
		            // Scroll distance is the footer's bottom minus the refresh layout's bottom,
		            // minus 12 dp and one pixel. If both bottoms are 1800 px and 12 dp is 36 px,
		            // goback is -37, a 37 px smooth scroll back toward the top over 500 ms.
		            int goback = lastChild.getBottom() - sc_view.getBottom() - DensityUtil.dip2px(mContext, 12)-1;  
		            lv_oneyuan_list.smoothScrollBy(goback, 500); 
				}
			}, 200);
		}else{
			// Captures the page this request is for, so the reply can be checked against
			// pageIndex.
			final int page=pageIndex;
			// Same token scheme as searchList, but built from the current pageIndex.
			String token = MD5Util.md5To32("Get1Yuan_" + pageIndex + "_"+ pageSize + "_SALT_PLACEHOLDER");
			Map<String,String> params=new HashMap<String, String>();
			params.put("pageSize", String.valueOf(pageSize));
			params.put("pageIndex", String.valueOf(pageIndex));
			params.put("token", token);
			SCApplication.mQueue.add(new PostResquest(params, Request.Method.POST, "http://app.study.example/app/ProductHandler/ProductQuery.ashx?method=Get1Yuan", new Response.Listener<String>() {
				
				@Override
				public void onResponse(String response) {
					String json=NetUtil.JSONTokener(response);
					list=ParserJson.getFreeParser(json);
					if(list!=null){
						int count=list.size();
						if(count==0){
							// An empty page leaves pageIndex unchanged, so the next scroll to the
							// end asks for the same page again.
							DialogUtil.showToast(mContext, "已经到底了");
						}else if(page==pageIndex){
							// Appends in place to the list the adapter already holds. No duplicate
							// check is made. A page asked for before a refresh reset pageIndex is
							// dropped.
							templist=addList(templist, list);
							prodectAdapter.setList(templist);
							prodectAdapter.notifyDataSetChanged();
							pageIndex++;
						}
					}else{
						DialogUtil.showToast(mContext, "已经到底了");
					}
					if(pd!=null&&pd.isShowing()){
						pd.dismiss();
					}
					sc_view.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							isLoading = false;
							ll_loading.setVisibility(View.GONE);
							iv_reflsh.setVisibility(View.VISIBLE);
							tv_loading.setVisibility(View.VISIBLE);
							// list here is the field set by this reply, read 200 ms later. The
							// footer is scrolled away only when the page was empty or unparsable.
							if(list==null || list.size()==0){
								//包含底部高度  
								View lastChild = mListViewFooter;
					            int goback = lastChild.getBottom() - sc_view.getBottom() - DensityUtil.dip2px(mContext, 12)-1;  
					            lv_oneyuan_list.smoothScrollBy(goback, 500); 
							}
						}
					}, 200);
		        
				}
			}, new Response.ErrorListener() {
	
				@Override
				public void onErrorResponse(VolleyError arg0) {
					if(pd!=null&&pd.isShowing()){
						pd.dismiss();
					}
					PostResquest.showError(mContext);
					// After a failure the footer is always scrolled back out of view once
					// isLoading clears.
					sc_view.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							isLoading = false;
							ll_loading.setVisibility(View.GONE);
							iv_reflsh.setVisibility(View.VISIBLE);
							tv_loading.setVisibility(View.VISIBLE);
							//包含底部高度  
							View lastChild = mListViewFooter;
				            int goback = lastChild.getBottom() - sc_view.getBottom() - DensityUtil.dip2px(mContext, 12)-1;  
				            lv_oneyuan_list.smoothScrollBy(goback, 500); 
						}
					}, 200);
				}
			}));
		}
	}
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long arg3) {
		try{
		// Row positions map directly onto templist because the list has no header views. The
		// footer's position equals templist.size(), so get throws there and the catch below ends
		// the call.
		ProductBean bean=templist.get(position);
		if(bean!=null){
			// Plat 1 opens the book screen with id and name extras. Plat 3 opens the question-bank
			// screen with a serialized TikuBean and isFree false. Any other plat does nothing.
			if(bean.getPlat()==1){//电子书
				BookBean bbean=new BookBean();
				bbean.setId(String.valueOf(bean.getBookid()));
				bbean.setName(bean.getName());
				Intent intent=new Intent(mContext,BookInfoActivity.class);
				intent.putExtra("id", bbean.getId());
				intent.putExtra("name", bbean.getName());
				mContext.startActivity(intent);
			}else if(bean.getPlat()==3){//题库
				TikuBean tbean=new TikuBean();
				tbean.setId(String.valueOf(bean.getBookid()));
				tbean.setName(bean.getName());
				Intent intent=new Intent(mContext,TKDetailActivity.class);
				Bundle bundle=new Bundle();
				bundle.putSerializable("tbean", tbean);
				intent.putExtras(bundle);
				intent.putExtra("isFree", false);
				intent.putExtra("LEFT_TITLE", "返回");
				mContext.startActivity(intent);
			}
		}
		}catch(Exception e){
			
		}
		
	}
	@Override
	public void onClick(View v) {
		if(v==topLeft){
			finish();
		}
	}
	/**
	 * Appends every element of the second argument to the first and returns that same first list,
	 * so the caller keeps the object the adapter already holds.
	 */
	private ArrayList<ProductBean>addList(ArrayList<ProductBean> list,ArrayList<ProductBean> templist){
		for(int i=0;i<templist.size();i++){
			list.add(templist.get(i));
		}
		return list;
		
	}
	
}
