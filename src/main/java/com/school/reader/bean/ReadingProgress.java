/*
 * Records a reading position in one book as a chapter index plus a page index. The no-argument
 * constructor leaves bookid null and both indexes at 0.
 */
package com.school.reader.bean;

public class ReadingProgress
{
	private String	bookid;
	private int		chapterindex;
	private int		pageindex;

	public ReadingProgress(String bookid, int chapterindex, int pageindex)
	{
		this.bookid = bookid;
		this.chapterindex = chapterindex;
		this.pageindex = pageindex;
	}

	public ReadingProgress()
	{
	}

	public String getBookid()
	{
		return bookid;
	}

	public void setBookid(String bookid)
	{
		this.bookid = bookid;
	}

	public int getChapterindex()
	{
		return chapterindex;
	}

	public void setChapterindex(int chapterindex)
	{
		this.chapterindex = chapterindex;
	}

	public int getPageindex()
	{
		return pageindex;
	}

	public void setPageindex(int pageindex)
	{
		this.pageindex = pageindex;
	}

}
