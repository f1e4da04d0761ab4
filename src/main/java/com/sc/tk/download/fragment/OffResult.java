/*
 * Lists the papers done offline in one question bank, each with its chapter, name, start time and
 * score. A worker thread fetches the done papers from the shared offline database and totals the
 * points of correctly answered cards for each one. A message then tells the main-thread handler to
 * dismiss the progress dialog and attach a new adapter. Tapping a row forwards the paper to a
 * detail screen through the incoming extras bundle.
 */
package com.sc.tk.download.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.sc.tk.R;
import com.sc.tk.activity.BaseActivity;
import com.sc.tk.bean.OffLinePaperBean;
import com.sc.tk.db.OffLineDBHelper;

import java.util.ArrayList;

public class OffResult extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private Context mContext;
	private Bundle bundle;
	private ListView result_list;

	private Handler aHandler;

	private OffLineDBHelper helper;
	private String questionID;
	private ArrayList<OffLinePaperBean> pBeanList;
	private BaseAdapter myAdapter;
	private ProgressDialog pd;
	/**
	 * Message 1 arrives only after every score has been filled in, so the adapter is created and
	 * attached only when the data is complete.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				pd.dismiss();
				myAdapter = new MyAdapter();
				result_list.setAdapter(myAdapter);
				break;
			}

		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_error_rework);
		mContext = this;
		bundle = getIntent().getExtras();
		questionID = bundle.getString("questionID");
		// Uses the helper returned by getInstance for this questionID rather than opening a new
		// one here.
		helper = OffLineDBHelper.getInstance(mContext, questionID);
		creatProgrssDialog();
		initView();
		initData();
	}

	private void initView() {
		View topView = findViewById(R.id.error_top);
		TextView titleTV = (TextView) topView.findViewById(R.id.header_title);
		titleTV.setText("成绩统计");
		ImageButton backBtn = (ImageButton) topView.findViewById(R.id.header_back);
		backBtn.setOnClickListener(this);
		backBtn.setVisibility(View.VISIBLE);
		result_list = (ListView) findViewById(R.id.error_list);
		result_list.setOnItemClickListener(this);
	}

	private void initData() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				super.run();

				// Scores are computed here on the worker thread before the main thread is
				// notified.
				pBeanList = helper.getDonePaper(questionID);
				for (int i = 0; i < pBeanList.size(); i++) {
					initPoint(pBeanList.get(i));
				}
				Message message = Message.obtain();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
		pd.show();// 进度条显示
		thread.start();
	}

	/**
	 * 进度条加载
	 */
	private void creatProgrssDialog() {
		pd = new ProgressDialog(mContext);
		pd.setMessage("Loading...");
		pd.setCancelable(false);
	}

	/**
	 * 统计试卷中答对题目的总分
	 * 
	 * @param pBean
	 */
	private void initPoint(OffLinePaperBean pBean) {
		// Sums the point column over this paper's cards with isRight = "1". For rows worth 2, 3
		// and 5 the total is "10", and with no matching rows it is "0".
		SQLiteDatabase db = helper.getWritableDatabase();
		String sql = "select point from offLine_card where questionID=? and paperID=? and isRight=?";
		Cursor cursor = db.rawQuery(sql, new String[] { pBean.getQuestionID(), pBean.getPaperID(), "1" });
		int count = 0;
		// When the cursor is null the paper's total is left unchanged.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				int score = cursor.getInt(cursor.getColumnIndex("point"));
				count += score;
			}
			cursor.close();
			pBean.setTotalPoint(String.valueOf(count));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back:
			finish();
			break;

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		OffLinePaperBean pBean = pBeanList.get(position);
		bundle.putSerializable("paperBean", pBean);

		// Adds the chosen paper and a "chaper" value of "1" to the incoming extras, so questionID
		// is passed on too.
		bundle.putString("chaper", "1");
		Intent intent1 = new Intent(this, OffResultSecth.class);
		intent1.putExtras(bundle);
		startActivity(intent1);
	}

	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return (pBeanList == null) ? 0 : pBeanList.size();
		}

		@Override
		public Object getItem(int position) {
			return (pBeanList == null) ? null : pBeanList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();

				LayoutInflater inflater = LayoutInflater.from(mContext);
				convertView = inflater.inflate(R.layout.activity_statistics_item, parent, false);
				holder.titleTv = (TextView) convertView.findViewById(R.id.sta_title);
				holder.conTv = (TextView) convertView.findViewById(R.id.sta_con);
				convertView.setTag(holder);
			}

			// The holder is stored as the tag when the row is first inflated, so reading it back
			// here works for new and recycled rows alike.
			holder = (ViewHolder) convertView.getTag();
			OffLinePaperBean sb = pBeanList.get(position);
			holder.titleTv.setText("[" + sb.getChapterName() + "]  " + sb.getPaperName());
			holder.titleTv.setTextColor(Color.BLACK);
			holder.conTv.setText("分数：" + sb.getTotalPoint() + "分  " + sb.getStartTime());

			return convertView;
		}
	}

	class ViewHolder {
		TextView titleTv;
		TextView conTv;

	}
}
