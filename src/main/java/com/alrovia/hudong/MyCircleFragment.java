/*
 * Fragment for the circles the user follows. On view creation it inflates the layout, sets the top
 * bar title and back button, and requests circle data. setViews gathers the ids of all locally
 * known chat groups, skipping null or empty ones. If any remain, it posts them with paging values
 * and an MD5 token to the circle service through the shared Volley queue. A progress dialog is
 * shown first and dismissed on success, on error, or when there are no ids.
 */
package com.alrovia.hudong;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.alrovia.BaseFragment;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.PostResquest;
import com.alrovia.view.MyProgressDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我关注的圈子
 * 
 *
 */
public class MyCircleFragment extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener {
	
	private Activity mContext;
	private View view;
	private ListView lv_circle_list;
	private MyProgressDialog pd;
	
	/**顶部控件*/
	private TextView topTitle;
	private ImageView topLeft;
	
	/**当前加载数目和分页*/
	private int pagesize = 10;
	private int pageindex = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.my_circle, container, false);
		// Root view clicks reach onClick but match no branch there.
		view.setOnClickListener(this);
		mContext = getActivity();
		pd = new MyProgressDialog(mContext);
		
		View topView = view.findViewById(R.id.top_view);
		topTitle = (TextView) topView.findViewById(R.id.top_title);
		topTitle.setText("我关注的圈子");// 设置title
		topLeft = (ImageView) topView.findViewById(R.id.top_left);
		topLeft.setVisibility(View.VISIBLE);// left显示
		topLeft.setOnClickListener(this);// 返回按钮点击监听
		
	
		initViews();// 初始化控件
		setViews();// 设置控件
		return view;
	}

	private void setViews() {
		if (pd != null && !pd.isShowing()) {
			// show returns the dialog instance, which replaces the field.
			pd = pd.show(mContext, "正在读取圈子信息...", true, null);
		}
		List<EMGroup> groups = EMGroupManager.getInstance().getAllGroups();
		String circlestr = "";
		for (EMGroup group : groups) {
			if (group.getGroupId() == null || group.getGroupId().equals("")) {
				continue;
			}
			// Builds a quoted, comma-separated list, e.g. groups g1 and g2 give "'g1','g2',".
			circlestr += "'" + group.getGroupId() + "',";
		}
		// With no usable ids, no request is sent.
		if (circlestr.equals("")) {
			// 没有可查询的圈子，关闭加载框
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
			return;
		}
		//去除最后一个逗号
		circlestr = circlestr.substring(0, circlestr.length() - 1);
		Map<String, String> params = new HashMap<String, String>();
		// The token is hashed from the raw id list, before the URL encoding below.
		String token = MD5Util.md5To32("GetCirclesByHXGroupIds" + circlestr + "_TOKEN_SALT");
		params.put("pagesize", String.valueOf(pagesize));
		params.put("pageindex", String.valueOf(pageindex));
		params.put("token", token);
		try {
			// Quotes and commas become percent escapes. If the encoding call fails, the raw list
			// is sent instead.
			circlestr = URLEncoder.encode(circlestr, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		params.put("HuanxinGroupIDs", circlestr);
		// Queued on the application-wide Volley queue; Volley delivers both callbacks on the main
		// thread by default.
		SCApplication.mQueue.add(new PostResquest(params, 1,"http://app.example/App/CircleHandler/Circle.ashx?method=GetCirclesByHXGroupIds",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						// The parsed result is not kept, and the list view is not filled here.
						NetUtil.JSONTokener(result);
						if (pd != null && pd.isShowing()) {
							pd.dismiss();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (error != null && error.getMessage() != null) {
							Logger.e("MoreSCFragment", error.getMessage());
						}
						if (pd != null && pd.isShowing()) {
							pd.dismiss();
						}
						// Shown after the dialog is closed, on any network error.
						DialogUtil.showToast(mContext, "网络不给力哦");
					}
				}));
		
	}

	private void initViews() {
		lv_circle_list = (ListView) view.findViewById(R.id.lv_circle_list);
		// Both scroll callbacks below are empty.
		lv_circle_list.setOnScrollListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == topLeft) {
			// The top-left button is the only click handled; it defers to the base fragment's back
			// handling.
			onFragmentBackPressed();
		}
	}

	@Override
	public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {
		
	}
}
