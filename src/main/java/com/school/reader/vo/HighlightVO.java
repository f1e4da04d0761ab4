package com.school.reader.vo;

/**
 * A highlight row: the book and chapter, the word range it covers, its text and colour, and an
 * optional note.
 */
public class HighlightVO {
	private int id;
	private String bookId;
	private int chapterIndex;
	private String chapterPath;
	private int numOfPagesInChapter;
	private int startWordID;
	private int endWordID;
	private String selectedText;
	private int _backgroundColor;
	private String _noteText;
	private boolean hasNote;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public int getChapterIndex() {
		return chapterIndex;
	}

	public void setChapterIndex(int chapterIndex) {
		this.chapterIndex = chapterIndex;
	}

	public String getChapterPath() {
		return chapterPath;
	}

	public void setChapterPath(String chapterPath) {
		this.chapterPath = chapterPath;
	}

	public int getNumOfPagesInChapter() {
		return numOfPagesInChapter;
	}

	public void setNumOfPagesInChapter(int numOfPagesInChapter) {
		this.numOfPagesInChapter = numOfPagesInChapter;
	}

	public int getStartWordID() {
		return startWordID;
	}

	public void setStartWordID(int startWordID) {
		this.startWordID = startWordID;
	}

	public int getEndWordID() {
		return endWordID;
	}

	public void setEndWordID(int endWordID) {
		this.endWordID = endWordID;
	}

	public String getSelectedText() {
		return selectedText;
	}

	public void setSelectedText(String selectedText) {
		this.selectedText = selectedText;
	}

	public int get_backgroundColor() {
		return _backgroundColor;
	}

	public void set_backgroundColor(int backgroundColor) {
		this._backgroundColor = backgroundColor;
	}

	public String get_noteText() {
		return _noteText;
	}

	public void set_noteText(String noteText) {
		this._noteText = noteText;
	}

	public boolean hasNote() {
		return hasNote;
	}

	public void setHasNote(boolean hasNote) {
		this.hasNote = hasNote;
	}
}
