/*
 * Shows the score summary of an offline paper passed in through the launching intent, and lets the
 * user open a report or the answer sheet. onCreate reads the extras and opens the per-question
 * database chosen by questionID, then calls initView to fill the labels. initPoint recomputes the
 * total from the answer-card table before the score label reads it. Both buttons forward the same
 * extras bundle unchanged to the next screen, and the header back button finishes the activity.
 */
package com.sc.tk.download.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sc.tk.R;
import com.sc.tk.activity.BaseActivity;
import com.sc.tk.bean.OffLinePaperBean;
import com.sc.tk.db.OffLineDBHelper;
import com.sc.tk.download.activity.OffReportActivity;
import com.sc.tk.download.activity.OffResultActivity;

public class OffResultSecth extends BaseActivity implements View.OnClickListener {

	private Context mContext;

	private TextView sta_chaptername, sta_titlename, sta_score, sta_time,
			sta_usetime;

	private Button sta_detail_report, sta_detail_dajuan;

	private OffLineDBHelper helper;
	private Bundle bundle;
	private TextView title;
	private ImageButton header_back;
	private String questionID;
	private OffLinePaperBean pBean;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_statistics_detail);
		mContext = OffResultSecth.this;
		// Precondition: the launching intent must carry extras holding a questionID string and a
		// serialized paperBean.
		bundle = getIntent().getExtras();
		questionID = bundle.getString("questionID");

		pBean = (OffLinePaperBean) bundle.getSerializable("paperBean");
		// The helper is opened for this questionID, so initPoint queries that question set's
		// database.
		helper = OffLineDBHelper
				.getInstance(mContext, questionID);

		initView();
	}

	private void initView() {

		View topView = findViewById(R.id.sta_detail_top);
		title = (TextView) topView.findViewById(R.id.header_title);
		title.setText("成绩统计");
		header_back = (ImageButton) topView.findViewById(R.id.header_back);
		header_back.setVisibility(View.VISIBLE);
		header_back.setOnClickListener(this);

		sta_chaptername = (TextView) findViewById(R.id.sta_chaptername);

		sta_chaptername.setText(pBean.getChapterName());

		sta_titlename = (TextView) findViewById(R.id.sta_titlename);
		sta_titlename.setText(pBean.getPaperName());

		sta_score = (TextView) findViewById(R.id.sta_score);
		// Must run before the score label is set, because it overwrites the bean's total with the
		// freshly summed points.
		initPoint(pBean);
		sta_score.setText("分数：  " + pBean.getTotalPoint() + " 分");

		sta_time = (TextView) findViewById(R.id.sta_time);
		sta_time.setText("答题时间：  " + pBean.getStartTime());
		sta_usetime = (TextView) findViewById(R.id.sta_usetime);
		sta_usetime.setText("答题用时：  " + pBean.getDoTime());

		sta_detail_report = (Button) findViewById(R.id.sta_detail_report);
		sta_detail_dajuan = (Button) findViewById(R.id.sta_detail_dajuan);

		sta_detail_report.setOnClickListener(this);
		sta_detail_dajuan.setOnClickListener(this);
	}

	// Sums the points of all correctly answered questions of the paper
	private void initPoint(OffLinePaperBean pBean2) {
		// Rows match on the bean's question and paper IDs with isRight equal to the string "1";
		// for example, correct rows worth 2, 3 and 5 points give a total of 10, and no matching
		// rows give "0".
		String sql = "select point from offLine_card where questionID=? and paperID=? and isRight=?";
		SQLiteDatabase db = helper.getWritableDatabase();

		Cursor cursor = db.rawQuery(sql, new String[] { pBean2.getQuestionID(),
				pBean2.getPaperID(), "1" });

		int count = 0;
		if (cursor != null) {
			while (cursor.moveToNext()) {

				int score = cursor.getInt(cursor.getColumnIndex("point"));
				count += score;
			}
			cursor.close();
			// Only set when a cursor came back; otherwise the bean keeps whatever total it arrived
			// with.
			pBean2.setTotalPoint(String.valueOf(count));
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.sta_detail_report) {

			Intent in = new Intent(OffResultSecth.this,
					OffReportActivity.class);
			// Passing the whole bundle on keeps questionID and paperBean available to the report
			// screen.
			in.putExtras(bundle);
			startActivity(in);

		} else if (id == R.id.sta_detail_dajuan) {

			Intent intent_textcard = new Intent(OffResultSecth.this,
					OffResultActivity.class);
			intent_textcard.putExtras(bundle);
			startActivity(intent_textcard);

		} else if (id == R.id.header_back) {

			finish();
		}
	}

}
