/*
 * Shows the second step of the area picker: the cities whose pcode matches the province code
 * passed in the "pcode" extra. Cities load on a background task, and the handler then builds the
 * list and a header showing the stored city from EditDataActivity.area when it is in that list.
 * Tapping a city posts an XAreaEvent holding only the city name and opens ProvinceCityDictActivity
 * for a result with that city's code. An OK from it finishes this screen with OK, while the back
 * key and the title bar finish with RESULT_CANCELED.
 */
package com.alrovia.area;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alrovia.R;
import com.alrovia.hudong.EditDataActivity;
import com.alrovia.util.Request_Result_Code;
import com.alrovia.util.ToolsUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ProvinceCityActivity extends Activity {
	private ListView lv_province_city;
	private String pcode;
	private List<AreaItem> list = new ArrayList<AreaItem>();
	private AreaAdapter cityAdapter;
	private SQLiteDatabase db;
	/**
	 * 标题
	 */
	private View area_top_layout;
	/**
	 * 当前省市
	 */
	private LinearLayout ll_location_header;
	private TextView tv_current_province_city;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_province_city);
		// May be null or empty; initCity then loads nothing and the list stays empty.
		pcode = getIntent().getStringExtra("pcode");
		lv_province_city = (ListView) findViewById(R.id.lv_province_city);
		ll_location_header = (LinearLayout) findViewById(R.id.ll_location_header);
		tv_current_province_city = (TextView) findViewById(R.id.tv_current_province_city);
		area_top_layout = findViewById(R.id.area_top_layout);
		ToolsUtil.exDo(ProvinceCityActivity.this, area_top_layout, new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				setResult(RESULT_CANCELED, intent);
				finish();
			}
		});
		((TextView) area_top_layout.findViewById(R.id.top_title)).setText("选择地区");
		// 后台线程中读取城市
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				initCity(pcode);
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// Sent only after initCity returns, so the adapter is built from the finished
				// list.
				handler.sendEmptyMessage(MSG_UPDATE);
			}
		}.execute();
	}
	/**
	 * The value differs per screen but only tags the message; handleMessage ignores it.
	 */
	private final int MSG_UPDATE = 0x91;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			initAdapter();
			initViews();
		}
	};
	private void initAdapter() {
		cityAdapter = new AreaAdapter(ProvinceCityActivity.this, list);
		lv_province_city.setAdapter(cityAdapter);
		lv_province_city.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AreaItem ai = list.get(position);
				// This local pcode is the tapped city's own code, which becomes the parent code
				// for the district query.
				String pcode = ai.getPcode();
				// 结果传递
				XAreaEvent xae = new XAreaEvent();
				// Only city is set; the province name went out in ProvinceActivity's earlier
				// event, and each event carries one level with the rest null.
				xae.city = ai.getName();
				xae.country = null;
				xae.dict = null;
				xae.province = null;
				EventBus.getDefault().post(xae);
				Intent intent = new Intent(ProvinceCityActivity.this, ProvinceCityDictActivity.class);
				intent.putExtra("pcode", pcode);
				intent.putExtra("LEFT_TITLE", "返回");
				startActivityForResult(intent, Request_Result_Code.REQUEST_CODE_DICT);
			}
		});
	}
	private void initViews() {
		try {
			// The header shows only when the stored city name is found in this province's list; an
			// empty stored city leaves its visibility untouched, and unlike ProvinceActivity this
			// header gets no click action.
			if (!TextUtils.isEmpty(EditDataActivity.area.city)) {
				// 判断一下现有城市是否在列表中
				AreaItem ai = EditDataActivity.isInList(list, EditDataActivity.area.city);
				if (ai != null) {
					ll_location_header.setVisibility(View.VISIBLE);
					tv_current_province_city.setText(EditDataActivity.area.city);
				} else {
					ll_location_header.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			// 吞掉它
			ll_location_header.setVisibility(View.GONE);
		}
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// REQUEST_CODE_DICT is the district screen, and its OK means a district was chosen. This step then
		// closes with OK, and ProvinceActivity does the same.
		if (requestCode == Request_Result_Code.REQUEST_CODE_DICT) {
			if (resultCode == RESULT_OK) {
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The result is set before finishing, so ProvinceActivity stays open on a cancel.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			setResult(RESULT_CANCELED, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * 初始化城市
	 * @param pcode
	 */
	public void initCity(String pcode) {
		if (!TextUtils.isEmpty(pcode)) {
			// The list is cleared only when pcode is non-empty.
			list.clear();
			AreaDBManager.getinstance(ProvinceCityActivity.this);
			db = AreaDBManager.getDatabase();
			Cursor cursor = null;
			try {
				String sql = "select * from city where pcode=?";
				cursor = db.rawQuery(sql, new String[] { pcode });
				// Same read as ProvinceActivity.initProvinces: every row but the last in the loop,
				// the last after it, the name decoded as GBK from column 2; an empty result throws
				// on the first read and the catch leaves the list cleared.
				cursor.moveToFirst();
				while (!cursor.isLast()) {
					String code = cursor.getString(cursor.getColumnIndex("code"));
					byte[] bytes = cursor.getBlob(2);
					String name = new String(bytes, "gbk");
					AreaItem ai = new AreaItem();
					ai.setName(name);
					ai.setPcode(code);
					list.add(ai);
					cursor.moveToNext();
				}
				// last
				String code = cursor.getString(cursor.getColumnIndex("code"));
				byte[] bytes = cursor.getBlob(2);
				String name = new String(bytes, "gbk");
				AreaItem ai = new AreaItem();
				ai.setName(name);
				ai.setPcode(code);
				list.add(ai);
			} catch (Exception e) {
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}
}
