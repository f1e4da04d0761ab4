/*
 * Loads a paper's answer sheet from a web service and turns it into the inherited card lists.
 * onCreate copies ids and names from the TiKuFivethLevelBean extra, stamps the start time and
 * calls requestData, which posts id and PaperType. httpHandler receives the reply on the UI thread
 * and parses it on a new thread with getJsonData. That thread then messages handler, which shows
 * the first card and closes the dialog. getJsonData also saves each type's question count to the
 * local paper table through onLineDBHelper.
 */
package com.sc.tk.tiku.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.sc.tk.R;
import com.sc.tk.bean.CardBean;
import com.sc.tk.bean.OnLinePaperBean;
import com.sc.tk.bean.TiKuFivethLevelBean;
import com.sc.tk.constants.Constants;
import com.sc.tk.net.NetUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultDoActivity extends BaseDoActivity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tiku_do);
		Intent intent = getIntent();
		tiku_id = intent.getStringExtra("tiku_id");
		TiKuFivethLevelBean tflb = (TiKuFivethLevelBean) intent
				.getSerializableExtra("bean_five");
		chapterID = tflb.getId();
		paperType = tflb.getPaperType();
		chapterName = tflb.getName();
		chapterTypeName = tflb.getTypeName();
		try {
			paperAnserNum = Integer.parseInt(tflb.getPaperAnserNum());
			allowVideoNum = Integer.parseInt(tflb.getAllowVideoNum());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		chapterTag = "5";
		isBuy = Constants.onLineIsBuy.equals("1");
		isJiaojuan = true;
		initView();
		// The start time is set before the request so that getJsonData can copy startTime into
		// every card it builds.
		setStartTime();
		requestData();
	}

	public void requestData() {
		pd = new ProgressDialog(this);
		pd.setMessage("Loading...");
		pd.show();
		String url = "http://tmobile.tiku-site.example/index.php/Admin/Question/answerSheet";
		String[] key = new String[] { "id", "PaperType" };
		String[] value = new String[] { chapterID, paperType };
		NetUtils.getData(httpHandler, url, key, value);
	}

	private Handler httpHandler = new Handler() {

		public void handleMessage(Message msg) {
			String webContent = NetUtils.getWebContent(msg);
			if (webContent != null) {
				// Parsing and the database writes run off the UI thread. handler is messaged only
				// after getJsonData returns, so it reads the finished lists.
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
		}
	};

	/**
	 * This runs whether parsing succeeded, returned early or hit a JSON error, so the dialog is
	 * cancelled once any reply arrives.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// the answer sheet may come back empty
			if (cloneList != null && cloneList.size() >= 1) {
				cb = cloneList.get(0);
				requestQuestion();
			}
			pd.cancel();
		};
	};

	private void getJsonData(String webContent) {
		try {
			System.out.println("webContent::" + webContent);
			JSONObject jo = new JSONObject(webContent);
			int status = jo.getInt("status");
			String info = jo.getString("info");
			System.out.println("info:" + info);
			if (status == 1) {
				// Only status 1 replaces the shared lists; any other status leaves them as they
				// were.
				allUnits = new ArrayList<ArrayList<CardBean>>();
				cloneList = new ArrayList<CardBean>();
				typeNames = new ArrayList<String>();
				String dataString = jo.getString("data");
				// An empty data field, or the text null, ends parsing with three empty lists, so
				// handler has no card to show.
				if (dataString.equals(null) || dataString.equals("")
						|| dataString.equals("null")) {
					return;
				}
				JSONObject jsObj = new JSONObject(dataString);
				jsObj.keys();
				JSONArray tempArray = jsObj.names();
				// names() returns null for an object with no keys, which stops parsing here with
				// empty lists.
				if (tempArray == null) {
					return;
				}
				for (int x = 0; x < tempArray.length(); x++) {
					String typeName = tempArray.getString(x);
					typeNames.add(typeName);
					String data = jsObj.getString(typeName);
					// Each key of data is a type name. Its value is either an object, whose
					// members are id arrays or single ids merged into one group, or a plain array
					// of ids.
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
									bean.setChapterTypeName(chapterTypeName);
									bean.setChapterId(chapterID);
									bean.setStartTime(startTime);
									bean.setTypeNameTow(typeName);
									// Numbering counts up from 1 across all types: type A with ids
									// [x, y] followed by type B with [z] gives 1, 2, 3.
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
								bean.setChapterTypeName(chapterTypeName);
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
							CardBean bean = new CardBean();
							bean.setqID(array.getString(i));
							bean.setTikuID(tiku_id);
							bean.setTypeNameTow(typeName);
							bean.setChapterName(chapterName);
							bean.setChapterTypeName(chapterTypeName);
							bean.setChapterId(chapterID);
							bean.setStartTime(startTime);
							inlist.add(bean);
							bean.setQuestionNum(cloneList.size() + 1);
							cloneList.add(bean);
						}
						allUnits.add(inlist);
					}
				}

				// Each pass of the loop above added one name and one list. So allUnits.get(i) is
				// the group for typeNames.get(i), and its size is saved as that type's count.
				for (int i = 0; i < typeNames.size(); i++) {
					System.out.println("typeNames::" + typeNames.get(i));
					OnLinePaperBean bean = new OnLinePaperBean();
					bean.setTiku_id(tiku_id);
					bean.setPaperID(chapterID);
					bean.setTypeNameTow(typeNames.get(i));
					bean.setCount(allUnits.get(i).size() + "");
					onLineDBHelper.updatePaper(bean);
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
