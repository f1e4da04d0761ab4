/*
 * Loads and shows the subcategories of the category whose id comes in the launching intent.
 * onCreate wires the title bar, breadcrumb strip and list footer, then calls initData, which posts
 * the id to the category endpoint and picks a view from the reply: a grouped adapter, a flat
 * adapter, or, when there is exactly one subcategory, no list at all. In that last case this
 * screen finishes itself and opens the next level directly. onActivityResult passes a back-home
 * result further up by finishing with the same code.
 */
package com.alrovia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.alrovia.adapter.MainTypeList1Adapter;
import com.alrovia.adapter.MainTypeList1GroupAdapter;
import com.alrovia.adapter.NavigationLvAdapter;
import com.alrovia.bean.BookTypeBean;
import com.alrovia.util.ActivityCollector;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.HorizontalListView;
import com.alrovia.view.MyProgressDialog;
import com.alrovia.view.NoScrollListView;
import com.alrovia.view.ObservableScrollView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 书房（二级分类）
 */
public class MainTypeList1Activity extends NavigationActivity {
	private Activity mContext;
	private String id, name;
	private MyProgressDialog pd;
	private ListView listview;
	private TextView topTitle;
	private HorizontalListView hlv_navigation;
	private ArrayList<BookTypeBean> mList;
	private ImageView iv_top_left;
	/**
	 * Request code 51 and result code 52 must match the values the other screens use, because
	 * onActivityResult compares against them directly.
	 */
	private int REQUEST_CODE_NEXT_CLASS = 51;// 返回二级界面
	private int RESULT_CODE_BACK_HOME = 52;// 返回首页

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_second_class);
		mContext = this;
		pd = new MyProgressDialog(mContext);

		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		name = intent.getStringExtra("name");

		View myTittle = findViewById(R.id.top_view);// 查找到自定义的top view
		hlv_navigation = (HorizontalListView) findViewById(R.id.gv_navigation);
		// The override below fills the strip from ActivityCollector.nameList, so this screen shows
		// the breadcrumb names registered so far.
		setNavigation(hlv_navigation);// 设置导航栏
		topTitle = (TextView) myTittle.findViewById(R.id.top_title);
		topTitle.setText(name);

		View bottomView = myTittle.findViewById(R.id.bottomView);
		bottomView.setVisibility(View.VISIBLE);// 显示底部视图

		iv_top_left = (ImageView) myTittle.findViewById(R.id.iv_top_left);
		iv_top_left.setVisibility(View.VISIBLE);
		iv_top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 右侧图标跳转到搜索界面
		ImageView iv_top_right = (ImageView) myTittle
				.findViewById(R.id.iv_top_right);
		iv_top_right.setVisibility(View.VISIBLE);// 右侧图标可见
		iv_top_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SearchNewActivity.class);
				intent.putExtra("LEFT_TITLE", "返回");
				mContext.startActivity(intent);// 显示搜索页面
			}
		});

		bottomView.setBackgroundColor(Color.parseColor("#ff3e3e"));
		listview = (NoScrollListView) findViewById(R.id.main_type1_grouplist);
		View endView = getLayoutInflater().inflate(R.layout.item_tool_end, null);
		endView.setBackgroundColor(0xfff5f5f5);
		// Passing false makes the footer not selectable, so taps on the end marker are ignored.
		listview.addFooterView(endView, null, false);

		ObservableScrollView ob_sv = (ObservableScrollView) findViewById(R.id.ob_sv);
		// Scrolling on the outer view is turned off; the list inside it is a NoScrollListView.
		ob_sv.setScrollEnable(false);

		// This runs last because the response callback uses listview and pd, which must be
		// assigned by then.
		initData();

	}

	/**
	 * 显示导航栏
	 */
	@Override
	protected void setNavigation(HorizontalListView hlv_navigation) {
		// isHideNavi comes from the parent activity; only the container is hidden, and the adapter
		// is still filled.
		if (isHideNavi) {// 如果隐藏导航栏则隐藏导航栏
			findViewById(R.id.navigation_view).setVisibility(View.GONE);
		}

		ArrayList<String> navigations = new ArrayList<String>();
		navigations.addAll(ActivityCollector.nameList);
		hlv_navigation.setAdapter(new NavigationLvAdapter(
				R.layout.navigation_lv_item, this, navigations));
		// Scrolling to Integer.MAX_VALUE moves the strip to its end, so the newest crumb is
		// visible.
		hlv_navigation.scrollTo(Integer.MAX_VALUE); // 设置滚动到末尾
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Both codes must match. The same result is then set here before finishing, so each
			// screen in the chain closes in turn until the home screen is reached.
			if (resultCode == RESULT_CODE_BACK_HOME
					&& requestCode == REQUEST_CODE_NEXT_CLASS) {
				mContext.setResult(RESULT_CODE_BACK_HOME);
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initData() {
		// The dialog is shown only if it is not already showing. show returns a new dialog, so pd
		// is reassigned and the later dismiss calls act on that new one.
		if (!pd.isShowing()) {
			pd = pd.show(mContext, "正在载入分类，请稍后...", true, null);
		}

		HashMap<String, String> map = new HashMap<>();
		map.put("main", id);
		map.put("isIos", "0");
		// 打印
		PostResquest.LogURL("接口", URL.book_class, map, "电子书分类-二级");

		PostResquest postRequest = new PostResquest(map, Method.POST,
				URL.book_class, new Listener<String>() {

					@Override
					public void onResponse(String response) {
						String result = NetUtil.JSONTokener(response);
						BookTypeBean bookType = ParserJson.bookClassParser(result);
						// A null parse result or a run_number other than 1 leads to the toast in
						// the else branch, and the list stays empty.
						if (null != bookType && bookType.getRun_number() == 1) {
							// 显示活动栏
							ArrayList lvzhuanTiList = ParserJson
									.getZhuanTiList(result);
							if (null != lvzhuanTiList && lvzhuanTiList.size() > 0) {
								ToolsUtil.showZhuanti(mContext, lvzhuanTiList);
							}
							
							//显示报考入口
							JSONObject baokao_Zhaosheng_Dongtai = 
									ParserJson.getBaokao_Zhaosheng_Dongtai(result);
							if(null != baokao_Zhaosheng_Dongtai){
								ToolsUtil.showBaokao_Zhaosheng_Dongtai(mContext, baokao_Zhaosheng_Dongtai);
							}

							mList = bookType.getBookTypes();

							// flag becomes true if at least one child has son "Y" and is not
							// force-unfolded. For example, children [Y/false, N] give true, so the
							// grouped adapter is used; [Y/true, N] give false.
							Boolean flag = false;
							for (BookTypeBean b : mList) {
								if ("Y".equals(b.getSon())
										&& !b.getForceUnFolder()) {
									flag = true;
								}
							}

							if (flag) {
								MainTypeList1GroupAdapter adapter = new MainTypeList1GroupAdapter(
										mContext, mList);
								listview.setAdapter(adapter);
							} else {

								// With one child and no grouping, nothing is listed; this screen
								// is skipped and the user goes straight to that child.
								if (mList.size() == 1) {
									
									try {
										BookTypeBean currentBookTypeBean = mList.get(0);
										//只有一个子分类时直接跳转，导航名称拼接上子分类的名称
										String currentName = getIntent().getStringExtra("navigation_name") + "-" + currentBookTypeBean.getName();
										//移除导航栏中当前界面的名称
										removeLastName();
										
										// This screen is finished before the next one starts, and
										// overridePendingTransition(0,0) removes the switch
										// animation, so the hop is not visible.
										mContext.finish();
										// son "N" marks a leaf, which opens the book list; any
										// other value reopens this activity one level deeper.
										if ("N".equals(currentBookTypeBean.getSon())) {// 显示图书列表界面
											Intent intent = new Intent(mContext,MainTypeList11Activity.class);
											intent.putExtra("id",currentBookTypeBean.getId());
											intent.putExtra("name",currentBookTypeBean.getName());
											intent.putExtra("LEFT_TITLE", "电子书");
											intent.putExtra("navigation_name", currentName);
											mContext.startActivity(intent);
										} else {// 显示三级页面
											Intent intent = new Intent(mContext,
													MainTypeList1Activity.class);
											intent.putExtra("id",
													currentBookTypeBean.getId());
											intent.putExtra("name",
													currentBookTypeBean.getName());
											intent.putExtra("type", "0");
											intent.putExtra("navigation_name", currentName);
											intent.putExtra("LEFT_TITLE", "电子书");
											mContext.startActivity(intent);
										}
										mContext.overridePendingTransition(0,0);
									} catch (Exception e) {
										e.printStackTrace();
									}
									// The dialog has to be dismissed here because the return skips
									// the dismiss at the end of the callback.
									pd.dismiss();
									return;
								}

								MainTypeList1Adapter adapter1 = new MainTypeList1Adapter(
										mContext, mList, null);
								listview.setAdapter(adapter1);
							}
						} else {
							DialogUtil.showToast(mContext, "未载入分类，请稍后再试");
						}

						pd.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						pd.dismiss();
						PostResquest.showError(mContext);
					}
				});
		// The request goes into the shared Volley queue, and both listeners run on the main
		// thread, so they can update views directly.
		SCApplication.mQueue.add(postRequest);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
