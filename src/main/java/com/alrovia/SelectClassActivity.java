/*
 * Screen where the user picks the book categories they follow. initData loads the full category
 * tree into a list, and each row holds a grid of child categories that add picks when tapped.
 * initUser loads the user's current picks into a grid, where tapping a pick removes it. Both loads
 * run at once and share one progress dialog, which endQuerry dismisses after both have ended. On
 * confirm, the picks are stored locally and, for a signed-in user, one request is sent per added
 * or removed category; close() finishes the screen once every reply has arrived.
 */
package com.alrovia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrovia.adapter.MainType1GridAdapter;
import com.alrovia.bean.BookTypeBean;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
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
import java.util.Map;

public class SelectClassActivity extends FragmentActivity {

	// 全局变量;
	private Activity mactivity;
	
	private NoScrollListView mListViewAllKindsView;

	private NoScrollGridView gv_my_class;

	// 已选分类适配器
	private ClassAdapter myAdapter;

	// 自定义List
	private ArrayList<BookTypeBean> mList;
	
	// 我的分类list;
	private ArrayList<BookTypeBean> myList = new ArrayList<BookTypeBean>();

	/**
	 * Shared by both loads and by the submit; show() returns the dialog that is stored back here.
	 */
	private MyProgressDialog pd;

	/**
	 * Set when the category tree load and the picks load end, on success or failure alike;
	 * endQuerry needs both set.
	 */
	private boolean classes, userClass;

	// 提交分类修改是否有请求失败
	private boolean saveFailed;

	private TextView tv_btn_left, tv_btn_right;
	
	/**
	 * total is the number of Save and Remove requests sent by one confirm, and temp counts how
	 * many have answered. goBack is -1 unless the intent says otherwise, and -1 makes close() open
	 * MainActivity.
	 */
	private int total = 0, temp = 0,goBack = -1;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_class_new);
		mactivity = this;
		pd = new MyProgressDialog(mactivity);
		goBack = getIntent().getIntExtra("goBack", -1);
		View topView = findViewById(R.id.top_view);
		TextView title = (TextView) topView.findViewById(R.id.top_title);
		title.setText("请选择你感兴趣的分类");
		ToolsUtil.exDo(this, topView, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A null or empty first-start flag marks the first run, so the flag is set and
				// MainActivity is opened before this screen finishes.
				if (SharedUtil.getFirstStart(mactivity) == null || SharedUtil.getFirstStart(mactivity).equals("")) {
					SharedUtil.setFirstStart(mactivity, "1");
					Intent i = new Intent(mactivity, MainActivity.class);
					startActivity(i);
				}
				mactivity.setResult(RESULT_OK);
				finish();
			}
		});

		mListViewAllKindsView = (NoScrollListView) findViewById(R.id.lv_class);
		gv_my_class = (NoScrollGridView) findViewById(R.id.gv_my_class);
		gv_my_class.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes myList directly because myAdapter wraps the same list object.
				BookTypeBean bean = myList.get(position);
				myList.remove(bean);
				myAdapter.notifyDataSetChanged();
			}
		});
		tv_btn_left = (TextView) findViewById(R.id.tv_btn_left);
		tv_btn_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Before any submit, temp and total are both 0, so close() proceeds straight away.
				close();
			}
		});

		tv_btn_right = (TextView) findViewById(R.id.tv_btn_right);
		tv_btn_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String userID = SharedUtil.getFriendId(mactivity);
				// Without a user id, the picks are stored under the "10000" key and no request is
				// sent.
				if(userID==null||userID.equals("")){
					SharedUtil.saveMainClass(mactivity,"10000",myList);
					close();
					return;
				}
				// localList is the stored list from before this edit. saveList and removeList are
				// derived from it and myList, and each of their entries becomes one request.
				final ArrayList<BookTypeBean> localList = SharedUtil.getMainClass(mactivity,userID);
				ArrayList<BookTypeBean> saveList = SharedUtil.getSaveList(mactivity,myList,localList);
				ArrayList<BookTypeBean> removeList = SharedUtil.getRemoveList(mactivity,myList,localList);
		    	// The new picks are stored before any reply arrives; the error handlers write
		    	// localList back.
		    	SharedUtil.saveMainClass(mactivity,userID,myList);
		    	// The counters are reset so that close() counts only this round. For example, 2
		    	// saves and 1 remove give total 3, and only the third reply lets close() finish.
		    	temp = 0;
		    	total = saveList.size()+removeList.size();
		    	Logger.i("TAG", ""+total);
		    	// With total 0 nothing is sent, and close() finishes at once because temp equals
		    	// total.
		    	if(total>0){
				pd = pd.show(mactivity, "正在提交修改...", true, null);
				}else{
				close();
				}
		    	for (int i = 0; i < saveList.size(); i++) {
					Map<String, String> params = new HashMap<String, String>();
					params.put("userID", userID);
					String id = saveList.get(i).getId();
					params.put("EbookCategoryId", id);
					// 接口md5加密验证
					String token = MD5Util.md5To32("Save" + "_" + userID + "_" + id + "_" + "YOUR_TOKEN_SALT");
					params.put("token", token);
					String url = "http://app.studyhub.example/app/UserCategoryFavor.ashx?method=Save";
					PostResquest.LogURL("接口", url, params, "关注分类");
					SCApplication.mQueue.add(new PostResquest(params, 1, url, new Response.Listener<String>() {
						@Override
						public void onResponse(String arg0) {
							try {
								// temp is incremented before close() so that the last reply makes
								// temp equal total.
								temp++;
								close();
							} catch (Exception e) {
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError arg0) {
							temp++;
							// The flag makes close() show an error and keep the screen open once
							// all replies are in.
							saveFailed = true;
							SharedUtil.saveMainClass(mactivity,userID,localList);
							close();
						}
					}));
				}
		    	for (int j = 0; j < removeList.size(); j++) {
					Map<String, String> params = new HashMap<String, String>();
					params.put("userID", userID);
					String id = removeList.get(j).getId();
					params.put("EbookCategoryId", id);
					// 接口md5加密验证
					String token = MD5Util.md5To32("Remove" + "_" + userID + "_" + id + "_" + "YOUR_TOKEN_SALT");
					params.put("token", token);
					String url = "http://app.studyhub.example/app/UserCategoryFavor.ashx?method=Remove";
					PostResquest.LogURL("接口", url, params, "删除分类");
					SCApplication.mQueue.add(new PostResquest(params, 1, url, new Response.Listener<String>() {

						@Override
						public void onResponse(String arg0) {
							try {
								temp++;
								close();
							} catch (Exception e) {
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError arg0) {
							temp++;
							saveFailed = true;
							SharedUtil.saveMainClass(mactivity,userID,localList);
							close();
						}
					}));
				}
			}
		});

		initData();
		initUser();

	}
	
	/**
	 * Does nothing until temp reaches total. It then dismisses the dialog; if any request failed,
	 * it clears the flag, shows an error and stays. Otherwise it sets the first-start flag,
	 * returns RESULT_OK, opens MainActivity on tab 0 when goBack is -1, and finishes.
	 */
	private void close(){
		if(temp==total){
			pd.dismiss();
			if(saveFailed){
				saveFailed = false;
				PostResquest.showError(mactivity);
				return;
			}
			if (SharedUtil.getFirstStart(mactivity) == null || SharedUtil.getFirstStart(mactivity).equals("")) {
				SharedUtil.setFirstStart(mactivity, "1");
			}
			mactivity.setResult(RESULT_OK);
			if(goBack==-1){
			Intent i = new Intent(mactivity, MainActivity.class);
			MainActivity.tempTab = 0;
			startActivity(i);
			}
			finish();
		}
	}

	/**
	 * The dialog is dismissed only after both loads have set their flags, whichever ends last.
	 */
	private void endQuerry() {
		if (classes && userClass)
			pd.dismiss();
	}

	// 返回我的分类listview
	private void initUser() {
		// initData runs first and has already shown the dialog, so it is shown here only if it is
		// not showing.
		if (!pd.isShowing())
			pd = pd.show(mactivity, "正在载入分类，请稍后...", true, null);
		String friendId = SharedUtil.getFriendId(mactivity);
		// Without a user id, the picks come from local storage under the "10000" key and no
		// request is made.
		if(friendId==null||friendId.equals("")){
			userClass = true;			
			myList = SharedUtil.getMainClass(mactivity,"10000");
			myAdapter = new ClassAdapter(mactivity, myList);
			gv_my_class.setAdapter(myAdapter);
			endQuerry();
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userID", friendId);
		// 接口md5加密验证
		String token = MD5Util.md5To32("GetList" + "_" + friendId + "_" + "YOUR_TOKEN_SALT");
		params.put("token", token);
		String url = "http://app.studyhub.example/app/UserCategoryFavor.ashx?method=GetList";
		PostResquest.LogURL("接口", url, params, "首页关注的分类");
		SCApplication.mQueue.add(new PostResquest(params, 1, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String arg0) {
				userClass = true;
				String json = NetUtil.JSONTokener(arg0);
				myList = ParserJson.getCollectList(mactivity, json);
				// A null or empty list from the server falls back to the list stored locally for
				// this user.
				if (myList == null || myList.size() <= 0) {
					myList = SharedUtil.getMainClass(mactivity,SharedUtil.getFriendId(mactivity));
				}
				myAdapter = new ClassAdapter(mactivity, myList);
				gv_my_class.setAdapter(myAdapter);
				endQuerry();
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				// On failure, the same local fallback is used so that the grid still shows the
				// stored picks.
				userClass = true;
				myList = SharedUtil.getMainClass(mactivity,SharedUtil.getFriendId(mactivity));
				myAdapter = new ClassAdapter(mactivity, myList);
				gv_my_class.setAdapter(myAdapter);
				endQuerry();
			}
		}));

	}

	private void initData() {
		if (!pd.isShowing())
			pd = pd.show(mactivity, "正在载入分类，请稍后...", true, null);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("main", "0");
		params.put("level", "2");
		SCApplication.mQueue.add(new PostResquest(params, 1, "http://emobile.studyhub.example/api/v1/book_class.php?", new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				classes = true;
				String json = NetUtil.JSONTokener(result);
				BookTypeBean bean = ParserJson.bookClassParser(json);
				// A run_number of 1 is treated as success; anything else, or a null parse, shows a
				// toast instead.
				if (bean != null && bean.getRun_number() == 1) {
					mList = bean.getBookTypes();				
					// The adapter is created on the first successful load; later loads only notify
					// it.
					if (mAllKindsAdapter == null) {
						mAllKindsAdapter = new AllKindsAdap(mactivity, mList);
						mListViewAllKindsView.setAdapter(mAllKindsAdapter);
					} else {
						mAllKindsAdapter.notifyDataSetChanged();
					}

				} else {
					DialogUtil.showToast(mactivity, "未载入分类，请稍后再试");
				}
				endQuerry();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				// The flag is set on failure too, so that endQuerry can still dismiss the dialog.
				classes = true;
				endQuerry();
				PostResquest.showError(mactivity);
			}
		}));
	}

	private AllKindsAdap mAllKindsAdapter;

	/**
	 * One row per top-level category: its short name, its count in parentheses and a grid of its
	 * children. Tapping a child passes it to addSelectedClass.
	 */
	class AllKindsAdap extends BaseAdapter {

		Context mContext;

		ArrayList<BookTypeBean> mAllKinds;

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

		private class ViewHolder {
			TextView tvKindName;

			NoScrollGridView gvKinds;
			
			public TextView tv_right;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// The holder is created once per inflated row and reused through the view tag when the
			// row is recycled.
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.item_main_class, null);
				holder = new ViewHolder();
				holder.tvKindName = (TextView) convertView.findViewById(R.id.scebook_allkinds_item_title);
				holder.gvKinds = (NoScrollGridView) convertView.findViewById(R.id.scebook_allkinds_item_kinds);
				holder.tv_right = (TextView) convertView.findViewById(R.id.tv_right);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			BookTypeBean bean = mAllKinds.get(position);
			try {
				holder.tvKindName.setText(bean.getShortName());
				holder.tv_right.setText("(" + bean.getNum() + ")");
				ArrayList<BookTypeBean> btb = bean.getChilds();
				// The child grid gets an adapter and a click listener only when the category has
				// children.
				if (btb != null) {
					holder.gvKinds.setAdapter(new MainType1GridAdapter(mContext, btb));
					holder.gvKinds.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							try {
								BookTypeBean bean = (BookTypeBean) parent.getItemAtPosition(position);
								addSelectedClass(bean);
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

	}

	/**
	 * Adds the category only when no pick has the same id, so tapping it again changes nothing.
	 */
	public void addSelectedClass(BookTypeBean bean) {
		if (!checkSelect(bean, myList)) {
			myList.add(bean);
			myAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Compares ids with equals. A null list returns false, and an exception, such as one from a
	 * null id on the tapped bean, is caught and returns the result found so far.
	 */
	private boolean checkSelect(BookTypeBean bean, ArrayList<BookTypeBean> myList) {
		boolean isSame = false;
		if (myList == null)
			return isSame;
		try {
			for (int i = 0; i < myList.size(); i++) {
				if (bean.getId().equals(myList.get(i).getId())) {
					isSame = true;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isSame;
	}

	/**
	 * Shows the picked categories by name. It is built on the same list object as myList, so
	 * adding and removing picks only needs notifyDataSetChanged.
	 */
	public class ClassAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		private ArrayList<BookTypeBean> mlist;

		public class ViewHolder {
			TextView circle_tv_class;
		}

		public ClassAdapter(Activity mContext, ArrayList<BookTypeBean> modelist) {
			this.inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.mlist = modelist;
		}

		public int getCount() {
			return mlist == null ? 0 : mlist.size();
		}

		public Object getItem(int position) {
			return mlist.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_circle_class, null);
			}
			TextView circle_tv_class = (TextView) convertView.findViewById(R.id.scebook_select_item_title);
			BookTypeBean bean = (BookTypeBean) mlist.get(position);
			// A null bean or name leaves the text view as it was.
			if (bean != null && bean.getName() != null) {
				circle_tv_class.setText(bean.getName());
			}

			return convertView;
		}

	}

}
