/*
 * One catalog entry: its nesting level (lever, used for indentation in the catalog), title, remote
 * and locally cached addresses, free flag, and loading and image-count progress.
 */
package com.school.reader.online;

import java.io.Serializable;

/**
 * 数据栏目类
 * 
 */
public class ChapOnlineEntity implements Serializable {
	public int lever;
	public String title;
	public String url;
	public String local;// 本地缓存地址
	public boolean isFree;
	public boolean isTitleFullScreen = false;// 章节标题页是否全屏展示
	public String innerHtml;
	public boolean loading = false; // 是否加载中...
	public int chapIndex; // 当前所在的章节
	public int loadImageCount; // 已经加载图片的总数量
	public int loadPosterCount; // 已经加载视频海报的总数量
	private static final long serialVersionUID = 1800710706554334258L;
}
