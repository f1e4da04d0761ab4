package com.school.reader.ui;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.school.reader.activity.EpubReaderActivity;
import com.school.reader.bean.PaginationAccurate;
import com.school.reader.bean.PaginationCursory;
import com.school.reader.bean.ReadingProgress;
import com.school.reader.engine.PaginationEngine;
import com.school.reader.engine.ReadingProgressEngine;
import com.school.reader.interfacer.ReaderController;
import com.school.reader.interfacer.ReaderListener;
import com.school.reader.model.BookWrap;
import com.school.reader.pagecurl.FlipAnimationView;
import com.school.reader.scheduler.CommandingTask;
import com.school.reader.scheduler.CommandingTask.CommandingTaskType;
import com.school.reader.scheduler.PendingTask;
import com.school.reader.scheduler.PendingTask.PendingTaskType;
import com.school.reader.settings.RenderSettings;
import com.school.reader.settings.RenderSettings.PageTransition;
import com.school.reader.vo.ChapterVO;
import com.school.reader.vo.ChapterVO.ChapterState;
import com.school.reader.vo.PageVO;
import com.school.utils.DebugTagUtil;
import com.school.utils.MD5Util;
import com.school.utils.ResourceUtil;
import com.alrovia.bean.XAudioEvent;
import com.alrovia.bean.XVideoEvent;

import de.greenrobot.event.EventBus;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * Shows a book through three WebReaderViews. mWebViewIndices maps each slot to the chapter it
 * holds, and -1 marks a free slot.
 */
@SuppressLint({"NewApi", "ClickableViewAccessibility", "Recycle", "HandlerLeak", "SetJavaScriptEnabled",
        "InflateParams"})
public class WebReader extends RelativeLayout implements ReaderController, FlipAnimationView.PageProvider, PopupWindow.OnDismissListener {

    private RenderSettings mReaderSettings; // 书籍渲染的配置
    private ReaderListener readerListener;
    // Navigation commands wait here until pollCommandingTask8Exec drains them.
    private PriorityBlockingQueue<CommandingTask> mCommandingQueue = new PriorityBlockingQueue<CommandingTask>();
    private WebReaderView[] mWebViews = new WebReaderView[3]; // 渲染的webview
    private int[] mWebViewIndices = new int[3]; // webview index 与 chapter index 对应, -1 为空闲
    public String book_url = ""; // 书籍标识 001/book.opf
    public int mCurChapter = 0; // current chapter index 当前章节索引
    public int mCurPage = 0; // current page index 当前页码索引
    private int mMaxPage = 1; // max page count in current chapter
    private boolean mPageNavigating = false; // flag to disable clicking when navigating 正在跳转的标识
    public BookWrap mBookWrap = new BookWrap(); // 书籍基础信息
    /*
     * 保存这些分页的结果
     */
    private SparseArray<PaginationAccurate> mPagePaginationAccurate = new SparseArray<PaginationAccurate>();
    /*
     * 粗略分页的结果
     */
    private SparseArray<PaginationCursory> mPagePaginationCursory = new SparseArray<PaginationCursory>();
    private FlipAnimationView mFlipAnimationView = null;
    RenderSettings.PageTransition transitionType = PageTransition.Scroll;
    private final Handler mCurrentUIHandler;
    private SelectionInPageRunnerRunnable mSetSelectionInPageRunner;
    private EpubReaderActivity activity;
    private BookmarkView _bookmarkView;

    @Override
    public void applyRuntimeSettings(RenderSettings readerSettings) {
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
        // Empty strings replace null so the font comparisons below can call equalsIgnoreCase on
        // the incoming values.
        if (readerSettings.mFontFamily == null)
            readerSettings.mFontFamily = "";
        if (readerSettings.mFontUrl == null)
            readerSettings.mFontUrl = "";
        // Only the first setting that differs, in this order, is copied and acted on in one call.
        // Any later differences stay unapplied until another call finds them.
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
            orietationChanged = true;
        }

        // The settings are stored under the book's MD5 key on every call, even when nothing
        // differed.
        mReaderSettings.storeSettings(getContext(), MD5Util.md5To16(book_url));
        mReaderSettings.test(getContext(), MD5Util.md5To16(book_url));
        // Layout changes repaginate only when the current chapter is ready. If it is not ready,
        // only the stored settings change.
        if ((fontSizeChanged || lineHeightChanged || fontFaceChanged || columnNumsChanged || textZoomChanged || orietationChanged) && isChapterReady(mCurChapter)) {
            /*
             * layout-affecting changes need a new pagination
             */
            rePaginating(false);
        }else if(themeChanged){
            // With the Curl transition, a theme change goes through a full repagination instead of
            // injecting a theme script into the pages.
            if(mReaderSettings.transitionType== RenderSettings.PageTransition.Curl){
                rePaginating(false);

            }else{
                    for (int i = 0; i < 3; ++i) {
                        // A negative slot index marks an idle webview with no chapter, so no
                        // script is sent to it.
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
            for (int i = 0; i < 3; ++i) {
                if (mWebViewIndices[i] < 0) {
                    continue;
                }
                WebReaderView webview = mWebViews[i];
                String js = String.format("javascript:setAlignMode(\"%s\");", mReaderSettings.mTextAlign);
                webview.loadUrl(js);
            }
        } else if (transitionChanged) {
            setTransitionType(mReaderSettings.transitionType);
            rePaginating(false);
        } else if (languageChanged) {
            reloadChapter();
        }
    }

    private void reloadChapter() {
        // Forces the current chapter and its neighbours to render again. The NextChapter task
        // restores mCurPage through the JumpPage command queued after it. The next chapter is
        // queued before the previous one.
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

        if (readerListener != null) {
            readerListener.onPaginationReady();
        }
    }

    private void renderingLoadFinished(final WebView wv, int nChapter, int totalPage) {
        if (mBookWrap == null)
            return;
        DebugTagUtil.debug_reader("渲染任务完成: " + nChapter);
        ChapterVO chapterVO = mBookWrap.mChapterList.get(nChapter);
        // The ready state is set before the shared selection runner is pointed at this webview and
        // posted to the UI thread.
        chapterVO.chapterState = ChapterState.READY;
        DebugTagUtil.debug_loadingstatus("章节 ："+nChapter + " 加载状态 : "+ChapterState.READY);
        // Runs after this chapter is marked READY. Because the chapter is held by a webview slot,
        // it keeps READY, while every chapter outside the three slots drops back to NOT_LOADED.
        resetChapterStateWithChapterIndex();

        chapterVO.pageCount = totalPage;

        if (nChapter == 0) {
            chapterVO.previousPageCount = 0;
        } else {
            ChapterVO preVO = mBookWrap.mChapterList.get(nChapter - 1);
            // This is a running sum, correct only if chapter nChapter - 1 already has its counts
            // filled in. For example, previousPageCount 12 and pageCount 8 in chapter 1 give
            // chapter 2 a previousPageCount of 20.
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
            // If the previous chapter has no accurate pagination yet, the preceding count stays 0.
            PaginationAccurate pa = mPagePaginationAccurate.get(nChapter - 1);
            if (pa != null)
                preChapterpagescount = pa.getPrechapterpagescount() + pa.getPagesCount();
        }
        pi.setChapterpagescount(chapterpagescount);
        pi.setPrechapterpagescount(preChapterpagescount);
        pi.setBookid(MD5Util.md5To16(book_url));
        pi.setChapterindex(nChapter);
        String chapterID = chapterVO.getTitle();
        // Falls back to the resource file name when the chapter has no title.
        if (TextUtils.isEmpty(chapterID)) {
            chapterID = ResourceUtil.getPureName(chapterVO.getResource().getHref());
        }
        pi.setChapterid(chapterID);
        pi.setHref(chapterVO.getResource().getHref());
        pi.adjust(mReaderSettings);
        mPagePaginationAccurate.put(nChapter, pi);
        DebugTagUtil.debug_pagination(pi.toString());
        // A failed database insert is only printed. The in-memory entry has already been stored at
        // this point.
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
        // Drains every queued command in one pass. Each command overwrites mCurPage, so only the
        // last one polled decides the final position. PriorityBlockingQueue hands tasks out in
        // priority order, not necessarily in the order they were offered.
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
                // Rounds to the nearest page. For example, ratio 0.5 in a 9-page chapter gives
                // floor(4.5 + 0.5) = 5.
                pi = (int) Math.floor(ratio * pagecounts + 0.5);
            }
            /*
             * 重新计算
             */
            mMaxPage = getMaxPage(mCurChapter);
            int pageIndex = 0;
            // A negative index means the last page. For example, with mMaxPage 10, a value of -1
            // becomes 9.
            if (pi >= 0) {
                pageIndex = pi;
            } else {
                pageIndex = mMaxPage - 1;
            }
            mCurPage = pageIndex;
            WebReaderView webview = getActivieWebView();
            if (mReaderSettings.transitionType == PageTransition.Slide) {
                // Only middle pages animate. The first and last pages jump straight there. The
                // offset is the page index times the view size: a width of 1080 and page 3 give
                // scrollX 3240.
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
        // The 150 ms delay outlasts the 100 ms scroll animations, so the finish step sees the
        // final scroll position. The no-argument Handler binds to the calling thread's Looper, so
        // this method must run on a thread that has one.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                WebReader.this.commandPollFinished();
            }
        }, 150);

    }

    private void commandPollFinished() {
        // Cleared first so navigation clicks are enabled again even if a later step throws.
        // Message 6 is also sent outside the try, so it goes out in every case.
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
            // Progress is stored as chapter plus page within the chapter, keyed by the
            // 16-character MD5 of book_url, not as a global page number.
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

            initTransmition(mCurChapter);
            mediaPaging();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mCurrentUIHandler.obtainMessage(6).sendToTarget();
    }

    private void mediaPaging() {
        /*
         * notify audio and video players of the current chapter and page
         */
        XAudioEvent event = new XAudioEvent();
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

    // Returns a 1-based page number across the whole book. For example, if the previous chapter's
    // entry has 12 pages before it and 8 of its own, cp 0 gives 21. A missing entry counts as 0
    // preceding pages, and any other navigate mode returns 0.
    public int getIndex(int ci, int cp) {
        int result = 0;
        BookWrap.NavigateMode mode = mBookWrap.getmNavigateMode();
        if (BookWrap.NavigateMode.AccurateMode == mode || BookWrap.NavigateMode.NoneMode == mode) {
            int preChapterpagescount = 0;
            if (mCurChapter <= 0) {
                preChapterpagescount = 0;
            } else {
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

}
