/*
 * Loads an online paper with the same POST request as the other online models, then narrows it to
 * collected questions. After parsing, bank info and saved records are applied first, then
 * selectCollectedQuestions, then hideUserAnswers, and the result goes to the listener. Exceptions
 * in that chain and Volley errors both end in listener.onError. Reset releases records and clears
 * questionList, every position counts as bought, and record handling and answer selection are
 * no-ops.
 */
package com.alrovia.tk.model;

import android.content.Context;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrovia.SCApplication;
import com.alrovia.tk.util.RequestUtil;
import com.alrovia.tk.util.TKParserJson;
import com.alrovia.util.NetUtil;
import com.alrovia.util.RSAResquest;

public class OnCollectionsPaperModel extends OnLinePaperModel {

	public OnCollectionsPaperModel(Context context, String tiKuID, String paperID) {
		super(context, tiKuID, paperID);
	}

	@Override
	public void requestPaperBean(final LoadPaperListener listener) {
		RSAResquest.LogUrl("接口","http://api.tiku.example/TK/QuePlanPractice.ashx?method=GetQustionsForClient", RequestUtil.getPaperRequest(tiKuID, paperID),"请求在线试卷信息");
		SCApplication.mQueue.add(new RSAResquest(Method.POST, "http://api.tiku.example/TK/QuePlanPractice.ashx?method=GetQustionsForClient", RequestUtil.getPaperRequest(tiKuID, paperID),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						// Exceptions here are printed and reported through onError.
						try {
							result = NetUtil.JSONTokener(result);
							paperBean = TKParserJson.getPaperJson_v2(tiKuID, paperID, result);
							setTkInfo(paperBean);
							
							getQuestionRecord(paperBean);
							
							// Runs after getQuestionRecord, so the selection sees the records just
							// loaded; answers are hidden only after that.
							selectCollectedQuestions(paperBean);
							
							hideUserAnswers(paperBean);
							
							if (listener != null) {
								listener.onFinish(paperBean);
							}
						} catch (Exception e) {
							e.printStackTrace();
							if (listener != null) {
								listener.onError(e.getMessage());
							}
						}
						
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (listener != null) {
							listener.onError(error.getMessage());
						}
					}
				}));
	}

	@Override
	public String getIsBuy(int position) {
		return "true";
	}

	@Override
	public void handlePaperRecord(int position) {
	}

	@Override
	public void onResetPaperClick() {
		// Needs a successful load, since it releases records for the current paperBean.
		releaseQuestionRecord(paperBean);
		questionList.clear();
	}

	@Override
	public void onUserSelectAnswer(int position) {
	}

}
