/*
 * Offline answers-and-analysis screen. It pairs the offline presenter with the answer model and
 * opens at question 0. At either end of the paper it offers to exit or keep viewing.
 */
package com.alrovia.tk.view;

import android.os.Bundle;
import android.view.View;

import com.alrovia.R;
import com.alrovia.tk.model.OffAnswerPaperModel;
import com.alrovia.tk.presenter.OffLinePaperPresenter;
import com.alrovia.util.DialogUtil;

/**
 * 离线 - 答案与解析
 *
 */
public class OffAnswerPaperActivity extends PaperActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		loadData(0);
	}
	
	/**
	 * The presenter is created first and then given the model, and both use the tiKuID and paperID
	 * fields inherited from the base activity.
	 */
	@Override
	public void setPresenter() {
		mPaperPresenter = new OffLinePaperPresenter(this, this, tiKuID, paperID);
		mPaperPresenter.setModel(new OffAnswerPaperModel(this, tiKuID, paperID));
	}
	
	@Override
	protected void onFirstClickLast() {
		alert = DialogUtil.showAlert(this, "温馨提示", "当前是本试卷第一题", "退出", "继续查看", backClick, dismissClick);
	}
	
	@Override
	protected void onLastClickNext() {
		alert = DialogUtil.showAlert(this, "温馨提示", "当前是本试卷最后一题", "退出", "继续查看", backClick, dismissClick);
	}
	
	/**
	 * A click on the top-left icon goes through the presenter's back handling, and every other
	 * click keeps the base behaviour.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.iv_top_left){
			mPaperPresenter.onBackClick();
		}else{	
			super.onClick(v);
		}
	}
		
}
