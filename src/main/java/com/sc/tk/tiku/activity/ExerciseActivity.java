/*
 * Browses a server-side tree of exercise categories as a stack of list levels. Each requestData
 * call sends questionID, flag and ClassTypeid to the getTemp endpoint. The response status decides
 * what the new level holds: status 1 gives child categories that can be tapped to descend, and
 * status 2 gives papers that open DoActivity. Each parsed level pushes its list, status and title
 * onto totalLists, statuslist and titlelist together. The back button and Back key pop all three
 * together until one level remains, and then finish the activity.
 */
package com.sc.tk.tiku.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sc.tk.R;
import com.sc.tk.activity.BaseActivity;
import com.sc.tk.bean.TiKuFivethLevelBean;
import com.sc.tk.net.NetUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 练习
public class ExerciseActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	public ImageButton backBtn;
	private FourthAdapter adapter;

	public TextView titleTv;
	public String titleName;
	public String titleNamechange;
	private HashMap<String, String> infoMap;

	private ProgressDialog pd;

	private String tiku_id, typeName;

	private String flag, classTypeid, Name, questionName, mmbId;
	private String paperAnserNum, allowVideoNum,isBuy, tag;
	/**
	 * Status of the level on screen. It drives both the row styling in FourthAdapter and what a
	 * tap does in onItemClick; its initial 0 matches neither branch.
	 */
	private int status;

	/**
	 * Stack of parsed levels; its last element is the list currently shown, which is also what
	 * lists refers to.
	 */
	private ArrayList<ArrayList<TiKuFivethLevelBean>> totalLists = new ArrayList<ArrayList<TiKuFivethLevelBean>>();
	private ArrayList<TiKuFivethLevelBean> lists = new ArrayList<TiKuFivethLevelBean>();
	/**
	 * Kept the same length as totalLists, one title and one status per level, so popping all three
	 * in onClick restores a consistent level.
	 */
	private ArrayList<String> titlelist = new ArrayList<String>();
	private ArrayList<String> statuslist = new ArrayList<String>();

	/**
	 * Makes the first request use classTypeid from the intent instead of a tapped item.
	 */
	private boolean isFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tiku_exercise);
		Intent intent = getIntent();
		tag = intent.getStringExtra("tag");
		questionName = intent.getStringExtra("questionName");
		classTypeid = intent.getStringExtra("classTypeid");
		Name = intent.getStringExtra("Name");
		infoMap = (HashMap<String, String>) intent
				.getSerializableExtra("tiku_info_tag");
		typeName = infoMap.get("text");
		flag = infoMap.get("flag");
		tiku_id = infoMap.get("tiku_id");
		mmbId = infoMap.get("MenuManageButtonID");
		titleName = infoMap.get("text");
		paperAnserNum = infoMap.get("PaperAnserNum");
		allowVideoNum = infoMap.get("AllowVideoNum");
		initView();
		requestData(0);

	}

	/**
	 * On the first call index is ignored. Later calls use the tapped child at index in the current
	 * lists for both the ClassTypeid sent and the next title.
	 */
	private void requestData(int index) {
		pd = new ProgressDialog(this);
		pd.setMessage("Loading...");
		// Not cancelable, so the dialog only closes through the response paths in httpHandler and
		// getJsonData.
		pd.setCancelable(false);
		pd.show();

		final String url = "http://tiku.example/index.php/Admin/Question/getTemp";

		String[] key;
		String[] value;
		if (isFirst == true) {
			key = new String[] { "questionID", "flag", "ClassTypeid" };
			value = new String[] { tiku_id, flag, classTypeid };
			isFirst = false;
		} else {
			key = new String[] { "questionID", "flag", "ClassTypeid" };
			value = new String[] { tiku_id, flag,
					lists.get(index).getClassTypeID() };
			// Name changes here, before the reply, and becomes the new level's title once the
			// response is parsed.
			Name = lists.get(index).getName();

		}

		// httpHandler is passed so the reply is processed in its handleMessage.
		NetUtils.getData(httpHandler, url, key, value);
	}

	private Handler httpHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String webContent = NetUtils.getWebContent(msg);
			if (webContent != null) {
				getJsonData(webContent);
			} else {
				// With no content, only the dialog closes; the levels, title and status stay as
				// they were.
				pd.cancel();
			}
		}
	};

	private void getJsonData(String webContent) {

		try {
			// A new list is parsed before it replaces lists, so the previous level's list object in
			// totalLists is left unchanged.
			ArrayList<TiKuFivethLevelBean> newLists = new ArrayList<TiKuFivethLevelBean>();
			JSONObject jo = new JSONObject(webContent);
			int newStatus = jo.getInt("status");
			// The status is recorded only once a response with status 1 or 2 has been parsed.
			String info = jo.getString("info");
			if (newStatus == 1) {
				JSONArray ja = jo.getJSONArray("data");

				for (int i = 0; i < ja.length(); i++) {
					JSONObject jsonObj = ja.getJSONObject(i);
					String classTypeId = jsonObj.getString("ClassTypeid");
					// This loop-local Name shadows the field, so the title set below still uses
					// the field.
					String Name = jsonObj.getString("Name");
					TiKuFivethLevelBean tflb = new TiKuFivethLevelBean();
					tflb.setName(Name);
					tflb.setClassTypeID(classTypeId);
					newLists.add(tflb);

				}
			} else if (newStatus == 2) {
				JSONArray ja = jo.getJSONArray("data");

				for (int i = 0; i < ja.length(); i++) {
					JSONObject jsonObj = ja.getJSONObject(i);
					String PaperID = jsonObj.getString("typeID");
					String PaperName = jsonObj.getString("typeName");
					String paperType = jsonObj.getString("PaperType");
					String time_minite = jsonObj.getString("ExamCount");

					TiKuFivethLevelBean tflb = new TiKuFivethLevelBean();
					// A JSON null ExamCount is read as the text "null", and then the bean's time
					// is left unset.
					if (!time_minite.equals("null")) {
						tflb.setTime(time_minite);

					}
					tflb.setName(PaperName);
					tflb.setId(PaperID);
					tflb.setTypeName(typeName);
					tflb.setPaperType(paperType);
					// Each paper bean carries the bank-wide values from the intent map so
					// DoActivity receives them in bean_five.
					tflb.setPaperAnserNum(paperAnserNum);
					tflb.setAllowVideoNum(allowVideoNum);
					tflb.setIsBuy(isBuy);
					newLists.add(tflb);
				}
			} else {
				pd.cancel();
				return;
			}

			lists = newLists;
			status = newStatus;
			statuslist.add(String.valueOf(status));
			totalLists.add(lists);
			adapter.notifyDataSetChanged();
			titleTv.setText(Name);
			titlelist.add(Name);
			pd.cancel();
		} catch (JSONException e) {
			e.printStackTrace();
			// the dialog is not cancelable, so close it on a malformed response
			pd.cancel();
		}
	}

	private void initView() {
		View topView = findViewById(R.id.tiku_exercise_top);
		backBtn = (ImageButton) topView.findViewById(R.id.header_back);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		titleTv = (TextView) findViewById(R.id.header_title);
		titleTv.setVisibility(View.VISIBLE);
		ListView exListView = (ListView) findViewById(R.id.tiku_exercise_listview);
		adapter = new FourthAdapter();
		exListView.setAdapter(adapter);
		exListView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int v_id = v.getId();
		switch (v_id) {
		case R.id.header_back:
			// With three levels, back removes the third and shows the second's list, title and
			// status. At one level it finishes instead.
			if (totalLists.size() > 1) {
				totalLists.remove(totalLists.size() - 1);
				lists = totalLists.get(totalLists.size() - 1);
				adapter.notifyDataSetChanged();

				String s = titlelist.remove(titlelist.size() - 1);
				String str = titlelist.get(titlelist.size() - 1);
				titleTv.setText(str);

				statuslist.remove(statuslist.size() - 1);

				// Restoring the previous status makes the rows and taps behave as category or
				// paper rows again.
				status = Integer.parseInt(statuslist
						.get(statuslist.size() - 1));

			} else {
				this.finish();
			}

			break;

		}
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
						.from(ExerciseActivity.this);
				convertView = mInflater.inflate(
						R.layout.tiku_fourth_level_page_item, null);
				mHolderView.adapterTv = (TextView) convertView
						.findViewById(R.id.fourth_tv);
				mHolderView.goneTv = (TextView) convertView
						.findViewById(R.id.fourth_count_tv);
				mHolderView.imgRightDir = (ImageView) convertView
						.findViewById(R.id.imgRightDir);
				convertView.setTag(mHolderView);
			} else {
				mHolderView = (HolderView) convertView.getTag();
			}
			// Category rows show the arrow in a teal color; paper rows hide it and use black. The
			// count view stays hidden in both modes.
			if (status == 1) {
				mHolderView.goneTv.setVisibility(View.GONE);
				mHolderView.imgRightDir.setVisibility(View.VISIBLE);
				mHolderView.adapterTv.setText(lists.get(position).getName());
				mHolderView.adapterTv
						.setTextColor(Color.parseColor("#008B8B"));
				mHolderView.adapterTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
						.getDimensionPixelSize(R.dimen.textsize));
			} else if (status == 2) {
				mHolderView.goneTv.setVisibility(View.GONE);
				mHolderView.imgRightDir.setVisibility(View.GONE);
				mHolderView.adapterTv.setText(lists.get(position).getName());
				mHolderView.adapterTv.setTextColor(Color.BLACK);
				mHolderView.adapterTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
						.getDimensionPixelSize(R.dimen.textsize));
			}
			return convertView;
		}
	}

	class HolderView {
		public ImageView imgRightDir;
		public TextView adapterTv;
		public TextView goneTv;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// In category mode a tap descends one level. In paper mode it opens DoActivity with the
		// bank id, tag, paper bean and menu button id.
		if (status == 1) {
			requestData(arg2);
		} else if (status == 2) {
			TiKuFivethLevelBean tflb = (TiKuFivethLevelBean) arg0
					.getItemAtPosition(arg2);
			Intent intent = new Intent(ExerciseActivity.this, DoActivity.class);
			intent.putExtra("tiku_id", tiku_id);
			intent.putExtra("tag", tag);
			intent.putExtra("bean_five", tflb);
			intent.putExtra("questionName", questionName);
			intent.putExtra("MenuManageButtonID", mmbId);
			startActivity(intent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through the header button so it pops a level; other keys keep their own handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backBtn.performClick();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
