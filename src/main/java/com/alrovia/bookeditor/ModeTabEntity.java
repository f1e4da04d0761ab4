/*
 * Serializable template category that pairs an id and a name with its list of ModeEntity
 * templates.
 */
package com.alrovia.bookeditor;

import java.io.Serializable;
import java.util.List;

public class ModeTabEntity implements Serializable{
	/**
	 * 模板分类
	 */
	private static final long serialVersionUID = 6506708787461925836L;

	public int Id;
	
	public String Name;
	
	public List<ModeEntity> ModelList;
}
