/*
 * Runs one offline practice session over a downloaded question paper. Each question is shown as a
 * ViewPager page holding two WebViews: one for a shared compound-question stem and one for the
 * question itself. Question data flows from the offline card beans through setCard, which resolves
 * images and audio, then loadData, which fills an asset HTML template. The page script calls back
 * into this activity through its JavascriptInterface methods to read answers, record the user's
 * answer and update mark state. Pages are inflated lazily, with null placeholders, so the list of
 * page views always has one slot per question. Mark, collect, answered and correct flags are kept
 * as string codes on the beans, and the collect flag is written to the offline database.
 */
package com.alrovia.tk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alrovia.BookWebActivity;
import com.alrovia.R;
import com.sc.tk.tiku.activity.SeeImgActivity;
import com.alrovia.tk.bean.OffLineCardBean;
import com.alrovia.tk.bean.OffLineChapterBean;
import com.alrovia.tk.bean.OffLinePaperBean;
import com.alrovia.tk.bean.OffLineTikuBean;
import com.alrovia.tk.download.Utils;
import com.alrovia.tk.other.BaseActivity;
import com.alrovia.tk.other.DoTiKuViewpagerAdapter;
import com.alrovia.tk.other.DownloadDBHelper;
import com.alrovia.tk.other.DownloadTikuHelper;
import com.alrovia.tk.other.MultiDirectionSlidingDrawer;
import com.alrovia.tk.other.MyGridView;
import com.alrovia.tk.other.OffLineDBHelper;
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

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The activity is its own listener for clicks, checkbox changes, touches, gestures, answer-grid
 * taps and pager page changes. It is also the object registered on every WebView as the JavaScript
 * bridge, so page scripts call the annotated methods below directly.
 */
@SuppressLint({ "SetJavaScriptEnabled", "DefaultLocale",
		"JavascriptInterface", "NewApi" })
public class BaseOffErrorActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener,
		View.OnTouchListener, GestureDetector.OnGestureListener,
		AdapterView.OnItemClickListener, ViewPager.OnPageChangeListener {

	public static final String tag = "BaseOffErrorDoActivity";
	// Flat list of every question across all type groups, in group order. index points into it,
	// and questionNum on each bean is set to its 1-based position here.
	public ArrayList<OffLineCardBean> cloneList;
	public TextView titleTv;
	public TextView doLastTv;
	public TextView doNextTv;
	private LinearLayout questionTvLayout;
	private ViewPager viewPager;
	private TextView questionTv;
	CheckBox doMarkCb;
	private ImageButton setBtn;
	CheckBox doCollectCb;
	private Drawable can_golast;
	private Drawable can_gonext;
	private Drawable no_golast;
	private Drawable no_gonext;
	private Activity mContext;
	private LayoutInflater inflater;
	private DoTiKuViewpagerAdapter viewPagerAdapter;
	private List<View> cardViewList;
	// The font size is kept as a string like "18px". loadData parses its first two characters as
	// the WebView default font size, so every value stored here must have a two-digit number;
	// getSetInfo only produces 14 to 24.
	public String size = "18px";
	public String color = "#000000";
	public String bgColor = "#efeff4";
	private PopupWindow morePopupwindow;
	public OffLineCardBean currentBean;
	// Settings array from Preferences. Slot 0 is the font-size step, slot 1 the text-colour
	// choice, slot 2 the background theme, and slot 3 the screen brightness that is saved when
	// leaving.
	public int[] setInfo;
	// Template text read from the knowledge.txt asset; getKnowledgeString fills one copy of it per
	// knowledge point. It stays null if the asset cannot be read.
	private String kString;
	// Template for one answer option, read from the limoban.txt asset; getselecAnswer fills one
	// copy of it per option.
	public String liString;
	public ProgressDialog pd;
	// 0-based position of the current question, used both in cloneList and in the pager. It must
	// stay in step with currentBean, and every navigation path updates both together.
	public int index;
	public OffLineTikuBean tikuBean;
	public OffLinePaperBean pBean;
	public View view;
	public ImageView handle;
	private Dialog dialog;
	public long start;
	public String startTime;
	public String uTime;
	// Group (type) names, kept parallel to cBeanList by position. The field is static, so onCreate
	// replaces it so that names from an earlier screen do not carry over.
	public static ArrayList<String> typeNameTowList = new ArrayList<String>();
	public boolean flag;
	public String selectAnswer;
	public String answer;
	public String questionAnalysis;
	public boolean isBuy;
	public static String paperID;
	public String htmlString;
	public int width;
	public int height;
	public MultiDirectionSlidingDrawer msd;
	private String knowledgeString;
	private ArrayList<String> knowledgeList;
	public GestureDetector mGestureDetector;
	// Number of questions open for trial use. getISBuy reports access for index 0 up to this count
	// minus one, so the default of 5 covers questions 0 to 4.
	public int paperAnswerNum = 5;
	public OffLineChapterBean chapterBean;
	public String chapterType;
	public LinearLayout lxLayout;
	public LinearLayout holderLinear;
	public OffLineDBHelper helper;
	public LivingUtils livingUtils;
	// 数据库
	public DownloadTikuHelper tikuHelper;
	public DownloadDBHelper dHelper;

	// Base link for a knowledge point; getKnowledgeString appends the point's name directly to it.
	public final String KNOWURL = "http://knowledge.example/Topper/ProductAbout/KnowledgePointDetail.aspx?action=knowledge_list&display=text&ver=3&back=no&name=";

	// Name under which this activity is exposed to page JavaScript in both WebViews of every page.
	public final String WEBINTERFACE = "do_question";

	// Question state codes. "0" and "1" are unmarked, "2" and "3" are marked, and "1" and "3" mean
	// answered. Toggling the mark keeps the answered part, so "0" pairs with "2" and "1" pairs
	// with "3".
	public final String UNANSWER_UNMARK = "0";
	public final String ANSWERED_UNMARK = "1";
	public final String UNANSWER_MARKED = "2";
	public final String ANSWERED_MARKED = "3";

	// Collect flag codes stored on each bean and compared as strings.
	public final String UNCOLLECT = "0";
	public final String ISCOLLECT = "1";

	// Questions grouped by type, one inner list per entry of typeNameTowList in the same order.
	// setBiaoshi sums the sizes of earlier groups to number a question within its own group.
	public ArrayList<ArrayList<OffLineCardBean>> cBeanList = new ArrayList<ArrayList<OffLineCardBean>>();
	public ArrayList<UnitAdapter> adapterList = new ArrayList<BaseOffErrorActivity.UnitAdapter>();
	private TextView textView_anwserCard;
	private TextView textView_Mark;
	private TextView textView_Collect;
	private TextView textView_Reset;
	private TextView textView_FeedBack;
	private TextView textView_Setting;
	private TextView textView_Living;
	public String eachOptionScore;
	public int q_no = 0;
	// Question count. After loading it equals cloneList.size() and cardViewList.size(); it bounds
	// the next-page checks and the arrow states.
	public int total = 0;
	public String videoURL;
	public boolean isJiaojuan;
	private View topView;
	public String qNO;
	public String questionID;
	public String questionContent;
	private View tkAudio;
	public boolean isReplace;
	public String typeName;
	public String typeNameSon;
	public String questionContentParent;
	public String tempQuestionContentParent;
	public Bundle bundle;
	private RelativeLayout rl_textView_anwserCard;
	private RelativeLayout rl_textView_Mark;
	private RelativeLayout rl_textView_Collect;
	private RelativeLayout rl_textView_Reset;
	private RelativeLayout rl_textView_FeedBack;
	private RelativeLayout rl_textView_Setting;
	private RelativeLayout rl_textView_Living;
	private View morePopView;
	// When true, UnitAdapter also copies the saved user answer from the database into each bean it
	// draws.
	public boolean ismAnswer;
	// Number of leading questions whose explanation video may be played without a purchase;
	// playVideo compares index against it.
	public int allowVideoNum;
	Handler mHandler;
	// Time budget in milliseconds for inflating pages eagerly in the handler before the remaining
	// pages are left as null placeholders.
	public int limittime = 1000;
	RelativeLayout rl_paymsg;
	// Last page position reached by the page-building loop in the handler.
	public int n;
	public CustomDialog payDialog;
	TextView doAnswerTv;
	TextView tv_paymsg2;
	TextView tv_paymsg3;
	TextView tv_paymsg4;

	// Prepares the arrow drawables and asset templates, then reads the session from the intent.
	// The extras must exist and carry a serializable "paperBean" and a "questionID", or the
	// getSerializable and setQuestionID calls throw. The offline database helper is opened per
	// question-bank id.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Each arrow is bounded to a 20 dp square so setCompoundDrawables can use it without
		// further sizing. If a resource fails to load, the remaining fields stay null;
		// setStatement wraps their use in its own try block.
		try {
			can_golast = mContext.getResources().getDrawable(
					R.drawable.do_left_dir);
			can_golast.setBounds(0, 0, DensityUtil.dip2px(mContext, 20),
					DensityUtil.dip2px(mContext, 20));
			no_golast = mContext.getResources().getDrawable(
					R.drawable.do_left_dir_no);
			no_golast.setBounds(0, 0, DensityUtil.dip2px(mContext, 20),
					DensityUtil.dip2px(mContext, 20));
			can_gonext = mContext.getResources().getDrawable(
					R.drawable.do_right_dir);
			can_gonext.setBounds(0, 0, DensityUtil.dip2px(mContext, 20),
					DensityUtil.dip2px(mContext, 20));
			no_gonext = mContext.getResources().getDrawable(
					R.drawable.do_right_dir_no);
			no_gonext.setBounds(0, 0, DensityUtil.dip2px(mContext, 20),
					DensityUtil.dip2px(mContext, 20));
		} catch (Exception e) {
			e.printStackTrace();
		}
		inflater = LayoutInflater.from(this);

		try {
			// If either template asset cannot be read, the IOException is only logged and the
			// template field stays null.
			liString = getMuBan("limoban.txt");
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			kString = getMuBan("knowledge.txt");
		} catch (IOException e) {
			e.printStackTrace();
		}

		typeNameTowList = new ArrayList<String>();

		width = Constants.WIDTH;
		height = Constants.HEIGHT;
		bundle = getIntent().getExtras();
		// Purchase status comes from a global flag set to "1". onActivityResult can later turn it
		// on for request code 2.
		isBuy = Constants.offLineIsBuy.equals("1");
		tikuHelper = DownloadTikuHelper.getInstance(this);
		pBean = (OffLinePaperBean) bundle.getSerializable("paperBean");
		questionID = bundle.getString("questionID");
		// The paper bean is stamped with the bank id from the extras, and the paper id is copied
		// into the static paperID used by later queries and by saveQuestionNo.
		pBean.setQuestionID(questionID);
		paperID = pBean.getPaperID();
		chapterType = Constants.offLineChapterItem;
		helper = OffLineDBHelper.getInstance(this, questionID);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void createDialog() {
		// The dialog cannot be cancelled by the user. The handler dismisses it once the pages are
		// built, or when no questions exist.
		pd = new ProgressDialog(this);
		pd.setCancelable(false);
		pd.setMessage("Loading...");
		pd.show();
	}

	/** 初始化控件 **/
	@SuppressLint({ "SetJavaScriptEnabled" })
	public void initView() {
		// Looks up the header, pager, type label, checkboxes and nav buttons by id, so the content
		// view holding them must already be set. getSetInfo runs near the end because it paints
		// questionTvLayout, viewPager, lxLayout and the checkboxes found here.
		tkAudio = this.findViewById(R.id.tiku_audio);
		topView = this.findViewById(R.id.tiku_do_top);
		ImageButton backBtn = (ImageButton) topView
				.findViewById(R.id.header_back);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		titleTv = (TextView) this.findViewById(R.id.header_title);
		titleTv.setVisibility(View.VISIBLE);
		setBtn = (ImageButton) topView.findViewById(R.id.header_set);
		setBtn.setVisibility(View.VISIBLE);
		setBtn.setOnClickListener(this);

		viewPager = (ViewPager) this.findViewById(R.id.viewpager);
		viewPager.setOnPageChangeListener(this);
		questionTv = (TextView) this.findViewById(R.id.tv_question_type);
		questionTvLayout = (LinearLayout) this.findViewById(R.id.question_type);

		doMarkCb = (CheckBox) this.findViewById(R.id.do_mark_cb);
		doMarkCb.setOnCheckedChangeListener(this);

		doCollectCb = (CheckBox) this.findViewById(R.id.do_collect_cb);
		doCollectCb.setOnCheckedChangeListener(this);

		lxLayout = (LinearLayout) this.findViewById(R.id.tiku_lx_con_booter);

		doLastTv = (TextView) this.findViewById(R.id.do_last_tv);
		doLastTv.setOnClickListener(this);
		doAnswerTv = (TextView) this.findViewById(R.id.do_answer_tv);
		doAnswerTv.setOnClickListener(this);

		doCollectCb.setOnCheckedChangeListener(this);
		doNextTv = (TextView) this.findViewById(R.id.do_next_tv);
		doNextTv.setOnClickListener(this);

		// showAnswser is an empty hook in this class. It is called here and after every question
		// change, so overriding it adds behaviour at each of those points.
		showAnswser();
		getSetInfo();
		// This detector receives events only through onTouch, and every gesture callback here
		// returns false.
		mGestureDetector = new GestureDetector(this);
	}

	public void setCard() {
		// Refreshes currentBean from the download database by qID and puts it back at
		// cloneList[index]. It then turns the stored content, options, answer and analysis into
		// displayable HTML through Utils.replaceImage. Any exception clears the answer, analysis
		// and video so the previous question's values are not shown. setBiaoshi always runs last,
		// adding the in-group number.
		try {
			OffLineCardBean cardbean = dHelper.querySingleCardBean(currentBean
					.getqID());
			setBean(currentBean, cardbean);
			cloneList.set(index, currentBean);
			qNO = currentBean.getqNO();
			typeName = currentBean.getTypeName();
			// The previous question and stem texts are kept so the audio check below can compare
			// old and new content.
			String acp = questionContentParent;
			String qc = questionContent;
			// Only a compose question has a shared parent stem. For other types
			// questionContentParent keeps its last value.
			if ("compose".equals(typeName)) {
				typeNameSon = currentBean.getTypeNameSon();
				questionContentParent = Utils.replaceImage(this,
						currentBean.getQuestionID(),
						currentBean.getHasParent(), flag);
				questionContentParent = Utils
						.replaceOnYpPath(questionContentParent);
			}
			questionContent = Utils.replaceImage(this,
					currentBean.getQuestionID(),
					currentBean.getQuestionContent(), flag);
			questionContent = Utils.replaceOffYpPath(this,
					currentBean.getQuestionID(), questionContent);
			// Audio is stopped only when both the question and the parent stem change their audio.
			// Moving between two sub-questions of one compose stem that share its audio leaves
			// playback running.
			if (!Utils.isSameAudio(qc, questionContent)
					&& !Utils.isSameAudio(acp, questionContentParent)) {
				stoptkAudio();
			}
			selectAnswer = Utils.replaceImage(this, currentBean.getQuestionID(),
					currentBean.getSelectAnswer(), flag);
			answer = Utils.replaceImage(this, currentBean.getQuestionID(),
					currentBean.getAnswer(), flag);
			questionAnalysis = Utils.replaceImage(this,
					currentBean.getQuestionID(),
					currentBean.getQuestionAnalysis(), flag);
			if (questionAnalysis != null) {
				questionAnalysis = removeBR(questionAnalysis);
			}
			videoURL = currentBean.getVideoUrl();
			eachOptionScore = currentBean.getEachOptionScore();
		} catch (Exception e) {
			e.printStackTrace();
			answer = null;
			questionAnalysis = null;
			videoURL = null;
		}
		setBiaoshi();
	}

	// Copies the content fields from the database bean onto the target bean. State, collect flag,
	// user answer, correctness, group name and questionNum are not copied, so progress made in
	// this session survives the refresh. The bank id comes from the activity, not from
	// replaceBean.
	public void setBean(OffLineCardBean bean, OffLineCardBean replaceBean) {
		bean.setQuestionID(questionID);
		bean.setqNO(replaceBean.getqNO());
		bean.setTypeName(replaceBean.getTypeName());
		bean.setPoint(replaceBean.getPoint());
		bean.setSelectAnswer(replaceBean.getSelectAnswer());
		bean.setAnswer(replaceBean.getAnswer());
		bean.setQuestionContent(replaceBean.getQuestionContent());
		bean.setQuestionAnalysis(replaceBean.getQuestionAnalysis());
		bean.setVideoUrl(replaceBean.getVideoUrl());
		bean.setpID(replaceBean.getpID());
		bean.setHasParent(replaceBean.getHasParent());
		bean.setTypeNameSon(replaceBean.getTypeNameSon());
	}

	/**
	 * 截取字符串开头的<br/>
	 */
	public String removeBR(String content) {
		// Removes at most one leading break of each spelling, "<br/>" first and then "<br />".
		// "<br/><br />x" becomes "x", but "<br/><br/>x" only becomes "<br/>x".
		if (content.startsWith("<br/>"))
			content = content.replaceFirst("<br/>", "");
		if (content.startsWith("<br />"))
			content = content.replaceFirst("<br />", "");
		return content;
	}

	public void setBiaoshi() {
		// Finds the 1-based number within the current group. With groups of 10 and 5 and index 12,
		// the group position is 1, the earlier count is 10, and count becomes 13 - 10 = 3, so the
		// content gets the prefix "3.". The bean's group name must be present in typeNameTowList,
		// since a missing name gives -1 and get(-1) throws.
		int position = typeNameTowList.indexOf(currentBean.getTypeNameTow());
		int count = 0;
		for (int i1 = 0; i1 < position; i1++) {
			count += cBeanList.get(i1).size();
		}
		count = index + 1 - count;
		// The "n." prefix added here is split back out by getHtmlString and by onPageFinished,
		// which wrap the number in a da_6 span.
		questionContent = count + "." + questionContent;
		titleTv.setText(currentBean.getTypeNameTow() + "(" + count + "/"
				+ cBeanList.get(position).size() + ")");
		// This second setText replaces the group counter set just above, so the title ends up
		// showing the paper name.
		titleTv.setText(pBean.getPaperName());
		questionTv.setText(StringUtils.arabNum2Chinese(position) + "、"
				+ currentBean.getTypeNameTow());
	}

	/** 获取显示的HTML代码 **/
	public String getHtmlString(String questionContent, String selectAnswer,
			String answer, String questionAnalysis, String name) {
		// Fills a template asset by plain string replacement of the marker tokens. The template is
		// read only when questionContent is non-empty; otherwise htmlData stays "", every
		// replacement has nothing to act on, and the result is "".
		String htmlData = "";
		if (questionContent != null && !questionContent.equals("")) {
			try {
				htmlData = getMuBan(name);
				// In this pattern the dot matches any character. For "3.abc" the group is "3.",
				// the remainder is "abc", and the number shown becomes "3".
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
			// The "|"-separated options are expanded into one template item per option; see
			// getselecAnswer.
			selectAnswer = getselecAnswer(selectAnswer);
			htmlData = htmlData.replace("selectAnswer!!!!!!", selectAnswer);
		}
		if (answer != null) {
			selectAnswer = getselecAnswer(selectAnswer);
			htmlData = htmlData.replace("answer!!!!!!", answer);
		}
		if (questionAnalysis != null && !questionAnalysis.equals("")) {
			selectAnswer = getselecAnswer(selectAnswer);
			htmlData = htmlData.replace("questionAnalysis!!!!!!",
					questionAnalysis);
		}
		// The analysis block is hidden by adding display:none when the analysis is null, empty, or
		// contains the fixed no-analysis marker text.
		if (questionAnalysis == null || "".equals(questionAnalysis)
				|| questionAnalysis.indexOf("没有试题分析") >= 0) {
			htmlData = htmlData.replace(
					"<div class=\"da_all_\" id=\"jiexi\">",
					"<div class=\"da_all_\" id=\"jiexi\" style=\"display:none;\">");
		}
		return htmlData;
	}

	public String getTiganHtmlString(String questionContent, String name) {
		// Same as the template filling above, but with the single stem marker; it returns "" when
		// there is no stem text.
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

	// Reads a whole asset in 8 KB chunks and decodes it as UTF-8. A missing asset throws
	// IOException, which every caller here catches and logs.
	public String getMuBan(String name) throws IOException {
		// 从资源中读取
		InputStream is = getResources().getAssets().open(name);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int count = -1;
		byte[] by = new byte[8192];
		while ((count = is.read(by)) != -1) {
			bos.write(by, 0, count);
		}
		bos.flush();
		String htmlData = new String(bos.toByteArray(), "UTF-8");
		is.close();
		bos.close();
		return htmlData;
	}

	/** 重新组装答案选项 **/
	public String getselecAnswer(String select) {
		// Turns "opt1|opt2|..." into template items labelled A, B, C and so on by position.
		// Trailing empty parts are dropped by split, so "x|" gives one option. When the input is
		// only pipes, split returns nothing, and length + 1 empty options are made instead: "||"
		// gives "A. ", "B. " and "C. ".
		String result = "";
		String[] answers = select.split("\\|");
		if (answers.length == 0 && select.contains("|")) {
			answers = new String[select.length() + 1];
			for (int x = 0; x < answers.length; x++) {
				answers[x] = "";
			}
		}
		for (int i = 0; i < answers.length; i++) {
			String child = answers[i];
			char letter = (char) ('A' + i);
			String letterStr = String.valueOf(letter);
			String letterValue = letterStr + "";
			String letterText = String.valueOf(letterValue);
			child = letterText + ". " + child;
			// The first two markers receive the bare letter, and the third receives the labelled
			// text, for example "B. text".
			String li = liString
					.replace("shengcaitikuid!!!", letterValue)
					.replace("shengcaitikuxid!!!", letterValue)
					.replace("shengcaitikuxu!!!", child);
			result += li;
		}
		return result;
	}

	/** 加载内容 **/
	public void loadData() {
		// Renders the current question into its page, so cardViewList.get(index) must already be
		// an inflated view and not a null placeholder. Types built from a template here are loaded
		// with loadDataWithBaseURL, using the asset folder as the base so relative paths resolve.
		// Types that load a static asset page get their data later, from onPageFinished in
		// addWebViewListenner.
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
		// Only the first two characters of size are parsed, which gives 18 from "18px".
		int defaultSize = Integer.parseInt(size.substring(0, 2));
		itemQuestionWebView.getSettings().setDefaultFontSize(defaultSize);
		itemDoWebView.getSettings().setDefaultFontSize(defaultSize);
		itemScrollContext.setVisibility(View.GONE);
		itemQuestionWebView.loadUrl("javascript:textset('" + size + "','"
				+ color + "','" + bgColor + "')");// 设置属性
		// The stem area is shown only for a non-empty parent stem that differs from
		// tempQuestionContentParent. The stem page then receives its text through creat in
		// onPageFinished.
		if (questionContentParent != null && !"".equals(questionContentParent)
				&& !questionContentParent.equals(tempQuestionContentParent)) {// 组合题题干
			itemScrollContext.setVisibility(View.VISIBLE);
			itemQuestionWebView.loadUrl("file:///android_asset/tigan.html");
		}
		if ("single".equals(typeName)) {// 单选题
			Logger.d("", "单选题");
			htmlString = getHtmlString(questionContent, selectAnswer, answer,
					questionAnalysis, "choose.html");
			itemDoWebView.loadDataWithBaseURL("file:///android_asset/",
					htmlString, "text/html", "utf-8", null);
		} else if ("multi".equals(typeName)) {// 多选题
			itemDoWebView.loadUrl("file:///android_asset/multablechoose.html");
		} else if ("judge".equals(typeName)) {// 判断辩题
			// A judge answer of "Y" becomes option A, and anything else, including null, becomes
			// B. This matches the two fixed options passed as "正确|错误".
			if ("Y".equals(answer)) {
				answer = "A";
			} else {
				answer = "B";
			}
			htmlString = getHtmlString(questionContent, "正确|错误", answer,
					questionAnalysis, "choose.html");
			itemDoWebView.loadDataWithBaseURL("file:///android_asset/",
					htmlString, "text/html", "utf-8", null);
		} else if ("fill".equals(typeName)) {// 填空题
			Logger.d("", "填空题");
			itemDoWebView.loadUrl("file:///android_asset/fill.html");
		} else if ("answer".equals(typeName)) {// 简答题
			Logger.d("", "简答题");
			htmlString = getHtmlString(questionContent, selectAnswer, answer,
					questionAnalysis, "answer.html");
			itemDoWebView.loadDataWithBaseURL("file:///android_asset/",
					htmlString, "text/html", "utf-8", null);
		} else if ("compose".equals(typeName)) {// 组合题
			Logger.d("", "组合题");
			if ("single".equals(typeNameSon)) {// 单选
				Logger.d("", "组合题单选题");
				htmlString = getHtmlString(questionContent, selectAnswer,
						answer, questionAnalysis, "choose.html");
				itemDoWebView.loadDataWithBaseURL("file:///android_asset/",
						htmlString, "text/html", "utf-8", null);
			} else if ("multi".equals(typeNameSon)) {// 多选
				Logger.d("", "组合题多选题");
				itemDoWebView
						.loadUrl("file:///android_asset/multablechoose.html");
			} else if ("judge".equals(typeNameSon)) {// 判断
				if ("Y".equals(answer)) {
					answer = "A";
				} else {
					answer = "B";
				}
				htmlString = getHtmlString(questionContent, "正确|错误", answer,
						questionAnalysis, "choose.html");
				itemDoWebView.loadDataWithBaseURL("file:///android_asset/",
						htmlString, "text/html", "utf-8", null);
			} else if ("fill".equals(typeNameSon)) {// 填空
				Logger.d("", "组合题填空题");
				itemDoWebView.loadUrl("file:///android_asset/fill.html");
			} else if ("answer".equals(typeNameSon)) {// 简答
				Logger.d("", "组合题简答题");
				htmlString = getHtmlString(questionContent, selectAnswer,
						answer, questionAnalysis, "answer.html");
				itemDoWebView.loadDataWithBaseURL("file:///android_asset/",
						htmlString, "text/html", "utf-8", null);
			} else if ("eva_single".equals(typeNameSon)) {// 测试单选
				Logger.d("", "组合题测试单选");
				itemDoWebView.loadUrl("file:///android_asset/choose.html");
			} else if ("eva_multi".equals(typeNameSon)) {// 多选
				Logger.d("", "组合题测试多选");
				itemDoWebView
						.loadUrl("file:///android_asset/multablechoose.html");
			} else if ("judge_correct".equals(typeNameSon)) {// 判断改错
				Logger.d("", "组合题判断改错");
				// Judge-and-correct answers are rewritten for display: "Y" or "A" becomes the
				// correct label, "N" or "B" the wrong label, and any other text the wrong label
				// followed by the corrected text. A null answer is left as is.
				if (answer != null) {
					if (answer.equals("Y") || answer.equals("A")) {
						answer = "正确";
					} else if (answer.equals("N") || answer.equals("B")) {
						answer = "错误";
					} else {
						answer = "错误    更改为:" + answer;
					}
				}
				// Without a purchase, the answer and analysis are replaced with fixed prompt texts
				// before the page is built.
				if (isBuy) {
					htmlString = getHtmlString(questionContent, "正确|错误",
							answer, questionAnalysis, "judgecurrent.html");
				} else {
					htmlString = getHtmlString(questionContent, "正确|错误",
							"请先购买此题库", "查看解析前请先购买此题库!", "choose.html");
				}
				itemDoWebView.loadDataWithBaseURL("file:///android_asset/",
						htmlString, "text/html", "utf-8", null);
			}
		} else if ("eva_single".equals(typeName)) {// 测试单选
			Logger.d("", "测试单选");
			// An unbought paper gets the same prompt texts in place of its answer and analysis as
			// the judge-and-correct branch above.
			if (isBuy) {
				htmlString = getHtmlString(questionContent, selectAnswer,
						answer, questionAnalysis, "choose.html");
			} else {
				htmlString = getHtmlString(questionContent, selectAnswer,
						"请先购买此题库", "查看解析前请先购买此题库!", "choose.html");
			}
			itemDoWebView.loadDataWithBaseURL("file:///android_asset/",
					htmlString, "text/html", "utf-8", null);
		} else if ("eva_multi".equals(typeName)) {// 测试多选
			Logger.d("", "测试多选");
			itemDoWebView.loadUrl("file:///android_asset/multablechoose.html");
		} else if ("judge_correct".equals(typeName)) {// 判断改错
			Logger.d("", "判断改错");
			if (answer != null) {
				if (answer.equals("Y") || answer.equals("A")) {
					answer = "正确";
				} else if (answer.equals("N") || answer.equals("B")) {
					answer = "错误";
				} else {
					answer = "错误    更改为:" + answer;
				}
			}
			htmlString = getHtmlString(questionContent, "正确|错误", answer,
					questionAnalysis, "judgecurrent.html");
			itemDoWebView.loadDataWithBaseURL("file:///android_asset/",
					htmlString, "text/html", "utf-8", null);
		} else if ("operate".equals(typeName)) {// 操作题
			Logger.d("", "操作题");
			htmlString = getHtmlString(questionContent, selectAnswer, answer,
					questionAnalysis, "answer.html");
			itemDoWebView.loadDataWithBaseURL("file:///android_asset/",
					htmlString, "text/html", "utf-8", null);
		} else if ("trping".equals(typeName)) {// 打字题
			Logger.d("", "打字题");
			htmlString = getHtmlString(questionContent, selectAnswer, answer,
					questionAnalysis, "answer.html");
			itemDoWebView.loadDataWithBaseURL("file:///android_asset/",
					htmlString, "text/html", "utf-8", null);
		} else if ("voice".equals(typeName)) {// 语音题
			// Voice questions load nothing into the page; the question area below is still made
			// visible.
			Logger.d("", "语音题");
		}
		itemScrollDo.setVisibility(View.VISIBLE);
	}

	public void getSetInfo() {
		// Maps the stored settings to styles. Font steps 0 to 10 become 14px to 24px (step + 14),
		// and any other value keeps the current size. Colour choices 0 to 2 are mapped, and
		// anything else falls back to black. Background theme 5 also forces grey text, which
		// overrides the colour choice.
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
			bgColor = "#262a32";
			color = "#999999";
			questionTvLayout.setBackgroundColor(Color.parseColor("#262a32"));
			viewPager.setBackgroundColor(Color.parseColor("#262a32"));
			lxLayout.setBackgroundColor(Color.parseColor("#38373d"));
		}
		doMarkCb.setTextColor(Color.parseColor(color));
		doCollectCb.setTextColor(Color.parseColor(color));
		// Utility.setTextColor receives a direction (0 for previous, 1 for next), the total and
		// the current index.
		Utility.setTextColor(0, total, doLastTv, color, index);
		Utility.setTextColor(1, total, doNextTv, color, index);
	}

	@Override
	public void onClick(View v) {
		int v_id = v.getId();
		if (v_id == R.id.header_back) {
			// Leaving through the header saves the current brightness into the settings first. The
			// current bean is copied into cloneList before the confirmation appears, so the saved
			// progress is up to date even if the user confirms.
			setInfo[3] = SetPageActivity.getScreenBrightness(this);
			Preferences.saveSetInfo(this, setInfo);
			updateCardBean();
			showDialog("确定要结束练习吗？", false);
		} else if (v_id == R.id.header_set) {
			if (currentBean != null) {
				// The pop-up is shown first because textView_Mark and textView_Collect are created
				// lazily inside showMorePopupwindow. Calling setText on them before the first show
				// would fail.
				showMorePopupwindow(setBtn, topView);
				String markState = currentBean.getState();
				if ("1".equals(markState) || "0".equals(markState)) {
					textView_Mark.setText("标记此题");
				} else {
					textView_Mark.setText("取消标记");
				}
				if (ISCOLLECT.equals(currentBean.getIsCollect())) {
					textView_Collect.setText("取消收藏");
				} else {
					textView_Collect.setText("收藏此题");
				}
			}
		} else if (v_id == R.id.do_last_tv) {
			// Before stepping back, the page two positions behind is inflated if it is still a
			// placeholder, so the new current page already has a neighbour. Removing and then
			// adding at the same position keeps the list size equal to total.
			if (viewPager.getCurrentItem() != 0) {
				int n = viewPager.getCurrentItem();
				if (n > 1) {
					if (cardViewList.get(n - 2) == null) {
						View cardView = inflater.inflate(
								R.layout.view_do_tiku_viewpager_item, null,
								false);
						addWebViewListenner(
								(WebView) cardView.findViewById(R.id.content),
								(WebView) cardView.findViewById(R.id.do_webview));
						cardViewList.remove(n - 2);
						cardViewList.add(n - 2, cardView);
						viewPagerAdapter.notifyDataSetChanged();
					}
				}
				// The page change fires onPageSelected, which saves the current bean and moves
				// index and currentBean by one.
				viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
			} else {
				DialogUtil.showToast(this, "当前是第一题，没有上一题");
			}
		} else if (v_id == R.id.do_next_tv) {
			if (viewPager.getCurrentItem() != (total - 1)) {
				int n = viewPager.getCurrentItem();
				// The forward case mirrors the back case: page n + 2 is inflated when it exists
				// and is still null.
				if (n < (total - 2)) {
					if (cardViewList.get(n + 2) == null) {
						View cardView = inflater.inflate(
								R.layout.view_do_tiku_viewpager_item, null,
								false);
						addWebViewListenner(
								(WebView) cardView.findViewById(R.id.content),
								(WebView) cardView.findViewById(R.id.do_webview));
						cardViewList.remove(n + 2);
						cardViewList.add(n + 2, cardView);
						viewPagerAdapter.notifyDataSetChanged();
					}
				}
				viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
			} else {
				DialogUtil.showToast(this, "当前是最后一题，没有下一题");
			}
		} else if (v_id == R.id.do_answer_tv) {
			if (currentBean != null) {
				WebView myDoWebview = (WebView) cardViewList.get(index)
						.findViewById(R.id.do_webview);
				// Multiple-choice pages get the escaped standard answer and the user's answer
				// through showDA2, and the bean remembers that the answer has been shown. Other
				// types just call showDA.
				if ("multi".equals(currentBean.getTypeName())) {
					myDoWebview.loadUrl("javascript:showDA2('"
							+ StringEscapeUtils.escapeJavaScript(currentBean.getAnswer()) + "','"
							+ StringEscapeUtils.escapeJavaScript(currentBean.getmAnswer()) + "')");
					currentBean.setMutiChooseHasShowDaAn(true);
				} else {
					myDoWebview.loadUrl("javascript:showDA()");
				}
				showMarkAndConllectView();
			}
		} else if (v_id == R.id.rl_textView_anwserCard) {
			Intent intent = new Intent(this, AnswerCardOffLineActivity.class);
			intent.putExtra("typeNames", typeNameTowList);
			// Fewer than 200 questions travel inside the intent. Larger sets are stored in
			// Preferences, and "readPreference" tells the answer-card screen to read them from
			// there. The chosen index returns through request code 8.
			int count = 0;
			for (int i1 = 0; i1 < cBeanList.size(); i1++) {
				count += cBeanList.get(i1).size();
			}
			if (count < 200) {
				intent.putExtra("readPreference", "false");
				intent.putExtra("allUnits", cBeanList);
			} else {
				intent.putExtra("readPreference", "true");
				Preferences.setCardBeanList(mContext, cBeanList);
			}
			startActivityForResult(intent, 8);
			morePopupwindow.dismiss();
		} else if (v_id == R.id.rl_textView_Mark) {
			if (currentBean != null) {
				// Toggles the mark while keeping the answered part: "3" becomes "1", "2" becomes
				// "0", and the reverse. setChecked also fires onCheckedChanged, which applies the
				// same transition. The state is kept in memory only, until updateCardBean copies
				// it.
				String state = currentBean.getState();
				if (!"0".equals(currentBean.getState())
						&& !"1".equals(currentBean.getState())) {
					textView_Mark.setText("标记此题");
					doMarkCb.setChecked(false);
					if (ANSWERED_MARKED.equals(state)) {
						currentBean.setState(ANSWERED_UNMARK);
					} else if (UNANSWER_MARKED.equals(state)) {
						currentBean.setState(UNANSWER_UNMARK);
					} else if (ANSWERED_UNMARK.equals(state)) {

					} else if (UNANSWER_UNMARK.equals(state)) {

					}
				} else {
					textView_Mark.setText("取消标记");
					doMarkCb.setChecked(true);
					if (ANSWERED_UNMARK.equals(state)) {
						currentBean.setState(ANSWERED_MARKED);
					} else if (UNANSWER_UNMARK.equals(state)) {
						currentBean.setState(UNANSWER_MARKED);
					} else if (ANSWERED_MARKED.equals(state)) {

					} else if (UNANSWER_MARKED.equals(state)) {

					}
				}
			}
		} else if (v_id == R.id.rl_textView_Collect) {
			if (currentBean != null) {
				// Toggles the collect flag and writes it through updateState. setChecked also
				// fires onCheckedChanged when the box really changes, which writes the same value.
				if (ISCOLLECT.equals(currentBean.getIsCollect())) {
					textView_Collect.setText("收藏此题");
					doCollectCb.setChecked(false);
					currentBean.setIsCollect(UNCOLLECT);
				} else {
					textView_Collect.setText("取消收藏");
					doCollectCb.setChecked(true);
					currentBean.setIsCollect(ISCOLLECT);
				}
				updateState();
			}
		} else if (v_id == R.id.rl_textView_Reset) {
			// Rebuilds the flat list from the groups. addAll copies references, so clearing
			// answers, correctness and states here also changes the beans held in cBeanList. Every
			// question returns to state "0", and the session restarts at question 0.
			cloneList = new ArrayList<OffLineCardBean>();
			for (int i = 0; i < cBeanList.size(); i++) {
				cloneList.addAll(cBeanList.get(i));
			}
			for (int i = 0; i < cloneList.size(); i++) {
				cloneList.get(i).setQuestionNum(String.valueOf(i + 1));
				cloneList.get(i).setmAnswer("");
				cloneList.get(i).setIsRight(UNANSWER_UNMARK);
				cloneList.get(i).setState(UNANSWER_UNMARK);
			}
			setQuestion(0);
			index = 0;
			morePopupwindow.dismiss();
		} else if (v_id == R.id.rl_textView_FeedBack) {
			Intent intent = new Intent(this, OffLineFeedbackActivity.class);
			// The feedback screen receives the question number and the whole current bean.
			intent.putExtra("Q_NUM", this.qNO);
			intent.putExtra("CardBean", currentBean);
			startActivity(intent);
			morePopupwindow.dismiss();
		} else if (v_id == R.id.rl_textView_Setting) {
			Intent intent = new Intent(this, SetPageActivity.class);
			// The settings screen's result comes back through onActivityResult; an OK result
			// reapplies the styles.
			startActivityForResult(intent, 7);
			morePopupwindow.dismiss();
		} else if (v_id == R.id.rl_textView_Living) {
			// The live screen opens only when callLiving returns true; the menu is closed either
			// way.
			if (livingUtils.callLiving()) {
				livingUtils.OpenLiving();
			}
			morePopupwindow.dismiss();
		}
	}

	public void showDialog(String message, final boolean flag) {
		// Confirm dialog. With flag true and a bought paper, it marks the paper as handed in and
		// reloads question 0, so each page's onPageFinished calls showDA and shows answers. Every
		// other confirm closes the screen and saves the current index. finish only schedules the
		// close, so saveQuestionNo after it still runs. Cancel just dismisses.
		dialog = DialogUtil.showAlert(this, "温馨提示", message, "确认", "取消",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (flag) {
							if (isBuy) {
								isJiaojuan = flag;
								updateCardBean();
								dialog.dismiss();
								index = 0;
								currentBean = cloneList.get(index);
								lxLayout.setVisibility(View.VISIBLE);
								setStatement();
								setCard();
								loadData();
							} else {
								updateCardBean();
								dialog.dismiss();
								finish();
								saveQuestionNo(mContext, questionID, paperID, index + "");
							}
						} else {
							updateCardBean();
							dialog.dismiss();
							finish();
							saveQuestionNo(mContext, questionID, paperID, index + "");
						}
					}
				}, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
	}

	public void setStatement() {
		// Syncs the checkboxes and arrows with currentBean. The mark listener is removed while the
		// saved state is applied, so setChecked does not run onCheckedChanged and rewrite the
		// state. The collect listener stays attached, so a real change of that box writes the flag
		// again through updateState.
		if (currentBean != null) {
			String mState = currentBean.getState();
			String mCollect = currentBean.getIsCollect();
			if (ISCOLLECT.equals(mCollect)) {
				doCollectCb.setText("取消收藏");
				doCollectCb.setChecked(true);
			} else {
				doCollectCb.setText("收藏");
				doCollectCb.setChecked(false);
			}
			doCollectCb.refreshDrawableState();
			doMarkCb.setOnCheckedChangeListener(null);
			if (UNANSWER_MARKED.equals(mState) || ANSWERED_MARKED.equals(mState)) {
				doMarkCb.setText("取消标记");
				doMarkCb.setChecked(true);
			} else {
				doMarkCb.setText("标记");
				doMarkCb.setChecked(false);
			}
			doMarkCb.setOnCheckedChangeListener(this);
			doMarkCb.refreshDrawableState();
			Utility.setTextColor(0, total, doLastTv, color, index);
			Utility.setTextColor(1, total, doNextTv, color, index);
			try {
				// The back arrow is greyed at index 0 and the forward arrow at total - 1. With a
				// single question, both are greyed.
				if (index == 0) {
					doLastTv.setCompoundDrawables(null, no_golast, null, null);
				} else {
					doLastTv.setCompoundDrawables(null, can_golast, null, null);
				}

				if (index == total - 1) {
					doNextTv.setCompoundDrawables(null, no_gonext, null, null);
				} else {
					doNextTv.setCompoundDrawables(null, can_gonext, null, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void updateCardBean() {
		// Writes the user answer, state and correctness of currentBean into its slot in cloneList.
		// Navigation calls this before changing index, so it must run while index still names the
		// question being left.
		cloneList.get(index).setmAnswer(currentBean.getmAnswer());
		cloneList.get(index).setState(currentBean.getState());
		cloneList.get(index).setIsRight(currentBean.getIsRight());
	}

	// JS函数 start
	public void jsShow(String str) {
		// Shows a short message through the base activity; this method is not marked for page
		// scripts.
		showToast(this, str);
	}

	// Called from page script on a WebView thread, not the UI thread, so the audio stop is posted
	// to the UI thread. The field videoURL is played, not the videoPath argument. An unbought
	// paper plays only while index < allowVideoNum. With allowVideoNum 3, questions 0 to 2 play,
	// and question 3 instead simulates a tap on the answer button.
	@JavascriptInterface
	@SuppressLint("DefaultLocale")
	public void playVideo(final String videoPath) {
		if (isBuy) {
			tkAudio.post(new Runnable() {

				@Override
				public void run() {
					stoptkAudio();
				}
			});
			VideoUtil.playshipin(this, videoURL, questionContent, isBuy);
		} else if (index > allowVideoNum - 1) {
			handler.post(new Runnable() {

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
	}

	// Posted to the UI-thread handler so the checkboxes change on that thread. States "0" and "1"
	// clear the mark box and the others tick it. setChecked fires onCheckedChanged, which leaves
	// matching states unchanged and writes the collect flag again.
	@JavascriptInterface
	public void showMarkAndConllectView() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (currentBean != null) {
					String markState = currentBean.getState();
					String collectState = currentBean.getIsCollect();
					if ("1".equals(markState) || "0".equals(markState)) {
						doMarkCb.setChecked(false);
					} else {
						doMarkCb.setChecked(true);
					}
					if (ISCOLLECT.equals(collectState)) {
						doCollectCb.setChecked(true);
					} else {
						doCollectCb.setChecked(false);
					}
				}
			}
		});
	}

	/** 显示答案，默认不做处理 **/
	public void showAnswser() {
	}

	// Javascript接口测试
	@JavascriptInterface
	public void test(String content) {

	}

	// 返回当前题型，组合题返回其子题型
	@JavascriptInterface
	public String getType() {
		// Page script reads the question type from here. For compose questions it returns the
		// sub-type instead. It returns "" when there is no bean, the type is null, or an exception
		// occurs.
		try {
			if (currentBean != null) {
				String typeName = currentBean.getTypeName();
				if (typeName != null) {
					if (typeName.equals("compose")) {
						typeName = currentBean.getTypeNameSon();
					}
					return typeName;
				}
			}
		} catch (Exception e) {
		}
		return "";
	}

	/** 播放视频 **/
	public void playshipin() {
		// Opens the current explanation video in the in-app player. "rtmpt" is tested before
		// "rtmp" because "rtmp" also matches inside "rtmpt". Only URLs ending in .mp4, .3gp, .mov
		// or .wmv are opened, in any letter case, and only on API level 14 or later.
		DialogUtil.showToast(this, "正在打开视频...");
		String url = videoURL;
		if (videoURL.contains("rtmpt")) {
			url = videoURL
					.replaceFirst("rtmpt://media.example/xxv/mp4:streams/", "http://media.example/");
		} else if (videoURL.contains("rtmp")) {
			url = videoURL
					.replaceFirst("rtmp://media.example/xxv/mp4:streams/", "http://media.example/");
		}
		if (!url.toLowerCase().endsWith(".mp4")
				&& !url.toLowerCase().endsWith(".3gp")
				&& !url.toLowerCase().endsWith(".mov")
				&& !url.toLowerCase().endsWith(".wmv")) {
			Toast.makeText(this, "不支持此格式视频！", Toast.LENGTH_LONG).show();
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				Intent intent = new Intent(this,
						Fragment1ContentPlayActivity.class);
				intent.putExtra("url", url);
				intent.putExtra("title", questionContent);
				startActivity(intent);
			} else {
				DialogUtil.showToast(this, "视频播放暂不支持4.0以下系统");
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Also runs when code calls setChecked with a new value, not only on user taps. Mark
		// changes move "0" to "2" and "1" to "3", or back, and already-matching states are left
		// alone. Mark changes stay in memory, while collect changes are written through
		// updateState.
		int v_id = buttonView.getId();
		if (currentBean != null) {
			OffLineCardBean mCb = currentBean;

			if (v_id == R.id.do_mark_cb) {
				if (isChecked) {
					String state = mCb.getState();
					doMarkCb.setText("取消标记");
					if (ANSWERED_UNMARK.equals(state)) {
						mCb.setState(ANSWERED_MARKED);
					} else if (UNANSWER_UNMARK.equals(state)) {
						mCb.setState(UNANSWER_MARKED);
					} else if (ANSWERED_MARKED.equals(state)) {

					} else if (UNANSWER_MARKED.equals(state)) {

					}
				} else {
					String state = mCb.getState();
					doMarkCb.setText("标记");
					if (ANSWERED_MARKED.equals(state)) {
						mCb.setState(ANSWERED_UNMARK);
					} else if (UNANSWER_MARKED.equals(state)) {
						mCb.setState(UNANSWER_UNMARK);
					} else if (ANSWERED_UNMARK.equals(state)) {

					} else if (UNANSWER_UNMARK.equals(state)) {

					}
				}
			} else if (v_id == R.id.do_collect_cb) {
				if (isChecked) {
					doCollectCb.setText("取消收藏");
					if (currentBean != null) {
						currentBean.setIsCollect(ISCOLLECT);
					}
				} else {
					doCollectCb.setText("收藏");
					if (currentBean != null) {
						currentBean.setIsCollect(UNCOLLECT);
					}
				}
				updateState();
			}
		}
	}

	public void updateState() {
		// Hands the whole current bean to the offline database helper, opened for this bank id in
		// onCreate.
		helper.updateCardState(currentBean);
	}

	/** 播放听力音频 **/
	@JavascriptInterface
	public void playYinpin(final String path) {
		// Called from page script; the audio view setup is posted to tkAudio so it runs on the UI
		// thread.
		DialogUtil.showToast(this, "正在为您加载音频,请稍候...");
		tkAudio.post(new Runnable() {

			@Override
			public void run() {
				initTkAudioView(mContext, path, tkAudio, questionID);
			}
		});
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// A result code of -1 is RESULT_OK. Any OK result reapplies the settings to every inflated
		// page and restores the saved brightness. If the pages have not been built yet, the same
		// call is posted again to run later from the handler's queue. Exceptions are only logged.
		try {
			if (cardViewList == null) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						onActivityResult(requestCode, resultCode, data);
						Logger.d("", "wait");
					}
				});
			}
			if (-1 == resultCode) {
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
				SetPageActivity.setScreenBrightness(this, setInfo[3]);
			}

			// Answer-card jump: the chosen page and both neighbours are inflated before the move.
			// index is set first, so onPageSelected sees it equal to the new position and reloads
			// that question.
			if (requestCode == 8 && resultCode == RESULT_OK) {
				index = data.getExtras().getInt("result");
				if (index > 0) {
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
				if (cardViewList.get(index) == null) {
					View cardView = inflater.inflate(
							R.layout.view_do_tiku_viewpager_item, null, false);
					addWebViewListenner(
							(WebView) cardView.findViewById(R.id.content),
							(WebView) cardView.findViewById(R.id.do_webview));
					cardViewList.remove(index);
					cardViewList.add(index, cardView);
				}
				if (index < (total - 1)) {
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
			}
			// Request code 2 turns on the purchase flag when the result carries "isbuy" set to
			// true. It never turns the flag off.
			if (requestCode == 2) {
				if (data.getBooleanExtra("isbuy", false)) {
					isBuy = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void createView(LinearLayout lin, Integer position) {
		// Adds one group to a container as a label followed by a six-column grid. The adapter is
		// kept in adapterList, and grid taps go to onItemClick.
		String typeName = typeNameTowList.get(position);
		ArrayList<OffLineCardBean> cardBeanList = cBeanList.get(position);
		TextView qTypeTv = new TextView(this);
		qTypeTv.setText(typeName);
		MyGridView myGridView = (MyGridView) LayoutInflater.from(this)
				.inflate(R.layout.my_grid_view, lin, false);
		myGridView.setNumColumns(6);
		UnitAdapter unitAdapter = new UnitAdapter(cardBeanList, position);
		myGridView.setAdapter(unitAdapter);
		myGridView.setOnItemClickListener(this);
		lin.addView(qTypeTv);
		lin.addView(myGridView);
		adapterList.add(unitAdapter);
	}

	/**
	 * 返回当前题目的标准答案
	 */
	@JavascriptInterface
	public String getAnswer() {
		// Standard answer for page script, or "" when there is no current bean.
		return currentBean != null ? currentBean.getAnswer() : "";
	}

	/**
	 * 网页调用得到试题分析，试题分析样式
	 */
	@JavascriptInterface
	public String getJiexi() {
		// Trimmed analysis text for page script, or "" when it is null.
		return questionAnalysis != null ? questionAnalysis.trim() : "";
	}

	/**
	 * 记录用户作答并更新作答状态，返回标准答案
	 */
	@JavascriptInterface
	public String myAnswer(String mAnswer) {
		// Records the user's answer from page script and returns the standard answer. The answered
		// part is set while the mark is kept: "0" becomes "1" and "2" becomes "3". A trailing pipe
		// is removed, so "A|C|" becomes "A|C". Evaluation types are never graded and are only set
		// correct on a bought paper. Other types count only when this.answer is non-empty. On a
		// bought paper they are graded against the bean's answer, with "Y" matching "A" and "N"
		// matching "B".
		String answer = "";
		if (getType().equals("eva_single") || getType().equals("eva_multi")) {
			try {
				String currState = currentBean.getState();
				if (UNANSWER_UNMARK.equals(currState)) {
					currentBean.setState(ANSWERED_UNMARK);
				} else if (UNANSWER_MARKED.equals(currState)) {
					currentBean.setState(ANSWERED_MARKED);
				}
				if (mAnswer.endsWith("|")) {
					mAnswer = mAnswer.substring(0, mAnswer.length() - 1);
				}
				if (isBuy) {
					currentBean.setIsRight("1");
				}
				currentBean.setmAnswer(mAnswer);
			} catch (Exception e) {
				e.printStackTrace();
			}
			answer = currentBean.getAnswer();
		} else {
			if (this.answer != null && !this.answer.equals("")) {
				if (currentBean != null) {
					String currState = currentBean.getState();
					if (UNANSWER_UNMARK.equals(currState)) {
						currentBean.setState(ANSWERED_UNMARK);
					} else if (UNANSWER_MARKED.equals(currState)) {
						currentBean.setState(ANSWERED_MARKED);
					}
					if (mAnswer.endsWith("|")) {
						mAnswer = mAnswer.substring(0, mAnswer.length() - 1);
					}
					if (isBuy) {
						if (currentBean.getAnswer().equals(mAnswer)
								|| (currentBean.getAnswer().equals("Y") && mAnswer
										.equals("A"))
								|| (currentBean.getAnswer().equals("N") && mAnswer
										.equals("B"))) {
							currentBean.setIsRight("1");
						} else {
							currentBean.setIsRight("-1");
						}
					}
					currentBean.setmAnswer(mAnswer);
					answer = currentBean.getAnswer();
				}
			} else {
				answer = "";
			}
		}
		return answer;
	}

	/**
	 * 已购买题库或仍在可试做题量内时返回true
	 */
	@JavascriptInterface
	public String getISBuy() {
		// Returned as the strings "true" or "false" for page script. Access is granted on a bought
		// paper, or while index < paperAnswerNum.
		return ((isBuy || index <= paperAnswerNum - 1) ? "true" : "false");
	}

	/**
	 * 点击图片大图模式
	 */
	@JavascriptInterface
	public void bigImage(String pathName) {
		// Opens the full-screen image viewer for a path sent by page script.
		Intent intent = new Intent(this, SeeImgActivity.class);
		intent.putExtra("path", pathName);
		startActivity(intent);
	}

	// JS函数 end

	/** 从assets目录下读取指定图片 **/
	public Bitmap getImageFromAssetsFile(String fileName) {
		// Decodes an asset image. A missing asset is logged and null is returned.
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

	/** 获取起始时间 **/
	@SuppressLint("SimpleDateFormat")
	public void setStartTime() {
		// Stores the start as epoch milliseconds for setEndTime, and as "yyyy/MM/dd HH:mm:ss" text
		// on the paper bean.
		start = System.currentTimeMillis();
		Date date = new Date(start);
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		startTime = format.format(date);
		pBean.setStartTime(startTime);
	}

	/** 获取结束时间并计算作答时间 **/
	public void setEndTime() {
		// Splits the elapsed milliseconds into hours, minutes and seconds. For 3,725,000 ms this
		// gives 1 hour, 125,000 ms remaining, so 2 minutes and 5 seconds.
		long second = System.currentTimeMillis();
		long useTime = second - start;
		long hour = (useTime) / (1000 * 60 * 60);
		long m = (useTime % (1000 * 60 * 60)) / (1000 * 60);
		long sec = (useTime % (1000 * 60 * 60)) % (1000 * 60) / 1000;
		uTime = hour + "小时" + m + "分钟" + sec + "秒";
		pBean.setDoTime(uTime);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every gesture callback below returns false or nothing, so the detector reports touches
		// as not handled and they carry on to the view.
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
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The grid cell's tag holds the global 1-based questionNum, so subtracting 1 gives the
		// cloneList index. The current bean is saved first. The pager is not moved, so loadData
		// needs the page at the new index already inflated.
		updateCardBean();
		UnitViewHolder uvh = (UnitViewHolder) view.getTag();
		index = Integer.parseInt((String) uvh.unitTv.getTag()) - 1;
		currentBean = cloneList.get(index);
		setStatement();
		setCard();
		loadData();
	}

	@JavascriptInterface
	public void showPayDialog(String message) {
		// The message text is not used; only a message with what = 1 is sent to mHandler.
		Message message2 = new Message();
		message2.what = 1;
		mHandler.sendMessage(message2);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Audio is stopped and the live helper is released when the screen is destroyed; the
		// helper may be null.
		stoptkAudio();
		if (livingUtils != null)
			livingUtils.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back stops audio and saves the settings and brightness, but closes the screen only if
		// the user confirms the dialog.
		stoptkAudio();
		setInfo[3] = SetPageActivity.getScreenBrightness(this);
		Preferences.saveSetInfo(this, setInfo);
		showDialog("确认要结束练习吗？", false);
	}

	public void showMorePopupwindow(View parent, View pparent) {
		// The menu view is inflated and its rows are bound only once, on first use; later calls
		// reuse it. A background drawable is set so that touches outside the window dismiss it.
		if (morePopupwindow == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			morePopView = inflater
					.inflate(R.layout.popupwindow_do_more2, null);
			morePopupwindow = new PopupWindow(morePopView, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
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
		morePopupwindow.setBackgroundDrawable(new BitmapDrawable());
		morePopupwindow.setOutsideTouchable(true);

		int[] lp = new int[2];
		pparent.getLocationOnScreen(lp);
		int[] lc = new int[2];
		parent.getLocationOnScreen(lc);

		// The vertical offset is the button's screen y minus the header's. For a header at y 50
		// and a button at 62, the menu drops 12 px lower.
		morePopupwindow.showAsDropDown(parent, 20, lc[1] - lp[1]);

	}

	public class MyOnDismissListener implements PopupWindow.OnDismissListener {

		@Override
		public void onDismiss() {

		}

	}

	@SuppressLint("SimpleDateFormat")
	class UnitAdapter extends BaseAdapter {
		ArrayList<OffLineCardBean> mlist;

		public UnitAdapter(ArrayList<OffLineCardBean> list, int local) {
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
			UnitViewHolder holder;
			if (convertView == null) {
				holder = new UnitViewHolder();
				convertView = LayoutInflater.from(BaseOffErrorActivity.this)
						.inflate(R.layout.unit, null);
				convertView.setTag(holder);
			} else {
				holder = (UnitViewHolder) convertView.getTag();
			}
			holder.unitTv = (TextView) convertView.findViewById(R.id.unit);
			OffLineCardBean cb = mlist.get(position);
			String sql = "select * from offLine_card where questionID=? and paperID=? and qID=?";
			Cursor cursor = helper.getWritableDatabase().rawQuery(sql,
					new String[] { questionID, cb.getPaperID(), cb.getqID() });
			if (cursor != null) {
				while (cursor.moveToNext()) {
					if (ismAnswer) {
						cb.setmAnswer(cursor.getString(cursor.getColumnIndex("mAnswer")));
					}
					cb.setIsCollect(cursor.getString(cursor.getColumnIndex("isCollect")));
					cb.setIsRight(cursor.getString(cursor.getColumnIndex("isRight")));
					cb.setState(cursor.getString(cursor.getColumnIndex("state")));
				}
				cursor.close();
			}
			String status = cb.getState();
			// Picks the cell background from the state code "0" to "3"; any other code keeps
			// whatever background the reused view already had.
			if ("0".equals(status)) {
				holder.unitTv.setBackgroundResource(R.drawable.unanswered);
			} else {
				if ("1".equals(status)) {
					holder.unitTv.setBackgroundResource(R.drawable.answered);
				} else if ("2".equals(status)) {
					holder.unitTv.setBackgroundResource(R.drawable.unmark);
				} else if ("3".equals(status)) {
					holder.unitTv.setBackgroundResource(R.drawable.marked);
				}
			}
			// The visible number is the position within the group, while the tag is the global
			// questionNum that onItemClick reads.
			holder.unitTv.setText(position + 1 + "");
			holder.unitTv.setTag(cb.getQuestionNum());
			return convertView;
		}
	}

	class UnitViewHolder {
		/**
		 * Holder stored as the cell's tag; its text view is looked up again on every bind.
		 */
		TextView unitTv;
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
			if ((position + 1) < total) {
				if (cardViewList.get(position + 1) == null) {
					View cardView = inflater.inflate(
							R.layout.view_do_tiku_viewpager_item, null, false);
					addWebViewListenner(
							(WebView) cardView.findViewById(R.id.content),
							(WebView) cardView.findViewById(R.id.do_webview));
					cardViewList.remove(position + 1);
					cardViewList.add(position + 1, cardView);
					viewPagerAdapter.notifyDataSetChanged();
				}
			}
			clickNextCard();
		} else if (index > position) {
			if (position > 0) {
				if (cardViewList.get(position - 1) == null) {
					View cardView = inflater.inflate(
							R.layout.view_do_tiku_viewpager_item, null, false);
					addWebViewListenner(
							(WebView) cardView.findViewById(R.id.content),
							(WebView) cardView.findViewById(R.id.do_webview));
					cardViewList.remove(position - 1);
					cardViewList.add(position - 1, cardView);
					viewPagerAdapter.notifyDataSetChanged();
				}
			}
			clickLastCard();
		} else if (index == position) {
			currentBean = cloneList.get(index);
			setStatement();
			setCard();
			loadData();
			showAnswser();
		}
	}

	private void clickNextCard() {
		// Saves the question being left, then advances one step unless already at the last
		// question. showAnswser runs in every case.
		updateCardBean();
		if (index != total - 1) {
			index++;
			currentBean = cloneList.get(index);
			setStatement();
			setCard();
			loadData();
		}
		showAnswser();
	}

	private void clickLastCard() {
		// Backward version of clickNextCard: it stops at index 0.
		updateCardBean();
		if (index != 0) {
			index--;
			currentBean = cloneList.get(index);
			setStatement();
			setCard();
			loadData();
		}
		showAnswser();
	}

	@SuppressLint({ "JavascriptInterface", "NewApi" })
	private void addWebViewListenner(final WebView myQuestionWebView,
			final WebView myDoWebView) {
		// Enables JavaScript and exposes this activity on both WebViews. Each onPageFinished reads
		// the shared fields when the load completes, not when the listener was attached, so they
		// describe whichever question is current at that moment.
		myQuestionWebView.getSettings().setJavaScriptEnabled(true);
		myQuestionWebView.addJavascriptInterface(this, WEBINTERFACE);
		myQuestionWebView.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				myQuestionWebView.loadUrl("javascript:textset('" + size + "','"
						+ color + "','" + bgColor + "')");
				myQuestionWebView.loadUrl("javascript:creat('"
						+ StringEscapeUtils.escapeJavaScript(questionContentParent)
						+ "')");
			}
		});
		myDoWebView.getSettings().setJavaScriptEnabled(true);
		myDoWebView.addJavascriptInterface(this, WEBINTERFACE);
		myDoWebView.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				myDoWebView.loadUrl("javascript:textset('" + size + "','"
						+ color + "','" + bgColor + "')");// 设置属性
				if (currentBean.getVideoUrlImage() != null
						&& currentBean.getVideoUrlImage().length() > 0) {
					myDoWebView.loadUrl("javascript:imageUrl('"
							+ StringEscapeUtils.escapeJavaScript(currentBean.getVideoUrlImage()) + "')");

				}
				// Wraps the leading number in a da_6 span, just as getHtmlString does. A null
				// questionContent makes the matcher throw, which is caught, leaving question null.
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
				// For chapter types "1", "3", "4" and "5", the video button and hand-in answers
				// are applied before creat fills the page. Type "2" calls creat first. The
				// question argument is sent with a leading space inside its quotes.
				if ("1".equals(chapterType) || "3".equals(chapterType)
						|| "4".equals(chapterType) || "5".equals(chapterType)) {
					if (videoURL != null && !videoURL.equals("")
							&& !videoURL.equals("null")) {
						myDoWebView.loadUrl("javascript:jiangjie()");
					}
					if (isJiaojuan) {
						myDoWebView.loadUrl("javascript:showDA()");
					}
					myDoWebView.loadUrl("javascript:creat('"
							+ StringEscapeUtils.escapeJavaScript(selectAnswer)
							+ "',' " + StringEscapeUtils.escapeJavaScript(question)
							+ "','" + StringEscapeUtils.escapeJavaScript(answer) + "','"
							+ StringEscapeUtils.escapeJavaScript(questionAnalysis) + "')");
					// "Y" and "N" answers are rewritten to "A" and "B" on the bean itself, and a
					// saved user answer is replayed through setStorage so the page restores the
					// selection.
					if (currentBean != null) {
						if ("Y".equals(currentBean.getAnswer())) {
							currentBean.setAnswer("A");
						} else if ("N".equals(currentBean.getAnswer())) {
							currentBean.setAnswer("B");
						}
						if (currentBean.getmAnswer() != null
								&& currentBean.getmAnswer().trim().length() != 0) {
							myDoWebView.loadUrl("javascript:setStorage('"
									+ StringEscapeUtils.escapeJavaScript(currentBean.getmAnswer()) + "','"
									+ StringEscapeUtils.escapeJavaScript(currentBean.getAnswer()) + "')");
						}
					}

				} else if ("2".equals(chapterType)) {
					myDoWebView.loadUrl("javascript:creat('"
							+ StringEscapeUtils.escapeJavaScript(selectAnswer)
							+ "',' " + StringEscapeUtils.escapeJavaScript(question)
							+ "','" + StringEscapeUtils.escapeJavaScript(answer) + "','"
							+ StringEscapeUtils.escapeJavaScript(questionAnalysis) + "')");
					if (videoURL != null && !videoURL.equals("")
							&& !videoURL.equals("null")) {
						myDoWebView.loadUrl("javascript:jiangjie()");
					}
					if (isJiaojuan) {
						myDoWebView.loadUrl("javascript:showDA()");
					}
					if (currentBean != null) {
						if ("Y".equals(currentBean.getAnswer())) {
							currentBean.setAnswer("A");
						} else if ("N".equals(currentBean.getAnswer())) {
							currentBean.setAnswer("B");
						}
						if (currentBean.getmAnswer() != null
								&& currentBean.getmAnswer().trim().length() != 0) {
							myDoWebView.loadUrl("javascript:setStorage('"
									+ StringEscapeUtils.escapeJavaScript(currentBean.getmAnswer()) + "','"
									+ StringEscapeUtils.escapeJavaScript(currentBean.getAnswer()) + "')");
						}
					}
				}
			}
		});
	}

	// Saves the last index under the paper id, in a SharedPreferences file named after the bank
	// id. commit writes synchronously.
	private void saveQuestionNo(Context context, String questionId,
			String paperId, String index) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				questionId, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(paperId, index);
		editor.commit();
	}

	private String getQId(Context context, String questionId, String paperId) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				questionId, Context.MODE_PRIVATE);
		String result = sharedPreferences.getString(paperId, "0");
		return result;
	}
	/**
	 * 定位到指定页面
	 * 
	 */
	private void setQuestion(final int i) {
		// Jumps directly to question i: it sets index, inflates the page and its neighbours if
		// they are null, and moves the pager. If the pager really moves, onPageSelected sees index
		// equal to the position and reloads too. The explicit reload below covers the case where
		// the position does not change.
		index = i;
		if (index > 0) {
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
		if (cardViewList.get(index) == null) {
			View cardView = inflater.inflate(
					R.layout.view_do_tiku_viewpager_item, null, false);
			addWebViewListenner((WebView) cardView.findViewById(R.id.content),
					(WebView) cardView.findViewById(R.id.do_webview));
			cardViewList.remove(index);
			cardViewList.add(index, cardView);
		}
		if (index < (total - 1)) {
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
		setCard();
		loadData();
		setStatement();
		showAnswser();
	}

	/**
	 * 从数据库读取试题信息到bean
	 */
	public void setCardBean(String questionId, String paperId, String qId,
			OffLineCardBean bean) {
		// Fills the bean from the offline card row matching the paper and qID. If several rows
		// match, the last one read wins. The cursor is always closed in finally.
		String sql = "select * from offLine_card where paperID=? and qID=?";
		Cursor cursor = helper.getWritableDatabase().rawQuery(sql,
				new String[] { paperId, qId });
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					bean.setqID(cursor.getString(cursor.getColumnIndex("qID")));
					bean.setTypeName(cursor.getString(cursor.getColumnIndex("typeName")));
					bean.setTypeNameSon(cursor.getString(cursor.getColumnIndex("typeNameSon")));
					bean.setPaperID(cursor.getString(cursor.getColumnIndex("paperID")));
					bean.setPaperName(cursor.getString(cursor.getColumnIndex("paperName")));
					bean.setChapterName(cursor.getString(cursor.getColumnIndex("chapterName")));
					bean.setQuestionID(cursor.getString(cursor.getColumnIndex("questionID")));
					bean.setState(cursor.getString(cursor.getColumnIndex("state")));
					bean.setmAnswer(cursor.getString(cursor.getColumnIndex("mAnswer")));
					bean.setAnswer(cursor.getString(cursor.getColumnIndex("answer")));
					bean.setIsCollect(cursor.getString(cursor.getColumnIndex("isCollect")));
					bean.setIsRight(cursor.getString(cursor.getColumnIndex("isRight")));
					bean.setHasParent(cursor.getString(cursor.getColumnIndex("hasParent")));
					bean.setStartTime(cursor.getString(cursor.getColumnIndex("startTime")));
					bean.setEndTime(cursor.getString(cursor.getColumnIndex("endTime")));
					bean.setqNO(cursor.getString(cursor.getColumnIndex("qNO")));
					bean.setTypeNameTow(cursor.getString(cursor.getColumnIndex("typeNameTow")));
					bean.setSelectAnswer(cursor.getString(cursor.getColumnIndex("selectAnswer")));
					bean.setEachOptionScore(cursor.getString(cursor.getColumnIndex("eachOptionScore")));
					bean.setQuestionContent(cursor.getString(cursor.getColumnIndex("questionContent")));
					bean.setQuestionAnalysis(cursor.getString(cursor.getColumnIndex("questionAnalysis")));
					bean.setPoint(cursor.getString(cursor.getColumnIndex("point")));
					bean.setTypeNum(cursor.getString(cursor.getColumnIndex("typeNum")));
					bean.setQuestionNum(cursor.getString(cursor.getColumnIndex("questionNum")));
					bean.setVideoUrl(cursor.getString(cursor.getColumnIndex("videoUrl")));
					bean.setImgUrl(cursor.getString(cursor.getColumnIndex("imgUrl")));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}

	/**
	 * 开一条子线程处理耗时操作
	 */
	private void requestDBData() {
		createDialog();
		Thread thread = new Thread() {
			public void run() {
				cBeanList = dHelper.queryAllCard(paperID, typeNameTowList);
				if (!isempty(cBeanList)) {
					cloneList = new ArrayList<OffLineCardBean>();
					for (int i = 0; i < cBeanList.size(); i++) {
						cloneList.addAll(cBeanList.get(i));
					}
					for (int i = 0; i < cloneList.size(); i++) {
						cloneList.get(i).setQuestionNum(String.valueOf(i + 1));
					}
					total = cloneList.size();
					Message message = Message.obtain();
					message.what = 1;
					handler.sendMessage(message);
				} else {
					Message message = Message.obtain();
					message.what = 3;
					handler.sendMessage(message);
				}
			}

			private boolean isempty(ArrayList<ArrayList<OffLineCardBean>> cList) {
				boolean flag = true;
				if (cList.size() > 0) {
					for (int i = 0; i < cList.size(); i++) {
						if (cList.get(i).size() > 0) {
							return false;
						}
					}
					return flag;
				} else {
					return true;
				}
			}
		};
		thread.start();
	}

	// Built on the thread that creates the activity, so page building runs there. Message 1 builds
	// the pages, message 3 reports an empty paper and closes the screen. The progress dialog from
	// createDialog must exist, since both branches dismiss it.
	public Handler handler = new Handler() {
		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				// The first question is picked only when none is selected yet. When there is a
				// single question, both nav buttons are hidden.
				if (currentBean == null && cloneList.size() > 0) {
					currentBean = cloneList.get(0);
					index = 0;
				}
				if (cloneList.size() == 1) {
					doLastTv.setVisibility(View.INVISIBLE);
					doNextTv.setVisibility(View.INVISIBLE);
				}
				lxLayout.setVisibility(View.VISIBLE);
				cardViewList = new LinkedList<View>();
				long starttime = System.currentTimeMillis();
				// Pages are inflated until more than limittime ms have passed. Positions 0 and 1
				// are always built, because the break needs n > 1. For example, with 300 questions
				// and the budget used up at i = 40, pages 0 to 39 are real and 260 nulls follow,
				// so the list still has total entries.
				for (int i = 0; i < total; i++) {
					n = i;
					long nowtime = System.currentTimeMillis();
					// 超过限定时间后其余页面先用占位，翻到时再创建
					if (nowtime - starttime > limittime && n > 1) {
						for (int j = n; j < total; j++) {
							cardViewList.add(null);
						}
						break;
					}
					View cardView = inflater.inflate(
							R.layout.view_do_tiku_viewpager_item, null,
							false);
					addWebViewListenner(
							(WebView) cardView.findViewById(R.id.content),
							(WebView) cardView.findViewById(R.id.do_webview));
					cardViewList.add(cardView);
				}
				viewPagerAdapter = new DoTiKuViewpagerAdapter(cardViewList);
				viewPager.setAdapter(viewPagerAdapter);
				// The current page is always built by now, because index 0 or 1 is never a
				// placeholder after the loop. That lets loadData run before the start time is
				// recorded.
				setCard();
				loadData();
				setStatement();
				setStartTime();
				pd.dismiss();
			} else if (msg.what == 3) {
				DialogUtil.showToast(mContext, "抱歉，该套试卷下还没有题目");
				pd.dismiss();
				finish();
			}
		}
	};

	public String getKnowledgeString(String knowString) {
		// Turns "a;b" into one template item per knowledge point, with ids know0, know1 and so on.
		// Each link is the base link plus the raw name, and the shown text is the name plus a
		// full-width semicolon. Null or empty input returns "". When the input is only semicolons,
		// length + 1 empty items are made.
		String result = "";
		if (knowString == null || "".equals(knowString)) {
			return result;
		}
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
			String kli = kString.replace("link!!!!!!", KNOWURL + child)
					.replace("knowledge!!!!!!", ccid);
			child = child + "；  ";
			kli = kli.replace("singleKnowledge!!!!!!", child);
			result += kli;
		}
		return result;
	}

	@JavascriptInterface
	public void openLink(String url) {
		Intent intent = new Intent(this, BookWebActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", "知识点");
		intent.putExtra("LEFT_TITLE", "返回");
		startActivity(intent);
	}
}
