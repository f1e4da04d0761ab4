/*
 * Shows a score table by question type for one offline paper. onCreate reads the bank questionID
 * and the paper bean from the extras and opens the offline answer database and the downloaded
 * paper database. It loads data only when the downloaded database opened. initData runs on a
 * worker thread: it fills typeNameTowList from the downloaded cards, counts total, right and wrong
 * answers for each type into list, then messages mHandler. On the main thread, mHandler dismisses
 * the dialog and addView builds one row per entry. typeNameTowList and list stay index-aligned
 * because addView reads labels and counts by the same index.
 */
package com.sc.tk.download.activity;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sc.tk.R;
import com.sc.tk.activity.BaseActivity;
import com.sc.tk.bean.OffLinePaperBean;
import com.sc.tk.bean.OffReportBean;
import com.sc.tk.db.DownloadDBHelper;
import com.sc.tk.db.OffLineDBHelper;

import java.io.IOException;
import java.util.ArrayList;

public class OffReportActivity extends BaseActivity implements OnClickListener {

	private LinearLayout mTableLayout;

	private OffLineDBHelper helper;

	private DownloadDBHelper dHelper;

	private String questionID;

	private String paperID;

	private Bundle bundle;

	private ArrayList<OffReportBean> list;

	/**
	 * Filled by queryAllCard as a side effect; each entry is a question type name and becomes a
	 * row label.
	 */
	private ArrayList<String> typeNameTowList = new ArrayList<String>();

	private OffLinePaperBean pBean;

	private String chapterName;

	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tiku_report);

		bundle = getIntent().getExtras();
		questionID = bundle.getString("questionID");
		pBean = (OffLinePaperBean) bundle.getSerializable("paperBean");
		chapterName = pBean.getChapterName();
		paperID = pBean.getPaperID();
		list = new ArrayList<OffReportBean>();
		helper = OffLineDBHelper.getInstance(this, questionID);
		try {
			dHelper = new DownloadDBHelper(this, questionID);
		} catch (IOException e) {
			// With no downloaded database, initData is skipped and the table stays empty.
			dHelper = null;
			e.printStackTrace();
		}

		initView();

		if (dHelper != null) {
			initData();
		}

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
			@Override
			public void run() {
				super.run();

				// 查询试卷
				pBean = helper.getSinglePaper(questionID, chapterName, paperID);
				// Only the type names this call appends to typeNameTowList are used here; the
				// returned cards are not kept.
				dHelper.queryAllCard(paperID, typeNameTowList);
				// 按题型统计总数、答对数、答错数
				for (int i = 0; i < typeNameTowList.size(); i++) {
					OffReportBean bean = new OffReportBean();
					int t = gettotal(paperID, typeNameTowList.get(i));
					int r = getright(questionID, paperID, typeNameTowList.get(i));
					int e = geterror(questionID, paperID, typeNameTowList.get(i));
					bean.setTotal(t);
					bean.setError(e);
					bean.setRight(r);
					list.add(bean);
				}
				// what 1 tells mHandler the counts are ready and the dialog can close.
				Message message = Message.obtain();
				message.what = 1;
				mHandler.sendMessage(message);

			}
		};
		pd.show();
		thread.start();
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				pd.dismiss();
			}
			// Runs after the worker thread finishes, so list is complete when the rows are built.
			addView(mTableLayout, list);
		}
	};

	/**
	 * Counts every question row joined to the paper node whose name equals the type, so the total
	 * comes from the downloaded paper rather than from the user's answers; a failed query yields
	 * 0.
	 */
	private int gettotal(String paperID, String typeNameTow) {
		int total = 0;
		String sql = "select * from tb_E_ExamPaperNode as e inner join tb_E_ExamPaperNodeQuestion as d on e.PaperID = d.PaperID and e.PaperNodeID = d.PaperNodeID  where e.PaperID=? and e.PaperNodeName=?";
		String[] selectionArgs = new String[] { paperID, typeNameTow };
		try {
			Cursor cursor = dHelper.getDatabase().rawQuery(sql, selectionArgs);
			if (cursor != null) {
				total = cursor.getCount();
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return total;
	}

	private int getright(String questionID, String paperID, String typeNameTow) {
		int right = 0;
		Log.e("!!!!!!!!!!", "getright");
		// Right answers are offLine_card rows for this bank, paper and type whose isRight equals
		// "1".
		String sql = "select * from offLine_card where questionID=? and paperID=? and typeNameTow=? and isRight=?";
		String[] selectionArgs = new String[] { questionID, paperID, typeNameTow, "1" };
		try {
			Cursor cursor = helper.getWritableDatabase().rawQuery(sql, selectionArgs);
			if (cursor != null) {
				right = cursor.getCount();
				cursor.close();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return right;
	}

	private int geterror(String questionID, String paperID, String typeNameTow) {
		int error = 0;
		// Wrong answers are rows whose isRight is below the bound "0", so a row whose isRight is 0
		// is counted neither here nor in getright.
		String sql = "select typeNameTow from offLine_card where questionID=? and paperID=? and typeNameTow=? and isRight<?";
		String[] selectionArgs = new String[] { questionID, paperID, typeNameTow, "0" };
		try {
			Cursor cursor = helper.getWritableDatabase().rawQuery(sql, selectionArgs);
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

	private void addView(LinearLayout parents, ArrayList<OffReportBean> lists) {
		LayoutInflater inflater = LayoutInflater.from(this);
		Log.i("addView", lists.size() + "");
		for (int i = 0; i < lists.size(); i++) {
			OffReportBean bean = lists.get(i);
			View lv = inflater.inflate(R.layout.off_report_item, null);
			TextView report_one = (TextView) lv.findViewById(R.id.report_one);
			report_one.setText(typeNameTowList.get(i));
			TextView report_two = (TextView) lv.findViewById(R.id.report_two);
			report_two.setText("" + bean.getTotal());
			TextView report_three = (TextView) lv.findViewById(R.id.report_three);
			report_three.setText("" + bean.getRight());
			TextView report_four = (TextView) lv.findViewById(R.id.report_four);
			report_four.setText("" + bean.getError());
			TextView report_five = (TextView) lv.findViewById(R.id.report_five);

			// The percentage is right over total times 100, truncated: 7 right out of 9 gives
			// 77.77…, shown as 77%.
			float i1=(float)bean.getRight()/(float)bean.getTotal()*100;
			report_five.setText((int)i1 + "%");

			parents.addView(lv);
		}

	}
}
