/*
 * Shows the user's practice records for one question bank, given by the "tiku_id" extra. Each
 * onResume reloads the records from the local database into pBeanList, then posts message 1, whose
 * handler dismisses the progress dialog and installs a fresh adapter. Tapping a record opens
 * DoActivity for that paper with request code 43. When DoActivity returns RESULT_OK, this screen
 * passes the same result to its own caller and closes.
 */
package com.alrovia.tk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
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

import com.alrovia.R;
import com.alrovia.tk.bean.OnLinePaperBean;
import com.alrovia.tk.bean.TiKuFivethLevelBean;
import com.alrovia.tk.other.OnLineDBHelper;

import java.util.ArrayList;

public class HistoryActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private Activity mContext;
	private ListView history_list;
	private ArrayList<OnLinePaperBean> pBeanList;
	private String tiku_id;
	private OnLineDBHelper helper;
	private BaseAdapter myAdapter;
	private ProgressDialog pd;
	private Bundle bundle;
	/**
	 * Runs on the main looper; message 1 replaces the adapter so the list shows the newly loaded
	 * pBeanList, and other codes are ignored.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				pd.dismiss();
				myAdapter = new MyAdapter();
				history_list.setAdapter(myAdapter);
				myAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		};
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tk_history_layout);
		mContext = this;
		tiku_id = getIntent().getStringExtra("tiku_id");
		helper = OnLineDBHelper.getInstance(this);
		creatProgrssDialog();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new list on each resume means records changed in DoActivity show up on return, with no
		// duplicates from earlier loads.
		pBeanList = new ArrayList<OnLinePaperBean>();
		getPaperList(tiku_id);
		// The data is already loaded synchronously above; the message only defers the adapter swap
		// until after onResume returns.
		Message message = Message.obtain();
		message.what = 1;
		handler.sendMessage(message);
	}

	private void initView() {
		View topView = findViewById(R.id.history_top);
		((TextView)topView.findViewById(R.id.header_title)).setText("做题记录");
		ImageButton backBtn = (ImageButton)topView.findViewById(R.id.header_back);
		backBtn.setOnClickListener(this);
		backBtn.setVisibility(View.VISIBLE);
		history_list = (ListView)findViewById(R.id.history_list);
		history_list.setOnItemClickListener(this);
		// A cache color hint of 0 is transparent, so rows draw no solid background while
		// scrolling.
		history_list.setCacheColorHint(0);
	}

	private void creatProgrssDialog(){
		pd = new ProgressDialog(mContext);
		pd.setMessage("Loading...");
		pd.setCancelable(false);
	}
	
	private void getPaperList(String tiku_id) {
		// Joins each progress row to its answer_card rows on paperID = chapterID, filters by bank,
		// and groups by chapterName so each chapter appears once. Rows with no name are dropped.
		// Any exception ends the loop silently and keeps the rows already added, and the cursor is
		// closed in every case.
		String sql = "select * from paper_progress as p inner join answer_card as a on p.paperID=a.chapterID where p.tiku_id=?"
				+ " group by a.chapterName";
		Cursor cursor = null;
		OnLinePaperBean tempPB;
		try {
			cursor = helper.getWritableDatabase().rawQuery(sql, new String[] { tiku_id });
			if (cursor != null) {
				while (cursor.moveToNext()) {
					tempPB = new OnLinePaperBean();
					tempPB.setTiku_id(cursor.getString(cursor.getColumnIndex("tiku_id")));
					tempPB.setPaperID(cursor.getString(cursor.getColumnIndex("paperID")));
					tempPB.setIndex(cursor.getString(cursor.getColumnIndex("progressIndex")));
					tempPB.setName(cursor.getString(cursor.getColumnIndex("chapterName")));
					tempPB.setTypeNameTow(cursor.getString(cursor.getColumnIndex("typeNameTow")));
					tempPB.setCount(cursor.getString(cursor.getColumnIndex("count")));
					tempPB.setChapterType(cursor.getString(cursor.getColumnIndex("chapterType")));
					if (tempPB.getName() != null && !"".equals(tempPB.getName())) {
						pBeanList.add(tempPB);
					}
				}

			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

	}
	
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null list counts as empty.
			return pBeanList == null ? 0 : pBeanList.size();
		}

		@Override
		public Object getItem(int position) {
			return pBeanList == null ? null : pBeanList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.tk_history_item, parent,
						false);
				holder.titleTv = (TextView)convertView.findViewById(R.id.sta_title);
				holder.conTv = (TextView) convertView.findViewById(R.id.sta_con);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ViewHolder tag = (ViewHolder) convertView.getTag();
			OnLinePaperBean op = pBeanList.get(position);
			if (op != null && op.getName() != null && !"".equals(op.getName())) {
				holder.titleTv.setText(op.getName());
			}
			holder.titleTv.setTextColor(Color.BLACK);
			// The stored index is shown one higher, so a progressIndex of 4 reads as question 5; a
			// missing or non-numeric index shows 1.
			int index = 1;
			try {
				index = Integer.parseInt(op.getIndex());
				index = index + 1;
			} catch (Exception e) {
			}
			holder.conTv.setText("当前进度： 第 " + index + " 题");
			holder.conTv.setTextColor(Color.BLACK);
			return convertView;
		}

		class ViewHolder {
			TextView titleTv, conTv;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful return from DoActivity under request 43 forwards its data to this
		// activity's caller and closes this screen; other results only reach super.
		if (requestCode == 43 && resultCode == RESULT_OK) {
			try {
				mContext.setResult(RESULT_OK, data);
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The click position indexes pBeanList directly, because the adapter shows the list in the
		// same order.
		OnLinePaperBean op = pBeanList.get(position);
		TiKuFivethLevelBean tflb = new TiKuFivethLevelBean();
		tflb.setName(op.getName());
		tflb.setId(op.getPaperID());
		tflb.setTypeName(op.getChapterTypeName());
		tflb.setPaperType(op.getChapterType());
		
		Intent intent = new Intent(HistoryActivity.this, DoActivity.class);
		// Passes the bank id, tag "1" and the paper bean; request code 43 is the one matched in
		// onActivityResult.
		intent.putExtra("tiku_id", tiku_id);
		intent.putExtra("tag", "1");
		intent.putExtra("bean_five", tflb);
		startActivityForResult(intent, 43);
	}
	
}
