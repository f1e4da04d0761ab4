/*
 * Holds the style of one text item and serialises it to a JSON string by hand. The style covers
 * the content, RGB colour and alpha as hex strings, alignment, weight, orientation, size and
 * scale.
 */
package com.alrovia.bookeditor;

import java.io.Serializable;

public class EditEntity implements Serializable{

	private static final long serialVersionUID = -8996381463650265779L;

	public String text;
	public String colorStr  = "000000"; // RGB
	public String transparent  = "ff"; // 透明度
	public int alignType; // 对齐方式
	public boolean isBold; // 是否粗体 false正常，true粗体
	public boolean isVertical; //  true竖版， false横向
	public float fontSize = 32; // 文字大小
	public float scale; // 文字缩放
	
	
	/**
	 * Null strings fall back to their defaults. alignType is written as a quoted string, booleans
	 * as 1 or 0, and floats are widened to double, so fontSize 32 and isBold true give
	 * "fontSize":32.0 and "isBold":1.
	 */
	public String getJsonInfo(){
		String jsonInfo = "{\"text\":\""+(text == null?"":escapeJson(text))+"\"," +
				"\"alignType\":\""+alignType+"\"," +
				"\"colorStr\":\""+(colorStr==null?"000000":colorStr)+"\"," +
				"\"transparent\":\""+(transparent==null?"ff":transparent)+"\"," +
				"\"isBold\":"+(isBold?"1":"0")+"," +
				"\"isVertical\":"+(isVertical?"1":"0")+"," +
				"\"fontSize\":"+(double) fontSize+"," +
				"\"scale\":"+(double) scale+"}";
		return jsonInfo;
	}

	private static String escapeJson(String s) {
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			switch (c) {
				case '"': sb.append("\\\""); break;
				case '\\': sb.append("\\\\"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\t': sb.append("\\t"); break;
				default:
					if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
					else sb.append(c);
			}
		}
		return sb.toString();
	}
}
