/*
 * Lists the offline papers of one question bank that contain cards whose isRight column equals
 * "-1", with a count per paper; the bank is chosen by the questionID extra. Each onStart loads the
 * rows on the main thread and posts message 2, whose handler dismisses the progress dialog and
 * binds a new adapter. Tapping a row's image asks for confirmation, zeroes the paper's count
 * through updatePaper and removes the row. updateErrorPaperCard then runs on a background thread,
 * which posts message 1 to dismiss the dialog. Tapping a row opens OffErrorActivity with the paper
 * bean added to the incoming extras.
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
import com.sc.tk.download.activity.OffErrorActivity;
import com.sc.tk.view.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OffErrorRedo extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView error_list;

	private ArrayList<OffLinePaperBean> pBeanList;

	private BaseAdapter myAdapter;

	private Context mContext;

	private ProgressDialog pd;

	private OffLineDBHelper helper;

	private Bundle bundle;

	private String questionID;

	/**
	 * Created on the main thread with the activity, so handleMessage runs there. Message 2 ends
	 * the load by building a fresh adapter each time, so every onStart rebinds the list from the
	 * newest pBeanList; message 1 ends a delete.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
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
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_error_rework);
		mContext = this;
		bundle = getIntent().getExtras();
		// questionID picks both the helper instance and the rows queried, so the intent must
		// supply it.
		questionID = bundle.getString("questionID");
		helper = OffLineDBHelper.getInstance(mContext, questionID);
		initView();
	}

	public void initView() {
		View topView = findViewById(R.id.error_top);
		((TextView) topView.findViewById(R.id.header_title)).setText("错题重做");
		ImageButton backBtn = (ImageButton) topView.findViewById(R.id.header_back);
		backBtn.setOnClickListener(this);
		backBtn.setVisibility(View.VISIBLE);

		error_list = (ListView) findViewById(R.id.error_list);
		error_list.setOnItemClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		initData();
	}

	/**
	 * Both the helper call and the query run on the main thread, and getCollectFrror assigns a new
	 * pBeanList whenever its cursor is non-null. The message is queued and handled only after
	 * initData returns, so pd.show() below still runs before message 2 dismisses it.
	 */
	private void initData() {
		creatProgrssDialog();
		pBeanList = helper.getErrorPaper(questionID);
		getCollectFrror(questionID);
		Message message = Message.obtain();
		message.what = 2;
		mHandler.sendMessage(message);
		pd.show();
	}
	
	private void getCollectFrror(String questionID) {
		// Yields one row per matching card in this bank's papers, ordered by card id; the loop
		// merges rows by paperID and counts them into errorNum. Example: rows for papers A, A, B,
		// A give A with "3" and B with "1", listed A then B.
		String sql = "select p.paperName,p.paperID,p.chapterName,p.startTime,p.doTime from  offLine_paper as p inner join offLine_card as c on p.paperID = c.paperID where p.questionID=? and isRight=? order by c._id";
		Cursor cursor = helper.getWritableDatabase().rawQuery(sql, new String[]{questionID,"-1"});
		if (cursor != null) {
			pBeanList = new ArrayList<OffLinePaperBean>();
			// The map finds a paper's bean by id, while pBeanList keeps the order in which papers
			// first appear.
			Map<String, OffLinePaperBean> map = new HashMap<String, OffLinePaperBean>();
			while (cursor.moveToNext()) {
				String paperID = cursor.getString(cursor.getColumnIndex("paperID"));
				if (map.containsKey(paperID)) {
					OffLinePaperBean bean = map.get(paperID);
					// Counts are strings that start at "1" below, so the parse only sees values
					// written in this loop.
					int count = Integer.parseInt(bean.getErrorNum())+1;
					bean.setErrorNum(String.valueOf(count));
				}else {
					OffLinePaperBean bean = new OffLinePaperBean();
					bean.setPaperID(paperID);
					bean.setPaperName(cursor.getString(cursor.getColumnIndex("paperName")));
					bean.setChapterName(cursor.getString(cursor.getColumnIndex("chapterName")));
					bean.setStartTime(cursor.getString(cursor.getColumnIndex("startTime")));
					bean.setDoTime(cursor.getString(cursor.getColumnIndex("doTime")));
					bean.setErrorNum("1");
					map.put(paperID, bean);
					pBeanList.add(bean);
				}
			}
			cursor.close();
		}
	}

	private void creatProgrssDialog() {
		pd = new ProgressDialog(mContext);
		pd.setMessage("Loading...");
		pd.setCancelable(false);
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
			// Reset on every bind because recycled rows are reused at other positions; onClick
			// reads it to pick the row to delete.
			vh.deleteIv.setTag(position);
			vh.deleteIv.setOnClickListener(OffErrorRedo.this);
			OffLinePaperBean bean = pBeanList.get(position);
			// Shows the chapter in brackets, the paper name and, in parentheses, the number of
			// matching cards counted by getCollectFrror.
			vh.paperNameTV.setText("[" + pBeanList.get(position).getChapterName() + "]" + bean.getPaperName() + "   (" + bean.getErrorNum() + ")");
			vh.paperTimeTV.setText(bean.getStartTime());
			return convertView;
		}

	}

	private class ViewHolder {
		ImageView deleteIv;
		TextView paperNameTV;
		TextView paperTimeTV;
	}

	private void creatDialog(final int currentPosition) {
		new CustomDialog.Builder(mContext).setTitle("温馨提示").setMessage("确认要删除吗？").setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				pd.show();
				final String paperID = pBeanList.get(currentPosition).getPaperID();
				OffLinePaperBean bean = pBeanList.get(currentPosition);
				// The count is set to "0" and saved through helper.updatePaper on the main thread
				// before deleteError hands the card update to a background thread. The row then
				// leaves the list at once, and the progress dialog closes when message 1 arrives.
				bean.setErrorNum("0");
				helper.updatePaper(bean);
				deleteError(paperID);
				pBeanList.remove(currentPosition);
				myAdapter.notifyDataSetChanged();
				dialog.dismiss();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.header_back) {
			finish();
		} else if (id == R.id.error_img) {
			// The position comes from the tag set in getView.
			int position = (Integer) v.getTag();
			creatDialog(position);
		}
	}

	private void deleteError(final String paperID) {
		Thread thead = new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the main thread, so completion is signalled through mHandler instead of
				// touching the dialog here.
				helper.updateErrorPaperCard(questionID, paperID, "-1");
				Message message = Message.obtain();
				message.what = 1;
				mHandler.sendMessage(message);
			}
		});
		thead.start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(mContext, OffErrorActivity.class);
		// Added to the same bundle that arrived with the intent, so OffErrorActivity also gets
		// questionID; a later click overwrites the paperBean entry.
		bundle.putSerializable("paperBean", pBeanList.get(position));
		intent.putExtras(bundle);
		mContext.startActivity(intent);
	}
}
