/*
 * Shows one level of a category tree in a list and drills down within the same fragment. onCreate
 * takes the host TiKuActivity's handler and the parent entry from the arguments, then requests
 * that entry's children by child_id. The reply arrives on httpHandler and is parsed into maps
 * added to the current list. Tapping a leaf passes it to the activity as message 10000. Tapping
 * any other entry pushes the current level onto cachList and fetches the tapped entry's children,
 * and back pops cachList until it is empty, then leaves the fragment.
 */
package com.sc.tk.tiku.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.sc.tk.R;
import com.sc.tk.constants.Constants;
import com.sc.tk.net.NetUtils;
import com.sc.tk.tiku.activity.TiKuActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TiKuThrFragment extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener {
	
	//private ArrayList 是第几层。
	ArrayList<ArrayList<HashMap<String, String>>> cachList = new ArrayList<ArrayList<HashMap<String, String>>> ();
	// 请求网络回来的这一层的数据
	private ArrayList<HashMap<String, String>> lists = new ArrayList<HashMap<String, String>>(); 
	// 当前请求所对应的那一层的数据
	private ArrayList<HashMap<String, String>> requestList;
	/**
	 * A new dialog is created for each request and dismissed when the reply has been handled.
	 */
	private ProgressDialog pd;
	private ThrAdapter mThrAdapter;
	/**
	 * These keys are shared by the parsed child maps and mInfo, so the arguments entry must use
	 * CHILD_ID and CHILD_TEXT too.
	 */
	private static final String CHILD_ID = "child_id";
	private static final String CHILD_TEXT = "child_text";
	private static final String CHILD_ISCUN = "child_is_cun";
	private HashMap<String, String> mInfo;
	private Handler mHandler;
	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host activity must be a TiKuActivity, or this cast throws.
		mHandler = ((TiKuActivity)getActivity()).getmHandler();
		Bundle bundle = getArguments();
		mInfo = (HashMap<String, String>)bundle.getSerializable(Constants.KEY_THIRD_INFO);
		requestData();
	}
	
	private void requestData(){
		pd = new ProgressDialog(getActivity());
		pd.setMessage("Loading...");
		pd.show();
		// Parsed items are appended to whichever list was current when the request started;
		// onItemClick replaces lists before calling this method, so a new level fills the fresh
		// list.
		requestList = lists;
		String url = "http://tiku.example/index.php/Admin/Type/getType_three";
		String[] key = { "id" };
		String[] value = { mInfo.get(CHILD_ID)};
		NetUtils.getData(httpHandler, url, key, value);
	}
	
	private Handler httpHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A null result only dismisses the dialog and leaves the list as it was.
			String webContent = NetUtils.getWebContent(msg);
			if (webContent != null) {
				getJsonData(webContent);
			} else {
				pd.dismiss();
			}
		}

	};
	
	private void getJsonData(String webContent){
		try {
			JSONObject jo = new JSONObject(webContent);
			// When the status is not 1 nothing is added, but the adapter is still refreshed.
			if (jo.getInt("status") == 1) {
				JSONArray ja = jo.getJSONArray("data");
				for (int i = 0; i < ja.length(); i ++) {
					JSONObject jo2 = (JSONObject) ja.opt(i);
					String typeID = jo2.getString("typeID");
					String typeName = jo2.getString("typeName");
					String is_cun = jo2.getString("is_cun");
					HashMap<String, String> map = new HashMap<String, String>();
					map.put(CHILD_ID, typeID);
					map.put(CHILD_TEXT, typeName);
					map.put(CHILD_ISCUN, is_cun);
					requestList.add(map);
				}
			}
			mThrAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs after a JSON error as well, so the dialog never stays up after a reply.
		pd.dismiss();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.tiku_thr_level_page, null);
		initView(mView);
		return mView;
	}

	private void initView(View v) {
		View topView = v.findViewById(R.id.thr_top);
		ImageButton backBtn = (ImageButton) topView
				.findViewById(R.id.header_back);
		
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		TextView headerTv = (TextView) topView
				.findViewById(R.id.header_title);
		
		headerTv.setText(mInfo.get(CHILD_TEXT));
		ListView thrListView = (ListView) v
				.findViewById(R.id.thr_listview);
		mThrAdapter = new ThrAdapter();
		thrListView.setAdapter(mThrAdapter);
		thrListView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if (vId == R.id.header_back) {
			// The stack holds one list per level above the current one. For example, one
			// drill-down leaves size 1; back restores the top list and leaves size 0; a further
			// back pops the fragment.
			int dataSize = cachList.size();
			if (dataSize != 0) {
				lists = cachList.remove(dataSize - 1);
				mThrAdapter.notifyDataSetChanged();
			} else {
				getActivity().getSupportFragmentManager().popBackStack();
			}
		}
	}
	
	class HolderView{
		 public TextView adapterTv;
	}

	class ThrAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return lists.size();
		}

		@Override
		public Object getItem(int position) {
			return lists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView mHolderView;
			if(convertView == null){
				mHolderView = new HolderView();
				LayoutInflater mInflater = LayoutInflater.from(getActivity());
				convertView = mInflater.inflate(R.layout.tiku_thr_level_page_item,null);
				convertView.setTag(mHolderView);
			}else{
				mHolderView = (HolderView) convertView.getTag();
			}
			// The view is looked up on every call, so the holder only saves re-inflating the
			// layout.
			mHolderView.adapterTv = (TextView)convertView.findViewById(R.id.thr_tv);
			mHolderView.adapterTv.setText(lists.get(position).get(CHILD_TEXT));
			return convertView;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		@SuppressWarnings("unchecked")
		HashMap<String, String> map = (HashMap<String, String>) parent.getItemAtPosition(position);
		
		Message msg = new Message();
		// is_cun "0" marks a leaf; the tapped map goes to the activity's handler under
		// KEY_THIRD_INFO and the list stays unchanged.
		if (map.get(CHILD_ISCUN).equals("0")) {
			msg.what = 10000;
			Bundle bundle = new Bundle();
			bundle.putSerializable(Constants.KEY_THIRD_INFO, map);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
			
		} else {
			// 缓存当前层，再请求被点击项的下一层
			cachList.add(lists);
			lists = new ArrayList<HashMap<String, String>>();
			// The tapped entry becomes the parent, so requestData sends its child_id.
			mInfo = map;
			requestData();
		}
	}
}
