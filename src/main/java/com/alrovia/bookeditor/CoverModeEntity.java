/*
 * Serializable data holder with public fields for an id, two image URLs, width and height, a name,
 * HTML, a menu string and a category id.
 */
package com.alrovia.bookeditor;

import java.io.Serializable;

public class CoverModeEntity implements Serializable {

	private static final long serialVersionUID = 4749398518993846871L;
	
	public int Id;
	public String url;
	public String bigUrl;
	public int width;
	public int height;
	public String name;
	public String html;
	public String menu;
	public int categoryID;
	
}
