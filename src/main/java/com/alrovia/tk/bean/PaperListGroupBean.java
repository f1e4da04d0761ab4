/*
 * Represents a menu or list entry that can hold its popup options and a child list of the same
 * type, forming a tree tracked by deep and parentID. A static table, filled once when the class
 * loads, maps exact Chinese menu labels to drawable resource ids. The second constructor, setName
 * and the no-argument constructor all derive imgResId from that table, so each path that sets the
 * name keeps the icon in step. Any label missing from the table falls back to the paper settings
 * icon.
 */
package com.alrovia.tk.bean;

import com.alrovia.R;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaperListGroupBean implements Serializable {

	private String imgURL;
	private String moduleFlag;
 
	
	/**
	 * This getter sits above the field it returns; imgResId has no setter and changes only through
	 * the constructors and setName.
	 */
	public Integer getImgResId() {
		return imgResId;
	}
	private Integer imgResId;
	private String ModuleName;
	private String MenuManageButtonID;
	private String name;
	
	private String ClassTypeid;  
	private String Type;
	private String typeID;
	private String typeName;
	private String ExamCount;
	private String PaperType;
	
	private int deep;
	private String parentID;
	/**
	 * Option entries shown for this item; stored and returned as given.
	 */
	private List<PopupWindownListBean> popupWindownList;

	/**
	 * Child entries of the same type, exposed as getPaperListGroupList and setPaperListGroupList.
	 */
	private List<PaperListGroupBean> paperList;

	/**
	 * Shared by all instances and written only in the static block below; lookups need an exact
	 * match of the label text.
	 */
	private static final Map<String, Integer> menu_maps = new HashMap<String, Integer>();
	
	static {
		menu_maps.put("答题卡", R.drawable.icon_menu_answer_card);
		menu_maps.put("标记此题", R.drawable.icon_menu_question_mark);
		menu_maps.put("收藏此题", R.drawable.icon_menu_question_collect);
		menu_maps.put("重置试卷", R.drawable.icon_menu_paper_reset);
		menu_maps.put("反馈错误", R.drawable.icon_menu_feedback);
		menu_maps.put("卷面设置", R.drawable.icon_menu_paper_setting);
		menu_maps.put("在线直播", R.drawable.icon_menu_living);
		menu_maps.put("做题历史", R.drawable.epub_more_his);
		menu_maps.put("同步记录", R.drawable.icon_menu_question_synchro);
		//多媒体添加
		menu_maps.put("我要出书", R.drawable.iv_tools_edit_book3);
		menu_maps.put("发图文", R.drawable.iv_tools_edit_article3);
		menu_maps.put("发视频", R.drawable.iv_tools_edit_video3);
		menu_maps.put("发直播", R.drawable.iv_tools_edit_live3);
		menu_maps.put("转文章", R.drawable.iv_tools_edit_import3);
	}

	/**
	 * Uses the "卷面设置" label, which maps to the same icon as the fallback, so a new bean starts
	 * with that icon even though name is null.
	 */
	public PaperListGroupBean() {
		imgResId = getResId("卷面设置");
	}
	
	public PaperListGroupBean(String imgURL, String flag, String moduleName,
			String menuManageButtonID, String name, List<PopupWindownListBean> popupWindownList) {
		super();
		this.imgURL = imgURL;
		this.moduleFlag = flag;
		ModuleName = moduleName;
		MenuManageButtonID = menuManageButtonID;
		this.name = name;
		this.popupWindownList = popupWindownList;
		// Set after name, from the given name; a null or unknown name gets the fallback icon.
		this.imgResId = getResId(name);
	}

	/**
	 * HashMap.get returns null for an absent or null key, which triggers the default. For example,
	 * "发视频" gives iv_tools_edit_video3 and "Unknown" gives icon_menu_paper_setting.
	 */
	private Integer getResId(String name) {
		Integer resId = PaperListGroupBean.menu_maps.get(name);
		return resId == null ? R.drawable.icon_menu_paper_setting : resId;
	}

	public String getImgURL() {
		return imgURL;
	}

	public void setImgURL(String imgURL) {
		this.imgURL = imgURL;
	}

	public String getModuleFlag() {
		return moduleFlag;
	}

	public void setModuleFlag(String flag) {
		this.moduleFlag = flag;
	}

	public int getDeep() {
		return deep;
	}

	public void setDeep(int deep) {
		this.deep = deep;
	}
	public String getParentID() {
		return parentID;
	}

	public void setParentID(String parentID) {
		this.parentID = parentID;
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

	/**
	 * Also recomputes imgResId, so a renamed entry gets the icon for its new label.
	 */
	public void setName(String name) {
		this.name = name;
		this.imgResId = getResId(name);
	}

	public List<PopupWindownListBean> getPopupWindownList() {
		return popupWindownList;
	}

	public void setPopupWindownList(List<PopupWindownListBean> popupWindownList) {
		this.popupWindownList = popupWindownList;
	}

	public List<PaperListGroupBean> getPaperListGroupList() {
		return paperList;
	}

	public void setPaperListGroupList(List<PaperListGroupBean> paperList) {
		this.paperList = paperList;
	}

	@Override
	public String toString() {
		// The printed class label differs from this class name, and the fields after
		// popupWindownList are omitted.
		return "DoTikuQuemMenuBean [imgURL=" + imgURL + ", flag=" + moduleFlag
				+ ", ModuleName=" + ModuleName + ", MenuManageButtonID="
				+ MenuManageButtonID + ", name=" + name + ", data="
				+ popupWindownList + "]";
	}

	public String getClassTypeid() {
		return ClassTypeid;
	}

	public void setClassTypeid(String classTypeid) {
		ClassTypeid = classTypeid;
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

}
