/*
 * Shows the child categories of one top-level category, given by the id and name extras, as rows
 * of category cells. onCreate sets up the title bar and calls initData, which posts the id to
 * book_class through the shared Volley queue. On success, one category is dropped, each row's
 * children are padded to full rows, the adapter is created or refreshed, and the list scrolls to a
 * requested row. A result code 52 returned to request 51 is passed up, and this activity finishes.
 */
package com.alrovia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrovia.adapter.AllKindsAdap;
import com.alrovia.bean.BookTypeBean;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.HorizontalListView;
import com.alrovia.view.MyProgressDialog;
import com.alrovia.view.NoScrollListView;

import java.util.ArrayList;
import java.util.HashMap;

public class ListKaoyanActivity extends NavigationActivity
{
	private NoScrollListView mListViewAllKindsView;
	private AllKindsAdap mAllKindsAdapter;
	private ArrayList<BookTypeBean> mList;
	private Activity mContext;
	private TextView topTitle;
	private ImageView iv_top_left;
	private MyProgressDialog pd;
	private Handler handler = new Handler();

	private DisplayMetrics dMetrics;// 获取屏幕宽度

	/**
	 * Request code for a child category screen; it is paired with RESULT_CODE_BACK_HOME in
	 * onActivityResult.
	 */
	private int REQUEST_CODE_NEXT_CLASS = 51;

	/**
	 * A child returning this code makes this activity return it as well and finish, so a chain of
	 * these screens closes one after another.
	 */
	private int RESULT_CODE_BACK_HOME = 52;

	private String id, name;
	private int scrollPosition;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listkaoyan_messages);
		mContext = this;
		pd = new MyProgressDialog(mContext);
		dMetrics = mContext.getResources().getDisplayMetrics();
		id = getIntent().getStringExtra("id");
		name = getIntent().getStringExtra("name");
		// A positive value scrolls to that row, 0 keeps the top, and a negative value means the
		// row is found by the scrollClass extra.
		scrollPosition = getIntent().getIntExtra("scrollPosition", 0);
		View view = findViewById(R.id.top_view);
		topTitle = (TextView) view.findViewById(R.id.top_title);
		topTitle.setText(name);
		iv_top_left = (ImageView) view.findViewById(R.id.iv_top_left);
		iv_top_left.setVisibility(View.VISIBLE);
		iv_top_left.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				finish();
			}
		});

		ImageView iv_top_right = (ImageView)view.findViewById(R.id.iv_top_right);
		iv_top_right.setVisibility(View.VISIBLE);
		iv_top_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SearchNewActivity.class);
				intent.putExtra("LEFT_TITLE", "返回");
				mContext.startActivity(intent);
			}
		});

		mListViewAllKindsView = (NoScrollListView) findViewById(R.id.lv_class);
		initData();
	}
	@Override
	protected void setNavigation(HorizontalListView m_navigation_view)
	{

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		try {
			if(resultCode==RESULT_CODE_BACK_HOME&&requestCode==REQUEST_CODE_NEXT_CLASS)
			{
				mContext.setResult(RESULT_CODE_BACK_HOME);
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void initData()
	{
		if (!pd.isShowing())
		{
			// The returned dialog replaces pd so that both dismiss calls act on the dialog shown.
			pd = pd.show(mContext, "正在载入分类，请稍后...", true, null);
		}
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("main", id);
		hashMap.put("isIos", "0");
		PostResquest postResquest = new PostResquest(hashMap, Request.Method.POST, URL.book_class, new Response.Listener<String>() {
			@Override
			public void onResponse(String arg0) {
				String result = NetUtil.JSONTokener(arg0);
				BookTypeBean bookTypeBean=ParserJson.bookClassParser(result);
				// A run_number of 1 marks success; any other value, or a parse that yields null,
				// only shows a toast.
				if (bookTypeBean!=null && bookTypeBean.getRun_number() == 1) {
					//展示专题部分
					ArrayList zhuanTiList = ParserJson.getZhuanTiList(result);
					if(zhuanTiList!=null&&zhuanTiList.size()>0)
						ToolsUtil.showZhuanti(mContext,zhuanTiList);
					String scrollClass = "";
					if(scrollPosition<0)
						scrollClass = getIntent().getStringExtra("scrollClass");
					mList = getShowList(bookTypeBean.getBookTypes());
					for (int i = 0; i < mList.size(); i++)
					{
						ArrayList<BookTypeBean> arrayList = mList.get(i).getChilds();
						addEmptyBean(arrayList);
						if(scrollPosition<0&&scrollClass.equals(mList.get(i).getId()))
							scrollPosition = i;
					}
					// The adapter is created on the first response and only notified afterwards.
					if (mAllKindsAdapter == null)
					{
						mAllKindsAdapter = new AllKindsAdap(mContext, mList, "1");
						mListViewAllKindsView.setAdapter(mAllKindsAdapter);
					}
					else
					{
						mAllKindsAdapter.notifyDataSetChanged();
					}
					// Posted so the scroll runs after the list has laid out its rows.
					mListViewAllKindsView.post(scrollAction);
				}
				else
				{
					DialogUtil.showToast(mContext,"未载入分类，请稍后再试");
				}
				pd.dismiss();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				pd.dismiss();
				PostResquest.showError(mContext);
			}
		});
		// The tag lets onDestroy cancel this request if the activity closes first.
		postResquest.setTag(this);
		SCApplication.mQueue.add(postResquest);
	}

	private Runnable scrollAction = new Runnable() {
		@Override
		public void run() {
			try
			{
				if(scrollPosition>0)
				{
					ScrollView scrollView= (ScrollView)findViewById(R.id.ll_selectkinds);
					// The row's top is relative to the list, so the list's own top is added to
					// reach a ScrollView offset; a row that is not laid out throws and is only
					// logged.
					scrollView.smoothScrollTo(0, mListViewAllKindsView.getChildAt(scrollPosition).getTop()+mListViewAllKindsView.getTop());
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 移除指定分类
	 */
	private ArrayList<BookTypeBean> getShowList(ArrayList<BookTypeBean> list)
	{
		// Removes the first category with the fixed id; break stops iterating right after the
		// removal, so the iterator is never advanced over the changed list.
		for(BookTypeBean typeBean:list )
		{
			if("4603485".equals(typeBean.getId()))
			{
				list.remove(typeBean);
				break;
			}
		}
		return list;
	}
	/**
	 * Pads the list with placeholder beans (num -1) until its size is a multiple of the cells per
	 * row.
	 */
	public void addEmptyBean(ArrayList<BookTypeBean> bookClass) {
		int bookClassWidth = DensityUtil.dip2px(mContext, 101);
		int horizonSplitSize = DensityUtil.dip2px(mContext, 16);
		// With a screen 1080 px wide at density 3: cells are 303 px and the margin is 48 px, so
		// (1080-48)/303 gives 3 per row; 7 children leave a remainder of 1, so 2 placeholders are
		// added.
		int countInRow = (dMetrics.widthPixels - horizonSplitSize) / bookClassWidth;
		int yu = bookClass.size() % countInRow;
		if (yu != 0) {
			int number = countInRow - yu;
			for (int i = 0; i < number; i++) {
				BookTypeBean bookTypeBean = new BookTypeBean();
				bookTypeBean.setNum(-1);
				bookClass.add(bookTypeBean);
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		// Cancels every queued or running request tagged with this activity, so no callback
		// touches the closed screen.
		SCApplication.mQueue.cancelAll(this);
		super.onDestroy();
	}
}
