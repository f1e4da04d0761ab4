/*
 * Serializable record of one chapter template, held in public fields: ids, sort order, type and
 * category, the chapter HTML, title and two thumbnail links.
 */
package com.alrovia.bookeditor;

import java.io.Serializable;

public class ChapModeEntity implements Serializable{

	/**
	 * This fixed id must stay unchanged, or instances serialized earlier can no longer be read
	 * back.
	 */
	private static final long	serialVersionUID	= -5264239580897241770L;

	public int					id;															// ID
	public int					sectClassId;
	public int					chapClassId;
	public int					orderId;													// 排序
	public int					typeId;														// 类型ID
	public String				html;														// 章节的Html
	public String				typeName;													// 类型名称
	public String				title;														// 标题
	public String				categoryName;												// 分类名称
	public String				categoryId;													// 分类ID
	public String				thumbnail;													// 缩略图链接
	public String				thumbnail_small;											// 缩略图链接
	public int					MubanId;													// 模板ID

}
