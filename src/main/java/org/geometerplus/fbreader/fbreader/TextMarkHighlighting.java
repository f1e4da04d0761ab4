/*
 * Highlights a search match that a ZLTextMark describes within one paragraph. Colors come from the
 * fixed styles 5 and 1, with white text outside day mode.
 */
package org.geometerplus.fbreader.fbreader;

import org.geometerplus.fbreader.book.HighlightingStyle;
import org.geometerplus.fbreader.book.IBookCollection;
import org.geometerplus.zlibrary.core.util.ZLColor;
import org.geometerplus.zlibrary.text.model.ZLTextMark;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;
import org.geometerplus.zlibrary.text.view.ZLTextSimpleHighlighting;
import org.geometerplus.zlibrary.text.view.ZLTextView;

public final class TextMarkHighlighting extends ZLTextSimpleHighlighting {
	public ZLTextMark textMark;
	public static final String VER_OLD = "old";
	public static final String VER_NEW = "new";
	private static String ver;
	private IBookCollection Collection;
	private String mSearchText;

	public TextMarkHighlighting(ZLTextView view,
			IBookCollection collection, ZLTextMark tm, String searchtext) {
		super(view, startPosition(tm), endPosition(tm));
		Collection = collection;
		textMark = tm;
		mSearchText = searchtext;
	}
	
	/**
	 * The position reads tm's fields on each call instead of copying them. Its element index is
	 * Offset + 4 and its char index is 0, so Offset 10 gives element 14.
	 */
	public static ZLTextPosition startPosition(final ZLTextMark tm){
		final ZLTextPosition sp = new ZLTextPosition() { //target: highlight the matched search string
			public int getParagraphIndex() { return tm.ParagraphIndex; }
			public int getElementIndex() { 
				return tm.Offset+4; 
			}
			public int getCharIndex() { return 0; }
		};
		return sp;
	}
	
	/**
	 * The end element is Offset + Length + 8. With Offset 10 and Length 3 that is element 21, so
	 * the span covers Length + 4 elements past the start.
	 */
	public static ZLTextPosition endPosition(final ZLTextMark tm){
		final ZLTextPosition ep = new ZLTextPosition() { //target: highlight the matched search string
			public int getParagraphIndex() { return tm.ParagraphIndex; }
			public int getElementIndex() { 
				return tm.Offset+tm.Length+4+4; 
			}
			public int getCharIndex() { return 0; }
		};
		return ep;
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
		// White text whenever day mode is off; otherwise the foreground of style 1, or null when
		// there is no such style.
		return (FBReaderApp.isReadModeDay() ? (bmStyle != null ? bmStyle.getForegroundColor() : null)
				: new ZLColor(255, 255, 255));
	}

}
