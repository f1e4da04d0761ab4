/*
 * Serializable description of one module entry: name and title, icon URL or local path, link type
 * and target, request URL and parameters, and selection and position state. It can also carry
 * nested content: lists of books, of child modules of the same class and of live courses, plus a
 * more entry. One object can thus describe a small tree. Each method is a plain getter or setter
 * with no checks or defaults, so an unset value reads as null, false or 0.
 */
package com.alrovia.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

public class ModeBean implements Serializable{
	public String getLocalPic() {
		return localPic;
	}

	public void setLocalPic(String localPic) {
		this.localPic = localPic;
	}

	/**
	 * Java serialisation compares this value when reading, so changing it makes previously
	 * serialised ModeBean objects fail to load.
	 */
	private static final long serialVersionUID = 7237796208813093605L;

	private String modePic;// 图标url
	private String localPic;// 图标本地路径

	/** 模块名称 */
	private String modeName;

	public String getModeName() {
		return modeName;
	}

	public void setModeName(String modeName) {
		this.modeName = modeName;
	}

	/** 模块类型 url 或 native 或 nib 或 json */
	private String linkType;

	/** link or Id */
	private String modeLink;

	/** 接口地址 */
	private String modeUrl;
	
	/**
	 * setParams keeps the caller's map itself and getParams returns that same map, so edits on
	 * either side are shared; the list setters work the same way.
	 */
	private Map<String, String> params;
	
	private boolean isSelect;//是否选中

	public String getModePic() {
		return modePic;
	}

	public void setModePic(String modePic) {
		this.modePic = modePic;
	}

	public String getLinkType() {
		return linkType;
	}

	public void setLinkType(String linkType) {
		this.linkType = linkType;
	}

	public String getModeUrl() {
		return modeUrl;
	}

	public void setModeUrl(String modeUrl) {
		this.modeUrl = modeUrl;
	}

	public String getModeLink() {
		return modeLink;
	}

	public void setModeLink(String modeLink) {
		this.modeLink = modeLink;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public void setParams(Map<String, String> params) {
		this.params = params;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}
	
	public ArrayList<BookBean> getBooks() {
		return books;
	}

	public void setBooks(ArrayList<BookBean> books) {
		this.books = books;
	}
	
	public ArrayList<ModeBean> getLifes() {
		return lifes;
	}

	public void setLifes(ArrayList<ModeBean> lifes) {
		this.lifes = lifes;
	}

	/**
	 * A null list means it was never set, not that it is empty.
	 */
	private ArrayList<BookBean> books;
	private ArrayList<ModeBean> lifes;

	public int getPostion() {
		return postion;
	}

	public void setPostion(int postion) {
		this.postion = postion;
	}

	private int postion;
	/**
	 * 添加标题
	 */
	public String getModeTitle() {
		return modeTitle;
	}

	public void setModeTitle(String modeTitle) {
		this.modeTitle = modeTitle;
	}

	public String getModeDesc() {
		return modeDesc;
	}

	public void setModeDesc(String modeDesc) {
		this.modeDesc = modeDesc;
	}

	private String modeTitle;
	private String modeDesc;

	private ModeBean moreBean;

	public ModeBean getMoreBean() {
		return moreBean;
	}

	public void setMoreBean(ModeBean moreBean) {
		this.moreBean = moreBean;
	}
	public String getModel_bookList_Url() {
		return model_bookList_Url;
	}

	public void setModel_bookList_Url(String model_bookList_Url) {
		this.model_bookList_Url = model_bookList_Url;
	}
	/**
	 * 模块跳转获取书籍接口地址
	 */
	private String model_bookList_Url;
	/**
	 * 全部图书扫描二维码链接
	 */
	private String QRCodeUrl;
	private ArrayList<LivingEntity> lives;
	
	public String getQRCodeUrl() {
		return QRCodeUrl;
	}

	public void setQRCodeUrl(String qRCodeUrl) {
		QRCodeUrl = qRCodeUrl;
	}
	
	public ArrayList<LivingEntity> getLives() {
		return lives;
	}

	public void setLives(ArrayList<LivingEntity> lives) {
		this.lives = lives;
	}
}
