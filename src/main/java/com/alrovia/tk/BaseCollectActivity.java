/*
 * Shows the user's collected questions for one paper, one per ViewPager page. The question list
 * comes from the local answer_card table, and each question's full content is fetched from a
 * remote endpoint on first view and cached by question ID. setQuestion(i) inflates card views for
 * i-1, i and i+1 as needed, sets cb and calls requestQuestion. That call either fetches
 * (getQuestion, then getQuesJsonData on the main thread) or replays the cache (getLocalData), then
 * fills HTML templates into the card's two WebViews through loadData. The pages call back into
 * this activity through the "do_question" JavaScript interface, and addWebViewListenner pushes
 * style and content into each page once it finishes loading. initView must run before getSetInfo
 * touches views, and cloneList, cardViewList and viewPagerAdapter must be filled, as the Reset
 * branch of onClick does, before setQuestion is called.
 */
package com.alrovia.tk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alrovia.BookWebActivity;
import com.alrovia.PayActivity;
import com.alrovia.R;
import com.sc.tk.tiku.activity.SeeImgActivity;
import com.alrovia.bean.BookBean;
import com.alrovia.net.HttpUtil;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.tk.bean.CardBean;
import com.alrovia.tk.bean.CollectBean;
import com.alrovia.tk.bean.OnLineCardBean;
import com.alrovia.tk.bean.OnLinePaperBean;
import com.alrovia.tk.download.Utils;
import com.alrovia.tk.other.BaseActivity;
import com.alrovia.tk.other.DoTiKuViewpagerAdapter;
import com.alrovia.tk.other.DownloadTikuHelper;
import com.alrovia.tk.other.MultiDirectionSlidingDrawer;
import com.alrovia.tk.other.OnLineDBHelper;
import com.alrovia.tk.other.SetPageActivity;
import com.alrovia.tk.util.Constants;
import com.alrovia.tk.util.CustomDialog;
import com.alrovia.tk.util.Preferences;
import com.alrovia.tk.util.StringEscapeUtils;
import com.alrovia.tk.util.StringUtils;
import com.alrovia.tk.util.Utility;
import com.alrovia.tk.util.VideoUtil;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.LivingUtils;
import com.alrovia.util.Logger;
import com.alrovia.util.MD5Util;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;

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

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The one instance receives clicks, checkbox changes, gestures and page changes, and is also
 * exposed to every card WebView as the JavaScript object named by WEBINTERFACE, so its fields are
 * shared by the UI thread and the pages' callbacks.
 */
public class BaseCollectActivity extends BaseActivity implements
		View.OnClickListener, View.OnTouchListener,
		CompoundButton.OnCheckedChangeListener,
		GestureDetector.OnGestureListener, ViewPager.OnPageChangeListener {
	LinearLayout holderLinear;
	private TextView questionTv;
	public ViewPager viewPager;
	public LayoutInflater inflater;
	public DoTiKuViewpagerAdapter viewPagerAdapter;
	String chapterTypeName;
	String chapterName;
	ImageButton moreBtn;
	int width;
	int height;

	LinearLayout lxLayout;
	TextView doLastTv;
	CheckBox doMarkCb;
	CheckBox doCollectCb;
	TextView doAnswerTv;
	TextView doNextTv;

	private RelativeLayout rl_textView_anwserCard;
	private RelativeLayout rl_textView_Mark;
	private RelativeLayout rl_textView_Collect;
	private RelativeLayout rl_textView_Reset;
	private RelativeLayout rl_textView_FeedBack;
	private RelativeLayout rl_textView_Setting;
	private RelativeLayout rl_textView_Living;

	private TextView textView_anwserCard;

	public LivingUtils livingUtils;
	OnLinePaperBean paperBean;
	CollectBean collBean;

	/**
	 * Display settings from Preferences: [0] is the font size step, [1] the text colour choice,
	 * [2] the background theme and [3] the screen brightness saved when leaving.
	 */
	int[] setInfo;

	/**
	 * Defaults until getSetInfo overwrites them. loadData parses the first two characters of size
	 * as an int, so size must begin with two digits ("18px" gives 18).
	 */
	String size = "18px", color = "#000000", bgColor = "#efeff4";
	/**
	 * Name under which this activity is registered with addJavascriptInterface on both WebViews of
	 * every card.
	 */
	public final String WEBINTERFACE = "do_question";

	private View morePopView;
	private PopupWindow morePopupwindow;

	private TextView textView_Mark;
	private TextView textView_Collect;
	private TextView textView_Reset;
	private TextView textView_FeedBack;
	private TextView textView_Setting;
	private TextView textView_Living;

	private Drawable can_golast;
	private Drawable no_golast;
	private Drawable can_gonext;
	private Drawable no_gonext;

	/**
	 * One slot per entry of cloneList, holding null until setQuestion inflates that card. The
	 * adapter is built on this list, so its size must equal cloneList's size.
	 */
	public List<View> cardViewList = new LinkedList<View>();

	TextView titleTv;
	private LinearLayout questionTvLayout;

	View view;
	private Dialog dialog;

	/**
	 * Position of the current question in both cloneList and cardViewList. It is also compared
	 * with paperAnserNum and allowVideoNum for the free-use limits.
	 */
	int index;

	String startTime;
	String endTime;
	String questionName;
	String pic;
	String chapterTag;
	String tiku_id;
	String chapterID;
	String paperType;

	String htmlString;
	String hasParent;
	CardBean cb;

	/**
	 * Question state codes combine answered and marked. Marking flips only the mark part (0↔2,
	 * 1↔3), and answering moves 0→1 or 2→3 so an existing mark is kept.
	 */
	final String UNANSWER_UNMARK = "0";
	final String ANSWERED_UNMARK = "1";
	final String UNANSWER_MARKED = "2";
	final String ANSWERED_MARKED = "3";

	/**
	 * Collect flag as stored in CardBean and in the answer_card isCollect column. Both database
	 * queries below select rows equal to ISCOLLECT.
	 */
	final String UNCOLLECT = "0";
	final String ISCOLLECT = "1";

	OnLineDBHelper onLineDBHelper;

	/**
	 * Fields of the question currently shown. They are overwritten by getQuesJsonData or
	 * getLocalData and read by loadData, getHtmlString, addWebViewListenner and the JavaScript
	 * callbacks.
	 */
	String qNO;
	String typeName;
	String selectAnswer;
	String answer;
	String questionContent;
	String questionAnalysis;
	String videoURL;
	String questionScore;
	String questionContentParent;
	String tempQuestionContentParent;//临时题干变量

	/**
	 * typeNames holds the section names in order, and allUnits.get(i) holds the cards of
	 * typeNames.get(i). cloneList is those lists joined in the same order, so a global index maps
	 * to a section number by subtracting the sizes of the earlier sections (see setBiaoshi).
	 */
	ArrayList<String> typeNames = new ArrayList<String>();
	ArrayList<ArrayList<CardBean>> allUnits = new ArrayList<ArrayList<CardBean>>();
	ArrayList<CardBean> cloneList = new ArrayList<CardBean>();

	String menuManageButtonID;
	String typeNameSon;
	String questionCount;
	/**
	 * Knowledge point names joined with ';' after each, for example "A;B;". It is reset for every
	 * fetched question.
	 */
	private String knowledgeString;// 知识点连接
	private ArrayList<String> knowledgeList;
	/**
	 * Link template for knowledge points: {0} takes the point name and {1} is replaced with an
	 * empty string. A KPQueryUrl in a question response replaces it for all later links.
	 */
	public String KNOWURL = "http://centerp.quizsite.example/Topper/ProductAbout/KnowledgePointDetail.aspx?action=knowledge_list&display=text&ver=3&back=no&name={0}&excludeID={1}"; // 知识点url
	/**
	 * Asset templates read in onCreate. kString is repeated once per knowledge point and liString
	 * once per choice option.
	 */
	private String kString; // 知识点模版页面
	String liString;// 选择题模版页面
	String mAnswer;

	String price;
	String videoImageUrl;
	/**
	 * Seeded from Constants.onLineIsBuy. It is set true by update or by a result carrying "isbuy",
	 * and it gates answer display, video and the values passed to setStorage2.
	 */
	boolean isBuy;

	CustomDialog payDialog;
	boolean isFirst = true;

	public Handler handler;
	Handler mHandler;
	MultiDirectionSlidingDrawer msd;

	/**
	 * Raw response of the last fetch. It is written on the task thread and read in the runnable
	 * posted to handler.
	 */
	public String json = "";
	/**
	 * Purchase banner of the card where the answer button was last pressed without a purchase. It
	 * is looked up from that card in onClick.
	 */
	private LinearLayout rl_paymsg;// 答案解析提醒

	ArrayList<CardBean> tempCloneList = new ArrayList<CardBean>();
	ArrayList<ArrayList<CardBean>> tempAllUnits = new ArrayList<ArrayList<CardBean>>();
	ArrayList<UnitAdapter> adapterList = new ArrayList<UnitAdapter>();
	/**
	 * Bound to the thread that constructs the activity, the main thread. Message 2 carries a
	 * response string for update, and JavaScript callbacks also post UI work here because they do
	 * not run on the UI thread.
	 */
	public Handler baseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 2) {
				String data = (String) msg.obj;
				update(data);
			}
		}
	};

	/**
	 * Cleared in onDestroy so the result runnable of a late fetch skips all UI work.
	 */
	boolean isAlive = true;
	String meadiaType = null;
	private Activity mContext;
	ProgressDialog pd;
	Dialog newDialog;
	boolean isJiaojuan = false;
	/**
	 * Free question limit. Without a purchase, only indices 0 to 4 may reveal answers (index ≤
	 * paperAnserNum - 1).
	 */
	int paperAnserNum = 5;// 免费题目数
	/**
	 * With its initial value 0, playVideo's check index > -1 holds for every index, so an
	 * unpurchased user is sent to the answer button instead of the video.
	 */
	int allowVideoNum = 0;// 允许播放视频的个数

	/**
	 * Message 1 means the paper has no questions: it closes pd, which must already exist, and
	 * shows a notice whose button finishes the activity.
	 */
	public Handler mhandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				pd.dismiss();
				String tip = "抱歉，该套试卷下还没有题目，赶紧联系客服反馈吧";
				showNoticeDialog(tip);
			}

		}

	};
	GestureDetector mGestureDetector;

	/**
	 * Views are not bound here. A subclass must set its layout and call initView, and then set up
	 * the lists before setQuestion.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

		// setCompoundDrawables uses the drawable's bounds as given, so each arrow gets explicit
		// 20dp bounds here or it would draw with zero size.
		try {
			can_golast = getResources()
					.getDrawable(R.drawable.do_left_dir);
			can_golast.setBounds(0, 0, DensityUtil.dip2px(mContext, 20),
					DensityUtil.dip2px(mContext, 20));
			no_golast = getResources().getDrawable(
					R.drawable.do_left_dir_no);
			no_golast.setBounds(0, 0, DensityUtil.dip2px(mContext, 20),
					DensityUtil.dip2px(mContext, 20));
			can_gonext = getResources().getDrawable(
					R.drawable.do_right_dir);
			can_gonext.setBounds(0, 0, DensityUtil.dip2px(mContext, 20),
					DensityUtil.dip2px(mContext, 20));
			no_gonext = getResources().getDrawable(
					R.drawable.do_right_dir_no);
			no_gonext.setBounds(0, 0, DensityUtil.dip2px(mContext, 20),
					DensityUtil.dip2px(mContext, 20));
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		inflater = LayoutInflater.from(this);
		try {
			// If an asset is missing, the template stays null. getselecAnswer and
			// getKnowledgeString both depend on these two templates.
			liString = getMuBan("limoban.txt");
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			kString = getMuBan("knowledge.txt");
		} catch (IOException e) {
			e.printStackTrace();
		}

		isAlive = true;

		width = Constants.WIDTH;
		height = Constants.HEIGHT;
		price = Constants.onLinePrice;
		// Any value other than "1" counts as not bought.
		isBuy = Constants.onLineIsBuy.equals("1") ? true : false;
		questionCount = Constants.onLineCount;
		Intent intent = getIntent();

		questionName = intent.getStringExtra("questionName");
		pic = intent.getStringExtra("pic");
		chapterTag = intent.getStringExtra("tag");
		onLineDBHelper = OnLineDBHelper.getInstance(this);
		menuManageButtonID = intent.getStringExtra("MenuManageButtonID");

		paperBean = new OnLinePaperBean();

		// Posts from the fetch thread land on the main looper through this handler.
		handler = new Handler(getMainLooper());
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 做权限验证
	 */
	public void update(String data) {
		// Handles a purchase check response of the form {"status","info"}. Null or empty input is
		// ignored. A missing "info" throws JSONException and skips the update. Status "1" marks
		// the paper as bought in memory, in Constants and through DownloadTikuHelper for the
		// current user.
		if (data == null || data.equals("")) {
			return;
		}
		try {
			JSONObject json = new JSONObject(data);
			String status = json.getString("status");
			json.getString("info");

			if ("1".equals(status)) {
				isBuy = true;
				Constants.onLineIsBuy = "1";
				DownloadTikuHelper dtHelper = DownloadTikuHelper
						.getInstance(this);
				Preferences.getUserInfo(this);
				dtHelper.updateBuyState(tiku_id,
						SharedUtil.getTkUserId(getApplicationContext()), "1");

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void initView() {
		tkAudio = findViewById(R.id.tiku_audio);
		topView = findViewById(R.id.tiku_do_top);
		ImageButton backBtn = (ImageButton) topView
				.findViewById(R.id.header_back);
		backBtn.setVisibility(View.VISIBLE);

		backBtn.setOnClickListener(this);

		this.titleTv = (TextView) findViewById(R.id.header_title);
		titleTv.setVisibility(View.VISIBLE);
		moreBtn = (ImageButton) topView.findViewById(R.id.header_set);
		moreBtn.setVisibility(View.VISIBLE);

		moreBtn.setOnClickListener(this);

		questionTv = (TextView) findViewById(R.id.tv_question_type);
		questionTvLayout = (LinearLayout) findViewById(R.id.question_type);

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

		showAnswser();
		getSetInfo();
		mGestureDetector = new GestureDetector(this);

	}

	/**
	 * 获得开始时间
	 */
	@SuppressLint("SimpleDateFormat")
	public void setStartTime() {
		// Stamps startTime with the current local time as "yyyy/MM/dd HH:mm:ss".
		long currentTime = System.currentTimeMillis();
		Date date = new Date(currentTime);
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		startTime = format.format(date);
	}

	/**
	 * 获得结束时间
	 */
	@SuppressLint("SimpleDateFormat")
	public void setEndTime() {
		// Stamps endTime with the current local time. Its pattern has three spaces between date
		// and time, unlike setStartTime.
		long endCurrentTime = System.currentTimeMillis();
		Date endDate = new Date(endCurrentTime);
		SimpleDateFormat endDormat = new SimpleDateFormat(
				"yyyy/MM/dd   HH:mm:ss");
		endTime = endDormat.format(endDate);
	}

	
	/**
	 * 判断是否错题
	 * @param bean
	 */
	public void setIsRight(CardBean bean){
		// A null bean or a missing user answer leaves isRight unchanged. Otherwise the user answer
		// is compared with the correct answer as whole strings: "AB" against "AB" gives "1", and
		// "A" against "AB" gives "-1".
		if(bean==null||bean.getmAnswer()==null)return;
		if(bean.getmAnswer().equals(bean.getAnswer())){
			bean.setIsRight("1");
		}else{
			bean.setIsRight("-1");
		}
	}
	
	/**
	 * 加载当前题目
	 */
	public void requestQuestion() {
		// cb must already be set (setQuestion, onPageSelected and showDialog set it). Nothing
		// happens once the activity is no longer alive.
		String qId = cb.getqID();

		if (isAlive) {
			// The listener is detached while the box is set, so that setChecked does not run
			// onCheckedChanged and rewrite cb's state.
			doMarkCb.setOnCheckedChangeListener(null);
			if (cb.getState() == "2" || cb.getState() == "3") {
				doMarkCb.setText("取消标记");
				doMarkCb.setChecked(true);
			} else {
				doMarkCb.setText("标记");
				doMarkCb.setChecked(false);
			}

			doMarkCb.setOnCheckedChangeListener(this);
			doMarkCb.refreshDrawableState();

			// A first visit fetches over the network. A cached question replays the same steps
			// that getQuesJsonData runs after parsing, in the same order.
			if (!hasLoadCardMap.containsKey(qId)) {
				getQuestion(qId);
				if (pd != null && isAlive) {
					pd.show();
				}
			} else {

				this.getLocalData();
				setBiaoshi();
				savaQData();
				loadData();
				setStatement();
				showAnswser();
			}
		}
	}

	/**
	 * Shows a progress dialog and runs getData on the task manager's thread, storing the reply in
	 * json. The parsing is then posted to the main thread. A null reply only closes the dialog.
	 */
	public void getQuestion(String iQId) {
		pd = new ProgressDialog(this);
		pd.setMessage("Loading...");
		pd.show();

		TaskManagerFactory.createDataTaskManager().addTask(new ITask() {

			@Override
			public void onTaskNumChanged(int taskNum) {
			}

			@Override
			public void execute() {

				BaseCollectActivity.this.json = getData(BaseCollectActivity.this, iQId);
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (BaseCollectActivity.this.isAlive) {
							if (json != null) {
								// With a single question, both navigation buttons are hidden.
								if (cloneList.size() == 1) {
									doLastTv.setVisibility(View.INVISIBLE);
									doNextTv.setVisibility(View.INVISIBLE);
								}

								// The bottom bar is shown for tags 1, 3, 4 and 5. For tag 2 it is
								// shown only after the paper has been submitted (isJiaojuan).
								if ("1".equals(chapterTag)
										|| "3".equals(chapterTag)
										|| "4".equals(chapterTag)) {
									lxLayout.setVisibility(View.VISIBLE);
								} else if ("5".equals(chapterTag)) {
									lxLayout.setVisibility(View.VISIBLE);
								} else if ("2".equals(chapterTag)) {
									if (isJiaojuan)
										lxLayout.setVisibility(View.VISIBLE);
								}
								getQuesJsonData(json);
								setStatement();
								showAnswser();
							} else {
								pd.dismiss();
							}
						}
					}
				});

			}
		});

	}

	/**
	 * Posts the public parameters plus method "Questions", the question ID and a token. The token
	 * is the 32-character MD5 of "Questions_", the ID and a fixed suffix. The reply goes through
	 * JSONTokener before it is returned.
	 */
	private String getData(Context context, String iQId) {
		ArrayList<NameValuePair> params = ToolsUtil.getPublicParams(context);
		params.add(new BasicNameValuePair("method", "Questions"));
		params.add(new BasicNameValuePair("id", iQId));

		String sign = MD5Util.md5To32("Questions" + "_" + iQId + "_TOKEN_SALT_PLACEHOLDER");
		params.add(new BasicNameValuePair("token", sign));
		String result = HttpUtil.requestByPost(context,
				"http://app.quizsite.example/TK/TKQuestionsHandle.ashx", params);
		return JSONTokener(result);
	}

	/**
	 * Removes a leading U+FEFF byte order mark, which would otherwise make JSONObject reject the
	 * text. Null is returned unchanged.
	 */
	public static String JSONTokener(String in) {
		// consume an optional byte order mark (BOM) if it exists
		if (in != null && in.startsWith("\ufeff")) {
			in = in.substring(1);
		}
		return in;
	}


	/**
	 * Parsed questions keyed by qID, so revisiting a page needs no request. It is cleared by the
	 * Reset menu item.
	 */
	private HashMap<String, OnLineCardBean> hasLoadCardMap = new HashMap<String, OnLineCardBean>();

	/**
	 * Requires an entry for cb's qID. The old questionContent and questionContentParent are
	 * compared with the cached ones before being replaced, and audio stops only when neither
	 * carries the same audio.
	 */
	private void getLocalData() {
		OnLineCardBean oBean = hasLoadCardMap.get(cb.getqID());

		qNO = oBean.getQNO();
		typeName = oBean.getTypeName();
		selectAnswer = oBean.getSelectAnswer();
		answer = oBean.getAnswer();
		String qc = questionContent;
		questionContent = oBean.getQuestionContent();
		questionAnalysis = oBean.getQuestionAnalysis();
		videoURL = oBean.getVideoUrl();
		questionScore = oBean.getQuestionScore();

		if (!Utils.isSameAudio(qc, oBean.getQuestionContent())
				&& !Utils.isSameAudio(questionContentParent,
						oBean.getQuestionContentParent())){
			stoptkAudio();
		}

		questionContentParent = oBean.getQuestionContentParent();
		typeNameSon = oBean.getTypeNameSon();
		knowledgeString = oBean.getKnowledgeString();
		mAnswer = oBean.getmAnswer();
	}

	/**
	 * Expects {"status":1,"info":...,"data":...}, where "data" is read as a string and parsed
	 * again. Any other status shows info and finishes the activity. A parse error shows a toast.
	 * In every case the finally block closes pd.
	 */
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
				String qc = questionContent;
				questionContent = jo2.getString("QuestionContent");

				// Question text and parent text go through Utils path rewriting first and image
				// rewriting later, and the audio comparison uses the rewritten forms.
				questionContent = Utils.replaceOnYpPath(questionContent);

				questionAnalysis = jo2.getString("QuestionAnalysis");
				questionAnalysis = removeBR(questionAnalysis);
				videoURL = jo2.getString("videoURL");
				questionScore = jo2.getString("QuestionScore");

				// The previous parent text is kept so the audio check can compare the old and new
				// values.
				String qcp = questionContentParent;
				if (jo2.has("QuestionContentParent")) {
					questionContentParent = jo2.getString("QuestionContentParent");
					questionContentParent = Utils.replaceOnYpPath(questionContentParent);
				} else {
					questionContentParent = "";
				}
				if (jo2.has("typeNameSon")) {
					this.typeNameSon = jo2.getString("typeNameSon");
				} else {
					this.typeNameSon = "";
				}

				if (jo2.has("KPQueryUrl")) {
					this.KNOWURL = jo2.getString("KPQueryUrl");
				}

				if (jo2.has("videoImageUrl")) {
					this.videoImageUrl = jo2.getString("videoImageUrl");
				}

				// Null and empty entries are skipped. ["A","","B"] gives knowledgeString "A;B;"
				// and a two-entry knowledgeList.
				this.knowledgeString = "";
				if (jo2.has("Knowledge")) {
					JSONArray ja = jo2.getJSONArray("Knowledge");
					this.knowledgeList = new ArrayList<String>();
					for (int k = 0; k < ja.length(); k++) {
						if ((ja.getString(k) != null)
								&& !"".equals(ja.getString(k))) {
							this.knowledgeList.add(ja.getString(k));
							this.knowledgeString += ja.getString(k) + ";";
						}
					}
				}

				questionContent = Utils.replaceImageOnline(questionContent);
				questionAnalysis = Utils.replaceImageOnline(questionAnalysis);
				questionContentParent = Utils
						.replaceImageOnline(questionContentParent);
				if (!Utils.isSameAudio(qc, questionContent)
						&& !Utils.isSameAudio(qcp, questionContentParent)) {
					stoptkAudio();
				}

				selectAnswer = Utils.replaceImageOnline(selectAnswer);
				answer = Utils.replaceImageOnline(answer);

				// setBiaoshi must run before loadData because it adds the "n." prefix that
				// getHtmlString turns into a number badge. The cache entry is written afterwards,
				// so it holds the prefixed and resized text, and setBiaoshi then leaves that text
				// alone on a later visit.
				setBiaoshi();
				savaQData();
				loadData();

				hasLoadCardMap.put(
						cb.getqID(),
						new OnLineCardBean(qNO, typeName, selectAnswer, answer,
								mAnswer, questionContent, questionAnalysis,
								videoURL, questionScore, questionContentParent,
								typeNameSon, knowledgeString));
			} else {
				Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
				finish();
			}

		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(this, "题目加载失败", Toast.LENGTH_SHORT).show();
		} finally {
			if (pd != null)
				pd.dismiss();
		}
	}

	/**
	 * Needs the card at index to be inflated by setQuestion. It styles both WebViews, rewrites
	 * percentage image sizes in questionContent, and fills the answer WebView with a template
	 * chosen by typeName.
	 */
	public void loadData() {
		View cardView = cardViewList.get(index);

		ScrollView itemScrollContext = (ScrollView) cardView
				.findViewById(R.id.content_scrollView);
		ScrollView itemScrollDo = (ScrollView) cardView
				.findViewById(R.id.do_scrollView);

		WebView itemQuestionWebView = (WebView) cardView
				.findViewById(R.id.content);
		WebView itemDoWebView = (WebView) cardView.findViewById(R.id.do_webview);

		itemQuestionWebView.setBackgroundColor(Color.parseColor(bgColor));
		itemDoWebView.setBackgroundColor(Color.parseColor(bgColor));

		// "18px".substring(0, 2) gives 18, which is used as the WebView default font size.
		int defaultSize = Integer.parseInt(size.substring(0, 2));
		itemQuestionWebView.getSettings().setDefaultFontSize(defaultSize);
		itemDoWebView.getSettings().setDefaultFontSize(defaultSize);

		
		// One percent of the screen width is converted to dp. For example, with width 1080 one
		// percent is 10.8px, and a tag's width="50%" becomes 50 × that dp value.
		float onePercent = width/100.0f;
		float percentDp = DensityUtil.px2dip(getApplicationContext(), onePercent);
		String str = questionContent;
		 str = str.replace(" ", "");
		// Matched on a copy with spaces removed, so `width="50%" height=` is found as
		// `width="50%"height=`. The replacement targets `width="50%"`, which has no spaces and so
		// also occurs in the original text.
		String regexwidth="width=\"([1-9]{1}[0-9]{0,4})%\"height=";
		String regexheight="height=\"([1-9]{1}[0-9]{0,4})%\"";
		Pattern patternwidth=Pattern.compile(regexwidth);
		Pattern patternheight=Pattern.compile(regexheight);
		Matcher matcherwidth=patternwidth.matcher(str);
		while (matcherwidth.find()) {
			 String width2 = matcherwidth.group(0);
			 double width3 = 0;
			 try {
				 width3=Double.parseDouble(width2.replace("width=\"","").replace("%\"height=", ""));
				 width3=width3*percentDp;
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			 // If parsing fails, width3 stays 0 and the tag becomes width="0%".
			 questionContent=questionContent.replace(width2.replace("height=", ""), "width=\""+((int)width3)+"%\"");
		 }  
		Matcher matcherheight=patternheight.matcher(str);
		while (matcherheight.find()) {
			 String height2 = matcherheight.group(0);
			 questionContent=questionContent.replace(height2, "");
		 }  
		// Every remaining percentage width, including the ones just computed, becomes a plain
		// number, so width="180%" ends as width="180".
		questionContent=questionContent.replaceAll("width=\"(\\d+)%\"", "width=\"$1\"");
		// The stem area is hidden by default and shown only when a non-empty parent text differs
		// from tempQuestionContentParent. tigan.html then receives the parent text through creat
		// in onPageFinished.
		itemScrollContext.setVisibility(View.GONE);

		itemQuestionWebView.loadUrl("javascript:textset('" + size + "','"
				+ color + "','" + bgColor + "')");
		if ((this.questionContentParent != null)
				&& !this.questionContentParent.equals("")) {

			if (!this.questionContentParent.equals(tempQuestionContentParent)) {
				itemScrollContext.setVisibility(View.VISIBLE);
				itemQuestionWebView.loadUrl("file:///android_asset/tigan.html");
			}
		}

		// Single, judge, answer, operate and trping types get a template filled here by
		// getHtmlString. Multi-choice and fill pages load as static assets and receive their data
		// through creat when the page finishes. "voice" loads nothing into the answer view.
		if ("single".equals(typeName)) {
			Logger.d("", "单选题");
			htmlString = getHtmlString(questionContent, selectAnswer, answer,
					questionAnalysis, "choose.html");
			itemDoWebView.loadDataWithBaseURL("file:///android_asset/",
					htmlString, "text/html", "utf-8", null);

		} else if ("multi".equals(typeName)) {
			itemDoWebView.loadUrl("file:///android_asset/multablechoose.html");
		} else if ("judge".equals(typeName)) {
			// Judge options are rendered as "正确|错误", that is A and B, so "Y" or "A" maps to A and
			// anything else to B.
			if ("Y".equals(answer) || "A".equals(answer)) {
				answer = "A";
			} else {
				answer = "B";
			}
			htmlString = getHtmlString(questionContent, "正确|错误", answer,
					questionAnalysis, "choose.html");
			itemDoWebView.loadDataWithBaseURL("file:///android_asset/",
					htmlString, "text/html", "utf-8", null);
		} else if ("fill".equals(typeName)) {
			Logger.d("", "填空题");
			itemDoWebView.loadUrl("file:///android_asset/fill.html");
		} else if ("answer".equals(typeName)) {
			Logger.d("", "简答题");
			htmlString = getHtmlString(questionContent, selectAnswer, answer,
					questionAnalysis, "answer.html");
			itemDoWebView.loadDataWithBaseURL("file:///android_asset/",
					htmlString, "text/html", "utf-8", null);
		} else if ("compose".equals(typeName)) {
			Logger.d("", "组合题");

			// Composite questions are dispatched again on their sub-type, with the same handling
			// as the matching top-level types.
			if ("single".equals(typeNameSon)) {
				Logger.d("", "组合题单选题");
				htmlString = getHtmlString(questionContent, selectAnswer,
						answer, questionAnalysis, "choose.html");
				itemDoWebView.loadDataWithBaseURL("file:///android_asset/",
						htmlString, "text/html", "utf-8", null);

			} else if ("multi".equals(typeNameSon)) {
				Logger.d("", "组合题多选题");
				itemDoWebView
						.loadUrl("file:///android_asset/multablechoose.html");
			} else if ("judge".equals(typeNameSon)) {
				if ("Y".equals(answer) || "A".equals(answer)) {
					answer = "A";
				} else {
					answer = "B";
				}
				htmlString = getHtmlString(questionContent, "正确|错误", answer,
						questionAnalysis, "choose.html");
				itemDoWebView.loadDataWithBaseURL("file:///android_asset/",
						htmlString, "text/html", "utf-8", null);
			} else if ("fill".equals(typeNameSon)) {
				Logger.d("", "组合题填空题");
				itemDoWebView.loadUrl("file:///android_asset/fill.html");
			} else if ("answer".equals(typeNameSon)) {
				Logger.d("", "组合题简答题");
				htmlString = getHtmlString(questionContent, selectAnswer,
						answer, questionAnalysis, "answer.html");
				itemDoWebView.loadDataWithBaseURL("file:///android_asset/",
						htmlString, "text/html", "utf-8", null);
			} else if ("eva_single".equals(typeNameSon)) {
				Logger.d("", "组合题测试单选");
				itemDoWebView.loadUrl("file:///android_asset/choose.html");
			} else if ("eva_multi".equals(typeNameSon)) {
				Logger.d("", "组合题测试多选");
				itemDoWebView
						.loadUrl("file:///android_asset/multablechoose.html");
			} else if ("judge_correct".equals(typeNameSon)) {
				Logger.d("", "组合题判断改错");
				// Judge-and-correct answers become display text. Y/A becomes 正确, N/B becomes 错误,
				// and any other value is shown as 错误 followed by the corrected text.
				if (answer != null) {
					if ("Y".equals(answer) || "A".equals(answer)) {
						answer = "正确";
					} else if ("N".equals(answer) || "B".equals(answer)) {
						answer = "错误";
					} else {
						answer = "错误    更改为:" + answer;
					}
				}
				htmlString = getHtmlString(questionContent, "正确|错误", answer,
						questionAnalysis, "judgecurrent.html");
				itemDoWebView.loadDataWithBaseURL("file:///android_asset/",
						htmlString, "text/html", "utf-8", null);
			}
		} else if ("eva_single".equals(typeName)) {
			Logger.d("", "测试单选");
			htmlString = getHtmlString(questionContent, selectAnswer, answer,
					questionAnalysis, "choose.html");
			itemDoWebView.loadDataWithBaseURL("file:///android_asset/",
					htmlString, "text/html", "utf-8", null);

		} else if ("eva_multi".equals(typeName)) {

			Logger.d("", "测试多选");
			itemDoWebView.loadUrl("file:///android_asset/multablechoose.html");
		} else if ("judge_correct".equals(typeName)) {
			Logger.d("", "判断改错");
			if (answer != null) {
				if ("Y".equals(answer) || "A".equals(answer)) {
					answer = "正确";
				} else if ("N".equals(answer) || "B".equals(answer)) {
					answer = "错误";
				} else {
					answer = "错误    更改为:" + answer;
				}
			}

			htmlString = getHtmlString(questionContent, "正确|错误", answer,
					questionAnalysis, "judgecurrent.html");
			itemDoWebView.loadDataWithBaseURL("file:///android_asset/",
					htmlString, "text/html", "utf-8", null);
		} else if ("operate".equals(typeName)) {
			Logger.d("", "操作题");
			htmlString = getHtmlString(questionContent, selectAnswer, answer,
					questionAnalysis, "answer.html");
			itemDoWebView.loadDataWithBaseURL("file:///android_asset/",
					htmlString, "text/html", "utf-8", null);
		} else if ("trping".equals(typeName)) {
			Logger.d("", "打字题");
			htmlString = getHtmlString(questionContent, selectAnswer, answer,
					questionAnalysis, "answer.html");
			itemDoWebView.loadDataWithBaseURL("file:///android_asset/",
					htmlString, "text/html", "utf-8", null);
		} else if ("voice".equals(typeName)) {
			Logger.d("", "语音题");
		}

		itemScrollDo.setVisibility(View.VISIBLE);
	}

	/**
	 * content must be non-null. One leading "<br/>" and then one leading "<br />" are removed, so
	 * "<br/><br />x" becomes "x".
	 */
	public String removeBR(String content) {
		if (content.startsWith("<br/>")) {
			content = content.replaceFirst("<br/>", "");
		}
		if (content.startsWith("<br />")) {
			content = content.replaceFirst("<br />", "");
		}
		return content;
	}

	/**
	 * Computes the question's number within its own section. With section sizes [3, 4] and cb in
	 * the second section at index 4, count = 4 + 1 - 3 = 2, giving "2.". If the section name is
	 * missing from typeNames, indexOf gives -1, the loop is skipped and the number is index + 1.
	 */
	public void setBiaoshi() {
		int position = typeNames.indexOf(cb.getTypeNameTow());
		int count = 0;
		for (int i = 0; i < position; i++) {
			count += allUnits.get(i).size();
		}

		count = index + 1 - count;
		Logger.e("count", "" + count);
		// The prefix is added only when the text has no '.' or does not start with a digit, so
		// text cached with its "2." prefix is not numbered twice.
		if (questionContent.indexOf(".") == -1 || (!isNumeric(questionContent))) {
			questionContent = count + "." + questionContent;
		}

		titleTv.setText(chapterName);
		questionTv.setText(StringUtils.arabNum2Chinese(position) + "、"
				+ cb.getTypeNameTow());
	}

	/**
	 * True when the string begins with one or more digits. The rest may be anything, including
	 * line breaks, because of the (.*) group with matches().
	 */
	private boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("^(\\d+)(.*)");
		Matcher matcher = pattern.matcher(str);
		if (matcher.matches()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * A null questionContent leaves htmlData empty, so every later replace works on "" and "" is
	 * returned. Other placeholders are replaced only when their value is present, so a null value
	 * leaves the literal placeholder in the page.
	 */
	public String getHtmlString(String questionContent, String selectAnswer,
			String answer, String questionAnalysis, String name) {
		String htmlData = "";
		if (questionContent != null) {

			try {
				htmlData = getMuBan(name);
				// The '.' in the pattern matches any character. "12.Text" gives num "12.", s
				// "Text", and a badge showing "12".
				Pattern pattern = Pattern.compile("^(\\d+.)");
				Matcher matcher = pattern.matcher(questionContent);
				if (matcher.find()) {
					String num = matcher.group(0);
					String s = questionContent.substring(num.length(),
							questionContent.length());
					num = num.substring(0, num.length() - 1);
					htmlData = htmlData.replace("questionContent!!!!!!",
							"<span class=\"da_6\">" + num + "</span>" + s);

				} else {
					htmlData = htmlData.replace("questionContent!!!!!!",
							questionContent);

				}

			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		if (selectAnswer != null && !selectAnswer.equals("")) {
			htmlData = htmlData.replace("selectAnswer!!!!!!",
					getselecAnswer(selectAnswer));
		}

		if (answer != null) {
			htmlData = htmlData.replace("answer!!!!!!", answer);
		}
		if (questionAnalysis != null) {
			htmlData = htmlData.replace("questionAnalysis!!!!!!",
					questionAnalysis);
		}
		if (knowledgeString != null && !"".equals(knowledgeString)) {
			String myKnowledgeString = this.getKnowledgeString(knowledgeString);
			htmlData = htmlData.replace("knowledgeString!!!!!!", myKnowledgeString);
		}

		// The analysis block is hidden with an inline display:none when there is no analysis or it
		// contains the phrase 没有试题分析.
		if (questionAnalysis == null || "".equals(questionAnalysis) || questionAnalysis.indexOf("没有试题分析")>=0) {
			htmlData = htmlData
					.replace(
							"<div class=\"da_all_\" id=\"jiexi\">",
							"<div class=\"da_all_\" id=\"jiexi\" style=\"display:none;\">");
		}
		return htmlData;

	}

	/**
	 * Fills the single "tigan!!!!!!" placeholder. Null or empty content returns "" without reading
	 * the asset.
	 */
	public String getTiganHtmlString(String questionContent, String name) {
		String htmlData = "";
		if (questionContent != null && !questionContent.equals("")) {

			try {
				htmlData = getMuBan(name);
				htmlData = htmlData.replace("tigan!!!!!!", questionContent);

			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		return htmlData;

	}

	/**
	 * Reads the whole asset into memory in 8KB chunks and decodes it as UTF-8. A missing asset
	 * throws IOException to the caller.
	 */
	public String getMuBan(String name) throws IOException {
		Logger.e("Basedoactivity", "name---" + name);
		InputStream is = getResources().getAssets().open(name);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] by = new byte[8192];
		int count = -1;
		while ((count = is.read(by)) != -1) {
			bos.write(by, 0, count);
		}
		bos.flush();

		String htmlData = new String(bos.toByteArray(), "UTF-8");
		is.close();
		bos.close();
		return htmlData;
	}

	/**
	 * Splits options on '|' and labels them A, B, C… by adding 65 to the position, so the 27th
	 * option would get '['. String.split drops trailing empty pieces, so "||" gives no pieces. In
	 * that case select.length() + 1 empty options are built, three for "||".
	 */
	public String getselecAnswer(String select) {
		String str = "";
		String[] answers = select.split("\\|");
		if (answers.length == 0 && select.contains("|")) {
			answers = new String[select.length() + 1];
			for (int x = 0; x < answers.length; x++) {
				answers[x] = "";
			}
		}

		for (int i = 0; i < answers.length; i++) {
			String child = answers[i];
			String cc = (char) (i + 65) + "";
			child = "" + cc + ". " + child;
			String li = liString.replace("shengcaitikuid!!!", cc)
					.replace("shengcaitikuxid!!!", cc)
					.replace("shengcaitikuxu!!!", child);
			str += li;
		}
		return str;
	}

	/**
	 * "A;B;" splits into ["A","B"] and gives two items with ids know0 and know1, each displayed
	 * with "；  " after it. Names are put into the link unencoded. Without {0} in KNOWURL, the name
	 * is appended to its end.
	 */
	public String getKnowledgeString(String knowString) {
		String str = "";
		if (knowString == null || "".equals(knowString))
			return str;
		String[] knows = knowString.split(";");
		if (knows.length == 0 && knowString.contains(";")) {
			knows = new String[knowString.length() + 1];
			for (int x = 0; x < knows.length; x++) {
				knows[x] = "";
			}
		}

		for (int i = 0; i < knows.length; i++) {
			String child = knows[i];
			String ccid = "know" + i;
			String kli = kString
					.replace("link!!!!!!",
							KNOWURL.contains("{0}") ? KNOWURL.replace("{0}", child).replace("{1}", "") : KNOWURL + child).replace(
							"knowledge!!!!!!", ccid);
			child = child + "；  ";
			kli = kli.replace("singleKnowledge!!!!!!", child);
			str += kli;
		}
		return str;
	}

	@JavascriptInterface
	public void openLink(String url) {
		Intent intent = new Intent(this, BookWebActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", "知识点");
		intent.putExtra("LEFT_TITLE", "返回");
		startActivity(intent);
	}

	/**
	 * "x|y" gives "A.x|B.y", with no '|' after the last item.
	 */
	public String getSplitAnswer(String select) {
		String str = "";
		String[] answers = select.split("\\|");
		for (int i = 0; i < answers.length; i++) {
			String child = answers[i];
			String cc = (char) (i + 65) + "";
			child = "" + cc + "." + child;
			if (i < answers.length - 1) {
				str = str + child + "|";
			} else {
				str = str + child;
			}
		}
		return str;
	}

	/**
	 * Copies the paper context and parsed fields into cb. It runs before loadData, so a judge
	 * answer is stored in its server form such as "Y", and onPageFinished later maps it to A or B.
	 */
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
		cb.setKnowledgeString(knowledgeString);
	}

	public void getSetInfo() {
		// Size steps 0 to 10 map to 14px to 24px, and any other value keeps the current size.
		// Colour choices outside 0 to 2 fall back to black. Background theme 5 also overrides the
		// text colour with #999999, so it must be handled after the colour is chosen.
		setInfo = Preferences.getSetInfo(this);
		// 设置大小
		if (setInfo[0] == 0) {
			size = "14px";
		} else if (setInfo[0] == 1) {
			size = "15px";
		} else if (setInfo[0] == 2) {
			size = "16px";
		} else if (setInfo[0] == 3) {
			size = "17px";
		} else if (setInfo[0] == 4) {
			size = "18px";
		} else if (setInfo[0] == 5) {
			size = "19px";
		} else if (setInfo[0] == 6) {
			size = "20px";
		} else if (setInfo[0] == 7) {
			size = "21px";
		} else if (setInfo[0] == 8) {
			size = "22px";
		} else if (setInfo[0] == 9) {
			size = "23px";
		} else if (setInfo[0] == 10) {
			size = "24px";
		}

		// 设置颜色
		if (setInfo[1] == 0) {
			color = "#666666";
		} else if (setInfo[1] == 1) {
			color = "#000000";
		} else if (setInfo[1] == 2) {
			color = "#0b426b";
		} else {
			color = "#000000";
		}

		// 设置背景
		if (setInfo[2] == 0) {
			bgColor = "#efeff4";
			questionTvLayout.setBackgroundColor(Color.parseColor("#efeff4"));
			viewPager.setBackgroundColor(Color.parseColor("#efeff4"));
			lxLayout.setBackgroundColor(Color.parseColor("#f7f7fa"));
		} else if (setInfo[2] == 1) {
			bgColor = "#faf9de";
			questionTvLayout.setBackgroundColor(Color.parseColor("#faf9de"));
			viewPager.setBackgroundColor(Color.parseColor("#faf9de"));
			lxLayout.setBackgroundColor(Color.parseColor("#fdfcef"));
		} else if (setInfo[2] == 2) {
			bgColor = "#fff2e2";
			questionTvLayout.setBackgroundColor(Color.parseColor("#fff2e2"));
			viewPager.setBackgroundColor(Color.parseColor("#fff2e2"));
			lxLayout.setBackgroundColor(Color.parseColor("#fff9f1"));
		} else if (setInfo[2] == 3) {
			bgColor = "#e3edcd";
			questionTvLayout.setBackgroundColor(Color.parseColor("#e3edcd"));
			viewPager.setBackgroundColor(Color.parseColor("#e3edcd"));
			lxLayout.setBackgroundColor(Color.parseColor("#f1f6e6"));
		} else if (setInfo[2] == 4) {
			bgColor = "#dce2f1";
			questionTvLayout.setBackgroundColor(Color.parseColor("#dce2f1"));
			viewPager.setBackgroundColor(Color.parseColor("#dce2f1"));
			lxLayout.setBackgroundColor(Color.parseColor("#eef1f8"));
		} else if (setInfo[2] == 5) {
			bgColor = "#262a32";
			color = "#999999";
			questionTvLayout.setBackgroundColor(Color.parseColor("#262a32"));
			viewPager.setBackgroundColor(Color.parseColor("#262a32"));
			lxLayout.setBackgroundColor(Color.parseColor("#38373d"));
		}

		// The previous and next labels are coloured by Utility.setTextColor using the current
		// index and the list size.
		doMarkCb.setTextColor(Color.parseColor(color));
		doCollectCb.setTextColor(Color.parseColor(color));
		Utility.setTextColor(0, cloneList.size(), doLastTv, color, index);
		Utility.setTextColor(1, cloneList.size(), doNextTv, color, index);

	}

	@JavascriptInterface
	public void test(String content) {
		Logger.e("testshowToast", content);
	}

	@JavascriptInterface
	public String getType() {
		String s = "";
		try {
			if (typeName != null) {
				if (typeName.equals("compose")) {
					s = typeNameSon;
				} else {
					s = typeName;
				}
			}
		} catch (Exception e) {
			s = "";
		}
		return s;
	}

	@JavascriptInterface
	public String getAnswer() {
		// Returns the stored correct answer, which onPageFinished may already have changed from
		// Y/N to A/B. Without a current card it returns "".
		return cb != null ? cb.getAnswer() : "";
	}

	/**
	 * 答案解析
	 * 
	 * @return
	 */
	@JavascriptInterface
	public String getJiexi() {
		return questionAnalysis != null ? questionAnalysis.trim() : "";
	}

	/**
	 * 记录个人答案并判断对错
	 * 
	 * @param mAnswer
	 * @return
	 */
	@JavascriptInterface
	public String myAnswer(String mAnswer) {
		// Called by the page, off the UI thread, with the user's choice. Evaluation types count
		// any submission as right. Other types ignore null or empty input and compare after
		// removing one trailing '|' ("A|C|" becomes "A|C"), treating Y as A and N as B. The
		// correct answer is returned, or "" if the input was ignored.
		String answer = "";
		if (getType().equals("eva_single") || getType().equals("eva_multi")) {
			try {
				String currState = cb.getState();
				// Answering keeps an existing mark: unanswered 0 becomes 1, and unanswered-marked
				// 2 becomes 3.
				if ("0".equals(currState)) {
					cb.setState("1");
				} else if ("2".equals(currState)) {
					cb.setState("3");
				}

				if (mAnswer.endsWith("|")) {
					mAnswer = mAnswer.substring(0,mAnswer.length() - 1);
				}

				cb.setIsRight("1");
				cb.setmAnswer(mAnswer);
			} catch (Exception e) {
				e.printStackTrace();
			}
			answer = cb.getAnswer();
		} else {
			if ((mAnswer != null) && !mAnswer.equals("") && cb != null) {
				
				String currState = cb.getState();
				if ("0".equals(currState)) {
					cb.setState("1");
				} else if ("2".equals(currState)) {
					cb.setState("3");
				}

				if (mAnswer.endsWith("|")) {
					mAnswer = mAnswer.substring(0, mAnswer.length() - 1);
				}
				
				if (cb.getAnswer().equals(mAnswer)
						|| (cb.getAnswer().equals("Y") && mAnswer.equals("A"))
						|| (cb.getAnswer().equals("N") && mAnswer.equals("B"))) {
					cb.setIsRight("1");
				} else {
					cb.setIsRight("-1");
				}
				cb.setmAnswer(mAnswer);
				answer = cb.getAnswer();
			}
		}
		return answer;
	}

	@JavascriptInterface
	public void bigImage(String pathName) {
		// Opens the tapped image path in SeeImgActivity.
		Intent intent = new Intent(this, SeeImgActivity.class);
		intent.putExtra("path", pathName);
		startActivity(intent);
	}

	public void jsShow(String str) {
		showToast(this, str);
	}

	public Bitmap getImageFromAssetsFile(String fileName) {
		// Returns null if the asset can't be opened or decoded.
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

	/**
	 * 播放音频
	 * 
	 * @param path
	 */
	@JavascriptInterface
	public void playYinpin(final String path) {
		// Called from a page thread, so the audio view setup is posted to tkAudio's UI thread,
		// passing the path and tiku_id.
		DialogUtil.showToast(this, "正在为您加载音频,请稍候...");
		tkAudio.post(new Runnable() {
			@Override
			public void run() {
				initTkAudioView(BaseCollectActivity.this, path, tkAudio, tiku_id);
			}
		});
	}

	// 音频预下载view
	private View tkAudio;

	private View topView;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every gesture callback below returns false, so touches passed here are never consumed.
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// -1 is RESULT_OK. Code 7 (settings) reapplies the style to every card inflated so far and
		// restores brightness from setInfo[3]. Code 8 (answer card) jumps to the returned index.
		// Code 2 marks the paper bought only when "isbuy" is true. Exceptions, for example a null
		// data, are caught and logged.
		try {
			if ((7 == requestCode) && (-1 == resultCode)) {
				getSetInfo();
				for (int i = 0; i < cardViewList.size(); i++) {
					View cardView = cardViewList.get(i);
					if (cardView != null) {
						WebView myQuestion = (WebView) cardView
								.findViewById(R.id.content);

						WebView myDoWebView = (WebView) cardView
								.findViewById(R.id.do_webview);
						myQuestion.loadUrl("javascript:textset('" + size + "','"
								+ color + "','" + bgColor + "')");
						myDoWebView.loadUrl("javascript:textset('" + size + "','"
								+ color + "','" + bgColor + "')");
					}
				}

				SetPageActivity.setScreenBrightness(this, this.setInfo[3]);
			}
			if ((8 == requestCode) && (-1 == resultCode)) {
				index = data.getExtras().getInt("result");
				setQuestion(index);
			}

			if ((2 == requestCode) && (data != null)) {
				if (data.getBooleanExtra("isbuy", false)) {
					isBuy = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void showPayDialog2(String message) {

		// The banner and its click handler are set up only when it is not already visible. The
		// click parses price as a double, so price must be numeric, and opens PayActivity with
		// request code 1.
		if (rl_paymsg.getVisibility() != View.VISIBLE) {
			rl_paymsg.setVisibility(View.VISIBLE);

			rl_paymsg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					stoptkAudio();
					Intent intent = new Intent(BaseCollectActivity.this,
							PayActivity.class);
					BookBean b = new BookBean();
					b.setId(tiku_id);
					b.setPrice(Double.parseDouble(price));
					b.setName(questionName);
					b.setPackageType(9);
					b.setBook_file("");
					b.setPic(pic);
					intent.putExtra("bookid", tiku_id);
					intent.putExtra("bean", b);
					intent.putExtra("frominfo", false);
					startActivityForResult(intent, 1);
				}
			});
		}
	}

	@JavascriptInterface
	public void showPayDialog(String message) {
		// Forwards request 1 to mHandler, which must be assigned before a page calls this.
		Message message2 = new Message();
		message2.what = 1;
		mHandler.sendMessage(message2);

	}

	/**
	 * 填充状态
	 */
	public void setStatement() {
		// Brings both checkboxes and the navigation arrows in line with cb. Unlike the mark box,
		// the collect box keeps its listener, so a change here runs onCheckedChanged, which stores
		// the same flag through onLineDBHelper.
		if (cb != null) {
			String mState = cb.getState();
			String mCollect = cb.getIsCollect();

			if (ISCOLLECT.equals(mCollect)) {
				doCollectCb.setText("取消收藏");
				doCollectCb.setChecked(true);
			} else {
				doCollectCb.setText("收藏");
				doCollectCb.setChecked(false);
			}

			doCollectCb.refreshDrawableState();

			doMarkCb.setOnCheckedChangeListener(null);
			if (ANSWERED_MARKED.equals(mState)
					|| UNANSWER_MARKED.equals(mState)) {
				doMarkCb.setText("取消标记");
				doMarkCb.setChecked(true);
			} else {
				doMarkCb.setText("标记");
				doMarkCb.setChecked(false);
			}

			doMarkCb.setOnCheckedChangeListener(this);
			doMarkCb.refreshDrawableState();

			Utility.setTextColor(0, cloneList.size(), doLastTv, color, index);
			Utility.setTextColor(1, cloneList.size(), doNextTv, color, index);
			try {
				// The first question gets the disabled left arrow and the last one the disabled
				// right arrow. With a single question both are disabled.
				if (index == 0) {
					doLastTv.setCompoundDrawables(null, no_golast, null, null);
				} else {
					doLastTv.setCompoundDrawables(null, can_golast, null, null);
				}

				if (index == cloneList.size() - 1) {
					doNextTv.setCompoundDrawables(null, no_gonext, null, null);
				} else {
					doNextTv.setCompoundDrawables(null, can_gonext, null, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Marking changes 1→3 and 0→2, and unmarking changes 3→1 and 2→0. Other states are left
		// unchanged. Toggling collect saves the flag to the database at once.
		int v_id = buttonView.getId();
		if (v_id == R.id.do_mark_cb) {
			if (cb != null) {
				String state = cb.getState();
				if (isChecked) {
					doMarkCb.setText("取消标记");
					if ("1".equals(state)) {
						// 已做未标记
						cb.setState(ANSWERED_MARKED);
					} else if ("0".equals(state)) {
						// 未做未标记
						cb.setState(UNANSWER_MARKED);
					}
				} else {
					doMarkCb.setText("标记");
					if ("3".equals(state)) {
						cb.setState(ANSWERED_UNMARK);
					} else if ("2".equals(state)) {
						cb.setState(UNANSWER_UNMARK);
					}
				}
			}

		} else {
			if (v_id == R.id.do_collect_cb) {
				if (cb != null) {
					if (isChecked) {
						doCollectCb.setText("取消收藏");
						cb.setIsCollect(ISCOLLECT);
					} else {
						doCollectCb.setText("收藏");
						cb.setIsCollect(UNCOLLECT);
					}

					onLineDBHelper.updateIsCollect(cb);
				}
			}
		}
	}

	@JavascriptInterface
	public void playVideo(String url) {

		// Without a purchase and beyond the allowed video count, the answer button is pressed on
		// the main thread instead, which either reveals the answer or shows the purchase banner.
		// Otherwise audio is stopped on tkAudio's thread and the video is started.
		if (!isBuy){
		    if ((index > allowVideoNum - 1)) {
				baseHandler.post(new Runnable() {

					@Override
					public void run() {
						doAnswerTv.performClick();
					}
				});
		    } else {
		    	tkAudio.post(new Runnable() {
	    			@Override
	    			public void run() {
	    				stoptkAudio();
	    			}
	    		});
	    		VideoUtil.playshipin(this,videoURL, questionContent, isBuy);
		    }
		}else{
			tkAudio.post(new Runnable() {
    			@Override
    			public void run() {
    				stoptkAudio();
    			}
    		});
			VideoUtil.playshipin(this,videoURL, questionContent, isBuy);
		}

	}

	@JavascriptInterface
	public void showMarkAndConllectView() {
		// Posted to the main thread because pages call this off it. The mark box is checked for
		// states 2 and 3, and since its listener is attached, onCheckedChanged reapplies the
		// matching state.
		baseHandler.post(new Runnable() {

			@Override
			public void run() {
				if (cb != null) {
					String markState = cb.getState();
					if (!ANSWERED_UNMARK.equals(markState)
							&& !UNANSWER_UNMARK.equals(markState)) {
						doMarkCb.setChecked(true);
					} else {
						doMarkCb.setChecked(false);
					}

					if (ISCOLLECT.equals(cb.getIsCollect())) {
						doCollectCb.setChecked(true);
					} else {
						doCollectCb.setChecked(false);
					}
				}
			}
		});
	}

	/**
	 * 隐藏购买提示
	 */
	public void showAnswser() {
		// Its only effect is hiding the purchase banner of the card last looked up. It does
		// nothing before any banner has been found.
		if (cb != null) {
			if (cb.getmAnswer() != null) {
				if (cb.getmAnswer().trim().length() != 0) {
				}
			}
		}

		if (rl_paymsg != null) {
			rl_paymsg.setVisibility(View.GONE);
		}
	}

	/**
	 * Rewrites the streaming prefix to the HTTP host, checking "rtmpt" first because it also
	 * contains "rtmp". Only .mp4, .3gp, .mov and .wmv (case-insensitive) are played, and only on
	 * API 14 or later, with questionContent as the title.
	 */
	@SuppressLint("DefaultLocale")
	public void playshipin() {

		// 播放视频
		DialogUtil.showToast(this, "正在打开视频...");
		String url = videoURL;
		if (videoURL.contains("rtmpt")) {
			url = videoURL.replaceFirst(
					"rtmpt://videofms.quizsite.example/xxv/mp4:streams/",
					"http://videofms.quizsite.example/");
		} else if (videoURL.contains("rtmp")) {
			url = videoURL.replaceFirst(
					"rtmp://videofms.quizsite.example/xxv/mp4:streams/",
					"http://videofms.quizsite.example/");
		}

		String path = url;
		path = path.toLowerCase();
		if (path.endsWith(".mp4") || path.endsWith(".3gp")
				|| path.endsWith(".mov") || path.endsWith(".wmv")) {
			try {
				path.substring(path.length() - 4, path.length());
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					Intent intent;
					intent = new Intent(this, Fragment1ContentPlayActivity.class);
					intent.putExtra("url", url);
					intent.putExtra("title", questionContent);
					startActivity(intent);
				} else
					DialogUtil.showToast(this, "视频播放暂不支持4.0以下系统");
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			showToast(this, "不支持此视频格式");
		}
	}

	/**
	 * 是否可以答题
	 * 
	 * @return
	 */
	@JavascriptInterface
	public String getISBuy() {
		// "false" only when not bought and index is at least paperAnserNum: index 5 gives 5 > 4,
		// so "false".
		return ((!isBuy) && (index > paperAnserNum - 1)) ? "false" : "true";
	}

	@Override
	public void onClick(View v) {
		// If cb is null the activity finishes, but the rest of the back handling still runs.
		// Brightness is saved before the exit dialog. Tags 1, 3 and 4 ask to end practice, tag 5
		// exits at once, and tag 2 exits after submission and otherwise asks to submit.
		int v_id = v.getId();
		if (v_id == R.id.header_back) {
			if (cb == null) {
				finish();
			}

			stoptkAudio();
			setInfo[3] = SetPageActivity.getScreenBrightness(this);
			Preferences.saveSetInfo(this, setInfo);
			if ("1".equals(chapterTag) || "3".equals(chapterTag)
					|| "4".equals(chapterTag)) {
				showDialog("确定要结束练习吗？", false);
			} else if ("5".equals(chapterTag)) {
				finish();
			} else if ("2".equals(chapterTag)) {
				if (isJiaojuan) {
					finish();
				} else {
					showDialog("确定要提交答卷吗？", false);
				}
			}
		} else if (v_id == R.id.header_set) {
			if (cb != null) {
				// The popup is shown first because its text views are created lazily inside
				// showMorePopupwindow, and the labels below need them to exist.
				showMorePopupwindow(moreBtn, topView);

				String markState = cb.getState();
				if (ANSWERED_UNMARK.equals(markState)
						|| UNANSWER_UNMARK.equals(markState)) {
					textView_Mark.setText("标记此题");
				} else {
					textView_Mark.setText("取消标记");
				}

				if (ISCOLLECT.equals(cb.getIsCollect())) {
					textView_Collect.setText("取消收藏");
				} else {
					textView_Collect.setText("收藏此题");
				}
			}
		} else if (v_id == R.id.rl_textView_anwserCard) {
			// The answer card activity receives the sections and their cards and returns the
			// chosen index as "result" for request code 8.
			Intent intent = new Intent(this, AnswerCardErrorActivity.class);
			intent.putExtra("typeNames", typeNames);
			intent.putExtra("allUnits", allUnits);
			startActivityForResult(intent, 8);
			morePopupwindow.dismiss();
		} else if (v_id == R.id.rl_textView_Mark) {
			if (cb != null) {
				// The state is read before setChecked, which also runs onCheckedChanged. The
				// branches below then set the same value from the old state, so both paths agree.
				String state = cb.getState();
				if (!UNANSWER_UNMARK.equals(cb.getState())
						&& !ANSWERED_UNMARK.equals(cb.getState())) {
					textView_Mark.setText("标记此题");
					if (doMarkCb.getVisibility() == View.VISIBLE) {
						doMarkCb.setChecked(false);
					}

					if (ANSWERED_MARKED.equals(state)) {
						cb.setState(ANSWERED_UNMARK);
					} else if (UNANSWER_MARKED.equals(state)) {
						cb.setState(UNANSWER_UNMARK);
					}
				} else {
					textView_Mark.setText("取消标记");
					if (doMarkCb.getVisibility() == View.VISIBLE) {
						doMarkCb.setChecked(true);
					}

					if (ANSWERED_UNMARK.equals(state)) {
						cb.setState(ANSWERED_MARKED);
					} else if (UNANSWER_UNMARK.equals(state)) {
						cb.setState(UNANSWER_MARKED);
					}
				}
			}
		} else if (v_id == R.id.rl_textView_Collect) {
			if (cb != null) {
				if (ISCOLLECT.equals(cb.getIsCollect())) {
					textView_Collect.setText("收藏此题");
					if (doCollectCb.getVisibility() == View.VISIBLE) {
						doCollectCb.setChecked(false);
					}
					cb.setIsCollect(UNCOLLECT);
				} else {
					textView_Collect.setText("取消收藏");
					if (doCollectCb.getVisibility() == View.VISIBLE) {
						doCollectCb.setChecked(true);
					}
					cb.setIsCollect(ISCOLLECT);
				}
				onLineDBHelper.updateIsCollect(cb);
			}
		} else if (v_id == R.id.rl_textView_Reset) {
			// Rebuilds the list from the database. Questions uncollected since loading are
			// dropped, every card starts again at state "0", the cache is cleared and the first
			// two cards are inflated before setQuestion(0).
			hasLoadCardMap.clear();
			cardViewList = new LinkedList<View>();
			cb = null;
			index = 0;
			cloneList.clear();
			allUnits.clear();

			for (int i = 0; i < typeNames.size(); i++) {
				// typeNames is reused as it is, so a section with nothing collected any more adds
				// an empty list.
				ArrayList<CardBean> list = getCardBeanList(collBean, typeNames.get(i));
				cloneList.addAll(list);
				allUnits.add(list);
			}

			if (cloneList != null && cloneList.size() != 0) {
				for (int i = 0; i < cloneList.size(); i++) {
					cardViewList.add(null);
				}

				View cardView0 = inflater.inflate(
						R.layout.view_do_tiku_viewpager_item, null, false);
				addWebViewListenner((WebView) cardView0
						.findViewById(R.id.content),
						(WebView) cardView0.findViewById(R.id.do_webview));
				cardViewList.remove(0);
				cardViewList.add(0, cardView0);

				if (cardViewList.size() > 1) {
					View cardView1 = inflater.inflate(
							R.layout.view_do_tiku_viewpager_item, null, false);
					addWebViewListenner((WebView) cardView1
							.findViewById(R.id.content),
							(WebView) cardView1.findViewById(R.id.do_webview));
					cardViewList.remove(1);
					cardViewList.add(1, cardView1);
				}
				viewPagerAdapter = new DoTiKuViewpagerAdapter(cardViewList);
				viewPager.setAdapter(viewPagerAdapter);
				setQuestion(index);
			}
			morePopupwindow.dismiss();
		} else if (v_id == R.id.rl_textView_FeedBack) {
			Intent intent = new Intent(this, FeedBackActivity.class);
			intent.putExtra("Q_NUM", qNO);
			intent.putExtra("CardBean", cb);
			startActivity(intent);
			morePopupwindow.dismiss();
		} else if (v_id == R.id.rl_textView_Setting) {
			Intent intent = new Intent(this, SetPageActivity.class);
			startActivityForResult(intent, 7);
			morePopupwindow.dismiss();
		} else if (v_id == R.id.rl_textView_Living) {
			// livingUtils must be set by a subclass before this item is tapped.
			if (livingUtils.callLiving()) {
				livingUtils.OpenLiving();
			}
			morePopupwindow.dismiss();
		} else {
			if (v_id == R.id.do_last_tv) {
				// Bounds come from the pager's current item, and clickLastCard and clickNextCard
				// check them again against index.
				if (viewPager.getCurrentItem() != 0) {
					clickLastCard();
				} else {
					DialogUtil.showToast(this, "当前是第一题，没有上一题");
				}
			} else if (v_id == R.id.do_next_tv) {
				if (viewPager.getCurrentItem() != cloneList.size() - 1) {
					clickNextCard();
				} else {
					DialogUtil.showToast(this, "当前是最后一题，没有下一题");
				}
			} else {
				if (v_id == R.id.do_answer_tv) {
					if (cb != null) {
						WebView myDoWebview = (WebView) cardViewList.get(index)
								.findViewById(R.id.do_webview);
						// Without a purchase, answers are revealed only for indices 0 to
						// paperAnserNum - 1. Later questions show the purchase banner of that card
						// instead.
						if (!isBuy) {

							rl_paymsg = (LinearLayout) cardViewList.get(index)
									.findViewById(R.id.rl_paymsg);

							if (index <= paperAnserNum - 1) {
								// Multi-choice answers are revealed with both the correct answer
								// and the user answer, escaped for a JavaScript string.
								if ("multi".equals(cb.getTypeName())) {
									myDoWebview.loadUrl("javascript:showDA2('"
											+ StringEscapeUtils.escapeJavaScript(cb.getAnswer()) + "','"
											+ StringEscapeUtils.escapeJavaScript(cb.getmAnswer()) + "')");
									cb.setMutiChooseHasShowDaAn(true);
								} else {
									myDoWebview
											.loadUrl("javascript:showDA()");
								}

								showMarkAndConllectView();
								myDoWebview.loadUrl("javascript:da_all_alll()");

							} else {
								showPayDialog2("查看答案前，请购买此题库！");

							}

						} else {
							if ("multi".equals(cb.getTypeName())) {
								myDoWebview.loadUrl("javascript:showDA2('"
										+ StringEscapeUtils.escapeJavaScript(cb.getAnswer()) + "','"
										+ StringEscapeUtils.escapeJavaScript(cb.getmAnswer()) + "')");
							} else {
								myDoWebview.loadUrl("javascript:showDA()");
							}
							showMarkAndConllectView();
							myDoWebview.loadUrl("javascript:da_all_alll()");
						}
					}
				}
			}
		}
	}

	/**
	 * Confirm with flag true submits when bought: it sets isJiaojuan, returns to the first
	 * question and reloads it. Without a purchase, or with flag false, confirm closes the dialog
	 * and finishes. Every caller here passes false.
	 */
	public void showDialog(String message, final boolean flag) {
		dialog = DialogUtil.showAlert(this, "温馨提示", message, "确认", "取消",
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (flag) {
							if (isBuy) {
								isJiaojuan = flag;
								index = 0;
								cb = cloneList.get(index);
								setStatement();
								requestQuestion();
							} else {
								dialog.dismiss();
								finish();
							}
						} else {
							dialog.dismiss();
							finish();
						}
					}
				}, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
	}

	@Override
	public void onBackPressed() {
		// super is not called, so Back leaves only through the confirmation dialog. Brightness is
		// saved first.
		stoptkAudio();
		setInfo[3] = SetPageActivity.getScreenBrightness(this);
		Preferences.saveSetInfo(this, setInfo);
		showDialog("确认要结束练习吗？", false);
	}

	@Override
	protected void onDestroy() {
		// isAlive is cleared so that a fetch finishing after destruction skips its UI work.
		if (pd != null) {
			pd.dismiss();
		}
		isAlive = false;
		super.onDestroy();
		stoptkAudio();
		if (livingUtils != null) {
			livingUtils.onDestroy();
		}
	}

	class UnitViewHolder {
		TextView unitTv;
	}

	/**
	 * Adapter for an answer-card grid. Each cell shows the 1-based position, gets a background for
	 * state codes 0 to 3 and is tagged with the question number. Other states keep a recycled
	 * cell's previous background.
	 */
	public class UnitAdapter extends BaseAdapter {
		ArrayList<CardBean> mlist;

		public UnitAdapter(ArrayList<CardBean> list) {
			this.mlist = list;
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
				convertView = LayoutInflater.from(BaseCollectActivity.this).inflate(
						R.layout.unit, null);
				convertView.setTag(holder);
			} else {
				holder = (UnitViewHolder) convertView.getTag();
			}
			holder.unitTv = (TextView) convertView.findViewById(R.id.unit);
			CardBean cb = mlist.get(position);

			String status = cb.getState();
			if (UNANSWER_UNMARK.equals(status)) {
				holder.unitTv.setBackgroundResource(R.drawable.unanswered);
			} else if (ANSWERED_UNMARK.equals(status)) {
				holder.unitTv.setBackgroundResource(R.drawable.answered);
			} else if (UNANSWER_MARKED.equals(status)) {
				holder.unitTv.setBackgroundResource(R.drawable.unmark);
			} else if (ANSWERED_MARKED.equals(status)) {
				holder.unitTv.setBackgroundResource(R.drawable.marked);
			}

			holder.unitTv.setText("" + (position + 1));
			holder.unitTv.setTag(Integer.valueOf(cb.getQuestionNum()));
			return convertView;
		}
	}

	/**
	 * 显示更多
	 * 
	 * @param parent
	 */
	public void showMorePopupwindow(View parent, View pparent) {

		// The popup and its rows are built once and reused. A background drawable with outside
		// touch lets a tap outside close it. It drops from the more button, 20px to the right and
		// lower by the button's height offset within the header (lc[1] - lp[1]).
		if (morePopupwindow == null) {
			LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			morePopView = mLayoutInflater.inflate(
					R.layout.popupwindow_do_more2, null);

			morePopupwindow = new PopupWindow(morePopView,
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			morePopupwindow.setFocusable(true); // 设置PopupWindow可获得焦点

			textView_anwserCard = (TextView) morePopView
					.findViewById(R.id.textView_anwserCard);
			textView_Mark = (TextView) morePopView
					.findViewById(R.id.textView_Mark);
			textView_Collect = (TextView) morePopView
					.findViewById(R.id.textView_Collect);
			textView_Reset = (TextView) morePopView
					.findViewById(R.id.textView_Reset);
			textView_FeedBack = (TextView) morePopView
					.findViewById(R.id.textView_FeedBack);
			textView_Setting = (TextView) morePopView
					.findViewById(R.id.textView_Setting);
			textView_Living = (TextView) morePopView
					.findViewById(R.id.textView_Living);

			rl_textView_anwserCard = (RelativeLayout) morePopView
					.findViewById(R.id.rl_textView_anwserCard);
			rl_textView_anwserCard.setOnClickListener(this);
			rl_textView_Mark = (RelativeLayout) morePopView
					.findViewById(R.id.rl_textView_Mark);
			rl_textView_Mark.setOnClickListener(this);
			rl_textView_Collect = (RelativeLayout) morePopView
					.findViewById(R.id.rl_textView_Collect);
			rl_textView_Collect.setOnClickListener(this);
			rl_textView_Reset = (RelativeLayout) morePopView
					.findViewById(R.id.rl_textView_Reset);
			rl_textView_Reset.setOnClickListener(this);
			rl_textView_FeedBack = (RelativeLayout) morePopView
					.findViewById(R.id.rl_textView_FeedBack);
			rl_textView_FeedBack.setOnClickListener(this);
			rl_textView_Setting = (RelativeLayout) morePopView
					.findViewById(R.id.rl_textView_Setting);
			rl_textView_Setting.setOnClickListener(this);
			rl_textView_Living = (RelativeLayout) morePopView
					.findViewById(R.id.rl_textView_Living);
			rl_textView_Living.setOnClickListener(this);
		}

		morePopupwindow.setBackgroundDrawable(new BitmapDrawable());
		morePopupwindow.setOutsideTouchable(true);

		int lp[] = new int[2];
		pparent.getLocationOnScreen(lp);

		int lc[] = new int[2];
		parent.getLocationOnScreen(lc);

		morePopupwindow.showAsDropDown(parent, 20,
				lc[1] - lp[1]);

	}

	public class MyOnDismissListener implements PopupWindow.OnDismissListener {

		/**
		 * Empty, so dismissing the popup runs no extra code.
		 */
		@Override
		public void onDismiss() {
		}

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// A swipe moves exactly one step toward the new position. When positions are equal, the
		// current card is refreshed and requested again if its view was never inflated.
		if (index < position) {
			clickNextCard();
		} else if (index > position) {
			clickLastCard();
		} else if (index == position) {
			cb = cloneList.get(index);
			setStatement();
			View cardView = cardViewList.get(index);
			if (cardView == null) {
				requestQuestion();
			} else {
				viewPager.setCurrentItem(index);
			}
		}
	}

	private void clickNextCard() {
		// Does nothing without a current card or at the list's end. The banner is hidden either
		// way.
		if (cb != null) {
			if (index < cloneList.size() - 1) {
				index++;
				setQuestion(index);
			}
			showAnswser();
		}
	}

	private void clickLastCard() {
		if (cb != null) {
			if (index > 0) {
				index--;
				setQuestion(index);
			}
			showAnswser();
		}
	}

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	public void addWebViewListenner(WebView myQuestionWebView,
			WebView myDoWebView) {
		// JavaScript is enabled and this activity is exposed on both views. The page-finished
		// callbacks read the activity fields when the page finishes, not when the listener is
		// attached, so they push whatever question is current at that moment.
		myQuestionWebView.getSettings().setJavaScriptEnabled(true);
		myQuestionWebView.addJavascriptInterface(this, WEBINTERFACE);

		myQuestionWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				myQuestionWebView.loadUrl("javascript:textset('" + size + "','"
						+ color + "','" + bgColor + "')");
				myQuestionWebView.loadUrl("javascript:creat('"
						+ StringEscapeUtils.escapeJavaScript(questionContentParent) + "')");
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
				if ((videoImageUrl != null) && (videoImageUrl.length() > 0)) {
					myDoWebView.loadUrl("javascript:imageUrl('"
							+ StringEscapeUtils.escapeJavaScript(videoImageUrl)
							+ "')");
				}

				// Gives the question number the same badge markup as getHtmlString: "3.Text"
				// becomes a da_6 span showing "3" followed by "Text".
				String question = questionContent;
				try {
					Pattern pattern = Pattern.compile("^(\\d+.)");
					Matcher matcher = pattern.matcher(questionContent);
					if (matcher.find()) {
						String num = matcher.group(0);
						question = questionContent.substring(num.length(),
								questionContent.length());
						num = num.substring(0, num.length() - 1);
						question = "<span class=\"da_6\">" + num + "</span>"
								+ question;

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Tags 1, 3, 4 and 5 run the same steps: the lecture button when videoURL is
				// non-empty and not the text "null", revealing answers after submission or a
				// previous answer, the knowledge block, creat, Y/N to A/B, and restoring the user
				// answer. The last setStorage2 argument is true below paperAnserNum and otherwise
				// isBuy.
				if ("1".equals(chapterTag) || "3".equals(chapterTag)
						|| "4".equals(chapterTag)) {
					if ((videoURL != null) && !videoURL.equals("")
							&& !videoURL.equals("null")) {
						myDoWebView.loadUrl("javascript:jiangjie()");
					}
					if (cb != null) {
						if (isJiaojuan || (cb.getmAnswer() != null && !""
								.equals(cb.getmAnswer()))) {
							myDoWebView.loadUrl("javascript:showDA()");
						}

						if ((knowledgeString != null)
								&& !"".equals(knowledgeString)) {
							myDoWebView.loadUrl("javascript:showKaoDian()");
						}

						myDoWebView.loadUrl("javascript:creat('"
								+ StringEscapeUtils.escapeJavaScript(selectAnswer)
								+ "',' " + StringEscapeUtils.escapeJavaScript(question)
								+ "','" + StringEscapeUtils.escapeJavaScript(answer)
								+ "','" + StringEscapeUtils.escapeJavaScript(questionAnalysis)
								+ "','" + StringEscapeUtils.escapeJavaScript(knowledgeString)
								+ "')");

						if ("Y".equals(cb.getAnswer())) {
							cb.setAnswer("A");
						} else if ("N".equals(cb.getAnswer())) {
							cb.setAnswer("B");
						}

						if ((cb.getmAnswer() != null)
								&& (cb.getmAnswer().trim().length() != 0)) {
							myDoWebView.loadUrl("javascript:setStorage2('"
									+ StringEscapeUtils.escapeJavaScript(cb.getmAnswer())
									+ "','"
									+ StringEscapeUtils.escapeJavaScript(cb.getAnswer())
									+ "','"
									+ (index >= paperAnserNum ? isBuy : true)
									+ "')");
						}
					}
				} else if ("5".equals(chapterTag)) {
					if ((videoURL != null) && !videoURL.equals("")
							&& !videoURL.equals("null")) {
						myDoWebView.loadUrl("javascript:jiangjie()");
					}
					if (cb != null) {
						if (isJiaojuan || (cb.getmAnswer() != null && !""
								.equals(cb.getmAnswer()))) {
							myDoWebView.loadUrl("javascript:showDA()");
						}
						if ((knowledgeString != null)
								&& !"".equals(knowledgeString)) {
							myDoWebView.loadUrl("javascript:showKaoDian()");
						}

						myDoWebView.loadUrl("javascript:creat('"
								+ StringEscapeUtils.escapeJavaScript(selectAnswer)
								+ "',' " + StringEscapeUtils.escapeJavaScript(question)
								+ "','" + StringEscapeUtils.escapeJavaScript(answer)
								+ "','" + StringEscapeUtils.escapeJavaScript(questionAnalysis)
								+ "','" + StringEscapeUtils.escapeJavaScript(knowledgeString)
								+ "')");

						if ("Y".equals(cb.getAnswer())) {
							cb.setAnswer("A");
						} else if ("N".equals(cb.getAnswer())) {
							cb.setAnswer("B");
						}

						if ((cb.getmAnswer() != null)
								&& (cb.getmAnswer().trim().length() != 0)) {
							myDoWebView.loadUrl("javascript:setStorage2('"
									+ StringEscapeUtils.escapeJavaScript(cb.getmAnswer())
									+ "','"
									+ StringEscapeUtils.escapeJavaScript(cb.getAnswer())
									+ "','"
									+ (index >= paperAnserNum ? isBuy : true)
									+ "')");
						}
					}
				} else if ("2".equals(chapterTag)) {
					// For tag 2, creat runs before the other steps.
					myDoWebView.loadUrl("javascript:creat('"
							+ StringEscapeUtils.escapeJavaScript(selectAnswer)
							+ "',' " + StringEscapeUtils.escapeJavaScript(question)
							+ "','" + StringEscapeUtils.escapeJavaScript(answer)
							+ "','" + StringEscapeUtils.escapeJavaScript(questionAnalysis)
							+ "','" + StringEscapeUtils.escapeJavaScript(knowledgeString) + "')");

					if ((videoURL != null) && !videoURL.equals("")
							&& !videoURL.equals("null")) {
						myDoWebView.loadUrl("javascript:jiangjie()");
					}
					if (cb != null) {
						if (isJiaojuan || (cb.getmAnswer() != null && !""
								.equals(cb.getmAnswer()))) {
							myDoWebView.loadUrl("javascript:showDA()");
						}
						if ("Y".equals(cb.getAnswer())) {
							cb.setAnswer("A");
						} else if ("N".equals(cb.getAnswer())) {
							cb.setAnswer("B");
						}
						if ((knowledgeString != null)
								&& !"".equals(knowledgeString)) {
							myDoWebView.loadUrl("javascript:showKaoDian()");
						}
						if ((cb.getmAnswer() != null)
								&& (cb.getmAnswer().trim().length() != 0)) {
							myDoWebView.loadUrl("javascript:setStorage2('"
									+ StringEscapeUtils.escapeJavaScript(cb.getmAnswer())
									+ "','"
									+ StringEscapeUtils.escapeJavaScript(cb.getAnswer())
									+ "','"
									+ (index >= paperAnserNum ? isBuy : true)
									+ "')");
						}
					}
				}
			}
		});

	}

	/**
	 * 更新viewPager里面的webveiw
	 * 
	 * @param i
	 */
	public void setQuestion(int i) {
		// index is assigned before setCurrentItem, so the resulting onPageSelected sees index ==
		// position and does not step again. Requires cardViewList to be as long as cloneList and i
		// to be inside it. Null slots are replaced with remove and add to keep every position.
		index = i;

		if (index > 0) {
			if (cardViewList.get(index - 1) == null) {
				View cardView = inflater.inflate(
						R.layout.view_do_tiku_viewpager_item, null, false);

				addWebViewListenner((WebView) cardView
						.findViewById(R.id.content),
						(WebView) cardView.findViewById(R.id.do_webview));
				cardViewList.remove(index - 1);
				cardViewList.add(index - 1, cardView);
			}
		}

		if (cardViewList.get(index) == null) {
			View cardView = inflater.inflate(
					R.layout.view_do_tiku_viewpager_item, null, false);
			addWebViewListenner((WebView) cardView.findViewById(R.id.content),
					(WebView) cardView.findViewById(R.id.do_webview));
			cardViewList.remove(index);
			cardViewList.add(index, cardView);
		}

		if (index < cloneList.size() - 1) {
			if (cardViewList.get(index + 1) == null) {
				View cardView = inflater.inflate(
						R.layout.view_do_tiku_viewpager_item, null, false);
				addWebViewListenner((WebView) cardView
						.findViewById(R.id.content),
						(WebView) cardView.findViewById(R.id.do_webview));
				cardViewList.remove(index + 1);
				cardViewList.add(index + 1, cardView);
			}

		}

		viewPagerAdapter.notifyDataSetChanged();
		viewPager.setCurrentItem(index);

		cb = cloneList.get(index);

		requestQuestion();

	}

	/** 确定提醒对话框 **/
	public static Dialog showAlert(Context context, String title,
			String content, String yesText, View.OnClickListener yesClick) {
		// Shows a one-button alert and returns it. A null or empty yesText hides the only button.
		LayoutInflater factory = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = factory.inflate(R.layout.dialog_alert, null);

		TextView titleView = (TextView) view.findViewById(R.id.alert_title);
		titleView.setText(title);
		TextView contentView = (TextView) view.findViewById(R.id.alert_content);
		contentView.setText(content);
		Button yes = (Button) view.findViewById(R.id.alert_yes);
		Button no = (Button) view.findViewById(R.id.alert_no);
		no.setVisibility(View.GONE);

		final Dialog alert = new Dialog(context, R.style.alertdialog);
		alert.setContentView(view);
		if (yesText != null && !"".equals(yesText)) {
			yes.setText(yesText);
			yes.setOnClickListener(yesClick);
		} else {
			yes.setVisibility(View.GONE);
		}

		alert.show();

		return alert;
	}

	/**
	 * 提醒对话框
	 */
	public void showNoticeDialog(String message) {
		// Its only button finishes the activity.
		newDialog = showAlert(BaseCollectActivity.this, "温馨提示", message, "确认",
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						BaseCollectActivity.this.finish();
					}

				});
	}

	/**
	 * 获取要做的收藏题的typeNameTow
	 * 
	 * @return
	 */
	public ArrayList<String> getTypeNameTowList(CollectBean collBean) {
		// Distinct section names of collected rows, in first-seen cursor order. The bean's
		// question ID is matched against the tiku_id column.
		ArrayList<String> list = new ArrayList<String>();

		String sql = "select typeNameTow from answer_card where tiku_id =? and chapterID=? and isCollect=?";
		String[] selectionArgs = { collBean.getQuestionID(),
				collBean.getChapterID(), ISCOLLECT };

		Cursor cursor = onLineDBHelper.getWritableDatabase().rawQuery(sql,
				selectionArgs);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String typeNameTow = cursor.getString(cursor.getColumnIndex("typeNameTow"));
				if (!list.contains(typeNameTow)) {
					Logger.d("", typeNameTow);
					list.add(typeNameTow);
				}
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * 获取收藏题
	 * 
	 * @return
	 */
	public ArrayList<CardBean> getCardBeanList(CollectBean collBean,
			String typeNameTow) {
		// Builds a card for every collected row of the section. State and isRight are set to "0"
		// whatever was stored, so each list starts unanswered and unmarked.
		ArrayList<CardBean> list = new ArrayList<CardBean>();

		String sql = "select * from answer_card where tiku_id =? and chapterID=? and typeNameTow=? and isCollect=?";
		String[] selectionArgs = { collBean.getQuestionID(),
				collBean.getChapterID(), typeNameTow, ISCOLLECT };

		Cursor cursor = onLineDBHelper.getWritableDatabase().rawQuery(sql,
				selectionArgs);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				CardBean cardBean = new CardBean();
				cardBean.setTikuID(cursor.getString(cursor.getColumnIndex("tiku_id")));
				cardBean.setChapterTag(cursor.getString(cursor.getColumnIndex("chapterTag")));
				cardBean.setChapterType(cursor.getString(cursor.getColumnIndex("chapterType")));
				cardBean.setChapterTypeName(cursor.getString(cursor.getColumnIndex("chapterTypeName")));
				cardBean.setChapterId(cursor.getString(cursor .getColumnIndex("chapterID")));
				cardBean.setChapterName(cursor.getString(cursor .getColumnIndex("chapterName")));
				cardBean.setHasParent(cursor.getString(cursor .getColumnIndex("hasParent")));
				cardBean.setqID(cursor.getString(cursor.getColumnIndex("qID")));
				cardBean.setTypeName(cursor.getString(cursor .getColumnIndex("typeName")));
				cardBean.setTypeNameTow(cursor.getString(cursor.getColumnIndex("typeNameTow")));
				cardBean.setState("0");
				cardBean.setAnswer(cursor.getString(cursor .getColumnIndex("answer")));
				cardBean.setIsCollect(cursor.getString(cursor .getColumnIndex("isCollect")));
				cardBean.setTypeNum(cursor.getInt(cursor.getColumnIndex("typeNum")));
				cardBean.setQuestionNum(cursor.getInt(cursor .getColumnIndex("questionNum")));
				cardBean.setIsRight("0");
				cardBean.setStartTime(cursor.getString(cursor.getColumnIndex("startTime")));
				cardBean.setEndTime(cursor.getString(cursor.getColumnIndex("endTime")));
				cardBean.setPoint(cursor.getString(cursor.getColumnIndex("point")));
				list.add(cardBean);
			}
			cursor.close();
		}
		return list;
	}
}
