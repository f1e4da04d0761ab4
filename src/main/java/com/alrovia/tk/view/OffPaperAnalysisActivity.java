/*
 * Offline paper analysis screen that reads section data from the bank's local database to fill the
 * score table. onCreate opens DownloadDBHelper and finishes the activity if that fails. initData
 * gathers the counts on a background thread and then adds the table rows on the UI thread.
 */
package com.alrovia.tk.view;

import android.os.Bundle;
import android.view.View;

import com.alrovia.tk.bean.OffReportBean;
import com.alrovia.tk.other.DownloadDBHelper;

import java.util.ArrayList;
import java.util.Map;

/**
 * 离线 试卷分析
 *
 */
public class OffPaperAnalysisActivity extends PaperAnalysisActivity implements View.OnClickListener {
	
	protected DownloadDBHelper dHelper;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			dHelper =  new DownloadDBHelper(this, tikuID);
		} catch (Exception e) {
			dHelper = null;
			e.printStackTrace();
		}
		if(dHelper == null){
			finish();
		}
	}
	
	@Override
	protected void initData() {
		mTableLayout.removeAllViews();
		list.clear();
		list = new ArrayList<OffReportBean>();
		typeNameTowList=new ArrayList<String>();
		new Thread(){

			@Override
			public void run() {
				super.run();
				
				// For each section, the total comes from the database by node ID, while the right
				// and error counts are looked up by node name.
				ArrayList<Map<String, String>> detailQuestionList = dHelper.getPaperNode(paperID);
				for (int index = 0; index < detailQuestionList.size();index++) {
					OffReportBean bean = new OffReportBean();
					Map<String, String> map = detailQuestionList.get(index); 
					String tID = map.get("PaperNodeID");//得到typeid
					String type = map.get("PaperNodeName");//得到typename
					typeNameTowList.add(type);
					
					int allQuestion = dHelper.getPaperNodeQuestionsCount(paperID, tID);//得到总题数
					int right = getright(tikuID, paperID, type);  //得到正确数
					int error = geterror(tikuID, paperID, type);  //得到错误数
					bean.setTotal(allQuestion);
					bean.setError(error);
					bean.setRight(right);
					list.add(bean);
				}
				// Rows are added only after every section has been counted, and view changes have
				// to run on the UI thread.
				runOnUiThread(new Runnable(){

					@Override
					public void run() {
						addView(mTableLayout,list);
					}
					
				});
			}
			
		}.start();
		
	}
	
}
