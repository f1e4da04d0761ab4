package com.alrovia.util;
import android.text.TextUtils;
import com.alrovia.SCApplication;
import com.alrovia.bookeditor.ArticleEntity;
import com.alrovia.bookeditor.BookEntity;
import com.alrovia.bookeditor.MusicEntity;
import com.alrovia.bookeditor.MusicMode;
import com.alrovia.bookeditor.TextAreaBean;
import com.alrovia.bookeditor.VideoInfo;
import com.alrovia.bookeditor.WebEntity;
import com.alrovia.bookeditor.live.LiveDetailInfo;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Static helpers that parse JSON responses and text or style strings into the app's entity and bean types.
public class ParserJson {

    public static String JSEscape(String js) {
        // Null or empty input gives "". Otherwise line breaks are dropped and quote, comma and
        // parentheses become numeric entities, so "a,(b)" turns into "a&#44;&#40;b&#41;".
        if (TextUtils.isEmpty(js)) return "";
        js = js.replace("\n", "");
        js = js.replace("\r", "");
        js = js.replace("'", "&#39;");
        js = js.replace(",", "&#44;");
        js = js.replace("(", "&#40;");
        js = js.replace(")", "&#41;");
        return js;
    }

    /**
     * 网页内容解析
     */
    public static WebEntity GetHtmlContent(String result) {
        WebEntity wModel = new WebEntity();
        try {
            JSONObject object = new JSONObject(result);
            if (object.has("html")) {
                JSONObject jHtml = object.getJSONObject("html");
                wModel.title = jHtml.getString("title");
                wModel.url = jHtml.getString("srcUrl");
                String str = jHtml.getString("content");
                // The content is re-encoded with the platform default charset and decoded as UTF-8
                // before escaping.
                wModel.html = new String(str.getBytes(), "UTF-8");
                wModel.html = JSEscape(wModel.html);
                wModel.author = jHtml.getString("author");
                wModel.date = jHtml.getString("publishTime");
                try {
                    // Boolean.valueOf gives true only for "true" in any case. A missing key leaves
                    // the field unchanged.
                    wModel.isSelfQuote = Boolean.valueOf(jHtml.getString("isSelfQuote"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (jHtml.has("organization")) wModel.organization = jHtml.getString("organization");
                // imgList is required. Without it the whole method returns null, even though the
                // other fields were already filled.
                JSONArray jImg = jHtml.getJSONArray("imgList");
                String url1;
                // Each kept URL is appended with a trailing comma, for example "a.jpg,b.jpg,".
                wModel.images = "";
                for (int i = 0; i < jImg.length(); i++) {
                    try {
                        url1 = jImg.getString(i);
                        // The tag runs from the last "/" up to the last ".", so
                        // ".../pic_640_480.jpg" gives "/pic_640_480" and splits into width 640 and
                        // height 480. A URL without a dot after its last slash, or with
                        // non-numeric size parts, throws here and falls through to the catch, so
                        // that image is kept.
                        String imgTag = url1.substring(url1.lastIndexOf("/"), url1.lastIndexOf("."));
                        String[] diff = imgTag.split("_");
                        if (diff.length >= 3) {
                            // skip images whose name encodes a size below 320x240
                            String width = diff[diff.length - 2];
                            String height = diff[diff.length - 1];
                            if (Integer.parseInt(width) < 320 || Integer.parseInt(height) < 240) {
                                continue;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    wModel.images += jImg.getString(i) + ",";
                }
            }
            // Input without an "html" key still returns an empty WebEntity. Null comes back only
            // when parsing fails.
            return wModel;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 发布视频书返回结果
     */
    public static String[] getPublishVideo(String result, VideoInfo video) {
        // Returns null for empty input. Otherwise it returns [result code, msg], where msg is set
        // only for -1. A missing "result" key leaves both entries null.
        if (result == null || "".equals(result)) return null;
        String[] isCurrent = new String[2];
        try {
            JSONObject object = new JSONObject(result);
            int r = object.getInt("result");
            isCurrent[0] = String.valueOf(r);
            if (r == -1) isCurrent[1] = object.getString("msg");
            if (r == 1) {
                // If ebookId is missing when the result is 1, the code slot already holds "1" but
                // the video is not marked published.
                video.ebookId = String.valueOf(object.getInt("ebookId"));
                video.isPublish = true;
                video.IsComplete = 1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isCurrent;
    }

    /**
     * 发布文章书返回结果
     */
    public static String[] getPublishArticle(String result, ArticleEntity epub) {
        // Same contract as getPublishVideo: null for empty input, [code, msg] otherwise, with msg
        // only for -1.
        if (result == null || "".equals(result)) return null;
        String[] isCurrent = new String[2];
        try {
            JSONObject object = new JSONObject(result);
            int r = object.getInt("result");
            isCurrent[0] = String.valueOf(r);
            if (r == -1) isCurrent[1] = object.getString("msg");
            if (r == 1) {
                epub.ebookId = String.valueOf(object.getInt("ebookId"));
                epub.isPublish = true;
                epub.IsComplete = 1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isCurrent;
    }

    /**
     * 发布编辑器，图文书返回结果，属性设置结果
     */
    public static String[] getPublishResult(String result, BookEntity epub) {
        // Same contract as getPublishVideo, applied to a BookEntity.
        if (result == null || "".equals(result)) return null;
        String[] isCurrent = new String[2];
        try {
            JSONObject object = new JSONObject(result);
            int r = object.getInt("result");
            isCurrent[0] = String.valueOf(r);
            if (r == -1) isCurrent[1] = object.getString("msg");
            if (r == 1) {
                epub.ebookId = String.valueOf(object.getInt("ebookId"));
                epub.isPublish = true;
                epub.IsComplete = 1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isCurrent;
    }


    /**
     * 视频书的json
     */
    public static ArrayList<VideoInfo> getMakerVideos(String result) {
        ArrayList<VideoInfo> datas = new ArrayList<VideoInfo>();
        // Unlike the sibling list parsers, this one returns null for empty input, a missing
        // "tempBooks" key, or any missing required field. It returns an empty list only when the
        // array itself is empty.
        if (TextUtils.isEmpty(result)) return null;
        try {
            JSONObject object = new JSONObject(result);
            if (object.has("tempBooks")) {
                JSONArray array = object.getJSONArray("tempBooks");
                if (array == null || array.length() <= 0) return datas;
                for (int i = 0; i < array.length(); i++) {
                    JSONObject info = array.getJSONObject(i);
                    VideoInfo video = new VideoInfo();
                    video.bookId = info.getString("tempBookId");
                    video.ebookId = String.valueOf(info.getInt("ebookId"));
                    video.videoName = info.getString("name");
                    // A JSON null read through getString arrives as the text "null", which is
                    // blanked here.
                    if (video.videoName != null && video.videoName.equals("null"))
                        video.videoName = "";
                    try {
                        video.originalUrl = info.getString("originalUrl");
                        // A missing originalUrl also skips the isGlobalTuiJian read in the same
                        // try block.
                        video.isGlobalTuiJian = info.getInt("isGlobalTuiJian");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The server sends seconds and the field holds milliseconds, so 90 becomes
                    // 90000. The product is an int, so values above 2147483 seconds wrap around.
                    video.duration = info.getInt("videoDuration") * 1000;
                    video.url = info.getString("videoUrl");
                    if (video.url != null && video.url.equals("null")) video.url = "";
                    video.poster = info.getString("videoPic");

                    String draftTime = info.getString("drafttime");
                    long current = System.currentTimeMillis();
                    // An unparsable drafttime falls back to the current time. The pattern is read
                    // in the default time zone.
                    try {
                        current = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(draftTime).getTime();
                    } catch (Exception e) {
                    }
                    video.curTime = current;
                    video.readnum = info.getInt("readnum");
                    video.IsComplete = info.getInt("IsComplete");
                    if (info.getInt("IsComplete") == 1 || info.getInt("IsComplete") == 2)
                        video.isPublish = true;
                    try {
                        /*视频的隐私设置*/
                        SharedUtil.setPublishSetting(SCApplication.appcontext, info.getString("viewRight"), info.getInt("price"), info.getString("password"),
                                info.getString("musicUrl"), info.getString("musicName"), "", "", video.bookId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    datas.add(video);
                }
                return datas;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 直播书的json
     */
    public static ArrayList<LiveDetailInfo> getMakerLives(String result, String uid) {
        ArrayList<LiveDetailInfo> datas = new ArrayList<LiveDetailInfo>();
        // A missing required field in any item ends the loop. The items parsed before it are still
        // returned.
        if (result == null || "".equals(result)) return datas;
        try {
            JSONObject object = new JSONObject(result);
            if (object.has("tempBooks")) {
                JSONArray array = object.getJSONArray("tempBooks");
                if (array == null || array.length() <= 0) return datas;
                for (int j = 0; j < array.length(); j++) {
                    JSONObject info = array.getJSONObject(j);
                    LiveDetailInfo live = new LiveDetailInfo();
                    String liveRecord = info.getString("videoUrl");
                    live.setLiveRecordUrl(liveRecord);
                    if (TextUtils.isEmpty(liveRecord)) {
                        live.setLiveState(0);
                    } else {
                        if (liveRecord.startsWith("rtmp")) {
                            // lives that are currently streaming are left out of the list
                            live.setLiveState(1);
                            continue;
                        } else {
                            live.setLiveState(2);
                        }
                    }
                    try {
                        live.isGlobalTuiJian = info.getInt("isGlobalTuiJian");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // uid is parsed once per item. A non-numeric uid throws on the first kept
                    // item, so the list comes back empty or holds only what came before.
                    live.setAuthorId(Integer.parseInt(uid));
                    live.setEbookId(info.getInt("ebookId"));
                    live.setPlayCount(info.getInt("readnum"));
                    live.setName(info.getString("name"));
                    live.setLiveRecordPic(info.getString("videoPic"));
                    live.setLiveRecordDuration(info.getInt("videoDuration"));
                    live.setPublishTime(info.getString("publishtime"));
                    datas.add(live);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return datas;
    }

    /**
     * 文章书的json
     */
    public static ArrayList<ArticleEntity> getMakerArticles(String result) {
        ArrayList<ArticleEntity> datas = new ArrayList<ArticleEntity>();
        if (TextUtils.isEmpty(result)) return datas;
        try {
            JSONObject object = new JSONObject(result);
            if (object.has("tempBooks")) {
                JSONArray array = object.getJSONArray("tempBooks");
                if (array == null || array.length() <= 0) return datas;
                for (int i = 0; i < array.length(); i++) {
                    JSONObject info = array.getJSONObject(i);
                    ArticleEntity article = new ArticleEntity();
                    article.bookId = info.getString("tempBookId");
                    article.ebookId = String.valueOf(info.getInt("ebookId"));
                    article.articleName = info.getString("name");
                    if (article.articleName != null && article.articleName.equals("null"))
                        article.articleName = "";
                    article.titleHtml = info.getString("intro");
                    article.version = info.getInt("tempCatalogVersion");
                    String epubUrls = info.getString("epubUrl");
                    // Removes every "_online" occurrence, so "book_online.epub" becomes
                    // "book.epub".
                    epubUrls = epubUrls.replace("_online", "");
                    article.url = epubUrls;
                    article.imageUrls = info.getString("imageUrls");
                    // tagIds keeps the JSON array text, for example "[3,5]". The publish setting
                    // below receives it as "3,5" with the brackets stripped.
                    article.tagIds = info.getJSONArray("tagIds").toString();
                    article.IsComplete = info.getInt("IsComplete");
                    // These four reads share one try block. The first missing key silently skips
                    // the ones after it and leaves their defaults.
                    try {
                        article.bookType = info.getString("bookType");
                        article.originalUrl = info.getString("originalUrl");
                        article.isGlobalTuiJian = info.getInt("isGlobalTuiJian");
                        article.summary = info.getString("summary");
                    } catch (Exception e) {
                    }
                    article.drafttime = info.getString("drafttime");
                    try {
                        // If drafttime cannot be parsed, curTime keeps its default. This differs
                        // from the video parser, which falls back to the current time.
                        article.curTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(article.drafttime).getTime();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    article.readnum = info.getInt("readnum");
                    // IsComplete values 1 and 2 both count as published.
                    if (info.getInt("IsComplete") == 1 || info.getInt("IsComplete") == 2)
                        article.isPublish = true;
                    try {
                        SharedUtil.setPublishSetting(SCApplication.appcontext, info.getString("viewRight"), info.getInt("price"), info.getString("password"),
                                info.getString("musicUrl"), info.getString("musicName"), article.tagIds.replace("[", "").replace("]", ""), "", article.bookId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    datas.add(article);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return datas;
    }

    /**
     * 最后的json
     */
    public static ArrayList<BookEntity> getMakerBooks(String result) {
        ArrayList<BookEntity> datas = new ArrayList<BookEntity>();
        if (result == null || "".equals(result)) return datas;
        try {
            JSONObject object = new JSONObject(result);
            if (!object.has("tempBooks")) return datas;
            JSONArray array = object.getJSONArray("tempBooks");
            if (array == null || array.length() <= 0) return datas;
            for (int j = 0; j < array.length(); j++) {
                JSONObject info = array.getJSONObject(j);
                BookEntity baseMenu = new BookEntity();
                baseMenu.bookId = info.getString("tempBookId");
                baseMenu.ebookId = String.valueOf(info.getInt("ebookId"));
                baseMenu.bookName = info.getString("name");
                if (baseMenu.bookName != null && baseMenu.bookName.equals("null"))
                    baseMenu.bookName = "";
                baseMenu.catalogUrl = info.getString("catalogHtml");
                baseMenu.version = info.getInt("tempCatalogVersion");
                baseMenu.coverImg = info.getString("coverImg");
                baseMenu.coverImgThumb = info.getString("coverImgThumb");
                baseMenu.coverUrl = info.getString("coverHtml");
                baseMenu.epubUrl = info.getString("epubUrl");
                baseMenu.classId = String.valueOf(info.getInt("categoryId"));
                baseMenu.className = info.getString("catagoryName");
                baseMenu.IsComplete = info.getInt("IsComplete");
                try {
                    baseMenu.summary = info.getString("summary");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    baseMenu.osType = info.getString("osType");
                } catch (Exception e) {
                }
                try {
                    baseMenu.isGlobalTuiJian = info.getInt("isGlobalTuiJian");
                } catch (Exception e) {
                }
                baseMenu.drafttime = info.getString("drafttime");
                try {
                    baseMenu.curTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(baseMenu.drafttime).getTime();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String publish = info.getString("publishtime");
                // Keeps at most 11 characters. A "yyyy-MM-dd HH:mm" value keeps the date plus the
                // trailing space.
                if(publish.length()>11){
                    publish = publish.substring(0, 11);
                }
                baseMenu.publishtime = publish;
                baseMenu.readnum = info.getInt("readnum");
                if (info.getInt("IsComplete") == 1 || info.getInt("IsComplete") == 2)
                    baseMenu.isPublish = true;
                // These two reads sit outside any inner try block. A missing cover id ends the
                // whole parse, and only the books before this one are returned.
                int coverCatId = info.getInt("coverCategoryId");
                int coverMuBanId = info.getInt("coverTempleteId");
                try {
                    // Each stored setting is keyed by bookId and guarded separately, so a failure
                    // here never drops the book from the list.
                    SharedUtil.setCoverModelInfo(SCApplication.appcontext, baseMenu.bookId, coverCatId, coverMuBanId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    SharedUtil.setPublishSetting(SCApplication.appcontext, info.getString("viewRight"), info.getInt("price"),
                            info.getString("password"), info.getString("musicUrl"), info.getString("musicName"),
                            baseMenu.classId, baseMenu.className, baseMenu.bookId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    SharedUtil.setBookDefaultMuban(SCApplication.appcontext, baseMenu.bookId, info.getInt("chapTemplateId"), info.getInt("sectionTemplateId"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                datas.add(baseMenu);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return datas;
    }

    /**
     * 书免图片解析
     */
    public static ArrayList<String> BookMianImagesParser(String result) {
        ArrayList<String> imageUrls = new ArrayList<String>();
        if (TextUtils.isEmpty(result)) return imageUrls;
        try {
            JSONObject object = new JSONObject(result);
            if (object.has("list")) {
                JSONArray array = object.getJSONArray("list");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject info = array.getJSONObject(i);
                        // A missing "_ImageUrl" key ends the loop. The URLs gathered before it are
                        // still returned.
                        String imageUrl = info.getString("_ImageUrl");
                        if (!TextUtils.isEmpty(imageUrl)) imageUrls.add(imageUrl);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imageUrls;
    }

    /**
     * 图片管理器
     */
    public static ArrayList<String> BookImagesParser(String result) {
        ArrayList<String> imageUrls = new ArrayList<String>();
        if (result == null || "".equals(result)) return imageUrls;
        try {
            JSONObject object = new JSONObject(result);
            if (object.has("urls")) {
                JSONArray array = object.getJSONArray("urls");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        String imageUrl = array.getString(i);
                        if (!TextUtils.isEmpty(imageUrl)) imageUrls.add(imageUrl);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Unlike BookMianImagesParser, a parse failure here returns null instead of a partial
            // list.
            return null;
        }
        return imageUrls;
    }

    /**
     * 解析文本区域的属性
     */
    public static TextAreaBean parseTextArea(String result, float totalW) {
        if (result == null || "".equals(result)) return null;
        TextAreaBean area = new TextAreaBean();
        try {
            // These replacements run on the raw JSON text before parsing, so every "<br>" and
            // "&nbsp;" in any field changes, not only in textStr.
            result = result.replace("<br>", "\n");
            result = result.replace("&nbsp;", " ");
            JSONObject object = new JSONObject(result);
            // Every style key here is read with getString, so each one is required. A single
            // missing key ends the parse and the method returns null.
            area.text = object.getString("textStr");
            String writingMode = object.getString("writing-mode");
            area.isVertical = writingMode != null && writingMode.equals("vertical-rl");
            String b = object.getString("font-weight");
            area.isBold = b != null && b.equals("bold");
            String s = object.getString("text-decoration");
            area.isUnderLine = s != null && s.equals("underline");
            s = object.getString("font-style");
            area.isItalic = s != null && s.equals("italic");
            s = object.getString("text-align");
            // alignType is -1 for left or start, 1 for right or end, and 0 for anything else,
            // including center.
            if (s != null && (s.equals("left") || s.equals("start")))
                area.alignType = -1;
            else if (s != null && (s.equals("right") || s.equals("end")))
                area.alignType = 1;
            else area.alignType = 0;
            s = object.getString("color");
            // take the rgb(a) values between the parentheses and turn them into hex
            Pattern pattern = Pattern.compile("(?<=\\()[^\\)]+");
            Matcher matcher = pattern.matcher(s);
            String r, g, b1;
            if (matcher.find()) {
                s = matcher.group();
                String[] rgb = s.split(",");
                r = Integer.toHexString(Integer.parseInt(rgb[0].replace(" ", "")));
                r = r.length() == 1 ? "0" + r : r;
                g = Integer.toHexString(Integer.parseInt(rgb[1].replace(" ", "")));
                g = g.length() == 1 ? "0" + g : g;
                b1 = Integer.toHexString(Integer.parseInt(rgb[2].replace(" ", "")));
                b1 = b1.length() == 1 ? "0" + b1 : b1;
                area.colorStr = r + g + b1;
                if (rgb.length > 3) {
                    b1 = Integer.toHexString((int) (Float.parseFloat(rgb[3].replace(" ", "")) * 255));
                    b1 = b1.length() == 1 ? "0" + b1 : b1;
                    area.transparent = b1;
                }
            }
            // The opacity value overwrites any alpha taken from rgba() above. For example, "0.04"
            // gives 10, which is padded to "0a".
            s = object.getString("opacity");
            if (s != null) {
                b1 = Integer.toHexString((int) (Float.parseFloat(s.replace(" ", "")) * 255));
                b1 = b1.length() == 1 ? "0" + b1 : b1;
                area.transparent = b1;
            } else area.transparent = "ff";
            // Turns "16px" into 16. A value in any other unit fails to parse and the method
            // returns null.
            area.sizeType = Integer.parseInt(object.getString("font-size").replace("px", ""));
            area.familyName = object.getString("font-family");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return area;
    }

    /**
     * 背景音乐次数据
     */
    public static ArrayList<MusicMode> GetBgMusic(String result) {
        ArrayList<MusicMode> modes = new ArrayList<MusicMode>();
        // The default "no background music" entry with id -1 always comes first, even for empty
        // input.
        MusicMode defaultM = new MusicMode();
        defaultM.CategoryId = -1;
        defaultM.CategoryName = "默认";
        ArrayList<MusicEntity> ms = new ArrayList<MusicEntity>();
        MusicEntity me = new MusicEntity();
        me.ModuleId = -1;
        me.MusicName = "<font color=\"#555555\">无背景音乐</font><font color=\"#999999\">（默认）</font>";
        me.MusicUrl = "";
        ms.add(me);
        defaultM.ModelList = ms;
        modes.add(defaultM);
        if (result == null || "".equals(result)) return modes;
        try {
            JSONObject object = new JSONObject(result);
            if (object.has("data")) {
                JSONArray array = object.getJSONArray("data");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject info = array.getJSONObject(i);
                        MusicMode mode = new MusicMode();
                        mode.CategoryId = info.getInt("CategoryId");
                        mode.CategoryName = info.getString("CategoryName");
                        // A category without ModelList keeps its default list.
                        if (info.has("ModelList")) {
                            JSONArray mlist = info.getJSONArray("ModelList");
                            ArrayList<MusicEntity> ems = new ArrayList<MusicEntity>();
                            for (int j = 0; j < mlist.length(); j++) {
                                JSONObject ma = mlist.getJSONObject(j);
                                MusicEntity emode = new MusicEntity();
                                emode.ModuleId = ma.getInt("ModuleId");
                                emode.MusicName = ma.getString("MusicName");
                                emode.MusicUrl = ma.getString("MusicUrl");
                                ems.add(emode);
                            }
                            mode.ModelList = ems;
                        }
                        modes.add(mode);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A parse failure returns null, which drops the default entry as well.
            return null;
        }
        return modes;
    }

}
