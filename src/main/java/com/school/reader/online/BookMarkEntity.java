/*
 * Holds one bookmark or note (title, text, time added, start and end positions as percentages and
 * as element indexes) and writes it out by hand as a JSON object string. getJsonInfo writes the
 * numeric fields unquoted and passes both strings through escapeJson.
 */
package com.school.reader.online;

import java.io.Serializable;

/**
 * 笔记书签信息
 *
 */
public class BookMarkEntity implements Serializable {
	public String title;// 标题
	public String content;// 内容
	public long time;// 添加时间
	public float percentStart;// 开始位置的百分比（预保留）
	public float percentEnd;// 结束位置的百分比
	public int indexStart;// 开始位置的元素替换之后的索引
	public int indexEnd;// 结束为之的元素替换之后的索引
	private static final long serialVersionUID = -4567303277606835059L;
	
	/**
	 * 获取Json格式化的数据
	 */
	public String getJsonInfo(){
		StringBuilder builder = new StringBuilder();
		builder.append("{\"percentStart\":").append(percentStart);
		builder.append(",\"percentEnd\":").append(percentEnd);
		builder.append(",\"indexStart\":").append(indexStart);
		builder.append(",\"indexEnd\":").append(indexEnd);
		builder.append(",\"time\":").append(time);
		// A null content or title is written as an empty string, so the output is always a quoted
		// JSON string, never the word null.
		builder.append(",\"content\":\"").append(escapeJson(content == null ? "" : content)).append("\"");
		builder.append(",\"title\":\"").append(escapeJson(title == null ? "" : title)).append("\"");
		builder.append("}");
		return builder.toString();
	}

	private static String escapeJson(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"':
				sb.append("\\\"");
				break;
			case '\\':
				sb.append("\\\\");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\r':
				sb.append("\\r");
				break;
			case '\t':
				sb.append("\\t");
				break;
			default:
				if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		return sb.toString();
	}
}
