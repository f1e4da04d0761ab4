/*
 * Template entry that is serializable; getJsonInfo builds a JSON string by hand, escaping only
 * double quotes in html, turning null text into "" and leaving out isChoose.
 */
package com.alrovia.bookeditor;

import java.io.Serializable;

public class ModeEntity implements Serializable{
	/**
	 * 模板对象
	 */
	private static final long serialVersionUID = -8710728777246377821L;

	public int Id;
	
	public String html;
	
	public String url;
	
	public float W_H;
	
	public boolean isChoose;
	
	public String getJsonInfo(){
		return "{\"Id\":"+Id+",\"html\":\""+(html==null?"":html.replace("\"", "\\\""))+"\",\"url\":\""+(url==null?"":url)+"\",\"W_H\":"+W_H+"}";
	}
}
