/*
 * Describes one menu entry: an image URL, a flag, a module name, a button ID, a display name and a
 * list of DoTikuQuemMenuClassTypeBean children in data. It is filled either by the full
 * constructor or field by field after the no-argument one.
 */
package com.sc.tk2.bean;

import java.util.List;

public class DoTikuQuemMenuBean {

	private String imgURL;
	private String flag;
	private String ModuleName;
	private String MenuManageButtonID;
	private String name;
	/**
	 * The list is stored and returned as the same reference, so changes made through getData are
	 * seen by every holder of this bean; it stays null after the no-argument constructor until
	 * setData runs.
	 */
	private List<DoTikuQuemMenuClassTypeBean>data;
	
	public DoTikuQuemMenuBean() {
		super();
	}
	public DoTikuQuemMenuBean(String imgURL, String flag, String moduleName,
			String menuManageButtonID, String name,
			List<DoTikuQuemMenuClassTypeBean> data) {
		super();
		this.imgURL = imgURL;
		this.flag = flag;
		ModuleName = moduleName;
		MenuManageButtonID = menuManageButtonID;
		this.name = name;
		this.data = data;
	}
	public String getImgURL() {
		return imgURL;
	}
	public void setImgURL(String imgURL) {
		this.imgURL = imgURL;
	}
	public String getFlag() {
		return flag;
	}
	public void setFlag(String flag) {
		this.flag = flag;
	}
	public String getModuleName() {
		return ModuleName;
	}
	public void setModuleName(String moduleName) {
		ModuleName = moduleName;
	}
	public String getMenuManageButtonID() {
		return MenuManageButtonID;
	}
	public void setMenuManageButtonID(String menuManageButtonID) {
		MenuManageButtonID = menuManageButtonID;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public List<DoTikuQuemMenuClassTypeBean> getData() {
		return data;
	}
	public void setData(List<DoTikuQuemMenuClassTypeBean> data) {
		this.data = data;
	}
	/**
	 * Printing data calls toString on each child, so one call shows the whole menu tree.
	 */
	@Override
	public String toString() {
		return "DoTikuQuemMenuBean [imgURL=" + imgURL + ", flag=" + flag
				+ ", ModuleName=" + ModuleName + ", MenuManageButtonID="
				+ MenuManageButtonID + ", name=" + name + ", data=" + data
				+ "]";
	}	
}
