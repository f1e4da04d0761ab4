/*
 * Builds the per-section score table for an online paper. It fetches the paper structure from the
 * server, counts right and wrong answers for each section from the local answer database, and
 * hands the rows to addView. Without a network connection the screen closes at creation.
 */
package com.alrovia.tk.view;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrovia.SCApplication;
import com.alrovia.net.HttpUtil;
import com.alrovia.tk.bean.OffReportBean;
import com.alrovia.tk.bean.PaperBean;
import com.alrovia.tk.bean.PaperNodeBean;
import com.alrovia.tk.util.RequestUtil;
import com.alrovia.tk.util.TKParserJson;
import com.alrovia.util.NetUtil;
import com.alrovia.util.PostResquest;
import com.alrovia.util.RSAResquest;

import java.util.ArrayList;

/**
 * 
 * @ClassName: OnPaperAnalysisActivity 
 * @Description: 在线试卷的成绩统计
 */
public class OnPaperAnalysisActivity extends PaperAnalysisActivity implements View.OnClickListener {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!HttpUtil.checkNet(this)) {
			finish();
			Toast.makeText(mContext, "请联接网络", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void initData() {
		// initData runs on every resume, so the table and both lists are reset before they are
		// refilled; otherwise the rows would be appended again.
		mTableLayout.removeAllViews();
		list.clear();
		list = new ArrayList<OffReportBean>();
		typeNameTowList = new ArrayList<String>();
		RSAResquest.LogUrl("接口", "http://app.quiz.example/TK/QuePlanPractice.ashx?method=GetQustionsForClient", RequestUtil.getPaperRequest(tikuID, paperID), "请求在线试卷信息");
		SCApplication.mQueue.add(new RSAResquest(Request.Method.POST, "http://app.quiz.example/TK/QuePlanPractice.ashx?method=GetQustionsForClient", RequestUtil.getPaperRequest(tikuID, paperID), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					response = NetUtil.JSONTokener(response);
					PaperBean paperJsonBean = TKParserJson.getPaperJson_v2(tikuID, paperID, response);
					// A response that does not parse into a paper leaves the table empty.
					if(paperJsonBean == null){
						return;
					}
					ArrayList<PaperNodeBean> nodeList = paperJsonBean.getNodeList();
					for (PaperNodeBean nodeBean : nodeList) {
						OffReportBean rptisonBean = new OffReportBean();
						String nodeName = nodeBean.getPaperNodeName();
						// typeNameTowList and list are filled in the same order because addView
						// labels row i with typeNameTowList.get(i).
						typeNameTowList.add(nodeName);
						// The total is the number of questions in the section, while right and
						// error come from stored answers matched on the section name.
						int count = nodeBean.getQuestionList().size();
						int right = getright(tikuID, paperID, nodeName);
	    				int error = geterror(tikuID, paperID, nodeName);
	    				rptisonBean.setTotal(count);
	    				rptisonBean.setError(error);
	    				rptisonBean.setRight(right);
	    				list.add(rptisonBean);
					}
					// The table is built on the UI thread because building it inflates and adds
					// views.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							addView(mTableLayout, list);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
				PostResquest.showError(mContext);
			}
		}));
	}
}
