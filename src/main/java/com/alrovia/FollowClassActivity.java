/*
 * Lets the user edit the list of followed classes, seeded from the list stored by SharedUtil and
 * shown in a drag-sortable list, next to groups of recommended classes. Recommendations are shown
 * first from DefaultJsonUtil's stored or default JSON, then replaced by a POST response when that
 * is non-empty and saved. Tapping a leaf class appends it to the followed array; tapping a class
 * with children opens FollowClassSubActivity, and its result is merged in onActivityResult. Every
 * change passes through setFollowView, which refreshes the empty or filled state and the list
 * height. The back arrow saves the list only when it differs by Id from the stored one.
 */
package com.alrovia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response.Listener;
import com.alrovia.adapter.BaseJonsArrayAdapter_Rv;
import com.alrovia.adapter.BaseJsonArrayAdapter_Lv;
import com.alrovia.hudong.SpaceItemDecoration;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.util.DefaultJsonUtil;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.JsonUtil;
import com.alrovia.util.PostResquest;
import com.alrovia.util.Request_Result_Code;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.DragSortListView;
import com.alrovia.view.DragSortListView.DropListener;
import com.alrovia.view.MyProgressDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FollowClassActivity extends BasePermissionActivity{

	private RecyclerView rv_class_recomm_top;
	private TextView tv_top_right;
	private TextView tv_top_left;
	private ScrollView sc_view;

	private FollowClassAdapter followAdapter;//关注适配器
	private DragSortListView followList;//关注列表

	private View ll_follow;
	private View ll_followNone;
	private View btn_save;
	
	private MyProgressDialog pd;
	/**
	 * Read from the "isAuto" intent extra; when true, the empty state swaps the back arrow for the
	 * skip and "don't remind" buttons, and a non-empty list swaps them back.
	 */
	private boolean isAuto;

	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_follow_class);

		pd = new MyProgressDialog(mContext);
		isAuto = getIntent().getBooleanExtra("isAuto", false);

		setTopLayout(true, "编辑分类", null, true);
	}

	/**
	 * Sends the hardware back key through the back arrow's click handler, so the same
	 * compare-and-save logic runs.
	 */
	@Override
	public void onBackPressed() {topView.findViewById(R.id.iv_top_left).performClick();}

	@Override
	protected void initAllViews() {
		tv_top_left = (TextView) findViewById(R.id.tv_top_left);
		tv_top_left.setText("跳过");
		tv_top_left.setOnClickListener(new OnClickListener() {
			// Skip closes the screen without saving any edits.
			public void onClick(View v) {finish();}
		});

		tv_top_right = (TextView) findViewById(R.id.tv_top_right);
		tv_top_right.setText("不再提醒");
		tv_top_right.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Stores "1" under "isRemindFollow" and closes without saving; deleting the last
				// followed row later resets this key to "".
				SharedUtil.setLocalJson(mContext, "isRemindFollow", "1");
				finish();
			}
		});

		topView.findViewById(R.id.iv_top_left).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					//1.判断是否更改了关注分类
					JSONArray jar1=JsonUtil.getJsonArray(SharedUtil.getFollowClass(mContext), "list");
					JSONArray jar2=followAdapter.getData();
					// Only a nonzero result from comparing the stored and edited arrays on their
					// "Id" values counts as a change; otherwise the screen just finishes.
					if(JsonUtil.compare(jar1,jar2,"Id")!=0){
						//2.若更改了关注分类，保存修改
						String friendId=SharedUtil.getFriendId(mContext);
						SharedUtil.setFollowClass(mContext, jar2);
						
						final String classIds = getIds(jar2);
						// An empty id string, which comes from an emptied list, is stored as the
						// text "null".
						String ids = TextUtils.isEmpty(classIds) ? "null" : classIds;
						SharedUtil.setLocalJson(mContext, "isSubmitFollow_"+friendId, ids);
						Intent data = new Intent();
						// temp is returned only if that class is still in the saved list, so a
						// moved class that was later deleted is not reported.
						if (temp != null && JsonUtil.contains(jar2, temp, "Id") >= 0)
							data.putExtra("temp", temp.toString());
						mContext.setResult(Activity.RESULT_OK, data);
						mContext.finish();
					}
					else finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		sc_view = (ScrollView) findViewById(R.id.sc_view);
		
		ll_follow = findViewById(R.id.ll_follow);
		ll_followNone = findViewById(R.id.ll_followNone);
		followList = (DragSortListView) findViewById(R.id.followList);
		rv_class_recomm_top = (RecyclerView) findViewById(R.id.rv_class_recomm_top);
		LinearLayoutManager manager = new LinearLayoutManager(mContext);
		manager.setOrientation(LinearLayoutManager.VERTICAL);
		rv_class_recomm_top.setLayoutManager(manager);
	}
	
	/**
	 * Joins each item's "EbookClass" value (not its "Id") with commas and trims the trailing
	 * comma. For example, values 3 and 7 give "3,7", and an empty array gives "".
	 */
	private String getIds(JSONArray jar) {
		String ids = "";
		try {
			for (int i = 0; i < jar.length(); i++) {
				JSONObject n = JsonUtil.getJsonObject(jar, i);
				ids += JsonUtil.getObjValue(n, "EbookClass", "") + ",";
			}
			if (ids.endsWith(","))
				ids=ids.substring(0, ids.length() - 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ids;
	}
	
	/**
	 * Shows the stored followed list first, then fills the recommendations from whatever
	 * DefaultJsonUtil returns for URL.RecommCategory, falling back to the named default file. The
	 * network request then runs with a null error listener.
	 */
	protected void initDatas() {
		//初始化关注分类
		setFollowView(JsonUtil.getJsonArray(SharedUtil.getFollowClass(mContext), "list"));
		//缓存校验
		String json = DefaultJsonUtil.getJson(mContext, URL.RecommCategory, "default/recomm_category.json");
		JSONArray res = JsonUtil.getJsonArray(json, "list");
		if(res!=null&&res.length()>0){
			TopRecommClassAdapter adapter = new TopRecommClassAdapter(res);
			rv_class_recomm_top.setAdapter(adapter);
		}
		
		//请求推荐分类
		Map<String, String> params = new HashMap<String, String>();
		params.put("method", "getList");
		PostResquest r = new PostResquest(params, Request.Method.POST, URL.RecommCategory, new Listener<String>() {
			public void onResponse(String response) {
				JSONArray jar = JsonUtil.getJsonArray(response, "list");
				// An empty or missing "list" keeps the recommendations already on screen.
				if(jar == null || jar.length() == 0){
				}
				else if(DefaultJsonUtil.setJson(mContext, URL.RecommCategory, response)){
					TopRecommClassAdapter adapter = new TopRecommClassAdapter(jar);
					rv_class_recomm_top.setAdapter(adapter);
				}
			}
		}, null);

		SCApplication.mQueue.add(r);
	}
	
	//显示关注
	private void setFollowView(JSONArray jar){
		// Null and empty arrays both show the "none followed" layout.
		if(jar == null || jar.length() == 0){
			ll_follow.setVisibility(View.GONE);
			ll_followNone.setVisibility(View.VISIBLE);
			if(isAuto){
				findViewById(R.id.iv_top_left).setVisibility(View.GONE);
				tv_top_left.setVisibility(View.VISIBLE);
				tv_top_right.setVisibility(View.VISIBLE);
			}
		}
		else{
			ll_follow.setVisibility(View.VISIBLE);
			ll_followNone.setVisibility(View.GONE);
			if(isAuto){
				findViewById(R.id.iv_top_left).setVisibility(View.VISIBLE);
				tv_top_left.setVisibility(View.GONE);
				tv_top_right.setVisibility(View.GONE);
			}	
		}
		// The adapter is created once and keeps the same DragSortListView drop listener; later
		// calls only swap its data.
		if(followAdapter == null){
			followAdapter = new FollowClassAdapter(jar);
			followList.setAdapter(followAdapter);
			followList.setDropListener(followAdapter.dropListener);
		}
		else{
			followAdapter.setData(jar);
		}
		setFollowViewHeight(followAdapter.getCount());
	}
	
	private void setFollowViewHeight(int size) {
		// Height is 8dp plus 48dp per row, converted to pixels. For example, 3 rows give 8 + 144 =
		// 152dp, and 0 rows give 8dp.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mContext, 8.0F + size * 48.0F));
		followList.setLayoutParams(param);
	}
	
	/**
	 * The class most recently moved by drag, or the "temp" object returned by the sub-class
	 * screen. It is passed back on save only if still followed.
	 */
	private JSONObject temp;
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// REQUEST_CODE_CLASS_SUB is the request code used when a class with children opens FollowClassSubActivity.
		if(requestCode == Request_Result_Code.REQUEST_CODE_CLASS_SUB && resultCode == Activity.RESULT_OK){
			try {
				// Scrolls the page back to the top before the returned classes are merged.
				sc_view.scrollTo(0, 0);
				temp = JsonUtil.getJsonObject(data.getStringExtra("temp"));
				JSONArray jarClass = new JSONArray(data.getStringExtra("select"));
				JSONArray jar = followAdapter.getData();
				for (int i = 0; i < jarClass.length(); i++) {
					JSONObject n = JsonUtil.getJsonObject(jarClass, i);
					// The 20-item cap is checked before each add, so when the list fills, the rest
					// of the selection is dropped after one toast.
					if(jar.length() >= 20){
						DialogUtil.showToast(mContext, "超过可关注分类上限");
						break;
					}
					// Classes already followed, matched by "Id", are skipped without a message.
					if (JsonUtil.contains(jar, n, "Id") == -1)
						jar.put(n);
				}
				setFollowView(jar);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	//选择分类
	private class RecommClassAdapter extends BaseJonsArrayAdapter_Rv{
		/**
		 * One arrow drawable is shared by every row of this adapter. Its bounds are set to 7×11dp
		 * in the constructor because setCompoundDrawables draws a drawable only at bounds already
		 * set.
		 */
		private final Drawable drawRight = FollowClassActivity.this.mContext.getResources().getDrawable(R.drawable.right_arrow2);
		public RecommClassAdapter(JSONArray array) {
			super(FollowClassActivity.this.mContext, array);
			drawRight.setBounds(0, 0, DensityUtil.dip2px(FollowClassActivity.this.mContext, 7), DensityUtil.dip2px(FollowClassActivity.this.mContext, 11));
		}

		protected int createView(int viewType) {return R.layout.item_class_recomm;}
		protected void initView(MyViewHolder holder, View v, int typeId) {holder.setView("tv_class", v.findViewById(R.id.tv_class));}
		protected void bindView(MyViewHolder holder, JSONObject obj, int itemPosition) {
			TextView tv_class = (TextView) holder.getView("tv_class");
			tv_class.setText(JsonUtil.getObjValue(obj, "Name", "").toString());
			setOnClickListener(tv_class, holder);
			//有子分类时显示箭头
			int haveChild = JsonUtil.getObjValue(obj, "HaveChild", 0);
			// The arrow is cleared explicitly in the else branch so a recycled row that showed it
			// for a parent class does not keep it.
			if(haveChild == 1)	tv_class.setCompoundDrawables(null, null, drawRight, null);
			else tv_class.setCompoundDrawables(null, null, null, null);
		}

		/**
		 * Checks run in order: a missing "ParentId" (read as -1) gives an error toast, "HaveChild"
		 * equal to 1 opens the sub-class screen for a result, and anything else is added as a
		 * leaf.
		 */
		protected void clickView(View v, MyViewHolder holder, JSONObject obj, int itemPosition) {
			switch (v.getId()) {
			case R.id.tv_class:
				int haveChild = JsonUtil.getObjValue(obj, "HaveChild", 0);
				int isLeafNode = JsonUtil.getObjValue(obj, "ParentId", -1);
				if(isLeafNode==-1) DialogUtil.showToast(FollowClassActivity.this.mContext, "参数有误，请退出重试");
				else if(haveChild == 1){
					Intent intent = new Intent(FollowClassActivity.this.mContext, FollowClassSubActivity.class);
					intent.putExtra("class", obj.toString());
					FollowClassActivity.this.mContext.startActivityForResult(intent, Request_Result_Code.REQUEST_CODE_CLASS_SUB);
				}
				else{
					// The adapter's own array is changed in place and then passed back through
					// setFollowView, which refreshes visibility and height.
					JSONArray jar = followAdapter.getData();
					// The duplicate check runs before the limit check, so a class already followed
					// reports "already followed" even when the list is full.
					if (JsonUtil.contains(jar, obj, "Id") >= 0) {
						DialogUtil.showToast(FollowClassActivity.this.mContext, "目标分类已关注");
						return;
					}
					if (jar.length() >= 20) {
						DialogUtil.showToast(FollowClassActivity.this.mContext, "超过可关注分类上限");
						return;
					}
					jar.put(obj);
					setFollowView(jar);
				}
				break;
			}
		}
	}
	
	//显示关注
	private class FollowClassAdapter extends BaseJsonArrayAdapter_Lv {
		public FollowClassAdapter(JSONArray array) {super(FollowClassActivity.this.mContext, array);}
		
		protected int createView(int viewType) {return R.layout.item_class_follow;}
		protected void initView(ViewHolder_Lv holder, View v, int typeId) {
			holder.setView("tv_class", v.findViewById(R.id.tv_class));
			holder.setView("iv_delete", v.findViewById(R.id.iv_delete));
		}

		protected void bindView(ViewHolder_Lv holder, JSONObject obj, int itemPosition, final int position) {
			TextView tv_class = (TextView) holder.getView("tv_class");
			tv_class.setText(JsonUtil.getObjValue(obj, "FullName", "").toString());
			
			ImageView iv_delete = (ImageView) holder.getView("iv_delete");
			iv_delete.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Removes the row at the position captured when it was bound, then shows the
					// empty layout if nothing is left.
					mList.remove(position);
					if(mList == null || mList.length()==0){
						ll_follow.setVisibility(View.GONE);
						ll_followNone.setVisibility(View.VISIBLE);
						
						SharedUtil.setLocalJson(FollowClassActivity.this.mContext, "isRemindFollow", "");
					}
					notifyDataSetChanged();
					setFollowViewHeight(getCount());
				}
			});
		}
		
		public DropListener dropListener = new DropListener() {
			// A drop onto the same position changes nothing.
			public void drop(int from, int to) {
				if(from != to){
					try {
						// Moves the item through a List and rebuilds the array. For example,
						// [A,B,C] with drop(0,2) removes A to get [B,C], inserts at 2 to get
						// [B,C,A], and sets temp to A.
						List<JSONObject> list = JsonUtil.arrayToList(mList);
						
						JSONObject obj = list.get(from);
						list.remove(from);
						list.add(to, obj);
						
						mList = JsonUtil.listToArray(list);
						temp = JsonUtil.getJsonObject(mList, to);
						notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
	}
	
	//推荐分类
	private class TopRecommClassAdapter  extends BaseJonsArrayAdapter_Rv{
		/**
		 * The column count is the screen width in pixels integer-divided by 140dp in pixels. For
		 * example, a 1080px-wide screen at density 3 gives 1080 / 420 = 2 columns.
		 */
		private final int spanCount = ToolsUtil.getScreenPixels(FollowClassActivity.this.mContext)[0] / DensityUtil.dip2px(FollowClassActivity.this.mContext, 140);
		private final int space = DensityUtil.dip2px(FollowClassActivity.this.mContext, 10);
		
		public TopRecommClassAdapter(JSONArray array) {super(FollowClassActivity.this.mContext, array);}
		
		protected int createView(int viewType) {return R.layout.item_class_recomm_top;}
		protected void initView(MyViewHolder holder, View v, int typeId) {
			holder.setView("tv_class_recomm_top", v.findViewById(R.id.tv_class_recomm_top));
			holder.setView("rv_class_recomm", v.findViewById(R.id.rv_class_recomm));
			((RecyclerView) v.findViewById(R.id.rv_class_recomm)).addItemDecoration(new SpaceItemDecoration(space, spanCount));
		}
		protected void bindView(MyViewHolder holder, JSONObject obj, int itemPosition) {
			TextView tv_class_recomm_top = (TextView) holder.getView("tv_class_recomm_top");
			tv_class_recomm_top.setText(JsonUtil.getObjValue(obj, "Name", "").toString());
			RecyclerView rv_class_recomm = (RecyclerView) holder.getView("rv_class_recomm");
			// Every bind gives the inner grid a new GridLayoutManager and a RecommClassAdapter
			// built from the group's "childList", so taps on a class go to that adapter's
			// clickView.
			final GridLayoutManager manager = new GridLayoutManager(FollowClassActivity.this.mContext, spanCount);
			rv_class_recomm.setLayoutManager(manager);
			rv_class_recomm.setAdapter(new RecommClassAdapter(JsonUtil.getJsonArray(obj, "childList")));
		}
		/**
		 * Group rows react to no clicks; only the classes inside their grids do.
		 */
		protected void clickView(View v, MyViewHolder holder, JSONObject obj, int itemPosition) {

		}
	}
}
