/*
 * Marks where a search hit lies, in two layers: inner coordinates (paragraph, sentence within
 * paragraph, character within sentence) plus the keywords, and outer coordinates (page and chapter
 * in the reading view). The constructors set only the outer layer; setParagraph fills the inner
 * one in a single call.
 */
package com.alrovia.bean;

import java.util.ArrayList;
import java.util.List;

public class ResultMark {
	/*******************************内层坐标***********************************/
	//搜索结果所在段落的索引值
	private int myParagraphIndex ;
	//搜索结果所在句子在段落中的索引值
	private int myElementIndex;
	//搜索结果在句子中的索引值
	private int myCharIndex;
	//关键字
	private List<String> keyWorkList = new ArrayList<String>();
	/*******************************外层坐标***********************************/
	//搜索结果在阅读界面的页面顺序
	private int pageindex;
	//搜索结果所在阅读界面的章节顺序
	private int chapterindex;

	/**
	 * Only the page is set here; chapterindex and all inner indexes stay 0 until set.
	 */
	public ResultMark(int pageid){
		this.pageindex = pageid;
	}
	public ResultMark(int pageindex, int chapterindex){
		this.pageindex = pageindex;
		this.chapterindex = chapterindex;
	}
	
	/**
	 * Sets all three inner indexes together, so they can be moved to a new hit in one step.
	 */
	public void setParagraph(int parIndex, int elIndex, int charIndex ) {
		this.myParagraphIndex = parIndex;
		this.myElementIndex = elIndex;
		this.myCharIndex = charIndex;
	}
	public int getMyParagraphIndex() {
		return myParagraphIndex;
	}
	public void setMyParagraphIndex(int myParagraphIndex) {
		this.myParagraphIndex = myParagraphIndex;
	}
	public int getMyElementIndex() {
		return myElementIndex;
	}
	public void setMyElementIndex(int myElementIndex) {
		this.myElementIndex = myElementIndex;
	}
	public int getMyCharIndex() {
		return myCharIndex;
	}
	public void setMyCharIndex(int myCharIndex) {
		this.myCharIndex = myCharIndex;
	}
	/**
	 * Returns the live list, so callers can append keywords to it directly; setKeyWorkList
	 * replaces it and can leave it null.
	 */
	public List<String> getKeyWorkList() {
		return keyWorkList;
	}
	public void setKeyWorkList(List<String> keyWorkList) {
		this.keyWorkList = keyWorkList;
	}
	public int getPageindex() {
		return pageindex;
	}
	public void setPageindex(int pageindex) {
		this.pageindex = pageindex;
	}
	public int getChapterindex() {
		return chapterindex;
	}
	public void setChapterindex(int chapterindex) {
		this.chapterindex = chapterindex;
	}
	
	
	
}
