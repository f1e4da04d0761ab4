/*
 * Offline single-paper screen. It resumes from a saved position chosen by mode and writes progress
 * on every autosave call.
 */
package com.alrovia.tk.view;

import android.os.Bundle;
import android.text.TextUtils;

import com.alrovia.tk.model.OffLinePaperModel;
import com.alrovia.tk.presenter.OffLinePaperPresenter;
import com.alrovia.tk.util.Constants;
import com.alrovia.tk.util.Preferences;
import com.alrovia.util.ParserJson;
import com.alrovia.util.SharedUtil;

/**
 * 离线 - 单套试卷
 *
 */
public class OffLinePaperActivity extends PaperActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Mode 1 resumes from the remember record with no clock. Mode 2 reads the exam record and
		// starts the clock before loading, and mode 3 or any other value uses the default record
		// and starts the clock after loading.
		switch (mode) {
			case 1:
				loadData(SharedUtil.getPaperRecord(this, tiKuID, paperID, "remember"));
				break;
				
			case 2:
				int paperRecord = SharedUtil.getPaperRecord(this, tiKuID, paperID, "exam");
				initTimeClock();
				loadData(paperRecord);
				break;
				
			case 3:
			default:
				loadData(SharedUtil.getPaperRecord(this, tiKuID, paperID, ""));
				initTimeClock();
				break;
		}
	}
	
	@Override
	public void setPresenter() {
		mPaperPresenter = new OffLinePaperPresenter(this, this, tiKuID, paperID);
		mPaperPresenter.setModel(new OffLinePaperModel(this, tiKuID, paperID));
	}
	
	
	/**
	 * Stores position, answer and the current time in milliseconds. The bank's qtInfo-3 entry gets
	 * JSON only when Constants holds a bean for this same tiKuID and is blanked otherwise, and
	 * exceptions are printed and ignored.
	 */
	@Override
	public void autoSaveProgress(String curPos, String selAnswer) {
		try {
			
			Preferences.setPaperRecord(this, tiKuID, paperID, curPos, selAnswer, String.valueOf(System.currentTimeMillis()));
			
			if(!TextUtils.isEmpty(Constants.qtId) && Constants.qtBean != null  && Constants.qtId.equals(tiKuID)){
				SharedUtil.setLocalJson(this, "qtInfo-3-" + tiKuID, ParserJson.getQtStr(Constants.qtBean));
			}else {
				SharedUtil.setLocalJson(this, "qtInfo-3-" + tiKuID, "");
			}
			
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}
	
}
