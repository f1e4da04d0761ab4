/*
 * Lists the third-level entries of one category and passes a tap on to the host activity's fourth
 * level. initData reads typeID, showName and typeName from the arguments. Every onCreateView
 * issues a new request, and getJsonData clears and refills listBean when the status is 1, so a
 * reload replaces the earlier rows. The host must be an AllTikuTypeActivity, whose progress dialog
 * is shown for the request and closed after parsing.
 */
package com.sc.tk2.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sc.tk.R;
import com.sc.tk.constants.Constants;
import com.sc.tk.net.HttpUtil;
import com.sc.tk.net.NetUtils;
import com.alrovia.tk.util.DialogUtil;
import com.sc.tk2.activity.AllTikuTypeActivity;
import com.sc.tk2.adapter.FirstLaunchTypeListViewAdapter;
import com.sc.tk2.bean.AttentionTypeBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllTiKuType3Fragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private View rootView;
	private String typeID, showName, typeName;
	private TextView textViewTitle;
	private ImageView imgBack;
	private ListView listView;
	private FirstLaunchTypeListViewAdapter adapter;
	/**
	 * Shared with adapter; it is changed in place and never reassigned.
	 */
	private ArrayList<AttentionTypeBean> listBean = new ArrayList<AttentionTypeBean>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e("onCreateView", "onCreateView");
		rootView = inflater
				.inflate(R.layout.fragment_all_tiku_type3, null);
		initData();
		initView();
		requestData();
		return rootView;
	}

	private void initView() {
		// 标题栏
		imgBack = (ImageView) rootView.findViewById(R.id.imgBack);
		imgBack.setOnClickListener(this);
		// This screen offers only the back button; the home button is hidden.
		rootView.findViewById(R.id.imgHome).setVisibility(View.INVISIBLE);
		textViewTitle = (TextView) rootView.findViewById(R.id.tv_title);
		textViewTitle.setText(typeName);
		listView = (ListView) rootView.findViewById(R.id.listView);

		adapter = new FirstLaunchTypeListViewAdapter(getActivity(), listBean);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	private void initData() {
		typeID = getArguments().getString("typeID");
		showName = getArguments().getString("showName");
		typeName = getArguments().getString("typeName");
	}

	@Override
	public void onClick(View v) {
		if (v == imgBack) {
			getActivity().onBackPressed();
		}

	}

	private void requestData() {
		if (HttpUtil.checkNet(getActivity())) {
			((AllTikuTypeActivity) getActivity()).pd.show();
			String url = Constants.getClassTypeThree(typeID);
			String[] key = { "" };
			// Key and value each hold one empty string; the category goes in the URL.
			String[] value = { "" };
			NetUtils.getData(httpHandler, url, key, value);
		} else {
			DialogUtil.showToast(getActivity(), "联网失败,请稍候重试");
		}
	}

	private Handler httpHandler = new Handler() {
		// 解析json
		public void handleMessage(Message msg) {
			if (getActivity() == null) {
				return;
			}
			String webContent;
			webContent = NetUtils.getWebContent(msg);
			// A null reply closes the dialog and shows the same toast as the no-network branch of
			// requestData.
			if (webContent != null) {
				getJsonData(webContent);
			} else {
				((AllTikuTypeActivity) getActivity()).pd.cancel();
				DialogUtil.showToast(getActivity(), "联网失败,请稍候重试");
			}
		}
	};

	private void getJsonData(String webContent) {
		try {
			JSONObject jo = new JSONObject(webContent);
			int status = jo.getInt("status");
			if (status == 1) {
				listBean.clear();
				JSONArray ja = jo.getJSONArray("data");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jo2 = (JSONObject) ja.opt(i);
					String typeID = jo2.getString("typeID");
					String typeName = jo2.getString("typeName");
					String is_cun = jo2.getString("is_cun");
					String tikuNum = jo2.getString("TikuNum");
					// Each row is stored as an AttentionTypeBean with an empty string in the
					// second position, so FirstLaunchTypeListViewAdapter can draw it.
					listBean.add(new AttentionTypeBean(typeID, "", typeName,
							is_cun, tikuNum));
				}
			}
			// Notified for any status, so a reply whose status is not 1 keeps the previous rows on
			// screen. The dialog is closed after the try block even when parsing fails.
			adapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		((AllTikuTypeActivity) getActivity()).pd.cancel();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Every row opens the fourth level with an empty second argument, whatever its is_cun
		// value.
		if (parent == listView) {
			((AllTikuTypeActivity) getActivity()).goToFourFragment(
					listBean.get(position).getTypeID(), "",
					listBean.get(position).getTypeName());
		}
	}
}
