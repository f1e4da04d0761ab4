/*
 * Holds the data for one question on an answer card: ids of the question and its paper, type
 * names, answer and selection strings, and display and media fields. It has no logic. Each field
 * is read and written through a plain getter and setter pair, and nothing is checked, so callers
 * decide what strings go in. Status fields are strings, not numbers. state and isRight start as
 * "0", the int counters typeNum and questionNum start at 0, the boolean flag starts false, and
 * every other string starts null until set.
 */
package com.alrovia.tk.frame;

/**
 * 答题卡每道题的对象
 */
public class NCardBean {

	/**
	 * 题目Id
	 */
	private String questionId;
	/**
	 * 试卷Id
	 */
	private String paperId;
	/**
	 * 试卷名字
	 */
	private String paperName;
	/**
	 * 题目类型名字
	 */
	private String typeName;
	/**
	 * 题目类型名字2
	 */
	private String typeNameSon;
	/**
	 * 题目类型名字3
	 */
	private String typeNameTow;
	/**
	 * 是否是一组题
	 */
	private String hasParent;
	/**
	 * 答题状态 0 : 未做 1 : 做对 2：做错
	 */
	private String state = "0";
	/**
	 * 答题NEW！ 0：做错 1：做对,选择题多选的，第一轮是一次提交 0：x，1：A, 2：B 3：AB
	 */
	private String isRight = "0";
	/**
	 * 缓存中需要的答案
	 */
	private String answer;
	/**
	 * 缓存中需要的多选答案
	 */
	private String mAnswer;
	/**
	 * 标识这道题在这种题中排第几位的typeNum
	 */
	private int typeNum;
	/**
	 * 标识这道题是整个这张试卷里第几道题的questionNum
	 */
	private int questionNum;
	/**
	 * 用于一组题里面单个题的播放
	 */
	private String pId;
	/**
	 * 用于一组题里面单个题的显示或者是配对题目前面的序号
	 */
	private String qNo;
	/**
	 * 标记用户的做题选择 （存在试卷缓存的）
	 */
	private String selectAnswer;
	/**
	 * 用于一组题的小题母题
	 */
	private String questionContentParent;
	/**
	 * 当大题播放的时候，小题的文本的标签格式化
	 */
	private String questionContent;
	/**
	 * 试题解析
	 */
	private String questionAnalysis;
	/**
	 * 视频讲解
	 */
	private String videoUrl;
	/**
	 * 标记用户是否可以看解答 (存在试卷缓存的)
	 */
	private boolean mutiChooseHasShowDaAn;
	/**
	 * 图片地址
	 */
	private String imgUrl;

	/**********************************************获取set方法************************************/
	public String getQuestionId() {
		// Returns null until setQuestionId is called, since only state and isRight are given
		// starting values.
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public String getPaperId() {
		return paperId;
	}

	public void setPaperId(String paperId) {
		this.paperId = paperId;
	}

	public String getPaperName() {
		return paperName;
	}

	public void setPaperName(String paperName) {
		this.paperName = paperName;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getTypeNameSon() {
		return typeNameSon;
	}

	public void setTypeNameSon(String typeNameSon) {
		this.typeNameSon = typeNameSon;
	}

	public String getTypeNameTow() {
		return typeNameTow;
	}

	public void setTypeNameTow(String typeNameTow) {
		this.typeNameTow = typeNameTow;
	}

	public String getHasParent() {
		return hasParent;
	}

	public void setHasParent(String hasParent) {
		this.hasParent = hasParent;
	}

	public String getState() {
		return state;
	}

	/**
	 * Takes any string without checking it against the documented codes, so a caller must pass "1"
	 * or "2" as text.
	 */
	public void setState(String state) {
		this.state = state;
	}

	/**
	 * The accessors keep the lower-case m of the field name, giving getmAnswer and setmAnswer.
	 * answer and mAnswer are separate fields with separate accessors.
	 */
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

	/**
	 * Primitive int, so it reads 0 before being set and can never be null, unlike the string
	 * fields.
	 */
	public int getTypeNum() {
		return typeNum;
	}

	public void setTypeNum(int typeNum) {
		this.typeNum = typeNum;
	}

	public int getQuestionNum() {
		return questionNum;
	}

	public void setQuestionNum(int questionNum) {
		this.questionNum = questionNum;
	}

	/**
	 * Also starts as "0" and is independent of state; setting one does not change the other.
	 */
	public String getIsRight() {
		return isRight;
	}

	public void setIsRight(String isRight) {
		this.isRight = isRight;
	}

	/**
	 * The accessor names are getPId/setPId and getQNo/setQNo, with the second letter upper-case.
	 */
	public String getPId() {
		return pId;
	}

	public void setPId(String pId) {
		this.pId = pId;
	}

	public String getQNo() {
		return qNo;
	}

	public void setQNo(String qNo) {
		this.qNo = qNo;
	}

	public String getSelectAnswer() {
		return selectAnswer;
	}

	public void setSelectAnswer(String selectAnswer) {
		this.selectAnswer = selectAnswer;
	}

	public String getQuestionContent() {
		return questionContent;
	}

	public void setQuestionContent(String questionContent) {
		this.questionContent = questionContent;
	}

	public String getQuestionContentParent() {
		return questionContentParent;
	}

	public void setQuestionContentParent(String questionContentParent) {
		this.questionContentParent = questionContentParent;
	}

	public String getQuestionAnalysis() {
		return this.questionAnalysis;
	}

	public void setQuestionAnalysis(String questionAnalysis) {
		this.questionAnalysis = questionAnalysis;
	}

	public String getVideoUrl() {
		return this.videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	/**
	 * The boolean getter uses the is prefix, and the flag is false on a new card.
	 */
	public boolean isMutiChooseHasShowDaAn() {
		return mutiChooseHasShowDaAn;
	}

	public void setMutiChooseHasShowDaAn(boolean mutiChooseHasShowDaAn) {
		this.mutiChooseHasShowDaAn = mutiChooseHasShowDaAn;
	}

}
