/*
 * Shows a category screen that loads two lists in parallel: the full category tree from one POST
 * endpoint, and the user's favourite categories from another, with categories stored through
 * SharedUtil as the fallback. One progress dialog is shown before both requests start. endQuerry
 * closes it only after both flags, classes and userClass, are set, whether by success, by error or
 * by the local fallback. Tapping a category opens a list activity for result, passing its id and
 * name. On return, onActivityResult reloads the user's categories from SharedUtil into the
 * existing grid adapter.
 */
package com.alrovia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrovia.adapter.MainType1GridAdapter;
import com.alrovia.bean.BookTypeBean;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.view.MyProgressDialog;
import com.alrovia.view.NoScrollGridView;
import com.alrovia.view.NoScrollListView;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectActivity extends Activity {

	private Activity mactivity;
	private NoScrollListView mListViewAllKindsView;
	private ArrayList<BookTypeBean> mList;
	private AllKindsAdap mAllKindsAdapter;
	private NoScrollGridView gv_my_class;
	/**
	 * Starts empty so the grid's click handler has a list before any load. Each load replaces the
	 * reference rather than changing the list in place.
	 */
	private ArrayList<BookTypeBean> myList=new ArrayList<BookTypeBean>();
	private ClassAdapter myAdapter;

	/**
	 * Every child launch uses this same code, and onActivityResult ignores requestCode and
	 * resultCode, so any return from a child triggers the reload.
	 */
	private int REQUEST_CODE_SELECT_CLASS=50;
	private MyProgressDialog pd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_new);
		mactivity = this;
		pd=new MyProgressDialog(mactivity);
		View top=findViewById(R.id.top_view);
		TextView title=(TextView)top.findViewById(R.id.top_title);
		title.setText("分类");
		// The listener passed here finishes the activity.
		ToolsUtil.exDo(SelectActivity.this, top, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mListViewAllKindsView=(NoScrollListView)findViewById(R.id.lv_class);
		gv_my_class=(NoScrollGridView)findViewById(R.id.gv_my_class);
		
		gv_my_class.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// get throws if position lies outside the current myList; the exception is logged
				// and the tap is ignored.
				try {
					BookTypeBean bean = myList.get(position);
					Intent intent = new Intent(mactivity,
							MainTypeList11Activity.class);
					intent.putExtra("id", bean.getId());
					intent.putExtra("name", bean.getName());
					mactivity.startActivityForResult(intent, REQUEST_CODE_SELECT_CLASS);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		RelativeLayout selectKindTv= (RelativeLayout) findViewById(R.id.rl_xiugaifenlei);
		selectKindTv.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mactivity, SelectClassActivity.class);
                intent.putExtra("goBack", 1);
                mactivity.startActivityForResult(intent, REQUEST_CODE_SELECT_CLASS);
            }
        });
		// Both calls send requests at once. Each shows pd only if it is not already showing, so
		// initUser reuses the dialog that initData opened.
		initData();
		initUser();
	}
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    try {
	        String userId = SharedUtil.getFriendId(mactivity);
	        // A missing or empty friend id falls back to the key "10000", the same key initUser
	        // uses when there is no user.
	        if (userId == null || userId.equals("")) {
	            userId = "10000";
	        }
	        myList = SharedUtil.getMainClass(mactivity, userId);
	        // setList does not refresh the view by itself, so notifyDataSetChanged must follow it.
	        myAdapter.setList(myList);
	        myAdapter.notifyDataSetChanged();
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Each flag is set on every completion path of its loader and is only ever set to true.
	 */
	private boolean userClass,classes;

	// 两个请求都结束后才关闭进度框
	private void endQuerry(){
		// Example: if the category tree returns first, classes is true but userClass is false, so
		// the dialog stays open. When the favourites arrive, both flags are true and it closes.
		if(classes&&userClass){
			pd.dismiss();
		}
	}
	private void initUser(){
		if (!pd.isShowing()) {
			// show returns the displayed dialog, and it is stored back into pd so that later
			// isShowing and dismiss calls act on that instance.
			pd = pd.show(mactivity, "正在载入分类，请稍后...",
					true, null);
		}
		String userID=SharedUtil.getFriendId(mactivity);
		// Only a non-empty id triggers the network request. Otherwise the stored categories under
		// "10000" are bound right away.
		if(userID!=null&&!userID.equals("")){
			HashMap<String, String> params=new HashMap<String, String>();
			params.put("userID", userID);
			// The token is the MD5 of the method name, the user id and a fixed suffix, sent next
			// to userID.
			String token = MD5Util.md5To32("GetList_"+userID+"_YOUR_TOKEN_SALT");
			params.put("token", token);
			// 打印请求网址
			PostResquest.LogURL(
					"接口",
					"http://app.vendor.example/app/UserCategoryFavor.ashx?method=GetList",
					params, "首页关注的分类");

			SCApplication.mQueue
			.add(new PostResquest(
					params,
					1,
					"http://app.vendor.example/app/UserCategoryFavor.ashx?method=GetList",
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							// The flag is set before the work so that endQuerry at the end sees
							// this request as done.
							userClass = true;
							String html = NetUtil.JSONTokener(response);
							myList=ParserJson.getCollectList(mactivity, html);
							// A null or empty parsed list falls back to the stored categories for
							// the current friend id.
							if(myList==null||myList.size()<=0){
								myList=SharedUtil.getMainClass(mactivity, SharedUtil.getFriendId(mactivity));
							}
							// A new adapter is built on each response instead of calling setList
							// on the old one.
							myAdapter=new ClassAdapter(mactivity, myList);
							gv_my_class.setAdapter(myAdapter);
							endQuerry();
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							// On error it takes the same fallback as an empty response, so the
							// grid still fills from local data.
							userClass = true;
							myList=SharedUtil.getMainClass(mactivity, SharedUtil.getFriendId(mactivity));
							myAdapter=new ClassAdapter(mactivity, myList);
							gv_my_class.setAdapter(myAdapter);
							endQuerry();
						}
					}));
		}else{
			userClass = true;
			myList=SharedUtil.getMainClass(mactivity, "10000");
			myAdapter=new ClassAdapter(mactivity, myList);
			gv_my_class.setAdapter(myAdapter);
			endQuerry();
		}
		
	}
	private void initData() {
		if (!pd.isShowing()) {
			pd = pd.show(mactivity, "正在载入分类，请稍后...",
					true, null);
		}
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("main", "0");
		params.put("level", "2");
		SCApplication.mQueue
				.add(new PostResquest(
						params,
						Request.Method.POST,
						"http://emobile.vendor.example/api/v1/book_class.php?",
						new Response.Listener<String>() {
							@Override
							public void onResponse(String result) {
								classes = true;
								String value = NetUtil.JSONTokener(result);
								BookTypeBean bean = ParserJson.bookClassParser(value);
								// Only run_number 1 counts as success. A null parse or any other
								// value shows a toast and leaves the list view unchanged.
								if (bean != null && bean.getRun_number() == 1) {
									mList = bean.getBookTypes();
									// The first success creates the adapter and attaches it. Later
									// successes only call notifyDataSetChanged on the existing
									// adapter.
									if (mAllKindsAdapter == null) {
										mAllKindsAdapter = new AllKindsAdap(
												mactivity, mList);
										mListViewAllKindsView.setAdapter(mAllKindsAdapter);
									} else {
										mAllKindsAdapter.notifyDataSetChanged();
									}
								} else {
									DialogUtil.showToast(mactivity,"未载入分类，请稍后再试");
								}
								endQuerry();
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								classes = true;
								// The dialog is closed, if the other request is also done, before
								// the error is reported.
								endQuerry();
								PostResquest.showError(mactivity);
							}
						}));
	}
	
	// 我的分类数据适配器
	public class ClassAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<BookTypeBean> mlist;

		public ClassAdapter(Activity mContext,
									ArrayList<BookTypeBean> modelist) {
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mlist = modelist;
		}
		/**
		 * Swaps the reference only; the caller must call notifyDataSetChanged afterwards, as
		 * onActivityResult does.
		 */
		public void setList(ArrayList<BookTypeBean> myList){
			this.mlist=myList;
		}

		@Override
		public int getCount() {
			// A null list reports zero rows, so getItem and getView are never called with it.
			return mlist == null ? 0 : mlist.size();
		}

		@Override
		public Object getItem(int position) {
			return mlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			// Inflates the row once and caches its TextView in the tag; recycled rows reuse the
			// holder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_circle_class, null);
				holder.circle_tv_class = (TextView) convertView
						.findViewById(R.id.scebook_select_item_title);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			BookTypeBean item = (BookTypeBean) mlist.get(position);
			// A null item or a null name leaves the text untouched.
			if (item != null && item.getName()!=null) {
				holder.circle_tv_class.setText(item.getName());
			}
			return convertView;
		}

		public class ViewHolder {
			TextView circle_tv_class;
		}

	}

	// 全部分类数据适配器
	class AllKindsAdap extends BaseAdapter {
		Context mContext;
		ArrayList<BookTypeBean> mAllKinds;

		/**
		 * Keeps the caller's list reference, so the adapter reads that same list.
		 */
		public AllKindsAdap(Activity mactivity, ArrayList<BookTypeBean> mList) {

			this.mContext = mactivity;
			this.mAllKinds = mList;
		}

		@Override
		public int getCount() {
			return mAllKinds == null ? 0 : mAllKinds.size();
		}

		@Override
		public Object getItem(int position) {
			return mAllKinds.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			if (convertView == null) {
				convertView = View.inflate(mContext,
						R.layout.item_main_class, null);
				holder = new ViewHolder();
				holder.tvKindName = (TextView) convertView
						.findViewById(R.id.scebook_allkinds_item_title);
				holder.gvKinds = (NoScrollGridView) convertView
						.findViewById(R.id.scebook_allkinds_item_kinds);
				holder.tv_right = (TextView) convertView.findViewById(R.id.tv_right);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			BookTypeBean bean = mAllKinds.get(position);
			try {
				holder.tvKindName.setText(bean.getShortName());
				// The count is shown in parentheses; for example, 12 becomes "(12)".
				holder.tv_right.setText("("+bean.getNum()+")");
				// The child grid gets a new adapter and click listener on each bind, but only when
				// the row has a non-null child list.
				final ArrayList<BookTypeBean> myBtb = bean.getChilds();
				if (myBtb != null) {
					MainType1GridAdapter mKindAdapter = new MainType1GridAdapter(
							mContext, myBtb);
					holder.gvKinds.setAdapter(mKindAdapter);
					holder.gvKinds.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							try {
								BookTypeBean sBean = (BookTypeBean) parent
										.getItemAtPosition(position);
								// A son value of "N" opens MainTypeList11Activity. Any other
								// value, including null, opens MainTypeList1Activity. Calling
								// equals on the literal avoids a NullPointerException when son is
								// null.
								if ("N".equals(sBean.getSon())) {
									Intent intent = new Intent(mContext,
											MainTypeList11Activity.class);
									intent.putExtra("id", sBean.getId());
									intent.putExtra("name", sBean.getName());
									// This resolves to the enclosing activity's
									// startActivityForResult, so returning from the child fires
									// the onActivityResult reload.
									startActivityForResult(intent, REQUEST_CODE_SELECT_CLASS);
								} else {
									Intent intent = new Intent(mContext,
											MainTypeList1Activity.class);
									intent.putExtra("id", sBean.getId());
									intent.putExtra("name", sBean.getName());
									startActivityForResult(intent, REQUEST_CODE_SELECT_CLASS);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		private class ViewHolder {
			TextView tvKindName;
			public TextView tv_right;
			NoScrollGridView gvKinds;
		}
	}

}
