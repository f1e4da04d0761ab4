/*
 * Shows the user's collected (bookmarked) questions for one question bank, grouped into one row
 * per chapter, and lets them open or remove a chapter. Each time the screen starts, a background
 * thread reads the local `answer_card` table, building one `CollectBean` per chapter whose rows
 * have `isCollect` set to 1. The result is handed back to the UI thread, which swaps it into
 * `dataList` and refreshes the adapter. Tapping a row opens `CollectDoActivity` with that bean.
 * Confirming the delete dialog clears the chapter's collect flags on another thread and drops the
 * row from the list at once.
 */
package com.sc.tk.tiku.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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
import com.sc.tk.bean.CollectBean;
import com.sc.tk.db.OnLineDBHelper;
import com.sc.tk.view.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class CollectActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private ErrorAdapter adapter;
	private ArrayList<CollectBean> dataList;
	private ProgressDialog pd;
	private String questionID;
	private String isBuy;
	private String tag;
	private String paperAnserNum;
	private String allowVideoNum;
	private String price;
	private String questionName;
	private OnLineDBHelper dbHelper;
	/**
	 * Bank details from the launching intent; `onStart` hands this map to `getDataThread`, which
	 * loads nothing when it is null.
	 */
	private HashMap<String, String> mMap;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tag = getIntent().getStringExtra("tag_ctsc");
		mMap=(HashMap<String, String>) getIntent().getSerializableExtra("tiku_info_tag");
		setContentView(R.layout.activity_error_rework);
		questionID = mMap.get("tiku_id");
		paperAnserNum = mMap.get("PaperAnserNum");
		allowVideoNum = mMap.get("AllowVideoNum");
		isBuy = mMap.get("isBuy");
		price = getIntent().getStringExtra("price");
		questionName = getIntent().getStringExtra("questionName");
		dbHelper = OnLineDBHelper.getInstance(this);
		initView();
	}

	private void initView() {
		dataList = new ArrayList<CollectBean>();
		Resources res=getResources();
		View topView = findViewById(R.id.error_top);
		ImageButton backBtn = (ImageButton) topView
				.findViewById(R.id.header_back);
		backBtn.setOnClickListener(this);
		backBtn.setVisibility(View.VISIBLE);
		
		TextView title = (TextView) findViewById(R.id.header_title);
	
		// Only these two tag values set a title; any other value leaves the layout's own header
		// text.
		if (tag.equals("tag_ctcz_value")) {
			title.setText(res.getString(R.string.cuotichongzuo));
		} else if (tag.equals("tag_wdsc_value")) {
			title.setText(res.getString(R.string.wodeshoucang));
		}
		
		ListView errorListView = (ListView) findViewById(R.id.error_list);
		adapter = new ErrorAdapter();
		errorListView.setAdapter(adapter);
		errorListView.setOnItemClickListener(this);
	}

	/**
	 * `what == -1` means a fresh `dataList` is in place, so the dialog closes and the list
	 * redraws; `-2` only closes the dialog.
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

	/**
	 * The queries run on a worker thread, but `dataList` is reassigned inside a posted Runnable so
	 * the adapter only ever reads it on the UI thread. The -1 message is queued from within that
	 * Runnable, so the refresh always runs after the assignment.
	 */
	private void getDataThread(HashMap<String, String> mMap) {
		if (mMap != null) {
			// A new dialog is made per call, because `onStart` runs this again every time the
			// screen becomes visible.
			pd = new ProgressDialog(this);
			pd.setMessage("Loading...");
			pd.show();
			new Thread(new Runnable() {
				public void run() {
					final ArrayList<CollectBean> list = getCollectPaper(dbHelper);
					mHandler.post(new Runnable() {
						public void run() {
							dataList = list;
							mHandler.sendEmptyMessage(-1);
						}
					});
				}
			}).start();
		}
	}

	/**
	 * Works in two steps. It first selects the `chapterID` of every collected row for this bank
	 * and keeps each ID the first time it appears. Then it runs one more query per new chapter to
	 * build its bean. Example: collected rows in chapters A, A, B give two beans in that order, A
	 * with count 2 and B with count 1.
	 */
	private ArrayList<CollectBean> getCollectPaper(OnLineDBHelper dbHelper) {
		ArrayList<CollectBean> list = new ArrayList<CollectBean>();
		String sql = "select chapterID from answer_card where tiku_id =? and isCollect=?";
		String[] selectionArgs = { questionID, "1" };
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		ArrayList<String> chapterIDList = new ArrayList<String>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String chapterID = cursor.getString(cursor
						.getColumnIndex("chapterID"));
				if (!chapterIDList.contains(chapterID)) {
					chapterIDList.add(chapterID);
					CollectBean bean = getCollectCard(dbHelper,chapterID);
					// Bank-level values are copied onto every bean so that `CollectDoActivity`
					// receives them through the bean alone.
					bean.setPaperAnserNum(paperAnserNum);
					bean.setAllowVideoNum(allowVideoNum);
					bean.setIsBuy(isBuy);
					list.add(bean);
				}
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * Reloading here means that coming back from a chapter shows current counts and removals.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		getDataThread(mMap);
	}
	/**
	 * Builds the bean from the first matching row (chapter name, start time). `collCount` is the
	 * number of collected rows in the chapter, taken from the cursor's row count. Returns null
	 * when no row matches.
	 */
	private CollectBean getCollectCard(OnLineDBHelper dbHelper,String chapterID) {
		CollectBean bean = null;
		String sql = "select * from answer_card where tiku_id =? and chapterID=? and isCollect=?";
		String[] selectionArgs = { questionID, chapterID, "1" };
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		if (cursor != null) {
			if (cursor.moveToNext()) {
				bean = new CollectBean();
				bean.setChapterID(chapterID);
				bean.setQuestionID(questionID);
				bean.setTypeName(cursor.getString(cursor
						.getColumnIndex("chapterName")));
				bean.setCollCount(cursor.getCount());
				bean.setChapterID(chapterID);
				bean.setStartTime(cursor.getString(cursor.getColumnIndex("startTime")));
			}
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

		default:
			break;
		}
	}

	class ViewHolder {
		TextView titleTv;
		TextView conTv;
		ImageView imageView;
	}

	/**
	 * Reads the activity's `dataList` field on every call, so replacing that list and calling
	 * `notifyDataSetChanged` is enough to show new data.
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

		/**
		 * Row ids are positions, so an id is only meaningful until the list changes.
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				LayoutInflater inflater = LayoutInflater
						.from(CollectActivity.this);
				convertView = inflater.inflate(
						R.layout.activity_error_rework_item, null);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			CollectBean eBean = (CollectBean) getItem(position);
			// The delete listener is set again on every bind, so a recycled row always deletes the
			// position it currently shows.
			final int currentPosition = position;
			holder.titleTv = (TextView) convertView
					.findViewById(R.id.error_title);
			holder.conTv = (TextView) convertView.findViewById(R.id.error_con);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.error_img);
			holder.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					creatDialog(currentPosition);
				}
			});
			holder.titleTv.setText(eBean.getTypeName() + "( "
					+ eBean.getCollCount() + " )");
			holder.conTv.setText(eBean.getStartTime());

			return convertView;
		}

		/**
		 * On confirm, the database update is started on its own thread. The row is then removed by
		 * index and the list redrawn without waiting for the write to finish.
		 */
		private void creatDialog(final int currentPosition) {
			CustomDialog.Builder builder = new CustomDialog.Builder(
					CollectActivity.this);
			builder.setTitle("温馨提示").setMessage("确认要删除吗？")
					.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							removeDate(dataList.get(currentPosition),dbHelper);
							dataList.remove(currentPosition);
							adapter.notifyDataSetChanged();
							dialog.dismiss();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create().show();
		}
	}

	/**
	 * Passes the chapter bean as a serializable extra, plus mode tag "3" and the bank's price and
	 * name.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CollectBean cBean = (CollectBean) parent.getItemAtPosition(position);
		Intent intent = new Intent(this, CollectDoActivity.class);
		intent.putExtra("tag", "3");
		intent.putExtra("data_error_question", cBean);
		intent.putExtra("price", price);
		intent.putExtra("questionName", questionName);
		startActivity(intent);
	}
	/**
	 * Sets `isCollect` to 0 for every collected row of this bank and chapter in one statement.
	 * Nothing reports back when the thread ends.
	 */
	private void removeDate(final CollectBean bean, final OnLineDBHelper dbHelper) {
		Thread thead=new Thread(){
			@Override
			public void run() {
				super.run();
				String sql = "update answer_card set isCollect=? where tiku_id=? and chapterID=? and isCollect=?";
				Object[] value = new Object[] { "0", bean.getQuestionID() ,bean.getChapterID(),"1"};
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				db.execSQL(sql, value);
			}
		};
		thead.start();
	}
}
