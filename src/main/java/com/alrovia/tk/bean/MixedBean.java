/*
 * Models one block of mixed text and media content and turns it into a JSON string by hand.
 * getJsonInfo writes its scalar fields, then inserts the JSON produced by each nested entity's own
 * getJsonInfo, then the two lists through helper builders. Only the free text is escaped here;
 * nested output is inserted as it comes back.
 */
package com.alrovia.tk.bean;

import com.alrovia.bean.MediaEntity;
import com.alrovia.bookeditor.AnimationEntity;
import com.alrovia.bookeditor.ModeEntity;
import com.alrovia.bookeditor.WebEntity;

import java.io.Serializable;
import java.util.ArrayList;

public class MixedBean implements Serializable {
	private static final long serialVersionUID = 5724886263665235477L;
	public int textstyle;// 文字样式
	public int mixedtype;// 混排类型
	/**
	 * Defaults to 3 while the other ints default to 0.
	 */
	public int align = 3;// 文字对齐方式
	public ArrayList<MediaEntity> medias; // 多媒体数组 类型为ArrayList<MediaEntity>
	public String content; // 混排中的文本 类型为String
	public MediaEntity media; // 多媒体数据 类型为MediaEntity
	public WebEntity web;// 网页数据 类型为WebEntity
	public ModeEntity mode;// 发书模式 类型为ModeEntity
	public AnimationEntity animate;// 动画样式
	public ArrayList<TextBean> texts;// 富文本样式

	public MixedBean() {
	}

	/**
	 * Key order is fixed. A null nested object becomes {}, a null list becomes [] and null content
	 * becomes an empty string, so every key is always present.
	 */
	public String getJsonInfo() {
		StringBuilder sb = new StringBuilder();
		sb.append("{\"textstyle\":");// 文字样式
		sb.append(textstyle);
		sb.append(",\"mixedtype\":");// 混排类型
		sb.append(mixedtype);
		sb.append(",\"align\":");// 文字对齐方式
		sb.append(align);
		sb.append(",\"content\":\"");// 类型为String
		sb.append(content == null ? "" : escapeJson(content));
		sb.append("\",\"media\":");// 类型为MediaEntity
		sb.append(media == null ? "{}" : media.getJsonInfo());
		sb.append(",\"web\":");// 类型为WebEntity
		sb.append(web == null ? "{}" : web.getJsonInfo());
		sb.append(",\"mode\":");// 类型为ModeEntity
		sb.append(mode == null ? "{}" : mode.getJsonInfo());
		sb.append(",\"animate\":");// 动画样式 animate
		sb.append(animate == null ? "{}" : animate.getJsonInfo());
		sb.append(",\"texts\":");// 富文本样式 texts
		sb.append(texts == null ? "[]" : getArrayStr(texts));
		sb.append(",\"medias\":");// 多媒体数组 类型为ArrayList<MediaEntity>
		sb.append(medias == null ? "[]" : getArrayStr2(medias));
		sb.append("}");
		return sb.toString();
	}

	private static String escapeJson(String s) {
		StringBuilder out = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"':
				out.append("\\\"");
				break;
			case '\\':
				out.append("\\\\");
				break;
			case '\n':
				out.append("\\n");
				break;
			case '\r':
				out.append("\\r");
				break;
			case '\t':
				out.append("\\t");
				break;
			default:
				if (c < 0x20)
					out.append(String.format("\\u%04x", (int) c));
				else
					out.append(c);
			}
		}
		return out.toString();
	}

	/**
	 * Appends each element's JSON plus a comma, then drops the trailing comma; an empty list
	 * yields "[]". Two media entries give "[m1,m2]".
	 */
	private String getArrayStr2(ArrayList<MediaEntity> medias) {
		if (medias == null)
			return "[]";

		String sb = "";
		for (int i = 0; i < medias.size(); i++) {
			sb += medias.get(i).getJsonInfo();
			sb += ",";
		}
		sb = sb.endsWith(",") ? sb.substring(0, sb.length() - 1) : sb;

		return "[" + sb + "]";
	}

	/**
	 * Same join as getArrayStr2, but for TextBean entries.
	 */
	private String getArrayStr(ArrayList<TextBean> texts) {
		if (texts == null)
			return "[]";

		String sb = "";
		for (int i = 0; i < texts.size(); i++) {
			sb += texts.get(i).getJsonInfo();
			sb += ",";
		}
		sb = sb.endsWith(",") ? sb.substring(0, sb.length() - 1) : sb;

		return "[" + sb + "]";
	}

}
