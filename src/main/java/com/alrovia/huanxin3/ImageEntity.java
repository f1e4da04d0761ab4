/*
 * Plain holder for one picture: selection flag, path, title, id.
 */
package com.alrovia.huanxin3;

public class ImageEntity {
	public boolean ischoose;// 图片本身属性
	public String filePath;
	public String title;
	public int ID;

}
