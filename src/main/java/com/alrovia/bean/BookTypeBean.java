/*
 * Serializable node of a book-category tree, along with its display settings. Child nodes can sit
 * in three separate lists, childs, bookTypes and ChildList, each holding further BookTypeBean
 * objects. hotBookList holds EditBookBean items and the public zhuanti field holds string arrays.
 * Every method is a plain get or set. HaveChild, isJump and isForceUnFolder are Boolean objects,
 * so their getters return null until set, and unboxing such a null into a boolean throws.
 */
package com.alrovia.bean;

import com.alrovia.bookeditor.EditBookBean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 图书类型
 */
public class BookTypeBean implements Serializable {

	/**
	 * A fixed serialVersionUID keeps stored or passed instances readable while the field layout
	 * stays compatible.
	 */
	private static final long serialVersionUID = -6275715816018515883L;

	/** id */
	private String id;
	private String name;
	private String son;
	private ArrayList<BookTypeBean> childs;
	private String shortName;
	private ArrayList<BookTypeBean> bookTypes;
	private int run_number;
	/**
	 * A Boolean wrapper, not a boolean, so null means the value was never set.
	 */
	private Boolean HaveChild;
	private String BigIcon;
	private String SmallIcon;

	private String bgColor;
	private String BtnColor;
	private String fontColor;
	private String iconUrl;


	//一级目录
	private ArrayList<BookTypeBean> ChildList;
	//目录名称
	private String NamePath;
	//目录文件夹
	private String Path;

	/**
	 * Serializing this bean also serializes these list elements, so they must be serializable as
	 * well.
	 */
	private ArrayList<EditBookBean> hotBookList;

	public ArrayList<String[]> zhuanti;

	private int ischeck;

	private Boolean isJump;

	private Boolean isForceUnFolder;//是否处于强制未展开状态

	private int isShowProductCount;

	/**
	 * Sets only id, name and ischeck, through the setters; every other field keeps its default.
	 */
	public BookTypeBean(String id, String name, int ischeck) {
		super();
		setId(id);
		setName(name);
		setIscheck(ischeck);
	}

	public BookTypeBean() {
		super();
	}

	public String getNamePath() {
		return NamePath;
	}

	public void setNamePath(String namePath) {
		NamePath = namePath;
	}

	public String getPath() {
		return Path;
	}

	public void setPath(String path) {
		Path = path;
	}

	public ArrayList<EditBookBean> getHotBookList() {
		return hotBookList;
	}

	public void setHotBookList(ArrayList<EditBookBean> hotBookList) {
		this.hotBookList = hotBookList;
	}

	public ArrayList<BookTypeBean> getChildList() {
		return ChildList;
	}

	public void setChildList(ArrayList<BookTypeBean> childList) {
		ChildList = childList;
	}

	public Boolean getHaveChild() {
		return HaveChild;
	}

	public void setHaveChild(Boolean haveChild) {
		HaveChild = haveChild;
	}

	public String getBtnColor() {
		return BtnColor;
	}

	public void setBtnColor(String btnColor) {
		BtnColor = btnColor;
	}

	public String getBigIcon() {
		return BigIcon;
	}

	public void setBigIcon(String bigIcon) {
		BigIcon = bigIcon;
	}

	public String getSmallIcon() {
		return SmallIcon;
	}

	public void setSmallIcon(String smallIcon) {
		SmallIcon = smallIcon;
	}

	public String getBgColor() {
		return bgColor;
	}

	public void setBgColor(String bgColor) {
		this.bgColor = bgColor;
	}

	public String getFontColor() {
		return fontColor;
	}

	public void setFontColor(String fontColor) {
		this.fontColor = fontColor;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public ArrayList<BookTypeBean> getBookTypes() {
		return bookTypes;
	}

	public void setBookTypes(ArrayList<BookTypeBean> bookTypes) {
		this.bookTypes = bookTypes;
	}

	private int num;

	/**
	 * 获取id
	 *
	 * @return
	 */
	public String getId() {
		return id;
	}

	/**
	 * 设置id
	 *
	 * @param id id
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * 获取名称
	 *
	 * @return
	 */
	public String getName() {
		return name;
	}

	/**
	 * 设置名称
	 *
	 * @param name 名称
	 */
	public void setName(String name) {
		this.name = name;
	}

	public String getSon() {
		return son;
	}

	public void setSon(String son) {
		this.son = son;
	}

	public ArrayList<BookTypeBean> getChilds() {
		return childs;
	}

	public void setChilds(ArrayList<BookTypeBean> childs) {
		this.childs = childs;
	}

	public int getRun_number() {
		return run_number;
	}

	public void setRun_number(int run_number) {
		this.run_number = run_number;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public int getIscheck() {
		return ischeck;
	}

	public void setIscheck(int ischeck) {
		this.ischeck = ischeck;
	}

	public Boolean getIsJump() {
		return isJump;
	}

	public void setIsJump(Boolean isJump) {
		this.isJump = isJump;
	}

	/**
	 * The accessor names drop the is prefix of the field isForceUnFolder.
	 */
	public Boolean getForceUnFolder() {
		return isForceUnFolder;
	}

	public void setForceUnFolder(Boolean forceUnFolder) {
		isForceUnFolder = forceUnFolder;
	}

	public int getIsShowProductCount() {
		return isShowProductCount;
	}

	public void setIsShowProductCount(int isShowProductCount) {
		this.isShowProductCount = isShowProductCount;
	}
}
