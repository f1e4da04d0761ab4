/*
 * Describes one menu entry, which can hold a list of DoTikuQuemMenuClassTypeBean items in data and
 * child entries of the same type in nodelist, together with copied configuration strings and a
 * depth. Its one piece of logic maps the entry's name to a drawable resource. The two constructors
 * and setName all look the name up in a static table keyed by exact Chinese labels. Any name not
 * in the table, including null, falls back to icon_menu_paper_setting. Because imgResId has no
 * setter and is only assigned on those three paths, it always follows the most recent name given
 * through them.
 */
package com.alrovia.tk.bean;

import com.alrovia.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DoTikuQuemMenuBean {
	
	/**
	 * 章节与考试配置相关信息
	 */
	private String ClassTypeid;
	private String Type;
	private String typeID;
	private String typeName;
    private String ExamCount;
    private String PaperType;
    private int deep;
    private String parentID;
	
	private String imgURL;
	private String flag;
	private String ModuleName;
	private String MenuManageButtonID;
	private String name;
	/**
	 * Never null after construction: both constructors set it through getResId, which replaces a
	 * missing entry with the default icon.
	 */
	private Integer imgResId;
	private List<DoTikuQuemMenuClassTypeBean> data;
	private List<DoTikuQuemMenuBean> nodelist;
	
	/**
	 * Filled once in the static block and shared by all instances. Lookups match the label
	 * exactly, character for character, so a label with extra spaces or different wording gets the
	 * default icon.
	 */
	private static final Map<String, Integer> menu_maps = new HashMap<String, Integer>();
	static{
		menu_maps.put("答题卡", R.drawable.icon_menu_answer_card);
		menu_maps.put("标记此题", R.drawable.icon_menu_question_mark);
		menu_maps.put("收藏此题", R.drawable.icon_menu_question_collect);
		menu_maps.put("重置试卷", R.drawable.icon_menu_paper_reset);
		menu_maps.put("反馈错误", R.drawable.icon_menu_feedback);
		menu_maps.put("卷面设置", R.drawable.icon_menu_paper_setting);
		menu_maps.put("在线直播", R.drawable.icon_menu_living);
		menu_maps.put("错题重做", R.drawable.icon_menu_question_redo);
		menu_maps.put("我的收藏", R.drawable.icon_menu_my_collect);
		menu_maps.put("成绩统计", R.drawable.icon_menu_paper_stat);
		menu_maps.put("做题记录", R.drawable.icon_menu_question_record);
	}
	public Integer getImgResId() {
		return imgResId;
	}
	/**
	 * No name is known here, so the lookup uses the 卷面设置 key, which gives icon_menu_paper_setting,
	 * the same icon as the fallback.
	 */
	public DoTikuQuemMenuBean(){
		imgResId = getResId("卷面设置");
	}
	/**
	 * The name argument decides the icon. For example, "答题卡" gives icon_menu_answer_card, while
	 * "foo" gives icon_menu_paper_setting. The data list reference is stored exactly as passed.
	 */
	public DoTikuQuemMenuBean(String imgURL, String flag, String moduleName,
			String menuManageButtonID, String name, List<DoTikuQuemMenuClassTypeBean> data) {
		super();
		this.imgURL = imgURL;
		this.flag = flag;
		ModuleName = moduleName;
		MenuManageButtonID = menuManageButtonID;
		this.name = name;
		this.data = data;
		imgResId = getResId(name);
	}
	/**
	 * HashMap.get returns null both for an unknown label and for a null name, and that null is
	 * replaced with icon_menu_paper_setting, so callers always receive a resource id.
	 */
	private Integer getResId(String name) {
		Integer id = menu_maps.get(name);
		if(id == null) id = R.drawable.icon_menu_paper_setting;
		return id;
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
	 * Recomputes imgResId so the icon follows the new name; the plain setters for the other fields
	 * leave the icon unchanged.
	 */
	public void setName(String name) {
		this.name = name;
		imgResId = getResId(name);
	}
	public List<DoTikuQuemMenuClassTypeBean> getData() {
		return data;
	}
	public void setData(List<DoTikuQuemMenuClassTypeBean> data) {
		this.data = data;
	}
	/**
	 * The accessors are spelled NodeList while the field is nodelist. The stored reference is
	 * returned, null until setNodeList runs.
	 */
	public List<DoTikuQuemMenuBean> getNodeList() {
		return nodelist;
	}
	
	public void setNodeList(List<DoTikuQuemMenuBean> nodelist) {
		this.nodelist = nodelist;
	}
	/**
	 * Prints only the menu fields and data; the configuration fields, deep, parentID, nodelist and
	 * imgResId are left out.
	 */
	@Override
	public String toString() {
		return "DoTikuQuemMenuBean [imgURL=" + imgURL + ", flag=" + flag
				+ ", ModuleName=" + ModuleName + ", MenuManageButtonID="
				+ MenuManageButtonID + ", name=" + name + ", data=" + data
				+ "]";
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
