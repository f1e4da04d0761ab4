/*
 * Shows a table of results by question type for one chapter of a question bank. onCreate takes a
 * StatisticsBean from the launching intent. initData starts a worker thread that reads the
 * chapter's papers through OnLineDBHelper and counts the right and wrong answer_card rows for each
 * paper's typeNameTow. When the counts are ready, the thread sends message 1 to mHandler, which
 * closes the progress dialog on the main thread and inflates one row per entry into mTableLayout.
 * The thread and the handler share list and paperList, which must stay in the same order.
 */
package com.alrovia.tk;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrovia.R;
import com.alrovia.tk.bean.OffLinePaperBean;
import com.alrovia.tk.bean.OffReportBean;
import com.alrovia.tk.bean.OnLinePaperBean;
import com.alrovia.tk.bean.StatisticsBean;
import com.alrovia.tk.other.BaseActivity;
import com.alrovia.tk.other.OnLineDBHelper;
import com.alrovia.util.Logger;

import java.util.ArrayList;

public class ReportActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Per-type counts built by the worker thread; entry i belongs to paperList entry i, and
	 * addView relies on that pairing.
	 */
	private ArrayList<OffReportBean> list;
	private StatisticsBean bean;
	private OnLineDBHelper helper;
	private String questionID;
	private String chapterID;
	/** 题目名称 */
	private String chapterName;
	/** 总分 */
	private String totalPoint;
	private ArrayList<OnLinePaperBean> paperList;
	private LinearLayout mTableLayout;
	private ProgressDialog pd;
	/**
	 * Distinct typeNameTow values filled by getTypeNameTow, in the order their rows are first
	 * seen.
	 */
	private ArrayList<String> typeNameTowList; // 按题型分的
	private OffLinePaperBean pBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tiku_report);
		// The bean must be in the intent under this key, since its bank id and chapter id drive
		// every query below.
		bean = (StatisticsBean) getIntent().getSerializableExtra(
				"tag_statistics_bean");
		helper = OnLineDBHelper.getInstance(this);
		questionID = bean.getTikuId();
		chapterID = bean.getChapterID();
		chapterName = bean.getChapterName();
		totalPoint = bean.getCount();
		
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

		// Database reads run off the main thread, and their results reach the views only through
		// mHandler, because views may only be touched on the main thread.
		final Thread thread = new Thread() {
			@Override
			public void run() {
				super.run();
				paperList=helper.getPaper(questionID, chapterID);
				for(int i=0;i<paperList.size();i++){
					OffReportBean bean = new OffReportBean();
					// The paper's count string is parsed as an int; a non-numeric value throws
					// here, and then no message reaches mHandler.
					int t = Integer.parseInt(paperList.get(i).getCount());
					int r = getright(questionID, chapterID, paperList.get(i).getTypeNameTow());
					
					int e = geterror(questionID, chapterID, paperList.get(i).getTypeNameTow());
					bean.setTotal(t);
					bean.setError(e);
					bean.setRight(r);
					list.add(bean);
				}
				
				// what = 1 is the value the handler checks before dismissing the progress dialog.
				Message message = Message.obtain();
				message.what = 1;
				mHandler.sendMessage(message);

			}
		};
		pd.show();
		thread.start();

	}

	private void getTypeNameTow() {
		typeNameTowList = new ArrayList<String>();
		String sql = "select * from answer_card where tiku_id=? and chapterID=?";
		String[] values = { bean.getTikuId(), bean.getChapterID() };
		// Reads every row of the chapter and keeps each type once, so rows A, B, A give [A, B].
		Cursor cursor = helper.getWritableDatabase().rawQuery(sql, values);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String typeNameTow = cursor.getString(cursor.getColumnIndex("typeNameTow"));
				if (!typeNameTowList.contains(typeNameTow)) {
					typeNameTowList.add(typeNameTow);
				}
			}
			cursor.close();
		}
	}

	private int getTotal(String questionID, String paperID,String typeNameTow) {
		int total = 0;
		String sql = "select * from answer_card where tiku_id=? and chapterID=? and typeNameTow=?";
		String[] selectionArgs = { questionID, paperID,typeNameTow };
		try {
			Cursor cursor = helper.getWritableDatabase().rawQuery(sql, selectionArgs);
			// Only the first matching row is read, and its typeNum is taken as the total; no
			// match, or a query error, leaves 0.
			if (cursor != null && cursor.moveToNext()) {
				total = cursor.getInt(cursor.getColumnIndex("typeNum"));
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return total;
	}

	private int getright(String questionID, String paperID,String typeNameTow) {
		int right = 0;
		String sql = "select typeNameTow from answer_card where tiku_id=? and chapterID=? and typeNameTow=? and isRight=?";
		String[] selectionArgs = { questionID, paperID, typeNameTow,"1" };
		try {
			Cursor cursor = helper.getWritableDatabase().rawQuery(sql, selectionArgs);
			if (cursor != null) {
				// The right count is the number of matching rows whose isRight equals 1; a caught
				// error returns 0.
				right = cursor.getCount();
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return right;

	}

	private int geterror(String questionID, String paperID,String typeNameTow) {
		int error = 0;
		// Counts the rows whose isRight is below the bound passed as "0" and returns that row
		// count, or 0 when an error is caught.
		String sql = "select typeNameTow from answer_card where tiku_id=? and chapterID=? and typeNameTow=? and isRight<?";
		String[] selectionArgs = { questionID, paperID, typeNameTow,"0" };
		try {
			Cursor cursor = helper.getWritableDatabase().rawQuery(sql,selectionArgs);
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
		if (v.getId() == R.id.report_close) {
			finish();
		}
	}

	/**
	 * Created as a field while the activity is built, so it binds to the main thread's looper and
	 * handleMessage runs there.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				pd.dismiss();
			}
			// Rows are added for every message, not only for what 1.
			addView(mTableLayout, list);
		};
	};

	private void addView(LinearLayout parents,ArrayList<OffReportBean> lists){
		LayoutInflater inflater = LayoutInflater.from(this);
		Logger.i("addView", lists.size()+"");
		for (int i = 0; i < lists.size(); i++) {
			OffReportBean bean =lists.get(i);
			View lv = inflater.inflate(R.layout.off_report_item, null);
			TextView report_one = (TextView) lv.findViewById(R.id.report_one);

			// The label comes from paperList at the same index, so both lists must match in length
			// and order.
			report_one.setText(paperList.get(i).getTypeNameTow());
			TextView report_two = (TextView) lv.findViewById(R.id.report_two);
			report_two.setText(bean.getTotal() + "");
			TextView report_three = (TextView) lv
					.findViewById(R.id.report_three);
			report_three.setText(bean.getRight() + "");
			TextView report_four = (TextView) lv.findViewById(R.id.report_four);
			report_four.setText(bean.getError() + "");

			// 正确率
			TextView report_five = (TextView) lv.findViewById(R.id.report_five);
			// Accuracy is right over total as a percentage, truncated by the int cast: 2 right out
			// of 3 gives 66.66 and shows 66%.
			report_five.setText((int)(((float)bean.getRight()/(float)bean.getTotal()*100))+ "%");
			parents.addView(lv);
		}
		
	}
}
