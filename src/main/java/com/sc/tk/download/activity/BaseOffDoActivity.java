/*
 * Drives an offline practice or exam session over a downloaded question bank, showing one question
 * per page in a ViewPager where each page holds two WebViews. onCreate reads the intent extras and
 * SQLite rows for download and price info, and onResume checks purchase status on a background
 * thread. Once cloneList, total and the section lists are filled and message 1 reaches handler,
 * handler inflates one card view per question and then runs setCard, loadData, setStatement and
 * setStartTime in that order. setCard writes the shared string fields (questionContent, answer,
 * selectAnswer and the rest) from currentBean at index, and loadData and the WebView page-finished
 * callbacks read them back. Free users reach answers and videos only for the first paperAnswerNum
 * and allowVideoNum questions, and progress is written back through helper only when the bank is
 * bought and the paper has not been handed in.
 */
package com.sc.tk.download.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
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
import android.widget.ImageView;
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
import com.sc.tk.bean.LoginBean;
import com.sc.tk.bean.OffLineCardBean;
import com.sc.tk.bean.OffLineChapterBean;
import com.sc.tk.bean.OffLinePaperBean;
import com.sc.tk.bean.OffLineTikuBean;
import com.sc.tk.constants.Constants;
import com.sc.tk.db.DownloadDBHelper;
import com.sc.tk.db.DownloadTikuHelper;
import com.sc.tk.db.OffLineDBHelper;
import com.sc.tk.download.loader.Utils;
import com.sc.tk.pay.activity.PayActivity;
import com.sc.tk.store.Preferences;
import com.sc.tk.tiku.activity.SeeImgActivity;
import com.sc.tk.utils.ApplyNetDataUtil;
import com.alrovia.tk.util.DialogUtil;
import com.sc.tk.utils.StringUtils;
import com.sc.tk.view.CustomDialog;
import com.sc.tk.view.MultiDirectionSlidingDrawer;
import com.sc.tk.view.MyGridView;
import com.sc.tk2.activity.AnwserCardOffLineActivity;
import com.alrovia.tk.Fragment1ContentPlayActivity;
import com.sc.tk2.adapter.DoTiKuViewpagerAdapter;
import com.sc.tk2.application.TiKuApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"SetJavaScriptEnabled", "DefaultLocale", "JavascriptInterface"})
@SuppressWarnings("deprecation")
public class BaseOffDoActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, View.OnTouchListener, GestureDetector.OnGestureListener, AdapterView.OnItemClickListener, ViewPager.OnPageChangeListener {
	public static final String tag = "OffDoActivity";
	public ProgressDialog pd;
	// Queried in setCard only when isReplace is true and total > 0; it is never assigned in this
	// class, so it has to be set before that path runs.
	public DownloadDBHelper dHelper;
	public MultiDirectionSlidingDrawer msd;
	public ImageView handle;
	public GestureDetector mGestureDetector;
	public OffLineTikuBean tikuBean;
	public View view;
	public LinearLayout holderLinear;
	// Three preference indices (font size, text color, background color), each mapped to a CSS
	// value in getSetInfo.
	public int[] setInfo;
	public String paperID;
	public String questionID;
	public String selectAnswer;
	public String answer;
	public String questionContent;
	public String questionAnalysis;
	public String videoURL;
	// Position of currentBean in cloneList and of its page in cardViewList; onPageSelected,
	// clickNextCard, clickLastCard, onItemClick and the answer-card result all update it.
	public int index;
	// True only for a logged-in user whose offline_tiku row has downloadState "3"; it is passed to
	// every Utils.replaceImage call in setCard.
	public boolean flag;
	// Set in the showDialog hand-in path; once true, updateOffCard and updateCardBean stop writing
	// and page loads call showDA to reveal answers.
	public boolean isJiaojuan;
	public OffLineChapterBean chapterBean;
	public TextView titleTv;
	public TextView doLastTv;
	public TextView doNextTv;
	public LinearLayout lxLayout;
	TextView doAnswerTv;
	// Count of leading questions, by zero-based index, whose answers a free user may view;
	// parseChapterBean fills it and it stays 0 when the chapter value is blank.
	public int paperAnswerNum;
	// Same limit as paperAnswerNum, but for playing the explanation video in playVideo.
	public int allowVideoNum;
	Handler mHandler;
	private LayoutInflater inflater;
	private ViewPager viewPager;
	private DoTiKuViewpagerAdapter viewPagerAdapter;
	private List<View> cardViewList;
	private TextView questionTv;
	private ImageButton setBtn;
	CheckBox doCollectCb;
	CheckBox doMarkCb;
	RelativeLayout rl_paymsg;
	public CustomDialog payDialog;
	public final String WEBINTERFACE = "do_question";
	private Dialog dialog;
	public int height;
	public int width;
	public OffLineCardBean currentBean;
	public ArrayList<OffLineCardBean> cloneList;
	public OffLinePaperBean pBean;
	public DownloadTikuHelper tikuHelper;
	public OffLineDBHelper helper;
	public MediaPlayer player;
	public String size = "14px";
	public String color = "#000000";
	public String bgColor = "#ffffff";
	public String chapterType;
	public String qNO;
	public String typeName;
	public String typeNameSon;
	public String questionContentParent;
	// Compared in loadData so that the parent-stem area is shown only when the stem differs from
	// this value.
	public String tempQuestionContentParent;
	public String htmlString;
	public String liString;
	// When true, replaceBean and UnitAdapter copy the saved mAnswer column back into card beans;
	// otherwise only collect, right and state flags are restored.
	public boolean ismAnswer;
	public boolean isReplace;
	public boolean isBuy;
	public String eachOptionScore;
	// The state string combines answered and marked: "0" unanswered, "1" answered, "2" unanswered
	// and marked, "3" answered and marked. Marking moves 0→2 and 1→3, and answering moves 0→1 and
	// 2→3.
	public final String UNANSWER_UNMARK = "0";
	public final String ANSWERED_UNMARK = "1";
	public final String UNANSWER_MARKED = "2";
	public final String ANSWERED_MARKED = "3";
	public final String UNCOLLECT = "0";
	public final String ISCOLLECT = "1";
	public long start;
	public String startTime;
	public String uTime;
	// Cards grouped by section, parallel by position to typeNameTowList; setBiaoshi sums the sizes
	// of earlier groups to number a question within its own section.
	public ArrayList<ArrayList<OffLineCardBean>> cBeanList = new ArrayList<ArrayList<OffLineCardBean>>();
	public ArrayList<String> typeNameTowList = new ArrayList<String>();
	public ArrayList<UnitAdapter> adapterList = new ArrayList<UnitAdapter>();
	public int q_no = 0;
	public boolean isFirst = true;
	public int total = 0;
	public Bundle bundle;
	protected Gson gson = new Gson();
	View cbDivider;
	private TextView tvAnwserCard;
	private TextView tvMark;
	private TextView tvCollect;
	private TextView tvFeedBack;
	private TextView tvSetting;
	private PopupWindow morePopupwindow;
	private View morePopView;
	private LinkedList<String> isCurrentCardHasLoad = new LinkedList<String>();
	// Created while the activity is constructed, so messages run on the main thread. what=1 means
	// the cards are ready, what=2 carries the checkPay response, and what=3 means the paper has no
	// questions.
	public Handler handler = new Handler() {
		@SuppressLint("JavascriptInterface")
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				// Falls back to the first card when no card was preselected; with an empty
				// cloneList, currentBean stays null.
				if (currentBean == null) {
					if (cloneList.size() > 0) {
						currentBean = cloneList.get(0);
						index = 0;
					}
				}
				// With a single question there is nowhere to page, so both navigation labels are
				// hidden but keep their space.
				if (cloneList.size() == 1) {
					doLastTv.setVisibility(View.INVISIBLE);
					doNextTv.setVisibility(View.INVISIBLE);
				}
				// Chapter types 1, 3, 4 and 5 show the practice bar at once; type 2 leaves it
				// hidden until a hand-in makes it visible.
				if(chapterType.equals("1")|| chapterType.equals("3")||chapterType.equals("4")||chapterType.equals("5")){
					lxLayout.setVisibility(View.VISIBLE);
				}else if(chapterType.equals("2")){
				}
				// One card view is inflated per question up front. total has to match
				// cloneList.size(), because later code fetches cardViewList.get(index) by the same
				// index.
				cardViewList = new LinkedList<View>();
				for (int i = 0; i < total; i++) {
					View cardView = inflater.inflate(R.layout.view_do_tiku_viewpager_item, null);
					WebView myQuestionWebView = (WebView) cardView.findViewById(R.id.content);
					WebView myDoWebView = (WebView) cardView.findViewById(R.id.do_webview);
					addWebViewListenner(myQuestionWebView,myDoWebView);
					cardViewList.add(cardView);
				}
				viewPagerAdapter = new DoTiKuViewpagerAdapter(cardViewList);
				viewPager.setAdapter(viewPagerAdapter);
				// Order matters: setCard fills the fields that loadData renders, setStatement
				// reads currentBean's flags, and pd must already exist from createDialog before
				// dismiss is called.
				setCard();
				loadData();
				setStatement();
				setStartTime();
				pd.dismiss();
			} else if (msg.what == 2) {
				// The obj is the raw response string from the checkPay thread and may be null or
				// empty; update ignores those.
				String data = (String) msg.obj;
				update(data);
			}else if(msg.what == 3){
				// Empty paper: only the notice and title are set, and no cards are built.
				questionTv.setText("抱歉，该套试卷下还没有题目，赶紧联系客服反馈吧");
				titleTv.setText(pBean.getPaperName());
				pd.dismiss();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = LayoutInflater.from(this);
		try {
			// Template for one option list item; getselecAnswer fills its placeholders. If the
			// asset cannot be read, the field stays null.
			liString = getMuBan("limoban.txt");
		} catch (IOException e) {
			e.printStackTrace();
		}
		width = Constants.WIDTH;
		height = Constants.HEIGHT;

		// The extras must carry questionID, chapterBean and paperBean; a missing bean makes the
		// calls below throw.
		bundle = getIntent().getExtras();
		questionID = bundle.getString("questionID");
		// Initial purchase state comes from a static value; update() can later flip it to true.
		isBuy = Constants.offLineIsBuy.equals("1");
		tikuHelper = DownloadTikuHelper.getInstance(this);
		Cursor cursor = null;
		// A null load status is treated as not logged in, so flag stays false and no per-user row
		// is queried.
		if (Preferences.getLoadStatus(this) == null) {
			flag = false;
		} else {
			LoginBean bean = Preferences.getUserInfo(this);
			String sql = "select downloadState from offLine_tiku where questionID = ? and userID=?";
			String[] selectionArgs = { questionID, bean.getUserID() };
			cursor = tikuHelper.getWritableDatabase().rawQuery(sql,
					selectionArgs);
			try {
				if (cursor != null) {
					// Only the first matching row is read; downloadState "3" is the only value
					// that sets flag to true.
					if (cursor.moveToNext()) {
						flag = cursor.getString(
								cursor.getColumnIndex("downloadState")).equals(
								"3");
					} else {
						flag = false;
					}
				} else {
					flag = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		// Price, name and count feed the pay screen opened from showPayDialog2. The query has no
		// user filter, and when no row matches, tikuBean stays null.
		String sql = "select price,questionName,questionCount from offLine_tiku where questionID = ?";
		String[] selectionArgs = { questionID };
		cursor = tikuHelper.getWritableDatabase().rawQuery(sql, selectionArgs);
		try {
			if (cursor != null) {
				if (cursor.moveToNext()) {
					tikuBean = new OffLineTikuBean();
					tikuBean.setPrice(cursor.getString(cursor
							.getColumnIndex("price")));
					tikuBean.setQuestionName(cursor.getString(cursor
							.getColumnIndex("questionName")));
					tikuBean.setQuestionCount(cursor.getString(cursor.getColumnIndex("questionCount")));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		chapterBean = (OffLineChapterBean) bundle.getSerializable("chapterBean");
		pBean = (OffLinePaperBean) bundle.getSerializable("paperBean");
		pBean.setQuestionID(questionID);
		pBean.setChapterName(chapterBean.getChapterName());
		paperID = pBean.getPaperID();
		// Chapter type comes from a static value and selects the back-button dialog and the JS
		// call order in addWebViewListenner.
		chapterType = Constants.offLineChapterItem;
		helper = OffLineDBHelper.getInstance(this,questionID);
	}

	// Each resume re-checks purchase for a logged-in user who has not bought. The request runs off
	// the main thread and its result comes back as message 2, which handler passes to update().
	protected void onResume() {
		super.onResume();
		if (Preferences.getLoadStatus(this) != null) {
			if (!isBuy) {
				String[] key = { "MemberId", "ProductId" };
				LoginBean bean = Preferences.getUserInfo(this);
				String[] values = { bean.getUserID(), questionID };
				Thread thread = new Thread(){
					@Override
					public void run() {
						super.run();
						String data = ApplyNetDataUtil
								.getData(
										"http://tmobile.example/index.php/Admin/Question/checkPay",
										key, values);
						Message msg = Message.obtain();
						msg.what = 2;
						msg.obj = data;
						handler.sendMessage(msg);
					}

				};
				thread.start();
			}

		}
	}

	@SuppressLint("HandlerLeak")
	public void update(String data) {
		if (data != null && !data.equals("")) {
			try {
				JSONObject json = new JSONObject(data);
				String info = json.getString("info");
				if (json.getString("status").equals("1")) {
					isBuy = true;
					Constants.offLineIsBuy = "1";
					DownloadTikuHelper dtHelper = DownloadTikuHelper
							.getInstance(this);
					LoginBean bean = Preferences.getUserInfo(this);
					dtHelper.updateBuyState(questionID, bean.getUserID(), "1");
				} else {
					Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	// Must run before handler receives message 1 or 3, because both call pd.dismiss().
	public void createDialog() {
		pd = new ProgressDialog(this);
		pd.setCancelable(false);
		pd.setMessage("Loading...");
		pd.show();
	}

	// A blank or literal "null" value leaves the count at its previous value, 0 by default;
	// non-numeric text makes Integer.parseInt throw NumberFormatException.
	public void parseChapterBean(){
		String paperAnswerNumText = chapterBean.getPaperAnswerNum();
		String allowVideoNumText = chapterBean.getAllowVideoNum();
		if(paperAnswerNumText!=null&&!paperAnswerNumText.equals("")&&!paperAnswerNumText.equals("null")){
			paperAnswerNum = Integer.parseInt(paperAnswerNumText);
		}
		if(allowVideoNumText!=null&&!allowVideoNumText.equals("")&&!allowVideoNumText.equals("null")){
			allowVideoNum = Integer.parseInt(allowVideoNumText);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void initView() {
		 View topView = findViewById(R.id.tiku_do_top);
		 ImageButton backBtn = (ImageButton) topView.findViewById(R.id.header_back);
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
		 doMarkCb = (CheckBox) findViewById(R.id.do_mark_cb);
		 doMarkCb.setOnCheckedChangeListener(this);
		 doCollectCb = (CheckBox) findViewById(R.id.do_collect_cb);
		 doCollectCb.setOnCheckedChangeListener(this);
		if(isJiaojuan){
			doCollectCb.setVisibility(View.GONE);
			doMarkCb.setVisibility(View.GONE);
		}
		lxLayout = (LinearLayout) findViewById(R.id.tiku_lx_con_booter);
		doLastTv = (TextView) findViewById(R.id.do_last_tv);
		doLastTv.setOnClickListener(this);
		doAnswerTv = (TextView) findViewById(R.id.do_answer_tv);
		doAnswerTv.setOnClickListener(this);
		doCollectCb.setOnCheckedChangeListener(this);
		doNextTv = (TextView) findViewById(R.id.do_next_tv);
		doNextTv.setOnClickListener(this);
		cbDivider = findViewById(R.id.cbsDivider);
		showAnswser();
		getSetInfo();
		mGestureDetector = new GestureDetector(this);

		}

	// Resets every rendered field to "" first, so if any step in the try block throws, the later
	// fields stay empty instead of keeping the previous card's content.
	public void setCard() {
		qNO = ""; 		// 题号
		typeName = ""; 	// 题型
		selectAnswer = ""; 	// 自定义选项值
		answer = ""; 	// 正确选项值
		questionContent = ""; 	// 题干
		questionAnalysis = ""; 	// 解析
		videoURL = ""; 	// 视频URL
		questionContentParent = "";
		typeNameSon = "";
		questionContentParent = "";
		eachOptionScore = "";

		try {
			// When isReplace is on, the card's content is reloaded by qID from dHelper and its
			// saved progress is overlaid before rendering.
			if ((isReplace) && (total > 0)) {
				OffLineCardBean cardbean = dHelper.querySingleCardBean(currentBean.getqID());
				replaceBean(currentBean, cardbean);
			}
			// Writes the possibly refreshed bean back into cloneList so later reads at the same
			// index see the same object.
			cloneList.set(index, currentBean);
			qNO = currentBean.getqNO();
			typeName = currentBean.getTypeName();
			// Combined questions carry a parent stem, taken from getHasParent, which loadData
			// shows in the separate question WebView.
			if (typeName.equals("compose")) {
				typeNameSon = currentBean.getTypeNameSon();
				questionContentParent = Utils.replaceImage(this, currentBean.getQuestionID(), currentBean.getHasParent(),flag);
			}
			System.out.println("==" +questionContent);
			questionContent = Utils.replaceImage(this,currentBean.getQuestionID(),currentBean.getQuestionContent(),flag);
			questionContent = Utils.replaceOffYpPath(this,currentBean.getQuestionID(),questionContent);
			selectAnswer = Utils.replaceImage(this,currentBean.getQuestionID(),currentBean.getSelectAnswer(),flag);
			answer = Utils.replaceImage(this,currentBean.getQuestionID(),currentBean.getAnswer(),flag);
			// Answer and analysis lose one leading line break so the rendered block doesn't start
			// with a blank line.
			answer = removeBR(answer);
			questionAnalysis = Utils.replaceImage(this,currentBean.getQuestionID(),currentBean.getQuestionAnalysis(),flag);
			questionAnalysis = removeBR(questionAnalysis);
			videoURL = currentBean.getVideoUrl();
			 eachOptionScore = currentBean.getEachOptionScore();
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		setBiaoshi();
	}

	// Copies the content fields from replaceBean into bean, then overlays saved progress from
	// offLine_card. If several rows match, the last one wins; if none match, bean keeps its
	// current progress values.
	public void replaceBean(OffLineCardBean bean,	OffLineCardBean replaceBean) {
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
		Cursor cursor = helper.getWritableDatabase().rawQuery(sql,
				new String[] { questionID, bean.getPaperID(), bean.getqID() });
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
					bean.setState(cursor.getString(cursor
							.getColumnIndex("state")));
				}
			}

		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	// Strips at most one "<br/>" and then at most one "<br />" from the start. For example,
	// "<br/><br />x" becomes "x", but "<br/><br/>x" becomes "<br/>x". A null content throws
	// NullPointerException.
	public String removeBR(String content) {
		if (content.startsWith("<br/>")) {
			content = content.replaceFirst("<br/>", "");
		}
		if (content.startsWith("<br />")) {
			content = content.replaceFirst("<br />", "");
		}
		return content;

	}

	// Numbers the question within its section. With section sizes [5, 3] and index 6 in the second
	// section, position is 1, count is 5, and the prefix is 6+1-5 = "2.". If the section name is
	// not found, indexOf gives -1 and the prefix is simply index+1.
	public void setBiaoshi(){
		int position = typeNameTowList.indexOf(currentBean.getTypeNameTow());
		int count = 0;
		for(int i=0;i<position;i++){
			count +=cBeanList.get(i).size();
		}
		count = index+1-count;
		questionContent = count+"."+questionContent;
		titleTv.setText(pBean.getPaperName());
		questionTv.setText(StringUtils.arabNum2Chinese(position)+"、"+currentBean.getTypeNameTow());
	}

	// Fills the asset template's placeholders. If questionContent is empty the template is never
	// loaded, so the result is "". questionAnalysis must not be null, because the final check
	// calls equals on it.
	public String getHtmlString(String questionContent,String selectAnswer,String answer,String questionAnalysis,String name){
		String htmlData = "";
		if (questionContent != null && !questionContent.equals("")) {
			try {
				htmlData = getMuBan(name);
				htmlData = htmlData.replace("questionContent!!!!!!",questionContent);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (selectAnswer != null && !selectAnswer.equals("")) {
			// Options are rendered as list items first, so the template receives HTML instead of
			// the raw "|" list.
			selectAnswer = getselecAnswer(selectAnswer);
			htmlData = htmlData.replace("selectAnswer!!!!!!", selectAnswer);
		}
		if (answer != null && !answer.equals("")) {
			selectAnswer = getselecAnswer(selectAnswer);
			htmlData = htmlData.replace("answer!!!!!!", answer);
		}

		if (questionAnalysis != null && !questionAnalysis.equals("")) {
			getselecAnswer(selectAnswer);
			htmlData = htmlData.replace("questionAnalysis!!!!!!",questionAnalysis);
		}
		// An empty analysis hides the analysis block by adding an inline display:none to its
		// opening div.
		if (questionAnalysis.equals("")) {
			htmlData = htmlData.replace("<div class=\"da_all_2\" id=\"da_all_1\">","<div class=\"da_all_2\" id=\"da_all_1\" style=\"display:none;\">");
		}
		return htmlData;
	}

	// Same template approach as getHtmlString, with a single "tigan!!!!!!" placeholder; empty
	// content gives "".
	public String getTiganHtmlString(String questionContent,String name){
		String htmlData = "";
		if (questionContent != null && !questionContent.equals("")) {
			try {
				htmlData = getMuBan(name);
				htmlData = htmlData.replace("tigan!!!!!!",questionContent);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return htmlData;
	}

	// Reads the whole asset into memory in 8 KB chunks and decodes it as UTF-8.
	public String getMuBan(String name) throws IOException {
		InputStream is = getResources().getAssets().open(name);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int count = 0;
		while ((count = is.read(buffer)) != -1) {
			bos.write(buffer, 0, count);
		}
		bos.flush();
		String htmlData = new String(bos.toByteArray(), "UTF-8");
		is.close();
		bos.close();
		return htmlData;
	}

	// Splits the options on "|" and labels them from 'A' upward, so "X|Y" gives items "A.X" and
	// "B.Y". String.split drops trailing empty parts, so an input made only of bars, such as "||",
	// splits to nothing and is replaced by select.length()+1 empty options (three here).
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
			String letter = String.valueOf((char) (65 + i));
			child = letter + "." + child;
			// Each item fills three placeholders in liString: two with the bare letter and one
			// with the labeled text.
			String li = liString.replace("shengcaitikuid!!!", letter)
					.replace("shengcaitikuxid!!!", letter)
					.replace("shengcaitikuxu!!!", child);
			str += li;

		}
		return str;
	}

	// Renders the current card into its own page's views. Types that use loadDataWithBaseURL get
	// fully built HTML, and the asset base URL lets relative references in it resolve. Types that
	// load a static asset page get their content later, through creat() in onPageFinished.
	public void loadData() {
		View cardView = cardViewList.get(index);
		ScrollView itemScrollContext = (ScrollView) cardView.findViewById(R.id.content_scrollView);
		WebView itemQuestionWebView = (WebView) cardView.findViewById(R.id.content);
		WebView itemDoWebView = (WebView) cardView.findViewById(R.id.do_webview);
		itemScrollContext.setVisibility(View.GONE);
		// The stem area is shown only for a non-empty parent stem that differs from
		// tempQuestionContentParent.
		if (questionContentParent!=null && !questionContentParent.equals("")&& !questionContentParent.equals(tempQuestionContentParent)) {
			 itemScrollContext.setVisibility(View.VISIBLE);
			itemQuestionWebView.loadUrl("file:///android_asset/tigan.html");
		} 

		if (typeName.equals("single")) {
			System.out.println("单选题");
			htmlString = getHtmlString(questionContent,selectAnswer,answer,questionAnalysis,"choose.html");
			itemDoWebView.loadDataWithBaseURL("file:///android_asset/",htmlString, "text/html", "utf-8", null);

		} else if (typeName.equals("multi")) {
			itemDoWebView.loadUrl("file:///android_asset/multablechoose.html");
		} else if (typeName.equals("judge")) {
			// Judge answers are stored as "Y" or anything else; they map to option letters A and B
			// so they match the fixed two-option list passed below.
			if(answer.equals("Y")){
				answer = "A";
			}else {
				answer = "B";
			}
			htmlString = getHtmlString(questionContent,"正确|错误",answer,questionAnalysis,"choose.html");
			itemDoWebView.loadDataWithBaseURL("file:///android_asset/",htmlString, "text/html", "utf-8", null);
		} else if (typeName.equals("fill")) {
			System.out.println("填空题");
			itemDoWebView.loadUrl("file:///android_asset/fill.html");
		} else if (typeName.equals("answer")) {
			System.out.println("简答题");
			htmlString = getHtmlString(questionContent,selectAnswer,answer,questionAnalysis,"answer.html");
			itemDoWebView.loadDataWithBaseURL("file:///android_asset/",htmlString, "text/html", "utf-8", null);

		} else if (typeName.equals("compose")) {
			System.out.println("组合题");
			if (typeNameSon.equals("single")) {
				System.out.println("组合题单选题");
				htmlString = getHtmlString(questionContent,selectAnswer,answer,questionAnalysis,"choose.html");
				itemDoWebView.loadDataWithBaseURL("file:///android_asset/",htmlString, "text/html", "utf-8", null);

			} else if (typeNameSon.equals("multi")) {
				System.out.println("组合题多选题");
				itemDoWebView.loadUrl("file:///android_asset/multablechoose.html");

			} else if (typeNameSon.equals("judge")) {
				if(answer.equals("Y")){
					answer = "A";
				}else {
					answer = "B";
				}
				htmlString = getHtmlString(questionContent,"正确|错误",answer,questionAnalysis,"choose.html");
				itemDoWebView.loadDataWithBaseURL("file:///android_asset/",htmlString, "text/html", "utf-8", null);

			} else if (typeNameSon.equals("fill")) {
				System.out.println("组合题填空题");
				itemDoWebView.loadUrl("file:///android_asset/fill.html");
			} else if (typeNameSon.equals("answer")) {
				System.out.println("组合题简答题");
				htmlString = getHtmlString(questionContent,selectAnswer,answer,questionAnalysis,"answer.html");
				itemDoWebView.loadDataWithBaseURL("file:///android_asset/",htmlString, "text/html", "utf-8", null);
			} else if (typeNameSon.equals("eva_single")) {
				System.out.println("组合题测试单选");
				itemDoWebView.loadUrl("file:///android_asset/choose.html");
			} else if (typeNameSon.equals("eva_multi")) {
				System.out.println("组合题测试多选");
				itemDoWebView.loadUrl("file:///android_asset/multablechoose.html");
			} else if (typeNameSon.equals("judge_correct")) {
				System.out.println("组合题判断改错");
				// Judge-correct answers become display text: Y or A means correct, N or B means
				// wrong, and any other value is shown as wrong followed by that value as the
				// correction.
				if(answer!=null){
					if(answer.equals("Y")||answer.equals("A")){
						answer = "正确";
					}else if(answer.equals("N")||answer.equals("B")){
						answer = "错误";
					}else{
						answer = "错误"+"    "+"更改为:"+answer;
					}
				}
				// Without a purchase, the answer and analysis slots are filled with buy prompts,
				// and the plain choose template is used.
				if(isBuy){
					htmlString = getHtmlString(questionContent,"正确|错误",answer,questionAnalysis,"judgecurrent.html");
				}else{
					htmlString = getHtmlString(questionContent,"正确|错误","请先购买此题库","查看解析前请先购买此题库!","choose.html");
				}
				itemDoWebView.loadDataWithBaseURL("file:///android_asset/",htmlString, "text/html", "utf-8", null);
			}
		} else if (typeName.equals("eva_single")) {
			System.out.println("测试单选");
			if (isBuy) {
				htmlString = getHtmlString(questionContent,selectAnswer,answer,questionAnalysis,"choose.html");
			} else {
				htmlString = getHtmlString(questionContent,selectAnswer,"请先购买此题库","查看解析前请先购买此题库!","choose.html");
			}
			itemDoWebView.loadDataWithBaseURL("file:///android_asset/",htmlString, "text/html", "utf-8", null);

		} else if (typeName.equals("eva_multi")) {
			System.out.println("测试多选");
			itemDoWebView.loadUrl("file:///android_asset/multablechoose.html");
		} else if (typeName.equals("judge_correct")) {
			System.out.println("判断改错");
			if(answer!=null){
				if(answer.equals("Y")||answer.equals("A")){
					answer = "正确";
				}else if(answer.equals("N")||answer.equals("B")){
					answer = "错误";
				}else{
					answer = "错误"+"    "+"更改为:"+answer;
				}
			}
			htmlString = getHtmlString(questionContent,"正确|错误",answer,questionAnalysis,"judgecurrent.html");
			itemDoWebView.loadDataWithBaseURL("file:///android_asset/",htmlString, "text/html", "utf-8", null);

		} else if (typeName.equals("operate")) {
			System.out.println("操作题");
			htmlString = getHtmlString(questionContent,selectAnswer,answer,questionAnalysis,"answer.html");
			itemDoWebView.loadDataWithBaseURL("file:///android_asset/",htmlString, "text/html", "utf-8", null);

		} else if (typeName.equals("trping")) {
			System.out.println("打字题");
			htmlString = getHtmlString(questionContent,selectAnswer,answer,questionAnalysis,"answer.html");
			itemDoWebView.loadDataWithBaseURL("file:///android_asset/",htmlString, "text/html", "utf-8", null);

		} else if (typeName.equals("voice")) {
			// Voice questions load nothing, so this page's WebViews keep whatever they last
			// showed.
			System.out.println("语音题");

		} 
	}

	// Indices 0 to 2 map to fixed CSS values; any other value leaves the current size or color
	// unchanged. The preference array needs at least three entries.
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

	@Override
	public void onClick(View v) {
		int v_id = v.getId();
		 if(v_id == R.id.header_back){
			 // Progress is saved before any exit choice, so even cancelling the dialog triggers a
			 // background write.
			 updateCardBean();
			 // Types 1 and 3 ask before ending practice, type 4 leaves at once, and type 2 asks
			 // for submission unless the paper is already handed in. Other types only save here.
			 if(chapterType.equals("1")|| chapterType.equals("3")){
					showDialog("确定要结束练习吗？", false);
				}else if(chapterType.equals("4")){
					finish();
				}else if(chapterType.equals("2")){
					if(isJiaojuan){
						finish();
					}else{
						showDialog("确定提交答卷吗？", false);
					}
				}
			}else if(v_id == R.id.header_set){
				if(currentBean!=null){
					showMorePopupwindow(setBtn);
					String markState = currentBean.getState();
					// States "0" and "1" are unmarked, so the menu offers marking; "2" and "3"
					// offer unmarking.
					if(markState.equals("1")||markState.equals("0")){
						tvMark.setText("标记此题");
					}else{
						tvMark.setText("取消标记");
					}
					if(currentBean.getIsCollect().equals("1")){
						tvCollect.setText("取消收藏");
					}else{
						tvCollect.setText("收藏此题");
					}
				}
			}else if(v_id == R.id.do_last_tv){
				 // Only the page is changed here; onPageSelected then moves index and reloads the
				 // content.
				 if((viewPager.getCurrentItem()) != 0){
					 viewPager.setCurrentItem(viewPager.getCurrentItem()-1);
				 }else{
					 DialogUtil.showToast(this, "已经到了第一题!");
				 }
			}else if(v_id == R.id.do_next_tv){
				if((viewPager.getCurrentItem()) != total-1){
					 viewPager.setCurrentItem(viewPager.getCurrentItem()+1);
				 }else{
					 DialogUtil.showToast(this, "已经到了最后一题!");
				 }
			}else if(v_id == R.id.do_answer_tv){

				// Free users see the answer only for index < paperAnswerNum. With paperAnswerNum
				// 3, indices 0 to 2 are allowed, and index 3 shows the pay overlay.
				if(!isBuy){
					// Captures this page's pay overlay so showPayDialog2 and showAnswser act on
					// the current card.
					rl_paymsg = (RelativeLayout)cardViewList.get(index).findViewById(R.id.rl_paymsg);
					if(index >= paperAnswerNum){
						showPayDialog2("查看答案前,请购买此题库！");
					}else{
						WebView myDoWebview = (WebView) cardViewList.get(index).findViewById(R.id.do_webview);
						// Multiple choice passes both the correct and the user's answer to the
						// page script; other types only reveal the answer block.
						if(currentBean.getTypeName().equals("multi")){
							myDoWebview.loadUrl("javascript:showDA2(" + toJsString(currentBean.getAnswer()) + "," + toJsString(currentBean.getmAnswer()) + ")");
						}else{
							myDoWebview.loadUrl("javascript:showDA()");
						}
						showMarkAndConllectView();
					}
				}else{
					WebView myDoWebview = (WebView) cardViewList.get(index).findViewById(R.id.do_webview);
					if(currentBean.getTypeName().equals("multi")){
						myDoWebview.loadUrl("javascript:showDA2(" + toJsString(currentBean.getAnswer()) + "," + toJsString(currentBean.getmAnswer()) + ")");
						currentBean.setMutiChooseHasShowDaAn(true);
					}else{
						myDoWebview.loadUrl("javascript:showDA()");
					}
					showMarkAndConllectView();
				}
			}else if(v_id == R.id.textView_anwserCard){
				// The answer card returns the chosen zero-based position under "result", which
				// onActivityResult handles for request code 8.
				Intent intent = new Intent(this,AnwserCardOffLineActivity.class);
				intent.putExtra("typeNames", typeNameTowList);
				intent.putExtra("allUnits", cBeanList);
				startActivityForResult(intent, 8);
				morePopupwindow.dismiss();
			}else if(v_id == R.id.textView_Mark){
				// setChecked below fires onCheckedChanged when the box flips, and that applies the
				// same transition; the assignments here use the state captured before it, so both
				// land on the same value.
				String state = currentBean.getState();
				if(currentBean.getState().equals("0")||currentBean.getState().equals("1")){
					tvMark.setText("取消标记");
					doMarkCb.setChecked(true);
					if (state.equals("1")) {
						currentBean.setState("3");
					} else if (state.equals("0")) {
						currentBean.setState("2");
					} else if (state.equals("3")) {
					} else if (state.equals("2")) {
					}
				}else{
					tvMark.setText("标记此题");
					doMarkCb.setChecked(false);
					if (state.equals("3")) {
						currentBean.setState("1");
					} else if (state.equals("2")) {
						currentBean.setState("0");
					} else if (state.equals("1")) {
					} else if (state.equals("0")) {
					}
				}
			}else if(v_id == R.id.textView_Collect){
				// Toggles collect between "1" and "0"; the checkbox listener applies the same
				// value again.
				if(currentBean.getIsCollect().equals("1")){
					tvCollect.setText("收藏此题");
					doCollectCb.setChecked(false);
					currentBean.setIsCollect("0");
				}else{
					tvCollect.setText("取消收藏");
					doCollectCb.setChecked(true);
					currentBean.setIsCollect("1");
				}
			}else if(v_id == R.id.textView_FeedBack){
				Intent intent = new Intent(this,OffLineFeedbackActivity.class);
				intent.putExtra("Q_NUM",qNO);
				intent.putExtra("CardBean", currentBean);
				startActivity(intent);
				morePopupwindow.dismiss();
			}else if(v_id == R.id.textView_Setting){
				Intent intent = new Intent(this,
						SetPageActivity.class);
				// Request code 7; onActivityResult reapplies styles on any RESULT_OK, whatever the
				// request code.
				startActivityForResult(intent, 7);
				morePopupwindow.dismiss();
			}
	}

	// Runs on the calling thread. It tries an update first and inserts only when no row was
	// updated, so each card keeps a single stored record.
	public void updateOffCard() {
		if (isBuy && !isJiaojuan) {
			boolean flag = helper.updateCard(currentBean);
			if (!flag) {
				helper.insetCard(currentBean);
			}
		}

	}

	// A false flag, as every call in this class passes, saves and finishes on confirm. A true flag
	// with a purchase hands the paper in and reopens the first card with answers shown; without a
	// purchase it saves and finishes.
	public void showDialog(String message, final boolean flag) {
		dialog = DialogUtil.showAlert(this, "温馨提示", message, "确认", "取消",
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (flag) {
							if(isBuy){
								isJiaojuan = flag;
								updateCardBean();
								dialog.dismiss();
								index = 0;
								currentBean = cloneList.get(0);
								lxLayout.setVisibility(View.VISIBLE);
								setStatement();
								setCard();
								loadData();
							}else{
								updateCardBean();
								dialog.dismiss();
								finish();
							}
						} else {
							updateCardBean();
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

	// Syncs both boxes to currentBean. The setChecked calls fire onCheckedChanged, but the
	// transitions there leave a matching state unchanged, so the bean is not altered.
	public void setStatement() {
		String mState = currentBean.getState();
		String mCollect = currentBean.getIsCollect();
		if ("1".equals(mCollect)) {
			doCollectCb.setText("取消收藏");
			doCollectCb.setChecked(true);
		}else{
			doCollectCb.setText("收藏");
			doCollectCb.setChecked(false);
		}
		doCollectCb.refreshDrawableState();

		if (mState.equals("3") || mState.equals("2")) {
			doMarkCb.setText("取消标记");
			doMarkCb.setChecked(true);
		}else{
			doMarkCb.setText("标记");
			doMarkCb.setChecked(false);
		}
		doMarkCb.refreshDrawableState();

	}

	// Computes the elapsed time first, then writes the card and paper on a new thread. That thread
	// reads currentBean when it runs, not when it was started.
	public void updateCardBean() {
		if (isBuy && !isJiaojuan) {
			setEndTime();
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					boolean flag = helper.updateCard(currentBean);
					if (!flag) {
						helper.insetCard(currentBean);
					}

					boolean paperFlag = helper.updatePaper(pBean);
					if (!paperFlag) {
						helper.insertPaper(pBean);
					}

				}
			});
			thread.start();
		}
	}

	public void jsShow(String str) {
		showToast(this, str);
	}

	@SuppressLint("DefaultLocale")
	@JavascriptInterface
	public void playVideo(String videoPath) {
		if(!isBuy){
			if(index >allowVideoNum-1){
				showPayDialog2("查看视频前，请购买该题库");
			}else{
				playshipin();
			}
		}else{
			playshipin();
		}
	}
	// Posted through handler so the UI update runs on the main thread even when called from a
	// JavaScript interface callback.
	public void showMarkAndConllectView(){
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				doMarkCb.setVisibility(View.VISIBLE);
				doCollectCb.setVisibility(View.VISIBLE);
				doAnswerTv.setVisibility(View.GONE);
				cbDivider.setVisibility(View.VISIBLE);
				String markState = currentBean.getState();
				String collectState = currentBean.getIsCollect();
				if(markState.equals("1")||markState.equals("0")){
					doMarkCb.setChecked(false);
				}else{
					doMarkCb.setChecked(true);
				}
				if(collectState.equals("1")){
					doCollectCb.setChecked(true);
				}else{
					doCollectCb.setChecked(false);
				}
			}
		});
		
	}
	// Mark and collect appear only after the user has answered, meaning mAnswer is non-blank;
	// otherwise the answer button is offered. The pay overlay is hidden on every call.
	public void showAnswser(){
		if(currentBean!=null&&currentBean.getmAnswer()!=null&&currentBean.getmAnswer().trim().length()!=0){
			doMarkCb.setVisibility(View.VISIBLE);
			doCollectCb.setVisibility(View.VISIBLE);
			doAnswerTv.setVisibility(View.GONE);
			cbDivider.setVisibility(View.VISIBLE);
		}else{
			doMarkCb.setVisibility(View.GONE);
			doCollectCb.setVisibility(View.GONE);
			doAnswerTv.setVisibility(View.VISIBLE);
			cbDivider.setVisibility(View.GONE);
			 
		}
		if(rl_paymsg!=null){
			rl_paymsg.setVisibility(View.GONE);
		}
	}
	public void test(String content){
	}
	// Rewrites a streaming prefix into a plain HTTP address. "rtmpt" is checked first because any
	// "rtmpt" address also contains "rtmp". Only four container extensions are played, and only on
	// SDK 14 or newer.
	public void playshipin(){
		DialogUtil.showToast(this, "正在打开视频...");
		String url = videoURL;
		if(videoURL.contains("rtmpt")){
			url = videoURL.replaceFirst("rtmpt://videofms.example/xxv/mp4:streams/", "http://videofms.example/");
		}else if(videoURL.contains("rtmp")){
			url = videoURL.replaceFirst("rtmp://videofms.example/xxv/mp4:streams/", "http://videofms.example/");
		}
		if (url.toLowerCase().endsWith(".mp4") || url.toLowerCase().endsWith(".3gp")
				|| url.toLowerCase().endsWith(".mov")
				|| url.toLowerCase().endsWith(".wmv")) {
			if (TiKuApplication.SDKVERSION >= 14) {
				Intent intent = new Intent(this, Fragment1ContentPlayActivity.class);
				intent.putExtra("url", url);
				intent.putExtra("title", questionContent);
				startActivity(intent);
			} else {
				DialogUtil.showToast(this, "视频播放暂不支持4.0以下系统");
			}
		} else {
			Toast.makeText(this, "不支持此格式视频！", Toast.LENGTH_LONG).show();
		}
	}
	// Stops any earlier player before creating a new one from the given path.
	public void playYinpin(String path){
		DialogUtil.showToast(this, "正在为您加载音频,请稍候...");
		if(player!= null){
			player.stop();
		}
		Uri uri = Uri.parse(path);
		player = MediaPlayer.create(this, uri);
		player.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(android.app.Activity.RESULT_OK == resultCode){
			getSetInfo();
			for(int i=0;i<cardViewList.size();i++){
				View cardView = cardViewList.get(i);
				WebView myQuestion = (WebView) cardView.findViewById(R.id.content);
				WebView myDoWebView = (WebView) cardView.findViewById(R.id.do_webview);
				myQuestion.loadUrl("javascript:textset('"+size+"','"+color+"','"+bgColor+"')");
				myDoWebView.loadUrl("javascript:textset('"+size+"','"+color+"','"+bgColor+"')");
			}
		}

		// For the answer card, setting index before changing the page makes onPageSelected see
		// index == position and reload that card directly.
		if(requestCode == 8){
			Log.e("!!!!!!!time1", System.currentTimeMillis()+"");
			if(resultCode == android.app.Activity.RESULT_OK){
				index = data.getExtras().getInt("result");
				viewPager.setCurrentItem(index);
			}
			Log.e("!!!!!!!time2", System.currentTimeMillis()+"");
		}	
	}

	// Builds one section: a title text plus a six-column grid of question cells. Adapters are kept
	// in adapterList in the order sections are added.
	public void createView(LinearLayout lin,Integer position){
		String typeName = typeNameTowList.get(position);
		ArrayList<OffLineCardBean> cardBeanList = cBeanList.get(position);
		TextView qTypeTv = new TextView(this);
		qTypeTv.setText(typeName);
		MyGridView myGridView = (MyGridView) LayoutInflater.from(this).inflate(R.layout.my_grid_view, lin,false);
		myGridView.setNumColumns(6);
		UnitAdapter unitAdapter = new UnitAdapter(cardBeanList,position);
		myGridView.setAdapter(unitAdapter);
		myGridView.setOnItemClickListener(this);
		lin.addView(qTypeTv);
		lin.addView(myGridView);
		adapterList.add(unitAdapter);
}
	
	@SuppressLint("SimpleDateFormat")
	class UnitAdapter extends BaseAdapter {
		ArrayList<OffLineCardBean> mlist;

		public UnitAdapter(ArrayList<OffLineCardBean> list,int unitIndex) {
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
			UnitViewHolder holder;
			if (convertView == null) {
				holder = new UnitViewHolder();
				LayoutInflater mInflater = LayoutInflater.from(BaseOffDoActivity.this);
				convertView = mInflater.inflate(R.layout.unit, null);
				convertView.setTag(holder);
			} else {
				holder = (UnitViewHolder) convertView.getTag();
			}
			// Each cell re-reads its saved progress from offLine_card while it is drawn and copies
			// it into the bean, so colors follow the stored state.
			holder.unitTv = (TextView) convertView.findViewById(R.id.unit);
			OffLineCardBean cb = mlist.get(position);
			String sql = "select * from offLine_card where questionID=? and paperID=? and qID=?";
			Cursor cursor = helper.getWritableDatabase().rawQuery(sql,new String[] { questionID, cb.getPaperID(), cb.getqID() });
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
			// Background shows the combined state: unanswered, answered, marked-unanswered or
			// marked-answered.
			if (status.equals("0")) {
				holder.unitTv.setBackgroundResource(R.drawable.unanswered);
			} else if (status.equals("1")) {
				holder.unitTv.setBackgroundResource(R.drawable.answered);
			} else if (status.equals("2")) {
				holder.unitTv.setBackgroundResource(R.drawable.unmark);
			} else if (status.equals("3")) {
				holder.unitTv.setBackgroundResource(R.drawable.marked);
			}
			holder.unitTv.setText("" + (position + 1));
			// The tag holds the 1-based question number as a string; onItemClick parses it and
			// subtracts one to get index.
			holder.unitTv.setTag(cb.getQuestionNum());
			return convertView;
		}
	}

	class UnitViewHolder {
		TextView unitTv;
	}

	@JavascriptInterface
	public String myAnswer(String answer) {
		String result = "";
		if (!this.answer.equals("")) {
			String currState = currentBean.getState();
			if (currState.equals("0")) {
				currentBean.setState("1");
			} else if (currState.equals("2")) {
				currentBean.setState("3");
			}
			if (answer.endsWith("|")) {
				answer = answer.substring(0, answer.length() - 1);
			}
			if(isBuy){
				if(currentBean.getAnswer().equals(answer)){
					currentBean.setIsRight("1");
				}else{
					currentBean.setIsRight("-1");
				}
			}
			currentBean.setmAnswer(answer);
			result = currentBean.getAnswer();
		}
		return result;
	}

	// Returns "false" only for a free user past the answer limit; with paperAnswerNum 2, index 1
	// gives "true" and index 2 gives "false".
	public String getISBuy() {
		boolean flag = !isBuy && index > paperAnswerNum - 1;
		return flag ? "false" : "true";
	}

	public class MyOnDismissListener implements PopupWindow.OnDismissListener {
		@Override
		public void onDismiss() {
		}
	}

	@JavascriptInterface
	public void bigImage(String pathName) {
		Intent intent = new Intent(this, SeeImgActivity.class);
		intent.putExtra("path", pathName);
		startActivity(intent);
	}

	// Returns null when the asset cannot be opened or decoded.
	public Bitmap getImageFromAssetsFile(String fileName) {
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

	@SuppressLint("SimpleDateFormat")
	public void setStartTime() {
		start = System.currentTimeMillis();
		Date date = new Date(start);
		SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
		startTime = format.format(date);
		pBean.setStartTime(startTime);
	}

	// Splits the elapsed milliseconds into hours, minutes and seconds; for example, 3,725,000 ms
	// gives 1 hour, 2 minutes, 5 seconds.
	public void setEndTime() {
		long second = System.currentTimeMillis();
		long useTime = second - start;
		long hour = useTime / (1000 * 60 * 60);
		long m = ((useTime % (1000 * 60 * 60)) / (60 * 1000));
		long sec = ((useTime % (1000 * 60 * 60)) % (60 * 1000)) / 1000;
		uTime = hour + "小时" + m + "分钟" + sec + "秒";
		pBean.setDoTime(uTime);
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
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) {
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

	// Saves the current card synchronously, then jumps to the tapped question and reloads its
	// content into that index's card view.
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		 updateOffCard();
		 UnitViewHolder uvh = (UnitViewHolder) view.getTag();
		 index = Integer.parseInt((String) uvh.unitTv.getTag()) - 1;
		 currentBean = cloneList.get(index);
		 setStatement();
		 setCard();
		 loadData();
	}

	public void showPayDialog(String message) {
		Message message2 = new Message();
		message2.what = 1;
		mHandler.sendMessage(message2);
	}
	// Shows the overlay only once; clicking it stops any audio and opens the pay screen with the
	// price, name and count read in onCreate.
	public void showPayDialog2(String message) {
		if (rl_paymsg.getVisibility() != View.VISIBLE) {
			rl_paymsg.setVisibility(View.VISIBLE);
			rl_paymsg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (player != null) {
						player.stop();
					}
					Intent intent = new Intent(BaseOffDoActivity.this,PayActivity.class);
					intent.putExtra("tikuId", questionID);
					intent.putExtra("price", tikuBean.getPrice());
					intent.putExtra("questionName", tikuBean.getQuestionName());
					intent.putExtra("questionCount", tikuBean.getQuestionCount());
					startActivity(intent);
				}
			});
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int v_id = buttonView.getId();
		OffLineCardBean mCb = currentBean;
		if (v_id == R.id.do_mark_cb) {
			if (isChecked) {
				String state = mCb.getState();
				doMarkCb.setText("取消标记");
				if (state.equals("1")) {
					mCb.setState("3");
				} else if (state.equals("0")) {
					mCb.setState("2");
				} else if (state.equals("3")) {
				} else if (state.equals("2")) {
				}
			} else {
				String state = mCb.getState();
				doMarkCb.setText("标记");
				if (state.equals("3")) {
					mCb.setState("1");
				} else if (state.equals("2")) {
					mCb.setState("0");
				} else if (state.equals("1")) {
				} else if (state.equals("0")) {
				}
			}
		} else if (v_id == R.id.do_collect_cb) {
			if (isChecked) {
				doCollectCb.setText("取消收藏");
				if(currentBean!=null){
					currentBean.setIsCollect("1");
				}
			} else {
				doCollectCb.setText("收藏");
				if(currentBean!=null){
					currentBean.setIsCollect("0");
				}
			}
		} 
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (player != null) {
			player.stop();
		}
		
	}

	@Override
	public void onBackPressed() {
		if (player != null) {
			player.stop();
		}
			showDialog("确认要结束练习吗？", false);
	}
	// The popup and its listeners are inflated once and reused. A background drawable is set
	// before each show, which lets touches outside dismiss it on older platform versions.
	public void showMorePopupwindow(View parent) {
		  if(morePopupwindow == null){
			  LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
	            // 加载popupWindow的布局文件
			  		morePopView = inflater.inflate(R.layout.popupwindow_do_more2, null);   
	            morePopupwindow = new PopupWindow(morePopView, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
	            morePopupwindow.setFocusable(true);

	           
	            tvAnwserCard = (TextView) morePopView
	                    .findViewById(R.id.textView_anwserCard);
	            tvAnwserCard.setOnClickListener(this);
	            tvMark = (TextView) morePopView
	                    .findViewById(R.id.textView_Mark);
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
		 
          morePopupwindow.setBackgroundDrawable(new BitmapDrawable());
          morePopupwindow.showAsDropDown(parent, 20, -10);}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}
	
	@Override
	public void onPageScrolled(int position, float arg1, int arg2) {
	}
	
	@Override
	public void onPageSelected(int position) {
		if(index<position){
			clickNextCard();
		}else if (index>position){
			clickLastCard();
			
		}else if(index == position){
			currentBean = cloneList.get(index);
			setStatement();
			setCard();
			loadData();
			showAnswser();
		}
	}
	
	// Saves the card being left before advancing; at the last card, index stays put and only the
	// button state refreshes.
	private void clickNextCard() {
		if (player != null) {
			player.stop();
		}
		updateOffCard();
		if (index != total - 1) {
			index += 1;
			currentBean = cloneList.get(index);
			setStatement();
			setCard();
			loadData();
		}
		showAnswser();
	}

	// Mirror of clickNextCard: saves, then steps back unless already at the first card.
	private void clickLastCard() {
		 if (player != null) {
	            player.stop();
	        }
		updateOffCard();
		if (index != 0) {
			index -= 1;
			currentBean = cloneList.get(index);
			setStatement();
			setCard();
			loadData();
		}
		showAnswser();
	}

	// Both WebViews expose this activity to page script as "do_question". After each load, styles
	// are applied first and the card content is pushed after.
	private void addWebViewListenner(final WebView myQuestionWebView,final WebView myDoWebView) {
		myQuestionWebView.getSettings().setJavaScriptEnabled(true);
		myQuestionWebView.addJavascriptInterface(this, "do_question");
		myQuestionWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				myQuestionWebView.loadUrl("javascript:textset('" + size + "','" + color + "','" + bgColor + "')");
				// The parent stem is encoded to JSON here and encoded again by toJsString, so
				// creat receives the JSON text, quotes included, as its string argument.
				String g_questionContentParent = gson.toJson(questionContentParent);
				myQuestionWebView.loadUrl("javascript:creat(" + toJsString(g_questionContentParent) + ")");
			}
		});
		myDoWebView.getSettings().setJavaScriptEnabled(true);
		myDoWebView.addJavascriptInterface(this, "do_question");
		myDoWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				myDoWebView.loadUrl("javascript:textset('" + size + "','" + color + "','" + bgColor + "')");
				// Types 1, 3, 4 and 5 call the video and reveal hooks before creat, while type 2
				// calls creat first; the page scripts see these calls in that order.
				if(chapterType.equals("1")||chapterType.equals("3")||chapterType.equals("4")||chapterType.equals("5")){
					if(videoURL!=null&&!videoURL.equals("")&&!videoURL.equals("null")){
						myDoWebView.loadUrl("javascript:jiangjie()");
					}
					if(isJiaojuan){
						myDoWebView.loadUrl("javascript:showDA()");
					}
					myDoWebView.loadUrl("javascript:creat(" + toJsString(selectAnswer) + "," + toJsString(" " + questionContent) + "," + toJsString(answer) + "," + toJsString(questionAnalysis) + ")");
					// Normalizes the bean's judge answer from Y or N to A or B, so setStorage and
					// later comparisons in myAnswer use option letters.
					if(currentBean.getAnswer().equals("Y")){
						currentBean.setAnswer("A");
					}else if(currentBean.getAnswer().equals("N")){
						currentBean.setAnswer("B");
					}
					if(currentBean.getmAnswer()!=null&&currentBean.getmAnswer().trim().length()!=0){
						myDoWebView.loadUrl("javascript:setStorage(" + toJsString(currentBean.getmAnswer()) + "," + toJsString(currentBean.getAnswer()) + ")");
					}
				}else if(chapterType.equals("2")){
					myDoWebView.loadUrl("javascript:creat(" + toJsString(selectAnswer) + "," + toJsString(" " + questionContent) + "," + toJsString(answer) + "," + toJsString(questionAnalysis) + ")");
					if(videoURL!=null&&!videoURL.equals("")&&!videoURL.equals("null")){
						myDoWebView.loadUrl("javascript:jiangjie()");
					}
					if(isJiaojuan){
						myDoWebView.loadUrl("javascript:showDA()");
					}
					if(currentBean.getAnswer().equals("Y")){
						currentBean.setAnswer("A");
					}else if(currentBean.getAnswer().equals("N")){
						currentBean.setAnswer("B");
					}
					if(currentBean.getmAnswer()!=null&&currentBean.getmAnswer().trim().length()!=0){
						myDoWebView.loadUrl("javascript:setStorage(" + toJsString(currentBean.getmAnswer()) + "," + toJsString(currentBean.getAnswer()) + ")");
					}
				}
			}
		});
	}

	// Produces a quoted, escaped JSON string literal for embedding in a javascript: call; a null
	// value is passed as the text "null" because of String.valueOf.
	private String toJsString(String value) {
		return gson.toJson(String.valueOf(value));
	}

}
