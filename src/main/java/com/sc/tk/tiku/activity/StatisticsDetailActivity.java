/*
 * Shows one chapter's score summary from the StatisticsBean sent by the list page, including the
 * time spent, worked out from its start and end strings. onCreate copies the bean's fields before
 * initView, which reads them. When no bean arrives, the field defaults are used. The report button
 * forwards the same bean to ReportActivity. The other button rebuilds a TiKuFivethLevelBean from
 * the copied fields and opens ResultDoActivity with it plus the bank ID, the tag, price and
 * questionName.
 */
package com.sc.tk.tiku.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sc.tk.R;
import com.sc.tk.activity.BaseActivity;
import com.sc.tk.bean.StatisticsBean;
import com.sc.tk.bean.TiKuFivethLevelBean;
import com.sc.tk.utils.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 成绩统计详情页
 */
public class StatisticsDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private String questionName;
	private String price;
	private StatisticsBean statisticsBean;
	/**
	 * The empty-string defaults make the page show blanks when no bean arrives. endTime has no
	 * default, so spendTime then falls back to "".
	 */
	private String chapterID = "";
	private String chapterName = "";
	private String totalScore = "";
	private String startTime = "";
	private String endTime;
	private String chapterType;
	private String chapterTypeName = "";
	private String count = "0";
	private String tikuID = "";
	private String paperAnserNum;
	private String allowVideoNum;
	private String isBuy;
	private String chapterTag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_statistics_detail);
		Intent intent = getIntent();
		price = intent.getStringExtra("price");
		questionName = intent.getStringExtra("questionName");
		statisticsBean = (StatisticsBean) intent
				.getSerializableExtra("tag_statistics_bean");
		if (statisticsBean != null) {
			tikuID = statisticsBean.getTikuId();
			chapterID = statisticsBean.getChapterID();
			chapterName = statisticsBean.getChapterName();
			// totalScore and count both come from getCount. totalScore is reformatted for display,
			// while count goes to ResultDoActivity without that reformatting.
			totalScore = statisticsBean.getCount();
			startTime = statisticsBean.getStartTime();
			endTime = statisticsBean.getEndTime();
			chapterType = statisticsBean.getChapterType();
			System.out.println("papterType"+chapterType);
			chapterTypeName = statisticsBean.getChapterTypeName();
			count = statisticsBean.getCount();
			paperAnserNum = statisticsBean.getPaperAnserNum();
			allowVideoNum = statisticsBean.getAllowVideoNum();
			isBuy = statisticsBean.getIsBuy();
			chapterTag = statisticsBean.getChapterTag();
		}
		initView();
	}

	private void initView() {
		Resources res = getResources();
		View topView = findViewById(R.id.sta_detail_top);
		ImageButton backBtn = (ImageButton) topView
				.findViewById(R.id.header_back);
		backBtn.setOnClickListener(this);
		backBtn.setVisibility(View.VISIBLE);
		TextView titleView = (TextView) findViewById(R.id.header_title);
		titleView.setText(res.getString(R.string.chengjitongji));
		Button reportBtn = (Button) findViewById(R.id.sta_detail_report);
		reportBtn.setOnClickListener(this);
		Button dajuanBtn = (Button) findViewById(R.id.sta_detail_dajuan);
		dajuanBtn.setOnClickListener(this);
		TextView chapterTypeNameTv = (TextView) findViewById(R.id.sta_chaptername);
		TextView titleNameTv = (TextView) findViewById(R.id.sta_titlename);
		TextView scoreTv = (TextView) findViewById(R.id.sta_score);
		TextView timeTv = (TextView) findViewById(R.id.sta_time);
		TextView useTimeTv = (TextView) findViewById(R.id.sta_usetime);
		
		// This overwrites totalScore with the display form, after onCreate has already copied the
		// raw value into count.
		totalScore = StringUtils.subScore(totalScore);
		String score = "分数：" + totalScore + " 分";
		String time = "答题时间：" + startTime;
		String useTime = "答题用时：" + spendTime();
		chapterTypeName = StringUtils.subChapterTypeName(chapterTypeName);
		chapterTypeNameTv.setText(chapterTypeName);
		titleNameTv.setText(chapterName);
		scoreTv.setText(score);
		timeTv.setText(time);
		useTimeTv.setText(useTime);

	}

	/**
	 * 计算答题用时
	 */
	@SuppressLint("SimpleDateFormat")
	private String spendTime() {
		// Any exception leaves this at "", because the generic catch does not touch it.
		String spendTime = "";
		// Both times must match this pattern. For example, 10:00:00 to 11:02:05 on the same day is
		// 3725000 ms, which gives 1 hour, 62 - 60 = 2 minutes and 3725 - 120 - 3600 = 5 seconds,
		// shown as "1时2分5秒".
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		String mStartTime = startTime;
		String mEndTime = endTime;
		Date startDate;
		Date endDate;
		try {
			startDate = sdf.parse(mStartTime);
			endDate = sdf.parse(mEndTime);
			long startMillis = startDate.getTime();
			long endMillis = endDate.getTime();
			// Integer division truncates each part, and an end time before the start gives
			// negative parts.
			int hours = (int) ((endMillis - startMillis) / (1000 * 60 * 60));
			int minites = (int) (((endMillis - startMillis) / (1000 * 60)) - hours * 60);
			int seconds = (int) (((endMillis - startMillis) / 1000) - minites * 60 - hours * 60 * 60);
			spendTime = hours + "时" + minites + "分" + seconds + "秒";
			System.out.println(spendTime);
		} catch (ParseException e) {
			spendTime = "";
			e.printStackTrace();
		} catch (Exception e) {

		}
		return spendTime;
	}

	@Override
	public void onClick(View v) {
		int v_id = v.getId();
		switch (v_id) {
		case R.id.header_back:
			this.finish();
			break;
		case R.id.sta_detail_report:
			// The report page gets the received bean as it was, not the reformatted fields.
			Intent intent = new Intent(this, ReportActivity.class);
			intent.putExtra("tag_statistics_bean",
					statisticsBean);
			startActivity(intent);
			break;
		case R.id.sta_detail_dajuan:
			intent = new Intent(this, ResultDoActivity.class);
			// The five-level bean is rebuilt from the copied fields, with an empty time and the
			// raw count.
			TiKuFivethLevelBean tkflb = new TiKuFivethLevelBean();
			tkflb.setTypeName(chapterTypeName);
			tkflb.setId(chapterID);
			tkflb.setName(chapterName);
			tkflb.setIsBuy(isBuy);
			tkflb.setTime("");
			tkflb.setPaperType(chapterType);
			tkflb.setCount(count + "");
			tkflb.setPaperAnserNum(paperAnserNum);
			tkflb.setAllowVideoNum(allowVideoNum);
			// The chapter tag travels as the "tag" extra, separate from the bean.
			intent.putExtra("tag", chapterTag);
			intent.putExtra("tiku_id", tikuID);
			intent.putExtra("bean_five", tkflb);
			intent.putExtra("price", price);
			intent.putExtra("questionName", questionName);
			 startActivity(intent);
			break;

		default:
			break;
		}
	}

}
