/*
 * Loads a paper from the downloaded local question bank and always builds the answer paper before
 * reporting it. Unlike its parent, it ignores the stored paper mode and skips the listening-limit
 * and free-count steps. It reads the exam flag from the hosting Activity's intent and treats every
 * node as bought.
 */
package com.alrovia.tk.model;

import android.app.Activity;
import android.content.Context;

import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.tk.other.DownloadDBHelper;

public class OffAnswerPaperModel extends OffLinePaperModel{
	
	public OffAnswerPaperModel(Context context, String tiKuID, String paperID) {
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
					
					// mContext must be an Activity here. When isExam is 1, answers are hidden and
					// the exam record is loaded, with isLocal defaulting to true, before the
					// answer paper is generated.
					if(((Activity) mContext).getIntent().getIntExtra("isExam", 0) == 1) {
						hideUserAnswers(paperBean);
						boolean isLocal = ((Activity) mContext).getIntent().getBooleanExtra("isLocal", true);
						getQuestionRecordExam(paperBean, isLocal);
					}
					generateAnswerPaper(paperBean);
					if(loadPreviewReportListener != null)
						loadPreviewReportListener.onFinish(paperBean);
				}else {
					if(loadPreviewReportListener != null)
						loadPreviewReportListener.onError("本地题库异常，请重新下载！！");
				}
			}
		});
	}
	
	// 节点点击记录
	@Override
	public void handlePaperRecord(int nodeID) {
		
	}
	// 清除答题记录
	@Override
	public void onResetPaperClick() {
		
	}
	
	// 是否已购买
	@Override
	public String getIsBuy(int nodeId) {
		return "true";
	}
}
