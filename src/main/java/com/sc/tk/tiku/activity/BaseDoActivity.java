/*
 * Shows a set of quiz questions one per ViewPager page, fetching each question's JSON from the
 * server the first time it is shown, caching it by question ID, and rendering it into two WebViews
 * per page from HTML templates in the assets. The current position is held in index and cb, the
 * current card from cloneList. Buttons, swipes and the answer sheet all lead to onPageSelected or
 * onItemClick and then to requestQuestion, which either fetches the question (qHttpHandler, then
 * getQuesJsonData) or reads the cache, and then runs setBiaoshi, savaQData and loadData in that
 * order. Page scripts call back through the JavaScript bridge to record answers and change the
 * card state codes "0" to "3" and the collect flag, while purchase status limits answers and
 * videos beyond the free counts. requestQuestion needs cloneList, typeNames, allUnits and cb to be
 * set, and initView to have run.
 */
package com.sc.tk.tiku.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.sc.tk.R;
import com.sc.tk.activity.BaseActivity;
import com.sc.tk.activity.SetPageActivity;
import com.sc.tk.bean.CardBean;
import com.sc.tk.bean.LoginBean;
import com.sc.tk.constants.Constants;
import com.sc.tk.db.DownloadTikuHelper;
import com.sc.tk.db.OnLineDBHelper;
import com.sc.tk.download.loader.Utils;
import com.sc.tk.net.NetUtils;
import com.sc.tk.pay.activity.PayActivity;
import com.sc.tk.store.Preferences;
import com.sc.tk.utils.ApplyNetDataUtil;
import com.alrovia.tk.util.DialogUtil;
import com.alrovia.tk.util.StringEscapeUtils;
import com.sc.tk.utils.StringUtils;
import com.sc.tk.view.CustomDialog;
import com.sc.tk.view.MultiDirectionSlidingDrawer;
import com.sc.tk.view.MyGridView;
import com.sc.tk2.activity.AnwserCardeActivity;
import com.alrovia.tk.Fragment1ContentPlayActivity;
import com.sc.tk2.adapter.DoTiKuViewpagerAdapter;
import com.sc.tk2.application.TiKuApplication;
import com.sc.tk2.bean.OnLineCardBean;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 答题页面界面
 *
 */
@SuppressLint({ "HandlerLeak", "SetJavaScriptEnabled", "JavascriptInterface" })
@SuppressWarnings({ "deprecation", "static-access",
		"unchecked" })
public class BaseDoActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener, View.OnTouchListener,
		GestureDetector.OnGestureListener, AdapterView.OnItemClickListener, ViewPager.OnPageChangeListener {

	// Name under which this activity is registered as a script object in both WebViews of each
	// page; the asset pages reach myAnswer, bigImage and playVideo through it.
	public final String WEBINTERFACE = "do_question";

	// qNO through typeNameSon describe the question being rendered; getQuesJsonData or
	// getLocalData overwrite them before loadData reads them.
	String qNO; // 题号
	String typeName; // 题目类型
	String selectAnswer; // 选项
	String answer; // 答案
	String questionContent; // 问题文本内容
	String questionAnalysis; // 解析内容
	String videoURL; // 视频地址
	String questionScore; // 分数
	String questionContentParent; // 材料题文本
	String tempQuestionContentParent;
	String typeNameSon; // 组合题的子题目类型
	// Holds one inflated page per entry of cloneList, in the same order, so index addresses both
	// lists.
	public List<View> cardViewList = new LinkedList<View>();

	String meadiaType = null; // 媒体类型

	protected Gson gson = new Gson();

	CardBean cb;

	public LayoutInflater inflater;

	public ViewPager viewPager;
	public DoTiKuViewpagerAdapter viewPagerAdapter;
	GestureDetector mGestureDetector;

	boolean isAlive = true;
	CustomDialog payDialog;

	int width;
	int height;

	// Style values pushed into the pages through textset; getSetInfo replaces them with the user's
	// stored choices.
	String bgColor = "#ffffff";
	String color = "#000000";
	String size = "14px";

	// Answering moves a card from 0 to 1 or from 2 to 3, and marking moves it from 0 to 2 or from
	// 1 to 3, so "2" and "3" are the marked states.
	final String UNANSWER_UNMARK = "0";// 未做
	final String ANSWERED_UNMARK = "1";// 做过
	final String UNANSWER_MARKED = "2";// 未做已标记
	final String ANSWERED_MARKED = "3";// 做过已标记

	final String UNCOLLECT = "0";// 未收藏
	final String ISCOLLECT = "1";// 收藏

	private Dialog dialog;

	ProgressDialog pd;
	OnLineDBHelper onLineDBHelper;

	String chapterID;
	String paperType;
	String chapterName;
	String chapterTypeName;
	String hasParent;
	String chapterTag;
	int[] setInfo;

	// typeNames and allUnits are parallel: group i holds the cards of type typeNames[i]. cloneList
	// holds the same cards flattened in group order, which is what setBiaoshi relies on to turn
	// index into a number within the group.
	ArrayList<String> typeNames = new ArrayList<String>();
	ArrayList<ArrayList<CardBean>> allUnits = new ArrayList<ArrayList<CardBean>>();
	ArrayList<CardBean> cloneList = new ArrayList<CardBean>();

	boolean isFirst = true;

	String htmlString;

	MultiDirectionSlidingDrawer msd;

	ArrayList<UnitAdapter> adapterList = new ArrayList<UnitAdapter>();
	
	boolean isBuy;
	String tiku_id;

	// Position of cb in cloneList and of its page in cardViewList.
	int index = 0;
	String price;
	String questionName;
	String questionCount;
	String menuManageButtonID;
	Handler mHandler;
	// Free limits for users who have not bought: answers can be shown while index < paperAnserNum,
	// and videos while index < allowVideoNum.
	int paperAnserNum;
	int allowVideoNum;

	// 处理购买状态查询的结果
	public Handler baseHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// what 2 comes from the purchase-check thread started in onResume; because this
			// handler runs on the main thread, update can change fields that the UI code reads.
			if (msg.what == 2) {
				String buyContent = (String) msg.obj;
				update(buyContent);
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = LayoutInflater.from(this);
		try {
			// limoban.txt is the template for one option row, which getselecAnswer fills; on an
			// IOException only the trace is printed and liString stays null.
			liString = getMuBan("limoban.txt");
		} catch (IOException e) {
			e.printStackTrace();
		}
		isAlive = true;
		// 获取手机的高和宽
		width = Constants.WIDTH;
		height = Constants.HEIGHT;

		price = Constants.onLinePrice;
		isBuy = Constants.onLineIsBuy.equals("1") ? true : false;
		questionCount = Constants.onLineCount;
		
		Intent intent = getIntent();
		questionName = intent.getStringExtra("questionName");

		chapterTag = intent.getStringExtra("tag");
		onLineDBHelper = OnLineDBHelper.getInstance(this);
		menuManageButtonID = intent.getStringExtra("MenuManageButtonID");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-checks purchase only for a logged-in user (getLoadStatus non-null) who has not
		// bought, and does so on each resume, for example when coming back from PayActivity.
		if (null != Preferences.getLoadStatus(this) && !isBuy) {
			String[] key = { "MemberId", "ProductId" };
			LoginBean loginBean2 = Preferences.getUserInfo(this);
			String[] values = { loginBean2.getUserID(), tiku_id };
			// The request runs on a background thread, and its raw reply, which may be null, is
			// handed to baseHandler.
			Thread thread = new Thread() {
				public void run() {
					super.run();
					String data = ApplyNetDataUtil.getData("http://mobile.quizbank.example/index.php/Admin/Question/checkPay", key, values);
					Message msg = Message.obtain();
					msg.what = 2;
					msg.obj = data;
					baseHandler.sendMessage(msg);
				}
			};
			thread.start();
		}
	}
	
	// An empty or null reply, or any status other than "1", leaves everything as it was. Status
	// "1" switches the field, the shared Constants flag and the stored buy state for tiku_id and
	// the user, so the answer and video checks stop limiting.
	public void update(String data) {
		if (null != data && !data.equals("")) {
			try {
				JSONObject json = new JSONObject(data);
				String status = json.getString("status");
				String info = json.getString("info");
				if (status.equals("1")) {
					isBuy = true;
					Constants.onLineIsBuy = "1";
					DownloadTikuHelper dtHelper = DownloadTikuHelper
							.getInstance(this);
					LoginBean loginBean = Preferences.getUserInfo(BaseDoActivity.this);
					dtHelper.updateBuyState(tiku_id, loginBean.getUserID(), "1");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void initView() {
		// 顶部的布局
		View topView = findViewById(R.id.tiku_do_top);
		ImageButton backBtn = (ImageButton) topView
				.findViewById(R.id.header_back);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);

		titleTv = (TextView) findViewById(R.id.header_title);
		titleTv.setVisibility(View.VISIBLE);

		moreBtn = (ImageButton) topView.findViewById(R.id.header_set);
		moreBtn.setVisibility(View.VISIBLE);
		moreBtn.setOnClickListener(this);
		
		questionTv = (TextView) findViewById(R.id.tv_question_type);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setOnPageChangeListener(this);

		lxLayout = (LinearLayout) findViewById(R.id.tiku_lx_con_booter);
		doLastTv = (TextView) findViewById(R.id.do_last_tv);
		doLastTv.setOnClickListener(this);
		doAnswerTv = (TextView) findViewById(R.id.do_answer_tv);
		doAnswerTv.setOnClickListener(this);
		doMarkCb = (CheckBox) findViewById(R.id.do_mark_cb);
		doMarkCb.setOnCheckedChangeListener(this);
		doCollectCb = (CheckBox) findViewById(R.id.do_collect_cb);
		doCollectCb.setOnCheckedChangeListener(this);
		doNextTv = (TextView) findViewById(R.id.do_next_tv);
		doNextTv.setOnClickListener(this);

		cbDivider = findViewById(R.id.cbsDivider);
		// showAnswser and getSetInfo use the views found above, so they run last; initView must be
		// called once the layout holding these IDs is set.
		showAnswser();
		getSetInfo();
		mGestureDetector = new GestureDetector(this);
	}

	@SuppressLint("SimpleDateFormat")
	public void setStartTime() {
		long currTime = System.currentTimeMillis();
		Date date2 = new Date(currTime);
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy/MM/dd   HH:mm:ss");
		startTime = sdf2.format(date2);
	}

	@SuppressLint("SimpleDateFormat")
	public void setEndTime() {
		long currTime = System.currentTimeMillis();
		Date date2 = new Date(currTime);
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy/MM/dd   HH:mm:ss");
		// lastUpdata writes this value into the answer_card row when the user leaves.
		endTime = sdf2.format(date2);
	}

	public void setIsRight(CardBean cb) {
		// If the card has no own answer, isRight is left untouched. The comparison is on exact
		// strings, so "A|C" and "C|A" count as different.
		if (cb.getmAnswer() != null) {
			if (cb.getmAnswer().equals(cb.getAnswer())) {
				cb.setIsRight("1");
			} else {
				cb.setIsRight("-1");
			}
		}
	}

	public void requestQuestion() {
		String qId = cb.getqID();
		// Pages are built on the first request, when cloneList is already filled; later calls
		// reuse them.
		if (cardViewList.isEmpty()) {
			buildPages();
		}
		if (isAlive) {
			
			// Codes "2" and "3" are the marked states; setChecked fires onCheckedChanged, which
			// keeps the state because it already matches.
			if ("2".equals(cb.getState()) || "3".equals(cb.getState())) {
				doMarkCb.setText("取消标记");
				doMarkCb.setChecked(true);
			} else {
				doMarkCb.setText("标记");
				doMarkCb.setChecked(false);
			}
			doMarkCb.refreshDrawableState();
			
			if(!hasLoadCardMap.containsKey(qId)) {
				String url = "http://mobile.quizbank.example/index.php/Admin/Question/questions";
				String[] key = { "id" };
				String[] value = { qId };
				// requestId is captured so that a reply arriving after the user has moved to
				// another card is dropped, with only the progress dialog closed; otherwise a slow
				// reply would overwrite the newer card's fields.
				final String requestId = qId;
				NetUtils.getData(new Handler() {
					public void handleMessage(android.os.Message msg) {
						if (requestId.equals(cb.getqID())) {
							qHttpHandler.handleMessage(msg);
						} else if (pd != null) {
							pd.cancel();
						}
					}
				}, url, key, value);
				if (pd != null && isAlive)
					pd.show();
			} else {
				// Cached path: the same steps as getQuesJsonData, plus setStatement, which on the
				// network path qHttpHandler calls after parsing.
				getLocalData();
				setBiaoshi();
				savaQData();
				loadData();
				setStatement();
			}
		}
	}
	
	/** One page per card, in cloneList order, as DoActivity builds them for its answer sheet. */
	void buildPages() {
		for (int i = 0; i < cloneList.size(); i++) {
			View cardView = inflater.inflate(R.layout.view_do_tiku_viewpager_item, null);
			addWebViewListenner((WebView) cardView.findViewById(R.id.content), (WebView) cardView.findViewById(R.id.do_webview));
			cardViewList.add(cardView);
		}
		viewPagerAdapter = new DoTiKuViewpagerAdapter(cardViewList);
		viewPager.setAdapter(viewPagerAdapter);
	}

	// Cache keyed by question ID. Values are stored after setBiaoshi and loadData have rewritten
	// them, so cached content already carries its number prefix.
	private HashMap<String, OnLineCardBean> hasLoadCardMap = new HashMap<String, OnLineCardBean>(); 
	
	private void getLocalData() {
		// Valid only when the cache holds cb's ID, which requestQuestion checks before calling.
		OnLineCardBean onlineCardBean = hasLoadCardMap.get(cb.getqID());
		qNO = onlineCardBean.getQNO();
		typeName = onlineCardBean.getTypeName();
		selectAnswer = onlineCardBean.getSelectAnswer();
		answer = onlineCardBean.getAnswer();
		questionContent = onlineCardBean.getQuestionContent();
		questionAnalysis = onlineCardBean.getQuestionAnalysis();
		videoURL = onlineCardBean.getVideoUrl();
		questionScore= onlineCardBean.getQuestionScore();
		questionContentParent = onlineCardBean.getQuestionContentParent();
		typeNameSon = onlineCardBean.getTypeNameSon();
	}

	// Status 1 fills the question fields from "data". QuestionContentParent and typeNameSon may be
	// absent and then become "", but a missing required key throws JSONException, which only
	// prints the trace and leaves the fields read so far. Other statuses show info as a toast. The
	// finally block closes the progress dialog on every path, including the return.
	public void getQuesJsonData(String webContent) {
		try {
			JSONObject jo = new JSONObject(webContent);
			int status = jo.getInt("status");
			String info = jo.getString("info");
			if (status == 1) {
				String data = jo.getString("data");
				JSONObject jo2 = new JSONObject(data);
				qNO = jo2.getString("qNO");
				typeName = jo2.getString("typeName");
				selectAnswer = jo2.getString("selectAnswer");
				answer = jo2.getString("answer");
				answer = removeBR(answer);
				questionContent = jo2.getString("QuestionContent");
				questionContent = Utils.replaceOnYpPath(questionContent);
				questionAnalysis = jo2.getString("QuestionAnalysis");
				questionAnalysis = removeBR(questionAnalysis);
				videoURL = jo2.getString("videoURL");
				questionScore = jo2.getString("QuestionScore");
				if (jo2.has("QuestionContentParent")) {
					questionContentParent = jo2.getString("QuestionContentParent");
				} else {
					questionContentParent = "";
				}
				if (jo2.has("typeNameSon")) {
					typeNameSon = jo2.getString("typeNameSon");
				} else {
					typeNameSon = "";
				}

				// Order matters: setBiaoshi adds the number before loadData renders the content,
				// and savaQData copies the server answer into cb before loadData rewrites judge
				// answers in the field. cb therefore keeps values such as "Y", which
				// onPageFinished maps later.
				setBiaoshi();
				savaQData();
				loadData();
				// Because the stored content already starts with "N.", setBiaoshi's isNumeric
				// check skips renumbering when the cached copy is used.
				hasLoadCardMap.put(cb.getqID(), new OnLineCardBean(qNO, typeName, selectAnswer, answer, questionContent, questionAnalysis, videoURL, questionScore, questionContentParent, typeNameSon));
			} else {
				Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		} finally {
			if (pd != null) {
				pd.cancel();
			}
		}
	}
	
	// Density times dp plus 0.5, not rounded: at density 2, 10 dp gives 20.5.
	public static float dip2px(Context context, float dpValue) {  
	    final float scale = context.getResources().getDisplayMetrics().density;  
	    return dpValue * scale + 0.5f;  
	}  
	  
	// Pixels divided by density plus 0.5: at density 3, 10.8 px gives 4.1.
	public static float px2dip(Context context, float pxValue) {  
	    final float scale = context.getResources().getDisplayMetrics().density;  
	    return pxValue / scale + 0.5f;  
	}  
	
	public void loadData() {
		// The page for the current index; cardViewList must already be built.
		View cardView = cardViewList.get(index);
		
		final ScrollView itemScrollContext = (ScrollView) cardView.findViewById(R.id.content_scrollView);
		final WebView itemQuestionWebView = (WebView) cardView.findViewById(R.id.content);
		final WebView itemDoWebView = (WebView) cardView.findViewById(R.id.do_webview);
		
		// b is one percent of the screen width in dp, plus the 0.5 that px2dip adds. For example,
		// a width of 1080 at density 3 gives a = 10.8 and b = 4.1.
		float a = width / 100.0f;
		float b = px2dip(getApplicationContext(), a);
		
		String str = questionContent;
		
		// str is a copy without spaces, used only for matching, so width="50%" height= still
		// matches; replacements are made in questionContent itself.
		str = str.replace(" ", "");
		
		//需要匹配的字符串。
		String regexwidth = "width=\"([1-9]{1}[0-9]{0,4})%\"height="; 
		String regexheight = "height=\"([1-9]{1}[0-9]{0,4})%\""; 
		
		Pattern patternwidth = Pattern.compile(regexwidth); 
		Pattern patternheight = Pattern.compile(regexheight); 
		
		// Example with b = 4.1: the match width="50%"height= gives 50 × 4.1 = 205, and width="50%"
		// in questionContent becomes width="205%". The pattern admits one to five digits without a
		// leading zero.
		Matcher matcherwidth = patternwidth.matcher(str); 
		while (matcherwidth.find()) { 
			String width = matcherwidth.group(0);
			double width2 = 0;
			try {
				width2 = Double.parseDouble(width.replace("width=\"", "").replace("%\"height=", "")) * b;
				
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			questionContent = questionContent.replace(width.replace("height=", ""), "width=\"" + (int)width2 + "%\""); 
		} 
		
		// Percentage heights are removed, leaving only the scaled width on the element.
		Matcher matcherheight = patternheight.matcher(str); 
		while (matcherheight.find()) { 
			String height = matcherheight.group(0);
			questionContent = questionContent.replace(height, ""); 
		} 
		// Drops the percent sign from every width percentage, so width="205%" becomes width="205",
		// an absolute width.
		questionContent = questionContent.replaceAll("width=\"(\\d+)%\"", "width=\"$1\"");
				
		// The material panel stays hidden unless the question has parent text that differs from
		// tempQuestionContentParent; tigan.html receives that text in its onPageFinished.
		itemScrollContext.setVisibility(View.GONE);
		// 对材料题进行处理
		if (questionContentParent != null && !questionContentParent.equals("")
				&& !questionContentParent.equals(tempQuestionContentParent)) {
			itemScrollContext.setVisibility(View.VISIBLE);
			itemQuestionWebView.loadUrl("file:///android_asset/tigan.html");
		}

		// There are two rendering styles. Either a template filled in Java is loaded with the
		// asset folder as base URL, so relative references in it resolve there. Or a static asset
		// page is loaded and creat(...) fills it in onPageFinished, as for multi, fill and
		// eva_multi.
		if (typeName.equals("single")) {
			// 选择题
			System.out.println("单选题");
			htmlString = getHtmlString(questionContent, selectAnswer, answer,
					questionAnalysis, "choose.html");
			itemDoWebView.loadDataWithBaseURL("file:///android_asset/",
					htmlString, "text/html", "utf-8", null);
		} else if (typeName.equals("multi")) {
			itemDoWebView.loadUrl("file:///android_asset/multablechoose.html");
		} else if (typeName.equals("judge")) {
			// Judge questions use a fixed two-option list, so Y or A becomes A (first option) and
			// any other value becomes B.
			if (answer.equals("Y") || answer.equals("A")) {
				answer = "A";
			} else {
				answer = "B";
			}
			htmlString = getHtmlString(questionContent, "正确|错误", answer,
					questionAnalysis, "choose.html");
			itemDoWebView.loadDataWithBaseURL("file:///android_asset/",
					htmlString, "text/html", "utf-8", null);
		} else if (typeName.equals("fill")) {
			// 填空题
			System.out.println("填空题");
			itemDoWebView.loadUrl("file:///android_asset/fill.html");
		} else if (typeName.equals("answer")) {
			// 简答题
			System.out.println("简答题");
			htmlString = getHtmlString(questionContent, selectAnswer, answer,
					questionAnalysis, "answer.html");
			itemDoWebView.loadDataWithBaseURL("file:///android_asset/",
					htmlString, "text/html", "utf-8", null);
		} else if (typeName.equals("compose")) {
			// 组合题
			System.out.println("组合题");
			// Combined questions choose the page by typeNameSon, with the same mapping as the
			// top-level types plus eva_single loaded as a static page.
			if (typeNameSon.equals("single")) {
				System.out.println("组合题单选题");
				htmlString = getHtmlString(questionContent, selectAnswer,
						answer, questionAnalysis, "choose.html");
				itemDoWebView.loadDataWithBaseURL("file:///android_asset/",
						htmlString, "text/html", "utf-8", null);
			} else if (typeNameSon.equals("multi")) {
				System.out.println("组合题多选题");
				itemDoWebView
						.loadUrl("file:///android_asset/multablechoose.html");
			} else if (typeNameSon.equals("judge")) {
				if (answer.equals("Y") || answer.equals("A")) {
					answer = "A";
				} else {
					answer = "B";
				}
				htmlString = getHtmlString(questionContent, "正确|错误", answer,
						questionAnalysis, "choose.html");
				itemDoWebView.loadDataWithBaseURL("file:///android_asset/",
						htmlString, "text/html", "utf-8", null);
			} else if (typeNameSon.equals("fill")) {
				System.out.println("组合题填空题");
				itemDoWebView.loadUrl("file:///android_asset/fill.html");
			} else if (typeNameSon.equals("answer")) {
				System.out.println("组合题简答题");
				htmlString = getHtmlString(questionContent, selectAnswer,
						answer, questionAnalysis, "answer.html");
				itemDoWebView.loadDataWithBaseURL("file:///android_asset/",
						htmlString, "text/html", "utf-8", null);
			} else if (typeNameSon.equals("eva_single")) {
				System.out.println("组合题测试单选");
				itemDoWebView.loadUrl("file:///android_asset/choose.html");
			} else if (typeNameSon.equals("eva_multi")) {
				System.out.println("组合题测试多选");
				itemDoWebView
						.loadUrl("file:///android_asset/multablechoose.html");
			} else if (typeNameSon.equals("judge_correct")) {
				System.out.println("组合题判断改错");
				// Y or A becomes the "correct" label and N or B the "wrong" label. Any other value
				// is taken as the corrected text and appended after the "wrong" label.
				if (null != answer) {
					if (answer.equals("Y") || answer.equals("A")) {
						answer = "正确";
					} else if (answer.equals("N") || answer.equals("B")) {
						answer = "错误";
					} else {
						answer = "错误" + "    " + "更改为:" + answer;
					}
				}
				htmlString = getHtmlString(questionContent, "正确|错误", answer,
						questionAnalysis, "judgecurrent.html");
				itemDoWebView.loadDataWithBaseURL("file:///android_asset/",
						htmlString, "text/html", "utf-8", null);
			}
		} else if (typeName.equals("eva_single")) {
			System.out.println("测试单选");
			htmlString = getHtmlString(questionContent, selectAnswer, answer,
					questionAnalysis, "choose.html");
			itemDoWebView.loadDataWithBaseURL("file:///android_asset/",
					htmlString, "text/html", "utf-8", null);
		} else if (typeName.equals("eva_multi")) {
			System.out.println("测试多选");
			itemDoWebView.loadUrl("file:///android_asset/multablechoose.html");
		} else if (typeName.equals("judge_correct")) {
			System.out.println("判断改错");
			if (null != answer) {
				if (answer.equals("Y") || answer.equals("A")) {
					answer = "正确";
				} else if (answer.equals("N") || answer.equals("B")) {
					answer = "错误";
				} else {
					answer = "错误" + "    " + "更改为:" + answer;
				}
			}
			htmlString = getHtmlString(questionContent, "正确|错误", answer,
					questionAnalysis, "judgecurrent.html");
			itemDoWebView.loadDataWithBaseURL("file:///android_asset/",
					htmlString, "text/html", "utf-8", null);
		} else if (typeName.equals("operate")) {
			System.out.println("操作题");
			htmlString = getHtmlString(questionContent, selectAnswer, answer,
					questionAnalysis, "answer.html");
			itemDoWebView.loadDataWithBaseURL("file:///android_asset/",
					htmlString, "text/html", "utf-8", null);
		} else if (typeName.equals("trping")) {
			System.out.println("打字题");
			htmlString = getHtmlString(questionContent, selectAnswer, answer,
					questionAnalysis, "answer.html");
			itemDoWebView.loadDataWithBaseURL("file:///android_asset/",
					htmlString, "text/html", "utf-8", null);
		} else if (typeName.equals("voice")) {
			System.out.println("语音题");
		}
	}

	// Removes one leading "<br/>" and then one leading "<br />": "<br/><br />x" becomes "x", but
	// "<br/><br/>x" becomes "<br/>x".
	public String removeBR(String content) {
		if (content.startsWith("<br/>")) {
			content = content.replaceFirst("<br/>", "");
		}
		if (content.startsWith("<br />")) {
			content = content.replaceFirst("<br />", "");
		}
		return content;
	}

	// Numbers the question within its type group. With group sizes [5, 3], a card of the second
	// group at index 6 has position 1, so the earlier count is 5 and 6 + 1 − 5 = 2, giving "2." in
	// front of the content. A type missing from typeNames gives position −1, and the count becomes
	// index + 1.
	public void setBiaoshi() {
		int position = typeNames.indexOf(cb.getTypeNameTow());
		int count = 0;
		for (int i = 0; i < position; i++) {
			count += allUnits.get(i).size();
		}
		count = index + 1 - count;
		Log.e("count", count + "");

		// Content that already starts with digits and contains a dot, as cached content does, is
		// left unnumbered.
		if (questionContent.indexOf(".") != -1 && isNumeric(questionContent)) {

		} else {
			questionContent = count + "." + questionContent;
		}

		titleTv.setText(chapterName);
		// The type header is built from the group position through StringUtils.arabNum2Chinese,
		// followed by the type name.
		questionTv.setText(StringUtils.arabNum2Chinese(position) + "、"
				+ cb.getTypeNameTow());
	}

	private boolean isNumeric(String str) {
		// True when the string starts with at least one digit; matches() has to cover the whole
		// string, and (.*) covers the rest.
		Pattern pattern = Pattern.compile("^(\\d+)(.*)");
		Matcher matcher = pattern.matcher(str);
		if (matcher.matches()) {
			return true;
		} else {
			return false;
		}
	}

	// Fills the named asset template by replacing its placeholders. Each placeholder is replaced
	// only when its value is non-null, and selectAnswer must also be non-empty, so unfilled
	// placeholders stay in the page. With null content, htmlData stays empty and the later
	// replacements find nothing. questionAnalysis is dereferenced, so it must not be null. An
	// empty analysis, or the "no analysis" text, hides the analysis div with an inline style.
	public String getHtmlString(String questionContent, String selectAnswer,
			String answer, String questionAnalysis, String name) {
		String htmlData = "";
		if (null != questionContent) {
			try {
				htmlData = getMuBan(name);
				htmlData = htmlData.replace("questionContent!!!!!!",
						questionContent);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (null != selectAnswer && !selectAnswer.equals("")) {
			htmlData = htmlData.replace("selectAnswer!!!!!!",
					getselecAnswer(selectAnswer));
		}
		if (null != answer) {
			htmlData = htmlData.replace("answer!!!!!!", answer);
		}
		if (null != questionAnalysis) {
			htmlData = htmlData.replace("questionAnalysis!!!!!!",
					questionAnalysis);
		}
		if (questionAnalysis.equals("没有试题分析") || questionAnalysis.equals("")) {
			htmlData = htmlData
					.replace(
							"<div class=\"da_all_2\" id=\"da_all_1\">",
							"<div class=\"da_all_2\" id=\"da_all_1\" style=\"display:none;\">");
		}
		return htmlData;
	}

	// Returns "" for null or empty content; otherwise the template with its material placeholder
	// replaced.
	public String getTiganHtmlString(String questionContent, String name) {
		String htmlData = "";
		if (null != questionContent && !questionContent.equals("")) {
			try {
				htmlData = getMuBan(name);
				htmlData = htmlData.replace("tigan!!!!!!", questionContent);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return htmlData;
	}

	// Reads the whole asset in 8192-byte chunks and decodes it as UTF-8; an IOException from open
	// or read goes to the caller.
	public String getMuBan(String name) throws IOException {
		InputStream is = getResources().getAssets().open(name);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] by = new byte[8192];
		int count = 0;
		while (true) {
			count = is.read(by);
			if (count == -1)
				break;
			bos.write(by, 0, count);
		}
		bos.flush();
		String htmlData = new String(bos.toByteArray(), "UTF-8");
		is.close();
		bos.close();
		return htmlData;
	}

	// Turns "x|y" into two filled option rows whose labels and IDs are A and B and whose texts are
	// "A.x" and "B.y", all joined together.
	public String getselecAnswer(String select) {
		String str = "";
		String[] answers = select.split("\\|");
		// split drops trailing empty strings, so "||" gives no elements. The array is then rebuilt
		// with length + 1 = 3 empty entries, giving rows "A.", "B." and "C.".
		if (answers.length == 0 && select.contains("|")) {
			answers = new String[select.length() + 1];
			for (int x = 0; x < answers.length; x++) {
				answers[x] = "";
			}
		}

		for (int i = 0; i < answers.length; i++) {
			String child = answers[i];
			// 65 is 'A', so option i gets the letter A + i.
			String cc = (char) (i + 65) + "";
			child = cc + "." + child;
			String li = liString.replace("shengcaitikuid!!!", cc)
					.replace("shengcaitikuxid!!!", cc)
					.replace("shengcaitikuxu!!!", child);
			str += li;
		}
		return str;
	}

	String liString;

	// "x|y" becomes "A.x|B.y"; the separator is left out after the last option.
	public String getSplitAnswer(String select) {
		String str = "";
		String[] answers = select.split("\\|");
		for (int i = 0; i < answers.length; i++) {
			String child = answers[i];
			String cc = (char) (i + 65) + "";
			child = cc + "." + child;
			if (i < answers.length - 1) {
				str += (child + "|");
			} else {
				str += child;
			}
		}
		return str;
	}

	// Copies the chapter context and parsed values into cb, so setUpdateCard and the answer sheet
	// see them. The answer is the server value before loadData's judge mapping.
	public void savaQData() {
		cb.setTikuID(tiku_id);
		cb.setChapterType(paperType);
		cb.setChapterId(chapterID);
		cb.setChapterName(chapterName);
		cb.setHasParent(hasParent);
		cb.setTypeName(typeName);
		cb.setAnswer(answer);
		cb.setChapterTag(chapterTag);
		cb.setPoint(questionScore);
	}

	// Index 0 sets font size, 1 text colour and 2 background colour, each from 0 to 2. Any other
	// value keeps the previous setting, which starts as 14px, black and white.
	public void getSetInfo() {
		setInfo = Preferences.getSetInfo(this);
		if (setInfo[0] == 0) {
			size = "18px";
		} else if (setInfo[0] == 1) {
			size = "14px";
		} else if (setInfo[0] == 2) {
			size = "12px";
		}
		if (setInfo[1] == 0) {
			color = "#666666";
		} else if (setInfo[1] == 1) {
			color = "#000000";
		} else if (setInfo[1] == 2) {
			color = "#0b426b";
		}
		if (setInfo[2] == 0) {
			bgColor = "#dfeed6";
		} else if (setInfo[2] == 1) {
			bgColor = "#ffffff";
		} else if (setInfo[2] == 2) {
			bgColor = "#e7f5ff";
		}
	}

	public void test(String content) {
		Log.e("testshowToast", content);
	}

	/**
	 * 记录自己的答案的逻辑
	 */
	@JavascriptInterface
	public String myAnswer(String mAnswer) {
		// Called by page script on the WebView's bridge thread. An empty answer changes nothing
		// and returns "". Otherwise the card is marked answered, graded and given the user's
		// answer, and the correct answer is returned to the page.
		String answer = "";
		if (!mAnswer.equals("")) {
			String currState = cb.getState();
			// 0 (unanswered) becomes 1 and 2 (unanswered and marked) becomes 3; answered states
			// stay as they are.
			if (currState.equals("0")) {
				cb.setState("1");
			} else if (currState.equals("2")) {
				cb.setState("3");
			}
			// Multi-choice pages send a trailing separator: "A|C|" becomes "A|C" before it is
			// compared with the stored answer.
			if (mAnswer.endsWith("|")) {
				mAnswer = mAnswer.substring(0, mAnswer.length() - 1);
			}

			if (cb.getAnswer().equals(mAnswer)) {
				cb.setIsRight("1");
			} else {
				cb.setIsRight("-1");
			}
			cb.setmAnswer(mAnswer);
			answer = cb.getAnswer();
		}
		return answer;
	}

	/**
	 * 查看大图的点击事件
	 * 
	 * @param pathName
	 */
	@JavascriptInterface
	public void bigImage(String pathName) {
		// Opens SeeImgActivity with the path the page sent.
		Intent intent = new Intent(this, SeeImgActivity.class);
		intent.putExtra("path", pathName);
		startActivity(intent);
	}

	public void jsShow(String str) {
		showToast(this, str);
	}

	public Bitmap getImageFromAssetsFile(String fileName) {
		// Returns null if the asset cannot be opened.
		Bitmap image = null;
		AssetManager am = getResources().getAssets();
		try {
			InputStream is = am.open(fileName);
			image = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return image;
	}

	MediaPlayer player;

	public void playYinpin(String path) {
		// Any earlier player is stopped and released first, so only one clip plays at a time.
		DialogUtil.showToast(this, "正在为您加载音频,请稍候...");
		if (player != null) {
			player.stop();
			player.release();
		}

		Uri uri = Uri.parse(path);
		// MediaPlayer.create returns null when the source cannot be prepared, so the clip starts
		// only on success.
		player = MediaPlayer.create(this, uri);
		if (player != null) {
			player.start();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// All gesture callbacks below return false, so this consumes no touch.
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		// -1 is RESULT_OK. Any request that returns OK, including settings (7) and the answer
		// sheet (8), re-reads the style and pushes it into both WebViews of each page.
		if (-1 == arg1) {
			getSetInfo();
			for (int i = 0; i < cardViewList.size(); i++) {
				View cardView = cardViewList.get(i);

				final WebView myQuestion = (WebView) cardView
						.findViewById(R.id.content);
				final WebView myDoWebView = (WebView) cardView
						.findViewById(R.id.do_webview);

				myQuestion.loadUrl("javascript:textset('" + size + "','" + color
						+ "','" + bgColor + "')");
				myDoWebView.loadUrl("javascript:textset('" + size + "','"
						+ color + "','" + bgColor + "')");
			}
		}

		// The answer sheet returns a cloneList position in "result". The current card is saved
		// first, and index is set before setCurrentItem, so onPageSelected sees index equal to the
		// page and takes its reload branch.
		if (arg0 == 8 && arg1 == RESULT_OK) {
			setUpdateCard();
			index = arg2.getExtras().getInt("result");
			viewPager.setCurrentItem(index);
		}

		super.onActivityResult(arg0, arg1, arg2);
	}

	public void setUpdateCard() {
		// Saves only for users who have bought and before the paper is submitted.
		if (isBuy) {
			if (!isJiaojuan) {
				if (cb != null) {
					// A card with no own answer that is not collected is only updated, so such
					// cards are never inserted. Other cards are inserted when the update finds no
					// row.
					if (cb.getmAnswer() == null
							&& cb.getIsCollect().equals("0")) {
						onLineDBHelper.updata(cb);
					} else {
						boolean flag = onLineDBHelper.updata(cb);
						if (!flag)
							onLineDBHelper.add(cb);
					}
				}
			}
		}
	}

	public void showPayDialog2(String message) {
		// The current page's pay overlay is set up once; tapping it stops audio and opens
		// PayActivity with the bank's ID, price, name and question count.
		if (rl_paymsg.getVisibility() != View.VISIBLE) {
			rl_paymsg.setVisibility(View.VISIBLE);
			rl_paymsg.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					if (player != null) {
						player.stop();
					}
					Intent intent = new Intent(BaseDoActivity.this,
							PayActivity.class);
					intent.putExtra("tikuId", tiku_id);
					intent.putExtra("price", price);
					intent.putExtra("questionName", questionName);
					intent.putExtra("questionCount", questionCount);
					startActivity(intent);
				}
			});
		}
	}

	public void showPayDialog(String message) {
		// Relies on mHandler having been assigned, since it is dereferenced here.
		Message message2 = new Message();
		message2.what = 1;
		mHandler.sendMessage(message2);
	}

	CheckBox doCollectCb, doMarkCb;
	TextView doNextTv, doLastTv;
	TextView titleTv, doAnswerTv;
	private TextView questionTv;
	View cbDivider;
	LinearLayout lxLayout;
	LinearLayout holderLinear;
	View view;
	RelativeLayout rl_paymsg;

	public void setStatement() {
		// setChecked fires onCheckedChanged, which leaves the card's state as it is because the
		// state already matches the box.
		String mState = cb.getState();
		String mCollect = cb.getIsCollect();

		if ("1".equals(mCollect)) {
			doCollectCb.setText("取消收藏");
			doCollectCb.setChecked(true);
		} else {
			doCollectCb.setText("收藏");
			doCollectCb.setChecked(false);
		}
		doCollectCb.refreshDrawableState();

		if (mState.equals(ANSWERED_MARKED) || mState.equals(UNANSWER_MARKED)) {
			doMarkCb.setText("取消标记");
			doMarkCb.setChecked(true);
		} else {
			doMarkCb.setText("标记");
			doMarkCb.setChecked(false);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checking the mark box moves 1 to 3 and 0 to 2, and unchecking moves 3 to 1 and 2 to 0.
		// States that already match are left alone, so repeated events are harmless.
		int v_id = buttonView.getId();
		if (v_id == R.id.do_mark_cb) {
			if (cb != null) {
				String state = cb.getState();
				if (isChecked) {
					doMarkCb.setText("取消标记");
					if (state.equals(ANSWERED_UNMARK)) {
						cb.setState(ANSWERED_MARKED);
					} else if (state.equals(UNANSWER_UNMARK)) {
						cb.setState(UNANSWER_MARKED);
					} else if (state.equals(ANSWERED_MARKED)) {
					} else if (state.equals(UNANSWER_MARKED)) {
					}
				} else {
					doMarkCb.setText("标记");
					if (state.equals(ANSWERED_MARKED)) {
						cb.setState(ANSWERED_UNMARK);
					} else if (state.equals(UNANSWER_MARKED)) {
						cb.setState(UNANSWER_UNMARK);
					} else if (state.equals(ANSWERED_UNMARK)) {
					} else if (state.equals(UNANSWER_UNMARK)) {
					}
				}
			}
		} else if (v_id == R.id.do_collect_cb) {
			if (cb != null) {
				if (isChecked) {
					doCollectCb.setText("取消收藏");
					cb.setIsCollect(ISCOLLECT);
				} else {
					doCollectCb.setText("收藏");
					cb.setIsCollect(UNCOLLECT);
				}
			}
		}
	}

	// Adds one answer-sheet section for type group position: a label and a six-column grid of that
	// group's cards. Its adapter is kept in adapterList.
	public void createView(LinearLayout lin, Integer position) {
		String typeName = typeNames.get(position);
		ArrayList<CardBean> cardBeanList = allUnits.get(position);
		TextView qTypeTv = new TextView(this);
		qTypeTv.setText(typeName);

		MyGridView myGridView = (MyGridView) LayoutInflater.from(this).inflate(
				R.layout.my_grid_view, lin, false);

		myGridView.setNumColumns(6);
		UnitAdapter unitAdapter = new UnitAdapter(cardBeanList);
		myGridView.setAdapter(unitAdapter);
		myGridView.setOnItemClickListener(this);
		lin.addView(qTypeTv);
		lin.addView(myGridView);
		adapterList.add(unitAdapter);
	}

	@JavascriptInterface
	public void playVideo(String url) {
		// Called from page script. Without purchase, with allowVideoNum 3, positions 0 to 2 play
		// and position 3 shows the pay overlay.
		if (!isBuy) {
			if (index > allowVideoNum - 1) {
				// The bridge runs off the main thread, so view work is posted to baseHandler.
				baseHandler.post(new Runnable() {
					@Override
					public void run() {
						rl_paymsg = (RelativeLayout) cardViewList.get(index)
								.findViewById(R.id.rl_paymsg);
						showPayDialog2("查看视频讲解请先购买!");
					}
				});
			} else {
				playshipin();
			}
		} else {
			playshipin();
		}
	}

	public void showMarkAndConllectView() {
		// Posted to baseHandler so that both the click path and bridge calls change views on the
		// main thread.
		baseHandler.post(new Runnable() {
			@Override
			public void run() {
				doMarkCb.setVisibility(View.VISIBLE);
				doCollectCb.setVisibility(View.VISIBLE);
				doAnswerTv.setVisibility(View.GONE);

				final String markState = cb.getState();
				if (markState.equals(ANSWERED_UNMARK)
						|| markState.equals(UNANSWER_UNMARK)) {
					doMarkCb.setChecked(false);
				} else {
					doMarkCb.setChecked(true);
				}

				if (cb.getIsCollect().equals(ISCOLLECT)) {
					doCollectCb.setChecked(true);
				} else {
					doCollectCb.setChecked(false);
				}
				cbDivider.setVisibility(View.VISIBLE);
			}
		});

	}

	public void showAnswser() {
		// Mark and collect are shown once the card has a non-blank own answer, unless the last
		// loaded question's type is multi. The pay overlay of the last page used is hidden in any
		// case.
		if (cb != null
				&& (cb.getmAnswer() != null && cb.getmAnswer().trim().length() != 0)
				&& !typeName.equals("multi")) {
			doMarkCb.setVisibility(View.VISIBLE);
			doCollectCb.setVisibility(View.VISIBLE);
			doAnswerTv.setVisibility(View.GONE);
			cbDivider.setVisibility(View.VISIBLE);
		} else {
			doMarkCb.setVisibility(View.GONE);
			doCollectCb.setVisibility(View.GONE);
			doAnswerTv.setVisibility(View.VISIBLE);
			cbDivider.setVisibility(View.GONE);
		}
		if (rl_paymsg != null) {
			rl_paymsg.setVisibility(View.GONE);
		}
	}

	@SuppressLint("DefaultLocale")
	public void playshipin() {
		DialogUtil.showToast(this, "正在打开视频...");

		String url = videoURL;
		// rtmpt is tested first because every rtmpt URL also contains "rtmp". Each replacement
		// applies only to the exact stream prefix, and anything else is left as it is.
		if (videoURL.contains("rtmpt")) {
			url = videoURL.replaceFirst(
					"rtmpt://video.quizbank.example/xxv/mp4:streams/",
					"http://video.quizbank.example/");
		} else if(videoURL.contains("rtmp")) {
			url = videoURL.replaceFirst(
					"rtmp://video.quizbank.example/xxv/mp4:streams/",
					"http://video.quizbank.example/");
		}

		String path = url;
		// Lower case is used only for the extension test; the intent gets url in its original
		// case.
		path = path.toLowerCase();
		if (path.endsWith(".mp4") || path.endsWith(".3gp")
				|| path.endsWith(".mov") || path.endsWith(".wmv")) {
			try {
				String substring = path.substring(path.length() - 4,
						path.length());

				// Playback needs SDK level 14 or higher; below that only a toast is shown.
				if (TiKuApplication.SDKVERSION >= 14) {
					Intent intent = new Intent(this,
							Fragment1ContentPlayActivity.class);
					intent.putExtra("url", url);
					intent.putExtra("title", questionContent);
					startActivity(intent);
				} else {
					DialogUtil.showToast(BaseDoActivity.this,
							"视频播放暂不支持4.0以下系统");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			showToast(this, "不支持此视频格式");
		}
	}

	public String getISBuy() {
		// "false" only when not bought and beyond the free answers: with paperAnserNum 5, index 4
		// gives "true" and index 5 gives "false".
		String buyState = null;
		if (!isBuy && index > paperAnserNum - 1) {
			buyState = "false";
		} else {
			buyState = "true";
		}
		return buyState;
	}

	ImageButton moreBtn;
	String startTime;
	String endTime;

	public void onClick(View v) {
		final int v_id = v.getId();
		if (v_id == R.id.header_back) {
			if (cb != null) {
				if (player != null) {
					player.stop();
				}
				
				// Tags 1, 3 and 4 confirm ending the practice, tag 2 finishes directly once
				// submitted and otherwise confirms, and tag 5 finishes at once; other tags ignore
				// the tap.
				if (chapterTag.equals("1") || chapterTag.equals("3")
						|| chapterTag.equals("4")) {
					showDialog("确定要结束练习吗？", false);
				} else if (chapterTag.equals("2")) {
					if (isJiaojuan) {
						finish();
					} else {
						showDialog("确定要提交答卷吗？", false);
					}
				} else if (chapterTag.equals("5")) {
					finish();
				}
			}

		} else if (v_id == R.id.header_set) {
			if (cb != null) {
				// The popup is shown first because tvMark and tvCollect exist only after it has
				// been inflated.
				showMorePopupwindow(moreBtn);

				String markState = cb.getState();
				if (markState.equals(ANSWERED_UNMARK)
						|| markState.equals(UNANSWER_UNMARK)) {
					tvMark.setText("标记此题");
				} else {
					tvMark.setText("取消标记");
				}

				String collectState = cb.getIsCollect();
				if (collectState.equals(ISCOLLECT)) {
					tvCollect.setText("取消收藏");
				} else {
					tvCollect.setText("收藏此题");
				}
			}
		} else if (v_id == R.id.textView_anwserCard) {// 答题卡
			Intent intent = new Intent(this, AnwserCardeActivity.class);
			// The answer sheet receives the groups and returns the chosen position through request
			// code 8.
			intent.putExtra("typeNames", typeNames);
			intent.putExtra("allUnits", allUnits);
			startActivityForResult(intent, 8);
			morePopupwindow.dismiss();

		} else if (v_id == R.id.textView_Mark) {// 标记
			// state is read before setChecked, whose listener may already move cb to the new
			// state; the branches below then set the same value, so the outcome is the same either
			// way.
			final String state = cb.getState();
			if (cb.getState().equals(ANSWERED_UNMARK)
					|| cb.getState().equals(UNANSWER_UNMARK)) {
				tvMark.setText("取消标记");
				if (doMarkCb.getVisibility() == View.VISIBLE) {
					doMarkCb.setChecked(true);
				}
				if (state.equals(ANSWERED_UNMARK)) {
					cb.setState(ANSWERED_MARKED);
				} else if (state.equals(UNANSWER_UNMARK)) {
					cb.setState(UNANSWER_MARKED);
				} else if (state.equals(ANSWERED_MARKED)) {
				} else if (state.equals(UNANSWER_MARKED)) {
				}
			} else {
				tvMark.setText("标记此题");
				if (doMarkCb.getVisibility() == View.VISIBLE) {
					doMarkCb.setChecked(false);
				}
				if (state.equals(ANSWERED_MARKED)) {
					cb.setState(ANSWERED_UNMARK);
				} else if (state.equals(UNANSWER_MARKED)) {
					cb.setState(UNANSWER_UNMARK);
				} else if (state.equals(ANSWERED_UNMARK)) {
				} else if (state.equals(UNANSWER_UNMARK)) {
				}
			}

		} else if (v_id == R.id.textView_Collect) {// 收藏
			if (cb.getIsCollect().equals(ISCOLLECT)) {
				tvCollect.setText("收藏此题");
				// The box is only changed when visible; its listener writes the same collect value
				// as the line that follows.
				if (doCollectCb.getVisibility() == View.VISIBLE) {
					doCollectCb.setChecked(false);
				}
				cb.setIsCollect(UNCOLLECT);
			} else {
				tvCollect.setText("取消收藏");
				if (doCollectCb.getVisibility() == View.VISIBLE) {
					doCollectCb.setChecked(true);
				}
				cb.setIsCollect(ISCOLLECT);
			}

		} else if (v_id == R.id.textView_FeedBack) {// 反馈
			Intent intent = new Intent(this, FeedBackActivity.class);
			intent.putExtra("Q_NUM", qNO);
			intent.putExtra("CardBean", cb);
			startActivity(intent);
			morePopupwindow.dismiss();

		} else if (v_id == R.id.textView_Setting) {// 设置
			Intent intent = new Intent(this, SetPageActivity.class);
			startActivityForResult(intent, 7);
			morePopupwindow.dismiss();

		} else if (v_id == R.id.do_last_tv) {// 上一题
			// setCurrentItem fires onPageSelected, which does the saving and loading; the first
			// and last pages only show a toast.
			if (viewPager.getCurrentItem() != 0) {
				viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
			} else {
				DialogUtil.showToast(BaseDoActivity.this, "已经到了第一题!");
			}

		} else if (v_id == R.id.do_next_tv) {// 下一题
			if (viewPager.getCurrentItem() != cloneList.size() - 1) {
				viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
			} else {
				DialogUtil.showToast(BaseDoActivity.this, "已经到了最后一题!");
			}

		} else if (v_id == R.id.do_answer_tv) {// 查看答案
			if (cb != null) {
				// Reveals the answer on the current page; multi-choice pages get both the correct
				// answer and the user's answer.
				final WebView myDoWebview = (WebView) cardViewList.get(index)
						.findViewById(R.id.do_webview);

				rl_paymsg = (RelativeLayout) cardViewList.get(index)
						.findViewById(R.id.rl_paymsg);

				if (!isBuy) {
					// Without purchase, answers are free only for index < paperAnserNum; beyond
					// that the pay overlay appears.
					if (index <= paperAnserNum - 1) {
						if (cb.getTypeName().equals("multi")) {
							myDoWebview
									.loadUrl("javascript:showDA2('"
											+ cb.getAnswer()
											+ "','"
											+ cb.getmAnswer()
											+ "')");
							cb.setMutiChooseHasShowDaAn(true);
						} else {
							myDoWebview.loadUrl("javascript:showDA()");
						}
						showMarkAndConllectView();
					} else {
						showPayDialog2("查看答案前，请购买此题库！");
					}
				} else {
					if (cb.getTypeName().equals("multi")) {
						myDoWebview.loadUrl("javascript:showDA2('"
								+ cb.getAnswer() + "','" + cb.getmAnswer()
								+ "')");
					} else {
						myDoWebview.loadUrl("javascript:showDA()");
					}
					showMarkAndConllectView();
					// Users who have bought also get da_all_alll called on the page.
					myDoWebview.loadUrl("javascript:da_all_alll()");
				}
			}
		}

	}

	public void showDialog(String message, final boolean flag) {
		dialog = DialogUtil.showAlert(this, "温馨提示", message, "确认", "取消",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// With false, the confirm button saves the end time (lastUpdata writes
						// only when bought and not yet submitted), closes the dialog and finishes.
						if (flag) {
							if (isBuy) {
								// Bought and submitting: isJiaojuan is set, then the view returns
								// to the first card, where onPageFinished calls showDA so the
								// answers are shown.
								isJiaojuan = flag;
								setUpdateCard();
								index = 0;
								cb = cloneList.get(index);
								setStatement();
								requestQuestion();
								lastUpdata();
							} else {
								lastUpdata();
								dialog.dismiss();
								finish();
							}
						} else {
							lastUpdata();
							dialog.dismiss();
							finish();
						}
					}
				}, new View.OnClickListener() {// 取消按钮的点击事件
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		setUpdateCard();
		UnitViewHolder uvh = (UnitViewHolder) view.getTag();
		// The tag holds the card's 1-based question number, so question 7 becomes index 6.
		index = ((Integer) uvh.unitTv.getTag()) - 1;
		cb = cloneList.get(index);
		setStatement();
		requestQuestion();
	}

	public void onBackPressed() {
		if (player != null) {
			player.stop();
		}
		// super is not called, so back only leaves through the dialog's confirm button.
		showDialog("确认要结束练习吗？", false);
	}

	@Override
	protected void onDestroy() {

		if (pd != null) {
			pd.dismiss();
		}

		// Cleared so that late HTTP replies are ignored by qHttpHandler and requestQuestion.
		isAlive = false;

		super.onDestroy();
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}

		if (isBuy) {
			if (!isJiaojuan) {
				lastUpdata();
			}
		}
	}

	// Set once answers are submitted; it stops per-card saving and lastUpdata, and makes pages
	// show the answers on load.
	boolean isJiaojuan = false;

	public void lastUpdata() {

		// Saves the current card, then stamps endTime on the answer_card row for tiku_id and
		// chapterID, and closes the helper.
		if (isBuy) {
			if (!isJiaojuan) {
				setEndTime();
				setUpdateCard();
				ContentValues values = new ContentValues();
				values.put("endTime", endTime);
				String[] whereArgs = { tiku_id, chapterID };

				onLineDBHelper.getWritableDatabase().update(
						"answer_card", values,
						"tiku_id=? and chapterID=?", whereArgs);

				onLineDBHelper.close();
			}
		}
	}

	private PopupWindow morePopupwindow; // 更多的弹出框
	private View morePopView; // 更多界面

	private TextView tvAnwserCard;
	private TextView tvMark;
	private TextView tvCollect;
	private TextView tvFeedBack;
	private TextView tvSetting;

	/**
	 * 显示更多操作的弹出框
	 */
	public void showMorePopupwindow(View parent) {
		// The popup and its rows are created on the first call and reused afterwards.
		if (morePopupwindow == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			// 加载布局
			morePopView = inflater.inflate(R.layout.popupwindow_do_more2, null);
			morePopupwindow = new PopupWindow(morePopView,
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// 设置点击空白处消失
			morePopupwindow.setFocusable(true);

			tvAnwserCard = (TextView) morePopView
					.findViewById(R.id.textView_anwserCard);
			tvAnwserCard.setOnClickListener(this);

			tvMark = (TextView) morePopView.findViewById(R.id.textView_Mark);
			tvMark.setOnClickListener(this);
			tvCollect = (TextView) morePopView
					.findViewById(R.id.textView_Collect);
			tvCollect.setOnClickListener(this);
			tvFeedBack = (TextView) morePopView
					.findViewById(R.id.textView_FeedBack);
			tvFeedBack.setOnClickListener(this);
			tvSetting = (TextView) morePopView
					.findViewById(R.id.textView_Setting);
			tvSetting.setOnClickListener(this);
		}
		// 设置弹出窗口的背景
		morePopupwindow.setBackgroundDrawable(new BitmapDrawable());
		morePopupwindow.showAsDropDown(parent, 20, 0);
	}

	public class MyOnDismissListener implements PopupWindow.OnDismissListener {
		@Override
		public void onDismiss() {
		}
	}

	public class UnitAdapter extends BaseAdapter {

		ArrayList<CardBean> mlist;

		/**
		 * Shows one type group; the list object is shared with allUnits, so state changes to cards
		 * appear when the grid redraws.
		 */
		public UnitAdapter(ArrayList<CardBean> list) {
			mlist = list;
		}

		@Override
		public int getCount() {
			return mlist.size();

		}

		@Override
		public Object getItem(int position) {
			return mlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			UnitViewHolder holder = null;
			if (convertView == null) {
				holder = new UnitViewHolder();
				LayoutInflater mInflater = LayoutInflater
						.from(BaseDoActivity.this);
				convertView = mInflater.inflate(R.layout.unit, null);
				convertView.setTag(holder);
			} else {
				holder = (UnitViewHolder) convertView.getTag();
			}

			holder.unitTv = (TextView) convertView.findViewById(R.id.unit);
			CardBean cb = mlist.get(position);
			String status = cb.getState();
			// The cell background follows the four state codes; any other value keeps the
			// background of the recycled view.
			if (status.equals(UNANSWER_UNMARK)) {
				holder.unitTv.setBackgroundResource(R.drawable.unanswered);
			} else if (status.equals(ANSWERED_UNMARK)) {
				holder.unitTv.setBackgroundResource(R.drawable.answered);
			} else if (status.equals(UNANSWER_MARKED)) {
				holder.unitTv.setBackgroundResource(R.drawable.unmark);
			} else if (status.equals(ANSWERED_MARKED)) {
				holder.unitTv.setBackgroundResource(R.drawable.marked);
			}
			// The label is the 1-based position within the group, and the tag is the card's
			// overall question number, which onItemClick turns into index.
			holder.unitTv.setText((position + 1) + "");
			holder.unitTv.setTag(Integer.valueOf(cb.getQuestionNum()));

			return convertView;
		}
	}

	class UnitViewHolder {
		TextView unitTv;
	}

	public Handler qHttpHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Ignores replies after onDestroy. A null body closes pd, which must have been
			// created.
			if (isAlive) {
				String webContent = NetUtils.getWebContent(msg);
				if (webContent != null) {
					// With a single question, previous and next are hidden.
					if (cloneList.size() == 1) {
						doLastTv.setVisibility(View.INVISIBLE);
						doNextTv.setVisibility(View.INVISIBLE);
					}
					// Tags 1, 3, 4 and 5 show the bottom bar; tag 2 shows it only after
					// submission, and tag 5 also hides marking after submission.
					if (chapterTag.equals("1")
							|| chapterTag.equals("3")
							|| chapterTag.equals("4")) {
						lxLayout.setVisibility(View.VISIBLE);
					} else if (chapterTag.equals("5")) {
						lxLayout.setVisibility(View.VISIBLE);
						if (isJiaojuan) {
							doMarkCb.setVisibility(View.INVISIBLE);
						}
					} else if (chapterTag.equals("2")) {
						if (isJiaojuan) {
							lxLayout.setVisibility(View.VISIBLE);
						}
					}
					getQuesJsonData(webContent);
					setStatement();
				}else{
					pd.cancel();
				}
			}
		}
	};

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		// Moves index by one step toward the page, which matches swipes and the next and previous
		// buttons. The answer sheet sets index first, so it takes the equal branch and the card is
		// reloaded.
		if (index < arg0) {
			clickNextCard();
		} else if (index > arg0) {
			clickLastCard();
		} else if (index == arg0) {
			cb = cloneList.get(index);
			setStatement();
			requestQuestion();
		}
	}

	private void clickNextCard() {

		if (player != null) {
			player.stop();
		}

		if (cb != null) {
			if (index < cloneList.size() - 1) {
				// The card being left is saved before cb changes.
				setUpdateCard();
				index++;
				cb = cloneList.get(index);

				requestQuestion();
			}
			showAnswser();
		}
	}

	private void clickLastCard() {
		if (cb != null) {
			if (player != null) {
				player.stop();
			}

			if (index > 0) {
				setUpdateCard();
				index--;
				cb = cloneList.get(index);

				requestQuestion();
			}
			showAnswser();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void addWebViewListenner(final WebView myQuestionWebView,
			final WebView myDoWebView) {

		// Both WebViews of a page get scripts and the bridge; styling and content are pushed after
		// each load.
		myQuestionWebView.getSettings().setJavaScriptEnabled(true);
		myQuestionWebView.addJavascriptInterface(this, WEBINTERFACE);
		myQuestionWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The parent text is turned into a JSON string and then escaped for a
				// single-quoted script literal.
				myQuestionWebView.loadUrl("javascript:textset('" + size + "','"
						+ color + "','" + bgColor + "')");
				String g_questionContentParent = gson
						.toJson(questionContentParent);
				myQuestionWebView.loadUrl("javascript:creat('"
						+ StringEscapeUtils.escapeJavaScript(g_questionContentParent) + "')");
			}
		});

		myDoWebView.getSettings().setJavaScriptEnabled(true);
		myDoWebView.addJavascriptInterface(this, WEBINTERFACE);
		myDoWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				myDoWebView.loadUrl("javascript:textset('" + size + "','"
						+ color + "','" + bgColor + "')");

				// Practice tags call jiangjie only when a real video URL exists, and call showDA
				// after submission.
				if (chapterTag.equals("1")
						|| chapterTag.equals("3")
						|| chapterTag.equals("4")
						|| chapterTag.equals("5")) {
					if (videoURL != null && !videoURL.equals("")
							&& !videoURL.equals("null")) {
						myDoWebView.loadUrl("javascript:jiangjie()");
					}

					if (isJiaojuan) {
						myDoWebView.loadUrl("javascript:showDA()");
					}

					myDoWebView.loadUrl("javascript:creat('" + StringEscapeUtils.escapeJavaScript(selectAnswer)
							+ "',' " + StringEscapeUtils.escapeJavaScript(questionContent) + "','" + StringEscapeUtils.escapeJavaScript(answer)
							+ "','" + StringEscapeUtils.escapeJavaScript(questionAnalysis) + "')");

					// cb keeps the server's Y or N; they become A or B here, to match loadData's
					// judge mapping, before the stored answer is restored.
					if (cb.getAnswer().equals("Y")) {
						cb.setAnswer("A");
					} else if (cb.getAnswer().equals("N")) {
						cb.setAnswer("B");
					}
					// Replays an earlier answer into the page so the choice shows again when the
					// page is revisited.
					if (cb.getmAnswer() != null
							&& cb.getmAnswer().trim().length() != 0) {
						myDoWebView.loadUrl("javascript:setStorage2('"
								+ cb.getmAnswer() + "','" + cb.getAnswer()
								+ "','" + isBuy + "')");
					}
				} else if (chapterTag.equals("2")) {
					// Tag 2 does the same steps, but fills the page before it adds the video and
					// answer calls.
					myDoWebView.loadUrl("javascript:creat('" + StringEscapeUtils.escapeJavaScript(selectAnswer)
							+ "',' " + StringEscapeUtils.escapeJavaScript(questionContent) + "','" + StringEscapeUtils.escapeJavaScript(answer)
							+ "','" + StringEscapeUtils.escapeJavaScript(questionAnalysis) + "')");

					if (videoURL != null && !videoURL.equals("")
							&& !videoURL.equals("null")) {
						myDoWebView.loadUrl("javascript:jiangjie()");
					}

					if (isJiaojuan) {
						myDoWebView.loadUrl("javascript:showDA()");
					}

					if (cb.getAnswer().equals("Y")) {
						cb.setAnswer("A");
					} else if (cb.getAnswer().equals("N")) {
						cb.setAnswer("B");
					}
					if (cb.getmAnswer() != null
							&& cb.getmAnswer().trim().length() != 0) {
						myDoWebView.loadUrl("javascript:setStorage2('"
								+ cb.getmAnswer() + "','" + cb.getAnswer()
								+ "','" + isBuy + "')");
					}
				}
			}
		});
	}

}
