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

/**
 * Reading view that stacks two offscreen WebReaderViews (one for pagination, one for content
 * paging), three display slots and a bookmark marker. It also serves pages to the flip animation
 * and listens for popup dismissal.
 */
@SuppressLint({"NewApi", "ClickableViewAccessibility", "Recycle", "HandlerLeak", "SetJavaScriptEnabled", "InflateParams"})
public class WebReader extends RelativeLayout implements ReaderController,
        FlipAnimationView.PageProvider, PopupWindow.OnDismissListener {
    public static final int HTML_CACHE_SIZE = 30 * 1024;
    public static final int HTML_SIZE = 20 * 1024;
    private static final int mWebReaderViewSlots = 3;
    private static final int HANDLER_SHOW = 3;
    private static final int HANDLER_HIDE = 4;
    private static final int HANDLER_FLUSH = 5;
    private static final int HANDLER_OK = 6;
    private static final int HANDLER_CURL_INIT = 10;

    // PriorityBlockingQueue orders elements through their natural ordering, so queued task types
    // must be Comparable or insertion throws ClassCastException.
    private PriorityBlockingQueue<PendingTask> mRenderingQueue = new PriorityBlockingQueue<PendingTask>();
    private PriorityBlockingQueue<PendingTask> mPaginatingQueue = new PriorityBlockingQueue<PendingTask>();
    private PriorityBlockingQueue<PendingTask> mPagiContentingQueue = new PriorityBlockingQueue<PendingTask>();
    private PriorityBlockingQueue<CommandingTask> mCommandingQueue = new PriorityBlockingQueue<CommandingTask>();
    private PriorityBlockingQueue<SingleContentTask> mSingleContentQueue = new PriorityBlockingQueue<SingleContentTask>();

    private EpubReaderActivity activity;

    private FileDownloader downloader;

    private WebReaderView mWebView;

    private ContentingTask mContentingTask;

    private ContentGetingTask mContentGetingTask;

    private PaginatingTask mPaginatingTask;
    private RenderingTask mRenderingTask;
    private boolean mPaginating = true;
    private boolean mPaginationStart = false;// 分页操作开始
    private boolean mPagiContentingStart = false;
    private boolean mPaginatingCurse = false;
    private boolean mPageNavigationUnReachableAlerted = false; // 跳页提示
    private Rect[] mNextPageArea = new Rect[]{new Rect(), new Rect()}; // 两块下一页触控区
    private Rect[] mPreviousPageArea = new Rect[]{new Rect(), new Rect()}; // 两块前一页触控区
    private Rect mCallToolbarArea = new Rect(); // 菜单触控区
    private WebReaderView[] mWebViews = new WebReaderView[mWebReaderViewSlots]; // WebReaderVeiw组
    private WebReaderView mWebViewPaginating;
    private WebReaderView mWebViewContnetPaging;
    private TextSelectionSupport mTextSelectionSupport;
    private TextSelectionSupport mTextSelectionSupportPaginating;
    private TextSelectionSupport mTextSelectionSupportContnetPaging;
    private TextSelectionSupport[] mTextSelectionSupports = new TextSelectionSupport[mWebReaderViewSlots]; // TextSelectionSupport组
    // Sized by mWebReaderViewSlots, matching mWebViews and mTextSelectionSupports index for index.
    private int[] mWebViewIndices = new int[mWebReaderViewSlots]; // 槽存放的页码

    protected SelectionPopup mContextMenu;
    protected float density;
    private GestureDetector mGestureDetector;
    private RenderSettings mReaderSettings;
    public String book_url = "";
    private String basePath;
    private String baseUrl = "";
    private String encoding = "utf-8";
    private ReaderListener readerListener;
    public int mCurChapter = 0; // 内部章节号
    public int mCurPage = 0; // 内部页号
    private int mMaxPage = 1;
    private boolean mPageNavigating = false; // 是否正在跳页
    private boolean mBookReady = false;

    public BookWrap mBookWrap = new BookWrap();

    private SparseArray<PaginationAccurate> mPagePaginationAccurate = new SparseArray<PaginationAccurate>();
    private SparseArray<PaginationCursory> mPagePaginationCursory = new SparseArray<PaginationCursory>();
    private SparseArray<PaginationContent> mPagePaginationContent = new SparseArray<PaginationContent>();

    private boolean mUsingInternalGestureDetector = true;

    private FlipAnimationView mFlipAnimationView = null;
    private boolean cacheEnabled = true;

    RenderSettings.PageTransition transitionType = RenderSettings.PageTransition.Scroll;

    private OnTouchListener mTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Every touch goes to mGestureDetector, so it must be assigned before this listener
            // receives events.
            return mGestureDetector.onTouchEvent(event);
        }
    };

    private GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            DebugTagUtil.debug_selection("WebReader::onDown." );
            return super.onDown(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            DebugTagUtil.debug_selection("WebReader::onSingleTapConfirmed." );
            // While GlobalSettings.HIGHLIGHT_S is set, a confirmed tap is not used for page turns,
            // the toolbar or the bookmark.
            if (!GlobalSettings.HIGHLIGHT_S)
            {
                return handleSingleTap(e);
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            // In Curl mode the gesture only brings a hidden flip view back into view and is
            // consumed; no page turn happens here.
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
            if (mReaderSettings.transitionType == RenderSettings.PageTransition.Curl) {
                if (mFlipAnimationView != null && mFlipAnimationView.getVisibility() == View.INVISIBLE) {
                    mFlipAnimationView.setVisibility(View.VISIBLE);
                }
            } else {
                // Outside Curl mode, flings turn pages only when highlighting is off. The event is
                // still reported as consumed.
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
                // Any exception, including one from a missing active view, is printed and
                // swallowed so a long press cannot end the activity.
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

        if (mReaderSettings.transitionType == RenderSettings.PageTransition.Slide
                || mReaderSettings.transitionType == RenderSettings.PageTransition.Curl) {
            float x1 = e1.getX();
            float x2 = e2.getX();
            // The cast binds to (x2 - x1) before the division, so integer division truncates
            // toward zero. A 250 px swipe right gives 2 and goes back a page, -150 gives -1 and
            // goes forward, and anything under 100 px either way gives 0 and turns nothing.
            int sample = (int) (x2 - x1) / DECISION_FLING_HORIZONTAL;
            if (sample > 0) {
                previousPage();
            } else if (sample < 0) {
                nextPage();
            }
        } else if (mReaderSettings.transitionType == RenderSettings.PageTransition.Scroll) {
            float y1 = e1.getY();
            float y2 = e2.getY();
            // Scroll mode applies the same 100 px threshold to vertical travel: dragging down goes
            // back a page, dragging up goes forward.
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
        for (int i = 0; i < this.getChildCount(); i++) {
            final View v = this.getChildAt(i);
            // Exact class comparison, so a subclass of BookmarkView would not be matched.
            if (v.getClass() == BookmarkView.class) {
                long downTime = SystemClock.uptimeMillis();
                long eventTime = SystemClock.uptimeMillis() + 100;
                float x = 0.0f;
                float y = 0.0f;
                int metaState = 0;
                MotionEvent motionEvent;
                // Only ACTION_UP builds an event; any other value of who does nothing. The event
                // sits at (0, 0) with its event time 100 ms after its down time.
                if (who == MotionEvent.ACTION_UP) {
                    motionEvent = MotionEvent.obtain(downTime, eventTime, who, x, y, metaState);
                    ((BookmarkView) v).onSingleTapConfirmed(motionEvent);
                }
            }
        }
    }

    // Checks run in a fixed order: Curl reveal, then the active web view, then a BookmarkView
    // under the finger, then the toolbar area, then the previous-page areas, then the next-page
    // areas. Where regions overlap, the earlier check wins, so the toolbar area beats the
    // page-turn areas.
    public boolean handleSingleTap(MotionEvent e) {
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
            // Once the web view has taken the tap, nothing else runs, and the method returns
            // false.
            if (webreaderView.handleSingleTap(e)) {
                return false;
            }

            // Every child is hit-tested, including the full-size web views, but only an exact
            // BookmarkView acts on the tap.
            for (int i = 0; i < this.getChildCount(); i++) {
                final View v = this.getChildAt(i);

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

    protected void showProgressDialog(XStatusEvent.WorkState state, String status, String from) {
        EventBus.getDefault().post(new XStatusEvent(state, status, from));
    }

    private TimerSchedulerTask timerSchedulerTask;
    // Static, so the tick count is shared by every WebReader instance.
    static int timerCount = 0;

    private final Handler mCurrentUIHandler;

    // Pixel threshold used by both the horizontal and the vertical fling checks.
    final int DECISION_FLING_HORIZONTAL = 100;

    private ActivityManager mActivityManager = null;

    int counter = 0;
    private boolean isRelease = true;

    private ArrayList<PageVO> mPageVoList = new ArrayList<>();
    SparseArray<Picture> mips = new SparseArray<>();

    // record current selection, for all the selection actions later config it correctly.
    private Selection mCurrentSelection = null;
    protected boolean mContextMenuVisible = false;

    private SelectionInPageRunnerRunnable mSetSelectionInPageRunner = new SelectionInPageRunnerRunnable();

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

    int mOrientation;

    public WebReader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // A Handler built with no Looper binds to the constructing thread, so the reader must be
        // constructed on the UI thread for these messages to touch views.
        mCurrentUIHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case HANDLER_HIDE:
                        DebugTagUtil.debug_prompt("mCurrentUIHandler :: HANDLER_HIDE .");
                        // Hides the whole reader, not a single slot. msg.arg1 is passed on to
                        // onChapterLoading.
                        WebReader.this.setVisibility(INVISIBLE);
                        if (readerListener != null) {
                            readerListener.onChapterLoading(msg.arg1);
                        }
                        break;
                    case HANDLER_SHOW:
                        WebReader.this.setVisibility(VISIBLE);
                        break;
                    case HANDLER_FLUSH:
                        // Command tasks are drained on the UI thread in response to this message.
                        WebReader.this.pollCommandingTask8Exec();
                        break;
                    case HANDLER_OK:
                        showProgressDialog(XStatusEvent.WorkState.IDLE, "Running......", "from :: HANDLER_OK. ");
                        break;
                    case HANDLER_CURL_INIT:
                        // Only Curl needs setup; Slide and Scroll do nothing on this message.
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
                    // The tick's work is posted to the UI thread because it reads and scrolls
                    // views. The catch below covers only the posting; an exception inside run() is
                    // not caught here.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Counts consecutive ticks on which the current chapter is ready. Any
                            // tick with the chapter not ready resets the count. From the tenth
                            // ready tick on, every tick posts the IDLE status again.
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
                                    pos = wv.getScrollX();
                                    posx = mCurPage * wv.getMeasuredWidth();
                                    // Only an offset that is not a whole multiple of the page
                                    // width is snapped. With width 1080 and mCurPage 2 the target
                                    // is 2160; scrollX 2100 leaves 1020 and is snapped, but an
                                    // offset of exactly 1080 is left where it is.
                                    if (pos % wv.getMeasuredWidth() != 0) {
                                        wv.scrollTo(posx, posy);
                                    }
                                } else if (mReaderSettings.transitionType == RenderSettings.PageTransition.Scroll) {
                                    pos = wv.getScrollY();
                                    posy = mCurPage * wv.getMeasuredHeight();
                                    // Same rule on the vertical axis, using the measured height as
                                    // the page size.
                                    if (pos % wv.getMeasuredHeight() != 0) {
                                        wv.scrollTo(posx, posy);
                                    }
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    if (readerListener != null) {
                        readerListener.onBookError("阅读出现问题，不负责任的退出了！");
                    }
                }
            }
        }, -1);

        EventBus.getDefault().register(this);
        // The context must be an EpubReaderActivity or this cast throws ClassCastException. The
        // timer callback above reads this field only when it runs.
        activity = (EpubReaderActivity) context;
        downloader = FileDownloader.createFileDownloader(context);
        density = getContext().getResources().getDisplayMetrics().density;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        // 分页用的WebReaderView
        WebReaderView paginatingView = new WebReaderView(context.getApplicationContext());
        mWebViewPaginating = paginatingView;
        mWebViewPaginating.setmActivity(activity);
        mWebViewPaginating.clearCache(true);
        mWebViewPaginating.clearWebview();
        // The offscreen views share the MATCH_PARENT params of the display slots, so they are laid
        // out at the same size as the pages shown.
        addView(paginatingView, params);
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
        // Display slots start hidden; the two offscreen views are not hidden here.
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
        // Layout margins are raw pixels; this 20 is not scaled by density.
        bookmarkParams.rightMargin = 20;
        _bookmarkView.setLayoutParams(bookmarkParams);
        // Taps reach it through handleSingleTap and emulateBookmarkClick rather than through its
        // own click handling.
        _bookmarkView.setClickable(false);
        addView(_bookmarkView);
        // All three slots share one bookmark view.
        mWebViews[0].setBookmarkView(_bookmarkView);
        mWebViews[1].setBookmarkView(_bookmarkView);
        mWebViews[2].setBookmarkView(_bookmarkView);

        initTimer();
        if (OsUtil.isKitkat()) {
            disableHardwareAcc();
            DebugTagUtil.debug_prompt("不使用硬件加速，根本没有办法用的样子");
        }
    }

}
