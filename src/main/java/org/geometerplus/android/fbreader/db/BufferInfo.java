/*
 * Mutable record for one Buffer row: key, page, layout settings and the start and end positions,
 * each as paragraph, element and char index.
 */
package org.geometerplus.android.fbreader.db;

public class BufferInfo {
	public int bookCode;
	public String url2Md5;
	public int pageId;
	public int fontSize;
	public int topMargin;
	public int leftMargin;
	public int lineSpace;
	public int orientation;
	
	
	public int startParagraphIndex;
	public int startElementIndex;
	public int startCharIndex;
	public int endParagraphIndex;
	public int endElementIndex;
	public int endCharIndex;

	public BufferInfo(){}
	
	@Override
	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append(" bookCode : " + bookCode); 
		sb.append(" url2Md5 : " + url2Md5); 
		sb.append(" pageId : " + pageId); 
		return sb.toString();
	}
	
}
