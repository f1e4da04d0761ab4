/*
 * Base screen for a paper's score report. It reads the bank, paper and names from the launch
 * bundle and opens the local answer database for that bank and user. On each resume it reloads the
 * paper record, fills the header and calls initData, which subclasses implement to build
 * OffReportBean rows for addView. Right and wrong counts come from the offLine_card table: an
 * isRight of 1 counts as right and any value below 0 counts as wrong. The bottom buttons open a
 * redo of the paper, whose OK result closes this screen too, and a review of the wrong answers.
 */
package com.alrovia.tk.view;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrovia.R;
import com.alrovia.tk.bean.OffReportBean;
import com.alrovia.tk.bean.PaperBean;
import com.alrovia.tk.other.OffLineDBHelper;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.TimeUtil;
import com.alrovia.util.ToolsUtil;

import java.util.ArrayList;

/**
 * 
* @Description: 试卷分析
 */
public abstract class PaperAnalysisActivity extends TKBaseActivity implements View.OnClickListener {
	
	protected Activity mContext;
	protected String tikuID;
	protected String chapterName;
	protected LinearLayout mTableLayout;
	protected ArrayList<OffReportBean> list;
	protected Bundle bundle;
	protected String paperID;
	protected PaperBean pBean;
	/**
	 * Opened in onCreate for the bank and the current user, and used by every count query.
	 */
	protected OffLineDBHelper helper;
	protected String TkName;
	protected String pic;
	protected String MenuManageButtonID = "";
	/**
	 * Section names kept in the same order as list; addView labels row i with entry i.
	 */
	protected ArrayList<String> typeNameTowList = new ArrayList<String>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_statistics_detail);
			mContext = this;
			bundle = getIntent().getExtras();
			// If the intent has no extras, the resulting NullPointerException is caught and
			// logged, and the remaining fields stay null.
			tikuID = bundle.getString("questionID");
			helper = OffLineDBHelper.getNewInstance(mContext, tikuID, SharedUtil.getFriendId(mContext));
			chapterName = bundle.getString("chapterName");
			paperID = bundle.getString("paperID");
			TkName = bundle.getString("questionName");
			pic = bundle.getString("pic");
			MenuManageButtonID = bundle.getString("MenuManageButtonID");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Runs on every resume, so returning from the redo or review screens shows fresh data;
			// list is replaced before initData refills it.
			list = new ArrayList<OffReportBean>();
			pBean = helper.getPaperInfo(tikuID,paperID);
			initView();
			initData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 初始化界面
	 */
	protected void initView(){
		// Only NumberFormatException is handled here, which covers a consume time that is not a
		// number; any other failure reaches the catch in onResume.
		try {
			View topLayout = findViewById(R.id.sta_detail_top);
			((TextView)topLayout.findViewById(R.id.top_title)).setText("成绩统计");
			topLayout.findViewById(R.id.bottomView).setVisibility(View.VISIBLE);
			ImageView back = (ImageView) topLayout.findViewById(R.id.iv_top_left);
			back.setVisibility(View.VISIBLE);
			back.setOnClickListener(this);
			TextView sta_chaptername = (TextView) findViewById(R.id.sta_chaptername);
			TextView sta_titlename = (TextView) findViewById(R.id.sta_titlename);
			if (pBean.getChapterName() != null && !"".equals(pBean.getChapterName())){
				sta_titlename.setText("[" + pBean.getChapterName() + "]" + pBean.getPaperName());
			} else {
				sta_titlename.setText(pBean.getPaperName());
			}
			TextView sta_score = (TextView) findViewById(R.id.sta_score);
			helper.initPoint(pBean);//初始化试卷的总分
			String point = pBean.getTotalPoint();
			// After Html.fromHtml each entity becomes a single character, so the label takes
			// indices 0 to 4, a space sits at index 4 and the score starts at index 5.
			String strScore = "<font color=#aaaaaa>分&emsp;&emsp;数</font>&emsp;<strong><font color=#16b1f2 >" + point + "</font></strong>&ensp;<font color=#16b1f2>分</font>";
			Spannable span = new SpannableString(Html.fromHtml(strScore));
			span.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(mContext, 13.5f)), 0, 4, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			// Example: a total of "100" gets 20dp over indices 5 to 8, the space at 8 is skipped,
			// and the unit at 9 gets 14dp.
			span.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(mContext, 20f)), 5, 5 + point.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			span.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(mContext, 14f)), 5 + point.length() + 1, 5 + point.length() + 2, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			sta_score.setText(span);
			((TextView)findViewById(R.id.sta_time)).setText(Html.fromHtml("<font color=#aaaaaa>答题时间</font>&emsp;<font color=#555555>" + pBean.getStartTime() + "</font>"));
			((TextView)findViewById(R.id.sta_usetime)).setText(Html.fromHtml("<font color=#aaaaaa>答题用时</font>&emsp;<font color=#555555>" 
					+ TimeUtil.formatTime(Long.valueOf(pBean.getConsumeTime())) + "</font>"));
			TextView tv_bottom_right = (TextView) findViewById(R.id.tv_bottom_right);
			TextView tv_bottom_left = (TextView) findViewById(R.id.tv_bottom_left);
			tv_bottom_left.setOnClickListener(this);
			tv_bottom_right.setOnClickListener(this);
			
			// The wrong-answers button is red and clickable only when the paper has at least one
			// wrong answer.
			int errors = getPaperErrorsCount(tikuID,paperID);
			
			if (errors > 0){
				tv_bottom_left.setTextColor(0xFFFF5C5C);
				tv_bottom_left.setClickable(true);
			} else {
				tv_bottom_left.setTextColor(0xFF999999);
				tv_bottom_left.setClickable(false);
			}
			
			mTableLayout = (LinearLayout)findViewById(R.id.report_table);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Subclasses fill list and typeNameTowList and then pass list to addView; the online version
	 * fetches the paper's sections from the server.
	 */
	protected abstract void initData();
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 43://重新做题
				if(resultCode == Activity.RESULT_OK){
					try {
						// Passes the redo result and its data on to whoever started this screen,
						// then closes this screen.
						mContext.setResult(RESULT_OK, data);
						finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
				case R.id.iv_top_left://返回
					finish();
					break;
				case R.id.tv_bottom_right:
					Intent intent=new Intent();
					// The offline answer screen is used when the bank is downloaded and the online
					// one otherwise. Both receive the shared bundle with paperID added and report
					// back under request code 43.
					if(ToolsUtil.tkIsDownloaded(this, tikuID)){
						intent.setClass(this, OffAnswerPaperActivity.class);
					} else {
						intent.setClass(this, OnAnswerPaperActivity.class);
					}
					bundle.putString("paperID", paperID);
					intent.putExtra("bundle", bundle);
					mContext.startActivityForResult(intent, 43);
					break;
	
				case R.id.tv_bottom_left:
					Intent intent1 = new Intent();
					if(ToolsUtil.tkIsDownloaded(this, tikuID)){
						intent1.setClass(this, OffErrorsPaperActivity.class);
					} else {
						intent1.setClass(this, OnErrorsPaperActivity.class);
					}
					bundle.putString("paperID", paperID);
					intent1.putExtra("bundle", bundle);
					// The error review is started without waiting for a result.
					intent1.putExtra("isExam", 2);
					mContext.startActivity(intent1);
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected int getright(String questionID,String paperID,String typeNameTow){
		Cursor cursor = null;
		// Counts, by cursor row count, this section's answers stored with isRight equal to 1.
		String sel_rights = "select * from offLine_card where questionID=? and paperID=? and typeNameTow=? and isRight=?";
		String[] seles_right = new String[]{questionID,paperID,typeNameTow,"1"};
		int right = 0;
		try {
			// Any failure in the query is logged and the count stays 0.
			SQLiteDatabase db = helper.getWritableDatabase();
			cursor = db.rawQuery(sel_rights,seles_right);
			if(cursor != null){
				right = cursor.getCount();
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return right;
	}
	
	protected int geterror(String questionID,String paperID,String typeNameTow){
		Cursor cursor = null;
		// Wrong answers are those with isRight below 0, so a row with 0 counts as neither right
		// nor wrong.
		String sel_errors = "select typeNameTow from offLine_card where questionID=? and paperID=? and typeNameTow=? and isRight<?";
		String[] seles_error = new String[]{questionID,paperID,typeNameTow,"0"}; 
		int error = 0;
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			cursor = db.rawQuery(sel_errors, seles_error);
			if(cursor != null){
				error = cursor.getCount();
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return error;
	}
	
	/**
	 * 获取指定试卷错题的道数
	 */
	protected int getPaperErrorsCount(String questionID,String paperID){
		// Uses the same rule as geterror without the section filter, which gives the wrong-answer
		// count for the whole paper.
		String sel_errors = "select typeNameTow from offLine_card where questionID=? and paperID=? and isRight<?";
		String[] seles_error = new String[]{questionID,paperID,"0"}; 
		int error = 0;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			cursor = db.rawQuery(sel_errors, seles_error);
			if(cursor != null){
				error = cursor.getCount();
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return error;
	}
	
	protected void addView(LinearLayout table,ArrayList<OffReportBean> reports){
		try {
			View viewItems;
			LayoutInflater inflater = LayoutInflater.from(this);
			TextView report_one, report_two, report_three, report_four, report_five;
			Logger.i("addView", reports.size()+"");
			int seTotal = 0;
			int seRight = 0;
			int seError = 0;
			for (int i = 0; i < reports.size(); i++) {
				OffReportBean report = reports.get(i);
				viewItems = inflater.inflate(R.layout.off_report_item, null);
				report_one = (TextView) viewItems.findViewById(R.id.report_one);
				// Labels come from typeNameTowList by index and are rendered as HTML, so that list
				// must be at least as long as reports.
				report_one.setText(Html.fromHtml(typeNameTowList.get(i)));
				report_two = (TextView) viewItems.findViewById(R.id.report_two);
				report_two.setText(String.valueOf(report.getTotal()));
				report_three = (TextView) viewItems.findViewById(R.id.report_three);
				report_three.setText(String.valueOf(report.getRight()));
				report_four = (TextView) viewItems.findViewById(R.id.report_four);
				report_four.setText(String.valueOf(report.getError()));
				report_five = (TextView) viewItems.findViewById(R.id.report_five);
				// Each row's total is the larger of the question count and right plus error, so
				// the rate never exceeds 100%. Example: total 10, right 6 and error 5 give 11, and
				// 6 / 11 * 100 formats as 54.55%.
				int sTotal = report.getTotal() > report.getRight() + report.getError() ? report.getTotal() : report.getRight() + report.getError();
				// A row with a zero total shows 0.00% instead of dividing by zero.
				double per = sTotal > 0 ? (double) report.getRight() *1.0/sTotal*100.0 : 0;
				report_five.setText(String.format("%.2f", per) + "%");
				table.addView(viewItems);
				seTotal += sTotal;
				seRight += report.getRight();
				seError += report.getError();
			}
			// The totals row is added only when some row had a nonzero total, which also keeps
			// seTotal above zero for the division.
			if(seTotal > 0){
				viewItems = inflater.inflate(R.layout.off_report_item, null);
				report_one = (TextView)viewItems.findViewById(R.id.report_one);
				report_one.setText("合计");
				report_two = (TextView)viewItems.findViewById(R.id.report_two);
				report_two.setText(String.valueOf(seTotal));
				report_three = (TextView) viewItems.findViewById(R.id.report_three);
				report_three.setText(String.valueOf(seRight));
				report_four = (TextView) viewItems.findViewById(R.id.report_four);
				report_four.setText(String.valueOf(seError));
				report_five = (TextView) viewItems.findViewById(R.id.report_five);
				double per = (double) seRight *1.0/seTotal*100.0;
				report_five.setText(String.format("%.2f",per) + "%");
				table.addView(viewItems);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
