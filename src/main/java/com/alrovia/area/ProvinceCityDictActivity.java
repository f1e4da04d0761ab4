/*
 * Shows the last step of the area picker: the districts whose pcode equals the city code passed in
 * the "pcode" extra. They load on a background task, and the handler then fills the list and shows
 * the stored district from EditDataActivity.area as a header when it is in the list. Tapping a
 * district posts an XAreaEvent with only its name and finishes with RESULT_OK, which closes the
 * city and province screens in turn. The back key and the title bar finish with RESULT_CANCELED,
 * which returns to the city list.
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
import com.alrovia.util.ToolsUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ProvinceCityDictActivity extends Activity {
	private ListView lv_province_city_dict;
	private String dict;
	private List<AreaItem> dictList = new ArrayList<AreaItem>();
	private AreaAdapter areaAdapter;
	private SQLiteDatabase db;
	/**
	 * 标题
	 */
	private View area_top_layout;
	/**
	 * 当前县区
	 */
	private LinearLayout ll_location_header;
	private TextView tv_current_province_city_dict;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_province_city_area);
		// Holds the city code from the "pcode" extra; a null or empty value means no districts are
		// queried and the list stays empty.
		dict = getIntent().getStringExtra("pcode");
		lv_province_city_dict = (ListView) findViewById(R.id.lv_province_city_dict);
		ll_location_header = (LinearLayout) findViewById(R.id.ll_location_header);
		tv_current_province_city_dict = (TextView) findViewById(R.id.tv_current_province_city_dict);
		area_top_layout = findViewById(R.id.area_top_layout);
		ToolsUtil.exDo(ProvinceCityDictActivity.this, area_top_layout, new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				setResult(RESULT_CANCELED, intent);
				finish();
			}
		});
		((TextView) area_top_layout.findViewById(R.id.top_title)).setText("选择地区");
		// 后台线程中读取县区
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				initArea(dict);
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// Posted after initArea finishes, so the adapter and header see the full list.
				handler.sendEmptyMessage(MSG_UPDATE);
			}
		}.execute();
	}
	private final int MSG_UPDATE = 0x92;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			initAdapter();
			initViews();
		}
	};
	private void initAdapter() {
		areaAdapter = new AreaAdapter(ProvinceCityDictActivity.this, dictList);
		lv_province_city_dict.setAdapter(areaAdapter);
		lv_province_city_dict.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AreaItem ai = dictList.get(position);
				// 结果传递
				XAreaEvent xae = new XAreaEvent();
				// Only dict is filled; the province and city names went out in the earlier
				// screens' events.
				xae.dict = ai.getName();
				xae.city = null;
				xae.country = null;
				xae.province = null;
				EventBus.getDefault().post(xae);
				Intent intent = new Intent();
				// This RESULT_OK is what makes ProvinceCityActivity finish through request code
				// REQUEST_CODE_DICT.
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			// Setting RESULT_CANCELED before finishing keeps ProvinceCityActivity open, since it
			// closes only on RESULT_OK.
			setResult(RESULT_CANCELED, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	protected void initViews() {
		try {
			// An empty stored district leaves the header's visibility as laid out, while a name
			// not in this city's list, or any exception, hides it.
			if (!TextUtils.isEmpty(EditDataActivity.area.dict)) {
				// 判断一下现有县区是否在列表中
				AreaItem ai = EditDataActivity.isInList(dictList, EditDataActivity.area.dict);
				if (ai != null) {
					ll_location_header.setVisibility(View.VISIBLE);
					tv_current_province_city_dict.setText(EditDataActivity.area.dict);
				} else {
					ll_location_header.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			// 吞掉它
			ll_location_header.setVisibility(View.GONE);
		}
	}
	/**
	 * 初始化县区
	 * @param pcode
	 */
	public void initArea(String pcode) {
		if (!TextUtils.isEmpty(pcode)) {
			dictList.clear();
			AreaDBManager.getinstance(ProvinceCityDictActivity.this);
			db = AreaDBManager.getDatabase();
			Cursor cursor = null;
			try {
				// Districts are the rows whose pcode equals the passed city code.
				String sql = "select * from district where pcode=?";
				cursor = db.rawQuery(sql, new String[] { pcode });
				// The loop reads each row until the last, which is read after the loop; an empty
				// result throws on the first read and the empty catch leaves dictList empty, and a
				// bad blob or missing column likewise stops reading with earlier rows kept.
				cursor.moveToFirst();
				while (!cursor.isLast()) {
					String code = cursor.getString(cursor.getColumnIndex("code"));
					byte[] bytes = cursor.getBlob(2);
					String name = new String(bytes, "gbk");
					AreaItem ai = new AreaItem();
					ai.setName(name);
					ai.setPcode(code);
					dictList.add(ai);
					cursor.moveToNext();
				}
				// last
				String code = cursor.getString(cursor.getColumnIndex("code"));
				byte[] bytes = cursor.getBlob(2);
				String name = new String(bytes, "gbk");
				AreaItem ai = new AreaItem();
				ai.setName(name);
				ai.setPcode(code);
				dictList.add(ai);
			} catch (Exception e) {
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}
}
