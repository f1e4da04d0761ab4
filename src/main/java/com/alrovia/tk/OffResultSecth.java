/*
 * Shows one paper's result: name, score, start time and time used from the paper bean passed in,
 * plus a table with one row per section. Each row gives total, right, wrong and a percentage. The
 * score is summed synchronously in initView. The table counts are gathered on a worker thread in
 * initData, which fills list and typeNameTowList, then posts to mHandler so addView builds the
 * rows on the main thread. Totals come from the SQLCipher download database through dHelper, right
 * and wrong counts from offLine_card through helper.
 */
package com.alrovia.tk;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrovia.R;
import com.alrovia.tk.bean.OffLinePaperBean;
import com.alrovia.tk.bean.OffReportBean;
import com.alrovia.tk.other.BaseActivity;
import com.alrovia.tk.other.DownloadDBHelper;
import com.alrovia.tk.other.OffLineDBHelper;
import com.alrovia.util.Logger;

import java.io.IOException;
import java.util.ArrayList;

public class OffResultSecth extends BaseActivity implements View.OnClickListener{
	
	private String paperID,questionID,chapterName;
	private OffLinePaperBean pBean;
	private LinearLayout mTableLayout;
	private Bundle bundle;
	private ArrayList<String>typeNameTowList = new ArrayList<String>();
	private Activity mContext;
	private OffLineDBHelper helper;
	/**
	 * Null when its constructor throws; initData then never runs and the table stays empty.
	 */
	private DownloadDBHelper dHelper;
	private TextView title,sta_chaptername,sta_titlename,sta_score,sta_time,sta_usetime;
	private Button sta_detail_dajuan;
	private ImageButton header_back;
	private ArrayList<OffReportBean> list;

	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_statistics_detail);
		
		mContext = this;
		bundle = getIntent().getExtras();
		questionID = bundle.getString("questionID");
		// initView fills the header texts from this bean.
		pBean = (OffLinePaperBean) bundle.getSerializable("paperBean");
		helper = OffLineDBHelper.getInstance(mContext,questionID);
		chapterName = pBean.getChapterName();
		paperID = pBean.getPaperID();
		list = new ArrayList<OffReportBean>();
		helper = OffLineDBHelper.getInstance(this, questionID);
		try {
			dHelper = new DownloadDBHelper(OffResultSecth.this,questionID);
		} catch (Exception e) {
			dHelper = null;
			e.printStackTrace();
		}
		initView();	
		if (dHelper!=null) {
		initData();
		}
	}
	
	private void initView(){
	// 顶部
		View top = findViewById(R.id.sta_detail_top);
		title = (TextView) top.findViewById(R.id.header_title);
		title.setText("成绩统计");
		header_back = (ImageButton) top.findViewById(R.id.header_back);
		header_back.setVisibility(View.VISIBLE);
		header_back.setOnClickListener(this);
			
		sta_chaptername = (TextView) findViewById(R.id.sta_chaptername);
		sta_titlename = (TextView) findViewById(R.id.sta_titlename);
		// Without a chapter the title is the paper name alone; with chapter "A" and paper "B" it
		// is "[A]B".
		if(pBean.getChapterName()==null || "".equals(pBean.getChapterName())){
			sta_titlename.setText(pBean.getPaperName());
		}else{
		sta_titlename.setText("["+pBean.getChapterName()+"]"+pBean.getPaperName());
		}
		sta_score = (TextView) findViewById(R.id.sta_score);
		// Runs on the main thread before the score text is set, so the text shows the freshly
		// summed total point.
		initPoint(pBean);
		sta_score.setText("分数：  "+pBean.getTotalPoint()+" 分");
		sta_time = (TextView) findViewById(R.id.sta_time);
		sta_time.setText("答题时间：  "+pBean.getStartTime());
		sta_usetime = (TextView) findViewById(R.id.sta_usetime);
		sta_usetime.setText("答题用时：  "+pBean.getDoTime());
		sta_detail_dajuan = (Button) findViewById(R.id.sta_detail_dajuan);
		sta_detail_dajuan.setOnClickListener(this);
		mTableLayout = (LinearLayout) findViewById(R.id.report_table);
		
	}
	private void initPoint(OffLinePaperBean pBean){
		String sql = "select point from offLine_card where questionID=? and paperID=? and isRight=?";
		SQLiteDatabase sld = helper.getWritableDatabase();
		Cursor cursor = sld.rawQuery(sql, new String[]{pBean.getQuestionID(),pBean.getPaperID(),"1"});
		if(cursor != null){
			int point = 0;
			while(cursor.moveToNext()){
				int p = cursor.getInt(cursor.getColumnIndex("point"));
				point+=p;
			}
			cursor.close();
			pBean.setTotalPoint(String.valueOf(point));
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 0x2b is 43, the request code from onClick. An OK result is forwarded and this
		// screen finishes, so OffResult receives it too.
		if(requestCode == 0x2b){
			if(resultCode == Activity.RESULT_OK){
				try {
					mContext.setResult(Activity.RESULT_OK,data);
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.sta_detail_dajuan){
			Intent in = new Intent(this,OffResultActivity.class);
			in.putExtras(bundle);
			// Passes the same extras on, so OffResultActivity receives questionID and paperBean;
			// onActivityResult checks this request code.
			startActivityForResult(in,0x2b);
		}else if(v.getId() == R.id.header_back){
			finish();
		}
	}
	
	private void initData() {
		Thread th = new Thread() {
			public void run() {
				super.run();
				// Replaces pBean with the database row; the header texts were already set from the
				// bundle's bean in initView. A null chapterName is queried as an empty string.
				pBean = helper.getSinglePaper(questionID,chapterName == null ? "" : chapterName ,paperID);
				// fills typeNameTowList with the paper's section names
				dHelper.queryAllCard(paperID, typeNameTowList);
				// One OffReportBean per section, in the same order as typeNameTowList, so addView
				// can pair index i of both lists.
				for (int i = 0; i < typeNameTowList.size();i++) {
					 OffReportBean report = new OffReportBean();
					 int t = gettotal(paperID,typeNameTowList.get(i));
					 int r = getright(questionID,paperID,typeNameTowList.get(i));
					 int e = geterror(questionID,paperID,typeNameTowList.get(i));
					 report.setTotal(t);
					 report.setError(e);
					 report.setRight(r);
					 list.add(report);
				}		
				Message msg = Message.obtain();
				msg.what = 1;
				// Sent only after both lists are complete, so the handler reads them whole.
				mHandler.sendMessage(msg);
				
				
			};
		};
		th.start();
	}	
	/**
	 * Returns the row count of the join for this paper and section name, or 0 if the query throws
	 * or gives no cursor.
	 */
	private int gettotal(String paperID,String typeNameTow){
		int total = 0;
		// Left joins keep a section node that has no questions as one row; that row is
		// excluded, so such a section counts 0.
		String sql = "select * from (tb_E_ExamPaperNode as A left join tb_E_ExamPaperNodeQuestion as B on A.PaperNodeID=B.PaperNodeID) left join tb_E_Question as C on B.QuestionID=C.PID where A.PaperID =? and A.PaperNodeName=? and B.PaperNodeID is not null order by A.ListOrder,B.ListOrder,C.ListOrder";
		String[] arg = new String[] {paperID,typeNameTow};			
		try {
			net.sqlcipher.database.SQLiteDatabase sld = dHelper.getDatabase();
			Cursor cursor = sld.rawQuery(sql, arg);
			if (cursor != null) {
				total = cursor.getCount();
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return total;
	}
	/**
	 * Counts offLine_card rows for the paper and section with isRight = 1; 0 if the query fails.
	 */
	private int getright(String questionID,String paperID,String typeNameTow){
		int right = 0;
		Logger.e("!!!!!!!!!!", "getright");
		String sql = "select * from offLine_card where questionID=? and paperID=? and typeNameTow=? and isRight=?";
		String[] arg = new String[] {questionID,paperID,typeNameTow,"1"};			
		try {
			SQLiteDatabase sld = helper.getWritableDatabase();
			Cursor cursor = sld.rawQuery(sql, arg);
			if (cursor != null) {
				right = cursor.getCount();
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return right;
	}
	/**
	 * Counts rows for the paper and section whose isRight is below the fourth argument; as in
	 * getright, any exception leaves the count at 0.
	 */
	private int geterror(String questionID,String paperID,String typeNameTow){
		int error = 0;
		String sql = "select typeNameTow from offLine_card where questionID=? and paperID=? and typeNameTow=? and isRight<?";
		String[] arg = new String[] {questionID,paperID,typeNameTow,"0"};			
		try {
			SQLiteDatabase sld = helper.getWritableDatabase();
			Cursor cursor = sld.rawQuery(sql, arg);
			if (cursor != null) {
				error = cursor.getCount();
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return error;
		
	}
	/**
	 * Bound to the main thread where the activity is constructed; any message, whatever its what,
	 * builds the table.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			addView(mTableLayout,list);
		};
	};
	private void addView(LinearLayout parents,
			ArrayList<OffReportBean> lists) {
		LayoutInflater inflater = LayoutInflater.from(this);
		Logger.i("addView", ""+lists.size());
		for (int i = 0; i < lists.size(); i++) {				
			OffReportBean bean = lists.get(i);
			// Each row is inflated without a parent and then appended to report_table, so a second
			// message would append the rows again.
			View lv = inflater.inflate(R.layout.off_report_item, null);
			TextView report_one = (TextView) lv.findViewById(R.id.report_one);
			report_one.setText(typeNameTowList.get(i));
			TextView report_two = (TextView) lv.findViewById(R.id.report_two);
			report_two.setText(bean.getTotal()+"");
			TextView report_three = (TextView) lv.findViewById(R.id.report_three);
			report_three.setText(bean.getRight()+"");
			TextView report_four = (TextView) lv.findViewById(R.id.report_four);
			report_four.setText(bean.getError()+"");
			TextView report_five = (TextView) lv.findViewById(R.id.report_five);
			// Float division truncated by the int cast: right 3 of total 4 gives "75%", 1 of 3
			// gives "33%"; with total 0 and right 0 the result is NaN, which the cast turns into
			// "0%".
			report_five.setText(((int)((float)bean.getRight()/(float)bean.getTotal()*100))+"%");
				parents.addView(lv);
		}
	}
}
