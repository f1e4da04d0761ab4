/*
 * Shows the offline papers the user has collected for one question bank, one list row per paper
 * with how many of its cards are collected, and lets the user open or un-collect a paper. Each
 * onStart queries the local database on the calling thread, then posts message 1 so mHandler
 * dismisses the progress dialog and builds or refreshes MyAdapter. Row clicks open
 * OffCollectActivity with the paper added to the shared bundle. A delete asks for confirmation,
 * removes the row at once, and runs the database update on a background thread that posts message
 * 2 to dismiss the progress dialog.
 */
package com.alrovia.tk;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.alrovia.tk.bean.OffLinePaperBean;
import com.alrovia.tk.other.BaseActivity;
import com.alrovia.tk.other.OffLineDBHelper;
import com.alrovia.tk.util.CustomDialog;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.ToolsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OffCollect extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * One bean per collected paper, in the order of first appearance in the query. Each load
	 * replaces it, and the adapter and click handlers index into it by list position.
	 */
	private ArrayList<OffLinePaperBean> pBeanList = null;
	private BaseAdapter mAdapter;
	private ListView collect_list;
	private Context mContext;
	private OffLineDBHelper helper;
	private ProgressDialog pd;
	/**
	 * The launching intent's extras, which must hold "questionID" because onCreate reads it
	 * without a null check. The same bundle later gets "paperBean" added, so the detail screen
	 * receives both.
	 */
	private Bundle bundle;
	private String questionID;
	/**
	 * Screen width in pixels. It is used to size each row title and to work out how far a row's
	 * scroll view should move.
	 */
	private int screenwidth;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_error_rework);
		bundle = getIntent().getExtras();
		mContext = this;
		screenwidth = ToolsUtil.getScreenPixels(mContext)[0];
		questionID = bundle.getString("questionID");
		helper = OffLineDBHelper.getInstance(mContext, questionID);
		initView();

	}

	private void initView() {
		View topView = findViewById(R.id.error_top);
		((TextView) topView.findViewById(R.id.header_title)).setText("我的收藏");
		ImageButton backBtn = (ImageButton) topView
				.findViewById(R.id.header_back);

		backBtn.setOnClickListener(this);
		backBtn.setVisibility(View.VISIBLE);
		collect_list = (ListView) findViewById(R.id.error_list);
		collect_list.setOnItemClickListener(this);
		collect_list.setCacheColorHint(0);

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Loading here rather than in onCreate re-queries the database each time the screen
		// becomes visible again, for example after returning from the detail screen.
		initData();
	}

	private void initData() {
		creatProgrssDialog();
		pd.show();
		// The query finishes synchronously before the message is posted. The message only defers
		// the adapter update and the dialog dismissal to the next pass of the main loop.
		getCollectFrror(questionID);
		Message msg = Message.obtain();
		msg.what = 1;
		mHandler.sendMessage(msg);
	}

	private void getCollectFrror(String questionID) {
		// The join returns one row per card of this question bank whose isCollect is "1". A paper
		// repeats once for each such card, in card _id order.
		String sql = "select p.paperName,p.paperID,p.chapterName,p.startTime,p.doTime from  offLine_paper as p inner join offLine_card as c on p.paperID = c.paperID where p.questionID=? and isCollect=? order by c._id";
		Cursor cursor = helper.getWritableDatabase().rawQuery(sql,
				new String[] { questionID, "1" });
		if (cursor != null) {
			pBeanList = new ArrayList<OffLinePaperBean>();
			// Groups rows by paperID. For example, rows for papers A, B, A give the list [A, B]
			// with collect counts "2" and "1". A's name and times come from its first row.
			Map<String, OffLinePaperBean> map = new HashMap<String, OffLinePaperBean>();
			while (cursor.moveToNext()) {

				String paperID = cursor.getString(cursor
						.getColumnIndex("paperID"));
				if (map.containsKey(paperID)) {
					OffLinePaperBean bean = map.get(paperID);
					// The count is kept as a string, so it is parsed, incremented and written
					// back.
					int count = Integer.parseInt(bean.getCollectNum()) + 1;
					bean.setCollectNum(String.valueOf(count));
				} else {
					OffLinePaperBean bean = new OffLinePaperBean();
					bean.setPaperID(paperID);
					bean.setPaperName(cursor.getString(cursor
							.getColumnIndex("paperName")));
					bean.setChapterName(cursor.getString(cursor
							.getColumnIndex("chapterName")));
					bean.setStartTime(cursor.getString(cursor
							.getColumnIndex("startTime")));
					bean.setDoTime(cursor.getString(cursor
							.getColumnIndex("doTime")));
					bean.setCollectNum("1");
					map.put(paperID, bean);
					pBeanList.add(bean);
				}

			}
			cursor.close();

		}
	}

	/**
	 * Message 1 follows a load and message 2 follows a background delete. Both dismiss the
	 * progress dialog.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				pd.dismiss();
				// The adapter is created on the first load only. Later loads just notify it,
				// because it reads the pBeanList field, which now points at the new list.
				if (mAdapter == null) {
					mAdapter = new MyAdapter();
					collect_list.setAdapter(mAdapter);
				} else {
					mAdapter.notifyDataSetChanged();
				}
				break;
			case 2:
				pd.dismiss();
				break;

			default:
				break;
			}
		}
	};

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			// Returns 0 before the first load, while pBeanList is still null.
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
			if (null == convertView) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.activity_error_rework_item, parent, false);
				vh = new ViewHolder();
				vh.deleteIv = (ImageView) convertView
						.findViewById(R.id.error_img);
				vh.paperNameTV = (TextView) convertView
						.findViewById(R.id.error_title);
				vh.paperTimeTV = (TextView) convertView
						.findViewById(R.id.error_con);
				vh.tv_delete = (TextView) convertView
						.findViewById(R.id.iv_book_delete);
				vh.ll_info_click = (RelativeLayout) convertView
						.findViewById(R.id.ll_info_click);
				ViewGroup.LayoutParams pas = vh.paperNameTV.getLayoutParams();
				// Sets the title width to the screen width minus 32dp. It is set once per inflated
				// view, not on every bind.
				pas.width = screenwidth - DensityUtil.dip2px(mContext, 32);
				vh.paperNameTV.setLayoutParams(pas);
				vh.sview = (HorizontalScrollView) convertView
						.findViewById(R.id.hs_sview);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// Views are recycled, so the position tag is refreshed on every bind. The error_img
			// case in onClick reads it back.
			vh.deleteIv.setTag(position);
			vh.deleteIv.setOnClickListener(OffCollect.this);
			OffLinePaperBean bean = pBeanList.get(position);
			vh.paperNameTV.setText("["
					+ pBeanList.get(position).getChapterName() + "]"
					+ pBeanList.get(position).getPaperName());
			vh.paperTimeTV.setText(pBeanList.get(position).getStartTime());
			// This overwrites the text set on the line above. The row ends up showing the start
			// time followed by the collect count.
			vh.paperTimeTV.setText(bean.getStartTime()+"   收藏("+bean.getCollectNum()+")");

			// A final copy is needed so the anonymous listeners below can reach the holder.
			final ViewHolder holder = vh;

			vh.sview.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(final View view, MotionEvent event) {

					switch (event.getAction()) {

					case MotionEvent.ACTION_UP:
						int[] location = new int[2];
						// 获取在屏幕上的绝对坐标
						holder.tv_delete.getLocationOnScreen(location);
						final int left = location[0];
						int n = holder.tv_delete.getWidth() / 2;
						// Works out how much of the delete text is visible at the right screen
						// edge. If that is less than half its width, the row scrolls back by the
						// visible part to hide it. Otherwise the row scrolls on until the text is
						// fully shown. For example, with a 1080px screen and a 200px button: left
						// 1000 shows 80px (under 100), so it scrolls by -80; left 900 shows 180px,
						// so it scrolls by 900-1080+200 = 20.
						if ((screenwidth - left) < n) {
							// The scroll is posted 20 ms later so it runs after the scroll view
							// has handled this ACTION_UP itself.
							view.postDelayed(new Runnable() {
								@Override
								public void run() {
									try {
										holder.sview
												.smoothScrollBy(left-screenwidth, 0);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}, 20L);
						}

						else {
							view.postDelayed(new Runnable() {
								@Override
								public void run() {
									try {
										holder.sview
												.smoothScrollBy(left-screenwidth+holder.tv_delete.getWidth(), 0);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}, 20L);

						}

						break;
					}
					// Returning false leaves the event unconsumed, so the HorizontalScrollView
					// still scrolls with the finger.
					return false;
				}

			});

			vh.tv_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The position is the one captured when this row was last bound.
					creatDialog(position);

					int[] location = new int[2];
					// 获取在屏幕上的绝对坐标
					holder.tv_delete.getLocationOnScreen(location);
					int left = location[0];
					// Scrolls the row back by the button's visible width, so it closes while the
					// dialog is open.
					holder.sview.smoothScrollBy(left-screenwidth, 0);
				}

			});
			vh.ll_info_click.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					OffLinePaperBean bean = pBeanList.get(position);
					bundle.putSerializable("paperBean", bean);
					Intent intent = new Intent(mContext,
							OffCollectActivity.class);
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			});
			return convertView;
		}

	}

	private class ViewHolder {
		ImageView deleteIv;
		TextView paperNameTV;
		TextView paperTimeTV;
		public TextView tv_delete;
		public HorizontalScrollView sview;
		public RelativeLayout ll_info_click;

	}

	/**
	 * A new non-cancelable dialog is created on each load. The user cannot dismiss it; only a
	 * handler message closes it.
	 */
	private void creatProgrssDialog() {
		pd = new ProgressDialog(mContext);
		pd.setMessage("Loading...");
		pd.setCancelable(false);
	}

	private void creatDialog(final int currentPosition) {

		CustomDialog mDialog = new CustomDialog.Builder(mContext).setTitle("温馨提示")
				.setMessage("确认要删除吗？").setPositiveButton("确认", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						pd.show();
						String paperID = pBeanList.get(currentPosition)
								.getPaperID();
						deleteCollect(paperID);
						// The row is removed and the list refreshed right away, without waiting
						// for the database thread. The progress dialog stays up until that thread
						// posts message 2.
						pBeanList.remove(currentPosition);
						mAdapter.notifyDataSetChanged();
						dialog.dismiss();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		mDialog.show();
	}

	private void deleteCollect(String paperID) {
		// The database update runs off the main thread. Afterwards message 2 is posted back
		// through mHandler to dismiss the progress dialog shown in creatDialog.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				helper.updateCollectPaperCard(questionID, paperID, "1");
				Message message = Message.obtain();
				message.what = 2;
				mHandler.sendMessage(message);
			}
		});
		thread.start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Does the same as a tap on a row's ll_info_click area: it adds the bean to the shared
		// bundle and opens the detail screen.
		OffLinePaperBean bean = pBeanList.get(position);
		bundle.putSerializable("paperBean", bean);
		Intent intent = new Intent(mContext, OffCollectActivity.class);
		intent.putExtras(bundle);
		mContext.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back:
			finish();
			break;
		case R.id.error_img:
			// The tag holds the row position set in getView.
			int Position = (Integer) v.getTag();
			creatDialog(Position);
			break;
		default:
			break;
		}
	}

}
