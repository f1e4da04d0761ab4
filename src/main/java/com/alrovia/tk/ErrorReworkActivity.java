/*
 * Lists, for the id taken from the intent map, each distinct chapter that has answer_card rows
 * with isRight "-1", showing the chapter name, the row count and a start time. The list reloads on
 * every onStart through a Runnable posted to mHandler, which then sends -1 to close the progress
 * dialog and refresh the adapter. Tapping a row opens ErrorDoActivity with that chapter's bean. A
 * swipe row reveals a delete button, and confirming the delete sets those rows' isRight to "0" on
 * a new thread and drops the row from the in-memory list.
 */
package com.alrovia.tk;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrovia.R;
import com.alrovia.tk.bean.ErrorBean;
import com.alrovia.tk.other.BaseActivity;
import com.alrovia.tk.other.OnLineDBHelper;
import com.alrovia.tk.util.CustomDialog;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.ToolsUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class ErrorReworkActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	private ErrorAdapter adapter;
	private ArrayList<ErrorBean> dataList;
	private ProgressDialog pd;
	private String questionID;
	private String tag;
	private int screenwidth;
	private String isBuy;
	private String questionName;
	private  String price;
	private HashMap<String, String> mMap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tag = getIntent().getStringExtra("tag_ctsc");
		screenwidth = ToolsUtil.getScreenPixels(this)[0];// 屏幕宽度
		// mMap is read at once for tiku_id and isBuy, so the intent must carry it under
		// "tiku_info_tag".
		mMap = (HashMap<String, String>) getIntent().getSerializableExtra("tiku_info_tag");
		setContentView(R.layout.activity_error_rework);
		questionID = mMap.get("tiku_id");
		isBuy = mMap.get("isBuy");
		price = getIntent().getStringExtra("price");
		questionName = getIntent().getStringExtra("questionName");
		initView();
	}

	private void initView() {
		dataList = new ArrayList<ErrorBean>();
		Resources res = getResources();
		ImageButton backBtn = (ImageButton) findViewById(R.id.error_top)
				.findViewById(R.id.header_back);
		backBtn.setOnClickListener(this);
		backBtn.setVisibility(View.VISIBLE);
		TextView titleView = (TextView) findViewById(R.id.header_title);
		titleView.setText(res.getString(R.string.cuotichongzuo));
		ListView errorListView = (ListView) findViewById(R.id.error_list);
		errorListView.setCacheColorHint(0);
		adapter = new ErrorAdapter();
		errorListView.setAdapter(adapter);
		errorListView.setOnItemClickListener(this);

	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs again after returning from ErrorDoActivity, so each return re-queries the
		// database.
		getDataThread(mMap);
	}

	private void getDataThread(HashMap<String, String> map) {
		if (map == null) {
			return;
		}
		// A new dialog is created on each load; pd holds the latest one, and that is the dialog
		// the handler cancels.
		pd = new ProgressDialog(this);
		pd.setMessage("Loading...");
		pd.show();
		// post queues the query on the thread that owns mHandler's looper; it runs after onStart
		// returns.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// The field is replaced with a new list; the adapter reads the field, so
				// notifyDataSetChanged picks it up.
				dataList = getErrorPaper(OnLineDBHelper
						.getInstance(ErrorReworkActivity.this));
				mHandler.sendEmptyMessage(-1);
			}
		});
	}

	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == -1) {
				pd.cancel();
				adapter.notifyDataSetChanged();
			}else if (msg.what == -2) {
				pd.cancel();
			}
			super.handleMessage(msg);
		}
		
	};
	private ArrayList<ErrorBean> getErrorPaper(OnLineDBHelper db) {
		ArrayList<ErrorBean> list = new ArrayList<ErrorBean>();
		// One row comes back per matching card, so chapters repeat; the loop keeps the first
		// occurrence of each. For example, chapters A, B, A give two beans, A then B.
		String sql = "select chapterID from answer_card where tiku_id =? and isRight=?";
		String[] selectionArgs = new String[] { questionID, "-1" };
		Cursor cursor = db.getWritableDatabase().rawQuery(sql, selectionArgs);
		ArrayList<String> chapterIDList = new ArrayList<String>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String chapterID = cursor.getString(cursor
						.getColumnIndex("chapterID"));
				if (chapterIDList.contains(chapterID)) {
					continue;
				}
				chapterIDList.add(chapterID);
				// A second query per chapter supplies the count and the display fields.
				ErrorBean bean = getErrorCard(db, chapterID);
				bean.setIsBuy(isBuy);
				list.add(bean);
			}
			cursor.close();
		}
		return list;
	}

	private ErrorBean getErrorCard(OnLineDBHelper db, String chapterID) {
		ErrorBean bean = null;
		// errCount is the number of matching rows, and chapterName and startTime come from the
		// first row. Three such rows in one chapter give errCount 3.
		String sql = "select * from answer_card where tiku_id =? and chapterID=? and isRight=?";
		String[] selectionArgs = new String[] { questionID, chapterID, "-1" };
		Cursor cursor = db.getWritableDatabase().rawQuery(sql, selectionArgs);
		if (cursor != null&& cursor.moveToNext()) {
			bean = new ErrorBean();
			bean.setChapterID(chapterID);
			bean.setTypeName(cursor.getString(cursor.getColumnIndex("chapterName")));
			bean.setQuestionID(questionID);
			bean.setErrCount(cursor.getCount());
			bean.setStartTime(cursor.getString(cursor.getColumnIndex("startTime")));
		}
		if (cursor != null) {
			cursor.close();
		}
		return bean;
	}
	

	class ViewHolder {
		ImageView imageView;
		TextView titleTv;
		TextView conTv;
		public HorizontalScrollView sview;
		public RelativeLayout ll_info_click;
		public TextView tv_delete;
	}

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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Recycled rows reuse their holder from the tag; only new rows inflate and look up
			// views.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(ErrorReworkActivity.this).inflate(R.layout.activity_error_rework_item, null);
				holder.imageView = (ImageView) convertView.findViewById(R.id.error_img);
				holder.titleTv = (TextView) convertView.findViewById(R.id.error_title);
				holder.conTv = (TextView) convertView.findViewById(R.id.error_con);
				holder.tv_delete = (TextView) convertView.findViewById(R.id.iv_book_delete);// 删除按钮
				holder.ll_info_click = (RelativeLayout) convertView.findViewById(R.id.ll_info_click);// 点击条目
				android.view.ViewGroup.LayoutParams params = holder.titleTv.getLayoutParams();
				// The title is the screen width minus 32dp wide, which keeps the delete button
				// beyond the visible area until the row is scrolled.
				params.width = screenwidth - DensityUtil.dip2px(ErrorReworkActivity.this, 32.0F);
				holder.titleTv.setLayoutParams(params);
				holder.sview = (HorizontalScrollView) convertView.findViewById(R.id.hs_sview);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final ErrorBean eBean = (ErrorBean) getItem(position);
			
			Logger.i("ERROR_ADAPTER", eBean.getTypeName());
			final int currentPosition = position;
			holder.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					creatDialog(currentPosition);
				}
			});
			holder.titleTv.setText(eBean.getTypeName() + "( " + eBean.getErrCount()
					+ " )");
			holder.conTv.setText(eBean.getStartTime());
			final ViewHolder finalHolder = holder;
			// On finger up the row snaps open or shut. screenwidth - left is how much of the
			// delete button shows. With a 1080 screen and a 200-wide button: at left 1000, 80
			// shows, which is under the 100 half, so the row scrolls by -80 and hides it; at left
			// 950, 130 shows, so it scrolls by 950 - 1080 + 200 = 70 and the whole button comes
			// into view.
			holder.sview.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(final View view, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
						final int[] location = new int[2];
						finalHolder.tv_delete.getLocationOnScreen(location);
						final int left = location[0];
						int half = finalHolder.tv_delete.getWidth() / 2;
						if ((screenwidth - left) < half) {
							// The scroll runs 20 ms later, after the current touch event has been
							// handled.
							view.postDelayed(new Runnable() {
								@Override
								public void run() {
									try {
										finalHolder.sview
												.smoothScrollBy(
														left - screenwidth,
														0);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}, 20);
						} else {
							view.postDelayed(new Runnable() {
								@Override
								public void run() {
									try {
										finalHolder.sview
												.smoothScrollBy(
														left
																- screenwidth
																+ finalHolder.tv_delete
																		.getWidth(),
														0);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}, 20);
						}
						break;
					}
					// Returning false leaves the scroll view to handle the touch itself as well.
					return false;
				}
			});

			holder.tv_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					creatDialog(currentPosition);
					final int[] location = new int[2];
					finalHolder.tv_delete.getLocationOnScreen(location);
					final int left = location[0];
					// Scrolling by left - screenwidth puts the button's left edge at the screen
					// edge, closing the row while the dialog is shown.
					finalHolder.sview.smoothScrollBy(left - screenwidth, 0);

				}
			});
			// 详细条目
			holder.ll_info_click.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Same launch as onItemClick, for taps on the row's inner layout.
					Intent intent = new Intent(ErrorReworkActivity.this,ErrorDoActivity.class);
					intent.putExtra("tag", "3");
					intent.putExtra("data_error_question", eBean);
					intent.putExtra("price", price);
					intent.putExtra("questionName", questionName);
					startActivity(intent);
				}
			});

			return convertView;
		}

		/**
		 * currentPosition is fixed when the row is bound, so it indexes dataList as it was at that
		 * bind.
		 */
		private void creatDialog(final int currentPosition) {
			new CustomDialog.Builder(ErrorReworkActivity.this)
					.setTitle("温馨提示")
					.setMessage("确认要删除吗？")
					.setPositiveButton("确认",
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The bean must be read before the remove on the next line
									// shifts the list.
									removeDate(dataList.get(currentPosition),OnLineDBHelper.getInstance(ErrorReworkActivity.this));
									dataList.remove(currentPosition);
									adapter.notifyDataSetChanged();
									dialog.dismiss();
								}
							})
					.setNegativeButton("取消",
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create().show();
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
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The item is the ErrorBean the adapter returns for that position.
		ErrorBean eBean = (ErrorBean) parent.getItemAtPosition(position);
		Intent intent = new Intent(this, ErrorDoActivity.class);
		intent.putExtra("tag", "3");
		intent.putExtra("data_error_question", eBean);
		intent.putExtra("price", price);
		intent.putExtra("questionName", questionName);
		startActivity(intent);
	}

	/*
	 * 点击删除按钮，删除该数据，并更新数据库
	 */
	private void removeDate(final ErrorBean bean,
			final OnLineDBHelper dbHelper) {
		// The update runs off the calling thread, so the list changes at once without waiting for
		// the database. It resets every "-1" row of that chapter, so the next load no longer lists
		// the chapter.
		Thread thread = new Thread() {
			@Override
			public void run() {
				super.run();
				String sql = "update answer_card set isRight=? where tiku_id=? and chapterID=? and isRight=?";
				String[] value = new String[] { "0", bean.getQuestionID(),
						bean.getChapterID(), "-1" };
				dbHelper.getWritableDatabase().execSQL(sql, value);
			}
		};
		thread.start();
	}
}
