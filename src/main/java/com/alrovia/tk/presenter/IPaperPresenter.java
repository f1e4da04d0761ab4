/*
 * Declares the contract between a paper (question set) screen and its presenter. The view forwards
 * taps such as back, collect, mark, answer card, reset and submit to the presenter. The presenter
 * answers queries like paper IDs, price and mode through the model handed over in setModel, so
 * that call has to come before the others.
 */
package com.alrovia.tk.presenter;

import android.os.Bundle;
import android.widget.CheckBox;

import com.alrovia.tk.bean.PaperBean;
import com.alrovia.tk.bean.PaperNodeQuestionBean;
import com.alrovia.tk.model.IPaperModel;

import java.util.List;

public interface IPaperPresenter {

	void setModel(IPaperModel mPaperModel);

	/**
	 * index picks the first card once the paper arrives; in PaperBasePresenter, -1 resumes at the
	 * model's last index and out-of-range values fall back to 0.
	 */
	void loadData(int index);

	String getLastPaperID();

	String getNextPaperID();

	String getChapterName();

	List<PaperNodeQuestionBean> listQuestion(PaperBean bean);

	void setQuestionDetail(PaperNodeQuestionBean questionBean, int index);

	void onBackClick();

	int checkPoint();

	void showPayDialog();

	void onMoreClick();

	void onMarkClick(int position);

	void onCollectClick(int position, CheckBox checkBox);

	void onAnswerClick(String questionID, String originalQuestionID, int qlistIndex);

	void onAnswerCardClick();

	void onResetPaperClick();

	void onLastClick();

	void onNextClick();

	void onUserSelectAnswer(int index);

	String getTkPrice();

	void onSetPaperClick();

	void onFeedBackClick(int index);

	void examSubmit();

	void videoFullPlay(String videoUrl, long currentPosition);

	void handlePaperRecord(int position);

	void setMarkState(int index);

	void setCollectState(int index);

	void setJumpButtonState(int index);

	String getIsBuy(int index);

	void setTkInfo(Bundle data);

	void goLogin();

	void savePaperInfo();

	String getPaperMode();

	void goBuy();
}
