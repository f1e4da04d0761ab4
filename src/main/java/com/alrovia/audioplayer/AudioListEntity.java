package com.alrovia.audioplayer;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Desc:音频列表集合
 */
public class AudioListEntity implements Serializable {

    public String listName;
    public JSONArray idList;
    public ArrayList<AudioEntity> audioList;
    /**
     * count is stored on its own and is not derived from audioList.
     */
    public int count;
    public int groupId;
    public boolean isShow;

}
