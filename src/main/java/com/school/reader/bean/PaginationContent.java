package com.school.reader.bean;

import com.school.reader.engine.RendersettingEngine;
import com.school.reader.settings.RenderSettings;

/**
 * The text of one page of a chapter as paginated under the stored render settings.
 */
public class PaginationContent {
	private int id;
	private String href;
	private String bookid;
	private int chapterindex;
	private int pageindex;
	private int pagecount;
	private String content;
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
	private String resv1;
	private String resv2;
	private String resv3;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public String getBookid() {
		return bookid;
	}

	public void setBookid(String bookid) {
		this.bookid = bookid;
	}

	public int getChapterindex() {
		return chapterindex;
	}

	public void setChapterindex(int chapterindex) {
		this.chapterindex = chapterindex;
	}

	public int getPageindex() {
		return pageindex;
	}

	public void setPageindex(int pageindex) {
		this.pageindex = pageindex;
	}

	public int getPagecount() {
		return pagecount;
	}

	public void setPagecount(int pagecount) {
		this.pagecount = pagecount;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getFontsize() {
		return fontsize;
	}

	public void setFontsize(int fontsize) {
		this.fontsize = fontsize;
	}

	public float getLineheight() {
		return lineheight;
	}

	public void setLineheight(float lineheight) {
		this.lineheight = lineheight;
	}

	public int getTextzoom() {
		return textzoom;
	}

	public void setTextzoom(int textzoom) {
		this.textzoom = textzoom;
	}

	public float getMarginleft() {
		return marginleft;
	}

	public void setMarginleft(float marginleft) {
		this.marginleft = marginleft;
	}

	public float getMargintop() {
		return margintop;
	}

	public void setMargintop(float margintop) {
		this.margintop = margintop;
	}

	public float getMarginright() {
		return marginright;
	}

	public void setMarginright(float marginright) {
		this.marginright = marginright;
	}

	public float getMarginbottom() {
		return marginbottom;
	}

	public void setMarginbottom(float marginbottom) {
		this.marginbottom = marginbottom;
	}

	public String getFontfamily() {
		return fontfamily;
	}

	public void setFontfamily(String fontfamily) {
		this.fontfamily = fontfamily;
	}

	public int getOrientation() {
		return orientation;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public int getTransitionType() {
		return transitionType;
	}

	public void setTransitionType(int transitionType) {
		this.transitionType = transitionType;
	}

	public String getResv1() {
		return resv1;
	}

	public void setResv1(String resv1) {
		this.resv1 = resv1;
	}

	public String getResv2() {
		return resv2;
	}

	public void setResv2(String resv2) {
		this.resv2 = resv2;
	}

	public String getResv3() {
		return resv3;
	}

	public void setResv3(String resv3) {
		this.resv3 = resv3;
	}

	/** Takes the layout values from the render settings the pages were computed under. */
	public void adjust(RenderSettings settings) {
		marginleft = settings.mLeftMargin;
		textzoom = settings.mTextZoom;
		margintop = settings.mTopMargin;
		marginright = settings.mRightMargin;
		marginbottom = settings.mBottomMargin;
		fontfamily = settings.mFontFamily;
		orientation = settings.orientation;
		transitionType = RendersettingEngine.getInteger(settings.transitionType);
	}

	@Override
	public String toString() {
		return "PaginationContent [bookid=" + bookid + ", chapterindex=" + chapterindex + ", pageindex=" + pageindex
				+ ", pagecount=" + pagecount + "]";
	}

}
