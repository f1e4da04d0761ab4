/*
 * Describes one entry with a class-type ID, type name, ID, name, paper type, count, isBuy, pic,
 * time and several String counters; the accessors only read and write fields. It is Serializable
 * with a fixed serialVersionUID of 1L, so the stream version check does not fail when the class
 * changes in compatible ways.
 */
package com.sc.tk.bean;

import java.io.Serializable;

public class TiKuFivethLevelBean implements Serializable {
	private String classTypeID;

    public String getClassTypeID() {
		return classTypeID;
	}
	public void setClassTypeID(String classTypeID) {
		this.classTypeID = classTypeID;
	}
	public String getTypeName() {
		return typeName;
	}
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	private String typeName;
	private String time = "0";// 累计做题时间
	private String id;
	private String name;
	private String paperType;
	private String count;
	/**
	 * These four counters, like time, start as "0", while id, name, paperType, count, classTypeID,
	 * typeName, isBuy and pic start as null.
	 */
	private String paperAnserNum = "0";
	private String allowVideoNum = "0";
	/**
	 * AllowVideoAll is capitalised but is exposed as the allowVideoAll property through its getter
	 * and setter.
	 */
	private String AllowVideoAll="0";
	private String allowAllStardAnser = "0";
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPaperType() {
		return paperType;
	}
	public void setPaperType(String paperType) {
		this.paperType = paperType;
	}
	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}


	
	
	
	public String getPaperAnserNum() {
		return paperAnserNum;
	}
	public void setPaperAnserNum(String paperAnserNum) {
		this.paperAnserNum = paperAnserNum;
	}
	public String getAllowVideoNum() {
		return allowVideoNum;
	}
	public void setAllowVideoNum(String allowVideoNum) {
		this.allowVideoNum = allowVideoNum;
	}
	public String getAllowAllStardAnser() {
		return allowAllStardAnser;
	}
	public void setAllowAllStardAnser(String allowAllStardAnser) {
		this.allowAllStardAnser = allowAllStardAnser;
	}
	public String getAllowVideoAll() {
		return AllowVideoAll;
	}
	public void setAllowVideoAll(String allowVideoAll) {
		AllowVideoAll = allowVideoAll;
	}
	private static final long serialVersionUID = 1L;
	/**
	 * Returns the class constant 1L, which is the same for every instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public String getIsBuy() {
		return isBuy;
	}
	public void setIsBuy(String isBuy) {
		this.isBuy = isBuy;
	}
	private String isBuy;
	
	
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	private String pic;
	
}
