/*
 * Shows feedback detail questions offline for questionID and paperID. It follows the same path as
 * the collect screen but through the helper's getCollectCardTypeNameTow2 and getCollectCard2
 * queries. On a background thread, the grouped questions are flattened into cloneList, numbered
 * from 1, counted into total, and reported as message 1 to the base handler.
 */
package com.sc.tk.download.activity;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.sc.tk.R;

import java.util.ArrayList;

/**
 * 离线模式-反馈详情
 * 
 */
public class OffFeedBackDetailActivity extends BaseOffDoActivity {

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
				Log.e("questionID", questionID);
				Log.e("paperID", paperID);

				// The sections are loaded first and then passed to getCollectCard2 to group the
				// questions.
				typeNameTowList = helper.getCollectCardTypeNameTow2(questionID,
						paperID);
				cBeanList = helper.getCollectCard2(questionID, paperID,
						typeNameTowList);
				// 将查询出的题目塞入cloneList
				cloneList = new ArrayList<>();
				// Group order is kept, so each question's number reflects its section's position
				// followed by its place inside that section.
				for (int i = 0; i < cBeanList.size(); i++) {
					cloneList.addAll(cBeanList.get(i));
				}
				for (int i = 0; i < cloneList.size(); i++) {
					cloneList.get(i).setQuestionNum(String.valueOf((i + 1)));
				}
				total = cloneList.size();
				parseChapterBean();
				Message obtain = Message.obtain();
				obtain.what = 1;
				// Message 1 is sent whether or not any question was found.
				handler.sendMessage(obtain);
			}
		};
		thread.start();
	}

}
