/*
 * Holds one reader note: its ids and text, the (paragraph, element, char) triples of its start,
 * end and page, and its style, owner, sync and timestamp strings. It passes the start to its
 * ZLTextFixedPosition superclass, so a Booknote can itself stand as the note's start position.
 * getStart and getEnd rebuild positions from the plain int fields. getDate and ByTimeComparator
 * order notes by createtime read as epoch milliseconds.
 */
package org.geometerplus.fbreader.book;

import java.util.Comparator;
import java.util.Date;

import org.geometerplus.zlibrary.text.view.ZLTextFixedPosition;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;

public class Booknote extends ZLTextFixedPosition
{
	private static final long serialVersionUID = 1L;
	private long noteid;// 当前笔记id
	private long bookid;// 当前书籍Id
	private String modelId;// 模块Id
	private String text;// 笔记内容
	private int starPra;// 笔记起始段落位置（段号，段首，段尾）
	private int starWord;
	private int starChar;
	private int endPra;// 笔记结束段落位置（段号，段首，段尾）
	private int endWord;
	private int endChar;
	private int pagePra;// 页面起始段落位置（段号，段首，段尾）
	private int pageWord;
	private int pageChar;
	private String srcText;
	/**
	 * Kept as text; getDate expects it to hold a count of epoch milliseconds.
	 */
	private String createtime;
	private String style_name;// 高亮样式
	private String userId;// 用户名
	private long commitFlag;//是否同步到服务器
	private String ebookGuid;//guid
	private String version;
	private String noteUrlWap;

	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getNoteUrlWap() {
		return noteUrlWap;
	}
	public void setNoteUrlWap(String noteUrlWap) {
		this.noteUrlWap = noteUrlWap;
	}
	public String getEbookGuid() {
		return ebookGuid;
	}
	public void setEbookGuid(String ebookGuid) {
		this.ebookGuid = ebookGuid;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public long getCommitFlag() {
		return commitFlag;
	}
	public void setCommitFlag(long commitFlag) {
		this.commitFlag = commitFlag;
	}
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
	/**
	 * Full constructor for a note whose id is already known.
	 */
	public Booknote(long noteid,long bookid, String modelId, String text,
			int praS, int wordS, int chaS, int praE, int wordE, int charE,
			int praP, int wordP, int charP, String srcText,
			String createtime, String stylename,String userid,long commitFlag,String ebookGuid,String version,String noteUrlWap)
	{
		// Fixes the inherited position at the start. Later calls to setStarPra, setStarWord or
		// setStarChar change what getStart returns but not this inherited position.
		super(praS, wordS, chaS);

		this.noteid = noteid;// 当前笔记id
		this.bookid = bookid;// 当前书籍Id
		this.modelId = modelId;// 模块Id
		this.text = text;// 笔记内容
		starPra = praS;// 笔记起始段落位置（段号，段首，段尾）
		starWord = wordS;
		starChar = chaS;
		endPra = praE;// 笔记结束段落位置（段号，段首，段尾）
		endWord = wordE;
		endChar = charE;
		pagePra = praP;// 页面起始段落位置（段号，段首，段尾）
		pageWord = wordP;
		pageChar = charP;
		this.srcText = srcText;
		this.createtime = createtime;
		this.style_name = stylename;// 高亮样式
		this.userId = userid;
		this.commitFlag = commitFlag;
		this.ebookGuid = ebookGuid;
		this.version = version;
		this.noteUrlWap = noteUrlWap;
	}
	/**
	 * Same as the full constructor, except that noteid stays 0 until setNoteid is called.
	 */
	public Booknote(long bookid, String modelId, String text,
			int praS, int wordS, int chaS, int praE, int wordE, int charE,
			int praP, int wordP, int charP, String srcText,
			String createtime, String stylename,String userid,long commitFlag,String ebookGuid,String version,String noteUrlWap)
	{
		super(praS, wordS, chaS);

		this.bookid = bookid;// 当前书籍Id
		this.modelId = modelId;// 模块Id
		this.text = text;// 笔记内容
		starPra = praS;// 笔记起始段落位置（段号，段首，段尾）
		starWord = wordS;
		starChar = chaS;
		endPra = praE;// 笔记结束段落位置（段号，段首，段尾）
		endWord = wordE;
		endChar = charE;
		pagePra = praP;// 页面起始段落位置（段号，段首，段尾）
		pageWord = wordP;
		pageChar = charP;
		this.srcText = srcText;
		this.createtime = createtime;
		this.style_name = stylename;// 高亮样式
		this.userId = userid;
		this.commitFlag = commitFlag;
		this.ebookGuid = ebookGuid;
		this.version = version;
		this.noteUrlWap = noteUrlWap;
	}
	
	
	
	public long getNoteid()
	{
		return noteid;
	}

	public void setNoteid(long noteid)
	{
		this.noteid = noteid;
	}

	public long getBookid()
	{
		return bookid;
	}

	public void setBookid(long bookid)
	{
		this.bookid = bookid;
	}

	public String getModelId()
	{
		return modelId;
	}

	public void setModelId(String modelId)
	{
		this.modelId = modelId;
	}

	public String getText()
	{
		return text;
	}

	public void setText(String text)
	{
		this.text = text;
	}

	public int getStarPra()
	{
		return starPra;
	}

	public void setStarPra(int starPra)
	{
		this.starPra = starPra;
	}

	public int getStarWord()
	{
		return starWord;
	}

	public void setStarWord(int starWord)
	{
		this.starWord = starWord;

	}

	public int getStarChar()
	{
		return starChar;
	}

	public void setStarChar(int starChar)
	{
		this.starChar = starChar;
	}

	public int getEndPra()
	{
		return endPra;
	}

	public void setEndPra(int endPra)
	{
		this.endPra = endPra;
	}

	public int getEndWord()
	{
		return endWord;
	}

	public void setEndWord(int endWord)
	{
		this.endWord = endWord;
	}

	public int getEndChar()
	{
		return endChar;
	}

	public void setEndChar(int endChar)
	{
		this.endChar = endChar;
	}



	public void getPosition()
	{

	}

	/**
	 * Builds a new object from the current start fields on each call, so it reflects setters
	 * applied after construction.
	 */
	public ZLTextPosition getStart()
	{
		return new ZLTextFixedPosition(
				starPra, starWord,starChar);

	}

	/**
	 * Built the same way from the end fields, so it never returns null.
	 */
	public ZLTextPosition getEnd()
	{
		return new ZLTextFixedPosition(
				endPra , endWord , endChar);
	}

	public int getPagePra()
	{
		return pagePra;
	}

	public void setPagePra(int pagePra)
	{
		this.pagePra = pagePra;
	}

	public int getPageWord()
	{
		return pageWord;
	}

	public void setPageWord(int pageWord)
	{
		this.pageWord = pageWord;
	}

	public int getPageChar()
	{
		return pageChar;
	}

	public void setPageChar(int pageChar)
	{
		this.pageChar = pageChar;
	}

	public String getSrcText()
	{
		return srcText;
	}

	public void setSrcText(String srcText)
	{
		this.srcText = srcText;
	}



	public String getStyle_name()
	{
		return style_name;
	}

	public void setStyle_name(String style_name)
	{
		this.style_name = style_name;
	}
	/**
	 * A null or non-numeric createtime makes Long.parseLong throw NumberFormatException. For
	 * example, "1000" gives one second past the epoch.
	 */
	public Date getDate()
	{
	
		return new Date(Long.parseLong(getCreatetime()));
	}
	/**
	 * Orders notes newest first, and parses both createtime strings on every comparison.
	 */
	public static class ByTimeComparator implements Comparator<Booknote>
	{

		@Override
		public int compare(Booknote Booknote0, Booknote Booknote1)
		{
			Date date0 = Booknote0.getDate();
			Date date1 = Booknote1.getDate();
			// The arguments are reversed here: with createtime "2000" for the first note and
			// "1000" for the second, the result is negative, so the "2000" note sorts first.
			return date1.compareTo(date0);
		}

	}

	
}
