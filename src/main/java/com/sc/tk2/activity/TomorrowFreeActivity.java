/*
 * Shows tomorrow's free question banks: a countdown built from the current time and a list loaded
 * from the server. onCreate binds the views, starts a countdown that ticks once a second on
 * countDownHandler, then sends a request whose reply comes back to freehttpHandler.
 * getFreeJsonData turns the reply into TikuBean items in freelistBean, the same list the adapter
 * shows. Tapping an item opens TiKuDetailActivity with that bean.
 */
package com.sc.tk2.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sc.tk.R;
import com.sc.tk.activity.BaseActivity;
import com.sc.tk.constants.Constants;
import com.sc.tk.net.HttpUtil;
import com.sc.tk.net.NetUtils;
import com.alrovia.tk.util.DialogUtil;
import com.sc.tk.utils.StringUtils;
import com.sc.tk.utils.TimeUtils;
import com.sc.tk2.adapter.AllTikuSearchListViewAdapter;
import com.sc.tk2.bean.TikuBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 明日限免
 * 
 */
public class TomorrowFreeActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private AllTikuSearchListViewAdapter adapter;
	private ImageView imgBack;
	private View layoutContent;
	private TextView textViewNotice;
	private TextView textViewDayNum;
	private TextView textViewDay;
	private TextView textViewHour;
	private TextView textViewMinute;
	private TextView textViewSecond;
	private ListView listView;
	/**
	 * Shown while the request is running and cancelled once the reply has been handled, whether it
	 * failed or was parsed.
	 */
	private ProgressDialog pd;
	// 限免列表
	private ArrayList<TikuBean> freelistBean = new ArrayList<TikuBean>();

	/**
	 * Runs the countdown Runnable on the main thread, so the Runnable can update the TextViews
	 * directly.
	 */
	private Handler countDownHandler = new Handler();
	private Handler freehttpHandler = new Handler() {
		public void handleMessage(Message msg) {
			// A null body means the request failed, so the spinner is closed and a toast is shown
			// instead of parsing.
			String webContent = NetUtils.getWebContent(msg);
			if (webContent != null) {
				getFreeJsonData(webContent);
			} else {
				pd.cancel();
				DialogUtil.showToast(TomorrowFreeActivity.this, "联网失败,请稍后重试");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tomorrowfree);
		initView();
		requestFreeData();
	}

	@Override
	protected void onDestroy() {
		// Removes pending ticks so the self-posting countdown stops updating views after the
		// activity is gone.
		countDownHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	public void initView() {
		imgBack = (ImageView) findViewById(R.id.imgBack);
		imgBack.setOnClickListener(this);
		findViewById(R.id.imgHome).setVisibility(View.INVISIBLE);
		TextView tdTitle = (TextView) findViewById(R.id.tv_title);
		tdTitle.setText("明日限免题库");

		layoutContent = findViewById(R.id.layout_content);
		textViewNotice = (TextView) findViewById(R.id.textViewNotice);
		textViewDayNum = (TextView) findViewById(R.id.textViewDayNum);
		textViewDay = (TextView) findViewById(R.id.textViewDay);

		textViewHour = (TextView) findViewById(R.id.textViewHour);
		textViewMinute = (TextView) findViewById(R.id.textViewMinute);
		textViewSecond = (TextView) findViewById(R.id.textViewSecond);

		// Must run after the four time TextViews are bound, because the countdown reads and writes
		// their text.
		countDownTime();
		listView = (ListView) findViewById(R.id.listView);
		adapter = new AllTikuSearchListViewAdapter(this, freelistBean);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// The dialog is created here because requestFreeData, called after initView, shows it
		// straight away.
		pd = new ProgressDialog(this);
		pd.setMessage("Loading...");
		pd.setCanceledOnTouchOutside(false);
	}

	/**
	 * 倒计时 判断12点 改变时间
	 */
	private void countDownTime() {
		String currentHour = TimeUtils.getCurrentTimeInHour();
		// 当前小时是否小于12点
		if (Integer.parseInt(currentHour) < 12) {
			textViewDayNum.setText("1");
			int leftHour = 11 - Integer.valueOf(currentHour);
			textViewHour.setText(String.valueOf(leftHour));

			String currentMinute = TimeUtils.getCurrentTimeInMinute();
			String currentSecond = TimeUtils.getCurrentTimeInSecond();
			int leftMinute = 59 - Integer.valueOf(currentMinute);
			int leftSecond = 59 - Integer.valueOf(currentSecond);
			textViewMinute.setText(String.valueOf(leftMinute));
			textViewSecond.setText(String.valueOf(leftSecond));
			// 倒计时
			startCountDown();

		} else {
			textViewDayNum.setText("0");
			// Example at 14:15:30: day 0, hours 23 - 14 + 12 = 21, minutes 44, seconds 29.
			int leftHour = 23 - Integer.valueOf(currentHour) + 12;
			textViewHour.setText(String.valueOf(leftHour));

			String currentMinute = TimeUtils.getCurrentTimeInMinute();
			String currentSecond = TimeUtils.getCurrentTimeInSecond();
			int leftMinute = 59 - Integer.valueOf(currentMinute);
			int leftSecond = 59 - Integer.valueOf(currentSecond);
			textViewMinute.setText(String.valueOf(leftMinute));
			textViewSecond.setText(String.valueOf(leftSecond));

			// 倒计时
			startCountDown();
		}

	}
	
	/**
	 * 开始倒计时
	 */
	private void startCountDown(){
		// The countdown keeps its state only in the TextViews. Each tick parses their text and
		// decrements it, borrowing from the next larger unit when a unit reaches zero.
		Runnable run = new Runnable() {

			@Override
			public void run() {
				String strTempSecond = textViewSecond.getText().toString();
				if (Integer.valueOf(strTempSecond) > 0) {
					int time = Integer.valueOf(strTempSecond) - 1;
					textViewSecond.setText(String.valueOf(time));
				} else {// 秒等于0

					// 分钟
					String strTempMinute = textViewMinute.getText().toString();
					if (Integer.valueOf(strTempMinute) > 0) {
						int time = Integer.valueOf(strTempMinute) - 1;
						textViewMinute.setText(String.valueOf(time));
						textViewSecond.setText("59");

					} else {// 分钟等于0
						// 小时
						String strTempHour = textViewHour.getText().toString();
						if (Integer.valueOf(strTempHour) > 0) {
							int time = Integer.valueOf(strTempHour) - 1;
							textViewHour.setText(String.valueOf(time));
							textViewMinute.setText("59");
							textViewSecond.setText("59");

						} else {// 小时等于0
							// 天
							String strTempDay = textViewDayNum.getText()
									.toString();
							// A day that is left becomes 23 hours, 59 minutes and 59 seconds, and
							// the day count drops to 0.
							if (Integer.valueOf(strTempDay) > 0) {
								int time = 23;
								textViewDayNum.setText("0");
								textViewHour.setText(String.valueOf(time));
								textViewMinute.setText("59");
								textViewSecond.setText("59");

							} else {
								// All units are zero, so the display is set to zeros.
								countDownHandler.removeCallbacks(this);
								textViewDayNum.setText("0");
								textViewHour.setText("00");
								textViewMinute.setText("00");
								textViewSecond.setText("00");
								
							}
						}
					}

				}
				// Reposts itself, so a tick follows every second.
				countDownHandler.postDelayed(this, 1000L);

			}
		};

		countDownHandler.post(run);
	}

	// 请求免费数据
	private void requestFreeData() {
		// Without a network no request is sent and the dialog is never shown.
		if (HttpUtil.checkNet(this)) {
			pd.show();
			String url = Constants.getTomorrowFree();
			// The request is sent with a single empty key/value pair.
			String[] key = new String[] { "" };
			String[] value = new String[] { "" };
			NetUtils.getData(freehttpHandler, url, key, value);
		} else {
			DialogUtil.showToast(this, "联网失败,请稍后重试");
		}

	}

	/**
	 * Each getString/getJSONArray throws JSONException when a key is missing. The exception is
	 * caught and the list keeps whatever items were already added.
	 */
	private void getFreeJsonData(String webContent) {
		try {
			JSONObject jo1 = new JSONObject(webContent);
			JSONObject joAppFreeEbook = jo1.getJSONObject("AppFreeEbook");
			joAppFreeEbook.getString("Id");

			joAppFreeEbook.getString("Title");
			joAppFreeEbook.getString("EndTime");
			String Notice = joAppFreeEbook.getString("Notice");
			joAppFreeEbook.getString("Description");
			textViewNotice.setText(Notice);
			JSONArray ja = joAppFreeEbook.getJSONArray("BookInfo");

			if (ja != null && ja.length() > 0) {
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jo2 = ja.getJSONObject(i);
					TikuBean bean = new TikuBean();
					bean.setId(jo2.getString("id"));
					bean.setName(jo2.getString("name"));
					bean.setPic(jo2.getString("pic"));
					String size = jo2.getString("size");
					// The raw size string is reformatted by StringUtils.getSizeString before
					// display.
					size = StringUtils.getSizeString(size);
					bean.setSize(size);
					bean.setDownum(jo2.getString("downNum"));
					bean.setPrice(jo2.getString("price"));

					// Adds to the list the adapter holds, so notifyDataSetChanged below is enough
					// to show the new rows.
					freelistBean.add(bean);
				}
				adapter.notifyDataSetChanged();
				// The content layout becomes visible only when at least one book was parsed.
				layoutContent.setVisibility(View.VISIBLE);
			} else {
				DialogUtil.showToast(this, "暂无数据");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs after both success and a caught JSON error, so the dialog is always closed once a
		// reply arrives.
		pd.cancel();

	}

	@Override
	public void onClick(View v) {
		// Only the back icon is registered with this listener.
		if (v == imgBack) {
			super.onBackPressed();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		Intent intent = new Intent(this, TiKuDetailActivity.class);
		// position indexes freelistBean, the list the adapter displays; the detail screen reads it
		// from the "bean" extra.
		intent.putExtra("bean", freelistBean.get(position));
		this.startActivity(intent);

	}

}
