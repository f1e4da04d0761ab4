/*
 * Lets the user choose which circle categories they follow, using two grids: the upper one holds
 * the followed categories and the lower one every available category. Creation fires two POST
 * requests through the shared Volley queue, one for all categories and one for the user's followed
 * list. A single progress dialog stays up until both callbacks have set their flag. A tap changes
 * the followed list at once and sends Save or Remove to the server, undoing the local change when
 * the reply is not a success. Leaving by back or the top-left arrow stores the followed list
 * locally under the current friend id and returns RESULT_OK.
 */
package com.alrovia.hudong;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.bean.BookTypeBean;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CircleClass extends Activity {

	/**
	 * Kept so the listeners in anonymous classes can use the activity as their context.
	 */
	private Activity mactivity;
	private GridView gv_my_class;
	private GridView gv_all_class;
	private ClassAdapter myAdapter;
	private ClassAdapter allAdapter;
	/**
	 * Followed categories, null until the user-list request answers. The same list object is
	 * handed to myAdapter, so an in-place add or remove followed by notifyDataSetChanged updates
	 * the upper grid.
	 */
	private ArrayList<BookTypeBean> myList;
	/**
	 * Every category from the server; null until that request returns a non-empty list.
	 */
	private ArrayList<BookTypeBean> allList;
	private MyProgressDialog pd;
	private DisplayMetrics dm;
	/**
	 * Set when the all-categories request finishes, on success or error; endQuerry needs both this
	 * and userClass to be true.
	 */
	private boolean classes;
	/**
	 * Set when the followed-categories request finishes, on success or error.
	 */
	private boolean userClass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acivity_circleclass);
		mactivity = this;
		dm = new DisplayMetrics();
		mactivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		pd = new MyProgressDialog(mactivity);
		View topView = findViewById(R.id.top_view);
		TextView topTitle = (TextView) topView.findViewById(R.id.top_title);
		topTitle.setText("全部朋友圈");
		ImageView topLeft = (ImageView) topView.findViewById(R.id.top_left);
		topLeft.setVisibility(View.VISIBLE);
		topLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Persists the current followed list under the friend id before closing; these are
				// the same steps as onBackPressed.
				SharedUtil.saveCircleClass(mactivity,
						SharedUtil.getFriendId(mactivity), myList);
				mactivity.setResult(Activity.RESULT_OK);
				finish();
			}
		});
		gv_my_class = (GridView) findViewById(R.id.gv_my_class);
		gv_all_class = (GridView) findViewById(R.id.gv_all_class);
		// Both requests run at once, and the order of their replies does not matter because
		// endQuerry waits on both flags.
		initClass();
		initUser();
		gv_my_class.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				final BookTypeBean bean = myList.get(pos);
				// 从我的班级中移除， 更新列表， 调取后台接口
				myList.remove(bean);
				myAdapter.notifyDataSetChanged();
					setMyListHeight();
				Map<String, String> params = new HashMap<String, String>();

				params.put("userid", SharedUtil.getFriendId(mactivity));

				params.put("commonCategoryId", bean.getId());
				PostResquest.LogURL("接口",
						"http://app.learning.example/App/UserCommonCategory.ashx?method=Remove",
						params, "取消关注朋友圈分类");
				SCApplication.mQueue
						.add(new PostResquest(
								params,
								Method.POST,
								"http://app.learning.example/App/UserCommonCategory.ashx?method=Remove",
								new Response.Listener<String>() {

									@Override
									public void onResponse(String response) {
										String json = NetUtil.JSONTokener(response);
										String[] value = ParserJson
												.getCreateGroupResult(json);
										// Success requires a parsed result whose first element
										// equals "1". A null array, an empty array or any other
										// first value counts as failure and re-adds the bean at
										// the end of the list, so its position can change.
										if (value == null || value.length <= 0
												|| value[0] == null
												|| !value[0].equals("1")) {
											myList.add(bean);
											myAdapter.notifyDataSetChanged();
											 setMyListHeight();
										}
									}
								}, new Response.ErrorListener() {

									@Override
									public void onErrorResponse(
											VolleyError arg0) {
										// Network or server errors also roll back the removal.
										myList.add(bean);
										myAdapter.notifyDataSetChanged();
										 setMyListHeight();
									}
								}));
			}
		});
		gv_all_class.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				final BookTypeBean bean = allList.get(pos);
				// The followed list arrives asynchronously, so taps on the lower grid are ignored
				// until initUser's callback has built the list and its adapter.
				if (myList == null || myAdapter == null) {
					return;
				}
				// 添加到我的班级， 更新列表，调取后台接口
				if (!checkSelect(bean, myList)) {
					myList.add(bean);
					myAdapter.notifyDataSetChanged();
					 setMyListHeight();
				} else {
					return;
				}

				Map<String, String> params = new HashMap<String, String>();

				params.put("userid", SharedUtil.getFriendId(mactivity));

				params.put("commonCategoryId", bean.getId());
				PostResquest.LogURL("接口",
						"http://app.learning.example/App/UserCommonCategory.ashx?method=Save",
						params, "关注朋友圈分类");

				SCApplication.mQueue
						.add(new PostResquest(
								params,
								Method.POST,
								"http://app.learning.example/App/UserCommonCategory.ashx?method=Save",
								new Response.Listener<String>() {

									@Override
									public void onResponse(String response) {
										String json = NetUtil.JSONTokener(response);
										String[] value = ParserJson
												.getCreateGroupResult(json);
										// Uses the same success test as the remove path; on
										// failure the bean that was added early is removed again.
										if (value == null || value.length <= 0
												|| value[0] == null
												|| !value[0].equals("1")) {
											myList.remove(bean);
											myAdapter.notifyDataSetChanged();
											setMyListHeight();
										}
									}
								}, new Response.ErrorListener() {

									@Override
									public void onErrorResponse(
											VolleyError arg0) {
										myList.remove(bean);
										myAdapter.notifyDataSetChanged();
										setMyListHeight();
									}
								}));
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Hardware back does the same as the top-left arrow: save, set RESULT_OK, finish.
		SharedUtil.saveCircleClass(mactivity,
				SharedUtil.getFriendId(mactivity), myList);
		mactivity.setResult(Activity.RESULT_OK);
		finish();
	}
	
	/**
	 * Resizes the upper grid so that all its rows fit without scrolling inside it; myList must be
	 * non-null.
	 */
	private void setMyListHeight() {
		// 动态设置高度
		 LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gv_my_class
		 .getLayoutParams();
		 // Rounds up to whole rows of three: 7 items give (7+2)/3 = 3 rows, 6 items give 2, and 0
		 // items give 0.
		 int line = (myList.size() + 2) / 3;
		 int itemheight = DensityUtil.dip2px(mactivity, (float) 45);
		 int spacing = DensityUtil.dip2px(mactivity, (float) 2);
		 // Counts a gap above, between and below the rows: 3 rows give 45*3 + 2*4 = 143 dp,
		 // converted to pixels for this screen. An empty list still gets one 2 dp gap.
		 int minheight = itemheight * line + spacing * (line + 1);
		 params.height = minheight;
		 gv_my_class.setLayoutParams(params);
	}

	private void initUser() {
		// Opens the dialog only if it is not already showing, since initClass opens it just before
		// this call.
		if (!pd.isShowing()) {
			pd = pd.show(mactivity, "正在查询请稍后...", true, null);
		}
		;
		final Map<String, String> params = new HashMap<String, String>();
		// Followed categories are keyed by friend id, the same key used when saving locally.
		params.put("userid", SharedUtil.getFriendId(mactivity));

		PostResquest
				.LogURL("接口",
						"http://app.learning.example/App/UserCommonCategory.ashx?method=GetList",
						params, "获取用户已关注分类");
		SCApplication.mQueue
				.add(new PostResquest(params, Method.POST,
						"http://app.learning.example/App/UserCommonCategory.ashx?method=GetList",
						new Response.Listener<String>() {

							@Override
							public void onResponse(String response) {
								userClass = true;
								String json = NetUtil.JSONTokener(response);
								// 获取json
								myList = ParserJson.GetCategory(json);
								// An empty or unparsable reply falls back to the list last saved
								// on this device for the friend id.
								if (myList == null || myList.size() <= 0) {
									// 获取失败， 获取sp在现实
									myList = SharedUtil.getCircleClass(mactivity,
											SharedUtil.getFriendId(mactivity));
								}
								// 放入组件， 显示
								myAdapter = new ClassAdapter(mactivity, myList);
								gv_my_class.setAdapter(myAdapter);
								// 标记改变组件高度 ，适应机型
								 LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gv_my_class
								 .getLayoutParams();
								 // Uses the same row and height calculation as setMyListHeight.
								 int line = (myList.size() + 2) / 3;
								 int itemheight = DensityUtil.dip2px(mactivity, (float) 45);
								 int spacing = DensityUtil.dip2px(mactivity, (float) 2);
								 int minheight = itemheight * line + spacing * (line + 1);
								 params.height = minheight;
								 gv_my_class.setLayoutParams(params);
								endQuerry();
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError arg0) {
								// The flag is set on error too, so a failed request does not leave
								// the progress dialog up.
								userClass = true;
								// 获取失败， 获取sp在现实
								myList = SharedUtil.getCircleClass(mactivity,
										SharedUtil.getFriendId(mactivity));
								myAdapter = new ClassAdapter(mactivity, myList);
								gv_my_class.setAdapter(myAdapter);

								// 动态设置高度
								 LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gv_my_class
								 .getLayoutParams();
								 int line = (myList.size() + 2) / 3;
								 int itemheight = DensityUtil.dip2px(mactivity, (float) 45);
								 int spacing = DensityUtil.dip2px(mactivity, (float) 2);
								 int minheight = itemheight * line + spacing * (line + 1);
								 params.height = minheight;
								 gv_my_class.setLayoutParams(params);
								endQuerry();
							}
						}));
	}

	private void initClass() {
		if (!pd.isShowing()) {
			pd = pd.show(mactivity, "正在查询请稍后...", true, null);
		}
		;
		final Map<String, String> params = new HashMap<String, String>();
		PostResquest
				.LogURL("接口",
						"http://app.learning.example/App/UserCommonCategory.ashx?method=GetCategory",
						params, "获取朋友圈分类");
		SCApplication.mQueue
				.add(new PostResquest(
						params,
						Method.POST,
						"http://app.learning.example/App/UserCommonCategory.ashx?method=GetCategory",
						new Response.Listener<String>() {

							@Override
							public void onResponse(String response) {
								classes = true;
								String json = NetUtil.JSONTokener(response);
								// 获取json
								allList = ParserJson.GetCategory(json);
								// The grid gets an adapter only for a non-empty result; otherwise
								// a toast is shown and the lower grid stays without an adapter.
								if (allList != null && allList.size() > 0) {
									// 获取成功， 放入组件， 显示
									allAdapter = new ClassAdapter(mactivity,
											allList);
									gv_all_class.setAdapter(allAdapter);
									// 标记改变组件高度 ，适应机型
									 LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gv_all_class
									 .getLayoutParams();
									 // Sizes the lower grid with the same three-per-row rule used
									 // for the upper grid.
									 int line = (allList.size() + 2) / 3;
									 int itemheight = DensityUtil.dip2px(mactivity, (float) 45);
									 int spacing = DensityUtil.dip2px(mactivity, (float) 2);
									 int minheight = itemheight * line + spacing * (line + 1);
									 params.height = minheight;
									 gv_all_class.setLayoutParams(params);
								} else {
									// 获取失败
									DialogUtil.showToast(mactivity, "未获取到分类，请稍后重试");
								}
								endQuerry();
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError arg0) {
								// Shows the shared network-error message, then still marks this
								// request done so the dialog can close.
								PostResquest.showError(mactivity);
								classes = true;
								endQuerry();
							}
						}));
	}

	/**
	 * Called from all four request callbacks; it dismisses the dialog only after both the category
	 * list and the user list have answered.
	 */
	private void endQuerry() {
		if (classes && userClass) {
			pd.dismiss();
		}
	}

	/**
	 * Binds a list of categories to grid cells that show each category's name; both grids use it.
	 */
	public class ClassAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private ArrayList<BookTypeBean> mlist;

		public ClassAdapter(Activity mContext, ArrayList<BookTypeBean> modelist) {
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mlist = modelist;
		}

		@Override
		public int getCount() {
			// A null list shows an empty grid rather than failing.
			if (mlist == null) {
				return 0;
			} else {
				return mlist.size();
			}
		}

		@Override
		public Object getItem(int position) {
			return mlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder holder;
			// Recycles cells: a new cell is inflated, and its TextView cached in a ViewHolder tag,
			// only when no old view is passed in.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_circle_class, null);
				holder.circle_tv_class = (TextView) convertView
						.findViewById(R.id.scebook_select_item_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			BookTypeBean bean = mlist.get(position);
			// The text is set only when both the bean and its name are non-null.
			if (bean != null) {
				if (bean.getName() != null) {
					holder.circle_tv_class.setText(bean.getName());
				}
			}
			return convertView;
		}

		public class ViewHolder {
			TextView circle_tv_class;
		}
	}

	/**
	 * Reports whether a category with the same id is already in the list; matching is by id, not
	 * by object identity. A null list counts as no match, and any exception thrown while comparing
	 * is printed and also ends in false.
	 */
	private boolean checkSelect(BookTypeBean bean,ArrayList<BookTypeBean> list) {
		if (list == null) {
			return false;
		} else {
			try {
				for (int i = 0; i < list.size(); i++) {
					if (bean.getId().equals(list.get(i).getId())) {
						return true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
		return false;
	}
}
