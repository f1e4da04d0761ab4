/*
 * Holds one named audio list with its entries, count, group id and a show flag; custom
 * serialization writes the transient idList as JSON text after the default fields, or null when
 * absent, and rebuilds it on reading, turning malformed JSON into InvalidObjectException.
 */
package com.alrovia.audioplayer;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Desc:音频列表集合
 */
public class AudioListEntity implements Serializable {

    public String listName;
    /**
     * JSONArray is not serializable, so a serialized copy carries the list as its JSON text.
     */
    public transient JSONArray idList;
    public ArrayList<AudioEntity> audioList;
    public int count;
    public int groupId;
    public boolean isShow;

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(idList == null ? null : idList.toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Read in the same order writeObject wrote: default fields first, then this single string.
        String ids = (String) in.readObject();
        try {
            idList = ids == null ? null : new JSONArray(ids);
        } catch (JSONException e) {
            throw new InvalidObjectException(e.getMessage());
        }
    }

}
