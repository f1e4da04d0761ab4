package com.alrovia.bean;

import java.io.Serializable;

/**
 * 电子书内容实体类
 */
public class NCEEntity implements Serializable {

	// 电子书唯一标识
	public int productID;
	// NCE标识
	public int productPlat;
	// 电子书名
	public String productName;
	// 评论数量
	public int commentNum;
	// 笔记数量
	public int notesNum;
	// 错题反馈数量
	public int errorFeedBackNum;
	// 封面
	public String coverPicUrl;
	// 制作软件
	public String makeTool;
	// 0: 发布到应用商店 1: 从应用商店中删除
	public int isDeleted;
	
	//软件1 电子书 -1 软件加电子书  0
	public int type;
	
}
