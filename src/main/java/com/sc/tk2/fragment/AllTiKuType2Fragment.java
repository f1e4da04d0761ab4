/*
 * Shows the second level of a chosen category as an expandable list: each group is a subcategory,
 * and its children are the entries beneath it. initData reads typeID, showName and typeName from
 * the arguments, so the fragment must be created with those extras. requestData then asks the
 * server for typeID's children while the host AllTikuTypeActivity shows its progress dialog.
 * httpHandler passes the reply to getJsonData, which builds groupData and childData in step and
 * refreshes the inner adapter. A child tap hands control back to the activity, which opens the
 * third or fourth level depending on the child's is_cun value.
 */
package com.sc.tk2.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sc.tk.R;
import com.sc.tk.constants.Constants;
import com.sc.tk.net.HttpUtil;
import com.sc.tk.net.NetUtils;
import com.alrovia.tk.util.DialogUtil;
import com.sc.tk2.activity.AllTikuTypeActivity;
import com.sc.tk2.customview.NoScrollExListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllTiKuType2Fragment extends Fragment implements View.OnClickListener,
		ExpandableListView.OnGroupClickListener,
		ExpandableListView.OnChildClickListener {
	private View rootView;

	private String typeID, showName, typeName;
	/**
	 * Map keys shared by the parser, the adapter and the click handlers.
	 */
	private static final String GROUP_TEXT = "group_text";
	private static final String GROUP_ID = "group_id";
	private static final String CHILD_ID = "child_id";
	private static final String CHILD_TEXT = "child_text";
	private static final String CHILD_TIKKUNUM = "child_tikunum";
	private static final String CHILD_ISCUN = "child_is_cun";
	private NoScrollExListView exListView;
	private MyExpandableListAdapter myExpandableListAdapter;
	/**
	 * One map per group. childData holds the matching child list at the same index, and every
	 * adapter method relies on the two lists lining up.
	 */
	private ArrayList<HashMap<String, String>> groupData = new ArrayList<HashMap<String, String>>();
	private ArrayList<List<HashMap<String, String>>> childData = new ArrayList<List<HashMap<String, String>>>();
	// 标题
	private TextView textViewTitle;
	private ImageView imgBack, imgHome;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater
				.inflate(R.layout.fragment_all_tiku_type2, null);
		initData();
		initView();
		// 从服务器加载
		if (groupData.size() == 0) {
			requestData();
		}
		return rootView;
	}

	private void initView() {
		// 标题栏
		imgBack = (ImageView) rootView.findViewById(R.id.imgBack);
		imgBack.setOnClickListener(this);
		imgHome = (ImageView) rootView.findViewById(R.id.imgHome);
		imgHome.setOnClickListener(this);
		textViewTitle = (TextView) rootView.findViewById(R.id.tv_title);
		textViewTitle.setText(typeName);
		exListView = (NoScrollExListView) rootView.findViewById(R.id.sec_exlist);
		myExpandableListAdapter = new MyExpandableListAdapter(getActivity());
		exListView.setAdapter(myExpandableListAdapter);
		exListView.setGroupIndicator(null); // 去掉默认带的箭头
		exListView.setDivider(null); // 屏蔽分隔线
		exListView.setOnGroupClickListener(this);
		exListView.setOnChildClickListener(this);
	}

	private void initData() {
		// getArguments() must be non-null; missing keys leave these fields null.
		typeID = getArguments().getString("typeID");
		showName = getArguments().getString("showName");
		typeName = getArguments().getString("typeName");
	}

	/**
	 * Bound to the main thread. It returns early once the fragment has no activity, and it closes
	 * the dialog when no content came back.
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
				((AllTikuTypeActivity) getActivity()).pd.cancel();
			}
		}
	};

	private void requestData() {
		if (HttpUtil.checkNet(getActivity())) {
			((AllTikuTypeActivity) getActivity()).pd.show();
			String url = Constants.getClassTypeTwo(typeID);
			// Only the URL carries the category; the key and value arrays hold one empty string
			// each.
			String[] key = { "" };
			String[] value = { "" };
			NetUtils.getData(httpHandler, url, key, value);
		} else {
			DialogUtil.showToast(getActivity(), "联网失败,请稍候重试");
		}
	}

	private void getJsonData(String webContent) {
		try {
			JSONObject jo = new JSONObject(webContent);
			int status = jo.getInt("status");
			if (status == 1) {
				JSONArray ja = jo.getJSONArray("data");
				for (int i = 0; i < ja.length(); i++) {
					// 一级
					JSONObject jo2 = (JSONObject) ja.opt(i);
					// These locals shadow the fields of the same names, so the fields keep the
					// values read from the arguments.
					String typeID = jo2.getString("typeID");
					String typeName = jo2.getString("typeName");
					HashMap<String, String> groupMap = new HashMap<String, String>();
					groupMap.put(GROUP_TEXT, typeName);
					groupMap.put(GROUP_ID, typeID);
					groupData.add(groupMap);
					// 二级
					JSONArray ja2 = jo2.getJSONArray("type");
					List<HashMap<String, String>> childList = new ArrayList<HashMap<String, String>>();
					for (int j = 0; j < ja2.length(); j++) {
						JSONObject jo3 = (JSONObject) ja2.opt(j);
						String subID = jo3.getString("typeID");
						String subName = jo3.getString("typeName");
						// is_cun is kept as a string and later compared with "0" to choose the
						// icon and the next fragment.
						String iscun = jo3.getString("is_cun");
						HashMap<String, String> childMap = new HashMap<String, String>();
						childMap.put(CHILD_TEXT, subName);
						childMap.put(CHILD_ID, subID);
						childMap.put(CHILD_ISCUN, iscun);
						childList.add(childMap);
					}
					childData.add(childList);
				}
				// The dialog is closed after the try block, so it closes for any status and after
				// a parse error as well.
				myExpandableListAdapter.notifyDataSetChanged();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		((AllTikuTypeActivity) getActivity()).pd.cancel();
	}

	/**
	 * Reads directly from the fragment's groupData and childData; activity is used only to get a
	 * layout inflater.
	 */
	class MyExpandableListAdapter extends BaseExpandableListAdapter {
		Activity activity;

		public MyExpandableListAdapter(Activity instanseActivity) {
			activity = instanseActivity;
		}

		@Override
		public HashMap<String, String> getChild(int groupPosition,
				int childPosition) {
			return childData.get(groupPosition).get(childPosition);
		}

		/**
		 * Positions serve as ids for both children and groups, matching hasStableIds returning
		 * true.
		 */
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			TextView childTextView1;
			View view = convertView;
			// A recycled row is reused as is; a row is inflated only when convertView is null.
			if (view == null) {
				LayoutInflater mInflater = (LayoutInflater) activity
						.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				view = mInflater.inflate(R.layout.tiku_sec_child_view, null);
			}
			childTextView1 = (TextView) view.findViewById(R.id.tiku_sec_child_tv);

			childTextView1.setText(getChild(groupPosition, childPosition).get(
					CHILD_TEXT).toString());
			ImageView childIv = (ImageView) view.findViewById(R.id.tiku_sec_iv);
			// The icon is hidden for is_cun "0" and shown for any other value.
			if (getChild(groupPosition, childPosition).get(CHILD_ISCUN).equals(
					"0")) {
				childIv.setVisibility(View.GONE);
			} else {
				childIv.setVisibility(View.VISIBLE);
			}
			return view;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return childData.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groupData.get(groupPosition).get(GROUP_TEXT).toString();
		}

		@Override
		public int getGroupCount() {
			return groupData.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			TextView groupTextView;
			View view = convertView;
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) activity
						.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.tiku_sec_group_view, null);
			}
			groupTextView = (TextView) view.findViewById(R.id.tiku_sec_group_tv);

			groupTextView.setText(getGroup(groupPosition).toString());
			ImageView groupImageView = (ImageView) view
					.findViewById(R.id.tiku_sec_group_iv);
			// Groups without children get no expand icon, and the jian and jia images switch with
			// isExpanded.
			if (childData.get(groupPosition).size() == 0) {
				groupImageView.setVisibility(View.GONE);
			} else {
				groupImageView.setVisibility(View.VISIBLE);
			}
			if (isExpanded) {
				groupImageView.setImageResource(R.drawable.jian);
			} else {
				groupImageView.setImageResource(R.drawable.jia);
			}

			return view;

		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}



	@Override
	public void onClick(View v) {
		// Both buttons call the activity's onBackPressed, so home behaves exactly like back here.
		if (v == imgBack || v == imgHome) {
			getActivity().onBackPressed();
		}

	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		HashMap<String, String> map = myExpandableListAdapter.getChild(
				groupPosition, childPosition);
		// The literal "child_is_cun" equals CHILD_ISCUN. The value "0" leads to goToFourFragment
		// and anything else to goToThreeFragment, each with an empty second argument.
		if (map.get("child_is_cun").equals("0")) {
			((AllTikuTypeActivity) getActivity()).goToFourFragment(
					map.get(CHILD_ID), "", map.get(CHILD_TEXT));
		} else {
			((AllTikuTypeActivity) getActivity()).goToThreeFragment(
					map.get(CHILD_ID), "", map.get(CHILD_TEXT));
		}
		// Returning false leaves the click unconsumed.
		return false;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		// Returning true consumes the click, so a group with no children does not expand and a
		// toast appears instead. Otherwise the list expands or collapses as usual.
		boolean isChange = false;
		List<HashMap<String, String>> ss = childData.get(groupPosition);
		if (ss.size() == 0) {
			isChange = true;
			DialogUtil.showToast(getActivity(), "该分类下暂无题库");
		}
		return isChange;
	}

}
