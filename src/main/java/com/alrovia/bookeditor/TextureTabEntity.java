/*
 * Holds one texture tab's id, count, name, URLs and nested textures, plus download and selection
 * state for the UI, and serializes its stored part to a JSON string.
 */
package com.alrovia.bookeditor;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TextureTabEntity implements Serializable {
    private static final long serialVersionUID = 2532052427558321755L;

    /**
     * Null strings are written as empty; each texture is nested by reparsing its own JSON string.
     * textures must be non-null. isDown, isDownloading, progress and ischeck are not written.
     */
    public String getJsonInfo() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", id);
            jsonObject.put("num", num);
            jsonObject.put("name", name == null ? "" : name);
            jsonObject.put("tabUrl", tabUrl == null ? "" : tabUrl);
            jsonObject.put("tabIcon", tabIcon == null ? "" : tabIcon);
            JSONArray data = new JSONArray();
            for (int i = 0; i < textures.size(); i ++) {
                data.put(new JSONObject(textures.get(i).getJsonInfo()));
            }
            jsonObject.put("textures", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public int  id;
    public int  num;
    public String  name;
    public String  tabUrl;
    public String  tabIcon;
    /**
     * Decides which separator TextureItemDivider draws under this tab.
     */
    public boolean isDown;
    public boolean isDownloading = false;
    public int progress = 0;
    public boolean ischeck = false;
    public List<TextureEntity> textures;
}
