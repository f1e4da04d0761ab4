/*
 * Builds a per-type score table for one chapter from the local answer database. onCreate takes a
 * StatisticsBean extra for the tiku and chapter ids, then initData runs the queries on a worker
 * thread. For each paper row from OnLineDBHelper.getPaper, it records the stored total and counts
 * right and wrong answers into an OffReportBean. When the loop ends, a message with what == 1
 * returns control to mHandler on the UI thread, which closes the progress dialog and inflates one
 * table row per bean. paperList and list are filled in the same loop, so their indices line up,
 * and addView depends on that.
 */
package com.sc.tk.tiku.activity;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sc.tk.R;
import com.sc.tk.activity.BaseActivity;
import com.sc.tk.bean.OffLinePaperBean;
import com.sc.tk.bean.OffReportBean;
import com.sc.tk.bean.OnLinePaperBean;
import com.sc.tk.bean.StatisticsBean;
import com.sc.tk.db.OnLineDBHelper;

import java.util.ArrayList;

/**
 * 对答题情况进行统计，并展示统计结果
 * */
public class ReportActivity extends BaseActivity implements View.OnClickListener {
	private ProgressDialog pd;
	private LinearLayout mTableLayout;
	private OnLineDBHelper helper;
	private ArrayList<OnLinePaperBean> paperList;
	private ArrayList<String> typeNameTowList;
	private ArrayList<OffReportBean> list;
	private StatisticsBean bean;
	private String questionID;
	private String chapterName;
	private String chapterID;
	private String totalPoint;
	private OffLinePaperBean pBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tiku_report);
		bean = (StatisticsBean) getIntent().getSerializableExtra(
				"tag_statistics_bean");
		helper = OnLineDBHelper.getInstance(this);
		questionID = bean.getTikuId();
		chapterID = bean.getChapterID();
		chapterName = bean.getChapterName();
		totalPoint = bean.getCount();
		// The list must exist before initData starts, because the worker thread appends to it.
		list = new ArrayList<OffReportBean>();
		initView();
		initData();
	}

	private void initView() {
		pd = new ProgressDialog(this);
		pd.setMessage("Loading...");
		ImageButton closeBtn = (ImageButton) findViewById(R.id.report_close);
		closeBtn.setOnClickListener(this);
		mTableLayout = (LinearLayout) findViewById(R.id.report_table);
	}

	private void initData() {
		Thread thread = new Thread() {
			public void run() {
				super.run();
				// Database work runs off the UI thread. pd is shown before the thread starts, so
				// the dialog stays visible during the queries.
				paperList = helper.getPaper(questionID, chapterID);
				for (int i = 0; i < paperList.size(); i++) {
					OffReportBean bean = new OffReportBean();
					// The paper's stored count is parsed as the total for its type. The right and
					// wrong numbers come from counting answer_card rows.
					int t = Integer.parseInt(paperList.get(i).getCount());
					int r = getright(questionID, chapterID, paperList.get(i)
							.getTypeNameTow());
					int e = geterror(questionID, chapterID, paperList.get(i)
							.getTypeNameTow());
					bean.setTotal(t);
					bean.setError(e);
					bean.setRight(r);
					list.add(bean);
				}
				// The message is sent only after every bean is added, so the handler sees the full
				// list.
				Message message = Message.obtain();
				message.what = 1;
				mHandler.sendMessage(message);

			};
		};
		pd.show();
		thread.start();
	}

	private void getTypeNameTow() {
		typeNameTowList = new ArrayList<String>();
		String sql = "select * from answer_card where tiku_id=? and chapterID=?";
		String[] values = { bean.getTikuId(), bean.getChapterID() };
		Cursor cursor = helper.getWritableDatabase().rawQuery(sql, values);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String typeNameTow = cursor.getString(cursor
						.getColumnIndex("typeNameTow"));
				if (!typeNameTowList.contains(typeNameTow)) {
					typeNameTowList.add(typeNameTow);
				}
			}
		}
	}

	private int getTotal(String questionID, String paperID, String typeNameTow) {
		int total = 0;
		String sql = "select * from answer_card where tiku_id=? and chapterID=? and typeNameTow=?";
		String[] selectionArgs = { questionID, paperID, typeNameTow };
		try {
			Cursor cursor = helper.getWritableDatabase().rawQuery(sql,
					selectionArgs);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					total = cursor.getInt(cursor.getColumnIndex("typeNum"));
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return total;
	}

	/**
	 * Only the row count matters, so a single column is selected. A row counts as right when
	 * isRight equals the bound string "1".
	 */
	private int getright(String questionID, String paperID, String typeNameTow) {
		int right = 0;
		String sql = "select typeNameTow from answer_card where tiku_id=? and chapterID=?"
				+ " and typeNameTow=? and isRight=?";
		String[] selectionArgs = { questionID, paperID, typeNameTow, "1" };
		try {
			Cursor cursor = helper.getWritableDatabase().rawQuery(sql,
					selectionArgs);
			if (cursor != null) {
				right = cursor.getCount();
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return right;
	}

	/**
	 * Counts the rows in the same tiku, chapter and type whose isRight compares below the bound
	 * "0".
	 */
	private int geterror(String questionID, String paperID, String typeNameTow) {
		int error = 0;
		String sql = "select typeNameTow from answer_card where tiku_id=? and chapterID=?"
				+ " and typeNameTow=? and isRight<?";
		String[] selectionArgs = { questionID, paperID, typeNameTow, "0" };
		try {
			Cursor cursor = helper.getWritableDatabase().rawQuery(sql,
					selectionArgs);
			if (cursor != null) {
				error = cursor.getCount();
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return error;
	}

	@Override
	public void onClick(View v) {
		int v_id = v.getId();
		if (v_id == R.id.report_close) {
			finish();
		}
	}

	/**
	 * Row i takes its type name from paperList and its numbers from lists, so both must share
	 * order and length.
	 */
	private void addView(LinearLayout parents, ArrayList<OffReportBean> lists) {
		LayoutInflater inflater = LayoutInflater.from(this);
		View lv;
		Log.i("addView", lists.size() + "");
		for (int i = 0; i < lists.size(); i++) {
			OffReportBean bean = lists.get(i);
			lv = inflater.inflate(R.layout.off_report_item, null);
			TextView report_one = (TextView) lv.findViewById(R.id.report_one);
			report_one.setText(paperList.get(i).getTypeNameTow());
			TextView report_two = (TextView) lv.findViewById(R.id.report_two);
			report_two.setText(bean.getTotal() + "");
			TextView report_three = (TextView) lv.findViewById(R.id.report_three);
			report_three.setText(bean.getRight() + "");
			TextView report_four = (TextView) lv.findViewById(R.id.report_four);
			report_four.setText(bean.getError() + "");
			TextView report_five = (TextView) lv.findViewById(R.id.report_five);
			// Gives the percent of right answers, cut down by the int cast: 7 right of 9 is 77.77
			// and shows as 77%. With 0 right of 0, the float division yields NaN, and the cast
			// turns NaN into 0%.
			report_five.setText((int) ((float) bean.getRight()
					/ (float) bean.getTotal() * 100)
					+ "%");
			parents.addView(lv);
		}
	}

	/**
	 * The handler is created with the activity, so it runs on the UI thread, where views may be
	 * changed.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog closes only for what == 1, which is the one code initData sends.
			if (msg.what == 1) {
				pd.dismiss();
			}
			addView(mTableLayout, list);
		}

	};
}
