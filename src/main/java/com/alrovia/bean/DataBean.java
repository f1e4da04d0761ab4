/*
 * Serializable record of one downloadable file: its description, URL, size and ID, the download
 * permission fields, and a local flag for whether it was already downloaded.
 */
package com.alrovia.bean;

import java.io.Serializable;

public class DataBean implements Serializable {
	// 标题
	public String title;
	// 文件类型
	public String fileType;
	// 下载地址
	public String fileUrl;
	// 文件大小
	public int size;
	// 文件简介
	public String intro;
	// 文件上传时间
	public String time;
	// 唯一的ID
	public String dataUID;
	
	public int isCanDownload;
	public int allowSubjectDownloadCount;
	public String[] downloadedSubjects;
	// 特殊化处理标志
	public String specFInternal;
	
    /** 是否已经下载过*/
    public boolean hasDown;
}
