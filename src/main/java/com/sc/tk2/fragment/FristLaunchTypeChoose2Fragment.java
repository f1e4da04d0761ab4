/*
 * Shows the second level of a first-launch category picker. onCreateView inflates the layout.
 * initData reads typeID and typeName from the arguments and loads the followed categories from
 * AttentionTableUtil, then initView wires the views. When no groups are held yet, requestData
 * fetches the sub-category tree for typeID, and httpHandler passes the reply to getJsonData, which
 * fills the parallel groupData and childData lists behind the expandable list. Tapping a leaf
 * child or a childless group stores it as followed, while tapping a child with deeper levels asks
 * the host activity to open the next level. Every host call casts getActivity() to
 * FirstLaunchTypeChooseAcivity.
 */
package com.sc.tk2.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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
import com.sc.tk2.actionlistenner.OnAttentionTypeAdapterDeleteListenner;
import com.sc.tk2.activity.FirstLaunchTypeChooseAcivity;
import com.sc.tk2.adapter.ListViewAdapter;
import com.sc.tk2.bean.AttentionTypeBean;
import com.sc.tk2.customview.NoScrollExListView;
import com.sc.tk2.customview.NoScrollListView;
import com.sc.tk2.dbmanager.AttentionTableUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首次安装，选择分类
 */
public class FristLaunchTypeChoose2Fragment extends Fragment implements
		View.OnClickListener, ExpandableListView.OnGroupClickListener,
		ExpandableListView.OnChildClickListener,
		OnAttentionTypeAdapterDeleteListenner {

	// 一级分类名
	private static final String GROUP_TEXT = "group_text";
	// 一级分类id
	private static final String GROUP_ID = "group_id";
	// 二级分类名
	private static final String CHILD_TEXT = "child_text";
	// 二级分类id
	private static final String CHILD_ID = "child_id";
	// 二级分类下面是否有分类
	private static final String CHILD_ISCUN = "child_is_cun";

	/** 一级分类 *<code>GROUP_TEXT</code>,<code>GROUP_ID</code> **/
	private ArrayList<HashMap<String, String>> groupData = new ArrayList<HashMap<String, String>>();

	/** 二级分类 *<code>CHILD_TEXT</code>,<code>CHILD_ID</code>,<code>CHILD_ISCUN</code> **/
	private ArrayList<List<HashMap<String, String>>> childData = new ArrayList<List<HashMap<String, String>>>();

	private ImageView imgClose, imgBack, imgHome;// 退出当前界面ImageView、返回上一层ImageView，返回首页；
	private TextView textViewTitle;// 标题TextView;显示选中的分类类别；
	private NoScrollExListView exListView;// 二级分类ListView
	private View rootView;// 根View;

	// enter
	private String typeID, showName, typeName;// 点击上一层分类的typeID;与是否显示名字；以及"点击上一层分类的名字

	private Dialog dialog;// 对话框；
	private View layoutAtten;// 关注分类区域；

	private NoScrollListView listViewAtten;// 关注ListView
	/**
	 * Loaded from the attention table in initData and shared with adapter2, so adding or removing
	 * here and then calling notifyDataSetChanged is what updates the followed list on screen.
	 */
	private ArrayList<AttentionTypeBean> attenBeanList;// 关注分类的对象
	private ListViewAdapter adapter2;// 关注分类的Adapter
	/**
	 * Reads groupData and childData directly, so it must be notified after they change.
	 */
	private MyExpandableListAdapter myExpandableListAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// rootView must exist before initData, which looks up layoutAtten in it; initData must in
		// turn run before initView, which hands adapter2 to the list and shows typeName.
		rootView = inflater.inflate(R.layout.fragment_frist_launch2, null);
		initData();
		initView();
		// groupData lives on the fragment instance, so when the same instance builds its view
		// again the held tree is reused; requesting again would append a second copy, since
		// getJsonData only adds.
		if (groupData.size() == 0) {
			requestData();
		}
		return rootView;
	}

	private void initView() {
		imgClose = (ImageView) rootView.findViewById(R.id.imgView);// 关闭当前界面
		imgClose.setOnClickListener(this);
		// listviewAttention
		listViewAtten = (NoScrollListView) rootView
				.findViewById(R.id.listViewFollow);
		// adapter2 was made in initData; this fragment receives its delete callbacks through
		// onAttentionTypeAdapterDelete.
		listViewAtten.setAdapter(adapter2);
		adapter2.setDeleteListenner(this);
		imgBack = (ImageView) rootView.findViewById(R.id.imgView2);// 返回上一层
		imgBack.setOnClickListener(this);
		imgHome = (ImageView) rootView.findViewById(R.id.imgView3);// 返回主界面
		imgHome.setOnClickListener(this);
		// TextView
		textViewTitle = (TextView) rootView.findViewById(R.id.textView2);// 点击的分类名
		textViewTitle.setText(typeName);
		exListView = (NoScrollExListView) rootView.findViewById(R.id.sec_exlist);
		myExpandableListAdapter = new MyExpandableListAdapter(getActivity());// 二级分类
		exListView.setAdapter(myExpandableListAdapter);
		// The default group arrow is removed because getGroupView draws its own plus and minus
		// icon.
		exListView.setGroupIndicator(null);
		exListView.setDivider(null);
		exListView.setOnGroupClickListener(this);// 组点击
		exListView.setOnChildClickListener(this);// 子点击
	}

	private void initData() {
		// typeID selects which sub-category tree requestData fetches; typeName becomes the title.
		typeID = getArguments().getString("typeID");
		showName = getArguments().getString("showName");
		typeName = getArguments().getString("typeName");
		// 关注相关
		attenBeanList = AttentionTableUtil.readttentionType(getActivity());
		adapter2 = new ListViewAdapter(getActivity(), attenBeanList);
		// layoutAtten
		layoutAtten = rootView.findViewById(R.id.layout3);
		// The followed-categories area is shown only when at least one category is already stored.
		if (attenBeanList.size() > 0) {
			layoutAtten.setVisibility(View.VISIBLE);
		} else {
			layoutAtten.setVisibility(View.GONE);
		}
	}

	/**
	 * 请求数据
	 */
	private void requestData() {
		// The progress dialog shown next is cancelled by getJsonData or by httpHandler on a null
		// reply; with no network nothing is requested and only a toast appears.
		if (HttpUtil.checkNet(getActivity())) {
			((FirstLaunchTypeChooseAcivity) getActivity()).pd.show();
			String url = Constants.getClassTypeTwo(typeID);

			String[] key = { "" };
			String[] value = { "" };
			NetUtils.getData(httpHandler, url, key, value);
		} else {
			DialogUtil.showToast(getActivity(), "联网失败,请稍候重试");
		}
	}

	/**
	 * 解析数据
	 * 
	 * @param webContent
	 */
	private void getJsonData(String webContent) {
		try {
			JSONObject jo = new JSONObject(webContent);
			int status = jo.getInt("status");
			// Only status 1 is parsed; any other status leaves the lists and the list view
			// unchanged.
			if (status == 1) {
				JSONArray ja = jo.getJSONArray("data");
				// Each element yields one group map and one child list in the same pass, which
				// keeps groupData.get(i) and childData.get(i) on the same group. For example data
				// [{typeID "5", typeName "A", type [{typeID "7", typeName "B", is_cun "0"}]}]
				// gives group 0 = {group_text A, group_id 5} and child 0 of group 0 = {child_text
				// B, child_id 7, child_is_cun 0}.
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jo2 = (JSONObject) ja.opt(i);
					// These locals shadow the typeID and typeName fields, which keep the parent
					// category.
					String typeID = jo2.getString("typeID");
					String typeName = jo2.getString("typeName");

					{
						// 一级分类数据
						HashMap<String, String> groupMap = new HashMap<String, String>();
						groupMap.put(GROUP_TEXT, typeName);// 一级分类名
						groupMap.put(GROUP_ID, typeID);// 一级分类id
						groupData.add(groupMap);
					}

					JSONArray ja2 = jo2.getJSONArray("type");
					List<HashMap<String, String>> childList = new ArrayList<HashMap<String, String>>();
					for (int j = 0; j < ja2.length(); j++) {
						JSONObject jo3 = (JSONObject) ja2.opt(j);
						String subID = jo3.getString("typeID");
						String subName = jo3.getString("typeName");
						// is_cun is kept as text; the adapter and the click handlers treat "0" as
						// a leaf with no deeper level.
						String iscun = jo3.getString("is_cun");

						{
							// 二级分类数据
							HashMap<String, String> childMap = new HashMap<String, String>();
							childMap.put(CHILD_TEXT, subName);
							childMap.put(CHILD_ID, subID);
							childMap.put(CHILD_ISCUN, iscun);
							childList.add(childMap);
						}
					}
					// 二级分类
					childData.add(childList);
				}
				myExpandableListAdapter.notifyDataSetChanged();// 一级分类刷新
			}
		} catch (JSONException e) {
			// A JSONException stops parsing; groups added before it stay in the lists.
			e.printStackTrace();
		}
		// The reply can arrive after the fragment has left its activity, so the dialog is
		// cancelled only while one is attached.
		if (getActivity() != null) {
			((FirstLaunchTypeChooseAcivity) getActivity()).pd.cancel();
		}
	}

	/**
	 * 二级分类ExpandableListView的适配器
	 */
	class MyExpandableListAdapter extends BaseExpandableListAdapter {

		/**
		 * Used only to get the inflater service for row layouts.
		 */
		Activity activity;

		public MyExpandableListAdapter(Activity instanceActivity) {
			activity = instanceActivity;
		}

		@Override
		public HashMap<String, String> getChild(int groupPosition,
				int childPosition) {
			return childData.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			View v = convertView;
			// Reuses the recycled row when the list offers one and inflates a new row otherwise.
			if (v == null) {
				LayoutInflater mInflater = (LayoutInflater) activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = mInflater.inflate(R.layout.tiku_sec_child_view, null);
			}
			TextView childTextView = (TextView) v
					.findViewById(R.id.tiku_sec_child_tv);
			childTextView.setText(getChild(groupPosition, childPosition).get(
					CHILD_TEXT).toString());

			ImageView childIv = (ImageView) v.findViewById(R.id.tiku_sec_iv);
			// The arrow marks children that lead to a deeper level; it is hidden for is_cun "0",
			// which onChildClick follows directly.
			if (getChild(groupPosition, childPosition).get(CHILD_ISCUN)
					.equals("0")) {
				childIv.setVisibility(View.GONE);
			} else {
				childIv.setVisibility(View.VISIBLE);
			}
			return v;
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

			View v = convertView;
			if (v == null) {
				LayoutInflater inflater = (LayoutInflater) activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// 从布局文件当中获取布局视图
				v = inflater.inflate(R.layout.tiku_sec_group_view, null);
			}
			TextView groupTextView = (TextView) v
					.findViewById(R.id.tiku_sec_group_tv);
			groupTextView.setText(getGroup(groupPosition).toString());
			ImageView groupImageView = (ImageView) v
					.findViewById(R.id.tiku_sec_group_iv);

			// Groups without children get no icon since they cannot expand; onGroupClick follows
			// them instead.
			if (childData.get(groupPosition).size() == 0) {
				groupImageView.setVisibility(View.GONE);
			} else {
				groupImageView.setVisibility(View.VISIBLE);
			}

			// jian is shown for an open group and jia for a closed one; the icon is set on every
			// bind because rows are recycled.
			if (isExpanded) {
				groupImageView.setImageResource(R.drawable.jian);
			} else {
				groupImageView.setImageResource(R.drawable.jia);
			}
			return v;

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
		if (v == imgClose) {
			// where is read from the host and passed back to its closeActivity.
			int where = ((FirstLaunchTypeChooseAcivity) getActivity()).where;
			((FirstLaunchTypeChooseAcivity) getActivity()).closeActivity(where);// 关闭当前界面。
		} else if (v == imgHome) {
			((FirstLaunchTypeChooseAcivity) getActivity()).backToFirstFragment();
		} else if (v == imgBack) {
			// Goes through the activity's back handling, returning to the previous level like the
			// system back key.
			getActivity().onBackPressed();
		}
	}

	public FristLaunchTypeChoose2Fragment() {
		super();
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		HashMap<String, String> map = myExpandableListAdapter.getChild(
				groupPosition, childPosition);
		// Only a leaf child ("0") becomes a followed category; any other value opens the third
		// level for that child's id and name.
		if (map.get(CHILD_ISCUN).equals("0")) {
			AttentionTypeBean bean = new AttentionTypeBean(map.get(CHILD_ID),
					"", map.get(CHILD_TEXT), map.get(CHILD_ISCUN));
			// 判断是否已经关注
			if (!AttentionTableUtil.hasExit(getActivity(), bean)) {
			    //添加关注分类
				AttentionTableUtil.insertAttention(getActivity(), bean);
				// The bean goes into the in-memory list as well as the table, so the followed list
				// updates without reading the table again.
				attenBeanList.add(bean);
				adapter2.notifyDataSetChanged();
				((FirstLaunchTypeChooseAcivity) getActivity())
						.enableBtnOK(true);// 启用确定按钮；
				if (layoutAtten.getVisibility() == View.GONE) {
					layoutAtten.setVisibility(View.VISIBLE);// 显示“我的关注”区域；
				}
			}
		} else {
			// 如果二级分类下面有子分类则跳转（FristLaunchTypeChooseAcivity）
			((FirstLaunchTypeChooseAcivity) getActivity()).goToThrFragment(
					map.get(CHILD_ID), "", map.get(CHILD_TEXT));
		}
		// Returning false leaves the click unconsumed.
		return false;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		// Group index and childData index match because getJsonData fills both in one loop.
		List<HashMap<String, String>> childList = childData.get(groupPosition);
		// 如果二级可下面没有分类数据，可以直接把一级分类当成二级分类使用。
		if (childList.size() == 0) {
			// A childless group is followed as if it were a leaf child, built from its group name
			// and id.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put(CHILD_TEXT, groupData.get(groupPosition).get(GROUP_TEXT));
			map.put(CHILD_ID, groupData.get(groupPosition).get(GROUP_ID));
			
			AttentionTypeBean bean = new AttentionTypeBean(map.get(CHILD_ID),
					"", map.get(CHILD_TEXT), map.get(CHILD_ISCUN));
			// 判断是否已经关注
			if (!AttentionTableUtil.hasExit(getActivity(), bean)) {
				// 添加关注的分类
				AttentionTableUtil.insertAttention(getActivity(), bean);
				attenBeanList.add(bean);
				adapter2.notifyDataSetChanged();
				((FirstLaunchTypeChooseAcivity) getActivity())
						.enableBtnOK(true);// 启用确定按钮；
				if (layoutAtten.getVisibility() == View.GONE) {
					layoutAtten.setVisibility(View.VISIBLE);// 显示“我的关注”区域；
				}
			}
			// Returning true consumes the click so the group does not try to expand; groups with
			// children return false and expand or collapse as usual.
			return true;
		}
		return false;
	}

	@Override
	public void onAttentionTypeAdapterDelete(final int position) {

		// dialog is kept in a field so both button listeners can dismiss it.
		dialog = DialogUtil.showAlert(getActivity(), "提示", "是否要取消关注该分类?",
				"确认", "取消", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// position is the row index captured when delete was tapped; the id is
						// read before removal because the bean is gone afterwards.
						String delID = attenBeanList.get(position).getTypeID();
						attenBeanList.remove(position);
						adapter2.notifyDataSetChanged();
						AttentionTableUtil.deleteOneAttentionType(getActivity(),
								delID);
						// Removing the last follow hides the area and turns the OK button off
						// again, the reverse of what adding does.
						if (attenBeanList.size() == 0) {
							layoutAtten.setVisibility(View.GONE);
							((FirstLaunchTypeChooseAcivity) getActivity())
									.enableBtnOK(false);// 禁用确定按钮；
						}
						DialogUtil.showToast(getActivity(), "成功取消关注的该分类");
					}
				}, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment;
	 * NetUtils.getData delivers the reply here as a Message.
	 */
	private Handler httpHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String webContent = NetUtils.getWebContent(msg);
			// Null content skips parsing; pd is still cancelled.
			if (webContent != null) {
				getJsonData(webContent);
			} else if (getActivity() != null) {
				((FirstLaunchTypeChooseAcivity) getActivity()).pd.cancel();
			}
		}
	};
}
