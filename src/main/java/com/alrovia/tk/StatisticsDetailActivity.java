package com.alrovia.tk;

import android.os.Bundle;

import com.alrovia.tk.bean.StatisticsBean;

/**
 * 章节统计详情: 与题库的com.sc.tk.tiku.activity.StatisticsDetailActivity是同一个页面,
 * 本程序的统计页传来的是com.alrovia.tk.bean.StatisticsBean, 先换成题库页面读的bean。
 */
public class StatisticsDetailActivity extends com.sc.tk.tiku.activity.StatisticsDetailActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Object extra = getIntent().getSerializableExtra("tag_statistics_bean");
		if (extra instanceof StatisticsBean) {
			getIntent().putExtra("tag_statistics_bean", toTikuBean((StatisticsBean) extra));
		}
		super.onCreate(savedInstanceState);
	}

	static com.sc.tk.bean.StatisticsBean toTikuBean(StatisticsBean sb) {
		com.sc.tk.bean.StatisticsBean bean = new com.sc.tk.bean.StatisticsBean();
		bean.setTikuId(sb.getTikuId());
		bean.setChapterID(sb.getChapterID());
		bean.setChapterName(sb.getChapterName());
		bean.setChapterTag(sb.getChapterTag());
		bean.setChapterType(sb.getChapterType());
		bean.setChapterTypeName(sb.getChapterTypeName());
		bean.setCount(sb.getCount());
		bean.setStartTime(sb.getStartTime());
		bean.setEndTime(sb.getEndTime());
		bean.setAllowVideoNum(sb.getAllowVideoNum());
		bean.setIsBuy(sb.getIsBuy());
		bean.setPaperAnserNum(sb.getPaperAnserNum());
		return bean;
	}
}
