/*
 * Describes one picked image or video file and its placement as fractions, and writes part of
 * itself as JSON for upload.
 */
package com.alrovia.bean;

import java.io.Serializable;

public class MediaEntity implements Serializable {
	private static final long serialVersionUID = -5576454733596759094L;
	public int id;
	public String title;//标题
	public int type;//1.图片 2.视频
	public int size;//大小
	public String filePath;//文件路径
	public int width;// 实际宽度
	public int height;// 实际高度
	public int duration;//时长 秒
	public String url;//对应文件上传后的URL
	public String date;//创建时间
	public String bucketName;//所在文件夹名
	public String posterUrl;//视频缩略图  图片路径就是url
	/**
	 * By default the item is half wide and half high, 0.25 from the left and at the top. Left
	 * margin plus width then leaves 0.25 on the right.
	 */
	public float heightPercent = 0.5f;//初始高度比例
	public float widthPercent = 0.5f;//宽度比例
	public float leftPercent = 0.25f;//左边距 
	public float topPercent = 0.0f;//上边距
	public float rotaion = 0.0f;//当前偏移角度
	
	public boolean ischoose;//是否选中 默认false
	
	/**
	 * Writes type, size, duration, the five placement values and three strings, with null strings
	 * as "". id, title, width, height, date, bucketName and ischoose are not written.
	 */
	public String getJsonInfo(){
		StringBuilder sb = new StringBuilder();
		sb.append("{\"type\":").append(type).append(",")
		  .append("\"size\":").append(size).append(",")
		  .append("\"duration\":").append(duration).append(",")
		  .append("\"heightPercent\":").append(heightPercent).append(",")
		  .append("\"widthPercent\":").append(widthPercent).append(",")
		  .append("\"topPercent\":").append(topPercent).append(",")
		  .append("\"leftPercent\":").append(leftPercent).append(",")
		  .append("\"rotaion\":").append(rotaion).append(",")
		  .append("\"filePath\":\"").append(filePath==null ? "" : filePath).append("\",")
		  .append("\"url\":\"").append(url==null ? "" : url).append("\",")
        .append("\"posterUrl\":\"").append(posterUrl==null ? "" : posterUrl).append("\"}");
		return sb.toString();
	}
}
