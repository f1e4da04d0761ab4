/*
 * Carries one reader event: an integer code taken from the constants below, plus payload fields
 * that senders fill in as that code needs. The constructor sets only the code, so every other
 * field keeps its default (null or 0) unless assigned. The codes are plain ints, so any value is
 * accepted.
 */
package com.school.reader.event;

import com.school.reader.bean.Selection;

public class XEvent {

    public int eventCode;

    /**
     * Codes are grouped by hundreds: highlights and GOLBAL codes at 100-105, pagination at
     * 200-201, RV_UPDATE and font scaling at 301-304, activity at 400 and TTS at 500-506; no two
     * constants share a value.
     */
    public static final int HIGHLIGHT_CLEAR = 100;
    public static final int HIGHLIGHT_ADD = 101;
    public static final int HIGHLIGHT_MODI = 102;


    public static final int GOLBAL_VISIBLE = 103;
    public static final int GOLBAL_INVISIBLE = 104;
    public static final int GOLBAL_CONTENT = 105;

    public String noteText;
    public String srcText;
    public Selection highlight;
    public String style_color;
    /**
     * The numeric payloads start at 0, so a receiver cannot tell an unset value from a real 0.
     */
    public int chapter = 0;
    public int value = 0;
    public int total = 0;

    public static final int RV_UPDATE = 301;


    // 进度条事件
    // 分页进度事件
    public static final int PAGINATION_PROGRESSBAR = 200;
    // 拖动seekbar事件
    public static final int PAGINATION_SEEKBARBAR = 201;
    public static final int ACTIVITY_START = 400;

    public static final int TTS_BOOT = 500;//tts初始化完成
    public static final int TTS_FINISHED = 501;//tts朗读完成
    public static final int TTS_STARTING = 502;//tts开始
    public static final int TTS_CANCEL = 503;//tts取消
    public static final int TTS_ERROR = 504;//tts出错
    public static final int TTS_STOP = 505;//tts停止
    public static final int TTS_AGAIN=506;//tts 在听一次

    //字号参数
    public static final int FONT_SCALE_ING = 302;//字号参数渐变中
    public static final int FONT_SCALE_PRE = 303;//字号参数渐变开始
    public static final int FONT_SCALE_END = 304;//字号参数渐变结束

    public enum OPERATE_TYPE{OPERATE_ADD,OPERATE_MODI}
    /**
     * Float payload for senders whose value is not an integer; it defaults to 0 like the int
     * payloads.
     */
    public float fvalue = 0;

    public XEvent(int eventCode) {
        this.eventCode = eventCode;
    }
}
