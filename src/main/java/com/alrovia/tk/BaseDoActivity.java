/*
 * Shows one paper of questions as ViewPager pages, each page a pair of WebViews filled from HTML
 * templates in the assets, and keeps the user's answers, marks and favourites in a local database
 * and on a server. requestData fetches the answer sheet, getJsonData turns it into cloneList,
 * allUnits and typeNames, and setQuestion inflates the current page and its neighbours before
 * requestQuestion fills it from the network through getQuestion or from the hasLoadCardMap cache.
 * The rendering steps setBiaoshi, savaQData and loadData all read and rewrite the same
 * per-question fields, and the page scripts later call back through the interface named by
 * WEBINTERFACE, so the order of those steps matters. Changed cards gather in submitQueue and are
 * posted by submitRec on the exit paths, and lastUpdata stamps the end time. onCreate leaves the
 * views, pd, tiku_id, chapterID and paperType unset, so initView and requestData must run after
 * those are assigned.
 */
package com.alrovia.tk;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrovia.BookWebActivity;
import com.alrovia.PayActivity;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.sc.tk.tiku.activity.SeeImgActivity;
import com.alrovia.bean.BookBean;
import com.alrovia.net.HttpUtil;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.tk.bean.CardBean;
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
import com.alrovia.util.NetUtil;
import com.alrovia.util.PostResquest;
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
 * The activity is its own click, touch, checked-change, gesture and page-change listener, so
 * onClick and onCheckedChanged tell their sources apart by view id.
 */
@SuppressLint({ "HandlerLeak", "SetJavaScriptEnabled", "JavascriptInterface" })
@TargetApi(19)
public class BaseDoActivity extends BaseActivity implements View.OnClickListener,
		View.OnTouchListener, CompoundButton.OnCheckedChangeListener,
		GestureDetector.OnGestureListener, ViewPager.OnPageChangeListener {
	// Set to this in onCreate and used as the context for the dip-to-pixel conversions of the
	// arrow icons.
	private Activity mContext;

	/**
	 * 题库名称
	 */
	String questionName;
	/**
	 * 价格
	 */
	String price;
	// Comes from the "tag" intent extra; "1", "3" and "4" are practice modes, "5" is wrong
	// questions and "2" is a paper, and the value decides footer visibility, what going back does
	// and how a page is filled.
	String chapterTag;
	String menuManageButtonID;
	String pic;

	public LayoutInflater inflater;
	/**
	 * 是否已购买题库
	 */
	boolean isBuy;

	int width; // 屏幕宽度
	int height; // 屏幕高度
	// Prev and next arrow icons in enabled and disabled forms; onCreate gives each a 20dp square
	// bound, and setStatement picks a form from the current index.
	private Drawable can_golast;
	private Drawable can_gonext;
	private Drawable no_golast;
	private Drawable no_gonext;

	/********************* 头部view信息 *********************/
	ImageButton moreBtn;
	TextView titleTv;
	private TextView questionTv;
	/************** 答题区域view信息 *****************/
	LinearLayout holderLinear;
	public ViewPager viewPager;
	MultiDirectionSlidingDrawer msd;

	/***************** 底部view信息 ******************/
	LinearLayout lxLayout;// 练习类型显示的布局
	TextView doLastTv, doAnswerTv, doNextTv;// 上一题切换按钮,看答案按钮,下一题切换按钮
	CheckBox doMarkCb, doCollectCb;// 标记和收藏的按钮
	/** cb 当前题的对象,tiku_id 题库ID,chapterID 试卷ID,mAnswer 做的答案 */
	CardBean cb;
	// Fields of the question now on screen; getQuesJsonData or getLocalData fills them, and
	// loadData, getHtmlString and the onPageFinished callbacks read them, so they always describe
	// whichever card was loaded last.
	String tiku_id, chapterID, qNO, questionContent, questionAnalysis, answer;
	// The user's stored answer for the current card, read back from the database through tiku,
	// chapter and question ids.
	String mAnswer;
	// Copied onto the current card by savaQData.
	String hasParent;

	// Sent with the answer-sheet request and stored on each card as its chapter type.
	String paperType;

	/****************** popupWindow的view信息 *****************/
	private PopupWindow morePopupwindow;
	private View morePopView;
	private TextView textView_anwserCard, textView_Mark, textView_Collect,
			textView_Reset, textView_Setting, textView_FeedBack,
			textView_Living;
	private RelativeLayout rl_textView_anwserCard, rl_textView_Mark,
			rl_textView_Collect, rl_textView_Reset, rl_textView_Setting,
			rl_textView_FeedBack, rl_textView_Living;
	// Section names in nodeList order; a section's position here is also its position in allUnits
	// and descs.
	ArrayList<String> typeNames = new ArrayList<String>();
	ArrayList<UnitAdapter> adapterList = new ArrayList<UnitAdapter>();

	/** 需要动态添加到viewpager的视图 */
	public DoTiKuViewpagerAdapter viewPagerAdapter;

	/** 标志当前是在第几道题 */
	int index = 0;

	// Count of leading questions whose video may be played without a purchase; playVideo checks
	// index > allowVideoNum - 1, so with 3 the indexes 0, 1 and 2 can play and with 0 none can.
	int allowVideoNum = 0;

	// Reader settings from Preferences: slot 0 is a font step, slot 1 a text colour choice, slot 2
	// a background theme and slot 3 the screen brightness saved on exit.
	int[] setInfo;

	/** 与设置有关的文字颜色,大小,背景 */
	String size = "18px";
	String color = "#000000";
	String bgColor = "#efeff4";

	// Server record id from an earlier submit, read per paper before each submit and sent back
	// both as ugID and inside the token; null is turned into an empty string.
	String ugid = "";
	boolean isFirst = true;
	String questionCount;
	// startTime is stamped onto every card built from the answer sheet, and endTime is written to
	// the answer_card row by lastUpdata.
	String startTime;
	String endTime;
	String htmlString;
	// doQuestionTime is set once in onCreate in milliseconds; submitRec sets consumeTime to now
	// minus that start, and both go to the server in whole seconds.
	long consumeTime, doQuestionTime;
	String selectAnswer;
	// True once the paper has been handed in: answers are then shown on every page, the footer is
	// visible in paper mode, and onDestroy skips lastUpdata.
	boolean isJiaojuan = false;
	// 视频的路径
	String videoURL;
	String videoImageUrl;

	/**
	 * 练习的标签类型
	 */
	private LinearLayout questionTvLayout;
	/**
	 * 未购买时可看答案的题数
	 */
	int paperAnserNum = 5;
	/**
	 * 与章节内容有关的变量
	 */
	String typeName;
	/**
	 * 试题分数
	 */
	String questionScore;
	/**
	 * 父内容
	 */
	String questionContentParent;
	String typeNameSon;
	String chapterName;
	String chapterTypeName;
	View view;

	/***************** 弹出的对话框对象 ******************/
	private Dialog dialog;
	/***************
	 * 题时列表
	 ******************/
	ArrayList<ArrayList<CardBean>> allUnits = new ArrayList<ArrayList<CardBean>>();
	/** 复制试卷 */
	ArrayList<CardBean> cloneList = new ArrayList<CardBean>();
	// Cards changed since the last submit; requestQuestion reloads it from the database for the
	// current paper, and myQueueAddCard keeps one entry per question id with the latest change at
	// the end.
	ArrayList<CardBean> submitQueue = new ArrayList<CardBean>();
	OnLineDBHelper onLineDBHelper;

	/********** 与解析有关的表更对象 **************/
	String liString;
	private String kString;
	// Section descriptions parallel to typeNames, with an empty string where a node has no desc.
	ArrayList<String> descs = new ArrayList<String>();
	// loadData shows and reloads the parent-content page only when the parent text differs from
	// this value.
	String tempQuestionContentParent;

	// 付费提示区域
	LinearLayout rl_paymsg;
	// Looked up from the current page's view each time the show-answer button is pressed before
	// purchase.
	RelativeLayout tv_paymsg2, tv_paymsg4;

	// onTouch forwards events here, and each gesture callback below returns false, so no gesture
	// consumes an event.
	GestureDetector mGestureDetector;
	// Name under which this activity is exposed to the scripts of both WebViews on every page.
	public final String WEBINTERFACE = "do_question";
	Handler mHandler;
	// One slot per question, null until that page is inflated; slots are filled by a remove and an
	// add at the same index, so the size stays equal to cloneList and the pager adapter built on
	// it keeps its positions.
	public List<View> cardViewList = new LinkedList<View>();
	// Bound to the main looper in onCreate and used to bring network results from worker tasks
	// back to the UI thread.
	public Handler handler;
	// Cleared in onDestroy; requestQuestion and the getQuestion callback do nothing once it is
	// false, so late results do not touch torn-down views.
	boolean isAlive = true;
	// Card states combine two flags: answered adds 1 and marked adds 2, giving 0 neither, 1
	// answered, 2 marked and 3 both.
	final String UNANSWER_UNMARK = "0";
	final String ANSWERED_UNMARK = "1";
	final String UNANSWER_MARKED = "2";

	final String ANSWERED_MARKED = "3";
	// Favourite flag of a card, "0" for not saved and "1" for saved.
	final String UNCOLLECT = "0";
	final String ISCOLLECT = "1";
	Dialog newDialog;

	public LivingUtils livingUtils;
	CustomDialog payDialog;
	// Link template for a knowledge point with {0} for the point name and {1} for the question id;
	// getQuesJsonData swaps in the response's KPQueryUrl when one is present.
	public String KNOWURL = "http://centerp.learnhub.example/Topper/ProductAbout/KnowledgePointDetail.aspx?action=knowledge_list&display=text&ver=3&back=no&name={0}&excludeID={1}";

	// Progress dialog shown while a question loads; getQuesJsonData dismisses it in its finally
	// block.
	ProgressDialog pd;

	private View topView;
	private View tkAudio;
	private ArrayList<String> knowledgeList;
	private String knowledgeString;
	// Parsed questions keyed by question id, so returning to a page skips the network; the reset
	// action in the more menu clears it.
	private HashMap<String, OnLineCardBean> hasLoadCardMap = new HashMap<String, OnLineCardBean>();
	String meadiaType = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Loads the arrow icons and both templates, reads the shared purchase and price values
		// from Constants and the intent extras, and starts the practice clock.
		super.onCreate(savedInstanceState);
		mContext = this;

		try {

			// setCompoundDrawables draws an icon only with the bounds already set on it, so each
			// arrow gets a 20dp square here; if loading throws, the remaining icons stay null.
			can_golast = getResources().getDrawable(R.drawable.do_left_dir);
			can_golast.setBounds(0, 0, DensityUtil.dip2px(mContext, 20),
					DensityUtil.dip2px(mContext, 20));
			no_golast = getResources().getDrawable(R.drawable.do_left_dir_no);
			no_golast.setBounds(0, 0, DensityUtil.dip2px(mContext, 20),
					DensityUtil.dip2px(mContext, 20));
			can_gonext = getResources().getDrawable(R.drawable.do_right_dir);
			can_gonext.setBounds(0, 0, DensityUtil.dip2px(mContext, 20),
					DensityUtil.dip2px(mContext, 20));
			no_gonext = getResources().getDrawable(R.drawable.do_right_dir_no);
			no_gonext.setBounds(0, 0, DensityUtil.dip2px(mContext, 20),
					DensityUtil.dip2px(mContext, 20));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		inflater = LayoutInflater.from(this);
		try {
			// Each template is read in its own try, so a missing knowledge template does not stop
			// the option template from loading.
			liString = getMuBan("limoban.txt");
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			kString = getMuBan("knowledge.txt");
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Start of the session in milliseconds; submitRec measures consumeTime from here.
		doQuestionTime = System.currentTimeMillis();
		isAlive = true;
		width = Constants.WIDTH;
		height = Constants.HEIGHT;
		price = Constants.onLinePrice;
		// Purchase state comes from the shared Constants value, where "1" means bought.
		isBuy = Constants.onLineIsBuy.equals("1") ? true : false;
		questionCount = Constants.onLineCount;
		Intent intent = getIntent();
		questionName = intent.getStringExtra("questionName");
		pic = intent.getStringExtra("pic");
		chapterTag = intent.getStringExtra("tag");
		onLineDBHelper = OnLineDBHelper.getInstance(this);
		menuManageButtonID = intent.getStringExtra("MenuManageButtonID");
		// Starts empty; getJsonData fills in the tiku id, paper id and count before any progress
		// is read or written.
		paperBean = new OnLinePaperBean();
		// Handler on the main looper that getQuestion and requestData use to post their parsed
		// results.
		handler = new Handler(getMainLooper());

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// Handles the purchase reply: status "1" marks the question bank bought in this activity, in
	// the shared Constants value and in the local download records; null or empty data is ignored.
	public void update(String data) {
		if (data == null || data.equals(""))
			return;
		try {
			JSONObject json = new JSONObject(data);
			String status = json.getString("status");
			// Reading info only checks that it is present: a reply without it throws, and the
			// exception is caught before the purchase state changes.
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

	// Binds the header, question-type bar, pager and footer and makes this activity their
	// listener; getSetInfo colours lxLayout, the pager and the footer buttons, so it has to come
	// after they are found.
	@SuppressLint("SetJavaScriptEnabled")
	public void initView() {
		tkAudio = findViewById(R.id.tiku_audio);
		topView = findViewById(R.id.tiku_do_top);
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

	// Formats the current time as year/month/day hours:minutes:seconds into startTime.
	@SuppressLint("SimpleDateFormat")
	public void setStartTime() {
		long second = System.currentTimeMillis();
		Date date = new Date(second);
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		startTime = format.format(date);
	}

	// Same as setStartTime but into endTime, with three spaces between date and time.
	@SuppressLint("SimpleDateFormat")
	public void setEndTime() {
		long second = System.currentTimeMillis();
		Date date = new Date(second);
		SimpleDateFormat format = new SimpleDateFormat(
				"yyyy/MM/dd   HH:mm:ss");
		endTime = format.format(date);
	}

	// Compares the user's answer with the correct one character for character: "AC" against "AC"
	// gives "1", "A" against "AC" gives "-1", and a null user answer leaves isRight as it was.
	public void setIsRight(CardBean bean) {
		if (bean.getmAnswer() != null) {
			if (bean.getmAnswer().equals(bean.getAnswer())) {
				bean.setIsRight("1");
			} else
				bean.setIsRight("-1");
		}
	}

	// Brings the page at index up to date for cb: state from the database, the mark checkbox, then
	// either a network fetch or a redraw from the cache.
	public void requestQuestion() {
		// 设置标记
		String qId = cb.getqID();
		if (isAlive) {
			// The submit queue is replaced by the database copy for this paper, so edits kept only
			// in memory before this point are not carried over.
			onLineDBHelper.getStateAndRight(cb);
			submitQueue = onLineDBHelper.getSubmitCard(cb.getTikuID(),
					cb.getChapterId());
			// Detaching the listener stops the setChecked calls below from running
			// onCheckedChanged, which would queue the card for submit and write to the database.
			doMarkCb.setOnCheckedChangeListener(null);
			if ("2".equals(cb.getState()) || "3".equals(cb.getState())) {
				doMarkCb.setText("取消标记");
				doMarkCb.setChecked(true);

			} else {
				doMarkCb.setText("标记");
				doMarkCb.setChecked(false);
			}
			doMarkCb.setOnCheckedChangeListener(this);
			// 强制刷新
			doMarkCb.refreshDrawableState();

			if (!hasLoadCardMap.containsKey(qId)) {
				// 请求网络获取数据
				getQuestion(qId);
				// The progress dialog opens after the task is queued, and getQuesJsonData closes
				// it when the reply is parsed.
				if (pd != null && isAlive)
					pd.show();
			} else {
				// 从本地加载数据
				getLocalData();
				// Same order as after a network load: number the stem, copy the fields into cb,
				// then render the page.
				setBiaoshi();
				savaQData();

				// 用html加载数据
				loadData();
				setStatement();
				showAnswser();
			}
		}
	}

	// Runs getData on a data-task worker and posts the reply to the main thread, where it is
	// parsed and drawn.
	public void getQuestion(final String iQId) {
		TaskManagerFactory.createDataTaskManager().addTask(new ITask() {

			@Override
			public void onTaskNumChanged(int taskNum) {
			}
			@Override
			public void execute() {
				final String data = getData(BaseDoActivity.this, iQId);

				handler.post(new Runnable() {

					@Override
					public void run() {
						// The reply is dropped when the activity has ended or the user has moved
						// on, which shows as cb holding a different question id than the one
						// requested.
						if (isAlive && cb != null && iQId.equals(cb.getqID())) {
							if (data != null) {
								// A paper with a single question hides both arrows.
								if (cloneList.size() == 1) {
									doLastTv.setVisibility(View.INVISIBLE);
									doNextTv.setVisibility(View.INVISIBLE);
								}

								// Practice, wrong-question mode and a handed-in paper show the
								// footer; a paper not yet handed in leaves it as it was.
								if ("1".equals(chapterTag)
										|| "3".equals(chapterTag)
										|| "4".equals(chapterTag)) {// 章节联系，强化，模考
									lxLayout.setVisibility(View.VISIBLE);
								} else if ("5".equals(chapterTag)) {// 错题
									lxLayout.setVisibility(View.VISIBLE);
								} else if ("2".equals(chapterTag)
										&& isJiaojuan) {// 试题恢复交卷
									lxLayout.setVisibility(View.VISIBLE);
								}

								getQuesJsonData(data);

								setStatement();
								showAnswser();
							} else {
								// A null reply only closes the progress dialog, so the page stays
								// blank.
								pd.dismiss();
							}
						}
					}
				});
			}
		});
	}

	// Posts the shared parameters plus method "Questions", the question id and a token, the
	// 32-character MD5 of "Questions_", the id and a fixed suffix, and returns the reply with any
	// byte order mark removed.
	private String getData(Context context, String iQId) {
		ArrayList<NameValuePair> params = ToolsUtil.getPublicParams(context);
		params.add(new BasicNameValuePair("method", "Questions"));
		params.add(new BasicNameValuePair("id", iQId));
		params.add(new BasicNameValuePair("token", MD5Util
				.md5To32("Questions_" + iQId + "_TOKEN_SALT")));
		String result = HttpUtil.requestByPost(context,
				"http://app.learnhub.example/TK/TKQuestionsHandle.ashx", params);
		return JSONTokener(result);
	}

	// Drops a leading U+FEFF so JSONObject can parse the text; null comes back as null and text
	// without a mark comes back unchanged.
	public static String JSONTokener(String in) {
		// consume an optional byte order mark (BOM) if it exists
		if (in != null && in.startsWith("\ufeff")) {
			in = in.substring(1);
		}
		return in;
	}

	/**
	 * 从内存中获取数据
	 */
	private void getLocalData() {
		// Called only after requestQuestion has found the question id in the cache.
		OnLineCardBean onlineCardBean = hasLoadCardMap.get(cb.getqID());
		qNO = onlineCardBean.getQNO();
		typeName = onlineCardBean.getTypeName();
		selectAnswer = onlineCardBean.getSelectAnswer();
		answer = onlineCardBean.getAnswer();
		// Audio is stopped only when neither the stem nor the parent content carries the same
		// audio as before, so sub-questions sharing a parent keep playing.
		if (!Utils.isSameAudio(questionContent,
				onlineCardBean.getQuestionContent())
				&& !Utils.isSameAudio(questionContentParent,
						onlineCardBean.getQuestionContentParent())) {
			stoptkAudio();
		}
		questionContent = onlineCardBean.getQuestionContent();
		questionAnalysis = onlineCardBean.getQuestionAnalysis();
		videoURL = onlineCardBean.getVideoUrl();
		questionScore = onlineCardBean.getQuestionScore();
		questionContentParent = onlineCardBean.getQuestionContentParent();
		typeNameSon = onlineCardBean.getTypeNameSon();
		knowledgeString = onlineCardBean.getKnowledgeString();

		// The user's answer comes from the database rather than the cache, so an answer given
		// after the question was cached is picked up.
		mAnswer = onLineDBHelper.getmAnswerFromDB(cb.getTikuID(),
				cb.getChapterId(), cb.getqID());
		if (mAnswer != null && !"".equals(mAnswer)) {
			cb.setmAnswer(mAnswer);
		}
		onLineDBHelper.getStateAndRight(cb);
	}

	/**
	 * 初始化题干部分,解析部分,和特别的做题部分
	 * 
	 * @param webContent
	 */
	public void getQuesJsonData(String webContent) {
		// Fills the current-question fields from the reply, renders the page and caches the
		// values; a status other than 1 shows the server's info text and closes the activity, and
		// the finally block closes the progress dialog on every path.
		try {
			JSONObject jo = new JSONObject(webContent);
			Logger.e("jo", jo.toString());
			int status = jo.getInt("status");
			String info = jo.getString("info");
			if (status == 1) {
				// ------------------------------------------------------------
				// ------初始化前的准备------------------------------------------
				// ------------------------------------------------------------
				String data = jo.getString("data");
				JSONObject jo2 = new JSONObject(data);
				qNO = jo2.getString("qNO");
				typeName = jo2.getString("typeName");
				selectAnswer = jo2.getString("selectAnswer");
				answer = jo2.getString("answer");
				answer = removeBR(answer);
				// The previous stem and parent are kept in qc and acp so the audio check further
				// down can compare old with new.
				String qc = questionContent;
				questionContent = jo2.getString("QuestionContent");
				questionContent = Utils.replaceOnYpPath(questionContent);
				questionAnalysis = jo2.getString("QuestionAnalysis");
				questionAnalysis = removeBR(questionAnalysis);
				videoURL = jo2.getString("videoURL");
				questionScore = jo2.getString("QuestionScore");
				String acp = questionContentParent;
				// Optional keys that are absent are set to an empty string so values from the
				// previous question are not carried over.
				if (jo2.has("QuestionContentParent")) {
					questionContentParent = jo2
							.getString("QuestionContentParent");
					questionContentParent = Utils
							.replaceOnYpPath(questionContentParent);
				} else {
					questionContentParent = "";
				}
				// 小题类型
				if (jo2.has("typeNameSon")) {
					typeNameSon = jo2.getString("typeNameSon");
				} else {
					typeNameSon = "";
				}
				// 知识点的跳转地址
				if (jo2.has("KPQueryUrl")) {
					// The link template is replaced only when the reply has KPQueryUrl, so
					// otherwise the value from an earlier question stays.
					KNOWURL = jo2.getString("KPQueryUrl");
				}
				if (jo2.has("videoImageUrl")) {
					videoImageUrl = jo2.getString("videoImageUrl");
				} else {
					videoImageUrl = "";
				}
				// Non-empty knowledge points are joined with ";", so ["a", "", "b"] gives "a;b";
				// getKnowledgeString splits them again.
				knowledgeString = "";
				if (jo2.has("Knowledge")) {
					JSONArray ja = jo2.getJSONArray("Knowledge");
					knowledgeList = new ArrayList<String>();
					for (int k = 0; k < ja.length(); k++) {
						if (ja.getString(k) != null
								&& !"".equals(ja.getString(k))) {
							knowledgeList.add(ja.getString(k));
							if (knowledgeString.length() > 0) {
								knowledgeString += ";";
							}
							knowledgeString += ja.getString(k);
						}
					}

				}
				// 获取数据库中的mAnswer值
				mAnswer = onLineDBHelper.getmAnswerFromDB(cb.getTikuID(),
						cb.getChapterId(), cb.getqID());
				// 对题干和解析 替换在线的图片
				questionContent = Utils.replaceImageOnline(questionContent);
				questionAnalysis = Utils.replaceImageOnline(questionAnalysis);
				questionContentParent = Utils
						.replaceImageOnline(questionContentParent);
				if (!Utils.isSameAudio(qc, questionContent)
						&& !Utils.isSameAudio(acp, questionContentParent)) {
					stoptkAudio();
				}
				selectAnswer = Utils.replaceImageOnline(selectAnswer);
				answer = Utils.replaceImageOnline(answer);

				// ------------------------------------------------------------
				// ------处理各种数据--------------------------------------------
				// ------------------------------------------------------------

				// 答题区域的表更
				setBiaoshi();

				// 保存解析和题干信息
				savaQData();

				// 用html加载数据
				loadData();

				// 保存到内存中
				hasLoadCardMap.put(cb.getqID(), new OnLineCardBean(qNO,
						typeName, selectAnswer, answer, mAnswer,
						questionContent, questionAnalysis, videoURL,
						questionScore, questionContentParent, typeNameSon,
						knowledgeString));
			} else {
				Toast.makeText(BaseDoActivity.this, info, Toast.LENGTH_SHORT)
						.show();
				finish();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			if (pd != null)
				pd.dismiss();
		}

	}

	// Draws the current question into the page at index, which setQuestion must have inflated; the
	// annotation also lets page scripts call it.
	@JavascriptInterface
	public void loadData() {
		View cardView = cardViewList.get(index);
		ScrollView itemScrollContext = (ScrollView) cardView
				.findViewById(R.id.content_scrollView);
		ScrollView itemScrollDo = (ScrollView) cardView
				.findViewById(R.id.do_scrollView);
		WebView itemQuestionWebView = (WebView) cardView
				.findViewById(R.id.content);
		WebView itemDoWebView = (WebView) cardView
				.findViewById(R.id.do_webview);
		itemQuestionWebView.setBackgroundColor(Color.parseColor(bgColor));
		itemDoWebView.setBackgroundColor(Color.parseColor(bgColor));
		// 额外字区域字体的偏移变量
		int defaultSize = Integer.parseInt(size.substring(0, 2));
		itemQuestionWebView.getSettings().setDefaultFontSize(defaultSize);
		itemDoWebView.getSettings().setDefaultFontSize(defaultSize);

		// 处理图片大小
		float onePercentPx = width / 100f; // 1%相当于1-100屏幕总宽度对应的单位像素px
		float onePercentDip = DensityUtil.px2dip(getApplicationContext(), onePercentPx);
		String str = questionContent;
		str = str.replace(" ", "");
		// Matches are searched in a copy with all spaces removed, so the width and height
		// attributes sit next to each other as in width="50%"height=.
		String regexwidth = "width=\"([1-9]{1}[0-9]{0,4})%\"height=";// 匹配图片width百分比表达方式

		String regexheight = "height=\"([1-9]{1}[0-9]{0,4})%\"";// 匹配图片height百分比表达方式
		Pattern patternwidth = Pattern.compile(regexwidth);
		Pattern patternheight = Pattern.compile(regexheight);

		Matcher matcherwidth = patternwidth.matcher(str);
		while (matcherwidth.find()) {// 符合匹配的条件的图片
			String width = matcherwidth.group(0);
			double width2 = 0;
			try {
				width2 = Double.parseDouble(width.replace("width=\"", "")
						.replace("%\"height=", ""))
						* onePercentDip;
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			// A 50% width with onePercentDip at 3.6 becomes width="180%", and the replaceAll below
			// then drops the percent sign to leave width="180".
			questionContent = questionContent.replace(width.replace("height=",
					""), "width=\"" + (int) width2 + "%\"");
		}
		// Percentage heights are removed so each image keeps its proportions from the new width.
		Matcher matcherheight = patternheight.matcher(str);
		while (matcherheight.find()) {// 符合匹配的条件的图片
			String height = matcherheight.group(0);
			questionContent = questionContent.replace(height, "");
		}
		// 删除其他情况
		questionContent = questionContent.replaceAll(
				"(width|height)\\s*=\\s*\"(\\d+)%\"", "$1=\"$2\"");

		// The parent-content area starts hidden and is shown only when there is parent text
		// different from tempQuestionContentParent.
		itemScrollContext.setVisibility(View.GONE);
		itemQuestionWebView.loadUrl("javascript:textset('" + size + "','"
				+ color + "','" + bgColor + "')");

		if (questionContentParent != null && !questionContentParent.equals("")) {
			if (!questionContentParent.equals(tempQuestionContentParent)) {
				itemScrollContext.setVisibility(View.VISIBLE);
				itemQuestionWebView.loadUrl("file:///android_asset/tigan.html");
			}
		}

		// Single choice, answer, operate and typing pages are built here from a template and
		// loaded with the asset folder as base so relative files resolve; multi, fill and
		// evaluation multi load the bare template, and their data arrives later through
		// onPageFinished.
		if ("single".equals(typeName)) {
			Logger.d("", "单选题");
			htmlString = getHtmlString(questionContent, selectAnswer, answer,
					questionAnalysis, "choose.html");
			itemDoWebView.loadDataWithBaseURL("file:///android_asset/",
					htmlString, "text/html", "utf-8", null);
		} else if ("multi".equals(typeName)) {
			itemDoWebView
					.loadUrl("file:///android_asset/multablechoose.html");

		} else if ("judge".equals(typeName)) {// 判断本身分为true false ,对应
			// Judge answers become option letters to match the "正确|错误" option list: "Y" or "A"
			// becomes "A", and anything else, "N" included, becomes "B".
			if ("Y".equals(answer) || "A".equals(answer)) {// T
				answer = "A";// T
			} else
				answer = "B";// F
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
				} else
					answer = "B";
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
				// "Y" or "A" becomes the text for correct, "N" or "B" the text for wrong, and any
				// other value is shown as wrong followed by that value as the correction, so "X"
				// ends with ":X".
				if (answer != null) {
					if ("Y".equals(answer) || "A".equals(answer)) {
						answer = "正确";
					} else if (!("N".equals(answer) || "B".equals(answer)))
						answer = "错误    更改为:" + answer;
					else
						answer = "错误";
				}

				htmlString = getHtmlString(questionContent, "正确|错误", answer,
						questionAnalysis, "judgecurrent.html");
				itemDoWebView.loadDataWithBaseURL("file:///android_asset/",
						htmlString, "text/html", "utf-8", null);
			}
		} else if ("eva_single".equals(typeName)) {// 测试单选
			Logger.d("", "测试单选");
			htmlString = getHtmlString(questionContent, selectAnswer, answer,
					questionAnalysis, "choose.html");
			itemDoWebView.loadDataWithBaseURL("file:///android_asset/",
					htmlString, "text/html", "utf-8", null);
		} else if ("eva_multi".equals(typeName)) {// 测试多选
			Logger.d("", "测试多选");
			itemDoWebView
					.loadUrl("file:///android_asset/multablechoose.html");
		} else if ("judge_correct".equals(typeName)) {// 判断改错
			Logger.d("", "判断改错");
			if (answer != null) {
				if ("Y".equals(answer) || "A".equals(answer)) {
					answer = "正确";
				} else if (!("N".equals(answer) || "B".equals(answer)))
					answer = "错误    更改为:" + answer;
				else
					answer = "错误";
			}
			htmlString = getHtmlString(questionContent, "正确|错误", answer,
					questionAnalysis, "judgecurrent.html");
			itemDoWebView.loadDataWithBaseURL("file:///android_asset/",
					htmlString, "text/html", "utf-8", null);
		} else if ("operate".equals(typeName)) {// 操作
			Logger.d("", "操作题");
			htmlString = getHtmlString(questionContent, selectAnswer, answer,
					questionAnalysis, "answer.html");
			itemDoWebView.loadDataWithBaseURL("file:///android_asset/",
					htmlString, "text/html", "utf-8", null);
		} else if ("trping".equals(typeName)) {// 打字
			Logger.d("", "打字题");
			htmlString = getHtmlString(questionContent, selectAnswer, answer,
					questionAnalysis, "answer.html");
			itemDoWebView.loadDataWithBaseURL("file:///android_asset/",
					htmlString, "text/html", "utf-8", null);
		} else if ("voice".equals(typeName)) {// 语音
			Logger.d("", "语音题");
		}
		itemScrollDo.setVisibility(View.VISIBLE);

	}

	// Removes one leading "<br/>" and then one leading "<br />", so "<br/><br />x" becomes "x"
	// while "<br/><br/>x" keeps its second break.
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
	 * 设置标识
	 */
	public void setBiaoshi() {
		// Numbers the stem within its section: the sizes of the earlier sections are subtracted
		// from index + 1; with sections of 5 and 3 cards, index 6 has position 1 and becomes
		// question 7 - 5 = 2.
		int position = typeNames.indexOf(cb.getTypeNameTow());
		int count = 0;
		for (int i = 0; i < position; i++) {
			count += allUnits.get(i).size();
		}
		count = index + 1 - count;
		Logger.e("count", count + "");
		// The number is skipped only when the stem both holds a dot and starts with a digit, so a
		// cached stem that already reads "2.…" is not numbered twice.
		if (questionContent.indexOf(".") == -1
				|| !isNumeric(questionContent)) {
			questionContent = count + "." + questionContent;
		}
		titleTv.setText(chapterName);
		// The header gets the 0-based section position through arabNum2Chinese, the section name
		// and, when there is one, the description in full-width brackets.
		if (descs != null && !"".equals(descs.get(position))) {
			questionTv
					.setText(StringUtils.arabNum2Chinese(position)
							+ "、"
							+ cb.getTypeNameTow()
							+ "（"
							+ descs.get(position)
							+ "）");
		} else {
			questionTv.setText(StringUtils
					.arabNum2Chinese(position)
					+ "、" + cb.getTypeNameTow());
		}
	}

	/**
	 * 判断一个字符串是否以数字开头
	 * 
	 * @param str
	 * @return
	 */
	private boolean isNumeric(String str) {
		// matches() needs the whole string to fit and . does not match line breaks by default, so
		// a stem starting with digits but holding a newline counts as not numeric.
		Pattern pattern = Pattern.compile("^(\\d+)(.*)");
		Matcher matcher = pattern.matcher(str);
		return matcher.matches();
	}

	/**
	 * 解析题干,在试题中获取由答案和题干组成的HTML网页
	 * 
	 * @param questionContent
	 *            :题干
	 * @param selectAnswer
	 *            :选项
	 * @param answer
	 *            :答案
	 * @param questionAnalysis
	 *            :解析
	 * @param name
	 *            :需要创建网页的文件的地址
	 * @return:用户做的题HTML文件
	 */
	public String getHtmlString(String questionContent, String selectAnswer,
			String answer, String questionAnalysis, String name) {
		// Fills the named template's placeholders; a null stem leaves the result empty, so the
		// other replacements do nothing and an empty string is returned.
		String htmlData = "";
		if (questionContent != null) {
			try {
				htmlData = getMuBan(name);
				// The dot in this pattern is not escaped, so it takes any one character after the
				// digits; for "3.text" the num is "3." and the stem becomes a span around "3"
				// followed by "text".
				Pattern p = Pattern.compile("^(\\d+.)");
				Matcher m = p.matcher(questionContent);
				if (m.find()) {
					String num = m.group(0);
					String s = questionContent.substring(num.length(),
							questionContent.length());
					num = num.substring(0, num.length() - 1);
					htmlData = htmlData.replace("questionContent!!!!!!",
							"<span class=\"da_6\">" + num + "</span>" + s);
				} else
					htmlData = htmlData.replace("questionContent!!!!!!",
							questionContent);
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
		// Knowledge links come from the knowledgeString field, not from a parameter, so they
		// belong to the current question.
		if (knowledgeString != null && !"".equals(knowledgeString)) {
			String myKnowledgeString = getKnowledgeString(knowledgeString);
			htmlData = htmlData.replace("knowledgeString!!!!!!",
					myKnowledgeString);
		}

		// The analysis block is hidden by adding display:none to its div when the analysis is
		// null, empty or holds the no-analysis marker text.
		if (questionAnalysis == null || "".equals(questionAnalysis)
				|| questionAnalysis.indexOf("没有试题分析") >= 0) {
			htmlData = htmlData
					.replace("<div class=\"da_all_\" id=\"jiexi\">",
							"<div class=\"da_all_\" id=\"jiexi\" style=\"display:none;\">");
		}
		return htmlData;

	}

	// Puts a stem into the tigan placeholder of a template; a null or empty stem gives an empty
	// string without reading the template.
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

	// 获取模板
	public String getMuBan(String name) throws IOException {
		// Reads a whole asset file in 8 KB chunks and decodes it as UTF-8; a missing file throws
		// IOException to the caller.
		Logger.e("Basedoactivity", "name---" + name);
		InputStream inputStream = this.getResources().getAssets().open(name);

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int count = 0;
		while ((count = inputStream.read(buffer)) != -1) {
			bos.write(buffer, 0, count);
		}
		bos.flush();
		String htmlData = new String(bos.toByteArray(), "UTF-8");
		inputStream.close();
		bos.close();

		return htmlData;

	}

	// 解析选择题答案，分割为A，B...
	public String getselecAnswer(String select) {
		// Builds one option item per "|" part with letters from 'A', so "x|y" gives "A. x" and "B.
		// y"; each letter fills both id placeholders.
		String str = "";
		String[] answers = select.split("\\|");
		// String.split drops trailing empty parts, so "||" gives no parts at all; this rebuilds it
		// as select.length() + 1 blank options, three for "||".
		if (answers.length == 0 && select.contains("|")) {
			String[] temp = new String[select.length() + 1];
			for (int x = 0; x < temp.length; x++) {
				temp[x] = "";
			}
			answers = temp;
		}
		for (int i = 0; i < answers.length; i++) {
			String child = answers[i];
			char c = (char) (i + 65);
			String letter = c + "";
			child = letter + ". " + child;
			String li = liString.replace("shengcaitikuid!!!", letter);
			li = li.replace("shengcaitikuxid!!!", letter);
			li = li.replace("shengcaitikuxu!!!", child);
			str += li;
		}
		return str;
	}

	// 拼接知识点链接
	public String getKnowledgeString(String knowString) {
		// Builds one link per ";" part with ids know0, know1 and so on, filling {0} with the point
		// and {1} with the current question id, so cb must not be null.
		String str = "";
		if (knowString == null || "".equals(knowString))
			return str;
		String[] knows = knowString.split(";");
		if (knows.length == 0 && knowString.contains(";")) {
			String[] temp = new String[knowString.length() + 1];
			for (int x = 0; x < temp.length; x++) {
				temp[x] = "";
			}
			knows = temp;
		}
		for (int i = 0; i < knows.length; i++) {
			String child = knows[i];
			String ccid = "know" + String.valueOf(i);
			String kli = kString.replace("link!!!!!!",
					KNOWURL.replace("{0}", child).replace("{1}", cb.getqID()));
			kli = kli.replace("knowledge!!!!!!", ccid);
			kli = kli.replace("singleKnowledge!!!!!!", child);
			str += kli;
		}
		return str;
	}

	/**
	 * 显示知识点的对象
	 */
	@JavascriptInterface
	public void openLink(String url) {
		// Lets page scripts open a knowledge-point link in the in-app web page.
		Intent intent = new Intent(this, BookWebActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", "知识点");
		intent.putExtra("LEFT_TITLE", "返回");
		startActivity(intent);
	}

	// Prefixes each "|" part with its letter and joins them again, so "x|y" becomes "A.x|B.y".
	public String getSplitAnswer(String select) {
		String str = "";
		String[] answers = select.split("\\|");
		for (int i = 0; i < answers.length; i++) {
			String child = answers[i];
			char c = (char) (i + 65);
			String letter = c + "";
			child = letter + "." + child;
			if (i < answers.length - 1) {
				str += child + "|";
			} else {
				str += child;
			}
		}
		return str;
	}

	/**
	 * 保存试题的内容 mAnswer: 包含标记,收藏,做题得到的数据
	 */
	public void savaQData() {
		// Copies the current question's fields onto cb so database writes and submits see them,
		// then takes the stored user answer when it is non-empty and reloads the state.
		cb.setTikuID(tiku_id);
		cb.setChapterType(paperType);
		cb.setChapterId(chapterID);
		cb.setChapterName(chapterName);
		cb.setHasParent(hasParent);
		cb.setTypeName(typeName);
		cb.setAnswer(answer);
		cb.setChapterTag(chapterTag);
		cb.setPoint(questionScore); // 分数
		cb.setKnowledgeString(knowledgeString);// 知识点
		// 获取数据库中的mAnswer值
		mAnswer = onLineDBHelper.getmAnswerFromDB(cb.getTikuID(),
				cb.getChapterId(), cb.getqID());
		if (mAnswer != null & !"".equals(mAnswer)) {
			cb.setmAnswer(mAnswer);
		}
		// 设置题的状态
		onLineDBHelper.getStateAndRight(cb);
	}

	// Font steps 0 to 10 map to 14px to 24px, and any other step keeps the previous size; colour
	// choice 2 is a dark blue and unknown choices fall back to black.
	public void getSetInfo() {
		setInfo = Preferences.getSetInfo(this);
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

		if (setInfo[1] == 0) {
			color = "#666666";
		} else if (setInfo[1] == 1) {
			color = "#000000";
		} else if (setInfo[1] == 2) {
			color = "#0b426b";
		} else {
			color = "#000000";
		}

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
			// The dark theme also forces a light grey text colour, overriding slot 1, which is why
			// the background is handled after the text colour.
			bgColor = "#262a32";
			color = "#999999";
			questionTvLayout.setBackgroundColor(Color.parseColor("#262a32"));
			viewPager.setBackgroundColor(Color.parseColor("#262a32"));
			lxLayout.setBackgroundColor(Color.parseColor("#38373d"));
		}
		// Both arrow labels are recoloured for the current position through Utility.setTextColor.
		doMarkCb.setTextColor(Color.parseColor(color));
		doCollectCb.setTextColor(Color.parseColor(color));
		Utility.setTextColor(0, cloneList.size(), doLastTv, color, index);
		Utility.setTextColor(1, cloneList.size(), doNextTv, color, index);
	}

	// Lets page scripts write a line to the log.
	@JavascriptInterface
	public void test(String content) {
		Logger.e("testshowToast", content);
	}

	// Tells the page which kind of question it shows; a compose question reports its sub-type, and
	// a null type gives an empty string.
	@JavascriptInterface
	public String getType() {
		String s = "";
		try {
			s = typeName != null ? typeName.equals("compose") ? typeNameSon
					: typeName : "";
		} catch (Exception ex) {
		}

		return s;
	}

	public void test1(String content) {
		Logger.e("testshowToast", content);
	}

	// Correct answer of the current card for the page, or an empty string before any card is set.
	@JavascriptInterface
	public String getAnswer() {
		return cb != null ? cb.getAnswer() : "";
	}

	// Analysis text without surrounding spaces, or an empty string when there is none.
	@JavascriptInterface
	public String getJiexi() {
		return this.questionAnalysis != null ? this.questionAnalysis.trim()
				: "";
	}

	// Called by the page with the user's choice; a trailing "|" is dropped, so "A|C|" is stored as
	// "A|C", and state 0 becomes 1 and 2 becomes 3.
	@JavascriptInterface
	public String myAnswer(String mAnswer) {
		String answer;
		// Evaluation questions are stored as right whatever was chosen, and this branch neither
		// queues the card for submit nor writes it to the database.
		if (getType().equals("eva_single") || getType().equals("eva_multi")) {
			try {
				String currState = cb.getState();
				if (UNANSWER_UNMARK.equals(currState)) {
					cb.setState(ANSWERED_UNMARK);
				} else if (UNANSWER_MARKED.equals(currState)) {
					cb.setState(ANSWERED_MARKED);
				}

				if (mAnswer.endsWith("|")) {
					mAnswer = mAnswer.substring(0, mAnswer.length() - 1);
				}
				cb.setIsRight("1");
				cb.setmAnswer(mAnswer);

			} catch (Exception e) {
				e.printStackTrace();
			}
			answer = cb.getAnswer();
		} else {
			// An empty answer is ignored and returns an empty string; otherwise "Y" counts as
			// equal to "A" and "N" to "B", so a judge answer "N" with choice "B" is right.
			if (cb != null && !mAnswer.equals("")) {
				String currState = cb.getState();
				if (UNANSWER_UNMARK.equals(currState)) {
					cb.setState(ANSWERED_UNMARK);
				} else if (UNANSWER_MARKED.equals(currState)) {
					cb.setState(ANSWERED_MARKED);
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
				cb.setIsSubmitRec("1");
				// The card goes to the back of the submit queue and its state is saved, so the
				// next submitRec sends it.
				myQueueAddCard(submitQueue, cb);
				onLineDBHelper.updateStateAndRight(cb);
				answer = cb.getAnswer();
			} else {
				answer = "";
			}
		}

		return answer;
	}

	// Lets page scripts open an image path in the full-screen image viewer.
	@JavascriptInterface
	public void bigImage(String pathName) {
		Intent intent = new Intent(this, SeeImgActivity.class);
		intent.putExtra("path", pathName);
		startActivity(intent);
	}

	public void jsShow(String str) {
		showToast(this, str);
	}

	// Decodes an image from the assets; a failed read returns null.
	public Bitmap getImageFromAssetsFile(String fileName) {
		Bitmap image = null;
		AssetManager am = getResources().getAssets();
		try {
			InputStream is = am.open(fileName); // 获得图片的数据流
			image = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return image;
	}

	// Page script calls arrive off the UI thread, so the audio view is set up through a post on
	// the audio view's queue after a loading toast.
	@JavascriptInterface
	public void playYinpin(final String path) {
		DialogUtil.showToast(this, "正在为您加载音频,请稍候...");
		tkAudio.post(new Runnable() {
			@Override
			public void run() {
				initTkAudioView(BaseDoActivity.this, path, tkAudio, tiku_id);
			}
		});
	}

	// Touches go to the gesture detector, whose callbacks below return false.
	@Override
	public boolean onTouch(View v, MotionEvent event) {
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
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		try {
			if (requestCode == 7) {
				if (-1 == resultCode) {
					getSetInfo();
					// New settings are pushed into every page already inflated, since each page's
					// script applies size, colour and background itself.
					for (int i = 0; i < cardViewList.size(); i++) {
						View cardView = cardViewList.get(i);
						if (cardView != null) {
							WebView myQuestion = (WebView) cardView
									.findViewById(R.id.content);
							WebView myDoWebView = (WebView) cardView
									.findViewById(R.id.do_webview);
							myQuestion.loadUrl("javascript:textset('" + size
									+ "','" + color + "','" + bgColor + "')");
							myDoWebView.loadUrl("javascript:textset('" + size
									+ "','" + color + "','" + bgColor + "')");
						}
					}
					SetPageActivity.setScreenBrightness(this, setInfo[3]);
				}
			}
			if (requestCode == 8) {
				if (resultCode == RESULT_OK) {
					// The answer card returns the chosen index under "result", and setQuestion
					// jumps there.
					index = data.getExtras().getInt("result");
					setQuestion(index);
				}
			}

			// ===========缴费结果===================
			if (requestCode == 2) {
				if (data != null) {
					// A purchase reply marks the bank bought here and in Constants, hides the pay
					// notice and asks the page to hide its buy button.
					if (data.getBooleanExtra("isbuy", false)) {
						Constants.onLineIsBuy = "1";
						isBuy = true;
						Message msg = Message.obtain();
						msg.what = 2;
						mHandler.sendMessage(msg);
						if (rl_paymsg != null)
							rl_paymsg.setVisibility(View.GONE);
						hideBuyBtn();
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 试题列表的适配器
	public class UnitAdapter extends BaseAdapter {
		/**
		 * Adapter for one section's cards in an answer grid: the background follows the card
		 * state, the label is the 1-based place within the section, and the tag holds the card's
		 * overall question number.
		 */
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
			// A new cell is inflated only when no recycled view is offered, and the holder travels
			// with the view as its tag.
			if (convertView == null) {
				holder = new UnitViewHolder();
				convertView = LayoutInflater.from(
						BaseDoActivity.this).inflate(R.layout.unit, null);
				convertView.setTag(holder);
			} else {
				holder = (UnitViewHolder) convertView.getTag();
			}
			holder.unitTv = (TextView) convertView.findViewById(R.id.unit); // 题数
			CardBean cb = mlist.get(position);
			String status = cb.getState();
			if ("0".equals(status)) {
				// 未做未标记0
				holder.unitTv.setBackgroundResource(R.drawable.unanswered);
			} else if ("1".equals(status)) {
				// 已做未标记1
				holder.unitTv.setBackgroundResource(R.drawable.answered);
			} else if ("2".equals(status)) {
				// 未做已标记2
				holder.unitTv.setBackgroundResource(R.drawable.unmark);
			} else if ("3".equals(status)) {
				// 已做已标记3
				holder.unitTv.setBackgroundResource(R.drawable.marked);
			}
			holder.unitTv.setText("" + (position + 1));
			// 设置题号
			holder.unitTv.setTag(cb.getQuestionNum());
			return convertView;
		}
	}

	/**
	 * 更新当前题的数据库记录
	 */
	public void setUpdateCard() {
		// Tries an update of the current card's row and inserts it when the update reports false,
		// then saves its state and right flag.
		if (cb != null) {
			boolean flag = onLineDBHelper.updata(cb);
			if (!flag)
				onLineDBHelper.add(cb);
			onLineDBHelper.updateStateAndRight(cb);
		}
	}

	class UnitViewHolder {
		TextView unitTv;

	}

	public String json = "";
	// Message 2 carries a purchase reply string that update parses.
	public Handler baseHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 2) {
				String data = (String) msg.obj;
				update(data);
			}

		}
	};

	/**
	 * 显示支付的方法
	 */
	@JavascriptInterface
	public void goBuy() {
		// Stops audio through the audio view's queue and opens payment with request code 2; the
		// price string is parsed as a double for the book record.
		tkAudio.post(new Runnable() {

			@Override
			public void run() {
				stoptkAudio();
			}
		});
		Intent intent = new Intent(BaseDoActivity.this, PayActivity.class);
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
		startActivityForResult(intent, 2);
	}

	// Asks the current page to hide its buy button; any failure, such as no page at index, is
	// ignored.
	public void hideBuyBtn() {
		try {
			WebView myDoWebView = (WebView) cardViewList.get(index)
					.findViewById(R.id.do_webview);
			myDoWebView.loadUrl("javascript:hideBuyBtn()");
		} catch (Exception ex) {
		}
	}

	// Runs only while the pay notice is not visible; it keeps the notice hidden, asks the page to
	// show its buy button and wires the buy and activation buttons, which both stop audio first.
	public void showPayDialog2(String message) {
		if (rl_paymsg.getVisibility() != View.VISIBLE) {
			rl_paymsg.setVisibility(View.GONE);
			WebView myDoWebView = (WebView) cardViewList.get(index)
					.findViewById(R.id.do_webview);
			myDoWebView.loadUrl("javascript:showBuyBtn()");
			tv_paymsg2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					stoptkAudio();
					Intent intent = new Intent(BaseDoActivity.this,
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
			tv_paymsg4.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					stoptkAudio();
					Intent intent = new Intent(BaseDoActivity.this,
							BookWebActivity.class);
					intent.putExtra("title", "激活");
					String urlString = "http://www.ebookhub.example/huan?plat=3&product="
							+ tiku_id;
					intent.putExtra("url", urlString);
					startActivity(intent);
				}
			});
		}
	}

	@JavascriptInterface
	public void showPayDialog(String message) {
		Message message2 = new Message();
		message2.what = 1;
		mHandler.sendMessage(message2);
	}

	/**
	 * 恢复做过题的状态,标记和收藏
	 */
	public void setStatement() {
		// Reloads the card's state from the database and sets both checkboxes and both arrows to
		// match.
		onLineDBHelper.getStateAndRight(cb);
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

		// The mark listener is detached while it is set, but the collect listener stays attached,
		// so a change in the collect box runs onCheckedChanged and writes the same value back.
		doMarkCb.setOnCheckedChangeListener(null);
		if (ANSWERED_MARKED.equals(mState) || UNANSWER_MARKED.equals(mState)) {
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
			// The first question gets the disabled back arrow and the last the disabled next
			// arrow.
			if (index == 0) {// 为首位试题
				doLastTv.setCompoundDrawables(null, no_golast, null, null);
			} else {
				doLastTv.setCompoundDrawables(null, can_golast, null, null);
			}

			if (index == cloneList.size() - 1) {// 为尾位试题
				doNextTv.setCompoundDrawables(null, no_gonext, null, null);
			} else {
				doNextTv.setCompoundDrawables(null, can_gonext, null, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 标记和收藏按钮选中的操作
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// A mark toggle moves state 1 to 3 or 0 to 2 and back, queues the card for submit and
		// saves it; a collect toggle is only saved locally.
		int v_id = buttonView.getId();
		if (v_id == R.id.do_mark_cb) {// 标记这道题
			if (cb != null) {
				String state = cb.getState();
				if (isChecked) {
					doMarkCb.setText("取消标记");
					if (ANSWERED_UNMARK.equals(state))// 做了也没标记
						cb.setState(ANSWERED_MARKED);
					else if (UNANSWER_UNMARK.equals(state))
						cb.setState(UNANSWER_MARKED);
				} else {
					doMarkCb.setText("标记");
					if (ANSWERED_MARKED.equals(state))
						cb.setState(ANSWERED_UNMARK);
					else if (UNANSWER_MARKED.equals(state))
						cb.setState(UNANSWER_UNMARK);
				}

				cb.setIsSubmitRec("1");
				myQueueAddCard(submitQueue, cb);

				onLineDBHelper.updateStateAndRight(cb);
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
				onLineDBHelper.updateStateAndRight(cb);
			}
		}
	}

	@JavascriptInterface
	public void playVideo(final String url) {
		if (!isBuy) {
			if (index > allowVideoNum - 1) {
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
				VideoUtil.playshipin(this, videoURL, questionContent, isBuy);
			}
		} else {
			tkAudio.post(new Runnable() {

				@Override
				public void run() {
					stoptkAudio();
				}
			});

			VideoUtil.playshipin(this, videoURL, questionContent, isBuy);
		}
	}

	@JavascriptInterface
	public void showMarkAndConllectView() {

		baseHandler.post(new Runnable() {

			@Override
			public void run() {
				if (cb != null) {
					onLineDBHelper.getStateAndRight(cb);
					String markState = cb.getState();
					if (markState.equals(UNANSWER_UNMARK)
							|| markState.equals(ANSWERED_UNMARK)) {
						doMarkCb.setChecked(false);
					} else {
						doMarkCb.setChecked(true);
					}

					if (cb.getIsCollect().equals(ISCOLLECT)) {
						doCollectCb.setChecked(true);
					} else {
						doCollectCb.setChecked(false);
					}
				}
			}
		});
	}

	// Saves index as the paper's progress when the current card has an answer, then hides the pay
	// notice.
	public void showAnswser() {
		if (cb != null && cb.getmAnswer() != null
				&& cb.getmAnswer().trim().length() != 0) {
			onLineDBHelper.updatePaperIndex(paperBean, index + "");
		}
		if (rl_paymsg != null)
			rl_paymsg.setVisibility(View.GONE);

	}

	OnLinePaperBean paperBean;

	@SuppressLint("DefaultLocale")
	public void playshipin() {
		DialogUtil.showToast(this, "正在打开视频...");
		String url = videoURL;
		if (videoURL.contains("rtmpt")) {
			url = videoURL.replaceFirst(
					"rtmpt://videofms.learnhub.example/xxv/mp4:streams/",
					"http://videofms.learnhub.example/");
		} else if (videoURL.contains("rtmp")) {
			url = videoURL.replaceFirst(
					"rtmp://videofms.learnhub.example/xxv/mp4:streams/",
					"http://videofms.learnhub.example/");
		}
		String path = url;
		path = path.toLowerCase();
		if (path.endsWith(".mp4") || path.endsWith(".3gp")
				|| path.endsWith(".mov") || path.endsWith(".wmv")) {
			try {
				path.substring(path.length() - 4, path.length());
				// The player activity is opened only on Android 4.0 and later, and older systems
				// get a toast.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					Intent intent;
					intent = new Intent(this, Fragment1ContentPlayActivity.class);
					intent.putExtra("url", url);
					intent.putExtra("title",
							questionContent);
					startActivity(intent);
				} else {
					DialogUtil.showToast(this, "视频播放暂不支持4.0以下系统");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			showToast(this, "不支持此视频格式");
		}
	}

	/**
	 * 能否看视频和答案
	 * 
	 * @return
	 */
	@JavascriptInterface
	public String getISBuy() {
		// "true" when bought or when index is under paperAnserNum; with 5 free answers, index 5
		// before purchase gives "false".
		return !isBuy && index > paperAnserNum - 1 ? "false" : "true";
	}

	@Override
	public void onClick(View v) {
		int v_id = v.getId();
		// Back saves brightness, then practice modes ask before leaving, wrong-question mode
		// submits and leaves, and a paper submits and leaves once handed in or asks first
		// otherwise; with no card loaded it just closes.
		if (v_id == R.id.header_back) {
			if (cb == null) {
				finish();
				return;
			}

			stoptkAudio();
			setInfo[3] = SetPageActivity.getScreenBrightness(this);
			Preferences.saveSetInfo(this, setInfo);

			if ("1".equals(chapterTag) || "3".equals(chapterTag)
					|| "4".equals(chapterTag)) {// 如果是章节联系
				showDialog("确定要结束练习吗？", false);
			} else if ("5".equals(chapterTag)) {// 错题
				submitRec(submitQueue);
				// 保存本地值
				paperBean.setIndex(index + "");
				onLineDBHelper.updatePaperIndex(paperBean, index + "");
				finish();
			} else if ("2".equals(chapterTag)) {// 试卷
				if (isJiaojuan) {
					submitRec(submitQueue);
					// 保存本地值
					paperBean.setIndex(index + "");
					onLineDBHelper.updatePaperIndex(paperBean, index + "");
					finish();
				} else {
					showDialog("确定要提交答卷吗？", false);
				}
			}
		} else if (v_id == R.id.header_set) {// morebtn
			// Opens the more menu and labels its mark and collect rows from the state just read
			// from the database.
			if (cb != null) {
				showMorePopupwindow(moreBtn, topView);
				onLineDBHelper.getStateAndRight(cb);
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
			// Opens the answer card with the section names and lists; its result comes back under
			// request code 8.
			Intent intent = new Intent(BaseDoActivity.this,
					AnswerCardeActivity.class);
			intent.putExtra("typeNames", typeNames);
			intent.putExtra("allUnits", allUnits);
			startActivityForResult(intent, 8);
			morePopupwindow.dismiss();
		} else if (v_id == R.id.rl_textView_Mark) {
			// Toggles the mark from the menu: states 0 and 1 gain the mark, states 2 and 3 lose
			// it, and the footer checkbox is synced only while it is visible.
			if (cb != null) {
				onLineDBHelper.getStateAndRight(cb);
				String state = cb.getState();
				if (UNANSWER_UNMARK.equals(cb.getState())
						|| ANSWERED_UNMARK.equals(cb.getState())) {
					textView_Mark.setText("取消标记");
					if (doMarkCb.getVisibility() == View.VISIBLE) {
						doMarkCb.setChecked(true);
					}
					// 设置状态值
					if (UNANSWER_UNMARK.equals(state))
						cb.setState(UNANSWER_MARKED);
					else if (ANSWERED_UNMARK.equals(state))
						cb.setState(ANSWERED_MARKED);
					else if (UNANSWER_MARKED.equals(state))
						state = UNANSWER_MARKED;
					else if (ANSWERED_MARKED.equals(state))
						state = ANSWERED_MARKED;

				} else {
					textView_Mark.setText("标记此题");
					if (doMarkCb.getVisibility() == View.VISIBLE) {
						doMarkCb.setChecked(false);
					}

					// 设置状态值
					if (ANSWERED_MARKED.equals(state))
						cb.setState(ANSWERED_UNMARK);
					else if (UNANSWER_MARKED.equals(state))
						cb.setState(UNANSWER_UNMARK);
					else if (ANSWERED_UNMARK.equals(state))
						state = ANSWERED_UNMARK;
					else if (UNANSWER_UNMARK.equals(state))
						state = UNANSWER_UNMARK;
				}

				onLineDBHelper.updateStateAndRight(cb);
			}
		} else if (v_id == R.id.rl_textView_Collect) {
			// Flips the favourite flag from the menu and syncs the footer checkbox while it is
			// visible.
			String isCollect = null;
			if (cb != null) {
				isCollect = cb.getIsCollect();
				if (ISCOLLECT.equals(isCollect)) {// 收藏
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
				onLineDBHelper.updateStateAndRight(cb);
			}
		} else if (v_id == R.id.rl_textView_Reset) {// 重做
			// Reset clears the cache, resets the paper in the database, drops every page and cb,
			// returns to index 0 and rebuilds everything through requestData.
			pd.show();
			hasLoadCardMap.clear();
			onLineDBHelper.resetPaper(paperBean);
			cardViewList = new LinkedList<View>();
			cb = null;
			index = 0;
			requestData();
			morePopupwindow.dismiss();
		} else if (v_id == R.id.rl_textView_FeedBack) {
			Intent intent = new Intent(
					BaseDoActivity.this, FeedBackActivity.class);
			intent.putExtra("Q_NUM", qNO);
			intent.putExtra("CardBean", cb);
			startActivity(intent);
			morePopupwindow.dismiss();
		} else if (v_id == R.id.rl_textView_Setting) {
			Intent intent = new Intent(
					BaseDoActivity.this, SetPageActivity.class);
			startActivityForResult(intent, 7);
			morePopupwindow.dismiss();
		} else if (v_id == R.id.rl_textView_Living) {
			if (livingUtils.callLiving()) {
				livingUtils.OpenLiving();
			}
			morePopupwindow.dismiss();
		} else if (v_id == R.id.do_last_tv) { // 上一题的标题
			// On the first page it asks DoTiKu1Activity for the previous chapter; leaving saves
			// the card and progress and returns goLast with that chapter id, or simply closes when
			// there is none.
			if (viewPager.getCurrentItem() != 0) {
				clickLastCard();
			} else {
				final String chapterId = DoTiKu1Activity
						.getLastChapter(chapterID);
				if (chapterId != null && !chapterId.equals("")) {
					dialog = DialogUtil
							.showTikuAlert(
									BaseDoActivity.this,
									"温馨提示",
									"当前是本试卷第一题",
									"上一份试卷",
									"继续做题",
									new android.view.View.OnClickListener() {
										@Override
										public void onClick(View v) {
											stoptkAudio();
											submitRec(submitQueue);
											setUpdateCard();
											lastUpdata();
											dialog.dismiss();
											// 保存本地值
											paperBean.setIndex(index + "");
											onLineDBHelper.updatePaperIndex(
													paperBean, index + "");

											Intent data = new Intent();
											data.putExtra("goLast", true);
											data.putExtra("chapterId", chapterId);
											setResult(RESULT_OK, data);
											finish();
										}
									},
									new android.view.View.OnClickListener() {

										@Override
										public void onClick(View v) {
											dialog.dismiss();
										}
									});
				} else {
					dialog = DialogUtil.showTikuAlert(BaseDoActivity.this,
							"温馨提示", "当前是本题库第一题", "返回目录", "继续做题",
							new android.view.View.OnClickListener() {
								@Override
								public void onClick(View v) {
									stoptkAudio();
									submitRec(submitQueue);
									setUpdateCard();
									lastUpdata();
									dialog.dismiss();
									// 保存本地值
									paperBean.setIndex(index + "");
									onLineDBHelper.updatePaperIndex(paperBean,
											index + "");
									finish();
								}
							},
							new android.view.View.OnClickListener() {

								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
				}
			}
		} else if (v_id == R.id.do_next_tv) { // 下一题的标题
			// On the last page it offers the next chapter or the answer review; both save the card
			// and progress, and the review result carries paperAnserNum, allowVideoNum and the
			// question count as strings.
			if (viewPager.getCurrentItem() != cloneList.size() - 1) {
				clickNextCard();
			} else {
				final String chapterId = DoTiKu1Activity.getNextChapter(chapterID);
				if (chapterId != null && !chapterId.equals("")) {
					dialog = DialogUtil
							.showTikuAlert(
									BaseDoActivity.this,
									"温馨提示",
									"本试卷已做完",
									"下一份试卷",
									"查看答卷",
									new android.view.View.OnClickListener() {
										@Override
										public void onClick(View v) {
											stoptkAudio();
											submitRec(submitQueue);
											setUpdateCard();
											lastUpdata();
											dialog.dismiss();
											// 保存本地值
											paperBean.setIndex(index + "");
											onLineDBHelper.updatePaperIndex(
													paperBean, index + "");

											Intent data = new Intent();
											data.putExtra("goNext", true);
											data.putExtra("chapterId", chapterId);
											setResult(RESULT_OK, data);
											finish();
										}
									},
									new android.view.View.OnClickListener() {

										@Override
										public void onClick(View v) {
											stoptkAudio();
											submitRec(submitQueue);
											setUpdateCard();
											lastUpdata();
											dialog.dismiss();
											// 保存本地值
											paperBean.setIndex(index + "");
											onLineDBHelper.updatePaperIndex(
													paperBean, index + "");

											Intent data = new Intent();
											data.putExtra("lookAnswer", true);
											data.putExtra("chapterId",
													chapterID);
											data.putExtra("paperAnserNum",
													paperAnserNum + "");
											data.putExtra("allowVideoNum",
													allowVideoNum + "");
											data.putExtra("count",
													cloneList.size() + "");
											setResult(RESULT_OK, data);
											finish();
										}
									});
				} else {
					dialog = DialogUtil.showTikuAlert(
							BaseDoActivity.this,
							"温馨提示",
							"本题库已做完",
							"返回目录",
							"查看答卷",
							new android.view.View.OnClickListener() {
								@Override
								public void onClick(View v) {
									stoptkAudio();
									submitRec(submitQueue);
									setUpdateCard();
									lastUpdata();
									dialog.dismiss();
									// 保存本地值
									paperBean.setIndex(index + "");
									onLineDBHelper.updatePaperIndex(paperBean,
											index + "");

									finish();
								}
							},
							new android.view.View.OnClickListener() {

								@Override
								public void onClick(View v) {
									stoptkAudio();
									submitRec(submitQueue);
									setUpdateCard();
									lastUpdata();
									dialog.dismiss();
									// 保存本地值
									paperBean.setIndex(index + "");
									onLineDBHelper.updatePaperIndex(paperBean,
											index + "");

									Intent data = new Intent();
									data.putExtra("lookAnswer", true);
									data.putExtra("chapterId", chapterID);
									data.putExtra("paperAnserNum",
											paperAnserNum + "");
									data.putExtra("allowVideoNum",
											allowVideoNum + "");
									data.putExtra("count", cloneList.size() + "");
									setResult(RESULT_OK, data);
									finish();
								}
							});
				}

			}
		} else if (v_id == R.id.do_answer_tv) {
			// Before purchase, answers are shown only for index under paperAnserNum, and past that
			// the pay notice appears; multi choice sends escaped correct and user answers to
			// showDA2 and the other types call showDA.
			if (cb == null)
				return;
			WebView myDoWebview = (WebView) cardViewList.get(index)
					.findViewById(R.id.do_webview);
			if (!isBuy) {
				rl_paymsg = (LinearLayout) cardViewList.get(index).findViewById(
						R.id.rl_paymsg);
				tv_paymsg2 = (RelativeLayout) cardViewList.get(index)
						.findViewById(R.id.tv_paymsg2);
				tv_paymsg4 = (RelativeLayout) cardViewList.get(index)
						.findViewById(R.id.tv_paymsg4);

				if (index <= paperAnserNum - 1) {
					if ("multi".equals(cb.getTypeName())) {
						myDoWebview.loadUrl("javascript:showDA2('"
								+ StringEscapeUtils.escapeJavaScript(cb.getAnswer())
								+ "','"
								+ StringEscapeUtils.escapeJavaScript(cb.getmAnswer())
								+ "')");
						cb.setMutiChooseHasShowDaAn(true);
					} else
						myDoWebview.loadUrl("javascript:showDA()");
					showMarkAndConllectView();
					myDoWebview.loadUrl("javascript:da_all_alll()");
				} else {
					showPayDialog2("查看答案前，请购买此题库！");
				}

			} else {
				if ("multi".equals(cb.getTypeName())) {
					myDoWebview.loadUrl("javascript:showDA2('"
							+ StringEscapeUtils.escapeJavaScript(cb.getAnswer())
							+ "','"
							+ StringEscapeUtils.escapeJavaScript(cb.getmAnswer())
							+ "')");
				} else {
					myDoWebview.loadUrl("javascript:showDA()");
				}
				showMarkAndConllectView();
				myDoWebview.loadUrl("javascript:da_all_alll()");
			}
		}
	}

	/**
	 * 关闭当前界面的弹出框
	 * 
	 * @param message
	 */
	public void showDialog(String message, final boolean flag) {
		// On confirm it always submits the queue; with flag false it saves the card, end time and
		// progress and closes, and every call in this class passes false.
		dialog = DialogUtil.showAlert(this, "温馨提示", message, "确认", "取消",
				new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						submitRec(submitQueue);
						// With flag true and a purchase, the paper is marked handed in and the
						// view jumps to the first question with answers shown; without a purchase
						// it saves and closes.
						if (flag) {
							if (isBuy) {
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
								// 保存本地值
								paperBean.setIndex(index + "");
								onLineDBHelper.updatePaperIndex(paperBean,
										index + "");
								finish();
							}
						} else {
							setUpdateCard();
							lastUpdata();
							dialog.dismiss();
							// 保存本地值
							paperBean.setIndex(index + "");
							onLineDBHelper.updatePaperIndex(paperBean, index
									+ "");
							finish();
						}
					}
				}, new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
	}

	@Override
	public void onBackPressed() {
		// Unlike the back button, this always asks for confirmation whatever the mode.
		stoptkAudio();
		setInfo[3] = SetPageActivity.getScreenBrightness(this);
		Preferences.saveSetInfo(this, setInfo);
		showDialog("确认要结束练习吗？", false);
	}

	@Override
	protected void onDestroy() {

		// isAlive is cleared before super so pending network posts see it and do nothing.
		if (pd != null)
			pd.dismiss();
		isAlive = false;
		super.onDestroy();
		stoptkAudio();
		// A bought paper not yet handed in gets its end time and card saved on the way out.
		if (isBuy) {
			if (!isJiaojuan)
				lastUpdata();
		}
		if (livingUtils != null)
			livingUtils.onDestroy();
	}

	/**
	 * 更新答题卡的结束时间
	 */
	public void lastUpdata() {
		// Saves the current card, writes endTime to the answer_card row for this tiku and chapter,
		// then closes the database helper.
		setEndTime();
		setUpdateCard();
		ContentValues values = new ContentValues();
		values.put("endTime", endTime);

		String[] whereArgs = new String[] { tiku_id, chapterID };
		onLineDBHelper.getWritableDatabase().update("answer_card", values,
				"tiku_id=? and chapterID=?", whereArgs);
		onLineDBHelper.close();
	}

	/**
	 * 初始化右上角更多框
	 */
	public void showMorePopupwindow(View parent, View pparent) {
		// The menu and its rows are built once and reused; the rows send clicks to onClick.
		if (morePopupwindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			morePopView = layoutInflater.inflate(
					R.layout.popupwindow_do_more2, null);
			morePopupwindow = new PopupWindow(morePopView,
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			morePopupwindow.setFocusable(true);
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

		// A background drawable together with outside touch lets a tap outside close the window;
		// it is dropped below the button, 20 pixels to the right, lowered by the button's height
		// on screen above the top view.
		morePopupwindow.setBackgroundDrawable(new BitmapDrawable());
		morePopupwindow.setOutsideTouchable(true);
		int[] pparentLocation = new int[2];
		pparent.getLocationOnScreen(pparentLocation);
		int[] parentLocation = new int[2];
		parent.getLocationOnScreen(parentLocation);
		morePopupwindow.showAsDropDown(parent, 20, parentLocation[1]
				- pparentLocation[1]);
	}

	public class MyOnDismissListener implements
			android.widget.PopupWindow.OnDismissListener {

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
		if (index < position) {
			clickNextCard();
		} else if (index > position) {
			clickLastCard();
		} else if (index == position) {
			cb = cloneList.get(index);
			setStatement();
			if (cardViewList.get(index) == null) {
				requestQuestion();
			} else {
				viewPager.setCurrentItem(index);
			}
		}
	}

	/** 下一题 */
	private void clickNextCard() {
		// Saves the current card, steps forward and stores the new index as progress; on the last
		// question only showAnswser runs.
		if (cb != null) {
			if (index < cloneList.size() - 1) {
				setUpdateCard(); // 更新当前题的数据
				index++;// 下一题时index加1
				setQuestion(index);
				// 保存本地值
				onLineDBHelper.updatePaperIndex(paperBean, index + "");

			}
			showAnswser();
		}
	}

	/** 上一题 */
	private void clickLastCard() {
		// Mirror of clickNextCard, stepping back and stopping at index 0.
		if (cb != null) {
			if (index > 0) {
				setUpdateCard(); // 更新当前题的数据
				index--;// 上一题时index减1
				setQuestion(index);
				// 保存本地值
				onLineDBHelper.updatePaperIndex(paperBean, index + "");

			}
			showAnswser();
		}
	}

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	public void addWebViewListenner(final WebView myQuestionWebView,
			final WebView myDoWebView) {
		myQuestionWebView.getSettings().setJavaScriptEnabled(true);
		myQuestionWebView.addJavascriptInterface(this, WEBINTERFACE);
		myQuestionWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// 设置字体大小颜色,底色
				myQuestionWebView.loadUrl("javascript:textset('" + size + "','"
						+ color + "','" + bgColor + "')");
				// 加载数据
				myQuestionWebView.loadUrl("javascript:creat('"
						+ StringEscapeUtils.escapeJavaScript(questionContentParent)
						+ "')");
			}
		});
		myDoWebView.getSettings().setJavaScriptEnabled(true);
		myDoWebView.addJavascriptInterface(this, WEBINTERFACE);
		myDoWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// 设置字体大小颜色,底色
				myDoWebView.loadUrl("javascript:textset('" + size + "','"
						+ color + "','" + bgColor + "')");

				if (videoImageUrl != null && videoImageUrl.length() > 0)
					myDoWebView.loadUrl("javascript:imageUrl('"
							+ StringEscapeUtils.escapeJavaScript(videoImageUrl)
							+ "')");

				// 加载数据
				// 去除"1."
				String question = questionContent;
				try {
					Pattern p = Pattern.compile("^(\\d+.)");
					Matcher m = p.matcher(questionContent);
					if (m.find()) {
						String num = m.group(0);
						question = questionContent.substring(num.length(),
								questionContent.length());
						num = num.substring(0, num.length() - 1);
						question = "<span class=\"da_6\">" + num + "</span>"
								+ question;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Practice and wrong-question modes show the video button when there is a usable
				// video address and reveal the answer once handed in or answered.
				if ("1".equals(chapterTag) || "3".equals(chapterTag)
						|| "4".equals(chapterTag) || "5".equals(chapterTag)) {// 章节联系或错题
					if (videoURL != null && !videoURL.equals("")
							&& !videoURL.equals("null")) {
						myDoWebView.loadUrl("javascript:jiangjie()");
					}
					if (cb != null) {

						if (isJiaojuan) {
							myDoWebView.loadUrl("javascript:showDA()");
						} else {
							if (cb.getmAnswer() != null
									&& !"".equals(cb.getmAnswer())) {
								myDoWebView.loadUrl("javascript:showDA()");
							}
						}
						myDoWebView.loadUrl("javascript:creat('"
								+ StringEscapeUtils.escapeJavaScript(selectAnswer)
								+ "',' " // 选项
								+ StringEscapeUtils.escapeJavaScript(question)
								+ "','"
								+ StringEscapeUtils.escapeJavaScript(answer)
								+ "','" // 答案
								+ StringEscapeUtils.escapeJavaScript(questionAnalysis)
								+ "','" // 解析
								+ StringEscapeUtils.escapeJavaScript(knowledgeString)
								+ "')"); // 知识点

						// After the page has the original answer, cb's judge answer is turned from
						// "Y" or "N" into "A" or "B" so later comparisons with the chosen letters
						// match.
						if ("Y".equals(cb.getAnswer())) {
							cb.setAnswer("A");
						} else if ("N".equals(cb.getAnswer())) {
							cb.setAnswer("B");
						}

						// 判断知识点是否显示
						if (knowledgeString != null
								&& !"".equals(knowledgeString)) {
							myDoWebView.loadUrl("javascript:showKaoDian()");
						}

						// 读取做题缓存
						if (cb.getmAnswer() != null
								&& cb.getmAnswer().trim().length() != 0) {
							// Restores the stored choice; the third value is true inside the free
							// answer range and otherwise the purchase state.
							myDoWebView.loadUrl("javascript:setStorage2('"
									+ StringEscapeUtils.escapeJavaScript(cb.getmAnswer())
									+ "','"
									+ StringEscapeUtils.escapeJavaScript(cb.getAnswer())
									+ "','"
									+ (index < paperAnserNum ? true : isBuy)
									+ "')");
						}
					}
				} else if ("2".equals(chapterTag)) { // 试卷
					// Paper mode sends the data first and then reveals answers when handed in or
					// already answered.
					myDoWebView
							.loadUrl("javascript:creat('"
									+ StringEscapeUtils.escapeJavaScript(selectAnswer)
									+ "',' " // 选项
									+ StringEscapeUtils.escapeJavaScript(question)
									+ "','"
									+ StringEscapeUtils.escapeJavaScript(answer)
									+ "','" // 答案
									+ StringEscapeUtils.escapeJavaScript(questionAnalysis)
									+ "','"
									+ StringEscapeUtils.escapeJavaScript(knowledgeString)
									+ "')"); // 知识点
					if (videoURL != null && !videoURL.equals("")
							&& !videoURL.equals("null")) {
						myDoWebView.loadUrl("javascript:jiangjie()");
					}
					if (isJiaojuan
							|| (cb.getmAnswer() != null && !"".equals(cb
									.getmAnswer()))) {
						myDoWebView.loadUrl("javascript:showDA()");
					}

					if ("Y".equals(cb.getAnswer())) {
						cb.setAnswer("A");
					} else if ("N".equals(cb.getAnswer())) {
						cb.setAnswer("B");
					}

					// 判断知识点是否显示
					if (knowledgeString != null && !"".equals(knowledgeString)) {
						myDoWebView.loadUrl("javascript:showKaoDian()");
					}

					if (cb.getmAnswer() != null
							&& cb.getmAnswer().trim().length() != 0) {
						myDoWebView.loadUrl("javascript:setStorage2('"
								+ StringEscapeUtils.escapeJavaScript(cb.getmAnswer())
								+ "','"
								+ StringEscapeUtils.escapeJavaScript(cb.getAnswer())
								+ "','"
								+ (index < paperAnserNum ? true : isBuy) + "')");
					}
				}
			}
		});
	}

	/**
	 * 加入viewPager的切换(加入动态的class对象)
	 * 
	 * @param i
	 */
	public void setQuestion(int i) {
		// Makes sure the pages before, at and after i are inflated, refreshes the adapter, moves
		// the pager and loads the question; setCurrentItem may run onPageSelected, which, since
		// index already equals the position, only refreshes cb and the footer.
		index = i;

		if (index > 0) {// 如果前一个切换没有视图对象,那么就动态创建一个
			if (cardViewList.get(index - 1) == null) {
				View cardView = inflater.inflate(
						R.layout.view_do_tiku_viewpager_item, null, false);
				addWebViewListenner(
						(WebView) cardView.findViewById(R.id.content),
						(WebView) cardView.findViewById(R.id.do_webview));
				cardViewList.remove(index - 1);
				cardViewList.add(index - 1, cardView);

			}
		}

		if (cardViewList.get(index) == null) {// 加入当前编号的题
			View cardView = inflater.inflate(
					R.layout.view_do_tiku_viewpager_item, null, false);
			addWebViewListenner((WebView) cardView.findViewById(R.id.content),
					(WebView) cardView.findViewById(R.id.do_webview));
			cardViewList.remove(index);
			cardViewList.add(index, cardView);
		}

		if (index < cloneList.size() - 1) {// 加入下一道题的
			if (cardViewList.get(index + 1) == null) {
				View cardView = inflater.inflate(
						R.layout.view_do_tiku_viewpager_item, null, false);
				addWebViewListenner(
						(WebView) cardView.findViewById(R.id.content),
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

	// Message 1 means the paper has no questions: it closes the progress dialog and shows a notice
	// whose confirm closes the activity.
	public Handler mhandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				pd.dismiss();
				showNoticeDialog("抱歉，该套试卷下还没有题目，赶紧联系客服反馈吧");
			}
		}
	};

	/**
	 * 请求后台要用的数据
	 */
	public void requestData() {
		// Fetches the answer sheet on a worker, parses it on the main thread, adds one null slot
		// per question and inflates the first two pages plus those around the saved position
		// before the adapter is built.
		TaskManagerFactory.createDataTaskManager().addTask(new ITask() {

			@Override
			public void onTaskNumChanged(int taskNum) {
			}
			@Override
			public void execute() {
				json = NetUtil.getAnswerSheetData(BaseDoActivity.this,
						chapterID, paperType);
				handler.post(new Runnable() {

					@Override
					public void run() {
						getJsonData(json);
						if (cloneList == null || cloneList.size() == 0)
							return;
						// 根据试卷试题的总数占位
						for (int i = 0; i < cloneList.size(); i++) {
							cardViewList.add(null);
						}

						// 获取上次做题的位置
						if (paperBean != null)
							index = Integer.parseInt(onLineDBHelper
									.getPaperIndex(paperBean));
						// 把前2道题和index的前一题和后一题,和当前题目加入
						View cardView0 = inflater.inflate(
								R.layout.view_do_tiku_viewpager_item, null,
								false);
						addWebViewListenner(
								(WebView) cardView0.findViewById(R.id.content),
								(WebView) cardView0
										.findViewById(R.id.do_webview));
						cardViewList.remove(0);
						cardViewList.add(0, cardView0);
						if (cardViewList.size() > 1) {
							View cardView1 = inflater.inflate(
									R.layout.view_do_tiku_viewpager_item, null,
									false);
							addWebViewListenner(
									(WebView) cardView1
											.findViewById(R.id.content),
									(WebView) cardView1
											.findViewById(R.id.do_webview));
							cardViewList.remove(1);
							cardViewList.add(1, cardView1);
						}

						if (index > 0) {// 如果前一个切换没有视图对象,那么就动态创建一个
							if (cardViewList.get(index - 1) == null) {
								View cardView = inflater.inflate(
										R.layout.view_do_tiku_viewpager_item,
										null, false);
								addWebViewListenner((WebView) cardView
										.findViewById(R.id.content),
										(WebView) cardView
												.findViewById(R.id.do_webview));
								cardViewList.remove(index - 1);
								cardViewList.add(index - 1, cardView);

							}
						}

						if (cardViewList.get(index) == null) {// 加入当前编号的题目
							View cardView = inflater.inflate(
									R.layout.view_do_tiku_viewpager_item, null,
									false);
							addWebViewListenner(
									(WebView) cardView
											.findViewById(R.id.content),
									(WebView) cardView
											.findViewById(R.id.do_webview));
							cardViewList.remove(index);
							cardViewList.add(index, cardView);
						}

						if (index < cloneList.size() - 1) {// 加入下一道题的
							if (cardViewList.get(index + 1) == null) {
								View cardView = inflater
										.inflate(
												R.layout.view_do_tiku_viewpager_item,
												null, false);
								addWebViewListenner((WebView) cardView
										.findViewById(R.id.content),
										(WebView) cardView
												.findViewById(R.id.do_webview));
								cardViewList.remove(index + 1);
								cardViewList.add(index + 1, cardView);
							}
						}
						viewPagerAdapter = new DoTiKuViewpagerAdapter(
								cardViewList);
						viewPager.setAdapter(viewPagerAdapter);
						setQuestion(index);
					}
				});
			}
		});
	}

	// Single-button dialog with the no button hidden; an empty or null yesText also hides the yes
	// button.
	public static Dialog showAlert(Context context, String title,
			String content, String yesText,
			android.view.View.OnClickListener yesClick) {
		View view = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.dialog_alert, null);

		TextView titleView = (TextView) view.findViewById(R.id.alert_title);
		titleView.setText(title);
		TextView contentView = (TextView) view.findViewById(R.id.alert_content);
		contentView.setText(content);
		Button yes = (Button) view.findViewById(R.id.alert_yes);
		Button no = (Button) view.findViewById(R.id.alert_no);
		no.setVisibility(View.GONE);
		Dialog alert = new Dialog(context, R.style.alertdialog);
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

	// Notice whose confirm button closes the activity.
	public void showNoticeDialog(String message) {
		newDialog = showAlert(this, "温馨提示", message, "确认",
				new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	/**
	 * 解析获取的答题卡数据
	 * 
	 * @param webContent
	 */
	private void getJsonData(String webContent) {
		// A result other than 1, a missing data section or a data value of "null" sends message 1;
		// on success it rebuilds the section lists, saves each section's count and records the
		// paper's total and saved index.
		try {
			JSONObject jo = new JSONObject(webContent);

			int result = 0;
			if (jo.has("result"))
				result = jo.getInt("result");

			if (result != 1) {
				Message message = Message.obtain();
				message.what = 1;
				mhandler.sendMessage(message);
			}
			if (result == 1) {
				allUnits = new ArrayList<ArrayList<CardBean>>();
				cloneList = new ArrayList<CardBean>();
				typeNames = new ArrayList<String>();
				descs = new ArrayList<String>();
				// 解析data段落
				String dataString = jo.getString("data");
				if (dataString == null || dataString.equals("")
						|| dataString.equals("null")) {
					Message message = Message.obtain();
					message.what = 1;
					mhandler.sendMessage(message);
					return;
				}
				JSONObject jsObj = new JSONObject(dataString);
				// 获取每个type下面的nodelist段落
				JSONArray jsonNodeArray = null;
				if (jsObj.has("nodeList"))
					jsonNodeArray = jsObj.getJSONArray("nodeList");
				// 解析type为nodelist内的段落
				for (int i = 0; i < jsonNodeArray.length(); i++) {
					JSONObject nodeObject = jsonNodeArray.getJSONObject(i);
					if (nodeObject.has("name")) {
						String typeName = nodeObject.getString("name");
						typeNames.add(typeName);
						if (nodeObject.has("desc")) {
							String desc = nodeObject.getString("desc");
							descs.add(desc);
						} else {
							descs.add("");
						}
						// typeNames and allUnits stay aligned only when every named node has a
						// questionList; the count loop below reads allUnits by the typeNames
						// position.
						if (nodeObject.has("questionList")) {
							JSONArray questionList = nodeObject.getJSONArray("questionList");
							ArrayList<CardBean> inlist = new ArrayList<CardBean>();
							if (questionList != null && questionList.length() > 0) {
								for (int j = 0; j < questionList.length(); j++) {
									CardBean bean = new CardBean();
									bean.setqID(questionList.getString(j));
									bean.setTikuID(tiku_id);
									bean.setChapterName(chapterName);
									bean.setChapterTypeName(chapterTypeName);
									bean.setChapterId(chapterID);
									bean.setStartTime(startTime);
									bean.setTypeNameTow(typeName);
									// Question numbers run from 1 across the whole paper, so the
									// first card of the second section continues after the last
									// card of the first.
									bean.setQuestionNum(cloneList.size() + 1);
									inlist.add(bean);
									cloneList.add(bean);
								}
							}
							allUnits.add(inlist);
						}
					}
				}
				// 表更分类名称
				for (int i = 0; i < typeNames.size(); i++) {
					Logger.d("", "typeNames::" + typeNames.get(i));
					OnLinePaperBean bean = new OnLinePaperBean();
					bean.setTiku_id(tiku_id);
					bean.setPaperID(chapterID);
					bean.setTypeNameTow(typeNames.get(i));
					bean.setCount(allUnits.get(i).size() + "");
					onLineDBHelper.updatePaper(bean);
				}
				// 增加进度记录
				paperBean.setTiku_id(tiku_id);
				paperBean.setPaperID(chapterID);
				paperBean.setCount(cloneList.size() + "");
				paperBean.setIndex(onLineDBHelper.getPaperIndex(paperBean));
				onLineDBHelper.updatePaperProgress(paperBean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e3) {
			e3.printStackTrace();
			cloneList = new ArrayList<CardBean>();
			mhandler.sendEmptyMessage(1);
		}
	}

	/**
	 * 提交做题信息
	 * 
	 * @param myQueue
	 */
	private void submitRec(ArrayList<CardBean> myQueue) {
		// Sends every queued card in one POST, numbering keys by queue position, as questionID-0
		// and answer-0 for the first card; nothing is sent for an empty queue.
		if (myQueue.size() > 0) {
			consumeTime = System.currentTimeMillis() - doQuestionTime;
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("method", "Add");
			params.put("userID",
					SharedUtil.getFriendId(getApplicationContext()));
			params.put("questionPlanID", tiku_id);
			params.put("paperID", chapterID);
			params.put("doQuestionTime", doQuestionTime / 1000 + "");
			params.put("consumeTime", consumeTime / 1000 + "");
			params.put("latestQuestionID", cloneList.get(index).getqID());
			ugid = onLineDBHelper.getPaperUgid(paperBean);
			if (ugid == null)
				ugid = "";
			params.put("ugID", ugid);
			for (int i = 0; i < myQueue.size(); i++) {
				params.put("questionID-" + i, myQueue.get(i).getqID());
				params.put("answer-" + i, myQueue.get(i).getmAnswer());
				// isRight is "1" only for a card marked right, and isMark is "1" for states 2 and
				// 3; each score is sent as "1".
				params.put("isRight-" + i,
						"1".equals(myQueue.get(i).getIsRight()) ? "1" : "0");
				params.put(
						"isMark-" + i,
						UNANSWER_MARKED.equals(myQueue.get(i).getState())
								|| ANSWERED_MARKED.equals(myQueue.get(i)
										.getState()) ? "1" : "0");// 标记
				params.put("score-" + i, "1");
			}
			// The token is the 32-character MD5 of method, user, tiku, paper, both times in
			// seconds, latest question and ugID joined by underscores with a fixed suffix, so it
			// must use the same values as the parameters.
			String token = "Add_"
					+ SharedUtil.getFriendId(getApplicationContext()) + "_"
					+ tiku_id + "_" + chapterID + "_" + doQuestionTime / 1000
					+ "_" + consumeTime / 1000 + "_"
					+ cloneList.get(index).getqID() + "_" + ugid;
			token = MD5Util.md5To32(token + "_TOKEN_SALT");
			params.put("token", token);
			String _url = "http://app.learnhub.example/TK/TKLearnRecordHandler.ashx";
			PostResquest.LogURL("接口", _url, params, "提交做题记录");
			SCApplication.mQueue.add(new PostResquest(params, 1, _url,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							// On result "1" with data, the returned id is stored as the paper's
							// ugid for the next submit and the paper is marked submitted; a
							// network error is only logged.
							response = JSONTokener(response);
							Logger.e("=========", response);
							try {
								JSONObject jsobject = new JSONObject(response);
								if (jsobject.has("result")
										&& "1".equals(jsobject
												.getString("result"))
										&& jsobject.has("data")) {
									String userGradeID = jsobject
											.getString("data");
									// 本地记录
									onLineDBHelper.updatePaperUgid(paperBean,
											userGradeID);
									// 更新提交状态
									onLineDBHelper.updateIsSubmit(tiku_id,
											chapterID);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Logger.e("+++++++++", error.toString());
						}
					}));
		}

	}

	/**
	 * 向提交队列添加卡片
	 * 
	 * @param myQueue
	 * @param cardBean
	 */
	public void myQueueAddCard(ArrayList<CardBean> myQueue, CardBean cardBean) {
		// 找到myQueue中已经存在的题在队列里重新加到队列底部
		CardBean temp = null;
		// Any earlier entry with the same question id is removed before the card is appended, so a
		// queue of q1 and q2 that gets q1 again becomes q2 and q1.
		for (CardBean f : myQueue) {
			if (f.getqID().equals(cardBean.getqID())) {
				temp = f;
			}
		}
		if (temp != null) {
			myQueue.remove(temp);
		}
		myQueue.add(cardBean);
	}
}
