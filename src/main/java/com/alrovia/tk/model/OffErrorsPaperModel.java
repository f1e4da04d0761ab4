/*
 * Shows the error questions of a locally downloaded paper and chooses the filter from the hosting
 * Activity's isExam intent extra. Every branch ends with answers hidden before the paper is
 * reported. Answer selections go to the base class's error handler.
 */
package com.alrovia.tk.model;

import android.app.Activity;
import android.content.Context;

import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.tk.other.DownloadDBHelper;

public class OffErrorsPaperModel extends OffLinePaperModel {
	
	public OffErrorsPaperModel(Context context, String tiKuID, String paperID) {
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
					// When isExam is 1, answers are hidden, the exam record is loaded with isLocal
					// defaulting to true, and the filter is 1. When it is 2, the filter is 2. Any
					// other value, including a missing extra that defaults to 0, uses filter 0.
					if(((Activity) mContext).getIntent().getIntExtra("isExam", 0) == 1) {
						hideUserAnswers(paperBean);
						boolean isLocal = ((Activity) mContext).getIntent().getBooleanExtra("isLocal", true);
						getQuestionRecordExam(paperBean, isLocal);
						selectErrorQuestions(paperBean, 1);
					}else if(((Activity) mContext).getIntent().getIntExtra("isExam", 0) == 2) {
						selectErrorQuestions(paperBean, 2);
					}else {
						selectErrorQuestions(paperBean, 0);
					}

					// This call runs in every branch, so in the isExam 1 branch answers are hidden
					// twice.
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
	
	@Override
	public void handlePaperRecord(int nodeID) {
		
	}

	// 清除错题记录
	@Override
	public void onResetPaperClick() {
		releaseQuestionRecord(paperBean);
		questionList.clear();
	}
	
	// 用户选择答案，计算题目用
	@Override
	public void onUserSelectAnswer(int position) {
		// position must be a valid index into questionList, which onResetPaperClick empties.
		super.onUserSelectAnswer_Error(questionList.get(position));
	}
	
	// 是否已购买
	@Override
	public String getIsBuy(int nodeId) {
		return "true";
	}
}
