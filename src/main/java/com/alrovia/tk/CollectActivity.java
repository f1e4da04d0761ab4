/*
 * Lists the chapters of one question bank that have collected answer-card rows in the local
 * database, and lets the user open a chapter or remove it from the collection. onCreate reads the
 * bank id, purchase flag, price and name from the launching Intent. onStart then calls
 * getDataThread each time the screen becomes visible: it queries on a worker thread and hands the
 * list back through mHandler, which closes the progress dialog and refreshes ErrorAdapter. A row
 * opens CollectDoActivity with its CollectBean. A delete control revealed by swiping asks for
 * confirmation, then removeDate clears the flag on a worker thread while the row leaves dataList
 * at once.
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
import com.alrovia.tk.bean.CollectBean;
import com.alrovia.tk.other.BaseActivity;
import com.alrovia.tk.other.OnLineDBHelper;
import com.alrovia.tk.util.CustomDialog;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.ToolsUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 收藏的试卷列表
 */
public class CollectActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Intent extra that picks the header title; only the two matched values set one, any other
	 * value leaves the layout's own title.
	 */
	private String tag;

	/**
	 * Serialized map from the Intent supplying tiku_id and isBuy; onCreate reads it without a null
	 * check, so the launcher must pass it.
	 */
	private HashMap<String, String> mMap;

	/**
	 * Bank id bound as tiku_id in every query and update here.
	 */
	private String questionID;

	private ErrorAdapter adapter;

	/**
	 * Backs ErrorAdapter and is indexed by the delete dialog; the loader replaces it whole on the
	 * main thread, never edits it from the worker.
	 */
	private ArrayList<CollectBean> dataList;

	private ProgressDialog pd;

	private OnLineDBHelper dbHelper;

	/**
	 * Copied onto every CollectBean built by getCollectPaper.
	 */
	private String isBuy;
	private String price;
	private String questionName;

	/**
	 * Screen width in pixels, used to size row titles and to compute how far a row scrolls when it
	 * snaps open or closed.
	 */
	private int screenwidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tag = getIntent().getStringExtra("tag_ctsc");
		screenwidth = ToolsUtil.getScreenPixels(this)[0];
		mMap = (HashMap<String, String>) getIntent().getSerializableExtra(
				"tiku_info_tag");
		// The layout must be set before initView, which looks up the header, title and list by id.
		setContentView(R.layout.activity_error_rework);
		questionID = mMap.get("tiku_id");
		isBuy = mMap.get("isBuy");
		price = getIntent().getStringExtra("price");
		questionName = getIntent().getStringExtra("questionName");
		dbHelper = OnLineDBHelper.getInstance(this);
		initView();
	}

	private void initView() {
		// Starts empty so the adapter reports zero rows until the first load finishes.
		dataList = new ArrayList<CollectBean>();
		Resources res = getResources();
		ImageButton backBtn = (ImageButton) findViewById(R.id.error_top)
				.findViewById(R.id.header_back);
		backBtn.setOnClickListener(this);
		backBtn.setVisibility(View.VISIBLE);
		TextView titleView = (TextView) findViewById(R.id.header_title);
		if ("tag_ctcz_value".equals(tag)) {
			titleView.setText(res.getString(R.string.cuotichongzuo));
		} else if ("tag_wdsc_value".equals(tag)) {
			titleView.setText(res.getString(R.string.wodeshoucang));
		}
		ListView errorListView = (ListView) findViewById(R.id.error_list);
		errorListView.setCacheColorHint(0);
		adapter = new ErrorAdapter();
		errorListView.setAdapter(adapter);
		errorListView.setOnItemClickListener(this);
	}

	// 从本地数据库获取数据
	private void getDataThread(final HashMap<String, String> mMap) {
		// A null map loads nothing; otherwise a new progress dialog is shown and the query runs on
		// a fresh thread.
		if (mMap != null) {
			pd = new ProgressDialog(this);
			pd.setMessage("Loading...");
			pd.show();
			new Thread(new Runnable() {

				@Override
				public void run() {
					// 查询本地已收藏得 数据
					final ArrayList<CollectBean> list = getCollectPaper(dbHelper);
					// The result goes back to the main thread so dataList is only swapped there;
					// because the swap and the -1 message go through the same handler in order,
					// the refresh sees the new list.
					mHandler.post(new Runnable() {
						@Override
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
	 * Created on the main thread, so its messages run there: -1 closes the dialog and refreshes
	 * the list, -2 only closes the dialog.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == -1) {
				pd.cancel();
				adapter.notifyDataSetChanged();
			} else if (msg.what == -2) {
				pd.cancel();
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		// Reloading on every start means returning from CollectDoActivity shows the database as it
		// is now, including deletions made meanwhile.
		getDataThread(mMap);
	}

	/**
	 * 返回收藏的试卷列表
	 */
	private ArrayList<CollectBean> getCollectPaper(OnLineDBHelper dbHelper) {
		// Each chapter appears once even when it has many collected rows: rows for chapters A, A,
		// B give two beans, A then B, in cursor order.
		ArrayList<CollectBean> list = new ArrayList<CollectBean>();
		String sql = "select chapterID from answer_card where tiku_id =? and isCollect=?";
		String[] selectionArgs = new String[] { questionID, "1" };
		Cursor cursor = dbHelper.getWritableDatabase().rawQuery(sql,
				selectionArgs);
		ArrayList<String> chapterIDList = new ArrayList<String>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String chapterID = cursor.getString(cursor
						.getColumnIndex("chapterID"));
				if (!chapterIDList.contains(chapterID)) {
					chapterIDList.add(chapterID);
					CollectBean bean = getCollectCard(dbHelper, chapterID);
					bean.setIsBuy(isBuy);
					list.add(bean);
				}
			}
			cursor.close();
			return list;
		} else {
			return list;
		}
	}

	/**
	 * 返回收藏的试卷
	 */
	private CollectBean getCollectCard(OnLineDBHelper dbHelper,
			String chapterID) {
		// Stays null if no collected row matches the chapter.
		CollectBean bean = null;
		String sql = "select * from answer_card where tiku_id =? and chapterID=? and isCollect=?";
		String[] selectionArgs = new String[] { questionID, chapterID, "1" };
		Cursor cursor = dbHelper.getWritableDatabase().rawQuery(sql,
				selectionArgs);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				bean = new CollectBean();
				bean.setChapterID(chapterID);
				bean.setQuestionID(questionID);
				bean.setTypeName(cursor.getString(cursor
						.getColumnIndex("chapterName")));
				// Only the first row is read, but the count is the whole cursor, so a chapter with
				// 3 collected rows shows "( 3 )" in its title.
				bean.setCollCount(cursor.getCount());
				bean.setChapterID(chapterID);
				bean.setStartTime(cursor.getString(cursor
						.getColumnIndex("startTime")));
				break;
			}
			cursor.close();
		}
		return bean;
	}

	@Override
	public void onClick(View v) {

		// Only the back button is registered with this listener.
		if (v.getId() == R.id.header_back) {
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
		// Resolves through ErrorAdapter.getItem to the dataList element; the Intent built here
		// matches the one from the row's info area.
		CollectBean cBean = (CollectBean) parent.getItemAtPosition(position);
		Intent intent = new Intent(CollectActivity.this, CollectDoActivity.class);
		intent.putExtra("tag", "3");
		intent.putExtra("data_error_question", cBean);
		intent.putExtra("price", price);
		intent.putExtra("questionName", questionName);
		startActivity(intent);
	}

	/**
	 * Reads dataList directly, so every change to it must be followed by notifyDataSetChanged on
	 * the main thread.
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Views are looked up once per inflated row and kept in a ViewHolder; recycled rows
			// reuse them.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(CollectActivity.this).inflate(
						R.layout.activity_error_rework_item, null);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.error_img);
				holder.titleTv = (TextView) convertView
						.findViewById(R.id.error_title);
				holder.conTv = (TextView) convertView
						.findViewById(R.id.error_con);
				holder.tv_delete = (TextView) convertView
						.findViewById(R.id.iv_book_delete);
				holder.ll_info_click = (RelativeLayout) convertView
						.findViewById(R.id.ll_info_click);
				ViewGroup.LayoutParams pas = holder.titleTv.getLayoutParams();
				// The title takes the screen width less dip2px of 32, pushing the delete control
				// past the right edge until the row is scrolled; with screenwidth 1080 and dip2px
				// returning 96 the title is 984 px wide.
				pas.width = screenwidth - DensityUtil.dip2px(CollectActivity.this, 32);
				holder.titleTv.setLayoutParams(pas);
				holder.sview = (HorizontalScrollView) convertView
						.findViewById(R.id.hs_sview);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Listeners are set again on every bind because a recycled row still holds those of
			// the position it showed before.
			final CollectBean eBean = (CollectBean) getItem(position);
			final int currentPosition = position;
			holder.imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					creatDialog(currentPosition);
				}
			});
			holder.titleTv.setText(eBean.getTypeName() + "( " + eBean.getCollCount() + " )");
			holder.conTv.setText(eBean.getStartTime());
			final ViewHolder holder1=holder;
			// On finger lift the row snaps open or closed; returning false lets the scroll view
			// still handle the event, and the 20 ms delay starts the snap after that.
			holder.sview.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					switch (motionEvent.getAction()) {
					case MotionEvent.ACTION_UP:
						int[] location = new int[2];
						holder1.tv_delete.getLocationOnScreen(location); // 获取删除按钮在屏幕上的位置
						final int left = location[0];
						int n = holder1.tv_delete.getWidth() / 2;
						// With screen 1080 and a 200 px button at left 1000, only 80 px show,
						// under half (100), so the row scrolls by -80 and closes; at left 900, 180
						// px show, so it scrolls by 900-1080+200=20 and the button is fully
						// revealed.
						if (screenwidth - left < n) {
							view.postDelayed(new Runnable() {
								@Override
								public void run() {
									try {
										holder1.sview.smoothScrollBy(
												left - screenwidth, 0);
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
										holder1.sview.smoothScrollBy(
												left - screenwidth
														+ holder1.tv_delete.getWidth(), 0);
									} catch (Exception e) {
										e.printStackTrace();
									}

								}
							}, 20);
						}
						break;
					}

					return false;
				}

			});
			holder.tv_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Opens the confirmation, then scrolls the row back by left - screenwidth so
					// the button moves off screen.
					creatDialog(currentPosition);
					int[] location = new int[2];
					holder1.tv_delete.getLocationOnScreen(location); // 获取删除按钮在屏幕上的位置
					final int left = location[0];
					holder1.sview.smoothScrollBy(left - screenwidth, 0);
				}
			});
			holder.ll_info_click .setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(CollectActivity.this, CollectDoActivity.class);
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
		 * 删除确认对话框
		 */
		private void creatDialog(final int currentPosition) {
			new CustomDialog.Builder(CollectActivity.this)
					.setTitle("温馨提示").setMessage("确认要删除吗？")
					.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								DialogInterface dialog,
								int which) {
							// The database update is only started; the row is dropped from memory
							// and the list redrawn without waiting, and the next onStart reload
							// reads what the database holds.
							removeDate(
									dataList.get(currentPosition),
									dbHelper);
							dataList.remove(currentPosition);
							adapter.notifyDataSetChanged();
							dialog.dismiss();
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(
								DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					}).create().show();
		}
	}

	/**
	 * Holds one row's subviews so getView skips repeated findViewById calls.
	 */
	class ViewHolder {
		ImageView imageView;
		TextView titleTv;
		TextView conTv;
		public RelativeLayout ll_info_click;
		public TextView tv_delete;
		public HorizontalScrollView sview;
	}

	private void removeDate(final CollectBean bean, final OnLineDBHelper dbHelper) {
		Thread thead = new Thread() {
			@Override
			public void run() {
				super.run();
				// Clears the flag on every collected row of that bank and chapter, matching the
				// one list row per chapter; nothing reports when the write ends.
				String sql = "update answer_card set isCollect=? where tiku_id=? and chapterID=? and isCollect=?";
				String[] value = new String[] { "0", bean.getQuestionID(),
						bean.getChapterID(), "1" };
				dbHelper.getWritableDatabase().execSQL(sql, value);
			}
		};
		thead.start();
	}
}
