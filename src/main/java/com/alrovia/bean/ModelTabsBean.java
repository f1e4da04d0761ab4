package com.alrovia.bean;

import java.util.LinkedHashMap;

/**
 * 导航栏，模块项目实体类
 */
public class ModelTabsBean {
	
	/**导航名称*/
	public String tab_name;
	/**导航url*/
	public String tab_icon;
	/**导航url*/
	public LinkedHashMap<String, String> tab_icon_list;
	/**类型  写死   'ok': 表示点击高亮，没点击是灰显，'其他': 表示点击是原图，没点击显示灰显图*/
	public String tab_icon_type;
	/**是否显示小红点（0：不显示，1：显示）*/
	public String ishow_reddot;
	/**跳转tab的标志*/
	public String href_link_mark;
    /**tab的描述*/
    public String tab_desc;
    /**0：url路径 1：nit内部标识链接 2：功能标识 3:主页跳转参数设置(中学版和成人版的主页跳转有区别，标识跳转类型)*/
    public String href_link_type;
    /** tab跳转链接，跳转一个tab的界面*/
    public String href_link;
}
