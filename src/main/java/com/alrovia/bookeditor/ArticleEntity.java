/*
 * Holds an article's metadata. getJsonInfo copies fifteen of its fields into a JSONObject, writes
 * "" for null strings and returns the text. isGlobalTuiJian, summary and originalUrl are left out.
 */
package com.alrovia.bookeditor;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleEntity implements Serializable {

    public int isGlobalTuiJian;
    public String bookId;
    public String articleName;
    public String drafttime;
    public String imageUrls;
    public int IsComplete;
    public String tagIds;
    public String bookType;
    public String ebookId;
    public String url;
    public int version;

    public String summary;//摘要
    public int readnum;//阅读数
    public String filePath;
    public String originalUrl;//最原始网址

    public String titleHtml;
    public long curTime;
    public boolean isPublish;

    /**
     * 对象的属性值转json字符串
     */
    public String getJsonInfo() {
        String jsonStr = "";
        try {
            JSONObject json = new JSONObject();
            json.put("bookId", (bookId == null ? "" : bookId));
            json.put("articleName", (articleName == null ? "" : articleName));
            // titleHtml goes out under the key "intro", so readers of this JSON must look it up by
            // that name.
            json.put("intro", (titleHtml == null ? "" : titleHtml));
            json.put("drafttime", (drafttime == null ? "" : drafttime));
            json.put("tagIds", (tagIds == null ? "" : tagIds));
            json.put("imageUrls", (imageUrls == null ? "" : imageUrls));
            json.put("filePath", (filePath == null ? "" : filePath));
            json.put("bookType", (bookType == null ? "" : bookType));
            json.put("curTime", curTime);
            // Written as the integer 1 or 0 rather than a JSON boolean.
            json.put("isPublish", isPublish ? 1 : 0);
            json.put("IsComplete", IsComplete);
            json.put("readnum", readnum);
            json.put("version", version);
            json.put("url", (url == null ? "" : url));
            json.put("ebookId", (ebookId == null ? "" : ebookId));
            jsonStr = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonStr;
    }
}
