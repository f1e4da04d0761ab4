package com.school.reader.ui;
import static com.school.utils.DebugTagUtil.debug_callback;
import static com.school.utils.DebugTagUtil.debug_content;
import static com.school.utils.DebugTagUtil.debug_js_timeline;
import static com.school.utils.DebugTagUtil.debug_js_xhtml;
import static com.school.utils.DebugTagUtil.debug_openbook;
import static com.school.utils.DebugTagUtil.debug_reader;
import static com.school.utils.DebugTagUtil.debug_timer;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.util.SparseArray;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;

import com.school.reader.activity.EpubReaderActivity;
import com.school.reader.activity.ImageViewActivity;
import com.school.reader.bean.PaginationContent;
import com.school.reader.engine.PaginationEngine;
import com.school.reader.interfacer.ChapterLoadingListener;
import com.school.reader.interfacer.ReaderController;
import com.school.reader.interfacer.ReaderListener;
import com.school.reader.model.BookWrap;
import com.school.reader.pagecurl.FlipAnimationView;
import com.school.reader.pagecurl.FlipAnimationView.PageProvider;
import com.school.reader.scheduler.CommandingTask.CommandingTaskType;
import com.school.reader.scheduler.PendingTask;
import com.school.reader.scheduler.PendingTask.PendingTaskType;
import com.school.reader.scheduler.SingleContentTask;
import com.school.reader.scheduler.SingleContentTask.SingleContentTaskType;
import com.school.reader.settings.RenderSettings;
import com.school.reader.settings.RenderSettings.PageTransition;
import com.school.reader.vo.ChapterVO;
import com.school.reader.vo.ChapterVO.ChapterState;
import com.school.utils.MD5Util;
import com.alrovia.bean.VedioBean;
import com.alrovia.util.AudioPlayer;
import com.alrovia.util.VideoPlayer;
import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.PriorityBlockingQueue;

@SuppressLint({ "NewApi", "ClickableViewAccessibility", "Recycle", "HandlerLeak", "SetJavaScriptEnabled", "InflateParams" })
public class WebReader extends RelativeLayout implements ReaderController, PageProvider, OnDismissListener {

    // ==========异步任务队列==========

    private PriorityBlockingQueue<PendingTask> mRenderingQueue = new PriorityBlockingQueue<PendingTask>(); // 装载跟渲染页面有关的任务

    private PriorityBlockingQueue<PendingTask> mPaginatingQueue = new PriorityBlockingQueue<PendingTask>(); // 装载跟章节分页有关的任务

    private PriorityBlockingQueue<PendingTask> mPagiContentingQueue = new PriorityBlockingQueue<PendingTask>(); // 装载跟推算内容的任务

    private PriorityBlockingQueue<SingleContentTask> mSingleContentQueue = new PriorityBlockingQueue<SingleContentTask>(); // 推算单张内容的任务

    // =============================

    // =========阅读器参数设定========
    private RenderSettings mReaderSettings;

    private ReaderListener readerListener;

    // =============================

    // ==========Web容器==========
    private WebReaderView[] mWebViews = new WebReaderView[3];

    private int[] mWebViewIndices = new int[3]; // 记录自身所放置章节
    // =============================

    // ==========书籍参数==========
    public String book_url = "";

    private String baseUrl = "";

    private String encoding = "utf-8";
    // =============================

    public int mCurChapter = 0;

    public int mCurPage = 0;

    public BookWrap mBookWrap = new BookWrap();

    // Holds one PaginationContent per chapter index, and the newest entry wins.
    private SparseArray<PaginationContent> mPagePaginationContent = new SparseArray<PaginationContent>();

    private FlipAnimationView mFlipAnimationView = null;

    PageTransition transitionType = PageTransition.Scroll;
    private EpubReaderActivity activity;

    private void clearSingleContentTask() {
        mSingleContentQueue.clear();
    }

    private void offerSingleContentTask(SingleContentTask task) {
        mSingleContentQueue.offer(task);
    }

    // Blocks until a task arrives. It returns null if the waiting thread is interrupted, so
    // callers must check for null.
    private SingleContentTask pollSingleContentTask() {
        SingleContentTask task = null;
        try {
            task = mSingleContentQueue.take();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return task;
    }


    // Reloads the current chapter into its slot in the foreground and then queues a jump back to
    // mCurPage, so the reading position survives a settings change.
    private void applyRuntimeSetting(boolean backgroundload) {
        debug_js_timeline("call applyRuntimeSetting... 貌似在切换 页的时候判断有问题，是不是要检查下，页面是否已经缓冲？");
        debug_js_timeline("没错要检查这个，页面会跳动");
        debug_openbook("改变参数后，重新打开书籍.");
        try {

            int chapterIndex = mCurChapter;
            int slot = getSlot(chapterIndex);
            // Records which chapter the slot holds before loading into it.
            mWebViewIndices[slot] = chapterIndex;
            loadChapter(chapterIndex, mWebViews[slot], false);
            offerCommandingTask(CommandingTaskType.JumpPage, mCurPage);
            resetWebView(chapterIndex);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Returns null for an unknown toc or on any failure.
    public ChapterVO getChapterVOWithToc(String toc) {
        try {
            ChapterVO chapterVO = mBookWrap.mTocList.get(toc);
            if (chapterVO != null) {
                return chapterVO;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // Returns the first chapter, in list order, whose href contains filename as a substring. For
    // example, "1.html" matches both "ch1.html" and "ch11.html", and whichever comes first wins.
    // It returns null when nothing matches or on an exception, such as a null filename.
    public ChapterVO getChapterVOWithUrl(String filename) {
        try {
            int size = mBookWrap.mChapterList.size();
            for (int i = 0; i < size; i++) {
                ChapterVO chapterVO = mBookWrap.mChapterList.get(i);
                String href = chapterVO.getResource().getHref();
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
        int chapterIndex = getChapterIndex(chapterVO);
        mCurChapter = chapterIndex;
        debug_timer("mCurChapter test4 :: " + mCurChapter);

        PendingTask currentPagePendingTask = new PendingTask(PendingTaskType.NextChapter);
        currentPagePendingTask.chapterIndex = chapterIndex;
        currentPagePendingTask.pageIndex = 0;

        // The old task for this chapter must be deleted first. Otherwise offerRenderingTask would
        // treat the NextChapter task as a duplicate and drop it.
        deleteRenderingTask(chapterIndex);
        offerRenderingTask(currentPagePendingTask);
        offerCommandingTask(CommandingTaskType.JumpPage, 0);
        resetWebView(chapterIndex);

        PendingTask nextCachePendingTask = null;

        PendingTask preCachePendingTask = null;

        // If the current chapter cannot pend others, both neighbours get Blank tasks. Otherwise
        // only the neighbours that pass canPendingOthers themselves get Cache tasks. Chapter 0 has
        // no previous chapter and the last chapter has no next one.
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

        // The next chapter is offered before the previous one. The order in which tasks are taken
        // still follows PendingTask's ordering in the queue.
        if (nextCachePendingTask != null) {
            offerRenderingTask(nextCachePendingTask);
        }

        if (preCachePendingTask != null) {
            offerRenderingTask(preCachePendingTask);
        }

    }

    @Override
    public void loadChapter(final int chapterIndex, final WebReaderView webView, final boolean backgroundRunning) {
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
                // Resource data is read while holding the book's monitor, so this read is
                // serialized with other code that locks the same book.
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
                data = extraDoDisplayString(data, chapterIndex);
                // The listener is set before loading starts, so the finish callback is already in
                // place when the view reports back.
                webView.setChapterLoadingListener(new ChapterLoadingListener(chapterIndex) {

                    @Override
                    public void onLoadFinished(int pages) {
                        debug_js_timeline("loadChapter::ChapterLoadingListener :: onLoadFinished ::" + pages
                                + " chapterIndex : " + chapterIndex);
                        debug_timer("loadChapter::ChapterLoadingListener :: onLoadFinished ::" + pages + " chapterIndex : "
                                + chapterIndex);
                        // Skips the work if the book was closed while the chapter was loading.
                        if ((mBookWrap != null) && (mBookWrap.book != null)) {
                            renderingLoadFinished(webView, chapterIndex, pages);
                            // Background loads only fill their slot. Pagination is started only
                            // for foreground loads.
                            if (!backgroundRunning) {
                                // The user may have moved on while this chapter loaded. Only the
                                // chapter that is still current is flushed to the screen.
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
                // WebView methods must run on the UI thread. The cache is cleared and memory freed
                // before the new chapter is loaded. baseUrl is passed as both the base and history
                // URL, so relative resource paths resolve against it.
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

    // ===========增强用户体验，阅读器与用户交互==================

    protected void imageCallback(final String src) {
        debug_callback("imageCallback :: " + src);
        final Intent intent = new Intent();
        intent.setClass(activity, ImageViewActivity.class);
        intent.putExtra("imageview.url", src);
        intent.putExtra("imageview.color", 0xffffffff);
        // The result comes back to the activity's onActivityResult with request code 31.
        activity.startActivityForResult(intent, 31);
    }

    protected void audioCallback(final String src, int areaLeft, int areaTop, int areaRight, int areaBottom) {
        final int top = areaTop;
        final int bottom = areaBottom;
        final int left = areaLeft;
        final int right = areaRight;
        debug_callback("audioCallback :: " + src);
        // The player starts on the UI thread. mCurPage and mCurChapter are read when the runnable
        // runs, not when the callback fired.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                AudioPlayer.Instance(activity).start(src, left, top, right, bottom, mCurPage, mCurChapter);
            }
        });
    }

    protected void videoCallback(String src, int areaLeft, int areaTop, int areaRight, int areaBottom) {
        final String url = buildUrl(src);
        final int top = areaTop;
        final int bottom = areaBottom;
        final int left = areaLeft;
        final int right = areaRight;
        debug_callback("videoCallback :: " + url + "(" + src + ")");
        VedioBean vb = new VedioBean();
        vb.setVideoUrl(url);
        // Unlike audio, the video player is started on the calling thread.
        VideoPlayer.Instance(activity).start(url, left, top, right, bottom, mCurPage, mCurChapter);
    }

    // Any occurrence of "http:" triggers the prefix rewrite. If the prefix does not match, the
    // replace changes nothing. Without "http:", src is returned unchanged, and a null src returns
    // null.
    private String buildUrl(String src) {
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

    // ==========================================================================

    // =========================处理渲染功能===============================

    private void clearRendingTask() {
        try {
            mRenderingQueue.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Removes the first queued rendering task for this chapter and marks the chapter NOT_LOADED so
    // it can be queued again. It returns true only when a task was removed. Calling remove while
    // iterating is allowed because a PriorityBlockingQueue iterator works on a snapshot and never
    // throws ConcurrentModificationException.
    private boolean deleteRenderingTask(int chapterIndex) {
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

    // Keeps at most one queued rendering task per chapter. A second offer for the same chapter is
    // dropped even if its type differs, and nothing is queued while the chapter is paginating. It
    // returns true only when the task was actually queued.
    private boolean offerRenderingTask(PendingTask task) {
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

    // Blocks until a rendering task arrives and returns null if interrupted.
    private PendingTask pollRenderingTask() {
        PendingTask task = null;
        try {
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

    // Blocks until a content task arrives and returns null if interrupted.
    private PendingTask pollPagiContentingTask() {
        PendingTask task = null;
        try {
            task = mPagiContentingQueue.take();
        } catch (InterruptedException e) {

        }
        return task;
    }

    // Starting at chapterIndex, this skips chapters whose contentingState is already READY. It
    // queues one Paginating task for the first chapter that is not ready and returns false. For
    // example, if chapters 0 to 2 are READY, a call with 0 queues chapter 3. It returns true when
    // the index is negative or past the end, or when every remaining chapter is READY. It returns
    // false on any exception.
    public boolean triggerPagiContenting(int chapterIndex) {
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

    // Synchronized, so only one chapter is prepared for content at a time. It does nothing unless
    // backgroundRunning is true. If reading the data fails, an empty string is still loaded.
    private synchronized void pagiContentingChapter(final int chapterIndex, final WebReaderView webView,
                                                    final boolean backgroundRunning) {
        if ((mBookWrap.mChapterList != null)
                && (webView != null)
                && (chapterIndex >= 0)
                && (chapterIndex < mBookWrap.mChapterList.size())) {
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
                            ChapterVO chapterVO = mBookWrap.mChapterList.get(chapterIndex);
                            // The chapter is marked READY before its Get task is queued, so the
                            // next triggerPagiContenting call skips past it.
                            chapterVO.contentingState = ChapterState.READY;

                            SingleContentTask cgt = new SingleContentTask(chapterIndex, 0, pages,
                                    SingleContentTaskType.Get);
                            debug_content("生成一条获取内容任务: " + cgt.toString());
                            offerSingleContentTask(cgt);
                            // Only the last chapter of the book triggers pagiContentingReady, and
                            // it does so on the UI thread.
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

    // ===============================================================

    // ===================使用分页引擎 分页=========================

    private void generatePaignationContent(final int chapterIndex, final int currentPage, final int pages, String content) {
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

    // Blocks until a paginating task arrives and returns null if interrupted.
    private PendingTask pollPaginatingTask() {
        PendingTask task = null;
        try {
            task = mPaginatingQueue.take();
        } catch (InterruptedException e) {

        }
        return task;
    }
}
