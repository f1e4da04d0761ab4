/*
 * Event object carrying an integer code and optional payload fields. The code constants fall in
 * ranges: highlight and global codes in the 100s, pagination in the 200s, RV update and font
 * scaling in the 300s, activity start at 400 and TTS states in the 500s.
 */
package com.valteren.reader.event;

import android.support.xhtml.Highlight;

public class XEvent {
	public static final int HIGHLIGHT_CLEAR = 100;
	public static final int HIGHLIGHT_ADD = 101;
	public static final int HIGHLIGHT_MODI = 102;
	public static final int GOLBAL_VISIBLE = 103;
	public static final int GOLBAL_INVISIBLE = 104;
	public static final int GOLBAL_CONTENT = 105;
	public static final int PAGINATION_PROGRESSBAR = 200;
	public static final int PAGINATION_SEEKBARBAR = 201;
	public static final int ACTIVITY_START = 400;
	public static final int RV_UPDATE = 301;
	public static final int FONT_SCALE_ING = 302;
	public static final int FONT_SCALE_PRE = 303;
	public static final int FONT_SCALE_END = 304;

	public static final int TTS_BOOT = 500;
	public static final int TTS_FINISHED = 501;
	public static final int TTS_STARTING = 502;
	public static final int TTS_CANCEL = 503;
	public static final int TTS_ERROR = 504;
	public static final int TTS_STOP = 505;
	public static final int TTS_AGAIN = 506;

	public int eventCode;
	public String noteText;
	public String srcText;
	public Highlight highlight;
	/**
	 * The constructor sets only eventCode, so these payload fields keep their defaults (null or
	 * zero) until a sender assigns them.
	 */
	public int chapter = 0;
	public int value = 0;
	public int total = 0;
	public float fvalue = 0;

	public int style_color;

	public XEvent(int eventCode) {
		this.eventCode = eventCode;
	}

}
