package com.alrovia.bean;

import java.util.ArrayList;

public class QTDetailEntity {
	public String bookDesc;//冲印说明
	public String printDesc;//打印说明
	public String categoryType;//模式类别Paper、Book、Ebook
	public int tkNum;//包含套卡数
	public int ebookNum;//包含ebook数
	public int videoNum;//包含视频数
	public int videoSeconds;//视频秒数
	public boolean hasYuShou;//包含预售书
	
	/**
	 * Starts as an empty list rather than null, so groups can be added or iterated at once.
	 */
	public ArrayList<GroupEntity> groups = new ArrayList<GroupEntity>();
}
