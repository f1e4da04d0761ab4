package com.school.reader.bean;

import nl.siegmann.epublib.ReaderConst;
import nl.siegmann.epublib.domain.Resource;

/**
 * One line of the table of contents: its (indented) title, its level, the resource it points to
 * and the reading state of that part.
 */
public class RowData {
	private String title;
	private int level;
	private Resource resource;
	private ReaderConst.ReaderState readerState = ReaderConst.ReaderState.CHAPTER_FREE;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public Resource getResource() {
		return resource;
	}

	public void setResource(Resource resource) {
		this.resource = resource;
	}

	public ReaderConst.ReaderState getReaderState() {
		return readerState;
	}

	public void setReaderState(ReaderConst.ReaderState readerState) {
		this.readerState = readerState;
	}
}
