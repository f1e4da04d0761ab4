/*
 * Shows only the collected questions of a locally downloaded paper, with user answers hidden.
 * After loading the paper and its record, it filters for collections, then hides answers, then
 * reports the paper. A reset drops the record and empties the question list.
 */
package com.alrovia.tk.model;

import android.content.Context;

import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.tk.other.DownloadDBHelper;

public class OffCollectionsPaperModel extends OffLinePaperModel{

	public OffCollectionsPaperModel(Context context, String tiKuID, String paperID) {
		super(context, tiKuID, paperID);
	}
	
	// 请求试卷
	@Override
	public void requestPaperBean(final LoadPaperListener loadPreviewReportListener) {
		TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
			
			@Override
			public void onTaskNumChanged(int num) {
				
			}
			
			@Override
			public void execute() {
				DownloadDBHelper dbHelper = null;
				try {
					dbHelper = new DownloadDBHelper(mContext, tiKuID);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(dbHelper != null) {
					paperBean = dbHelper.getPaper(tiKuID, paperID);
					setTkInfo(paperBean);
					getQuestionRecord(paperBean);
					selectCollectedQuestions(paperBean);
					hideUserAnswers(paperBean);


					if(loadPreviewReportListener != null)
						loadPreviewReportListener.onFinish(paperBean);
				}else {
					if(loadPreviewReportListener != null)
						loadPreviewReportListener.onError("本地题库异常，请重新下载！！");
				}
			}
		});
	}
	
	// 清除收藏
	@Override
	public void onResetPaperClick() {
		// The record is released first, and then the list is emptied in place, so anything holding
		// the same list reference sees it empty.
		releaseQuestionRecord(paperBean);
		questionList.clear();
	}
	
	// 是否已购买
	@Override
	public String getIsBuy(int nodeId) {
		return "true";
	}

	@Override
	public void handlePaperRecord(int nodeID) {

	}

	/**
	 * The override is empty, so choosing an answer in this mode updates nothing in the model.
	 */
	@Override
	public void onUserSelectAnswer(int position) {

	}
}
