/*
 * Builds a paper for browsing search results without any network request. A DownloadDBHelper for
 * the question bank is opened first, and only as a gate: if it can't be created, the listener gets
 * an error. Otherwise a PaperBean is assembled with one node holding the questions cached by
 * Preferences.getSearchQuestionCache, and the inherited setTkInfo, getQuestionRecord and
 * hideUserAnswers steps run on it in that order. The finished paper is then handed to the
 * listener. Reset releases the records and clears questionList, purchase checks always pass, and
 * record handling and answer selection do nothing.
 */
package com.alrovia.tk.model;

import android.content.Context;

import com.alrovia.tk.bean.PaperBean;
import com.alrovia.tk.bean.PaperNodeBean;
import com.alrovia.tk.bean.PaperNodeQuestionBean;
import com.alrovia.tk.other.DownloadDBHelper;
import com.alrovia.tk.util.Preferences;

import java.util.ArrayList;
import java.util.List;

/**
 * 离线搜索试题
 */
public class OffSearchPaperModel extends OffLinePaperModel {

    /**
     * Only picks the paper's display name and description; the question list is the same either
     * way.
     */
    private boolean isAll;

    public OffSearchPaperModel(Context context, String tiKuID, String paperID, boolean isAll) {
        super(context, tiKuID, paperID);
        this.isAll = isAll;
    }

    @Override
    public void requestPaperBean(LoadPaperListener listener) {
        DownloadDBHelper dbHelper = null;
        // An exception here is printed and leaves dbHelper null, which sends control to the
        // onError branch below.
        try {
            dbHelper = new DownloadDBHelper(mContext, tiKuID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (dbHelper != null) {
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
            // The single node has empty ID, name and description, so every cached search question
            // lives in node 0 of the paper.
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
        } else {
            if (listener != null) {
                listener.onError("搜索结果异常，请重试！！");
            }
        }
    }

    @Override
    public void onResetPaperClick() {
        // Works on the paperBean built by requestPaperBean, so it needs that call to have
        // succeeded first; questionList is the inherited list, emptied afterwards.
        releaseQuestionRecord(paperBean);
        questionList.clear();
    }

    @Override
    public String getIsBuy(int position) {
        // Every position counts as bought, so no question here is locked behind a purchase.
        return "true";
    }

    @Override
    public void handlePaperRecord(int position) {

    }

    @Override
    public void onUserSelectAnswer(int position) {

    }
}
