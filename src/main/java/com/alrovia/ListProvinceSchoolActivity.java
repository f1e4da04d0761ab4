/*
 * Shows a two-column grid of book categories under a parent id passed in the launching intent.
 * onCreate reads "id" and "name" from the intent, wires the top bar (the left icon finishes and
 * the right icon opens search), and then calls initData. initData posts the id with a progress
 * dialog showing. On success it fills the grid, padded to an even length; on failure it shows a
 * toast or an error. Tapping a real cell opens a list screen chosen by the category's flags, and
 * onDestroy cancels the requests tagged with this activity.
 */
package com.alrovia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrovia.adapter.BookClassGridViewAdapter;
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
import com.alrovia.view.NoScrollGridView;
import com.alrovia.view.ObservableScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ListProvinceSchoolActivity extends NavigationActivity {
	private String id, name;
	private NoScrollGridView gvKinds;
	private LinearLayout ll_gridview_container;
	private ArrayList<BookTypeBean> mList;
	private MyProgressDialog pd;
	/**
	 * This pair of codes drives onActivityResult: a child screen returning RESULT_CODE_BACK_HOME
	 * for REQUEST_CODE_NEXT_CLASS makes this screen pass the code up and close too.
	 */
	private int REQUEST_CODE_NEXT_CLASS = 51;
	private int RESULT_CODE_BACK_HOME = 52;
	private Activity mContext;
	private TextView topTitle;
	private HorizontalListView hlv_navigation;
	private ImageView iv_top_left;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_province_school);
		mContext = this;
		pd = new MyProgressDialog(mContext);
		// id is later sent as the "main" request parameter and name becomes the title; either is
		// null if the intent lacks it.
		id = getIntent().getStringExtra("id");
		name = getIntent().getStringExtra("name");
		gvKinds = (NoScrollGridView) findViewById(R.id.scebook_allkinds_item_kinds);
		ll_gridview_container = (LinearLayout) findViewById(R.id.ll_gridview_container);
		hlv_navigation = (HorizontalListView) findViewById(R.id.gv_navigation);
		setNavigation(hlv_navigation);
		View top_view = findViewById(R.id.top_view);
		topTitle = (TextView) top_view.findViewById(R.id.top_title);
		topTitle.setText(name);
		top_view.findViewById(R.id.bottomView).setVisibility(View.VISIBLE);
		iv_top_left = (ImageView) top_view.findViewById(R.id.iv_top_left);
		iv_top_left.setVisibility(View.VISIBLE);
		iv_top_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		ImageView iv_top_right = (ImageView) top_view.findViewById(R.id.iv_top_right);
		iv_top_right.setVisibility(View.VISIBLE);
		iv_top_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, SearchNewActivity.class);
				intent.putExtra("LEFT_TITLE", "返回");
				mContext.startActivity(intent);

			}
		});
		top_view.findViewById(R.id.bottomView).setBackgroundColor(Color.parseColor("#ff3e3e"));
		ObservableScrollView llcenter = (ObservableScrollView) findViewById(R.id.ll_selectkinds);
		llcenter.setScrollEnable(false);
		initData();
	}

	@Override
	protected void setNavigation(HorizontalListView hlv_navigation) {
		// isHideNavi comes from NavigationActivity; when set, the whole navigation strip is
		// hidden, but its adapter is still attached below.
		if (isHideNavi)
			findViewById(R.id.navigation_view).setVisibility(View.GONE);
		hlv_navigation.setAdapter(new NavigationLvAdapter(R.layout.navigation_lv_item, this, ActivityCollector.nameList));
		hlv_navigation.scrollTo(Integer.MAX_VALUE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Both codes must match, so this screen unwinds only when a child asks to go back
			// home, and the home request then travels up through every screen in the chain.
			if (resultCode == RESULT_CODE_BACK_HOME && requestCode == REQUEST_CODE_NEXT_CLASS) {
				mContext.setResult(RESULT_CODE_BACK_HOME);
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initData() {
		// A dialog is shown only if one is not already up, and show's return value replaces pd so
		// that both callbacks dismiss the dialog actually on screen.
		if (!pd.isShowing()) {
			pd = pd.show(mContext, "正在载入分类，请稍后...", true, null);
		}

		final Map<String, String> params = new HashMap<String, String>();
		params.put("main", id);
		params.put("isIos", "0");
		PostResquest postRequest = new PostResquest(params, Request.Method.POST, URL.book_class, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				String json = NetUtil.JSONTokener(response);
				BookTypeBean mBean = ParserJson.bookClassParser(json);

				// A reply counts as success only when it parses and getRun_number() is exactly 1;
				// otherwise the grid keeps whatever it showed before.
				if (mBean == null || mBean.getRun_number() != 1) {
					DialogUtil.showToast(mContext, "未载入分类，请稍后再试");
				} else {
					// Any special-topic entries in the same reply are shown through ToolsUtil
					// before the grid is filled.
					ArrayList list = ParserJson.getZhuanTiList(json);
					if (list != null && list.size() > 0) {
						ToolsUtil.showZhuanti(mContext, list);
					}
					mList = mBean.getBookTypes();
					// The list is padded before it reaches the adapter, e.g. five categories
					// become six cells.
					addEmptyBean(mList);
					gvKinds.setAdapter(new BookClassGridViewAdapter(mContext, mList, "2"));
					gvKinds.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
							// padding cells added by addEmptyBean are ignored
							if (id == -1) {
								return;
							}
							try {
								BookTypeBean bean = (BookTypeBean) parent.getItemAtPosition(pos);
								// Jump categories go through ToolsUtil.openClass, and the son flag
								// is mapped before sending: "Y" becomes "1", "N" becomes "0", and
								// any other value is passed through as is.
								if (bean.getIsJump()) {
									Map<String, String> map = new HashMap<String, String>();
									map.put("id", bean.getId());
									map.put("name", bean.getName());
									String hassubtype;
									if ("Y".equals(bean.getSon()))
										hassubtype = "1";
									else if ("N".equals(bean.getSon()))
										hassubtype = "0";
									else
										hassubtype = bean.getSon();
									map.put("hassubtype", hassubtype);
									ToolsUtil.openClass(mContext, bean.getName(),
											"com.alrovia.MainTypeList1Activity", map);
									return;
								}
								// Only a son value of "N" opens MainTypeList11Activity; "Y", null
								// or anything else opens MainTypeList1Activity with type "2".
								if ("N".equals(bean.getSon())) {
									Intent intent = new Intent(mContext, MainTypeList11Activity.class);
									intent.putExtra("id", bean.getId());
									intent.putExtra("name", bean.getName());
									intent.putExtra("LEFT_TITLE", "电子书");
									intent.putExtra("navigation_name", bean.getName());
									mContext.startActivity(intent);
								} else {
									Intent intent = new Intent(mContext, MainTypeList1Activity.class);
									intent.putExtra("id", bean.getId());
									intent.putExtra("name", bean.getName());
									intent.putExtra("type", "2");
									intent.putExtra("LEFT_TITLE", "电子书");
									intent.putExtra("navigation_name", bean.getName());
									mContext.startActivity(intent);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

				}
				// The dialog is dismissed on both the failure-toast path and the filled-grid path.
				pd.dismiss();
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				pd.dismiss();
				PostResquest.showError(mContext);
			}
		});
		// The tag is what lets onDestroy cancel this request by passing the activity.
		postRequest.setTag(this);
		SCApplication.mQueue.add(postRequest);
	}

	/** Pads the list with placeholder beans so its size is a multiple of two. */
	public void addEmptyBean(ArrayList<BookTypeBean> list) {
		// a is the remainder, so b = 2 - a is 1 when a is 1; for example, 3 beans give a = 1 and
		// one placeholder with num -1 is added. An empty list gets nothing.
		int a = list.size() % 2;
		if (a != 0) {
			int b = 2 - a;
			for (int i = 0; i < b; i++) {
				BookTypeBean bean = new BookTypeBean();
				bean.setNum(-1);
				list.add(bean);
			}

		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling by tag stops Volley from delivering pending replies to this activity after it
		// is destroyed.
		SCApplication.mQueue.cancelAll(this);
		super.onDestroy();
	}

}
