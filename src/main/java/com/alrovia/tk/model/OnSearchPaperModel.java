/*
 * Builds the online search paper from cached search results, with no network request, using the
 * same single-node layout as the offline search model. Further pages of results are merged into
 * that node by addMoreData. Before merging, each question's saved record is looked up and its
 * state and answer are reset. getListOrder reports the order value of the last question in
 * questionList, for requesting the next page.
 */
package com.alrovia.tk.model;

import android.app.Activity;
import android.text.TextUtils;

import com.alrovia.tk.bean.PaperBean;
import com.alrovia.tk.bean.PaperNodeBean;
import com.alrovia.tk.bean.PaperNodeQuestionBean;
import com.alrovia.tk.other.OffLineDBHelper;
import com.alrovia.tk.util.Preferences;
import com.alrovia.util.SharedUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 在线搜索试题
 */
public class OnSearchPaperModel extends OnLinePaperModel {

	/**
	 * Only chooses the paper's display name and description.
	 */
	private boolean isAll;

	public OnSearchPaperModel(Activity activity, String tiKuID, String paperID, boolean isAll) {
		super(activity, tiKuID, paperID);
		this.isAll = isAll;
	}

	@Override
	public void requestPaperBean(final LoadPaperListener listener) {
		// Unlike the offline variant there is no database gate; any exception while building is
		// printed and passed to onError.
		try {
			paperBean = new PaperBean();
			paperBean.setTiKuID(tiKuID);
			paperBean.setPaperID(paperID);
			paperBean.setTestsSort(0);

			if (isAll) {
				paperBean.setPaperName("全部搜索试题");
				paperBean.setDesc("全部搜索试题");
			} else {
				paperBean.setPaperName("试题详情");
				paperBean.setDesc("试题详情");
			}

			List<PaperNodeBean> nodeLists = new ArrayList<PaperNodeBean>();
			PaperNodeBean nodeBean = new PaperNodeBean();
			nodeBean.setTiKuID(tiKuID);
			nodeBean.setPaperID(paperID);
			nodeBean.setPaperNodeID("");
			nodeBean.setPaperNodeName("");
			nodeBean.setPaperNodeDesc("");
			nodeBean.setListOrder(0);
			ArrayList<PaperNodeQuestionBean> list = Preferences.getSearchQuestionCache(mContext);
			nodeBean.setQuestionList(list);
			nodeLists.add(nodeBean);
			paperBean.setNodeList(nodeLists);

			setTkInfo(paperBean);

			getQuestionRecord(paperBean);

			hideUserAnswers(paperBean);

			if (listener != null) {
				listener.onFinish(paperBean);
			}
		} catch (Exception e) {
			// Exceptions are printed and reported through onError.
			e.printStackTrace();
			if (listener != null) {
				listener.onError(e.getMessage());
			}
		}
	}

	@Override
	public void onResetPaperClick() {

		// Depends on paperBean from a successful requestPaperBean.
		releaseQuestionRecord(paperBean);
		questionList.clear();
	}

	/**
	 * 将加载更多的试题数据合并到题库中
	 */
	public void addMoreData(ArrayList<PaperNodeQuestionBean> searchCache_Temp) {
		// A helper is opened per friend ID and always closed in finally, even when paperBean is
		// null and nothing is merged, or when an exception is caught.
		String friendID = SharedUtil.getFriendId(mContext);
		OffLineDBHelper dbHelper = OffLineDBHelper.getNewInstance(mContext, tiKuID, friendID);
		try {
			if (paperBean != null) {
				for (PaperNodeQuestionBean bean : searchCache_Temp) {
					dbHelper.getQuestionRecord(bean, friendID);
					String state = bean.getState();
					// A loaded state of "3" becomes "2" and every other state, including empty,
					// becomes "0"; for example, "1" becomes "0". The answer and right flag are
					// then cleared.
					if (!TextUtils.isEmpty(state) && state.equals("3")) {
						bean.setState("2");
					} else {
						bean.setState("0");
					}
					bean.setUserAnswer(null);
					bean.setIsRight(null);
				}
				// Appends to node 0 of paperBean, the only node requestPaperBean creates, not to
				// questionList.
				paperBean.getNodeList().get(0).getQuestionList().addAll(searchCache_Temp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbHelper.close();
		}
	}

	/**
	 * 获取当前题库最后一道试题的索引
	 */
	public int getListOrder() {
		try {
			if (questionList != null) {
				// With 5 questions, size is 4 and the fifth question is read; a composite question
				// reports getComposeListOrder instead of getListOrder. A null or empty list, or
				// any exception, gives 0.
				int size = questionList.size() - 1;
				if (size >= 0) {
					PaperNodeQuestionBean bean = questionList.get(size);
					return bean.isCompose() ? (bean.getComposeListOrder()) : bean.getListOrder();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	@Override
	public String getIsBuy(int position) {
		// Every position counts as bought, so no search result is locked.
		return "true";
	}

	@Override
	public void handlePaperRecord(int position) {
	}

	@Override
	public void onUserSelectAnswer(int position) {
	}

}
