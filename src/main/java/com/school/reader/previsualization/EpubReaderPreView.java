/*
 * Hosts a vertical chain of full-screen EpubPreviewItem pages, one per chapter plus the cover at
 * key -1, and moves them together when a drag or fling runs past the edge of the page on screen.
 * readViews maps chapter index to item, and a neighbour is laid out exactly one screen height
 * above or below the item it follows. Callbacks from the items drive the rest: currentChapChange
 * swaps currentReadView and posts the preload and recycle runnables, which keep a budget of pages
 * loaded on each side and destroy chapters beyond it. Callers must call setBookInfo first because
 * it supplies the Activity, then initCover before the preload posted by setChapList runs, and
 * loadTools before any video or audio tap.
 */
package com.school.reader.previsualization;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.school.reader.online.AudioWindow;
import com.school.reader.online.ChapOnlineEntity;
import com.alrovia.AlivcWindow;
import com.alrovia.R;
import com.alrovia.bean.VideoBean;
import com.alrovia.downloder.FileDownloader;
import com.alrovia.hudong.ImagePreviewActivity;
import com.alrovia.net.HttpUtil;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.Jsoup;

/**
 * 描述：Epub预览阅读View
 */
public class EpubReaderPreView extends RelativeLayout {

    /**
     * Assigned only by setBookInfo. It is used to build every item, read assets, run image
     * callbacks on the UI thread and launch the image preview, so it must be set before any load.
     */
    private Activity mContext;

    /**
     * Items keyed by chapter index, with -1 for the cover. recycleChap sets a slot to null rather
     * than removing it, so get() returns null there and the preload treats that chapter as not
     * loaded.
     */
    private SparseArray<EpubPreviewItem> readViews;

    /**
     * Sent as the "bgColor" extra when imageClick opens ImagePreviewActivity.
     */
    public static int bgColor_1d1d1f = Color.parseColor("#f2f2f2");

    /**
     * Index 0 is used as the width and index 1 as the height; screenInt gives the integer sizes
     * with which every item is laid out.
     */
    private float[] screen;
    private int[] screenInt;

    /**
     * After setChapList the chapIndex values never decrease along the list, so the last entry's
     * chapIndex is the highest; preLoadNextChap and recycleAfterChap use it as the final chapter.
     */
    private ArrayList<ChapOnlineEntity> chapList;

    /**
     * One page is one screen height; getBodyPage divides an item's total height by it.
     */
    private float pageHeight;


    private String bookDir;

    private String coverUrl;

    /**
     * True from the moment imageClick schedules a preview until imageBack clears it, so repeated
     * taps open only one preview.
     */
    private boolean imageBig;

    /**
     * 当前屏幕上显示的页面
     */
    private EpubPreviewItem currentReadView;

    /**
     * Each constructor also calls initAttr after delegating, so initAttr runs more than once;
     * anything added to it must tolerate repeated calls.
     */
    public EpubReaderPreView(Context context) {
        this(context, null);
        initAttr(context);
    }

    public EpubReaderPreView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initAttr(context);
    }

    public EpubReaderPreView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttr(context);
    }


    private void initAttr(Context context) {
        readViews = new SparseArray<>();
        screen = ToolsUtil.getScreenPixelsFloat(context);
        screenInt = ToolsUtil.getScreenPixels(context);
        pageHeight = screen[1];
    }

    /**
     * 预加载
     * preNextPage : 下几页
     * preLastPage ： 上几页
     */
    private int preNextPage = 5, preLastPage = 5;

    /**
     * Walks backwards from the given item and creates at most one missing chapter per call. If the
     * previous item exists and has finished loading, the walk recurses with the budget reduced by
     * that item's page count. An item that is still loading ends the walk.
     */
    private void preLoadLastChap(EpubPreviewItem epubReaderView, int cachePage) {
        int chapIndex = epubReaderView.getChapIndex();
        // Chapter 0 still enters the branch, so its predecessor, the cover at -1, can be loaded.
        // The cover itself ends the walk.
        if (chapIndex >= 0) {
            EpubPreviewItem tempView = readViews.get(chapIndex - 1);
            ChapOnlineEntity chap = getChapByIndex(chapIndex - 1);
            if (tempView == null) {
                // The cover has no ChapOnlineEntity (getChapByIndex returns null for -1), so it is
                // built by loadCover, one screen above the visible area.
                if (chapIndex - 1 == -1) {
                    loadCover(null, -screenInt[1], 0);
                } else {
                    // Chapters loaded above get offset 1, while preLoadNextChap passes 0. loadChap
                    // hands the value to EpubPreviewItem unchanged.
                    loadChap(chap, null, -screenInt[1], 0,1);
                }
            } else {
                if (tempView.isLoadEnd()) {
                    // Example: with a budget of 5 and a previous chapter of 3 pages, the walk
                    // continues with 2; a chapter of 5 or more pages ends it.
                    if (getBodyPage(tempView) < cachePage) {
                        preLoadLastChap(tempView, cachePage - getBodyPage(tempView));
                    }
                }
            }
        }
    }

    /**
     * 预加载当前章节之后的章节，直到页数达到cachePage
     *
     * @param epubReaderView
     * @param cachePage
     */
    private void preLoadNextChap(EpubPreviewItem epubReaderView, int cachePage) {
        // Mirror of preLoadLastChap going forward, ending at the highest chapter index.
        // Exceptions, such as an empty list, are printed and ignored.
        try {
            int chapIndex = epubReaderView.getChapIndex();
            if (chapIndex < chapList.get(chapList.size() - 1).chapIndex) {
                EpubPreviewItem tempView = readViews.get(chapIndex + 1);
                ChapOnlineEntity chap = getChapByIndex(chapIndex + 1);
                if (tempView == null) {
                    // The new chapter is placed one screen below the visible area, directly under
                    // the current one.
                    loadChap(chap, null, screenInt[1], 0, 0);
                } else {
                    if (tempView.isLoadEnd()) {
                        if (getBodyPage(tempView) < cachePage) {
                            preLoadNextChap(tempView, cachePage - getBodyPage(tempView));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 回收当前章节之后、超出cachePage页数范围的已加载章节
     */
    private void recycleAfterChap(EpubPreviewItem epubReaderView, int cachePage) {
        // Spends the page budget on the chapters after the current one, in order: a finished
        // chapter costs its page count, and a missing or still-loading one costs 1. The budget is
        // checked before it is reduced, so only chapters reached after it has gone negative are
        // recycled, and only those that have finished loading. Example: with a budget of 5 and
        // following chapters of 3 and 4 pages, the budget becomes 2 and then -2, so recycling
        // starts at the third chapter.
        try {
            int chapIndex = epubReaderView.getChapIndex();
            int chapTotal = chapList.get(chapList.size() - 1).chapIndex;
            for (int i = chapIndex + 1; i <= chapTotal; i++) {
                EpubPreviewItem view = readViews.get(i);
                if (cachePage < 0) {
                    if (view != null && view.isLoadEnd()) {
                        recycleChap(view);
                    }
                } else {
                    if (view != null && view.isLoadEnd()) {
                        cachePage -= getBodyPage(view);
                    } else {
                        cachePage -= 1;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 回收当前章节之前、超出cachePage页数范围的已加载章节（包括封面）
     */
    private void recycleBeforeChap(EpubPreviewItem epubReaderView, int cachePage) {
        int chapIndex = epubReaderView.getChapIndex();
        // The loop runs down to -1, so the cover is counted and can be recycled too. Unlike
        // recycleAfterChap, this loop is not inside a try.
        for (int i = chapIndex - 1; i >= -1; i--) {
            EpubPreviewItem view = readViews.get(i);
            if (cachePage < 0) {
                if (view != null && view.isLoadEnd()) {
                    recycleChap(view);
                }
            } else {
                if (view != null && view.isLoadEnd()) {
                    cachePage -= getBodyPage(view);
                } else {
                    cachePage -= 1;
                }
            }
        }
    }

    /**
     * The map slot is nulled and the view detached before the WebView teardown, so later lookups
     * treat the chapter as absent even if teardown throws. Every exception here is swallowed.
     */
    private void recycleChap(EpubPreviewItem view) {
        try {
            readViews.put(view.getChapIndex(), null);
            removeView(view);
            Logger.e("", "回收章节" + view.getChapIndex());
            view.loadUrl("");
            view.stopLoading();
            view.setWebChromeClient(null);
            view.setWebViewClient(null);
            view.removeAllViews();
            view.destroy();
        } catch (Exception e) {
        }
    }

    /**
     * Set by currentChapChange to the new index minus the old, so a positive value means the
     * reader moved forward. It starts at 1.
     */
    private int changeAction = 1;

    /**
     * 回收掉预加载之外的view
     */
    private Runnable recycleChapAction = new Runnable() {

        @Override
        public void run() {
            // A forward move trims chapters behind the current one beyond preLastPage, and any
            // other move trims chapters ahead beyond preNextPage, so only the side the reader left
            // is trimmed.
            if (chapList != null && chapList.size() > 0) {
                if (changeAction > 0) {//向下一页
                    recycleBeforeChap(currentReadView, preLastPage);
                } else {//向上一页
                    recycleAfterChap(currentReadView, preNextPage);
                }
            }
        }

    };

    /**
     * 预加载view
     */
    private Runnable preLoadChapAction = new Runnable() {
        @Override
        public void run() {
            // Both walks start from currentReadView, which must already be set; initCover provides
            // the first one.
            if (chapList != null && chapList.size() > 0) {
                preLoadNextChap(currentReadView, preNextPage);
                preLoadLastChap(currentReadView, preLastPage);
            }
        }
    };

    /**
     * Chapter whose item currently drives the fling. flingChap shifts it by one when an item is
     * pushed fully off screen, so the next frame continues on the neighbour.
     */
    public int flingIndex;

    public float speedX, speedY;

    /**
     * 处理快速滑动高速动画
     */
    public Runnable flingAction = new Runnable() {

        // One frame of the fling, re-posted every 10 ms. Each frame moves speedY 2 closer to zero,
        // and the fling stops once the magnitude is 2 or less or the item is gone. Example: speedY
        // 10 gives four frames at 8, 6, 4 and 2.
        @Override
        public void run() {
            EpubPreviewItem epubReaderView = readViews.get(flingIndex);
            if (epubReaderView != null && Math.abs(speedY) > 2) {
                if (speedY > 0) {//向上滑动
                    speedY -= 2;
                    // While the item's own scroll is running and it is not at its top, the fling
                    // scrolls content inside the item. Once the scroll has stopped or the item is
                    // at its top, the fling moves the chapter stack.
                    if (epubReaderView.stopScroll) {
                        flingChap(flingIndex, speedX, speedY);
                    } else {//未停止动画
                        /**
                         *  当未停止动画处理 若在当前章节处理
                         *  反之回归正常处理
                         */
                        if (epubReaderView.getScrollY() <= 0) {
                            flingChap(flingIndex, speedX, speedY);
                        } else {
                            // The new scrollY is the current one minus the speed, so a positive
                            // speed scrolls the content back toward its top.
                            epubReaderView.onOverScrolled(0, (int) (epubReaderView.getScrollY() - speedY), false, false);
                        }
                    }
                } else {//向下滑动
                    speedY += 2;
                    if (epubReaderView.stopScroll) {
                        flingChap(flingIndex, speedX, speedY);
                    } else {
                        /**
                         *  当未停止动画处理 若在当前章节处理
                         *  反之回归正常处理
                         */
                        if (epubReaderView.isScrollBottom()) {
                            flingChap(flingIndex, speedX, speedY);
                        } else {
                            epubReaderView.onOverScrolled(0, (int) (epubReaderView.getScrollY() - speedY), false, false);
                        }
                    }
                }
                postDelayed(flingAction, 10);
            }
        }

    };

    /**
     * Moves the item at chapIndex by speedY and places one neighbour flush against it. If the
     * item's top is at or below the screen top, the previous chapter fills the gap above it;
     * otherwise the next chapter sits below it. Nothing moves when that neighbour is not loaded or
     * speedY is 0.
     */
    public void flingChap(int chapIndex, float speedX, float speedY) {
        try {
            EpubPreviewItem currentView = readViews.get(chapIndex);
            if (currentView != null && speedY > 0) {// 向上滑动 上一章节

                if (currentView.topMargin >= 0) {
                    EpubPreviewItem lastView = readViews.get(chapIndex - 1);
                    if (lastView != null) {
                        int currentTop = (int) (currentView.topMargin + speedY);
                        // This caps the shift at one full screen; the current item is then
                        // entirely below the view and the previous one fills the screen, so
                        // flingIndex moves to the previous chapter.
                        if (currentTop > screenInt[1]) {
                            currentTop = screenInt[1];
                            flingIndex -- ;
                        }
                        int lastTop = currentTop - screenInt[1];
                        currentView.setLayout(currentTop, 0, screenInt[0], screenInt[1]);
                        lastView.setLayout(lastTop, 0, screenInt[0], screenInt[1]);
                    }
                } else {
                    EpubPreviewItem nextView = readViews.get(chapIndex + 1);
                    if (nextView != null) {
                        int currentTop = (int) (currentView.topMargin + speedY);
                        // Clamping at 0 stops the pair aligned instead of crossing into the
                        // previous chapter in one step. Example: with a 1920 px screen, topMargin
                        // -300 and speedY 500 give 200, which is clamped to 0, with the next item
                        // at 1920.
                        if (currentTop > 0) {
                            currentTop = 0;
                        }
                        int nextTop = screenInt[1] + currentTop;
                        currentView.setLayout(currentTop, 0, screenInt[0], screenInt[1]);
                        nextView.setLayout(nextTop, 0, screenInt[0], screenInt[1]);
                    }

                }
            } else if (currentView != null && speedY < 0) {// 向下滑动 下一章节

                if (currentView.topMargin <= 0) {
                    EpubPreviewItem nextView = readViews.get(chapIndex + 1);
                    if (nextView != null) {
                        int currentTop = (int) (currentView.topMargin + speedY);
                        // Example: with a 1920 px screen, topMargin -1800 and speedY -200 give
                        // -2000, which is clamped to -1920. flingIndex then moves to the next
                        // chapter, whose top becomes 0.
                        if (currentTop < -screenInt[1]) {
                            currentTop = -screenInt[1];
                            flingIndex ++ ;
                        }
                        int nextTop = screenInt[1] + currentTop;
                        currentView.setLayout(currentTop, 0, screenInt[0], screenInt[1]);
                        nextView.setLayout(nextTop, 0, screenInt[0], screenInt[1]);
                    }
                } else {
                    EpubPreviewItem lastView = readViews.get(chapIndex - 1);
                    if (lastView != null) {
                        int currentTop = (int) (currentView.topMargin + speedY);
                        // Clamping at 0 stops a downward-shifted item once it is aligned, with the
                        // previous item directly above at minus one screen.
                        if (currentTop < 0) {
                            currentTop = 0;
                        }
                        int lastTop = currentTop - screenInt[1];
                        currentView.setLayout(currentTop, 0, screenInt[0], screenInt[1]);
                        lastView.setLayout(lastTop, 0, screenInt[0], screenInt[1]);
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same layout rules as flingChap, for direct drags reported by scrollOut, but never
     * changes flingIndex.
     */
    public void scrollChap(int chapIndex, float speedX, float speedY) {
        try {
            EpubPreviewItem currentView = readViews.get(chapIndex);
            if (currentView != null && speedY > 0) {// 向上滑动 上一章节

                if (currentView.topMargin >= 0) {
                    EpubPreviewItem lastView = readViews.get(chapIndex - 1);
                    if (lastView != null) {
                        int currentTop = (int) (currentView.topMargin + speedY);
                        if (currentTop > screenInt[1]) {
                            currentTop = screenInt[1];
                        }
                        int lastTop = currentTop - screenInt[1];
                        currentView.setLayout(currentTop, 0, screenInt[0], screenInt[1]);
                        lastView.setLayout(lastTop, 0, screenInt[0], screenInt[1]);
                    }
                } else {
                    EpubPreviewItem nextView = readViews.get(chapIndex + 1);
                    if (nextView != null) {
                        int currentTop = (int) (currentView.topMargin + speedY);
                        if (currentTop > 0) {
                            currentTop = 0;
                        }
                        int nextTop = screenInt[1] + currentTop;
                        currentView.setLayout(currentTop, 0, screenInt[0], screenInt[1]);
                        nextView.setLayout(nextTop, 0, screenInt[0], screenInt[1]);
                    }

                }
            } else if (currentView != null && speedY < 0) {// 向下滑动 下一章节

                if (currentView.topMargin <= 0) {
                    EpubPreviewItem nextView = readViews.get(chapIndex + 1);
                    if (nextView != null) {
                        int currentTop = (int) (currentView.topMargin + speedY);
                        if (currentTop < -screenInt[1]) {
                            currentTop = -screenInt[1];
                        }
                        int nextTop = screenInt[1] + currentTop;
                        currentView.setLayout(currentTop, 0, screenInt[0], screenInt[1]);
                        nextView.setLayout(nextTop, 0, screenInt[0], screenInt[1]);
                    }
                } else {
                    EpubPreviewItem lastView = readViews.get(chapIndex - 1);
                    if (lastView != null) {
                        int currentTop = (int) (currentView.topMargin + speedY);
                        if (currentTop < 0) {
                            currentTop = 0;
                        }
                        int lastTop = currentTop - screenInt[1];
                        currentView.setLayout(currentTop, 0, screenInt[0], screenInt[1]);
                        lastView.setLayout(lastTop, 0, screenInt[0], screenInt[1]);
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by every item created in loadCover and loadChap. Each callback carries the item's
     * chapter index, which is also its key in readViews.
     */
    private EpubPreviewItem.ReadViewListener mReadListener = new EpubPreviewItem.ReadViewListener() {

        @Override
        public void startFling(int chapIndex, float speedX, float speedY) {

            // With no chapters there is no neighbour to move to, so the fling is ignored.
            if (chapList.size() <= 0) {
                return;
            }
            flingIndex = chapIndex;
            EpubReaderPreView.this.speedX = speedX;
            EpubReaderPreView.this.speedY = speedY;
            // Removing the pending frame before posting keeps only one fling loop running and
            // restarts it with the new speed.
            removeCallbacks(flingAction);
            post(flingAction);
        }

        @Override
        public void stopFling(int chapIndex) {
        }

        @Override
        public void scrollOut(int chapIndex, float speedX, float speedY) {

            if (chapList.size() <= 0) {
                return;
            }
            scrollChap(chapIndex, speedX, speedY);
        }

        @Override
        public void onOverScrolled(int chapTag,
                                   int scrollX, int scrollY, boolean clampedX, boolean clampedY) {

        }

        @Override
        public void onChapEnd(int chapIndex) {
            // Re-runs the preload. The walks stop at items that have not reached isLoadEnd, so
            // re-running after this callback lets them go further.
            EpubReaderPreView.this.removeCallbacks(preLoadChapAction);
            EpubReaderPreView.this.post(preLoadChapAction);

        }

        @Override
        public void currentChapChange(int chapIndex) {
            // Example: moving from chapter 3 to 4 sets changeAction to 1, so chapters before 4 are
            // trimmed; moving back to 3 sets -1, so chapters after 3 are trimmed.
            if (currentReadView.getChapIndex() != chapIndex) {
                changeAction = chapIndex - currentReadView.getChapIndex();
                // The new current item comes from the map, so the chapter the item reports must
                // already be registered there.
                currentReadView = readViews.get(chapIndex);
                // 切换章节后重新预加载前后章节，并回收预加载范围之外的章节
                EpubReaderPreView.this.removeCallbacks(preLoadChapAction);
                EpubReaderPreView.this.post(preLoadChapAction);
                EpubReaderPreView.this.removeCallbacks(recycleChapAction);
                EpubReaderPreView.this.post(recycleChapAction);

                setCurrentChapInfo(chapIndex);
                mReadListener.onOverScrolled(chapIndex, currentReadView.getScrollX(), currentReadView.getScrollY(), false, false);
            }
        }

        @Override
        public void displayImage(final int tag, String imgUrl) {
            // imgUrl holds addresses separated by ';'. Leading and trailing separators are
            // stripped, and using the addresses as map keys drops duplicates. Example:
            // ";a.jpg;b.jpg;a.jpg;" yields the keys a.jpg and b.jpg.
            if (!TextUtils.isEmpty(imgUrl)) {
                final HashMap<String, String> mapUrl = new HashMap<String, String>();
                if (imgUrl.startsWith(";")) {
                    imgUrl = imgUrl.substring(1);
                }
                if (imgUrl.endsWith(";")) {
                    imgUrl = imgUrl.substring(0, imgUrl.length() - 1);
                }
                String[] split = imgUrl.split(";");
                for (int i = 0; i < split.length; i++) {
                    mapUrl.put(split[i], "");
                }
                // Runs on the bitmap cache task manager. Each image is stored in
                // ToolsUtil.COVER_IMAGE under ToolsUtil.getFileName(url), downloaded only when
                // that file is missing or empty, and swapped into the page on the UI thread.
                TaskManagerFactory.createBitmapCacheTaskManager(mContext).addTask(new ITask() {

                    @Override
                    public void execute() {
                        FileDownloader downloader = FileDownloader
                                .createFileDownloader(mContext);
                        for (Map.Entry<String, String> entry : mapUrl.entrySet()) {
                            final String url = entry.getKey();
                            String fileName = ToolsUtil.getFileName(url);
                            final File smallFile = new File(ToolsUtil.COVER_IMAGE,
                                    fileName);
                            if (!smallFile.exists() || smallFile.length() <= 0) {
                                boolean[] download = SharedUtil.downloadFile(
                                        mContext, url, smallFile.getAbsolutePath(), downloader);
                                if (download[0]) {
                                    mContext.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The item is looked up by tag when the swap runs
                                            // rather than captured earlier, so a chapter recycled
                                            // during the download is skipped.
                                            String imgUrl = "file://" + smallFile.getAbsolutePath();
                                            EpubPreviewItem epubReaderView = readViews
                                                    .get(tag);
                                            if (epubReaderView != null) {
                                                epubReaderView.replaceImageUrl(url, imgUrl);
                                            }
                                        }
                                    });
                                } else {
                                    Logger.e("", "图片下载失败" + url);
                                }
                            } else {
                                mContext.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String imgUrl = "file://" + smallFile.getAbsolutePath();
                                        EpubPreviewItem epubReaderView = readViews
                                                .get(tag);
                                        if (epubReaderView != null) {
                                            epubReaderView.replaceImageUrl(url, imgUrl);
                                        }
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onTaskNumChanged(int taskNum) {
                    }

                });
            }
        }

        @Override
        public void imageClick(final String url) {
            if (!imageBig) {
                imageBig = true;
                post(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // The intent carries a one-entry list at position 0, and its result is
                            // requested with code 31.
                            Intent intent = new Intent(mContext,
                                    ImagePreviewActivity.class);
                            ArrayList<String> list = new ArrayList<String>();
                            // Prefers the full-size file (the name without "small_") when it
                            // exists and is non-empty; a remote or unparsable address is shown as
                            // given.
                            File file = null;
                            try {
                                file = new File(URI.create(url.replace("small_", "")));
                            } catch (IllegalArgumentException e) {
                            }
                            if (file != null && file.exists() && file.length() > 0) {
                                list.add(url.replace("small_", ""));
                            } else {
                                list.add(url);
                            }
                            intent.putExtra("bgColor", bgColor_1d1d1f);
                            intent.putExtra("list", list);
                            intent.putExtra("position", 0);
                            mContext.startActivityForResult(intent, 31);
                            mContext.overridePendingTransition(R.anim.fade_in,
                                    R.anim.fade_out);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        @Override
        public void videoClick(int currentChap, String url, String left,
                               String top, String write, String height) {

            // Position and size arrive as dp strings and are converted to pixels. The top and the
            // height both get the chapter's current topMargin added, so the overlay follows where
            // the item sits on screen. Double.parseDouble throws on a non-numeric string, and the
            // item for currentChap must be loaded.
            int videoLeft = DensityUtil.dip2px(mContext,
                    (float) Double.parseDouble(left));
            int videoTop = DensityUtil.dip2px(mContext,
                    (float) Double.parseDouble(top))
                    + readViews.get(currentChap).topMargin;
            int videoWrite = DensityUtil.dip2px(mContext,
                    (float) Double.parseDouble(write));
            int videoHeight = DensityUtil.dip2px(mContext,
                    (float) Double.parseDouble(height))
                    + readViews.get(currentChap).topMargin;

            String videoUrl = String.valueOf(url);
            // Any address containing "rtmp:" has the URL.BaseInterface_Video_Rtmp stream prefix
            // replaced with URL.BaseInterface_Video before it is played.
            if (videoUrl.lastIndexOf("rtmp:") != -1) {// rtmp视频
                videoUrl = videoUrl.replace(URL.BaseInterface_Video_Rtmp
                        + "/xxv/mp4:streams", URL.BaseInterface_Video);
            }
            videoWindow.setChapIndex(currentChap);
            videoWindow.videoClick(videoUrl, videoLeft, videoTop, videoWrite,
                    videoHeight);
        }

        @Override
        public void audioClick(int currentChap, String url, String left,
                               String top, String write, String height) {
            // Uses the same dp-to-pixel conversion and topMargin offset as videoClick, but the
            // address is passed on without rewriting.
            int audioLeft = DensityUtil.dip2px(mContext,
                    (float) Double.parseDouble(left));
            int audioTop = DensityUtil.dip2px(mContext,
                    (float) Double.parseDouble(top))
                    + readViews.get(currentChap).topMargin;
            int audioWrite = DensityUtil.dip2px(mContext,
                    (float) Double.parseDouble(write));
            int audioHeight = DensityUtil.dip2px(mContext,
                    (float) Double.parseDouble(height))
                    + readViews.get(currentChap).topMargin;
            audioWindow.setChapIndex(currentChap);
            String audioUrl = String.valueOf(url);
            audioWindow.audioClick(audioUrl, audioLeft, audioTop,
                    audioWrite, audioHeight);
        }

    };

    /**
     * Matches on the chapIndex field, not on list position. Adjacent entries that setChapList gave
     * the same index resolve to the first of them, and a negative index gives null.
     */
    private ChapOnlineEntity getChapByIndex(int index) {
        if (index < 0) {
            return null;
        }
        try {
            for (int i = 0; i < chapList.size(); i++) {
                if (index == chapList.get(i).chapIndex) {
                    return chapList.get(i);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Example: a total height of 2500 px with a 1920 px page gives ceil(1.30) = 2, so any partial
     * page counts as a whole one.
     */
    private int getBodyPage(EpubPreviewItem epubReaderView) {
        return (int) Math.ceil(epubReaderView.getTotalH() / pageHeight);
    }

    /**
     * Clears imageBig so the next imageClick can open a preview again.
     */
    public void imageBack() {
        imageBig = false;
    }

    /**
     * Numbers the chapters in place on the given list. An entry whose url equals the previous
     * entry's reuses that index, so both map to one item. Example: urls a, b, b, c get 0, 1, 1, 2;
     * only adjacent repeats collapse. The preload is posted afterwards.
     */
    public void setChapList(ArrayList<ChapOnlineEntity> chapList) {
        this.chapList = chapList;
        int index = 0;
        String lastUrl = "";
        for (int i = 0; i < this.chapList.size(); i++) {
            if (lastUrl.equals(this.chapList.get(i).url)) {
                index++;
            }
            this.chapList.get(i).chapIndex = i - index;
            lastUrl = chapList.get(i).url;
        }
        post(preLoadChapAction);

    }

    /**
     * Must be called before every load, since loadCover, loadChap and the listener all use
     * mContext.
     */
    public void setBookInfo(Activity mContext, String bookDir, String coverUrl) {
        this.mContext = mContext;
        this.bookDir = bookDir;
        this.coverUrl = coverUrl;
    }

    /**
     * Shows the cover at top 0 as the first current page. The Activity argument is not used;
     * mContext from setBookInfo is.
     */
    public void initCover(Activity mContext) {
        currentReadView = loadCover(null, 0, 0);
    }

    public EpubPreviewItem loadCover(EpubPreviewItem readView, int top, int left) {
        String coverUrl = "file://" + this.coverUrl;
        // Falls back to the bundled default image when no cover path is set or the file does not
        // exist.
        if (TextUtils.isEmpty(this.coverUrl) || !new File(this.coverUrl).exists()) {
            coverUrl = "file:///android_res/drawable/book_default.png";
        }
        if (readView == null) {
            readView = new EpubPreviewItem(mContext, -1, 0.0f);
            readView.setReadViewListener(mReadListener);
            readView.initLayout(top, left, screenInt[0], screenInt[1]);
            // Adding at index 0 puts the page behind existing children, so the windows added by
            // loadTools stay drawn on top.
            addView(readView, 0);
        } else {
            readView.resetView(-1, 0.0f);
            readView.initLayout(top, left, screenInt[0], screenInt[1]);
        }
        // The cover is always stored under key -1, which preLoadLastChap and recycleBeforeChap
        // look up.
        readViews.put(-1, readView);
        String html = ToolsUtil.readAsset(mContext.getResources().getAssets(), "read/muban_cover.html");
        html = html.replace("file:///android_asset/read/read.js", "file:///android_asset/read/pre.js");
        // Each stylesheet reference points to its downloaded copy when one exists. With no copy
        // and no network, the bundled asset is copied and used. With a network, the template's
        // remote reference is left as it is.
        String stylesheetCssUrl = ToolsUtil.isGlobalFileDownloadComplete(mContext, URL.STYLESHEET);
        if (!TextUtils.isEmpty(stylesheetCssUrl)) {
            html = html.replace(URL.STYLESHEET, "file://" + stylesheetCssUrl);
        } else {
            if (!HttpUtil.checkNet(mContext)) {// 当前网络不可用，使用本地css
                String stylesheetCss = ToolsUtil.copyAssetCSSFile(mContext, URL.STYLESHEET, "css/stylesheet.css");
                html = html.replace(URL.STYLESHEET, "file://" + stylesheetCss);

            }
        }
        String julyIcommaUrl = ToolsUtil.isGlobalFileDownloadComplete(mContext, URL.MArt);
        if (!TextUtils.isEmpty(julyIcommaUrl)) {
            html = html.replace(URL.MArt, "file://" + julyIcommaUrl);
        } else {
            if (!HttpUtil.checkNet(mContext)) {// 当前网络不可用，使用本地css
                String julyIcomma = ToolsUtil.copyAssetCSSFile(mContext, URL.MArt, "css/M-Art.css");
                html = html.replace(URL.MArt, "file://" + julyIcomma);
            }
        }
        // Fits the cover, in dp, into the screen minus 40 dp at a fixed width-to-height ratio,
        // then centres it. Example: a 360×640 dp screen leaves 360×600; its ratio of 0.6 is below
        // the cover ratio, so the height becomes 509 and the cover sits 45 dp down and 0 dp in.
        int imgWidth = DensityUtil.px2dip(mContext, screen[0]);
        int imgHeight = DensityUtil.px2dip(mContext, screen[1]) - 40;
        float currentRatio = (float) imgWidth / (float) imgHeight;
        float coverRatio = 0.70640177f;
        if (currentRatio > coverRatio) {
            imgWidth = (int) (coverRatio * imgHeight);
        } else {
            imgHeight = (int) (imgWidth / coverRatio);
        }
        int imgTop = DensityUtil.px2dip(mContext, screen[1]) - 40 - imgHeight;
        imgTop = imgTop / 2;
        int imgLeft = DensityUtil.px2dip(mContext, screen[0]) - imgWidth;
        imgLeft = imgLeft / 2;
        // Every occurrence of each placeholder is replaced as plain text. pHeight is 40 dp short
        // of the screen while mHeight is the full height, and a font size is appended to the
        // user-select rule.
        html = html.replace("replaceUrl", coverUrl)
                .replace("imgWidth", imgWidth + "px")
                .replace("imgHeight", imgHeight + "px")
                .replace("imgLeft", imgLeft + "px")
                .replace("imgTop", imgTop + "px")
                .replace("pWidth", DensityUtil.px2dip(mContext, screen[0]) + "px")
                .replace("pHeight", (DensityUtil.px2dip(mContext, screen[1]) - 40) + "px")
                .replace("mWidth", DensityUtil.px2dip(mContext, screen[0]) + "px")
                .replace("mHeight", DensityUtil.px2dip(mContext, screen[1]) + "px")
                .replace("day-mode" + 15, "day-mode" + 15)
                .replace("-webkit-user-select: none;",
                        "-webkit-user-select: none;font-size: 62.5%;");
        readView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        return readView;
    }

    private void setCurrentChapInfo(int chapIndex) {

    }

    /**
     * 加载指定章节的数据
     *
     *
     * @param chap     章节信息数据
     * @param page     需要加载数据的WebView
     * @param top      处于章节绝对坐标系纵轴
     * @param left     处于章节绝对坐标系横轴
     */
    public EpubPreviewItem loadChap(ChapOnlineEntity chap, EpubPreviewItem page, int top, int left, float offset) {
        // Follows the same template steps as loadCover, except that pHeight is the full screen
        // height. A new item is added behind existing children and registered under
        // chap.chapIndex, replacing any earlier entry; chap must not be null. offset is passed to
        // EpubPreviewItem unchanged.
        if (page == null) {
            page = new EpubPreviewItem(mContext, chap.chapIndex, offset);
            page.setReadViewListener(mReadListener);
            page.initLayout(top, left, screenInt[0], screenInt[1]);
            addView(page, 0);
        } else {
            page.resetView(chap.chapIndex, offset);
            page.initLayout(top, left, screenInt[0], screenInt[1]);
        }
        readViews.put(chap.chapIndex, page);
        String html = ToolsUtil.readAsset(mContext.getResources().getAssets(), "read/muban_chapter.html");
        html = html.replace("file:///android_asset/read/read.js", "file:///android_asset/read/pre.js");
        String stylesheetCssUrl = ToolsUtil.isGlobalFileDownloadComplete(
                mContext, URL.STYLESHEET);
        if (!TextUtils.isEmpty(stylesheetCssUrl)) {
            html = html.replace(URL.STYLESHEET, "file://" + stylesheetCssUrl);
        } else {
            if (!HttpUtil.checkNet(mContext)) {// 当前网络不可用，使用本地css
                String stylesheetCss = ToolsUtil.copyAssetCSSFile(
                        mContext, URL.STYLESHEET, "css/stylesheet.css");
                html = html.replace(URL.STYLESHEET, "file://" + stylesheetCss);
            }
        }
        String julyIcommaUrl = ToolsUtil.isGlobalFileDownloadComplete(mContext,
                URL.MArt);
        if (!TextUtils.isEmpty(julyIcommaUrl)) {
            html = html.replace(URL.MArt, "file://" + julyIcommaUrl);
        } else {
            if (!HttpUtil.checkNet(mContext)) {// 当前网络不可用，使用本地css
                String julyIcomma = ToolsUtil.copyAssetCSSFile(
                        mContext, URL.MArt, "css/M-Art.css");
                html = html.replace(URL.MArt, "file://" + julyIcomma);
            }
        }
        html = html
                .replace("pWidth",
                        DensityUtil.px2dip(mContext, screen[0]) + "px")
                .replace("pHeight",
                        DensityUtil.px2dip(mContext, screen[1]) + "px")
                .replace("mWidth",
                        DensityUtil.px2dip(mContext, screen[0]) + "px")
                .replace("mHeight",
                        DensityUtil.px2dip(mContext, screen[1]) + "px")
                .replace("day-mode" + 15, "day-mode" + 15)
                .replace("-webkit-user-select: none;",
                        "-webkit-user-select: none;font-size: 62.5%;");
        page.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        // The body is read from chap.url only once and cached on chap.innerHtml, so a chapter
        // reloaded after recycling skips the file read and cleanup.
        if (!TextUtils.isEmpty(chap.innerHtml)) {
            page.setbodyHtml(chap.innerHtml);
        } else {
            String chapHtml = ToolsUtil.readingStringFromFileAbsolute(mContext, chap.url);
            // The XML declaration and head are removed and line breaks dropped. Then single quotes
            // become "&quote", commas become "&comma", and each backslash is doubled.
            chapHtml = ToolsUtil.removeTag(chapHtml, "<\\?xml", "\\?>");
            chapHtml = ToolsUtil.removeTag(chapHtml, "<head>", "</head>");
            Jsoup.parse(chapHtml).body();
            chapHtml = chapHtml.replace("\n", "").replace("\r", "")
                    .replace("'", "&quote").replace(",", "&comma")
                    .replace("\\", "\\\\");
            page.setbodyHtml(chap.innerHtml = chapHtml);
        }
        return page;
    }

    /**
     * Always removes child 0, because each removal shifts the remaining children down; the loop
     * runs the original child count times. WebView children are torn down, while other children,
     * such as the media windows, are only detached.
     */
    public void recycleAllView() {
        try {
            int childCount = this.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childAt = this.getChildAt(0);
                if (childAt != null) {
                    this.removeView(childAt);
                    if (childAt instanceof WebView) {
                        Logger.e("", "回收EpubPreviewItem" + i);
                        WebView view = (WebView) childAt;
                        view.loadUrl("");
                        view.stopLoading();
                        view.setWebChromeClient(null);
                        view.setWebViewClient(null);
                        view.removeAllViews();
                        view.destroy();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created by loadTools; videoClick, and the audio window's callback, need it to exist first.
     */
    private AlivcWindow videoWindow;

    private AudioWindow audioWindow;

    /**
     * Adds the video window and then the audio window as full-size children after the pages, so
     * they draw above them. Each window's callback can close the other window's media or show the
     * matching element in a chapter item; a missing item or a failing call there is ignored.
     */
    public void loadTools() {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        videoWindow = new AlivcWindow(mContext, new AlivcWindow.VideoCallback() {
            @Override
            public void closeAudio() {
                audioWindow.closeAudio();
            }

            @Override
            public void showWebVideo(int chapIndex) {
                try {
                    readViews.get(chapIndex).showWebVideo();
                } catch (Exception e) {
                }
            }

            @Override
            public void onVideoRecord(VideoBean webVideo) {

            }
        });
        this.addView(videoWindow.getLayout(), params);
        audioWindow = new AudioWindow(mContext, screen, new AudioWindow.AudioCallback() {

            @Override
            public void closeVideo() {
                videoWindow.closeVideo();
            }

            @Override
            public void showWebAudio(int chapIndex) {
                try {
                    readViews.get(chapIndex).showWebAudio();
                } catch (Exception e) {
                }
            }

        });
        this.addView(audioWindow.getLayout(), params);
    }

}
