/*
 * Collects fixed int and string values used as shared tokens: three UI state codes, processor ABI
 * names, resource kinds, many receiver codes, two service names and category names for hyperlinks
 * and images. The class has no methods or state. Every field is a compile-time constant, so its
 * value is copied into each class that uses it, and a change takes effect only after those classes
 * are rebuilt.
 */
package org.geometerplus.android.util;

public final class Consts {
	
	/**
	 * The three UI codes are the distinct ints 1, 2 and 3, and none is zero, so an unset int field
	 * never matches any of them.
	 */
	public static final int UI_SHOW = 1;
	public static final int UI_GONE = 2;
	public static final int UI_EXIT = 3;
	
	/**
	 * These four strings match the ABI names Android reports through Build.CPU_ABI; TYPE_UNKNOWN
	 * is not one of those names, so it never equals a reported ABI.
	 */
	public static final String TYPE_ARMEABI = "armeabi";
	public static final String TYPE_ARMEABI_V7A = "armeabi-v7a";
	public static final String TYPE_MIPS = "mips";
	public static final String TYPE_X86 = "x86";
	public static final String TYPE_UNKNOWN = "unknown";
	
	/**
	 * TYPE_FONT and RES_FONT hold the same text "font", so a string comparison cannot tell which
	 * of the two a value came from.
	 */
	public static final String TYPE_FONT = "font";
	
	/**
	 * The resource kinds are all distinct apart from RES_FONT matching TYPE_FONT; RES_ALL is just
	 * another string and nothing in this class expands it into the other kinds.
	 */
	public static final String RES_MOBCHAT = "mobchat";
	public static final String RES_FONT = "font";
	public static final String RES_PDF = "pdf";
	public static final String RES_EPUB = "epub";
	public static final String RES_ALL = "all";
	public static final String RES_UNITY = "unity";
	
	/**
	 * Receiver code values share the prefix "action_code_" and differ only in the rest; matching
	 * is case-sensitive, so "action_code_Lastpage" must be compared with its capital L.
	 */
	public static final String ReceiverCodeTranslateFinished = "action_code_translate_finished";
	public static final String ReceiverCodeTranslateBootFinished = "action_code_translate_boot_finished";
	public static final String ReceiverCodeTranslateError = "action_code_translate_error";
	
	public static final String ReceiverCodeTtsFinished = "action_code_tts_finished";
	public static final String ReceiverCodeTtsBootFinished = "action_code_tts_boot_finished";
	public static final String ReceiverCodeTtsError = "action_code_tts_boot_error";
	public static final String ReceiverCodeTtsCancel = "action_code_tts_canel";
	
	public static final String ReceiverCodeInVisibleContainer = "action_code_invisible_container";
	public static final String ReceiverCodeVisibleContainer = "action_code_visible_container";
	public static final String ReceiverCodeResetContainer = "action_code_reset_container";
	
	public static final String ReceiverCodeTtsStarting = "action_code_tts_starting";
	public static final String ReceiverCodeTtsStop = "action_code_tts_stop";
	
	public static final String ReceiverCodeFirstpage = "action_code_firstpage";
	public static final String ReceiverCodeLastpage = "action_code_Lastpage";
	
	public static final String ReceiverCodePaging = "action_code_paging";
	public static final String ReceiverCodePagingParagraph = "action_code_paging_paragraph";
	public static final String ReceiverCodePagingNext = "action_code_paging_next";
	public static final String ReceiverCodePagingPrev = "action_code_paging_prev";
	public static final String ReceiverCodePagingGoto = "action_code_paging_goto";
	public static final String ReceiverCodePagingFinished = "action_code_paging_finished";
	public static final String ReceiverCodePagingFlush = "action_code_paging_flush";
	public static final String ReceiverCodePagingFlushMin = "action_code_paging_flush_min";
	
	
	public static final String ReceiverCodeShowTitleBar = "action_code_show_title_bar";
	public static final String ReceiverCodeShowButtons = "action_code_show_buttons";
	public static final String ReceiverCodeHideButtons = "action_code_hide_buttons";
	
	public static final String ReceiverCodeBookmarkSQLiteChanged = "action_code_bookmark_changed";
	public static final String ReceiverCodeChangeFont = "action_code_change_font";
	
	public static final String ReceiverCodeVideo = "action_code_video";
	
	/**
	 * These four names use the "hashmisc" stem rather than the "action_code_" prefix, so none of
	 * them equals any action code in this class.
	 */
	public static final String ReceiverCode = "hashmisc";
	public static final String ReceiverData = "hashmisc_data";
	public static final String ReceiverData2 = "hashmisc_data2";
	public static final String ReceiverData3 = "hashmisc_data3";
	
	public static final String ReceiverCodeEpubFeedback = "action_code_epub_feed_back";
	
	public static final String ReceiverCode2FingerScalepre = "action_code_2_finger_scalepre";
	
	public static final String ReceiverCode2FingerScaling = "action_code_2_finger_scaling";
	public static final String ReceiverCode2FingerScaled = "action_code_2_finger_scaled";
	public static final String ReceiverCode3FingerMove = "action_code_3_finger_move";
	
	/****************************************TOOLS PROVIDE START**********************************************/
	
	public static final String OPEN_TRANSLATEPLUSSERVICE = "net.alrovia.translate.openTranslateService";
	public static final String OPEN_TTSPLUSSERVICE = "net.alrovia.ttsplus.openTtsPlusService";
	
	public static final String XSPACE = "XSPACE";
	public static final String BUFFER = "XBUFFER";
	
	/**
	 * Hyperlink and image categories are separate sets, but HYPERLINK_CATEGORY_DEFAULT and
	 * IMAGE_CATEGORY_DEFAULT both equal "default", so a bare string does not show which set it
	 * came from.
	 */
	public static final String HYPERLINK_CATEGORY_ANNOTATION = "annotation";
	public static final String HYPERLINK_CATEGORY_DISSECTIONVIEW = "dissection";
	public static final String HYPERLINK_CATEGORY_PAGER = "pager";
	public static final String HYPERLINK_CATEGORY_THREED = "threed";
	public static final String HYPERLINK_CATEGORY_TRANSMUTATION = "transmutation";
	public static final String HYPERLINK_CATEGORY_DEFAULT = "default";
	public static final String HYPERLINK_CATEGORY_QUOTE = "quote"; //引用n部分的文本
	public static final String HYPERLINK_CATEGORY_QUESTIONBANK = "questionbank"; //引用试题库内容
	
	public static final String IMAGE_CATEGORY_PAGERVIEW = "pagerview";
	public static final String IMAGE_CATEGORY_DISSECTIONVIEW = "dissectionview";
	public static final String IMAGE_CATEGORY_THREEDVIEW = "threedview";
	public static final String IMAGE_CATEGORY_TRANSMUTATIONVIEW = "transmutationview";
	public static final String IMAGE_CATEGORY_DEFAULT = "default";
	
	/****************************************TOOLS PROVIDE END**********************************************/
}
