package com.alrovia.bean;

import java.util.LinkedHashMap;

/**
 * 启动页相关实体类
 */
public class ModelPicBean {
	/** 启动页UR */
	public String pic_url;
	/** 启动页UR */
	public LinkedHashMap<String, String> pic_url_list;
	/** 启动页UR */
	public String pic_url_type;
	/** 名 */
	public String pic_name;
    /**
     * All fields are public and start null; nothing here fills or checks them.
     */
    public String title;
	/*
	 * 是否连接即跳转
	 */
	public String href_link_type;
	/*
	 * 跳转连接地址，若nit：后面添加id 若http：直接使用url
	 */
	public String href_link;
}
