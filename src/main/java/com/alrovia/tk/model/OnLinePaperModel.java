/*
 * Loads a paper and single questions from the online bank, and serves as the parent of the other
 * online models, which replace requestPaperBean. The constructor resolves the previous and next
 * chapter IDs through DoTiKu1Activity. The paper loader queues a POST, parses the reply into
 * paperBean, applies bank info and saved records, and then adjusts answers according to the mode
 * stored by SharedUtil. getQuestionDetail fills one PaperNodeQuestionBean from a second endpoint
 * and returns that same bean to the listener.
 */
package com.alrovia.tk.model;

import android.app.Activity;
import android.content.Context;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrovia.SCApplication;
import com.alrovia.tk.DoTiKu1Activity;
import com.alrovia.tk.bean.PaperNodeQuestionBean;
import com.alrovia.tk.util.RequestUtil;
import com.alrovia.tk.util.TKParserJson;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.RSAResquest;
import com.alrovia.util.SharedUtil;

public class OnLinePaperModel extends PaperBaseModel {

	public OnLinePaperModel(Context context, String tiKuID, String paperID) {
		super(context, tiKuID, paperID);
		// If either lookup throws, the exception is printed and the remaining chapter IDs keep
		// whatever value they already had.
		try {
			lastPaperID = DoTiKu1Activity.getLastChapter(paperID);
			nextPaperID = DoTiKu1Activity.getNextChapter(paperID);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void requestPaperBean(final LoadPaperListener listener) {
		// Only the exact string "1" counts as bought; null or any other value first calls
		// getFreeCount and then still requests the paper.
		if(!"1".equals(isTkBuy)){
			getFreeCount();
		}
		RSAResquest.LogUrl("接口","http://api.tiku.example/TK/QuePlanPractice.ashx?method=GetQustionsForClient", RequestUtil.getPaperRequest(tiKuID, paperID),"请求在线试卷信息");
		SCApplication.mQueue.add(new RSAResquest(Method.POST, "http://api.tiku.example/TK/QuePlanPractice.ashx?method=GetQustionsForClient", RequestUtil.getPaperRequest(tiKuID, paperID),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						try {
							result = NetUtil.JSONTokener(result);
							paperBean = TKParserJson.getPaperJson_v2(tiKuID, paperID, result);
							setTkInfo(paperBean);
							
							getQuestionRecord(paperBean);
							String mode = SharedUtil.getPaperMode(mContext, tiKuID, paperID);
							// "remember" hides answers and builds the answer paper; "exam" hides
							// answers and loads exam records with isLocal true; any other mode
							// leaves answers as loaded. A null mode would make this String switch
							// throw NullPointerException, which the catch below reports.
							switch(mode){
							case "remember":
								hideUserAnswers(paperBean);
								generateAnswerPaper(paperBean);
								break;
							case "exam":
								hideUserAnswers(paperBean);
								getQuestionRecordExam(paperBean,true);
								break;
							default:
								break;
							}
							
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
	public void getQuestionDetail(final PaperNodeQuestionBean questionBean,final LoadQuestionListener listener) {
		// The request parameters are built twice, once for logging and once for the request, from
		// the same question ID.
		RSAResquest.LogUrl("接口","http://api.tiku.example/TK/QuePlanPractice.ashx?method=GetQuestionDetailForClient", RequestUtil.getQuestionRequest(mContext, tiKuID, paperID, questionBean.getQuestionID()),"请求在线试卷单个试题");
		SCApplication.mQueue.add(new RSAResquest(Method.POST, "http://api.tiku.example/TK/QuePlanPractice.ashx?method=GetQuestionDetailForClient",
				RequestUtil.getQuestionRequest(mContext, tiKuID, paperID, questionBean.getQuestionID()),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						result = NetUtil.JSONTokener(result);
						String code[] = ParserJson.getJsonResult(result);
						// A result code other than "1" only shows code[1] as a toast; the body is
						// still parsed into questionBean and onFinish is still called.
						if(!"1".equals(code[0])){
							DialogUtil.showToast((Activity)mContext, code[1]);
						}
						TKParserJson.getQuestionJson(result, questionBean);
						if (listener != null) {
							listener.onFinish(questionBean);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (listener != null) {
							listener.onError(error.getMessage());
							// The toast is shown only when a listener exists and mContext is an
							// Activity. networkResponse is null for errors without an HTTP
							// response, and the NullPointerException that follows is caught here.
							try {
								if(mContext instanceof Activity)
									DialogUtil.showToast((Activity)mContext, "网络不给力，请稍后再试!"+error.networkResponse.statusCode);
							} catch (Exception e1) {
								e1.printStackTrace();
							}
						}
					}
				}));
	}

	@Override
	public String getLastPaperID() {
		// Both getters return the IDs fixed in the constructor; nothing else here changes them.
		return lastPaperID;
	}

	@Override
	public String getNextPaperID() {
		return nextPaperID;
	}
}
