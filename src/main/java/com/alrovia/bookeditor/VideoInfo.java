package com.alrovia.bookeditor;

import org.json.JSONObject;

import java.io.Serializable;

public class VideoInfo implements Serializable{
	
	public String bookId;
	
	//视频名称
	public String videoName;
	
	public String filePath;
	
	public String poster;
	
	public String url;
	//视频原地址
	public String originalUrl;
	
	public String html;
	
	public String ebookId;
	
	public long curTime;
	
	//视频时时长
	public long duration;
	//视频大小
	public long size;
	
	public int readnum;
	//true 已经发布，false 没有发布
	public boolean isPublish;
	
	//0 未完成，1已完成
	public int IsComplete;
	
	//设置是否是推荐视频
	public int isGlobalTuiJian;
	
	public String getJsonInfo(){
		// Null strings are written as empty strings and isPublish as 1 or 0. The name, which the
		// user types, is quoted as JSON; the other values are concatenated as they are.
		// originalUrl and isGlobalTuiJian are not written.
		return "{\"bookId\":\""+(bookId==null?"":bookId)+
				"\",\"videoName\":"+JSONObject.quote(videoName==null?"":videoName)+
				",\"filePath\":\""+(filePath==null?"":filePath)+
				"\",\"html\":\""+(html==null?"":html)+
				"\",\"poster\":\""+(poster==null?"":poster)+
				"\",\"curTime\":"+curTime
				+",\"duration\":"+duration
				+",\"size\":"+size+
				",\"readnum\":"+readnum+
				",\"isPublish\":"+(isPublish?1:0)+
				",\"IsComplete\":"+IsComplete+
				",\"url\":\""+(url==null?"":url)+
				"\",\"ebookId\":\""+(ebookId==null?"":ebookId)+
				"\"}";
	}
}
