/*
 * Shows one level of a question-bank list. It reads the category map passed in its arguments,
 * fetches that category's entries over the network by its child_id, and lists each entry's name
 * and question count. onCreate starts the request before any view exists, and the response arrives
 * on httpHandler. getJsonData then appends beans to lists, which FourthAdapter renders. A tapped
 * row's bean is sent as a Message to the host TiKuActivity's handler, and the back button pops the
 * fragment back stack.
 */
package com.sc.tk.tiku.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.sc.tk.R;
import com.sc.tk.bean.TiKuFivethLevelBean;
import com.sc.tk.constants.Constants;
import com.sc.tk.net.NetUtils;
import com.sc.tk.tiku.activity.TiKuActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TiKuFourthFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private String name;

	/**
	 * Category map received under Constants.KEY_THIRD_INFO; child_id keys the request and
	 * child_text becomes the header title.
	 */
	private HashMap<String, String> mInfo;
	private static final String CHILD_TEXT = "child_text";
	private static final String CHILD_ID = "child_id";
	private ProgressDialog pd;
	private FourthAdapter mFourthAdapter;
	private Handler mHandler;

	/**
	 * Rows shown by FourthAdapter. They are only appended to and never cleared, so each parsed
	 * response adds to what is already there.
	 */
	private ArrayList<TiKuFivethLevelBean> lists = new ArrayList<TiKuFivethLevelBean>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The host must be a TiKuActivity, otherwise this cast throws; its handler receives the
		// row-click messages.
		mHandler = ((TiKuActivity) getActivity()).getmHandler();

		Bundle oldBundle = this.getArguments();
		mInfo = (HashMap<String, String>) oldBundle
				.getSerializable(Constants.KEY_THIRD_INFO);
		
		// The request starts here, before onCreateView, so the response handler depends on
		// initView having created mFourthAdapter by the time it runs.
		requestData();
	}

	private void requestData() {
		pd = new ProgressDialog(getActivity());
		pd.setMessage("Loading...");
		pd.show();
		// 请求url
		String url = "http://mobile.quizbank.example/index.php/Admin/Type/getType_four";
		// 参数key
		String[] key = new String[] { "id" };
		// 参数value
		String[] value = new String[] { mInfo.get(CHILD_ID) };

		// 调用网络请求
		NetUtils.getData(httpHandler, url, key, value);
	}

	/**
	 * Receives the NetUtils result; when getWebContent yields null, nothing is parsed and the
	 * progress dialog stays on screen.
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
	 * Only status 1 adds rows; any other status adds none, and a JSONException stops the loop with
	 * earlier entries kept. Both paths still dismiss the dialog and refresh the adapter.
	 */
	private void getJsonData(String webContent) {
		try {
			JSONObject jo = new JSONObject(webContent);
			int status = jo.getInt("status");
			if (status == 1) {
				JSONArray ja = jo.getJSONArray("data");
				for (int i = 0; i < ja.length(); i++) {
					// Each entry needs QuestionID, QuestionName and QuestionCount; a missing key
					// throws and ends the loop.
					JSONObject jo2 = (JSONObject) ja.opt(i);
					String qID = jo2.getString("QuestionID");
					String qName = jo2.getString("QuestionName");
					String qCount = jo2.getString("QuestionCount");
					TiKuFivethLevelBean tkflBean = new TiKuFivethLevelBean();
					tkflBean.setName(qName);
					tkflBean.setId(qID);
					tkflBean.setCount(qCount);
					lists.add(tkflBean);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		pd.dismiss();
		mFourthAdapter.notifyDataSetChanged();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.tiku_fourth_level_page, null);
		initView(mView);
		return mView;
	}

	private void initView(View v) {
		name = mInfo.get("child_text");

		View topView = v.findViewById(R.id.fourth_top);
		ImageButton backBtn = (ImageButton) topView
				.findViewById(R.id.header_back);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);

		TextView headerTv = (TextView) topView.findViewById(R.id.header_title);
		headerTv.setText(name);

		ListView fourthListView = (ListView) v
				.findViewById(R.id.fourth_listview);
		mFourthAdapter = new FourthAdapter();
		fourthListView.setAdapter(mFourthAdapter);
		fourthListView.setOnItemClickListener(this);

		mFourthAdapter.notifyDataSetChanged();
	}

	class FourthAdapter extends BaseAdapter {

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

			if (convertView == null) {
				mHolderView = new HolderView();
				LayoutInflater mInflater = LayoutInflater
						.from(TiKuFourthFragment.this.getActivity());
				convertView = mInflater.inflate(
						R.layout.tiku_fourth_level_page_item, null);
				convertView.setTag(mHolderView);
			} else {

				// Reused rows carry their holder as the tag; the two TextViews are still looked up
				// again on every call below.
				mHolderView = (HolderView) convertView.getTag();
			}

			mHolderView.adapterTv = (TextView) convertView
					.findViewById(R.id.fourth_tv);
			mHolderView.adapterCountTv = (TextView) convertView
					.findViewById(R.id.fourth_count_tv);

			mHolderView.adapterTv.setText(lists.get(position).getName());
			// For example, a count of "25" shows as 共 25 题.
			mHolderView.adapterCountTv.setText("共 "
					+ lists.get(position).getCount() + " 题");
			return convertView;
		}

	}

	class HolderView {
		public TextView adapterTv;
		public TextView adapterCountTv;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// getItemAtPosition returns FourthAdapter.getItem, so the item is the TiKuFivethLevelBean
		// at that position in lists.
		TiKuFivethLevelBean tcifBean = (TiKuFivethLevelBean) parent
				.getItemAtPosition(position);
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putSerializable("key_tiku_five_level", tcifBean);
		msg.setData(bundle);
		// The bean travels in the message data under key_tiku_five_level with what 100000; the
		// activity handler decides what follows.
		msg.what = 100000;
		mHandler.sendMessage(msg);
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if (vId == R.id.header_back) {
			getActivity().getSupportFragmentManager().popBackStack();
		}
	}
}
