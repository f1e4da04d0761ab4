/*
 * Lists the score of each answered chapter in one question bank and opens a detail screen for the
 * chapter the user picks. onCreate reads the bank info map from the intent, then posts a Runnable
 * that builds mList from answer_card and refreshes StaAdapter. mList holds one StatisticsBean per
 * distinct chapterID. Tapping a row starts StatisticsDetailActivity with request code 43. A
 * RESULT_OK reply from that screen is handed on to this screen's caller before this screen
 * finishes.
 */
package com.alrovia.tk;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alrovia.R;
import com.alrovia.tk.bean.StatisticsBean;
import com.alrovia.tk.other.BaseActivity;
import com.alrovia.tk.other.OnLineDBHelper;
import com.alrovia.tk.util.StringUtils;
import com.alrovia.util.Logger;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class StatisticsActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Backs StaAdapter; getListData fills it once on the main thread, one entry per chapter in
	 * first-seen order.
	 */
	ArrayList<StatisticsBean> mList = new ArrayList<StatisticsBean>();
	private String tikuID;
	private StaAdapter adapter;
	private ProgressDialog pd;
	private String allowVideoNum;
	private String paperAnserNum;
	private String isBuy;
	private String price;// 价格。
	private String questionName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_statistics);

		@SuppressWarnings("unchecked")
		HashMap<String, String> mMap = (HashMap<String, String>) getIntent()
				.getSerializableExtra("tiku_info_tag");
		// These map values are copied into every StatisticsBean built later.
		paperAnserNum = mMap.get("PaperAnserNum");
		allowVideoNum = mMap.get("AllowVideoNum");
		isBuy = mMap.get("isBuy");
		price = getIntent().getStringExtra("price");
		questionName = getIntent().getStringExtra("questionName");
		initView();
		if (mMap != null) {
			pd.show();
			tikuID = mMap.get("tiku_id");
			// The Runnable runs on the main thread after onCreate returns, and the queries, the
			// list refresh and closing the dialog happen in that one step.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					getListData(tikuID);
					adapter.notifyDataSetChanged();
					pd.cancel();
				}
			});
		}

	}

	private void initView() {
		Resources res = getResources();
		pd = new ProgressDialog(this);
		pd.setMessage("Loading...");
		ImageButton v = (ImageButton) this.findViewById(R.id.statistics_top).findViewById(
				R.id.header_back);
		v.setOnClickListener(this);
		v.setVisibility(View.VISIBLE);
		TextView titleView = (TextView) this.findViewById(R.id.header_title);
		titleView.setText(res.getString(R.string.chengjitongji));
		ListView statisticsListView = (ListView) findViewById(R.id.statistics_list);
		statisticsListView.setCacheColorHint(0);
		adapter = new StaAdapter();
		statisticsListView.setAdapter(adapter);
		statisticsListView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.header_back) {
			this.finish();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		StatisticsBean sb = (StatisticsBean) parent.getItemAtPosition(position);
		Intent intent = new Intent(this, StatisticsDetailActivity.class);
		intent.putExtra("tag_statistics_bean", sb);
		intent.putExtra("price", price);
		intent.putExtra("questionName",
				questionName);
		// onActivityResult matches on request code 43.
		startActivityForResult(intent, 43);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == 43 && resultCode == RESULT_OK) {
			try {
				// Passes the detail screen's result data unchanged to this screen's caller, then
				// closes this screen.
				setResult(RESULT_OK, data);
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void getListData(String tikuID) {
		OnLineDBHelper dbHelper = OnLineDBHelper.getInstance(this);
		String sql = "select * from answer_card where tiku_id=?";
		String[] selectionArgs = { tikuID };
		Cursor cursor = dbHelper.getWritableDatabase().rawQuery(sql,
				selectionArgs);
		ArrayList<String> list = new ArrayList<String>();
		if (cursor != null) {
			// Scans every row of the bank and builds one bean the first time a chapterID appears,
			// so a chapter with ten rows gives one entry.
			while (cursor.moveToNext()) {
				String chapterID = cursor.getString(cursor
						.getColumnIndex("chapterID"));
				if (!list.contains(chapterID)) {
					list.add(chapterID);
					StatisticsBean bean = getStatisticsBean(dbHelper, chapterID);
					// Set here because getStatisticsBean does not store the chapter id in the
					// bean.
					bean.setChapterID(chapterID);
					mList.add(bean);
				}
			}
			cursor.close();
		}

	}

	/**
	 * 读取章节信息，并累计该章节答对题目的分数
	 */
	private StatisticsBean getStatisticsBean(OnLineDBHelper dbHelper,
			String chapterID) {
		StatisticsBean bean = new StatisticsBean();
		String sql = "select * from answer_card where tiku_id=? and chapterID=? ";
		String[] selectionArgs = { tikuID, chapterID };
		Cursor cursor = dbHelper.getWritableDatabase().rawQuery(sql,
				selectionArgs);
		if (cursor != null) {
			// The descriptive fields come only from the chapter's first row, because the loop
			// breaks after one pass; with no rows, the bean keeps its defaults and tikuId stays
			// unset.
			while (cursor.moveToNext()) {
				bean.setTikuId(tikuID);
				bean.setChapterName(cursor.getString(cursor
						.getColumnIndex("chapterName")));
				bean.setStartTime(cursor.getString(cursor
						.getColumnIndex("startTime")));
				bean.setEndTime(cursor.getString(cursor
						.getColumnIndex("endTime")));
				bean.setChapterType(cursor.getString(cursor
						.getColumnIndex("chapterType")));
				bean.setChapterTag(cursor.getString(cursor
						.getColumnIndex("chapterTag")));
				Logger.i("chapterTag", "aa::" + bean.getChapterTag());
				bean.setPaperAnserNum(paperAnserNum);
				bean.setAllowVideoNum(allowVideoNum);
				bean.setChapterTag(cursor.getString(cursor
						.getColumnIndex("chapterTag")));
				bean.setIsBuy(isBuy);
				// 记录题型名称
				bean.setChapterTypeName(cursor.getString(cursor
						.getColumnIndex("chapterTypeName")));
				break;
			}
			cursor.close();
		}

		// The second query sums the point column over the chapter's rows answered correctly, where
		// isRight = 1.
		sql = "select point from answer_card where tiku_id=? and chapterID=? and isRight = ?";
		selectionArgs = new String[] { tikuID, chapterID, "1" };
		cursor = dbHelper.getWritableDatabase().rawQuery(sql, selectionArgs);
		float totalPoint = 0;
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String fenshu = cursor.getString(cursor
						.getColumnIndex("point"));
				// A value like ".5" becomes "0.5" before parsing, and a value that still fails to
				// parse adds 0.
				if (fenshu.startsWith(".")) {
					fenshu = "0" + fenshu;
				}

				float point = 0;
				try {
					point = Float.parseFloat(fenshu);
				} catch (Exception e) {
				}
				totalPoint += point;
			}
			cursor.close();
		}

		// Always two decimals with no forced integer digit, so 12.5 becomes "12.50" and 0 becomes
		// ".00".
		DecimalFormat df = new DecimalFormat("#.00");
		String score = df.format(totalPoint);
		bean.setCount(score);

		return bean;
	}

	class StaAdapter extends BaseAdapter {

		public StaAdapter() {
			super();
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// A row's position doubles as its id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row gets its views looked up once into a holder; a recycled row reuses the
			// holder stored in its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(StatisticsActivity.this)
						.inflate(R.layout.activity_statistics_item, null);
				holder.titleTv = (TextView) convertView
						.findViewById(R.id.sta_title);
				holder.conTv = (TextView) convertView.findViewById(R.id.sta_con);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			StatisticsBean sb = (StatisticsBean) getItem(position);
			// The type name and the score both pass through StringUtils before display, and the
			// title puts the type name in brackets ahead of the chapter name.
			String chapterTypeName = StringUtils.subChapterTypeName(sb
					.getChapterTypeName());
			String score = StringUtils.subScore(sb.getCount());
			holder.titleTv.setText("[" + chapterTypeName + "]  "
					+ sb.getChapterName());
			holder.titleTv.setTextColor(Color.BLACK);
			holder.conTv.setText("分数：" + score + "分" + "  " + sb.getStartTime());
			return convertView;
		}

	}

	class ViewHolder {
		TextView titleTv;
		TextView conTv;
	}
}
