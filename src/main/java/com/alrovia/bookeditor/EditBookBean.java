package com.alrovia.bookeditor;

/**
 * A user-made e-book in a class list: its id, name, publish time, thumbnail and cover.
 */
public class EditBookBean {
	public int id;
	public String name;
	public String pubDate;
	/** Cover thumbnail URL. */
	public String pic;
	/** Full cover URL. */
	public String image;
}
