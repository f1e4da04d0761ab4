/*
 * Shows the first step of a three-level area picker. Province rows load from the local area
 * database on a background task; the list is then filled, and a shortcut header appears when the
 * area already stored in EditDataActivity.area is found in it. Choosing a province posts an
 * XAreaEvent carrying only the province name and opens ProvinceCityActivity for a result, and an
 * OK from there closes this screen with OK. Meanwhile a timer polls a bound service for a location
 * string, and tapping that string posts a full province, city and district event and finishes at
 * once. The service is bound in onResume, and both timer and binding are released in onDestroy.
 */
package com.alrovia.area;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrovia.R;
import com.alrovia.hudong.EditDataActivity;
import com.alrovia.util.Request_Result_Code;
import com.alrovia.util.ToolsUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.alrovia.f2f.aidl.IF2f;

public class ProvinceActivity extends Activity {
	private ListView lv_province;
	/**
	 * Filled by initProvinces on the background task and handed as-is to AreaAdapter, so it must
	 * be complete before MSG_UPDATE is handled.
	 */
	List<AreaItem> provinceList = new ArrayList<AreaItem>();
	private SQLiteDatabase db;
	private AreaAdapter myAdapter;
	private F2fConn f2fConn;
	private Timer locationTimer;
	/**
	 * Set only in F2fConn.onServiceConnected; it stays null until the bind completes, and
	 * locationStart skips polling while it is null.
	 */
	private IF2f iF2f;
	/**
	 * 标题
	 */
	private View area_top_layout;
	/**
	 * 当前省份
	 */
	private LinearLayout ll_location_header;
	private TextView tv_current_province;
	/**
	 * 定位的省份
	 */
	private TextView tv_province_location;
	/**
	 * 定位后的区域
	 */
	private RelativeLayout rl_province_location;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_province);
		f2fConn = new F2fConn();
		lv_province = (ListView) findViewById(R.id.lv_province);
		ll_location_header = (LinearLayout) findViewById(R.id.ll_location_header);
		tv_current_province = (TextView) findViewById(R.id.tv_current_province);
		tv_province_location = (TextView) findViewById(R.id.tv_province_location);
		rl_province_location = (RelativeLayout) findViewById(R.id.rl_province_location);
		area_top_layout = findViewById(R.id.area_top_layout);
		// The title bar's back action cancels, the same as the hardware back key in onKeyDown.
		ToolsUtil.exDo(ProvinceActivity.this, area_top_layout, new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				setResult(RESULT_CANCELED, intent);
				finish();
			}
		});
		((TextView) area_top_layout.findViewById(R.id.top_title)).setText("选择地区");
		// 后台线程中读取省份
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				initProvinces();
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// onPostExecute runs on the main thread only after initProvinces has returned, so
				// the handler builds views from a fully loaded list.
				handler.sendEmptyMessage(MSG_UPDATE);
			}
		}.execute();
		// 每 5 秒尝试定位
		locationTimer = new Timer();
		// First poll after 3000 ms, then every 5000 ms, on the timer's own thread rather than the
		// UI thread.
		locationTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				locationStart();
			}
		}, 3000, 5000);
		// 点击定位结果
		rl_province_location.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 拿到地区
				String loc = tv_province_location.getText().toString().trim();
				if (!TextUtils.isEmpty(loc)) {
					// Only a string of exactly three space-separated parts is accepted; e.g. "A B
					// C" gives province A, city B, district C, while two parts, or a doubled space
					// that yields an empty fourth part, make the tap do nothing.
					String[] parts = loc.split(" ");
					if (parts != null && parts.length == 3) {
						String strProvince = parts[0];
						String strCity = parts[1];
						String strDict = parts[2];
						XAreaEvent xae = new XAreaEvent();
						xae.city = strCity;
						xae.country = null;
						xae.dict = strDict;
						xae.province = strProvince;
						// This event carries all three levels at once, unlike the one-field events
						// of the list screens, and the screen finishes without opening the city
						// step.
						EventBus.getDefault().post(xae);
						Intent intent = new Intent();
						setResult(RESULT_OK, intent);
						finish();
					}
				}
			}
		});
	}
	/**
	 * Called from the timer thread, so the binder call runs off the UI thread and only the
	 * TextView update is posted back with runOnUiThread; an empty reply leaves the previous text
	 * in place.
	 */
	protected void locationStart() {
		try {
			if (iF2f != null) {
				final String loc = iF2f.getLocationDetail();
				if (!TextUtils.isEmpty(loc)) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							tv_province_location.setText(loc);
						}
					});
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// REQUEST_CODE_CITY is the city screen started by gotoNext. It returns OK only after a district is
		// picked, so this screen then closes with OK too. A cancel there leaves this list open.
		if (requestCode == Request_Result_Code.REQUEST_CODE_CITY) {
			if (resultCode == RESULT_OK) {
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Binding here rather than in onCreate repeats the bind on each resume with the same
		// connection object.
		bindF2fService();
	}
	@Override
	protected void onDestroy() {
		// The timer is cancelled first, so no further poll reaches iF2f after the service is
		// released.
		locationTimer.cancel();
		unbindF2fService();
		super.onDestroy();
	}
	/**
	 * Only tags the message; handleMessage does not check msg.what.
	 */
	private final int MSG_UPDATE = 0x90;
	/**
	 * Created on the main thread as a field initializer, so handleMessage runs on the UI thread
	 * and may touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			initAdapter();
			initViews();
		}
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// setResult and finish happen before super handles the key, so the caller sees
		// RESULT_CANCELED.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			setResult(RESULT_CANCELED, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	private void initAdapter() {
		myAdapter = new AreaAdapter(ProvinceActivity.this, provinceList);
		lv_province.setAdapter(myAdapter);
		lv_province.setDivider(null);
		lv_province.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads the tapped item from provinceList, the same list the adapter was built on.
				AreaItem ai = provinceList.get(position);
				gotoNext(ai);
			}
		});
	}
	private void initViews() {
		try {
			// 取出现在省份
			if (!TextUtils.isEmpty(EditDataActivity.area.province)) {
				// 判断一下现有省份是否在列表中
				AreaItem ai = EditDataActivity.isInList(provinceList, EditDataActivity.area.province);
				if (ai != null) {
					ll_location_header.setVisibility(View.VISIBLE);
					tv_current_province.setText(EditDataActivity.area.province);
				} else {
					ll_location_header.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			// 吞掉它
			ll_location_header.setVisibility(View.GONE);
		}
		ll_location_header.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The lookup is repeated on each click, so it uses whatever province
				// EditDataActivity.area holds at that moment; no match means the click does
				// nothing.
				AreaItem ai = EditDataActivity.isInList(provinceList, EditDataActivity.area.province);
				if (ai != null) {
					gotoNext(ai);
				}
			}
		});
	}
	/**
	 * 选中省份后进入城市列表
	 * @param ai
	 */
	private void gotoNext(AreaItem ai) {
		// The province's own code is passed as "pcode" because ProvinceCityActivity selects cities
		// whose pcode column equals it; the event, posted before the city screen opens, holds only
		// the province name with the other fields null.
		String pcode = ai.getPcode();
		// 结果传递
		XAreaEvent xae = new XAreaEvent();
		xae.city = null;
		xae.country = null;
		xae.dict = null;
		xae.province = ai.getName();
		EventBus.getDefault().post(xae);
		Intent intent = new Intent(ProvinceActivity.this, ProvinceCityActivity.class);
		intent.putExtra("pcode", pcode);
		intent.putExtra("LEFT_TITLE", "返回");
		startActivityForResult(intent, Request_Result_Code.REQUEST_CODE_CITY);
	}
	/**
	 * 初始化省份
	 */
	public void initProvinces() {
		AreaDBManager.getinstance(ProvinceActivity.this);
		db = AreaDBManager.getDatabase();
		provinceList.clear();
		Cursor cursor = null;
		try {
			String sql = "select * from province";
			cursor = db.rawQuery(sql, null);
			// Rows are added inside the loop until the cursor reaches the last row, and the last
			// row is added after the loop, so each row is added once; with an empty result the
			// first read throws and the empty catch leaves the list cleared.
			cursor.moveToFirst();
			while (!cursor.isLast()) {
				String code = cursor.getString(cursor.getColumnIndex("code"));
				// The code is found by column name, but the name is taken from column index 2 as
				// raw bytes decoded as GBK; a failure here stops the read, keeping the rows added
				// so far.
				byte[] bytes = cursor.getBlob(2);
				String name = new String(bytes, "gbk");
				AreaItem myListItem = new AreaItem();
				myListItem.setName(name);
				myListItem.setPcode(code);
				provinceList.add(myListItem);
				cursor.moveToNext();
			}
			// last
			String code = cursor.getString(cursor.getColumnIndex("code"));
			byte[] bytes = cursor.getBlob(2);
			String name = new String(bytes, "gbk");
			AreaItem myListItem = new AreaItem();
			myListItem.setName(name);
			myListItem.setPcode(code);
			provinceList.add(myListItem);
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	private class F2fConn implements ServiceConnection {
		public void onServiceConnected(ComponentName name, IBinder service) {
			// asInterface wraps the binder for the timer's polling calls.
			iF2f = net.alrovia.f2f.aidl.IF2f.Stub.asInterface(service);
		}
		/**
		 * Does nothing, so iF2f keeps the last proxy after a disconnect; polls through it can
		 * throw RemoteException, which locationStart catches and logs.
		 */
		public void onServiceDisconnected(ComponentName name) {
		}
	}
	/**
	 * Releases the binding and clears the connection, so a later unbindF2fService has nothing to
	 * unbind.
	 */
	public void onF2fDestroy() {
		//释放服务
		unbindF2fService();
		f2fConn = null;
	}
	public void bindF2fService() {
		try {
			// Bound by action name within this app's package. A failure is only logged, and iF2f stays null.
			Intent intent = new Intent("net.alrovia.f2f.openF2fService");
			intent.setPackage(getPackageName());
			bindService(intent, f2fConn, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void unbindF2fService() {
		try {
			// The null check together with clearing f2fConn makes a second call, e.g. onF2fDestroy
			// followed by onDestroy, skip unbindService.
			if (f2fConn != null) {
				unbindService(f2fConn);
			}
			f2fConn = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
