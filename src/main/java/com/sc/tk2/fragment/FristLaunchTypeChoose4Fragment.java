/*
 * Shows a fourth-level category screen. It reads the chosen type's id, name and display name from
 * the fragment arguments and loads the saved attention types from local storage. While no items
 * are held, it then posts the type id to the getType_four endpoint. The reply text comes back
 * through httpHandler to getJsonData, which checks the status and walks the returned data array.
 * The host activity's progress dialog is shown before the request and cancelled after parsing.
 */
package com.sc.tk2.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sc.tk.R;
import com.sc.tk.net.HttpUtil;
import com.sc.tk.net.NetUtils;
import com.alrovia.tk.util.DialogUtil;
import com.sc.tk2.activity.FirstLaunchTypeChooseAcivity;
import com.sc.tk2.adapter.ListViewAdapter;
import com.sc.tk2.bean.AttentionTypeBean;
import com.sc.tk2.dbmanager.AttentionTableUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FristLaunchTypeChoose4Fragment extends Fragment{

	private ArrayList<HashMap<String, String>> lists = new ArrayList<HashMap<String, String>>();
	private ArrayList<AttentionTypeBean> listBeans = new ArrayList<AttentionTypeBean>();
	private TextView textViewTitle;
	private ImageView imgBack,imgClose;
	private ListView listView;
	private ListViewAdapter adapter,adapter2;
	private View rootView;
	private String typeID;
	private String typeName;
	private ArrayList<AttentionTypeBean> attenBeanList;
	private ListView listViewAtten;
	private String name;
	private String showName;
	private static final String CHILD_ID = "child_id";
	private static final String CHILD_TEXT = "child_text";
	/**
	 * Built with the no-argument constructor, so it is bound to the Looper of the thread that
	 * creates the fragment, and handleMessage runs there. A null body from NetUtils.getWebContent
	 * ends handling without parsing.
	 */
	private Handler httpHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			String webContent = NetUtils.getWebContent(msg);
			if (webContent == null) {
				return;
			}
			getJsonData(webContent);
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView=inflater.inflate(R.layout.fragment_frist_launch4, null);
		// initData must run first, because initView sets the title from typeName, which is only
		// filled in here.
		initData();
		initView();
		
		// The request is skipped when lists already holds entries, so it only fires while lists is
		// empty.
		if(this.lists.size()==0)
		{
			requestData();
		}
		return rootView;
	}
	
	/**
	 * 实例化组件
	 */
	private void initView() {
		imgClose=(ImageView) rootView.findViewById(R.id.imgView);
		listViewAtten=(ListView) rootView.findViewById(R.id.listViewFollow);
		imgBack=(ImageView) rootView.findViewById(R.id.imgView2);
		textViewTitle=(TextView) rootView.findViewById(R.id.textView2);
		
		textViewTitle.setText(typeName);
		listView=(ListView) rootView.findViewById(R.id.listView);
		adapter=new ListViewAdapter(getActivity(), listBeans);
	}

	/**
	 * 获取
	 */
	private void initData() {
		// getArguments() must return a bundle set before the fragment is attached. Without
		// arguments this line throws, and a missing key gives a null string.
		typeID=getArguments().getString("typeID");
		showName=getArguments().getString("showName");
		typeName=getArguments().getString("typeName");
		attenBeanList=AttentionTableUtil.readttentionType(getActivity());
		adapter2=new ListViewAdapter(getActivity(), attenBeanList);
	}

	/*
	 * 联网获取题库，将id作为参数传给接口
	 */
	private void requestData() {
		// With no network only a toast appears, and neither the request nor the progress dialog
		// starts. Otherwise the host must be a FirstLaunchTypeChooseAcivity, whose pd field stays
		// shown until getJsonData cancels it.
		if (HttpUtil.checkNet(getActivity())) {
			((FirstLaunchTypeChooseAcivity) getActivity()).pd.show();
			String url = "http://api.quizbank.example/index.php/Admin/Type/getType_four";
			// key and value are parallel arrays, so key[i] is sent with value[i]; here that is the
			// single pair id=typeID.
			String[] key = { "id" };
			String[] value = {typeID};
			NetUtils.getData(httpHandler, url, key, value);
		} else {
			DialogUtil.showToast(getActivity(), "联网失败,请稍后重试");
		}
	}


	/**
	 * 解析子级分类
	 */
	private void getJsonData(String webContent) {

		try {
			JSONObject jo = new JSONObject(webContent);
			// Only a status of 1 leads to reading data. Any other status, or a JSONException from
			// a missing field, goes straight to cancelling the dialog, because the cancel sits
			// outside the try block.
			if (jo.getInt("status") == 1) {
				JSONArray ja = jo.getJSONArray("data");
				for (int i = 0; i < ja.length(); i++) {
					// Each element must be an object with QuestionID, QuestionName and
					// QuestionCount. A missing key throws JSONException, which stops the loop at
					// that element.
					JSONObject jo2 = (JSONObject) ja.opt(i);
					String qID = jo2.getString("QuestionID");
					String qName= jo2.getString("QuestionName");
					String qCount = jo2.getString("QuestionCount");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		((FirstLaunchTypeChooseAcivity) getActivity()).pd.cancel();
	}

	
}
