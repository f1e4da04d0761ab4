/*
 * Loads the answer_card rows of one chapter whose isRight is -1 from the local database and hands
 * them to the question-paging logic inherited from BaseDoActivity. onCreate reads the ErrorBean
 * passed under data_error_question, then collects the distinct typeNameTow values among those
 * rows. It then loads each group's rows as CardBeans. Each group is appended both to the flat
 * cloneList and, as its own list, to allUnits, so both keep the same group order. The first card
 * becomes cb and requestQuestion is called.
 */
package com.sc.tk.tiku.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.sc.tk.R;
import com.sc.tk.bean.CardBean;
import com.sc.tk.bean.ErrorBean;

import java.util.ArrayList;

@SuppressLint("SetJavaScriptEnabled")
public class ErrorDoActivity extends BaseDoActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tiku_do);
		Intent intent = getIntent();
		initView();
		ErrorBean errorBean = (ErrorBean) intent
				.getSerializableExtra("data_error_question");
		// Integer.parseInt throws NumberFormatException on a null or non-numeric string. The catch
		// then leaves the inherited counts at their current values, and the remaining setup still
		// runs.
		try {
			paperAnserNum = Integer.parseInt(errorBean.getPaperAnserNum());
			allowVideoNum = Integer.parseInt(errorBean.getAllowVideoNum());
		} catch (Exception e) {
			e.printStackTrace();
		}
		tiku_id = errorBean.getQuestionID();
		chapterID = errorBean.getChapterID();
		typeNames = getTypeNameTowList(errorBean);
		// typeNames keeps first-seen order, so index i of allUnits holds the cards of typeNames
		// index i, and cloneList is those groups joined in the same order.
		for (int i = 0; i < typeNames.size(); i++) {
			ArrayList<CardBean> list = getCardBeanList(errorBean , typeNames.get(i));
			System.out.println("typeNames.get(i)");
			cloneList.addAll(list);
			allUnits.add(list);
		}

		// With no matching rows, nothing is requested and cb is not assigned here.
		if (cloneList.size() >= 1) {
			cb = cloneList.get(0);
			requestQuestion();
		}
	}

	/**
	 * Returns each typeNameTow once, in the order rows come back. For example, rows typed A, B, A
	 * give [A, B]. The same tiku_id, chapterID and isRight -1 filter is reused by getCardBeanList,
	 * so every name here has at least one card. A null cursor yields an empty list.
	 */
	private ArrayList<String> getTypeNameTowList(ErrorBean errorBean) {
		ArrayList<String> list = new ArrayList<>();
		String sql = "select typeNameTow from answer_card where tiku_id =? and chapterID=? and isRight=?";
		String[] selectionArgs = {errorBean.getQuestionID(),errorBean.getChapterID(),"-1"};
		Cursor cursor = onLineDBHelper.getWritableDatabase().rawQuery(sql, selectionArgs);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String typeNameTow = cursor.getString(cursor.getColumnIndex("typeNameTow"));
				System.out.println("typeNameTow:  " + typeNameTow);
				if (!list.contains(typeNameTow)) {
					list.add(typeNameTow);
				}
			}
			cursor.close();
			return list;
		}
		return list;
	}
	
	/**
	 * 从数据库中获取所有的excrise的数据
	 */
	private ArrayList<CardBean> getCardBeanList(ErrorBean errorBean , String typeNameTow) {
		// One CardBean per matching row. tikuID and chapterId come from the ErrorBean rather than
		// the row. The other fields are copied column by column, with typeNum and questionNum read
		// as ints and the rest as strings.
		ArrayList<CardBean> list = new ArrayList<>();
		String sql = "select * from answer_card where tiku_id =? and chapterID=? and typeNameTow=? and isRight=?";
		String[] selectionArgs = {errorBean.getQuestionID(),errorBean.getChapterID(),typeNameTow,"-1"};
		// A null cursor returns an empty list, which adds an empty group for this type name.
		Cursor cursor = onLineDBHelper.getWritableDatabase().rawQuery(sql, selectionArgs);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				CardBean cardBean = new CardBean();
				cardBean.setTikuID(errorBean.getQuestionID());
				cardBean.setChapterTag(cursor.getString(cursor
						.getColumnIndex("chapterTag")));
				cardBean.setChapterType(cursor.getString(cursor
						.getColumnIndex("chapterType")));
				cardBean.setChapterTypeName(cursor.getString(cursor
						.getColumnIndex("chapterTypeName")));
				cardBean.setChapterId(errorBean.getChapterID());
				cardBean.setChapterName(cursor.getString(cursor
						.getColumnIndex("chapterName")));
				cardBean.setHasParent(cursor.getString(cursor
						.getColumnIndex("hasParent")));
				cardBean.setqID(cursor
						.getString(cursor.getColumnIndex("qID")));
				cardBean.setTypeName(cursor.getString(cursor
						.getColumnIndex("typeName")));
				cardBean.setTypeNameTow(cursor.getString(cursor
						.getColumnIndex("typeNameTow")));

				cardBean.setState(cursor.getString(cursor
						.getColumnIndex("state")));
				cardBean.setmAnswer(cursor.getString(cursor
						.getColumnIndex("mAnswer")));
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
			cursor.close();
			return list;
		}
		return list;
	}



}
