package com.school.reader.online;

import android.app.Activity;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.alrovia.bean.BookBean;
import java.util.ArrayList;

/**
 * 全本在线阅读 部分自定义_章节浏览
 *
 */
public class EpubReaderOnlineSubChapter extends RelativeLayout {

    private Activity mContext;

    /**
     * Keyed by chapter index; neighbours are looked up at key plus or minus one.
     */
    private SparseArray<EpubReaderItem> readViews;

    //临时章节
    private ArrayList<ChapOnlineEntity> chapList = new ArrayList<ChapOnlineEntity> ();

    private BookBean bookBean;
    private String bookId;
    /**
     * flingChap changes this by one each time a page fully crosses the screen.
     */
    public int flingIndex;

    /**
     * [0] is screen width and [1] height, in the same pixels as the margins.
     */
    private int[] screenInt;

    /**
     * Pixels moved per animation step by the fullPage methods.
     */
    private float dis;


    private ReadSettingEntity readSetting = new ReadSettingEntity();

    private String coverUrl;
    private String bookDir;

    private boolean isApp;

    /**
     * Page shown after the last chapter.
     */
    private EpubReaderEnd endView;


    private TextView tv_bookname, tv_chaptername, tv_title_info_chap, tv_title_info_section;



    /**
     * Moves the page at index and one neighbour vertically by nextPx, keeping them one screen
     * height apart. px is not read. Any exception, such as get(-1) on an empty chapList, is
     * printed and the drag is dropped.
     */
    public void flingChap(int index, float px, float nextPx) {
        try {
            // When checkScrollBuy returns true the drag is consumed and no page moves.
            if (checkScrollBuy(index, nextPx)) {
                return;
            }

            EpubReaderItem thisInfo = readViews.get(index);

            // Scroll mode only (pageTransition 0). A positive nextPx drags content down, a
            // negative one up, and zero moves nothing.
            if (thisInfo != null && readSetting.pageTransition == 0 && nextPx > 0) {
                if (thisInfo.topMargin >= 0) {
                    EpubReaderItem nextInfo = readViews.get(index - 1);
                    if (nextInfo != null) {
                        // The float sum is truncated toward zero, so topMargin 0 plus a 0.7 px
                        // drag stays at 0 and nothing visibly moves.
                        int thisTop = (int) (thisInfo.topMargin + nextPx);
                        if (thisTop > screenInt[1]) {
                            thisTop = screenInt[1];
                            // At the clamp the previous page sits at top 0 and covers the screen,
                            // so the tracked index steps back exactly once.
                            flingIndex--;
                        }
                        int nextTop = thisTop - screenInt[1];
                        thisInfo.setLayout(thisTop, 0, screenInt[0], screenInt[1]);
                        nextInfo.setLayout(nextTop, 0, screenInt[0], screenInt[1]);
                    }
                } else {
                    EpubReaderItem nextInfo = readViews.get(index + 1);
                    if (nextInfo != null) {
                        int thisTop = (int) (thisInfo.topMargin + nextPx);
                        if (thisTop > 0) {
                            thisTop = 0;
                        }
                        int nextTop = screenInt[1] + thisTop;
                        thisInfo.setLayout(thisTop, 0, screenInt[0], screenInt[1]);
                        nextInfo.setLayout(nextTop, 0, screenInt[0], screenInt[1]);
                    } else {
                        // Reaching here means no view is loaded for index + 1. Only when this page
                        // is the last chapter in chapList does the drag pass to the end view;
                        // otherwise nothing moves.
                        if ((thisInfo.getChapIndex()+1) <= chapList.get(chapList.size() - 1).chapIndex) {

                        } else {
                            flingEnd(nextPx);
                        }
                    }
                }
            } else if (thisInfo != null && readSetting.pageTransition == 0 && nextPx < 0) {
                if (thisInfo.topMargin <= 0) {
                    EpubReaderItem nextInfo = readViews.get(index + 1);
                    if (nextInfo != null) {
                        int thisTop = (int) (thisInfo.topMargin + nextPx);
                        if (thisTop < -screenInt[1]) {
                            thisTop = -screenInt[1];
                            // With height 1920, topMargin -1800 and nextPx -200 give -2000,
                            // clamped to -1920; the next page lands at 0 and flingIndex advances.
                            flingIndex++;
                        }
                        // The following page stays flush below this one: top -700 on a 1920 px
                        // screen puts it at 1220.
                        int nextTop = screenInt[1] + thisTop;
                        thisInfo.setLayout(thisTop, 0, screenInt[0], screenInt[1]);
                        nextInfo.setLayout(nextTop, 0, screenInt[0], screenInt[1]);
                    } else {
                        if ((thisInfo.getChapIndex()+1) <= chapList.get(chapList.size() - 1).chapIndex) {

                        } else {
                            flingEnd(nextPx);
                        }
                    }
                } else {
                    EpubReaderItem nextInfo = readViews.get(index - 1);
                    if (nextInfo != null) {
                        int thisTop = (int) (thisInfo.topMargin + nextPx);
                        if (thisTop < 0) {
                            thisTop = 0;
                        }
                        int nextTop = thisTop - screenInt[1];
                        thisInfo.setLayout(thisTop, 0, screenInt[0], screenInt[1]);
                        nextInfo.setLayout(nextTop, 0, screenInt[0], screenInt[1]);
                    }
                }
            }
        } catch (Exception e) {e.printStackTrace();}
    }



    /**
     * Settles the end view after release. At or past half width it leaves to the right, between 0
     * and half it snaps to 0, and left of 0 it returns to 0. The last chapter page always sits one
     * width left of the end view. Returns true when that page's view or the end view is missing.
     */
    private boolean fullPageEnd() {
        try {
            int index = chapList.get(chapList.size() - 1).chapIndex;
            EpubReaderItem thisInfo = readViews.get(index);
            if (thisInfo != null && endView != null) {
                boolean isPageFinish = false;

                if (endView.leftMargin >= screenInt[0] / 2) {
                    int thisLeftMargin = (int) (endView.leftMargin + dis);
                    if (thisLeftMargin > screenInt[0]) {
                        thisLeftMargin = screenInt[0];
                        isPageFinish = true;
                    }
                    int nextLeftMargin = (thisLeftMargin - screenInt[0]);
                    endView.initLayout(0, thisLeftMargin, screenInt[0], screenInt[1]);
                    thisInfo.setLayout(0, nextLeftMargin, screenInt[0], screenInt[1]);
                } else if (endView.leftMargin > 0 && endView.leftMargin < screenInt[0] / 2) {
                    int thisLeftMargin = (int) (endView.leftMargin - dis);
                    if (thisLeftMargin < 0) {
                        thisLeftMargin = 0;
                        isPageFinish = true;
                    }
                    int nextLeftMargin = thisLeftMargin - screenInt[0];
                    endView.initLayout(0, thisLeftMargin, screenInt[0], screenInt[1]);
                    thisInfo.setLayout(0, nextLeftMargin, screenInt[0], screenInt[1]);
                } else if (endView.leftMargin < 0) {
                    int thisLeftMargin = (int) (endView.leftMargin + dis);
                    if (thisLeftMargin > 0) {
                        thisLeftMargin = 0;
                        isPageFinish = true;
                    }
                    int nextLeftMargin = thisLeftMargin - screenInt[0];
                    endView.initLayout(0, thisLeftMargin, screenInt[0], screenInt[1]);
                    thisInfo.setLayout(0, nextLeftMargin, screenInt[0], screenInt[1]);
                }
                return isPageFinish;
            } else {
                return true;
            }
        } catch (Exception e) {e.printStackTrace();return true;}
    }

    /**
     * One step of the horizontal release animation, moving by dis. Returns true once a page
     * reaches 0 or a full width away, or when the end view finishes. Any exception also returns
     * true, so a caller stepping until true stops.
     */
    private boolean fullPageChap(EpubReaderItem thisInfo) {
        try {
            boolean isPageFinish = false;
            // Half the width decides direction. At or past it the page finishes leaving to the
            // right and the previous page follows; below it the page snaps back to 0. With width
            // 1080 the cut is 540.
            if (thisInfo.leftMargin >= screenInt[0] / 2) {
                EpubReaderItem nextInfo = readViews.get(thisInfo.getChapIndex()-1);
                int thisLeftMargin = (int) (thisInfo.leftMargin + dis);
                if (thisLeftMargin > screenInt[0]) {
                    thisLeftMargin = screenInt[0];
                    isPageFinish = true;
                }
                int nextLeftMargin = thisLeftMargin - screenInt[0];
                thisInfo.setLayout(0, thisLeftMargin, screenInt[0], screenInt[1]);
                nextInfo.setLayout(0, nextLeftMargin, screenInt[0], screenInt[1]);
            } else if (thisInfo.leftMargin > 0 && thisInfo.leftMargin < screenInt[0] / 2) {
                EpubReaderItem nextInfo = readViews.get(thisInfo.getChapIndex()-1);
                int thisLeftMargin = (int) (thisInfo.leftMargin - dis);
                if (thisLeftMargin < 0) {
                    thisLeftMargin = 0;
                    isPageFinish = true;
                }
                int nextLeftMargin = thisLeftMargin - screenInt[0];
                thisInfo.setLayout(0, thisLeftMargin, screenInt[0], screenInt[1]);
                nextInfo.setLayout(0, nextLeftMargin, screenInt[0], screenInt[1]);
            } else if (thisInfo.leftMargin < 0 && thisInfo.leftMargin > -screenInt[0] / 2) {
                EpubReaderItem nextInfo = readViews.get(thisInfo.getChapIndex()+1);
                if (nextInfo != null) {
                    int thisLeftMargin = (int) (thisInfo.leftMargin + dis);
                    if (thisLeftMargin > 0) {
                        thisLeftMargin = 0;
                        isPageFinish = true;
                    }
                    int nextLeftMargin = screenInt[0] + thisLeftMargin;
                    thisInfo.setLayout(0, thisLeftMargin, screenInt[0], screenInt[1]);
                    nextInfo.setLayout(0, nextLeftMargin, screenInt[0], screenInt[1]);
                } else {
                    // With no following view, only the last chapter in chapList hands the step to
                    // the end view; otherwise the step returns false without moving.
                    if ((thisInfo.getChapIndex()+1) <= chapList.get(chapList.size() - 1).chapIndex) {

                    } else {
                        isPageFinish = fullPageEnd();
                    }
                }
            } else if (thisInfo.leftMargin <= -screenInt[0] / 2) {
                EpubReaderItem nextInfo = readViews.get(thisInfo.getChapIndex()+1);
                if (nextInfo != null) {
                    int thisLeftMargin = (int) (thisInfo.leftMargin - dis);
                    if (thisLeftMargin < -screenInt[0]) {
                        thisLeftMargin = -screenInt[0];
                        isPageFinish = true;
                    }
                    int nextLeftMargin = screenInt[0] + thisLeftMargin;
                    thisInfo.setLayout(0, thisLeftMargin, screenInt[0], screenInt[1]);
                    nextInfo.setLayout(0, nextLeftMargin, screenInt[0], screenInt[1]);
                } else {
                    if ((thisInfo.getChapIndex()+1) <= chapList.get(chapList.size() - 1).chapIndex) {

                    } else {
                        isPageFinish = fullPageEnd();
                    }
                }
            }
            return isPageFinish;
        } catch (Exception e) {e.printStackTrace();return true;}
    }

    /**
     * Always finishes toward the next page: a page right of 0 slides left to 0, and one left of 0
     * slides on to minus one width.
     */
    private boolean fullPageChapNext(EpubReaderItem thisInfo) {
        try {
            boolean isPageFinish = false;

            if (thisInfo.leftMargin > 0) {
                EpubReaderItem nextInfo = readViews.get(thisInfo.getChapIndex()-1);
                int thisLeftMargin = (int) (thisInfo.leftMargin - dis);
                if (thisLeftMargin < 0) {
                    thisLeftMargin = 0;
                    isPageFinish = true;
                }
                int nextLeftMargin = thisLeftMargin - screenInt[0];
                thisInfo.setLayout(0, thisLeftMargin, screenInt[0], screenInt[1]);
                nextInfo.setLayout(0, nextLeftMargin, screenInt[0], screenInt[1]);
            } else if (thisInfo.leftMargin < 0) {
                EpubReaderItem nextInfo = readViews.get(thisInfo.getChapIndex()+1);
                if (nextInfo != null) {
                    int thisLeftMargin = (int) (thisInfo.leftMargin - dis);
                    if (thisLeftMargin < -screenInt[0]) {
                        thisLeftMargin = -screenInt[0];
                        isPageFinish = true;
                    }
                    int nextLeftMargin = screenInt[0] + thisLeftMargin;
                    thisInfo.setLayout(0, thisLeftMargin, screenInt[0], screenInt[1]);
                    nextInfo.setLayout(0, nextLeftMargin, screenInt[0], screenInt[1]);
                } else {
                    if ((thisInfo.getChapIndex()+1) <= chapList.get(chapList.size() - 1).chapIndex) {

                    } else {
                        isPageFinish = fullPageEndNext();
                    }
                }

            }
            return isPageFinish;
        } catch (Exception e) {e.printStackTrace();return true;}
    }

    /**
     * The end view slides left by dis until it reaches 0, pulling the last chapter page one width
     * to its left. Returns true when either view is missing.
     */
    private boolean fullPageEndNext() {
        try {
            int index = chapList.get(chapList.size() - 1).chapIndex;
            EpubReaderItem thisInfo = readViews.get(index);
            if (thisInfo != null && endView != null) {
                boolean isPageFinish = false;
                int thisLeftMargin = (int) (endView.leftMargin - dis);
                if (thisLeftMargin < 0) {
                    thisLeftMargin = 0;
                    isPageFinish = true;
                }
                int nextLeftMargin = thisLeftMargin - screenInt[0];
                endView.initLayout(0, thisLeftMargin, screenInt[0], screenInt[1]);
                thisInfo.setLayout(0, nextLeftMargin, screenInt[0], screenInt[1]);
                return isPageFinish;
            } else {
                return true;
            }
        } catch (Exception e) {e.printStackTrace();return true;}
    }

    /**
     * The end view slides right to one width while the last chapter page returns; at the clamp
     * that page sits at 1080 - 1080 = 0.
     */
    private boolean fullPageEndLast() {
        try {
            int index = chapList.get(chapList.size() - 1).chapIndex;
            EpubReaderItem thisInfo = readViews.get(index);
            if (thisInfo != null && endView != null) {
                boolean isPageFinish = false;
                int thisLeftMargin = (int) (endView.leftMargin + dis);
                if (thisLeftMargin > screenInt[0]) {
                    thisLeftMargin = screenInt[0];
                    isPageFinish = true;
                }
                int nextLeftMargin = thisLeftMargin - screenInt[0];
                endView.initLayout(0, thisLeftMargin, screenInt[0], screenInt[1]);
                thisInfo.setLayout(0, nextLeftMargin, screenInt[0], screenInt[1]);
                return isPageFinish;
            } else {
                return true;
            }
        } catch (Exception e) {e.printStackTrace();return true;}
    }


    /**
     * Always moves toward the previous page: a positive margin grows to one width, a negative one
     * grows to 0. Unlike the other steps, an exception outside the layout calls returns false.
     */
    private boolean fullPageChapLast(EpubReaderItem thisInfo) {
        try {
            if (thisInfo.leftMargin > 0) {
                EpubReaderItem nextInfo = readViews.get(thisInfo.getChapIndex()-1);
                boolean isPageFinish = false;
                int thisLeftMargin = (int) (thisInfo.leftMargin + dis);
                if (thisLeftMargin > screenInt[0]) {
                    thisLeftMargin = screenInt[0];
                    isPageFinish = true;
                }
                try {
                    int nextLeftMargin = thisLeftMargin - screenInt[0];
                    thisInfo.setLayout(0, thisLeftMargin, screenInt[0], screenInt[1]);
                    nextInfo.setLayout(0, nextLeftMargin, screenInt[0], screenInt[1]);
                } catch (Exception e) {
                    // a failed layout still reports the computed result
                }
                return isPageFinish;
            } else if (thisInfo.leftMargin < 0) {
                boolean isPageFinish = false;
                EpubReaderItem nextInfo = readViews.get(thisInfo.getChapIndex()+1);
                int thisLeftMargin = (int) (thisInfo.leftMargin + dis);
                if (thisLeftMargin > 0) {
                    thisLeftMargin = 0;
                    isPageFinish = true;
                }
                try {
                    int nextLeftMargin = screenInt[0] + thisLeftMargin;
                    thisInfo.setLayout(0, thisLeftMargin, screenInt[0], screenInt[1]);
                    nextInfo.setLayout(0, nextLeftMargin, screenInt[0], screenInt[1]);
                } catch (Exception e) {
                    // a failed layout still reports the computed result
                }
                return isPageFinish;
            } else {
                return false;
            }
        } catch (Exception e) {return false;}
    }


    private void setCurrentChapInfo(int currentIndex) {
        try {
            String[] info = getTitleInfo(currentIndex);
            tv_bookname.setText("" + info[0]);
            tv_chaptername.setText("" + info[1]);
            tv_title_info_chap.setText("" + info[0]);
            tv_title_info_section.setText("" + info[1]);

            // The second title line is hidden whenever there is no sub-heading, which is the case
            // for entries at lever 1 or below.
            if (TextUtils.isEmpty(info[1])) {
                tv_title_info_section.setVisibility(View.GONE);
            } else {
                tv_title_info_section.setVisibility(View.VISIBLE);
            }
            // History is recorded only after all four labels are set; an exception while setting
            // them skips it.
            startBookHistory(currentIndex);
        } catch (Exception e) {e.printStackTrace();}
    }

    /**
     * Returns {heading, sub-heading}; a negative index is the cover. With levers 1 "Part", 2 "Ch
     * 1", 3 "Sec", the index of "Sec" gives {"Ch 1", "Sec"} and the index of "Part" gives {"Part",
     * ""}. An index absent from chapList gives {"", ""}.
     */
    private String[] getTitleInfo(int index) {
        String[] info = {"", ""};
        try {
            if (index < 0) {
                info[0] = "封面";
                return info;
            }

            int temIndex = 0;
            ChapOnlineEntity chapInfo = null;
            // The first entry with a matching chapIndex wins.
            for (int i = 0; i < chapList.size(); i++) {
                if (index == chapList.get(i).chapIndex) {
                    temIndex = i;
                    chapInfo = chapList.get(i);
                    break;
                }
            }

            if (chapInfo != null) {
                if (chapInfo.lever > 1) {
                    int currentLever = chapInfo.lever;
                    info[1] = chapInfo.title;
                    // Walks back to the nearest earlier entry with a smaller lever; if none is
                    // found before the list start, info[0] stays "".
                    for (int i = temIndex; i > 0; i--) {
                        temIndex--;
                        chapInfo = chapList.get(temIndex);
                        if (chapInfo.lever < currentLever) {
                            info[0] = chapInfo.title;
                            break;
                        }
                        if (chapInfo.lever <= 1) {
                            break;
                        }
                    }
                } else {
                    info[0] = chapInfo.title;
                }
            }
        } catch (Exception e) {e.printStackTrace();}
        return info;
    }


    /**
     *
     * @param context   context
     * @param bookPath  本地书籍路径
     * @param bookId    bookId
     * @param coverUrl  封面路径
     */
    public void setBookInfo(Activity context, String bookPath, String bookId, BookBean bookBean, String coverUrl, ReadSettingEntity readSetting) {
        this.mContext = context;
        this.bookDir = bookPath;
        this.bookBean = bookBean;
        this.bookId = bookId;
        this.coverUrl = coverUrl;
        this.readSetting = readSetting;
        // When isApp is set, the passed readSetting is replaced by defaults, which also decides
        // pageTransition in flingChap.
        if (isApp) {
            this.readSetting = new ReadSettingEntity();
        }
    }



}
