/*
 * Fetches circles for the id stored by SharedUtil on a background thread, lists them, and opens a
 * group chat for the tapped entry. The list is written by the worker thread and read by the click
 * handler, so a tap's position matches the list the adapter was built from.
 */
package com.alrovia.hudong;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alrovia.BaseFragment;
import com.alrovia.R;
import com.alrovia.bean.CircleBean;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.SharedUtil;

import java.util.ArrayList;

public class CircleFragment extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	View view;
	TextView topTitle;
	ImageView topLeft;
	ListView lv_circle_list;
	ArrayList<CircleBean> list;
	Activity mContext;
	CircleAdapter circleAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.circle, container, false);
		view.setOnClickListener(this);
		mContext = getActivity();
		View topView = view.findViewById(R.id.top_view);
		topTitle = (TextView) topView.findViewById(R.id.top_title);
		topTitle.setText("学友圈");
		topLeft = (ImageView) topView.findViewById(R.id.top_left);
		topLeft.setVisibility(View.VISIBLE);
		topLeft.setOnClickListener(this);
		
		lv_circle_list = (ListView) view.findViewById(R.id.lv_circle_list);
		lv_circle_list.setOnItemClickListener(this);

		initCircle();
		return view;
	}

	/**
	 * The network fetch and parsing run on a new thread; only the adapter setup is sent back to
	 * the UI thread, where view changes must happen.
	 */
	private void initCircle() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String userID = SharedUtil.getFriendId(mContext);
				String result = NetUtil.getCircles(mContext, userID);
				list = ParserJson.getCirclesParser(result);
				// A null parse result leaves the list view without an adapter; an empty list still
				// gets one.
				if (list != null && list.size() >= 0) {
					mContext.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							circleAdapter = new CircleAdapter(mContext, list);
							lv_circle_list.setAdapter(circleAdapter);
						}
					});
				}
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		if (v == topLeft) {
			onFragmentBackPressed();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes the same list the adapter was built from.
		CircleBean cbean = list.get(position);
		if (cbean != null) {
			Intent intent = new Intent(mContext, SingleChat.class);
			intent.putExtra("chatType", 2);
			intent.putExtra("groupId", cbean.getHuanXinGroupID());
			// The group title joins type and name, e.g. type "A" and name "B" give "[A]B".
			intent.putExtra("groupName","[" + cbean.getType() + "]" + cbean.getName());
			mContext.startActivity(intent);
		}
	}
}
