/*
 * Holds one pagination record for a chapter of a book: where the chapter sits (href, ids, index),
 * its length and page count alongside the prechapter figures, and the layout values the record was
 * made under. The full constructor fills every field and sets the three reserve strings to their
 * own names. adjust later overwrites most layout fields from a RenderSettings. Apart from adjust
 * and toString the class is plain getters and setters, so keeping the counts and layout values
 * consistent is left to callers.
 */
package com.school.reader.bean;

import com.school.reader.engine.RendersettingEngine;
import com.school.reader.settings.RenderSettings;

public class PaginationCursory
{

	private long id;
	private String href;
	private String bookid;
	private String chapterid;
	private int chapterindex;
	private float prechapterLength;
	private float chapterLength;
	private int prechapterPageCounts;
	private int chapterPageCounts;// 表示当前文章页码总数

	/**
	 * Layout values stored with the record; adjust refreshes all of them except fontsize and
	 * lineheight.
	 */
	private int fontsize;
	private float lineheight;
	private int textzoom;
	private float marginleft;
	private float margintop;
	private float marginright;
	private float marginbottom;
	private String fontfamily;
	private int orientation;
	private int transitionType;
	
	/**
	 * Reserve strings with no reader in this class; the full constructor sets each to its own
	 * field name, while the no-argument constructor leaves them null.
	 */
	private String resv1;
	private String resv2;
	private String resv3;

	public PaginationCursory()
	{
	}

	/**
	 * Parameter order differs from field order: orientation comes right after textzoom and before
	 * the four margins, and transitionType is last, so positional callers must follow this
	 * signature.
	 */
	public PaginationCursory(long id, String href, String bookid, String chapterid, int chapterindex, float prechapterlength, float chapterlength,
			int prechapterPageCounts, int chapterPageCounts, int fontsize, float lineheight, int textzoom, int orientation, float marginleft, float margintop, float marginright,
			float marginbottom, String fontfamily,int transitionType)
	{
		this.id = id;
		this.href = href;
		this.bookid = bookid;
		this.chapterid = chapterid;
		this.chapterindex = chapterindex;
		this.prechapterLength = prechapterlength;
		this.chapterLength = chapterlength;
		this.prechapterPageCounts = prechapterPageCounts;
		this.chapterPageCounts = chapterPageCounts;

		this.fontsize = fontsize;
		this.lineheight = lineheight;
		this.textzoom = textzoom;
		this.orientation = orientation;
		this.marginleft = marginleft;
		this.margintop = margintop;
		this.marginright = marginright;
		this.marginbottom = marginbottom;
		this.fontfamily = fontfamily;
		this.transitionType=transitionType;
		this.resv1 = "resv1";
		this.resv2 = "resv2";
		this.resv3 = "resv3";
	}

	public long getId()
	{
		return id;
	}

	public void setId(long id)
	{
		this.id = id;
	}

	public String getHref()
	{
		return href;
	}

	public void setHref(String href)
	{
		this.href = href;
	}

	public String getBookid()
	{
		return bookid;
	}

	public void setBookid(String bookid)
	{
		this.bookid = bookid;
	}

	public String getChapterid()
	{
		return chapterid;
	}

	public void setChapterid(String chapterid)
	{
		this.chapterid = chapterid;
	}

	public int getChapterindex()
	{
		return chapterindex;
	}

	public void setChapterindex(int chapterindex)
	{
		this.chapterindex = chapterindex;
	}

	public int getPrechapterPageCounts()
	{
		return prechapterPageCounts;
	}

	public void setPrechapterPageCounts(int prechapterPageCounts)
	{
		this.prechapterPageCounts = prechapterPageCounts;
	}

	public float getPrechapterLength()
	{
		return prechapterLength;
	}

	public void setPrechapterLength(float prechapterLength)
	{
		this.prechapterLength = prechapterLength;
	}

	public float getChapterLength()
	{
		return chapterLength;
	}

	public void setChapterLength(float chapterLength)
	{
		this.chapterLength = chapterLength;
	}

	public int getChapterPageCounts()
	{
		return chapterPageCounts;
	}

	public void setChapterPageCounts(int chapterPageCounts)
	{
		this.chapterPageCounts = chapterPageCounts;
	}

	public int getFontsize()
	{
		return fontsize;
	}

	public void setFontsize(int fontsize)
	{
		this.fontsize = fontsize;
	}

	public float getLineheight()
	{
		return lineheight;
	}

	public void setLineheight(float lineheight)
	{
		this.lineheight = lineheight;
	}

	public float getTextzoom()
	{
		return textzoom;
	}

	public void setTextzoom(int textzoom)
	{
		this.textzoom = textzoom;
	}

	public float getMarginleft()
	{
		return marginleft;
	}

	public void setMarginleft(float marginleft)
	{
		this.marginleft = marginleft;
	}

	public float getMargintop()
	{
		return margintop;
	}

	public void setMargintop(float margintop)
	{
		this.margintop = margintop;
	}

	public float getMarginright()
	{
		return marginright;
	}

	public void setMarginright(float marginright)
	{
		this.marginright = marginright;
	}

	public float getMarginbottom()
	{
		return marginbottom;
	}

	public void setMarginbottom(float marginbottom)
	{
		this.marginbottom = marginbottom;
	}

	public String getFontfamily()
	{
		return fontfamily;
	}

	public void setFontfamily(String fontfamily)
	{
		this.fontfamily = fontfamily;
	}

	public String getResv1()
	{
		return resv1;
	}

	public void setResv1(String resv1)
	{
		this.resv1 = resv1;
	}

	public String getResv2()
	{
		return resv2;
	}

	public void setResv2(String resv2)
	{
		this.resv2 = resv2;
	}

	public String getResv3()
	{
		return resv3;
	}

	public void setResv3(String resv3)
	{
		this.resv3 = resv3;
	}

	public int getOrientation()
	{
		return orientation;
	}

	public void setOrientation(int orientation)
	{
		this.orientation = orientation;
	}

	/**
	 * Prints only the chapter id, index and page counts, not the ids of the book or the layout
	 * fields.
	 */
	@Override
	public String toString()
	{
		return "PaginationCursory [chapterid=" + chapterid + ", chapterindex=" + chapterindex + ", prechapterPageCounts=" + prechapterPageCounts + ", chapterPageCounts=" + chapterPageCounts
				+ "]";
	}

	/**
	 * Copies margins, text zoom, font family and orientation straight from settings. Transition
	 * type is stored as settings.transitionType converted by RendersettingEngine.getInteger. id,
	 * href, the chapter fields, fontsize and lineheight are left untouched.
	 */
	public void adjust(RenderSettings settings)
	{
		marginleft = settings.mLeftMargin;
		textzoom = settings.mTextZoom;
		margintop = settings.mTopMargin;
		marginright = settings.mRightMargin;
		marginbottom = settings.mBottomMargin;
		fontfamily = settings.mFontFamily;
		orientation=settings.orientation;
		transitionType=RendersettingEngine.getInteger(settings.transitionType);
	}

	/**
	 * Holds the integer form produced in adjust, not the representation used in RenderSettings.
	 */
	public int getTransitionType()
	{
		return transitionType;
	}

	public void setTransitionType(int transitionType)
	{
		this.transitionType = transitionType;
	}
}
