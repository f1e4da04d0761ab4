/*
 * Serializable text-box model. set fills every field except ischoose in one chained call.
 * getJsonInfo writes most of the fields as a JSON object string, passing string values through
 * escapeJson.
 */
package com.alrovia.bookeditor;

import java.io.Serializable;

/*
 * @功能描述：文本框文字实体对象
 */
public class TextEntity implements Serializable {
	private static final long serialVersionUID = 461422656862261694L;

	public int width;
	public int height;
	public int textleft;// 文字的X坐标偏移量
	public int texttop;// 文字的Y坐标偏移量
	public String familyName;// 字体类型
	public float sizeType;// 字体尺寸型号
	public int alignType;// 对齐类型
	public boolean isBold;// 是否加粗
	public String colorStr;// 颜色代码
	public String text;// 文字内容
	public int textwidth;// 文字宽度
	public int textheight;// 文字高度

	public int fontType;// 排列方式
	public boolean ischoose;// 是否选中
	public String transparent;// 透明度
	public boolean isShadow;// 是否有投影
	public boolean isHorizontal;// 是否横向
	public boolean startLeft;// 是否从左向右

	/**
	 * textWidth and textwidth differ only in case: the first goes to width, the second to
	 * textwidth. Returns this so the call can chain after construction.
	 */
	public TextEntity set(int textWidth, int textHeight, int textleft,
			int texttop, int textwidth, int textheight, String text,
			float sizeType, String colorStr, String transparent,
			int fontType, String familyName, int alignType, boolean isBold,
			boolean isShadow, boolean isHorizontal, boolean startLeft) {
		this.width = textWidth;
		this.height = textHeight;

		this.textleft = textleft;
		this.texttop = texttop;
		this.textwidth = textwidth;
		this.textheight = textheight;
		this.text = text;
		this.colorStr = colorStr;
		this.transparent = transparent;
		this.fontType = fontType;
		this.familyName = familyName;
		this.sizeType = sizeType;// 字号
		this.alignType = alignType;// 对齐类型
		this.isBold = isBold;// 是否加粗
		this.isShadow = isShadow;// 是否有阴影
		this.isHorizontal = isHorizontal; // 横排
		this.startLeft = startLeft; // 从左到右
		return this;
	}

	/**
	 * familyName, sizeType, fontType and ischoose are not written. Booleans become 1 or 0 and null
	 * strings become empty, so isBold true with text null gives "isBold":1 and "text":"".
	 */
	public String getJsonInfo() {
		String info = "{\"width\":" + width + ",\"height\":" + height
				+ ",\"textleft\":" + textleft + ",\"texttop\":" + texttop
				+ ",\"textwidth\":" + textwidth + ",\"textheight\":"
				+ textheight + ",\"alignType\":" + alignType + ",\"colorStr\":\""
				+ (colorStr == null ? "" : escapeJson(colorStr)) + "\",\"transparent\":\""
				+ (transparent == null ? "" : escapeJson(transparent)) + "\",\"isBold\":"
				+ (isBold ? 1 : 0) + ",\"isShadow\":" + (isShadow ? 1 : 0)
				+ ",\"isHorizontal\":" + (isHorizontal ? 1 : 0)
				+ ",\"startLeft\":" + (startLeft ? 1 : 0) + ",\"text\":\""
				+ (text == null ? "" : escapeJson(text)) + "\"}";
		return info;
	}

	private static String escapeJson(String s) {
		StringBuilder sb = new StringBuilder(s.length() + 16);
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
				if (c < 0x20 || c == '\u2028' || c == '\u2029') {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		return sb.toString();
	}
}
