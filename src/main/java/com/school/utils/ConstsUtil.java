package com.school.utils;

/**
 * TIME_INTERVAL is the only non-final value here, so code can change it at runtime.
 */
public class ConstsUtil {

	/**
	 * 额外的存储路径
	 */
	public final static String EXTRA_STORAGE_PATH = "com.alrovia/epub/";

	/**
	 * File move byte size
	 */
	public static final int BUFFER_SIZE_FILE_MOVE =1024;
	
	/**
	 * 双击间隔，默认小于 150ms 视为双击
	 */
	public static long TIME_INTERVAL = 150;
	
	/**
	 * 默认模式
	 */
	public final static int MODE_DAY = 1;
	
	/**
	 * 夜间模式
	 */
	public final static int MODE_NIGHT = 2;
}
