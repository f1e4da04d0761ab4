/*
 * A WebView that shows one book chapter, or a cover when the chapter index is -1, through a
 * page-side script object called RD, and turns touches and page callbacks into calls on a
 * ReadViewListener. Script calls go through exec or execReady. exec holds a call until the page
 * has finished loading (isReady). execReady holds it until the chapter is laid out (isChapReady).
 * Loading runs in this order: onPageFinished sends RD.initChap, setbodyHtml sends RD.setChapNew,
 * and the page answers through setChapEndNew, which makes checkTotalHeight mark the chapter ready
 * and restore the saved percent. The item is placed with RelativeLayout margins, and any non-zero
 * margin sets stopScroll, which blocks its own scrolling so the host can slide it. Page transition
 * 0 scrolls vertically, while any other value pages horizontally by the listener's page width.
 */
package com.school.reader.online;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.alrovia.util.DensityUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.TimeUtil;
import com.alrovia.util.ToolsUtil;

/**
 * One instance holds one chapter; the host keeps several and moves them around with initLayout,
 * setLayout and moveOut.
 */
public class EpubReaderItem extends WebView {
    private String TAG = "EpubReaderItem";

    /**
     * Every other constructor chains to this one, so this body runs before the body of whichever
     * constructor was called.
     */
    public EpubReaderItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViewSetting(context);
    }

    public EpubReaderItem(Context context) {
        this(context, null);
        initViewSetting(context);
    }

    public EpubReaderItem(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
        initViewSetting(context);
    }

    /**
     * Constructor for a chapter item: it stores the chapter index and the fraction to restore once
     * the chapter is laid out, and it enables taps.
     */
    public EpubReaderItem(Activity context, int mChapIndex, float mPercent) {
        this(context, null);
        this.index = mChapIndex;
        this.percent = mPercent;
        tapAvail = true;
        Logger.e(TAG, "加载章节" + mChapIndex);
        initViewSetting(context);
    }

    /**
     * Copies of the margins last applied by initLayout or setLayout; moveOut reads them to decide
     * whether this item is still within one screen of the origin.
     */
    public int topMargin;
    public int leftMargin;

    private GestureDetector mGestureDetector;

    /**
     * -1 marks the cover: onPageFinished then sends RD.initCover instead of RD.initChap, and
     * resetOrientation also sends RD.resetCover.
     */
    private int index = -1;
    /**
     * Fraction from 0 to 1 that is restored after layout; the value exactly 1 makes
     * checkTotalHeight wait for the full scroll range before jumping to the end.
     */
    private float percent;
    /**
     * False from the page's webTouch callback until 500 ms after webTouchEnd, so a touch the page
     * handled itself is not also reported as a single tap; one swallowed tap also sets it back to
     * true.
     */
    private boolean tapAvail;
    /**
     * Set only by onPageFinished and checkTotalHeight, and cleared by resetView; exec polls it.
     */
    private boolean isReady = false;
    /**
     * Set once checkTotalHeight finds the scroll range complete; execReady, scrolltoPercent,
     * isLoadEnd and endDrawingAction depend on it.
     */
    private boolean isChapReady = false;

    /**
     * Rotates the item: it swaps the width and height of the layout params, snaps a half-moved
     * item onto or off the screen, and restores the reading position through the page. Example
     * with width 1080 and height 1920 in vertical mode: a topMargin of 500 is under 960 and snaps
     * to 0, while 1200 becomes 1079, one pixel inside the new 1080 height after the swap.
     */
    public void resetOrientation(int[] pixels) {
        try {
            RelativeLayout.LayoutParams webLp = (RelativeLayout.LayoutParams) getLayoutParams();
            int screenWidth = webLp.width;
            int screenHeight = webLp.height;
            // 当前翻页类型
            int type = viewListener.getPageTransition();
            float per = -1;
            if (type == 0) {
                if (webLp.topMargin == 0) {
                    // The item is on screen, so it keeps its position: the int offset divided by
                    // the float range gives a fraction, for example 3000 / 12000 = 0.25.
                    per = computeVerticalScrollOffset() / getTotalH();
                } else if (webLp.topMargin > 0) {
                    if (webLp.topMargin < screenHeight / 2) {
                        webLp.topMargin = 0;
                    } else {
                        webLp.topMargin = screenWidth - 1;
                    }
                    // An item parked below or after the current one is shown from its start.
                    per = 0;
                } else if (webLp.topMargin < 0) {
                    if (webLp.topMargin < -screenHeight / 2) {
                        webLp.topMargin = -screenWidth + 1;
                    } else {
                        webLp.topMargin = 0;
                    }
                    // An item parked above or before the current one is shown at its end.
                    per = 1;
                }
            } else {
                // Horizontal modes run the same snapping on leftMargin, using half the width as
                // the threshold.
                if (webLp.leftMargin == 0) {
                    per = computeHorizontalScrollOffset() / getTotalW();
                } else if (webLp.leftMargin > 0) {
                    if (webLp.leftMargin < screenWidth / 2) {
                        webLp.leftMargin = 0;
                    } else {
                        webLp.leftMargin = screenHeight - 1;
                    }
                    per = 0;
                } else if (webLp.leftMargin < 0) {
                    if (webLp.leftMargin < -screenWidth / 2) {
                        webLp.leftMargin = -screenHeight + 1;
                    } else {
                        webLp.leftMargin = 0;
                    }
                    per = 1;
                }
            }

            // Width and height swap here because the screen axes have swapped.
            webLp.width = screenHeight;
            webLp.height = screenWidth;
            // setLayout re-applies the snapped margins and updates stopScroll; reaching 0,0 from
            // an off-screen state also fires currentChapChange.
            setLayout(webLp.topMargin, webLp.leftMargin, webLp.width, webLp.height);
            int width_h = pixels[0];
            int height_h = pixels[1];
            exec("javascript:RD.resetOrientation('" + width_h + "','" + height_h + "');");
            Logger.e("重置进度", getTitle() + "/" + per);
            // scrolltoPercent waits for isChapReady, so the restore happens after the page has
            // laid out again for the new size.
            scrolltoPercent(per);
            if (index == -1) {
                exec("javascript:RD.resetCover('" + width_h + "','" + height_h + "');");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ReadViewListener viewListener;

    /**
     * Besides storing the listener, it picks a background colour for theme modes -1 to 3; any
     * other mode leaves the current background unchanged.
     */
    public void setReadViewListener(ReadViewListener viewListener) {
        this.viewListener = viewListener;
        if (viewListener != null) {
            switch (viewListener.getThemeMode()) {
                case -1:
                    setBackgroundColor(EpubReaderOnlineSubChapter.bgColor_1d1d1f);
                    break;
                case 0:
                    setBackgroundColor(EpubReaderOnlineSubChapter.bgColor_f2f2f2);
                    break;
                case 1:
                    setBackgroundColor(EpubReaderOnlineSubChapter.bgColor_faf5ed);
                    break;
                case 2:
                    setBackgroundColor(EpubReaderOnlineSubChapter.bgColor_ceebce);
                    break;
                case 3:
                    setBackgroundColor(EpubReaderOnlineSubChapter.bgColor_d4daee);
                    break;
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initViewSetting(Context context) {
        if (isInEditMode())return;
        setVerticalScrollBarEnabled(false);// 设置不显示垂直滚动条
        setHorizontalScrollBarEnabled(false);// 设置水平不显示滚动条
        getSettings().setJavaScriptEnabled(true);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setWebChromeClient(new WebChromeClient());
        // ReaderViewClient.onPageFinished is what first sets isReady, so every exec call waits
        // until then.
        setWebViewClient(new ReaderViewClient());
        // Exposes the JavaBridgeController's @JavascriptInterface methods to page script under
        // INTERFACE_NAME; this is the only path by which the page reports layout, selection,
        // search and media events.
        ToolsUtil.addJavascriptInterface(this, new JavaBridgeController(this), JavaBridgeController.INTERFACE_NAME);

//------------------初始化手势判断器
        mGestureDetector = new GestureDetector(getContext(), mGestureListener);
//------------------初始化点击事件触发器
        setOnTouchListener(mTouchListener);
    }

    /**
     * Prepares the item for a different chapter: both readiness flags go false, so exec and
     * execReady calls queue until the new page loads and reports its layout.
     */
    public void resetView(int mChapIndex, float mPercent) {
        isReady = false;
        isChapReady = false;
        this.index = mChapIndex;
        this.percent = mPercent;
        tapAvail = true;
    }

    /**
     * Runs when the page reports a scroll end after a text-size or transition change with isBefore
     * set. It polls every 100 ms until the scroll range comes within 10 px of the reported size
     * and then jumps to the end. Example: a reported 12000 px against a range of 11500 waits,
     * because 12000 > 11510; a range of 11995 lets it go on.
     */
    private void checkScrollEnd(final int width_h, final int height_h) {
        if (viewListener.getPageTransition() == 0) {
            if (height_h > getTotalH() + 10) {
                Logger.e("" + viewListener.getTitle(index), "等待高度加载" + height_h + "/" + getTotalH());
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkScrollEnd(width_h, height_h);
                    }
                }, 100);
                return;
            }
        } else {
            // Only positive transition values are checked, so a negative value skips the wait and
            // jumps at once.
            if (viewListener.getPageTransition() > 0) {
                if (width_h > getTotalW() + 10) {
                    Logger.e("" + viewListener.getTitle(index), "等待高度加载" + width_h + "/" + getTotalW());
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            checkScrollEnd(width_h, height_h);
                        }
                    }, 100);
                    return;
                }
            }
        }
        gotoPercent(1);
    }

    /**
     * Final step of chapter loading, started by setChapEndNew. Only when the target percent is
     * exactly 1 does it poll every 100 ms for the range to reach the page's reported size, since
     * the end position depends on the full length; any other percent marks the chapter ready at
     * once.
     */
    private void checkTotalHeight(final int width_h, final int height_h) {
        if (percent == 1 && viewListener.getPageTransition() == 0) {
            if (height_h > getTotalH() + 10) {
                Logger.e(viewListener.getTitle(index) + "checkTotalHeight", computeVerticalScrollExtent() + "/" + computeVerticalScrollOffset() + "/" + computeVerticalScrollRange());
                Logger.e("" + viewListener.getTitle(index), "等待高度加载" + height_h + "/" + getTotalH());
                postDelayed(new Runnable() {
                    public void run() {
                        checkTotalHeight(width_h, height_h);
                    }
                }, 100);
                return;
            }
        } else {
            if (percent == 1 && viewListener.getPageTransition() > 0) {
                if (width_h > getTotalW() + 10) {
                    Logger.e(viewListener.getTitle(index) + "checkTotalHeight", computeHorizontalScrollExtent() + "/" + computeHorizontalScrollOffset() + "/" + computeHorizontalScrollRange());
                    Logger.e("" + viewListener.getTitle(index), "等待高度加载" + width_h + "/" + getTotalW());
                    postDelayed(new Runnable() {
                        public void run() {
                            checkTotalHeight(width_h, height_h);
                        }
                    }, 100);
                    return;
                }
            }
        }
        // Both flags are set here, so exec callers also run from this point, even if
        // onPageFinished has not fired for this item.
        isReady = true;
        isChapReady = true;
        if (viewListener != null) {
            viewListener.onChapEnd(index);
        }
        // The restore goes through gotoPercent, which scrolls natively after 100 ms rather than
        // asking the page.
        gotoPercent(percent);
    }

    /**
     * Sends a script once the page has loaded; until then it re-posts itself every 100 ms, without
     * a limit on retries.
     */
    protected void exec(final String script) {
        if (isReady) {
            ToolsUtil.loadJavaScript(this, script);
        } else {
            postDelayed(new Runnable() {
                public void run() {
                    exec(script);
                }
            }, 100);
        }
    }
	
	/**
	 * Same retry scheme as exec, but it waits for the chapter layout; it is used for selection,
	 * speech and search navigation, which need final positions.
	 */
	protected void execReady(final String script) {
		if (isChapReady) {
			ToolsUtil.loadJavaScript(this, script);
		} else {
			postDelayed(new Runnable() {
				public void run() {
					execReady(script);
				}
			}, 100);
		}
	}

    public void searchWord(String word) {
        // The word is escaped so quotes or backslashes in it cannot end the single-quoted
        // JavaScript argument.
        exec("javascript:RD.searchWordNew('" + escapeJs(word) + "');");
    }

    /**
     * Escapes a value for use inside a quoted JavaScript string: backslash, both quote kinds, CR,
     * LF and the two Unicode line separators get escapes, and '%' and '<' are written as hex
     * escapes. A null value becomes the text "null" through String.valueOf. Example: it's becomes
     * it\'s.
     */
    private static String escapeJs(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '%': sb.append("\\x25"); break;
                case '<': sb.append("\\x3c"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    public int getChapIndex() {
        return index;
    }

    private String bodyHtml;
    /**
     * Non-empty only after setbodyErrorHtml; a single tap then asks the listener to reload with
     * it.
     */
    private String errHtml;

    /**
     * setbodyHtml clears errHtml first, so it must run before the assignment below for the error
     * markup to survive.
     */
    public void setbodyErrorHtml(String bodyHtml, String errHtml, boolean isRange, boolean isAlign) {
        setbodyHtml(bodyHtml, isRange, isAlign, 1);
        this.errHtml = errHtml;
    }

    /**
     * Sends the chapter markup to the page on the UI thread. onChapStart fires right away, before
     * the posted runnable. The page later answers with setChapEndNew.
     */
    public void setbodyHtml(final String bodyHtml, final boolean isRange, final boolean isAlign, final int border) {
        this.errHtml = "";
        post(new Runnable() {
            @Override
            public void run() {
                int season;
                // The month and day form one integer, for example 5 March gives 305 and 15 July
                // gives 715.
                int num = Integer.parseInt(TimeUtil.dateToString(System.currentTimeMillis(), "MMdd"));
                // Traced: 715 lies in 622 to 921 and gives 2; 1005 gives 3; 1230 and 305 give 4;
                // 401 falls through to 1.
                if (num >= 622 && num <= 921) {
                    season = 2;
                } else if (num >= 922 && num <= 1221) {
                    season = 3;
                } else if (num >= 1222 || num <= 321) {
                    season = 4;
                } else {
                    season = 1;
                }
                // If the chapter is already laid out, the new markup is dropped; resetView is what
                // clears the flag.
                if (!isChapReady) {
                    exec("javascript:RD.setChapNew('" + escapeJs(bodyHtml) + "','" + percent + "','" + viewListener.getPageTransition() + "','" + isRange + "','" + isAlign + "','" + season + "','" + border + "');");
                }
            }
        });
        if (viewListener != null) {
            viewListener.onChapStart(index);
        }
    }

    public boolean isLoadEnd() {
        return isChapReady;
    }

    /**
     * This class only ever clears this flag, through the jsEnd, selectionMove and updateAll
     * callbacks; other code sets it.
     */
    public boolean jsLock = false;

    /**
     * WebView reports its scroll position here, and calling it directly is how this class moves
     * content. While stopScroll is set, nothing scrolls and the listener is not told.
     */
    @Override
    protected void onOverScrolled(int scrolledX, int scrolledY,
                                  boolean clampedX, boolean clampedY) {
        if (!stopScroll) {
            super.onOverScrolled(scrolledX, scrolledY, clampedX, clampedY);
            if (viewListener != null) {
                viewListener.onOverScrolled(index, scrolledX, scrolledY, clampedX, clampedY);
            }
        }
    }

    /**
     * Programmatic scroll that works even while the item is parked: it lifts stopScroll for one
     * call and then puts it back.
     */
    public void overScrolled(int scrolledX, int scrolledY,
                             boolean clampedX, boolean clampedY) {
        if (stopScroll) {
            stopScroll = false;
            onOverScrolled(scrolledX, scrolledY, clampedX, clampedY);
            stopScroll = true;
        } else {
            onOverScrolled(scrolledX, scrolledY, clampedX, clampedY);
        }
    }

    /**
     * 当前是否滑动到底部
     */
    public boolean isScrollBottom() {
        // True when the visible extent plus the offset reaches the full vertical range, meaning
        // nothing is left below.
        return computeVerticalScrollExtent() + computeVerticalScrollOffset() >= computeVerticalScrollRange();
    }

    public boolean isScrollRight() {
        return computeHorizontalScrollExtent() + computeHorizontalScrollOffset() >= computeHorizontalScrollRange();
    }

    /**
     * Pixels left to the right, for example a range of 5000 minus an extent of 1000 minus an
     * offset of 3500 gives 500.
     */
    public int getScrollRight() {
        return computeHorizontalScrollRange() - computeHorizontalScrollExtent() - computeHorizontalScrollOffset();
    }

    /**
     * Builds new layout params from scratch; stopScroll follows whether the item sits at the
     * origin. Unlike setLayout it never fires currentChapChange.
     */
    public void initLayout(int topMargin, int leftMargin, int width, int height) {
        this.topMargin = topMargin;
        this.leftMargin = leftMargin;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
        lp.topMargin = topMargin;
        lp.leftMargin = leftMargin;
        setLayoutParams(lp);
        if (topMargin == 0 && leftMargin == 0) {
            if (stopScroll) {
                stopScroll = false;
            }
        } else {
            if (!stopScroll) {
                stopScroll = true;
            }
        }
    }

    /**
     * Reuses the existing params, which must already be RelativeLayout params. currentChapChange
     * fires only when the item moves from an off-screen state onto the origin, not on every call
     * at 0,0.
     */
    public void setLayout(int topMargin, int leftMargin, int width, int height) {
        this.topMargin = topMargin;
        this.leftMargin = leftMargin;
        RelativeLayout.LayoutParams webLp = (RelativeLayout.LayoutParams) getLayoutParams();
        webLp.topMargin = topMargin;
        webLp.leftMargin = leftMargin;
        setLayoutParams(webLp);
        if (topMargin == 0 && leftMargin == 0) {
            if (stopScroll) {
                stopScroll = false;
                if (viewListener!=null) {
                    viewListener.currentChapChange(index);
                }
            }
        } else {
            if (!stopScroll) {
                stopScroll = true;
            }
        }
    }

    /**
     * Set by setTextSize or setPageTransition and used up by the first scrollEnd callback, which
     * then jumps to the chapter end.
     */
    private boolean isBefore;

    /**
     * Moves at most speed pixels toward the nearer page boundary and returns true once that
     * boundary is reached; the caller repeats it per frame. Example with a page width of 1080 and
     * scrollX 2500: the offset in the page is 340, which is below 540, so with speed 100 it
     * scrolls to 2400 and returns false.
     */
    public boolean fullPageChap(float speed) {
        boolean isOver = true;
        float nowX = getScrollX() % viewListener.getPageWidth();
        float limit = viewListener.getPageWidth() / 2;
        if (nowX > limit) {
            isOver = viewListener.getPageWidth() - nowX <= speed;
            float move = Math.min(speed, viewListener.getPageWidth() - nowX);
            // This calls onOverScrolled directly, so nothing moves while stopScroll is set.
            onOverScrolled((int) (getScrollX() + move), 0, false, false);
        } else {
            isOver = nowX <= speed;
            float move = Math.min(speed, nowX);
            onOverScrolled((int) (getScrollX() - move), 0, false, false);
        }
        return isOver;
    }

    /**
     * Always moves back to the start of the current page; an already aligned position (offset 0)
     * returns true without moving.
     */
    public boolean fullPageChapLast(float speed) {
        boolean isOver = true;
        float nowX = getScrollX() % viewListener.getPageWidth();
        if (nowX > 0) {
            isOver = nowX <= speed;
            float move = Math.min(speed, nowX);
            onOverScrolled((int) (getScrollX() - move), 0, false, false);
        }
        return isOver;
    }

    /**
     * Always moves forward to the next page boundary. Example: scrollX 2500 with width 1080 leaves
     * 740, so speed 800 moves exactly 740 to 3240 and returns true.
     */
    public boolean fullPageChapNext(float speed) {
        boolean isOver = true;
        float nowX = getScrollX() % viewListener.getPageWidth();
        if (nowX > 0) {
            isOver = viewListener.getPageWidth() - nowX <= speed;
            float move = Math.min(speed, viewListener.getPageWidth() - nowX);
            onOverScrolled((int) (getScrollX() + move), 0, false, false);
        }
        return isOver;
    }

    /**
     * Negative values are ignored. After 100 ms, vertical mode scrolls to range × percent, and
     * horizontal mode rounds down to a page start: a range of 10800, page width 1080 and 0.55 give
     * 5940 / 1080 = 5.5, which truncates to page 5 at 5400.
     */
    public void gotoPercent(final float percent) {
        if (percent < 0) {
            return;
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (viewListener.getPageTransition() == 0) {
                        float myh = getTotalH();
                        int offset = (int) (myh * percent);
                        // overScrolled is used so that parked items can be positioned too.
                        overScrolled(0, offset, false, false);
                    } else {
                        float mywReal = getTotalW();
                        int currentX = (int) (mywReal * percent / viewListener.getPageWidth());
                        int scrollX = (int) (currentX * viewListener.getPageWidth());
                        overScrolled(scrollX, 0, false, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 100);
    }

    /**
     * Unlike gotoPercent, the page itself moves the position through RD.gotoPercent, after the
     * chapter layout is ready; it polls every 100 ms until then and then dismisses loading.
     * isDrawing stays true until draws settle after this.
     */
    public void scrolltoPercent(final float percent2) {
        removeCallbacks(endDrawingAction);
        isDrawing = true;
        if (isChapReady) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    exec("javascript:RD.gotoPercent('" + percent2 + "','" + viewListener.getPageTransition() + "');");
                    viewListener.dismissLoading(index);
                }
            }, 100);
        } else {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrolltoPercent(percent2);
                }
            }, 100);
        }
    }

    /**
     * Pages count from 0 here: page 3 with a width of 1080 scrolls to 3240.
     */
    public void scrolltoPage(int page) {
        removeCallbacks(endDrawingAction);
        isDrawing = true;
        overScrolled((int) (page * viewListener.getPageWidth()), 0, false, false);
    }

    /**
     * The answer comes back asynchronously through the bridge's getCurrentPageEnd.
     */
    public void getCurrentPageNew() {
        int pageTransition = viewListener.getPageTransition();
        exec("javascript:RD.getCurrentPageNew('" + pageTransition + "');");
    }

    public void cancerSearch() {
        exec("javascript:RD.cancerSearch();");
    }

    /**
     * Posted 500 ms after webTouchEnd; it re-enables taps only if they are still off.
     */
    private Runnable tapAvailAction = new Runnable() {
        @Override
        public void run() {
            if (!tapAvail) {
                Logger.e("屏蔽", "恢复单击响应");
                EpubReaderItem.this.tapAvail = true;
            }
        }
    };

    /**
     * Parks this item off screen relative to the chapter index passed in. A later chapter goes
     * below or to the right and is positioned at its start; an earlier one or the same one goes
     * above or to the left, at its end. It acts only if the item is currently within one screen of
     * the origin. Example for 1080×1920 in vertical mode: this chapter 5 against 4 gives
     * gotoPercent(0) and a topMargin of 1920.
     */
    public void moveOut(int index) {
        int[] size = ToolsUtil.getScreenPixels(getContext());
        if (viewListener.getPageTransition() == 0 && topMargin > -size[1] && topMargin < size[1]) {
            Logger.e("", "隐藏章节" + this.index + ":" + size[0] + "/" + size[1]);
            if (this.index > index) {
                gotoPercent(0);
                initLayout(size[1], 0, size[0], size[1]);
            } else {
                gotoPercent(1);
                initLayout(-size[1], 0, size[0], size[1]);
            }
        } else if (viewListener.getPageTransition() != 0 && leftMargin > -size[0] && leftMargin < size[0]) {
            if (this.index > index) {
                gotoPercent(0);
                initLayout(0, size[0], size[0], size[1]);
            } else {
                gotoPercent(1);
                initLayout(0, -size[0], size[0], size[1]);
            }
        }
    }

    /**
     * Touch handling for each mode. Returning true from an OnTouchListener keeps the WebView's own
     * onTouchEvent from running, so the result of the gesture detector decides whether native
     * scrolling happens.
     */
    private OnTouchListener mTouchListener = new OnTouchListener() {
        private float lastX;
        private float lastY;
        private long timedown;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            // Vertical mode: a down stops any fling in progress, moves decide whether the drag
            // goes to the host, and an up saves progress.
            if (viewListener.getPageTransition() == 0) {
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = event.getRawX();
                        lastY = event.getRawY();
                        if (viewListener != null) {
                            viewListener.stopFling(index);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float x_new = event.getRawX() - lastX;
                        float y_new = event.getRawY() - lastY;
                        // The last position is updated only after a move of more than 10 px, so
                        // small moves add up until they pass the threshold.
                        if (Math.abs(x_new) > 10 || Math.abs(y_new) > 10) {
                            lastX = event.getRawX();
                            lastY = event.getRawY();
                            // A parked item hands every drag to the host; an item on screen hands
                            // it over only when pulled down at the top or pushed up at the bottom,
                            // which is dragging past the chapter edge.
                            if (stopScroll && viewListener != null) {
                                viewListener.scrollOut(index, x_new, y_new);
                            } else if (isLoadEnd() && viewListener != null && viewListener.getPageTransition() == 0) {
                                if (y_new > 0 && getScrollY() <= 0) {
                                    viewListener.scrollOut(index, x_new, y_new);
                                } else if (y_new < 0 && isScrollBottom()) {
                                    viewListener.scrollOut(index, x_new, y_new);
                                }
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (viewListener != null) {
                            viewListener.saveReadProgress();
                        }
                        break;
                }
            } else if (viewListener.getPageTransition() == 1) {
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = event.getRawX();
                        lastY = event.getRawY();
                        if (viewListener != null) {
                            viewListener.stopFullPage(index);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float x_new = event.getRawX() - lastX;
                        float y_new = event.getRawY() - lastY;
                        if (Math.abs(x_new) > 10 || Math.abs(y_new) > 10) {
                            lastX = event.getRawX();
                            lastY = event.getRawY();
                            if (stopScroll && viewListener != null) {
                                viewListener.scrollOut(index, x_new, y_new);
                            } else if (viewListener != null && viewListener.getPageTransition() == 1) {
                                // Horizontal paging mode: the same hand-over rule uses the left
                                // edge when dragging right and the right edge when dragging left.
                                if (x_new > 0 && getScrollX() <= 0) {
                                    viewListener.scrollOut(index, x_new, y_new);
                                } else if (x_new < 0 && isScrollRight()) {
                                    viewListener.scrollOut(index, x_new, y_new);
                                }
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (viewListener != null) {
                            viewListener.startFullPage(index);
                        }
                        break;
                }
            } else if (viewListener.getPageTransition() == 2) {
                // Flip mode: the last position is not updated on moves, so the deltas are measured
                // from the down point, and any drift over 10 px means the touch is no longer a
                // click.
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = event.getRawX();
                        lastY = event.getRawY();
                        timedown = System.currentTimeMillis();
                        flipClick = true;
                        if (viewListener != null) {
                            viewListener.onFingerDown(index, event.getRawX(), event.getRawY());
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float x_new = event.getRawX() - lastX;
                        float y_new = event.getRawY() - lastY;
                        if (viewListener != null) {
                            viewListener.onFingerMove(index, event.getRawX(), event.getRawY());
                            if (Math.abs(x_new) > 10 || Math.abs(y_new) > 10) {
                                flipClick = false;
                            }
                            // Pixels per millisecond since the down event: a leftward, mostly
                            // horizontal move faster than 1 px/ms starts a fling, for example -300
                            // px in 200 ms gives -1.5.
                            float speed = x_new / (System.currentTimeMillis() - timedown);
                            if (x_new < 0 && Math.abs(x_new) > Math.abs(y_new) && speed < -1) {
                                viewListener.startFling(index, speed, 0);
                            }
                            // Returns before the detector sees the move, which also keeps the
                            // WebView from scrolling natively in this mode.
                            return true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (viewListener != null) {
                            viewListener.onFingerUp(index, event.getRawX(), event.getRawY());
                        }
                        break;
                }
            }
            return mGestureDetector.onTouchEvent(event);
        }
    };

    /**
     * 章节详情 item手势监听器
     */
    private GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return super.onDown(e);
        }

        @Override
        public void onShowPress(MotionEvent e) {
            super.onShowPress(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return super.onSingleTapUp(e);
        }

        // Returning true here consumes the scroll, so a parked item or flip mode never scrolls
        // natively.
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (stopScroll || viewListener.getPageTransition() == 2) {
                return true;
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        // Suppressed when the listener disables long presses or when a flip-mode touch has moved.
        // The coordinates are converted to dp, the unit the page uses in its own callbacks, and
        // the call waits for the chapter layout.
        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            if (viewListener.disLongPress()) {
                return;
            }
            if (viewListener.getPageTransition() == 2 && !flipClick) {
                return;
            }
            int px = DensityUtil.px2dip(getContext(), e.getX()), py = DensityUtil.px2dip(getContext(), e.getY());
            execReady("javascript:RD.onLongClickNew('" + px + "','" + py + "');");
        }

        // Always returns true, so the WebView's native fling never runs. Vertical mode passes a
        // signed speed of 10 + √|velocityY|, for example 10 + 50 = 60 for a downward velocity of
        // 2500; paging mode turns to the previous or next page by direction.
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                if (viewListener.getPageTransition() == 0) {
                    float y = e2.getRawY() - e1.getRawY();
                    float cc = 10;
                    if (y > 0) {
                        cc = (float) (cc + Math.sqrt(Math.abs(velocityY)));
                    } else {
                        cc = (float) (-cc - Math.sqrt(Math.abs(velocityY)));
                    }
                    viewListener.startFling(index, 0, cc);
                } else if (viewListener.getPageTransition() == 1) {
                    float x = e2.getRawX() - e1.getRawX();
                    if (x > 0) {
                        viewListener.scrollFullPageLast(index);
                    } else {
                        viewListener.scrollFullPageNext(index);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return super.onDoubleTap(e);
        }

        // On an error page a tap first asks for a reload. While taps are off, one tap is swallowed
        // and turns them back on. A flip-mode touch that moved is not reported.
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (!TextUtils.isEmpty(errHtml)) {
                if (viewListener != null) {
                    viewListener.htmlReload(index, errHtml, percent);
                }
            }
            if (tapAvail) {
                if (viewListener.getPageTransition() == 2 && !flipClick) {
                    return super.onSingleTapConfirmed(e);
                }
                if (viewListener != null) {
                    viewListener.onSingleTapConfirmed(index, e);
                }
            } else {
                tapAvail = true;
            }
            return super.onSingleTapConfirmed(e);
        }

        // GestureDetector calls this for each event of the second tap (down, move and up), so the
        // listener's onSingleTapConfirmed can run several times for one double tap.
        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            if (tapAvail) {
                if (viewListener.getPageTransition() == 2 && !flipClick) {
                    return super.onDoubleTapEvent(e);
                }
                if (viewListener != null) {
                    viewListener.onSingleTapConfirmed(index, e);
                }
            } else {
                tapAvail = true;
            }
            return super.onDoubleTapEvent(e);
        }
    };

    /**
     * 翻页模式下本次触摸是否仍算作点击
     */
    public boolean flipClick;

    /**
     * The page calls these methods on a WebView background thread, not the UI thread. overScroll
     * hands its work to the UI thread with post; the other callbacks run their listener calls on
     * the bridge thread.
     */
    public class JavaBridgeController {
        private EpubReaderItem web;

        public JavaBridgeController(EpubReaderItem web) {
            this.web = web;
        }

        public static final String INTERFACE_NAME = "do_question";

        @JavascriptInterface
        public void logger(String tag, String msg) {
            Logger.e(tag, msg);
        }

        @JavascriptInterface
        public void hrefClick(String url) {
            if (viewListener != null) {
                viewListener.scrollToHref(url);
            }
        }

        @JavascriptInterface
        public void displayImage(String url) {
            if (viewListener != null) {
                viewListener.displayImage(index, url);
            }
        }

        @JavascriptInterface
        public void checkVideoPoster(String url) {
            if (viewListener != null) {
                viewListener.checkVideoPoster(index, url);
            }
        }

        /**
         * The page has handled a touch itself; taps stay off until tapAvailAction runs.
         */
        @JavascriptInterface
        public void webTouch(String a) {
            tapAvail = false;
        }

        @JavascriptInterface
        public void webTouchEnd(String a) {
            // Removing any earlier pending action first means the 500 ms count starts again from
            // the latest touch end.
            removeCallbacks(tapAvailAction);
            postDelayed(tapAvailAction, 500);
        }

        @JavascriptInterface
        public void videoClick(String videoUrl, String imgUrl, String title, String time, String videoId) {
            if (viewListener != null) {
                viewListener.videoClick(index, videoUrl, imgUrl, title, time, videoId);
            }
        }

        @JavascriptInterface
        public void audioClick(String audioUrl, String imgUrl, String title, String time, String audioId) {
            if (viewListener != null) {
                viewListener.audioClick(index, audioUrl, imgUrl, title, time, audioId);
            }
        }

        @JavascriptInterface
        public void imageClick(String url) {
            if (viewListener != null) {
                viewListener.imageClick(url);
            }
        }

        @JavascriptInterface
        public void outFree() {
        }

        @JavascriptInterface
        public void replaceImageUrl(String src, String dst) {
        }

        @JavascriptInterface
        public void imageReload(String src) {
            if (viewListener != null) {
                viewListener.imageReload(index, src);
            }
        }

        @JavascriptInterface
        public void getCurrentPageEnd(String top, String bottom, String content) {
            if (viewListener != null) {
                // The strings are parsed here; text that is not a number throws
                // NumberFormatException on the bridge thread.
                viewListener.getCurrentPageEnd(index, Float.parseFloat(top), Float.parseFloat(bottom), content);
            }
        }

        @JavascriptInterface
        public void searchFind(String start, String address, String content) {
            if (viewListener != null) {
                viewListener.onSearchFind(index, Integer.parseInt(start), Integer.parseInt(address), content);
            }
        }

        @JavascriptInterface
        public void getCurrentSectionIndex(String top, String progress, String content) {
        }

        @JavascriptInterface
        public void searchEnd(String jsonSearch) {
            if (viewListener != null) {
                viewListener.onSearchEnd(index, jsonSearch);
            }
        }

        @JavascriptInterface
        public void getReadProgress(String top, String progress) {
        }

        @JavascriptInterface
        public void getProgressTitle(String top, String title) {
        }

        @JavascriptInterface
        public void updateCurrent(String percent) {
        }

        @JavascriptInterface
        public void jsEnd() {
            jsLock = false;
        }

        /**
         * The page reports its laid-out size in dp; it is converted to pixels so it can be
         * compared with the scroll range.
         */
        @JavascriptInterface
        public void setChapEndNew(String width, String height) {
            checkTotalHeight(DensityUtil.dip2px(getContext(), Float.parseFloat(width)), DensityUtil.dip2px(getContext(), Float.parseFloat(height)));
        }

        @JavascriptInterface
        public void findSpeakingContent(String address, String start) {
            if (viewListener != null && !TextUtils.isEmpty(start)) {
                viewListener.onFindContent(index, Integer.parseInt(address), start);
            }
        }

        @JavascriptInterface
        public void findSpeakingScroll(String address, String start) {
            if (viewListener != null && !TextUtils.isEmpty(start)) {
                viewListener.findSpeakingScroll(index, Integer.parseInt(address), start);
            }
        }

        @JavascriptInterface
        public void findScrollLastSpeakingNone() {
            if (viewListener != null) {
                viewListener.findScrollLastSpeakingNone(index);
            }
        }

        @JavascriptInterface
        public void findScrollNextSpeakingNone() {
            if (viewListener != null) {
                viewListener.findScrollNextSpeakingNone(index);
            }
        }

        @JavascriptInterface
        public void FindSpeakingResult(String address) {
            // When the listener reports false, unFindSpeakingContent runs 200 ms later.
            if (viewListener != null && !viewListener.FindSpeakingResult(index, Integer.parseInt(address))) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        unFindSpeakingContent();
                    }
                }, 200);
            }
        }

        @JavascriptInterface
        public void unFindSpeakingContent() {
        }

        @JavascriptInterface
        public void selectionChanged(String id, String top, String right, String bottom, String conent, String startNo, String startPosition, String endNo, String endPosition) {
            if (viewListener != null) {
                int currentPage = 0;
                if (viewListener.getPageTransition() == 0) {
                    // Page numbers count from 1: scrollY 3840 with a page height of 1920 gives
                    // round(3) = 3.
                    currentPage = Math.round((float) getScrollY() / viewListener.getPageHeight() + 1);
                } else {
                    currentPage = Math.round((float) getScrollX() / viewListener.getPageWidth() + 1);
                }
                viewListener.onSelectionChanged(index, Float.parseFloat(id), Float.parseFloat(top), Float.parseFloat(right), Float.parseFloat(bottom), conent, Integer.parseInt(startNo), Integer.parseInt(startPosition), Integer.parseInt(endNo), Integer.parseInt(endPosition), currentPage);
            }
        }

        @JavascriptInterface
        public void selectionMove(String id, String left, String top, String right, String bottom, String content, String noteId, String startIndex, String endIndex, String nowLength) {
            // A selection move also clears jsLock before the listener is told.
            jsLock = false;
            if (viewListener != null) {
                viewListener.onSelectionMove(index, Float.parseFloat(left), Float.parseFloat(top), Float.parseFloat(right), Float.parseFloat(bottom), content, Integer.parseInt(noteId), Integer.parseInt(startIndex), Integer.parseInt(endIndex), Integer.parseInt(nowLength));
            }
        }

        @JavascriptInterface
        public void selectionNull() {
            if (viewListener != null) {
                viewListener.onSelectionNull();
            }
        }

        @JavascriptInterface
        public void showSelectionWindow(String content, String id, String top, String right, String bottom) {
            if (viewListener != null) {
                int currentPage = 0;
                if (viewListener.getPageTransition() == 0) {
                    currentPage = Math.round((float) getScrollY() / viewListener.getPageHeight() + 1);
                } else {
                    currentPage = Math.round((float) getScrollX() / viewListener.getPageWidth() + 1);
                }
                viewListener.showSelectionWindow(index, content, Float.parseFloat(id), Float.parseFloat(top), Float.parseFloat(right), Float.parseFloat(bottom), currentPage);
            }
        }

        @JavascriptInterface
        public void hideSelectionWindow() {

        }

        @JavascriptInterface
        public void overScroll(String maxY, String maxX) {
            // Converted from dp to pixels, then reported to the listener on the UI thread.
            final int sx = DensityUtil.dip2px(getContext(), Float.parseFloat(maxX));
            final int sy = DensityUtil.dip2px(getContext(), Float.parseFloat(maxY));
            if (viewListener != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        viewListener.onOverScrolled(index, sx, sy, false, false);
                    }
                });
            }
        }

        @JavascriptInterface
        public void scrollEnd(String width, String height) {
            // Runs at most once per setTextSize or setPageTransition call made with isBefore true.
            if (isBefore) {
                isBefore = false;
                checkScrollEnd(DensityUtil.dip2px(getContext(), Float.parseFloat(width)), DensityUtil.dip2px(getContext(), Float.parseFloat(height)));
            }
        }

        @JavascriptInterface
        public void updateAll(String scrollX, String scrollY) {
            jsLock = false;
            if (viewListener != null) {
                viewListener.dismissLoading(index);
                // Start is a 1-based page and end is not: px 2160 and 5400 with a width of 1080
                // give start 3 and end 5.
                int start = Math.round(DensityUtil.dip2px(getContext(), Float.parseFloat(scrollX)) / viewListener.getPageWidth()) + 1;
                int end = Math.round(DensityUtil.dip2px(getContext(), Float.parseFloat(scrollY)) / viewListener.getPageWidth());
                viewListener.updateAll(index, start, end);
            }
        }

        @JavascriptInterface
        public void scrollToFreeComplete(String type) {

        }

        @JavascriptInterface
        public void scrollToFreeComplete2(String type) {

        }

        @JavascriptInterface
        public void setThemeModeEnd(String themeMode, String isNight) {

        }

        @JavascriptInterface
        public void setPageTransitionEnd(String pageTransition, String isFree) {

        }

        @JavascriptInterface
        public void logHeight(String a, String b) {

        }

        @JavascriptInterface
        public void setTextSizeEnd(String a) {

        }

        @JavascriptInterface
        public void addChapComplete() {

        }

    }

    /**
     * True whenever the margins are non-zero. It blocks onOverScrolled and native scrolling, and
     * drags then go to the listener's scrollOut.
     */
    public boolean stopScroll;

    /**
     * Host callbacks. The int index passed back is always this item's chapter index, so the host
     * can tell which item spoke.
     */
    public interface ReadViewListener {
        void onChapStart(int index);

        void onChapEnd(int index);

        float getPageWidth();

        float getPageHeight();

        int getThemeMode();

        int getPageTransition();

        void onOverScrolled(int index, int sx, int sy, boolean clampedX, boolean clampedY);

        void scrollOut(int index, float sx, float sy);

        void saveReadProgress();

        void onFingerDown(int index, float x, float y);

        void onFingerMove(int index, float x, float y);

        void onFingerUp(int index, float x, float y);

        void startFullPage(int index);

        void scrollFullPageLast(int index);

        void scrollFullPageNext(int index);

        void currentChapChange(int index);

        void endChapChange(boolean isEnd);

        void startFling(int index, float speed, float speedY);

        void stopFullPage(int index);

        void imageClick(String src);

        void imageReload(int index, String src);

        void onSingleTapConfirmed(int index, MotionEvent event);

        void scrollToHref(String id);

        void getCurrentPageEnd(int index, float currentPage, float pageSize, String percent);

        void onSearchFind(int index, int start, int address, String content);

        void onSearchEnd(int index, String jsonSearch);

        void onFindContent(int index, int address, String start);

        void findSpeakingScroll(int index, int address, String start);

        boolean FindSpeakingResult(int index, int address);

        void findScrollLastSpeakingNone(int index);

        void findScrollNextSpeakingNone(int index);

        void onSelectionChanged(int index, float id, float top, float right, float bottom, String conent, int noteId, int startIndex, int endIndex, int nowLength, int currentPage);

        void onSelectionMove(int index, float left, float top, float right, float bottom, String content, int noteId, int startIndex, int endIndex, int nowLength);

        void onSelectionNull();

        void showSelectionWindow(int index, String content, float id, float top, float right, float bottom, int currentPage);

        void stopFling(int index);

        void dismissLoading(int index);

        void updateAll(int index, int start, int end);

        String getTitle(int chapIndex);

        void htmlReload(int index, String errHtml, float percent);

        void audioClick(int index, String audioUrl, String imgUrl, String title, String time, String audioId);

        void videoClick(int index, String videoUrl, String imgUrl, String title, String time, String videoId);

        void displayImage(int index, String url);

        void checkVideoPoster(int index, String url);

        boolean disLongPress();
    }

    /**
     * Clears isDrawing only once the chapter is laid out, 300 ms after the last draw.
     */
    private Runnable endDrawingAction = new Runnable() {
        @Override
        public void run() {
            if (isChapReady) {
                isDrawing = false;
            }
        }
    };

    /**
     * Package-visible busy flag: it is raised by setting changes, scrolls and each draw, and
     * lowered only by endDrawingAction.
     */
    boolean isDrawing = true;

    int drawingCount;

    /**
     * Each draw restarts the 300 ms quiet timer, so the flag drops only after drawing stops.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        isDrawing = true;
        removeCallbacks(endDrawingAction);
        postDelayed(endDrawingAction, 300);
    }

    public void displayImageAgain() {
        // Like the other exec wrappers below, it waits only for page load, not for chapter layout.
        exec("javascript:RD.displayImageAgain();");
    }

    public void displayVideoPosterAgain() {
        exec("javascript:RD.displayVideoPosterAgain();");
    }

    public void showWebVideo() {
        exec("javascript:RD.showWebVideo();");
    }

    public void showWebAudio() {
        exec("javascript:RD.showWebAudio();");
    }

    public class ReaderViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView mWv, String mUrl) {
            super.onPageFinished(mWv, mUrl);
            // isReady is set before the exec below, so this call and every queued call go through.
            isReady = true;
            int[] pixels = ToolsUtil.getScreenPixels(getContext());
            if (index < 0) {
                exec("javascript:RD.initCover('" + pixels[0] + "','" + pixels[1] + "');");
            } else {
                exec("javascript:RD.initChap('" + pixels[0] + "','" + pixels[1] + "','" + viewListener.getThemeMode() + "');");
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.e("跳转检测", url);
            // Returning true keeps the WebView from loading any navigated URL; the attempt is only
            // logged.
            return true;
        }
    }

    /**
     * Vertical example: scrollY 3000, page height 1920 and range 9600 give progress 0.3125, page
     * round(2.5625) = 3 and total 5. Horizontal mode truncates the page and rounds the total up:
     * 2160 over 1080 with a range of 5000 gives page 3 and total 5. Total is never less than page.
     */
    public ReadProgressEntity getReadProgress() {
        ReadProgressEntity e = new ReadProgressEntity();
        float progress = 0, page = 0, total = 0;
        if (viewListener.getPageTransition() == 0) {
            progress = getScrollY() / getTotalH();
            page = Math.round((getScrollY() / viewListener.getPageHeight()) + 1);
            total = Math.round(getTotalH() / viewListener.getPageHeight());
            if (total < page) {
                total = page;
            }
        } else {
            progress = getScrollX() / getTotalW();
            page = (int) (getScrollX() / viewListener.getPageWidth() + 1);
            total = (int) Math.ceil(getTotalW() / viewListener.getPageWidth());
            if (page > total) {
                total = page;
            }
        }
        e.chapIndex = index;
        e.percent = progress;
        e.page = (int) page;
        e.total = (int) total;
        return e;
    }

    /**
     * Fraction up to the end of the visible page, for example (3000 + 1920) / 9600 = 0.5125.
     */
    public float getHistoryProgress() {
        float progress = 0;
        if (viewListener.getPageTransition() == 0) {
            progress = (getScrollY() + viewListener.getPageHeight()) / getTotalH();
        } else {
            progress = (getScrollX() + viewListener.getPageWidth()) / getTotalW();
        }
        return progress;
    }

    public void setThemeMode(int themeMode, boolean isNight) {
        isDrawing = true;
        exec("javascript:RD.setThemeMode('" + themeMode + "','" + isNight + "');");
    }

    public void setChinese(boolean isChinese) {
        isDrawing = true;
        exec("javascript:RD.setChinese('" + isChinese + "');");
    }

    /**
     * The size is scaled by 125/36 before sending, so 18 becomes 62.5. isBefore makes the next
     * scrollEnd jump to the chapter end.
     */
    public void setTextSize(int textSize, int lineHeight, boolean isBefore) {
        this.isBefore = isBefore;
        isDrawing = true;
        exec("javascript:RD.setTextSizeNew('" + ((textSize * 125f) / 36) + "','" + lineHeight + "');");
    }

    public void prepareSpeakingContent(int address) {
        // Uses exec, so it waits only for page load, while the scroll and show speech calls below
        // wait for the layout.
        exec("javascript:RD.prepareSpeakingContentNew('" + address + "');");
    }

    public void prepareSpeakingNext(int address) {
        exec("javascript:RD.prepareSpeakingNextNew('" + address + "');");
    }

    public void scrollLastSpeaking(int scrollOffX, int anchor) {
        execReady("javascript:RD.scrollLastSpeaking('" + scrollOffX + "','" + anchor + "');");
    }

    public void scrollLastChapSpeaking(int anchor) {
        execReady("javascript:RD.scrollLastChapSpeaking('" + anchor + "');");
    }

    public void scrollNextSpeaking(int scrollOffX, int anchor) {
        execReady("javascript:RD.scrollNextSpeaking('" + scrollOffX + "','" + anchor + "');");
    }

    public void scrollNextChapSpeaking(int anchor) {
        execReady("javascript:RD.scrollNextChapSpeaking('" + anchor + "');");
    }

    public void showSpeakingContent(int address, int anchor) {
        execReady("javascript:RD.showSpeakingContentNew('" + address + "','" + anchor + "');");
    }

    public void replaceImageUrl(String src, String dst) {
        // The image swap waits for the layout, but the cover and poster swaps below only wait for
        // page load.
        execReady("javascript:RD.replaceImageUrl('" + escapeJs(src) + "','" + escapeJs(dst) + "');");
    }

    public void replaceCoverUrl(String url) {
        exec("javascript:RD.replaceCoverUrl('" + escapeJs(url) + "');");
    }

    public void replaceVideoPoster(String src, String dst) {
        exec("javascript:RD.replaceVideoPoster('" + escapeJs(src) + "','" + escapeJs(dst) + "');");
    }

    public void gotoSearchResult(int scrollOffX, int address, String content, int anchor) {
        execReady("javascript:RD.gotoSearchResultNew('" + scrollOffX + "','" + address + "','" + escapeJs(content) + "','" + anchor + "');");
    }

    public void showNoteSelection(String startIndex, String endIndex) {
        execReady("javascript:RD.showNoteSelection('" + escapeJs(startIndex) + "','" + escapeJs(endIndex) + "');");
    }

    public void gotoNoteResult(int offx, int offy, int scrollX_, int scrollY_, String content, int color) {
        // Line breaks are stripped before escaping, so the page receives the content on one line.
        execReady("javascript:RD.gotoNoteResult('" + offx + "','" + offy + "','" + scrollX_ + "','" + scrollY_ + "','" + escapeJs(content.replace("\r", "").replace("\n", "")) + "','" + color + "');");
    }

    public void moveSelection(int offx, int offy, int anchor) {
        execReady("javascript:RD.moveSelection('" + offx + "','" + offy + "','" + anchor + "');");
    }

    public void upSelection(int offx, int offy, int anchor) {
        execReady("javascript:RD.upSelection('" + offx + "','" + offy + "','" + anchor + "');");
    }

    /**
     * The parameter hides the chapter index field, so index here is only a colour type; any value
     * outside 1 to 5, such as 0, becomes 1.
     */
    public void setUnderLine(String id, int index, boolean isMove) {
        if (index != 1 && index != 2 && index != 3 && index != 4 && index != 5) {
            index = 1;
        }
        exec("javascript:RD.setUnderLine('" + escapeJs(id) + "','" + index + "','" + isMove + "');");
    }

    public void deleteSelection(String anchor) {
        exec("javascript:RD.deleteSelection('" + escapeJs(anchor) + "');");
    }

    public void resumeBookNote(SelectionEntity selection) {
        int index = selection.colorType;
        if (index != 1 && index != 2 && index != 3 && index != 4 && index != 5) {
            index = 1;
        }
        // The colour type is limited to 1 to 5 the same way; the last argument tells the page
        // whether the note text is empty.
        exec("javascript:RD.resumeBookNoteNew('" + selection.id + "','" + selection.startP + "','" + selection.start + "','" + selection.endP + "','" + selection.end + "','" + index + "','" + TextUtils.isEmpty(selection.content) + "');");
    }

    public void setPageTransition(int pageTransition, int textSize, boolean isBefore) {
        this.isBefore = isBefore;
        isDrawing = true;
        // Example with size 18: 62.5 becomes 62.51 for a paging transition and 62.49 for vertical
        // mode.
        float leading = textSize * 125f / 36f + (pageTransition > 0 ? 0.01f : -0.01f);
        exec("javascript:RD.setPageTransitionNew('" + pageTransition + "','" + leading + "');");
    }

    /**
     * The range is returned as a float, so the divisions that use it are floating point and not
     * integer division.
     */
    public float getTotalH() {
        return computeVerticalScrollRange();
    }

    public float getTotalW() {
        return computeHorizontalScrollRange();
    }
}
