package com.school.reader.online;

import android.app.Activity;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.RelativeLayout;
import com.alrovia.net.HttpUtil;
import com.alrovia.util.BookUtil;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.LivingResult;
import com.alrovia.util.LivingUtils;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;

public class EpubReaderOnlineSubChapter extends RelativeLayout {
    private Activity mContext;
    private LivingUtils livingUtils;
    private ReadSettingEntity readSetting = new ReadSettingEntity();
    private float[] screen;
    private int[] screenInt;
    private SparseArray<EpubReaderItem> readViews;
    private EpubReaderEnd endView;
    private String bookId;
    private int borderType = 1;
    private boolean isApp;

    /**
     * 校验返回内容加解密是否出错
     */
    private String checkHtmlError(Activity mContext, String html) {
        String errorStr = "";
        // A null html throws NullPointerException here, because a switch on a String dereferences
        // it; callers must pass a non-null value.
        switch (html){
            case "eCode:3:本地解密失败，请检查密钥和文件是否匹配": //本地解密失败
                errorStr = "章节内容加载失败，请";
                break;

            case "eCode:2:在线解密失败，请检查密钥和文件是否匹配": //在线解密失败
                errorStr = "章节内容有更新，请";
                break;
            case "eCode:1:RSA接口异常，查询密钥失败": //RSA接口异常，查询密钥失败
                errorStr = "章节内容获取失败，请";
                break;
            case "eCode:0:未知错误": //未知错误
                errorStr = "程序发生未知错误，请";
                break;
            default:
                break;
        }
        // An unrecognised html yields an empty string, which means no error. A known code gets an
        // offline hint appended when there is no network, then the reload prompt.
        if(!TextUtils.isEmpty(errorStr)){
            errorStr += !HttpUtil.checkNet(mContext) ? "联网后" : "";
            return errorStr + "点击重新加载";
        }else {
            return errorStr;
        }
    }

    /**
     * 读取书籍封底或书籍不可读时的文本
     * @param bw 宽
     * @param bh 高
     */
    private void loadEndView(int bw, int bh) {
        // The end view is built and loaded only once; later calls do nothing, so theme or network
        // changes do not reach an existing end view.
        if (endView == null) {
            endView = new EpubReaderEnd(mContext, HttpUtil.checkNet(mContext));
            endView.setReadViewListener(mReadListener);
            endView.initLayout(bw, bh, screenInt[0], screenInt[1]);
            // Index 1 puts the end view directly after the first child rather than on top of all
            // children.
            addView(endView, 1);
            if (HttpUtil.checkNet(mContext)) {
                String bgColor = "0";
                // Night mode overrides themeMode. A themeMode outside 1–3 keeps "0", matching the
                // "day-mode15" default used for local pages.
                if (readSetting.isNight) bgColor = "4";
                else {
                    switch (readSetting.themeMode) {
                        case 1:
                            bgColor = "1";
                            break;
                        case 2:
                            bgColor = "2";
                            break;
                        case 3:
                            bgColor = "3";
                            break;
                    }
                }
                String flipType = "scroll";
                if (readSetting.pageTransition != 0) flipType = "slide";
                String urlend = URL.readEnd + "bookId=" + bookId + "&bgColorType=" + bgColor+"&flipType="+flipType;
                endView.loadUrl(urlend);
                endView.initComment(bookId);
            } else {
                String html = ToolsUtil.readAsset(mContext.getResources().getAssets(), "read/muban_end.html");
                String actualUrlPath = ToolsUtil.isGlobalFileDownloadComplete(mContext, URL.STYLESHEET);
                // The downloaded stylesheet is preferred. The bundled asset copy is the fallback,
                // and either path replaces the template's remote URL.
                if (!TextUtils.isEmpty(actualUrlPath)) {
                    html = html.replace(URL.STYLESHEET, "file://" + actualUrlPath);
                }else if (!HttpUtil.checkNet(mContext)) {
                    actualUrlPath = ToolsUtil.copyAssetCSSFile(mContext, URL.STYLESHEET, "css/stylesheet.css");
                    html = html.replace(URL.STYLESHEET, "file://" + actualUrlPath);
                }
                actualUrlPath = ToolsUtil.isGlobalFileDownloadComplete(mContext, URL.MArt);
                if (!TextUtils.isEmpty(actualUrlPath)) {
                    html = html.replace(URL.MArt, "file://" + actualUrlPath);
                } else if (!HttpUtil.checkNet(mContext)) {
                    actualUrlPath = ToolsUtil.copyAssetCSSFile(mContext, URL.MArt, "css/M-Art.css");
                    html = html.replace(URL.MArt, "file://" + actualUrlPath);
                }
                String sw = DensityUtil.px2dip(mContext, screen[0]) + "px";
                String sh = DensityUtil.px2dip(mContext, screen[1]) + "px";
                html = html.replace("mWidth", sw).replace("mHeight", sh);
                String theme = "day-mode15";
                if (readSetting.isNight) {
                    theme = "night-mode";
                } else {
                    switch (readSetting.themeMode) {
                        case 1:
                            theme = "day-mode17";
                            break;
                        case 2:
                            theme = "day-mode18";
                            break;
                        case 3:
                            theme = "day-mode19";
                            break;
                    }
                }
                html = html.replace("day-mode15", theme);
                endView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
            }

        }
    }

    /**
     * 添加章节view
     *
     * @param chap     章节
     * @param chapView 章节view，为空时新建
     * @param bw       宽
     * @param bh       高
     * @param sp       字体大小
     */
    public EpubReaderItem loadChap(ChapOnlineEntity chap, EpubReaderItem chapView, int bw, int bh, float sp) {
        // A null chapter returns null without creating, reusing or registering any view.
        if (chap == null) return null;
        if (chapView == null) {
            chapView = new EpubReaderItem(mContext, chap.chapIndex, sp);
            chapView.setReadViewListener(mReadListener);
            chapView.initLayout(bw, bh, screenInt[0], screenInt[1]);
            // The first chapter view becomes child 0; later ones are inserted at index 1, after
            // that first child.
            if (getChildCount() > 0)
                addView(chapView, 1);
            else
                addView(chapView);
        } else {
            chapView.resetView(chap.chapIndex, sp);
            chapView.initLayout(bw, bh, screenInt[0], screenInt[1]);
        }
        readViews.put(chap.chapIndex, chapView);
        String html = ToolsUtil.readAsset(mContext.getResources().getAssets(), "read/muban_chapter.html");
        String actualUrlPath;
        if (isApp) {
            actualUrlPath = ToolsUtil.isGlobalFileDownloadComplete(mContext, URL.MArt);
            if (!TextUtils.isEmpty(actualUrlPath)) {
                html = html.replace(URL.MArt, "file://" + actualUrlPath);
            } else if (!HttpUtil.checkNet(mContext)) {
                actualUrlPath = ToolsUtil.copyAssetCSSFile(mContext, URL.MArt, "css/M-Art.css");
                html = html.replace(URL.MArt, "file://" + actualUrlPath);
            }
            // The app layout uses only M-Art and strips the stylesheet link; the other layout does
            // the reverse.
            html = html.replace(URL.STYLESHEET, "");
        } else {
            actualUrlPath = ToolsUtil.isGlobalFileDownloadComplete(mContext, URL.STYLESHEET);
            if (!TextUtils.isEmpty(actualUrlPath)) {
                html = html.replace(URL.STYLESHEET, "file://" + actualUrlPath);
            } else if (!HttpUtil.checkNet(mContext)) {
                actualUrlPath = ToolsUtil.copyAssetCSSFile(mContext, URL.STYLESHEET, "css/stylesheet.css");
                html = html.replace(URL.STYLESHEET, "file://" + actualUrlPath);
            }
            html = html.replace(URL.MArt, "");
        }
        String sw = DensityUtil.px2dip(mContext, screen[0]) + "px";
        String sh = DensityUtil.px2dip(mContext, screen[1]) + "px";
        // chap.title must not be null, because String.replace throws NullPointerException on a
        // null replacement.
        html = html.replace("pWidth", sw).replace("pHeight", sh).replace("mWidth", sw).replace("mHeight", sh).replace("mTitle", chap.title);
        if (readSetting.pageTransition != 0) {
            // Paged transitions lay the body out as CSS columns one screen wide in dip, with a
            // 32px gap, so each column is one page.
            String column = "-webkit-column-gap: 32px; -webkit-column-width: " + DensityUtil.px2dip(mContext, screen[0]) + "px;";
            // This injection depends on the template containing "-webkit-user-select: none;". The
            // token survives this replacement, so the font-size injection below still finds it.
            html = html.replace("-webkit-user-select: none;", "-webkit-user-select: none; " + column);
        }
        String theme = "day-mode15";
        if (readSetting.isNight) theme = "night-mode";
        else {
            switch (readSetting.themeMode) {
                case 1:
                    theme = "day-mode17";
                    break;
                case 2:
                    theme = "day-mode18";
                    break;
                case 3:
                    theme = "day-mode19";
                    break;
            }
        }
        html = html.replace("day-mode15", theme);
        // textSize 36 gives 125%; for example, textSize 18 gives 62.5%.
        float scaleRate = readSetting.textSize * 125.0F / 36.0F;
        html = html.replace("-webkit-user-select: none;", "-webkit-user-select: none;font-size: "+scaleRate+"%;");
        chapView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        if (!TextUtils.isEmpty(chap.innerHtml)) {
            String html2 = chap.innerHtml;
            if (readSetting.isChineseBig) html2 = BookUtil.jChineseConvertor_s2t(html2);
            // The second flag is true only when chapIndex is below getFirstChapIndex(). Border
            // type applies only outside the app layout, which gets 0.
            chapView.setbodyHtml(html2, !(chap.chapIndex >= getFirstChapIndex()), chap.isTitleFullScreen, !isApp ? borderType : 0);
        } else if (!chap.loading) {
            downloadChap(chapView, chap);
        }
        return chapView;
    }

    /**
     * 实时讲座，监听状态
     */
    public void initLiving(Activity mContext) {
        // Without a bookId no listener is registered and livingUtils stays unset.
        if (bookId != null) {
            livingUtils = new LivingUtils(this.mContext, bookId, "1");
            livingUtils.setiLivingNotify(new LivingUtils.ILivingNotify() {

                @Override
                public void statusChanged(LivingResult result) {
                    // A null status result is ignored.
                    if (result == null) {
                        return;
                    }
                    if (result.Status == 0) {
                    } else if (result.Status == 1) {
                    }

                }

                @Override
                public void statusClose() {
                }
            });
        }
    }
}
