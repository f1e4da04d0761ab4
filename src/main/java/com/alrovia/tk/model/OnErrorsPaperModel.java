/*
 * Loads an online paper over the shared POST request and narrows it to the user's wrong questions.
 * The selection mode comes from the launching intent's isExam extra, and hideUserAnswers always
 * runs before the paper reaches the listener. Choosing an answer calls onUserSelectAnswer_Error
 * with the question at that position. Reset releases records and clears questionList.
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

public class OnErrorsPaperModel extends OnLinePaperModel {

	public OnErrorsPaperModel(Context context, String tiKuID, String paperID) {
		super(context, tiKuID, paperID);
	}

	@Override
	public void requestPaperBean(final LoadPaperListener listener) {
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
							
							// isExam 1 hides answers, loads exam records using isLocal (default
							// true) and selects with mode 1; isExam 2 uses mode 2; any other
							// value, including a missing extra, uses mode 0. mContext must be an
							// Activity, or the cast throws and onError is called.
							if(((Activity)mContext).getIntent().getIntExtra("isExam",0) == 1){
								//屏蔽用户答案
								hideUserAnswers(paperBean);
								boolean isLocal = ((Activity)mContext).getIntent().getBooleanExtra("isLocal", true);
								getQuestionRecordExam(paperBean,isLocal);
								selectErrorQuestions(paperBean,1);
							}else if(((Activity)mContext).getIntent().getIntExtra("isExam",0) == 2){
								selectErrorQuestions(paperBean,2);
							}else{
								selectErrorQuestions(paperBean,0);//普通情况
							}
							
							// Runs for every isExam value, so in the isExam 1 case answers are
							// hidden a second time, after the selection.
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
		
		releaseQuestionRecord(paperBean);
		questionList.clear();
	}

	@Override
	public void onUserSelectAnswer(int position) {
		// position indexes questionList directly; a position outside the list throws
		// IndexOutOfBoundsException.
		super.onUserSelectAnswer_Error(questionList.get(position));
	}

}
