/*
 * Online intensive-training screen whose private model builds a one-section paper from the cached
 * search questions and hands it to the online presenter. The activity opens at question 0, shows
 * no prompt at either end, and routes the top-left icon to the presenter's back handling. The
 * model reports the paper as bought and skips both per-answer and per-paper recording.
 */
package com.alrovia.tk.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.alrovia.R;
import com.alrovia.tk.bean.PaperBean;
import com.alrovia.tk.bean.PaperNodeBean;
import com.alrovia.tk.model.IPaperModel;
import com.alrovia.tk.model.OnLinePaperModel;
import com.alrovia.tk.presenter.OnLinePaperPresenter;
import com.alrovia.tk.util.Preferences;

import java.util.ArrayList;
import java.util.List;

/**
 * 强化训练
 *
 */
public class OnIntensivePaperActivity extends PaperActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		loadData(0);
	}
	
	@Override
	public void setPresenter() {
		mPaperPresenter = new OnLinePaperPresenter(this, this, tiKuID, paperID);
		mPaperPresenter.setModel(new OnIntensivePaperModel(this, tiKuID, paperID));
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

	private class OnIntensivePaperModel extends OnLinePaperModel {
		
		public OnIntensivePaperModel(Context mContext, String tiKuID,
				String paperID) {
			super(mContext, tiKuID, paperID);
		}

		/**
		 * No database is opened here. If building throws, the exception is printed and the
		 * listener receives neither onFinish nor onError.
		 */
		@Override
		public void requestPaperBean(IPaperModel.LoadPaperListener listener) {
			try {
				paperBean = new PaperBean();
				paperBean.setTiKuID(tiKuID);
				paperBean.setPaperID(paperID);
				paperBean.setTestsSort(0);
				paperBean.setPaperName("强化训练");
				paperBean.setDesc("强化训练");
				
				List<PaperNodeBean> nodeList = new ArrayList<PaperNodeBean>();
				PaperNodeBean node = new PaperNodeBean();
				node.setTiKuID(tiKuID);
				node.setPaperID(paperID);
				node.setPaperNodeID("");
				node.setPaperNodeName("");
				node.setPaperNodeDesc("");
				node.setListOrder(0);
				// Every cached search question goes into this single node with empty ID, name and
				// description.
				node.setQuestionList(Preferences.getSearchQuestionCache(mContext));
				nodeList.add(node);
				paperBean.setNodeList(nodeList);
				
				
				// setTkInfo, getQuestionRecord and hideUserAnswers run in that order before
				// onFinish gets the bean.
				setTkInfo(paperBean);
				getQuestionRecord(paperBean);
				hideUserAnswers(paperBean);
				if (listener != null) {
					listener.onFinish(paperBean);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
		@Override
		public String getIsBuy(int paperMode) {
			return "true";
		}
		
		@Override
		public void handlePaperRecord(int paperMode) {
			//no record
		}
		
		@Override
		public void onUserSelectAnswer(int index) {
			//no save user select record
		}
		
		/**
		 * Reset releases the records on the current paperBean and empties the inherited
		 * questionList.
		 */
		@Override
		public void onResetPaperClick() {
			//释放用户答题记录，恢复未做题状态
			releaseQuestionRecord(paperBean);
			questionList.clear();
		}

	}
	
}
