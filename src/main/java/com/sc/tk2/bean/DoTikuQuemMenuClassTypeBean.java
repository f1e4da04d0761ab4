/*
 * Carries one child entry of a menu as strings: class type ID, name and type, a typeID and
 * typeName pair, an exam count and a paper type. The seven-argument constructor sets every field
 * in parameter order; the no-argument one leaves all seven null for the setters.
 */
package com.sc.tk2.bean;

public class DoTikuQuemMenuClassTypeBean {

	private String ClassTypeid;
	private String Name;
	private String Type;
	
	/**
	 * Getter names follow each field's own spelling, so this pair is read through getTypeID and
	 * getTypeName while the fields above use getClassTypeid, getName and getType.
	 */
	private String typeID;
	private String typeName;
	/**
	 * ExamCount is text, so code that needs a number must parse it and handle null or non-numeric
	 * values itself.
	 */
	private String ExamCount;
	private String PaperType;
	
	public DoTikuQuemMenuClassTypeBean() {
		super();
	}

	/**
	 * All seven parameters are strings, so swapping two of them, such as typeID and typeName,
	 * still compiles.
	 */
	public DoTikuQuemMenuClassTypeBean(String classTypeid, String name,
			String type, String typeID, String typeName, String examCount,
			String paperType) {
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
		return "DoTikuQuemMenuClassTypeBean [ClassTypeid=" + ClassTypeid
				+ ", Name=" + Name + ", Type=" + Type + ", typeID=" + typeID
				+ ", typeName=" + typeName + ", ExamCount=" + ExamCount
				+ ", PaperType=" + PaperType + "]";
	}	
}
