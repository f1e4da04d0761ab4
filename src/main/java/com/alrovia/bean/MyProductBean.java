/*
 * Wraps one entry of the user's own list: an e-book, a collection item or an OffLineTikuBean,
 * chosen by type. getBookType and getId read whichever wrapped bean that type selects.
 */
package com.alrovia.bean;

import com.alrovia.hudong.CollectionBean;
import com.alrovia.tk.bean.OffLineTikuBean;

import java.io.Serializable;

public class MyProductBean implements Serializable {

	private static final long serialVersionUID = 1853541710132544295L;
	private BookBean ebookbean;
	private OffLineTikuBean tikubean;
	private CollectionBean collectbean;
	// 类型：1 电子书   2 收藏项
	private int type;
	private boolean deleteshow;
	private boolean isTop;
	
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public BookBean getEbookbean() {
		return ebookbean;
	}

	public void setEbookbean(BookBean ebookbean) {
		this.ebookbean = ebookbean;
	}

	public OffLineTikuBean getTikubean() {
		return tikubean;
	}

	public void setTikubean(OffLineTikuBean tikubean) {
		this.tikubean = tikubean;
	}

	public boolean isDeleteshow() {
		return deleteshow;
	}

	public void setDeleteshow(boolean deleteshow) {
		this.deleteshow = deleteshow;
	}

	public CollectionBean getCollectbean() {
		return collectbean;
	}

	public void setCollectbean(CollectionBean collectbean) {
		this.collectbean = collectbean;
	}

	public boolean isTop() {
		return isTop;
	}

	public void setTop(boolean isTop) {
		this.isTop = isTop;
	}

	/**
	 * 0  ---》  软件
	 * -1 ---》   电子书
	 * -2 ---》  德阅藏
	 * @return
	 */
	public int getBookType(){
		// Type 1 with package type 3 gives 0, type 2 gives -2, and anything else gives -1. For
		// example, type 1 with package type 2 gives -1. Type 1 requires ebookbean to be set.
		return (type == 1 && ebookbean.getPackageType() == 3)?0 : ((type == 2)? -2 : -1);
	}
	
	/**
	 * 根据类型返回他的id
	* @return
	 */
	public String getId() {
		// Type 1 uses the e-book id. Type 2 joins book type and book id with a comma, so 3 and 88
		// give "3,88". Any other type reads tikubean, which must then be set.
		if(type == 1){
			return ebookbean.getId();
		}else if(type == 2){
			return collectbean.getBookType()+","+collectbean.getBookId();
		}
		return tikubean.getQuestionID();
	}

}
