/*
 * Drives an exam-paper screen built from several parts: a ViewPager of per-question CardViews, a
 * resizable HTML panel for the shared stem of compound questions, a section-title bar and a
 * full-screen audio overlay. Page changes from buttons, swipes, direct jumps and the auto-advance
 * callback all go through setCurrentCard. That method builds the card for the current question and
 * its two neighbours, and asks the presenter for any content still missing. questionList and
 * cardViewList are kept the same length, with a null card slot for each question whose view is not
 * built yet. Paging at or past the presenter's checkpoint is blocked unless the paper is marked
 * bought. JavaScript in the web views calls back into paperExamListener.
 */
package com.alrovia.tk.frame;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.school.reader.online.AudioWindow;
import com.alrovia.BookWebActivity;
import com.alrovia.R;
import com.alrovia.downloder.FileDownloader;
import com.alrovia.hudong.ImagePreviewActivity;
import com.alrovia.net.HttpUtil;
import com.alrovia.tk.bean.PaperNodeQuestionBean;
import com.alrovia.tk.download.Utils;
import com.alrovia.tk.other.BaseViewPager;
import com.alrovia.tk.other.PaperExamJS;
import com.alrovia.tk.other.PaperExamListener;
import com.alrovia.tk.presenter.IPaperPresenter;
import com.alrovia.tk.util.Constants;
import com.alrovia.tk.util.StringUtils;
import com.alrovia.tk.view.OffAnswerPaperActivity;
import com.alrovia.tk.view.OnAnswerPaperActivity;
import com.alrovia.tk.view.PaperActivity;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PaperView extends RelativeLayout implements ViewPager.OnPageChangeListener {

	private static final String TAG="PaperView";
	public Context mContext;
	private IPaperPresenter mPresenter;
	/**
	 * Screen size in pixels, read once in initView. Element 0 is used as the width and element 1
	 * as the height: for the audio overlay, the template body width, and the drag limits.
	 */
	private float[] screen;
	
	/**
	 * Position of the question on screen. It is -1 until the first setCurrentCard, which is why
	 * several callbacks return early on a negative index.
	 */
	public int index = -1;
	
	public RelativeLayout paper_main,rl_compose;
	public WebView wv_compose;
	public BaseViewPager viewPager;
	public TextView questionTv;
	public LinearLayout questionTvLayout;
	public CardView cardView;
	/**
	 * Arrow icons shown under the section title. The click handler tells which one is showing by
	 * comparing hashCodes against these two cached instances.
	 */
	public Drawable up;public Drawable down;
	public GradientDrawable questionTvBackground;
	
	private AudioWindow audioWindow;
	/**
	 * Key "name,desc" of the last section title shown. setQuestionTv uses it to hide the bar while
	 * paging inside the same section.
	 */
	public String currentQuestionTv = "";
	
	@SuppressWarnings({ "deprecation", "unused" })
	public void initView(Context mContext){
		try {
			// Checks on a worker thread whether the exercise resource exists on the network.
			// pingStatus stays false until the check finishes, so pages built before then pass
			// false to checkTkCss and getQuestionCard.
			new Thread(new Runnable() {
				@Override
				public void run() {
					pingStatus = FileDownloader.createFileDownloader(PaperView.this.mContext).isNetFileExist(PaperView.this.mContext, URL.MTkExercise) > 0;
				}
			}).start();	
			screen = ToolsUtil.getScreenPixelsFloat(mContext);
			// Inflated with attachToRoot true so the findViewById calls below resolve against this
			// view.
			LayoutInflater.from(mContext).inflate(R.layout.view_paper, this, true);
			paper_main = (RelativeLayout) findViewById(R.id.paper_main);
			ll_question = (LinearLayout) findViewById(R.id.ll_question);
			ll_vp_question = (LinearLayout) findViewById(R.id.ll_vp_question);
			rl_compose = (RelativeLayout) findViewById(R.id.rl_compose);
			dragTab = (RelativeLayout)findViewById(R.id.rl_drag_tab);
			dragTab.setOnTouchListener(onDragTabTouchListener);
			gestureDetector = new GestureDetector(mContext, dragTabListener);
			
			wv_compose = (WebView) findViewById(R.id.wv_compose);
			// A transparent page background lets the rl_compose background colour, set in
			// setSetInfo, show through the stem HTML.
			wv_compose.setBackgroundColor(0);
			wv_compose.getBackground().setAlpha(0);//设置背景色透明
			wv_compose.setVerticalScrollBarEnabled(false);
			wv_compose.setHorizontalScrollBarEnabled(false);
			wv_compose.scrollTo(0, 0);
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.GINGERBREAD){
				wv_compose.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
			}
			// The stem panel gets the same JavaScript bridge as the question cards, so audio
			// clicks inside the stem reach paperExamListener.
			addWebViewListener(wv_compose);
			
			viewPager = (BaseViewPager) findViewById(R.id.vp_question);
			viewPager.addOnPageChangeListener(this);
			// onPageScrolled turns sliding off when a drag reaches the paid checkpoint.
			viewPager.setSlideEnable(true);
			
			questionTv = (TextView) findViewById(R.id.tv_question_type);
			up = getResources().getDrawable(R.drawable.ic_comment_up);
			up.setBounds(0, 0, DensityUtil.dip2px(mContext, 14), DensityUtil.dip2px(mContext, 14));
			down = getResources().getDrawable(R.drawable.ic_comment_down);
			down.setBounds(0, 0, DensityUtil.dip2px(mContext, 14), DensityUtil.dip2px(mContext, 14));
			// Collapses a title longer than two lines to two lines and adds the down arrow. When
			// the text fits again, the arrow is removed. Checking the bottom drawable slot stops
			// each layout pass from re-applying the same state.
			questionTv.addOnLayoutChangeListener(new OnLayoutChangeListener() {
				@Override
				public void onLayoutChange(View view, int left, int top,
						int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
					if(questionTv.getLineCount()>2 && questionTv.getCompoundDrawables()[3]==null){
						questionTv.setCompoundDrawables(null, null, null, down);
						questionTv.setMaxLines(2);
						questionTv.invalidate();
					}else if(questionTv.getLineCount()<=2 && questionTv.getCompoundDrawables()[3]!=null){
						questionTv.setCompoundDrawables(null, null, null, null);
						questionTv.invalidate();
					}
				}
			});
			// Tapping toggles between collapsed (down arrow, 2 lines) and expanded (up arrow,
			// unlimited lines). With no arrow present, a tap does nothing.
			questionTv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					Drawable currentDrawable = questionTv.getCompoundDrawables()[3];
					if(currentDrawable!=null && currentDrawable.hashCode()==up.hashCode()){
						questionTv.setCompoundDrawables(null, null, null, down);
						questionTv.setMaxLines(2);
					}else if(currentDrawable!=null && currentDrawable.hashCode()==down.hashCode()){
						questionTv.setCompoundDrawables(null, null, null, up);
						questionTv.setMaxLines(Integer.MAX_VALUE);
					}
				}
			});
			// White rounded chip behind the title. setSetInfo switches it to a darker fill for the
			// "#13191d" background.
			questionTvBackground = new GradientDrawable();
			questionTvBackground.setColor(0xffffffff);
			questionTvBackground.setCornerRadius(DensityUtil.dip2px(mContext, 2));
			questionTv.setBackgroundDrawable(questionTvBackground);
			questionTvLayout = (LinearLayout) findViewById(R.id.question_type);
			// loadTools casts mContext to Activity and uses screen, so it has to run after screen
			// is read.
			loadTools();
		} catch (Exception e) {e.printStackTrace();}
	}
	
	/**
	 * Each constructor stores mContext before initView, because initView's worker thread and
	 * loadTools read the field rather than the parameter.
	 */
	public PaperView(PaperActivity mContext) {
		super(mContext);
		this.mContext = mContext;
		initView(mContext);
	}
	
	public PaperView(Context mContext,AttributeSet attr) {
		super(mContext,attr);
		this.mContext = mContext;
		initView(mContext);
	}
	
	public PaperView(Context mContext,AttributeSet attr,int defStyle) {
		super(mContext,attr,defStyle);
		this.mContext = mContext;
		initView(mContext);
	}
	public LinearLayout ll_question;
	public LinearLayout ll_vp_question;
	/**
	 * Field initializers run before this body, so the default anonymous listener is replaced here
	 * before initView. The JS bridge and every card then receive the supplied listener.
	 */
	public PaperView(Context mContext,PaperExamListener paperExamListener){
		super(mContext);
		this.mContext = mContext;
		this.paperExamListener = paperExamListener;
		initView(mContext);
	}
	/**
	 * Must be set before any paging or callback runs, since those paths call the presenter without
	 * a null check.
	 */
	public void setPresenter(IPaperPresenter mPresenter){
		this.mPresenter = mPresenter;
	}
	
	/*
	 * 点击下一题
	 */
	public void clickNext(){
		try {
			// A locked target returns here after checkPoint has already moved the view to the last
			// free question.
			if(checkPoint(index+1)) return;
			pauseVideo();
			// setCurrentCard changes index only for a valid position. On the last question,
			// index+1 is rejected, index stays put, and setCurrentItem(index) leaves the pager
			// where it is.
			setCurrentCard(index+1,false);
			viewPager.setCurrentItem(index, false);
		} catch (Exception e) {e.printStackTrace();}
	}
	
	/*
	 * 点击上一题
	 */
	public void clickLast(){
		try {
			if(checkPoint(index-1)) return;
			pauseVideo();
			setCurrentCard(index-1,false);
			viewPager.setCurrentItem(index, false);
		} catch (Exception e) {e.printStackTrace();}
	}
	
	/*
	 * 页面更新为position页
	 */
	public void loadCardData(int position,boolean isPagerSelect){
		try {
			if(checkPoint(position)) return;
			// Re-selecting the current position is skipped, so the cards and presenter states are
			// not reloaded for nothing.
			if(position!=index){
				setCurrentCard(position,isPagerSelect);
				viewPager.setCurrentItem(position, false);
			}
		} catch (Exception e) {e.printStackTrace();}
	}
	
	/*
	 * 加载页面
	 */
	public void setCurrentCard(int position,boolean isPagerSelect){
		try {
			// An out-of-range position is ignored, leaving index and the pager unchanged.
			if(position<0 || position>questionList.size()-1) return;
			index = position;
			PaperNodeQuestionBean entity = questionList.get(index);

			// Fills an empty slot with a fresh CardView, but renders it only when the question
			// content is already loaded. Otherwise the detail request further down supplies the
			// content.
			if(cardViewList.get(index)==null){
				cardViewList.remove(index);
				cardViewList.add(index, new CardView(mContext, paperExamListener));
				if(!TextUtils.isEmpty(questionList.get(index).getQuestionContent())) setCardView(index);
				
			}
			
			// The previous and next cards are prepared as well, so a swipe in either direction
			// lands on a page that already exists.
			if(index>0 && cardViewList.get(index-1)==null){
				cardViewList.remove(index-1);
				cardViewList.add(index-1, new CardView(mContext, paperExamListener));
				if(!TextUtils.isEmpty(questionList.get(index-1).getQuestionContent())) setCardView(index-1);
			}
			if(index<questionList.size()-1 && cardViewList.get(index+1)==null){
				cardViewList.remove(index+1);
				cardViewList.add(index+1, new CardView(mContext, paperExamListener));
				if(!TextUtils.isEmpty(questionList.get(index+1).getQuestionContent())) setCardView(index+1);
			}	
			// The presenter is asked for the detail of each of the three questions (current and
			// both neighbours) whose content is still empty.
			if(TextUtils.isEmpty(questionList.get(index).getQuestionContent())){
				getQuestionDetail(questionList.get(index),index);
			}
			if(index>0 && TextUtils.isEmpty(questionList.get(index-1).getQuestionContent())){
				getQuestionDetail(questionList.get(index-1),index-1);
			}
			if(index<questionList.size()-1 && TextUtils.isEmpty(questionList.get(index+1).getQuestionContent())){
				getQuestionDetail(questionList.get(index+1),index+1);
			}
			
			// The title and compose stem are set first, then the presenter refreshes mark,
			// collect, jump-button and record state for the new index.
			setQuestionTv(entity.getPaperNodeName(),entity.getPaperNodeDesc(),entity.getPaperNodeListOrder(),entity.getListOrder(),isPagerSelect);
			setComposeQuestionParent(entity);
			mPresenter.setMarkState(index);
			mPresenter.setCollectState(index);
			mPresenter.setJumpButtonState(index);
			mPresenter.handlePaperRecord(index);
		} catch (Exception e) {e.printStackTrace();}
	}
	
	/**
	 * Pager height = paper_main height, minus the stem panel when it is visible, minus the title
	 * bar when it is visible. For example, 1600 - 500 - 100 gives 1000 px. It relies on measured
	 * heights, so it gives a real value only after layout.
	 */
	private void setViewpagerHeight(){
		try {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ll_vp_question.getLayoutParams();
			if(rl_compose.getVisibility()==View.VISIBLE){
				lp.height = paper_main.getMeasuredHeight()-rl_compose.getMeasuredHeight();
			}else{
				lp.height = paper_main.getMeasuredHeight();
			}
			if(questionTvLayout.getVisibility()==View.VISIBLE) lp.height = lp.height - questionTvLayout.getMeasuredHeight();
			ll_vp_question.setLayoutParams(lp);
		} catch (Exception e) {e.printStackTrace();}
	}

	private void getQuestionDetail(PaperNodeQuestionBean entity,int currentIndex){
		mPresenter.setQuestionDetail(entity, currentIndex);
	}

	@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
	public void addWebViewListener(WebView wv){
		try {
			// The bridge name "do_question" matches WEB_INTERFACE. Page scripts reach PaperExamJS,
			// and through it paperExamListener, under that name.
			wv.getSettings().setJavaScriptEnabled(true);
			ToolsUtil.addJavascriptInterface(wv, new PaperExamJS(mContext,paperExamListener), "do_question");
			wv.setWebViewClient(new WebViewClient(){
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
				}
			});	
		}catch (Exception e) {e.printStackTrace();}
	}
	
	/**
	 * Default reading style. setSetInfo overwrites these values. An empty ChineseType makes
	 * setWebViewSetting re-render pages fully instead of restyling them in place.
	 */
	protected String size = "16";protected String color = "#000000";protected String bgColor = "#f5f5f5";
	protected String ChineseType = "";
	/**
	 * Locked when the target is at or past presenter.checkPoint() and isTkBuy is not "1". A locked
	 * target shows the pay dialog and snaps to checkPoint()-1. For example, with checkPoint 5, a
	 * jump to 5 lands on 4. Returning true tells the caller to stop.
	 */
	private boolean checkPoint(int position){
		boolean isPay = position>=mPresenter.checkPoint() && !"1".equals(isTkBuy);
		if(isPay){
			mPresenter.showPayDialog();
			setCurrentCard(mPresenter.checkPoint()-1,false);
			viewPager.setCurrentItem(mPresenter.checkPoint()-1, false);
		}
		return isPay;
	}
	/**
	 * Source of the stem currently loaded in wv_compose. Sub-questions that share a stem do not
	 * reload the panel; clearing this forces a reload.
	 */
	public String composeQuestionParent = "";
	/** The question templates (single and multiple choice, fill-in, answer, true/false), read once from the assets and shared by the cards. */
	public static String chooseHtmlString, multiChooseHtmlString, fillHtmlString, answerHtmlString, judgementHtmlString;
	/**
	 * Template text read on the first call. Later calls reuse it whatever templePath they pass.
	 */
	private String composeHtmlString = "";
	/**
	 * 用模版生成复合题题干的html字符串
	 */
	public String getHtmlString(String parentContent,String templePath,int questionItemNo){
		String data = "";
		try {
			if(TextUtils.isEmpty(composeHtmlString)){
				composeHtmlString = ToolsUtil.getMuBan(mContext,templePath);
				data = composeHtmlString;
			}else{
				data = composeHtmlString;
			}
			if(!TextUtils.isEmpty(data)){
				data = ToolsUtil.setBodyStyle(data,size, color, getComposeBgColor(bgColor), DensityUtil.px2dip(mContext, screen[0]), DensityUtil.px2dip(mContext, rl_compose.getHeight()), -1);
			}
			if(!TextUtils.isEmpty(parentContent)){
				parentContent = Utils.replaceAudioUrl(parentContent);
				// A negative questionItemNo inserts the stem unnumbered. Otherwise setQuestionNum
				// adds or styles the leading number.
				data = data.replace("questionContent!!!!!!", questionItemNo>=0?setQuestionNum(parentContent,questionItemNo):parentContent);
			}
			data = ToolsUtil.ChineseTransform(data, ChineseType);
			data = ToolsUtil.checkTkCss(mContext, data,pingStatus);
		} catch (Exception e) {e.printStackTrace();}
		return data;
	}
	private boolean pingStatus = false;
	
	/**
	 * 讲题目的内容进行处理,加上题目序号
	 * @param content
	 * @return
	 */
	public static String setQuestionNum(String content,int questionItemNo){
		try {
			if(TextUtils.isEmpty(content)) return content;
			int index = content.indexOf(".");
			// Anchored at the very start, so a number after leading markup or text does not count
			// and a new number is prefixed.
			String regex = "^(\\d+\\.)";
			Pattern patten = Pattern.compile(regex);
			Matcher matcher = patten.matcher(content);
			if(index==-1 || !matcher.find()){
				content = (questionItemNo+1)+"."+content;
			}
			Matcher matcher2 = patten.matcher(content);
			if(matcher2.find()){
				String regex2 = matcher2.group(0);
				// The matched "N." is cut off and put back as a span around "N", so the dot is
				// dropped from the visible number.
				content = content.substring(regex2.length(), content.length());
				content = "<span class=\"No\">"+regex2.substring(0, regex2.length()-1)+"</span>"+content;
			}
		} catch (Exception e) {e.printStackTrace();}
		return content;
	}
	
	/*
	 * 添加Tools
	 */
	@SuppressWarnings("unused")
	public void loadTools(){
		try {
			// mContext must be an Activity, or the cast throws and no audio overlay is added. The
			// showWebAudio callback asks every built card and the stem panel to show their inline
			// audio controls again.
			audioWindow = new AudioWindow((Activity) mContext, screen, new AudioWindow.AudioCallback() {
				@Override
				public void closeVideo() {}
				@Override
				public void showWebAudio(int leftLabelId) {
					try {
						for (int i = 0; i < cardViewList.size(); i++) {
							CardView view = cardViewList.get(i);
							if(view!=null){
								WebView wv_question = (WebView) view.findViewById(R.id.wv_question);
								wv_question.loadUrl("javascript:showAudio()");		
							}
						}
						WebView wv_compose = (WebView) findViewById(R.id.wv_compose);
						if(wv_compose!=null)
							wv_compose.loadUrl("javascript:showAudio()");
					} catch (Exception e) {e.printStackTrace();}
				}
			});
			// The overlay covers the whole screen in pixels and sits on top of the earlier
			// children.
			addView(audioWindow.getLayout(), new RelativeLayout.LayoutParams((int)screen[0], (int)screen[1]));
		} catch (Exception e) {e.printStackTrace();}
	}

	/*
	 * 停止播放
	 */
	public void pauseVideo(){
		try {
			((Activity)mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(index>=0){
						CardView view = cardViewList.get(index);
						if(view!=null){
							WebView wv_question = (WebView) view.findViewById(R.id.wv_question);
							wv_question.loadUrl("javascript:pauseVideo()");	
						}
					}
				}
			});		
		} catch (Exception e) {e.printStackTrace();}
	}
	
	/*
	 * 停止音频
	 */
	public void pauseAudio(){
		try {
			audioWindow.pauseAudio();
		} catch (Exception e) {e.printStackTrace();}
	}
	
	/*
	 * 关闭音频
	 */
	public void closeAudio(){
		try {
			if(audioWindow!=null) audioWindow.closeAudio();
		} catch (Exception e) {e.printStackTrace();}
	}
	
	/**
	 * Passes the position to the current card's player as a JavaScript number, for example
	 * setVideoProgress(12.5).
	 */
	public void setVideoProgress(double sec){
		try {
			if(index>=0){
				WebView wv_question = (WebView) cardViewList.get(index).findViewById(R.id.wv_question);
				wv_question.loadUrl("javascript:setVideoProgress("+sec+")");
			}
		} catch (Exception e) {e.printStackTrace();}
	}
	
	/**
	 * Stores the style and recolours each container. Color.parseColor throws on a malformed
	 * string; the exception is caught, leaving the later containers in their old colour.
	 */
	public void setSetInfo(String size,String color,String bgColor,String ChineseType){
		try {
			this.size = size;
			this.color = color;
			this.bgColor = bgColor;
			this.ChineseType = ChineseType;
			paper_main.setBackgroundColor(Color.parseColor(bgColor));
			ll_vp_question.setBackgroundColor(Color.parseColor(bgColor));
			ll_question.setBackgroundColor(Color.parseColor(bgColor));
			rl_compose.setBackgroundColor(Color.parseColor(getComposeBgColor(bgColor)));
			viewPager.setBackgroundColor(Color.parseColor(bgColor));
			if(rl_compose.getVisibility()==View.VISIBLE)
				questionTvLayout.setBackgroundColor(Color.parseColor(getComposeBgColor(bgColor)));
			else
				questionTvLayout.setBackgroundColor(Color.parseColor(bgColor));
			if("#13191d".equals(bgColor)){
				questionTvBackground.setColor(0xff101418);
			}else{
				questionTvBackground.setColor(0xffffffff);
			}
		} catch (Exception e) {e.printStackTrace();}
	}
	
	/**
	 * Maps a reader background to the stem panel colour. For example, "#ceebce" gives "#e6f7e6".
	 * "#13191d" and "#f5f5f5" map to themselves, and any other value is returned unchanged.
	 */
	private String getComposeBgColor(String bgColor){
		switch (bgColor) {
		case "#13191d":
			bgColor = "#13191d"; break;
		case "#f5f5f5":
			bgColor = "#f5f5f5"; break;
		case "#faf5ed":
			bgColor = "#fffdfa"; break;
		case "#ceebce":
			bgColor = "#e6f7e6"; break;
		case "#d4daee":
			bgColor = "#eef2ff"; break;
		default:
			break;
		}
		return bgColor;
	}
	
	/*
	 * 修改题目字体大小
	 */
	public void setWebViewSetting(){
		try {
			wv_compose.loadUrl("javascript:textset('"+size+"','"+color+"','"+getComposeBgColor(bgColor)+"','"+ChineseType+"')");
			
			if(TextUtils.isEmpty(ChineseType)){
				composeQuestionParent = "";
				setComposeQuestionParent(questionList.get(index));
			}			
			for (int i = index; i < cardViewList.size(); i++) {
				CardView view = cardViewList.get(i);
				if(view!=null){
					if(TextUtils.isEmpty(ChineseType)){
						setCardView(i);
					}else{
						view.setWebContentStyle(size, color,bgColor,ChineseType);
					}
				}
			}
			for (int i = index-1; i>=0; i--) {
				CardView view = cardViewList.get(i);
				if(view!=null){
					if(TextUtils.isEmpty(ChineseType)){
						setCardView(i);
					}else{
						view.setWebContentStyle(size, color,bgColor,ChineseType);
					}
				}
			}
		} catch (Exception e) {e.printStackTrace();}
	}
	
	/**
	 * 设置复合题
	 *  @param entity
	 */
	public void setComposeQuestionParent(PaperNodeQuestionBean entity){
		// A compound question shows the panel and loads the stem only when its text differs from
		// the cached one, numbered by getComposeListOrder. The asset base URL lets relative links
		// in the template resolve under tk/. Non-compound questions hide the panel.
		try {
			if(entity.isCompose()){
				rl_compose.setVisibility(View.VISIBLE);
				questionTvLayout.setBackgroundColor(Color.parseColor(getComposeBgColor(bgColor)));
				if(!TextUtils.isEmpty(entity.getComposeQuestionParent()) && !composeQuestionParent.equals(entity.getComposeQuestionParent())){
					String data = getHtmlString(entity.getComposeQuestionParent(),"tk/tigan.html",entity.getComposeListOrder());
					wv_compose.loadDataWithBaseURL("file:///android_asset/tk/",data, "text/html", "utf-8", null);
					composeQuestionParent = entity.getComposeQuestionParent();
				}
			}else{
				rl_compose.setVisibility(View.GONE);
				questionTvLayout.setBackgroundColor(Color.parseColor(bgColor));
			}
		} catch (Exception e) {e.printStackTrace();}
	}
	
	/**
	 * Renders a question into its existing card, using the pager container's height in dp. It does
	 * nothing for a null slot. For the current question it also refreshes the stem, the pager
	 * height and the mark/collect states.
	 */
	public void setCardView(int position){
		try {
			cardView = cardViewList.get(position);
			if(cardView==null) return;
			PaperNodeQuestionBean mPaperQuestion = questionList.get(position);
			cardView.setSetInfo(size, color,bgColor,ChineseType,DensityUtil.px2dip(mContext, ll_vp_question.getMeasuredHeight()));
			cardView.getQuestionCard(mPaperQuestion,position,pingStatus);
			// The adapter exists only after setQuestionList finishes. Calls made while
			// setQuestionList is still building cards 0 and 1 throw here, and the exception is
			// caught after getQuestionCard has already run.
			viewPagerAdapter.notifyDataSetChanged();
			if(index==position){
				setComposeQuestionParent(mPaperQuestion);
				setViewpagerHeight();
				mPresenter.setMarkState(index);
				mPresenter.setCollectState(index);
			}
		} catch (Exception e) {e.printStackTrace();}
	}
	
	public PaperViewpagerAdapter viewPagerAdapter;
	public List<CardView> cardViewList = new ArrayList<CardView>();
	public List<PaperNodeQuestionBean> questionList = new ArrayList<PaperNodeQuestionBean>();
	/**
	 * Takes the given list as the new question list and makes one null card slot per question,
	 * then builds cards 0 and 1. For example, 10 questions leave cards at 0 and 1 and eight nulls.
	 * An empty or null list returns before any adapter is created.
	 */
	public void setQuestionList(List<PaperNodeQuestionBean> questionList){
		try {
			this.questionList.clear();
			this.questionList = questionList;
			cardViewList.clear();
			cardViewList = new ArrayList<CardView>();
			if(questionList==null || questionList.size()==0) return;
			for (int i = 0; i < questionList.size(); i++) {
				cardViewList.add(null);
			}
			cardViewList.remove(0);
			cardViewList.add(0, new CardView(mContext, paperExamListener));
			if(!TextUtils.isEmpty(questionList.get(0).getQuestionContent())) setCardView(0);
			
			if(questionList.size()>1){
				cardViewList.remove(1);
				cardViewList.add(1, new CardView(mContext, paperExamListener));
				if(!TextUtils.isEmpty(questionList.get(1).getQuestionContent())) setCardView(1);
			}
			// The adapter is built over the card list. setCurrentCard and addMoreQuestion later
			// change slots in that same list and then call notifyDataSetChanged.
			viewPagerAdapter = new PaperViewpagerAdapter(cardViewList);
			viewPager.setAdapter(viewPagerAdapter);
		} catch (Exception e) {e.printStackTrace();}
	}
	
	/*
	 * 滑动或点击换页
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Blocks a finger drag (state 1) toward a locked page once the offset passes 0.01. For
		// example, with checkPoint 5, dragging from page 4 gives 4+1>=5, so the drag is undone,
		// the pay dialog shows, the view snaps to 4, and sliding is switched off.
		boolean curCheckPoint = position+1>=mPresenter.checkPoint() && !"1".equals(isTkBuy);
		if(tempState==1 && curCheckPoint && positionOffset>0.01){
			viewPager.scrollBy(-positionOffsetPixels, 0);
			mPresenter.showPayDialog();
			setCurrentCard(mPresenter.checkPoint()-1,false);
			viewPager.setCurrentItem(mPresenter.checkPoint()-1,false);
			viewPager.setSlideEnable(false);
		}
	}	
	/**
	 * Last scroll state from the pager. 1 is the dragging state, so only user drags are checked
	 * for the checkpoint.
	 */
	private int tempState;
	@Override
	public void onPageScrollStateChanged(int state) {tempState = state;}
	@Override
	public void onPageSelected(int position) {
		pauseVideo();
		// Programmatic jumps have already set index through setCurrentCard, so only a swipe to a
		// new page reloads here.
		if(position!=index) setCurrentCard(position,false);
	}
	
	/**
	 * Nothing changes when both name and description are empty. Inside the same section, a
	 * non-pager call hides the bar once it has been shown (tag set). A new section, or an
	 * isPagerSelect call, shows the order from StringUtils.arabNum2Chinese, an enumeration comma,
	 * the name, and the description in full-width parentheses when present.
	 */
	public void setQuestionTv(String paperNodeName,String paperNodeDesc,int paperNodeListOrder,int questionItemNo,boolean isPagerSelect){
		if(TextUtils.isEmpty(paperNodeName) && TextUtils.isEmpty(paperNodeDesc)) return;
		if(!isPagerSelect && currentQuestionTv.equals(paperNodeName+","+paperNodeDesc) 
				&& questionTv.getTag()!=null){
			questionTvLayout.setVisibility(View.GONE);
			return;
		}else{
			questionTvLayout.setVisibility(View.VISIBLE);
			questionTv.setTag(1);
		}
		currentQuestionTv = paperNodeName+","+paperNodeDesc;
		if(!TextUtils.isEmpty(paperNodeDesc)){
			questionTv.setText(Html.fromHtml(StringUtils.arabNum2Chinese(paperNodeListOrder)+"、"+paperNodeName+"（"+paperNodeDesc+"）"));
		}else{
			questionTv.setText(Html.fromHtml(StringUtils.arabNum2Chinese(paperNodeListOrder)+"、"+paperNodeName));
		}
	}
	
	public final String WEB_INTERFACE = "do_question";
	private RelativeLayout dragTab;	
	/**
	 * "1" marks the paper as bought. Any other value, including null, enables the checkpoint lock.
	 */
	private String isTkBuy;
	
	/**
	 * 题目回调
	 */
	public PaperExamListener paperExamListener = new PaperExamListener(){
		//音频点击
		@Override
		public void onAudioClick(String id, String x, String y, String w, String h,String position) {
			try {
				pauseVideo();
				WebView wv = null;
				// A non-negative position means the audio sits in the stem panel; otherwise it is
				// in the current question card.
				if(Integer.parseInt(position)>=0){
					wv = (WebView) findViewById(R.id.wv_compose);
				}else{
					wv = (WebView) cardViewList.get(index).findViewById(R.id.wv_question);
				}
				if(wv==null) return;
				int audioTop = Integer.valueOf(DensityUtil.dip2px(PaperView.this.mContext, (float)Double.parseDouble(y)));
				int audioLeft = Integer.valueOf(DensityUtil.dip2px(PaperView.this.mContext, (float)Double.parseDouble(x)));
				int audioWidth = Integer.valueOf(DensityUtil.dip2px(PaperView.this.mContext, (float)Double.parseDouble(w)));
				int audioHeight = Integer.valueOf(DensityUtil.dip2px(PaperView.this.mContext, (float)Double.parseDouble(h)));
				// Page coordinates are converted from dp to px. When the title bar is visible, its
				// height is added to the top and height because the web views sit below it. For
				// example, a top of 200 px with an 80 px bar becomes 280 px.
				if(PaperView.this.questionTvLayout.getVisibility()==View.VISIBLE){
					audioTop = audioTop+PaperView.this.questionTvLayout.getMeasuredHeight();
					audioHeight = audioHeight+PaperView.this.questionTvLayout.getMeasuredHeight();
				}
				audioWindow.setChapIndex(-1);
				audioWindow.audioClick(id,audioLeft, audioTop, audioWidth, audioHeight);
				//在所有webview中隐藏该音频
				for (int i = 0; i < cardViewList.size(); i++) {
					CardView view = cardViewList.get(i);
					if(view!=null){
						WebView wv_question = (WebView) view.findViewById(R.id.wv_question);
						// The id is escaped so it can sit inside the single-quoted JavaScript
						// argument. Every page hides its inline copy while the overlay plays it.
						wv_question.loadUrl("javascript:hideAudio('" + ParserJson.JSEscape(id) + "')");		
					}
				}
				WebView wv_compose = (WebView) findViewById(R.id.wv_compose);
				if(wv_compose!=null)
					wv_compose.loadUrl("javascript:hideAudio('" + ParserJson.JSEscape(id) + "')");
			} catch (Exception e) {e.printStackTrace();}
		}
		//视频点击
		@Override
		public void onVideoClick() {
			try {
				// Starting a video closes any audio the overlay is playing.
				closeAudio();
			} catch (Exception e) {e.printStackTrace();}
		}
		//视频全屏
		@Override
		public void videoFullScreen(long sec) {
			try {
				String videoPath = questionList.get(index).getVideoPath();
				if(videoPath.indexOf("rtmp")>=0 && videoPath.indexOf("mp4:streams")>=0){
					String[] arr = videoPath.split("mp4:streams");
					videoPath = URL.BaseInterface_Video+arr[1];
				}
				mPresenter.videoFullPlay(videoPath,sec);
			} catch (Exception e) {e.printStackTrace();}		
		}
		@Override
		public String getQuestionAnalysis() {
			try {
				if(index<0) return "";
				String note = questionList.get(index).getQuestionAnalysis();
				if(!TextUtils.isEmpty(note)) return questionList.get(index).getQuestionAnalysis();
			} catch (Exception e) {e.printStackTrace();}
			return "";
		}
		
		@Override
		public String getStandardAnswer(int index) {//获取答案
			if(index<0) return "";
			try {
				String answer = questionList.get(index).getStandarAnswer();
				if(!TextUtils.isEmpty(answer)){
					if("Y".equals(questionList.get(index).getStandarAnswer())){
						questionList.get(index).setStandarAnswer("A");
					}else if("N".equals(questionList.get(index).getStandarAnswer())){
						questionList.get(index).setStandarAnswer("B");
					}
					return questionList.get(index).getStandarAnswer();
				}
			} catch (Exception e) {e.printStackTrace();}
			return "";
		}
		
		@Override
		public String getUserAnswer(int index) {
			if(index<0) return "";
			try {
				String answer = questionList.get(index).getUserAnswer();
				if(!TextUtils.isEmpty(answer)){
					// Newlines become <br> so a multi-line answer keeps its breaks when inserted
					// into HTML.
					return questionList.get(index).getUserAnswer().replace("\n", "<br>");
				}
			} catch (Exception e) {e.printStackTrace();}
			return "";
		}
		
		@Override
		public String getShowTj(int index) {
			if(index<0) return "true";
			try {
				if(!questionList.get(index).isDone && !TextUtils.isEmpty(questionList.get(index).getUserAnswer())){
					//用户答案
					String userAnswer = questionList.get(index).getUserAnswer().replace("\n", "<br>");
					String qType = questionList.get(index).getQuestionBaseTypeCode();
					if(!TextUtils.isEmpty(userAnswer) && Constants.isObject(qType)){
						//未下结论且用户答案不为null时,显示统计
						questionList.get(index).getEntity().totalCount++;
						questionList.get(index).getEntity().totalCountSelf++;
						if("-1".equals(questionList.get(index).getIsRight())) {
							questionList.get(index).getEntity().errorCount++;
							questionList.get(index).getEntity().errorCountSelf++;
							if(TextUtils.isEmpty(questionList.get(index).getEntity().errorMost)){
								questionList.get(index).getEntity().errorMost = userAnswer;
							}
						}
						cardViewList.get(index).loadStatistics(questionList.get(index));
						return "false";
					}else{//主观题直接下结论
						return "true";
					}
					
				}
				return "true";
			} catch (Exception e) {e.printStackTrace();}
			return "true";
		}
		
		@Override
		public String getIsBuy(int index){
			return mPresenter.getIsBuy(index);
		}
		//用户选择答案
		@Override
		public String onUserSelectAnswer(String userAnswer) {
			try {
				if(index<0) return "";
				PaperNodeQuestionBean entity = questionList.get(index);
				String anwser = entity.getStandarAnswer();
				
				//只有当题目标准答案不为null时,才能做答题统计。主观题做答题卡答案统计
				if(TextUtils.isEmpty(anwser) && !"eva_single".equals(entity.getQuestionBaseTypeCode()) 
						&& !"eva_multi".equals(entity.getQuestionBaseTypeCode())){
					return "";
				}
				//添加题目状态回调
				String state = entity.getState();
				// State moves 0 to 1 and 2 to 3; saveAnswer reverses these moves when an answer is
				// cleared.
				if(state.equals("0"))
					entity.setState("1");
				else if(state.equals("2"))
					entity.setState("3");
				// Strips one trailing separator, so "A|C|" is stored as "A|C".
				if(userAnswer.endsWith("|")) userAnswer=userAnswer.substring(0, userAnswer.length()-1);
				boolean isBuy = "true".equals(mPresenter.getIsBuy(index));
				// Grading runs only when the presenter reports the question as bought. For
				// example, standard "Y" and answer "A" both become "A", giving isRight "1". eva
				// types are always marked right.
				if(isBuy){
					String currentAnwser = anwser==null?"":anwser;
					if(currentAnwser.equals("Y")) currentAnwser="A";
					if(currentAnwser.equals("N")) currentAnwser="B";
					if(userAnswer.equals("Y")) userAnswer="A";
					if(userAnswer.equals("N")) userAnswer="B";
					if(currentAnwser.equals(userAnswer)){
						entity.setIsRight("1");//设置对错
					}else{
						entity.setIsRight("-1");//设置对错
					}
					if(entity.getQuestionBaseTypeCode().equals("eva_single")||entity.getQuestionBaseTypeCode().equals("eva_multi")){//主观题认为回答正确
						entity.setIsRight("1");//设置对错
					}
				}
				entity.setUserAnswer(userAnswer);//设置答案
				mPresenter.onUserSelectAnswer(index);
				return entity.getStandarAnswer() ;
			} catch (Exception e) {e.printStackTrace();}
			return "";
		}

		@Override
		public void answerClick(String questionId, String title,int position){
			// Answer clicks are ignored in both answer-paper activities and in "remember" mode.
			if(mContext instanceof OnAnswerPaperActivity) return;
			if(mContext instanceof OffAnswerPaperActivity) return;
			if("remember".equals(getPaperMode())) return;
			mPresenter.onAnswerClick(questionId,title,position);
		}
		
		@Override
		public void saveAnswer(String title, int questionPosition) {
			if(questionPosition<0) return;
			try {
				PaperNodeQuestionBean entity = questionList.get(questionPosition);
				entity.setIsRight("0");
				if("[]".equals(title)) title = "";
				String state = entity.getState();
				if(TextUtils.isEmpty(title)){
					if(state.equals("1"))
						entity.setState("0");
					else if(state.equals("3"))
						entity.setState("2");
				}else{
					if(state.equals("0"))
						entity.setState("1");
					else if(state.equals("2"))
						entity.setState("3");
				}
				entity.setUserAnswer(title);
				mPresenter.onUserSelectAnswer(questionPosition);
			} catch (Exception e) {e.printStackTrace();}
		}

		@Override
		public void goLogin() {
			mPresenter.goLogin();
		}

		@Override
		public void goBuy() {
			mPresenter.goBuy();
		}

		@Override
		public void openLink(String url) {
			try {
				// Opens the link only with a network connection; otherwise a toast asks the user
				// to connect.
				if(HttpUtil.checkNet(mContext)){
					Intent intent = new Intent(mContext, BookWebActivity.class);
					intent.putExtra("url", url);
					intent.putExtra("title", "知识点");
					intent.putExtra("LEFT_TITLE", "返回");
					mContext.startActivity(intent);
				}else{
					DialogUtil.showToast((Activity) mContext, "该功能需联网，请联网后查看！");
				}
			} catch (Exception e) {e.printStackTrace();}
		}

		@Override
		public void bigImage(String url) {
			try {
				Intent intent = new Intent();
				intent.setClass(mContext, ImagePreviewActivity.class);
				ArrayList<String> imgList = new ArrayList<String>();
				// The preview gets the page background, except "#13191d", which is replaced by
				// "#f5f5f5".
				int colorInt = Color.parseColor("#13191d".equals(bgColor)?"#f5f5f5":bgColor);
				imgList.add(url);
				intent.putExtra("list", imgList);
				intent.putExtra("position", 0);
				intent.putExtra("bgColor", colorInt);
				mContext.startActivity(intent);
				((Activity) mContext).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			} catch (Exception e) {e.printStackTrace();}
		}	
		
		@Override
		public void showPoster(final int index) {
			((Activity) mContext).runOnUiThread(new Runnable() {	
				@Override
				public void run() {
					try {
						PaperNodeQuestionBean entity = questionList.get(index);
						CardView view = cardViewList.get(index);
						WebView wv_question = (WebView) view.findViewById(R.id.wv_question);
						if(!TextUtils.isEmpty(entity.getVideoImagePath())){
							ToolsUtil.loadJavaScript(wv_question, "javascript:showPoster('"+entity.getVideoImagePath()+"')");
						}
					} catch (Exception e) {e.printStackTrace();}
				}
			});
		}

		@Override
		public void showPay() {
			((Activity) mContext).runOnUiThread(new Runnable() {	
				@Override
				public void run() {
					try {
						PaperNodeQuestionBean entity = questionList.get(index);
						CardView view = cardViewList.get(index);
						WebView wv_question = (WebView) view.findViewById(R.id.wv_question);
						String isBuy = mPresenter.getIsBuy(index);
						if("false".equals(isBuy)){
							wv_question.loadUrl("javascript:showBuyBtn()");
							if(SharedUtil.getTourist(mContext)){
								wv_question.loadUrl("javascript:showLoginBtn()");
							}else{
								wv_question.loadUrl("javascript:hideLoginBtn()");
							}
						}else{
							if("multi".equals(entity.getQuestionBaseTypeCode())){
								//多选题回来时直接显示答案
								wv_question.loadUrl("javascript:showDA2('"+ParserJson.JSEscape(entity.getStandarAnswer())+"','"+ParserJson.JSEscape(entity.getUserAnswer())+"')");
								entity.setMultiChooseHasShowDaAn(true);
							}else{
								wv_question.loadUrl("javascript:showDA()");	
							}
							
						}
					} catch (Exception e) {e.printStackTrace();}
				}
			});
		}
		@Override
		public String getType(int index) {
			try {
				PaperNodeQuestionBean entity = questionList.get(index);
				if(!TextUtils.isEmpty(entity.getQuestionBaseTypeCode())){
					return entity.getQuestionBaseTypeCode();
				}
			} catch (Exception e) {e.printStackTrace();}
			return "";
		}
		@Override
		public void goNextAnswer(int userAnswerState) {			
			try {
				// After 500 ms, the last question opens the answer card. Otherwise the view moves
				// to the next question with animation, unless that question is locked.
				// userAnswerState is not read.
				postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							if(index!=-1 && index==questionList.size()-1){
								mPresenter.onAnswerCardClick();
							}else{
								boolean curCheckPoint = index+1>=mPresenter.checkPoint() && !"1".equals(isTkBuy);
								if(!curCheckPoint) {
									pauseVideo();
									setCurrentCard(index+1,false);
									viewPager.setCurrentItem(index, true);
								}
							}
						} catch (Exception e) {e.printStackTrace();}
					}
				}, 500);			
			} catch (Exception e) {e.printStackTrace();}
		}
		@Override
		public String isAudioPlay(String audioId) {
			// Answers the page with the string "true" or "false" for the given audio id.
			if(audioWindow.isAudioPlay(audioId)){
				return "true";
			}else{
				return "false";
			}
		}
		@Override
		public String getPaperMode() {
			return mPresenter.getPaperMode();
		}
	};
	
	/**
	 * Releases every built card's web view and the stem view, then nulls wv_compose. Any later
	 * call that uses the stem panel throws, so this must come last.
	 */
	public void destroy() {
		try {
			for (int i = 0; i < cardViewList.size(); i++) {
				CardView view = cardViewList.get(i);
				if(view!=null){
					WebView wv_question = (WebView) view.findViewById(R.id.wv_question);
					view.removeAllViews();
					wv_question.removeAllViews();
					wv_question.destroy();
				}
			}
			wv_compose.removeAllViews();
			wv_compose.destroy();
			wv_compose = null;
		} catch (Exception e) {e.printStackTrace();}
	}
	
	/**
	 * 添加控制的题目到缓存
	 * @param questionTemp
	 */
	public void addMoreQuestion(ArrayList<PaperNodeQuestionBean> questionTemp){
		try {
			boolean sign = index>=questionList.size()-1;
			questionList.addAll(questionTemp);
			for (int i = 0; i < questionTemp.size(); i++) {
				cardViewList.add(null);
			}
			if(sign){
				cardViewList.remove(index+1);
				cardViewList.add(index+1, new CardView(mContext, paperExamListener));
				if(!TextUtils.isEmpty(questionList.get(index+1).getQuestionContent())) setCardView(index+1);
				
				if(index<questionList.size()-1 && questionList.get(index+1).getQuestionContent()==null) 
					getQuestionDetail(questionList.get(index+1),index+1);
			}
			// Needs the adapter created by an earlier setQuestionList with a non-empty list.
			viewPagerAdapter.notifyDataSetChanged();
			mPresenter.setJumpButtonState(index);
		} catch (Exception e) {e.printStackTrace();}
	}
	
	public void setAnswer(final int questionPosition,final String containerId,final String html){
		((Activity) mContext).runOnUiThread(new Runnable() {	
			@Override
			public void run() {
				try {
					PaperNodeQuestionBean entity = questionList.get(questionPosition);
					CardView view = cardViewList.get(questionPosition);
					WebView wv_question = (WebView) view.findViewById(R.id.wv_question);
					// Runs on the UI thread. The HTML is escaped so it can be passed as a
					// single-quoted JavaScript argument to showAnswer.
					ToolsUtil.loadJavaScript(wv_question, "javascript:showAnswer('"+containerId+"','"+ParserJson.JSEscape(html)+"')");
				} catch (Exception e) {e.printStackTrace();}
			}
		});
	}
	
	public void setTkBuy(String isTkBuy){
		this.isTkBuy = isTkBuy;
	}


	GestureDetector gestureDetector;
	/**
	 * Sends every event to the detector and returns true. Consuming ACTION_DOWN is what keeps the
	 * move events for the drag arriving at the tab.
	 */
	View.OnTouchListener onDragTabTouchListener = new View.OnTouchListener() {   
	    @Override
		public boolean onTouch(View v, MotionEvent e) {
	    	gestureDetector.onTouchEvent(e);
	        return true;   
	    }  
	}; 
	
	GestureDetector.SimpleOnGestureListener dragTabListener = new GestureDetector.SimpleOnGestureListener() {
		float lastY;		
		@Override
		public boolean onDown(MotionEvent e) {
			// Sets the pager container to a concrete pixel height before the drag starts, so the
			// arithmetic below works on real pixels.
			setViewpagerHeight();
			lastY = e.getRawY();
			return super.onDown(e);
		}
		@Override
		public boolean onScroll(MotionEvent downEvent,
				MotionEvent currentEvent, float distanceX,
				float distanceY) {
			// Moves outside the middle third of the screen (between 1/3 and 2/3 of its height) are
			// ignored but still consumed.
			if(currentEvent.getRawY()<screen[1]/3f || currentEvent.getRawY()>screen[1]/1.5f) return true;
			float offY = lastY - currentEvent.getRawY();			
			LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) ll_vp_question.getLayoutParams();
			LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) rl_compose.getLayoutParams();
		
			// 题目区域高度限制在屏幕高度的1/3到2/3之间
			if(!(lp1.height<=screen[1]/3f && offY < 0) && !(lp1.height>=screen[1]/1.5f && offY > 0)){
				// A finger moving up gives a positive offY: the pager grows by that amount and the
				// stem panel gets the rest of ll_question. For example, on a 1800 px screen, the
				// pager stays between 600 and 1200 px.
				float newHeight = lp1.height + offY;
				lp1.height = (int) newHeight;
				lp2.height = (int) (ll_question.getMeasuredHeight()-newHeight);
			}
			ll_vp_question.setLayoutParams(lp1);
			rl_compose.setLayoutParams(lp2);
			lastY = currentEvent.getRawY();
			return super.onScroll(downEvent, currentEvent, distanceX, distanceY);
		}
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			// Flings are consumed without effect, so only continuous drags resize the panels.
			return true;
		}
		
	};	
}
