/*
 * Plain holder for an audio action, its URL, and its play, buffer and total progress values.
 */
package com.alrovia.bean;

public class AudioEvent {
    public String action;
    public String audioUrl;
    public int playProgress;
    public int bufferProgress;
    public int totalProgress;
}
