/*
 * Stand-in for the FBReader engine (org.geometerplus.zlibrary), which no registry serves: a coloured range
 * of the text between two positions (the end excluded).
 */
package org.geometerplus.zlibrary.text.view;

import org.geometerplus.zlibrary.core.util.ZLColor;

public abstract class ZLTextSimpleHighlighting {
	protected final ZLTextView View;
	private final ZLTextPosition myStartPosition;
	private final ZLTextPosition myEndPosition;

	protected ZLTextSimpleHighlighting(ZLTextView view, ZLTextPosition start, ZLTextPosition end) {
		View = view;
		myStartPosition = start;
		myEndPosition = end;
	}

	public final ZLTextPosition getStartPosition() {
		return myStartPosition;
	}

	public final ZLTextPosition getEndPosition() {
		return myEndPosition;
	}

	/** Whether the character at (paragraph, element) lies in the range. */
	public boolean covers(int paragraph, int element) {
		if (myStartPosition == null || myEndPosition == null) {
			return false;
		}
		ZLTextFixedPosition p = new ZLTextFixedPosition(paragraph, element, 0);
		return p.compareTo(myStartPosition) >= 0 && p.compareTo(myEndPosition) < 0;
	}

	public abstract ZLColor getBackgroundColor();

	public abstract ZLColor getForegroundColor();
}
