/*
 * Shows the user's wrong answers offline for questionID and paperID. A background thread asks the
 * base class's helper for the section names and then for the wrong-answer questions grouped by
 * those sections. It flattens the groups into cloneList numbered from 1, sets total, and sends
 * message 1 to the base handler after parseChapterBean.
 */
package com.sc.tk.download.activity;

import android.os.Bundle;
import android.os.Message;

import com.sc.tk.R;

import java.util.ArrayList;

/**
 * 离线我的错题
 * 
 */
public class OffErrorActivity extends BaseOffDoActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tiku_do);
		initView();
		requestDBData();
	}

	/**
	 * 从本地数据库查询数据
	 */
	private void requestDBData() {
		createDialog();
		Thread thread = new Thread() {
			public void run() {
				// The section list is fetched first because getErrorCard takes it to group the
				// questions.
				typeNameTowList = helper.getErrorCardTypeNameTow(questionID,
						paperID);
				cBeanList = helper.getErrorCard(questionID, paperID,
						typeNameTowList);
				// 将查询出的题目塞入cloneList
				cloneList = new ArrayList<>();
				// Numbers run across all groups, so the first question of the second group
				// continues from the last number of the first group.
				for (int i = 0; i < cBeanList.size(); i++) {
					cloneList.addAll(cBeanList.get(i));
				}
				for (int i = 0; i < cloneList.size(); i++) {
					cloneList.get(i).setQuestionNum(String.valueOf((i + 1)));
				}
				// There is no empty check here; an empty result still sends message 1 with a total
				// of 0.
				total = cloneList.size();
				parseChapterBean();
				Message obtain = Message.obtain();
				obtain.what = 1;
				handler.sendMessage(obtain);
			}
		};
		thread.start();
	}

}
