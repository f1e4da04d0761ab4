/*
 * Serializable model of a category tab holding its image-text entries and a count, written out as
 * JSON by hand. Each entry is serialized through ImageTextEntity.getJsonInfo. num is written as
 * stored and is not derived from the list size.
 */
package com.alrovia.bookeditor;

import java.io.Serializable;
import java.util.List;

public class ImageTextTabEntity implements Serializable {
	private static final long serialVersionUID = 8554297845442078839L;
	public int id;
	public String name;
	public String tabIcon;
	public String tabUrl;
	public boolean isDown;
	public List<ImageTextEntity> imagetexts;// 该分类下的图文
	public int num;// 分类图片数量
	
	public ImageTextTabEntity() {
	}

	public String getJsonInfo(){
		String ret = "{";
		ret += "\"id\":" + id;
		ret += ",\"num\":" + num;
		ret += ",\"name\":\"" + (null==name?"":escapeJson(name));
		ret += "\",\"tabUrl\":\"" + (null==tabUrl?"":escapeJson(tabUrl));
		ret += "\",\"tabIcon\":\"" + (null==tabIcon?"":escapeJson(tabIcon));
		ret += "\",\"imagetexts\":" + (null==imagetexts?"[]":getArrayStr(imagetexts));
		ret += "}";
		
		return ret;
	}
	
	/**
	 * Same escaping as in ImageTextEntity: quote and backslash get a backslash, and other
	 * characters below 0x20 become four-hex-digit unicode escapes.
	 */
	private static String escapeJson(String s){
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < s.length(); i++){
			char c = s.charAt(i);
			if(c == '"' || c == '\\'){
				sb.append('\\').append(c);
			}else if(c < 0x20){
				sb.append(String.format("\\u%04x", (int) c));
			}else{
				sb.append(c);
			}
		}
		return sb.toString();
	}
	
	private String getArrayStr(List<ImageTextEntity> list){
		if(null == list) return "[]";
		String array = "";
		for(int i = 0; i<list.size();i++){
			array += list.get(i).getJsonInfo() + ",";
		}
		// Removes the final separator so entries are comma-joined; no entries gives [].
		if(array.endsWith(","))
			array = array.substring(0, array.length()-1);
		return "[" + array +"]";
	}
}
