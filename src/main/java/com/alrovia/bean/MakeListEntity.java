/*
 * Collects the parts of one item being made and serialises them by hand into the JSON string used
 * on upload.
 */
package com.alrovia.bean;

import com.alrovia.bookeditor.VideoInfo;

import java.util.ArrayList;

/**
 * 可制作列表制作实体
 * 
 */
public class MakeListEntity {

	public VideoInfo video;
	public boolean active = true;
	public String bookType;
	public String music;
	public String musicName;
	
	public MediaEntity media;
	public ArrayList<BookMakeEntity> list = new ArrayList<BookMakeEntity>();
	
	public MakeListEntity(String bTyp,VideoInfo video1,MediaEntity m,String mic,String name) {
		bookType = bTyp;
		video = video1;
		media = m;
		music = mic;
		musicName = name;
	}
	public MakeListEntity(String bTyp) {
		bookType = bTyp;
	}

	/**
	 * Prepares text for a JSON string literal. A quote or backslash gets a leading backslash. A
	 * character below 0x20 becomes a six-character backslash-u hex escape, so a newline ends in
	 * 000a.
	 */
	private static String esc(String s) {
		StringBuilder b = new StringBuilder();
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') b.append('\\').append(c);
			else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
			else b.append(c);
		}
		return b.toString();
	}
	
	
	
	/**
	 * 制作完成上传需要生成的jsonString
	 * @return
	 */
	public String getJsonUpload(){
		StringBuilder sb = new StringBuilder();
		sb.append("{\"bookType\":\"").append(bookType==null ? "" : esc(bookType)).append("\",")
		  .append("\"music\":\"").append(music==null ? "" : esc(music)).append("\",")
		  .append("\"musicName\":\"").append(musicName==null ? "" : esc(musicName)).append("\",")
		  .append("\"video\":").append(video==null ? "{}" : video.getJsonInfo()).append(",")
        .append("\"media\":").append(media==null ? "{}" : media.getJsonInfo()).append("}");
		return sb.toString();
		
	}
	
}
