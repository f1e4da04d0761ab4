/*
 * Stand-in for the FBReader engine (org.geometerplus.zlibrary), which no registry serves: a cursor in the
 * text: paragraph, element (a character of the paragraph here) and character.
 */
package org.geometerplus.zlibrary.text.view;

public class ZLTextWordCursor extends ZLTextFixedPosition {
	private final boolean myEndOfParagraph;

	public ZLTextWordCursor(int paragraphIndex, int elementIndex, int charIndex, boolean endOfParagraph) {
		super(paragraphIndex, elementIndex, charIndex);
		myEndOfParagraph = endOfParagraph;
	}

	public boolean isEndOfParagraph() {
		return myEndOfParagraph;
	}
}
