/*
 * Plain holder for a video's id, title, file path, size and duration.
 */
package com.alrovia.huanxin2;

public class VideoEntity {

	public int ID;

	public String title;

	public String filePath;

	public int size;// 视频文件大小

	public int duration;// 时长
}
