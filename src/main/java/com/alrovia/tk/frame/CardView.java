/*
 * Renders one exam question as an HTML page in a WebView, with a loading spinner and a themed
 * background around it. getQuestionCard stores the question bean and the display flags, then calls
 * loadData. loadData picks an asset template by question type code and has getHtmlString fill its
 * "!!!!!!" placeholders with the question, options, answer, analysis, video and knowledge links.
 * loadStatistics then pushes answer statistics into the loaded page through the page's setTj
 * function, first fetching them from the server if the bean has none. Style values set through
 * setSetInfo only affect pages built after the call, while setWebContentStyle restyles the current
 * page through JavaScript.
 */
package com.alrovia.tk.frame;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.school.utils.BitmapUtils;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.net.HttpUtil;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.tk.bean.PaperNodeQuestionBean;
import com.alrovia.tk.bean.StatisticsEntity;
import com.alrovia.tk.download.StorageUtil;
import com.alrovia.tk.download.Utils;
import com.alrovia.tk.other.PaperExamJS;
import com.alrovia.tk.other.PaperExamListener;
import com.alrovia.tk.util.Constants;
import com.alrovia.tk.util.Preferences;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.ImageUtils;
import com.alrovia.util.Logger;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface", "DefaultLocale" })
public class CardView extends RelativeLayout {
	// Holds the rendered question page; its own background is made transparent so the background
	// colour of question_main shows through.
	private WebView doWebView; // 题界面
	// Last full HTML page built by loadData, after every placeholder has been replaced.
	public String htmlString; // 模版内容
	// Name under which PaperExamJS is exposed to the page's JavaScript.
	public final String WEB_INTERFACE = "do_question";
	private PaperNodeQuestionBean cardBean; // 试卷单个试题对象

	private float[] screen;// 屏幕信息
	private String ChineseType; // 试卷繁简体
	private Context mContext;
	private int index, miHeight;
	// Display settings read from Preferences; element 2 is the background-colour index into
	// bgColors.
	private int[] setInfo;
	private PaperExamListener paperExamListener;

	private RelativeLayout question_main;

	public CardView(Context context) {
		super(context);
		mContext = context;
		initView(context);
	}

	public CardView(Context context, PaperExamListener paperExamListener) {
		super(context);
		mContext = context;
		this.paperExamListener = paperExamListener;
		initView(context);
	}

	public void setListener(PaperExamListener paperExamListener) {
		this.paperExamListener = paperExamListener;
	}

	public CardView(Context context, AttributeSet atts) {
		super(context, atts);
		mContext = context;
		initView(context);
	}

	private void initView(Context context) {
		try {

			// Element 0 is used as the screen width when getHtmlString sizes the page body.
			screen = ToolsUtil.getScreenPixelsFloat(context);
			setInfo = Preferences.getSetInfo(context);
			// A background index of 0 or 5 is mapped to 1 and written back to Preferences, so the
			// change persists. Any other value is used as is; one outside 0 to 6 throws at the
			// bgColors lookup, and the catch then skips the WebView setup that follows.
			if (setInfo[2] == 5 || setInfo[2] == 0) {
				setInfo[2] = 1;
			}
			Preferences.saveSetInfo(context, setInfo);// 保存信息
			View view = LayoutInflater.from(context).inflate(R.layout.view_paper_item_card, this, true);
			question_main = (RelativeLayout) view.findViewById(R.id.question_main);
			ImageView spinnerImageView = (ImageView) findViewById(R.id.spinnerImageView);
			AnimationDrawable spinnerDrawable = (AnimationDrawable) spinnerImageView.getDrawable();
			spinnerDrawable.start();
			doWebView = (WebView) view.findViewById(R.id.wv_question);
			bgColor = bgColors[setInfo[2]];
			// A colour value of 0 is fully transparent, and the alpha is also cleared on the
			// background drawable.
			doWebView.setBackgroundColor(0);
			doWebView.getBackground().setAlpha(0);
			doWebView.setVerticalScrollBarEnabled(false);
			doWebView.setHorizontalScrollBarEnabled(false);
			doWebView.scrollTo(0, 0);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				doWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Passed to ToolsUtil.checkTkCss as the last step of building each page.
	private boolean pingStatus = false;// 显示书写

	// 加载试题
	public void getQuestionCard(PaperNodeQuestionBean bean, int index, boolean showPingStatus) {
		// index and pingStatus are stored and cardBean is assigned before loadData runs, because
		// getHtmlString reads all three. isDone is set afterwards from whether the bean holds a
		// non-empty user answer.
		this.index = index;
		this.pingStatus = showPingStatus;
		this.addWebViewListener(doWebView);
		this.cardBean = bean;
		this.loadData(cardBean);
		cardBean.isDone = !TextUtils.isEmpty(cardBean.getUserAnswer());
		this.loadStatistics(cardBean);
	}

	// Runs on every getQuestionCard call and creates a new PaperExamJS with the current listener,
	// so a listener passed to setListener takes effect at the next question load. The plain
	// WebViewClient keeps link navigation inside the WebView.
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	public void addWebViewListener(WebView webView) {
		try {
			webView.getSettings().setJavaScriptEnabled(true);
			ToolsUtil.addJavascriptInterface(webView, new PaperExamJS(mContext, paperExamListener), WEB_INTERFACE);
			webView.setWebViewClient(new WebViewClient());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 设置统计
	public void loadStatistics(final PaperNodeQuestionBean bean) {
		// Cached statistics are pushed to the page after 200 ms, presumably so the page has time
		// to load. With no cached statistics, and when the network is up and the type counts as
		// objective, the server is asked for them instead.
		try {
			if (bean.getEntity() != null && doWebView != null) {
				doWebView.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							int avgValue = 0;
							StatisticsEntity info = bean.getEntity();
							String selectType = "";
							if (TextUtils.isEmpty(bean.getUserAnswer())) {
								selectType = "";
							} else {
								selectType = bean.getUserAnswer().replace("\n", "<br>");
							}
							String quesType = bean.getQuestionBaseTypeCode();
							// When the user has answered an objective question, the counters are
							// raised so that they include this answer. Each total becomes at least
							// 1. A wrong answer ("-1") makes each error count at least 1 and fills
							// errorMost with the chosen answer. A right answer adds one to a total
							// that equals its error count, so the correct share cannot be zero.
							if (!TextUtils.isEmpty(selectType) && !"answerActivity".equals(selectType) && Constants.isObject(quesType)) {
								if (info.totalCount == 0) {
									info.totalCount += 1;
								}
								if (info.totalCountSelf == 0) {
									info.totalCountSelf += 1;
								}
								if ("-1".equals(bean.getIsRight())) {
									if (info.errorCount == 0) {
										info.errorCount += 1;
									}

									if (info.errorCountSelf == 0) {
										info.errorCountSelf += 1;
									}

									if (TextUtils.isEmpty(info.errorMost)) {
										info.errorMost = selectType;
									}
								} else {
									if (info.totalCount == info.errorCount) {
										info.totalCount += 1;
									}
									if (info.totalCountSelf == info.errorCountSelf) {
										info.totalCountSelf += 1;
									}
								}
							}
							if (info.totalCount > 0) {
								// Integer percentage of correct answers. For example, totalCount 4
								// and errorCount 1 give (3 * 100) / 4 = 75.
								avgValue = ((info.totalCount - info.errorCount) * 100) / info.totalCount;
							}
							// Sends the arguments in this order: own total, own errors, overall
							// total, average, and most common wrong answer. The fallback "无"
							// (none) is used when errorMost is empty. Only errorMost is escaped,
							// since the other arguments are numbers.
							ToolsUtil.loadJavaScript(doWebView, "javascript:setTj('" + info.totalCountSelf + "','" + info.errorCountSelf + "','" + info.totalCount + "','" + avgValue + "','" + (TextUtils.isEmpty(info.errorMost) ? "无" : jsString(info.errorMost)) + "');");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, 200);
			} else {
				if (HttpUtil.checkNet(mContext) && Constants.isObject(bean.getQuestionBaseTypeCode())) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("userId", SharedUtil.getFriendId(mContext));
					map.put("id", bean.getQuestionID());
					PostResquest.LogURL("统计", URL.TongJi, map, "获取试题统计");
					// The error listener is null, so a failed request leaves the statistics unset.
					// On success the entity is stored and loadStatistics is called again, which
					// then takes the cached branch.
					SCApplication.mQueue.add(new PostResquest(map, Request.Method.POST, URL.TongJi, new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							try {
								StatisticsEntity info = ParserJson.getTongJi(NetUtil.JSONTokener(response));
								if (info != null) {
									bean.setEntity(info);
									loadStatistics(bean);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, null));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 加载数据
	public void loadData(PaperNodeQuestionBean bean) {
		// A type code that matches no branch loads nothing. Each template is read from assets once
		// and kept in a static field on PaperView, where every card shares it.
		try {
			String quesContent = bean.getQuestionContent();
			String selectAnswer = bean.getSelectAnswer();
			String myAnswer = bean.getStandarAnswer();
			String jiexi = bean.getQuestionAnalysis();
			String kaodian = bean.getRelativeKnowledge();
			if (TextUtils.isEmpty(bean.getQuestionBaseTypeCode())) {
				return;
			}
			// 单选
			if (bean.getQuestionBaseTypeCode().equals("single") || bean.getQuestionBaseTypeCode().equals("eva_single")) {

				if (TextUtils.isEmpty(PaperView.chooseHtmlString)) {
					PaperView.chooseHtmlString = ToolsUtil.getMuBan(mContext, "tk/choose.html");
				}
				htmlString = getHtmlString(quesContent, selectAnswer, myAnswer, jiexi, kaodian, PaperView.chooseHtmlString);
				doWebView.loadDataWithBaseURL(TK_BASE_URL, htmlString, HTML_MIME_TYPE, ENCODING, null);

			}

			// 多选
			if (bean.getQuestionBaseTypeCode().equals("multi") || bean.getQuestionBaseTypeCode().equals("eva_multi")) {
				if (TextUtils.isEmpty(PaperView.multiChooseHtmlString)) {
					PaperView.multiChooseHtmlString = ToolsUtil.getMuBan(mContext, "tk/multablechoose.html");
				}
				htmlString = getHtmlString(quesContent, selectAnswer, myAnswer, jiexi, kaodian, PaperView.multiChooseHtmlString);
				doWebView.loadDataWithBaseURL(TK_BASE_URL, htmlString, HTML_MIME_TYPE, ENCODING, null);
			}
			// 判断
			if (bean.getQuestionBaseTypeCode().equals("judge")) {
				// A true/false question reuses the single-choice template with the fixed options
				// "正确|错误" (correct|wrong). Y and N are mapped to the option letters A and B to
				// match those options.
				if ("Y".equals(myAnswer)) {
					myAnswer = "A";
				} else if ("N".equals(myAnswer)) {
					myAnswer = "B";
				}
				if (TextUtils.isEmpty(PaperView.chooseHtmlString)) {
					PaperView.chooseHtmlString = ToolsUtil.getMuBan(mContext, "tk/choose.html");
				}
				htmlString = getHtmlString(quesContent, "正确|错误", myAnswer, jiexi, kaodian, PaperView.chooseHtmlString);
				doWebView.loadDataWithBaseURL(TK_BASE_URL, htmlString, HTML_MIME_TYPE, ENCODING, null);
			}
			// 填空
			if (bean.getQuestionBaseTypeCode().equals("fill")) {
				if (TextUtils.isEmpty(PaperView.fillHtmlString)) {
					PaperView.fillHtmlString = ToolsUtil.getMuBan(mContext, "tk/fill.html");
				}
				// Each run of four underscores in the question text becomes a TextBox span for a
				// blank.
				quesContent = quesContent.replace("____", "<span class=\"TextBox\"></span>");
				htmlString = getHtmlString(quesContent, "正确|错误", myAnswer, jiexi, kaodian, PaperView.fillHtmlString);
				doWebView.loadDataWithBaseURL(TK_BASE_URL, htmlString, HTML_MIME_TYPE, ENCODING, null);
			}
			// 问答
			if (bean.getQuestionBaseTypeCode().equals("answer")) {
				if (TextUtils.isEmpty(PaperView.answerHtmlString)) {
					PaperView.answerHtmlString = ToolsUtil.getMuBan(mContext, "tk/answer.html");
				}
				htmlString = getHtmlString(quesContent, selectAnswer, myAnswer, jiexi, kaodian, PaperView.answerHtmlString);
				doWebView.loadDataWithBaseURL(TK_BASE_URL, htmlString, HTML_MIME_TYPE, ENCODING, null);
			}
			// 判断改错
			if (bean.getQuestionBaseTypeCode().equals("judge_correct")) {
				// For judge-and-correct questions the stored answer is shown as a word. Y or A
				// becomes "正确" (correct), and N or B becomes "错误" (wrong).
				if (myAnswer != null) {
					if (myAnswer.equals("Y") || myAnswer.equals("A")) {
						myAnswer = "正确";
					} else if (myAnswer.equals("N") || myAnswer.equals("B")) {
						myAnswer = "错误";
					}
				}
				if (TextUtils.isEmpty(PaperView.judgementHtmlString)) {
					PaperView.judgementHtmlString = ToolsUtil.getMuBan(mContext, "tk/judgecurrent.html");
				}
				htmlString = getHtmlString(quesContent, "正确|错误", myAnswer, jiexi, kaodian, PaperView.judgementHtmlString);
				doWebView.loadDataWithBaseURL(TK_BASE_URL, htmlString, HTML_MIME_TYPE, ENCODING, null);
			}
			// 操作,录音等
			if (bean.getQuestionBaseTypeCode().equals("operate") || bean.getQuestionBaseTypeCode().equals("trping") || bean.getQuestionBaseTypeCode().equals("voice")) {
				if (TextUtils.isEmpty(PaperView.answerHtmlString)) {
					PaperView.answerHtmlString = ToolsUtil.getMuBan(mContext, "tk/answer.html");
				}
				htmlString = getHtmlString(bean.getQuestionContent(), selectAnswer, myAnswer, jiexi, kaodian, PaperView.answerHtmlString);
				doWebView.loadDataWithBaseURL(TK_BASE_URL, htmlString, HTML_MIME_TYPE, ENCODING, null);
			}
			// 作文
			if (bean.getQuestionBaseTypeCode().equals("compose")) {

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 获取HtmlSting
	public String getHtmlString(String questionContent, String selectAnswer, String myAnswer, String jiexi, String kaodian, String html) {
		// Empty inputs leave their placeholders in place, except for the answer, which falls back
		// to "无" (none). The analysis block is hidden when there is no analysis, and the poster
		// falls back to shiPin.png, resolved against TK_BASE_URL. A null template leads to an
		// exception that is caught, and null is returned.
		try {
			if (!TextUtils.isEmpty(html))
				html = ToolsUtil.setBodyStyle(html, size, color, bgColor, DensityUtil.px2dip(mContext, screen[0]), miHeight, index);
			if (!TextUtils.isEmpty(questionContent)) {
				// The question number from the bean's list order is added to the question text,
				// and audio URLs in it are rewritten.
				questionContent = PaperView.setQuestionNum(questionContent, cardBean.getListOrder());
				questionContent = Utils.replaceAudioUrl(questionContent);
				html = html.replace("questionContent!!!!!!", questionContent);
			}
			if (!TextUtils.isEmpty(selectAnswer)) {
				// The multi-select test uses the type code of cardBean, not a parameter, so
				// cardBean must already be set.
				if (cardBean.getQuestionBaseTypeCode().equals("multi") || cardBean.getQuestionBaseTypeCode().equals("eva_multi")) {
					selectAnswer = getMultiSelectAnswer(selectAnswer);
				} else {
					selectAnswer = getSelectAnswer(selectAnswer);
				}
				html = html.replace("selectAnswer!!!!!!", selectAnswer);
			}
			if (!TextUtils.isEmpty(myAnswer)) {
				html = html.replace("answer!!!!!!", myAnswer);
			} else {
				html = html.replace("answer!!!!!!", "无");
			}
			if (!TextUtils.isEmpty(jiexi)) {
				jiexi = removeBR(jiexi);
				html = html.replace("questionAnalysis!!!!!!", jiexi);
			} else {
				html = html.replace("<div class=\"Analytic\" id=\"jiexi\">", "<div class=\"Analytic\" id=\"jiexi\" style=\"display:none;\">");
			}

			if (!TextUtils.isEmpty(cardBean.getVideoPath())) {
				String url = getVideoPath(cardBean.getVideoPath());
				html = html.replace("sc-videoUrl!!!!!!", url);
			}
			if (!TextUtils.isEmpty(cardBean.getVideoImagePath())) {
				String url = checkImageCache(cardBean.getVideoImagePath());
				html = html.replace("sc-videoPoster!!!!!!", url);
			} else {
				html = html.replace("sc-videoPoster!!!!!!", "shiPin.png");
			}
			// 繁简体转换

			html = ToolsUtil.ChineseTransform(html, ChineseType);
			if (!TextUtils.isEmpty(kaodian)) {
				String knowledgeList = getKnowledgeString(kaodian);
				html = html.replace("knowledgeString!!!!!!", knowledgeList);
				// The knowledge block starts hidden in the template and is shown only when
				// knowledge points exist.
				String old_point = "<div class=\"Points\" id=\"kaodian\" style=\"display:none;\">";
				String new_point = "<div class=\"Points\" id=\"kaodian\" style=\"display:block;\">";
				html = html.replace(old_point, new_point);
			}
			html = ToolsUtil.checkTkCss(mContext, html, pingStatus);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return html;
	}

	private String checkImageCache(String imageUri) {
		try {
			String path = StorageUtil.getTkDownloadPath(mContext, cardBean.getTiKuID()) + File.separator + "blur" + ToolsUtil.getFileName(imageUri);
			File imageFile = new File(path);
			if (imageFile.exists() && imageFile.length() > 0) {
				imageUri = "file://" + path;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imageUri;
	}

	private void BoxBlurImage(final Bitmap bmp, final String imageUri) {
		Logger.e(imageUri, "BoxBlurImage start");
		TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
			@Override
			public void execute() {
				try {
					int radius = 5;
					float x = 5, y = 5;
					String path = StorageUtil.getTkDownloadPath(mContext, cardBean.getTiKuID()) + File.separator + "blur" + ToolsUtil.getFileName(imageUri);
					File imageFile = new File(path);
					if (!imageFile.exists() || imageFile.length() <= 0) {
						Bitmap newBitmap = com.alrovia.bookeditor.Utils.toBitmap(ImageUtils.BoxBlurFilter(mContext, bmp, radius, x, y));
						BitmapUtils.saveBitmap(newBitmap, path);
					}
					post(new Runnable() {
						@Override
						public void run() {
							String url = "file://" + path;
							String callJs = "javascript:posterSet('" + jsString(imageUri) + "','" + jsString(url) + "');";
							ToolsUtil.loadJavaScript(doWebView, callJs);
							Logger.e(imageUri, "BoxBlurImage end");
						}
					});

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onTaskNumChanged(int taskNum) {

			}
		});
	}

	private static String jsString(String s) {
		if (s == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\') {
				sb.append("\\\\");
			} else if (c == '\'') {
				sb.append("\\'");
			} else if (c == '"') {
				sb.append("\\\"");
			} else if (c == '\n') {
				sb.append("\\n");
			} else if (c == '\r') {
				sb.append("\\r");
			} else if (c == '%') {
				sb.append("\\x25");
			} else if (c == '<') {
				sb.append("\\x3c");
			} else if (c == '>') {
				sb.append("\\x3e");
			} else if (c == 0x2028) {
				sb.append("\\u2028");
			} else if (c == 0x2029) {
				sb.append("\\u2029");
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public String removeBR(String str) {
		// Removes at most one leading "<br/>" and then at most one "<br />". For example,
		// "<br/><br />x" becomes "x", but "<br/><br/>x" keeps its second tag.
		if (str.startsWith("<br/>")) {
			str = str.replaceFirst("<br/>", "");
		}
		if (str.startsWith("<br />")) {
			str = str.replaceFirst("<br />", "");
		}
		return str;
	}

	public String getVideoPath(String url) {
		String videoPath = "";
		try {
			if (!TextUtils.isEmpty(url)) {
				// Keeps the part after the "mp4:streams" marker and appends it to the video base
				// URL. For example, "x/mp4:streams/a/b.mp4" gives BaseInterface_Video +
				// "/a/b.mp4". Without the marker, arrs[1] throws, and the empty string is
				// returned.
				String[] arrs = url.split("mp4:streams");
				videoPath = URL.BaseInterface_Video + arrs[1];
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return videoPath;
	}

	/**
	 * 获取选择题选项
	 * 
	 * @param str
	 * @return
	 */
	public String getSelectAnswer(String str) {
		String selectStr = "";
		try {
			// split drops trailing empty strings, so input made only of separators gives an empty
			// array. For that case a list of empty options is built instead, one more than the
			// string length, so "||" gives three blank options A, B and C.
			String tempStr[] = str.split("\\|");
			if (tempStr.length == 0 && str.contains("|")) {
				tempStr = new String[str.length() + 1];
				for (int i = 0; i < tempStr.length; i++) {
					tempStr[i] = "";
				}
			}
			for (int i = 0; i < tempStr.length; i++) {
				String test = tempStr[i];
				// Options are lettered from 'A' (65) by position, so "x|y|z" gives A, B and C. The
				// letter is used as the span's id and xid, which the page script reads.
				char p = (char) (65 + i);
				String id = String.valueOf(p);
				String xuanxiang = id + "．" + " " + test;
				String li = "<li>" + "<span class=\"Radio\"></span>" + "<span class=\"xu_1\" id=\"" + id + "\" xid=\"" + id + "\"></span>" + xuanxiang + "</li>";
				selectStr += li;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return selectStr;
	}

	public String getMultiSelectAnswer(String selectAnswer) {
		String ret = "";
		try {
			// Builds checkbox items with the xu_3 class and isc="0", which starts each item
			// unticked. Unlike getSelectAnswer, input made only of separators yields no items.
			String[] answer = selectAnswer.split("\\|");
			for (int i = 0; i < answer.length; i++) {
				char p = (char) (65 + i);
				String id = String.valueOf(p);
				String li = "<li>" + "<span class=\"Check\"></span>" + "<span class=\"xu_3\" id=\"" + id + "\" xid=\"" + id + "\" isc=\"0\"></span>" + id + "．" + " " + answer[i] + "</li>";
				ret += li;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	// URL template for knowledge points, where {0} is the point name and {1} the question ID. A
	// non-empty per-question URL overwrites this field and stays in place for later calls.
	public String KNOWLEDGE_URL = URL.BaseInterface_Center + "/Topper/ProductAbout/KnowledgePointDetail.aspx?action=knowledge_list&display=text&ver=3&back=no&name={0}&excludeID={1}";
	protected String knowledgeString = "";

	/**
	 * 知识点字符串
	 * 
	 * @param kaodian
	 */
	public String getKnowledgeString(String kaodian) {
		String str = "";
		try {
			if (kaodian != null && !"".equals(kaodian)) {
				// Splits points on ";" with the same all-separator fallback as getSelectAnswer.
				// Each point becomes a list item whose value attribute holds the filled-in URL,
				// with ids know0, know1 and so on.
				String[] kaodianArr = kaodian.split(";");
				if (kaodianArr.length == 0 && kaodian.contains(";")) {
					kaodianArr = new String[kaodian.length() + 1];
					for (int i = 0; i < kaodianArr.length; i++) {
						kaodianArr[i] = "";
					}
				}
				for (int i = 0; i < kaodianArr.length; i++) {
					if (!TextUtils.isEmpty(cardBean.getKNOWLEDGE_URL())) {
						KNOWLEDGE_URL = cardBean.getKNOWLEDGE_URL();
					}
					String knowledge = kaodianArr[i];
					String href = KNOWLEDGE_URL.replace("{0}", knowledge).replace("{1}", cardBean.getQuestionID());
					String eleId = "know" + i;
					String link = "<li><a  value=\"" + href + "\" id=\"" + eleId + "\" class=\"knowledge\">" + knowledge + "</a></li>";
					str += link;
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	public String size = "16";
	public String color = "#000000";
	public String bgColor = "#f5f5f5";
	// Indexed by setInfo[2]. initView maps 0 and 5 to 1, so valid indices run from 0 to 6.
	private String[] bgColors = { "#f5f5f5", "#f5f5f5", "#faf5ed", "#ceebce", "#d4daee", "#faf5ed", "#13191d" };

	// 设置试卷属性
	public void setSetInfo(String size, String color, String bgColor, String chineseType, int miHeight) {
		// The fields are assigned first, so they stay set even if parseColor rejects bgColor. Only
		// the container background changes right away; the other values take effect when
		// getHtmlString next builds a page.
		try {
			this.size = size;
			this.color = color;
			this.bgColor = bgColor;
			this.ChineseType = chineseType;
			this.miHeight = miHeight;
			question_main.setBackgroundColor(Color.parseColor(bgColor));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 改变字体大小和颜色
	public void setWebContentStyle(String size, String color, String bgColor, String ChineseType) {
		// Restyles the page already loaded by calling its textset function, without rebuilding the
		// HTML. The fields used by getHtmlString are left unchanged.
		try {
			// 交给js处理
			doWebView.loadUrl("javascript:textset('" + size + "','" + color + "','" + bgColor + "','" + ChineseType + "')");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// Base URL for loadDataWithBaseURL, so relative references in a template, such as shiPin.png,
	// resolve inside the tk asset folder.
	public final String TK_BASE_URL = "file:///android_asset/tk/";
	public final String HTML_MIME_TYPE = "text/html";
	public final String ENCODING = "utf-8";

}
