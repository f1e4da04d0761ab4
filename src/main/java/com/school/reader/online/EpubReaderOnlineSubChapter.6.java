package com.school.reader.online;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.school.reader.pagecurl.PageFlipViewNew;
import com.alrovia.R;
import com.alrovia.net.HttpUtil;
import com.alrovia.util.BookUtil;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;

import java.io.File;
import java.util.ArrayList;
import org.jsoup.nodes.Element;

public class EpubReaderOnlineSubChapter extends RelativeLayout{
    private String AESToken;
    private ImageButton ReadModeButton;
    private Dialog alert;
    private MusicView bgMusic;
    private String bookId;
    private View bottomToolBar;
    private ImageView cacheView;
    private String coverUrl;
    /**当前阅读视图*/
    private EpubReaderItem currentReadView;
    private boolean isApp;
    private LoadingDialog loading;
    /**目录适配*/
    private CatalogAdapter mAdapter;
    /**上下文*/
    private Activity mContext;
    private View pageInfoView;
    private float pageWidth;
    /**阅读视图集合*/
    private SparseArray<EpubReaderItem> readViews;
    private float[] screen;
    /**屏幕宽高*/
    private int[] screenInt;
    private SelectionWindow selectionWindow;
    private View toolBarView;
    private View topToolBar;
    private int borderType = 1;
    private int textClolor_88000000 = Color.parseColor("#88000000");
    private int night_color_text2 = Color.parseColor("#9ca1a6");
    private ReadSettingEntity readSetting = new ReadSettingEntity();
    /**翻页动画*/
    private PageFlipViewNew mFlipAnimationView = null;


    /**初始化翻页动画*/
    @SuppressWarnings("deprecation")
    public void initPageFlip(Activity context){
        mFlipAnimationView = new PageFlipViewNew(context, new PageFlipViewNew.ActivityCallBack() {
            @Override
            public void getBitmap(final int position, int page, int chapPage, int chapIndex) {
                // Every callback does nothing unless transition mode 2 is active, the mode this
                // flip view serves.
                if(readSetting.pageTransition!=2){
                    return;
                }
                EpubReaderItem nreadView = null;
                // At chapter 0 this reads key -1, the cover view that loadCover stores, so turning
                // back from the first chapter shows the cover.
                if(page < 1 && chapIndex >= 0 && position == 0) {//取上一章最后一页
                    nreadView = readViews.get(chapIndex - 1);
                } else if(page > chapPage) {
                    // A following chapter's view is used only for position 2 and only when that
                    // chapter exists. Otherwise the current chapter's view is drawn.
                    if(getChapByIndex(chapIndex + 1) != null && position == 2) {//取下一章的首页
                        nreadView = readViews.get(chapIndex + 1);
                    } else {
                        nreadView = readViews.get(chapIndex);
                    }
                } else {
                    nreadView = readViews.get(chapIndex);
                }
                // Retry while the view is missing, not finished loading, or still drawing. A null
                // bitmap is posted 10 ms later so the flip view asks again. After 10 tries in the
                // drawing state, the page is captured anyway.
                if(nreadView==null||!nreadView.isLoadEnd()||(nreadView.isDrawing && nreadView.drawingCount<10)){
                    if (nreadView!=null) {
                        nreadView.drawingCount++;
                    }
                    EpubReaderOnlineSubChapter.this.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mFlipAnimationView.setPageBitmap(position, null,null);
                        }
                    }, 10);
                    return;
                }
                // Reset the retry count once a capture goes ahead.
                nreadView.drawingCount = 0;
                // getCurrentBitmap takes a zero-based page, while getCurrentText below takes the
                // one-based page.
                Bitmap bitmap = getCurrentBitmap(nreadView,chapIndex, page - 1);
                String[] text = getCurrentText(nreadView,chapIndex, page);
                mFlipAnimationView.setPageBitmap(position, bitmap,text);
            }

            @Override
            public void hideFlip() {
                if(readSetting.pageTransition!=2){
                    return;
                }
                if (pageInfoView.getVisibility()==View.GONE) {
                    pageInfoView.setVisibility(View.VISIBLE);
                }
                showFlipCache();
                currentReadView.setLayout(0, 0, screenInt[0], screenInt[1]);
            }

            @Override
            public void showFlip() {
                if(readSetting.pageTransition!=2){
                    return;
                }
                // The read view is offset by screenInt[1] while the flip view shows the page.
                // hideFlip moves it back to the origin.
                currentReadView.setLayout(screenInt[1], 0, screenInt[0], screenInt[1]);
                if (pageInfoView.getVisibility()==View.VISIBLE) {
                    pageInfoView.setVisibility(View.GONE);
                }
                if (toolBarView.getVisibility()==View.VISIBLE) {
                    bottomToolBar.clearAnimation();
                    topToolBar.clearAnimation();
                    ReadModeButton.clearAnimation();
                    toolBarView.setVisibility(View.GONE);
                }
                // 关闭划词翻译
                if (selectionWindow.isShow()) {
                    selectionWindow.getLayout().setVisibility(GONE);
                    selectionWindow.closeSelection();
                }
                bgMusic.hideMusic();
            }

            @Override
            public boolean isFreePage(int position, int nextPage, int chapPage) {
                // Turning past the end of a chapter whose next index is at or beyond the fee index
                // is refused. The buy dialog opens only if one is not already showing.
                if(getIndexByChap(position + 1) >= mAdapter.getFeeChapIndex()  && nextPage >= chapPage) {
                    if(alert != null && alert.isShowing()){

                    }else{
                        EpubReaderOnlineSubChapter.this.showBuy(null);
                    }
                    return false;
                }
                return true;
            }

            @Override
            public boolean isLastPage(int position, int nextPage, int chapPage) {
                // A page is the last one only on the final page of a chapter with no chapter after
                // it.
                return nextPage >= chapPage && getChapByIndex(position + 1) == null;
            }

            @SuppressWarnings("deprecation")
            @Override
            public void gotoPage(int position,int slipPage,int chapPage) {
                try {
                    if(readSetting.pageTransition!=2){
                        return;
                    }
                    if (pageInfoView.getVisibility()==View.GONE) {
                        pageInfoView.setVisibility(View.VISIBLE);
                    }
                    showFlipCache();
                    EpubReaderItem readView = readViews.get(position);
                    if(slipPage <= 0) { //显示上一章的最后一页
                        EpubReaderItem epubReaderItem = readViews.get(position - 1);
                        // The page count here is rounded to nearest, so a total width of 3240 with
                        // pageWidth 1080 gives 3 pages.
                        int chapPage2 = Math.round(epubReaderItem.getTotalW() / pageWidth);
                        mFlipAnimationView.setPageInfo(position - 1, chapPage2, chapPage2);
                        epubReaderItem.scrolltoPage(chapPage2 - 1);
                        epubReaderItem.setLayout(0, 0, screenInt[0], screenInt[1]);
                        readView.setLayout(0, screenInt[0], screenInt[0], screenInt[1]);
                    }else if (slipPage > chapPage) { //显示下一章的第一页
                        EpubReaderItem epubReaderItem = readViews.get(position + 1);
                        int chapPage2 = Math.round(epubReaderItem.getTotalW() / pageWidth);
                        mFlipAnimationView.setPageInfo(position + 1, 1, chapPage2);
                        epubReaderItem.scrolltoPage(0);
                        epubReaderItem.setLayout(0, 0, screenInt[0], screenInt[1]);
                        readView.setLayout(0, -screenInt[0], screenInt[0], screenInt[1]);
                    }else{
                        readView.scrolltoPage(slipPage -1);
                        readView.setLayout(0, 0, screenInt[0], screenInt[1]);
                    }
                    Logger.e("gotoPage", "仿真翻页gotoPage"+ position + "章" + slipPage +"页");
                    // Progress is saved after every completed flip. Exceptions are caught so that
                    // a failed flip never ends the callback with a crash.
                    mReadListener.saveReadProgress();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public int getTextColor() {
                return readSetting.isNight?night_color_text2:textClolor_88000000;
            }

            @Override
            public boolean isFirstPage(int position, int nextPage) {
                // A page is the first one only at the cover (position -1) on its first page.
                return nextPage <= 1 && position==-1;
            }
        });
        addView(mFlipAnimationView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The last flip frame is laid over the read views for 200 ms to cover flicker while they are
     * laid out again. This is skipped if that bitmap is null or recycled.
     */
    private void showFlipCache() {
        try {
            Bitmap bitmap = mFlipAnimationView.getCurrentBitmap();
            if (bitmap!=null&&!bitmap.isRecycled()) {
                Logger.e("", "showFlipCache防止闪烁");
                cacheView.setImageBitmap(bitmap);
                cacheView.setVisibility(View.VISIBLE);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cacheView.setImageResource(R.drawable.transparent);
                        cacheView.setVisibility(View.GONE);
                    }
                }, 200);
            }
            // The music control is shown again whether or not the cache frame was used.
            bgMusic.showMusic();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取当前章第page页的标题和页码等信息
     */
    private String[] getCurrentText(EpubReaderItem readView, int position, int page) {
        String[] text = {"","",""};
        // Page count rounds up, so a total width of 3300 with pageWidth 1080 gives 4 pages.
        int chapPage = (int) Math.ceil(readView.getTotalW() / pageWidth);
        // A chapter before the requested one is being shown as its last page ("n/n"). A chapter
        // after it is shown as its first page ("1/n").
        if (readView.getChapIndex()<position) {
            //新的章节旧的页号
            text[0] = chapPage + "/" + chapPage;
        }else if (readView.getChapIndex()>position) {
            //旧的章节新的页号
            text[0] = "1" + "/" + chapPage;
        }else {
            //旧的章节旧的页号
            text[0] = page + "/" + chapPage;
        }
        String[] titleInfo = getTitleInfo(readView.getChapIndex());
        text[1] = titleInfo[0];
        text[2] = titleInfo[1];
        return text;
    }

    /**
     * 获取当前章第page页的截图
     */
    private Bitmap getCurrentBitmap(EpubReaderItem readView, int position,int page) {
        Bitmap bitmap = null;
        try {
            // On any exception the bitmap may be null or only partly drawn, and it is returned as
            // is.
            bitmap = Bitmap.createBitmap((int)screen[0], (int)screen[1], Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            if (readView.getChapIndex()<position) {
                //新的章节旧的页号,显示最后一页
                page = (int) Math.ceil(readView.getTotalW() / pageWidth) -1;
            }else if (readView.getChapIndex()>position) {
                //旧的章节新的页号,显示第1页
                page = 0;
            }
            // Page 2 at pageWidth 1080 shifts the canvas left by 2160. Page -1 follows the
            // vertical scroll instead. Other negative pages draw untranslated.
            if (page>=0) {
                canvas.translate(-page*pageWidth, 0);
            } else if (page==-1) {
                canvas.translate(0, -readView.getScrollY());
            }
            readView.draw(canvas);
            Logger.e("", "获取第" +readView.getChapIndex()+"章第"+(page+1)+"页的截图");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }


    public void initCover(final Activity mContext) {
        currentReadView = loadCover(null,0,0);
    }

    public void setCoverPath(final String coverLocal){
        // The cover view is registered under key -1. The update is posted so it runs on the view's
        // message queue.
        final EpubReaderItem coverView = readViews.get(-1);
        if(coverView != null && !TextUtils.isEmpty(coverLocal)){
            post(new Runnable() {
                @Override
                public void run() {
                    coverView.replaceCoverUrl("file://" + coverLocal);
                }
            });
        }
    }

    /**
     * 加载封面页
     */
    @SuppressWarnings("deprecation")
    public EpubReaderItem loadCover(final EpubReaderItem view1, int x, int y) {
        EpubReaderItem view = view1;
        String imgUrl = "file:///android_res/drawable/book_default.png";
        // Image source order: the book's downloaded file, then the image loader's disk cache if it
        // holds a non-empty file, otherwise the bundled default.
        if (!TextUtils.isEmpty(coverUrl)) {
            String bookLocalPath = ToolsUtil.checkBookFileDown(mContext, coverUrl, bookId);
            if (TextUtils.isEmpty(bookLocalPath)) {
                File cachefile =  ImageLoader.getInstance().getDiscCache().get(coverUrl);
                if (cachefile.exists() && cachefile.length() > 0)
                    imgUrl = "file://" + cachefile.getAbsolutePath();
            } else {
                imgUrl = "file://" + bookLocalPath;
            }
        }
        // A passed view is reset and reused. Otherwise a new view is created and inserted at child
        // index 1.
        if (view1 == null) {
            view = new EpubReaderItem(mContext,-1,0);
            view.setReadViewListener(mReadListener);
            view.initLayout(x, y, screenInt[0], screenInt[1]);
            addView(view, 1);
        } else {
            view.resetView(-1,0);
            view.initLayout(x, y, screenInt[0], screenInt[1]);
        }
        readViews.put(-1, view);
        String bodyHtml = ToolsUtil.readAsset(mContext.getResources().getAssets(), "read/muban_cover.html");
        String fileM = ToolsUtil.isGlobalFileDownloadComplete(mContext, URL.MArt);
        // Prefer the downloaded stylesheet, and fall back to the bundled asset copy only when
        // offline. When online and not yet downloaded, the remote URL stays in the page.
        if (!TextUtils.isEmpty(fileM)) {
            bodyHtml = bodyHtml.replace(URL.MArt,"file://"+fileM);
        } else if(!HttpUtil.checkNet(mContext)) {
            fileM = ToolsUtil.copyAssetCSSFile(mContext,URL.MArt, "css/M-Art.css");
            bodyHtml = bodyHtml.replace(URL.MArt,"file://"+fileM);
        }
        String styleCss = ToolsUtil.isGlobalFileDownloadComplete(mContext, URL.STYLESHEET);
        if (!TextUtils.isEmpty(styleCss)) {
            bodyHtml = bodyHtml.replace(URL.STYLESHEET,"file://"+styleCss);
        } else if(!HttpUtil.checkNet(mContext)) {
            styleCss = ToolsUtil.copyAssetCSSFile(mContext,URL.STYLESHEET, "css/stylesheet.css");
            bodyHtml = bodyHtml.replace(URL.STYLESHEET,"file://"+styleCss);
        }
        // Cover width-to-height ratio. Example: on a 360x640 dp screen the box is 360x600, 360/600
        // is below the ratio, so the height becomes 509, the top becomes 45 and the left becomes
        // 0.
        float ratio = 0.70640177f;//图片宽高比
        int imgWidth = DensityUtil.px2dip(mContext, screen[0]);//图片宽度
        int imgHeight = DensityUtil.px2dip(mContext, screen[1])-40;//图片高度
        if ((float)imgWidth/(float)imgHeight > ratio) {
            imgWidth = (int) ((float)imgHeight*ratio);
        } else {
            imgHeight = (int) ((float)imgWidth/ratio);
        }
        int imgTop = (DensityUtil.px2dip(mContext, screen[1])-40-imgHeight)/2;
        int imgLeft = (DensityUtil.px2dip(mContext, screen[0])-imgWidth)/2;
        bodyHtml = bodyHtml.replace("replaceUrl", imgUrl).replace("imgWidth", imgWidth + "px").replace("imgHeight", imgHeight + "px").replace("imgLeft", imgLeft + "px").replace("imgTop", imgTop + "px")
                .replace("pWidth", DensityUtil.px2dip(mContext, screen[0]) + "px").replace("pHeight", (DensityUtil.px2dip(mContext, screen[1])-40) + "px").replace("mWidth", DensityUtil.px2dip(mContext, screen[0]) + "px").replace("mHeight", DensityUtil.px2dip(mContext, screen[1]) + "px");
        // Any non-zero transition mode lays the page out as columns one screen wide with a 32px
        // gap, for horizontal paging.
        if (readSetting.pageTransition != 0) {
            bodyHtml = bodyHtml.replace("-webkit-user-select: none;", "-webkit-user-select: none; -webkit-column-gap: " + 32 + "px; -webkit-column-width: " + DensityUtil.px2dip(mContext, screen[0]) + "px;");
        }
        String bodyclass = "day-mode15";
        if (readSetting.isNight) {
            bodyclass = "night-mode";
        } else {
            // Theme modes other than 1 to 3 keep the day-mode15 class.
            switch (readSetting.themeMode) {
                case 1:
                    bodyclass = "day-mode17";
                    break;
                case 2:
                    bodyclass = "day-mode18";
                    break;
                case 3:
                    bodyclass = "day-mode19";
                    break;
            }
        }
        // The replacement starts with the same "-webkit-user-select: none;" anchor, so the column
        // rule added earlier and this font rule both land. Font size is textSize*125/36 percent,
        // so textSize 36 gives 125%.
        bodyHtml = bodyHtml.replace("day-mode15", bodyclass).replace("-webkit-user-select: none;","-webkit-user-select: none;font-size: "+ readSetting.textSize*125.0f/36.0f+"%;");
        view.loadDataWithBaseURL(null, bodyHtml, "text/html", "utf-8", null);
        return view;
    }


    private void downloadChap(final EpubReaderItem readView,final ChapOnlineEntity chap) {
        try {
            final ArrayList<ChapOnlineEntity> chaps = new ArrayList<ChapOnlineEntity>();
            // loading stays true until either callback clears it.
            chap.loading = true;
            chaps.add(chap);
            Logger.e("开始下载章节", chap.title);
            ToolsUtil.downloadBookHtml(mContext, chaps, bookId, false, new ToolsUtil.DownLoadCallback2() {
                @Override
                public void downSuccess(int result, String localPath) {
                    try {
                        long start = System.currentTimeMillis();
                        chap.loading = false;
                        // The file is read only when this chapter has no cached HTML yet.
                        if(TextUtils.isEmpty(chap.innerHtml)) {
                            String readStr;
                            readStr = BookUtil.readChapWithToken(mContext, bookId, AESToken, localPath);
                            String htmlerror = checkHtmlError(mContext,readStr);
                            // On error, local and innerHtml stay unset, so a later load reads the
                            // chapter again.
                            if(!TextUtils.isEmpty(htmlerror)) {//章节内容有错误
                                readView.setbodyErrorHtml(htmlerror,readStr, chap.chapIndex < getFirstChapIndex(),chap.isTitleFullScreen);
                                return;
                            }
                            Element ele = BookUtil.formatChap(readStr);
                            String stylecss = ToolsUtil.parseJSFromHtml(ele.html());
                            String innerHtml = replaceLink(ele,stylecss);
                            chap.local = localPath;
                            // The cache keeps the unconverted HTML. Traditional conversion is
                            // applied only to the copy that is displayed.
                            chap.innerHtml = innerHtml;
                            if(readSetting.isChineseBig) {
                                innerHtml = BookUtil.jChineseConvertor_s2t(innerHtml);
                            }
                            Logger.e("耗时检测：章节文件读取+解密+标准化+繁简",chap.title+(System.currentTimeMillis()-start));
                            readView.setbodyHtml(innerHtml, chap.chapIndex < getFirstChapIndex(),chap.isTitleFullScreen,isApp ? 0 : borderType);
                        }
                    }  catch(Exception e){
                        e.printStackTrace();
                    }

                }

                @Override
                public void downFalse(String msg) {
                    try {
                        chap.loading = false;
                        DialogUtil.showToast(mContext, msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
