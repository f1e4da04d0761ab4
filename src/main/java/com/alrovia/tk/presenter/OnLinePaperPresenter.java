/*
 * Presenter for the online paper screen; it adds paging and list ordering, which only take effect
 * when the model is an OnSearchPaperModel.
 */
package com.alrovia.tk.presenter;

import android.content.Context;

import com.alrovia.tk.bean.PaperNodeQuestionBean;
import com.alrovia.tk.model.IPaperModel;
import com.alrovia.tk.model.OnSearchPaperModel;
import com.alrovia.tk.view.IPaperView;

import java.util.ArrayList;

public class OnLinePaperPresenter extends PaperBasePresenter {

	public OnLinePaperPresenter(Context context, IPaperView iPaperView, String tiKuId, String paperId) {
		super(context, iPaperView);
	}

	@Override
	public void setModel(IPaperModel mPaperModel) {
		this.mPaperModel = mPaperModel;
	}

	/**
	 * 添加更多数据
	 */
	public void addMoreData(ArrayList<PaperNodeQuestionBean> list) {
		// Appends a further batch of questions to a search model; with any other model type the
		// call does nothing.
		if (mPaperModel instanceof OnSearchPaperModel) {
			OnSearchPaperModel searchPaperModel = (OnSearchPaperModel) mPaperModel;
			searchPaperModel.addMoreData(list);
		}
	}

	/**
	 * 获取列表的排序方式
	 */
	public int getListOrder() {
		if (mPaperModel instanceof OnSearchPaperModel) {
			OnSearchPaperModel searchPaperModel = (OnSearchPaperModel) mPaperModel;
			return searchPaperModel.getListOrder();
		}
		// Order 0 is returned whenever the model is not a search model, including when setModel
		// has not been called yet.
		return 0;
	}

}
