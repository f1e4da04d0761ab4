/*
 * Opens an online paper and resumes it at the position saved for the current mode, using an online
 * presenter and model, and on request saves progress together with any question-type data for this
 * bank. mode, tiKuID and paperID are read only after super.onCreate returns.
 */
package com.alrovia.tk.view;

import android.os.Bundle;
import android.text.TextUtils;

import com.alrovia.tk.model.OnLinePaperModel;
import com.alrovia.tk.presenter.OnLinePaperPresenter;
import com.alrovia.tk.util.Constants;
import com.alrovia.tk.util.Preferences;
import com.alrovia.util.ParserJson;
import com.alrovia.util.SharedUtil;

public class OnLinePaperActivity extends PaperActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		switch (mode) {
			case 1://记忆
				int rememberPager = SharedUtil.getPaperRecord(this, tiKuID, paperID, "remember");
				loadData(rememberPager);
				break;
			case 2://考试
				int examPager = SharedUtil.getPaperRecord(this, tiKuID, paperID, "exam");
				// Exam mode starts the clock before loading, while the default branch loads first
				// and then starts it.
				initTimeClock();
				loadData(examPager);
				break;
			default:
				int position = SharedUtil.getPaperRecord(this, tiKuID, paperID, "");
				loadData(position);
				initTimeClock();
				break;
		}
	}
	
	@Override
	public void setPresenter() {
		mPaperPresenter = new OnLinePaperPresenter(this,this,tiKuID,paperID);
		mPaperPresenter.setModel(new OnLinePaperModel(OnLinePaperActivity.this,tiKuID,paperID));
	}
	
	@Override
	public void autoSaveProgress(String paper,String position){
		try {
			Preferences.setPaperRecord(OnLinePaperActivity.this, tiKuID, paperID, paper, position,String.valueOf(System.currentTimeMillis()));
			// The serialized Constants.qtBean is stored only when it exists and belongs to this
			// bank; otherwise the stored entry is overwritten with an empty string.
			if(TextUtils.isEmpty(Constants.qtId) || Constants.qtBean == null || !Constants.qtId.equals(tiKuID)){
				SharedUtil.setLocalJson(this, "qtInfo-3-" + tiKuID, "");
			} else {
				SharedUtil.setLocalJson(this, "qtInfo-3-" + tiKuID, ParserJson.getQtStr(Constants.qtBean));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
