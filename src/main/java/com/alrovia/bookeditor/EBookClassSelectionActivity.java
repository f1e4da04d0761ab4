/*
 * Shows a category picker: a list of child categories on the left and a pager on the right holding
 * one page per category. onCreate first renders the list cached for this category, then requests
 * fresh data; endQuerry runs again on success or error and prefers the fresh leftList over the
 * cache. Tapping a category with children highlights it and moves the pager to its page. Tapping
 * one without children returns its id, name, haveChild flag, path and name path to the caller with
 * RESULT_OK and closes.
 */
package com.alrovia.bookeditor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.adapter.ClassSelectionRightAdapter;
import com.alrovia.adapter.EbookClassLeftAdapter;
import com.alrovia.bean.BookTypeBean;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.URL;
import com.alrovia.view.MyProgressDialog;
import com.alrovia.view.ToggleScrollViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 分类选择界面，以便选择分类
 * 
 */
public class EBookClassSelectionActivity extends BasePermissionActivity {

	private EBookClassSelectionActivity mContext;
	private TextView topTitle;
	private ImageView iv_top_left;
	private ListView leftListView;
	private ClassSelectionRightAdapter bookAdapter;
	private EbookClassLeftAdapter leftAdapter;
	private ToggleScrollViewPager viewPager;
	private String categoryId;
	private ArrayList<BookTypeBean> localList;
	private ArrayList<BookTypeBean> leftList;
	private MyProgressDialog pd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sub_latest_ebook);
		mContext = EBookClassSelectionActivity.this;
		pd = new MyProgressDialog(mContext);
		Intent i = getIntent();
		categoryId = i.getStringExtra("id");
		String cateName = i.getStringExtra("name");

		View top_view = findViewById(R.id.top_view);
		topTitle = (TextView) top_view.findViewById(R.id.top_title);
		topTitle.setText(cateName);
		final View bottomView = top_view.findViewById(R.id.bottomView);
		bottomView.setVisibility(View.VISIBLE);

		iv_top_left = (ImageView) top_view.findViewById(R.id.iv_top_left);
		iv_top_left.setVisibility(View.VISIBLE);
		iv_top_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mContext.finish();
			}
		});

		leftListView = (ListView) findViewById(R.id.left_listview);

		viewPager = (ToggleScrollViewPager) findViewById(R.id.viewpager);

		// Runs before the request while leftList is still null, so cached data appears at once;
		// with no cache it changes nothing.
		endQuerry();

		initData();
	}

	/** 获取子分类及热门书数据 **/
	public void initData() {
		try {
			Map<String, String> params = new HashMap<String, String>();
			// "-1" sends no category id, so the request is made without a filter.
			if(!"-1".equals(categoryId))
				params.put("ebookToolCategoryId", categoryId);
			PostResquest.LogURL("接口", URL.GetChildCategoryAndHotBook, params, "获取软件产品制作特殊子分类--二级分类");
			SCApplication.mQueue.add(new PostResquest(params, 1, URL.GetChildCategoryAndHotBook, new Response.Listener<String>() {

				@Override
				public void onResponse(String str) {

					str = NetUtil.JSONTokener(str);
					leftList = new ArrayList<BookTypeBean>();
					leftList = ParserJson.GetChildCategoryAndHotBook(str);

					// Only a non-empty answer is cached; otherwise endQuerry falls back to the
					// cache read under the same key.
					if (leftList != null && leftList.size() > 0)
						SharedUtil.setChildCategoryAndHotBook(mContext, mContext.getClass().getName() + URL.GetChildCategoryAndHotBook + categoryId, str);
					endQuerry();
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					PostResquest.showError(mContext);
					endQuerry();
				}
			}));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/***
	 * 获取左侧分类，以后右侧热门
	 */
	private void endQuerry() {
		try {
			// The key is class name + endpoint + categoryId, the same string used by the writes in
			// initData and below.
			localList = SharedUtil.getChildCategoryAndHotBook(mContext, mContext.getClass().getName() + URL.GetChildCategoryAndHotBook + categoryId);

			if(leftList != null && leftList.size() > 0){
				localList = leftList;
			}
			
			// A null or empty list leaves the current adapter and pager untouched.
			if (localList != null && localList.size() > 0) {

				leftAdapter = new EbookClassLeftAdapter(localList, mContext);
				leftListView.setAdapter(leftAdapter);
				leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

						// The pager page is chosen by list position, which works because
						// setViewPager builds exactly one page per localList item in the same
						// order.
						if (localList.get(position).getHaveChild()) {
							leftAdapter.setchoseItem(position);
							leftAdapter.notifyDataSetChanged();
							// false switches pages without the smooth-scroll animation.
							viewPager.setCurrentItem(position, false);
						} else if(!localList.get(position).getHaveChild()){

							Intent intent = new Intent();
							intent.putExtra("classId", localList.get(position).getId());
							intent.putExtra("className", localList.get(position).getName());
							intent.putExtra("haveChild", localList.get(position).getHaveChild());
							intent.putExtra("Path", localList.get(position).getPath());
							intent.putExtra("NamePath", localList.get(position).getNamePath());
							// The caller receives the chosen leaf category through these extras,
							// and this screen then closes.
							mContext.setResult(RESULT_OK, intent);
							mContext.finish();
						} 
					}
				});
				setViewPager();
				
				SharedUtil.setBookTopCategory(mContext, mContext.getClass().getName() + URL.GetChildCategoryAndHotBook + categoryId, localList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 给viewpager赋值
	 */
	private void setViewPager() {

		try {
			// Page changes here come from setCurrentItem in the left list's click handler.
			viewPager.setScrollable(false);
			ArrayList<View> viewList = new ArrayList<View>();
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			for (int i = 0; i < localList.size(); i++) {
				// One page view per category, each inflated with no parent.
				View view = inflater.inflate(R.layout.item_right_vp_sub_ebook_calss, null);

				viewList.add(view);
			}

			// The adapter receives the views and localList in matching order, along with the
			// parent categoryId.
			bookAdapter = new ClassSelectionRightAdapter(mContext, viewList, localList, categoryId);
			viewPager.setAdapter(bookAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
