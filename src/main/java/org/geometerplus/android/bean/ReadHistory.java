/*
 * Mutable record of reading progress for one book: an id, the book's md5 string, the total page
 * count and the current page. The constructor and setters store values as given, without range
 * checks.
 */
package org.geometerplus.android.bean;

public class ReadHistory {
	
	/**
	 * Fields have package access, so classes in this package can use them without the getters.
	 */
	long history_id;
	String book_md5;
	int page_all;
	int page_reading;
	public ReadHistory(long history_id, String book_md5, int page_all,
			int page_reading) {
		super();
		this.history_id = history_id;
		this.book_md5 = book_md5;
		this.page_all = page_all;
		this.page_reading = page_reading;
	}
	public long getHistory_id() {
		return history_id;
	}
	public void setHistory_id(long history_id) {
		this.history_id = history_id;
	}
	public String getBook_md5() {
		return book_md5;
	}
	public void setBook_md5(String book_md5) {
		this.book_md5 = book_md5;
	}
	public int getPage_all() {
		return page_all;
	}
	public void setPage_all(int page_all) {
		this.page_all = page_all;
	}
	public int getPage_reading() {
		return page_reading;
	}
	public void setPage_reading(int page_reading) {
		this.page_reading = page_reading;
	}
	
	

}
