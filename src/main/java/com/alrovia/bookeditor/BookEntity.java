package com.alrovia.bookeditor;

import android.text.TextUtils;

import com.alrovia.util.ToolsUtil;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public class BookEntity implements Serializable {

    private static final long serialVersionUID = 780521753399635829L;
    /**
     * "bookId": //书籍id "bookName": //书籍名称 "bookAuthor": //
     * 作者 "curTime": // 当前时间 "isPublish": //
     * 电子书是否已经发布 "IsComplete": // 投稿完整度 "classId": // 书籍类型id
     * "summary" : //概要 "ebookId" : //电子书id "className" : //书籍类型名称
     * "epubUrl" : //电子书地址
     *
     * */
    public List<ChapterEntity>	chapterList;							// 整本书的目录

    /**
     * A null value means the book has none of that page, and getJsonArray then writes no entry for
     * it.
     */
    public ChapterEntity		bookCover;								// 封面 为空时说明没有
    public ChapterEntity		bookValidity;							// 版权页 为空时说明没有
    public ChapterEntity		bookOrder;								// 序 为空时说明没有

    public String				bookId;
    public String				bookName;
    public String				bookAuthor;
    public long					curTime;
    public boolean				isPublish;
    public int					IsComplete;
    public String				classId;
    public String				summary;
    public String				ebookId;
    public String				className;
    public String				epubUrl;
    public String				catalogUrl;
    public String				coverUrl;								// 封面的URL
    public int					version;								// 书籍的版本号
    public int					isGlobalTuiJian;						// 书籍是否是全局推荐【1:拥有、0：没有】
    public int					readnum;								// 书籍的阅读量

    public String				publishtime;
    public String				drafttime;
    public String				osType;

    public String				coverImg;
    public String				coverImgThumb;

    /**
     * 获取一级的JSONObject对象的字符串格式
     */
    public String getJsonInfo() {
        // Only the scalar fields below are written; chapter lists, cover fields, catalogUrl,
        // osType and isGlobalTuiJian are left out, and isPublish is written as 1 or 0 rather than
        // a boolean.
        JSONObject json = new JSONObject();
        try {
            // 为空的字符串字段写入空字符串
            json.put("bookId", TextUtils.isEmpty(bookId) ? "" : bookId);
            json.put("bookName", TextUtils.isEmpty(bookName) ? "" : bookName);
            json.put("bookAuthor", TextUtils.isEmpty(bookAuthor) ? "" : bookAuthor);
            json.put("curTime", curTime);
            json.put("isPublish", isPublish ? 1 : 0);
            json.put("IsComplete", IsComplete);
            json.put("classId", TextUtils.isEmpty(classId) ? "" : classId);
            json.put("summary", TextUtils.isEmpty(summary) ? "" : summary);
            json.put("ebookId", TextUtils.isEmpty(ebookId) ? "" : ebookId);
            json.put("className", TextUtils.isEmpty(className) ? "" : className);
            json.put("epubUrl", TextUtils.isEmpty(epubUrl) ? "" : epubUrl);
            json.put("version", version);
            json.put("publishtime", TextUtils.isEmpty(publishtime) ? "" : publishtime);
            json.put("drafttime", TextUtils.isEmpty(drafttime) ? "" : drafttime);
            json.put("readnum", readnum);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    /**
     * 将章节目录转化为JSON数组字符串
     */
    private String getArrayStr(List<ChapterEntity> list) {
        // A null list and an empty list both yield "[]": with no items the joined string stays
        // empty and there is no comma to trim.
        if (list == null) {
            return "[]";
        }

        // Each item is followed by a comma and the last one is cut off below, e.g. two chapters
        // build "A,B," then "A,B" before the brackets are added.
        String comStr = "";
        for (int i = 0; i < list.size(); i++) {
            comStr += list.get(i).getJsonObject().toString() + ",";
        }

        if (comStr.endsWith(",")) {
            comStr = comStr.substring(0, comStr.length() - 1);
        }

        return "[" + comStr + "]";
    }

    public String getJsonArray() {
        try {
            String jsonArrayStr = "";
            if (bookCover != null) {
                // The cover entry takes no data from bookCover: its title is fixed and its href is
                // always cover.html.
                jsonArrayStr += "{\"title\":\"封面" + " " + "\",\"level\":\"1\",\"DataCatType\":\"cover\",\"href\":\"cover.html\"";
                jsonArrayStr += "}";
                jsonArrayStr += ",";
            }
            if (bookValidity != null) {
                // Double quotes in names are swapped for a full-width quote so they cannot close
                // the JSON string early; String.valueOf turns a null chapterName into the text
                // null. The href is only the file name taken from the url, or empty when there is
                // no url.
                jsonArrayStr += "{\"title\":\"" + String.valueOf(bookValidity.chapterName).replace("\"", "“") + "\",\"level\":\"1\",\"DataCatType\":\"intro\",\"href\":\""
                        + (TextUtils.isEmpty(bookValidity.url) ? "" : ToolsUtil.getFileName(bookValidity.url));
                jsonArrayStr += "\"}";
                jsonArrayStr += ",";
            }
            if (bookOrder != null) {
                jsonArrayStr += "{\"title\":\"" + String.valueOf(bookOrder.chapterName).replace("\"", "“") + "\",\"level\":\"1\",\"DataCatType\":\"foreword\",\"href\":\""
                        + (TextUtils.isEmpty(bookOrder.url) ? "" : ToolsUtil.getFileName(bookOrder.url));
                jsonArrayStr += "\"}";
                jsonArrayStr += ",";
            }

            for (int i = 0; chapterList != null && i < chapterList.size(); i++) {
                ChapterEntity chapterEntity = chapterList.get(i);
                // An empty chapter name falls back to a numbered title counting from 1, so the
                // third chapter, if untitled, gets the number 3.
                jsonArrayStr += "{\"title\":\"" + (TextUtils.isEmpty(chapterEntity.chapterName) ? "第" + (i + 1) + "章" : chapterEntity.chapterName.replace("\"", "“"))
                        + "\",\"level\":\"1\",\"href\":\""
                        + (TextUtils.isEmpty(chapterEntity.url) ? "" : ToolsUtil.getFileName(chapterEntity.url)) + "\"}";
                jsonArrayStr += ",";

                if (chapterEntity.sList != null) {
                    for (int j = 0; j < chapterEntity.sList.size(); j++) {
                        SectionEntity sectionEntity = chapterEntity.sList.get(j);
                        // Sections are numbered from 1 within their own chapter, not across the
                        // book, and are written at level 2 right after their chapter; a cover plus
                        // one chapter with two sections gives four entries.
                        jsonArrayStr += "{\"title\":\"" + (TextUtils.isEmpty(sectionEntity.sectionName) ? "第" + (j + 1) + "节" : sectionEntity.sectionName.replace("\"", "“"))
                                + "\",\"level\":\"2\",\"href\":\"" + (TextUtils.isEmpty(sectionEntity.url) ? "" : ToolsUtil.getFileName(sectionEntity.url)) + "\"}";
                        jsonArrayStr += ",";
                    }
                }
            }

            if (jsonArrayStr.endsWith(",")) {
                jsonArrayStr = jsonArrayStr.substring(0, jsonArrayStr.length() - 1);
            }

            return "[" + jsonArrayStr + "]";
        } catch (Exception e) {
            // On an exception the method returns "", which differs from the "[]" of a book with no
            // entries.
            e.printStackTrace();
        }
        return "";
    }
}
