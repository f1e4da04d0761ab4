/*
 * Carries the description of one paper: its progress position, bank id, paper id, a type name, the
 * question count and overall question index, the paper name, chapter type and chapter type name,
 * and a ugid. Every value is a String with no default and there is no declared constructor, so an
 * object starts with all fields null and is filled only through the setters.
 */
package com.alrovia.tk.bean;

public class OnLinePaperBean {
	/**
	 * Progress and position values are text, not numbers, so comparing or adding them needs
	 * parsing first.
	 */
	private String progressIndex;
	private String tiku_id;
	private String paperID;
	/**
	 * The field and its accessors keep the spelling typeNameTow, and callers must use that exact
	 * name.
	 */
	private String typeNameTow;
	//题目数量
	private String count;
	//总题目index
	private String index;
	//试卷name
	private String name;
	//试卷chapterType
	private String chapterType;
	//试卷chapterTypeName
	private String chapterTypeName;
	//试卷ugid
	private String ugid;
	/*********************获取属性********************************/
	public String getProgressIndex() {
		return progressIndex;
	}

	public void setProgressIndex(String progressIndex) {
		this.progressIndex = progressIndex;
	}

	public String getTiku_id() {
		return tiku_id;
	}

	public void setTiku_id(String tiku_id) {
		this.tiku_id = tiku_id;
	}

	public String getPaperID() {
		return paperID;
	}

	public void setPaperID(String paperID) {
		this.paperID = paperID;
	}

	public String getTypeNameTow() {
		return typeNameTow;
	}

	public void setTypeNameTow(String typeNameTow) {
		this.typeNameTow = typeNameTow;
	}

	/**
	 * Returns the question count as text; null until setCount is called.
	 */
	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}
	public String getIndex() {
		return index;
	}
	public void setIndex(String index) {
		this.index = index;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getChapterType() {
		return chapterType;
	}
	public void setChapterType(String chapterType) {
		this.chapterType = chapterType;
	}
	public String getChapterTypeName() {
		return chapterTypeName;
	}
	public void setChapterTypeName(String chapterTypeName) {
		this.chapterTypeName = chapterTypeName;
	}
	public String getUgid() {
		return ugid;
	}
	public void setUgid(String ugid) {
		this.ugid = ugid;
	}

   
}
