/*
 * Adds three static conversions to a base StringUtils: a size divided by 1024 twice into short
 * decimal text, a numeric id into a doubly Base64-encoded string, and a zero-based index into
 * Chinese numerals counting from one.
 */
package com.alrovia.tk.util;

import java.math.BigDecimal;

public class StringUtils extends com.sc.tk.utils.StringUtils {

	public static String getSizeString(String size) {
		double a = Double.valueOf(size);
		double a1 = a / 1024;
		double filesize = a1 / 1024;
		String mFilesize = "";
		int h = 5;
		try {
			String full = BigDecimal.valueOf(filesize).toPlainString();
			// Truncates rather than rounds to five characters, e.g. '1000000' gives
			// 0.95367431640625 and '0.953'; non-numeric text throws from Double.valueOf above.
			mFilesize = full.substring(0, Math.min(h, full.length()));
			StringBuffer sBuffer = new StringBuffer(mFilesize);
			return sBuffer.toString();
		} catch (Exception e) {
		}
		return "00.00";
	}

	/**
	 * 加密数字ID
	 *
	 * @param t
	 * @return
	 */
	public static String encryptBookID(String t) {
		/**
		 * 加密原文:3(ID)9
		 */
		StringBuffer sb = new StringBuffer(t);
		sb.insert(0, "3").append("9");
		String s = sb.toString();
		/**
		 * 原文数值乘以18后与原ID拼接,再进行两次BASE64编码
		 */
		int temp = Integer.valueOf(s.toString()) * 18;
		// e.g. t '12' gives 3129, times 18 is 56322, so '56322(12)' is encoded; a product beyond
		// int range wraps.
		String ss = temp + "(" + t + ")";
		String ezy = BASE64Util.encode(ss.getBytes());
		String s3 = BASE64Util.encode(ezy.getBytes());
		return s3;
	}

	public static String arabNum2Chinese(int i) {
		String[] units = {"" /* 个 */, "十", "百", "千", "万", "十万", "百万",
				"千万", "亿", "十亿", "百亿", "千亿", "万亿"};
		char[] numArray = {'零', '一', '二', '三', '四', '五', '六', '七', '八',
				'九'};
		// The input is zero-based: 0 gives '一', 9 gives '十', 20 gives '二十一'.
		i++;
		if (i <= 0) {
			return "零";
		}
		String[] haomaDigitalSmall = {"", "十", "百", "千", "万", "十万", "百万",
				"千万", "亿", "十亿"};
		String[] haomaDigitalBig = {"一", "二", "三", "四", "五", "六", "七", "八",
				"九"};
		StringBuilder sb = new StringBuilder();
		// Numbers above 100 not ending in 0 take this grouped path, e.g. 104 becomes 105 and
		// '一百零五'.
		if (i > 100 && i % 10 != 0) {
			char[] i_array = String.valueOf(i).toCharArray();
			int len = i_array.length;
			boolean pendingLing = false, groupHas = false;
			for (int j = 0; j < len; j++) {
				int d = Integer.parseInt(i_array[j] + "");
				boolean isLing = d == 0 ? true : false;
				int pos = len - 1 - j;
				String unit = units[pos % 4];
				if (isLing) {
					pendingLing = true;// 连续的0只加一个零,在下一个非零位前添加
				} else {
					if (pendingLing) {
						sb.append(numArray[0]);
						pendingLing = false;
					}
					sb.append(numArray[d]);
					sb.append(unit);
					groupHas = true;
				}
				if (pos > 0 && pos % 4 == 0 && groupHas) {
					sb.append(units[pos]);
					groupHas = false;
				}
			}
			return sb.toString();
		}

		char[] numArrayChar = (i + "").toCharArray();

		int len = numArrayChar.length;
		int k = 0;
		if (len == 2) {
			// 十位
			for (int j = len - 1; j >= 0; j--) {
				// 第一位一定有
				if (numArrayChar[k] == '0') {
					k++;
					continue;
				}
				// 十位是1时不添加"一"字
				if (k == 0 && numArrayChar[k] == '1') {
					sb.append(haomaDigitalSmall[j]);
					k++;
					continue;
				}
				sb.append(haomaDigitalBig[numArrayChar[k] - 49]
						+ haomaDigitalSmall[j]);
				k++;
			}
		} else {
			// 百千等
			for (int j = len - 1; j >= 0; j--) {
				// The leading digit is never '0', so k - 1 stays valid; a zero adds '零' only after
				// a non-zero digit and before a later one, e.g. 2010 gives '二千零一十'.
				if (numArrayChar[k] == '0') {
					if (numArrayChar[k - 1] != '0'
							&& new String(numArrayChar, k, len - k).replace("0", "").length() > 0) {
						sb.append(numArray[0]);
					}
					k++;
					continue;
				}
				sb.append(haomaDigitalBig[numArrayChar[k] - 49]
						+ haomaDigitalSmall[j]);
				k++;
			}
		}
		return sb.toString();
	}
}
