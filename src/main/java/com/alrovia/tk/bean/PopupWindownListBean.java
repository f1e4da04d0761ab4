/*
 * Holds one option row in a popup list: class type id, name, type, type id and name, exam count,
 * paper type and a depth level. All text values are stored as given, and the seven-argument
 * constructor sets every field except deep.
 */
package com.alrovia.tk.bean;

import java.io.Serializable;

public class PopupWindownListBean implements Serializable {
	
	private String ClassTypeid;  
	private String Name;
	private String Type;
	private String typeID;
	private String typeName;
	private String ExamCount;
	private String PaperType;
	
	/**
	 * Not set by either constructor, so it stays 0 until setDeep is called.
	 */
	private int deep;
	
	
	public PopupWindownListBean() {
	}
	
	/**
	 * Fields whose capitalised names differ from the parameters are assigned without "this.".
	 */
	public PopupWindownListBean(String classTypeid, String name, String type,
			String typeID, String typeName, String examCount, String paperType) {
		super();
		ClassTypeid = classTypeid;
		Name = name;
		Type = type;
		this.typeID = typeID;
		this.typeName = typeName;
		ExamCount = examCount;
		PaperType = paperType;
	}
	public String getClassTypeid() {
		return ClassTypeid;
	}
	public void setClassTypeid(String classTypeid) {
		ClassTypeid = classTypeid;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public int getDeep() {
		return deep;
	}
	public void setDeep(int deep) {
		this.deep = deep;
	}

	public String getType() {
		return Type;
	}

	public void setType(String type) {
		Type = type;
	}

	public String getTypeID() {
		return typeID;
	}

	public void setTypeID(String typeID) {
		this.typeID = typeID;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getExamCount() {
		return ExamCount;
	}

	public void setExamCount(String examCount) {
		ExamCount = examCount;
	}

	public String getPaperType() {
		return PaperType;
	}

	public void setPaperType(String paperType) {
		PaperType = paperType;
	}

	@Override
	public String toString() {
		// The printed label is not this class name, and deep is left out of the output.
		return "DoTikuQuemMenuClassTypeBean [ClassTypeid=" + ClassTypeid
				+ ", Name=" + Name + ", Type=" + Type + ", typeID=" + typeID
				+ ", typeName=" + typeName + ", ExamCount=" + ExamCount
				+ ", PaperType=" + PaperType + "]";
	}

	
	
}
