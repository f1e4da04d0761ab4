/*
 * Offline favourites screen. It wires the offline presenter to the favourites model and starts at
 * question 0. At either end of the paper it asks whether to return to the catalogue or keep
 * practising.
 */
package com.alrovia.tk.view;

import android.os.Bundle;

import com.alrovia.tk.model.OffCollectionsPaperModel;
import com.alrovia.tk.presenter.OffLinePaperPresenter;
import com.alrovia.util.DialogUtil;

/**
 * 离线 - 我的收藏
 *
 */
public class OffCollectionsPaperActivity extends PaperActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		loadData(0);
	}
	
	@Override
	public void setPresenter() {
		mPaperPresenter = new OffLinePaperPresenter(this, this, tiKuID, paperID);
		mPaperPresenter.setModel(new OffCollectionsPaperModel(this, tiKuID, paperID));
	}
	
	/**
	 * Both boundary prompts share the inherited backClick and dismissClick listeners, and the
	 * dialog is kept in alert.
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
