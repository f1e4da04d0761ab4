package com.alrovia.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class FreeBooks implements Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList<BookBean> books;

	public ArrayList<BookBean> getBooks() {
		return books;
	}

	public void setBooks(ArrayList<BookBean> books) {
		this.books = books;
	}
}
