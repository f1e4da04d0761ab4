/*
 * Serializable model of one image with its attached text entries. It can mark one entry as chosen,
 * replace an entry in place, and write itself as a JSON string built by hand. Nested entries are
 * written through their own getJsonInfo.
 */
package com.alrovia.bookeditor;

import java.io.Serializable;
import java.util.List;

public class ImageTextEntity implements Serializable {
	private static final long serialVersionUID = 461422656862261694L;
	public int id;
	public String name;
	public String thumbnail;// 缩略图
	public String url;
	public String smallFile;
	public String filePath;// 编辑后图片SD卡的位置
	public List<TextEntity> texts;// 该下载图片附带的几个文字信息

	public ImageTextEntity() {
	}

	/**
	 * Marks only the entry at chooseId as chosen and clears the rest; an index outside the list
	 * leaves none chosen. Returns the same list, or null when texts is null.
	 */
	public List<TextEntity> setChoose(int chooseId) {
		if (null == texts) {
			return texts;
		}
			for (int i = 0; i < texts.size(); i++) {
				TextEntity t = texts.get(i);
				t.ischoose = i == chooseId;
			}
		return texts;
	}

	/**
	 * 
	 * @param ent
	 * @param chooseId
	 *            ：我们选择的哪个
	 */
	public ImageTextEntity setText(TextEntity ent, int chooseId) {
		if (null == texts) {
			return this;
		}
		// Removing and then adding at the same index replaces the entry in place. chooseId must be
		// within 0..size-1 or the remove throws.
		texts.remove(chooseId);
		texts.add(chooseId, ent);
		return this;
	}
	
	public String getJsonInfo(){
		String ret = "{";
		ret += "\"id\":" + id;
		// Null strings are written as empty strings, never as JSON null.
		ret += ",\"name\":\"" + (null==name?"":escapeJson(name));
		ret += "\",\"thumbnail\":\"" + (null==thumbnail?"":escapeJson(thumbnail));
		ret += "\",\"url\":\"" + (null==url?"":escapeJson(url));
		ret += "\",\"smallFile\":\"" + (null==smallFile?"":escapeJson(smallFile));
		ret += "\",\"filePath\":\"" + (null==filePath?"":escapeJson(filePath));
		ret += "\",\"texts\":" + (null==texts?"[]":getArrayStr(texts));
		ret += "}";
		
		return ret;
	}
	
	private static String escapeJson(String s) {
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			// Quote and backslash get a leading backslash. Other characters below 0x20 become a
			// unicode escape of four hex digits, e.g. a tab (9) becomes the escape with 0009.
			if (c == '"' || c == '\\') sb.append('\\').append(c);
			else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
			else sb.append(c);
		}
		return sb.toString();
	}
	
	private String getArrayStr(List<TextEntity> list){
		if(null == list) return "[]";
		String array = "";
		for(int i = 0; i<list.size();i++){
			array += list.get(i).getJsonInfo() + ",";
		}
		// Drops the trailing comma so entries are comma-joined; an empty list yields [].
		if(array.endsWith(","))
			array = array.substring(0, array.length()-1);
		return "[" + array +"]";
	}
}
