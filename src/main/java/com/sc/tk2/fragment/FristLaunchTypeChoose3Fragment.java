/*
 * Shows the third and last level of the first-launch category picker as a flat list. onCreateView
 * inflates the layout, initData reads typeID and typeName from the arguments and loads followed
 * categories from AttentionTableUtil, and initView wires the views. When no categories are held
 * yet, requestData fetches those under typeID, and httpHandler passes the reply to getJsonData,
 * which fills listBeans for the list adapter. Tapping any row follows that category unless it is
 * already stored, with no deeper navigation at this level.
 */
package com.sc.tk2.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sc.tk.R;
import com.sc.tk.constants.Constants;
import com.sc.tk.net.HttpUtil;
import com.sc.tk.net.NetUtils;
import com.alrovia.tk.util.DialogUtil;
import com.sc.tk2.actionlistenner.OnAttentionTypeAdapterDeleteListenner;
import com.sc.tk2.activity.FirstLaunchTypeChooseAcivity;
import com.sc.tk2.adapter.FirstLaunchTypeListViewAdapter;
import com.sc.tk2.adapter.ListViewAdapter;
import com.sc.tk2.bean.AttentionTypeBean;
import com.sc.tk2.customview.NoScrollListView;
import com.sc.tk2.dbmanager.AttentionTableUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首次安装，选择分类
 */
public class FristLaunchTypeChoose3Fragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, OnAttentionTypeAdapterDeleteListenner {
	public static final String TAG = "FristLaunchTypeChoose3Fragment";
	/** 三级分类下的子分类名 **/
	private static final String CHILD_TEXT = "child_text";
	/** 三级分类下的子分类ID **/
	private static final String CHILD_ID = "child_id";
	/** 三级分类下的子分类下面是否有分类 **/
	private static final String CHILD_ISCUN = "child_is_cun";
	/** 三级分类下的顺序分类群组列表 **/
	private ArrayList<HashMap<String, String>> lists = new ArrayList<HashMap<String, String>>();

	private NoScrollListView listView;// 三级分类ListView
	private FirstLaunchTypeListViewAdapter adapter;// 首次安装的三级分类Adapter
	/**
	 * listBeans backs adapter, so row positions in onItemClick index it directly.
	 */
	private ArrayList<AttentionTypeBean> listBeans = new ArrayList<AttentionTypeBean>();// 三级分类数据

	private ImageView imgClose, imgBack, imgHome;// 退出当前界面ImageView、返回上一层ImageView，返回首页；
	private TextView textViewTitle;// 标题TextView;显示选中的分类类别；
	private View rootView;// fragment的根View

	// enter
	private String typeID, showName, typeName;// 点击上一层分类的typeID;与是否显示名字；以及"点击上一层分类的名字

	private Dialog dialog;// 对话框；
	private View layoutAtten;// 关注分类区域；

	private NoScrollListView listViewAtten;// 关注ListView
	/**
	 * Shared with adapter2; changing it and then notifying adapter2 is what redraws the followed
	 * list.
	 */
	private ArrayList<AttentionTypeBean> attenBeanList;// 关注分类的对象
	private ListViewAdapter adapter2;// 关注分类的Adapter

	public FristLaunchTypeChoose3Fragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initData needs rootView to find layoutAtten, and initView needs adapter2 and typeName
		// from initData, so this order must hold.
		rootView = inflater.inflate(R.layout.fragment_frist_launch3, null);
		initData();
		initView();
		// lists stays on the instance, so a view rebuilt by the same instance skips the request
		// and keeps the rows already in listBeans.
		if (lists.size() == 0) {
			requestData();// 请求三级分类列表;
		}
		return rootView;
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		imgClose = (ImageView) rootView.findViewById(R.id.imgView);// 关闭当前界面
		imgClose.setOnClickListener(this);
		// listviewAttention
		listViewAtten = (NoScrollListView) rootView
				.findViewById(R.id.listViewFollow);
		listViewAtten.setAdapter(adapter2);
		// Delete taps in the followed list come back to onAttentionTypeAdapterDelete.
		adapter2.setDeleteListenner(this);
		imgBack = (ImageView) rootView.findViewById(R.id.imgView2);// 返回上一层
		imgBack.setOnClickListener(this);
		imgHome = (ImageView) rootView.findViewById(R.id.imgView3);// 返回主界面
		imgHome.setOnClickListener(this);
		// TextView
		textViewTitle = (TextView) rootView.findViewById(R.id.textView2);// 点击的分类名
		textViewTitle.setText(typeName);
		listView = (NoScrollListView) rootView.findViewById(R.id.listView);
		adapter = new FirstLaunchTypeListViewAdapter(getActivity(), listBeans);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	/**
	 * 填充数据
	 */
	private void initData() {
		typeID = getArguments().getString("typeID");
		showName = getArguments().getString("showName");
		typeName = getArguments().getString("typeName");
		// 关注相关
		attenBeanList = AttentionTableUtil.readttentionType(getActivity());
		adapter2 = new ListViewAdapter(getActivity(), attenBeanList);
		// layoutAtten
		layoutAtten = rootView.findViewById(R.id.layout3);
		if (attenBeanList.size() > 0) {
			layoutAtten.setVisibility(View.VISIBLE);
		} else {
			layoutAtten.setVisibility(View.GONE);
		}
	}

	private void requestData() {
		// With no network only a toast is shown and the progress dialog is never opened.
		if (HttpUtil.checkNet(getActivity())) {
			((FirstLaunchTypeChooseAcivity) getActivity()).pd.show();
			String url = Constants.getClassTypeThree(typeID);// 请求三级分类

			String[] key = { "" };
			String[] value = { "" };
			NetUtils.getData(httpHandler, url, key, value);
		} else {
			DialogUtil.showToast(getActivity(), "联网失败,请稍后重试");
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
			if (status == 1) {
				// listBeans is emptied before refilling so a new reply replaces the rows, while
				// lists only grows.
				listBeans.clear();
				JSONArray ja = jo.getJSONArray("data");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jo2 = (JSONObject) ja.opt(i);
					String typeID = jo2.getString("typeID");
					String typeName = jo2.getString("typeName");
					// Each row is stored twice: as a map in lists and as an AttentionTypeBean in
					// listBeans, built with an empty second argument like the beans the second
					// level follows.
					String is_cun = jo2.getString("is_cun");
					HashMap<String, String> map = new HashMap<String, String>();
					// 三级分类数据
					map.put(CHILD_ID, typeID);// 分类ID
					map.put(CHILD_TEXT, typeName);// 分类名
					map.put(CHILD_ISCUN, is_cun);
					lists.add(map);

					AttentionTypeBean studyTypebean = new AttentionTypeBean(
							typeID, "", typeName, is_cun);
					listBeans.add(studyTypebean);
				}
			}
			// Runs whatever the status, so a reply with a status other than 1 redraws the existing
			// rows unchanged.
			adapter.notifyDataSetChanged();// 刷新分类
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The reply can arrive after the fragment left its activity, so the dialog is cancelled
		// only while one is attached.
		if (getActivity() != null) {
			((FirstLaunchTypeChooseAcivity) getActivity()).pd.cancel();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only taps on the category list are handled.
		if (parent == listView) {
			AttentionTypeBean bean = listBeans.get(position);
			// An already-stored category gets a toast instead of a second insert; a new one goes
			// into the table and the followed list, and turns on the host's OK button.
			if (!AttentionTableUtil.hasExit(getActivity(), bean)) {
				AttentionTableUtil.insertAttention(getActivity(), bean);
				attenBeanList.add(bean);
				adapter2.notifyDataSetChanged();
				((FirstLaunchTypeChooseAcivity) getActivity())
						.enableBtnOK(true);// 启用确定按钮；
				if (layoutAtten.getVisibility() == View.GONE) {
					layoutAtten.setVisibility(View.VISIBLE);// 显示“我的关注”区域；
				}
			} else {
				DialogUtil.showToast(getActivity(), "您已经关注了该分类");
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == imgClose) {
			int where = ((FirstLaunchTypeChooseAcivity) getActivity()).where;
			((FirstLaunchTypeChooseAcivity) getActivity()).closeActivity(where);
		} else if (v == imgBack) {
			// Uses the activity's back handling, returning to the previous level.
			getActivity().onBackPressed();
		} else if (v == imgHome) {
			((FirstLaunchTypeChooseAcivity) getActivity()).backToFirstFragment();
		}
	}

	@Override
	public void onAttentionTypeAdapterDelete(final int position) {
		// dialog is a field so both button listeners can dismiss it.
		dialog = DialogUtil.showAlert(getActivity(), "提示", "是否要取消关注该分类?",
				"确认", "取消", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// The id is read before removal since position then no longer points at
						// this bean.
						String delID = attenBeanList.get(position).getTypeID();
						attenBeanList.remove(position);
						adapter2.notifyDataSetChanged();
						AttentionTableUtil.deleteOneAttentionType(getActivity(),
								delID);
						// When the last follow is removed the area is hidden and the OK button
						// turned off, the reverse of what onItemClick does on add.
						if (attenBeanList.size() == 0) {
							layoutAtten.setVisibility(View.GONE);
							((FirstLaunchTypeChooseAcivity) getActivity())
									.enableBtnOK(false);// 禁用确定按钮；
						}
						DialogUtil.showToast(getActivity(), "成功取消关注该分类");
					}
				}, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
	}

	/**
	 * This handler runs on the constructing thread's looper. Null content skips parsing and cancels
	 * pd.
	 */
	private Handler httpHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String webContent = NetUtils.getWebContent(msg);
			if (webContent != null) {
				getJsonData(webContent);
			} else if (getActivity() != null) {
				((FirstLaunchTypeChooseAcivity) getActivity()).pd.cancel();
				// Unlike the second level, a null reply here also tells the user the request
				// failed.
				DialogUtil.showToast(getActivity(), "联网失败,请稍后重试");
			}
		}
	};
}
