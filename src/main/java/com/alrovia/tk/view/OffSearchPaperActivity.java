/*
 * Offline local-search results screen. It reads its start index and scope flag from the launch
 * bundle and shows no boundary prompts.
 */
package com.alrovia.tk.view;

import android.os.Bundle;
import android.view.View;

import com.alrovia.R;
import com.alrovia.tk.model.OffSearchPaperModel;
import com.alrovia.tk.presenter.OffLinePaperPresenter;

/**
 * 离线 - 本地搜索
 *
 */
public class OffSearchPaperActivity extends PaperActivity implements View.OnClickListener {
	
	private boolean isAll;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	/**
	 * Loading starts here at the bundle's index, which defaults to 0, and any exception is printed
	 * and ignored.
	 */
	@Override
	protected void initData() {
		try {
			loadData(bundle.getInt("index", 0));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * isAll is read before the model is created because the search model takes it as a constructor
	 * argument.
	 */
	@Override
	public void setPresenter() {
		isAll = bundle.getBoolean("isAll", false);
		mPaperPresenter = new OffLinePaperPresenter(this, this, tiKuID, paperID);
		mPaperPresenter.setModel(new OffSearchPaperModel(this, tiKuID, paperID, isAll));
	}
	
	@Override
	protected void onFirstClickLast() {
		
	}
	
	@Override
	protected void onLastClickNext() {
		
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.iv_top_left){
			mPaperPresenter.onBackClick();
		}else{
			super.onClick(v);
		}
	}
	
}
