/*
 * Highlights one whole paragraph, from its first element up to the start of the next paragraph.
 * Colors come from the fixed styles 5 and 1, with white text outside day mode.
 */
package org.geometerplus.fbreader.fbreader;

import org.geometerplus.fbreader.book.HighlightingStyle;
import org.geometerplus.fbreader.book.IBookCollection;
import org.geometerplus.zlibrary.core.util.ZLColor;
import org.geometerplus.zlibrary.text.view.ZLTextFixedPosition;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;
import org.geometerplus.zlibrary.text.view.ZLTextSimpleHighlighting;
import org.geometerplus.zlibrary.text.view.ZLTextView;

public final class TtsProcessHighlighting extends ZLTextSimpleHighlighting {
	final IBookCollection Collection;
	/**
	 * Static, so all instances share it, and it holds the paragraph of the most recently
	 * constructed instance.
	 */
	private static int paragraphIndex;

	private static ZLTextPosition startPosition(int paragraphIndex) {
		return new ZLTextFixedPosition(paragraphIndex, 0, 0);
	}

	private static ZLTextPosition endPosition(int paragraphIndex) {
		// Example: paragraph 7 spans (7,0,0) to (8,0,0), so the end lies at the start of the next
		// paragraph.
		return new ZLTextFixedPosition(paragraphIndex + 1, 0, 0);
	}

	TtsProcessHighlighting(ZLTextView view, IBookCollection collection,
			int paragraph) {
		super(view, startPosition(paragraph), endPosition(paragraph));
		Collection = collection;
		paragraphIndex = paragraph;
	}

	@Override
	public ZLColor getBackgroundColor() {
		HighlightingStyle bmStyle = Collection
				.getHighlightingStyle(5);
		return bmStyle != null ? bmStyle.getBackgroundColor() : null;
	}

	@Override
	public ZLColor getForegroundColor() {
		HighlightingStyle bmStyle = Collection
				.getHighlightingStyle(1);
		// Outside day mode the text is white whatever style 1 holds.
		return (FBReaderApp.isReadModeDay() ? (bmStyle != null ? bmStyle.getForegroundColor() : null)
				: new ZLColor(255, 255, 255));
	}

}
