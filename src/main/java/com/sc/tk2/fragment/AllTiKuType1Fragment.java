/*
 * Shows two lists on one screen: the user's followed categories, read from local storage through
 * AttentionTableUtil, and the full category grid, fetched from the server. onCreateView builds the
 * views and starts the request only while allList is empty. httpHandler receives the reply and
 * hands the text to getJsonData, which fills allList and reveals the content layout. Both lists
 * open AllTikuTypeActivity on a tap, and onResume rereads the followed categories so changes made
 * in FirstLaunchTypeChooseAcivity appear on return. The host activity must be a Main2Activity,
 * because its pd dialog is cancelled when a load ends.
 */
package com.sc.tk2.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.sc.tk.R;
import com.sc.tk.constants.Constants;
import com.sc.tk.net.HttpUtil;
import com.sc.tk.net.NetUtils;
import com.alrovia.tk.util.DialogUtil;
import com.sc.tk2.activity.AllTikuTypeActivity;
import com.sc.tk2.activity.FirstLaunchTypeChooseAcivity;
import com.sc.tk2.activity.Main2Activity;
import com.sc.tk2.adapter.FirstLaunchTypeListViewAdapter;
import com.sc.tk2.adapter.GridViewAdapter;
import com.sc.tk2.bean.AttentionTypeBean;
import com.sc.tk2.customview.NoScrollGridView;
import com.sc.tk2.customview.NoScrollListView;
import com.sc.tk2.dbmanager.AttentionTableUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllTiKuType1Fragment extends Fragment implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	private GridViewAdapter adapter;
	private View rootView;
	private NoScrollGridView gridView;
	/**
	 * Grid rows, one map per category with keys typeID, showName, typeName and tikuNum. The list
	 * belongs to the fragment instance, so it outlives a rebuilt view and stops a second request
	 * from being made.
	 */
	private ArrayList<Map<String, String>> allList = new ArrayList<Map<String, String>>();
	// 我的关注
	private View layoutAtten;
	private NoScrollListView listViewAtten;
	/**
	 * Backing list for adapter2; onResume refills it in place so the adapter keeps pointing at the
	 * same list object.
	 */
	private ArrayList<AttentionTypeBean> attenBeanList = new ArrayList<AttentionTypeBean>();
	private FirstLaunchTypeListViewAdapter adapter2;
	private View layoutContent;
	private TextView tvModify;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater
				.inflate(R.layout.fragment_all_tiku_type1, null);
		initData();
		initView();
		// When the view is rebuilt after data has already arrived, the new grid adapter is only
		// refreshed instead of fetching again.
		if (allList.size() == 0) {
			// 加载全部题库分类数据
			requestData();
		} else {
			adapter.notifyDataSetChanged();
		}

		return rootView;
	}

	public void initView() {
		// 初始化我的关注
		layoutAtten = rootView.findViewById(R.id.layout3);
		attenBeanList = AttentionTableUtil.readttentionType(getActivity());
		adapter2 = new FirstLaunchTypeListViewAdapter(getActivity(),
				attenBeanList);

		// 关注分类 修改 文本
		tvModify = (TextView) rootView.findViewById(R.id.textviewModify);
		tvModify.setOnClickListener(this);

		// 关注分类 列表
		listViewAtten = (NoScrollListView) rootView
				.findViewById(R.id.listViewFollow);
		listViewAtten.setAdapter(adapter2);
		listViewAtten.setOnItemClickListener(this);

		// 初始化全部题库分类
		gridView = (NoScrollGridView) rootView.findViewById(R.id.girdview);
		gridView.setOnItemClickListener(this);
		adapter = new GridViewAdapter(getActivity(), allList);
		gridView.setAdapter(adapter);
		layoutContent = rootView.findViewById(R.id.layout_content);
	}

	public void initData() {

	}

	/**
	 * Runs on the main thread with the request result; the null check skips all work once the
	 * fragment has been detached from its activity.
	 */
	private Handler httpHandler = new Handler() {
		// 解析json
		public void handleMessage(Message msg) {
			if (getActivity() == null) {
				return;
			}
			String webContent;
			webContent = NetUtils.getWebContent(msg);
			if (webContent != null) {
				getJsonData(webContent);
			} else {
				((Main2Activity) getActivity()).pd.cancel();
			}
		}
	};

	private void requestData() {
		if (HttpUtil.checkNet(getActivity())) {
			String url = Constants.getClassType();
			// The request carries a single pair of empty key and value strings; the URL alone
			// selects the data.
			String[] key = { "" };
			String[] value = { "" };
			NetUtils.getData(httpHandler, url, key, value);
		} else {
			DialogUtil.showToast(getActivity(), "联网失败,请稍后重试");
			// No request is made while offline, so allList stays empty and the next onCreateView
			// tries again.
			tvModify.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * <p>
	 * 解析JSON
	 * </p>
	 */
	private void getJsonData(String webContent) {
		try {
			JSONObject jo = new JSONObject(webContent);
			int status = jo.getInt("status");
			if (status == 1) {
				JSONArray ja = jo.getJSONArray("data");
				// Server keys ShowName and TikuNum are stored as showName and tikuNum. A missing
				// key throws and ends parsing, and entries already added stay in allList.
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jo2 = (JSONObject) ja.opt(i);
					String typeID = jo2.getString("typeID");
					String showName = jo2.getString("ShowName");
					String typeName = jo2.getString("typeName");
					String tikuNum = jo2.getString("TikuNum");
					Map<String, String> map = new HashMap<String, String>();
					map.put("typeID", typeID);
					map.put("showName", showName);
					map.put("typeName", typeName);
					map.put("tikuNum", tikuNum);
					allList.add(map);
				}
				// The content layout is shown and the dialog closed only when status is 1.
				adapter.notifyDataSetChanged();
				layoutContent.setVisibility(View.VISIBLE);
				((Main2Activity) getActivity()).pd.cancel();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == tvModify) {
			Intent intent = new Intent(getActivity(),
					FirstLaunchTypeChooseAcivity.class);
			intent.putExtra("where", 1);
			startActivity(intent);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The grid is matched by view id and the followed list by reference; position indexes
		// straight into the list that feeds each adapter.
		if (R.id.girdview == parent.getId()) {
			Map<String, String> map = allList.get(position);
			Bundle bundle = new Bundle();
			bundle.putString("typeID", map.get("typeID"));
			bundle.putString("showName", map.get("showName"));
			bundle.putString("typeName", map.get("typeName"));
			Intent intent = new Intent(getActivity(), AllTikuTypeActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		} else if (parent == listViewAtten) {
			Bundle bundle = new Bundle();
			AttentionTypeBean bean = attenBeanList.get(position);
			bundle.putString("typeID", bean.getTypeID());
			bundle.putString("showName", bean.getShowName());
			bundle.putString("typeName", bean.getTypeName());
			// Only taps from the followed list add where=1 to the extras.
			bundle.putInt("where", 1);
			Intent intent = new Intent(getActivity(), AllTikuTypeActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Cleared and refilled rather than replaced, because adapter2 holds this exact list.
		attenBeanList.clear();
		attenBeanList.addAll(AttentionTableUtil
				.readttentionType(getActivity()));
		try {
			adapter2.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
