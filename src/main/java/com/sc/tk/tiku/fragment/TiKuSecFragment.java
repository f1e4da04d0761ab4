/*
 * Shows the second level of the question bank as an expandable list. typeID and showName arrive in
 * the arguments, the typeID is sent to the server, and the reply fills parallel group and child
 * lists that MyExpandableListAdapter renders. Tapping a child, or a group with no children, packs
 * a category map under Constants.KEY_THIRD_INFO into a Message for the host TiKuActivity's
 * handler, whose what code selects the next page. Groups with children expand and collapse in
 * place, and the back button pops the fragment back stack.
 */
package com.sc.tk.tiku.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sc.tk.R;
import com.sc.tk.constants.Constants;
import com.sc.tk.net.NetUtils;
import com.sc.tk.tiku.activity.TiKuActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TiKuSecFragment extends Fragment implements View.OnClickListener {

	private ExpandableListView myExpandableListView;
	private MyExpandableListAdapter myExpandableListAdapter;
	/**
	 * Group i is groupData.get(i) and its children are childData.get(i). getJsonData appends one
	 * to each per entry, and the adapter relies on the two lists staying index-aligned.
	 */
	private ArrayList<HashMap<String, String>> groupData = new ArrayList<HashMap<String, String>>();
	private ArrayList<List<HashMap<String, String>>> childData = new ArrayList<List<HashMap<String, String>>>();
	private static final String GROUP_TEXT = "group_text";
	private static final String GROUP_ID = "group_id";
	private static final String CHILD_TEXT = "child_text";
	private static final String CHILD_ID = "child_id";
	/**
	 * Child maps hold the is_cun value from the server; "0" routes a tapped child with what 10000,
	 * and anything else uses 1003.
	 */
	private static final String CHILD_ISCUN = "child_is_cun";
	private Resources res; // 资源文件
	private TextView titleTv;
	private String titleStr;
	private Bundle mBundle;
	private Handler mHandler;
	private String typeID;
	private ProgressDialog pd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The host must be a TiKuActivity, or this cast throws; its handler performs the page
		// changes.
		mHandler = ((TiKuActivity) getActivity()).getmHandler();

		mBundle = this.getArguments();
		typeID = mBundle.getString("typeID");
		titleStr = mBundle.getString("showName");

		// Starts loading before the view exists; getJsonData later calls myExpandableListAdapter,
		// which initView creates in onCreateView.
		requestData();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.tiku_sec_level_page, null);
		initView(mView);
		return mView;
	}

	private void requestData() {
		pd = new ProgressDialog(getActivity());
		pd.setMessage("Loading...");
		pd.show();
		// 请求url
		String url = "http://mobile.quizbank.example/index.php/Admin/Type/getType";
		// 参数key
		String[] key = new String[] { "id" };
		// 参数value
		String[] value = new String[] { typeID };

		// 调用网络请求
		NetUtils.getData(httpHandler, url, key, value);
	}

	private void initView(View v) {

		View topView = v.findViewById(R.id.tiku_sec_top);
		titleTv = (TextView) topView.findViewById(R.id.header_title);
		titleTv.setText(titleStr);
		ImageButton backBtn = (ImageButton) topView
				.findViewById(R.id.header_back);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);

		myExpandableListAdapter = new MyExpandableListAdapter(getActivity());

		myExpandableListView = (ExpandableListView) v
				.findViewById(R.id.sec_exlist);
		myExpandableListView.setAdapter(myExpandableListAdapter);

		myExpandableListView.setGroupIndicator(null);// 去除一级列表中的图标
		myExpandableListView.setDivider(null);// 去除一级列表的分隔符

		// 点击子列表项进入下一级页面
		myExpandableListView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						// The map is the adapter's own entry from childData, holding child_text,
						// child_id and child_is_cun as parsed.
						HashMap<String, String> map = myExpandableListAdapter
								.getChild(groupPosition, childPosition);

						System.out.println(map.get(CHILD_TEXT) + " : "
								+ map.get(CHILD_ID) + " : " + map.get(CHILD_ISCUN));

						Bundle bundle = new Bundle();
						bundle.putSerializable(Constants.KEY_THIRD_INFO, map);
						Message msg = new Message();
						if (map.get(CHILD_ISCUN).equals("0")) {
							msg.what = 10000; //进入第四级列表

						} else {

							msg.what = 1003; //进入第三级列表

						}

						if (map.get(CHILD_ISCUN).equals("0")) {
							msg.what = 10000; //进入第四级列表

						} else {

							msg.what = 1003; //进入第三级列表

						}

						msg.setData(bundle);

						mHandler.sendMessage(msg);

						// Returning false leaves the click unconsumed, so ExpandableListView still
						// applies its default child-click handling.
						return false;
					}
				});
		// 点击一级列表可能直接进入下一级页面
		myExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			// 如果一级列表下面无二级列表，直接跳到下一级页面；有二级列表，默认为展开
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// A childless group is turned into a child-style map from its own text and id. It
				// has no child_is_cun entry and always uses what 10000.
				if (childData.get(groupPosition).size() == 0) {
					HashMap<String, String> map = new HashMap<String, String>();

					map.put(CHILD_TEXT, groupData.get(groupPosition).get(
							GROUP_TEXT));
					map.put(CHILD_ID, groupData.get(groupPosition).get(GROUP_ID));

					Bundle bundle = new Bundle();
					bundle.putSerializable(Constants.KEY_THIRD_INFO, map);
					Message msg = new Message();
					msg.what = 10000;
					msg.setData(bundle);
					mHandler.sendMessage(msg);

					// Returning true consumes the click, so the empty group is never expanded.
					return true;
				}
				return false;
			}
		});

	}

	/**
	 * Parses the reply when the fetch succeeds; a null result leaves the groups empty and the
	 * progress dialog showing.
	 */
	private Handler httpHandler = new Handler() {
		public void handleMessage(Message msg) {
			String webContent = NetUtils.getWebContent(msg);

			if (webContent != null) {

				getJsonData(webContent);
				Log.e("webContent", webContent);
			}
		};
	};

	/**
	 * For example, an entry with typeID, typeName and a type array of two items yields one group
	 * map and a child list of size two. An entry with an empty type array yields a childless group
	 * that navigates directly when tapped.
	 */
	private void getJsonData(String webContent) {
		try {
			JSONObject jo = new JSONObject(webContent);
			int status = jo.getInt("status");
			if (status == 1) {
				JSONArray ja = jo.getJSONArray("data");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jo2 = (JSONObject) ja.opt(i);
					// This local typeID shadows the field of the same name; the field keeps the
					// requested id.
					String typeID = jo2.getString("typeID");
					String typeName = jo2.getString("typeName");
					HashMap<String, String> groupMap = new HashMap<String, String>();
					groupMap.put(GROUP_TEXT, typeName);
					groupMap.put(GROUP_ID, typeID);
					groupData.add(groupMap);
					JSONArray ja2 = jo2.getJSONArray("type");
					List<HashMap<String, String>> childList = new ArrayList<HashMap<String, String>>();
					for (int j = 0; j < ja2.length(); j++) {
						JSONObject jo3 = (JSONObject) ja2.opt(j);
						String subID = jo3.getString("typeID");
						String subName = jo3.getString("typeName");
						// is_cun is required; a child without it throws and stops parsing.
						String iscun = jo3.getString("is_cun");
						HashMap<String, String> childMap = new HashMap<String, String>();
						childMap.put(CHILD_TEXT, subName);
						childMap.put(CHILD_ID, subID);
						childMap.put(CHILD_ISCUN, iscun);
						childList.add(childMap);
					}
					childData.add(childList);
				}

			}

			// The adapter is refreshed only when parsing completes without exception, while the
			// dialog is dismissed in either case.
			myExpandableListAdapter.notifyDataSetChanged();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		pd.dismiss();

	}

	/** 二级列表的适配器 */
	class MyExpandableListAdapter extends BaseExpandableListAdapter {

		Activity activity;

		public MyExpandableListAdapter(Activity instanseActivity) {
			activity = instanseActivity;
		}

		/** 获取子Item关联的数据 */
		public HashMap<String, String> getChild(int groupPosition,
				int childPosition) {
			HashMap<String, String> map = childData.get(groupPosition).get(
					childPosition);
			return map;
		}

		/** 获取子Item的ID */
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are positions, and hasStableIds below reports them as stable.
			return (long) childPosition;
		}

		/** 获取子项显示的视图 */
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				LayoutInflater mInflater = (LayoutInflater) activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = mInflater.inflate(R.layout.tiku_sec_child_view, null);
			}
			TextView childTextView = (TextView) view
					.findViewById(R.id.tiku_sec_child_tv);
			// The child map's child_text is the label; getChild indexes childData directly, so
			// positions must be within the parsed lists.
			childTextView.setText(getChild(groupPosition, childPosition).get(
					CHILD_TEXT).toString());
			final ImageView view1 = (ImageView) view
					.findViewById(R.id.tiku_sec_iv);

			return view;
		}

		/** 获取某个父Item的子item个数 */
		@Override
		public int getChildrenCount(int groupPosition) {
			return childData.get(groupPosition).size();
		}

		/** 获取一级项关联的数据 */
		@Override
		public Object getGroup(int groupPosition) {
			return groupData.get(groupPosition).get(GROUP_TEXT).toString();
		}

		/** 取一级项的个数 */
		@Override
		public int getGroupCount() {
			return groupData.size();
		}

		/** 获取一级项的ID */
		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		/** 设置组视图的显示文件 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View view = convertView;

			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater
						.inflate(R.layout.tiku_sec_group_view, null);
			}
			TextView tv = (TextView) view
					.findViewById(R.id.tiku_sec_group_tv);
			// getGroup returns the group_text string, used here as the group label.
			tv.setText(getGroup(groupPosition).toString());

			ImageView iv = (ImageView) view
					.findViewById(R.id.tiku_sec_group_iv);
			// The indicator swaps between the jian drawable when expanded and jia when collapsed,
			// replacing the default indicator removed in initView.
			if (isExpanded) {
				iv.setImageResource(R.drawable.jian);
			} else {
				iv.setImageResource(R.drawable.jia);
			}
			return view;
		}

		/** ID是否稳定 */
		@Override
		public boolean hasStableIds() {
			// Reported as stable although ids are positions; this holds because getJsonData only
			// appends, so existing positions keep their items.
			return true;
		}

		/** 决定二级项是否能够被选定 */
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

	@Override
	public void onClick(View v) {
		int v_id = v.getId();
		if (v_id == R.id.header_back) {
			getActivity().getSupportFragmentManager().popBackStack();
		}
	}
}
