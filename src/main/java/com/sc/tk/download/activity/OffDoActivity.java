/*
 * Shows the questions of a downloaded paper. It opens a DownloadDBHelper for questionID and, if
 * that works, queries every card of paperID on a background thread. A non-empty result is
 * flattened into cloneList, numbered from 1, and reported to the base handler as message 1. An
 * empty result is reported as message 3. A separate handler, mHandler, triggers doAnswerTv when it
 * receives message 1.
 */
package com.sc.tk.download.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.sc.tk.R;
import com.sc.tk.bean.OffLineCardBean;
import com.sc.tk.db.DownloadDBHelper;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 题库界面
 */
public class OffDoActivity extends BaseOffDoActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tiku_do);
		// Both flags are set before initView runs and before the query starts.
		isReplace = true;
		ismAnswer = false;
		try {
			dHelper = new DownloadDBHelper(this, questionID);
		} catch (IOException e) {
			// If the database cannot be opened, the view is still built but no query runs, so
			// neither message 1 nor message 3 reaches handler.
			dHelper = null;
			e.printStackTrace();
		}
		initView();
		if (dHelper != null) {
			requestDBData();
		}

		// Assigned after initView and requestDBData, so mHandler is still unset while they run.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					doAnswerTv.performClick();
				}
			}
		};
	}

	/**
	 * 从本地数据库查询数据
	 */
	private void requestDBData() {
		createDialog();
		Thread thread = new Thread() {
			public void run() {
				System.out.println("dbg查询paperID"+paperID+","+typeNameTowList.size());
				// Reads typeNameTowList without assigning it, so it must be non-null before this
				// thread runs; the log line above already calls size() on it.
				cBeanList = dHelper.queryAllCard(paperID, typeNameTowList);
				if (!isempty(cBeanList)) {
					// 将查询出的题目塞入cloneList
					cloneList = new ArrayList<OffLineCardBean>();
					for (int i = 0; i < cBeanList.size(); i++) {
						cloneList.addAll(cBeanList.get(i));
					}
					for (int i = 0; i < cloneList.size(); i++) {
						cloneList.get(i).setQuestionNum(String.valueOf((i + 1)));
					}
					total = cloneList.size();
					System.out.println("dbg查询到"+total+"个结果");
					parseChapterBean();
					Message obtain = Message.obtain();
					obtain.what = 1;
					handler.sendMessage(obtain);
				} else {
					System.out.println("dbg查询结果为空");
					Message obtain = Message.obtain();
					obtain.what = 3;
					handler.sendMessage(obtain);
				}

			}

			// Empty means no groups or only empty groups. Example: [[], []] gives true and message
			// 3, while [[], [x]] gives false.
			private boolean isempty(ArrayList<ArrayList<OffLineCardBean>> cList) {
				if (cList.size() > 0) {
					for(int i=0;i<cList.size();i++){
						if (cList.get(i).size() > 0) {
							return false;
						}
					}
					return true;
				}
				return true;
			}
		};
		thread.start();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
