/*
 * Offline intensive-training screen whose private model builds a one-section paper from the cached
 * search questions instead of reading a stored paper. The activity gives that model to the offline
 * presenter, opens at question 0, shows no prompt at either end, and routes the top-left icon to
 * the presenter's back handling. The model reports the paper as bought and skips both per-answer
 * and per-paper recording.
 */
package com.alrovia.tk.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.alrovia.R;
import com.alrovia.tk.bean.PaperBean;
import com.alrovia.tk.bean.PaperNodeBean;
import com.alrovia.tk.model.IPaperModel;
import com.alrovia.tk.model.OffLinePaperModel;
import com.alrovia.tk.other.DownloadDBHelper;
import com.alrovia.tk.presenter.OffLinePaperPresenter;
import com.alrovia.tk.util.Preferences;

import java.util.ArrayList;
import java.util.List;

/**
 * 强化训练
 *
 */
public class OffIntensivePaperActivity extends PaperActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		loadData(0);
	}
	
	@Override
	public void setPresenter() {
		mPaperPresenter = new OffLinePaperPresenter(this, this, tiKuID, paperID);
		mPaperPresenter.setModel(new OffIntensivePaperModel(this, tiKuID, paperID));
	}
	
	/**
	 * Left empty, so reaching the first or last question shows no dialog.
	 */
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
	
	private class OffIntensivePaperModel extends OffLinePaperModel {

		public OffIntensivePaperModel(Context mContext, String tiKuID, String paperID) {
			super(mContext, tiKuID, paperID);
		}
		
		@Override
		public String getIsBuy(int paperMode) {
			return "true";
		}
		
		/**
		 * The DownloadDBHelper is used only to check that the bank's local database opens. If
		 * construction throws, the listener gets onError and no paper is built, while the
		 * questions themselves come from Preferences.
		 */
		@Override
		public void requestPaperBean(IPaperModel.LoadPaperListener listener) {
			DownloadDBHelper intensivePaperHelper = null;
			try {
				intensivePaperHelper = new DownloadDBHelper(mContext, tiKuID);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(intensivePaperHelper != null){
				paperBean = new PaperBean();
				paperBean.setTiKuID(tiKuID);
				paperBean.setPaperID(paperID);
				paperBean.setTestsSort(0);
				paperBean.setPaperName("强化训练");
				paperBean.setDesc("强化训练");
				
				// A single node with empty ID, name and description holds every cached question,
				// so the paper has exactly one section.
				List<PaperNodeBean> nodeList = new ArrayList<PaperNodeBean>();
				PaperNodeBean node = new PaperNodeBean();
				node.setTiKuID(tiKuID);
				node.setPaperID(paperID);
				node.setPaperNodeID("");
				node.setPaperNodeName("");
				node.setPaperNodeDesc("");
				node.setListOrder(0);
				node.setQuestionList(Preferences.getSearchQuestionCache(mContext));
				nodeList.add(node);
				paperBean.setNodeList(nodeList);
				
				
				// setTkInfo, getQuestionRecord and hideUserAnswers run in that order before
				// onFinish receives the bean.
				setTkInfo(paperBean);
				getQuestionRecord(paperBean);
				hideUserAnswers(paperBean);
				if (listener != null) {
					listener.onFinish(paperBean);
				}
			}else{
				if (listener != null) {
					listener.onError("搜索结果异常，请重试！！");
				}
			}
		}
		
		@Override
		public void onUserSelectAnswer(int index) {
			//no save user select record
		}
		
		@Override
		public void handlePaperRecord(int paperMode) {
			//no record
		}
		
		/**
		 * Reset releases the records on the paperBean set by requestPaperBean and empties the
		 * inherited questionList.
		 */
		@Override
		public void onResetPaperClick() {
			//释放用户答题记录，恢复未做题状态
			releaseQuestionRecord(paperBean);
			questionList.clear();
		}
		
		
	}

}
