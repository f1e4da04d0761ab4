/*
 * Plain holder for one video: selection flag, path, title, duration, size, id.
 */
package com.alrovia.huanxin3;

public class VideoEntity {
	public boolean ischoose;
	public String filePath;
	public String title;
	public int duration;
	public int size;
	public int ID;


}
