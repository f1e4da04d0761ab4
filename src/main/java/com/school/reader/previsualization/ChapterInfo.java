package com.school.reader.previsualization;

/**
 * One chapter (html file) of a book being previewed: its href, title and content, its page count
 * and the pages of the chapters before it, and whether its pages are cached.
 */
public class ChapterInfo {
	private String href;
	private String title;
	private byte[] data;
	private int pageCount = 1;
	private int prePageCount = 0;
	private boolean buffered = false;

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public int getPrePageCount() {
		return prePageCount;
	}

	public void setPrePageCount(int prePageCount) {
		this.prePageCount = prePageCount;
	}

	public boolean isBuffered() {
		return buffered;
	}

	public void setBuffered(boolean buffered) {
		this.buffered = buffered;
	}
}
