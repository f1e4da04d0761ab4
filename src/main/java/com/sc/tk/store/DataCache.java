package com.sc.tk.store;

import com.sc.tk.bean.ADBean;

import java.util.List;

public class DataCache {
	
	public static List<ADBean> adBeanList;
	
}
