/*
 * Serializable record of one saved newspaper page for printing, holding the book name, page, book
 * id, plat and isPrint as Strings set by one constructor.
 */
package com.alrovia.bean;

import java.io.Serializable;

/**
 * 个人收藏打印实体类
 */
public class PaperPrintBean implements Serializable{
	
	/**报纸名称*/
	public String bookName;
	/**报纸页码*/
	public String page;
	/**报纸id*/
	public String bookId;
	/**报纸版本号*/
	public String plat;
	public String isPrint;
	public PaperPrintBean(String bookName, String page, String bookId, String plat, String isPrint) {
		super();
		this.bookName = bookName;
		this.page = page;
		this.bookId = bookId;
		this.plat = plat;
		this.isPrint = isPrint;
	}
	
	

}
