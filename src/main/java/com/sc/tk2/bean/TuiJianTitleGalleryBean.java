/*
 * Describes one gallery title item: an ID, a title, an image URL, page content and an optional
 * list of TikuBean books. It implements Serializable so it can be passed whole, and the books list
 * then serializes only if TikuBean does too.
 */
package com.sc.tk2.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class TuiJianTitleGalleryBean implements Serializable{

	private String Id;
	private String Title;
	private String ImgUrl;
	private String PageContent;
	private ArrayList<TikuBean> books;
	
	
	
	/**
	 * This form leaves books null, so set it through the five-argument form or setBooks before
	 * iterating getBooks.
	 */
	public TuiJianTitleGalleryBean(String id, String title, String imgUrl,
			String pageContent) {
		super();
		Id = id;
		Title = title;
		ImgUrl = imgUrl;
		PageContent = pageContent;
	}

	public TuiJianTitleGalleryBean(String id, String title, String imgUrl,
			String pageContent, ArrayList<TikuBean> books) {
		super();
		Id = id;
		Title = title;
		ImgUrl = imgUrl;
		PageContent = pageContent;
		this.books = books;
	}

	public TuiJianTitleGalleryBean() {
		super();
	}

	public String getId() {
		return Id;
	}
	public void setId(String id) {
		Id = id;
	}
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}
	public String getImgUrl() {
		return ImgUrl;
	}
	public void setImgUrl(String imgUrl) {
		ImgUrl = imgUrl;
	}
	public String getPageContent() {
		return PageContent;
	}
	public void setPageContent(String pageContent) {
		PageContent = pageContent;
	}
	public ArrayList<TikuBean> getBooks() {
		return books;
	}
	public void setBooks(ArrayList<TikuBean> books) {
		this.books = books;
	}
	
	
}
