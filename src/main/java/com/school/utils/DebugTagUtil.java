/*
 * Central set of logcat tag strings and one-line logging helpers for the reader modules. Most
 * helpers forward their message to LoggerUtil under a fixed tag at info level, while debug_warning
 * uses the error level. Three helpers (speaker, open book and JS timeline) also keep static
 * timestamps and append start, end and elapsed milliseconds, each measured from the previous call
 * of that same helper. Some tags embed a class's simple name, so renaming that class changes the
 * tag text and any log filter built on it.
 */
package com.school.utils;

import com.school.reader.activity.EpubReaderActivity;
import com.school.reader.engine.BookmarkEngine;
import com.school.reader.engine.HighlightEngine;
import com.school.reader.engine.PaginationEngine;
import com.school.reader.engine.ReadingProgressEngine;
import com.school.reader.engine.RendersettingEngine;
import com.school.reader.engine.SelectionEngine;
import com.school.reader.pagetransformer.MoreViewPager;
import com.school.reader.timer.TimerScheduler;

/**
 * All members are static; the only mutable state is the timestamp fields used by the three timing
 * helpers.
 */
public class DebugTagUtil {

	// /////////////////////////////////
	// 以下为模块
	// /////////////////////////////////

	/**
	 * 导航
	 */
	public static final String TAG_NAV = "导航_";

	public static final String TAG_PAGI = "页码校验";

	/**
	 * 测试内容分页
	 */
	public static final String TAG_CONTENT = "内容分页__";

	/**
	 * 书签功能
	 */
	public static final String TAG_BOOKMARK = "书签功能__";

	/**
	 * EPUB分页
	 */
	public static final String TAG_PAGINATE = "EPUB_分页_";

	/**
	 * 选择功能
	 */
	public static final String TAG_SELECTION = "selection__";

	/**
	 * 系统回调
	 */
	public static final String TAG_CALLBACK = "回调__";

	/**
	 * 学友说
	 */
	public static final String TAG_SPEAK = "学友说__";

	/**
	 * JS的连续时序
	 */
	public static final String TAG_JS_TIMELINE = "JS_时序_";

	/**
	 * 表格校验
	 */
	public static final String TAG_TABLE = "表格校验__";

	/**
	 * JS测试页面章节的分页机制
	 */
	public static final String TAG_XHTML = "章节长度测试__";

	/**
	 * 书籍打开
	 */
	public static final String TAG_OPENBOOK = "OPENBOOK__";

	/**
	 * 定时器调试
	 */
	public static final String TAG_TIMER = "定时器_" + TimerScheduler.class.getSimpleName();
	
	/**
	 * 警告信息
	 */
	public static final String TAG_ERROR = "警告__";

	/**
	 * 提示信息
	 */
	public static final String TAG_PROMPT = "阻塞__";

	/**
	 * 搜索信息
	 */
	public static final String TAG_SEARCH = "搜索__";

	/**
	 * 链接信息
	 */
	public static final String TAG_LINK = "链接__";

	/**
	 * 加载状态检测
	 */
	public static final String TAG_LOADING_STATUS = "加载状态检测__";

	/**
	 * 全局调试
	 */
	public static final String TAG_GLOBAL = "全局调试__";

	/**
	 * 触摸
	 */
	public static final String TAG_TOUCH = "触摸__";

	/**
	 * 加载输入流显示阅读界面
	 */
	private final static String TAG_LOADING = "章节加载__";

	/**
	 * 渲染模块
	 */
	private static final String TAG_READER = "渲染__";

	/**
	 * 更新最大页数
	 */
	public static final String TAG_TASK_NAVIGATE_MAX = "TASK_MAX_";

	/**
	 * 网络阅读模块
	 */
	public static final String TAG_TASK_NAVIGATE_WEBREADER = "TASK_";

	/**
	 * 网络阅读(主干)
	 */
	public static final String TAG_READER_WEBREADER = "READER_渲染_";

	/**
	 * 文件分割
	 */
	private static final String TAG_SPLITTER = "文件分割__";

	/**
	 * 触摸事件
	 */
	public static final String TAG_TOUCH_READER = "TOUCH_EVENT_";
	
	/**
	 * 最底层的触摸事件
	 */
	public static final String TAG_TOUCH_TOPMOST = "TOUCH_EVENT_";

	/**
	 * 资源操作
	 */
	private static final String TAG_RESOURCES = "资源操作_";

	/**
	 * 解压EPUB操作
	 */
	public static final String TAG_EPUB_UNZIP = "EPUB解压_";

	/**
	 * 模拟翻页引擎
	 */
	public static final String TAG_CURL = "仿真翻页_";

	/**
	 * EPUB操作
	 */
	public static final String TAG_EPUB_INPUT = "EPUB_操作_";
	
	/**
	 * 数据库操作
	 */
	public static final String TAG_DATABASE_BOOKMARK = "DATABASE_"+BookmarkEngine.class.getSimpleName();
	
	/**
	 * 数据库操作
	 */
	public static final String TAG_DATABASE_PAGINATION = "DATABASE_"+PaginationEngine.class.getSimpleName();
	
	/**
	 * 数据库操作
	 */
	public static final String TAG_DATABASE_HIGHLIGHT = "DATABASE_"+HighlightEngine.class.getSimpleName();
	
	/**
	 * 数据库操作
	 */
	public static final String TAG_DATABASE_RENDERSETTING = "DATABASE_"+RendersettingEngine.class.getSimpleName();
	
	/**
	 * 数据库操作
	 */
	public static final String TAG_DATABASE_READINGPROGRESS = "DATABASE_"+ReadingProgressEngine.class.getSimpleName();
	
	/**
	 * 数据库操作
	 */
	public static final String TAG_DATABASE_SECTION = "DATABASE_"+SelectionEngine.class.getSimpleName();

	/**
	 * 学友说的耗时测试
	 */
	private static long startTime_speaker;
	/**
	 * Each end-time field is written and read only inside its own helper, while the start-time
	 * fields carry state from one call to the next.
	 */
	private static long endTime_speaker;

	/**
	 * 书籍打开的耗时测试
	 */
	private static long startTime_openbook;
	private static long endTime_openbook;

	/**
	 * JS连续时序的耗时测试
	 */
	private static long startTime_timeline;
	private static long endTime_timeline;
	
	/**
	 * 翻页效果测试
	 */
	public static final String TAG_TURNPAGE_VIEWPAGER = "翻页效果_"+MoreViewPager.class.getSimpleName();
	
	/**
	 * 主Activity
	 */
	public static final String TAG_READER_MAIN = "主Activity_"+EpubReaderActivity.class.getSimpleName();
	
	/**
	 * 传感器检测
	 */
	public static final String TAG_SENSOR = "传感器__";
	
	public static void debug_nav(String msg) {
		LoggerUtil.i(TAG_NAV, msg);
	}

	public static void debug_pagi(String msg) {
		LoggerUtil.i(TAG_PAGI, msg);
	}

	public static void debug_content(String msg) {
		LoggerUtil.i(TAG_CONTENT, msg);
	}

	public static void debug_bookmark(String msg) {
		LoggerUtil.i(TAG_BOOKMARK, msg);
	}

	public static void debug_paginate(String msg) {
		LoggerUtil.i(TAG_PAGINATE, msg);
	}

	public static void debug_selection(String msg) {
		LoggerUtil.i(TAG_SELECTION, msg);
	}

	public static void debug_callback(String msg) {
		LoggerUtil.i(TAG_CALLBACK, msg);
	}

	/**
	 * Elapsed time is measured from the previous debug_speaker call, because the end time becomes
	 * the next start time. For example, calls at 1000 and 1250 ms log "耗费时间 : 250ms". Before the
	 * first call the start is 0, so the first logged elapsed value equals the current epoch time
	 * in milliseconds.
	 */
	public static void debug_speaker(String msg) {
		endTime_speaker = System.currentTimeMillis();
		LoggerUtil
				.i(TAG_SPEAK,
						msg
								+ " 开始时间　："
								+ startTime_speaker
								+ " 结束时间 : "
								+ endTime_speaker
								+ " 耗费时间 : "
								+ (endTime_speaker - startTime_speaker) + "ms");
		// Without this hand-off, every later call would measure from 0 instead of from the
		// previous call.
		startTime_speaker = endTime_speaker;
	}

	/**
	 * Uses the same interval scheme as debug_speaker with its own pair of fields, so open-book
	 * timings never mix with speaker or timeline timings.
	 */
	public static void debug_openbook(String msg) {
		endTime_openbook = System.currentTimeMillis();
		LoggerUtil.i(TAG_OPENBOOK,
				msg + " 开始时间　：" + startTime_openbook + " 结束时间 : "
						+ endTime_openbook + " 耗费时间 : "
						+ (endTime_openbook - startTime_openbook) + "ms");
		startTime_openbook = endTime_openbook;
	}

	/**
	 * Uses the same scheme again with separate state, so interleaved calls to different timing
	 * helpers each keep their own chain.
	 */
	public static void debug_js_timeline(String msg) {
		endTime_timeline = System.currentTimeMillis();
		LoggerUtil
				.i(TAG_JS_TIMELINE,
						msg
								+ " 开始时间　："
								+ startTime_timeline
								+ " 结束时间 : "
								+ endTime_timeline
								+ " 耗费时间 : "
								+ (endTime_timeline - startTime_timeline) + "ms");
		startTime_timeline = endTime_timeline;
	}

	public static void debug_table_valid(String msg) {
		LoggerUtil.i(TAG_TABLE, msg);
	}

	public static void debug_js_xhtml(String msg) {
		LoggerUtil.i(TAG_XHTML, msg);
	}
	
	/**
	 * TAG_TIMER is "定时器_" plus TimerScheduler's simple name, e.g. "定时器_TimerScheduler". Renaming
	 * that class changes this tag.
	 */
	public static void debug_timer(String msg) {
		LoggerUtil.i(TAG_TIMER, msg);
	}
	
	/**
	 * This is the only helper that logs at error level.
	 */
	public static void debug_warning(String msg) {
		LoggerUtil.e(TAG_ERROR, msg);
	}
	
	public static void debug_prompt(String msg) {
	}
	
	public static void debug_search(String msg){
		LoggerUtil.i(TAG_SEARCH,msg);
	}
	
	public static void debug_sensor(String msg){
		LoggerUtil.i(TAG_SENSOR,msg);
	}
	
	public static void debug_link(String msg){
		LoggerUtil.i(TAG_LINK,msg);
	}
	
	/**
	 * Writes under the same TAG_PAGINATE as debug_paginate, so the output of the two helpers
	 * cannot be told apart by tag.
	 */
	public static void debug_pagination(String msg){
		LoggerUtil.i(TAG_PAGINATE,msg);
	}
	
	public static void debug_loadingstatus(String msg){
		LoggerUtil.i(TAG_LOADING_STATUS,msg);
	}
	
	public static void debug_global(String msg){
		LoggerUtil.i(TAG_GLOBAL,msg);
	}
	
	public static void debug_touch(String msg){
		LoggerUtil.i(TAG_TOUCH,msg);
	}
	
	/**
	 * Uses the private TAG_LOADING. Private tags like this one, TAG_READER, TAG_SPLITTER,
	 * TAG_RESOURCES and TAG_PREVIEW can be reached from outside only through their helpers.
	 */
	public static void debug_input(String msg){
		LoggerUtil.i(TAG_LOADING,msg);
	}
	
	public static void debug_reader(String msg){
		LoggerUtil.i(TAG_READER,msg);
	}
	
	public static void debug_maxpage(String msg){
		LoggerUtil.i(TAG_TASK_NAVIGATE_MAX,msg);
	}
	
	public static void debug_split(String msg){
		LoggerUtil.i(TAG_SPLITTER,msg);
	}
	
	public static void debug_resouce(String msg){
		LoggerUtil.i(TAG_RESOURCES,msg);
	}

	public static void debug_js_curl(String string) {
		LoggerUtil.i(TAG_CURL,string);
	}

	public static void debug_chapterinfo(String message) {
		// TAG_PREVIEW is declared below this method. That is legal because a method body may refer
		// to a static field declared later in the class.
		LoggerUtil.i(TAG_PREVIEW, message);
	}
	
	/**
	 * HTMLS预览
	 */
	private final static String TAG_PREVIEW = "HTMLS预览";
}
