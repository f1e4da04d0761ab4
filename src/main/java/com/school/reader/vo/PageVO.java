package com.school.reader.vo;

/**
 * A page shown by one reader view: its chapter, its index in that chapter and the ids of the
 * first and last words on it (used to find bookmarks on the page).
 */
public class PageVO {
	private ChapterVO chapterVO;
	private int indexOfChapter;
	private int indexOfPage;
	private int firstWordID;
	private int lastWordID;

	public ChapterVO getChapterVO() {
		return chapterVO;
	}

	public void setChapterVO(ChapterVO chapterVO) {
		this.chapterVO = chapterVO;
	}

	public int getIndexOfChapter() {
		return indexOfChapter;
	}

	public void setIndexOfChapter(int indexOfChapter) {
		this.indexOfChapter = indexOfChapter;
	}

	public int getIndexOfPage() {
		return indexOfPage;
	}

	public void setIndexOfPage(int indexOfPage) {
		this.indexOfPage = indexOfPage;
	}

	public int getFirstWordID() {
		return firstWordID;
	}

	public void setFirstWordID(int firstWordID) {
		this.firstWordID = firstWordID;
	}

	public int getLastWordID() {
		return lastWordID;
	}

	public void setLastWordID(int lastWordID) {
		this.lastWordID = lastWordID;
	}
}
