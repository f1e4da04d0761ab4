/*
 * Holds one block of search results, whose showType says which kind of block it is.
 */
package com.alrovia.bean;

import java.io.Serializable;
import java.util.List;

public class SearchEntity implements Serializable {
	private static final long serialVersionUID = 3241016389918594898L;
	
	public int showType;//展示类型1.专属库，2.编辑，3.直播，4.书店，5.老书城   
	
	public List<ProductBean> books;//书籍
	public List<PaperBookBean> papers;//试卷
	
	public List<BookMakeEntity> edits;//编辑信息
	public List<LivingEntity>livings;//直播
	public List<ShopEntity>shops;//书店
	public List<DataBean> datas;//老书城
	
	/**
	 * Only showType is set here; every list stays null until assigned.
	 */
	public SearchEntity(int showType){
		this.showType = showType;
	}
}
