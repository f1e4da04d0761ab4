package com.alrovia.tk.util;

import android.text.TextUtils;

import com.alrovia.bean.BookBean;
import com.alrovia.util.URL;

/**
 * The question bank's shared values and request addresses. The bank module exists twice in the app
 * (com.sc.tk and com.alrovia.tk); both read and write the one set of values in
 * com.sc.tk.constants.Constants. This class adds what only this module uses: the book a bank is
 * opened from, the image and feedback addresses and the question type rules.
 */
public class Constants extends com.sc.tk.constants.Constants {

	/** The course (and its id) a bank was opened from; cleared when the bank is opened on its own. */
	public static BookBean qtBean;
	public static String qtId = "";

	/** Local-json key of the push setting: "-1" when the user turned push off. */
	public static final String IsAllowJPush = "is_allow_jpush";

	/** Bank cover images: the server answers a file name under these. */
	public static final String URL_IMAGE_SMALL_BASE = URL.BaseInterface_TK + "/UploadFile/QuestionImage/Small/";
	public static final String URL_IMAGE_BIG_BASE = URL.BaseInterface_TK + "/UploadFile/QuestionImage/Big/";

	/** Where a reader's correction of a question is sent. */
	public static final String QUESTION_FEEDBACK_URL = URL.TKQuestionError + "method=AddQuestionFeedBack";

	/**
	 * Objective types (choice and true/false) are marked by the app; the others are judged by the
	 * reader.
	 */
	public static boolean isObject(String typeCode) {
		return "single".equals(typeCode) || "multi".equals(typeCode) || "judge".equals(typeCode)
				|| "eva_single".equals(typeCode) || "eva_multi".equals(typeCode);
	}

	/**
	 * True for an answer written to a subjective question: anything but option letters or a
	 * true/false mark. An empty answer is not one.
	 */
	public static boolean isSubjectAnswer(String answer) {
		if (TextUtils.isEmpty(answer)) {
			return false;
		}
		String a = answer.trim();
		return !(a.matches("^[A-Za-z](\\s*[,，]?\\s*[A-Za-z])*$") || a.matches("^(对|错|正确|错误|[01])$"));
	}

	/**
	 * The Chinese name of a question type code.
	 */
	public static String getTypeName(String typeCode) {
		if ("single".equals(typeCode) || "eva_single".equals(typeCode)) {
			return "单选题";
		} else if ("multi".equals(typeCode) || "eva_multi".equals(typeCode)) {
			return "多选题";
		} else if ("judge".equals(typeCode)) {
			return "判断题";
		} else if ("judge_correct".equals(typeCode)) {
			return "判断改错题";
		} else if ("fill".equals(typeCode)) {
			return "填空题";
		} else if ("answer".equals(typeCode)) {
			return "问答题";
		} else if ("compose".equals(typeCode)) {
			return "材料题";
		}
		return "";
	}
}
