/*
 * Serializable record for one texture, holding its id, name, URLs and local path; getJsonInfo
 * turns these into a JSON object string.
 */
package com.alrovia.bookeditor;

import java.io.Serializable;

import org.json.JSONObject;

public class TextureEntity implements Serializable {

	private static final long serialVersionUID = -671174415044031825L;
	
	/** 贴图ID */
	public int id;
	/** 贴图名称 */
	public String name;
	/** 缩略图URL */
	public String thumbnail;
	/** 贴图URL */
	public String url;
	/** 小图URL */
	public String smallFile;
	/** 本地路径 */
	public String filePath;
	
	/**
	 * Strings are escaped with JSONObject.quote, and a null string becomes ""; id is written as a
	 * bare number.
	 */
	public String getJsonInfo() {
		StringBuilder sb = new StringBuilder();
		sb.append("{\"id\":").append(id).append(",");
		sb.append("\"name\":").append(JSONObject.quote(name==null?"":name)).append(",");
		sb.append("\"thumbnail\":").append(JSONObject.quote(thumbnail==null?"":thumbnail)).append(",");
		sb.append("\"url\":").append(JSONObject.quote(url==null?"":url)).append(",");
		sb.append("\"smallFile\":").append(JSONObject.quote(smallFile==null?"":smallFile)).append(",");
		sb.append("\"filePath\":").append(JSONObject.quote(filePath==null?"":filePath)).append("}");
		return sb.toString();
	}

}
