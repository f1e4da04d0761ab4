/*
 * Presenter for the offline paper screen: it inherits all behaviour from PaperBasePresenter and
 * only supplies the model through setModel.
 */
package com.alrovia.tk.presenter;

import android.content.Context;

import com.alrovia.tk.model.IPaperModel;
import com.alrovia.tk.view.IPaperView;

public class OffLinePaperPresenter extends PaperBasePresenter {

	public OffLinePaperPresenter(Context context, IPaperView iPaperView, String tiKuId, String paperId) {
		super(context, iPaperView);
	}

	@Override
	public void setModel(IPaperModel mPaperModel) {
		this.mPaperModel = mPaperModel;
	}

}
