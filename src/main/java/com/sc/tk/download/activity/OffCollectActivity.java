/*
 * Shows the user's collected questions offline for the current questionID and paperID. A
 * background thread reads the section names and question groups through the base class's helper.
 * It flattens the groups into one cloneList numbered from 1, sets total, and sends message 1 to
 * the base handler. The loading dialog is opened before the thread starts.
 */
package com.sc.tk.download.activity;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.sc.tk.R;

import java.util.ArrayList;

/**
 * 离线模式-我的收藏
 * 
 */
public class OffCollectActivity extends BaseOffDoActivity {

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

				// The section list is fetched first because getCollectCard takes it to group the
				// questions.
				typeNameTowList = helper.getCollectCardTypeNameTow(questionID,
						paperID);
				cBeanList = helper.getCollectCard(questionID, paperID,
						typeNameTowList);
				// 将查询出的题目塞入cloneList
				cloneList = new ArrayList<>();
				// Example: groups [[a, b], [c]] become cloneList [a, b, c] with numbers "1", "2",
				// "3" and a total of 3.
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
				// Message 1 is sent even when nothing is found, in which case total is 0.
				handler.sendMessage(obtain);
			}
		};
		thread.start();
	}

}
