/*
 * Describes one module section: a typed group of ModeBean items with layout settings, display
 * flags, adverts with their size, and optional paper and product lists. Like ModeBean it has only
 * fields and accessors, with no checks between them. Unlike ModeBean it does not implement
 * Serializable. calendarList nests further sections of this same class.
 */
package com.alrovia.bean;

import java.util.ArrayList;

/**
 * 模块实体类
 */
public class ModeTypeBean {

	private String typeName;
	private String typeId;
	private ArrayList<ModeBean> listbean;
	private int rownum;
	private int size;
	/**
	 * The only field here with a non-zero starting value; setTimespan replaces the 3000.
	 */
	private int timespan = 3000;
	private ModeBean mainBean;
	/**
	 * Public and never initialised here, so it stays null until a caller assigns a list; it holds
	 * nested sections of this same class.
	 */
	public ArrayList<ModeTypeBean> calendarList;
	
	public ArrayList<ModeBean> getListbean() {
		return listbean;
	}
	public void setListbean(ArrayList<ModeBean> listbean) {
		this.listbean = listbean;
	}
	
	public String getTypeName() {
		// Returns "" instead of null, so callers can set text or compare without a null check;
		// getTypeId has no such fallback.
		return typeName==null ? "" : typeName;
	}
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public int getRownum() {
		return rownum;
	}
	public void setRownum(int rownum) {
		this.rownum = rownum;
	}
	
	public int getSize() {
		return size;
	}
	public void setSize(int size) {
		this.size = size;
	}
	
	public int getTimespan() {
		return timespan;
	}
	public void setTimespan(int timespan) {
		this.timespan = timespan;
	}
	
	private ModeBean moreBean;
	public ModeBean getMoreBean() {
		return moreBean;
	}
	public void setMoreBean(ModeBean moreBean) {
		this.moreBean = moreBean;
	}

	/**
	 * Two independent flags declared together; each has its own getter and setter, and both start
	 * false.
	 */
	private boolean flash,wheel;
	public boolean isFlash() {
		return flash;
	}
	public void setFlash(boolean flash) {
		this.flash = flash;
	}
	public boolean isWheel() {
		return wheel;
	}
	public void setWheel(boolean wheel) {
		this.wheel = wheel;
	}
	
	//首页宣传页面
	private ArrayList<AdsBean> ads;
	/**
	 * Advert height and width are 0 until set.
	 */
	private int adsHeight,adsWidth;
	
	
	public ArrayList<AdsBean> getAds() {
		return ads;
	}
	public void setAds(ArrayList<AdsBean> ads) {
		this.ads = ads;
	}
	public int getAdsHeight() {
		return adsHeight;
	}
	public void setAdsHeight(int adsHeight) {
		this.adsHeight = adsHeight;
	}
	public int getAdsWidth() {
		return adsWidth;
	}
	public void setAdsWidth(int adsWidth) {
		this.adsWidth = adsWidth;
	}
	
	private boolean ishide;
	public boolean isIshide() {
		return ishide;
	}
	public void setIshide(boolean ishide) {
		this.ishide = ishide;
	}

	public ModeBean getMainBean() {
		return mainBean;
	}
	public void setMainBean(ModeBean mainBean) {
		this.mainBean = mainBean;
	}
	
	/**
	 * An int rather than a boolean, so it can hold more than two states; nothing here limits its
	 * values.
	 */
	private int isShowName;
	public int getIsShowName() {
		return isShowName;
	}
	public void setIsShowName(int isShowName) {
		this.isShowName = isShowName;
	}
	
	private boolean direction;
	public boolean isDirection() {
		return direction;
	}
	public void setDirection(boolean direction) {
		this.direction = direction;
	}

	//是否被选择
	private boolean select;
	public boolean isSelect() {
		return select;
	}
	public void setSelect(boolean select) {
		this.select = select;
	}
	
	private int category_type;
	public int getCategory_type() {
		return category_type;
	}
	public void setCategory_type(int category_type) {
		this.category_type = category_type;
	}
	
	private String ext_bg_color;
	public String getExt_bg_color() {
		return ext_bg_color;
	}
	public void setExt_bg_color(String ext_bg_color) {
		this.ext_bg_color = ext_bg_color;
	}

	private String ext_text;
	public String getExt_text() {
		return ext_text;
	}
	public void setExt_text(String ext_text) {
		this.ext_text = ext_text;
	}
	
	private String ext_text_color;
	public String getExt_text_color() {
		return ext_text_color;
	}
	public void setExt_text_color(String ext_text_color) {
		this.ext_text_color = ext_text_color;
	}
	
	private int marginBottom;
	public int getMarginBottom() {
		return marginBottom;
	}
	public void setMarginBottom(int marginBottom) {
		this.marginBottom = marginBottom;
	}
	
	private ArrayList<PaperBookBean> papers;
	public void setPapers(ArrayList<PaperBookBean> papers) {
		this.papers = papers;
	}
	public ArrayList<PaperBookBean> getPapers() {
		return papers;
	}
	
	/**
	 * Holds ProductBean items, while ModeBean.getBooks holds BookBean, so the two books lists are
	 * not interchangeable.
	 */
	private ArrayList<ProductBean> books;
	public ArrayList<ProductBean> getBooks() {
		return books;
	}
	public void setBooks(ArrayList<ProductBean> books) {
		this.books = books;
	}
	
	
}
