/*
 * Holds a selected span from startChap/startP/start to endChap/endP/end, with its text, content,
 * colour type and talk id. getJsonInfo turns these into a JSON string.
 */
package com.school.reader.online;

import java.io.Serializable;

import org.json.JSONObject;

public class SelectionEntity implements Serializable {

	private static final long serialVersionUID = 7240143588704764829L;

	public String id;
	public int startChap;
	public int startP;
	public int start;
	
	public int endChap;
	public int endP;
	public int end;

	public String text;
	public String content;
	public String chapName;

	public int colorType = 0;
	
	public int talkId;
	
	/**
	 * Null strings are written as empty strings so their keys are not dropped, and chapName is not
	 * written. If a put fails, the error is printed and the fields added so far are returned.
	 */
	public String getJsonInfo()
	{
		JSONObject obj = new JSONObject();
		try {
			obj.put("startChap", startChap);
			obj.put("startP", startP);
			obj.put("start", start);
			obj.put("endChap", endChap);
			obj.put("endP", endP);
			obj.put("end", end);
			obj.put("colorType", colorType);
			obj.put("talkId", talkId);
			obj.put("text", text == null ? "" : text);
			obj.put("content", content == null ? "" : content);
			obj.put("id", id == null ? "" : id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
}
