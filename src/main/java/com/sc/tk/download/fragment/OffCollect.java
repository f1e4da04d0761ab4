/*
 * Lists the offline papers of one question bank that contain collected cards, with a card count
 * per paper; the bank is chosen by the questionID extra. Each onStart shows a progress dialog,
 * runs a join query on the main thread into pBeanList, and posts message 1, whose handler
 * dismisses the dialog and creates or refreshes the adapter. Tapping a row's image asks for
 * confirmation, then drops the row at once and calls updateCollectPaperCard on a background
 * thread, which posts message 2 to dismiss the dialog. Tapping a row opens OffCollectActivity with
 * the paper bean added to the incoming extras.
 */
package com.sc.tk.download.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.sc.tk.bean.OffLinePaperBean;
import com.sc.tk.db.OffLineDBHelper;
import com.sc.tk.download.activity.OffCollectActivity;
import com.sc.tk.view.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OffCollect extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView collect_list;

	private ArrayList<OffLinePaperBean> pBeanList;

	private BaseAdapter mAdapter;

	private Context mContext;

	private Bundle bundle;

	private ProgressDialog pd;

	private OffLineDBHelper helper;

	private String questionID;

	/**
	 * Created on the main thread along with the activity, so handleMessage runs there and may
	 * touch views. Message 1 ends the load started in initData; message 2 ends a delete started by
	 * deleteCollect.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				pd.dismiss();
				// onStart runs again after returning from OffCollectActivity, and pBeanList is
				// then a new list. The adapter reads the field on each call, so
				// notifyDataSetChanged is enough after the first load.
				if(mAdapter==null) {
					mAdapter = new MyAdapter();
					collect_list.setAdapter(mAdapter);
				}else {
					mAdapter.notifyDataSetChanged();
				}
				break;
			case 2:
				pd.dismiss();
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_error_rework);
		bundle = getIntent().getExtras();
		mContext = this;
		// questionID selects both the database helper instance and the rows queried, so the intent
		// must carry it.
		questionID = bundle.getString("questionID");
		helper = OffLineDBHelper.getInstance(mContext, questionID);
		initView();
	}

	private void initView() {
		View topView = findViewById(R.id.error_top);
		((TextView) topView.findViewById(R.id.header_title)).setText("我的收藏");
		ImageButton backBtn = (ImageButton) topView.findViewById(R.id.header_back);
		backBtn.setOnClickListener(this);
		backBtn.setVisibility(View.VISIBLE);

		collect_list = (ListView) findViewById(R.id.error_list);
		collect_list.setOnItemClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Loading in onStart rather than onCreate rebuilds the counts each time the activity
		// becomes visible again.
		initData();
	}

	private void initData() {
		// The query runs synchronously here, and the message is handled only after initData
		// returns, so the dialog is shown first and message 1 then dismisses it.
		creatProgrssDialog();
		pd.show();
		getCollectFrror(questionID);
		Message msg = Message.obtain();
		msg.what = 1;
		mHandler.sendMessage(msg);
	}
	
	private void getCollectFrror(String questionID) {
		// The join yields one row per collected card in this bank's papers, ordered by card id.
		// Example: cards 5 and 7 in paper A, 8 in B and 9 in A give A with count "3" and B with
		// "1", listed A then B by first card.
		String sql = "select p.paperName,p.paperID,p.chapterName,p.startTime,p.doTime from  offLine_paper as p inner join offLine_card as c on p.paperID = c.paperID where p.questionID=? and isCollect=? order by c._id";
		Cursor cursor = helper.getWritableDatabase().rawQuery(sql, new String[]{questionID,"1"});
		if (cursor != null) {
			pBeanList = new ArrayList<OffLinePaperBean>();
			// The map finds an existing bean by paperID, while pBeanList keeps the beans in
			// first-seen order, which the HashMap alone would not.
			Map<String, OffLinePaperBean> map = new HashMap<String, OffLinePaperBean>();
			while (cursor.moveToNext()) {
				String paperID = cursor.getString(cursor.getColumnIndex("paperID"));
				if (map.containsKey(paperID)) {
					OffLinePaperBean bean = map.get(paperID);
					// Counts are kept as strings; they start at "1" below, so the parse only sees
					// values written in this loop.
					int count = Integer.parseInt(bean.getCollectNum())+1;
					bean.setCollectNum(String.valueOf(count));
				}else {
					OffLinePaperBean bean = new OffLinePaperBean();
					bean.setPaperID(paperID);
					bean.setPaperName(cursor.getString(cursor.getColumnIndex("paperName")));
					bean.setChapterName(cursor.getString(cursor.getColumnIndex("chapterName")));
					bean.setStartTime(cursor.getString(cursor.getColumnIndex("startTime")));
					bean.setDoTime(cursor.getString(cursor.getColumnIndex("doTime")));
					bean.setCollectNum("1");
					map.put(paperID, bean);
					pBeanList.add(bean);
				}
			}
			cursor.close();
		}
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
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
			ViewHolder vh = null;
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(mContext);
				convertView = inflater.inflate(R.layout.activity_error_rework_item, parent, false);
				vh = new ViewHolder();
				vh.deleteIv = (ImageView) convertView.findViewById(R.id.error_img);
				vh.paperNameTV = (TextView) convertView.findViewById(R.id.error_title);
				vh.paperTimeTV = (TextView) convertView.findViewById(R.id.error_con);
				convertView.setTag(vh);
			}
			vh = (ViewHolder) convertView.getTag();
			// The position tag is reset on every bind because recycled rows come back at other
			// positions; onClick reads it to know which paper to delete.
			vh.deleteIv.setTag(position);
			vh.deleteIv.setOnClickListener(OffCollect.this);
			vh.paperNameTV.setText("[" + pBeanList.get(position).getChapterName() + "]" + pBeanList.get(position).getPaperName() + "  ("
					+ pBeanList.get(position).getCollectNum()+")");
			vh.paperTimeTV.setText(pBeanList.get(position).getStartTime());
			return convertView;
		}

	}

	private class ViewHolder {
		ImageView deleteIv;
		TextView paperNameTV;
		TextView paperTimeTV;
	}

	private void creatProgrssDialog() {
		pd = new ProgressDialog(mContext);
		pd.setMessage("Loading...");
		// Not cancelable, so only the handler's dismiss closes it.
		pd.setCancelable(false);
	}

	private void creatDialog(final int currentPosition) {
		new CustomDialog.Builder(mContext).setTitle("温馨提示").setMessage("确认要删除吗？").setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				pd.show();
				final String paperID = pBeanList.get(currentPosition).getPaperID();
				deleteCollect(paperID);
				// The row is removed and the list refreshed right away, while the database update
				// runs on the thread started by deleteCollect. The dialog shown above stays up
				// until that thread posts message 2.
				pBeanList.remove(currentPosition);
				mAdapter.notifyDataSetChanged();
				dialog.dismiss();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
	}

	private void deleteCollect(final String paperID) {
		Thread thead = new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the main thread, so the result is reported through mHandler rather than
				// by touching views here.
				helper.updateCollectPaperCard(questionID, paperID, "1");
				Message message = Message.obtain();
				message.what = 2;
				mHandler.sendMessage(message);
			}
		});
		thead.start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		OffLinePaperBean bean = pBeanList.get(position);
		// The bean is added to the same bundle that came in, so OffCollectActivity also receives
		// questionID and the other original extras; a later click replaces the paperBean entry.
		bundle.putSerializable("paperBean", bean);
		Intent intent = new Intent(mContext, OffCollectActivity.class);
		intent.putExtras(bundle);
		mContext.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.header_back) {
			finish();
		} else if (id == R.id.error_img) {
			// The position comes from the tag that getView set on this image.
			int Position = (Integer) v.getTag();
			creatDialog(Position);
		}

	}

}
