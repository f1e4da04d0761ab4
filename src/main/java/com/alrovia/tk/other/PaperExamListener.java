/*
 * Callbacks that PaperExamJS forwards from the exam page, with indices already parsed to int and
 * getters returning strings that go straight back to the page.
 */
package com.alrovia.tk.other;

public interface PaperExamListener {

	void onAudioClick(String url, String title, String parentid, String lastmodify, String mAnswer, String diff);

	String isAudioPlay(String url);

	void onVideoClick();

	/**
	 * position is in milliseconds, already stepped back 2000 ms and floored at 0 by PaperExamJS.
	 */
	void videoFullScreen(long position);

	String onUserSelectAnswer(String questionId);

	void openLink(String url);

	String getQuestionAnalysis();

	void answerClick(String questionId, String userAnswer, int index);

	void saveAnswer(String questionId, int index);

	void goNextAnswer(int index);

	String getStandardAnswer(int index);

	String getPaperMode();

	String getIsBuy(int index);

	void showPoster(int index);

	String getShowTj(int index);

	String getUserAnswer(int index);

	void goBuy();

	void goLogin();

	String getType(int index);

	void showPay();

	void bigImage(String url);

}
