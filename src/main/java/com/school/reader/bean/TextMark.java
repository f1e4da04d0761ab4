/*
 * Marks a spot in a book by page and chapter index plus nearby text, with a random UUID assigned
 * at construction as its identity.
 */
package com.school.reader.bean;

import java.util.UUID;

public class TextMark{
	public int pageindex;
	public int chapterindex;
	public String mAroundContent;
	
	public TextMark( int pageindex, int chapterindex, String mAroundContent) {
		this.pageindex = pageindex;
		this.chapterindex = chapterindex;
		this.mAroundContent = mAroundContent;
		this.uuid=UUID.randomUUID().toString();
	}
	public String uuid;
}
