package com.school.reader.vo;

import java.util.ArrayList;
import java.util.List;

import nl.siegmann.epublib.ReaderConst;
import nl.siegmann.epublib.domain.Resource;

/**
 * One chapter of the opened book (one spine or split resource) with its paging state: its page
 * count, the pages of all chapters before it, and whether its content and pagination are ready.
 */
public class ChapterVO {
	public enum ChapterState {
		NOT_LOADED, LOADING, READY
	}

	public int pageCount = 1;
	public int previousPageCount = 0;
	public ChapterState chapterState = ChapterState.NOT_LOADED;
	public ChapterState contentingState = ChapterState.NOT_LOADED;
	public ChapterState paginationState = ChapterState.NOT_LOADED;

	private final List<BookmarkVO> bookmarksColl = new ArrayList<BookmarkVO>();
	private Resource resource;
	private String title;
	private ReaderConst.ReaderState readerState = ReaderConst.ReaderState.CHAPTER_FREE;

	public Resource getResource() {
		return resource;
	}

	public void setResource(Resource resource) {
		this.resource = resource;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public int getPreviousPageCount() {
		return previousPageCount;
	}

	/** The bookmarks found in this chapter. */
	public List<BookmarkVO> getBookmarksColl() {
		return bookmarksColl;
	}

	public ReaderConst.ReaderState getReaderState() {
		return readerState;
	}

	public void setReaderState(ReaderConst.ReaderState readerState) {
		this.readerState = readerState;
	}
}
