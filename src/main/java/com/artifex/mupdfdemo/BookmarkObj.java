/*
 * Pairs a bookmark's date text with its page number.
 */
package com.artifex.mupdfdemo;

public class BookmarkObj 
{
	//书签日期文本
	public String mStrDate;
	
	//书签标签页
	public int mPageIndex;
}
