/*
 * Hosts an EPUB reader view that shows chapters as HTML in a pool of web views. A rendering task
 * reads the book with epublib, copies its resources into a per-book directory, builds the chapter
 * list, and then serves a priority queue of chapter-load requests. Each chapter is loaded into one
 * of three display slots, chosen by chapter index modulo 3. Two hidden web views run alongside:
 * one measures each chapter's exact page count, the other reads back each page's text, each fed by
 * its own queue and storing results through a pagination engine. Page jumps wait in a command
 * queue that is drained on the UI thread, which scrolls the active view by whole pages and then
 * reports position, reading progress and media events. Taps, flings, text selection, notes and
 * setting changes are routed from the gesture detector and the page script back into these same
 * queues.
 */
package com.school.reader.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Picture;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import com.school.reader.activity.EpubReaderActivity;
import com.school.reader.bean.PaginationAccurate;
import com.school.reader.bean.PaginationContent;
import com.school.reader.bean.PaginationCursory;
import com.school.reader.bean.RowData;
import com.school.reader.bean.Selection;
import com.school.reader.event.XStatusEvent;
import com.school.reader.interfacer.ITask;
import com.school.reader.interfacer.ReaderController;
import com.school.reader.interfacer.ReaderListener;
import com.school.reader.marker.TextSelectionSupport;
import com.school.reader.model.BookWrap;
import com.school.reader.pagecurl.FlipAnimationView;
import com.school.reader.popupwindow.SelectionPopup;
import com.school.reader.scheduler.CommandingTask;
import com.school.reader.scheduler.PendingTask;
import com.school.reader.scheduler.SingleContentTask;
import com.school.reader.settings.GlobalSettings;
import com.school.reader.settings.RenderSettings;
import com.school.reader.timer.TimerSchedulerTask;
import com.school.reader.vo.ChapterVO;
import com.school.reader.vo.PageVO;
import com.school.utils.DebugTagUtil;
import com.school.utils.OsUtil;
import com.alrovia.downloder.FileDownloader;
import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.PriorityBlockingQueue;
import android.text.format.Formatter;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import com.school.reader.engine.PaginationEngine;
import com.school.reader.scheduler.ParallelTask;
import com.school.reader.timer.TimerScheduler;
import com.school.utils.MD5Util;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import static com.school.utils.DebugTagUtil.debug_callback;
import static com.school.utils.DebugTagUtil.debug_content;
import static com.school.utils.DebugTagUtil.debug_js_timeline;
import static com.school.utils.DebugTagUtil.debug_js_xhtml;
import static com.school.utils.DebugTagUtil.debug_openbook;
import static com.school.utils.DebugTagUtil.debug_reader;
import static com.school.utils.DebugTagUtil.debug_timer;
import android.content.Intent;
import android.widget.PopupWindow.OnDismissListener;
import com.school.reader.activity.ImageViewActivity;
import com.school.reader.interfacer.ChapterLoadingListener;
import com.school.reader.pagecurl.FlipAnimationView.PageProvider;
import com.school.reader.scheduler.CommandingTask.CommandingTaskType;
import com.school.reader.scheduler.PendingTask.PendingTaskType;
import com.school.reader.scheduler.SingleContentTask.SingleContentTaskType;
import com.school.reader.settings.RenderSettings.PageTransition;
import com.school.reader.vo.ChapterVO.ChapterState;
import com.alrovia.bean.VedioBean;
import com.alrovia.util.AudioPlayer;
import com.alrovia.util.VideoPlayer;
import java.util.Iterator;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import com.school.utils.ResourceUtil;
import com.school.utils.ZipUtil;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.LinkedList;
import nl.siegmann.epublib.ReaderConst;
import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.domain.TOCReference;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Pair;
import android.widget.Toast;
import com.alrovia.R;
import java.util.Collection;
import nl.siegmann.epublib.domain.Resources;
import nl.siegmann.epublib.service.MediatypeService;
import taobe.tec.jcc.JChineseConvertor;
import android.animation.ObjectAnimator;
import android.webkit.WebView;
import com.school.reader.bean.ReadingProgress;
import com.school.reader.engine.ReadingProgressEngine;
import com.alrovia.bean.XAudioEvent;
import com.alrovia.bean.XVideoEvent;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.PictureDrawable;
import android.view.Surface;
import com.school.reader.pagecurl.FlipAnimationPage;
import com.school.utils.BitmapUtils;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.TextView;
import com.school.reader.bean.SelectionColor;
import com.school.reader.engine.SelectionEngine;
import com.school.reader.event.XEvent;
import com.school.reader.interfacer.IFanyi;
import com.school.reader.popupwindow.QuickAction;
import com.school.reader.vo.BookmarkVO;
import com.school.utils.Utility;
import com.alrovia.bean.ResultMark;
import com.alrovia.util.DialogUtil;
import nl.siegmann.epublib.util.StringUtil;
import com.school.reader.interfacer.IDownloadNotify;
import com.alrovia.SCApplication;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.util.Logger;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import java.io.FileInputStream;
import nl.siegmann.epublib.epub.EpubReader;

@SuppressLint({"NewApi", "ClickableViewAccessibility", "Recycle", "HandlerLeak", "SetJavaScriptEnabled", "InflateParams"})
public class WebReader extends RelativeLayout implements ReaderController,
        FlipAnimationView.PageProvider, PopupWindow.OnDismissListener {
    // Equals 30 * 1024 = 30720. canPendingOthers applies the same 30720-byte ceiling through its
    // own local maxCacheSize, so the two values stay in step only by hand.
    public static final int HTML_CACHE_SIZE = 30 * 1024;

    // Equals 20 * 1024 = 20480. This is the chapter length at which htmlSplitter starts splitting
    // and the fragment size it aims for, although that method writes the number out as literals
    // instead of reading this constant.
    public static final int HTML_SIZE = 20 * 1024;

    // Number of display slots. It sizes mTextSelectionSupports, while mWebViews, mWebViewIndices,
    // the slot loops and getSlot's modulo use a literal 3, so all of them must agree.
    private static final int mWebReaderViewSlots = 3;

    // Message codes understood by mCurrentUIHandler. Each must be distinct, because the handler's
    // switch dispatches on msg.what alone.
    private static final int HANDLER_SHOW = 3;

    private static final int HANDLER_HIDE = 4;

    private static final int HANDLER_FLUSH = 5;

    private static final int HANDLER_OK = 6;

    private static final int HANDLER_CURL_INIT = 10;

    // must be Comparable or insertion throws ClassCastException.
    private PriorityBlockingQueue<PendingTask> mRenderingQueue = new PriorityBlockingQueue<PendingTask>();

    // Drained by PaginatingTask on a background thread. Each entry asks for one chapter to be laid
    // out in mWebViewPaginating so that its exact page count can be recorded.
    private PriorityBlockingQueue<PendingTask> mPaginatingQueue = new PriorityBlockingQueue<PendingTask>(); // 装载跟章节分页有关的任务

    // Drained by ContentingTask. Each entry asks for one chapter to be loaded into
    // mWebViewContnetPaging so that the text of its pages can be read back.
    private PriorityBlockingQueue<PendingTask> mPagiContentingQueue = new PriorityBlockingQueue<PendingTask>(); // 装载跟推算内容的任务

    // Page-jump commands. Unlike the other queues, this one is read with the non-blocking poll in
    // pollCommandingTask8Exec on the UI thread, so commands simply wait here until a flush drains
    // them.
    private PriorityBlockingQueue<CommandingTask> mCommandingQueue = new PriorityBlockingQueue<CommandingTask>();

    // Requests to read the text of one page, taken one at a time by ContentGetingTask and chained
    // page by page through getAllColumsText.
    private PriorityBlockingQueue<SingleContentTask> mSingleContentQueue = new PriorityBlockingQueue<SingleContentTask>(); // 推算单张内容的任务

    // Set by casting the constructor's context, so this view can only be created inside an
    // EpubReaderActivity; any other context throws ClassCastException in the constructor.
    private EpubReaderActivity activity;

    private FileDownloader downloader;

    // Display slot currently shown. It stays null until the first resetWebView runs on the UI
    // thread, and both pageNavigation overloads do nothing while it is null.
    private WebReaderView mWebView; // 显示的数据（在webview中显示）

    private ContentingTask mContentingTask; // 该线程将分页数据分发给ContentGetingTask

    private ContentGetingTask mContentGetingTask; // 单一内容获取，请注意，从分页数据中获取内容受该线程控制

    private PaginatingTask mPaginatingTask; // 创建分页数据的任务

    private RenderingTask mRenderingTask; // 加载小说内容的任务

    // True while exact pagination is running. gotoPage, getChapterIndex(int), getPageIndex and
    // gotoPercent refuse to map global page numbers while it is set, since those mappings read
    // per-chapter counts that pagination is still writing.
    private boolean mPaginating = true;

    // Makes startPaginationAcc run its body once. rePaginating clears it, so the next foreground
    // chapter load starts exact pagination again.
    private boolean mPaginationStart = false;// 分页操作开始

    // Same one-shot guard for startPagiContenting, also cleared by rePaginating.
    private boolean mPagiContentingStart = false;

    // Lets startPaginationCurse run one estimation thread at a time. paginationCurse sets it back
    // to false when it notifies the listener.
    private boolean mPaginatingCurse = false;

    // Makes the first-page or last-page toast appear once per navigation; both pageNavigation
    // overloads reset it to false.
    private boolean mPageNavigationUnReachableAlerted = false; // 跳页提示

    // initTouchAreas fills entry 0 with the right fifth of the screen and sets entry 1 to a
    // zero-size Rect, which contains no point, so only entry 0 turns pages forward.
    private Rect[] mNextPageArea = new Rect[]{new Rect(), new Rect()}; // 两块下一页触控区

    // Mirror of mNextPageArea: entry 0 covers the left fifth of the screen and entry 1 is
    // zero-size.
    private Rect[] mPreviousPageArea = new Rect[]{new Rect(), new Rect()}; // 两块前一页触控区

    // Central region, half the screen wide and half as tall. A single tap inside it asks the
    // listener to show the toolbar.
    private Rect mCallToolbarArea = new Rect(); // 菜单触控区

	// Three display web views. Chapter c is loaded into slot c % 3 (getSlot), so any chapter and
	// its two neighbours occupy different slots.
	private WebReaderView[] mWebViews = new WebReaderView[3];

    // Hidden view in which whole chapters are laid out only to learn their exact page counts.
    private WebReaderView mWebViewPaginating;

    // Hidden view that is scrolled through a chapter page by page to read back the text of each
    // page.
    private WebReaderView mWebViewContnetPaging;

    private TextSelectionSupport mTextSelectionSupport;

    private TextSelectionSupport mTextSelectionSupportPaginating;

    private TextSelectionSupport mTextSelectionSupportContnetPaging;

    // Selection support for each display slot, paired with mWebViews by index. resetWebView copies
    // the active one into mTextSelectionSupport.
    private TextSelectionSupport[] mTextSelectionSupports = new TextSelectionSupport[mWebReaderViewSlots]; // TextSelectionSupport组

    // Filled with -1 by onFinishInflate and rePaginating. resetWebView, the rendering loop and
    // applyRuntimeSetting write a chapter index here, and resetChapterStateWithChapterIndex treats
    // any chapter not listed as no longer loaded.
    private int[] mWebViewIndices = new int[3]; // webview index 与 chapter index 对应, -1 为空闲

    protected SelectionPopup mContextMenu;

    // Pixels per density-independent pixel. The page script works in CSS pixels, so sizes sent to
    // it are divided by this value and coordinates coming back from it are multiplied by it.
    protected float density;

    // Built in onFinishInflate from mGestureListener and fed by mTouchListener for every display
    // slot.
    private GestureDetector mGestureDetector;

    // =========阅读器参数设定========
    private RenderSettings mReaderSettings;

    // ==========书籍参数==========
    public String book_url = "";

    // Per-book working directory made by the rendering task. Images, fonts, styles and poster
    // images are copied into it.
    private String basePath;

    private String baseUrl = "";

    // Overwritten by loadChapter with the input encoding of the chapter it loads; the two hidden
    // views reuse whatever value was set last.
    private String encoding = "utf-8";

	// Listener used to notify user of reader state.
	private ReaderListener readerListener;

    // Read and written from the UI thread and from the background tasks and their load callbacks.
    public int mCurChapter = 0; // current chapter index 当前章节索引

    // Zero-based page within mCurChapter. pageNavigation clamps it into 0..mMaxPage-1, and it is
    // clamped again when pagination shows the chapter has fewer pages.
    public int mCurPage = 0; // current page index 当前页码索引

	// Page count of mCurChapter as last read through getMaxPage. It is set to 1 before every
	// cross-chapter jump, so no stale count is used until the new chapter is measured.
	private int mMaxPage = 1;

    // Set by pageNavigation and cleared by commandPollFinished 150 ms after the command queue is
    // drained, and also by rePaginating. While it is set, further pageNavigation calls are
    // ignored.
    private boolean mPageNavigating = false; // flag to disable clicking when navigating 正在跳转的标识

    // Makes the first-open block in RenderingTask, which loads the starting chapter and reports
    // onBookReady, run only once.
    private boolean mBookReady = false;

    public BookWrap mBookWrap = new BookWrap(); // 书籍基础信息

    /*
     * 保存这些分页的结果
     */
    private SparseArray<PaginationAccurate> mPagePaginationAccurate = new SparseArray<PaginationAccurate>();

	/**
	 * 用来记录每个章节的分页时光标以及页数
	 */
	private SparseArray<PaginationCursory> mPagePaginationCursory = new SparseArray<PaginationCursory>();

    // Per-page text records by chapter index, loaded in resetPagePagination.
    // generatePaignationContent keeps only the latest page of each chapter here.
    private SparseArray<PaginationContent> mPagePaginationContent = new SparseArray<PaginationContent>();

	/**
	 * 闸门，是否允许内部触碰式手势？
	 */
	private boolean mUsingInternalGestureDetector = true;

    // Page-curl overlay. initFlipAnimationView creates it lazily, only in Curl mode, and
    // rePaginating removes it again through resetFlipAnimationView.
    private FlipAnimationView mFlipAnimationView = null;

    // Switched off by onLowMemory. While it is false, canPendingOthers refuses to preload
    // neighbouring chapters and the page-text chain stops at its next step.
    private boolean cacheEnabled = true;

    // Updated by setTransitionType when the transition setting changes. Gesture handling and
    // paging read mReaderSettings.transitionType instead.
    RenderSettings.PageTransition transitionType = RenderSettings.PageTransition.Scroll;

    // Handed to every display slot. Returning the detector's result tells the web view whether the
    // gesture was consumed.
    private OnTouchListener mTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return mGestureDetector.onTouchEvent(event);
        }
    };

    // Maps raw gestures to reader actions. It only receives events because mTouchListener feeds
    // mGestureDetector.
    private GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            DebugTagUtil.debug_selection("WebReader::onDown." );
            return super.onDown(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            DebugTagUtil.debug_selection("WebReader::onSingleTapConfirmed." );
            // While GlobalSettings.HIGHLIGHT_S is set, single taps are not turned into page turns
            // and the tap is reported as unconsumed.
            if (!GlobalSettings.HIGHLIGHT_S)
            {
                return handleSingleTap(e);
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            // In Curl mode a scroll only reveals the curl overlay if it is hidden, and is reported
            // as consumed.
            if (mReaderSettings.transitionType == RenderSettings.PageTransition.Curl) {
                if (mFlipAnimationView != null && mFlipAnimationView.getVisibility() == View.INVISIBLE) {
                    mFlipAnimationView.setVisibility(View.VISIBLE);
                }
                return true;
            }
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            DebugTagUtil.debug_selection("WebReader::onSingleTapUp." );
            if (mReaderSettings.transitionType == RenderSettings.PageTransition.Curl) {
                if (mFlipAnimationView != null && mFlipAnimationView.getVisibility() == View.INVISIBLE) {
                    mFlipAnimationView.setVisibility(View.VISIBLE);
                }
                return true;
            }
            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            DebugTagUtil.debug_selection("WebReader::onFling." );
            // Flings always report consumed. Curl mode only reveals the overlay; the other modes
            // turn the page through the outer onFling unless highlighting is on.
            if (mReaderSettings.transitionType == RenderSettings.PageTransition.Curl) {
                if (mFlipAnimationView != null && mFlipAnimationView.getVisibility() == View.INVISIBLE) {
                    mFlipAnimationView.setVisibility(View.VISIBLE);
                }
            } else {
                if (!GlobalSettings.HIGHLIGHT_S)
                {
                    WebReader.this.onFling(e1, e2, velocityX, velocityY);
                }

            }
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
            DebugTagUtil.debug_touch("WebReader . onShowPress.");
        }

        @Override
        public void onLongPress(MotionEvent e) {
            try {
                DebugTagUtil.debug_touch("WebReader . onLongPress.");
                // Long presses are handed to the active web view. Before the first resetWebView
                // the active view is null, and the resulting exception is only logged.
                getActivieWebView().onLongPress(e);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            DebugTagUtil.debug_touch("WebReader . onDoubleTap.");
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            DebugTagUtil.debug_touch("WebReader . onDoubleTapEvent.");
            return super.onDoubleTapEvent(e);
        }
    };

    public RenderSettings.PageTransition getTransitionType() {
        return transitionType;
    }

    public void setTransitionType(RenderSettings.PageTransition transitionType) {
        this.transitionType = transitionType;
    }

    public boolean onFling(android.view.MotionEvent e1, android.view.MotionEvent e2, float velocityX, float velocityY) {

        // The cast binds before the division, so the distance is truncated to whole pixels and
        // then integer-divided by 100. A 250 px drag to the right gives 2 and goes back a page, a
        // 150 px drag to the left gives -1 and goes forward, and anything shorter than 100 px
        // gives 0 and does nothing. Scroll mode uses the vertical distance the same way. Curl only
        // arrives here from outside callers, since the gesture listener does not forward it.
        if (mReaderSettings.transitionType == RenderSettings.PageTransition.Slide
                || mReaderSettings.transitionType == RenderSettings.PageTransition.Curl) {
            float x1 = e1.getX();
            float x2 = e2.getX();
            int sample = (int) (x2 - x1) / DECISION_FLING_HORIZONTAL;
            if (sample > 0) {
                previousPage();
            } else if (sample < 0) {
                nextPage();
            }
        } else if (mReaderSettings.transitionType == RenderSettings.PageTransition.Scroll) {
            float y1 = e1.getY();
            float y2 = e2.getY();
            int sample = (int) (y2 - y1) / DECISION_FLING_HORIZONTAL;
            if (sample > 0) {
                previousPage();
            } else if (sample < 0) {
                nextPage();
            }
        }
        return true;
    }

    public void emulateBookmarkClick(int who) {
        // Sends a synthetic tap at (0, 0), timestamped 100 ms after its down time, to every
        // BookmarkView child. Only ACTION_UP is handled; any other value of who does nothing.
        for (int i = 0; i < this.getChildCount(); i++) {
            final View v = this.getChildAt(i);
            if (v.getClass() == BookmarkView.class) {
                long downTime = SystemClock.uptimeMillis();
                long eventTime = SystemClock.uptimeMillis() + 100;
                float x = 0.0f;
                float y = 0.0f;
                int metaState = 0;
                MotionEvent motionEvent;
                if (who == MotionEvent.ACTION_UP) {
                    motionEvent = MotionEvent.obtain(downTime, eventTime, who, x, y, metaState);
                    ((BookmarkView) v).onSingleTapConfirmed(motionEvent);
                }
            }
        }
    }

    // page-turn areas.
    public boolean handleSingleTap(MotionEvent e) {
        // Checks run in order. Curl mode consumes the tap. Next, the active web view may claim it,
        // in which case false is returned and nothing else is tried. Then come a tap inside a
        // BookmarkView child, the toolbar area and the page-turn strips. With the 1080 x 1920
        // areas worked out in initTouchAreas, a tap at (100, 200) goes back a page, and one at
        // (500, 300) hits nothing and returns false.
        DebugTagUtil.debug_touch("WebReader . handleSingleTap");

        if (mReaderSettings.transitionType == RenderSettings.PageTransition.Curl) {
            if (mFlipAnimationView != null && mFlipAnimationView.getVisibility() == View.INVISIBLE) {
                mFlipAnimationView.setVisibility(View.VISIBLE);
            }
            return true;
        }
        try {
            WebReaderView webreaderView = getActivieWebView();
            if (webreaderView == null) {
                return false;
            }
            if (webreaderView.handleSingleTap(e)) {
                return false;
            }

            for (int i = 0; i < this.getChildCount(); i++) {
                final View v = this.getChildAt(i);

                // Child bounds are in this layout's coordinates, the same space as the event. The
                // class test is exact, so only BookmarkView itself, not a subclass, takes the tap.
                Rect rect = new Rect(v.getLeft(), v.getTop(), v.getRight(),
                        v.getBottom());
                if (rect.contains((int) e.getX(), (int) e.getY())) {
                    if (v.getClass() == BookmarkView.class) {
                        ((BookmarkView) v).onSingleTapConfirmed(e);
                        return true;
                    }
                }
            }

            int xPos = (int) e.getX();
            int yPos = (int) e.getY();

            if (mCallToolbarArea.contains(xPos, yPos)) {
                if (readerListener != null) {
                    readerListener.onShowToolbar();
                }
                return true;
            }
            int index = 0;
            for (index = 0; index < mPreviousPageArea.length; index++) {
                if (mPreviousPageArea[index].contains(xPos, yPos)) {
                    DebugTagUtil.debug_touch("call previousPageImpl");
                    previousPage();
                    return true;
                }
            }
            for (index = 0; index < mNextPageArea.length; index++) {
                if (mNextPageArea[index].contains(xPos, yPos)) {
                    nextPage();
                    return true;
                }
            }

            return false;
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return false;
    }

    public List<RowData> getmContentDetails() {
        return mBookWrap.mContentDetails;
    }

    public List<ChapterVO> getmValidContentDatails() {
        return mBookWrap.mChapterList;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setReaderListener(ReaderListener readerListener) {
        this.readerListener = readerListener;
    }

    public ReaderListener getReaderListener() {
        return readerListener;
    }

    public RenderSettings getmReaderSettings() {
        return mReaderSettings;
    }

    // Busy and idle states are broadcast over EventBus as an XStatusEvent rather than shown here;
    // from only labels where the change came from.
    protected void showProgressDialog(XStatusEvent.WorkState state, String status, String from) {
        EventBus.getDefault().post(new XStatusEvent(state, status, from));
    }

    // Watchdog registered by initTimer. Each tick hops to the UI thread, counts how long the
    // current chapter has been ready and snaps the active view back onto a page boundary.
    private TimerSchedulerTask timerSchedulerTask;

    // Static, so it is shared by every WebReader instance. It is reset to 0 whenever the current
    // chapter is not ready.
    static int timerCount = 0;

    // Created in the constructor on the constructing thread's looper, and used to run UI work
    // posted from background threads.
    private final Handler mCurrentUIHandler;

    // Pixels of travel per page step in onFling. It applies to horizontal travel in Slide and Curl
    // mode and to vertical travel in Scroll mode.
    final int DECISION_FLING_HORIZONTAL = 100;

    // Obtained in initTimer; getSystemAvaialbeMemorySize needs it.
    private ActivityManager mActivityManager = null;

    // Counts the paragraphs htmlSplitter examines; reset to 0 at the start of each call.
    int counter = 0;

    // Selects which decorated page extraDoDisplayString produces: true loads the minified answer
    // script, false its source version.
    private boolean isRelease = true;

    // PageVO objects created by generatePageVO, one per chapter and page pair. rePaginating clears
    // the list, since page boundaries move.
    private ArrayList<PageVO> mPageVoList = new ArrayList<>();

    // Captured Picture per chapter index. getBufferPicture fills it, and resetPicture empties it
    // when a chapter leaves its slot or on re-pagination.
    SparseArray<Picture> mips = new SparseArray<>();

    // record current selection, for all the selection actions later config it correctly.
    private Selection mCurrentSelection = null;

    // Stops showContextMenu from opening a second popup; onDismiss clears it.
    protected boolean mContextMenuVisible = false;

    // One shared runnable. Callers set its web view and chapter index and then post it. It reads
    // those fields only when it runs, so it uses the values set last.
    private SelectionInPageRunnerRunnable mSetSelectionInPageRunner = new SelectionInPageRunnerRunnable();

    // Bookmark indicator at the top right, shared by all three display slots.
    private BookmarkView _bookmarkView;

    public WebReader(Context context) {
        this(context, null);

    }

    public WebReader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void disableHardwareAcc() {
    }

    // Requested orientation saved by lockRotation and restored by unlockRotation.
    int mOrientation;

    public WebReader(Context context, AttributeSet attrs, int defStyle) {
        // Builds the two hidden views, the three display slots and the bookmark, in that order.
        // Later children draw on top, so the bookmark sits above every web view. mReaderSettings
        // and the gesture detector are created in onFinishInflate, not here, so the view must be
        // inflated before settings or gestures are used.
        super(context, attrs, defStyle);
        mCurrentUIHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Hides the whole reader while a chapter loads; arg1 carries the chapter index
                    // for the listener.
                    case HANDLER_HIDE:
                        DebugTagUtil.debug_prompt("mCurrentUIHandler :: HANDLER_HIDE .");
                        WebReader.this.setVisibility(INVISIBLE);
                        if (readerListener != null) {
                            readerListener.onChapterLoading(msg.arg1);
                        }
                        break;
                    case HANDLER_SHOW:
                        WebReader.this.setVisibility(VISIBLE);
                        break;
                    // Drains the command queue on the UI thread, so a jump requested from a
                    // background load callback through flushWebView still scrolls on the right
                    // thread.
                    case HANDLER_FLUSH:
                        WebReader.this.pollCommandingTask8Exec();
                        break;
                    case HANDLER_OK:
                        showProgressDialog(XStatusEvent.WorkState.IDLE, "Running......", "from :: HANDLER_OK. ");
                        break;
                    // Builds the curl overlay only in Curl mode; Slide and Scroll need nothing.
                    // msg.obj carries the chapter index, which this case does not read.
                    case HANDLER_CURL_INIT:
                        if (mReaderSettings.transitionType == RenderSettings.PageTransition.Curl) {
                            initFlipAnimationView();
                        } else if (mReaderSettings.transitionType == RenderSettings.PageTransition.Slide) {

                        } else if (mReaderSettings.transitionType == RenderSettings.PageTransition.Scroll) {

                        }
                        break;
                    default:
                        break;
                }
            }
        };

        timerSchedulerTask = new TimerSchedulerTask(new ITask() {
            @Override
            public void execute() {
                try {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // timerCount grows by one per tick while the current chapter is ready
                            // and drops to 0 when it is not. From the tenth consecutive ready tick
                            // on, every tick posts an idle status.
                            timerCount++;
                            boolean chapterReady = isChapterReady(mCurChapter);
                            if (!chapterReady) {
                                timerCount = 0;
                            } else {
                                if (timerCount >= 10) {
                                    showProgressDialog(XStatusEvent.WorkState.IDLE, "", "from :: timerSchedulerTask " + timerCount);
                                }
                            }
                            WebReaderView wv = getActivieWebView();
                            if (wv != null) {
                                int pos = 0;
                                int posx = 0;
                                int posy = 0;
                                // realign the active page when the scroll offset is not on a page boundary
                                if (mReaderSettings.transitionType == RenderSettings.PageTransition.Slide || mReaderSettings.transitionType == RenderSettings.PageTransition.Curl) {
                                    // Example: a width of 1080 and mCurPage 2 give a target of
                                    // 2160. A scroll offset of 2100 leaves remainder 1020 and is
                                    // snapped to 2160. An offset of 1080 is on a boundary and is
                                    // left alone, even though it is not the current page.
                                    pos = wv.getScrollX();
                                    posx = mCurPage * wv.getMeasuredWidth();
                                    if (pos % wv.getMeasuredWidth() != 0) {
                                        wv.scrollTo(posx, posy);
                                    }
                                } else if (mReaderSettings.transitionType == RenderSettings.PageTransition.Scroll) {
                                    pos = wv.getScrollY();
                                    posy = mCurPage * wv.getMeasuredHeight();
                                    if (pos % wv.getMeasuredHeight() != 0) {
                                        wv.scrollTo(posx, posy);
                                    }
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    // This catch covers only the hand-off to runOnUiThread; exceptions inside the
                    // posted runnable are not caught here.
                    e.printStackTrace();
                    if (readerListener != null) {
                        readerListener.onBookError("阅读出现问题，不负责任的退出了！");
                    }
                }
            }
        }, -1);

        // Registration lets the onEventMainThread methods below receive flip-view events; destroy
        // unregisters.
        EventBus.getDefault().register(this);
        activity = (EpubReaderActivity) context;
        downloader = FileDownloader.createFileDownloader(context);
        density = getContext().getResources().getDisplayMetrics().density;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        // 分页用的WebReaderView
        WebReaderView paginatingView = new WebReaderView(context.getApplicationContext());
        mWebViewPaginating = paginatingView;
        mWebViewPaginating.setmActivity(activity);
        // clearCache(true) empties the WebView cache, which is shared by every WebView in the app,
        // so each of these calls also affects the other views.
        mWebViewPaginating.clearCache(true);
        mWebViewPaginating.clearWebview();
        addView(paginatingView, params);
        // Each view gets its own selection support and listener. The listener keeps a reference to
        // its view, so page-script callbacks act on the view they came from.
        mTextSelectionSupportPaginating = TextSelectionSupport.support(activity, mWebViewPaginating);
        mTextSelectionSupportPaginating.setSelectionListener(new TextSelectionListener(mWebViewPaginating));

        WebReaderView contentPagingView = new WebReaderView(context.getApplicationContext());
        mWebViewContnetPaging = contentPagingView;
        mWebViewContnetPaging.setmActivity(activity);
        mWebViewContnetPaging.clearCache(true);
        mWebViewContnetPaging.clearWebview();
        addView(contentPagingView, params);
        mTextSelectionSupportContnetPaging = TextSelectionSupport.support(activity, mWebViewContnetPaging);
        mTextSelectionSupportContnetPaging.setSelectionListener(new TextSelectionListener(mWebViewContnetPaging));

        // 显示用的WebReaderView组
        WebReaderView slotView0 = new WebReaderView(context.getApplicationContext());
        mWebViews[0] = slotView0;
        mWebViews[0].setmActivity(activity);
        mWebViews[0].clearCache(true);
        mWebViews[0].clearWebview();
        addView(slotView0, params);
        // Slots start hidden. onFinishInflate makes them visible, and resetWebView then leaves
        // only the active one shown.
        slotView0.setVisibility(View.INVISIBLE);
        mTextSelectionSupports[0] = TextSelectionSupport.support(activity, mWebViews[0]);
        mTextSelectionSupports[0].setSelectionListener(new TextSelectionListener(mWebViews[0]));

        WebReaderView slotView1 = new WebReaderView(context.getApplicationContext());
        mWebViews[1] = slotView1;
        mWebViews[1].setmActivity(activity);
        mWebViews[1].clearCache(true);
        mWebViews[1].clearWebview();
        addView(slotView1, params);
        slotView1.setVisibility(View.INVISIBLE);
        mTextSelectionSupports[1] = TextSelectionSupport.support(activity, mWebViews[1]);
        mTextSelectionSupports[1].setSelectionListener(new TextSelectionListener(mWebViews[1]));

        WebReaderView slotView2 = new WebReaderView(context.getApplicationContext());
        mWebViews[2] = slotView2;
        mWebViews[2].setmActivity(activity);
        mWebViews[2].clearCache(true);
        mWebViews[2].clearWebview();
        addView(slotView2, params);
        slotView2.setVisibility(View.INVISIBLE);
        mTextSelectionSupports[2] = TextSelectionSupport.support(activity, mWebViews[2]);
        mTextSelectionSupports[2].setSelectionListener(new TextSelectionListener(mWebViews[2]));

        // 右上角的书签
        _bookmarkView = new BookmarkView(context);
        RelativeLayout.LayoutParams bookmarkParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        bookmarkParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        bookmarkParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // 20 px, not scaled by density.
        bookmarkParams.rightMargin = 20;
        _bookmarkView.setLayoutParams(bookmarkParams);
        _bookmarkView.setClickable(false);
        addView(_bookmarkView);
        mWebViews[0].setBookmarkView(_bookmarkView);
        mWebViews[1].setBookmarkView(_bookmarkView);
        mWebViews[2].setBookmarkView(_bookmarkView);

        // initTimer needs activity, which is assigned above.
        initTimer();
        if (OsUtil.isKitkat()) {
            disableHardwareAcc();
            DebugTagUtil.debug_prompt("不使用硬件加速，根本没有办法用的样子");
        }
    }

	// reach a view after it has been destroyed.
	public void destroy() {
		// Teardown order: unregister from EventBus, stop the background tasks, clear and drop each
		// queue, clear the pagination maps, then release each web view after detaching it from its
		// parent. If a step throws while a listener is set, the error is reported and the method
		// returns before resetting state, stopping the timer and clearing cookies. Without a
		// listener it carries on.
		DebugTagUtil.debug_timer("call WebReader :: destroy .");
		EventBus.getDefault().unregister(this);
		try {
			stopBackgroundTask();
			
			clearPaginatingTask();
			// From here on the queues are null. offerCommandingTask checks for that, and initBean
			// recreates the queues before the view is reused.
			mPaginatingQueue = null;

			clearPagiContentingTask();
			mPagiContentingQueue = null;

			clearRendingTask();
			mRenderingQueue = null;
			
			clearSingleContentTask();
			mSingleContentQueue = null;

			mPagePaginationAccurate.clear();
			mPagePaginationCursory.clear();
			mPagePaginationContent.clear();

			if (mWebViewPaginating != null) {
				mWebViewPaginating.stopLoading();
				mWebViewPaginating.clearAnimation();
				mWebViewPaginating.clearCache(true);
				mWebViewPaginating.clearWebview();
				mWebViewPaginating.freeMemory();
				mWebViewPaginating.removeAllViews();
				mWebViewPaginating.clearHistory();
				((ViewGroup) mWebViewPaginating.getParent())
						.removeView(mWebViewPaginating);
				// Each WebView is taken out of the view tree before destroy is called on it.
				mWebViewPaginating.destroy();
				mWebViewPaginating = null;
			}
			
			if (mWebViewContnetPaging != null) {
				mWebViewContnetPaging.stopLoading();
				mWebViewContnetPaging.clearAnimation();
				mWebViewContnetPaging.clearCache(true);
				mWebViewContnetPaging.clearWebview();
				mWebViewContnetPaging.freeMemory();
				mWebViewContnetPaging.removeAllViews();
				mWebViewContnetPaging.clearHistory();
				((ViewGroup) mWebViewContnetPaging.getParent())
						.removeView(mWebViewContnetPaging);
				mWebViewContnetPaging.destroy();
				mWebViewContnetPaging = null;
			}

			for (int i = 0; i < 3; ++i) {
				mWebViews[i].stopLoading();
				mWebViews[i].clearAnimation();
				mWebViews[i].clearCache(true);
				mWebViews[i].clearWebview();
				mWebViews[i].freeMemory();
				mWebViews[i].removeAllViews();
				mWebViews[i].clearHistory();
				((ViewGroup) mWebViews[i].getParent()).removeView(mWebViews[i]);
				mWebViews[i].destroy();
				mWebViews[i] = null;
			}
			mWebViews = null;
		} catch (Exception e) {
			e.printStackTrace();
			if (this.readerListener != null) {
				this.readerListener.onBookError("退出阅读.");
				return;
			}
		}
		// Clears position and book data, so a later open starts from chapter 0, page 0.
		mBookWrap = null;
		mBookReady = false;
		mCurPage = 0;
		mMaxPage = 1;
		mPageNavigating = false;
		mCurChapter = 0;
		destroyTimer();
		clearCookies();
		mRenderingTask = null;
		mPaginatingTask = null;
		mContentGetingTask = null;
		mContentingTask = null;
	}

	/**
	 * 获取系统可用内存
	 */
	private String getSystemAvaialbeMemorySize() {
		// 获取android当前可用内存大小
		try {
			// Returns the text "exception" when mActivityManager has not yet been set by
			// initTimer.
			ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
			mActivityManager.getMemoryInfo(memoryInfo);
			long memSize = memoryInfo.availMem;
			return formateFileSize(memSize);
		} catch (Exception e) {
			e.printStackTrace();
			return "exception";
		}
	}

	/**
	 * 调用系统函数，字符串转换 long ->
	 * String KB/MB
	 */
	private String formateFileSize(long size) {
		// Formatter.formatFileSize renders a byte count as a short localized string such as 1.5
		// MB.
		return Formatter.formatFileSize(activity, size);
	}

	private void initTimer() {
		// Registers the watchdog with the shared TimerScheduler singleton, using 0 and 1200 as its
		// timing arguments. destroyTimer stops that shared timer as a whole.
		mActivityManager = (ActivityManager) activity
				.getSystemService(Context.ACTIVITY_SERVICE);
		TimerScheduler.getInstance().addTimerTask(timerSchedulerTask, 0L, 1200L);
	}

	private void destroyTimer() {
		try {
			// Stops the singleton scheduler, not just this view's task; failures are only logged.
			TimerScheduler.getInstance().stopTimer();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void clearCookies() {
		try {
			// CookieSyncManager.createInstance must run before getInstance. removeSessionCookie
			// drops the session cookies held for all web views in the process.
			CookieSyncManager.createInstance(activity);
			CookieSyncManager.getInstance().startSync();
			CookieManager.getInstance().removeSessionCookie();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLowMemory() {
		try {
			DebugTagUtil.debug_warning("onLowMemory :: @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
			DebugTagUtil.debug_warning("onLowMemory :: FUCKFUCKFUCKFUCKFUCKFUCKFUCKFUCK");
			DebugTagUtil.debug_warning("onLowMemory :: FUCKFUCKFUCKFUCKFUCKFUCKFUCKFUCK");
			DebugTagUtil.debug_warning("onLowMemory :: @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
			// Turning the cache off makes canPendingOthers return false, so neighbours are no
			// longer preloaded, and it stops the page-text chain at its next step.
			setCacheEnabled(false);
			for (int i = 0; i < 3; ++i) {
				mWebViews[i].freeMemory();
			}
			
			List<ChapterVO> mChapterList = getmValidContentDatails();
			if(mChapterList != null){
				for (int i = 0; i < mChapterList.size(); ++i) {
				}
			}
			
			// A running content task is stopped by queueing a Kill entry and calling its cancel,
			// which clears its runAsDaemon flag and its queue. The field is then nulled, so
			// stopBackgroundTask skips it later.
			if (this.mContentGetingTask != null
					&& this.mContentGetingTask.getStatus() != ParallelTask.Status.FINISHED) {
				SingleContentTask task = new SingleContentTask(0, 0, 0,
						SingleContentTask.SingleContentTaskType.Kill);
				offerSingleContentTask(task);
				this.mContentGetingTask.cancel();
				this.mContentGetingTask = null;
			}

			if (this.mContentingTask != null
					&& this.mContentingTask.getStatus() != ParallelTask.Status.FINISHED) {
				PendingTask task = new PendingTask(PendingTask.PendingTaskType.Kill);
				this.offerPagiContentingTask(task);
				this.mContentingTask.cancel();
				this.mContentingTask = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void viewSizeChanged() {
		// Touch areas depend on screen size and page counts depend on view size, so both are
		// rebuilt. Passing true makes rePaginating reload the current chapter with a NextChapter
		// task.
		this.initTouchAreas();
		this.rePaginating(true);
	}

	// call from viewSizeChanged().
	private void initTouchAreas() {
		try {
			if (mCallToolbarArea == null) {
				mCallToolbarArea = new Rect();
			}
			mCallToolbarArea.setEmpty();

			if (mPreviousPageArea == null) {
				mPreviousPageArea = new Rect[2];
			}
			mPreviousPageArea[0].setEmpty();
			mPreviousPageArea[1].setEmpty();

			if (mNextPageArea == null) {
				mNextPageArea = new Rect[2];
			}
			mNextPageArea[0].setEmpty();
			mNextPageArea[1].setEmpty();

			// Areas come from the display metrics, not from this view's measured size. On a 1080 x
			// 1920 screen areaWidth is 216. The toolbar area is then x 270-810 by y 480-1440,
			// previous-page entry 0 is x 0-216 and next-page entry 0 is x 864-1080, both full
			// height.
			int screenWidth = this.getContext().getResources()
					.getDisplayMetrics().widthPixels;
			int screenHeight = this.getContext().getResources()
					.getDisplayMetrics().heightPixels;
			int areaWidth = screenWidth / 5;
			int areaHeight = screenHeight / 5;
			// Call toolbar
			this.mCallToolbarArea.left = screenWidth / 2 - screenWidth / 4;
			this.mCallToolbarArea.right = screenWidth / 2 + screenWidth / 4;
			this.mCallToolbarArea.top = screenHeight / 2 - screenHeight / 4;
			this.mCallToolbarArea.bottom = screenHeight / 2 + screenHeight / 4;
			this.mPreviousPageArea[0].left = 0;
			this.mPreviousPageArea[0].top = 0;
			this.mPreviousPageArea[0].right = mPreviousPageArea[0].left
					+ areaWidth;
			this.mPreviousPageArea[0].bottom = screenHeight;
			this.mPreviousPageArea[1].left = 0;
			this.mPreviousPageArea[1].top = 0;
			this.mPreviousPageArea[1].right = 0;
			this.mPreviousPageArea[1].bottom = 0;
			this.mNextPageArea[0].left = screenWidth - areaWidth;
			this.mNextPageArea[0].right = screenWidth;
			this.mNextPageArea[0].top = 0;
			this.mNextPageArea[0].bottom = screenHeight;
			this.mNextPageArea[1].left = 0;
			this.mNextPageArea[1].top = 0;
			this.mNextPageArea[1].right = 0;
			this.mNextPageArea[1].bottom = 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		try {
			// Runs once the layout is inflated. It creates the rendering task and default
			// settings, which initializeReader later replaces with the book's stored values. It
			// then configures the two hidden views for low-priority background layout and the
			// three display slots for high-priority rendering with the gesture listener attached,
			// and finally marks every slot empty.
			this.mRenderingTask = new RenderingTask();

			this.initTouchAreas();
			this.mReaderSettings = new RenderSettings();
			
			/* mWebViewPaginating */
			this.mWebViewPaginating.setClickable(false);
			this.mWebViewPaginating.setFocusable(false);
			this.mWebViewPaginating.setBackgroundColor(0xFFFFFFFF);
			this.mWebViewPaginating.setmFuncMode(WebReaderView.FunctionMode.PaginatingMode);
			this.mWebViewPaginating.setWebReader(this);
			this.mWebViewPaginating.setChromeClient();
			
			WebSettings pagingSettings = this.mWebViewPaginating.getSettings();
			// Hidden views may load file URLs from file pages but may not reach other origins. The
			// display slots below refuse file access from file URLs altogether.
			pagingSettings.setAllowFileAccessFromFileURLs(true);
			pagingSettings.setAllowUniversalAccessFromFileURLs(false);
			pagingSettings.setTextZoom(this.mReaderSettings.mTextZoom);
			pagingSettings.setRenderPriority(WebSettings.RenderPriority.LOW);
			mWebViewPaginating.getSettings().setJavaScriptEnabled(true);
			
			/* mWebViewContnetPaging */
			this.mWebViewContnetPaging.setClickable(false);
			this.mWebViewContnetPaging.setFocusable(false);
			this.mWebViewContnetPaging.setBackgroundColor(0xFFFFFFFF);
			this.mWebViewContnetPaging.setmFuncMode(WebReaderView.FunctionMode.PaginatingMode);
			this.mWebViewContnetPaging.setWebReader(this);
			this.mWebViewContnetPaging.setChromeClient();
			
			pagingSettings = this.mWebViewContnetPaging.getSettings();
			pagingSettings.setAllowFileAccessFromFileURLs(true);
			pagingSettings.setAllowUniversalAccessFromFileURLs(false);
			pagingSettings.setTextZoom(this.mReaderSettings.mTextZoom);
			pagingSettings.setRenderPriority(WebSettings.RenderPriority.LOW);
			pagingSettings.setJavaScriptEnabled(true);
			// Built before the slot loop, so touches forwarded by mTouchListener always find a
			// detector.
			this.mGestureDetector = new GestureDetector(this.getContext(),
					this.mGestureListener);

			
			/* mWebViews */
			for (int i = 0; i < 3; ++i) {
				WebReaderView webView = this.mWebViews[i];
				// Made visible here although the constructor hid them; resetWebView later hides
				// all but the active slot.
				webView.setVisibility(View.VISIBLE);
				webView.setFocusable(true);
				webView.setBackgroundColor(0xFFFFFFFF);
				webView.setmFuncMode(WebReaderView.FunctionMode.RenderingMode);
				webView.setWebReader(this);
				webView.setChromeClient();
				WebSettings websettings = webView.getSettings();
				websettings.setAllowFileAccessFromFileURLs(false);
				websettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
				websettings.setLoadsImagesAutomatically(true);
				websettings.setTextZoom(this.mReaderSettings.mTextZoom);
				
				websettings.setJavaScriptEnabled(true);
				
				if (this.mUsingInternalGestureDetector) {
					webView.setExternalOnTouchListener(this.mTouchListener);
					this.mTextSelectionSupports[i]
							.setOnTouchListener(this.mTouchListener);
				}
			}

			for (int i = 0; i < 3; ++i) {
				// -1 marks a slot as holding no chapter.
				mWebViewIndices[i] = -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (readerListener != null) {
				readerListener.onBookError("阅读出现问题，可能是系统错误了。");
			}
		}
	}

	// then queues the next page or moves on to the next chapter.
	private void getAllColumsText(final SingleContentTask contentingTask) {
		// Runs on the UI thread. It scrolls the hidden content view to page idex (idex times its
		// width), waits 200 ms, then asks the page script for the visible text. For a 3-page
		// chapter at width 1080 the offsets are 0, 1080 and 2160; after the last page the chain
		// moves to the next chapter through triggerPagiContenting.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mWebViewContnetPaging != null && isCacheEnabled()) {
					final int ci = contentingTask.chapterIndex;
					final int idex = contentingTask.pageIndex;
					final int count = contentingTask.pageCount;
					final int width = mWebViewContnetPaging.getMeasuredWidth() * idex;
					DebugTagUtil.debug_content("call getTextInColumn params : " + ci + ";" + idex + ";" + count + ";"
							+ width);
					mWebViewContnetPaging.post(new Runnable() {
						@Override
						public void run() {
							// Every stage re-checks the view and the cache flag, because destroy
							// can null the view and onLowMemory can switch caching off while the
							// posted steps are still pending.
							if (mWebViewContnetPaging != null && isCacheEnabled()) {
								mWebViewContnetPaging.scrollTo(width, 0);
								mWebViewContnetPaging.postDelayed(new Runnable() {
									@Override
									public void run() {
										ValueCallback<String> callback = new ValueCallback<String>() {
											@Override
											public void onReceiveValue(String value) {
												if (mWebViewContnetPaging != null && isCacheEnabled()) {
													PaginationContent pc = new PaginationContent();
													pc.setChapterindex(ci);
													pc.setPageindex(idex);
													pc.setPagecount(count);
													pc.setContent(value);
													if (mBookWrap != null && mBookWrap.mChapterList != null) {
														// The record is stored through PaginationEngine
														// under the book id from MD5Util.md5To16 of the book
														// path, together with the chapter href and the
														// current settings.
														ChapterVO chapterVO = mBookWrap.mChapterList.get(ci);
														pc.setBookid(MD5Util.md5To16(book_url));
														pc.setHref(chapterVO.getResource().getHref());
														pc.adjust(mReaderSettings);
														PaginationEngine.getInstance(activity.getApplicationContext(),
																MD5Util.md5To16(book_url))
																.insertPaginationContent(pc, mReaderSettings);
														// Pages are chained one task at a time. Page idex +
														// 1 is queued until the last page (count - 1); then
														// the next chapter without stored text is requested.
														if (idex < count - 1) {
															SingleContentTask task = new SingleContentTask(ci, idex + 1,
																	count, SingleContentTask.SingleContentTaskType.Get);
															offerSingleContentTask(task);
														} else {
															triggerPagiContenting(ci + 1);
														}
													}
												}
											}
										};
										getTextInColumn(mWebViewContnetPaging, idex, callback);
									}
								}, 200L);
							}
						}
					});
				}
			}
		});
	}

	public void genPosterList() {
		try {
			// Chapter bytes are decoded with the platform default charset. Each poster value is
			// added only once, so the list has no duplicates and keeps first-seen order.
			for (ChapterVO cvo : mBookWrap.mChapterList) {
				byte[] data = cvo.getResource().getData();
				// byte->String
				String xhtml = new String(data);
				List<String> arrs = getPosterArray(xhtml);
				if (arrs != null) {
					for (String s : arrs) {
						if (!mBookWrap.mVideoPosterList.contains(s)) {
							mBookWrap.mVideoPosterList.add(s);
						}
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void genTocList() {
		try {
			// Each anchor name maps to the chapter that contains it. A name found in several
			// chapters ends up mapped to the last one, since put replaces the earlier entry.
			for (ChapterVO cvo : mBookWrap.mChapterList) {
				byte[] data = cvo.getResource().getData();
				// byte->String
				String xhtml = new String(data);
				List<String> arrs = getTocArray(xhtml);
				if (arrs != null) {
					for (String s : arrs) {
						mBookWrap.mTocList.put(s, cvo);
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// check for null.
	private static List<String> getPosterArray(String html) {
		try {
			// Finds each video tag case-insensitively, splits it on spaces and takes the first
			// token containing poster=, removing poster= and single quotes. Example: <video
			// poster='p/1.jpg' src='a.mp4'> yields p/1.jpg. Double quotes are left in place.
			Pattern p = Pattern.compile("(?i)<video([^>]+)>");
			Matcher m = p.matcher(html);
			List<String> result = new ArrayList<String>();
			while (m.find()) {
				String[] splits = m.group().split(" ");
				for (String split : splits) {
					if (split.contains("poster=")) {
						int sindex = split.indexOf("poster=");
						String toc = split.substring(sindex).replaceAll(
								"poster=", "").replaceAll("'", "");
						result.add(toc);
						break;
					}
				}
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static List<String> getTocArray(String html) {
		try {
			// Matches each anchor element. For those containing name=, it takes the text from
			// name= up to the first > of the match and removes name= and double quotes. Example:
			// <a name="c2">Two</a> yields c2. If name= appears only after the first >, substring
			// throws and the whole chapter yields null.
			Pattern p = Pattern.compile("(?i)<a([^>]+)>(.+?)</a>");
			Matcher m = p.matcher(html);
			List<String> list = new ArrayList<String>();
			while (m.find()) {
				String a = m.group();
				if (a.contains("name=")) {
					int sindex = a.indexOf("name=");
					int eindex = a.indexOf(">");
					String toc = a.substring(sindex, eindex).replaceAll(
							"name=", "").replaceAll("\"", "");
					list.add(toc);
				}
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public void getTextInColumn(WebReaderView wv,int index,ValueCallback<String> callback){
		if (wv != null) {
			// The view size goes to the script in CSS pixels: 1080 x 1920 at density 3 becomes 360
			// x 640. The script reads the page currently scrolled into view, which
			// getAllColumsText sets beforehand.
			int width = (int) (this.getMeasuredWidth() / density);
			int height = (int) (this.getMeasuredHeight() / density);
			String javascript = "javascript: getTextInColumn(0,0," + width + "," + height + ")";
			wv.evaluateJs(javascript, callback);
		}
	}

	public void getCurrentPageText(ValueCallback<String> callback) {
		// Same script call against the active display slot, giving the text of the page the reader
		// is looking at.
		WebReaderView wv = getActivieWebView();
		if (wv != null) {
			int width = (int) (this.getMeasuredWidth() / density);
			int height = (int) (this.getMeasuredHeight() / density);
			String javascript = "javascript: getTextInColumn(0,0," + width + "," + height + ")";
			wv.evaluateJs(javascript, callback);
		}
	}

    private void clearSingleContentTask() {
        mSingleContentQueue.clear();
    }

    private void offerSingleContentTask(SingleContentTask task) {
        mSingleContentQueue.offer(task);
    }

    // callers must check for null.
    private SingleContentTask pollSingleContentTask() {
        SingleContentTask task = null;
        try {
            // take blocks until a task arrives. An interrupt yields null, which ContentGetingTask
            // treats as the end of its loop.
            task = mSingleContentQueue.take();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return task;
    }

    // mCurPage, so the reading position survives a settings change.
    private void applyRuntimeSetting(boolean backgroundload) {
        debug_js_timeline("call applyRuntimeSetting... 貌似在切换 页的时候判断有问题，是不是要检查下，页面是否已经缓冲？");
        debug_js_timeline("没错要检查这个，页面会跳动");
        debug_openbook("改变参数后，重新打开书籍.");
        try {

            // Reloads the current chapter into its slot in foreground mode, so its load-finished
            // callback flushes the view and retries the pagination passes. The queued jump then
            // returns to mCurPage once the view is flushed.
            int chapterIndex = mCurChapter;
            int slot = getSlot(chapterIndex);
            mWebViewIndices[slot] = chapterIndex;
            loadChapter(chapterIndex, mWebViews[slot], false);
            offerCommandingTask(CommandingTaskType.JumpPage, mCurPage);
            resetWebView(chapterIndex);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ChapterVO getChapterVOWithToc(String toc) {
        try {
            // Looks the anchor name up in the map built by genTocList; any failure, such as the
            // map being null, yields null.
            ChapterVO chapterVO = mBookWrap.mTocList.get(toc);
            if (chapterVO != null) {
                return chapterVO;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // It returns null when nothing matches or on an exception, such as a null filename.
    public ChapterVO getChapterVOWithUrl(String filename) {
        try {
            int size = mBookWrap.mChapterList.size();
            for (int i = 0; i < size; i++) {
                ChapterVO chapterVO = mBookWrap.mChapterList.get(i);
                String href = chapterVO.getResource().getHref();
                // Substring match on the href, and the first matching chapter wins: a filename of
                // a.html matches text/a.html.
                if (href.contains(filename)) {
                    return chapterVO;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void loadChapter(ChapterVO chapterVO) {
        // Resolved by href; a chapter that is not in the list gives an index equal to the list
        // size.
        int chapterIndex = getChapterIndex(chapterVO);
        mCurChapter = chapterIndex;
        debug_timer("mCurChapter test4 :: " + mCurChapter);

        PendingTask currentPagePendingTask = new PendingTask(PendingTaskType.NextChapter);
        currentPagePendingTask.chapterIndex = chapterIndex;
        currentPagePendingTask.pageIndex = 0;

        // Any queued task for this chapter is removed first, because offerRenderingTask drops a
        // new task whose chapter is already queued, whatever its type. This makes sure the
        // foreground NextChapter task is the one that runs.
        deleteRenderingTask(chapterIndex);
        offerRenderingTask(currentPagePendingTask);
        offerCommandingTask(CommandingTaskType.JumpPage, 0);
        resetWebView(chapterIndex);

        PendingTask nextCachePendingTask = null;

        PendingTask preCachePendingTask = null;

        // When this chapter is too big to cache, or caching is off, its neighbours get Blank
        // tasks, which free their slots. Otherwise each neighbour small enough is preloaded with a
        // Cache task. In both cases the neighbours are marked NOT_LOADED so the rendering loop
        // does not skip them as ready.
        if (!canPendingOthers(chapterIndex)) {

            if (chapterIndex > 0) {
                mBookWrap.mChapterList.get(chapterIndex - 1).chapterState = ChapterState.NOT_LOADED;
                preCachePendingTask = new PendingTask(PendingTaskType.Blank);
                preCachePendingTask.chapterIndex = chapterIndex - 1;
            }

            if (chapterIndex < mBookWrap.mChapterList.size() - 1) {
                mBookWrap.mChapterList.get(chapterIndex + 1).chapterState = ChapterState.NOT_LOADED;
                nextCachePendingTask = new PendingTask(PendingTaskType.Blank);
                nextCachePendingTask.chapterIndex = chapterIndex + 1;
            }

        } else {

            if (chapterIndex > 0 && canPendingOthers(chapterIndex - 1)) {
                mBookWrap.mChapterList.get(chapterIndex - 1).chapterState = ChapterState.NOT_LOADED;
                preCachePendingTask = new PendingTask(PendingTaskType.Cache);
                preCachePendingTask.chapterIndex = chapterIndex - 1;
            }

            if (chapterIndex < mBookWrap.mChapterList.size() - 1 && canPendingOthers(chapterIndex + 1)) {
                mBookWrap.mChapterList.get(chapterIndex + 1).chapterState = ChapterState.NOT_LOADED;
                nextCachePendingTask = new PendingTask(PendingTaskType.Cache);
                nextCachePendingTask.chapterIndex = chapterIndex + 1;
            }

        }

        // Next is queued before previous; their run order still comes from the queue's priority
        // ordering.
        if (nextCachePendingTask != null) {
            offerRenderingTask(nextCachePendingTask);
        }

        if (preCachePendingTask != null) {
            offerRenderingTask(preCachePendingTask);
        }

    }

    @Override
    public void loadChapter(final int chapterIndex, final WebReaderView webView, final boolean backgroundRunning) {
        // Does nothing unless the book is loaded, a view is given and the index is in range.
        if ((mBookWrap != null)
                && (mBookWrap.mChapterList != null)
                && (webView != null)
                && (chapterIndex >= 0)
                && (chapterIndex < mBookWrap.mChapterList.size())) {
            debug_js_xhtml("loadChapter : " + chapterIndex + " ;是否在后台运行:" + (backgroundRunning ? "后台运行" : "前台"));
            ChapterVO chapterVO = null;
            try {
                chapterVO = mBookWrap.mChapterList.get(chapterIndex);
            } catch (Exception e) {
                e.printStackTrace();
                if (readerListener != null) {
                    readerListener.onBookError("没有能找到合适的章节。");
                }
                return;
            }
            encoding = chapterVO.getResource().getInputEncoding();
            String data = null;
            if (mBookWrap.book != null) {
                // The book object is shared with other threads that read resources from it, so
                // chapter bytes are read under its lock.
                synchronized (mBookWrap.book) {
                    try {
                        data = new String(chapterVO.getResource().getData());
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }
                }
            }
            if (data != null) {
                // Adds the theme class, media preload settings and the reader's styles and scripts
                // before the HTML reaches the view.
                data = extraDoDisplayString(data, chapterIndex);
                webView.setChapterLoadingListener(new ChapterLoadingListener(chapterIndex) {

                    @Override
                    public void onLoadFinished(int pages) {
                        debug_js_timeline("loadChapter::ChapterLoadingListener :: onLoadFinished ::" + pages
                                + " chapterIndex : " + chapterIndex);
                        debug_timer("loadChapter::ChapterLoadingListener :: onLoadFinished ::" + pages + " chapterIndex : "
                                + chapterIndex);
                        // On load finish the chapter is marked ready with its page count.
                        // Foreground loads then flush the jump queue if this is still the current
                        // chapter and try to start the exact pagination, page-text and estimated
                        // pagination passes, each of which starts once per cycle. Background
                        // (Cache) loads skip that step.
                        if ((mBookWrap != null) && (mBookWrap.book != null)) {
                            renderingLoadFinished(webView, chapterIndex, pages);
                            if (!backgroundRunning) {
                                if (chapterIndex == mCurChapter) {
                                    flushWebView(chapterIndex);
                                }
                                startPaginationAcc();
                                startPagiContenting();
                                startPaginationCurse(chapterIndex, pages);
                            }
                            readerListener.onChapterReady(chapterIndex);
                        }
                    }

                    @Override
                    public void onLoadStarted() {
                        readerListener.onChapterLoading(chapterIndex);
                    }

                    @Override
                    public void updateUI() {
                        if (mFlipAnimationView != null && mReaderSettings.transitionType == PageTransition.Curl) {
                            mFlipAnimationView.updateUI();
                        }
                    }

                    @Override
                    public void onImageCallback(String src) {
                        imageCallback(src);
                    }

                    @Override
                    public void onJsInspectFinished() {
                        ;
                    }
                });
                final String xhtml = data;
                // WebView calls must run on the UI thread. The decorated HTML is loaded with
                // baseUrl, so relative resource paths resolve under the book's working directory.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            webView.setXhtmlContent(xhtml);
                            webView.clearCache(true);
                            webView.freeMemory();
                            webView.loadDataWithBaseURL(baseUrl, xhtml, "text/html", encoding, baseUrl);
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (readerListener != null) {
                                readerListener.onBookError("残忍的退出了，您的系统版本或者内存可能需要升级。");
                            }
                        }
                    }
                });
            }
        }
    }

    protected void imageCallback(final String src) {
        // Opens the image viewer for src with a white (0xffffffff) colour extra; request code 31
        // lets the activity recognise the result.
        debug_callback("imageCallback :: " + src);
        final Intent intent = new Intent();
        intent.setClass(activity, ImageViewActivity.class);
        intent.putExtra("imageview.url", src);
        intent.putExtra("imageview.color", 0xffffffff);
        activity.startActivityForResult(intent, 31);
    }

    protected void audioCallback(final String src, int areaLeft, int areaTop, int areaRight, int areaBottom) {
        final int top = areaTop;
        final int bottom = areaBottom;
        final int left = areaLeft;
        final int right = areaRight;
        debug_callback("audioCallback :: " + src);
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The player receives the media rectangle in pixels plus the current chapter and
                // page, on the UI thread.
                AudioPlayer.Instance(activity).start(src, left, top, right, bottom, mCurPage, mCurChapter);
            }
        });
    }

    protected void videoCallback(String src, int areaLeft, int areaTop, int areaRight, int areaBottom) {
        // Plays the URL from buildUrl in the given pixel rectangle, tagged with the current page
        // and chapter.
        final String url = buildUrl(src);
        final int top = areaTop;
        final int bottom = areaBottom;
        final int left = areaLeft;
        final int right = areaRight;
        debug_callback("videoCallback :: " + url + "(" + src + ")");
        VedioBean vb = new VedioBean();
        vb.setVideoUrl(url);
        VideoPlayer.Instance(activity).start(url, left, top, right, bottom, mCurPage, mCurChapter);
    }

    // null.
    private String buildUrl(String src) {
        // String.valueOf turns a null src into the text null. If the text contains http: anywhere,
        // one fixed http host prefix is rewritten to an rtmp stream prefix and that result is
        // returned; otherwise src comes back as given.
        String url = String.valueOf(src);
        int moon = url.lastIndexOf("http:");
        if (moon != -1) {
            // http video addresses are served as rtmp streams
            url = url.replace("http://media.example", "rtmp://media.example/xxv/mp4:streams");
            src = url;
        }
        return src;
    }

    private void responseChapterReady(int chapterIndex) {
    }

    private void clearRendingTask() {
        try {
            mRenderingQueue.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // throws ConcurrentModificationException.
    private boolean deleteRenderingTask(int chapterIndex) {
        // Removes the first queued task for chapterIndex and marks the chapter NOT_LOADED, so a
        // later task loads it again. Returns whether a task was found.
        try {
            Iterator<PendingTask> iterator = mRenderingQueue.iterator();

            while (iterator.hasNext()) {
                PendingTask pt = iterator.next();

                if (pt.chapterIndex == chapterIndex) {
                    mBookWrap.mChapterList.get(chapterIndex).chapterState = ChapterState.NOT_LOADED;
                    mRenderingQueue.remove(pt);
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    // returns true only when the task was actually queued.
    private boolean offerRenderingTask(PendingTask task) {
        // A task is dropped when any queued task already targets the same chapter, regardless of
        // type, or when that chapter is LOADING. Example: with a Cache task for chapter 5 queued,
        // a NextChapter task for 5 is refused, which is why loadChapter deletes first.
        boolean ret = false;
        debug_reader("期待生成了一条reander任务：" + task.chapterIndex);
        Iterator<PendingTask> iterator = mRenderingQueue.iterator();
        while (iterator.hasNext()) {
            PendingTask pt = iterator.next();
            if (pt.chapterIndex == task.chapterIndex) {
                debug_reader("reander任务：" + task.chapterIndex + " 已经在列表中...");
                debug_timer("task.chapterIndex :: " + task.chapterIndex + " 已经在列表中...");
                return ret;
            }
        }
        if (isChapterPaginating(task.chapterIndex)) {
            debug_reader("reander任务 : " + task.chapterIndex + "正在执行中...");
            debug_timer("task.chapterIndex :: " + task.chapterIndex + "正在执行中...");
        } else {
            mRenderingQueue.offer(task);
            ret = true;
        }
        return ret;
    }

    private PendingTask pollRenderingTask() {
        PendingTask task = null;
        try {
            // Blocks until a task arrives. An interrupt returns null, which the rendering loop
            // ignores before taking again.
            task = mRenderingQueue.take();
        } catch (InterruptedException e) {

        }
        return task;
    }

    private void clearPagiContentingTask() {
        try {
            mPagiContentingQueue.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void offerPagiContentingTask(PendingTask task) {
        try {
            mPagiContentingQueue.offer(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private PendingTask pollPagiContentingTask() {
        PendingTask task = null;
        try {
            task = mPagiContentingQueue.take();
        } catch (InterruptedException e) {

        }
        return task;
    }

    // false on any exception.
    public boolean triggerPagiContenting(int chapterIndex) {
        // A negative index returns true. From chapterIndex on, chapters whose text is already
        // stored are skipped; the first that is not gets a task and false is returned. Example:
        // with four chapters where 0 and 1 are done, triggerPagiContenting(0) queues chapter 2 and
        // returns false. When all four are done it returns true.
        if (chapterIndex < 0) {
            return true;
        }
        try {
            if (chapterIndex < mBookWrap.mChapterList.size()) {
                for (; chapterIndex < mBookWrap.mChapterList.size(); ++chapterIndex) {
                    ChapterVO fcv = mBookWrap.mChapterList.get(chapterIndex);
                    if (fcv.contentingState != ChapterState.READY) {
                        break;
                    }
                    debug_content("内容已经获取.");
                }
                if (chapterIndex < mBookWrap.mChapterList.size()) {
                    PendingTask cgt = new PendingTask(PendingTaskType.Paginating);
                    cgt.chapterIndex = chapterIndex;
                    ChapterVO fcv = mBookWrap.mChapterList.get(chapterIndex);
                    cgt.chapterHref = fcv.getResource().getHref();
                    offerPagiContentingTask(cgt);
                    return false;
                } else {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    // backgroundRunning is true. If reading the data fails, an empty string is still loaded.
    private synchronized void pagiContentingChapter(final int chapterIndex, final WebReaderView webView,
                                                    final boolean backgroundRunning) {
        if ((mBookWrap.mChapterList != null)
                && (webView != null)
                && (chapterIndex >= 0)
                && (chapterIndex < mBookWrap.mChapterList.size())) {
            // Only background runs do anything; ContentingTask, its one caller here, passes true.
            if (!backgroundRunning) {
                return;
            }
            ChapterVO chaptervo = mBookWrap.mChapterList.get(chapterIndex);
            String data = "";
            try {
                data = new String(chaptervo.getResource().getData());
            } catch (IOException e) {
                e.printStackTrace();
            }
            data = extraDoDisplayString(data, chapterIndex);
            webView.setChapterLoadingListener(new ChapterLoadingListener(chapterIndex) {

                @Override
                public void onJsInspectFinished() {
                    ;
                }

                @Override
                public void onLoadFinished(int pages) {
                    debug_content("pagiContentingChapter::ChapterLoadingListener :: onLoadFinished ::" + pages
                            + " chapterIndex : " + chapterIndex);
                    if ((mBookWrap != null) && backgroundRunning) {
                        try {
                            // Marking the chapter READY here, before its pages are read, lets
                            // triggerPagiContenting skip it. Pages 0 to pages - 1 are then read by
                            // the single-page chain.
                            ChapterVO chapterVO = mBookWrap.mChapterList.get(chapterIndex);
                            chapterVO.contentingState = ChapterState.READY;

                            SingleContentTask cgt = new SingleContentTask(chapterIndex, 0, pages,
                                    SingleContentTaskType.Get);
                            debug_content("生成一条获取内容任务: " + cgt.toString());
                            offerSingleContentTask(cgt);
                            // Finishing the last chapter's load reports readiness on the UI
                            // thread, while that chapter's page texts are still being read.
                            if (chapterIndex == mBookWrap.mChapterList.size() - 1) {
                                activity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        pagiContentingReady();
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onLoadStarted() {

                }

                @Override
                public void updateUI() {
                    if (mFlipAnimationView != null && mReaderSettings.transitionType == PageTransition.Curl) {
                        mFlipAnimationView.updateUI();
                    }
                }

                @Override
                public void onImageCallback(String src) {
                    ;
                }

            });
            final String xhtml = data;
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        webView.setXhtmlContent(xhtml);
                        webView.clearCache(true);
                        webView.freeMemory();
                        webView.loadDataWithBaseURL(baseUrl, xhtml, "text/html", encoding, baseUrl);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (readerListener != null) {
                            readerListener.onBookError("残忍的退出了，您的系统版本或者内存可能需要升级。");
                        }
                    }
                }
            });
        }
    }

    private void generatePaignationContent(final int chapterIndex, final int currentPage, final int pages, String content) {
        // Builds one page's text record and keeps it in mPagePaginationContent under the chapter
        // index, replacing the chapter's earlier page. It then persists the record with the
        // current settings.
        PaginationContent pi = new PaginationContent();
        ChapterVO chapterVO = mBookWrap.mChapterList.get(chapterIndex);
        pi.setChapterindex(chapterIndex);
        pi.setPageindex(currentPage);
        pi.setPagecount(pages);
        pi.setContent(content);
        pi.setBookid(MD5Util.md5To16(book_url));
        pi.setHref(chapterVO.getResource().getHref());
        pi.adjust(mReaderSettings);
        mPagePaginationContent.put(chapterIndex, pi);
        PaginationEngine.getInstance(activity.getApplicationContext(), MD5Util.md5To16(book_url)).insertPaginationContent(pi,
                mReaderSettings);
    }

    private void clearPaginatingTask() {
        try {
            mPaginatingQueue.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void offerPaginatingTask(PendingTask task) {
        try {
            mPaginatingQueue.offer(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private PendingTask pollPaginatingTask() {
        PendingTask task = null;
        try {
            task = mPaginatingQueue.take();
        } catch (InterruptedException e) {

        }
        return task;
    }

	// since page counts depend on it.
	@Override
	public boolean initializeReader(String book_url){
		try {
			// Needs onFinishInflate to have run, since that creates mReaderSettings and the views.
			// It must also come before openBook, whose rendering task fills the collections reset
			// below.
			mUsingInternalGestureDetector = true;
			this.book_url = book_url;
			// Settings are stored per book under the MD5 id of the path. The current orientation
			// is recorded and written straight back.
			mReaderSettings.restoreSetting(activity.getApplicationContext(), MD5Util.md5To16(book_url));
			mReaderSettings.orientation = getResources().getConfiguration().orientation;
			mReaderSettings.storeSettings(activity.getApplicationContext(), MD5Util.md5To16(book_url));
			mWebViewContnetPaging.getSettings().setTextZoom(mReaderSettings.mTextZoom);
			mWebViewPaginating.getSettings().setTextZoom(mReaderSettings.mTextZoom);
			for(int i = 0; i < 3; i++){
				WebReaderView webView = mWebViews[i];
				webView.getSettings().setTextZoom(mReaderSettings.mTextZoom);
			}
				// Fresh empty collections; the rendering task fills them from the EPUB.
				mBookWrap.mContentDetails = new ArrayList<>();
	 			mBookWrap.mChapterList = new ArrayList<>();
				mBookWrap.mTocList = new HashMap<>();
				mBookWrap.mVideoPosterList = new LinkedList<>();
			 return true;
		} catch (Exception e) {
			e.printStackTrace();
			if (readerListener != null) {
				readerListener.onBookError("退出！初始化阅读系统时出现失败。");
			}
			return false;
		}
		
	}

	/**
	 * 触发分页任务
	 */
	public boolean triggerPagination(int chapterIndex) {
		try {
			// Same scan as triggerPagiContenting, but on paginationState. Already paginated
			// chapters are skipped, the first unfinished one is queued for PaginatingTask and
			// false is returned. True means nothing is left or the index is out of range.
			if (chapterIndex >= 0 && chapterIndex < mBookWrap.mChapterList.size()) {
				// skip chapters that are already paginated
				for (; chapterIndex < mBookWrap.mChapterList.size(); chapterIndex++) {
					ChapterVO chapter = mBookWrap.mChapterList.get(chapterIndex);
					if (chapter.paginationState != ChapterVO.ChapterState.READY) {
						break;
					}
				}
				if (chapterIndex < mBookWrap.mChapterList.size()) {
					// start pagination at chapter chapterIndex
					PendingTask paginatingTask = new PendingTask(PendingTask.PendingTaskType.Paginating);
					paginatingTask.chapterIndex = chapterIndex;
					ChapterVO chapter = mBookWrap.mChapterList.get(chapterIndex);
					paginatingTask.chapterHref = chapter.getResource().getHref();

					DebugTagUtil.debug_pagination("生成一个分页任务.....");
					offerPaginatingTask(paginatingTask);
					return false;
				} else {
					return true;
				}

			} else {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
	}

	/**
	 * 对一章回进行分页
	 */
	private  synchronized void paginatingChapter(final int chapterIndex, final WebReaderView wv,final boolean backgroundRunning) {
		// Synchronized on this reader, like pagiContentingChapter, stopBackgroundTask and
		// rePaginating, so a chapter cannot be handed to a hidden view while a re-pagination is
		// resetting state.
		if (mBookWrap.mChapterList == null || wv == null || chapterIndex < 0 || chapterIndex >= mBookWrap.mChapterList.size()) {
			return;
		}
		
		DebugTagUtil.debug_pagination("分页任务:" + chapterIndex + "  开始运行......");

		String data = "";
		final ChapterVO chaptervo = mBookWrap.mChapterList.get(chapterIndex);
		try {
			data = new String(chaptervo.getResource().getData());
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		data = extraDoDisplayString(data, chapterIndex);
		final String xhtml = data;
		DebugTagUtil.debug_pagination("分页任务:" + chapterIndex + "  开始运行继续......");
		wv.setChapterLoadingListener(new ChapterLoadingListener(chapterIndex) {

			@Override
			public void onLoadStarted() {
				DebugTagUtil.debug_pagination("分页任务:" + this.chapterIndex + "  网页内容开始加载......");
			}

			@Override
			public void onLoadFinished(int pageCount) {
				DebugTagUtil.debug_pagination("paginatingChapter::ChapterLoadingListener :: onLoadFinished ::" + pageCount + " chapterIndex : " + this.chapterIndex);
				try {
					if (mBookWrap != null) {
						if(backgroundRunning){
							// Stores the count, then reports progress as a whole percentage of
							// chapters done: chapter index 4 of 10 gives (5 / 10) * 100 = 50.
							WebReader.this.paginationLoadFinished(this.chapterIndex, pageCount);
							int progress = (int) (((float) this.chapterIndex + 1) / ((float) mBookWrap.mChapterList.size()) * 100);
							if (WebReader.this.readerListener != null) {
								readerListener.onPaginationProgressChanged(progress);
							}
							// The || short-circuits, so for the last chapter triggerPagination is
							// not called. For any other chapter the call queues the next
							// unfinished chapter and returns false, which keeps pagination going
							// chapter after chapter; true means every chapter is done.
							if (this.chapterIndex == mBookWrap.mChapterList.size() - 1||WebReader.this.triggerPagination(this.chapterIndex + 1)) {
								//分页任务完成
								DebugTagUtil.debug_pagination("分页任务完成,在这里完善完成的数据任务表.");
								DebugTagUtil.debug_pagination("分页任务完成,将所得到的数据给上层的activity ，更新界面，更新各种导航工具.");
								ChapterVO curChapter = mBookWrap.mChapterList.get(WebReader.this.mCurChapter);
								ChapterVO chapterVO = mBookWrap.mChapterList.get(mBookWrap.mChapterList.size()-1);
								// Example: chapters of 3, 5 and 2 pages give the last chapter a
								// previousPageCount of 8, so 10 pages in all. With the reader in
								// chapter 1 at page 6, mCurPage is clamped to 4 and the 1-based
								// global position is 3 + 4 + 1 = 8.
								final int totalCount = chapterVO.pageCount +chapterVO.previousPageCount;
								if(WebReader.this.mCurPage>(curChapter.pageCount-1)){
									WebReader.this.mCurPage = (curChapter.pageCount-1);
								}
								WebReader.this.mPaginating = false;
								final int currentIndex = curChapter.previousPageCount + WebReader.this.mCurPage+1;
								WebReader.this.activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										WebReader.this.paginationReady(totalCount, currentIndex);
									}
								});
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onJsInspectFinished() {

			}

			@Override
			public void onImageCallback(String src) {
				
			}

			@Override
			public void updateUI() {
				if (mFlipAnimationView != null && RenderSettings.PageTransition.Curl == mReaderSettings.transitionType) {
					mFlipAnimationView.updateUI();
				}
			}

		});
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					
					wv.setXhtmlContent(xhtml);
					wv.clearCache(true);
					wv.freeMemory();
					wv.loadDataWithBaseURL(baseUrl, xhtml, "text/html",encoding, baseUrl);
				} catch (Exception e) {
					e.printStackTrace();
					if (readerListener != null) {
						readerListener.onBookError("残忍的退出了，您的系统版本或者内存可能需要升级。");
					}
				}

			}

		});
	}

	// only if absent.
	public void createNoMedia(String path) {
		// A .nomedia file tells the Android media scanner to skip the directory, which keeps the
		// book's images out of media listings.
		File nomedia = new File(path, ".nomedia");
		try {
			if (nomedia.exists() == false) {
				nomedia.getParentFile().mkdirs();
				nomedia.createNewFile();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void copyImgFile(String path){
		try{
			// Copies four background images from the remote static host into path/images/, then
			// copies the video icon asset to video_bg.png in basePath. Any failure is only logged.
			StringBuilder mFileTargetBackup = new StringBuilder();
			mFileTargetBackup = mFileTargetBackup.append(path).append(File.separator).append("images/");
			new File(mFileTargetBackup.toString()).mkdirs();
			StringBuilder backupUrl = new StringBuilder("");
			backupUrl.append("http://static.example/").append("CssModel/ebook/app/").append("images/").append("bodyBg.png");
			ResourceUtil.copyGlobalFileToDevice(activity,backupUrl.toString(), mFileTargetBackup.toString());
			backupUrl.delete(0, backupUrl.length());
			backupUrl.append("http://static.example/").append("CssModel/ebook/app/").append("images/").append("BgAnsConHide.png");
			ResourceUtil.copyGlobalFileToDevice(activity,backupUrl.toString(), mFileTargetBackup.toString());
			backupUrl.delete(0, backupUrl.length());
			backupUrl.append("http://static.example/").append("CssModel/ebook/app/").append("images/").append("endBgL.png");
			ResourceUtil.copyGlobalFileToDevice(activity,backupUrl.toString(), mFileTargetBackup.toString());
			backupUrl.delete(0, backupUrl.length());
			backupUrl.append("http://static.example/").append("CssModel/ebook/app/").append("images/").append("endBgR.png");
			ResourceUtil.copyGlobalFileToDevice(activity,backupUrl.toString(), mFileTargetBackup.toString());
			
			
			String videoBgUrl = new StringBuilder("").append(this.basePath).append(File.separator).append("video_bg.png").toString();
			ResourceUtil.copyAssetImageToTarget(activity,"shiPin.png", videoBgUrl);
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public void copyCssFile(String path){
		try{
			// Copies the shared stylesheet from the same remote host into path; failures are
			// logged.
			StringBuilder backupUrl = new StringBuilder("");
			backupUrl.append("http://static.example/").append("CssModel/ebook/app/").append("stylesheet.css");
			ResourceUtil.copyGlobalFileToDevice(activity,backupUrl.toString(),path);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private void copyJsFile(String path){
	}

	/**
	 * 解压解压内容文件
	 */
	private void unZipResource(String url,String path){
		try {
			// Extracts images from the EPUB archive itself into path through
			// ZipUtil.unzipAllImage.
			ZipUtil.unzipAllImage(new File(url), new File(path));
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	// getUriForFile throws.
	private String getContentUri(String path){
		File baseDir = new File(path);
		// Creates path/.nomedia and maps it through FileProvider with a fixed authority, which
		// must match a provider declared in the app manifest. On IOException the original path is
		// returned.
		File newFile = new File(baseDir,".nomedia");
		try {
			newFile.getParentFile().mkdirs();
			newFile.createNewFile();
			String authority = "com.school.activity.fileprovider";
			Uri contentUri = FileProvider.getUriForFile(activity,authority, newFile);
			path  = contentUri.toString();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return path;
	}

	// mContentDetails without clearing it first.
	private void logContentsTable(List<TOCReference> tocReferences, int depth) {
		// Walks the table of contents depth first, so each entry is followed by its children. The
		// title gets one tab per level and the level is depth + 1: a child of a top entry, titled
		// Intro, is stored as a tab plus Intro at level 2.
		if (tocReferences == null) {
			return;
		}
		RowData row = null;
		for (TOCReference tocReference : tocReferences) {
			StringBuilder tocString = new StringBuilder();
			for (int i = 0; i < depth; i++) {
				tocString.append("\t");
			}
			tocString.append(tocReference.getTitle());
			row = new RowData();
			row.setTitle(tocString.toString());
			row.setResource(tocReference.getResource());
			row.setLevel(depth + 1);
			
			mBookWrap.mContentDetails.add(row);
			
			logContentsTable(tocReference.getChildren(), depth + 1);
		}

	}

	// whose href already equals a chapter's href (ignoring case) is also skipped.
	private void validContentsTable() {
		try {
			// Turns TOC rows into chapters. A row whose href already belongs to a chapter is
			// skipped. The row's data is read as UTF-8 and split. A row that cannot be split
			// becomes a single chapter keeping the row's reader state. Each split piece becomes
			// its own chapter with the row's title, marked CRITICAL if it contains FreePoint and
			// MONEY otherwise.
			boolean valid = true;;	
			for (RowData rd : mBookWrap.mContentDetails) {	
				valid = true;;	
				Resource res = rd.getResource();
				if(res == null)
					continue;
				String href = res.getHref();
				for(ChapterVO cvo : mBookWrap.mChapterList){
					String hrefv = cvo.getResource().getHref();
					if(hrefv.equalsIgnoreCase(href)){
						valid = false;
						break;
					}
				}
				if(valid == false){
					continue;
				}
				byte[] data = rd.getResource().getData();
				String html = new String(data, "UTF-8");
				List<String> htmlSplitter = htmlSplitter(html);
				if(htmlSplitter == null){
					ChapterVO cvo = new ChapterVO();
					cvo.setPageCount(1);
					cvo.setResource(rd.getResource());
					cvo.setTitle(rd.getTitle());
					cvo.setReaderState(rd.getReaderState());
					mBookWrap.mChapterList.add(cvo);
					continue;
				}
				for(int i=0;i<htmlSplitter.size();i++){
						String content = htmlSplitter.get(i);	
						ReaderConst.ReaderState state = ReaderConst.ReaderState.CHAPTER_MONEY;
						if(content.contains("FreePoint")){
							state = ReaderConst.ReaderState.CHAPTER_CRITICAL;
						}
						// createResource builds a resource for piece i from the original; a null
						// result drops that piece.
						Resource newres = ResourceUtil.createResource(content, res,i);
						if(newres == null){
							continue;
						}
						ChapterVO cvo = new ChapterVO();
						cvo.setPageCount(1);
						cvo.setResource(newres);
						cvo.setTitle(rd.getTitle());
						cvo.setReaderState(state);
						mBookWrap.mChapterList.add(cvo);
					}
				}
			 // Debug output of every chapter's href and state. This pass and the one after the
			 // marking show the states before and after.
			 for(ChapterVO cv : mBookWrap.mChapterList){
					String href = cv.getResource().getHref();
					int length = cv.getResource().getData().length;
					DebugTagUtil.debug_split("分解结果：" + "href : " + href + "   是否免费 : " + cv.getReaderState());
				}
			  // chapters before the first critical one are free
			  for (ChapterVO cv : mBookWrap.mChapterList) {
					 // Example: states MONEY, MONEY, CRITICAL, MONEY become FREE, FREE, CRITICAL,
					 // MONEY. If no chapter is CRITICAL, all become FREE.
					 if(cv.getReaderState() == ReaderConst.ReaderState.CHAPTER_CRITICAL){
						 break;
					 }
					 cv.setReaderState(ReaderConst.ReaderState.CHAPTER_FREE);
				}
			  for(ChapterVO cv : mBookWrap.mChapterList){
					String href = cv.getResource().getHref();
					int length = cv.getResource().getData().length;
					DebugTagUtil.debug_split("分解结果：" + "href : " + href + "   是否免费 : " + cv.getReaderState());
				}
			} catch (Exception e) {
				e.printStackTrace();
		}
	}

	/**
	 * 将超过20480个字符的章节按段落切分成若干片段，太短或无法切分时返回null
	 */
	private  List<String> htmlSplitter(String html) {
		List<String> sps = null;
		counter = 0;
		// 20480 characters (20 * 1024) is the threshold; shorter chapters return null and stay
		// whole.
		if(html.length()<20480*1){
			return sps;
		}
		try {
			// Before splitting, a space is put before each src=, media tags lose their controls
			// attribute and get preload none.
			html = html.replaceAll("src=", "  src=");
			html = html.replaceAll("controls='controls'", "");
			html = html.replaceAll("<video", "<video preload='none' ");
			html = html.replaceAll("<audio", "<audio preload='none' ");
			// Only a literal <body> tag is found. One with attributes gives -1, the substrings
			// below throw, and the catch returns null.
			int body_start_index = html.indexOf("<body>");
			int body_end_index = html.indexOf("</body>");
			
			// header is everything up to the character before <body>, and footer is everything
			// after </body>. Each fragment is rebuilt as header + <body> + piece + </body> +
			// footer.
			String header = html.substring(0, body_start_index-1);
			String footer = html.substring("</body>".length()+body_end_index);
			
			String body_include_body = html.substring(body_start_index, "</body>".length()+body_end_index);
			// jsoup gives the inner HTML of the direct <p> children of body. Only paragraphs whose
			// regex text equals one of these can become split points.
			List<String> ptagCollection = getPtagCollection("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + new String(body_include_body));
			
			String body_not_include_body =  html.substring("<body>". length()+body_start_index, body_end_index);
			String remainingBody = new String(body_not_include_body);
			String bodyText = new String(body_not_include_body);
			// The pattern allows at most one character between p and >, and . does not cross line
			// breaks, so candidates are in practice bare <p> paragraphs on one line.
			Pattern pattern = Pattern.compile("(?i)<p([^>]?)>(.*?)</p>");
			Matcher matcher = pattern.matcher(bodyText);
			List<String> matcher_p_result = new ArrayList<String>();
			String matchedParagraph = null,p_label;
			int start_index,end_index;
			String p_label_inner_html = null;
			while (matcher.find()) {
				matchedParagraph = matcher.group();
				start_index = matchedParagraph.indexOf(">");
				end_index = matchedParagraph.lastIndexOf("<");
				if(start_index == -1 || end_index == -1){
					counter = counter+1;
					continue;
				}
				p_label_inner_html = matchedParagraph.substring(start_index+1, end_index);
				p_label = p_label_inner_html.replaceAll("= \"", "=\"");
				if(TextUtils.isEmpty(p_label)){
					counter = counter+1;
					continue;
				}
				// paragraphs that start like answer options or list items are not split points
				if(p_label.startsWith("A")||p_label.startsWith("a")
					||p_label.startsWith("B")||p_label.startsWith("b")
					||p_label.startsWith("C")||p_label.startsWith("c")
					||p_label.startsWith("D")||p_label.startsWith("d")
					||p_label.startsWith("E")||p_label.startsWith("e")){
					counter = counter+1;
					continue;
				}
				if(p_label.startsWith("①")||p_label.startsWith("②")
					||p_label.startsWith("③")||p_label.startsWith("④")
					||p_label.startsWith("⑤")||p_label.startsWith("⑥")
					||p_label.startsWith("⑦")||p_label.startsWith("⑧")){
					counter = counter+1;
					continue;
				}
				if(p_label.startsWith("Ⅰ")||p_label.startsWith("Ⅱ")
					||p_label.startsWith("Ⅲ")||p_label.startsWith("Ⅳ")){
					counter = counter+1;
					continue;
				}
				if(p_label.startsWith("（1）")||p_label.startsWith("（2）")
					||p_label.startsWith("（3）")||p_label.startsWith("（4）")
					||p_label.startsWith("（5）")||p_label.startsWith("（6）")
					||p_label.startsWith("（7）")||p_label.startsWith("（8）")
					||p_label.startsWith("（9）")||p_label.startsWith("（10）")){
					counter = counter+1;
					continue;
				}
				// Only paragraphs confirmed by jsoup are recorded, by their full matched markup,
				// so that they can be found again in remainingBody.
				if(ptagCollection.contains(p_label)){
					counter = counter+1;
					matcher_p_result.add(matchedParagraph);
				}else{
					counter = counter+1;
				}
			}
			
			// Example: a 50,000-character body needs 50000 / 20480 + 1 = 3 fragments. With 30
			// candidates, fragmentsize is 10 and the split points are candidates 10, 20 and 30,
			// the last clamped to 29.
			int needFragment = (bodyText.length()/(20*1024))+1;

			int[] fragment_index = new int[needFragment];
			int fragmentsize = matcher_p_result.size()/needFragment;
			for(int i=0;i<needFragment;i++){
				int temp = fragmentsize*(i+1);
				if(temp>=matcher_p_result.size()){
					temp = matcher_p_result.size()-1;
				}
				fragment_index[i] = temp;
			}
			sps = new ArrayList<String>();
			int count = 0;
			// Each piece is the text before the chosen paragraph, and remainingBody then starts at
			// that paragraph; the final piece takes everything that is left.
			for (int index : fragment_index) {
				 matchedParagraph = matcher_p_result.get(index);
				int matcher_index = remainingBody.indexOf(matchedParagraph);
				 String  s = null;
				if(count==fragment_index.length-1){
					 s = remainingBody.substring(0);
				}else{
					s = remainingBody.substring(0,matcher_index);
				}
				remainingBody =remainingBody.substring(matcher_index);
				sps.add(header+"<body>" + s + "</body>"+footer);
				count++;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			sps =null;
			DebugTagUtil.debug_split("老板，有一个文件无法分割.");
		}
		
		return sps;
	}

	private static List<String> getPtagCollection(String html){
		// Direct children only, so a <p> nested inside a div is not collected. htmlSplitter
		// compares against these strings with exact equality to jsoup's serialisation.
		Document doc = Jsoup.parse(html);
		Element element_body = doc.getElementsByTag("body").get(0);
		Elements element_body_childrens = element_body.children();
		List<String> result = new ArrayList<String>();
		for(Element e : element_body_childrens){
			String tagName = e.tagName();
			if(tagName.equalsIgnoreCase("p")){
				result.add(e.html());
			}
		}
		System.gc();
		return result;
	}

	public static void write_test(String content,String fn){
		try {
			// Writes content as UTF-8 to fn.html in the external storage root, replacing any
			// earlier file of that name.
			String filename =  Environment.getExternalStorageDirectory() + File.separator + fn +".html";
			File deviceFile = new File(filename);
			if(!deviceFile.exists()){
				deviceFile.createNewFile();
			}
			FileOutputStream fos = new FileOutputStream(filename);
			OutputStreamWriter osw = new OutputStreamWriter(fos,"UTF-8");
			osw.write(content);
			osw.flush();
			osw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    // prefix test. A null base falls back to the process working directory.
    private static boolean isInsideDirectory(String basePath, File target) throws IOException {
        String base = new File(basePath == null ? "" : basePath).getCanonicalPath();
        String path = target.getCanonicalPath();
        // The separator is appended so that /a/bc does not count as inside /a/b. Canonical paths
        // resolve .. and links first, so a target of base/../x.png becomes the base's parent plus
        // x.png and is rejected.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.startsWith(prefix);
    }

    private void downloadResource(String localPath) {
        Resources res = null;

        try {
            if (mBookWrap.book != null) {
                synchronized (mBookWrap.book) {
                    // Reads the resource list under the book's lock, as chapter loading does.
                    res = mBookWrap.book.getResources();
                }
            }
        } catch (Exception e) {
            // when error occurs, we can not deal with it, just return.
            return;
        }

        if (res == null) {
            return;
        }

        try {
            Collection<Resource> listResources = res.getAll();
            // Media types are compared by reference with MediatypeService's constants. Images and
            // fonts are written under localPath at their href path; CSS is skipped. Any exception
            // ends the whole copy without a message.
            for (Resource res1 : listResources) {
                // backup to local storage
                if (res1.getMediaType() == MediatypeService.JPG || res1.getMediaType() == MediatypeService.PNG || res1.getMediaType() == MediatypeService.GIF) {
                    DebugTagUtil.debug_openbook("DownloadResource拷贝文件：" + res1.getHref());
                    String fileName = res1.getHref();

                    File targetFile = new File(localPath, fileName);
                    // Hrefs that would resolve outside localPath, for example through .., are
                    // skipped.
                    if (!isInsideDirectory(localPath, targetFile)) {
                        continue;
                    }

                    File dirFile = targetFile.getParentFile();
                    dirFile.mkdirs();

                    targetFile.createNewFile();
                    DebugTagUtil.debug_openbook("DownloadResourcePath : " + targetFile.getParentFile().getAbsolutePath());
                    FileOutputStream out = new FileOutputStream(targetFile);
                    out.write(res1.getData());
                    out.close();
                } else if (res1.getMediaType() == MediatypeService.CSS) {
                    // CSS is not copied
                } else if (res1.getMediaType() == MediatypeService.TTF) {
                    String fileName = res1.getHref();

                    File targetFile = new File(localPath, fileName);
                    if (!isInsideDirectory(localPath, targetFile)) {
                        continue;
                    }

                    File dirFile = targetFile.getParentFile();
                    dirFile.mkdirs();

                    targetFile.createNewFile();

                    FileOutputStream out = new FileOutputStream(targetFile);
                    out.write(res1.getData());
                    out.close();
                }
            }
        } catch (Exception err) {
            // when error occurs, we can not deal with it, just return.
            return;
        }
    }

    /**
     * 打开指定章节，从链接章节
     *
     * @param curChapter 要显示的章节
     */
    @Override
    public void loadChapter(int curChapter, int curPage) {
        try {
            // There are three paths. The chapter already shown just moves within itself. Another
            // ready chapter switches slot and jumps. A chapter that is not ready is queued for
            // loading, with its jump waiting in the command queue. A page of -1, from
            // previousPageImpl, means the last page: it makes the task a PreviousChapter task, and
            // the queued jump resolves -1 to mMaxPage - 1.
            ChapterVO cv = mBookWrap.mChapterList.get(curChapter);
            DebugTagUtil.debug_input("loadChapter chapterIndex:" + curChapter + " ;pageIndex :" + curPage + ";url : " + cv.getResource().getHref());
            if (curChapter >= 0 && curChapter < mBookWrap.mChapterList.size()) {
                if (mCurChapter == curChapter && isChapterReady(mCurChapter)) {
                    // 页码为负时pageNavigation会跳到本章的最后一页
                    pageNavigation(curPage, -1);
                } else if (isChapterReady(curChapter)) {
                    mCurChapter = curChapter;

                    DebugTagUtil.debug_timer("mCurChapter test5 :: " + mCurChapter);

                    pageNavigation(curChapter, curPage, -1);
                } else {
                    mCurChapter = curChapter;

                    DebugTagUtil.debug_timer("mCurChapter test6 (chapter :: " + mCurChapter + ")(page :: " + curPage + ")");

                    PendingTask pt = new PendingTask(curPage == -1 ? PendingTask.PendingTaskType.PreviousChapter : PendingTask.PendingTaskType.NextChapter);
                    pt.chapterIndex = curChapter;
                    pt.pageIndex = curPage;
                    offerRenderingTask(pt);

                    // idle执行一下
                    offerCommandingTask(CommandingTask.CommandingTaskType.JumpPage, curPage);

                    resetWebView(mCurChapter);
                }

                {
                    // Neighbour preloading works as in loadChapter(ChapterVO), except that the
                    // neighbours' states are left as they are.
                    PendingTask pt = null;
                    PendingTask pt1 = null;
                    if (!canPendingOthers(curChapter)) {
                        if (curChapter > 0) {
                            pt1 = new PendingTask(PendingTask.PendingTaskType.Blank);
                            pt1.chapterIndex = curChapter - 1;
                        }
                        if (curChapter < mBookWrap.mChapterList.size() - 1) {
                            pt = new PendingTask(PendingTask.PendingTaskType.Blank);
                            pt.chapterIndex = curChapter + 1;
                        }
                    } else {
                        if (curChapter > 0 && canPendingOthers(curChapter - 1)) {
                            pt1 = new PendingTask(PendingTask.PendingTaskType.Cache);
                            pt1.chapterIndex = curChapter - 1;
                        }
                        if (curChapter < mBookWrap.mChapterList.size() - 1 && canPendingOthers(curChapter + 1)) {
                            pt = new PendingTask(PendingTask.PendingTaskType.Cache);
                            pt.chapterIndex = curChapter + 1;
                        }
                    }

                    if (pt != null) {
                        offerRenderingTask(pt);
                    }
                    if (pt1 != null) {
                        offerRenderingTask(pt1);
                    }
                }

            } else {
                DebugTagUtil.debug_openbook("章节越界: " + curChapter + " 无法到达 (" + mBookWrap.mChapterList.size() + ").");
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    // 其实页码和页数有些时候是等价的。
    private void pageNavigation(int curChapter, int curPage, int nextPage) {
        DebugTagUtil.debug_input("pageNavigation : (" + "chapterIndex: " + curChapter + ")( pageIndex : " + curPage + ")( " + "previousPageIndex : " + nextPage);
        // Ignored while a navigation is running or before a slot is active. A negative or
        // too-large page is clamped to the last page: with mMaxPage 5, both -1 and 7 become 4,
        // while 2 stays 2. The jump is queued, the chapter's slot is shown, and flushWebView
        // drains the queue if that slot is the active one.
        if (mPageNavigating || mWebView == null) {
            return;
        }

        mPageNavigationUnReachableAlerted = false;

        mPageNavigating = true;

        mMaxPage = getMaxPage(curChapter);
        if (mMaxPage < -1) {
            DebugTagUtil.debug_maxpage("翻页过程中取章节的大小时发生问题.");
        } else {
            DebugTagUtil.debug_maxpage("pageNavigation(3):: " + "chapterindex:" + curChapter + " mMaxPage : " + mMaxPage);
            if (curPage < 0) {
                curPage = mMaxPage - 1;
            }
            if (curPage > mMaxPage - 1) {
                curPage = mMaxPage - 1;
            }
            mCurPage = curPage;

            offerCommandingTask(CommandingTask.CommandingTaskType.JumpPage, curPage);

            resetWebView(curChapter);

            flushWebView(curChapter);
        }
    }

    /*
     * 跳转到当前章节的指定章页
     */
    private void pageNavigation(int curPage, int nextPage) {
        DebugTagUtil.debug_input("pageNavigation : (" + "pageIndex: " + curPage + ")( previousPageIndex : " + nextPage + " )");

        // Same rules within mCurChapter, but the queue is drained at once on the calling thread
        // rather than through the UI handler.
        if (mPageNavigating || mWebView == null) {
            return;
        }

        mPageNavigationUnReachableAlerted = false;

        mPageNavigating = true;

        mMaxPage = getMaxPage(mCurChapter);
        if (mMaxPage < -1) {
            DebugTagUtil.debug_maxpage("翻页过程中取章节的大小时发生问题.");
        } else {
            DebugTagUtil.debug_maxpage("pageNavigation(2):: " + "chapterindex:" + mCurChapter + " mMaxPage : " + mMaxPage);
            if (curPage < 0) {
                curPage = mMaxPage - 1;
            }
            if (curPage > mMaxPage - 1) {
                curPage = mMaxPage - 1;
            }
            mCurPage = curPage;

            offerCommandingTask(CommandingTask.CommandingTaskType.JumpPage, curPage);
            pollCommandingTask8Exec();
        }
    }

    @Override
    public boolean isChapterReady(int chapterIndex) {
        boolean isReady = false;

        // Ready means chapterState READY, which is set when a display slot has finished loading
        // the chapter and reset to NOT_LOADED when the chapter leaves its slot.
        if (mBookWrap != null && mBookWrap.mChapterList != null && chapterIndex < mBookWrap.mChapterList.size() && chapterIndex >= 0) {
            try {
                ChapterVO cv = mBookWrap.mChapterList.get(chapterIndex);
                if (cv != null && cv.chapterState == ChapterVO.ChapterState.READY) {
                    isReady = true;
                }
            } catch (Exception err) {
                err.printStackTrace();

            }
        }

        return isReady;
    }

    /**
     * @param chapterIndex 章节索引
     * @return 估计是否有章节正在分页
     */
    @Override
    @Deprecated
    public boolean isChapterPaginating(int chapterIndex) {
        // Starts from true, so a missing book, a missing list or an out-of-range index all answer
        // true, and offerRenderingTask then refuses the task. Otherwise the answer is true only
        // while chapterState is LOADING.
        boolean isLoading = true;

        if (mBookWrap == null) {
            return isLoading;
        }

        if (mBookWrap.mChapterList == null) {
            return isLoading;
        }

        if (!(chapterIndex < mBookWrap.mChapterList.size() && chapterIndex >= 0)) {
            return isLoading;
        }

        if (mBookWrap.mChapterList.get(chapterIndex) != null && mBookWrap.mChapterList.get(chapterIndex).chapterState == ChapterVO.ChapterState.LOADING) {
            isLoading = true;
        } else {
            isLoading = false;
        }

        return isLoading;
    }

    /**
     * @return 是否完成全本任务
     */
    @Override
    public boolean isPaginatingFinish() {
        return false;
    }

    @Override
    public int getCurrentChapterIndex() {
        return mCurChapter;
    }

    @Override
    public String getCurrentChapterHref() {
        // Returns an empty string when there is no book or the lookup fails.
        String href = "";
        try {
            ChapterVO cv = mBookWrap.mChapterList.get(mCurChapter);
            if (cv != null) {
                href = cv.getResource().getHref();
            }
        } catch (Exception err) {
            err.printStackTrace();
        }

        return href;
    }

    @Override
    public String getCurrentChapterTitle() {
        String title = "";

        try {
            ChapterVO cv = mBookWrap.mChapterList.get(mCurChapter);
            title = cv.getTitle();
        } catch (Exception err) {
            err.printStackTrace();
        }

        return title;
    }

    @Override
    public int getCurrentPageIndex() {
        return 0;
    }

    @Override
    public int getCurrentChapterPageCount() {
        return 0;
    }

    @Override
    public Bitmap getPageBitmapAsync(int pageIndex) {
        return null;
    }

    @Override
    public String getChapterTitle(int chapterIndex) {
        ChapterVO cv = mBookWrap.mChapterList.get(chapterIndex);
        return cv.getTitle();
    }

    @Override
    public String getChapterHref(int chapterIndex) {
        ChapterVO cv = mBookWrap.mChapterList.get(chapterIndex);
        return cv.getResource().getHref();
    }

    @Override
    public int getChapterPageCount(int chapterIndex) {
        int _totalCount = getMaxPage(chapterIndex);
        return _totalCount;
    }

    @Override
    public int getPreviousChaptersPageCount(int chapterIndex) {
        return 0;
    }

    @Override
    public int getTotalPageCount() {
        DebugTagUtil.debug_prompt("如果翻页时，购买验证页码不正确，请改写这里的代码.");
        return mBookWrap.getTotal();
    }

    @Override
    public Pair<Integer, Integer> getCorrespondChapterPage(int globalPageIndex) {
        return null;
    }

    @Override
    public boolean nextPage() {
        // Tap and gesture page turns go through the activity with the current chapter and page;
        // nextPageImpl performs the move itself.
        activity.gotoNextPage(mCurChapter, mCurPage);
        return true;
    }

    public boolean nextPageImpl() {
        boolean isOK = true;

        DebugTagUtil.debug_touch("call nextPageImpl (mMaxPage : " + mMaxPage + ")");

        // Nothing happens until the current chapter is ready. On the last page (mCurPage ==
        // mMaxPage - 1, for example 4 of 5), the next chapter is loaded at page 0; at the end of
        // the book a toast shows once and false is returned. Otherwise the next page of the
        // chapter is shown.
        if (isChapterReady(mCurChapter)) {
            // 当前章的最后一页才需要读取下一章
            if (mCurPage == mMaxPage - 1) {
                if (mCurChapter == mBookWrap.mChapterList.size() - 1) {
                    if (!mPageNavigationUnReachableAlerted) {
                        Toast.makeText(getContext(), R.string.already_arrived_last_page, Toast.LENGTH_SHORT).show();
                        mPageNavigationUnReachableAlerted = true;
                    }

                    isOK = false;
                } else {
                    // 这里是一个快捷操作，直接给mMaxPage 赋值。
                    mMaxPage = 1;

                    int chapterIndex = mCurChapter + 1;
                    DebugTagUtil.debug_input("call loadChapter (" + chapterIndex + ").");
                    loadChapter(chapterIndex, 0);
                }
            } else {
                DebugTagUtil.debug_input("call pageNavigation (" + (mCurPage + 1) + ");(" + mCurPage + ")");
                pageNavigation(mCurPage + 1, mCurPage);
            }
        }

        return isOK;
    }

    @Override
    public boolean previousPage() {
        // Same hand-off to the activity as nextPage.
        activity.gotoPreviousPage(mCurChapter, mCurPage);
        return true;
    }

    /**
     * 翻页的具体实现
     *
     * @return true:呼叫前一页成功 false:呼叫前一页失败
     */
    public boolean previousPageImpl() {
        boolean isOK = true;

        DebugTagUtil.debug_touch("call previousPageImpl (mMaxPage : " + mMaxPage + ")");

        // On page 0 the previous chapter is loaded at -1, meaning its last page. On the book's
        // first page the cover is shown and false is returned.
        if (isChapterReady(mCurChapter)) {
            // 当前章的第一页才需要读取上一章
            if (mCurPage == 0) {
                if (mCurChapter == 0) {
                    if (!mPageNavigationUnReachableAlerted) {
                        Toast.makeText(getContext(), R.string.already_arrived_first_page, Toast.LENGTH_SHORT).show();
                        mPageNavigationUnReachableAlerted = true;
                    }

                    //当前页是第一章的第一页
                    activity.showCover(true);
                    isOK = false;
                } else {
                    // 这里是一个快捷操作，直接给mMaxPage 赋值。
                    mMaxPage = 1;

                    int chapterIndex = mCurChapter - 1;
                    loadChapter(chapterIndex, -1);
                }
            } else {
                pageNavigation(mCurPage - 1, mCurPage);
            }
        }

        return isOK;
    }

    /**
     * 异步的分页
     *
     * @param chapterIndex 章节索引
     * @param pageIndex    页码索引
     * @return 是否分页成功
     */
    @Override
    public boolean getPageBitmap(int chapterIndex, int pageIndex) {
        return false;
    }

    @Override
    public void switchTextSelectMode(boolean enable) {

    }

    private synchronized void stopBackgroundTask() {
        // Each task still running gets a Kill entry on its own queue and then cancel, which clears
        // its runAsDaemon flag and its queue. Each field is read once into a local first.
        RenderingTask renderingTask = mRenderingTask;
        if (renderingTask != null && renderingTask.getStatus() != ParallelTask.Status.FINISHED) {
            PendingTask pt = new PendingTask(PendingTask.PendingTaskType.Kill);
            offerRenderingTask(pt);

            renderingTask.cancel();
        }

        PaginatingTask paginatingTask = mPaginatingTask;
        if (paginatingTask != null && paginatingTask.getStatus() != ParallelTask.Status.FINISHED) {
            PendingTask pt = new PendingTask(PendingTask.PendingTaskType.Kill);
            offerPaginatingTask(pt);

            paginatingTask.cancel();
        }

        ContentGetingTask contentGetingTask = mContentGetingTask;
        if (contentGetingTask != null && contentGetingTask.getStatus() != ParallelTask.Status.FINISHED) {
            SingleContentTask ct = new SingleContentTask(0, 0, 0, SingleContentTask.SingleContentTaskType.Kill);
            offerSingleContentTask(ct);

            contentGetingTask.cancel();
        }

        ContentingTask contentingTask = mContentingTask;
        if (contentingTask != null && contentingTask.getStatus() != ParallelTask.Status.FINISHED) {
            PendingTask pt = new PendingTask(PendingTask.PendingTaskType.Kill);
            offerPagiContentingTask(pt);

            contentingTask.cancel();
        }
    }

    private void flushWebView(int chapterIndex) {
        try {
            // Drains the jump queue through the UI handler only when the active view is this
            // chapter's slot. Otherwise the jumps stay queued until a later flush, such as the one
            // in the chapter's load-finished callback.
            int slot = getSlot(chapterIndex);
            if (mWebView == mWebViews[slot]) {
                mCurrentUIHandler.obtainMessage(HANDLER_FLUSH).sendToTarget();
            }
        } catch (Exception err) {
            err.printStackTrace();

            if (readerListener != null) {
                readerListener.onBookError("^Y^");
            }
        }
    }

    private void resetWebView(final int chapterIndex) {
        DebugTagUtil.debug_js_timeline("这个很重要...");

        // The busy status is posted at once; the slot switch itself runs on the UI thread.
        showProgressDialog(XStatusEvent.WorkState.BUSY, "Loading...", "from :: resetWebView " + chapterIndex);

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    int slot = getSlot(chapterIndex);
                    // Records the chapter in its slot and makes that slot active, visible and
                    // focused with its own selection support, then hides the other two slots.
                    mWebViewIndices[slot] = chapterIndex;
                    mWebView = mWebViews[slot];

                    mCurrentUIHandler.obtainMessage(HANDLER_SHOW).sendToTarget();

                    mTextSelectionSupport = mTextSelectionSupports[slot];

                    mWebView.setVisibility(View.VISIBLE);
                    mWebView.requestFocus();

                    for (int i = 0; i < 3; i++) {
                        if (mWebView != mWebViews[i]) {
                            mWebViews[i].setVisibility(View.INVISIBLE);
                        }
                    }

                    // 缓存之外的章节状态改为全新，以便再次加载
                    for (int i = 0; i < mBookWrap.mChapterList.size(); i++) {
                        // Example: with chapters 6, 4 and 5 in slots 0, 1 and 2, every chapter
                        // other than 4, 5 and 6 is marked NOT_LOADED.
                        if (i != mWebViewIndices[0] && i != mWebViewIndices[1] && i != mWebViewIndices[2]) {
                            mBookWrap.mChapterList.get(i).chapterState = ChapterVO.ChapterState.NOT_LOADED;
                        }
                    }
                } catch (Exception err) {
                    err.printStackTrace();

                    if (readerListener != null) {
                        readerListener.onBookError("复位也会出错？");
                    }
                }
            }
        });
    }

    private int getSlot(int chapterIndex) {
        // Chapter 6 goes to slot 0, 7 to slot 1 and 8 to slot 2, so consecutive chapters never
        // share a slot. The index must not be negative, because Java's % keeps the sign and -1
        // would give slot -1.
        return chapterIndex % 3;
    }

    /**
     * 初始化小说内容
     */
    @Override
    public void openBook() {
        // Starts the rendering task, which reads the book and then serves the rendering queue. Its
        // single Bundle argument is null and is passed on to the other background tasks.
        if (mRenderingTask != null) {
            Bundle savedInstanceState = null;
            mRenderingTask.execute(savedInstanceState);
        }
    }

    // hold two null entries, unlike the field initialisers, which hold empty Rects.
    public void initBean()
    {
        // Recreates whichever containers, rendering task and settings are null, for example after
        // destroy, and then recomputes the touch areas.
        if(mRenderingQueue == null)
            mRenderingQueue = new PriorityBlockingQueue<>();

        if(mPaginatingQueue == null)
            mPaginatingQueue = new PriorityBlockingQueue<>();

        if (mPagiContentingQueue == null)
            mPagiContentingQueue = new PriorityBlockingQueue<>();

        if (mCommandingQueue == null)
            mCommandingQueue = new PriorityBlockingQueue<>();

        if (mSingleContentQueue == null)
            mSingleContentQueue = new PriorityBlockingQueue<>();

        if (mPageVoList == null)
            mPageVoList = new ArrayList<>();

        if (mNextPageArea == null)
            mNextPageArea = new Rect[2];

        if (mPreviousPageArea == null)
            mPreviousPageArea = new Rect[2];

        if (mCallToolbarArea == null)
            mCallToolbarArea = new Rect();

        if (mBookWrap == null)
            mBookWrap = new BookWrap();

        if (mPagePaginationAccurate == null)
            mPagePaginationAccurate = new SparseArray<>();

        if (mPagePaginationCursory == null)
            mPagePaginationCursory = new SparseArray<>();

        if (mPagePaginationContent == null)
            mPagePaginationContent = new SparseArray<>();

        if (mRenderingTask == null)
            mRenderingTask = new RenderingTask();

        if (mReaderSettings == null)
            mReaderSettings = new RenderSettings();

        this.initTouchAreas();
    }

    @Override
    public void closeBook() {

    }

    // other index falls back to day-mode1.
    private String getThemeMode() {
        String classname = "day-mode";
        // Night mode wins over the theme index. Otherwise theme n from 0 to 15 maps to
        // day-mode(n+1), so theme 4 gives day-mode5. extraDoDisplayString puts the class on
        // <body>.
        if(mReaderSettings.isThemeNight) {
            classname = "night-mode";
        }else{
            int themeindex = mReaderSettings.mTheme;

            switch (themeindex){
                case 0: classname = "day-mode1"; break;
                case 1: classname = "day-mode2"; break;
                case 2: classname = "day-mode3"; break;
                case 3: classname = "day-mode4"; break;
                case 4: classname = "day-mode5"; break;
                case 5: classname = "day-mode6"; break;
                case 6: classname = "day-mode7"; break;
                case 7: classname = "day-mode8"; break;
                case 8: classname = "day-mode9"; break;
                case 9: classname = "day-mode10"; break;
                case 10: classname = "day-mode11"; break;
                case 11: classname = "day-mode12"; break;
                case 12: classname = "day-mode13"; break;
                case 13: classname = "day-mode14"; break;
                case 14: classname = "day-mode15"; break;
                case 15: classname = "day-mode16"; break;
                default: classname = "day-mode1"; break;
            }
        }
        return classname;
    }

    // otherwise identical.
    private String extraDoDisplayString(String _ext,int ci) {
        String _ret = "";
        boolean boo = isRelease;
        if(boo) {
            _ret = extraDoDisplayString_min(_ext,ci);
        }else {
            _ret = extraDoDisplayString_src(_ext,ci);
        }
        return _ret;
    }

    private String extraDoDisplayString_min(String _ext,int ci) {

        String xhtml="";

        try {
            xhtml = _ext;

            // The steps are: strip ../ from src paths so resources resolve under baseUrl; blank
            // out the page-template reference; tag <body> with the theme class; drop controls and
            // set preload none on media; hide the full-size cover image in chapter 0; convert to
            // traditional characters when the language is big5; and inject the stylesheet, font
            // and scripts. Any exception returns the input unchanged.
            xhtml = xhtml.replace("src=\"../","src=\"");
            String page_template="\"page-template.xpgt\"";
            xhtml = xhtml.replace(page_template,"\"\"");
            String mode = getThemeMode();
            xhtml = xhtml.replace("<body","<body class=\""+mode+"\"  ")
                    .replace("controls='controls'","")
                    .replace("<video","<video  preload=\"none\"  ")
                    .replace("<audio","<audio preload=\"none\"  ");
            if(ci == 0) {
                DebugTagUtil.debug_openbook("去掉目录中的封面图片");
                String cover_replace = "<img width=\"100%\" height=\"100%\"";
                xhtml=xhtml.replace(cover_replace,"<img width=\"0%\" height=\"0%\"");
            }
            JChineseConvertor jChineseConvertor = JChineseConvertor.getInstance();
            String ct = mReaderSettings.language;
            if(ct.equalsIgnoreCase("big5")) {
                xhtml= jChineseConvertor.s2t(xhtml);
            }
            // Each replaceAll inserts before </head> and keeps </head> at the end of its text, so
            // the next insertion lands after it and the tags appear in the order written here. A
            // file with no </head> gets none of them.
            xhtml=xhtml.replaceAll("</head>","\n<link href=\"file:///android_asset/css/style_advance.css\" type=\"text/css\" rel=\"stylesheet\"/>\n</head>")
                    .replaceAll("</head>", "\n<style type=\"text/css\">@font-face {font-family:MyFont; src : url(\"file:///android_asset/font/phonetic_ue.ttf\")}</style>\n</head>")
                    .replaceAll("</head>", "\n<script type='text/javascript' src='file:///android_asset/js/jquery-1.8.3.min.js'></script>\n</head>")
                    .replaceAll("</head>", "\n<script type='text/javascript' src='file:///android_asset/js/android.selection.min.js'></script>\n</head>")
                    .replaceAll("</head>", "\n<script type='text/javascript' src='file:///android_asset/js/jpntext.min.js'></script>\n</head>")
                    .replaceAll("</head>", "\n<script type='text/javascript' src='file:///android_asset/js/rangy-core.min.js'></script>\n</head>")
                    .replaceAll("</head>", "\n<script type='text/javascript' src='file:///android_asset/js/rangy-serializer.min.js'></script>\n</head>")
                    .replaceAll("</head>", "\n<script type='text/javascript' src='file:///android_asset/js/rangy-textrange.min.js'></script>\n</head>")
                    .replaceAll("</head>", "\n<script type='text/javascript' src='file:///android_asset/js/rangy-selectionsaverestore.min.js'></script>\n</head>")
                    .replaceAll("</head>", "\n<script type='text/javascript' src='file:///android_asset/js/answer.min.js'></script>\n</head>")
                    .replaceAll("</head>", "\n<script type='text/javascript' src='file:///android_asset/js/global.js'></script>\n</head>")
                    .replaceAll("</head>", "\n<script type='text/javascript' src='file:///android_asset/js/word.highlights.manager.min.js'></script>\n</head>");
        }catch (Exception ex) {
            ex.printStackTrace();
            return _ext;
        }


        return xhtml;
    }

    private String extraDoDisplayString_src(String _ext,int ci) {
        String xhtml="";
        try {
            xhtml = _ext;
            xhtml = xhtml.replace("src=\"../","src=\"");
            String page_template="\"page-template.xpgt\"";
            xhtml = xhtml.replace(page_template,"\"\"");
            String mode = getThemeMode();
            xhtml = xhtml.replace("<body","<body class=\""+mode+"\"  ")
                    .replace("controls='controls'","")
                    .replace("<video","<video  preload=\"none\"  ")
                    .replace("<audio","<audio preload=\"none\"  ");
            if(ci == 0) {
                DebugTagUtil.debug_openbook("去掉目录中的封面图片");
                String cover_replace = "<img width=\"100%\" height=\"100%\"";
                xhtml=xhtml.replace(cover_replace,"<img width=\"0%\" height=\"0%\"");
            }
            JChineseConvertor jChineseConvertor = JChineseConvertor.getInstance();

            String ct = mReaderSettings.language;
            if(ct.equalsIgnoreCase("big5")) {
                xhtml= jChineseConvertor.s2t(xhtml);
            }
            xhtml=xhtml.replaceAll("</head>","\n<link href=\"file:///android_asset/css/style_advance.css\" type=\"text/css\" rel=\"stylesheet\"/>\n</head>")
                    .replaceAll("</head>", "\n<style type=\"text/css\">@font-face {font-family:MyFont; src : url(\"file:///android_asset/font/phonetic_ue.ttf\")}</style>\n</head>")
                    .replaceAll("</head>", "\n<script type='text/javascript' src='file:///android_asset/js/jquery-1.8.3.min.js'></script>\n</head>")
                    .replaceAll("</head>", "\n<script type='text/javascript' src='file:///android_asset/js/android.selection.min.js'></script>\n</head>")
                    .replaceAll("</head>", "\n<script type='text/javascript' src='file:///android_asset/js/jpntext.min.js'></script>\n</head>")
                    .replaceAll("</head>", "\n<script type='text/javascript' src='file:///android_asset/js/rangy-core.min.js'></script>\n</head>")
                    .replaceAll("</head>", "\n<script type='text/javascript' src='file:///android_asset/js/rangy-serializer.min.js'></script>\n</head>")
                    .replaceAll("</head>", "\n<script type='text/javascript' src='file:///android_asset/js/rangy-textrange.min.js'></script>\n</head>")
                    .replaceAll("</head>", "\n<script type='text/javascript' src='file:///android_asset/js/rangy-selectionsaverestore.min.js'></script>\n</head>")
                    .replaceAll("</head>", "\n<script type='text/javascript' src='file:///android_asset/js/answer.src.js'></script>\n</head>")
                    .replaceAll("</head>", "\n<script type='text/javascript' src='file:///android_asset/js/global.js'></script>\n</head>")
                    .replaceAll("</head>", "\n<script type='text/javascript' src='file:///android_asset/js/word.highlights.manager.min.js'></script>\n</head>");
        }catch (Exception ex) {
            ex.printStackTrace();
            return _ext;
        }
        return xhtml;
    }

    public ChapterVO getChapterVOFromIndex(int chapterIndex) {
        ChapterVO chaptervo = mBookWrap.mChapterList.get(chapterIndex);
        return chaptervo;
    }

    // callers must check the result is below the size before using it.
    public int getChapterIndex(ChapterVO chapter) {
        // Compares hrefs ignoring case. With four chapters and no match, the loop runs off the end
        // and returns 4.
        String shref = chapter.getResource().getHref();
        int ci = 0;
        for (ChapterVO rd : mBookWrap.mChapterList) {
            String thref = rd.getResource().getHref();
            if(thref.equalsIgnoreCase(shref)) {
                break;
            }
            ci = ci + 1;
        }
        return ci;
    }

    public ChapterVO getChapterVOFromRowData(RowData rowData) {
        String href = rowData.getResource().getHref();
        ChapterVO cvo = null;
        // Case-insensitive href match; returns null when no chapter has the row's resource.
        for (ChapterVO chaptervo : mBookWrap.mChapterList) {
            String hrefv = chaptervo.getResource().getHref();
            if(hrefv.equalsIgnoreCase(href)) {
                cvo = chaptervo;
                break;
            }
        }
        return cvo;
    }

    public WebReaderView getActivieWebView() {
        WebReaderView targetWebView = null;
        // Null until resetWebView has run on the UI thread.
        targetWebView = this.mWebView;
        return targetWebView;
    }

    // is synchronized, so two re-paginations cannot interleave.
    private synchronized void rePaginating(boolean viewportChanged) {
        // Steps: drop queued work and reset every chapter's state. Reload stored results for the
        // current settings, so chapters already measured under them count as paginated at once.
        // Drop captured pictures, page objects and the curl overlay, reset the global counts and
        // empty the slots. The current chapter is then queued, as NextChapter after a size change
        // or ApplyRuntimeSetting otherwise, with a jump back to mCurPage.
        mPageNavigating = false;
        clearRendingTask();
        clearPaginatingTask();
        clearPagiContentingTask();

        resetChapterListStatus();
        resetPagePagination();
        resetPicture();

        clearPageVoList();
        resetFlipAnimationView();

        mBookWrap.resetGlobalParams();
        for(int i = 0; i < 3; i++) {
            this.mWebViewIndices[i] = -1;

            mWebViews[i].stopLoading();
            mWebViews[i].clearWebview();
            mWebViews[i].freeMemory();
        }

        WebSettings s = this.mWebViewPaginating.getSettings();
        // The new text zoom goes to the pagination view and the display slots before anything
        // reloads.
        int fs = mReaderSettings.mTextZoom;
        s.setTextZoom(fs);
        for(int i = 0; i < 3; i++) {
            s = this.mWebViews[i].getSettings();
            s.setTextZoom(fs);
        }

        if(this.mWebViewPaginating != null) {
            this.mWebViewPaginating.stopLoading();
            this.mWebViewPaginating.clearWebview();
            this.mWebViewPaginating.freeMemory();
        }
        mPaginating = true;

        int chapterIndex = this.mCurChapter;
        PendingTask task = new PendingTask(viewportChanged ? PendingTask.PendingTaskType.NextChapter : PendingTask.PendingTaskType.ApplyRuntimeSetting);
        task.chapterIndex = this.mCurChapter;
        task.pageIndex = this.mCurPage;
        offerRenderingTask(task);

        offerCommandingTask(CommandingTask.CommandingTaskType.JumpPage,task.pageIndex);

        resetWebView(chapterIndex);

        // Clearing both start flags lets the reloaded chapter's load-finished callback start exact
        // pagination and page-text reading again.
        mPaginationStart = false;
        mPagiContentingStart = false;
        DebugTagUtil.debug_pagination("重新开始分页线程.");
        PendingTask nextCacheTask = null;
        PendingTask prevCacheTask = null;

        DebugTagUtil.debug_pagination("到底要不要调用这个啊啊啊啊啊啊啊啊啊啊啊啊啊啊啊啊，精神分裂了.......");

        if (!canPendingOthers(chapterIndex)) {
            if (chapterIndex > 0) {
                prevCacheTask = new PendingTask(PendingTask.PendingTaskType.Blank);
                prevCacheTask.chapterIndex = chapterIndex - 1;
            }
            if(chapterIndex < mBookWrap.mChapterList.size() - 1) {
                nextCacheTask = new PendingTask(PendingTask.PendingTaskType.Blank);
                nextCacheTask.chapterIndex = chapterIndex + 1;
            }
        }else {
            // Neighbours small enough to cache get Cache tasks, queued next before previous.
            if (chapterIndex > 0) {
                if (canPendingOthers(chapterIndex - 1)) {
                    prevCacheTask = new PendingTask(PendingTask.PendingTaskType.Cache);
                    prevCacheTask.chapterIndex = chapterIndex - 1;
                }
            }
            if (chapterIndex < mBookWrap.mChapterList.size() - 1) {
                if (canPendingOthers(chapterIndex + 1)) {
                    nextCacheTask = new PendingTask(PendingTask.PendingTaskType.Cache);
                    nextCacheTask.chapterIndex = chapterIndex + 1;
                }
            }
            if(nextCacheTask!=null) {
                offerRenderingTask(nextCacheTask);
            }

            if(prevCacheTask!=null) {
                offerRenderingTask(prevCacheTask);
            }
        }


    }

    // Only small chapters (up to 30 KB of data) are cached ahead, and only when caching is enabled.
    private boolean canPendingOthers(int chapterIndex) {
        // Reads the whole chapter just to measure it: 25 KB with caching on gives true, 40 KB
        // gives false. An IOException gives false. The index must be in range, which the callers
        // check.
        boolean canBol = false;
        int maxCacheSize = 30 * 1024;
        try{
            ChapterVO chaptervo = mBookWrap.mChapterList.get(chapterIndex);
            int datalen = chaptervo.getResource().getData().length;
            if(datalen <= maxCacheSize && isCacheEnabled()) {
                canBol = true;
            }
        }catch (IOException e) {
            e.printStackTrace();
        }
        return canBol;
    }

    // onBookError and later chapters keep their old state.
    private void resetChapterListStatus() {
        // All three states go to NOT_LOADED and both counts to 1, so page arithmetic runs on
        // placeholders until the chapters are measured.
        try {
            for (int i = 0; i < mBookWrap.mChapterList.size(); i++) {
                mBookWrap.mChapterList.get(i).chapterState = ChapterVO.ChapterState.NOT_LOADED;
                mBookWrap.mChapterList.get(i).paginationState = ChapterVO.ChapterState.NOT_LOADED;
                mBookWrap.mChapterList.get(i).contentingState = ChapterVO.ChapterState.NOT_LOADED;
                mBookWrap.mChapterList.get(i).pageCount = 1;
                mBookWrap.mChapterList.get(i).previousPageCount = 1;
            }
        } catch (Exception e) {
            if (this.readerListener != null) {
                this.readerListener.onBookError("恢复状态时异常。");
            }
            e.printStackTrace();
        }
    }

    private void resetPagePagination() {
        // Reloads stored pagination for this book and the current settings. The accurate and
        // cursory maps are filled only when one record per chapter came back, while content
        // records are taken however many there are. The loops below then copy the fetched accurate
        // counts and content flags onto the chapters. On any error all three maps are emptied.
        String bookid = MD5Util.md5To16(book_url);
        try{

            ArrayList<PaginationAccurate> paginations = null;
            ArrayList<PaginationContent> paginatecontent = null;

            if(mPagePaginationAccurate != null){
                mPagePaginationAccurate.clear();
                paginations = PaginationEngine.getInstance(activity.getApplicationContext(), MD5Util.md5To16(book_url)).fetchAllPaginationInfoAccurate(bookid,mReaderSettings);
                if(paginations != null && paginations.size() == mBookWrap.mChapterList.size()){
                    for (PaginationAccurate p:paginations){
                        mPagePaginationAccurate.put(p.getChapterindex(),p);
                    }
                }
            }

            if(mPagePaginationCursory != null){
                mPagePaginationCursory.clear();
                ArrayList<PaginationCursory> paginates = PaginationEngine.getInstance(activity.getApplicationContext(), MD5Util.md5To16(book_url)).fetchAllPaginationInfoCursory(bookid,mReaderSettings);
                if(paginates != null && paginates.size() == mBookWrap.mChapterList.size()){
                    for (PaginationCursory p:paginates){
                        mPagePaginationCursory.put(p.getChapterindex(),p);
                    }
                }
            }
            if(mPagePaginationContent != null){
                mPagePaginationContent.clear();
                paginatecontent = PaginationEngine.getInstance(activity.getApplicationContext(), MD5Util.md5To16(book_url)).fetchAllPaginationInfoContent(bookid,mReaderSettings);
                for (PaginationContent p:paginatecontent){
                    mPagePaginationContent.put(p.getChapterindex(),p);
                }
            }
            if(paginations!=null && paginations.size() > 0) {
                for (PaginationAccurate p:paginations){
                    int chapterIndex = p.getChapterindex();
                    if(chapterIndex <= mBookWrap.mChapterList.size() - 1) {
                        ChapterVO chapterVO = mBookWrap.mChapterList.get(chapterIndex);
                        chapterVO.paginationState = ChapterVO.ChapterState.READY;
                        chapterVO.pageCount = p.getPagesCount();
                        chapterVO.previousPageCount = p.getPrechapterpagescount();
                    }
                }
            }
            if(paginatecontent!=null && paginatecontent.size() > 0) {
                for (PaginationContent p:paginatecontent){
                    int chapterIndex = p.getChapterindex();
                    if(chapterIndex <= mBookWrap.mChapterList.size() - 1) {
                        ChapterVO chapterVO = mBookWrap.mChapterList.get(chapterIndex);
                        chapterVO.contentingState = ChapterVO.ChapterState.READY;
                    }
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
            if(mPagePaginationAccurate != null){
                mPagePaginationAccurate.clear();
            }
            if(mPagePaginationCursory != null){
                mPagePaginationCursory.clear();
            }

            if(mPagePaginationContent != null){
                mPagePaginationContent.clear();
            }
        }
    }

    @Override
    public void applyRuntimeSettings(RenderSettings readerSettings) {
        // Only the first difference found is applied per call, in this order: align, size, zoom,
        // line height, night mode, theme, font, columns, transition, language, orientation. The
        // rest wait for a later call. Example: a call that changes both size and theme applies
        // only the size and re-paginates.
        boolean fontSizeChanged = false;
        boolean alignChanged = false;
        boolean themeChanged = false;
        boolean fontFaceChanged = false;
        boolean lineHeightChanged = false;
        boolean columnNumsChanged = false;
        boolean textZoomChanged = false;
        boolean transitionChanged = false;
        boolean languageChanged = false;
        boolean orietationChanged = false;
        boolean themechange = false;
        EpubReaderActivity.hideButtons();
        // Null font fields on the incoming settings become empty strings, so the comparisons below
        // cannot throw on them.
        if (readerSettings.mFontFamily == null)
            readerSettings.mFontFamily = "";
        if (readerSettings.mFontUrl == null)
            readerSettings.mFontUrl = "";
        if (!readerSettings.mTextAlign.equalsIgnoreCase(mReaderSettings.mTextAlign)) {
            mReaderSettings.mTextAlign = readerSettings.mTextAlign;
            alignChanged = true;
        } else if (readerSettings.mTextSize != mReaderSettings.mTextSize) {
            mReaderSettings.mTextSize = readerSettings.mTextSize;
            fontSizeChanged = true;
        } else if (readerSettings.mTextZoom != mReaderSettings.mTextZoom) {
            mReaderSettings.mTextZoom = readerSettings.mTextZoom;
            textZoomChanged = true;
        } else if (readerSettings.mLineHeight != mReaderSettings.mLineHeight) {
            mReaderSettings.mLineHeight = readerSettings.mLineHeight;
            lineHeightChanged = true;
        } else if (mReaderSettings.isThemeNight != readerSettings.isThemeNight){
            mReaderSettings.isThemeNight = readerSettings.isThemeNight;
            themechange = true;
        }else if (mReaderSettings.mTheme != readerSettings.mTheme) {
            mReaderSettings.mTheme = readerSettings.mTheme;
            themeChanged = true;
        } else if (!readerSettings.mFontFamily.equalsIgnoreCase(mReaderSettings.mFontFamily)
                || !readerSettings.mFontUrl.equalsIgnoreCase(mReaderSettings.mFontUrl)) {
            mReaderSettings.mFontFamily = readerSettings.mFontFamily;
            mReaderSettings.mFontUrl = readerSettings.mFontUrl;
            fontFaceChanged = true;
        } else if (readerSettings.mColumnNums != mReaderSettings.mColumnNums) {
            mReaderSettings.mColumnNums = readerSettings.mColumnNums;
            columnNumsChanged = true;
        } else if (readerSettings.transitionType != mReaderSettings.transitionType) {
            mReaderSettings.transitionType = readerSettings.transitionType;
            transitionChanged = true;
        } else if (!readerSettings.language.equalsIgnoreCase(mReaderSettings.language)) {
            mReaderSettings.language = readerSettings.language;
            languageChanged = true;
        } else if (readerSettings.orientation != mReaderSettings.orientation) {
            mReaderSettings.orientation = readerSettings.orientation;
            orietationChanged = true;
        }

        // Stored before acting, so the new values persist even when no reload follows.
        mReaderSettings.storeSettings(getContext(), MD5Util.md5To16(book_url));
        mReaderSettings.test(getContext(), MD5Util.md5To16(book_url));
        // Layout-affecting changes re-paginate, but only when the current chapter is ready;
        // otherwise only the stored settings change.
        if ((fontSizeChanged || lineHeightChanged || fontFaceChanged || columnNumsChanged || textZoomChanged || orietationChanged) && isChapterReady(mCurChapter)) {
            /*
             * layout-affecting changes need a new pagination
             */
            rePaginating(false);
        }else if(themeChanged){
            // In Curl mode a theme change re-paginates. In other modes each loaded slot is
            // restyled in place by script, for example javascript:setThemeMode(false, 3);
            if(mReaderSettings.transitionType== RenderSettings.PageTransition.Curl){
                rePaginating(false);

            }else{
                    for (int i = 0; i < 3; ++i) {
                        if (mWebViewIndices[i] < 0) {
                            continue;
                        }
                        WebReaderView webview = mWebViews[i];
                        String js = String.format("javascript:setThemeMode(%s, %d);",
                                Boolean.toString(mReaderSettings.isThemeNight),mReaderSettings.mTheme);
                        webview.loadUrl(js);
                    }

            }
        } else  if(themechange){
            // A night-mode toggle always restyles the loaded slots by script, whatever the
            // transition.
            for (int i = 0; i < 3; ++i) {
                if (mWebViewIndices[i] < 0) {
                    continue;
                }
                WebReaderView webview = mWebViews[i];
                String js = String.format("javascript:setThemeMode(%s, %d);",
                        Boolean.toString(mReaderSettings.isThemeNight),mReaderSettings.mTheme);
                webview.loadUrl(js);
            }
        }  else if (alignChanged) {
            // Alignment is applied by script in each loaded slot; slots holding -1 are skipped.
            for (int i = 0; i < 3; ++i) {
                if (mWebViewIndices[i] < 0) {
                    continue;
                }
                WebReaderView webview = mWebViews[i];
                String js = String.format("javascript:setAlignMode(\"%s\");", mReaderSettings.mTextAlign);
                webview.loadUrl(js);
            }
        } else if (transitionChanged) {
            // The mirrored transitionType field is updated before re-paginating.
            setTransitionType(mReaderSettings.transitionType);
            rePaginating(false);
        } else if (languageChanged) {
            // A language change reloads the current chapter and its neighbours, since traditional
            // conversion happens while the HTML is prepared.
            reloadChapter();
        }
    }

    private void reloadChapter() {
        // The current chapter is marked NOT_LOADED so the rendering loop loads it again instead of
        // treating it as ready. Its neighbours are marked the same way and get Blank tasks, which
        // clear their slots.
        mBookWrap.mChapterList.get(mCurChapter).chapterState = ChapterState.NOT_LOADED;
        PendingTask nextTask = new PendingTask(PendingTaskType.NextChapter);
        nextTask.chapterIndex = mCurChapter;
        nextTask.pageIndex = mCurPage;
        offerRenderingTask(nextTask);
        offerCommandingTask(CommandingTaskType.JumpPage, mCurPage);
        resetWebView(mCurChapter);

        PendingTask nextCacheTask = null;
        PendingTask prevCacheTask = null;
        int index = mCurChapter;
        if (index > 0) {
            mBookWrap.mChapterList.get(index - 1).chapterState = ChapterState.NOT_LOADED;
            prevCacheTask = new PendingTask(PendingTaskType.Blank);
            prevCacheTask.chapterIndex = index - 1;
        }
        if (index < mBookWrap.mChapterList.size() - 1) {
            mBookWrap.mChapterList.get(index + 1).chapterState = ChapterState.NOT_LOADED;
            nextCacheTask = new PendingTask(PendingTaskType.Blank);
            nextCacheTask.chapterIndex = index + 1;
        }
        if (nextCacheTask != null)
            offerRenderingTask(nextCacheTask);
        if (prevCacheTask != null)
            offerRenderingTask(prevCacheTask);
    }

    private synchronized void pagiContentingReady() {
        if (readerListener != null) {
            readerListener.onPagiContentingReady();
        }

    }

    /**
     * @param total      total page count
     * @param pagination current pagination index
     */
    private synchronized void paginationReady(int total, int pagination) {
        //设置全局的分页参数
        mBookWrap.setGlobalParams(total, pagination);

        // The listener is notified after the totals are stored, so it can read them.
        if (readerListener != null) {
            readerListener.onPaginationReady();
        }
    }

    private void renderingLoadFinished(final WebView wv, int nChapter, int totalPage) {
        if (mBookWrap == null)
            return;
        DebugTagUtil.debug_reader("渲染任务完成: " + nChapter);
        // Marks the chapter ready, demotes chapters no longer held by a slot and stores the page
        // count from the load. It then adds up the previous counts: a previous chapter with
        // previousPageCount 10 and 6 pages gives 16. Finally, saved selections are restored in the
        // view on the UI thread.
        ChapterVO chapterVO = mBookWrap.mChapterList.get(nChapter);
        chapterVO.chapterState = ChapterState.READY;
        DebugTagUtil.debug_loadingstatus("章节 ："+nChapter + " 加载状态 : "+ChapterState.READY);
        resetChapterStateWithChapterIndex();

        chapterVO.pageCount = totalPage;

        if (nChapter == 0) {
            chapterVO.previousPageCount = 0;
        } else {
            ChapterVO preVO = mBookWrap.mChapterList.get(nChapter - 1);
            chapterVO.previousPageCount = preVO.previousPageCount + preVO.pageCount;
        }
        DebugTagUtil.debug_paginate("2016 05 03 这里会导致数据库长生很多无用的数据，但不是由这个原因引起的.");

        mSetSelectionInPageRunner.setWebview(wv);
        mSetSelectionInPageRunner.setChapterIndex(nChapter);
        activity.runOnUiThread(mSetSelectionInPageRunner);
    }

    /**
     * the state of every chapter which isn't held by a webview now will be set to NOT_LOADED
     */
    private void resetChapterStateWithChapterIndex() {
        for (int j = 0; j < mBookWrap.mChapterList.size(); j++) {
            // Also drops any captured Picture of a chapter that has left its slot.
            boolean exsit = false;
            for (int i = 0; i < 3; ++i) {
                int ci = mWebViewIndices[i];
                if (ci == j) {
                    exsit = true;
                    break;
                }
            }
            if (!exsit) {
                resetPicture(j);
                ChapterVO chapterVO = mBookWrap.mChapterList.get(j);
                chapterVO.chapterState = ChapterState.NOT_LOADED;
            }
        }
    }

    private void paginationLoadFinished(int nChapter, int totalPage) {
        DebugTagUtil.debug_reader("分页任务完成: " + nChapter);
        if (mBookWrap == null || mBookWrap.mChapterList == null)
            return;
        // Same previous-count arithmetic as renderingLoadFinished, but for exact pagination; the
        // record is then built and stored.
        ChapterVO chapterVO = mBookWrap.mChapterList.get(nChapter);
        chapterVO.paginationState = ChapterState.READY;
        chapterVO.pageCount = totalPage;

        if (nChapter == 0) {
            chapterVO.previousPageCount = 0;
        } else {
            ChapterVO preVO = mBookWrap.mChapterList.get(nChapter - 1);
            chapterVO.previousPageCount = preVO.previousPageCount + preVO.pageCount;
        }

        generationPaignation(nChapter, totalPage, chapterVO);
    }

    /*
     * 生成分页结果
     */
    private void generationPaignation(int nChapter, int totalPage, ChapterVO chapterVO) {
        PaginationAccurate pi = new PaginationAccurate();
        int chapterpagescount = totalPage;
        int preChapterpagescount = 0;
        if (nChapter == 0) {
            preChapterpagescount = 0;
        } else {
            // Previous pages come from the previous chapter's accurate record, or 0 when it has
            // none: a record of 12 previous and 8 own pages gives 20. The chapter id is the title,
            // or the href's plain file name when the title is empty.
            PaginationAccurate pa = mPagePaginationAccurate.get(nChapter - 1);
            if (pa != null)
                preChapterpagescount = pa.getPrechapterpagescount() + pa.getPagesCount();
        }
        pi.setChapterpagescount(chapterpagescount);
        pi.setPrechapterpagescount(preChapterpagescount);
        pi.setBookid(MD5Util.md5To16(book_url));
        pi.setChapterindex(nChapter);
        String chapterID = chapterVO.getTitle();
        if (TextUtils.isEmpty(chapterID)) {
            chapterID = ResourceUtil.getPureName(chapterVO.getResource().getHref());
        }
        pi.setChapterid(chapterID);
        pi.setHref(chapterVO.getResource().getHref());
        pi.adjust(mReaderSettings);
        mPagePaginationAccurate.put(nChapter, pi);
        DebugTagUtil.debug_pagination(pi.toString());
        try {
            PaginationEngine engine = PaginationEngine.getInstance(activity.getApplicationContext(),
                    MD5Util.md5To16(book_url));
            engine.insertPaginationAccurate(pi, mReaderSettings);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * 生成指令
     */
    public void offerCommandingTask(CommandingTaskType type, int pageIndex) {
        // The int overload builds a JumpPage command for pageIndex, and the float overload below
        // builds a JumpRatio command. Commands are dropped once destroy has nulled the queue.
        DebugTagUtil.debug_nav("生成了一条pageIndex跳转任务 ："+pageIndex);
        if (mCommandingQueue != null) {
            mCommandingQueue.offer(new CommandingTask(CommandingTaskType.JumpPage, pageIndex));
        }
    }

    public void offerCommandingTask(CommandingTaskType type, float pageIndex) {
        DebugTagUtil.debug_nav("生成了一条pageIndex跳转任务 ："+pageIndex);
        if (mCommandingQueue != null) {
            mCommandingQueue.offer(new CommandingTask(CommandingTaskType.JumpRatio, pageIndex));
        }
    }

    public void pollCommandingTask8Exec() {
        // Drains every queued command in priority order. Each command sets mCurPage and scrolls,
        // so the last one drained decides where the page ends up. A JumpRatio rounds ratio times
        // page count: 0.5 of 7 pages gives floor(3.5 + 0.5) = 4. A negative page means the last
        // page, mMaxPage - 1.
        CommandingTask ct = mCommandingQueue.poll();
        while (ct != null) {
            DebugTagUtil.debug_openbook("pollCommandingTask8Exec :: " + ct.toString());
            DebugTagUtil.debug_nav("执行了一条pageIndex跳转任务 ："+ct.pageIndex);
            int pi = 0;
            if (ct.type == CommandingTaskType.JumpPage) {
                pi = ct.pageIndex;
            } else if (ct.type == CommandingTaskType.JumpRatio) {
                float ratio = ct.ratio;
                ChapterVO chapter = mBookWrap.mChapterList.get(mCurChapter);
                float pagecounts = chapter.getPageCount();
                pi = (int) Math.floor(ratio * pagecounts + 0.5);
            }
            /*
             * 重新计算
             */
            mMaxPage = getMaxPage(mCurChapter);
            int pageIndex = 0;
            if (pi >= 0) {
                pageIndex = pi;
            } else {
                pageIndex = mMaxPage - 1;
            }
            mCurPage = pageIndex;
            WebReaderView webview = getActivieWebView();
            // Slide animates scrollX over 100 ms to pageIndex times the width (page 3 at width
            // 1080 is 3240), except to the first or last page, which jumps directly. Curl always
            // jumps. Scroll behaves like Slide on the vertical axis.
            if (mReaderSettings.transitionType == PageTransition.Slide) {
                if (pageIndex != 0 && pageIndex != mMaxPage - 1) {
                    ObjectAnimator anim = ObjectAnimator.ofInt(webview, "scrollX",
                            webview.getMeasuredWidth() * pageIndex);
                    anim.setDuration(100);
                    anim.start();
                } else {
                    webview.scrollTo(webview.getMeasuredWidth() * pageIndex, 0);
                }
            } else if (mReaderSettings.transitionType == PageTransition.Curl) {
                // 翻页
                webview.scrollTo(webview.getMeasuredWidth() * pageIndex, 0);
            } else if (mReaderSettings.transitionType == PageTransition.Scroll) {
                if (pageIndex != 0 && pageIndex != mMaxPage - 1) {
                    ObjectAnimator anim = ObjectAnimator.ofInt(webview, "scrollY",
                            webview.getMeasuredHeight() * pageIndex);
                    anim.setDuration(100);
                    anim.start();
                } else {
                    webview.scrollTo(0, webview.getMeasuredHeight() * pageIndex);
                }
            }

            ct = mCommandingQueue.poll();
        }
        // commandPollFinished runs 150 ms later on a Handler bound to the calling thread's looper,
        // after the 100 ms scroll animation has ended.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                WebReader.this.commandPollFinished();
            }
        }, 150);

    }

    private void commandPollFinished() {
        // After every drain it clears the navigation flag, resets the bookmark icon and reports
        // the 1-based page. It also sets the curl overlay index on the first and last pages, saves
        // reading progress, asks the page script for the page's first and last words, notifies the
        // media players and schedules curl setup. The idle status is sent at the end even when a
        // step throws.
        mPageNavigating = false;
        try {
            _bookmarkView.changeBookMarkStatus(false, false);
            if (readerListener != null) {
                readerListener.onCurrentPageChanged(mCurChapter, getIndex(mCurChapter, mCurPage), mBookWrap.getTotal());
            }
            DebugTagUtil.debug_prompt("导航完成,原则上这个需要，但会导致重复刷新，如果页面显示跳动，请检查这个地方的代码");
			/*
			 * 翻页完成按照渐变动画指定当前索引，设置不准确会导致渐变动画在待转换的页面仍然看得到
			 */
            if ((mCurPage == 0 || mCurPage == mMaxPage - 1) && mFlipAnimationView != null) {
                mFlipAnimationView.setCurrentIndex(mCurPage);
            }
            /*
             * 更新阅读进度
             */
            String md5 = MD5Util.md5To16(book_url);
            int chapterindex = mCurChapter;
            int page = mCurPage;
            ReadingProgressEngine engine = ReadingProgressEngine.getInstance(activity.getApplicationContext(), md5);
            engine.updateReadingProgress(md5, chapterindex, page);
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    PageVO pv = generatePageVO(mBookWrap.mChapterList.get(mCurChapter), mCurChapter, mCurPage);
                    DebugTagUtil.debug_selection("生成一个页面属性对象PageVO : " + pv.toString());
                    completionPageVO(pv, getActivieWebView());
                }
            });
            if (readerListener != null) {
                readerListener.onPageChanged();
            }

            // initTransmition refreshes mMaxPage and posts HANDLER_CURL_INIT 100 ms later.
            initTransmition(mCurChapter);
            mediaPaging();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mCurrentUIHandler.obtainMessage(HANDLER_OK).sendToTarget();
    }

    private void mediaPaging() {
        /*
         * notify audio and video players of the current chapter and page
         */
        XAudioEvent event = new XAudioEvent();
        // Audio and video players listening on EventBus receive a page action with the current
        // chapter and page.
        event.action = "page";
        event.chapter = mCurChapter;
        event.page = mCurPage;
        EventBus.getDefault().post(event);

        XVideoEvent _event = new XVideoEvent();
        _event.action = "page";
        _event.chapter = mCurChapter;
        _event.page = mCurPage;
        EventBus.getDefault().post(_event);
    }

    private ReadingProgress getReadingProgress() {
        ReadingProgress readingProgress = null;
        // Returns null when nothing is stored or the lookup throws.
        try {
            String md5 = MD5Util.md5To16(book_url);
            readingProgress = ReadingProgressEngine.getInstance(activity.getApplicationContext(), md5)
                    .fetchReadingProgress(md5);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return readingProgress;
    }

    @Override
    public int getIndex() {
        return getIndex(mCurChapter, mCurPage);
    }

    // preceding pages, and any other navigate mode returns 0.
    public int getIndex(int ci, int cp) {
        int result = 0;
        BookWrap.NavigateMode mode = mBookWrap.getmNavigateMode();
        if (BookWrap.NavigateMode.AccurateMode == mode || BookWrap.NavigateMode.NoneMode == mode) {
            int preChapterpagescount = 0;
            if (mCurChapter <= 0) {
                preChapterpagescount = 0;
            } else {
                // Example: chapter 1's record holds 10 previous and 6 own pages, so page 3 of
                // chapter 2 gives 10 + 6 + 3 + 1 = 20.
                PaginationAccurate pa = mPagePaginationAccurate.get(ci - 1);
                if (pa != null)
                    preChapterpagescount = pa.getPrechapterpagescount() + pa.getPagesCount();
            }
            result = preChapterpagescount + cp + 1;

        } else if (BookWrap.NavigateMode.CursoryMode == mode) {
            int preChapterpagescount = 0;
            if (mCurChapter <= 0) {
                preChapterpagescount = 0;
            } else {
                PaginationCursory pa = mPagePaginationCursory.get(ci - 1);
                if (pa != null)
                    preChapterpagescount = pa.getPrechapterPageCounts() + pa.getChapterPageCounts();
            }
            result = preChapterpagescount + cp + 1;
        }
        return result;
    }

    /*
     * 获取章节之前总页面个数
     */
    private int getPrePageCounts(int ci) {
        // Uses the accurate record's previous count, else the chapter's previousPageCount; 1 when
        // neither exists.
        int result = 1;
        PaginationAccurate pa = mPagePaginationAccurate.get(ci);
        if (pa != null) {

            result = pa.getPrechapterpagescount();
        } else {
            ChapterVO cvo = mBookWrap.mChapterList.get(ci);
            if (cvo != null) {
                result = cvo.getPreviousPageCount();
            }
            DebugTagUtil.debug_js_xhtml(cvo.toString());
        }

        return result;
    }

	// chapter ends in the catch and returns 1. The rest of the method only logs.
	private int getMaxPage(int chapterIndex) {
		// Prefers the stored exact count, else the chapter's pageCount, which is 1 after
		// resetChapterListStatus.
		int mp = 1;
		try {
			PaginationAccurate pagination = mPagePaginationAccurate.get(chapterIndex);
			if (pagination != null) {
				mp = pagination.getPagesCount();
			} else {
				ChapterVO cvo = mBookWrap.mChapterList.get(chapterIndex);
				if (cvo != null) {
					mp = cvo.getPageCount();
				}
				DebugTagUtil.debug_js_xhtml(cvo.toString());
			}
			DebugTagUtil.debug_js_xhtml("getMaxPage :: 章节" + chapterIndex + " 章节页面数 ：" + mp + " 到底是那个地方出了问题？");
			final String bookid = MD5Util.md5To16(book_url);
			int chapterindex = chapterIndex;
			// This fetch only feeds debug output.
			ArrayList<PaginationAccurate> pagis = PaginationEngine.getInstance(activity.getApplicationContext(), MD5Util.md5To16(book_url)).fetchPaginationInfoAccurate(bookid,
					chapterindex, mReaderSettings);
			for (PaginationAccurate pa : pagis) {
				DebugTagUtil.debug_js_xhtml(pa.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mp;
	}

	private void completionPageVO(PageVO pagevo, WebReaderView wrv) {
		if (pagevo != null) {
			int indexOfPage;
			// -2 标记章节的最后一页
			if (pagevo.getIndexOfPage() == -2) {
				indexOfPage = pagevo.getChapterVO().getPageCount() - 1;
			} else {
				indexOfPage = pagevo.getIndexOfPage();
			}
			// The next page is -1 on the last page. Example: in a 5-page chapter, page 2 sends
			// (width, 2, 3) and page 4 sends (width, 4, -1). The answer comes back through
			// didFindFirstAndLastWordsOfPage.
			int indexOfNextPage = -1;
			if (indexOfPage < pagevo.getChapterVO().getPageCount() - 1) {
				indexOfNextPage = pagevo.getIndexOfPage() + 1;
			}
			String script = "javascript: findFirstAndLastWordsOfPage(" + mWebView.getMeasuredWidth() + "," + indexOfPage + "," + indexOfNextPage + ")";
			wrv.evaluateJs(script, null);
		}
	}

	public PageVO getCurrentPageVo() {
		return getPageVo(mCurChapter, mCurPage);
	}

	public void putPageVo(PageVO _data) {
		mPageVoList.add(_data);
	}

	public void clearPageVoList() {
		mPageVoList.clear();
	}

	public PageVO getPageVo(int chapterIndex, int pageIndex) {
		PageVO pv = null;
		// Linear search for the chapter and page pair; returns null when none matches.
		Iterator<PageVO> iterator = mPageVoList.iterator();
		while (iterator.hasNext()) {
			pv = iterator.next();
			if (pv.getIndexOfChapter() == chapterIndex && pv.getIndexOfPage() == pageIndex) {
				return pv;
			}
		}
		pv = null;
		return pv;
	}

	public void setPageVoList(ArrayList<PageVO> _data) {
		mPageVoList = _data;
	}

	public PageVO generatePageVO(ChapterVO chapterVO, int chapterIndex, int pageIndex) {
		// Creates a PageVO only the first time a pair is requested and returns the same object
		// afterwards.
		PageVO _data = getPageVo(chapterIndex, pageIndex);
		if (_data == null) {
			_data = new PageVO();
			_data.setChapterVO(chapterVO);
			_data.setIndexOfPage(pageIndex);
			_data.setIndexOfChapter(chapterIndex);
			putPageVo(_data);
		}
		return _data;
	}

	// resources and writes to the database.
	private void startPaginationCurse(final int chapterIndex, final int pageCount) {
		if (!mPaginatingCurse) {
			// Runs at most one estimation thread at a time.
			mPaginatingCurse = true;
			new Thread(new Runnable() {
				public void run() {
					paginationCurse(chapterIndex, pageCount, 0);// 更新分页信息.-普通分页.-快速更新.
				}
			}).start();
		}
	}

	protected void paginationCurse(int chapterIndex, int pageCount, int pageIndex) {
		try {
			// Rebuilds the estimates only when the map does not hold one entry per chapter; stored
			// estimates are deleted first. The measured chapter's pages per unit of size give the
			// ratio used for every chapter: 20 pages over a size of 40000 gives 0.0005, so a
			// chapter of size 10000 is estimated at 5 pages.
			if (mPagePaginationCursory.size() != mBookWrap.mChapterList.size()) {
				DebugTagUtil.debug_pagination("分页状态不正确，Cursory长度为：" + mPagePaginationCursory.size() + " 章节总长度为:" + mBookWrap.mChapterList.size());
				mPagePaginationCursory.clear();
				PaginationEngine.getInstance(activity.getApplicationContext(), MD5Util.md5To16(book_url)).deletePaginationInfoCursory(MD5Util.md5To16(book_url), mReaderSettings);
				ChapterVO chaptervo = mBookWrap.mChapterList.get(chapterIndex);
				long length = chaptervo.getResource().getSize();
				float ratio = (float) pageCount / length;
				/**
				 * 循环计算，得到每个章节的详细信息.
				 */
				final int size = mBookWrap.mChapterList.size();
				for (int index = 0; index < size; index++) {
					if (mBookWrap == null) {
						break;
					}
					PaginationCursory pc = new PaginationCursory();
					float prechapterLength = 0;// 在本章前面的所有章节的字符长度
					if (index == 0) {
						prechapterLength = 0;
					} else {
						// Entry index - 1 was written in the previous iteration, so lengths and
						// page counts accumulate chapter by chapter.
						PaginationCursory p = mPagePaginationCursory.get(index - 1);
						if (p != null) {
							prechapterLength = p.getPrechapterLength() + p.getChapterLength();
						}
					}
					pc.setPrechapterLength(prechapterLength);
					int prePageCounts = 0;
					if (index == 0) {
						prePageCounts = 0;
					} else {
						PaginationCursory p = mPagePaginationCursory.get(index - 1);
						if (p != null) {
							prePageCounts = p.getPrechapterPageCounts() + p.getChapterPageCounts();
						}
					}
					pc.setPrechapterPageCounts(prePageCounts);
					ChapterVO cv = mBookWrap.mChapterList.get(index);
					long l = cv.getResource().getSize();
					pc.setChapterLength(l);
					pc.setChapterPageCounts((int) (l * ratio));
					pc.setBookid(MD5Util.md5To16(book_url));
					pc.setChapterindex(index);
					String chapterid = cv.getTitle();
					if (TextUtils.isEmpty(chapterid)) {
						chapterid = ResourceUtil.getPureName(cv.getResource().getHref());
					}
					pc.setChapterid(chapterid);
					pc.setHref(cv.getResource().getHref());
					pc.adjust(mReaderSettings);
					// 放入内存
					mPagePaginationCursory.put(index, pc);
					// 放入到数据库
					PaginationEngine.getInstance(activity.getApplicationContext(), MD5Util.md5To16(book_url)).insertPaginationCursory(pc, mReaderSettings);
				}
			}
			// 根据章节数量来进行分页
			PaginationCursory curPc = mPagePaginationCursory.get(chapterIndex);// 当前章节
			// The last entry's previous plus own counts give the estimated total. mCurPage is
			// clamped to the current chapter's estimate, and the 1-based position is stored.
			PaginationCursory pc = mPagePaginationCursory.get(mPagePaginationCursory.size() - 1);// 最后一章
			int totalPageCount = pc.getChapterPageCounts() + pc.getPrechapterPageCounts();// 总页数
			if (mCurPage > curPc.getChapterPageCounts() - 1) {
				mCurPage = curPc.getChapterPageCounts() - 1;
			}
			int totalCount = totalPageCount;
			int currentIndex = curPc.getPrechapterPageCounts() + mCurPage + 1;
			mBookWrap.setGlobalCursoryParams(totalCount, currentIndex);
			if (readerListener != null) {
				mPaginatingCurse = false;
				readerListener.onPaginationCursoryReady();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// when the trigger reports the content is ready.
	private void startPagiContenting() {
		// One start per cycle. triggerPagiContenting(0) queues the first chapter without stored
		// text; a true result means every chapter already has it, so readiness is reported
		// straight away.
		if (!mPagiContentingStart) {
			mPagiContentingStart = true;
			boolean ok = triggerPagiContenting(0);
			if (ok) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						pagiContentingReady();
					}
				});
			} else {
				DebugTagUtil.debug_pagination("需要启动分页任务");
			}
		}
	}

	private void startPaginationAcc() {
		// One start per cycle. If every chapter already has a stored exact count, the totals and
		// clamped position are reported at once and the pagination view's memory is freed.
		// Otherwise the queued chapter starts the chain that paginatingChapter continues.
		if (!mPaginationStart) {
			mPaginationStart = true;
			mPaginating = true;
			if (readerListener != null) {
				readerListener.onPaginationStarting();
			}
			try {
				boolean ok = triggerPagination(0);// 开始初始化分页任务
				if (ok) {
					int index = mBookWrap.mChapterList.size() - 1;
					ChapterVO chapterVO = mBookWrap.mChapterList.get(index);
					int totalPageCount = chapterVO.pageCount + chapterVO.previousPageCount;// 总页数
					ChapterVO curChapter = mBookWrap.mChapterList.get(mCurChapter);
					// 如果当前页数大于当前章节所能容纳的总页数 （可能因为当前阅读字体大小改变，导致当前页数大于章节最大页数）
					// 此时跳转回章节最后一页
					if (mCurPage > curChapter.pageCount - 1) {
						mCurPage = curChapter.pageCount - 1;
					}
					mPaginating = false;
					int totalCount = totalPageCount;
					int currentIndex = curChapter.previousPageCount + mCurPage + 1;
					activity.runOnUiThread(new Runnable() {
						public void run() {
							paginationReady(totalCount, currentIndex);
							DebugTagUtil.debug_paginate("释放分页webview内存.");
							mWebViewPaginating.stopLoading();
							mWebViewPaginating.clearCache(true);
							mWebViewPaginating.clearWebview();
							mWebViewPaginating.freeMemory();
							System.gc();
						}
					});
				} else {
					DebugTagUtil.debug_pagination("需要启动分页任务");
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (readerListener != null) {
					readerListener.onBookError("分页任务怎么了？");
				}
			}
		}
	}

	@Override
	public int getChapterPageCount() {
		return mMaxPage;
	}

	private void resetPicture() {
		try {
			mips.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void resetPicture(int chapter) {
		try {
			mips.remove(chapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void putPicture(int chapter, Picture snapShot) {
		try {
			mips.put(chapter, snapShot);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Picture getPicture(int chapter) {
		return mips.get(chapter);
	}

	private Picture getBufferPicture(WebView webView, int chapter) {
		// Captures a chapter once and reuses that Picture until resetPicture drops it.
		Picture snapShot = getPicture(chapter);
		if (snapShot == null) {
			snapShot = webView.capturePicture();
			putPicture(chapter, snapShot);
		}
		return snapShot;
	}

	private Bitmap captureWebViewRN(WebView webView, int chapter, int index) {
		Picture snapShot = webView.capturePicture();
		PictureDrawable mDrawable = new PictureDrawable(snapShot);
		// Same offset drawing as captureWebView.
		int left = index * -1 * webView.getMeasuredWidth();
		int right = (index + 1) * webView.getMeasuredWidth();
		mDrawable.setBounds(left, 0, right, webView.getMeasuredHeight());
		Bitmap bitmap = Bitmap.createBitmap(webView.getMeasuredWidth(), webView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		mDrawable.draw(canvas);
		return bitmap;
	}

	private Bitmap captureWebView(WebView webView, int chapter, int index) {
		Picture snapShot = webView.capturePicture();
		PictureDrawable mDrawable = new PictureDrawable(snapShot);
		// Draws the whole capture into a one-page bitmap. PictureDrawable offsets the picture by
		// the left edge of its bounds, so page index starts at x = 0: at width 1080, page 2 is
		// drawn from offset -2160.
		int left = index * -1 * webView.getMeasuredWidth();
		int right = (index + 1) * webView.getMeasuredWidth();
		mDrawable.setBounds(//
				left, // left
				0, // top
				right,// right
				webView.getMeasuredHeight() // bottom
				);
		Bitmap bitmap = Bitmap.createBitmap(//
				webView.getMeasuredWidth(),// Width
				webView.getMeasuredHeight(), // Height
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		mDrawable.draw(canvas);
		return bitmap;
	}

	@Override
	public void updatePage(FlipAnimationPage page, int width, int height, int index) {
		// Texture 1 is the page itself; texture 2 is a mirrored copy tinted with white at alpha 50
		// of 255.
		Bitmap bitmap = captureWebView(mWebView, mCurChapter, index);
		if (bitmap != null) {
			page.setTexture(bitmap, 1);
			page.setTexture(BitmapUtils.flipBitmap(new BitmapDrawable(bitmap)).getBitmap(), 2);
			page.setColor(Color.argb(50, 255, 255, 255), 2);
		}
	}

	@Override
	public void updatePageRN(FlipAnimationPage page, int width, int height, int index) {
		// Same as updatePage, using captureWebViewRN.
		Bitmap bitmap = captureWebViewRN(mWebView, mCurChapter, index);
		if (bitmap != null) {
			page.setTexture(bitmap, 1);
			page.setTexture(BitmapUtils.flipBitmap(new BitmapDrawable(bitmap)).getBitmap(), 2);
			page.setColor(Color.argb(50, 255, 255, 255), 2);
		}
	}

	public void updateCurl() {
		RenderSettings.PageTransition transitionType = mReaderSettings.transitionType;
		RenderSettings.PageTransition transition = RenderSettings.PageTransition.Curl;
	}

	private void changeFlipTheme() {
		DebugTagUtil.debug_warning("修改了主题背景.");
		if (mFlipAnimationView != null) {
			// Night mode uses dark grey. Day themes 11 to 15 each have their own colour, and other
			// themes keep the current background. getThemeBackground uses the same values.
			if (mReaderSettings.isThemeNight) {
				mFlipAnimationView.setBackgroundColor(0xff222222);
			} else {
				if (mReaderSettings.mTheme == 11) {
					mFlipAnimationView.setBackgroundColor(0xffE1D6C4);
				} else if (mReaderSettings.mTheme == 12) {
					mFlipAnimationView.setBackgroundColor(0xffD5BC83);
				} else if (mReaderSettings.mTheme == 13) {
					mFlipAnimationView.setBackgroundColor(0xffCADEEF);
				} else if (mReaderSettings.mTheme == 14) {
					mFlipAnimationView.setBackgroundColor(0xffFFFFFF);
				} else if (mReaderSettings.mTheme == 15) {
					mFlipAnimationView.setBackgroundColor(0xffC6DFC8);
				}
			}
		}
	}

	private void resetFlipAnimationView() {
		if (mFlipAnimationView != null) {
			this.removeView(mFlipAnimationView);
		}
		mFlipAnimationView = null;
	}

	private void initFlipAnimationView() {
		// Created once and added last, so it draws over the web views, starting at mCurPage.
		if (mFlipAnimationView == null) {
			mFlipAnimationView = new FlipAnimationView(this.getContext());
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			mFlipAnimationView.setLayoutParams(lp);
			mFlipAnimationView.setPageProvider(this);
			mFlipAnimationView.setCurrentIndex(mCurPage);
			mFlipAnimationView.setViewMode(1);
			changeFlipTheme();
			mFlipAnimationView.setAllowLastPageCurl(true);
			this.addView(mFlipAnimationView);
		}
	}

	@Override
	public void prepareNextPage() {
		// Posted to the UI thread before turning the page.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				nextPage();
			}
		});
	}

	@Override
	public void preparePreviousPage() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				previousPage();
			}
		});
	}

	public boolean canUseTts() {
		return true;
	}

	/** 屏幕是否旋转 */
	public void setRotationLocked(boolean rvalue) {
		// The flag is stored before unlockRotation is called, so unlocking takes the
		// unspecified-orientation path.
		mReaderSettings.locked = rvalue;
		mReaderSettings.storeSettings(activity, MD5Util.md5To16(book_url));
		if (rvalue) {
			lockRotation();
		} else {
			unlockRotation();
		}
	}

	/** 锁定当前屏幕方向 */
	public void lockRotation() {
		Activity activity = (Activity) getContext();
		// Saves the current request in mOrientation, then pins the orientation the screen is in,
		// using the display rotation to tell normal from reversed. Landscape at ROTATION_270
		// becomes reverse landscape, and portrait at ROTATION_90 or ROTATION_180 becomes reverse
		// portrait.
		mOrientation = activity.getRequestedOrientation();
		switch (getResources().getConfiguration().orientation) {
			case Configuration.ORIENTATION_LANDSCAPE:
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				} else {
					int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
					if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90) {
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					} else {
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
					}
				}
				break;
			case Configuration.ORIENTATION_PORTRAIT:
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				} else {
					int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
					if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_180) {
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
					} else {
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}
				}
				break;
			default:
				break;
		}
	}

	public void unlockRotation() {
		Activity activity = (Activity) getContext();
		// While the locked setting is still true, the saved request is restored; otherwise the
		// orientation is left to the system.
		if (mReaderSettings.locked) {
			activity.setRequestedOrientation(mOrientation);
		} else {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
	}

	private String getPeraReplacement(String xhtml) {
		// Replaces each biblebookname paragraph with an inline-styled grey, bold, lowercase
		// paragraph holding the same text.
		String start = "<p class=\"biblebookname\">";
		String end = "</p>";
		String regexString = Pattern.quote(start) + "(.*?)" + Pattern.quote(end);
		Pattern pattern = Pattern.compile(regexString);
		Matcher matcher = pattern.matcher(xhtml);
		while (matcher.find()) {
			String textInBetween = matcher.group(1);
			String toReplace = start + textInBetween + end;
			String replaced = "<p style='font-size:1em; color:#999; font-weight:bold;text-transform:lowercase;'>" + textInBetween + "</p>";
			xhtml = xhtml.trim().replace(toReplace, replaced);
		}
		return xhtml;
	}

	private String getFilterAgain(String xhtml) {
		String start = "<p class=\"st\">";
		String end = "</p>";
		String regexString = Pattern.quote(start) + "(.*?)" + Pattern.quote(end);
		Pattern pattern = Pattern.compile(regexString);
		Matcher matcher = pattern.matcher(xhtml);
		while (matcher.find()) {
			for (int i = 0; i < matcher.groupCount(); i++) {
				String textInBetween = matcher.group(i);
				if (textInBetween.contains("<b>")) {
					String patt = Pattern.quote("<b>") + "(.*?)" + Pattern.quote("</b>");
					matcher = Pattern.compile(patt).matcher(textInBetween);
					while (matcher.find()) {
						for (int j = 0; j < matcher.groupCount(); j++) {
							String mainText = matcher.group(j);
							String replaced = "<p style='font-size:1.5em; color:#000; font-weight:bold; text-transform:lowercase; text-align:center'>" + mainText + "</p>";
							xhtml = xhtml.trim().replace(textInBetween, replaced);
						}
					}
				}
			}
		}
		return xhtml;
	}

	public Selection getmCurrentSelection() {
		return mCurrentSelection;
	}

	// repaints the selection in its colour.
	private class SaveNoteRunner implements Runnable {
		private WebReaderView webview;
		private String mNote;

		public SaveNoteRunner(WebReaderView webview, String mNote) {
			this.webview = webview;
			this.mNote = mNote;

		}

		@Override
		public void run() {
			// Shows the note icon for the selection and turns an INITIAL colour into DEFAULT, so a
			// note always has a visible colour. It then attaches the note text and hands off to
			// MarkSelectionColorRunner, which saves the selection and redraws the chapter.
			String js = String.format("javascript:insertNoteIcon(%d);", mCurrentSelection.getId());
			webview.loadUrl(js);
			if (mCurrentSelection.getColor().equals(SelectionColor.INITIAL)) {
				mCurrentSelection.setColor(SelectionColor.DEFAULT);
			}
			mCurrentSelection.setNote(mNote);
			activity.runOnUiThread(new MarkSelectionColorRunner(webview, mCurrentSelection.getColor()));
		}

	}

	private class SelectSelectionRunner implements Runnable {

		private WebView webview;
		private Selection mSelection;

		public SelectSelectionRunner(WebView webview, Selection mSelection) {
			this.webview = webview;
			this.mSelection = mSelection;
		}

		@Override
		public void run() {
			// Makes the stored selection current and asks the page script to select its range by
			// start and end number.
			mCurrentSelection = mSelection;
			if (!StringUtil.isEmpty(mSelection.getNote())) {
				mSelection.getId();
			}

			String js = String.format("javascript:selectSelectionRange(%d,%d);",   
					mSelection.getStart_number(),  
					mSelection.getEnd_number());   
			webview.loadUrl(js);  
		}

	}

	// returned.
	private boolean handleSingleTouch(WebReaderView webview, int start_number, int end_number) {
		boolean has_selected = true;

		String bookid = MD5Util.md5To16(book_url);
		// Looks up a stored selection of the current chapter covering the touched range. If one is
		// found, it becomes current and the view's action is marked valid. If none is found,
		// selection mode ends and false is returned.
		Selection selection = SelectionEngine.getInstance(activity.getApplicationContext(), MD5Util.md5To16(book_url)).findSelectionFromPosition(
				bookid, mCurChapter, start_number, end_number);
		if (selection != null) {
			activity.runOnUiThread(new SelectSelectionRunner(webview, selection));
			DebugTagUtil.debug_selection("Selected " + selection.getStart_number() + "-" + selection.getEnd_number());
			webview.setValidWebViewAction(true);
		} else {
			// not found a selection,disable the selection function.
			mTextSelectionSupport.endSelectionMode();
			DebugTagUtil.debug_selection("Not found selection");
			has_selected = false;
		}
		return has_selected;
	}

	/*
	 * 显示笔记编辑框
	 */
	@SuppressWarnings("deprecation")
	private void showNoteDialog(final WebReaderView webview) {
		// Prefills the note, the selected text and the chapter label. The colour swatch is hidden
		// for underlines, which underline the text instead, and INITIAL is shown as DEFAULT.
		// Color.parseColor throws IllegalArgumentException for a colour string it cannot parse.
		final Dialog alertDialog = new Dialog(activity, R.style.CustomAlertDialog);
		ViewGroup dialogView = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.dialog_note, null);

		final EditText editText = (EditText) dialogView.findViewById(R.id.dialog_note_et);
		editText.setText(mCurrentSelection.getNote());
		editText.setSelection(editText.getText().length());
		alertDialog.setContentView(dialogView);

		TextView noteTextView = (TextView) dialogView.findViewById(R.id.dialog_note_text);
		noteTextView.setText(mCurrentSelection.getText());

		String color = mCurrentSelection.getColor();

		TextView versesView = (TextView) dialogView.findViewById(R.id.dialog_note_verse_tv);// 第几章第几节
		versesView.setText(Utility.formatNoteChapter(mCurrentSelection));

		// 显示笔记对应的颜色
		if (color.equals(SelectionColor.INITIAL)) {
			color = SelectionColor.DEFAULT;
		}
		View colorView = dialogView.findViewById(R.id.dialog_note_color_iv);
		if (!color.equals(SelectionColor.UNDERLINE)) {
			colorView.setVisibility(View.VISIBLE);
			colorView.setBackgroundColor(Color.parseColor(color));
		} else {
			colorView.setVisibility(View.GONE);
			noteTextView.setPaintFlags(noteTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		}

		dialogView.findViewById(R.id.dialog_note_save_bt).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String note = editText.getText().toString();
				// Saving goes through SaveNoteRunner on the UI thread, then the dialog closes.
				activity.runOnUiThread(new SaveNoteRunner(webview, note));
				alertDialog.dismiss();
			}
		});

		dialogView.findViewById(R.id.dialog_note_close_bt).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

		alertDialog.show();

	}

	/**
	 * 隐藏选区菜单
	 */
	public void hideContextMenu() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (mContextMenu != null) {
					mContextMenu.dismiss();
				}
			}
		});
	}

	/**
	 * 删除笔记弹出框
	 */
	public void showConfirmRemoveDialog() {
		// Deletion happens only on the positive button; No just closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Delete");
		builder.setMessage("Are you sure you want to delete this margin note?");
		builder.setPositiveButton("Yes, Delete it", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				removeSelection();
			}
		});
		builder.setNeutralButton("No", null);
		builder.create().show();
	}

	/**
	 *移除选则区域
	 */
	private void removeSelection() {
		// Setting the colour to INITIAL goes through MarkSelectionColorRunner, which removes the
		// marks and saves.
		activity.runOnUiThread(new MarkSelectionColorRunner(getActivieWebView(), SelectionColor.INITIAL));
		hideContextMenu();
	}

	private void showContextMenu(WebView mWebview) {
		// Opens at most one menu until it is dismissed, and only when there is a current
		// selection. The selection's font size is turned into pixels, for example 16 dp at density
		// 3 gives 48 px, falling back to the view's default font size when the selection has none.
		// The menu sits between the two selection handles.
		if (!mContextMenuVisible && mCurrentSelection != null) {

			initContextMenu(XEvent.OPERATE_TYPE.OPERATE_ADD);

			mContextMenuVisible = true;
			final int dpiSize;
			final int fontsize = mCurrentSelection.getFontSize();
			if (fontsize <= 0) {
				dpiSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mWebview.getSettings().getDefaultFontSize(), getResources()
						.getDisplayMetrics());
				DebugTagUtil.debug_selection("getDefaultFontSize=" + mWebview.getSettings().getDefaultFontSize());
			} else {
				dpiSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, fontsize, getResources().getDisplayMetrics());
				DebugTagUtil.debug_selection("fontSizeInDpi=" + dpiSize);
			}

			activity.runOnUiThread(new Runnable() {
				public void run() {
					// 在选区两端的手柄之间显示菜单
					mContextMenu.show(mTextSelectionSupport.getStartSelectionHandle(), mTextSelectionSupport.getEndSelectionHandle(), dpiSize);
				}
			});

		}
	}

	private void showContextMenu(int left, int top, int bottom, int right, int fontSize) {

		// Menu for an existing mark, placed using coordinates the page script reported.
		if (!mContextMenuVisible) {

			initContextMenu(XEvent.OPERATE_TYPE.OPERATE_MODI);
			mContextMenuVisible = true;
			activity.runOnUiThread(new Runnable() {
				public void run() {
					mContextMenu.show(getActivieWebView(), left, top, bottom, right, fontSize);
				}
			});
		}
	}

	private void saveSelection() {

		// Stamps the current chapter before inserting, so the stored mark belongs to the chapter
		// on screen.
		if (mCurrentSelection == null) {
			Log.e("ReaderFragment", "Save selection null=.=");
		} else {
			mCurrentSelection.setChapterIndex(mCurChapter);
			DebugTagUtil.debug_selection(":::Saving to db selection::: " + mCurrentSelection.toString());
			SelectionEngine.getInstance(activity.getApplicationContext(), MD5Util.md5To16(book_url)).insertSelection(mCurrentSelection);
		}
	}

	/**
	 * 还原选区
	 */
	private void restoreSelection(WebView mWebview, Selection selection) {
		// The note id is sent only when a note exists, so the script draws a note icon; otherwise
		// 0 is sent. Example: start 12, end 40 and note id 7 give
		// restoreSavedSelection(12,40,colour,7).
		int noteId = StringUtil.isEmpty(selection.getNote()) ? 0 : selection.getId();
		String js = String.format("javascript:restoreSavedSelection(%d,%d,\"%s\",%d);", selection.getStart_number(), selection.getEnd_number(),
				selection.getColor(), noteId);
		mWebview.loadUrl(js);
	}

	/**
	 * 选区菜单关闭时更新当前webview的状态
	 */
	@Override
	public void onDismiss() {
		DebugTagUtil.debug_selection(getClass().getSimpleName() + "__Dismiss popup");
		// If this reader's menu was open, the view is told the popup changed and its action is
		// valid; otherwise the flag records that nothing changed.
		if (mContextMenuVisible) {
			getActivieWebView().setValidWebViewAction(true);
			getActivieWebView().mPopupwindowStatusChanged = true;
			mContextMenuVisible = false;
		} else {
			getActivieWebView().mPopupwindowStatusChanged = false;
		}
	}

	private void initContextMenu(XEvent.OPERATE_TYPE type) {

		if (activity == null) {
			return;
		}

		if (mCurrentSelection == null) {
			return;
		}
		// A new popup is built each time; the second argument is true for a selection already
		// stored (id above 0). The ids cover delete, underline, copy, five colours, search, note,
		// feedback, clear and translate. The 30s and 40s do the same except that 31 adds a note
		// and 41 edits one.
		mContextMenu = new SelectionPopup(activity, mCurrentSelection.getId() > 0, type);

		mContextMenu.setOnDismissListener(this);

		mContextMenu.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

			@Override
			public void onItemClick(QuickAction source, View v, int pos, int actionId) {
				// 处理这些事件
				switch (actionId) {
				case 4: {
					// 删除前确认
					showConfirmRemoveDialog();
				}
					break;
				case 10: {
					// 划线操作
					activity.runOnUiThread(new MarkSelectionColorRunner(getActivieWebView(), SelectionColor.UNDERLINE));
				}
					break;
				case 12: {
					// 复制
					Utility.copyToClipboard(activity, mCurrentSelection.getText());
				}
					break;
				case 20: {
					activity.runOnUiThread(new MarkSelectionColorRunner(getActivieWebView(), SelectionColor.COLOR_CC0000));
				}
					break;
				case 21: {
					activity.runOnUiThread(new MarkSelectionColorRunner(getActivieWebView(), SelectionColor.COLOR_FF6600));
				}
					break;
				case 22: {
					activity.runOnUiThread(new MarkSelectionColorRunner(getActivieWebView(), SelectionColor.COLOR_308000));
				}
					break;
				case 23: {
					activity.runOnUiThread(new MarkSelectionColorRunner(getActivieWebView(), SelectionColor.COLOR_009264));
				}
					break;
				case 24: {
					activity.runOnUiThread(new MarkSelectionColorRunner(getActivieWebView(), SelectionColor.COLOR_0066CC));
				}
					break;
				case 30: {
					// 搜索
					activity.onSearchRequesting(mCurrentSelection.getText());
				}
					break;
				case 31: {
					// 添加笔记
					if (mCurrentSelection != null) {
						selectionAddReq(mCurrentSelection);
					}
				}
					break;
				case 32: {
					// 报错反馈
					selectionFeedbackReq(mCurrentSelection);
				}
					break;
				case 33: {
					// 清除选区
					removeSelection();
				}
					break;
				case 34: {
					// 翻译,完成后隐藏菜单
					activity.booknoteFanyi(getmCurrentSelection(), new IFanyi() {
						@Override
						public void finished() {
							hideContextMenu();
						}
					});
				}
					break;
				case 40: {
					// 搜索
					activity.onSearchRequesting(mCurrentSelection.getText());
				}
					break;
				case 41: {
					// 修改笔记
					if (mCurrentSelection != null) {
						sectionModiReq(mCurrentSelection);
					}
				}
					break;
				case 42: {
					// 报错反馈
					selectionFeedbackReq(mCurrentSelection);
				}
					break;
				case 43: {
					// 清除选区
					removeSelection();
				}
					break;
				case 44: {
					// 翻译,完成后隐藏菜单
					activity.booknoteFanyi(getmCurrentSelection(), new IFanyi() {
						@Override
						public void finished() {
							hideContextMenu();
						}
					});
				}
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * 给当前选区保存笔记.
	 * 
	 * @param style_color
	 *            颜色
	 * @param noteText
	 *            笔记内容
	 */
	public void selectionAdd(String style_color, String noteText) {
		// Saves noteText on the current selection through SaveNoteRunner in the active view.
		final WebReaderView webview = getActivieWebView();
		activity.runOnUiThread(new SaveNoteRunner(webview, noteText));
	}

	/**
	 * 打开添加笔记对话框
	 */
	public void selectionAddReq(final Selection highlight) {
		if (highlight == null) {
			DialogUtil.showToast(activity, "添加笔记时发生了什么事？");
			return;
		}
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// Opens the note dialog in add mode on the UI thread.
				ErrorDialog errorDialog = new ErrorDialog(activity, highlight.getText(), ErrorDialog.TYPE_NOTE_ADD, "0", "0", highlight);
				errorDialog.show();
			}
		});
	}

	/**
	 * 打开修改笔记对话框
	 */
	public void sectionModiReq(final Selection highlight) {
		if (highlight == null) {
			DialogUtil.showToast(activity, "修改笔记时发生了什么事？");
			return;
		}
		// Shown directly on the calling thread; the menu click that leads here runs on the UI
		// thread.
		ErrorDialog errorDialog = new ErrorDialog(activity, highlight.getText(), ErrorDialog.TYPE_NOTE_MODI, "0", "0", highlight);
		errorDialog.show();
	}

	/**
	 * 打开反馈/报错对话框
	 */
	public void selectionFeedbackReq(final Selection highlight) {
		if (highlight == null) {
			DialogUtil.showToast(activity, "添加反馈时发生了什么事？");
			return;
		}
		activity.runOnUiThread(new Runnable() {
			public void run() {
				int pid = highlight.getPageNumber();
				String chapName = getChapterHref(highlight.getChapterIndex());
				String eBookPageUrl;
				String fullUrl = activity.bean.getBook_file();
				// The page URL is built from the book file URL: everything before the first
				// mobile, then mobile/html/OEBPS/, then the chapter href up to its first dot, plus
				// .html. Example: a book file of P/mobile/b.epub and an href of ch3.xhtml give
				// P/mobile/html/OEBPS/ch3.html.
				int index = fullUrl.indexOf("mobile");
				StringBuffer sb = new StringBuffer();
				String path = fullUrl.substring(0, index);
				sb.append(path);
				sb.append("mobile/html/OEBPS/");
				index = chapName.indexOf(".");
				sb.append(chapName.substring(0, index));
				sb.append(".html");
				eBookPageUrl = sb.toString();
				String eBookVersionNo = String.valueOf(activity.bean.getVersion());
				String cutOut = highlight.getText();
				String pageId = String.valueOf(pid);
				String bookId = activity.bean != null ? activity.bean.getId() : "50197";

				ErrorDialog errorDialog = new ErrorDialog(activity, cutOut, ErrorDialog.TYPE_ERROR, bookId, pageId, highlight, eBookVersionNo,
						eBookPageUrl);
				errorDialog.show();
			}
		});

	}

	@Override
	public void gotoSearchResult(ResultMark rm) {
		loadChapter(rm.getChapterindex(), rm.getPageindex());
	}

	@Override
	public void gotoSelection(Selection selection) {
		// Notes and bookmarks both store a ratio within the chapter rather than a page number, so
		// they still land near the right place after re-pagination.
		gotoChapterRatio(selection.getChapterIndex(), selection.getRatio());
	}

	@Override
	public void gotoBookMark(BookmarkVO bookmark) {
		gotoChapterRatio(bookmark.getIndexOfChapter(), bookmark.getRatio());
	}

	/**
	 * 按章节内的比例跳转
	 * 
	 * @param indexOfChapter
	 * @param ratio
	 */
	private void gotoChapterRatio(int indexOfChapter, float ratio) {
		DebugTagUtil.debug_openbook("如果书签、笔记导航不精准，请在这里思考下人生.");
		int pageIndex;
		// The page is floor(ratio times the chapter's pages), taken from the estimates in
		// CursoryMode and from the chapter otherwise: a ratio of 0.5 saved on page 2 of 4 returns
		// to page 2. The chapter is marked NOT_LOADED so it reloads, loaded at page 0, and the
		// JumpPage queued after it moves to the target page.
		if (BookWrap.NavigateMode.CursoryMode == mBookWrap.getmNavigateMode()) {
			PaginationCursory payPaginationCursory = mPagePaginationCursory.get(indexOfChapter);
			float pagecounts = payPaginationCursory.getChapterPageCounts();
			pageIndex = (int) Math.floor(ratio * pagecounts);
		} else {
			ChapterVO chapter = mBookWrap.mChapterList.get(indexOfChapter);
			float pagecounts = chapter.getPageCount();
			pageIndex = (int) Math.floor(ratio * pagecounts);
		}
		mBookWrap.mChapterList.get(indexOfChapter).chapterState = ChapterVO.ChapterState.NOT_LOADED;
		loadChapter(indexOfChapter, 0);
		offerCommandingTask(CommandingTask.CommandingTaskType.JumpPage, pageIndex);
	}

	/**
	 * NavigateMode.NoneMode 所有状态定位0点
	 */
	@Override
	public void gotoPercent(float percent) {
		// AccurateMode does nothing while pagination runs. At 200 pages, 0.995 gives page 199, and
		// 1.0 gives 200, clamped to 199. CursoryMode applies the percent to the estimated global
		// length, and NoneMode goes back to the start of chapter 0.
		if (BookWrap.NavigateMode.AccurateMode == mBookWrap.getmNavigateMode()) {
			// 不处于分页时&&存在书籍内容
			if (!mPaginating && mBookWrap.mChapterList.size() > 0) {
				int gotoPageIndex = (int) (mBookWrap.getGlobalPageCounts() * percent);
				int pageCount = mBookWrap.getGlobalPageCounts();
				if (gotoPageIndex >= pageCount) {
					gotoPageIndex = pageCount - 1;
				}
				gotoPage(gotoPageIndex);
			}
		}else if (BookWrap.NavigateMode.CursoryMode == mBookWrap.getmNavigateMode()) {
			int gotoPageIndex = (int) (mBookWrap.getGlobalLength() * percent);
			int pageCount = (int) mBookWrap.getGlobalLength();
			if (gotoPageIndex >= pageCount) {
				gotoPageIndex = pageCount - 1;
			}
			gotoPageCursory(gotoPageIndex);

		} else if (BookWrap.NavigateMode.NoneMode == mBookWrap.getmNavigateMode()) {
			DialogUtil.showToast(activity, "大部分事件都会，唯独这件不会,所以我回到了原点.");
			mBookWrap.mChapterList.get(0).chapterState = ChapterVO.ChapterState.NOT_LOADED;
			deleteRenderingTask(0);
			loadChapter(0, 0);
			offerCommandingTask(CommandingTask.CommandingTaskType.JumpRatio, 0f);
		}
	}

	/**
	 * 根据文本字数进行跳转
	 * @param cursoryNum
	 */
	@Override
	public void gotoPageCursory(int cursoryNum)
	{
			PaginationCursory paginationCursory;
			// 跳转到的章节
			int tmpChapIndex = mCurChapter;
			int tmpPageIndex = cursoryNum;
			// Finds the chapter whose estimated range holds the number: with ranges 0-9 and 10-24,
			// 12 gives chapter 1, page 2. A number past the end goes to the last estimated page.
			// Jumps of more than one chapter mark both the target and the current chapter
			// NOT_LOADED.
			if (mPagePaginationCursory.size() > 0) {
				int pageCount = (int) mBookWrap.getGlobalLength();
				if (cursoryNum < pageCount) {
					for (int i = 0; i < mPagePaginationCursory.size(); i++) {
						paginationCursory = mPagePaginationCursory.get(i);
						if (cursoryNum >= paginationCursory.getPrechapterPageCounts()
								&& cursoryNum < (paginationCursory.getPrechapterPageCounts() + paginationCursory.getChapterPageCounts())) {
							tmpChapIndex = i;
							tmpPageIndex = cursoryNum - paginationCursory.getPrechapterPageCounts();
							break;
						}
					}
				} else {
					tmpChapIndex = mPagePaginationCursory.size() - 1;
					tmpPageIndex = mPagePaginationCursory.get(tmpChapIndex).getChapterPageCounts() - 1;
				}
				if(Math.abs(tmpChapIndex - mCurChapter) > 1)
				{
					//跳转到的章节
					mBookWrap.mChapterList.get(tmpChapIndex).chapterState = ChapterVO.ChapterState.NOT_LOADED;
					mBookWrap.mChapterList.get(mCurChapter).chapterState = ChapterVO.ChapterState.NOT_LOADED;
				}
				mMaxPage = 1;
				loadChapter(tmpChapIndex, tmpPageIndex);
			}
	}

    private class PaginatingTask extends ParallelTask<Bundle, Integer, Boolean> {
        private boolean runAsDaemon = true;

        public void cancel() {
            runAsDaemon = false;
            clearPaginatingTask();
            this.cancel(true);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Bundle... arg0) {
            // Background loop at the lowest thread priority. It blocks on mPaginatingQueue, stops
            // on a Kill entry and hands each chapter to paginatingChapter with the hidden view.
            // Exceptions are swallowed, so one bad chapter does not end the loop.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
            boolean pagianatingTaskRs = true;
            if (mBookWrap == null || mBookWrap.mChapterList == null) {
                return pagianatingTaskRs;
            }
            while (runAsDaemon) {
                try {
                    PendingTask pendingTask = pollPaginatingTask();
                    DebugTagUtil.debug_pagination("有一个新的分页任务pendingTask.chapterIndex :"
                            + pendingTask.chapterIndex
                            + "("
                            + pendingTask.chapterHref + ")");
                    if (pendingTask == null) {
                        // 任务队列为空
                    } else if (pendingTask.type == PendingTask.PendingTaskType.Kill) {
                        runAsDaemon = false;
                        break;
                    } else {
                        paginatingChapter(pendingTask.chapterIndex,
                                mWebViewPaginating, true);
                    }
                } catch (Exception e) {
                    // 出错后继续处理下一个任务
                }
            }
            // 循环被中断.退出.
            DebugTagUtil.debug_warning("分页循环被中断. 警告.");
            return pagianatingTaskRs;
        }

        @Override
        protected void onPostExecute(Boolean rs) {
            // Pagination counts as over once the loop ends.
            mPaginating = false;
            super.onPostExecute(rs);
        }
    }

    private class ContentingTask extends ParallelTask<Bundle, Integer, Boolean> {
        private boolean runAsDaemon = true;

        public void cancel() {
            runAsDaemon = false;
            clearPagiContentingTask();
            this.cancel(true);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Bundle... arg0) {
            // Same loop for mPagiContentingQueue and pagiContentingChapter. An empty chapter list
            // ends it at once, and an exception ends it with an error report.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
            boolean contentinTaskRs = true;
            if (mBookWrap == null || mBookWrap.mChapterList == null) {
                return contentinTaskRs;
            }
            try {
                if (mBookWrap.mChapterList.size() <= 0) {
                    return contentinTaskRs;
                }

                while (runAsDaemon) {
                    PendingTask pendingTask = pollPagiContentingTask();
                    if (pendingTask == null) {
                        // 任务队列为空
                    } else if (pendingTask.type == PendingTask.PendingTaskType.Kill) {
                        runAsDaemon = false;
                        break;
                    } else {
                        pagiContentingChapter(pendingTask.chapterIndex,
                                mWebViewContnetPaging, true);
                    }
                }
            } catch (Exception e) {
                if (readerListener != null)
                    readerListener.onBookError("不明真相的错误。");
                e.printStackTrace();
            }
            return contentinTaskRs;
        }

        @Override
        protected void onPostExecute(Boolean rs) {
            super.onPostExecute(rs);
        }
    }

    private class ContentGetingTask extends
            ParallelTask<Bundle, Integer, Boolean> {
        private boolean runAsDaemon = true;

        public void cancel() {
            runAsDaemon = false;
            clearSingleContentTask();
            this.cancel(true);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean rs) {
            super.onPostExecute(rs);
        }

        @Override
        protected Boolean doInBackground(Bundle... arg0) {
            // Ends on a null (interrupted) take, on a Kill entry or when caching is turned off.
            // Otherwise it starts the UI-thread reading of one page, whose callback queues the
            // next page.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
            boolean contentinTaskRs = true;
            try {
                while (runAsDaemon) {
                    SingleContentTask contentingTask = pollSingleContentTask();
                    DebugTagUtil.debug_content("开始执行一条获取内容任务.");
                    if (contentingTask == null) {
                        // 任务队列为空
                        runAsDaemon = false;
                        break;
                    } else if (contentingTask.type == SingleContentTask.SingleContentTaskType.Kill
                            || !isCacheEnabled()) {
                        runAsDaemon = false;
                        break;
                    } else if (contentingTask != null) {
                        getAllColumsText(contentingTask);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                runAsDaemon = false;
            }

            return contentinTaskRs;
        }
    }

    @Override
    public void gotoPage(int index) {
        // Maps a 0-based global page to a chapter using previousPageCount ranges. With (previous,
        // count) pairs of (0, 3), (3, 5) and (8, 2), page 5 is chapter 1, page 2, and any page at
        // or past the total of 10 is the last chapter's last page. A jump of more than one chapter
        // marks the target NOT_LOADED so it reloads.
        if (mPaginating || mBookWrap.mChapterList.size() <= 0)
            return;

        int targetChapter = mCurChapter;
        int targetPageIndex = index;

        int globalPageCount = mBookWrap.getGlobalPageCounts();
        if (index < globalPageCount) {
            for (int i = 0; i < mBookWrap.mChapterList.size(); i++) {
                ChapterVO chapterVO = mBookWrap.mChapterList.get(i);
                if (index >= chapterVO.previousPageCount
                        && index < chapterVO.previousPageCount
                                + chapterVO.pageCount) {
                    targetChapter = i;
                    targetPageIndex = index - chapterVO.previousPageCount;
                    break;
                }
            }
        } else {
            targetChapter = mBookWrap.mChapterList.size() - 1;
            ChapterVO chapterVO_tmp = mBookWrap.mChapterList.get(targetChapter);
            targetPageIndex = chapterVO_tmp.pageCount - 1;
        }

        if (Math.abs((targetChapter - mCurChapter)) > 1) {
            mBookWrap.mChapterList.get(targetChapter).chapterState = ChapterVO.ChapterState.NOT_LOADED;
        }

        mMaxPage = 1;
        loadChapter(targetChapter, targetPageIndex);
    }

    @Override
    public void gotoChapter(String targetURL) {
        // Only links inside the book's directory are followed, matched to a chapter by file name.
        String prefixURL = "file://" + basePath;
        if (targetURL.startsWith(prefixURL)) {// 级联目录
            String filename = ResourceUtil.getFileName(targetURL);
            ChapterVO chapterVO = getChapterVOWithUrl(filename);
            if (chapterVO != null) {
                loadChapter(chapterVO);
            }
        } else {// 外部链接，其他形式的链接。
            DebugTagUtil.debug_link("在这里处理各种超链接，外部链接，内部toc链接等.");
        }
    }

    // HANDLER_CURL_INIT carries the chapter index as obj and is delivered after 100 ms.
    private void initTransmition(int targetChapter) {
        mMaxPage = getMaxPage(targetChapter);
        Message msg = mCurrentUIHandler
                .obtainMessage(HANDLER_CURL_INIT);
        msg.obj = targetChapter;
        mCurrentUIHandler.sendMessageDelayed(msg, 100);
    }

    // page.
    public void reloadCurrentPage() {
        // 跳转到当前页
        offerCommandingTask(CommandingTask.CommandingTaskType.JumpPage, this.mCurPage);
        // 刷新当前的webView.
        flushWebView(mCurChapter);
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    // paginating, or with no chapters, it returns mCurChapter.
    public int getChapterIndex(int pageIndex) {
        int chapterIndex = 0;

        if (mPaginating || mBookWrap.mChapterList.size() <= 0) {
            return mCurChapter;
        }

        chapterIndex = mCurChapter;
        int globalPageCount = mBookWrap.getGlobalPageCounts();
        // Same range search as gotoPage. The page within the chapter is computed, but only the
        // chapter index is returned.
        if (pageIndex < globalPageCount) {
            for (int i = 0; i < mBookWrap.mChapterList.size(); i++) {
                ChapterVO chapterVO = mBookWrap.mChapterList.get(i);
                if (pageIndex >= chapterVO.previousPageCount
                        && pageIndex < chapterVO.previousPageCount
                                + chapterVO.pageCount) {
                    chapterIndex = i;
                    pageIndex = pageIndex - chapterVO.previousPageCount;
                    break;
                }
            }
        } else {
            chapterIndex = mBookWrap.mChapterList.size() - 1;
            ChapterVO chapterVO_tmp = mBookWrap.mChapterList.get(chapterIndex);
            pageIndex = chapterVO_tmp.pageCount - 1;
        }
        return chapterIndex;
    }

    /**
     * 根据进度条偏移，获得实际的页号.
     * 
     * @param progressOffset 进度条偏移比例
     * @return 页号
     */
    public int getPageIndex(float progressOffset) {
        // Turns a progress offset into a 0-based page: 0.25 of 200 pages is 50, and 1.0 is clamped
        // to 199. CursoryMode uses the estimated length, NoneMode always gives 0, and AccurateMode
        // answers 0 while pagination runs.
        int index = 0;
        if (BookWrap.NavigateMode.AccurateMode == mBookWrap.getmNavigateMode()) {
            if (mPaginating || mBookWrap.mChapterList.size() <= 0) {
                return index;
            }
            index = (int) (mBookWrap.getGlobalPageCounts() * progressOffset);

            int globalPageCount = mBookWrap.getGlobalPageCounts();
            if (index >= globalPageCount) {
                index = globalPageCount - 1;
            }
        } else if (BookWrap.NavigateMode.CursoryMode == mBookWrap.getmNavigateMode()) {
            index = (int) (mBookWrap.getGlobalLength() * progressOffset);
            int globalLength = (int) mBookWrap.getGlobalLength();
            if (index >= globalLength) {
                index = globalLength - 1;
            }
        } else if (BookWrap.NavigateMode.NoneMode == mBookWrap.getmNavigateMode()) {
            index = 0;
        }

        return index;
    }

    public Resource getNcxResouce() {
        // Read under the book's lock; null before the book has been read.
        if (mBookWrap.book != null) {
            synchronized (mBookWrap.book) {
                return mBookWrap.book.getNcxResource();
            }
        }
        return null;
    }

    public Rect[] getmNextPageArea() {
        return mNextPageArea;
    }

    public Rect[] getmPreviousPageArea() {
        return mPreviousPageArea;
    }

    public Rect getmCallToolbarArea() {
        return mCallToolbarArea;
    }

    public int getThemeBackground() {
        // Same colours as changeFlipTheme; 0, fully transparent, for themes without a colour of
        // their own.
        int bg_color = 0;
        if (mReaderSettings.isThemeNight) {
            bg_color = 0xFF222222;
        } else if (mReaderSettings.mTheme == 11) {
            bg_color = 0xFFE1D6C4;
        } else if (mReaderSettings.mTheme == 12) {
            bg_color = 0xFFD5BC83;
        } else if (mReaderSettings.mTheme == 13) {
            bg_color = 0xFFCADEEF;
        } else if (mReaderSettings.mTheme == 14) {
            bg_color = 0xFFFFFFFF;
        } else if (mReaderSettings.mTheme == 15) {
            bg_color = 0xFFC6DFC8;
        }
        return bg_color;
    }

    private void execGenPoster() {
        // A background thread submits one download per poster to the application's shared fixed
        // thread pool. Each finished file is copied into basePath under its plain file name.
        if (mBookWrap.mVideoPosterList != null) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        for (final String filename : mBookWrap.mVideoPosterList) {
                            final String to = basePath + File.separator
                                    + ResourceUtil.getFileName(filename);
                            SCApplication.fixedThreadPool.execute(new Runnable() {
                                
                                @Override
                                public void run() {
                                    String url = "http://videoimg.example/images/" + filename;
                                    ResourceUtil.downloadGlobalFile(activity, url, new IDownloadNotify() {
                                        
                                        @Override
                                        public void downloadFinished(String filename) {
                                            ResourceUtil.copyFile(filename, to);
                                        }
                                    },to);
                                }
                            });
                         
                        }
                       
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    // EventBus.register in the constructor needs at least one onEvent method on this class. These
    // receive the curl overlay's gesture events on the main thread and do nothing with them.
    public void onEventMainThread(FlipAnimationView.LongPressedEvent pressedEvent) {
        
    }

    public void onEventMainThread(FlipAnimationView.ClickPressed pressed) {
        
    }

    public void onEventMainThread(FlipAnimationView.DoubleClickEvent event) {
        
    }

    public EpubReaderActivity getActivity() {
        return activity;
    }

    private class MarkSelectionColorRunner implements Runnable {
        private WebReaderView webview;
        private String mColor;

        public MarkSelectionColorRunner(WebReaderView webview, String color) {
            this.webview = webview;
            this.mColor = color;
        }

        @Override
        public void run() {
            // Removes the old highlight or underline, sets the new colour, saves, then redraws
            // every mark of the chapter through the shared selection runner and ends selection
            // mode. Saving comes first so that the redraw reads the new colour.
            String js = String
                    .format("javascript:removeHighlightAndUnderline(%d,%d);",
                            mCurrentSelection.getStart_number(),
                            mCurrentSelection.getEnd_number());
            webview.loadUrl(js);
            mCurrentSelection.setColor(mColor);
            saveSelection();
            mSetSelectionInPageRunner.setWebview(webview);
            mSetSelectionInPageRunner.setChapterIndex(mCurrentSelection
                    .getChapterIndex());
            activity.runOnUiThread(mSetSelectionInPageRunner);

            mTextSelectionSupport.endSelectionMode();
        }
    }

	private class RenderingTask extends ParallelTask<Bundle, Integer, Boolean> {
		
		private boolean runAsDaemon = true;

		public void cancel() {
			runAsDaemon = false;
			clearRendingTask();
			this.cancel(true);
		}

		@Override
		protected Boolean doInBackground(Bundle... params) {
			// Display priority, above the lowest priority of the pagination tasks, so visible
			// loads get CPU time first.
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DISPLAY);
			Boolean result = Boolean.TRUE;
			// If the book has already been read, the task returns at once and nothing below runs.
			if (mBookWrap.book != null) {
				return result;
			}
			try {
				DebugTagUtil.debug_openbook("call WebReader :: doInBackground  : ");
				FileInputStream bookStream = new FileInputStream(book_url);
				try {
					mBookWrap.book = (new EpubReader()).readEpub(bookStream);
				} finally {
					bookStream.close();
				}
				DebugTagUtil.debug_openbook("call WebReader :: doInBackground readEpub end :  ");
			} catch (Exception e) {
				e.printStackTrace();
				if (readerListener != null) {
					readerListener.onBookError("书籍出现什么问题？导致阅读器悲剧的退出了!");
				}
				result = false;
				return result;
			}

			try {

				// The working directory and base URL derive from the MD5 id of the book path.
				// Resources are then copied, the table of contents is turned into chapters, the
				// anchor map and poster list are built, and poster downloads start.
				String bookDir = MD5Util.md5To16(book_url);

				basePath = ResourceUtil.makeExtraDirectory(activity, bookDir);
				baseUrl = "file://" + basePath; // WebView 源文件目录路径
				DebugTagUtil.debug_openbook("loadEbook ::" + baseUrl);

				downloadResource(basePath);
				unZipResource(book_url, basePath); // 解压缩epub文件
				copyJsFile(basePath); // 复制js包 拷贝
				copyCssFile(basePath);
				copyImgFile(basePath);
				createNoMedia(ResourceUtil.makeExtraDirectory(activity, ""));
				mBookWrap.mContentDetails.clear();
				logContentsTable(mBookWrap.book.getTableOfContents().getTocReferences(), 0);
				validContentsTable();
				mBookWrap.mTocList.clear();

				genTocList();
				mBookWrap.mVideoPosterList.clear();
				
				genPosterList();

				execGenPoster();
			} catch (Exception e) {
				e.printStackTrace();
				if (readerListener != null) {
					readerListener.onBookError("书籍中资源出现什么问题？导致阅读器悲剧的退出了!");
				}
				result = false;
				return result;
			}
			
			// Stored pagination is applied before the first chapter loads, so page counts are
			// known for navigation.
			resetChapterListStatus();
			DebugTagUtil.debug_openbook("注意resetPagePagination 里面的各个容器里面的代码是否同步.");
			resetPagePagination();
			ReadingProgress rp = getReadingProgress();
			if (rp != null) {
				// A qrChapter of -1 or below means none was given; otherwise that chapter opens at
				// page 0 instead of the saved position. Without saved progress the book starts at
				// chapter 0, page 0, with the cover shown.
				if (activity.qrChapter <= -1) {
					mCurChapter = rp.getChapterindex();
					
					DebugTagUtil.debug_timer("mCurChapter test2 :: "+mCurChapter);
					mCurPage = rp.getPageindex();
					
					activity.showCover(false);
				} else {
					mCurChapter = activity.qrChapter;
					mCurPage = 0;
					activity.showCover(false);
					DebugTagUtil.debug_timer("扫码进来的，定位到的章节 :: "+mCurChapter);
				}
			} else {
				if (activity.qrChapter <= -1) {
					mCurChapter = 0;
					mCurPage = 0;

				} else {
					mCurChapter = 0;
					mCurPage = 0;
				}
				
				DebugTagUtil.debug_timer("mCurChapter test3 :: "+mCurChapter);
				
				activity.showCover(true);
				
			}

			// First open only. An empty chapter list is reported as an error; otherwise the
			// starting chapter is loaded and onBookReady is sent. Both happen only when a listener
			// is set.
			if (!mBookReady) {

				mBookReady = true;
				
				if (readerListener != null) {
					if (mBookWrap.mChapterList.size() <= 0) {
						DebugTagUtil.debug_openbook("打开eshu失败。");
						readerListener.onBookError("选择加载的章节顽皮的消失了。");
						result = false;
						return result;
					}
					loadChapter(mCurChapter, mCurPage);
					readerListener.onBookReady();
				}
			}
			// 启动后台任务
			mPaginatingTask = new PaginatingTask();
			mPaginatingTask.execute(params);
			
			mContentGetingTask = new ContentGetingTask();
			mContentGetingTask.execute(params);
			
			mContentingTask = new ContentingTask();
			mContentingTask.execute(params);
			
			
			

			// Serves the rendering queue until a Kill entry arrives; each task first claims its
			// chapter's slot.
			while (runAsDaemon) {
				try {
					PendingTask pendingTask = null;
					pendingTask = pollRenderingTask();
					
					if (pendingTask != null) {
						if (pendingTask.type == PendingTask.PendingTaskType.Kill) {
							runAsDaemon = false;
							return result;
						}
						int chapterIndex = pendingTask.chapterIndex;
						final int slotIndex = getSlot(chapterIndex);
						mWebViewIndices[slotIndex] = chapterIndex;
						
						// A chapter that is already READY is not reloaded; only an
						// ApplyRuntimeSetting task acts on it.
						if (mBookWrap.mChapterList.get(chapterIndex).chapterState == ChapterVO.ChapterState.READY) {
							if (pendingTask.type == PendingTask.PendingTaskType.ApplyRuntimeSetting) {
								applyRuntimeSetting(false);
							} else if(pendingTask.type == PendingTask.PendingTaskType.Cache){
								
							}else if (pendingTask.type == PendingTask.PendingTaskType.Blank) {
								
							} else {
								
							}
						} else {
							// A Blank task clears the slot's view on the UI thread and marks
							// whichever chapter the slot then records as NOT_LOADED.
							if (pendingTask.type == PendingTask.PendingTaskType.Blank) {
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										mWebViews[slotIndex].stopLoading();
										mWebViews[slotIndex].clearCache(true);
										mWebViews[slotIndex].clearWebview();
										mWebViews[slotIndex].freeMemory();

										DebugTagUtil.debug_js_timeline("Blank page.");
										System.gc();
										int index = mWebViewIndices[slotIndex];
										if (index < 0 || index >= mBookWrap.mChapterList.size()) {
											return;
										}
										mBookWrap.mChapterList.get(index).chapterState = ChapterVO.ChapterState.NOT_LOADED;
										DebugTagUtil.debug_loadingstatus("章节 ："+index+" 加载状态 : "+ChapterVO.ChapterState.NOT_LOADED);
									}
								});
							} else if (pendingTask.type == PendingTask.PendingTaskType.ApplyRuntimeSetting) {
								applyRuntimeSetting(false);
							} else {
	
								// The chapter is marked LOADING so offerRenderingTask refuses
								// duplicates in the meantime. Cache tasks load in background mode,
								// which skips the foreground-only work in the load callback.
								mBookWrap.mChapterList.get(chapterIndex).chapterState = ChapterVO.ChapterState.LOADING;
								DebugTagUtil.debug_loadingstatus("章节 ："+chapterIndex+" 加载状态 : "+ChapterVO.ChapterState.LOADING);
								
								loadChapter(chapterIndex, mWebViews[slotIndex], pendingTask.type == PendingTask.PendingTaskType.Cache);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (readerListener != null) {
						readerListener.onBookError("出现错误，坚决地退出了。");
					}
					result = false;
					return result;
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
		}
	}

	private class SelectionInPageRunnerRunnable implements Runnable {

		private WebView webview = null;
		private int chapterindex = -1;
		
		public void setWebview(WebView webview) {
			this.webview = webview;
		}
		
		public void setChapterIndex(int chapterindex) {
			this.chapterindex = chapterindex;
		}

		@Override
		public void run() {
			
			// Clears all note icons, fetches the chapter's stored selections, redraws each one and
			// then clears the browser selection. The two checks here only log.
			if(chapterindex < 0){
				DebugTagUtil.debug_selection("!@#!@#$%#!%#!@#$抓狂 :不知道抓取那个章节的数据啊？");
			}
			
			if(webview == null){
				DebugTagUtil.debug_selection("!@#!@#$%#!%#!@#$抓狂 :不知道那个webview 需要我来处理啊.....？");
			}
			
			String js = "javascript:removeAllNoteIcon();";
			webview.loadUrl(js);
			
			String bookid = MD5Util.md5To16(book_url);
			List<Selection> selections = SelectionEngine.getInstance(activity.getApplicationContext(), MD5Util.md5To16(book_url))
					.fetchAllSelections(bookid, chapterindex);
			DebugTagUtil.debug_selection("恢复章节"+chapterindex+"的笔记......");
			for(Selection selection : selections){
				DebugTagUtil.debug_selection("恢复笔记  : "+selection.toString());
			}
			DebugTagUtil.debug_selection("恢复章节"+chapterindex+"的笔记完成");
			
			
			DebugTagUtil.debug_selection("Selections in page " + selections.size());
			
			for (Selection s : selections) {
				restoreSelection(webview, s);
			}
			js = "javascript:android.selection.clearSelection();";
			webview.loadUrl(js);
		}
	}

	/**
	 * Receives selection, drag and media callbacks from the page script of one web view.
	 */
	private class TextSelectionListener implements TextSelectionSupport.SelectionListener {

		private WebReaderView webview;
		
		public TextSelectionListener(WebReaderView wv) {
			webview = wv;
		}

		@Override
		public void startSelection() {
			showContextMenu(webview);
		}

		@Override
		public void selectionChanged(String text) {

		}

		@Override
		public void endSelection() {
			hideContextMenu();
			// Ending a selection hides the menu and forgets the current selection.
			mCurrentSelection = null;
		}

		@Override
		public void startDrag() {
			hideContextMenu();
		}

		@Override
		public void endDrag() {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String js = "javascript:endDrag();";
					webview.loadUrl(js);
				}
			});
		}

		@Override
		public void onDragDone() {
			if (mCurrentSelection != null) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String js = String.format("javascript:onDragDone(\"%s\");", mCurrentSelection.getColor());
						webview.loadUrl(js);
					}
				});
				
			}
		}

		@Override
		public void onHandlesDrawn() {
			showContextMenu(webview);
		}

		@Override
		public void onSingleTouch(int start, int end) {
			handleSingleTouch(webview, start, end);
		}

		@Override
		public void notifyRangeCoords(int left, int top, int bottom, int right, int fontSize) {
			showContextMenu(left, top, bottom, right, fontSize);
		}

		/*
		 * 点击笔记时，选中该笔记。
		 */
		@Override
		public void noteClicked(int id) {
			try {
				// Selects the stored note in the page and opens its note dialog; lookup errors are
				// logged.
				Selection selection = SelectionEngine.getInstance(activity.getApplicationContext(), MD5Util.md5To16(book_url)).getSelectionById(
						id);
				if (selection != null) {
					activity.runOnUiThread(new SelectSelectionRunner(webview, selection));
					selectionAddReq(selection);
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onImageCallback(String src) {
			imageCallback(src);
		}

		@Override
		public void onVideoCallback(String src, String left, String top, String right, String bottom) {
			int l, t, r, b;
			try {
				// Script coordinates are in CSS pixels, so a left of 12.5 at density 3 becomes 37
				// px. Any unparseable value sets all four to -1.
				l = (int) (density * Double.parseDouble(left));
				t = (int) (density * Double.parseDouble(top));
				r = (int) (density * Double.parseDouble(right));
				b = (int) (density * Double.parseDouble(bottom));
			} catch (NumberFormatException e) {
				l = t = r = b = -1;
				e.printStackTrace();
			}
			videoCallback(src, l, t, r, b);
		}

		@Override
		public void onAudioCallback(String src, String left, String top, String right, String bottom) {
			int l, t, r, b;
			try {
				l = (int) (density * Double.parseDouble(left));
				t = (int) (density * Double.parseDouble(top));
				r = (int) (density * Double.parseDouble(right));
				b = (int) (density * Double.parseDouble(bottom));
			} catch (NumberFormatException e) {
				l = t = r = b = -1;
				e.printStackTrace();
			}
			audioCallback(src, l, t, r, b);
		}

		@Override
		public void saveSelection(int start, int end, int startVerseNumber, int endVerseNumber, String text, int fontSize) {
			if (mCurrentSelection == null) {
				mCurrentSelection = new Selection();
			}
			// The ratio is mCurPage / mMaxPage as a float, so page 2 of 4 gives 0.5, which
			// gotoChapterRatio uses later. An existing current selection object is reused, keeping
			// its id, colour and note.
			float ratio = (float) mCurPage / mMaxPage;
			mCurrentSelection.setRatio(ratio);
			mCurrentSelection.setPageNumber(mCurPage);
			String fileName = mBookWrap.mChapterList.get(mCurChapter).getResource().getHref();
			mCurrentSelection.setFileName(fileName);
			mCurrentSelection.setBookid(MD5Util.md5To16(book_url));
			mCurrentSelection.setChapterIndex(mCurChapter);
			mCurrentSelection.setStart_number(start);
			mCurrentSelection.setEnd_number(end);
			mCurrentSelection.setText(text);
			mCurrentSelection.setFontSize(fontSize);
			mCurrentSelection.setStart_verse_number(startVerseNumber);
			mCurrentSelection.setEnd_verse_number(endVerseNumber);
			DebugTagUtil.debug_selection("TextSelectionListener :: saveSelection :: "+mCurrentSelection.toString());
		}

		@Override
		public void checkDownLoad(final String id, String src) {
			try {
				// Resolves the image under basePath/images, and ignores a name that would leave
				// that directory. If a local copy exists, src switches to the relative path;
				// otherwise a download to that path is queued and the network src is kept. In both
				// cases the script is told through endCheck, with both values escaped.
				String fileName = ToolsUtil.getFileName(src);
				final String absolutelyPath = new StringBuilder(String.valueOf(basePath)).append("images/").append(fileName).toString();
				File file = new File(absolutelyPath);
				File imagesDir = new File(new StringBuilder(String.valueOf(basePath)).append("images/").toString());
				if (!file.getCanonicalPath().startsWith(imagesDir.getCanonicalPath() + File.separator)) {
					return;
				}
				if (file.exists()) {
					src = "images/" + fileName;
				} else {
					final String netUrl = src;
					TaskManagerFactory.createCacheTaskManager().addTask(new com.alrovia.service.ITask() {
						@Override
						public void execute() {
							boolean downloaded = SharedUtil.downloadFile(activity, netUrl, absolutelyPath, downloader)[0];
							if (downloaded) {
								Logger.d("下载文章图片", new StringBuilder(absolutelyPath).append(",").append(downloaded).toString());
							}
						}

						@Override
						public void onTaskNumChanged(int num) {
						}
					});
				}
				final String url = src;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String js = "javascript:endCheck('" + escapeJsString(id) + "','" + escapeJsString(url) + "');";
						webview.loadUrl(js);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void bookmarkThisPage(String content) {
			getActivieWebView().bookmarkThisPage(content);
		}

		@Override
		public void didFindFirstAndLastWordsOfPage(final int startID, final int endID) {
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// Answers the script call sent by completionPageVO. The view records the
					// page's word range and then loads the chapter's bookmarks.
					webview.didFindFirstAndLastWordsOfPage(startID, endID);
					webview.getAllBookmarksOfThisChapter();
				}
			});
		}
		
		@Override
		public void getDocumentSize(int documentWidth, int documentHeight) {
			webview.getDocumentSize(documentWidth, documentHeight);
		}

		private String escapeJsString(String value) {
			String s = String.valueOf(value);
			StringBuilder sb = new StringBuilder(s.length() + 16);
			// Backslash, both quote marks, angle brackets, ampersand, percent, control characters
			// and the JavaScript line separators U+2028 and U+2029 become backslash-u escapes with
			// four hex digits. This way the value cannot end the single-quoted literal or the
			// javascript: URL early: in a'b the quote becomes the escape for code 0x27.
			// String.valueOf turns null into the text null.
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&' || c == '%'
						|| c < 0x20 || c == '\u2028' || c == '\u2029') {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
			return sb.toString();
		}
	}

}
