/*
 * Highlights a one-step span that ends at a note's end position. It takes its colors from the
 * fixed styles 5 (background) and 1 (foreground) rather than from the note's own style.
 * startPosition derives the start from the end, and the Booknote is kept for getBooknote.
 */
package org.geometerplus.fbreader.fbreader;

import org.geometerplus.fbreader.book.Booknote;
import org.geometerplus.fbreader.book.HighlightingStyle;
import org.geometerplus.fbreader.book.IBookCollection;
import org.geometerplus.zlibrary.core.util.ZLColor;
import org.geometerplus.zlibrary.text.view.ZLTextFixedPosition;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;
import org.geometerplus.zlibrary.text.view.ZLTextSimpleHighlighting;
import org.geometerplus.zlibrary.text.view.ZLTextView;

public final class BooknoteArchHighlighting extends ZLTextSimpleHighlighting
{
	final IBookCollection Collection;
	final Booknote booknote;

	// one step back from the end: previous char, else previous element, else previous paragraph
	private static ZLTextPosition startPosition(Booknote booknote)
	{
		ZLTextPosition zlp = endPosition(booknote);
		if (zlp == null) {
			return null;
		}
		// Examples: end (4,2,3) gives start (4,2,2), end (4,2,0) gives (4,1,0), and end (4,0,0)
		// gives (3,0,0).
		if (zlp.getCharIndex() >= 1) {
			return new ZLTextFixedPosition(zlp.getParagraphIndex(),
					zlp.getElementIndex(), zlp.getCharIndex() - 1);
		} else if (zlp.getElementIndex() >= 1) {
			return new ZLTextFixedPosition(zlp.getParagraphIndex(),
					zlp.getElementIndex() - 1, zlp.getCharIndex());
		} else {
			return new ZLTextFixedPosition(zlp.getParagraphIndex() - 1,
					zlp.getElementIndex(), zlp.getCharIndex());
		}
	}

	private static ZLTextPosition endPosition(Booknote booknote)
	{

		// Booknote.getEnd builds a new position on each call, so this value is never null.
		ZLTextPosition end = booknote.getEnd();

		return end == null ? null : end;
	}

	BooknoteArchHighlighting(ZLTextView view, IBookCollection collection,
			Booknote booknote)
	{
		super(view, startPosition(booknote), endPosition(booknote));
		Collection = collection;
		this.booknote = booknote;
	}

	@Override
	public ZLColor getBackgroundColor()
	{
		HighlightingStyle bmStyle = Collection
				.getHighlightingStyle(5);
		// Null when the collection returns no style for id 5.
		return bmStyle != null ? bmStyle.getBackgroundColor() : null;
	}


	@Override
	public ZLColor getForegroundColor()
	{
		HighlightingStyle bmStyle = Collection
				.getHighlightingStyle(1);
		return bmStyle != null ? bmStyle.getForegroundColor() : null;
	}

	public Booknote getBooknote()
	{
		return booknote;
	}

}
