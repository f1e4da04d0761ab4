/*
 * Shows questions from a keyword search. When the search covers all results, it keeps fetching the
 * next result pages in the background and appends them to the presenter and the question view.
 * pageIndex holds the last page loaded and is set to -1 once every page is in. The guard pageIndex
 * > 0 && pageIndex < pageCount gates each new fetch, and fetches are tagged with paperView so they
 * can be cancelled together.
 */
package com.alrovia.tk.view;

import android.os.Bundle;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.tk.model.OnSearchPaperModel;
import com.alrovia.tk.presenter.OnLinePaperPresenter;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 
* @ClassName: OnSearchPaperActivity 
* @Description: 在线搜索试卷
 */
public class OnSearchPaperActivity extends PaperActivity {
	
	private MyProgressDialog pd;
	private boolean isAll;
	private int pageIndex;
	private int pageCount;
	private String keyWord;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pd = new MyProgressDialog(this);
	}
	
	@Override
	public void initData() {
		try {
			loadData(bundle.getInt("index", 0));
			
			// Background paging starts 3 seconds after the first load, and only when more pages
			// remain.
			if(isAll && pageIndex > 0 && pageIndex < pageCount){
				paperView.postDelayed(moreAction, 3000L);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setPresenter() {
		// The paging fields are read here, before the model is built, because the model takes
		// isAll.
		isAll = bundle.getBoolean("isAll", false);
		pageIndex = bundle.getInt("pageIndex", 0);
		pageCount = bundle.getInt("pageCount", 0);
		keyWord = bundle.getString("keyWord");
		mPaperPresenter = new OnLinePaperPresenter(this,this,tiKuID,paperID);
		mPaperPresenter.setModel(new OnSearchPaperModel(this,tiKuID,paperID,isAll));
	}
	
	/**
	 * Requests page pageIndex + 1 as query parameters on a POST with an empty body, and queues
	 * itself again after each page until the last one arrives.
	 */
	private Runnable moreAction = new Runnable() {
		@Override
		public void run() {
			try {
				Map<String, String> map = new HashMap<String, String>();
				map.put("questionPlanID", tiKuID);
				map.put("keyWord", keyWord);
				map.put("pageSize", ToolsUtil.DEFAULT_PAGESIZE);
				map.put("pageIndex", String.valueOf(pageIndex + 1));
				String urlParem = PostResquest.postToGet(URL.GetAllQuestinByKeyPlan, map);
				PostResquest postRequest = new PostResquest(new HashMap<String, String>(), Request.Method.POST, urlParem, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try{
							response = NetUtil.JSONTokener(response);
							pageIndex ++;
							int pages = 1;
							try {
								pages = new JSONObject(response).getJSONObject("data").getInt("totalPage");
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Example: with totalPage 3 and pageIndex 1, page 2 loads and
							// pageIndex becomes 2, so another fetch is queued. Page 3 then makes
							// pageIndex 3, which meets the total and sets -1 to stop. If totalPage
							// cannot be read, pages stays 1 and paging stops here; a total of 0
							// never stops it.
							if (pages > 0 && pages <= pageIndex) {
								pageIndex = -1;
							}  else {
								paperView.postDelayed(moreAction, 3000L);
							}
							int listOrder = ((OnLinePaperPresenter)mPaperPresenter).getListOrder();
							// New questions are numbered starting one past the presenter's current
							// list order.
							ArrayList questions = ParserJson.GetAllQuestinByKeyPlan(listOrder + 1, tiKuID, response);
							if(questions != null && questions.size() > 0) {
								Logger.e("加载更多试题", pageIndex + ":" + listOrder + "-->" + questions.size());
								((OnLinePaperPresenter)mPaperPresenter).addMoreData(questions);
								paperView.addMoreQuestion(questions);
							}
							// The dialog is only showing when onLastClickNext forced the load, so
							// the toast appears only in that case.
							if(pd != null && pd.isShowing()){
								pd.dismiss();
								DialogUtil.showToast(OnSearchPaperActivity.this, "加载完毕");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				},new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						try {
							// A failed fetch is retried after 3 seconds with pageIndex unchanged.
							paperView.postDelayed(moreAction, 3000L);
							if(pd != null && pd.isShowing()){
								pd.dismiss();
								PostResquest.showError(OnSearchPaperActivity.this);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				postRequest.setTag(paperView);
				SCApplication.mQueue.add(postRequest);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.iv_top_left){
			mPaperPresenter.onBackClick();
		} else {
			super.onClick(v);
		}
	}
	
	@Override
	protected void onLastClickNext() {
		// Moving past the last loaded question forces the next page at once. Pending requests and
		// the delayed run are dropped first so the same page is not requested twice.
		if(isAll && pageIndex > 0 && pageIndex < pageCount){
			SCApplication.mQueue.cancelAll(paperView);
			paperView.removeCallbacks(moreAction);
			paperView.post(moreAction);
			if(pd != null && !pd.isShowing()){
				pd = pd.show(OnSearchPaperActivity.this, "正在加载更多试题...", true, null);
				pd.setCanceledOnTouchOutside(false);
			}
		}
	}
	
	/**
	 * Moving back from the first question does nothing here.
	 */
	@Override
	protected void onFirstClickLast() {
	}
	
	@Override
	protected void onDestroy() {
		try {
			// Stops in-flight fetches and the queued Runnable before the activity goes away.
			SCApplication.mQueue.cancelAll(paperView);
			paperView.removeCallbacks(moreAction);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
