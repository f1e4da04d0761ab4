/*
 * Holds a web page's title, content, link and source details, and turns them into two JSON
 * strings. getJsonInfo writes the html, url and title, while getImportObj writes the publish time,
 * author, organization and link. Missing values are written as empty strings in both.
 */
package com.alrovia.bookeditor;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class WebEntity implements Serializable {

	private static final long serialVersionUID = -8805631443349369765L;

	public String title;
	
	public String html;
	
	public String url;
	
	public String images;
	
	public String author;
	
	public String organization;
	
	public boolean isSelfQuote;
	
	public String date;
	
	public String xhtml = "";
	
	public String getJsonInfo(){
		// TextUtils.isEmpty also maps null to an empty string, so each key is present. A put
		// failure is only logged, and the object built so far is returned.
		JSONObject jobj = new JSONObject();
		try {
			jobj.put("html", TextUtils.isEmpty(html)?"":html);
			jobj.put("url", TextUtils.isEmpty(url)?"":url);
			jobj.put("title", TextUtils.isEmpty(title)?"":title);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jobj.toString();
	}
	
	public String getImportObj(){
		try {
			JSONObject obj = new JSONObject();
			obj.put("publishTime", date==null?"":date);
			obj.put("author", author==null?"":author);
			obj.put("organization", organization==null?"":organization);
			obj.put("link", url==null?"":url);
			return obj.toString();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure returns an empty string rather than partial JSON.
			return "";
		}
	}
}
