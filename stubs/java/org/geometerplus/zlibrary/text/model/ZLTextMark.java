/*
 * Stand-in for the FBReader text engine's search mark (org.geometerplus.zlibrary, which no
 * registry serves): one place where the searched text was found - its paragraph, offset and
 * length - with the text around it and the page it is on, as the search lists show them.
 */
package org.geometerplus.zlibrary.text.model;

public class ZLTextMark {
	public final int ParagraphIndex;
	public final int Offset;
	public final int Length;
	public String mAroundContent;
	public int pageNumber;
	/** Whether the answer marked here is shown (question-bank books). */
	public boolean showAnswer;

	public ZLTextMark(int paragraphIndex, int offset, int length) {
		ParagraphIndex = paragraphIndex;
		Offset = offset;
		Length = length;
	}
}
