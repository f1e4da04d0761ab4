/*
 * Opens one chapter of collected questions for practice in the shared `BaseDoActivity` question
 * screen, reading everything from the local database instead of the network. It takes the
 * `CollectBean` sent by `CollectActivity`. It finds the distinct second-level type names of that
 * chapter's collected rows, then loads the rows for each type in turn. Each type's cards become
 * one group in `allUnits` and are appended to the flat `cloneList`. The first card is then
 * requested for display.
 */
package com.sc.tk.tiku.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.sc.tk.R;
import com.sc.tk.bean.CardBean;
import com.sc.tk.bean.CollectBean;
import com.sc.tk.constants.Constants;

import java.util.ArrayList;

@SuppressLint("SetJavaScriptEnabled")
public class CollectDoActivity extends BaseDoActivity {
	private final String tag="CollectDoActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tiku_do);
		Intent intent = getIntent();
		initView();
		///收藏夹
		CollectBean collBean=(CollectBean) intent.getSerializableExtra("data_error_question");
		tiku_id=collBean.getQuestionID();
		chapterID=collBean.getChapterID();
		typeNames=getTypeNameTowList(collBean);
		// If a count is missing or not numeric, the error is printed and that field keeps the
		// value it already had. A failure on the first parse also skips the second.
		try {
			paperAnserNum=Integer.parseInt(collBean.getPaperAnserNum());
			allowVideoNum=Integer.parseInt(collBean.getAllowVideoNum());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Purchase state comes from the global constant, not from the `isBuy` value carried on the
		// bean.
		isBuy=Constants.onLineIsBuy.equals("1");
		// Groups are appended in the order `getTypeNameTowList` returns them, so `cloneList` holds
		// the cards of group 0, then group 1, and so on.
		for(int i=0;i<typeNames.size();i++){
			ArrayList<CardBean> list=getCardBeanList(collBean,typeNames.get(i));
			cloneList.addAll(list);
			allUnits.add(list);
		}
		// With no collected rows left, no question is requested and the screen stays empty.
		if(cloneList.size()>=1){
			cb=cloneList.get(0);
			requestQuestion();
		}
		
	}

	
	/**
	 * Returns each `typeNameTow` of the chapter's collected rows once, in the order the rows come
	 * back. For example, rows typed X, Y, X give [X, Y].
	 */
	private ArrayList<String> getTypeNameTowList(CollectBean collBean) {
		ArrayList<String> list = new ArrayList<String>();
		String sql = "select typeNameTow from answer_card where tiku_id =? and chapterID=? and isCollect=?";
		String[] selectionArgs = {collBean.getQuestionID(),collBean.getChapterID(),"1" };
		Cursor cursor = onLineDBHelper.getWritableDatabase().rawQuery(sql, selectionArgs);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String typeNameTow=cursor.getString(cursor.getColumnIndex("typeNameTow"));
				if(!list.contains(typeNameTow)){
					System.out.println(typeNameTow);
					list.add(typeNameTow);
				}
			}
			cursor.close();
		}
		return list;
	}


	/**
	 * Builds one `CardBean` per collected row of the given type, copying every stored column;
	 * `typeNum` and `questionNum` are read as integers.
	 */
	private ArrayList<CardBean> getCardBeanList(CollectBean collBean,String typeNameTow) {
		ArrayList<CardBean>list = new ArrayList<CardBean>();
		String sql ="select * from answer_card where tiku_id =? and chapterID=? and typeNameTow=? and isCollect=?";
		String[] selectionArgs = { collBean.getQuestionID(), collBean.getChapterID(), typeNameTow, "1" };
		Cursor cursor = onLineDBHelper.getWritableDatabase().rawQuery(sql, selectionArgs);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				CardBean cardBean=new CardBean();
				cardBean.setTikuID(cursor.getString(cursor.getColumnIndex("tiku_id")));
				cardBean.setChapterTag(cursor.getString(cursor.getColumnIndex("chapterTag")));
				cardBean.setChapterType(cursor.getString(cursor.getColumnIndex("chapterType")));
				cardBean.setChapterTypeName(cursor.getString(cursor.getColumnIndex("chapterTypeName")));
				cardBean.setChapterId(cursor.getString(cursor.getColumnIndex("chapterID")));
				cardBean.setChapterName(cursor.getString(cursor.getColumnIndex("chapterName")));
				cardBean.setHasParent(cursor.getString(cursor.getColumnIndex("hasParent")));
				cardBean.setqID(cursor.getString(cursor.getColumnIndex("qID")));
				cardBean.setTypeName(cursor.getString(cursor.getColumnIndex("typeName")));
				cardBean.setTypeNameTow(cursor.getString(cursor.getColumnIndex("typeNameTow")));
				cardBean.setState(cursor.getString(cursor.getColumnIndex("state")));
				cardBean.setAnswer(cursor.getString(cursor.getColumnIndex("answer")));
				cardBean.setIsCollect(cursor.getString(cursor.getColumnIndex("isCollect")));
				cardBean.setTypeNum(cursor.getInt(cursor.getColumnIndex("typeNum")));
				cardBean.setQuestionNum(cursor.getInt(cursor.getColumnIndex("questionNum")));
				cardBean.setIsRight(cursor.getString(cursor.getColumnIndex("isRight")));
				cardBean.setStartTime(cursor.getString(cursor.getColumnIndex("startTime")));
				cardBean.setEndTime(cursor.getString(cursor.getColumnIndex("endTime")));
				cardBean.setPoint(cursor.getString(cursor.getColumnIndex("point")));
				list.add(cardBean);
			}
			cursor.close();
		}
		return list;
	}
	
}
