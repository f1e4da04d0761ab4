/*
 * Loads an online paper for answer mode by queueing a POST RSAResquest on SCApplication.mQueue,
 * with parameters from RequestUtil.getPaperRequest. On response the text is run through
 * NetUtil.JSONTokener, parsed into paperBean and given bank info and saved records. When the
 * launching intent marks an exam, answers are hidden and exam records are loaded. In every case
 * generateAnswerPaper runs before the listener gets the paper. Parse or processing failures reach
 * onError with the exception message, and network failures reach it with the VolleyError message.
 */
package com.alrovia.tk.model;

import android.app.Activity;
import android.content.Context;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrovia.SCApplication;
import com.alrovia.tk.util.RequestUtil;
import com.alrovia.tk.util.TKParserJson;
import com.alrovia.util.NetUtil;
import com.alrovia.util.RSAResquest;

import java.util.HashMap;
import java.util.Map;

public class OnAnswerPaperModel extends OnLinePaperModel {

	public OnAnswerPaperModel(Context context, String tiKuID, String paperID) {
		super(context, tiKuID, paperID);
	}

	@Override
	public void requestPaperBean(final LoadPaperListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		// Logs the same URL and request parameters that the queued request below sends.
		RSAResquest.LogUrl("接口","http://api.tiku.example/TK/QuePlanPractice.ashx?method=GetQustionsForClient", RequestUtil.getPaperRequest(tiKuID, paperID),"请求在线试卷信息");
		SCApplication.mQueue.add(new RSAResquest(Method.POST, "http://api.tiku.example/TK/QuePlanPractice.ashx?method=GetQustionsForClient", RequestUtil.getPaperRequest(tiKuID, paperID),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						// Any exception in parsing or in the steps below is printed and then
						// reported to the listener through onError.
						try {
							result = NetUtil.JSONTokener(result);
							paperBean = TKParserJson.getPaperJson_v2(tiKuID, paperID, result);
							setTkInfo(paperBean);
							
							getQuestionRecord(paperBean);
							
							// mContext must be an Activity; any other Context throws
							// ClassCastException, which the catch below reports through onError. A
							// missing extra defaults to 0, which means not an exam.
							boolean isExam = ((Activity)mContext).getIntent().getIntExtra("isExam", 0) == 1;
							if(isExam){
								//屏蔽用户答案
								hideUserAnswers(paperBean);
								// If the intent carries no isLocal extra, true is used.
								boolean isLocal = ((Activity)mContext).getIntent().getBooleanExtra("isLocal", true);
								
								getQuestionRecordExam(paperBean,isLocal);
							}
							
							// Runs in both the exam and non-exam case, after any exam records have
							// been applied.
							generateAnswerPaper(paperBean);
							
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
						// Network failures go only to the listener; paperBean is left as it was.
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
		
	}

}
