/*
 * Provides stateless string helpers for the app's screens. They convert byte counts to megabyte
 * text, check phone numbers and compare versions, encode book IDs, and compute download
 * percentages. They also turn indexes into numerals or option letters, trim chapter names and
 * scores to fixed widths, colour keywords in SpannableStringBuilders, and strip whitespace. The
 * methods share no state and do not call one another.
 */
package com.sc.tk.utils;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class StringUtils {

	/**
	 * Divides by 1024 twice and keeps the first five characters of the plain decimal text.
	 * Example: "3500000" gives 3.33786…, returned as "3.337". Text shorter than five characters,
	 * such as "1.0" for exactly 1048576, makes substring throw, so "00.00" is returned.
	 * Non-numeric input throws from Double.valueOf, which sits outside the try.
	 */
	public static String getSizeString(String size) {
		double fileSize = Double.valueOf(size);
		double tempdouble = fileSize / 1024;
		double tempdouble2 = tempdouble / 1024;
		String returntemp = "00.00";

		try {
			returntemp = BigDecimal.valueOf(tempdouble2).toPlainString().substring(0, 5);
			StringBuffer sb = new StringBuffer(returntemp);
			returntemp = sb.toString();
		} catch (Exception e) {
		}
		return returntemp;
	}

	/**
	 * 是否是手机号码
	 * 
	 * @param number
	 * @return
	 */
	public static boolean isPhone(String number) {
		// Requires 11 digits, a leading 1 and a second digit from 3 to 8. For example,
		// "13912345678" matches and "12912345678" does not.
		String rex = "^1[3-8]{1}\\d{9}$";
		Pattern p = Pattern.compile(rex);
		Matcher m = p.matcher(number);
		return m.matches();
	}

	/**
	 * 比较两个版本号的大小
	 * 
	 * @param version1
	 *            例：1.0.0.0
	 * @param version2
	 *            例：1.2.0.0.0
	 * @return true:version2大于version1 false:version2小于或等于version1
	 */
	public static boolean compareVersion(String version1, String version2) {
		String[] parts1 = version1.split("\\.");
		String[] parts2 = version2.split("\\.");
		int length = Math.max(parts1.length, parts2.length);
		for (int i = 0; i < length; i++) {
			int p1 = i < parts1.length ? Integer.parseInt(parts1[i].trim()) : 0;
			int p2 = i < parts2.length ? Integer.parseInt(parts2[i].trim()) : 0;
			if (p1 != p2) {
				return p2 > p1;
			}
		}
		return false;
	}

	/**
	 * 加密bookID，包含BASE64的两次加密和算法加密
	 * 
	 * @param id
	 * @return
	 */
	public static String encryptBookID(String id) {
		// Wraps the id as "3"+id+"9" and multiplies it by 18, then Base64-encodes "result(id)"
		// twice. Example: "12" becomes 3129 × 18 = 56322, so "56322(12)" is encoded. Ids of seven
		// digits overflow int in the product, and ids of eight or more digits make Integer.valueOf
		// throw.
		StringBuffer sb = new StringBuffer(id);
		sb.insert(0, "3");
		sb.append("9");
		int resultID = Integer.valueOf(sb.toString()) * 18;
		String string = BASE64Util.encode(BASE64Util
				.encode((String.valueOf(resultID) + "(" + id + ")").getBytes())
				.getBytes());
		return string;
	}

	/**
	 * 根据当前已下载进度和总进度，计算目前的下载百分比
	 * 
	 * @param loadProgress
	 *            当前已下载进度
	 * @param totalProgress
	 *            总进度
	 * @return 下载百分比
	 */
	public static String getDownPercent(int loadProgress, int totalProgress) {
		String percent = "0%";

		// Rounds half up. Example: 1 of 3 gives 33.33, shown as "33%", and 2 of 3 gives 66.67,
		// shown as "67%". A total of zero or less returns "0%".
		if (totalProgress > 0) {
			double tempValue = (double) loadProgress / (double) totalProgress * 100;
			BigDecimal b = new BigDecimal(tempValue);
			int progressResult = b.setScale(0, BigDecimal.ROUND_HALF_UP)
					.intValue();
			percent = String.valueOf(progressResult) + "%";
		}

		return percent;
	}

	public static String arabNum2Chinese(int arabNum) {
		String[] array = { "一", "二", "三", "四", "五", "六", "七", "八", "九" };
		// The index is zero-based, so 0 gives "一" and 8 gives "九"; any other value throws
		// ArrayIndexOutOfBoundsException.
		String name = array[arabNum];
		return name;
	}

	/**
	 * 在已选中的答案，加前序号
	 * 
	 * @param ans
	 *            答案
	 */
	public static String addChooseNum(String ans) {
		StringBuffer sb = new StringBuffer();
		// Splits on "|" and prefixes the letters in order. For example, "x|y" becomes "AxBy".
		// Trailing empty parts are dropped by split, and more than 26 parts throws.
		String[] temp = ans.split("\\|");
		String[] array = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
				"K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
				"W", "X", "Y", "Z" };
		for (int i = 0; i < temp.length; i++) {
			temp[i] = array[i] + temp[i];
			Log.e("！！！！！！！！", temp[i]);
			sb.append(temp[i]);
		}
		return sb.toString();
	}

	// 专门提供分割题型的一个函数，
	public static String subChapterTypeName(String typeName) {
		String tag = "";
		try {
			StringBuffer sb = new StringBuffer(typeName);
			// Removes the first five characters. StringBuffer.delete clamps the end to the length,
			// so shorter input yields "". Null input is caught, which also returns "".
			sb.delete(0, 5);
			typeName = sb.toString();
			tag = typeName.trim();
		} catch (Exception e) {
		}

		return tag;
	}

	// 专门提供一个截去判卷成绩最后小数点后两位的一个函数
	public static String subScore(String score) {
		StringBuffer sb = new StringBuffer(score);
		// Drops the last three characters, so "85.00" becomes "85". Input shorter than three
		// characters throws.
		sb.delete(sb.length() - 3, sb.length());
		return sb.toString();
	}

	/**
	 * 改变字符串中，关键字的颜色
	 * 
	 * @param string
	 * @param key
	 * @return
	 */
	public static SpannableStringBuilder changeKeyWordColor(String string,
			String key, String color) {
		SpannableStringBuilder style = new SpannableStringBuilder(string);
		// Colours only the first occurrence of the key. The colour must be a form Color.parseColor
		// accepts, such as "#FF0000", or it throws IllegalArgumentException.
		if (string.contains(key)) {
			int index = string.indexOf(key);
			ForegroundColorSpan named = new ForegroundColorSpan(
					Color.parseColor(color));
			style.setSpan(named, index, index + key.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}
		return style;
	}

	/**
	 * 改变字符串中，关键字的颜色
	 * 
	 * @param string
	 * @param key1
	 * @param color1
	 * @param key2
	 * @param color2
	 * @return
	 */
	public static SpannableStringBuilder changeKeyWordColor(String string,
			String key1, String color1, String key2, String color2) {
		SpannableStringBuilder style = new SpannableStringBuilder(string);
		// The later keys are coloured only when key1 is present, and each only at its first
		// occurrence. All colour strings are parsed even when their key is absent, so an invalid
		// one still throws.
		if (string.contains(key1)) {
			int index1 = string.indexOf(key1);
			int index2 = string.indexOf(key2);
			ForegroundColorSpan named1 = new ForegroundColorSpan(
					Color.parseColor(color1));
			ForegroundColorSpan named2 = new ForegroundColorSpan(
					Color.parseColor(color2));
			style.setSpan(named1, index1, index1 + key1.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			if (index2 >= 0) {
				style.setSpan(named2, index2, index2 + key2.length(),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
		}
		return style;
	}

	/**
	 * 改变字符串中，关键字的颜色
	 * 
	 * @param string
	 * @param key1
	 * @param color1
	 * @param key2
	 * @param color2
	 * @return
	 */
	public static SpannableStringBuilder changeKeyWordColor(String string,
			String key1, String color1, String key2, String color2,
			String key3, String color3) {
		SpannableStringBuilder style = new SpannableStringBuilder(string);
		if (string.contains(key1)) {
			int index1 = string.indexOf(key1);
			int index2 = string.indexOf(key2);
			int index3 = string.indexOf(key3);
			ForegroundColorSpan named1 = new ForegroundColorSpan(
					Color.parseColor(color1));
			ForegroundColorSpan named2 = new ForegroundColorSpan(
					Color.parseColor(color2));
			ForegroundColorSpan named3 = new ForegroundColorSpan(
					Color.parseColor(color3));
			style.setSpan(named1, index1, index1 + key1.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			if (index2 >= 0) {
				style.setSpan(named2, index2, index2 + key2.length(),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			if (index3 >= 0) {
				style.setSpan(named3, index3, index3 + key3.length(),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
		}
		return style;
	}
	 /**
     * 删除字符串中的空格,回车,换行符,制表符
     * 
     * @param str
     * @return
     * @throws PatternSyntaxException
     */
    public static String stringFilter(String str)
	    throws PatternSyntaxException {
	// Because "\\s*" also covers tabs, carriage returns and newlines, every whitespace character
	// is removed. For example, "a b\n" becomes "ab".
	String regEx = "\\s*|\t|\r|\n";
	Pattern p = Pattern.compile(regEx);
	Matcher m = p.matcher(str);
	return m.replaceAll("");
    }

}
