package com.alrovia.area;

/**
 * 地区列表项：名称与编码
 */
public class AreaItem {

	private String name;

	private String pcode;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPcode() {
		return pcode;
	}

	public void setPcode(String pcode) {
		this.pcode = pcode;
	}
}
