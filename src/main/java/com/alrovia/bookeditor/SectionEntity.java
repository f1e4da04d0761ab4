/*
 * Serializable record of one book section (id, name, file path, URL, pending flag, count, tool
 * visibility), which getJsonObject turns into JSON.
 */
package com.alrovia.bookeditor;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class SectionEntity implements Serializable {

	private static final long serialVersionUID = 6898800027719091799L;

	public String id;

	public String sectionName;

	public String filePath;

	public String url;

	public boolean isPending;

	public int count;

	public boolean isShowTools;

	/**
	 * Empty or null strings become "", isPending is written as the text "true" or "false", count
	 * stays a number, and isShowTools is left out.
	 */
	public JSONObject getJsonObject() {
		JSONObject jobj = new JSONObject();
		try {
			jobj.put("id", TextUtils.isEmpty(id)?"":id);
			jobj.put("sectionName", TextUtils.isEmpty(sectionName)?"":sectionName);
			jobj.put("filePath", TextUtils.isEmpty(filePath)?"":filePath);
			jobj.put("url", TextUtils.isEmpty(url)?"":url);
			jobj.put("isPending", String.valueOf(isPending));
			jobj.put("count", count);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jobj;
	}

}
