/*
 * One styled text range whose fields are public and are written to a flat JSON object by
 * getJsonInfo. MixedBean calls this for each entry in its texts list.
 */
package com.alrovia.tk.bean;

import java.io.Serializable;

public class TextBean  implements Serializable {
	private static final long serialVersionUID = 6943143361607016457L;
	public int type; // 类型
	public int start; // 文字样式开始时间
	public int end; // 文字样式结束时间
	/**
	 * Defaults to 16; the other ints default to 0.
	 */
	public int size = 16;// 文字大小类型是int
	public int style; // 文字样式类型是int
	public int color; // 文字颜色类型是int
	public String typeface; // 文字样式类型是String
	public String link; // 关联文件地址 类型为String

	public TextBean() {
	}

	/**
	 * 获取转换后的json字符串
	 */
	public String getJsonInfo() {
		// A null typeface becomes "default" and a null link becomes an empty string; both are
		// placed between quotes without escaping. The key order differs from the field order: size
		// comes after color.
		StringBuilder sb = new StringBuilder();
		sb.append("{\"type\":");// 类型
		sb.append(type);
		sb.append(",\"start\":");// 文字样式开始时间
		sb.append(start);
		sb.append(",\"end\":");// 文字样式结束时间
		sb.append(end);
		sb.append(",\"style\":");// 文字样式类型是int
		sb.append(style);
		sb.append(",\"color\":");// 文字颜色类型是int
		sb.append(color);
		sb.append(",\"size\":");// 文字大小类型是int
		sb.append(size);
		sb.append(",\"typeface\":\"");// 文字样式类型是String
		sb.append(typeface == null ? "default" : typeface);
		sb.append("\",\"link\":\"");// 关联文件地址 类型为String
		sb.append(link == null ? "" : link);
		sb.append("\"}");
		return sb.toString();
	}

}
