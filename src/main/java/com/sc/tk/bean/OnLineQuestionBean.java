/*
 * Holds one online question's IDs, type, answers and several int markers; the accessors just read
 * and write fields. The fields have no access modifier, so other classes in com.sc.tk.bean can
 * read or change them directly without going through the accessors.
 */
package com.sc.tk.bean;

public class OnLineQuestionBean {
	
	String type;// 题目型
	String answer;// 题目答案
	String mAnswer;// 答案
	/**
	 * These int markers default to 0 and no range is enforced, so any int is stored exactly as
	 * given.
	 */
	int state;// 选择的答案状态（答对或答错）
	int marked;// 题目是否做过
	int isCollect;// 是否收藏过
	int isBuy;// 是否购买过
	public String getTikuID() {
		return tikuID;
	}
	public void setTikuID(String tikuID) {
		this.tikuID = tikuID;
	}
	/**
	 * tikuID, lianxiID and chapterID share one declaration and, like qID declared further down,
	 * start as null.
	 */
	String tikuID,lianxiID,chapterID;
	public String getLianxiID() {
		return lianxiID;
	}
	public void setLianxiID(String lianxiID) {
		this.lianxiID = lianxiID;
	}
	public String getChapterID() {
		return chapterID;
	}
	public void setChapterID(String chapterID) {
		this.chapterID = chapterID;
	}
	public String getqID() {
		return qID;
	}
	public void setqID(String qID) {
		this.qID = qID;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	String qID;

	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public String getmAnswer() {
		return mAnswer;
	}
	public void setmAnswer(String mAnswer) {
		this.mAnswer = mAnswer;
	}
	public String getAnswer() {
		return answer;
	}
	public void setAnswer(String answer) {
		this.answer = answer;
	}
	public int getMarked() {
		return marked;
	}
	public void setMarked(int marked) {
		this.marked = marked;
	}
	public int getIsCollect() {
		return isCollect;
	}
	public void setIsCollect(int isCollect) {
		this.isCollect = isCollect;
	}
	public int getIsBuy() {
		return isBuy;
	}
	public void setIsBuy(int isBuy) {
		this.isBuy = isBuy;
	}
	
	
}
