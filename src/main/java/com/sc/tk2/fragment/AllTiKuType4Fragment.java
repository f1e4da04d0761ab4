/*
 * Shows a paged, pull-to-refresh list of question banks for the category passed in the fragment
 * arguments, and opens a detail screen for a tapped row. onCreateView reads the arguments, wires
 * the list and fetches the first page. Pulling up fetches the next page and pulling down fetches
 * page one again. Both requests reply to httpHandler, which hands the body to getJsonData. There
 * the isPullDown flag decides whether rows are appended at the end or merged in at the top.
 */
package com.sc.tk2.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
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

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sc.tk.R;
import com.sc.tk.constants.Constants;
import com.sc.tk.net.HttpUtil;
import com.sc.tk.net.NetUtils;
import com.alrovia.tk.util.DialogUtil;
import com.sc.tk.utils.ParseJsonUtils;
import com.sc.tk2.activity.AllTikuTypeActivity;
import com.sc.tk2.activity.TiKuDetailActivity;
import com.sc.tk2.adapter.AllTikuSearchListViewAdapter;
import com.sc.tk2.bean.TikuBean;

import java.util.ArrayList;

public class AllTiKuType4Fragment extends Fragment implements
		View.OnClickListener, AdapterView.OnItemClickListener{

	private View rootView;
	private ImageView imgBack;
	private TextView textViewTitle;
	private PullToRefreshListView refreshListView;
	private AllTikuSearchListViewAdapter adapter;//一般的题库interface的listView的adapter
	/**
	 * Rows shown by the adapter. The adapter is built on this same list, so it is only changed in
	 * place and each change is followed by notifyDataSetChanged.
	 */
	private ArrayList<TikuBean> alllistBean = new ArrayList<TikuBean>();
	/**
	 * Scratch list holding one parsed reply; getJsonData empties it before returning.
	 */
	private ArrayList<TikuBean> listBean = new ArrayList<TikuBean>();
	private String typeID,showName,typeName;
	/**
	 * One-based number of the next page to append. getJsonData advances it only after the initial
	 * load or a pull-up, never after a pull-down.
	 */
	private int itemStart = 1;
	private boolean isPullDown;
	private ProgressDialog pd;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setRetainInstance(false);
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		rootView = inflater.inflate(R.layout.fragment_all_tiku_type4, null);
		initData();
		initView();
		requestData();
		return rootView;
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Resetting paging and both lists lets a recreated view start again from page one instead
		// of appending after stale rows.
		itemStart = 1;
		alllistBean.clear();
		listBean.clear();
	}



	private void initView() {
		imgBack = (ImageView)rootView.findViewById(R.id.imgBack);
		imgBack.setOnClickListener(this);
		rootView.findViewById(R.id.imgHome).setVisibility(View.INVISIBLE);
		textViewTitle = (TextView)rootView.findViewById(R.id.tv_title);
		textViewTitle.setText(typeName);
		
		refreshListView = (PullToRefreshListView)rootView.findViewById(R.id.pull_refresh_list);
		adapter = new AllTikuSearchListViewAdapter(getActivity(), alllistBean);
		refreshListView.setAdapter(adapter);//设置适配器
		refreshListView.setOnItemClickListener(this);//设置Item点击事件
		// BOTH enables pull-down, which reloads the first page, and pull-up, which loads the next
		// page.
		refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		//设置刷新监听
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				
				requestDataPullDown();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				
				requestData();
			}
		});
	}


	private void initData() {
		typeID = getArguments().getString("typeID");
		showName = getArguments().getString("showName");
		typeName = getArguments().getString("typeName");
	}
	@Override
	public void onClick(View v) {
		if(v == imgBack){
			((AllTikuTypeActivity)getActivity()).finishFourFragment();
		}
	}

	private Handler httpHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String webContent = NetUtils.getWebContent(msg);
			if (webContent != null) {
				getJsonData(webContent);
				
			} else {
				refreshListView.onRefreshComplete();
				if (pd != null) {
					pd.dismiss();
				}
				DialogUtil.showToast(getActivity(), "联网失败,请稍后重试");
			}
		}
	};
	private void requestData() {
		pd = new ProgressDialog(getActivity());
		pd.setMessage("Loading...");
		pd.show();
		if(HttpUtil.checkNet(getActivity())){
			// Asks for 15 rows from a one-based offset. With itemStart 3 the start is (3-1)*15+1 =
			// 31.
			String url = Constants.getTikuListByTypeID(15, (itemStart-1)*15 +1, typeID);
			String[] key = { "" };
			String[] value = { "" };
			NetUtils.getData(httpHandler, url, key, value);
			// getJsonData reads this flag when the reply message is handled, so it marks which
			// kind of request the next reply belongs to.
			isPullDown = false;
		}else{
			pd.dismiss();
			refreshListView.onRefreshComplete();
			DialogUtil.showToast(getActivity(), "联网失败,请稍后重试");
		}
	}
	private void requestDataPullDown() {
		if(HttpUtil.checkNet(getActivity())){
			// Always asks for the first 15 rows, and no progress dialog is shown for a pull-down.
			String url = Constants.getTikuListByTypeID(15, 1, typeID);
			String[] key = { "" };
			String[] value = { "" };
			NetUtils.getData(httpHandler, url, key, value);
			isPullDown = true;
		}else{
			refreshListView.onRefreshComplete();
			DialogUtil.showToast(getActivity(), "联网失败,请稍后重试");
		}
	}
	private void getJsonData(String webContent){
		if(ParseJsonUtils.parTiKuJson(webContent) != null){
			listBean.addAll(ParseJsonUtils.parTiKuJson(webContent));//获取json数据
		}
		// Pull-up replies are appended. Pull-down replies go first: old rows equal to a fresh row
		// are removed, the remaining old rows follow the fresh ones, and the result replaces the
		// list in place. For example, old A,B,C with fresh X,A gives X,A,B,C.
		if(!isPullDown){
			alllistBean.addAll(listBean);
		}else{
			alllistBean.removeAll(listBean);
			listBean.addAll(alllistBean);
			alllistBean.clear();
			alllistBean.addAll(listBean);
		}
		listBean.clear();//把缓存清空
		adapter.notifyDataSetChanged();
		refreshListView.onRefreshComplete();
		if(!isPullDown) itemStart += 1;
		pd.dismiss();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(),TiKuDetailActivity.class);
		// Looks up the bean by the row id the adapter reports and passes it to the detail screen
		// as the "bean" extra.
		TikuBean bean = alllistBean.get((int) id);
		intent.putExtra("bean", bean);
		startActivity(intent);
	}
	
}
