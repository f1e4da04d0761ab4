/*
 * Holds reader-wide settings as static fields; every field except REFLOWABLE is non-final, so any
 * code can change them at runtime.
 */
package com.school.reader.constants;

/**
 * 
 * 保存reader 的全局变量
 *
 */
public class GlobalConstants {
	
	public static final int REFLOWABLE = 100;
	
	/**
	 * With a step of 2, the range from 24 to 36 gives seven font sizes: 24, 26, 28, 30, 32, 34 and
	 * 36.
	 */
	public static int MIN_FONT_SIZE = 24;
	public static int MAX_FONT_SIZE = 36;
	public static int FONT_SIZE_STEP_SIZE = 2;
	
	public static int PAGE_COUNT = 0;
	
	public static boolean ENABLE_WEB_VIEW_TOUCH = false;
	
	public static int NOTE_ICON_WIDTH = 40;
	public static int NOTE_ICON_HEIGHT  = 40;
	
	public static int PAGE_INDEX_GREATER_THAN_PAGE_COUNT = -2;// 当参数传入的页数大于总页数 时，返回这个值
	public static int GET_PAGE_INDEX_USING_WORD_ID = -3; 
	
}
