/*
 * Stand-in for the FBReader text engine's position (org.geometerplus.zlibrary, which no registry
 * serves): a place in the book's text as paragraph, element (word) and character index, ordered
 * the same way.
 */
package org.geometerplus.zlibrary.text.view;

import java.io.Serializable;

public abstract class ZLTextPosition implements Comparable<ZLTextPosition>, Serializable {
	public abstract int getParagraphIndex();

	public abstract int getElementIndex();

	public abstract int getCharIndex();

	public int compareTo(ZLTextPosition position) {
		if (getParagraphIndex() != position.getParagraphIndex()) {
			return getParagraphIndex() < position.getParagraphIndex() ? -1 : 1;
		}
		if (getElementIndex() != position.getElementIndex()) {
			return getElementIndex() < position.getElementIndex() ? -1 : 1;
		}
		return Integer.compare(getCharIndex(), position.getCharIndex());
	}
}
