/*
 * Replays a finished offline paper in answer-review mode on the shared BaseOffDoActivity screen.
 * onCreate sets the review flags and chapter type and opens the downloaded paper database. If that
 * succeeds, requestDBData loads every card on a worker thread, numbers the cards, calls
 * parseChapterBean and posts message 1 to the inherited handler.
 */
package com.sc.tk.download.activity;

import android.os.Bundle;
import android.os.Message;

import com.sc.tk.R;
import com.sc.tk.bean.OffLineCardBean;
import com.sc.tk.db.DownloadDBHelper;

import java.io.IOException;
import java.util.ArrayList;

public class OffResultActivity extends BaseOffDoActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_tiku_do);

		isReplace = true;
		isJiaojuan = true;
		ismAnswer = true;
		chapterType = "4";
		try {
			dHelper = new DownloadDBHelper(this, questionID);
		} catch (IOException e) {
			// With no database, requestDBData is skipped, so the screen shows no cards.
			dHelper = null;
			e.printStackTrace();
		}
		initView();

		if(dHelper!=null){
			requestDBData();
		}
	}

	/**
	 * @说明 从数据库中查找数据
	 * @return void
	 */
	private void requestDBData() {
		createDialog();
		Thread thread = new Thread() {
			@Override
			public void run() {
				cBeanList = dHelper.queryAllCard(paperID, typeNameTowList);


				cloneList = new ArrayList<OffLineCardBean>();
				// queryAllCard returns cards grouped by type; flattening the groups into cloneList
				// gives one sequence across all of them.
				for (int i = 0; i < cBeanList.size(); i++) {
					cloneList.addAll(cBeanList.get(i));
				}
				// 处理题号
				for (int i = 0; i < cloneList.size(); i++) {
					OffLineCardBean bean = cloneList.get(i);
					// Numbers run from 1 across the whole paper instead of restarting for each
					// type, so if the first group has five cards, the second group starts at 6.
					bean.setQuestionNum(String.valueOf(i + 1));
				}
				total = cloneList.size();
				parseChapterBean();
				Message message = Message.obtain();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
		thread.start();
	}
}
