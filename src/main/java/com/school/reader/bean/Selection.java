package com.school.reader.bean;

/**
 * A marked passage of a chapter (a highlight, or a note when {@link #getNote()} is set): the word
 * range it covers, its text, its colour and the time it was saved.
 */
public class Selection {
	private int id;
	private String bookid;
	private int pageNumber;
	private String fileName;
	private int chapterIndex;
	private int start_number;
	private int end_number;
	private int start_verse_number;
	private int end_verse_number;
	private String note;
	private String text;
	/** {@link SelectionColor#INITIAL} until a colour is chosen; a range stored with it is removed. */
	private String color = SelectionColor.INITIAL;
	private float ratio;
	private int fontSize;
	public String datetime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getBookid() {
		return bookid;
	}

	public void setBookid(String bookid) {
		this.bookid = bookid;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public int getChapterIndex() {
		return chapterIndex;
	}

	public void setChapterIndex(int chapterIndex) {
		this.chapterIndex = chapterIndex;
	}

	public int getStart_number() {
		return start_number;
	}

	public void setStart_number(int start_number) {
		this.start_number = start_number;
	}

	public int getEnd_number() {
		return end_number;
	}

	public void setEnd_number(int end_number) {
		this.end_number = end_number;
	}

	public int getStart_verse_number() {
		return start_verse_number;
	}

	public void setStart_verse_number(int start_verse_number) {
		this.start_verse_number = start_verse_number;
	}

	public int getEnd_verse_number() {
		return end_verse_number;
	}

	public void setEnd_verse_number(int end_verse_number) {
		this.end_verse_number = end_verse_number;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public float getRatio() {
		return ratio;
	}

	public void setRatio(float ratio) {
		this.ratio = ratio;
	}

	public int getFontSize() {
		return fontSize;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	public String getDatetime() {
		return datetime;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

}
