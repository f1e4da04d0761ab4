/*
 * Loads one chapter's answer sheet from the server and shows each question as a page in the pager
 * inherited from `BaseDoActivity`. Calls run as a chain: the access request sets the allowed
 * answer and video counts, then the answer sheet is requested. Its reply is parsed on a worker
 * thread into `typeNames`, `allUnits` and `cloneList`, and each group's size is written to the
 * local paper table. `handler` then inflates a page per question, sets the pager adapter and
 * requests the first question. The progress dialog opened at the start is closed on each end of
 * this chain that the code handles.
 */
package com.sc.tk.tiku.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.sc.tk.R;
import com.sc.tk.bean.CardBean;
import com.sc.tk.bean.OnLinePaperBean;
import com.sc.tk.bean.TiKuFivethLevelBean;
import com.sc.tk.constants.Constants;
import com.sc.tk.net.NetUtils;
import com.sc.tk2.adapter.DoTiKuViewpagerAdapter;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class DoActivity extends BaseDoActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tiku_do);
		Intent intent = getIntent();
		tiku_id=intent.getStringExtra("tiku_id");
		TiKuFivethLevelBean tflb = (TiKuFivethLevelBean) intent.getSerializableExtra("bean_five");
		chapterID = tflb.getId();
		paperType = tflb.getPaperType();
		chapterName = tflb.getName();
		chapterTypeName = tflb.getTypeName();
		isBuy = Constants.onLineIsBuy.equals("1");
		initView();
		setStartTime();
		requestQuanxianData();
		// Any message other than `what == 1` is ignored.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					doAnswerTv.performClick();// 模拟用户点击"做答"按钮。
				}
			};
		};
	}

	/**
	 * The answer sheet is requested whether or not the access reply arrives; a null body only
	 * skips parsing it.
	 */
	private Handler quanxianHandler = new Handler() {
		public void handleMessage(Message msg) {
			Log.e("doactivity", "msg----" + msg);
			String webContent = NetUtils.getWebContent(msg);
			Log.e("doactivity", "webcontent----" + webContent);
			if (webContent != null) {
				getQuanxianJsonData(webContent);
			} else {
				requestData();
			}
		};
	};

	private void requestQuanxianData() {
		pd = new ProgressDialog(DoActivity.this);
		pd.setMessage("Loading...");
		pd.show();
		String url = "http://api.example/index.php/Admin/Question/getJurisdiction";
		String[] key = { "id", "MenuManageButtonID" };
		String[] value = { tiku_id, menuManageButtonID };
		Log.e("DoActivity", "url---" + url);
		NetUtils.getData(quanxianHandler, url, key, value);
	}

	/**
	 * The counts change only when `status` is "1". A parse error is printed, and `requestData`
	 * still runs in every case.
	 */
	private void getQuanxianJsonData(String webContent) {
		try {
			JSONObject jo = new JSONObject(webContent);
			if (jo.getString("status").equals("1")) {
				JSONObject jo1 = jo.getJSONObject("data");
				paperAnserNum = Integer.valueOf(jo1.getString("PaperAnserNum"));
				allowVideoNum = Integer.valueOf(jo1.getString("AllowVideoNum"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		requestData();
	}

	/**
	 * A reply is parsed off the UI thread, which then messages `handler` to build the pages. With
	 * no reply, the dialog just closes and nothing is shown.
	 */
	private Handler httpHandler = new Handler() {
		public void handleMessage(Message msg) {
			String webContent = NetUtils.getWebContent(msg);
			if (webContent != null) {
				Thread thread = new Thread() {
					public void run() {
						getJsonData(webContent);
						Message msg = handler.obtainMessage();
						handler.sendMessage(msg);
					};
				};
				thread.start();
			} else {
				pd.cancel();
			}
		};
	};

	public void requestData() {
		String url = "http://api.example/index.php/Admin/Question/answerSheet";
		String key[] = { "id", "PaperType" };
		String[] value = { chapterID, paperType };
		NetUtils.getData(httpHandler, url, key, value);
	}

	/**
	 * An empty or null `cloneList` (failed status, empty data or no questions) only closes the
	 * dialog. Otherwise it inflates one page per question, in `cloneList` order.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (cloneList == null || cloneList.size() == 0) {
				pd.cancel();
				return;
			}
			for (int i = 0; i < cloneList.size(); i++) {
				View cardView = inflater.inflate(R.layout.view_do_tiku_viewpager_item, null);
				WebView analysisWebView = (WebView) cardView.findViewById(R.id.content);//答案解析
				WebView webView = (WebView) cardView.findViewById(R.id.do_webview);
				addWebViewListenner(analysisWebView, webView);
				cardViewList.add(cardView);
			}
			viewPagerAdapter = new DoTiKuViewpagerAdapter(cardViewList);
			viewPager.setAdapter(viewPagerAdapter);
			cb = cloneList.get(0);
			requestQuestion();
			pd.cancel();
		};
	};

	// 解析数据
	private void getJsonData(String webContent) {
		try {
			JSONObject jo = new JSONObject(webContent);
			int status = jo.getInt("status");
			jo.getString("info");
			if (status == 1) {
				// The lists are replaced only on status 1; any other status leaves them as they
				// were before.
				allUnits = new ArrayList<ArrayList<CardBean>>();
				cloneList = new ArrayList<CardBean>();
				typeNames = new ArrayList<String>();
				String dataString = jo.getString("data");
				if (dataString.equals(null) || dataString.equals("") || dataString.equals("null")) {
					return;
				}
				JSONObject jsObj = new JSONObject(dataString);
				JSONArray jsKeyArray = jsObj.getJSONArray("keys");
				JSONObject jsObj1 = jsObj.getJSONObject("list");
				for (int k = 0; k < jsKeyArray.length(); k++) {
					String typeName = jsKeyArray.getString(k);
					typeNames.add(typeName);
					String data = jsObj1.getString(typeName);
					if (data.startsWith("{")) {
						JSONObject json = new JSONObject(data);
						ArrayList<CardBean> inlist = new ArrayList<CardBean>();
						for (Iterator<String> ite = json.keys(); ite.hasNext();) {
							String childName = ite.next();
							String childValue = json.getString(childName);
							if (childValue.startsWith("[")) {
								JSONArray array = new JSONArray(childValue);
								for (int i = 0; i < array.length(); i++) {
									CardBean bean = new CardBean();
									bean.setqID(array.getString(i));
									bean.setTikuID(tiku_id);
									bean.setChapterName(chapterName);
									bean.setChapterTypeName( chapterTypeName);
									bean.setChapterId(chapterID);
									bean.setStartTime(startTime);
									bean.setTypeNameTow(typeName);
									bean.setQuestionNum(cloneList.size() + 1);
									inlist.add(bean);
									cloneList.add(bean);
								}
							} else {
								CardBean bean = new CardBean();
								bean.setqID(childValue);
								bean.setTikuID(tiku_id);
								bean.setTypeNameTow(typeName);
								bean.setChapterName(chapterName);
								bean.setChapterTypeName( chapterTypeName);
								bean.setChapterId(chapterID);
								bean.setStartTime(startTime);
								inlist.add(bean);
								bean.setQuestionNum(cloneList.size() + 1);
								cloneList.add(bean);
							}
						}
						allUnits.add(inlist);
					} else {
						ArrayList<CardBean> inlist = new ArrayList<CardBean>();
						JSONArray array = new JSONArray(data);
						for (int i = 0; i < array.length(); i++) {
							CardBean bean=new CardBean();
							bean.setqID(array.getString(i));
							bean.setTikuID(tiku_id);
							bean.setTypeNameTow(typeName);
							bean.setChapterName(chapterName);
							bean.setChapterTypeName( chapterTypeName);
							bean.setChapterId(chapterID);
							bean.setStartTime(startTime);
							inlist.add(bean);
							bean.setQuestionNum(cloneList.size() + 1);
							cloneList.add(bean);

						}
						allUnits.add(inlist);

					}
				}
				// Index i matches in `typeNames` and `allUnits` because both get exactly one entry
				// per key. Each group's card count is stored as a string for this paper.
				for(int i=0;i<typeNames.size();i++){
					System.out.println("typeNames::"+typeNames.get(i));
					OnLinePaperBean bean=new OnLinePaperBean();
					bean.setTiku_id(tiku_id);
					bean.setPaperID(chapterID);
					bean.setTypeNameTow(typeNames.get(i));
					bean.setCount(allUnits.get(i).size()+"");
					onLineDBHelper.updatePaper(bean);
				}


			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

}
