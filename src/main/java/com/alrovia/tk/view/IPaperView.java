/*
 * Contract that the paper screens implement so presenters can drive them: load or reset a paper at
 * a question index, update the title and icon states, fill the answer card, and save exam time and
 * progress.
 */
package com.alrovia.tk.view;

import com.alrovia.tk.bean.PaperNodeQuestionBean;
import com.alrovia.tk.frame.PaperView;

import java.util.List;

public interface IPaperView {
	
	PaperView getPaperView();
	
	/**
	 * The activities here pass either 0 or a saved record position as paperIndex.
	 */
	void loadData(int paperIndex);
	
	void resetPaperView(int paperIndex);
	
	void setTopTitle(String title);
	
	void setJumpButtonState(int state);
	
	void setCollectIconState(String state);
	
	void setMarkIconState(String state);
	
	void getPaperCardData(int paperIndex);
	
	void setPaperCardView(int paperIndex);
	
	void insertQuestionList(List<PaperNodeQuestionBean> questionList);
	
	void showMorePopupWindow();
	
	void saveExamTime();
	
	void videoFullPlay(String videoUrl, long currentPosition);
	
	void autoSaveProgress(String curPos, String selAnswer);
	
	void showPayDialog();
	
}
