/*
 * Public-field event: action, page, chapter, bounding box, audio URL and three progress counts.
 */
package com.alrovia.bean;

public class XAudioEvent {
    public String action;
    public int page;
    public int chapter;
    public int left, right, bottom, top;
    public String audioUrl;
    public int bufferProgress;
    public int playProgress;
    public int totalProgress;
}
