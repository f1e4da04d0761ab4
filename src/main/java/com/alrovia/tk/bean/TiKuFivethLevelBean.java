/*
 * Describes one paper or question-bank entry, with its name, class type, type name, paper type,
 * question count, time, id, answered count, three permission values, a purchase flag and a
 * picture. It implements Serializable so objects can be written out and read back whole. Five
 * fields (time, paperAnserNum, allowVideoNum, allowAllStardAnser and AllowVideoAll) start as the
 * text "0", while every other field starts null. Values are stored exactly as given, with no
 * parsing or checks.
 */
package com.alrovia.tk.bean;

import java.io.Serializable;

public class TiKuFivethLevelBean implements Serializable{
	/**
	 * A fixed id means the serialization version is not computed from the class shape, so adding a
	 * method does not by itself make earlier serialized objects unreadable.
	 */
	private static final long serialVersionUID = 1L;
	//题库名
	private String name;
	//classTypeID
	private String classTypeID;
	//typeName
	private String typeName;
	//获取考试类型
	private String paperType;
	//获取考试题个数
	private String count;
	//获取考试时间
	private String time="0";
	//获取考试id
	private String id;
	//考试答题张数
	private String paperAnserNum="0";
	
	/**
	 * 查看视频书已购张数
	 */
	private String allowVideoNum="0";
	
	/**
	 * 查看全部标准答案
	 */
	private String allowAllStardAnser="0";
	
	/**
	 * 查看视频解析按钮
	 */
	private String  AllowVideoAll="0";
	
	/**
	 * Has no default, unlike the permission fields above, so it is null until setIsBuy is called.
	 */
	private String isBuy;
	
	private String pic;
	
/*********************获取属性********************************/
	public String getIsBuy() {
		return isBuy;
	}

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

	public void setIsBuy(String isBuy) {
		this.isBuy = isBuy;
	}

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

	/**
	 * Writes the capitalised field AllowVideoAll, whose getter is getAllowVideoAll.
	 */
	public void setAllowVideoAll(String allowVideoAll) {
		AllowVideoAll = allowVideoAll;
	}

	/**
	 * Static accessor that returns the fixed serialization id; it reads no instance state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	
}
