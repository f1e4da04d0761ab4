/*
 * One custom-paginated page of content, with its page number and chapter index.
 */
package com.school.reader.online;

import java.io.Serializable;

public class ContentEntity implements Serializable{
	public String content; // 内容（包含笔记、音频）
	public int pIndex; // 自定义分页
	public int chapIndex;// 当前所在的章节
	private static final long serialVersionUID = 6421009351446345284L;
}
