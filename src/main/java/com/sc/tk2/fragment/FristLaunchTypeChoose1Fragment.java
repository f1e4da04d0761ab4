/*
 * Lets the user choose question-bank categories on a first-launch screen through a server-loaded
 * category grid, a keyword search, and a list of followed categories kept in a local table.
 * onCreateView runs initData before initView, then fetches categories only when none are held yet.
 * Two handlers receive the network replies and fill the grid or the search list. The host
 * activity's progress dialog is shown before each request and cancelled when a reply is handled.
 * Tapping a search result follows that category, and a delete callback from the followed-list
 * adapter unfollows one after the user confirms.
 */
package com.sc.tk2.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.sc.tk.R;
import com.sc.tk.constants.Constants;
import com.sc.tk.net.HttpUtil;
import com.sc.tk.net.NetUtils;
import com.alrovia.tk.util.DialogUtil;
import com.sc.tk.utils.KeyBordUtils;
import com.sc.tk2.actionlistenner.OnAttentionTypeAdapterDeleteListenner;
import com.sc.tk2.activity.FirstLaunchTypeChooseAcivity;
import com.sc.tk2.adapter.FirstLaunchTypeListViewAdapter;
import com.sc.tk2.adapter.GridViewAdapter;
import com.sc.tk2.adapter.ListViewAdapter;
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

public class FristLaunchTypeChoose1Fragment extends Fragment implements
		AdapterView.OnItemClickListener,View.OnClickListener,OnAttentionTypeAdapterDeleteListenner,TextWatcher,View.OnKeyListener{
	private View rootView;
	/**
	 * Category maps keyed typeID, showName, typeName and tikuNum. The list lives on the fragment,
	 * so a rebuilt view reuses it instead of fetching again.
	 */
	private ArrayList<Map<String,String>> allList = new ArrayList<Map<String,String>>();
	/**
	 * Results of the latest search; each search reply clears it before it is refilled.
	 */
	private ArrayList<AttentionTypeBean> allSearchList = new ArrayList<AttentionTypeBean>();
	private Dialog dialog;
	/**
	 * Followed categories read from the local table, kept in step with that table on each add and
	 * delete.
	 */
	private ArrayList<AttentionTypeBean> attenBeanList;
	
	private ImageView imgViewClose,imgDel;
	private NoScrollGridView gridView;
	private GridViewAdapter adapter;
	private ListViewAdapter adapter2;//关注分类listView的adapter
	private FirstLaunchTypeListViewAdapter searchAdapter;
	private View layoutAtten;
	private NoScrollListView listViewAtten;
	
	//searching part
	private EditText editText;
	private ImageView imgViewSearch;
	private NoScrollListView listViewSearch;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_frist_launch1, null);
		initData();
		initView();
		// A request is sent only when the list is empty, because getJsonData appends to allList
		// rather than replacing it.
		if(allList.size() == 0){
			requestData();
		}else{
			adapter = new GridViewAdapter(getActivity(), allList);
			gridView.setAdapter(adapter);
		}
		return rootView;
	}
	
	public void initView(){
		//return
		imgViewClose = (ImageView)rootView.findViewById(R.id.imgView);
		imgViewClose.setOnClickListener(this);
		
		// 关注的分类
		layoutAtten = rootView.findViewById(R.id.layout3);// 得到关注分类的layout
		listViewAtten = (NoScrollListView) rootView.findViewById(R.id.listViewFollow);
		listViewAtten.setAdapter(adapter2);
		// Registers this fragment to receive onAttentionTypeAdapterDelete from the followed-list
		// adapter.
		adapter2.setDeleteListenner(this);//实例化接口
		listViewAtten.setOnItemClickListener(this);
		
		//search
		editText = (EditText)rootView.findViewById(R.id.edittext1);
		editText.addTextChangedListener(this);
		// Enter in the search box is handled in onKey, and text changes are handled in
		// afterTextChanged.
		editText.setOnKeyListener(this);
		imgDel = (ImageView)rootView.findViewById(R.id.imgView2);
		imgDel.setOnClickListener(this);
		imgViewSearch = (ImageView)rootView.findViewById(R.id.imgView2);
		listViewSearch = (NoScrollListView)rootView.findViewById(R.id.listView_search);
		searchAdapter = new FirstLaunchTypeListViewAdapter(getActivity(), allSearchList);
		listViewSearch.setAdapter(searchAdapter);
		// The grid and the search list share this listener, and onItemClick tells them apart by
		// the AdapterView it receives.
		listViewSearch.setOnItemClickListener(this);
		
		gridView = (NoScrollGridView)rootView.findViewById(R.id.girdview);
		gridView.setOnItemClickListener(this);//实例化接口
	}
	
	/**
	 * initData must run before initView, which hands adapter2 to the attention list. layoutAtten
	 * is looked up here in the view just inflated.
	 */
	public void initData(){
		
		attenBeanList = AttentionTableUtil.readttentionType(getActivity());
		adapter2 = new ListViewAdapter(getActivity(), attenBeanList);
		layoutAtten = rootView.findViewById(R.id.layout3);
		// The followed section is hidden while the table holds no categories.
		if(attenBeanList.size()>0){
			layoutAtten.setVisibility(View.VISIBLE);
		}else{
			layoutAtten.setVisibility(View.GONE);
		}
	}
	
	private Handler httpHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A reply that arrives after the fragment has left its activity is dropped, because
			// every path below needs the activity.
			if (getActivity() == null) {
				return;
			}
			String webContent = NetUtils.getWebContent(msg);
			if (webContent != null) {
				getJsonData(webContent);
				
			} else {
				// Any exception from the cast or the dialog is swallowed, so a failed load leaves
				// the grid empty with no message.
				try {
					((FirstLaunchTypeChooseAcivity)getActivity()).pd.cancel();
				} catch (Exception e) {}
			}
		}
	};
	private void requestData() {
		if(HttpUtil.checkNet(getActivity())){
			((FirstLaunchTypeChooseAcivity)getActivity()).pd.show();
			String url = Constants.getClassType();
			String[] key = { "" };
			String[] value = { "" };
			NetUtils.getData(httpHandler, url, key, value);
		}else{
			DialogUtil.showToast(getActivity(), "联网失败,请稍候重试");
		}
	}
	private void getJsonData(String webContent){
		try {
			JSONObject jo = new JSONObject(webContent);
			// Only status 1 fills the list. Any other status, or a parse error, leaves allList
			// unchanged, and the dialog is cancelled after the try block on every path. ShowName
			// and TikuNum arrive capitalised but are stored under the lower-case keys that
			// onItemClick reads.
			int status = jo.getInt("status");
			if(status == 1){
				JSONArray ja = jo.getJSONArray("data");
				for(int i = 0;i<ja.length();i++){
					JSONObject jo2 = (JSONObject)ja.opt(i);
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
				// Switching to the grid also hides any search results still showing.
				if(allList!=null&&allList.size()>0){
					adapter = new GridViewAdapter(getActivity(), allList);
					gridView.setAdapter(adapter);//设置adapter
					listViewSearch.setVisibility(View.GONE);
					gridView.setVisibility(View.VISIBLE);
					((FirstLaunchTypeChooseAcivity)getActivity()).pd.cancel();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		((FirstLaunchTypeChooseAcivity)getActivity()).pd.cancel();
	}
	@Override
	public void onClick(View v) {
		// The close button asks the activity to close using the activity's own where value.
		if(v == imgViewClose){
			int where = ((FirstLaunchTypeChooseAcivity)getActivity()).where;
			((FirstLaunchTypeChooseAcivity)getActivity()).closeActivity(where);
		}
		if(v == imgDel){
			editText.setText("");
		}
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		
		// The grid is matched by view id and the search list by reference. Taps on the followed
		// list match neither branch and do nothing.
		if(R.id.girdview == arg0.getId()){
			Map<String, String> map = allList.get(arg2);
			((FirstLaunchTypeChooseAcivity)getActivity()).goToSecFragment(map.get("typeID"),map.get("showName"),map.get("typeName"));
		}else if(arg0 == listViewSearch){
			AttentionTypeBean bean = allSearchList.get(arg2);
			// A category that is already followed is skipped, so a second tap adds no duplicate to
			// the table or the list.
			if(!AttentionTableUtil.hasExit(getActivity(), bean)){
				AttentionTableUtil.insertAttention(getActivity(), bean);
				attenBeanList.add(bean);
				adapter2.notifyDataSetChanged();
				((FirstLaunchTypeChooseAcivity) getActivity()).enableBtnOK(true);//在关注分类中添加分类时  使按钮可以点击
				// The section may have been hidden by initData or by unfollowing the last
				// category.
				if(layoutAtten.getVisibility() == View.GONE){
					layoutAtten.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	@Override
	public void onAttentionTypeAdapterDelete(final int position) {
		
		// The position is captured when the delete is requested and used only when the user
		// confirms.
		dialog = DialogUtil.showAlert(getActivity(), "提示", "是否要取消关注该分类?", "确认", "取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				String delID = attenBeanList.get(position).getTypeID();
				attenBeanList.remove(position);
				adapter2.notifyDataSetChanged();
				AttentionTableUtil.deleteOneAttentionType(getActivity(), delID);
				// Removing the last followed category hides the section and disables the
				// activity's OK button, which reverses what onItemClick does on an add.
				if(attenBeanList.size() == 0){
					layoutAtten.setVisibility(View.GONE);
					((FirstLaunchTypeChooseAcivity)getActivity()).enableBtnOK(false);
				}
				DialogUtil.showToast(getActivity(), "成功取消该关注分类");
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
	}
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only the key-down of Enter starts a search, so the matching key-up does not search a
		// second time.
		if(v == editText && keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN){
			String searchContent = editText.getText().toString();
			if(searchContent == null||searchContent.equals("")){
				DialogUtil.showToast(getActivity(), "请输入要搜索的关键字");
			}else{
				requestSearchData(searchContent);
			}
		}
			
		// Returning false leaves every key, Enter included, to the EditText's own handling.
		return false;
	}
	private void requestSearchData(String searchContent) {
		if(HttpUtil.checkNet(getActivity())){
			((FirstLaunchTypeChooseAcivity)getActivity()).pd.show();
			String url = Constants.getSearchTypeUrl(searchContent);
			String[] key = { "" };
			String[] value = { "" };
			NetUtils.getData(httpSearchHandler, url, key, value);
		}else{
			DialogUtil.showToast(getActivity(), "联网失败,请稍候重试");
		}
	}
	private Handler httpSearchHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (getActivity() == null) {
				return;
			}
			String webContent = NetUtils.getWebContent(msg);
			if (webContent != null) {
				getJsonSearchData(webContent);
				
			} else {
				((FirstLaunchTypeChooseAcivity)getActivity()).pd.cancel();
			}
		}
	};
	private void getJsonSearchData(String webContent){
		// Old results are cleared before parsing, so a reply with another status or a parse error
		// leaves the search list empty.
		allSearchList.clear();
		searchAdapter.notifyDataSetChanged();
		try {
			JSONObject jo = new JSONObject(webContent);
			int status = jo.getInt("status");
			if(status == 1){
			JSONArray ja = jo.getJSONArray("data");
				for(int i = 0;i<ja.length();i++){
					JSONObject jo2 = (JSONObject)ja.opt(i);
					String typeID = jo2.getString("typeID");
					String showName = jo2.getString("ShowName");
					String typeName = jo2.getString("typeName");
					String tikuNum = jo2.getString("TikuNum");
					allSearchList.add(new AttentionTypeBean(typeID, showName, typeName, "0", tikuNum));
				}
				searchAdapter.notifyDataSetChanged();
				// A successful search replaces the grid with the result list until the search box
				// is emptied.
				listViewSearch.setVisibility(View.VISIBLE);
				gridView.setVisibility(View.GONE);
			}else{
				DialogUtil.showToast(getActivity(), "暂无相关信息");
			}
			((FirstLaunchTypeChooseAcivity)getActivity()).pd.cancel();
			// The keyboard is hidden only when the reply parses. A parse error cancels the dialog
			// but leaves the keyboard open.
			KeyBordUtils.hideSoftKeyBord(getActivity(), editText);
		} catch (JSONException e) {
			e.printStackTrace();
			searchAdapter.notifyDataSetChanged();
			((FirstLaunchTypeChooseAcivity)getActivity()).pd.cancel();
		}
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}
	@Override
	public void afterTextChanged(Editable s) {
		String text = editText.getText().toString();
		// Emptying the box hides the delete icon and the search results and brings the grid back.
		// Any text shows the delete icon.
		if(text==null ||text.equals("")){
			imgDel.setVisibility(View.GONE);
			listViewSearch.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);
		}else{
			imgDel.setVisibility(View.VISIBLE);
		}
	}
	
}
