package com.school.reader.ui;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.school.reader.activity.EpubReaderActivity;
import com.school.reader.event.XStatusEvent;
import com.school.reader.interfacer.ReaderController;
import com.school.reader.interfacer.ReaderListener;
import com.school.reader.marker.TextSelectionSupport;
import com.school.reader.model.BookWrap;
import com.school.reader.pagecurl.FlipAnimationView;
import com.school.reader.scheduler.CommandingTask;
import com.school.reader.scheduler.ParallelTask;
import com.school.reader.scheduler.PendingTask;
import com.school.reader.scheduler.SingleContentTask;
import com.school.reader.vo.ChapterVO;
import com.school.utils.DebugTagUtil;
import com.alrovia.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.domain.Resources;
import nl.siegmann.epublib.service.MediatypeService;

/**
 * 阅读内容真正显示在这个类里。
 */
@SuppressLint({"NewApi", "ClickableViewAccessibility", "Recycle", "HandlerLeak", "SetJavaScriptEnabled", "InflateParams"})
public class WebReader extends RelativeLayout implements ReaderController, FlipAnimationView.PageProvider, PopupWindow.OnDismissListener {
    public int mCurChapter = 0;
    // 左右滑页
    public int mCurPage = 0;
    public BookWrap mBookWrap = new BookWrap();

    // ==========小说内容任务===========

    private RenderingTask mRenderingTask; // 加载小说内容的任务
    private PaginatingTask mPaginatingTask; // 创建分页数据的任务
    private ContentGetingTask mContentGetingTask; // 单一内容获取，请注意，从分页数据中获取内容受该线程控制
    private ContentingTask mContentingTask; // 该线程将分页数据分发给ContentGetingTask

    private final Handler mCurrentUIHandler;

    private TextSelectionSupport mTextSelectionSupport;

    private int mMaxPage = 1;

    private ReaderListener readerListener;

    private EpubReaderActivity activity;

    // Both sides are canonicalised so that ".." segments and symlinks are resolved before the
    // prefix test. A null base falls back to the process working directory.
    private static boolean isInsideDirectory(String basePath, File target) throws IOException {
        String base = new File(basePath == null ? "" : basePath).getCanonicalPath();
        String path = target.getCanonicalPath();
        // The trailing separator stops "/data/book2/x" from passing as inside "/data/book". The
        // base directory itself does not count as inside.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.startsWith(prefix);
    }

    private void downloadResource(String localPath) {
        Resources res = null;

        try {
            if (mBookWrap.book != null) {
                // The resource list is read while holding the book's lock, so it is not read while
                // other code holding that lock changes the book.
                synchronized (mBookWrap.book) {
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
            // Only JPG, PNG, GIF and TTF resources are written to disk, and CSS is skipped. Any
            // exception ends the whole loop, so the resources after the failing one are not
            // copied.
            Collection<Resource> listResources = res.getAll();
            for (Resource res1 : listResources) {
                // backup to local storage
                if (res1.getMediaType() == MediatypeService.JPG || res1.getMediaType() == MediatypeService.PNG || res1.getMediaType() == MediatypeService.GIF) {
                    DebugTagUtil.debug_openbook("DownloadResource拷贝文件：" + res1.getHref());
                    String fileName = res1.getHref();

                    // The href is resolved relative to localPath. An entry whose canonical path
                    // falls outside that directory is skipped rather than written.
                    File targetFile = new File(localPath, fileName);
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
            // An index outside the list throws from get() here and ends in the catch block below.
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

                    // A page of -1 means "open at the end", so it is queued as a PreviousChapter
                    // task. Any other page is queued as NextChapter.
                    PendingTask pt = new PendingTask(curPage == -1 ? PendingTask.PendingTaskType.PreviousChapter : PendingTask.PendingTaskType.NextChapter);
                    pt.chapterIndex = curChapter;
                    pt.pageIndex = curPage;
                    offerRenderingTask(pt);

                    // idle执行一下
                    offerCommandingTask(CommandingTask.CommandingTaskType.JumpPage, curPage);

                    resetWebView(mCurChapter);
                }

                {
                    // This prepares the neighbours curChapter - 1 and curChapter + 1, which occupy
                    // the other two view slots. When both exist, the next chapter is offered
                    // before the previous one.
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

                        if (pt != null) {
                            offerRenderingTask(pt);
                        }
                        if (pt1 != null) {
                            offerRenderingTask(pt1);
                        }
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
        // Calls made while a navigation is in progress, or before a view is bound, are dropped.
        if (mPageNavigating || mWebView == null) {
            return;
        }

        // Navigating again allows the first/last page toast to show again.
        mPageNavigationUnReachableAlerted = false;

        mPageNavigating = true;

        mMaxPage = getMaxPage(curChapter);
        // Only values below -1 count as failure. With mMaxPage 12, a curPage of -1 or 20 both
        // clamp to 11.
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

            // The chapter may live in another slot, so the view is switched before it is
            // refreshed. The two-argument overload below stays in the current view instead.
            resetWebView(curChapter);

            flushWebView(curChapter);
        }
    }

    /*
     * 跳转到当前章节的指定章页
     */
    private void pageNavigation(int curPage, int nextPage) {
        DebugTagUtil.debug_input("pageNavigation : (" + "pageIndex: " + curPage + ")( previousPageIndex : " + nextPage + " )");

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
            // The view stays the same, so the queued jump is executed at once.
            pollCommandingTask8Exec();
        }
    }

    private boolean mPageNavigating = false;
    private boolean mPageNavigationUnReachableAlerted = false;

    @Override
    public boolean isChapterReady(int chapterIndex) {
        boolean isReady = false;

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
        // Null state and out-of-range indices are reported as still paginating.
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
        activity.gotoNextPage(mCurChapter, mCurPage);
        return true;
    }

    public boolean nextPageImpl() {
        boolean isOK = true;

        DebugTagUtil.debug_touch("call nextPageImpl (mMaxPage : " + mMaxPage + ")");

        // Nothing happens until the current chapter is READY, and isOK stays true in that case.
        if (isChapterReady(mCurChapter)) {
            // 当前章的最后一页才需要读取下一章
            if (mCurPage == mMaxPage - 1) {
                if (mCurChapter == mBookWrap.mChapterList.size() - 1) {
                    // The toast is shown once per run of failed attempts. The flag is cleared by
                    // the next pageNavigation call.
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

        if (isChapterReady(mCurChapter)) {
            // 当前章的第一页才需要读取上一章
            if (mCurPage == 0) {
                if (mCurChapter == 0) {
                    if (!mPageNavigationUnReachableAlerted) {
                        // At the first page of chapter 0, going back shows the cover instead.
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
                    // A page of -1 opens the previous chapter at its last page.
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
        RenderingTask renderingTask = mRenderingTask;
        // Each field is read once, so the status check and the cancel act on the same task.
        // Finished tasks are skipped.
        if (renderingTask != null && renderingTask.getStatus() != ParallelTask.Status.FINISHED) {
            // A Kill item is queued to each running task before it is cancelled.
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

    // Three views are kept, one per slot from getSlot(). mWebViewIndices records which chapter
    // each slot currently holds, and it starts at 0 for all three.
    private WebReaderView[] mWebViews = new WebReaderView[3];
    private int[] mWebViewIndices = new int[3];
    private TextSelectionSupport[] mTextSelectionSupports = new TextSelectionSupport[3];
    private WebReaderView mWebView; // 显示的数据（在webview中显示）

    private void flushWebView(int chapterIndex) {
        try {
            int slot = getSlot(chapterIndex);
            // Message 5 is sent only when the visible view is the one holding this chapter.
            if (mWebView == mWebViews[slot]) {
                mCurrentUIHandler.obtainMessage(5).sendToTarget();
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

        showProgressDialog(XStatusEvent.WorkState.BUSY, "Loading...", "from :: resetWebView " + chapterIndex);

        // Views are reassigned and shown only on the UI thread. The loading dialog is requested
        // before the switch.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    int slot = getSlot(chapterIndex);
                    // The slot is marked as holding this chapter before the cache cleanup below
                    // reads mWebViewIndices.
                    mWebViewIndices[slot] = chapterIndex;
                    mWebView = mWebViews[slot];

                    mCurrentUIHandler.obtainMessage(3).sendToTarget();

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
                        // Any chapter not held by one of the three slots goes back to NOT_LOADED.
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
        // Consecutive chapters always map to different slots, so a chapter and its two neighbours
        // never collide. For example, chapters 6, 7 and 8 map to slots 0, 1 and 2. Negative
        // indices would give a negative slot.
        return chapterIndex % 3;
    }

    /**
     * 初始化小说内容
     */
    @Override
    public void openBook() {
        // This does nothing until mRenderingTask has been assigned. The task is started with a
        // null saved state.
        if (mRenderingTask != null) {
            Bundle savedInstanceState = null;
            mRenderingTask.execute(savedInstanceState);
        }
    }
}
