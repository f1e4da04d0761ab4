/*
 * Online wrong-questions screen. It wires the online presenter to the errors model and starts at
 * question 0. At either end of the paper it asks whether to return to the catalogue or keep
 * practising.
 */
package com.alrovia.tk.view;

import android.os.Bundle;

import com.alrovia.tk.model.OnErrorsPaperModel;
import com.alrovia.tk.presenter.OnLinePaperPresenter;
import com.alrovia.util.DialogUtil;

/**
 * 在线 - 我的错题
 *
 */
public class OnErrorsPaperActivity extends PaperActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		loadData(0);
	}
	
	@Override
	public void setPresenter() {
		mPaperPresenter = new OnLinePaperPresenter(this, this, tiKuID, paperID);
		mPaperPresenter.setModel(new OnErrorsPaperModel(this, tiKuID, paperID));
	}
	
	/**
	 * Both boundary prompts share backClick and dismissClick, and the shown dialog is stored in
	 * alert.
	 */
	@Override
	protected void onFirstClickLast() {
		alert = DialogUtil.showAlert(this, "温馨提示", "当前是本试卷第一题", "返回目录", "继续做题", backClick, dismissClick);
	}
	
	@Override
	protected void onLastClickNext() {
		alert = DialogUtil.showAlert(this, "温馨提示", "当前是本试卷最后一题", "返回目录", "继续做题", backClick, dismissClick);
	}
	
}
