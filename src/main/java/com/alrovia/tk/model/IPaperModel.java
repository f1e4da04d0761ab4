/*
 * Declares the contract between a paper screen and its data model: loading a paper and its
 * question details through callbacks, tracking answers, collections and resets, and exposing
 * details of the question bank and its neighbouring papers. In the offline implementations shown,
 * requestPaperBean and getQuestionDetail do their work in a task queued on the data task manager.
 * Their callbacks are called from within that task.
 */
package com.alrovia.tk.model;

import com.alrovia.tk.bean.PaperBean;
import com.alrovia.tk.bean.PaperNodeQuestionBean;

import java.util.List;

public interface IPaperModel {

	// 请求试卷
	void requestPaperBean(LoadPaperListener loadPreviewReportListener);
	
	// 获取当前试卷信息
	PaperBean getPaperBean();
	void setPaperBean(PaperBean paperBean);
	
	// 节点点击记录
	void handlePaperRecord(int nodeID);
	
	// 加载问题详情
	void getQuestionDetail(PaperNodeQuestionBean bean, LoadQuestionListener loadQuestionListener);
	
	// 返回问题列表
	List<PaperNodeQuestionBean> getQuestionList();
	
	void savePaperInfo();

	
	// 获取一页试卷的信息
	List<PaperNodeQuestionBean> getQuestionList(PaperBean paperBean);
	
	
	// 获取上次答题顺序
	int checkPoint();

	int getLastIndex();
	/**
	 * 设置本地的题库结果数据
	 * @param paperBean
	 */
	void getQuestionRecord(PaperBean paperBean);
	
	int getPaperAnswerNum();
	void setPaperAnswerNum(int paperAnswerNum);
	int getAllowVideoNum();
	void setAllowVideoNum(int allowVideoNum);
	// 获取上一张试卷的id
	String getLastPaperID();
	// 获取下一张试卷的id
	String getNextPaperID();
	String getTiKuID();
	
	// 章节名称
	String getChapterName();
	void setChapterName(String chapterName);
	
	// 清除答题记录
	void onResetPaperClick();
	void setMark(int mark);
	
	// 保存试卷的答案
	void SubmitRecord();
	
	void getFreeCount();
	String getTkName();
	void setTkName(String tkName);
	String getTkCoverImg();
	void setTkCoverImg(String tkCoverImg);
	String getQuestionCount();
	void setQuestionCount(String questionCount);
	String getPrice();
	void setPrice(String price);
	/**
	 * Every offline model shown returns "true" here, whatever nodeId is.
	 */
	String getIsBuy(int nodeId);
	
	void addHistory();
	void startTkHistory();
	// 用户选择答案，计算题目用
	void onUserSelectAnswer(int position);
	void setQuestionList(List<PaperNodeQuestionBean> questionList);
	
	// 删除收藏
	void deleteCollect(int position);
	// 收藏题目
	void addCollect(int position);
	void existsCollection(final int position, final boolean isExam);
	// 不显示题目答案
	void hideUserAnswers(PaperBean paperBean);
	// 释放记录实体类对象
	void releaseQuestionRecord(PaperBean paperBean);
	String getPaperID();
	
	void setMenuManageButtonID(String menuManageButtonID);
	String getMenuManageButtonID();
	
	/**
	 * In the offline models shown, onFinish receives the same object the model keeps as its
	 * current paperBean. onError receives a readable message.
	 */
	public interface LoadPaperListener { // 加载试卷信息的接口回调
		public abstract void onFinish(PaperBean paperBean);
		public abstract void onError(String error);
	}
	
	/**
	 * OffLinePaperModel fills the passed bean in place and hands that same object to onFinish. Its
	 * failures show a toast and never reach onError.
	 */
	public interface LoadQuestionListener { // 加载问题详情的接口回调
		public abstract void onFinish(PaperNodeQuestionBean bean);
		public abstract void onError(String error);
	}
	
	public interface ModelCallback {
		public abstract void onError();
		public abstract void onFinish();
	}
}
