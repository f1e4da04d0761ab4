package com.school.reader.ui;
import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.school.reader.activity.EpubReaderActivity;
import com.school.reader.bean.Selection;
import com.school.reader.interfacer.IDownloadNotify;
import com.school.reader.interfacer.ReaderController;
import com.school.reader.interfacer.ReaderListener;
import com.school.reader.marker.TextSelectionSupport;
import com.school.reader.model.BookWrap;
import com.school.reader.pagecurl.FlipAnimationView;
import com.school.reader.scheduler.CommandingTask;
import com.school.reader.scheduler.ParallelTask;
import com.school.reader.scheduler.PendingTask;
import com.school.reader.scheduler.SingleContentTask;
import com.school.reader.settings.RenderSettings;
import com.school.reader.vo.ChapterVO;
import com.school.utils.DebugTagUtil;
import com.school.utils.ResourceUtil;
import com.alrovia.SCApplication;
import de.greenrobot.event.Subscribe;

import java.io.File;
import nl.siegmann.epublib.domain.Resource;

@SuppressLint({ "NewApi", "ClickableViewAccessibility", "Recycle",
        "HandlerLeak", "SetJavaScriptEnabled", "InflateParams" })
public class WebReader extends RelativeLayout implements ReaderController,
        FlipAnimationView.PageProvider, PopupWindow.OnDismissListener {

    public BookWrap mBookWrap = new BookWrap();

    public int mCurChapter = 0;
    public int mCurPage = 0;

    private WebReaderView mWebViewContnetPaging;
    private final Handler mCurrentUIHandler;
    private EpubReaderActivity activity;
    private boolean mPaginating = true;
    private String basePath;

    private int mMaxPage = 1;

    private Rect[] mNextPageArea = { new Rect(), new Rect() };
    private Rect[] mPreviousPageArea = { new Rect(), new Rect() };
    private Rect mCallToolbarArea = new Rect();
    private SelectionInPageRunnerRunnable mSetSelectionInPageRunner;

    private Selection mCurrentSelection;
    private RenderSettings mReaderSettings;
    private TextSelectionSupport mTextSelectionSupport;
    private WebReaderView mWebViewPaginating;
    private boolean cacheEnabled = true;
    private ReaderListener readerListener;

    private class PaginatingTask extends ParallelTask<Bundle, Integer, Boolean> {
        private boolean runAsDaemon = true;

        /**
         * The flag is cleared first so the loop exits at its next check. Then the queue is emptied
         * and the task is cancelled.
         */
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
            // This runs at the lowest thread priority so background pagination yields to the UI
            // thread.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
            boolean pagianatingTaskRs = true;
            if (mBookWrap == null || mBookWrap.mChapterList == null) {
                return pagianatingTaskRs;
            }
            // The loop keeps running when the queue is empty, and ends only on a Kill task or on
            // cancel(). Exceptions are swallowed so one failing chapter does not stop the rest.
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
            // This is the only place that clears mPaginating, which enables gotoPage,
            // getChapterIndex and accurate progress lookups.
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
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
            boolean contentinTaskRs = true;
            if (mBookWrap == null || mBookWrap.mChapterList == null) {
                return contentinTaskRs;
            }
            // Unlike pagination, any exception here ends the whole loop and is reported once
            // through onBookError.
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
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
            boolean contentinTaskRs = true;
            try {
                // Unlike the other tasks, an empty queue ends this loop, and so does turning the
                // cache off.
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
        // mPaginating starts true and is cleared only when the paginating loop ends, so page jumps
        // are ignored until then, and also when the book has no chapters.
        if (mPaginating || mBookWrap.mChapterList.size() <= 0)
            return;

        int targetChapter = mCurChapter;
        int targetPageIndex = index;

        int globalPageCount = mBookWrap.getGlobalPageCounts();
        // Maps a global page number to a chapter and a page inside it. With page counts 5 and 3,
        // previousPageCount is 0 and 5, so global page 6 becomes chapter 1, page 1. If no chapter
        // range contains the index, the current chapter and the raw index are kept.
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

        // A jump of more than one chapter forces the target to be reloaded. A move to a
        // neighbouring chapter keeps its current state.
        if (Math.abs((targetChapter - mCurChapter)) > 1) {
            mBookWrap.mChapterList.get(targetChapter).chapterState = ChapterVO.ChapterState.NOT_LOADED;
        }

        // mMaxPage is reset before the load, and initTransmition recomputes it for the target
        // chapter.
        mMaxPage = 1;
        loadChapter(targetChapter, targetPageIndex);
    }

    @Override
    public void gotoChapter(String targetURL) {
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

    // Message 10 carries the chapter index as obj and is delivered after 100 ms.
    private void initTransmition(int targetChapter) {
        mMaxPage = getMaxPage(targetChapter);
        Message msg = mCurrentUIHandler
                .obtainMessage(10);
        msg.obj = targetChapter;
        mCurrentUIHandler.sendMessageDelayed(msg, 100);
    }

    // The jump command is queued before the webview is flushed, so the refresh uses the current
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

    // This uses the same page-to-chapter mapping as gotoPage, but returns only the chapter. While
    // paginating, or with no chapters, it returns mCurChapter.
    public int getChapterIndex(int pageIndex) {
        int chapterIndex = 0;

        if (mPaginating || mBookWrap.mChapterList.size() <= 0) {
            return mCurChapter;
        }

        chapterIndex = mCurChapter;
        int globalPageCount = mBookWrap.getGlobalPageCounts();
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
        int index = 0;
        if (BookWrap.NavigateMode.AccurateMode == mBookWrap.getmNavigateMode()) {
            if (mPaginating || mBookWrap.mChapterList.size() <= 0) {
                return index;
            }
            // In accurate mode the offset scales the total page count. With 200 pages, 0.5 gives
            // 100, and 1.0 gives 200, which is clamped to 199.
            index = (int) (mBookWrap.getGlobalPageCounts() * progressOffset);

            int globalPageCount = mBookWrap.getGlobalPageCounts();
            if (index >= globalPageCount) {
                index = globalPageCount - 1;
            }
        } else if (BookWrap.NavigateMode.CursoryMode == mBookWrap.getmNavigateMode()) {
            // In cursory mode the result is a position in the global length, not a page number.
            // The length is truncated to int before clamping.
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
        if (mBookWrap.book != null) {
            // The NCX resource is read while holding the lock on the book object.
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
        int bg_color = 0;
        // The night flag wins over any theme. A theme value outside 11 to 15 returns 0.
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
        if (mBookWrap.mVideoPosterList != null) {
            // The outer thread only queues the work. Each poster is downloaded on the shared pool
            // and then copied into basePath under its own file name. The catch covers only the
            // queuing loop.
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

    // These event handlers are subscribed but do nothing.
    @Subscribe
    public void onEventMainThread(FlipAnimationView.LongPressedEvent pressedEvent) {
        
    }

    @Subscribe
    public void onEventMainThread(FlipAnimationView.ClickPressed pressed) {
        
    }
    
    @Subscribe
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

        /**
         * The old highlight over the selection range is removed before the new colour is stored
         * and saved. The selection is then redrawn on the UI thread, and selection mode ends.
         */
        @Override
        public void run() {
            String js = String
                    .format("javascript:removeHighlightAndUnderline(%d,%d);",
                            mCurrentSelection.getStart_number(),
                            mCurrentSelection.getEnd_number());
            webview.loadUrl(js);
            mCurrentSelection.setColor(mColor);
            saveSelection();
            // The shared runner is retargeted to this webview and chapter before being posted.
            mSetSelectionInPageRunner.setWebview(webview);
            mSetSelectionInPageRunner.setChapterIndex(mCurrentSelection
                    .getChapterIndex());
            activity.runOnUiThread(mSetSelectionInPageRunner);

            mTextSelectionSupport.endSelectionMode();
        }
    }

}
