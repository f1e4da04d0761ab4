/*
 * Shows, per chapter of one question bank, how many answer_card rows have isRight -1, and lets the
 * user open a chapter in ErrorDoActivity or clear it. onCreate takes the bank id and the counts to
 * pass along from the tiku_info_tag map. Every onStart rebuilds dataList via getErrorPaper, then
 * message -1 closes the progress dialog and refreshes ErrorAdapter. Confirming the delete dialog
 * resets that chapter's rows to isRight 0 on a separate thread and removes the row from dataList
 * at once.
 */
package com.sc.tk.tiku.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sc.tk.R;
import com.sc.tk.activity.BaseActivity;
import com.sc.tk.bean.ErrorBean;
import com.sc.tk.db.OnLineDBHelper;
import com.sc.tk.view.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class ErrorReworkActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Backing list of ErrorAdapter, one ErrorBean per chapter. Each load replaces the whole list
	 * rather than adding to it.
	 */
	private ArrayList<ErrorBean> dataList;
	private String questionID, tag;

	private ProgressDialog pd;
	private ErrorAdapter adapter;
	private HashMap<String, String> mMap;

	private String price, questionName;
	/**
	 * Raw strings from the intent map, copied onto every ErrorBean so ErrorDoActivity can parse
	 * them.
	 */
	private String paperAnserNum, allowVideoNum,isBuy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tag = getIntent().getStringExtra("tag_ctsc");
		mMap = (HashMap<String, String>) getIntent().getSerializableExtra(
				"tiku_info_tag");
		setContentView(R.layout.activity_error_rework);
		questionID = mMap.get("tiku_id");
		paperAnserNum = mMap.get("PaperAnserNum");
		allowVideoNum = mMap.get("AllowVideoNum");
		isBuy = mMap.get("isBuy");
		price = getIntent().getStringExtra("price");
		questionName = getIntent().getStringExtra("questionName");
		Log.i("ErrorReworkActivity", "" + questionID);
		initView();
	}

	private void initView() {
		dataList = new ArrayList<ErrorBean>();
		Resources res = getResources();
		View topView = findViewById(R.id.error_top);
		ImageButton backBtn = (ImageButton) topView
				.findViewById(R.id.header_back);
		backBtn.setOnClickListener(this);
		backBtn.setVisibility(View.VISIBLE);
		TextView titleView = (TextView) findViewById(R.id.header_title);
		titleView.setText(res.getString(R.string.cuotichongzuo));

		ListView errorListView = (ListView) findViewById(R.id.error_list);
		adapter = new ErrorAdapter();
		errorListView.setAdapter(adapter);
		errorListView.setOnItemClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reloading in onStart, not only onCreate, means counts are rebuilt each time the screen
		// becomes visible again, such as after returning from ErrorDoActivity.
		getDataThread(mMap);
	}

	private void getDataThread(HashMap<String, String> mMap) {
		if (mMap != null) {
			pd = new ProgressDialog(this);
			pd.setMessage("Loading...");
			pd.show();
			// mHandler is created with the activity, on the main looper, so this Runnable runs on
			// the main thread. The -1 message it sends is queued after it and so is handled once
			// dataList is filled.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					dataList = getErrorPaper(OnLineDBHelper
							.getInstance(ErrorReworkActivity.this));
					mHandler.sendEmptyMessage(-1);
				}
			});
		}

	}

	/**
	 * Walks every matching row but builds one ErrorBean per distinct chapterID, in first-seen
	 * order. For example, chapter ids 3, 3, 5 give two beans, for chapter 3 then chapter 5.
	 */
	private ArrayList<ErrorBean> getErrorPaper(OnLineDBHelper dbHelper) {
		ArrayList<ErrorBean> list = new ArrayList<ErrorBean>();
		String sql = "select chapterID from answer_card where tiku_id =? and isRight=?";
		String[] selectionArgs = { questionID, "-1"};
		Cursor cursor = dbHelper.getWritableDatabase().rawQuery(sql,	selectionArgs);
		ArrayList<String> chapterIDList = new ArrayList<String>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String chapterID = cursor.getString(cursor.getColumnIndex("chapterID"));
				if (!chapterIDList.contains(chapterID)) {
					chapterIDList.add(chapterID);
					// Called only on the first row of a chapter, so each chapter is queried once
					// for its count and details.
					ErrorBean bean = getErrorCard(dbHelper,chapterID);
					bean.setPaperAnserNum(paperAnserNum);
					bean.setAllowVideoNum(allowVideoNum);
					bean.setIsBuy(isBuy);
					list.add(bean);
				}
			}
			cursor.close();
			return list;
		}
		return list;
	}
	
	/**
	 * Builds the bean from the first matching row only; chapterName becomes its typeName and that
	 * row's startTime is shown. errCount is the cursor's total row count, so a chapter with 4 such
	 * rows shows 4. Returns null when no row matches.
	 */
	private ErrorBean getErrorCard(OnLineDBHelper dbHelper,String chapterID) {
		ErrorBean bean = null;
		String sql = "select * from answer_card where tiku_id =? and chapterID=? and isRight=?";
		String[] selectionArgs = { questionID, chapterID ,"-1" };
		Cursor cursor = dbHelper.getWritableDatabase().rawQuery(sql, selectionArgs);
		if (cursor != null && cursor.moveToNext()) {
			bean = new ErrorBean();
			bean.setChapterID(chapterID);
			bean.setTypeName(cursor.getString(cursor.getColumnIndex("chapterName")));
			bean.setQuestionID(questionID);
			bean.setChapterID(chapterID);
			bean.setErrCount(cursor.getCount());
			bean.setStartTime(cursor.getString(cursor.getColumnIndex("startTime")));
		}
		// The cursor is closed whether or not a row was found.
		if (cursor != null) {
			cursor.close();
		}
		return bean;
	}

	

	@Override
	public void onClick(View v) {
		int v_id = v.getId();
		switch (v_id) {
		case R.id.header_back:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// getItemAtPosition goes through ErrorAdapter.getItem, so this is the dataList entry at
		// the tapped position.
		ErrorBean eBean = (ErrorBean) arg0.getItemAtPosition(arg2);
		Intent intent = new Intent(this, ErrorDoActivity.class);
		intent.putExtra("tag", "3");
		intent.putExtra("data_error_question", eBean);
		intent.putExtra("price", price);
		intent.putExtra("questionName", questionName);
		startActivity(intent);
	}

	

	/**
	 * Reads dataList directly on every call, so replacing or shrinking dataList and then calling
	 * notifyDataSetChanged is enough to update the list.
	 */
	class ErrorAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				LayoutInflater inflater = LayoutInflater
						.from(ErrorReworkActivity.this);
				convertView = inflater.inflate(
						R.layout.activity_error_rework_item, null);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final ErrorBean eBean = (ErrorBean) getItem(position);
			// Captured for the image click listener. A new listener is set on each bind, so a
			// recycled row deletes the entry it currently shows.
			final int currentPosition = position;
			Log.i("ERROR_ADAPTER", eBean.getTypeName());
			holder.titleTv = (TextView) convertView
					.findViewById(R.id.error_title);
			holder.conTv = (TextView) convertView.findViewById(R.id.error_con);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.error_img);
			holder.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					creatDialog(currentPosition);
				}
			});
			// Renders as chapter name followed by the count. For example, a chapter with 4 rows
			// shows "( 4 )" after its name.
			holder.titleTv.setText(eBean.getTypeName() + "( "
					+ eBean.getErrCount() + " )");
			holder.conTv.setText(eBean.getStartTime());
			return convertView;
		}

		private void creatDialog(final int currentPosition) {
			CustomDialog.Builder b = new CustomDialog.Builder(
					ErrorReworkActivity.this)
					.setTitle("温馨提示")
					.setMessage("确认要删除吗？")
					.setPositiveButton("确认",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// 在这里处理 *确定* 按钮被点击之后的响应动作
									removeDate(dataList.get(currentPosition),
											OnLineDBHelper.getInstance(ErrorReworkActivity.this));
									dataList.remove(currentPosition);
									adapter.notifyDataSetChanged();
									dialog.dismiss();
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// 在这里处理 *取消* 按钮被点击之后的响应动作
									dialog.dismiss();
								}
							});
			b.create().show();
		}
	}

	/**
	 * what -1 closes the progress dialog and redraws the list after a load. what -2 only closes
	 * the dialog.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == -1) {
				pd.cancel();
				adapter.notifyDataSetChanged();
			} else if (msg.what == -2) {
				pd.cancel();
			}
			super.handleMessage(msg);
		}
	};

	class ViewHolder {
		TextView titleTv;
		TextView conTv;
		ImageView imageView;
	}
	
	
	/**
	 * Sets isRight from -1 to 0 for every row of that bank and chapter, so the chapter drops out
	 * of both getErrorPaper and ErrorDoActivity's queries. The write runs on a new thread so the
	 * click handler returns without waiting.
	 */
	private void removeDate(final ErrorBean bean,final OnLineDBHelper dbHelper) {
		Thread thead = new Thread (){
			public void run() {
				super.run();
				String sql = "update answer_card set isRight=? where tiku_id=? and chapterID=? and isRight=?";
				String[]value = {"0",bean.getQuestionID(),bean.getChapterID(),"-1"};
				dbHelper.getWritableDatabase().execSQL(sql, value);
			};
		};
		thead.start();
	}
}
