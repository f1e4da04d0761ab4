package com.school.reader.ui;
import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.util.SparseArray;
import android.webkit.WebSettings;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.school.reader.activity.EpubReaderActivity;
import com.school.reader.bean.PaginationAccurate;
import com.school.reader.bean.PaginationContent;
import com.school.reader.bean.PaginationCursory;
import com.school.reader.bean.RowData;
import com.school.reader.engine.PaginationEngine;
import com.school.reader.interfacer.ReaderController;
import com.school.reader.interfacer.ReaderListener;
import com.school.reader.model.BookWrap;
import com.school.reader.pagecurl.FlipAnimationView;
import com.school.reader.scheduler.CommandingTask;
import com.school.reader.scheduler.PendingTask;
import com.school.reader.scheduler.SingleContentTask;
import com.school.reader.settings.RenderSettings;
import com.school.reader.vo.ChapterVO;
import com.school.reader.vo.PageVO;
import com.school.utils.DebugTagUtil;
import com.school.utils.MD5Util;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.PriorityBlockingQueue;

import taobe.tec.jcc.JChineseConvertor;

@SuppressLint({"NewApi", "ClickableViewAccessibility", "Recycle", "HandlerLeak", "SetJavaScriptEnabled", "InflateParams"})
public class WebReader extends RelativeLayout implements ReaderController, FlipAnimationView.PageProvider, PopupWindow.OnDismissListener {

    private RenderSettings mReaderSettings;
    private WebReaderView mWebView;
    private ReaderListener readerListener;
    // PriorityBlockingQueue is thread-safe. It hands out tasks in their natural ordering, not
    // insertion order.
    private PriorityBlockingQueue<PendingTask> mRenderingQueue = new PriorityBlockingQueue<>();
    private PriorityBlockingQueue<PendingTask> mPaginatingQueue = new PriorityBlockingQueue<>();
    private PriorityBlockingQueue<PendingTask> mPagiContentingQueue = new PriorityBlockingQueue<>();
    private PriorityBlockingQueue<CommandingTask> mCommandingQueue = new PriorityBlockingQueue<>();
    private PriorityBlockingQueue<SingleContentTask> mSingleContentQueue = new PriorityBlockingQueue<>();
    private RenderingTask mRenderingTask;


    // Only null fields are recreated, and non-null ones keep their contents. Recreated area arrays
    // hold two null entries, unlike the field initialisers, which hold empty Rects.
    public void initBean()
    {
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

    // Starts true, so pagination is considered in progress before the first layout.
    private boolean mPaginating = true;
    private boolean mPaginationStart = false;
    private boolean mPagiContentingStart = false;

    private Rect[] mNextPageArea = new Rect[]{ new Rect(), new Rect() };
    private Rect[] mPreviousPageArea = new Rect[]{ new Rect(), new Rect() };
    private Rect mCallToolbarArea = new Rect();

    // Slot i of mWebViewIndices records the chapter loaded in mWebViews[i].
    private WebReaderView[] mWebViews = new WebReaderView[3];
    private int[] mWebViewIndices = new int[3];

    public String book_url="";
    public int mCurChapter = 0;
    public int mCurPage = 0;

    private boolean mPageNavigating = false;

    public BookWrap mBookWrap = new BookWrap();

    private SparseArray<PaginationAccurate> mPagePaginationAccurate = new SparseArray<>();
    private SparseArray<PaginationCursory> mPagePaginationCursory = new SparseArray<>();
    private SparseArray<PaginationContent> mPagePaginationContent = new SparseArray<>();

    private boolean isRelease;
    private ArrayList<PageVO> mPageVoList;
    private EpubReaderActivity activity;
    private WebReaderView mWebViewPaginating;


    @Override
    public void closeBook() {

    }



    // Night mode overrides the theme index. Indices 0..15 map to day-mode1..day-mode16, and any
    // other index falls back to day-mode1.
    private String getThemeMode() {
        String classname = "day-mode";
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

    // isRelease only chooses which answer script is injected. The min and src variants are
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

            // Only one leading "../" is stripped, so "src=\"../../a.png\"" becomes
            // "src=\"../a.png\"".
            xhtml = xhtml.replace("src=\"../","src=\"");
            String page_template="\"page-template.xpgt\"";
            xhtml = xhtml.replace(page_template,"\"\"");
            String mode = getThemeMode();
            // The theme class is added as a body attribute. Only the single-quoted
            // controls='controls' form is removed. Media get preload="none".
            xhtml = xhtml.replace("<body","<body class=\""+mode+"\"  ")
                    .replace("controls='controls'","")
                    .replace("<video","<video  preload=\"none\"  ")
                    .replace("<audio","<audio preload=\"none\"  ");
            // Only in chapter 0, images with exactly width="100%" height="100%" in that order are
            // shrunk to 0%. Other attribute orders stay visible.
            if(ci == 0) {
                DebugTagUtil.debug_openbook("去掉目录中的封面图片");
                String cover_replace = "<img width=\"100%\" height=\"100%\"";
                xhtml=xhtml.replace(cover_replace,"<img width=\"0%\" height=\"0%\"");
            }
            JChineseConvertor jChineseConvertor = JChineseConvertor.getInstance();
            String ct = mReaderSettings.language;
            // A null language throws here. The catch below then returns the input untouched, with
            // no theme class and no injected scripts.
            if(ct.equalsIgnoreCase("big5")) {
                xhtml= jChineseConvertor.s2t(xhtml);
            }
            // Each replaceAll inserts its tag just before "</head>", so tags land in the head in
            // chain order: stylesheet, then font face, then jQuery, then the other scripts. Every
            // "</head>" in the text gets the full set. A page with no "</head>" gets none. The
            // pattern has no regex metacharacters, so it matches literally.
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
            // On any failure the raw chapter markup is returned, not a partly rewritten one.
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

    // An index outside mChapterList throws IndexOutOfBoundsException.
    public ChapterVO getChapterVOFromIndex(int chapterIndex) {
        ChapterVO chaptervo = mBookWrap.mChapterList.get(chapterIndex);
        return chaptervo;
    }

    // Matches hrefs ignoring case. With no match it returns mChapterList.size(), not -1, so
    // callers must check the result is below the size before using it.
    public int getChapterIndex(ChapterVO chapter) {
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

    // Returns null when no chapter has a matching href, ignoring case.
    public ChapterVO getChapterVOFromRowData(RowData rowData) {
        String href = rowData.getResource().getHref();
        ChapterVO cvo = null;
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
        targetWebView = this.mWebView;
        return targetWebView;
    }
    // Pending rendering, pagination and content tasks are cleared before chapter states and caches
    // are reset. This way no queued task runs against the old layout after the reset. The method
    // is synchronized, so two re-paginations cannot interleave.
    private synchronized void rePaginating(boolean viewportChanged) {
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
            // -1 marks a display view as holding no chapter.
            this.mWebViewIndices[i] = -1;

            mWebViews[i].stopLoading();
            mWebViews[i].clearWebview();
            mWebViews[i].freeMemory();
        }

        // The paginating view and the three display views get the same text zoom, so measured page
        // counts match what is shown.
        WebSettings s = this.mWebViewPaginating.getSettings();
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
        // A viewport change re-renders as NextChapter, otherwise as ApplyRuntimeSetting. In both
        // cases the current chapter and page are kept.
        PendingTask task = new PendingTask(viewportChanged ? PendingTask.PendingTaskType.NextChapter : PendingTask.PendingTaskType.ApplyRuntimeSetting);
        task.chapterIndex = this.mCurChapter;
        task.pageIndex = this.mCurPage;
        offerRenderingTask(task);

        // Queues a jump back to the saved page of the current chapter.
        offerCommandingTask(CommandingTask.CommandingTaskType.JumpPage,task.pageIndex);

        resetWebView(chapterIndex);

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
            // Neighbours are cached only when both the current chapter and that neighbour pass
            // canPendingOthers. The next chapter is offered before the previous one.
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
        boolean canBol = false;
        // 30 * 1024 = 30720 bytes. A chapter of exactly 30720 bytes still qualifies.
        int maxCacheSize = 30 * 1024;
        try{
            ChapterVO chaptervo = mBookWrap.mChapterList.get(chapterIndex);
            int datalen = chaptervo.getResource().getData().length;
            if(datalen <= maxCacheSize && isCacheEnabled()) {
                canBol = true;
            }
        }catch (IOException e) {
            // A chapter whose data cannot be read is treated as not cacheable.
            e.printStackTrace();
        }
        return canBol;
    }

    // Every chapter goes back to NOT_LOADED with one page. If this fails, the listener gets
    // onBookError and later chapters keep their old state.
    private void resetChapterListStatus() {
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
        // The 16-character MD5 of book_url is the key for stored pagination of this book.
        String bookid = MD5Util.md5To16(book_url);
        try{

            ArrayList<PaginationAccurate> paginations = null;
            ArrayList<PaginationContent> paginatecontent = null;

            if(mPagePaginationAccurate != null){
                mPagePaginationAccurate.clear();
                paginations = PaginationEngine.getInstance(activity.getApplicationContext(), MD5Util.md5To16(book_url)).fetchAllPaginationInfoAccurate(bookid,mReaderSettings);
                // Stored accurate pagination is cached only when there is one entry per chapter. A
                // partial set leaves the map empty.
                if(paginations != null && paginations.size() == mBookWrap.mChapterList.size()){
                    for (PaginationAccurate p:paginations){
                        mPagePaginationAccurate.put(p.getChapterindex(),p);
                    }
                }
            }

            if(mPagePaginationCursory != null){
                mPagePaginationCursory.clear();
                ArrayList<PaginationCursory> paginates = PaginationEngine.getInstance(activity.getApplicationContext(), MD5Util.md5To16(book_url)).fetchAllPaginationInfoCursory(bookid,mReaderSettings);
                // Same rule for cursory pagination: one entry per chapter, or nothing is cached.
                if(paginates != null && paginates.size() == mBookWrap.mChapterList.size()){
                    for (PaginationCursory p:paginates){
                        mPagePaginationCursory.put(p.getChapterindex(),p);
                    }
                }
            }
            if(mPagePaginationContent != null){
                mPagePaginationContent.clear();
                // Content pagination has no per-chapter count check. Every returned entry is
                // cached.
                paginatecontent = PaginationEngine.getInstance(activity.getApplicationContext(), MD5Util.md5To16(book_url)).fetchAllPaginationInfoContent(bookid,mReaderSettings);
                for (PaginationContent p:paginatecontent){
                    mPagePaginationContent.put(p.getChapterindex(),p);
                }
            }
            if(paginations!=null && paginations.size() > 0) {
                for (PaginationAccurate p:paginations){
                    int chapterIndex = p.getChapterindex();
                    // Entries whose chapter index is past the last chapter are skipped.
                    if(chapterIndex <= mBookWrap.mChapterList.size() - 1) {
                        ChapterVO chapterVO = mBookWrap.mChapterList.get(chapterIndex);
                        chapterVO.paginationState = ChapterVO.ChapterState.READY;
                        // previousPageCount comes from the stored total of pages before this
                        // chapter.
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
            // On any failure all three maps are emptied, so lookups find nothing, not a partial
            // set.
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


}
