/*
 * Plain public-field holder for one list entry. It can carry a BookBean, a DataBean, an
 * OffLineTikuBean, a VideoBean or a raw JSON video object, plus text and platnum.
 */
package com.alrovia.bean;

import com.alrovia.tk.bean.OffLineTikuBean;

import org.json.JSONObject;

public class ChildEntity {

	public BookBean bookBean;
	public DataBean dataBean;
	public OffLineTikuBean tkBean;
	public String text;
	public String platnum;
	public VideoBean videoBean;
	public JSONObject newVideo;

}
