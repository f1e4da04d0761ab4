/*
 * Shows a paged list of one-yuan e-books and question banks, fetched twenty per page through
 * NetUtil.getOneYuan and parsed with the same parser as the free list. initOneYuan loads page 0 on
 * a worker thread and installs a new ProductAdapter on the UI thread. onScroll fetches the next
 * page when the last loaded row comes into view and appends it to the list. The progress dialog is
 * dismissed only while the activity is not finishing, and refresh resets pageIndex and repeats the
 * first load.
 */
package com.alrovia.hudong;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alrovia.BaseFragment;
import com.alrovia.BookInfoActivity;
import com.alrovia.R;
import com.alrovia.bean.BookBean;
import com.alrovia.bean.ProductBean;
import com.alrovia.tk.TKDetailActivity;
import com.alrovia.tk.bean.TikuBean;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.view.MyProgressDialog;

import java.util.ArrayList;

/**
 * 1元电子书和题库
 * @类名OneYuanBooksFragment.java
 */
public class OneYuanBooksFragment extends BaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener,AbsListView.OnScrollListener{

	Activity mContext;
	View view;
	TextView topTitle;// 页面标题
	ImageView topLeft;// 返回按钮
	TextView topRight;// 刷新按钮
	/**
	 * list backs the adapter and grows in place as pages arrive; templist carries the latest
	 * parsed page from the worker thread to the UI-thread append.
	 */
	ArrayList<ProductBean> list,templist;
	ListView lv_oneyuan_list;
	/**
	 * Owned by this instance and replaced by the dialog that show() returns.
	 */
	MyProgressDialog pd;
	ProductAdapter prodectAdapter;
	int pageIndex=0;//第几页
	int pageSize=20;//一页几个
	/**
	 * isShow gates page loads so only one runs at a time; isDialog starts true so the end-of-list
	 * toast stays off until the first page is shown.
	 */
	boolean isShow=false,isDialog=true;
	/**
	 * Total count taken from the first item of each parsed page.
	 */
	int num=0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.oneyuan, container,false);
		view.setOnClickListener(this);
		mContext=getActivity();
		pd=new MyProgressDialog(mContext);
		View top_view=view.findViewById(R.id.top_view);
		topTitle=(TextView) top_view.findViewById(R.id.top_title);
		topTitle.setText("1元电子书（题库）");
		topLeft = (ImageView)top_view.findViewById(R.id.top_left);
		topLeft.setVisibility(View.VISIBLE);
		topLeft.setOnClickListener(this);
		topRight = (TextView)top_view.findViewById(R.id.top_right);
		topRight.setVisibility(View.VISIBLE);
		topRight.setText("刷新");
		topRight.setOnClickListener(this);
		lv_oneyuan_list=(ListView) view.findViewById(R.id.lv_oneyuan_list);
		lv_oneyuan_list.setOnItemClickListener(this);
		lv_oneyuan_list.setOnScrollListener(this);
		initOneYuan();
		return view;
	}
	
	private void initOneYuan() {
		if(!pd.isShowing()){
			pd = pd.show(mContext, "正在加载1元电子书信息...",true,null);
		}
		new Thread(new Runnable(){
			@Override
			public void run() {
				String str=NetUtil.getOneYuan(mContext, pageIndex,pageSize);
				// Only a response containing "products" after its first character is parsed; null,
				// any other response or an empty page keeps the current list and adapter.
				if(str!=null&&str.indexOf("products")>0){
					final ArrayList<ProductBean> newList=ParserJson.getFreeParser(str);
					if(newList!=null&&newList.size()>0){
						mContext.runOnUiThread(new Runnable(){
							@Override
							public void run() {
								list=newList;
								num=list.get(0).getNum();
								prodectAdapter=new ProductAdapter(mContext, list);
								lv_oneyuan_list.setAdapter(prodectAdapter);
					            isDialog=false;
							}
						});
					}
				}
		        // Runs whether or not the load succeeded, so the dialog is closed unless the activity
		        // is finishing. isShow is armed only if the dialog was still showing.
		        mContext.runOnUiThread(new Runnable() {
		            public void run() {
		            	if (!mContext.isFinishing() && pd.isShowing()) {
		            	    pd.dismiss();
		                    isShow=true;
		            	}
		            }
		        });
			}
		}).start();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ProductBean bean=list.get(position);
		if(bean.getPlat()==1){//电子书
			BookBean bbean=new BookBean();
			bbean.setId(String.valueOf(bean.getBookid()));
			bbean.setName(bean.getName());
			Intent intent=new Intent(mContext, BookInfoActivity.class);
			intent.putExtra("id",bbean.getId());
			intent.putExtra("name",bbean.getName());
			mContext.startActivity(intent);
		}else if(bean.getPlat()==3){//题库
			TikuBean tbean=new TikuBean();
			tbean.setId(String.valueOf(bean.getBookid()));
			tbean.setName(bean.getName());
			Intent intent=new Intent(mContext, TKDetailActivity.class);
			Bundle bundle=new Bundle();
			bundle.putSerializable("tbean", tbean);
			intent.putExtras(bundle);
			// Question banks opened from here carry isFree set to false next to the serialized
			// TikuBean under "tbean".
			intent.putExtra("isFree",false);
			mContext.startActivity(intent);
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v==topLeft){
			onFragmentBackPressed();
		}else if(v==topRight){
			// Refresh restarts at page 0; the reload installs a new list and adapter rather than
			// clearing the old one.
			pageIndex=0;
			initOneYuan();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		int lastItem=firstVisibleItem + visibleItemCount;
		// Fires when the last visible row is the last product overall; isDialog then blocks repeat
		// toasts until a callback posted to the list view clears it 3000 ms later.
		if (lastItem == num&&!isDialog){
			DialogUtil.showToast(mContext,"已经到底了");
			isDialog=true;
			lv_oneyuan_list.postDelayed(new Runnable(){
				@Override
				public void run() {
					isDialog=false;
				}
			}, 3000);
		}
		// lastItem is one past the last visible row. Example with num 30: at lastItem 20 page 1 is
		// requested, the list grows to 30, list.size() then equals num and no further request is
		// made.
		if (lastItem == pageSize*(pageIndex+1) && isShow&&list.size()!=num){
			isShow=false;
			if(!pd.isShowing()){
				pd = pd.show(mContext, "加载更多产品信息...",true,null);
			}
			new Thread(new Runnable(){
				@Override
				public void run() {
					// Requests the page after the last loaded one; pageIndex moves forward on this
					// worker thread only when a non-empty page comes back.
					String str=NetUtil.getOneYuan(mContext, pageIndex+1,pageSize);
					if(str!=null&&str.indexOf("products")>0){
						templist=ParserJson.getFreeParser(str);
						if(templist!=null&&templist.size()>0){
							num=templist.get(0).getNum();
							pageIndex++;
							mContext.runOnUiThread(new Runnable(){
								@Override
								public void run() {
									list=addList(list,templist);
									prodectAdapter.notifyDataSetChanged();
						            isShow=true;
								}
							});
						}
					}
					mContext.runOnUiThread(new Runnable(){
						@Override
						public void run() {
							if (!mContext.isFinishing() && pd.isShowing()) {
								pd.dismiss();
							}
				            // Set outside the dialog check, so paging is re-enabled after every
				            // attempt, whether the request succeeded or not.
				            isShow=true;
						}
					});
				}
			}).start();
		}
	}
	
	/**
	 * Appends templist's items to the given list in place and returns that same list object.
	 */
	private  ArrayList<ProductBean> addList(ArrayList<ProductBean> list,ArrayList<ProductBean> templist) {
		for(int i=0;i<templist.size();i++){
			list.add(templist.get(i));
		}
		return list;
	}
	
}
