/*
 * Reopens a collected or wrongly answered question set from the local answer_card table instead of
 * the network. onCreate takes the CollectBean extra and finds the distinct typeNameTow groups for
 * its tiku_id and chapterID. It loads each group's rows into CardBeans and fills the inherited
 * allUnits, one list per group in typeNames order, and cloneList, which holds every card
 * flattened. The first card becomes cb and requestQuestion shows it; with no rows nothing is
 * requested.
 */
package com.sc.tk.tiku.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.sc.tk.R;
import com.sc.tk.bean.CardBean;
import com.sc.tk.bean.CollectBean;
import com.sc.tk.constants.Constants;

import java.util.ArrayList;

public class FeedBackDetailActivity extends BaseDoActivity {
	private final String tag = "FeedBackDetailActivity";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tiku_do);
		Intent intent = getIntent();
		// initView runs before the extras are read, so the views exist before any field they
		// display is set.
		initView();
		CollectBean collBean = (CollectBean) intent
				.getSerializableExtra("data_error_question");
		tiku_id = collBean.getQuestionID();
		chapterID = collBean.getChapterID();
		typeNames = getTypeNameTowList(collBean);
		// A value that is not an integer leaves the inherited count unchanged. If the first parse
		// fails, the second is skipped as well.
		try {
			paperAnserNum = Integer.parseInt(collBean.getPaperAnserNum());
			allowVideoNum = Integer.parseInt(collBean.getAllowVideoNum());
		} catch (Exception e) {
			e.printStackTrace();
		}
		isBuy = Constants.onLineIsBuy.equals("1");
		// Each pass adds one list to allUnits and the same cards to cloneList. So allUnits.get(i)
		// belongs to typeNames.get(i), and cloneList holds every card in group order.
		for (int i = 0; i < typeNames.size(); i++) {
			ArrayList<CardBean> list = getCardBeanList(collBean,
					typeNames.get(i));
			cloneList.addAll(list);
			allUnits.add(list);
		}

		if (cloneList.size() >= 1) {
			cb = cloneList.get(0);
			requestQuestion();
		}
	}

	/**
	 * Names come out in cursor order and the contains check keeps only the first of each, so rows
	 * A, B, A, C give [A, B, C].
	 */
	private ArrayList<String> getTypeNameTowList(CollectBean collBean) {
		ArrayList<String> list = new ArrayList<String>();
		String sql = "select typeNameTow from answer_card where tiku_id =? and chapterID=?";
		String[] selectionArgs = { collBean.getQuestionID(),
				collBean.getChapterID() };
		Cursor cursor = onLineDBHelper.getWritableDatabase().rawQuery(sql,
				selectionArgs);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String typeNameTow = cursor.getString(cursor
						.getColumnIndex("typeNameTow"));
				if (!list.contains(typeNameTow)) {
					System.out.println(typeNameTow);
					list.add(typeNameTow);
				}
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * Builds one CardBean per matching row. typeNum and questionNum are read as ints and every
	 * other column as a string.
	 */
	private ArrayList<CardBean> getCardBeanList(CollectBean collBean,
			String typeNameTow) {
		ArrayList<CardBean> list = new ArrayList<CardBean>();
		String sql = "select * from answer_card where tiku_id =? and chapterID=? and typeNameTow=?";
		String[] selectionArgs = { collBean.getQuestionID(),
				collBean.getChapterID(), typeNameTow };
		Cursor cursor = onLineDBHelper.getWritableDatabase().rawQuery(sql,
				selectionArgs);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				CardBean cardBean = new CardBean();
				cardBean.setTikuID(cursor.getString(cursor
						.getColumnIndex("tiku_id")));
				cardBean.setChapterTag(cursor.getString(cursor
						.getColumnIndex("chapterTag")));
				cardBean.setChapterType(cursor.getString(cursor
						.getColumnIndex("chapterType")));
				cardBean.setChapterTypeName(cursor.getString(cursor
						.getColumnIndex("chapterTypeName")));
				cardBean.setChapterId(cursor.getString(cursor
						.getColumnIndex("chapterID")));
				cardBean.setChapterName(cursor.getString(cursor
						.getColumnIndex("chapterName")));
				cardBean.setHasParent(cursor.getString(cursor
						.getColumnIndex("hasParent")));
				cardBean.setqID(cursor.getString(cursor.getColumnIndex("qID")));
				cardBean.setTypeName(cursor.getString(cursor
						.getColumnIndex("typeName")));
				cardBean.setTypeNameTow(cursor.getString(cursor
						.getColumnIndex("typeNameTow")));
				cardBean.setState(cursor.getString(cursor
						.getColumnIndex("state")));
				cardBean.setAnswer(cursor.getString(cursor
						.getColumnIndex("answer")));
				cardBean.setIsCollect(cursor.getString(cursor
						.getColumnIndex("isCollect")));
				cardBean.setTypeNum(cursor.getInt(cursor
						.getColumnIndex("typeNum")));
				cardBean.setQuestionNum(cursor.getInt(cursor
						.getColumnIndex("questionNum")));
				cardBean.setIsRight(cursor.getString(cursor
						.getColumnIndex("isRight")));
				cardBean.setStartTime(cursor.getString(cursor
						.getColumnIndex("startTime")));
				cardBean.setEndTime(cursor.getString(cursor
						.getColumnIndex("endTime")));
				cardBean.setPoint(cursor.getString(cursor
						.getColumnIndex("point")));
				list.add(cardBean);
			}
			// The cursor is closed here, before the list is returned.
			cursor.close();
		}
		return list;
	}
}
