/*
 * Shows one HTML chapter in a WebView and reports how many pages it spans. When a page finishes
 * loading, MyWebViewClient injects CSS chosen by the transition type in the reader settings:
 * columns for Curl and Slide, plain margins for Scroll. It then sets loadingFinished. Meanwhile
 * HtmlChromeClient waits for progress 100, polls that flag and runs the page's getPageSize(). The
 * page calls back getPageSize(w, h), which computes pageCount on the UI thread and hands it to the
 * ChapterLoadingListener. setHtmlReader, setmActivity and setXhtmlContent must be called before a
 * load, because these steps read them.
 */
package com.school.reader.previsualization;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.school.reader.event.XLink;
import com.school.reader.interfacer.ChapterLoadingListener;
import com.school.reader.marker.TextSelectionSupport;
import com.school.reader.settings.RenderSettings;
import com.school.reader.timer.TimerSchedulerTask;
import com.school.utils.DebugTagUtil;
import com.school.utils.OsUtil;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Method;

/**
 * HTML 渲染引擎，综合了各个手势触摸事件
 */
@SuppressLint("NewApi")
public class HtmlReaderView extends WebView implements View.OnTouchListener {

	private static final int MAX_TRIES = 100;
	/**
	 * Static, so every instance shares it; each getPageSize result overwrites it.
	 */
	public static int pageCount = 0; // 所有的页数
	private ChapterLoadingListener chapterLoadingListener;
	private TextSelectionSupport mTextSelectionSupport; // 选择 文本的 控制器
	public HtmlChromeClient _WebChromeClient;
	private String htmlContent;// html 的 源码
	/**
	 * Chooses which of the two finishing methods callJs invokes.
	 */
	private FunctionMode mFuncMode = FunctionMode.RenderingMode;
	private TimerSchedulerTask highlightActionTask = null;
	public boolean mPopupwindowStatusChanged = false;

	public FunctionMode getmFuncMode() {
		return mFuncMode;
	}

	public void setmFuncMode(FunctionMode mFuncMode) {
		this.mFuncMode = mFuncMode;
	}

	public enum FunctionMode {
		RenderingMode, // 渲染模式
		PaginatingMode  // 分页模式
	}

	/**
	 * When true, handleSingleTap returns true without hit-testing. answerCallback sets it.
	 */
	boolean mValidWebViewAction = false;
	private Dialog dlg;
	private HtmlReader mHtmlReader;
	private HtmlsPrevisualizationActivity mActivity;
	private OnTouchListener mExternalOnTouchListener;

	public OnTouchListener getExternalOnTouchListener() {
		return mExternalOnTouchListener;
	}

	public void setExternalOnTouchListener(OnTouchListener externalOnTouchListener) {
		this.mExternalOnTouchListener = externalOnTouchListener;
	}

	public void setmActivity(HtmlsPrevisualizationActivity activity) {
		this.mActivity = activity;
	}

	public HtmlReaderView(Context context) {
		this(context, null);
	}

	public HtmlReaderView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.webViewStyle);
	}

	/**
	 * Returning null means no system action mode starts, so the default selection toolbar never
	 * appears; selection goes through TextSelectionSupport in onLongPress.
	 */
	@Override
	public ActionMode startActionMode(ActionMode.Callback callback) {
		return null;
	}

	public void setHtmlReader(HtmlReader htmlReader) {
		this.mHtmlReader = htmlReader;
	}

	public HtmlReaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Every touch reaches onTouch, which calls mExternalOnTouchListener without a null check,
		// so setExternalOnTouchListener must run before the first touch.
		this.setOnTouchListener(this);
		enableWebViewDebug();
		enableSlowWholeDocumentDrawX();

		setWebViewClient(new MyWebViewClient(context));
		setWebChromeClient(new HtmlChromeClient(context));

		// 不显示滚动条
		this.setHorizontalScrollBarEnabled(false);
		this.setVerticalScrollBarEnabled(false);
		getSettings().setSupportZoom(false);
		getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// Needed for the CSS injection scripts and for the page's getPageSize() and
		// pauseAllVideoCallback() functions.
		getSettings().setJavaScriptEnabled(true);
	}

	/**
	 * Calls the static WebView.enableSlowWholeDocumentDraw(true) by reflection, so the receiver is
	 * null. Any failure, such as the method being absent, is swallowed.
	 */
	private void enableSlowWholeDocumentDrawX() {
		try {
			Class<?> testClass = Class.forName("android.webkit.WebView");
			Method method = testClass.getMethod("enableSlowWholeDocumentDraw", new Class[] { boolean.class });
			method.invoke(null, new Object[] { Boolean.valueOf(true) });
		} catch (Exception e) {
		}
	}

	/**
	 * Turns on remote debugging of web contents only when the app carries FLAG_DEBUGGABLE.
	 * Reflection failures are ignored.
	 */
	private void enableWebViewDebug() {
		try {
			Class<?> testClass = Class.forName("android.webkit.WebView");
			Method method = testClass.getMethod("setWebContentsDebuggingEnabled", new Class[] { boolean.class });
			method.invoke(null, new Object[] { Boolean.valueOf((getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) });
		} catch (Exception e) {
		}
	}

	public void setChapterLoadingListener(ChapterLoadingListener chapterLoadingListener) {
		this.chapterLoadingListener = chapterLoadingListener;
	}

	class MyWebViewClient extends WebViewClient {
		Context mContext;

		public MyWebViewClient(Context context) {
			this.mContext = context;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true keeps the view on the loaded chapter instead of navigating to any
			// link.
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Cleared so the polling in HtmlChromeClient waits for this page's CSS injection.
			loadingFinished = false;
			if(chapterLoadingListener!=null) chapterLoadingListener.onLoadStarted();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Any other transition type injects nothing and leaves loadingFinished false, so
			// calculatePages only proceeds after its retry limit.
			if (HtmlReaderView.this.mHtmlReader.getmReaderSettings().transitionType == RenderSettings.PageTransition.Curl
					|| HtmlReaderView.this.mHtmlReader.getmReaderSettings().transitionType  == RenderSettings.PageTransition.Slide) {
				paginateSliding();
			} else if(HtmlReaderView.this.mHtmlReader.getmReaderSettings().transitionType  == RenderSettings.PageTransition.Scroll) {
				paginateScolling();
			}
		}
	}

	/**
	 * Defines mySheet as the document's first stylesheet and addCSSRule, which inserts each rule
	 * at index 0. It then styles html with margins, alignment, writing mode and line height, and
	 * caps images at the viewport. The document must have at least one stylesheet. Later scripts
	 * use globals defined by earlier ones, so the order of the four calls matters.
	 */
	private void paginateScolling() {
		String varMySheet = "var mySheet = document.styleSheets[0];";
	    String addCSSRule = "function addCSSRule(selector, newRule) {"
	                    + "mySheet.insertRule(selector + '{' + newRule + ';}', 0);"
	                    + "}";
	    int margin = (int) HtmlReaderView.this.mHtmlReader.getmReaderSettings().mLeftMargin;
	    // These 10px top and bottom margins are the ones the Scroll branch of getPageSize
	    // subtracts.
	    int margin_top =  10;
	    int margin_bottom =  10;
	    String writing_mode = HtmlReaderView.this.mHtmlReader.getmReaderSettings().writing_mode;
	    float mLineHeight = HtmlReaderView.this.mHtmlReader.getmReaderSettings().mLineHeight;
	    String mTextAlign = HtmlReaderView.this.mHtmlReader.getmReaderSettings().mTextAlign;
	    String insertRule1 = "addCSSRule('html', '"
	                    + "margin:"+margin_top+"px "+margin+"px "+margin_bottom+"px "+margin+"px;"
	                    + "text-align: "+mTextAlign+";"
	                    + "-webkit-writing-mode:"+writing_mode+";"
	                    + "line-height: "+mLineHeight+"em !important; "
	                    + "')";
	    String insertRule2 = "addCSSRule('img', '"
	                    + "max-height: 100%; "
	                    + "max-width: 100%; "
	                    + "padding: 0px;"
	                    + "')";

	    evaluateJs("javascript:"+varMySheet, null);
	    evaluateJs("javascript:"+addCSSRule, null);
	    evaluateJs("javascript:"+insertRule1, null);
	    evaluateJs("javascript:"+insertRule2, null);
	    // Set as soon as the scripts are queued, not when they have run.
	    loadingFinished = true;
	}

	/**
	 * Fixes the html height to the view height in CSS pixels, so content flows sideways into
	 * columns, one column per page. The column width is the measured width and the gap is twice
	 * the side margin. For example, a measured height of 1920 at density 3 gives a height of
	 * 640px.
	 */
	private void paginateSliding() {
		
		String varMySheet = "var mySheet = document.styleSheets[0];";
	    String addCSSRule = "function addCSSRule(selector, newRule) {"
	                    + "mySheet.insertRule(selector + '{' + newRule + ';}', 0);"
	                    + "}";
	    int margin = (int) HtmlReaderView.this.mHtmlReader.getmReaderSettings().mLeftMargin;
	    int margin_top =  10;
	    int margin_bottom = 10;
	    String writing_mode = HtmlReaderView.this.mHtmlReader.getmReaderSettings().writing_mode;
	    float mLineHeight = HtmlReaderView.this.mHtmlReader.getmReaderSettings().mLineHeight;
	    String mTextAlign = HtmlReaderView.this.mHtmlReader.getmReaderSettings().mTextAlign;
	    String insertRule1 = "addCSSRule('html', '"
	                    + "margin: 0px; "
	                    + "padding:"+margin_top+"px "+margin+"px "+margin_bottom+"px "+margin+"px; "
	                    + "height: "+getMeasuredHeight()/density+"px; "
	                    + "-webkit-column-gap: "+margin*2+"px; "
	                    + "-webkit-column-width: "+getMeasuredWidth()+"px;" 
	                    + "text-align: "+mTextAlign+";"
	                    + "-webkit-writing-mode:"+writing_mode+";"
	                    + "line-height: "+mLineHeight+"em !important; "
	                    + "')";
	    String insertRule2 = "addCSSRule('img', '"
	                    + "max-height: 100%; "
	                    + "max-width: 100%; "
	                    + "padding: 0px;"
	                    + "')";

	    evaluateJs("javascript:"+varMySheet, null);
	    evaluateJs("javascript:"+addCSSRule, null);
	    evaluateJs("javascript:"+insertRule1, null);
	    evaluateJs("javascript:"+insertRule2, null);
	    loadingFinished = true;
	}

	/**
	 * Shared flag: the web client sets it after injecting CSS, and HtmlChromeClient polls it and
	 * clears it.
	 */
	public boolean loadingFinished = false;

	class HtmlChromeClient extends WebChromeClient {

		Context mContext;
		private boolean pagesPending; // true while a polling chain is running

		public HtmlChromeClient(Context context) {
			this.mContext = context;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// Counting starts 200 ms after progress reaches 100, not from onPageFinished, unless a
			// count is already pending.
			if (newProgress == 100 && !pagesPending) {
				pagesPending = true;
				// Give the page a short moment after loading before counting pages
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {
						calculatePages(0);
					}
				}, 200);
			}
		}

		/**
		 * Re-posts itself every 300 ms until loadingFinished is true or retryCount reaches 40. It
		 * then calls callJs either way. For example, if the flag is true on the fourth call
		 * (retryCount 3), callJs runs about 200 + 3×300 = 1100 ms after progress reached 100. The
		 * worst case is roughly 12.2 s.
		 */
		private void calculatePages(final int retryCount) {
			if (!loadingFinished && retryCount < 40) {
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() 
					{
						calculatePages(retryCount+1);
					}
				}, 300);
			} else {
				// Cleared so the next page load starts a fresh polling chain and waits for its own
				// styling.
				pagesPending = false;
				loadingFinished = false;
				callJs();

			}
		}
	}

	public void callJs() {
		if (mFuncMode == FunctionMode.RenderingMode) {
			onAnswerManagerJSDoneRendering();
		} else {
			onAnswerManagerJSDonePaging();
		}
	}

	public void onAnswerManagerJSDonePaging() {
		// Runs only after setXhtmlContent has stored non-empty content.
		if (!TextUtils.isEmpty(htmlContent)) {
			evaluateJs("javascript: getPageSize()", null);
		}
	}

	public void onAnswerManagerJSDoneRendering() {
		if (!TextUtils.isEmpty(htmlContent)) {
			evaluateJs("javascript: getPageSize()", null);
		}
	}

	public void playSooingStatus(String bussyMessage, String leftButtonText, String rightButtonText) {

	}

	public void playWaitingStatus(String bussyMessage, String leftButtonText, String rightButtonText) {

	}

	public void playBusyStatus(String bussyMessage, String leftButtonText, String rightButtonText) {

	}

	private void pauseStatus(String bussyMessage, String leftButtonText, String rightButtonText) {

	}

	public void getContentFinished(String content) {
		DebugTagUtil.debug_content("获取到的内容为：" + content + ".敬请期待......");
	}

	public boolean getValidWebViewAction() {
		DebugTagUtil.debug_touch("getValidWebViewAction :: " + mValidWebViewAction);
		return mValidWebViewAction;
	}

	public void setValidWebViewAction(boolean b) {
		DebugTagUtil.debug_touch("setValidWebViewAction :: " + b);
		this.mValidWebViewAction = b;
	}

	/**
	 * Marks the web view action as valid and asks the listener to update the UI.
	 *
	 * @param update
	 */
	public void answerCallback(String update) {
		DebugTagUtil.debug_js_curl("call answerCallback : " + update);
		// Later single taps then skip hit-testing, and the listener refreshes its UI.
		setValidWebViewAction(true);
		if(chapterLoadingListener!=null) chapterLoadingListener.updateUI();
	}

	public void setXhtmlContent(String data) {
		// data must be non-null because its length is logged. The content is only kept as the gate
		// checked before getPageSize() runs.
		this.htmlContent = data;
		DebugTagUtil.debug_js_timeline("测试下，为什么第二次加载的时候不加载data : 长度:" + data.length());
	}

	/**
	 * Below KitKat the script goes through loadUrl as a javascript: URL and callback is never
	 * invoked. Otherwise evaluateJavascript runs it and delivers the result to callback. Callers
	 * therefore pass the "javascript:" prefix in both cases.
	 */
	public void evaluateJs(String string, ValueCallback<String> callback) {
		if (OsUtil.getOSVersion() < Build.VERSION_CODES.KITKAT) {
			loadUrl(string);
		} else {
			evaluateJavascript(string, callback);
		}
	}

	public void clearWebview() {
		if (OsUtil.getOSVersion() < Build.VERSION_CODES.KITKAT) {
			clearView();
		} else {
			loadUrl("about:blank");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs the page's pauseAllVideoCallback() each time the view resumes.
		evaluateJs("javascript: pauseAllVideoCallback()", null);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * @param event
	 *            Handle the occurred {@link android.view.MotionEvent#ACTION_UP
	 *            ACTION_UP} event.
	 * @return <code>true</code> if the event is handled, <code>false</code>
	 *         otherwise.
	 */
	public boolean handleSingleTap(MotionEvent event) {

		// Only when no web action is valid is the tap resolved by hit test. Images are consumed
		// with no action, anchors are posted as links, and anything else returns false so the
		// caller can handle it.
		if ( !mValidWebViewAction ) {

			android.webkit.WebView.HitTestResult result = getHitTestResult();
			if ( null == result ) {
				DebugTagUtil.debug_touch("handleSingleTap :: getHitTestResult return null.");
				return false;
			}

			int type = result.getType();
			if ( type == WebView.HitTestResult.IMAGE_TYPE ) {
				DebugTagUtil.debug_touch("handleSingleTap :: getHitTestResult return IMAGE_TYPE.");
			} else if ( type == WebView.HitTestResult.SRC_ANCHOR_TYPE ) {
				String url                = result.getExtra();
				DebugTagUtil.debug_touch("handleSingleTap :: getHitTestResult return SRC_ANCHOR_TYPE :: " + url + "...");
				// Subscribers to the default EventBus receive the anchor's URL tagged as a _Toc
				// link.
				EventBus.getDefault().post(new XLink(XLink.XLinkType._Toc, url));
			}
			else {
				DebugTagUtil.debug_touch("handleSingleTap :: getHitTestResult return :" + result);
				return false;
			}
			return true;
		}

		return true;
	}

	@Override
	public void destroy() {
		isDestroyed = true;
		super.destroy();
	}

	/** Check this object has been destroyed */
	private boolean isDestroyed = false;

	/** Density */
	public float density = getContext().getResources().getDisplayMetrics().density;

	public void onLongPress(MotionEvent e) {
		// Requires setTextSelectionSupport to have been called first.
		mTextSelectionSupport.onLongClick(this);
	}

	public void setTextSelectionSupport(TextSelectionSupport mTextSelectionSupport) {
		this.mTextSelectionSupport = mTextSelectionSupport;
	}

	/**
	 * Called with the page's content size in CSS pixels and posted to the UI thread through
	 * mActivity. For Slide and Curl, the device-pixel width divided by the view width is rounded
	 * to pageCount. For example, w=1200 at density 3 gives 3600, and 3600/1080 + 0.5 = 3.83, which
	 * floors to 3.
	 */
	public void getPageSize(final int w, final int h) {
		if (mHtmlReader.getmReaderSettings().transitionType == RenderSettings.PageTransition.Slide
				|| mHtmlReader.getmReaderSettings().transitionType == RenderSettings.PageTransition.Curl) {
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					computeHorizontalScrollRange();
					int jsWidth = (int) (w * density);
					pageCount = (int) Math.floor(jsWidth / (float) getMeasuredWidth() + 0.5);
					if (chapterLoadingListener != null) {
						chapterLoadingListener.onLoadFinished(pageCount);
					}
				}
			});
		} else if (mHtmlReader.getmReaderSettings().transitionType == RenderSettings.PageTransition.Scroll) {
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					int height = computeVerticalScrollRange();
					// Subtracts the 10px top and bottom margins from paginateScolling. For
					// example, a range of 3000 with a height of 1000 gives 3000/980 ≈ 3.06, and
					// ceil(3.06) = 4.
					int pageHeight = getMeasuredHeight() - 10 - 10;
					pageCount = (int) Math.ceil(height / (float) pageHeight );
					if(chapterLoadingListener!=null) chapterLoadingListener.onLoadFinished(pageCount);
				}
			});
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return mExternalOnTouchListener.onTouch(v, event);
	}
}
