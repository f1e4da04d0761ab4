/*
 * Shows a drill-down list of question-bank categories fetched from a server, ending in papers that
 * open DoActivity. onCreate reads the intent and its serialized info map, builds the header and
 * list, then calls requestData, which queues a blocking POST on the task manager and posts the
 * reply back to httpHandler's thread for getJsonData to parse. A reply status of 1 means the rows
 * are subcategories, so a tap fetches the next level; status 2 means papers, so a tap launches
 * DoActivity. Each loaded level is pushed onto the parallel stacks totalLists, titlelist and
 * statuslist, and the back button or key pops them until one level remains, then finishes.
 */
package com.alrovia.tk;

import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.Toast;

import com.alrovia.R;
import com.alrovia.net.HttpUtil;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.tk.bean.TiKuFivethLevelBean;
import com.alrovia.tk.other.BaseActivity;
import com.alrovia.tk.util.NetUtils;
import com.alrovia.util.MD5Util;
import com.alrovia.util.ToolsUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExerciseActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	
	/**
	 * Map passed under "tiku_info_tag"; its keys supply the bank id, flag, menu button id, title
	 * and the paper limits copied into paper beans.
	 */
	private HashMap<String, String> infoMap;
	public String titleName;
	private String classTypeid;
	private String flag;
	private String Name;
	public String titleNamechange;
	public TextView titleTv;
	public ImageButton backBtn;
	
	private ProgressDialog pd;
	private FourthAdapter adapter;
	
	private String json;
	private String tiku_id;
	private String mmbId;
	/**
	 * One entry per successfully parsed level, kept in step with titlelist and statuslist so that
	 * back can restore a whole level.
	 */
	private ArrayList<ArrayList<TiKuFivethLevelBean>> totalLists = new ArrayList<ArrayList<TiKuFivethLevelBean>>();
	/**存储数据的bean集合**/
	private ArrayList<TiKuFivethLevelBean> lists = new ArrayList<TiKuFivethLevelBean>();
	private ArrayList<String> titlelist = new ArrayList<String>();
	/**存储数据的状态的集合**/
	private ArrayList<String> statuslist = new ArrayList<String>();
	/**获取状态**/
	private int status;
	private String typeName;
	private String questionName;
	private String tag;
	private String paperAnserNum;
	private String isBuy;
	private String allowVideoNum;
	
	/**
	 * True only until the first request, which takes its class type id and title from the intent
	 * instead of from a tapped row.
	 */
	private boolean isFirst = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.tiku_exercise);
		final Intent intent = getIntent();
		tag = intent.getStringExtra("tag");
		questionName = intent.getStringExtra("questionName");
		classTypeid = intent.getStringExtra("classTypeid");
		Name =  intent.getStringExtra("Name");
		// The map extra must be present: every field below is read from it without a null check.
		infoMap = (HashMap<String, String>) intent.getSerializableExtra("tiku_info_tag");//传递过来的map集合
		typeName = infoMap.get("text");
		flag = infoMap.get("flag");
		tiku_id = infoMap.get("tiku_id");
		mmbId =  infoMap.get("MenuManageButtonID");
		titleName = infoMap.get("text");
		paperAnserNum = infoMap.get("PaperAnserNum");
		allowVideoNum = infoMap.get("AllowVideoNum");
		
		initView();
		// The index is ignored on this first call because isFirst selects the intent's values.
		requestData(0);
	}
	
	/**请求数据**/
	private void requestData(final int index) {
		// The id and name are captured before queueing, so the request is not affected if lists
		// changes while it runs.
		final String typeId = isFirst ? classTypeid : lists.get(index).getClassTypeID();
		final String itemName = isFirst ? Name : lists.get(index).getName();
		// Cleared before queueing so that every later call reads the tapped row from lists.
		isFirst = false;
		pd = new ProgressDialog(this);
		pd.setMessage("Loading...");
		pd.show();
		TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
			
			@Override
			public void onTaskNumChanged(int taskNum) {
				
			}
			
			@Override
			public void execute() {
				// Runs the blocking POST inside the task; the result is posted to httpHandler,
				// which was created with the activity on the main thread, so parsing and view
				// updates happen there.
				final String result = getData(ExerciseActivity.this,tiku_id,typeId);
				/**回到主线程处理json数据**/
				httpHandler.post(new Runnable() {
					
					@Override
					public void run() {
						json = result;
						// Name is replaced only when the reply arrives, so getJsonData pushes the
						// tapped row's name as the new level title.
						Name = itemName;
						getJsonData(json);//处理服务器传回的json数据
					}
				});
			}
		});
		
	}
	
	/**http请求所需参数**/
	private String getData(Context context,String questionID,String ClassTypeid) {
		String url = "http://app.tiku.example/TK/TKTempHandle.ashx";
		ArrayList<NameValuePair> params = ToolsUtil.getPublicParams(context);
		params.add(new BasicNameValuePair("method", "GetTemp"));
		params.add(new BasicNameValuePair("questionID", questionID));
		params.add(new BasicNameValuePair("flag", flag));
		params.add(new BasicNameValuePair("ClassTypeid", ClassTypeid));
		params.add(new BasicNameValuePair("MenuManageButtonID", mmbId));
		// The token is MD5Util.md5To32 over the method name, the class type id and a fixed suffix,
		// so it differs for each ClassTypeid.
		params.add(new BasicNameValuePair("token", MD5Util.md5To32("GetTemp_" + ClassTypeid +"_SALT_PLACEHOLDER")));
		String jsonStr = HttpUtil.requestByPost(context, url, params);
		jsonStr = JSONTokener(jsonStr);
		return jsonStr;
	}
	
	public static String JSONTokener(String in) {  
	    // consume an optional byte order mark (BOM) if it exists  
	    if (in != null && in.startsWith("\ufeff")) {  
	        in = in.substring(1);  
	    }  
	    return in;  
	}  
	
	/**处理json数据**/
	private void getJsonData(String json) {
		try {
			// A local list shadows the field; the field is replaced only after the whole array
			// parses, so a failure leaves the shown level intact.
			ArrayList<TiKuFivethLevelBean> lists = new ArrayList<TiKuFivethLevelBean>();
			JSONObject jo = new JSONObject(json);
			// Any status other than 1 or 2 leaves this list empty, yet an empty level is still
			// pushed below.
			int status = jo.getInt("status");
			// info is not used further, but a missing key throws and the reply is treated as a
			// failure.
			String info = jo.getString("info");
			if (status == 1) {
				JSONArray ja = jo.getJSONArray("data");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jsonObj = ja.getJSONObject(i);
					// Status 1 rows carry ClassTypeid and Name; requestData later uses them for
					// the next level's request and title.
					String classTypeId = jsonObj.getString("ClassTypeid");
					String Name = jsonObj.getString("Name");
					TiKuFivethLevelBean tflb = new TiKuFivethLevelBean();
					tflb.setName(Name);
					tflb.setClassTypeID(classTypeId);
					lists.add(tflb);
				}
				
			} else if (status == 2) {
				JSONArray ja = jo.getJSONArray("data");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jsonObj = ja.getJSONObject(i);
					String PaperID = jsonObj.getString("typeID");
					String PaperName = jsonObj.getString("typeName");
					String paperType = jsonObj.getString("PaperType");
					String time_minite = jsonObj.getString("ExamCount");
					TiKuFivethLevelBean tflb = new TiKuFivethLevelBean();
					// org.json returns the text "null" for a JSON null, so a null ExamCount leaves
					// the bean's time unset.
					if (!time_minite.equals("null")) {
						tflb.setTime(time_minite);
					} 
					
					tflb.setName(PaperName);
					tflb.setId(PaperID);
					// These values come from infoMap and travel inside each bean, so DoActivity
					// receives them through the "bean_five" extra.
					tflb.setTypeName(typeName);
					tflb.setPaperType(paperType);
					tflb.setPaperAnserNum(paperAnserNum);
					tflb.setAllowVideoNum(allowVideoNum);
					tflb.setIsBuy(isBuy);
					lists.add(tflb);
				}
			}
			// The list, the status and all three stacks are updated together; onClick pops them in
			// step and relies on equal depths.
			this.lists = lists;
			this.status = status;
			statuslist.add(String.valueOf(status));
			totalLists.add(lists);
			// Notified after status is set so getView styles the rows for the new level.
			adapter.notifyDataSetChanged();
			// This is the field Name set by the posted runnable; the loop's Name went out of
			// scope.
			titleTv.setText(Name);
			titlelist.add(Name);
			pd.cancel();
		} catch (JSONException e) {
			e.printStackTrace();
			pd.cancel();
			Toast.makeText(ExerciseActivity.this, "Loading failed", Toast.LENGTH_SHORT).show();

		} catch (Exception e ) {
			pd.cancel();
			Toast.makeText(ExerciseActivity.this, "Loading failed", Toast.LENGTH_SHORT).show();

		}
	}
	
	/**初始化头**/
	private void initView() {
		// The back button is looked up inside the header container.
		backBtn = (ImageButton) findViewById(R.id.tiku_exercise_top).findViewById(R.id.header_back);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		titleTv = (TextView) findViewById(R.id.header_title);
		titleTv.setVisibility(View.VISIBLE);
		ListView exListView = (ListView) findViewById(R.id.tiku_exercise_listview);
		adapter = new FourthAdapter();
		exListView.setAdapter(adapter);
		exListView.setOnItemClickListener(this);
		exListView.setCacheColorHint(0);
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back:
			// Example: after the root and one subcategory load, the stacks hold 2 entries; back
			// drops to 1 and restores the root's rows, title and status, and a second back
			// finishes.
			if (totalLists.size() > 1) {
				totalLists.remove(totalLists.size()-1);
				lists = totalLists.get(totalLists.size()-1);
				adapter.notifyDataSetChanged();
				String s = titlelist.remove(titlelist.size()-1);
				String str = titlelist.get(titlelist.size()-1);
				titleTv.setText(str);
				statuslist.remove(statuslist.size()-1);
				// Restoring status makes tap handling and row styling match the restored level.
				status = Integer.parseInt(statuslist.get(statuslist.size()-1));
			} else {
				finish();
			}
			break;

		default:
			break;
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Status decides whether the position names a subcategory to fetch or a paper to open.
		if (status == 1) {
			requestData(position);
		} else if (status == 2) {
			TiKuFivethLevelBean tflb =  (TiKuFivethLevelBean)parent.getItemAtPosition(position);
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
		// Routing the back key through the header button gives both the same level-popping logic;
		// returning true stops the default finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backBtn.performClick();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**列表Adapter**/
	class FourthAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			// The adapter reads the activity's current lists field, so reassigning lists and
			// notifying is enough to switch levels.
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
			// Each row is inflated once and its child views cached in a HolderView tag that
			// recycled rows reuse.
			if (convertView == null) {
				mHolderView = new HolderView();
				convertView = LayoutInflater.from(ExerciseActivity.this).inflate(R.layout.tiku_fourth_level_page_item, null);
				mHolderView.adapterTv = (TextView) convertView.findViewById(R.id.fourth_tv);
				mHolderView.goneTv = (TextView) convertView.findViewById(R.id.fourth_count_tv);
				mHolderView.imgRightDir = (ImageView) convertView.findViewById(R.id.imgRightDir);
				mHolderView.indicator = (ImageView)convertView.findViewById(R.id.img_indicator);
				convertView.setTag(mHolderView);
			} else {
				mHolderView = (HolderView) convertView.getTag();
			}
			// Every styling property is set in each branch because recycled rows can come from a
			// level with the other status.
			if (status == 1) {
				mHolderView.goneTv.setVisibility(View.GONE);
				mHolderView.imgRightDir.setVisibility(View.VISIBLE);
				mHolderView.adapterTv.setText(lists.get(position).getName());
				mHolderView.adapterTv.setTextColor(Color.BLACK);
				mHolderView.indicator.setBackgroundResource(R.drawable.indicator_second);
				mHolderView.adapterTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textsize));
			} else if (status == 2) {
				mHolderView.goneTv.setVisibility(View.GONE);
				mHolderView.imgRightDir.setVisibility(View.GONE);
				mHolderView.adapterTv.setText(lists.get(position).getName());
				mHolderView.adapterTv.setTextColor(Color.parseColor("#576b95"));
				mHolderView.indicator.setBackgroundResource(R.drawable.item_indicator);
				mHolderView.adapterTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textsize));
			}
			return convertView;
		}

	}
	/**
	 * Caches a row's child views so getView avoids repeated lookups.
	 */
	class HolderView {
		public TextView adapterTv;
		public TextView goneTv;
		public ImageView imgRightDir;
		public ImageView indicator;
	}
	/**http加载json字串完成后的回调**/
	private Handler httpHandler = new Handler() {
		public void handleMessage(Message msg) {
			String strResult = NetUtils.getWebContent(msg);
			if(strResult != null) {
				getJsonData(strResult);
			} else {
				pd.cancel();
				
			}
		};
	};
}
