/*
 * Serializable chapter model that can turn itself, with its section list, into a JSONObject.
 */
package com.alrovia.bookeditor;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChapterEntity implements Serializable {
    private static final long serialVersionUID = -2850559224311150214L;
    public String id;
    public String chapterName;
    public String filePath;
    public String url;
    public boolean isPending;
    public boolean isOpen = true;
    public boolean isShowTools;
    public int count;
    public ArrayList<SectionEntity> sList;

    /**
     * 获取jsonobject
     */
    public JSONObject getJsonObject() {
        // Null or empty text fields become empty strings, isPending is written as the string
        // "true" or "false", and isOpen and isShowTools are left out; on an exception the trace is
        // printed and the keys put so far are returned.
        JSONObject sObject = new JSONObject();
        try {
            sObject.put("id", TextUtils.isEmpty(id) ? "" : id);
            sObject.put("chapterName", TextUtils.isEmpty(chapterName) ? "" : chapterName);
            sObject.put("filePath", TextUtils.isEmpty(filePath) ? "" : filePath);
            sObject.put("url", TextUtils.isEmpty(url) ? "" : url);
            sObject.put("isPending", String.valueOf(isPending));
            sObject.put("count", count);
            sObject.put("sList", getJsonArray(sList));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sObject;
    }

    /**
     * 获取Jsonarray
     */
    private JSONArray getJsonArray(ArrayList<SectionEntity> sList) {
        JSONArray jsonArray = new JSONArray();
        // A null section list gives an empty array, so the "sList" key is still written.
        if (sList == null) {
            return jsonArray;
        }
        try {
            for (int i = 0; i < sList.size(); i++) {
                jsonArray.put(sList.get(i).getJsonObject());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonArray;
    }
}
