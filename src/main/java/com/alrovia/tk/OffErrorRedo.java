/*
 * Lists, for one question bank, the papers that have wrongly answered cards with each paper's
 * error count, and lets the user open or clear them. Each time the screen starts, initData
 * rebuilds the list from the offline database behind a progress dialog, and a handler message then
 * attaches a fresh adapter. A row slides sideways to reveal a delete label. The label and the row
 * image open the same confirmation dialog, which zeroes the paper's count, resets its cards on a
 * worker thread and drops the row. Tapping the row body opens OffErrorActivity for that paper.
 */
package com.alrovia.tk;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OffErrorRedo extends BaseActivity implements View.OnClickListener {

	/**
	 * Shared by loading and deleting: created in initData, then dismissed by handler message 2
	 * after loading or by message 1 after a delete's worker thread finishes.
	 */
	private ProgressDialog pd;
	private Context mContext;
	private ListView error_list;

	/**
	 * Extras of the launching intent, reused as the extras for OffErrorActivity, so the paper bean
	 * is added on top of whatever the caller passed.
	 */
	private Bundle bundle;
	private String questionID;
	private BaseAdapter myAdapter;
	private ArrayList<OffLinePaperBean> pBeanList;
	private OffLineDBHelper helper;

	/**
	 * Screen width in pixels, used both to size the title and as the right edge when measuring how
	 * much of a row's delete label is visible.
	 */
	private int screenwidth;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_error_rework);

		mContext = OffErrorRedo.this;
		screenwidth = ToolsUtil.getScreenPixels(mContext)[0];

		bundle = getIntent().getExtras();
		questionID = bundle.getString("questionID");
		helper = OffLineDBHelper.getInstance(mContext, questionID);

		initView();
	}

	public void initView() {

		View topView = findViewById(R.id.error_top);
		((TextView) topView.findViewById(R.id.header_title)).setText("错题重做");

		ImageButton backBtn = ((ImageButton) topView
				.findViewById(R.id.header_back));
		backBtn.setOnClickListener(this);
		backBtn.setVisibility(View.VISIBLE);

		error_list = (ListView) findViewById(R.id.error_list);
		error_list.setCacheColorHint(0);
	}

	/**
	 * Loading here rather than in onCreate refreshes the counts each time the screen comes back to
	 * the foreground.
	 */
	@Override
	protected void onStart() {

		super.onStart();

		initData();
	}

	private void initData() {

		creatProgrssDialog();
		// If the join query below returns a cursor, getCollectFrror replaces this list with its
		// own grouping.
		pBeanList = helper.getErrorPaper(questionID);
		getCollectFrror(questionID);

		// The message is handled on this main-thread handler only after initData returns, so
		// pd.show() runs before message 2 dismisses it and sets the adapter.
		Message message = Message.obtain();
		message.what = 2;
		mHandler.sendMessage(message);
		pd.show();
	}

	// Groups the wrongly answered cards by paper and counts the errors of each paper
	private void getCollectFrror(String questionID) {
		// Yields one row per card whose isRight equals "-1", joined to its paper; ordering by card
		// _id fixes the order in which papers first appear.
		String sql = "select p.paperName,p.paperID,p.chapterName,p.startTime,p.doTime from  offLine_paper as p inner join offLine_card as c on p.paperID = c.paperID where p.questionID=? and isRight=? order by c._id";
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = db.rawQuery(sql, new String[] { questionID, "-1" });
		if (cursor != null) {
			pBeanList = new ArrayList<OffLinePaperBean>();
			// Indexes the beans already in pBeanList by paperID, so repeated cards only raise the
			// count. Example: rows for papers A, A, B give A with errorNum "2" and B with "1",
			// listed A then B.
			Map<String, OffLinePaperBean> map = new HashMap<String, OffLinePaperBean>();
			while (cursor.moveToNext()) {
				String paperID = cursor.getString(cursor
						.getColumnIndex("paperID"));
				if (map.containsKey(paperID)) {
					OffLinePaperBean bean = map.get(paperID);
					int count = Integer.parseInt(bean.getErrorNum()) + 1;
					bean.setErrorNum(count + "");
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
					bean.setErrorNum("1");
					map.put(paperID, bean);
					pBeanList.add(bean);
				}
			}
			cursor.close();
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				pd.dismiss();
				break;
			case 2:
				pd.dismiss();
				myAdapter = new MyAdapter();
				error_list.setAdapter(myAdapter);
				break;
			}
		}
	};

	private void creatProgrssDialog() {

		pd = new ProgressDialog(mContext);
		pd.setMessage("Loading...");
		pd.setCancelable(false);
	}

	/**
	 * Reads pBeanList directly, so removing an entry and calling notifyDataSetChanged is enough to
	 * update the rows.
	 */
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
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder vh;
			if (view == null) {
				view = LayoutInflater.from(mContext).inflate(
						R.layout.activity_error_rework_item, parent, false);
				vh = new ViewHolder();
				vh.deleteIv = (ImageView) view.findViewById(R.id.error_img);
				vh.paperNameTV = (TextView) view.findViewById(R.id.error_title);
				vh.paperTimeTV = (TextView) view.findViewById(R.id.error_con);
				vh.tv_delete = (TextView) view.findViewById(R.id.iv_book_delete);
				vh.ll_info_click = (RelativeLayout) view
						.findViewById(R.id.ll_info_click);
				// Making the title the screen width minus 32 dp keeps the delete label past the
				// right screen edge until the row is scrolled.
				ViewGroup.LayoutParams pas = vh.paperNameTV.getLayoutParams();
				pas.width = screenwidth - DensityUtil.dip2px(mContext, 32);
				vh.paperNameTV.setLayoutParams(pas);
				vh.sview = (HorizontalScrollView) view.findViewById(R.id.hs_sview);
				view.setTag(vh);
			} else {
				vh = (ViewHolder) view.getTag();
			}
			// The position tag is reset on every bind because recycled views keep their old tag.
			vh.deleteIv.setTag(position);
			vh.deleteIv.setOnClickListener(OffErrorRedo.this);
			OffLinePaperBean bean = pBeanList.get(position);
			vh.paperNameTV.setText("["+pBeanList.get(position).getChapterName()+"]"+bean.getPaperName());
			vh.paperTimeTV.setText(bean.getStartTime() + "   错题(" + bean.getErrorNum() + ")");

			final ViewHolder holder = vh;
			
			vh.sview.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(final View v, MotionEvent event) {
					switch (event.getAction()) {  
			        case MotionEvent.ACTION_UP:{  
			        	int[] location = new int[2];
						holder.tv_delete.getLocationOnScreen(location);
						final int left = location[0];
						int itemWidth = holder.tv_delete.getWidth() / 2; // item宽度一半，用于判断隐藏显示
						// screenwidth minus left is the number of label pixels on screen. Example
						// with width 1080 and a 200-pixel label: left 1000 shows 80, under half
						// (100), so it scrolls by -80 and hides the label; left 950 shows 130, so
						// it scrolls by 950-1080+200 = 70, leaving the label fully shown at 880.
						if (screenwidth - left <itemWidth) { // 删除按钮显示不足一半
							// Posting 20 ms later lets the scroll view finish its own handling of
							// this ACTION_UP before the correcting scroll.
							v.postDelayed(new Runnable() {// 滑出
								@Override
								public void run() {
									try {
										holder.sview.smoothScrollBy(
												left - screenwidth, 0);// 滑出
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}, 20);
						} else {
							v.postDelayed(new Runnable() {// 滑入
								@Override
								public void run() {
									try {
										holder.sview.smoothScrollBy(
												left - screenwidth
														+ holder.tv_delete
																.getWidth(), 0);// 滑入
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}, 20);
						}
			            break;  
			        }  
			        default:  
			            break;  
			        }
					// Returning false leaves the event to the scroll view, so normal dragging
					// still works.
					return false;
				}
			});
			
			vh.tv_delete.setOnClickListener(new View.OnClickListener() {// 删除对应条目

						@Override
						public void onClick(View v) {
							// The row is scrolled back at once, so the label is hidden whatever
							// the user picks in the dialog.
							creatDialog(position);
							int[] location = new int[2];
							holder.tv_delete.getLocationOnScreen(location);
							int left = location[0];
							holder.sview.smoothScrollBy(left - screenwidth, 0);// 滑出
						}
			});

			vh.ll_info_click.setOnClickListener(new View.OnClickListener() {// 进入对应错题界面


				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, OffErrorActivity.class);
					// Each tap writes this row's bean into the shared bundle, so the extras
					// describe the last tapped paper.
					bundle.putSerializable("paperBean", (Serializable) pBeanList.get(position));
					bundle.putString("questionID", questionID);
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			});
			return view;
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.header_back:
			finish();
			break;
		case R.id.error_img:
			int position = (Integer) v.getTag();
			creatDialog(position);
			break;
		default:
			break;
		}
	}

	/**
	 * currentPosition was captured when the row was bound; removing an entry shifts later rows,
	 * and notifyDataSetChanged rebinds them with their new positions.
	 */
	private void creatDialog(final int currentPosition) {
		new CustomDialog.Builder(mContext)
				.setTitle("温馨提示")
				.setMessage("确认要删除吗？")
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Closed by message 1 from deleteError's worker thread, not by this
						// handler.
						pd.show();
						String paperID = pBeanList.get(currentPosition)
								.getPaperID();
						OffLinePaperBean bean = pBeanList.get(currentPosition);
						bean.setErrorNum("0");
						helper.updatePaper(bean);
						deleteError(paperID);
						pBeanList.remove(currentPosition);
						myAdapter.notifyDataSetChanged();
						dialog.dismiss();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	private void deleteError(final String paperID) {

		Thread thead = new Thread(new Runnable() {
			@Override
			public void run() {
				helper.updateErrorPaperCard(questionID, paperID, "-1");
				Message message = Message.obtain();
				message.what = 1;
				mHandler.sendMessage(message);
			}
		});
		thead.start();
	}

	private class ViewHolder {
		ImageView deleteIv;
		TextView paperNameTV;
		TextView paperTimeTV;
		public TextView tv_delete;
		public RelativeLayout ll_info_click;
		public HorizontalScrollView sview;
	}

}
