/*
 * Displays one EPUB chapter in a WebView and drives its set-up by running JavaScript in the page
 * and receiving calls back from it. When a page finishes loading, MyWebViewClient injects CSS for
 * the current page transition. Bridge round trips then load helper scripts, and callJs runs either
 * the rendering or the paging script sequence. The page's reported size becomes a chapter page
 * count for the ChapterLoadingListener. Bookmarks for the current page are read from and written
 * to BookmarkEngine, keyed by a hash of the book URL. Progress is posted on EventBus as
 * XStatusEvent, only by a visible view in RenderingMode.
 */
package com.school.reader.ui;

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
import android.util.Log;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.school.reader.activity.EpubReaderActivity;
import com.school.reader.engine.BookmarkEngine;
import com.school.reader.event.XLink;
import com.school.reader.event.XStatusEvent;
import com.school.reader.interfacer.ChapterLoadingListener;
import com.school.reader.marker.TextSelectionSupport;
import com.school.reader.settings.RenderSettings;
import com.school.reader.timer.TimerSchedulerTask;
import com.school.reader.vo.BookmarkVO;
import com.school.reader.vo.PageVO;
import com.school.reader.widget.MenuQuickAction;
import com.school.utils.DebugTagUtil;
import com.school.utils.MD5Util;
import com.school.utils.OsUtil;

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

/**
 * NewApi is suppressed because the class calls APIs such as evaluateJavascript that are newer than
 * its lowest level. evaluateJs checks the OS version at run time before using them.
 */
@SuppressLint("NewApi")
public class WebReaderView extends WebView implements MenuQuickAction.OnDismissListener {
    /**
     * Static, so all instances share one count. Each getDocumentSize runnable overwrites it on the
     * UI thread, and the last one to run wins.
     */
    public static int pageCount = 0;

    /**
     * Chooses, in callJs, which script sequence runs after the helper scripts load. The status
     * methods post events only in RenderingMode.
     */
    public enum FunctionMode {
        RenderingMode, PaginatingMode
    }

    private FunctionMode mFuncMode = FunctionMode.RenderingMode;


    private static final int MAX_TRIES = 100;

    /**
     * Must be set before the first page finishes loading. onPageFinished, the paginate methods and
     * getDocumentSize all read the reader settings through it.
     */
    private WebReader mWebReader;
    /**
     * Must be set before setChromeClient, onLongPress-driven flows, bookmark changes or
     * getDocumentSize, which all dereference it.
     */
    private EpubReaderActivity mActivity;
    private Dialog dlg;


    private boolean shouldOpenNoteEditor;
    private TextSelectionSupport  mTextSelectionSupport;
    private TimerSchedulerTask highlightActionTask = null;
    private ChapterLoadingListener chapterLoadingListener;
    /**
     * Set by setChromeClient. Through the setWebChromeClient override the same object is also kept
     * in videoEnabledWebChromeClient.
     */
    public VideoEnabledWebChromeClient _WebChromeClient;

    public BookmarkView _bookmarkView;
    /**
     * Reacts only to user toggles. Turning on asks the active web view's page to run
     * bookmarkThisPage(). Turning off deletes every stored bookmark of the current chapter whose
     * word ID lies in the page's inclusive first-to-last range, then reloads the chapter's
     * bookmarks so the star matches the store.
     */
    BookmarkView.BookmarkViewListener _bookmarkViewListener = new BookmarkView.BookmarkViewListener() {

        @Override
        public void onBookMarkStatusChanged(boolean status, boolean byUser) {
            // Changes made in code arrive with byUser false and are ignored.
            // getAllBookmarksOfThisChapter does this, so its refresh never loops back into a
            // delete.
            if (byUser) {
                if (status) {
                    String javascript = "javascript:bookmarkThisPage()";
                    mWebReader.getActivieWebView().evaluateJs(javascript, null);
                } else {
                    PageVO pvo = mWebReader.getCurrentPageVo();
                    if (pvo != null) {
                        // The book key is md5To16 of book_url. bookmarkThisPage and
                        // getAllBookmarksOfThisChapter derive it the same way, so all three
                        // address the same store.
                        String bookid = MD5Util.md5To16(mWebReader.book_url);
                        int chapterid = pvo.getIndexOfChapter();
                        List<BookmarkVO> listBookmarks = BookmarkEngine.getInstance(
                                mActivity.getApplicationContext(), bookid).fetchAllBookmarks(
                                bookid, chapterid);
                        for (BookmarkVO bvo : listBookmarks) {
                            // Both ends are inclusive. With a page spanning words 120 to 260,
                            // bookmarks at 120 and 260 are deleted and one at 261 is kept.
                            if (bvo.getWordID() >= pvo.getFirstWordID()
                                    && bvo.getWordID() <= pvo.getLastWordID()) {
                                BookmarkEngine.getInstance(mActivity.getApplicationContext(), bookid)
                                        .deleteBookmark(bvo);
                            }
                        }
                        // Runs on the active web view returned by WebReader, which need not be
                        // this instance.
                        mWebReader.getActivieWebView().getAllBookmarksOfThisChapter();
                    }
                }
            }
        }
    };



    public boolean mPopupwindowStatusChanged = false;
    /**
     * Set true by ImageCallback and answerCallback. While true, handleSingleTap consumes taps
     * without a hit test. Within this class only setValidWebViewAction clears it.
     */
    boolean mValidWebViewAction = false;
    /**
     * False from onPageStarted until the pagination CSS has been queued, or until about:blank
     * finishes loading.
     */
    public boolean loadingFinished = false;

    /**
     * Makes addJsInterface register the bridge object once, however many load calls follow.
     */
    private boolean addedJavascriptInterface = false;



    /**
     * Set by destroy. From then on the one-argument loadUrl returns at once, which also silences
     * evaluateJs below API 19.
     */
    private boolean isDestroyed = false;

    /**
     * Converts between CSS pixels reported by page scripts and device pixels. paginateSliding and
     * getDocumentSize both depend on it.
     */
    public float density = 1.0f;

    public WebReaderView(Context context) {
        this(context, null);
    }

    public WebReaderView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
    }

    /**
     * Density is read first because later layout math uses it. Debugging and whole-document
     * drawing are switched on by reflection, so the code compiles without those APIs. The chrome
     * client is not installed here: setChromeClient must be called after setmActivity and
     * setWebReader.
     */
    public WebReaderView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

        density = getContext().getResources().getDisplayMetrics().density;

        enableWebViewDebug();
        enableSlowWholeDocumentDrawX();
        setWebViewClient(new MyWebViewClient(context));
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        getSettings().setSupportZoom(false);
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        getSettings().setJavaScriptEnabled(true);
    }

    public FunctionMode getmFuncMode() {
        return mFuncMode;
    }

    public void setmFuncMode(FunctionMode mFuncMode) {
        this.mFuncMode = mFuncMode;
    }

    private View.OnTouchListener mExternalOnTouchListener;

    public View.OnTouchListener getExternalOnTouchListener() {
        return mExternalOnTouchListener;
    }

    public void setmActivity(EpubReaderActivity mActivity) {
        this.mActivity = mActivity;
    }

    public void setExternalOnTouchListener(
            View.OnTouchListener mExternalOnTouchListener) {
        this.mExternalOnTouchListener = mExternalOnTouchListener;
    }

    public void setWebReader(WebReader webReader) {
        mWebReader = webReader;
    }

    /**
     * Needs mActivity, because its videoLayout and loadingView are handed to the client.
     * Fullscreen changes are forwarded to the activity.
     */
    public void setChromeClient() {
        _WebChromeClient = new VideoEnabledWebChromeClient(getContext(),this, mWebReader, mActivity.videoLayout, mActivity.loadingView);
        _WebChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback() {

            @Override
            public void toggledFullscreen(boolean fullscreen) {
                mActivity.toggleldFullscreen(fullscreen);
            }
        });
        setWebChromeClient(_WebChromeClient);
    }

    /**
     * Returning null suppresses the system's contextual action bar for text selection. Long
     * presses are handled through TextSelectionSupport instead.
     */
    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        return null;
    }

    /**
     * The method is looked up by name and invoked with a null receiver because it is static. On
     * API levels without it the exception is swallowed and the call does nothing.
     */
    private void enableSlowWholeDocumentDrawX() {
        try {
            Class<?> testClass = Class.forName("android.webkit.WebView");

            Method method = testClass.getMethod("enableSlowWholeDocumentDraw",
                    boolean.class);
            // Calls the static WebView.enableSlowWholeDocumentDraw(true) where available
            method.invoke(null, true);
        } catch (Exception e) {
        }
    }

    /**
     * Same reflective pattern as enableSlowWholeDocumentDrawX. Any failure is swallowed.
     */
    private void enableWebViewDebug() {
        try {
            Class<?> testClass = Class.forName("android.webkit.WebView");

            Method method = testClass.getMethod("setWebContentsDebuggingEnabled",
                    boolean.class);
            // Calls the static WebView.setWebContentsDebuggingEnabled where available, on for debuggable builds only
            method.invoke(null, (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        } catch (Exception e) {
        }
    }

    public void setChapterLoadingListener(
            ChapterLoadingListener chapterLoadingListener) {
        this.chapterLoadingListener = chapterLoadingListener;
    }

    /**
     * Lays out a vertically scrolling chapter for the Scroll transition: html margins plus an
     * image size cap, with no columns. The four scripts must run in this order, since each relies
     * on the globals defined before it. Example: margins 40 top, 30 left, 40 bottom give
     * "margin:40px 30px 40px 30px", so the left margin is reused as the right one. Float settings
     * are truncated, so 12.7 becomes 12.
     */
    private void paginateScolling() {
        playWaitingStatus("paging......", "paginateScolling ::: ", " from :: paginateScolling.");
        // The page needs at least one stylesheet. If none exists, mySheet is undefined, insertRule
        // throws in the page, and no rule applies.
        String varMySheet = "var mySheet = document.styleSheets[0];";
        // Index 0 puts each new rule ahead of the sheet's existing rules. Later rules of equal
        // specificity in that sheet still win, except line-height, which is marked !important.
        String addCSSRule = "function addCSSRule(selector, newRule) {"
                + "mySheet.insertRule(selector + '{' + newRule + ';}', 0);"
                + "}";
        String insertRule1, insertRule2;
        final int margin = (int) mWebReader.getmReaderSettings().mLeftMargin;
        int marginTop = (int) mWebReader.getmReaderSettings().mTopMargin;
        int marginBottom = (int) mWebReader.getmReaderSettings().mBottomMargin;
        String land = mWebReader.getmReaderSettings().writing_mode;
        float lineheight = mWebReader.getmReaderSettings().mLineHeight;
        String mTextAlign = mWebReader.getmReaderSettings().mTextAlign;
         insertRule1 = "addCSSRule('html', 'margin:" + marginTop + "px " + margin + "px "
                + marginBottom + "px " + margin +"px" + ";"+"text-align: " + mTextAlign + ";"
                + "-webkit-writing-mode:" + land + ";"
                + "line-height: " + lineheight + "em !important; ')";

        insertRule2 = "addCSSRule('img', 'max-height: 100%; max-width: 100%; padding: 0px;')";

        evaluateJs("javascript:" + varMySheet, null);
        evaluateJs("javascript:" + addCSSRule, null);
        evaluateJs("javascript:" + insertRule1, null);
        evaluateJs("javascript:" + insertRule2, null);
        // Set as soon as the scripts are queued, not when they have run. evaluateJavascript
        // returns before the page executes the code.
        loadingFinished=true;
    }

    /**
     * Lays out the chapter as side-by-side columns, one column per page, for the Slide and Curl
     * transitions. The html height is the measured height in CSS pixels: 1920 device px at density
     * 3.0 gives 640px. The column width is the measured width with no density division, and the
     * gap is twice the left margin: width 1080 with margin 30 gives 1080px columns and a 60px gap.
     * The left margin is used as padding on both sides. Before layout the measured sizes are 0.
     */
    private void paginateSliding() {
        playWaitingStatus("paging......", "paginateSliding ::: ", "from :: paginateSliding.");
        String varMySheet = "var mySheet = document.styleSheets[0];";
        String addCSSRule = "function addCSSRule(selector, newRule) {"
                + "mySheet.insertRule(selector + '{' + newRule + ';}', 0);"
                + "}";
        String insertRule1, insertRule2;

        final int margin = (int) mWebReader.getmReaderSettings().mLeftMargin;
        int marginTop = (int) mWebReader.getmReaderSettings().mTopMargin;
        int marginBottom = (int) mWebReader.getmReaderSettings().mBottomMargin;
        String land = mWebReader.getmReaderSettings().writing_mode;
        float lineheight = mWebReader.getmReaderSettings().mLineHeight;
        String mTextAlign = mWebReader.getmReaderSettings().mTextAlign;

        insertRule1 = "addCSSRule('html', 'margin: 0px; padding:" + marginTop + "px "
                + margin + "px "
                + marginBottom + "px "
                + margin + "px;" + " height: " + ((float) getMeasuredHeight() / density)
                + "px; -webkit-column-gap: " + (2 * margin) + "px; " + "-webkit-column-width: "
                + getMeasuredWidth() + "px;" + "text-align: " + mTextAlign + ";"
                + "-webkit-writing-mode:" + land + ";"
                + "line-height: " + lineheight + "em !important; '"
                + ")";

        insertRule2 = "addCSSRule('img', 'max-height: 100%; max-width: 100%; padding: 0px;')";

        /*
         * 添加函数 先定义StyleSheets 在javascript中 再使用addCSSRule方法给StyleSheets追加方法
         * 第一个参数 是css选中标签
         * 第二个参数 是css选中标签 的样式
         */
        evaluateJs("javascript:" + varMySheet, null);
        evaluateJs("javascript:" + addCSSRule, null);
        evaluateJs("javascript:" + insertRule1, null);
        evaluateJs("javascript:" + insertRule2, null);
        loadingFinished=true;
    }


    /**
     * Chooses the post-load script sequence from mFuncMode. It needs setXhtmlContent to have been
     * called, since both branches check htmlContent.
     */
    public void callJs() {
        if (mFuncMode == FunctionMode.RenderingMode) {
            onAnswerManagerJSDoneRendering();
        } else {
            onAnswerManagerJSDonePaging();
        }
    }

    private String htmlContent;

    /**
     * Paging only needs the document size. Nothing runs when no content was set.
     */
    public void onAnswerManagerJSDonePaging() {
        if (!TextUtils.isEmpty(htmlContent)) {
            evaluateJs("javascript: " + "getDocumentSize()", null);
        }
    }

    /**
     * Stops with an IDLE status when no content was set, or when the content lacks the
     * case-sensitive substring "jquery". Otherwise it runs the mark scripts in order, requests the
     * document size, and finally runs markWebShowAllCallback.
     */
    public void onAnswerManagerJSDoneRendering() {

        DebugTagUtil.debug_js_xhtml("章节长度...................");
        if (TextUtils.isEmpty(htmlContent)) {
            pauseStatus("about:blank", "加载空白页？", "from :: onAnswerManagerJSDoneRendering");
            return;
        } else {
            DebugTagUtil.debug_js_xhtml("htmlContent.length() : " + htmlContent.length());
            DebugTagUtil.debug_js_xhtml("章节长度...................");
            if (!htmlContent.contains("jquery")) {
                DebugTagUtil.debug_js_xhtml("@@@@没有包含jquery脚本@@@@");
                pauseStatus("!htmlContent.contains(\"jquery\")", "jquery 呢？", "from :: onAnswerManagerJSDoneRendering");
                return;
            }
            DebugTagUtil.debug_js_timeline("call markAnswer markPhonetic markAudioCallback mkarVideocallBack getDocumentSize.");
        }

        evaluateJs("javascript: " + "markAnswer()", null);

        evaluateJs("javascript: " + "markPhonetic()", null);

        evaluateJs("javascript: " + "markAudioCallback()", null);

        evaluateJs("javascript: " + "markVideoCallback()", null);

        evaluateJs("javascript: " + "markImageCallback()", null);
        evaluateJs("javascript: " + "getDocumentSize()", null);
        evaluateJs("javascript: " + "markWebShowAllCallback()", null);
    }

    public void injectCSS(WebReaderView wv, InputStream inputStream) {
        DebugTagUtil.debug_js_timeline("通过 injectCSS 功能为webview注入通用的css样式.");
        DebugTagUtil.debug_js_timeline("CSS注入在加载之前做了.,如果有什么问题，请用下面的注入.");
    }

    /**
     * Target of the onAnswerManagerJS descriptor sent by startJsAnswerInject.
     */
    public void onAnswerManagerJS() {
        addAnswerManagerJS();
    }

    /*
	 * 从当前页面入口开始加载关键的js脚本，
	 * 这是起始的脚本，需要首先加载.
	 */
    public void startJsAnswerInject() {
        DebugTagUtil.debug_selection("call startJsAnswerInject...");
        // Asks the page to call back into native code with "onAnswerManagerJS". The bridge call is
        // a "jstoobjc:" prefix plus a JSON method descriptor. The native side then loads
        // answer.js, and its onload reports "onAnswerManagerJSDone". This runs through evaluateJs,
        // which falls back to loadUrl below API 19.
        String javaScriptCode = "{\"MethodName\":\"onAnswerManagerJS\",\"MethodArguments\":{}}";
        // The JSON uses only double quotes, so it can sit inside the single-quoted JavaScript
        // string without escaping.
        String callBackToNative = "jsInterface.callNativeMethod('jstoobjc:" + javaScriptCode + "');";
        String scriptAttribute = "javascript: " + callBackToNative;

        evaluateJs(scriptAttribute, null);
    }

    /**
     * Target of the paginationDone descriptor sent by startJQueryInject. It turns off user
     * selection on the root element, then starts loading the word highlight script.
     */
    public void paginationDone() {
        String javascript = "javascript: " + "document.documentElement.style.webkitUserSelect='none'";
        evaluateJs(javascript, null);
        addJQueryJS();
    }

    /**
     * Builds a loader that appends a script element for word.highlights.manager.js to head, or to
     * body when there is no head. The relative name resolves against the page's base URL. When the
     * script loads, the page calls native onWordHighlightManagerJS. With neither head nor body,
     * the callback fires at once without loading. If the file fails to load, onload never fires
     * and no callback arrives.
     */
    private void addWordHighlightManagerJS() {
        String scriptFile = "word.highlights.manager.js";

        String javaScriptCode = "{\"MethodName\":\"onWordHighlightManagerJS\",\"MethodArguments\":{}}";
        String callBackToNative = " jsInterface.callNativeMethod('jstoobjc:" + javaScriptCode + "');";
        /*
		 * javascript code for including javascript file.
		 */
        String javaScriptCode2 = "function includeJSFile()"
                + "{"
                + "function loadScript(url, callback)"
                + "{"
                + "var script = document.createElement('script');"
                + "script.type = 'text/javascript';"
                + "script.onload = function () {"
                + "callback();"
                + "};"
                + "script.src = url;"
                + "if(document.getElementsByTagName('head')[0] || document.getElementsByTagName('body')[0]){"
                + "(document.getElementsByTagName('head')[0] || document.getElementsByTagName('body')[0]).appendChild(script);"
                + "}else { callback(); }" + "}"
                + "loadScript('" + scriptFile + "', function (){" + callBackToNative + "});"
                + "} ; includeJSFile();";

        evaluateJs("javascript: " + javaScriptCode2, null);
    }

    /**
     * Same loader as addWordHighlightManagerJS, but for answer.js, and it reports
     * onAnswerManagerJSDone once the file has loaded.
     */
    private void addAnswerManagerJS() {
        String scriptFile = "answer.js";

        String javaScriptCode = "{\"MethodName\":\"onAnswerManagerJSDone\",\"MethodArguments\":{}}";
        String callBackToNative = " jsInterface.callNativeMethod('jstoobjc:" + javaScriptCode + "');";
        /*
		 * javascript code for including javascript file.
		 */
        String javaScriptCode2 = "function includeJSFile()"
                + "{"
                + "function loadScript(url, callback)"
                + "{"
                + "var script = document.createElement('script');"
                + "script.type = 'text/javascript';"
                + "script.onload = function () {"
                + "callback();"
                + "};"
                + "script.src = url;"
                + "if(document.getElementsByTagName('head')[0] || document.getElementsByTagName('body')[0]){"
                + "(document.getElementsByTagName('head')[0] || document.getElementsByTagName('body')[0]).appendChild(script);"
                + "}else { callback(); }" + "}"
                + "loadScript('" + scriptFile + "', function (){" + callBackToNative + "});"
                + "} ; includeJSFile();";

        evaluateJs("javascript: " + javaScriptCode2, null);
    }

    /**
     * Starts the bridge round trip that ends in paginationDone, which then loads the highlight
     * script.
     */
    public void startJQueryInject() {
        DebugTagUtil.debug_selection("call startJQueryInject...");
        String javaScriptCode = "{\"MethodName\":\"paginationDone\",\"MethodArguments\":{}}";
        String callBackToNative = "jsInterface.callNativeMethod('jstoobjc:" + javaScriptCode + "');";
        String scriptAttribute = "javascript: " + callBackToNative;

        evaluateJs(scriptAttribute, null);
    }


    /**
     * Posts WORKING. It and its three siblings differ only in WorkState: WAITING, BUSY and IDLE.
     * Each logs and posts only when a ChapterLoadingListener is set, and posts only in
     * RenderingMode while the view is visible. Hidden or paging views therefore never drive the
     * status display.
     */
    public void playSooingStatus(String msg, String debug, String from) {
        if (chapterLoadingListener != null) {
            DebugTagUtil.debug_js_timeline(debug + msg);

            if (mFuncMode == FunctionMode.RenderingMode) {
                if (getVisibility() == VISIBLE) {
                    EventBus.getDefault().post(new XStatusEvent(XStatusEvent.WorkState.WORKING, msg, from));
                }
            }
        }
    }

    public void playWaitingStatus(String msg, String debug, String from) {
        if (chapterLoadingListener != null) {
            DebugTagUtil.debug_js_timeline(debug + msg);

            if (mFuncMode == FunctionMode.RenderingMode) {
                if (getVisibility() == VISIBLE) {
                    EventBus.getDefault().post(new XStatusEvent(XStatusEvent.WorkState.WAITING, msg, from));
                }
            }
        }
    }

    public void playBusyStatus(String msg, String debug, String from) {

        if (chapterLoadingListener != null) {
            DebugTagUtil.debug_js_timeline(debug + msg);

            if (mFuncMode == FunctionMode.RenderingMode) {
                if (getVisibility() == VISIBLE) {
                    EventBus.getDefault().post(new XStatusEvent(XStatusEvent.WorkState.BUSY, msg, from));
                }
            }
        }
    }

    /**
     * Used only by the early exits of onAnswerManagerJSDoneRendering.
     */
    private void pauseStatus(String msg, String debug, String from) {
        if (chapterLoadingListener != null) {
            DebugTagUtil.debug_js_timeline(debug + msg);

            if (mFuncMode == FunctionMode.RenderingMode) {
                if (getVisibility() == VISIBLE) {
                    EventBus.getDefault().post(new XStatusEvent(XStatusEvent.WorkState.IDLE, msg, from));
                }
            }
        }
    }

    /**
     * Stores the page's word range on the current PageVO. Bookmark matching in the listener and in
     * getAllBookmarksOfThisChapter uses that range. A first word ID of -1 hides the bookmark view,
     * and nothing in this class shows it again.
     */
    public void didFindFirstAndLastWordsOfPage(int firstWordID, int lastWordID) {
        PageVO pvo = mWebReader.getCurrentPageVo();
        if (pvo != null) {
            pvo.setFirstWordID(firstWordID);
            pvo.setLastWordID(lastWordID);

        }

        if (firstWordID == -1) {
            BookmarkView bv = getBookmarkView();
            if (bv != null) {
                bv.setVisibility(View.GONE);
            }
        }
    }

    public void bookmarkThisPage(String refText) {
        // Keeps at most 20 characters, so a 35-character text keeps its first 20. refText must not
        // be null, because this runs outside the try.
        String ref = (refText.length() > 20) ? refText.substring(0, 20) : refText;
        PageVO pagevo = mWebReader.getCurrentPageVo();

        if (pagevo == null) {
            DebugTagUtil.debug_bookmark("无法添加书签没有 pagevo信息.");
            return;
        } else {
            try {
                BookmarkVO vo = new BookmarkVO();
                String bookid = MD5Util.md5To16(mWebReader.book_url);

                vo.setIndexOfChapter(pagevo.getIndexOfChapter());
                vo.setText(ref);
                vo.setWordID(pagevo.getFirstWordID());
                vo.setBookid(bookid);
                vo.setChaptertitle(mWebReader.getChapterTitle(pagevo.getIndexOfChapter()));
                // Float division: page index 3 with 10 pages gives 0.3. A page count of 0 gives
                // Infinity or NaN instead of throwing.
                float ratio = (float) (pagevo.getIndexOfPage())
                        / (float) ((pagevo.getChapterVO().pageCount));
                vo.setRatio(ratio);
                // The bookmark goes to the store first, then to the chapter's in-memory
                // collection. If the insert throws, the exception is only printed and the
                // collection is left unchanged.
                BookmarkEngine.getInstance(mActivity.getApplicationContext(), bookid)
                        .insertBookmark(vo);
                pagevo.getChapterVO().getBookmarksColl().add(vo);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces the chapter's in-memory bookmarks with what the store holds. It resets the star to
     * off with byUser false, so the listener ignores it, then turns it on if any bookmark falls
     * inside the page's inclusive word range. The bookmark view must already be set.
     */
    public void getAllBookmarksOfThisChapter() {
        PageVO pvo = mWebReader.getCurrentPageVo();
        if (pvo != null) {
            pvo.getChapterVO().getBookmarksColl().clear();
            String bookid = MD5Util.md5To16(mWebReader.book_url);
            int chapterid = pvo.getIndexOfChapter();
            List<BookmarkVO> listBookmarks = BookmarkEngine.getInstance(
                    mActivity.getApplicationContext(), bookid).fetchAllBookmarks(
                    bookid, chapterid);
            pvo.getChapterVO().getBookmarksColl().addAll(listBookmarks);
            getBookmarkView().changeBookMarkStatus(false, false);
            for (BookmarkVO bvo : listBookmarks) {
                if (pvo.getIndexOfChapter() == bvo.getIndexOfChapter()
                        && bvo.getWordID() >= pvo.getFirstWordID()
                        && bvo.getWordID() <= pvo.getLastWordID()) {
                    getBookmarkView().changeBookMarkStatus(true, false);
                }
            }
        }
    }

    public BookmarkView getBookmarkView() {
        return _bookmarkView;
    }

    public void setBookmarkView(BookmarkView _bookmarkView) {
        // The view must be non-null: the listener is attached right away.
        this._bookmarkView = _bookmarkView;
        this._bookmarkView.setListener(_bookmarkViewListener);
    }

    public void getContentFinished(String content) {
        DebugTagUtil.debug_content("获取到的内容为：" + content + ".敬请期待......");
    }

    public void ThemesetCallback(String src) {
        DebugTagUtil.debug_touch("设置主题成功 : " + src);
    }

    public void AlignModeCallback(String src) {
        DebugTagUtil.debug_touch("对齐设置成功 : " + src);
    }

    /**
     * Marks the tap as handled by the page, so the next handleSingleTap skips its hit test, then
     * passes the image source to the listener.
     */
    public void ImageCallback(String src) {
        DebugTagUtil.debug_touch("ImageCallback : " + src);
        setValidWebViewAction(true);
        if (chapterLoadingListener != null) {
            chapterLoadingListener.onImageCallback(src);
        }
    }

    /**
     * Only delegates to addWordHighlightManagerJS.
     */
    public void addJQueryJS() {
        addWordHighlightManagerJS();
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
     * Same flag as ImageCallback. The update string is only logged before the listener refreshes
     * its UI.
     */
    public void answerCallback(String update) {
        DebugTagUtil.debug_js_curl("call answerCallback : " + update);
        setValidWebViewAction(true);
        if (chapterLoadingListener != null) {
            chapterLoadingListener.updateUI();
        }
    }

    /**
     * Only stores the content for the checks in the rendering and paging sequences. It does not
     * load it. A null argument throws at the length call.
     */
    public void setXhtmlContent(final String htmlContent) {
        this.htmlContent = htmlContent;
        DebugTagUtil.debug_js_timeline("测试下，为什么第二次加载的时候不加载data : " + "长度:" + htmlContent.length());
    }


    /**
     * Below API 19 the script goes through loadUrl and the callback is never invoked. From 19 on
     * evaluateJavascript runs it. Callers pass strings starting with "javascript:", which
     * JavaScript parses as a statement label, so the code still runs there.
     */
    public void evaluateJs(String javascript, ValueCallback<String> callback) {
        if (OsUtil.getOSVersion() < Build.VERSION_CODES.KITKAT) {
            loadUrl(javascript);
        } else {
            evaluateJavascript(javascript, callback);
        }
    }

    /**
     * From API 19 on this loads about:blank. onPageFinished then marks loading finished and skips
     * pagination.
     */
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
        evaluateJs("javascript: " + "pauseAllVideoCallback()", null);
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDismiss() {

    }

    /**
     * Returns true when the tap is consumed. While the valid-action flag is set it returns true
     * without clearing the flag. Otherwise an image hit is consumed and only logged, and an anchor
     * posts a table-of-contents XLink carrying the link target. A null or any other result returns
     * false.
     */
    public boolean handleSingleTap(MotionEvent event) {
        if (mValidWebViewAction == false) {
            HitTestResult result = getHitTestResult();
            if (result == null) {
                DebugTagUtil.debug_touch("handleSingleTap :: getHitTestResult return null.");
                return false;
            }

            int type = result.getType();
            if (type == HitTestResult.IMAGE_TYPE) {
                DebugTagUtil.debug_touch("handleSingleTap :: getHitTestResult return IMAGE_TYPE.");
            } else if (type == HitTestResult.SRC_ANCHOR_TYPE) {
                String extra = result.getExtra();
                DebugTagUtil.debug_touch("handleSingleTap :: getHitTestResult return SRC_ANCHOR_TYPE :: " + extra + "...");
                EventBus.getDefault().post(new XLink(XLink.XLinkType._Toc, extra));
            } else {
                DebugTagUtil.debug_touch("handleSingleTap :: getHitTestResult return :" + result);
                return false;
            }
        }
        return true;
    }

    @Override
    public void destroy() {
        // The flag is set before the base destroy, so later loadUrl(String) calls return early.
        // Only that overload checks it.
        isDestroyed = true;
        super.destroy();
    }

    /**
     * setTextSelectionSupport must be called first.
     */
    public void onLongPress(MotionEvent e) {
        mTextSelectionSupport.onLongClick(this);
    }


    public void setTextSelectionSupport(
            TextSelectionSupport textSelectionSupport) {
        this.mTextSelectionSupport = textSelectionSupport;
    }

    /**
     * w and h are the page's document size in CSS pixels. The work runs on the UI thread via the
     * activity, and each branch reports the result through onLoadFinished. Transition types other
     * than Slide, Curl and Scroll produce no count and no callback.
     */
    public void getDocumentSize(final int w, final int h) {
        playSooingStatus("getDocumentSize", "getDocumentSize:::", "from :: getDocumentSize");

        if (mWebReader.getmReaderSettings().transitionType == RenderSettings.PageTransition.Slide
                || mWebReader.getmReaderSettings().transitionType == RenderSettings.PageTransition.Curl) {
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    int scrollRange = WebReaderView.this.computeHorizontalScrollRange();
                    int marginLeft = (int) mWebReader.getmReaderSettings().mLeftMargin;
                    int marginRight = (int) mWebReader.getmReaderSettings().mRightMargin;
                    int mycw = WebReaderView.this.getMeasuredWidth();
                    int jsw = (int) (w * density);
                    // Rounds the width in device pixels divided by the view width to the nearest
                    // integer. Example: w=1800 at density 3 gives 5400, and 5400/1080=5.0 gives 5.
                    // 5300/1080≈4.91 gives floor(5.41)=5. Margins and scrollRange are only logged.
                    pageCount = (int) Math.floor(0.5 + ((float) jsw / (float) (mycw)));
                    DebugTagUtil.debug_bookmark("getDocumentSize::jsw ::" + jsw + "; scrollRange :: " + scrollRange + "; pageCount ::" + pageCount);

                    if (chapterLoadingListener != null) {
                        chapterLoadingListener.onLoadFinished(pageCount);
                    }
                }
            });

        } else if (mWebReader.getmReaderSettings().transitionType == RenderSettings.PageTransition.Scroll) {
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    int scrollRange = WebReaderView.this.computeVerticalScrollRange();
                    int mych = WebReaderView.this.getMeasuredHeight();
                    int margTop = (int) mWebReader.getmReaderSettings().mTopMargin;
                    int margBottom = (int) mWebReader.getmReaderSettings().mBottomMargin;
                    int jsh = (int) (h * density);
                    // Uses the view's scroll range, not the reported h, divided by the height left
                    // after the top and bottom margins. Example: scrollRange=3000, mych=1200,
                    // margins 100+100 gives 3000/1000=3.0, which ceil keeps as
                    // 3. The margins must leave a positive height. At zero the float division
                    // yields infinity, and the cast turns that into Integer.MAX_VALUE.
                    pageCount = (int) Math.ceil((float) (scrollRange) / (mych - margTop - margBottom));
                    DebugTagUtil.debug_bookmark("getDocumentSize::jsh ::" + jsh + "; scrollRange :: " + scrollRange + "; pageCount ::" + pageCount);
                    if (chapterLoadingListener != null) {
                        chapterLoadingListener.onLoadFinished(pageCount);
                    }
                }
            });

        }
    }


    /**
     * Set through the setWebChromeClient override. isVideoFullscreen and notifyVideoEnd use it.
     */
    private VideoEnabledWebChromeClient videoEnabledWebChromeClient;


    /**
     * False when no video-capable chrome client was installed.
     */
    public boolean isVideoFullscreen() {
        return videoEnabledWebChromeClient != null && videoEnabledWebChromeClient.isVideoFullscreen();
    }

    /**
     * JavaScript is re-enabled whenever a client is set. A video-capable client is also
     * remembered, whichever setter installed it.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void setWebChromeClient(WebChromeClient client) {
        getSettings().setJavaScriptEnabled(true);

		/*
		 * Keep a reference to a VideoEnabledWebChromeClient so the
		 * JavascriptInterface can hide its custom view when a video ends.
		 */
        if (client instanceof VideoEnabledWebChromeClient) {
            videoEnabledWebChromeClient = (VideoEnabledWebChromeClient) client;
        }

        super.setWebChromeClient(client);
    }

    /**
     * Each load entry point registers the bridge object before loading, so the first page load can
     * already see it.
     */
    @Override
    public void loadData(String data, String mimeType, String encoding) {
        addJsInterface();
        super.loadData(data, mimeType, encoding);
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        addJsInterface();
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        addJsInterface();
        super.loadUrl(url, additionalHttpHeaders);
    }

    /**
     * Returns silently after destroy. A NullPointerException thrown by the base load is caught and
     * printed rather than propagated.
     */
    @Override
    public void loadUrl(String url) {

        if (isDestroyed) {
            return;
        }

        try {
            addJsInterface();
            super.loadUrl(url);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Registered under the global name _VideoEnabledWebView. The bridge calls built in this class
     * use a different global, jsInterface.
     */
    private void addJsInterface() {
        if (!addedJavascriptInterface) {
            addJavascriptInterface(new JavascriptInterface(), "_VideoEnabledWebView");
            addedJavascriptInterface = true;
        }
    }

    /**
     * Bridge methods run on a WebView background thread. notifyVideoEnd therefore posts to the
     * main looper before hiding the custom view, which touches views. Only methods carrying the
     * annotation can be called from the page on API 17 and later.
     */
    public class JavascriptInterface {
        @android.webkit.JavascriptInterface
        public void notifyVideoEnd() {
            Log.d("___", "GOT IT");
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (videoEnabledWebChromeClient != null) {
                        videoEnabledWebChromeClient.onHideCustomView();
                    }
                }
            });
        }
    }

    class MyWebViewClient extends WebViewClient {

        Context mContext;

        public MyWebViewClient(Context context) {
            this.mContext = context;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            DebugTagUtil.debug_global("shouldOverrideUrlLoading :: " + url);
            if (url.startsWith("file://")) {
                mActivity.gotoChapter(url);

            } else if (url
                    .startsWith("http://www.ebookhost.example/DigitalLibrary/ajax.aspx?")) {
                mActivity.openAnnotation(url);
            } else {
                mActivity.openOtherUrl(url);
            }
            return true;
        }

        /**
         * Starts a load cycle: loadingFinished goes false, a BUSY status is posted, and the
         * listener is told loading began.
         */
        public void onPageStarted(final WebView view, final String url,
                                  Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            loadingFinished = false;

            playBusyStatus("Loading......", "onPageStarted :: " + url, "from :: onPageStarted");
            if (chapterLoadingListener != null) {
                chapterLoadingListener.onLoadStarted();
            }
        }

        /**
         * A blank page (matched case-insensitively) only marks loading finished. Otherwise the
         * pagination CSS for the current transition is injected. For other transition types
         * nothing is injected and loadingFinished stays false.
         */
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            DebugTagUtil.debug_js_timeline("MyWebViewClient  ::  onPageFinished");
            if (url.equalsIgnoreCase("about:blank")) {
                loadingFinished = true;
            } else {
                if (mWebReader.getmReaderSettings().transitionType == RenderSettings.PageTransition.Curl
                        || mWebReader.getmReaderSettings().transitionType == RenderSettings.PageTransition.Slide) {
                    paginateSliding();
                } else if (mWebReader.getmReaderSettings().transitionType == RenderSettings.PageTransition.Scroll) {
                    paginateScolling();
                }
            }

        }
    }
}
