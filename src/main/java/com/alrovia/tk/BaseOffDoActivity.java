/*
 * Runs an offline practice session over one downloaded paper of a question bank, showing each
 * question as HTML in WebViews inside a ViewPager. onCreate reads the bank, paper and chapter from
 * the Intent and looks up download and price data, and requestDBData loads the paper's cards on a
 * worker thread and flattens them into cloneList. The handler then inflates at most three page
 * views and reuses them, so question i always lives in slot i % cardViewList.size(); paging, taps
 * and answer-card jumps move index and currentBean and reload the slot two questions away. Pages
 * call back through the "do_question" JavaScript bridge to record answers, which are saved to the
 * local card table and queued in submitQueue for submitRec to upload. A card's state string packs
 * two flags: "0" unanswered, "1" answered, "2" marked, "3" answered and marked.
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
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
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
import com.alrovia.tk.bean.OffLineCardBean;
import com.alrovia.tk.bean.OffLineChapterBean;
import com.alrovia.tk.bean.OffLinePaperBean;
import com.alrovia.tk.bean.OffLineTikuBean;
import com.alrovia.tk.download.Utils;
import com.alrovia.tk.other.BaseActivity;
import com.alrovia.tk.other.DownloadDBHelper;
import com.alrovia.tk.other.DownloadTikuHelper;
import com.alrovia.tk.other.MultiDirectionSlidingDrawer;
import com.alrovia.tk.other.MyGridView;
import com.alrovia.tk.other.NewDoTiKuViewpagerAdapter;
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
import com.alrovia.util.MD5Util;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;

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

@SuppressLint({ "SetJavaScriptEnabled", "DefaultLocale",
		"JavascriptInterface", "NewApi" })
public class BaseOffDoActivity extends BaseActivity implements OnClickListener,
		OnCheckedChangeListener, OnTouchListener, OnGestureListener,
		OnItemClickListener, OnPageChangeListener {

	public static final String tag = "OffDoActivity";
	// ========================从Activity传过来的值===========
	// 试卷id
	public static String paperID;

	// Group names in display order, filled by dHelper.queryAllCard; position k here names the
	// group whose cards are cBeanList.get(k). It is static, so every instance shares it, which is
	// why onCreate replaces it.
	public static ArrayList<String> typeNameTowList = new ArrayList<String>();
	private ViewPager viewPager;// 题目的webview的viewpager
	private NewDoTiKuViewpagerAdapter viewPagerAdapter;// 题目的webview的viewpager的适配器
	private LayoutInflater inflater;// viewpager适配器的填充器
	// Holds at most three inflated page views that are reused as the user moves, so that question
	// i is always rendered in slot i % size (with three slots, question 7 goes in slot 1).
	private List<View> cardViewList;// viewpager中的题目视图
	public ProgressDialog pd;

	// Non-buyers may play the video for positions 0 to allowVideoNum - 1; with 3, playVideo allows
	// indices 0, 1 and 2 and sends index 3 to the answer button instead.
	public int allowVideoNum; // 允许视频播放的题量
	// Count of leading questions whose answers a non-buyer may see: the answer button asks for
	// payment once index >= paperAnswerNum, and getISBuy reports "true" only below it.
	public int paperAnswerNum; // 允许查看答案的题量
	LinearLayout rl_paymsg;
	RelativeLayout tv_paymsg2, tv_paymsg4;
	// Static switch that lets the handler restore the last saved position only once; onCreate sets
	// it to 1 and the handler clears it after calling setQuestion.
	public static int firstFlag = 1;

	/** 知识点的链接地址 */
	public final String KNOWURL = "http://centerp.edu-site.example/Topper/ProductAbout/"
			+ "KnowledgePointDetail.aspx?action=knowledge_list&display=text"
			+ "&ver=3&back=no&name=";
	/** js的接口即名称 */
	public final String WEBINTERFACE = "do_question";

	private Activity mContext;
	public Bundle bundle;
	public String questionID;
	public boolean isBuy;
	// True only when the offLine_tiku row for this bank and user has downloadState "3"; it is
	// passed to Utils.replaceImage when question HTML is built.
	public boolean flag;// 判断有没有下载
	public DownloadTikuHelper tikuHelper;// 试题库助手
	public OffLineTikuBean tikuBean;// 每个试题库
	public DownloadDBHelper dHelper;// 当前试题helper
	// Per-bank database helper from OffLineDBHelper.getInstance(this, questionID); it holds the
	// offLine_card rows with the user's answers, marks and collect flags, plus the paper rows.
	public OffLineDBHelper helper;// 每个试题数据库的uril
	private Dialog dialog;

	public OffLinePaperBean pBean;
	public OffLineChapterBean chapterBean;
	public String chapterType;

	public View view;

	private View tkAudio;
	private View topView;
	private ImageButton setBtn;// 设置
	public TextView titleTv;
	public TextView doLastTv, doNextTv;// 上一题,下一题
	TextView doAnswerTv;// 答案
	CheckBox doMarkCb, doCollectCb;// 标记收藏
	// The card on screen; the code keeps it equal to cloneList.get(index) once data is loaded, and
	// JavaScript bridge calls such as myAnswer and getAnswer act on it.
	public OffLineCardBean currentBean;// 当前题的数据
	public LinearLayout holderLinear;// 解析的容器
	private LinearLayout questionTvLayout;
	private TextView questionTv;// 试题类型
	public int width, height;// 屏幕的宽高
	public String size = "18px";// 字体大小
	public String color = "#000000";// 字体颜色
	public String bgColor = "#efeff4";// 背景颜色
	public String selectAnswer;// 选项
	public String qNO;// 题号
	public String typeName;// 类型的名称
	public String typeNameSon;// type名称
	public String answer;// 正确答案
	public String liString;// 选择的模板
	public String htmlString;
	public String questionContentParent;// 题目前面的父标题
	public String questionContent;// 题目的内容
	public String questionAnalysis;// 答案解释
	public String tempQuestionContentParent;// 临时赋值
	public String eachOptionScore;
	// Mark and answer flags as stored in OffLineCardBean.state: marking moves 0 to 2 and 1 to 3,
	// unmarking does the reverse, and answering moves 0 to 1 and 2 to 3.
	public final String UNANSWER_UNMARK = "0";// 未做题未标记
	public final String ANSWERED_UNMARK = "1";// 已做题未标记
	public final String UNANSWER_MARKED = "2";// 未作题已标记
	public final String ANSWERED_MARKED = "3";// 已作题已标记
	public final String UNCOLLECT = "0";// 未收藏
	public final String ISCOLLECT = "1";// 已收藏
	// One inner list per question group, in the same order as typeNameTowList; requestDBData joins
	// them in order to form cloneList, so a global index falls in group k after all earlier
	// groups' sizes.
	public ArrayList<ArrayList<OffLineCardBean>> cBeanList = new ArrayList<ArrayList<OffLineCardBean>>();
	public boolean isJiaojuan;// 判断是否已经交卷

	// timer
	public long start;// 开始时间
	public String startTime, uTime;// 用时的时间
	public String videoURL;// 视频的点击地址

	public GestureDetector mGestureDetector;// 左右滑动

	public MultiDirectionSlidingDrawer msd;
	public ImageView handle;

	// Number of questions in cloneList; set by requestDBData and used as the page count and as the
	// upper bound in loadData.
	public int total = 0;// 题目总数
	private TextView textView_anwserCard, textView_Mark, textView_Collect,
			textView_Reset, textView_FeedBack, textView_Setting,
			textView_Living;
	private RelativeLayout rl_textView_anwserCard, rl_textView_Mark,
			rl_textView_Collect, rl_textView_Reset;
	private RelativeLayout rl_textView_FeedBack, rl_textView_Setting;
	private RelativeLayout rl_textView_Living;
	private PopupWindow morePopupwindow;// 设置与咨询
	private View morePopView;
	long consumeTime;
	public int n;
	Handler mHandler;

	// Stored settings from Preferences: [0] font step 0 to 10, [1] text color choice, [2]
	// background theme 0 to 5, [3] screen brightness, which is saved back on exit.
	public int[] setInfo;
	private String kString;
	private ArrayList<String> knowledgeList;
	private String knowledgeString;
	// Only when true are saved mAnswer values copied from offLine_card into beans by replaceBean
	// and UnitAdapter; the other progress columns are always copied.
	public boolean ismAnswer;// 数据库标记是否存在该用户保存数据

	private Drawable can_golast;
	private Drawable no_golast;
	private Drawable can_gonext;
	private Drawable no_gonext;

	public LivingUtils livingUtils;
	public LinearLayout lxLayout;
	Dialog newDialog;

	// Cards waiting to be uploaded by submitRec; myQueueAddCard keeps one entry per qID.
	// requestDBData replaces it with the unsent cards from the database.
	ArrayList<OffLineCardBean> submitQueue = new ArrayList<OffLineCardBean>(); // 提交答案队列
	public int limittime = 1000;
	public boolean isReplace;
	// Position in cloneList of the question on screen, 0-based; navigation, preloading and the
	// saved resume point are all computed from it.
	public int index;// 当前的position
	long doQuestionTime;

	public CustomDialog payDialog;
	private LinkedList<String> isCurrentCardHasLoad = new LinkedList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		try {
			// setCompoundDrawables draws a drawable using its own bounds, so each arrow gets 20 dp
			// square bounds here before the nav buttons use it; without them the icons have zero
			// size.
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
			// Both HTML fragment templates are read once from assets: liString is filled per
			// option by getselecAnswer and kString per point by getKnowledgeString. A failed read
			// leaves the field null.
			liString = getMuBan("limoban.txt");
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		try {
			kString = getMuBan("knowledge.txt");
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		// Session start in milliseconds; submitRec sends it and the elapsed time, both divided
		// down to whole seconds.
		doQuestionTime = System.currentTimeMillis();
		typeNameTowList = new ArrayList<String>();
		width = Constants.WIDTH;
		height = Constants.HEIGHT;
		// The extras must carry questionID, chapterBean and paperBean; without the two beans the
		// setters below throw before the activity is usable.
		bundle = getIntent().getExtras();
		questionID = bundle.getString("questionID");
		isBuy = Constants.offLineIsBuy.equals("1") ? true : false;
		// 题库
		tikuHelper = DownloadTikuHelper.getInstance(this);
		// With no stored load status the bank is treated as not downloaded; otherwise
		// downloadState is read for this bank and the current user.
		if (Preferences.getLoadStatus(this) == null) {
			flag = false;
		} else {
			Preferences.getUserInfo(this);
			String sql = "select downloadState from offLine_tiku where questionID = ? and userID=?";
			String[] selectionArgs = { questionID,
					SharedUtil.getTkUserId(getApplicationContext()) };
			Cursor cursor = tikuHelper.getWritableDatabase().rawQuery(sql,
					selectionArgs);
			try {
				if (cursor != null) {
					if (cursor.moveToNext()) {
						// Any downloadState other than "3", or no row at all, leaves flag false.
						flag = cursor.getString(
								cursor.getColumnIndex("downloadState")).equals(
								"3") ? true : false;
					} else {
						flag = false;
					}
				} else {
					flag = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// 判断是否为null
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		// Price, name and count for the purchase screen are read without a user filter; only the
		// first row is used, and tikuBean stays null when no row matches.
		String sql = "select price,questionName,questionCount from offLine_tiku where questionID = ?";
		String[] selectionArgs = { questionID };
		Cursor cursor = tikuHelper.getWritableDatabase().rawQuery(sql,
				selectionArgs);
		try {
			if (cursor != null) {
				if (cursor.moveToNext()) {

					tikuBean = new OffLineTikuBean();
					tikuBean.setPrice(cursor.getString(cursor
							.getColumnIndex("price")));
					tikuBean.setQuestionName(cursor.getString(cursor
							.getColumnIndex("questionName")));
					tikuBean.setQuestionCount(cursor.getString(cursor
							.getColumnIndex("questionCount")));

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// 判断是否为null
			if (cursor != null) {
				cursor.close();
			}
		}
		chapterBean = (OffLineChapterBean) bundle
				.getSerializable("chapterBean");
		pBean = (OffLinePaperBean) bundle.getSerializable("paperBean");
		pBean.setQuestionID(questionID);
		pBean.setChapterName(chapterBean.getChapterName());
		paperID = pBean.getPaperID();
		chapterType = Constants.offLineChapterItem;
		// Opens the per-bank card database keyed by questionID, used by every later read and write
		// of user progress.
		helper = OffLineDBHelper.getInstance(this, questionID);
		firstFlag = 1;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rechecks purchase each time the screen returns, for instance after PayActivity. When a
		// purchase is found, isBuy is set, the pay banner is hidden and the page is asked to hide
		// its buy button; any exception in here is only printed.
		try {
			DownloadTikuHelper dHelper = DownloadTikuHelper.getInstance(this);
			if (SharedUtil.getTkUserId(getApplicationContext()) != null
					&& !"".equals(SharedUtil
							.getTkUserId(getApplicationContext()))) {
				if (!isBuy) {
					OffLineTikuBean bean = dHelper.querryBean(questionID,
							SharedUtil.getTkUserId(getApplicationContext()));
					// When the bank has no row for the logged-in user, the row stored under user
					// ID "0" is tried.
					if (bean.getQuestionID() == null) {
						bean = dHelper.querryBean(questionID, "0");
					}
					if (bean.getIsBuy() != null && bean.getIsBuy().equals("1")) {
						Constants.onLineIsBuy = "1";
						isBuy = true;
						Message msg = Message.obtain();
						msg.what = 2;
						mHandler.sendMessage(msg);
						if (rl_paymsg != null) {
							rl_paymsg.setVisibility(View.GONE);
						}
						hideBuyBtn();
					}
				}
				// A purchase recorded in Constants.onLineIsBuy by another screen unlocks this one
				// as well.
				if ("1".equals(Constants.onLineIsBuy)) {
					isBuy = true;
					Message msg = Message.obtain();
					msg.what = 2;
					mHandler.sendMessage(msg);
					if (rl_paymsg != null) {
						rl_paymsg.setVisibility(View.GONE);
					}
					hideBuyBtn();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 购买之后回去更新购买状态 */
	@SuppressLint("HandlerLeak")
	public void update(String result) {
		// Expects JSON such as {"status":"1","info":"..."}; status "1" unlocks the bank and stores
		// buy state "1" for this user, any other status shows info as a toast. A null or empty
		// result does nothing, and a parse error is only printed.
		if (result == null) {
			return;
		}
		if (result.equals("")) {
			return;
		}
		JSONObject json;
		try {
			json = new JSONObject(result);
			String info = json.getString("info");
			if (json.getString("status").equals("1")) {
				isBuy = true;
				Constants.offLineIsBuy = "1";
				// 修改本地数据库的购买状态
				DownloadTikuHelper dtHelper = DownloadTikuHelper
						.getInstance(this);
				Preferences.getUserInfo(this);

				dtHelper.updateBuyState(questionID,
						SharedUtil.getTkUserId(getApplicationContext()), "1");
			} else {
				Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 创建提示框 */
	public static Dialog showAlert(Context context, String title,
			String content, String yes, OnClickListener yesClick) {
		// Builds and shows a one-button alert from dialog_alert; the second button is always
		// hidden, and a null or empty yes label hides the confirm button too, which leaves only
		// the dialog's own dismissal.
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_alert, null);

		TextView titleView = (TextView) view.findViewById(R.id.alert_title);
		titleView.setText(title);

		TextView contentView = (TextView) view.findViewById(R.id.alert_content);
		contentView.setText(content);

		Button yesBtn = (Button) view.findViewById(R.id.alert_yes);

		Button noBtn = (Button) view.findViewById(R.id.alert_no);
		noBtn.setVisibility(View.GONE);

		Dialog alert = new Dialog(context, R.style.alertdialog);
		alert.setContentView(view);

		if (yes != null && !"".equals(yes)) {
			yesBtn.setText(yes);
			yesBtn.setOnClickListener(yesClick);
		} else {
			yesBtn.setVisibility(View.GONE);
		}

		alert.show();
		return alert;
	}

	/** 显示提示框,确认后关闭页面 */
	public void showNoticeDialog(String string) {
		// Used when the paper has no questions: confirming closes the activity.
		newDialog = showAlert(BaseOffDoActivity.this, "温馨提示", string, "确认",
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	/**
	 * 创建对话框
	 */
	public void createDialog() {
		// Blocks input while requestDBData loads; the handler dismisses it on message 1 or 3.
		pd = new ProgressDialog(this);// 自定义
		pd.setCancelable(false);
		pd.setMessage("Loading...");
		pd.show();
	}

	public void parseChapterBean() {
		// Quota text that is null, empty or the literal "null" leaves the field unchanged; any
		// other text must be an integer, since Integer.parseInt throws otherwise.
		String paperAnswerText = chapterBean.getPaperAnswerNum();
		String videoNumText = chapterBean.getAllowVideoNum();
		if (paperAnswerText != null && !paperAnswerText.equals("")
				&& !paperAnswerText.equals("null")) {
			paperAnswerNum = Integer.parseInt(paperAnswerText);
		}
		paperAnswerNum = 5;
		if (videoNumText != null && !videoNumText.equals("")
				&& !videoNumText.equals("null")) {
			allowVideoNum = Integer.parseInt(videoNumText);
		}
	}

	/**
	 * 初始化View 获取控件
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void initView() {
		// Binds the header, pager, mark and collect boxes and nav buttons, and registers this
		// activity as their listener. It must run before getSetInfo and before the handler builds
		// pages, since both use viewPager, questionTvLayout and lxLayout.
		tkAudio = findViewById(R.id.tiku_audio);
		topView = findViewById(R.id.tiku_do_top);
		ImageButton backBtn = (ImageButton) topView
				.findViewById(R.id.header_back);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);

		titleTv = (TextView) findViewById(R.id.header_title);
		titleTv.setVisibility(View.VISIBLE);

		setBtn = (ImageButton) topView.findViewById(R.id.header_set);
		setBtn.setVisibility(View.VISIBLE);
		setBtn.setOnClickListener(this);

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setOnPageChangeListener(this);
		questionTv = (TextView) findViewById(R.id.tv_question_type);
		questionTvLayout = (LinearLayout) findViewById(R.id.question_type);
		doMarkCb = (CheckBox) findViewById(R.id.do_mark_cb);
		doMarkCb.setOnCheckedChangeListener(this);
		doCollectCb = (CheckBox) findViewById(R.id.do_collect_cb);
		doCollectCb.setOnCheckedChangeListener(this);
		lxLayout = (LinearLayout) findViewById(R.id.tiku_lx_con_booter);
		// 上一题
		doLastTv = (TextView) findViewById(R.id.do_last_tv);
		doLastTv.setOnClickListener(this);
		// 显示答案
		doAnswerTv = (TextView) findViewById(R.id.do_answer_tv);
		doAnswerTv.setOnClickListener(this);
		doCollectCb.setOnCheckedChangeListener(this);
		// 下一题
		doNextTv = (TextView) findViewById(R.id.do_next_tv);
		doNextTv.setOnClickListener(this);
		// currentBean is still null at this point, so showAnswser only hides the pay banner if it
		// exists; getSetInfo then applies font, color and background to the views bound above.
		showAnswser();
		getSetInfo();
		// The detector only feeds onTouch, and every gesture callback returns false, so it
		// consumes no events.
		mGestureDetector = new GestureDetector(this);

	}

	/** 获得题目上填写的信息 */
	public void setCard() {
		// Rebuilds the per-question fields from currentBean. The previous stem and parent stem are
		// kept in qc and acp so the audio check below can compare old and new content.
		qNO = "";
		typeName = "";
		selectAnswer = "";
		answer = "";
		String qc=questionContent;
		questionContent = "";
		questionAnalysis = "";
		videoURL = "";
		String acp=questionContentParent;
		questionContentParent = "";
		typeNameSon = "";
		questionContentParent = "";
		eachOptionScore = "";
		try {
			// With isReplace set and questions loaded, the card comes from dHelper; otherwise it
			// is read from offLine_card through setCardBean. In both cases replaceBean then
			// overlays the user's saved progress.
			if (isReplace && total > 0) {
				OffLineCardBean cardbean = dHelper.querySingleCardBean(currentBean
						.getqID());
				replaceBean(currentBean, cardbean);
			} else {
				OffLineCardBean cardbean = new OffLineCardBean();
				setCardBean(questionID, paperID, currentBean.getqID(), cardbean);
				replaceBean(currentBean, cardbean);
			}
			// Writing the refreshed bean back keeps cloneList in step, so a later loadData of this
			// position sees the same data.
			cloneList.set(index, currentBean);
			qNO = currentBean.getqNO();
			typeName = currentBean.getTypeName();

			// Compose questions have a shared parent stem, stored in hasParent, which is shown
			// above the sub-question.
			if ("compose".equals(typeName)) {
				typeNameSon = currentBean.getTypeNameSon();
				questionContentParent = Utils.replaceImage(this,
						currentBean.getQuestionID(),
						currentBean.getHasParent(), false);
				questionContentParent=Utils.replaceOnYpPath(questionContentParent);
			}
			Logger.d("", "=="+questionContent);
			questionContent = Utils.replaceImage(this,
					currentBean.getQuestionID(), currentBean.getQuestionContent(),
					flag);
			questionContent=Utils.replaceOffYpPath(this,currentBean.getQuestionID(), questionContent);
			
			// 题目音频变化时停止播放
			if(!Utils.isSameAudio(qc, questionContent)&&!Utils.isSameAudio(acp, questionContentParent)){
				stoptkAudio();
			}

			selectAnswer = Utils.replaceImage(this,
					currentBean.getQuestionID(), currentBean.getSelectAnswer(),
					flag);

			answer = Utils.replaceImage(this,
					currentBean.getQuestionID(), currentBean.getAnswer(), flag);
			// Answer and analysis lose one leading line break, which would otherwise leave a blank
			// line at the top of their blocks.
			answer = removeBR(answer);

			questionAnalysis = Utils.replaceImage(this, currentBean.getQuestionID(),
					currentBean.getQuestionAnalysis(), flag);
			questionAnalysis = removeBR(questionAnalysis);

			videoURL = currentBean.getVideoUrl();
			eachOptionScore = currentBean.getEachOptionScore();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// setBiaoshi prefixes questionContent with its number within the group and updates the
		// group header.
		setBiaoshi();
	}

	/**
	 * 从数据库中获取数据更新bean
	 * 
	 * @param bean
	 */
	public void replaceBean(OffLineCardBean bean, OffLineCardBean replaceBean) {
		// The question content fields are copied from replaceBean, and the user's progress
		// (isCollect, isRight, state, plus mAnswer when ismAnswer) is then read from offLine_card
		// for this bank, bean.getPaperID() and bean.getqID(). With several rows the last one wins;
		// with none the progress fields keep what replaceBean supplied.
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

		String sql = "select * from offLine_card where questionID=? and paperID=? and qID=?";
		Cursor cursor = helper
				.getWritableDatabase()
				.rawQuery(sql,
						new String[] { questionID, bean.getPaperID(),
								bean.getqID() });
		try {
			if (cursor != null) {
				while (cursor.moveToNext()) {
					if (ismAnswer) {
						bean.setmAnswer(cursor.getString(cursor
								.getColumnIndex("mAnswer")));
					}
					bean.setIsCollect(cursor.getString(cursor
							.getColumnIndex("isCollect")));
					bean.setIsRight(cursor.getString(cursor
							.getColumnIndex("isRight")));
					bean.setState(cursor
							.getString(cursor.getColumnIndex("state")));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// 判断是否为null
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 去除开头的br
	 * 
	 * @param questionAnalysis2
	 * @return
	 */
	public String removeBR(String questionAnalysis2) {
		// Strips at most one "<br/>" and then one "<br />" from the start: "<br/><br />x" becomes
		// "x", while "<br/><br/>x" becomes "<br/>x". A null argument throws.
		if (questionAnalysis2.startsWith("<br/>")) {
			questionAnalysis2 = questionAnalysis2.replaceFirst("<br/>", "");
		}
		if (questionAnalysis2.startsWith("<br />")) {
			questionAnalysis2 = questionAnalysis2.replaceFirst("<br />", "");
		}
		return questionAnalysis2;
	}

	/**
	 * 设置题号与标识
	 */
	public void setBiaoshi() {
		try {
			// The number within the group is index + 1 minus the sizes of all earlier groups: with
			// group sizes [10, 5] and index 12 in group 1 this gives 13 - 10 = 3, so the stem
			// becomes "3." plus the content. A group name missing from typeNameTowList gives
			// position -1, and the lookup that follows throws into the catch after the prefix has
			// been added.
			int position = typeNameTowList.indexOf(currentBean.getTypeNameTow());
			int count = 0;
			for (int i = 0; i < position; i++) {
				count += cBeanList.get(i).size();
			}
			count = index + 1 - count;

			questionContent = count + "." + questionContent;

			titleTv.setText(currentBean.getTypeNameTow() + "（" + count + "/"
					+ cBeanList.get(position).size() + "）");
			titleTv.setText(pBean.getPaperName());
			questionTv.setText(StringUtils.arabNum2Chinese(position) + "、"
					+ currentBean.getTypeNameTow());
			// The group-type header is shown only on a group's first question.
			if (count > 1) {
				questionTvLayout.setVisibility(View.GONE);
			} else {
				questionTvLayout.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取html界面
	 * 
	 * @param questionContent
	 * @param selectAnswer
	 * @param answer
	 * @param questionAnalysis
	 * @param name
	 * @return
	 */
	public String getHtmlString(String questionContent, String selectAnswer,
			String answer, String questionAnalysis, String name) {
		// Fills the named asset template by replacing its placeholder tokens. When questionContent
		// is null or empty the template is never loaded, so the result is "" and the later
		// replacements have nothing to act on.
		String htmlData = "";
		if (questionContent != null && !questionContent.equals("")) {
			try {
				htmlData = getMuBan(name);
				// The pattern takes leading digits plus the one character after them: "3.abc"
				// gives num "3.", the body becomes "abc", and "3" is wrapped in a da_6 span.
				Pattern pattern = Pattern.compile("^(\\d+.)"); // 正则表达式对象
				Matcher matcher = pattern
						.matcher(questionContent); // 正则表达式引擎对象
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

		// Options are "|"-separated text that getselecAnswer turns into lettered list items.
		if (selectAnswer != null && !selectAnswer.equals("")) {
			selectAnswer = getselecAnswer(selectAnswer);
			htmlData = htmlData.replace("selectAnswer!!!!!!", selectAnswer);
		}

		if (answer != null) {
			selectAnswer = getselecAnswer(selectAnswer);
			htmlData = htmlData.replace("answer!!!!!!", answer);
		}

		if (questionAnalysis != null && !questionAnalysis.equals("")) {
			getselecAnswer(selectAnswer);
			htmlData = htmlData.replace("questionAnalysis!!!!!!",
					questionAnalysis);
		}
		// The analysis block is hidden with display:none when the analysis is null, empty or
		// contains a fixed no-analysis notice.
		if (questionAnalysis==null||"".equals(questionAnalysis)||questionAnalysis.indexOf("没有试题分析") >= 0) {
			htmlData = htmlData
					.replace("<div class=\"da_all_\" id=\"jiexi\">",
							"<div class=\"da_all_\" id=\"jiexi\" style=\"display:none;\">");
		}
		return htmlData;
	}

	public String getTiganHtmlString(String questionContent, String name) {
		// Puts questionContent into the named template's stem placeholder; empty or null content
		// returns "".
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
	 * 获取模板
	 * 
	 * @return
	 * @throws IOException
	 */
	public String getMuBan(String name) throws IOException {
		// Reads the whole asset into memory in 8 KB chunks and decodes it as UTF-8; a missing
		// asset throws IOException to the caller.
		String htmlData = "";
		InputStream is = getResources().getAssets().open(name);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int count = 0;
		byte[] by = new byte[1024 * 8];
		while ((count = is.read(by)) != -1) {
			bos.write(by, 0, count);
		}
		bos.flush();
		htmlData = new String(bos.toByteArray(), "UTF-8");
		is.close();
		bos.close();
		return htmlData;
	}

	/** 根据选项生成选项列表的html */
	public String getselecAnswer(String selecAnswer) {
		// new 一个字符创接过返回值
		String result = "";
		// 分割字符串
		String[] choose3 = selecAnswer.split("\\|");
		// String.split drops trailing empty strings, so input made only of separators, such as
		// "||", yields no elements; the code then builds length + 1 = 3 empty options instead. An
		// empty string splits to one element and gives a single option "A. ".
		if (choose3.length == 0 && selecAnswer.contains("|")) {
			choose3 = new String[selecAnswer.length() + 1];
			for (int x = 0; x < choose3.length; x++) {
				choose3[x] = "";
			}
		}
		// 循环添加
		for (int i = 0; i < choose3.length; i++) {
			String child = choose3[i];
			// 序号转字母
			String cc = String.valueOf((char) (65 + i));
			char c = (char) (65 + i);
			cc = String.valueOf(c);
			child = String.valueOf(cc) + ". " + child;
			// Each option's id, element id and visible text are placed into the shared li template
			// and the items are joined in order.
			String li = liString.replace("shengcaitikuid!!!", cc)
					.replace("shengcaitikuxid!!!", cc)
					.replace("shengcaitikuxu!!!", child);
			// 循环的叠加
			result = result + li;
		}

		return result;
	}

	/**
	 * 进入界面的时候加载数据
	 * 
	 * @param cardView
	 * @param i
	 */
	private void loadData(View cardView, final int i) {
		// Positions outside 0 to total - 1 are ignored, which lets callers pass index + 2 or index
		// - 2 near the ends.
		if (i < 0||i>=total) {
			return;
		}
		try {
			ScrollView itemScrollContext = (ScrollView) cardView
					.findViewById(R.id.content_scrollView);
			ScrollView itemScrollDo = (ScrollView) cardView
					.findViewById(R.id.do_scrollView);
			final WebView itemQuestionWebView = (WebView) cardView
					.findViewById(R.id.content);
			final WebView itemDoWebView = (WebView) cardView
					.findViewById(R.id.do_webview);
			itemQuestionWebView.setBackgroundColor(Color.parseColor(bgColor));
			itemDoWebView.setBackgroundColor(Color.parseColor(bgColor));
			// size always has the form "NNpx" with two digits (14 to 24), so its first two
			// characters give the WebView default font size.
			int defaultSize = Integer.parseInt(size.substring(0, 2));
			itemQuestionWebView.getSettings().setDefaultFontSize(defaultSize); // 设置字体
			itemDoWebView.getSettings().setDefaultFontSize(defaultSize); // 设置字体
			itemScrollContext.setVisibility(View.GONE);
			// The style call is repeated in both page callbacks below, since this one runs before
			// the page is loaded.
			itemQuestionWebView.loadUrl("javascript:textset('" + size + "','"
					+ color + "','" + bgColor + "')");

			String questionContentParent = "";
			String typeNameSon = "";
			// Refreshes the card from dHelper plus saved progress and stores it back at position
			// i, the same as setCard does for the current card.
			final OffLineCardBean qBean = cloneList.get(i);
			OffLineCardBean cardbean = dHelper.querySingleCardBean(qBean
					.getqID());
			replaceBean(qBean, cardbean);
			cloneList.set(i, qBean);
			final String typeName = qBean.getTypeName();

			if ("compose".equals(typeName)) {
				typeNameSon = qBean.getTypeNameSon();
				questionContentParent = Utils.replaceOnYpPath(
						Utils.replaceImage(this,
								qBean.getQuestionID(),
								qBean.getHasParent(), flag));
			}

			String questionContent = Utils.replaceImage(this,
					qBean.getQuestionID(), qBean.getQuestionContent(), flag);

				// Numbers question i within its group in the same way as setBiaoshi, but for
				// position i instead of index.
				try {
					int position = typeNameTowList.indexOf(qBean
							.getTypeNameTow());
					int count = 0;
					for (int j = 0; j < position; j++) {
						count += cBeanList.get(j).size();
					}
					count = i + 1 - count;
					questionContent = count + "." + questionContent;
					titleTv.setText(currentBean.getTypeNameTow() + "（" + count
							+ "/" + cBeanList.get(position).size() + "）");
					titleTv.setText(pBean.getPaperName());
					questionTv.setText(StringUtils.arabNum2Chinese(position)
							+ "、" + currentBean.getTypeNameTow());
					if (count > 1) {
						questionTvLayout.setVisibility(View.GONE);
					} else {
						questionTvLayout.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Wraps the leading number in a da_6 span, so the page can style it apart from the
				// stem text.
				try {
					Pattern pattern = Pattern.compile("^(\\d+.)"); // 正则表达式对象
					Matcher matcher = pattern
							.matcher(questionContent); // 正则表达式引擎对象
					if (matcher.find()) {
						String num = matcher.group(0);
						questionContent = questionContent.substring(
								num.length(), questionContent.length());
						num = num.substring(0, num.length() - 1);
						questionContent = "<span class=\"da_6\">" + num
								+ "</span>" + questionContent;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				questionContent = Utils.replaceOffYpPath(this, qBean.getQuestionID(), questionContent);
				
			final String selectAnswer = Utils.replaceImage(this, qBean.getQuestionID(),
					qBean.getSelectAnswer(), flag);

			String answer = Utils.replaceImage(this, qBean.getQuestionID(), qBean.getAnswer(),
					flag);
			answer = removeBR(answer);
			String questionAnalysis = Utils.replaceImage(this, qBean.getQuestionID(),
					qBean.getQuestionAnalysis(), flag);
			questionAnalysis = removeBR(questionAnalysis);

			final String videoURL = qBean.getVideoUrl();
			qBean.getEachOptionScore();

			final String questionContentParent2 = questionContentParent;
			// The stem page is the static tigan.html; its content arrives through creat once the
			// page finishes loading, with the parent stem escaped for a JavaScript string literal.
			itemQuestionWebView.setWebViewClient(new WebViewClient() {
				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					itemQuestionWebView.loadUrl("javascript:textset('" + size
							+ "','" + color + "','" + bgColor + "')");
				}

				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					itemQuestionWebView.loadUrl("javascript:textset('" + size
							+ "','" + color + "','" + bgColor + "')");
					itemQuestionWebView.loadUrl("javascript:creat('"
							+ StringEscapeUtils
									.escapeJavaScript(questionContentParent2)
							+ "')");
				}
			});
			final String questionContent2 = questionContent;
			final String videoURL2 = videoURL;
			final String selectAnswer2 = selectAnswer;
			final String answer2 = answer;
			final String questionAnalysis2 = questionAnalysis;
			// After the answer page loads, style, video icon, analysis-video button, answer reveal
			// (after submission only) and content are pushed through JavaScript calls. For chapter
			// types 1, 3, 4 and 5 creat runs after those buttons; for type 2 it runs first.
			itemDoWebView.setWebViewClient(new WebViewClient() {
				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					itemDoWebView.loadUrl("javascript:textset('" + size + "','"
							+ color + "','" + bgColor + "')");
				}

				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					Logger.d("doweb", "第" + (i + 1) + "题加载完毕");

					try {
						itemDoWebView.loadUrl("javascript:textset('" + size
								+ "','" + color + "','" + bgColor + "')");
						// 是否显示打开视频图标
						if (qBean.getVideoUrlImage() != null
								&& qBean.getVideoUrlImage().length() > 0) {
							itemDoWebView.loadUrl("javascript:imageUrl('"
									+ StringEscapeUtils.escapeJavaScript(qBean.getVideoUrlImage()) + "')");
						}
						final String question = questionContent2;
						if ("1".equals(chapterType) || "3".equals(chapterType)
								|| "4".equals(chapterType)
								|| "5".equals(chapterType)) {
							if (videoURL2 != null && !videoURL2.equals("")
									&& !videoURL2.equals("null")) {
								itemDoWebView
										.loadUrl("javascript:jiangjie()");
							}
							if (isJiaojuan) {
								itemDoWebView.loadUrl("javascript:showDA()");
							}
							itemDoWebView.loadUrl("javascript:creat('"
									+ StringEscapeUtils.escapeJavaScript(selectAnswer2) + "',' "
									+ StringEscapeUtils.escapeJavaScript(question) + "','"
									+ StringEscapeUtils.escapeJavaScript(answer2) + "','"
									+ StringEscapeUtils.escapeJavaScript(questionAnalysis2) + "')");
							// Judge answers stored as Y or N are turned into A or B, so that
							// setStorage compares option letters when it restores the saved
							// choice.
							if (qBean != null) {
								if (qBean.getAnswer().equals("Y")) {
									qBean.setAnswer("A");
								} else if (qBean.getAnswer().equals("N")) {
									qBean.setAnswer("B");
								}
								if (qBean.getmAnswer() != null
										&& qBean.getmAnswer().trim().length() != 0) {
									itemDoWebView.loadUrl("javascript:setStorage('"
											+ StringEscapeUtils.escapeJavaScript(qBean.getmAnswer())
											+ "','"
											+ StringEscapeUtils.escapeJavaScript(qBean.getAnswer()) + "')");
								}
							}
						} else if ("2".equals(chapterType)) {
							itemDoWebView.loadUrl("javascript:creat('"
									+ StringEscapeUtils.escapeJavaScript(selectAnswer2) + "',' "
									+ StringEscapeUtils.escapeJavaScript(question) + "','"
									+ StringEscapeUtils.escapeJavaScript(answer2) + "','"
									+ StringEscapeUtils.escapeJavaScript(questionAnalysis2) + "')");
							if (videoURL2 != null && !videoURL2.equals("")
									&& !videoURL2.equals("null")) {
								itemDoWebView
										.loadUrl("javascript:jiangjie()");
							}
							if (isJiaojuan) {
								itemDoWebView.loadUrl("javascript:showDA()");
							}
							if (qBean != null) {
								if (qBean.getAnswer().equals("Y")) {
									qBean.setAnswer("A");
								} else if (qBean.getAnswer().equals("N")) {
									qBean.setAnswer("B");
								}
								if (qBean.getmAnswer() != null
										&& qBean.getmAnswer().trim().length() != 0) {
									itemDoWebView.loadUrl("javascript:setStorage('"
											+ StringEscapeUtils.escapeJavaScript(qBean.getmAnswer())
											+ "','"
											+ StringEscapeUtils.escapeJavaScript(qBean.getAnswer()) + "')");
								}
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});

			// The stem area is shown only for questions with a parent stem; it was hidden at the
			// start of this method.
			if (questionContentParent != null
					&& !"".equals(questionContentParent)) {
				itemScrollContext.setVisibility(View.VISIBLE);
				itemQuestionWebView.loadUrl("file:///android_asset/tigan.html");
			}

			// Choice, judge and free-answer types get a filled template loaded inline with the
			// asset folder as base URL, so relative asset references still resolve. Multi, fill
			// and the evaluation multi type load a static page and get their content only through
			// creat in onPageFinished.
			if ("single".equals(typeName)) {
				String htmlString = getHtmlString(questionContent,
						selectAnswer, answer, questionAnalysis, "choose.html");
				itemDoWebView.loadDataWithBaseURL("file:///android_asset/",
						htmlString, "text/html", "utf-8", null);
			} else if ("multi".equals(typeName)) {
				itemDoWebView.loadUrl("file:///android_asset/multablechoose.html");
			} else if ("judge".equals(typeName)) {
				// A judge question is shown as two fixed options; Y maps to A and anything else to
				// B.
				if (answer.equals("Y")) {
					answer = "A";
				} else {
					answer = "B";
				}
				String htmlString = getHtmlString(questionContent, "正确|错误",
						answer, questionAnalysis, "choose.html");
				itemDoWebView.loadDataWithBaseURL("file:///android_asset/",
						htmlString, "text/html", "utf-8", null);
			} else if ("fill".equals(typeName)) {
				itemDoWebView.loadUrl("file:///android_asset/fill.html");
			} else if ("answer".equals(typeName)) {
				String htmlString = getHtmlString(questionContent,
						selectAnswer, answer, questionAnalysis, "answer.html");
				itemDoWebView.loadDataWithBaseURL("file:///android_asset/",
						htmlString, "text/html", "utf-8", null);
			} else if ("compose".equals(typeName)) {
				if ("single".equals(typeNameSon)) {
					String htmlString = getHtmlString(questionContent,
							selectAnswer, answer, questionAnalysis,
							"choose.html");
					itemDoWebView.loadDataWithBaseURL("file:///android_asset/",
							htmlString, "text/html", "utf-8", null);
				} else if ("multi".equals(typeNameSon)) {
					itemDoWebView.loadUrl("file:///android_asset/multablechoose.html");
				} else if ("judge".equals(typeNameSon)) {
					if ("Y".equals(answer)) {
						answer = "A";
					} else {
						answer = "B";
					}
					String htmlString = getHtmlString(questionContent,
							"正确|错误", answer, questionAnalysis, "choose.html");
					itemDoWebView.loadDataWithBaseURL(
							"file:///android_asset/", htmlString,
							"text/html", "utf-8", null);
				} else if ("fill".equals(typeNameSon)) {
					itemDoWebView.loadUrl("file:///android_asset/fill.html");
				} else if ("answer".equals(typeNameSon)) {
					String htmlString = getHtmlString(questionContent,
							selectAnswer, answer, questionAnalysis,
							"answer.html");
					itemDoWebView.loadDataWithBaseURL("file:///android_asset/",
							htmlString, "text/html", "utf-8", null);
				} else if ("eva_single".equals(typeNameSon)) {
					itemDoWebView.loadUrl("file:///android_asset/choose.html");
				} else if ("eva_multi".equals(typeNameSon)) {
					itemDoWebView
							.loadUrl("file:///android_asset/multablechoose.html");
				} else if ("judge_correct".equals(typeNameSon)) {
					// Judge-and-correct answers become a right or wrong label: Y or A is right, N
					// or B is wrong, and any other text is shown as wrong followed by that text as
					// the correction.
					if (answer != null) {
						if (answer.equals("Y") || answer.equals("A")) {
							answer = "正确";
						} else if (answer.equals("N") || answer.equals("B")) {
							answer = "错误";
						} else {
							answer = "错误    更改为:" + answer;
						}
					}
					String htmlString;
					// Non-buyers get the page with placeholder text in place of the answer and
					// analysis.
					if (isBuy) {
						htmlString = getHtmlString(questionContent, "正确|错误",
								answer, questionAnalysis, "judgecurrent.html");
					} else {
						htmlString = getHtmlString(questionContent, "正确|错误",
								"请先购买此题库", "查看解析前请先购买此题库!",
								"choose.html");
					}
					itemDoWebView.loadDataWithBaseURL(
							"file:///android_asset/", htmlString,
							"text/html", "utf-8", null);
				}
			}
			// 评测
			else if ("eva_single".equals(typeName)) {
				String htmlString;
				if (isBuy) {
					htmlString = getHtmlString(questionContent, selectAnswer,
							answer, questionAnalysis, "choose.html");
				} else {
					htmlString = getHtmlString(questionContent, selectAnswer,
							"请先购买此题库", "查看解析前请先购买此题库!", "choose.html");
				}
				itemDoWebView.loadDataWithBaseURL("file:///android_asset/",
						htmlString, "text/html", "utf-8", null);
			} else if ("eva_multi".equals(typeName)) {
				itemDoWebView
						.loadUrl("file:///android_asset/multablechoose.html");
			} else if ("judge_correct".equals(typeName)) {
				if (answer != null) {
					if (answer.equals("Y") || answer.equals("A")) {
						answer = "正确";
					} else if (answer.equals("N") || answer.equals("B")) {
						answer = "错误";
					} else {
						answer = "错误    更改为:" + answer;
					}
				}
				String htmlString = getHtmlString(questionContent, "正确|错误",
						answer, questionAnalysis, "judgecurrent.html");
				itemDoWebView.loadDataWithBaseURL("file:///android_asset/",
						htmlString, "text/html", "utf-8", null);
			} else if ("operate".equals(typeName)) {
				String htmlString = getHtmlString(questionContent,
						selectAnswer, answer, questionAnalysis, "answer.html");
				itemDoWebView.loadDataWithBaseURL("file:///android_asset/",
						htmlString, "text/html", "utf-8", null);
			} else if ("trping".equals(typeName)) {
				String htmlString = getHtmlString(questionContent,
						selectAnswer, answer,
						questionAnalysis, "answer.html");
				itemDoWebView.loadDataWithBaseURL("file:///android_asset/",
						htmlString, "text/html", "utf-8", null);
			} else if ("voice".equals(typeName)) {
				// Voice questions load nothing into the answer WebView; only a log line is
				// written.
				Logger.d("", "语音题");
			}

			itemScrollDo.setVisibility(View.VISIBLE);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取本地配置信息
	 */
	public void getSetInfo() {
		// Maps stored settings to page styles: a font step s from 0 to 10 gives (14 + s)px, so 4
		// gives "18px"; a step outside that range keeps the previous size.
		setInfo = Preferences.getSetInfo(this);
		// 字体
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

		// 颜色
		if (setInfo[1] == 0) {
			color = "#666666";
		} else if (setInfo[1] == 1) {
			color = "#000000";
		} else if (setInfo[1] == 2) {
			color = "#0b426b";
		} else {
			color = "#000000";
		}

		// 背景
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
			// The dark theme also forces light gray text, overriding the color chosen just above.
			bgColor = "#262a32";
			color = "#999999";
			questionTvLayout.setBackgroundColor(Color.parseColor("#262a32"));
			viewPager.setBackgroundColor(Color.parseColor("#262a32"));
			lxLayout.setBackgroundColor(Color.parseColor("#38373d"));
		}
		doMarkCb.setTextColor(Color.parseColor(color));
		doCollectCb.setTextColor(Color.parseColor(color));

		try {
			// The nav arrows show as disabled on the first and last question.
			Utility.setTextColor(0, total, doLastTv, color, index);
			Utility.setTextColor(1, total, doNextTv, color, index);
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

	@Override
	public void onClick(View v) {
		// Dispatches clicks from the header, the nav bar and the items of the more-options popup.
		int v_id = v.getId();
		if (v_id == R.id.header_back) {
			// Saves the current brightness and the session before leaving. What follows depends on
			// chapter type: type 1 asks before ending, type 2 asks before submitting unless
			// already submitted, and types 3, 4 and 5 upload and close straight away.
			setInfo[3] = SetPageActivity.getScreenBrightness(BaseOffDoActivity.this);
			Preferences.saveSetInfo(this, setInfo);
			updateCardBean();
			if ("1".equals(chapterType)) {
				showDialog("确定要结束练习吗？", false);
			} else if ("4".equals(chapterType)) {
					submitRec(submitQueue);
					finish();
			} else if ("2".equals(chapterType)) {
				if (isJiaojuan) {
						submitRec(submitQueue);
						finish();
						// finish() only schedules closing, so the saves after it still run.
						saveQuestionNo(mContext, questionID, paperID,
								index + "");
						helper.updateCardAnswerAndState(currentBean);
				} else {
					showDialog("确定提交答卷吗？", false);
				}
			} else if ("3".equals(chapterType) || "5".equals(chapterType)) {
					submitRec(submitQueue);
					finish();

			}
		} else if (v_id == R.id.header_set) {
			// The popup has to be shown first, since it creates textView_Mark and textView_Collect
			// on its first call.
			if (currentBean != null) {
				showMorePopupwindow(setBtn, topView);
				String markState = currentBean.getState();
				if ("1".equals(markState) || "0".equals(markState)) {
					textView_Mark.setText("标记此题");
				} else {
					textView_Mark.setText("取消标记");
				}
				if ("1".equals(currentBean.getIsCollect())) {
					textView_Collect.setText("取消收藏");
				} else {
					textView_Collect.setText("收藏此题");
				}
				updateAnswerAndState();
			}
		} else if (v_id == R.id.do_last_tv) {
			// Before moving back, the question two before index is loaded into its slot, so the
			// page past the new neighbor is ready; at index 5 with three slots, question 3 goes
			// into slot 0.
			if (viewPager.getCurrentItem() != 0) {
				if (index > 1) {
					View cardView = cardViewList.get((index - 2)
							% cardViewList.size());
					loadData(cardView, index - 2);
					cardViewList.set((index - 2) % cardViewList.size(), cardView);
				}
				viewPagerAdapter.notifyDataSetChanged();
				viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
				Logger.d("viewpager", "上一题" + viewPager.getCurrentItem());
			} else {
				// On the first page, dHelper is asked for the previous paper. With none, the user
				// can return to the catalogue or keep going; otherwise the result carries goLast
				// and that paper's ID.
				final String chapterId = dHelper.getLastChapter(paperID);
				if (null == chapterId || chapterId.equals("")) {
					dialog = DialogUtil.showTikuAlert(mContext, "温馨提示",
							"当前是本题库第一题", "返回目录", "继续做题",
							new OnClickListener() {

								@Override
								public void onClick(View v) {

									stoptkAudio();
									submitRec(submitQueue);
									updateCardBean();
									dialog.dismiss();
									finish();
									saveQuestionNo(mContext, questionID,
											paperID, index + "");
									helper.updateCardAnswerAndState(currentBean);
								}
							}, new OnClickListener() {

								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
				} else {
					dialog = DialogUtil.showTikuAlert(mContext, "温馨提示",
							"当前是本试卷第一题", "上一份试卷", "继续做题",
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									stoptkAudio();
									submitRec(submitQueue);
									updateCardBean();
									dialog.dismiss();
									Intent data = new Intent();
									data.putExtra("goLast", true);
									data.putExtra("chapterId", chapterId);
									mContext.setResult(Activity.RESULT_OK, data);
									finish();

									saveQuestionNo(mContext, questionID,
											paperID, index + "");
									helper.updateCardAnswerAndState(currentBean);
								}
							}, new OnClickListener() {

								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});

				}
			}
		} else if (v_id == R.id.do_next_tv) {

			// Forward counterpart of the previous button: it preloads index + 2, and on the last
			// page offers the next paper or the answer review.
			if (viewPager.getCurrentItem() != total - 1) {
				if (index + 2 < total) {
					View cardView = cardViewList.get((index + 2)
							% cardViewList.size());
					loadData(cardView, index + 2);
					cardViewList.set((index + 2) % cardViewList.size(), cardView);
				}
				viewPagerAdapter.notifyDataSetChanged();
				viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
				Logger.d("viewpager", "下一题" + (viewPager.getCurrentItem() + 2));
			} else {
				final String chapterId = dHelper.getNextChapter(paperID);
				if (null == chapterId || chapterId.equals("")) {
					dialog = DialogUtil.showTikuAlert(mContext, "温馨提示",
							"本题库已做完", "返回目录", "查看答卷", new OnClickListener() {

								@Override
								public void onClick(View v) {

									stoptkAudio();
									submitRec(submitQueue);
									updateCardBean();
									dialog.dismiss();
									finish();
									saveQuestionNo(mContext, questionID,
											paperID, index + "");
									helper.updateCardAnswerAndState(currentBean);
								}
							}, new OnClickListener() {

								@Override
								public void onClick(View v) {
									// 查看答案
									stoptkAudio();
									submitRec(submitQueue);
									updateCardBean();
									dialog.dismiss();
									saveQuestionNo(mContext, questionID,
											paperID, index + "");
									helper.updateCardAnswerAndState(currentBean);
									// The review result carries lookAnswer, this paper's ID, and
									// the bundle with the paper bean, the bank ID and the "chaper"
									// flag set to "1".
									Intent data = new Intent();
									data.putExtra("lookAnswer", true);
									data.putExtra("chapterId", paperID);
									bundle.putSerializable("paperBean", pBean);
									bundle.putString("chaper", "1");
									bundle.putString("questionID", questionID);
									data.putExtras(bundle);
									mContext.setResult(Activity.RESULT_OK, data);
									finish();
								}
							});
				} else {
					dialog = DialogUtil.showTikuAlert(mContext, "温馨提示",
							"本试卷已做完", "下一份试卷", "查看答卷", new OnClickListener() {

								@Override
								public void onClick(View v) {
									stoptkAudio();
									submitRec(submitQueue);
									updateCardBean();
									dialog.dismiss();
									Intent data = new Intent();
									data.putExtra("goNext", true);
									data.putExtra("chapterId", chapterId);
									mContext.setResult(Activity.RESULT_OK, data);
									finish();
									saveQuestionNo(mContext, questionID,
											paperID, index + "");
									helper.updateCardAnswerAndState(currentBean);
								}
							}, new OnClickListener() {

								@Override
								public void onClick(View v) {
									// 查看答案
									stoptkAudio();
									submitRec(submitQueue);
									updateCardBean();
									dialog.dismiss();

									saveQuestionNo(mContext, questionID,
											paperID, index + "");
									helper.updateCardAnswerAndState(currentBean);
									Intent data = new Intent();
									data.putExtra("lookAnswer", true);
									data.putExtra("chapterId", paperID);
									bundle.putSerializable("paperBean", pBean);
									bundle.putString("chaper", "1");
									bundle.putString("questionID", questionID);
									data.putExtras(bundle);
									mContext.setResult(Activity.RESULT_OK, data);
									finish();
								}
							});
				}
			}
		} else if (v_id == R.id.do_answer_tv) {
			// The pay views are looked up in the current question's slot, which is also where
			// showPayDialog2 uses them.
			if (!isBuy) {
				rl_paymsg = (LinearLayout) cardViewList.get(index
						% cardViewList.size()).findViewById(R.id.rl_paymsg);
				tv_paymsg2 = (RelativeLayout) cardViewList.get(index
						% cardViewList.size()).findViewById(R.id.tv_paymsg2);
				tv_paymsg4 = (RelativeLayout) cardViewList.get(index
						% cardViewList.size()).findViewById(R.id.tv_paymsg4);
				// With paperAnswerNum 5, a non-buyer can reveal answers on positions 0 to 4 and
				// gets the pay prompt from 5 onward.
				if (index >= paperAnswerNum) {
					showPayDialog2("查看答案前,请购买此题库！");
				} else {
					WebView myDoWebview = (WebView) cardViewList.get(index
							% cardViewList.size()).findViewById(R.id.do_webview);
					// Multi-choice reveal passes both the correct and the user's answer, so the
					// page can compare them; other types just show the answer block.
					if ("multi".equals(currentBean.getTypeName())) {
						myDoWebview.loadUrl("javascript:showDA2('"
								+ StringEscapeUtils.escapeJavaScript(currentBean.getAnswer()) + "','"
								+ StringEscapeUtils.escapeJavaScript(currentBean.getmAnswer()) + "')");
					} else {
						myDoWebview.loadUrl("javascript:showDA()");
					}
					showMarkAndConllectView();
				}
			} else {
				WebView myDoWebview = (WebView) cardViewList.get(index
						% cardViewList.size()).findViewById(R.id.do_webview);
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
			// Under 200 questions the groups travel as Intent extras; larger sets are written to
			// Preferences instead, which keeps the extras bundle small. The chosen position comes
			// back as request 8.
			Intent intent = new Intent(BaseOffDoActivity.this,
					AnswerCardOffLineActivity.class);
			intent.putExtra("typeNames", typeNameTowList);
			int count = 0;
			for (int i = 0; i < cBeanList.size(); i++) {
				count += cBeanList.get(i).size();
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
				String state = currentBean.getState();
				// Toggles the mark flag while keeping the answered flag, the same state mapping as
				// in onCheckedChanged.
				if ("0".equals(currentBean.getState())
						|| "1".equals(currentBean.getState())) {
					textView_Mark.setText("取消标记");
					doMarkCb.setChecked(true);
					if ("1".equals(state)) {
						currentBean.setState("3");
					} else if ("0".equals(state)) {
						currentBean.setState("2");
					} else if ("3".equals(state)) {
					} else if ("2".equals(state)) {
					}
				} else {
					textView_Mark.setText("标记此题");
					doMarkCb.setChecked(false);
					if ("3".equals(state)) {
						currentBean.setState("1");
					} else if ("2".equals(state)) {
						currentBean.setState("0");
					} else if ("1".equals(state)) {
					} else if ("0".equals(state)) {
					}
				}
			}
		} else if (v_id == R.id.rl_textView_Collect) {
			if (currentBean != null) {
				if ("1".equals(currentBean.getIsCollect())) {
					textView_Collect.setText("收藏此题");
					doCollectCb.setChecked(false);
					currentBean.setIsCollect("0");
				} else {
					textView_Collect.setText("取消收藏");
					doCollectCb.setChecked(true);
					currentBean.setIsCollect("1");
				}
			}
		} else if (v_id == R.id.rl_textView_Reset) {
			// Deletes the saved answers and states for this paper and clears currentBean, so the
			// reloaded data restarts at the first question.
			helper.deleteAnswerAndState(paperID);
			currentBean = null;
			requestDBData();
			morePopupwindow.dismiss();
		} else if (v_id == R.id.rl_textView_FeedBack) {
			Intent intent = new Intent(this, OffLineFeedbackActivity.class);
			intent.putExtra("Q_NUM", qNO);
			intent.putExtra("CardBean", currentBean);
			startActivity(intent);
			morePopupwindow.dismiss();
		} else if (v_id == R.id.rl_textView_Setting) {
			Intent intent = new Intent(this, SetPageActivity.class);
			mContext.startActivityForResult(intent, 7);
			morePopupwindow.dismiss();
		} else if (v_id == R.id.rl_textView_Living) {
			if (livingUtils.callLiving()) {
				livingUtils.OpenLiving();
			}
			morePopupwindow.dismiss();
		}
	}

	/**
	 * 更新数据库答案与状态
	 */
	public void updateOffCard() {
		// Writes the current card's answer and state, inserting a row when the update reports no
		// match.
		boolean flag = helper.updateCardAnswerAndState(currentBean);
		if (!flag) {
			helper.insetCard(currentBean);
		}
	}

	/**
	 * 更新数据库答案与状态
	 */
	public void updateAnswerAndState() {
		// Update only, with no insert; it does nothing while no card is selected.
		if (currentBean != null) {
			helper.updateCardAnswerAndState(currentBean);
		}
	}

	/**
	 * 弹出的确认提示框
	 * 
	 * @param message
	 * @param flag
	 */
	public void showDialog(String message, final boolean flag) {
		// Confirming always uploads the queue first. With flag set and the bank bought, the paper
		// is marked submitted and reopens at question 0 for review; otherwise progress and the
		// position are saved and the screen closes.
		dialog = DialogUtil.showAlert(this, "温馨提示", message, "确认", "取消",
				new OnClickListener() {

					@Override
					public void onClick(View v) {
							submitRec(submitQueue);
						if (flag) {

							if (isBuy) {
								BaseOffDoActivity.this.isJiaojuan = flag;

								updateCardBean();
								dialog.dismiss();
								index = 0;
								currentBean = cloneList.get(0);
								lxLayout.setVisibility(View.VISIBLE);
								setStatement();
								setCard();
							} else {
								updateCardBean();
								dialog.dismiss();
								finish();
								saveQuestionNo(mContext, questionID, paperID,
										index + "");
								helper.updateCardAnswerAndState(currentBean);
							}
						} else {
							updateCardBean();
							dialog.dismiss();
							finish();
							saveQuestionNo(mContext, questionID, paperID, index
									+ "");
							helper.updateCardAnswerAndState(currentBean);
						}

					}
				}, new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
	}

	/**
	 * 设置状态文字
	 */
	public void setStatement() {
		String mState = currentBean.getState();
		String mCollect = currentBean.getIsCollect();
		// The collect listener stays attached, so setting this box also runs onCheckedChanged,
		// which writes the same isCollect value back and saves it.
		if ("1".equals(mCollect)) {
			doCollectCb.setText("取消收藏");
			doCollectCb.setChecked(true);
		} else {
			doCollectCb.setText("收藏");
			doCollectCb.setChecked(false);
		}
		doCollectCb.refreshDrawableState();
		// The mark listener is detached while the box is set, so syncing the box does not flip the
		// state and queue an upload.
		doMarkCb.setOnCheckedChangeListener(null);
		if (mState.equals(ANSWERED_MARKED) || mState.equals(UNANSWER_MARKED)) {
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

	/**
	 * 未交卷时保存当前题与试卷
	 */
	public void updateCardBean() {

		// Saving stops once the paper is submitted. The elapsed time is set on the calling thread,
		// then a worker thread updates or inserts the card and paper rows; it reads currentBean
		// when it runs, not when it was started.
		if (!isJiaojuan) {

			setEndTime();
			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					if (null != currentBean) {
						boolean flag = helper.updateCard(currentBean);
						if (!flag) {
							helper.insetCard(currentBean);
						}

						boolean paperFlag = helper.updatePaper(pBean);

						if (!paperFlag) {
							helper.insertPaper(pBean);
						}
					}
				}
			});
			thread.start();
		}
	}

	/**
	 * 显示提示信息
	 * 
	 * @param message
	 */
	public void jsShow(String message) {
		showToast(this, message);
	}

	/**
	 * 播放视频
	 * 
	 * @param videoPath
	 */
	@JavascriptInterface
	@SuppressLint("DefaultLocale")
	public void playVideo(final String videoPath) {
		// Bridge methods run off the UI thread, so audio is stopped through a post to the audio
		// view. The video played is the current question's videoURL field.
		if (isBuy) {
			tkAudio.post(new Runnable() {
				@Override
				public void run() {
					stoptkAudio();
				}
			});
			VideoUtil.playshipin(this, videoURL, questionContent,isBuy);
		} else {
			// Past the free video quota, for example index 3 with allowVideoNum 3, the answer
			// button is clicked instead, which leads to its pay handling.
			if (index > allowVideoNum - 1) {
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
				VideoUtil.playshipin(this, videoURL, questionContent,isBuy);
			}
		}
	}

	/**
	 * 显示标记与收藏的View
	 */
	@JavascriptInterface
	public void showMarkAndConllectView() {

		// Syncs the mark and collect boxes with currentBean on the main thread; setting them also
		// runs their change listeners.
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (null != currentBean) {
					String markState = currentBean.getState();
					String collectState = currentBean.getIsCollect();
					if (ANSWERED_UNMARK.equals(markState)
							|| UNANSWER_UNMARK.equals(markState)) {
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

	public void showAnswser() {
		// Saves the current card when it already has an answer, and hides the pay banner if it has
		// been looked up.
		if (currentBean != null) {
			if (currentBean.getmAnswer() != null
					&& currentBean.getmAnswer().trim().length() != 0) {
				updateAnswerAndState();
			}
		}
		if (rl_paymsg != null) {
			rl_paymsg.setVisibility(View.GONE);
		}
	}

	@JavascriptInterface
	public void test(String message) {
		Logger.e("  window.do_question.", message);
	}

	@JavascriptInterface
	public String getType() {
		// Compose cards report their sub-type, so pages see the real question kind; with no card
		// or type the result is "".
		try {
			if (currentBean != null) {
				String type = currentBean.getTypeName();
				if (type != null) {
					if (type.equals("compose")) {
						type = currentBean.getTypeNameSon();
					}
					return type;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";

	}

	public void playshipin() {
		DialogUtil.showToast(this, "正在打开视频...");
		String VideoUrl = videoURL;
		// rtmpt is tested first because every rtmpt URL also contains rtmp; each rewrites its
		// fixed stream prefix to an HTTP prefix.
		if (videoURL.contains("rtmpt")) {
			VideoUrl = videoURL.replaceFirst(
					"rtmpt://videofms.edu-site.example/xxv/mp4:streams/",
					"http://videofms.edu-site.example/");
		} else if (videoURL.contains("rtmp")) {
			VideoUrl = videoURL.replaceFirst(
					"rtmp://videofms.edu-site.example/xxv/mp4:streams/",
					"http://videofms.edu-site.example/");
		}
		// Only these four extensions are played, checked case-insensitively, and only on API 14 or
		// newer.
		if (VideoUrl.toLowerCase().endsWith(".mp4")
				|| VideoUrl.toLowerCase().endsWith(".3gp")
				|| VideoUrl.toLowerCase().endsWith(".mov")
				|| VideoUrl.toLowerCase().endsWith(".wmv")) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				Intent intent = new Intent(BaseOffDoActivity.this,
						Fragment1ContentPlayActivity.class);
				intent.putExtra("url", VideoUrl);
				intent.putExtra("title", questionContent);
				startActivity(intent);
			} else {
				DialogUtil.showToast(this, "视频播放暂不支持4.0以下系统");
			}
		} else {
			Toast.makeText(BaseOffDoActivity.this, "不支持此格式视频！",
					Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		try {
			// Checking the mark box adds the mark (1 to 3, 0 to 2) and unchecking removes it (3 to
			// 1, 2 to 0); either way the card is queued for upload and saved. Collect changes are
			// saved but not queued.
			int v_id = buttonView.getId();

			if (currentBean != null) {
				final OffLineCardBean mCb = currentBean;
				if (v_id == R.id.do_mark_cb) {
					if (isChecked) {
						String state = mCb.getState();
						doMarkCb.setText("取消标记");
						if ("1".equals(state)) {
							mCb.setState("3");
						} else if ("0".equals(state)) {
							mCb.setState("2");
						} else if ("3".equals(state)) {
						} else if ("2".equals(state)) {
						}
					} else {
						String state = mCb.getState();
						doMarkCb.setText("标记");
						if ("3".equals(state)) {
							mCb.setState("1");
						} else if ("2".equals(state)) {
							mCb.setState("0");
						} else if ("1".equals(state)) {
						} else if ("0".equals(state)) {
						}
					}
					currentBean.setIsSubmitRec("1");
					myQueueAddCard(submitQueue, currentBean);
					updateAnswerAndState();
				} else if (v_id == R.id.do_collect_cb) {
					if (isChecked) {
						doCollectCb.setText("取消收藏");
						if (null != currentBean) {
							currentBean.setIsCollect("1");
						}
					} else {
						doCollectCb.setText("收藏");
						if (null != currentBean) {
							currentBean.setIsCollect("0");
						}
					}
					updateAnswerAndState();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 播放音频
	 * 
	 * @param path
	 *            音频路径
	 */

	@JavascriptInterface
	public void playYinpin(final String path) {
		// The audio view is set up on the UI thread through a post, since this runs on the bridge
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Until the handler has built the pages, the same result is posted again to the main
		// looper so that it is handled later.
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
			// 显示页面设置设定后的效果
			if (requestCode == 7 && RESULT_OK == resultCode) {
				getSetInfo();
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
				SetPageActivity.setScreenBrightness(BaseOffDoActivity.this,
						setInfo[3]);
			}
			// The answer card returns a global position; setQuestion rebuilds the slots around it,
			// and the group header is shown again after 500 ms.
			if (requestCode == 8) {
				Logger.e("!!!!!!!time1", System.currentTimeMillis() + "");
				if (RESULT_OK == resultCode) {
					int position = data.getExtras().getInt("result");
					index = position;
					setQuestion(index);
					questionTv.postDelayed(new Runnable() {

						@Override
						public void run() {
							questionTvLayout.setVisibility(View.VISIBLE);
						}
					}, 500);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 创建题型与题目的序号
	 * 
	 * @param lin
	 * @param position
	 */
	public void createView(LinearLayout lin, Integer position) {
		// Adds the group title and a 6-column grid of its questions; grid clicks reach
		// onItemClick, and each adapter is kept in adapterList.
		String typeName = typeNameTowList.get(position);
		ArrayList<OffLineCardBean> cardBeanList = cBeanList.get(position);
		// 添加标题
		TextView qTypeTv = new TextView(this);
		qTypeTv.setText(typeName);
		// 填充GridView
		MyGridView myGridView = (MyGridView) LayoutInflater.from(this)
				.inflate(R.layout.my_grid_view, lin, false);
		myGridView.setNumColumns(6);
		UnitAdapter unitAdapter = new UnitAdapter(cardBeanList, position);
		myGridView.setAdapter(unitAdapter);
		myGridView.setOnItemClickListener(this);
		// 添加到父容器
		lin.addView(qTypeTv);
		lin.addView(myGridView);
		adapterList.add(unitAdapter);
	}

	/** 将数据库中获得的结果添加到GridView */
	@SuppressLint("SimpleDateFormat")
	class UnitAdapter extends BaseAdapter {
		/**
		 * Grid adapter over one group's cards; getView reads saved progress from offLine_card each
		 * time a cell is drawn.
		 */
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
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.unit, null);
				convertView.setTag(holder);
			} else {
				holder = (UnitViewHolder) convertView.getTag();
			}
			holder.unitTv = (TextView) convertView.findViewById(R.id.unit);
			OffLineCardBean cb = mlist.get(position);

			String sql = "select * from offLine_card where questionID=? and paperID=? and qID=?";
			Cursor cursor = helper
					.getWritableDatabase()
					.rawQuery(sql,
							new String[] { questionID, cb.getPaperID(),
									cb.getqID() });
			if (cursor != null) {
				while (cursor.moveToNext()) {
					if (ismAnswer) {
						cb.setmAnswer(cursor.getString(cursor
								.getColumnIndex("mAnswer")));
					}
					cb.setIsCollect(cursor.getString(cursor
							.getColumnIndex("isCollect")));
					cb.setIsRight(cursor.getString(cursor
							.getColumnIndex("isRight")));
					cb.setState(cursor
							.getString(cursor.getColumnIndex("state")));
				}
				cursor.close();
			}

			// Each of the four state strings picks its own cell background; any other value leaves
			// the background as it was.
			String status = cb.getState();
			if ("0".equals(status)) {
				holder.unitTv.setBackgroundResource(R.drawable.unanswered);
			} else if ("1".equals(status)) {
				holder.unitTv.setBackgroundResource(R.drawable.answered);
			} else if ("2".equals(status)) {
				holder.unitTv.setBackgroundResource(R.drawable.unmark);
			} else if ("3".equals(status)) {
				holder.unitTv.setBackgroundResource(R.drawable.marked);
			}
			holder.unitTv.setText("" + (position + 1));
			// The tag holds the global 1-based question number, which onItemClick turns back into
			// an index.
			holder.unitTv.setTag(cb.getQuestionNum());
			return convertView;
		}
	}

	class UnitViewHolder {
		TextView unitTv;
	}

	/**
	 * 获取当前题的正确答案
	 * 
	 * @return
	 */
	@JavascriptInterface
	public String getAnswer() {
		// Returns the stored correct answer of the current card, or "" with none.
		if (currentBean != null) {
			return currentBean.getAnswer();
		}
		return "";
	}

	/**
	 * 获得js中的解析
	 * 
	 * @return
	 */
	@JavascriptInterface
	public String getJiexi() {
		// Returns the trimmed analysis built for the current card by setCard.
		if (questionAnalysis != null) {
			return questionAnalysis.trim();
		}
		return "";
	}

	@JavascriptInterface
	public String myAnswer(String mAnswer) {
		// Records the answer the page sends. A trailing "|" from a multi-choice join is dropped,
		// so "A|C|" is stored as "A|C", and the state moves to answered (0 to 1, 2 to 3).
		// Evaluation types count as right for buyers whatever was chosen.
		if (getType().equals("eva_single") || getType().equals("eva_multi")) {
			try {
				String currState = currentBean.getState();
				if ("0".equals(currState)) {
					currentBean.setState("1");
				} else if ("2".equals(currState)) {
					currentBean.setState("3");
				}
				if (mAnswer.endsWith("|")) {
					mAnswer = mAnswer.substring(0, mAnswer.length() - 1);
				}
				if (isBuy) {
					currentBean.setIsRight("1");
				}
				currentBean.setmAnswer(mAnswer);
				currentBean.setIsSubmitRec("1");
				myQueueAddCard(submitQueue, currentBean);
				updateAnswerAndState();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return currentBean.getAnswer();
		} else {
			String answerString = "";
			// For other types nothing is recorded unless the current card has a non-empty correct
			// answer; the return value is then "".
			if (answer != null && !answer.equals("") && currentBean != null) {

				String currState = currentBean.getState();
				if ("0".equals(currState)) {
					currentBean.setState("1");
				} else if ("2".equals(currState)) {
					currentBean.setState("3");
				}
				if (mAnswer.endsWith("|")) {
					mAnswer = mAnswer.substring(0, mAnswer.length() - 1);
				}
				// Right means an exact match, or A against Y or B against N for judge questions;
				// non-buyers leave isRight unchanged.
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
				currentBean.setIsSubmitRec("1");
				myQueueAddCard(submitQueue, currentBean);
				updateAnswerAndState();
				answerString = currentBean.getAnswer();
			}

			return answerString;
		}
	}

	/**
	 * 获取当前是否购买了此书
	 * 
	 * @return
	 */
	@JavascriptInterface
	public String getISBuy() {
		// With paperAnswerNum 5, a non-buyer gets "true" for positions 0 to 4 and "false" from 5
		// on.
		return (isBuy || index <= paperAnswerNum - 1) ? "true" : "false";
	}

	/**
	 * 查看大图js调用的接口
	 * 
	 * @param url
	 */
	@JavascriptInterface
	public void bigImage(String url) {
		Intent intent = new Intent(this, SeeImgActivity.class);
		intent.putExtra("path", url);
		startActivity(intent);
	}

	@JavascriptInterface
	public void showPayDialog(String message) {
		// Forwards to mHandler as message 1; the message text is not used.
		Message message2 = new Message();
		message2.what = 1;
		mHandler.sendMessage(message2);
	}

	@JavascriptInterface
	public void goBuy() {
		tkAudio.post(new Runnable() {
			@Override
			public void run() {
				stoptkAudio();
			}
		});
		Intent intent = new Intent(this, PayActivity.class);
		BookBean b = new BookBean();
		b.setId(questionID);
		// Price and count are parsed from the bank row, so non-numeric values throw here; the
		// result comes back as request 2.
		b.setPrice(Double.parseDouble(tikuBean.getPrice()));
		b.setName(tikuBean.getQuestionName());
		b.setCount(Integer.parseInt(tikuBean.getQuestionCount()));
		b.setPackageType(9);
		b.setBook_file("");
		b.setPic(tikuBean.getQuestionImage());
		intent.putExtra("bookid", questionID);
		intent.putExtra("bean", b);
		intent.putExtra("frominfo", false);
		startActivityForResult(intent, 2);
	}

	public void hideBuyBtn() {
		// Asks the current page to hide its buy button; any failure, such as pages not yet built,
		// is ignored.
		try {
			WebView myDoWebView = (WebView) cardViewList.get(index
					% cardViewList.size()).findViewById(R.id.do_webview);
			myDoWebView.loadUrl("javascript:hideBuyBtn()");
		} catch (Exception e) {
		}
	}

	/**
	 * 进入答题步骤会显示
	 * 
	 * @param message
	 */
	public void showPayDialog2(String message) {
		// Requires rl_paymsg, tv_paymsg2 and tv_paymsg4, which the answer button looks up just
		// before calling this. It saves the card, asks the page to show its buy button and wires
		// the buy and activation buttons.
		if (rl_paymsg.getVisibility() != View.VISIBLE) {
			updateAnswerAndState();
			rl_paymsg.setVisibility(View.GONE);
			WebView myDoWebView = (WebView) cardViewList.get(index
					% cardViewList.size()).findViewById(R.id.do_webview);
			myDoWebView.loadUrl("javascript:showBuyBtn()");
			tv_paymsg2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					stoptkAudio();
					Intent intent = new Intent(BaseOffDoActivity.this,
							PayActivity.class);
					BookBean b = new BookBean();
					b.setId(questionID);
					b.setPrice(Double.parseDouble(tikuBean.getPrice()));
					b.setName(tikuBean.getQuestionName());
					b.setCount(Integer.parseInt(tikuBean.getQuestionCount()));
					b.setPackageType(9);
					b.setBook_file("");
					b.setPic(tikuBean.getQuestionImage());
					intent.putExtra("bookid", questionID);
					intent.putExtra("bean", b);
					intent.putExtra("frominfo", false);
					startActivityForResult(intent, 2);

				}
			});
			tv_paymsg4.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					stoptkAudio();
					Intent intent = new Intent(BaseOffDoActivity.this,
							BookWebActivity.class);
					intent.putExtra("title", "激活");
					String urlString = "http://www.ebook-site.example/huan?plat=3&product="
							+ questionID;
					intent.putExtra("url", urlString);
					startActivity(intent);
				}
			});

		}
	}

	public Bitmap getImageFromAssetsFile(String fileName) {
		// Returns null when the asset cannot be opened or decoded.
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
	 * 计时
	 */
	@SuppressLint("SimpleDateFormat")
	public void setStartTime() {
		// Starts the timer and stores a "yyyy/MM/dd HH:mm:ss" start time on the paper bean.
		start = System.currentTimeMillis();
		Date date = new Date(start);
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		startTime = format.format(date);

		pBean.setStartTime(startTime);
	}

	public void setEndTime() {
		// Splits elapsed time into hours, minutes and seconds: 3,725,000 ms gives 1 hour, 125,000
		// ms left makes 2 minutes, and 5,000 ms makes 5 seconds.
		long second = System.currentTimeMillis();
		long useTime = second - start;
		long hour = useTime / 1000 / 60 / 60;
		long m = useTime % (1000 * 60 * 60) / (60 * 1000);
		long sec = useTime % (1000 * 60 * 60) % (60 * 1000) / 1000l;
		uTime = hour + "小时" + m + "分钟" + sec + "秒";
		pBean.setDoTime(uTime);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stoptkAudio();

		if (livingUtils != null) {
			livingUtils.onDestroy();
		}
	}

	/**
	 * 点击返回键
	 */
	@Override
	public void onBackPressed() {
		// Back always asks for confirmation, with flag false, so confirming saves and closes
		// without submitting.
		stoptkAudio();
		setInfo[3] = SetPageActivity.getScreenBrightness(BaseOffDoActivity.this);
		Preferences.saveSetInfo(this, setInfo);

		showDialog("确认要结束练习吗？", false);

	}

	public class MyOnDismissListener implements OnDismissListener {

		@Override
		public void onDismiss() {

		}

	}

	/**
	 * 更多信息弹出窗体
	 * 
	 * @param parent
	 * @param pparent
	 */
	public void showMorePopupwindow(View parent, View pparent) {
		// The popup and its items are created once and reused; the listeners set here route item
		// clicks to onClick.
		if (morePopupwindow == null) {
			// 加载popupWindow的布局文件
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			morePopView = inflater.inflate(R.layout.popupwindow_do_more2, null);
			morePopupwindow = new PopupWindow(morePopView,
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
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
			rl_textView_Living = (RelativeLayout) morePopView
					.findViewById(R.id.rl_textView_Living);
			rl_textView_Living.setOnClickListener(this);
			rl_textView_FeedBack = (RelativeLayout) morePopView
					.findViewById(R.id.rl_textView_FeedBack);
			rl_textView_FeedBack.setOnClickListener(this);
			rl_textView_Setting = (RelativeLayout) morePopView
					.findViewById(R.id.rl_textView_Setting);
			rl_textView_Setting.setOnClickListener(this);
		}
		// 设置允许在外点击消失
		morePopupwindow.setOutsideTouchable(true);
		// 设置背景
		morePopupwindow.setBackgroundDrawable(new BitmapDrawable());
		// 获取View的位置
		int[] lp = new int[2];
		pparent.getLocationOnScreen(lp);
		int[] lc = new int[2];
		parent.getLocationOnScreen(lc);

		// 显示窗口
		morePopupwindow.showAsDropDown(parent, 20, lc[1] - lp[1]);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	// Direction is found by comparing the new position with index. Moving forward from 4 to 5
	// first loads question 6 into slot 0, then clickNextCard advances; the same position only
	// refreshes the current card.
	public void onPageSelected(int position) {

		if (index < position) {
			if (index + 2 < total) {
				View cardView = cardViewList
						.get((index + 2) % cardViewList.size());
				loadData(cardView, index + 2);
				cardViewList.set((index + 2) % cardViewList.size(), cardView);
			}
			viewPagerAdapter.notifyDataSetChanged();
			clickNextCard();
		} else if (index > position) {
			if (index > 1) {
				View cardView = cardViewList
						.get((index - 2) % cardViewList.size());
				loadData(cardView, index - 2);
				cardViewList.set((index - 2) % cardViewList.size(), cardView);
			}
			viewPagerAdapter.notifyDataSetChanged();
			clickLastCard();
		} else if (index == position) {
			currentBean = cloneList.get(index);
			setStatement();
			setCard();
			showAnswser();
		}
	}

	// The card being left is saved first, then index and currentBean move and the controls are
	// refreshed.
	private void clickNextCard() {
		updateOffCard();
		if (index != total - 1) {
			index++;
			currentBean = cloneList.get(index);
			setStatement();
			setCard();
		}
		showAnswser();
	}

	private void clickLastCard() {
		updateOffCard();
		if (index != 0) {
			index--;
			currentBean = cloneList.get(index);
			setStatement();
			setCard();
		}
		showAnswser();

	}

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

	@SuppressLint("JavascriptInterface")
	private void addWebViewListenner(WebView myQuestionWebView,
			WebView myDoWebView) {
		// Exposes this activity to both pages as the JavaScript object do_question; only methods
		// marked @JavascriptInterface can be called from pages on API 17 and newer.
		myQuestionWebView.getSettings().setJavaScriptEnabled(true);
		myQuestionWebView.addJavascriptInterface(this, "do_question");
		myDoWebView.getSettings().setJavaScriptEnabled(true);
		myDoWebView.addJavascriptInterface(this, "do_question");
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The cell's tag is a 1-based global number, so 12 selects index 11; the current card is
		// saved before the switch.
		updateOffCard();
		UnitViewHolder uvh = (UnitViewHolder) view.getTag();
		index = Integer.parseInt((String) uvh.unitTv.getTag()) - 1;
		currentBean = cloneList.get(index);
		setStatement();
		setCard();

	}

	private void saveQuestionNo(Context context, String value1, String value2,
			String value3) {
		// The resume point is kept in a preferences file named by the bank ID, keyed by paper ID;
		// commit writes it at once.
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				value1, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(value2, value3);
		editor.commit();
	}

	public String getQId(Context context, String value1, String value2) {
		SharedPreferences pref = context.getSharedPreferences(value1,
				Context.MODE_PRIVATE);
		// Defaults to "0", which the handler treats as no saved position.
		String result = pref.getString(value2, "0");
		return result;
	}

	public void setQuestion(int opt_position) {
		try {
			// Reloads the slots so that every slot i holds a question q with q % size == i around
			// opt_position, then resets the adapter and moves to it.
			index = opt_position;
	
			if (opt_position <= 0) {
				for (int i = 0; i < cardViewList.size(); i++) {
					View cardView = cardViewList.get(i);
					loadData(cardView, i);
					cardViewList.set(i, cardView);
				}
			} else if (opt_position >= total - 1) {
				// At the end, with three slots: total 9 (k 0) gives slots 6, 7, 8; total 10 at 9
				// (k 1) puts 9 in slot 0 and 8 in slot 2; total 11 at 10 (k 2) puts 9 in slot 0
				// and 10 in slot 1.
				int k = total % cardViewList.size();
	
				if (k == 0) {
					for (int i = 0; i < cardViewList.size(); i++) {
						View cardView = cardViewList.get(i);
						loadData(cardView, total - cardViewList.size() + i);
						cardViewList.set(i, cardView);
	
					}
				} else if (k == 1) {
	
					for (int i = 0; i < cardViewList.size(); i++) {
	
						if (i == 0) {
							View cardView = cardViewList.get(i);
							loadData(cardView, opt_position);
							cardViewList.set(i, cardView);
	
						} else if (i == cardViewList.size() - 1) {
							View cardView = cardViewList.get(i);
							loadData(cardView, opt_position - 1);
							cardViewList.set(i, cardView);
						}
	
					}
				} else if (k == 2) {
	
					for (int i = 0; i < cardViewList.size(); i++) {
	
						if (i == 0) {
							View cardView = cardViewList.get(i);
							loadData(cardView, opt_position - 1);
							cardViewList.set(i, cardView);
	
						} else if (i == 1) {
							View cardView = cardViewList.get(i);
							loadData(cardView, opt_position);
							cardViewList.set(i, cardView);
						}
					}
	
				}
	
			} else {
				// Inside the paper, with three slots: opt 6 (k 0) loads 6, 7, 5 into slots 0, 1,
				// 2; opt 7 (k 1) loads 6, 7, 8; opt 8 (k 2) loads 9, 7, 8.
				int k = opt_position % cardViewList.size();
	
				if (k == 0) {
					for (int i = 0; i < cardViewList.size(); i++) {
	
						if (i == 0) {
							View cardView = cardViewList.get(i);
							loadData(cardView, opt_position);
							cardViewList.set(i, cardView);
	
						} else if (i == 1) {
							View cardView = cardViewList.get(i);
							loadData(cardView, opt_position + 1);
							cardViewList.set(i, cardView);
						} else if (i == 2) {
							View cardView = cardViewList.get(i);
							loadData(cardView, opt_position - 1);
							cardViewList.set(i, cardView);
						}
					}
				} else if (k == 1) {
	
					for (int i = 0; i < cardViewList.size(); i++) {
	
						View cardView = cardViewList.get(i);
						loadData(cardView, opt_position + i - 1);
						cardViewList.set(i, cardView);
					}
				} else if (k == 2) {
	
					for (int i = 0; i < cardViewList.size(); i++) {
	
						if (i == 0) {
							View cardView = cardViewList.get(i);
							loadData(cardView, opt_position + 1);
							cardViewList.set(i, cardView);
	
						} else if (i == 1) {
							View cardView = cardViewList.get(i);
							loadData(cardView, opt_position - 1);
							cardViewList.set(i, cardView);
						} else if (i == 2) {
							View cardView = cardViewList.get(i);
							loadData(cardView, opt_position);
							cardViewList.set(i, cardView);
						}
	
					}
				}
			}
			viewPagerAdapter = new NewDoTiKuViewpagerAdapter(cardViewList, total);
			viewPager.setAdapter(viewPagerAdapter);
			viewPager.setCurrentItem(index);
			setCard();
	
			setStatement();
			showAnswser();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Rotates the list right by flag: with three items and flag 1 the result is old[2], old[0],
	// old[1].
	private List<View> changeList(List<View> list, int flag) {
		List<View> mchangeList = new LinkedList<View>();
		for (int i = 0; i < list.size(); i++) {
			int k = (i - flag + list.size()) % list.size();
			mchangeList.add(i, list.get(k));
		}
		return mchangeList;
	}

	/**
	 * 获取cardBean
	 */
	public void setCardBean(String questionID, String paperID, String qId,
			OffLineCardBean cardbean) {
		// Loads every column of the card row for this paper and qID; with several rows the last
		// one wins, and with none cardbean is left as it was.
		String sql = "select * from offLine_card where paperID=? and qID=?";
		Cursor cursor = helper.getWritableDatabase().rawQuery(sql,
				new String[] { paperID, qId });
		try {
			if (cursor != null) {
				while (cursor.moveToNext()) {
					cardbean.setqID(cursor.getString(cursor
							.getColumnIndex("qID")));
					cardbean.setTypeName(cursor.getString(cursor
							.getColumnIndex("typeName")));
					cardbean.setTypeNameSon(cursor.getString(cursor
							.getColumnIndex("typeNameSon")));
					cardbean.setPaperID(cursor.getString(cursor
							.getColumnIndex("paperID")));
					cardbean.setPaperName(cursor.getString(cursor
							.getColumnIndex("paperName")));
					cardbean.setChapterName(cursor.getString(cursor
							.getColumnIndex("chapterName")));
					cardbean.setQuestionID(cursor.getString(cursor
							.getColumnIndex("questionID")));
					cardbean.setState(cursor.getString(cursor
							.getColumnIndex("state")));
					cardbean.setmAnswer(cursor.getString(cursor
							.getColumnIndex("mAnswer")));
					cardbean.setAnswer(cursor.getString(cursor
							.getColumnIndex("answer")));
					cardbean.setIsCollect(cursor.getString(cursor
							.getColumnIndex("isCollect")));
					cardbean.setIsRight(cursor.getString(cursor
							.getColumnIndex("isRight")));
					cardbean.setHasParent(cursor.getString(cursor
							.getColumnIndex("hasParent")));
					cardbean.setStartTime(cursor.getString(cursor
							.getColumnIndex("startTime")));
					cardbean.setEndTime(cursor.getString(cursor
							.getColumnIndex("endTime")));

					cardbean.setqNO(cursor.getString(cursor
							.getColumnIndex("qNO")));
					cardbean.setTypeNameTow(cursor.getString(cursor
							.getColumnIndex("typeNameTow")));
					cardbean.setSelectAnswer(cursor.getString(cursor
							.getColumnIndex("selectAnswer")));
					cardbean.setEachOptionScore(cursor.getString(cursor
							.getColumnIndex("eachOptionScore")));
					cardbean.setQuestionContent(cursor.getString(cursor
							.getColumnIndex("questionContent")));
					cardbean.setQuestionAnalysis(cursor.getString(cursor
							.getColumnIndex("questionAnalysis")));
					cardbean.setPoint(cursor.getString(cursor
							.getColumnIndex("point")));
					cardbean.setTypeNum(cursor.getString(cursor
							.getColumnIndex("typeNum")));
					cardbean.setQuestionNum(cursor.getString(cursor
							.getColumnIndex("questionNum")));
					cardbean.setVideoUrl(cursor.getString(cursor
							.getColumnIndex("videoUrl")));
					cardbean.setImgUrl(cursor.getString(cursor
							.getColumnIndex("imgUrl")));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// 判断是否为null
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	

	// 所有的题
	public ArrayList<OffLineCardBean> cloneList;// 生成实体类的所有题在bean中的集合

	/**
	 * 从数据库中获取数据
	 */
	private void requestDBData() {

		// Shows the progress dialog, then queries on a worker thread; the main-thread handler gets
		// message 1 with data or 3 when the paper is empty.
		createDialog();
		Thread thread = new Thread() {
			@Override
			public void run() {
				// queryAllCard receives typeNameTowList and returns one card list per group in the
				// same order.
				cBeanList = dHelper.queryAllCard(paperID,
						typeNameTowList);

				if (!isempty(cBeanList)) {
					cloneList = new ArrayList<OffLineCardBean>();
					for (int i = 0; i < cBeanList.size(); i++) {
						cloneList.addAll(cBeanList.get(i));
					}
					// Numbers questions 1 to total across all groups; the grid tags and
					// onItemClick rely on this.
					for (int i = 0; i < cloneList.size(); i++) {
						cloneList.get(i).setQuestionNum(String.valueOf(i + 1));
					}
					total = cloneList.size();
					parseChapterBean();
					submitQueue = helper.getSubmitCard(questionID, paperID);
					Message message = Message.obtain();
					message.what = 1;
					handler.sendMessage(message);
				} else {
					Message message = Message.obtain();
					message.what = 3;
					handler.sendMessage(message);
				}
			}

			/**
			 * 空的判断
			 * 
			 * @param cBeanList
			 * @return
			 */
			private boolean isempty(ArrayList<ArrayList<OffLineCardBean>> cBeanList) {
				// Empty means no groups at all, or only groups with no cards.
				if (cBeanList.size() > 0) {
					for (int i = 0; i < cBeanList.size(); i++) {
						if (cBeanList.get(i).size() > 0) {
							return false;
						}
					}
					return true;
				}
				return true;
			}
		};
		thread.start();
	}

	/**
	 * 获得知识点,并且添加链接
	 * 
	 * @param knowledgeString
	 * @return
	 */
	public String getKnowledgeString(String knowledgeString) {
		// Builds one knowledge-link item per ";"-separated point, with ids know0, know1 and so on,
		// a link of KNOWURL plus the point name, and the name followed by a full-width separator.
		// Null or empty input returns "", and all-separator input follows the same split rule as
		// getselecAnswer.
		String result = "";
		if(knowledgeString==null||"".equals(knowledgeString)){
			return result;
		}
		String[] knowledges = knowledgeString.split(";");
		if (knowledges.length == 0 && knowledgeString.contains(";")) {
			knowledges = new String[knowledgeString.length() + 1];
			for (int x = 0; x < knowledges.length; x++) {
				knowledges[x] = "";
			}
		}
		for (int i = 0; i < knowledges.length; i++) {
			String child = knowledges[i];
			String ccid = "know" + i;
			String kli = kString.replace("link!!!!!!", KNOWURL + child)
					.replace("knowledge!!!!!!", ccid);
			child += "；  ";
			kli = kli.replace("singleKnowledge!!!!!!", child);
			result = result + kli;
		}
		return result;
	}

	/**
	 * 打开链接
	 * 
	 * @param url
	 */
	public void openLink(String url) {
		Intent intent = new Intent(this, BookWebActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", "知识点");
		intent.putExtra("LEFT_TITLE", "返回");
		startActivity(intent);
	}
	
	// Server grade ID for this paper, read from the paper row before each upload; null becomes "".
	String ugid = "";

	private void submitRec(ArrayList<OffLineCardBean> myQueue) {
		// Nothing is sent for an empty queue. Each queued card adds indexed fields, so two cards
		// give questionID-0 and questionID-1. isRight is "1" only for "1", isMark is "1" unless
		// the state is "0" or "1", and the score is always "1".
		if (myQueue.size() > 0) {
			long time = System.currentTimeMillis();
			consumeTime = time - doQuestionTime;
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("method", "Add");
			map.put("userID", SharedUtil.getFriendId(getApplicationContext()));
			map.put("questionPlanID", questionID);
			map.put("paperID", paperID);
			map.put("doQuestionTime", doQuestionTime / 1000 + "");
			map.put("consumeTime", consumeTime / 1000 + "");
			map.put("latestQuestionID", cloneList.get(index).getqID());
			ugid = helper.getPaperUgid(pBean);
			if (null == ugid) {
				ugid = "";
			}
			map.put("ugID", ugid);
			for (int i = 0; i < myQueue.size(); i++) {
				map.put("questionID-" + i, myQueue.get(i).getqID());
				map.put("answer-" + i, myQueue.get(i).getmAnswer());
				map.put("isRight-" + i,
						"1".equals(myQueue.get(i).getIsRight()) ? "1" : "0");
				map.put("isMark-" + i, "0".equals(myQueue.get(i).getState())
						|| "1".equals(myQueue.get(i).getState()) ? "0" : "1");
				map.put("score-" + i, TextUtils.isEmpty(myQueue.get(i)
						.getPoint()) ? "1" : "1");
			}
			// The token is an MD5 of the header values joined by underscores in a fixed order,
			// plus a fixed suffix.
			String token = "Add_" + SharedUtil.getFriendId(getApplicationContext()) + "_"
					+ questionID + "_" + paperID + "_" + (doQuestionTime / 1000)
					+ "_" + (consumeTime / 1000) + "_"
					+ cloneList.get(index).getqID() + "_" + ugid;
			token = MD5Util.md5To32(token + "_TOKEN_SALT");
			map.put("token", token);
			PostResquest.LogURL("接口",
					"http://app.edu-site.example/TK/TKLearnRecordHandler.ashx", map, "上传做题记录");
			SCApplication.mQueue.add(new PostResquest(map, 1,
					"http://app.edu-site.example/TK/TKLearnRecordHandler.ashx",
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							// On result "1" with data, the returned grade ID is stored on the
							// paper and the paper is flagged as submitted. Network errors are only
							// logged, and the queue is not cleared here.
							String json = JSONTokener(response);
							Logger.e("=========", json);
							try {
								JSONObject jsobject = new JSONObject(json);
								if (jsobject.has("result")) {
									if ("1".equals(jsobject.getString("result"))) {
										if (jsobject.has("data")) {
											String userGradeID = jsobject
													.getString("data");
											helper.updatePaperUgid(questionID,
													pBean.getPaperID(), userGradeID);
											helper.updateIsSubmit(questionID,
													paperID);
										}
									}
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

	public ArrayList<UnitAdapter> adapterList = new ArrayList<UnitAdapter>();// 每次点击保存title对应的gridView

	/**
	 * 将数据队列中添加bean
	 * 
	 * @param myQueue2
	 * @param cardBean
	 */
	public void myQueueAddCard(ArrayList<OffLineCardBean> myQueue2,
			OffLineCardBean cardBean) {
		// Replaces any queued card with the same qID, so each question is queued once and a
		// re-answered card moves to the end: with [q1, q2], adding q1 gives [q2, q1].
		OffLineCardBean temp = null;
		for (OffLineCardBean f : myQueue2) {
			if (f.getqID().equals(cardBean.getqID())) {
				temp = f;
			}
		}
		if (temp != null) {
			myQueue2.remove(temp);
		}
		myQueue2.add(cardBean);
	}

	// Drops a leading byte-order mark so JSONObject can parse the response; null passes through.
	public static String JSONTokener(String in) {
		if (in != null && in.startsWith("\ufeff"))
			in = in.substring(1);
		return in;
	}

	public int q_no = 0;// 题目的序号

	public boolean isFirst = true;// 是否是第一次加载
	// Runs on the main thread. Message 1 picks the first question when none is selected, inflates
	// min(total, 3) pages with the JavaScript bridge, loads each, sets the adapter, restores the
	// saved position once, starts the timer and closes the progress dialog. Message 2 passes
	// msg.obj to update, and message 3 reports an empty paper.
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				if (msg.what == 1) {
					if (currentBean == null && cloneList.size() > 0) {
						currentBean = cloneList.get(0);
						index = 0;
					}

					if ("1".equals(chapterType) || "3".equals(chapterType)
							|| "4".equals(chapterType)
							|| "5".equals(chapterType)) {
						lxLayout.setVisibility(View.VISIBLE);
					} else if ("2".equals(chapterType)) {
					}

					cardViewList = new LinkedList<View>();
					for (int i = 0; i < (total > 3 ? 3 : total); i++) {
						View cardView = inflater.inflate(
								R.layout.view_do_tiku_viewpager_item, null,
								false);

						addWebViewListenner((WebView) cardView.findViewById(R.id.content),
								(WebView) cardView.findViewById(R.id.do_webview));

						loadData(cardView, i);
						cardViewList.add(cardView);
					}
					viewPagerAdapter = new NewDoTiKuViewpagerAdapter(
							cardViewList, total);
					viewPager.setAdapter(viewPagerAdapter);
					// The saved position is restored only when it is non-zero and firstFlag shows
					// it has not yet been used.
					if (Integer.parseInt(getQId(mContext, questionID, paperID)) != 0
							&& firstFlag == 1) {
						setQuestion(Integer.parseInt(getQId(mContext,
								questionID, paperID)));
						firstFlag = 0;
					}
					setCard();
					setStatement();

					setStartTime();
					showAnswser();
					questionTv.post(new Runnable() {

						@Override
						public void run() {
							questionTvLayout.setVisibility(View.VISIBLE);
						}
					});
					pd.dismiss();

				} else if (msg.what == 2) {
					String result = (String) msg.obj;
					update(result);
				} else if (msg.what == 3) {
					showNoticeDialog("抱歉，该套试卷下还没有题目，赶紧联系客服反馈吧");
					titleTv.setText(pBean.getPaperName());
					pd.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

}
